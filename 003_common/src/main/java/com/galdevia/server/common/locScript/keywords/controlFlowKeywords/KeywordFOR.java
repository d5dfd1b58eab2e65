/*
 * A for keyword whose process only calls the base control-flow process, which returns null. It
 * therefore neither reads the script nor moves pc, and always yields null.
 */
package com.galdevia.server.common.locScript.keywords.controlFlowKeywords;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;

public class KeywordFOR extends ControlFlowKeyword {

    public KeywordFOR(Context context) {
        super(context);
    }

    @Override
    public DataType<?> process(String scriptText, PC pc, ScriptInformation scriptInfo) {
        super.process(scriptText, pc, scriptInfo);

        return null;
    }

}
