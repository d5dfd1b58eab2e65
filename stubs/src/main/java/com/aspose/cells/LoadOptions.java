// Stand-in for the Aspose.Cells library, written over Apache POI. The load format (5 = Excel
// 97-2003, 6 = xlsx) is kept only; POI detects the real format of the stream itself.
package com.aspose.cells;

public class LoadOptions {

	final int loadFormat;

	public LoadOptions(int loadFormat) {
		this.loadFormat = loadFormat;
	}
}
