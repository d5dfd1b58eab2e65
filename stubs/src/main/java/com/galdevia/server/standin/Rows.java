// Stand-in for the server (not the product's server): helpers to read statements and build rows.
package com.galdevia.server.standin;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataFieldCollection;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.common.utilities.StringUtility;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Reading where/object fields, splitting the client's list formats, and building the datasets the
 * client reads: the eleven DataObject fields, snapshot rows of a type, and rows of side tables.
 */
public final class Rows
{
	/** Separators of the client's list formats ("a¤b§c¤d§"). */
	public static final String ITEM = "\u00a4";
	public static final String ROW = "\u00a7";

	private Rows()
	{
	}

	// ------------------------------------------------------------------ reading statements

	/** A where field's value, or null when it was not sent. */
	public static String where(MapleStatement statement, String name)
	{
		MapleDataField field = statement.getWhereFields() == null ? null : statement.getWhereField(name);
		return field == null ? null : nz(field.getValue());
	}

	public static String where(MapleStatement statement, String name, String defaultValue)
	{
		String value = where(statement, name);
		return value == null ? defaultValue : value;
	}

	public static boolean whereBool(MapleStatement statement, String name)
	{
		return StringUtility.stringToBoolean(where(statement, name));
	}

	/** An object field's value, or null when it was not sent. */
	public static String object(MapleStatement statement, String name)
	{
		MapleDataField field = statement.getObjectFields() == null ? null : statement.getObjectField(name);
		return field == null ? null : nz(field.getValue());
	}

	/** The fields of the OBJECT's child collection of that name (e.g. DATA), or null. */
	public static Map<String, MapleDataField> objectChild(MapleStatement statement, String name)
	{
		if (statement.getObjectFields() == null)
			return null;
		for (MapleDataFieldCollection child : statement.getObjectFields().getChildCollections())
		{
			if (name.equalsIgnoreCase(child.getName()))
				return child.getDataFields();
		}
		return null;
	}

	public static byte toByte(String value)
	{
		try
		{
			return Byte.parseByte(value.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public static short toShort(String value)
	{
		try
		{
			return Short.parseShort(value.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Splits a list with a trailing separator ("a;b;" -> [a, b]); inner empty items stay
	 * (";p1;" -> ["", p1]); null or "" gives an empty list.
	 */
	public static List<String> split(String list, String separator)
	{
		List<String> result = new ArrayList<String>();
		if (list == null || list.isEmpty())
			return result;
		String[] parts = list.split(Pattern.quote(separator), -1);
		int count = parts[parts.length - 1].isEmpty() ? parts.length - 1 : parts.length;
		for (int i = 0; i < count; i++)
			result.add(parts[i]);
		return result;
	}

	/**
	 * Copies the sent fields that the object's type declares into its snapshot (only the names
	 * in onlyNames when that is not null), except the id field, which stays the dataId. When the
	 * type's name field was sent, the dataName follows it. Gives true when something was sent.
	 */
	public static boolean applyFields(StoredObject object, Map<String, MapleDataField> sent, Set<String> onlyNames)
	{
		if (sent == null)
			return false;
		String idField = DataObjectUtil.getDataIdFieldName(object.getDataTypeId());
		boolean applied = false;
		for (MapleDataField field : sent.values())
		{
			String name = field.getFieldName();
			if (name == null || name.equals(idField) || (onlyNames != null && !onlyNames.contains(name)))
				continue;
			applied |= object.set(field);
		}
		String nameField = DataObjectUtil.getDataNameFieldName(object.getDataTypeId());
		if (nameField != null && sent.containsKey(nameField) && (onlyNames == null || onlyNames.contains(nameField)))
		{
			String name = object.get(nameField);
			if (name != null && !name.isEmpty())
				object.setDataName(name);
		}
		return applied;
	}

	// ------------------------------------------------------------------ building rows

	/** The eleven DataObject fields (datatype "DataObject"), with the snapshot as child DATA if asked. */
	public static MapleDataset dataObject(StoredObject o, boolean withData)
	{
		MapleDataset dataset = new MapleDataset("DataObject");
		dataset.createDataField(Repository.DATA_ID, o.getDataId());
		dataset.createDataField(Repository.PARENT_DATA_ID, o.getParentDataId());
		dataset.createDataField(Repository.DATA_TYPE_ID, Byte.toString(o.getDataTypeId()));
		dataset.createDataField(Repository.PROJECT_ID, o.getProjectId());
		dataset.createDataField(Repository.DATA_NAME, o.getDataName());
		dataset.createDataField(Repository.CHILDREN_DATA_TYPE_ID, Byte.toString(o.getChildrenDataTypeId()));
		dataset.createDataField(Repository.DATA_CHILD_ORDER, Short.toString(o.getChildOrder()));
		dataset.createDataField(Repository.DATA_STATUS, Byte.toString(o.getStatus()));
		dataset.createDataField(Repository.DATA_UPDATED_TIME, o.getDataUpdatedTime());
		dataset.createDataField(Repository.DATA_LAST_MODIFIED, o.getLastModified());
		dataset.createDataField(Repository.DATA_MODIFIED_BY, o.getModifiedBy());
		if (withData && !o.getFields().isEmpty())
			dataset.getDataFieldCollection().addChildCollections(new MapleDataFieldCollection("DATA", snapshotFields(o)));
		return dataset;
	}

	/** The snapshot (declared fields, the id field included) as a dataset of datatype = type name. */
	public static MapleDataset snapshot(StoredObject o)
	{
		MapleDataset dataset = new MapleDataset(o.getTypeName());
		dataset.getDataFieldCollection().getDataFields().putAll(snapshotFields(o));
		return dataset;
	}

	private static Map<String, MapleDataField> snapshotFields(StoredObject o)
	{
		Map<String, MapleDataField> result = new HashMap<String, MapleDataField>();
		for (MapleDataField stored : o.getFields().values())
		{
			MapleDataField field = new MapleDataField(stored.getFieldName(), null);
			if (stored.isBinary())
			{
				byte[] bytes = stored.getValueBinary();
				field.setValueBinary(bytes == null ? new byte[0] : bytes.clone());
			}
			else
			{
				field.setValue(nz(stored.getValue()));
			}
			result.put(field.getFieldName(), field);
		}
		return result;
	}

	/** A dataset of the given datatype with the row's fields (plain text). */
	public static MapleDataset row(String dataType, Map<String, String> row)
	{
		MapleDataset dataset = new MapleDataset(dataType);
		for (Map.Entry<String, String> entry : row.entrySet())
			dataset.createDataField(entry.getKey(), nz(entry.getValue()));
		return dataset;
	}

	/** A dataset of the given datatype from name/value pairs. */
	public static MapleDataset row(String dataType, String... namesAndValues)
	{
		return row(dataType, Table.row(namesAndValues));
	}

	/** A text field sent base64 (keeps edge spaces and any characters). */
	public static void binary(MapleDataset dataset, String name, String value)
	{
		dataset.createDataField(name, null).setValueBinary(nz(value).getBytes(StandardCharsets.UTF_8));
	}

	public static String nz(String value)
	{
		return value == null ? "" : value;
	}
}
