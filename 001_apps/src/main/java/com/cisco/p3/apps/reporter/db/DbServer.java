package com.cisco.p3.apps.reporter.db;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A database the reporter can connect to: JDBC driver class, URL, user and password. Two servers
 * are equal when these four are.
 */
public class DbServer {

	/** element name of the XML form */
	private static final String XML_ELEMENT = "dbserver"; //$NON-NLS-1$

	private String driver;
	private String url;
	private String user;
	private String password;
	/** whether a newly added server is to be made the current one */
	private boolean activate;

	public DbServer(String driver, String url, String user, String password) {
		this(driver, url, user, password, false);
	}

	public DbServer(String driver, String url, String user, String password, boolean activate) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
		this.activate = activate;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public boolean getActivate() {
		return activate;
	}

	/**
	 * @return the server as one XML element, for the clipboard
	 */
	public String toXmlString() {
		return "<" + XML_ELEMENT + " driver=\"" + StringEscapeUtils.escapeXml(driver) //$NON-NLS-1$ //$NON-NLS-2$
			+ "\" url=\"" + StringEscapeUtils.escapeXml(url) //$NON-NLS-1$
			+ "\" user=\"" + StringEscapeUtils.escapeXml(user) //$NON-NLS-1$
			+ "\" password=\"" + StringEscapeUtils.escapeXml(password) + "\"/>"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param xml text made by toXmlString
	 * @return the server, or null when the text is not such an element
	 */
	public static DbServer fromXmlString(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// text made by toXmlString has no document type declaration
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// report a parse error by the exception only
			builder.setErrorHandler(new DefaultHandler());
			Element e = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			if (!e.getTagName().equals(XML_ELEMENT)) {
				return null;
			}
			return new DbServer(e.getAttribute("driver"), e.getAttribute("url"), //$NON-NLS-1$ //$NON-NLS-2$
				e.getAttribute("user"), e.getAttribute("password")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DbServer)) {
			return false;
		}
		DbServer s = (DbServer) o;
		return ObjectUtils.equals(driver, s.driver) && ObjectUtils.equals(url, s.url)
			&& ObjectUtils.equals(user, s.user) && ObjectUtils.equals(password, s.password);
	}

	@Override
	public int hashCode() {
		return (url == null) ? 0 : url.hashCode();
	}

	/** The password is left out. */
	@Override
	public String toString() {
		return url + " (" + user + ", " + driver + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
