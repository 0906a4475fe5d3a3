package com.lorsaza.management.se.cli;

/**
 * The output of a CLI command to its session.
 */
public interface CliFeedbackWriter
{
	void write(String text);
	void writeln(String line);
}
