package com.lorsaza.management.soapserver;

import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.apache.log4j.Logger;

/**
 * The SOAP endpoint of the server: publishes the UpdateSubscriber service (UpdateSubscriberImpl, on
 * the MBeans of this server) with the Axis engine's simple HTTP server, as server-config.wsdd
 * describes it, at /axis/services/UpdateSubscriber on the host (default localhost) and port of the
 * [SOAP] section of the configuration.
 */
public class SoapServerMBean extends ExtendedMBean implements ConfigurationParticipant
{
	private static Logger logcat = Logger.getLogger(SoapServerMBean.class);

	private static final String SECTION = "SOAP";

	private String host = "localhost";
	private int port = -1;
	private SimpleAxisServer server;

	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		ValidationResult res = new ValidationResult();
		if (cfg.getIntParam(SECTION, "port", -1) <= 0)
		{
			res.addError("[" + SECTION + "] needs the port of the SOAP server");
			res.setResult(ValidationResult.FAILURE);
		}
		return res;
	}

	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		host = cfg.getStringParam(SECTION, "host", "localhost");
		port = cfg.getIntParam(SECTION, "port", -1);
	}

	public void postAllApply(CompleteConfiguration cfg)
	{
	}

	public void postAllRegister()
	{
		super.postAllRegister();
		UpdateSubscriberImpl.setMbeanServer(getMBeanServer());
		try
		{
			server = new SimpleAxisServer();
			server.setMyConfig(new FileProvider(SoapServerMBean.class.getResourceAsStream("server-config.wsdd")));
			server.setServerSocket(new ServerSocket(port, 50, InetAddress.getByName(host)));
			server.start(true);
			logcat.info("SOAP server listening on " + host + ':' + port);
		}
		catch (Exception e)
		{
			logcat.fatal("could not start the SOAP server on " + host + ':' + port, e);
		}
	}

	public void stopMBean()
	{
		if (server != null)
			server.stop();
		super.stopMBean();
	}
}
