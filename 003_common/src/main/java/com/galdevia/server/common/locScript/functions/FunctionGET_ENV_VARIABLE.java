/*
 * Script function getEnvVariable: it takes one string argument naming a process environment
 * variable and returns that variable's value as a string. process parses the call and checks that
 * exactly one string argument was given. execute then reads the variable through System.getenv.
 */
package com.galdevia.server.common.locScript.functions;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

import java.util.Map;

public class FunctionGET_ENV_VARIABLE extends Function {

    public static final String NAME = "getenvvariable";

    public FunctionGET_ENV_VARIABLE() {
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
     * A null argument list fails without an error. A count other than one, or a non-string first
     * argument, adds a syntax error from startIndex to the current counter.
     */
    private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo) {
        if (arguments == null) {
            return false;
        }
        if (arguments.size() != 1) {
            SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The getEnvVariable-function takes 1 argument.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        boolean dataTypeWrong = false;
        String errText = "";
        if (!(arguments.get(0) instanceof StringDataType)) {
            errText = "first";
            dataTypeWrong = true;
        }
        if (dataTypeWrong) {
            SyntaxError syntaxError = new SyntaxError("The " + errText + " argument of getEnvVariable function must be a string or a string variable.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
            scriptInfo.getSyntaxErrors().add(syntaxError);
            return false;
        }
        validArguments = true;
        return true;
    }

    @Override
    public DataType<?> execute(ScriptInformation scriptInfo) {
        // Returned unchanged, holding "", when the script is not executing or the arguments did
        // not pass the check.
        StringDataType retVal = new StringDataType("");
        if (scriptInfo.isExecuting() && validArguments) {
            StringDataType argVal0 = (StringDataType) arguments.get(0);
            String envVariableName = argVal0.getValue();
            try {
                Map<String, String> envMap = System.getenv();
                String value = envMap.get(envVariableName);
                // An unset variable yields an empty string, the same result as a variable that is
                // set to empty.
                if (value == null) value = "";
                retVal.setValue(value);
                return retVal;
            } catch (Exception e) {
                // Any exception during the lookup is recorded as a syntax error over beginIndex to
                // endIndex, and null is returned instead of a string.
                SyntaxError syntaxError = new SyntaxError("The argument for the getEnvVariable-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
                scriptInfo.getSyntaxErrors().add(syntaxError);
                return null;
            }                
        }
        return retVal;
    }
}
