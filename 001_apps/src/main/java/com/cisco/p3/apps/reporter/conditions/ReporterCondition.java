package com.cisco.p3.apps.reporter.conditions;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.db.CachedResultSet;
import com.cisco.p3.apps.reporter.db.ConnectionManager;
import com.cisco.p3.apps.reporter.db.Query;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A condition that must be met
 */
public class ReporterCondition {

	/**
	 * Numeric codes that check() switches on; setType maps the string names below onto them,
	 * ignoring case.
	 */
	public static final int COND_TYPE_DB_CONN_AVAILABLE = 1;
	public static final int COND_TYPE_ALL_MANDATORY_PREFS_SET = 2;
	public static final int COND_TYPE_DB_TABLE_NOT_EMPTY = 3;
	
	private static final String COND_TYPE_DB_CONN_AVAILABLE_S = "db_connection_available";
	private static final String COND_TYPE_ALL_MANDATORY_PREFS_SET_S = "all_mandatory_prefs_set";
	private static final String COND_TYPE_DB_TABLE_NOT_EMPTY_S = "db_table_not_empty";

	private int id;
	private String type;
	/**
	 * Stays 0 until setType recognises a name, and keeps its previous value when a later name is
	 * unknown; 0 makes check() report an invalid condition type.
	 */
	private int intType;
	private String okMessage;
	private String errMessage;
	private String description;
	private String arg;

	/**
	 * Constructor
	 */
	public ReporterCondition() {
	}

	/**
	 * Check this condition
	 * @param templatesRepository the templates repository
	 * @return an IStatus object with error set if a problem is found
	 */
	public IStatus check(ITemplateRepository templatesRepository) {
		IStatus ret;

		switch (intType) {
		
		case COND_TYPE_DB_CONN_AVAILABLE:
			ret = checkDBConnection();
			break;

		case COND_TYPE_ALL_MANDATORY_PREFS_SET:
			ret = checkMandatories(templatesRepository);
			break;

		// arg is read as the table name; only this condition type uses it.
		case COND_TYPE_DB_TABLE_NOT_EMPTY:
			ret = checkTableContents(arg);
			break;

		default:
			ret = new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", IStatus.ERROR, "invalid condition type " + intType, null);
		}

		return ret;
	}

	/**
	 * Check a table for contents
	 * @param tableName the name of the table
	 * @return an IStatus object with error set if a problem is found
	 */
	private Status checkTableContents(String tableName) {
		// Reports "no database activated" when no current database is set; any exception from
		// connecting or querying becomes an ERROR status carrying its message instead of being
		// thrown.
		IStatus ret;
		Connection conn = null;
		CachedResultSet results;
		
		if (! ReporterPlugin.getDefault().getDatabasesManager().isCurrentDBDefined()) {
			ret = new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", IStatus.ERROR, 
					"no database activated", null);
		} else {
			try {
				conn = ConnectionManager.getConnectionForCurrentDB();
				Query q=new Query("select count(*) from " + tableName);
				results = q.execute(null, true, null);
				conn.close();
				// No row and a count of zero both give "table empty". The count is read through
				// Number because drivers return different numeric types for count(*).
				if (results.getRowCount() >0) {
					Object[] row = results.getResults()[0];
					int count = ((Number) row[0]).intValue();
					if (count > 0) {
						 ret = new Status(IStatus.OK, "com.cisco.p3.apps.reporter",IStatus.OK, "table ok", null);
					} else {
						ret = new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", IStatus.ERROR, "table empty", null);
					}
				} else {
					ret = new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", IStatus.ERROR, "table empty", null);
				}
			} catch (Exception e) {
				ret = new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", IStatus.ERROR, e.getMessage(), null);
				if (conn != null) {
					try {
						conn.close();
					} catch (Exception e2) {
					}
				}
			}
		}
		return (Status) ret;
	}

	/**
	 * Check that all mandatory preferences are set 
	 * @param templatesRepository the templates repository
	 * @return an IStatus object with error set if a problem is found
	 */
	private Status checkMandatories(ITemplateRepository templatesRepository) {
		Status ret;
		
		// An empty list means every mandatory preference is set; otherwise the error text is the
		// comma-separated list of unset names.
		ArrayList unsetPrefs = templatesRepository.findMandatoryPrefsNotSet();
		if (unsetPrefs.size() == 0) {
			ret = new Status(IStatus.OK, "com.cisco.p3.apps.reporter", IStatus.OK, "settings ok", null);
		} else {
			ret = new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", IStatus.ERROR, prefNameList(unsetPrefs), null);
		}
		return ret;
	}

	/**
	 * Return a list of preferences
	 * @param prefs array list of preferences
	 * @return a string made of comma separated names of preferences from the list
	 */
	private String prefNameList(ArrayList prefs) {
		// A comma goes before every name but the first, e.g. [a, b, c] gives "a,b,c"; an empty
		// list gives an empty string.
		String ret = "";
		Iterator i = prefs.iterator();
		Object pref;
		
		while (i.hasNext()) {
			pref = i.next();
			if (ret.length() > 0) {
				ret += ",";
			}
			ret += pref.toString();
		}
		return ret;
	}

	/**
	 * Check the connection to the database
	 * @return an IStatus object with error set if a problem is found
	 */
	private Status checkDBConnection() {
		IStatus ret;
		Connection conn;
		
		// Opens and at once closes a connection just to prove the current database is reachable;
		// an exception's message becomes the error text.
		if (! ReporterPlugin.getDefault().getDatabasesManager().isCurrentDBDefined()) {
			ret = new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", IStatus.ERROR, 
					"no database activated", null);
		} else {
			try {
				conn = ConnectionManager.getConnectionForCurrentDB();
				conn.close();
				ret = new Status(IStatus.OK, "com.cisco.p3.apps.reporter", IStatus.OK, 
						"db connection ok", null);
			} catch (Exception e) {
				ret = new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", IStatus.ERROR, e.getMessage(), null);
			}
		}
		return (Status) ret;
	}
	
	public String getArg() {
		return arg;
	}
	
	public void setArg(String arg) {
		this.arg = arg;
	}

	/*
	 * Setters and getters
	 */
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	/**
	 * Also sets the numeric type used by check(); an unknown name is only logged. A null type
	 * throws NullPointerException.
	 */
	public void setType(String type) {
		this.type = type;
		if (type.equalsIgnoreCase(COND_TYPE_DB_CONN_AVAILABLE_S)) {
			intType = COND_TYPE_DB_CONN_AVAILABLE;
		} else if (type.equalsIgnoreCase(COND_TYPE_ALL_MANDATORY_PREFS_SET_S)) {
			intType = COND_TYPE_ALL_MANDATORY_PREFS_SET;
		} else if (type.equalsIgnoreCase(COND_TYPE_DB_TABLE_NOT_EMPTY_S)) {
			intType = COND_TYPE_DB_TABLE_NOT_EMPTY;
		} else {
			ReporterPlugin.logError("unknown condition type " + type, null);
		}
	}
	/**
	 * @return Returns the errMessage.
	 */
	public String getErrMessage() {
		return errMessage;
	}
	/**
	 * @param errMessage The errMessage to set.
	 */
	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}
	/**
	 * @return Returns the okMessage.
	 */
	public String getOkMessage() {
		return okMessage;
	}
	/**
	 * @param okMessage The okMessage to set.
	 */
	public void setOkMessage(String okMessage) {
		this.okMessage = okMessage;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
