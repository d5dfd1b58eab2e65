package com.galdevia.server.common.locScript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;
import com.galdevia.server.common.locScript.scriptOutputter.DefaultScriptOutputter;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** The script language itself, checked and then run the way the script editors and builds do it. */
class LocScriptJobsTest {

	/** Checks the script; when that passes, runs it and gives its output with line ends as '|'. */
	private static String checkAndRun(String script, boolean embedded) {
		LocScriptParser parser = new LocScriptParser();
		assertTrue(parser.syntaxCheckScript(script, new ArrayList<Variable>(), embedded), () -> errors(parser));
		parser.getScriptOutputter().clearOutput();
		assertTrue(parser.executeScript(script, new ArrayList<Variable>(), embedded), () -> errors(parser));
		return ((DefaultScriptOutputter) parser.getScriptOutputter()).getOutputString().replace("\r\n", "|");
	}

	private static String errors(LocScriptParser parser) {
		StringBuilder text = new StringBuilder();
		for (SyntaxError error : parser.getScriptInformation().getSyntaxErrors())
			text.append(error.getDescription()).append(" @").append(error.getBeginIndex()).append('\n');
		return text.toString();
	}

	@Test // Braced bodies of if/else and while, with several statements, nested, on one line or several
	void blockBodiesRunEachStatementOnceAndEndAtTheirBrace() {
		String script = "int i = 0;\n"
				+ "int s = 0;\n"
				+ "while (i < 4) {\n"
				+ "\ts = s + i;\n"
				+ "\tif (i == 2) {\n"
				+ "\t\tprintln(\"two\");\n"
				+ "\t\ts += 10;\n"
				+ "\t}\n"
				+ "\ti++;\n"
				+ "}\n"
				+ "if (s == 16) { println(\"sixteen\"); }\n"
				+ "int n = 0;\n"
				+ "while (n < 2) { int k = 0; while (k < 3) { s++; k++; } n++; }\n"
				+ "if (s == 1) { println(\"no\"); } else if (s == 22) { println(\"elif\"); println(\"twice\"); } else { println(\"else\"); }\n"
				+ "println(\"end\");";
		assertEquals("two|sixteen|elif|twice|end|", checkAndRun(script, false));

		String template = "Head\n<?\nint i = 0;\nwhile (i < 2) {\n\tif (i == 1) {\n\t\tprint(\"one\");\n\t} else {\n\t\tprint(\"zero\");\n\t}\n\ti++;\n}\n?>\nTail <? println(\"x\"); ?>End";
		assertEquals("Head\nzeroone\nTail x|End", checkAndRun(template, true));

		// a loop still running after 102 passes stops there and goes on after its body
		assertEquals("102|", checkAndRun("string s = \"\"; int i = 0; while (i < 500) { i++; } println(s + i);", false));
	}

