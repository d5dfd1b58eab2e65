/*
 * Builds the list of script variables a cell-renderer script can read for one project, and lets
 * callers fill in or clear their values. Each Variable has a script-facing name wrapped in <$ and
 * $>, plus an external name and id that the setter and getter match on. Fixed string fields come
 * first, then one translation text variable per non-source project language, then one variable per
 * custom field. The list is built once in the constructor; after that only values change, through
 * setVariableValue and clearVariables.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript;

import static com.galdevia.server.common.Repository.*;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.server.common.locScript.dataTypes.BooleanDataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.Variable;

import java.util.ArrayList;
import java.util.List;

public class StringTypeScriptVariables {

    /**
     * Order follows initVariables: fixed fields, then translations, then custom fields.
     * getVariable returns the first match in that order.
     */
    private List<Variable> variables;

    public StringTypeScriptVariables(String projectId) {
	variables = new ArrayList<Variable>();
	initVariables(projectId);
    }

    public List<Variable> getVariables() {
	return variables;
    }

    /**
     * Resets every variable, including the int and boolean ones, through setStringValue with an
     * empty string.
     */
    public void clearVariables() {
	for (int i = 0; i < variables.size(); i++) {
	    variables.get(i).setStringValue("");
	}
    }

    /**
     * A name and id with no matching variable is ignored, so setting a field the project does not
     * define does nothing.
     */
    public void setVariableValue(String variableName, String id, String value) {
	Variable variable = getVariable(variableName, id);
	if (variable != null) {
	    variable.setStringValue(value);
	}
    }

    /**
     * Linear search on external name and id. A null id becomes an empty string, the same way
     * addVariable stores variables without an id, so fixed fields can be found with either null or
     * "".
     */
    public Variable getVariable(String variableName, String id) {
	Variable variable = null;
	id = (id == null ? "" : id);
	for (int i = 0; i < variables.size(); i++) {
	    variable = variables.get(i);
	    if (variable.getExternalVariableName().equals(variableName) && variable.getExternalVariableId().equals(id)) {
		break;
	    }
	    // Cleared on each mismatch so that a loop ending without a match returns null rather than
	    // the last variable examined.
	    variable = null;
	}
	return variable;
    }

    @SuppressWarnings("deprecation")
    private void initVariables(String projectId) {
	Project project = ProjectManager.getProject(projectId);

	/* STRINGS */
	addVariable(variables, STRING_ID.getName(), STRING_ID.getName(), new StringDataType(""), null);
	addVariable(variables, STRING_IDENTIFIER_NAME.getName(), STRING_IDENTIFIER_NAME.getName(),
		new StringDataType(""), null);
	addVariable(variables, SOURCE_LANGUAGE_TEXT.getName(), SOURCE_LANGUAGE_TEXT.getName(),
		new StringDataType(""), null);
	addVariable(variables, STRING_PRIORITY.getName(), STRING_PRIORITY.getName(), new IntDataType(0), null);
	addVariable(variables, STRING_DESCRIPTION.getName(), STRING_DESCRIPTION.getName(),
		new StringDataType(""), null);
	addVariable(variables, STRING_MAX_TEXT_LENGTH.getName(), STRING_MAX_TEXT_LENGTH.getName(),
		new IntDataType(0), null);
	addVariable(variables, STRING_MAX_PIXEL_WIDTH.getName(), STRING_MAX_PIXEL_WIDTH.getName(),
		new IntDataType(0), null);
	addVariable(variables, STRING_TOKEN_RULE.getName(), STRING_TOKEN_RULE.getName(), new StringDataType(""),
		null);
	addVariable(variables, FONT_ID.getName(), FONT_ID.getName(), new StringDataType(""), null);
	addVariable(variables, DATA_UPDATED_TIME.getName(), DATA_UPDATED_TIME.getName(), new StringDataType(""),
		null);
	addVariable(variables, MODIFIED_BY.getName(), MODIFIED_BY.getName(), new StringDataType(""), null);
	addVariable(variables, STRING_TYPE.getName(), STRING_TYPE.getName(), new IntDataType(0), null);
	addVariable(variables, DATA_CHILD_ORDER.getName(), DATA_CHILD_ORDER.getName(), new IntDataType(0), null);
	addVariable(variables, DIALOGUE_CHARACTER_ID.getName(), DIALOGUE_CHARACTER_ID.getName(),
		new StringDataType(""), null);
	addVariable(variables, DIALOGUE_CHARACTER_NAME.getName(), DIALOGUE_CHARACTER_NAME.getName(),
		new StringDataType(""), null);
	addVariable(variables, AUDIO_EFFECT_CHAIN_ID.getName(), AUDIO_EFFECT_CHAIN_ID.getName(),
		new StringDataType(""), null);
	addVariable(variables, AUDIO_EFFECT_CHAIN_NAME.getName(), AUDIO_EFFECT_CHAIN_NAME.getName(),
		new StringDataType(""), null);
	addVariable(variables, STRING_HAS_ATTACHMENT.getName(), STRING_HAS_ATTACHMENT.getName(),
		new BooleanDataType(false), null);
	addVariable(variables, FOLDER_NAME.getName(), FOLDER_NAME.getName(), new StringDataType(""), null);
	addVariable(variables, FOLDER_PATH.getName(), FOLDER_PATH.getName(), new StringDataType(""), null);

	/* TRANSLATIONS */
	List<String> languages = project.getProjectLanguages();
	for (int i = 0; i < languages.size(); i++) {
	    // Languages that DataController cannot resolve get no variable.
	    DataObject langageDataObject = DataController.getDataObject(languages.get(i));
	    if (langageDataObject != null) {
		boolean isSourceLanguage = langageDataObject.getDataValueBool(IS_SOURCE_LANGUAGE);
		if (isSourceLanguage == false) {
		    String languageName = langageDataObject.getDataValue(LANGUAGE_NAME);
		    String languageCode = langageDataObject.getDataValue(LANGUAGE_CODE);
		    String countryCode = langageDataObject.getDataValue(COUNTRY_CODE);
		    addVariable(variables, languageName + " " + TRANSLATION_TEXT.getName(),
			    TRANSLATION_TEXT.getName(), new StringDataType(languageName + " Text"), languageCode
				    + countryCode);
		}
	    }
	}

	/* CUSTOM VALUES */
	List<String> customFields = project.getCustomFields();
	for (int i = 0; i < customFields.size(); i++) {
	    DataObject customFieldDataObject = DataController.getDataObject(customFields.get(i));
	    if (customFieldDataObject == null) {
		continue;
	    }
	    // count is the 1-based position in the project's list, not a running count of added
	    // fields. If the first entry is unresolved, the next field still gets the default Custom
	    // Value 2.
	    Integer count = i + 1;
	    String customId = customFieldDataObject.getDataValue(CUSTOM_ID);
	    String customFieldName = customFieldDataObject.getDataValue(CUSTOM_FIELD_NAME);
	    // All custom fields share the CUSTOM_FIELD external name and are told apart by their
	    // custom id.
	    addVariable(variables, customFieldName, CUSTOM_FIELD.getName(), new StringDataType("Custom Value "
		    + count.toString()), customId);
	}
    }

    /**
     * The <$...$> wrapper is the form used in script text. The external name and id, with null
     * stored as an empty string, are what getVariable matches on.
     */
    private void addVariable(List<Variable> variables, String variableName, String realVariableName,
	    Variable variable, String id) {
	id = (id == null ? "" : id);
	variable.setVariableName("<$" + variableName + "$>");
	variable.setExternalVariableName(realVariableName);
	variable.setExternalVariableId(id);
	variables.add(variable);
    }

}
