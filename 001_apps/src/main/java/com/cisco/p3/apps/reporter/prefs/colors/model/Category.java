/*
 * Groups color assignments under one category ID and display name. Assignments sit in a sorted map
 * keyed by entity ID, and getAssignments returns them in that order. The reference back to the
 * owning model lets ColorAssignment.setNewColor reach the model and notify its listeners.
 */
package com.cisco.p3.apps.reporter.prefs.colors.model;

import java.util.SortedMap;
import java.util.TreeMap;

public class Category 
implements ITreeElement {
	
	private String categoryDisplayName;
	private String categoryId;
	private ColorAssignmentTreeModel colorAssignmentTreeModel;
	private SortedMap colorAssignments; // < ID, ColorAssignment >
	
	public Category(ColorAssignmentTreeModel model, String newId, String newDisplayName) {
		categoryId = newId;
		categoryDisplayName = newDisplayName;
		colorAssignmentTreeModel = model;
		colorAssignments = new TreeMap();
	}
	
	/**
	 * The entity ID is the map key, so adding a second assignment with the same ID replaces the
	 * first. Because the map is a TreeMap, getAssignments lists them in string order, e.g.
	 * "Browsing" before "P2P".
	 */
	public void add(ColorAssignment colorAssignment) {
		colorAssignments.put(colorAssignment.getEntityId(), colorAssignment);
	}
	
	public ColorAssignment[] getAssignments() {
		return (ColorAssignment[]) colorAssignments.values().toArray(new ColorAssignment[0]);		
	}

	/**
	 * @return the categoryDisplayName
	 */
	public String getCategoryDisplayName() {
		return categoryDisplayName;
	}

	/**
	 * @return the categoryId
	 */
	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * @param categoryDisplayName the categoryDisplayName to set
	 */
	public void setCategoryDisplayName(String categoryDisplayName) {
		this.categoryDisplayName = categoryDisplayName;
	}

	/**
	 * @param categoryId the categoryId to set
	 */
	public void setCategoryId(String categoryId) {
		// The model's category map keeps the ID this category had when it was added. Changing the
		// ID afterwards does not re-key that map, so getElementById still finds the category only
		// under its old ID.
		this.categoryId = categoryId;
	}
	
	public String toString() {
		return categoryDisplayName;
	}

	/**
	 * @return the colorAssignmentTreeModel
	 */
	public ColorAssignmentTreeModel getColorAssignmentTreeModel() {
		return colorAssignmentTreeModel;
	}

	/**
	 * @return the colorAssignments
	 */
	public SortedMap getColorAssignments() {
		// Returns the internal map itself, so changes made through it alter this category. The
		// model's getElementById reads it to resolve an entity ID.
		return colorAssignments;
	}
	
	
}
