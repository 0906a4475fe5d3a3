/*
 * Drives a two-page wizard that configures a report instance made from a given template and then
 * carries out the actions the user chose. The constructor creates the instance up front, so both
 * pages edit the same object, and cancelling removes it from the template again. On finish, a
 * forked, cancelable operation reads the action page's two flags. It posts the favorites addition
 * and the tree selection to the UI thread, then runs the execution job inline with the wizard's
 * progress monitor. Tree selection goes through selectInTemplatesView, which finds the templates
 * view on the active workbench page.
 */
package com.cisco.p3.apps.reporter.wizards.newreport;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.instance.ReportExecutionJob;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.TemplateInitializationException;
import com.cisco.p3.apps.reporter.views.templatetree.ReportTemplatesTreeView;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewReportWizard extends Wizard {

    private ReportConfigWizardPage reportConfigWizardPage;
    private ReportActionPage reportActionPage;
    
    /**
     * Created in the constructor and shared by both pages; performCancel removes it from the
     * template, while performFinish keeps it.
     */
    private ReportInstance reportInstance;
    private Template template;

    /**
     * The instance is created here, before any page exists, so addPages can hand the same object
     * to both pages; a TemplateInitializationException from newReportInstance stops construction.
     */
    public NewReportWizard(Template template) throws TemplateInitializationException {
        this.template = template;
        this.reportInstance = template.newReportInstance(false);
        // Lets getContainer().run in performFinish show progress from the execution job in the
        // dialog.
        setNeedsProgressMonitor(true);
        setWindowTitle("New Report Wizard");
        setDefaultPageImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor("report-new.gif"));
    }

    /**
     * The order of addPage calls is the order the user sees: configuration first, actions second.
     */
    public void addPages() {
        reportConfigWizardPage = new ReportConfigWizardPage("Configure Report", reportInstance);
        addPage(reportConfigWizardPage);
        reportActionPage = new ReportActionPage("Select Report Actions", reportInstance);
        addPage(reportActionPage);
    }

    /**
     * Looks the view up by id on the active page of the active window; the cast requires the view
     * registered under that id to be a ReportTemplatesTreeView.
     */
    private ReportTemplatesTreeView getTemplatesView() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        IViewPart view = page.findView("com.cisco.p3.apps.reporter.views.ReportTemplatesTreeView");
        return (ReportTemplatesTreeView) view;
    }

    /**
     * Undoes the instance creation done in the constructor and moves the tree selection back to
     * the template; returning true lets the dialog close.
     */
    public boolean performCancel() {
        template.removeReportInstance(reportInstance);
        selectInTemplatesView(template);
        return true;
    }

    public boolean performFinish() {
        // With fork set, the operation runs off the UI thread, which is why the UI work inside it
        // is posted with asyncExec.
        boolean fork = true;
        boolean cancelable = true;
        
        IRunnableWithProgress operation = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

                // The flags come from plain fields on the page, not from the checkboxes, so
                // reading them on the forked thread touches no SWT widget.
                if (reportActionPage.isAddToFavsSelected()) {
                    // Need to add to favorites
                    
                    // Note: we use asyncExec() so that if this method was called from a non-UI thread,
                    // the code inside run() method will still be executed in the UI thread. 
                    getContainer().getShell().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            ReporterPlugin.getDefault().getFavoriteManager().addReportInstance(reportInstance);
                        }
                    });
                }
                
                // Cause the template to be expanded:
                selectInTemplatesView(reportInstance);
                // The above call takes care of showing the report instance in the Report Templates tree

                if (reportActionPage.isExecuteReportSelected()) {
                    // The job runs synchronously inside this operation and reports to the dialog's
                    // monitor, so the wizard stays busy until execution ends.
                    String name = reportInstance.getName();
                    ReportExecutionJob job = new ReportExecutionJob(name, reportInstance);
                    job.run(monitor);
                }
            }
        };

        try {
            // Either exception is logged and returns false, which keeps the wizard open instead of
            // closing it.
            getContainer().run(fork, cancelable, operation);
            return true;
        } catch (InvocationTargetException e) {
            ReporterPlugin.logError(e.getMessage(), e);
            return false;
        } catch (InterruptedException e) {
            ReporterPlugin.logError(e.getMessage(), e);
            return false;
        }
    }

    private void selectInTemplatesView(final Object element) {
        // Note: we use asyncExec() so that if this method was called from a non-UI thread,
        // the code inside run() method will still be executed in the UI thread.
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getDisplay().asyncExec(new Runnable() {
            public void run() {
                TreeViewer templatesViewer = getTemplatesView().getTreeViewer();
                IStructuredSelection selection = new StructuredSelection(element);
                // The true argument reveals the element, expanding its parents, so a new instance
                // becomes visible under its template.
                templatesViewer.setSelection(selection, true);
            }
        });
    }

}
