/*
 * Callbacks an export window gives StringExporter, which queues the three progress calls to the
 * Swing event thread and calls getFileName directly.
 */
package com.galdevia.client.exporters;

public interface ExportManagerInterface
{

	public abstract void setProgressBarMaxValue(Integer maxValue);

	public void updateProgress(Integer rowInFile, Integer totalNumberOfRows);

	public void finalizeExport(int status);

	public String getFileName();

}
