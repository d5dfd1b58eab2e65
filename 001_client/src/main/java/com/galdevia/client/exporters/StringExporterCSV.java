package com.galdevia.client.exporters;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.utilities.DataObjectUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

/**
 * This class is responsible for exporting strings to a build file or
 * a generic CSV export file.
 *
 */
public class StringExporterCSV extends StringExporter implements DataListener, Runnable {
	public final static String EXPORTER_NAME_CSV = "CSV_Exporter";
	public final static String EXPORTER_NAME_SKV = "SKV_Exporter";
	public final static String CSV_SEPARATOR = ",";
	public final static String SKV_SEPARATOR = ";";
	
	private static final String FILE_EXTENSION_CSV = "csv";
	private static final String FILE_EXTENSION_SKV = "skv";
	private String exportPath;
	private List<DataObject>listOfStrings;
	private BufferedWriter writer;
	private String separator;
	private String fileExtension;

	//=====================================================================
	// Constructor, manual export
	//=====================================================================
	public StringExporterCSV(String projectId, DataObject exportTemplate, 
			ExportManagerInterface exportManager, String separator) {
		super(projectId, exportTemplate, exportManager);
		setSeparator(separator);
	}

	//=====================================================================
	// Constructor, automatic/external build exporter
	//=====================================================================
	public StringExporterCSV(String projectId, boolean automaticBuild, String buildExportPath, String separator) {
		super(projectId, null, null);
		setSeparator(separator);
		
		if(automaticBuild)
			DataController.addListener(this, false);

		exportPath = formatPath(buildExportPath);
	}
	
	/**
	 * Any separator other than "," gets the skv extension.
	 */
	private void setSeparator(String separator) {
		this.separator = separator;
		if(separator.equals(StringExporterCSV.CSV_SEPARATOR))
			fileExtension = FILE_EXTENSION_CSV;
		else
			fileExtension = FILE_EXTENSION_SKV;
	}
	
	//=====================================================================
	// Common methods
	//=====================================================================	
	/**
	 * Generates the export, this will start a thread that creates
	 * the actual export
	 */
	@Override
	public boolean generateFullExport(String columns, ServerConnection connection, boolean testExport, boolean fullStringExport) {
		// These inherited fields are read by the export thread, so they are set before it starts.
		this.columns = columns;
		this.connection = connection;
		isTestExport = testExport;
		isFullStringExport = fullStringExport;
		exporterThread = new Thread(this);
		// A daemon thread does not keep the JVM alive, so an export in progress ends if the
		// application exits.
		exporterThread.setDaemon(true);
		exporterThread.start();
		return true;
	}
	
	//=====================================================================
	// Generate build file
	//=====================================================================
	/**
	 * Generate a CSV file containing all project strings.
	 */
	@Override
	public boolean generateBuildExport(boolean silent) {
		// The summary message is shown only when silent is false.
		return generateBuildExportAllLanguages(!silent);
	}
	
	/**
	 * Generate build files
	 * @param showSuccessMessage
	 */
	private boolean generateBuildExportAllLanguages(boolean showSuccessMessage) {
		// Get all strings for the project
		getStringData();
		
		// Get all project languages
		Project project = ProjectManager.getProject(super.projectId);
		if(project == null)
			return false;
		int fail = 0;
		
		// A language whose file can't be written is counted, and the remaining languages are still
		// attempted.
		for(int i=0; i < project.getProjectLanguages().size(); i++) {
			String languageId = project.getProjectLanguages().get(i);
			LanguageSnapshot projectLanguage = (LanguageSnapshot)DataController.getDataObject(languageId).getSnapshotData();

			// Generate export file for this language
			if(buildLanguageFile(	
					projectLanguage.getLanguageCode(), 
					projectLanguage.getCountryCode(), 
					projectLanguage.isSourceLanguage()) == false) 
			{
				fail++;
			}
		}
		
		String output;
		if(fail == 0) {
			Integer numStrings = listOfStrings.size();
			Integer numLang = project.getProjectLanguages().size();
			output = numStrings + " strings successfully exported in " + numLang + " languages.";			
		}
		else {
			output = 
				"Failed to generate build data. Make sure that the export path is correct.\r\n" +
				"The export path can be set in the .config.xml file in the GaldeVia\r\n" +
				"application directory.\r\n" +
				"\r\n" +
				"Current path is " + exportPath;
		}
		
		if(showSuccessMessage)
			ApplicationEngine.getDesktop().outputMessageBox("Build data", output);

		// Returns true even when some files failed; failures show only in the message.
		return true;
	}

