/*
 * Loads one language's text from a CSV file into a map from key to text and serves lookups from
 * it. setLanguage must succeed before getText returns anything but an empty string, and the
 * readiness flag is static, so it is shared by every instance. The file name is path + base name +
 * "." + language + country, e.g. base "text" with "en" and "US" gives text.enUS.
 */
package com.galdevia.server.common.localization;

import com.galdevia.server.common.utilities.CSVParser;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Localizor
{
	private String localFileBaseName;
	private String localFilePath;
	private static boolean isInitialized = false;
	private Map<String, String> localizedStrings = new HashMap<String, String>();

	public Localizor(String localFileBaseName, String localFilePath)
	{
		this.localFileBaseName = localFileBaseName;
		this.localFilePath = StringUtility.replaceAll(localFilePath, "\\", "/");

		// Ensures the path ends in a slash so setLanguage can append the file name directly.
		if (this.localFilePath.charAt(this.localFilePath.length() - 1) != '/')
		{
			this.localFilePath += "/";
		}
	}

	public boolean setLanguage(String language, String country)
	{
		CSVParser csvParser = new CSVParser();

		// Clears old entries and the flag first, so a failed load leaves no language active.
		localizedStrings.clear();
		isInitialized = false;

		if (!csvParser.openFile(new File(localFilePath + localFileBaseName + "." + language + country)))
		{
			return false;
		}

		try
		{
			String[] line;
			while ((line = csvParser.readNext()) != null)
			{
				// The first column is the key and the second the text; a repeated key keeps the
				// later row.
				localizedStrings.put(line[0], line[1]);
			}

			isInitialized = true;
		}
		catch (IOException e)
		{
			// On a read error the flag stays false, so rows read so far remain in the map but
			// getText ignores them.
			e.printStackTrace();
		}

		csvParser.closeFile();

		return isInitialized;
	}

	public static boolean isInitialized()
	{
		return isInitialized;
	}

	public String getText(String id)
	{
		String text;

		if (!isInitialized)
		{
			return "";
		}

		text = localizedStrings.get(id.toString());

		return text;
	}

	public String getText(String id, Object... args)
	{
		if (!isInitialized)
		{
			return "";
		}

		String text = localizedStrings.get(id.toString());

		return String.format(text, args);
	}
}
