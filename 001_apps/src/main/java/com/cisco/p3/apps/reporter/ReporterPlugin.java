package com.cisco.p3.apps.reporter;

import com.cisco.p3.apps.reporter.db.DatabasesManager;
import com.cisco.p3.apps.reporter.templates.repository.FavoriteManager;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesManager;
import com.cisco.p3.apps.reporter.util.EntityPooledColorManager;

import ilog.views.util.IlvProductUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The plugin object
 * 
 */
public class ReporterPlugin extends AbstractUIPlugin {

    public static final String ID_PERSPECTIVE = "com.cisco.p3.apps.reporter.perspectives.ReporterPerspective";//$NON-NLS-1$

    /** The plugin's id */
    public static final String ID_PLUGIN = "com.cisco.p3.apps.reporter"; //$NON-NLS-1$

    public static final String P_DB_TIMEOUT_SEC = "reporter.db.connection.timeout";//$NON-NLS-1$

    public static final String P_DEBUGGING = "reporter.log.debugging";//$NON-NLS-1$

    public static final String P_HIERARCHY_OPEN = "reporter.hierarchy.open"; //$NON-NLS-1$

    /** keys for preference-store usage */
    public static final String P_HIERARCHY_SERVICES_DEFAULT_LEVEL = "reporter.hierarchy.services.level"; //$NON-NLS-1$

    public static final String P_HIERARCHY_SORTED_GROUP_NUM = "reporter.hierarchy.sorted.group.num"; //$NON-NLS-1$

    public static final String P_LEGACY_COLORING = "reporter.log.coloring.legacy";//$NON-NLS-1$

    public static final String P_LEGEND_ADD_SCROLL = "reporter.legend.addscrool";//$NON-NLS-1$

    public static final String P_LEGEND_MAX_PRECENTEGE = "reporter.legend.maxLegendPrec";//$NON-NLS-1$

    public static final String P_LEGEND_MULTI_COLUMN = "reporter.legend.multicolumn";//$NON-NLS-1$

    public static final String P_LEGEND_STACKED_CLASSIC_MODE = "reporter.legend.stackedclassic";//$NON-NLS-1$

    public static final String P_MAX_SIMUL_REPORTS = "reporter.execution.maxsimulrep";//$NON-NLS-1$

    public static final String P_THEME_SKYBLUE = "reporter.theme.skyblue";//$NON-NLS-1$

    private static final String ICONS_PATH = "/resources/icons"; //$NON-NLS-1$

    private static final String ILOG_APP_NAME = "SCAS"; //$NON-NLS-1$

    /** The singleton plugin instance */
    private static ReporterPlugin plugin = null;

    /**
     * Null before the constructor runs and after stop().
     */
    public static ReporterPlugin getDefault() {
        return plugin;
    }

