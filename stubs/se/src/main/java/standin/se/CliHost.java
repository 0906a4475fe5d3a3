package standin.se;

import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Stand-in for the box's CLI, which can't be had. It reads command lines from the agent's standard
 * input and runs the command that one of the agent's MBeans (the CliParticipants) registered for
 * the line, writing the command's answer to standard output. A line matches a command when it has
 * one word for each entry of the command's pattern: the keyword of a "Command=" entry (in any
 * case), a number for "Type=decimal", any word for "Type=string". The session has the highest
 * privilege and reaches every command table. "show running-config" writes the configuration that
 * differs from the defaults. The operation execute runs a line the same way and gives the answer.
 */
public class CliHost extends ExtendedMBean implements CliSessionInfo
{
	private static Logger logcat = Logger.getLogger(CliHost.class);

	public static final String SHOW_RUNNING_CONFIG = "show running-config";
	private static final int[] TABLES = { 0, 1, 2 };

	public void postAllRegister()
	{
		super.postAllRegister();
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		Thread reader = new Thread("CliHost")
		{
			public void run()
			{
				readCommands(in);
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void readCommands(BufferedReader in)
	{
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				if (line.trim().length() > 0)
				{
					System.out.print(execute(line));
					System.out.flush();
				}
			}
		}
		catch (IOException e)
		{
			logcat.error("could not read the CLI input", e);
		}
	}

	/**
	 * Runs the command line and gives its answer.
	 */
	public String execute(String line)
	{
		final StringBuffer out = new StringBuffer();
		CliFeedbackWriter writer = new CliFeedbackWriter()
		{
			public void write(String text)
			{
				out.append(text);
			}

			public void writeln(String text)
			{
				out.append(text).append('\n');
			}
		};
		String[] tokens = line.trim().split("\\s+");
		try
		{
			ObjectName[] participants = getParticipants();
			if (line.trim().equalsIgnoreCase(SHOW_RUNNING_CONFIG))
			{
				for (int i = 0; i < participants.length; i++)
				{
					for (int t = 0; t < TABLES.length; t++)
						getMBeanServer().invoke(participants[i], "dumpConfiguration",
								new Object[] { writer, Boolean.TRUE, new Integer(TABLES[t]), null, null },
								new String[] { CliFeedbackWriter.class.getName(), "boolean", "int", String[].class.getName(), String.class.getName() });
				}
				return out.toString();
			}
			for (int i = 0; i < participants.length; i++)
			{
				CliCommandInfo[] commands = (CliCommandInfo[]) getMBeanServer().invoke(participants[i], "getCliCommands", new Object[0], new String[0]);
				for (int c = 0; c < commands.length; c++)
				{
					if (matches(commands[c].getPattern(), tokens))
					{
						commands[c].getCommand().execute(getMBeanServer(), tokens, this, writer);
						return out.toString();
					}
				}
			}
			writer.writeln("% Unknown command: " + line.trim());
		}
		catch (Exception e)
		{
			logcat.error("could not run " + line, e);
			writer.writeln("% " + e);
		}
		return out.toString();
	}

	private ObjectName[] getParticipants() throws Exception
	{
		ArrayList<ObjectName> list = new ArrayList<ObjectName>();
		for (ObjectName name : getMBeanServer().queryNames(null, null))
		{
			if (getMBeanServer().isInstanceOf(name, CliParticipant.class.getName()))
				list.add(name);
		}
		return list.toArray(new ObjectName[list.size()]);
	}

	private static boolean matches(String[] pattern, String[] tokens)
	{
		if (pattern.length != tokens.length)
			return false;
		for (int i = 0; i < pattern.length; i++)
		{
			String entry = pattern[i].split(",")[0];
			if (entry.startsWith("Command="))
			{
				if (!entry.substring("Command=".length()).equalsIgnoreCase(tokens[i]))
					return false;
			}
			else if (entry.equals("Type=decimal"))
			{
				try
				{
					Long.parseLong(tokens[i]);
				}
				catch (NumberFormatException e)
				{
					return false;
				}
			}
		}
		return true;
	}
}
