/*
 * Implements the script function setExcelCellBorder(column, row, side, style), which draws a black
 * border on one cell of the active worksheet. Parsing requires four arguments, two integers
 * followed by two strings, and then sets validArguments; execute reads them in that order. The
 * style name is mapped to a numeric line style, and the side name picks one or all four sides. The
 * changed style is then written back to the cell. With no active sheet nothing changes, and
 * exceptions are recorded as syntax errors.
 */
package com.galdevia.client.locScript.functions;

import com.aspose.cells.Cell;
import com.aspose.cells.Color;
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

public class Function_setExcelCellBorder extends Function {

	public static final String NAME = "setExcelCellBorder";
	
	public Function_setExcelCellBorder() {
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

		// Exactly four arguments are accepted; each isArgumentValid call adds its own error on a
		// type mismatch, and the first one stops validation.
		if (arguments.size() == 4) {

			// argument types: 0 = string, 1 = integer
			if (!isArgumentValid(0, INT_TYPE, Function_setExcelCellBorder.NAME, beginIndex, pc, scriptInformation))
				return false;
			
			if (!isArgumentValid(1, INT_TYPE, Function_setExcelCellBorder.NAME, beginIndex, pc, scriptInformation))
				return false;
			
			if (!isArgumentValid(2, STRING_TYPE, Function_setExcelCellBorder.NAME, beginIndex, pc, scriptInformation))
				return false;
			
			if (!isArgumentValid(3, STRING_TYPE, Function_setExcelCellBorder.NAME, beginIndex, pc, scriptInformation))
				return false;

			validArguments = true;
		}
		else {
			// Forget about it. There is too many or to few arguments
			SyntaxError se = new SyntaxError("Wrong number of arguments. The setExcelCellBorder-function must have 4 arguments.", beginIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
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
			// The column comes first in the script call but second in the cell lookup below.
			int column = intArg.getValue();
			//---------------------------------
			intArg = (IntDataType)arguments.get(arg++);
			int row = intArg.getValue();
			//---------------------------------			
			StringDataType strArg = (StringDataType)arguments.get(arg++);
			String borderName = strArg.getValue();
			//---------------------------------			
			strArg = (StringDataType)arguments.get(arg++);
			String borderStyle = strArg.getValue();
			
		    try {
		    	Worksheet sheet = BuildGenerator.getActiveExcelSheet();
		    	// With no active sheet the call silently does nothing and still returns the empty
		    	// string.
		    	if (sheet != null) {

		    		// Cells are addressed as (row, column), so setExcelCellBorder(1, 3, "top",
		    		// "thin") changes the cell at row 3, column 1.
		    		Cell cell = sheet.getCells().get(row, column);
		    		if (cell != null) {
		    			Style style = cell.getStyle();
		    			
		    			// convert border style
		    			int bs;
		    			// Names match without regard to case; an unrecognised style such as "bold"
		    			// falls through to 0, the same code that "none" gives.
		    			if (borderStyle.equalsIgnoreCase("none"))
		    				bs = 0;
		    			else if (borderStyle.equalsIgnoreCase("thin"))
		    				bs = 1;
		    			else if (borderStyle.equalsIgnoreCase("medium"))
		    				bs = 2;
		    			else if (borderStyle.equalsIgnoreCase("dashed"))
		    				bs = 3;
		    			else if (borderStyle.equalsIgnoreCase("dotted"))
		    				bs = 4;
		    			else if (borderStyle.equalsIgnoreCase("thick"))
		    				bs = 5;
		    			else if (borderStyle.equalsIgnoreCase("double"))
		    				bs = 6;
		    			else
		    				bs = 0;

		    			// border sides: 1 = left, 2 = right, 4 = top, 8 = bottom
		    			if (borderName.equalsIgnoreCase("all")) {
		    				// The side name "all", in any case, applies the same line style and
		    				// black colour to the four sides in turn.
		    				style.setBorder(1, bs, Color.getBlack());
			    			style.setBorder(2, bs, Color.getBlack());
			    			style.setBorder(4, bs, Color.getBlack());
			    			style.setBorder(8, bs, Color.getBlack());
		    			}
		    			else {
			    			// Only one side is touched here; a side name other than top, bottom,
			    			// left or right changes no border, yet the style is still written back
			    			// below.
			    			if (borderName.equalsIgnoreCase("top"))
			    				style.setBorder(4, bs, Color.getBlack());
			    			else if (borderName.equalsIgnoreCase("bottom"))
			    				style.setBorder(8, bs, Color.getBlack());			    			
			    			else if (borderName.equalsIgnoreCase("left"))
			    				style.setBorder(1, bs, Color.getBlack());
			    			else if (borderName.equalsIgnoreCase("right"))
			    				style.setBorder(2, bs, Color.getBlack());
		    			}
		    			// Writes the style back whether or not any border was changed.
		    			cell.setStyle(style);
		    		}
		    	}
			} 
			catch (Exception e) {
				SyntaxError se = new SyntaxError("The arguments for the setExcelCellBorder-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInformation.getSyntaxErrors().add(se);			
			}		    
		}
		// Always the empty string; the function is called for its effect on the sheet.
		return retVal;
	}

}
