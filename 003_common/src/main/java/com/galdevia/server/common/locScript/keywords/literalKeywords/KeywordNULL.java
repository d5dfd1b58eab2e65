/*
 * Handles the null literal keyword by delegating to LiteralKeyword.process.
 */
package com.galdevia.server.common.locScript.keywords.literalKeywords;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;

public class KeywordNULL extends LiteralKeyword
{

	public KeywordNULL(Context context)
	{
		super(context);
	}

	@Override
	public DataType<?> process(String scriptText, PC pc, ScriptInformation scriptInfo)
	{
		// The superclass result is discarded, and this method returns null whatever that call
		// does.
		super.process(scriptText, pc, scriptInfo);
		
		return null;
	}

}
