/*
 * Shows the command line that reproduces the selected report or template and copies it to the
 * clipboard. run reads the view's selection and dispatches a ReportInstance or a Template to
 * overloads that build the text with ReporterCmdLineApplication.createCmdLine. Both overloads then
 * share displayMessageAndCopyToClipboard, which fills the clipboard and then opens the message
 * box. Any other selection, including an empty one, only logs a warning.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.applications.ReporterCmdLineApplication;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.templates.Template;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class ShowReportCmdLineAction extends Action {

    private ViewPart view;    

    public ShowReportCmdLineAction(String text, ViewPart view) {
        super();
        setText(text);
        this.view = view;
    }

    public void run() {
        // Assumes the view's selection provider returns a StructuredSelection.
        StructuredSelection selection = (StructuredSelection)view.getSite().getSelectionProvider().getSelection();
        Object selected = selection.getFirstElement();
        view.getViewSite().getShell().forceFocus();
        if (selected instanceof ReportInstance) {
            showCmdLine((ReportInstance)selected);
        } else if (selected instanceof Template) {
            showCmdLine((Template)selected);
        } else {
            // An empty selection gives null, which is logged by name instead of class.
            ReporterPlugin.logWarning("Attempted to get command line for class " + (selected == null ? "null" : selected.getClass().getName()), null);
        }
    }

    private void showCmdLine(ReportInstance selected) {
        displayMessageAndCopyToClipboard(ReporterCmdLineApplication.createCmdLine(selected), selected.getName());
    }

    private void showCmdLine(Template selected) {
        displayMessageAndCopyToClipboard(ReporterCmdLineApplication.createCmdLine(selected), selected.getName());
    }
    
    /**
     * templateName is used only in the box title and also carries report names.
     */
    private void displayMessageAndCopyToClipboard(String cmdLine, String templateName) {
        MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        messageBox.setMessage("The following command-line was copied to the clipboard:\n\n" + cmdLine);
        // Collapses each whitespace run, newlines included, into one space so the clipboard gets a
        // single line: "run\n  -x a" becomes "run -x a"; the message box still shows the original
        // text.
        String joinedLineString = cmdLine.replaceAll("\\s+", " ");
        Clipboard clipboard = new Clipboard(PlatformUI.getWorkbench().getDisplay());
        clipboard.setContents(new Object[] {joinedLineString}, new Transfer[] {TextTransfer.getInstance()});
        // The Clipboard holds native resources and is disposed as soon as its contents are set.
        clipboard.dispose();
        messageBox.setText("Command line invocation for " + templateName);
        // The text is already on the clipboard by the time the box opens.
        messageBox.open();
    }
}
