package com.lorsaza.management.smm;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.DeviceAgent;
import com.lorsaza.management.SmServer;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The subscriber-management server in push mode with one device, each in a process of its own as
 * README starts them: the server's subscribers reach the device, from its clients and from a plain
 * SOAP client, and the device is synchronized when the server starts again.
 */
class PushModeTest
{
	@TempDir
	static Path root;
	static DeviceAgent device;
	static SmServer server;
	static RpcSessionObjectImpl deviceSession;
	static RpcSessionObjectImpl serverSession;

	@BeforeAll
	static void start() throws Exception
	{
		device = new DeviceAgent(root.resolve("se"));
		device.start();
		deviceSession = Devices.connect(device.port);
		server = new SmServer(root.resolve("sm"), device.port, "pull_mode = false");
		server.start();
		server.awaitLine("in push-mode finished");
		serverSession = Devices.connect(server.port);
	}

	@AfterAll
	static void stop() throws Exception
	{
		serverSession.logout();
		deviceSession.logout();
		server.stop();
		device.stop();
	}

	@Test
	void aSubscriberLoggedInOnTheServerIsLoggedInOnTheDeviceAndOutByNameOrByMapping() throws Exception
	{
		Devices.login(serverSession, "alice", new String[] { "10.1.1.1" }, (short) 0, 5);
		Devices.await(deviceSession, subs -> Arrays.asList("10.1.1.1/255.255.255.255").equals(subs.get("alice")));

		serverSession.invoke(MBeanNames.SMM, "logout", new Object[] { "alice", new String[] { "10.1.1.1" }, new short[] { 0 } },
			new String[] { Devices.S, Devices.SA, short[].class.getName() });
		Devices.await(deviceSession, subs -> !subs.containsKey("alice"));

		Devices.login(serverSession, "alice", new String[] { "10.1.1.5", "10.1.1.6" }, (short) 0, 5);
		Devices.await(deviceSession, subs -> subs.containsKey("alice") && subs.get("alice").size() == 2);
		serverSession.invoke(MBeanNames.SMM, "logoutByMapping", new Object[] { "10.1.1.5", (short) 0, "subscribers" },
			new String[] { Devices.S, "java.lang.short", Devices.S });
		Devices.await(deviceSession, subs -> Arrays.asList("10.1.1.6/255.255.255.255").equals(subs.get("alice")));
	}

	@Test
	void aSubscriberIsLoggedOutWhenItsLeaseEnds() throws Exception
	{
		Devices.login(serverSession, "hank", new String[] { "10.4.4.4" }, (short) 0, 5);
		serverSession.invoke(MBeanNames.SMM, "login", new Object[] { "gina", new String[] { "10.4.4.5" }, new short[] { 0 }, null, null, null,
			"subscribers", true, 1, false }, Devices.LOGIN_SIGNATURE);
		Devices.await(deviceSession, subs -> subs.containsKey("gina") && subs.containsKey("hank"));
		Devices.await(deviceSession, subs -> !subs.containsKey("gina"));
		assertTrue(Devices.subscribers(deviceSession).containsKey("hank"));
	}

	static String soap(String operation, String body) throws Exception
	{
		return soap(operation, body, 200);
	}

	static String soap(String operation, String body, int status) throws Exception
	{
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns=\"urn:UpdateSubscriber\"><soapenv:Body>"
			+ "<ns:" + operation + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
			+ "<subscriberIn xsi:type=\"ns:QuerySubscriberIn\">" + body + "</subscriberIn></ns:" + operation + "></soapenv:Body></soapenv:Envelope>";
		HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + server.soapPort + "/axis/services/UpdateSubscriber").openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		http.setRequestProperty("SOAPAction", "\"\"");
		try (OutputStream out = http.getOutputStream())
		{
			out.write(envelope.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(status, http.getResponseCode());
		try (InputStream in = status == 200 ? http.getInputStream() : http.getErrorStream())
		{
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			in.transferTo(reply);
			return reply.toString("UTF-8");
		}
	}

	static String array(String name, String... items)
	{
		StringBuilder xml = new StringBuilder("<" + name + " xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[" + items.length + "]\">");
		for (String item : items)
			xml.append("<item xsi:type=\"xsd:string\">").append(item).append("</item>");
		return xml.append("</").append(name).append('>').toString();
	}

	@Test
	void aSoapUpdateAndLogoutChangeTheSubscriber() throws Exception
	{
		Devices.login(serverSession, "bob", new String[] { "10.2.2.2" }, (short) 0, 5);
		Devices.await(deviceSession, subs -> subs.containsKey("bob"));

		String reply = soap("updateSubscriberDetails", "<subscriberId xsi:type=\"xsd:string\">bob</subscriberId>" + array("keys", "packageId")
			+ array("values", "8") + array("mappings", "10.2.2.3"));
		assertTrue(reply.contains("updateSubscriberDetailsResponse"), reply);
		Devices.await(deviceSession, subs -> Arrays.asList("10.2.2.2/255.255.255.255", "10.2.2.3/255.255.255.255").equals(subs.get("bob")));
		assertEquals(Arrays.asList("bob"), Arrays.asList((String[]) serverSession.invoke(MBeanNames.SMM, "getSubscriberNames",
			new Object[] { null, "packageId", "8" }, new String[] { Devices.S, Devices.S, Devices.S })));

		reply = soap("logout", "<subscriberId xsi:type=\"xsd:string\">bob</subscriberId>" + array("mappings", "10.2.2.2"));
		assertTrue(reply.contains("logoutResponse"), reply);
		Devices.await(deviceSession, subs -> Arrays.asList("10.2.2.3/255.255.255.255").equals(subs.get("bob")));
	}

	@Test
	void aSoapUpdateOfAnInvalidSubscriberIsAFault() throws Exception
	{
		String reply = soap("updateSubscriberDetails", "<subscriberId xsi:type=\"xsd:string\"></subscriberId>", 500);
		assertTrue(reply.contains("faultstring"), reply);
	}

	@Test
	void theDeviceIsBroughtInLineWhenTheServerStartsAgain() throws Exception
	{
		Devices.login(serverSession, "carol", new String[] { "10.3.3.0/24" }, (short) 0, 5);
		Devices.await(deviceSession, subs -> subs.containsKey("carol"));
		serverSession.logout();
		server.stop();

		deviceSession.invoke(MBeanNames.SMM_AGENT, "logout", new Object[] { "carol", true, true, null, null, null },
			new String[] { Devices.S, "boolean", "boolean", long[].class.getName(), long[].class.getName(), Devices.SA });
		deviceSession.invoke(MBeanNames.SMM_AGENT, "login", new Object[] { "zed", null, null, null, null, 255,
			new long[] { IPUtilities.parseDottedIpToLong("10.9.9.9") }, new long[] { 0xFFFFFFFFL }, new int[0], null, true, false, false, true },
			new String[] { Devices.S, Devices.SA, Devices.SA, Devices.SA, Devices.SA, "int", long[].class.getName(), long[].class.getName(),
				int[].class.getName(), byte[].class.getName(), "boolean", "boolean", "boolean", "boolean" });
		assertEquals(Collections.singletonList("10.9.9.9/255.255.255.255"), Devices.subscribers(deviceSession).get("zed"));

		server.start();
		server.awaitLine("in push-mode finished");
		serverSession = Devices.connect(server.port);
		Devices.await(deviceSession, subs -> !subs.containsKey("zed") && Arrays.asList("10.3.3.0/255.255.255.0").equals(subs.get("carol")));
	}
}
