/*
 * Converts an integer report parameter between its stored string form and an Integer, and supplies
 * a text property-sheet entry for editing it.
 */
package com.cisco.p3.apps.reporter.templates.param;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.templates.ChoicesProvider;
import com.cisco.p3.apps.reporter.util.Util;

import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Describes requested parameter of getValue == Integer; getStringValue == String
 */
public class PTInteger extends Parameter {
   private static final long serialVersionUID = 3688790254262040114L;
   
   /**
    * Bad input is logged and yields null rather than an exception: "42" gives 42, while "4.2" or
    * null gives null.
    */
   @Override
   public Object stringToObject(String str) {
      Integer out = null;
      try {
         out = Integer.valueOf(str);
      } catch (Exception e) {
         ReporterPlugin.logError("PTInteger::stringToObject - not integer - " + str, null);
      }
      return out;
   }
   
   /**
    * Accepts any Number, so a Long 7 also becomes "7". Anything else, including null, is logged
    * and rendered as the literal "Error".
    */
   @Override
   public String objectToString(Object o) {
      if (o instanceof Number) {
         return o.toString();
      }
      ReporterPlugin.logError("PTInteger::objectToString - class " + (o == null ? "null" : o.getClass().getName()), null);
      return "Error";
   }

   /**
    * The property id is "_p_" plus the parameter name, the same scheme the other parameter types
    * use.
    */
   @Override
   public PropertyDescriptor getPropertyDescriptor(ChoicesProvider provider) {
      String id = "_p_" + getName();
      TextPropertyDescriptor desc = new TextPropertyDescriptor(id, getDescription());
      desc.setCategory(getGroup().getCaption());
      desc.setDescription(getDescription());
      desc.setValidator(Util.INTEGER_CELLVALIDATOR);
      return desc;
   }
}
