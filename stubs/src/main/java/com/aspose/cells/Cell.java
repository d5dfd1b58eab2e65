// Stand-in for the Aspose.Cells library, written over Apache POI: one cell of the in-memory
// sheet (value, own style copy, fonts of character runs).
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

public class Cell {

	/** Longest text a cell holds in Excel. */
	static final int MAX_TEXT_LENGTH = 32767;

	int row;
	final int column;
	/** String, Number, Boolean or null. */
	Object value;
	/** Text shown for a value read from a file, null when the value was set in memory. */
	String shownText;
	/** null: no format set, the default style. */
	Style style;
	final List<FontSetting> runs = new ArrayList<FontSetting>();

	Cell(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	/** Puts a String, a number or a Boolean into the cell; null empties it. */
	public void setValue(Object value) {
		if (value instanceof String && ((String) value).length() > MAX_TEXT_LENGTH) {
			throw new IllegalArgumentException("Text longer than " + MAX_TEXT_LENGTH + " characters");
		}
		if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
			value = value.toString();
		}
		this.value = value;
		shownText = null;
		runs.clear();
	}

	public void putValue(String value) {
		setValue(value);
	}

	public String getStringValue() {
		if (shownText != null) {
			return shownText;
		}
		if (value == null) {
			return "";
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "TRUE" : "FALSE";
		}
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
		}
		return value.toString();
	}

	/** A copy of the cell's style: changing it changes the cell only when set back with setStyle. */
	public Style getStyle() {
		return style != null ? style.duplicate() : new Style();
	}

	/** Keeps a copy of the given style; null gives the default style. */
	public void setStyle(Style style) {
		this.style = (style != null ? style.duplicate() : null);
	}

	/** The font of the characters startIndex to startIndex + length - 1 of the cell's text. */
	public FontSetting characters(int startIndex, int length) {
		String text = (value instanceof String ? (String) value : getStringValue());
		if (startIndex < 0 || length < 0 || startIndex + length > text.length()) {
			throw new IllegalArgumentException("Characters " + startIndex + "+" + length + " outside a text of length " + text.length());
		}
		FontSetting setting = new FontSetting(startIndex, length, style != null ? style.font : new Font());
		runs.add(setting);
		return setting;
	}

	boolean isUsed() {
		return value != null || style != null;
	}
}
