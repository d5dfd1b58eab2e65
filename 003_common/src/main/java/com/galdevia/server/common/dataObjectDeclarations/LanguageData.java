/*
 * Declares the Language data object. Name and the source-language flag are required, and
 * description and dialect are optional.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class LanguageData extends DataObjectDeclaration{
		
	public LanguageData(){
		super("Language");
	}
	
	protected void declareFields() {
		// Id, language code and country code are all declared as keys, so a language is identified
		// by all three fields together.
		declareDataField(Repository.LANGUAGE_ID, true, true);
        declareDataField(Repository.LANGUAGE_CODE, true, true);
        declareDataField(Repository.COUNTRY_CODE, true, true);
        declareDataField(Repository.LANGUAGE_NAME, false, true);
		declareDataField(Repository.LANGUAGE_DESCRIPTION, false,false);
		declareDataField(Repository.DIALECT_OF, false,false);
		declareDataField(Repository.IS_SOURCE_LANGUAGE, false,true);

	}
    
}
