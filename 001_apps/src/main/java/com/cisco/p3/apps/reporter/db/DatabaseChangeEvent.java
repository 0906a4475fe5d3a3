package com.cisco.p3.apps.reporter.db;

import java.util.EventObject;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Carries the previous and the new current database; either may be null.
 */
public class DatabaseChangeEvent extends EventObject {

	private static final long serialVersionUID = 3258695386075313200L;

	/** The old selected database. May be null. */
	private DbServer oldDB;

	/** The new selected database. May be null. */
	private DbServer newDB;

	/**
	 * Time marker for this event. Remains the same even after splitting into
	 * more instances when dispatching to listeners
	 */
	public long time;

	/**
	 * time is not set here; the dispatcher assigns it after construction, so it stays 0 until
	 * then.
	 */
	public DatabaseChangeEvent(Object source, DbServer oldDB,
			DbServer newDB) {
		super(source);
		this.oldDB = oldDB;
		this.newDB = newDB;
	}

	public DbServer getNewDB() {
		return newDB;
	}

	public DbServer getOldDB() {
		return oldDB;
	}

	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.DEFAULT_STYLE);
	}
}
