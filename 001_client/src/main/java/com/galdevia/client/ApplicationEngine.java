/*
 * Holds process-wide client state as static fields and acts as the hub that connects the session,
 * the server connections, the current selection and the desktop UI helpers. Startup has a fixed
 * order: initializeFileConfigurationManagers loads the config, setWorkingDirectory sets the base
 * path, initialize stores the desktop and outputter and reads the communication mode, and login
 * connects, loads initial data and sets up user rights. Each server is held as a pair of
 * ConnectionManagers, a main one and an agent one, under the same server id in two maps.
 * setSelectedData is the only code that changes selectedDataObject; from there it updates the
 * tree, the center views, the active project and the back/forward history kept in visitedNodes.
 * exitApplication tears all of this down and ends the JVM.
 */
package com.galdevia.client;

import com.aspose.cells.License;
import com.galdevia.client.bootstrapManager.BootstrapManager;
import com.galdevia.client.bootstrapManager.BootstrapVersion;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.clientupgrader.ClientUpgrader;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.SecurityManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.configuration.ClientConfig;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.tasks.TaskGetDataObjects;
import com.galdevia.client.dataController.tasks.TaskGetSnapshotData;
import com.galdevia.client.outputter.Outputter;
import com.galdevia.client.progressManager.ProgressManager;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.projectManager.SystemLanguage;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.systemTree.SystemTreeView;
import com.galdevia.client.systemTree.nodeItems.NodeItem;
import com.galdevia.client.utils.Debug;
import com.galdevia.client.utils.Utils;
import com.galdevia.client.version.Version;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.windowsChildWindows.ActivateModuleWindow;
import com.galdevia.client.windowsChildWindows.LoginWindow;
import com.galdevia.maple.Daemon;
import com.galdevia.maple.connection.interfaces.MapleVersion;
import com.galdevia.maple.connection.outputter.MapleOutputter;
import com.galdevia.maple.server.DatabaseConnectionPool;
import com.galdevia.maple.server.Server;
import com.galdevia.maple.serverManager.ServerManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.localization.Localizor;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringEncrypter;
import com.galdevia.server.common.utilities.StringUtility;
import com.galdevia.server.common.utilities.WorkingDirectory;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * All members are static and the class is final, so every caller shares one session, one set of
 * connections and one selection.
 */
public final class ApplicationEngine {
	public static final String APPLICATION_NAME = "TextBridge Client";
	
	public static final Version version = new Version();
	
	public static final String SERVER_APP_NAME = "com.galdevia.server.Connector";
	
	public static final int DEFAULT_SOCKET_TIMEOUT = 120000;
	
	/**
	 * These are the values of communicationMode that connectToServer accepts; any other value
	 * makes it hide the wait message, show an unsupported-mode message and return false.
	 */
	public static final int PRODUCTION_MODE = 0;
		
	public static final int LOCAL_MODE_2 = 2;

	public static final int LOCAL_MODE_1 = 2;
	
	/**
	 * Working directory handed to the in-process server that startLocalMapleServer creates.
	 */
	private static final String LOCAL_MODE_SERVER_WORKING_DIRECTORY = "p:/Runtime/TextBridge/Server/";
	
	/**
	 * Read from the Debug/LocalMode setting in initialize; connectToServer switches on it to pick
	 * either the given host or a local server on 127.0.0.1.
	 */
	private static int communicationMode;
		
	public static final int APP_MODE_NORMAL = 0;
	public static final int APP_MODE_SILENT = 1;
	
	/**
	 * While set to APP_MODE_SILENT, setCursorWait, setCursorNormal and setCursor return without
	 * touching any component.
	 */
	private static int applicationMode = APP_MODE_NORMAL;
	
	public static final String DEFAULT_APPL_FONT = "Dialog";

	public static final int TEXT_SIZE_SMALLEST = -1;
	public static final int TEXT_SIZE_SMALL = 0;
	public static final int TEXT_SIZE_NORMAL = 1;
	public static final int TEXT_SIZE_BIG = 2;
	public static final int TEXT_SIZE_BIGGEST = 3;

	/**
	 * Holds one of the TEXT_SIZE_ constants; getFont maps it to a scale factor and also puts it
	 * into the cache key.
	 */
	private static int applicationTextSize = TEXT_SIZE_SMALL;

	public static final int ACCESS_RIGHT_TYPE = 1;
	/**
	 * Delay in milliseconds for the Swing inactivity Timer; 0 means initializeInactivityTimer
	 * creates no timer, and setApplicationActive then does nothing.
	 */
	public static int INACTIVITY_MAX_TIME = 0;
	
	private static Timer inactivityTimer = null;

	private static boolean applicationInactive = false;
	/**
	 * Refresh rate read in initializeDataController; kept so that setApplicationActive can restore
	 * it after setApplicationInactive switched to INACTIVITY_REFRESH_RATE.
	 */
	private static Integer refreshRate = null;
	public static final int INACTIVITY_REFRESH_RATE = 600000; // 10 minutes
	
	private static final String APPLICATION_LOG_FILE_NAME = "application.log";
	/**
	 * Stays null until openLogFile succeeds, and printToLog writes nothing while it is null.
	 */
	private static PrintWriter logFilePrintWriter = null;
	
	/**
	 * Types loaded synchronously by initializeDataController at login; SNAPSHOTS_TO_BE_LOADED
	 * lists the types whose snapshots are fetched right after them.
	 */
	public static Byte[] DATA_TYPES_TO_BE_LOADED = {Repository.DATA_TYPE_ID_USER, Repository.DATA_TYPE_ID_GROUP, Repository.DATA_TYPE_ID_PROJECT, Repository.DATA_TYPE_ID_DOMAIN, Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_FUNCTION, Repository.DATA_TYPE_ID_SERVER };
	public static Byte[] SNAPSHOTS_TO_BE_LOADED = {Repository.DATA_TYPE_ID_USER, Repository.DATA_TYPE_ID_GROUP };
	
	public static final String APPLICATION_SKIN = "org.jvnet.substance.skin.SubstanceNebulaLookAndFeel";

	/**
	 * Null until the first setSkin call, which only records and applies the skin; setSkin treats
	 * every later call as a change requested by the user.
	 */
	private static String currentSkin = null;

	public static final String HELP_PAGE_WELCOME = "http://help.textbridge.example/113/jv12-56/";
	public static final String HELP_PAGE_GETTING_STRATED = "http://help.textbridge.example/113/jv12-56/";
	public static final String HELP_PAGE_INSTRUCTIONS = "http://help.textbridge.example/113/jv12-56/";

	/**
	 * Both maps use server ids as keys, and connectToServer and createServerConnections always add
	 * the main and agent entries together; disconnectFromServer depends on every main entry having
	 * an agent entry.
	 */
	private static Map<String, ConnectionManager> serverConnections = new HashMap<String, ConnectionManager>();
	private static Map<String, ConnectionManager> agentConnections = new HashMap<String, ConnectionManager>();
	
	/**
	 * Passed only to main connection managers; agent managers and the managers from
	 * createConnectionUnderSession get 0 instead.
	 */
	private static final int KEEP_ALIVE_INTERVAL = 300000;
	
	/**
	 * Maps a host name (from connectToServer) or a server name (from createServerConnections) to
	 * its server id; connectToServer checks this map to reuse the managers of a host it has
	 * already seen.
	 */
	private static Map<String, String> serverNameToServerId = new HashMap<String, String>();
	
	private static List<String> memberProjects = new ArrayList<String>();  // Projects that the logged in user is member of

	/**
	 * Per-server language lists, filled on demand by getSystemLanguages and dropped by
	 * removeSystemLanguages.
	 */
	private static Map<String, ArrayList<SystemLanguage>> systemLanguages = new HashMap<String, ArrayList<SystemLanguage>>();
	
	private static Outputter outputter;
	
	/**
	 * Replaced as a whole by setDraggedNodes instead of being changed in place.
	 */
	private static List<NodeData> draggedNodes = new ArrayList<NodeData>();
	
	/*
	 * Some variables for saving the application state
	 *  
	 */
	private static ClientDesktop desktop;

	/**
	 * Cache behind getUserNameFromId; getAllUsers also fills it in bulk and overwrites existing
	 * entries.
	 */
	private static Map<String, String> userNames = new HashMap<String, String>();

	/**
	 * A single shared instance, so that setCursor removes exactly the listener it added to a glass
	 * pane.
	 */
	private static final MouseMotionAdapter mouseMotionAdapter = new MouseMotionAdapter() {};

	/**
	 * Kept after a connect attempt and reused by reconnect and createConnectionUnderSession. If
	 * both the name and the encrypted password are set before login, login skips the dialog.
	 */
	private static String loggedInUserName = null;
	private static String loggedInUserId;
	private static String loggedInEncryptedPassword = null;
	private static String loggedInHost = null;
	private static Integer loggedInPort = null;

	private static boolean userRootAccess;
	private static Integer userClientType;
	private static String userCountryCode;
	private static String userLanguageCode;

	private static String userLoginTime;

	/**
	 * Guard that makes a call to getVersionNumberFromServer return null while another call is
	 * still running.
	 */
	private static boolean checkingServerVersion = false;

	/**
	 * Value used by setMaxMem when nothing usable is configured; maxMem holds the value it last
	 * stored.
	 */
	private static String DEFAULT_MAXIMUM_MEMORY = "2048";
	private static String maxMem;
	
	private static String bootstrapMode = null;
	/**
	 * Starts true; connectToServer and upgradeClient take the bootstrap path only while it is
	 * true.
	 */
	private static boolean bootstrapped = true;
	
	/**
	 * Captured once in initialize from the JVM default time zone.
	 */
	private static TimeZone clientTimeZone;
	
	/*
	 * Cursor objects
	 */
	public static Cursor HOURGLASS_CURSOR = new Cursor(Cursor.WAIT_CURSOR);
	public static Cursor NORMAL_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
	
	/*
	 * User data management
	 */
	private static DataObject selectedDataObject = null;
	
	private static boolean isSelectingData = false; // This flag will be true while 'setSelectedData' method is working
	
	/**
	 * Project id of the last selected object; when it changes, setSelectedData refreshes the build
	 * and favorites views.
	 */
	private static String selectedProjectId = null;
	
	// Local maple variables
	private static Server mapleServer = null;
		
	/**
	 * printToLog and printException write to the file only while this is true; setLogEnabled(true)
	 * also opens the file.
	 */
	private static boolean logEnabled = false;
	
	// --------------------------------------------------------
	
	private static boolean devEnv = false;
	
	// --------------------------------------------------------
	
	private static boolean noSkin = false;
	
	// --------------------------------------------------------
	
	private static ClientConfig clientConfig;
	/**
	 * Empty until loadSettings is called with a user name, either in storeUserLoginSettings or in
	 * the stored-credentials branch of login.
	 */
	private static UserConfig userConfig;
	
	private static String[] lastVisitedProjectModule = new String[2];   // [0] => ProjectId, [1] => DataId
	
	/**
	 * While true, setApplicationInactive leaves the data agent's refresh rate unchanged.
	 */
	private static boolean listenToAllDataChangesEnabled;
	
	/**
	 * Set by setWorkingDirectory; getWorkingDirectory, getLocalText and initializeMaxMem all need
	 * it to be set first.
	 */
	private static WorkingDirectory wd;
	
