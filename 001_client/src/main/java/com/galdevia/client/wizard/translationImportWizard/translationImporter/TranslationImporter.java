/*
 * Imports a translation file into the server in the background, with subclasses supplying the file
 * reading. The startImport call that takes column indices stores those indices and the warning
 * panel, resets the counters and starts a daemon thread. That thread's run() calls the subclass's
 * startImport() once and then finalizeImport(). Subclasses turn rows into datasets with
 * addDataToDataSet(), which reads cells through getValueFromImportFile(), and send them through
 * executeImportBatch(). That call runs the server task and adds up imports and warnings. Updates
 * to the import window and the warning panel are posted to the Swing event thread.
 */
package com.galdevia.client.wizard.translationImportWizard.translationImporter;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.importers.ImportManagerInterface;
import com.galdevia.client.utils.Debug;
import com.galdevia.client.wizard.translationImportWizard.ImportWarningsPanel;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.util.List;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

public abstract class TranslationImporter implements Runnable {
	static public final int STATUS_IMPORT_DONE = 0;
	static public final int STATUS_IMPORT_STOPPED = 1;		
	static public final int STATUS_IMPORT_ERROR = 2;
	
	protected String fileName;
	
	protected ImportManagerInterface importManager;

	protected DataObject translationExportDataObject;
	
	/**
	 * Stays null until a subclass sets it; getStringCount() then reports -1.
	 */
	protected Integer stringCount;
	
	protected int numTranslationsInEachBatch;
	
	protected boolean isPreview;
	
	protected DataObject exportTemplateDataObject;
	protected int stringIdColumn;
	protected int stringIdentifierColumn;
	protected int targetLanguageColumn;
	protected int sourceLanguageColumn;
	
	protected String userId;
	
	protected int startRow = 0;

	/**
	 * Running totals across batches, reset by each startImport call with arguments.
	 */
	private int totalNumberOfWarnings;
	private int totalNumberOfImports;
	
	protected Thread importThread = null;
	
	protected ImportWarningsPanel pnlImportWarnings;
	
	public TranslationImporter(String fileName, DataObject translationExportDataObject, ImportManagerInterface importManager, int numTranslationsInEachBatch, boolean isPreview) {
		this.fileName = fileName;
		this.translationExportDataObject = translationExportDataObject;
		this.importManager = importManager;
		this.numTranslationsInEachBatch = numTranslationsInEachBatch;
		this.isPreview = isPreview;
	}
	
	public int getStartRow() {
		return startRow;
	}
	
	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public abstract List<String[]> getPreviewData(int rowStart, int rowCount, List<String> columns);
		
	public boolean startImport(DataObject exportTemplateDataObject, int stringIdColumn, int stringIdentifierColumn, 
			                 int targetLanguageColumn, int sourceLanguageColumn, String userId, 
			                 ImportWarningsPanel pnlImportWarnings) {
		this.exportTemplateDataObject = exportTemplateDataObject;
		this.stringIdColumn = stringIdColumn;
		this.stringIdentifierColumn = stringIdentifierColumn;
		this.targetLanguageColumn = targetLanguageColumn;
		this.sourceLanguageColumn = sourceLanguageColumn;
		this.userId = userId;
		this.pnlImportWarnings = pnlImportWarnings;
		totalNumberOfWarnings = 0;
		totalNumberOfImports = 0;

		// The panel is linked to this importer and emptied before the thread starts, so warnings
		// from an earlier run are not mixed in.
		pnlImportWarnings.setImporter(this);
		pnlImportWarnings.clearWarningTable();
		
		// A new thread per call; as a daemon it does not keep the JVM alive. run() compares the
		// current thread against this field.
		importThread = new Thread(this);
		importThread.setDaemon(true);
		importThread.start();
		return true;
	}
	
	public abstract int startImport();
	
	public void stopImport() {
		// Clearing the field only makes run()'s loop condition false; a startImport() already
		// executing is not interrupted by this.
		importThread = null;
	}

	public Integer getStringCount() {
		if(stringCount == null)
			return -1;
		else
			return stringCount;
	}
	
	public ImportManagerInterface getImportManager() {
		return importManager;
	}
	
