/*
 * Runs a while loop by re-parsing the condition text on every pass. After each body evaluation, pc
 * is rewound to the condition, the arguments list is cleared and refilled, and the new boolean
 * decides whether to go on. When the loop ends or never starts, the body is stepped over with a
 * null context so pc finishes after it. Outside execution mode the body is processed once in a
 * child scope for checking, and the method returns. The result is always null.
 */
package com.galdevia.server.common.locScript.keywords.controlFlowKeywords;

import com.galdevia.server.common.locScript.dataTypes.BooleanDataType;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

/**
 * The while-keyword represents the while-Loop.
 *
 * Example:
 *   while(<condition>) <statement>;
 *   or
 *   while(<condition>) { <statements> }
 */
public class KeywordWHILE extends ControlFlowKeyword {

    public KeywordWHILE(Context context) {
        super(context);
    }

    @Override
    public DataType<?> process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        DataType<?> retValue = null;

        int startIndex = pc.counter;

        if (!processArguments(scriptText, pc, scriptInfo)) {
            return null;
        }

        if (!isArgumentsValid(startIndex, pc, scriptInfo)) {
            return null;
        }

        BooleanDataType argVal0 = (BooleanDataType) arguments.get(0);

        boolean whileResult = argVal0.getValue();
        // Counts completed passes and is compared against 100 after each re-evaluation to bound
        // the loop.
        int count = 0;

        if(!scriptInfo.isExecuting()) {
            whileResult = true;
        }

        while(whileResult) {
            // Each pass builds a new Context on the keyword's context, so no Context object is
            // shared between passes.
            Context whileContext = new Context(context, context.getParser());

            if(!processContext(whileContext, scriptText, pc, scriptInfo, startIndex)) {
                return null;
            }

            // Returning here leaves pc after the body, since processContext already advanced it
            // past the single checked pass.
            if(!scriptInfo.isExecuting()) {
                return retValue;
            }

            // Jump back to the condition and evaluate it again.
            pc.counter = startIndex;
            arguments.clear();

            if (!processArguments(scriptText, pc, scriptInfo)) {
                return null;
            }

            argVal0 = (BooleanDataType) arguments.get(0);

            whileResult = argVal0.getValue();

            // The body runs at most 102 times; after the 102nd pass the body is stepped over so pc
            // ends after it, and this returns null.
            if(count > 100) {
                processContext(null,  scriptText, pc, scriptInfo, startIndex);
                return null;
            }

            if(!scriptInfo.isExecuting()) {
                whileResult = false;
            }

            ++count;

        }
        // Reached when the condition is false, with pc right after the condition, so the body is
        // stepped over to end after it. For example, while(false){...} runs nothing and lands
        // after the '}'.
        processContext(null,  scriptText, pc, scriptInfo, startIndex);

        return retValue;
    }

    private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo) {
        if(arguments == null) return false;

        if(arguments.size() != 1) {
            SyntaxError syntaxError = new SyntaxError("Too many arguments. The while-statement only take 1 expression.",
                    startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }

        if(!(arguments.get(0) instanceof BooleanDataType)) {
            SyntaxError syntaxError = new SyntaxError("The expression of the while-statement must be boolean.",
                    startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }

        return true;
    }

}
