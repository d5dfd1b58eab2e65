package com.galdevia.client.wizard.translationImportWizard.translationImporter;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.importers.ImportManagerInterface;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/** Imports Translation data from a CSV import file
 *
 */
public class TranslationImporterCSV extends TranslationImporter{   
	/**
	 * Number of physical lines getNextLine skips when a read starts. A value of 1 skips the header
	 * row.
	 */
	public static final int DEFAULT_START_ROW = 1;
	public static final char CSV_SEPARATOR = ',';
	public static final char SKV_SEPARATOR = ';';
	
	private BufferedReader bufferedReader;
	private boolean hasNext = true;
	private char separator;
	/**
	 * Reset to false after each openFile, so that the next getNextLine skips startRow lines again.
	 */
	private boolean readerInitilatized;
	private int columnCount;
	
	private String[] currentLine;
	
	public TranslationImporterCSV(String fileName, DataObject translationExportDataObject,ImportManagerInterface importManager,int numTranslationsInEachBatch,char separator,boolean isPreview) {
		super(fileName,translationExportDataObject,importManager,numTranslationsInEachBatch,isPreview);
		this.separator=separator;
		
		setStartRow(DEFAULT_START_ROW);
				
		//Count strings
		ApplicationEngine.getDesktop().showWaitMessage("Please wait, counting strings in file...");
		// Counts physical lines, so a quoted value that spans lines adds more than one. On a read
		// failure the count is -1 and stringCount becomes -2.
		stringCount = countRowsInFile(fileName)-1;//Number rows -1 for headers row
		// This leaves startRow at 0, in place of the value set above. startImport sets it back
		// before reading.
		columnCount=countColumnsInFile(fileName);
		ApplicationEngine.getDesktop().hideWaitMessage();
	}
		
	@Override
	/**Returns a list of rows for a preview grid
	 * simplified version of readall
	 */
	public List<String[]> getPreviewData(int numberOfRows, int numberOfColumns,List<String> columnNames) {
		//Create my list and set the maximum size for items
		List<String[]> previewData = new ArrayList<String[]>();
		if (!openFile(fileName)) return null;
		readerInitilatized=false;
		if (numberOfRows>stringCount) 
				numberOfRows=stringCount;
		if (numberOfColumns>columnCount) 
					numberOfColumns=columnCount;
		
		// With startRow at 0, as the constructor leaves it, the first read below returns the
		// header row, which is discarded.
		try
		{
		    //read the first line
			String[] line = readNext();
			for (int i=0;i<numberOfRows;i++)
			{
				     line = readNext();
				     if (line==null) break;
				     String[] previewLine = new String[numberOfColumns];
				     // Rows with fewer fields than numberOfColumns are left out of the preview,
				     // not padded.
				     if (line.length>=numberOfColumns)
				     {
				    	 for (int j=0;j<numberOfColumns;j++)
				    	 		previewLine[j]=line[j];
				    	 
				    	 previewData.add(previewLine);
				     }
			}
		}
		catch (IOException e) {}
		
		closeFile();
		return previewData;
	}
	
	@Override
	/**Imports the translations in to the temp table
	 */
	public int startImport() {
		if (stringCount==0) return STATUS_IMPORT_DONE;
		
		openFile(fileName);
		setStartRow(DEFAULT_START_ROW);
		readerInitilatized=false;
		
		initializeProgressInImportWindow();
		Integer counter=0,progress=0;
		List<MapleDataset> datasets=new ArrayList<MapleDataset>();
		
		String coldefs=exportTemplateDataObject.getDataValue(Repository.EXPORT_TEMPLATE_COLUMNS);
		// Template column definitions are separated by the section sign (U+00A7).
		String columns[]=coldefs.split("\u00a7");
		 
		 currentLine=null;
		 try {
			 // currentLine is a field because getValueFromImportFile reads it while
			 // addDataToDataSet builds the dataset.
			 while ((currentLine = readNext()) != null) {
		        // Returns 1 when importThread is null. 0 means finished and 2 means failure.
		        if (importThread==null) 
		        {
		        	 closeFile();
		        	return STATUS_IMPORT_STOPPED;
		        }
		        
		        progress=progress+1;
		        // The row argument is 0 because values come from currentLine, not from a row
		        // index.
		        MapleDataset dataSet=addDataToDataSet(columns,0);
				if (dataSet!=null) datasets.add(dataSet);
		      			
				// counter starts at 0 and counts lines since the last batch, so a batch is sent
				// after N+1 lines. With a batch size of 100, the first batch holds up to 101
				// datasets.
				if (counter==numTranslationsInEachBatch) { //We've hit the batch limit
					if (!executeImportBatch(datasets,isPreview,false))
					 {
						closeFile();
						return STATUS_IMPORT_ERROR;
					 }
					datasets.clear();
					counter=0;
					updateProgressInImportWindow(progress);	
				} else counter++;
		        
		     }
		}  
		catch (IOException e) {
			ApplicationEngine.getDesktop().outputMessageBox("Import Failed","Failed to read data on line "+counter.toString()+". The import will end. IO Error: "+e.getMessage());
			e.printStackTrace();
			closeFile();
			return STATUS_IMPORT_ERROR;
		}
		
		catch (Exception e) {
			ApplicationEngine.getDesktop().outputMessageBox("Import Failed","Failed to read data on line "+counter.toString()+". The import will end.");
			closeFile();
			return STATUS_IMPORT_ERROR;
		}
		
		
		if (datasets.size()!=0) {
			if (!executeImportBatch(datasets,isPreview,false)) {
				closeFile();
				return STATUS_IMPORT_ERROR;
			}
		}
		
		//Close the input stream
		closeFile();
		return STATUS_IMPORT_DONE;
	}

	
	@Override
	/**Returns a value for a given column. The value should be extracted from the File. E.g. CSV/RESX Cell, Excel Cell, XML node, etc. */
	public String getValueFromImportFile(int col, int row, String columnName,String id) {
		// col indexes the fields of the line last read, and row is ignored. A col past the end of
		// a short line throws ArrayIndexOutOfBoundsException.
		return currentLine[col];
	}
	
