/*
 * Lists the field data types, each with a numeric id and a display name.
 */
package com.galdevia.server.common.maple;

public enum FieldDataTypes {
	STRING(1, "String"), NUMERICAL(2, "Numerical"), BOOLEAN(3, "Boolean"), BINARY(4, "Binary"), TEXT(5, "Text"), DATETIME(
			6, "DateTime");

	private final int	id;
	private final String	name;

	private FieldDataTypes(int id, String name)
	{
		this.id = id;
		this.name = name;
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
	 * Trims the input and matches display names ignoring case, so " datetime " gives DATETIME; no
	 * match returns null.
	 */
	public static FieldDataTypes getDataTypeFromName(String typeName)
	{
		FieldDataTypes type = null;

		typeName = typeName.trim();

		for (FieldDataTypes t : FieldDataTypes.values())
		{
			if (typeName.equalsIgnoreCase(t.getName()))
			{
				type = t;
				break;
			}
		}

		return type;
	}
}
