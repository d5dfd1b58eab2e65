/*
 * Orders "major.minor.patch" strings by comparing their padded text.
 */
package com.galdevia.client.bootstrapManager;

import com.galdevia.server.common.utilities.StringUtility;

/**
 * Used to compare client-versions.
 * 
 */
public class BootstrapVersion implements Comparable<BootstrapVersion> {
	
	private String major;
	private String minor;
	private String patch;
	public String version;
	
	public BootstrapVersion(String version) {
		this.version = version;
		// Each of the first three dot-separated parts is padded to three characters with "0" by
		// padText, and the joined parts are compared lexically. Extra parts are ignored, and fewer
		// than three parts make the constructor throw.
		String[] array= version.split("\\.");
		major = StringUtility.padText(array[0], 3, "0", true);
		minor = StringUtility.padText(array[1], 3, "0", true);
		patch = StringUtility.padText(array[2], 3, "0", true);
	}
	
	public String toString()
	{
		return major+"."+minor+"."+patch;
	}
	
	public int compareTo(BootstrapVersion other)
	{
		return toString().compareTo(other.toString());
	}

}
