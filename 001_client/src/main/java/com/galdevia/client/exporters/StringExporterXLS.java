package com.galdevia.client.exporters;

import com.aspose.cells.Cell;
import com.aspose.cells.Color;
import com.aspose.cells.Comment;
import com.aspose.cells.Font;
import com.aspose.cells.Protection;
import com.aspose.cells.Style;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.diff_match_patch.diff_match_patch;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.utils.Excel.ExcelColor;
import com.galdevia.client.wizard.translationExportWizard.TranslationWarning;
import com.galdevia.client.wizard.translationExportWizard.translationExportTypeData.ExcelExportData;
import com.galdevia.server.common.Repository;
import org.json.JSONObject;
import com.galdevia.server.common.maple.FieldDataTypes;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a string export into the first worksheet of an Aspose Cells workbook. The calls run in
 * this order: createExportFile, then one or more generateExportFromDatasets calls, then
 * closeExportFile. Row positions carry over between dataset calls through rowInFile.
 */
public class StringExporterXLS extends StringExporter implements Runnable {

	public static final String EXPORTER_NAME = "XLS_Exporter";

	/**
	 * Template row layout: title, information text, column headers, then data. Without the
	 * template, the headers take row 0 and data starts at row 1.
	 */
	private static final int ROW_TITLE = 0;
	private static final int ROW_INFOMRATION = 1;
	private static final int ROW_COLUMN_HEADERS = 2;
	private static final int ROW_FIRST_ROW = 3;

	private static final int ROW_COLUMN_HEADERS_NO_TEMPLATE = 0;
	private static final int ROW_FIRST_ROW_NO_TEMPLATE = 1;

	private Workbook workBook = null;
	private Worksheet sheet = null;
	private boolean isSheetLocked = false;


	private String excelFileName;

	private InputStream templateInputStream;

	private static final int NUMBER_FORMAT_TEXT = 49;

	private Style styleOldSourceLanguage;
	private Style styleSourceLanguage;
	private Style styleTargetLanguage;
	private Style styleTargetLanguage_Translated;
	private Style styleStringId;
	private Style styleAllOtherColumns;
	private Style styleAllOtherColumnsWrap;
	private Style styleAllOtherColumnsLocked;

	private int headerColCount = 0;

	private static final diff_match_patch differ = new diff_match_patch();
	private String targetLanguageName = "";
	private ExcelExportData [] exportData = null;
	private Map<String,TranslationWarning> warningMessages = null;

	private boolean useExcelTemplate = false;

	public StringExporterXLS(String projectId, DataObject exportTemplate, ExportManagerInterface exportManager, boolean useExcelTemplate) {
		super(projectId, exportTemplate, exportManager);
		this.useExcelTemplate = useExcelTemplate;
	}
	
	/**
	 * This constructor always uses the template layout and the customized styles taken from
	 * exportData.
	 */
	public StringExporterXLS(String projectId, DataObject exportTemplate, ExcelExportData [] exportData, ExportManagerInterface exportManager, Map<String,TranslationWarning> warnings) {
		super(projectId, exportTemplate, exportManager);
		this.exportData = exportData;	
		this.warningMessages = warnings;
		this.useExcelTemplate = true;
	}
	

	@Override
	public boolean generateFullExport(final String columns, final ServerConnection connection,
			final boolean isTestExport, final boolean fullStringExport) {
		this.columns = columns;
		this.connection = connection;
		this.isTestExport = isTestExport;
		this.isFullStringExport = fullStringExport;

		// start long running export
		exporterThread = new Thread(this);
		// The daemon flag lets the JVM exit without waiting for this thread. The returned true
		// only reports that the thread was started, not that the export finished.
		exporterThread.setDaemon(true);
		exporterThread.start();

		return true;
	}

	@Override
	public boolean generateBuildExport(final boolean silent) {

		return true;
	}

	private void setupCellFormatsAndFonts() {
		if(exportData == null) {
			setupDefaultCellFormatsAndFonts();
		} else {
			setupCustomizedCellFormatsAndFonts();
		}
	}

