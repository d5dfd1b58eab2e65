/*
 * Declares the Font data object. The font id is the key. Name, default character width, character
 * spacing and character height are required, while description, definition and per-character
 * definitions are optional.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class FontData extends DataObjectDeclaration{
		
	public FontData(){
		super("Font");
	}
	
	protected void declareFields() {
		
		declareDataField(Repository.FONT_ID, true, true);
		declareDataField(Repository.FONT_NAME, false, true);
		// All three size measurements are required, so a font declaration is incomplete without
		// them.
		declareDataField(Repository.FONT_DEFAULT_CHAR_WIDTH, false, true);
		declareDataField(Repository.FONT_CHAR_SPACING_WIDTH, false, true);
		declareDataField(Repository.FONT_CHAR_HEIGHT, false, true);
		declareDataField(Repository.FONT_DESCRIPTION, false, false);
		declareDataField(Repository.FONT_DEFINITION, false, false);
		declareDataField(Repository.FONT_CHARACTER_DEFINITIONS, false, false);
		        		
    }
    
}
