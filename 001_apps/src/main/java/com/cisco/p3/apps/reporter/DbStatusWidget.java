/*
 * Shows the reporter's database and template status as a coloured icon and label in the workbench
 * trim. computeDbStatusModel turns the active perspective, the current database and the first
 * template repository into a DbStatusWidgetModel. createControl builds the two labels, paints the
 * first model and registers change listeners. Every change goes through refreshWidget, which
 * recomputes the model on the UI thread and redraws only when the text differs from the last
 * model. dispose detaches the listeners and frees the colour this widget created.
 */
package com.cisco.p3.apps.reporter;

import com.cisco.p3.apps.reporter.actions.OpenReporterPrefsAction;
import com.cisco.p3.apps.reporter.db.DatabaseChangeEvent;
import com.cisco.p3.apps.reporter.db.DatabasesManager;
import com.cisco.p3.apps.reporter.db.IDatabaseChangeListener;
import com.cisco.p3.apps.reporter.templates.repository.IRepositoriesChangeListener;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesChangeEvent;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * The status-bar widget
 * 
 */
public class DbStatusWidget extends WorkbenchWindowControlContribution {

    /**
     * A class to model the content of the status widget.
     */
    class DbStatusWidgetModel {
        Color color;
        Image image;
        String text;
        String toolTip;

        /**
         * Models compare by text alone, so two models with text "" are equal even if their
         * tooltips name different database URLs, and such a change does not trigger a redraw. If
         * the other object is not a model, or this text is null, identity equality from Object is
         * used.
         */
        @Override
        public boolean equals(Object o) {
            if ((o == null) || !(o instanceof DbStatusWidgetModel) || (text == null)) {
                return super.equals(o);
            }
            return text.equals(((DbStatusWidgetModel) o).text);
        }
    }

    /**
     * Both images are created once, when the class is initialised, and every widget instance
     * shares them.
     */
    private static final Image IMAGE_ERR = initImage("dbstat_err.gif");//$NON-NLS-1$
    private static final Image IMAGE_WARN = initImage("dbstat_warn.gif");//$NON-NLS-1$

    /**
     * Loads the image from the plugin's icons folder, so ReporterPlugin.getDefault() must already
     * be non-null when this class is initialised.
     */
    static Image initImage(String file) {
        return ReporterPlugin.getDefault().getImageDescriptor(file).createImage();
    }

