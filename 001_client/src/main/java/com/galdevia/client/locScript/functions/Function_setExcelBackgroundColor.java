/*
 * Implements the script function setExcelBackgroundColor(column, row, colorName), which fills one
 * cell of the active Aspose Cells worksheet with a named colour. Parsing checks for three
 * arguments, two integers followed by a string, and then sets validArguments. Execution reads the
 * arguments in that order and resolves the colour name against ExcelColor.getAllColors. It then
 * writes a solid-pattern foreground colour into the cell's style. Nothing happens when no sheet is
 * active, and failures become syntax errors.
 */
package com.galdevia.client.locScript.functions;

import com.aspose.cells.Cell;
import com.aspose.cells.Style;
import com.aspose.cells.Worksheet;
import com.galdevia.client.exporters.BuildGenerator;
import com.galdevia.client.utils.Excel.ExcelColor;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class Function_setExcelBackgroundColor extends Function {

	public static final String NAME = "setExcelBackgroundColor";
	
	public Function_setExcelBackgroundColor() {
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

		// Exactly three arguments are accepted; the type checks run in order and stop at the first
		// mismatch, which isArgumentValid reports itself.
		if (arguments.size() == 3) {

			// argument types: 0 = string, 1 = integer
			if (!isArgumentValid(0, INT_TYPE, Function_setExcelBackgroundColor.NAME, beginIndex, pc, scriptInformation))
				return false;
			
			if (!isArgumentValid(1, INT_TYPE, Function_setExcelBackgroundColor.NAME, beginIndex, pc, scriptInformation))
				return false;
			
			if (!isArgumentValid(2, STRING_TYPE, Function_setExcelBackgroundColor.NAME, beginIndex, pc, scriptInformation))
				return false;
			
			validArguments = true;
		}
		else {
			// Forget about it. There is too many or to few arguments
			SyntaxError se = new SyntaxError("Wrong number of arguments. The setExcelBackgroundColor-function must have 3 arguments.", beginIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInformation.getSyntaxErrors().add(se);			
			return false;							
		}
		
		return validArguments;
	}

	@Override
	public DataType<?> execute(ScriptInformation scriptInformation) {
		StringDataType retVal = new StringDataType("");
		if (scriptInformation.isExecuting() && validArguments) {
		    // arguments
		    int arg = 0;
			//---------------------------------
		    IntDataType intArg = (IntDataType)arguments.get(arg++);
			// The script passes the column first, but the cell lookup below takes the row first,
			// so the two are swapped there.
			int column = intArg.getValue();
			//---------------------------------
			intArg = (IntDataType)arguments.get(arg++);
			int row = intArg.getValue();
			//---------------------------------			
			StringDataType strArg = (StringDataType)arguments.get(arg++);
			String colorName = strArg.getValue();
			
		    try {
		    	Worksheet sheet = BuildGenerator.getActiveExcelSheet();
		    	// With no active sheet the call silently does nothing and still returns the empty
		    	// string.
		    	if (sheet != null) {

		    		ExcelColor[] colors = ExcelColor.getAllColors();

		    		ExcelColor c = null;

		    		// Compared case-insensitively against each colour's description; the first
		    		// match wins.
		    		for (int i=0; i<colors.length; i++)
		    			if (colorName.equalsIgnoreCase(colors[i].getDescription())) {
		    				c = colors[i];
		    				break;
		    			}

		    		// A name that matches no description, such as a misspelling, falls back to
		    		// BLACK instead of failing.
		    		if (c == null)
		    			c = ExcelColor.BLACK;
		    		
		    		// Called as get(row, column), so the script call setExcelBackgroundColor(2, 5,
		    		// "red") styles the cell at row 5, column 2.
		    		Cell cell = sheet.getCells().get(row, column);
		    		if (cell != null) {
		    			// The style is read from the cell, changed, and then written back with
		    			// setStyle at the end of this block.
		    			Style style = cell.getStyle();
		    			style.setForegroundColor(ExcelColor.translateToAsposeColor(c));
		    			// solid fill pattern
		    			style.setPattern(1);
		    			cell.setStyle(style);
		    		}
		    	}
			} 
			catch (Exception e) {
				SyntaxError se = new SyntaxError("The arguments for the setExcelBackgroundColor-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInformation.getSyntaxErrors().add(se);			
			}		    
		}
		// Always the empty string; the function is called for its effect on the sheet.
		return retVal;
	}

}
