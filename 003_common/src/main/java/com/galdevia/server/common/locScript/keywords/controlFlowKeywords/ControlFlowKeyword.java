/*
 * Shared base for if and while. processContext reads the body that follows a condition, either a
 * braced block or a single statement ended by the terminator, evaluates it in the given scope and
 * leaves pc just past it. Passing a null context steps over the body without evaluating it. This
 * is how untaken branches and finished loops are skipped while pc still advances.
 */
package com.galdevia.server.common.locScript.keywords.controlFlowKeywords;

import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.keywords.Keyword;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class ControlFlowKeyword extends Keyword {

    public ControlFlowKeyword(Context context) {
        super(context);
    }

    /**
     * Does nothing and returns null; the subclasses supply the real parsing.
     */
    @Override
    public DataType<?> process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        return null;
    }

    /**
     * Processes the following context with the Context object as context.
     */
    protected boolean processContext(Context context, String scriptText, PC pc, ScriptInformation scriptInfo,
                                     int startIndex) {
        if(LocScriptParser.scanToStringIfIsNext("{", scriptText, pc)) {
            // The search starts at pc.counter-1, where the '{' just matched lies, and gives -1
            // when no matching '}' exists.
            int closeBracketIndex = LocScriptParser.getIndexOfClosingCharacter(scriptText, pc.counter-1, '{', '}');

            if(closeBracketIndex == -1) {
                SyntaxError syntaxError = new SyntaxError("Expected closing bracket '}'.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                scriptInfo.getSyntaxErrors().add(syntaxError);
                return false;
            }

            if(context != null) {
                // The statements of the block see the text only up to its '}', so none of them reads past it.
                LocScriptParser.evaluateExpression(scriptText.substring(0, closeBracketIndex), pc, context, scriptInfo, false, closeBracketIndex);
            }
            // Moves pc past the '}' whether or not the block was evaluated, so the caller
            // continues with the text after the body.
            pc.counter = closeBracketIndex+1;

        } else {
            // Without braces the body runs up to the index returned here, and pc is then set one
            // past it.
            int endIndex = LocScriptParser.getTerminationIndex(scriptText, pc.counter, false, true, scriptInfo);

            if(endIndex == -1) {
                SyntaxError syntaxError = new SyntaxError("Expected ';' or '{' after the statement.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                scriptInfo.getSyntaxErrors().add(syntaxError);
                return false;
            }

            if(context != null) {
                LocScriptParser.evaluateExpression(scriptText, pc, context, scriptInfo, false, endIndex);
            }
            pc.counter = endIndex+1;
        }

        return true;
    }
}
