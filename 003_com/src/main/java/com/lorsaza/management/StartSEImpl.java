/*
 * Boots the management agent from a command-line entry point. main derives directory paths from
 * system properties, with defaults under SE_ROOT_DIR, and rewrites several JVM properties. It then
 * registers Configuration defaults, reads an ini file, sets up logging, records the version and
 * element type, and removes obsolete files before handing args to NetworkEntityAgent.main. Every
 * step writes process-wide state (system properties, Configuration defaults, NetworkEntityAgent
 * statics), so the agent start must stay last to see all of it.
 */
package com.lorsaza.management;

import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.AgentStarterBase;
import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.agent.NetworkEntityAgent;

import java.io.File;

public class StartSEImpl extends AgentStarterBase
{
	/**
	 * Joined with getVersion() in main to form the version string handed to NetworkEntityAgent.
	 */
	final private static String VERSION_STRING_PREFIX = "SCE Agent ";

	@Override
	public String toString()
	{
		return super.toString();
	}

	/**
	 * Base directory for the default paths in main, read from se.root. main replaces it when the
	 * embedded OS is identified, and the change only reaches paths built after that point.
	 */
	public static String SE_ROOT_DIR = System.getProperty("se.root", "H:/tffs0/");

	public static void main(String[] args)
	{
		System.out.println("");
		System.out.println("*************** loading EM-AGENT=" + UMVersion.getVersion() + "*************");
		String osname = System
				.getProperty("os.name");
		// root and codePath are built before the OS check, so they keep the se.root-based value
		// even if SE_ROOT_DIR changes later.
		String root = System.getProperty(
				"mng_agent.installs.root", SE_ROOT_DIR+"system/p3hidden/um/");
		String codePath = System.getProperty(
				"mng_agent.code.root", SE_ROOT_DIR+"system/p3hidden/um/");

		System.out.println("-- SE_ROOT_DIR="+SE_ROOT_DIR);

		String libPath = System
				.getProperty("java.library.path");

		System.out.println("-- java.library.path="+libPath);
		
		// Only when the property is missing or empty: it is filled with the scos.code.root
		// directory and its um subdirectory, joined by a colon.
		if((libPath == null) || (libPath.length() == 0))
		{	
			String libRoot = System.getProperty("scos.code.root", SE_ROOT_DIR+"system/p3hidden/");
			
			System.setProperty("java.library.path", 
					libRoot + ":" + libRoot + "/um/" );
			
			libPath = System.getProperty("java.library.path");
			
			System.out.println("updated java.library.path="+libPath);
		}	

		boolean isVxworks = false;
		// Matches the exact os.name text. On a match, os.name is shortened and the root moves to
		// /tffs0/, which java.home, user.dir and user.home below then use.
		if (osname.equals("WindRiver Systems VxWorks"))
		{
			isVxworks = true;
			System.out.println("-- Identified VxWorks OS");
			System.getProperties().put("os.name", "VxWorks");
			SE_ROOT_DIR = "/tffs0/";
		}

		System.getProperties().put("java.home", SE_ROOT_DIR+"system/p3hidden/um");
		System.getProperties().put("user.dir", SE_ROOT_DIR);
		System.getProperties().put("user.home", SE_ROOT_DIR);

		System.getProperties().put("com.lorsaza.agent.cfg.file", "p3se.cfg");

		Configuration.setEntryDefaultValue("mbeancfg",
				"SE100x.CFG");

		Configuration.setEntryDefaultValue("filemanager.defaultPath",
				SE_ROOT_DIR+"system/p3hidden/um/");
		Configuration.setEntryDefaultValue("filemanager.codePath",
				codePath);

		String userDirSystemProperty = "$log4j.ini";
		Configuration.setEntryDefaultValue("log4j.iniFile",
				userDirSystemProperty);

		File f = getRootFile("");

		// Gives root a trailing separator unless it is empty, so "/tffs0/um" becomes "/tffs0/um/".
		root = f + "";
		if (!root.endsWith(File.separator) && !root.equals(""))
			root = root + File.separator;
		// A failure to create the directories is printed, and startup continues.
		try
		{
			f.mkdirs();
		}
		catch(Exception ex)
		{
			System.out.println("Exception: "+ex.getMessage( ));
			ex.printStackTrace();
		}

		// Only fills in a default, so a value already given, such as one on the command line, is
		// kept.
		if(System.getProperty("content.types.user.table")==null)
			System.getProperties().put("content.types.user.table", SE_ROOT_DIR+"system/p3hidden/um/" + "cntnttyp.prp");

		System.out.println("-- main start OS=" + osname);

		String path = "um.ini";
		readSystemPropertiesIniFile(path);

		// setSysProperty keeps any existing value, so a mapsockets setting made earlier wins over
		// "false".
		setSysProperty("com.lorsaza.rmi.mapsockets", "false");

		System.out.println("-- about to setup the logger");		
		// The second argument is true on every OS except the one identified above.
		setupLogger("com/lorsaza/management/framework/log4j/log4j-se.properties",!isVxworks);

		setupUserLog();

		NetworkEntityAgent.setVersionString(VERSION_STRING_PREFIX
				+ getVersion());

		NetworkEntityAgent.setNetworkElementType("SE",
				"Cisco Systems SCE");

		System.out.println("- Cleaning obsolete files");
		cleanLegFiles(codePath);

		System.out.println("- about to load MBeans");

		// Runs last, once every property and static above is in place, and receives the
		// command-line arguments unchanged.
		NetworkEntityAgent.main(args);
	}

