/*
 * Supplies script functions to the locScript engine by name from one fixed table that every
 * instance shares. The table is filled once, when the class loads, and its keys are stored in
 * lowercase. A lookup lowercases and trims the requested name, hands the caller's Context to the
 * matching Function through initialize, and returns it. If no name matches, the lookup returns
 * null.
 */
package com.galdevia.client.locScript;

import com.galdevia.client.locScript.functions.Function_GetAudioEffects;
import com.galdevia.client.locScript.functions.Function_GetAudioEffectsWithData;
import com.galdevia.client.locScript.functions.Function_GetContentFileName;
import com.galdevia.client.locScript.functions.Function_GetDataFieldValue;
import com.galdevia.client.locScript.functions.Function_RemoveReservedTokens;
import com.galdevia.client.locScript.functions.Function_WordCount;
import com.galdevia.client.locScript.functions.Function_activateExcelSheet;
import com.galdevia.client.locScript.functions.Function_createExcelSheet;
import com.galdevia.client.locScript.functions.Function_setExcelBackgroundColor;
import com.galdevia.client.locScript.functions.Function_setExcelCellBorder;
import com.galdevia.client.locScript.functions.Function_setExcelCellFont;
import com.galdevia.client.locScript.functions.Function_setExcelCellValue;
import com.galdevia.client.locScript.functions.Function_setExcelColumnWidth;
import com.galdevia.client.locScript.functions.Function_setExcelRowHeight;
import com.galdevia.client.locScript.functions.Function_setExcelTextColor;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.interfaces.ExternalFunctions;

import java.util.HashMap;
import java.util.Map;

public class GaldeViaFunctions extends ExternalFunctions {
	
	private static final String NAME = "GaldeViaFunctions";
	
	/**
	 * The anonymous HashMap subclass fills itself in an instance initializer, so the table is
	 * complete before any lookup can run.
	 */
	private static final Map<String, Function> functions = new HashMap<String, Function>() {
		
		// The anonymous subclass inherits Serializable from HashMap, so it declares its own
		// serialVersionUID.
		private static final long serialVersionUID = 1L;

	{
		// add new functions from here on
		put("getContentFileName".toLowerCase(), new Function_GetContentFileName());
		put("getDataFieldValue".toLowerCase(), new Function_GetDataFieldValue());
		put("getAudioEffects".toLowerCase(), new Function_GetAudioEffects());
		put("getAudioEffectsWithData".toLowerCase(), new Function_GetAudioEffectsWithData());
		put("removeReservedTokens".toLowerCase(), new Function_RemoveReservedTokens());
		put("setExcelCellValue".toLowerCase(), new Function_setExcelCellValue());
		put("setExcelColumnWidth".toLowerCase(), new Function_setExcelColumnWidth());
		put("setExcelRowHeight".toLowerCase(), new Function_setExcelRowHeight());
		put("setExcelCellFont".toLowerCase(), new Function_setExcelCellFont());
		put("setExcelCellBorder".toLowerCase(), new Function_setExcelCellBorder());
		put("setExcelBackgroundColor".toLowerCase(), new Function_setExcelBackgroundColor());
		put("setExcelTextColor".toLowerCase(), new Function_setExcelTextColor());
		put("createExcelSheet".toLowerCase(), new Function_createExcelSheet());
		put("activateExcelSheet".toLowerCase(), new Function_activateExcelSheet());	
		// The mixed-case literal still ends up under "wordcount", like every other key, because of
		// toLowerCase.
		put("WordCount".toLowerCase(), new Function_WordCount());
	}
	};

	public GaldeViaFunctions() {
		super(NAME);
	}

	@Override
	public Map<String, Function> getFunctions() {
		// Returns the live shared map, not a copy, so every instance and caller sees the same
		// entries.
		return functions;
	}
	
	@Override
	public Function getFunction(String name, Context context) {		
		// Lowercasing and then trimming makes lookup ignore case and outer spaces, e.g. "
		// GetDataFieldValue " becomes "getdatafieldvalue" and matches; a null name throws
		// NullPointerException here.
		String functionName = name.toLowerCase().trim();
		Function function = functions.get(functionName);

		// Unknown names skip initialization and return null, so callers must check the result.
		if (function != null) {
			function.initialize(context);
		}

		return function;
	}

}
