/*
 * Implements the script function setExcelColumnWidth, which sets the width of one column in the
 * worksheet from BuildGenerator.getActiveExcelSheet. process parses the arguments, and
 * isArgumentsValid requires exactly two ints and sets the inherited validArguments flag on
 * success. execute acts only when that flag is set and the script is executing, and returns an
 * empty string either way.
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
 * Set the width of an Excel column
 * 
 * Arguments: &lt;columnIndex&gt; &lt;width&gt;
 * 
 */
public class Function_setExcelColumnWidth extends Function
{
	public static final String NAME = "setExcelColumnWidth";
	
	public Function_setExcelColumnWidth()
	{
		super(NAME);
	}
	
	@Override
	public void process(String code, PC pc, ScriptInformation scriptInfo)
	{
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
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The setExcelColumnWidth-function must have 2 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}
		
		//check arguments
		if(!isArgumentValid(0, INT_TYPE, NAME, startIndex, pc, scriptInfo)) {
			return false;
		}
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
		// The first int is the column index and the second is the width, matching the order
		// validated above.
		IntDataType intArg = (IntDataType)arguments.get(arg++);
		int column = intArg.getValue();
		intArg = (IntDataType)arguments.get(arg++);
		int width = intArg.getValue();
		
		//set width
		try {
			Worksheet sheet = BuildGenerator.getActiveExcelSheet();
			
			//set width
			if(sheet != null) {
				// The int width is widened to the double Aspose expects, so 20 becomes 20.0 and
				// fractional widths cannot be given from a script.
				sheet.getCells().setColumnWidth(column, width);
			}
			
		} catch (Exception e) {
			// Exceptions from the library, for example for a column index it rejects, are turned
			// into a syntax error carrying the exception message.
			SyntaxError syntaxError = new SyntaxError("The arguments for the setExcelColumnWidth-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
		}
		
		return retVal;
	}
}
