package com.galdevia.server.common.locScript.functions.map;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.MapDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

/**
 * Script function map.clear empties the map held in the variable the call is made on. It takes no
 * arguments and always returns null.
 */
public class Function_map_clear extends Function {

	public final static String NAME = "map.clear";

	public Function_map_clear() {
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
		// No syntax error is added here when there are no arguments.
		if(arguments == null) {
			return false;
		}
		else if(arguments.size() != 0) {
			//error: wrong number of arguments
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The map.clear-function must have no arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

		//valid arguments 
		validArguments = true;
		// execute does nothing unless the flag was set on this path.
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

			try {
				//get map from variable
				DataType<?> dataType = variable.getDataType();
				// A variable holding anything other than a map is left alone and no error is
				// added.
				if(dataType instanceof MapDataType) {
					MapDataType map = (MapDataType)dataType;
					map.clear();
				}

			}
			catch(Exception e) {
				//error: some of the arguments are wrong
				SyntaxError syntaxError = new SyntaxError("The arguments for the " + NAME + "-method is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInfo.getSyntaxErrors().add(syntaxError);
			}
		}

		return retVal;
	}
}
