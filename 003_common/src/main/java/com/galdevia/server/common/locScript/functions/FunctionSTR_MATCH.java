/*
 * Implements a script function that tests whether a text fully matches a regular expression and
 * returns a boolean. process parses the arguments and uses the inherited isArgumentValid helper to
 * check that there are exactly two string arguments, setting validArguments on success. execute
 * evaluates the match only when the script is executing and that flag is set.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.BooleanDataType;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class FunctionSTR_MATCH extends Function {
    /** The name of this function. */
    public static final String NAME = "str_match";

    /**
     * Creates a new str_match function.
     * 
     */
    public FunctionSTR_MATCH() {
        super(NAME);
    }

    @Override
    public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        // Saved before processArguments moves pc.counter, giving the start of any error range.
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

        // Exactly two arguments are required: the pattern first, then the text.
        if (arguments.size() == 2) {
            if (!isArgumentValid(0, STRING_TYPE, NAME, startIndex, pc, scriptInfo)) {
                return false;
            }
            if (!isArgumentValid(1, STRING_TYPE, NAME, startIndex, pc, scriptInfo)) {
                return false;
            }
            validArguments = true;
            return validArguments;
        } else {
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The str_match-function must have 2 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
    }

    @Override
    public DataType<?> execute(ScriptInformation scriptInfo) {
        // Get the arguments.
        BooleanDataType retVal = new BooleanDataType(false);
        if (scriptInfo.isExecuting() && validArguments) {
            // arg steps through the argument list: index 0 is the pattern and index 1 is the text.
            int arg = 0;
            StringDataType strArg = (StringDataType)arguments.get(arg++);
            String regExp = strArg.getValue();
            strArg = (StringDataType)arguments.get(arg++);
            String text = strArg.getValue();

            try {
                // matches succeeds only if the whole text fits the pattern: "a.c" matches "abc"
                // but not "abcd".
                boolean isMatch = text.matches(regExp);
                retVal.setValue(isMatch);
            } catch (Exception e) {
                // An invalid pattern ends up here; the error is recorded and false is still
                // returned rather than null.
                SyntaxError syntaxError = new SyntaxError("The arguments for the str_match-function is wrong: " + e.getMessage(), this.beginIndex, this.endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                scriptInfo.getSyntaxErrors().add(syntaxError);
            }

        }
        // Also false when the script is not executing or validation failed.
        return retVal;
    }
}
