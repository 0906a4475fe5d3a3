package com.lorsaza.management.framework.ipdr.collector;

import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.framework.ipdr.api.IPDRMessageNotifier;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.ipdr.api.CollectorManager;

/**
 * Builds the configuration of the IPDR collector, step by step: its settings, its templates with
 * their fields, its exporters with their connections and sessions, and the templates of each
 * session; then starts the collector (org.ipdr.api) on it.
 */
public class CollectorAPI
{
	private static Logger logcat = Logger.getLogger(CollectorAPI.class);

	/**
	 * A template: its id and its fields by name, each with whether it is an integer and whether
	 * the collector keeps it.
	 */
	static class TemplateConfig implements Cloneable
	{
		int templateId;
		LinkedHashMap<String, Boolean> integerFields = new LinkedHashMap<String, Boolean>();
		LinkedHashMap<String, Boolean> usedFields = new LinkedHashMap<String, Boolean>();

		protected Object clone() throws CloneNotSupportedException
		{
			return super.clone();
		}
	}

	private Map<String, String> collectorConfig = new HashMap<String, String>();
	private ArrayList<TemplateConfig> builtTemplates = new ArrayList<TemplateConfig>();
	private HashMap<Integer, TemplateConfig> templates = new HashMap<Integer, TemplateConfig>();
	private ExporterConfig builtExporter;
	private ArrayList<ExporterConfig> exporters = new ArrayList<ExporterConfig>();

	/**
	 * The collector's settings (collectorAddress, localPort, vendorId...).
	 */
	public void initConfig(Map<String, String> collectorConfig)
	{
		this.collectorConfig = collectorConfig;
	}

	public void buildTemplateConfig(int templateId, int configId)
	{
		TemplateConfig template = new TemplateConfig();
		template.templateId = templateId;
		builtTemplates.add(template);
	}

	/**
	 * Adds a field to the template being built.
	 * 
	 * @param keyType ConfigurationUtil.TYPE_INTEGER for an integer field
	 */
	public void addFieldConfig(int templateId, int keyId, int keyType, String keyName, boolean keyUsed)
	{
		for (TemplateConfig template : builtTemplates)
		{
			if (template.templateId == templateId)
			{
				template.integerFields.put(keyName, Boolean.valueOf(keyType == ConfigurationUtil.TYPE_INTEGER));
				template.usedFields.put(keyName, Boolean.valueOf(keyUsed));
			}
		}
	}

	/**
	 * Adds the templates built to the configuration.
	 */
	public void addTemplateConfig()
	{
		for (TemplateConfig template : builtTemplates)
			templates.put(Integer.valueOf(template.templateId), template);
		builtTemplates.clear();
	}

	public ExporterConfig buildExporterConfig(Inet4Address address)
	{
		builtExporter = new ExporterConfig(address);
		return builtExporter;
	}

	public ConnectionConfig addConnectionToExporter(ExporterConfig exporter, int port, int timeOut, int keepAlive,
		int connectCount, int retryCount, int retryInterval, String connectionType, String exporterName)
	{
		ConnectionConfig connection = new ConnectionConfig();
		connection.port = port;
		connection.timeOut = timeOut;
		connection.keepAlive = keepAlive;
		connection.retryCount = retryCount;
		connection.retryInterval = retryInterval;
		connection.exporterName = exporterName;
		exporter.connections.add(connection);
		return connection;
	}

	/**
	 * Adds the exporter built to the configuration.
	 */
	public void addExporterConfig()
	{
		exporters.add(builtExporter);
	}

	public SessionConfig addSessionToConnection(ConnectionConfig connection, Byte sessionId, String name, String description)
	{
		SessionConfig session = new SessionConfig();
		session.sessionId = sessionId.byteValue();
		connection.sessions.add(session);
		return session;
	}

	/**
	 * Gives the session a copy of the template.
	 */
	public void addTemplateToSession(SessionConfig session, int templateId) throws CloneNotSupportedException
	{
		session.templates.add((TemplateConfig) templates.get(Integer.valueOf(templateId)).clone());
	}

	/**
	 * A collector of the configuration that hands the records it receives to the notifier; its
	 * run() connects it.
	 */
	public CollectorManager startCollector(IPDRMessageNotifier notifier)
	{
		logcat.info("IPDR collector settings: " + collectorConfig);
		CollectorManager manager = new CollectorManager(notifier);
		for (TemplateConfig template : templates.values())
		{
			LinkedHashMap<String, Boolean> fields = new LinkedHashMap<String, Boolean>();
			for (String name : template.usedFields.keySet())
			{
				if (template.usedFields.get(name).booleanValue())
					fields.put(name, template.integerFields.get(name));
			}
			manager.addTemplate(template.templateId, fields);
		}
		for (ExporterConfig exporter : exporters)
		{
			for (ConnectionConfig connection : exporter.connections)
			{
				for (SessionConfig session : connection.sessions)
				{
					int[] templateIds = new int[session.templates.size()];
					for (int i = 0; i < templateIds.length; i++)
						templateIds[i] = session.templates.get(i).templateId;
					manager.addSession(connection.exporterName, exporter.address, connection.port, connection.timeOut,
						connection.keepAlive, connection.retryCount, connection.retryInterval, session.sessionId, templateIds);
				}
			}
		}
		return manager;
	}
}
