/*
 * Keeps one configured run of a report template: its parameter values, its save file in the
 * template's state directory, and the Velocity contexts that turn four SQL scripts into queries.
 * initialize fills the settings in a fixed order (values copied from another provider, then
 * template defaults for still-unset names, then remembered plugin preferences) and builds the base
 * context before registering for repository and preference events. Those events null or rebuild
 * the base context, which executeSQL needs. executeSQL layers a per-run context over the base,
 * renders the before, main, after and cleanup scripts, runs them on one connection and keeps only
 * the main query's rows. getStatus reports whether a run can start.
 */
package com.cisco.p3.apps.reporter.instance;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.db.CachedResultSet;
import com.cisco.p3.apps.reporter.db.ConnectionManager;
import com.cisco.p3.apps.reporter.db.Query;
import com.cisco.p3.apps.reporter.prefs.RepositoryPreference;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.TemplateSchedulingRule;
import com.cisco.p3.apps.reporter.templates.param.IParametersSettingProvider;
import com.cisco.p3.apps.reporter.templates.param.PTDatetime;
import com.cisco.p3.apps.reporter.templates.param.Parameter;
import com.cisco.p3.apps.reporter.templates.repository.IRepositoriesChangeListener;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesChangeEvent;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesManager;
import com.cisco.p3.apps.reporter.util.Util;
import com.cisco.p3.apps.reporter.velocity.VelocityOutcome;
import com.cisco.p3.apps.reporter.velocity.VelocityParser;
import com.cisco.p3.apps.reporter.views.report.ReportView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Holds the information needed to produce a given report more than
 * once. Normally this is the template and the parameter values.
 * It also keeps the velocity contexts used to generate the SQL
 * and the last cachedResultSet.
 * 
 * An instance is saved by saveToDisk, which writes its id, its name
 * and then the object itself via ObjectOutputStream.
 */
