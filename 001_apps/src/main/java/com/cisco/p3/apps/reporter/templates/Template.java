package com.cisco.p3.apps.reporter.templates;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.look.Look;
import com.cisco.p3.apps.reporter.look.data.DataSpec;
import com.cisco.p3.apps.reporter.look.data.Labels;
import com.cisco.p3.apps.reporter.look.data.Names;
import com.cisco.p3.apps.reporter.look.data.XVals;
import com.cisco.p3.apps.reporter.look.presentation.ChartLook;
import com.cisco.p3.apps.reporter.look.presentation.HierarchyLook;
import com.cisco.p3.apps.reporter.look.presentation.TableLook;
import com.cisco.p3.apps.reporter.templates.param.ParamGroup;
import com.cisco.p3.apps.reporter.templates.param.Parameter;
import com.cisco.p3.apps.reporter.templates.param.ParameterFactory;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.views.properties.IPropertySource;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A report template read from its own XML file. It holds parameter groups, four SQL phases and a
 * look, plus report instances that are loaded from disk the first time they are needed.
 */
public class Template implements IPreambleProvider, IAdaptable, IModeDependent 
{
	// properties directly from XML tags <template >
	/** name of the template */
	private String name;
	/** description of this template */
	private String description;
	/** id (accession number) of the template */
	private int id;
	/** entity of the template */
	private String entity = null;
	/** data sets entity, read from the "datasets" attribute */
	private String datasetsEntity = null;

	// properties directly from XML tags <template/...>
	private String preamble;
	private ArrayList<ParamGroup> paramgroups = new ArrayList<ParamGroup>();
	
	// properties directly from XML tags <template/sql/...>
	private String sqlBefore = "";
	private String sqlMain="";
	private String sqlAfter="";
	private String sqlCleanup="";
	
	// properties directly from XML tags <template/look/...>
	private Look look;
	private HashSet<String> incompatible = new HashSet<String>();

	// remaining properties
	private String file; 		// file relative to group
	private File templateFile;	// absolute path
	private TemplateGroup group;
	private IPropertySource propertySource;
	/**
	 * Null means "not yet loaded from disk", not "no instances". It is filled by
	 * getReportInstances or addReportInstance.
	 */
	private ArrayList<ReportInstance> reportInstances = null; // cache!
	// state files hang off of what directory hanging off of plug-in state dir
	private static final String STATE_DIR_PREFIX = "template-";
	
	// cache
	private HashMap cachedAllParameters = null;

