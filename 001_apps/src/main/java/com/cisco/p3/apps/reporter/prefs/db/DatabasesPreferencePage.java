/*
 * Preference page that keeps a list of database connections and marks which one is active, shown
 * in a table with add, remove, activate and test buttons. createContents decodes the saved list
 * from the plugin preferences into curDbList and takes the active server from the
 * DatabasesManager. After that, the buttons, the clipboard keys and applyData edit curDbList and
 * curActiveDB in memory. performOk, also reached through performApply after a successful
 * activation, encodes both into two preference keys and saves them. A server must pass a
 * connection test before it becomes active, and a failed test shows an error dialog instead.
 */
package com.cisco.p3.apps.reporter.prefs.db;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.actions.CheckConditionsAction;
import com.cisco.p3.apps.reporter.db.ConnectionManager;
import com.cisco.p3.apps.reporter.db.DatabasesManager;
import com.cisco.p3.apps.reporter.db.DbServer;

import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

////////////////////////////////////////////////////////////////////////////////////

public class DatabasesPreferencePage extends PropertyPage implements IWorkbenchPreferencePage {

	/**
	 * Key of the encoded whole list, written by performOk and read back in createContents.
	 */
	public static final String P_DATABASES_LIST = "reporter.databases.list";
	/**
	 * Key of the encoded active server; it holds an empty string when none is active.
	 */
	public static final String P_DATABASES_CURRENT = "reporter.databases.current";
	/**
	 * Header order matches the getColumnText cases 0 to 4; column 0 shows only the active-database
	 * icon.
	 */
	String[] 				tabHeaders 				= { "   ", "URL", "User", "Password", "Driver" };	
	/**
	 * Public so ButtonSelectionListener can compare event sources against them.
	 */
	public Button 			addButt, editButt, removeButt, activateButt, testButton;

	// apply data command keys
	/** launch the add action as if the add button was clicked */
	public static final String DATA_LAUNCH_ADD_ACTION = "launchAddAction";

	public static final String PAGE_ID						= "com.cisco.p3.apps.reporter.prefs.db.DatabasesPreferencePage";

	Table 					table;
	TableViewer				tv;
	private DatabasesManager dbManager;
	/**
	 * Used directly as the viewer input, so changes to it appear only after tv.refresh.
	 */
	ArrayList curDbList = new ArrayList();
	/**
	 * The active server, or null; it is matched to table rows with equals for the icon and on
	 * removal.
	 */
	DbServer curActiveDB = null; // TODO separate active db & flag from the list!
	/**
	 * Carries a failure out of the busy-indicator runnable in testDb back to the caller.
	 */
	protected SQLException testDbException;
	
	////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor
	 */
	public DatabasesPreferencePage() {
		super();
        // Without Apply or Restore Defaults, changes are saved only by performOk, on OK or through
        // performApply after an activation.
        noDefaultAndApplyButton();
		setPreferenceStore(ReporterPlugin.getDefault().getPreferenceStore());
		dbManager = ReporterPlugin.getDefault().getDatabasesManager();
	}
	
	////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Method declared on PreferencePage
	 */
	protected Control createContents(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);
		GridData data= new GridData();
		data.grabExcessHorizontalSpace= true;
		data.grabExcessVerticalSpace= true;
		composite.setLayoutData(data);
		composite.setLayout(new GridLayout(2, false));
		
		// The grid has two columns: the note spans both, then the table and the button column
		// share the next row, so this order sets the placement.
		addNote(composite);
		addTable(composite);
		addButtons(composite);
		
		// get the list of databases from prefs
		String prefsDbListStr = ReporterPlugin.getDefault().getPluginPreferences().getString(P_DATABASES_LIST);
		// A stored empty string gives an empty list and a null value gives a logged error and an
		// empty list, so the viewer never gets null input.
		curDbList = decodePrefString(prefsDbListStr);
		// get the current db from preference manager
		curActiveDB = dbManager.getCurrentDbServer();
					
