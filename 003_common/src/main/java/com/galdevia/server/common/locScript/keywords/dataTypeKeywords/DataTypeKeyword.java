/*
 * Provides the shared base for keywords that declare a typed variable. Subclasses call
 * scanForVariableName to read and check the name after the type word, then build their own data
 * type object. The scan moves the shared program counter, records problems as syntax errors in the
 * script information, and marks a valid name for highlighting.
 */
package com.galdevia.server.common.locScript.keywords.dataTypeKeywords;

import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.keywords.DeclaredKeywords;
import com.galdevia.server.common.locScript.keywords.Keyword;
import com.galdevia.server.common.locScript.scriptInformation.Highlight;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class DataTypeKeyword extends Keyword
{
	
	public DataTypeKeyword(Context context)
	{
		super(context);
	}
	
	@Override
	public DataType<?> process(String scriptText, PC pc, ScriptInformation scriptInfo)
	{
		return null;
	}
	protected String scanForVariableName(String scriptText, PC pc, ScriptInformation scriptInfo)
	{
		// This is the start of the name and is used as the span start for both errors and the
		// highlight. The counter is not restored on failure, so the caller decides whether to
		// rewind.
		int beginIndex = pc.counter;
		String variabelName = LocScriptParser.scanForKeyword(scriptText, pc);
		
		// A name that is missing or equals a declared keyword is illegal. A name already held by
		// the context is reported as a duplicate.
		if(variabelName != null && DeclaredKeywords.getKeyword(variabelName,context) == null)
		{
			if(context.getVariable(variabelName) != null)
			{
				SyntaxError error = new SyntaxError("Duplicate variable name '"+variabelName+"'.", beginIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
				scriptInfo.getSyntaxErrors().add(error);
				return null;
			}
		}
		else
		{
			SyntaxError error = new SyntaxError("Illegal Variable Name", beginIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(error);
			return null;
		}
		int terminationIdx = LocScriptParser.getTerminationIndex(scriptText, pc.counter, false,false, scriptInfo);
		// Returns null here without adding an error of its own.
		if(terminationIdx == -1)
		{
			return null;
		}
		scriptInfo.createHighlight(Highlight.VARIABLE, beginIndex, pc.counter);
		return variabelName;
	}

}
