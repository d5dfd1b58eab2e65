/*
 * Reports this connection module's fixed identity: its name, a status label and version numbers
 * built from three constants, which give "1.2.0".
 */
package com.galdevia.maple.connection.version;

import com.galdevia.maple.connection.interfaces.MapleVersion;

public final class Version implements MapleVersion
{
	private final static String MODULE_NAME = "maple-connection";
	/**
	 * Status label returned by getModuleStatus, kept apart from the numeric version.
	 */
	private final static String MODULE_STATUS = "VERSION";
	private final static int MAJOR_VERSION = 1;
	private final static int RELEASE_VERSION =  2;
	private final static int PATCH_VERSION = 0;
	
	@Override
	public String getModuleName() 
	{
		return MODULE_NAME;
	}

	@Override
	public String  getModuleStatus() 
	{
		return MODULE_STATUS;
	}

	@Override
	public int getMajorVersion() 
	{
		return MAJOR_VERSION;
	}

	@Override
	public int getReleaseVersion() 
	{
		return RELEASE_VERSION;
	}

	@Override
	public int getPatchVersion() 
	{
		return PATCH_VERSION;
	}
	
	@Override
	public String getModuleVersion() 
	{
		Integer major = MAJOR_VERSION;
		Integer release = RELEASE_VERSION;
		Integer patch = PATCH_VERSION;
		
		String version = "";
		// major + "." is already string concatenation, so 1, 2 and 0 produce "1.2.0" from left to
		// right.
		version = major + "." + release + "." + patch;
		
		return version;
	}

	@Override
	public boolean isCompatibleWith(String otherModuleName, String otherModuleVersion) 
	{
		// every module and version is treated as compatible
		return true;
	}
}