	@Test
	void everyGlobalListAndMapFunctionRuns() {
		String script = "string s = \"Hello World\";\n"
				+ "print(\"p:\");\n"
				+ "println(str_replace(s, \"World\", \"There\"));\n"
				+ "if (str_indexof(s, \"World\") == 6) { println(\"indexof\"); }\n"
				+ "if (str_indexof(s, \"o\", 5) == 7) { println(\"indexof from\"); }\n"
				+ "if (str_match(\"Hel.*\", s)) { println(\"match\"); }\n"
				+ "if (str_sizeof(s) == 11) { println(\"sizeof\"); }\n"
				+ "println(str_substring(s, 0, 4));\n"
				+ "println(str_xmlvalue(\"a<b&c\"));\n"
				+ "println(str_csvvalue(\"say \\\"hi\\\"\"));\n"
				+ "println(LowerCase(s));\n"
				+ "println(UpperCase(s));\n"
				+ "if (str_to_int(\"42\") == 42) { println(\"to int\"); }\n"
				+ "println(getCRCValue(\"abc\", \"UTF-8\"));\n"
				+ "println(getenvvariable(\"PATH\"));\n"
				+ "printuniqueunicode(\"aab\", \"%c=%u;\");\n"
				+ "println(\"\");\n"
				+ "list l;\n"
				+ "l.add(\"x\"); l.add(\"y\"); l.add(\"z\");\n"
				+ "l.remove(1);\n"
				+ "if (l.size() == 2) { println(\"list size\"); }\n"
				+ "if (l.indexOf(\"z\") == 1) { println(\"list indexOf\"); }\n"
				+ "println(l.get(0));\n"
				+ "l.clear();\n"
				+ "if (l.size() == 0) { println(\"list clear\"); }\n"
				+ "map m;\n"
				+ "m.put(\"k1\", \"v1\");\n"
				+ "m.put(\"k2\", \"v2\");\n"
				+ "println(m.get(\"k2\"));\n"
				+ "if (m.size() == 2) { println(\"map size\"); }\n"
				+ "m.clear();\n"
				+ "if (m.size() == 0) { println(\"map clear\"); }";
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update("abc".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		assertEquals("p:Hello There|indexof|indexof from|match|sizeof|Hello|a&lt;b&amp;c|\"say \"\"hi\"\"\"|hello world|HELLO WORLD|to int|" + crc.getValue()
				+ "|" + System.getenv("PATH") + "|a=0061;b=0062;|list size|list indexOf|x|list clear|v2|map size|map clear|", checkAndRun(script, false));
	}

	@Test // A function call that ends an assignment leaves the ';' and the next statement to the script
	void functionCallEndingAnAssignmentLeavesTheNextStatement() {
		assertEquals("abX|", checkAndRun("string s = \"ab\";\nint i = 5;\ns = s + UpperCase(\"x\"); i++;\nprintln(s);", false));
		assertEquals("abXXX|", checkAndRun("string s = \"ab\"; int i = 5; while (i < 8) { s = s + UpperCase(\"x\"); i++; } println(s);", false));
		assertEquals("heLLoheLLo|", checkAndRun("string r = \"\"; int m = 0; while (m < 2) { r = r + str_replace(\"hello\",\"l\",\"L\"); m++; } println(r);", false));
		assertEquals("X6|", checkAndRun("string s = \"\"; int i = 5; while (i < 6) { s = UpperCase(\"x\"); i++; } println(s + i);", false));
		// a script that ends right after the ';'
		assertEquals("", checkAndRun("int x = 3;", false));
		assertEquals("", checkAndRun("string s = \"a\"; s = UpperCase(s);", false));
	}

	@Test // Text with "//" before a script block, and a quoted comma right after a nested call
	void textBeforeABlockAndNestedCallsAreRead() {
		assertEquals("Visit http://x A|", checkAndRun("Visit http://x <? println(\"A\"); ?>", true));
		assertEquals("A-B|", checkAndRun("println(str_replace(UpperCase(\"a,b\"),\",\",\"-\"));", false));
	}

	@Test // * and / bind tighter than + and -, these tighter than comparisons; equal ones and brackets group left to right
	void arithmeticFollowsOperatorPriorityAndBrackets() {
		assertEquals("8,5,1,3,15,7|yes|", checkAndRun("string s = \"\"; int a = 10 - 2 * 3 + 4; int b = 10 - 2 - 3; int c = 8 / 4 / 2; int d = 2 * 3 / 2;\n"
				+ "int e = 2 * (3 + 4) + 1; int f = 1 + (2) * 3;\nprintln(s + a + \",\" + b + \",\" + c + \",\" + d + \",\" + e + \",\" + f);\n"
				+ "if (5 < 2 * 3 + 4 && 1 + 2 == 3) { println(\"yes\"); }", false));
		// a bracket keeps the sign of the value inside it
		assertEquals("-3|", checkAndRun("string s = \"\"; int g = (-5) + 2; println(s + g);", false));
	}

	@Test // A block without its closing brace is a syntax error, and the editor is told where
	void unclosedBlockIsReportedAtItsBrace() {
		String script = "int a = 1;\nif (a == 1) {\n\tprintln(\"inside\");\nprintln(\"after\");";
		LocScriptParser parser = new LocScriptParser();

		assertFalse(parser.syntaxCheckScript(script, new ArrayList<Variable>(), false));
		SyntaxError error = parser.getScriptInformation().getSyntaxErrors().get(0);
		assertEquals("Expected closing bracket '}'.", error.getDescription());
		assertTrue(error.getBeginIndex() <= script.indexOf('{') && script.indexOf('{') < error.getEndIndex(), errors(parser));
	}
}
