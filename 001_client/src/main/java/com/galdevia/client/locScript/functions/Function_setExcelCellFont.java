/*
 * Implements the script function setExcelCellFont(column, row, fontName, fontType, fontSize),
 * which sets the font name, size, weight and slant of one cell in the active worksheet. Parsing
 * demands five arguments typed integer, integer, string, string, integer, and then sets
 * validArguments. execute reads the arguments in that same order and applies them to the font of
 * the cell's style. Without an active sheet nothing changes, and exceptions are recorded as syntax
 * errors.
 */
package com.galdevia.client.locScript.functions;

import com.aspose.cells.Cell;
import com.aspose.cells.Font;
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

public class Function_setExcelCellFont extends Function {

	public static final String NAME = "setExcelCellFont";
	
	public Function_setExcelCellFont() {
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

		// Exactly five arguments are accepted; the checks run in order, and the first mismatch
		// stops validation with its own error.
		if (arguments.size() == 5) {

			// argument types: 0 = string, 1 = integer
			if (!isArgumentValid(0, INT_TYPE, Function_setExcelCellFont.NAME, beginIndex, pc, scriptInformation))
				return false;
			
			if (!isArgumentValid(1, INT_TYPE, Function_setExcelCellFont.NAME, beginIndex, pc, scriptInformation))
				return false;
			
			if (!isArgumentValid(2, STRING_TYPE, Function_setExcelCellFont.NAME, beginIndex, pc, scriptInformation))
				return false;
			
			if (!isArgumentValid(3, STRING_TYPE, Function_setExcelCellFont.NAME, beginIndex, pc, scriptInformation))
				return false;
			
			if (!isArgumentValid(4, INT_TYPE, Function_setExcelCellFont.NAME, beginIndex, pc, scriptInformation))
				return false;
			
			validArguments = true;
		}
		else {
			// Forget about it. There is too many or to few arguments
			SyntaxError se = new SyntaxError("Wrong number of arguments. The setExcelCellFont-function must have 5 arguments.", beginIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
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
			// The script order is column then row; the lookup below swaps them.
			int column = intArg.getValue();
			//---------------------------------
			intArg = (IntDataType)arguments.get(arg++);
			int row = intArg.getValue();
			//---------------------------------			
			StringDataType strArg = (StringDataType)arguments.get(arg++);
			String fontName = strArg.getValue();
			//---------------------------------			
			strArg = (StringDataType)arguments.get(arg++);
			String fontType = strArg.getValue();
			//---------------------------------
			intArg = (IntDataType)arguments.get(arg++);
			int fontSize = intArg.getValue();
			
		    try {
		    	Worksheet sheet = BuildGenerator.getActiveExcelSheet();
		    	// With no active sheet the call silently does nothing and still returns the empty
		    	// string.
		    	if (sheet != null) {

		    		// For example, setExcelCellFont(0, 2, "Arial", "b", 12) targets row 2, column
		    		// 0.
		    		Cell cell = sheet.getCells().get(row, column);
		    		if (cell != null) {
		    			Style style = cell.getStyle();
		    			// The font is taken from the style read from the cell, so edits to it are
		    			// saved by the setStyle call at the end of this block.
		    			Font font = style.getFont();
		    			font.setName(fontName);
		    			font.setSize(fontSize);
		    			
		    			// fontType is matched case-sensitively, unlike the border and colour
		    			// names; "Bold" matches no branch and gives a plain font.
		    			if (fontType.equals("italic") || fontType.equals("i")) {
		    				font.setBold(false);
		    				font.setItalic(true);
		    			}
		    			else if (fontType.equals("bold") || fontType.equals("b")) {
		    				font.setBold(true);
		    				font.setItalic(false);
		    			}
		    			else if (fontType.equals("italic bold") || fontType.equals("bold italic") || fontType.equals("bi")) {
		    				// Three spellings select both bold and italic: "italic bold", "bold
		    				// italic" and "bi".
		    				font.setBold(true);
		    				font.setItalic(true);
		    			}
		    			else {
		    				// Any other value, including the empty string, clears both bold and
		    				// italic, so every call sets weight and slant explicitly.
		    				font.setBold(false);
		    				font.setItalic(false);
		    			}

		    			cell.setStyle(style);
		    		}
		    	}
			} 
			catch (Exception e) {
				SyntaxError se = new SyntaxError("The arguments for the setExcelCellFont-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInformation.getSyntaxErrors().add(se);			
			}		    
		}
		// Always the empty string; the function is called for its effect on the sheet.
		return retVal;
	}

}
