package com.cisco.p3.apps.reporter.templates;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Jobs that write the report instances of one template run one at a time.
 */
public class TemplateSchedulingRule implements ISchedulingRule {
	private Template template;

	public TemplateSchedulingRule(Template template) {
		this.template = template;
	}

	public boolean contains(ISchedulingRule rule) {
		return isConflicting(rule);
	}

	public boolean isConflicting(ISchedulingRule rule) {
		return rule instanceof TemplateSchedulingRule && ((TemplateSchedulingRule)rule).template == template;
	}

}
