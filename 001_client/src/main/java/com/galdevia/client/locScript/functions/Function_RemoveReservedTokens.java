/*
 * Implements the script function removeReservedTokens, which takes one string and returns it with
 * the current project's reserved tokens stripped out. At parse time, process reads the argument
 * list and then checks it. It sets the inherited validArguments flag only when exactly one string
 * argument is present. At run time, execute reads the project id from a script variable, fetches
 * that project's reserved token list through ProjectManager and hands the text and list to
 * ReservedToken.removeTokensFromText. process must run before execute, because execute does
 * nothing unless the flag was set.
 */
package com.galdevia.client.locScript.functions;

import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;
import com.galdevia.server.common.reservedToken.ReservedToken;

import java.util.List;

public class Function_RemoveReservedTokens extends Function {

	public static final String NAME = "removeReservedTokens";
	
	public Function_RemoveReservedTokens() {
		super(NAME);
	}
	
	@Override
	public void process(String content, PC pc, ScriptInformation scriptInformation) {

		// Captured before processArguments advances the counter, so any syntax error spans from
		// the start of the call to wherever parsing stopped.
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

		if (arguments.size() != 1) {
			// Forget about it. There is too many or to few arguments
			SyntaxError se = new SyntaxError("Wrong number of arguments. The removeTokens-function only take 1 argument.", beginIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInformation.getSyntaxErrors().add(se);			
			return false;							
		}

		// Checked directly by instanceof rather than through isArgumentValid, so a value of any
		// other data type is rejected here, not converted.
		if (!(arguments.get(0) instanceof StringDataType)) {
			SyntaxError se = new SyntaxError("The argument for the removeTokens-function must be a string or a string variable.", beginIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInformation.getSyntaxErrors().add(se);			
			return false;							
		}
		
		validArguments = true;
		return true;
	}

	@Override
	public DataType<?> execute(ScriptInformation scriptInformation) {
		StringDataType retVal = new StringDataType("");
		// Outside execution, or with rejected arguments, the empty string built above is returned
		// unchanged.
		if (scriptInformation.isExecuting() && validArguments) {
		    // set arguments
			StringDataType argVal0 = (StringDataType)arguments.get(0); 
			String stringText = argVal0.getValue();
			
			try {
				// The project id is stored in a variable whose name wraps the repository key in <$
				// and $>; a missing variable or project surfaces as an exception caught below.
				Variable varProjectId = context.getVariable("<$" + Repository.PROJECT_ID.getName() + "$>");

				List<ReservedToken> tokenList = ProjectManager.getProject(varProjectId.getValueAsString()).getReservedTokens();
				
				stringText = ReservedToken.removeTokensFromText(stringText, tokenList);
				retVal.setValue(stringText);
				
				
			} 
			catch (Exception e) {
				SyntaxError se = new SyntaxError("The argument for the removeTokens-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInformation.getSyntaxErrors().add(se);			
				// Unlike the empty-string fallback, a failure here returns null to the caller
				// after the error is recorded.
				return null;
			}		    
		}
		return retVal;
	}

}
