package com.lorsaza.management.smm.database.framework;

import com.lorsaza.management.smm.database.SmDbConnection;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;

/**
 * A component that keeps its own tables in the repository. It registers with
 * DataRepositoryTimesTenImpl.registerRepositoryObserver before the repository is set up.
 */
public interface DataRepositoryObserver {

    public String getName();

    /**
     * Called for each pooled connection the repository creates.
     */
    public void setDbConnection(SmDbConnection con);

    /**
     * @param tableNames the names of the tables in the repository
     * @return true if every table the observer needs is there
     */
    public boolean sanityCheck(HashSet tableNames);

    public void createTables(Connection con, Statement stmt) throws SQLException;

    public boolean createNonExistingTables(Connection con, Statement stmt, HashSet tableNames, boolean isMain) throws SQLException;

    public boolean upgradeExistingTables(Connection con, Statement stmt, HashSet tableNames, boolean isMain) throws SQLException;

    public void dropAllTables(Connection con) throws SQLException;

    public void printInformation(PrintWriter out, Statement stmt) throws SQLException;
}
