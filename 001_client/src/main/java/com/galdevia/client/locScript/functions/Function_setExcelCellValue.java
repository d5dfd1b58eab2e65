/*
 * Implements the script function setExcelCellValue, which writes a string into one cell of the
 * worksheet given by BuildGenerator.getActiveExcelSheet. Work is split into two phases: process
 * reads the arguments through the inherited processArguments, then isArgumentsValid checks their
 * count and types and sets the inherited validArguments flag. execute reads that flag and the
 * script's executing state before touching the sheet, so it does nothing unless process succeeded
 * first. Every path returns an empty string.
 */
package com.galdevia.client.locScript.functions;

import com.aspose.cells.Cell;
import com.aspose.cells.Style;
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
 * Set a value to an Excel cell
 * 
 * Arguments: &lt;columnIndex&gt; &lt;rowIndex&gt; &lt;value&gt; // sets the value of a cell in the actual Excel worksheet
 * 
 */
public class Function_setExcelCellValue extends Function
{
	public static final String NAME = "setExcelCellValue";
	
	public Function_setExcelCellValue()
	{
		super(NAME);
	}
	
	@Override
	public void process(String code, PC pc, ScriptInformation scriptInfo)
	{
		// The counter before the arguments are read is kept so that a count error can cover the
		// span from here to where processArguments left the counter.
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
		if(arguments.size() != 3) {
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The setExcelCellValue-function must have 3 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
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
		if(!isArgumentValid(2, STRING_TYPE, NAME, startIndex, pc, scriptInfo)) {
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
		// These casts rely on isArgumentsValid having checked that indices 0 and 1 are ints and
		// index 2 is a string.
		IntDataType intArg = (IntDataType)arguments.get(arg++);
		int col = intArg.getValue();
		intArg = (IntDataType)arguments.get(arg++);
		int row = intArg.getValue();
		StringDataType strArg = (StringDataType)arguments.get(arg++);
		String value = strArg.getValue();
		
		//set cell value
		try {
			Worksheet sheet = BuildGenerator.getActiveExcelSheet();
			
			//set cell value
			if(sheet != null) {
				// Aspose takes the row first, the reverse of the script's order, so arguments 2,
				// 5, "x" write into row 5, column 2.
				Cell cell = sheet.getCells().get(row, col);
				
				//set cell to text
				Style style = cell.getStyle();
				// The style from getStyle has to be written back with setStyle before the format
				// change shows on the cell.
				style.setNumber(49);
				cell.setStyle(style);
				
				//set cell value
				cell.setValue(value);
			}
			
		} catch (Exception e) {
			// Any failure while writing, such as an index the library rejects, is recorded as a
			// syntax error at run time rather than thrown.
			SyntaxError syntaxError = new SyntaxError("The arguments for the setExcelCellValue-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
		}
		
		return retVal;
	}
}
