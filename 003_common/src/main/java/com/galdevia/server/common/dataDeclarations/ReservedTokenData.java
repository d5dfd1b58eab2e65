/*
 * Declares a "ReservedToken" data object describing a project's begin and end tokens, default
 * length, pixel width and description.
 */
package com.galdevia.server.common.dataDeclarations;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

public class ReservedTokenData extends DataObjectDeclaration
{
	public ReservedTokenData ()
	{
		super("ReservedToken");
	}
	
	protected void declareFields ()
	{
		// Project id and begin token are the only fields with the first flag set; the description
		// alone has both flags false.
		declareDataField(Repository.PROJECT_ID, true, true);
		declareDataField(Repository.RESERVED_TOKEN_BEGINTOKEN, true, true);
		declareDataField(Repository.RESERVED_TOKEN_ENDTOKEN, false, true);
		declareDataField(Repository.RESERVED_TOKEN_DEFAULT_LENGTH, false, true);
		declareDataField(Repository.RESERVED_TOKEN_DEFAULT_PIXEL_WIDTH, false, true);
		declareDataField(Repository.RESERVED_TOKEN_DESCRIPTION, false, false);
	}
}
