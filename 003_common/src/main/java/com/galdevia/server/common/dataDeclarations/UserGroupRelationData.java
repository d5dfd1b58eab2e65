/*
 * Declares a "UserGroupRelation" data object linking a user id to a group id.
 */
package com.galdevia.server.common.dataDeclarations;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

public class UserGroupRelationData extends DataObjectDeclaration 
	{
	
	public UserGroupRelationData ()
		{
		super("UserGroupRelation");
		}
	
	protected void declareFields ()
		{
		// Both fields set both flags.
		declareDataField(Repository.USER_ID, true, true);
		declareDataField(Repository.GROUP_ID, true, true);
		}
	}
