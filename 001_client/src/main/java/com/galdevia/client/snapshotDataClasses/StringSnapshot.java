package com.galdevia.client.snapshotDataClasses;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.windowsChildWindows.ConfirmRetranslationWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.StringData;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Snapshot of a String data object.
 */
public class StringSnapshot extends SnapshotData {

	/**
	 * The custom fields are cached and are rebuilt by refreshCachedData().
	 */
	private Map<String, String> customFields = null;

	public StringSnapshot(DataObject dataObject) {
		super(dataObject, new StringData());
	}

	/** Fills the snapshot with values from a data set (same function as
	 * 'saveToDataSet' but the other way around)
	 * 
	 * @param dataSet
	 */
	@Override
	public void populateFromDataSet(MapleDataset dataSet) {
		super.populateFromDataSet(dataSet);

		// The cache is rebuilt after every populate so that getCustomFieldValue reads the values
		// just loaded.
		populateCustomFields();
	}
	
	public void populateCustomFields() {
		String custFields =  dataFields.getDataField(Repository.CUSTOM_FIELDS
				.getName()).getValue();

		// Split up the custom fields
		// Format is <id>¤<value>§...
		customFields = null;
		if (!custFields.equals("")) {
			customFields = new HashMap<String, String>();
			// Example: "a¤x§b¤§c" gives a→"x", b→"" and c→"". The trailing empty piece after a
			// final § is dropped by split. A value that itself holds ¤ has more than two parts and
			// is stored as "".
			String[] aryCustomFields = custFields.split("§");

			for (int i = 0; i < aryCustomFields.length; i++) {
				String[] c = aryCustomFields[i].split("¤");
				String customId = c[0];
				// A missing value part maps to "", never to null.
				String value = (c.length == 2) ? c[1] : "";
				customFields.put(customId, value);
			}
		}						
	}

	
	/**
	 * Copies all default values from the folder to this string (this data will
	 * be stored with itself and editable).
	 */
	public void setDefaultValues() {
		// Check if project is available
		Project project = ProjectManager.getProject(dataObject.getProjectId());

		// Without a project there is no custom field list, so nothing is copied at all, not even
		// the plain fields.
		if (project == null) {
			return;
		}

		// Find the folder in the path where the string resides
		DataObject parentDataObject = dataObject.getParentDataObject();

		if (parentDataObject == null) {
			return;
		}

		// The parent is expected to be a folder. Any other snapshot type here throws a
		// ClassCastException.
		FolderSnapshot folderSnapshot = (FolderSnapshot) parentDataObject
				.getSnapshotData();

		// Copy each default value (if one is available)
		for (String fieldName : dataFields.getDataFields().keySet()) {
			MapleDataField dataField = dataFields.getDataFields()
					.get(fieldName);
			String value = folderSnapshot.getFolderDefaultValue(dataField
					.getFieldName());
			// Fields that have no folder default keep their current value.
			if (value != null) {
				dataField.setValue(value);
			}
		}

		// Same for custom fields
		// 1) If the folder default value is legal for the field, use it
		// 2) Otherwise apply the default value of the custom field
		for (int i = 0; i < project.getCustomFields().size(); i++) {
			String customId = project.getCustomFields().get(i);
			// Custom fields that DataController does not manage are skipped and keep whatever
			// value the string already has.
			if (DataController.isDataObjectManaged(customId)) {
				String value = folderSnapshot.getFolderDefaultValue(customId);
				DataObject customFiledDataObject = DataController
						.getDataObject(customId);
				CustomFieldSnapshot customField = (CustomFieldSnapshot) customFiledDataObject
						.getSnapshotData();
				if ((value != null)
						&& (customField.isValueLegalForField(value))) {
					// Only custom field type 0 gets placeholder expansion. Other types take the
					// folder value unchanged.
					if (customField.getCustomFieldType() == Repository.CUSTOM_FIELDTYPE_TEXTFIELD) {
						value = evaluateVariables(value, parentDataObject);
					}
					setCustomFieldValue(customId, value);
				} else {
					// An absent or illegal folder value is replaced by the custom field's own
					// default, overwriting any value the string had.
					String defaultValue = customField.getDefaultValue();
					setCustomFieldValue(customId, defaultValue);
				}
			}
		}
	}

