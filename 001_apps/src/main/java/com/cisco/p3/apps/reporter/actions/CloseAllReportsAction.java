/*
 * Closes every open report view in the reporter perspective, and keeps the action enabled only
 * while at least one such view exists. The action serves as both a window delegate and a view
 * delegate. Either init stores the window that run and selectionChanged later read, so an init
 * must come first. selectionChanged scans the active page's view references to set the enabled
 * state. run hides each report view it finds, then disables itself.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.views.report.ReportView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class CloseAllReportsAction extends Action implements IWorkbenchWindowActionDelegate, IViewActionDelegate
{
    private IWorkbenchWindow window;

    public void init(IWorkbenchWindow window)
    {
        this.window = window;
    }

    public void run(IAction action)
    {
        IWorkbenchPage page = window.getActivePage();
        IPerspectiveDescriptor perspective = page.getPerspective();
        // matches reads the id as a regular expression, so each dot matches any character. Outside
        // this perspective run changes nothing, not even the enabled state.
        if (perspective.getId().matches("com.cisco.p3.apps.reporter.perspectives.ReporterPerspective")) {
            IViewReference [] allViews = page.getViewReferences();
            for (int i=0; i<allViews.length; ++i) {
                IViewReference ref = allViews[i];
                // getView(false) does not create a view that has not been restored yet; such
                // references give null and are skipped, so only views already created are hidden.
                IViewPart part = ref.getView(false);
                if (part != null && part instanceof ReportView) {
                    ReportView view = (ReportView)part;
                    try {
                        page.hideView(view);
                    }
                    catch (Exception e) {
                        // A failure hiding one view is logged, and the loop goes on with the rest.
                        ReporterPlugin.logInfo("CloseAllReportsAction - exception for "+view.getTitle(), null);
                    }
                }
            }
            // The action is disabled once the sweep ends, even if a hide failed; the next
            // selectionChanged sets it again.
            action.setEnabled(false);
        }
    }

    public void dispose()
    {
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        // Starts false, so another perspective, or a page with no created report view, leaves the
        // action disabled.
        boolean enableAction = false;
        IWorkbenchPage page = window.getActivePage();
        IPerspectiveDescriptor perspective = page.getPerspective();
        if (perspective.getId().matches("com.cisco.p3.apps.reporter.perspectives.ReporterPerspective")) {
            IViewReference [] allViews = page.getViewReferences();
            for (int i=0; i<allViews.length; ++i) {
                IViewReference ref = allViews[i];
                IViewPart part = ref.getView(false);
                if (part != null && part instanceof ReportView) {
                    enableAction = true;
                    // One report view is enough to enable the action, so the scan stops at the
                    // first.
                    break;
                }
            }
        }
        action.setEnabled(enableAction);
    }

    public void init(IViewPart view)
    {
        // Used when the action is placed on a view; the window comes from that view's site.
        window = view.getSite().getWorkbenchWindow();
    }
}
