// Stand-in for the Aspose.Cells library, written over Apache POI (which cannot sort): sorts the
// rows below the autofilter's header row in memory, in the filter's columns, by up to two key
// columns. Cells move with their values, styles, character runs and comments.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSorter {

	private final Worksheet sheet;
	/** Sheet column of each key, -1 while unset; order 0 ascending, 1 descending. */
	private int key1 = -1;
	private int order1;
	private int key2 = -1;
	private int order2;

	DataSorter(Worksheet sheet) {
		this.sheet = sheet;
	}

	public void setKey1(int column) {
		key1 = column;
	}

	public void setOrder1(int order) {
		order1 = order;
	}

	public void setKey2(int column) {
		key2 = column;
	}

	public void setOrder2(int order) {
		order2 = order;
	}

	/** Sorts the filter's data rows; does nothing without a filter range or a key. */
	public void sort() {
		AutoFilter filter = sheet.autoFilter;
		Cells cells = sheet.cells;
		int firstRow = filter.row + 1;
		int lastRow = cells.getMaxRow();
		if (filter.row < 0 || (key1 < 0 && key2 < 0) || lastRow <= firstRow) {
			return;
		}

		List<Integer> order = new ArrayList<Integer>();
		for (int row = firstRow; row <= lastRow; row++) {
			order.add(row);
		}
		// List.sort is stable: rows with equal keys keep their order.
		order.sort((a, b) -> {
			int result = (key1 < 0 ? 0 : compare(cells.find(a, key1), cells.find(b, key1), order1));
			return (result != 0 || key2 < 0 ? result : compare(cells.find(a, key2), cells.find(b, key2), order2));
		});

		Map<Integer, Integer> newRowOf = new HashMap<Integer, Integer>();
		for (int i = 0; i < order.size(); i++) {
			newRowOf.put(order.get(i), firstRow + i);
		}

		// take the filter's columns out of every row, then put them back at the new rows
		Map<Integer, TreeMap<Integer, Cell>> moved = new HashMap<Integer, TreeMap<Integer, Cell>>();
		for (int row = firstRow; row <= lastRow; row++) {
			TreeMap<Integer, Cell> rowCells = cells.rows.get(row);
			if (rowCells != null) {
				Map<Integer, Cell> part = rowCells.subMap(filter.startColumn, true, filter.endColumn, true);
				moved.put(newRowOf.get(row), new TreeMap<Integer, Cell>(part));
				part.clear();
			}
		}
		for (Map.Entry<Integer, TreeMap<Integer, Cell>> entry : moved.entrySet()) {
			int row = entry.getKey();
			for (Cell cell : entry.getValue().values()) {
				cell.row = row;
			}
			cells.rows.computeIfAbsent(row, r -> new TreeMap<Integer, Cell>()).putAll(entry.getValue());
		}
		for (Comment comment : sheet.comments.comments) {
			if (comment.column >= filter.startColumn && comment.column <= filter.endColumn && newRowOf.containsKey(comment.row)) {
				comment.row = newRowOf.get(comment.row);
			}
		}
	}

	/**
	 * Excel's order: numbers, then text (ignoring case), then TRUE/FALSE; descending reverses it.
	 * Empty cells come last either way.
	 */
	private static int compare(Cell a, Cell b, int order) {
		Object x = (a != null ? a.value : null);
		Object y = (b != null ? b.value : null);
		boolean emptyX = (x == null || "".equals(x));
		boolean emptyY = (y == null || "".equals(y));
		if (emptyX || emptyY) {
			return Boolean.compare(emptyX, emptyY);
		}
		int result = Integer.compare(rank(x), rank(y));
		if (result == 0) {
			if (x instanceof Number) {
				result = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
			} else if (x instanceof Boolean) {
				result = Boolean.compare((Boolean) x, (Boolean) y);
			} else {
				result = x.toString().compareToIgnoreCase(y.toString());
			}
		}
		return (order == 1 ? -result : result);
	}

	private static int rank(Object value) {
		return (value instanceof Number ? 0 : value instanceof String ? 1 : 2);
	}
}
