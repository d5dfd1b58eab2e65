/*
 * Groups named fields in a map keyed by field name and holds an ordered list of child collections,
 * so collections can nest into a tree. The FieldDefinition overloads key by the definition's name
 * and reach the same entries as the String overloads.
 */
package com.galdevia.server.common.maple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapleDataFieldCollection
{
	private String name;
	private Map<String, MapleDataField> dataFields = null;
	private List<MapleDataFieldCollection> childCollections = null;

	public MapleDataFieldCollection(String name)
	{
		this(name, new HashMap<String, MapleDataField>());
	}

	/**
	 * Stores the given map itself, so changes made through either reference are seen by both; the
	 * child list always starts empty.
	 */
	public MapleDataFieldCollection(String name, Map<String, MapleDataField> dataFields)
	{
		this.name = name;
		this.dataFields = dataFields;
		childCollections = new ArrayList<MapleDataFieldCollection>();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public MapleDataField get(FieldDefinition fieldDefinition)
	{
		return dataFields.get(fieldDefinition.getName());
	}

	public MapleDataField get(String name)
	{
		return dataFields.get(name);
	}

	public void remove(FieldDefinition fieldDefinition)
	{
		dataFields.remove(fieldDefinition.getName());
	}

	public void remove(String name)
	{
		dataFields.remove(name);
	}

	/**
	 * Empties the fields and the child list but keeps the name.
	 */
	public void clear()
	{
		dataFields.clear();
		childCollections.clear();
	}

	public MapleDataField put(FieldDefinition fieldDefinition, MapleDataField dataField)
	{
		return dataFields.put(fieldDefinition.getName(), dataField);
	}

	/**
	 * Returns the field previously stored under that name, or null if there was none.
	 */
	public MapleDataField put(String name, MapleDataField dataField)
	{
		return dataFields.put(name, dataField);
	}

	public Map<String, MapleDataField> getDataFields()
	{
		return dataFields;
	}

	public void setDataFields(Map<String, MapleDataField> dataFields)
	{
		this.dataFields = dataFields;
	}

	public List<MapleDataFieldCollection> getChildCollections()
	{
		return childCollections;
	}

	public void addChildCollections(MapleDataFieldCollection childCollection)
	{
		childCollections.add(childCollection);
	}
}
