/*
 * Check-box action that switches a hierarchy tree view to one tree type, taking its label and
 * image from that type. run activates that tree in the view and then tells its group to mark this
 * action as the only checked one. The group calls setSelected to check or uncheck the action.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.views.hierarchy.view.HierarchyReportTreeView;
import com.cisco.p3.apps.reporter.views.hierarchy.view.HierarchyTreeType;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;

public class ChangeHieracryTree extends Action {

	
	
	public ChangeHieracryTree(final HierarchyTreeType chosse, HierarchyReportTreeView view, ChangeHierarchyTreeGroup group) {
		super(chosse.getText(),IAction.AS_CHECK_BOX);
		this.myType = chosse;
		this.myView = view;
		this.myGroup = group;
       String img = chosse.getImageName();
		
		ImageDescriptor id = ReporterPlugin.getDefault().getImageDescriptor(img);
		this.setImageDescriptor(id);
	}

	@Override
	public void run() {
		this.myView.activateTree(this.myType);
		// The group is updated after the tree is activated, so the check marks follow the tree
		// that is now showing.
		this.myGroup.setChosse(this);
	}

	
	
	private HierarchyTreeType myType = null;
	private HierarchyReportTreeView myView = null;
	/**
	 * myState mirrors the check state that setSelected last applied.
	 */
	private boolean myState = false;
	private ChangeHierarchyTreeGroup myGroup = null;
    
	public void setSelected(boolean flag){
		this.myState = flag;
		this.setChecked(this.myState);
	}

}
