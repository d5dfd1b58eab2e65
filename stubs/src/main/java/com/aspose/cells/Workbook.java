// Stand-in for the Aspose.Cells library, written over Apache POI: a workbook kept in memory (sheets,
// cells, styles, comments, widths, filter, protection). Apache POI reads a real .xls/.xlsx file
// into it (values, shown text, column widths, hidden columns, row heights, comments; not the cell
// formats) and writes it out as a real .xls (HSSF) or .xlsx (XSSF) file.
package com.aspose.cells;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Workbook {

	/** Save formats: Excel 97-2003 (.xls) and Excel 2007 (.xlsx). */
	private static final int FORMAT_EXCEL_97_TO_2003 = 5;
	private static final int FORMAT_XLSX = 6;

	private static final BorderStyle[] BORDER_STYLES = {BorderStyle.NONE, BorderStyle.THIN, BorderStyle.MEDIUM,
			BorderStyle.DASHED, BorderStyle.DOTTED, BorderStyle.THICK, BorderStyle.DOUBLE};

	private final WorksheetCollection worksheets = new WorksheetCollection();

	/** A new workbook with one empty sheet. */
	public Workbook() {
		worksheets.add("Sheet1");
	}

	/** Reads an .xls or .xlsx workbook from the stream; the stream is left open. */
	public Workbook(InputStream stream) throws IOException {
		this(stream, null);
	}

	/** Reads an .xls or .xlsx workbook; POI tells the format from the stream itself. */
	public Workbook(InputStream stream, LoadOptions loadOptions) throws IOException {
		// The loadOptions argument is never read in this stub, unlike Aspose.Cells, which applies
		// the load options it is given, such as a password or a load format.
		if (stream == null) {
			throw new IOException("No workbook stream");
		}
		DataFormatter formatter = new DataFormatter();
		formatter.setUseCachedValuesForFormulaCells(true);
		try (org.apache.poi.ss.usermodel.Workbook poiBook = WorkbookFactory.create(stream)) {
			for (Sheet poiSheet : poiBook) {
				Worksheet sheet = worksheets.add(poiSheet.getSheetName());
				int defaultWidth = poiSheet.getDefaultColumnWidth() * 256;
				int maxColumn = -1;
				for (Row poiRow : poiSheet) {
					if (poiRow.getHeight() != poiSheet.getDefaultRowHeight()) {
						sheet.cells.rowHeights.put(poiRow.getRowNum(), (double) poiRow.getHeightInPoints());
					}
					maxColumn = Math.max(maxColumn, poiRow.getLastCellNum() - 1);
					for (org.apache.poi.ss.usermodel.Cell poiCell : poiRow) {
						Cell cell = sheet.cells.get(poiCell.getRowIndex(), poiCell.getColumnIndex());
						cell.value = readValue(poiCell, poiCell.getCellType());
						cell.shownText = formatter.formatCellValue(poiCell);
						if (poiCell.getCellComment() != null) {
							int index = sheet.comments.add(cell.row, cell.column);
							sheet.comments.get(index).note = poiCell.getCellComment().getString().getString();
						}
					}
				}
				for (int column = 0; column <= maxColumn; column++) {
					if (poiSheet.isColumnHidden(column)) {
						sheet.cells.hiddenColumns.add(column);
					}
					if (poiSheet.getColumnWidth(column) != defaultWidth) {
						sheet.cells.columnWidths.put(column, poiSheet.getColumnWidth(column) / 256.0);
					}
				}
			}
		}
	}

	private static Object readValue(org.apache.poi.ss.usermodel.Cell poiCell, CellType type) {
		switch (type) {
		case STRING:
			return poiCell.getStringCellValue();
		case NUMERIC:
			return poiCell.getNumericCellValue();
		case BOOLEAN:
			return poiCell.getBooleanCellValue();
		case FORMULA:
			// A formula cell keeps only its cached result here, read again under the cached result
			// type. The formula text is dropped, so saving writes a plain value. Aspose.Cells
			// keeps the formula of a loaded cell.
			return readValue(poiCell, poiCell.getCachedFormulaResultType());
		default:
			return null;
		}
	}

	public WorksheetCollection getWorksheets() {
		return worksheets;
	}

	/** A new style, not used by any cell yet. */
	public Style createStyle() {
		return new Style();
	}

	/** Saves as .xls when the name ends with ".xls", else as .xlsx. */
	public void save(String fileName) throws IOException {
		// In this stub, any name that does not end in .xls is written as .xlsx. Aspose.Cells picks
		// the format from the extension among many, so a .csv or .pdf name gives that format
		// there.
		save(fileName, fileName.toLowerCase().endsWith(".xls") ? FORMAT_EXCEL_97_TO_2003 : FORMAT_XLSX);
	}

	/** Saves in format 5 (.xls, Excel 97-2003) or 6 (.xlsx). */
	public void save(String fileName, int saveFormat) throws IOException {
		// Only the two Excel formats are written here, and every other save format throws.
		// Aspose.Cells accepts many more save formats.
		if (saveFormat != FORMAT_EXCEL_97_TO_2003 && saveFormat != FORMAT_XLSX) {
			throw new IllegalArgumentException("Unsupported save format: " + saveFormat);
		}
		try (org.apache.poi.ss.usermodel.Workbook poiBook = (saveFormat == FORMAT_XLSX ? new XSSFWorkbook() : new HSSFWorkbook())) {
			new Writer(poiBook).write();
			try (OutputStream out = new FileOutputStream(fileName)) {
				poiBook.write(out);
			}
		}
	}

	/** Copies the in-memory workbook into a POI workbook; equal styles and fonts are made once. */
	private class Writer {
		private final org.apache.poi.ss.usermodel.Workbook poiBook;
		private final CreationHelper helper;
		private final Map<String, CellStyle> cellStyles = new HashMap<String, CellStyle>();
		private final Map<String, org.apache.poi.ss.usermodel.Font> fonts = new HashMap<String, org.apache.poi.ss.usermodel.Font>();

		Writer(org.apache.poi.ss.usermodel.Workbook poiBook) {
			this.poiBook = poiBook;
			this.helper = poiBook.getCreationHelper();
		}

		void write() {
			for (Worksheet sheet : worksheets.sheets) {
				writeSheet(sheet, poiBook.createSheet(sheet.name));
			}
			// a workbook file needs at least one sheet
			if (worksheets.sheets.isEmpty()) {
				poiBook.createSheet("Sheet1");
			}
		}

		private void writeSheet(Worksheet sheet, Sheet poiSheet) {
			Cells cells = sheet.cells;
			for (Map.Entry<Integer, TreeMap<Integer, Cell>> rowEntry : cells.rows.entrySet()) {
				for (Cell cell : rowEntry.getValue().values()) {
					if (!cell.isUsed()) {
						continue;
					}
					org.apache.poi.ss.usermodel.Cell poiCell = poiCell(poiSheet, cell.row, cell.column);
					if (cell.style != null) {
						poiCell.setCellStyle(cellStyle(cell.style));
					}
					if (cell.value instanceof String) {
						if (cell.runs.isEmpty()) {
							poiCell.setCellValue((String) cell.value);
						} else {
							RichTextString text = helper.createRichTextString((String) cell.value);
							for (FontSetting run : cell.runs) {
								text.applyFont(run.startIndex, run.startIndex + run.length, font(run.font));
							}
							poiCell.setCellValue(text);
						}
					} else if (cell.value instanceof Number) {
						poiCell.setCellValue(((Number) cell.value).doubleValue());
					} else if (cell.value instanceof Boolean) {
						poiCell.setCellValue((Boolean) cell.value);
					}
				}
			}
			for (Map.Entry<Integer, Double> height : cells.rowHeights.entrySet()) {
				Row row = poiSheet.getRow(height.getKey());
				(row != null ? row : poiSheet.createRow(height.getKey())).setHeightInPoints(height.getValue().floatValue());
			}
			for (Map.Entry<Integer, Double> width : cells.columnWidths.entrySet()) {
				poiSheet.setColumnWidth(width.getKey(), (int) Math.round(width.getValue() * 256));
			}
			for (int column : cells.hiddenColumns) {
				poiSheet.setColumnHidden(column, true);
			}
			if (!sheet.comments.comments.isEmpty()) {
				Drawing<?> drawing = poiSheet.createDrawingPatriarch();
				for (Comment comment : sheet.comments.comments) {
					ClientAnchor anchor = helper.createClientAnchor();
					anchor.setCol1(comment.column + 1);
					anchor.setCol2(comment.column + 4);
					anchor.setRow1(comment.row);
					anchor.setRow2(comment.row + 4);
					org.apache.poi.ss.usermodel.Comment poiComment = drawing.createCellComment(anchor);
					RichTextString text = helper.createRichTextString(comment.note);
					if (!comment.font.key().equals(new Font().key())) {
						text.applyFont(font(comment.font));
					}
					poiComment.setString(text);
					poiCell(poiSheet, comment.row, comment.column).setCellComment(poiComment);
				}
			}
			AutoFilter filter = sheet.autoFilter;
			if (filter.row >= 0) {
				poiSheet.setAutoFilter(new CellRangeAddress(filter.row, filter.row, filter.startColumn, filter.endColumn));
			}
			Protection protection = sheet.protection;
			if (protection.isProtected()) {
				poiSheet.protectSheet(protection.password != null ? protection.password : "");
				if (poiSheet instanceof XSSFSheet) {
					((XSSFSheet) poiSheet).lockObjects(!protection.allowEditingObject);
					((XSSFSheet) poiSheet).lockScenarios(!protection.allowEditingScenario);
				}
			}
			// Columns are auto-sized only at save time, after all values and set widths are
			// written. So a width set after autoFitColumn is overridden here, and values set later
			// still count. Aspose.Cells sizes the column when autoFitColumn is called.
			for (int column : cells.autoFitColumns) {
				poiSheet.autoSizeColumn(column);
			}
		}

		private org.apache.poi.ss.usermodel.Cell poiCell(Sheet poiSheet, int row, int column) {
			Row poiRow = poiSheet.getRow(row);
			if (poiRow == null) {
				poiRow = poiSheet.createRow(row);
			}
			org.apache.poi.ss.usermodel.Cell poiCell = poiRow.getCell(column);
			return (poiCell != null ? poiCell : poiRow.createCell(column));
		}

		private CellStyle cellStyle(Style style) {
			CellStyle poiStyle = cellStyles.get(style.key());
			if (poiStyle != null) {
				return poiStyle;
			}
			poiStyle = poiBook.createCellStyle();
			poiStyle.setDataFormat((short) style.number);
			poiStyle.setWrapText(style.textWrapped);
			poiStyle.setLocked(style.locked);
			poiStyle.setVerticalAlignment(style.verticalAlignment == 9 ? VerticalAlignment.TOP
					: style.verticalAlignment == 1 ? VerticalAlignment.CENTER : VerticalAlignment.BOTTOM);
			if (style.pattern == 1) {
				poiStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				if (style.foregroundColor != null) {
					if (poiStyle instanceof XSSFCellStyle) {
						((XSSFCellStyle) poiStyle).setFillForegroundColor(xssfColor(style.foregroundColor));
					} else {
						poiStyle.setFillForegroundColor(hssfColor(style.foregroundColor));
					}
				}
			}
			poiStyle.setBorderLeft(BORDER_STYLES[style.borderLines[0]]);
			poiStyle.setBorderRight(BORDER_STYLES[style.borderLines[1]]);
			poiStyle.setBorderTop(BORDER_STYLES[style.borderLines[2]]);
			poiStyle.setBorderBottom(BORDER_STYLES[style.borderLines[3]]);
			Color[] colors = style.borderColors;
			if (poiStyle instanceof XSSFCellStyle) {
				XSSFCellStyle xssfStyle = (XSSFCellStyle) poiStyle;
				if (colors[0] != null) xssfStyle.setLeftBorderColor(xssfColor(colors[0]));
				if (colors[1] != null) xssfStyle.setRightBorderColor(xssfColor(colors[1]));
				if (colors[2] != null) xssfStyle.setTopBorderColor(xssfColor(colors[2]));
				if (colors[3] != null) xssfStyle.setBottomBorderColor(xssfColor(colors[3]));
			} else {
				if (colors[0] != null) poiStyle.setLeftBorderColor(hssfColor(colors[0]));
				if (colors[1] != null) poiStyle.setRightBorderColor(hssfColor(colors[1]));
				if (colors[2] != null) poiStyle.setTopBorderColor(hssfColor(colors[2]));
				if (colors[3] != null) poiStyle.setBottomBorderColor(hssfColor(colors[3]));
			}
			poiStyle.setFont(font(style.font));
			cellStyles.put(style.key(), poiStyle);
			return poiStyle;
		}

		private org.apache.poi.ss.usermodel.Font font(Font font) {
			org.apache.poi.ss.usermodel.Font poiFont = fonts.get(font.key());
			if (poiFont != null) {
				return poiFont;
			}
			poiFont = poiBook.createFont();
			if (font.name != null) {
				poiFont.setFontName(font.name);
			}
			if (font.size > 0) {
				poiFont.setFontHeightInPoints((short) font.size);
			}
			poiFont.setBold(font.bold);
			poiFont.setItalic(font.italic);
			poiFont.setStrikeout(font.strikeout);
			if (font.color != null) {
				if (poiFont instanceof XSSFFont) {
					((XSSFFont) poiFont).setColor(xssfColor(font.color));
				} else {
					((HSSFFont) poiFont).setColor(hssfColor(font.color));
				}
			}
			fonts.put(font.key(), poiFont);
			return poiFont;
		}

		private XSSFColor xssfColor(Color color) {
			return new XSSFColor(color.toRgb(), null);
		}

		/** The nearest colour of the .xls palette. */
		private short hssfColor(Color color) {
			return ((HSSFWorkbook) poiBook).getCustomPalette()
					.findSimilarColor(color.red(), color.green(), color.blue()).getIndex();
		}
	}
}
