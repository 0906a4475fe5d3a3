package com.lorsaza.management.smm.database;

/**
 * Gives the components of the server the one subscriber repository. Whoever starts the server
 * sets the repository up (DataRepository.setup) with the configuration loaded.
 */
public class DBFactory {

    private static DataRepository dataRepository = null;

    public static synchronized DataRepository getDataRepository() {
        if (dataRepository == null) {
            dataRepository = new DataRepositoryTimesTenImpl();
        }
        return dataRepository;
    }
}
