/*
 * Holds a font data object's fields on the client and passes the work on character widths and font
 * definitions to a StringFont helper. The constructor gives the base class a new FontData as its
 * field container. populateFromDataSet fills that container and then binds the same FontData to
 * the helper. The width, character, definition, sort and clear methods therefore act on loaded
 * fields only once populateFromDataSet has run. Id, name and size getters read the fields
 * directly.
 */
package com.galdevia.client.snapshotDataClasses;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.FontData;
import com.galdevia.server.common.fontDefinitions.StringFont;
import org.json.JSONObject;
import com.galdevia.server.common.maple.MapleDataset;

import java.util.Map;

/**
 * Snapshot of a font data object.
 */
public class FontSnapshot extends SnapshotData {

	/**
	 * The string font object that works on the font data fields of this
	 * snapshot.
	 */
	private StringFont stringFont = new StringFont();

	public FontSnapshot(DataObject dataObject) {
		super(dataObject, new FontData());
	}

	/**
	 * Fills the snapshot with values from a data set (same function as
	 * 'saveToDataSet' but the other way around)
	 * 
	 * @param dataSet
	 */
	@Override
	public void populateFromDataSet(MapleDataset dataSet) {
		super.populateFromDataSet(dataSet);

		// The cast holds because the constructor passed a FontData to the base class. Binding
		// after the base call lets the helper work on the values just read from the data set.
		this.stringFont.setFontData((FontData) dataFields);
	}

	public short getCharWidth(char ch) {
		return stringFont.getCharWidth(ch);
	}

	public void setCharWidth(char ch, short charWidth) {
		stringFont.setCharWidth(ch, charWidth);
	}

	public Map<String, StringFont.FontChar> getFontCharacters() {
		return stringFont.getFontCharacters();
	}

	public void setFontDefinition(byte[] binaryFontDefinition,
			String characterDefinition) {
		stringFont.setFontDefinition(binaryFontDefinition, characterDefinition);
	}

	public JSONObject getFontDefinition() {
		return stringFont.getFontDefinition();
	}

	public String[] sort() {
		return stringFont.sort();
	}

	public void clearCharacters() {
		try {
			// Any exception from clearing is discarded, so this method returns normally either
			// way.
			stringFont.clearFontCharacters();
		} catch (Exception e) {
		}
	}

	public String getFontId() {
		return dataFields.getValue(Repository.FONT_ID.getName());
	}

	public String getFontName() {
		return dataFields.getValue(Repository.FONT_NAME.getName());
	}

	/**
	 * The value is read through the field object so it comes back as a Short rather than as the
	 * stored string.
	 */
	public Short getDefaultCharWidth() {
		return dataFields
				.getDataField(Repository.FONT_DEFAULT_CHAR_WIDTH.getName())
				.getValueShort();
	}

	public Short getCharSpacingWidth() {
		return dataFields
				.getDataField(Repository.FONT_CHAR_SPACING_WIDTH.getName())
				.getValueShort();
	}

	public Short getCharHeight() {
		return dataFields
				.getDataField(Repository.FONT_CHAR_HEIGHT.getName())
				.getValueShort();
	}

	/*
	 * ======================================================================
	 * Misc Methods
	 * ======================================================================
	 */

	@Override
	public String toString() {
		// Text display of the snapshot uses the font name.
		return getFontName();
	}

	public StringFont getStringFont() {
		return stringFont;
	}
}
