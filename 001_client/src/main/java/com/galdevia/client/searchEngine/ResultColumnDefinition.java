package com.galdevia.client.searchEngine;

import com.galdevia.server.common.maple.FieldDefinition;

public class ResultColumnDefinition 
{
	// Data members
	private FieldDefinition fieldDefinition;
	private boolean hidden;
	private boolean editable;
	private int sortOrder;
	private int sortType;
	private int width;
	private int order;
	
	public ResultColumnDefinition( FieldDefinition fieldDefinition, boolean hidden, boolean editable,
			                       String id, int sortOrder, int sortType, int width, int order )
	{
		// setId is applied to the object returned by clone(), not to the passed definition.
		// fieldDefinition must not be null because it is dereferenced here.
		this.fieldDefinition = fieldDefinition.clone();
		this.hidden = hidden;
		this.editable = editable;
		this.fieldDefinition.setId( id );
		this.sortOrder = sortOrder;
		this.sortType = sortType;
		this.width = width;
		this.order = order;
	}
	
	public FieldDefinition getFieldDefinition()
	{
		return fieldDefinition;
	}

	public String getColumnName()
	{
		if ( fieldDefinition == null )
		{
			return "";
		}
		
		return fieldDefinition.getName();
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public String getId()
	{
		if ( fieldDefinition == null )
		{
			return null;
		}
		
		return fieldDefinition.getId();
	}
	
	public int getSortOrder() 
	{
		return sortOrder;
	}

	public void setSortOrder( int sortOrder ) 
	{
		this.sortOrder = sortOrder;
	}

	public int getSortType() 
	{
		return sortType;
	}

	public void setSortType( int sortType ) 
	{
		this.sortType = sortType;
	}

	public int getWidth() 
	{
		return width;
	}

	public void setWidth( int width ) 
	{
		this.width = width;
	}

	public int getOrder()
	{
		return order;
	}

	public void setOrder( int order ) 
	{
		this.order = order;
	}
	
	/**
	 * Compare the column name and its id; this is made because we have duplicate column names possible
	 * when there are duplication columns or custom fields
	 * 
	 * @param columnName column name
	 * @param id column id
	 * 
	 * @return true if the parameters equal true of the resultColumnDefinition, otherwise false
	 */
	public boolean compare( String columnName, String id )
	{
		// With a null id only names are compared, so any column with that name matches whatever
		// its id. columnName must not be null in either branch.
		if ( id == null )
		{
			if ( columnName.equals( getColumnName() ) )
			{
				return true;
			}
		}
		else 
		{
			// getId() may be null, and then equals() returns false rather than throwing.
			if ( columnName.equals( getColumnName() ) &&
			    id.equals( getId() ) )
			{
				return true;
			}
		}
		
		return false;
	}
}
