/*
 * Describes a field by name, data type, length, optional description and id, and defines identity
 * by name alone. MapleDataField and the collection classes use the name as the map key, so two
 * definitions with equal names address the same entry.
 */
package com.galdevia.server.common.maple;

import java.io.Serializable;

public class FieldDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private FieldDataTypes dataType;
	private int length;
	private String description;
	private String id;
	
	public FieldDefinition(String name, FieldDataTypes dataType, int length)
	{
		// Defaults the description to an empty string and the id to null.
		initialize(name, dataType, length, "", null);
	}

	public FieldDefinition(String name, FieldDataTypes dataType, int length, String description)
	{
		initialize(name, dataType, length, description, null);
	}
	
	public FieldDefinition(String name, FieldDataTypes dataType, int length, String description, String id)
	{
		initialize(name, dataType, length, description, id);
	}

	private void initialize(String name, FieldDataTypes dataType, int length, String description, String id)
	{
		this.name = name;
		this.dataType = dataType;
		this.length = length;
		this.description = description;
		this.id = id;
	}
	
	/**
	 * Builds a new object through the five-argument constructor rather than Object.clone, carrying
	 * over all five fields; the strings and the enum constant are shared, not duplicated.
	 */
	@Override
	public FieldDefinition clone()
	{
		return new FieldDefinition(name, dataType, length, description, id);
	}
	
	public String getName()
	{
		return name;
	}

	public FieldDataTypes getDataType()
	{
		return dataType;
	}

	public Integer getLength()
	{
		return length;
	}

	public String getDescription()
	{
		return description;
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id) { this.id = id; }

	@Override
	public String toString()
	{
		return name;
	}
	
	/**
	 * Equal to another definition or to a String with the same name, ignoring type, length,
	 * description and id. hashCode uses the same name, so equal definitions hash alike.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object instanceof FieldDefinition)
		{
			FieldDefinition fieldDefinition = (FieldDefinition)object;
			
			return name.equals(fieldDefinition.getName());
		}
		else if (object instanceof String)
		{
			String string = (String)object;
			
			return name.equals(string);
		}
		
		return super.equals(object);
	}

	@Override
	public int hashCode()
	{
		return name == null ? 0 : name.hashCode();
	}
}
