/*
 * Declares the ExportTemplate data object. The template id is the key. Name, folders, columns,
 * file type, language code and country code are all required. Last export date, description,
 * translation text, include and exclude match rules, and export options are optional.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class ExportTemplateData extends DataObjectDeclaration{
		
	public ExportTemplateData(){
		super("ExportTemplate");
	}
	
	protected void declareFields() {
		
        declareDataField(Repository.EXPORT_TEMPLATE_ID, true, true);
		declareDataField(Repository.EXPORT_TEMPLATE_NAME, false,true);
		declareDataField(Repository.EXPORT_TEMPLATE_FOLDERS, false,true);
		declareDataField(Repository.EXPORT_TEMPLATE_COLUMNS, false,true);
		declareDataField(Repository.EXPORT_TEMPLATE_FILE_TYPE, false,true);
		declareDataField(Repository.EXPORT_LAST_EXPORT_DATE, false, false);
		// These are the same language and country code definitions that LanguageData uses as keys;
		// here they are required but are not keys.
		declareDataField(Repository.LANGUAGE_CODE, false,true);
		declareDataField(Repository.COUNTRY_CODE, false,true);
		declareDataField(Repository.EXPORT_DESCRIPTION, false, false);
		declareDataField(Repository.EXPORT_TRANSLATION_TEXT, false, false);
		declareDataField(Repository.EXPORT_TEMPLATE_MATCH_INCLUDE, false, false);
		declareDataField(Repository.EXPORT_TEMPLATE_MATCH_EXCLUDE, false, false);
		declareDataField(Repository.EXPORT_TEMPLATE_EXPORT_OPTIONS, false, false);
		
		
    }        	
    
}
