/*
 * Runs an if statement with optional else-if and else branches. process parses and checks each
 * condition, then hands each branch body to processContext: a taken branch gets a new child
 * Context, and an untaken one gets null so its body is only stepped over. In execution mode,
 * processElse records whether a branch is still pending, so later branches are stepped over once
 * one has run. Otherwise every body is processed so that problems in all branches are reported. pc
 * ends after the last branch of the chain, and the result is always null.
 */
package com.galdevia.server.common.locScript.keywords.controlFlowKeywords;

import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.dataTypes.BooleanDataType;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.Highlight;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class KeywordIF extends ControlFlowKeyword {

    /**
     * Constructor of an IF-keyword.
     *
     * @param context
     */
    public KeywordIF(Context context) {
        super(context);
    }

    @Override
    public DataType<?> process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        DataType<?> retValue = null;

        int startIndex = pc.counter;

        // A missing '(' is already recorded as an error inside processArguments, so this only
        // stops.
        if (!processArguments(scriptText, pc, scriptInfo)) {
            return null;
        }

        if (!isArgumentsValid(startIndex, pc, scriptInfo)) {
            return null;
        }

        BooleanDataType argVal0 = (BooleanDataType) arguments.get(0);

        boolean ifResult = argVal0.getValue();

        boolean processIf = false;
        boolean processElse = false;

        // If we are in the execution mode, we check, if we have to execute the next block,
        // the else body or any else if block.
        if(scriptInfo.isExecuting()) {
            processIf = ifResult;
            processElse = !ifResult;

        } else {
            // Outside the execution mode every block is processed to check it for problems.
            processIf = true;
            processElse = true;
        }

        // Each branch gets its own new Context whose parent is the keyword's context.
        Context ifContext = new Context(context, context.getParser());

        if(processIf) {
            if (!processContext(ifContext, scriptText, pc, scriptInfo, startIndex)) {
                return null;
            }
        } else {
            // Skipping still matters: with a null context processContext only moves pc past the
            // body, so the else check below starts at the right place.
            processContext(null, scriptText, pc, scriptInfo, startIndex);
        }

        // Marks where the next 'else' would begin, so the keyword highlight covers 'else', or both
        // words of 'else if', from that point.
        int elseBeginIndex = pc.counter;

        // Now we get all followed else-if and else blocks
        // While the current text after processing the previous block is the else-keyword we will
        // process the next block.
        while(LocScriptParser.scanToStringIfIsNext("else", scriptText, pc)) {
            if(LocScriptParser.scanToStringIfIsNext("if", scriptText, pc)) {
                scriptInfo.createHighlight(Highlight.KEYWORD, elseBeginIndex, pc.counter);

                if (!processArguments(scriptText, pc, scriptInfo)) {
                    return null;
                }

                // Errors in an else-if condition are spanned from the first if's start, since
                // startIndex is never updated.
                if (!isArgumentsValid(startIndex, pc, scriptInfo)) {
                    return null;
                }

                argVal0 = (BooleanDataType) arguments.get(0);

                ifResult = argVal0.getValue();

                if (scriptInfo.isExecuting()) {
                    // processElse is false once an earlier branch was taken. For example, in
                    // if(false){A} else if(true){B} else {C}, A is skipped, B finds processElse
                    // true and sets it false here, and C is then stepped over below.
                    if (!ifResult || !processElse) {
                        processContext(null, scriptText, pc, scriptInfo, startIndex);

                        elseBeginIndex = pc.counter;
                        continue;
                    }

                    processElse = false;
                }

                ifContext = new Context(context, context.getParser());
                if (!processContext(ifContext, scriptText, pc, scriptInfo, startIndex)) {
                    return null;
                }

            } else {
                scriptInfo.createHighlight(Highlight.KEYWORD, elseBeginIndex, pc.counter);

                // An else with no branch pending is stepped over and ends the chain at once.
                if (!processElse) {
                    processContext(null, scriptText, pc, scriptInfo, startIndex);
                    return retValue;

                }
                Context elseContext = new Context(context, context.getParser());
                if (!processContext(elseContext, scriptText, pc, scriptInfo, startIndex)) {
                    return null;
                }
            }

            elseBeginIndex = pc.counter;

        }

        return retValue;
    }

    private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo) {
        // A null list fails without recording an error.
        if(arguments == null) return false;

        // Any count other than one, zero included, gets this error.
        if(arguments.size() != 1) {
            SyntaxError syntaxError = new SyntaxError("Too many arguments. The if-statement only take 1 expression.",
                    startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }

        if(!(arguments.get(0) instanceof BooleanDataType)) {
            SyntaxError syntaxError = new SyntaxError("The expression of the if-statement must be boolean.",
                    startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }

        return true;
    }
}
