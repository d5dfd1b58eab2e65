/*
 * A script function, getDataFieldValue, that reads one named value from a data object managed by
 * DataController. process parses the arguments and then requires exactly two strings: field name
 * first, then data object id. Each failure records a SyntaxError spanning the call, and the
 * inherited validArguments flag is set to true only when both checks pass. execute returns an
 * empty string unless it is executing with valid arguments and the id is managed. It first asks
 * for a data field of that name and otherwise falls back to the object's own value of that name.
 * For example, getDataFieldValue("title", id) yields the field's value, else the object value
 * "title", else "".
 */
package com.galdevia.client.locScript.functions;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;
import com.galdevia.server.common.maple.MapleDataField;

public class Function_GetDataFieldValue extends Function {

	public final static String NAME = "getDataFieldValue";

	public Function_GetDataFieldValue() {
		super(NAME);
	}

	public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {

		// Recorded before argument parsing moves pc.counter, so errors span the whole call.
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

		// Any count other than two is recorded once, and the type checks are skipped.
		if (arguments.size() != 2) {
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The getDataFieldValue-function takes 2 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

		// check parameter types
		if (!(arguments.get(0) instanceof StringDataType)) {
			SyntaxError syntaxError = new SyntaxError("The first argument of the getDataFieldValue-function must be a string or a string data type.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

		if (!(arguments.get(1) instanceof StringDataType)) {
			SyntaxError syntaxError = new SyntaxError("The second argument of the getDataFieldValue-function must be a string or a string data type.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

		// This is the only place the flag changes; failed checks return without resetting it.
		validArguments = true;
		return validArguments;
	}

	public DataType<?> execute(ScriptInformation scriptInfo) {
		StringDataType retVal = new StringDataType("");

		if (!scriptInfo.isExecuting() || !validArguments) {
			return retVal;
		}

		// Get field name
		StringDataType argVal0 = (StringDataType) arguments.get(0);
		// The argument order is field name first and id second.
		String fieldName = argVal0.getValue();

		// Get data object id
		StringDataType argVal1 = (StringDataType) arguments.get(1);
		String dataId = argVal1.getValue();

		DataObject dataObject;
		try {

			// Find the data object
			if (DataController.isDataObjectManaged(dataId)) {
				dataObject = DataController.getDataObject(dataId);

				// A found data field takes priority over the data object's own value of the same
				// name.
				MapleDataField dataField = dataObject.getDataField(fieldName, false);

				if (dataField != null) {
					retVal.setValue(dataField.getValue());
				} else {
					String value = dataObject.getDataObjectValue(fieldName);
					// When neither source has a value, the result stays "".
					if (value != null) {
						retVal.setValue(value);
					}
				}
			}

		} catch (Exception e) {
			// An exception is recorded at the inherited beginIndex/endIndex, and whatever retVal
			// holds is still returned.
			SyntaxError syntaxError = new SyntaxError("The arguments for the getDataFieldValue-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
		}

		return retVal;
	}

}
