/*
 * Schedules and removes tasks on the scheduler MBean. Each method packs its arguments into one
 * dispatcher call, with a parallel signature array that names the type of each parameter.
 */
package com.lorsaza.management.api.agent;

import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

import java.util.Date;

public class SchedulerApiImpl extends BaseApi implements SchedulerApi
{
	public SchedulerApiImpl(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}

	public void addTask(String taskName, String objectName, String operation, Object[] params, String[] signature, int count,
		Date start, long period, int unit, boolean fixedRate, boolean runAtStart) throws WrapperException
	{
		// Primitives are boxed, while the signature lists them as "int", "long" and "boolean" in
		// the same positions. For a JMX invoke, the signature is what selects the operation, so
		// both arrays must keep the same length and order.
		invoke(MBeanNames.SCHEDULER, "addTask",
			new Object[] { taskName, objectName, operation, params, signature, new Integer(count), start, new Long(period),
				new Integer(unit), Boolean.valueOf(fixedRate), Boolean.valueOf(runAtStart) },
			new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME, Object[].class.getName(), STRING_ARRAY_CLASS_NAME,
				"int", Date.class.getName(), "long", "int", "boolean", "boolean" });
	}

	public void removeTask(String taskName) throws WrapperException
	{
		invoke(MBeanNames.SCHEDULER, "removeTask", new Object[] { taskName }, new String[] { STRING_CLASS_NAME });
	}
}
