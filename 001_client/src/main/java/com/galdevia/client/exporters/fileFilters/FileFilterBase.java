package com.galdevia.client.exporters.fileFilters;

import javax.swing.filechooser.FileFilter;

/**
 * The base filter used for all file extensions.
 *
 */
public abstract class FileFilterBase extends FileFilter
{
	/**
	 * Gets the extension that is handled by the file filter.
	 * 
	 * @return  file extension used by the filter
	 */
	public abstract String getExtension();
}
