/*
 * Turns the process's command-line tokens into client settings and, for "-e", a one-shot server
 * request. Each token starting with "-" begins a command, and the non-dash tokens after it become
 * that command's arguments. Most commands only set static state on ApplicationEngine, but cleanup,
 * license and CSV conversion act at once, and the last two can exit the JVM. A "-e" request is
 * held until every token has been read, so credentials given after it still apply. executeTasks
 * then connects, sends the script, prints the reply and exits, using the static connectionManager
 * that connectToServer fills and sendMessage and disconnectFromServer read.
 */
package com.galdevia.client.cmdLineArgManager;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.clientupgrader.ClientUpgrader;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.SecurityManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.configuration.ClientConfig;
import com.galdevia.client.converters.StringsToCSV_converter;
import com.galdevia.client.outputter.Outputter;
import com.galdevia.client.utils.Debug;
import com.galdevia.client.utils.Utils;
import com.galdevia.maple.connection.MapleConnection;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.utilities.StringEncrypter;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Command Line argument Manager class returns information received by setting up parameter values specified by the user
 * on the command line.
 */
public abstract class CmdLineArgManager {

    /**
     * Option tokens; parseArgList compares them case-insensitively, so "-DEBUG" also matches.
     */
    public static final String ARG_DEBUG = "-debug";
    public static final String ARG_DEV_ENV = "-dev-env";
    public static final String ARG_MAC_APP = "-mac-app";
    public static final String ARG_DISABLE_BOOTSTRAP = "-disable-bootstrap";

    public static final String ARG_BOOTSTRAP_VERSION = "-bootstrap-version";
    public static final String ARG_BOOTSTRAP_STARTUP = "-bootstrap-startup";
    public static final String ARG_LOG = "-log";
    public static final String ARG_NO_SKIN = "-noskin";
    public static final String ARG_CLEANUP = "-cleanup";
    public static final String ARG_LICENSE = "-license";
    public static final String ARG_USERNAME = "-u";
    public static final String ARG_PASSWORD = "-p";
    public static final String ARG_USERNAME_ENCRYPTED = "-uenc";
    public static final String ARG_PASSWORD_ENCRYPTED = "-penc";
    public static final String ARG_HOST = "-host";
    public static final String ARG_PORT = "-port";
    public static final String ARG_EXECUTE_SCRIPT = "-e";
    public static final String ARG_PROJECT = "-project";
    public static final String ARG_RUN_BUILD_GENERATOR = "-b";
    public static final String ARG_CONV_STRINGS_TO_CSV = "-convert-strings-to-csv";

    /**
     * Assigned in connectToServer; sendMessage and disconnectFromServer dereference it, which
     * holds because executeTasks exits before either runs if connecting fails.
     */
    private static ConnectionManager connectionManager = null;

    /**
     * These codes end up as the process exit status through System.exit in executeTasks.
     */
    public static final int STATUS_OK = 0;
    public static final int ERROR_FAILED_TO_CONNECT = 1;
    public static final int ERROR_ILLEGAL_PARAMETERS = 2;
    public static final int ERROR_IO_EXCEPTION = 3;
    public static final int ERROR_FAILED_TO_COMMIT_MESSAGE = 4;
    public static final int ERROR_XML_MESSAGE_FORMAT_WRONG = 5;
    public static final int ERROR_FAILED_TO_SEND_MESSAGE = 6;
    public static final int ERROR_FAILED_TO_RECEIVE_MESSAGE = 7;

