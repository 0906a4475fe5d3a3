/*
 * Holds the agent version as fixed numbers and builds one display string from them when the class
 * loads.
 */
package com.lorsaza.management;

/**
 * Agent version constants.
 */
public class UMVersion
{
    private static final int MAJOR_VERSION = 3;
    /**
     * This is a double, so its text uses Java's double formatting: 8.5 prints as 8.5, but 8.10
     * would print as 8.1.
     */
    private static final double MINOR_VERSION = 8.5 ;
    private static final int BUILD_VERSION = 59;
    private static final String RELEASE_ADD_STR = "";

    /**
     * Joins major, minor and build, then the release suffix: 3, 8.5 and 59 give "3.8.5 Build 59"
     * followed by the suffix.
     */
    private static final String VERSION_STRING = MAJOR_VERSION + "." + MINOR_VERSION + " Build " + BUILD_VERSION + RELEASE_ADD_STR;

    /**
     * Protected constructor; every member is static.
     */
    protected UMVersion() {}
    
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
    
    public static int getMajorVersion()
    {
    	return MAJOR_VERSION;
    }
    
    public static double getMinorVersion()
    {
    	return MINOR_VERSION;
    }
    
    public static int getBuildVersion()
    {
    	return BUILD_VERSION;
    }
}
