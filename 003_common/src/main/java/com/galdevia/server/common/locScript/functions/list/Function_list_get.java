/*
 * Implements the list.get script call, which reads one element of the list held in a named
 * variable. process parses the arguments, then checks that there is exactly one and that it has
 * the int type. Only then does it set the inherited validArguments flag. execute(objectName, ...)
 * relies on that flag. It finds the variable in context, passes the integer to the list's get and
 * returns the element it yields. It returns null when the variable is missing, the check failed,
 * the value is not a list or the lookup throws.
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

public class Function_list_get extends Function {
    public static final String NAME = "list.get";

    public Function_list_get() {
        super(NAME);
    }


    @Override
    public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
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
        // The count is checked before the type, so a call with two arguments reports only the
        // count error.
        if (arguments.size() != 1) {
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The list.get-function must have 1 argument.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        // This int check is what makes the IntDataType cast in execute hold.
        if (!isArgumentValid(0, INT_TYPE, "list.get", startIndex, pc, scriptInfo))
            return false;
        validArguments = true;
        return validArguments;
    }

    @Override
    public DataType<?> execute(ScriptInformation scriptInfo) {
        // An element cannot be fetched without knowing which variable holds the list, so this
        // overload returns null.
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
        // The cast and getValue run before the try block, so only exceptions from the list lookup
        // itself are turned into a syntax error.
        IntDataType arg0 = (IntDataType) arguments.get(j++);
        int offset = arg0.getValue();
        try {
            DataType<?> value = v.getDataType();
            if (value instanceof ListDataType) {
                ListDataType listValue = (ListDataType) value;
                // Whether an index outside the list throws depends on ListDataType; if it does,
                // retValue stays null.
                retValue = listValue.get(offset);
            }
        } catch (Exception e) {
            SyntaxError syntaxError = new SyntaxError("The arguments for the list.get-method is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
        }
        return retValue;
    }
}