    /**
     * Set up each request parameter value received from a command line interface such as: username, password, port number, host
     * or run the build generator
     * 
     * @param args
     * @return The error code: STATUS_OK if everything was OK
     */
    public static int parseArgList(String[] args) {
	// Defaults passed to executeTasks unchanged when no -u, -p, -host or -port is given.
	String userName = "";
	String passWord = "";
	String host = "";
	int port = 0;
	// Set by "-e"; a later "-e" overwrites an earlier one.
	List<String> execParams = null;
	String execType = null;

	StringEncrypter desEncrypter = new StringEncrypter(
		"ENCRYPTION_PASSPHRASE");

	int i = 0;

	// Gather values from the command line and set the app mode.
	while (i < args.length) {
	    String cmd = args[i++];
	    List<String> argList = new ArrayList<String>();

	    // Collects values up to the next dash token, e.g. "-port 8080 -debug" gives "-port" with
	    // ["8080"] and then "-debug" with []; a value beginning with "-" is taken as a new
	    // command.
	    while (i < args.length && !args[i].startsWith("-")) {
		argList.add(args[i++]);
	    }

	    // A command matching no branch falls through and is ignored.
	    if (cmd.equalsIgnoreCase(ARG_DEBUG)) {
		Debug.setDebugMode(true);
		ClientConfig.FILE_NAME = "config_debug.xml";
	    } else if (cmd.equalsIgnoreCase(ARG_LOG)) {
		ApplicationEngine.setLogEnabled(true);
	    }

	    else if (cmd.equalsIgnoreCase(ARG_DEV_ENV)) {
		ApplicationEngine.setDevelopmentEnvironment(true);
	    }

	    else if (cmd.equalsIgnoreCase(ARG_MAC_APP)) {
		ApplicationEngine.setBootstrapped(true);
	    }

	    else if (cmd.equalsIgnoreCase(ARG_DISABLE_BOOTSTRAP)) {
		ApplicationEngine.setBootstrapped(false);
	    }

	    else if (cmd.equalsIgnoreCase(ARG_BOOTSTRAP_VERSION)) {
		ApplicationEngine.setBootstrapped(true);
		ApplicationEngine.setBootstrapMode("bootstrap-version");
	    }

	    else if (cmd.equalsIgnoreCase(ARG_BOOTSTRAP_STARTUP)) {
		ApplicationEngine.setBootstrapped(true);
		ApplicationEngine.setBootstrapMode("bootstrap-startup");
	    }

	    else if (cmd.equalsIgnoreCase(ARG_NO_SKIN)) {
		ApplicationEngine.setNoSkin(true);
	    }

	    else if (cmd.equalsIgnoreCase(ARG_CLEANUP)) {
		// Runs during parsing and blocks for about two seconds before deleting.
		cleanUp();
	    }

	    else if (cmd.equalsIgnoreCase(ARG_LICENSE)) {
		// With no arguments createLicense returns and parsing continues; with arguments it exits
		// the process.
		createLicense(argList);
	    }

	    else if (cmd.equalsIgnoreCase(ARG_EXECUTE_SCRIPT)) {
		execType = cmd;
		execParams = argList;
	    } else if (cmd.equalsIgnoreCase(ARG_USERNAME)) {
		if (!argList.isEmpty()) {
		    // Only the first value is used; any extra values are ignored.
		    userName = unquote(argList.get(0));
		    ApplicationEngine.setLoggedInUserName(userName);
		}
	    } else if (cmd.equalsIgnoreCase(ARG_PASSWORD)) {
		if (!argList.isEmpty()) {
		    passWord = unquote(argList.get(0));
		    // Stored after unquoting only; executeTasks pads and encrypts its own copy.
		    ApplicationEngine.setEncryptedPassword(passWord);
		}
	    } else if (cmd.equalsIgnoreCase(ARG_USERNAME_ENCRYPTED)) {
		if (!argList.isEmpty()) {
		    // Decrypts with the same passphrase object used for the plain options; whichever of -u
		    // or -uenc comes last wins.
		    userName = desEncrypter.decrypt(argList.get(0));
		    ApplicationEngine.setLoggedInUserName(userName);
		}
	    } else if (cmd.equalsIgnoreCase(ARG_PASSWORD_ENCRYPTED)) {
		if (!argList.isEmpty()) {
		    passWord = desEncrypter.decrypt(argList.get(0));
		    ApplicationEngine.setEncryptedPassword(passWord);
		}
	    } else if (cmd.equalsIgnoreCase(ARG_HOST)) {
		if (!argList.isEmpty()) {
		    host = argList.get(0);
		    ApplicationEngine.setLoggedInHost(host);
		}
	    } else if (cmd.equalsIgnoreCase(ARG_PORT)) {
		if (!argList.isEmpty()) {
		    // A non-numeric value throws NumberFormatException out of parseArgList.
		    port = Integer.parseInt(argList.get(0));
		    ApplicationEngine.setLoggedInPort(port);
		}
	    } else if (cmd.equalsIgnoreCase(ARG_PROJECT)) {
		if (!argList.isEmpty()) {
		    String projectName = argList.get(0);
		    ApplicationEngine.setAutoLoadProjectName(projectName);
		}
	    } else if (cmd.equalsIgnoreCase(ARG_RUN_BUILD_GENERATOR)) {
		if (!argList.isEmpty()) {
		    String buildGeneratorName = argList.get(0);
		    ApplicationEngine
			    .setAutoRunBuildGeneratorName(buildGeneratorName);
		    // Running a build generator also switches the engine to silent mode.
		    ApplicationEngine
			    .setApplicationMode(ApplicationEngine.APP_MODE_SILENT);
		}
	    } else if (cmd.equalsIgnoreCase(ARG_CONV_STRINGS_TO_CSV)) {
		if (!argList.isEmpty()) {
		String inputFile = argList.get(0);
		StringsToCSV_converter converter = new StringsToCSV_converter();
		if (!converter.convert(inputFile)) {
		    System.err
			    .println("Failed to convert the file '"
				    + inputFile + "'.");
		}
		// Exits with 0 even after a failed conversion; without a file argument the option does
		// nothing.
		System.exit(0);
		}
	    }
	}

	// executeTasks always ends in System.exit, so when "-e" was seen this call does not return.
	if (execType != null) {
	    executeTasks(execType, execParams, userName, passWord, host, port);
	}

	// Reached only when no "-e" task was requested.
	return STATUS_OK;
    }

