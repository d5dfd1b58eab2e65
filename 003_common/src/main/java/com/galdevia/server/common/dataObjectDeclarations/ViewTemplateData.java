/*
 * Declares the "ViewTemplate" data object's eight fields through declareDataField in
 * declareFields.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class ViewTemplateData extends DataObjectDeclaration {

	public ViewTemplateData() {
		super("ViewTemplate");
	}

	@Override
	protected void declareFields() {
		// Only the ID sets the first flag; the second is true for the ID, name, data type, client
		// type and static columns.
		declareDataField(Repository.VIEW_TEMPLATE_DATA_ID, true, true);
		declareDataField(Repository.VIEW_TEMPLATE_DATA_NAME, false, true);
		declareDataField(Repository.DATA_TYPE_ID, false, true);
		declareDataField(Repository.CLIENT_TYPE, false, true);
		declareDataField(Repository.VIEW_TEMPLATE_EXCLUDED_FOLDERS, false, false);
		declareDataField(Repository.VIEW_TEMPLATE_STATIC_COLUMNS, false, true);
		declareDataField(Repository.VIEW_TEMPLATE_COLUMNS, false, false);
		declareDataField(Repository.VIEW_TEMPLATE_RELATIONS, false, false);
	}

}
