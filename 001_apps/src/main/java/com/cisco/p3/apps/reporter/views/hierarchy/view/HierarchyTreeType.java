package com.cisco.p3.apps.reporter.views.hierarchy.view;

/**
 * Hierarchy view tree types.
 * 
 *
 */
public enum HierarchyTreeType {
    SERVICES("Based on configured services tree", "hierarchy_pqb.gif"),
    SORTED("Based on service popularity", "hierarchy_usage.gif"),
    /**
     * FLAT has no image, so getImageName returns null for it.
     */
    FLAT("None", null);
    private String text;
    private String imageName;
    private HierarchyTreeType(String text , String imageName) {
        this.text = text;
        this.imageName = imageName;
    }

	/**
	 * The name of the image represnting the  this node.
	 * 
	 * @return	the name of the image
	 */
	public String getImageName() {
		return imageName;
	}
	public String getText() {
		return text;
	}
}
