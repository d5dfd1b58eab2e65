package com.galdevia.client.converters;

import com.galdevia.server.common.utilities.StringUtility;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class converts Apple .strings files to .csv files.
 * A filename to convert or a folder where the conversion of all included .string files can be handled is required.
 */
public class StringsToCSV_converter {
	
	/**
	 * Converts the input file (can be either a folder or a single file).
	 * @param inputFile name of the file or folder. If a folder is specified, all the files with the extension .strings will be converted.
	 * @return true if the conversion finished successful; returns otherwise false.
	 */
	public boolean convert(String inputFile){
		File fileStrings = new File(inputFile);
		
		if( !fileStrings.exists() ){
			System.err.println("File doesn't exist!");
			return false;
		}
		
		/*
		 * Check if we need to handle a folder or a single file
		 */
		if( fileStrings.isDirectory() ){
			// Only the direct entries of the folder are scanned. Subfolders are not searched.
			File[] files = fileStrings.listFiles();
			for( int i = 0; i < files.length; i++ ){
				File file = files[i];
				
				/*
				 * Check if its a .strings file
				 */
				String fileName = file.getName();
				int idx = fileName.lastIndexOf('.');
				// A name without a dot is skipped. The extension check ignores case, so ".STRINGS"
				// files are converted too.
				if( idx > -1 ){
					String extension = fileName.substring(idx + 1);
					if( "strings".equalsIgnoreCase(extension) ){
						convertFile(file);
					}
				}
			}
			
			// Returns true for a folder even when some files inside it failed to convert.
			return true;
		}
		else{
			return convertFile(fileStrings);
		}
	}
		
	
	/**
	 * Converts one .strings file
	 * @param inputFile Reference to the .strings file
	 * @return true if the conversion finished successful; returns otherwise false.
	 */
	public boolean convertFile(File inputFile){
		try{
			String inputData = StringUtility.readStringFromFile(inputFile, "UTF8");
			// Escaped quotes (\") are swapped for a placeholder so the quote matching in the regex
			// does not stop at them. They come back at the end as doubled quotes, which is how CSV
			// escapes a quote.
			inputData = inputData.replaceAll("\\\\\"", "§");
			
			StringBuffer outputData = new StringBuffer();
			
			// An entry is a quoted or bare identifier, '=' and the first quoted value, so the ';',
			// line breaks and comments between entries are not taken into the identifier. DOTALL
			// lets a value span several lines. For example, "key" = "Hi \"you\"" becomes the row
			// "key","Hi ""you""".
			// Block and line comments are matched first and skipped, so pairs inside them are not emitted.
			String regex = "(/\\*.*?\\*/|//[^\\r\\n]*)|(\"[^\"]*\"|[^\\s;\"=]+)\\s*=(.*?)\"(.*?)\"";
			
			Pattern p = Pattern.compile(regex, Pattern.CANON_EQ | Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(inputData);
			
			//Add header
			outputData.append("\"identifierName\",\"text\"\r\n");
			
			// For every match found
			while(m.find()){
				if( m.group(1) != null ){
					continue;
				}
				String stringRow = inputData.substring(m.start(), m.end());
				String identifier = stringRow.substring(0,stringRow.indexOf("=")).trim();
				String stringText = stringRow.substring(stringRow.indexOf("=")+1).trim();
				identifier = identifier.replaceAll("\"","");
				stringText = stringText.replaceAll("\"","");
				stringText = stringText.replaceAll("§","\"\"");
				outputData.append("\"" + identifier + "\",\"" + stringText + "\"\r\n");
			}
			
			// The output is written next to the input with ".csv" appended, e.g.
			// Localizable.strings becomes Localizable.strings.csv.
			File outputFile = new File(inputFile.getAbsolutePath() + ".csv");
			
			StringUtility.writeStringToFile(outputData.toString(), outputFile, "UTF8", false);
			
			return true;
		}catch (Exception e) {
			System.err.println("An Exception occured: " + e.getMessage());
			return false;
		}
	}
}
