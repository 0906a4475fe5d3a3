package com.lorsaza.management.smm.database.framework;

import com.lorsaza.management.smm.database.DbConnectionInterface;
import com.lorsaza.management.smm.database.SmDbConnection;

import java.sql.SQLException;

/**
 * The part of a pooled repository connection that belongs to one observer: the observer's own
 * prepared statements on that connection. An observer creates one for each connection it is
 * given and registers it with SmDbConnection.addClientDbConnection.
 */
public abstract class BaseDBConnection {

    private DbConnectionInterface connection;

    protected BaseDBConnection(DbConnectionInterface connection) {
        this.connection = connection;
    }

    public DbConnectionInterface getConnection() {
        return connection;
    }

    /**
     * Prepares the observer's statements; called when the pooled connection prepares its own.
     */
    public abstract void prepareStatements(SmDbConnection con) throws SQLException;
}
