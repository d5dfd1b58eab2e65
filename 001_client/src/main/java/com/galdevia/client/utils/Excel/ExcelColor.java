package com.galdevia.client.utils.Excel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The colours of the Excel (BIFF) palette. The value is the colour's palette index (the special
 * entries and BLACK excepted), which export templates store, so the values must never change. The
 * description is the lower-case name that localization scripts and the export settings match,
 * ignoring case. Some names occur twice, as the palette holds some colours twice; a name lookup
 * takes the first. Each instance is made once, here, so colours compare by identity.
 */
public final class ExcelColor
{
	/** All colours in the order below; getInternalColor returns the first with a given value. */
	private static final List<ExcelColor> ALL_COLORS = new ArrayList<ExcelColor>();

	// Not a palette entry: returned for values that are no colour of this table.
	public static final ExcelColor UNKNOWN = new ExcelColor(0x7FEE, "unknown", 0, 0, 0);
	public static final ExcelColor DEFAULT_BACKGROUND1 = new ExcelColor(0x0, "default background", 255, 255, 255);
	// The system background colour (window background).
	public static final ExcelColor DEFAULT_BACKGROUND = new ExcelColor(0xC0, "default background", 255, 255, 255);
	// Black as a font colour (not a palette index).
	public static final ExcelColor BLACK = new ExcelColor(0x7FFF, "black", 0, 0, 0);

	// The palette, indices 8 to 63. Entries no caller names are private; getAllColors and
	// getInternalColor still return them.
	// The palette's black; the export settings leave it out of their list.
	public static final ExcelColor PALETTE_BLACK = new ExcelColor(8, "black", 0, 0, 0);
	public static final ExcelColor WHITE = new ExcelColor(9, "white", 255, 255, 255);
	public static final ExcelColor RED = new ExcelColor(10, "red", 255, 0, 0);
	private static final ExcelColor BRIGHT_GREEN = new ExcelColor(11, "bright green", 0, 255, 0);
	private static final ExcelColor BLUE = new ExcelColor(12, "blue", 0, 0, 255);
	public static final ExcelColor YELLOW = new ExcelColor(13, "yellow", 255, 255, 0);
	private static final ExcelColor PINK = new ExcelColor(14, "pink", 255, 0, 255);
	public static final ExcelColor TURQUOISE = new ExcelColor(15, "turquoise", 0, 255, 255);
	private static final ExcelColor DARK_RED = new ExcelColor(16, "dark red", 128, 0, 0);
	public static final ExcelColor GREEN = new ExcelColor(17, "green", 0, 128, 0);
	private static final ExcelColor DARK_BLUE = new ExcelColor(18, "dark blue", 0, 0, 128);
	private static final ExcelColor DARK_YELLOW = new ExcelColor(19, "dark yellow", 128, 128, 0);
	private static final ExcelColor VIOLET = new ExcelColor(20, "violet", 128, 0, 128);
	private static final ExcelColor TEAL = new ExcelColor(21, "teal", 0, 128, 128);
	public static final ExcelColor GRAY_25 = new ExcelColor(22, "grey 25%", 192, 192, 192);
	public static final ExcelColor GRAY_50 = new ExcelColor(23, "grey 50%", 128, 128, 128);
	private static final ExcelColor PERIWINKLE = new ExcelColor(24, "periwinkle", 153, 153, 255);
	private static final ExcelColor PLUM2 = new ExcelColor(25, "plum", 153, 51, 102);
	private static final ExcelColor IVORY = new ExcelColor(26, "ivory", 255, 255, 204);
	private static final ExcelColor LIGHT_TURQUOISE2 = new ExcelColor(27, "light turquoise", 204, 255, 255);
	private static final ExcelColor DARK_PURPLE = new ExcelColor(28, "dark purple", 102, 0, 102);
	private static final ExcelColor CORAL = new ExcelColor(29, "coral", 255, 128, 128);
	private static final ExcelColor OCEAN_BLUE = new ExcelColor(30, "ocean blue", 0, 102, 204);
	private static final ExcelColor ICE_BLUE = new ExcelColor(31, "ice blue", 204, 204, 255);
	private static final ExcelColor DARK_BLUE2 = new ExcelColor(32, "dark blue", 0, 0, 128);
	private static final ExcelColor PINK2 = new ExcelColor(33, "pink", 255, 0, 255);
	private static final ExcelColor YELLOW2 = new ExcelColor(34, "yellow", 255, 255, 0);
	private static final ExcelColor TURQUOISE2 = new ExcelColor(35, "turquoise", 0, 255, 255);
	private static final ExcelColor VIOLET2 = new ExcelColor(36, "violet", 128, 0, 128);
	private static final ExcelColor DARK_RED2 = new ExcelColor(37, "dark red", 128, 0, 0);
	private static final ExcelColor TEAL2 = new ExcelColor(38, "teal", 0, 128, 128);
	private static final ExcelColor BLUE2 = new ExcelColor(39, "blue", 0, 0, 255);
	private static final ExcelColor SKY_BLUE = new ExcelColor(40, "sky blue", 0, 204, 255);
	private static final ExcelColor LIGHT_TURQUOISE = new ExcelColor(41, "light turquoise", 204, 255, 255);
	public static final ExcelColor LIGHT_GREEN = new ExcelColor(42, "light green", 204, 255, 204);
	private static final ExcelColor VERY_LIGHT_YELLOW = new ExcelColor(43, "very light yellow", 255, 255, 153);
	public static final ExcelColor PALE_BLUE = new ExcelColor(44, "pale blue", 153, 204, 255);
	private static final ExcelColor ROSE = new ExcelColor(45, "rose", 255, 153, 204);
	private static final ExcelColor LAVENDER = new ExcelColor(46, "lavender", 204, 153, 255);
	public static final ExcelColor TAN = new ExcelColor(47, "tan", 255, 204, 153);
	private static final ExcelColor LIGHT_BLUE = new ExcelColor(48, "light blue", 51, 102, 255);
	private static final ExcelColor AQUA = new ExcelColor(49, "aqua", 51, 204, 204);
	private static final ExcelColor LIME = new ExcelColor(50, "lime", 153, 204, 0);
	private static final ExcelColor GOLD = new ExcelColor(51, "gold", 255, 204, 0);
	private static final ExcelColor LIGHT_ORANGE = new ExcelColor(52, "light orange", 255, 153, 0);
	private static final ExcelColor ORANGE = new ExcelColor(53, "orange", 255, 102, 0);
	private static final ExcelColor BLUE_GREY = new ExcelColor(54, "blue grey", 102, 102, 153);
	private static final ExcelColor GRAY_40 = new ExcelColor(55, "grey 40%", 150, 150, 150);
	private static final ExcelColor DARK_TEAL = new ExcelColor(56, "dark teal", 0, 51, 102);
	private static final ExcelColor SEA_GREEN = new ExcelColor(57, "sea green", 51, 153, 102);
	private static final ExcelColor DARK_GREEN = new ExcelColor(58, "dark green", 0, 51, 0);
	private static final ExcelColor OLIVE_GREEN = new ExcelColor(59, "olive green", 51, 51, 0);
	private static final ExcelColor BROWN = new ExcelColor(60, "brown", 153, 51, 0);
	private static final ExcelColor PLUM = new ExcelColor(61, "plum", 153, 51, 102);
	private static final ExcelColor INDIGO = new ExcelColor(62, "indigo", 51, 51, 153);
	private static final ExcelColor GRAY_80 = new ExcelColor(63, "grey 80%", 51, 51, 51);

