package com.lorsaza.management.se.cli;

/**
 * The CLI session a command runs in.
 */
public interface CliSessionInfo
{
}
