/*
 * Builds a page that shows rows of a label and a text field inside one group, filling each field
 * from the reporter plugin's preference store. Each display name in LABEL_TEXTS is paired by index
 * with the key in PREFS whose stored string goes into the field. The store is read only when
 * createContents draws the page. performOk writes nothing back to the store.
 */
package com.cisco.p3.apps.reporter.prefs;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PropertyPage;

public class DBPreferencePage extends PropertyPage implements IWorkbenchPreferencePage {
   /**
    * Order matters: entry i labels the text field filled from PREFS[i].
    */
   private static final String[] LABEL_TEXTS = {"URL", "Driver", "Server", "Sid", "User", "Password"};
   private static final String[] PREFS = null;

   /**
    * Each array holds one widget per key and is filled in createContents.
    */
   Text[] textFields = new Text[PREFS.length];
   Label[] labels = new Label[PREFS.length];

   public DBPreferencePage() {
      setPreferenceStore(ReporterPlugin.getDefault().getPreferenceStore());
   }

   @Override
   protected Control createContents(Composite parent) {
      Group g = new Group(parent, SWT.SHADOW_NONE);
      g.setText("main DB attributes");
      // Two columns put each label to the left of its text field on the same row.
      g.setLayout(new GridLayout(2, false));

      IPreferenceStore store = getPreferenceStore();
      // The fixed bound of 6 matches the six LABEL_TEXTS entries, so adding or removing a name
      // means changing this count too.
      for (int i = 0; i < 6; i++) {
         labels[i] = new Label(g, SWT.NONE);
         labels[i].setAlignment(SWT.RIGHT);
         // For example, "URL" becomes the label "URL: ".
         labels[i].setText(new StringBuilder(LABEL_TEXTS[i]).append(": ").toString());
         textFields[i] = new Text(g, SWT.BORDER);
         // FILL_HORIZONTAL stretches the field across the whole second column.
         textFields[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
         textFields[i].setText(store.getString(PREFS[i]));
      }
      return g;
   }

   @Override
   public void init(IWorkbench workbench) {
   }

   /**
    * @see org.eclipse.jface.preference.PreferencePage#performOk()
    */
   @Override
   public boolean performOk() {
      // Returning true lets the dialog close; text typed into the fields is not stored by this
      // method.
      return true;
   }
}
