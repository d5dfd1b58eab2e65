// Stand-in for the server (not the product's server): the stand-in's settings.
package com.galdevia.maple.serverManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the stand-in server: the properties file maple-server.properties in the working
 * directory (another file can be given to initialize), where a system property "maple.&lt;key&gt;"
 * overrides each key. Keys: rootUserName (default root), rootPassword (default root), port
 * (default 5070, used by Daemon.main when no argument is given).
 */
public class ServerManager
{
	public static final String DEFAULT_SETTINGS_FILE = "maple-server.properties";
	public static final String ROOT_USER_NAME = "rootUserName";
	public static final String ROOT_PASSWORD = "rootPassword";
	public static final String PORT = "port";

	private static String settingsFile = DEFAULT_SETTINGS_FILE;
	private static Properties settings;

	/**
	 * Loads the settings from the file (null: maple-server.properties in the working directory).
	 * With required set, a missing file is reported on stderr.
	 */
	public static synchronized void initialize(String settingsFileName, boolean required)
	{
		settingsFile = settingsFileName == null ? DEFAULT_SETTINGS_FILE : settingsFileName;
		reloadSettings();
		if (required && !new File(settingsFile).isFile())
			System.err.println("ServerManager: settings file " + new File(settingsFile).getAbsolutePath() + " not found, using defaults.");
	}

	public static synchronized void reloadSettings()
	{
		Properties properties = new Properties();
		File file = new File(settingsFile);
		if (file.isFile())
		{
			try (InputStream in = new FileInputStream(file))
			{
				properties.load(in);
			}
			catch (IOException e)
			{
				System.err.println("ServerManager: cannot read " + file.getAbsolutePath() + ": " + e.getMessage());
			}
		}
		settings = properties;
	}

	/** The system property maple.key, else the file's key, else the default. */
	public static synchronized String getSetting(String key, String defaultValue)
	{
		if (settings == null)
			reloadSettings();
		String value = System.getProperty("maple." + key);
		if (value == null)
			value = settings.getProperty(key);
		return value == null ? defaultValue : value.trim();
	}
}
