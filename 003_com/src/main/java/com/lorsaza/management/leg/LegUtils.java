package com.lorsaza.management.leg;

import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;

import java.io.File;
import java.io.IOException;

/**
 * Helpers that the login event generators and the quota manager share.
 */
public class LegUtils
{
	/**
	 * Reads a configuration file of the agent's data folder, or of its config folder. The errors
	 * of its lines are kept in the file object.
	 * 
	 * @throws IllegalArgumentException when the file cannot be read
	 */
	public static CompleteConfiguration loadConfigFile(String fileName, boolean cfgFileUnderConfigDir)
	{
		File dir = new File(FileManagerMBean.getRoot());
		if (cfgFileUnderConfigDir)
			dir = new File(dir, "config");
		File file = new File(dir, fileName);
		CompleteConfiguration cfg = new CompleteConfiguration();
		try
		{
			cfg.readConfFile(file.getPath());
		}
		catch (IOException ex)
		{
			throw new IllegalArgumentException("Cannot read the configuration file " + file + ": " + ex.getMessage());
		}
		return cfg;
	}

	/**
	 * Two lower-case hex digits per byte, e.g. "0a1b".
	 */
	public static String byteArrayToHexString(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++)
			sb.append(String.format("%02x", data[i] & 0xFF));
		return sb.toString();
	}

	/**
	 * Two lower-case hex digits per byte, separated by colons, e.g. "0a:1b".
	 */
	public static String byteArrayToHexStringWithColon(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++)
		{
			if (i > 0)
				sb.append(':');
			sb.append(String.format("%02x", data[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Creates the policy association of the class.
	 * 
	 * @throws IllegalArgumentException when the class cannot be created
	 */
	public static SubscriberLogonCustomizer createSubscriberLogonCustomizer(String className)
	{
		try
		{
			return (SubscriberLogonCustomizer) Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException("Cannot create the policy association " + className + ": " + ex);
		}
	}
}
