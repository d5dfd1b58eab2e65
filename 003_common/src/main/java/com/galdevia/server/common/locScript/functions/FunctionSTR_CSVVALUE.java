/*
 * Implements a script function that turns one string argument into a quoted CSV field: every
 * double quote is doubled and the whole value is wrapped in double quotes. process parses and
 * validates the arguments, setting validArguments only when there is exactly one string argument.
 * execute builds the result only when the script is executing and that flag is set.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class FunctionSTR_CSVVALUE extends Function {
    /** The name of this function. */
    public static final String NAME = "str_csvvalue";

    /**
     * Creates a new str_csvvalue function.
     * 
     */
    public FunctionSTR_CSVVALUE() {
        super(NAME);
    }

    @Override
    public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        // Taken before processArguments advances pc.counter, so a reported error covers the whole
        // call text.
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
        // Both zero arguments and two or more arguments fail here.
        if (arguments.size() != 1) {
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The str_csvValue function takes 1 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        // With a single argument, only the "first" label can ever be set.
        boolean dataTypeWrong = false;
        String errText = "";
        if (!(arguments.get(0) instanceof StringDataType)) {
            errText = "first";
            dataTypeWrong = true;
        }
        if (dataTypeWrong) {
            SyntaxError syntaxError = new SyntaxError("The " + errText + " argument of str_csvValue function must be a string or a string variable.", startIndex, pc.counter,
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
        StringDataType retVal = new StringDataType("");
        if (scriptInfo.isExecuting() && validArguments) {
            StringDataType argVal0 = (StringDataType)arguments.get(0);
            String text = argVal0.getValue();

            try {
                String result = formatValueAsCSV(text);
                retVal.setValue(result);
                return retVal;
            } catch (Exception e) {
                // On failure null is returned instead of the empty-string default.
                SyntaxError syntaxError = new SyntaxError("The argument for the str_csvValue-function is wrong: " + e.getMessage(), this.beginIndex, this.endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                scriptInfo.getSyntaxErrors().add(syntaxError);
                return null;
            }
        }
        return retVal;
    }

    /**
     * Example: a"b becomes "a""b", and an empty value becomes just two quote characters. Commas
     * and line breaks are not changed; they are only enclosed by the wrapping quotes.
     */
    private String formatValueAsCSV(String value) {
        String formatedValue = value.replaceAll("\"", "\"\"");
        formatedValue = "\"" + formatedValue + "\"";
        return formatedValue;
    }
}