    /**
     * Falls back to the key itself when there is no bundle or the key is absent.
     */
    public static String getResourceString(String key) {
        final ResourceBundle bundle = getDefault().getResourceBundle();
        try {
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Requires the plugin to be live, since it reads the preference store through getDefault().
     */
    public static boolean isDebugMode() {
        return getDefault().getPreferenceStore().getBoolean(P_DEBUGGING);
    }

    /**
     * For debugging purposes Convenience method which logs the given debug message and throwable with {@link IStatus#INFO}
     * 
     * @param message
     * @param throwable
     */
    public static void logDebug(String message, Throwable throwable) {
        if (isDebugMode()) {
            logStatus(new Status(IStatus.INFO, ID_PLUGIN, 0, message, throwable));
        }
    }

    /**
     * Convenience method which logs the given error message and throwable with {@link IStatus#ERROR}
     * 
     * @param message
     * @param throwable
     */
    public static void logError(String message, Throwable throwable) {
        logStatus(new Status(IStatus.ERROR, ID_PLUGIN, 0, message, throwable));
        // After start(), System.err is the redirecting stream, so this echo is also logged again
        // as an INFO entry on flush.
        if (isDebugMode() && !getDefault().isRunningInCommandLine()) {
            // during development print to console as well:
            System.err.println(message);
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Convenience method which logs the given information message and throwable with {@link IStatus#INFO}
     * 
     * @param message
     * @param throwable
     */
    public static void logInfo(String message, Throwable throwable) {
        logStatus(new Status(IStatus.INFO, ID_PLUGIN, 0, message, throwable));
    }

    /**
     * Log the given status to this plugin's log
     * 
     * @param status
     */
    public static void logStatus(IStatus status) {
        getDefault().getLog().log(status);
    }

    /**
     * Convenience method which logs the given warning message and throwable with {@link IStatus#WARNING}
     * 
     * @param message
     * @param throwable
     */
    public static void logWarning(String message, Throwable throwable) {
        logStatus(new Status(IStatus.WARNING, ID_PLUGIN, 0, message, throwable));
    }

    private static void setNativeLookAndFeel() {
        try {
            // Applies to the Swing components the plugin uses. A failure leaves the default look
            // and only logs a warning.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            logWarning("failed to set native look and feel", e); //$NON-NLS-1$
        }
    }

    /** the resource bundle for this plugin */
    private ResourceBundle resourceBundle;

    /** Flag for running within command-line mode */
    private boolean runningInCommandLine = false;

    /** Manager for databases */
    private DatabasesManager databasesManager = null;

    /** Manager whic gives the entities pooled colors */
    private EntityPooledColorManager entityPooledColorManager = null;

    /** Manager which can construct templates from favorites */
    private volatile FavoriteManager favoriteManager = null;

    /** Mutex for the favoriteManager construction */
    private Object favoriteManagerConstructionMutex = new Object();

    /** Manager for repositories */
    private volatile RepositoriesManager repositoriesManager = null;

    /** Mutex for the repositoriesManager construction */
    private Object repositoriesManagerConstructionMutex = new Object();

    /**
     * Constructor -- provide minimum "permanent" configuration
     */
    public ReporterPlugin() {
        super();
        // Assigned here rather than in start(), so getDefault() works during construction and
        // start.
        plugin = this;
        try {
            resourceBundle = ResourceBundle.getBundle("com.cisco.p3.apps.reporter.ReporterPluginResources");//$NON-NLS-1$
        } catch (MissingResourceException e) {
            // With no bundle, getResourceString returns the keys unchanged.
            resourceBundle = null;
        }
        IlvProductUtil.registerApplication(ILOG_APP_NAME);
    }

    /**
     * @return Returns the databasesManager.
     */
    public DatabasesManager getDatabasesManager() {
        if (databasesManager == null) {
            ReporterPlugin.logDebug("ReporterPlugin::getDatabasesManager - creating new database manager", null);//$NON-NLS-1$
            databasesManager = new DatabasesManager();
        }
        return databasesManager;
    }

    /**
     * @return Returns the entityPooledColorManager.
     */
    public EntityPooledColorManager getEntityPooledColorManager() {
        if (entityPooledColorManager == null) {
            ReporterPlugin.logDebug("ReporterPlugin::getEntityPooledColorManager - creating new color pools manager", null);//$NON-NLS-1$
            entityPooledColorManager = new EntityPooledColorManager();
        }
        return entityPooledColorManager;
    }

    /**
     * @return Returns the favoriteManager.
     */
    public FavoriteManager getFavoriteManager() {
        if (favoriteManager == null) {
            // Creation and init() happen under the mutex, and the inner check keeps it to a single
            // instance. Later calls skip the lock.
            synchronized (favoriteManagerConstructionMutex) {
                if (favoriteManager == null) {
                    ReporterPlugin.logDebug("ReporterPlugin::getFavoriteManager - creating new favorite Manager", null); //$NON-NLS-1$
                    final FavoriteManager manager = new FavoriteManager();
                    manager.init();
                    favoriteManager = manager;
                }
            }
        }
        return favoriteManager;
    }

    /**
     * @param path the image path
     * @return the image descriptor
     */
    public ImageDescriptor getImageDescriptor(String path) {
        // Paths are relative to /resources/icons inside this plugin.
        return imageDescriptorFromPlugin(ID_PLUGIN, ICONS_PATH + "/" + path); //$NON-NLS-1$
    }

    /**
     * Returns a SWING ImageIcon instance for a given name.
     * 
     * @param name the name of the image to get
     * @return the icon
     */
    public ImageIcon getImageIcon(String name) {
        if (name == null) {
            throw new IllegalArgumentException();
        }
        final Bundle bundle = Platform.getBundle(ID_PLUGIN);
        // Looks first inside the bundle. The fallback path has no protocol, so the URL constructor
        // throws, the error is logged and null is returned.
        URL url = FileLocator.find(bundle, new Path(ICONS_PATH + "/" + name), null); //$NON-NLS-1$
        if (url == null) {
            try {
                url = new URL(ICONS_PATH + "/" + name); //$NON-NLS-1$
            } catch (MalformedURLException e) {
                logError(e.getMessage(), e);
                return null;
            }
        }
        if (url == null) {
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * @return Returns the repositoriesManager.
     */
    public RepositoriesManager getRepositoriesManager() {
        if (repositoriesManager == null) {
            synchronized (repositoriesManagerConstructionMutex) {
                if (repositoriesManager == null) {
                    ReporterPlugin.logDebug("ReporterPlugin::getRepositoriesManager - creating new repositories manager", null); //$NON-NLS-1$
                    final RepositoriesManager manager = new RepositoriesManager();
                    manager.init();
                    repositoriesManager = manager;
                }
            }
        }
        return repositoriesManager;
    }

    /**
     * @return the resourceBundle
     */
    public final ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    /**
     * @return the runningInCommandLine
     */
    public final boolean isRunningInCommandLine() {
        return runningInCommandLine;
    }

    /**
     * @param newValue the runningInCommandLine to set
     */
    public final void setRunningInCommandLine(boolean newValue) {
        runningInCommandLine = newValue;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Hides report views restored from an earlier session. This only happens when start runs
        // on the UI thread, because Display.getCurrent() is null elsewhere.
        closeAllReportViews();
        setNativeLookAndFeel();
        // Last step, so stderr output from the earlier steps is not captured.
        JscLoggingOutputStream.start();
    }

    /**
     * This method is called when the plugin is stopped
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Restores the real stderr first and flushes any buffered text to the log while the plugin
        // still exists.
        JscLoggingOutputStream.stop();
        super.stop(context);
        // Must come before plugin is cleared, because logStatus goes through getDefault().
        logInfo("Reporter plugin stopping", null); //$NON-NLS-1$
        plugin = null;
        resourceBundle = null;
    }

    /**
     * Close all existing report views
     */
    private void closeAllReportViews() {
        final Display current = Display.getCurrent();
        if (current != null) {
            current.asyncExec(new Runnable() {
                public void run() {
                    final IWorkbench workbench = PlatformUI.getWorkbench();
                    final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                    if (window != null) {
                        final IWorkbenchPage[] pages = window.getPages();
                        for (int i = 0; i < pages.length; i++) {
                            final IWorkbenchPage page = pages[i];
                            final IViewReference[] viewRefs = page.getViewReferences();
                            for (int k = 0; k < viewRefs.length; k++) {
                                final IViewReference ref = viewRefs[k];
                                if (ref.getId().equals("com.cisco.p3.apps.reporter.views.ReportView")) { //$NON-NLS-1$
                                    page.hideView(ref);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

}
