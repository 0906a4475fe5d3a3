/*
 * Registers the reporter plugin's default preference values in Eclipse's default scope; the
 * preference framework calls initializeDefaultPreferences, and any value a user stores in another
 * scope overrides the default set here.
 */
package com.cisco.p3.apps.reporter;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.Preferences;

/**
 * This class initializes default preferences for our plugin.
 */
public class ReporterPreferenceInitializer extends AbstractPreferenceInitializer 
{

  private static final int	DEFAULT_MAX_LEGEND = 50;

/**
 * This method is called by the Preferences framework to 
 * initialize the default values.
 */
  public void initializeDefaultPreferences() {
        
    // The default scope is not saved to disk, so these fallback values are written again each time
    // the framework calls this method.
    IScopeContext defScope = new DefaultScope();

    // Eclipse-Preferences 
    Preferences node = defScope.getNode(ReporterPlugin.ID_PLUGIN);
    // Each put call is keyed by a constant on ReporterPlugin, so readers of a preference must use
    // that same key to receive the default.
    node.putBoolean(ReporterPlugin.P_DEBUGGING, false);
    node.putInt(ReporterPlugin.P_DB_TIMEOUT_SEC, 10);
    node.putInt(ReporterPlugin.P_MAX_SIMUL_REPORTS, 6);
    node.putBoolean(ReporterPlugin.P_LEGEND_MULTI_COLUMN, true);
    node.putBoolean(ReporterPlugin.P_LEGEND_STACKED_CLASSIC_MODE, false);
    node.putBoolean(ReporterPlugin.P_LEGEND_ADD_SCROLL, true);
    node.putInt(ReporterPlugin.P_LEGEND_MAX_PRECENTEGE, 40);
    node.putBoolean(ReporterPlugin.P_LEGACY_COLORING, false);
    node.putBoolean(ReporterPlugin.P_HIERARCHY_OPEN, true);
    node.putInt(ReporterPlugin.P_HIERARCHY_SERVICES_DEFAULT_LEVEL, 1);
    node.putInt(ReporterPlugin.P_HIERARCHY_SORTED_GROUP_NUM, 10);
    
    // Each key is set on its own, so the order of these put calls does not matter.
    node.putBoolean(ReporterPlugin.P_THEME_SKYBLUE, true);
  }

}
