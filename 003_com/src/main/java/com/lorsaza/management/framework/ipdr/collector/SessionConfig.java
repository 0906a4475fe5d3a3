package com.lorsaza.management.framework.ipdr.collector;

import java.util.ArrayList;

/**
 * A session of a connection, with the templates of its records.
 */
public class SessionConfig
{
	byte sessionId;
	ArrayList<CollectorAPI.TemplateConfig> templates = new ArrayList<CollectorAPI.TemplateConfig>();
}
