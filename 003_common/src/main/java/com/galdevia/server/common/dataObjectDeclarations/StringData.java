/*
 * Declares the "String" data object's fields in declareFields by passing each Repository field and
 * two flags to declareDataField in the superclass.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class StringData extends DataObjectDeclaration {

	public StringData() {
		super("String");
	}

	@Override
	protected void declareFields() {
		// STRING_ID alone has its first flag true, and only it, the identifier name and the type
		// have the second flag true; every later field, from the description down to
		// CUSTOM_FIELDS, passes false for both flags.
		declareDataField(Repository.STRING_ID, true, true);
		declareDataField(Repository.STRING_IDENTIFIER_NAME, false, true);
		declareDataField(Repository.STRING_TYPE, false, true);
		declareDataField(Repository.STRING_DESCRIPTION, false, false);
		declareDataField(Repository.STRING_MAX_PIXEL_WIDTH, false, false);
		declareDataField(Repository.STRING_MAX_TEXT_LENGTH, false, false);
		declareDataField(Repository.FONT_ID, false, false);
		declareDataField(Repository.STRING_PRIORITY, false, false);
		declareDataField(Repository.STRING_REQ_RETRANSLATION, false, false);

		declareDataField(Repository.DIALOGUE_CHARACTER_ID, false, false);
		declareDataField(Repository.AUDIO_EFFECT_CHAIN_ID, false, false);

		declareDataField(Repository.STRING_REQUIRED_CONTENT, false, false);
		declareDataField(Repository.STRING_TOKEN_RULE, false, false);
		declareDataField(Repository.STRING_HAS_ATTACHMENT, false, false);
		declareDataField(Repository.STRING_HAS_COMMENTS, false, false);
		declareDataField(Repository.CUSTOM_FIELDS, false, false);	
	}

}