    // Remove the string quotes (") from start and end of the text string
    private static String unquote(String text) {
	// Strips only when the first quote is at index 0 and the last is the final character, e.g.
	// "\"a b\"" becomes "a b" while "\"ab" is returned unchanged.
	if (text.indexOf('"') == 0 && text.lastIndexOf('"') == text.length() - 1) {
	    return text.substring(1, text.length() - 1);
	}
	return text;
    }

    private static void executeTasks(String execType, List<String> execParams,
	    String userName, String password, String host, int port) {
	StringEncrypter desEncrypter = new StringEncrypter(
		"ENCRYPTION_PASSPHRASE");

	// Pad with extra chars
	password = Utils.fixedLengthString(password,
		Repository.USER_PASSWORD.getLength());
	// The padded password is encrypted, and login receives this encrypted form.
	String encryptedPassword = desEncrypter.encrypt(password);

	// Covers both a failed socket connect and a rejected login, exiting with code 1.
	if (!connectToServer(host, port, userName, encryptedPassword)) {
	    System.exit(ERROR_FAILED_TO_CONNECT);
	}

	int status = STATUS_OK;
	// The status from the script becomes the exit code.
	if (execType.equalsIgnoreCase(ARG_EXECUTE_SCRIPT)) {
	    status = executeScript(execParams);
	}

	// Disconnects before exiting whatever the script status was.
	disconnectFromServer();
	System.exit(status);
    }

    private static int executeScript(List<String> execParams) {
	// "-e" given without a following path yields code 2.
	if (execParams.isEmpty()) {
	    return ERROR_ILLEGAL_PARAMETERS;
	}

	int status = STATUS_OK;
	String scriptPath = execParams.get(0);

	try {
	    File file = new File(scriptPath);
	    // A missing or unreadable file returns code 3 without contacting the server.
	    if (!file.canRead()) {
		return ERROR_IO_EXCEPTION;
	    }
	    // The whole file, read as UTF-8, is sent as the execution message.
	    String message = StringUtility.readStringFromFile(file, "UTF8");
	    status = sendMessage(message);
	} catch (IOException e) {
	    return ERROR_IO_EXCEPTION;
	}

	return status;
    }

