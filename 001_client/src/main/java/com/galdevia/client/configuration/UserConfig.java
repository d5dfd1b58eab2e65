/*
 * Keeps one XML settings document per user in a file named after the user with a .cfg extension,
 * reading and writing it through the ConfigurationManager base class. loadSettings picks which
 * file to use and must run before any getter or setter, because the base class only builds its
 * document there. The string constants are slash-separated element paths, which the base class
 * splits on '/' and walks from the Settings root element. Some constants are single element names
 * meant to be resolved under a parent Element passed to the overloads that take one.
 */
package com.galdevia.client.configuration;

import com.galdevia.server.common.utilities.WorkingDirectory;

import java.io.File;

public class UserConfig extends ConfigurationManager {

	public UserConfig() {
		super();
	}

	/**
	 * Paths starting with "User/" all sit under one User element. setSetting creates any missing
	 * step, so "User/AutoLogin" becomes Settings > User > AutoLogin.
	 */
	public final static String USER_NAME = "User/UserName";
	public final static String PASSWORD = "User/Password";
	public final static String SAVE_PASSWORD = "User/SavePassword";
	public final static String AUTO_LOGIN = "User/AutoLogin";
	public final static String NEVER_CACHE_ALL_PROJECT_DATA = "User/NeverCacheAllProjectData";
	public final static String NEVER_CACHE_TRANSLATIONS = "User/NeverCacheTranslations";
	public final static String LAST_VISITED_PROJECT = "User/LastVisitedProject";
	public final static String LAST_VISITED_MODULE = "User/LastVisitedModule";
	public final static String FIND_LANGUAGES = "User/findLanguages";
	public final static String DESKTOP = "Desktop";
	/**
	 * Built by concatenation, so DESKTOP_WIDTH is "Desktop/Width", and all of these share one
	 * Desktop element.
	 */
	public final static String DESKTOP_WIDTH = DESKTOP + "/Width";
	public final static String DESKTOP_HEIGHT = DESKTOP + "/Height";
	public final static String DESKTOP_MAXIMIZED = DESKTOP + "/Maximized";
	public final static String DESKTOP_POS_X = DESKTOP + "/PosX";
	public final static String DESKTOP_POS_Y = DESKTOP + "/Y";
	/**
	 * Three-level path: Desktop, then Dividers, then NavigatorDivLocation.
	 */
	public final static String DESKTOP_DIV_NAVIGATOR = DESKTOP + "/Dividers/NavigatorDivLocation";
	public final static String DESKTOP_DIV_LEFT = DESKTOP + "/Dividers/LeftDivLocation";
	public final static String DESKTOP_DIV_BOTTOM = DESKTOP + "/Dividers/BottomDivLocation";
	public final static String DESKTOP_TEXT_SIZE = DESKTOP + "/TextSize";
	public final static String DEFAULT_DIRS = "DefaultDirectories";
	public final static String DEFAULT_DIRS_CONTENT = DEFAULT_DIRS + "/Content";
	public final static String DEFAULT_DIRS_STRING_EXPORTER = DEFAULT_DIRS + "/StringExporter";
	public final static String DEFAULT_DIRS_TRANSLATION_EXPORTER = DEFAULT_DIRS + "/TranslationExporter";
	public final static String DEFAULT_DIRS_FONT_EXPORTER = DEFAULT_DIRS + "/FontExporter";
	public final static String DEFAULT_DIRS_STRING_IMPORTER = DEFAULT_DIRS + "/StringImporter";
	public final static String DEFAULT_DIRS_TRANSLATION_IMPORTER = DEFAULT_DIRS + "/TranslationImporter";
	public final static String DEFAULT_DIRS_FONT_IMPORTER = DEFAULT_DIRS + "/FontImporter";
	public final static String DEFAULT_DIRS_ADMIN_CONSOLE = DEFAULT_DIRS + "/AdminConsole";
	public static final String DEFAULT_DIRS_SAVE_HISTORY = DEFAULT_DIRS + "/SaveHistory";
	public static final String DEFAULT_DIRS_TM = DEFAULT_DIRS + "/TM";

	public static final String DEFAULT_FILE_FORMAT = "DefaultFileFormat";
	public static final String DEFAULT_FILE_FORMAT_STRING_EXPORT = DEFAULT_FILE_FORMAT + "/StringExport";

	// Columns
	public final static String COLUMNS = "Columns";
	/**
	 * These names contain no '/', so they match direct children of whatever parent element a
	 * caller passes in. With getSettingsList(parent, COLUMN) they return every repeated Column
	 * entry.
	 */
	public final static String COLUMN = "Column";
	public final static String COLUMN_NAME = "Name";
	public final static String COLUMN_ID = "Id";
	public final static String COLUMN_ORDER = "Order";
	public final static String COLUMN_WIDTH = "Width";
	public final static String COLUMN_SORT = "Sort";

	// Projects
	public final static String PROJECTS = "Projects";
	/**
	 * These paths are relative too: "BuildExporter/Exporter" is walked two levels down from the
	 * Element passed as parent.
	 */
	public final static String PROJECT_LOAD_ALL = "LoadAll";
	public final static String PROJECT_BUILD_EXPORTER = "BuildExporter/Exporter";
	public final static String PROJECT_BUILD_AUTOMATIC = "BuildExporter/BuildAutomatic";
	public final static String PROJECT_BUILD_EXPORT_PATH = "BuildExporter/ExportPath";
	public final static String PROJECT_FILTER_TYPE = "Filter/FilterType";
	public final static String PROJECT_FILTER_CASE_SENSITIVE = "Filter/CaseSensitive";
	public final static String PROJECT_FILTER_INCLUDE_STRING_IDENTIFIER = "Filter/IncludeStringIdentifier";
	public final static String PROJECT_FILTER_RECURSIVE = "Filter/RecursiveFilter";
	public final static String PROJECT_FILTER_DETAILED = "Filter/DetailedFilter";
	public final static String PROJECT_FILTER_IGNORE_PUNCTUATIONS = "Filter/IgnorePunctuations";

