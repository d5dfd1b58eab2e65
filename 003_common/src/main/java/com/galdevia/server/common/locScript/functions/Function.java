/*
 * Base for script functions: it holds the per-call state that a concrete function fills while
 * parsing its call and reads back when it runs. A caller first gets the instance with initialize
 * applied, then calls process. In the subclasses shown, process uses processArguments to consume
 * "(" and the comma-separated arguments, then checks them and sets validArguments on success.
 * execute acts only on that stored state, so it depends on process having run first on the same
 * instance. Problems are not thrown; they are appended to the ScriptInformation syntax-error list.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.dataTypes.BooleanDataType;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.FloatDataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.ListDataType;
import com.galdevia.server.common.locScript.dataTypes.MapDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

import java.util.ArrayList;
import java.util.List;

public abstract class Function {

    protected String functionName;
    /**
     * Source positions used as the range of errors reported during execute. initialize sets both
     * to 0, and processArguments may set endIndex.
     */
    protected int beginIndex;
    protected int endIndex;
    protected String argumentsText;
    /**
     * Set by a subclass's argument check. The execute methods shown do nothing while it is false.
     */
    protected boolean validArguments;
    protected Context context;
    /**
     * Replaced with a new list, not cleared, by both initialize and processArguments.
     */
    protected List<DataType<?>> arguments = new ArrayList<>();

    // Types that are used by the isArgumentValid method.
    protected static final int STRING_TYPE = 0;
    /**
     * Codes passed as the type argument of isArgumentValid. Any other number matches no branch and
     * passes the check.
     */
    protected static final int INT_TYPE = 1;
    protected static final int FLOAT_TYPE = 2;
    protected static final int BOOLEAN_TYPE = 3;
    protected static final int LIST_TYPE = 4;
    protected static final int MAP_TYPE = 5;
    
    public Function(String functionName) {
        this.functionName = functionName;
    }

    public void initialize(Context context) {
        // Must run before each new parse because the instances handed out by
        // DeclaredGlobalFunctions are reused across calls.
        this.context = context;
        validArguments = false;
        arguments = new ArrayList<>();
        argumentsText = null;
        beginIndex = 0;
        endIndex = 0;
    }

    public String getName() {
        return functionName;
    }

    public int getBeginIndex() {
        return this.beginIndex;
    }

    public void setBeginIndex(int beginIndex) {
        this.beginIndex = beginIndex;
    }

    public int getEndIndex() {
        return this.endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public boolean isNumeric(DataType<?> dataType) {
        return false;
    }

    /**
     * Checks one argument against one of the type codes above. On a mismatch it records a syntax
     * error from startIndex to the current counter and returns false. argNum is zero-based and
     * must be within the arguments list, but the message shows it one-based, so argNum 0 is
     * reported as "Argument 1".
     */
    protected boolean isArgumentValid(int argNum, int type, String functionName, int startIndex, PC pc, ScriptInformation scriptInfo) {
        boolean result = true;
        String typeName = "";
        if ((type == STRING_TYPE) && !(arguments.get(argNum) instanceof StringDataType)) {
            result = false;
            typeName = "string";
        } else if ((type == INT_TYPE) && !(arguments.get(argNum) instanceof IntDataType)) {
            result = false;
            typeName = "integer";
        } else if ((type == FLOAT_TYPE) && !(arguments.get(argNum) instanceof FloatDataType)) {
            result = false;
            typeName = "float";
        } else if ((type == BOOLEAN_TYPE) && !(arguments.get(argNum) instanceof BooleanDataType)) {
            result = false;
            typeName = "boolean";
        } else if ((type == LIST_TYPE) && !(arguments.get(argNum) instanceof ListDataType)) {
            result = false;
            typeName = "List";
        } else if ((type == MAP_TYPE) && !(arguments.get(argNum) instanceof MapDataType)) {
            result = false;
            typeName = "Map";
        }
        if (!result) {
            SyntaxError syntaxError = new SyntaxError("Argument "
                    + (++argNum) + " of the " + functionName
                    + "-function must be a " + typeName + " or a " + typeName + " data type.",
                    startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        return result;
    }

    protected boolean processArguments(String scriptText, PC pc, ScriptInformation scriptInfo) {
        int startIndex = pc.counter;
        if (!LocScriptParser.scanToStringIfIsNext("(", scriptText, pc)) {
            // When no "(" follows, the error range runs five characters from startIndex, cut off
            // at the end of the text. For example, startIndex 10 in a 12-character script gives
            // the range 10 to 12.
            SyntaxError syntaxError = new SyntaxError("Expected parenthesis '(' after function name.", startIndex, (scriptText.length() > startIndex + 5 ? startIndex + 5 : scriptText.length()), SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        arguments = LocScriptParser.processArguments(',', scriptText, pc, context, scriptInfo); 
        // When isStringOnSameLine does not report ")", endIndex is taken from getTerminationIndex.
        // A result of -1 counts as failure; otherwise a following ";" is consumed if present.
        if (!LocScriptParser.isStringOnSameLine(")", scriptText, pc)) {
            endIndex = LocScriptParser.getTerminationIndex(scriptText, pc.counter, false, false, scriptInfo);
            if (endIndex == -1) {
                return false;
            }
            LocScriptParser.scanToStringIfIsNext(";", scriptText, pc);
        }
        return true;    
    }

    public abstract void process(String scriptText, PC pc, ScriptInformation scriptInfo);
    
    public abstract DataType<?> execute(ScriptInformation scriptInfo);

    /**
     * Default for calls on a named object; it returns null unless a subclass overrides it.
     */
    public DataType<?> execute(String objectName, ScriptInformation scriptInfo) {
        return null;
    }
}
