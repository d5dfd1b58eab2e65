/*
 * Holds one immutable set of Excel formatting values: text type, font name, style, size, border
 * line style, background and foreground colour, and whether the sheet is protected. It is used as
 * an element of the array carried by TranslationExportTypeData.
 */
package com.galdevia.client.wizard.translationExportWizard.translationExportTypeData;

public class ExcelExportData {
	public final int textType;	
	public final String fontName;
	public final int textStyle;
	public final int textSize;
	public final int borderLineStyle;
	public final int backgroundColor;
	public final int foregroundColor;
	public final boolean protectedSheet;
	
	/** Creates a new instance of ExcelExportData */
	public ExcelExportData( int textType, String fontName, int textStyle, int textSize, int borderLineStyle, int backgroundColor, int foregroundColor, boolean protectedSheet ) {
		this.textType = textType;
		this.fontName = fontName;
		this.textStyle = textStyle;
		this.textSize = textSize;
		this.borderLineStyle = borderLineStyle;
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
		this.protectedSheet = protectedSheet;
	}
}
