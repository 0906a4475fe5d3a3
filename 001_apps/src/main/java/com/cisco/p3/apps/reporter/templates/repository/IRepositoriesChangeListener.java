package com.cisco.p3.apps.reporter.templates.repository;

import java.util.EventListener;

/**
 * Interface for external modules to listen for events from the RepositoryManager
 * 
 */
public interface IRepositoriesChangeListener extends EventListener
{
	/**
	 * One call per event; check getEventType before using getRepositoryObject.
	 */
	void repositoriesChanged( RepositoriesChangeEvent e );
}
