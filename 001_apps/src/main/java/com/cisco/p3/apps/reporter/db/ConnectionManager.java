package com.cisco.p3.apps.reporter.db;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * This class manages database connections.
 */
public class ConnectionManager {

	/** Set of already loaded drivers */
	private static HashSet loadedDrivers = new HashSet();

	/**
	 * Get a connection to the current database.
	 * Callers of this method are responsible to close the returned connection. 
	 * @return a java.sql.Connection object to the current database
	 * @throws SQLException if the connection can't be obtained
	 * @throws ClassNotFoundException
	 */
	public static Connection getConnectionForCurrentDB() 
													throws ClassNotFoundException, SQLException {

		// Throws NullPointerException when no current database is set, because getConnectionForDB
		// rejects null.
		return getConnectionForDB(ReporterPlugin.getDefault().getDatabasesManager().getCurrentDbServer());
	}

	/**
	 * Return a connection to a specific database.
	 * Loads the driver class if it was not loaded yet.
	 * @param dbServer the database for which to obtain the connection
	 * @return a java.sql.Connection object
	 * @throws SQLException if the driver can't be loaded or the call fails
	 * @throws NullPointerException if dbServer is null
	 */
	public static Connection getConnectionForDB(DbServer dbServer) throws SQLException {
		Connection conn;
		String classname;

		if (dbServer == null) {
			throw new NullPointerException("dbServer");
		}
		else {
			classname = dbServer.getDriver();
			// Class.forName loads, and so registers, each driver class once per name; later calls
			// skip the load. A missing class is logged and rethrown as SQLException.
			if (loadedDrivers.contains(classname)) {
				;
			}
			else {
				try {
					Class.forName(classname);
					loadedDrivers.add(classname);
				} catch (ClassNotFoundException e) {
					ReporterPlugin.logError(
							"ConnectionManager::getConnectionForDB - can't find driver", e);
					throw new SQLException("Could not load driver class for " + dbServer.toString());
				}
			}
	
			// The login timeout is global to DriverManager, in seconds, and is reread from
			// preferences on every call.
			DriverManager.setLoginTimeout(ReporterPlugin.getDefault().getPreferenceStore()
					.getInt("reporter.db.connection.timeout"));
			conn = DriverManager.getConnection(dbServer.getUrl(),
						dbServer.getUser(), dbServer.getPassword());

			// Read-uncommitted is set only when the driver reports support for it; otherwise the
			// driver's default isolation stays.
			if (conn.getMetaData().supportsTransactionIsolationLevel(
										Connection.TRANSACTION_READ_UNCOMMITTED)) {
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
		}
		return (conn);
	}


	/**
	 * A representation of this manager's state, in form of type.field=value pairs
	 * @return descriptive representation
	 */
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.MULTI_LINE_STYLE);
	}
}
