package com.cisco.p3.apps.reporter.templates.param;

import com.cisco.p3.apps.reporter.ReporterPlugin;

public class ParameterFactory {
   
   /**
    * types and classes are parallel arrays: entry i of one belongs to entry i of the other, so add
    * new types at the same index in both.
    */
   static String types[] = { "EDIT", "SINGLE", "MULTI", "BOOL", "DATETIME", "INTEGER", "HIDDEN"};
   // "HIDDEN" has no parameter class assigned
   static Class classes[] = new Class[] {
      PTEdit.class,
      PTSingle.class,
      PTMulti.class,
      PTBool.class,
      PTDatetime.class,
      PTInteger.class,
      null
   };
   
   /**
    * Construct an new parameter of a given identifier <code>id</code> ("SINGLE", "EDIT", "MULTI", etc.)
    * @param id identifier of the parameter type
    * @return new parameter object
    * @throws InstantiationException
    */
   public static Parameter newInstance(String id) throws InstantiationException {
      // Matching is exact and case-sensitive; "single" is not found.
      for (int i = 0; i < types.length; i++) {
         if (id.equals(types[i]) && classes[i] != null) {
            Parameter out;
            try {
               out = (Parameter)classes[i].newInstance();
            } catch (IllegalAccessException e) {
               ReporterPlugin.logError("ParameterFactory::newInstance - Illegal access when instantiating class type for identifier: " + id, null);
               throw new InstantiationException("Illegal access when instantiating class type for identifier: " + id);
            }
            // The parameter keeps the identifier it was created from.
            out.setType(id);
            return out;
         }
      }
      ReporterPlugin.logError("ParameterFactory::newInstance - Cannot find class type for identifier: " + id, null);
      throw new InstantiationException("Cannot find class type for identifier: " + id);
   }
}
