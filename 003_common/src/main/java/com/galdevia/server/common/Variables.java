/*
 * Defines <$name$> placeholder tokens for counters and folder path and name, plus zero-fill
 * counter regexes. containsCounterVariable checks text for any counter token.
 * getStringIdentifierVariables builds, once, a list of named StringDataType variables for these
 * tokens.
 */
package com.galdevia.server.common;

import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class Variables {

    // Variables
    public static final String COUNTER_PROJECT = "counterProject";
    /**
     * Wraps the name in <$ and $>, giving "<$counterProject$>"; the other three tokens follow the
     * same rule.
     */
    public static final String COUNTER_PROJECT_VARIABLE = "<$" + COUNTER_PROJECT + "$>";
    public static final String COUNTER_FOLDER = "counterFolder";
    public static final String COUNTER_FOLDER_VARIABLE = "<$" + COUNTER_FOLDER + "$>";
    public static final String FOLDER_PATH = "folderPath";
    public static final String FOLDER_PATH_VARIABLE = "<$" + FOLDER_PATH + "$>";
    public static final String FOLDER_NAME = "folderName";
    public static final String FOLDER_NAME_VARIABLE = "<$" + FOLDER_NAME + "$>";
    // Patterns
    public static final String COUNTER_PROJECT_ZFILL = "<\\$counterProject zfill=(\\d+)\\$>";
    public static final String COUNTER_FOLDER_ZFILL = "<\\$counterFolder zfill=(\\d+)\\$>";
    // Pattern syntax
    public static final String COUNTER_PROJECT_ZFILL_SYNTAX_STRING = "<$counterProject zfill=%i$>";
    public static final String COUNTER_FOLDER_ZFILL_SYNTAX_STRING = "<$counterFolder zfill=%i$>";
    // Compiled patterns
    public static final Pattern PATTERN_COUNTER_PROJECT_FILL_ZERO = Pattern.compile(".*(" + COUNTER_PROJECT_ZFILL + ").*");
    public static final Pattern PATTERN_COUNTER_FOLDER_FILL_ZERO = Pattern.compile(".*(" + COUNTER_FOLDER_ZFILL + ").*");

    /**
     * Returns false for null or for text holding only folder tokens. "ID_<$counterFolder
     * zfill=3$>" misses the indexOf test, because the zfill text sits inside the token, and is
     * caught by the folder pattern.
     */
    public static boolean containsCounterVariable(String value) {
        if (value == null)
            return false;

        if ((value.indexOf(COUNTER_PROJECT_VARIABLE) >= 0 || value.indexOf(COUNTER_FOLDER_VARIABLE) >= 0)) {
            return true;
        } else if (PATTERN_COUNTER_FOLDER_FILL_ZERO.matcher(value).matches()) {
            return true;
        } else if (PATTERN_COUNTER_PROJECT_FILL_ZERO.matcher(value).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stays null until the first getStringIdentifierVariables call; afterwards every call returns
     * this same mutable list.
     */
    protected static List<Variable> stringIdentifierVariables = null;

    /**
     * Names the variable before appending, so the list order follows the call order.
     */
    private static void addVariable(List<Variable> variables, String variableName, Variable variable) {
        variable.setVariableName(variableName);
        variables.add(variable);
    }

    // String identifier variables
    public static List<Variable> getStringIdentifierVariables() {
        if (Variables.stringIdentifierVariables == null) {
            Variables.stringIdentifierVariables = new ArrayList<Variable>();
            Variables.addVariable(Variables.stringIdentifierVariables, COUNTER_PROJECT_VARIABLE, new StringDataType(""));
            Variables.addVariable(Variables.stringIdentifierVariables, COUNTER_FOLDER_VARIABLE, new StringDataType(""));
            Variables.addVariable(Variables.stringIdentifierVariables, FOLDER_PATH_VARIABLE, new StringDataType(""));
            Variables.addVariable(Variables.stringIdentifierVariables, FOLDER_NAME_VARIABLE, new StringDataType(""));
            Variables.addVariable(Variables.stringIdentifierVariables, COUNTER_PROJECT_ZFILL_SYNTAX_STRING, new StringDataType("", Pattern.compile(COUNTER_PROJECT_ZFILL)));
            Variables.addVariable(Variables.stringIdentifierVariables, COUNTER_FOLDER_ZFILL_SYNTAX_STRING, new StringDataType("", Pattern.compile(COUNTER_FOLDER_ZFILL)));
        }

        return Variables.stringIdentifierVariables;
    }

}