	/**
	 * Evaluates the placeholders in a folder default value. '<$folderPath$>'
	 * is replaced with the path to the folder, otherwise '<$folderName$>' is
	 * replaced with the name of the folder.
	 * 
	 * @param text
	 * @param parentDataObject
	 * @return The text with the placeholder replaced
	 */
	public static String evaluateVariables(String text,
			DataObject parentDataObject) {
		// Only one placeholder kind is expanded per call. If "<$folderPath$>" is present,
		// "<$folderName$>" is left untouched. Example: the path "/Strings/Menu/Main" becomes
		// "/Menu/Main", then "_Menu_Main", then "Menu_Main".
		if (text.indexOf("<$folderPath$>") != -1) {
			String folderPath = DataController
					.getPathInProject(parentDataObject);
			folderPath = StringUtility
					.replaceAll(folderPath, "/Strings", "");
			folderPath = StringUtility.replaceAll(folderPath, "/", "_");
			// The length check keeps charAt from failing when the path reduces to "".
			if (folderPath.length() > 0 && folderPath.charAt(0) == '_') {
				folderPath = folderPath.substring(1);
			}

			text = StringUtility.replaceAll(text, "<$folderPath$>",
					folderPath);

		} else if (text.indexOf("<$folderName$>") != -1) {
			String folderName = parentDataObject.getDataName();
			text = StringUtility.replaceAll(text, "<$folderName$>",
					folderName);

		}
		return text;
	}

	/*
	 * ======================================================================
	 * Info Getters
	 * ======================================================================
	 */

	@Override
	public void refreshCachedData() {
		populateCustomFields();
	}
	
	
	/**
	 * Lookup order is: the string's own stored value, then the custom field's default, then "".
	 * Boolean text is lowercased only for stored values. For example "TRUE" becomes "true", while
	 * defaults are returned as they are.
	 */
	public String getCustomFieldValue(String customId) {

		// Check if field is assigned to string
		String value = null;
		if (customFields != null) {
			value = customFields.get(customId);
		}

		// Fall back to default value
		if (value == null) {
			DataObject customFieldDataObject = DataController
					.getDataObject(customId);
			// An id that DataController does not know yields "".
			if (customFieldDataObject != null) {
				CustomFieldSnapshot customField = (CustomFieldSnapshot) customFieldDataObject
						.getSnapshotData();
				value = customField.getDefaultValue();
			}
		} else {
			// Ensure that values are lowercase when true/false
			if ("true".equalsIgnoreCase(value)
					|| "false".equalsIgnoreCase(value)) {
				value = value.toLowerCase();
			}
		}

		return (value != null) ? value : "";
	}

	/*
	 * ======================================================================
	 * Info Setters
	 * ======================================================================
	 */

	public void setCustomFieldValue(String customId, String value) {
		// Set new value in custom fields
		if (customFields == null) {
			customFields = new HashMap<String, String>();
		}
		customFields.remove(customId);
		customFields.put(customId, value);

		// The CUSTOM_FIELDS text is rebuilt on every set, so the saved field and the cache stay in
		// step.
		buildCustomFieldsString();
	}

	/**
	 * Requires customFields to be non-null, because it is iterated directly. Entries come out in
	 * HashMap order, and null values are left out.
	 */
	public void buildCustomFieldsString() {
		// Set display string in data fields for saving
		StringBuffer customValues = new StringBuffer("");
		for (String customId : customFields.keySet()) {
			String value = customFields.get(customId);
			if (value != null) {
				// Example: id "c1" with value "x" appends "c1¤x§". A value containing ¤ or § will
				// not parse back intact in populateCustomFields.
				customValues.append(customId + '¤' + value + '§');
			}
		}
		dataFields.getDataField(Repository.CUSTOM_FIELDS).setValue(
				customValues.toString());
	}

