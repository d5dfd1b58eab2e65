package com.galdevia.client.wizard.translationImportWizard.translationImporter;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.importers.ImportManagerInterface;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/** Imports Translation data from a XML (resx) import file
 *
 */
public class TranslationImporterXML extends TranslationImporter{	
	private BufferedReader bufferedReader; //Used for xml
	
	//XML import specific    
	private String currentDataElement;
	public TranslationImporterXML(String fileName, DataObject translationExportDataObject,ImportManagerInterface importManager,int numTranslationsInEachBatch,boolean isPreview) {
		super(fileName,translationExportDataObject,importManager,numTranslationsInEachBatch,isPreview);
		
		//Count strings
		ApplicationEngine.getDesktop().showWaitMessage("Please wait, counting strings in file...");
		// Counts the same "<data name=" marker that getNextDataElement searches for. The count
		// bounds the loop in startImport.
		stringCount=StringUtility.countStringsOccurrencesInFile(fileName,"<data name=");
		ApplicationEngine.getDesktop().hideWaitMessage();
	}
	
	@Override
	/**Returns a list of rows for a preview grid
	 */
	public List<String[]> getPreviewData(int numberOfRows, int numberOfColumns,List<String> columnNames) {
		//Create my list and set the maximum size for items
		List<String[]> previewData = new ArrayList<String[]>();
		if (!openFile(fileName)) return null;
		// When fewer strings exist than requested, stringCount rows are used. For example, 5
		// strings with 10 requested gives a preview of 5.
		numberOfRows=stringCount>numberOfRows ? numberOfRows:stringCount;
		
		for (int i=0;i<numberOfRows;i++) { //Cycle through required number of import rows
			String[] previewRow = new String[numberOfColumns];
			String dataElement=getNextDataElement();
			for (int j=0;j<numberOfColumns;j++) { //Cycle through columns
				previewRow[j]=getElementValue(dataElement,columnNames.get(j));
			}
			previewData.add(previewRow);
		}
		closeFile();
		return previewData;
	} 
	
	@Override
	/**Imports the translations in to the temp table
	 */
	public int startImport() {
		if (stringCount==0) return STATUS_IMPORT_DONE;
		
		openFile(fileName);
		
		initializeProgressInImportWindow();
		int counter=0;
		
		String coldefs=exportTemplateDataObject.getDataValue(Repository.EXPORT_TEMPLATE_COLUMNS);
		String columns[]=coldefs.split("\u00a7");
		List<MapleDataset> datasets=new ArrayList<MapleDataset>();
		
		// Loops stringCount times, not until end of file. A null element is skipped but still
		// counts toward the batch.
		for (int i=0;i<stringCount;i++) {
			if (importThread==null) {
				closeFile();
				return STATUS_IMPORT_STOPPED;
			}
			
			currentDataElement=getNextDataElement();
			if (currentDataElement!=null) {
				// row is unused here. Values are read from currentDataElement, so it must be set
				// first.
				MapleDataset dataSet=addDataToDataSet(columns,0);
				if (dataSet!=null) datasets.add(dataSet);
			}
			
			// counter starts at 0, so a batch is sent after numTranslationsInEachBatch+1 elements.
			if (counter==numTranslationsInEachBatch) { //We've hit the batch limit
				if (!executeImportBatch(datasets,isPreview,false)) {
					closeFile();
					return STATUS_IMPORT_ERROR;
				}
				
				datasets.clear();
				counter=0;
				updateProgressInImportWindow(i);
			} else counter++;
			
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
	/**Returns a value for a given column. The value should be extracted from the string data from the file read. E.g. CSV/RESX Cell, Excel Cell, XML node, etc. */
	public String getValueFromImportFile(int col, int row, String columnName,String id) {
		// col and row are ignored. The value is looked up using columnName as a tag name.
		String value=getElementValue(currentDataElement,columnName);
		return replaceXMLCharacters(value);
	}
	
	/** This function will unescape any xml characters that have been escaped for xml */
	private String replaceXMLCharacters(String value) {
		// Only these five named entities are unescaped. A null value becomes an empty string.
		if (value == null) return "";
		if (value.indexOf("&lt;") != -1)
		value = value.replaceAll("&lt;", "<");
		if (value.indexOf("&gt;") != -1)
		value = value.replaceAll("&gt;", ">");
		if (value.indexOf("&apos;") != -1)
		value = value.replaceAll("&apos;", "'");
		if (value.indexOf("&quot;") != -1)
		value = value.replaceAll("&quot;", "\"");
		// &amp; last, so an escaped entity is not unescaped twice
		if (value.indexOf("&amp;") != -1)
		value = value.replaceAll("&amp;", "&");
		return value;
	}
	

	
	//********************************* XML specific fcuntions starts here ***************************************
	
	/**Opens the file for reading
	 */
	private boolean openFile(String fileName) {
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
	
	/**closes the file
	 */
	private void closeFile() {
		try {
			bufferedReader.close();
			bufferedReader=null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**Gets the next set of XML data in the file
	 */
    private String getNextDataElement(){
        String elementData=null;
        String startOfDataName="<data name=";
        String endOfDataName="</data>";
        
        try {
                int index=-1;
                String ffline=null;
                
                while((ffline=bufferedReader.readLine())!=null) { //Read until the next XML <Data name> 
					index=ffline.indexOf(startOfDataName);
					
					// Lines before an opening "<data name=" are skipped. The opening line starts
					// the element.
					if (index!=-1) {
						elementData=ffline;
						if (ffline.indexOf(endOfDataName,index)!=-1) return elementData;
					}
					else 
						elementData=null; //Make sure there no break in the xml data between </data<data name>
					
					// Following lines are appended without line breaks until one contains
					// "</data>", so line breaks inside a value are lost.
					if (elementData!=null) { //Load the xml data until we get </data>
						while ((ffline=bufferedReader.readLine())!=null) {
							index=ffline.indexOf(endOfDataName);
							if (index!=-1) {
								elementData=elementData+ffline;
								return elementData;
							} else 
								elementData=elementData+ffline;
						}
					}
				}
         } catch (Exception e)
       	 	{
         		// Read errors return null, and startImport skips a null element.
         		System.out.println(e);
         		return null;
       	 	}
         // At end of file this is null, or a partial element if "</data>" was never found.
         return elementData;
  }	
    
    private String getElementValue(String dataElement,String elementName){
    	// For the column "value" this reads the text between <value> and </value>.
    	String translation=StringUtility.getSubString(dataElement,"<"+elementName+">","</"+elementName+">",0);
    	if (translation==null) translation="";
		return translation;
    }
  //********************************* XML specific functions ends here ***************************************

}
