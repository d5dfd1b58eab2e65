/*
 * Works out the program's base directory from the location of its own compiled code. When that
 * location is a jar, the jar's folder (or that folder's parent) becomes the process-wide user.dir
 * property, and user.dir is then returned with a trailing separator. A static helper builds a
 * per-OS application data path.
 */
package com.galdevia.server.common.utilities;

import java.io.File;
import java.net.URLDecoder;
import java.util.Locale;

public class WorkingDirectory
{
	/**
	 * Set once by the constructor; an empty string if resolution threw.
	 */
	private String workingDirectory;	
		
	public WorkingDirectory(boolean useParentDirectory)
	{
		workingDirectory = setWorkingDirectory(useParentDirectory);
	}

    public String getWorkingDirectory()
    {
        return workingDirectory;
    }
    
    private String setWorkingDirectory(boolean useParentDirectory)
    {
        String directory;
        String fileName;
        File file;
               
        try
        {
	    	directory = getClass().getProtectionDomain().getCodeSource().getLocation().getFile();
            file = new File(directory);
            fileName = file.getPath();

            // When running from a jar, use the jar's directory (or its parent) as user.dir
            if (fileName.endsWith(".jar"))
            {
            	// Example: /opt/app/lib/server.jar gives /opt/app/lib, or /opt/app when the parent
            	// is wanted.
            	if (useParentDirectory)
            	    workingDirectory = file.getParentFile().getParent();
            	else
            		workingDirectory = file.getParentFile().getPath();
                
                // Percent escapes in the URL path are decoded; a literal "+" is kept as it is.
                workingDirectory = URLDecoder.decode(workingDirectory.replace("+", "%2B"), "UTF-8");
                
                System.setProperty("user.dir", workingDirectory);
            }
            
            // For a non-jar location such as a classes folder, user.dir is left unchanged.
            return System.getProperty("user.dir") + File.separator;
        }
        catch (Exception e)
        {
        	System.err.println(StringUtility.getNowDateTimeAsString() + " Error setWorkingDirectory: " + e.getMessage());
        	// A failure, such as a jar with no parent folder, yields an empty string.
        	return "";
        }
    }
    
    public static String getApplicationDataDirectory(String subDirectory)
    {
    	String appDataDir = "";
    	String sep = File.separator;

    	String OS = (System.getProperty("os.name")).toUpperCase(Locale.ROOT);

    	// Tests run on substrings of the upper-cased os.name, in this order; "Linux" matches NUX,
    	// and unknown systems fall back to user.dir.
    	if (OS.contains("WIN"))
    	{
    	    appDataDir = System.getenv("APPDATA") + sep + subDirectory;
    	}
    	else if (OS.contains("MAC"))
    	{
		    appDataDir = System.getProperty("user.home") + sep + "Library" + sep + subDirectory;
    	}
    	else if (OS.contains("NUX"))
    	{
    		appDataDir = System.getProperty("user.home") + sep + subDirectory;
    	}
    	else
    	{	
    	    appDataDir = System.getProperty("user.dir") + sep + subDirectory;
    	}
    	
    	// Strip a trailing separator
    	if (appDataDir.lastIndexOf(File.separator) == (appDataDir.length() -1))
    	{
    		// Example: subDirectory "data/" on Unix gives ".../data"; only one trailing separator
    		// is removed.
    		appDataDir = appDataDir.substring(0, appDataDir.length() -1);
    	}
    	
	    return appDataDir;
    }
	
}
