package com.cisco.p3.apps.reporter.instance;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.util.Util;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Report name validator for the edits on the report tree in the reports view.
 */
public class ReportNameValidator implements ICellEditorValidator {

    private TreeViewer treeViewer;

    public ReportNameValidator(TreeViewer treeViewer) {
        this.treeViewer = treeViewer;
    }

    /**
     * Returns null for a valid name, otherwise the message to show.
     */
    public String isValid(Object value) {
        if (!(value instanceof String))
            return "invalid non-string name";
        String name = (String) value;

        StructuredSelection ss = (StructuredSelection) treeViewer.getSelection();
        Object selO = ss.getFirstElement();
        if (!(selO instanceof ReportInstance))
            ReporterPlugin.logWarning("ReportNameValidator::isValid - non-instance selection", null);

        // name same as current is OK but actually shouldn't happen
        ReportInstance selInstance = (ReportInstance) selO;
        // The unchanged name is accepted before the other checks, so it is not rejected as a
        // duplicate of itself.
        if (name.equals(selInstance.getName()))
            return null;

        // Names made only of whitespace are rejected.
        if (Util.allWhiteSpace(name))
            return "report name should not be empty";

        // check for instances - if any instance is with the same name then
        // it's not OK, another way would be to check against instance
        // attribute map keys

        for (Object inst : selInstance.getTemplate().getReportInstances()) {
            // Names must be unique only within the template, and the comparison is case-sensitive.
            if (((ReportInstance) inst).getName().equals(name)) {
                return "the report \"" + name + "\" already exists for this template";
            }
        }

        return null;
    }
}
