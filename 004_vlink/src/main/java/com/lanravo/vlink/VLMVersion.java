package com.lanravo.vlink;

public class VLMVersion {

	private static final int MAJOR_VERSION = 3;
    private static final double MINOR_VERSION = 8.5;
    private static final int BUILD_VERSION = 59;
    private final static String RELEASE_ADD_STR = "";
    
    /**
     * The double minor prints with its fraction, so 3 and 8.5 give "3.8.5 Build 59", and a minor
     * of 9.0 would print as "3.9.0". RELEASE_ADD_STR is not part of this string.
     */
    private final static String VERSION_STRING = MAJOR_VERSION + "."+ MINOR_VERSION + " Build " + BUILD_VERSION;
	/**
	 * Constructor should never be used!
	 */
	protected VLMVersion()
	{

	}
	
	public String toString()
	{
		return getVersion();
	}
	
	public static String getVersion()
	{
		return VERSION_STRING;
	}
	
	public static String getReleaseAdditionalString()
	{
		return RELEASE_ADD_STR;
	}
	
	/**
	 * Tosca Variaton Link Manager Major Version
	 * 
	 * @return the major version
	 */
	public static int getMajorVersion()
	{
		return MAJOR_VERSION;
	}
	
	/**
	 * Tosca Variaton Link Manager Minor Version
	 * @return the minor version
	 */
	public static double getMinorVersion()
	{
		return MINOR_VERSION;
	}
	
	/**
	 * Tosca Variaton Link Manager Build Version
	 * 
	 * @return the build version
	 */
	public static int getBuildVersion()
	{
		return BUILD_VERSION;
	}
	
	
}
