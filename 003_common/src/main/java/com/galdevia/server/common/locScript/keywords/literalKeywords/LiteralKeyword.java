/*
 * Serves as the base for literal keywords.
 */
package com.galdevia.server.common.locScript.keywords.literalKeywords;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.keywords.Keyword;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;

public class LiteralKeyword extends Keyword
{

	public LiteralKeyword(Context context)
	{
		super(context);
	}

	@Override
	public DataType<?> process(String scriptText, PC pc, ScriptInformation scriptInfo)
	{
		// Returns null without reading the script, moving the counter or touching the script
		// information, so subclasses calling super.process get no effect from it.
		return null;
	}

}