	/**
	 * Back/forward history. Entries after currentVisitedIndex are forward entries, an index of -1
	 * means there is no history yet, and storeVisitedNode keeps the list at
	 * MAX_VISITED_NODES_STORED entries or fewer.
	 */
	private static List<VisitedNode> visitedNodes = new LinkedList<VisitedNode>();
	
	private static int currentVisitedIndex = -1;
	
	private static final int MAX_VISITED_NODES_STORED = 100; 

	private static String autoLoadProjectName;
	private static String autoSelectDataObjectId;
	private static String autoRunBuildGeneratorName;
						
	/**
	 * The key contains name, style, size and the current text size, so a change of text size
	 * produces new Font objects instead of reusing fonts at the old scale.
	 */
	private static Map<String, Font> fontCache = new HashMap<String, Font>();
	
	/**
	 * Turned off while goToNextNode or goToPreviousNode replays an entry, so that the replayed
	 * selection is not recorded as new history.
	 */
	private static boolean storeVisitedNode = true;
	
	/**
	 * Created on the first getLocalText call from the loc folder under the working directory, with
	 * English (US) as the language.
	 */
	private static Localizor localizer = null;

	private static String LOCAL_BASE_FILE_NAME = "strings_client";
	private static String LOCAL_BASE_DIR = "loc/";
	private static String LOCAL_DEFAULT_LANGUAGE_CODE = "en";
	private static String LOCAL_DEFAULT_COUNTRY_CODE = "US";
	
	/**
	 * Set from the login dialog's choice, and only in the dialog branch of login.
	 */
	private static boolean neverCacheTranslationsEnabled = false;
	
	private static boolean httpClient = false;
	/**
	 * Generated in initialize, and only when isHttpClient returns true.
	 */
	private static String httpSessionId = null;
	
	/**
	 * Must run after initializeFileConfigurationManagers, because it reads Debug/LocalMode from
	 * clientConfig. It must also run before login, which uses the desktop and outputter stored
	 * here.
	 */
	public static void initialize(ClientDesktop clientDesktop, Outputter outputterObject) {
		if(isHttpClient())
			httpSessionId = StringUtility.generateGUID();
		
		setupAsposeLicense();
		
		outputter = outputterObject;
		
		desktop = clientDesktop;
		
		clientTimeZone = TimeZone.getDefault();
		
		// Fills the array with empty strings rather than nulls, so callers of
		// getLastVisitedProjectModule see empty ids until setSelectedData writes real ones.
		for(int i=0; i<lastVisitedProjectModule.length; i++)
			lastVisitedProjectModule[i] = "";
		
		Debug.output("", "======================== Application Started ========================");

		// Folder cache size handed to DataController: 20 normally, 10 in debug mode.
		int folderCacheSize = 20;
		if(Debug.isDebugMode())
			folderCacheSize = 10;
		
		DataController.initialize(folderCacheSize, Repository.DATA_TYPE_ID_STRING);
		
		String localMode = clientConfig.getSetting("Debug/LocalMode");
		// A value of 0 selects PRODUCTION_MODE and 2 selects the local server branch in
		// connectToServer.
		communicationMode = StringUtility.stringToInteger(localMode);
		
		ContentManager.initialize();
		
		ViewTemplateManager.initialize();
	}
	
