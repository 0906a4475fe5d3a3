package com.lorsaza.management;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.clu.util.ConnectUtils;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The device agent as README starts it, in a process of its own on a copy of conf/se with a free
 * port: a client connects through ConnectUtils, reads the agent type and an attribute, and the
 * agent stops its MBeans when it is told to end.
 */
class StartSEImplTest
{
	@Test
	void theAgentServesItsMBeansAndStopsThem(@TempDir Path root) throws Exception
	{
		Path conf = Paths.get("conf/se");
		try (Stream<Path> files = Files.walk(conf))
		{
			for (Path p : (Iterable<Path>) files::iterator)
			{
				Path target = root.resolve(conf.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target);
			}
		}
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		Path cfg = root.resolve("system/p3hidden/um/p3se.cfg");
		Files.write(cfg, new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8).replaceAll("prpc.port=\\d+", "prpc.port=" + port)
				.getBytes(StandardCharsets.UTF_8));

		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process agent = new ProcessBuilder(java, "-Dse.root=" + root + File.separator, "-cp", System.getProperty("java.class.path"),
				StartSEImpl.class.getName()).redirectErrorStream(true).start();
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(agent.getInputStream(), StandardCharsets.UTF_8)))
			{
				String line;
				while ((line = in.readLine()) != null)
					lines.add(line);
			}
			catch (Exception e)
			{
				lines.add(e.toString());
			}
		});
		reader.start();
		StringBuilder output = new StringBuilder();
		try
		{
			awaitLine(lines, output, "agent started with 7 MBeans");
			assertTrue(output.toString().contains("registered Agent:name=PRPC"), output.toString());

			SessionObject session = ConnectUtils.connectRPC("localhost", port, false);
			assertEquals("SE", AgentApiFactory.createAgentApi(session).getAgentType());
			assertEquals(8.5, session.getAttribute(MBeanNames.AGENT_DELEGATE, "smAgentMinorVersion"));
			ConnectUtils.disconnect(session, false);
		}
		finally
		{
			agent.toHandle().destroy();
			agent.waitFor(20, TimeUnit.SECONDS);
			reader.join(5000);
		}
		awaitLine(lines, output, "stopped Agent:name=AgentDelegate");
		assertTrue(output.toString().contains("stopped Agent:name=PRPC"), output.toString());
	}

	private static void awaitLine(BlockingQueue<String> lines, StringBuilder output, String text) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 30000;
		String line;
		while ((line = lines.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
		{
			output.append(line).append('\n');
			if (line.contains(text))
				return;
		}
		fail("no '" + text + "' in:\n" + output);
	}
}
