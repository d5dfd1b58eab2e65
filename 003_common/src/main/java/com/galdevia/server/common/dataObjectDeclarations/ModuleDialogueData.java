/*
 * Declares the ModuleDialogue data object with two fields: the module dialogue id as key and a
 * required name.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class ModuleDialogueData extends DataObjectDeclaration{
		
	public ModuleDialogueData(){
            super("ModuleDialogue");
    }
    		
    protected void declareFields() {
		declareDataField(Repository.MODULE_DIALOGUE_ID, true, true);
		declareDataField(Repository.MODULE_DIALOGUE_NAME, false, true);
        		
    }
    
}
