package com.lorsaza.management.umserver.networkmodel.events;

/**
 * Listens to the changes of the domains' elements, through the event manager.
 */
public interface DomainElementEventListener
{
	void domainElementAdded(DomainEvent event);
	void domainElementRemoved(DomainEvent event);
	void domainElementsAdded(DomainEvent event);
	void domainElementsRemoved(DomainEvent event);
}
