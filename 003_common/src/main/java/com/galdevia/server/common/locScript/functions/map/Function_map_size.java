package com.galdevia.server.common.locScript.functions.map;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.MapDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

/**
 * Script function map.size takes no arguments and returns the entry count of the variable's map as
 * an IntDataType.
 */
public class Function_map_size extends Function {

	public final static String NAME = "map.size";

	public Function_map_size() {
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
		else if(arguments.size() != 0) {
			//error: wrong number of arguments
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The "+NAME+"-function must have no arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

		//valid arguments 
		validArguments = true;
		return validArguments;
	}

	@Override
	public DataType<?> execute(ScriptInformation scriptInfo) {
		// The call without an object name always returns null.
		return null;
	}

	@Override
	public DataType<?> execute(String objectName, ScriptInformation scriptInfo) {
		// The result stays null when the variable is missing, the arguments were rejected, the
		// variable holds no map or reading the size throws.
		IntDataType retVal = null;

		//objectname is inserted by the parser = the name of the variable which will be used in the function
		//get the variable
		Variable variable = context.getVariable(objectName);
	
		//process the function if the arguments is valid
		if((variable != null) && validArguments) {
			try {
				//get map from variable and read its size
				DataType<?> dataType = variable.getDataType();
				if(dataType instanceof MapDataType) {
					MapDataType map = (MapDataType)dataType;
					retVal = map.size();
				}
			}
			catch(Exception e) {
				//error: some of the arguments are wrong
				SyntaxError syntaxError = new SyntaxError("The arguments for the " + NAME + "-method is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				// Failures while reading the size are recorded as syntax errors over beginIndex to
				// endIndex.
				scriptInfo.getSyntaxErrors().add(syntaxError);
			}
		}

		return retVal;
	}
}
