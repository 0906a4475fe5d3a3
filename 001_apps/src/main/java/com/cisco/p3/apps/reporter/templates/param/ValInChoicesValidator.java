/*
 * Cell-editor validator for a choice parameter; it builds its error text once from the choice list
 * and then judges values only by their form. The string "(not set)" and any index other than
 * CHOICE_NOT_IN_LIST pass, while any other string or the -1 index gets the error.
 */
package com.cisco.p3.apps.reporter.templates.param;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.eclipse.jface.viewers.ICellEditorValidator;

class ValInChoicesValidator implements ICellEditorValidator {
   private String[] choices;
   private int len;
   private String invalidMessage;
   /**
    * The same -1 marker that the single-choice editors treat as no selection.
    */
   static final Integer CHOICE_NOT_IN_LIST = new Integer(-1);

   public ValInChoicesValidator(String[] choices) {
      this.choices = choices;
      this.len = choices.length;
      this.invalidMessage = constructInvalidMessage();
   }
   /**
    * For example, choices a and b give "required value is one of: a, b".
    */
   private String constructInvalidMessage() {
      String out = "required value is one of: ";
      for (int i = 0; i < len; i++) {
         if (i != 0) {
            out += ", ";
         }
         out += choices[i];
      }
      return out;
   }
   /**
    * Returning null means the value is valid.
    */
   public String isValid(Object value) {
      if (value instanceof String) {
    	  if (((String)value).equals("(not set)")) {
    		  return null;
    	  }
    	  return invalidMessage;
      }
      else if (value instanceof Integer) {
         return value.equals(CHOICE_NOT_IN_LIST) ? invalidMessage : null;
      }
      // Types other than String and Integer are logged and rejected with a fixed message.
      ReporterPlugin.logError("ValInChoicesValidator::isValid - unknown type " 
              + value.getClass().getName(), null);
      return "invalid choice - unknown type";
   }
}
