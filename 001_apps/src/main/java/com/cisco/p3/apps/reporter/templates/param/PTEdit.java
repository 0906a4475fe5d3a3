/*
 * Defines a free-text parameter whose value is held as a plain string, passed to and from text
 * unchanged, and edited in a properties view as a text cell grouped under its group's caption.
 */
package com.cisco.p3.apps.reporter.templates.param;

import com.cisco.p3.apps.reporter.templates.ChoicesProvider;
import com.cisco.p3.apps.reporter.util.Util;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class PTEdit extends Parameter {

    private static final long serialVersionUID = 3258130275702814262L;
    
    @Override
    public String objectToString(Object o) {
        // Only strings are accepted here; any other object fails the assertion instead of being
        // converted.
        Assert.isTrue(o instanceof String, "Edit object value is not a string");
        return (String)o;
    }

    @Override
    public Object stringToObject(String s) {
        return s;
    }

    @Override
    public PropertyDescriptor getPropertyDescriptor(ChoicesProvider choicesProvider) {
        // Property ID is the parameter name with a "_p_" prefix, e.g. name "title" gives
        // "_p_title".
        String propID = "_p_"+getName();
        TextPropertyDescriptor pd = new TextPropertyDescriptor(propID, getDescription());
        pd.setCategory(getGroup().getCaption());
        pd.setDescription(getDescription());
        pd.setValidator(Util.NON_EMPTY_STRING_CELLVALIDATOR);
        return pd;
    }

}
