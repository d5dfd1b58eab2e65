/*
 * Declares the "Translation" data object's fields in declareFields by registering each Repository
 * field with two flags through declareDataField in the superclass.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class TranslationData extends DataObjectDeclaration {

	public TranslationData() {
		super("Translation");
	}

	@Override
	protected void declareFields() {
		// TRANSLATION_ID is the only field with its first flag true; it, STRING_ID, LANGUAGE_CODE
		// and COUNTRY_CODE pass true as the second flag, and every later field passes false for
		// both.
		declareDataField(Repository.TRANSLATION_ID, true, true);
		declareDataField(Repository.STRING_ID, false, true);
		declareDataField(Repository.LANGUAGE_CODE, false, true);
		declareDataField(Repository.COUNTRY_CODE, false, true);
		declareDataField(Repository.TRANSLATION_TEXT, false, false);
		declareDataField(Repository.TRANSLATION_WORD_COUNT,false, false);
		declareDataField(Repository.TRANSLATION_STATUS, false, false);
		declareDataField(Repository.TRANSLATION_TM_TRANSLATED, false, false);

		// The remaining fields come in groups: four audio fields, then an ID and status pair for
		// the text image, the same pair for dependent content, and an attachment flag.
		declareDataField(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID, false, false);
		declareDataField(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID, false, false);
		declareDataField(Repository.TRANSLATION_AUDIO_CONTENT_STATUS, false, false);
		declareDataField(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER, false, false);

		declareDataField(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID, false, false);
		declareDataField(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS, false, false);

		declareDataField(Repository.TRANSLATION_DEPENDENT_CONTENT_ID, false, false);
		declareDataField(Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS, false, false);
		
		declareDataField(Repository.TRANSLATION_HAS_ATTACHMENT, false, false);
	}

}
