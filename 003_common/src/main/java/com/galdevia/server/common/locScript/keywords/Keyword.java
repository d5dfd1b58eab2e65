/*
 * Base type for script keywords. Each subclass parses its own syntax from the script text,
 * starting at the shared PC position, and returns a DataType result or null. processArguments is
 * the common step: it requires a '(' and fills the arguments list from the parser.
 */
package com.galdevia.server.common.locScript.keywords;

import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

import java.util.ArrayList;
import java.util.List;

public abstract class Keyword {

    protected int keywordStartIndex;
    protected int keywordEndIndex;

    protected Context context;

    /**
     * Replaced on each successful processArguments call, so a subclass that parses several
     * conditions in a row reads only the latest ones.
     */
    protected List<DataType<?>> arguments = new ArrayList<>();

    public Keyword(Context context) {
        this.context = context;
    }

    public abstract DataType<?> process(String scriptText, PC pc, ScriptInformation scriptInfo);

    protected boolean processArguments(String scriptText, PC pc, ScriptInformation scriptInfo) {
        int startIndex = pc.counter;

        if (!LocScriptParser.scanToStringIfIsNext("(", scriptText, pc)) {
            // Without a ScriptInformation the failure is reported only through the false return.
            if (scriptInfo != null) {
                // The error spans five characters from where '(' was expected, cut at the end of
                // the text. Starting at 10, it marks 10 to 15 in a 100-character script and 10 to
                // 12 in a 12-character one.
                SyntaxError syntaxError = new SyntaxError("Expected parenthesis '(' after function name.",
                        startIndex, scriptText.length() > startIndex+5 ? startIndex+5 : scriptText.length(), SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                scriptInfo.getSyntaxErrors().add(syntaxError);
            }
            return false;
        }

        arguments = LocScriptParser.processArguments(',', scriptText, pc, context, scriptInfo);

        return true;
    }

    public int getKeywordStartIndex() { return keywordStartIndex; }
    public int getKeywordEndIndex() { return keywordEndIndex; }

}
