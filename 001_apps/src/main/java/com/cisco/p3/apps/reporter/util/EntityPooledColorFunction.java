/*
 * Lets chart style sheets compute a color for each entity by calling pooledcolor with a family
 * name and an entity name. The lookup is delegated to the plugin's pooled color manager.
 */
package com.cisco.p3.apps.reporter.util;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import ilog.views.util.css.IlvCSSModel;
import ilog.views.util.styling.IlvCSSFunction;

/**
 * Provides the styling function "pooledcolor(family, entity)"; its arguments are split on commas.
 */
public class EntityPooledColorFunction extends IlvCSSFunction {
    
    /**
     * A comma separates the two arguments inside the style sheet call.
     */
    public String getDelimiters() {
        return ","; //$NON-NLS-1$
    }
    
    public String getName() {
        return "pooledcolor"; //$NON-NLS-1$
    }
    
    public synchronized Object call(Object[] args, Class expectedReturnType, IlvCSSModel model,
            Object node, Object elementName, Object pseudoElt) {
        // Exactly two string arguments are required. Any other call logs the arguments and returns
        // the color name black, so styling still gets a value.
        if ((args.length == 2) && (args[0] instanceof String) && (args[1] instanceof String)) {
            String entityFamilyName = (String) args[0];
            String entityName = (String) args[1];
            return ReporterPlugin.getDefault().getEntityPooledColorManager().
                getColorForEntity(entityFamilyName, entityName);
        } else {
            ReporterPlugin.logError("EntityPooledColorFunction: bad args to call - " + Util.prettyPrint(args), null);
            return "black";             //$NON-NLS-1$
        }
    }

}
