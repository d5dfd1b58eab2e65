/*
 * Implements a script function that replaces every match of a regular expression in a text with a
 * replacement taken literally, and returns the new string. process parses and validates three
 * string arguments, setting validArguments only when they pass. execute performs the replacement
 * only when the script is executing and that flag is set. It returns an empty string otherwise,
 * and null after a failure.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

import java.util.regex.Matcher;

public class FunctionSTR_REPLACE extends Function {
    /** The name of this function. */
    public static final String NAME = "str_replace";

    /**
     * Creates a new str_replace function.
     * 
     */
    public FunctionSTR_REPLACE() {
        super(NAME);
    }

    @Override
    public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        // Stored before processArguments moves pc.counter, so errors can point back to the call
        // start.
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
        if (arguments.size() != 3) {
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The replace-function takes 3 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        boolean dataTypeWrong = false;
        String errText = "";
        // The else-if chain stops at the first wrong argument, so the message names only that one.
        if (!(arguments.get(0) instanceof StringDataType)) {
            errText = "first";
            dataTypeWrong = true;
        } else if (!(arguments.get(1) instanceof StringDataType)) {
            errText = "second";
            dataTypeWrong = true;
        }

        else if (!(arguments.get(2) instanceof StringDataType)) {
            errText = "third";
            dataTypeWrong = true;
        }
        if (dataTypeWrong) {
            SyntaxError syntaxError = new SyntaxError("The " + errText + " argument of the replace function must be a string or a string variable.", startIndex, pc.counter,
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

            StringDataType argVal1 = (StringDataType)arguments.get(1);
            // Used as a regular expression, so characters such as . or * keep their pattern
            // meaning.
            String find = argVal1.getValue();

            StringDataType argVal2 = (StringDataType)arguments.get(2);
            String replaceWith = argVal2.getValue();

            try {
                // Some characters (like $) in the replace has to be quoted.
                replaceWith = Matcher.quoteReplacement(replaceWith);

                // Every match is replaced. Example: find "." matches any character, so "ab" with
                // replacement "-" gives "--".
                String result = text.replaceAll(find, replaceWith);
                retVal.setValue(result);
                return retVal;
            } catch (Exception e) {
                // An invalid pattern ends here, and null is returned instead of a string.
                SyntaxError syntaxError = new SyntaxError("The arguments for the replace-function is wrong: " + e.getMessage(), this.beginIndex, this.endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                scriptInfo.getSyntaxErrors().add(syntaxError);
                return null;
            }
        }
        return retVal;
    }
}
