// Stand-in for the Aspose.Cells library, written over Apache POI: the sheets of a workbook.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.util.WorkbookUtil;

public class WorksheetCollection {

	final List<Worksheet> sheets = new ArrayList<Worksheet>();

	WorksheetCollection() {
	}

	public Worksheet get(int index) {
		return sheets.get(index);
	}

	/** Adds a sheet; characters a sheet name may not hold become '_', and the name is cut to 31 characters. */
	public Worksheet add(String name) {
		Worksheet sheet = new Worksheet(WorkbookUtil.createSafeSheetName(name, '_'));
		sheets.add(sheet);
		return sheet;
	}

	public void removeAt(int index) {
		sheets.remove(index);
	}
}
