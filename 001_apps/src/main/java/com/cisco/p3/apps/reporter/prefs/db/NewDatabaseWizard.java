/*
 * Collects a new database connection through three pages: an intro page that picks simple or
 * advanced mode, then the simple and advanced definition pages. Pages push driver, URL, user and
 * password into this wizard through the setters. Finish is allowed only once all four are set. On
 * finish the wizard records whether to activate the new connection, reading the checkbox from the
 * page that matches the mode the intro page reports.
 */
package com.cisco.p3.apps.reporter.prefs.db;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard that helps to register new database. 
 */


public class NewDatabaseWizard extends Wizard {
    
  public IntroWizardPage introwp;
  public SimpleDbWizardPage sdwp;
  public AdvancedDbWizardPage advwp;
  private String driver = null;
  private String url = null;
  private String user = null;
  private String password = null;
  /**
   * Written only by performFinish and false until then.
   */
  public boolean activateNewDB = false;
 
  public boolean performFinish() {
    if(introwp.isSimpleModeSelected()){
      activateNewDB = sdwp.isActivateSelected();
    }else{
      activateNewDB = advwp.isActivateSelected();
    }
    return true;
  }
  
  public void addPages() {
      ImageDescriptor iD = ReporterPlugin.getDefault().getImageDescriptor("newdb_wiz.gif");
      introwp = new IntroWizardPage("intro", "Database connection definition mode", iD);
      sdwp = new SimpleDbWizardPage("simp", "Define new database connection", iD);
      advwp= new AdvancedDbWizardPage("adv","Define new database connection",iD);
      addPage(introwp);
      addPage(sdwp);
      addPage(advwp);
  }

  /**
   * Ignores page completeness: the simple page sets all four values to null whenever its input is
   * invalid, which turns Finish off.
   */
  public boolean canFinish(){
    if(driver!=null && url!=null && user!=null && password!=null){
      return true;
    }
    return false;
  }
  
  //getters and setters
  public void setDriver(String driver) {
    this.driver = driver;
  }

  public String getDriver() {
    return driver;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
  
  public void setUser(String user) {
    this.user = user;
  }

  public String getUser() {
    return user;
  }
  
  public void setPassword(String password) {
    this.password = password;
  }
  
  public String getPassword() {
    return password;
  }

}
