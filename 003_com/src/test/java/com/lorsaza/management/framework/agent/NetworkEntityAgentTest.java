/*
 * Starts NetworkEntityAgent from an MBean list and a configuration file written to a temporary
 * folder. The listed MBeans are Participants that record each lifecycle call in one shared list.
 * The test then checks the full order of validation, apply, start, postAllRegister, postAllApply
 * and stop for an MBean that passes validation and one that fails it.
 */
package com.lorsaza.management.framework.agent;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The life of the listed MBeans in the agent: configuration, start, postAllRegister, postAllApply,
 * and stop in reverse order.
 */
class NetworkEntityAgentTest
{
	/**
	 * The agent creates the Participants itself from their class names, so the only way to see
	 * their calls is through this static list. The calls stay in the order they happened.
	 */
	static List<String> calls = new ArrayList<String>();

	/**
	 * Each instance records its calls under its name key: "good" or "bad".
	 */
	public static class Participant extends ExtendedMBean implements ConfigurationParticipant
	{
		public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
		{
			calls.add(getMBeanName() + " validate " + cfg.getIntParam("Sample", "value", 0));
			ValidationResult res = new ValidationResult();
			// A failed validation keeps bad from being applied. It is still registered, started
			// and stopped.
			if (getMBeanName().equals("bad"))
			{
				res.addError("bad value");
				res.setResult(ValidationResult.FAILURE);
			}
			return res;
		}

		public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
		{
			calls.add(getMBeanName() + " apply");
		}

		public void postAllApply(CompleteConfiguration cfg)
		{
			calls.add(getMBeanName() + " postAllApply");
		}

		public void startMBean()
		{
			calls.add(getMBeanName() + " start");
		}

		public void postAllRegister()
		{
			calls.add(getMBeanName() + " postAllRegister");
		}

		public void stopMBean()
		{
			calls.add(getMBeanName() + " stop");
		}
	}

	@Test
	void listedMBeansAreConfiguredStartedAndStoppedInOrder(@TempDir Path root) throws Exception
	{
		Files.createDirectories(root.resolve("mbeancfg"));
		// Each list line gives an object name, then whitespace, then a class. Comment lines, blank
		// lines and a trailing # comment are skipped.
		Files.write(root.resolve("mbeancfg/list.cfg"), Arrays.asList("# test list",
				"Test:name=good " + Participant.class.getName(), "", "Test:name=bad  " + Participant.class.getName() + "  # refuses"));
		Files.write(root.resolve("mbeans.cfg"), Arrays.asList("[Sample]", "value = 4"));
		// These default entries send the agent to the temporary folder for its code and default
		// paths. They also name the list file and mbeans.cfg, whose Sample value 4 each validation
		// reads.
		Configuration.setEntryDefaultValue("filemanager.defaultPath", root.toString());
		Configuration.setEntryDefaultValue("filemanager.codePath", root.toString());
		Configuration.setEntryDefaultValue("mbeancfg", "list.cfg");
		Configuration.setEntryDefaultValue(NetworkEntityAgent.CONFIGURATION_FILE_ENTRY, "mbeans.cfg");

		NetworkEntityAgent.start();
		assertTrue(NetworkEntityAgent.getMBeanServer().isRegistered(new ObjectName("Test:name=bad")));
		NetworkEntityAgent.stop();

		// MBeans are validated and applied one after another in list order, with bad not applied.
		// Then all are started, then all get postAllRegister, and only good gets postAllApply.
		// Stop runs in reverse list order, and stopping unregisters the MBeans.
		assertEquals(Arrays.asList("good validate 4", "good apply", "bad validate 4", "good start", "bad start",
				"good postAllRegister", "bad postAllRegister", "good postAllApply", "bad stop", "good stop"), calls);
		assertFalse(NetworkEntityAgent.getMBeanServer().isRegistered(new ObjectName("Test:name=good")));
	}
}
