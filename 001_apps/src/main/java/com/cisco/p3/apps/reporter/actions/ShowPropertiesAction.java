/*
 * Action with a caller-supplied label that opens the standard Eclipse Properties view in the
 * active page of the given view's window.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class ShowPropertiesAction extends Action {

    private ViewPart view;
    
    
    
    public ShowPropertiesAction(String text, ViewPart view) {
        super();
        setText(text);
        this.view = view;
    }

    public void run() {
        try {
            // This ID names the platform's property sheet view; a failure to create it is logged
            // below.
            view.getSite().getWorkbenchWindow().getActivePage().showView("org.eclipse.ui.views.PropertySheet");
        } catch (PartInitException e) {
            ReporterPlugin.logError ("ShowPropertiesAction::run - can't show view", e); //$NON-NLS-1$
        }
    }
}
