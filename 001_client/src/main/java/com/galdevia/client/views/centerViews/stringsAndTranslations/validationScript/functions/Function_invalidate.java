/*
 * Provides a script function with two arguments that marks a cell of the strings view as invalid
 * with a reason. Parsing requires exactly two arguments, both checked as strings, and sets
 * validArguments. execute maps the first argument to the context variable <$column$> and takes its
 * external name and id. It reads the current string id from the STRING_ID variable and passes
 * these values, with the reason text, to the strings view. The script always receives an empty
 * string back.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.validationScript.functions;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class Function_invalidate extends Function {
	public static final String NAME = "invalidate";

	public Function_invalidate() {
		super(NAME);
	}

	@Override
	public void process(String name, PC pc, ScriptInformation scriptInfo) {		
		int startIndex = pc.counter;
		
		if(!processArguments(name, pc, scriptInfo)){
			return;
		}
		
		// Check if there are the right number of arguments
		if (!isArgumentsValid(startIndex, pc, scriptInfo)) {
			return;
		}
	}
	
	private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo){
		if (arguments == null) {
			return false;
		}
		
		// Both arguments are checked in order, and the first failing check returns false before
		// validArguments is set.
		if (arguments.size() == 2) {
			if (!isArgumentValid(0, STRING_TYPE, NAME, startIndex, pc, scriptInfo)) return false;
			if (!isArgumentValid(1, STRING_TYPE, NAME, startIndex, pc, scriptInfo)) return false;
			
			validArguments = true;
		} else {
			SyntaxError syntaxError = new SyntaxError(
					"Wrong number of arguments. The " + NAME + "-function must have 2 arguments.",
					startIndex,
					pc.counter, 
					SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			
			return false;
		}
		
		return validArguments;
	}

	@Override
	public DataType<?> execute(ScriptInformation scriptInfo){
		StringDataType retVal = new StringDataType("");
		
		if(!scriptInfo.isExecuting() || !validArguments){
			return retVal;
		}
		
		int arg = 0;
		StringDataType strArg = (StringDataType) arguments.get(arg++);
		String columnName = strArg.getValue();
		
		// The second argument is the reason passed on with the invalidation; for example,
		// invalidate("Comment", "Too long") targets <$Comment$> with the reason Too long.
		strArg = (StringDataType) arguments.get(arg++);
		String reasonText = strArg.getValue();
		
		try {
			Variable variable = context.getVariable("<$" + columnName + "$>");
			String name = variable.getExternalVariableName();		
			String id = variable.getExternalVariableId();
			
			Variable varStringId = context.getVariable("<$" + Repository.STRING_ID.getName() + "$>");
			String stringId = varStringId.getValueAsString();
			
			StringCenterView stringCenterView = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
			
			// When the view lookup yields null, nothing is invalidated and no error is reported.
			if (stringCenterView != null){
				stringCenterView.invalidateCellValue(stringId, name, id, reasonText);
			}
		} catch (Exception e) {
			// Any exception while resolving the variables or invalidating becomes a syntax error
			// spanning beginIndex to endIndex, and the empty result is still returned.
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
