/*
 * Declares the "TranslationExport" data object's fields in declareFields by registering eleven
 * Repository fields with two flags through declareDataField.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class TranslationExportData extends DataObjectDeclaration {

	public TranslationExportData() {
		super("TranslationExport");
	}

	@Override
	protected void declareFields() {
		// Only TRANSLATION_EXPORT_ID sets the first flag; it, EXPORT_TEMPLATE_ID and the export
		// name set the second, and the dates, file details, exporter, description and status pass
		// false for both.
		declareDataField(Repository.TRANSLATION_EXPORT_ID, true, true);
		declareDataField(Repository.EXPORT_TEMPLATE_ID, false, true);
		declareDataField(Repository.TRANSLATION_EXPORT_NAME, false, true);
		declareDataField(Repository.TRANSLATION_EXPORT_START_DATE, false, false);
		declareDataField(Repository.TRANSLATION_EXPORT_END_DATE, false, false);
		declareDataField(Repository.TRANSLATION_EXPORT_FILE_NAME, false, false);
		declareDataField(Repository.TRANSLATION_EXPORT_FILE_TYPE, false, false);
		declareDataField(Repository.TRANSLATION_EXPORT_EXPORT_DATE_TIME, false, false);
		declareDataField(Repository.TRANSLATION_EXPORT_EXPORTED_BY, false, false);
		declareDataField(Repository.TRANSLATION_EXPORT_DESCRIPTION, false, false);
		declareDataField(Repository.TRANSLATION_EXPORT_STATUS, false, false);
	}

}