	/**
	 * Created on first use by getRandom. It only supplies ids for temporary instances.
	 */
	private Random randomGenerator = null;	// used to get id for new temp inst
	private boolean demo = false;

	
	/** get the file for this template
	 * 
	 * @return File object for this template
	 */
	public File getTemplateFile() {
		return templateFile;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName()	{
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** initialize the object from a file
	 * Call immediately after construction, especially before adding the
	 * template to a template group
	 * 
	 * @param tgFolder folder that contains this template (file)
	 * @throws SAXException
	 * @throws IOException
	 */
	public void initializeFromFile(File tgFolder) throws SAXException, IOException {
		// file must already be set, normally from the group.xml attributes through setFile. It is
		// resolved against the group folder.
		templateFile = new File(tgFolder, file);
		ReporterPlugin.logDebug("Template::initializeFromFile - initializing from "+templateFile.getAbsolutePath(), null);
		if (!templateFile.canRead()) {
			throw new IOException("initializeFromFile - cannot read "+templateFile.getAbsolutePath());
		}
		// An empty file is not parsed. The name falls back to the file name and the description to
		// "_" plus the absolute path. look stays null and no built-in parameters are added.
		if (templateFile.length() == 0) {
			setName(templateFile.getName());
			setDescription("_"+templateFile.getAbsolutePath());
			return;
		}
		// set up the digester to read the xml file
        Digester d = new Digester();
        d.setValidating(false);
        // The template itself is the root object, so the <template> rules call setters on this
        // instance instead of creating a new one.
        d.push(this);
        // The "datasets" attribute goes to setDatasetsEntity. Other attributes of <template> go to
        // setters of the same name.
        d.addSetProperties("template",
        		new String[] {"datasets"}, new String[] {"datasetsEntity"} );
        d.addCallMethod("template/description", "setDescription", 0);
        // The body text of <demo> is ignored. The element's presence alone marks the template for
        // demo.
        d.addCallMethod("template/demo", "setForDemo", 0);
        d.addCallMethod("template/preamble", "setPreamble", 0);
        d.addCallMethod("template/sql/before", "setSqlBefore", 0);
        d.addCallMethod("template/sql/main", "setSqlMain", 0);
        d.addCallMethod("template/sql/after", "setSqlAfter", 0);
        d.addCallMethod("template/sql/cleanup", "setSqlCleanup", 0);
        d.addObjectCreate("template/parameters/paramgroup", ParamGroup.class);
        d.addSetProperties("template/parameters/paramgroup");
        d.addSetNext("template/parameters/paramgroup", "addParamGroup");
        // The parameter class is chosen by the "type" attribute. A missing type throws and aborts
        // the whole parse.
        d.addFactoryCreate("template/parameters/paramgroup/parameter", new AbstractObjectCreationFactory() {
			@Override
			public Object createObject(Attributes attributes) throws Exception {
				if(attributes.getValue("type") == null)
					throw new Exception("parameter attributes should contain a type");
				return ParameterFactory.newInstance(attributes.getValue("type"));
			}
        });
        d.addSetProperties("template/parameters/paramgroup/parameter");
        d.addCallMethod("template/parameters/paramgroup/parameter/description", "setDescription", 0);
        d.addSetNext("template/parameters/paramgroup/parameter", "addParameter");
        d.addObjectCreate("template/look", Look.class);
        d.addSetProperties("template/look");
        d.addObjectCreate("template/look/data", DataSpec.class);
        d.addObjectCreate("template/look/data/names", Names.class);
        // The location attribute is stored as stringLocation. isMultipleDataSets compares it
        // against "row".
        d.addSetProperties("template/look/data/names", "location", "stringLocation");
        d.addObjectCreate("template/look/data/xvals", XVals.class);
        d.addSetProperties("template/look/data/xvals", "location", "stringLocation");
        d.addObjectCreate("template/look/data/labels", Labels.class);
        d.addSetProperties("template/look/data/labels", "location", "stringLocation");
        d.addSetNext("template/look/data/names", "setNames");
        d.addSetNext("template/look/data/xvals", "setXVals");
        d.addSetNext("template/look/data/labels", "setLabels");
        d.addSetNext("template/look/data", "setDataSpec");
        d.addObjectCreate("template/look/chart", ChartLook.class);
        d.addSetProperties("template/look/chart");
        d.addSetNext("template/look/chart", "setChartLook");
        d.addObjectCreate("template/look/table", TableLook.class);
        d.addSetProperties("template/look/table");
        d.addSetNext("template/look/table", "setTableLook");
        // HIERARCHY
        d.addObjectCreate("template/look/hierarchy", HierarchyLook.class);
        d.addSetProperties("template/look/hierarchy");
        d.addSetNext("template/look/hierarchy", "setHierarchyLook");
        
        // Only the chart look receives a css value.
        d.addCallMethod("template/look/chart/css", "setCss", 0);
        d.addSetNext("template/look", "setLook");
        
        FileReader reader = new FileReader(templateFile);
        try {
            d.parse(new InputSource(reader));
        } finally {
            reader.close();
        }
        // This is reached only after a non-empty file parsed without error.
        BuiltInParams.addBuiltInParams(this);
	}
    /**
	 * @return Returns the look.
	 */
	public Look getLook() {
		return look;
	}

	/**
	 * @param look The look to set.
	 */
	public void setLook(Look look) {
		this.look = look;
	}

	public ArrayList<ParamGroup> getParamGroups() {
		return paramgroups;
	}

	public void addParamGroup(ParamGroup pg) {
		paramgroups.add(pg);
	}

	public String getPreamble() {
		return preamble;
	}

	public void setPreamble(String preamble) {
		this.preamble = preamble;
	}
	
	/**
	 * The argument is ignored. Any call sets demo, and nothing clears it.
	 */
	public void setForDemo(String s) {			// used when this template to be included in demo
		demo = true;
	}
	
	public String getSqlAfter() {
		return sqlAfter;
	}

	public void setSqlAfter(String sqlAfter) {
		this.sqlAfter = sqlAfter;
	}

	public String getSqlBefore() {
		return sqlBefore;
	}

	public void setSqlBefore(String sqlBefore) {
		this.sqlBefore = sqlBefore;
	}

	public String getSqlMain() {
		return sqlMain;
	}

	public void setSqlMain(String sqlMain) {
		this.sqlMain = sqlMain;
	}

	public String getSqlCleanup() {
		return sqlCleanup;
	}

	public void setSqlCleanup(String sqlCleanup) {
		this.sqlCleanup = sqlCleanup;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public TemplateGroup getGroup() {
		return group;
	}

	public void setGroup(TemplateGroup group) {
		this.group = group;
	}
	
	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}
	
	public String getDatasetsEntity() {
		return datasetsEntity;
	}

	public void setDatasetsEntity(String datasets) {
		this.datasetsEntity = datasets;
	}

	
	
    /**
     * group must be set, because both the group name and the full preamble go through it.
     */
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("id", id)
            .append("description", description)
            .append("group", group.getName())
        	.append("name", name)
    		.append("paramgroups", paramgroups)
    		.append("Full Preamble", getFullPreamble())
    		.append("sqlBefore", sqlBefore)
    		.append("sqlMain", sqlMain)
    		.append("sqlAfter", sqlAfter)
    		.append("sqlCleanup", sqlCleanup)
    		.append("look", look)
            .toString();
    }

    /** get the parameter for the given name
     * 
     * @param name name of the parameter to fetch
     * @return the parameter or null if it does not exist
     */
    public Parameter getParamForName(String name) {
    	// The first match in group order wins. getAllParameters keeps the last one instead.
    	ArrayList pgs = this.getParamGroups();
        for (int aPG=0; aPG < pgs.size(); aPG++) {
        	ParamGroup p = (ParamGroup) pgs.get(aPG);
        	Iterator iter = p.getParameters().iterator();
        	while (iter.hasNext()) {
        		Parameter aParam = (Parameter)iter.next();
        		if (aParam.getName().equals(name)) {
        			return aParam;
        		}
        	}      	
        }
        return null;
    }

    /** return the full preamble for this template.
     * 	Full preamble is concatenation of group and template
     * 	preambles separated by '\n'
     * 
     * @return the full preamble
     */
    public String getFullPreamble() {
    	String templatePreamble = this.getPreamble();
    	// group must be set. The lookup chains template to group to repository. The group's full
    	// preamble is never null, so the result always starts with it plus "\n". For example,
    	// group "A" with template "B" gives "A\nB", and with no preambles at all the result is
    	// "\n".
    	String groupPreamble = this.getGroup().getFullPreamble();
    	String fullPreamble = "";
    	
    	if (groupPreamble != null) {
    		fullPreamble += groupPreamble +"\n";
    	}
    	if (templatePreamble != null) {
    		fullPreamble += templatePreamble;
    	}
    	return fullPreamble;
    }
    
	/**
	 * One property source is created and reused. Any other adapter type yields null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IPropertySource.class) {
			if (propertySource == null) {
				propertySource = new TemplatePropertySource(this);
			}
			return propertySource;
		}
		
		return null;
	}

	/** get the template repository that owns this template
	 * 
	 * @return the template repository that owns this template
	 */
	public ITemplateRepository getRepository() {
		return this.getGroup().getRepository();
	}
	
	/** create a report instance for this template and add it to this template
	 * 
	 * @param temporary true to create a temporary instance. 
	 * 		<br>A temporary instance is not hooked into this template or the template repository
	 * @return the report instance created
	 * @throws TemplateInitializationException
	 */
	public ReportInstance newReportInstance(boolean temporary) throws TemplateInitializationException {
		ReportInstance ri = new ReportInstance(this, true);
		if (temporary) {
			// A temporary instance gets a random id, which may be negative and is not checked
			// against existing ids. It is named "_tmp_<id>", and it is not added to the list,
			// saved, or announced.
			ri.setId(this.getRandom().nextInt());
			ri.setName("_tmp_" + ri.getId());
			return ri;
		}		
		this.addReportInstance(ri);
		return ri;
	}
	
	/** get a random number generator. creates one if needed
	 * 
	 * @return the random number generator
	 */
	private Random getRandom() {
		if (this.randomGenerator == null) {
			this.randomGenerator = new Random();
		}
		return this.randomGenerator;
	}
	
	/** create a persistent (not temporary) report instance attached to this template
	 * 
	 * @return the report instance
	 * @throws TemplateInitializationException
	 */
	public ReportInstance newReportInstance()  throws TemplateInitializationException {
		return this.newReportInstance(false);
	}
	/** delete the given instance from this template. 
	 * 	<br> reset the hook for the instance
	 * 	<br> remove insatnce from template
	 * 	<br> remove disk for the instance
	 *  <br>remove from favorites
	 * @param ri
	 */
	public void removeReportInstance(ReportInstance ri) {
		// Throws if the instance list was never loaded. getReportInstances or addReportInstance
		// must have run first.
		Assert.isNotNull(this.reportInstances, "null instances");
		if (this.reportInstances.remove(ri)) {
			ri.removeHook();	// reset hook for this instance
			ri.removeFromDiskAsync(); // delete files
			// Event code 6 is used here; addReportInstance uses 5.
			ReporterPlugin.getDefault().getRepositoriesManager().fireRepositoriesChanged(this.getRepository(), ri, 6);
 			//clear favorites
			ReporterPlugin.getDefault().getFavoriteManager().removeReportInstance(ri);
		} else {
			ReporterPlugin.logError("Template::removeReportInstance - removing non-existant instance", null);
			return;
		}	
	}
	
	/** add the given report instance to this template
	 * 
	 * @param ri the instance to be added
	 */
	public void addReportInstance(ReportInstance ri) {
		// Existing instances on disk are loaded first, so the new id and name take them into
		// account.
		if (this.reportInstances == null) {
			this.reportInstances = new ArrayList<ReportInstance>();
			this.loadInstancesFromDisk(getStateDirectory(), reportInstances);
		}
	    // The new id is one past the highest id in use, and at least 1. For example, ids 1 and 4
	    // give 5, and an empty list gives 1.
	    int id = 1;
		// next id after the highest one in use (starting with 1)
		for (int i=0; i<this.reportInstances.size(); i++) {
			    ReportInstance aRI = reportInstances.get(i);
			    if (aRI.getId() >= id) {
			    		id = aRI.getId()+1;
			    }	        
		}
		// The name suffix starts at the id. Each match bumps the suffix by one and restarts the
		// scan. For example, if "T #5" is taken, the name becomes "T #6".
		int suffix = id;
		String name = this.getName()+" #"+suffix;
		for (int i=0; i<this.reportInstances.size(); i++) {
		    ReportInstance aRI = reportInstances.get(i);
	        if (aRI.getName().equals(name)) {
	        		suffix++;
	        		name = this.getName() + " #" +suffix;
	        		i = -1;
	        }	        
	    }
		ri.setId(id);
		ri.setName(name);
		// The instance is added before it is saved. A failed save is only logged: the instance
		// stays in the list and the change event still fires.
		reportInstances.add(ri);
		try {
			ri.saveToDisk();
		} catch (IOException e) {
			ReporterPlugin.logError("Template::addReportInstance - cannot save new instance", e);
		}
		ReporterPlugin.getDefault().getRepositoriesManager().fireRepositoriesChanged(this.getRepository(), ri, 5);
	}
	/** get the list of report instances attached to this template
	 * 
	 * @return the ArrayList of attached instances
	 */
	public ArrayList<ReportInstance> getReportInstances() {
		if (this.reportInstances == null) {
			this.reportInstances = new ArrayList<ReportInstance>();
			this.loadInstancesFromDisk(getStateDirectory(), reportInstances);
		}
		return this.reportInstances;
	}
	
	/** load report instances from the given directory. for the given template
	 * 	<br>populate the reportInstances array list for this template.
	 * 
	 * @param stateDir directory containing report instances for this template
	 * @param reportInstances the arraylist to which to add report instances
	 */
	public void loadInstancesFromDisk(File stateDir, ArrayList reportInstances) {
		ObjectInputStream in = null;
		
		if (!stateDir.isDirectory()) {
			ReporterPlugin.logDebug("Template::loadInstancesFromDisk - no state directory "+stateDir.getPath(), null);
			return;
		}
		File[] files = stateDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only files matching this template's instance-file pattern are read.
				return name.matches(ReportInstance.instFileNameRegexForTemplate(Template.this));
			}
		});
		for (int i=0; i<files.length; i++) {
			File instFile = files[i];
			ReporterPlugin.logDebug("Template::loadInstancesFromDisk - reading "+instFile.getPath(), null);
			ReportInstance ri;
			in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(instFile));
				// File layout is an int id, a UTF name, then the serialized ReportInstance. The id
				// and name are only logged; the object carries its own.
				int id = in.readInt();
				String name = in.readUTF();
				ReporterPlugin.logDebug(id + ": " + name, null);
				ri = (ReportInstance) in.readObject();
				ri.initialize(this, ri, true);
			}
			catch (Exception e) {
				// Any failure skips just this file, and loading continues with the rest.
				ReporterPlugin.logError("Template::loadInstancesFromDisk - skipping "+instFile.getPath(), e);
				if (in != null) {
					try {
						in.close();
					} catch (IOException e1) {
						ReporterPlugin.logError("Template::loadInstancesFromDisk - closing file", e1);
					}
				}
				continue;
			}
		    reportInstances.add(ri);
		    ReporterPlugin.logDebug("Template::loadInstancesFromDisk - added from "+instFile.getPath(), null);
			try {
				in.close();
			} catch (IOException e1) {
				ReporterPlugin.logError("Template::loadInstancesFromDisk - closing file", e1);
			}
		}
	}
	
	/** get the state directory for the plug-ins for this template
	 * The state directory is rooted in the plug-ins state directory
	 * 
	 * @return directory for the template
	 */
	public File getStateDirectory() {
		// The directory is "template-<id>" under the plug-in state location, for example id 12
		// gives "template-12". Changing the id afterwards points to a different directory.
		IPath tGroupDir = ReporterPlugin.getDefault().getStateLocation()
			.append(STATE_DIR_PREFIX + this.getId());
		return tGroupDir.toFile();
	}
	
	/** get all the parameters for this template
	 * <br>Hash map has key = parameter name, and data = parameter
	 * @return Hash maps for all parameters in the template
	 */
	public HashMap getAllParameters() {
		// Built once on the first call, so later changes to parameter groups are not reflected. A
		// same-named parameter in a later group overwrites an earlier one.
		if (this.cachedAllParameters == null) {
			this.cachedAllParameters = new HashMap();
	        for (int aPG=0; aPG < this.getParamGroups().size(); aPG++) {
	        	ParamGroup pg = getParamGroups().get(aPG);
	            Parameter[] p = pg.getParameters().toArray(new Parameter[0]);
	            for (int i=0; i<p.length; i++) {
	            		cachedAllParameters.put(p[i].getName(), p[i]);
	            }
	        }
		}
		return cachedAllParameters;
	}

	/**
	 * @return the description of incompatible templates
	 */
	public String getIncompatible() {
		// Output order follows HashSet iteration, not the order given to setIncompatible.
		String incomp = "";
		int i = 0;
		for (String s : incompatible) {
			if (i>0) { incomp += ","; }
			i++;
			incomp += s; 
		}
		return incomp;
	}
	/**
	 * Set the list of incompatible items
	 * @param incomp comma separated list of incompatible item tags
	 */
	public void setIncompatible(String incomp) {
		incompatible = new HashSet<String>();
		// Items are split on "," without trimming, so "a, b" yields "a" and " b". An empty string
		// yields a set holding "".
		String[] incomps = incomp.split(",");
		for (int i=0; i<incomps.length; i++) {
			incompatible.add(incomps[i]);
		}
	}
	/* check whether template is incompatible with the given tag
	 * 
	 * @param tag to check for compatibility
	 * @return true if template is compatible, false otherwise
	 */
	
	public boolean compatibleWith(String compItemTag) {
		// The set is empty unless setIncompatible was called, so by default the template is
		// compatible with every tag.
		return !this.incompatible.contains(compItemTag);
	}

	public boolean isForDemoRunning() {
		return this.demo;
	}

	public boolean isMultipleDataSets() {
		// Look, data spec, names and xvals must all be set. The result is true only when both
		// locations are exactly "row".
		boolean nameLocRow = this.getLook().getDataSpec().getNames().getStringLocation().equals("row");
		boolean xvalLocRow = this.getLook().getDataSpec().getXVals().getStringLocation().equals("row");	
		if (nameLocRow && xvalLocRow) {
			return true;
		}
		return false;
	}

	public boolean isServices() {
		// True only for exactly "service". A null datasets entity gives false.
		return (this.getDatasetsEntity() != null)? this.getDatasetsEntity().equals("service"): false;
	}
}
