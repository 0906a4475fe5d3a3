package com.lorsaza.management.smm.database;

/**
 * A pooled repository connection, as the repository's clients see it.
 */
public interface DbConnectionInterface {
}
