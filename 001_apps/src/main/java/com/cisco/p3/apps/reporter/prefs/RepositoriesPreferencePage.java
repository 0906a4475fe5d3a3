package com.cisco.p3.apps.reporter.prefs;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.db.DatabaseChangeEvent;
import com.cisco.p3.apps.reporter.db.DatabasesManager;
import com.cisco.p3.apps.reporter.db.IDatabaseChangeListener;
import com.cisco.p3.apps.reporter.templates.repository.FileTemplateRepository;
import com.cisco.p3.apps.reporter.templates.repository.IRepositoriesChangeListener;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesChangeEvent;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesManager;
import com.cisco.p3.apps.reporter.util.Util;

import java.util.List;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class RepositoriesPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
 	* the page id
 	* 
 	*/
	public static final String PAGE_ID = "com.cisco.p3.apps.reporter.prefs.RepositoriesPreferencePage";
	private static final String REPOSITORY_KEY = "repository";
	private static final String REPOSITORY_LISTENER_KEY = "repositoryListener";
	private static final String DATABASE_LISTENER_KEY = "databaseListener";
	/**
	 * Stays null when no repositories are loaded, because only a label is created then.
	 */
	TabFolder tf = null;
	
	/**
	 * @see PreferencePage#PreferencePage.
	 */
	public RepositoriesPreferencePage () {
		super();
		setPreferenceStore(ReporterPlugin.getDefault().getPreferenceStore());
	}
	
	/**
	 * same as the default c'tor, but this one will open to the specified
	 * repository's tab item.
	 * @param repToShowInitially
	 */
	public RepositoriesPreferencePage(ITemplateRepository repToShowInitially) {
		this();
		// this() runs the field initializers first, so this assignment is not undone by the null
		// initializer of repToShowInitially.
		this.repToShowInitially = repToShowInitially;
	}

	private ITemplateRepository repToShowInitially = null;
	
	/**
	 * @see PreferencePage#createContents
	 */
	protected Control createContents(Composite parent) {
		Composite cmpTabFolder;
		ITemplateRepository[] reps = ReporterPlugin.getDefault().getRepositoriesManager().getTemplateRepositories();
		
		if (reps == null || reps.length == 0) {
			Label label = new Label(parent, SWT.NONE);
			label.setText("no repositories currently loaded");
			return label;
		}
		cmpTabFolder = new Composite(parent, SWT.NONE);
		// need to use a layout which collapses the margins, otherwise
		// there is a too-wide gap between the title bar and the tab folder.
		GridLayout gl = new GridLayout(1, false);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		cmpTabFolder.setLayout(gl);

		// create a tab folder
		tf = new TabFolder (cmpTabFolder, SWT.TOP);
		// A fixed size hint of 380 by 350 keeps the tab folder from growing to fit its widest
		// repository tab.
		GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, true);
		gd.widthHint = 380;
		gd.heightHint = 350;
		tf.setLayoutData(gd);
		
		// create a tab item for each repository
		for (int i = 0; i < reps.length; i++) {
			ITemplateRepository rep = reps[i];
			TabItem ti = new TabItem(tf, SWT.NONE);
			// performOk reads the repository back from this key to pair each tab with its
			// preferences.
			ti.setData(REPOSITORY_KEY, rep);
			ti.setText(rep.getName() + " " + rep.getVersion());
			// fill in the item with repository's preferences 
			createPrefsControlForRepository(rep, tf, ti);
		}
		
		if (repToShowInitially != null) {
			// loop around, find the item which corresponds to this repository,
			// and select it
			for (int i = 0; i < tf.getItemCount(); i++) {
				TabItem ti = tf.getItem(i);
				// Reference identity, not equals: the caller must pass the same object that the
				// repositories manager returns.
				if (repToShowInitially == (ITemplateRepository) ti.getData(REPOSITORY_KEY)) {
					tf.setSelection(i);
				}
			}
		}
		return cmpTabFolder;
	}
	
    /**
     * Called when user clicks on 'Apply' or 'Ok' buttons.
     * Save the contents of the controls on this page.
     */
    public boolean performOk() {

		Preferences prefs = ReporterPlugin.getDefault().getPluginPreferences(); 

    	// loop around the tab items, get the data each(which is a Repository object)
    	// then for each preference of the rep, get the control
    	// (no tab folder exists when no repositories are loaded)
    	TabItem[] tis = tf == null ? new TabItem[0] : tf.getItems();
    	for (int i = 0; i < tis.length; i++) {
    		TabItem ti = tis[i];
			ITemplateRepository rep = (ITemplateRepository) ti.getData(REPOSITORY_KEY);
			if (rep != null) {
				// switch on the preference type, based upon type, 
				// different type of SWT control, get the value correspondingly
				RepositoryPreference[] prefs1 = rep.getPreferences();
				for (int j = 0; j < prefs1.length; j++) {
					RepositoryPreference rp = prefs1[j];
					String prefName = RepositoriesManager.repPrefName(rep, rp);
					// Controls are found through the tab folder's data, keyed by preference name,
					// as stored by createPrefsControlForRepository. Tabs that show only a message
					// (no database, repository not initialized or no preferences) store nothing,
					// so they end up here.
					Control control = (Control) tf.getData(prefName);
					if (control == null) {
						ReporterPlugin.logError("RepositoriesPreferencePage::performOk - no control for preference " + prefName, null);
						
					}
					else if (rp.getType().equalsIgnoreCase("string")) {
						prefs.setValue(prefName, ((Text) control).getText());
					}
					else if (rp.getType().equalsIgnoreCase("single")) {
						setSingleTypePref(prefs, prefName, control);
					}
					else {
						// delete the preference value
						ReporterPlugin.logError("RepositoriesPreferencePage::performOk - unknown pref type " + rp.getType(), null);
						prefs.setValue(prefName, null);
					}
				}
			} else {
				ReporterPlugin.logError("RepositoriesPreferencePage::performOk - ignoring null repository", null);
			}
    	}
		// Saves once, after every tab's values are written.
		ReporterPlugin.getDefault().savePluginPreferences();
        return true;
    }
    
    /**
     * set the preference with the value of the selected item in the combo box
     * 
     * @param pStore the store to save the value in
     * @param ourPrefName
     * @param comboBox
     */
	private void setSingleTypePref(Preferences pStore, 
			String ourPrefName,
			Control comboBox) {
		String ui_value = ((Combo) comboBox).getText();
		// Combo text is stored through Util.getActualQuad. createPrefsControlForRepository
		// compares saved values against Util.getActualQuads of the choices, so saving and loading
		// stay symmetric.
		if (ourPrefName.endsWith("/policy_se_ip"))
			ui_value = Util.getActualQuad(ui_value);
		
		ReporterPlugin.logInfo("set pref: name=" + ourPrefName + "; val=" + ui_value, null);
		pStore.setValue(ourPrefName, ui_value);
	}

	private void createPrefsControlForRepository(ITemplateRepository rep, TabFolder parentBook, TabItem ti) {
		RepositoryPreference[] prefs = rep.getPreferences();
		Control oldControl = ti.getControl();
		if (oldControl != null) {
			oldControl.dispose();
			for (int i = 0; i < prefs.length; i++)
				parentBook.setData(RepositoriesManager.repPrefName(rep, prefs[i]), null);
		}
		if (prefs.length == 0) {
			Label l = new Label(parentBook, SWT.NONE);
			l.setText(rep.getName() + " " + rep.getVersion() + " has not declared any preferences yet");
			ti.setControl(l);
			return;
		}

		// if no db defined; all preferences of this repository needs db
		// then show a link pointing to db preference page.
		DatabasesManager dbm = ReporterPlugin.getDefault().getDatabasesManager();
		// The database check comes before the initialization wait. Both apply only to a repository
		// that has at least one "single" preference and is not statically initialized.
		if (! dbm.isCurrentDBDefined() 
				&& this.preferencesNeedChoiceForSelection(prefs)
				&& rep.isNotInitializedStatic()) {
			String msg = "the preferences of \""
					+ rep.getName()
					+ "\" require an active database. Please go to the " 
					+ "<a href=\"{0}\">Databases</a> preference page, " 
					+ "set an active database, and then click the left arrow to return here.";
			PreferenceLinkArea l = new PreferenceLinkArea(
					parentBook,
					SWT.WRAP,
					"com.cisco.p3.apps.reporter.prefs.db.DatabasesPreferencePage",
					msg,
					(IWorkbenchPreferenceContainer) this.getContainer(),
					null);
			ti.setControl(l.getControl());
			// start listening to the db changes; when active doesn't exist; 
			// need to change the page in response to that
			listenForActiveDatabaseChange(rep, parentBook, ti, dbm);
			return;
		}
		
		// if we are waiting for the rep to be initialized
		// show reason for wait
		if (preferencesNeedChoiceForSelection(prefs) && rep.isNotInitializedStatic()) {
			String message = RepositoriesManager.getRepositoryActualStatus(rep).getMessage();
			Label l = new Label(parentBook, SWT.NONE);
			l.setText(message);
			ti.setControl(l);
			// go listen for different rep changes; when they occur
			// redraw the page (to show preferences, if the rep 
			// becomes initialized)
			listenForRepositoryRefresh(rep, parentBook, ti);
			return;

		}
		
		// the choices may change when the repository is refreshed,
		// so listen for that and redraw the page
		if (preferencesNeedChoiceForSelection(prefs)) {
			// Even when initialized, "single" choices come from the repository's static context,
			// so the tab is rebuilt on refresh.
			listenForRepositoryRefresh(rep, parentBook, ti);			
		}
		Preferences mainPrefsStore = ReporterPlugin.getDefault().getPluginPreferences();
		
		Composite cmpPrefsParent = new Composite(parentBook, SWT.NONE);
		cmpPrefsParent.setLayout(new GridLayout(2, false));
		for (int i = 0; i < prefs.length; i++) {
			RepositoryPreference pref = prefs[i];
			
			// create a label for each preference 
			Label l = new Label(cmpPrefsParent, SWT.NONE);
			l.setAlignment(SWT.RIGHT);
			l.setText(pref.getLabel() + ": ");
			Control c = null;
			
			// open the repository's preference storage
			String prefName = RepositoriesManager.repPrefName(rep, pref);
			String prefValue = mainPrefsStore.getString(prefName);
			// create the UI control based upon the type
			if (pref.getType().equalsIgnoreCase("string")) {
				c = new Text(cmpPrefsParent, SWT.BORDER);
				((Text)c).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				((Text)c).setText(prefValue);
			}
			else if (pref.getType().equalsIgnoreCase("single")) {
				c = new Combo(cmpPrefsParent, SWT.DEFAULT);
				String[] items = getChoicesForPref(pref, rep);
				((Combo)c).setItems(items);
				((Combo)c).select(0);
				
				// the first item is selected as a default.
				// but to present prev. val. (if such exists)
				// try to find such previous value
				// among the actual quads of the choices
				List lItems = Util.getActualQuads(items);
				// lItems' index is used directly on the combo, so it must line up one to one with
				// items. When there is no match, the default first item stays selected.
				if (lItems.contains(prefValue)) {
					((Combo)c).select(lItems.indexOf(prefValue));
				}
				
				if (items.length == 0) {
					Label lblErr = new Label(cmpPrefsParent, SWT.NONE);
					String errMsg = "\n\tNo choices for " + prefName + " found.\n";
					errMsg += "\tUse the \"Help->Check Conditions\" menu item to verify Reporter conditions\n\n";
					lblErr.setText(errMsg);
				}
			}
			else {
				ReporterPlugin.logError("RepositoriesPreferencePage::createPrefsControlForRepository - unknown pref type " + pref.getType(), null);
			}
			// Registers the control under its preference name so performOk can find it. For an
			// unknown type, c is null and null is stored.
			parentBook.setData(prefName, c);
		}
		ti.setControl(cmpPrefsParent);
	}
	
	private void listenForRepositoryRefresh(final ITemplateRepository rep, final TabFolder parentBook, final TabItem ti) {
		if (ti.getData(REPOSITORY_LISTENER_KEY) != null)
			return;
		final RepositoriesManager repManager = ReporterPlugin.getDefault().getRepositoriesManager();
		final IRepositoriesChangeListener rcl = new IRepositoriesChangeListener() {
			public void repositoriesChanged(RepositoriesChangeEvent event) {
				if (event.getRepository() == rep && 
						(event.getEventType() == RepositoriesChangeEvent.REPOSITORY_FINISHED_INITIALIZATION
						|| event.getEventType() == RepositoriesChangeEvent.REPOSITORY_STARTING_INITIALIZATION
						)) {
					// Widgets are touched only through the display's syncExec, on the UI thread,
					// and not at all once the folder is disposed.
					if (! parentBook.isDisposed())
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								createPrefsControlForRepository(rep, parentBook, ti);
							}
						});
				}
			}
		};
		// listen to any rep changes
		repManager.addRepositoriesChangeListener(rcl);
		ti.setData(REPOSITORY_LISTENER_KEY, rcl);
		
		// when this tab item is disposed; remove the listener
		ti.addDisposeListener(new DisposeListener() {
			// Removing the listener when the tab item is disposed keeps the manager from calling
			// back into a closed page.
			public void widgetDisposed(DisposeEvent e) {
				repManager.removeRepositoriesChangeListener(rcl);
			}});
		
	}
	private void listenForActiveDatabaseChange(final ITemplateRepository rep,
			final TabFolder parentBook, 
			final TabItem ti,
			final DatabasesManager dbm) {
		if (ti.getData(DATABASE_LISTENER_KEY) != null)
			return;
		final IDatabaseChangeListener dcl = new IDatabaseChangeListener() {
			public void databaseChanged(DatabaseChangeEvent event) {
				// Any database change rebuilds the tab, whatever the event.
				if (! parentBook.isDisposed())
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						public void run() {
							createPrefsControlForRepository(rep, parentBook, ti);
						}
					});
				
			}
		};
		// listen to any db changes
		dbm.addDatabaseChangeListener(dcl);
		ti.setData(DATABASE_LISTENER_KEY, dcl);
		
		// when this tab item is disposed; remove the listener
		ti.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Same cleanup as for repository listeners: the database manager drops this
				// listener with the tab item.
				dbm.removeDatabaseChangeListener(dcl);
			}});
	}
	
	/**
	 * if the preferences have at least one preference which needs choice for 
	 * its selection (a "single" type preference).
	 */
	private boolean preferencesNeedChoiceForSelection(RepositoryPreference[] prefs) {
		// True as soon as one preference has type "single", compared without regard to case.
		for (int i = 0; i < prefs.length; i++) {
			if (prefs[i].getType().equalsIgnoreCase("single"))
				return true;
		}
		return false;
	}	
	
	/**
	 * get the choices, given a choice-driven preference, compute
	 * the possible values of this preference 
	 * 
	 * @param pref
	 * @param rep - the repository the preference belongs to
	 * @return the possible values of the preference
	 */
	private static String[] getChoicesForPref(RepositoryPreference pref, ITemplateRepository rep) {
		// the object must be initialized to compute the choices
		if (rep.isNotInitializedStatic()) {
			ReporterPlugin.logError("RepositoriesPreferencePage::getChoicesForPref - repository not initialized", null);
			// The single error string becomes the only combo choice, so the user sees the failure
			// in the combo.
			return new String[] {"Error occured, see log"};
		}
		return FileTemplateRepository.getChoicesForPref(pref, rep.getParsedStaticContext());
	}

	public void init(IWorkbench workbench) {
		
	}
}
