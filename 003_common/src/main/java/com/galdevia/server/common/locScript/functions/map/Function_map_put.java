package com.galdevia.server.common.locScript.functions.map;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.MapDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

/**
 * Script function map.put stores a value under a key in the map of the variable the call is made
 * on. It returns null even on success.
 */
public class Function_map_put extends Function {

	public final static String NAME = "map.put";

	public Function_map_put() {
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
		else if(arguments.size() != 2) {
			//error: wrong number of arguments
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The map.put-function must have 2 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

		//valid arguments 
		validArguments = true;
		return validArguments;
	}

	/**
	 * The call without an object name does nothing.
	 */
	@Override
	public DataType<?> execute(ScriptInformation scriptInfo) {
		return null;
	}

	@Override
	public DataType<?> execute(String objectName, ScriptInformation scriptInfo) {
		//objectname is inserted by the parser = the name of the variable which will be used in the function
		//get the variable
		Variable variable = context.getVariable(objectName);
	
		//process the function if the arguments is valid
		if((variable != null) && validArguments) {
			int arg = 0;

			// Argument order is fixed: the first argument is the key and the second is the value.
			DataType<?> key = arguments.get(arg++);
			DataType<?> data = arguments.get(arg++);

			try {
				//get map from variable
				DataType<?> dataType = variable.getDataType();
				// A variable that holds no map is skipped without an error.
				if(dataType instanceof MapDataType) {
					MapDataType map = (MapDataType)dataType;
					map.put(key, data);
				}

			}
			catch(Exception e) {
				//error: some of the arguments are wrong
				SyntaxError syntaxError = new SyntaxError("The arguments for the " + NAME + "-method is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				// Exceptions from put become syntax errors spanning beginIndex to endIndex.
				scriptInfo.getSyntaxErrors().add(syntaxError);
			}
		}

		return null;
	}
}
