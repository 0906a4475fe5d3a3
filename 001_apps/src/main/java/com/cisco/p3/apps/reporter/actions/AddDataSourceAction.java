/*
 * Object-contributed action that opens the Reporter preferences at the databases page for a
 * selected entity whose type is "data source". selectionChanged keeps the first selected element.
 * For a data source it builds a DbServer from the entity's driver, url, user and password
 * properties and disables the action when an equal server is already known. run rebuilds the
 * server from the stored element, passes it on through setData and then runs the inherited
 * preferences action. setActivePart initialises that inherited action with the target part's
 * workbench window.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.entities.IEntity;
import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.db.DbServer;

import java.util.Properties;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class AddDataSourceAction extends OpenReporterPrefsAction implements
		IObjectActionDelegate {
	
	private Object currentSelection = null;
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		init(targetPart.getSite().getWorkbenchWindow());
	}

	/* (non-Javadoc)
	 * @see com.cisco.p3.apps.reporter.actions.OpenReporterPrefsAction#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		
		// Assert.isTrue throws if the stored element is not a data source entity, so run expects
		// selectionChanged to have seen one.
		Assert.isTrue(((IEntity)currentSelection).getEntityType().equals("data source"));
		
		// The server is built again from the current properties rather than reused from
		// selectionChanged.
		setData(buildDBFromEntity((IEntity)currentSelection));
		
		super.run(null);

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (null != selection) {
			IStructuredSelection sel = (IStructuredSelection)selection;
			// The stored element is replaced on every selection, but the enabled state changes
			// only for data source entities; any other selection leaves it as it was.
			currentSelection = sel.getFirstElement();
			if (null != currentSelection && currentSelection instanceof IEntity) {

				IEntity entity = (IEntity)currentSelection;
				if (entity.getEntityType().equals("data source")) {
					
					DbServer server = buildDBFromEntity(entity);
					
					boolean enabled = !dbAlreadyAdded(server);
					
					//Disable the action in case the db server was already added
					action.setEnabled(enabled);
				}
			}
		}
	}

	private boolean dbAlreadyAdded(DbServer server) {
		// contains compares with equals, so whether a server counts as already added depends on
		// DbServer's equality.
		return ReporterPlugin.getDefault().getDatabasesManager().getallDatabases().contains(server);
	}

	private DbServer buildDBFromEntity(IEntity entity) {
		Properties props = entity.getEntityProperties();
		// Properties.getProperty returns null for a missing key, so an entity without, say, a
		// password still yields a server, with a null argument.
		return new DbServer(props.getProperty("driver"),
						props.getProperty("url"),
						props.getProperty("user"),
						props.getProperty("password"));
	}
	
	@Override
	public String getInitialPageId() {
		// Makes the inherited preferences action open on the databases page.
		return "com.cisco.p3.apps.reporter.prefs.db.DatabasesPreferencePage";
	}
}
