package com.galdevia.server.common.locScript.functions.map;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.MapDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

/**
 * Script function map.get looks up one key in the map of the variable the call is made on and
 * returns the stored value.
 */
public class Function_map_get extends Function {

	public final static String NAME = "map.get";

	public Function_map_get() {
		super(NAME);
	}
	@Override
	public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
		// Recorded before the arguments are consumed, so an argument-count error spans the whole
		// call.
		int startIndex = pc.counter;

		//process arguments
		if(!processArguments(scriptText, pc, scriptInfo)) {
			return;
		}

		//is arguments valid?
		if(!isArgumentsValid(startIndex, pc, scriptInfo)) {
			return;
		}
	}

	private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo) {
		if(arguments == null) {
			return false;
		}
		else if(arguments.size() != 1) {
			//error: wrong number of arguments
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The map.get-function must have 1 argument.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}
		else {
			//valid arguments 
			validArguments = true;
			return validArguments;
		}
	}

	/**
	 * Map functions only run against a named variable, so this form always yields null.
	 */
	@Override
	public DataType<?> execute(ScriptInformation scriptInfo) {
		return null;
	}

	@Override
	public DataType<?> execute(String objectName, ScriptInformation scriptInfo) {
		DataType<?> retVal = null;

		//objectname is inserted by the parser = the name of the variable which will be used in the function
		//get the variable
		Variable variable = context.getVariable(objectName);
	
		//process the function if the arguments is valid
		if((variable != null) && validArguments) {
			int arg = 0;

			// The size check guarantees exactly one argument here, which is the key.
			DataType<?> key = arguments.get(arg++);

			try {
				//get map from variable
				DataType<?> dataType = variable.getDataType();
				// The result stays null when the variable is missing, the arguments were rejected
				// or the variable holds no map.
				if(dataType instanceof MapDataType) {
					MapDataType map = (MapDataType)dataType;
					retVal = map.get(key);
				}

			}
			catch(Exception e) {
				//error: some of the arguments are wrong
				SyntaxError syntaxError = new SyntaxError("The arguments for the " + NAME + "-method is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				// Runtime failures are recorded as syntax errors over the range from beginIndex to
				// endIndex.
				scriptInfo.getSyntaxErrors().add(syntaxError);
			}
		}

		return retVal;
	}
}
