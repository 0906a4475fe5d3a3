/*
 * Builds a preference page of boolean and integer field editors, each bound by its string key to
 * the reporter plugin's preference store. The constructor attaches the store before the framework
 * calls createFieldEditors, so every editor added there loads its value from that store and saves
 * it back. Three integer editors are limited to a range, and the page stays invalid while any of
 * them holds a value outside it.
 */
package com.cisco.p3.apps.reporter.prefs;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ConfigPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
   public static final String PAGE_ID = "com.cisco.p3.apps.reporter.prefs.ConfigPreferencePage";

   public ConfigPreferencePage() {
      // GRID lays out each editor's label and control in columns, sized to fit the widest editor.
      super(GRID);
      setPreferenceStore(ReporterPlugin.getDefault().getPreferenceStore());
   }

   /**
    * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
    */
   @Override
   public void createFieldEditors() {
      addField(new BooleanFieldEditor("reporter.log.debugging", "Send debug messages to log",
      getFieldEditorParent()));

      // Without a setValidRange call, an IntegerFieldEditor keeps its default range of 0 to
      // Integer.MAX_VALUE, so these two accept any non-negative whole number.
      addField(new IntegerFieldEditor("reporter.db.connection.timeout", "seconds to wait for a database connection",
            getFieldEditorParent()));
      addField(new IntegerFieldEditor("reporter.execution.maxsimulrep", "maximum number of reports that can be executed simultaneously",
            getFieldEditorParent()));
      addField(new BooleanFieldEditor("reporter.legend.multicolumn", "allow multi column in legend",
            getFieldEditorParent()));
      addField(new BooleanFieldEditor("reporter.legend.addscrool", "add scrolling when needed",
      getFieldEditorParent()));
      addField(new BooleanFieldEditor("reporter.legend.stackedclassic", "stacked graphs classic mode",
      getFieldEditorParent()));
      IntegerFieldEditor maxLegendRange = new IntegerFieldEditor("reporter.legend.maxLegendPrec", "max legend percentage",
            getFieldEditorParent());
      // Bounds are inclusive: 0 and 100 are accepted, while -1 or 101 shows an error and blocks
      // applying the page.
      maxLegendRange.setValidRange(0, 100);
      addField(maxLegendRange);

      addField(new BooleanFieldEditor("reporter.hierarchy.open", "open hierarchy view on start",
      getFieldEditorParent()));
      IntegerFieldEditor servicesOpenDefault = new IntegerFieldEditor("reporter.hierarchy.services.level", "services tree default level",
            getFieldEditorParent());
      // A level of 0 is rejected, so a stored value from this page is always between 1 and 20.
      servicesOpenDefault.setValidRange(1, 20);
      addField(servicesOpenDefault);
      IntegerFieldEditor sortedGroupNum = new IntegerFieldEditor("reporter.hierarchy.sorted.group.num", "sorted tree number of services on other group",
            getFieldEditorParent());
      sortedGroupNum.setValidRange(1, 20);
      addField(sortedGroupNum);
   }

   /**
    * Nothing is needed here because the constructor already set the preference store.
    */
   @Override
   public void init(IWorkbench workbench) {
   }
}
