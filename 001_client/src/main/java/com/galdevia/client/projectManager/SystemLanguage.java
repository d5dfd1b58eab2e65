package com.galdevia.client.projectManager;

/**
 * One row of the server's SystemLanguage table: language code (e.g. "en"), country code (e.g.
 * "US") and the display name.
 */
public class SystemLanguage
{
	private final String languageCode;
	private final String countryCode;
	private final String languageName;

	public SystemLanguage(String languageCode, String countryCode, String languageName)
	{
		this.languageCode = languageCode;
		this.countryCode = countryCode;
		this.languageName = languageName;
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public String getLanguageName()
	{
		return languageName;
	}
}