	/**
	 * Populate the data field with all string data
	 */
	private void getStringData() {
		// Sort settings are static on DataObject and must precede the sort. The order becomes the
		// row order in every file.
		listOfStrings = DataController.getDataObjectsOfType(super.projectId, Repository.DATA_TYPE_ID_STRING);
		DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_NAME);
		DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
		Collections.sort(listOfStrings);
	}

	/**
	 * Generate one export file for one language
	 * @param languageCode
	 * @param countryCode 
	 * @param sourceLanguage
	 */
	private boolean buildLanguageFile(String languageCode, String countryCode, boolean sourceLanguage) {
		// Source language writes Strings.<ext>, others Strings_<languageCode>.<ext>. The country
		// code is not part of the name, so languages differing only by country write the same
		// file, and the later one replaces the earlier.
		String fileName = exportPath + "Strings";
		if(sourceLanguage) {
			fileName = fileName + "." + fileExtension;
		}
		else {
			fileName = fileName + "_" + languageCode + "." + fileExtension;
		}
		
		try {
			File file = new File(fileName);
			file.setWritable(true);
			
			// Replaces the shared writer field, which createExportFile also uses for full exports.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));

			for(int i=0; i < listOfStrings.size(); i++) {
				String name = listOfStrings.get(i).getDataField(Repository.STRING_IDENTIFIER_NAME).getValue();
				String text = getTranslationText(listOfStrings.get(i), languageCode, countryCode, sourceLanguage);
				createBuildDataRow(name, text);
			}
			
			writer.flush(); 
			writer.close();
			// Cleared so writeUTF8StringToFile drops writes until a new file is opened.
			writer = null;
			
		    return true;
		} 
		catch (IOException ioe) {
			System.out.println("IO error: " + ioe);
			return false;
		}
		finally {
			if(writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					System.out.println("IO error: " + e);
				}
				writer = null;
			}
		}
	}
	
	/**
	 * Insert the actual data into the file
	 * @param name
	 * @param value
	 * @throws IOException
	 */
	private void createBuildDataRow(String name, String value) throws IOException {
		// Create row
		String row = name + separator + formatValueAsCSV(value) + "\r\n";
		// Only the value is quoted and escaped; the identifier name is written as is.
		writeUTF8StringToFile(row);
	}

	
	/**
	 * The first column gets no leading separator; every later column is prefixed with one.
	 */
	private void addColumnValue(String value, boolean isFirst) throws IOException {
		String columnValue;
		if (isFirst)
			columnValue = formatValueAsCSV(value); // First value in a row - do not add a separator
		else
			columnValue = separator + formatValueAsCSV(value); // This isn't the first value - add a separator
		writeUTF8StringToFile(columnValue);
	}

	private void endRow() throws IOException {
		String rowEnd = "\r\n"; // End of row
		writeUTF8StringToFile(rowEnd);
	}

	/**
	 * Replaces all quotation marks (") in the string with two quotation marks ("")
	 * and finally wraps the string in quotationmarks.
	 * This is according to best practice for creating a CSV file.
	 * @param value - the value that should be formated
	 * @return 		- a string "suitable" for a CSV file
	 */
	private String formatValueAsCSV(String value) {
		
		// Example: He said "hi" becomes "He said ""hi""".
		String formatedValue = value.replaceAll("\"", "\"\""); //Replace all occurrences of " with ""
		return "\""+formatedValue+"\""; //Surround the whole thing with quotation marks
	}

	private void writeUTF8StringToFile(String stringData) throws IOException {
		// With no open file, the write is silently dropped.
		if(writer == null)
			return;
		
	    writer.write(stringData);
	}
	
	/**
	 * Retrieves the text for the language to be exported
	 * @param stringDataObject
	 * @param languageCode
	 * @param countryCode
	 * @param sourceLanguage
	 * @return the translation text, or "#" followed by the string name if there is no usable translation
	 */
	private String getTranslationText(DataObject stringDataObject, String languageCode, String countryCode, boolean sourceLanguage) {
		StringSnapshot stringSnapshot = (StringSnapshot)stringDataObject.getSnapshotData();
		String transText;
		
		// The source language reads the text stored under sourceLanguageQuickCode and ignores
		// status. Other languages fall back to "#" plus the data name, so a string named Title
		// gives "#Title".
		if(sourceLanguage) {
			DataObject sourceTextDataObject = stringSnapshot.getTranslationDataObject(sourceLanguageQuickCode);
			transText = sourceTextDataObject.getDataField(Repository.TRANSLATION_TEXT).getValue();
		}
		else {
			DataObject transDataObject = stringSnapshot.getTranslationDataObject(languageCode + countryCode);
	
			// If there is no translation or its status is 2, make it clear that
			// it need to be translated, otherwise use actual value
			if(transDataObject != null) {
				if(transDataObject.getStatus() != Repository.DATA_STATE_DELETED)
					transText = transDataObject.getDataValue(Repository.TRANSLATION_TEXT);
				else
					transText = "#" + stringDataObject.getDataName();
			}
			else
				transText = "#" + stringDataObject.getDataName();
		}
		
		return transText;
	}

	//=====================================================================
	// Listener - used when automatic export is activated
	//=====================================================================
	@Override
	public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject) {
		exportIfRequired(childDataObject);
	}

	@Override
	public void dataDeleted(DataObject dataObject) {
		exportIfRequired(dataObject);
	}

	@Override
	public void dataMoved(DataObject dataObject) {
		exportIfRequired(dataObject);
	}

	@Override
	public void dataUpdated(DataObject dataObject) {
		exportIfRequired(dataObject);
	}

	/**
	 * Type 6 rewrites every language file without a message. Type 15 rewrites only the file for
	 * the changed translation's language.
	 */
	private void exportIfRequired(DataObject dataObject) {
		// Check if this object is an object that is from the project for this exporter
		if(!dataObject.getProjectId().equals(super.projectId))
			return;
		
		// Check if this object is a string
		if(dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
			generateBuildExportAllLanguages(false);
		}
		else if(dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION) {
			// Translation updated, only update for this language
			Project project = ProjectManager.getProject(super.projectId);
			if(project == null)
				return;

			// Get the source language
			LanguageSnapshot sourceLanguage = (LanguageSnapshot)DataController.getDataObject(project.getSourceLanguageId()).getSnapshotData();
			if(sourceLanguage == null)
				return;
			
			String langCode =dataObject.getDataValue(Repository.LANGUAGE_CODE);
			String cntryCode = dataObject.getDataValue(Repository.COUNTRY_CODE);
			boolean isSourceLanguage = false;
			
			// Both codes must match the project's source language for the plain Strings file name
			// to be used.
			if(sourceLanguage.getLanguageCode().equals(langCode) && sourceLanguage.getCountryCode().equals(cntryCode)) {
				isSourceLanguage = true;
			}
			
			// Reloaded so the file reflects the current set and order of strings.
			getStringData();
			buildLanguageFile(langCode, cntryCode, isSourceLanguage);
		}
	}
	
	
	//===============================================================
	// Common exporter methods	
	//===============================================================
	
	/**
	 * Creates export data from a list of datasets.
	 * This is used to insert headers and to add test data, regardless
	 * of the type of export.
	 */
	@Override
	public boolean generateExportFromDatasets(List<MapleDataset> datasets, String columns) {
		updateRequiredTranslation(datasets);
		List<ExportColumnDefinition> listOfColumns = createListOfColumnDefinitions(columns);
		
		try {
			// An empty list writes nothing, not even the heading row.
			if (datasets.size() > 0) {
				for (int iRow = 0; iRow < datasets.size(); iRow++) {
					MapleDataset dataset = datasets.get(iRow);
					 
					for (int iCol = 0; iCol < listOfColumns.size(); iCol++) {
						ExportColumnDefinition colDef = listOfColumns.get(iCol);
						MapleDataField field = getFieldFromExportColumnDefinition(colDef, dataset.getDataFieldCollection().getDataFields());
						
						// rowInFile is reset only by createExportFile, so the heading row appears
						// once per file even when this method is called several times for it.
						if (rowInFile == 0) {
							addColumnValue(colDef.getDescription(), (iCol == 0) ? true : false);
						} else {
							addColumnValue(field.getValue(), (iCol == 0) ? true : false);
						}
					}
			        endRow();

					// With three datasets the loop writes four rows: headings, then datasets 0 to
					// 2, and rowInFile ends at 4.
					if (rowInFile == 0) {
						//This was the heading row. Let's jump back and write the actual data rows
						iRow = -1; 
					}
					
					// Progress counts the heading row as row 0.
					updateProgressInExportWindow(rowInFile, totalNumberOfRows);
					rowInFile++;
				}
			}
		} catch (IOException ioe) {
			System.out.println("IO error: " + ioe);
			return false;
		}
		return true;
	}
	
	@Override
	public boolean createExportFile(String fileName) {
		rowInFile = 0;
		File file = new File(fileName);
		file.setWritable(true);
		
		try {
			// "UTF8" is the Java alias for UTF-8; the writer adds no byte order mark.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	@Override
	public boolean closeExportFile() { 
		try {
			writer.flush(); 
			writer.close();
			writer = null;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
			
		return true;
	}
}
