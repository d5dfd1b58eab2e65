/*
 * Builds the three scopes of script variables a build template can use: per string, per folder and
 * per file. The constructor fills all three lists once, giving each variable a script-visible name
 * wrapped as "<$name$>", an external name and an optional external id. Callers later look
 * variables up by their wrapped names and overwrite their values as strings. setVariableValue
 * searches the string scope first, then folder, then file, while the scoped setters search only
 * their own list.
 */
package com.galdevia.server.common.buildGenerator;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.locScript.dataTypes.BooleanDataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.utilities.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class BuildGeneratorVariables
{
	/**
	 * Equals the wrapped name addVariable gives the folder variable "redirectToFile": "<$" +
	 * "redirectToFile" + "$>" yields "<$redirectToFile$>".
	 */
	public static final String REDIRECT_TO_FILE = "<$redirectToFile$>";
	/**
	 * The getters hand out these lists themselves, so changes a caller makes to them also change
	 * this object's variables.
	 */
	private List<Variable> stringVariables = new ArrayList<Variable>();
	private List<Variable> folderVariables = new ArrayList<Variable>();
	private List<Variable> fileVariables = new ArrayList<Variable>();

	private String projectId;
	/**
	 * These empty lists are replaced by the constructor arguments. customFields is always
	 * iterated, and languages is iterated when includeLanguages is true, so those arguments must
	 * not be null in those cases.
	 */
	private List<DataObjectDeclaration> languages = new ArrayList<DataObjectDeclaration>();
	private List<DataObjectDeclaration> customFields = new ArrayList<DataObjectDeclaration>();

	/**
	 * The fields are assigned before the init calls because the string init reads languages and
	 * customFields and the file init reads projectId.
	 */
	public BuildGeneratorVariables(String projectId, List<DataObjectDeclaration> languages, List<DataObjectDeclaration> customFields, boolean includeLanguages)
	{
		this.projectId = projectId;
		this.languages = languages;
		this.customFields = customFields;
		initStringTextOutputVariables(includeLanguages);
		initFolderTextOutputVariables();
		initFileTextOutputVariables();
	}

	public List<Variable> getStringVariables()
	{
		return stringVariables;
	}

	public List<Variable> getFolderVariables()
	{
		return folderVariables;
	}

	public List<Variable> getFileVariables()
	{
		return fileVariables;
	}

	/**
	 * Names must be given in wrapped form, for example "<$redirectToFile$>", because lookup
	 * compares against the names set by addVariable. The first match in string, folder, file order
	 * wins, and a name found in no list is ignored without any error.
	 */
	public void setVariableValue(String variableName, String value)
	{
		Variable variable = getVariable(variableName, stringVariables);

		if(variable == null)
		{
			variable = getVariable(variableName, folderVariables);
			if(variable == null)
				variable = getVariable(variableName, fileVariables);
		}

		if(variable != null)
			variable.setStringValue(value);
	}

	/**
	 * Searches only the file scope, so a string or folder variable with the same name is left
	 * unchanged; unknown names are ignored.
	 */
	public void setFileVariableValue(String variableName, String value)
	{
		Variable variable = getVariable(variableName, fileVariables);

		if(variable != null)
			variable.setStringValue(value);
	}

	/**
	 * Searches only the folder scope; unknown names are ignored.
	 */
	public void setFolderVariableValue(String variableName, String value)
	{
		Variable variable = getVariable(variableName, folderVariables);

		if(variable != null)
			variable.setStringValue(value);
	}

	/**
	 * Searches only the string scope; unknown names are ignored.
	 */
	public void setStringVariableValue(String variableName, String value)
	{
		Variable variable = getVariable(variableName, stringVariables);

		if(variable != null)
			variable.setStringValue(value);
	}

	/**
	 * Scans the list in order and returns the first variable whose name equals variableName. The
	 * variable is reset to null after each miss, so an empty list or a name that is not present
	 * returns null instead of the last element.
	 */
	public Variable getVariable(String variableName, List<Variable> variables)
	{
		Variable variable = null;

		for(int i = 0; i < variables.size(); i++)
		{
			variable = variables.get(i);
			if(variable.getVariableName().equals(variableName))
				break;

			variable = null;
		}

		return variable;
	}

	/**
	 * Adds the string-scope variables in a fixed order. Most have a literal initial value, and
	 * several character variables take theirs from the repository entry's description.
	 */
	private void initStringTextOutputVariables(boolean includeLanguages)
	{
		addVariable(stringVariables, Repository.STRING_IDENTIFIER_NAME.getName(), Repository.STRING_IDENTIFIER_NAME.getName(), new StringDataType("String Identifier"), null);
		addVariable(stringVariables, Repository.STRING_ID.getName(), Repository.STRING_ID.getName(), new StringDataType("String Id as GUID"), null);
		addVariable(stringVariables, Repository.STRING_DESCRIPTION.getName(), Repository.STRING_DESCRIPTION.getName(), new StringDataType("String description"), null);
		addVariable(stringVariables, Repository.SOURCE_LANGUAGE_TEXT.getName(), Repository.SOURCE_LANGUAGE_TEXT.getName(), new StringDataType("String Text"), null);
		addVariable(stringVariables, Repository.STRING_TYPE.getName(), Repository.STRING_TYPE.getName(), new IntDataType(0), null);
		addVariable(stringVariables, Repository.STRING_TYPE_NAME.getName(), Repository.STRING_TYPE_NAME.getName(), new StringDataType("String"), null);
		addVariable(stringVariables, Repository.DATA_CHILD_ORDER.getName(), Repository.DATA_CHILD_ORDER.getName(), new IntDataType(0), null);
		addVariable(stringVariables, Repository.LAST_MODIFIED.getName(), Repository.LAST_MODIFIED.getName(), new StringDataType("Last Modified Date"), null);

		// Character stuff
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_ID.getName(), Repository.DIALOGUE_CHARACTER_ID.getName(), new StringDataType("Character Id"), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_NAME.getName(), Repository.DIALOGUE_CHARACTER_NAME.getName(), new StringDataType("Character Name"), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_TYPE.getName(), Repository.DIALOGUE_CHARACTER_TYPE.getName(), new IntDataType(0), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_DESCRIPTION.getName(), Repository.DIALOGUE_CHARACTER_DESCRIPTION.getName(), new StringDataType("Character Description"), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_ACCENT.getName(), Repository.DIALOGUE_CHARACTER_ACCENT.getName(), new StringDataType("Character Accent"), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_NOTES.getName(), Repository.DIALOGUE_CHARACTER_NOTES.getName(), new StringDataType("Character Notes"), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_DEFINE.getName(), Repository.DIALOGUE_CHARACTER_DEFINE.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_DEFINE.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_MISC.getName(), Repository.DIALOGUE_CHARACTER_MISC.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_MISC.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_CUSTOM.getName(), Repository.DIALOGUE_CHARACTER_CUSTOM.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_CUSTOM.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_FINAL_ACTOR.getName(), Repository.DIALOGUE_CHARACTER_FINAL_ACTOR.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_FINAL_ACTOR.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_CHARACTERISTICS.getName(), Repository.DIALOGUE_CHARACTER_CHARACTERISTICS.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_CHARACTERISTICS.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_PROCESS.getName(), Repository.DIALOGUE_CHARACTER_PROCESS.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_PROCESS.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_ACTOR_MIXER.getName(), Repository.DIALOGUE_CHARACTER_ACTOR_MIXER.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_ACTOR_MIXER.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_BRAND.getName(), Repository.DIALOGUE_CHARACTER_BRAND.getName(), new BooleanDataType(false), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_OFFICE_VOICE.getName(), Repository.DIALOGUE_CHARACTER_OFFICE_VOICE.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_OFFICE_VOICE.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR.getName(), Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_STUNT_ACTOR.getName(), Repository.DIALOGUE_CHARACTER_STUNT_ACTOR.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_STUNT_ACTOR.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_ROBOT_VOICE.getName(), Repository.DIALOGUE_CHARACTER_ROBOT_VOICE.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_ROBOT_VOICE.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_FACE_FX.getName(), Repository.DIALOGUE_CHARACTER_FACE_FX.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_FACE_FX.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_OFFICE_VOICE_SETTINGS.getName(), Repository.DIALOGUE_CHARACTER_OFFICE_VOICE_SETTINGS.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_OFFICE_VOICE_SETTINGS.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR_SETTINGS.getName(), Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR_SETTINGS.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR_SETTINGS.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_FINAL_ACTOR_SETTINGS.getName(), Repository.DIALOGUE_CHARACTER_FINAL_ACTOR_SETTINGS.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_FINAL_ACTOR_SETTINGS.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_STUNT_ACTOR_SETTINGS.getName(), Repository.DIALOGUE_CHARACTER_STUNT_ACTOR_SETTINGS.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_STUNT_ACTOR_SETTINGS.getDescription()), null);
		addVariable(stringVariables, Repository.DIALOGUE_CHARACTER_AGE.getName(), Repository.DIALOGUE_CHARACTER_AGE.getName(), new StringDataType(Repository.DIALOGUE_CHARACTER_AGE.getDescription()), null);

		// Audio effects stuff
		addVariable(stringVariables, Repository.AUDIO_EFFECT_CHAIN_ID.getName(), Repository.AUDIO_EFFECT_CHAIN_ID.getName(), new StringDataType("Audio Effect Chain Id"), null);
		addVariable(stringVariables, Repository.AUDIO_EFFECT_CHAIN_NAME.getName(), Repository.AUDIO_EFFECT_CHAIN_NAME.getName(), new StringDataType("Audio Effect Chain Name"), null);

		// translation stuff
		addVariable(stringVariables, Repository.IS_READY_FOR_TRANSALTION.getName(), Repository.IS_READY_FOR_TRANSALTION.getName(), new StringDataType(""), null);
		addVariable(stringVariables, Repository.TARGET_LANGUAGE_TEXT.getName(), Repository.TARGET_LANGUAGE_TEXT.getName(), new StringDataType("Translation Text"), null);
		addVariable(stringVariables, Repository.TARGET_LANGUAGE_STATUS.getName(), Repository.TARGET_LANGUAGE_STATUS.getName(), new StringDataType("Translation Status"), null);

		// When language columns are wanted, one text variable is added for each non-source
		// language; otherwise per-language content variables for audio, text image and dependent
		// content are added instead.
		if(includeLanguages)
		{
			for(int i = 0; i < languages.size(); i++)
			{
				DataObjectDeclaration language = languages.get(i);
				boolean isSourceLanguage = language.getValueBool(Repository.IS_SOURCE_LANGUAGE);

				// The source language is skipped because its text already has its own variable.
				if(!isSourceLanguage)
				{
					String languageName = language.getValue(Repository.LANGUAGE_NAME);
					String languageCode = language.getValue(Repository.LANGUAGE_CODE);
					String countryCode = language.getValue(Repository.COUNTRY_CODE);

					// Each of these variables shares the same external name and differs only by
					// id, which is the language code followed by the country code. For example,
					// language "French" with codes "fr" and "FR" gets the script name "<$French "
					// plus the translation text name plus "$>" and the id "frFR".
					addVariable(stringVariables, languageName + " " + Repository.TRANSLATION_TEXT.getName(), Repository.TRANSLATION_TEXT.getName(), new StringDataType(languageName + " Text"), languageCode + countryCode);
				}
			}
		}
		else
		{
			addVariable(stringVariables, Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getName(), Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getName(), new StringDataType("Audio File Content Id"), null);
			addVariable(stringVariables, Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getName(), Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getName(), new StringDataType("Processed Audio File Content Id"), null);
			addVariable(stringVariables, Repository.TRANSLATION_AUDIO_CONTENT_STATUS.getName(), Repository.TRANSLATION_AUDIO_CONTENT_STATUS.getName(), new IntDataType(0), null);
			addVariable(stringVariables, Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER.getName(), Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER.getName(), new BooleanDataType(false), null);
			addVariable(stringVariables, Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID.getName(), Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID.getName(), new StringDataType("Text Image Content Id"), null);
			addVariable(stringVariables, Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getName(), Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getName(), new IntDataType(0), null);
			addVariable(stringVariables, Repository.TRANSLATION_DEPENDENT_CONTENT_ID.getName(), Repository.TRANSLATION_DEPENDENT_CONTENT_ID.getName(), new StringDataType("Dependent Content Id"), null);
			addVariable(stringVariables, Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS.getName(), Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS.getName(), new IntDataType(0), null);
		}

		// custom fields
		for(int i = 0; i < customFields.size(); i++)
		{
			DataObjectDeclaration customField = customFields.get(i);

			// The counter is 1-based, so the third custom field gets the initial value "Custom
			// Value 3".
			Integer count = i + 1;

			String customId = customField.getValue(Repository.CUSTOM_ID);
			String customFieldName = customField.getValue(Repository.CUSTOM_FIELD_NAME);

			// add-on variable
			addVariable(stringVariables, customFieldName, Repository.CUSTOM_FIELD.getName(), new StringDataType("Custom Value " + count.toString()), customId);
		}

		// other stuff
		addVariable(stringVariables, Repository.ROW_COUNTER.getName(), Repository.ROW_COUNTER.getName(), new IntDataType(1), null);
		addVariable(stringVariables, Repository.TRANSLATION_WORD_COUNT.getName(), Repository.TRANSLATION_WORD_COUNT.getName(), new IntDataType(1), null);
		addVariable(stringVariables, Repository.TRANSLATION_TM_TRANSLATED.getName(), Repository.TRANSLATION_TM_TRANSLATED.getName(), new BooleanDataType(false), null);

		// The maximum text length starts at 10 and the maximum pixel width at 100.
		addVariable(stringVariables, Repository.STRING_MAX_TEXT_LENGTH.getName(), Repository.STRING_MAX_TEXT_LENGTH.getName(), new IntDataType(10), null);
		addVariable(stringVariables, Repository.STRING_MAX_PIXEL_WIDTH.getName(), Repository.STRING_MAX_PIXEL_WIDTH.getName(), new IntDataType(100), null);
	}

	private void initFolderTextOutputVariables()
	{
		addVariable(folderVariables, Repository.FOLDER_NAME.getName(), Repository.FOLDER_NAME.getName(), new StringDataType("Folder Name"), null);
		// The script name is the literal "folderDescription", so the wrapped name
		// "<$folderDescription$>" can differ from the external name, which comes from
		// FOLDER_DESCRIPTION.
		addVariable(folderVariables, "folderDescription", Repository.FOLDER_DESCRIPTION.getName(), new StringDataType("Folder Description"), null);
		// Uses the literal name for both names, so its wrapped form matches REDIRECT_TO_FILE.
		addVariable(folderVariables, "redirectToFile", "redirectToFile", new StringDataType("testFile.txt"), null);

		addVariable(folderVariables, Repository.DATA_OBJECT_PATH.getName(), Repository.DATA_OBJECT_PATH.getName(), new StringDataType("Folder\\Subfolder\\"), null);
	}

	private void initFileTextOutputVariables()
	{
		addVariable(fileVariables, Repository.PROJECT_NAME.getName(), Repository.PROJECT_NAME.getName(), new StringDataType("Project Name"), null);
		// The date and time are read once, when this object is constructed, and do not change
		// afterwards unless a setter overwrites them.
		addVariable(fileVariables, Repository.CURRENT_DATE_TIME.getName(), Repository.CURRENT_DATE_TIME.getName(), new StringDataType(StringUtility.getNowDateTimeAsString(false)), null);
		addVariable(fileVariables, Repository.LANGUAGE_NAME.getName(), Repository.LANGUAGE_NAME.getName(), new StringDataType("Language"), null);
		addVariable(fileVariables, Repository.COUNTRY_CODE.getName(), Repository.COUNTRY_CODE.getName(), new StringDataType("xx"), null);
		addVariable(fileVariables, Repository.LANGUAGE_CODE.getName(), Repository.LANGUAGE_CODE.getName(), new StringDataType("XX"), null);
		addVariable(fileVariables, Repository.USER_NAME.getName(), Repository.USER_NAME.getName(), new StringDataType("User Name"), null);
		// The only file variable whose initial value comes from a constructor argument.
		addVariable(fileVariables, Repository.PROJECT_ID.getName(), Repository.PROJECT_ID.getName(), new StringDataType(projectId), null);
		addVariable(fileVariables, Repository.BUILD_FOLDERS.getName(), Repository.BUILD_FOLDERS.getName(), new StringDataType("/Strings/Folder1;/Strings/Folder2;"), null);
		addVariable(fileVariables, Repository.BUILD_FOLDER_PATH.getName(), Repository.BUILD_FOLDER_PATH.getName(), new StringDataType("Strings/Folder1/"), null);
		addVariable(fileVariables, Repository.BUILD_FOLDER_NAME.getName(), Repository.BUILD_FOLDER_NAME.getName(), new StringDataType("Folder1"), null);
	}

	/**
	 * Changes the given variable in place: it wraps the name in "<$" and "$>", records the
	 * external name and id (null for most entries), and appends the variable to the list.
	 * Duplicate names are not rejected.
	 */
	private void addVariable(List<Variable> variables, String variableName, String realVariableName, Variable variable, String id)
	{
		variable.setVariableName("<$" + variableName + "$>");
		variable.setExternalVariableName(realVariableName);
		variable.setExternalVariableId(id);
		variables.add(variable);
	}
}