	/**
	 * Works out the maximum memory value. It uses the stored Memory/MaxMem setting, or, when that
	 * is blank, a value taken from startup.bat in the working directory: first from a SET
	 * MAX_MEMORY=...m line, then from an Xmx...m option. setMaxMem then normalises the value and
	 * saves it.
	 */
	public static void initializeMaxMem(){
		String maximumMemory = null;

		// The empty catch swallows any failure in the lookup or the file read, and setMaxMem then
		// receives whatever value was assigned last, possibly null.
		try{
			maximumMemory = clientConfig.getSetting("Memory/MaxMem");

			if("".equals(maximumMemory.trim())){

				File startup_bat = new File(wd.getWorkingDirectory()+"startup.bat");

				if(startup_bat.exists()){
					String fileContent = StringUtility.readStringFromFile(startup_bat);

					String regex = "SET MAX_MEMORY=(.*?)m";

					// find with the lazy group takes the first occurrence, and DOTALL lets the
					// group run across line ends until the first m.
					Pattern p = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.CANON_EQ);

					Matcher m = p.matcher(fileContent);

					// The whole match, prefix included, is passed to stringToInteger, not only the
					// captured group.
					if(m.find()){

						// found
						maximumMemory = ""+StringUtility.stringToInteger(fileContent.substring(m.start(), m.end()));

					}else{

						// Fallback for a JVM option such as -Xmx1024m in the same file.
						regex = "Xmx(.*?)m";

						p = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.CANON_EQ);

						m = p.matcher(fileContent);

						if(m.find()){

							// found
							maximumMemory = ""+StringUtility.stringToInteger(fileContent.substring(m.start(), m.end()));
						}
					}
				}
			}
		}catch(Exception e){

		}

		// Called even when the file is missing or nothing matched, so the config always ends up
		// with a normalised value.
		setMaxMem(maximumMemory);
	}
	
	/**
	 * Loads the Cells license from the bundled resource. An IOException is only printed, and
	 * startup continues.
	 */
	private static void setupAsposeLicense() {
		try {
			License license = new License();
			InputStream inputStream = ResourceManager.getResourceAsStream("Aspose.Cells.lic");
			license.setLicense(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static MapleVersion getVersion() {
		return version;
	}
	
	/**
	 * Establishes the session. If a user name and encrypted password are already set, it connects
	 * once and exits with code 100 on failure. Otherwise it shows the login dialog again and again
	 * until connectToServer succeeds, and exits if the user cancels. After connecting it loads the
	 * server list, the initial data, the user properties and the client rights. It then attaches
	 * each connection manager to its server data object, fetches project memberships for non-root
	 * users and starts the inactivity timer.
	 */
	public static void login() {
		boolean connected = false;
		LoginWindow loginWindow = new LoginWindow(desktop);

		if(!connected) {  // Connect as usual with login popup
			
			// Host and port come from the config only when they were not set earlier through
			// setLoggedInHost or setLoggedInPort.
			if(loggedInHost == null)
				loggedInHost = clientConfig.getSetting("Host/Server");
			
			if(loggedInPort == null)
				loggedInPort = StringUtility.stringToInteger(clientConfig.getSetting("Host/Port"));

			if(loggedInUserName != null && loggedInEncryptedPassword != null) {
				if(!connectToServer(loggedInHost, loggedInPort, loggedInUserName, loggedInEncryptedPassword, true))
					exitApplication(false, false, 100); 
				
				// The user config is loaded here because this branch never calls
				// storeUserLoginSettings.
				userConfig.loadSettings(loggedInUserName);
			} else {
				// On a retry, connectToServer finds the host already in serverNameToServerId and
				// reuses the managers from the first attempt instead of opening new connections.
				do {
					loginWindow.setVisible(true);
					
					// Read again on each round, so any change to Host/Server or Host/Port in the
					// config is used for the next attempt.
					loggedInHost = clientConfig.getSetting("Host/Server");
					loggedInPort = StringUtility.stringToInteger(clientConfig.getSetting("Host/Port"));
					
					if (loginWindow.isCanceled())
						exitApplication(true);
	
							
					// Settings are stored before the connect attempt, so the user is recorded even
					// when the attempt fails.
					storeUserLoginSettings(loginWindow.userName, loginWindow.userPassword, loginWindow.savePassword, loginWindow.autoLogin, loginWindow.neverCacheAllProjectData, loginWindow.neverCacheTranslations);
	
					// Show wait message while logging in
					getDesktop().showWaitMessage("Logging in, please wait...");
				} while (!connectToServer(loggedInHost, loggedInPort, loginWindow.userName, loginWindow.userPassword, true));
						
				neverCacheTranslationsEnabled = loginWindow.neverCacheTranslations;
				
				loginWindow.dispose();
			}
		} 
		// Login time is taken only after the connection succeeded.
		userLoginTime = StringUtility.getNowDateTimeAsString(true);

		desktop.updateDesktopTitle();
		
		// Order matters here: the server list and the data objects must be loaded before
		// getUserProperties can read the user's DataObject.
		createServerConnections();
		
		initializeDataController();
		
		// The logged-in user's id is the security id of the host server's main connection.
		loggedInUserId = getServerConnection(getHostServerId()).getSecId();
		getUserProperties(loggedInUserId);
		
		ClientRights.setupClientRights(userClientType);
		
		// Each server id that is also a loaded data object gets its main connection manager
		// attached to that object.
		for(String dataId : serverConnections.keySet()) {
			DataObject dataObject = DataController.getDataObject(dataId);
			
			if(dataObject != null)
				dataObject.setConnectionManager(serverConnections.get(dataId));
		}
		
		// Root users skip this call, so memberProjects stays empty for them.
		if (!userRootAccess)
			getProjectsForLoggedInUser(); // Get all projects that the logged in user has a ProjectRelation with 

		initializeInactivityTimer();
		
		getDesktop().hideWaitMessage();
	} 
		
	/**
	 * Adds the user name to the Users list in the client config unless a stored entry already
	 * matches it (ignoring case), then records it as RecentUser. It then loads that user's own
	 * config and saves the dialog's choices there. The password is kept only when savePassword is
	 * true; otherwise an empty string overwrites any password saved earlier.
	 */
	private static void storeUserLoginSettings(String userName, String userPassword, Boolean savePassword, Boolean autoLogin, Boolean neverCacheAllProjectData, Boolean neverCacheTranslations) {
		/*
		 *  Store all users that has been logged into this client on this computer
		 */
		Element usersElement = clientConfig.getOrCreateSettingElement(null, "Users");

		List<Element> storedUsers = clientConfig.getSettingsList("Users", "User");
		boolean userFound = false;
		for(int i=0; i<storedUsers.size(); i++) {
			Element userElement = storedUsers.get(i);
			if(userElement != null) {
				String storedUserName = clientConfig.getSettingAttribute(userElement, "name");
				
				if(storedUserName.equalsIgnoreCase(userName)) {
					userFound = true;
					break;
				}
			}
		}
		if(!userFound) {  // Add user to stored collection
			Element userElement = new Element("User");
			Attribute attribute = new Attribute("name", userName);
			userElement.setAttribute(attribute);
			
			usersElement.addContent(userElement);
		}
		clientConfig.setSetting("RecentUser", userName);
		clientConfig.saveSettings();
		
		/*
		 * User login settings
		 */
		userConfig.loadSettings(userName);
		
		userConfig.setSetting("User/UserName", userName);
		userConfig.setSetting("User/Password", savePassword ? userPassword : "");
		userConfig.setSetting("User/SavePassword", savePassword.toString());
		userConfig.setSetting("User/AutoLogin", autoLogin.toString());
		userConfig.setSetting("User/NeverCacheAllProjectData", neverCacheAllProjectData.toString());
		userConfig.setSetting("User/NeverCacheTranslations", neverCacheTranslations.toString());
		userConfig.saveSettings();
	}

	/**
	 * Must run before initialize and login, which both read clientConfig.
	 */
	public static void initializeFileConfigurationManagers() {
		clientConfig = new ClientConfig();
		clientConfig.loadSettings();
		
		userConfig = new UserConfig();
	}
	
	/**
	 * Exits with code 101 and saves the config, but passes false for logout, so no logout request
	 * is sent to the server.
	 */
	public static void userLoggedOut() {
		desktop.outputMessageBox("Information", "The user on this client has logged in on another client. This client will exit!");
		exitApplication(false, true, 101);
	} 
	
	private static void initializeDataController() {
		refreshRate = StringUtility.stringToInteger(clientConfig.getSetting("RefreshRate")); 
		
		// A stored rate of 0 is replaced by 30000, which is written back so later starts read the
		// new value.
		if (refreshRate == 0) {
			refreshRate = 30000;
			clientConfig.setSetting("RefreshRate", refreshRate.toString());
			clientConfig.saveSettings();
		}
		
		DataController.startDataAgent(refreshRate);

		ConnectionManager conMgr = getServerConnection(getHostServerId());

		// Waits up to 60 seconds (1000 ms times 60) for the initial data types; a result of -1
		// ends the application with code 12.
		TaskGetDataObjects task = new TaskGetDataObjects("", null, DATA_TYPES_TO_BE_LOADED, conMgr.getConection(), conMgr, false);
		task.start();
		task.waitForTaskToFinish((long)1000 * 60);
		
		if(task.getTaskResult() == -1) {
			getDesktop().outputMessageBox("Error", "The application failed to load initial data from the server. The application will close. (Error 12)");
			exitApplication(true, false, 12); 
		}
		
		// Get all snapshots in background thread
		TaskGetSnapshotData taskGetSnapshots = new TaskGetSnapshotData(null, null, SNAPSHOTS_TO_BE_LOADED, conMgr, false);
		taskGetSnapshots.start();
		// Waits with no time limit, so this call blocks until the snapshots arrive even though the
		// task runs on its own thread; a false result exits with code 13.
		taskGetSnapshots.waitForTaskToFinish();
		
		if(!taskGetSnapshots.getTaskResult()) {
			getDesktop().outputMessageBox("Error", "The application failed to load initial data from the server. The application will close. (Error 13)");
			exitApplication(true, false, 13); 
		}
	}
	
	/**
	 * Connects and logs in to a host. A host already in serverNameToServerId reuses its stored
	 * managers. Otherwise a main and an agent ServerConnection are opened according to
	 * communicationMode and registered under the fixed id that getHostServerId also returns.
	 * Before logging in it compares the server's version with this client's and, on any
	 * difference, bootstraps and exits. Returns the login result of the main manager, combined
	 * with the agent manager's result when the main login succeeded.
	 */
	public static boolean connectToServer(String host, Integer port, String userName, String encryptedPassword, boolean checkVersion) {
		boolean result = true;
		String serverId = serverNameToServerId.get(host);
		
		ConnectionManager connectionManager;
		ConnectionManager agentConnManager;
		
		if(serverId != null) {
			connectionManager = serverConnections.get(serverId);
			agentConnManager = agentConnections.get(serverId);
			result = false;
		} else {
			ServerConnection connection = null;
			ServerConnection agentConnection = null;
			switch (communicationMode) {
				case PRODUCTION_MODE:
					connection = new ServerConnection(host, port, SERVER_APP_NAME, outputter, Debug.isDebugMode());
					agentConnection = new ServerConnection(host, port, SERVER_APP_NAME, outputter, Debug.isDebugMode());
					break;
				
				/*
				 *  Here different types of local modes can be set, with different setups
				 */
				case LOCAL_MODE_2:
					// Start local maple server
					startLocalMapleServer();
					connection = new ServerConnection("127.0.0.1", port, SERVER_APP_NAME, outputter, Debug.isDebugMode());
					agentConnection = new ServerConnection("127.0.0.1", port, SERVER_APP_NAME, outputter, Debug.isDebugMode());
					break;
				default:
					getDesktop().hideWaitMessage();
					desktop.outputMessageBox("Connection", "Unsupported local mode!");
					return false;
			}
			
			result &= connection.connect();
			// A failed main connect hides the wait message, shows an error and returns false
			// before any manager is created or registered.
			if (!result){
				getDesktop().hideWaitMessage();
			
				desktop.outputMessageBox("Connection", "Failed to connect to server!");
				
				return false;
			}
			
			result &= agentConnection.connect();
	
			SecurityManager securityManager = new SecurityManager(connection, outputter);
			SecurityManager agentSecManager = new SecurityManager(agentConnection, outputter);
	
			// The main manager gets the keep-alive interval and the agent manager gets 0.
			connectionManager = new ConnectionManager(connection, securityManager, KEEP_ALIVE_INTERVAL);
			agentConnManager = new ConnectionManager(agentConnection, agentSecManager, 0);
			
			// Must stay equal to the value getHostServerId returns, because login and the other
			// lookups find this connection through that id.
			serverId = "00000000-0000-0000-0000-000000000001";
			
			connectionManager.setConnectionName(host);
			agentConnManager.setConnectionName(host);
			connectionManager.setServerId(serverId);
			agentConnManager.setServerId(serverId);
			
			serverConnections.put(serverId, connectionManager);
			agentConnections.put(serverId, agentConnManager);
			
			serverNameToServerId.put(host, serverId);
		}
		
		// Stored before logging in, so reconnect and createConnectionUnderSession can reuse them;
		// they are kept even if the login below fails.
		loggedInUserName = userName;
		loggedInEncryptedPassword = encryptedPassword;
	
		// getVersionNumberFromServer returns null while another query is running or when the query
		// fails, and null skips the version check.
		String versionNumber = getVersionNumberFromServer(connectionManager.getConection());
		if(versionNumber != null && isBootstrapped() && checkVersion) {
			String thisVersion = getVersion().getModuleVersion();
			
			BootstrapVersion bvThisVersion = new BootstrapVersion(thisVersion);
			BootstrapVersion bvServerVersion = new BootstrapVersion(versionNumber);
			
			// Any difference, newer or older, triggers the bootstrap; exitApplication then ends
			// the process, so the login below is never reached.
			if(bvServerVersion.compareTo(bvThisVersion) != 0) {
				BootstrapManager.bootstrapClient(versionNumber, "bootstrap-version");
				exitApplication(false);
			}
		}
		
		// The main manager logs in with false and the agent with true as the third argument, and
		// the agent tries only after the main login succeeded.
		result = connectionManager.login(userName, encryptedPassword, false);

		if (result)
			result = agentConnManager.login(userName, encryptedPassword, true);
		
		return result;
	}

	/**
	 * Starts an in-process server for the local mode. It uses Host/Port and the Debug/Local_db_*
	 * settings, with fixed fallbacks when the port, database host or database port is blank. It
	 * then blocks the calling thread, polling getServerStatus until the server reports
	 * STATUS_RUNNING; if it never does, this call does not return.
	 */
	private static void startLocalMapleServer() {
		String serverPort = clientConfig.getSetting("Host/Port");
		if(serverPort.equals(""))
			serverPort = "5070";
		
		String db_host = clientConfig.getSetting("Debug/Local_db_ip");
		if(db_host.equals(""))
			db_host = "127.0.0.1";
		
		String db_port = clientConfig.getSetting("Debug/Local_db_port");
		if(db_port.equals(""))
			db_port = "3580";

		String db_name = clientConfig.getSetting("Debug/Local_db_name");
		String db_user = clientConfig.getSetting("Debug/Local_db_user");
		String db_pass = clientConfig.getSetting("Debug/Local_db_pass");

		// Daemon is set up before ServerManager and the server, and the server is added to Daemon
		// before startServer is called.
		Daemon.setRedirectOutAndErrStreams(false);
		Daemon.initialize(true);
		Daemon.setDebugMode(Debug.isDebugMode());
		ServerManager.initialize(null, false);

		DatabaseConnectionPool dbConnectionPool = new DatabaseConnectionPool(db_user, db_pass, db_host, db_port);

		MapleOutputter outputter = new MapleOutputter();

		mapleServer = new Server(null, "LocalMapleServer", dbConnectionPool, serverPort, db_host, db_port, db_name, db_user, db_pass, null, true, LOCAL_MODE_SERVER_WORKING_DIRECTORY, false, false, "", outputter);

		Daemon.addServer(mapleServer);
		mapleServer.startServer();

		// Wait until the server reports that it is running
		while (mapleServer.getServerStatus() != Server.STATUS_RUNNING) {
			;
		}
	}

	/**
	 * The first call builds the localizer from the working directory, so setWorkingDirectory must
	 * have run; args are passed unchanged to Localizor.getText.
	 */
	public static String getLocalText(String id, Object... args) {
		if(localizer == null) {
			localizer = new Localizor(LOCAL_BASE_FILE_NAME, getWorkingDirectory() + LOCAL_BASE_DIR);
			localizer.setLanguage(LOCAL_DEFAULT_LANGUAGE_CODE, LOCAL_DEFAULT_COUNTRY_CODE);
		}
		
		return localizer.getText(id, args);
	}
	
	public static boolean isNeverCacheTranslationsEnabled() {
		return neverCacheTranslationsEnabled;
	}
	
	/**
	 * Reopens the main connection of a server and logs in again with the stored credentials, then
	 * drops, reopens and logs in the agent connection. Returns false for an unknown id or a failed
	 * main reconnect or login. If only the agent reconnect fails, the true result of the main
	 * login is returned.
	 */
	public static boolean reconnect(String serverId) {
		boolean result = false;
		
		ConnectionManager connectionManager = serverConnections.get(serverId);
		System.out.println("Re-connecting to " + serverId + "...");
		
		if(connectionManager == null)
			return false;
		
		if(connectionManager.reconnect()) {
			SecurityManager securityManager = connectionManager.getSecurityManager();
			
			result = securityManager.login(loggedInUserName, loggedInEncryptedPassword, false);
			
			if(result) {
				ConnectionManager agentConnManager = agentConnections.get(serverId);
				
				if(agentConnManager != null) {
					agentConnManager.getConection().disconnect();
					
					if(agentConnManager.reconnect()) { 
						securityManager = agentConnManager.getSecurityManager();
						
						result = securityManager.login(loggedInUserName, loggedInEncryptedPassword, true);
						
						System.out.println("Re-connect done!");
					}
				}
			}
		} else {
			System.out.println("Re-connect failed");
			result = false;
		}
		
		return result;
	}
	
	/**
	 * A fixed root security id gets root access, the administrator client type and blank language
	 * and country codes, with no data lookup. For any other id the values come from the user's
	 * DataObject; if that object is not loaded, the method returns and the fields keep their
	 * earlier values.
	 */
	private static void getUserProperties(String secId) {
		if(secId.equals("ADADADAD-ADAD-ADAD-ADAD-ADADADADADAD")) {
			userRootAccess = true;
			userClientType = Repository.CLIENT_ADMINISTRATOR;
			userLanguageCode = "";
			userCountryCode = "";
		} else {
			DataObject dataObject = DataController.getDataObject(secId);
			if(dataObject == null)
				return;
			
			userRootAccess = dataObject.getDataField(Repository.USER_HAS_ROOT_ACCESS).getValueBool();
			userClientType = dataObject.getDataField(Repository.CLIENT_TYPE).getValueInt();
			userLanguageCode = dataObject.getDataValue(Repository.LANGUAGE_CODE);
			userCountryCode = dataObject.getDataValue(Repository.COUNTRY_CODE);
		}
	}
	
	/**
	 * Disconnects the main and agent connection of every server. A logout is sent first only when
	 * logout is true, the main connection is still connected and it has a security manager;
	 * managers created by createServerConnections have none. A local server started by
	 * startLocalMapleServer is stopped and polled until STATUS_STOPPED before Daemon is shut down.
	 */
	public static void disconnectFromServer(boolean logout) {
		for(String serverId : serverConnections.keySet()) {
			if(serverConnections.get(serverId).isConnected()) {
				SecurityManager securityManager = serverConnections.get(serverId).getSecurityManager();
				
				if(securityManager != null && logout)
					securityManager.logout();;
					
				serverConnections.get(serverId).disconnect();
			} else
				serverConnections.get(serverId).disconnect();
			
			agentConnections.get(serverId).disconnect();
		}
		
		if(mapleServer != null) {
			mapleServer.stopServer();
			while (mapleServer.getServerStatus() != Server.STATUS_STOPPED);
			Daemon.finnish();
		}
	}
	
	/**
	 * Runs only in debug mode; otherwise it returns true and leaves the maps alone. It asks the
	 * host connection for all servers and registers a main/agent manager pair for each one without
	 * calling connect. The pair is keyed by server id, and the server name is mapped to that id. A
	 * returned id that is already a key replaces the existing pair.
	 */
	private static boolean createServerConnections() {
		if(!Debug.isDebugMode())
			return true;
		
		boolean result = false;
		
		ServerConnection connection = serverConnections.get(getHostServerId()).getConection();
		
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("GetAllServers");
		statement.setObjectName("Server");
		statement.setObjectFields(null);
		statement.setWhereFields(null);
		
		result = connection.executeStatement(execution);
		outputter.outputResultMessages(execution);

		if(result) {
			MapleResultset resultset = execution.firstResultset();
			for(int i=0; i<resultset.getDatasets().size(); i++) {
				MapleDataset dataset = resultset.getDatasets().get(i);
				
				if(dataset != null) {
					String serverId = dataset.getDataField(Repository.SERVER_ID.getName()).getValue();
					String serverName = dataset.getDataField(Repository.SERVER_NAME.getName()).getValue();
					Integer serverPort = dataset.getDataField(Repository.SERVER_PORT.getName()).getValueInt();
					String description = dataset.getDataField(Repository.SERVER_DESCRIPTION.getName()).getValue();
					
					ServerConnection serverConnection = new ServerConnection(serverName, serverPort, SERVER_APP_NAME, outputter, Debug.isDebugMode());
					ServerConnection agentConnection = new ServerConnection(serverName, serverPort, SERVER_APP_NAME, outputter, Debug.isDebugMode());
					
					ConnectionManager connectionMgr = new ConnectionManager(serverConnection, null, KEEP_ALIVE_INTERVAL);
					ConnectionManager agentConnectionMgr = new ConnectionManager(agentConnection, null, 0);
					
					connectionMgr.setConnectionName(description);
					agentConnectionMgr.setConnectionName(description);
					connectionMgr.setServerId(serverId);
					agentConnectionMgr.setServerId(serverId);
							
					serverConnections.put(serverId, connectionMgr);
					agentConnections.put(serverId, agentConnectionMgr);
					
					serverNameToServerId.put(serverName, serverId);
				}
			}
			
			result = true;
		} 
		
		return  result;
	}
	
	/**
	 * Opens a separate connection to the host, port and destination of the given manager and logs
	 * it in with the stored credentials. The new manager has keep-alive 0 and is not added to
	 * serverConnections, so the caller owns it. Returns null for a null manager, a failed connect
	 * or a failed login, and closes the new connection first in the last case.
	 */
	public static ConnectionManager createConnectionUnderSession(ConnectionManager connectionManager) {
		if(connectionManager == null)
			return null;
		
		ServerConnection serverConnection = connectionManager.getConection();

		ServerConnection connection = new ServerConnection(serverConnection.getHost(), serverConnection.getPort(), serverConnection.getDefaultDestination(), outputter, Debug.isDebugMode());
		
		if(!connection.connect())
			return null;
		
		SecurityManager secManager = new SecurityManager(connection, outputter);
		
		ConnectionManager connectionMgr = new ConnectionManager(connection, secManager, 0);
		
		connectionMgr.setConnectionName(connectionManager.getConnectionName());
		connectionMgr.setServerId(connectionManager.getServerId());
		
		if(!connectionMgr.login(loggedInUserName, loggedInEncryptedPassword, true)) {
			connection.disconnect();
			return null;
		}
		
		return connectionMgr;
	}
	
	/**
	 * Asks the host server for the logged-in user's project relations and adds each project id to
	 * memberProjects.
	 */
	private static boolean getProjectsForLoggedInUser() {
		boolean result = false;
		
		ServerConnection connection = serverConnections.get(getHostServerId()).getConection();
		
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setObjectName("ProjectRelation");
		statement.setTaskName("GetProjectsForLoggedInUser");
		statement.setObjectFields(null);
		statement.setWhereFields(null);
		
		result = connection.executeStatement(execution);
		outputter.outputResultMessages(execution);

		if(result) {
			MapleResultset resultset = execution.firstResultset();
			for(int i=0; i<resultset.getDatasets().size(); i++) {
				MapleDataset dataset = resultset.getDatasets().get(i);
				
				if(dataset != null) {
					String projectId = dataset.getDataField(Repository.PROJECT_ID.getName()).getValue();

					// Removing before adding keeps each id only once and moves a repeated id to
					// the end of the list.
					memberProjects.remove(projectId);
					memberProjects.add(projectId);
				}
			}
			
			result = true;
		} 
		
		return  result;
	}
	
	/*
	 *  Methods associated with the home directory for the application
	 */
	public static void setWorkingDirectory(boolean useParentDirectory) {
		wd = new WorkingDirectory(useParentDirectory);
	}
	
	public static String getWorkingDirectory() {
		return wd.getWorkingDirectory();
	}
	
	/*
	 * Returns full path to the client directory
	 */
	public static String getClientDir(String version) {
		// Every dot in the version becomes a dash; for example, version 2.14.3 gives client-2-14-3
		// under the application data directory.
		String homeDir = WorkingDirectory.getApplicationDataDirectory("GaldeVia");
		
		return homeDir + File.separator + "client-" + version.replaceAll("\\.", "-");
	}
	
	/**
	 * Results are cached, including the empty string for ids that DataController does not manage.
	 * A user loaded later therefore keeps the empty name until getAllUsers overwrites the entry.
	 * Two fixed ids map to fixed display names.
	 */
	public static String getUserNameFromId(String userId) {
		String userName = userNames.get(userId);
		
		if(userName == null) {
			if(userId.equals("ADADADAD-ADAD-ADAD-ADAD-ADADADADADAD"))
				userName = "System Administrator";
			else if (userId.equals("11111111-1111-1111-1111-111111111111"))
				userName = "<TM>";
			else {
				if(DataController.isDataObjectManaged(userId))
					userName = DataController.getDataObject(userId).getDataName();
				else
					userName = "";
			}
			
			userNames.put(userId, userName);
		}
		
		return userName;
	}
	
	public static void addNewString() {
		// Does nothing unless the desktop has a center view registered as StringCenterView.
		StringCenterView scv = (StringCenterView)getDesktop().getCenterView("StringCenterView");
		if(scv != null)
			scv.createNewString(false, true, true);
	}
	
	public static void deleteString() {
		StringCenterView scv = (StringCenterView)getDesktop().getCenterView("StringCenterView");
		if(scv != null)
			scv.requestDelete();		
	}
	
	/**
	 * Only an item in DATA_STATE_EDITED can be forced. The confirmation names the user from
	 * getModifiedBy, resolved through getUserNameFromId.
	 */
	public static void forceCheckInOfSelectedDataObject() {
		if(selectedDataObject == null) 
			return;
		
		if(selectedDataObject.getStatus() == Repository.DATA_STATE_EDITED) {
			String modifiedByUserId = selectedDataObject.getModifiedBy();
			int result = desktop.showYesNoDialog("Force Check-In", "<html>This item is currently being edited by \"" + ApplicationEngine.getUserNameFromId(modifiedByUserId) + "\".<br>Are you sure you want to force a check-in of this item?</html>", desktop);
			
			if(result == JOptionPane.YES_OPTION) {
				DataController.forceCheckInOfDataObject(selectedDataObject.getDataId());
			}
		} else {
			desktop.outputMessageBox("Information", "The selected item is not checked out, no action taken!");
		}
	}
	
	/**
	 * When a string is selected, the action targets its parent; otherwise it targets the selected
	 * object itself. The work goes to the NodeItem registered for that data type as an ActionEvent
	 * with command add_string_folder; deleteStringFolder does the same with delete_folder.
	 */
	public static void addNewStringFolder() {
		if(selectedDataObject == null) 
			return;
		
		DataObject parentDataObject;
		
		if(selectedDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
			parentDataObject = selectedDataObject.getParentDataObject();
		else
			parentDataObject = selectedDataObject;
		
		NodeItem nodeItem = NodeManager.getNodeItem(parentDataObject.getDataTypeId());
		if(nodeItem == null) 
			return;
		
		ActionEvent action = new ActionEvent(parentDataObject, 0, "add_string_folder");
		
		nodeItem.actionPerformed(action);
	}
	
	public static void deleteStringFolder() {
		if(selectedDataObject == null) 
			return;
		
		DataObject parentDataObject;
		
		if(selectedDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
			parentDataObject = selectedDataObject.getParentDataObject();
		else
			parentDataObject = selectedDataObject;

		NodeItem nodeItem = NodeManager.getNodeItem(parentDataObject.getDataTypeId());
		if(nodeItem == null) 
			return;
		
		ActionEvent action = new ActionEvent(parentDataObject, 0, "delete_folder");
		
		nodeItem.actionPerformed(action);
	}

	/**
	 * Makes the next getSystemLanguages call for this server query the server again.
	 */
	public static void removeSystemLanguages(ConnectionManager conMgr) {
		String serverId = conMgr.getServerId();
		systemLanguages.remove(serverId);
	}
	
	/**
	 * Callers get the cached list itself. An empty list from a failed query is cached like any
	 * other result until removeSystemLanguages is called.
	 */
	public static List<SystemLanguage> getSystemLanguages(ConnectionManager conMgr) {
		String serverId = conMgr.getServerId();
		ArrayList<SystemLanguage> list = systemLanguages.get(serverId);
		if(list != null)
			return list;
		
		list = getSystemLanguagesFromServer(conMgr);
		systemLanguages.put(serverId, list);
		
		return list;  
	}

	/**
	 * Fills the userNames cache with the id and name of every user returned by the server,
	 * overwriting earlier entries such as empty names. Any exception is swallowed and leaves the
	 * entries added up to that point.
	 */
	public static void getAllUsers(ConnectionManager conMgr) {
		try {
			ServerConnection connection = conMgr.getConection();
			
			MapleExecution execution = connection.createExecution();
			MapleStatement statement = execution.createStatement();
			
			statement.setStatementType(MapleStatement.StatementTypes.TASK);
			statement.setTaskName("GetAllUserDataObjects");
			statement.setObjectName("DataObject");
			statement.setObjectFields(null);
			statement.setWhereFields(null);
				
			if(connection.executeStatement(execution)) {
				MapleResultset resultset = execution.firstResultset();
				
				if (resultset != null) {
					for (int i = 0; i < resultset.getDatasets().size(); i++) {
						MapleDataset dataset = resultset.getDatasets().get(i);
						String dataId = dataset.getDataField(Repository.DATA_ID.getName()).getValue();
						String dataName = dataset.getDataField(Repository.DATA_NAME.getName()).getValue();
						
						userNames.put(dataId, dataName);
					}
				}
			}
		} catch(Exception e) {	
		}
	}
	
	/**
	 * Builds one SystemLanguage per returned row from its language code, country code and name;
	 * result messages are output whether or not the statement succeeded.
	 */
	private static ArrayList<SystemLanguage> getSystemLanguagesFromServer(ConnectionManager conMgr) {
		ArrayList<SystemLanguage> sysLangList = new ArrayList<SystemLanguage>();
		
		ServerConnection connection = conMgr.getConection();;
				
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.GET);
		statement.setObjectName("SystemLanguage");
		statement.setWhereFields(null);
		statement.setObjectFields(null);
		
		if(connection.executeStatement(execution)) {
			MapleResultset resultset = execution.firstResultset();
			if(resultset != null) {
				for(int i = 0; i < resultset.getDatasets().size(); i++) {
					MapleDataset dataset = resultset.getDatasets().get(i);
					String languageCode = dataset.getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
					String countryCode = dataset.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
					String languageName = dataset.getDataField(Repository.SYSTEM_LANGUAGE_NAME.getName()).getValue();
					sysLangList.add(new SystemLanguage(languageCode, countryCode, languageName));
				}
			}
		} 
		
		getOutputter().outputResultMessages(execution);
		
		return sysLangList;
	} 
	
	 /**
	  * Counts either the platform's menu shortcut modifier (Command on macOS, Ctrl elsewhere) or a
	  * real Ctrl press; for example, Cmd+C on macOS counts as control down.
	  */
	 public static boolean isControlDown(InputEvent e) {
		 int modifiers = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();  
		   
		 return (e.getModifiers() & modifiers) != 0 | (e.isControlDown());
	}
	
	/**
	 * Returns true for keys that AWT marks as action keys, for the bare modifier keys Ctrl, Shift,
	 * Meta and Alt, and for control-down combined with A, C, Insert, S or an undefined key code.
	 * Every other key returns false.
	 */
	public static boolean isActionKey(KeyEvent e) {
			if (e.isActionKey())
				return true;
		
			int keyCode = e.getKeyCode();
	
			boolean isControlDown = isControlDown(e);
			
			if(isControlDown && (keyCode == KeyEvent.VK_A || keyCode == KeyEvent.VK_C  || 
					keyCode == KeyEvent.VK_INSERT || keyCode == KeyEvent.VK_S || keyCode == KeyEvent.VK_UNDEFINED))
				return true;
			
		if(keyCode == KeyEvent.VK_CONTROL || keyCode == KeyEvent.VK_SHIFT || keyCode == KeyEvent.VK_META || keyCode == KeyEvent.VK_ALT)
			return true;
		
		return false;
	}
			
	/**
	 * Sends an ActionEvent with command clientInactive to the desktop after INACTIVITY_MAX_TIME
	 * ms, and setCoalesce merges queued firings into one; nothing is created when the limit is 0.
	 */
	protected static void initializeInactivityTimer() {
		if (INACTIVITY_MAX_TIME == 0)
			return;
		
		inactivityTimer = new Timer(INACTIVITY_MAX_TIME, desktop);
		inactivityTimer.setCoalesce(true);
		inactivityTimer.setActionCommand("clientInactive");
		inactivityTimer.start();
	}

	public static boolean isStoreVisitedNodeEnabled() {
		return storeVisitedNode;
	}
	
	public static void setStoreVisitedNodeEnabled(boolean storeSelectedNode) {
		ApplicationEngine.storeVisitedNode = storeSelectedNode;
	}
	
	/**
	 * Returns the live map, so changes made by a caller affect every lookup in this class.
	 */
	public static Map<String, ConnectionManager> getServerConnections() {
		return serverConnections;
	}
	
	public static ConnectionManager getServerConnection(String serverId) {
		return serverConnections.get(serverId);
	}
	
	public static Map<String, ConnectionManager> getAgentConnections() {
		return agentConnections;
	}
	
	public static ConnectionManager getAgentServerConnection(String serverId) {
		return agentConnections.get(serverId);
	}

	public static String getServerIdFromHostName(String hostName) {
		return serverNameToServerId.get(hostName);
	}
	
	/**
	 * Returns the live list that getProjectsForLoggedInUser fills.
	 */
	public static List<String> getMemberProjects() {
		return memberProjects;
	}
	
	/**
	 * Same fixed id that connectToServer assigns to the login host; the two must stay equal.
	 */
	public static String getHostServerId() {
		return "00000000-0000-0000-0000-000000000001";
	}
	
	public static Outputter getOutputter() {
		return outputter;
	}

	public static ClientDesktop getDesktop() {
		return desktop;
	}
	
	public static boolean getUserRootAccess() {
		return userRootAccess;
	}
	
	public static int getUserClientType() {
		return userClientType;
	}

	public static String getUserLanguageCode() {
		return userLanguageCode;
	}

	public static String getUserCountryCode() {
		return userCountryCode;
	}
		

	public static String getLoggedInUserName() {
		return loggedInUserName;
	}

	public static void setLoggedInUserName(String userName) {
		ApplicationEngine.loggedInUserName = userName;
	}

	public static String getLoggedInHost() {
		return loggedInHost;
	}

	public static void setLoggedInHost(String loggedInHost) {
		ApplicationEngine.loggedInHost = loggedInHost;
	}

	/**
	 * Unboxes loggedInPort, which is null until login or setLoggedInPort sets it.
	 */
	public static int getLoggedInPort() {
		return loggedInPort;
	}

	public static void setLoggedInPort(int loggedInPort) {
		ApplicationEngine.loggedInPort = loggedInPort;
	}

	public static String getLoggedInUserId() {
		return loggedInUserId;
	}
	
	public static String getMaxMem() {
		return maxMem;
	}

	/**
	 * Null, 0 or a blank value selects DEFAULT_MAXIMUM_MEMORY; any other value is parsed and
	 * raised to at least 1024. For example, 512 becomes 1024 and 3000 stays 3000. The result is
	 * saved to Memory/MaxMem at once.
	 */
	public static void setMaxMem(String maximumMemory) {
		if(maximumMemory == null || "0".equals(maximumMemory) || "".equals(maximumMemory.trim())){
			maxMem = DEFAULT_MAXIMUM_MEMORY; 
		}else{
			Integer memory = StringUtility.stringToInteger(maximumMemory);
			if(memory < 1024)
				memory = 1024;	
			
			maxMem = ""+memory;
		}
		
		clientConfig.setSetting("Memory/MaxMem", maxMem);
		clientConfig.saveSettings();
	}
	
	/**
	 * Compares against the same fixed root id that getUserProperties checks.
	 */
	public static boolean isRootAdministrator() {
		return getLoggedInUserId().equals("ADADADAD-ADAD-ADAD-ADAD-ADADADADADAD") ;
	}

	public static String getUserLoginTime() {
		return userLoginTime;
	}
	
	public static String getEncryptedPassword() {
		return loggedInEncryptedPassword;
	}

	/**
	 * Decrypts with the same StringEncrypter passphrase that setEncryptedPassword uses, so the two
	 * must change together.
	 */
	public static String getUserPassword() {
		StringEncrypter desEncrypter = new StringEncrypter("ENCRYPTION_PASSPHRASE");
		
		return desEncrypter.decrypt(loggedInEncryptedPassword);
	}

	/**
	 * The plain password is first brought to the fixed length of the USER_PASSWORD field with
	 * Utils.fixedLengthString, then encrypted and stored.
	 */
	public static void setEncryptedPassword(String password) {
		StringEncrypter desEncrypter = new StringEncrypter("ENCRYPTION_PASSPHRASE");
		
		password = Utils.fixedLengthString(password, Repository.USER_PASSWORD.getLength());
		ApplicationEngine.loggedInEncryptedPassword = desEncrypter.encrypt(password);
	}
	
	public static TimeZone getClientTimeZone() {
		return clientTimeZone;
	}
	
	public static List<NodeData> getSelectedTreeNodes() {
		// Reads the tree's selection on each call; nothing is cached here.
		return desktop.getTreeView().getSelectedNodes();
	}

	public static List<NodeData> getDraggedNodes() {
		return draggedNodes;
	}

	public static void setDraggedNodes(List<NodeData> nodes) {
		draggedNodes = nodes;
	}
	
	public static DataObject getSelelectedDataObject() {
		return selectedDataObject;
	}
	
	/**
	 * Uses only the first of several selected tree nodes and returns null when nothing is
	 * selected.
	 */
	public static DataObject getSelelectedTreeDataObject() {
		List<NodeData> treeNodes = getSelectedTreeNodes();
		if(treeNodes.size() > 0) {
			String dataId = treeNodes.get(0).getDataId();
			return DataController.getDataObject(dataId);
		}
		
		return null;
	}

	public static ClientConfig getClientConfig() {
		return clientConfig;
	}
	
	public static UserConfig getUserConfig() {
		return userConfig;
	}
	
	public static boolean isListenToAllDataChangesEnabled() {
		return listenToAllDataChangesEnabled;
	}
	
	public static void setListenToAllDataChangesEnabled(boolean enable) {
		listenToAllDataChangesEnabled = enable;
	}

	public static String[] getLastVisitedProjectModule() {
		// Returns the array itself, so callers see the later updates made by setSelectedData.
		return lastVisitedProjectModule;
	}
	
	/**
	 * With a HomeDataObjectPath setting, the path gets a leading slash if needed and the active
	 * project's name in front, then goToDataPath resolves it. For example, project Alpha and
	 * setting Strings/UI give Alpha/Strings/UI. Without the setting, the project's root string
	 * folder is selected. Nothing happens when no project is active.
	 */
	public static void goToHomePath() {
		Project project = ProjectManager.getActiveProject();
		
		if(project == null)
			return;
		
		DataObject projectObject = DataController.getDataObject(project.getProjectId());

		String path = clientConfig.getSetting("HomeDataObjectPath");
		
		if(!path.equals("")) {
			if(!path.startsWith("/"))
				path = "/" + path;
			
			goToDataPath(projectObject.getDataValue(Repository.PROJECT_NAME)+ path);
		} else {
			String stringRootId = project.getRootStringFolderId(Repository.SUB_TYPE_STRING_FOLDER);
			setSelectedData(DataController.getDataObject(stringRootId));
		}
	}
	
	/**
	 * Resolves a slash-separated path of names, each compared ignoring case. The first segment
	 * picks a project and each later segment a child of the previous object. The walk stops at the
	 * first segment with no matching child and selects the deepest object found, so
	 * Alpha/Strings/Missing/UI selects the Strings object in Alpha. An empty path or an unknown
	 * project selects nothing.
	 */
	public static void goToDataPath(String path) {
		path = path.trim();
		
		if(path.equals(""))
			return;
		
		if(path.startsWith("/"))
			path = path.substring(1);
		
		DataObject pathObject = null;
		
		String[] dataNames = path.split("/");
		
		List<DataObject> projects = DataController.getDataObjectsOfType(null, Repository.DATA_TYPE_ID_PROJECT);
		
		for(int i=0; i<projects.size(); i++) {
			DataObject projObject = projects.get(i);
			
			if(projObject.getDataValue(Repository.PROJECT_NAME).equalsIgnoreCase(dataNames[0])) {
				pathObject = projObject;
				break;
			}
		}
		if(pathObject == null)
			return;
		
		int index = 1;
		while (index < dataNames.length) {
			boolean foundChild = false;
			Map<String, DataObject> children = pathObject.getChildren();
			// An object with no children ends the walk at that object.
			if(children == null)
				break;
			
			for(String dataId : children.keySet()) {
				DataObject dataObject = children.get(dataId);
			
				if(dataObject.getDataName().equalsIgnoreCase(dataNames[index])) {
					pathObject = dataObject;
					index++;
					
					foundChild = true;
					break;
				}
			}
			
			if(!foundChild)
				break;
		}
		
		setSelectedData(pathObject);
	}
	
	/**
	 * Saves the current view state, then scans forward past entries whose data is no longer
	 * managed or has been deleted. If none is left, it disables the forward button and returns
	 * false. Otherwise it turns history recording off, restores the entry's view, selection and
	 * saved view state in that order, and turns recording back on, so the replay adds no new
	 * entry.
	 */
	public static boolean goToNextNode() {
		storeCenterViewState(null);
		
		int newIndex = currentVisitedIndex + 1;
		int nbrElements = visitedNodes.size();
		DataObject newActiveObject = null;

		while(newActiveObject == null && newIndex < nbrElements) {
			String dataId = visitedNodes.get(newIndex).dataId;
			if(DataController.isDataObjectManaged(dataId)) {
				DataObject dataObject = DataController.getDataObject(dataId);
				
				if(dataObject.getStatus() != Repository.DATA_STATE_DELETED) {
					newActiveObject = dataObject;
					break;
				}
			}
			newIndex++;
		}
		
		if(newActiveObject == null) {
			getDesktop().getMenuAndToolBarManager().setForwardButtonState(false);
			return false;
		}
		setStoreVisitedNodeEnabled(false);
		// The index moves before setSelectedData, so the back and forward button states it sets
		// reflect the new position.
		currentVisitedIndex = newIndex;
				
		VisitedNode node = visitedNodes.get(newIndex);
		if(node.viewId != null) {
			desktop.setActiveCenterView(node.viewId);
		}
		
		setSelectedData(newActiveObject);

		if(node.viewState != null) {
			CenterView activeCenterView = desktop.getCenterView(node.viewState.centerViewName);
		
			if(activeCenterView != null)
				activeCenterView.restoreCenterviewState(node.viewState);
		}

		setStoreVisitedNodeEnabled(true);
		
		return true;
	}
	
	/**
	 * Mirrors goToNextNode but scans backwards; when no earlier live entry exists, the back button
	 * is disabled.
	 */
	public static boolean goToPreviousNode() {
		storeCenterViewState(null);

		int newIndex = currentVisitedIndex - 1;
		DataObject newActiveObject = null;

		while(newActiveObject == null && newIndex >= 0) {
			String dataId = visitedNodes.get(newIndex).dataId;
			if(DataController.isDataObjectManaged(dataId)) {
				DataObject dataObject = DataController.getDataObject(dataId);
				
				if(dataObject.getStatus() != Repository.DATA_STATE_DELETED) {
					newActiveObject = dataObject;
					break;
				}
			}
			newIndex--;
		}
		
		if(newActiveObject == null) {
			getDesktop().getMenuAndToolBarManager().setBackButtonState(false);
			return false;
		}
		setStoreVisitedNodeEnabled(false);
		currentVisitedIndex = newIndex;
		
		VisitedNode node = visitedNodes.get(newIndex);
		if(node.viewId != null) {
			desktop.setActiveCenterView(node.viewId);
		}
		
		setSelectedData(newActiveObject);
		
		if(node.viewState != null) {
			CenterView activeCenterView = desktop.getCenterView(node.viewState.centerViewName);
			if(activeCenterView != null)
				activeCenterView.restoreCenterviewState(node.viewState);
		}

		setStoreVisitedNodeEnabled(true);
		
		return true;
	} 
	
	/**
	 * Saves the active center view's state into the current history entry, so that moving back or
	 * forward can restore it. Nothing is saved when there is no history or when activeDataId is
	 * given but has no tree node. Nothing is saved either when activeDataId equals the entry's own
	 * id, so reselecting the same node keeps the earlier state. With a null activeDataId the state
	 * is saved whenever a center view is active.
	 */
	public static void storeCenterViewState(String activeDataId) {
		if(currentVisitedIndex < 0)
			return;
		
		if(activeDataId != null && desktop.getTreeView().getNodeData(activeDataId) == null)
			return;
		
		CenterView activeCenterView = desktop.getActiveCenterView();
		
		if(activeCenterView != null) {
			VisitedNode info = visitedNodes.get(currentVisitedIndex);
			
			if(!info.dataId.equals(activeDataId)) {
				info.viewState = activeCenterView.createCenterviewState();
			}
				
		}
	}
	
	/**
	 * Adds an entry only when the data id or view id differs from the current entry. The new entry
	 * goes right after the current index, and everything after it is dropped: history A,B,C at
	 * index 0, then visiting D, gives A,D at index 1. Past 100 entries the oldest is removed and
	 * the index is set to 99. The button states are refreshed on every call.
	 */
	public static void storeVisitedNode(String dataId, String viewId) {
		if(dataId == null)
			return;
		
		try {
			if(isStoreVisitedNodeEnabled()) {
				VisitedNode visitedNode = currentVisitedIndex >= 0 ? visitedNodes.get(currentVisitedIndex) : null;
				
				// Two null view ids count as equal, so only a real change of view adds an entry
				// for the same data id.
				if(visitedNode == null || !visitedNode.dataId.equals(dataId) || (viewId == null ? visitedNode.viewId != null : !viewId.equals(visitedNode.viewId))) {
					visitedNodes.add(++currentVisitedIndex, new VisitedNode(dataId, viewId));
					// Copying the sublist into a new LinkedList drops the forward entries after
					// the inserted one.
					visitedNodes = new LinkedList<VisitedNode>(visitedNodes.subList(0, currentVisitedIndex + 1));
					
					if(visitedNodes.size() > MAX_VISITED_NODES_STORED) {
						visitedNodes.remove(0);
						currentVisitedIndex = MAX_VISITED_NODES_STORED -1;
					}
				}
			}
			
			getDesktop().getMenuAndToolBarManager().setBackButtonState(currentVisitedIndex > 0);
			getDesktop().getMenuAndToolBarManager().setForwardButtonState(currentVisitedIndex < visitedNodes.size()-1);
		} catch(Exception e) {
			printException("ApplicationEngine", e);
		}
	}
	
	/**
	 * Makes a data object the current selection and passes it on to the menu state, the active
	 * project, the tree, the info window, the history and the center view that shows it. While
	 * isSelectingData is set, a call saves the view state and returns without changing anything
	 * else. A null object clears the selection, and an object without a data id also clears the
	 * active project.
	 */
	public static void setSelectedData(DataObject dataObject) {
		if(isStoreVisitedNodeEnabled() && dataObject != null) {
			// The view state is stored before the re-entry check, so this step runs even for a
			// call that returns early.
			storeCenterViewState(dataObject.getDataId());
		}
		
		if(isSelectingData)
			return;
		
		selectedDataObject = dataObject;
		
		desktop.getMenuAndToolBarManager().setSelectedData(dataObject);
	
		if(dataObject == null)
			return;
		
		String dataId = dataObject.getDataId();
		
		if(dataId == null) {
			ProjectManager.setActiveProject(null);
			return;
		}
		
		// Only a change of project refreshes the build and favorites views, and a non-empty new
		// project id also removes the tree's toolbar component.
		if(!dataObject.getProjectId().equals(selectedProjectId)) {
			selectedProjectId = dataObject.getProjectId();
			
			// Refresh views that keeps track of all data related to projects
			getDesktop().refreshBuildView();
			getDesktop().refreshFavoritesView();
			
			if(selectedProjectId != null && !selectedProjectId.equals(""))
				getDesktop().getTreeView().setToolBarComponent(null);
		}
		
		// History is recorded only for objects that have a tree node, together with the id of the
		// active view.
		if(isStoreVisitedNodeEnabled() && desktop.getTreeView().getNodeData(dataId) != null) {
			CenterView activeView = desktop.getActiveCenterView();
			String viewId = activeView != null ? activeView.getViewId() : null;
			storeVisitedNode(dataId, viewId);
		}
		
		SystemTreeView tree = getDesktop().getTreeView();
		List<NodeData> selectedTreeNodes = tree.getSelectedNodes(); 
		boolean multiSelect = selectedTreeNodes.size() > 1;
		NodeData selectedNode = selectedTreeNodes.size() > 0 ? selectedTreeNodes.get(0) : null;
		// A selected tree node that is not data-bound gives its node type to the data object;
		// otherwise the tree selects the node, unless several nodes are being selected.
		if(selectedNode != null && !selectedNode.isDataBound()) {
			dataObject.setDataTypeId(selectedNode.getNodeType());
		} else if(!desktop.getTreeView().isMultiSelecting()) {
			desktop.getTreeView().selectNode(dataId, true, true);
		}
		
		getDesktop().updateDataObjectInfoWindow(dataObject);
	
		getDesktop().getMenuAndToolBarManager().setBackButtonState(currentVisitedIndex > 0);
		getDesktop().getMenuAndToolBarManager().setForwardButtonState(currentVisitedIndex < visitedNodes.size()-1);

		// Objects of node types hidden in the tree never update lastVisitedProjectModule.
		if(!desktop.getTreeView().isHiddenNodeType(dataObject.getDataTypeId())) {
			lastVisitedProjectModule[0] = dataObject.getProjectId();
			lastVisitedProjectModule[1] = dataObject.getDataId();
		}
		
		ProjectManager.setActiveProject(selectedDataObject);
		
		if(dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER)
			DataController.setFolderSelected(dataObject);
		
		// The wait cursor and isSelectingData cover only the center view dispatch below.
		setCursorWait(desktop.getTreeView().getTree());
		isSelectingData = true;
		
		CenterView activeCenterView = desktop.getActiveCenterView();
		if(activeCenterView != null) {
			// The active view keeps the object if it supports the object's type, or if it allows
			// parents and supports the type of the object's children; otherwise the desktop
			// activates a view that supports the object.
			if(activeCenterView.isDataTypeSupported(dataObject.getDataTypeId(), false))
				activeCenterView.setActiveDataObject(dataObject);
			else if(activeCenterView.isParentSupportEnabled() && activeCenterView.isDataTypeSupported(dataObject.getChildrenDataTypeId(), false))
				activeCenterView.setActiveDataObject(dataObject);
			else 
				desktop.activateCenterViewSupportingDataType(dataObject);
		} else {
			desktop.activateCenterViewSupportingDataType(dataObject);
		}

		setCursorNormal(desktop.getTreeView().getTree());
		
		boolean isHiddenInTree = tree.isHiddenNodeType(dataObject.getDataTypeId());
		
		if(!isHiddenInTree && !multiSelect) {
			int nodeType = dataObject.getDataTypeId();
			// The tree selection is renewed only for node types below STATIC_NODE_OFFSET, only
			// when the type is visible in the tree, and only when a single node is selected.
			if(nodeType < NodeManager.STATIC_NODE_OFFSET)
				tree.selectNode(dataObject.getDataId(), false, false);
		}
		
		Debug.output("ApplicationEngine", "Selected DataId = " + selectedDataObject.getDataId() + " [" + selectedDataObject.getDataName() + "]");
		
		isSelectingData = false;
	}
	
	
	/**
	 * Shorthand that saves the config and exits with code 0.
	 */
	public static void exitApplication(boolean logout){
		exitApplication(logout, true, 0);
	}
	
	/**
	 * Shuts down in this order: pause the data agent when logging out, save the settings, stop the
	 * agent, disconnect (logging out if requested), close the log, stop the inactivity timer, then
	 * call System.exit with returnCode, so it never returns. The failure exits in login and
	 * initializeDataController pass false for saveConfig, with codes 100, 12 and 13.
	 */
	public static void exitApplication(boolean logout, boolean saveConfig, int returnCode) {
		desktop.showWaitMessage("Shutting down. Please wait...");
		
		if(logout)
			DataController.pauseDataAgent();
	
		if(saveConfig)
			saveLocalSettings();
		
		DataController.stopDataAgent();
		
		disconnectFromServer(logout);
		
		Debug.output("ApplicationEngine", "Application Exit");
		
		closeLogFile();
		
		if(inactivityTimer != null) {
			inactivityTimer.stop();
			inactivityTimer = null;
		}
		
		System.exit(returnCode);
	}
	
	public static void outputMessageBox(String title, String text) {
		desktop.outputMessageBox(title, text);
	}
	
	public static int showYesNoDialog(String captionText, String messageText, Component parentComponent) {
		return desktop.showYesNoDialog(captionText, messageText, parentComponent);
	}
	
	public static int showYesNoCancelDialog(String captionText, String messageText, Component parentComponent) {
		return desktop.showYesNoCancelDialog(captionText, messageText, parentComponent);
	}
	
	/**
	 * First asks the desktop to put its settings into the config, then saves both files. Both
	 * saves run even if the first fails, and the result is true only when both succeed.
	 */
	public static boolean saveLocalSettings() {
		getDesktop().setSettingsToBeSaved();

		boolean result = userConfig.saveSettings();
		result &= clientConfig.saveSettings();
		
		return result;
	}
	
	public static void setApplicationWaitEnabled(boolean enabled) {
		if(enabled)
			setCursorWait(desktop);
		else
			setCursorNormal(desktop);
	}
	
	/**
	 * Silent mode skips the change. Off the Swing event thread the change is queued with
	 * invokeLater, so it may happen after this method returns.
	 */
	public static void setCursorWait(final Component component) {
		if(getApplicationMode() == APP_MODE_SILENT)
			return;
		
		if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setCursor(true, component);
                }
            });
        } else {
        	setCursor(true, component);
        }
	}
	
	public static void setCursorNormal(final Component component) {
		if(getApplicationMode() == APP_MODE_SILENT)
			return;

		if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                	setCursor(false, component);
                }
            });
        } else {
        	setCursor(false, component);
        }
	}
	
	/**
	 * Sets the cursor on the component, on its window root and on the desktop. Wait mode adds the
	 * shared empty mouse motion listener to the component's glass pane, and normal mode removes
	 * that same instance again.
	 */
	private static void setCursor(boolean wait, Component component) {
		if(getApplicationMode() == APP_MODE_SILENT)
			return;

		if(wait) {	
			if(component != null) {
				JRootPane rootPane = SwingUtilities.getRootPane(component);
				if(rootPane != null) {
					Component glassPane = rootPane.getGlassPane();
					glassPane.addMouseMotionListener(mouseMotionAdapter);
				}
				
				Component root = SwingUtilities.getRoot(component);
				if(root != null) {
					root.setCursor(HOURGLASS_CURSOR);
				}
				
				component.setCursor(HOURGLASS_CURSOR);
			}
			desktop.setCursor(HOURGLASS_CURSOR);
		} else {
			if(component != null) { 
				JRootPane rootPane = SwingUtilities.getRootPane(component);
				if(rootPane != null) {
					Component glassPane = rootPane.getGlassPane();
					glassPane.removeMouseMotionListener(mouseMotionAdapter);
				}
	
				Component root = SwingUtilities.getRoot(component);
				if(root != null) {
					root.setCursor(NORMAL_CURSOR);
				}
				
				component.setCursor(NORMAL_CURSOR);
			}
			desktop.setCursor(NORMAL_CURSOR);
		}
	}

	/*
	 * Methods related to the ProgressManager
	 */
	public static void showProgress(String text, boolean showInWindow, boolean showInStatusBar) {
		// Works only on the Swing event thread; elsewhere it just prints an error. It hides any
		// wait message, shows the progress and puts the wait cursor on the progress window or on
		// the desktop.
		if (SwingUtilities.isEventDispatchThread()) {
			desktop.hideWaitMessage();
			
			ProgressManager progressManager = desktop.getProgressManager(); 
			progressManager.showProgress(text, showInWindow, showInStatusBar);
			
			if(showInWindow) {
				setCursorWait(progressManager);
			} else {
				setCursorWait(desktop);
			}
		} else {
			System.err.println("Not Event Dispatch Thread!");
		}
	}
	
	/**
	 * Progress is hidden only on the event thread, but the cursor is reset from any thread.
	 */
	public static void hideProgress() {
		if(SwingUtilities.isEventDispatchThread()) {
			ProgressManager progressManager = desktop.getProgressManager(); 
			progressManager.hideProgress();
		}
		setCursorNormal(desktop);
	}
	
	/**
	 * Like showProgress, this works only on the event thread and otherwise prints an error.
	 */
	public static void updateProgress(String text, Integer value, Integer maxValue) {
		if(SwingUtilities.isEventDispatchThread()) {
			ProgressManager progressManager = desktop.getProgressManager(); 
			progressManager.updateProgress(text, value, maxValue);
		} else {
			System.err.println("Not Event Dispatch Thread!");
		}	
	}
	
	public static void updateProgress(String text, Integer value, Integer maxValue, Integer currFileIndex, Integer maxFileIndex) {
		if(SwingUtilities.isEventDispatchThread()) {
			ProgressManager progressManager = desktop.getProgressManager(); 
			progressManager.updateProgress(text, value, maxValue, currFileIndex, maxFileIndex);
		} else {
			System.err.println("Not Event Dispatch Thread!");
		}	
	}
	
	/**
	 * Requests a data refresh and then redraws the views, and only on the event thread.
	 */
	public static void refreshData() {
		if(SwingUtilities.isEventDispatchThread()) {
			DataController.requestRefresh();
			desktop.refreshViews();
		} else {
			System.err.println("Not Event Dispatch Thread!");
		}	
	}
	
	/**
	 * Saves only when the active view reports unsaved changes.
	 */
	public static void saveViewData() {
		CenterView activeCenterView = desktop.getActiveCenterView();
		if(activeCenterView != null && activeCenterView.isDataChanged())
			activeCenterView.save();
	}
	
	public static void updateSaveState() {
		CenterView activeCenterView = desktop.getActiveCenterView();
		if(activeCenterView != null) {
			desktop.getMenuAndToolBarManager().setSaveButtonEnabled(activeCenterView.isDataChanged());
		}
	}
	
	public static void showHelpPage(String page){
		browseTo(page);
	}
	
	/**
	 * Only spaces are encoded, as %20, before the URI is built; any other character that is
	 * illegal in a URI makes the constructor throw, and the exception is printed and ignored.
	 */
	public static void browseTo(String page) {
		page = page.replaceAll(" ", "%20");
        try {
            Desktop.getDesktop().browse(new URI(page));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	public static int getCommunicationMode() {
		return communicationMode;
	}
	
	public static int getApplicationMode() {
		return applicationMode;
	}
	
	public static void setApplicationMode(int applicationMode) {
		ApplicationEngine.applicationMode = applicationMode;
	}
	
	public static int getApplicationTextSize() {
		return applicationTextSize;
	}
	
	/**
	 * With noRefresh set, only the field and the menu selection change. Otherwise the size is
	 * saved to Desktop/TextSize and the views are refreshed; getFont picks up the new size because
	 * its cache key includes it.
	 */
	public static void setApplicationTextSize(int size, boolean noRefresh) {
		applicationTextSize = size;
		desktop.getMenuAndToolBarManager().updateSelectedTextSize(size);
		
		if(!noRefresh) {
			getUserConfig().setSetting("Desktop/TextSize", ""+size);
			getUserConfig().saveSettings();
			desktop.refreshViews();	
		}
	}
	
	public static String getAutoLoadProjectName() {
		return autoLoadProjectName;
	}
	
	public static void setAutoLoadProjectName(String projectName) {
		ApplicationEngine.autoLoadProjectName = projectName;
	}

	public static String getAutoSelectDataObjectId() {
		return autoSelectDataObjectId;
	}

	public static void setAutoSelectDataObjectId(String autoSelectDataObjectId) {
		ApplicationEngine.autoSelectDataObjectId = autoSelectDataObjectId;
	}

	public static String getAutoRunBuildGeneratorName() {
		return autoRunBuildGeneratorName;
	}

	public static void setAutoRunBuildGeneratorName(String autoRunBuildGeneratorName) {
		ApplicationEngine.autoRunBuildGeneratorName = autoRunBuildGeneratorName;
	}

	/**
	 * Opens the file once and returns on later calls. It creates the logs folder if needed, and
	 * since FileWriter is not in append mode, it replaces the previous log. An IOException is
	 * printed and leaves the writer null, so printToLog writes nothing.
	 */
	public static void openLogFile() {
		if(logFilePrintWriter != null)
			return;
				
		try {
			String homeDir = WorkingDirectory.getApplicationDataDirectory("TextBridge");
			
		
			String logsDir = homeDir + File.separator + "logs";
			File fileLogsDir = new File(logsDir);
			if(!fileLogsDir.exists())
				fileLogsDir.mkdirs();
			
			logFilePrintWriter = new PrintWriter(new FileWriter(logsDir + File.separator + APPLICATION_LOG_FILE_NAME));
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void closeLogFile() {
		if(logFilePrintWriter != null)
			logFilePrintWriter.close();
	}
	
	/**
	 * Synchronized so that lines from different threads do not interleave, and each line is
	 * flushed at once. With useDateTime the line starts with the current time in square brackets.
	 */
	public static synchronized void printToLog(String text, boolean useDateTime) {
		if(logEnabled && logFilePrintWriter != null) {
			String outputText;
			if(useDateTime)
				outputText ="[" + StringUtility.getNowDateTimeAsString(false) + "] " + text;
			else
				outputText = text;

			logFilePrintWriter.println(outputText);
			logFilePrintWriter.flush();
		}
	}
	
	public static void activateModule(DataObject projectDataObject) {
		if(projectDataObject == null)
			return;
		
		ActivateModuleWindow window = new ActivateModuleWindow(desktop, projectDataObject.getDataId());
		window.setVisible(true);
		
		window.isCanceled();
	}

	/**
	 * Always prints a timestamped header and the stack trace to standard error; the stack trace
	 * also goes to the log file while logging is enabled.
	 */
	public static void printException(String source, Exception e) {
		String outputText = "[" + StringUtility.getNowDateTimeAsString(false) + "] " + "An Exception has occurred (" + source + "):";
		System.err.println(outputText);
		e.printStackTrace();
	
		if(logEnabled) {
			e.printStackTrace(logFilePrintWriter);
		}
	}

	/**
	 * Standard error gets the bare text, while the log gets the source appended and a timestamp in
	 * front; for example, text Failed with source Sync is logged as Failed (Sync).
	 */
	public static void printError(String source, String text) {
		System.err.println(text);
		
		if(!(source == null || "".equals(source)))
			text += " (" + source + ")";
		
		printToLog(text, true);
	}
	
	/**
	 * Prints and logs only in debug mode, with the source appended the same way as in printError.
	 */
	public static void printDebugText(String source, String text) {
		if(Debug.isDebugMode()) {
			if(!(source == null || "".equals(source)))
				text += " (" + source + ")";
			
			System.out.println(text);
			printToLog(text, true);
		}
	}
	
	/**
	 * Maximum memory is shown in decimal megabytes (bytes divided by 1,000,000), so 2,147,483,648
	 * bytes shows as 2147; Long.MAX_VALUE is shown as no limit.
	 */
	public static String getRuntimeInformation() {
		long maxMemory = Runtime.getRuntime().maxMemory();

		String maxMem = "";
		
		try{
			maxMem = "Maximum memory (Mb): " + (maxMemory == Long.MAX_VALUE ? "no limit" : maxMemory / 1000000L);
		}catch(Exception e){
			
		}
		
		return "TextBridge Version: " + version.getModuleVersion() + "\r\n" +
				"OS name: " + System.getProperty("os.name") + "\r\n" +
				"OS arcitecture: " + System.getProperty("os.arch") + "\r\n" +	
				"Java version: " + System.getProperty("java.version") + "\r\n" +
				"Java arch: " + System.getProperty("sun.arch.data.model") + " bit" + "\r\n" + maxMem;
	}

	public static boolean isHttpClient() {
		return httpClient;
	}
	
	public static String getHttpSessionId() {
		return httpSessionId;
	}
	
	public static boolean isLogEnabled() {
		return logEnabled;
	}
	
	/**
	 * Sends a SendEmail task whose recipient, sender, subject and text travel as where fields, and
	 * returns whether the statement ran.
	 */
	public static boolean sendEmail(String emailAddress, String senderEmail, String senderName, String subject, String text, ServerConnection connection) {
		  MapleExecution execution = connection.createExecution();
		  MapleStatement statement = execution.createStatement();

		  statement.setStatementType(MapleStatement.StatementTypes.TASK);
		  statement.setTaskName("SendEmail");
		  statement.setObjectName("DataObject");
		  statement.setObjectFields(null);
		  statement.createWhereField(Repository.EMAIL_RECEPIENT_EMAIL, emailAddress);
		  statement.createWhereField(Repository.EMAIL_SENDER_EMAIL, senderEmail);
		  statement.createWhereField(Repository.EMAIL_SENDER_NAME, senderName);
		  statement.createWhereField(Repository.EMAIL_SUBJECT, subject);
		  statement.createWhereField(Repository.EMAIL_TEXT, text);

		  return connection.executeStatement(execution);
	}
	
	/**
	 * Returns null while another call is running, when the statement fails or on any exception.
	 */
	public static String getVersionNumberFromServer(ServerConnection connection) {
		if(checkingServerVersion)
			return null;
		
		String version = null;
		
		checkingServerVersion = true;
		try {
			MapleExecution execution = connection.createExecution();
			MapleStatement statement = execution.createStatement();
	
			statement.setStatementType(MapleStatement.StatementTypes.TASK);
			statement.setTaskName("GetVersionNumber");
			statement.setObjectName("ClientUpgrader");
			statement.setObjectFields(null);
	
			boolean result = connection.executeStatement(execution);
	
			// A version starting with 2.9 has its first three characters replaced, so 2.9.4
			// becomes 2.14.4.
			if(result) {
				MapleDataset dataset = execution.firstResultset().getFirstDataset();
				version = dataset.getDataField("version").getValue();
				
				// Map 2.9.x server versions to 2.14.x
				if(version.indexOf("2.9") == 0)
					version = "2.14" + version.substring(3);
			} 
		} catch(Exception e) {
			
		}
		// Reset after the try, so the guard is cleared even when the query threw.
		checkingServerVersion = false;
		
		return version;
	}
	
	public static void setBootstrapMode(String bootstrapMode) {
		ApplicationEngine.bootstrapMode = bootstrapMode;
	}

	public static String getBootstrapMode() {
		return bootstrapMode;
	}

	public static void setBootstrapped(boolean enabled) {
		bootstrapped = enabled;
	}

	public static boolean isBootstrapped() {
		return bootstrapped;
	}

	public static void setLogEnabled(boolean logEnabled) {
		ApplicationEngine.logEnabled = logEnabled;
		
		if(logEnabled)
			openLogFile();
	}
	
	public static void setDevelopmentEnvironment(boolean enabled) {
		devEnv = enabled;
	}
	
	public static boolean isDevelopmentEnvironment() {
		return devEnv;
	}
	
	public static boolean isSkinEnabled() {
		return !noSkin;
	}
	
	public static void setNoSkin(boolean noSkin) {
		ApplicationEngine.noSkin = noSkin;
	}
		
	/**
	 * Restarts the inactivity countdown and, if the client had gone inactive, restores the refresh
	 * rate read at login; nothing happens when there is no timer.
	 */
	public static void setApplicationActive() {
		if(inactivityTimer == null)
			return;
		
		inactivityTimer.restart();
		
		if(applicationInactive){
			applicationInactive = false;
			
			DataController.setDataAgentRefreshRate(refreshRate);
			Debug.output("ApplicationEngine", "Client waken up from inactive mode!");
		}
	}
	
	/**
	 * Slows the data agent to INACTIVITY_REFRESH_RATE only once; later calls do nothing until
	 * setApplicationActive, and the method is skipped while listening to all data changes.
	 */
	public static void setApplicationInactive() {
		if(listenToAllDataChangesEnabled)
			return;
		
		if(!applicationInactive){
			DataController.setDataAgentRefreshRate(INACTIVITY_REFRESH_RATE);
			
			applicationInactive = true;
			Debug.output("ApplicationEngine", "Client has been inactived!");
		}
	}
	
	/**
	 * Scales the requested size by the text size factor and truncates the result to an int: 0.8
	 * for smallest, 1.0 for small (the default case), 1.2 for normal, 1.5 for big and 2.0 for
	 * biggest. For example, size 12 at TEXT_SIZE_NORMAL gives 14 (14.4 truncated). The cache key
	 * joins name, style, size and text size as one string.
	 */
	public static Font getFont(String name, int style, int size) {
		int applTextSize = getApplicationTextSize();
		
		String key = name + style + size + applTextSize;

		Font font = fontCache.get(key);
		if(font == null) {
			float factor = 1.0f;

			switch (applTextSize) {
				case ApplicationEngine.TEXT_SIZE_SMALLEST :
					factor = 0.8f;
					break;
				case ApplicationEngine.TEXT_SIZE_NORMAL :
					factor = 1.2f;
					break;
				case ApplicationEngine.TEXT_SIZE_BIG :
					factor = 1.5f;
					break;
				case ApplicationEngine.TEXT_SIZE_BIGGEST :
					factor = 2.0f;
					break;
			}
			float scaledSize = size * factor;

			font = new Font(name, style, (int) scaledSize);
			
			fontCache.put(key, font);
		}
		
		return font;
	}
	
	/**
	 * The first call only records and applies the skin. Later calls save Desktop/Skin and return
	 * if the skin is unchanged. A switch to or from system asks for a restart: yes exits, no
	 * returns without applying, and a dialog closed any other way falls through and applies the
	 * skin. Other changes show a note and apply at once; the name system selects the platform look
	 * and feel.
	 */
	public static void setSkin(String skinName) {
		if (currentSkin == null) {
			currentSkin = skinName;
		} else {
			clientConfig.setSetting("Desktop/Skin", skinName);
			clientConfig.saveSettings();
			
			int result = -1;
			if(skinName.equals(currentSkin))	{
				return;
			} 
			if (currentSkin.equals("system")) {
				result = desktop.showYesNoDialog("Information", "You have chosen to change the appearance (skin) so that's it's no longer the Operating System specific. You'll need to re-start the application for this to take effect. Do you wish to exit now?", desktop);
			} else if (skinName.equals("system")) {
				result = desktop.showYesNoDialog("Information", "You have chosen to change the appearance (skin) to the Operating System specific. Please re-start the application for this to take effect. Do you wish to exit now?", desktop);
			} else {
				desktop.outputMessageBox("Skin Changed", "You may need to restart the application for all components to be fully updated to this new skin.");
			}
			
			switch (result) {
				case JOptionPane.YES_OPTION: 
					exitApplication(false);
					break;
				case JOptionPane.NO_OPTION:
					return;
			}
		}
	    JFrame.setDefaultLookAndFeelDecorated(true);
	    JDialog.setDefaultLookAndFeelDecorated(true);
	
	    String lookAndFeel;
	    
	    if (skinName.equals("system")) {
	    	lookAndFeel = UIManager.getSystemLookAndFeelClassName();
	    } else {
	    	lookAndFeel = skinName;
	    } 

	    // A failure to load is printed, and the look and feel already in place stays in use.
	    try {
	        UIManager.setLookAndFeel(lookAndFeel);
	    } catch (ClassNotFoundException e) {
			System.err.println("Couldn't find class for specified look and feel:"
		                               + lookAndFeel);
	
	    } catch (UnsupportedLookAndFeelException e) {
	      System.err.println("Can't use the specified look and feel ("
	                                               + lookAndFeel
	                                               + ") on this platform.");
	
	    } catch (Exception e) {
	      System.err.println("Couldn't get specified look and feel ("
	                                               + lookAndFeel
	                                               + "), for some reason.");
	      System.err.println("Using the default look and feel.");
	      e.printStackTrace();
	    }
	
	    // Updates the existing components to the new look; desktop is still null when this runs
	    // before initialize.
	    if(desktop != null)
	    	SwingUtilities.updateComponentTreeUI(desktop);
	       
	}
	
	/**
	 * folderType is used directly as the user config key, and setDefaultDirectory saves at once.
	 */
	public static String getDefaultDirectory(String folderType) {
		return userConfig.getSetting(folderType);
	} 

	public static void setDefaultDirectory(String folderType, String path) {
		userConfig.setSetting(folderType, path);
		userConfig.saveSettings();
	} 
	
	public static  String getPreferredFileFormat(String setting) {
		return userConfig.getSetting(setting);
	}
	
	public static  void setPreferredFileFormat(String setting, String fileFormat) {
		userConfig.setSetting(setting, fileFormat);
		userConfig.saveSettings();
	}

	/**
	 * With a known server version and bootstrapping on, it bootstraps to that version. Otherwise
	 * the old upgrader runs, and on success the client saves its config and exits with code 10.
	 */
	public static void upgradeClient(ServerConnection serverConnection) {
		String versionNumber = getVersionNumberFromServer(serverConnection);
		
		if(versionNumber != null && isBootstrapped()) {
			BootstrapManager.bootstrapClient(versionNumber, "bootstrap-version");
		} else if(ClientUpgrader.updateClient_usingOldMethod()) {
			exitApplication(false, true, 10); 
		}else {
			System.out.println("Failed to upgrade client!");
		}
	}

}
