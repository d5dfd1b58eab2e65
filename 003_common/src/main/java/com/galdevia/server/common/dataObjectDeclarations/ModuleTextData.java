/*
 * Declares the ModuleText data object with two fields: the module text id as key and a required
 * name.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class ModuleTextData extends DataObjectDeclaration{
		
	public ModuleTextData(){
            super("ModuleText");
    }
    		
    protected void declareFields() {
		declareDataField(Repository.MODULE_TEXT_ID, true, true);
		declareDataField(Repository.MODULE_TEXT_NAME, false, true);		
    }
    
}
