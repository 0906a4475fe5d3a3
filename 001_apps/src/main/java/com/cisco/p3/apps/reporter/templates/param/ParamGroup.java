/*
 * Holds the parameters of one category in the order they were added. addParameter also points each
 * parameter back at this group, and the descriptors use that link to take their category from the
 * caption.
 */
package com.cisco.p3.apps.reporter.templates.param;

import java.util.ArrayList;

/**
 * A group of template parameters, shown as one category of the report's properties.
 */
public class ParamGroup {

   private int id;
   private String caption;
   private boolean border = false;
   private ArrayList<Parameter> parameters = new ArrayList<Parameter>();

   public void addParameter(Parameter p) {
      // Sets the back-reference first. The list getParameters returns is the live one, so a
      // parameter added to it directly gets no group.
      p.setGroup(this);
      parameters.add(p);
   }
   public ArrayList<Parameter> getParameters() {
      return parameters;
   }
   public int getId() {
      return id;
   }
   public void setId(int id) {
      this.id = id;
   }
   public String getCaption() {
      return caption;
   }
   public void setCaption(String caption) {
      this.caption = caption;
   }
   public void setBorder(boolean border) {
      this.border = border;
   }
}
