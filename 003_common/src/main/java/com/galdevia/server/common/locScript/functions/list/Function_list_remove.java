/*
 * Implements the list.remove script call, which deletes an element of the list held in a named
 * variable by index. process parses the arguments, requires exactly one, and requires it to have
 * the int type. Only after both checks does it set the inherited validArguments flag.
 * execute(objectName, ...) checks that flag, reads the integer and passes it to the list's remove.
 * The call always returns null, even on success, so the removed element is not given back to the
 * script.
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

public class Function_list_remove extends Function {
    public static final String NAME = "list.remove";

    public Function_list_remove() {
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
        // A wrong count is reported first; the type check below runs only when there is exactly
        // one argument.
        if (arguments.size() != 1) {
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The list.remove-function must have 1 argument.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        // This check guarantees that the cast to IntDataType in execute will succeed.
        if (!isArgumentValid(0, INT_TYPE, "list.remove", startIndex, pc, scriptInfo))
            return false;
        validArguments = true;
        return validArguments;
    }

    @Override
    public DataType<?> execute(ScriptInformation scriptInfo) {
        // Removal needs a named list, so this overload has nothing to act on.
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
        // The integer is read outside the try block, so only failures from remove itself become
        // syntax errors.
        IntDataType strArg = (IntDataType) arguments.get(j++);
        int index = strArg.getValue();
        try {
            DataType<?> value = v.getDataType();
            if (value instanceof ListDataType) {
                ListDataType listValue = (ListDataType) value;
                // The value from remove, if any, is discarded, and retValue remains null.
                listValue.remove(index);
            }
        } catch (Exception e) {
            // If remove throws, for example when the index is outside the list, the error is
            // logged with the inherited span.
            SyntaxError syntaxError = new SyntaxError("The arguments for the list.remove-method is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
        }
        return retValue;
    }
}
