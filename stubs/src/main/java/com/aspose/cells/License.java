// Stand-in for the Aspose.Cells library, written over Apache POI (the library is not served by any
// registry). This stand-in is never licensed: setLicense reads the stream and refuses every licence.
package com.aspose.cells;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class License {

	public License() {
	}

	/**
	 * Reads and discards the licence stream. No licence is accepted, so the library stays
	 * unlicensed; only an IOException from reading the stream is passed on.
	 */
	public void setLicense(InputStream stream) throws IOException {
		if (stream != null) {
			stream.transferTo(OutputStream.nullOutputStream());
		}
	}
}
