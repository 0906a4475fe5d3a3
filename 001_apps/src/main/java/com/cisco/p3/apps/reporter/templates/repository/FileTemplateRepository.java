/*
 * Loads a report-template repository from a folder inside an OSGi bundle and keeps a parsed
 * Velocity context that reports share. The constructor resolves the bundle folder to a local path
 * and parses repository.xml with Commons Digester. That parse fills the description, static
 * Velocity text, preamble, template groups, preferences, conditions, colors and look, and the
 * repository then registers as a database change listener. Whenever a current database is defined,
 * the static text is parsed in a background Job; the result seeds the services hierarchy and is
 * used to check "single" preferences. Each step is announced to the repositories manager as a
 * RepositoriesChangeEvent type, and getStatus sums up database, mandatory-preference and
 * static-context state in one MultiStatus.
 */
package com.cisco.p3.apps.reporter.templates.repository;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.conditions.ReporterCondition;
import com.cisco.p3.apps.reporter.conditions.ReporterConditions;
import com.cisco.p3.apps.reporter.db.DatabaseChangeEvent;
import com.cisco.p3.apps.reporter.db.DatabasesManager;
import com.cisco.p3.apps.reporter.db.IDatabaseChangeListener;
import com.cisco.p3.apps.reporter.look.Colors;
import com.cisco.p3.apps.reporter.look.Look;
import com.cisco.p3.apps.reporter.look.presentation.ChartLook;
import com.cisco.p3.apps.reporter.look.presentation.TableLook;
import com.cisco.p3.apps.reporter.prefs.RepositoryPreference;
import com.cisco.p3.apps.reporter.prefs.RepositoryPreferences;
import com.cisco.p3.apps.reporter.templates.TemplateGroup;
import com.cisco.p3.apps.reporter.templates.TemplateInitializationException;
import com.cisco.p3.apps.reporter.util.Util;
import com.cisco.p3.apps.reporter.velocity.VelocityOutcome;
import com.cisco.p3.apps.reporter.velocity.VelocityParser;
import com.cisco.p3.apps.reporter.views.hierarchy.view.ServicesTree;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.digester.Digester;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.velocity.VelocityContext;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.views.properties.IPropertySource;
import org.osgi.framework.Bundle;
import org.xml.sax.InputSource;

/**
 * Class that represents a template repository, and initializes itself
 * from a file-system location.
 *   
 */
public class FileTemplateRepository implements ITemplateRepository, IAdaptable, IDatabaseChangeListener
{
    /**
     * Internal id of the repository.
     */
    private int id; 
    /**
     * The repository name.
     */
    private String name;
    /**
     * Description of the repository.
     */
    private String description;
    /**
     * The version of the repository.
     */
    private String version;
    /**
     * The static Velocity content, parsed to build the shared context.
     */
    private String statik;
    /**
     * Default bundle symbolic name and folder path; the three-argument constructor, which the
     * other constructor also calls, overwrites both before initialize reads them.
     */
    private String templateBundleName = "com.cisco.p3.apps.scasbbtemplates";
    private String repositoryPathName = "/templates";
    /**
     * Local file-system folder resolved from the bundle path by initialize. It is the base for
     * repository.xml, for each template group's content and for the Velocity global macro library.
     */
    private File repositoryFolder=null;
    /**
     * The collection of template groups.
     */
    private ArrayList<TemplateGroup> templateGroups = new ArrayList<TemplateGroup>();
    /**
     * The repository look.
     */
    private Look look = null;
    /**
     * The repository preferences.
     */
    private RepositoryPreferences preferences;
    /**
	 * @return the repositoryPreferences
	 */
	public RepositoryPreference[] getPreferences() {
		// Empty until setPreferences has been called, which happens when repository.xml has a
		// preferences element.
		if (preferences==null)
			return new RepositoryPreference[0];
		return preferences.getPreferences();
	}
	/**
     * The repository colors.
     */
    private Colors colors;
    /**
     * The static HTML added to each execution.
     */
    private String preamble;
    /**
     * IPropertySource for the properties view associated with the repository.
     */
    private IPropertySource propertySource;
    /**
     * Parsing static is a different Velocity run, that may take time.
     * The parsedContext is a single context which should be hook by all the templates
     */
    private VelocityContext parsedStaticContext=null;
    /**
     * Set by the Digester only when repository.xml has a conditions element; otherwise it stays
     * null.
     */
    private ReporterConditions conditions=null;
    /**
     * The modes supported by the repository.
     */
    private HashSet<String> supportedModes = new HashSet<String>();
    /**
     * Null until one of the setRepositoryCurrentMode overloads stores a value.
     */
    private String currentMode = null;
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getStatic() {
        return statik;
    }
    public void setStatic(String statik) {
        this.statik = statik;
    }
	/**
	 * @param p the repository preferences
	 */
	public void setPreferences(RepositoryPreferences p) {
		// Called by the Digester when the preferences element closes, after addPreference has run
		// for each child preference.
		this.preferences = p;
	}
	public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * 
     * @param symbolicBundleName
     * @param relativeFolderPath
     * @param modes
     * @throws TemplateInitializationException
     */
    public FileTemplateRepository( 
    		String symbolicBundleName, String relativeFolderPath, 
            Set<String> modes)
            throws TemplateInitializationException
    {
        this.templateBundleName = symbolicBundleName;
        this.repositoryPathName=relativeFolderPath;
        // The caller's set is copied, so later changes to it do not reach the repository; null
        // gives an empty set.
        if (modes==null)
        	supportedModes=new HashSet<String>();
        else
        	supportedModes=new HashSet<String>(modes);
        // initialize runs last because it needs the bundle name and folder path assigned just
        // above.
        initialize();
    }

