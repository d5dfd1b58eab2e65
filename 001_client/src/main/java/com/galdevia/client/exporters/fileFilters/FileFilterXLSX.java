package com.galdevia.client.exporters.fileFilters;

import com.galdevia.client.exporters.ExportFileExtensions;

import java.io.File;

/**
 * The filter for the XLSX file extension. This filter only accepts
 * directories and files with the XLSX file extension.
 *
 */
public class FileFilterXLSX extends FileFilterBase {
	@Override
	public boolean accept(File f) {
		// Directories are always accepted so the chooser can still open folders and navigate to
		// XLSX files.
		if (f.isDirectory()) {
			return true;
		}
		String extension = ExportFileExtensions.getExtension(f);
		// A null extension is rejected, as is any extension not equal to "xlsx".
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
		return "Microsoft Excel (*.xlsx)";
	}

	@Override
	public String getExtension() {
		return "xlsx";
	}
}
