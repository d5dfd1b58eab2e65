/*
 * Collects the results of analysing a script: syntax errors, and text ranges to highlight kept in
 * one list per group. createHighlight turns a Highlight kind code and a begin and end index into a
 * HighlightInformation with a fixed colour and two flags, and files it into its group. The getters
 * hand out the live lists, so callers add to or read them directly. The executing flag, set at
 * construction or later, stops new highlights from being recorded and does not touch the syntax
 * error list.
 */
package com.galdevia.server.common.locScript.scriptInformation;

import java.util.ArrayList;
import java.util.List;

public class ScriptInformation {
	private List<SyntaxError> syntaxErrors = new ArrayList<SyntaxError>();
	private List<HighlightInformation> keywordHighlights = new ArrayList<HighlightInformation>();
	private List<HighlightInformation> variablesHighlights = new ArrayList<HighlightInformation>();
	private List<HighlightInformation> commentHighlights = new ArrayList<HighlightInformation>();
	private List<HighlightInformation> stringHighlights = new ArrayList<HighlightInformation>();
	private List<HighlightInformation> contextHighlights = new ArrayList<HighlightInformation>();
	private List<HighlightInformation> nonScriptHighlights = new ArrayList<HighlightInformation>();
	private List<HighlightInformation> externalVaraiblesHighlights = new ArrayList<HighlightInformation>();
	/**
	 * When true, createHighlight returns at once, so nothing is highlighted while this is set.
	 */
	private boolean executing;

	public ScriptInformation(boolean executing) {
		this.executing = executing;
	}

	public boolean isExecuting() {
		return executing;
	}

	public void setExecutingEnabled(boolean enabled) {
		executing = enabled;
	}

	public List<HighlightInformation> getCommentHighlights() {
		return commentHighlights;
	}

	public List<HighlightInformation> getStringHighlights() {
		return stringHighlights;
	}

	public List<HighlightInformation> getContextHighlights() {
		return contextHighlights;
	}

	public List<HighlightInformation> getNonScriptHighlights() {
		return nonScriptHighlights;
	}

	public List<HighlightInformation> getKeywordHighlights() {
		return keywordHighlights;
	}

	public List<HighlightInformation> getVariableHighlights() {
		return variablesHighlights;
	}

	public List<HighlightInformation> getExternalVariableHighlights() {
		return externalVaraiblesHighlights;
	}

	public List<SyntaxError> getSyntaxErrors() {
		return syntaxErrors;
	}

	/**
	 * Scans in insertion order and returns the first error whose inclusive range contains index,
	 * or null when none does; with overlapping errors the earlier one wins.
	 */
	public SyntaxError getSyntaxErrorAtIndex(int index) {
		for (int i = 0; i < syntaxErrors.size(); i++) {
			SyntaxError syntaxError = syntaxErrors.get(i);
			if (syntaxError.isSyntaxErrorAtIndex(index)) {
				return syntaxError;
			}
		}
		return null;
	}

	/**
	 * True when any context highlight covers index; no other group is checked.
	 */
	public boolean isContextAtIndex(int index) {
		for (int i = 0; i < contextHighlights.size(); i++) {
			HighlightInformation highlightInfo = contextHighlights.get(i);
			if (highlightInfo.isHighlightAtIndex(index))
				return true;
		}
		return false;
	}

	/**
	 * beginIndex and endIndex are stored as given, with no check that begin is not after end.
	 */
	public void createHighlight(int type, int beginIndex, int endIndex) {
		if (executing) {
			return;
		}
		// Stays null for an unknown kind, which skips the index assignment below.
		HighlightInformation highlightInfo = null;
		switch (type) {
			case Highlight.NON_SCRIPT_TEXT:
				highlightInfo = new HighlightInformation(Highlight.BLACK, false, true);
				nonScriptHighlights.add(highlightInfo);
				break;
			case Highlight.KEYWORD:
				highlightInfo = new HighlightInformation(Highlight.DEEP_PURPLE, false, true);
				keywordHighlights.add(highlightInfo);
				break;
			case Highlight.VARIABLE:
				highlightInfo = new HighlightInformation(Highlight.LIGHT_BLUE, true, false);
				variablesHighlights.add(highlightInfo);
				break;
			case Highlight.COMMENT:
				highlightInfo = new HighlightInformation(Highlight.DARK_GREEN, true, false);
				commentHighlights.add(highlightInfo);
				break;
			case Highlight.STRING:
				highlightInfo = new HighlightInformation(Highlight.ORANGE, false, false);
				stringHighlights.add(highlightInfo);
				break;
			case Highlight.CONTEXT:
				highlightInfo = new HighlightInformation(Highlight.DARK_BLUE, false, false);
				contextHighlights.add(highlightInfo);
				break;
			// Functions share the keyword list but get a different colour and flags, so
			// getKeywordHighlights returns both kinds.
			case Highlight.FUNCTION:
				highlightInfo = new HighlightInformation(Highlight.DARK_BLUE, true, false);
				keywordHighlights.add(highlightInfo);
				break;
			case Highlight.EXTERNAL_VARIABLE:
				highlightInfo = new HighlightInformation(Highlight.DARK_BLUE, false, true);
				externalVaraiblesHighlights.add(highlightInfo);
				break;

			default:
				break;
		}
		if (highlightInfo != null) {
			highlightInfo.setBeginIndex(beginIndex);
			highlightInfo.setEndIndex(endIndex);
		}
	}
}
