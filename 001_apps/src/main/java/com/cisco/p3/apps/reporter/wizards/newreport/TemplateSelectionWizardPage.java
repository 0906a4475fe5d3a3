/*
 * Wizard page that shows the template repositories in a filterable tree so the user can pick a
 * template, starting with the given template selected. The tree is fed from the repositories
 * manager through the template tree's content and label providers and shows HTML tooltips. A
 * viewer filter hides report instances, so only templates and other non-instance nodes appear. The
 * page only builds this control and keeps no selection of its own.
 */
package com.cisco.p3.apps.reporter.wizards.newreport;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.views.templatetree.HtmlToolTipSupport;
import com.cisco.p3.apps.reporter.views.templatetree.TemplateRepositoryTreeContentProvider;
import com.cisco.p3.apps.reporter.views.templatetree.TemplateRepositoryTreeLabelProvider;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class TemplateSelectionWizardPage extends WizardPage {
    
    private Template initialSelection;

    protected TemplateSelectionWizardPage(String name, Template initialSelection) {
        super(name);
        this.initialSelection = initialSelection;
    }

    public void createControl(Composite parent) {
        // PatternFilter matches the typed text against the labels the viewer's label provider
        // gives.
        FilteredTree filteredTree = new FilteredTree(parent, SWT.BORDER, new PatternFilter());
        filteredTree.setInitialText("type filter text");
        TreeViewer treeViewer = filteredTree.getViewer();
        HtmlToolTipSupport.enableFor(treeViewer, ToolTip.RECREATE);
        treeViewer.setContentProvider(new TemplateRepositoryTreeContentProvider());
        treeViewer.setLabelProvider(new TemplateRepositoryTreeLabelProvider());
        treeViewer.setInput(ReporterPlugin.getDefault().getRepositoriesManager());
        
        //
        // We want to show only Templates. Hide ReportInstances and any other model object.
        //
        ViewerFilter instanceFilter = new ViewerFilter() {
            // Returns false only for ReportInstance elements; every other element passes,
            // including repository nodes.
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                // Accept element if it's *NOT* a ReportInstance
                return !(element instanceof ReportInstance);
            }
        };
        treeViewer.addFilter(instanceFilter);
        
        // Set after the input and filter are in place, so the initial template is looked up in the
        // filtered tree.
        treeViewer.setSelection(new StructuredSelection(initialSelection));
        // The FilteredTree itself is the page control, so the filter text field is part of the
        // page.
        setControl(filteredTree);
    }
}
