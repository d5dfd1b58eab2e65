/*
 * Implements the script function WordCount, which returns the number of words in one string
 * argument, counted with the current project's reserved tokens taken into account. process parses
 * the arguments and then validates them, setting validArguments only when exactly one string is
 * given; execute depends on that flag. At run time the project id is read from a script variable
 * and its reserved token list is loaded through ProjectManager. TextProperties.getWordCount then
 * does the counting.
 */
package com.galdevia.client.locScript.functions;

import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;
import com.galdevia.server.common.reservedToken.ReservedToken;
import com.galdevia.server.common.textProperties.TextProperties;

import java.util.List;

public class Function_WordCount extends Function {

	public static final String NAME = "WordCount";
	
	public Function_WordCount() {
		super(NAME);
	}
	
	@Override
	public void process(String content, PC pc, ScriptInformation scriptInformation) {

		// Saved before argument parsing moves the counter, so a reported error covers the whole
		// call.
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

		if (arguments.size() == 1) {

			// argument type 0 = string
			if (!isArgumentValid(0, STRING_TYPE, Function_WordCount.NAME, beginIndex, pc, scriptInformation))
				return false;
			
			validArguments = true;
		}
		else {
			// Forget about it. There is too many or to few arguments
			SyntaxError se = new SyntaxError("Wrong number of arguments. The WordCount-function must have 1 argument.", beginIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInformation.getSyntaxErrors().add(se);			
			return false;							
		}
		
		return validArguments;
	}

	@Override
	public DataType<?> execute(ScriptInformation scriptInformation) {
		// Stays 0 when the script is not executing, when the arguments were rejected, or when the
		// lookup or count throws.
		IntDataType retVal = new IntDataType(0);
		
		if (scriptInformation.isExecuting() && validArguments) {
		    // argument 1 (text)
		    int arg = 0;
			StringDataType strArg = (StringDataType)arguments.get(arg++);
			String text = strArg.getValue();
			
		    try {
				// Any failure, such as no project for the id, is caught and turned into a syntax
				// error instead of stopping the script.
				Variable varProjectId = context.getVariable("<$" + Repository.PROJECT_ID.getName() + "$>");

				List<ReservedToken> reservedTokens = ProjectManager.getProject(varProjectId.getValueAsString()).getReservedTokens();
				int count = TextProperties.getWordCount(text, "", reservedTokens);
				retVal.setValue(count);
				
			} 
			catch (Exception e) {
				SyntaxError se = new SyntaxError("The arguments for the WordCount-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInformation.getSyntaxErrors().add(se);			
			}		    
		}
		return retVal;
	}

}
