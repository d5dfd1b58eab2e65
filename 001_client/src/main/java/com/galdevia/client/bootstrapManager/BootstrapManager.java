/*
 * Keeps several client versions installed side by side under the application data directory and
 * relaunches the client as a new java process. bootstrapClient makes sure the requested version's
 * lib/galdevia.jar exists, downloading it if needed. It then builds a java command line with
 * OS-specific JVM options and path quoting, starts it, and ends the current process.
 * bootstrapApplication reads flags such as -v, -m, -u and -host from an argument array and starts
 * that version's jar again, passing -Xms256m, an -Xmx value and the flags it found.
 * findLatestVersion picks the highest client-* folder using BootstrapVersion ordering, and
 * copyThisVersionToHomeDirectory installs the running copy there.
 */
package com.galdevia.client.bootstrapManager;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.clientupgrader.ClientUpgrader;
import com.galdevia.server.common.utilities.StringEncrypter;
import com.galdevia.server.common.utilities.WorkingDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Handles the local environment to keep multiple 
 * client-versions ready to start.
 * 
 */
public abstract class BootstrapManager {
	
	//Bootstrap types:
	public static final String BOOTSTRAP_VERSION = "bootstrap-version";
	/**
	 * The text of each constant goes into the command line as a flag: bootstrapClient writes it
	 * after "--" (giving --bootstrap-startup), while bootstrapApplication writes it after a single
	 * "-".
	 */
	public static final String BOOTSTRAP_STARTUP = "bootstrap-startup";
	
	/**
	 * Bootstraps the passed version.
	 * 
	 * @param version
	 * @param bootstrapType: BOOTSTRAP_VERSION or BOOTSTRAP_STARTUP
	 */
	public static boolean bootstrapClient(String version, String bootstrapType) {
    	
    	// Any exception from downloading, encrypting or starting the process ends in a false
    	// result instead of propagating.
    	try
    	{
    		String clientDir = ApplicationEngine.getClientDir(version);
    		
    		// A download happens only when lib/galdevia.jar is missing. An existing jar is
    		// launched as it is.
    		if (!isVersionInstalled(version))
    		{
        		if (!ClientUpgrader.downloadToHomeDirectory(version))
        		{
        			ApplicationEngine.outputMessageBox("Warning", "Failed to download version "+version+"!");
        			return false;
        		}
    		}
    		
        	String noskin = "";
        	if (!ApplicationEngine.isSkinEnabled())
        	{
        		noskin = " -noskin";
        	}
        	
        	String osSpecific = getOSspecificArguments(version);
        	
        	String quote = getOSspecificQuote();
        	
        	// Only the two known types launch anything; any other bootstrapType goes straight to
        	// the true result without starting a process.
        	if (BOOTSTRAP_VERSION.equals(bootstrapType))
        	{
            	// The user name is encrypted here and sent as -uenc, while the password is taken
            	// from ApplicationEngine in its encrypted form and sent as -penc.
            	StringEncrypter desEncrypter = new StringEncrypter("ENCRYPTION_PASSPHRASE");
            	String encryptedUserName = desEncrypter.encrypt(ApplicationEngine.getLoggedInUserName());
        		String cmd ="java "+osSpecific+" -jar "+quote+clientDir+File.separator+"lib"+File.separator+"galdevia.jar"+quote+noskin+" --bootstrap --"+bootstrapType+" -uenc "+encryptedUserName+" -penc "+ApplicationEngine.getEncryptedPassword()+" -v "+version+" -m "+ApplicationEngine.getMaxMem()+" -host "+ApplicationEngine.getLoggedInHost()+" -port "+ApplicationEngine.getLoggedInPort()+" -delay 2";
        		Runtime.getRuntime().exec(cmd.toString());
        		ApplicationEngine.exitApplication(false, false, 0);
        	} else if (BOOTSTRAP_STARTUP.equals(bootstrapType))
        	{
        		// The startup form carries no credentials, host or delay, only the version and the
        		// maximum memory.
        		String cmd ="java "+osSpecific+" -jar "+quote+clientDir+File.separator+"lib"+File.separator+"galdevia.jar"+quote+noskin+" --bootstrap --"+bootstrapType+" -v "+version+" -m "+ApplicationEngine.getMaxMem()+"";
        		Runtime.getRuntime().exec(cmd.toString());
            	System.exit(0);
        	}

        	return true;
    	} catch (Exception e)
    	{
    		return false;
    	}
    }
	
