package com.cisco.p3.apps.reporter.templates.param;

import com.cisco.p3.apps.reporter.templates.ChoicesProvider;

import java.io.Serializable;
import java.text.ParseException;

import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * A template parameter, as read from the &lt;parameter&gt; element of a template. Its value is kept
 * as a string in the report settings; each type converts it to the object the scripts get.
 */
public abstract class Parameter implements Serializable {

   private static final long serialVersionUID = 1L;

   /** prefix of the plugin preferences that hold remembered values */
   private static final String REMEMBER_PREF_PREFIX = "reporter.param.remembered."; //$NON-NLS-1$

   private int id;
   private String name;
   private String description;
   private String defaultval = null;
   private boolean mandatory = false;
   private boolean remember = false;
   private String type;
   private String entity = null;
   private String source = null;
   private transient ParamGroup group = null;

   /**
    * @param paramName name of a remembered parameter
    * @return the plugin preference that holds its last value
    */
   public static String getPrefNameForParam(String paramName) {
      return REMEMBER_PREF_PREFIX + paramName;
   }

   public abstract String objectToString(Object o);

   public abstract Object stringToObject(String s) throws ParseException;

   /**
    * The descriptor's id must be "_p_" + name.
    */
   public abstract PropertyDescriptor getPropertyDescriptor(ChoicesProvider provider);

   public int getId() {
      return id;
   }
   public void setId(int id) {
      this.id = id;
   }
   public String getName() {
      return name;
   }
   public void setName(String name) {
      this.name = name;
   }
   public String getDescription() {
      return description;
   }
   public void setDescription(String description) {
      this.description = description;
   }
   public String getDefaultval() {
      return defaultval;
   }
   public void setDefaultval(String defaultval) {
      this.defaultval = defaultval;
   }
   public boolean isMandatory() {
      return mandatory;
   }
   public void setMandatory(boolean mandatory) {
      this.mandatory = mandatory;
   }
   public boolean isRemember() {
      return remember;
   }
   public void setRemember(boolean remember) {
      this.remember = remember;
   }
   public String getType() {
      return type;
   }
   public void setType(String type) {
      this.type = type;
   }
   /** @return the entity type whose name fills this parameter, or null */
   public String getEntity() {
      return entity;
   }
   public void setEntity(String entity) {
      this.entity = entity;
   }
   /** @return the key of the choices in the template's outputs, or null */
   public String getSource() {
      return source;
   }
   public void setSource(String source) {
      this.source = source;
   }
   public ParamGroup getGroup() {
      return group;
   }
   public void setGroup(ParamGroup group) {
      this.group = group;
   }
}
