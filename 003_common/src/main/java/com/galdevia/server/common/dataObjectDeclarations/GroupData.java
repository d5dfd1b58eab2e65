/*
 * Declares the Group data object. The group id is the key, the name is required and the
 * description is optional.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class GroupData extends DataObjectDeclaration{
		
	public GroupData(){
		super("Group");
	}
	
	protected void declareFields() {
		
        declareDataField(Repository.GROUP_ID, true, true);
		declareDataField(Repository.GROUP_NAME, false, true);
		declareDataField(Repository.GROUP_DESCRIPTION, false, false);
		        		
    }
    
}
