package com.galdevia.client.wizard.translationImportWizard.translationImporter;

import com.aspose.cells.Cell;
import com.aspose.cells.LoadOptions;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.importers.ImportManagerInterface;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Imports Translation data from a XLSX import file
 *
 */
public class TranslationImporterXLS extends TranslationImporter{
		/**
		 * Zero-based index of the first sheet row imported, so rows 0 to 2 are skipped.
		 */
		public static final int DEFAULT_START_ROW = 3;
		
		private Workbook excelWorkbook;
		private Worksheet excelSheet;
		private InputStream excelInputStream;
		
		public TranslationImporterXLS(String fileName, DataObject translationExportDataObject,ImportManagerInterface importManager,int numTranslationsInEachBatch,boolean isPreview) {
			super(fileName,translationExportDataObject,importManager,numTranslationsInEachBatch,isPreview);
			setStartRow(DEFAULT_START_ROW);
		}

		@Override
		/**Returns a list of rows for a preview grid
		 */
		public List<String[]> getPreviewData(int numberOfRows, int numberOfColumns,List<String> columnNames) {
			//Create my list and set the maximum size for items
			List<String[]> previewData = new ArrayList<String[]>();
			
			
			if (!openExcelDocument(fileName)) return null;
			// getMaxRow is a zero-based index, so adding 1 gives the row count. If the last used
			// row is 9, that gives 10 rows, and stringCount is 7 with startRow 3.
			int totRows = excelSheet.getCells().getMaxRow() + 1;
			stringCount=totRows-startRow;
			
			int numCols=excelSheet.getCells().getMaxColumn() + 1;
		
			// A sheet with fewer rows than startRow gives a negative stringCount, so no preview
			// rows are built.
			if (numberOfRows>stringCount) 
				numberOfRows=stringCount;
			
			if (numberOfColumns>numCols) 
				numberOfColumns=numCols;
			
			//Row 0 is header, handled by grid
			for (int i=startRow;i<startRow+numberOfRows;i++) {
				String[] previewRow = new String[numberOfColumns];
				for (int j=0;j<numberOfColumns;j++) {
					previewRow[j]=getCellValue(j,i);
				}
				previewData.add(previewRow);
			}
			
			//Close the input stream
			closeCurrentExcelDocument();
			return previewData;
		}
		
		private String getCellValue(int col,int row) {
			Cell cell=excelSheet.getCells().get(row, col);
			String value=cell.getStringValue();
			// Cells with no string value read as an empty string.
			return value!=null ? value:"";
		}

		@Override
		/**Imports the translations in to the temp table
		 */
		public int startImport() {
			if (!openExcelDocument(fileName)) return STATUS_IMPORT_ERROR;
			int totRows = excelSheet.getCells().getMaxRow() + 1;
			stringCount=totRows-startRow;
			int numCols=excelSheet.getCells().getMaxColumn() + 1;
			
			// A negative stringCount passes this check. The row loop below then runs zero times.
			if (stringCount==0) return STATUS_IMPORT_DONE;
			// && binds tighter than ||. Import stops when both id columns are beyond numCols, or
			// when the target language column is.
			if (numCols<stringIdColumn+1 && numCols<stringIdentifierColumn+1 || numCols<targetLanguageColumn+1) return STATUS_IMPORT_DONE; //We should also check the max of any columns we are looking in			
			
			initializeProgressInImportWindow();
			
			String coldefs=exportTemplateDataObject.getDataValue(Repository.EXPORT_TEMPLATE_COLUMNS);
			String columns[]=coldefs.split("\u00a7");
			
			int counter=0;
			List<MapleDataset> datasets=new ArrayList<MapleDataset>();
			
			for (int row=startRow;row<totRows;row++) {
				if (importThread==null) {
					closeCurrentExcelDocument();
					return STATUS_IMPORT_STOPPED;
				}
				
				// row is the sheet row index, and getValueFromImportFile reads the cell at that
				// row.
				MapleDataset dataSet=addDataToDataSet(columns,row);
				if (dataSet!=null) datasets.add(dataSet);
				// counter starts at 0, so each batch holds up to numTranslationsInEachBatch+1
				// rows.
				if (counter==numTranslationsInEachBatch) { //We've hit the batch limit
					if (!executeImportBatch(datasets,isPreview,false)) {
						closeCurrentExcelDocument();
						return STATUS_IMPORT_ERROR;
					}
					
					datasets.clear();
					counter=0;
					updateProgressInImportWindow(row-startRow);
				} else counter++;
				
			}
			
			if (datasets.size()!=0) {
				if (!executeImportBatch(datasets,isPreview,false)) {
					closeCurrentExcelDocument();
					return STATUS_IMPORT_ERROR;
				}
			}
			
			//Close the input stream
			closeCurrentExcelDocument();
			return STATUS_IMPORT_DONE;
		}
		
		@Override
		/**Returns a value for a given column. The value should be extracted from the File. E.g. CSV/RESX Cell, Excel Cell, XML node, etc. */
		public String getValueFromImportFile(int col, int row, String columnName,String id) {
			return getCellValue(col,row);
		}

		//********************************* XLS specific functions starts here ***************************************
		
		/**Opens the import file for read, using the asposecells component */
		private boolean openExcelDocument(String fileName) {
			try {
				File file=new File(fileName);
				if (file.exists()) {
					excelInputStream = new FileInputStream(file);
					
					String ext="";
					int i=fileName.lastIndexOf('.');
					// The check i>0 gives a name that starts with '.' no extension, which selects
					// format 5.
					if (i>0) ext=fileName.substring(i+1);
					int fileType=getExcelFileFormat(ext);
					
					LoadOptions loadOptions = new LoadOptions(fileType);
					excelWorkbook = new Workbook(excelInputStream,loadOptions);
					// Only the first worksheet is read.
					excelSheet = excelWorkbook.getWorksheets().get(0);
					return true;
				}
				// A missing file returns false with no message.
				return false;
			} catch (IOException e) {
				String errorText = e.getMessage();
				// IO errors whose message contains this code get the localized invalid-file text.
				// Other IO errors show the raw message.
				if (errorText.indexOf("-32734")!=-1){
					ApplicationEngine.outputMessageBox(ApplicationEngine.getLocalText("WARNING"), ApplicationEngine.getLocalText("INVALID_EXCEL_FILE"));
					closeCurrentExcelDocument();
				}
				else{
					ApplicationEngine.outputMessageBox(ApplicationEngine.getLocalText("WARNING"), errorText);
					closeCurrentExcelDocument();
				}
				return false;
			}catch(Exception e){
				ApplicationEngine.outputMessageBox(ApplicationEngine.getLocalText("WARNING"), ApplicationEngine.getLocalText("INVALID_EXCEL_FILE"));
				closeCurrentExcelDocument();
			}
			return false;
		}
		
		/** Returns the load format: 6 for xlsx, 5 otherwise */
		public int getExcelFileFormat(String fileExtension) {
			int fileFormat;
		    if("xlsx".equalsIgnoreCase(fileExtension)){
		           fileFormat=6;
		        }
		        else{fileFormat=5;}
		    return fileFormat;
		}
		
		private void closeCurrentExcelDocument() {
			try {
				// Errors are ignored here, including the one from a stream that was never opened
				// and is still null.
				excelInputStream.close();
			} catch (Exception e) {}
		}
		//********************************* XLS specific functions ends here ***************************************

}
