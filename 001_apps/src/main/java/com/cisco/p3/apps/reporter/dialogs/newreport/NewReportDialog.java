/*
 * A selection dialog that shows the template repositories of the plugin's repositories manager as
 * a tree and lets the user pick one template for a new report. When it is built with an entity
 * type, a viewer filter hides the templates of other entities, and also any group or repository
 * left with no matching child. updateResultAndEnablement keeps the dialog's selection result and
 * the OK button in step with the tree selection. It runs after the tree is built, on each
 * selection change, and once more after the button bar exists.
 */
package com.cisco.p3.apps.reporter.dialogs.newreport;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.TemplateGroup;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;
import com.cisco.p3.apps.reporter.views.templatetree.HtmlToolTipSupport;
import com.cisco.p3.apps.reporter.views.templatetree.TemplateRepositoryTreeContentProvider;
import com.cisco.p3.apps.reporter.views.templatetree.TemplateRepositoryTreeLabelProvider;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class NewReportDialog extends SelectionDialog{

	/**
	 * When null, no filter is added and every template is shown.
	 */
	private String entityType;
	TreeViewer tv;
	
    public NewReportDialog(Shell parentShell) {
    	this(parentShell , null, null);
	}
    
    public NewReportDialog(Shell parentShell, String entityType, String entityAlias) {
    	super(parentShell);
		this.entityType = entityType;
	}
    
    @Override
    protected Point getInitialSize() {
        return new Point(400, 450);
    }
    
    @Override protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        tv=new TreeViewer(composite, SWT.BORDER);
        HtmlToolTipSupport.enableFor(tv, ToolTip.NO_RECREATE);
        tv.setContentProvider(new TemplateRepositoryTreeContentProvider());
        tv.setLabelProvider(new TemplateRepositoryTreeLabelProvider());
		tv.setInput(ReporterPlugin.getDefault().getRepositoriesManager());
		GridData gd=new GridData();
		gd.horizontalAlignment=GridData.FILL;
		gd.verticalAlignment=GridData.FILL;
		gd.grabExcessHorizontalSpace=true;
		gd.grabExcessVerticalSpace=true;
		tv.getControl().setLayoutData(gd);
		if (entityType != null) {
			// The filter is recursive: filter() runs select over the children. A repository stays
			// if any of its groups survives, and a group stays if any of its templates matches.
			// Example: entityType is "Y" and a group's only template has entity "X". The template
			// is rejected, so the group is empty and hidden, and so is the repository if that was
			// its only group. Any other element type is hidden.
			tv.addFilter(new ViewerFilter() {
				
				@Override
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					if (element instanceof ITemplateRepository) {
						Object[] filtered = filter(viewer, parentElement, ((ITemplateRepository)element).getTemplateGroups().toArray());
						if (filtered.length > 0) {
							return true;
						} else {
							return false;
						}
					} else if (element instanceof TemplateGroup) {
						Object[] filtered = filter(viewer, parentElement, ((TemplateGroup) element).getTemplates().toArray());
						if (filtered.length > 0) {
							return true;
						} else {
							return false;
						}
					} else if (element instanceof Template) {
						Template template = (Template) element;
						// Calling equals on entityType means a template with a null entity is
						// simply rejected.
						return NewReportDialog.this.entityType.equals(template.getEntity());
					}
					return false;
				}
			});
		}
		// The button bar is created after the dialog area, so at this point getOkButton is still
		// null and only the result is set.
		updateResultAndEnablement();
		tv.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateResultAndEnablement();				
			}
		});
        return composite;
    }

    /**
     * Runs again now that the OK button exists, so it starts out disabled when nothing is
     * selected.
     */
    @Override protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        updateResultAndEnablement();
    }

	/**
	 * The result is the first selected element even when it is a group or a repository. OK is
	 * enabled only when exactly one Template is selected. Selecting a group gives the result
	 * [group] with OK disabled.
	 */
	private void updateResultAndEnablement() {
		StructuredSelection ss = (StructuredSelection) tv.getSelection();
		Button okButton = getOkButton();
		if (ss == null || ss.isEmpty()) {
			setSelectionResult(new Object[0]);
			if (okButton != null) {
				okButton.setEnabled(false);
			}
		} else {
			setSelectionResult(new Object[] {ss.getFirstElement()});
			if (okButton != null) {
				okButton.setEnabled(ss.size() == 1 && ss.getFirstElement() instanceof Template);				
			}
		}
	}
}
