// Stand-in for the Aspose.Cells library, written over Apache POI: the autofilter of a worksheet,
// saved with Sheet.setAutoFilter; its sorter sorts the rows below the filter's header row.
package com.aspose.cells;

public class AutoFilter {

	/** Header row of the filter, -1 while no range is set. */
	int row = -1;
	int startColumn;
	int endColumn;
	final DataSorter sorter;

	AutoFilter(Worksheet sheet) {
		sorter = new DataSorter(sheet);
	}

	public void setRange(int row, int startColumn, int endColumn) {
		Cells.checkIndex(row, startColumn);
		Cells.checkIndex(row, endColumn);
		if (endColumn < startColumn) {
			throw new IllegalArgumentException("End column " + endColumn + " before start column " + startColumn);
		}
		this.row = row;
		this.startColumn = startColumn;
		this.endColumn = endColumn;
	}

	public DataSorter getSorter() {
		return sorter;
	}
}
