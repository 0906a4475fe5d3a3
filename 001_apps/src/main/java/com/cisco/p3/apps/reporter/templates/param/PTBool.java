/*
 * A boolean template parameter whose setting is the string "true" or "false". stringToObject uses
 * Boolean.valueOf, so any text other than "true" in any letter case reads as false. The descriptor
 * uses a check box adapted to the string settings.
 */
package com.cisco.p3.apps.reporter.templates.param;

import com.cisco.p3.apps.reporter.templates.ChoicesProvider;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Describes requested parameter of getValue == Boolean; getStringValue == "true" or "false"
 */
public class PTBool extends Parameter {

   private static final long serialVersionUID = 1L;

   public String objectToString(Object o) {
      return String.valueOf(o);
   }

   @Override
   public Object stringToObject(String str) {
      return Boolean.valueOf(str);
   }

   @Override
   public PropertyDescriptor getPropertyDescriptor(ChoicesProvider provider) {
      // The id follows the "_p_" + name rule that Parameter sets for every descriptor.
      String id = "_p_" + getName();
      PropertyDescriptor desc = new PropertyDescriptor(id, getDescription()) {
         public CellEditor createPropertyEditor(Composite parent) {
            // the settings are strings, the check box works on Booleans
            return new CheckboxCellEditor(parent) {
               protected void doSetValue(Object value) {
                  // For example, "TRUE" ticks the box, while null becomes "null" and clears it.
                  super.doSetValue(Boolean.valueOf(String.valueOf(value)));
               }
               protected Object doGetValue() {
                  // Hands back "true" or "false", so the setting stays a string.
                  return super.doGetValue().toString();
               }
            };
         }
      };
      // The group must be set, which ParamGroup.addParameter does, or getGroup() is null here.
      desc.setCategory(getGroup().getCaption());
      desc.setDescription(getDescription());
      return desc;
   }
}
