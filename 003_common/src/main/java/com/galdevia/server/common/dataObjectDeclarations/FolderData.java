/*
 * Declares the Folder data object. The folder id is the key, and the name and
 * inherit-default-values flag are required. Child data type, sub type, description, default values
 * and status are optional.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class FolderData extends DataObjectDeclaration{
		
	public FolderData(){
		super("Folder");
	}
	
	protected void declareFields() {
		
		declareDataField(Repository.FOLDER_ID, true, true);
        declareDataField(Repository.FOLDER_NAME, false,true);
        // Reuses the common CHILDREN_DATA_TYPE_ID definition, so it shares its field name with the
        // base data-object fields.
        declareDataField(Repository.CHILDREN_DATA_TYPE_ID, false,false);
		declareDataField(Repository.FOLDER_SUB_TYPE, false,false);
		declareDataField(Repository.FOLDER_DESCRIPTION, false,false);
		declareDataField(Repository.FOLDER_DEFAULT_VALUES, false,false);
		declareDataField(Repository.FOLDER_INHERIT_DEFAULT_VALUES, false,true);
		declareDataField(Repository.FOLDER_STATUS, false,false);
		        		
    }
    
}
