// Stand-in for the Aspose.Cells library, written over Apache POI: the font of a run of characters
// in a cell's text, saved as a rich text run.
package com.aspose.cells;

public class FontSetting {

	final int startIndex;
	final int length;
	final Font font = new Font();

	FontSetting(int startIndex, int length, Font cellFont) {
		this.startIndex = startIndex;
		this.length = length;
		font.copyFrom(cellFont);
	}

	public Font getFont() {
		return font;
	}
}
