package com.galdevia.client.views.centerViews.stringsAndTranslations;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.FolderSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.textCheckers.ExternalUniqueStringIdentifierChecker;
import com.galdevia.client.textCheckers.IllegalIdentifierChecker;
import com.galdevia.client.textCheckers.UniqueStringIdentifierChecker;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.stringUndoManager.StringUndoManager;
import com.galdevia.client.views.centerViews.stringsAndTranslations.stringUndoManager.StringUndoableEdit;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.StringUtility;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelListener;

public class StringCenterView extends CenterView 
	implements DataListener, DataFieldTable.DataFieldTableListener, KeyListener, ActionListener, ExternalUniqueStringIdentifierChecker, PopupMenuListener, ContentAttachmentHandler, AdjustmentListener, FocusListener, TableColumnModelListener, MouseMotionListener
{
	/** Tabelle */
	protected DataFieldTable       tblTable;            

	/**
	 * Parent for new strings. While null, no string can be created.
	 */
	protected DataObject           selFolderDataObject        = null;
	/**
	 * When set, createNewString refuses new strings.
	 */
	protected boolean              isSelFolderLocked          = false;
	/** Karte mit allen noch nicht gespeicherten Datenobjekten */
	protected Map<String,DataObject> unsavedDataObjects      = new HashMap<String, DataObject>(); 
    /** Wenn die ChildReihenfolge geändert wurde z.B. durch verschieben */
	private   boolean              childOrderChanged          = false;	
	/** UndoManager */
	private   StringUndoManager     stringUndoManager;

	/**
	 * Never creates objects. For a non-language column it returns the source language translation.
	 */
	public DataObject getTranslationDataObjectFromSelectedRowAndColumn()
	{
		int selRow        = tblTable.getSelectedRow();
		int selCol        = tblTable.getSelectedColumn();
		DataFieldRow dataFieldRow = tblTable.getDataFieldRow(selRow);		 
		return getDataObjectFromRowAndColumn(dataFieldRow, selCol, true, false);
	}	
	/**
	 * Column ids of length 4 give that language's translation (possibly null). A null column id
	 * gives the source language translation when alwaysTranslationObject is set, or when the
	 * column is the source text column. Every other column gives the string itself. Returns null
	 * for a missing column or an unknown string id.
	 */
	public DataObject getDataObjectFromRowAndColumn(DataFieldRow dataFieldRow, int col, boolean alwaysTranslationObject, boolean createIfNotExist)
	{
		// -1 means no column is selected, so the first column is used.
		if (col == -1)
			col = 0; // in case of a row only view
		DataFieldColumn dataFieldColumn = tblTable.getDataFieldColumn(col);
		if (dataFieldColumn == null)
		   return null;
		
		String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();
		
		// get string dataObject
		DataObject stringDataObject = null;
		// Strings created in this view are taken from unsavedDataObjects, all others from
		// DataController.
		if (isUnsavedDataObject(stringId) == true)
		{
			stringDataObject = unsavedDataObjects.get(stringId);
			
			// we got the new string here
			if ( alwaysTranslationObject == false &&
				 stringDataObject.getChildCount() == 0)
			{
			   return stringDataObject;
			}
		}
		else
		{
			stringDataObject = DataController.getDataObject(stringId);
		}

		if (stringDataObject == null)
		{
			return null;
		}
		
		if (dataFieldColumn.getId() != null)
		{
			// A 4 character column id is a language quick code: the first two chars are the
			// language code and the last two the country code, e.g. "deDE" gives "de" and "DE".
			if (dataFieldColumn.getId().length() == 4)
			{
				// we got the translation here
				String langQuickCode = dataFieldColumn.getId();
	
	            DataObject translationDataObject     = getTranslationDataObject(stringDataObject, langQuickCode);
	            // A translation created here is recorded in the undo manager. The source language
	            // one created below is not.
	            if (translationDataObject == null && createIfNotExist == true)
				{
					String langaugeCode = langQuickCode.substring(0, 2);
					String countryCode  = langQuickCode.substring(2, 4);
					translationDataObject = createNewTranslation(stringDataObject, langaugeCode, countryCode, false);
					stringUndoManager.addEdit(StringUndoableEdit.createAddUndoEntry(translationDataObject));
				}
				return translationDataObject;
			}
		}
		else
		{
			if (alwaysTranslationObject == true)
			{
				StringSnapshot snapshotString = (StringSnapshot) stringDataObject.getSnapshotData();
				DataObject sourceLanguageDataObject     = snapshotString.getSourceLanguageDataObject();
				// if sourceLanguageDataObject is not there, we have to create one since it's asked for
				if (sourceLanguageDataObject == null && createIfNotExist == true)
				{
					String langaugeCode = ProjectManager.getActiveProject().getSourceLanguageLanguageCode();
					String countryCode  = ProjectManager.getActiveProject().getSourceLanguageCountryCode();
					sourceLanguageDataObject = createNewTranslation(stringDataObject, langaugeCode, countryCode, false);
				}
				return sourceLanguageDataObject;
			}
			if (dataFieldColumn.getColumnName().equals(Repository.SOURCE_LANGUAGE_TEXT.getName()))
			{
				StringSnapshot snapshotString = (StringSnapshot) stringDataObject.getSnapshotData();
				return snapshotString.getSourceLanguageDataObject();
			}
		}
		
		// we got the string here
		return stringDataObject;
	}

	/**
	 * Unsaved translations win over the snapshot. A match needs language + country code equal to
	 * the quick code and the same parent string id. With duplicates, the first found in HashMap
	 * order is returned.
	 */
	public DataObject getTranslationDataObject(DataObject stringDataObject, String quickLanguageCode)
	{
		DataObject translationDataObject = null;
		
		// suche direkt in den unsaved objekten
		for (String dataId : unsavedDataObjects.keySet())
		{
			DataObject dataObject = unsavedDataObjects.get(dataId);
			// only translation objects
			if (dataObject.getDataTypeId() != 15)
				continue;
			
			String langaugeCode = dataObject.getDataValue(Repository.LANGUAGE_CODE);
			String countryCode  = dataObject.getDataValue(Repository.COUNTRY_CODE);
			if (quickLanguageCode.equals(langaugeCode + countryCode) && dataObject.getParentDataId().equals(stringDataObject.getDataId()))
			{
					return dataObject;
			}
		}
		StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();
		translationDataObject = stringSnapshot.getTranslationDataObject(quickLanguageCode);
		return translationDataObject;
	}

	/**
	 * Returns null without a selected folder, for a locked folder (after a message box) or when
	 * adding is not allowed.
	 */
	public DataObject createNewString(boolean editString, boolean createRowInTable, 
			boolean createSourceLanguageTranslation)
	{
		DataObject parentDataObject = selFolderDataObject;
		if (parentDataObject == null)
		{
			return null;
		}
		
		// if locked, get out
		if (isSelFolderLocked == true)
		{
			ApplicationEngine.getDesktop().outputMessageBox("Folder Locked", "New strings may not be added to this folder since it's locked.");
			return null;
		}
		
		if (isAddAndDeleteAllowed("create new strings", true) == false)
		   return null;
		

		// Any running cell edit is ended before the table gets a new row.
		stopCellEditing();
		// stringDataObject erzeugen
		DataObject stringDataObject = DataController.createNewDataObject(
				parentDataObject.getDataId(), 
				(byte) 6, 
				(byte) 15, 
				parentDataObject.getProjectId());
		
		String stringId = StringUtility.generateGUID();
		stringDataObject.setDataId(stringId);
		stringDataObject.setDataChanged(true);
		// Im Cache ablegen
		unsavedDataObjects.put(stringId, stringDataObject);

		if (createSourceLanguageTranslation == true)
		{
			Project project = ProjectManager.getProject(parentDataObject.getProjectId());
			// translationDataObject für sourcelanguage erzeugen
			createNewTranslation(
				stringDataObject,
				project.getSourceLanguageLanguageCode(), 
				project.getSourceLanguageCountryCode(), 
				true);
		}
		// Source text is edited by default. The identifier column is edited instead when the
		// folder has no default name (null), or the pattern has no counter variable. An empty
		// default on a folder that is not sub type 1 has no counter, so it also lands on the
		// identifier.
		FieldDefinition columnToEdit          = Repository.SOURCE_LANGUAGE_TEXT;
		FolderSnapshot folderSnapshot = (FolderSnapshot) parentDataObject.getSnapshotData();
		// bekomme den default wert für den String Name 
		String stringIdentifierName = folderSnapshot.getFolderDefaultValue(Repository.STRING_IDENTIFIER_NAME);
		
		// folders of sub type 1 without a default name get a generated identifier pattern
		if ("".equals(stringIdentifierName) && parentDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE) == 1)
		{
			stringIdentifierName = "<$folderPath$>_<$counterFolder zfill=3$>";
		}

		if (stringIdentifierName == null)
		{
			stringIdentifierName = "";
			columnToEdit = Repository.STRING_IDENTIFIER_NAME;
		}
		else if (stringIdentifierName.indexOf("counterProject") == -1 && 
				stringIdentifierName.indexOf("counterFolder") == -1)
		{
			// no counter in the pattern, so the identifier has to be edited
			columnToEdit = Repository.STRING_IDENTIFIER_NAME;
		}
		
		// replace the <$...$> variables of the pattern
		stringIdentifierName = StringSnapshot.evaluateVariables(stringIdentifierName, parentDataObject);

		stringDataObject.setDataName(stringIdentifierName);

		StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();
		
		// get default values from folder
		stringSnapshot.setDefaultValues();

		// write mandatory fields
		stringDataObject.setDataValue(Repository.STRING_ID, stringId);
		stringDataObject.setDataValue(Repository.STRING_IDENTIFIER_NAME, stringIdentifierName);

		// if string type is not set from the defaultvalues, try to get it from the folder itself
		if (stringDataObject.getDataValue(Repository.STRING_TYPE).equals("") == true)
		{
			byte folderSubType = selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
			if (folderSubType == 1)
			{
				stringDataObject.setDataValueByte(Repository.STRING_TYPE, (byte) 2);
			}
			else
			{
				// default
				stringDataObject.setDataValueByte(Repository.STRING_TYPE, (byte) 0);
			}
		}
		if (createRowInTable == true)
			createStringRowInTable(stringDataObject, editString, columnToEdit, tblTable.getSelectedRow());
		// A new row sits among the folder's children, so their order counts as changed.
		childOrderChanged = true;

		stringUndoManager.addEdit(StringUndoableEdit.createAddUndoEntry(stringDataObject));
		validateStringValues(stringId);
		return stringDataObject;
	}
	@Override
	public void undo()
	{
	}
	/**
	 * Only string edits are undone here. The first table row with the string's id is removed. If
	 * the string is still unsaved, the object and row index are kept on the edit so redoAdd can
	 * put it back at the same place. For an already saved string nothing is kept, so a later redo
	 * does nothing.
	 */
	protected void undoAdd(StringUndoableEdit undoableEdit)
	{
		// only string objects
		if (undoableEdit.getDataTypeId() == 6)
		{
			String stringId       = undoableEdit.getDataId();
			int []rows            = tblTable.getRowsWithValueInColumn(Repository.STRING_ID, stringId);
			if (rows.length > 0)
			{
				int rowIndex = rows[0];
				DataObject stringDataObject       = getUnsavedDataObject(stringId);
				if (stringDataObject != null)
				{
					undoableEdit.setUndoneDataObject(stringDataObject);
					undoableEdit.setUndoneRowIndex(rowIndex);
				}
				deleteString(stringId, rowIndex);
			}
		}
	}
	protected void undoChange(StringUndoableEdit undoableEdit)
	{
	}
	protected void undoDelete(StringUndoableEdit undoableEdit)
	{
	}
	protected void undoMove(StringUndoableEdit undoableEdit)
	{
	}
	@Override
	public void redo()
	{
		
	}
	/**
	 * Re-registers the string as unsaved and reinserts its row at the remembered index, without
	 * starting an edit.
	 */
	protected void redoAdd(StringUndoableEdit undoableEdit)
	{
		// only string objects
		if (undoableEdit.getDataTypeId() == 6)
		{
			DataObject stringDataObject = undoableEdit.getUndoneDataObject();
			int rowIndex                = undoableEdit.getUndoneRowIndex();
			if (stringDataObject != null)
			{
				unsavedDataObjects.put(stringDataObject.getDataId(), stringDataObject);
				createStringRowInTable(stringDataObject, false, null, rowIndex);
			}
		}
	}
	protected void redoChange(StringUndoableEdit undoableEdit)
	{
		
	}
	protected void redoDelete(StringUndoableEdit undoableEdit)
	{
		
	}
	protected void redoMove(StringUndoableEdit undoableEdit)
	{
		
	}
	/**
	 * addStringToTable appends the row, which is then moved to rowIndex. An insert at the selected
	 * row pushes that row down by one, e.g. selected row 3 makes the new row 3 and the old one 4.
	 * -1 inserts at the top.
	 */
	public void createStringRowInTable(DataObject stringDataObject, boolean editString, FieldDefinition columnToEdit, int rowIndex)
	{
		addStringToTable(stringDataObject, false);
		
		// the new row is appended at the end, move it to the right position
		int newRowIndex = tblTable.getRowCount()-1;
		if (rowIndex == -1)
		{
			// if there is no record selected, insert it as the first one
	        rowIndex = 0;
			tblTable.getModel().moveRow(newRowIndex, newRowIndex, 0);
		}
		else
		{
			// move it to the given position
			tblTable.getModel().moveRow(newRowIndex, newRowIndex, rowIndex);
		}

		// wichtig ist auch noch diesen aktiv schalten
		tblTable.setRowSelected(rowIndex);

		// jetzt noch in die sichbare Region scrollen
		tblTable.scrollToVisible(rowIndex , 1);
		// The new string becomes active before an edit is started on it.
		setActiveDataObject(stringDataObject);

		if (editString == true)
		{
			// jetzt editierung einschalten, vom STRING_NAME oder sonst vom Quelltext
			DataFieldColumn column = tblTable.getColumn(Repository.STRING_IDENTIFIER_NAME);
			int row = tblTable.getSelectedRow();
			// The identifier column is edited only when asked for and shown, otherwise the source
			// text column if shown.
			if (column != null &&
				columnToEdit == Repository.STRING_IDENTIFIER_NAME)
			{
				tblTable.editCellAt(row, column.getVisualIndex());
			}
			else
			{
				column = tblTable.getColumn(Repository.SOURCE_LANGUAGE_TEXT);
				if (column != null)
				{
					tblTable.editCellAt(row, column.getVisualIndex());
				}
			}
		}
		
		setDataChanged(true);
	}

	/**
	 * Within one project the identifier and the string settings are copied. Across projects only
	 * the description and the identifier are copied. With copyTranslations, every translation
	 * whose language belongs to the target project is copied. Otherwise only the source language
	 * text is copied.
	 */
	public void copyString(DataObject sourceStringDataObject, DataObject targetStringDataObject, boolean copyTranslations)
	{
		boolean isSameProject = sourceStringDataObject.getProjectId().equals(targetStringDataObject.getProjectId());
		
		String value = sourceStringDataObject.getDataValue(Repository.STRING_DESCRIPTION);
		targetStringDataObject.setDataValue(Repository.STRING_DESCRIPTION, value);

		if (isSameProject == true)
		{
			value = sourceStringDataObject.getDataValue(Repository.STRING_IDENTIFIER_NAME);
			
			// Set the default StringIdentifierName from parent data object if exist
			String stringIdentifierName = null;
			try
			{
				FolderSnapshot folderSnapshot = (FolderSnapshot) targetStringDataObject.getParentDataObject().getSnapshotData();
				stringIdentifierName = folderSnapshot.getFolderDefaultValue(Repository.STRING_IDENTIFIER_NAME);
				stringIdentifierName = StringSnapshot.evaluateVariables(stringIdentifierName,targetStringDataObject.getParentDataObject());
			}
			catch (Exception e)
			{
				// ignore it
			}
			// A non-empty folder default wins over the source identifier. A failure reading it is
			// ignored and leaves it null, so the source identifier is used.
			if (stringIdentifierName == null || "".equals(stringIdentifierName.trim()))
			{
				String originalValue = value;
				// string identifier  with new value already exist so add "-1", "-2", "-3" .....
				int counter = 1;
				// Loops until the checker accepts a name, e.g. "TITLE" taken gives "TITLE-1", then
				// "TITLE-2". Uniqueness is checked against the active project.
				while (UniqueStringIdentifierChecker.checkUniqueStringIdentifier(value, targetStringDataObject, ProjectManager.getActiveProject(), this) == false)
				{
					value = originalValue + "-" + counter++;
				}
				stringIdentifierName = value;
			}

			targetStringDataObject.setDataValue(Repository.STRING_IDENTIFIER_NAME, stringIdentifierName);
			targetStringDataObject.setDataName(stringIdentifierName);
			value = sourceStringDataObject.getDataValue(Repository.STRING_MAX_PIXEL_WIDTH);
			targetStringDataObject.setDataValue(Repository.STRING_MAX_PIXEL_WIDTH, value);
			value = sourceStringDataObject.getDataValue(Repository.STRING_MAX_TEXT_LENGTH);
			targetStringDataObject.setDataValue(Repository.STRING_MAX_TEXT_LENGTH, value);
			value = sourceStringDataObject.getDataValue(Repository.FONT_ID);
			targetStringDataObject.setDataValue(Repository.FONT_ID, value);
			value = sourceStringDataObject.getDataValue(Repository.STRING_PRIORITY);
			targetStringDataObject.setDataValue(Repository.STRING_PRIORITY, value);
			value = sourceStringDataObject.getDataValue(Repository.DIALOGUE_CHARACTER_ID);
			targetStringDataObject.setDataValue(Repository.DIALOGUE_CHARACTER_ID, value);
			value = sourceStringDataObject.getDataValue(Repository.AUDIO_EFFECT_CHAIN_ID);
			targetStringDataObject.setDataValue(Repository.AUDIO_EFFECT_CHAIN_ID, value);
			value = sourceStringDataObject.getDataValue(Repository.STRING_REQUIRED_CONTENT);
			targetStringDataObject.setDataValue(Repository.STRING_REQUIRED_CONTENT, value);
			value = sourceStringDataObject.getDataValue(Repository.STRING_TOKEN_RULE);
			targetStringDataObject.setDataValue(Repository.STRING_TOKEN_RULE, value);
			value = sourceStringDataObject.getDataValue(Repository.CUSTOM_FIELDS);
			targetStringDataObject.setDataValue(Repository.CUSTOM_FIELDS, value);

		}
		else
		{
			// Set the default StringIdentifierName from parent data object if exist
			String stringIdentifierName = null;
			try
			{
				FolderSnapshot folderSnapshot = (FolderSnapshot) targetStringDataObject.getParentDataObject().getSnapshotData();
				stringIdentifierName = folderSnapshot.getFolderDefaultValue(Repository.STRING_IDENTIFIER_NAME);
				stringIdentifierName = StringSnapshot.evaluateVariables(stringIdentifierName,targetStringDataObject.getParentDataObject());
			}
			catch (Exception e)
			{
				// ignore it
			}
			value = sourceStringDataObject.getDataValue(Repository.STRING_IDENTIFIER_NAME);
			if (stringIdentifierName == null || "".equals(stringIdentifierName.trim()))
			{
				stringIdentifierName = value;
			}
			targetStringDataObject.setDataValue(Repository.STRING_IDENTIFIER_NAME, stringIdentifierName);
			targetStringDataObject.setDataName(value);
		}
		StringSnapshot targetSnapshotData = (StringSnapshot) targetStringDataObject.getSnapshotData();
		targetSnapshotData.populateCustomFields();

		// Translationen verteilen
		StringSnapshot sourceStringSnapshot = (StringSnapshot) sourceStringDataObject.getSnapshotData();
		Project project = ProjectManager.getProject(targetStringDataObject.getProjectId());
		if (copyTranslations == true)
		{
			List<DataObject> translationDataObjects = sourceStringSnapshot.getTranslationDataObjects(true);
			for (int i=0 ; i<translationDataObjects.size() ; ++i)
			{
				DataObject sourceTranslationDataObject = translationDataObjects.get(i);
				String languageCode = sourceTranslationDataObject.getDataValue(Repository.LANGUAGE_CODE);
				String countryCode  = sourceTranslationDataObject.getDataValue(Repository.COUNTRY_CODE);
				
				// A copied source language translation replaces the target's source text field.
				if (project.isProjectSourceLanguage(languageCode, countryCode) == true)
				{
					// drop the source language text field of the target string
					targetStringDataObject.getSnapshotData().getDataFields().remove(Repository.SOURCE_LANGUAGE_TEXT.getName());
				}				
				if (project.isProjectLanguage(languageCode, countryCode) == true)
				{
					DataObject targetTranslationDataObject = createNewTranslation(targetStringDataObject, languageCode, countryCode, true);
					copyTranslation(sourceTranslationDataObject, targetTranslationDataObject);		
					targetTranslationDataObject.setDataChanged(true);
				}				
			}
		}
		else
		{
			DataObject sourceTranslationDataObject = sourceStringSnapshot.getSourceLanguageDataObject();
			
			if (sourceTranslationDataObject != null)
			{
				String languageCode = sourceTranslationDataObject.getDataValue(Repository.LANGUAGE_CODE);
				String countryCode  = sourceTranslationDataObject.getDataValue(Repository.COUNTRY_CODE);

				// if it's not the source language, we have to figure out which is the source language of the project
				if (project.isProjectSourceLanguage(languageCode, countryCode) == false)
				{
					// The source string's source language translation differs from the target
					// project's one, so the project's source language is looked up. Without it
					// nothing is copied.
					sourceTranslationDataObject = sourceStringSnapshot.getTranslationDataObject(project.getSourceLanguageQuickCode());
					if (sourceTranslationDataObject == null)
						return;
				}
				
				// drop the source language text field of the target string
				targetStringDataObject.getSnapshotData().getDataFields().remove(Repository.SOURCE_LANGUAGE_TEXT.getName());
				DataObject targetTranslationDataObject = createNewTranslation(targetStringDataObject, languageCode, countryCode, true);
				copyTranslation(sourceTranslationDataObject, targetTranslationDataObject);		
				targetTranslationDataObject.setDataChanged(true);				
			}
		}
	}

	/**
	 * The text is always copied. Audio, image and dependent content ids are copied only within the
	 * same project.
	 */
	public void copyTranslation(DataObject sourceTranslationDataObject, DataObject targetTranslationDataObject)
	{
		boolean isSameProject = sourceTranslationDataObject.getProjectId().equals(targetTranslationDataObject.getProjectId());
		
		String value = sourceTranslationDataObject.getDataValue(Repository.TRANSLATION_TEXT);
		targetTranslationDataObject.setDataValue(Repository.TRANSLATION_TEXT, value);
		value = targetTranslationDataObject.getDataValue(Repository.TRANSLATION_TEXT);

		if (isSameProject == true)
		{
			value = sourceTranslationDataObject.getDataValue(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID);
			targetTranslationDataObject.setDataValue(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID, value);
			value = sourceTranslationDataObject.getDataValue(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID);
			targetTranslationDataObject.setDataValue(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID, value);
			value = sourceTranslationDataObject.getDataValue(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER);
			targetTranslationDataObject.setDataValue(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER, value);
			value = sourceTranslationDataObject.getDataValue(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID);
			targetTranslationDataObject.setDataValue(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID, value);
			value = sourceTranslationDataObject.getDataValue(Repository.TRANSLATION_DEPENDENT_CONTENT_ID);
			targetTranslationDataObject.setDataValue(Repository.TRANSLATION_DEPENDENT_CONTENT_ID, value);
		}
	}

	/**
	 * Returns the first identifier that breaks the project's naming rule, or null when all pass.
	 * Unsaved strings are checked by data name, in HashMap order, then updated rows by their
	 * identifier field.
	 */
	private String hasIllegalStringIdentifiers()
	{
		// jetzt alle unsaved datenobjects durchsuchen
		Project project     = ProjectManager.getActiveProject();
		DataObject projectObject = DataController.getDataObject(project.getProjectId());
		String rules             = projectObject.getDataValue(Repository.PROJECT_STRING_IDENTIFIER_NAME_RULE);
		
		for (String key : unsavedDataObjects.keySet())
		{
			DataObject dataObject = unsavedDataObjects.get(key);
			// only string objects
			if (dataObject.getDataTypeId() == 6)
			{
				String identifier = dataObject.getDataName();
				if (IllegalIdentifierChecker.checkIllegalIdentifier(identifier, rules) == false)
				{
					return identifier;
				}
			}
		}

		// jetzt auch in den veränderten Zeilen überprüfen
		List<DataFieldRow> rowsMarkedForUpdate = tblTable.getUpdatedRows();
		for (int i=0 ; i<rowsMarkedForUpdate.size() ; i++)
		{
			DataFieldRow dataFieldRow = rowsMarkedForUpdate.get(i);
		    MapleDataField stringIdentDataField = dataFieldRow.getDataField(Repository.STRING_IDENTIFIER_NAME.getName());
			if (stringIdentDataField != null)
			{
				String identifier = stringIdentDataField.getValue();
				if (IllegalIdentifierChecker.checkIllegalIdentifier(identifier, rules) == false)
				{
					return identifier;
				}
			}
		}

		return null;
	}
}
