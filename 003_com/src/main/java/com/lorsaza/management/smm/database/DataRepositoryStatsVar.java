package com.lorsaza.management.smm.database;

/**
 * Statistics of the repository.
 */
public class DataRepositoryStatsVar {
}