    private static int sendMessage(String message) {
	int returnCode = STATUS_OK;
	// The same id is used for send and receive so the reply is matched to this request.
	String MESSAGE_ID = "Execution";

	MapleExecution execution = new MapleExecution();
	if (!execution.buildFromXML(message)) {
	    return ERROR_XML_MESSAGE_FORMAT_WRONG;
	}

	// Attaches the security id held by the security manager after login.
	execution.setSecId(connectionManager.getSecId());

	MapleConnection mapleConnection = connectionManager.getConection()
		.getMapleConnection();
	if (!mapleConnection.send("com.galdevia.server.Connector",
		execution.toString(), null, null, MESSAGE_ID)) {
	    return ERROR_FAILED_TO_SEND_MESSAGE;
	}

	if (!mapleConnection.receive(MESSAGE_ID)) {
	    return ERROR_FAILED_TO_RECEIVE_MESSAGE;
	}

	String resultMessage = mapleConnection.getMessage();
	// Keeps just the RESULTSET element, tags included, e.g. "<X><RESULTSET>r</RESULTSET></X>"
	// prints "<RESULTSET>r</RESULTSET>"; if either tag is absent the whole reply is printed.
	int resultSetStartIndex = resultMessage.indexOf("<RESULTSET>");
	int resultSetEndIndex = resultMessage.indexOf("</RESULTSET>");
	if (resultSetStartIndex != -1 && resultSetEndIndex != -1) {
	    resultMessage = resultMessage.substring(resultSetStartIndex,
		    resultSetEndIndex
			    + "</RESULTSET>".length());
	}
	System.out.println(resultMessage);
	// Always STATUS_OK here, since every failure returned earlier.
	return returnCode;
    }

    private static void cleanUp() {
	// Give the system time to release the upgrader jar before deleting it,
	// otherwise the file may still be locked
	System.gc();
	try {
	    Thread.sleep(2000); // wait 2 sec
	} catch (InterruptedException e) {
	    e.printStackTrace();
	    // On interruption the jar is left in place.
	    return;
	}
	// Resolved against the current working directory.
	ClientUpgrader.removeFiles(new File("client-upgrader.jar"));
    }

    private static void createLicense(List<String> args) {
	int nbrArgs = args.size();
	if (nbrArgs > 0) {
	    StringEncrypter desEncrypter = new StringEncrypter(
		    "CHANGE_ME_SECRET");
	    // Joins the first argument and the version with ";", e.g. ["abc"] gives "abc;0.0", then
	    // encrypts it with a separate passphrase before writing.
	    String version = (nbrArgs > 1) ? args.get(1) : "0.0";
	    String licenseString = args.get(0) + ";" + version;
	    licenseString = desEncrypter.encrypt(licenseString);
	    try {
		StringUtility.writeStringToFile(licenseString,
			"license.lic");
	    } catch (IOException e) {
		System.err.println("Failed to write license string! "
			+ e.getMessage());
	    }
	    // Exits with 0 whether or not the file was written.
	    System.exit(0);
	}
    }

    private static boolean connectToServer(String host, Integer port,
	    String userName, String encryptedPassword) {
	// Being above zero, this makes ConnectionManager create its keep-alive timer.
	final int keepAliveInterval = 300000; // 5 minutes
	boolean result = true;
	ServerConnection connection = null;

	Outputter outputter = new Outputter();
	connection = new ServerConnection(host, port, "com.galdevia.server.Connector",
		outputter, Debug.isDebugMode());

	// The security and connection managers are built only after the socket connect succeeds.
	result &= connection.connect();
	if (!result) {
	    return false;
	}

	SecurityManager securityManager = new SecurityManager(connection,
		outputter);
	connectionManager = new ConnectionManager(connection, securityManager,
		keepAliveInterval);

	// A fixed server id is used, and the host doubles as the connection name.
	String serverId = "00000000-0000-0000-0000-000000000001";
	connectionManager.setConnectionName(host);
	connectionManager.setServerId(serverId);

	// The login result is the return value, and false makes executeTasks exit with code 1.
	result = connectionManager.login(userName, encryptedPassword, false);
	return result;
    }

    private static void disconnectFromServer() {
	// Logout is attempted only while still connected, but disconnect runs in either case.
	if (connectionManager.isConnected()) {
	    SecurityManager securityManager = connectionManager
		    .getSecurityManager();
	    if (securityManager != null) {
		securityManager.logout();
	    }
	}

	connectionManager.disconnect();
    }
}
