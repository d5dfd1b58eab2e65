/*
 * Holds one request against a named object: its statement type, task name, version, a WHERE field
 * collection and an OBJECT field collection, plus the JDOM element it came from. Callers fill the
 * two collections through the create methods. Each of these either stores a literal value or
 * builds a field with an empty value that names another field through refFieldName. The result
 * side starts empty: datasets stay null until setDatasets is called and the resultset until
 * createResultset is called. toString prints the source element as indented XML.
 */
package com.galdevia.server.common.maple;

import java.util.List;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class MapleStatement
{
	/**
	 * The numeric ids run 0 to 4 and then 7, so an id is not the ordinal; use getId rather than
	 * ordinal() when a number is needed.
	 */
	public enum StatementTypes
	{
		UNSPECIFIED (0, "UNSPECIFIED"),
	    GET (1, "GET"),
	    INSERT (2, "INSERT"),
	    UPDATE (3, "UPDATE"),
	    DELETE (4, "DELETE"),
	    TASK (7, "TASK");
				
		private final int id;
		private final String name;

		StatementTypes(int statementType, String statementTypeName)
		{
			id = statementType;
			name = statementTypeName;
		}

		public int getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		/**
		 * Trims the argument and compares it case-insensitively with each name in declaration
		 * order, so " get " yields GET. A name that matches nothing gives null, not UNSPECIFIED,
		 * and a null argument fails at trim.
		 */
		public static StatementTypes getTypeFromName(String statementTypeName)
		{
			String name = statementTypeName.trim();
			StatementTypes type = null;
			for (StatementTypes t : values() ) 
	        	if (name.equalsIgnoreCase(t.getName()))
	        	{
	            	type = t;
	            	break;
	        	}
            return type;
		}
	}

	public static final String ELEMENT_WHERE = "WHERE";
	public static final String ELEMENT_OBJECT = "OBJECT";
	public static final String ELEMENT_DATA = "DATA";

	private StatementTypes statementType = StatementTypes.UNSPECIFIED;
	private String objectName = "Data";
	private String taskName = "";
	private String version = "";
	private MapleDataFieldCollection whereFieldCollection = new MapleDataFieldCollection(
			ELEMENT_WHERE);
	private MapleDataFieldCollection objectFieldCollection = new MapleDataFieldCollection(
			ELEMENT_OBJECT);
	/**
	 * Null until setDatasets is called; nothing in this class creates the list.
	 */
	private List<MapleDataset> datasets = null;
	private MapleResultset resultset = null;
	private Element statementElement = null;

	public MapleStatement(Element statementElement)
	{
		super();
		this.statementElement = statementElement;
	}

	/**
	 * Each call replaces any earlier resultset, and getResultset returns null before the first
	 * call.
	 */
	public MapleResultset createResultset()
	{
		resultset = new MapleResultset();
		return resultset;
	}

	public Element getStatementElement()
	{
		return statementElement;
	}

	public MapleResultset getResultset()
	{
		return resultset;
	}

	public MapleDataFieldCollection getWhereFields()
	{
		return whereFieldCollection;
	}

	public void setWhereFields(MapleDataFieldCollection whereFields)
	{
		whereFieldCollection = whereFields;
	}

	/**
	 * Creates a WHERE field with an empty value that points at refFieldName. remove is called on
	 * the name before put, a step the plain createWhereField overloads skip.
	 */
	public MapleDataField createRefWhereField(FieldDefinition fieldDefinition,
			String refFieldName)
	{
		MapleDataField whereField = new MapleDataField(fieldDefinition.getName(), "");
		whereField.setRefFieldName(refFieldName);
		whereFieldCollection.remove(fieldDefinition.getName());
		whereFieldCollection.put(fieldDefinition.getName(), whereField);
		return whereField;
	}
	
	public MapleDataField createRefWhereField(String fieldName,
			String refFieldName)
	{
		MapleDataField whereField = new MapleDataField(fieldName, "");
		whereField.setRefFieldName(refFieldName);
		whereFieldCollection.remove(fieldName);
		whereFieldCollection.put(fieldName, whereField);
		return whereField;
	}

	/**
	 * Keys the field by the definition's name, so getWhereField(fieldDefinition) and getWhereField
	 * with that same string reach the same entry.
	 */
	public MapleDataField createWhereField(FieldDefinition fieldDefinition,
			String value)
	{
		MapleDataField whereField = new MapleDataField(fieldDefinition.getName(), value);
		whereFieldCollection.put(fieldDefinition.getName(), whereField);
		return whereField;
	}
	
	public MapleDataField createWhereField(String fieldName,
			String value)
	{
		MapleDataField whereField = new MapleDataField(fieldName, value);
		whereFieldCollection.put(fieldName, whereField);
		return whereField;
	}

	public MapleDataField createObjectField(FieldDefinition fieldDefinition,
			String value)
	{
		MapleDataField dataField = new MapleDataField(fieldDefinition
				.getName(), value);
		objectFieldCollection.put(fieldDefinition.getName(), dataField);
		return dataField;
	}

	public MapleDataField createObjectField(String fieldName,
			String value)
	{
		MapleDataField dataField = new MapleDataField(fieldName, value);
		objectFieldCollection.put(fieldName, dataField);
		return dataField;
	}
	
	/**
	 * Same remove-then-put sequence as createRefWhereField, applied to the OBJECT collection.
	 */
	public MapleDataField createRefObjectField(
			FieldDefinition fieldDefinition, String refFieldName)
	{
		MapleDataField dataField = new MapleDataField(fieldDefinition
				.getName(), "");
		dataField.setRefFieldName(refFieldName);
		objectFieldCollection.remove(fieldDefinition.getName());
		objectFieldCollection.put(fieldDefinition.getName(), dataField);
		return dataField;
	}
	
	public MapleDataField createRefObjectField(
			String fieldName, String refFieldName)
	{
		MapleDataField dataField = new MapleDataField(fieldName, "");
		dataField.setRefFieldName(refFieldName);
		objectFieldCollection.remove(fieldName);
		objectFieldCollection.put(fieldName, dataField);
		return dataField;
	}
	
	public MapleDataField getWhereField(String name)
	{
		return whereFieldCollection.get(name);
	}
	
	public MapleDataField getWhereField(FieldDefinition fieldDefinition)
	{
		return whereFieldCollection.get(fieldDefinition.getName());
	}
	
	public MapleDataFieldCollection getObjectFields()
	{
		return objectFieldCollection;
	}

	/**
	 * Swaps in the caller's collection as it is; fields made earlier through the create methods
	 * stay in the old collection.
	 */
	public void setObjectFields(MapleDataFieldCollection dataFields)
	{
		objectFieldCollection = dataFields;
	}

	public MapleDataField getObjectField(String name)
	{
		return objectFieldCollection.get(name);
	}
	
	public MapleDataField getObjectField(FieldDefinition fieldDefinition)
	{
		return objectFieldCollection.get(fieldDefinition.getName());
	}

	public String getObjectName()
	{
		return objectName;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setTaskName(String taskName)
	{
		this.taskName = taskName;
	}
	public String getTaskName()
	{
		return taskName;
	}

	public StatementTypes getStatementType()
	{
		return statementType;
	}

	public void setStatementType(StatementTypes statementType)
	{
		this.statementType = statementType;
	}

	public List<MapleDataset> getDatasets()
	{
		return datasets;
	}

	public void setDatasets(List<MapleDataset> datasets)
	{
		this.datasets = datasets;
	}

	/**
	 * Falls back to Object.toString when no element was given. Otherwise it serialises the element
	 * with JDOM's pretty format, which indents nested elements.
	 */
	@Override
	public String toString()
	{
		if (statementElement == null)
			return super.toString();
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		return outputter.outputString(statementElement);
	}
}
