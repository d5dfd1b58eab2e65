/*
 * Implements a script function named setValue that takes two string arguments, a column name and a
 * value, and writes the value into the string object the script is running against. process parses
 * the arguments and requires exactly two strings, recording a syntax error otherwise. execute runs
 * only while the script is executing and the arguments were validated. It resolves the column
 * through a context variable and finds the string's data object, either managed by DataController
 * or still unsaved in the view. It then branches on the variable's external name and id to write
 * source text, a translation field, a custom field or a plain field, and refreshes the table row.
 * It returns an empty string value on every path.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.validationScript.functions;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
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

public class Function_setValue extends Function {

	public static final String NAME = "setValue";
	
	public Function_setValue() {
		super(NAME);
	}

	@Override
	public void process(String script, PC pc, ScriptInformation scriptInfo) {

		// The counter is captured before parsing, so a wrong-count error spans from the function's
		// start to wherever parsing left the counter.
		int startIndex = pc.counter;
		
		if (!processArguments(script, pc, scriptInfo))
			return;

		// Nothing follows validation; its lasting effect is the validArguments flag that execute
		// reads later.
		if (!isArgumentsValid(startIndex, pc, scriptInfo))
			return;
		
	}

	private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo) {

		// A null list means argument parsing produced nothing, and no further error is added here.
		if (arguments == null)
			return false;
		
		// Example: setValue("Comment", "x") passes both checks, while setValue("Comment") records
		// the wrong-count error.
		if (arguments.size() == 2) {

			if (!isArgumentValid(0, STRING_TYPE, NAME, startIndex, pc, scriptInfo))
				return false;

			if (!isArgumentValid(1, STRING_TYPE, NAME, startIndex, pc, scriptInfo))
				return false;
			
			// execute checks this flag before it casts and reads the arguments.
			validArguments = true;
			return validArguments;
			
		} else {
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The setValue-function must have 2 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

	}

	@Override
	public DataType<?> execute(ScriptInformation scriptInfo) {

		StringDataType retVal = new StringDataType("");
		// When the script is only being checked and not run, nothing is written and the empty
		// value comes back.
		if (! scriptInfo.isExecuting())
			return retVal;
		
		if (validArguments) {
			int arg = 0;
			// The casts rely on isArgumentsValid having checked both arguments against
			// STRING_TYPE.
			StringDataType strArg = (StringDataType) arguments.get(arg++);
			String columnName = strArg.getValue();
			
			strArg = (StringDataType) arguments.get(arg++);
			String value = strArg.getValue();

			try {

				// Column variables are stored under the wrapped name, so column "Comment" is
				// looked up as "<$Comment$>". The variable's external name and id choose the
				// branch below.
				Variable variable = context.getVariable("<$"+columnName+"$>");
				String name = variable.getExternalVariableName();
				String id = variable.getExternalVariableId();
				
				Variable varStringId = context.getVariable("<$"+Repository.STRING_ID.getName()+"$>");
				String stringId = varStringId.getValueAsString();
				DataObject stringDataObject;
				
				StringCenterView stringCenterView = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
				// Objects that DataController does not manage are taken from the view's unsaved
				// objects instead.
				if (DataController.isDataObjectManaged(stringId))
					stringDataObject = DataController.getDataObject(stringId);
				else
					stringDataObject = stringCenterView.getUnsavedDataObject(stringId);
				
				if (stringDataObject != null) {
					
					StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData(); 
					
					// Source text goes into the translation text field of the source-language
					// object, and only while the source language lock is off.
					if (name.equals(Repository.SOURCE_LANGUAGE_TEXT.getName())) {
						
						if (! stringSnapshot.isSourceLanguageLockEnabled()) {
							DataObject dataObject = stringSnapshot.getSourceLanguageDataObject();
							dataObject.editSnapshotData();
							dataObject.setDataValue(Repository.TRANSLATION_TEXT.getName(), value);
							stringCenterView.updateDataObjectInTable(dataObject, true);
						}
						
					
					} else if ((id != null) && (id.length() == 4)) {
						
						if (name.equals(Repository.TARGET_LANGUAGE_TEXT.getName()))
							name = Repository.TRANSLATION_TEXT.getName();
						
						DataObject translationDataObject = stringSnapshot.getTranslationDataObject(id);
						// The write happens only if the translation exists and actually has the
						// field.
						if ((translationDataObject != null) && (translationDataObject.getDataField(name, false) != null)) {
							
							translationDataObject.editSnapshotData();
							translationDataObject.setDataValue(name, value);
							stringCenterView.updateDataObjectInTable(translationDataObject, true);
							// Of the four branches, only this one also marks the object as
							// changed.
							translationDataObject.setDataChanged(true);
						}
						
					} else if ((id != null) && (id.length() > 4)) {
						
						stringDataObject.editSnapshotData();
						stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();
						stringSnapshot.setCustomFieldValue(id, value);
						stringCenterView.updateDataObjectInTable(stringDataObject, true);
						
					} else {

						// With a null or shorter id, the name is treated as a field on the string
						// object itself and is written only if that field exists.
						if (stringDataObject.getDataField(name, false) != null) {
							stringDataObject.editSnapshotData();
							stringDataObject.setDataValue(name, value);
							stringCenterView.updateDataObjectInTable(stringDataObject, true);
						}
						
					}
				}

			} catch (Exception e) {
					// Any exception during the lookups or writes is reported as a syntax error
					// spanning beginIndex to endIndex instead of being propagated.
					SyntaxError syntaxError = new SyntaxError("The arguments for the setValue-function is wrong: "+ e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
					scriptInfo.getSyntaxErrors().add(syntaxError);
			}
			
		}
		return retVal;
	}

}
