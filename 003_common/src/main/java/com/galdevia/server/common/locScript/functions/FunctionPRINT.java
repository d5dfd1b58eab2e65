/*
 * Script function print: it writes its first argument to the parser's output, using it as a Java
 * format string when more arguments follow. process parses the call and checks that at least one
 * argument exists and that the first is a string. execute produces output only while the script is
 * executing and that check has passed.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

public class FunctionPRINT extends Function {

    public static final String NAME = "print";
    
    public FunctionPRINT() {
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
     * Only the first argument's type is checked. Later arguments may be any data type, because
     * they are passed to String.format as plain values.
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
                        // Each extra argument contributes its raw value, so print("%d of %s", 3,
                        // "ten") outputs "3 of ten".
                        args[i] = arguments.get(i+1).getValue();
                    }
                    // A mismatch between format and values, such as "%d" with a string value,
                    // throws and is recorded as a syntax error below instead of being printed.
                    String fs = String.format(text, args);
                    context.getParser().printOutput(fs);
                    return null;
                } catch (Exception e) {
                    SyntaxError syntaxError = new SyntaxError("The arguments for the print-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                    scriptInfo.getSyntaxErrors().add(syntaxError);
                    return null;   
                }
            } else {
                // With a single argument the text is not run through String.format, so a "%" in it
                // is printed as written.
                context.getParser().printOutput(text);
            }
        }
        // print yields no value to the script on any path.
        return null;
    }
}