		tv.setInput(curDbList);
		
		if (curActiveDB != null) {
			// Reveal and select take effect only if curDbList holds an element equal to the active
			// server.
			tv.reveal(curActiveDB);
			tv.setSelection(new StructuredSelection(curActiveDB));
		}
		tv.refresh();
		
		// set the focus to the table
		tv.getControl().setFocus();
		
		// Columns were packed while the table was still empty, so they are packed again to fit the
		// loaded rows.
		repackColumns();
		
		return composite;
	}
	
	////////////////////////////////////////////////////////////////////////////////////

	private static final String DBSEP = ":#!:";
	/**
	 * Separators between servers and between one server's fields; a field that contains either one
	 * is split in the wrong place on decode.
	 */
	private static final String ATTSEP = ";#!;";
	
	/**
	 * Joins the servers' encodings with DBSEP, with none before the first. Example: servers a and
	 * b give enc(a) + ":#!:" + enc(b). An empty list gives an empty string, which decodePrefString
	 * turns back into an empty list.
	 */
	private static String encodePrefString(ArrayList dbList) {
		String ans = "";
		for (int i = 0; i < dbList.size(); i++) {
			DbServer iDb = (DbServer) dbList.get(i);
			String iDbStr = encodeDBString(iDb);
			if (i > 0)
				ans += DBSEP;
			ans += iDbStr;
		}
		
		return ans;
	}
	
	/**
	 * Writes driver, url, user and password, each followed by ATTSEP. A null server gives an empty
	 * string, which is how "no active server" is stored. By string concatenation, a null field is
	 * written as the text null.
	 */
	private static String encodeDBString(DbServer iDb) {
		if (iDb == null) {
			return "";
		}
		String ans = "";

		ans += iDb.getDriver();
		ans += ATTSEP;
		ans += iDb.getUrl();
		ans += ATTSEP;
		ans += iDb.getUser();
		ans += ATTSEP;
		ans += iDb.getPassword();
		ans += ATTSEP;
		
		return ans;
	}

	//  Convert a string which represents a list of dbs to an ArrayList of dbs
	public static ArrayList decodePrefString(String prefStr) {
		// A null preference is logged and treated as an empty list.
		if (prefStr == null) {
			ReporterPlugin.logError("DatabasesPreferencePage::decodePrefString - null pref", null);
			return new ArrayList();
		}
		
		if (prefStr.length() == 0)
			return new ArrayList();

		// split takes a regex, and both separators contain only literal characters. Trailing empty
		// strings are dropped here. decodeDBString keeps them so an empty password survives.
		String[] dbStrList = prefStr.split(DBSEP);
		if (dbStrList.length == 0) { // TODO can this happen?
			return new ArrayList();
		}
		ArrayList dbList = new ArrayList(dbStrList.length);
		for (int i = 0; i < dbStrList.length; i++) {
			// An empty piece between two adjacent DBSEP separators decodes to null and is added as
			// it is.
			dbList.add(decodeDBString(dbStrList[i]));
		}

		return dbList;
	}

	// Convert a string which represents one db into the db itself (=array of strings of attributes)
	public static DbServer decodeDBString(String dbStr) {
		// Null or empty gives null, so an empty P_DATABASES_CURRENT decodes to no active server.
		if (dbStr == null || dbStr.length() == 0) {
			return null;
		}
		// Limit -1 keeps trailing empty parts. Example: "d;#!;u;#!;x;#!;;#!;" splits into d, u, x,
		// "" and "", which is five parts with an empty last one, so the assertion passes and the
		// password is empty.
		String[] iDbArray = dbStr.split(ATTSEP, -1);
		// Throws AssertionFailedException unless there are four parts, plus an empty fifth one
		// after the trailing ATTSEP. The order is driver, url, user, password, the same as
		// encodeDBString.
		Assert.isTrue(iDbArray.length == 4 || (iDbArray.length == 5 && iDbArray[4].length() == 0));
		DbServer iDb = new DbServer(iDbArray[0], iDbArray[1], iDbArray[2], iDbArray[3]);
		return iDb;
	}

	////////////////////////////////////////////////////////////////////////////////////

	/**
	 * addNote - The label of the table
	 * @param parent parent composite
	 */
	private void addNote(Composite parent) 
	{
		String note = "Add or remove databases to the table using the 'Add' and 'Remove' buttons.\n\n"
			+ "When done, select one of the databases in the table, and use the 'Activate' button to make it the current database.\n\n"
			;
		// A read-only multi-line text with wrapping serves as the page's instructions.
		Text text = new Text(parent, SWT.MULTI | SWT.WRAP);
		text.setText(note);
		text.setEditable(false);
		// Spans both grid columns so the note sits above the table and the buttons.
		GridData gData2 = new GridData(GridData.BEGINNING, SWT.BEGINNING,
				false, false, 2, 1);
		text.setLayoutData(gData2);
	}

	/**
	 * addTable - The table with the list of databases
	 * @param parent parent composite
	 */
	private void addTable(Composite parent) 
	{
		table = new Table(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace= true;
		data.grabExcessVerticalSpace= true;
		data.verticalAlignment= GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		table.setLayoutData(data);
		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// copy & paste
		final Clipboard cb = new Clipboard(table.getDisplay());
		// The icon that getColumnImage puts in column 0 of the active row.
		final Image activeDbImage = ReporterPlugin.getDefault().getImageDescriptor("active-db.gif").createImage(true);
		table.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				cb.dispose();
				activeDbImage.dispose();
			}
		});
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Needs exactly Ctrl+Shift with no other modifier; the key codes are compared with
				// lowercase c and v.
				if (event.stateMask == (SWT.CTRL | SWT.SHIFT)) {
					if (event.keyCode == 'c')
						copy(cb);
					if (event.keyCode == 'v')
						paste(cb);
				}
			}
			
			private void copy(Clipboard cb) {
				// Copies only the first selected server, as the text from DbServer.toXmlString; it
				// does nothing when there is no selection.
				StructuredSelection selection = (StructuredSelection) tv.getSelection();
				DbServer db = (DbServer) selection.getFirstElement();
				if (db != null) {
					Transfer transfer = TextTransfer.getInstance();
					cb.setContents(new Object[] { db.toXmlString() }, new Transfer[] { transfer });
				}
			}

			private void paste(Clipboard cb) {
				Transfer transfer = TextTransfer.getInstance();
				// getContents gives null when the clipboard has no text, and that case is ignored.
				// Text is parsed by DbServer.fromXmlString and then takes the same path as the Add
				// button, including a connection test if the server is flagged to activate.
				String data = (String) cb.getContents(transfer);
				if (data != null) {
					DbServer db = DbServer.fromXmlString(data);
					addDatabaseIfNew(db);
				}
			}
		});
       
		// Columns are created before the viewer is attached; their count must match the cases in
		// getColumnText.
		for (int i = 0; i < tabHeaders.length; i++) {
  	      	TableColumn column = new TableColumn(table, SWT.NULL);
  	      	column.setText(tabHeaders[i]);
  	      	column.pack();
		}
		
		tv = new TableViewer(table);
		
		// Any selection change recomputes which buttons are enabled.
		tv.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtonEnablement();
			}
		});
		
		tv.setContentProvider(new IStructuredContentProvider() {
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			public void dispose() {
			}
			
			// The input must be the ArrayList set in createContents; any other input fails the
			// assertion.
			public Object[] getElements(Object inputElement) {
				Assert.isTrue(inputElement instanceof ArrayList);
				ArrayList dbs = (ArrayList)inputElement;
				return (DbServer[]) dbs.toArray(new DbServer[0]);
			}
		});

		tv.setLabelProvider(new ITableLabelProvider() {
			
			public void removeListener(ILabelProviderListener listener) {
			}
			
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			
			public void dispose() {
			}
			
			public void addListener(ILabelProviderListener listener) {
			}
			
			// Column 0 returns empty text so only its icon shows. An unknown index or element type
			// is logged and shown as "error".
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof DbServer) {
					DbServer e = (DbServer) element;
					switch (columnIndex) {
						case 0:
							return "";
						case 1:
							return e.getUrl();
						case 2:
							return e.getUser();
						case 3:
							// Masked through maskPassword, so the real value never appears in the
							// table.
							return maskPassword(e.getPassword());
						case 4:
							return e.getDriver();

						default:
							break;
					}
					ReporterPlugin.logError("DatabasesPreferencePage::getColumnText - bad column index", null);					
					return "error";
				}

				ReporterPlugin.logError("DatabasesPreferencePage::getColumnText - bad element type", null);
				return "error";
			}
			
			// Only column 0 of the row equal to curActiveDB gets the icon. When that row is not
			// active, case 0 falls through to default and null is returned.
			public Image getColumnImage(Object element, int columnIndex) {
				if (element instanceof DbServer) {
					DbServer e = (DbServer) element;
					switch (columnIndex) {
						case 0:
							if (curActiveDB != null && curActiveDB.equals(e)) {
								return activeDbImage;
							}

						default:
							break;
					}
				}
				return null;
			}
		});
	}
	
	/**
	 * Add the buttons to edit the table
	 * @param parent parent composite
	 */
	private void addButtons(Composite parent) 
	{
		// buttons
	    Composite buttons = new Composite(parent, SWT.NULL);
	    GridData layout = new GridData();
	    		   layout.grabExcessHorizontalSpace = false;
				   layout.grabExcessVerticalSpace= true;
				   layout.horizontalAlignment = GridData.FILL;
				   layout.verticalAlignment = GridData.BEGINNING;
	    buttons.setLayoutData(layout);
	    // A vertical row layout with fill set gives every button the width of the widest one.
	    RowLayout rowlayout = new RowLayout(SWT.VERTICAL);
	    rowlayout.fill = true;
	    buttons.setLayout(rowlayout);

		addButt		= new Button(buttons, SWT.PUSH);
		removeButt	= new Button(buttons, SWT.PUSH);
		activateButt= new Button(buttons, SWT.PUSH);
		testButton= new Button(buttons, SWT.PUSH);
		
		Button[] butts = new Button[] { addButt, removeButt, activateButt, testButton };
        
        addButt.setText("&Add...");
        addButt.setToolTipText("Add a new database");
        
        removeButt.setText("&Remove");
        removeButt.setToolTipText("Remove the selected database");

        activateButt.setText("A&ctivate");
        activateButt.setToolTipText("Activate the selected database");
        
        testButton.setText("&Test Active DB");
        testButton.setToolTipText("Test the current active database");
        
        // icons
		addButt.setImage(ReporterPlugin.getDefault().getImageDescriptor("add.gif").createImage());
		removeButt.setImage(ReporterPlugin.getDefault().getImageDescriptor("delete.gif").createImage());
		activateButt.setImage(ReporterPlugin.getDefault().getImageDescriptor("active-db.gif").createImage());
		testButton.setImage(ReporterPlugin.getDefault().getImageDescriptor("health.gif").createImage());

        // listeners
        ButtonSelectionListener listener  = new ButtonSelectionListener(this);
        // One shared listener disposes each button's own image, created above, when that button is
        // disposed.
        DisposeListener imageDisposer = new DisposeListener() {
        	public void widgetDisposed(DisposeEvent e) {
        		Image img = ((Button) e.widget).getImage();
        		if (img != null)
        			img.dispose();
        	}
        };
        for (int i=0; i < butts.length; i++) {
        	butts[i].addSelectionListener(listener);
        	butts[i].addDisposeListener(imageDisposer);
        }
	}
	
	/**
	 * Add is always enabled; Remove and Activate need a selected row; Test also needs an active
	 * server, whichever row is selected.
	 */
	void updateButtonEnablement() {
		StructuredSelection selection = (StructuredSelection) tv.getSelection();
		if (selection.isEmpty()) {
			addButt.setEnabled(true);
			removeButt.setEnabled(false);
			activateButt.setEnabled(false);
			testButton.setEnabled(false);
			return;
		}
		
		addButt.setEnabled(true);
		removeButt.setEnabled(true);				
		activateButt.setEnabled(true);
		testButton.setEnabled(curActiveDB != null);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
	
		
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * A method invoked from the base class.
	 */
	public boolean performOk() {
		// save the db list to prefs
		String encodeDbListStr = encodePrefString(curDbList);
		// Both keys are written through the plugin Preferences and then saved in one call by
		// savePluginPreferences.
		Preferences preferenceStore = ReporterPlugin.getDefault().getPluginPreferences();
		preferenceStore.setValue(P_DATABASES_LIST, encodeDbListStr);
		
		// save the current db to prefs
		String encodeCurDb = encodeDBString(curActiveDB);
		// With no active server this stores an empty string, which decodeDBString reads back as
		// null.
		preferenceStore.setValue(P_DATABASES_CURRENT, encodeCurDb);
		
		// save all
		ReporterPlugin.getDefault().savePluginPreferences();
		
		// Always returns true, so the dialog may close.
		return true;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Button push handlers
	 */
	public void addAction()
	{
		// promptForNewDbServer returns null on Cancel, and addDatabaseIfNew ignores null.
		DbServer iDb = promptForNewDbServer();
		addDatabaseIfNew(iDb);
	}

	/**
	 * Shared by the Add button, the paste key and applyData.
	 */
	public void addDatabaseIfNew(DbServer newDB) {
		if (newDB == null) {
			return;
		}

		// contains relies on DbServer.equals, so an equal server is not added twice but is still
		// activated and selected below.
		if (!curDbList.contains(newDB)) {
			curDbList.add(newDB);
			tv.refresh();
		}
		
		// if new db is ok activate it
		if (newDB.getActivate()) {
			try {
				testDb(newDB);
				curActiveDB = newDB;
				performApply(); // also save the prefs
			} catch (SQLException e) {
				handleFailedTestDb(newDB, e);
			}
		}
		
		
		repackColumns();

		// Selecting the server also fires the selection listener, which updates button enablement.
		tv.setSelection(new StructuredSelection(newDB));
		tv.refresh(true);
	}
	
	private void handleFailedTestDb(DbServer db, SQLException e) {
		// The dialog names the URL that failed, followed by the cause mapped by
		// getDetailedMessage.
		String msg = "Failed to connect to the database at " + db.getUrl() + "\n" + getDetailedMessage(e);
		MessageDialog.openError(getShell(), "Failed to connect to database", msg);
	}

	private String getDetailedMessage(SQLException e) {
		String msg = e.getMessage();
		// Two known driver messages are recognised by substring and replaced with clearer text;
		// any other message is shown as it is.
		if (msg.contains("Connection refused")) {
			return "Connection to database refused: Wrong database type, or database is not listening on the specified port";
		}
		else if (msg.contains("Connection timed out")) {
			return "Connection to database timed out: database address might be wrong";
		}
		else {
			return msg;
		}
	}
	
	/**
	 * Runs the connection attempt on the UI thread under a busy cursor. showWhile returns only
	 * after the runnable has finished, so testDbException is already set when it is checked below.
	 */
	private void testDb(final DbServer newDB) throws SQLException {
		
		// block with a busy cursor until the test is complete
		Runnable myrun = new Runnable() {
			public void run() {
				try {
					// Reset first, so a failure from an earlier test is not thrown again.
					testDbException = null;
			        // test by getting the connection
					ConnectionManager.getConnectionForDB(newDB);
				} catch (SQLException e) {
					testDbException = e;
				}
			}
		};
		// The display comes from this page's shell, so the busy cursor shows over the preference
		// dialog.
		BusyIndicator.showWhile(this.getShell().getDisplay(), myrun);

		if (testDbException != null) {
			throw testDbException;
		}
	}

	/**
	 * Any non-empty password shows as the same eight stars, so its length is hidden; null or empty
	 * shows nothing.
	 */
	private static String maskPassword(String password) {
		if (password == null || password.length() == 0) {
			return "";
		}
		return "********";
	}

	private void repackColumns() {
		for (int i = 0; i < table.getColumnCount(); i++) {
			table.getColumn(i).pack();
		}
	}
	
	private DbServer promptForNewDbServer() {
		NewDatabaseWizard dlg = new NewDatabaseWizard();
		// A null parent shell opens the wizard dialog as a top-level window.
		WizardDialog wizardDialog = new WizardDialog(null, dlg);
		int res = wizardDialog.open();
		// Any other result means Finish, and the values the wizard pages stored in
		// NewDatabaseWizard are read.
		if (res == WizardDialog.CANCEL) {
			return null;
		}

		DbServer ans = new DbServer(dlg.getDriver(), dlg.getUrl(), dlg.getUser(), dlg.getPassword(), dlg.activateNewDB);
		return ans;
	}

	/**
	 * Edit the selected database (not implemented).
	 */
	public void editAction() {
		// TODO
	}
	
	/**
	 * Remove the selected database
	 */
	public void removeAction() {
		StructuredSelection selection = (StructuredSelection) tv.getSelection();
		if (selection.isEmpty()) {
			return;
		}
			
		DbServer task = (DbServer) selection.getFirstElement();

		// assumes that the data can be changed in place!
		int index = curDbList.indexOf(task); // get the index of the currently selected task
		// The index is taken before removal so the row above the removed one can be selected next.
		curDbList.remove(task);
		
		// Removing the active server leaves none active; this reaches the preferences only at the
		// next performOk.
		if (curActiveDB != null && curActiveDB.equals(task)) {
			// TODO ask the user what to do if the current is removed
			curActiveDB = null;
		}
		
		// select the element which is one above the last one removed
		index--;
		// Example: removing row 2 of four selects row 1. Removing row 0 gives -1, so no new row is
		// selected.
		if (index >= 0 && index < curDbList.size()) {
			StructuredSelection sel = new StructuredSelection(curDbList.get(index));
			tv.setSelection(sel);
		}

		repackColumns();
		tv.refresh();
	}
	
	/**
	 * Activate the selected database
	 */
	public void activateAction() {
		StructuredSelection selection = (StructuredSelection) tv.getSelection();
		if (selection.isEmpty()) {
			// With no selection, Activate clears the active server without a test or a save.
			curActiveDB = null;
		}
		else {
			DbServer iDb = (DbServer) selection.getFirstElement();
			try {
				testDb(iDb);
				curActiveDB = iDb;
				// Saved right away, so a successful activation is kept even if the dialog is later
				// cancelled.
				performApply(); // also save the prefs
			} catch (SQLException e) {
				handleFailedTestDb(iDb, e);
			}
		}
		repackColumns();
		tv.refresh();
	}
	
	public void testAction() {
		// Runs only when a server is active, through CheckConditionsAction in the active workbench
		// window.
		if (curActiveDB != null) {
			CheckConditionsAction ccAction = new CheckConditionsAction();
			ccAction.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			ccAction.run(ccAction);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////

	// override to have more commands
	public void applyData(Object data) {
		// some special handling apply data: launch action
		if (data instanceof DbServer) {
			// A DbServer passed in is handled as if it had been pasted.
			addDatabaseIfNew((DbServer) data);
		}
		if (data instanceof String) {
			String cmd = (String) data;
			// The add wizard is not opened inside applyData; asyncExec defers it to the UI
			// thread's event loop.
			if (cmd.equals(DATA_LAUNCH_ADD_ACTION))
				getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						addAction();
					}
				}); 
		}
	}

}