	/**
	 * Creates one style per textType 0 to 5. Other types, such as 6, which highlightChangedCell
	 * reads, are skipped here. An exception stops the remaining entries and leaves their styles
	 * null.
	 */
	private void setupCustomizedCellFormatsAndFonts() {
		try {
			for(int i=0;i < exportData.length;i++) {
				ExcelExportData excelData = exportData[i];
				Style style;
				switch(excelData.textType) {
				case Repository.EXCEL_STRING_ID :
					styleStringId = workBook.createStyle();
					style = styleStringId;
					style.setTextWrapped(false);
					break;
				case Repository.EXCEL_TEXT_OLD_SOURCE_LANGUAGE :
					styleOldSourceLanguage = workBook.createStyle();
					style = styleOldSourceLanguage;
					style.setTextWrapped(true);
					break;
				case Repository.EXCEL_TEXT_SOURCE_LANGUAGE :
					styleSourceLanguage = workBook.createStyle();
					style = styleSourceLanguage;
					style.setTextWrapped(true);
					break;
				case Repository.EXCEL_TEXT_TARGET_NOT_TRANSLATED :
					styleTargetLanguage = workBook.createStyle();
					style = styleTargetLanguage;
					style.setTextWrapped(true);
					break;
				case Repository.EXCEL_TEXT_TARGET_TRANSLATED :
					styleTargetLanguage_Translated = workBook.createStyle();
					style = styleTargetLanguage_Translated;
					style.setTextWrapped(true);
					break;
				case Repository.EXCEL_TEXT_OTHER_COLUMNS :				
					styleAllOtherColumns = workBook.createStyle();
					style = styleAllOtherColumns;
					style.setTextWrapped(false);
					break;
				default : 
					continue;
				}
				style.setNumber(NUMBER_FORMAT_TEXT);

				// A font name that is not one of the first five EXCEL_FONT_NAMES falls back to
				// entry 1.
				String fontName = Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_CALIBRI];
				String fontTitle = excelData.fontName;				

				if(fontTitle.equals(Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_ARIAL])) {
					fontName = Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_ARIAL];
				} else if(fontTitle.equals(Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_CALIBRI])) {
					fontName = Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_CALIBRI];
				} else if(fontTitle.equals(Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_COURIER])) {
					fontName = Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_COURIER];
				} else if(fontTitle.equals(Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_TAHOMA])) {
					fontName = Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_TAHOMA];
				} else if(fontTitle.equals(Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_TIMES])) {
					fontName = Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_TIMES];
				}
				Font wFont = style.getFont();
				wFont.setName(fontName);
				wFont.setSize(excelData.textSize);
				
				// bit 1 = bold, bit 2 = italic
				wFont.setBold((excelData.textStyle & 1) != 0);
				wFont.setItalic((excelData.textStyle & 2) != 0);
				
				wFont.setColor(translateColor(ExcelColor.getInternalColor(excelData.foregroundColor)));

				// lock all columns except the target language columns when protection is selected by the user
				this.isSheetLocked = !(style.equals(styleTargetLanguage) || 
									   style.equals(styleTargetLanguage_Translated)) &&
							excelData.protectedSheet;
				// isSheetLocked is reassigned for every entry. After the loop it holds the value
				// of the last entry with textType 0 to 5, and addCellValue reads that value for
				// status 100 rows.
				if(this.isSheetLocked) {
					Worksheet worksheet = workBook.getWorksheets().get(0);
					Protection protection = worksheet.getProtection();

					protection.setAllowEditingContent(false);
					protection.setAllowEditingObject(false);
					protection.setAllowEditingScenario(false);
					protection.setPassword("1234");
				}

				// The target language styles always stay unlocked, so their cells remain editable
				// on a protected sheet.
				style.setLocked(isSheetLocked);

				style.setVerticalAlignment(9);
				setFullBorder(style, excelData.borderLineStyle);				

				Color color = translateColor(ExcelColor.getInternalColor(excelData.backgroundColor));
				// A white background gets no fill pattern, so the cell is left uncoloured.
				if(! color.equals(Color.getWhite())) {
					style.setForegroundColor(color);
					style.setPattern(1);									
				}

				// The locked and wrapping variants copy the finished textType 5 style and share
				// its font, border and colour. Without a textType 5 entry they stay null.
				if(style.equals(styleAllOtherColumns)) {
					styleAllOtherColumnsLocked = workBook.createStyle();
					styleAllOtherColumnsLocked.copy(style);
					styleAllOtherColumnsLocked.setLocked(isSheetLocked);
					styleAllOtherColumnsWrap = workBook.createStyle();
					styleAllOtherColumnsWrap.copy(style);
					styleAllOtherColumnsWrap.setTextWrapped(true);
				}				

			}

		} catch(Exception e) { 
			e.printStackTrace();
		}

	}

	private Color translateColor(final ExcelColor excelColor) {  
		return ExcelColor.translateToAsposeColor(excelColor);		
	}

	private void setFullBorder(final Style style) {
		setFullBorder(style, 1);
	}

	private void setFullBorder(final Style style, final int borderType) {
		// border sides: 1 = left, 2 = right, 4 = top, 8 = bottom
		style.setBorder(1, borderType, Color.getBlack());
		style.setBorder(2, borderType, Color.getBlack());
		style.setBorder(4, borderType, Color.getBlack());
		style.setBorder(8, borderType, Color.getBlack());
	}

	/**
	 * Fixed styles, used when no exportData is given. Only the two target language styles are
	 * unlocked.
	 */
	private void setupDefaultCellFormatsAndFonts() {
		Font font = null;

		// style and font for the String-ID column
		styleStringId = workBook.createStyle();
		styleStringId.setNumber(NUMBER_FORMAT_TEXT);
		styleStringId.setLocked(true);
		styleStringId.setForegroundColor(translateColor(ExcelColor.GRAY_25));
		styleStringId.setPattern(1);
		styleStringId.setTextWrapped(false);
		styleStringId.setVerticalAlignment(9);
		setFullBorder(styleStringId);

		font = styleStringId.getFont();
		font.setName(Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_CALIBRI]);
		font.setSize(10);
		font.setColor(translateColor(ExcelColor.GRAY_50));

		// style and font for the old Source Language column
		styleOldSourceLanguage = workBook.createStyle();
		styleOldSourceLanguage.setNumber(NUMBER_FORMAT_TEXT);
		styleOldSourceLanguage.setLocked(true);
		styleOldSourceLanguage.setForegroundColor(translateColor(ExcelColor.WHITE));
		styleOldSourceLanguage.setPattern(1);
		styleOldSourceLanguage.setTextWrapped(true);
		styleOldSourceLanguage.setVerticalAlignment(9);
		setFullBorder(styleOldSourceLanguage);

		font = styleOldSourceLanguage.getFont();
		font.setName(Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_CALIBRI]);
		font.setSize(12);

		// style and font for the Source Language column
		styleSourceLanguage = workBook.createStyle();
		styleSourceLanguage.setNumber(NUMBER_FORMAT_TEXT);
		styleSourceLanguage.setLocked(true);
		styleSourceLanguage.setForegroundColor(translateColor(ExcelColor.WHITE));
		styleSourceLanguage.setPattern(1);
		styleSourceLanguage.setTextWrapped(true);
		styleSourceLanguage.setVerticalAlignment(9);		
		setFullBorder(styleSourceLanguage);

		font = styleSourceLanguage.getFont();
		font.setName(Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_CALIBRI]);
		font.setSize(12);

		// normal style and font for the Target Language column where the translation is added
		styleTargetLanguage = workBook.createStyle();
		styleTargetLanguage.setNumber(NUMBER_FORMAT_TEXT);
		styleTargetLanguage.setLocked(false);
		styleTargetLanguage.setTextWrapped(true);		
		styleTargetLanguage.setVerticalAlignment(9);
		styleTargetLanguage.setForegroundColor(translateColor(ExcelColor.WHITE));
		styleTargetLanguage.setPattern(1);
		setFullBorder(styleTargetLanguage);
		font = styleTargetLanguage.getFont();
		font.setName(Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_CALIBRI]);
		font.setSize(12);
		
		// style and font for the Target Language column when the String has been translated
		styleTargetLanguage_Translated = workBook.createStyle();
		styleTargetLanguage_Translated.setNumber(NUMBER_FORMAT_TEXT);
		styleTargetLanguage_Translated.setLocked(false);
		styleTargetLanguage_Translated.setTextWrapped(true);		
		styleTargetLanguage_Translated.setVerticalAlignment(9);
		styleTargetLanguage_Translated.setForegroundColor(translateColor(ExcelColor.LIGHT_GREEN));
		styleTargetLanguage_Translated.setPattern(1);
		setFullBorder(styleTargetLanguage_Translated);
		font = styleTargetLanguage_Translated.getFont();
		font.setName(Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_CALIBRI]);
		font.setSize(12);

		// style and font for all other columns
		styleAllOtherColumns = workBook.createStyle();
		styleAllOtherColumns.setNumber(NUMBER_FORMAT_TEXT);
		styleAllOtherColumns.setLocked(true);
		styleAllOtherColumns.setForegroundColor(translateColor(ExcelColor.GRAY_25));
		styleAllOtherColumns.setPattern(1);
		styleAllOtherColumns.setTextWrapped(true);
		styleAllOtherColumns.setVerticalAlignment(9);		
		setFullBorder(styleAllOtherColumns);

		font = styleAllOtherColumns.getFont();
		font.setName(Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_CALIBRI]);
		font.setSize(10);

		// locked and wrapping variants of the style for all other columns
		styleAllOtherColumnsLocked = workBook.createStyle();
		styleAllOtherColumnsLocked.copy(styleAllOtherColumns);
		styleAllOtherColumnsWrap = workBook.createStyle();
		styleAllOtherColumnsWrap.copy(styleAllOtherColumns);
		styleAllOtherColumnsWrap.setTextWrapped(true);
	}

	/**
	 * Sets the given text to the global cell in the template using the column and
	 * the row number.
	 * @param col the column number
	 * @param row the row number
	 * @param text the text to be added
	 */
	private void setTemplateCellText(final int col, final int row, final String text) {
		// Cells.get takes the row first, while this method takes the column first.
		sheet.getCells().get(row, col).setValue(text);
	}

	/**
	 * Sets targetLanguageName, which addHeaderCell reads, so this must run before the header pass.
	 * Without the template this is never called, and the target header keeps its description.
	 */
	private void setTitle() {
		// add title and some infotext into the first two rows
		if(exportTemplate != null) {
			String languageCode = exportTemplate.getDataValue(Repository.LANGUAGE_CODE);
			String countryCode = exportTemplate.getDataValue(Repository.COUNTRY_CODE);
			LanguageSnapshot language = ProjectManager.getProject(projectId).getProjectLanguage(languageCode,  countryCode);
			if(language != null) {
				targetLanguageName = language.getLanguageName();
			}
		}

		DataObject projectDataObject = DataController.getDataObject(projectId);

		setTemplateCellText(1, ROW_TITLE, projectDataObject.getDataName() + " - " + targetLanguageName + " Translations");

		String infoText = "Export Date (yyyy-mm-dd hh:mm:ss): " + StringUtility.getNowDateAsString() + 
				" " + StringUtility.getNowTimeAsString() + "\n" + 
				"Exported from LocDirect V"+ ApplicationEngine.getVersion().getModuleVersion() +" - www.galdevia.com for more information";
		setTemplateCellText(1, ROW_INFOMRATION, infoText);

		// Leaves room for the two-line information text.
		sheet.getCells().setRowHeight(ROW_INFOMRATION, 26.0);
	}


	/**
	 * Writes one header cell and sizes its column. headerColCount advances once per call, so
	 * header columns line up with the iCol positions of the data cells only while every column in
	 * the list gets one call.
	 */
	private void addHeaderCell(final ExportColumnDefinition colDef, String headerName, float width, final boolean isHidden) {
		String columnName = colDef.getColumnName();

		// special handling for specific columns
		if(columnName.equals(Repository.STRING_ID.getName())) {
			headerName = "ID";
			width = 6;
		} else if(columnName.equals(Repository.STRING_IDENTIFIER_NAME.getName())) {
			width = 18;
		} else if(columnName.equals(Repository.DATA_CHILD_ORDER.getName())) {
			width = 7;
		} else if(columnName.equals(Repository.STRING_DESCRIPTION.getName())) {
			width = 25;
		} else if(columnName.equals(Repository.TARGET_LANGUAGE_STATUS.getName())) {
			width = 13;
		} else if(columnName.equals(Repository.OLD_SOURCE_LANGUAGE_TEXT.getName())) {
			width = 30;
		} else if(columnName.equals(Repository.TARGET_LANGUAGE_TEXT.getName())) {
			// set the target language name in the target language header column
			if(! targetLanguageName.equals("")) {
				headerName = ""+targetLanguageName + " Text (Translation)";
			}
		}

		// set the column header to the top row below the project title and description line
		int rowColumnHeaders = useExcelTemplate ? ROW_COLUMN_HEADERS : ROW_COLUMN_HEADERS_NO_TEMPLATE;
		setTemplateCellText(headerColCount, rowColumnHeaders, headerName);		

		// A hidden column ignores the width. A width of 0 or above 50 becomes 50.
		if(isHidden) {
			sheet.getCells().hideColumn(headerColCount);
		} else if(width == 0 || width > 50) {
			// use the maximum width when no width is given or the width is too large
			sheet.getCells().setColumnWidth(headerColCount, 50);				
		} else {
			sheet.getCells().setColumnWidth(headerColCount, width);
		}

		headerColCount++;

	}

	/**
	 * Sets the cell value into the given Excel column.
	 *
	 * @param stringId the String-ID in this row
	 * @param fieldDefinition the field definition
	 * @param value the column's content to be added
	 * @param col the current column position
	 * @param row the current row position
	 * @param dataType the data type (String, Numerical or Bool)
	 * @param diff the telling the information when a cell value was changed
	 * @param translationStatus the translation status from one language
	 * @param isTM_translated the bool telling if a String was translated in the TM
	 */
	private void addCellValue(
			final String stringId,
			final FieldDefinition fieldDefinition,
			String value, 
			final int col,
			final int row,
			final FieldDataTypes dataType,
			final Difference diff,
			final int translationStatus,
			final boolean isTM_translated,
			final String sourceLanguageText,
			final String oldSourceLanguageText) {		

		// Later steps change the background of whatever style is already on the cell: diff, then
		// TM, then status colour. Their order decides which colour is shown.
		Cell cell = sheet.getCells().get(row, col);		

		// template specific formatting
		if(useExcelTemplate) {

			if(fieldDefinition != null) { 

				// Status 100 gives every cell of the row the same style and skips the
				// column-specific styles below. The one exception is the old Source Language
				// column, which the block after this branch restyles.
				if(translationStatus == Repository.TRANS_STATUS_REQ_NO_TRANSLATION) {
					// all cells of the item should be highlighted
					if(isSheetLocked) {
						cell.setStyle(styleAllOtherColumnsLocked);
					} else {
						cell.setStyle(styleAllOtherColumns);
					}
				} else if(fieldDefinition == Repository.TARGET_LANGUAGE_TEXT) {

					// An empty translation next to any source text counts as untranslated, and so
					// does status 2. Anything else gets the translated style.
					if(value.equals("") && (! sourceLanguageText.equals("") || ! oldSourceLanguageText.equals(""))) {
						cell.setStyle(styleTargetLanguage);
					} else if(translationStatus == Repository.TRANS_STATUS_RETRANSLATE) {
						cell.setStyle(styleTargetLanguage);
					} else {
						cell.setStyle(styleTargetLanguage_Translated);
					}

					if(warningMessages != null) {
						TranslationWarning warning = warningMessages.get(stringId);
						if(warning != null) {
							String warningText = warning.getWarningText();				
							addComment(cell, "Warning:\n"+ warningText);

							String translationText = warning.getTranslationText();
							// The warning's translation replaces the exported value. The cell is
							// highlighted with the version colours and unlocked again so it stays
							// editable.
							if(! translationText.equals("")) {
								// overwrite the translation text
								highlightChangedCell(cell, "", false, true);		

								Style style = cell.getStyle();						
								style.setLocked(false);
								cell.setStyle(style);
								
								value = translationText;
							}
						}
					}
				}  else if(fieldDefinition == Repository.SOURCE_LANGUAGE_TEXT) {
					cell.setStyle(styleSourceLanguage);	

					if(! sourceLanguageText.equals("") && oldSourceLanguageText.equals("") 
					&& translationStatus != Repository.TRANS_STATUS_TRANSLATED) {
						// highlight the background if there is Source language text
						// in the cell but not in the "Old Source Language Text" cell
						highlightChangedCell(cell, value, false, true);
					}
				} else if(fieldDefinition == Repository.STRING_ID) {
					cell.setStyle(styleStringId);
				} else if(fieldDefinition == Repository.STRING_IDENTIFIER_NAME) {
					cell.setStyle(styleAllOtherColumns);
				} else if(fieldDefinition == Repository.STRING_DESCRIPTION) {
					cell.setStyle(styleAllOtherColumnsWrap);					
				} else {
					cell.setStyle(styleAllOtherColumns);
				}
			} else {
				cell.setStyle(styleAllOtherColumnsWrap);
			}
			// This runs after the branch above, so its style replaces any style set there,
			// including the status 100 style.
			if(fieldDefinition == Repository.OLD_SOURCE_LANGUAGE_TEXT) {
				// remove the old Source Language text when it's equal to the Source Language text
				if(sourceLanguageText.equals(oldSourceLanguageText)) {
					value = "";
				}

				cell.setStyle(styleOldSourceLanguage);

			}
		}

		// highlight all cells that had a comparison with a difference table
		if(diff != null) {
			// Only the Source Language highlight has no comment. The other columns also get an
			// "Old Text" comment with the previous value.
			if(fieldDefinition == Repository.SOURCE_LANGUAGE_TEXT) {
				// Source Language change from the previous version
				highlightChangedCell(cell, diff.getValue(), false, true);
			} else if(fieldDefinition == Repository.OLD_SOURCE_LANGUAGE_TEXT) {
				// no highlighting for the old Source Language column
			} else  if(fieldDefinition == Repository.TARGET_LANGUAGE_TEXT) {
				// Target language was changed manually (translation)
				highlightChangedCell(cell, diff.getValue(), false, false);
			} else {
				// all other cells
				highlightChangedCell(cell, diff.getValue(), false, false);
			}
		}

		// highlight translation added by the TM (Translation Memory)
		if(isTM_translated && fieldDefinition == Repository.TARGET_LANGUAGE_TEXT) {
			// Applies only for status 3 or 2. The pale blue replaces any diff background but keeps
			// the font colour.
			if(translationStatus == Repository.TRANS_STATUS_TRANSLATED ||
					translationStatus == Repository.TRANS_STATUS_RETRANSLATE) {
				highlightTM_TranslatedCell(cell);
			}
		}

		// color the translation status cell
		if(fieldDefinition == Repository.TARGET_LANGUAGE_STATUS) {
			// Other status values, such as 100 or 101, keep the raw value and the current
			// background.
			if(translationStatus == Repository.TRANS_STATUS_TRANSLATED) {
				setCellBackgroundColor(cell, ExcelColor.GREEN);
				value = "Up-to-date";
			} else if(translationStatus == Repository.TRANS_STATUS_RETRANSLATE) { 
				setCellBackgroundColor(cell, ExcelColor.YELLOW);
				value = "Out-of-date";
			} else if(translationStatus == Repository.TRANS_STATUS_UNTRANSLATED ||
					translationStatus == 0) {
				setCellBackgroundColor(cell, ExcelColor.RED);
				value = "Not translated";
			}
		}

		// Numerical columns are written as long numbers instead of text.
		if(dataType == FieldDataTypes.NUMERICAL) {
			Style numberStyle = cell.getStyle();
			numberStyle.setNumber(1);
			cell.setStyle(numberStyle);
			cell.setValue(StringUtility.stringToLong((value)));
		} else {
			try {
				// remove existing carriage returns because they are automatically 
				//added when the carriage return together with the new line character are added next
				if(value.indexOf('\r') != -1) {
					value = value.replaceAll("\r\n", "\n");
				}

				cell.setValue(value);
			} catch(Exception e) {
				// don't interrupt the user and just show a warning in the application and continue
				ApplicationEngine.outputMessageBox("Warning", "A problem occured when a value was set in the Excel export file: "
						+ e.getMessage());
			}
		}
	}

	/**
	 * When the version build is included in the export then is diff data is sent to the method .
	 * @param row the row in the Excel sheet to be used
	 * @param oldSourceLanguageColumn the column number for the old Source Language column 
	 * @param sourceLanguageColumn the column number for the text Source Language column
	 * @param oldSourceLanguageText the old Source Language text
	 * @param sourceLangaugeText the new Source Language text
	 * @param translationStatus the translation status for the language string
	 */
	private void generateSourceLanguageDiffData(final int row,
			final int oldSourceLanguageColumn,
			final int sourceLanguageColumn, 
			final String oldSourceLanguageText, 
			final String sourceLangaugeText, 
			final int translationStatus) {

		// Colours characters in both cells. Equal parts are black, inserted text is green in the
		// new cell, and deleted text is red and struck out in the old cell.
		Cell cellSourceLang = sheet.getCells().get(row, sourceLanguageColumn);
		Cell cellOldSourceLang = sheet.getCells().get(row, oldSourceLanguageColumn);

		List<diff_match_patch.Diff> diffs = differ.diff_main(oldSourceLanguageText, sourceLangaugeText);

		// Two cursors track positions: EQUAL moves both, INSERT moves only the new one, DELETE
		// moves only the old one. Example: old "cat" and new "cart" give EQUAL "ca", INSERT "r",
		// EQUAL "t". The "r" is coloured at index 2 of the new text, and the final "t" at old
		// index 2 and new index 3.
		int indexSrcLang = 0;
		int indexOldSrcLang = 0;

		for(int i = 0; i < diffs.size(); i++) {
			diff_match_patch.Diff diff = diffs.get(i);

			// A failing range is ignored so the remaining parts are still coloured.
			try {
				if(diff.operation.equals(diff_match_patch.Operation.EQUAL)) {
					Font font = cellOldSourceLang.characters(indexOldSrcLang, diff.text.length()).getFont();
					font.setColor(Color.getBlack());
					font.setStrikeout(false);				

					font = cellSourceLang.characters(indexSrcLang, diff.text.length()).getFont();
					font.setColor(Color.getBlack());

					indexSrcLang += diff.text.length();
					indexOldSrcLang += diff.text.length();					
				} else if(diff.operation.equals(diff_match_patch.Operation.INSERT)) {
					indexSrcLang = sourceLangaugeText.indexOf(diff.text, indexSrcLang);
					Font font = cellSourceLang.characters(indexSrcLang, diff.text.length()).getFont();
					font.setColor(Color.getGreen());

					indexSrcLang += diff.text.length();
				} else if(diff.operation.equals(diff_match_patch.Operation.DELETE)) {
					indexOldSrcLang = oldSourceLanguageText.indexOf(diff.text, indexOldSrcLang);

					Font font = cellOldSourceLang.characters(indexOldSrcLang, diff.text.length()).getFont();
					font.setColor(Color.getRed());
					font.setStrikeout(true);              				

					indexOldSrcLang += diff.text.length();
				}
			} catch(Exception e) { }
		}

		if(translationStatus == Repository.TRANS_STATUS_TM_TRANSLATED &&
				! "".equals(oldSourceLanguageText)) {
			// highlight the old Source Language cell in pale blue
			highlightTM_TranslatedCell(cellOldSourceLang);
		}
	}

	@Override
	public boolean generateExportFromDatasets(final List<MapleDataset> datasets, final String columns) {
		// On the first call after createExportFile (rowInFile 0), the first dataset is used twice:
		// once to build the header row from its fields, then as the first data row.
		updateRequiredTranslation(datasets);

		String stringId = "";

		// preprocessing of the column definitions
		List<ExportColumnDefinition> listOfColumns = createListOfColumnDefinitions(columns);

		int oldSourceLanguageColumn = -1;
		int sourceLanguageColumn = -1;

		// If a column name occurs more than once, the last position wins.
		for(int i = 0; i < listOfColumns.size(); i++) {            
			if(Repository.SOURCE_LANGUAGE_TEXT.getName().equals(listOfColumns.get(i).getColumnName())){	
				sourceLanguageColumn = i;
			} else if(Repository.OLD_SOURCE_LANGUAGE_TEXT.getName().equals(listOfColumns.get(i).getColumnName())) {
				oldSourceLanguageColumn = i;
			}
		}

		// The template layout needs an old Source Language column for the diff display. When it is
		// missing, it is added at the Source Language position, which moves that column one place
		// to the right.
		if(useExcelTemplate && oldSourceLanguageColumn == -1 && sourceLanguageColumn != -1) {
			ExportColumnDefinition colDef = new ExportColumnDefinition(Repository.OLD_SOURCE_LANGUAGE_TEXT.getName(), "", "");
			colDef.setDescription(Repository.OLD_SOURCE_LANGUAGE_TEXT.getDescription());
			listOfColumns.add(sourceLanguageColumn, colDef);
			// the old Source Language column is inserted before the Source Language column
			oldSourceLanguageColumn = sourceLanguageColumn;
			sourceLanguageColumn++;
		}

		Map<String, Difference> differences = null;
		int translationStatus = 0;

		if(rowInFile == 0 && useExcelTemplate) {
			// add the two additional rows for the title cell and the information cell 
			setTitle();
		}

		if(datasets.size() > 0) {

			int fr = useExcelTemplate ? ROW_FIRST_ROW : ROW_FIRST_ROW_NO_TEMPLATE;
			for(int iRow = 0; iRow < datasets.size(); iRow++) {

				// Template: fr = 3, so the header pass (rowInFile 0) writes row 2, which is
				// ROW_COLUMN_HEADERS, and the first data row (rowInFile 1) goes to row 3. Without
				// the template, fr = 1, so the header is row 0 and data starts at row 1.
				int currentRowInWorkBook = rowInFile + (fr - 1);				

				MapleDataset dataset = datasets.get(iRow);

				if(rowInFile > 0) {
					// skip info data (title and headers) because another processing is done for this cells
					MapleDataField fieldTransStatus = dataset.getDataField(Repository.TRANSLATION_STATUS);
					if(fieldTransStatus != null) {
						// The status field is removed from the caller's dataset. The column loop
						// below looks fields up in that collection, so it no longer finds this
						// one. Without the field, status 1 is used, which shows as "Not
						// translated".
						translationStatus = dataset.getDataField(Repository.TRANSLATION_STATUS).getValueInt();
						dataset.getDataFieldCollection().getDataFields().remove(Repository.TRANSLATION_STATUS.getName());
					} else {
						translationStatus =  Repository.TRANS_STATUS_UNTRANSLATED;
					}

					MapleDataField fieldSringId = dataset.getDataField(Repository.STRING_ID);
					stringId = (fieldSringId != null ? fieldSringId.getValue() : ""); 
					
					// read the differences to a previous version, if any
					MapleDataField fieldDifferences = dataset.getDataField(Repository.EXPORT_DIFFERENCES);
					// Read per row; null when the row carries no difference text.
					differences = createDifferencesHashMap(fieldDifferences);
				}	

				// collect the Source Language text and the old Source Language text of this row,
				// equal texts leave the old Source Language cell empty
				String sourceLanguageText = "";
				String oldSourceLanguageText = "";

				for(int iCol = 0; iCol < listOfColumns.size(); iCol++) {
					ExportColumnDefinition colDef = listOfColumns.get(iCol);

					MapleDataField field = StringExporter.getFieldFromExportColumnDefinition(colDef, dataset.getDataFieldCollection().getDataFields());

					if(field != null) {
						if(field.getFieldName().equals(Repository.SOURCE_LANGUAGE_TEXT.getName())) {
							sourceLanguageText = field.getValue();
						} else if(field.getFieldName().equals(Repository.OLD_SOURCE_LANGUAGE_TEXT.getName())) {
							oldSourceLanguageText = field.getValue();
						}
					}				
				}

				for(int iCol = 0; iCol < listOfColumns.size(); iCol++) {
					ExportColumnDefinition colDef = listOfColumns.get(iCol);

					MapleDataField field = StringExporter.getFieldFromExportColumnDefinition(colDef, dataset.getDataFieldCollection().getDataFields());

					if(rowInFile == 0) {
						// The header width is the field's max length, or 40 when the dataset has
						// no such field. Example: the description "Description" (11 chars) with
						// max length 8 gives width 13. A max length of 0 stays 0 and becomes 50 in
						// addHeaderCell.
						float width = (field != null ? field.getMaxLength() : 40);
						boolean isHidden = false;

						String description = colDef.getDescription();

						// widen the column when the name is longer than the defined DB header length
						if(width != 0 && description.length() > width) {
							width = description.length() + 2;
						}
						addHeaderCell(colDef, description, width, isHidden);

					} else if(field != null) {
						FieldDefinition fieldDefinition = Repository.STRING_EXPORT_COLUMNS.get(field.getFieldName());

						FieldDataTypes dataType = (fieldDefinition == null ? FieldDataTypes.STRING : fieldDefinition.getDataType());

						MapleDataField fieldTMTranslated = dataset.getDataField(Repository.TRANSLATION_TM_TRANSLATED);
						boolean isTM_translated = (fieldTMTranslated != null ? fieldTMTranslated.getValueBool() : false);						
						
						Difference diff = (differences != null ? differences.get(field.getFieldName()) : null);						

						addCellValue(stringId, fieldDefinition, field.getValue(), iCol, currentRowInWorkBook, dataType, diff, translationStatus, isTM_translated,
								sourceLanguageText, oldSourceLanguageText);						
					}							
				}				
				
				// The diff colouring runs after addCellValue has written both texts, because it
				// colours character ranges of the existing cell values. The old text here comes
				// from the recorded difference, not from the old Source Language field.
				if(useExcelTemplate && differences != null) {

					Difference sourceLangDiff = differences.get(Repository.SOURCE_LANGUAGE_TEXT.getName());

					// Generate the diff of the Source Language text when a version is built
					if(sourceLangDiff != null) {
						MapleDataField fieldSourceLangaugeText = dataset.getDataField(Repository.SOURCE_LANGUAGE_TEXT);

						if(fieldSourceLangaugeText != null) {
							generateSourceLanguageDiffData(currentRowInWorkBook, oldSourceLanguageColumn, 
									sourceLanguageColumn, sourceLangDiff.getValue(), 
									fieldSourceLangaugeText.getValue(), translationStatus);
						} 
					}
				}

				if(rowInFile == 0) {
					iRow = -1; // process the first dataset again as the first data row
				}

				updateProgressInExportWindow(rowInFile, totalNumberOfRows);

				rowInFile++;

			}            
		}

		// The filter starts at the template header row, so it is set only in the template layout.
		if(useExcelTemplate && headerColCount > 0) {
			// add an auto filter option to easily sort the data in Excel
			sheet.getAutoFilter().setRange(ROW_COLUMN_HEADERS, 0, headerColCount - 1);

			// check for any export options and setup accordingly
			if(exportTemplate != null) {
				// A missing key or malformed JSON throws, and the whole sort setup is skipped. A
				// sort key that matches no column leaves that key unset.
				String exportOptions = exportTemplate.getDataField(Repository.EXPORT_TEMPLATE_EXPORT_OPTIONS).getValue();

				if(! "".equals(exportOptions)) {

					try {
						JSONObject jsonExportOptions = new JSONObject(exportOptions);
						JSONObject jsonSorting = jsonExportOptions.getJSONObject("sorting");
						JSONObject jsonSortBy = jsonSorting.getJSONObject("sortBy");
						JSONObject jsonThenSortBy = jsonSorting.getJSONObject("thenSortBy");

						int idxSortBy = -1;
						int idxThenSortBy = -1;
						String dataName = jsonSortBy.getString("dataName");
						String languageCode = jsonSortBy.getString("languageCode");
						String countryCode = jsonSortBy.getString("countryCode");
						String orderBy = jsonSortBy.getString("order");

						for(int i = 0; i < listOfColumns.size(); i++) {
							if(dataName.equals(listOfColumns.get(i).getColumnName())  &&
									languageCode.equals(listOfColumns.get(i).getLangaugeCode())  &&
									countryCode.equals(listOfColumns.get(i).getCountryCode())) {
								idxSortBy = i;
								break;
							}
						}

						dataName = jsonThenSortBy.getString("dataName");
						languageCode = jsonThenSortBy.getString("languageCode");
						countryCode = jsonThenSortBy.getString("countryCode");
						String orderThenBy = jsonThenSortBy.getString("order");

						for(int i = 0; i < listOfColumns.size(); i++) {
							if(dataName.equals(listOfColumns.get(i).getColumnName())  &&
									languageCode.equals(listOfColumns.get(i).getLangaugeCode())  &&
									countryCode.equals(listOfColumns.get(i).getCountryCode())) {
								idxThenSortBy = i;
								break;
							}
						}

						// sort order: 0 = ascending, 1 = descending
						if(idxSortBy > -1) {
							sheet.getAutoFilter().getSorter().setKey1(idxSortBy);
							sheet.getAutoFilter().getSorter().setOrder1(("A to Z".equals(orderBy)) ? 0 : 1);
						}

						if(idxThenSortBy > -1) {
							sheet.getAutoFilter().getSorter().setKey2(idxThenSortBy);
							sheet.getAutoFilter().getSorter().setOrder2(("A to Z".equals(orderThenBy)) ? 0 : 1);
						}

					} catch (Exception e) {};
				}
			}
		}

		return true;
	}

	@Override
	public boolean createExportFile(final String fileName) {
		excelFileName = fileName;
		
		// Reset so that the next generateExportFromDatasets writes the header row first.
		rowInFile = 0;
		try {
			if(useExcelTemplate) {
				templateInputStream = ResourceManager.getResourceAsStream("export_template.xls");
				try {
					workBook = new Workbook(templateInputStream);
				} finally {
					if(templateInputStream != null) {
						templateInputStream.close();
					}
				}
			} else {
				workBook = new Workbook();
			}
			
		} catch (Exception e) {
			// If the template cannot be read, a blank workbook is used. useExcelTemplate stays
			// set, so the template row offsets and the title are still applied.
			workBook = new Workbook();
		}	
		
		sheet = workBook.getWorksheets().get(0);
		// The styles are created from this workbook, so this must follow its creation.
		setupCellFormatsAndFonts();
		
		return true;
	}

	public int getExcelFileFormat(final String fileExtension) {
		int fileFormat;
		// 6 = xlsx, 5 = Excel 97-2003
		if("xlsx".equalsIgnoreCase(fileExtension)) {
			fileFormat = 6;
		} else {
			fileFormat = 5;
		}

		return fileFormat;
	}

	@Override
	public boolean closeExportFile() {
		try {
        	try {
        		// Sorting runs before saving so the file is stored in sorted order. A sort failure
        		// still lets the file be saved.
        		sheet.getAutoFilter().getSorter().sort();
        	} catch (Exception e) {}
        				
        	workBook.save(excelFileName, 6);
        	if(useExcelTemplate) {
        		templateInputStream.close();
        	}
            workBook = null;                
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();            
        }

        return false;
	}

	
	/**
	 * Creates a Hashmap for the given difference field. The key to find 
	 * the difference is the column name.
	 * 
	 * @param fieldDifferences the field that contains row with a version difference build up
	 * 	 as column name and the difference content.
	 * @return the map with the column name as key. 
	 */
	private Map<String, Difference> createDifferencesHashMap(final MapleDataField fieldDifferences) {

		Map<String, Difference> differences = null;

		if(fieldDifferences != null && fieldDifferences.getValue() != null  && ! fieldDifferences.getValue().equals("")) {

			differences = new HashMap<String, Difference>();

			// Entries are split on one separator, and each entry is split into column name and
			// value on another. A later entry with the same column name replaces an earlier one.
			// Null is returned when the field is missing or empty.
			String [] diffs = fieldDifferences.getValue().split("\u00a7%");
			for(int i = 0; i < diffs.length; i++) {
				Difference diff = new Difference(diffs[i]);
				differences.put(diff.getColumnName(), diff);
			}
		}

		return differences;		
	}

	protected class Difference {
		String columnName;
		String value;

		public Difference(final String diffString) {
			String [] diff = diffString.split("\u00a4%");

			// Only exactly two parts fill the fields; otherwise both stay null. String.split drops
			// trailing empty strings, so an entry with an empty value yields one part and also
			// stays null.
			if(diff.length == 2) {
				this.columnName = diff[0];
				this.value = diff[1];
			}
		}

		public String getColumnName() {
			return columnName;
		}


		public String getValue() {
			return value;
		}

	}	

	/**
	 * Add a color to the given Excel cell showing that the Target text
	 * was added by the automatic Translation Memory and is not manually translated
	 * by a human translator. 
	 * @param cell the cell used for the highlighting.
	 */

	protected void highlightTM_TranslatedCell(final Cell cell) {
		Style style = cell.getStyle();
		
		// A new style is created when none is set, so the fill can still be applied.
		if(style == null) {
			style = workBook.createStyle();
		}
		
		style.setForegroundColor(translateColor(ExcelColor.PALE_BLUE));
		style.setPattern(1);		
		cell.setStyle(style);
	}

	/**
	 * Adds a color to the given Excel cell.
	 * @param cell the cell used for the highlighting.
	 */

	protected void setCellBackgroundColor(final Cell cell, final ExcelColor excelColor) {
		Style style = cell.getStyle();
		
		if(style == null) {
			style = workBook.createStyle();
		}
		
		style.setForegroundColor(translateColor(excelColor));
		style.setPattern(1);
		cell.setStyle(style);
	}

	/**
	 * Highlight the background and add a new comment to the given cell.
	 * @param cell the cell to highlight
	 * @param oldValue the old value shown in the comment 
	 * @param commentOnly the bool that tells the method to suppress the 
	 * cell highlighting and only add the new comment
	 * @param noComment the bool that tells the method to highlight but to suppress
	 * the adding of a comment.
	 */
	private void highlightChangedCell(final Cell cell, final String oldValue, final boolean commentOnly,
			final boolean noComment) {

		if(! commentOnly) {
			// set the cell background to a new color
			ExcelColor bgColor = ExcelColor.TAN;
			ExcelColor fgColor = ExcelColor.BLACK;
			if(exportData != null) {
				// find the color for an old version			
				for(int i=exportData.length-1;i >= 0 ;i--) {
					ExcelExportData excelData = exportData[i];
					if(excelData.textType == Repository.EXCEL_TEXT_CHANGED_VALUE) {
						bgColor = ExcelColor.getInternalColor(excelData.backgroundColor);
						fgColor = ExcelColor.getInternalColor(excelData.foregroundColor);
						break;
					}
				}
			}
			
			Style style = cell.getStyle();
			if(style == null) {
				style = workBook.createStyle();
			}
				
			style.setForegroundColor(translateColor(bgColor));
			style.setPattern(1);
			style.getFont().setColor(translateColor(fgColor));
			
			cell.setStyle(style);
		}

		if(! noComment) {
			// add a new comment to the cell
			addComment(cell, "Old Text:\n" + oldValue);
		}
	}

	/**
	 * Adds a comment to the given cell. An existing comment is appended below the new text.
	 * @param cell the cell to add a comment to
	 * @param commentText the comment text
	 */
	private void addComment(final Cell cell, String commentText) {

		Comment comment = sheet.getComments().get(cell.getRow(), cell.getColumn());
		if(comment == null) {
			// no comment added before, create a new one
			int commentIndex = sheet.getComments().add(cell.getRow(), cell.getColumn());
			comment = sheet.getComments().get(commentIndex);
		} else {
			// append
			String text = comment.getNote();
			// The new text goes above the existing note, separated by a blank line.
			commentText += "\n\n" + text;
		}

		comment.setNote(commentText);
		// always set back to plain text
		Font font = comment.getFont();
		font.setBold(false);
	}
}
