/*
 * Provides the root reporter preference page, a grid-laid-out field editor page bound to the
 * plugin's preference store. It adds no editors, so all it shows is its description text.
 */
package com.cisco.p3.apps.reporter.prefs;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page "root" node.
 * 
 */
public class ReporterPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
   public static final String PAGE_ID = "com.cisco.p3.apps.reporter.prefs.ReporterPreferencePage";

   public ReporterPreferencePage() {
      super(GRID);
      setPreferenceStore(ReporterPlugin.getDefault().getPreferenceStore());
      // This text appears at the top of the page, above the empty editor area.
      setDescription("Preferences for the Reporter");
   }

   /**
    * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
    */
   @Override
   protected void createFieldEditors() {
   }

   /**
    * Nothing is needed here because the constructor already set the store and the description.
    */
   @Override
   public void init(IWorkbench workbench) {
   }

}