    /**
     * 
     * @param symbolicBundleName
     * @param relativeFolderPath
     * @throws TemplateInitializationException
     */
    public FileTemplateRepository( 
    		String symbolicBundleName, String relativeFolderPath)
            throws TemplateInitializationException
    {
    	this(symbolicBundleName,relativeFolderPath,null);
    }
 
    /**
     * Initialize the repository from file system content.
     * 
     * @throws TemplateInitializationException 
     */
    private void initialize() throws TemplateInitializationException
    {
    	ReporterPlugin.logDebug("FileTemplateRepository::initialize() - starting",null);
        Bundle b;

		try
        {
            // Platform.getBundle returns null when no installed bundle has this symbolic name.
            b = Platform.getBundle(this.templateBundleName);
            if (b==null)
            {
                ReporterPlugin.logError("FileTemplateRepository::initialize - could not find template bundle "+ 
                		this.templateBundleName, null);
                throw new TemplateInitializationException("could not find template bundle "+this.templateBundleName);            	
            }
            // FileLocator.find returns null when the path does not exist in the bundle.
            URL iniURL = FileLocator.find(b, new Path(this.repositoryPathName), null);
            if (iniURL==null)
            {
                ReporterPlugin.logError("FileTemplateRepository::initialize - could not find "+this.repositoryPathName+" in the template bundle", null);
                throw new TemplateInitializationException("could not find "+this.repositoryPathName+" in the template bundle");
            }            	
            URL fileURL;
			// toFileURL gives a local file URL, extracting the content first when the bundle is
			// packed, so its path can be used as a java.io.File.
			fileURL = FileLocator.toFileURL(iniURL);
	        this.repositoryFolder = new File(fileURL.getPath());
            
		}
        catch (Exception e)
        {
            ReporterPlugin.logError("Error while locating templates folder:", e);
            // Both exceptions thrown above are also caught here and rewrapped, so every locating
            // failure reaches the caller with the "Error while locating templates folder: "
            // prefix.
            throw new TemplateInitializationException("Error while locating templates folder: "+e.getMessage());
        }
        try
        {
    		// Cleared before reading so the repository reports itself as not initialized until a
    		// new static parse succeeds; reload depends on this.
    		parsedStaticContext=null;
        	readFolder(this.repositoryFolder);
            // only if there is an active DB connection
            DatabasesManager dm=ReporterPlugin.getDefault().getDatabasesManager(); 
            // With no current database the static text is not parsed now; databaseChanged
            // schedules the parse once a database becomes current.
            if 	(dm.isCurrentDBDefined())
            	initializeStaticInTheBackground();
            // The listener registration lets databaseChanged react to later database switches;
            // removeHook takes it away again.
            dm.addDatabaseChangeListener(this);
    	}
        catch (Exception e)
        {
            ReporterPlugin.logError("Error while reading repository folder:", e);
            throw new TemplateInitializationException(e.getMessage());
        }
    }
    /**
     * Runs the static initialization as a background job.
     */
	private void initializeStaticInTheBackground() {
    		// The job name carries the repository name and version, so they must already be set
    		// from repository.xml when this runs.
    		Job initStaticJob=new Job("Initializing "+getName()+" "+getVersion()) {
    			// Lets job-manager calls that take a family, such as join or cancel, reach this
    			// job through the family key.
    			public boolean belongsTo(Object family) {
    				if (family == "repo.init.job.family")
    					return true;
    				return false;
    			}
    			protected IStatus run(IProgressMonitor monitor) {
    				ReporterPlugin.logDebug("FileTemplateRepository::initializeStaticInTheBackground - running",null);
    				try {
						initializeStatic();
					} catch (TemplateInitializationException e) {
						ReporterPlugin.logError("FileTemplateRepository::databaseChanged - when initializing static",e);
						return new Status(IStatus.ERROR,"com.cisco.p3.apps.reporter",e.getMessage(),e);
					}
					return Status.OK_STATUS;
    			}
    		};
    		// The job runs under a scheduling rule built from this repository, which decides which
    		// other jobs may run beside it.
    		initStaticJob.setRule(new RepositoryShcedulingRule(this));
            // Marks the job as user-initiated, so the workbench may show its progress to the user.
            initStaticJob.setUser(true);
			initStaticJob.schedule();
	}
    /**
     * Initialize the parsedContext from the static having the HTML content
     * that generates the global lookup.
     * @throws TemplateInitializationException 
     */
    public void initializeStatic() throws TemplateInitializationException {
    	ReporterPlugin.logDebug("FileTemplateRepository::initializeStatic - starting",null);
    	// Precondition: a current database; without one the method throws before firing any event
    	// or clearing the context.
    	if (!ReporterPlugin.getDefault().getDatabasesManager().isCurrentDBDefined())
    	{
        	ReporterPlugin.logWarning("FileTemplateRepository::initializeStatic - no active DB",null);
    		throw new TemplateInitializationException("No database has been activated");
    	}
    	// Cleared before STARTING is fired, so listeners checking isNotInitializedStatic during
    	// the parse see the repository as not ready.
    	parsedStaticContext=null;
    	ReporterPlugin.getDefault().getRepositoriesManager().fireRepositoriesChanged(this, null, RepositoriesChangeEvent.REPOSITORY_STARTING_INITIALIZATION);    	
    	VelocityContext context=VelocityParser.createStandardContext();
    	VelocityOutcome outcome;
        try {
        	// The repository folder path is passed as the Velocity global macro library location,
        	// so macros in that folder are available while the static text is parsed.
        	outcome = VelocityParser.parse(context,this.getStatic(),null,getVMGlobalLibraryLocation().getAbsolutePath());
			// Preferences are checked against the context given to the parse, before
			// parsedStaticContext is published.
			initializeRepositoryPrefs(context);
			// From here on isNotInitializedStatic returns false, unless a later step in this block
			// fails and the catch clears it.
			parsedStaticContext=outcome.getContext();
			
			/*
			 * read from the context the "valuesini" and initialize the services hierarchy
			 */
			Map services=(Map)parsedStaticContext.get("valuesini");
			// The "valuesini" entry is optional; without it the services hierarchy is left as it
			// was.
			if (null!=services)
			{
				ServicesTree.getTree().init(services);
			}
				
		} catch (Exception e) {
			ReporterPlugin.logError("initializeStatic: ",e);
			// On any failure the context is reset and NEEDS_INITIALIZATION fired;
			// FINISHED_INITIALIZATION still follows below, so listeners receive both events.
			parsedStaticContext=null;
	    	ReporterPlugin.getDefault().getRepositoriesManager().fireRepositoriesChanged(this, null, RepositoriesChangeEvent.REPOSITORY_NEEDS_INITIALIZATION);
		}
    	// Fired after success and after a caught failure alike.
    	ReporterPlugin.getDefault().getRepositoriesManager().fireRepositoriesChanged(this, null, RepositoriesChangeEvent.REPOSITORY_FINISHED_INITIALIZATION);
    }
	/**
	 * Read from the static the preferences, and sync / fill the values from them
	 */
	private void initializeRepositoryPrefs(VelocityContext context) {
		//initialize single options to the first option if they are empty
		Preferences store=ReporterPlugin.getDefault().getPluginPreferences();
		RepositoryPreference [] prefs=getPreferences();
		String [] choices;
		for (int i=0;i<prefs.length;i++)
		{
			RepositoryPreference rp=prefs[i];
			// Only preferences typed "single" (case-insensitive) are checked; other types keep
			// their stored values as they are.
			if (rp.getType().equalsIgnoreCase("single"))
			{
				String prefName=RepositoriesManager.repPrefName(this, rp);
				String val=store.getString(prefName);
				//check that the selected choice is still valid
				choices=getChoicesForPref(rp, context);
				// Example: stored value "b" while the actual values of the choices are "a" and "c"
				// makes notInChoices true, so the actual value of the first choice is stored. An
				// empty choices array leaves the stored value untouched.
				boolean notInChoices= Util.getActualQuads(choices).indexOf(val)==-1;
				if (choices.length>0 && (val==null || val.length()==0 || notInChoices))
				{
					ReporterPlugin.logWarning("setValue: "+prefName+" = "+choices[0],null);
					store.setValue(prefName,Util.getActualQuad(choices[0]));
				}
			}
		}
		// Preferences are saved once after the loop, even when no value changed.
		ReporterPlugin.getDefault().savePluginPreferences();
    }
	
