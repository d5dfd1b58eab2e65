/*
 * Implements the list.indexOf script call, which asks the list in a named variable for the
 * position of a given value. Parsing in process accepts exactly one argument of any type and sets
 * the inherited validArguments flag. execute(objectName, ...) then resolves the variable through
 * context and forwards the argument to the list's indexOf. Whatever that method returns is handed
 * back unchanged. A missing variable, failed check, non-list value or thrown exception yields
 * null.
 */
package com.galdevia.server.common.locScript.functions.list;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.ListDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class Function_list_indexOf extends Function {
    public static final String NAME = "list.indexOf";

    public Function_list_indexOf() {
        super(NAME);
    }


    @Override
    public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        // Saved before parsing; together with the counter afterwards, it marks where a count error
        // is placed.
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
        // No type check is applied to the argument, because any value may be searched for.
        if (arguments.size() != 1) {
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The list.indexOf-function must have 1 argument.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        validArguments = true;
        return validArguments;
    }

    @Override
    public DataType<?> execute(ScriptInformation scriptInfo) {
        // Without a target variable there is no list to search, so null is returned.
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
        int j = 0;
        DataType<?> arg0 = arguments.get(j++);
        try {
            DataType<?> value = v.getDataType();
            if (value instanceof ListDataType) {
                ListDataType listValue = (ListDataType) value;
                // The search semantics, such as equality rules and the result for an absent value,
                // belong to ListDataType.indexOf.
                retValue = listValue.indexOf(arg0);
            }
        } catch (Exception e) {
            // The error is recorded and retValue stays null, so the script sees no result rather
            // than a stopped run.
            SyntaxError syntaxError = new SyntaxError("The arguments for the list.indexOf-method is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
        }
        return retValue;
    }
}
