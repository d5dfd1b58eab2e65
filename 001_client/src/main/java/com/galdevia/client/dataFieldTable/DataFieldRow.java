package com.galdevia.client.dataFieldTable;

import com.galdevia.server.common.maple.MapleDataField;

import java.util.Map;

/**
 * One row of a DataFieldTable: the row's data fields by field name, and the flags the table model
 * keeps for a later save. The map is kept by reference, so getDataItems returns the same map the
 * row was built from. All flags start false.
 */
public class DataFieldRow
{
	private Map<String,MapleDataField> dataFields;

	private boolean added = false;
	private boolean updated = false;
	private boolean deleted = false;
	// A placeholder row that turns into an added row on its first edit.
	private boolean ghostRow = false;

	public DataFieldRow(Map<String,MapleDataField> dataFields)
	{
		this.dataFields = dataFields;
	}

	/**
	 * Returns null when the row has no field of that name.
	 */
	public MapleDataField getDataField(String fieldName)
	{
		return dataFields.get(fieldName);
	}

	public Map<String,MapleDataField> getDataItems()
	{
		return dataFields;
	}

	public boolean isAdded()
	{
		return added;
	}

	public void setAdded(boolean added)
	{
		this.added = added;
	}

	public boolean isUpdated()
	{
		return updated;
	}

	public void setUpdated(boolean updated)
	{
		this.updated = updated;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}

	public boolean isGhostRow()
	{
		return ghostRow;
	}

	public void setGhostRow(boolean ghostRow)
	{
		this.ghostRow = ghostRow;
	}
}
