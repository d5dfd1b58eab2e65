/*
 * Declares the BuildGenerator data object. Its id is the only key, and its name is the only other
 * required field. Description, active flag, output path and file type, charset, executable path
 * and parameters, and the linked build file template ids are all optional.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class BuildGeneratorData extends DataObjectDeclaration {
		
	public BuildGeneratorData(){
		super("BuildGenerator");       
    }
    		
	protected void declareFields() {
        
        // Each call passes key first and notNull second, so (true, true) marks a required key.
        declareDataField(Repository.BUILD_GENERATOR_ID, true, true);
        declareDataField(Repository.BUILD_GENERATOR_NAME, false,true);
        declareDataField(Repository.BUILD_GENERATOR_DESCRIPTION, false,false);
        declareDataField(Repository.BUILD_GENERATOR_ACTIVE, false, false);
        declareDataField(Repository.BUILD_GENERATOR_OUTPUT_PATH, false,false);
        declareDataField(Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE, false,false);
        declareDataField(Repository.BUILD_GENERATOR_CHARSET, false, false);
        declareDataField(Repository.BUILD_GENERATOR_EXEC_FILE_PATH, false,false);
        declareDataField(Repository.BUILD_GENERATOR_EXEC_FILE_PARAMS, false,false);
        declareDataField(Repository.BUILD_GENERATOR_BUILD_FILE_TEMPLATE_IDS, false,false);
		
    }        		
    
}