	/**
	 * Bootstraps one of the local available versions.
	 * 
	 * @param args
	 * @param bootstrapType: BOOTSTRAP_VERSION or BOOTSTRAP_STARTUP
	 */
    public static void bootstrapApplication(String[] args, String bootstrapType) {
    	
    	try
    	{
        	// A non-null result means the flag was present; for -noskin the value itself is never
        	// used.
        	String noskin =  getArgumentValue("-noskin", args);
        	String version = getArgumentValue("-v", args);
        	String maxMem =  getArgumentValue("-m", args);
        	
        	String userName = getArgumentValue("-u", args);
        	String password = getArgumentValue("-p", args);
        	
        	String uenc = getArgumentValue("-uenc", args);
        	String penc = getArgumentValue("-penc", args);
        	
        	String host = getArgumentValue("-host", args);
        	String port = getArgumentValue("-port", args);
        	
        	String delay = getArgumentValue("-delay", args);
        	
        	// Only the presence of -delay matters: its value is ignored and the wait is always one
        	// second.
        	if (delay != null)
        	{
        		//Wait a second before bootstrapping ...
        		Thread.sleep(1000);
        	}
        	
        	String clientDir = ApplicationEngine.getClientDir(version);
        	
        	String osSpecific = getOSspecificArguments(version);
        	
        	String quote = getOSspecificQuote();
        	
        	StringBuffer cmd = new StringBuffer();
        	// The -m value is placed directly into the heap option, so "-m 1024" gives -Xmx1024m.
        	cmd.append("java -Xms256m -Xmx"+maxMem+"m "+osSpecific+" -jar "+quote+clientDir+File.separator+"lib"+File.separatorChar+"galdevia.jar"+quote+" -"+bootstrapType);
        	if (noskin != null)
        	{
        		cmd.append(" -noskin");
        	}
        	// Each optional flag is forwarded only when it appears in the incoming arguments, so
        	// both the plain -u/-p and the encrypted -uenc/-penc forms pass through unchanged.
        	if (userName != null)
        	{
        		cmd.append(" -u "+userName);
        	}
        	if (password != null)
        	{
        		cmd.append(" -p "+password);
        	}
        	if (uenc != null)
        	{
        		cmd.append(" -uenc "+uenc);
        	}
        	if (penc != null)
        	{
        		cmd.append(" -penc "+penc);
        	}
        	if (host != null)
        	{
        		cmd.append(" -host "+host);
        	}
        	if (port != null)
        	{
        		cmd.append(" -port "+port);
        	}
        	
    		Runtime.getRuntime().exec(cmd.toString());
    		
            // Exiting leaves only the newly started process running; if anything throws, the
            // reason is printed and the method returns normally.
            System.exit(0);
    	} catch (Exception e)
    	{
    		System.err.println("Failed to bootstrap/start LocDirect. Reason:"+e.getMessage());
    	}
        
    }

    /**
     * Only when os.name contains "MAC" are a JIT exclusion and a dock icon from the version's ico
     * folder added; otherwise "" is returned, which leaves a double space in the command.
     */
    private static String getOSspecificArguments(String version) {
    	String osSpecific = "";
    	
    	String OS = System.getProperty("os.name").toUpperCase();
    	if (OS.contains("MAC"))
    	{
    		String clientDir = ApplicationEngine.getClientDir(version);
    		osSpecific = "-XX:CompileCommand=exclude,javax/swing/text/GlyphView,getBreakSpot -Xdock:icon="+clientDir+"/ico/galdevia.ico";	
    	}

    	return osSpecific;
    }
    
    /**
     * On Windows the jar path is wrapped in double quotes; on other systems no quoting is added.
     */
    private static String getOSspecificQuote() {
    	String OS = System.getProperty("os.name").toUpperCase(Locale.ROOT);
    	if (OS.contains("WIN"))
    	{
    		return "\"";
    	}
    	return "";	
    }
    
    /**
     * Returns the token after the first exact match of the flag, "" when the flag is the last
     * argument (the out-of-range access is caught), and null when the flag is absent. For example,
     * with {"-v","1.2.3","-noskin"}: -v gives "1.2.3", -noskin gives "" and -m gives null. The
     * next token is taken even if it is itself a flag.
     */
    private static String getArgumentValue(String argumentName, String[] args)
    {
    	for (int i=0;i<args.length;i++)
    	{
    		String s = args[i];
        	if (argumentName.equals(s))
        	{
        		try
        		{
        			return args[i+1];	
        		} catch(Exception e){}
    			
        		return "";
        	}
    	}
    	return null;
    }

