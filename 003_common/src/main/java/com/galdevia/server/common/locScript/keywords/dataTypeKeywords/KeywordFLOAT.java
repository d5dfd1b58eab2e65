/*
 * Handles a float declaration. It reads the variable name through the base class scan, then
 * registers a new FloatDataType under that name in the context and returns it, or returns null if
 * the name was rejected.
 */
package com.galdevia.server.common.locScript.keywords.dataTypeKeywords;

import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.FloatDataType;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;

public class KeywordFLOAT extends DataTypeKeyword
{
	public KeywordFLOAT(Context context)
	{
		super(context);
	}
	
	@Override
	public DataType<?> process(String scriptText, PC pc, ScriptInformation scriptInfo)
	{
		// Saves the position before the name so it can be restored.
		int lastIndex = pc.counter;
		
		String variabelName = scanForVariableName(scriptText, pc, scriptInfo);
		if(variabelName == null)
		{
			return null;
		}
		FloatDataType value = new FloatDataType();
		value.setVariableName(variabelName);
		context.addVariable(value);
		if(!LocScriptParser.scanToStringIfIsNext(";", scriptText, pc))
		{
			// When ';' does not follow, the counter is rewound to the saved position. The variable
			// stays registered and is still returned.
			pc.counter = lastIndex;
		}
		return value;
	}
}
