/*
 * Logs each SQLException or SQLWarning of a chain, one line per link, following getNextException
 * or getNextWarning until null. Critical exceptions are logged as errors with their stack trace,
 * and others as warnings. Critical warnings are errors, and others are debug lines written only
 * when debug is enabled.
 */
package com.lorsaza.management.smm.database;

import java.sql.SQLException;
import java.sql.SQLWarning;

import org.apache.log4j.Logger;

/**
 * Writes SQL exceptions and warnings, with every chained one, to a log. Critical ones are logged
 * as errors with their stack trace.
 */
public class SqlInfoDumper {

    public static void reportSQLException(SQLException ex, Logger logger, boolean isCritical) {
        for (SQLException e = ex; e != null; e = e.getNextException()) {
            if (isCritical) {
                logger.error(describe("SQLException", e), e);
            } else {
                logger.warn(describe("SQLException", e));
            }
        }
    }

    public static void reportSQLWarning(SQLWarning warning, Logger logger, boolean isCritical) {
        for (SQLWarning w = warning; w != null; w = w.getNextWarning()) {
            if (isCritical) {
                logger.error(describe("SQLWarning", w));
            } else if (logger.isDebugEnabled()) {
                logger.debug(describe("SQLWarning", w));
            }
        }
    }

    /**
     * Every line reads "kind: message (SQLState s, error code n)".
     */
    private static String describe(String kind, SQLException e) {
        return kind + ": " + e.getMessage() + " (SQLState " + e.getSQLState() + ", error code " + e.getErrorCode() + ')';
    }
}
