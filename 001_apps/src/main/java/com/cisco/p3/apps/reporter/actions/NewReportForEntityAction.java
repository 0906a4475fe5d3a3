/*
 * Lets the user pick a report template for the entity selected in a view, then creates a report
 * configured for that entity and reveals it in the reporter perspective's template tree.
 * selectionChanged stores the first selected element, and run later casts it to IEntity, so run
 * relies on an earlier selection notification having delivered an entity. Only an OK return from
 * the NewReportDialog carrying exactly one Template leads to a new report instance. Exceptions
 * from creating the instance through selecting it in the tree are logged rather than passed on.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.entities.IEntity;
import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.dialogs.newreport.NewReportDialog;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.views.templatetree.ReportTemplatesTreeView;

import org.eclipse.jface.action.IAction;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class NewReportForEntityAction implements IObjectActionDelegate {

    /**
     * Holds the first element of the latest selection; it stays null until selectionChanged has
     * run, and run casts it without checking.
     */
    private Object currentSelection = null;
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }
    public void run(IAction action) {
        String entityName = ((IEntity)(currentSelection)).getEntityName();
        String entityType = ((IEntity)currentSelection).getEntityType();
        // The dialog gets a null parent shell and is told the entity type and name so it can offer
        // matching templates.
        NewReportDialog dialog = new NewReportDialog(null, entityType, entityName); 
        dialog.setTitle("Choose a " + entityType + " report for \"" + entityName + "\"");
        dialog.open();
        // Cancel or closing the dialog yields a different return code, so nothing is created.
        if (dialog.getReturnCode() == ListSelectionDialog.OK) {
            Object[] result = dialog.getResult();
            // An assertion failure is thrown unless the result is exactly one Template.
            Assert.isTrue(result.length == 1 && result[0] instanceof Template);
            Template template = (Template)result[0];
            try {

                ReportInstance instance = template.newReportInstance();
                instance.setSettingsForEntity(entityType, entityName);
                IWorkbench workbench = PlatformUI.getWorkbench();
                // The reporter perspective is shown first so that the active page used on the next
                // line belongs to it.
                workbench.showPerspective("com.cisco.p3.apps.reporter.perspectives.ReporterPerspective", workbench.getActiveWorkbenchWindow());
                ReportTemplatesTreeView treeView = (ReportTemplatesTreeView)workbench.getActiveWorkbenchWindow().getActivePage().showView("com.cisco.p3.apps.reporter.views.ReportTemplatesTreeView");
                // Passing true reveals the new instance, expanding and scrolling the tree so it is
                // visible.
                treeView.getTreeViewer().setSelection(new StructuredSelection(instance), true);
            } 
            catch (Exception e) {
                ReporterPlugin.logError("ReportView::goToReportAction - ", e);
            }
            
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Assumes a structured selection; an empty selection stores null.
        currentSelection = ((IStructuredSelection)selection).getFirstElement();
    }

}
