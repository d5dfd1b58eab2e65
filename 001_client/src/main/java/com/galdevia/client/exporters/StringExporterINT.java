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
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.utilities.DataObjectUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes one UTF-8, CRLF, INI-style file per project language: a "; " header, then for each string
 * folder a blank line, an optional "; description" row, a "[folder name]" section, and sorted
 * "name=text" rows.
 */
public class StringExporterINT extends StringExporter implements DataListener, Runnable {
	public final static String EXPORTER_NAME = "INT_Exporter";
	
 	private String exportPath;
	private List<DataObject> listOfFolders;
		
	private BufferedWriter writer;
	
	public StringExporterINT(String projectId, DataObject exportTemplate, ExportManagerInterface exportManager) { 
		super(projectId, exportTemplate, exportManager);
	}	
	
	public StringExporterINT(String projectId, boolean automaticBuild, String buildExportPath) {
		super(projectId, null, null);

		// Only the automatic-build constructor registers as a listener and sets exportPath.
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
 		// As a daemon, this thread does not keep the JVM alive on exit. The method returns before
 		// the export has finished.
 		exporterThread.setDaemon(true);
 		exporterThread.start();
 		
		return true;
 	}

    @Override
    public boolean generateBuildExport(boolean silent) {
    	// The message box is shown only when silent is false.
    	return generateBuildExportAllLanguages(!silent);
    }
 	
 	private boolean generateBuildExportAllLanguages(boolean outputResult) {// Start by collecting all the required data.
		
		// Collect the list of string folders and sort it.
		getFolderData();

		// Loop through all the languages and generate the language file.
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
			output = "Build data successfully exported.";
		} else {
			output = "Failed to generate build data. Make sure that the export path is correct.\r\n"
					+ "The export path can be set in the .config.xml file in the GaldeVia\r\n"
					+ "application directory.\r\n\r\n"
					+ "Current path is " + exportPath;
		}

		if (outputResult == true) {
			ApplicationEngine.getDesktop().outputMessageBox("Build data", output);
		}
 		
