/*
 * Loads a template group from group.xml inside its folder and holds the templates, preamble, look
 * and incompatible tags read from it. initializeFromFolder drives a Digester parse in which each
 * template element becomes a Template handed to addTemplate. addTemplate reads that template's own
 * file from the group folder and keeps it unless its name repeats. The folder name must be set
 * before initializeFromFolder is called. The repository must be set before getFullPreamble is
 * called, since the preamble chain walks up from template to group to repository.
 */
package com.cisco.p3.apps.reporter.templates;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.look.Look;
import com.cisco.p3.apps.reporter.look.presentation.ChartLook;
import com.cisco.p3.apps.reporter.look.presentation.TableLook;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.digester.Digester;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;
import org.xml.sax.InputSource;

public class TemplateGroup implements IPreambleProvider, IAdaptable, IModeDependent {
	// properties directly from XML tags <group ...>
	private String name;
	private int id;
	private String description;

	// properties from nested XML tags under <group...>
	private ArrayList<Template> templates = new ArrayList<Template>();
	private String preamble;

	// other properties
	private String folder;
	private File parentFolder;
	private File groupFolder;
	private Look look = null;
	private HashSet<String> incompatible = new HashSet<String>();
	
	private ITemplateRepository repository;
	private IPropertySource propertySource;

	public TemplateGroup() {}
	
	/**
	 * Initialize from the group.xml file in this group's folder
	 * 
	 * @param tmpltFolder Folder (directory) that contains the group folder
	 * @throws IOException
	 * @throws Exception
	 */
	public void initializeFromFolder(File tmpltFolder) throws IOException, Exception {
		this.parentFolder = tmpltFolder;
		// groupFolder has to be assigned before parsing, because addTemplate runs during the parse
		// and resolves each template's file against it.
		groupFolder = new File(this.parentFolder, this.folder);
		File tgFile = new File(groupFolder, "group.xml");
		if (!tgFile.canRead()) {
			throw new IOException("initializeFromFolder - cannot read "+tgFile.getAbsolutePath());
		}
	    // set up the digester to read the xml file
	    Digester d = new Digester();
	    d.setValidating(false);
	    d.push(this);
	    d.addSetProperties("group");
	    d.addCallMethod("group/description", "setDescription", 0);
	    d.addCallMethod("group/preamble", "setPreamble", 0);
	    // When a template element closes, addSetProperties has already copied its attributes onto
	    // the new Template, and addSetNext then hands it to addTemplate.
	    d.addObjectCreate("group/templates/template", Template.class);
	    d.addSetProperties("group/templates/template");
	    d.addSetNext("group/templates/template", "addTemplate");
        // The group look reads only chart and table settings plus chart css; no data spec is read
        // here.
        d.addObjectCreate("group/look", Look.class);
        d.addObjectCreate("group/look/chart", ChartLook.class);
        d.addSetProperties("group/look/chart");
        d.addSetNext("group/look/chart", "setChartLook");
        d.addObjectCreate("group/look/table", TableLook.class);
        d.addSetProperties("group/look/table");
        d.addSetNext("group/look/table", "setTableLook");
        d.addCallMethod("group/look/chart/css", "setCss", 0);
        d.addSetNext("group/look", "setLook");
	    // The reader is closed in finally, so a parse error still releases the file.
	    FileReader reader = new FileReader(tgFile);
	    try {
	    	d.parse(new InputSource(reader));
	    } finally {
	    	reader.close();
	    }
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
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
	public ArrayList<Template> getTemplates() {
		return templates;
	}
	public void addTemplate(Template t) {
		try {
			// Initialization runs before the duplicate check because the name may come from the
			// template file itself; an empty file, for example, takes its file name as the
			// template name.
			t.initializeFromFile(groupFolder);
			Iterator iter = templates.iterator();
			while(iter.hasNext()) {
				// Matching is by exact name, and the first loaded template wins; later ones with
				// the same name are logged and dropped without setGroup being called.
				if (((Template)iter.next()).getName().equals(t.getName())) {
					ReporterPlugin.logError("TemplateGroup::addTemplate - ignoring duplicate template name "+t.getName(), null);
					return;
				}
			}
			t.setGroup(this);
			templates.add(t);
		} catch (Exception e) {
			ReporterPlugin.logError("TemplateGroup::addTemplate:", e);
		}
		
	}
	/**
	 * Linear scan that returns the first template with this name, or null if none matches.
	 */
	public Template getTemplate(String name) {
		for (int i=0; i<templates.size(); i++) {
			Template t = templates.get(i);
			if (t.getName().equals(name)) {
				return t;
			}
		}
		return null;
	}
	public Template getTemplate(int id) {
		for (int i=0; i<templates.size(); i++) {
			Template t = templates.get(i);
			if (t.getId() == id) {
				return t;
			}
		}
		return null;
	}
	public String getFolder() {
		return folder;
	}
	public void setFolder(String folder) {
		this.folder = folder;
	}
	public String getPreamble() {
		return preamble;
	}
	public void setPreamble(String preamble) {
		this.preamble = preamble;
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
	public ITemplateRepository getRepository() {
		return this.repository;
	}
	public void setRepository(ITemplateRepository repos) {
		this.repository = repos;
	}
    public String toString() {
        return ToStringBuilder.reflectionToString(this,ToStringStyle.MULTI_LINE_STYLE);
    }

    /** return the full preamble for this template group.
     * 	Full preamble is concatenation of repository and group
     * 	preambles separated by '\n'
     * 
     * @return the full preamble
     */
    public String getFullPreamble() {
    	String groupPreamble = this.getPreamble();
    	// Example: repository "A" and group "B" give "A\nB"; a null group preamble gives "A\n"; a
    	// null repository preamble gives just "B".
    	String repositoryPreamble = this.getRepository().getFullPreamble();
    	String fullPreamble = "";
    	
    	if (repositoryPreamble != null) {
    		fullPreamble += repositoryPreamble +"\n";
    	}
    	if (groupPreamble != null) {
    		fullPreamble += groupPreamble;
    	}
    	return fullPreamble;
    }
    
	public Object getAdapter(Class adapter) {
		if (adapter == IPropertySource.class) {
			// Created once and reused on later calls.
			if (propertySource == null) {
				propertySource = new TemplateGroupPropertySource(this);
			}
			return propertySource;
		}
		
		return null;
	}

	/**
	 * @return the incompatible tags
	 */
	public String getIncompatible() {
		// The order follows HashSet iteration, not the order given to setIncompatible, and
		// repeated tags appear only once.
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
	 * @param incomp Set the list of incompatible item tags
	 */
	public void setIncompatible(String incomp) {
		incompatible = new HashSet<String>();
		// Items are not trimmed, so "a, b" stores " b" and compatibleWith("b") still returns true.
		String[] incomps = incomp.split(",");
		for (int i=0; i<incomps.length; i++) {
			incompatible.add(incomps[i]);
		}
	}
	/* check whether template group is incompatible with the given tag
	 * 
	 * @param tag to check for compatibility
	 * @return true if template group is compatible, false otherwise
	 */
	
	public boolean compatibleWith(String tag) {
		// Exact, case-sensitive membership test against the tags from setIncompatible.
		return !incompatible.contains(tag);
	}

}
