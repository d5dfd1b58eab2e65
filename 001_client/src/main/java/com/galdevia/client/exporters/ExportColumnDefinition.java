/*
 * Describes one export column, as parsed by StringExporter, by a name, a language code and a
 * country code, plus a description that is filled in later.
 */
package com.galdevia.client.exporters;

public class ExportColumnDefinition
{
	private String columnName;
	private String langaugeCode;
	private String countryCode;
	/**
	 * StringExporter fills this in only while it is still empty.
	 */
	private String description = "";

	public ExportColumnDefinition(String columnName, String langaugeCode, String countryCode)
	{
		this.columnName = columnName;
		this.countryCode = countryCode;
		this.langaugeCode = langaugeCode;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public String getLangaugeCode()
	{
		return langaugeCode;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

}
