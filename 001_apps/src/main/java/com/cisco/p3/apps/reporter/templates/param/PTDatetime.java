/*
 * A date-and-time template parameter whose setting is a string in FORMAT, converted to and from
 * Date by SimpleDateFormat. Its descriptor opens DateTimeInputDialog. The dialog is preset from
 * the current setting when that parses, and on OK its result is formatted back into the setting
 * string. Cancel returns null, so DialogCellEditor keeps the old value.
 */
package com.cisco.p3.apps.reporter.templates.param;

import com.cisco.p3.apps.reporter.dialogs.datetime.DateTimeInputDialog;
import com.cisco.p3.apps.reporter.templates.ChoicesProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Describes requested parameter of getValue == Date; getStringValue == "yyyy-MM-dd HH:mm:ss"
 */
public class PTDatetime extends Parameter {

   private static final long serialVersionUID = 1L;

   /** the format of the settings, as VelocityTools.dateToSec reads it */
   private static final String FORMAT = "yyyy-MM-dd HH:mm:ss"; //$NON-NLS-1$

   public String objectToString(Object o) {
      // o must be a Date, or the cast throws. Each call builds its own formatter instead of
      // sharing one instance.
      return new SimpleDateFormat(FORMAT).format((Date)o);
   }

   @Override
   public Object stringToObject(String str) throws ParseException {
      // Text that does not start with the pattern throws ParseException, which callers must
      // handle.
      return new SimpleDateFormat(FORMAT).parse(str);
   }

   @Override
   public PropertyDescriptor getPropertyDescriptor(ChoicesProvider provider) {
      String id = "_p_" + getName();
      PropertyDescriptor desc = new PropertyDescriptor(id, getDescription()) {
         public CellEditor createPropertyEditor(Composite parent) {
            return new DialogCellEditor(parent) {
               protected Object openDialogBox(Control cellEditorWindow) {
                  DateTimeInputDialog dialog = new DateTimeInputDialog(cellEditorWindow.getShell());
                  try {
                     // A null value becomes "null", which fails to parse and lands in the catch
                     // below.
                     dialog.setToDateTime((Date)stringToObject(String.valueOf(getValue())));
                  } catch (ParseException e) {
                     // not set yet: the dialog starts at the current time
                  }
                  if (dialog.open() == DateTimeInputDialog.OK) {
                     // The result is formatted in FORMAT, so the stored string reads back with
                     // stringToObject.
                     return objectToString(dialog.getResult());
                  }
                  return null;
               }
            };
         }
      };
      // Needs the group to be set, as in PTBool.
      desc.setCategory(getGroup().getCaption());
      desc.setDescription(getDescription());
      return desc;
   }
}
