/*
 * Script function getCRCValue(text, charset) encodes text with the named charset and returns the
 * CRC32 checksum of those bytes as a decimal string. process parses and validates exactly two
 * string arguments, setting validArguments. execute then uses a single static CRC32 object that
 * all instances share, holding its monitor for the whole calculation. Charset and other failures
 * become recorded errors, and the result stays an empty string.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * function calculates the CRC32 value of a string in the given charset
 */
public class Function_getCRCValue extends Function 
{
	//
	// Static fields/initializers.
	//
	
	public final static String NAME = "getCRCValue";
	
	/**
	 * Shared by every instance and thread; reset, update and read must happen inside one
	 * synchronized block, or concurrent calls would mix their bytes into one checksum.
	 */
	public final static CRC32 crc32 = new CRC32();

	
	//
	// Constructors.
	//
	
	public Function_getCRCValue() 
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
		
		// Both arguments must be strings: the text comes first, then the charset name.
		if (arguments.size() == 2)
		{
			if (isArgumentValid(0, STRING_TYPE, NAME, startIndex, pc, scriptInfo) == false)
				return false;
			
			if (isArgumentValid(1, STRING_TYPE, NAME, startIndex, pc, scriptInfo) == false)
				return false;		
			validArguments = true;
		}
		else 
		{
			syntaxError = new SyntaxError("Wrong number of arguments. The getCRCValue-function " + 
			                              "must have 2 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}
		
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
			
			strArg = (StringDataType)arguments.get(arg++);
			String charset = strArg.getValue();
			
			try 
			{
				long lCRC;
				// The lock covers the whole reset-update-read sequence, so another call cannot
				// reset or feed the checksum partway through.
				synchronized (crc32)
				{
					crc32.reset();
					byte[] stringValue = text.getBytes(charset);
					crc32.update(stringValue);
					lCRC = crc32.getValue();
				}
				// getValue returns the unsigned 32-bit checksum as a long between 0 and
				// 4294967295, so the string never has a minus sign; empty text gives "0".
				retVal.setValue("" + lCRC);
			}
			catch (UnsupportedEncodingException e)
			{
				// A charset name the JVM does not support ends up here; a syntactically illegal
				// name throws a runtime exception instead, which the generic catch below handles.
				SyntaxError syntaxError = new SyntaxError("The specified charset arguments for the getCRCValue-function is wrong.", beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInfo.getSyntaxErrors().add(syntaxError);
			}
			catch(Exception e)
			{
				SyntaxError syntaxError = new SyntaxError("The arguments for the getCRCValue-function is wrong: "+ 
				                                          e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInfo.getSyntaxErrors().add(syntaxError);
			}
		}
		
		return retVal;
	}
}
