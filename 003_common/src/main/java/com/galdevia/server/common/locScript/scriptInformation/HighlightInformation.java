/*
 * Holds a text style (color, italic, bold) fixed at construction and a half-open range of script
 * positions set afterwards through the setters. Both indexes start at 0, so until they are set the
 * range is empty.
 */
package com.galdevia.server.common.locScript.scriptInformation;

import java.awt.Color;

/**
 * Text style over script positions. The begin is inclusive and the end exclusive: begin 4 and end
 * 6 cover 4 and 5.
 */
public class HighlightInformation {
	private Color color;
	private boolean italic;
	private boolean bold;
	private int beginIndex;
	private int endIndex;

	public HighlightInformation(Color color, boolean italic, boolean bold) {
		this.color = color;
		this.italic = italic;
		this.bold = bold;
	}

	public Color getColor() {
		return color;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isBold() {
		return bold;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	/**
	 * An empty or inverted range, where end is not above begin, contains no index.
	 */
	public boolean isHighlightAtIndex(int index) {
		return (beginIndex <= index && endIndex > index);
	}
}
