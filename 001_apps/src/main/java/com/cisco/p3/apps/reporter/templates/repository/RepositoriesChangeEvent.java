package com.cisco.p3.apps.reporter.templates.repository;

import java.util.EventObject;

/**
 * Event object describing an event repository state change.
 *
 *
 */
public class RepositoriesChangeEvent extends EventObject {
	private static final long serialVersionUID = 3258133548434536501L;

    public static final int REPOSITORY_ADDED   		=0;
    public static final int REPOSITORY_REMOVED      =1;
    public static final int REPOSITORY_NEEDS_INITIALIZATION      =2;
    /**
     * The value 22 is out of sequence. Compare event types with these constants, never by range or
     * order.
     */
    public static final int REPOSITORY_STARTING_INITIALIZATION      =22;
    public static final int REPOSITORY_FINISHED_INITIALIZATION      =3;
    public static final int REPOSITORY_FINISHED_RELOADING   =4;
    public static final int TEMPLATE_ADDED_INSTANCE     	=5;
    public static final int TEMPLATE_REMOVED_INSTANCE       =6;
    public static final int REPOSITORY_SUPPORTED_MODES_CHANGED  =7;
    public static final int REPOSITORY_CURRENT_MODE_CHANGED  =8;
    public static final int TEMPLATE_RENAME_INSTANCE    	=9;
    /**
     * Catch-all for changes not covered by the other types.
     */
    public static final int REPOSITORY_OTHER				=99;
    
    private ITemplateRepository repository;
    /**
     * Optional detail of the change. Mode events carry the supported-modes set, and initialization
     * events carry null.
     */
    private Object repositoryObject;
    private int eventType;
    /**
     * Not set by the constructor, so it stays 0 unless the creator assigns it.
     */
    public long time;

    /**
     * Returns the repositoryObject
     * @return the repositoryObject
     */
    public Object getRepositoryObject() {
       return repositoryObject;
    }

    /**
     * Constructs a RepositoriesChangeEvent with the given source
     * @param source      the object on which the Event initially occurred.
     * @param repository  the repository that changed
     * @param repositoryObject    an object that helps to characterize the change
     * @param eventType   the type of the change
     */
    public RepositoriesChangeEvent(Object source,
                               ITemplateRepository repository,
                               Object repositoryObject,
                               int eventType
                               ) {
        super(source);
        this.repository=repository;
        this.repositoryObject=repositoryObject;
        this.eventType=eventType;
    }

    /**
     * Returns the type of the event
     * @return the eventType
     */
	public int getEventType()
	{
		return this.eventType;
	}
	public ITemplateRepository getRepository()
	{
		return repository;
	}
	
   
}
