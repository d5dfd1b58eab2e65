/*
 * Declares a "SystemLanguage" data object with language code, country code and display name.
 */
package com.galdevia.server.common.dataDeclarations;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

public class SystemLanguageData extends DataObjectDeclaration 
	{
	
	public SystemLanguageData ()
		{
		super("SystemLanguage");
		}
	
	protected void declareFields ()
		{
		// Language and country code both set both flags; the name sets only the second.
		declareDataField(Repository.LANGUAGE_CODE, true, true);
		declareDataField(Repository.COUNTRY_CODE, true, true);
		declareDataField(Repository.SYSTEM_LANGUAGE_NAME, false, true);
		}
	}
