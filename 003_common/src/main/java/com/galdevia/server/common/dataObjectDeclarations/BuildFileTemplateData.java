/*
 * Declares the BuildFileTemplate data object. Its single key is the build file id, and its name is
 * required. The header, folder section, string and footer text fields hold the template itself,
 * along with per-language and file-name template settings; all of these are optional.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class BuildFileTemplateData extends DataObjectDeclaration {
		
	public BuildFileTemplateData(){
		super("BuildFileTemplate");       
    }
    		
	protected void declareFields() {
        
		//actual data fields:
        declareDataField(Repository.BUILD_FILE_ID, true, true);
        declareDataField(Repository.BUILD_FILE_NAME, false,true);
        declareDataField(Repository.BUILD_FILE_HEADER_TEXT, false,false);
        declareDataField(Repository.BUILD_FILE_FOLDER_SECTION_HEADER_TEXT, false,false);
        declareDataField(Repository.BUILD_FILE_STRING_TEXT, false,false);
        declareDataField(Repository.BUILD_FILE_FOLDER_SECTION_FOOTER_TEXT, false,false);
        declareDataField(Repository.BUILD_FILE_FOOTER_TEXT, false,false);
        declareDataField(Repository.BUILD_FILE_PER_LANGUAGE, false, false);
        declareDataField(Repository.BUILD_FILE_NAME_TEMPLATE, false, false);
        //additional fields needed for builds:
        declareDataField(Repository.BUILD_FILE_FOLDERS_TO_EXPORT, false, true);
        declareDataField(Repository.BUILD_FILE_FOLDERS_TO_ALWAYS_EXPORT, false, false);
		
    }        		
    
}
