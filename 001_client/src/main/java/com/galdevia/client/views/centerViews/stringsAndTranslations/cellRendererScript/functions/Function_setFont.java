/*
 * Script function setFont picks the font the default cell renderer uses for a column. process
 * parses and validates either font name, style and size, or a column name followed by those three;
 * the size is an int and the rest are strings. execute runs only while the script is executing and
 * after valid arguments. It lowercases the font name, maps the style text to a Font style and
 * clamps the size. It then passes the font obtained from ApplicationEngine to the renderer.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript.functions;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STDefaultCellRenderer;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

import java.awt.Font;

public class Function_setFont extends Function {

    public static final String NAME = "setFont";

    public Function_setFont() {
        super(NAME);
    }

    @Override
    public void process(String instructionString, PC pc, ScriptInformation scriptInformation) {
        // Taken before parsing, so a wrong-count error covers the call from its start to the
        // counter after parsing.
        int startIndex = pc.counter;

        if (!processArguments(instructionString, pc, scriptInformation)) {
            return;
        }
        if (!isArgumentsValid(startIndex, pc, scriptInformation)) {
            return;
        }
    }

    private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInformation) {
        if (arguments == null) {
            return false;
        }
        // Three arguments are font name, style and size; four add a leading column name.
        if (arguments.size() == 3) {
            if (!isArgumentValid(0, STRING_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
            if (!isArgumentValid(1, STRING_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
            if (!isArgumentValid(2, INT_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
        } else if (arguments.size() == 4) {
            if (!isArgumentValid(0, STRING_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
            if (!isArgumentValid(1, STRING_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
            if (!isArgumentValid(2, STRING_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
            if (!isArgumentValid(3, INT_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
        } else {
            // Any other count, including zero, is recorded as a syntax error and validation fails.
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The "
                    + NAME + "-function must have 3 or 4 arguments.",
                    startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInformation.getSyntaxErrors().add(syntaxError);
            return false;
        }
        validArguments = true;

        return validArguments;
    }

    @Override
    public DataType<?> execute(ScriptInformation scriptInformation) {

        // Always returns an empty string value; the font change on the renderer is the result.
        StringDataType retVal = new StringDataType("");
        /* Just running the function if there is no error */
        if (scriptInformation.isExecuting() && validArguments) {
            int arg = 0;
            String columnName = null;
            if (arguments.size() == 4) {
                StringDataType strArg = (StringDataType) arguments.get(arg++);
                columnName = strArg.getValue();
            }
            StringDataType argVal1 = (StringDataType) arguments.get(arg++);
            // Only the font name is lowercased. The style string is compared as written, so Bold
            // or ITALIC match no branch below and give a plain font.
            String fontName = argVal1.getValue().toLowerCase();
            StringDataType argVal2 = (StringDataType) arguments.get(arg++);
            String fontType = argVal2.getValue();
            IntDataType argVal3 = (IntDataType) arguments.get(arg++);
            int fontSize = argVal3.getValue();

            try {
                // Size is clamped into 8 to 72; for example, 4 becomes 8 and 100 becomes 72.
                fontSize = (fontSize < 8 ? 8 : fontSize);
                fontSize = (fontSize > 72 ? 72 : fontSize);
                int style;
                if (fontType.equals("italic") || fontType.equals("i")) {
                    style = Font.ITALIC;
                } else if (fontType.equals("bold") || fontType.equals("b")) {
                    style = Font.BOLD;
                } else if (fontType.equals("italic bold") || fontType.equals("bold italic") || fontType.equals("bi")) {
                    // BOLD and ITALIC are separate bits, so their sum equals BOLD | ITALIC, the
                    // combined bold-italic style.
                    style = Font.BOLD + Font.ITALIC;
                } else {
                    // Any other text, including an empty string, gives a plain font.
                    style = Font.PLAIN;
                }
                Font font = ApplicationEngine.getFont(fontName, style, fontSize);
                // A 3-argument call leaves columnName null here.
                STDefaultCellRenderer.setRenderFont(columnName, font);
            } catch (Exception e) {
                // Any exception from building or applying the font is recorded as a syntax error
                // over beginIndex to endIndex rather than propagated.
                SyntaxError syntaxError = new SyntaxError("The arguments for the " + NAME
                        + "-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                scriptInformation.getSyntaxErrors().add(syntaxError);
            }
        }
        return retVal;
    }

}
