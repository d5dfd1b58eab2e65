// Stand-in for the Aspose.Cells library, written over Apache POI: the cells of a worksheet plus
// column widths (characters), hidden columns and row heights (points), kept in memory.
package com.aspose.cells;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class Cells {

	static final int MAX_ROW = 1048575;
	static final int MAX_COLUMN = 16383;

	/** row -> column -> cell */
	final TreeMap<Integer, TreeMap<Integer, Cell>> rows = new TreeMap<Integer, TreeMap<Integer, Cell>>();
	final Map<Integer, Double> columnWidths = new TreeMap<Integer, Double>();
	final TreeSet<Integer> hiddenColumns = new TreeSet<Integer>();
	final Map<Integer, Double> rowHeights = new TreeMap<Integer, Double>();
	/** Columns sized to their content when saved (Worksheet.autoFitColumn). */
	final TreeSet<Integer> autoFitColumns = new TreeSet<Integer>();

	Cells() {
	}

	static void checkIndex(int row, int column) {
		if (row < 0 || row > MAX_ROW || column < 0 || column > MAX_COLUMN) {
			throw new IllegalArgumentException("Invalid cell index: row " + row + ", column " + column);
		}
	}

	/** The cell at row, column; created when it does not exist yet. */
	public Cell get(int row, int column) {
		checkIndex(row, column);
		TreeMap<Integer, Cell> cells = rows.computeIfAbsent(row, r -> new TreeMap<Integer, Cell>());
		return cells.computeIfAbsent(column, c -> new Cell(row, column));
	}

	/** The cell at row, column or null, without creating it. */
	Cell find(int row, int column) {
		TreeMap<Integer, Cell> cells = rows.get(row);
		return cells != null ? cells.get(column) : null;
	}

	public void setRowHeight(int row, double height) {
		checkIndex(row, 0);
		if (height < 0 || height > 409) {
			throw new IllegalArgumentException("Row height out of range 0-409: " + height);
		}
		rowHeights.put(row, height);
	}

	public void setColumnWidth(int column, double width) {
		checkIndex(0, column);
		if (width < 0 || width > 255) {
			throw new IllegalArgumentException("Column width out of range 0-255: " + width);
		}
		columnWidths.put(column, width);
		autoFitColumns.remove(column);
	}

	public void hideColumn(int column) {
		checkIndex(0, column);
		hiddenColumns.add(column);
	}

	/** The last row index holding a value or a style, -1 when there is none. */
	public int getMaxRow() {
		for (Integer row : rows.descendingKeySet()) {
			for (Cell cell : rows.get(row).values()) {
				if (cell.isUsed()) {
					return row;
				}
			}
		}
		return -1;
	}

	/** The last column index holding a value or a style, -1 when there is none. */
	public int getMaxColumn() {
		int max = -1;
		for (TreeMap<Integer, Cell> cells : rows.values()) {
			for (Cell cell : cells.descendingMap().values()) {
				if (cell.isUsed()) {
					max = Math.max(max, cell.column);
					break;
				}
			}
		}
		return max;
	}
}
