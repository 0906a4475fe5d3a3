/*
 * Switches a property sheet page to show its advanced properties. It has the page contribute its
 * actions into throwaway menu, toolbar and status line managers, then checks and runs the toolbar
 * action registered under the id "filter".
 */
package com.cisco.p3.apps.reporter.views.templatetree;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.views.properties.PropertySheetPage;

public class PropertySheetUtils {
    public static void showAdvancedProperties(PropertySheetPage page) {
        ToolBarManager toolBarManager = new ToolBarManager();
        page.makeContributions(new MenuManager(), toolBarManager, new StatusLineManager());
        // find returns null when no item has this id, and then nothing is changed.
        ActionContributionItem c = (ActionContributionItem)toolBarManager.find("filter");
        if (c != null) {
            IAction action = c.getAction();
            if (action != null) {
                action.setChecked(true);
                action.run();
            }
        }
    }
}
