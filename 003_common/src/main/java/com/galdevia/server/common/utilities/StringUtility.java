package com.galdevia.server.common.utilities;

import com.galdevia.server.common.utilities.apache.Entities;
import biz.source_code.base64Coder.Base64Coder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String utilities functions
 * 
 */
public final class StringUtility {
	
	private static DateFormat systemDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static GUIDGenerator guidGenerator = new GUIDGenerator();

	// XML formatting strings
	protected static final String XML_NEW_LINE = "\n";

	/**
	 * Replace all occurrences of a string with another.
	 * 
	 * @param source
	 *            String to process and return 
	 * @param replace
	 *            String to be replaced in source
	 * @param replacement
	 *            New string to be inserted in place of replace
	 * @return String
	 */
	 public static String replaceAll(String source, String replace, String replacement) {
		 return replaceAll(source, replace, replacement, true);
	 }
	
	 /**
		 * Replace all occurrences of a string with another.
		 * 
		 * @param source
		 *            String to process and return 
		 * @param replace
		 *            String to be replaced in source
		 * @param replacement
		 *            New string to be inserted in place of replace
		 * @return String
		 */
		 public static String replaceAll(String source, String replace, String replacement, boolean caseSensitive) {
			 // convert to lower case if case insensitive search
			 String sourceText = caseSensitive || source == null ? source : source.toLowerCase();
			 String replaceText = caseSensitive ? replace : replace.toLowerCase();
			 
			 if (sourceText == null)
			 {
				 return null;
			 }
			 int idx = sourceText.lastIndexOf(replaceText);

			 if (idx != -1) {
				 StringBuffer ret =
						 new StringBuffer(source);
				 ret.replace(idx, idx + replaceText.length(),
						 replacement);
				 while ((idx =
						 sourceText.lastIndexOf(replaceText, idx - 1)) != -1) {
					 ret.replace(idx, idx +
							 replaceText.length(), replacement);
				 }
				 sourceText = ret.toString();
				 return sourceText;
			 }
			 return source;
		 }

	 /**
	  * returns a substring between two strings
	  * @param text
	  * @param startsWith
	  * @param endsWith
	  * @return
	  */
	 public static String getSubString(String text, String startsWith, String endsWith, int startIndex) {
		 String subString = null;
		 int start = text.indexOf(startsWith, startIndex);
		 int end = text.indexOf(endsWith, start + startsWith.length());
		 if (start != -1) {
			 start += startsWith.length();
			 if (end != -1) {
				 subString = text.substring(start, end);
			 }
			 else {
				 subString = text.substring(start, text.length());
			 }
		 }
		 
		 return subString;
	 }

	 /**
	  * Replaces any variables in a string with the corresponding system variable.
	  * Variables are marked by enclosing the variable name in percentage (%) characters
	  * @param text
	  * @return Returns the string with any environment variables processed
	  */
	 public static String processEnvironmentVariables(String text) {
		 // get the environment variables
		 Map<String, String> envMap = System.getenv();

		 // process new style registry variables: %=hklm/software/someapp/someval%
		 String strReturnValue = "";
		 if (text.matches(".*%=(.*?)%.*"))
		 {
			 String regex = "%=(.*?)%";
			 Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE
					 | Pattern.DOTALL | Pattern.CANON_EQ);

			 // replace the following text in the construct
			 Matcher m = p.matcher(text);

			 // replace each registry reference with its registry value
			 strReturnValue = text;
			 while (m.find()) {
				 String regValue = "";
				 String variable = text.substring(m.start(), m.end());
				 String strReference = variable.substring(2, variable.length() - 1);
				 
				 // replace any backslashes with forward slashes for uniformity
				 strReference = strReference.replace('\\', '/');
				 // tokenize string
				 String[] refArray = strReference.split("/");
				 
				 if (refArray.length >= 3)
				 {
					 // convert name to HKEY
					 int hkey = WinRegistry.getStringAsHKEY(refArray[0]);
					 String valueName = refArray[refArray.length - 1];
					 
					 // put key back together
					 String key = "";
					 for (int i = 1; i < refArray.length - 1; i++)
					 {
						 key+= refArray[i] + "\\";
					 }
					 // remove last '\'
					 key = key.substring(0, key.length() - 1);
					 
					 try {
						 regValue = WinRegistry.readString(hkey, key, valueName);
						 strReturnValue = strReturnValue.replaceAll(Pattern.quote(variable), Matcher
									.quoteReplacement(regValue));
					 } 
					 catch (Exception e) {
					 }
				 }
			 }
			 
			 // update text with new string with variables that could be replaced replaced
			 text = strReturnValue;
			 return text;
		 }
		 
