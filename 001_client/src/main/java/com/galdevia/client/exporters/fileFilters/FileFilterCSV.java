package com.galdevia.client.exporters.fileFilters;

import com.galdevia.client.exporters.ExportFileExtensions;

import java.io.File;

/**
 * The filter for the CSV file extension. This filter only accepts
 * directories and files with the CSV file extension.
 *
 */
public class FileFilterCSV extends FileFilterBase 
{
	@Override
	public boolean accept(File f) 
	{
		// Directories are always accepted so the chooser can still open folders and navigate to
		// CSV files.
		if (f.isDirectory()) 
		{
			return true;
		}
		String extension = ExportFileExtensions.getExtension(f);
		// A null extension is rejected, as is any extension not equal to "csv".
		if (extension != null) 
		{
			if (extension.equals(getExtension()))
			{
				return true;
			}
			else 
			{
				return false;
			}
		}
		return false;
	}

	@Override
	public String getDescription() 
	{
		return "CSV (*.csv)";
	}
	
	@Override
	public String getExtension()
	{
		return "csv";
	}
}
