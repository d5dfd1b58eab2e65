/*
 * Parses a width and optional height restriction from text such as "w,h" or "w" into sizes and
 * size types. The constructor splits on the comma, and getSizeDefinition classifies each part by
 * its '+' or '%' marker and converts it with StringUtility.stringToInteger; the getters then
 * expose the parsed results.
 */
package com.galdevia.server.common.fontDefinitions;

import com.galdevia.server.common.utilities.StringUtility;

public class SizeRestriction {

	private class SizeDef {
		int size;
		int type;
	}

	public static final int TYPE_FIXED_SIZE = 0;
	public static final int TYPE_RELATIVE_SOURCE_LANGUAGE = 1;
	public static final int TYPE_RELATIVE_SOURCE_LANGUAGE_PERCENTAGE = 2;
	
	public static final int NO_DIMENSION = -1;

	private int maxWidth = NO_DIMENSION;
	private int maxHeight = NO_DIMENSION;
	
	private int widthType = TYPE_FIXED_SIZE;
	private int heightType = TYPE_FIXED_SIZE;

	public SizeRestriction(String textDimensions) {
		int commaPos = textDimensions.indexOf(',');
		// A trailing comma, as in "100,", fails this check and the whole text goes to the else
		// branch as the width; three parts, as in "1,2,3", leave both sizes at NO_DIMENSION and
		// both types at TYPE_FIXED_SIZE.
		if ((commaPos > -1) && (commaPos < textDimensions.length() - 1)) {
			String[] variables = textDimensions.split(",");
			if (variables.length == 2) {
				SizeDef sizeDef = getSizeDefinition(variables[0]);
				maxWidth = sizeDef.size;
				widthType = sizeDef.type;

				sizeDef = getSizeDefinition(variables[1]);
				maxHeight = sizeDef.size;
				heightType = sizeDef.type;
			}
		}
		else {
			SizeDef sizeDef = getSizeDefinition(textDimensions);
			maxWidth = sizeDef.size;
			widthType = sizeDef.type;
			maxHeight = NO_DIMENSION;
		}
		
		// A width of zero forces the height to zero as well, even when only a width was given.
		if (maxWidth == 0) {
			maxHeight = 0;
		}
	}

	private SizeDef getSizeDefinition(String value) {
		SizeDef sizeDef = new SizeDef();
		String var = value.trim();
		// '+' is tested first, so "+5%" is classed as TYPE_RELATIVE_SOURCE_LANGUAGE rather than
		// percentage.
		if (var.indexOf('+') != -1) {
			sizeDef.type = TYPE_RELATIVE_SOURCE_LANGUAGE;
		}
		else if (var.indexOf('%') != -1) {
			sizeDef.type = TYPE_RELATIVE_SOURCE_LANGUAGE_PERCENTAGE;
		}
		else {
			sizeDef.type = TYPE_FIXED_SIZE;
		}
		
		sizeDef.size = StringUtility.stringToInteger(var);
		
		return sizeDef;
	}

	public int getMaxWidth() {
		return maxWidth;
	}
	
	public int getMaxHeight() {
		return maxHeight;
	}

	public int getWidthType() {
		return widthType;
	}

	public int getHeightType() {
		return heightType;
	}

}
