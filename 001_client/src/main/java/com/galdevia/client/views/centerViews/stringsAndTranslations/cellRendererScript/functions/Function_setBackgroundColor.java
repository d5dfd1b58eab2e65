/*
 * Script function setBackgroundColor sets the background colour the default cell renderer uses for
 * a column. process parses the arguments at the program counter: either three ints for red, green
 * and blue, or a column name followed by those three ints. It sets validArguments when they check
 * out. execute acts only while the script is executing and the arguments were valid; it clamps
 * each channel and stores the same colour for even and odd rows.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript.functions;

import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STDefaultCellRenderer;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

import java.awt.Color;

public class Function_setBackgroundColor extends Function {

    public static final String NAME = "setBackgroundColor";

    public Function_setBackgroundColor() {
        super(NAME);
    }

    @Override
    public void process(String instructionString, PC pc, ScriptInformation scriptInformation) {
        // Captured before argument parsing, so a wrong-count error spans from the start of the
        // call to the counter's position after parsing.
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
        // Arguments are checked in order and the first type mismatch stops validation. A
        // 3-argument call has no column name.
        if (arguments.size() == 3) {
            if (!isArgumentValid(0, INT_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
            if (!isArgumentValid(1, INT_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
            if (!isArgumentValid(2, INT_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
        } else if (arguments.size() == 4) {
            if (!isArgumentValid(0, STRING_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
            if (!isArgumentValid(1, INT_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
            if (!isArgumentValid(2, INT_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
            if (!isArgumentValid(3, INT_TYPE, NAME, startIndex, pc, scriptInformation)) {
                return false;
            }
        } else {
            // Any other count, including zero, adds a syntax error and returns false.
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

        // Always returns an empty string value; the function's effect is the change it makes to
        // the renderer.
        StringDataType retVal = new StringDataType("");
        /* Just running the function if there is no error */
        if (scriptInformation.isExecuting() && validArguments) {
            int arg = 0;
            String columnName = null;
            // With a column name present, the colour arguments move up by one, so red is read from
            // index 1.
            if (arguments.size() == 4) {
                StringDataType strArg = (StringDataType) arguments.get(arg++);
                columnName = strArg.getValue();
            }
            IntDataType intArg = (IntDataType) arguments.get(arg++);
            int red = intArg.getValue();
            intArg = (IntDataType) arguments.get(arg++);
            int green = intArg.getValue();
            intArg = (IntDataType) arguments.get(arg++);
            int blue = intArg.getValue();

            try {
                // Each channel is clamped into 0 to 255 before building the Color. For example,
                // (300, -20, 128) becomes (255, 0, 128).
                red = (red < 0 ? 0 : red);
                red = (red > 255 ? 255 : red);
                green = (green < 0 ? 0 : green);
                green = (green > 255 ? 255 : green);
                blue = (blue < 0 ? 0 : blue);
                blue = (blue > 255 ? 255 : blue);
                Color color = new Color(red, green, blue);
                // A 3-argument call passes a null column name to both setters.
                STDefaultCellRenderer.setRenderBackgroundEvenRowColor(columnName, color);
                STDefaultCellRenderer.setRenderBackgroundOddRowColor(columnName, color);
            } catch (Exception e) {
                // Failures are recorded as syntax errors spanning beginIndex to endIndex instead
                // of being thrown, and execute still returns the empty value.
                SyntaxError syntaxError = new SyntaxError("The arguments for the " + NAME
                        + "-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                scriptInformation.getSyntaxErrors().add(syntaxError);
            }
        }
        return retVal;
    }

}
