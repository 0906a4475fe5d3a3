package com.cisco.p3.apps.entities;

import java.util.Properties;

import org.eclipse.ui.IActionFilter;

/** 
 * A typed, named entity with properties whose attributes can be tested 
 * as an action filter. 
 */ 
public interface IEntity extends IActionFilter { 
	/** attribute name for testing the entity type */
	public final static String TYPE_TAG = "entityType"; 
	/** attribute name for testing whether a property key is present */
	public final static String PROPERTIES_TAG = "properties"; 
	/** @return the entity type */
	public abstract String getEntityType(); 
	/** @return the entity name */
	public abstract String getEntityName(); 
	/** @return the entity properties */
	public abstract Properties getEntityProperties();
}
