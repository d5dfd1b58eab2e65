/*
 * Base class for exporters that stream the rows of a server query into an export file. run
 * performs one pass of performFullExport while exporterThread holds the running thread. That pass
 * pauses the data agent, sends the connection's current execution, and reads a first dataset that
 * gives the row count. It then opens the export file if a window is attached and hands each
 * received batch to the subclass's generateExportFromDatasets until an empty batch marks the end.
 * Progress and the final status reach the optional window on the Swing event thread, and
 * updateRequiredTranslation adds per-status string and word counts.
 */
package com.galdevia.client.exporters;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.utils.Debug;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.textProperties.TextProperties;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public abstract class StringExporter
{
	/**
	 * Timeout given to every receive after the first; a null result from such a receive ends the
	 * export as an error.
	 */
	private static final int READ_DATASETS_TIMEOUT = 40000;

	/**
	 * Status values handed to finalizeExport and passed on to the window.
	 */
	public static final int STATUS_EXPORT_DONE = 0;
	public static final int STATUS_EXPORT_STOPPED = 1;
	public static final int STATUS_EXPORT_ERROR = 2;

	protected String columns;
	protected ExportManagerInterface exportWindow;
	protected String projectId;
	protected DataObject exportTemplate = null;
	protected String sourceLanguageQuickCode;
	protected ServerConnection connection = null;
	protected boolean isTestExport;
	protected boolean isFullStringExport;

	/**
	 * Set from the server's ROWS field at the start of each full export.
	 */
	protected int totalNumberOfRows; // Total number of rows for progress-bar
	protected int rowInFile;

	/**
	 * Reset to zero by performFullExport and added to by updateRequiredTranslation.
	 */
	protected int retranslationCount;
	protected int tmTranslationCount;
	protected int newStringsCount;

	protected int totalReTranslationWordCount;
	protected int totalNewTranslationWordCount;
	protected int totalTMTranslationWordCount;

	/**
	 * Serves as the run flag: run works only while this equals the running thread, and the receive
	 * loop reports a stop once it is null.
	 */
	protected Thread exporterThread = null;
	protected boolean exportRunning;

	public StringExporter()
	{
		this.exportWindow = null;
	}

	/**
	 * The project must be known to ProjectManager, because its source language code is read here.
	 */
	public StringExporter(String projectId, DataObject exportTemplate, ExportManagerInterface exportManager)
	{
		this.exportWindow = exportManager;
		this.projectId = projectId;
		this.exportTemplate = exportTemplate;

		Project project = ProjectManager.getProject(projectId);
		sourceLanguageQuickCode = project.getSourceLanguageQuickCode();
	}

	public abstract boolean generateBuildExport(boolean isTestExport);

	public abstract boolean generateFullExport(String columns, ServerConnection connection, boolean isTestExport, boolean isFullStringExport);

	public abstract boolean generateExportFromDatasets(List<MapleDataset> datasets, String columns);

	/**
	 * Takes effect only when the receive loop next gets a batch back; that batch is then dropped
	 * and the file closed.
	 */
	public void stopFullExport()
	{
		exporterThread = null;
	}

	/**
	 * The parameters are final because the queued Runnable reads them later on the event thread;
	 * with no window, progress is not reported.
	 */
	protected void updateProgressInExportWindow(final int rowInFile, final int totalNumberOfRows)
	{
		if (exportWindow == null)
		{
			return;
		}

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				exportWindow.updateProgress(rowInFile, totalNumberOfRows);
			}
		});
	}

	protected void finalizeExport(final int status)
	{
		if (exportWindow == null)
		{
			return;
		}

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				exportWindow.finalizeExport(status);
			}
		});
	}

	/**
	 * Despite its name, sets the export window's progress maximum.
	 */
	protected void initializeProgressInImportWindow(final int maxValue)
	{
		if (exportWindow == null)
		{
			return;
		}

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				exportWindow.setProgressBarMaxValue(maxValue);
			}
		});
	}

	/**
	 * Turns slashes and backslashes into the platform's separator and adds a trailing one: on
	 * Windows "out/dir" becomes "out\dir\", elsewhere "out\dir" becomes "out/dir/". For "",
	 * lastIndexOf returns -1, which equals length-1, so "" is returned unchanged.
	 */
	public String formatPath(String path)
	{
		String retPath;
		retPath = path.replace('/', '\\').replace('\\', File.separatorChar);
		if (retPath.lastIndexOf(File.separatorChar) != (retPath.length() - 1))
		{
			retPath = retPath + File.separatorChar;
		}
		return retPath;
	}

	/**
	 * Every return path resumes the data agent paused at the start, so any new exit path must do
	 * the same. Returns DONE without creating a file when the server reports zero rows.
	 */
	protected int performFullExport()
	{
		DataController.pauseDataAgent();
		MapleExecution execution = connection.getCurrentExecution();
		String messageId = connection.sendStatement(execution, null);
		if (messageId != null)
		{
			// This first receive, with its true flag and zero timeout, returns the header dataset
			// whose ROWS field holds the total row count.
			List<MapleDataset> datasets = connection.receiveDatasets(true, messageId, 0);
			if (datasets != null)
			{
				MapleDataset dataset = datasets.get(0);
				MapleDataField fieldRows = dataset.getDataField(Repository.ROWS.getName());
				if (fieldRows == null)
				{
					ApplicationEngine.getDesktop().outputMessageBox("Error", "Failed to receive data from the server. The export will end.");
					DataController.resumeDataAgent();
					return STATUS_EXPORT_ERROR;
				}
				this.totalNumberOfRows = fieldRows.getValueInt();
				// The counters restart at zero for each export, because updateRequiredTranslation
				// only adds to them.
				this.retranslationCount = 0;
				this.tmTranslationCount = 0;
				this.newStringsCount = 0;
				this.totalReTranslationWordCount = 0;
				this.totalNewTranslationWordCount = 0;
				this.totalTMTranslationWordCount = 0;

				initializeProgressInImportWindow(totalNumberOfRows);
				updateProgressInExportWindow(0, totalNumberOfRows);

				boolean finishedSuccessfully;
				if (totalNumberOfRows > 0)
				{
					// With no window attached, no file is opened or closed here, and all output is
					// left to generateExportFromDatasets.
					if (exportWindow != null)
					{
						// if export windows exists create export file on file system
						if (!createExportFile(exportWindow.getFileName()))
						{
							DataController.resumeDataAgent();
							return STATUS_EXPORT_ERROR;
						}
					}

					// Becomes true only on one of the two end markers below; a null receive or a
					// failed batch write leaves it false.
					finishedSuccessfully = false;
					while ((datasets = connection.receiveDatasets(false, messageId, READ_DATASETS_TIMEOUT)) != null)
					{
						if (exporterThread == null)
						{
							//Export is stopped
							if (exportWindow != null)
							{
								this.closeExportFile();
							}
							DataController.resumeDataAgent();
							return STATUS_EXPORT_STOPPED;
						}

						if (datasets.size() <= 0)
						{
							//We have reached the end
							finishedSuccessfully = true;
							break;
						}

						dataset = datasets.get(0);
						if (dataset.getDataFieldCollection().getDataFields().size() == 0)
						{
							//We have reached the end
							finishedSuccessfully = true;
							break;
						}

						// A false return from the subclass ends the loop with finishedSuccessfully
						// still false, which gives STATUS_EXPORT_ERROR.
						if (!generateExportFromDatasets(datasets, columns))
						{
							break;
						}
					}

					if (exportWindow != null)
					{
						// if export windows exists close export file on file system
						this.closeExportFile();
					}

					if (!finishedSuccessfully)
					{
						//Stop receive datasets because of time out or a failed batch write
						DataController.resumeDataAgent();
						return STATUS_EXPORT_ERROR;
					}
				}
			}
			else
			{
				DataController.resumeDataAgent();
				return STATUS_EXPORT_ERROR;
			}
			DataController.resumeDataAgent();
			return STATUS_EXPORT_DONE;
		}
		else
		{

			// Output error information
			ApplicationEngine.getOutputter().outputResultMessages(execution);

			// Failed to execute statement
			DataController.resumeDataAgent();
			return STATUS_EXPORT_ERROR;
		}
	}

	public abstract boolean createExportFile(String exportFileName);

	public abstract boolean closeExportFile();

	/**
	 * Splits the column string on '§' into columns, and each column on '¤' into name, language
	 * code and country code. For example, "Text¤en¤US§Notes¤de¤DE" yields two definitions. Each
	 * column needs at least three parts, since indexes 0 to 2 are read.
	 */
	public static List<ExportColumnDefinition> createListOfColumnDefinitions(String columns)
	{
		List<ExportColumnDefinition> listOfColumnDefinitions = new ArrayList<ExportColumnDefinition>();
		List<String> columnsList = StringUtility.getSeparatedStringList(columns, '§');
		for (int i = 0; i < columnsList.size(); i++)
		{
			List<String> columnValues = StringUtility.getSeparatedStringList(columnsList.get(i), '¤');
			String dataName = columnValues.get(0);
			String languageCode = columnValues.get(1);
			String countryCode = columnValues.get(2);
			ExportColumnDefinition colDef = new ExportColumnDefinition(dataName, languageCode, countryCode);
			listOfColumnDefinitions.add(colDef);
		}
		return listOfColumnDefinitions;
	}

	/**
	 * Builds the expected field name from the definition. Language "en", country "US" and name
	 * "Text" give "enUSText"; a language code alone, such as "X", gives "CUSTX" with id "X"; an
	 * empty language code gives the plain name. A field must match that name exactly. A standard
	 * column from STRING_EXPORT_COLUMNS needs nothing more, while any other column also needs the
	 * field's result id to equal the joined codes. Returns null when nothing matches.
	 */
	public static MapleDataField getFieldFromExportColumnDefinition(ExportColumnDefinition colDef, Map<String, MapleDataField> dataFields)
	{
		MapleDataField matchingField = null;
		String name = colDef.getColumnName();
		String id = colDef.getLangaugeCode() + colDef.getCountryCode();
		String description = "";
		boolean isCustomField = false;
		String columnName;
		if ((!colDef.getLangaugeCode().equals("")) && (!colDef.getCountryCode().equals("")))
		{
			columnName = id + name;
		}
		else if (!colDef.getLangaugeCode().equals(""))
		{
			columnName = "CUST" + id;
			isCustomField = true;
		}
		else
		{
			columnName = name;
		}

		for (String dataName : dataFields.keySet())
		{
			MapleDataField field = dataFields.get(dataName);

			if (!field.getFieldName().equals(columnName))
			{
				continue;
			}
			// The field name matches, so we test result ID next:
			FieldDefinition fieldDefinition = Repository.STRING_EXPORT_COLUMNS.get(colDef.getColumnName());
			if (fieldDefinition != null)
			{
				// If this is one of the standard fields, that's just fine
				matchingField = field;
				if (colDef.getDescription().equals(""))
				{
					colDef.setDescription(fieldDefinition.getDescription());
				}
				break;
			}
			if (field.getResultId().equals(id))
			{
				if (isCustomField)
				{

					matchingField = field;
					if (colDef.getDescription().equals(""))
					{
						// For a custom column the language code is looked up as a managed data
						// object id, and that object's name becomes the description.
						if (DataController.isDataObjectManaged(id))
						{
							description = DataController.getDataObject(id).getDataName();
							colDef.setDescription(description);
						}
					}
					break;
				}
				else
				{
					matchingField = field;
					if (colDef.getDescription().equals(""))
					{
						// With no active project the match is kept without a description.
						Project project = ProjectManager.getActiveProject();
						if (project == null)
						{
							break;
						}

						LanguageSnapshot language = project.getProjectLanguage(colDef.getLangaugeCode(), colDef.getCountryCode());
						if (language != null)
						{
							description = language.getLanguageName() + " " + name;
							colDef.setDescription(description);
							break;
						}
						// When the project has no such language, the match is kept but scanning
						// goes on, so a later field with the same name and result id replaces it.
						continue;
					}
					break;
				}
			}
		}
		return matchingField;

	}

	public int getRequiresTranslationCount()
	{
		return retranslationCount;
	}

	public int getTM_TranslationCount()
	{
		return tmTranslationCount;
	}

	public int getNewStringCount()
	{
		return newStringsCount;
	}

	public int getTotalReTranslationWordCount()
	{
		return totalReTranslationWordCount;
	}

	public int getTotalNewTranslationWordCount()
	{
		return totalNewTranslationWordCount;
	}

	public int getTotalTMTranslationWordCount()
	{
		return totalTMTranslationWordCount;
	}

	/**
	 * Tallies each dataset of a batch by translation status, counting source-text words with
	 * TextProperties. The first dataset that lacks any of the four required fields ends the
	 * method, so the datasets after it are not counted. Datasets with status
	 * TRANS_STATUS_REQ_NO_TRANSLATION, or with both source and old source text empty, add nothing.
	 */
	protected void updateRequiredTranslation(List<MapleDataset> datasets)
	{
		String translationText;
		String sourceLanguageText;
		String oldSourceLanguageText;
		int status;

		for (int i = 0; i < datasets.size(); i++)
		{
			MapleDataset dataset = datasets.get(i);

			MapleDataField fieldTargetLanguageText = dataset.getDataField(Repository.TARGET_LANGUAGE_TEXT);
			if (fieldTargetLanguageText == null)
			{
				return; //TODO Show error-message someway instead of just returning to the caller. The preconditions are noticably wrong here, hence an error!
			}

			MapleDataField fieldSourceLanguageText = dataset.getDataField(Repository.SOURCE_LANGUAGE_TEXT);
			if (fieldSourceLanguageText == null)
			{
				return; //TODO Show error-message someway instead of just returning to the caller. The preconditions are noticably wrong here, hence an error!
			}

			MapleDataField fieldOldSourceLanguageText = dataset.getDataField(Repository.OLD_SOURCE_LANGUAGE_TEXT);
			if (fieldOldSourceLanguageText == null)
			{
				return; //TODO Show error-message someway instead of just returning to the caller. The preconditions are noticably wrong here, hence an error!
			}

			MapleDataField fieldStatus = dataset.getDataField(Repository.TRANSLATION_STATUS);
			if (fieldStatus == null)
			{
				return; //TODO Show error-message someway instead of just returning to the caller. The preconditions are noticably wrong here, hence an error!
			}

			translationText = fieldTargetLanguageText.getValue();
			sourceLanguageText = fieldSourceLanguageText.getValue();
			oldSourceLanguageText = fieldOldSourceLanguageText != null ? fieldOldSourceLanguageText.getValue() : "";
			status = fieldStatus.getValueInt();

			// Status 100: correct, 2: requires translation, 101: TM auto-correct
			if (status != Repository.TRANS_STATUS_REQ_NO_TRANSLATION && (!sourceLanguageText.equals("") || !oldSourceLanguageText.equals("")))
			{
				if (status == Repository.TRANS_STATUS_RETRANSLATE)
				{
					this.retranslationCount = this.retranslationCount + 1;
					// Word counts always come from the current source text, retranslations
					// included.
					int wordCount = TextProperties.getWordCount(sourceLanguageText, "", null);
					this.totalReTranslationWordCount = this.totalReTranslationWordCount + wordCount;
				}
				else if (status == Repository.TRANS_STATUS_TM_TRANSLATED)
				{
					this.tmTranslationCount = this.tmTranslationCount + 1;
					int wordCount = TextProperties.getWordCount(sourceLanguageText, "", null);
					this.totalTMTranslationWordCount = this.totalTMTranslationWordCount + wordCount;
				}

				else

				if (translationText.equals(""))
				{
					// Reached only for statuses other than retranslate and TM-translated, and only
					// when the target text is empty; such strings count as new.
					this.newStringsCount = this.newStringsCount + 1;
					int wordCount = TextProperties.getWordCount(sourceLanguageText, "", null);
					this.totalNewTranslationWordCount = this.totalNewTranslationWordCount + wordCount;
				}

			}
		}
	}

	/**
	 * Performs at most one export, because the loop body clears exporterThread. If exporterThread
	 * is not the current thread on entry, nothing is exported and finalizeExport still receives
	 * STATUS_EXPORT_DONE.
	 */
	public void run()
	{
		exportRunning = true;
		Debug.output("StringExporter", "Export thread has started...");
		int result = STATUS_EXPORT_DONE;

		Thread thisThread = Thread.currentThread();
		while (exporterThread == thisThread)
		{
			//Perform the export job
			result = performFullExport();

			// Kill the thread to make sure that we don't export again
			exporterThread = null;
		}

		// Reported for every outcome, including stops and errors.
		finalizeExport(result);

		Debug.output("StringExporter", "The Export thread has exited.");
		exportRunning = false;
	}

}
