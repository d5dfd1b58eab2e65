package com.galdevia.server.common.locScript.functions.map;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.MapDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

/**
 * Script function map.remove removes one key from the map of the variable the call is made on. It
 * returns null in every case.
 */
public class Function_map_remove extends Function {

	public final static String NAME = "map.remove";

	public Function_map_remove() {
		super(NAME);
	}
	@Override
	public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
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
		else if(arguments.size() == 1) {
			// Besides the count, argument 0 also goes through the inherited isArgumentValid check.
			// A false result stops validation, and no error is added here.
			if(!isArgumentValid(0, INT_TYPE, NAME, startIndex, pc, scriptInfo)) {
				return false;
			}
		}
		else {
			//error: wrong number of arguments
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The " + NAME + "-function must have 1 argument.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			// Any count other than exactly one is reported as an error spanning the call.
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

		//valid arguments 
		validArguments = true;
		return validArguments;
	}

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
			//arg0: key
			int arg = 0;
			// Validation guarantees exactly one argument here.
			DataType<?> key = arguments.get(arg++);

			try {
				//get map from variable
				DataType<?> dataType = variable.getDataType();
				// A variable that holds no map is left unchanged and no error is added.
				if(dataType instanceof MapDataType) {
					MapDataType map = (MapDataType)dataType;

					//remove from map
					map.remove(key);

				}

			}
			catch(Exception e) {
				//error: some of the arguments are wrong
				SyntaxError syntaxError = new SyntaxError("The arguments for the " + NAME + "-method is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				// The exception message is recorded as a syntax error over beginIndex to endIndex.
				scriptInfo.getSyntaxErrors().add(syntaxError);
			}
		}

		return retVal;
	}
}
