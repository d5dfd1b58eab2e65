/*
 * Defines the integer highlight kinds that ScriptInformation.createHighlight switches on, and the
 * fixed RGB colours it attaches to each highlight it creates; the class is abstract and only holds
 * constants.
 */
package com.galdevia.server.common.locScript.scriptInformation;

import java.awt.Color;

public abstract class Highlight {
	/**
	 * Kind codes run from 0 to 7; any other value makes createHighlight record nothing.
	 */
	public static final int NON_SCRIPT_TEXT = 0;
	public static final int KEYWORD = 1;
	public static final int VARIABLE = 2;
	public static final int COMMENT = 3;
	public static final int STRING = 4;
	public static final int CONTEXT = 5;
	public static final int FUNCTION = 6;
	public static final int EXTERNAL_VARIABLE = 7;

	public static final Color DARK_GRAY = new Color(100,100,100);
	public static final Color DARK_BLUE = new Color(20,0,210);
	public static final Color LIGHT_BLUE = new Color(50,30,240);
	public static final Color DARK_GREEN = new Color(15,115,40);
	public static final Color BLACK = Color.BLACK;
	public static final Color ORANGE = new Color(210,120,40);
	public static final Color DARK_CYAN = new Color(20,120,125);
	public static final Color DEEP_PURPLE = new Color(127,0,85);
}
