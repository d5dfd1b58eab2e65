package com.galdevia.client.contentManager;

/**
 * Helper class to get the possible application to use for viewing content
 */
public class ContentViewerInfo
{
	/**
	 * Plain holder whose public fields stay mutable after construction.
	 */
	public String viewer;
	public int fileType;
	public String argStyle;

	public ContentViewerInfo(String viewer, int fileType, String argStyle)
	{
		this.viewer = viewer;
		this.fileType = fileType;
		this.argStyle = argStyle;
	}
}
