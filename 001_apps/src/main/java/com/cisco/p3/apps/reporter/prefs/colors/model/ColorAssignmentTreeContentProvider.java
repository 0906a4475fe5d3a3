/*
 * Feeds a JFace tree viewer from a ColorAssignmentTreeModel: the model is the root, its categories
 * form the first level and their color assignments are the leaves. The viewer must set the model
 * as input first, because getParent answers for a category with the input stored by inputChanged.
 */
package com.cisco.p3.apps.reporter.prefs.colors.model;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Implementation of a tree content provider interface for ColorAssignmentTreeModel.
 */
public class ColorAssignmentTreeContentProvider
implements ITreeContentProvider {

	private ColorAssignmentTreeModel input;

	public ColorAssignmentTreeContentProvider() {
		super();
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ColorAssignmentTreeModel) { // root
			return ((ColorAssignmentTreeModel)parentElement).getCategories();
		} else if (parentElement instanceof Category) {
			return ((Category)parentElement).getAssignments();
		} else if (parentElement instanceof ColorAssignment) {
			return new Object[]{};
		} else {
			throw new IllegalArgumentException();
		}
	}

	public Object getParent(Object element) {
		if (element instanceof Category) { // parent is the root
			return input;
		} else if (element instanceof ColorAssignment) {
			return ((ColorAssignment)element).getCategory();
		} else {
			return null;
		}
	}

	public boolean hasChildren(Object element) {
		// Builds the child array only to count it. An empty category reports no children, and an
		// unknown type throws just as getChildren does.
		if (this.getChildren(element).length > 0) {
			return true;
		} else {
			return false;
		}
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ColorAssignmentTreeModel) {
			return ((ColorAssignmentTreeModel) inputElement).getCategories();
		}
		throw new IllegalArgumentException();
	}

	public void dispose() {
		
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Input that is not a ColorAssignmentTreeModel fails this cast with ClassCastException. A
		// null input is accepted and makes getParent return null for categories.
		input = (ColorAssignmentTreeModel)newInput;
	}
}
