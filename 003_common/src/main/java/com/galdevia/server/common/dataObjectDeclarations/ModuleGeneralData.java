/*
 * Declares the ModuleGeneral data object with two fields: the module general id as key and a
 * required name.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class ModuleGeneralData extends DataObjectDeclaration{
		
	public ModuleGeneralData(){
            super("ModuleGeneral");
    }
    		
    protected void declareFields() {
		declareDataField(Repository.MODULE_GENERAL_ID, true, true);
		declareDataField(Repository.MODULE_GENERAL_NAME, false, true);
        		
    }
    
}
