/*
 * Wizard page where the user types a database connection's URL, driver, user and password and
 * chooses whether to activate it. createControl builds one label and text field for each entry of
 * LABEL_TEXTS and registers the page as a modify listener on each field, so every keystroke runs
 * updateResult. updateResult copies all four values into the owning NewDatabaseWizard only when
 * none is empty. Otherwise it clears them there and marks the page incomplete. The page offers no
 * next page, and the inherited focus logic puts the cursor in the first field when the page is
 * shown.
 */
package com.cisco.p3.apps.reporter.prefs.db;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AdvancedDbWizardPage extends FocusableWizardPage implements ModifyListener {
	
	/**
	 * Owning wizard, set in createControl; updateResult writes into it, so no field edit can be
	 * handled before createControl has run.
	 */
	NewDatabaseWizard ndw;
	
    private static final String[] LABEL_TEXTS = new String[] {
    	"&URL", "&Driver", "&User", "&Password"
    };
    /**
     * These indexes address both LABEL_TEXTS and textFields, so they must follow the label order:
     * URL, driver, user, password.
     */
    private static final int URL_I = 0;
	private static final int DRIVER_I = 1;
    private static final int USER_I = 2;
    private static final int PASSWORD_I = 3;

    /**
     * One widget per label, filled in createControl; both arrays hold nulls until then.
     */
    Text textFields[] = new Text[LABEL_TEXTS.length];
    Label labels[] = new Label[LABEL_TEXTS.length];

	private Button activateCheckbox;

    public AdvancedDbWizardPage(String pageName, String title,
            ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    public AdvancedDbWizardPage(String pageName) {
        super(pageName);
    }
    
    public void createControl(Composite parent) {
    	// The cast assumes this page is only added to a NewDatabaseWizard; any other wizard fails
    	// here with ClassCastException.
    	ndw = (NewDatabaseWizard) getWizard();
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);

        Group group = new Group(composite, SWT.SHADOW_NONE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        group.setLayoutData(gd);
        group.setText("Database connection attributes");
        GridLayout layout1 = new GridLayout(2, false);
        group.setLayout(layout1);
        
        for (int i = 0; i < LABEL_TEXTS.length ; i++) {
            labels[i] = new Label(group, SWT.NULL);
            labels[i].setAlignment(SWT.RIGHT);
            labels[i].setText(LABEL_TEXTS[i] + ": ");
            // Only index 3, the password, gets SWT.PASSWORD so its input is masked.
            textFields[i] = new Text(group, i == PASSWORD_I ? SWT.BORDER | SWT.PASSWORD : SWT.BORDER);
            textFields[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // The page itself is the listener, so editing any field revalidates all four through
            // modifyText.
            textFields[i].addModifyListener(this);
        }
        
        // activate button
        activateCheckbox = new Button(composite, SWT.CHECK);
        activateCheckbox.setText("&Activate this database");
        activateCheckbox.setAlignment(SWT.RIGHT);
        gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        activateCheckbox.setLayoutData(gd);
        
        // set initial selection states
        activateCheckbox.setSelection(true);
		
        setControl(composite);
    }

    /**
     * Validates the fields and passes their values to the wizard
     */
    protected void updateResult() {
		boolean ok = true;
		String errorMsg = null;
		
		// make sure no required fields are empty
		for (int i = 0; i < textFields.length; i++) {
			Text textField = textFields[i];
			// Stops at the first empty field in label order, so with URL and Password both empty
			// the warning names only the URL. The label text keeps its mnemonic marker, giving
			// "&URL" should not be empty.
			if (textField == null || textField.getText().equals("")) {
				errorMsg = "\"" + LABEL_TEXTS[i] + "\" should not be empty";
				ok = false;
				break;
			}
		}
		
		if (ok) {
			// Values reach the wizard only when all four fields are non-empty.
			ndw.setDriver(textFields[DRIVER_I].getText());
			ndw.setUrl(textFields[URL_I].getText());
			ndw.setUser(textFields[USER_I].getText());
			ndw.setPassword(textFields[PASSWORD_I].getText());
			// only show the regular message (=no message)
			setPageComplete(true);
			setMessage(null);
		}
		else { // something is missing
			// Clearing the wizard's values keeps an earlier complete entry from being used after a
			// field was emptied again.
			ndw.setDriver(null);
			ndw.setUrl(null);
			ndw.setUser(null);
			ndw.setPassword(null);
            // blank everything out
            setPageComplete(false);
			// errorMsg is set every time ok becomes false, so in practice this branch always shows
			// the warning.
			if (errorMsg != null)
				setMessage(errorMsg, WARNING);
		}
		
		// make sure the ok button state is set properly
		ndw.getContainer().updateButtons();
    }

    public void modifyText(ModifyEvent e) {
        updateResult();
    }

    public IWizardPage getNextPage() {
    	// this is the last page
    	return null;
    }

	/**
	 * Called by FocusableWizardPage.setVisible once the page is shown; index 0 is the URL field.
	 */
	protected Control getControlToFocus() {
		// focus on the first edit field
		return textFields[0];
	}

	/**
	 * Reads the checkbox, which starts checked; it is null until createControl has run.
	 */
	public boolean isActivateSelected() {
		return activateCheckbox.getSelection();
	}
}