	/**
     * Read the repository.xml file, and searches for templates on the template folders.
     * @param repositoryFolder
     */
    private void readFolder(File repositoryFolder) throws Exception {
        Digester digester;

        File repositoryXMLFile=new File (repositoryFolder,"repository.xml");
        // canRead is false both for a missing file and for one that cannot be read.
        if (!repositoryXMLFile.canRead())
        {
            throw new IOException("initializeFromFolder - cannot read "+repositoryXMLFile.getAbsolutePath());
        }
        digester=new Digester();
        digester.setValidating(false);
        // do not resolve external entities
        digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
        digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        
        // The repository is the bottom of the Digester stack, so each addSetNext on a direct child
        // of repository calls a method of this object, such as addTemplateGroup or setLook.
        digester.push (this);
        // Attributes of the root element are copied to matching bean properties of this object,
        // such as id, name or version.
        digester.addSetProperties ("repository");
        digester.addCallMethod ("repository/description", "setDescription", 0);
        // The body text of static is stored as-is; it is parsed only later, by initializeStatic.
        digester.addCallMethod ("repository/static", "setStatic", 0);
        digester.addCallMethod ("repository/preamble", "setPreamble", 0);
        
        digester.addObjectCreate("repository/groups/group", TemplateGroup.class);
        digester.addSetProperties("repository/groups/group");
        // addTemplateGroup runs when each group element closes, after its attributes have been set
        // on the new TemplateGroup.
        digester.addSetNext ("repository/groups/group", "addTemplateGroup");

        /*
        * adding repository preferences
       	*/        
        digester.addObjectCreate("repository/preferences", RepositoryPreferences.class);
        // Each preference is pushed above the RepositoryPreferences container, so addPreference is
        // called on that container rather than on the repository.
        digester.addObjectCreate("repository/preferences/preference", RepositoryPreference.class);
        digester.addSetProperties("repository/preferences/preference");
        digester.addSetNext("repository/preferences/preference", "addPreference");
        digester.addSetNext("repository/preferences", "setPreferences");
       	
        /*
        * adding conditions
       	*/
        
        digester.addObjectCreate("repository/conditions", ReporterConditions.class);
        // Conditions follow the same container pattern as preferences; the message texts are read
        // from child elements, not from attributes.
        digester.addObjectCreate("repository/conditions/condition", ReporterCondition.class);
        digester.addSetProperties("repository/conditions/condition");
        digester.addCallMethod ("repository/conditions/condition/errmessage", "setErrMessage", 0);
        digester.addCallMethod ("repository/conditions/condition/okmessage", "setOkMessage", 0);
        digester.addSetNext("repository/conditions/condition", "addCondition");
        digester.addSetNext("repository/conditions", "setConditions");

        /*
        * adding colors info
       	*/        
        
        digester.addObjectCreate("repository/colors", Colors.class);
        digester.addSetProperties("repository/colors");
        digester.addSetNext("repository/colors", "setColors");

        /*
        * adding look info
       	*/        
        
        digester.addObjectCreate("repository/look", Look.class);

        digester.addObjectCreate("repository/look/chart", ChartLook.class);
        digester.addSetProperties("repository/look/chart");
        digester.addSetNext("repository/look/chart", "setChartLook");
        
        digester.addObjectCreate("repository/look/table", TableLook.class);
        digester.addSetProperties("repository/look/table");
        digester.addSetNext("repository/look/table", "setTableLook");
        
        // The css element sits inside chart, so its body goes to the ChartLook then on top of the
        // stack.
        digester.addCallMethod ("repository/look/chart/css", "setCss", 0);
        digester.addSetNext ("repository/look", "setLook");
        
        // The reader is closed in the finally block even when parsing throws.
        FileReader reader=new FileReader(repositoryXMLFile);
        try {
            digester.parse (new InputSource(reader));
        } finally {
            reader.close();
        }

    }
    public File getVMGlobalLibraryLocation() {
        // Null while initialize has not yet resolved the folder, or when it failed before doing
        // so.
        return this.repositoryFolder;
    }
    public void reload() throws TemplateInitializationException {
        // Groups are reset before re-reading, or addTemplateGroup would reject every re-read group
        // as a duplicate name. If initialize then throws, the list holds only the groups read
        // before the failure.
        templateGroups=new ArrayList<TemplateGroup>();
        initialize();
    }
    public ArrayList findMandatoryPrefsNotSet() {
    	ArrayList notSet=new ArrayList();
		// Collects the labels, not the names, of mandatory preferences whose stored value is null
		// or empty; getStatus turns each into an error child.
		for (int i=0;i<getPreferences().length;i++) {
			RepositoryPreference pref=getPreferences()[i];
			if (pref.isMandatory())
			{
				String prefname=RepositoriesManager.repPrefName(this, pref);
				String prefval=ReporterPlugin.getDefault().getPreferenceStore().getString(prefname);
				if (prefval==null || prefval.equals(""))
					notSet.add(pref.getLabel());
			}
		}
		return notSet;
	}
    /**
     * Adds the template group to the repository.
     * @param group
     */
    public void addTemplateGroup(TemplateGroup group) {
    	try {
    		// The group reads its content before the duplicate check; any exception is logged and
    		// the group is dropped without being added.
    		group.initializeFromFolder(this.repositoryFolder);
    		Iterator i=templateGroups.iterator();
    		while (i.hasNext()) {
    			TemplateGroup g=(TemplateGroup) i.next();
    			// The reference comparison makes two null names count as equal; on a duplicate the
    			// group added first is kept.
    			if (g.getName()==group.getName() || (g.getName()!=null && g.getName().equals(group.getName()))){
    	            ReporterPlugin.logError("FileTemplateRepository::addTemplateGroup - ignoring duplicate group name "+group.getName(),null);
    				return;
    			}
    		}
    		// The back-reference is set only on groups that were accepted.
    		group.setRepository(this);
    		templateGroups.add(group);
    	}
    	catch (Exception e) {
            ReporterPlugin.logError("FileTemplateRepository::addTemplateGroup:", e);
        }
    }
    /**
     * Returns the ArrayList
     * @return the ArrayList
     */
    public ArrayList<TemplateGroup> getTemplateGroups() {
        // Returns the field itself, so changes made by callers affect the repository's groups.
        return templateGroups;
    }

