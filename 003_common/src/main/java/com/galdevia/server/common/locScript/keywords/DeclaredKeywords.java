/*
 * Maps a keyword's source text to a new Keyword object bound to the given Context, so the parser
 * can hand the rest of the statement to that object's process method. The string constants hold
 * the lowercase spellings that the lookup compares against. getKeyword normalizes its input and
 * then walks an if-else chain over those constants.
 */
package com.galdevia.server.common.locScript.keywords;

import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.keywords.controlFlowKeywords.KeywordIF;
import com.galdevia.server.common.locScript.keywords.controlFlowKeywords.KeywordWHILE;
import com.galdevia.server.common.locScript.keywords.dataTypeKeywords.KeywordBOOLEAN;
import com.galdevia.server.common.locScript.keywords.dataTypeKeywords.KeywordFLOAT;
import com.galdevia.server.common.locScript.keywords.dataTypeKeywords.KeywordINT;
import com.galdevia.server.common.locScript.keywords.dataTypeKeywords.KeywordLIST;
import com.galdevia.server.common.locScript.keywords.dataTypeKeywords.KeywordMAP;
import com.galdevia.server.common.locScript.keywords.dataTypeKeywords.KeywordSTRING;
import com.galdevia.server.common.locScript.keywords.literalKeywords.KeywordFALSE;
import com.galdevia.server.common.locScript.keywords.literalKeywords.KeywordNULL;
import com.galdevia.server.common.locScript.keywords.literalKeywords.KeywordTRUE;

/**
 * Holds only static members and is abstract, so it is used through getKeyword rather than
 * instantiated.
 */
public abstract class DeclaredKeywords {

    public static final String IF = "if";
    public static final String WHILE = "while";
    public static final String INT = "int";
    public static final String FLOAT = "float";
    public static final String STRING = "string";
    public static final String BOOLEAN = "boolean";
    public static final String LIST = "list";
    public static final String MAP = "map";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String NULL = "null";

    /**
     * Lowercases and trims the name first, so "  While " yields a KeywordWHILE, and returns a new
     * instance on every call. A name matching none of the eleven constants, "for" included, gives
     * null. A null name throws NullPointerException at toLowerCase.
     */
    public static Keyword getKeyword(String name, Context context) {
        name = name.toLowerCase().trim();
        Keyword keyword = null;
        if(name.equals(IF)) {
            keyword = new KeywordIF(context);

        } else if(name.equals(WHILE)) {
            keyword = new KeywordWHILE(context);

        } else if(name.equals(INT)) {
            keyword = new KeywordINT(context);

        } else if(name.equals(FLOAT)) {
            keyword = new KeywordFLOAT(context);

        } else if(name.equals(STRING)) {
            keyword = new KeywordSTRING(context);

        } else if(name.equals(BOOLEAN)) {
            keyword = new KeywordBOOLEAN(context);

        } else if(name.equals(LIST)) {
            keyword = new KeywordLIST(context);

        } else if(name.equals(MAP)) {
            keyword = new KeywordMAP(context);

        } else if(name.equals(TRUE)) {
            keyword = new KeywordTRUE(context);

        } else if(name.equals(FALSE)) {
            keyword = new KeywordFALSE(context);

        } else if(name.equals(NULL)) {
            keyword = new KeywordNULL(context);
        }

        // Every match builds its keyword with the caller's context, which the control-flow
        // keywords later use as the parent of their block contexts.
        return keyword;
    }
}
