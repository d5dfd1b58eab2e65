/*
 * Implements the script function setExcelTextColor, which colours the text of one cell in the
 * worksheet from BuildGenerator.getActiveExcelSheet by colour name. process parses the arguments,
 * and isArgumentsValid requires an int column, an int row and a string name, setting the inherited
 * validArguments flag. Only with that flag set and while the script is executing does execute look
 * the name up among ExcelColor.getAllColors, convert the match with translateToAsposeColor and
 * write it into the cell's font style. It always returns an empty string.
 */
package com.galdevia.client.locScript.functions;

import com.aspose.cells.Cell;
import com.aspose.cells.Font;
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

/**
 * Set the text color (by name) of an Excel cell
 * 
 * Arguments: &lt;columnIndex&gt; &lt;rowIndex&gt; &lt;colorname&gt; // sets the text color of a cell in the actual Excel worksheet
 * 
 */
public class Function_setExcelTextColor extends Function
{
	public static final String NAME = "setExcelTextColor";
	
	public Function_setExcelTextColor()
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
		if(arguments.size() != 3) {
			// Checking the count first means the three type checks below only run on a list of
			// exactly three entries.
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The setExcelTextColor-function must have 3 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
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
		// Column comes before row in the script arguments, as in setExcelCellValue.
		IntDataType intArg = (IntDataType)arguments.get(arg++);
		int column = intArg.getValue();
		intArg = (IntDataType)arguments.get(arg++);
		int row = intArg.getValue();
		StringDataType strArg = (StringDataType)arguments.get(arg++);
		String colorName = strArg.getValue();
		
		//get and set color
		try {
			Worksheet sheet = BuildGenerator.getActiveExcelSheet();
			
			//set color
			if(sheet != null) {
				//get color
				ExcelColor c = null;
				// The name is matched case-insensitively against each colour's description in
				// array order, and the first match is used.
				ExcelColor[] colors = ExcelColor.getAllColors();
				for(int i = 0; i < colors.length; i++) {
					if(colorName.equalsIgnoreCase(colors[i].getDescription())) {
						c = colors[i];
						break;
					}
				}
				
				//if not found, use black
				if(c == null) {
					c = ExcelColor.BLACK;
				}

				//get cell
				Cell cell = sheet.getCells().get(row, column);
				if(cell != null) {
					//set textcolor
					Style style = cell.getStyle();
					// The font is changed in place on the style copy, and only the setStyle call
					// below puts it on the cell.
					Font font = style.getFont();
					font.setColor(ExcelColor.translateToAsposeColor(c));
		
					//set cell style
					cell.setStyle(style);
				}
			}
			
		} catch (Exception e) {
			// Failures in lookup or styling are recorded as a syntax error at run time, with the
			// exception's message appended.
			SyntaxError syntaxError = new SyntaxError("The arguments for the setExcelTextColor-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
		}
		
		return retVal;
	}
}
