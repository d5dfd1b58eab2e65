/*
 * Provides a script function with no arguments that names the column the user edited most recently
 * in the strings table. process accepts only an empty argument list and sets validArguments.
 * execute takes the table's most recently edited column, finds the script variable whose external
 * name and id match it, and returns that variable's name without its markers. The result is an
 * empty string when the script is not executing, the arguments were rejected, no column or
 * variable matches, or the lookup throws.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.validationScript.functions;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript.StringTypeScriptVariables;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

import java.util.List;

public class Function_getChangedColumn extends Function {
	public static final String NAME = "getChangedColumn";
	
	public Function_getChangedColumn() {
		super(NAME);
	}

	@Override
	public void process(String name, PC pc, ScriptInformation scriptInfo) {		
		// Counter before parsing, so a syntax error can span from the function's start to where
		// parsing stopped.
		int startIndex = pc.counter;
		
		if(!processArguments(name, pc, scriptInfo)){
			return;
		}
		
		// Check if there are the right number of arguments
		if (!isArgumentsValid(startIndex, pc, scriptInfo)) {
			return;
		}
	}
	
	private boolean isArgumentsValid(int startIndex, PC pc,
			ScriptInformation scriptInfo) {
		// Check if there are the right number of arguments
		if (arguments.size() != 0) {
			SyntaxError syntaxError = new SyntaxError(
					"Wrong number of arguments. The " + NAME + "-function takes no arguments.",
					startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

		// If it has reached the end here, all arguments are ok
		validArguments = true;

		return validArguments;
	}

	@Override
	public DataType<?> execute(ScriptInformation scriptInfo) {
		// Stays empty unless a matching variable is found, so the early return and the no-match
		// path both yield an empty string.
		StringDataType retVal = new StringDataType("");
		
		if(!scriptInfo.isExecuting() || !validArguments) {
			return retVal;
		}
		 
		try {
			Variable variable = null;
			
			StringCenterView stringCenterView = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
			StringTypeScriptVariables scriptTypeVariables = stringCenterView.getStringTypeScriptVariables();
			
			DataFieldColumn dataFieldColumn = stringCenterView.getTable().getMostRecentEditedColumn();
			if (dataFieldColumn != null && scriptTypeVariables != null)
			{
				String name = dataFieldColumn.getFieldDefinition().getName();
				String id = dataFieldColumn.getId();
				// A null column id becomes an empty string, so it can match a variable with no
				// external id, whose null id is normalized the same way below.
				id = id != null ? id : "";
				
				List<Variable> variables = scriptTypeVariables.getVariables();
				for (int i = 0; i < variables.size(); i++){
					Variable var = variables.get(i);
					
					String varName = var.getExternalVariableName();
					String varId = var.getExternalVariableId();
					varId = varId != null ? varId : "";
					// The first variable that matches both name and id wins, and the loop stops
					// there.
					if (varName.equals(name) && id.equals(varId))
					{
						variable = var;
						break;
					}
				}
			}
			
			if (variable != null){
				// Removes each two-character marker made of < or $ followed by $ or >, so
				// <$Comment$> becomes Comment.
				String name = variable.getVariableName().replaceAll("[<$][$>]", "");
				retVal.setStringValue(name);
			}
		} catch (Exception e) {
			// Any exception from the lookup becomes a syntax error spanning beginIndex to
			// endIndex, and the empty result is still returned.
			SyntaxError syntaxError = new SyntaxError(
					"The arguments for the " + NAME + "-function is wrong: " + e.getMessage(), 
					beginIndex,
					endIndex, 
					SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
		}

		return retVal;
	}
}
