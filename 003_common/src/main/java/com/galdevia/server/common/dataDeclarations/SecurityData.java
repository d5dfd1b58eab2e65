/*
 * Declares a "Security" data object pairing a data item with a secured item, plus view, edit, add
 * and delete flags.
 */
package com.galdevia.server.common.dataDeclarations;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

public class SecurityData extends DataObjectDeclaration
	{
	
	public SecurityData ()
		{
		super("Security");
		}
	
	protected void declareFields ()
		{
		//
		// Key Fields
		//
		declareDataField(Repository.DATA_ID, true, true);
		// All four key fields are declared with both flags true, and all four access flags below
		// with both false.
		declareDataField(Repository.DATA_TYPE_ID, true, true);
		declareDataField(Repository.SEC_DATA_ID, true, true);
		declareDataField(Repository.SEC_DATA_TYPE_ID, true, true);

		//
		// Access flags
		//
		declareDataField(Repository.SEC_VIEW, false, false);
		declareDataField(Repository.SEC_EDIT, false, false);
		declareDataField(Repository.SEC_ADD, false, false);
		declareDataField(Repository.SEC_DELETE, false, false);
		}
	}
