/*
 * Provides a script function with one argument that returns a field of the current string as it
 * was before edits, read through getOriginalDataValue or the original snapshot. The argument names
 * a script column, and execute resolves it to the context variable <$name$>. It reads the string
 * id from the STRING_ID variable and uses the strings view's unsaved copy of that string when one
 * exists, otherwise the data controller's copy. The field's external name and id then decide
 * whether the value comes from the source-language object, a translation object, a custom field or
 * the string itself.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.validationScript.functions;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class Function_getOriginalValue extends Function {
	public static final String NAME = "getOriginalValue";

	public Function_getOriginalValue() {
		super(NAME);
	}

	@Override
	public void process(String name, PC pc, ScriptInformation scriptInfo) {		
		int startIndex = pc.counter;
		
		if(!processArguments(name, pc, scriptInfo)){
			return;
		}
		
		if (!isArgumentsValid(startIndex, pc, scriptInfo)) {
			return;
		}
	}
	
	private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo){
		// No syntax error is added for a null argument list, and validArguments is not set here.
		if (arguments == null) {
			return false;
		}
		
		if (arguments.size() == 1) {
			if (!isArgumentValid(0, STRING_TYPE, NAME, startIndex, pc, scriptInfo)) return false;
				
			validArguments = true;
		} else {
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The " + NAME + "-function must have 1 argument.",
					startIndex,
					pc.counter, 
					SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			
			return false;
		}
		
		return validArguments;
	}

	@Override
	public DataType<?> execute(ScriptInformation scriptInfo){
		StringDataType retVal = new StringDataType("");
		
		if(!scriptInfo.isExecuting() || !validArguments){
			return retVal;
		}
		
		int arg = 0;
		// Index 0 is the argument checked against STRING_TYPE during parsing; for example,
		// "Comment" makes the lookup below use <$Comment$>.
		StringDataType strArg = (StringDataType) arguments.get(arg++);
		String columnName = strArg.getValue();
		
		try {
			StringCenterView stringCenterView = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
			
			Variable varStringId = context.getVariable("<$" + Repository.STRING_ID.getName() + "$>");
			String stringId = varStringId.getValueAsString();
			
			// Strings the data controller does not manage are skipped, and the function returns an
			// empty string.
			if (DataController.isDataObjectManaged(stringId)) {
				Variable variable = context.getVariable("<$" + columnName + "$>");
			
				String name = variable.getExternalVariableName();
				String id = variable.getExternalVariableId();
				
				DataObject stringDataObject;
				if (stringCenterView.isUnsavedDataObject(stringId)) {
					stringDataObject = stringCenterView.getUnsavedDataObject(stringId);
				} else {
					stringDataObject = DataController.getDataObject(stringId);
				}
				StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();
	
				// source
				if (name.equals(Repository.SOURCE_LANGUAGE_TEXT.getName())){
					DataObject dataObject = stringSnapshot.getSourceLanguageDataObject();
					String value = dataObject.getOriginalDataValue(Repository.TRANSLATION_TEXT.getName());
					retVal.setStringValue(value);
				} else {
					// target
					if (name.equals(Repository.TARGET_LANGUAGE_TEXT.getName())){
						// After this rename, the id checks below resolve the target-language
						// column like any other translation field.
						name = Repository.TRANSLATION_TEXT.getName();
					}
	
					// translation
					if (id != null && id.length() == 4) {
						DataObject translationDataObject = stringSnapshot.getTranslationDataObject(id);
						if (translationDataObject != null) {
							String value = translationDataObject.getOriginalDataValue(name);
							retVal.setStringValue(value);
						}
					// custom field
					} else if (id != null && id.length() > 4){
						// Custom field values come from the original snapshot rather than the
						// current one used above, and nothing is set when that snapshot is null.
						SnapshotData snapshotData = stringDataObject.getOriginalSnapshotData();
						if (snapshotData != null) {
							String value = ((StringSnapshot) snapshotData).getCustomFieldValue(id);
							retVal.setStringValue(value);
						}
					// normal field
					} else {
						String value = stringDataObject.getOriginalDataValue(name);
						retVal.setStringValue(value);
					}
				}
			}
		} catch (Exception e) {
			SyntaxError syntaxError = new SyntaxError(
					"The arguments for the " + NAME + "-function is wrong: " + e.getMessage(), 
					beginIndex,
					endIndex, 
					SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
		}
		
		return retVal;
	}
}
