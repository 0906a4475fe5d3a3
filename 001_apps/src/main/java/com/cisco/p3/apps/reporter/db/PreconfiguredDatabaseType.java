package com.cisco.p3.apps.reporter.db;

/**
 * A kind of database the new-database wizard offers: its JDBC URL with a "&lt;host&gt;"
 * placeholder, driver class and default user and password.
 */
public class PreconfiguredDatabaseType {

	private String name;
	private String urlTemplate;
	private String driver;
	private String user;
	private String password;

	public PreconfiguredDatabaseType(String name, String urlTemplate, String driver, String user, String password) {
		this.name = name;
		this.urlTemplate = urlTemplate;
		this.driver = driver;
		this.user = user;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getURLTemplate() {
		return urlTemplate;
	}

	public String getDriver() {
		return driver;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
