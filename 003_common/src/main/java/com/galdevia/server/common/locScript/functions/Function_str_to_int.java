/*
 * Script function str_to_int converts its single string argument to an integer through
 * StringUtility.stringToInteger. process parses the argument and validates it, setting
 * validArguments when it is one string. execute returns an IntDataType that starts at 0 and is
 * overwritten only by a successful conversion.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;
import com.galdevia.server.common.utilities.StringUtility;

/**
 * Function converts a string to an integer.
 */
public class Function_str_to_int extends Function {

	//
	// Static fields/initializers.
	//
	
	public final static String NAME = "str_to_int";
	
	
	//
	// Constructors.
	//
	
	public Function_str_to_int() 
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

	private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo)
	{
		SyntaxError syntaxError = null;
		
		if (arguments == null)
			return false;
		
		// Exactly one argument is accepted, and it must pass the inherited STRING_TYPE check.
		if (arguments.size() == 1)
		{
			if (isArgumentValid(0, STRING_TYPE, NAME, startIndex, pc, scriptInfo) == false)
				return false;	
			validArguments = true;
		}
		else 
		{
			syntaxError = new SyntaxError("Wrong number of arguments. The str_to_int-function " + 
			                              "must have 1 argument.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}
		
		return validArguments;
	}
	
	@Override
	public DataType<?> execute(ScriptInformation scriptInfo)
	{
		// 0 is also returned when the script is not executing or validation failed, so a real 0
		// cannot be told apart from a failure by its value alone.
		IntDataType retVal = new IntDataType(0);
		
		if(scriptInfo.isExecuting() && validArguments)
		{
			StringDataType strArg = null;
			int arg = 0;
			
			strArg = (StringDataType)arguments.get(arg++);
			String strVal = strArg.getValue();
			
			try 
			{
				// Any exception from the conversion is caught below, so an unparsable string
				// yields 0 plus a recorded error instead of leaving this method by an exception.
				int intVal = StringUtility.stringToInteger(strVal);			
				retVal.setValue(intVal);
			}
			catch(Exception e)
			{
				SyntaxError syntaxError = new SyntaxError("The arguments for the str_to_int-function is wrong: "+ 
				                                          e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInfo.getSyntaxErrors().add(syntaxError);
			}
		}
		
		return retVal;
	}
}
