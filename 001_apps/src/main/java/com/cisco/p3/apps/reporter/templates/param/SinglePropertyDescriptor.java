/*
 * Property-sheet descriptor for picking one value from a provider's choices: it builds a drop-down
 * combo for short lists and a filterable selection dialog for longer ones. Both editors hold the
 * selection internally as an index into the provider's current choices and translate to and from
 * the choice string at the edges. They treat "(not set)" and
 * ValInChoicesValidator.CHOICE_NOT_IN_LIST as no-selection markers.
 */
package com.cisco.p3.apps.reporter.templates.param;

import com.cisco.p3.apps.reporter.templates.ChoicesProvider;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;

class SinglePropertyDescriptor extends ComboBoxPropertyDescriptor {
 /**
  * Lists longer than this, that is six or more choices, get the dialog editor instead of a combo.
  */
 private static final int MAX_ITEMS_FOR_COMBO = 5;
 private ChoicesProvider choicesProvider;
 
 public SinglePropertyDescriptor(String name, String description, ChoicesProvider provider) {
 	// The labels handed to the superclass are fetched once here, while both editors below re-read
 	// the provider on every call.
 	super(name, description, provider.getChoices());
 	choicesProvider = provider;
 }
 
 public CellEditor createPropertyEditor(Composite parent) {
	    
	  // Five choices stay in a combo; six open a dialog.
	  if (choicesProvider.getChoices().length > MAX_ITEMS_FOR_COMBO) {
		  return new DialogCellEditor(parent) 
			  {
			      // Maps an incoming choice string to its index before storing it: with choices a,
			      // b, c the value "b" is stored as 1. Null, "(not set)" and the not-in-list index
			      // leave the current value untouched.
			      protected void doSetValue(Object value) 
			      {
			    	  if (value == null) {
			    		  return;
			    	  }
			    	  if (value instanceof String && "(not set)".equals(value)) {
			    		  return;
			    	  }
			    	  if (value instanceof String) {
			    		  String[] items = choicesProvider.getChoices();
			    		  for (int i = 0; i < items.length; i++) {
			    			  if (items[i].equals(value)) {
					    		  super.doSetValue(new Integer(i));
					    		  return;
			    				  
			    			  }
			    		  }
			    	  }
			    	  if (value instanceof Integer && ValInChoicesValidator.CHOICE_NOT_IN_LIST.equals(value)) {
			    		  return;
			    	  }
			    	  super.doSetValue(value);
			      }
			      
			      // Turns the stored index back into the choice string, so callers see strings
			      // while the editor keeps indexes.
			      protected Object doGetValue() {
			    	  Object val = super.doGetValue();
			    	  if (val instanceof Integer && ValInChoicesValidator.CHOICE_NOT_IN_LIST.equals(val)) {
			    		  return "(not set)";
			    	  }
			    	  return val == null ? null : choicesProvider.getChoices()[((Integer)val).intValue()];
			      }
			      
			      // Displays the choice text for a stored index; non-Integer values leave the
			      // label unchanged.
			      protected void updateContents(Object value)
			      {
				      if (value == null || !(value instanceof Integer)) return;
				      super.updateContents(choicesProvider.getChoices()[((Integer)value).intValue()]);
			      }
	
			      // The dialog's filter accepts ? and * wildcards, and it opens with the current
			      // choice preselected. The chosen string returned here is passed by
			      // DialogCellEditor to doSetValue, which converts it to an index. Cancel returns
			      // null, so nothing changes.
			      protected Object openDialogBox(Control cellEditorWindow) {    
			         ElementListSelectionDialog dialog = new ElementListSelectionDialog(
			        	 cellEditorWindow.getShell(), new LabelProvider());
			         dialog.setElements(choicesProvider.getChoices());
			         dialog.setTitle(getDisplayName());
			         dialog.setMultipleSelection(false);
			         dialog.setMessage("Select " + getDisplayName() + "(? = any character, * = any string):");
			         dialog.setInitialSelections(new Object[]{doGetValue()});
			         if (dialog.open() == ElementListSelectionDialog.OK) {
				         return dialog.getFirstResult();
			         }
				     return null;
			     }
		  };
	  } 
	  else
	  {
	    return new ComboBoxCellEditor(parent, choicesProvider.getChoices())
	    {
	    	
	    	protected Control createControl(Composite parent) 
	    	{
	    		// Selecting any item disables the combo control; the default-selection callback
	    		// does nothing.
	    		CCombo result = (CCombo) super.createControl(parent);
	    		result.addSelectionListener(new SelectionListener() {
	    			public void widgetDefaultSelected(SelectionEvent e) {
					  
	    		    }
	    			public void widgetSelected(SelectionEvent e) {
	    				result.setEnabled(false);
	    		    }
	    		});
	    		return result;
	    	}
    		
		  // Uses the same string-to-index translation as the dialog editor: a matching string is
		  // stored as its position in the choices, while null, "(not set)" and the not-in-list
		  // index are ignored.
		  protected void doSetValue(Object value) {
	    	  if (value == null) {
	    		  return;
	    	  }
	    	  if (value instanceof String && "(not set)".equals(value)) {
	    		  return;
	    	  }
	    	  if (value instanceof String) {
	    		  String[] items = choicesProvider.getChoices();
	    		  for (int i = 0; i < items.length; i++) {
	    			  if (items[i].equals(value)) {
			    		  super.doSetValue(new Integer(i));
			    		  return;
	    				  
	    			  }
	    		  }
	    	  }
	    	  if (value instanceof Integer && ValInChoicesValidator.CHOICE_NOT_IN_LIST.equals(value)) {
	    		  return;
	    	  }
	      }
	      
		  
	      // The combo reports its selection as an Integer index, with -1 when nothing is selected.
	      // That marker becomes "(not set)", and any other index is looked up in the current
	      // choices.
	      protected Object doGetValue() {
	    	  Object val = super.doGetValue();
	    	  if (val instanceof Integer && ValInChoicesValidator.CHOICE_NOT_IN_LIST.equals(val)) {
	    		  return "(not set)";
	    	  }
	    	  return choicesProvider.getChoices()[((Integer)val).intValue()];
	      }
	      
	    };
	  }
	}
}
