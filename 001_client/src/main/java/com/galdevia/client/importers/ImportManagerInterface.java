/*
 * Declares the callbacks an import uses: setting a progress maximum, reporting per-file progress
 * and skip counts, supplying a file name, and finishing with a status code.
 */
package com.galdevia.client.importers;

public interface ImportManagerInterface {
	
	public void setProgressBarMaxValue(Integer maxValue);
	public void updateProgress(String currentFileName, Integer counter, Integer rowCount);
	public void updateInformation(Integer totalFiles, Integer skippedFiles);
	public String getFileName();
	public void finalizeImport(int importStatus);
	
}
