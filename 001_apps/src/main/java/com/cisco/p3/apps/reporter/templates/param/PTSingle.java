/*
 * Holds a single-choice parameter whose value is already a string, so both conversions pass the
 * text through unchanged. Editing uses a SinglePropertyDescriptor backed by the caller's choices
 * provider.
 */
package com.cisco.p3.apps.reporter.templates.param;

import com.cisco.p3.apps.reporter.templates.ChoicesProvider;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Describes requested parameter of getValue == String; getStringValue == String
 */
public class PTSingle extends Parameter {
   private static final long serialVersionUID = 3258125860459328049L;
   
   /**
    * A non-String value fails the assertion instead of being converted.
    */
   public String objectToString(Object o) {
      Assert.isTrue(o instanceof String, "Single object value is not a string");
      return (String)o;
   }
   
   @Override
   public Object stringToObject(String str) {
      return str;
   }

   @Override
   public PropertyDescriptor getPropertyDescriptor(ChoicesProvider provider) {
      String id = "_p_" + getName();
      SinglePropertyDescriptor desc 
       = new SinglePropertyDescriptor(id, getDescription(), provider);
      desc.setCategory(getGroup().getCaption());
      desc.setDescription(getDescription());
      return desc;
   }

}
