/*
 * Second page of the table export, with a read-only combo for the CSV flavour and a checkbox for
 * opening the written file afterwards. Both choices are saved in the plugin's dialog settings and
 * pushed into the parent TableExportWizard's fileType and launchDefaultProgram fields. The combo
 * text is turned into a type index by the validation routine, which also sets the page's
 * completion. The checkbox setting is stored inverted, so a missing setting, which getBoolean
 * reads as false, means the file is opened by default.
 */
package com.cisco.p3.apps.reporter.wizards.export;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * WizardPage to get the output format for table exporting:
 * either Quoted CSV or regular CSV.
 */
public class TableFormatWizardPage extends WizardPage 
implements ModifyListener {  

	public static final String DLG_SETTINGS_TYPE = TableFormatWizardPage.class.getName() + ":TYPE";
	/**
	 * Holds true when the user chose not to open the file, the inverse of the checkbox.
	 */
	private static final String DLG_SETTINGS_DONT_LAUNCH = 
		TableFormatWizardPage.class.getName() + ":LAUNCH";
	/**
	 * Set by casting getWizard() in createControl, so this page only works inside a
	 * TableExportWizard.
	 */
	private TableExportWizard parentWizard;

	private Combo typeCombo;

	IDialogSettings dialogSettings = 
		ReporterPlugin.getDefault().getDialogSettings();

	public TableFormatWizardPage(String pageName, String title,
			ImageDescriptor titleImage)  {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		parentWizard = (TableExportWizard) getWizard();

		Composite main = new Composite(parent,SWT.NONE);
		GridData mgd = new GridData();
		mgd.verticalAlignment = SWT.CENTER;
		mgd.horizontalAlignment = SWT.CENTER;
		main.setLayoutData(mgd);
		main.setLayout(new GridLayout(2, true));

		// label
		Label label = new Label(main, SWT.NONE);
		label.setText("File type:");
		GridData lgd = new GridData();
		lgd.verticalAlignment = SWT.CENTER;
		lgd.horizontalAlignment = SWT.RIGHT;
		label.setLayoutData(lgd);

		// combo
		typeCombo = new Combo(main, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData ccd = new GridData();
		ccd.horizontalAlignment = SWT.LEFT;
		ccd.verticalAlignment = SWT.CENTER;
		typeCombo.setLayoutData(ccd);
		typeCombo.setItems(TableExportWizard.TYPES);

		String type = dialogSettings.get(DLG_SETTINGS_TYPE);
		if( type != null ) {
			typeCombo.setText(type);
		} else {
			// Without a saved type the first entry, Quoted CSV, is selected.
			typeCombo.select(0);
		}			
		// Added after the initial selection so setup does not write settings; the call near the
		// end of createControl validates the starting text instead.
		typeCombo.addModifyListener(this);

		// checkbox for launching the default program (on by default, the setting stores "don't launch")
		final Button b = new Button(main, SWT.CHECK);
		b.setText("Open the exported CSV file in the system's default CSV editor");
		GridData bgd = new GridData();
		bgd.horizontalAlignment = SWT.LEFT;
		b.setLayoutData(bgd);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Each click updates both the wizard field and the inverted setting, keeping them
				// in step.
				parentWizard.launchDefaultProgram = b.getSelection();
				dialogSettings.put(DLG_SETTINGS_DONT_LAUNCH, 
						!b.getSelection());
			}
		});
		// Reads the inverted setting back, so the wizard field is set before any click.
		final boolean savedLaunch = !dialogSettings.getBoolean(DLG_SETTINGS_DONT_LAUNCH);
		parentWizard.launchDefaultProgram = savedLaunch;

		// The wizard field is already set above; only the checkbox's visible state is applied
		// later, queued on the display thread.
		b.getDisplay().asyncExec(new Runnable() {
			public void run() {
				b.setSelection(savedLaunch);
			}
		});

		updateMessageAndCompleteAndResult();
		setControl(main);
	}

	private void updateMessageAndCompleteAndResult() {
		boolean found = false;

		int i;
		// Matches the combo text against TYPES in order; the match index becomes fileType, e.g.
		// "CSV" gives 1, TYPE_CSV.
		for(i = 0; i < TableExportWizard.TYPES.length; i++) {
			if( typeCombo.getText().equals(TableExportWizard.TYPES[i])) {
				found = true;
				parentWizard.fileType = new Integer(i);
				break;
			}
		}  

		// Reached only when the text matches no entry in TYPES; fileType is cleared so
		// allParamsSet reports false.
		if( !found ) {
			setMessage("The type of table file should be selected", WARNING);
			setPageComplete(false);
			parentWizard.fileType = null;
			parentWizard.getContainer().updateButtons();
			parentWizard.getContainer().updateMessage();
			return;
		}
		
		setMessage(null);
		setPageComplete(true);
		parentWizard.getContainer().updateButtons();
		parentWizard.getContainer().updateMessage();
	}

	public void modifyText(ModifyEvent arg0) {
		// Every change is saved before validation, so the last chosen text is restored the next
		// time the page is built.
		dialogSettings.put(DLG_SETTINGS_TYPE, typeCombo.getText());
		updateMessageAndCompleteAndResult();
	}
}
