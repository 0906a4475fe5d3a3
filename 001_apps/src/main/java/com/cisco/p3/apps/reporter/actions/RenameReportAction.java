/*
 * Starts in-place editing of a selected report's name in a tree view. run reads the view's current
 * selection; when its first element is a ReportInstance, the shared cell modifier is flagged as
 * editing and the tree viewer opens an editor on that report. Only ReportTemplatesTreeView and
 * FavoriteReportsTreeView supply a viewer, and selections that are not reports are logged.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.views.templatetree.FavoriteReportsTreeView;
import com.cisco.p3.apps.reporter.views.templatetree.ReportNameCellModifier;
import com.cisco.p3.apps.reporter.views.templatetree.ReportTemplatesTreeView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.part.ViewPart;

public class RenameReportAction extends Action {

    private ViewPart view;
    /**
     * Shared with the tree's cell editing; run sets its editing flag before opening the editor.
     */
    private ReportNameCellModifier reportNameCellModifier;
    
    public RenameReportAction(String text, ViewPart view, ReportNameCellModifier reportNameCellModifier) {
        super();
        setText(text);
        this.view = view;
        this.reportNameCellModifier = reportNameCellModifier;
    }
    

    public void run() {
        // Assumes the view's selection provider returns a StructuredSelection.
        StructuredSelection selection = (StructuredSelection)view.getSite().getSelectionProvider().getSelection();
        Object element = selection.getFirstElement();
        if (element instanceof ReportInstance) {
            ReportInstance selectedReport = (ReportInstance)element;
            TreeViewer treeViewer = null;
                // For any other view type treeViewer stays null.
                if (view instanceof ReportTemplatesTreeView) {
                    treeViewer = ((ReportTemplatesTreeView)view).getTreeViewer();
                } else if (view instanceof FavoriteReportsTreeView) {
                    treeViewer = ((FavoriteReportsTreeView)view).getTreeViewer();
                }
            reportNameCellModifier.setEditingSessionAfoot(true);
            // Opens the cell editor on the first column of the report's row.
            treeViewer.editElement(selectedReport, 0);
        } else {
            ReporterPlugin.logError("RenameReportAction::run - selection not instance", null);
        }
    }
}
