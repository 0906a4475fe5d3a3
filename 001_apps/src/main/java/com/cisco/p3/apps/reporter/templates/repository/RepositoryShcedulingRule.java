/*
 * A job scheduling rule that conflicts only with another rule wrapping the very same repository
 * object. Jobs holding such rules on one repository run one after another, while different
 * repositories run in parallel.
 */
package com.cisco.p3.apps.reporter.templates.repository;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Static initializations of one repository run one at a time.
 */
public class RepositoryShcedulingRule implements ISchedulingRule {

    private ITemplateRepository repository;

    public RepositoryShcedulingRule(ITemplateRepository repository) {
        this.repository = repository;
    }

    public boolean contains(ISchedulingRule rule) {
        return isConflicting(rule);
    }

    public boolean isConflicting(ISchedulingRule rule) {
        // Compared by identity, not equals, so two repository objects with the same content do not
        // block each other.
        return rule instanceof RepositoryShcedulingRule && ((RepositoryShcedulingRule) rule).repository == repository;
    }
}
