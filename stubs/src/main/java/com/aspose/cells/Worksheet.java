// Stand-in for the Aspose.Cells library, written over Apache POI: one sheet of the in-memory
// workbook.
package com.aspose.cells;

public class Worksheet {

	final String name;
	final Cells cells = new Cells();
	final Protection protection = new Protection();
	final CommentCollection comments = new CommentCollection();
	final AutoFilter autoFilter = new AutoFilter(this);

	Worksheet(String name) {
		this.name = name;
	}

	public Cells getCells() {
		return cells;
	}

	public Protection getProtection() {
		return protection;
	}

	public CommentCollection getComments() {
		return comments;
	}

	public AutoFilter getAutoFilter() {
		return autoFilter;
	}

	/** Sizes the column to its content; a width set for it is dropped. */
	public void autoFitColumn(int column) {
		Cells.checkIndex(0, column);
		cells.columnWidths.remove(column);
		cells.autoFitColumns.add(column);
	}
}
