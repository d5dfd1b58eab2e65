/*
 * Registers the functions that validation scripts may call and hands them to the script engine by
 * name. One static map, filled once in a double-brace initializer, maps each lowercased name to a
 * single Function instance. Every ValidationFunctions object and every lookup therefore share
 * those instances. getFunction normalizes the requested name and initializes the function it finds
 * with the caller's context before returning it.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.validationScript;

import com.galdevia.client.views.centerViews.stringsAndTranslations.validationScript.functions.Function_getChangedColumn;
import com.galdevia.client.views.centerViews.stringsAndTranslations.validationScript.functions.Function_getOriginalValue;
import com.galdevia.client.views.centerViews.stringsAndTranslations.validationScript.functions.Function_invalidate;
import com.galdevia.client.views.centerViews.stringsAndTranslations.validationScript.functions.Function_setValue;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.functions.FunctionSTR_INDEXOF;
import com.galdevia.server.common.locScript.functions.FunctionSTR_MATCH;
import com.galdevia.server.common.locScript.functions.FunctionSTR_REPLACE;
import com.galdevia.server.common.locScript.functions.FunctionSTR_SUBSTRING;
import com.galdevia.server.common.locScript.functions.Function_LowerCase;
import com.galdevia.server.common.locScript.functions.Function_UpperCase;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.interfaces.ExternalFunctions;

import java.util.HashMap;
import java.util.Map;

public class ValidationFunctions extends ExternalFunctions {
	private static final String NAME = "ValidationFunctions";
	
	private static final Map<String, Function> functions = new HashMap<String, Function>() {
		private static final long serialVersionUID = 1L;
		{
			put(Function_invalidate.NAME.toLowerCase(), new Function_invalidate());
			// Keys are stored in lower case, so setValue becomes setvalue, because getFunction
			// lowercases the name it looks up; a key with capitals here could never be found.
			put("setValue".toLowerCase(), new Function_setValue());
			put(Function_getChangedColumn.NAME.toLowerCase(), new Function_getChangedColumn());
			put(Function_getOriginalValue.NAME.toLowerCase(), new Function_getOriginalValue());
			
			put("str_match".toLowerCase(), new FunctionSTR_MATCH());
			put("str_replace".toLowerCase(), new FunctionSTR_REPLACE());
			put("str_indexof".toLowerCase(), new FunctionSTR_INDEXOF());
			put("str_substring".toLowerCase(), new FunctionSTR_SUBSTRING());
			
			put("LowerCase".toLowerCase(), new Function_LowerCase());
			put("UpperCase".toLowerCase(), new Function_UpperCase());
		}
	};
	
	public ValidationFunctions() {
		super(NAME);
	}

	@Override
	public Map<String, Function> getFunctions() {
		// Returns the shared static map itself, so any change a caller makes to it affects all
		// later lookups.
		return functions;
	}

	@Override
	public Function getFunction(String name, Context context) {
		// For example, " UpperCase " becomes "uppercase" and matches the entry added above. An
		// unknown name yields null, and then initialize is not called.
		String functionName = name.toLowerCase().trim();
		Function function = functions.get(functionName);
		if(function != null){
			function.initialize(context);
		}
		return function;
	}
}
