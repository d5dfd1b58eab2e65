/*
 * Interprets a small script language and can either run it or only check its syntax. The script is
 * either a whole text or blocks between "<?" and "?>" inside ordinary text. Each public entry
 * method sets the current Context and then calls processScript. processScript walks the text with
 * a PC counter, sends plain text through "<$name$>" substitution and hands each script block to
 * evaluateExpression. evaluateExpression scans one character at a time, builds values and
 * operators on a Stack, and resolves names as keywords, variables or functions; processArguments
 * splits call arguments and evaluates each one with the same method. Syntax errors and highlight
 * ranges go into the ScriptInformation made for the run, and a run succeeds only when that object
 * ends with no errors.
 */
package com.galdevia.server.common.locScript;

import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.FloatDataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.DeclaredGlobalFunctions;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.Op;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.interfaces.ExternalFunctions;
import com.galdevia.server.common.locScript.keywords.DeclaredKeywords;
import com.galdevia.server.common.locScript.keywords.Keyword;
import com.galdevia.server.common.locScript.keywords.literalKeywords.KeywordFALSE;
import com.galdevia.server.common.locScript.keywords.literalKeywords.KeywordNULL;
import com.galdevia.server.common.locScript.keywords.literalKeywords.KeywordTRUE;
import com.galdevia.server.common.locScript.keywords.literalKeywords.LiteralKeyword;
import com.galdevia.server.common.locScript.scriptInformation.Highlight;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;
import com.galdevia.server.common.locScript.scriptOutputter.DefaultScriptOutputter;
import com.galdevia.server.common.locScript.scriptOutputter.ScriptOutputter;
import com.galdevia.server.common.locScript.stack.Stack;
import com.galdevia.server.common.locScript.stack.StackEntry;
import com.galdevia.server.common.utilities.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocScriptParser 
{
	/**
	 * Marks the start of a script block in embedded mode; text before it is treated as plain
	 * output.
	 */
	private static final String SCRIPT_BEGIN_WITH = "<?";
	/**
	 * Passed to evaluateExpression as the terminator of a block in both modes; without embedding
	 * the block normally runs to the end of the text instead.
	 */
	private static final String SCRIPT_END_WITH = "?>";
	/**
	 * Replaced by every execute and syntax-check entry method before processScript runs;
	 * getContext returns the one from the latest call.
	 */
	private Context currentContext = null;
	/**
	 * Created anew by each processScript call, so errors and highlights from an earlier run are no
	 * longer reachable once another run starts.
	 */
	private ScriptInformation scriptInfo;
	/**
	 * Printed output, including the substituted plain text of embedded scripts, goes through this
	 * outputter.
	 */
	private ScriptOutputter scriptOutputter = new DefaultScriptOutputter();
	
	public LocScriptParser() 
	{
	}
	
	/**
	 * Registration goes through a static method of DeclaredGlobalFunctions, so it is not held by
	 * this parser instance; a null argument skips it.
	 */
	public LocScriptParser(ExternalFunctions ext) 
	{
		this();
		if (ext != null) { DeclaredGlobalFunctions.registerExternalFunctions(ext); }
	}
	
	/**
	 * Runs a script in a new root Context with no parent, holding the given external variables;
	 * returns true when no syntax error was recorded.
	 */
	public boolean executeScript(String scriptText,
								 List<Variable> externalVariables,
								 boolean embeddedScript) 
	{
		currentContext = new Context(null, this, externalVariables);
		return processScript(scriptText, embeddedScript, true);
	}
	
	public boolean executeScript(String scriptText,
								 Context parentContext,
								 List<Variable> externalVariables,
								 boolean embeddedScript) 
	{
		currentContext = new Context(parentContext, this, externalVariables);
		return processScript(scriptText, embeddedScript, true);
	}
	
	/**
	 * The script runs against the caller's own Context object instead of a new one, and getContext
	 * then returns that same object.
	 */
	public boolean executeScriptInExistingContext(String scriptText, Context context, boolean embeddedScript) 
	{
		currentContext = context;
		return processScript(scriptText, embeddedScript, true);
	}

	/**
	 * Parses without executing: processScript gets execute false, so plain text is not printed and
	 * the ScriptInformation is made in non-executing mode.
	 */
	public boolean syntaxCheckScript(String scriptText,
			 List<Variable> externalVariables,
			 boolean embeddedScript) 
	{
		currentContext = new Context(null, this, externalVariables);
		return processScript(scriptText, embeddedScript, false);
	}
	
	public boolean syntaxCheckScript(String scriptText,
			 Context parentContext,
			 List<Variable> externalVariables,
		     boolean embeddedScript) 
	{
		currentContext = new Context(parentContext, this, externalVariables);
		return processScript(scriptText, embeddedScript, false);
	}

	public boolean syntaxCheckScriptInExistingContext(String scriptText, Context context, boolean embeddedScript) 
	{
		currentContext = context;
		return processScript(scriptText, embeddedScript, false);
	}
	
	/**
	 * Drives one run. In embedded mode it repeatedly finds "<?", passes any preceding text to
	 * createTextualContext, evaluates the block at statement level until "?>", records the block
	 * text on the context and highlights it. Without embedding the whole text is a single
	 * statement block. The result is true only when no syntax error was recorded, counting those
	 * from textual substitution.
	 */
	protected boolean processScript(String text, boolean embeddedScript, boolean execute) 
	{
		// Only the syntax check turns CRLF into LF, so highlight and error offsets from a check
		// refer to the normalized text, not to the caller's string.
		String scriptText = execute ? text : text.replaceAll("\r\n", "\n");
		scriptInfo = new ScriptInformation(execute);
		PC pc = new PC();
		int startIndex = pc.counter;
		
		if (embeddedScript) 
		{
			while (pc.counter < scriptText.length()) 
			{
				// scanTo is told not to skip strings or comments here, so a "<?" inside quotes in
				// plain text still opens a block. On failure scanTo leaves the counter at the text
				// length, so the call below covers everything from startIndex to the end.
				if (!scanTo(SCRIPT_BEGIN_WITH, scriptText, pc, false, false, false, false)) 
				{
					createTextualContext(scriptText, startIndex, pc.counter);
					break;
				}
				
				// No textual context is made when a block starts right where the previous one
				// ended, as in "?><?".
				if (startIndex != pc.counter)
				{
					createTextualContext(scriptText, startIndex, pc.counter);
				}
				
				startIndex = pc.counter;
				// Steps over "<?" so evaluateExpression starts on the first script character; it
				// consumes the "?>" terminator and leaves the counter just after the block.
				pc.counter += SCRIPT_BEGIN_WITH.length();
				evaluateExpression(scriptText, pc, currentContext, scriptInfo, false, scriptText.length(), SCRIPT_END_WITH);
				// The stored slice runs from the "<?" up to one character before the counter.
				currentContext.appendContextScriptText(scriptText.substring(startIndex, pc.counter - 1));
				scriptInfo.createHighlight(Highlight.CONTEXT, startIndex, pc.counter);
				startIndex = pc.counter;
			}
		}
		else 
		{
			if (scriptText.length() > 0) 
			{
				scriptInfo.createHighlight(Highlight.CONTEXT, 0, scriptText.length() - 1);
				// When the text ends without a terminator, evaluateExpression sets the counter to
				// length + 1, so the slice below spans the whole text; for a 6-character script
				// the counter ends at 7 and the slice covers characters 0 to 5.
				evaluateExpression(scriptText, pc, currentContext, scriptInfo, false, scriptText.length(), SCRIPT_END_WITH);
				currentContext.appendContextScriptText(scriptText.substring(startIndex, pc.counter - 1));
			}
		}

		if (scriptInfo.getSyntaxErrors().size() == 0) 
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	/**
	 * Handles plain text between script blocks: highlights it, checks its "<$name$>" markers and,
	 * only when executing, prints it with the markers replaced.
	 */
	private void createTextualContext(String scriptText, int startIndex, int endIndex) 
	{
		if (startIndex < 0 || endIndex < 0) { return; }
		scriptInfo.createHighlight(Highlight.NON_SCRIPT_TEXT, startIndex, endIndex);
		syntaxCheckTextualContext(scriptText, startIndex, endIndex);
		if (scriptInfo.isExecuting()) 
		{
			printOutput(textualContextEvaluation(scriptText, startIndex, endIndex));
		}
	}
	
	public void printOutput(String text) 
	{
		scriptOutputter.printOutput(text);
	}
	
	public ScriptOutputter getScriptOutputter() 
	{
		return scriptOutputter;
	}

	public ScriptInformation getScriptInformation() 
	{
		return scriptInfo;
	}
	
	public Context getContext() 
	{
		return currentContext;
	}
	
	/**
	 * Records an error for each "<$...$>" marker in the range whose variable can't be found. A '<'
	 * that is the last character of the whole text is skipped so that charAt(i + 1) stays in
	 * bounds.
	 */
	private void syntaxCheckTextualContext(String scriptText, int startIndex, int endIndex) 
	{
		boolean lastCharacter = false;
		
		for (int i = startIndex; i < endIndex; i++) 
		{
			lastCharacter = scriptText.length() - 1 == i; 
			char c = scriptText.charAt(i);
			
			switch (c) 
			{
				case '<':
				{
					if (lastCharacter) { break; }
					c = scriptText.charAt(i + 1);

					switch (c) 
					{
						case '$':
						{
							String variableName;
							Variable variable;
							// The search for "$>" is not bounded by endIndex, so a marker may
							// close beyond the range.
							int end = scriptText.indexOf("$>", i);
							
							if (end != -1) 
							{
								end += 2;
								scriptInfo.createHighlight(Highlight.EXTERNAL_VARIABLE, i, end);
								// The variable is first looked up by the full marker text,
								// delimiters included; only a match found this way is marked as
								// used on the context.
								variableName = scriptText.substring(i, end);
								variable = currentContext.getVariable(variableName);
								
								if (variable == null) 
								{
									try 
									{
										// Falls back to the bare name between the delimiters. For
										// "<$>" the "$>" starts at i + 1, so end is i + 3 and the
										// range i + 2 to i + 1 is reversed; substring throws,
										// variableName becomes null and the error below names
										// 'null'.
										variableName = scriptText.substring(i + 2, end - 2);
										variable = currentContext.getVariable(variableName);
									}
									catch (Exception e) 
									{
										variableName = null;
									}
								}
								else {
									currentContext.setExternalVariableUsed(variable);
								}
								
								if (variable == null) 
								{
									SyntaxError syntaxError = new SyntaxError("Unknown variable name '" + variableName + "'.", i, end, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
									scriptInfo.getSyntaxErrors().add(syntaxError);
								}
							}
							
							break;
						}

						default:
						{
							break;
						}
					}

					break;
				}

				default:
				{
					break;
				}
			}
		}
	}
	
	/**
	 * Copies the range into a new string, putting each "<$...$>" marker's variable value in its
	 * place. A marker whose variable is not found is dropped from the output, while a '<' with no
	 * '$' after it, or with no later "$>", is copied as it is.
	 */
	private String textualContextEvaluation(String scriptText, int startIndex, int endIndex) 
	{
		StringBuffer retString = new StringBuffer("");
		boolean lastCharacter = false;
		int counter = startIndex;
		
		while (counter < endIndex) 
		{
			char c = scriptText.charAt(counter);
			lastCharacter = scriptText.length() - 1 == counter; 
			
			switch (c) 
			{
				case '<':
				{
					if (lastCharacter) 
					{
						retString.append(c);
						counter++;
						break;
					}
					
					if (scriptText.charAt(counter + 1) != '$') 
					{
						retString.append(c);
						counter++;
						break;
					}
				
					String variableName;
					Variable variable;
					int end = scriptText.indexOf("$>", counter);
					
					if (end != -1) 
					{
						end += 2;
						variableName = scriptText.substring(counter, end);
						variable = currentContext.getVariable(variableName);
						
						if (variable == null) 
						{
							// Math.max keeps the range valid for "<$>": there end - 2 is counter +
							// 1, so the empty range at counter + 2 is looked up instead of a
							// reversed one.
							variableName = scriptText.substring(counter + 2, Math.max(counter + 2, end - 2));
							variable = currentContext.getVariable(variableName);
						}
						
						if (variable != null) 
						{
							retString.append(variable.getValueAsString());
						}
						
						// Moving to end skips the whole marker, whether or not a value was
						// appended.
						counter = end;
					}
					else {
						retString.append(c);
						counter++;
					}
					
					break;
				}

				default:
				{
					retString.append(c);
					counter++;
				}
			}
		}
		
		return retString.toString();
	}

	/**
	 * Sets the unary operator as postfix if the entry already holds a value, otherwise as prefix.
	 */
	private static void setUnaryOperator(StackEntry stackEntry, int unaryOp) 
	{
		if (stackEntry.isInitiated()) 
		{
			stackEntry.postUnaryOp = unaryOp;
		}
		else {
			stackEntry.preUnaryOp = unaryOp;
		}
	}

	
	/**
	 * Places a binary operator. It acts only when the top entry has no operator yet; otherwise the
	 * call changes nothing. After the reductions the operator is stored on the top entry, and a
	 * fresh entry is pushed for the right operand.
	 */
	private static void processOperator(int operatorType, Stack stack) 
	{
		StackEntry stackEntry = stack.peek();

		if ( (stackEntry.op == Op.UNDEFINED) || (stackEntry.op == Op.NOP) ) 
		{
			while (stack.size() > 1) 
			{
				StackEntry prevStackEntry = stack.peek(stack.size() - 2);

				// A lower or equal priority value on the entry below is reduced first, so equal
				// priorities group left to right. Reductions repeat while the entry below qualifies.
				if (prevStackEntry != null &&
					Op.operatorPriority[prevStackEntry.op] <= Op.operatorPriority[operatorType]) 
				{
					stack.calculateTopValues();
				}
				else 
				{
					break;
				}
			}

			// The reductions may have changed the stack, so the top is read again before the
			// operator is stored on it.
			stackEntry = stack.peek();
			stackEntry.op = operatorType;
			stack.push(null);
		}
	}

	/**
	 * Reads a number at the counter: digits, a '-' only as the very first character, and at most
	 * one '.', which makes the result a Float. For "12.5+3" from 0 it reads "12.5", stops after
	 * the '+' with the counter at 5, steps back to 4 and returns a Float. A null string gives the
	 * String "0", which is neither Float nor Integer.
	 */
	private static Object firstNumericValue(String string, PC pc)
	{
		String value = "";
		boolean periodSet = false;
		boolean isFloat = false;
		
		if (string == null) 
		{
			return "0";
		}
		
		while (pc.counter < string.length()) 
		{
			char c = string.charAt(pc.counter++);
			
			// The exclusive range between '/' and ':' is exactly '0' to '9'.
			if (c > '/' && c < ':') {
				value = value + c;
			}
			else 
			{
				if (c == '-') 
				{
					if (value.length() == 0) 
					{
						value = value + c;
					}
					else 
					{
						break;
					}
				}
				else if (c == '.') 
				{
					if (!periodSet) 
					{
						value = value + c;
						isFloat = true;
						periodSet = true;
					}
					else 
					{
						// A second '.' ends the number after a '0' is appended: "1.." becomes
						// "1.0", and "1.2.3" becomes "1.20" with the counter set back onto the
						// second '.' at index 3.
						value = value + 0;
						break;
					}
				}
				else 
				{
					break;
				}
			}
		}
		
		// An empty scan or a lone '-' counts as zero.
		if (value.equals("") || value.equals("-")) 
		{
			value = "0";
		}
		else 
		{
			int i = value.indexOf('-');
			
			if (i >= 1) 
			{
				value = value.substring(0, i);
			}
		}
		
		// The read uses post-increment, so the stopping character was already passed and stepping
		// back puts the counter on it; when the counter equals the text length no step back is
		// made.
		if (pc.counter != string.length()) 
		{
			pc.counter--;
		}
		
		if (isFloat) 
		{
			return StringUtility.stringToFloat(value);
		}
		else 
		{
			return StringUtility.stringToInteger(value);
		}
	}
	
	/**
	 * Collects a name made of letters, digits, '.', '_' and '$'. Characters before the first name
	 * character are skipped, whatever they are. Once started, an expression character ends the
	 * name with the counter left on it, while any other character, such as '"' or '?', returns
	 * null with the counter on it. Reaching the end returns what was collected, possibly an empty
	 * string.
	 */
	public static String scanForKeyword(String scriptText, PC pc) 
	{
		StringBuffer keywordName = new StringBuffer("");
		char c;
		boolean scanStarted  = false;
				
		while (pc.counter < scriptText.length()) 
		{
			c = scriptText.charAt(pc.counter);
						
			if (scanStarted && isExpressionChar(c))
			{
				break;
			}
			else if (c >= '0' && c <= '9' ||
					 c >= 'a' && c <= 'z' || 
					 c >= 'A' && c <= 'Z' ||
					 c == '.' || c == '_' || c == '$') 
			{
				scanStarted = true;
				keywordName.append(c);
			}
			else if (scanStarted) 
			{
				//return null, because of syntax errors
				return null;
			}
			
			pc.counter++;
		}
		
		return keywordName.toString();
	}
		
	/**
	 * Characters that may directly follow a name: whitespace, ';', ',', brackets and operator
	 * characters. A quote and '?' are not among them, so scanForKeyword rejects them right after a
	 * name.
	 */
	private static boolean isExpressionChar(char c) 
	{
		if (c == ' ' || 
			c == '\t' || 
			c == '\r' || 
			c == '\n' ||
			c == ';' || 
			c == '(' ||
			c == ')' ||
			c == '=' || 
			c == '+' ||
			c == '-' ||
			c == '*' ||
			c == '/' ||
			c == '&' ||
			c == '|' ||
			c == '!' ||
			c == '<' ||
			c == '>' ||
			c == ',') 
		{
			return true;
		}

		return false;
	}

	/**
	 * Reads a quoted string and returns its content with escaped quotes and backslashes resolved.
	 * The counter is left after the closing quote.
	 */
	public static String scanForStringEnd(String scriptText, PC pc) 
	{
		StringBuffer stringValue = new StringBuffer("");
		char c;
		boolean scanStarted  = false;
		boolean lastCharacter;
		
		// Characters before the opening quote are skipped. A backslash before anything other than
		// '"' or another backslash is kept as it stands, so a backslash followed by 'n' stays two
		// characters. Without a closing quote the collected text is returned with the counter at
		// the text length.
		while (pc.counter < scriptText.length()) 
		{
			lastCharacter = scriptText.length() - 1 == pc.counter; 
			c = scriptText.charAt(pc.counter);
			
			switch (c) 
			{
				case '"':
				{
					if (!scanStarted) 
					{
						scanStarted = true;
					}
					else 
					{
						pc.counter++;
						return stringValue.toString();
					}
					break;
				}
				
				case '\\':
				{
					if (!lastCharacter) 
					{
						if (scriptText.charAt(pc.counter + 1) == '"') 
						{
							stringValue.append('"');
							// Together with the increment at the bottom of the loop this consumes
							// both characters of the escape.
							pc.counter++;
							break;
						}
						else if (scriptText.charAt(pc.counter + 1) == '\\')
						{
							stringValue.append('\\');
							pc.counter++;
							break;
						}
					}

					stringValue.append(c);
					break;
				}
				
				default:
				{
					if (scanStarted) 
					{
						stringValue.append(c);
					}
				}
			}

			pc.counter++;
		}
		
		return stringValue.toString();
	}
	
	
	/**
	 * If a comment is found, this function sets the counter to point after the end of the comment. 
	 * If no comment is found the function returns false.
	 */
	public static boolean scanForCommentEnd(String scriptText, PC pc) 
	{
		int pos;
		
		if (scriptText.charAt(pc.counter + 1) == '/') 
		{
			pos = scriptText.indexOf("\n", pc.counter + 1);
			pc.counter = pos == -1 ? scriptText.length() : pos + 1;
			return true;
		}
		
		if (scriptText.charAt(pc.counter + 1) == '*') 
		{
			pos = scriptText.indexOf("*/", pc.counter + 1);
			pc.counter = pos == -1 ? scriptText.length() : pos + 2;
			return true;
		}
		
		return false;
	}
	
	/** 
	 * returns the index of the semicolon or -1
	 */ 
	public static int getTerminationIndex(String scriptText, int beginIndex, boolean mustBeNext, boolean allowNewLines, ScriptInformation scriptInfo) 
	{
		int index = beginIndex;
		boolean scanningString = false;
		boolean stopScan = false;
		char c;
		
		// With mustBeNext only spaces and tabs may come before the ';'. Otherwise any characters
		// may, and when allowNewLines is false a CR or LF stops the scan unless a quote is open. A
		// ';' returns at once even inside quotes, since the quote flag only affects the newline
		// stop; escaped quotes are not told apart from others.
		while (index < scriptText.length() && !stopScan) 
		{
			c = scriptText.charAt(index);
			
			if (mustBeNext) 
			{
				switch (c) 
				{
					case ' ':
					case '\t':
					{
						break;
					}
					
					case ';':
					{
						return index;
					}
					
					default:
					{
						stopScan = true;
						break;
					}
				}
			}
			else {
				if (!allowNewLines) 
				{
					switch (c) 
					{
					case '\n':
					{
						stopScan = scanningString ? false : true; break;
					}
					
					case '\r':
					{
						stopScan = scanningString ? false : true; break;
					}
					
					default:
					{
						break;
					}
				  }
				}

				switch (c) 
				{
					case '"':
					{
						scanningString = scanningString ? false : true;
						break;
					}
					
					case ';':
					{
						return index;
					}
					
					default:
					{
						break;
					}
				}
			}
			
			index++;
		}
		
		// Every call that finds no ';' records this error, including calls from evaluateExpression
		// that only probe for the end of a statement.
		SyntaxError syntaxError = new SyntaxError("Expected semicolon (;) at the end of the expression.", 
												  beginIndex, index, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
		scriptInfo.getSyntaxErrors().add(syntaxError);
		
		return -1;
	}
	
	/**
	 * Splits the text from the counter into arguments at each sep outside brackets and quoted
	 * strings, and evaluates each as a value expression bounded by its own end. The list is
	 * returned at the ')' that closes the call. Null is returned on an empty argument, a line
	 * break or ';' before that ')', or the end of the text; the first three also record an error.
	 */
	public static List<DataType<?>> processArguments(char sep, 
											 String scriptText,
											 PC pc,
											 Context context,
											 ScriptInformation scriptInfo) 
	{
		char c;
		List<DataType<?>> arguments = new ArrayList<DataType<?>>();
		int nestLevel = 0;
		int startIndex = pc.counter;
		boolean lastCharacter;
		DataType<?> dataType;
		int argStartIndex = pc.counter;
		int endIndex;
		
		while (pc.counter < scriptText.length())
		{
			c = scriptText.charAt(pc.counter);
			lastCharacter = scriptText.length() - 1 == pc.counter; 

			if (c == sep) 
			{
				if (nestLevel == 0) 
				{
					if (pc.counter != argStartIndex)
					{
						endIndex = pc.counter; 
						pc.counter = argStartIndex;
						// The argument is evaluated with endIndex as lastIndex; on reaching it
						// evaluateExpression sets the counter to endIndex + 1, stepping over the
						// separator, so argStartIndex lands on the next argument. For "a,b)" from
						// 0, 'a' is evaluated up to index 1 and the next argument starts at 2.
						dataType = evaluateExpression(scriptText, pc, context, scriptInfo, true, endIndex, ";");						
						arguments.add(dataType);
						argStartIndex = pc.counter;
						
						continue;
					}
					else {
						// A separator directly at the start of an argument, as in ",b)" or
						// "a,,b)", means an empty argument.
						SyntaxError syntaxError = new SyntaxError("Missing argument value.", 
																	startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
						scriptInfo.getSyntaxErrors().add(syntaxError);
						
						return null;
					}
				}
				else {
					// A separator inside nested brackets belongs to an inner call and is stepped
					// over.
					pc.counter++;
					continue;
				}
			}
			
			switch (c) 
			{
				case '\n':
				case '\r':
				case ';':
				{
					SyntaxError syntaxError = new SyntaxError("Unexpected end of arguments. Expected ')'.", 
																startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
					scriptInfo.getSyntaxErrors().add(syntaxError);
					
					return null;
				}
			
				case '"':
				{
					// Skipping the whole string keeps separators, brackets and ';' inside quotes
					// from being read as structure.
					scanForStringEnd(scriptText, pc);
					break;
				}
				
				case '(':
				{
					nestLevel++;
					pc.counter++;
					break;
				}
				
				case ')':
				{
					if (nestLevel == 0) 
					{
						// An empty last argument, when ')' directly follows the start or a
						// separator, adds nothing and leaves the counter on the ')'; otherwise
						// evaluateExpression leaves it just past the ')'.
						if (pc.counter != argStartIndex) 
						{
							endIndex = pc.counter; 
							pc.counter = argStartIndex;
							dataType = evaluateExpression(scriptText, pc, context, scriptInfo, true, endIndex, ";");						
							arguments.add(dataType);
						}
						
						return arguments;
					}
					else if (nestLevel < 0) {
						SyntaxError syntaxError = new SyntaxError("'(' seems to be missing.", 
																	startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
						scriptInfo.getSyntaxErrors().add(syntaxError);
						
						return null;
					}
					else {
						nestLevel--;
						pc.counter++;
					}
					
					break;
				}
				
				case '/':
				{
					if (!lastCharacter) 
					{
						// When the '/' does not start a comment the case falls through to default
						// and steps over it.
						if (scanForCommentEnd(scriptText, pc)) { continue; }
					}
				}

				default:
				{
					pc.counter++;
					break;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the index of the closeCharacter matching the first openCharacter found from
	 * startIndex, or -1. nestLevel starts at -1 so that the first openCharacter brings it to 0;
	 * "(a(b))" from 0 returns 5. The scan must start at or before the opening character, since a
	 * closing one met at level -1 never matches. Quoted strings and comments are skipped.
	 */
	public static int getIndexOfClosingCharacter(String scriptText, int startIndex, char openCharacter, char closeCharacter) 
	{
		char c;
		PC pc = new PC();
		pc.counter = startIndex;
		boolean lastCharacter;
		int endIndex = -1;
		int nestLevel = -1;
		
		while (pc.counter < scriptText.length()) 
		{
			c = scriptText.charAt(pc.counter);
			lastCharacter = scriptText.length() - 1 == pc.counter; 
			
			if (c == openCharacter) 
			{
				nestLevel++;
				pc.counter++;
				continue;
			}
			else if (c == closeCharacter) 
			{
				if (nestLevel == 0) 
				{
					return pc.counter;
				}
				else 
				{
					nestLevel--;
					pc.counter++;
				}
			}
			else if (c == '"')
			{
				scanForStringEnd(scriptText, pc);
				continue;
			}
			else if (c == '/') 
			{
				if (!lastCharacter) 
				{
					if (!scanForCommentEnd(scriptText, pc)) { pc.counter++; }
					continue;
				}
				else 
				{
					pc.counter++;
				}
			}
			else 
			{
				pc.counter++;
			}
		}
		
		return endIndex;
	}
	
	/**
	 * Moves the counter onto the next occurrence of textToFind and returns true, or returns false.
	 * mustBeNext allows only whitespace before the text, line breaks included unless
	 * mustBeSameLine is set; mustBeSameLine fails at a '\n'; scanStrings and scanComments skip
	 * strings and comments whole. The final false path sets the counter to the text length, but
	 * the early false returns leave it where the scan stopped.
	 */
	public static boolean scanTo(String textToFind, String scriptText, PC pc, boolean mustBeNext, boolean mustBeSameLine, boolean scanStrings, boolean scanComments)
	{
		char c;
		int len = textToFind.length();
		String currentText;
		boolean nextFound = false;
		boolean lastCharacter;
		
		while (pc.counter + len < scriptText.length()) 
		{
			c = scriptText.charAt(pc.counter);
			lastCharacter = scriptText.length() - 1 == pc.counter; 
			
			switch (c) 
			{
				case '\n':
				{
					if (mustBeSameLine) { return false; }
					break;
				}
				
				case '"':
				{
					if (scanStrings) 
					{
						scanForStringEnd(scriptText, pc);
						continue;
					}
					else 
					{
						// Without scanStrings a quote is stepped over and does not count as a
						// compared character for mustBeNext.
						pc.counter++;
						continue;
					}
				}
				
				case '/':
				{
					if (!lastCharacter) 
					{
						if (scanComments)
						{
							if (scanForCommentEnd(scriptText, pc)) { continue; }
						}
					}
					
					pc.counter++;
					continue;
				}
				
				default:
					break;
			}
			
			if (mustBeNext) 
			{
				// With mustBeNext, a character was compared and failed on the previous pass, so
				// the text is not next.
				if (nextFound) { return false; }
				
				if (!mustBeSameLine) 
				{
					if (c == '\n' || c == '\r') 
					{
						pc.counter++;
						continue;
					}
				}

				if (c == ' ' || c == '\t') 
				{
					pc.counter++;
					continue;
				}
			}
			
			if (pc.counter + len <= scriptText.length())
			{
				currentText = scriptText.substring(pc.counter, pc.counter + len);
			
				if (textToFind.equals(currentText)) 
				{
					return true;
				}
				else 
				{
					pc.counter++;
				}
			}
			
			nextFound = true;
		}
		
		pc.counter = scriptText.length();	
		
		return false;
	}
	
	/**
	 * Returns the Op code of the assignment operator that comes next, with the counter after it,
	 * or null with the counter unchanged. "==" is tested first so that a comparison is not taken
	 * as "=". Testing "=" before "+=" works because mustBeNext fails on their first character: for
	 * " += 1", '+' does not match "=", the next pass returns false, and then "+=" matches.
	 */
	private static Integer scanForAssignmentOperator(String scriptText, PC pc) 
	{
		int startIndex = pc.counter;
		Integer ao = null;
		
		if (scanToStringIfIsNext("==", scriptText, pc)) 
		{
			//comparison, not an assignment
			pc.counter = startIndex;
			return null;
		}
		
		if (scanToStringIfIsNext("=", scriptText, pc)) 
		{
			ao = Op.ASSIGNMENT_EQUAL;
		}
		else if (scanToStringIfIsNext("+=", scriptText, pc)) 
		{
			ao = Op.ASSIGNMENT_ADD;
		}
		else if (scanToStringIfIsNext("-=", scriptText, pc)) 
		{
			ao = Op.ASSIGNMENT_SUBTRACT;
		}
		else if (scanToStringIfIsNext("*=", scriptText, pc)) 
		{
			ao = Op.ASSIGNMENT_MULTIPLY;
		}
		else if (scanToStringIfIsNext("/=", scriptText, pc)) 
		{
			ao = Op.ASSIGNMENT_DIVIDE;
		}
		else if (scanToStringIfIsNext("&=", scriptText, pc)) 
		{
			ao = Op.ASSIGNMENT_AND;
		}
		else if (scanToStringIfIsNext("|=", scriptText, pc)) 
		{
			ao = Op.ASSIGNMENT_OR;
		}
		
		return ao;
	}
	
	/**
	 * Probes for the text on the current line without moving the counter.
	 */
	public static boolean isStringOnSameLine(String stringToFind, String scriptText, PC pc) 
	{
		int startPos = pc.counter;
		boolean result = scanTo(stringToFind, scriptText, pc, false, true, false, false);
		pc.counter = startPos;
		return result;
	}
	
	/**
	 * On success the counter lands just after the text; on failure it is restored.
	 */
	public static boolean scanToStringIfIsNext(String stringToFind, String scriptText, PC pc) 
	{
		int startPos = pc.counter;
		
		if (scanTo(stringToFind, scriptText, pc, true, false, false, false)) 
		{
			pc.counter += stringToFind.length();
			return true;
		}
		else 
		{
			pc.counter = startPos;
			return false;
		}
	}
	
	/**
	 * Records an error when a value or operator appears while isAssignment is false, that is at
	 * statement level where nothing receives the result. A bare "1 + 2;" at the top of a block
	 * reports both numbers and the '+'.
	 */
	private static void checkAssignmentSyntax(boolean isAssignment,
											  String argument,
											  int beginIndex, 
											  int endIndex,
											  ScriptInformation scriptInfo) 
	{
		if (!isAssignment) 
		{
			SyntaxError syntaxError = new SyntaxError("Syntax error. '" + argument +
					"' can only be used in assignment or as argument.", beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
    		scriptInfo.getSyntaxErrors().add(syntaxError);
		}
	}
	
	/**
	 * Evaluates one expression or statement from the counter and returns its value, or null.
	 * isAssignment is true where a value is wanted, such as the right side of an assignment or an
	 * argument, and false at statement level. The scan stops when a terminator matches after a
	 * step (it is consumed), at "?>", or at lastIndex. The Stack is then reduced to one entry
	 * whose data type is the result.
	 */
	public static DataType<?> evaluateExpression(String expression, PC pc, Context context, ScriptInformation scriptInfo, boolean isAssignment, int lastIndex, String... terminators) 
	{
		char c;
		Stack stack = new Stack();
		// This first empty entry receives the first value or prefix operator.
		stack.push(null);
		int keywordBegin = 0;
		String keywordName = null;
		boolean lastCharacter;
		boolean checkKeyword;
		boolean highlightDone;
		boolean done = false;

		while (pc.counter < expression.length() && !done) 
		{
			keywordName = null;
			lastCharacter = expression.length() - 1 == pc.counter; 
			checkKeyword = false;
			highlightDone = false;
			
			c = expression.charAt(pc.counter);
		
			switch (c) 
			{
				//comment or divide
				case '/':
				{
					// Comments are handled here rather than through scanForCommentEnd so that each
					// gets a COMMENT highlight; a line comment ends after its newline.
					if (!lastCharacter) 
					{
						if (expression.charAt(pc.counter + 1) == '/') 
						{
							int pos = expression.indexOf("\n", pc.counter + 1);
							
							if (pos == -1)
							{
								scriptInfo.createHighlight(Highlight.COMMENT, pc.counter, expression.length());
								pc.counter = expression.length();
							}
							else 
							{
								scriptInfo.createHighlight(Highlight.COMMENT, pc.counter, pos + 1);
								pc.counter = pos + 1;
							}
							
							break;
						}
						else if (expression.charAt(pc.counter + 1) == '*') 
						{
							int pos = expression.indexOf("*/", pc.counter + 1);
							
							if (pos == -1)
							{
								scriptInfo.createHighlight(Highlight.COMMENT, pc.counter, expression.length());
								pc.counter = expression.length();
							}
							else 
							{
								scriptInfo.createHighlight(Highlight.COMMENT, pc.counter, pos + 2);
								pc.counter = pos + 2;
							}
							
							break;
						}
					}

					pc.counter++;
					processOperator(Op.DIV, stack);
					checkAssignmentSyntax(isAssignment, "/", pc.counter - 1, pc.counter, scriptInfo);
					break;
				}

				//multiply
				case '*':
				{
					pc.counter++;
					processOperator(Op.MUL, stack);
					checkAssignmentSyntax(isAssignment, "*", pc.counter - 1, pc.counter, scriptInfo);
					break;
				}
				
				//plus
				case '+':
				{
					// In a value context a numeric top entry takes "++" as an increment, postfix
					// when it already holds a value; at statement level an empty entry takes it as
					// a prefix. Once taken, isAssignment is false for the rest of this call, so
					// later values and operators are reported by checkAssignmentSyntax. Otherwise
					// the characters are read as addition, one '+' per pass.
					if (!lastCharacter && expression.charAt(pc.counter + 1) == '+') 
					{
						StackEntry stackEntry = stack.peek();
						
						if (isAssignment) 
						{
							if (stackEntry.isFloatVal() || stackEntry.isIntVal()) 
							{
								setUnaryOperator(stackEntry, Op.UNARY_INCREASE);
								pc.counter += 2;
								isAssignment = false;
								
								break;
							}
						}
						else 
						{
							// This probe records a missing-semicolon error when no ';' follows.
							int endIndex = getTerminationIndex(expression, pc.counter, false, false, scriptInfo);
							
							if (!stackEntry.isInitiated()) 
							{
								setUnaryOperator(stackEntry, Op.UNARY_INCREASE);
								pc.counter += 2;
								isAssignment = false;
								
								break;
							}
							else if (endIndex != -1 && endIndex != pc.counter + 2) 
							{
								// At statement level after a value, the text from the "++" up to
								// the next ';' is evaluated as a separate value expression and its
								// result is dropped.
								evaluateExpression(expression, pc, context, scriptInfo, true, expression.length(), ";");
								break;
							}
						}
					}
					
					pc.counter++;
					processOperator(Op.ADD, stack);
					checkAssignmentSyntax(isAssignment, "+", pc.counter - 1, pc.counter, scriptInfo);
					break;
				}
				
				//concat and
				case '&':
				{
					if (!lastCharacter && expression.charAt(pc.counter + 1) == '&') 
					{
						pc.counter += 2;
						processOperator(Op.LOGIC_AND, stack);
						checkAssignmentSyntax(isAssignment, "&&", pc.counter - 2, pc.counter, scriptInfo);
						break;
					}

					// A single '&' pushes no operator; it is only stepped over and checked, and a
					// single '|' below is handled the same way.
					pc.counter++;
					checkAssignmentSyntax(isAssignment, "&", pc.counter - 1, pc.counter, scriptInfo);
					break;
				}
				
				//alternation or
				case '|':
				{
					if (!lastCharacter && expression.charAt(pc.counter + 1) == '|') 
					{
						pc.counter += 2;
						processOperator(Op.LOGIC_OR, stack);
						checkAssignmentSyntax(isAssignment, "||", pc.counter - 2, pc.counter, scriptInfo);
						break;
					}
					
					pc.counter++;
					checkAssignmentSyntax(isAssignment, "|", pc.counter - 1, pc.counter, scriptInfo);
					break;
				}
				
				//not equal
				case '!':
				{
					if (!lastCharacter && expression.charAt(pc.counter + 1) == '=') 
					{
						pc.counter += 2;
						processOperator(Op.COMP_NOT_EQ, stack);
						checkAssignmentSyntax(isAssignment, "!", pc.counter - 2, pc.counter, scriptInfo);
						break;
					}
					
					// A '!' without '=' is a logical not on the current entry, prefix or postfix
					// by whether the entry already holds a value.
					StackEntry stackEntry = stack.peek();
					setUnaryOperator(stackEntry, Op.UNARY_NOT);
					pc.counter++;
					checkAssignmentSyntax(isAssignment, "!", pc.counter - 1, pc.counter, scriptInfo);
					break;
				}
				
				//increase bracket bracketLevel
				case '(':
				{
					pc.counter++;
					StackEntry stackEntry = stack.peek();
					// The entry before the bracket is marked PAR and the new entry collects the
					// bracket's content; the ')' case reduces down to this mark.
					stackEntry.op = Op.PAR;
					stack.push(null);
					break;
				}
				
				//reduce bracket level
				case ')':
				{
					pc.counter++;
																		
					// Reduces until the entry marked by '(' is below the top, then folds the bracket's
					// value into that entry.
					while (stack.size() > 2 && stack.peek(stack.size() - 2).op != Op.PAR) 
					{
						stack.calculateTopValues();
					}
					stack.calculateTopValues();
					
					break;
				}
				
				//space, carriage return, new line
				case ' ':
				case '\t':
				case '\n':
				case '\r':
				{
					pc.counter++;
					break;
				}
				
				//string
				case '"':
				{	
					int startIndex = pc.counter;
					// The literal becomes the value of the current top entry; its highlight covers
					// both quotes.
					String stringValue = scanForStringEnd(expression, pc);
					scriptInfo.createHighlight(Highlight.STRING, startIndex, pc.counter);
					stack.setTopValue(new StringDataType(stringValue));
					checkAssignmentSyntax(isAssignment, stringValue, startIndex, pc.counter, scriptInfo);
					break;
				}

				case ',':
				{
					// Commas only separate arguments, which processArguments splits before
					// evaluating each part, so one reaching here is an error.
					SyntaxError syntaxError = new SyntaxError("Unexpected character '" + c + "'.", 
																pc.counter - 1, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
					scriptInfo.getSyntaxErrors().add(syntaxError);
					pc.counter++;
					break;
				}
	
				//minus, decrement or unary minus
				case '-':
				{
					// Outside a value context, "--" is only handled as a prefix on an empty entry.
					if (!lastCharacter && expression.charAt(pc.counter + 1) == '-' && (isAssignment || !stack.peek().isInitiated())) 
					{
						StackEntry stackEntry = stack.peek();
						
						if (stackEntry.isFloatVal() || stackEntry.isIntVal()) 
						{
							setUnaryOperator(stackEntry, Op.UNARY_DECREASE);
							pc.counter += 2;
							isAssignment = false;
							
							break;
						}
						
						// As with "++", this probe records an error when no ';' follows, and the
						// nested call below evaluates from the "--" to the next ';' with its
						// result dropped.
						int endIndex = getTerminationIndex(expression, pc.counter, false, false, scriptInfo);
						
						if (!stackEntry.isInitiated()) 
						{
							setUnaryOperator(stackEntry, Op.UNARY_DECREASE);
							pc.counter += 2;
							isAssignment = false;
							
							break;
						}
						else if (endIndex != -1 && endIndex != pc.counter + 2) 
						{
							evaluateExpression(expression, pc, context, scriptInfo, true, expression.length(), ";");
							break;
						}
					}
					
					// A single '-' on an empty entry is a prefix negation; negative numbers are
					// built this way, since a number literal is only scanned from a digit. After a
					// value it is subtraction.
					StackEntry stackEntry = stack.peek();

					if (!stackEntry.isInitiated()) 
					{
						stackEntry.preUnaryOp = Op.UNARY_NEG;
						pc.counter++;
						checkAssignmentSyntax(isAssignment, "-", pc.counter - 1, pc.counter, scriptInfo);
						break;
					}

					pc.counter++;
					processOperator(Op.SUB, stack);
					checkAssignmentSyntax(isAssignment, "-", pc.counter - 1, pc.counter, scriptInfo);
					break;
				}
	
				//numbers
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
				{
					int startIndex = pc.counter;
					// Scanning starts on a digit, so firstNumericValue never sees a leading '-'.
					// For "3.5)" it gives a Float 3.5 with the counter on ')'.
					Object value = firstNumericValue(expression, pc);
					
					if (value != null) 
					{
						if (value instanceof Float) 
						{
							stack.setTopValue(new FloatDataType((Float)value));
						}
						else if (value instanceof Integer) 
						{
							stack.setTopValue(new IntDataType((Integer)value));
						}
						
						checkAssignmentSyntax(isAssignment, value.toString(), startIndex, pc.counter, scriptInfo);
					}
					
					break;
				}
								
				//smaller or smaller or equal
				case '<':
				{
					if (!lastCharacter)
					{
						if (expression.charAt(pc.counter + 1) == '=') 
						{
							pc.counter += 2;
							processOperator(Op.COMP_EQ_LT, stack);
							checkAssignmentSyntax(isAssignment, "<=", pc.counter - 2, pc.counter, scriptInfo);
							break;
						}
						else if (expression.charAt(pc.counter + 1) == '$') 
						{
							int beginIndex = pc.counter;
							
							// The marker must close on the same line. Its whole text, delimiters
							// included, becomes the name looked up below, with its highlight
							// already made.
							if (scanTo("$>", expression, pc, false, true, false, false)) 
							{
								keywordBegin = beginIndex;
								pc.counter += 2;
								keywordName = expression.substring(beginIndex, pc.counter);
								scriptInfo.createHighlight(Highlight.EXTERNAL_VARIABLE, beginIndex, pc.counter);
								checkKeyword = true;
								break;
							}
							else 
							{
								SyntaxError syntaxError = new SyntaxError("An external variable must be closed with '$>'.", 
									  beginIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
								scriptInfo.getSyntaxErrors().add(syntaxError);
								// Only the '<' is stepped over, so the '$' and what follows are
								// scanned again as a name.
								pc.counter++;
								break;
							}
						}
					}

					processOperator(Op.COMP_LT, stack);
					pc.counter++;
					checkAssignmentSyntax(isAssignment, "<", pc.counter - 1, pc.counter, scriptInfo);
					break;
				}
				
				//equals
				case '=':
				{
					if (!lastCharacter && expression.charAt(pc.counter + 1) == '=') 
					{
						pc.counter += 2;
						processOperator(Op.COMP_EQ, stack);
						checkAssignmentSyntax(isAssignment, "==", pc.counter - 2, pc.counter, scriptInfo);
						break;
					}
					
					// A single '=' is skipped here; assignments are found by
					// scanForAssignmentOperator right after a variable name.
					pc.counter++;
					break;
				}
				
				//greater or greater or equal
				case '>':
				{
					if (!lastCharacter) 
					{
						if (expression.charAt(pc.counter + 1) == '=') 
						{
							pc.counter += 2;
							processOperator(Op.COMP_EQ_GT, stack);
							checkAssignmentSyntax(isAssignment, ">=", pc.counter - 2, pc.counter, scriptInfo);
							break;
						}
					}

					processOperator(Op.COMP_GT, stack);
					pc.counter++;
					checkAssignmentSyntax(isAssignment, ">", pc.counter - 1, pc.counter, scriptInfo);
					break;
				}

				//end of script block
				case '?':
				{
					if (!lastCharacter)
					{
						if (expression.charAt(pc.counter + 1) == '>') 
						{
							// done is set without moving, so the terminator check below consumes
							// "?>" when it is one of the terminators; otherwise the counter stays
							// on the '?' for the caller.
							done = true;
							break;
						}
					}

					// A '?' not followed by '>' is ignored.
					pc.counter++;
					break;
				}
				
				default:
				{
					checkKeyword = true;
					break;
				}
			}
			
			// Names come from scanForKeyword, or from the "<$...$>" case with the highlight
			// already made. Lookup order is keyword, then variable, then global function, then a
			// two-part "object.method" call on a variable; anything else is an unknown name.
			if (checkKeyword) 
			{
				if (keywordName == null) 
				{
					keywordBegin = pc.counter; 
					keywordName = scanForKeyword(expression, pc);
				}
				else 
				{
					highlightDone = true;
				}

				if (keywordName != null) 
				{
					Keyword keyword;
					
					if ((keyword = DeclaredKeywords.getKeyword(keywordName, context)) != null) 
					{
						if (keyword instanceof LiteralKeyword) 
						{
							if (keyword instanceof KeywordTRUE) 
							{
								StackEntry stackEntry = stack.peek();
								stackEntry.setBoolValue(true);
							}
							else if (keyword instanceof KeywordFALSE) 
							{
								StackEntry stackEntry = stack.peek();
								stackEntry.setBoolValue(false);
							}
							else if (keyword instanceof KeywordNULL) 
							{
								StackEntry stackEntry = stack.peek();
								stackEntry.setDataType(null);
							}
							
							// Literal keywords set the current entry's value directly and count as
							// values for the statement-level check.
							checkAssignmentSyntax(isAssignment, keywordName, keywordBegin, pc.counter, scriptInfo);
						}
						else 
						{
							// Other keywords are handed the text and counter to parse what follows
							// them.
							keyword.process(expression, pc, scriptInfo);
						}
						
						scriptInfo.createHighlight(Highlight.KEYWORD, keywordBegin, keywordBegin + keywordName.length());
					}					
					else 
					{
						Variable variable;
						
						if ((variable = context.getVariable(keywordName)) != null) 
						{
							// During a syntax check, external variables the script reads or
							// assigns are marked as used on the context.
							if (!scriptInfo.isExecuting() && variable.isExternalVariable()) 
							{
								context.setExternalVariableUsed(variable); 	
							}
						
							// No operator means the variable is read; otherwise the right side is
							// evaluated and assigned.
							Integer ao = scanForAssignmentOperator(expression, pc);
							
							if (ao == null) 
							{
								if (variable.isInitiated()) 
								{
									DataType<?> varValue = variable.getDataType();
									
									if (!isAssignment) 
									{
										// At statement level a read such as "x++;" must end with
										// ';'. A following "++" or "--" changes the variable's own
										// data type at once, and the counter jumps past the ';',
										// ending the statement.
										int endIndex = getTerminationIndex(expression, pc.counter, false, false, scriptInfo);

										if (endIndex != -1) 
										{
											if (scanToStringIfIsNext("++", expression, pc)) 
											{
												varValue.applyUnaryOperator(Op.UNARY_INCREASE);	
											}
											else if (scanToStringIfIsNext("--", expression, pc)) 
											{
												varValue.applyUnaryOperator(Op.UNARY_DECREASE);	
											}
																				
											pc.counter = endIndex + 1;
										}
										else 
										{
											checkAssignmentSyntax(isAssignment, "Variables", keywordBegin, pc.counter, scriptInfo);
										}
									}
									
									// The entry keeps a link to the variable besides its value.
									stack.setTopValue(varValue);
									StackEntry stackEntry = stack.peek();
									stackEntry.setVariable(variable);
									
									if (!highlightDone) 
									{
										scriptInfo.createHighlight(Highlight.VARIABLE, keywordBegin, keywordBegin + keywordName.length());
									}
								}
								else 
								{
									SyntaxError syntaxError = new SyntaxError("Variable has not been initiated with a value.", 
																				keywordBegin, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
									scriptInfo.getSyntaxErrors().add(syntaxError);
								}
							}
							else 
							{				
								// The ';' is probed first; without it the right side is not
								// evaluated here and a missing-semicolon error is already
								// recorded.
								int endIndex = getTerminationIndex(expression, pc.counter, false, false, scriptInfo);
																
								if (endIndex != -1) 
								{
									if (!highlightDone) 
									{
										scriptInfo.createHighlight(Highlight.VARIABLE, keywordBegin, keywordBegin + keywordName.length());
									}

									// The right side is a value expression ending at ';' or a
									// newline, which it consumes. Its value is not put on this
									// stack, so the assignment leaves the enclosing expression's
									// value unchanged.
									DataType<?> dataType = evaluateExpression(expression, pc, context, scriptInfo, true, expression.length(), ";", "\n");						
									DataType<?> varDataType = variable.getDataType();
									boolean assigned = false;
									
									if (dataType != null) 
									{
										// assignValue gets the operator along with the new value,
										// so "x += 2" passes ASSIGNMENT_ADD; a null right side or
										// a refused assignment records the error below.
										assigned = varDataType.assignValue(ao, dataType);
									}
														
									if (!assigned) 
									{
										SyntaxError syntaxError = new SyntaxError("Can't assign this value to a variable of this data type.", 
																					keywordBegin, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
										scriptInfo.getSyntaxErrors().add(syntaxError);
									}
								}
							}
						}
						else 
						{
							Function function;
							
							if ((function = DeclaredGlobalFunctions.getFunction(keywordName, null, context)) != null) 
							{
								function.process(expression, pc, scriptInfo);
								// The function parses its arguments before running. Its result
								// becomes a value only in value context and is dropped at
								// statement level.
								DataType<?> retVal = function.execute(scriptInfo);
								
								if (isAssignment) 
								{
									stack.setTopValue(retVal);
								}
								
								scriptInfo.createHighlight(Highlight.FUNCTION, keywordBegin, keywordBegin + keywordName.length());
							}
							else 
							{
								if (keywordName.indexOf('.') != -1) 
								{
									String[] s;
									s = keywordName.split("\\.");
									
									// Only names with exactly one dot are tried, e.g. "obj.size";
									// the function is looked up under the variable's data type
									// name joined to the method name and run against the object
									// name. A name like "a.b.c" is reported as unknown.
									if (s.length == 2) 
									{
										String objectName = s[0];
										String functionName = s[1];
										
										if ((variable = context.getVariable(objectName)) != null) 
										{
											functionName = variable.getDataTypeName() + "." + functionName;
											
											if ((function = DeclaredGlobalFunctions.getFunction(functionName, objectName, context)) != null) 
											{
												function.process(expression, pc, scriptInfo);
												DataType<?> retVal = function.execute(objectName, scriptInfo);
												
												if (isAssignment && retVal != null)
												{
													stack.setTopValue(retVal);
												}
												
												scriptInfo.createHighlight(Highlight.FUNCTION, keywordBegin, keywordBegin + keywordName.length());
												// The empty name marks the call as handled, so no
												// unknown-name error follows.
												keywordName = "";
											}
										}
									}
								}

								// An empty name, as returned by scanForKeyword at the end of the
								// text, is not reported.
								if (!keywordName.equals("")) 
								{
									SyntaxError syntaxError = new SyntaxError("Unknown keyword or variable name: '" +
												keywordName + "'.", keywordBegin, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
									scriptInfo.getSyntaxErrors().add(syntaxError);
								}
							}
						}
					}
				}
				else 
				{
					// scanForKeyword returned null: the name ran into a character that may not
					// follow it.
					SyntaxError syntaxError = new SyntaxError("Unexpected character '" + c + "'.", 
																keywordBegin, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
					scriptInfo.getSyntaxErrors().add(syntaxError);
				}

				// A function call at the end of its line takes the ';' after it. Where the
				// enclosing statement ends at ';', that ';' is given back to it.
				if (keywordName != null && pc.counter > 0 && pc.counter <= expression.length()
					&& expression.charAt(pc.counter - 1) == ';' 
					&& Arrays.asList(terminators).contains(";")) 
				{
					pc.counter--;
				}
			}
			
			// Terminators are tried in the given order after every step; the first match is
			// consumed and ends the scan.
			for (int i = 0; i < terminators.length; i++) 
			{
				String terminator = terminators[i];
				
				if (pc.counter + terminator.length() <= expression.length()) 
				{
					String subString = expression.substring(pc.counter, pc.counter + terminator.length());
					
					if (terminator.equals(subString)) 
					{
						pc.counter += terminator.length();
						done = true;
						break;
					}
				}
			}
			
			if (pc.counter >= lastIndex) 
			{
				//end of expression reached, e.g. "( a + b" without ")".
				pc.counter = lastIndex + 1;
				done = true;
				break;
			}
		}

		// The do-while reduces at least once, so even a one-entry stack goes through
		// calculateTopValues.
		do 
		{
			stack.calculateTopValues();			
		}
		while (stack.size() > 1);
		
		StackEntry stackEntry = stack.peek(0);
		
		// A null data type, as set by the NULL keyword, gives null.
		if (stackEntry.getDataType() == null) 
		{
			return null;
		}
		
		if (stackEntry.isFloatVal()) 
		{
			if (stackEntry.getDataType().getValue() == null) 
			{
				//a numeric entry without a value means the expression produced no result
				return null;
			}
		}
		
		return stack.peek(0).getDataType();
	}
}
