package com.cisco.p3.apps.reporter.db;

import java.util.EventListener;

/**
 *  A class expressing interest in database change events
 *  should implement this interface and register itself
 *  with a DatabasesManager.
 */
public interface IDatabaseChangeListener extends EventListener {
    /**
     * Notification that the current database changed.
     * 
     * @param e
     *            A DatabaseChangeEvent object describing the event source.
     */
    public void databaseChanged(DatabaseChangeEvent e);
}
