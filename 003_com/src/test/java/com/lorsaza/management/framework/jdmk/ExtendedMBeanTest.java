/*
 * Registers one ExtendedMBean subclass in an MBeanServer and drives it only through the server.
 * This shows how ExtendedMBean turns invoke calls into calls to the subclass's public methods,
 * using the name, the signature strings or the argument classes. Its getAttribute and setAttribute
 * calls go to getters and setters the same way. Failures come back as JMX exceptions.
 */
package com.lorsaza.management.framework.jdmk;

import static org.junit.jupiter.api.Assertions.*;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The dispatch rules that the agent's MBeans rely on: operations and attributes that a subclass
 * does not handle itself reach its public methods by name, signature and arguments.
 */
class ExtendedMBeanTest
{
	/**
	 * The overloads differ only in array type, or in int against long, so picking the wrong one
	 * shows in the returned text. getAttribute answers "version" itself and passes every other
	 * name to the base class.
	 */
	public static class Sample extends ExtendedMBean
	{
		int level = 3;
		boolean enabled = true;

		public String login(String name, int[] vlans)
		{
			return "vlans " + vlans.length;
		}

		public String login(String name, String[] vpns)
		{
			return "vpns " + vpns.length;
		}

		public String flags(boolean[] values, short code)
		{
			return values.length + "/" + code;
		}

		public String count(int n)
		{
			return "int " + n;
		}

		public String count(long n)
		{
			return "long " + n;
		}

		public String reset()
		{
			return "reset";
		}

		public void fail(String how) throws Exception
		{
			if (how.equals("checked"))
				throw new Exception("checked failure");
			throw new IllegalStateException("runtime failure");
		}

		public int getLevel()
		{
			return level;
		}

		public void setLevel(int level)
		{
			this.level = level;
		}

		public boolean isEnabled()
		{
			return enabled;
		}

		public Object getAttribute(String name) throws AttributeNotFoundException, MBeanException, ReflectionException
		{
			preGetAttribute(name);
			if (name.equals("version"))
				return "V1";
			return super.getAttribute(name);
		}
	}

	private MBeanServer server;
	private ObjectName name;

	@BeforeEach
	void register() throws Exception
	{
		server = MBeanServerFactory.newMBeanServer();
		name = new ObjectName("Test:name=Sample");
		server.registerMBean(new Sample(), name);
	}

	@Test
	void overloadsArePickedBySignatureInEveryNamingTheCallersUse() throws Exception
	{
		// Array parameters may be named in source form ("java.lang.String[]"), in Class.getName
		// form ("[Ljava.lang.String;") or in JVM form ("[I"). A bare "String" is accepted for
		// java.lang.String.
		assertEquals("vpns 2", server.invoke(name, "login", new Object[] { "a", new String[] { "x", "y" } },
				new String[] { "java.lang.String", "java.lang.String[]" }));
		assertEquals("vpns 1", server.invoke(name, "login", new Object[] { "a", new String[] { "x" } },
				new String[] { "java.lang.String", String[].class.getName() }));
		assertEquals("vlans 3", server.invoke(name, "login", new Object[] { "a", new int[3] }, new String[] { "String", "[I" }));
		// A wrapper name, as in "java.lang.Integer", picks the primitive int overload. The
		// primitive name "long" picks the long overload.
		assertEquals("int 5", server.invoke(name, "count", new Object[] { 5 }, new String[] { "java.lang.Integer" }));
		assertEquals("long 5", server.invoke(name, "count", new Object[] { 5L }, new String[] { "long" }));
		// "[Ljava.lang.Boolean;" matches a boolean[] parameter, and "java.lang.short" matches
		// short.
		assertEquals("2/7", server.invoke(name, "flags", new Object[] { new boolean[2], (short) 7 },
				new String[] { "[Ljava.lang.Boolean;", "java.lang.short" }));
	}

	@Test
	void withoutASignatureTheArgumentsPickTheOverload() throws Exception
	{
		// With a null signature the overload is chosen from the argument classes: int[] picks the
		// vlans login and Long picks count(long). Null arguments call a method that takes none.
		assertEquals("vlans 1", server.invoke(name, "login", new Object[] { "a", new int[1] }, null));
		assertEquals("long 9", server.invoke(name, "count", new Object[] { 9L }, null));
		assertEquals("reset", server.invoke(name, "reset", null, null));
	}

	@Test
	void unknownOperationsAndFrameworkMethodsAreNotOperations() throws Exception
	{
		// An unknown name, a wrong argument count and the framework's own stopMBean are all
		// refused with ReflectionException.
		assertThrows(ReflectionException.class, () -> server.invoke(name, "nothing", new Object[0], new String[0]));
		assertThrows(ReflectionException.class, () -> server.invoke(name, "count", new Object[] { 1, 2 }, null));
		assertThrows(ReflectionException.class, () -> server.invoke(name, "stopMBean", null, null));
	}

	@Test
	void failuresComeBackAsJmxDefinesThem() throws Exception
	{
		// A checked exception comes back wrapped in MBeanException. A runtime exception comes back
		// in RuntimeMBeanException, with the original as the target.
		MBeanException checked = assertThrows(MBeanException.class,
				() -> server.invoke(name, "fail", new Object[] { "checked" }, new String[] { "java.lang.String" }));
		assertEquals("checked failure", checked.getTargetException().getMessage());
		RuntimeMBeanException runtime = assertThrows(RuntimeMBeanException.class,
				() -> server.invoke(name, "fail", new Object[] { "runtime" }, new String[] { "java.lang.String" }));
		assertTrue(runtime.getTargetException() instanceof IllegalStateException);
	}

	@Test
	void attributesTheSubclassLeavesOutGoToItsGettersAndSetters() throws Exception
	{
		// "version" is answered by the override. level and enabled come from getLevel and
		// isEnabled, with the attribute name starting in lower case.
		assertEquals("V1", server.getAttribute(name, "version"));
		assertEquals(3, server.getAttribute(name, "level"));
		assertEquals(true, server.getAttribute(name, "enabled"));
		server.setAttribute(name, new Attribute("level", 8));
		assertEquals(8, server.getAttribute(name, "level"));
		assertThrows(AttributeNotFoundException.class, () -> server.getAttribute(name, "missing"));
		// enabled has no setter, so setting it fails as if the attribute did not exist.
		assertThrows(AttributeNotFoundException.class, () -> server.setAttribute(name, new Attribute("enabled", false)));

		// getAttributes skips the missing name and returns the other two.
		AttributeList list = server.getAttributes(name, new String[] { "version", "missing", "level" });
		assertEquals(2, list.size());
	}
}
