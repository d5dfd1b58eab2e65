/*
 * Resolves a function name used in a script to a Function object, first from a fixed table of
 * built-in functions and then from external providers registered at run time. The table holds one
 * shared instance per function, so every lookup of a name returns the same object, and getFunction
 * resets it through initialize before handing it out. External providers are stored under their
 * own names, and they are asked for the function only when the built-in table has no match.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.functions.list.Function_list_add;
import com.galdevia.server.common.locScript.functions.list.Function_list_clear;
import com.galdevia.server.common.locScript.functions.list.Function_list_get;
import com.galdevia.server.common.locScript.functions.list.Function_list_indexOf;
import com.galdevia.server.common.locScript.functions.list.Function_list_remove;
import com.galdevia.server.common.locScript.functions.list.Function_list_size;
import com.galdevia.server.common.locScript.functions.map.Function_map_clear;
import com.galdevia.server.common.locScript.functions.map.Function_map_get;
import com.galdevia.server.common.locScript.functions.map.Function_map_put;
import com.galdevia.server.common.locScript.functions.map.Function_map_remove;
import com.galdevia.server.common.locScript.functions.map.Function_map_size;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.interfaces.ExternalFunctions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class DeclaredGlobalFunctions {
    // Keys must always be in lower case, so the functions can be called with any capitalization.
    private static final Map<String, Function> functions = new HashMap<String, Function>() {
        private static final long serialVersionUID = 1L;
        {
            put(FunctionPRINT.NAME.toLowerCase(), new FunctionPRINT());
            put(FunctionPRINTLN.NAME.toLowerCase(), new FunctionPRINTLN());
            put("str_replace".toLowerCase(), new FunctionSTR_REPLACE());
            put("str_indexof".toLowerCase(), new FunctionSTR_INDEXOF());
            put("str_match".toLowerCase(), new FunctionSTR_MATCH());
            put("str_sizeof".toLowerCase(), new FunctionSTR_SIZE_OF());
            put("str_substring".toLowerCase(), new FunctionSTR_SUBSTRING());
            put("str_xmlvalue".toLowerCase(), new FunctionSTR_XMLVALUE());
            put("str_csvvalue".toLowerCase(), new FunctionSTR_CSVVALUE());
            put("printuniqueunicode".toLowerCase(), new FunctionPRINTUNIQUEUNICODE());
            put(FunctionGET_ENV_VARIABLE.NAME.toLowerCase(), new FunctionGET_ENV_VARIABLE());
            // Mixed-case literals are stored in lowercase, so "getCRCValue" becomes "getcrcvalue".
            // A script call such as GetCrcValue(...) is lowercased by getFunction and finds it.
            put("LowerCase".toLowerCase(), new Function_LowerCase());
            put("UpperCase".toLowerCase(), new Function_UpperCase());
            put("getCRCValue".toLowerCase(), new Function_getCRCValue());
            put("str_to_int".toLowerCase(), new Function_str_to_int());
            
            // The list and map keys keep their dotted prefix, so a call is looked up by its full
            // text, such as "list.indexof", and not by the part after the dot.
            put("list.add".toLowerCase(), new Function_list_add());
            put("list.get".toLowerCase(), new Function_list_get());
            put("list.remove".toLowerCase(), new Function_list_remove());
            put("list.clear".toLowerCase(), new Function_list_clear());
            put("list.size".toLowerCase(), new Function_list_size());
            put("list.indexOf".toLowerCase(), new Function_list_indexOf());
            
            put("map.put".toLowerCase(), new Function_map_put());
            put("map.get".toLowerCase(), new Function_map_get());
            put("map.remove".toLowerCase(), new Function_map_remove());
            put("map.clear".toLowerCase(), new Function_map_clear());
            put("map.size".toLowerCase(), new Function_map_size());
        }        
    };
    /**
     * Keyed by each provider's getName as given, without lowercasing, and filled only through
     * registerExternalFunctions.
     */
    protected static final Map<String, ExternalFunctions> externalFunctions = new HashMap<>();
    
    public static void registerExternalFunctions(ExternalFunctions ef) {
        // The first provider registered under a name is kept. A later one with the same name is
        // ignored and does not replace it.
        ExternalFunctions extFunct = externalFunctions.get(ef.getName());
        if (extFunct != null) return;
        externalFunctions.put(ef.getName(), ef);        
    }
    
    public static void unregisterExternalFunctions(ExternalFunctions ef) {
        // Removes whatever provider is stored under that name, even if it is a different instance
        // from the one passed in.
        externalFunctions.remove(ef.getName());
    }
    
    public static Map<String, Function> getFunctions() {
        // Returns the live map itself, so changes made through it affect every later lookup.
        return functions;
    }

    /**
     * Returns the function with the given name from the declared functions,
     * or else from the registered external functions.
     *
     * @param name is the name of the function to return.
     * @param context is the context of the script.
     *
     * @returns a Function instance or null if not found.
     *
     */
    public static Function  getFunction(String name, String objectName, Context context) {
        // Leading and trailing spaces are dropped before the built-in lookup, so " Println " finds
        // "println".
        String functionName = name.toLowerCase().trim();
        Function function = functions.get(functionName);
        if (function == null) {
            // Providers are tried in HashMap key order, which is not fixed, and the first non-null
            // answer wins. They receive the name as it was passed in, not lowercased or trimmed.
            Iterator<String> iterator = externalFunctions.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ExternalFunctions ef = externalFunctions.get(key);
                function = ef.getFunction(name, context);
                if (function != null) break;
            }
        }
        if (function != null) {
            // Because instances are shared, this clears the arguments and flags left by any
            // earlier use of the same function before the caller parses new ones.
            function.initialize(context);
        }
        return function;    
    }
}
