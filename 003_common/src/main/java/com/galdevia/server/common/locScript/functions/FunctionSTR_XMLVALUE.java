/*
 * Script function str_xmlvalue takes one string and returns it passed through
 * StringUtility.formatAsSafeXML. process parses the call's arguments at the program counter, then
 * validates them and sets the inherited validArguments flag. execute later reads that flag and the
 * stored arguments, so process must run first. Problems are added to the ScriptInformation's
 * syntax-error list instead of being thrown.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;
import com.galdevia.server.common.utilities.StringUtility;

/**
 * Formats a string as safe xml-content.
 */
public class FunctionSTR_XMLVALUE extends Function {

	//
	// Static fields/initializers.
	//
	
	public final static String NAME = "str_xmlvalue";
	
	
	//
	// Constructors.
	//
	
	public FunctionSTR_XMLVALUE()
	{
		super(NAME);
	}

	
	//
	// Methods.
	//
	
	@Override
	public void process(String scriptText, PC pc, ScriptInformation scriptInfo)
	{
		// Captures where the call starts, so a validation error can span from here to wherever
		// parsing left pc.counter.
		int startIndex = pc.counter;
		
		if (processArguments(scriptText, pc, scriptInfo) == false)
			return;
		
		if (isArgumentsValid(startIndex, pc, scriptInfo) == false)
			return;
	}

	private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo)
	{
		SyntaxError syntaxError = null;
		
		// A missing argument list means parsing failed; this returns false without recording an
		// error of its own.
		if (arguments == null)
			return false;

		if (arguments.size() != 1)
		{
			syntaxError = new SyntaxError("Wrong number of arguments. The str_xmlValue function takes 1 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}
		
		String errText = "";
		boolean dataTypeWrong = false;
		// Only index 0 needs a type check, because the count check above guarantees exactly one
		// argument.
		if (!(arguments.get(0) instanceof StringDataType))
		{
			errText = "first";
			dataTypeWrong = true;
		}
		if (dataTypeWrong)
		{
			syntaxError = new SyntaxError("The " + errText + " argument of str_xmlValue function must be a string or a string variable.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}
		validArguments = true;
		return true;
	}
	
	@Override
	public DataType<?> execute(ScriptInformation scriptInfo)
	{
		StringDataType retVal = new StringDataType("");
		
		// When the script is not executing, or validation failed, the empty-string result is
		// returned unchanged.
		if(scriptInfo.isExecuting() && validArguments)
		{	
			StringDataType argVal0 = (StringDataType)arguments.get(0);
			String text = argVal0.getValue();
			try 
			{
				String result = StringUtility.formatAsSafeXML(text);
				retVal.setValue(result);
			}
			catch(Exception e)
			{
				SyntaxError syntaxError = new SyntaxError("The argument for the str_xmlValue-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInfo.getSyntaxErrors().add(syntaxError);
				// On a formatting failure the result is null rather than an empty string, and the
				// error is recorded over the inherited beginIndex/endIndex range.
				retVal = null;
			}
		}
		
		return retVal;
	}
}
