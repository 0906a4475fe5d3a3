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
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * An agent as README starts it, in a process of its own with the stand-ins on its class path, on a
 * copy of its conf folder. A test types lines on the agent's standard input and reads its output
 * line by line; the agent can be stopped and started again.
 */
public abstract class AgentProcess
{
	public final Path root;
	private Process process;
	private Writer input;
	private Thread reader;
	private BlockingQueue<String> lines;
	private List<String> read = new ArrayList<String>();
	private int next;

	protected AgentProcess(Path root, Path conf) throws Exception
	{
		this.root = root;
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
	}

	public static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/**
	 * Replaces the matches of the regular expression in the file of the copy.
	 */
	protected void replace(String file, String regex, String replacement) throws Exception
	{
		Path f = root.resolve(file);
		Files.write(f, new String(Files.readAllBytes(f), StandardCharsets.UTF_8).replaceAll(regex, replacement).getBytes(StandardCharsets.UTF_8));
	}

	protected void append(String file, String line) throws Exception
	{
		Files.write(root.resolve(file), ("\n" + line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	/**
	 * Starts the agent, in the copy's folder, and waits until it has started its MBeans; the next
	 * awaitLine looks at its output from the start, which may hold what the agent did meanwhile.
	 */
	protected void start(Class<?> start, String rootProperty) throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "-D" + rootProperty + "=" + root + File.separator, "-cp", System.getProperty("java.class.path"),
				start.getName()).directory(root.toFile()).redirectErrorStream(true).start();
		input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
		lines = queue;
		reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
			{
				String line;
				while ((line = in.readLine()) != null)
					queue.add(line);
			}
			catch (Exception e)
			{
				queue.add(e.toString());
			}
		});
		reader.start();
		int started = read.size();
		awaitLine("agent started with");
		next = started;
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
		while (next < read.size() || poll(deadline))
		{
			String line = read.get(next++);
			if (line.contains(text))
				return line;
		}
		fail("no '" + text + "' in:\n" + getOutput());
		return null;
	}

	/**
	 * Reads the next line of the output, waiting until the deadline; whether there was one.
	 */
	private boolean poll(long deadline) throws InterruptedException
	{
		String line = lines.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		if (line != null)
			read.add(line);
		return line != null;
	}

	public String getOutput()
	{
		StringBuilder output = new StringBuilder();
		for (String line : read)
			output.append(line).append('\n');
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
