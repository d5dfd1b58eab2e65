// Stand-in for the Aspose.Cells library, written over Apache POI: an immutable RGB colour that
// compares by value.
package com.aspose.cells;

public final class Color {

	private final int red;
	private final int green;
	private final int blue;

	private Color(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/** A fully opaque colour from its red, green and blue parts, each 0 to 255. */
	public static Color fromArgb(int red, int green, int blue) {
		if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
			throw new IllegalArgumentException("Colour part out of range 0-255: " + red + "," + green + "," + blue);
		}
		return new Color(red, green, blue);
	}

	public static Color getBlack() {
		return new Color(0, 0, 0);
	}

	public static Color getWhite() {
		return new Color(255, 255, 255);
	}

	public static Color getRed() {
		return new Color(255, 0, 0);
	}

	public static Color getGreen() {
		return new Color(0, 128, 0);
	}

	public static Color getLightGray() {
		return new Color(211, 211, 211);
	}

	byte[] toRgb() {
		return new byte[] {(byte) red, (byte) green, (byte) blue};
	}

	int red() {
		return red;
	}

	int green() {
		return green;
	}

	int blue() {
		return blue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Color && ((Color) o).red == red && ((Color) o).green == green && ((Color) o).blue == blue;
	}

	@Override
	public int hashCode() {
		return (red << 16) | (green << 8) | blue;
	}

	@Override
	public String toString() {
		return String.format("#%02X%02X%02X", red, green, blue);
	}
}