	// Build generators
	public static final String BUILD_GENERATORS = "BuildGenerators";
	public static final String BUILD_GENERATOR = "BuildGenerator";
	public static final String BUILD_GENERATOR_NAME = "Name";
	public static final String BUILD_GENERATOR_ID = "Id";
	public static final String BUILD_GENERATOR_LOCAL_SETTINGS = "LocalSettings";
	public static final String BUILD_GENERATOR_ACTIVATED = "Activated";
	public static final String BUILD_GENERATOR_AUTOMATIC_BUILD = "AutomaticBuild";
	public static final String BUILD_GENERATOR_OUTPUT_PATH = "OutputPath";
	public static final String BUILD_GENERATOR_OUTPUT_FILE_TYPE = "OutputFileType";
	public static final String BUILD_GENERATOR_CHARSET = "Charset";
	public static final String BUILD_GENERATOR_FREQUENCY = "BuildFrequency";
	public static final String BUILD_GENERATOR_FREQUENCY_TYPE = "FrequencyType";
	public static final String BUILD_GENERATOR_EXEC_FILE_PATH = "ExecFilePath";
	public static final String BUILD_GENERATOR_EXEC_FILE_PARAMS = "ExecFileParams";

	// Export templates
	public final static String EXPORT_TEMPLATE_SETTINGS_FILE = "ExportTemplateSettingsFile";

	// View templates
	public final static String VIEW_TEMPLATE = "ViewTemplate";

	// String import templates
	public final static String STRING_IMPORT_TEMPLATE = "StringImportTemplate";

	// String export templates
	public final static String STRING_EXPORT_TEMPLATE = "StringExportTemplate";

	// Visited DataObjects
	public final static String DATAOBJECTS_VISITED = "DataObjectsVisited";

	// Favourites
	public final static String FAVORITES = "Favorites";
	public final static String BUILD_FAVORITES = "BuildFavorites";

	/**
	 * Attribute names, not element paths. getSettingWithAttributeValue compares attribute values
	 * ignoring case, while the attribute-keyed create path compares them exactly.
	 */
	public final static String ATTRIBUTE_ID = "id";
	public final static String ATTRIBUTE_NAME = "name";

	/**
	 * Looks first in the application-data GaldeVia/cfg folder, then in a cfg folder under the
	 * working directory. userName goes straight into the file name, so a null user gives
	 * "null.cfg". The result comes from the base loader, which returns true even when parsing
	 * fails, so use isLoaded() to check that the document was read.
	 */
	public boolean loadSettings(String userName) {

		// First search for the /GaldeVia/cfg folder.
		String cfgName = WorkingDirectory.getApplicationDataDirectory("GaldeVia" + File.separator + "cfg");

		// The base class creates this folder with mkdirs when it has to write a new file into it.
		File path = new File(cfgName);

		File file = null;
		String reCreateFileName = null;
		// Is the file existing ?
		String fullName = cfgName + File.separator + userName + ".cfg";

		file = new File(fullName);

		// Only reached when the application-data file is absent.
		if (!file.exists()) {

			// Check for a local cfg/<user>.cfg file on the local working directory.
			// If file does not exist, create a new one under the /GaldeVia/cfg folder.
			fullName = "cfg" + File.separator + userName + ".cfg";

			// A relative path, resolved against the process working directory.
			file = new File(fullName);

			// If neither file exists, the file goes back to the application-data path, and the
			// base class creates it there with an empty Settings root. If only the local file
			// exists, reCreateFileName is set: the base class loads the local copy, then points at
			// the application-data path and writes the loaded document there. Later saves go to
			// that copy and leave the local file unchanged.
			if (!file.exists()) {

				file = new File(cfgName + File.separator + userName + ".cfg");

			} else {

				// Re-create the config file under (/GaldeVia/cfg) with the old data
				reCreateFileName = cfgName + File.separator + userName + ".cfg";
			}
		}

		// Load the user settings.
		return super.loadSettings(file, path, reCreateFileName);
	}

	/**
	 * Makes the protected base save public. It returns false when no file was chosen or the file
	 * is gone. A write error is shown in a message box instead of being returned.
	 */
	@Override
	public boolean saveSettings() {

		return super.saveSettings();
	}

	/**
	 * Same two-place lookup as loadSettings, but it creates nothing and loads nothing. Example: if
	 * only ./cfg/alice.cfg exists, the second check finds it and the result is true.
	 */
	public boolean isSettingsFileExisting(String userName) {

		// First search for the /GaldeVia/cfg folder.
		String cfgName = WorkingDirectory.getApplicationDataDirectory("GaldeVia" + File.separator + "cfg");

		File file = null;

		// Is the file existing ?
		String fullName = cfgName + File.separator + userName + ".cfg";

		file = new File(fullName);

		if (!file.exists()) {

			// Check for a local cfg/<user>.cfg file on the local working directory.
			fullName = "cfg" + File.separator + userName + ".cfg";

			file = new File(fullName);

			if (!file.exists()) {

				// This path was already found missing above, so this branch always leads to false
				// below.
				file = new File(cfgName + File.separator + userName + ".cfg");
			}
		}

		return file.exists();
	}
}
