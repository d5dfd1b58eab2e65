/*
 * Declares a "String" data object carrying an id, identifier name, translation text and
 * modification details.
 */
package com.galdevia.server.common.dataDeclarations;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

public class DetailedStringData extends DataObjectDeclaration 
	{
	
	public DetailedStringData ()
		{
		super("String");
		}
	
	protected void declareFields ()
		{
		// Only the id and identifier name set the second flag, and only the id sets the first.
		declareDataField(Repository.STRING_ID, true, true); 													// Unique ID
		declareDataField(Repository.STRING_IDENTIFIER_NAME, false, true);
		declareDataField(Repository.TRANSLATION_TEXT, false, false);
		declareDataField(Repository.LAST_MODIFIED, false, false);
		declareDataField(Repository.MODIFIED_BY, false, false);
		}
	}
