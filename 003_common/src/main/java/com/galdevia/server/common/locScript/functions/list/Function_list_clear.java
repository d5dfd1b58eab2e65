/*
 * Implements the list.clear script call, which empties the list held in a named variable. process
 * parses the argument text and then requires that there are no arguments, setting the inherited
 * validArguments flag on success. execute(objectName, ...) later finds the variable in context and
 * clears it only if that flag is set and the value is a list. The result is null in every path, so
 * the call is used only for its effect.
 */
package com.galdevia.server.common.locScript.functions.list;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.ListDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class Function_list_clear extends Function {
    public static final String NAME = "list.clear";

    public Function_list_clear() {
        super(NAME);
    }


    @Override
    public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        // Taken before parsing so that an argument-count error covers the text from the call's
        // start to the counter's position after parsing.
        int startIndex = pc.counter;
        if (!processArguments(scriptText, pc, scriptInfo))
            return;
        // Now check if the arguments are valid:
        if (!isArgumentsValid(startIndex, pc, scriptInfo))
            return;
    }

    private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo) {
        if (arguments == null)
            return false;
        // The call takes no arguments; even a single one is reported as a syntax error and leaves
        // the flag untouched.
        if (arguments.size() != 0) {
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The list.clear-function must have 0 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        validArguments = true;
        return validArguments;
    }

    @Override
    public DataType<?> execute(ScriptInformation scriptInfo) {
        // Clearing needs a named target, so the overload without one returns null at once.
        return null;
    }

    @Override
    public DataType<?> execute(String objectName, ScriptInformation scriptInfo) {
        DataType<?> retValue = null;
        Variable v = context.getVariable(objectName);
        if (v == null)
            return retValue;
        if (!validArguments)
            return retValue;
        try {
            DataType<?> value = v.getDataType();
            // Values that are not lists are skipped silently.
            if (value instanceof ListDataType) {
                ListDataType listValue = (ListDataType) value;
                listValue.clear();
            }
        } catch (Exception e) {
            // Any exception from clearing becomes a syntax error with the inherited span, so
            // execution continues.
            SyntaxError syntaxError = new SyntaxError("The arguments for the list.clear-method is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
        }
        return retValue;
    }

}
