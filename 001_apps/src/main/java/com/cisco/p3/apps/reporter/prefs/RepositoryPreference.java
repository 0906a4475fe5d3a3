package com.cisco.p3.apps.reporter.prefs;

/**
 * A preference that a repository declares (&lt;preference&gt; in repository.xml). Its value is
 * kept in the plugin preferences, under the key RepositoriesManager.repPrefName gives.
 */
public class RepositoryPreference {
	private int id;
	private String name;
	private String label;
	/** "string" for a free text, "single" for one of the choices in the source */
	private String type;
	/** name of the static context entry that holds the choices */
	private String source;
	private boolean mandatory = false;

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
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public boolean isMandatory() {
		return mandatory;
	}
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
}
