package com.lorsaza.management.common.configuration;

/**
 * An MBean that takes part in the agent's configuration: at start the agent validates the
 * configuration with it, has it apply the configuration, and once every MBean is registered and
 * ready, calls postAllApply.
 */
public interface ConfigurationParticipant
{
	ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot);
	void applyConfiguration(CompleteConfiguration cfg, boolean isBoot);
	void postAllApply(CompleteConfiguration cfg);
}
