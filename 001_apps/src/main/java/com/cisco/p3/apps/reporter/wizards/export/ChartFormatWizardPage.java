/*
 * Collects the chart image file type, width and height for a ChartExportWizard and writes each
 * valid value into that wizard's public fileType, width and height fields, which its allParamsSet
 * check reads. Fields start from values saved in the plugin's dialog settings, falling back to the
 * first type and to the size the wizard took from the first eligible chart. Every edit saves all
 * three raw field texts back to the settings and then revalidates in the order type, width,
 * height, stopping at the first bad field with a warning and an incomplete page. Each validation
 * pass asks the wizard container to refresh its buttons and message, so Finish follows the result.
 */
package com.cisco.p3.apps.reporter.wizards.export;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * collect the chart type and dimensions
 */
public class ChartFormatWizardPage 
		extends WizardPage 
		implements ModifyListener {
	
	
	
	
	/**
	 * These settings keys are prefixed with the fully qualified class name, keeping them apart
	 * from other keys in the shared plugin settings.
	 */
	public static final String 
		DLG_SETTINGS_TYPE = ChartFormatWizardPage.class.getName() + ":TYPE";
	
	public static final String 
		DLG_SETTINGS_WIDTH = ChartFormatWizardPage.class.getName() + ":WIDTH"; 
	
	public static final String 
		DLG_SETTINGS_HEIGHT = ChartFormatWizardPage.class.getName() + ":HEIGHT"; 
	
	/**
	 * Set in createControl; the cast there requires this page to belong to a ChartExportWizard.
	 */
	private ChartExportWizard parentWizard;
	
	private Combo typeCombo;
	
	/**
	 * The plugin's shared settings, fetched once when the page is constructed.
	 */
	IDialogSettings dialogSettings = 
		ReporterPlugin.getDefault().getDialogSettings();

	private Text widthText;
	private Text heightText;

	/**
	 * constructor for creating a page
	 * 
	 * @param pageName 
	 * @param title
	 * @param i title image
	 */
	public ChartFormatWizardPage(String pageName, String title, ImageDescriptor i) {
		super(pageName, title, i);
	}

	/** Create the ui for this page
	 * @param parent composite
	 */
	public void createControl(Composite parent) {
		// getWizard is set when the page is added to the wizard, which happens before the control
		// is created.
		this.parentWizard = (ChartExportWizard) getWizard();
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridData cmpGD = new GridData();
		cmpGD.verticalAlignment = GridData.CENTER;
		cmpGD.horizontalAlignment = GridData.CENTER;
		composite.setLayoutData(cmpGD);
		composite.setLayout(new GridLayout(2, false));
				
		//===================================================================
		// file type
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText("File type:");
		
		// put the text to the right of the label and have it expand to fill up the area
		// label doesn't move.
		GridData labelGD = new GridData();
		labelGD.verticalAlignment = GridData.CENTER;
		labelGD.horizontalAlignment = GridData.END;
		labelGD.grabExcessHorizontalSpace = false;
		nameLabel.setLayoutData(labelGD);

		typeCombo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
		GridData valueGD = new GridData();
		valueGD.horizontalAlignment = GridData.BEGINNING;
		valueGD.verticalAlignment = GridData.CENTER;
		valueGD.grabExcessHorizontalSpace = true;
		typeCombo.setLayoutData(valueGD);
		// The item order must match TYPE_JPEG and TYPE_PNG, because the selected item's index
		// becomes the wizard's fileType.
		typeCombo.setItems(ChartExportWizard.TYPES);

		String s = dialogSettings.get(DLG_SETTINGS_TYPE);
		if(s != null) {
			typeCombo.setText(s);	
		}
		else {
			// With no saved type the first item, JPEG, is selected.
			typeCombo.select(0);
		}
		
		//===================================================================
		// width
		nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText("Image width:");
		
		// put the text to the right of the label and have it expand to fill up the area
		// label doesn't move.
		labelGD = new GridData();
		labelGD.verticalAlignment = GridData.CENTER;
		labelGD.horizontalAlignment = GridData.END;
		labelGD.grabExcessHorizontalSpace = false;
		nameLabel.setLayoutData(labelGD);

		widthText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		valueGD = new GridData();
		valueGD.horizontalAlignment = GridData.BEGINNING;
		valueGD.verticalAlignment = GridData.CENTER;
		valueGD.grabExcessHorizontalSpace = true;
		widthText.setLayoutData(valueGD);

		s = dialogSettings.get(DLG_SETTINGS_WIDTH);
		if(s != null) {
			widthText.setText(s);	
		}
		else {
			// No saved width falls back to the width the wizard read from the first eligible chart
			// in addPages.
			widthText.setText(parentWizard.width.toString());
		}
		
		
		//===================================================================
		// height
		nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText("Image height:");
		
		// put the text to the right of the label and have it expand to fill up the area
		// label doesn't move.
		labelGD = new GridData();
		labelGD.verticalAlignment = GridData.CENTER;
		labelGD.horizontalAlignment = GridData.END;
		labelGD.grabExcessHorizontalSpace = false;
		nameLabel.setLayoutData(labelGD);

		heightText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		valueGD = new GridData();
		valueGD.horizontalAlignment = GridData.BEGINNING;
		valueGD.verticalAlignment = GridData.CENTER;
		valueGD.grabExcessHorizontalSpace = true;
		heightText.setLayoutData(valueGD);

		s = dialogSettings.get(DLG_SETTINGS_HEIGHT);
		if(s != null) {
			heightText.setText(s);	
		}
		else {
			heightText.setText(parentWizard.height.toString());
		}
		
		
		
		//===================================================================
		// events
		typeCombo.addModifyListener(this);
		widthText.addModifyListener(this);
		heightText.addModifyListener(this);
		
		//===================================================================
		// finish up

		updateMessageAndCompleteAndResult();
		setControl(composite);
	}
	
	
	/**
	 * when the page specific value changes, save it to the wizard
	 */
	private void updateMessageAndCompleteAndResult() {
		boolean b = false;
		// The matching index becomes fileType, for example "PNG" gives 1, which equals TYPE_PNG.
		for (int i = 0; i < ChartExportWizard.TYPES.length; i++) {
			if(typeCombo.getText().equals(ChartExportWizard.TYPES[i])) {
				b = true;
				parentWizard.fileType = new Integer(i);
				break;
			}
		}
		
		// An unmatched type stops here; width and height keep whatever values the wizard last
		// held.
		if(!b) {
			b = false;
			setMessage("The type of chart file should be selected", IMessageProvider.WARNING);
			setPageComplete(b);
			parentWizard.fileType = null;
			
			// The container re-queries canFinish and the page state so the Finish button and
			// message match this result.
			parentWizard.getContainer().updateButtons();
			parentWizard.getContainer().updateMessage();
			return;
		}
		
		try {
			// parseInt throws for empty, non-numeric or out-of-int-range text; zero and negatives
			// are sent to the same handler by throwing, so "0" gives the warning and "800" sets
			// width 800.
			int i = Integer.parseInt(widthText.getText());
			
			if(i <= 0) {
				throw new NumberFormatException("must be positive");
			}
			
			parentWizard.width = new Integer(i);
		}
		catch(NumberFormatException nfe) {
			b = false;
			setMessage("Chart width should be a positive integer", 
					IMessageProvider.WARNING);
			setPageComplete(b);
			// A null width makes allParamsSet false, so Finish stays disabled until a valid width
			// is entered.
			parentWizard.width = null;
			
			parentWizard.getContainer().updateButtons();
			parentWizard.getContainer().updateMessage();
			
			return;
		}
		
		try {
			int i = Integer.parseInt(heightText.getText());
			if(i <= 0) {
				throw new NumberFormatException("must be positive");
			}
			parentWizard.height = new Integer(i);
		}
		catch(NumberFormatException nfe) {
			b = false;
			setMessage("Chart height should be a positive integer", 
					IMessageProvider.WARNING);
			setPageComplete(b);
			// As with width, a null height keeps Finish disabled.
			parentWizard.height = null;
			
			parentWizard.getContainer().updateButtons();
			parentWizard.getContainer().updateMessage();
			
			return;
		}
		
		// All three fields are valid, so any earlier warning is cleared.
		setMessage(null);
		setPageComplete(true);

		parentWizard.getContainer().updateButtons();
		parentWizard.getContainer().updateMessage();
	}

	/**
	 * collect the values from the text fields and save them in the param
	 */
	public void modifyText(ModifyEvent e) {
		// All three texts are saved on every change, valid or not, so an invalid entry is restored
		// next time and shows its warning again.
		dialogSettings.put(DLG_SETTINGS_TYPE, typeCombo.getText());
		dialogSettings.put(DLG_SETTINGS_WIDTH, widthText.getText());
		dialogSettings.put(DLG_SETTINGS_HEIGHT, heightText.getText());
		
		updateMessageAndCompleteAndResult();
	}
}
