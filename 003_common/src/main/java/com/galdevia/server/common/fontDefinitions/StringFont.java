/*
 * Holds per-character pixel widths for one font, keyed by one-character strings, and answers width
 * lookups with a fallback to the font's default width. setFontData reads a binary definition and a
 * JSON character list from a FontData and hands both to setFontDefinition, which uses the JSON
 * when it is non-empty and otherwise decodes the binary table into FontChar entries.
 * getFontDefinition writes the map back out in the same JSON shape that setFontDefinition reads.
 * The metric getters and the default-width fallback read fontData, so that must be set first when
 * the no-arg constructor is used.
 */
package com.galdevia.server.common.fontDefinitions;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.FontData;
import org.json.JSONArray;
import org.json.JSONObject;
import com.galdevia.server.common.utilities.StringUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StringFont {

	public class FontChar {
		/**
		 * Each binary entry is 2 * 2 = 4 bytes: a two-byte character code followed by a two-byte
		 * width.
		 */
		public static final int SIZE_OF = SHORT_SIZE * CHAR_SIZE;

		char character;
		char width;

		/**
		 * Both values are little-endian; for example, the bytes 0x41, 0x00, 0x0A, 0x00 give
		 * character 'A' with width 10.
		 */
		public FontChar(byte[] fontChar) {
			byte[] bChar = new byte[CHAR_SIZE];
			byte[] bWidth = new byte[SHORT_SIZE];

			bChar[0] = fontChar[0];
			bChar[1] = fontChar[1];
			bWidth[0] = fontChar[2];
			bWidth[1] = fontChar[3];

			// little-endian: low byte first
			character = '\0';
			character |= bChar[1] & 0xff;
			character <<= 8;
			character |= bChar[0] & 0xff;

			width = '\0';
			width |= bWidth[1] & 0xff;
			width <<= 8;
			width |= bWidth[0] & 0xff;
		}

		public FontChar(char character, short width) {
			this.character = character;
			this.width = (char) width;
		}

		/**
		 * The width is kept in an unsigned char, so this cast to short turns stored values of
		 * 0x8000 and above into negative numbers.
		 */
		public Short getWidth() {
			return (short) width;
		}

		public void setWidth(short width) {
			this.width = (char) width;
		}

		public char getCharacter() {
			return character;
		}

	}

	public static final int SHORT_SIZE = 2;
	private static final int CHAR_SIZE = 2;

	private FontData fontData;

	private Map<String, FontChar> fontCharacters = new HashMap<String, FontChar>();

	public StringFont(FontData fontData) {
		setFontData(fontData);
	}

	public StringFont() {
	}

	public void setFontData(FontData fontData) {
		this.fontData = fontData;

		// Both the binary definition and the JSON text are read here; which of them is used is
		// decided in setFontDefinition.
		byte[] fontDefinition = fontData.getDataField(Repository.FONT_DEFINITION.getName()).getValueBinary();
		String characterDefinitions = fontData.getDataField(Repository.FONT_CHARACTER_DEFINITIONS.getName()).getValue();

		setFontDefinition(fontDefinition, characterDefinitions);
	}

	public void setCharWidth(char c, short width) {
		char[] chr = new char[1];
		chr[0] = c;
		String key = new String(chr);
		FontChar fontChar = fontCharacters.get(key);
		if (fontChar == null) {
			fontCharacters.put(key, new FontChar(c, width));
		}
		else {
			fontChar.setWidth(width);
		}
	}

	/**
	 * Characters missing from the map fall back to the font's default width, which is read from
	 * fontData.
	 */
	public short getCharWidth(char c) {
		char[] chr = new char[1];
		chr[0] = c;
		FontChar fontChar = fontCharacters.get(new String(chr));
		if (fontChar == null) {
			return getDefaultCharWidth();
		}

		return fontChar.getWidth();
	}

	public Map<String, FontChar> getFontCharacters() {
		return fontCharacters;
	}

	public void clearFontCharacters() {
		fontCharacters.clear();
	}

	/**
	 * A non-empty JSON string takes priority over the binary table; when both are null or empty,
	 * the method returns and leaves the map as it is.
	 */
	public void setFontDefinition(byte[] fontDefinition, String characterDefinitions) {
		if ((characterDefinitions == null) || ("".equals(characterDefinitions))) {
			if (fontDefinition == null) {
				return;
			}

			int len = fontDefinition.length;
			int index = 0;
			byte[] bytes = new byte[FontChar.SIZE_OF];
			// Only the binary path clears existing entries; the JSON path adds to the map and
			// overwrites matching keys.
			fontCharacters.clear();
			// Each pass consumes four bytes, one FontChar, and a later entry for the same
			// character replaces an earlier one.
			while (index < len) {
				bytes[0] = fontDefinition[index++];
				bytes[1] = fontDefinition[index++];
				bytes[2] = fontDefinition[index++];
				bytes[3] = fontDefinition[index++];

				FontChar fontChar = new FontChar(bytes);
				char[] chr = new char[1];
				chr[0] = fontChar.getCharacter();
				String key = new String(chr);
				fontCharacters.put(key, fontChar);
			}
		}
		else {
			try {
				// Expects {"characters":[{"char":"A","width":"10"},...]}. Any parse error ends the
				// loop silently, and entries added before the error remain in the map.
				JSONObject jsonObject = new JSONObject(characterDefinitions);
				JSONArray jsonArray = jsonObject.getJSONArray("characters");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonCharacter = jsonArray.getJSONObject(i);
					String character = jsonCharacter.getString("char");
					String strWidth = jsonCharacter.getString("width");
					// Entries whose "char" value is not exactly one character are skipped.
					if (character.length() == 1) {
						char c = character.charAt(0);
						short width = StringUtility.stringToShort(strWidth);
						FontChar fontChar = new FontChar(c, width);
						char[] chr = new char[1];
						chr[0] = fontChar.getCharacter();
						String key = new String(chr);
						fontCharacters.put(key, fontChar);
					}
				}
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Produces the JSON shape read by setFontDefinition, with widths as strings, in HashMap
	 * iteration order. An empty map yields an object without a "characters" key; reading that back
	 * makes getJSONArray throw, and the map is left unchanged.
	 */
	public JSONObject getFontDefinition() {
		JSONObject jsonFontDefinition = new JSONObject();
		try {
			for (String key : fontCharacters.keySet()) {
				FontChar fontChar = fontCharacters.get(key);
				JSONObject jsonChar = new JSONObject();
				jsonChar.put("char", "" + fontChar.getCharacter());
				jsonChar.put("width", "" + fontChar.getWidth());
				jsonFontDefinition.append("characters", jsonChar);
			}
		}
		catch (Exception e) {
		}
		
		return jsonFontDefinition;
	}

	/**
	 * Keys are one-character strings, so the natural string sort orders them by character code.
	 */
	public String[] sort() {
		String keys[] = new String[fontCharacters.size()];

		int i = 0;
		for (String key : fontCharacters.keySet()) {
			keys[i++] = key;
		}

		Arrays.sort(keys);

		return keys;
	}

	public String getFontId() {
		return fontData.getValue(Repository.FONT_ID.getName());
	}

	public String getFontName() {
		return fontData.getValue(Repository.FONT_NAME.getName());
	}

	/**
	 * Reads the width used for characters missing from the map, as well as the spacing and height
	 * getters below, from fontData.
	 */
	public Short getDefaultCharWidth() {
		return fontData.getDataField(Repository.FONT_DEFAULT_CHAR_WIDTH.getName()).getValueShort();
	}

	public Short getCharSpacingWidth() {
		return fontData.getDataField(Repository.FONT_CHAR_SPACING_WIDTH.getName()).getValueShort();
	}

	public Short getCharHeight() {
		return fontData.getDataField(Repository.FONT_CHAR_HEIGHT.getName()).getValueShort();
	}

}
