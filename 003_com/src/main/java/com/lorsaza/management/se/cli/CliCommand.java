package com.lorsaza.management.se.cli;

import javax.management.MBeanServer;

/**
 * What runs a CLI command.
 */
public interface CliCommand
{
	/**
	 * Runs once the line matched the command's pattern.
	 * @param tokens the words of the line, one per pattern entry
	 * @param writer where the command's answer goes
	 */
	void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer);
}
