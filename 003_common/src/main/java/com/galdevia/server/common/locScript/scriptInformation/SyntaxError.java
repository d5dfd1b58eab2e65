/*
 * Holds one syntax error: a message, an inclusive character range and a type code such as
 * ERROR_TYPE_SYNTAX_ERROR or ERROR_TYPE_MISSING_PARAMETER.
 */
package com.galdevia.server.common.locScript.scriptInformation;

public class SyntaxError {
	public final static int ERROR_TYPE_SYNTAX_ERROR = 1;
	public final static int ERROR_TYPE_MISSING_PARAMETER = 2;
	private String description;
	private int beginIndex;
	private int endIndex;
	private int type;

	public SyntaxError(String description, int errorIndex1, int errorIndex2, int errorType) {
		this.description = description;
		this.endIndex = errorIndex2;
		this.beginIndex = errorIndex1;
		type = errorType;
	}

	public String getDescription() {
		return description;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public int getType() {
		return type;
	}

	/**
	 * Both ends count: with begin 3 and end 5, indices 3, 4 and 5 match and 6 does not.
	 */
	public boolean isSyntaxErrorAtIndex(int index) {
		return (beginIndex <= index && endIndex >= index);
	}
}
