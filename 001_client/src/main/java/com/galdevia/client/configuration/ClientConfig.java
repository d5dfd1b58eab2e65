package com.galdevia.client.configuration;

import com.galdevia.server.common.utilities.WorkingDirectory;

import java.io.File;

/**
 * Client-wide settings kept in config.xml. Names containing slashes are element paths under the
 * root "Settings" element.
 */
public class ClientConfig extends ConfigurationManager {

	public ClientConfig() {
		super();
	}

	public static String FILE_NAME = "config.xml";

	public final static String SERVER = "Host/Server";
	public final static String PORT = "Host/Port";
	public final static String SERVERS = "Host/Servers";
	public final static String REFRESH_RATE = "RefreshRate";
	public final static String RECENT_USER = "RecentUser";
	public final static String HOME_DATAOBJECT_PATH = "HomeDataObjectPath";
	public final static String FILE_VIEWERS = "FileViewers";
	public final static String DESKTOP = "Desktop";
	public final static String DESKTOP_SKIN = DESKTOP + "/Skin";
	public final static String USERS = "Users";
	public final static String USERS_USER = "User";
	public final static String LOCAL_MODE = "Debug/LocalMode";
	public final static String LOCAL_DB_IP = "Debug/Local_db_ip";
	public final static String LOCAL_DB_PORT = "Debug/Local_db_port";
	public final static String LOCAL_DB_NAME = "Debug/Local_db_name";
	public final static String LOCAL_DB_USER = "Debug/Local_db_user";
	public final static String LOCAL_DB_PASS = "Debug/Local_db_pass";
	public final static String MEMORY_MAXMEM = "Memory/MaxMem";

	public final static String INSTALLATION_DIRECTORY = "install_dir";

	public final static String ATTRIBUTE_ID = "id";
	public final static String ATTRIBUTE_NAME = "name";

	/**
	 * The application-data cfg folder is searched first. If config.xml exists only in the working
	 * directory's cfg folder, it is loaded from there and rewritten into the application-data
	 * folder, which later saves then use.
	 */
	public void loadSettings() {

		// First search for the /GaldeVia/cfg folder.
		String cfgName = WorkingDirectory.getApplicationDataDirectory("GaldeVia" + File.separator + "cfg");

		File path = new File(cfgName);

		File file = null;

		String reCreateFileName = null;

		// Is the file existing ?
		String fullName = cfgName + File.separator + FILE_NAME;

		file = new File(fullName);

		if (!file.exists()) {

			// Check for a local cfg/config.xml file on the local working directory.
			// If file does not exist, create a new one under the /GaldeVia/cfg folder.
			fullName = "cfg" + File.separator + FILE_NAME;

			file = new File(fullName);

			if (!file.exists()) {

				// Neither copy exists, so the application-data location is used and the base class
				// creates the file there.
				file = new File(cfgName + File.separator + FILE_NAME);

			} else {

				// Re-create the config file under (/GaldeVia/cfg) with the old data
				reCreateFileName = cfgName + File.separator + FILE_NAME;
			}
		}

		// Load the client settings.
		super.loadSettings(file, path, reCreateFileName);
	}

	/**
	 * Widens the protected base method to public so callers outside the package can save.
	 */
	@Override
	public boolean saveSettings() {
		return super.saveSettings();
	}
}
