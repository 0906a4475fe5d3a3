package com.lorsaza.management.se.cli;

/**
 * A command that an MBean adds to the box's CLI: the pattern of its words, the privilege level it
 * needs, the command table (the CLI mode) it belongs to, and what runs it. A pattern entry is
 * "Command=word" for a keyword or "Type=decimal" / "Type=string" for a value, each optionally
 * followed by ",Help=text".
 */
public class CliCommandInfo implements Cloneable
{
	private String[] pattern;
	private int privilege;
	private int tableId;
	private CliCommand command;

	public CliCommandInfo(String[] pattern, int privilege, int tableId, CliCommand command)
	{
		this.pattern = pattern;
		this.privilege = privilege;
		this.tableId = tableId;
		this.command = command;
	}

	public String[] getPattern()
	{
		return pattern;
	}

	public void setPrivilege(int privilege)
	{
		this.privilege = privilege;
	}

	public void setTableId(int tableId)
	{
		this.tableId = tableId;
	}

	public CliCommand getCommand()
	{
		return command;
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
