/*
 * Immutable pair of a file format code and its Excel formatting entries, produced by the export
 * type panel.
 */
package com.galdevia.client.wizard.translationExportWizard.translationExportTypeData;

public class TranslationExportTypeData {
	
	public final int fileFormat;
	public final ExcelExportData[] excelExportData;
	
	public TranslationExportTypeData( int fileFormat, ExcelExportData[]	excelExportData ) {
		this.fileFormat = fileFormat;
		this.excelExportData = excelExportData;
	}

}
