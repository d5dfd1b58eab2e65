/*
 * Shared colours and fonts for the client's Swing components, kept as static fields of an abstract
 * class that is never instantiated. The fields are public and not final, so if code assigns a new
 * value, any code that reads the field later sees the new value.
 */
package com.galdevia.client.guiComponents;

import java.awt.Color;
import java.awt.Font;

/**
 * the look and style for the whole application is set in this abstract class
 *
 */
public abstract class ApplLook 
{
	/**
	 * Background and foreground colours for the desktop area and for big labels.
	 */
	public static Color BG_COLOR_DESKTOP = new Color(209,200,191);
	public static Color BG_COLOR_BIG_LABEL = new Color(206,204,200);
	public static Color FG_COLOR_BIG_LABEL = new Color(0,0,0);
	
	
	/**
	 * Text field colours, with a gray background used when a field is disabled.
	 */
	public static Color BG_COLOR_TEXT = new Color(255,255,255);
	public static Color BG_COLOR_TEXT_DISABLED = new Color(200,200,200);
	public static Color FG_COLOR_TEXT = new Color(0,0,0);
	
	/**
	 * General-purpose palette of reds, greens, grays and a very light blue.
	 */
	public static Color COLOR_RED = new Color(236,0,0);
	public static Color COLOR_DARK_GREEN = new Color(0,130,0);
	public static Color COLOR_GREEN = new Color(0,180,0);
	public static Color COLOR_MEDIUM_GREEN = new Color(200,255,200);
	public static Color COLOR_DARK_GRAY = new Color(100,100,100);
	public static Color COLOR_GRAY = new Color(150,150,150);
	public static Color COLOR_LIGHT_GRAY = new Color(230,230,230);
	public static Color COLOR_LIGHT_BLUE = new Color(245,245,255);
	
	
	/**
	 * 11-point Tahoma variants; if that font is not installed, Java falls back to its logical
	 * Dialog font.
	 */
	public static Font SMALL_FONT = new Font("Tahoma", Font.PLAIN, 11);
	public static Font SMALL_FONT_ITALIC = new Font("Tahoma", Font.ITALIC, 11);
	public static Font SMALL_FONT_BOLD = new Font("Tahoma", Font.BOLD, 11);
	/**
	 * Dialog and Monospaced are Java logical font names that the platform maps to real fonts,
	 * which lets the multi-language fonts cover more scripts than a single physical font.
	 */
	public static Font SMALL_MULTI_LANG_FONT = new Font("Dialog", Font.PLAIN, 11);
	
	public static Font BIG_MULTI_LANG_FONT = new Font("Dialog", Font.PLAIN, 14);
	
	public static Font BIG_LABEL_FONT = new Font("Dialog", Font.BOLD, 14);
	public static Font BIG_LABEL_FONT_ITALIC = new Font("Dialog", Font.ITALIC, 14);
	
	public static Font CODE_FONT = new Font("Monospaced", Font.PLAIN, 14);
	
	public static Font MEDIUM_FONT = new Font("Dialog", Font.BOLD, 16);
	
	public static Font BIG_FONT = new Font("Dialog", Font.PLAIN, 20);
	public static Font HUGE_FONT = new Font("Dialog", Font.PLAIN, 24);
}
