/*
 * Exports the report view's data as a CSV file in the system temp directory, named after the view
 * title, through ChartUtil.exportCRSToDisk. init casts the part to ReportView, so the action only
 * suits report views. IO errors are logged and shown in a modal error box.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.util.ChartUtil;
import com.cisco.p3.apps.reporter.views.report.ReportView;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ViewCsvAction implements IViewActionDelegate {

    private ReportView view;
    
    public void init(IViewPart view) {
        this.view = (ReportView)view;
    }

    public void run(IAction action) {
        try {
            String reportViewTitle = null;
            // URL-encoding makes the title usable in a file name, e.g. "My Report/2" becomes
            // "My+Report%2F2".
            reportViewTitle = URLEncoder.encode(view.getTitle(),"UTF-8");

            // createTempFile adds random digits after the prefix and needs a prefix of at least
            // three characters, so an empty or one-character title throws
            // IllegalArgumentException.
            File dummyFile = File.createTempFile(reportViewTitle + "_",".csv");
            // The temp file's folder and generated name are handed to the exporter as the target.
            ChartUtil.exportCRSToDisk(view.getCRS(), dummyFile.getParentFile(), 0, dummyFile.getName(), true);
            

        } catch (IOException e) {
            ReporterPlugin.logError(e.getMessage(), e);
            // Modal error box parented on the view's shell.
            MessageBox messageBox = new MessageBox(view.getSite().getShell(), SWT.APPLICATION_MODAL | SWT.OK | SWT.ERROR);
            messageBox.setText("Error");
            messageBox.setMessage("Error while opening with external program: " + e.getMessage());
            messageBox.open();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        
    }

}
