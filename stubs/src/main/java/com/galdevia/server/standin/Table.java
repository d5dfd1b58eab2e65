// Stand-in for the server (not the product's server): a side table of the in-memory store.
package com.galdevia.server.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of plain text fields (field name on the wire -> value), kept in insertion order, e.g.
 * SystemLanguage, ReservedToken, Security, UserGroupRelation, ProjectRelation, Comment, History,
 * Variable, ClientRights. Rows are never changed in place (update replaces the row), and every
 * change is journaled, so a failed request rolls the table back too.
 */
public class Table
{
	private final Store store;
	private final String name;
	List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	Table(Store store, String name)
	{
		this.store = store;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** Builds a row (or a where map) from name/value pairs: row("languageCode", "en", ...). */
	public static Map<String, String> row(String... namesAndValues)
	{
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2)
			row.put(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
		return row;
	}

	/** All rows whose fields equal every entry of where (null or empty where: all rows). Read only. */
	public List<Map<String, String>> select(Map<String, String> where)
	{
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows)
		{
			if (matches(row, where))
				result.add(Collections.unmodifiableMap(row));
		}
		return result;
	}

	public Map<String, String> selectFirst(Map<String, String> where)
	{
		List<Map<String, String>> result = select(where);
		return result.isEmpty() ? null : result.get(0);
	}

	public void insert(Map<String, String> row)
	{
		store.journal(this);
		rows.add(new LinkedHashMap<String, String>(row));
	}

	/** Removes the matching rows and gives their number. */
	public int delete(Map<String, String> where)
	{
		store.journal(this);
		int count = 0;
		for (int i = rows.size() - 1; i >= 0; i--)
		{
			if (matches(rows.get(i), where))
			{
				rows.remove(i);
				count++;
			}
		}
		return count;
	}

	/** Puts the given values into the matching rows and gives their number. */
	public int update(Map<String, String> where, Map<String, String> values)
	{
		store.journal(this);
		int count = 0;
		for (int i = 0; i < rows.size(); i++)
		{
			if (matches(rows.get(i), where))
			{
				Map<String, String> row = new LinkedHashMap<String, String>(rows.get(i));
				row.putAll(values);
				rows.set(i, row);
				count++;
			}
		}
		return count;
	}

	/** Puts the given values into the matching rows, or inserts where and values as a new row when none matches. */
	public void upsert(Map<String, String> where, Map<String, String> values)
	{
		if (update(where, values) > 0)
			return;
		Map<String, String> row = new LinkedHashMap<String, String>(where);
		row.putAll(values);
		insert(row);
	}

	private static boolean matches(Map<String, String> row, Map<String, String> where)
	{
		if (where == null)
			return true;
		for (Map.Entry<String, String> entry : where.entrySet())
		{
			String value = row.get(entry.getKey());
			if (value == null ? entry.getValue() != null : !value.equals(entry.getValue()))
				return false;
		}
		return true;
	}
}
