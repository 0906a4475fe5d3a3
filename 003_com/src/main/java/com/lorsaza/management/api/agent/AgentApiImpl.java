/*
 * Turns each AgentApi method into one invoke on MBeanNames.AGENT_DELEGATE, packing the arguments
 * into an Object array and their types into a signature array of the same length. The dispatcher
 * given at construction decides where the call runs. Results come back untyped as Object, so
 * callers cast them to what the delegate operation returns, and failures surface as
 * WrapperException from invoke.
 */
package com.lorsaza.management.api.agent;

import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

/**
 * AgentApi over a dispatcher: each call is the operation of the same name on the agent
 * delegate MBean.
 */
public class AgentApiImpl extends BaseApi implements AgentApi
{
	/**
	 * The dispatcher is handed to BaseApi, whose invoke every method below uses.
	 */
	public AgentApiImpl(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}

	/**
	 * The int is boxed into an Integer because params is an Object array. The signature still
	 * names the primitive "int", so the operation with an int parameter is the one selected.
	 */
	public Object agentRestart(int mode) throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "agentRestart", new Object[] { new Integer(mode) }, new String[] { "int" });
	}

	/**
	 * Operations without arguments pass empty params and signature arrays rather than null, so
	 * both arrays stay the same length, zero.
	 */
	public Object getAgentType() throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "getAgentType", new Object[0], new String[0]);
	}

	public Object getAgentDescription() throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "getAgentDescription", new Object[0], new String[0]);
	}

	public Object getAgentVersion() throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "getAgentVersion", new Object[0], new String[0]);
	}

	public Object getHostName() throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "getHostName", new Object[0], new String[0]);
	}

	public Object getHostAddress() throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "getHostAddress", new Object[0], new String[0]);
	}

	/**
	 * The two setProperty overloads reach different delegate operations only through their
	 * signatures: two String names here, and two Strings plus "boolean" in the next one.
	 */
	public Object setProperty(String name, String value) throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "setProperty", new Object[] { name, value }, new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME });
	}

	/**
	 * The persistent flag is boxed with Boolean.valueOf to fit the Object array and is typed
	 * "boolean" in the signature.
	 */
	public Object setProperty(String name, String value, boolean persistent) throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "setProperty", new Object[] { name, value, Boolean.valueOf(persistent) }, new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME, "boolean" });
	}

	public Object getProperty(String name) throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "getProperty", new Object[] { name }, new String[] { STRING_CLASS_NAME });
	}

	/**
	 * getProperty also has a one-argument and a two-argument form, told apart by the length of the
	 * signature.
	 */
	public Object getProperty(String name, String defaultValue) throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "getProperty", new Object[] { name, defaultValue }, new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME });
	}

	/**
	 * getPropertyNames, clearProperties and getProperties each send their prefix unchanged; which
	 * properties match it is decided by the delegate.
	 */
	public Object getPropertyNames(String prefix) throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "getPropertyNames", new Object[] { prefix }, new String[] { STRING_CLASS_NAME });
	}

	public Object clearProperties(String prefix) throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "clearProperties", new Object[] { prefix }, new String[] { STRING_CLASS_NAME });
	}

	public Object getProperties(String prefix) throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "getProperties", new Object[] { prefix }, new String[] { STRING_CLASS_NAME });
	}

	public Object getCalendarInstance() throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "getCalendarInstance", new Object[0], new String[0]);
	}

	public Object getLocalTimeString() throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "getLocalTimeString", new Object[0], new String[0]);
	}

	public Object isStarted() throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "isStarted", new Object[0], new String[0]);
	}

	public Object getSystemProperty(String name) throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "getSystemProperty", new Object[] { name }, new String[] { STRING_CLASS_NAME });
	}

	/**
	 * Unlike the other methods, removeSystemProperty drops whatever invoke returns instead of
	 * handing it back.
	 */
	public void removeSystemProperty(String name) throws WrapperException
	{
		invoke(MBeanNames.AGENT_DELEGATE, "removeSystemProperty", new Object[] { name }, new String[] { STRING_CLASS_NAME });
	}

	public Object getUserLogName() throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "getUserLogName", new Object[0], new String[0]);
	}

	public Object exportConfiguration(String name) throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "exportConfiguration", new Object[] { name }, new String[] { STRING_CLASS_NAME });
	}

	/**
	 * cleanFile follows the same pattern as the persistent flag: boxed with Boolean.valueOf and
	 * typed "boolean" in the signature.
	 */
	public Object loadConfiguration(String name, boolean cleanFile) throws WrapperException
	{
		return invoke(MBeanNames.AGENT_DELEGATE, "loadConfiguration", new Object[] { name, Boolean.valueOf(cleanFile) }, new String[] { STRING_CLASS_NAME, "boolean" });
	}
}
