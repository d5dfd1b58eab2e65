/*
 * Implements the script function setExcelRowHeight, the row counterpart of setExcelColumnWidth: it
 * sets one row's height in the worksheet from BuildGenerator.getActiveExcelSheet. process parses
 * the arguments, and isArgumentsValid demands two ints and sets the inherited validArguments flag.
 * execute applies the height only when that flag is set and the script is executing. The returned
 * value is always an empty string.
 */
package com.galdevia.client.locScript.functions;

import com.aspose.cells.Worksheet;
import com.galdevia.client.exporters.BuildGenerator;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

/**
 * Set the height of an Excel row
 * 
 * Arguments: &lt;rowIndex&gt; &lt;height&gt;
 * 
 */
public class Function_setExcelRowHeight extends Function
{
	public static final String NAME = "setExcelRowHeight";
	
	public Function_setExcelRowHeight()
	{
		super(NAME);
	}
	
	@Override
	public void process(String code, PC pc, ScriptInformation scriptInfo)
	{
		// Start of the argument text, used as the beginning of the error range if the count is
		// wrong.
		int startIndex = pc.counter;
		if(!processArguments(code, pc, scriptInfo)) {
			return;
		}
		
		//check arguments
		if(!isArgumentsValid(startIndex, pc, scriptInfo)) {
			return;
		}
	}
	
	//---------------------------------------------------------------------------------------------
	
	private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo)
	{
		//nothing was processed => problem stays the same
		if(arguments == null) {
			return false;
		}
		
		//check number of arguments
		if(arguments.size() != 2) {
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The setExcelRowHeight-function must have 2 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}
		
		//check arguments
		if(!isArgumentValid(0, INT_TYPE, NAME, startIndex, pc, scriptInfo)) {
			return false;
		}
		// Index 1 must also be an int, so a string height is rejected at parse time, not at
		// execution.
		if(!isArgumentValid(1, INT_TYPE, NAME, startIndex, pc, scriptInfo)) {
			return false;
		}
		
		//all okay
		validArguments = true;
		return validArguments;
	}
	
	//---------------------------------------------------------------------------------------------
	
	@Override
	public DataType<?> execute(ScriptInformation scriptInfo)
	{
		StringDataType retVal = new StringDataType("");
		
		//shall the function really execute?
		if(!scriptInfo.isExecuting() || !validArguments) {
			return retVal;
		}
		
		//get arguments
		int arg = 0;
		// The row index comes first and the height second, in the order the checks above used.
		IntDataType intArg = (IntDataType)arguments.get(arg++);
		int row = intArg.getValue();
		intArg = (IntDataType)arguments.get(arg++);
		int height = intArg.getValue();
		
		//set height
		try {
			Worksheet sheet = BuildGenerator.getActiveExcelSheet();
			
			//set height
			if(sheet != null) {
				// The int height is passed as the double Aspose expects, so 15 becomes 15.0.
				sheet.getCells().setRowHeight(row, height);
			}
			
		} catch (Exception e) {
			// A failure here, such as a row index the library refuses, is logged as a syntax
			// error, and the function still returns the empty string.
			SyntaxError syntaxError = new SyntaxError("The arguments for the setExcelRowHeight-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
		}
		
		return retVal;
	}
}
