/*
 * Implements the list.add script call, which appends one value to the list held in a named
 * variable. process parses the arguments, then checks there is exactly one and sets the inherited
 * validArguments flag. Later, execute(objectName, ...) looks the variable up in context and acts
 * only when that flag is set. The call always yields null, so it is used only for its effect on
 * the list.
 */
package com.galdevia.server.common.locScript.functions.list;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.ListDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class Function_list_add extends Function {
    public static final String NAME = "list.add";

    public Function_list_add() {
        super(NAME);
    }


    @Override
    public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        // Recorded before parsing so that a count error spans from the call's start to wherever
        // the counter stands once the arguments have been read.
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
        // Any single argument is accepted, with no type check; for example, zero or two arguments
        // are rejected with a syntax error.
        if (arguments.size() != 1) {
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The list.add-function must have 1 argument.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        validArguments = true;
        return validArguments;
    }

    @Override
    public DataType<?> execute(ScriptInformation scriptInfo) {
        // Without a target variable there is no list to act on, so this overload does nothing.
        return null;
    }

    @Override
    public DataType<?> execute(String objectName, ScriptInformation scriptInfo) {
        Variable v = context.getVariable(objectName);
        if (v == null)
            return null;

        if (!validArguments)
            return null;
        int j = 0;
        DataType<?> arg0 = arguments.get(j++);
        try {
            DataType<?> value = v.getDataType();
            // A variable holding anything other than a list is left unchanged, and no error is
            // recorded.
            if (value instanceof ListDataType) {
                ListDataType listValue = (ListDataType) value;
                listValue.add(arg0);
            }
        } catch (Exception e) {
            // A failure inside the list is reported using the inherited beginIndex/endIndex span
            // rather than the parse-time span.
            SyntaxError syntaxError = new SyntaxError("The arguments for the list.add-method is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
        }
        return null;
    }
}
