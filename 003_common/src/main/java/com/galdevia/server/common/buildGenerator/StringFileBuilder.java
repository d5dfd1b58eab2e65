/*
 * Turns string data into a delimited export with one column set per language. The constructor
 * wraps each template declaration in a BuildGeneratorFileTemplate tagged with the project id.
 * generateColumnDefinitionString gathers the variables those templates use, builds the column
 * header and records each column's position in columnIndices. getDataFromDatasets then lays each
 * dataset out as a row in that same column order, grouped by folder id, so it must be called after
 * the header is built. createExportFile opens a writer on a file in the given charset, and
 * closeExportFile flushes and closes it.
 */
package com.galdevia.server.common.buildGenerator;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.interfaces.ExternalFunctions;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringFileBuilder {

	protected DataObjectDeclaration projectData;
	protected DataObjectDeclaration userData;
	protected ExternalFunctions externalFunctions;
	protected List<DataObjectDeclaration> listOfLanguageData;
	protected List<DataObjectDeclaration> listOfCustomFieldsData;
	protected List<BuildGeneratorFileTemplate> listOfBuildFileTemplates;
	
	protected LocScriptParser scriptParser;
	private BufferedWriter writer;
	/**
	 * Rows collected by getDataFromDatasets, grouped by the value in each row's folder-id column;
	 * each row array is indexed by the positions in columnIndices.
	 */
	private Map<String, List<String[]>> data = new HashMap<String, List<String[]>>();
	/**
	 * Maps a column key to its position in the header string and in each row array. Keys are the
	 * plain field name, language code + country code + field name, or "CUST" + custom field id.
	 */
	private Map<String, Integer> columnIndices = new HashMap<String, Integer>();
	
	/**
	 * Set only when every template passes syntaxCheckScripts; while it is false,
	 * generateColumnDefinitionString runs the check again.
	 */
	private boolean isSyntaxCheckDone = false;
	
	public StringFileBuilder(DataObjectDeclaration projectData,
			List<DataObjectDeclaration> listOfBuildFileTemplateData,
			DataObjectDeclaration userData,
			ExternalFunctions externalFunctions,
			List<DataObjectDeclaration> listOfLanguageData,
			List<DataObjectDeclaration> listOfCustomFieldsData) {
		
		this.projectData = projectData;
		this.userData = userData;
		this.externalFunctions = externalFunctions;
		this.listOfLanguageData = listOfLanguageData;
		this.listOfCustomFieldsData = listOfCustomFieldsData;
		scriptParser = new LocScriptParser(externalFunctions);

		// Read once, so projectData must not be null; the same project id is handed to every
		// template.
		String projectId = this.projectData.getValue(Repository.PROJECT_ID);
		
		listOfBuildFileTemplates = new ArrayList<BuildGeneratorFileTemplate>();

		for (int i = 0; i < listOfBuildFileTemplateData.size(); i++) {
			DataObjectDeclaration data = listOfBuildFileTemplateData.get(i);
			listOfBuildFileTemplates.add(new BuildGeneratorFileTemplate(
					projectId, data));
		}
	}

	public boolean syntaxCheckScripts(LocScriptParser scriptParser) {
		for (int i = 0; i < listOfBuildFileTemplates.size(); i++) {
			BuildGeneratorFileTemplate buildGeneratorFileTemplate = listOfBuildFileTemplates
					.get(i);
			// Stops at the first template that fails, so later templates go unchecked and
			// isSyntaxCheckDone stays false.
			if (!buildGeneratorFileTemplate.syntaxCheckScripts(scriptParser,
					listOfLanguageData, listOfCustomFieldsData))
				return false;
		}
		
		isSyntaxCheckDone = true;
		return true;
	}

	protected void createBuildFiles(String buildPath, String fileName, String charset,
			List<DataObjectDeclaration> listOfFolderData,
			BuildGeneratorVariables buildGenVars) {
	}

	///////////////////////////////////////
	//////////// String export ////////////
	///////////////////////////////////////

	public boolean getDataFromDatasets(List<MapleDataset> datasets, String columns) {
		// Needs generateColumnDefinitionString to have run first: with an empty columnIndices the
		// folder-id lookup returns null, and unboxing that null to int throws
		// NullPointerException.
		int numCols = columnIndices.size();
		int folderIdIndex = columnIndices.get(Repository.STRING_FOLDER_ID.getName());
		
		String folderId = null;
		if (datasets.size() > 0) {
			for (int iRow = 0; iRow < datasets.size(); iRow++) {
				MapleDataset dataset = datasets.get(iRow);
				Map<String, MapleDataField> dataFields = dataset
						.getDataFieldCollection().getDataFields();

				String[] rowData = new String[numCols];
				
				for (String fieldName : columnIndices.keySet()) {
					Integer colIndex = columnIndices.get(fieldName);
					
					// Fields are looked up by the keys held in columnIndices, so a language column
					// is filled only if the dataset names its field as, e.g., "deDE" + field name;
					// missing fields leave null in the row.
					MapleDataField dataField = dataFields.get(fieldName);
					if (dataField != null) {
						rowData[colIndex] = dataField.getValue();
					}									
 				}
				
				folderId = rowData[folderIdIndex];
				
				// Rows with no folder value are grouped under the null key, which HashMap allows.
				List<String[]> rows = data.get(folderId);
				if (rows == null) {
					rows = new ArrayList<String[]>();
					data.put(folderId, rows);
				}
				rows.add(rowData);
			}
		}
		return true;
	}
	
	public String generateColumnDefinitionString (List<Variable> usedColumns) {
		if (!isSyntaxCheckDone)
			syntaxCheckScripts(scriptParser);
		
		usedColumns = new ArrayList<Variable>();
		
		// The first template's source-language text variable is added first, so it precedes the
		// template variables; addVariable keeps whichever same-named variable arrived first.
		if (listOfBuildFileTemplates.size() > 0) {
			BuildGeneratorFileTemplate buildFileTemplate = listOfBuildFileTemplates.get(0);
			BuildGeneratorVariables buildGenVars = buildFileTemplate
					.getBuildGeneratorVariables();
			Variable varSourceLangText = buildGenVars.getVariable(
					"<$" + Repository.SOURCE_LANGUAGE_TEXT + "$>",
					buildGenVars.getStringVariables());
			
			addVariable(varSourceLangText, usedColumns);
		}
		
		for (int i = 0; i < listOfBuildFileTemplates.size(); i++) {
			BuildGeneratorFileTemplate fileTemplate = listOfBuildFileTemplates.get(i);
			Context context = fileTemplate.getStringContext();
			List<Variable> vars = context.getUsedExternalVariables();
			for (int j = 0; j < vars.size(); j++) {
				Variable var = vars.get(j);
				
				addVariable(var, usedColumns);								
			}
		}
				
		StringBuffer colDef = new StringBuffer("");
		int colIndex = 0;
		// Add the folder id
		this.appendColumn(colDef, Repository.STRING_FOLDER_ID.getName(), "", "");
		// The folder id always takes index 0, so data columns start at 1.
		columnIndices.put(Repository.STRING_FOLDER_ID.getName(), colIndex++);
		
		for (int i = 0; i < usedColumns.size(); i++) {
			Variable variable = usedColumns.get(i);
			String id = variable.getExternalVariableId();
			String variableName = variable.getExternalVariableName();
			
			// A null external id marks a system field, a four-character id is read as language
			// code plus country code, and any other id is a custom field.
			if (id == null) {
				// System Auto fields shoul be repeated for all languages
				if (variableName.equals(Repository.TARGET_LANGUAGE_TEXT.getName())) {
					// Expands to one translation column per non-source language: languages en-US
					// (source), de-DE and fr-FR give two columns at the next two indices, keyed
					// "deDE" and "frFR" plus the translation-text name.
					for (int j = 0; j < listOfLanguageData.size(); j++) {
												
						DataObjectDeclaration language = listOfLanguageData.get(j);
						
						boolean isSourceLanguage = language.getValueBool(Repository.IS_SOURCE_LANGUAGE);
						String languageCode = language.getValue(Repository.LANGUAGE_CODE);
						String countryCode = language.getValue(Repository.COUNTRY_CODE);
						
						if (!isSourceLanguage) {
							appendColumn(colDef, Repository.TRANSLATION_TEXT.getName(), languageCode, countryCode);
							columnIndices.put(
									languageCode + countryCode + Repository.TRANSLATION_TEXT.getName(),
									colIndex++);
						}						
					}
				} else if (Repository.TRANSLATION_EXPORT_COLUMNS.get(variableName) != null) {
					
					// Listed export columns repeat for every language, the source language
					// included.
					for (int j = 0; j < listOfLanguageData.size(); j++) {
						DataObjectDeclaration language = listOfLanguageData.get(j);
						
						String languageCode = language.getValue(Repository.LANGUAGE_CODE);
						String countryCode = language.getValue(Repository.COUNTRY_CODE);
						appendColumn(colDef, variableName, languageCode, countryCode);
						columnIndices.put(
								languageCode + countryCode + variableName,
								colIndex++);						
					}
				} else {
					appendColumn(colDef, variableName, "", "");
					columnIndices.put(
							variableName,
							colIndex++);					
				}
				
			} else if (id.length() == 4) {
				// An id such as "deDE" splits into "de" and "DE".
				String languageCode = id.substring(0, 2);
				String countryCode = id.substring(2, 4);
				appendColumn(colDef, Repository.TRANSLATION_TEXT.getName(), languageCode, countryCode);
				columnIndices.put(
						languageCode + countryCode + Repository.TRANSLATION_TEXT.getName(),
						colIndex++);				
			} else {
				appendColumn(colDef, Repository.CUSTOM_FIELD.getName(), id, "");
				columnIndices.put(
						"CUST" + id,
						colIndex++);
			}
		}
		
		return colDef.toString();
		
	}
	
    private void appendColumn(StringBuffer colDef, String dataName, String languageCode, String countryCode) {
    	// Each column is name, language code and country code, each followed by ¤, then § closes
    	// it: field X for de-DE becomes "X¤de¤DE¤§", and a field with no language becomes "X¤¤¤§".
    	colDef.append(dataName + '\u00a4' + languageCode + '\u00a4' + countryCode + '\u00a4' + '\u00a7');
    }	
    
    /**
     * Linear scan on getVariableName that keeps the first variable with a given name and drops
     * later ones.
     */
    private void addVariable(Variable variable, List<Variable> list) {
		boolean exists = false;
		for (int i = 0; i < list.size(); i++) {
			Variable var = list.get(i);
			if (var.getVariableName().equals(variable.getVariableName())) {
				exists = true;
				break;
			}
		}

		if (!exists)
			list.add(variable);    	
    }

	public boolean createExportFile (String fileName, String charset) {
		try {
			File file = new File(fileName);
			// Opens the writer that closeExportFile later flushes and closes; returns false, after
			// printing the stack trace, if the charset is not supported or the file cannot be
			// opened.
			file.setWritable(true);
			writer = new BufferedWriter(
				    new OutputStreamWriter(new FileOutputStream(file), charset));
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean closeExportFile() {
		// Must follow a successful createExportFile: with no writer open, writer is null and flush
		// throws a NullPointerException that is not caught. Because writer is reset to null, a
		// second call fails the same way.
		try {
			writer.flush();
			writer.close();
			writer = null;
			
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			System.out.println("IO error: " + ioe);
		}
		return false;		
	}
}