    /**
     * Returns true if the passed version
     * is already installed in the homeDirectory.
     * 
     * @param version
     * @return
     */
    public static boolean isVersionInstalled(String version) {
    	
		// Installed means only that this one jar exists in the version's lib folder; no other
		// files are checked.
		String clientDir = ApplicationEngine.getClientDir(version);
		File application = new File(clientDir+File.separator+"lib"+File.separator+"galdevia.jar");
		
		return application.exists();
    }
    
    /**
     * Finds and returns the latest version available.
     * 
     * @return
     */
    public static String findLatestVersion()
    {
    	String version = null;
    	
    	try
    	{
            String homeDir = WorkingDirectory.getApplicationDataDirectory("GaldeVia");
            
    		File dirHomeDir = new File(homeDir);
    		
    		String[] arrayOfContent = dirHomeDir.list();
    		
    		List<BootstrapVersion> listOfVersions = new ArrayList<BootstrapVersion>();
    		
    		for (int i=0;i<arrayOfContent.length;i++)
    		{
    			String name = arrayOfContent[i];
    			// Any entry containing "client-" anywhere in its name counts. client-1-10-2
    			// becomes "1.10.2" by removing "client-" and turning each remaining "-" into ".".
    			if (name.indexOf("client-")!=-1)
    			{
    				File dir = new File(homeDir+File.separator+name);
    				if (dir.isDirectory())
    				{
    					String ver = name.replaceAll("client-","").replaceAll("-",".");
    					// A name with fewer than three parts makes BootstrapVersion throw. That
    					// folder is skipped and the scan goes on.
    					try
    					{
    						listOfVersions.add(new BootstrapVersion(ver));
    					} catch(Exception e){}
    				}
    			}
    		}
    		
    		if (listOfVersions.size()>0) //There may be a situation with no versions available.
    		{
    		
    			// The sort is ascending by BootstrapVersion's padded form, so the last element is
    			// the highest version. Its original dotted text is what gets returned.
    			Collections.sort(listOfVersions);
    		
    			version = listOfVersions.get(listOfVersions.size()-1).version;
    		
    		}
    	
    	} catch(Exception e){}

    	return version;
    }
    
    
    /**
     * Copies this version to the home directory,
     * so it can be launched in the future.
     * 
     * @return
     */
    public static boolean copyThisVersionToHomeDirectory()
    {
    	try
    	{
    		String clientDir = ApplicationEngine.getClientDir(ApplicationEngine.getVersion().getModuleVersion());
    	
    		File dirClientDir = new File(clientDir);
    		// mkdir fails if the version folder already exists, so an existing installation is
    		// never overwritten; it is reported as false.
    		if (dirClientDir.mkdir())
    		{
    			String workingDirectory = ApplicationEngine.getWorkingDirectory();
    			File dirTmp = new File(workingDirectory);
    			File[] files = dirTmp.listFiles();
    			// Each top-level entry of the working directory is copied recursively into the new
    			// version folder.
    			for (int i=0;i<files.length;i++)
    			{
    				copyFiles(files[i], clientDir);
    			}
    		} else
    		{
    			return false;
    		}
    	
    		return true;
    	} catch(Exception e)
    	{
    		return false;
    	}
    }
    
    /**
     * Traverses folders etc. in a recursive way.
     * 
     */
	public static void copyFiles(File file, String dest) {
		// With an empty dest, the path is just the file name, relative to the process's current
		// directory.
		String newPath = dest + (dest.equals("") ? "" : File.separatorChar) + file.getName();
		File newFile = new File(newPath);
		// Directories are created only if absent and then walked recursively, so files already in
		// an existing target folder stay but are overwritten when a source file has the same name.
		if (file.isDirectory()) {
			if (!newFile.exists()) {
				newFile.mkdir();
			}

			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				copyFiles(files[i], newPath);
			}
		} else {
			try {
				newFile.createNewFile();
				FileInputStream fileinputstream = new FileInputStream(file);
				FileOutputStream fileoutputstream = new FileOutputStream(
						newFile);
				byte buf[] = new byte[1024];
				int n;
				// The file is copied in 1024-byte chunks until read returns -1.
				while ((n = fileinputstream.read(buf, 0, 1024)) > -1) {
					fileoutputstream.write(buf, 0, n);
				}
				fileoutputstream.close();
				fileinputstream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
