package com.cisco.p3.apps.reporter.db;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.util.Util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A database query
 * Dumb wrapper object for a SQL query, does not validate SQL before executing it
 */
public class Query {
	/** The raw SQL query */
	String sql;
	/** The database to use */
	DbServer dbServer;
	/** The database connection, if not null, use this connection to execute the query */
	Connection con = null;
	/**
	 * Separates statements within one query text, e.g. "a;;b" runs a and then b on the same
	 * Statement.
	 */
	private static final String SQL_PART_SEPARATOR = ";;";

	/**
	 * Constructor, uses the current database
	 * @param sql query text
	 */
	public Query(String sql) {
		this(sql, ReporterPlugin.getDefault().getDatabasesManager().getCurrentDbServer());
	}
	
	/**
	 * Constructor
	 * @param sql query text
	 * @param dbServer database for this query
	 */
	public Query(String sql, DbServer dbServer) {

		this.sql = sql;
		this.dbServer = dbServer;
	}

	/**
	 * Construct a Query for a specified connection.
	 * In this case the query will not try to create its own connection.
	 * @param sql query text
	 * @param con the connection to use (for all SQL components)
	 */
	public Query(String sql, Connection con) {

		this.sql = sql;
		this.con = con;
	}

	/**
	 * Executes this query; the SQL parts separated by ";;" are executed one after the other.
	 * If a monitor is given, a dedicated thread cancels the statement when the monitor gets canceled
	 * @param converters a map of optional converters to apply for some fields, keys 
	 * are java.lang.Number-s that mark the column index (column 0 is first column), 
	 * values are of type com.cisco.p3.apps.reporter.db.convert.IConverter
	 * @param wantResults false if the query does not need to return any results 
	 * @param monitor	optional progress monitor (may be null). 
	 * If the monitor gets canceled the statement will be canceled.
	 * @return a copy of the result set returned by the query, maybe be empty
	 * @throws SQLException
	 */
	public CachedResultSet execute(Map converters, boolean wantResults, IProgressMonitor monitor) 
												throws SQLException {
		int i;
		boolean isResultSet;
		Connection localCon;
		CachedResultSet ret = new CachedResultSet();

		// Blank SQL runs nothing and returns an empty result set.
		if (Util.allWhiteSpace(sql)) {
			ReporterPlugin.logWarning("Query::execute - ignoring all-white query sql", null);
		} else {
			// A connection given to the constructor is used as is and left open. Otherwise one is
			// opened for dbServer and closed at the end; a null dbServer makes getConnectionForDB
			// throw NullPointerException.
			if (con == null) {
				localCon = ConnectionManager.getConnectionForDB(dbServer);
			}
			else {
				localCon = con;
			}
			// A monitor that is already canceled means nothing runs and an empty result comes
			// back.
			if (monitor == null || (! monitor.isCanceled())) {
				Statement stmt = localCon.createStatement();
				StatementCancelThread cancelThread = null;
				try {

				if (monitor != null) {
					// start the cancel thread
					cancelThread = new StatementCancelThread(
							"SQLStatementCancelThread", 
							stmt, monitor, 2000);
					cancelThread.start();
				}
				String[] sqlParts = sql.split(Query.SQL_PART_SEPARATOR);
				// Only the outcome of the last non-blank part decides whether results are read, so
				// a query that returns rows must come last.
				isResultSet = false;
				for (i = 0; i < sqlParts.length; i++) {
					String sqlPart = sqlParts[i];

					if (! Util.allWhiteSpace(sqlPart)) {
						ReporterPlugin.logDebug("Query::execute - executing SQL: " 
								+ sqlPart.replaceAll("[\\t ]+", " "), null);
						isResultSet = stmt.execute(sqlPart);
						ReporterPlugin.logDebug("Query::execute - finished excuting SQL", null);
					}
				}
				if (monitor != null) {
					cancelThread.doStop();
					cancelThread = null;
				}
				if (wantResults) {
					if (! isResultSet) {
						ReporterPlugin.logWarning("Query::execute - query returned no results", null);
					}
					else {
						ret.updateFromResultSet(stmt.getResultSet(), converters);
					}
				}
				} finally {
				if (cancelThread != null) {
					cancelThread.doStop();
				}
				stmt.close();
				if (con == null) {
					// only close if we are the one who created it
					localCon.close();
				}
				}
			} // if monitor canceled
		} // query not all-white
		return ret;
	}
}
