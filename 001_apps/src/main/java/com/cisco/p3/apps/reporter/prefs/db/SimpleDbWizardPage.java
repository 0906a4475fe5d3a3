/*
 * Builds the simple-mode page of the new-database wizard: a read-only list of preconfigured
 * database types and one address field. Every edit of either control updates the address label,
 * recomputes the page message and completion, then rebuilds the connection values held by the
 * owning wizard. The wizard reference is taken in createControl, so the update methods and
 * isActivateSelected depend on that having run first.
 */
package com.cisco.p3.apps.reporter.prefs.db;

import com.cisco.p3.apps.reporter.db.DatabasesManager;
import com.cisco.p3.apps.reporter.db.PreconfiguredDatabaseType;
import com.cisco.p3.apps.reporter.util.Util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SimpleDbWizardPage extends FocusableWizardPage{ 

  NewDatabaseWizard ndw;
  public Text addrText;
  public Combo dbTypes;
  Label addrLabel;
  private Button activateCheckbox;
  PreconfiguredDatabaseType[] knownDBs;
  {
   // Loaded once per page object; the combo is filled in this array's order, so a combo selection
   // index is also an index into this array.
   knownDBs = DatabasesManager.getPreconfiguredDatabaseTypes(); 
  }
  
  /**
   * Constructor for a new page.
   */
  public SimpleDbWizardPage(String pageName, String title,
                            ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
  }

  /**
   * Constructor for a new page.
   */
  public SimpleDbWizardPage(String pageName) {
    super(pageName);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
   */
  public void createControl(Composite parent) {
    ndw = (NewDatabaseWizard)getWizard();
    Composite comp = new Composite(parent, SWT.NONE);
    comp.setLayout(new GridLayout(1,false));

    Group g=new Group(comp,SWT.NONE);
    g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    g.setText("Database type and location");
    g.setLayout(new GridLayout(2, false));

    Label dt=new Label(g,SWT.NONE);
    dt.setText("Database &type:");
    dt.setAlignment(SWT.RIGHT);
    dt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    
    dbTypes=new Combo(g,SWT.DROP_DOWN | SWT.READ_ONLY);
    for(int i=0; i <knownDBs.length; i++){
      PreconfiguredDatabaseType pdt=knownDBs[i];
      dbTypes.add(pdt.getName());
    }
    dbTypes.select(0);
    dbTypes.addModifyListener(new ModifyListener (){
      public void modifyText(ModifyEvent e){
        updateAddrLabel();
        updateMessageAndComplete();
        updateResult();
      }
    });
    
    
    addrLabel=new Label(g,SWT.NONE);
    addrLabel.setAlignment(SWT.RIGHT);
    // Runs before addrText exists; it reads only the combo, so the label already matches the
    // initially selected type.
    updateAddrLabel();
    addrLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    
    addrText=new Text(g,SWT.BORDER);
    GridData gd= new GridData(SWT.LEFT, SWT.CENTER, false, false);
    addrText.setLayoutData(gd);
    addrText.addModifyListener(new ModifyListener(){
      public void modifyText(ModifyEvent e){
        updateMessageAndComplete();
        updateResult();
      }
    });
    // Initial completion comes from the empty address field; no connection values reach the wizard
    // until the first edit fires a listener.
    setPageComplete(Util.looksLikeIP(addrText.getText()));
    
    // checkbox "activate this connection"
    activateCheckbox = new Button(comp, SWT.CHECK);
    activateCheckbox.setText("&Activate this database");
    activateCheckbox.setAlignment(SWT.RIGHT);
    activateCheckbox.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    activateCheckbox.setSelection(true);

    setControl(comp);
  }
  
  /**
   * Compares the selected type's name with "odbc", ignoring case; returns false while the combo
   * has not been created yet.
   */
  private boolean dbTypeIsODBC(){
    if(dbTypes!=null && knownDBs[dbTypes.getSelectionIndex()].getName().equalsIgnoreCase("odbc")){
      return true;
    }
    return false;
  }
  
  private void updateAddrLabel(){
    if(dbTypeIsODBC()){
      addrLabel.setText("D&SN:");
    } else{
      addrLabel.setText("Database &IP address:");
    }
  }
  
  protected void updateResult(){
    PreconfiguredDatabaseType pdbtype=null;
    String host=null;
    if(dbTypes!=null){
      pdbtype=knownDBs[dbTypes.getSelectionIndex()];
    };
    if(addrText!=null){
      host=addrText.getText();
    };
    if(dbTypes!=null && addrText!=null && !host.equals("") && 
       (dbTypeIsODBC() || Util.looksLikeIP(host))){
      ndw.setDriver(pdbtype.getDriver());
      ndw.setUrl(pdbtype.getURLTemplate().replace("<host>", host));
      ndw.setUser(pdbtype.getUser());
      ndw.setPassword(pdbtype.getPassword());
    } else{
      ndw.setDriver(null);
      ndw.setUrl(null);
      ndw.setUser(null);
      ndw.setPassword(null);
    }
    // Makes the container re-query canFinish so the Finish button follows the new values.
    ndw.getContainer().updateButtons();
  }
  
  /**
   * For ODBC any non-empty text counts as a DSN. Other types must pass the IP check, and an empty
   * field gets the general prompt instead of the invalid-address warning.
   */
  private void updateMessageAndComplete(){
    if(dbTypeIsODBC()){
      if(!addrText.getText().equals("")){
        setPageComplete(true);
        setMessage(null);
      } else{
        setMessage("Choose database type and fill in the DSN or IP address", WizardPage.WARNING);
        setPageComplete(false);
      }
    } else if(Util.looksLikeIP(addrText.getText())){
      setPageComplete(true);
      setMessage(null);
    } else if(addrText.getText().equals("")){
      setMessage("Choose database type and fill in the DSN or IP address", WizardPage.WARNING);
      setPageComplete(false);
    } else{
      setMessage("\""+addrText.getText()+"\" is not a valid IP address", WizardPage.WARNING);
      setPageComplete(false);
    }
  }
  
  /**
   * There is no next page, so the advanced page is never reached from this one.
   */
  public IWizardPage getNextPage(){
    return null;
  }
  
  protected Control getControlToFocus(){
    return addrText;
  }
  
  /**
   * Requires createControl to have run, since the checkbox is created there.
   */
  public boolean isActivateSelected(){
    return activateCheckbox.getSelection();
  }

}
