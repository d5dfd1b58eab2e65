// Stand-in for the Aspose.Cells library, written over Apache POI: font settings of a style, a
// comment or a run of characters; turned into a POI font when the workbook is saved.
package com.aspose.cells;

public class Font {

	/** null / 0: the saved workbook's default font name / size. */
	String name;
	int size;
	boolean bold;
	boolean italic;
	boolean strikeout;
	/** null: automatic colour. */
	Color color;

	Font() {
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Size in points, 1 to 409 as in Excel. */
	public void setSize(int size) {
		if (size < 1 || size > 409) {
			throw new IllegalArgumentException("Font size out of range 1-409: " + size);
		}
		this.size = size;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public void setStrikeout(boolean strikeout) {
		this.strikeout = strikeout;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	void copyFrom(Font font) {
		name = font.name;
		size = font.size;
		bold = font.bold;
		italic = font.italic;
		strikeout = font.strikeout;
		color = font.color;
	}

	/** The settings as text: equal settings share one POI font when saved. */
	String key() {
		return name + "|" + size + "|" + bold + "|" + italic + "|" + strikeout + "|" + color;
	}
}
