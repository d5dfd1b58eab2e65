package com.galdevia.server.common.locScript.interfaces;

import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.Context;

import java.util.Map;

/**
 * Base for a named group of script functions. Subclasses supply the name-keyed map and the
 * per-name lookup, which also receives the calling context.
 */
public abstract class ExternalFunctions {

    private String name;

    public ExternalFunctions(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /**
     * Returns a map of all functions with the name as key.
     * @return Map with the names of the functions as keys and the
     * functions as values in a map.
     */
    public abstract Map<String, Function> getFunctions();

    /**
     * Returns the function with the name of the provided string.
     * @param name The name of the function.
     * @return Function Object.
     */
    public abstract Function getFunction(String name, Context context);
}