		 // process the old system variables
		 // enumerate through all the available environment variables
		 for (String key : envMap.keySet()) {
			 String variable = "%" + key + "%";

			 int pos = text.indexOf(variable);
			 if (pos != -1) {
				 String value = envMap.get(key);
				 text = text.replace(variable, value);
			 }
		 }
		 
		 return text;
	 }

	 /**
	  * Calculates the MD5 checksum of the specified file.
	  * @param file
	  * @return
	  */
	 public static String calculateMD5checksum(File file) {
		 String MD5 = "";
		 byte[] buffer = new byte[10000];
		 try {
			 MessageDigest digest = MessageDigest.getInstance("MD5");
			 FileInputStream fin = new FileInputStream(file);
			 int len;
			 try {
				 while ((len = fin.read(buffer)) != -1) {
					 digest.update(buffer, 0, len);
				 }
			 } finally {
				 fin.close();
			 }

			 byte[] hash = digest.digest();
			 MD5 = MD5checksumHashToString(hash);

		 } catch (FileNotFoundException e) {
			 e.printStackTrace();
			 return null;
		 } catch (IOException e) {
			 e.printStackTrace();
			 return null;
		 } catch (NoSuchAlgorithmException e) {
			 e.printStackTrace();
		 }

		 return MD5;
	 }

	 /**
	  * Calculates the MD5 checksum of the specified data.
	  * @param data
	  * @return
	  */
	 public static String calculateMD5checksum(byte[] data) {
		 String MD5 = "";
		 try {
			 MessageDigest digest = MessageDigest.getInstance("MD5");
			 digest.update(data);
			 byte[] hash = digest.digest();
			 MD5 = MD5checksumHashToString(hash);

		 } catch (NoSuchAlgorithmException e) {
			 e.printStackTrace();
		 }

		 return MD5;
	 }

	 /**
	  * Converts the specified MD5 hash to a hex string.
	  * @param hash
	  * @return
	  */
	 public static String MD5checksumHashToString(byte[] hash) {
		 String MD5 = "";

		 StringBuffer hexString = new StringBuffer();
		 for (int i = 0; i < hash.length; i++) {
			 hexString.append(Integer.toHexString(0xFF & hash[i]));
		 }
		 MD5 = hexString.toString();
		 return MD5;
	 }

	 /**
	  * removes white space and punctuations from string
	  * @param str
	  * @param lowercase
	  * @return
	  */
	 public static String stripStringOfWhitspacesAndPunctuations(String str, boolean lowercase) {
		 StringBuilder b = new StringBuilder();

		 for(char c : str.toCharArray()) {
			 if (Character.isLetterOrDigit(c)) {
				 if (lowercase) {
					 b.append(Character.isLowerCase(c) ? c : Character.toLowerCase(c));
				 }
				 else {
					 b.append(c);
				 }
			 }
		 }

		 return b.toString();
	 }
	
	public static Float stringToFloat(String string) {
		try {
			String value = "";
			for (int i = 0; i < string.length(); i++) {
				char c = string.charAt(i);
				if (((c > 47) && (c < 58)) || (c == 46) || (c == '-'))
					value = value + c;
			}
			if (value == "")
				value = "0";
			return Float.parseFloat(value);
		} catch (Exception e) {
			return (float) 0.0;
		}
	}

	public static Byte stringToByte(String string) {
		try {
			String value = numericValue(string);
			return Byte.parseByte(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public static Short stringToShort(String string) {
		try {
			String value = numericValue(string);
			return Short.parseShort(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public static Integer stringToInteger(String string) {
		try {
			String value = numericValue(string);
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public static Long stringToLong(String string) {
		try {
			String value = numericValue(string);
			return Long.parseLong(value);
		} catch (Exception e) {
			return (long) 0.0;
		}
	}

	public static Double stringToDouble(String string) {
		try {
			String value = "";
			for (int i = 0; i < string.length(); i++) {
				char c = string.charAt(i);
				if (((c > 47) && (c < 58)) || (c == 46) || (c == '-'))
					value = value + c;
			}
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0.0;
		}
	}

	/**
	 * returns true if the string equals "true" or a 1.
	 * @param string
	 * @return
	 */
	public static boolean stringToBoolean(String string) {
		if (string == null)
			return false;
		String value = string.trim().toLowerCase();
		if ((value.equals("true")) || (value.equals("1"))) {
			return true;
		} else
			return false;
	}

	public static String numericValue(String string) {
		String value = "";
		if (string == null)
			return "0";
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if (((c > 47) && (c < 58)) || (c == '-'))
				value = value + c;
		}
		if (value.equals("") || (value.equals("-")))
			value = "0";
		return value;
	}

	public static String firstIntegerValue(String string, int pos) {
		String value = "";
		if (string == null)
			return "0";
		for (int i = pos; i < string.length(); i++) {
			char c = string.charAt(i);
			if ((c > 47) && (c < 58) || (c == '-'))
				value = value + c;
			else
				break;
		}

		if (value.equals("") || (value.equals("-")))
			value = "0";
		else {
			int i = value.indexOf('-');
			if (i >= 1)
				value = value.substring(0, i);
		}

		return value;
	}

	public static String charToHexString(char c) {
		String str = "";
		byte[] byteArray = { (byte) (c & 0xFF), (byte) ((c >> 8) & 0xFF) };
		str = str + byteToHexString(byteArray[1]);
		str = str + byteToHexString(byteArray[0]);

		return str;
	}

	public static String byteToHexString(byte byteVal) {
		char[] c = { '0', '0' };

		// low and high nibble
		byte b1 = (byte) (byteVal & 0x0F);
		byte b2 = (byte) ((byteVal >> 4) & 0x0F);

		if (b2 < 10)
			c[0] = (char) (48 + b2);
		else
			c[0] = (char) (65 + (b2 - 10));

		if (b1 < 10)
			c[1] = (char) (48 + b1);
		else
			c[1] = (char) (65 + (b1 - 10));

		return new String(c);
	}

	public static char hexStringToChar(String hexString) {
		char chr = 0;
		byte b;
		String tmpString;

		tmpString = validateHexString(hexString, 4);

		for (int i = 0; i < tmpString.length(); i++) {
			b = (byte) tmpString.charAt(i);
			chr <<= 4;
			b -= 48;
			if (b > 9)
				b -= 7;
			chr |= b & 0xF;
		}

		return chr;
	}

	public static String validateHexString(String hexString, int size) {

		String retStr = "";
		hexString = hexString.toUpperCase();
		int s = hexString.length();

		if (s < size) {
			int pads = size - s;

			for (int i = 0; i < pads; i++) {
				hexString = "0" + hexString;
			}

		} else if (s > size) {
			hexString = hexString.substring(0, size);
		}

		for (int i = 0; i < hexString.length(); i++) {
			char c = hexString.charAt(i);

			if (((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'F')))
				retStr = retStr + c;
			else
				retStr = retStr + "0";
		}

		return retStr;
	}

	public static List<String> getSeparatedStringList(String str, char separator) {
		List<String> stringList = new ArrayList<String>();
		if (str != null) {
			int length = str.length();
			int pos = 0;

			while (pos < length) {
				String value = getString(str, pos, separator);

				if (value == null)
					return stringList;

				pos += value.length() + 1;
				stringList.add(value.trim());

			}
		}

		return stringList;
	}

	public static String getString(String str, int index, char endChar) {
		String string = "";

		char c = str.charAt(index);
		while (c != endChar) {
			string = string + c;
			index++;
			if (index != str.length())
				c = str.charAt(index);
			else {
				if (string.trim().equals(""))
					string = null;

				break;
			}
		}

		return string;
	}

	public static List<String> getSeparatedStringList(String str, String separator) {
		return getSeparatedStringList(str, separator, true);
	}

	public static List<String> getSeparatedStringList(String str, String separator, boolean trimData) {
		List<String> stringList = new ArrayList<String>();
		if (str != null) {
			int length = str.length();
			int pos = 0;

			while (pos < length) {
				String value = getString(str, pos, separator);

				if (value == null)
					return stringList;

				pos += value.length() + separator.length();
				if (trimData) {
					stringList.add(value.trim());
				}
				else {
					stringList.add(value);
				}

			}
		}

		return stringList;
	}

	public static String getString(String str, int index, String endStr) {
		String string = "";

		try {
			char c = str.charAt(index);

			String curStr = str.substring(index, Math.min(index + endStr.length(), str.length()));

			while (endStr.equals(curStr) == false) {
				string = string + c;
				index++;
				if (index == str.length()) {
					if (string.trim().equals(""))
						string = null;
					return string;
				} else
					c = str.charAt(index);

				curStr = str.substring(index, Math.min(index + endStr.length(), str.length()));
			}
		} catch (Exception e) {

		}

		return string;
	}

	/**
	 * returns a calendar object representing a date in the string
	 * 
	 * the date string must follow the format
	 * yyyy-mm-dd
	 * 
	 * @param dateString
	 * @return Calendar
	 */
	public static Calendar stringToCalendar(String dateString) {
		Calendar cal = new GregorianCalendar();
		
		if (!dateString.equals("")) {
			
			String date = dateString.replace('-','/');
			date = date.substring(0, 10);
			
			// parse out the year, month, day
			int year = Integer.parseInt(firstIntegerValue(date, 0 ));
			int month = Integer.parseInt(firstIntegerValue(date, 5));
			int day = Integer.parseInt(firstIntegerValue(date, 8));

			cal.set(year, month - 1, day);
		}
		
		return cal;	
	}

	/***
	 * returns a date formatted as required by sql statments
	 * 
	 * @param year
	 * @param iMonth
	 * @param iDay
	 * @return
	 */
	public static String generateDateString(String year, Integer iMonth,
			Integer iDay) {
		String month = iMonth.intValue() < 10 ? "0" + iMonth.toString()
				: iMonth.toString();
		String day = iDay.intValue() < 10 ? "0" + iDay.toString() : iDay
				.toString();
		return year + "-" + month + "-" + day;
	}
	
	public static String getNowDateAsString() {
		Calendar calendar = Calendar.getInstance();

		Integer year = calendar.get(Calendar.YEAR);
		Integer month = calendar.get(Calendar.MONTH) + 1;
		Integer day = calendar.get(Calendar.DATE);

		return generateDateString(year.toString(), month, day);
	}
	
	public static String getNowTimeAsString() {
		Calendar calendar = Calendar.getInstance();

		Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
		Integer minute = calendar.get(Calendar.MINUTE);
		Integer second = calendar.get(Calendar.SECOND);

		String strHour = hour < 10 ? "0" + hour.toString() : hour.toString();
		String strMinute = minute < 10 ? "0" + minute.toString() : minute.toString();
		String strSecond = second < 10 ? "0" + second.toString() : second.toString();
		return strHour + ":" + strMinute + ":" + strSecond;
	}

	public static String getNowDateTimeAsString() {
		return getNowDateTimeAsString(false);
	}
	
	public static String getNowDateTimeAsString(boolean useLocalFormat) {
		Calendar calendar = Calendar.getInstance();

		Integer year = calendar.get(Calendar.YEAR);
		Integer month = calendar.get(Calendar.MONTH) + 1;
		Integer day = calendar.get(Calendar.DATE);

		String dateTime = generateDateString(year.toString(), month, day) + " " + getNowTimeAsString();
		if (useLocalFormat) {
			// convert date format from db format to local format
			try {
				SimpleDateFormat localDateFormat = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance();

				// prepare date from string
				Date date = null;
				synchronized (systemDateFormat)
				{
					date = systemDateFormat.parse(dateTime);
				}
				
				// get date time string using system format
				return localDateFormat.format(date);
			} catch (ParseException e) {
				// not data in correct format
				return "<date format wrong>";
			}		
		}
			
		return dateTime;
	}
	
	/**
	 * converts the date in the string from the server timezone to the local timezone
	 * @param dateTime
	 * @param serverTimeZone
	 * @param localTimeZone
	 * @return
	 */
	public static String getLocalTime(String dateTime, TimeZone serverTimeZone, TimeZone localTimeZone) {
		// validate date format and perform timezone adjustment
		if (dateTime.length() >= 16) {
			// valid date string
			if (dateTime.length() == 16) {
				// add seconds
				dateTime += ":00";
			}
			// convert date format from db format to local format
			try {
				SimpleDateFormat localDateFormat = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance();

				// prepare date from string
				Date date = null;
				synchronized (systemDateFormat)
				{
					date = systemDateFormat.parse(dateTime);
				}

				// get server to local time diff and add diff to date
				String adjustedDateTime = localDateFormat.format(date);
				localDateFormat.setTimeZone(serverTimeZone);
				Date adjustedDate = localDateFormat.parse(adjustedDateTime);
				
				// get date time string using system format with local timezone
				localDateFormat.setTimeZone(localTimeZone);
				return localDateFormat.format(adjustedDate);
			} catch (ParseException e) {
				// not data in correct format
				e.printStackTrace();
				return "<date format wrong>";
			}
		}
		
		return dateTime;
	}
	
	/**
	 * 
	 * @param dateTime String representaiton of the date
	 * @return null if not valid strting otherwise returns a Date object representing the data
	 */
	public static Date getDateFromString(String dateTime) throws ParseException {
		Date date = null;
		// validate date format
		if (dateTime.length() >= 16) {
			// valid date string
			if (dateTime.length() == 16) {
				// add seconds
				dateTime += ":00";
			}
			synchronized (systemDateFormat)
			{
				date = systemDateFormat.parse(dateTime);
			}
		}
		
		return date;
	}
	
	public static String trimString(String string, int length) {
		if (string.length() > length)
			string = string.substring(0, length);

		return string;
	}

	// TODO: '-' and '_' needs too be fixed
	public static Integer countWords(String text) {
		Integer wordCount = 0;
		boolean wordStarted = false;
		boolean wordEnded = false;
		Integer len = text.length();

		// count words by parsing through the string char bey char counting
		// words seperated by space, vertical tab or linestopp
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);

			// check for ending characters if word started
			if ((c == '\n') || (c == 0x0B) || (c == '\r') || (c == ' '))
				if (wordStarted)
					wordEnded = true;
				else
					;
			else
				// word started
				wordStarted = true;

			// check if the word started and ended, if so update word count
			if (wordEnded && (wordStarted)) {
				wordCount++;
				wordStarted = false;
				wordEnded = false;
			}
		}

		// if we finish with a word still started then it valid as a word
		if (wordStarted)
			wordCount++;

		return wordCount;
	}

	/**
	 * reads a text file
	 * - uses bufferd reader for speed
	 * 
	 * @param file
	 * @return String with contents of file
	 * @throws IOException
	 */
	public static String readStringFromFile(File file) throws IOException {
		return readStringFromFileReader(new FileReader(file));
	}
	
	public static String readStringFromFile(String fullPathFilename) throws IOException {
		return readStringFromFileReader(new FileReader(fullPathFilename));
	}
	
	public static String readStringFromFileReader(FileReader reader) throws IOException {
		BufferedReader buffReader = new BufferedReader(reader);
		
		return readStringFromFileReader (buffReader); 
	}
	
	
	public static String readStringFromFile(File file, String encoding) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file),encoding)); 
		return readStringFromFileReader (bufferedReader); 
	}
	
	
	public static String readStringFromFileReader (BufferedReader buffReader) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		char[] buf = new char[1024];
		int numRead = 0;
		try {
			while ((numRead = buffReader.read(buf)) != -1) {
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
				buf = new char[1024];
			}
		} finally {
			buffReader.close();
		}
		return fileData.toString();		
		
	}

	public static void writeStringToFile(String contents, String fullPathFilename) throws IOException {
		File file = new File(fullPathFilename);
		writeStringToFile(contents, file, null, false);
	}
	
	public static void writeStringToFile(String contents, File file, boolean append) throws IOException {
		writeStringToFile(contents, file, null, append);
	}

	public static void writeStringToFile(String contents, File file, String charset, boolean append) throws IOException {
		BufferedWriter writer = null;
		if (charset != null)
		{
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), charset));
		}
		else
		{
			writer = new BufferedWriter(new FileWriter(file, append));
		}
		try {
			writer.write(contents);
			writer.flush();
		} finally {
			writer.close();
		}
	}

	/**
	 * reads from an input stream and writes the contents to a file
	 * @param in
	 * @param file
	 * @throws IOException
	 */
	public static void writeStreamToFile(InputStream in, File file) throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len = in.read(buffer);
			while (len != -1) {
				out.write(buffer, 0, len);
				len = in.read(buffer);
			}
		}
		finally
		{
			in.close();
			if (out != null)
				out.close();			
		}
	}

	/**
	 * Count the number of time the specified string occurs in the specified
	 * file
	 * 
	 */
	public static int countStringsOccurrencesInFile(String fileName,
			String searchFor) {

		int searchLength = searchFor.length();
		int searchCount = 0;
		try (BufferedReader bout = new BufferedReader(
					new FileReader(fileName))) {

			String ffline = null;
			while ((ffline = bout.readLine()) != null) //read line by line
			{
				for (int searchIndex = 0; searchIndex < ffline.length();) //search the read line contents
				{
					int index = ffline.indexOf(searchFor, searchIndex); //check the index of the searchfor word.
					if (index != -1) {
						searchCount++; //update the count if the line contains searchfor word
					} // end if
					else
						break;
					searchIndex = index + searchLength;
				}// end for
			}// end while

			return searchCount;// return the count
		} // end try
		catch (Exception e) {
			System.out.println(e);
			return -1;
		} // end catch
	}

	/**
	 * uniforms text format
	 * converts all line endings to CRLF's and returns the text as UTF8 bytes
	 * @param text
	 * @return
	 */
	public static byte[] uniformStringTextFormatUTF8(String text) {
		byte[] byteText = null;

		if (text.indexOf('\r') != -1 || text.indexOf('\n') != -1) {
			text = text.replaceAll("\r\n", "\n");
			text = text.replaceAll("\r", "\n");
			text = text.replaceAll("\n", "\r\n");
		}
		try {
			byteText = text.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return byteText;
	}

	/**
	 * Count the number of words in a string
	 * 
	 * @param text
	 * @return number of words found in string
	 */
	public static int countWordsInString(String text) {
		int wordCount = 0;

		boolean wordStarted = false;
		boolean wordEnded = false;
		Integer len = text.length();

		// count words by parsing through the string char bey char counting
		// words seperated by space, tab or linestopp
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);

			// check for ending characters if word started
			if ((c == '\r') || (c == '\t') || (c == '\n') || (c == ' '))
				if (wordStarted)
					wordEnded = true;
				else
					;
			else
				// word started
				wordStarted = true;

			// check if the word started and ended, if so update word count
			if (wordEnded && (wordStarted)) {
				wordCount++;
				wordStarted = false;
				wordEnded = false;
			}
		}

		// if we finish with a word still started then it valid as a word
		if (wordStarted)
			wordCount++;

		return wordCount;
	}
	
	public static String generateGUID() {
		synchronized (guidGenerator) {
			return guidGenerator.generateGUID(false);
		}
	}

	/**
	 * a start element tag, will append newline char '\n' to buffer
	 * @param elementName
	 * @param text
	 * @param attribute
	 * @param indents
	 * @param buffer
	 */
	public static void appendXMLElementStart(String elementName, String text,
			String attribute, Integer indents, StringBuffer buffer) {
		// it is assumed that if there is text, there is an end element, so no need to include element end
		appendXMLElement(elementName, text, attribute, indents, false, buffer);
		buffer.append(XML_NEW_LINE);
	}
	
	
	public static void appendXMLElement(String elementName, String text,
			String attribute, Integer indents, StringBuffer buffer) {
		appendXMLElement(elementName, text, attribute, indents, true, buffer);
	}

	/**
	 * Creates a row in a xml data file
	 * 
	 * @param elementName
	 *            The name of the element
	 * @param text
	 *            The text value of the element
	 * @param attribute
	 *            The attribute name and value as it is to appear in the element, or null
	 * @param indents
	 *            The number of indents before the element, or null for no formatting
	 * @param inclueElementEnd
	 *            Whether the end tag is appended
	 * @param buffer
	 *            The xml string buffer where the result is placed
	 */
	public static void appendXMLElement(String elementName, String text,
			String attribute, Integer indents, boolean inclueElementEnd, StringBuffer buffer) {
		// XML encode text
		String xmlSafeText = formatAsSafeXML(text);
		
		if (indents != null) {
			String NEW_LINE = "\n";
			// add indents
			for (int i = 0; i < indents; i++)
				buffer.append("  ");

			if (attribute == null) {
				buffer.append("<" + elementName + ">");
				buffer.append(xmlSafeText);
				// end tag should be included excefpt if a '\n' has already been
				// added
				if (inclueElementEnd)
					buffer.append("</" + elementName + ">" + NEW_LINE);
			} else {
				buffer.append("<" + elementName + " " + attribute + ">");
				buffer.append(xmlSafeText);
				if (inclueElementEnd)
					buffer.append("</" + elementName + ">" + NEW_LINE);
			}
		} else {
			if (attribute == null) {
				buffer.append("<" + elementName + ">");
				buffer.append(xmlSafeText);
				if (inclueElementEnd)
					buffer.append("</" + elementName + ">");
			} else {
				buffer.append("<" + elementName + " " + attribute + ">");
				buffer.append(xmlSafeText);
				if (inclueElementEnd)
					buffer.append("</" + elementName + ">");
			}
		}
	}

	/**
	 * appends a xml element end tag and if not null prepends it with the given number of indents as to format it.
	 * @param elementName
	 * @param indents The number of indents before the string to be added
	 * @param buffer
	 */
	public static void appendXMLElementEnd(String elementName,
			Integer indents, StringBuffer buffer) {
		if (indents != null) {
			// add indents
			for (int i = 0; i < indents; i++)
				buffer.append("  ");

			buffer.append("</" + elementName + ">" + XML_NEW_LINE);
		} else
			// do not append newline char
			buffer.append("</" + elementName + ">");
	}

	/**
	 * formats data string to be XML safe
	 * 
	 * - replaces items which will effect the parsing of the XML table (such as
	 * '&' and '<>')
	 * 
	 * @return String Safe xml string
	 */
	public static String formatAsSafeXML(String text) {
		String safeXMLText = text;

		if (safeXMLText == null)
			return "";
		
		return Entities.XML.escape(text);
	}
	
	/**
	 * converts an object instance into a base64 encoded string
	 * @param object implementing java.io.Serializable
	 * @return
	 */
	public static String objectToBase64String(Object object) {
		String encodedString = null;

		// write object to output stream
		ObjectOutput output = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			output = new ObjectOutputStream(baos);
			output.writeObject(object);
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		// encode
		if (output != null)
		{
			try {
				char[] chars = Base64Coder.encode(baos.toByteArray());
				encodedString = new String(chars);
				output.close();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return encodedString;
	}
	
	/**
	 * converts a base64 encoded string to object by decoding it and create object from stream
	 * @param base64String
	 * @return
	 */
	public static Object base64StringToObject(String base64String) {
		Object object = null;
		byte[] objectData = Base64Coder.decode(base64String.toCharArray());
		
		// convert to object
		try {
			InputStream bais = new ByteArrayInputStream(objectData);
			ObjectInput input = new ObjectInputStream(bais);
			object = input.readObject();
		} catch (ClassNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		
		return object;
	}
	
	/**
	 * pads the text with spaces to ensure the string is of atleast 'length' chars
	 * @param text
	 * @param length
	 * @return
	 */
	public static String padText(String text, int length) {
		return padText(text, length, " ", false);
	}
			
	/**
	 * pads the text using 'padCharacter' to ensure the string is of atleast 'length' chars
	 * @param text
	 * @param length
	 * @param padCharacter
	 * @param inverted pads in front of the text if true
	 * @return
	 */
	public static String padText(String text, int length, String padCharacter, boolean inverted) {

		int textLength = text.length();

		// check if text exceeds padded length
		if (textLength > length)
			return text.substring(0, length);

		// pad text
		StringBuffer buffText = new StringBuffer(text);
		for (int i = textLength; i < length; i++)
		{
			if (inverted) {
				buffText.insert(0, padCharacter);
			}
			else {
				buffText.append(padCharacter);
			}
		}
		
		return buffText.toString();
	}
	
}
