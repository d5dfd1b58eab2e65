/*
 * Implements a script function that returns the length of its one string argument as an int.
 * process parses and validates the arguments, setting validArguments only when there is exactly
 * one string argument. execute measures the text only when the script is executing and that flag
 * is set, and returns 0 otherwise.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class FunctionSTR_SIZE_OF extends Function {
    /** The name of this function. */
    public static final String NAME = "str_sizeof";

    /**
     * Creates a new str_sizeof function.
     * 
     */
    public FunctionSTR_SIZE_OF() {
        super(NAME);
    }

    @Override
    public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        // Kept from before processArguments advances pc.counter, so error ranges cover the whole
        // call.
        int startIndex = pc.counter;

        // Process the arguments.
        if (!processArguments(scriptText, pc, scriptInfo)) {
            return;
        }

        // Do the argument validation and store the arguments.
        if (!isArgumentsValid(startIndex, pc, scriptInfo)) {
            return;
        }
    }

    private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo) {
        if (arguments == null) {
            // No need to do further checking since an error has already occurred.
            return false;
        }
        // Zero arguments and more than one argument both fail here.
        if (arguments.size() != 1) {
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The str_sizeOf function takes 1 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        boolean dataTypeWrong = false;
        String errText = "";
        // There is only one argument, so "first" is the only label that can be reported.
        if (!(arguments.get(0) instanceof StringDataType)) {
            errText = "first";
            dataTypeWrong = true;
        }
        if (dataTypeWrong) {
            SyntaxError syntaxError = new SyntaxError("The " + errText + " argument of str_sizeOf function must be a string or a string variable.", startIndex, pc.counter,
                    SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }

        validArguments = true;
        return true;
    }

    @Override
    public DataType<?> execute(ScriptInformation scriptInfo) {
        // Get the arguments.
        IntDataType retVal = new IntDataType(0);
        if (scriptInfo.isExecuting() && validArguments) {
            StringDataType argVal0 = (StringDataType)arguments.get(0);
            String text = argVal0.getValue();

            try {
                // length counts UTF-16 chars, so a character outside the basic plane counts as 2;
                // "abc" gives 3.
                int result = text.length();
                retVal.setValue(result);
                return retVal;
            } catch (Exception e) {
                // Any exception is recorded and null is returned instead of the 0 default.
                SyntaxError syntaxError = new SyntaxError("The argument for the str_sizeOf-function is wrong: " + e.getMessage(), this.beginIndex, this.endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                scriptInfo.getSyntaxErrors().add(syntaxError);
                return null;
            }
        }
        return retVal;
    }
}