	//********************************* CSV specific fcuntions starts here ***************************************
	/**Opens file for reading
	 */
	private boolean openFile(String fileName){
		try {
			bufferedReader = new BufferedReader(
	        		new InputStreamReader( new FileInputStream(fileName), "UTF8"));
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bufferedReader=null;
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**Closes the reader
	 */
	private void closeFile() {
		try {
			if (bufferedReader!=null) bufferedReader.close();
			bufferedReader=null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public List<String[]> readAll() throws IOException {
		    List<String[]> allElements = new ArrayList<String[]>();
		    while (hasNext) {
		      String[] nextLineAsTokens = readNext();
		      if (nextLineAsTokens != null)
		        allElements.add(nextLineAsTokens);
		    }
		    return allElements;
	}

	/**Reads the next line
	 */
	private String[] readNext() throws IOException {
			String nextLine = getNextLine();
			return hasNext ? parseLine(nextLine) : null;
	}
	
	/**gets the next line and whether a next line exists
	 */
	private String getNextLine() throws IOException {
	      // The first call after readerInitilatized is reset skips startRow physical lines.
	      if (!readerInitilatized) {
	    	  for (int i=0;i<startRow;i++)
	    		  bufferedReader.readLine();  //Skip unwanted rows at the top of the file
	    	  
		      readerInitilatized=true;
		      hasNext=true;
	    }
	    String nextLine = bufferedReader.readLine();
	    if (nextLine == null) {
	      hasNext = false;
	    }
	    return hasNext ? nextLine : null;
	}
		
	/**gets the columns from the current line
	 */
	private String[] parseLine(String nextLine) throws IOException {
	    if (nextLine == null) {
	      return null;
	    }
	
	    List<String> tokensOnThisLine = new ArrayList<String>();
	    StringBuffer sb = new StringBuffer();
	    boolean inQuotes = false;
	    do {
	    	// A quote left open at the end of a line pulls in the next physical line, joined with
	    	// "\n". At end of file the partial token is kept.
	    	if (inQuotes) {
		          // continuing a quoted section, reappend newline
		          sb.append("\n");
		          nextLine = getNextLine();
		          if (nextLine == null)
		            break;
	        }
	        for (int i = 0; i < nextLine.length(); i++) {
	
		          char c = nextLine.charAt(i);
		          if (c == '"') {
			            // this gets complex... the quote may end a quoted block, or escape another quote.
			            // do a 1-char lookahead:
			            if(inQuotes  // we are in quotes, therefore there can be escaped quotes in here.
			                    && nextLine.length() > (i+1)  // there is indeed another character to check.
			                    && nextLine.charAt(i + 1) == '"' // ..and that char. is a quote also.
			                    ) {
			                // we have two quote chars in a row == one quote char, so consume them both and
			                // put one on the token. we do *not* exit the quoted text.
			                sb.append(nextLine.charAt(i + 1));
			                i++;
			            }
			            else {
			                inQuotes = !inQuotes;
			                // A quote at index 3 or later with a non-separator character on both
			                // sides is kept in the value, and it still toggles inQuotes. For
			                // example, He said "hi" ok stays one field with both quotes. Quotes at
			                // index 0 to 2 or at a field edge are dropped.
			                if (i > 2 //not on the bulb of first data column
			                        && nextLine.charAt(i - 1) != separator  // AND the previous character is NOT the separator char.
			                        && nextLine.length() > (i + 1) //AND, not the last data column
			                        && nextLine.charAt(i + 1) != separator //and, not the next character is NOT the separator char
			                        )
			                { 
			                	// a quote inside the value is kept
				                sb.append(c);
			                }
			            }
			      }	  else if (c == separator && !inQuotes) {
			            tokensOnThisLine.add(sb.toString());
			            sb = new StringBuffer(); // start work on next token
		          	} else {
			            sb.append(c);
		          	}
	        	  }
	    	} while (inQuotes);
	    // The last field is always added. An empty line gives one empty field, and "a,b," gives a,
	    // b and an empty third field.
	    tokensOnThisLine.add(sb.toString());
	    return tokensOnThisLine.toArray(new String[0]);
	  }
	
	/**Gets the number of rows in the file
	 * This just opens the file and counts the lines
	 */
	private int countRowsInFile(String fileName) {
		int rows=0;
		try {
			BufferedReader bout=new BufferedReader(new FileReader(fileName));
			while (bout.readLine()!=null)
				rows++;
			
			bout.close();
		} catch (Exception e) 
		{
			System.out.println(e);
			rows=-1;
		}
	return rows;
	}
	
	/**gets the number of columns in the file
	 * File is opened, first row read and then column are count
	 */
	private int countColumnsInFile(String fileName) {
		int iCols=0;
		if (!openFile(fileName)) return -1;
		try {			
			setStartRow(0);
			readerInitilatized=false;
			// With startRow at 0 this reads the header. Its field count after quote handling
			// becomes columnCount.
			String[] firstLine=readNext(); //First is column header
			iCols=firstLine==null ? 0 : firstLine.length;
		} catch (IOException e) {
			e.printStackTrace();
			closeFile();
			return -1;
		}
		closeFile();
		return iCols;
	}
	
	//********************************* CSV specific functions ends here ***************************************

}