    /**
     * Fixed names that cleanLegFiles removes from codePath at each start.
     */
    private static final String[] LEG_FILES_TO_DELETE = { "leaseq.txt", "rdrdhcp.txt" };
    private static final String[] LEG_JAR_FILES_TO_DELETE = { "leaseq.jar", "rdrdhcp.jar" };

    /**
     * Deletes the text files from codePath/mbeancfg/ and the jars from codePath/loader/lib/. For a
     * missing file, delete returns false and nothing is printed. An exception is printed for its
     * own file without stopping the remaining deletions.
     */
    private static void cleanLegFiles(String codePath)
    {
        String absolutePath = (codePath + File.separator + "mbeancfg" + File.separator);
        String jarsAbsolutePath = codePath + File.separator + "loader" + File.separator + "lib" + File.separator;
        
        File f = null;
        for (int i = 0; i < LEG_FILES_TO_DELETE.length; ++i)
        {
            try
            {
            	f = new File(absolutePath + LEG_FILES_TO_DELETE[ i ]);
            	boolean success = f.delete();
                if (success)
                    System.out.println("- Deleted " + absolutePath + LEG_FILES_TO_DELETE[ i ]);
            }
            catch (Exception ex)
            {
                System.out.println("- Failed to delete " + absolutePath + LEG_FILES_TO_DELETE[ i ] + ": " + ex.getMessage());
            }
        }

        for (int i = 0; i < LEG_JAR_FILES_TO_DELETE.length; ++i)
        {
            try
            {
            	f = new File(jarsAbsolutePath + LEG_JAR_FILES_TO_DELETE[ i ]);
            	boolean success = f.delete();
                if (success)
                    System.out.println("- Deleted " + jarsAbsolutePath + LEG_JAR_FILES_TO_DELETE[ i ]);
            }
            catch (Exception ex)
            {
                System.out.println("- Failed to delete " + jarsAbsolutePath + LEG_JAR_FILES_TO_DELETE[ i ] + ": " + ex.getMessage());
            }
        }
    }

	/**
	 * Puts the value only when the key is absent, so an existing value is never overwritten.
	 */
	private static void setSysProperty(String key, String value)
	{
		if(!System.getProperties().containsKey(key))
			System.getProperties().put(key, value);
	}

	private static void setupUserLog()
	{
		// Sets the user-log category name, then the log4j configuration resource the user log
		// reads.
		UserLogMessages.initCategory("EM Agent");
		System.getProperties().put("com.lorsaza.userlog.configuration",
				"com/lorsaza/logger/userlog/UserLogSE-log4j.properties");
	}

}
