/*
 * Edits a multi-choice parameter whose value is its chosen choices joined with commas. The cell
 * editor opens a checklist of the provider's choices, pre-checks the parts of the current value,
 * and on OK joins the checked items back into one string. Cancel returns null, which
 * DialogCellEditor treats as no change, so the old value stays.
 */
package com.cisco.p3.apps.reporter.templates.param;

import com.cisco.p3.apps.reporter.templates.ChoicesProvider;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Editor values are the chosen choice strings joined with ",". The choices are checked in a
 * dialog.
 */
class MultiPropertyDescriptor extends PropertyDescriptor {

 private ChoicesProvider choicesProvider;

 public MultiPropertyDescriptor(Object id, String displayName, ChoicesProvider provider) {
 	super(id, displayName);
 	choicesProvider = provider;
 }

 public CellEditor createPropertyEditor(Composite parent) {
	  return new DialogCellEditor(parent) {
		  protected Object openDialogBox(Control cellEditorWindow) {
			  // The choices are fetched at each opening, so the list shows what the provider has
			  // at that moment.
			  ListSelectionDialog dialog = new ListSelectionDialog(cellEditorWindow.getShell(),
					  choicesProvider.getChoices(), new ArrayContentProvider(), new LabelProvider(),
					  "Select " + getDisplayName() + ":");
			  dialog.setTitle(getDisplayName());
			  // "(not set)" and other values that are no choice are simply not checked
			  Object value = getValue();
			  if (value instanceof String) {
				  // For example, "Web,Video" becomes two initial selections. A choice whose text
				  // contains a comma would be split apart here.
				  dialog.setInitialSelections(((String)value).split(","));
			  }
			  if (dialog.open() != ListSelectionDialog.OK) {
				  return null;
			  }
			  Object[] chosen = dialog.getResult();
			  String out = "";
			  // Checked Web and P2P give "Web,P2P"; checking nothing gives "", not null, so an
			  // empty choice is stored.
			  for (int i = 0; i < chosen.length; i++) {
				  if (i > 0) out += ",";
				  out += chosen[i];
			  }
			  return out;
		  }
	  };
 }
}
