package com.lorsaza.management.smm.database;

import java.sql.SQLException;

/**
 * Carries an SQLException through the repository methods that declare none.
 */
public class DBSqlException extends RuntimeException {

    public DBSqlException(SQLException cause) {
        super(cause.getMessage(), cause);
    }
}
