package com.cisco.p3.apps.entities;

import java.util.Properties;

/**
 * The Class Entity.
 */
public class Entity implements IEntity {

	/** The entity name. */
	private String entityName;

	/** The entity properties. */
	private Properties entityProperties;

	/** The entity type. */
	private String entityType;

	/**
	 * Instantiates a new entity.
	 * 
	 * @param entityType
	 *            the entity type
	 * @param entityName
	 *            the entity name
	 */
	public Entity(String entityType, String entityName) {
		this.entityType = entityType;
		this.entityName = entityName;

		entityProperties = new Properties();
	}

	/**
	 * Gets the entity name.
	 * 
	 * @return the entity name
	 */
	public String getEntityName() {
		return entityName;
	}

	/**
	 * Gets the entity properties.
	 * 
	 * @return the entity properties
	 */
	public Properties getEntityProperties() {
		return entityProperties;
	}

	/**
	 * Gets the entity type.
	 * 
	 * @return the entity type
	 */
	public String getEntityType() {
		return entityType;
	}

	/**
	 * Sets the entity properties.
	 * 
	 * @param entityProperties
	 *            the new entity properties
	 */
	public void setEntityProperties(Properties entityProperties) {
		// Replacing the map drops any "root" flag set by RootEntity.
		this.entityProperties = entityProperties;
	}

	@Override
	public boolean testAttribute(Object object, String attribute, String value) {
		// Object is matched by identity, since neither class here overrides equals, so any other
		// instance gives false.
		if (this.equals(object) == false) {
			return false;
		}

		if ("entityType".equals(attribute)) {
			// A null entity type throws here, while a null value only gives false.
			return getEntityType().equals(value);
		} else if ("properties".equals(attribute)) {
			// Matches a property key, not its value; "root" is true for a RootEntity.
			return getEntityProperties().containsKey(value);
		}

		// Any other attribute name never matches.
		return false;
	}

	@Override
	public String toString() {
		return new StringBuilder("type=").append(getEntityType())
				.append("; name=").append(getEntityName())
				.append("; properties=").append(getEntityProperties())
				.toString();
	}
}
