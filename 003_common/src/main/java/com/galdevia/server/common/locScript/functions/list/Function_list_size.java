/*
 * Implements the list.size script call, which reports how many elements the list in a named
 * variable holds. process parses the argument text and accepts only an empty argument list,
 * setting the inherited validArguments flag on success. execute(objectName, ...) then finds the
 * variable in context and returns the list's size as the script's int type. It returns null when
 * the variable is missing, the check failed, the value is not a list or the size call throws.
 */
package com.galdevia.server.common.locScript.functions.list;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.ListDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class Function_list_size extends Function {
    public static final String NAME = "list.size";

    public Function_list_size() {
        super(NAME);
    }


    @Override
    public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        // Recorded before parsing so that a count error spans from the call's start to the
        // counter's position after parsing.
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
        // Any argument at all makes the call invalid; for example, one argument gives size 1 and
        // is rejected.
        if (arguments.size() != 0) {
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The list.size-function must have 0 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        validArguments = true;
        return validArguments;
    }

    @Override
    public DataType<?> execute(ScriptInformation scriptInfo) {
        // A size can only be reported for a named variable, so this overload returns null.
        return null;
    }

    @Override
    public DataType<?> execute(String objectName, ScriptInformation scriptInfo) {
        // The type is IntDataType rather than DataType because the list's size method yields that
        // type directly.
        IntDataType retValue = null;
        Variable v = context.getVariable(objectName);
        if (v == null)
            return retValue;
        if (!validArguments)
            return retValue;
        try {
            DataType<?> value = v.getDataType();
            // A non-list value leaves retValue null, so the script gets no number and no error is
            // recorded.
            if (value instanceof ListDataType) {
                ListDataType listValue = (ListDataType) value;
                retValue = listValue.size();
            }
        } catch (Exception e) {
            SyntaxError syntaxError = new SyntaxError("The arguments for the list.size-method is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
        }
        return retValue;
    }

}
