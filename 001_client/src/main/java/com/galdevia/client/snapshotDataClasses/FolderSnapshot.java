package com.galdevia.client.snapshotDataClasses;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.FolderData;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.utilities.StringUtility;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Snapshot data class for folder data
 * @see FolderData
 */
public class FolderSnapshot extends SnapshotData {
	
	/**
	 * Constructor
	 * @param dataObject the data object in the data controller that the snapshot data belongs to
	 */
	public FolderSnapshot(DataObject dataObject) {
		super(dataObject, new FolderData());
	}
	
	/**
	 * Populate the snapshot data with the dataset provided
	 * @param dataset a dataset to be used for populating
	 */
	@Override
	public void populateFromDataSet(MapleDataset dataset) {
		super.populateFromDataSet(dataset);
	}
	
	/**
	 * Get the folder id
	 * @return the folder id
	 */
	public String getFolderId() {
		return dataFields.getDataField(Repository.FOLDER_ID).getValue();
	}

	/**
	 * Get the folder name
	 * @return the folder name
	 */
	public String getFolderName() {
		return dataFields.getDataField(Repository.FOLDER_NAME).getValue();
	}

	/**
	 * Get the folder description
	 * @return the folder descrition
	 */
	public String getFolderDescription() {
		return dataFields.getDataField(Repository.FOLDER_DESCRIPTION).getValue();
	}
	
	/**
	 * Get the default value of the specified field
	 * @param fieldDefinition the field to get the default value from
	 * @return the default value of the specified field name
	 */
	public String getFolderDefaultValue(FieldDefinition fieldDefinition) {
		// Delegates by field name, so both overloads share one lookup.
		return getFolderDefaultValue(fieldDefinition.getName());
	}
	
	/**
	 * Get the default value of the specified field
	 * @param fieldName the field name of the default value
	 * @return the default value of the field name specified. Will return an empty string("") if no value was set for field, 
	 * and null if no field was created with specified name in the default values.
	 */
	public String getFolderDefaultValue(String fieldName) {
		// get all registered default values for this field
		String defaultValues = dataFields.getDataField(Repository.FOLDER_DEFAULT_VALUES).getValue();

		// get default values as list
		List<String> fieldList = StringUtility.getSeparatedStringList(defaultValues, '§');
		
		// loop through the field, and try to match the field names
		for (int i=0;i<fieldList.size();i++) {
			// The default values are entries separated by §, each holding name¤value. For
			// "Size¤10§Color", "Size" gives "10" and "Color" gives "".
			List<String> fieldValue = StringUtility.getSeparatedStringList(fieldList.get(i), '¤');
			// The first part is the field name, and the first matching entry wins. An entry with
			// more than one ¤ yields "" instead of a value.
			String name = fieldValue.get(0);
			// check for name match
			if (fieldName.equals(name)) {
				// we have a match!
				// return default value, or empty value if none was registered
				return (fieldValue.size()==2 ? fieldValue.get(1) : "");
			}
		}
		// Found no field for this name, let's return null
		return null;
	}
	
	/**
	 * Get a list of registered folders underneath this folder, which are
	 * set to inherit folder values. Will also update the folder default values
	 * if specified in parameters.
	 * @param updateDefaultValues if set to true, the default values for this folder
	 * will be inserted into the default values of all the child folders, who have inheritDefaultValues set to true 
	 * @return a list of registered folders underneath this folder, which are
	 * set to inherit folder values. The id's of the folders will be ¤ separated.
	 */
	public String getInheritingFolders(boolean updateDefaultValues) {
		// a string buffer to hold the list of folders
		StringBuffer inheritingFolders = new StringBuffer("");
		
		// get the list of folders underneath this folder
		List<DataObject> children = dataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, null, false);
		
		// loop through the children and look for inherit values
		DataObject childObject;
		// get the default values so we can insert them into the child folders
		String defaultValues = dataObject.getDataValue(Repository.FOLDER_DEFAULT_VALUES);
		// loop through the children (each child is a folder)
		for (int i=0;i<children.size();i++) {
			// Only direct children with the inherit flag are followed. A non-inheriting folder
			// cuts off its whole subtree, even children of it that inherit.
			childObject = children.get(i);
			if (childObject.getDataValueBool(Repository.FOLDER_INHERIT_DEFAULT_VALUES)) {
				// This folder's default values string is passed unchanged to every level of the
				// recursion.
				getInheritingFoldersRecursively(childObject, defaultValues, inheritingFolders, updateDefaultValues);
			}
		}
		