    /**
     * Created lazily by getDarkOrangeColor; this widget owns it and frees it in dispose.
     */
    private Color darkOrangeColor;
    private IDatabaseChangeListener dbListener;
    /**
     * Starts with null text, so equals falls back to identity and the first refreshWidget always
     * counts as a change.
     */
    private DbStatusWidgetModel previousDbStatusWidgetModel = new DbStatusWidgetModel();
    private Preferences.IPropertyChangeListener propListener;
    private IRepositoriesChangeListener repListener;
    private PerspectiveAdapter persListener;
    private Label statusImageLabel;
    private Label statusLabel;

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.ContributionItem#dispose()
     */
    @Override
    public void dispose() {
        super.dispose();
        removeListeners();
        // getDarkOrangeColor creates the colour if it was never used, so there is always an
        // instance to dispose here.
        getDarkOrangeColor().dispose();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.ContributionItem#isDynamic()
     */
    @Override
    public boolean isDynamic() {
        // Dynamic, so the parent's update(true) in refreshWidget rebuilds the control. Without a
        // parent manager, as in the workbench's trim, refreshWidget sets the labels itself.
        return true;
    }

    /**
     * The OK state shows no text and no image; only the blue colour is kept for the label.
     */
    private void assignDbOkStatus(DbStatusWidgetModel model) {
        model.text = ""; //$NON-NLS-1$
        model.image = null;
        model.color = getColorForSwtConst(SWT.COLOR_BLUE);
    }

    /**
     * Starts from the inactive-connection error model and overwrites it step by step. Outside the
     * reporter perspective the result is the OK state. Inside it, with no current database, the
     * error stays. With a database but no template repository, the error text and image stay and
     * the tooltip gains the database lines. For example, a repository status of WARNING with
     * message "m" gives text "m", the warning image and dark orange.
     */
    private DbStatusWidgetModel computeDbStatusModel() {
        DbStatusWidgetModel model = createDbErrorStatus();

        if (!isReporterShowing()) {
            assignDbOkStatus(model);
        } else {
            ReporterPlugin plugin = ReporterPlugin.getDefault();
            DatabasesManager dbManager = plugin.getDatabasesManager();
            if (dbManager.isCurrentDBDefined()) {
                String dbText = "Database: " + dbManager.getCurrentDbServer().getUrl(); //$NON-NLS-1$
                String templatesText = "Templates: <none>"; //$NON-NLS-1$

                // Only the first repository decides the status; any others are ignored.
                ITemplateRepository[] tRepositories = plugin.getRepositoriesManager().getTemplateRepositories();
                if (tRepositories.length > 0) {
                    ITemplateRepository tRepo = tRepositories[0];
                    templatesText = "Templates: " + tRepo.getName() + " " + tRepo.getVersion(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    IStatus tmpltStatus = RepositoriesManager.getRepositoryActualStatus(tRepo);
                    // The message is set before the switch, so ERROR, WARNING and unknown
                    // severities show it; for OK and INFO, assignDbOkStatus clears it again.
                    model.text = tmpltStatus.getMessage();

                    switch (tmpltStatus.getSeverity()) {
                    case IStatus.OK:
                    case IStatus.INFO:
                        assignDbOkStatus(model);
                        break;
                    case IStatus.ERROR:
                        model.image = IMAGE_ERR;
                        model.color = getColorForSwtConst(SWT.COLOR_RED);
                        break;
                    case IStatus.WARNING:
                        model.image = IMAGE_WARN;
                        model.color = getDarkOrangeColor();
                        break;
                    default:
                        // unknown severity: keep the status message of the repository
                        break;
                    }
                }
                // Built after the switch from the final text, so in the OK and INFO cases the
                // tooltip begins with an empty line.
                model.toolTip = model.text + "\n" + templatesText + "\n" + dbText; //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        // Appended in every branch, including the not-showing case.
        model.toolTip += "\nDouble-click to edit database settings"; //$NON-NLS-1$
        return model;
    }

    private DbStatusWidgetModel createDbErrorStatus() {
        DbStatusWidgetModel model = new DbStatusWidgetModel();

        model.text = "Reporter DB connection is inactive";//$NON-NLS-1$
        model.toolTip = model.text;
        model.image = IMAGE_ERR;
        model.color = getColorForSwtConst(SWT.COLOR_RED);

        return model;
    }

    /**
     * Recomputes the model instead of reusing previousDbStatusWidgetModel, so what is shown always
     * reflects the state at call time. It needs createControl to have created both labels first.
     */
    private void displayUpdatedStatus() {
        final DbStatusWidgetModel model = computeDbStatusModel();
        if (!statusLabel.isDisposed()) {
            statusLabel.setText(model.text);
            statusLabel.setToolTipText(model.toolTip);
            statusLabel.setForeground(model.color);
            statusImageLabel.setImage(model.image);
            statusImageLabel.setToolTipText(model.toolTip);
        }
    }

    /**
     * System colours belong to the Display, so they are never disposed here.
     */
    private Color getColorForSwtConst(int constId) {
        return getPlatformUiDisplay().getSystemColor(constId);
    }

    private Color getDarkOrangeColor() {
        if (darkOrangeColor == null) {
            // RGB 255, 127, 0.
            darkOrangeColor = new Color(getPlatformUiDisplay(), 255, 127, 0);
        }
        return darkOrangeColor;
    }

    private Display getPlatformUiDisplay() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    private void hookDoubleClickListener() {
        // One adapter is attached to both labels, so a double-click on either the icon or the text
        // opens the preferences on the databases page.
        final MouseAdapter dbListener = new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                OpenReporterPrefsAction action = new OpenReporterPrefsAction() {
                    @Override
                    public String getInitialPageId() {
                        return "com.cisco.p3.apps.reporter.prefs.db.DatabasesPreferencePage"; //$NON-NLS-1$
                    }
                };
                // The action needs the window from init before run is called.
                action.init(getWorkbenchWindow());
                action.run(null);
            }
        };

        statusLabel.addMouseListener(dbListener);
        statusImageLabel.addMouseListener(dbListener);
    }

    /**
     * Every listener only schedules refreshWidget. The manager, preference and perspective
     * listeners are kept in fields so removeListeners can detach them.
     */
    private void hookListeners() {
        ReporterPlugin plugin = ReporterPlugin.getDefault();

        DatabasesManager dbManager = plugin.getDatabasesManager();
        dbListener = new IDatabaseChangeListener() {
            public void databaseChanged(DatabaseChangeEvent dbChangeEvent) {
                refreshWidget();
            }
        };
        dbManager.addDatabaseChangeListener(dbListener);

        RepositoriesManager repositoriesManager = plugin.getRepositoriesManager();
        repListener = new IRepositoriesChangeListener() {
            public void repositoriesChanged(RepositoriesChangeEvent repChangeEvent) {
                refreshWidget();
            }
        };
        repositoriesManager.addRepositoriesChangeListener(repListener);

        Preferences prefs = plugin.getPluginPreferences();
        propListener = new Preferences.IPropertyChangeListener() {
            public void propertyChange(Preferences.PropertyChangeEvent event) {
                refreshWidget();
            }
        };
        prefs.addPropertyChangeListener(propListener);

        persListener = new PerspectiveAdapter() {
            @Override
            public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
                refreshWidget();
            }
        };
        // This listener is registered on the window rather than a plugin manager, so
        // removeListeners guards it with a null check.
        getWorkbenchWindow().addPerspectiveListener(persListener);

    }

    /**
     * Returns false when the window has no active page, for example during startup or shutdown.
     */
    private boolean isReporterShowing() {
        IWorkbenchPage activePage = getWorkbenchWindow().getActivePage();
        if (activePage == null) {
            return false;
        }
        return activePage.getPerspective().getId().equals(ReporterPlugin.ID_PERSPECTIVE);
    }

    private void refreshWidget() {
        // The listeners may be called off the UI thread, so the work is posted to the display's
        // queue. The label updates and the previous-model field are then touched only on the UI
        // thread.
        getPlatformUiDisplay().asyncExec(new Runnable() {
            public void run() {
                DbStatusWidgetModel tmpModel = computeDbStatusModel();
                if (!tmpModel.equals(previousDbStatusWidgetModel)) {
                    previousDbStatusWidgetModel = tmpModel;
                    IContributionManager contributionManager = getParent();
                    if (contributionManager != null) {
                        // Because isDynamic returns true, update(true) rebuilds this item, which
                        // calls createControl again.
                        contributionManager.update(true);
                    } else {
                        displayUpdatedStatus();
                    }
                }
            }
        });
    }

    /**
     * Mirrors the registrations in hookListeners that have fields.
     */
    private void removeListeners() {
        ReporterPlugin plugin = ReporterPlugin.getDefault();

        DatabasesManager dbManager = plugin.getDatabasesManager();
        dbManager.removeDatabaseChangeListener(dbListener);

        RepositoriesManager repositoriesManager = plugin.getRepositoriesManager();
        repositoriesManager.removeRepositoriesChangeListener(repListener);

        Preferences prefs = plugin.getPluginPreferences();
        prefs.removePropertyChangeListener(propListener);

        if (persListener != null) {
            getWorkbenchWindow().removePerspectiveListener(persListener);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.menus.WorkbenchWindowControlContribution#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 2;
        layout.marginWidth = 2;
        composite.setLayout(layout);

        statusImageLabel = new Label(composite, SWT.CENTER);
        GridData data = new GridData(GridData.CENTER, GridData.CENTER, false, false);
        statusImageLabel.setLayoutData(data);

        statusLabel = new Label(composite, SWT.NONE);
        data = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        statusLabel.setLayoutData(data);

        displayUpdatedStatus();

        // createControl can run more than once on rebuild. A non-null dbListener means the
        // listeners were already hooked, so they are removed first to avoid duplicate
        // registrations.
        if (dbListener != null) {
            removeListeners();
        }
        hookListeners();
        // Each rebuild creates fresh labels, so the double-click adapter is attached anew and not
        // carried over from old controls.
        hookDoubleClickListener();

        return composite;
    }
}
