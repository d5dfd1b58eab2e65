// Stand-in for the server (not the product's server): one data object of the in-memory store.
package com.galdevia.server.standin;

import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.common.utilities.StringUtility;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The eleven repository fields of a data object plus its snapshot: the fields the type's
 * declaration (dataObjectDeclarations) names, nothing else. Every setter records the object in the
 * store's journal first, so a failed request can be rolled back. Setters do not stamp
 * lastModified: call Store.touch after a change.
 */
public class StoredObject
{
	private final Store store;
	private String dataId;
	private String parentDataId = "";
	private byte dataTypeId;
	private String projectId = "";
	private String dataName = "";
	private byte childrenDataTypeId;
	private short childOrder;
	private byte status;
	private String dataUpdatedTime = "";
	private String lastModified = "";
	private String modifiedBy = "";
	private final Map<String, MapleDataField> fields = new LinkedHashMap<String, MapleDataField>();

	StoredObject(Store store, String dataId, byte dataTypeId)
	{
		this.store = store;
		this.dataId = dataId;
		this.dataTypeId = dataTypeId;
		DataObjectDeclaration declaration = DataObjectUtil.createObjectDeclaration(dataTypeId);
		if (declaration != null)
		{
			for (MapleDataField field : declaration.getDataFields().values())
				fields.put(field.getFieldName(), copyField(field));
		}
		String idField = DataObjectUtil.getDataIdFieldName(dataTypeId);
		if (idField != null && fields.containsKey(idField))
			fields.get(idField).setValue(dataId);
	}

	StoredObject copy()
	{
		StoredObject copy = new StoredObject(store, dataId, dataTypeId);
		copy.parentDataId = parentDataId;
		copy.projectId = projectId;
		copy.dataName = dataName;
		copy.childrenDataTypeId = childrenDataTypeId;
		copy.childOrder = childOrder;
		copy.status = status;
		copy.dataUpdatedTime = dataUpdatedTime;
		copy.lastModified = lastModified;
		copy.modifiedBy = modifiedBy;
		copy.fields.clear();
		for (MapleDataField field : fields.values())
			copy.fields.put(field.getFieldName(), copyField(field));
		return copy;
	}

	/** MapleDataField.copy() drops the binary flag of a field that holds no bytes yet. */
	private static MapleDataField copyField(MapleDataField field)
	{
		MapleDataField copy = field.copy();
		copy.setBinary(field.isBinary());
		return copy;
	}

	public String getDataId() { return dataId; }
	public byte getDataTypeId() { return dataTypeId; }
	public String getParentDataId() { return parentDataId; }
	public String getProjectId() { return projectId; }
	public String getDataName() { return dataName; }
	public byte getChildrenDataTypeId() { return childrenDataTypeId; }
	public short getChildOrder() { return childOrder; }
	public byte getStatus() { return status; }
	public String getDataUpdatedTime() { return dataUpdatedTime; }
	public String getLastModified() { return lastModified; }
	public String getModifiedBy() { return modifiedBy; }
	public boolean isDeleted() { return status == Store.STATUS_DELETED; }

	/** The type name on the wire (OBJECT name of GET/INSERT/UPDATE/DELETE), e.g. "Folder". */
	public String getTypeName() { return DataObjectUtil.getDataObjectName(dataTypeId); }

	public void setParentDataId(String parentDataId) { store.journal(this); this.parentDataId = Rows.nz(parentDataId); }
	public void setProjectId(String projectId) { store.journal(this); this.projectId = Rows.nz(projectId); }
	public void setDataName(String dataName) { store.journal(this); this.dataName = Rows.nz(dataName); }
	public void setChildrenDataTypeId(byte childrenDataTypeId) { store.journal(this); this.childrenDataTypeId = childrenDataTypeId; }
	public void setChildOrder(short childOrder) { store.journal(this); this.childOrder = childOrder; }
	public void setStatus(byte status) { store.journal(this); this.status = status; }
	public void setModifiedBy(String modifiedBy) { store.journal(this); this.modifiedBy = Rows.nz(modifiedBy); }
	void setTimes(String dataUpdatedTime, String lastModified)
	{
		store.journal(this);
		if (dataUpdatedTime != null)
			this.dataUpdatedTime = dataUpdatedTime;
		this.lastModified = lastModified;
	}

	/** The snapshot fields (declared fields only), read only. */
	public Map<String, MapleDataField> getFields()
	{
		return Collections.unmodifiableMap(fields);
	}

	public boolean hasField(String name)
	{
		return fields.containsKey(name);
	}

	/** Snapshot value as text ("" when unset, null when the type does not declare the field). */
	public String get(String name)
	{
		MapleDataField field = fields.get(name);
		if (field == null)
			return null;
		String value = field.getValue();
		return value == null ? "" : value;
	}

	public boolean getBool(String name)
	{
		return StringUtility.stringToBoolean(get(name));
	}

	/**
	 * Sets a declared snapshot field from text (binary fields take the UTF-8 bytes). Undeclared
	 * names are ignored and give false.
	 */
	public boolean set(String name, String value)
	{
		MapleDataField field = fields.get(name);
		if (field == null)
			return false;
		store.journal(this);
		if (field.isBinary())
			field.setValueBinary(Rows.nz(value).getBytes(StandardCharsets.UTF_8));
		else
			field.setValue(Rows.nz(value));
		return true;
	}

	/** Copies the value of a field received on the wire (binary or text) into the declared field. */
	public boolean set(MapleDataField incoming)
	{
		MapleDataField field = fields.get(incoming.getFieldName());
		if (field == null)
			return false;
		store.journal(this);
		if (incoming.isBinary() && incoming.getValueBinary() != null)
		{
			if (field.isBinary())
				field.setValueBinary(incoming.getValueBinary().clone());
			else
				field.setValue(new String(incoming.getValueBinary(), StandardCharsets.UTF_8));
		}
		else
		{
			set(incoming.getFieldName(), incoming.getValue());
		}
		return true;
	}
}
