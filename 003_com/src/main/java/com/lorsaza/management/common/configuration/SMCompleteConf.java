package com.lorsaza.management.common.configuration;

/**
 * A configuration file of the subscriber-management server.
 */
public class SMCompleteConf extends CompleteConfiguration
{
}
