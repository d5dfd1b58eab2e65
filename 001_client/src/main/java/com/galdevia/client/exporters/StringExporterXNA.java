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
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.common.utilities.StringUtility;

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
 * Writes one UTF-8 .resx XML file per project language, with every type 6 string of the project in
 * a flat sorted list, ignoring folders.
 */
public class StringExporterXNA extends StringExporter implements DataListener, Runnable {
	public final static String EXPORTER_NAME = "XNA_Exporter";
	private static final String FILE_EXTENSION = "resx";
	
 	private String exportPath;
	private List<DataObject> listOfStrings;
		
	private BufferedWriter writer;
	
	public StringExporterXNA(String projectId, DataObject exportTemplate, ExportManagerInterface exportManager) { 
		super(projectId, exportTemplate, exportManager);
	}
	
	public StringExporterXNA(String projectId, boolean automaticBuild, String buildExportPath) {
		super(projectId, null, null);

		if (automaticBuild == true) {
			// Add the builder as listener to DataController so that export can be
			// triggered by data changes.
				DataController.addListener(this, false);
		}
		
 		exportPath = formatPath(buildExportPath);
 	}

 // Methods to generate a full export.
 	
 	@Override
 	public boolean generateFullExport(String columns, ServerConnection connection, boolean silent, boolean fullStringExport) {
 		this.columns = columns;
 		this.connection = connection;
 		this.isTestExport = silent;
 		this.isFullStringExport = fullStringExport;
 		
 		// Call run() in separate thread in order not to block the application.
 		exporterThread = new Thread(this);
 		// As a daemon, this thread does not block JVM exit. The call returns before the export
 		// ends.
 		exporterThread.setDaemon(true);
 		exporterThread.start();
 		
		return true;
 	}

    @Override
    public boolean generateBuildExport(boolean silent) {
    	// The message box is shown only when silent is false.
    	return generateBuildExportAllLanguages(!silent);
    }
 	
 	private boolean generateBuildExportAllLanguages(boolean outputResult) {
		// Start by collecting all the required data.
		
		// Collect the list of string data and sort it.
		getStringData();

		// Loop through all the languages and generate the xml file.
		Project project = ProjectManager.getProject(projectId);
		if (project == null) {
			// Project has been closed.
			return false;
		}
		String languageId;
		LanguageSnapshot projectLanguage;
		int fail = 0;
		for(int i = 0; i < project.getProjectLanguages().size(); i++) {
			languageId = project.getProjectLanguages().get(i);
			projectLanguage = (LanguageSnapshot)DataController.getDataObject(languageId).getSnapshotData();
			if (buildLanguageFile(projectLanguage.getLanguageCode(), projectLanguage.getCountryCode(), projectLanguage.isSourceLanguage()) == false) {
				fail++;
			}
		}

		String output;
		if (fail == 0) {
			// For example, 120 strings and 3 languages give "120 strings successfully exported in
			// 3 languages."
			Integer numStrings = listOfStrings.size();
			Integer numLang = project.getProjectLanguages().size();
			output = numStrings + " strings successfully exported in " + numLang + " languages.";
			
		} else {
			output = "Failed to generate build data. Make sure that the export path is correct.\r\n"
					+ "The export path can be set in the .config.xml file in the GaldeVia\r\n"
					+ "application directory.\r\n\r\n"
					+ "Current path is " + exportPath;
		}

		if (outputResult == true) {
			ApplicationEngine.getDesktop().outputMessageBox("Build data", output);
		}
 		
 		// The result is true even when files fail; failures appear only in the message.
 		return true;
 	}
 	
