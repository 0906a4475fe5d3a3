/*
 * Reads and writes named byte values of lorsaza.keys_values through six statements prepared once
 * on the connection and reused by every call. Each call sets its parameters on the shared
 * statement and runs it. A ResultSet from getValue or getNamesByPrefix is therefore closed by the
 * next call of the same method, as JDBC closes a statement's open result when it runs again.
 * Prefix lookups and deletes match with LIKE under '!' escapes, so wildcards in a prefix match
 * only themselves.
 */
package com.lorsaza.management.smm.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The connection to the local (not replicated) repository, a store of named byte values in
 * lorsaza.keys_values. Each change is committed on its own.
 */
public class LocalConnection {

    private Connection con;
    private PreparedStatement getValueStatement;
    private PreparedStatement getNamesByPrefixStatement;
    private PreparedStatement insertKeyValueStatement;
    private PreparedStatement updateKeyValueStatement;
    private PreparedStatement deleteKeyStatement;
    private PreparedStatement deleteByPrefixStatement;

    public LocalConnection(Connection con) throws SQLException {
        this.con = con;
        getValueStatement = con.prepareStatement("SELECT value FROM lorsaza.keys_values WHERE name=?");
        getNamesByPrefixStatement = con.prepareStatement("SELECT name FROM lorsaza.keys_values WHERE name LIKE ? ESCAPE '!' ORDER BY name");
        insertKeyValueStatement = con.prepareStatement("INSERT INTO lorsaza.keys_values (name, value) VALUES (?, ?)");
        updateKeyValueStatement = con.prepareStatement("UPDATE lorsaza.keys_values SET value=? WHERE name=?");
        deleteKeyStatement = con.prepareStatement("DELETE FROM lorsaza.keys_values WHERE name=?");
        deleteByPrefixStatement = con.prepareStatement("DELETE FROM lorsaza.keys_values WHERE name LIKE ? ESCAPE '!'");
    }

    /**
     * '!' must be doubled first: "a!%" becomes "a!!%" and then "a!!!%". Escaping '%' first would
     * give "a!!%" and then "a!!!!%", which matches a different name.
     */
    private static String escapeLike(String s) {
        return s.replace("!", "!!").replace("%", "!%").replace("_", "!_");
    }

    public ResultSet getValue(String name) throws SQLException {
        getValueStatement.setString(1, name);
        return getValueStatement.executeQuery();
    }

    public ResultSet getNamesByPrefix(String prefix) throws SQLException {
        // A prefix of "50_" becomes "50!_%", so it finds "50_x" but not "50ax".
        getNamesByPrefixStatement.setString(1, escapeLike(prefix) + '%');
        return getNamesByPrefixStatement.executeQuery();
    }

    public void insertKeyValue(String name, byte[] value) throws SQLException {
        insertKeyValueStatement.setString(1, name);
        insertKeyValueStatement.setBytes(2, value);
        insertKeyValueStatement.executeUpdate();
    }

    /**
     * The value is the first parameter and the name the second, as in the SQL. A name with no row
     * updates nothing, and no error is raised.
     */
    public void updateKeyValue(String name, byte[] value) throws SQLException {
        updateKeyValueStatement.setBytes(1, value);
        updateKeyValueStatement.setString(2, name);
        updateKeyValueStatement.executeUpdate();
    }

    public void deleteKey(String name) throws SQLException {
        deleteKeyStatement.setString(1, name);
        deleteKeyStatement.executeUpdate();
    }

    public void deleteByPrefix(String prefix) throws SQLException {
        deleteByPrefixStatement.setString(1, escapeLike(prefix) + '%');
        deleteByPrefixStatement.executeUpdate();
    }

    public Statement createStatement() throws SQLException {
        return con.createStatement();
    }

    public void close() throws SQLException {
        con.close();
    }
}
