package com.lorsaza.management.common.userlog;

/**
 * The texts of the user log messages, by key, from the UserLogMessages bundle, and the user log
 * category of this agent.
 */
public class UserLogMessages
{
	private static final String BUNDLE_NAME = "com.lorsaza.management.common.userlog.UserLogMessages";
	private static final CustomUserLogMessages messages = new CustomUserLogMessages(BUNDLE_NAME);

	private static String category = "";

	public static void initCategory(String categoryName)
	{
		category = categoryName;
	}

	public static String getCategory()
	{
		return category;
	}

	public static String get(String key)
	{
		return get(key, null);
	}

	/**
	 * The text of the key with {0}, {1}... replaced by the arguments. An unknown key gives the key
	 * itself.
	 */
	public static String get(String key, String[] args)
	{
		return messages.get(key, args);
	}
}
