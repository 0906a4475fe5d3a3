package com.cisco.p3.apps.reporter.db;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.prefs.db.DatabasesPreferencePage;
import com.cisco.p3.apps.reporter.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.Preferences;

/**
 * Manage databases for this reporter instance. <br>
 * Observer pattern implementation for the database pseudo-observable.
 */
public class DatabasesManager {

	/** List of observers. */
	private ArrayList listeners;
	/**
	 * Null means no database is active; isCurrentDBDefined and the condition checks rely on that.
	 */
	private DbServer currentDBServer = null;
	/**
	 * Built on first access and shared by all instances.
	 */
	private static HashMap preconfiguredDatabaseTypes = null;

	/**
	 * Default constructor
	 */
	public DatabasesManager() {
		listeners = new ArrayList();
		// let the manager know when active database has changed
		Preferences repPrefs = ReporterPlugin.getDefault().getPluginPreferences();
		if (ReporterPlugin.isDebugMode()) {
			ReporterPlugin.logDebug("DatabasesManager::DatabasesManager - got prefs:" 
					+ Util.prettyPrintMultiLine(repPrefs.propertyNames()), null);
		}
		// Keeps the current database in step with the "reporter.databases.current" preference; if
		// the new database cannot be reached, the preference is reset to its default.
		repPrefs.addPropertyChangeListener(new Preferences.IPropertyChangeListener() {

			public void propertyChange(Preferences.PropertyChangeEvent event) {
				DbServer oldServer, newServer;

				if (event.getProperty() == "reporter.databases.current") {
					oldServer = DatabasesPreferencePage.decodeDBString((String) event.getOldValue());
					newServer = DatabasesPreferencePage.decodeDBString((String) event.getNewValue());
					try {
						setCurrentDBServer(oldServer, newServer);
						ReporterPlugin.logDebug("DatabasesManager::DatabasesManager - "
								+ "change from " + oldServer + " to " + newServer, null);
					} catch (SQLException e) {
						ReporterPlugin.logError(e.getMessage(), e);
						repPrefs.setToDefault("reporter.databases.current");
					}
				}
			}
		});
		// The initial value is decoded straight from the preference, with no reachability check.
		currentDBServer = DatabasesPreferencePage.decodeDBString(
							repPrefs.getString("reporter.databases.current"));
	}

	/**
	 * Add listener.
	 * @param listener the listener to add
	 */
	public void addDatabaseChangeListener(IDatabaseChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove listener.
	 */
	public void removeDatabaseChangeListener(IDatabaseChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Notify all listeners that a change has occurred.
	 */
	private void fireDatabaseChanged(DbServer oldServer, DbServer newServer) {
		// A fresh event is built for each listener, all sharing one time stamp, so a listener that
		// changes its event does not affect the others.
		IDatabaseChangeListener[] listenersCopy = new IDatabaseChangeListener[0];
		long now = System.currentTimeMillis();
		DatabaseChangeEvent event;

		// Are there any observers?
		if (!listeners.isEmpty()) {
			// Make a copy of listener list in case anyone adds/removes
			// observers
			// during notification
			listenersCopy = new IDatabaseChangeListener[listeners.size()];
			listeners.toArray(listenersCopy);

			// Go thru listeners array and notify each listener
			for (int i = 0; i < listenersCopy.length; i++) {
				event = new DatabaseChangeEvent(this, oldServer, newServer);
				event.time = now;
				// dispatch event
				listenersCopy[i].databaseChanged(event);
			}
		}
	}

	/**
	 * Getters and setters.
	 */
	public boolean isCurrentDBDefined() {
		if (currentDBServer == null) {
			return false;
		}
		else {
			return true;
		}
		
	}
	
	public void setCurrentDBServer(DbServer oldServer, DbServer dbServer) throws SQLException {
		// Cleared first, so the current database reads as undefined while the new one is being
		// tested; if the test connection throws, it stays null and the SQLException goes to the
		// caller.
		currentDBServer = null;
		try {
			if (dbServer != null) {
				// only checks that the database is reachable
				ConnectionManager.getConnectionForDB(dbServer).close();
			}
			currentDBServer = dbServer;
			fireDatabaseChanged(oldServer, dbServer);
		} catch (SQLException e) {
			fireDatabaseChanged(oldServer, null);
			throw e;
		}
	}
	
	public DbServer getCurrentDbServer() {
		return currentDBServer;
	}
	
	/**
	 * Return pre-configured database types 
	 * @return array of PreconfiguredDatabaseType objects
	 */
	public static PreconfiguredDatabaseType[] getPreconfiguredDatabaseTypes() {

		// All three entries are filled together on the first call. URL templates keep a literal
		// <host> placeholder, and the returned array is always in Sybase, Oracle, MySQL order.
		if (preconfiguredDatabaseTypes == null) {
			PreconfiguredDatabaseType sybaseType, oracleType, mysqlType;

			preconfiguredDatabaseTypes = new HashMap();
			sybaseType = new PreconfiguredDatabaseType("Sybase ASE",
					"jdbc:sybase:Tds:<host>:4100",
					"com.sybase.jdbc3.jdbc.SybDriver", "pqb_admin", "pqb_admin");
			oracleType = new PreconfiguredDatabaseType("Oracle",
					"jdbc:oracle:thin:@<host>:1521:apricot",
					"oracle.jdbc.OracleDriver", "pqb_admin", "pqb_admin");
			mysqlType = new PreconfiguredDatabaseType("MySQL",
					"jdbc:mysql://<host>:3306/apricot",
					"com.mysql.jdbc.Driver", "pqb_admin", "pqb_admin");
			preconfiguredDatabaseTypes.put(DBType.SYBASE_TYPE, sybaseType);
			preconfiguredDatabaseTypes.put(DBType.ORACLE_TYPE, oracleType);
			preconfiguredDatabaseTypes.put(DBType.MYSQL_TYPE, mysqlType);
		}
		return new PreconfiguredDatabaseType[] {
											getPreconfiguredDatabaseType(DBType.SYBASE_TYPE),
											getPreconfiguredDatabaseType(DBType.ORACLE_TYPE),
											getPreconfiguredDatabaseType(DBType.MYSQL_TYPE)};
	}

	/**
	 * Return a preconfigured database
	 * @param name the type name, values are SYBASE_TYPE,ORACLE_TYPE,MYSQL_TYPE
	 * @return a PreconfiguredDatabaseType object
	 */
	public static PreconfiguredDatabaseType getPreconfiguredDatabaseType(DBType name) {

		// Forces the map to be built; a type with no entry gives null.
		if (preconfiguredDatabaseTypes == null) {
			getPreconfiguredDatabaseTypes();
		}
		return (PreconfiguredDatabaseType) preconfiguredDatabaseTypes.get(name);
	}

	public ArrayList getallDatabases() {
		String encodedDBList;
		Preferences prefs;
		
		prefs = ReporterPlugin.getDefault().getPluginPreferences();
		encodedDBList = prefs.getString(
				"reporter.databases.list");
		// The encoded list is read from preferences on every call; nothing is cached.
		return DatabasesPreferencePage.decodePrefString(encodedDBList);
	}
	
	// Type of an database
	public static enum DBType {
		SYBASE_TYPE, 
		ORACLE_TYPE,
		MYSQL_TYPE;
	}
}