	// The system foreground colour (window text).
	public static final ExcelColor AUTOMATIC = new ExcelColor(0x40, "automatic", 0, 0, 0);

	private final int value;
	private final String description;
	private final Color defaultRGB;

	private ExcelColor(int value, String description, int red, int green, int blue)
	{
		this.value = value;
		this.description = description;
		this.defaultRGB = new Color(red, green, blue);
		ALL_COLORS.add(this);
	}

	/**
	 * The palette index.
	 */
	public int getValue()
	{
		return value;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * The colour this index has in Excel's default palette.
	 */
	public Color getDefaultRGB()
	{
		return defaultRGB;
	}

	/**
	 * The colour with the given palette index, or UNKNOWN if no colour has it.
	 */
	public static ExcelColor getInternalColor(int value)
	{
		for (int i = 0; i < ALL_COLORS.size(); i++)
		{
			if (ALL_COLORS.get(i).value == value)
				return ALL_COLORS.get(i);
		}
		return UNKNOWN;
	}

	/**
	 * All colours, the special ones included. The caller gets its own array.
	 */
	public static ExcelColor[] getAllColors()
	{
		return ALL_COLORS.toArray(new ExcelColor[ALL_COLORS.size()]);
	}

	/**
	 * The colour's default RGB as a workbook colour.
	 */
	public static com.aspose.cells.Color translateToAsposeColor(ExcelColor excelColor)
	{
		Color rgb = excelColor.getDefaultRGB();
		return com.aspose.cells.Color.fromArgb(rgb.getRed(), rgb.getGreen(), rgb.getBlue());
	}
}
