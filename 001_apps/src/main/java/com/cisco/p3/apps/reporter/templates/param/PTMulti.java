/*
 * Represents a multi-value parameter as a list of strings, joined with commas for storage and
 * split back on load. Editing goes through a MultiPropertyDescriptor fed by the caller's choices
 * provider.
 */
package com.cisco.p3.apps.reporter.templates.param;

import com.cisco.p3.apps.reporter.templates.ChoicesProvider;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Describes requested parameter of getValue == list of Strings; getStringValue == comma separated String
 */
public class PTMulti extends Parameter {
   private static final long serialVersionUID = 3256726177979642928L;
   private ChoicesProvider choicesProvider = null; 

   /**
    * Joins each element's toString with commas and no spaces, so a list of "x" and "y" gives
    * "x,y". An empty iterable gives "", and a non-iterable value fails the assertion.
    */
   public String objectToString(Object value) {
      Assert.isTrue(value instanceof Iterable, "Multi - object is not iterable");
      String out = "";
      int index = 0;
      for (Iterator iter = ((Iterable)value).iterator(); iter.hasNext(); index++) {
         String a = iter.next().toString();
         if (index > 0) out += ",";
         out += a;
      }
      return out;
   }
   
   /**
    * The empty string maps to an empty list rather than to a list holding one "". Otherwise "x,y"
    * gives [x, y], and because split drops trailing empty pieces, "x,," gives only [x].
    */
   @Override
   public Object stringToObject(String str) {
      if (str.equals("")) {
         return new ArrayList(0);
      }
      ArrayList out = new ArrayList();
      String[] array = str.split(",");
      for (int i = 0; i < array.length; i++) {
         out.add(array[i]);
      }
      return out;
   }

   @Override
   public PropertyDescriptor getPropertyDescriptor(ChoicesProvider provider) {
      String id = "_p_" + getName();
      MultiPropertyDescriptor desc = new MultiPropertyDescriptor(id, getDescription(), provider);
      desc.setCategory(getGroup().getCaption());
      desc.setDescription(getDescription());
      return desc;
   }

}
