/*
 * Builds the first export wizard page, with a checkbox list of report views and a destination
 * folder combo with a Browse button, and writes the user's choices into the parent
 * AbstractExportWizard's selectedReportViews and exportDestination fields. Each check change,
 * combo edit or Browse result runs one validation routine. That routine sets the page message and
 * completion flag, fills or clears the wizard fields and refreshes the container's buttons.
 * Folders picked with Browse go to the top of the combo, and its first five items are saved in the
 * plugin's dialog settings, which prefill the combo the next time the page is built. createControl
 * must run first, because it assigns the widgets and parentWizard that every listener uses.
 */
package com.cisco.p3.apps.reporter.wizards.export;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.views.report.ReportView;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * WizardPage for choosing the reports to export and the destination folder.
 * 
 * The check list is filled with the given report views and the combo box
 * is populated with the folders remembered in the settings.
 */
public class ExportWizardPage extends WizardPage implements SelectionListener,   
ModifyListener, ICheckStateListener {

	/**
	 * Dialog-settings key for the remembered folder array; the class name prefix keeps it apart
	 * from other keys in the shared plugin settings.
	 */
	public static final String DLG_SETTINGS_LOC_KEY = ExportWizardPage.class.getName() + ":LOCATIONS";

	/**
	 * Page type codes; the constructor rejects any other value through Assert.isLegal, and in the
	 * empty case CHART picks the "No charts" text while every other code shows "No tables".
	 */
	public static final int CHART = 0;
	public static final int TABLE = 1;
	public static final int PDF = 2;

	private ReportView[] reportViews;
	private IWorkbenchPart currentlyActivePart;

	/**
	 * Stays null when there are no report views, because createControl then returns before
	 * building the list.
	 */
	CheckboxTableViewer ctv;

	private Group destGroup;
	private Button destButton;
	private Combo destCombo;

	/**
	 * The plugin-wide settings store, also used by TableFormatWizardPage, so values saved here
	 * survive across wizard runs.
	 */
	IDialogSettings dialogSettings = 
		ReporterPlugin.getDefault().getDialogSettings();

	/**
	 * Assigned in createControl by casting getWizard(), so the page can only be added to an
	 * AbstractExportWizard; the cast throws otherwise.
	 */
	AbstractExportWizard parentWizard;

	/**
	 * Upper bound on how many combo entries saveComboDialogSettings writes back.
	 */
	private static final int MAX_SAVE_LOCATIONS = 5;

	private int type;

	public ExportWizardPage(String pageName, String title, 
			ImageDescriptor titleImage,
			ReportView[] reportViews, 
			IWorkbenchPart currentlyActivePart,
			int type) {
		super(pageName,title,titleImage);

		Assert.isLegal(type == CHART || type == TABLE || type == PDF,
		"Non-chart/table type in export wizard");

		this.reportViews = reportViews;
		this.currentlyActivePart = currentlyActivePart;
		this.type = type;
	}

	public void createControl(Composite parent) {
		parentWizard = (AbstractExportWizard) getWizard();

		// With no views only a label is shown, no listeners are attached and the validation
		// routine never runs, so the wizard's selection fields are not set by this page.
		if( reportViews.length < 1 ) {
			Label label = new Label(parent, SWT.NONE);
			label.setText(((type == CHART)?"No charts":"No tables") + 
			" are available in the current workbench.");
			GridData lgd = new GridData();
			lgd.verticalIndent = 10;
			lgd.horizontalAlignment = SWT.LEFT;
			label.setLayoutData(lgd);
			setControl(label);
			return;
		}

		Composite main = new Composite(parent, SWT.NONE);
		GridData mgd = new GridData();
		mgd.verticalAlignment = SWT.CENTER;
		mgd.horizontalAlignment = SWT.CENTER;
		main.setLayoutData(mgd);
		GridLayout layout = new GridLayout(1, false);
		main.setLayout(layout);

		Label avail = new Label(main, SWT.NONE);
		avail.setText("Available reports:");
		GridData agd = new GridData();
		agd.verticalAlignment = SWT.CENTER;
		agd.horizontalAlignment = SWT.LEFT;
		avail.setLayoutData(agd);

		// add checkbox list
		ctv = CheckboxTableViewer.newCheckList(main, SWT.BORDER);
		ctv.setContentProvider(new ViewListContentProvider());
		ctv.setLabelProvider(new ViewListLabelProvider());
		ctv.setInput(reportViews);

		// if something specific is active, check it by default
		if( currentlyActivePart != null ) {
			for(int i = 0; i < reportViews.length; i++) {
				if( reportViews[i] == currentlyActivePart ) {
					ctv.setChecked(reportViews[i], true);
					break;
				}
			}
		}

		GridData ctvgd = new GridData();
		ctvgd.verticalAlignment = SWT.CENTER;
		ctvgd.horizontalAlignment = SWT.CENTER;
		ctvgd.grabExcessHorizontalSpace = true;
		ctvgd.heightHint = 200;
		// The list is made 10 pixels narrower than the wizard shell, e.g. a 600-pixel-wide shell
		// gives a 590-pixel hint.
		ctvgd.widthHint = getContainer().getShell().getSize().x - 10;
		ctv.getControl().setLayoutData(ctvgd);

		// add destination group
		destGroup = new Group(main, SWT.NONE);
		destGroup.setText("Destination");
		GridData dgd = new GridData();
		dgd.grabExcessHorizontalSpace = true;
		dgd.verticalAlignment = SWT.CENTER;
		dgd.horizontalAlignment = GridData.FILL;
		destGroup.setLayoutData(dgd);
		destGroup.setLayout(new GridLayout(3, false));

		// label
		Label label = new Label(destGroup, SWT.NONE);
		label.setText("Output folder:");
		GridData lgd = new GridData();
		lgd.grabExcessHorizontalSpace = false;
		lgd.verticalAlignment = SWT.CENTER;
		lgd.horizontalAlignment = SWT.LEFT;
		label.setLayoutData(lgd);

		// combo listing dest folders
		destCombo = new Combo(destGroup, SWT.BORDER | SWT.DROP_DOWN);
		GridData ccd = new GridData();
		ccd.grabExcessHorizontalSpace = true;
		ccd.horizontalAlignment = GridData.FILL;
		ccd.verticalAlignment = SWT.CENTER;
		destCombo.setLayoutData(ccd);

		// try to get an array of folders
		String[] folders = dialogSettings.getArray(DLG_SETTINGS_LOC_KEY);
		if (folders != null) {
			destCombo.setItems(folders);
		} else {
			destCombo.setText(FileSystemView.getFileSystemView()
					.getDefaultDirectory().getPath());
		}

		destButton = new Button(destGroup, SWT.PUSH);
		destButton.setText("Browse");

		GridData bgd = new GridData();
		bgd.grabExcessHorizontalSpace = false;
		bgd.horizontalAlignment = SWT.RIGHT;
		bgd.verticalAlignment = SWT.CENTER;
		destButton.setLayoutData(bgd);

		destGroup.pack();

		// add listeners
		ctv.addCheckStateListener(this);
		destCombo.addModifyListener(this);
		destButton.addSelectionListener(this);

		updateMessageAndCompleteAndResult();
		setControl(main);
	}

	/**
	 * Copies at most the first MAX_SAVE_LOCATIONS combo items, e.g. 7 items saves items 0 to 4.
	 * Because Browse inserts new folders at index 0, the newest ones are kept, and a folder
	 * browsed twice appears twice.
	 */
	protected void saveComboDialogSettings() {

		String str[] = destCombo.getItems();
		int n = str.length;
		if( n > MAX_SAVE_LOCATIONS)
			n = MAX_SAVE_LOCATIONS;

		String dirs[] = new String[n];

		for(int i = 0; i < n; i++) {
			dirs[i] = str[i];
		}

		dialogSettings.put(DLG_SETTINGS_LOC_KEY, dirs); 
	}

	private void updateMessageAndCompleteAndResult() {

		// at least one must be selected
		if( ctv.getCheckedElements().length < 1 ) {
			setMessage("At least one report should be selected", WARNING);
			setPageComplete(false);
			parentWizard.selectedReportViews = null;
			parentWizard.getContainer().updateButtons();
			parentWizard.getContainer().updateMessage();
			return;
		}

		// dest must not be blank
		if( destCombo.getText().equals("")) {
			setMessage("Destination directory should not be empty", WARNING);
			setPageComplete(false);
			parentWizard.exportDestination = null;
			parentWizard.getContainer().updateButtons();
			parentWizard.getContainer().updateMessage();
			return;
		}

		// dest folder must exist
		if( !new File(destCombo.getText()).isDirectory()) {
			setMessage("The destination should be a directory", WARNING);
			setPageComplete(false);
			parentWizard.exportDestination = null;
			parentWizard.getContainer().updateButtons();
			parentWizard.getContainer().updateMessage();
			return;
		}

		// export destination is set
		setMessage(null);
		setPageComplete(true);

		parentWizard.exportDestination = new File(destCombo.getText());

		// get the views that are checked
		Object[] selected = ctv.getCheckedElements();
		// getCheckedElements yields Object[], so the elements are copied into a fresh
		// ReportView[]; System.arraycopy checks each element's type as it stores it.
		parentWizard.selectedReportViews = new ReportView[selected.length];
		System.arraycopy(selected, 0, parentWizard.selectedReportViews, 
				0, selected.length);

		parentWizard.getContainer().updateButtons();
		parentWizard.getContainer().updateMessage();
	}

	/**
	 * Browse handler: open() returns null on cancel, leaving the combo unchanged. Otherwise
	 * setText fires modifyText, which revalidates, before the list is saved.
	 */
	public void widgetSelected(SelectionEvent arg0) {
		DirectoryDialog dlg = new DirectoryDialog(PlatformUI.
				getWorkbench().getDisplay().getActiveShell());

		String dir;
		if(( dir = dlg.open()) != null ) {
			destCombo.add(dir, 0);
			destCombo.setText(dir);
			saveComboDialogSettings();
		}
	}

	/**
	 * Default selection, such as pressing Enter on the button, behaves the same as a click.
	 */
	public void widgetDefaultSelected(SelectionEvent arg0) {
		widgetSelected(arg0);
	}

	public void modifyText(ModifyEvent arg0) {
		updateMessageAndCompleteAndResult();
	}

	public void checkStateChanged(CheckStateChangedEvent arg0) {
		updateMessageAndCompleteAndResult();
	}
}
