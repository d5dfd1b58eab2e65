package com.galdevia.client.exporters;

import java.io.File;

/**
 * File extension helper for the export and import file filters.
 */
public class ExportFileExtensions
{
	/**
	 * Returns the text after the last '.' of the file name in lower case, e.g. "csv" for
	 * "Strings.CSV", or null when the name has no extension.
	 */
	public static String getExtension(File f)
	{
		String name = f.getName();
		int i = name.lastIndexOf('.');

		if (i > 0 && i < name.length() - 1)
		{
			return name.substring(i + 1).toLowerCase();
		}
		return null;
	}
}