    public TemplateGroup getTemplateGroup(String name) {
        for (int i=0;i<templateGroups.size();i++) {
        	TemplateGroup group=templateGroups.get(i);
        	// Linear search that returns the first group whose name matches.
        	if (group.getName().equals(name)) return group; 
        }
        return null;
    }
    
    public TemplateGroup getTemplateGroup(int id) {
        for (int i=0;i<templateGroups.size();i++) {
        	TemplateGroup group=templateGroups.get(i);
        	if (group.getId()==id) return group; 
        }
        return null;
    }
    /**
     * Returns the preamble
     * @return the preamble
     */
    public String getPreamble() {
    	return preamble;
    }
    public void setPreamble(String preamble) {
    	this.preamble=preamble;
    }
    /**
     * Returns the look
     * @return the look
     */
    public Look getLook() {
    	return look;
    }
    /**
     * Sets the look
     * @param look the look 
     */
    public void setLook(Look look) {
        this.look=look;
    }

    /**
     * Returns the version
     * @return the version
     */
    public String getVersion() {
    	return version;
    }
    /**
     * Sets the repository's version
     * @param version the version 
     */
    public void setVersion(String version) {
        this.version=version;
    }
    /**
     * Remove the database change listener 
     */
	public void removeHook() {
		ReporterPlugin.logDebug("FileTemplateRepository::removeHook - activated for "+getName(),null);
		ReporterPlugin.getDefault().getDatabasesManager().removeDatabaseChangeListener(this);
	}    
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
	public String getFullPreamble() {
		return getPreamble();
	}
	/**
	 * @return the repositoryFolder
	 */
	File getRepositoryFolder() {
		return repositoryFolder;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// The property source is created on first request and cached; any other adapter type
		// returns null.
		if (adapter == IPropertySource.class) {
			if (propertySource == null)
				propertySource = new RepositoryPropertySource(this);
			return propertySource;
		}

		return null;
	}
	
