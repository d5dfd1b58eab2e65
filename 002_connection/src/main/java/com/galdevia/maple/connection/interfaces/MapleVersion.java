/*
 * Reports a module's name, status and three-part version, and tests compatibility with another
 * module's version.
 */
package com.galdevia.maple.connection.interfaces;

public interface MapleVersion 
{
	String getModuleName();
	String getModuleStatus();
	String getModuleVersion();
	int getMajorVersion();
	int getReleaseVersion();
	int getPatchVersion();
	boolean isCompatibleWith(String otherModuleName, String otherModuleVersion); 
}
