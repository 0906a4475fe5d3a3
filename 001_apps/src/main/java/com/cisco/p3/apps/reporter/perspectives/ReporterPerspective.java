/*
 * Builds the reporter's starting Eclipse layout with the editor area hidden. Templates sit on the
 * left with favorites below them, plus a property sheet placeholder. The hierarchy view is opened
 * or only reserved on the right, depending on a preference. A right-hand folder gives report and
 * debug views wildcard slots.
 */
package com.cisco.p3.apps.reporter.perspectives;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ReporterPerspective implements IPerspectiveFactory 
{
    
    public static final String REPORTER_PERSPECTIVE_ID = "com.cisco.p3.apps.reporter.perspectives.ReporterPerspective";

    /**
     * Templates at top left, favorites below them, reports on the right
     */
    public void createInitialLayout(IPageLayout layout) 
    {
        //hide editor area
        layout.setEditorAreaVisible(false);

        // Positions are given relative to the hidden editor area, which still serves as the
        // reference part; 0.3 sets where that area is split.
        IFolderLayout topLeftFolderLayout = layout.createFolder(
                "LEFTFOLDER",
                IPageLayout.LEFT, 
                (float) 0.3, 
                IPageLayout.ID_EDITOR_AREA);

        topLeftFolderLayout.addView("com.cisco.p3.apps.reporter.views.ReportTemplatesTreeView");
        
        // The templates view added above is the reference here, so this call has to come after it.
        layout.addView("com.cisco.p3.apps.reporter.views.FavoriteReportsTreeView", 
                IPageLayout.BOTTOM, 
                (float) 0.7, 
                "com.cisco.p3.apps.reporter.views.ReportTemplatesTreeView");
        // A placeholder shows nothing now; the property sheet lands here only if it is opened
        // later.
        layout.addPlaceholder(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM, (float)0.7, IPageLayout.ID_EDITOR_AREA);

        // The preference is read each time this initial layout is built.
        if (ReporterPlugin.getDefault().getPreferenceStore().getBoolean("reporter.hierarchy.open")) {
            // If adding the view fails, the error is logged and the rest of the layout is still
            // built.
            try {
                layout.addView("com.cisco.p3.apps.reporter.views.hierarchy.view.HierarchyReportTreeView", 
                        IPageLayout.RIGHT, (float)0.7, IPageLayout.ID_EDITOR_AREA);
            } catch (Exception e) {
                ReporterPlugin.logError("ShowHierarchyViewAction::run - can't show view", e);
            }
        } else {
            // Keeps the same right-hand slot, so the hierarchy view opens there if shown later.
            layout.addPlaceholder("com.cisco.p3.apps.reporter.views.hierarchy.view.HierarchyReportTreeView", IPageLayout.RIGHT, (float)0.7, IPageLayout.ID_EDITOR_AREA);
        }

        IFolderLayout bottomFolderLayout = layout.createFolder(
                "REPORTSFOLDER",
                IPageLayout.RIGHT, 
                (float) 0.7, 
                IPageLayout.ID_EDITOR_AREA);

        // The ":*" suffix matches any secondary id, so every instance of these views opens in this
        // folder.
        bottomFolderLayout.addPlaceholder("com.cisco.p3.apps.reporter.views.TemplateDebugView:*");
        bottomFolderLayout.addPlaceholder("com.cisco.p3.apps.reporter.views.ReportView:*");
    }
}
