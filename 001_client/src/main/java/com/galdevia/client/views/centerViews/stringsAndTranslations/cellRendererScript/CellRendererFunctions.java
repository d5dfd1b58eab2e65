/*
 * Registers the cell-renderer script functions under lowercase names and hands them to the script
 * engine by name. The map is static, so every CellRendererFunctions instance shares the same four
 * Function objects. getFunction returns that shared object after initializing it with the caller's
 * context; it does not create a new one.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript;

import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript.functions.Function_setBackgroundColor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript.functions.Function_setFont;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript.functions.Function_setForegroundColor;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.functions.FunctionSTR_MATCH;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.interfaces.ExternalFunctions;

import java.util.HashMap;
import java.util.Map;

public class CellRendererFunctions extends ExternalFunctions {

    private static final String NAME = "CellRendererFunctions";

    /**
     * Keys are lowercase so they match the lowercased name in getFunction. The str_match key is
     * written literally rather than taken from a NAME constant.
     */
    private static final Map<String, Function> functions =
            new HashMap<String, Function>() {
                private static final long serialVersionUID = 1L;

                {
                    put(Function_setBackgroundColor.NAME.toLowerCase(), new Function_setBackgroundColor());
                    put(Function_setForegroundColor.NAME.toLowerCase(), new Function_setForegroundColor());
                    put(Function_setFont.NAME.toLowerCase(), new Function_setFont());
                    put("str_match", new FunctionSTR_MATCH());
                }
            };

    public CellRendererFunctions() {
        super(NAME);
    }

    @Override
    public Map<String, Function> getFunctions() {
        return functions;
    }

    @Override
    public Function getFunction(String name, Context context) {
        // Lowercasing and trimming make lookup ignore case and surrounding whitespace, so "
        // SetFont " finds the setFont entry. An unknown name returns null and nothing is
        // initialized.
        name = name.toLowerCase().trim();
        Function function = functions.get(name);
        if (function != null) {
            function.initialize(context);
        }
        return function;
    }

}