 		// The result is true in every case; failures are reported only through the message text.
 		return true;
 	}
 	
	private void getFolderData() {
 		// Collect the list of string folders (data type 9).
 		listOfFolders = DataController.getDataObjectsOfType(projectId, Repository.DATA_TYPE_ID_FOLDER);

 		// Sort the objects.
 		DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_NAME);
 		DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
 		Collections.sort(listOfFolders);
    }
 	
 	private boolean buildLanguageFile(String languageCode, String countryCode, boolean sourceLanguage) {

 		// Start by collecting all the required data.
		DataObject projectDataObject = DataController.getDataObject(projectId);
		if (projectDataObject == null) {
			return false;
		}
	
		// Create the build file.
		String fileName = exportPath + projectDataObject.getDataName();
		// This lookup key is the language code followed by the country code, e.g. "en" and "US"
		// give "enUS".
		String languageQuickCode = languageCode + countryCode;
		
		if (sourceLanguage == true) {
			fileName = fileName +  ".int";
		} else {
			// The extension depends only on the country code, not on the language code. For
			// example, a project named "Game" with country code "FR" writes "Game.frt", while the
			// source language writes "Game.int".
			fileName = fileName +  "." + countryCode.toLowerCase(Locale.ROOT) + "t";
		}
		
		try {
			File file = new File(fileName);
			// This clears a read-only flag on an existing file so the stream below can overwrite
			// it. FileOutputStream creates the file if it is missing.
			file.setWritable(true);
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));

			createFileHeader();
			
			DataObject folderDataObject;
			// Loop through all string folders.
			for(int i = 0; i < listOfFolders.size(); i++) {
				folderDataObject = listOfFolders.get(i);

				// Folders whose children are not type 6 write nothing, not even the blank row.
				if (folderDataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING) { // Only folders with String objects.
					
					// Add a blank line.
					addEmptyRowToFile();

					// Add the folder description if it exists.
					String folderComment = folderDataObject.getDataField(Repository.STRING_DESCRIPTION).getValue();
					if (folderComment.equals("") == false) {
						addCommentToFile(folderComment);
					}
					
					// Add the folder name as a section header.
					addSectionToFile(folderDataObject.getDataName());

					// Create a list with string objects for this folder
					Map<String, DataObject> childrenMap = folderDataObject.getChildren();
					if (childrenMap != null) {

						//  Sort the list of objects
						DataObject[] children = childrenMap.values().toArray(new DataObject[0]);
						// The sort settings are static on DataObject and shared by every sort, so
						// they are set again right before this sort.
						DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_NAME);
				 		DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
						Arrays.sort(children);

						// Generate the file rows by looping through all the string object 
						// for this folder.
						DataObject childDataObject;
						StringSnapshot stringSnapshot;
						DataObject translationDataObject;
						String name, comment, text;
						for(int j = 0; j < children.length; j++) {
						
							childDataObject = children[j];
			 
							if (childDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) { // Just in case.
								stringSnapshot = (StringSnapshot)childDataObject.getSnapshotData();
								if (stringSnapshot != null) {		

									// Get string name and description.
									name = childDataObject.getDataField(Repository.STRING_IDENTIFIER_NAME).getValue();									
									comment = childDataObject.getDataField(Repository.STRING_DESCRIPTION).getValue();

									// Check if there is a description.
									if (comment.equals("") == false) {
										// Add the description row to the file.
										addCommentToFile(comment);
									}
									
									// Get the translation text.
									translationDataObject = stringSnapshot.getTranslationDataObject(languageQuickCode);
									// A missing translation still writes the key, as "name=" with
									// empty text.
									text = "";
									if (translationDataObject != null) {
										text = translationDataObject.getDataField(Repository.TRANSLATION_TEXT).getValue();
									}

									addStringToFile(name, text);
								}
							}
						}
					}
				}
			}		

			writer.flush();
			writer.close();
			// With writer null, later writes become no-ops until a file is opened again.
			writer = null;

			return true;

		} catch (IOException ioe) {
			System.out.println("IO error: " + ioe);
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException closeException) {
					System.out.println("IO error: " + closeException);
				}
				writer = null;
			}
			return false;
		}
 	}	

 	private void createFileHeader() throws IOException { 		
 		String header = 
 				"; ==============================================================\r\n" + 
 				"; This file has automatically been generated by Localize Direct.\r\n" + 
 				"; ==============================================================\r\n"; 
 		
		writeUTF8StringToFile(header);
	}
 	
  	private void addSectionToFile(String sectionName) throws IOException { 		
 		String section = "[" + sectionName + "]\r\n";

		writeUTF8StringToFile(section);
	}
 	
  	private void addCommentToFile(String commentText) throws IOException { 		
 		String comment = "; " + commentText + "\r\n";

		writeUTF8StringToFile(comment);
	}
  	
  	private void addStringToFile(String stringIdentifierName, String text) throws IOException { 		
 		// Line breaks in the text are written as \n; nothing else is escaped.
 		String section = stringIdentifierName + "=" + text.replace("\r\n", "\\n").replace("\r", "\\n").replace("\n", "\\n") + "\r\n";

		writeUTF8StringToFile(section);
	}
 	
    private void addEmptyRowToFile() throws IOException {
		String emptyRow = "\r\n";
		
		writeUTF8StringToFile(emptyRow);
	}
 		
	private void writeUTF8StringToFile(String stringData) throws IOException {
		// Check if the file is open.
		if (writer == null) {
			return;
		}
		
		writer.write(stringData);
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
    
	/**
	 * Changes from other projects are ignored. A type 6 object rebuilds every language file
	 * without a message box. A type 15 object rebuilds only the file for its own language and
	 * country codes. Other types never trigger an export.
	 */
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
			// The source file name is chosen by matching codes against the project's source
			// language, not by a flag on the changed object.
			if (sourceLanguage.getLanguageCode().equals(langCode) 
					&& sourceLanguage.getCountryCode().equals(cntryCode)) {
				isSourceLanguage = true;
			}

			// Generate an export from data for one language but all strings.
			getFolderData();
			buildLanguageFile(langCode, cntryCode, isSourceLanguage);
		}
	}
    
    // Implement the generateExportFromDatasets() method.

	@Override
	public boolean generateExportFromDatasets(List<MapleDataset> datasets, String columns) {
		
		// Update the number of required translations for each string in the datasets.
		updateRequiredTranslation(datasets);

		// No rows are written here, so a template export holds only the header.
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
			return false;
		}

		return true;
	}
	
	// Implement the closeExportFile() method.
	
	@Override
	public boolean closeExportFile() {
		 	
		// Close the file.
		try {
			// createExportFile() must have succeeded first, because writer is null otherwise.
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
