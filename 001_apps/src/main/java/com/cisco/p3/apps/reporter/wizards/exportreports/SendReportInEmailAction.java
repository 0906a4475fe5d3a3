package com.cisco.p3.apps.reporter.wizards.exportreports;

import com.cisco.p3.apps.reporter.views.report.ReportView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * The Class SendReportInEmailAction.
 */
public class SendReportInEmailAction extends ActionDelegate implements IWorkbenchWindowActionDelegate
{
    // static members
    /** The shell. */
    private static Shell shell = null;
    
    /** The wizard width. */
    private static final int WIZARD_WIDTH = 469 ;
    
    /** The wizard height. */
    private static final int WIZARD_HEIGHT = 330;

    // members
    /** The window. */
    private IWorkbenchWindow window;
    
    /** The export report. */
    ExportReportWizard exportReport;
    
    /** The operation. */
    INewExportWizardOperations operation;

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose()
    {
    }

    /**
     * Gets the workbench shell.
     * 
     * @return the workbench shell
     */
    private Shell getWorkbenchShell()
    {
        // The static field is shared by every instance of this class, so it is cleared first and a
        // shell from an earlier call is never returned.
        shell = null;
        // The runnable is executed synchronously on the display thread; the shell is read only
        // after it finishes.
        window.getWorkbench().getDisplay().syncExec(new Runnable()
        {
            public void run()
            {
                shell = window.getWorkbench().getActiveWorkbenchWindow().getShell();
            }
        });
        return shell;
    }

    /**
     * Inits the.
     * 
     * @param window the window
     */
    public final void init(IWorkbenchWindow window)
    {
        this.window = window;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.actions.ActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {
        // A new operation and wizard are built on each run, so every dialog starts from the views
        // open at that moment.
        operation = new NewExportWithEmaiWizardlOperations();
        exportReport = new ExportReportWizard(operation);
        WizardDialog dlg = new WizardDialog(getWorkbenchShell(), exportReport);
        dlg.setPageSize(WIZARD_WIDTH, WIZARD_HEIGHT);
        dlg.open();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.actions.ActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // the action is turned on when there is any report opened
        IWorkbenchPage activePage = window.getActivePage();
        // The id is matched as a whole-string regular expression. In any other perspective the
        // action keeps its current enabled state.
        if (activePage.getPerspective().getId().matches("com.cisco.p3.apps.reporter.perspectives.ReporterPerspective"))
        {
            boolean isReportViewOpened = false;

            // find if any currently open view is a report view
            IViewReference[] views = activePage.getViewReferences();
            IViewPart part;
            for (int i = 0; i < views.length; i++)
            {
                // Views that were never instantiated give null here and do not count as open.
                part = views[i].getView(false);
                if (part != null && part instanceof ReportView)
                {
                    isReportViewOpened = true;
                    break;
                }
            }
            // Enabled only when at least one instantiated report view is found on the active page.
            action.setEnabled(isReportViewOpened);
        }
    }
}
