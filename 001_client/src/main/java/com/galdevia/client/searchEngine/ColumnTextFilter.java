/*
 * A mutable holder for a column text filter: the text to match, the FieldDefinition of the column
 * it applies to, and whether the match must be exact. It only stores these values and returns them
 * unchanged.
 */
package com.galdevia.client.searchEngine;

import com.galdevia.server.common.maple.FieldDefinition;

public class ColumnTextFilter 
{
	// Data members
	private String textToMatch;
	private FieldDefinition fieldDefinition;
	/**
	 * When false, the filter is not exact. Which looser matching rule applies is left to the code
	 * that reads the filter.
	 */
	private boolean exactMatch; 
	
	public ColumnTextFilter( String textToMatch, FieldDefinition fieldDefinition, boolean exactMatch )
	{
		this.textToMatch = textToMatch;
		this.fieldDefinition = fieldDefinition;
		this.exactMatch = exactMatch;
	}
	
	public String getTextToMatch()
	{
		return textToMatch;
	}
	
	public void setTextToMatch( String text )
	{
		this.textToMatch = text;
	}
	
	public FieldDefinition getFieldDefinition()
	{
		return fieldDefinition;
	}
	
	public void setFieldDefinition( FieldDefinition fieldDefinition )
	{
		this.fieldDefinition = fieldDefinition;
	}
	
	public boolean isExactMatch() 
	{
		return exactMatch;
	}

	public void setExactMatch( boolean exactMatch) 
	{
		this.exactMatch = exactMatch;
	}
}
