package com.lorsaza.management.smm.database;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Tells the errors that put the repository itself in question (lost connection, exhausted
 * space, system errors) from those of a single statement (constraints, data, syntax), by the
 * class of the SQLState.
 */
public class TimesTenErrors {

    // connection exception, insufficient resources, operator intervention, system error
    private static final String[] CRITICAL_SQL_STATE_CLASSES = {"08", "53", "57", "58"};

    public static boolean isCriticalError(SQLException ex) {
        return isCritical(ex.getSQLState());
    }

    public static boolean isCriticalWarning(SQLWarning warning) {
        return warning != null && isCritical(warning.getSQLState());
    }

    private static boolean isCritical(String sqlState) {
        if (sqlState == null || sqlState.length() < 2) return false;
        for (int i = 0; i < CRITICAL_SQL_STATE_CLASSES.length; i++) {
            if (sqlState.startsWith(CRITICAL_SQL_STATE_CLASSES[i])) return true;
        }
        return false;
    }
}
