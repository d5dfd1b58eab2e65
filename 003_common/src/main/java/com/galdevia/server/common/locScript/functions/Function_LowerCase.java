/*
 * Script function LowerCase takes exactly one string argument and returns it in lower case.
 * process parses the arguments and then calls isArgumentsValid, which sets validArguments only
 * when there is one string argument. execute depends on that flag, so after a failed parse or
 * validation it returns an empty string.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

/**
 * function converts string to lower case
 */
public class Function_LowerCase extends Function {

	//
	// Static fields/initializers.
	//
	
	public final static String NAME = "LowerCase";
	
	
	//
	// Constructors.
	//
	
	public Function_LowerCase() 
	{
		super(NAME);
	}

	
	//
	// Methods.
	//
	
	@Override
	public void process(String scriptText, PC pc, ScriptInformation scriptInfo)
	{
		int startIndex = pc.counter;
		
		if (processArguments(scriptText, pc, scriptInfo) == false)
			return;
		
		if (isArgumentsValid(startIndex, pc, scriptInfo) == false)
			return;
	}

	/**
	 * Only the count is checked here; the type check on the single argument goes to the inherited
	 * isArgumentValid with STRING_TYPE, and a false result from it ends validation.
	 */
	private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo)
	{
		SyntaxError syntaxError = null;
		
		if (arguments == null)
			return false;
		
		if (arguments.size() == 1)
		{
			if (isArgumentValid(0, STRING_TYPE, NAME, startIndex, pc, scriptInfo) == false)
				return false;
			
			validArguments = true;
		}
		else 
		{
			syntaxError = new SyntaxError("Wrong number of arguments. The LowerCase-function " + 
			                              "must have 1 argument.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}
		
		// This point is reached only on the one-argument path, after validArguments has been set
		// to true.
		return validArguments;
	}

	@Override
	public DataType<?> execute(ScriptInformation scriptInfo)
	{
		StringDataType retVal = new StringDataType("");
		
		if(scriptInfo.isExecuting() && validArguments)
		{
			StringDataType strArg = null;
			int arg = 0;
			
			strArg = (StringDataType)arguments.get(arg++);
			String text = strArg.getValue();
			
			try 
			{
				// String.toLowerCase() uses the JVM default locale, so output can vary with it;
				// under a Turkish locale, for example, "I" becomes a dotless i.
				retVal.setValue(text.toLowerCase());
			}
			catch(Exception e)
			{
				// A null string value would fail here; the error is recorded and the empty-string
				// result is still returned.
				SyntaxError syntaxError = new SyntaxError("The arguments for the LowerCase-function is wrong: "+ 
				                            e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInfo.getSyntaxErrors().add(syntaxError);
			}
		}

		return retVal;
	}
}
