package com.lorsaza.management.common.configuration;

import com.lorsaza.management.common.CompleteConfFile;

/**
 * The configuration handed to the configuration participants of an agent: a configuration file
 * that the agent has loaded, or one that a participant fills in getConfiguration.
 */
public class CompleteConfiguration extends CompleteConfFile
{
}
