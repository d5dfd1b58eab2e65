/*
 * A script function, getContentFileName, that returns the content file path of a managed data
 * object. process reads the arguments and then accepts exactly one string argument, the content
 * id. Each rejected case records a SyntaxError spanning the call, and the inherited validArguments
 * flag is set to true only on success. execute looks the id up through DataController and asks
 * ContentManager for the path.
 */
package com.galdevia.client.locScript.functions;

import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class Function_GetContentFileName extends Function {

	public final static String NAME = "getContentFileName";

	public Function_GetContentFileName() {
		super(NAME);
	}

	public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {

		// Taken before processArguments advances the counter, so errors start at the call.
		int startIndex = pc.counter;

		if (!processArguments(scriptText, pc, scriptInfo)) {
			return;
		}

		if (!isArgumentsValid(startIndex, pc, scriptInfo)) {
			return;
		}

		return;
	}

	/**
	 * Checking the arguments
	 */
	private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo) {

		if (arguments == null) {
			return false;
		}

		// Any argument count other than one is recorded here, and the type check is skipped.
		if (arguments.size() != 1) {
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The getContentFileName-function only take 1 argument (contentId as a String).", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

		// check parameter types
		boolean dataTypeWrong = false;
		// Only the first argument is type-checked, so a type error message always reads "first".
		String errText = "";

		if (!(arguments.get(0) instanceof StringDataType)) {
			errText = "first";
			dataTypeWrong = true;
		}

		if (dataTypeWrong) {
			SyntaxError syntaxError = new SyntaxError("The " + errText + " argument of getContentFileName-function must be a string or a string variable.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

		validArguments = true;
		return true;
	}

	public DataType<?> execute(ScriptInformation scriptInfo) {
		// The empty string is returned when not executing, with invalid arguments, for an empty
		// id, or for an id not managed by DataController.
		StringDataType retVal = new StringDataType("");

		if (!scriptInfo.isExecuting() || !validArguments) {
			return retVal;
		}

		StringDataType argVal0 = (StringDataType) arguments.get(0);
		String contentId = argVal0.getValue();

		try {

			// An empty id skips the lookup and keeps the empty result.
			if (!contentId.equals("")) {
				// Get content data object
				if (DataController.isDataObjectManaged(contentId)) {
					DataObject contentDataObject = DataController.getDataObject(contentId);

					String fileName = ContentManager.getContentFilePath(contentDataObject);
					retVal.setValue(fileName);
				}
			}

		} catch (Exception e) {
			SyntaxError syntaxError = new SyntaxError("The argument for the getContentFileName-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			// On an exception this returns null instead of retVal, so callers get no value at all
			// rather than an empty string.
			return null;
		}

		return retVal;
	}

}
