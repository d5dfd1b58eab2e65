package com.galdevia.client.utils;

import java.io.Serializable;

/**
 * Combo box item: a value with the description the combo box shows. The value may be any object,
 * for example an id string or a FieldDefinition. Items sort by description, ignoring case.
 * Serializable because a saved view state keeps one.
 */
public class ComboValue implements Comparable<ComboValue>, Serializable
{
	private static final long serialVersionUID = 1L;

	private final Object value;
	private final String description;

	public ComboValue(Object value, String description)
	{
		this.value = value;
		this.description = description;
	}

	public Object getValue()
	{
		return value;
	}

	public String getDescription()
	{
		return description;
	}

	@Override
	public int compareTo(ComboValue other)
	{
		return description.compareToIgnoreCase(other.description);
	}

	/**
	 * The combo box shows and matches items by this text.
	 */
	@Override
	public String toString()
	{
		return description;
	}
}
