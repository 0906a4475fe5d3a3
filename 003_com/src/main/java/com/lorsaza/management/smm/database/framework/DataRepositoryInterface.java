package com.lorsaza.management.smm.database.framework;

/**
 * The repository as its observers see it.
 */
public interface DataRepositoryInterface {
}
