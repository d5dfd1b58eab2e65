/*
 * Script function println: it works like print but ends the output with a line break. process
 * parses the call and checks that at least one argument exists and that the first is a string.
 * execute prints only while the script is executing and that check has passed, and it always
 * returns null.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class FunctionPRINTLN extends Function {

    public static final String NAME = "println";
    
    public FunctionPRINTLN() {
        super(NAME);    
    }

    @Override
    public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        int startIndex = pc.counter;
        if (!processArguments(scriptText, pc, scriptInfo)) {
            return;
        }
        if (!isArgumentsValid(startIndex, pc, scriptInfo)) {
            return;
        }
        
    }
    
    /**
     * Same checks and error messages as print. Later arguments are not type-checked because they
     * go to String.format as plain values.
     */
    private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo) {
        if (arguments == null) {
            return false;
        }
        if (arguments.size() == 0) {
            SyntaxError syntaxError = new SyntaxError("Too few arguments. The print-function must take at least one argument.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        if (!(arguments.get(0) instanceof StringDataType)) {
            SyntaxError syntaxError = new SyntaxError("The first argument of the print function must be a string or a string data type.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        validArguments = true;
        return validArguments;
    }
    
    @Override
    public DataType<?> execute(ScriptInformation scriptInfo) {
        if (scriptInfo.isExecuting() && validArguments) {
            StringDataType argVal0 = (StringDataType) arguments.get(0);
            String text = argVal0.getValue();
            if (arguments.size() > 1) {
                try {
                    Object[] args = new Object[arguments.size() - 1];
                    for (int i = 0; i < args.length; i++) {
                        args[i] = arguments.get(i+1).getValue();
                    }
                    // "%n" is appended to the format string, so the line break is the platform
                    // line separator. println("%d done", 2) outputs "2 done" followed by it.
                    String fs = String.format(text + "%n", args);
                    context.getParser().printOutput(fs);
                    return null;                    
                } catch (Exception e) {
                    // After the error is recorded, execution falls through to the final return
                    // null, so nothing is printed for that call.
                    SyntaxError syntaxError = new SyntaxError("The arguments for the println-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                    scriptInfo.getSyntaxErrors().add(syntaxError);
                }
            } else {
                // Without extra arguments the text is printed unformatted and "\r\n" is added
                // directly, so this path ends with a carriage return and line feed on every
                // platform.
                context.getParser().printOutput(text + "\r\n");            
            }
        }
        return null;
    }
}
