package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

import java.util.Date;

/**
 * The agent's scheduler, which runs MBean operations periodically (see SchedulerMBean for the
 * parameters).
 */
public interface SchedulerApi
{
	void addTask(String taskName, String objectName, String operation, Object[] params, String[] signature, int count,
		Date start, long period, int unit, boolean fixedRate, boolean runAtStart) throws WrapperException;
	void removeTask(String taskName) throws WrapperException;
}
