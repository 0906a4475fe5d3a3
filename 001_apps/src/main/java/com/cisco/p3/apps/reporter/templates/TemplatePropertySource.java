/*
 * Gives the Eclipse Properties view four read-only facts about one Template: name, id, description
 * and file. getPropertyDescriptors declares them under string ids, and getPropertyValue answers by
 * comparing the asked id with those same strings, so the two methods must keep matching ids. The
 * set and reset methods do nothing, so the view cannot change the template.
 */
package com.cisco.p3.apps.reporter.templates;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * property source for Template items
 *
 */
class TemplatePropertySource implements IPropertySource {
	private Template t;
	
	/**
	 * A read-only property view of a template: its name, id, description and file.
	 */
	public TemplatePropertySource(Template template) {
		t = template;
	}

	public Object getEditableValue() {
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor pd1 = new PropertyDescriptor("reporter.template.name","name");
		// Name and id share the "(identification)" category; description and file have none.
		pd1.setCategory("(identification)");
		pd1.setDescription("name of this template");
		PropertyDescriptor pd2 = new PropertyDescriptor("reporter.template.id","id");
		pd2.setCategory("(identification)");
		pd2.setDescription("id of this template");
		PropertyDescriptor pd3 = new PropertyDescriptor("reporter.template.description","description");
		pd3.setDescription("description of this template");
		PropertyDescriptor pd4 = new PropertyDescriptor("reporter.template.file","file");
		pd4.setDescription("file of this template in its group folder");
		return new IPropertyDescriptor[] {pd1, pd2, pd3, pd4};
	}

	public Object getPropertyValue(Object id) {
		// An id that is not a String, or is not one of the four, yields null.
		if (id instanceof String) {
			if (((String)id).equals("reporter.template.name")) {
				return t.getName();
			} else if (((String)id).equals("reporter.template.id")) {
				// Boxed, because the template id is an int.
				return new Integer(t.getId());
			} else if (((String)id).equals("reporter.template.description")) {
				return t.getDescription();
			} else if (((String)id).equals("reporter.template.file")) {
				return t.getFile();
			}
		}
		return null;
	}

	/**
	 * Every property is reported as set.
	 */
	public boolean isPropertySet(Object id) {
		return true;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}

}