	private void getStringData() {
 		// Collect the list of string data (data type 6).
 		listOfStrings = DataController.getDataObjectsOfType(projectId, Repository.DATA_TYPE_ID_STRING);

 		// Sort the objects.
 		DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_NAME);
 		DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
 		Collections.sort(listOfStrings);
    }
 	
 	private boolean buildLanguageFile(String languageCode, String countryCode, boolean sourceLanguage) {

 		// Create the build file.
		String fileName = exportPath + "Strings";
		if (sourceLanguage == true) {
			fileName = fileName +  "." + FILE_EXTENSION;
		} else {
			// The country code is not used in the name. The source language writes exportPath +
			// "Strings.resx", and language code "fr" writes "Strings.fr.resx".
			fileName = fileName +  "." + languageCode + "." + FILE_EXTENSION;
		} 
		
		try {
			File file = new File(fileName);
			file.setWritable(true);
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));

			createFileHeader();
			
			DataObject stringDataObject;
			String name;
			String comment;
			String text;
			for(int i = 0; i < listOfStrings.size(); i++) {
				
				stringDataObject = listOfStrings.get(i);

				name = stringDataObject.getDataField(Repository.STRING_IDENTIFIER_NAME).getValue();
				comment = stringDataObject.getDataField(Repository.STRING_DESCRIPTION).getValue();
				// The description is escaped here, but the name is inserted into the attribute
				// unescaped.
				comment = StringUtility.formatAsSafeXML(comment);

				text = getTranslationText(stringDataObject, languageCode, countryCode, sourceLanguage);
				
				createBuildDataNode(name, text, comment);
			}		

			createFileEnd();
			
			writer.flush();
			writer.close();
			writer = null;

			return true;

		} catch (IOException ioe) {
			System.out.println("IO error: " + ioe);
			closeWriterQuietly();
			return false;
		}
 	}	

 	private void createFileHeader() throws IOException { 		
 		String header = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
				+ "<root>\r\n";

		header = header + createResHeader("resmimetype", "text/microsoft-resx");
		header = header + createResHeader("version", "2.0");
		// These resheaders follow the standard ResX layout. The type names are written as literal
		// text.
		header = header + createResHeader("reader", "System.Resources.ResXResourceReader, System.Windows.Forms, Version=2.0.0.0, Culture=neutral, PublicKeyToken=b77a5c561934e089");
		header = header + createResHeader("writer", "System.Resources.ResXResourceWriter, System.Windows.Forms, Version=2.0.0.0, Culture=neutral, PublicKeyToken=b77a5c561934e089");

		writeUTF8StringToFile(header);
	}
 	
	private String createResHeader(String name, String value) {
		return "  <resheader name=\"" + name + "\">\r\n"
			 + "    <value>" + value + "</value>\r\n"
			 + "  </resheader>\r\n";
	}
 	
 	/**
 	 * No line break is written after the closing tag.
 	 */
 	private void createFileEnd() throws IOException { 		
 		String end = "</root>";

		writeUTF8StringToFile(end);
	}
 	
  	private void createBuildDataNode(String name, String value, String comment) throws IOException { 		
 		String dataNode = null;
 		
 		// A null comment is treated as empty, and an empty comment leaves out the comment element.
 		if (comment == null) {
 			comment = "";
 		}
 		
 		if (comment.equals("")) { // No comment is present.
 			dataNode = "  <data name=\"" + name + "\" xml:space=\"preserve\">\r\n"
					+ "    <value>" + value + "</value>\r\n"
					+ "  </data>\r\n";
 		} else {
 			dataNode = "  <data name=\"" + name + "\" xml:space=\"preserve\">\r\n"
					 + "    <value>" + value + "</value>\r\n"
					 + "    <comment>" + comment + "</comment>\r\n"
					 + "  </data>\r\n";
 		}		
		
		writeUTF8StringToFile(dataNode);
	}
 		
  	private void startDataNode(String name) throws IOException { 		
 		String dataNode = "  <data name=\"" + name + "\" xml:space=\"preserve\">\r\n";
		
		writeUTF8StringToFile(dataNode);
	}
 	
  	private void addDataNodeValue(String name, String text) throws IOException { 		
 		// Unlike createBuildDataNode(), this method escapes the text itself. Element names are not
 		// escaped.
 		String dataNode = "    <" + name + ">" + StringUtility.formatAsSafeXML(text) + "</" + name + ">\r\n";
		
		writeUTF8StringToFile(dataNode);
	}
 	
  	private void endDataNode(String name) throws IOException { 		
 		String dataNode = "  </data>\r\n";
		
		writeUTF8StringToFile(dataNode);
	}
 		
	private void writeUTF8StringToFile(String stringData) throws IOException {
		// Check if the file is open.
		if (writer == null) {
			return;
		}
		
		writer.write(stringData);
	}

	private void closeWriterQuietly() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				// The file is abandoned after a failed write.
			}
			writer = null;
		}
	}
	
	private String getTranslationText(DataObject stringDataObject, String languageCode, String countryCode, boolean sourceLanguage) {

 		// Get the translation data that belongs to this entry.
		String transText;
		StringSnapshot stringSnapshot = (StringSnapshot)stringDataObject.getSnapshotData();
		
		if (sourceLanguage == true){
			// Ignore translation and get string for source language.
			DataObject sourceTextDataObject = stringSnapshot.getTranslationDataObject(sourceLanguageQuickCode);
			if (sourceTextDataObject  != null) {
				transText = sourceTextDataObject.getDataField(Repository.TRANSLATION_TEXT).getValue();			
			} else {
				transText = "";
			}

		} else {
			//  Get the string for the current field.
			DataObject transDataObject = stringSnapshot.getTranslationDataObject(languageCode + countryCode);
			if (transDataObject  != null) {
				// Translation exist.
				if (transDataObject.getStatus() != Repository.DATA_STATE_DELETED) { // Omitted translations (status 2) shall be marked.
					transText = transDataObject.getDataValue(Repository.TRANSLATION_TEXT);
				} else {
					// Mark omitted translations with the string name.
					transText = "#" + stringDataObject.getDataName();
				}

			} else {
				// Translation does not exist. Label it with the string name.
				transText = "#" + stringDataObject.getDataName();
			}
		}

		// The value is escaped once here. createBuildDataNode() writes it unchanged, so escaping
		// there too would double-encode it.
		return StringUtility.formatAsSafeXML(transText);
	}
  // Implementation of the DataListener interface.
  	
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
    
	private void exportIfRequired(DataObject dataObject) {

		if (dataObject.getProjectId().equals(projectId) == false) {
			return;
		}
			
		if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
			// Generate an export from data in all languages.
			generateBuildExportAllLanguages(false);
			
		} else if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION) {
			// Check if it is the source language.
			Project project = ProjectManager.getProject(projectId);
			if (project == null) {
				// Project has been closed.
				return;
			}

			LanguageSnapshot sourceLanguage = (LanguageSnapshot)DataController.getDataObject(project.getSourceLanguageId()).getSnapshotData();
			if (sourceLanguage == null) {
				return;
			}

			String langCode = dataObject.getDataValue(Repository.LANGUAGE_CODE);
			String cntryCode = dataObject.getDataValue(Repository.COUNTRY_CODE);
			boolean isSourceLanguage = false;
			if (sourceLanguage.getLanguageCode().equals(langCode) 
					&& sourceLanguage.getCountryCode().equals(cntryCode)) {
				isSourceLanguage = true;
			}

			// Generate an export from data for one language but all strings.
			getStringData();
			buildLanguageFile(langCode, cntryCode, isSourceLanguage);
		}
	}
    
    // Implement the generateExportFromDatasets() method.

	@Override
	public boolean generateExportFromDatasets(List<MapleDataset> datasets, String columns) {

		// Update the number of required translations for each string in the datasets.
		updateRequiredTranslation(datasets);
		
		// First load all the meta data and create a list with the definitions.
		List<ExportColumnDefinition> listOfColumns = createListOfColumnDefinitions(columns);

		// Loop through the data and add the content to the export file.
		MapleDataset dataset;
		MapleDataField field;
		ExportColumnDefinition colDef;
		
		String identifierName;

		try {
			if (datasets.size() > 0) {
				for(int iRow = 0; iRow < datasets.size(); iRow++) {
					identifierName = "";
					dataset = datasets.get(iRow);
					for(int j = 0; j < listOfColumns.size(); j++) {
						
						colDef = listOfColumns.get(j);

						field = getFieldFromExportColumnDefinition(colDef, dataset.getDataFieldCollection().getDataFields());
						
						FieldDefinition fieldDefinition = Repository.STRING_EXPORT_COLUMNS.get(colDef.getColumnName());

						// The first column must hold the string identifier; it opens the data
						// element that endDataNode() closes after the last column.
						if (j == 0) { // String name.
							identifierName = field.getValue();										
							startDataNode(identifierName);
						}

						if (colDef.getColumnName().equals(Repository.CUSTOM_FIELD.getName())) {

							// Skip custom field if Id does not match current project.

							String customId = colDef.getLangaugeCode();
							// A custom field that is not managed is skipped, and the rest of the
							// row is still written.
							if (DataController.isDataObjectManaged(customId)) {
								String customName = DataController.getDataObject(customId).getDataName();
								addDataNodeValue(customName, field.getValue());
							}

						} else if (fieldDefinition != null) {
							addDataNodeValue(colDef.getColumnName(), field.getValue());
						} else {
							// Translation columns are named after the column plus codes, e.g.
							// column "Text" with "fr" and "FR" becomes "Text_frFR".
							String columnName = colDef.getColumnName() + "_" + colDef.getLangaugeCode() + colDef.getCountryCode();
							addDataNodeValue(columnName, field.getValue());
						}
					}

					endDataNode(identifierName);

					// The row index is reported before it is incremented, so the first update
					// shows 0 of the total.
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
		
	// Implement the createExportFile() method.

	@Override
	public boolean createExportFile(String fileName) {
		// Initialize the row counter.
		rowInFile = 0;

		// Create a file and prepare for writing.
		try {
			File file = new File(fileName);
			file.setWritable(true);
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));

			// Write the file header. 
		 	createFileHeader();
		 	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException ioe) {
			System.out.println("IO error: " + ioe);
			closeWriterQuietly();
			return false;
		}

		return true;
	}
	
	// Implement the closeExportFile() method.
	
	@Override
	public boolean closeExportFile() {
		 	
		// Write the file end and close the file.
	 	try {
	 		// Closes the root element before closing the stream; writer must be open.
	 		createFileEnd();

			writer.flush();
			writer.close();
			writer = null;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException ioe) {
			System.out.println("IO error: " + ioe);
			return false;
		}
		
		return true;
	}
}
