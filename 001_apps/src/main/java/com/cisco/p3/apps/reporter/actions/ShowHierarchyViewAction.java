/*
 * Action with a hierarchy icon that opens or activates the hierarchy report tree view in the
 * active page of the window hosting the given view.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class ShowHierarchyViewAction extends Action {

    private ViewPart myView;
    
    public ShowHierarchyViewAction(ViewPart view) {
        super ("Open Hierarchy View", ReporterPlugin.getDefault().getImageDescriptor("hierarchy.gif")); //$NON-NLS-1$
        myView = view;
    }
    
    public void run() {
        try {
            myView.getSite().getWorkbenchWindow().getActivePage().showView("com.cisco.p3.apps.reporter.views.hierarchy.view.HierarchyReportTreeView");
        } catch (PartInitException e) {
            // A PartInitException, such as a view that cannot be created, is logged rather than
            // shown to the user.
            ReporterPlugin.logError ("ShowHierarchyViewAction::run - can't show view", e); //$NON-NLS-1$
        }
    }
    
}
