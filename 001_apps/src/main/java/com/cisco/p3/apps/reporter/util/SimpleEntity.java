/*
 * A minimal entity holding only a type and a name, where the attribute test matches just the
 * "entityType" key against the stored type.
 */
package com.cisco.p3.apps.reporter.util;

import com.cisco.p3.apps.entities.IEntity;

import java.util.Properties;

public class SimpleEntity implements IEntity{
	String entityType;
	String entityName;

	public SimpleEntity(String type, String name) {
		this.entityType = type;
		this.entityName = name;
	}

	/**
	 * The obj argument is ignored; a null key, or a null val with key "entityType", throws
	 * NullPointerException.
	 */
	public boolean testAttribute(Object obj, String key, String val) {
		if (key.equals("entityType"))
			if (val.equals(entityType)) return true;
		return false;	//all other attributes always fail for this type of entity
	}
	/**
	 * Returns null, not an empty Properties.
	 */
	public Properties getEntityProperties() {
		return null;
	}
	public String getEntityName() { return entityName; }
	public String getEntityType() { return entityType; }
	public String toString() { return entityName + " (a " + entityType + ")"; }
	
}
