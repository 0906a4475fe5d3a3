/*
 * Declares the operations an agent offers. These cover restart, identity and host queries,
 * property get, set and clear by name or prefix, time queries, system-property access, the
 * user-log name, and configuration export and load. Every method can throw WrapperException. All
 * but removeSystemProperty return Object, so callers must cast to whatever type the implementation
 * produces.
 */
package com.lorsaza.management.api;

public interface AgentApi
{
	Object agentRestart( int mode ) throws com.lorsaza.management.common.WrapperException;	
	Object getAgentType( ) throws com.lorsaza.management.common.WrapperException;
	Object getAgentDescription( ) throws com.lorsaza.management.common.WrapperException;
	Object getAgentVersion( ) throws com.lorsaza.management.common.WrapperException;
	Object getHostName( ) throws com.lorsaza.management.common.WrapperException;
	Object getHostAddress( ) throws com.lorsaza.management.common.WrapperException;
	Object setProperty( String name, String value ) throws com.lorsaza.management.common.WrapperException;
	/**
	 * Same as the two-argument form, plus a persistent flag.
	 */
	Object setProperty( String name, String value, boolean persistent ) throws com.lorsaza.management.common.WrapperException;
	Object getProperty( String name ) throws com.lorsaza.management.common.WrapperException;
	/**
	 * Same as the one-argument form, plus a default value supplied by the caller.
	 */
	Object getProperty( String name, String defaultValue ) throws com.lorsaza.management.common.WrapperException;
	/**
	 * These three take a name prefix rather than a full property name.
	 */
	Object getPropertyNames ( String prefix ) throws com.lorsaza.management.common.WrapperException;
	Object clearProperties ( String prefix ) throws com.lorsaza.management.common.WrapperException;
	Object getProperties ( String prefix ) throws com.lorsaza.management.common.WrapperException;
	Object getCalendarInstance( ) throws com.lorsaza.management.common.WrapperException;
	Object getLocalTimeString( ) throws com.lorsaza.management.common.WrapperException;
	Object isStarted( ) throws com.lorsaza.management.common.WrapperException;
	Object getSystemProperty( String name ) throws com.lorsaza.management.common.WrapperException;
	void removeSystemProperty( String name ) throws com.lorsaza.management.common.WrapperException;
	Object getUserLogName( ) throws com.lorsaza.management.common.WrapperException;
	Object exportConfiguration( String name ) throws com.lorsaza.management.common.WrapperException;
	/**
	 * Takes the configuration name and a cleanFile flag whose effect the implementation decides.
	 */
	Object loadConfiguration( String name, boolean cleanFile ) throws com.lorsaza.management.common.WrapperException;

}