		// Every id is followed by ¤, so two folders A and B give "A¤B¤". The result is empty when
		// no child inherits.
		return inheritingFolders.toString();
	}

	/**
	 * Recursively get the folder id's child folders that are set to inherit the folder
	 * values of the parent folder.<br>Also update the defaultValues of the folder if it
	 * wasn't disabled to do so.
	 * @param dataObject the folder to initiate the scanning with
	 * @param defaultValues the default values of the parent folder
	 * @param inheritingFolders the buffer to spool all the inheriting folders on
	 * @param updateDefaultValues true if the values should be spoofed in to the sub folders default values, false otherwise.
	 */
	private void getInheritingFoldersRecursively(DataObject dataObject, String defaultValues, StringBuffer inheritingFolders, boolean updateDefaultValues) {
		// add ourselves as an inheriting folder
		inheritingFolders.append(dataObject.getDataId()+'¤');
		
		// update default values?
		if (updateDefaultValues) {
			// This replaces the child's whole default values string; its own entries are not
			// merged.
			dataObject.setDataValue(Repository.FOLDER_DEFAULT_VALUES, defaultValues);
		}
		
		// get the list of folders underneath this folder
		List<DataObject> children = dataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, null, false);
		
		// loop through the children and look for inherit values
		DataObject childObject;
		for (int i=0;i<children.size();i++) {
			childObject = children.get(i);
			if (childObject.getDataValueBool(Repository.FOLDER_INHERIT_DEFAULT_VALUES)) {
				// we have a child folder that inherits defaultvalues, so let's fetch its info as well
				getInheritingFoldersRecursively(childObject, defaultValues, inheritingFolders, updateDefaultValues);
			}
		}
	}
	
	/**
	 * <B>Only for server side paste purpose</B><br>
	 * Attempts to paste the current data object into the specified target.
	 * This function can be executed if the current data object belongs to a group
	 * that also contains all the objects in the copyBuffer list.
	 * 
	 * @param targetDataObject the requested target for pasting the data object
	 * @return Returns true if successful, false otherwise
	 */
	@Override
	public boolean paste(DataObject targetDataObject, List<DataObject> copyBuffer) {
		// warn user of what he is about to copy.
		String userMessage = "You are about to copy a folder! If the folder has sub-folders or children that supports copy & paste, then they will also be copied. Are you sure you wish to continue?";

		// check how to handle folder copying situation
		boolean pasteAllowed = false;
		// Only the first buffered object decides whether the paste is allowed, so the buffer must
		// not be empty (get(0) throws otherwise).
		byte childDataTypeId = copyBuffer.get(0).getChildrenDataTypeId();
		// This case checks the target's children data type, while the others check the target's
		// own data type. Only this case changes the confirmation text.
		if (childDataTypeId == Repository.DATA_TYPE_ID_STRING && targetDataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
			// we are pasting a string folder
			userMessage = "You are about to paste a string folder! All sub-folders, strings and translations will also be copied. Are you sure you wish to continue?";
			pasteAllowed = true;
		} else if (childDataTypeId == Repository.DATA_TYPE_ID_USER && targetDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_DOMAIN) {
			pasteAllowed = true;
		} else if (childDataTypeId == Repository.DATA_TYPE_ID_GROUP && targetDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_DOMAIN) {
			pasteAllowed = true;
		} else if (childDataTypeId == Repository.DATA_TYPE_ID_PROJECT && targetDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_DOMAIN) {
			pasteAllowed = true;
		}
		
		if (!pasteAllowed) {
			// A disallowed paste shows a warning and returns before any confirmation is asked.
			ApplicationEngine.getDesktop().outputMessageBox(ApplicationEngine.getLocalText("WARNING"), ApplicationEngine.getLocalText("PASTE_NOT_ALLOWED"));
			return false;
		}
		
		// query if ok to continue....
		int result = ApplicationEngine.getDesktop().showYesNoDialog(
				ApplicationEngine.getLocalText("PASTE_DATA_OBJECTS"), 
				userMessage, ApplicationEngine.getDesktop());
		// Any result other than NO_OPTION continues with the paste.
		if (result == JOptionPane.NO_OPTION) {
			return false;
		}
		
		String folderName = null;
		// A name is asked for only when one object is pasted. With several, folderName stays null
		// for serverPaste.
		if (copyBuffer.size() == 1) {
			String defaultName = "Copy of "+copyBuffer.get(0).getDataName();

			// show get the string value from user
			folderName = ApplicationEngine.getDesktop().showInputDialog(
					"Folder Name", 
					"What would you like to call the copied folder?", 
					defaultName, ApplicationEngine.getDesktop());

			// A cancelled or blank name aborts the paste; a non-blank name is passed on untrimmed.
			if (folderName == null || folderName.trim().equals("")) {
				return false;
			}
			
		}
		
		// Unlike the build generator paste, this passes false and the chosen name.
		return serverPaste(targetDataObject, copyBuffer, false, folderName);		
	}
}
