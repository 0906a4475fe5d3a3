/*
 * Window action delegate that checks the conditions of every template repository and shows the
 * result in a message box. If any job of the repository-initialisation family still exists, it
 * shows a please-retry message instead. Otherwise it builds one text under a busy cursor, listing
 * each repository name with a PASS, FAIL or SKIP line for each of its conditions. init must have
 * stored the window before run, because both message boxes use its shell.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.conditions.ReporterCondition;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class CheckConditionsAction extends Action implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	
	//! @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	public void dispose() {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		
		// The job manager returns every job of this family that is waiting, sleeping or running,
		// so a non-empty array means initialisation has not finished.
		Job[] repoInitJob = Job.getJobManager().find("repo.init.job.family");
		
		if (repoInitJob.length > 0) {
			MessageBox mb = new MessageBox(window.getShell());
			mb.setMessage("Repository still initializing, please try when it's finished");
			mb.setText("Condition testing");
			mb.open();
		} else {
			// showWhile runs the Runnable on the calling UI thread with a busy cursor, so all
			// condition checks finish before the message box opens.
			BusyIndicator.showWhile(window.getShell().getDisplay(),
					new Runnable() {
						public void run() {
							MessageBox mb = new MessageBox(window.getShell());
							mb.setMessage(getConditionResult());
							mb.setText("Condition testing");
							mb.open();
						}
					}
			);
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// do nothing
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// This only calls Action.run, which does nothing; the menu work happens in run(IAction).
		super.run();
	}

	/**
	 * @return Accumulated condition result
	 * 
	 * Once a condition of a repository fails, the rest of its conditions
	 * are not checked but reported as skipped.
	 */
	public String getConditionResult() {
		String message = "";
		ITemplateRepository[] repos = ReporterPlugin.getDefault().getRepositoriesManager().getTemplateRepositories();
		for(ITemplateRepository repo : repos) {
			// terminate is reset for each repository, so a failure in one repository never skips
			// the conditions of another.
			boolean terminate = false;
			message += repo.getName() + ":\n";
			ReporterCondition[] conditions = repo.getReporterConditions().getConditions();
			for(ReporterCondition condition : conditions) {

				if (terminate) {
					message += "  [SKIP] " + condition.getDescription() + ".\n";
					continue;
				}

				// For example, with conditions A, B and C where B fails, the text gets "[PASS]"
				// for A, "[FAIL]" for B with its status message in brackets, and "[SKIP]" for C,
				// which is never checked.
				IStatus status = condition.check(repo);
				if (status.isOK()) {
					message += "  [PASS] " + condition.getOkMessage() + ".\n";
				} else {
					message += "  [FAIL] " + condition.getErrMessage() + " (" + status.getMessage() + ").\n";
					terminate = true;
				}
			}
		}
		// With no repositories the result is the empty string.
		return message;
	}
}
