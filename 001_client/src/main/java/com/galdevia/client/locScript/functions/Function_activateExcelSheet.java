/*
 * Passes one script string to BuildGenerator.setActiveExcelSheet while a script executes. process
 * parses and validates the arguments, setting validArguments only for exactly one string. execute
 * acts only when that flag is set and the script is executing. The cell-formatting functions in
 * this package fetch their target through BuildGenerator.getActiveExcelSheet, so the sheet they
 * format depends on BuildGenerator's active sheet at the time they run.
 */
package com.galdevia.client.locScript.functions;

import com.galdevia.client.exporters.BuildGenerator;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class Function_activateExcelSheet extends Function {

	public static final String NAME = "activateExcelSheet";
	
	public Function_activateExcelSheet() {
		super(NAME);
	}
	
	@Override
	public void process(String content, PC pc, ScriptInformation scriptInformation) {

		// Recorded before parsing advances the counter, so errors span from the start of the call.
		int beginCounter = pc.counter;
		
		// process arguments
		if (!processArguments(content, pc, scriptInformation)) {
			return;
		}
				
		// do some validation
		if (!isArgumentsValid(beginCounter, pc, scriptInformation))
			return;		
	}

	private boolean isArgumentsValid(int beginIndex, PC pc, ScriptInformation scriptInformation) {
		if (arguments == null)
			return false;

		// A wrong count is reported in the else branch below; a wrong type is reported inside
		// isArgumentValid.
		if (arguments.size() == 1) {

			// argument type 0 = string
			if (!isArgumentValid(0, STRING_TYPE, Function_activateExcelSheet.NAME, beginIndex, pc, scriptInformation))
				return false;
			
			validArguments = true;
		}
		else {
			// Forget about it. There is too many or to few arguments
			SyntaxError se = new SyntaxError("Wrong number of arguments. The activateExcelSheet-function must have 1 arguments.", beginIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInformation.getSyntaxErrors().add(se);			
			return false;							
		}
		
		return validArguments;
	}

	@Override
	public DataType<?> execute(ScriptInformation scriptInformation) {
		// The function produces no value of its own; the empty string is returned on every path.
		StringDataType retVal = new StringDataType("");
		if (scriptInformation.isExecuting() && validArguments) {
		    // argument 1 (sheet name)
		    int arg = 0;
			StringDataType strArg = (StringDataType)arguments.get(arg++);
			String sheetName = strArg.getValue();
			
		    try {
		    	// Any exception from BuildGenerator is recorded as a syntax error carrying its
		    	// message, and the script keeps running.
		    	BuildGenerator.setActiveExcelSheet(sheetName);
			} 
			catch (Exception e) {
				SyntaxError se = new SyntaxError("The arguments for the activateExcelSheet-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInformation.getSyntaxErrors().add(se);			
			}		    
		}
		return retVal;
	}

}
