package com.lorsaza.management.se.cli;

/**
 * An MBean that adds commands to the box's CLI and keeps configuration that the CLI shows and
 * resets.
 */
public interface CliParticipant
{
	CliCommandInfo[] getCliCommands();

	/**
	 * Writes the commands that set the configuration of the command table (only what differs from
	 * the defaults, when nonDefaultOnly); a null domain is the global configuration.
	 */
	void dumpConfiguration(CliFeedbackWriter writer, boolean nonDefaultOnly, int tableId, String[] interfaceIds, String domainName);

	void resetConfiguration(CliFeedbackWriter writer);
}
