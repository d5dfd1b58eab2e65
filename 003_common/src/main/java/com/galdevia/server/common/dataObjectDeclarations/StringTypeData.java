/*
 * Declares the "StringType" data object's fields in declareFields by registering each Repository
 * field with two flags through declareDataField.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class StringTypeData extends DataObjectDeclaration {

	public StringTypeData() {
		super("StringType");
	}

	@Override
	protected void declareFields() {
		// STRING_TYPE_ID is the only field with its first flag true; the ID, name, STRING_TYPE and
		// should-be-translated fields pass true as the second flag, while the display settings
		// from the row colours down to the HTML flag pass false for both.
		declareDataField(Repository.STRING_TYPE_ID, true, true);
		declareDataField(Repository.STRING_TYPE_NAME, false, true);
		declareDataField(Repository.STRING_TYPE, false, true);
		declareDataField(Repository.STRING_TYPE_SHOULD_BE_TRANSLATED, false, true);
		declareDataField(Repository.STRING_TYPE_BG_EVEN_ROW_COLOR, false, false);
		declareDataField(Repository.STRING_TYPE_BG_ODD_ROW_COLOR, false, false);
		declareDataField(Repository.STRING_TYPE_FONT, false, false);
		declareDataField(Repository.STRING_TYPE_FONT_COLOR, false, false);
		declareDataField(Repository.STRING_TYPE_FONT_SIZE, false, false);
		declareDataField(Repository.STRING_TYPE_FONT_STYLE, false, false);
		declareDataField(Repository.STRING_TYPE_HEIGHT, false, false);
		declareDataField(Repository.STRING_TYPE_CELL_RENDERER_SCRIPT, false, false);
		declareDataField(Repository.STRING_TYPE_VALIDATION_SCRIPT, false, false);
		declareDataField(Repository.STRING_TYPE_IS_HTML, false, false);
	}
}
