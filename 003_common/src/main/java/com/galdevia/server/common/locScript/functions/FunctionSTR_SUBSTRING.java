/*
 * Implements a script function that cuts a substring out of a text using a start index and an
 * inclusive end index. process parses and validates one string and two ints, setting
 * validArguments only when they pass. execute extracts the substring only when the script is
 * executing and that flag is set. It returns "<error>" otherwise, and null after an out-of-range
 * index.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class FunctionSTR_SUBSTRING extends Function {
    /** The name of this function. */
    public static final String NAME = "str_substring";

    /**
     * Creates a new str_substring function.
     * 
     */
    public FunctionSTR_SUBSTRING() {
        super(NAME);
    }

    @Override
    public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        // Captured before processArguments moves pc.counter, marking where an error range begins.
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
        // Both indices are required; there is no form that runs to the end of the text.
        if (arguments.size() != 3) {
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The str_subString function takes 3 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        boolean dataTypeWrong = false;
        String errText = "";
        String errDataType = "";
        // The else-if chain reports only the first mistyped argument, checking the string first
        // and then the two ints in order.
        if (!(arguments.get(0) instanceof StringDataType)) {
            errText = "first";
            errDataType = "string";
            dataTypeWrong = true;
        } else if (!(arguments.get(1) instanceof IntDataType)) {
            errText = "second";
            errDataType = "int";
            dataTypeWrong = true;
        } else if (!(arguments.get(2) instanceof IntDataType)) {
            errText = "third";
            errDataType = "int";
            dataTypeWrong = true;
        }
        if (dataTypeWrong) {
            SyntaxError syntaxError = new SyntaxError("The " + errText + " argument of str_subString function must be a " + errDataType + " or a " + errDataType + " variable.", startIndex,
                    pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }

        validArguments = true;
        return true;
    }

    @Override
    public DataType<?> execute(ScriptInformation scriptInfo) {
        // Get the arguments.
        StringDataType retVal = new StringDataType("<error>");

        if (scriptInfo.isExecuting() && validArguments) {
            StringDataType argVal0 = (StringDataType)arguments.get(0);
            String text = argVal0.getValue();

            IntDataType argVal1 = (IntDataType)arguments.get(1);
            // These locals hold the script's values. The local endIndex shadows the inherited
            // field, which is why the error report below writes this.endIndex.
            int startIndex = argVal1.getValue();

            IntDataType argVal2 = (IntDataType)arguments.get(2);
            int endIndex = argVal2.getValue();

            try {
                // The end index is inclusive.
                String result = text.substring(startIndex, endIndex + 1);
                retVal.setValue(result);
                return retVal;
            } catch (Exception e) {
                // Out-of-range indices end here; the error is recorded and null is returned rather
                // than the "<error>" default.
                SyntaxError syntaxError = new SyntaxError("The arguments for the str_subString-function is wrong: " + e.getMessage(), this.beginIndex, this.endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                scriptInfo.getSyntaxErrors().add(syntaxError);
                return null;
            }
        }
        return retVal;
    }
}
