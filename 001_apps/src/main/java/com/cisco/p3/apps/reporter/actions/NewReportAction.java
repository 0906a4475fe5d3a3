/*
 * Context action that opens the new-report wizard for the template that is first in the view's
 * selection. The wizard dialog opens on the shell of the active workbench window, at a page size
 * of 400 by 300. A TemplateInitializationException thrown while the wizard is launched is logged
 * with its message. When the first selected element is not a Template, the wizard is given null.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.TemplateInitializationException;
import com.cisco.p3.apps.reporter.wizards.newreport.NewReportWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * New report action
 */
public class NewReportAction extends Action {

	// The view which the action operates on 
	private ViewPart view;
	
	public NewReportAction(String title, ViewPart view) {
		super();
		this.setText(title);
		this.view = view;
	}
	
	/**
	 * Launch the wizard.
	 * @throws TemplateInitializationException 
	 */
	private void launchNewReportWizard(Shell shell) throws TemplateInitializationException {
		// The template is read when the wizard is launched, so it reflects the selection at the
		// moment the action runs.
		NewReportWizard wizard = new NewReportWizard(getSelectedTemplate());
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setPageSize(400,300);
		// A JFace dialog blocks on open by default, so this call returns only after the wizard is
		// closed.
		dialog.open();
	}
	
	/**
	 * Launches the new report wizard for the selected template
	 */
	public void runWithEvent(Event event) {
		// The parent shell is taken from the active workbench window, not from the view's own
		// site.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		try {
			this.launchNewReportWizard(shell);

		} catch (TemplateInitializationException e) {
			ReporterPlugin.logError(e.getMessage(), e);
		}
	}
	
	private Template getSelectedTemplate() {
		StructuredSelection sel = (StructuredSelection)view.getSite().getSelectionProvider().getSelection();
		Object obj = sel.getFirstElement();
		// An empty selection gives a null first element, which fails the instanceof test, so null
		// is returned in that case as well.
		if (obj instanceof Template)
			return (Template)obj;
		else
			return null;
	}
}
