package com.galdevia.client.exporters.fileFilters;

import com.galdevia.client.exporters.ExportFileExtensions;

import java.io.File;

/**
 * The filter for the XML file extension. This filter only accepts
 * directories and files with the XML file extension.
 *
 */
public class FileFilterXML extends FileFilterBase {
	@Override
	public boolean accept(File f) {
		// Directories are always accepted so the chooser can still open folders and navigate to
		// XML files.
		if (f.isDirectory()) {
			return true;
		}
		String extension = ExportFileExtensions.getExtension(f);
		// A null extension is rejected, as is any extension not equal to "xml".
		if (extension != null) {
			if (extension.equals(getExtension())) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return "XML (*.xml)";
	}

	@Override
	public String getExtension() {
		return "xml";
	}
}