	/*
	 * ======================================================================
	 * Special Methods
	 * ======================================================================
	 */

	/**
	 * Finds the requested translation DataObject.
	 * 
	 * @param languageQuickCode
	 *            The language to search for
	 * @return The translation DataObject or null if not found
	 */
	public DataObject getTranslationDataObject(String languageQuickCode) {
		// Every child is cast to TranslationSnapshot. The first child whose quick code matches is
		// returned. A null code never matches.
		DataObject translationDataObject = null;
		Map<String, DataObject> translations = dataObject.getChildren();
		if (translations == null) {
			return null;
		}
		for (String translationId : translations.keySet()) {
			DataObject dataObject = translations.get(translationId);
			TranslationSnapshot translation = (TranslationSnapshot) dataObject
					.getSnapshotData();
			String qc = translation.getQuickLanguageCode();
			if (qc != null && qc.equals(languageQuickCode)) {
				translationDataObject = dataObject;
				break;
			}
		}
		return translationDataObject;
	}

	public DataObject getSourceLanguageDataObject() {
		Project project = ProjectManager.getProject(dataObject.getProjectId());
		// Needs a loaded project, because a null project here throws a NullPointerException.
		return getTranslationDataObject(project.getSourceLanguageQuickCode());
	}
	
	/**
	 * Returns the Source Language Text by searching it in the Translations.
	 * Returns the source language text field of the string if not found there.
	 */
	public String getSourceLanguageText(String sourceLangaugeQuickCode) {

		DataObject stringTextDataObject = getTranslationDataObject(sourceLangaugeQuickCode);
		// When no translation matches, the string's own SOURCE_LANGUAGE_TEXT is used, or "" if the
		// string has no such field.
		if (stringTextDataObject == null) {
			// Fetch outdated record from data object
		    MapleDataField field = dataObject.getDataField(
			    Repository.SOURCE_LANGUAGE_TEXT.getName(), false);
		    return (field == null) ? "" : field.getValue();			
		} else {
			return stringTextDataObject.getDataField(Repository.TRANSLATION_TEXT).getValue();
		}		    
	}
	
	public String getSourceLanguageText() {
		Project project = ProjectManager.getProject(dataObject.getProjectId());
		return getSourceLanguageText(project.getSourceLanguageQuickCode());				
	}

	/**
	 * Checks if string has an attachment.
	 * 
	 * @return True if string has attachment
	 */
	public boolean hasAttachments() {
		return dataObject.getDataValueBool(Repository.STRING_HAS_ATTACHMENT);
	}

	/**
	 * Checks if string has comments.
	 * 
	 * @return True if string has comments
	 */
	public boolean hasComments() {
		return dataObject.getDataValueBool(Repository.STRING_HAS_COMMENTS);
	}

