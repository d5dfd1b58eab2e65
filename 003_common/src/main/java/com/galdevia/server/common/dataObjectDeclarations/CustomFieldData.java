/*
 * Declares the CustomField data object. The custom id is the key. Data type id, field name and
 * field type are required, while max length, list values and default value are optional.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class CustomFieldData extends DataObjectDeclaration{
		
	public CustomFieldData(){
		super("CustomField");
	}
	
	protected void declareFields() {
		
		declareDataField(Repository.CUSTOM_ID, true, true);
		// Uses the same DATA_TYPE_ID definition as the common data-object fields, so both resolve
		// to the same field name.
		declareDataField(Repository.DATA_TYPE_ID, false,true);
		declareDataField(Repository.CUSTOM_FIELD_NAME, false, true);
		declareDataField(Repository.CUSTOM_FIELD_TYPE, false, true);
		declareDataField(Repository.CUSTOM_MAX_LENGTH, false, false);
		declareDataField(Repository.CUSTOM_LIST_VALUES, false, false);
		declareDataField(Repository.CUSTOM_DEFAULT_VALUE, false, false);
		        		
    }
    
}
