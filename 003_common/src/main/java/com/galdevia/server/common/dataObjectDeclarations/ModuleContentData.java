/*
 * Declares the ModuleContent data object with two fields: the module content id as key and a
 * required name.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class ModuleContentData extends DataObjectDeclaration{
		
	public ModuleContentData(){
            super("ModuleContent");
    }
    		
    protected void declareFields() {
		declareDataField(Repository.MODULE_CONTENT_ID, true, true);
		declareDataField(Repository.MODULE_CONTENT_NAME, false, true);
        		
    }
    
}