	/**
	 * Returns if any translation other than the source language is translated
	 * 
	 * @return True if a translation with status 3 exists
	 */
	public boolean isTranslationsTranslated() {

		// With one child or fewer the result is false without looking. The source language
		// translation never counts as translated.
		if (dataObject.getChildCount() > 1) {

			// Look for a translation that is translated
			DataObject sourceLanguageDataObject = getSourceLanguageDataObject();
			Map<String, DataObject> translations = dataObject.getChildren();
			if (translations == null) {
				return false;
			}
			for (String translationId : translations.keySet()) {
				DataObject translationDataObject = translations
						.get(translationId);
				int status = translationDataObject
						.getDataValueInt(Repository.TRANSLATION_STATUS);
				if (status == Repository.TRANS_STATUS_TRANSLATED
						&& !translationDataObject
								.equals(sourceLanguageDataObject)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns a list of all translations for this string.
	 */
	public List<DataObject> getTranslationDataObjects(
			boolean includeSourceLanguage) {
		DataObject sourceLanguageDataObject = getSourceLanguageDataObject();
		List<DataObject> translationDataObjects = new ArrayList<DataObject>();
		Map<String, DataObject> translations = dataObject.getChildren();
		if (translations == null) {
			return translationDataObjects;
		}
		for (String translationId : translations.keySet()) {
			DataObject translationDataObject = translations.get(translationId);
			// Only children of the translation data type are taken
			if (translationDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION){
				
				// The source translation is added only when requested. If no source translation is
				// found, every translation child is returned.
				if (!translationDataObject.equals(sourceLanguageDataObject)) {
					translationDataObjects.add(translationDataObject);
				} else if (includeSourceLanguage) {
					translationDataObjects.add(translationDataObject);
				}
			}
		}
		return translationDataObjects;
	}

	/**
	 * Checks all dependencies if the translations should be invalidated in case
	 * the source text has been changed. If edited not in a dialog window, it
	 * must be tested before changing the value.
	 * 
	 * @param owner
	 *            The owner window of the confirmation dialog
	 * 
	 * @return A mask of all bits that turn on the options.
	 * 
	 * @see ConfirmRetranslationWindow
	 */
	public Integer validateDependencies(Window owner) {
		boolean showWindow = false;

		// Abort if no project
		Project project = ProjectManager.getProject(dataObject.getProjectId());
		if (project == null) {
			return 0;
		}

		// Determine if the string would get out-of-date
		boolean hasTranslations = hasTranslatedTranslations();
		// This setting returns the text-only mask 1 with no dialog, even when nothing is
		// translated yet.
		if(ApplicationEngine.isNeverCacheTranslationsEnabled()){
			return Repository.INVALIDATE_TRANSLATIONS;
		}

		// Retranslation option 0 asks through the dialog. Option 1 silently invalidates text only.
		// Any other value leaves translations as they are.
		showWindow |= hasTranslations
				&& (project.getRetranslationOption() == Repository.RETRANS_OPTION_ASK);

		// Determine if any audio datafields are depending
		showWindow |= hasDependentAudio(true);

		// Determine if any image datafields are depending
		showWindow |= hasDependentTextImage(true);

		// Determine if any file datafields are depending
		showWindow |= hasDependentFile(true);

		if (showWindow) {
			// Show window if there is data dependence and no automatism
			if (!ConfirmRetranslationWindow.isAutoApplyEnabled()
					|| !ConfirmRetranslationWindow.isAppliedOnce())
				new ConfirmRetranslationWindow(owner, this).setVisible(true);

			return ConfirmRetranslationWindow.getInvalidateBitMask();

		} else if (hasTranslations
				&& (project.getRetranslationOption() == Repository.RETRANS_OPTION_AUTOMATIC_RE_TRANSLATE)) {

			return Repository.INVALIDATE_TRANSLATIONS; // Bit mask, only invalidate text
		}

		return 0;
	}

	/**
	 * Invalidates the translations according to the bits of the mask:
	 * 1 = text, 2 = audio, 4 = text images, 8 = dependent files.
	 * 
	 * @see ConfirmRetranslationWindow
	 * 
	 * @param invalidateBitMask
	 *            A value pattern consisting of the four options.
	 */
	public void invalidateTranslations(int invalidateBitMask) {
		if (invalidateBitMask == 0) {
			return;
		}

		DataObject sourceLanguageDataObject = getSourceLanguageDataObject();
		List<DataObject> translationDataObjects = getTranslationDataObjects(true);

		for (int i = 0; i < translationDataObjects.size(); i++) {
			DataObject translationDataObject = translationDataObjects.get(i);
			// Each translation is put into edit state before any of its values are written.
			translationDataObject.editSnapshotData();

			// Set translation text invalid
			if (!translationDataObject.equals(sourceLanguageDataObject)
					&& ((invalidateBitMask & Repository.INVALIDATE_TRANSLATIONS) > 0)) {
				translationDataObject.setDataValueInt(
						Repository.TRANSLATION_STATUS,
						Repository.TRANS_STATUS_RETRANSLATE);
			}

			// Set translation audio invalid
			byte audioStatus = translationDataObject
					.getDataValueByte(Repository.TRANSLATION_AUDIO_CONTENT_STATUS);
			if ((invalidateBitMask & Repository.INVALIDATE_DEPENDENT_AUDIO) > 0) {
				// Bit 2 is ORed in so that other status bits survive. For example status 1 becomes
				// 3, which the hasDependent checks then treat as out of date.
				audioStatus |= Repository.AUDIO_STATUS_SAMPLE_OUT_OF_DATE;
				translationDataObject.setDataValueByte(
						Repository.TRANSLATION_AUDIO_CONTENT_STATUS,
						audioStatus);
			}

			// Set translation images
			byte textImageStatus = translationDataObject
					.getDataValueByte(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS);
			if ((invalidateBitMask & Repository.INVALIDATE_DEPENDENT_TEXT_IMAGES) > 0) {
				textImageStatus |= Repository.TEXT_IMAGE_STATUS_OUT_OF_DATE;
				translationDataObject.setDataValueByte(
						Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS,
						textImageStatus);
			}

			// Set translation files
			byte fileStatus = translationDataObject
					.getDataValueByte(Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS);
			if ((invalidateBitMask & Repository.INVALIDATE_DEPENDENT_FILES) > 0) {
				fileStatus |= Repository.DEPENDENT_FILE_STATUS_OUT_OF_DATE;
				translationDataObject.setDataValueByte(
						Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS,
						fileStatus);
			}
		}
	}

	/**
	 * Checks if the string has more than one child.
	 * 
	 * @return True if the child count is greater than 1
	 */
	public boolean hasTranslations() {
		// A single child does not count as having translations.
		if (dataObject.getChildCount() > 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method checks if another translation was already translated or
	 * approved.. In this case, the source text cannot be unlocked.
	 * 
	 * @return True = A translation was already translated or approved before
	 */
	public boolean hasTranslatedTranslations() {
		// Look for translations whose status is not 1
		List<DataObject> translationDataObjects = getTranslationDataObjects(false);
		for (int i = 0; i < translationDataObjects.size(); i++) {
			DataObject translationDataObject = translationDataObjects.get(i);
			int status = translationDataObject
					.getDataValueInt(Repository.TRANSLATION_STATUS);
			// Any status other than 1 counts. The source language translation is excluded.
			if (status != Repository.TRANS_STATUS_UNTRANSLATED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method determines if any translation has dependent audio content.
	 * 
	 * @param ignoreOutOfDate
	 *            TRUE: Only return countered if text out-of-date is false
	 * 
	 * @return TRUE = Text is depending
	 */
	public boolean hasDependentAudio(boolean ignoreOutOfDate) {
		Map<String, DataObject> translations = dataObject.getChildren();
		if (translations == null) {
			return false;
		}
		for (String translationId : translations.keySet()) {
			DataObject translationDataObject = translations.get(translationId);
			byte status = translationDataObject
					.getDataValueByte(Repository.TRANSLATION_AUDIO_CONTENT_STATUS);
			// Any nonzero status counts, and the source translation is included. When ignoring
			// out-of-date content, status 3 is skipped but status 1 counts.
			if (
			// If it should be ignored if update is needed
			(ignoreOutOfDate && ((status
					& Repository.AUDIO_STATUS_SAMPLE_OUT_OF_DATE) > 0))) {
				continue;
			} else if (
			// If audio is there, it must be returned
			(status > 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method determines if any translation has audio that is not a
	 * placeholder.
	 * 
	 * @return TRUE = Non-placeholder audio exists
	 */
	public boolean hasOriginalAudio() {
		Map<String, DataObject> translations = dataObject.getChildren();
		if (translations == null) {
			return false;
		}
		for (String translationId : translations.keySet()) {
			DataObject translationDataObject = translations.get(translationId);
			String audioId = translationDataObject
					.getDataValue(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID);
			// An empty dry content id means the translation has no audio.
			if (!audioId.equals("")) {
				boolean isPaceholder = translationDataObject
						.getDataValueBool(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER);
				if (!isPaceholder) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This method determines if any translation has dependent text image
	 * content.
	 * 
	 * @param ignoreOutOfDate
	 *            TRUE: Only return countered if text out-of-date is false
	 * 
	 * @return TRUE = Text is depending
	 */
	public boolean hasDependentTextImage(boolean ignoreOutOfDate) {
		Map<String, DataObject> translations = dataObject.getChildren();
		if (translations == null) {
			return false;
		}
		for (String translationId : translations.keySet()) {
			DataObject translationDataObject = translations.get(translationId);

			byte status = translationDataObject
					.getDataValueByte(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS);

			if (
			// If it should be ignored if update is needed
			(ignoreOutOfDate && ((status & Repository.TEXT_IMAGE_STATUS_OUT_OF_DATE) > 0))) {
				continue;
			} else if (
			// If images are there, it must be returned
			(status > 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method determines if any translation has dependent file content.
	 * 
	 * @param ignoreOutOfDate
	 *            TRUE: Only return countered if text out-of-date is false
	 * 
	 * @return TRUE = Text is depending
	 */
	public boolean hasDependentFile(boolean ignoreOutOfDate) {
		Map<String, DataObject> translations = dataObject.getChildren();
		if (translations == null) {
			return false;
		}
		for (String translationId : translations.keySet()) {
			DataObject translationDataObject = translations.get(translationId);

			byte status = translationDataObject
					.getDataValueByte(Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS);

			if (
			// If it should be ignored if update is needed
			(ignoreOutOfDate && ((status & Repository.DEPENDENT_FILE_STATUS_OUT_OF_DATE) > 0))) {
				continue;
			} else if (
			// If files are there, it must be returned
			(status > 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return Returns true if the source language lock of the folder is enabled
	 */
	public boolean isSourceLanguageLockEnabled() {
		DataObject folderDataObject = dataObject.getParentDataObject();
		if (folderDataObject == null) {
			return false;
		}
		byte folderStatus = folderDataObject
				.getDataValueByte(Repository.FOLDER_STATUS);
		// Bit 2 of FOLDER_STATUS is the source language lock. Bit 1 is the translation lock, and
		// the two bits are independent.
		if ((folderStatus & Repository.FOLDER_STRING_SRC_LANGUAGE_LOCKED) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * @return Returns true if the translation lock of the folder is enabled
	 */
	public boolean isTranslationLockEnabled() {
		DataObject folderDataObject = dataObject.getParentDataObject();
		if (folderDataObject == null) {
			return false;
		}
		byte folderStatus = folderDataObject
				.getDataValueByte(Repository.FOLDER_STATUS);
		if ((folderStatus & Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the type of the string
	 */
	public byte getStringType() {
		return dataObject.getDataValueByte(Repository.STRING_TYPE);
	}

	/**
	 * Returns the type of the string as a DataObject. It will be retrieved from
	 * the project.
	 */
	public DataObject getStringTypeDataObject() {

		Project project = ProjectManager.getProject(dataObject.getProjectId());
		if (project == null) {
			return null;
		}
		byte stringType = dataObject.getDataValueByte(Repository.STRING_TYPE);
		return project.getStringType(stringType);
	}

	/**
	 * Tells if a string has to be translated.
	 * 
	 * @return True if the string has to be translated
	 */
	public boolean isTranslationRequired() {
		boolean translationRequired = true;
		int priority = dataObject
				.getDataValueInt(Repository.STRING_PRIORITY);
		// Priority 2 means the string needs no translation. The string type can also turn
		// translation off, but never back on.
		translationRequired = (priority != Repository.TRANS_PRIO_NO_TRANSLATION);
		DataObject stringTypeDataObject = getStringTypeDataObject();

		// If there is a string type, it can cause do-not-translate
		if (stringTypeDataObject != null) {
			if (!stringTypeDataObject
					.getDataValueBool(Repository.STRING_TYPE_SHOULD_BE_TRANSLATED)) {
				translationRequired = false;
			}
		}

		return translationRequired;
	}

	/**
	 * Custom Paste method for strings.
	 * 
	 * Data is pasted from copybuffer into the specified folder or string at selected location.
	 * If necessary, the parent folder is determined.
	 * 
	 * @param targetDataObject
	 *            The base where string and translations should be copied to
	 * @param copyBuffer
	 *            List of strings that should be copied
	 * @return True if the strings were pasted
	 */
	@Override
	public boolean paste(DataObject targetDataObject, List<DataObject> copyBuffer) {

		// If not copying strings, abort (this method is only for strings)
		final byte childDataTypeId = copyBuffer.get(0).getDataTypeId();
		// The pasted type comes from the first buffer entry, so the buffer must be non-empty. If
		// the target is of that same type, the paste goes into its parent instead.
		DataObject parentDataObject = targetDataObject;
		if (parentDataObject.getDataTypeId() == childDataTypeId) {
			parentDataObject = targetDataObject.getParentDataObject();
		}
		if (parentDataObject.getChildrenDataTypeId() != childDataTypeId) {
			ApplicationEngine
					.getDesktop()
					.outputMessageBox(
							ApplicationEngine.getLocalText("WARNING"),
							ApplicationEngine.getLocalText("PASTE_NOT_ALLOWED"));
			return false;
		}

		// Ask if targets should be copied including translations or not
		boolean copyTranslations = false;
		boolean hasTranslations = false;

		// Check if there is any string that has translations
		for (int i = 0; i < copyBuffer.size(); i++) {
			DataObject stringDataObject = copyBuffer.get(i);
			// Uses the same more-than-one-child threshold as hasTranslations.
			if (stringDataObject.getChildCount() > 1) {
				hasTranslations = true;
				break;
			}
		}

		// Ask if they should be copied
		if (hasTranslations) {
			int res = ApplicationEngine.getDesktop()
					.showYesNoDialog(
							ApplicationEngine
									.getLocalText("PASTE_DATA_OBJECTS"),
							ApplicationEngine
									.getLocalText("PASTE_DATA_OBJECTS_COPY_TRANS"),
							ApplicationEngine.getDesktop());
			// Only result 0 copies the translations along with the strings.
			if (res == 0) {
				copyTranslations = true;
			}
		}

		// Copy all strings and set their field values (also translations and
		// custom fields).
		CenterView centerView = ApplicationEngine.getDesktop()
				.getCenterView("StringCenterView");
		if (centerView == null) {
			return false;
		}
		StringCenterView stringCenterView = (StringCenterView) centerView;
		// The buffer is processed last to first. Each new row is placed at the table's currently
		// selected row.
		for (int i = copyBuffer.size() - 1; i >= 0; i--) {
			final DataObject targetStringDataObject = stringCenterView
					.createNewString(false, false, false);
			// If string creation returns null, that entry is skipped and the method still reports
			// success.
			if (targetStringDataObject != null) {
				stringCenterView.copyString(copyBuffer.get(i),
						targetStringDataObject, copyTranslations);
				stringCenterView.createStringRowInTable(
						targetStringDataObject, false, null,
						stringCenterView.getTable().getSelectedRow());
			}
		}
		
		return true;
	}
}
