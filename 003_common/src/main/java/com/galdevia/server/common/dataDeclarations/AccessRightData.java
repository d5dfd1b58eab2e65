/*
 * Declares the field layout of an "AccessRight" data object, made up of the standard identifying
 * fields and five access-right fields.
 */
package com.galdevia.server.common.dataDeclarations;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

public class AccessRightData extends DataObjectDeclaration 
	{
	
	public AccessRightData ()
		{
		super("AccessRight");
		}
	
	protected void declareFields ()
		{
		// Standard Fields
		declareDataField(Repository.DATA_ID, false, false);
		declareDataField(Repository.DATA_TYPE_ID, false, false);
		declareDataField(Repository.DATA_NAME, false, false);			// Name
		
		// Rights
		declareDataField(Repository.SEC_VIEW, false, false);
		declareDataField(Repository.SEC_EDIT, false, false);
		declareDataField(Repository.SEC_ADD, false, false);
		declareDataField(Repository.SEC_DELETE, false, false);
		// All eight fields here have both flags false; SEC_INHERITED has no counterpart in
		// SecurityData.
		declareDataField(Repository.SEC_INHERITED, false, false);
		}
	}