	public DataObject getTranslationExportDataObject() {
		return translationExportDataObject;
	}
	
	public String getFileName() {
		return fileName;
	}

	protected void initializeProgressInImportWindow() {
		if(importManager == null)
			return;
		
		// stringCount is read when the posted task runs on the event thread, not when it is
		// queued.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				importManager.setProgressBarMaxValue(stringCount);
			}
		});
	}

	protected void updateProgressInImportWindow(final int progressCounter) {
		if(importManager == null)
			return;
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				importManager.updateProgress("", progressCounter, stringCount);
			}
		});
	}

	protected void updateInformationInImportWindow(final int totalNumberOfImports, final int totalNumberOfWarnings) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				importManager.updateInformation(totalNumberOfImports, totalNumberOfWarnings);
			}
		});
	}
		
	protected void addImportWarning(final MapleDataset dataset, final List<MapleDataset> importedDatasets) {
		boolean found = false;		
		MapleDataset ds = null;
		
		// Linear search for the sent dataset whose STRING_ID value equals the warning's; without a
		// match no warning is shown.
		for(int i = 0; i < importedDatasets.size(); i++) {
			ds = importedDatasets.get(i);
			
			MapleDataField fieldImportedStringId = ds.getDataField(Repository.STRING_ID);
			if(fieldImportedStringId != null) {
				MapleDataField fieldStringId = dataset.getDataField(Repository.STRING_ID);
				if(fieldStringId != null && fieldImportedStringId.getValue().equals(fieldStringId.getValue())) {
					found = true;
					break;
				}
			}
		}
		
		if(found) {
			// Copied to a final local so the posted Runnable can use the matched dataset.
			final MapleDataset importedDataSet = ds;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					pnlImportWarnings.addImportWarning(dataset, importedDataSet);
				}
			});
		}
	}
	
	public void finalizeImport(final int result) {
		// On the event thread: hide progress, show a wait message while data is refreshed, then
		// pass the result to the import manager.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ApplicationEngine.hideProgress();
				ApplicationEngine.getDesktop().showWaitMessage("Refreshing Data, please wait...");
				DataController.refreshAndWait();
				ApplicationEngine.getDesktop().hideWaitMessage();
				importManager.finalizeImport(result);
			}
		});
	}

	public MapleDataset addDataToDataSet(String[] columns, int row) {
		MapleDataset dataSet = new MapleDataset("");

		dataSet.setCompactDatasets(true);
		
		boolean isEmptyRow = true;
		for (int col = 0; col < columns.length; col++) {
			boolean isBinary = false;

			// A column definition is "name¤id", or "name¤part¤part" whose two parts are joined
			// into the id; e.g. "X¤1¤2" gives name X and id "12". Any other shape gives an empty
			// id.
			String[] colDef = columns[col].split("¤");

			String columnName = colDef[0];
			String id;
			
			if(colDef.length == 2) {
				id = colDef[1];
			}
			else if (colDef.length == 3) {
				// The id is split over two parts; join them.
				id = colDef[1] + colDef[2]; 
			}
			else {
				// No id was found
				id = "";
			}
			
			String cellValue = getValueFromImportFile(col, row, columnName, id);
			
			// The row counts as empty only if every cell is null or whitespace, in which case null
			// is returned instead of a dataset.
			if(cellValue != null && !cellValue.trim().equals(""))
				isEmptyRow = false;
			
			if(columnName.equals(Repository.CUSTOM_FIELD.getName())) {
				// Custom fields are renamed by id, e.g. id "7" gives "CUST7"; translation text
				// gets the id as a prefix so each target language's field name differs.
				columnName = "CUST" + id;
			}
			else if(columnName.equals(Repository.TRANSLATION_TEXT.getName())) {
				columnName = id + columnName;
				isBinary = true;
			}
			else if(columnName.equals(Repository.TARGET_LANGUAGE_TEXT.getName()) || columnName.equals(Repository.SOURCE_LANGUAGE_TEXT.getName()) ||
					columnName.equals(Repository.OLD_SOURCE_LANGUAGE_TEXT.getName()))
				isBinary = true;

			if(isBinary) {
				// Text fields are marked binary and added explicitly with addDataField; other
				// fields are only created.
				MapleDataField dataField = dataSet.createDataField(columnName, cellValue);
				dataField.setBinary(true);
				dataField.setResultId(id);
				
				dataSet.addDataField(columnName, dataField);
				
			} else {
				MapleDataField dataField = dataSet.createDataField(columnName, cellValue);
				dataField.setResultId(id);
			}
		}

		return (isEmptyRow ? null : dataSet);
	}

	public abstract String getValueFromImportFile(int col, int row, String columnName, String id);
	
	public boolean executeImportBatch(List<MapleDataset> datasets, Boolean isPreview, Boolean ignoreWarnings) {
		// The data agent is paused during the server call; both return paths below resume it.
		DataController.pauseDataAgent();
		
		ServerConnection connection = translationExportDataObject.getConnectionManager().getConection();
		
		MapleExecution execution = connection.createExecution();
		
		MapleStatement statement = execution.createStatement();
		statement.setStatementType( MapleStatement.StatementTypes.TASK );
		statement.setTaskName("ImportTranslations");
		statement.setObjectName("TranslationExport");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.PROJECT_ID, translationExportDataObject.getProjectId());
		statement.createWhereField(Repository.TIME_ZONE, TimeZone.getDefault().getID());
		statement.createWhereField(Repository.TRANSLATION_EXPORT_ID, translationExportDataObject.getDataId());
		// The isPreview and ignoreWarnings parameters are sent, not the isPreview field.
		statement.createWhereField(Repository.IMPORT_PREVIEW, isPreview.toString());
		statement.createWhereField(Repository.IMPORT_IGNORE_WARNINGS, ignoreWarnings.toString());
		
		if(userId != null)
			statement.createWhereField(Repository.USER_ID, userId);
		
		statement.setDatasets( datasets );

		if ( connection.executeStatement( execution ) ){
			MapleResultset resultset = execution.firstResultset();
			List<MapleDataset> warningDatasets = resultset.getDatasets();
			int numWarnings = 0;
			
			// One returned dataset is taken to be the batch-done info, so it is excluded from the
			// warning count; e.g. 4 datasets add 3 warnings.
			if(warningDatasets.size() > 0)
			    numWarnings = warningDatasets.size() - 1;
			
			totalNumberOfWarnings += numWarnings;
						
			for(int i = 0; i < warningDatasets.size(); i++) {
				MapleDataset dataset = warningDatasets.get(i);
				MapleDataField fieldType = dataset.getDataField(Repository.IMPORT_WARNING_TYPE);
				
				// A dataset without a warning type aborts with false. The warning total has
				// already been increased for this batch.
				if(fieldType == null) {
					DataController.resumeDataAgent();
					return false;
				}
				
			    int iWarningType = fieldType.getValueInt();
			    
			    // Warning type 0 carries the number of successful imports
			    if(iWarningType == Repository.IMPORT_INFO_BATCH_DONE) {
			    	// The success count is read from the STRING_IDENTIFIER_NAME field of the
			    	// batch-done dataset.
			    	int numSuccessfulImports = dataset.getDataField(Repository.STRING_IDENTIFIER_NAME).getValueInt();
			    	totalNumberOfImports += numSuccessfulImports;
			    }
				else {
					// Warnings are matched back to the sent datasets only when they are not being
					// ignored.
					if(!ignoreWarnings)
						addImportWarning(dataset, datasets);
				}
			}
						
			updateInformationInImportWindow(totalNumberOfImports, totalNumberOfWarnings);
		} 
		else 
			ApplicationEngine.getOutputter().outputResultMessages(execution);
		
		DataController.resumeDataAgent();

		return true;		
	}

	public void run() {
		Debug.output("TranslationImporter", "Import thread has stated...");
		int result = STATUS_IMPORT_DONE;
		Thread thisThread = Thread.currentThread();
		// The loop runs at most once, because the field is cleared after startImport(). If
		// stopImport() ran first, it never runs and the result stays STATUS_IMPORT_DONE.
		while (importThread == thisThread) {				
			result = startImport();
			importThread = null;
		}
		
		finalizeImport(result);
		
		Debug.output("TranslationImporter", "The Import thread has exited.");
	}
}