public class ReportInstance implements
	IParametersSettingProvider, IRepositoriesChangeListener, Serializable,
	IAdaptable, IPropertyChangeListener 
{
	private static final long serialVersionUID = 3258688823331665203L;
	/**
	 * Prefix and extension frame every instance file name; makeInstFileName and
	 * instFileNameRegexForTemplate build the same pattern, so changing either constant affects
	 * both saving and matching saved files.
	 */
	public static final String RPT_FILE_EXTENSION = ".dat";
	public static final String RPT_FILE_PREFIX    = "rpt_";
	
	/**
	 * name, id, paramSettings and temporary are the only non-transient fields, so they are the
	 * only state written by saveToDisk and restored when the object is read back.
	 */
	private String name; // not final for the sake of serialization
	private int id; // not final for the sake of serialization
	/**
	 * Maps parameter name to its string value; the literal value "(not set)" is stored like any
	 * other but hasSetting treats it as absent.
	 */
	private HashMap paramSettings = new HashMap();

	/**
	 * Transient fields are null after the object is read back, because Java field initializers do
	 * not run on deserialization, so initialize must be called before any method that uses them.
	 */
	private transient HashMap allParams = new HashMap();
	private transient String[] allParamNames = null;
	private transient Template template = null;
	
	// this should be reinitialized whenever
	// the ReportInstance is instantiated
	private transient CachedResultSet crs = null;
	
	// base for execution, rebuilt when the repository changes
	private transient VelocityContext baseExecutionVelocityContext = null;
	// context while executing - valid for one execution
	// of sql
	private transient VelocityContext executionVelocityContext = null;

	/**
	 * Created lazily by getAdapter and reused for every later IPropertySource request.
	 */
	private transient ReportInstancePropertySource propertySource = null;
	private transient ReportView myReportView = null;

    // if true means, do not save instance - good for doing
    // one-time config checks.
	private boolean temporary = false;
	
	/**
	 * Initializes the parameter settings and the velocity context,
	 * and registers this instance as a listener to the repositories
	 * and the preference store.
	 * @param _template
	 */
	public ReportInstance(Template _template) {
		// A one-argument construction is never temporary.
		this(_template,false);
	}
	/**
	 * The flag is set before initialize so it is already in place while settings are filled and
	 * listeners are added.
	 */
	public ReportInstance(Template _template, boolean _temporary) {
		setTemporary(_temporary);
		// With no previous provider, settings come only from template defaults and remembered
		// preferences.
		initialize(_template,null,false);
	}
	
	/**
	 * Also callable on an existing instance, for example a read-back one, whose paramSettings
	 * already hold saved values; registration added here is undone only by removeHook.
	 */
	public void initialize(Template _template, IParametersSettingProvider previousInst, boolean useEntities) 
	{
		template = _template;
		
		// allParams and allParamNames must describe the same parameters, since getParamForName
		// scans the array and then reads the map.
		allParams = _template.getAllParameters();
		allParamNames = new String[allParams.size()];
		allParams.keySet().toArray(allParamNames);

		// Copying comes first, so copied values count as existing settings and the default step
		// below does not overwrite them.
		if (previousInst != null)
			copySettingsFrom(previousInst,useEntities);
		
		for (int i = 0; i < allParamNames.length; i++) {
			String paramName = allParamNames[i];
			// do not reset existing param settings,
			// i.e. those loaded from disk
			
			if(!hasSetting(paramName) && hasDefaultValue(paramName))
				setSetting(paramName,
						((Parameter)allParams.get(paramName)).getDefaultval());
		}
		// Runs last and calls setSetting whenever a stored preference exists, so a remembered
		// value wins over both copied values and defaults.
		fillInRememberedSettings();
		
		
		// May leave the base context untouched if the repository is not ready; the listeners below
		// rebuild it later.
		createVelocityContext();
		
		// add listeners
		ReporterPlugin.logDebug("Adding listeners",null);
		ReporterPlugin.getDefault().getRepositoriesManager().addRepositoriesChangeListener(this);

		ReporterPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);

	}
	
	/**
	 * Applies values stored in the plugin preferences for
	 * parameters marked as remembered.
	 */
	private void fillInRememberedSettings() {
		// Only parameters marked remember are checked, and only when a preference under their
		// derived key already exists.
		Preferences prefs = ReporterPlugin.getDefault().getPluginPreferences();
		for (int i = 0; i < allParamNames.length; i++) {
			String paramName = allParamNames[i];
			Parameter cparam = getParamForName(paramName);
			if (cparam.isRemember()) {
				String prefName = Parameter.getPrefNameForParam(paramName);
				if (prefs.contains(prefName)) {
					setSetting(paramName,prefs.getString(prefName));
				}
			}
		} // for i
	}
	
	public void setName(String _name) {
		name = _name;
	}
	public void setId(int _id) {
		id = _id;
	}
	public String getName() {
		return name;
	}
	public int getId() {
		return id;
	}

	public void saveToDisk() throws IOException {
		// Needs template set, so it only works after initialize.
		saveToDisk(getTemplate().getStateDirectory());
	}
	
	/**
	 * Writes this instance into the given directory, creating
	 * the directory if it does not exist.
	 * @param _directory
	 */
	private void saveToDisk(File _directory) 
		throws IOException
	{
		// The result of mkdirs is not checked; a directory that cannot be created shows up as an
		// IOException from FileOutputStream.
		if (!_directory.exists())
			_directory.mkdirs();
		// Example: repository id 3, group id 7, template id 12 and instance id 5 give
		// rpt_3-7-12-5.dat.
		String instFileName = makeInstFileName();
		File instFile = new File(_directory,instFileName);
		// on failure remove the partial file and rethrow
		FileOutputStream fileStream = null;
		try {
			fileStream = new FileOutputStream(instFile);
			ObjectOutputStream stream = new ObjectOutputStream(
					fileStream); 
			// The id and name are written ahead of the object so a reader can get them without
			// deserializing the whole instance; a reader must consume them in this order.
			stream.writeInt(getId());
			stream.writeUTF(getName());
			stream.writeObject(this);
			stream.close();
		} catch (IOException ex) {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException closeEx) {
					// keep the original exception
				}
			}
			// Deleting after any write failure avoids leaving a truncated file that would later
			// fail to deserialize.
			instFile.delete();
			throw ex;
		}
	}
	
	private String makeInstFileName() {
		StringBuffer instPath = new StringBuffer();
		instPath.append(RPT_FILE_PREFIX);
		// rep-grp-tmp_id-inst_id
		instPath
            .append(getTemplate().getRepository().getId()).append("-")
            .append(getTemplate().getGroup().getId()).append("-")
			.append(getTemplate().getId()).append("-")
			.append(getId()).append(RPT_FILE_EXTENSION);
		return instPath.toString();
	}
	/**
	 * Matches the file names of every instance of the template, with [0-9]+ standing for the
	 * instance id, e.g. rpt_3-7-12-[0-9]+.dat matches both rpt_3-7-12-5.dat and rpt_3-7-12-40.dat.
	 */
	public static String instFileNameRegexForTemplate(Template t) {
		StringBuffer instPath = new StringBuffer();
		instPath.append(RPT_FILE_PREFIX);
		// rep-grp-tmp_id-inst_id
		instPath
		   .append(t.getRepository().getId()).append("-")
		   .append(t.getGroup().getId()).append("-")
		   .append(t.getId()).append("-")
		   .append("[0-9]+").append(RPT_FILE_EXTENSION);
		return instPath.toString(); 
	}
	
	/**
	 * remove from listener lists of other Plugin components
	 * so it can be freeed.
	 *
	 */
	public void removeHook() {
		// Without this the repositories manager and preference store keep references to the
		// instance and keep calling its listener methods.
		ReporterPlugin.getDefault().getRepositoriesManager().removeRepositoriesChangeListener(this);
		ReporterPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}
	
	public void dispose() {
		// Only drops the cached rows; listeners stay registered until removeHook is called.
		crs = null;	
	}
	
	// commence save operation
	public void saveToDiskAsync() {
		final Template template = getTemplate();
		String jobName = "saving " + template.getName() + "/" +
		    getName() + "(" + template.getId() + "/" + getId();
		// Saving runs as a background job, so the caller returns before the file exists; an
		// IOException becomes an ERROR status and a log entry rather than being thrown.
		Job j = new Job(jobName) 
		{
			 protected IStatus run(IProgressMonitor monitor) {
			        try {
						saveToDisk();
					} catch (IOException e) {
                        ReporterPlugin.logError("ReportInstance::saveToDiskAsync - ",e);
                        return new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", IStatus.ERROR,
                            "could not save report",e);						
					}
                    return Status.OK_STATUS;
			   }
		};
		// The save and remove jobs both use a rule built from the same template; whether they may
		// overlap is decided by that rule's conflict check in the jobs framework.
		j.setRule(new TemplateSchedulingRule(template));
		j.setPriority(Job.DECORATE);
		// System jobs are not shown to the user as progress, and DECORATE is the lowest job
		// priority.
		j.setSystem(true);
		j.schedule();
	}
	
	// commence remove operation
	public void removeFromDiskAsync() {
		final Template template = getTemplate();
		String jobName = "removing " + template.getName() + "/" +
		    getName() + "(" + template.getId() + "/" + getId();
		// Same job setup as saveToDiskAsync, so the remove runs with the same rule and priority.
		Job j = new Job(jobName) 
		{
			 protected IStatus run(IProgressMonitor monitor) {
			        try {
						removeFromDisk();
					} catch (IOException e) {
                        ReporterPlugin.logError("ReportInstance::removeFromDiskAsync - ",e);
						return new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", IStatus.ERROR,
								"could not remove report",e);
					}
			        return Status.OK_STATUS;
			   }
		};
		j.setRule(new TemplateSchedulingRule(template));
		j.setPriority(Job.DECORATE);
		j.setSystem(true);
		j.schedule();
	}
	
	private void removeFromDisk() throws IOException {
		removeFromDisk(getTemplate().getStateDirectory());
	}
	private void removeFromDisk(File _directory) throws IOException {
		String instFileName = makeInstFileName();
		File instFile = new File(_directory,instFileName);
		// A failed delete, including a file that never existed, is only logged and the method
		// returns normally.
		if(!instFile.delete())
            ReporterPlugin.logError("ReportInstance::removeFromDisk - could not remove " +
					getName(),null);
	}

	public Template getTemplate() {
		return template;
	}

	public boolean hasSetting(String paramName) {
		// Example: a stored "(not set)" or a name never stored both give false; any other stored
		// value, including an empty string, gives true.
		if(paramSettings.containsKey(paramName) &&
		   ((String)paramSettings.get(paramName)).equals("(not set)") == false)
			return true;
		return false;
	}
	private boolean hasDefaultValue(String paramName) {
		if (getParamForName(paramName).getDefaultval() != null) {
			return true;
		}
		return false;
	}
	
	public String getSetting(String paramName) {
		// Unlike hasSetting this returns the raw stored value, so it can return "(not set)".
		if (paramSettings.containsKey(paramName)) {
			return (String)paramSettings.get(paramName);
		}
		return null;
	}
	/**
	 * Preferences are written only when the caller asks and the parameter is marked remember, and
	 * they are saved to disk at once.
	 */
	public void setSetting(String paramName, String value, boolean remember) {
		setSetting(paramName,value);
		if (remember && getParamForName(paramName).isRemember()) {
			// remember values in plugin preferences
			ReporterPlugin.getDefault().getPluginPreferences().setValue(Parameter.getPrefNameForParam(paramName),value);
			ReporterPlugin.getDefault().savePluginPreferences();
		}
	}
	public void setSetting(String paramName, String value) {
		// Names outside the template's parameters are logged and not stored, so paramSettings only
		// holds known names.
		if (allParams.keySet().contains(paramName) == false) {
			ReporterPlugin.logError("ReportInstance::setSetting - unknown parameter " + paramName,null);
			return;
		}
		paramSettings.put(paramName, value);
	}
	/**
	 * Example: with two parameters whose entity is "host", setSettingsForEntity("host", v) stores
	 * v in both; with none, only a warning is logged.
	 */
	public void setSettingsForEntity(String entityType, String value) {
		String[] allParamNames = getParamNames();
		boolean atLeastOne = false;
		for (int i = 0; i < allParamNames.length; i++) {
			String paramName = allParamNames[i];
			Parameter cparam = getParamForName(paramName);
			if (cparam.getEntity() != null &&
				cparam.getEntity().equals(entityType)) {
				setSetting(paramName,value);
				atLeastOne = true;
			}
		}
		if (atLeastOne == false) {
			ReporterPlugin.logWarning("ReportInstance::setSettingsForEntity - no params with entity " + entityType + 
					" in " + getName(),null);
		}
	}
	/**
	 * A mandatory parameter holding "(not set)" counts as missing here.
	 */
	public boolean allMandatoriesHaveSettings() {
		for (int i = 0; i < allParamNames.length; i++) {
			String paramName = allParamNames[i];
			Parameter cparam = (Parameter)allParams.get(paramName);
			if (cparam.isMandatory()) {
				if (hasSetting(paramName) == false) return false; 
			}
		}
		return true;
	}
	public Parameter getParamForName(String paramName) {
		// Lookup walks the name array, then reads the map; an unknown name is logged and gives
		// null.
		for (int i = 0; i < allParamNames.length; i++) {
			String curParam = allParamNames[i];
			if (curParam.equals(paramName)) {
				return (Parameter)allParams.get(curParam);
			}
		}
		ReporterPlugin.logError("ReportInstance::getParamForName - unknown parameter " + paramName,null);
		return null;
	}
	public String[] getParamNames() {
		return allParamNames;
	}
	public int getNumParams() {
		return allParamNames.length;
	}
	public void removeSetting(String paramName) {
		paramSettings.remove(paramName);
	}
	/**
	 * Only names this instance also knows are touched; when onlyEntity is true, a name the other
	 * provider has no setting for is also cleared here.
	 */
	public void copySettingsFrom(IParametersSettingProvider other, boolean onlyEntity) {
		String[] allParamNames = other.getParamNames();
		for (int i = 0; i < allParamNames.length; i++) {
			String curParam = allParamNames[i];
			if (getParamForName(curParam) != null) {
				if (other.hasSetting(curParam)) {
					setSetting(curParam,other.getSetting(curParam));
				} else {
					if (onlyEntity) removeSetting(curParam);
				}
			}
		}
	}
	/**
	 * Example: default "10" and setting "10" give false, setting "20" gives true; a parameter
	 * without default but with a setting gives true since nothing equals null.
	 */
	public boolean hasNonDefaultSetting(String paramName) {
		Object curSetting = paramSettings.get(paramName);
		Parameter cparam = getParamForName(paramName);
		if (hasSetting(paramName) &&
			curSetting != null && 
		    cparam != null &&
		    !curSetting.equals(cparam.getDefaultval()))
			return true;
		else
			return false;
	}
	
	/* DATA RETRIEVAL */

	public CachedResultSet getCrs() {
		// Null before the first run and after any run that failed, was cancelled or hit a parse
		// error.
		return crs;
	}

	/**
	 * executes the sql produced by the velocity script.
	 * assumes baseExecutionVelocityContext is set; the
	 * execution context is derived from it for each run.
	 * Rethrows the first SQLException of the pre, main or
	 * post query unless the monitor was cancelled.
	 * @throws ClassNotFoundException 
	 */
	public void executeSQL(IProgressMonitor monitor) 
		throws SQLException, ClassNotFoundException 
	{
		monitor.subTask("Preparing execution context");
		
		// Cleared first so a failed or cancelled run never leaves the previous run's rows behind.
		crs = null;

		if (baseExecutionVelocityContext == null) {
			ReporterPlugin.logWarning("ReportInstance::executeSQL - baseExecutionVelocityContext is null - how wierd!",null);
		}
		// The warning is logged first because Assert.isNotNull throws right after when the context
		// is null, ending the run.
		Assert.isNotNull(baseExecutionVelocityContext,
                "null execution velocity context");

		/* 0 - prepare velocity context */
		executionVelocityContext = new VelocityContext(baseExecutionVelocityContext);
		// The new context chains to the base: values put for this run shadow it and lookups fall
		// through, so the base can be reused for later runs.
		insertParamValsToContext(executionVelocityContext);
		String vglPath = getTemplate().getGroup().getRepository().getVMGlobalLibraryLocation().getAbsolutePath();
		
		/* 1 - execute velocity templates to get SQL */
		String bSQL,mSQL,aSQL,cSQL;
		VelocityOutcome outcome;
		try {
			// Each script is parsed with the context returned by the one before, so variables set
			// in the before script are visible to the main, after and cleanup scripts; the
			// template is passed only to the first parse.
			outcome = VelocityParser.parse(executionVelocityContext,getTemplate().getSqlBefore(),getTemplate(),vglPath);
			bSQL = outcome.getOutput();
			outcome = VelocityParser.parse(outcome.getContext(),getTemplate().getSqlMain(),null,vglPath);
			mSQL = outcome.getOutput();
			outcome = VelocityParser.parse(outcome.getContext(),getTemplate().getSqlAfter(),null,vglPath);
			aSQL = outcome.getOutput();
			outcome = VelocityParser.parse(outcome.getContext(),getTemplate().getSqlCleanup(),null,vglPath);
			cSQL = outcome.getOutput();
		} catch (Exception e) {
			// A rendering failure is logged and the method returns normally without throwing, so
			// callers see it only as a null crs.
			ReporterPlugin.logError("ReportInstance::executeSQL - SQL parse error ",e);
			return;
		}

		// Runs of tabs and spaces are collapsed to one space only for the debug log; the SQL that
		// is run keeps its whitespace.
		ReporterPlugin.logDebug("ReportInstance::executeSQL - SQL BEFORE:\n" + 
			bSQL.replaceAll("[\\t ]+"," "),null);
		ReporterPlugin.logDebug("ReportInstance::executeSQL - SQL MAIN:\n" + 
			mSQL.replaceAll("[\\t ]+"," "),null);
		ReporterPlugin.logDebug("ReportInstance::executeSQL - SQL AFTER:\n" + 
			aSQL.replaceAll("[\\t ]+"," "),null);
		ReporterPlugin.logDebug("ReportInstance::executeSQL - SQL CLEANUP:\n" + 
				cSQL.replaceAll("[\\t ]+"," "),null);
		
		// Stored so getExecutionVelocityContext exposes everything all four scripts put into the
		// context.
		executionVelocityContext = outcome.getContext();
		
		// A cancel at this point returns before any connection is opened, so not even the cleanup
		// script runs.
		if (monitor.isCanceled()) {
			ReporterPlugin.logDebug("ReportInstance::executeSQL - cancelled " + getName(),null);
			return;
		}
		
		// A Map under "converters" is handed to the main query only; any other non-null value is
		// logged and ignored.
		Object converters = executionVelocityContext.get("converters");
		Map curConverters = null;
		if (converters instanceof Map) {
			curConverters = (Map)converters;
		} else if (converters != null) {
			ReporterPlugin.logError("ReportInstance::executeSQL - converters are not a map - " + 
					converters.getClass().getName(),null);
		}
		
		/* 2 - get connection */
		monitor.subTask("Getting connection to database");
		Connection conn = ConnectionManager.getConnectionForCurrentDB();
		// Holds the first SQL failure; once set, no later stage except cleanup runs.
		SQLException pendingEX = null;
		
		/* 3 - execute pre-query */
		if (Util.allWhiteSpace(bSQL) == false) {
			// A blank or whitespace-only before script is skipped entirely.
			Query preQuery = new Query(bSQL, conn);
			monitor.subTask("Executing SQL pre-query");
			try {
				// Pre and post queries run without converters and with the false flag; only the
				// main query's result is kept.
				preQuery.execute(null,false,monitor);
			} catch (SQLException ex) {
				ReporterPlugin.logError(bSQL,ex);
				ReporterPlugin.logError("ReportInstance::executeSQL - in pre-query",ex);
				pendingEX = ex;
			}
		}
		
		// The main query runs only when nothing was cancelled and the pre-query did not fail.
		if (!monitor.isCanceled() && pendingEX == null) {	
			/* 4 - execute main query */
			Query mainQuery = new Query(mSQL, conn);
			monitor.subTask("Executing SQL main query");
			try {
				crs = mainQuery.execute(curConverters,true,monitor);
			} catch (SQLException ex) {
				ReporterPlugin.logError(mSQL,ex);
				ReporterPlugin.logError("ReportInstance::executeSQL - in main-query",ex);
				pendingEX = ex;
			}
			
			// A failed or cancelled main query skips the post-query.
			if (!monitor.isCanceled() && pendingEX == null) {
				/* 5 - execute post-query */
				if (Util.allWhiteSpace(aSQL) == false) {
					Query postQuery = new Query(aSQL,conn);
					monitor.subTask("Executing SQL post-query");
					try {
						postQuery.execute(null,false,monitor);
					} catch (SQLException ex) {
						ReporterPlugin.logError(aSQL,ex);
						ReporterPlugin.logError("ReportInstance::executeSQL - in post-query",ex);
						pendingEX = ex;
					}
				}
			}
		}
		
		/* 6 - execute cleanup query regardless
		 * of cancelled or not */
		if (Util.allWhiteSpace(cSQL) == false) {
			// Cleanup runs even after a failure or a cancel, is given a null monitor and swallows
			// every exception so it cannot replace the pending one.
			Query cleanQuery = new Query(cSQL,conn);
			monitor.subTask("Executing SQL cleanup");
			try {
				cleanQuery.execute(null,false,null);
			} catch (Exception ex) {
				// ignore it.
			}
		}
		
		// Closed after cleanup and before any rethrow, on every path past parsing; a failure to
		// close is thrown as an SQLException.
		conn.close();
		
		// A cancelled run drops its pending error and returns normally.
		if (!monitor.isCanceled() && pendingEX != null)
		{
			// replace this database message with a clearer one
			if(pendingEX.getMessage().contains("invalid money value"))
				pendingEX = new java.sql.SQLException("Malformed SQL query");
			throw pendingEX;
		}
	}

	/**
	 * Builds the per-run parameter map from current settings and adds it with the theme and a
	 * reference to this instance to the given context.
	 */
	private void insertParamValsToContext(VelocityContext executionVelocityContext) {
		// store all parameters as objects into the velocity context
		HashMap selectedParams = new HashMap();
		String[] allParamNames = getParamNames();

		// in context, available as $parameters (primary) or $p (secondary)
		for (int i = 0; i < allParamNames.length; i++) {
			String curParamName = allParamNames[i];
			// don't insert unitialized params into parameters context
			if (hasSetting(curParamName) == false) continue;
			
			// Parameters without a usable setting, including "(not set)", are left out of the map,
			// so scripts see them as absent keys.
			Parameter curParam = getParamForName(curParamName);
			// datetime parameters are passed as their string setting
			try {
				// A value that fails to convert is logged and left out, so one bad value does not
				// stop the run.
				selectedParams.put(curParamName,
						curParam instanceof PTDatetime ?
							getSetting(curParamName) :
							curParam.stringToObject(getSetting(curParamName)));
			} catch (ParseException e) {
				ReporterPlugin.logError("ReportInstance::insertParamValsToContext - cannot insert " + 
						curParamName,e);
			}
		}
		executionVelocityContext.put("p",selectedParams);
		executionVelocityContext.put("parameters",selectedParams);
		
		// Scripts get the string "skyblue" when that boolean preference is true and "default"
		// otherwise.
		String theme = "default";
		if (ReporterPlugin.getDefault().getPreferenceStore().
			getBoolean("reporter.theme.skyblue")) {
			theme = "skyblue";
		} else {
			theme = "default";
		}
		executionVelocityContext.put("theme",theme);
		
		// put a reference to self, so scripts can
		// access this instance
		executionVelocityContext.put("_instance",this);
	}

	/**
	 * Events for other repositories are ignored; the check compares references, not equality.
	 */
	public void repositoriesChanged(RepositoriesChangeEvent event) {
		if (event.getRepository() == getTemplate().getRepository()) {
			switch (event.getEventType()) {
				// While the repository is being set up, the base context is dropped so executeSQL
				// fails its assertion instead of using stale state; it is rebuilt only on the
				// finished event.
				case RepositoriesChangeEvent.REPOSITORY_NEEDS_INITIALIZATION: {
					ReporterPlugin.logDebug("ReportInstance::repositoriesChanged - REPOSITORY_NEEDS_INITIALIZATION",null);
					invalidateVelocityContext();
					break;
				}
				case RepositoriesChangeEvent.REPOSITORY_FINISHED_INITIALIZATION: {
					ReporterPlugin.logDebug("ReportInstance::repositoriesChanged - REPOSITORY_FINISHED_INITIALIZATION",null);
					createVelocityContext();
					break;
				}
				case RepositoriesChangeEvent.REPOSITORY_STARTING_INITIALIZATION: {
					ReporterPlugin.logDebug("ReportInstance::repositoriesChanged - REPOSITORY_STARTING_INITIALIZATION",null);
					invalidateVelocityContext();
					break;
				}
				default:
					ReporterPlugin.logDebug("ReportInstance::repositoriesChanged - " + event.getEventType(),null);
			}
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		boolean found = false;
		// Preference names are derived per repository, so a change to another repository's
		// preference leaves this context alone.
		RepositoryPreference[] prefs = getTemplate().getRepository().getPreferences();
		for (int i = 0; i < prefs.length; i++) {
			RepositoryPreference curPref = prefs[i];
			String prefName = RepositoriesManager.repPrefName(getTemplate().getRepository(),curPref);
			if (event.getProperty().equals(prefName)) {
				found = true;
				break;
			}
		}
		// rebuild only when one of this repository's
		// preferences changed
		if (found)
			createVelocityContext();
	}
	
	/**
	 * A null base context also makes getChoicesForParameter return null.
	 */
	private void invalidateVelocityContext() {
		ReporterPlugin.logDebug("ReportInstance::invalidateVelocityContext - baseExecutionVelocityContext set to null",null);
		baseExecutionVelocityContext = null;
	}
	
	/**
	 * initialize the base velocity context
	 */
	private void createVelocityContext() {
		// Both early returns leave the field as it was, so a context built earlier stays in use
		// until an invalidation nulls it.
		if (getTemplate().getRepository().isNotInitializedStatic()) {
			ReporterPlugin.logInfo("ReportInstance::createVelocityContext - repository not initialized",null);
			return;
		}
		if (getTemplate().getRepository().findMandatoryPrefsNotSet().size() > 0) {
			ReporterPlugin.logInfo("ReportInstance::createVelocityContext - missing mandatory prefs",null);
			return;
		}
		
		ReporterPlugin.logDebug("ReportInstance::createVelocityContext - repository is initialized, all mprefs set",null);
		
		// Starts from the standard context for the template, then renders an empty script against
		// it with the global library path; the context from that render becomes the base.
		VelocityContext vc = VelocityParser.createStandardContext(getTemplate());
		if (ReporterPlugin.isDebugMode())
		    ReporterPlugin.logDebug("ReportInstance::createVelocityContext - vc: " +
			    Util.prettyPrintMultiLine(vc),null);

		try {
			VelocityOutcome outcome = VelocityParser.parse(vc,"",getTemplate(),getTemplate().getRepository().getVMGlobalLibraryLocation().getAbsolutePath());
			ReporterPlugin.logDebug("ReportInstance::createVelocityContext - outcome vc: " + Util.prettyPrintMultiLine(outcome),null);
			baseExecutionVelocityContext = outcome.getContext();
			if(ReporterPlugin.isDebugMode()) 
				ReporterPlugin.logDebug("ReportInstance::createVelocityContext - baseExecutionVelocityContext: " +
				    Util.prettyPrintMultiLine(baseExecutionVelocityContext),null);
		} catch (Exception e) {
			ReporterPlugin.logError("ReportInstance::createVelocityContext - parse error",e);
			// if an exception occurs the base velocity context
			// is not updated and is not used
			invalidateVelocityContext();
		}
	}
	
	public VelocityContext getExecutionVelocityContext() {
		return executionVelocityContext;
	}
	public VelocityContext getBaseExecutionVelocityContext() {
		return baseExecutionVelocityContext;
	}

	/**
	 * Gathers every reason the report cannot run instead of stopping at the first one.
	 */
	public IStatus getStatus() {
		IStatus canRunStatus;

		ArrayList statuss = new ArrayList();
		boolean canRun = true;

		// The child MultiStatus carries one status per parameter, including those that are set, so
		// the user sees the full list.
		if (allMandatoriesHaveSettings() == false) {
			IStatus[] paramStatuses = getParamsStati();
			IStatus status = new MultiStatus("com.cisco.p3.apps.reporter",IStatus.ERROR, paramStatuses, "Not all mandatory parameters are set",null);
			statuss.add(status);
			canRun = false;
		}
		
		if (ReporterPlugin.getDefault().getDatabasesManager().isCurrentDBDefined() == false) {
			IStatus status = new Status(IStatus.ERROR,"com.cisco.p3.apps.reporter",IStatus.ERROR,"No database is activated",null);
			statuss.add(status);
			canRun = false;
		}
		
		if (getTemplate().getRepository().isNotInitializedStatic()) {
			IStatus status = new Status(IStatus.ERROR,"com.cisco.p3.apps.reporter",IStatus.ERROR,"\"" + getTemplate().getRepository().getName() + " " + getTemplate().getRepository().getVersion() + "\" is not initialized",null);
			statuss.add(status);
			canRun = false;	
		}
		
		// A null mode skips both compatibility checks.
		String currentMode = getTemplate().getRepository().getRepositoryCurrentMode();
		if (currentMode != null) {
			if (!getTemplate().getGroup().compatibleWith(currentMode)) {
				IStatus status = new Status(IStatus.ERROR,"com.cisco.p3.apps.reporter",IStatus.ERROR,"Group \"" + getTemplate().getGroup().getName() + "\" is not compatible with mode \"" + currentMode + "\"",null);
				statuss.add(status);
				canRun = false;	
			}
			if (!getTemplate().compatibleWith(currentMode)) {
				IStatus status = new Status(IStatus.ERROR,"com.cisco.p3.apps.reporter",IStatus.ERROR,"Report \"" + getTemplate().getName() + "\" is not compatible with mode \"" + currentMode + "\"",null);
				statuss.add(status);
				canRun = false;	
			}
		}
		
		if (canRun == false) {
			// The parent is built with ERROR or OK and merge raises its severity to the highest
			// child, so the result is ERROR exactly when canRun is false.
			canRunStatus = new MultiStatus("com.cisco.p3.apps.reporter",IStatus.ERROR,"Report '" + getTemplate().getName() + "' is not runnable",null);
		} else {
			canRunStatus = new MultiStatus("com.cisco.p3.apps.reporter",IStatus.OK,"Report is runnable",null);
		}
		
		// merge all grouped statuses
		Iterator it = statuss.iterator();
		while(it.hasNext()) {
			IStatus status = (IStatus)it.next();
			((MultiStatus)canRunStatus).merge(status);
		}
		
		return canRunStatus;
	}
		
	private IStatus[] getParamsStati() {
		// Array index matches allParamNames, one status per parameter.
		Status[] statuses = new Status[allParamNames.length];
		for (int i = 0; i < allParamNames.length; i++) {
			String curParam = allParamNames[i];
			statuses[i] = getStatusForParam(curParam);
		}
		return statuses;
	}
	
	private Status getStatusForParam(String paramName) {
		String message;
		int severity;
		String pluginId = "com.cisco.p3.apps.reporter";
		Parameter cparam = getParamForName(paramName);
		
		// Example: an optional unset parameter gives an OK status reading "is not set"; only a
		// mandatory unset one gives ERROR, and the code field equals the severity.
		if (hasSetting(paramName)) {
			message = "\"" + cparam.getDescription() + "\" is set to " + getSetting(paramName).toString();
			severity = IStatus.OK;
		} else {
			String mand = cparam.isMandatory() ? "(mandatory)" : "";
			message = "\"" + cparam.getDescription() + "\" " + mand + " is not set";
			severity = cparam.isMandatory() ? IStatus.ERROR : IStatus.OK;
		}
		Status status = new Status(severity,pluginId,severity,message,null);
		return status;
	}

	public String[] getChoicesForParameter(Parameter param) {
		// Choices come only from the base context, so they are unavailable until a base context
		// has been built.
		if (baseExecutionVelocityContext == null) return null;
		Map curChoicesMap = (Map)baseExecutionVelocityContext.get("o");
		if (curChoicesMap == null) return null;
		
		// The "o" map is keyed by the parameter's source; results may be a String array, another
		// object array, any Iterable, or something else that is rejected.
		Object results = curChoicesMap.get(param.getSource());
		if(results == null)
		{
			ReporterPlugin.logWarning("ReportInstance::getChoicesForParameter - null source map",null);
			return null;
		}
		else if(results instanceof String[])
			return (String[])results;
		else if(results instanceof Object[])
		{
			ReporterPlugin.logDebug("ReportInstance::getChoicesForParameter - converting source", null);
			// String arrays return earlier as the same array; other object arrays are copied
			// element by element into strings through toString.
			Object[] objs = (Object[])results;
			String[] strs = new String[objs.length];
			for(int i=0; i<objs.length; ++i)
				strs[i] = objs[i].toString(); 
			return strs;
		}
		else if(results instanceof Iterable)
		{
			// Iterables are drained into a new string array in their iteration order.
			Iterable its = (Iterable)results;
			ArrayList al = new ArrayList();
			Iterator itr = its.iterator();
			while(itr.hasNext())
				al.add( itr.next().toString() );
			return (String[])al.toArray(new String[0]);
		}
        else {
			// Any other value type is logged as an error and gives no choices.
			ReporterPlugin.logError("ReportInstance::getChoicesForParameter - bad choices map " + results,null);
			return null;
		}
	}
	
	/* IAdaptable impementation */
	public Object getAdapter(Class adapter) {
		// Any adapter other than IPropertySource gives null.
		if (adapter == IPropertySource.class) {
			if (propertySource == null)
				propertySource = new ReportInstancePropertySource(this);
			return propertySource;
		}
		return null;
			
	}
	public boolean isTemporary() {
		return temporary;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	/**
	 * The view reference is transient, so it is neither saved nor restored and must be set again
	 * after reading an instance back.
	 */
	public ReportView getMyReportView() {
		return myReportView;
	}

	public void setMyReportView(ReportView myReportView) {
		this.myReportView = myReportView;
	}

}
