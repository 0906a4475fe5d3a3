package com.lorsaza.management.common.auth;

import com.lorsaza.management.common.CompleteConfFile;

import org.apache.log4j.Logger;

/**
 * Reads a users file: one section per user, holding the user's password. The file is read as a
 * plain configuration file; a file that cannot be read has no users.
 */
public class SmUserValidator
{
	private static Logger logcat = Logger.getLogger(SmUserValidator.class);

	public static class UsersFile
	{
		public CompleteConfFile encFile = new CompleteConfFile();

		UsersFile(String filePath)
		{
			try
			{
				encFile.readConfFile(filePath);
			}
			catch (Exception e)
			{
				logcat.error("could not read the users file " + filePath, e);
			}
		}
	}

	protected UsersFile usersFile;

	public SmUserValidator(String filePath)
	{
		usersFile = new UsersFile(filePath);
	}

	/**
	 * The user's password, or null for an unknown user.
	 */
	public String getPassword(String username)
	{
		return usersFile.encFile.getStringParam(username, "password", null);
	}
}
