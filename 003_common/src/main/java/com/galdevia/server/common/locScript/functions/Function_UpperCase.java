/*
 * Script function UpperCase takes exactly one string argument and returns it in upper case.
 * process parses the arguments, and isArgumentsValid accepts a single string argument, setting
 * validArguments. execute runs the conversion only when that flag is set and the script is
 * executing; otherwise it returns an empty string.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

/**
 * function converts string to upper case
 */
public class Function_UpperCase extends Function {

	//
	// Static fields/initializers.
	//
	
	public final static String NAME = "UpperCase";
	
	
	//
	// Constructors.
	//
	
	public Function_UpperCase() 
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
	 * The count must be exactly one; the argument's type is then checked by the inherited
	 * isArgumentValid against STRING_TYPE.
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
			syntaxError = new SyntaxError("Wrong number of arguments. The UpperCase-function " + 
			                              "must have 1 argument.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}
		
		// Only the successful one-argument branch reaches this line, with validArguments already
		// true.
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
				// Upper-casing follows the default locale and can change length: "straße" becomes
				// "STRASSE", so callers should not assume the result matches the input's length.
				retVal.setValue(text.toUpperCase());
			}
			catch(Exception e)
			{
				// If the value is null the exception lands here; the error is logged and the
				// empty-string result is kept.
				SyntaxError syntaxError = new SyntaxError("The arguments for the UpperCase-function is wrong: "+ 
				                                          e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInfo.getSyntaxErrors().add(syntaxError);
			}
		}
		
		return retVal;
	}
}
