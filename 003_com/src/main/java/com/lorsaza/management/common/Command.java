package com.lorsaza.management.common;

/**
 * Something to do later, by whoever holds it.
 */
public interface Command
{
	void execute();
}
