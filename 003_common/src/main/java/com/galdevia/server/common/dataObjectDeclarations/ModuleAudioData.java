/*
 * Declares the ModuleAudio data object with two fields: the module audio id as key and a required
 * name.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class ModuleAudioData extends DataObjectDeclaration{
		
	public ModuleAudioData(){
            super("ModuleAudio");
    }
    		
    protected void declareFields() {
		declareDataField(Repository.MODULE_AUDIO_ID, true, true);
		declareDataField(Repository.MODULE_AUDIO_NAME, false, true);
        		
    }
    
}
