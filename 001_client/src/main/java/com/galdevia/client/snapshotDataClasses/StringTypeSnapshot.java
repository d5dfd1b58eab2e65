/*
 * Exposes a string type's stored settings as typed values, reading each one from the inherited
 * dataFields by its Repository key and turning stored ints into AWT colors and a font. getFont is
 * the only method that combines others. It takes the font name field, the style mapped by
 * getFontStyle and the size from getFontSize, and lets ApplicationEngine build the Font.
 */
package com.galdevia.client.snapshotDataClasses;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.StringTypeData;
import com.galdevia.server.common.maple.MapleDataset;

import java.awt.Color;
import java.awt.Font;

public class StringTypeSnapshot extends SnapshotData {
	
	
	/**
	 * Gives SnapshotData a new StringTypeData declaration to go with the data object.
	 */
	public StringTypeSnapshot(DataObject dataObject) {
		super(dataObject, new StringTypeData());
	}
	
	
	/**
	 * Only delegates to SnapshotData, so loading a string type does no extra processing here.
	 */
	@Override
	public void populateFromDataSet(MapleDataset dataset) {
		super.populateFromDataSet(dataset);
	}
	
	public String getStringTypeId() {
		return dataFields.getDataField(Repository.STRING_TYPE_ID).getValue();
	}
	
	public String getStringTypeName() {
		return dataFields.getDataField(Repository.STRING_TYPE_NAME).getValue();
	}
	
	public byte getStringType() {
		return dataFields.getDataField(Repository.STRING_TYPE).getValueByte();
	}
	
	public boolean shouldBeTranslated() {
		return dataFields.getDataField(Repository.STRING_TYPE_SHOULD_BE_TRANSLATED).getValueBool();
	}
	
	public boolean isHTML() {
		return dataFields.getDataField(Repository.STRING_TYPE_IS_HTML).getValueBool();
	}
	
	/**
	 * Color(int) reads the stored int as 0xRRGGBB, ignores the top byte and makes the color
	 * opaque, so 0xFFFFFF gives white; both row colors and the font color work this way.
	 */
	public Color getBackgroundEvenRowColor() {
		int rgb = dataFields.getDataField(Repository.STRING_TYPE_BG_EVEN_ROW_COLOR).getValueInt();
		return new Color(rgb);
	}
	
	public Color getBackgroundOddRowColor() {
		int rgb = dataFields.getDataField(Repository.STRING_TYPE_BG_ODD_ROW_COLOR).getValueInt();
		return new Color(rgb);
	}
	
	/**
	 * Style and size are read through the getters, so the stored style code is mapped to AWT flags
	 * before the font is built.
	 */
	public Font getFont() {
		String fontName = dataFields.getDataField(Repository.STRING_TYPE_FONT).getValue();
		int fontStyle = getFontStyle();
		int fontSize = getFontSize();
		return ApplicationEngine.getFont(fontName, fontStyle, fontSize);
	}
	
	public Color getFontColor() {
		int rgb = dataFields.getDataField(Repository.STRING_TYPE_FONT_COLOR).getValueInt();
		return new Color(rgb);
	}
	
	public Integer getFontSize() {
		return dataFields.getDataField(Repository.STRING_TYPE_FONT_SIZE).getValueInt();
	}
	
	/**
	 * Stored style codes are matched against the Repository constants, and any code that matches
	 * none of them stays Font.PLAIN. Bold italic is the OR of the two AWT flags, Font.ITALIC |
	 * Font.BOLD, which is 3.
	 */
	public Integer getFontStyle() {
		int fontStyle = dataFields.getDataField(Repository.STRING_TYPE_FONT_STYLE).getValueInt();
		
		// stored style: 1 = italic, 2 = bold, 3 = bold italic, anything else = plain
		int style = Font.PLAIN;
		switch (fontStyle) {
		case Repository.FONT_STYLE_NORMAL:
			style = Font.PLAIN;
			break;
			
		case Repository.FONT_STYLE_ITALIC:
			style = Font.ITALIC;
			break;
			
		case Repository.FONT_STYLE_BOLD:
			style = Font.BOLD;
			break;
			
		case Repository.FONT_STYLE_BOLD_ITALIC:
			style = Font.ITALIC | Font.BOLD;
			break;
		}
		
		return style;
	}
	
	public int getHeight() {
		return dataFields.getDataField(Repository.STRING_TYPE_HEIGHT).getValueInt();
	}
	
	public String getCellRendererScript() {
		return dataFields.getDataField(Repository.STRING_TYPE_CELL_RENDERER_SCRIPT).getValue();
	}
	
	public String getValidationScript() {
		return dataFields.getDataField(Repository.STRING_TYPE_VALIDATION_SCRIPT).getValue();
	}
	
}
