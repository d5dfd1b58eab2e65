/*
 * Represents one record of a named data type: a root field collection named DATASET holds its
 * fields and child collections, alongside an optional JDOM element and a compact-datasets flag.
 * Fields are created through the factory methods, which register them in the root collection under
 * their name.
 */
package com.galdevia.server.common.maple;

import java.util.List;

import org.jdom.Element;

public class MapleDataset
{
	public static final String ELEMENT_DATASET = "DATASET";
	public static final String COMPACT_COL_DELIMITER = "\u00ac\u00ac";

	private String dataTypeName;
	private MapleDataFieldCollection dataFieldCollection = new MapleDataFieldCollection(ELEMENT_DATASET);
	private boolean compactDatasets = false;
	private Element datasetElement = null;

	public MapleDataset(String dataTypeName)
	{
		setDataTypeName(dataTypeName);
	}

	public Element getDatasetElement()
	{
		return datasetElement;
	}

	public void setDatasetElement(Element datasetElement)
	{
		this.datasetElement = datasetElement;
	}
	
	public MapleDataField getDataField(String name)
	{
		return dataFieldCollection.get(name);
	}

	public MapleDataField getDataField(FieldDefinition fieldDefinition)
	{
		return dataFieldCollection.get(fieldDefinition.getName());
	}

	public void addDataField(String name, MapleDataField dataField)
	{
		dataFieldCollection.put(name, dataField);
	}

	/**
	 * Creates a field and registers it, replacing any existing field of the same name, and returns
	 * the new field for further setup.
	 */
	public MapleDataField createDataField(FieldDefinition fieldDefinition, String value)
	{
		MapleDataField dataField = new MapleDataField(fieldDefinition, value);
		dataFieldCollection.put(fieldDefinition.getName(), dataField);
		return dataField;
	}

	public MapleDataField createDataField(String name, String value)
	{
		MapleDataField dataField = new MapleDataField(name, value);
		dataFieldCollection.put(name, dataField);
		return dataField;
	}

	public void setDataTypeName(String dataTypeName)
	{
		// Null becomes an empty string; the constructor also goes through here, so getDataTypeName
		// never returns null.
		this.dataTypeName = dataTypeName != null ? dataTypeName : "";
	}

	public String getDataTypeName()
	{
		return dataTypeName;
	}

	public MapleDataFieldCollection getDataFieldCollection()
	{
		return dataFieldCollection;
	}
	
	/**
	 * Scans the root's children in order and returns the first whose name matches ignoring case,
	 * or null if none does.
	 */
	public MapleDataFieldCollection getChildDataFieldCollection(String name)
	{
		List<MapleDataFieldCollection> childCollections = dataFieldCollection.getChildCollections();
		
		for (int i = 0; i < childCollections.size(); i++)
		{
			MapleDataFieldCollection childCollection = childCollections.get(i);
		
			if (childCollection.getName().equalsIgnoreCase(name))
			{
				return childCollection;
			}
		}
		
		return null;
	}

	/**
	 * Replaces the root collection, so later field lookups and creations use the new one.
	 */
	public void setDataFieldCollection(MapleDataFieldCollection dataFieldCollection)
	{
		this.dataFieldCollection = dataFieldCollection;
	}

	public boolean isCompactDatasets()
	{
		return compactDatasets;
	}

	public void setCompactDatasets(boolean compactDatasets)
	{
		this.compactDatasets = compactDatasets;
	}
}
