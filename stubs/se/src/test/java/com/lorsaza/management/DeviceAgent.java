package com.lorsaza.management;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The device agent as README starts it, in a process of its own with the stand-ins on its class
 * path, on a copy of 003_com/conf/se with a free port. A test can add lines to the MBean list and
 * to the agent configuration, and files to the data folder; it types CLI lines on the agent's
 * standard input and reads its output line by line.
 */
public class DeviceAgent
{
	public static final Path CONF = Paths.get("../../003_com/conf/se");
	public static final String DATA = "system/p3hidden/um/";

	public final Path root;
	public final int port;
	private Process process;
	private Writer input;
	private Thread reader;
	private BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	private StringBuilder output = new StringBuilder();

	public DeviceAgent(Path root) throws Exception
	{
		this.root = root;
		try (Stream<Path> files = Files.walk(CONF))
		{
			for (Path p : (Iterable<Path>) files::iterator)
			{
				Path target = root.resolve(CONF.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target);
			}
		}
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		Path cfg = root.resolve(DATA + "p3se.cfg");
		Files.write(cfg, new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8).replaceAll("prpc.port=\\d+", "prpc.port=" + port)
				.getBytes(StandardCharsets.UTF_8));
	}

	public void addMBean(String line) throws Exception
	{
		append(DATA + "mbeancfg/SE100x.CFG", line);
	}

	public void addEntry(String line) throws Exception
	{
		append(DATA + "p3se.cfg", line);
	}

	public void addFile(String name, String text) throws Exception
	{
		Files.write(root.resolve(DATA + name), text.getBytes(StandardCharsets.UTF_8));
	}

	private void append(String file, String line) throws Exception
	{
		Files.write(root.resolve(file), ("\n" + line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	/**
	 * Starts the agent and waits until it has started its MBeans.
	 */
	public void start() throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "-Dse.root=" + root + File.separator, "-cp", System.getProperty("java.class.path"),
				StartSEImpl.class.getName()).redirectErrorStream(true).start();
		input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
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
		awaitLine("agent started with");
	}

	/**
	 * Types the line on the agent's standard input.
	 */
	public void type(String line) throws Exception
	{
		input.write(line + "\n");
		input.flush();
	}

	/**
	 * Waits for the next line of the output that holds the text, passing over the others.
	 */
	public String awaitLine(String text) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 30000;
		String line;
		while ((line = lines.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
		{
			output.append(line).append('\n');
			if (line.contains(text))
				return line;
		}
		fail("no '" + text + "' in:\n" + output);
		return null;
	}

	public String getOutput()
	{
		return output.toString();
	}

	/**
	 * Tells the agent to end and waits until it has.
	 */
	public void stop() throws Exception
	{
		process.toHandle().destroy();
		process.waitFor(20, TimeUnit.SECONDS);
		reader.join(5000);
	}
}
