package com.galdevia.client.exporters;

import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.utils.Utils;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.utilities.DataObjectUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for exporting strings as binary files, one file for each language.
 */
public class StringExporterAtodBinary extends StringExporter implements DataListener {
	public static final String EXPORTER_NAME = "Fastlane_BinaryExporter";
	private static final String FILE_NAME = "bstrings";
	
	/**
	 * Used only for projects named "Fastlane"; other projects use language code plus country code
	 * as the extension.
	 */
	private static Map<String, String> extensions = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
	        put("", "eng");
	        put("frFR", "fre");
	        put("itIT", "ita");
	        put("deDE", "ger");
	        put("esES", "spa");
	    }
	};
	
	private String exportPath;
	private int offsetId; // The start value for the identifier name block
	private int offsetStr; // The start value for the strings data block
	/**
	 * Shared by every language file. Only the data-offset slots are rewritten per language, so it
	 * must be rebuilt whenever the string list changes.
	 */
	private byte[] byteHeaderData;
	private List<DataObject> listOfStrings;
	private boolean isFastlane = false;
	private boolean writeFailed = false;
	
	//=====================================================================
	// Constructor, automatic/external build exporter
	//=====================================================================
	public StringExporterAtodBinary(String projectId, boolean automaticBuild, String buildExportPath) {
		super(projectId, null, null);
		
		// Check if the Fastlane project is used, used for naming of files
		Project project = ProjectManager.getProject(projectId);
		// Matched case-insensitively. It only changes how output file extensions are chosen.
		isFastlane = project.getProjectName().equalsIgnoreCase("Fastlane");
		
		if(automaticBuild)
			DataController.addListener(this, false);

		exportPath = formatPath(buildExportPath);
	}

	/**
	 * Not used by this exporter
	 */
	@Override
	public boolean generateFullExport(String columns, ServerConnection connection, boolean testExport, boolean fullStringExport) {
		return false;
	}

	/**
	 * Not used by this exporter
	 */
	@Override
	public boolean generateExportFromDatasets(List<MapleDataset> datasets, String columns) {
		return true;
	}

	/**
	 * Not used by this exporter
	 */
	@Override
	public boolean createExportFile(String fileName) {
		return true;
	}

	/**
	 * Not used by this exporter
	 */
	@Override
	public boolean closeExportFile() {
		return true;
	}

	/**
	 * Not used by this exporter
	 */
	@Override
	public void stopFullExport() {
	}
	
	//=====================================================================
	// Generate build file
	//=====================================================================

	/**
	 * Generates a binary file, there will be one file for each language
	 */
	@Override
	public boolean generateBuildExport(boolean silent) {
		// Must run before any language file, because buildLanguageFile reads listOfStrings,
		// offsetStr and byteHeaderData.
		getDataAndBuildHeader();

		// Get all project languages
		Project project = ProjectManager.getProject(super.projectId);
		if(project == null)
			return false;
		List<String> projectLanguages = project.getProjectLanguages();
		
		writeFailed = false;
		for(int i=0; i < projectLanguages.size(); i++) {
			DataObject projectDataObject = DataController.getDataObject(projectLanguages.get(i));
			LanguageSnapshot projectLanguage = (LanguageSnapshot)projectDataObject.getSnapshotData();
			String languageCode = projectLanguage.getLanguageCode();
			String countryCode = projectLanguage.getCountryCode();
			
			// All languages share one base name; only the extension differs.
			buildLanguageFile(languageCode, countryCode, exportPath + FILE_NAME);
		}
		return !writeFailed;
	}

	/**
	 * Builds the part of the file that all languages share. Layout: 4-byte signature, 4-byte entry
	 * count, one 8-byte entry per string (identifier offset, then string data offset), then the
	 * identifier name block padded to an even length. Example: "STR_OK" and "STR_CANCEL" give
	 * offsetId 8 + 16 = 24, "OK\0" at 24, "CANCEL\0" at 27, idSize 10, and offsetStr 34.
	 */
	private void getDataAndBuildHeader() {
		listOfStrings = DataController.getDataObjectsOfType(super.projectId, Repository.DATA_TYPE_ID_STRING);
		// The sort settings are static on DataObject and must be set before sorting. The resulting
		// order fixes the entry order in every language file.
		DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_NAME);
		DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
		Collections.sort(listOfStrings);
		
		int numEntries = listOfStrings.size();
		// 8 bytes for signature and count, plus 8 per entry. This assumes intToByteArrayBigEndian
		// yields 4 bytes.
		offsetId = 8 + 8*numEntries;
		
		// Calculate the size of the identifier name block
		int idSize = 0;
		for(int i=0; i < listOfStrings.size(); i++) {
			String idName = listOfStrings.get(i).getDataName(); 
			// replaceFirst takes a regex and removes the first "STR_" anywhere in the name, not
			// only as a prefix. The write loop below must strip it the same way, or the block size
			// won't match.
			idName = idName.replaceFirst("STR_", "");
			// Each char counts as one byte, matching the one-byte cast when the name is written.
			idSize = idSize + idName.length() + 1; // Add the length of the identifier name + 1 for string termination
		}
		
		int iPad = (idSize & 1); // Check if value is odd (odd = 1, even = 0)
		// An even name block keeps the string data block at an even offset, since offsetId is
		// always even.
		if(iPad == 1)
			idSize++;
		
		// Dimension in memory
		byteHeaderData = new byte[offsetId + idSize];
		
		// Populate header values
		int idx = 0;
		byteHeaderData[idx++] = 0x46; // Signature FCOL
		byteHeaderData[idx++] = 0x43;
		byteHeaderData[idx++] = 0x4F;
		byteHeaderData[idx++] = 0x4C;

		byte[] bNumEntries = Utils.intToByteArrayBigEndian(numEntries);
		for(int i=0; i < bNumEntries.length; i++)
			byteHeaderData[idx++] = bNumEntries[i];
		
		int idxStrId = offsetId; // Points to the start position of the identifier name block
		for(int i=0; i < listOfStrings.size(); i++) {
			// Add the current offset position for the string identifier
			byte[] bOffsetValue = Utils.intToByteArrayBigEndian(idxStrId);
			for(int j=0; j < bOffsetValue.length; j++)
				byteHeaderData[idx++] = bOffsetValue[j];
			
			// Placeholder for the string's data offset, filled in per language
			byteHeaderData[idx++] = 0; byteHeaderData[idx++] = 0;  byteHeaderData[idx++] = 0; byteHeaderData[idx++] = 0;

			// Insert the identifier name
			String idName = listOfStrings.get(i).getDataName();
			idName = idName.replaceFirst("STR_", "");

			for(int j=0; j < idName.length(); j++)
				byteHeaderData[idxStrId++] = (byte)idName.charAt(j);

			byteHeaderData[idxStrId++] = 0;
		}

		if(iPad == 1)
			byteHeaderData[idxStrId++] = (byte)0xFF; // Add padding data if needed
		
		// String data starts right after the padded name block.
		offsetStr = idxStrId;
	}
	
	/**
	 * Generate one export file for one language
	 * @param languageCode 
	 * @param countryCode 
	 * @param fileName
	 */
	private void buildLanguageFile(String languageCode, String countryCode, String fileName) {
		// Calculate the size of the string data block
		int size = 0;
		// This first pass only sizes the block. The fill loop calls getTranslationText again and
		// must get texts of the same lengths, or the array bounds break.
		for(int i=0; i < listOfStrings.size(); i++) {
			int length = 0;
			String transText = getTranslationText(listOfStrings.get(i), languageCode, countryCode);
			length = transText.length();
			
			// Two bytes per char plus a 2-byte terminator, so "Yes" takes 8 bytes.
			size = size + (length * 2) + 2; // Add the length of the translation text, +2 for termination
		}
		
		// Dimension in memory
		byte[] stringData = new byte[size];
		
		// Populate the array with string data
		int idx = 0;
		
		// Slot of the first entry's data offset: 8 header bytes plus that entry's 4-byte
		// identifier offset. This overwrites the field, so offsetId no longer marks the name block
		// after the first language file.
		offsetId = 12;
		int headerIdx = offsetId;
		for(int i=0; i < listOfStrings.size(); i++) {
			// Update the string offset value in the header
			byte[] bOffsetValue = Utils.intToByteArrayBigEndian(offsetStr + idx);
			for(int j=0; j < bOffsetValue.length; j++)
				byteHeaderData[headerIdx++] = bOffsetValue[j];
			// Skips the next entry's identifier offset, so each entry takes 8 bytes.
			headerIdx = headerIdx + 4;

			// Add the string data, remember to use Little Endian and that the data is padded
			String text = getTranslationText(listOfStrings.get(i), languageCode, countryCode);
			for(int j=0; j < text.length(); j++) {
				// Low byte first, then high byte.
				stringData[idx++] = (byte)text.charAt(j);
				stringData[idx++] = (byte)(text.charAt(j) >> 8);
			}

			stringData[idx++] = 0;
			stringData[idx++] = 0;
		}
		
		String ext;
		if(isFastlane) {
			// Keyed by language code plus country code, such as "frFR". A combination not in the
			// map is written as "eng".
			ext = extensions.get(languageCode + countryCode);
			if(ext == null)
				ext = "eng";
		}
		else
			ext = languageCode + countryCode;
		if(!writeFile(fileName + "." + ext, stringData))
			writeFailed = true;
	}

	private String getTranslationText(DataObject stringDataObject, String languageCode, String countryCode) {
		StringSnapshot projectString = (StringSnapshot)stringDataObject.getSnapshotData();
		DataObject transDataObject = projectString.getTranslationDataObject(languageCode + countryCode);
		String transText;

		// Use "translate" if there is no translation or its status is 2, otherwise use actual value
		if(transDataObject != null) {
			if(transDataObject.getStatus() != Repository.DATA_STATE_DELETED)
				transText = transDataObject.getDataValue(Repository.TRANSLATION_TEXT);
			else
				transText = "translate";
		}
		else
			transText = "translate";
		return transText;
	}

	/**
	 * This will generate the complete binary file
	 * @param fileName
	 * @param stringData
	 */
	@SuppressWarnings("resource")
	private boolean writeFile(String fileName, byte[] stringData) {
		try {
			File file = new File(fileName);
			file.setWritable(true);
			FileOutputStream fos = new FileOutputStream(file);
			DataOutputStream ds = new DataOutputStream(fos);
			
			// Header, with this language's data offsets already filled in, followed directly by
			// the string data.
			try {
				ds.write(byteHeaderData);
				ds.write(stringData);
			}
			finally {
				ds.close();
				
				fos.close();
			}
			
		    return true;
		} 
		catch (IOException ioe) {
			System.out.println("IO error: " + ioe);
			return false;
		}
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
	 * Type 6 rebuilds every language file. Type 15 rebuilds the header from current data, so the
	 * list and offsets match, and then writes only the file for the changed translation's
	 * language. Other types are ignored.
	 */
	private void exportIfRequired(DataObject dataObject) {
		// Check if this object is an object that is from the project for this exporter
		if(!dataObject.getProjectId().equals(super.projectId))
			return;
		
		// Check if this object is a string
		if(dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
			generateBuildExport(true);
		}
		else if(dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION) {
			// Translation updated, only update for this language
			getDataAndBuildHeader();
			String langCode = dataObject.getDataValue(Repository.LANGUAGE_CODE);
			String cntryCode = dataObject.getDataValue(Repository.COUNTRY_CODE);
			
			buildLanguageFile(langCode, cntryCode, exportPath + FILE_NAME);
		}
	}
}