	public boolean isNotInitializedStatic() {
		// True before the first successful static parse, while a new parse is running, and after
		// one fails.
		if (parsedStaticContext==null)
			return true;
		return false;
	}
	/**
	 * @return the parsed static context, or null if not initialized
	 */
	public VelocityContext getParsedStaticContext() {
		return parsedStaticContext;
	}
	/**
	 * {@inheritDoc}
	 */
	public void databaseChanged(DatabaseChangeEvent event) {
		ReporterPlugin.logDebug("FileTemplateRepository::databaseChanged to "+event.getNewDB()+" - initializing static",null);
    	// Listeners learn that the repository needs initialization before any job starts; when the
    	// new database is null, no job is scheduled and the previous parsed context stays.
    	ReporterPlugin.getDefault().getRepositoriesManager().fireRepositoriesChanged(this, null, RepositoriesChangeEvent.REPOSITORY_NEEDS_INITIALIZATION);
    	if (event.getNewDB()!=null)
    		initializeStaticInTheBackground();
   	}
	public IStatus getStatus(){
		MultiStatus status=null;
		ArrayList prefs=findMandatoryPrefsNotSet();
		boolean isdefV=ReporterPlugin.getDefault().getDatabasesManager().isCurrentDBDefined();
		// OK needs a current database and no unset mandatory preference. The static-context state
		// is not part of this test; with an OK base, the WARNING child added below raises the
		// result to WARNING.
		boolean okV=isdefV && prefs.size()==0;
		int sevV=okV?IStatus.OK:IStatus.ERROR;
		String msgV=okV?"Repository status OK":"Cannot execute reports in "+getName()+" "+getVersion();
		status=new MultiStatus("com.cisco.p3.apps.reporter", sevV, msgV, null);
		if (isdefV)
			status.merge(new Status(IStatus.OK,"com.cisco.p3.apps.reporter","A current database connection is defined."));
		else
			status.merge(new Status(IStatus.ERROR,"com.cisco.p3.apps.reporter","A current database connection is not defined."));
		if (prefs.size()!=0){
			Status [] children=new Status[prefs.size()];
			for (int i=0;i<prefs.size();i++) {
				String prefname=(String)prefs.get(i);
				children[i]=new Status(IStatus.ERROR,"com.cisco.p3.apps.reporter","mandatory preference \""+prefname+"\" is not set.");
			}
			// MultiStatus.merge adds the children of a multi-status, so each per-preference error
			// becomes a direct child of the result.
			MultiStatus prefsStatus=new MultiStatus("com.cisco.p3.apps.reporter", IStatus.ERROR, children, "Not all mandatory preferences are set", null);
			status.merge(prefsStatus);
		}
		else
			status.merge(new Status(IStatus.OK,"com.cisco.p3.apps.reporter","All mandatory preferences are set."));
		if (isNotInitializedStatic())
			status.merge(new Status(IStatus.WARNING,"com.cisco.p3.apps.reporter","\""+getName()+" "+getVersion()+"\" is not initialized"));
		return status;
	}
	/**
	 * Sets the repository conditions.
	 * @param conditions
	 */
	public void setConditions(ReporterConditions conditions) {
		this.conditions=conditions;
	}
	/**
	 * Returns the repository conditions.
	 * @return the conditions
	 */
	public ReporterConditions getReporterConditions() {
		return conditions;
	}	
    /**
	 * @param colors
	 *            the colors to set
	 */
	public void setColors(Colors colors) {
		this.colors = colors;
	}
	/**
	 * @return the colors
	 */
	public Colors getColors() {
		return colors;
	}
	public Set<String> getRepositorySupportedModes() {
		return supportedModes;
	}
	public void setRepositorySupportedModes(Set modes) {
		if (modes==null)
			supportedModes=new HashSet<String>();
		else
			supportedModes=new HashSet<String>(modes);
    	// Listeners receive the new copied set as the event object.
    	ReporterPlugin.getDefault().getRepositoriesManager().fireRepositoriesChanged(this, supportedModes, RepositoriesChangeEvent.REPOSITORY_SUPPORTED_MODES_CHANGED);
	}
	public String getRepositoryCurrentMode() {
		return currentMode;
	}
	public void setRepositoryCurrentMode(String mode) {
		currentMode=mode;
    	// The event carries the supported modes set, not the new current mode.
    	ReporterPlugin.getDefault().getRepositoriesManager().fireRepositoriesChanged(this, supportedModes, RepositoriesChangeEvent.REPOSITORY_CURRENT_MODE_CHANGED);
	}
	public void setRepositoryCurrentMode(Set modeSet) {
		Object mode=null;
		// Only a set with exactly one element is accepted; null, empty or larger sets log a
		// warning and leave the current mode unchanged.
		if (
				(modeSet!=null)
				&&
				(modeSet.size()==1)
			)
		{
			// The single element is converted with toString, so a set holding "live" sets the
			// current mode to "live".
			mode=modeSet.toArray()[0];
			setRepositoryCurrentMode(mode.toString());
		}
		else
			ReporterPlugin.logWarning("FileTemplateRepository::setRepositoryCurrentMode() - bad mode",null);
		
	}
	
	
	public static String [] getChoicesForPref(RepositoryPreference pref,VelocityContext params) {
	    String prefname=pref.getName();
	    String source=pref.getSource();
	    // The preference's source names a key in the context; a null context or a missing key
	    // gives an empty array, which leaves the stored preference value as it is.
	    if (params==null || !(params.containsKey(source))){
	        ReporterPlugin.logError("FileTemplateRepository::getChoicesForPref - can't find choices for preference "+prefname+" source "+source,null);
	        return new String[0];
	    }
	    Object choices=params.get(source);
	    // Only AbstractList values such as ArrayList are accepted; any other type gives an empty
	    // array. Elements that are not Strings make toArray throw ArrayStoreException.
	    if (choices instanceof AbstractList)
	    {
	        AbstractList cList=(AbstractList)choices;
	        String [] options=new String[cList.size()];
	        cList.toArray(options);
	        return options;
	    }
        ReporterPlugin.logError("FileTemplateRepository::getChoicesForPref - choices are not in list",null);
	    return new String[0];
	}

}
