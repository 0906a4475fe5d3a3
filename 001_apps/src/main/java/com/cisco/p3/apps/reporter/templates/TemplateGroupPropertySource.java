/*
 * Exposes a template group's name and id to the Eclipse properties view as read-only values under
 * the "(identification)" category. Descriptors and values are matched through the same two id
 * strings.
 */
package com.cisco.p3.apps.reporter.templates;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * property source for TemplateGroup items
 *
 */
class TemplateGroupPropertySource implements IPropertySource {
	private TemplateGroup tg;
	
	public TemplateGroupPropertySource(TemplateGroup tGroup) {
		tg = tGroup;
	}

	public Object getEditableValue() {
		// Returning null here, with setter and reset doing nothing, leaves the properties
		// read-only.
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor pd1 = new PropertyDescriptor("reporter.templategroup.name","name");
		pd1.setCategory("(identification)");
		pd1.setDescription("name of this template group");
		PropertyDescriptor pd2 = new PropertyDescriptor("reporter.templategroup.id","id");
		pd2.setCategory("(identification)");
		pd2.setDescription("id of this template group");
		return new IPropertyDescriptor[] {pd1, pd2};
	}

	public Object getPropertyValue(Object id) {
		if (id instanceof String) {
			if (((String)id).equals("reporter.templategroup.name")) {
				return tg.getName();
			} else if (((String)id).equals("reporter.templategroup.id")) {
				// The int id is boxed; ids other than the two known strings fall through to null.
				return new Integer(tg.getId());
			}
		}
		return null;
	}

	public boolean isPropertySet(Object id) {
		// Every property is reported as set; resetPropertyValue does nothing.
		return true;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}

}
