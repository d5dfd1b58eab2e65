/*
 * Implements a script function that returns, as an int, the position of one string inside another,
 * optionally starting the search at a given index. process parses and validates the arguments,
 * which are two strings plus an optional int, and sets validArguments only when they pass. execute
 * searches only when the script is executing and that flag is set, and returns 0 otherwise.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class FunctionSTR_INDEXOF extends Function {
    /** The name of this function. */
    public static final String NAME = "str_indexof";

    /**
     * Creates a new str_indexof function.
     * 
     */
    public FunctionSTR_INDEXOF() {
        super(NAME);
    }

    @Override
    public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        // Recorded before processArguments advances pc.counter, so error ranges start at the call
        // itself.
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
        // Accepts the two-argument form and the three-argument form, where the third argument is
        // the start index.
        if (arguments.size() != 2 && arguments.size() != 3) {
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments for the str_indexOf function.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        boolean dataTypeWrong = false;
        String errText = "";
        String errDataType = "";
        if (!(arguments.get(0) instanceof StringDataType)) {
            errText = "first";
            errDataType = "string";
            dataTypeWrong = true;
        } else if (!(arguments.get(1) instanceof StringDataType)) {
            errText = "second";
            errDataType = "string";
            dataTypeWrong = true;
        }
        // This check runs separately from the ones above. If the first or second argument is wrong
        // and the third is also wrong, the message names the third.
        if (arguments.size() == 3) {
            if (!(arguments.get(2) instanceof IntDataType)) {
                errText = "third";
                errDataType = "int";
                dataTypeWrong = true;
            }
        }
        if (dataTypeWrong) {
            SyntaxError syntaxError = new SyntaxError("The " + errText + " argument of str_indexOf function must be a " + errDataType + " or a " + errDataType + " variable.", startIndex,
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
        IntDataType retVal = new IntDataType(0);
        if (scriptInfo.isExecuting() && validArguments) {
            StringDataType argVal0 = (StringDataType)arguments.get(0);
            String text = argVal0.getValue();

            StringDataType argVal1 = (StringDataType)arguments.get(1);
            String find = argVal1.getValue();
            // The pattern matches the literal four characters backslash, r, backslash, n and
            // replaces them with a real CR LF pair, so a script can search for a line break
            // written as an escape.
            find = find.replaceAll("\\\\r\\\\n", "\r\n");

            // Used only in the three-argument form.
            int index = 0;
            if (arguments.size() == 3) {
                IntDataType argVal2 = (IntDataType)arguments.get(2);
                index = argVal2.getValue();
            }

            try {
                int result;

                if (arguments.size() == 2) {
                    // Gives -1 when find does not occur in text.
                    result = text.indexOf(find);
                } else {
                    // String.indexOf treats a negative start as 0 and returns -1 when the start is
                    // past the end, so neither case throws. Example: "abcabc", "c", 3 gives 5.
                    result = text.indexOf(find, index);
                }

                retVal.setValue(result);
                return retVal;
            } catch (Exception e) {
                SyntaxError syntaxError = new SyntaxError("The arguments for the str_indexOf-function is wrong: " + e.getMessage(), this.beginIndex, this.endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                scriptInfo.getSyntaxErrors().add(syntaxError);
                return null;
            }
        }
        return retVal;
    }
}
