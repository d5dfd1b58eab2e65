/*
 * Implements a script function that takes a text and a format string. For each distinct character
 * of the text it prints one formatted line, handing the output to the context's parser. process
 * runs first: it parses the arguments and sets validArguments only when there are exactly two
 * string arguments. execute does the work only when the script is executing and that flag is set.
 * Printed characters are remembered in a static map shared by every instance, and initialize
 * clears it, so a character is printed at most once between two initialize calls; execute always
 * returns null.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;
import com.galdevia.server.common.utilities.StringUtility;

import java.util.HashMap;
import java.util.Map;

public class FunctionPRINTUNIQUEUNICODE extends Function {
    /** The name of this function. */
    public static final String NAME = "printuniqueunicode";

    /** The characters already printed. */
    private static Map<String, String> printedCharacters = new HashMap<String, String>();

    /**
     * Creates a new print function.
     * 
     */
    public FunctionPRINTUNIQUEUNICODE() {
        super(NAME);
    }

    /**
     * Will be called before each run of a script.
     * 
     * @param context
     *                The context to which this function belongs to.
     * @see com.galdevia.server.common.locScript.functions.Function#initialize(Context)
     */
    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // Because the map is static, this clears the printed set for every instance at once, not
        // just this one.
        printedCharacters.clear();
    }

    @Override
    public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        // Captured before processArguments moves pc.counter, so a reported error spans from the
        // start of the call to where parsing stopped.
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

        // Any count other than two, more as well as fewer, is reported with this message.
        if (arguments.size() != 2) {
            SyntaxError syntaxError = new SyntaxError("Too few arguments. The printUniqueUNICODE-function must take 2 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);

            return false;
        }

        if (!(arguments.get(0) instanceof StringDataType)) {
            SyntaxError syntaxError = new SyntaxError("The first argument of the printUniqueUNICODE-function must be a string or a string data type.", startIndex, pc.counter,
                    SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);

            return false;
        }

        if (!(arguments.get(1) instanceof StringDataType)) {
            SyntaxError syntaxError = new SyntaxError("The second argument of the printUniqueUNICODE-function must be a string or a string data type.", startIndex, pc.counter,
                    SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);

            return false;
        }

        // execute checks this flag; in this class it is set only here.
        validArguments = true;
        return validArguments;
    }

    @Override
    public DataType<?> execute(ScriptInformation scriptInfo) {
        // Get the arguments.
        if (scriptInfo.isExecuting() && validArguments) {
            StringDataType argVal0 = (StringDataType)arguments.get(0);
            String text = argVal0.getValue();

            StringDataType argVal1 = (StringDataType)arguments.get(1);
            String format = argVal1.getValue();

            try {
                // Get the UNICODE characters.
                char[] characters = text.toCharArray();
                // Works per UTF-16 char, so a character outside the basic plane is handled as two
                // separate surrogate chars, each printed on its own.
                for (int i = 0; i < characters.length; i++) {
                    String character = "" + characters[i];
                    if (printedCharacters.get(character) == null) {
                        printedCharacters.put(character, character);
                        // toHexString gives lowercase digits without padding: 'A' gives "41",
                        // which the loop below pads to "0041". A char never exceeds 0xFFFF, so the
                        // result has at most four digits and the loop never needs a negative
                        // count.
                        String hex = Integer.toHexString(characters[i]);
                        // Fill the hex with zeros.
                        int len = hex.length();
                        for (int j = 0; j < 4 - len; j++) {
                            hex = "0" + hex;
                        }

                        // Format "%u" and "%c".
                        String fs = format.replaceAll("%u", hex);
                        fs = StringUtility.replaceAll(fs, "%c", character);

                        // Find occurances of "\n" or "\r".
                        fs = StringUtility.replaceAll(fs, "\\n", "\n");
                        fs = StringUtility.replaceAll(fs, "\\r", "\r");

                        // Send the data to the parser to be printed.
                        context.getParser().printOutput(fs);
                    }
                }
            } catch (Exception e) {
                // Errors found while running are placed with the inherited beginIndex and
                // endIndex, not with the parse-time pc positions used during validation.
                SyntaxError syntaxError = new SyntaxError("The arguments for the printUniqueUNICODE-function is wrong: " + e.getMessage(), this.beginIndex, this.endIndex,
                        SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                scriptInfo.getSyntaxErrors().add(syntaxError);
            }

        }
        return null;
    }
}
