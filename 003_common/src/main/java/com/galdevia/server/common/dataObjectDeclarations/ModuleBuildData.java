/*
 * Declares the ModuleBuild data object with two fields: the module build id as key and a required
 * name.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class ModuleBuildData extends DataObjectDeclaration{
		
	public ModuleBuildData(){
            super("ModuleBuild");
    }
    		
    protected void declareFields() {
		declareDataField(Repository.MODULE_BUILD_ID, true, true);
		declareDataField(Repository.MODULE_BUILD_NAME, false, true);
        		
    }
    
}
