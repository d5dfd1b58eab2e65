/*
 * Runs LocScriptParser end to end. The first test syntax-checks and then executes an embedded
 * script. The second checks a script with a misspelt call and locates the reported error. Output
 * is read through DefaultScriptOutputter and errors through ScriptInformation.
 */
package com.galdevia.server.common.locScript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;
import com.galdevia.server.common.locScript.scriptOutputter.DefaultScriptOutputter;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class LocScriptParserTest {

	/** An embedded script, checked and then run the way the build file template window does it. */
	@Test
	void embeddedScriptWithLoopListAndStringFunctionPrintsItsText() {
		String script = "Names:\n"
				+ "<?\n"
				+ "list names;\n"
				+ "names.add(\"alpha\");\n"
				+ "names.add(\"beta\");\n"
				+ "int i = 0;\n"
				+ "while (i < names.size()) {\n"
				+ "\tprintln(UpperCase(names.get(i)));\n"
				+ "\ti++;\n"
				+ "}\n"
				+ "?>Done";
		LocScriptParser parser = new LocScriptParser();

		assertTrue(parser.syntaxCheckScript(script, new ArrayList<Variable>(), true));
		// Cleared between check and run so that anything the check writes is not part of the
		// compared text.
		parser.getScriptOutputter().clearOutput();
		assertTrue(parser.executeScript(script, new ArrayList<Variable>(), true));

		// Text outside the block is copied as it stands, with its "\n", while each println ends
		// with "\r\n"; "Done" follows "?>" directly.
		assertEquals("Names:\nALPHA\r\nBETA\r\nDone", ((DefaultScriptOutputter) parser.getScriptOutputter()).getOutputString());
	}

	/** A misspelt function on line 3 is reported over that line, as the script editor checks it. */
	@Test
	void syntaxErrorIsReportedOnItsLine() {
		String script = "int n = 1;\n"
				+ "string s = \"a\";\n"
				+ "prinln(s);\n"
				+ "println(s);";
		LocScriptParser parser = new LocScriptParser();

		// This overload takes an extra argument, passed as null, before the variable list.
		assertFalse(parser.syntaxCheckScript(script, null, new ArrayList<Variable>(), false));

		ScriptInformation info = parser.getScriptInformation();
		assertEquals(1, info.getSyntaxErrors().size());
		SyntaxError error = info.getSyntaxErrors().get(0);
		assertTrue(error.getDescription().contains("prinln"), error.getDescription());
		// Counts the newlines before the error's begin index: two precede "prinln", so the line is
		// 3.
		int line = 1 + (int) script.substring(0, error.getBeginIndex()).chars().filter(c -> c == '\n').count();
		assertEquals(3, line);
		// An index two characters into the misspelt name must map back to the same error object.
		assertSame(error, info.getSyntaxErrorAtIndex(script.indexOf("prinln") + 2));
	}
}
