// Stand-in for the Aspose.Cells library, written over Apache POI: a cell comment, saved as a POI
// cell comment.
package com.aspose.cells;

public class Comment {

	int row;
	final int column;
	String note = "";
	final Font font = new Font();

	Comment(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Font getFont() {
		return font;
	}
}
