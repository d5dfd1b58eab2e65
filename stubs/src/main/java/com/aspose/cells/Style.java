// Stand-in for the Aspose.Cells library, written over Apache POI: a detached set of cell format
// settings. A cell keeps its own copy; equal settings share one POI CellStyle when saved.
// Style does not override equals: two styles are equal only when they are the same object.
package com.aspose.cells;

import java.util.Arrays;

public class Style {

	/** Built-in number format id (0 General, 1 "0", 49 "@"), the same ids POI uses. */
	int number;
	boolean textWrapped;
	boolean locked = true;
	/** 0 bottom, 1 center, 9 top. */
	int verticalAlignment;
	Color foregroundColor;
	/** 0 none, 1 solid. */
	int pattern;
	/** Line style per side, in the order left, right, top, bottom: 0 none, 1 thin, 2 medium, 3 dashed, 4 dotted, 5 thick, 6 double. */
	final int[] borderLines = new int[4];
	final Color[] borderColors = new Color[4];
	final Font font = new Font();

	Style() {
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setTextWrapped(boolean textWrapped) {
		this.textWrapped = textWrapped;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public void setForegroundColor(Color color) {
		this.foregroundColor = color;
	}

	public void setPattern(int pattern) {
		this.pattern = pattern;
	}

	/**
	 * @param borderType the side: 1 left, 2 right, 4 top, 8 bottom
	 * @param lineStyle 0 none, 1 thin, 2 medium, 3 dashed, 4 dotted, 5 thick, 6 double
	 */
	public void setBorder(int borderType, int lineStyle, Color color) {
		int side = Integer.numberOfTrailingZeros(borderType);
		if (Integer.bitCount(borderType) != 1 || side > 3) {
			throw new IllegalArgumentException("Unknown border side: " + borderType);
		}
		if (lineStyle < 0 || lineStyle > 6) {
			throw new IllegalArgumentException("Unknown border line style: " + lineStyle);
		}
		borderLines[side] = lineStyle;
		borderColors[side] = color;
	}

	public Font getFont() {
		return font;
	}

	/** Takes over all settings of the given style, its font included. */
	public void copy(Style style) {
		number = style.number;
		textWrapped = style.textWrapped;
		locked = style.locked;
		verticalAlignment = style.verticalAlignment;
		foregroundColor = style.foregroundColor;
		pattern = style.pattern;
		System.arraycopy(style.borderLines, 0, borderLines, 0, 4);
		System.arraycopy(style.borderColors, 0, borderColors, 0, 4);
		font.copyFrom(style.font);
	}

	Style duplicate() {
		Style style = new Style();
		style.copy(this);
		return style;
	}

	/** The settings as text: equal settings share one POI cell style when saved. */
	String key() {
		return number + "|" + textWrapped + "|" + locked + "|" + verticalAlignment + "|" + foregroundColor + "|" + pattern
				+ "|" + Arrays.toString(borderLines) + "|" + Arrays.toString(borderColors) + "|" + font.key();
	}
}
