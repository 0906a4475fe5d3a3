package com.cisco.p3.apps.reporter.prefs.colors.model;

import org.eclipse.swt.graphics.RGB;

/**
 * appliedColor is the color already in the pool; newColor holds the pending edit. saveToColorPool
 * writes an entry only when the two differ.
 */
public class ColorAssignment 
implements Comparable, ITreeElement {
	
	private RGB appliedColor;
	private Category category;
	private String entityDisplayName;
	private String entityId;
	private RGB newColor;

	public ColorAssignment(Category category, RGB appliedColor, String entityDisplayName, String entityId) {
		this.category = category;
		this.appliedColor = appliedColor;
		this.newColor = appliedColor;
		this.entityDisplayName = entityDisplayName;
		this.entityId = entityId;
	}

	/**
	 * Orders by entity id alone. A non-ColorAssignment argument throws ClassCastException, and a
	 * null id throws NullPointerException.
	 */
	public int compareTo(Object o) {
		ColorAssignment other = (ColorAssignment)o;
		return (entityId.compareTo(other.entityId));
	}

	/**
	 * @return the appliedColor
	 */
	public RGB getAppliedColor() {
		return appliedColor;
	}

	/**
	 * @return the category
	 */
	public Category getCategory() {
		return category;
	}

	/**
	 * @return the entityDisplayName
	 */
	public String getEntityDisplayName() {
		return entityDisplayName;
	}

	/**
	 * @return the entityId
	 */
	public String getEntityId() {
		return entityId;
	}

	/**
	 * @return the newColor
	 */
	public RGB getNewColor() {
		return newColor;
	}

	/**
	 * @param appliedColor the appliedColor to set
	 */
	public void setAppliedColor(RGB appliedColor) {
		this.appliedColor = appliedColor;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(Category category) {
		this.category = category;
	}

	/**
	 * @param entityDisplayName the entityDisplayName to set
	 */
	public void setEntityDisplayName(String entityDisplayName) {
		this.entityDisplayName = entityDisplayName;
	}

	/**
	 * @param entityId the entityId to set
	 */
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/**
	 * @param newColor the newColor to set
	 */
	public void setNewColor(RGB newColor) {
		// Notifies the model's listeners, so the category and its tree model must be set. Changing
		// appliedColor by contrast notifies no one.
		this.newColor = newColor;
		getCategory().getColorAssignmentTreeModel().firePropertyChangeEvent();
	}
	
	public String toString() {
		return entityDisplayName;
	}
}
