/*
 * Routes Velocity's log callbacks into the plugin log, mapping each Velocity level to the matching
 * ReporterPlugin call under a fixed prefix; VelocityParser installs one shared instance on its
 * engine. Debug messages are dropped unless the plugin is in debug mode, and any unknown level is
 * logged as an error marked UNTYPED.
 */
package com.cisco.p3.apps.reporter.velocity;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogSystem;

/**
 * Velocity loggind facility redirection to Log mechanism
 */
class VelocityLogger implements LogSystem
{

  private static final String LOG__MSG_PREF= "VelocityLogger::logVelocityMessage - "; //$NON-NLS-1$
  
  /**
   * Needs nothing from the runtime services, so initialisation is empty.
   */
  public void init(RuntimeServices rs) throws Exception
  {
  }
  public void logVelocityMessage(int l, String s)
  {
    switch (l)
    {
    case LogSystem.WARN_ID:
      ReporterPlugin.logWarning(LOG__MSG_PREF+ s, null);
      break;
    case LogSystem.INFO_ID:
      ReporterPlugin.logInfo(LOG__MSG_PREF + s, null);
      break;
    case LogSystem.DEBUG_ID:
      if (ReporterPlugin.isDebugMode())
    	  ReporterPlugin.logDebug(LOG__MSG_PREF + s, null);
      break;
    case LogSystem.ERROR_ID:
      ReporterPlugin.logError(LOG__MSG_PREF + s, null);
      break;
    default:
      ReporterPlugin.logError(LOG__MSG_PREF + "UNTYPED " + s, null); //$NON-NLS-1$
    }
  }
}
