package com.cisco.p3.apps.reporter.templates.repository;

import com.cisco.p3.apps.reporter.conditions.ReporterConditions;
import com.cisco.p3.apps.reporter.look.Colors;
import com.cisco.p3.apps.reporter.look.Look;
import com.cisco.p3.apps.reporter.prefs.RepositoryPreference;
import com.cisco.p3.apps.reporter.templates.IPreambleProvider;
import com.cisco.p3.apps.reporter.templates.TemplateGroup;
import com.cisco.p3.apps.reporter.templates.TemplateInitializationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.apache.velocity.VelocityContext;
import org.eclipse.core.runtime.IStatus;

/**
 * An ITemplateRepository is a collection of templates, organized in
 * template groups, along with resources, such as images and libraries
 * of velocity macros.
 */
public interface ITemplateRepository extends IPreambleProvider {

	/**
	 * FileTemplateRepository matches this family by reference. Pass this constant itself, not an
	 * equal string, when joining or cancelling the initialization jobs.
	 */
	public final static String REPOSITORY_INITIALIZATION_JOB_FAMILY = "repo.init.job.family" ;
	
	public int getId () ;

    public String getName();

    public String getDescription();

    public String getStatic();

    public RepositoryPreference [] getPreferences();
    
    	
	/**
	 * Reload the repository components from the underlying files.
	 */
	public void reload() throws TemplateInitializationException;
	
	/**
     * The repository may be organized in template groups.
     */
	public ArrayList<TemplateGroup> getTemplateGroups();
    
	public TemplateGroup getTemplateGroup( String name );
	
	public TemplateGroup getTemplateGroup( int anId );

    public Look getLook();

    public Colors getColors();

    /**
     * The repository may provide a preamble.
     */
    public String getPreamble();

    /**
     * Location of the global velocity macro library.
     */
    public File getVMGlobalLibraryLocation();

	/**
	 * Was the static part not yet parsed in a context that corresponds to the current database?
	 */
	public boolean isNotInitializedStatic();
	
	public VelocityContext getParsedStaticContext() ;
	
	/**
	 * Initialize the static information of this repository.
	 */
	public void initializeStatic() throws TemplateInitializationException;
	
	
    /**
     * Unregister any hooks this repository may have set up.
     */
	public void removeHook();

	public String getVersion();

	/**
	 * Labels of mandatory preferences with no stored value. The list is empty when all of them are
	 * set.
	 */
	public ArrayList findMandatoryPrefsNotSet();

	/**
	 * FileTemplateRepository returns an empty set rather than null.
	 */
	public Set<String> getRepositorySupportedModes();
	
	public void setRepositorySupportedModes(Set modes);

	public String getRepositoryCurrentMode();
	
	/**
	 * Listeners receive REPOSITORY_CURRENT_MODE_CHANGED.
	 */
	public void setRepositoryCurrentMode(String mode);
	/**
	 * FileTemplateRepository accepts only a set with exactly one element. Any other set is logged
	 * and ignored.
	 */
	public void setRepositoryCurrentMode(Set mode);


	/**
	 * @return the status of the repository
	 */
	public IStatus getStatus();

	/**
	 * @return the repository conditions
	 */
	public ReporterConditions getReporterConditions();

	public void setConditions( ReporterConditions reporterconditions );
}
