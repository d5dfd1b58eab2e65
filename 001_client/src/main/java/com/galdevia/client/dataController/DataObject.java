package com.galdevia.client.dataController;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.utils.Debug;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataDeclarations.AccessRightData;
import com.galdevia.server.common.dataDeclarations.CommentData;
import com.galdevia.server.common.dataDeclarations.HistoryData;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.utilities.AccessRights;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.common.utilities.StringUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataObject implements Comparable<DataObject>
{
	// 1 = sort by data name
	private static int sortType = DataObjectUtil.SORT_DATA_TYPE_BY_NAME;
	// 0 = ascending
	private static int sortOrder = DataObjectUtil.SORT_ASCENDING;

	private String dataId;
	private String parentDataId;
	private byte dataTypeId;
	private String projectId;
	private String dataName;
	private byte childrenDataTypeId;
	private byte status;
	private short childOrder;
	private String dataUpdatedTime;
	private String lastModified;
	private String modifiedBy;

	private boolean dataChanged = false;

	private AccessRights accessRights;

	private SnapshotData snapshotData;
	private SnapshotData editedSnapshotData = null;
	private SnapshotData originalSnapshotData = null;

	protected MapleDataset snapshotDataSet = null;

	private ConnectionManager connectionManager = null;
	private DataObject parentDataObject = null;

	private Map <String, DataObject> childDataObjects = null;

	public DataObject(String dataId)
	{
		this.dataId = dataId;
	}

	public DataObject(String dataId, String parentDataId, byte dataTypeId,
		String projectId, String dataName, byte childrenDataTypeId,
		byte status, short childOrder, String dataUpdatedTime,
		String lastModified, String modifiedBy)
	{
		this.dataId = dataId;
		this.parentDataId = parentDataId;
		this.dataTypeId = dataTypeId;
		this.projectId = projectId;
		this.dataName =  dataName;
		this.childrenDataTypeId = childrenDataTypeId;
		this.status = status;
		this.childOrder = childOrder;
		this.dataUpdatedTime = dataUpdatedTime;
		this.lastModified = lastModified;
		this.modifiedBy = modifiedBy;
		this.snapshotData = null;
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			connectionManager = null;
		}
		finally
		{
			super.finalize();
		}
	}

	public void copyData(DataObject dataObject, boolean clearSnapshotData)
	{
		this.dataId = dataObject.getDataId();
		this.parentDataId = dataObject.getParentDataId();
		this.dataTypeId = dataObject.getDataTypeId();
		this.projectId = dataObject.getProjectId();
		this.dataName =  dataObject.getDataName();
		this.childrenDataTypeId = dataObject.getChildrenDataTypeId();
		this.status = dataObject.getStatus();
		this.childOrder = dataObject.getChildOrder();
		this.dataUpdatedTime = dataObject.getDataUpdatedTime();
		this.lastModified = dataObject.getLastModified();
		this.modifiedBy = dataObject.getModifiedBy();
		this.parentDataObject = null;
		if (clearSnapshotData)
			this.snapshotData = null;
	}

	public void clear()
	{
		this.dataId = null;
		this.parentDataId = null;
		this.projectId = null;
		this.dataName =  null;
		this.dataUpdatedTime = null;
		this.lastModified = null;
		this.modifiedBy = null;
		this.accessRights = null;
		this.connectionManager = null;
		this.parentDataObject = null;
		if (this.childDataObjects != null)
		{
			for(String childDataId : this.childDataObjects.keySet())
			{
				DataObject childDataObject = this.childDataObjects.get(childDataId);
				DataController.removeDataObjectFromTheCache(childDataObject.getDataId());
				childDataObject.clear();
			}
			this.childDataObjects.clear();
		}
		this.childDataObjects = null;
		if (this.snapshotData != null)
			snapshotData.clear();
		this.snapshotData = null;
		if (this.snapshotDataSet != null)
			snapshotDataSet.getDataFieldCollection().clear();
		this.snapshotDataSet = null;
	}

	public void editSnapshotData()
	{
		if (editedSnapshotData == null)
		{
			originalSnapshotData = snapshotData;
			//create an copy of the snapshot object before doing any editing on it, to preserve the original value.
			editedSnapshotData = DataController.createSnapshotObject(this, dataTypeId);
			editedSnapshotData.populateFromDataFields(snapshotData.getDataFields(), true);
			snapshotData = editedSnapshotData;
			setDataChanged(true);
		}
	}

	public void rollbackEditedSnapshotData()
	{
		if (editedSnapshotData != null)
		{
			snapshotData = originalSnapshotData;
			setDataChanged(false);
		}
		editedSnapshotData = null;
	}

	public void commitEditedSnapshotData()
	{
		if (editedSnapshotData != null)
			originalSnapshotData = null;
		editedSnapshotData = null;
		setDataChanged(false);
	}

	public synchronized Map<String, DataObject> getChildren()
	{
		return childDataObjects;
	}

	public void clearChildren()
	{
		if (childDataObjects == null)
			return;
		synchronized(childDataObjects)
		{
			childDataObjects.clear();
			childDataObjects = null;
		}
	}

	public int getChildCount()
	{
		if (childDataObjects == null) return 0;
		return childDataObjects.size();
	}

	public int getChildCountRecursively()
	{
		if (childDataObjects == null) return 0;
		int nbrChildren = childDataObjects.size();

		for(String key : childDataObjects.keySet())
		{
			nbrChildren += childDataObjects.get(key).getChildCountRecursively();
		}
		return nbrChildren;
	}

	public int getChildCountOfDataType(byte dataTypeId)
	{
		if (childDataObjects == null) return 0;

		int count = 0;
		for (String childDataId : childDataObjects.keySet())
		{
			DataObject childDataObject = childDataObjects.get(childDataId);
			if (childDataObject.getDataTypeId() == dataTypeId)
				count++;
		}
		return count;
	}

	public List<DataObject> getChildrenOfDataType(byte dataTypeId, Byte childDataTypeId, boolean recursively)
	{
		List<DataObject> listOfChildren = new ArrayList<DataObject>();
		getChildren(this, dataTypeId, childDataTypeId, listOfChildren, recursively);
		return listOfChildren;
	}

	private void getChildren(DataObject parentDataObject, byte dataTypeId,
		Byte childDataTypeId, List<DataObject> listOfChildren, boolean recursively)
	{
		Map<String, DataObject> childMap = parentDataObject.getChildren();

		if (null != childMap)
		{
			for(String id : childMap.keySet())
			{
				DataObject childDataObject = childMap.get(id);
				if (null != childDataTypeId)
				{
					int cId = childDataTypeId.byteValue();
					if (recursively)
						getChildren(childDataObject, dataTypeId, childDataTypeId, listOfChildren, true);
					if ((childDataObject.getDataTypeId() == dataTypeId) && (childDataObject.getChildrenDataTypeId() == cId))
						listOfChildren.add(childDataObject);
				}
				else
				{
					if(recursively)
						getChildren(childDataObject, dataTypeId, childDataTypeId, listOfChildren, true);
					if (childDataObject.getDataTypeId() == dataTypeId)
						listOfChildren.add(childDataObject);
				}
			}
		}
	}

	public List<DataObject> getChildren(Byte ... excludedChildDataTypeIds)
	{
		List<DataObject> listOfChildren = new ArrayList<DataObject>();
		boolean exclude = false;

		if (null != childDataObjects)
		{
			for(String id : childDataObjects.keySet())
			{
				exclude = false;
				DataObject childDataObject = childDataObjects.get(id);
				for (int i = 0; i < excludedChildDataTypeIds.length; i++)
				{
					byte excludedDataTypeId = excludedChildDataTypeIds[i];
					if (childDataObject.getDataTypeId() == excludedDataTypeId)
					{
						exclude = true;
						break;
					}
				}
				if (!exclude)
					listOfChildren.add(childDataObject);
			}
		}
		return listOfChildren;
	}

	public boolean isChild(String childDataId)
	{
		if (childDataObjects == null) return false;

		DataObject child = childDataObjects.get(childDataId);
		if (child != null) return true;
		return false;
	}

	public boolean isChild(String childDataId, boolean recursive)
	{
		if (!recursive) return isChild(childDataId);
		return isChild(childDataId, childDataObjects);
	}

	public boolean isAncestorOf(String dataId)
	{
		DataObject dataObject = DataController.getDataObject(dataId);
		return isAncestorOf(this, dataObject);
	}

	private boolean isAncestorOf(DataObject dataObject, DataObject parentDataObject)
	{
		if (dataObject == null) return false;
		if (parentDataObject == null) return false;
		if (dataObject.getParentDataId() == null) return false;
		if (parentDataObject.getDataId() == null) return false;

		if (parentDataObject.getDataId().equals(dataObject.getParentDataId())) return true;
		//stop once the root data object is reached
		if (dataObject.getParentDataId().equals("00000000-0000-0000-0000-000000000001")) return false;

		return isAncestorOf(dataObject.getParentDataObject(), parentDataObject);
	}

	private boolean isChild(String childDataId, Map<String, DataObject> childMap)
	{
		if (childMap == null) return false;

		if (childMap.get(childDataId) != null) return true;

		for(String id : childMap.keySet())
		{
			DataObject childDataObject = childMap.get(id);
			if (isChild(childDataId, childDataObject.getChildren()))
				return true;
		}
		return false;
	}

	public boolean isDataChanged()
	{
		return dataChanged;
	}

	public void setDataChanged(boolean dataChanged)
	{
		this.dataChanged = dataChanged;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}

	public String getDataId()
	{
		return dataId;
	}

	public void setDataId(String dataId)
	{
		this.dataId = dataId;
	}

	public byte getDataTypeId()
	{
		return dataTypeId;
	}

	public void setDataTypeId(byte dataTypeId)
	{
		this.dataTypeId = dataTypeId;
	}

	public String getParentDataId()
	{
		return parentDataId;
	}

	public DataObject getParentDataObject()
	{
		if (parentDataObject == null)
			parentDataObject = DataController.getDataObject(parentDataId);
		return parentDataObject;
	}

	public DataObject getFirstParentDataObjectOfDataType(byte dataTypeId)
	{
		DataObject parentDataObject = getParentDataObject();

		while (parentDataObject != null)
		{
			if (parentDataObject.getDataTypeId() == dataTypeId)
				break;
			parentDataObject = parentDataObject.getParentDataObject();
		}
		return parentDataObject;
	}

	public void setParentDataObject(DataObject parentDataObject)
	{
		this.parentDataObject = parentDataObject;
	}

	public void setParentDataId(String parentDataId)
	{
		this.parentDataObject = null;
		this.parentDataId = parentDataId;
	}

	public byte getChildrenDataTypeId()
	{
		return childrenDataTypeId;
	}

	public void setChildrenDataTypeId(byte childrenDataTypeId)
	{
		this.childrenDataTypeId = childrenDataTypeId;
	}

	public AccessRights getAccessRights()
	{
		if (accessRights == null)
			return new AccessRights(false, true, true, true);
		return accessRights;
	}

	public void setAccessRights(AccessRights accessRights)
	{
		this.accessRights = accessRights;
	}

	@Override
	public String toString()
	{
		return dataName;
	}

	public String getDataName()
	{
		return dataName;
	}

	public void setDataName(String name)
	{
		dataName = name;
	}

	public ConnectionManager getConnectionManager()
	{
		return connectionManager;
	}

	public void setConnectionManager(ConnectionManager connectionManager)
	{
		this.connectionManager = connectionManager;
	}

	public byte getStatus()
	{
		return status;
	}

	public void setStatus(byte status)
	{
		this.status = status;
	}

	public short getChildOrder()
	{
		return childOrder;
	}

	public void setChildOrder(short childOrder)
	{
		this.childOrder = childOrder;
	}


	public String getDataUpdatedTime()
	{
		return dataUpdatedTime;
	}

	public void setDataUpdatedTime(String dataUpdatedTime)
	{
		this.dataUpdatedTime = dataUpdatedTime;
	}

	public String getLastModified()
	{
		return lastModified;
	}

	public void setLastModified(String lastModified)
	{
		this.lastModified = lastModified;
	}

	public String getModifiedBy()
	{
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy)
	{
		this.modifiedBy = modifiedBy;
	}

	public synchronized void addChildDataObject(DataObject childDataObject)
	{
		if (childDataObjects == null)
			childDataObjects = Collections.synchronizedMap(new HashMap <String, DataObject>());

		synchronized(childDataObjects)
		{
			//remove child if it already exists.
			childDataObjects.remove(childDataObject.getDataId());
			childDataObjects.put(childDataObject.getDataId(),  childDataObject);
		}
	}

	public synchronized void removeChildDataObject(DataObject childDataObject)
	{
		if (childDataObjects == null) return;
		synchronized(childDataObjects)
		{
			childDataObjects.remove(childDataObject.getDataId());
			if (childDataObjects.size() == 0)
				childDataObjects = null;
		}
	}

	public String getDataValue(FieldDefinition field)
	{
		MapleDataField dataField = getValidDataFieldFromSnapshot(field.getName(), true);
		if (dataField == null) return "";
		return dataField.getValue();
	}

	public String getOriginalDataValue(String fieldName)
	{
		MapleDataField dataField = null;
		if (originalSnapshotData != null)
			dataField = originalSnapshotData.getDataField(fieldName);
		else
			dataField = getValidDataFieldFromSnapshot(fieldName, false);

		if (dataField == null) return "";
		return dataField.getValue();
	}

	public SnapshotData getOriginalSnapshotData()
	{
		return originalSnapshotData;
	}

	public String getDataObjectValue(FieldDefinition field)
	{
		return getDataObjectValue(field.getName());
	}

	public String getDataObjectValue(String fieldName)
	{
		String value = null;

		if (fieldName.equals(Repository.DATA_ID.getName()))
			value = dataId;
		else if (fieldName.equals(Repository.PARENT_DATA_ID.getName()))
			value = parentDataId;
		else if (fieldName.equals(Repository.DATA_TYPE_ID.getName()))
		{
			Byte byteVal = dataTypeId;
			value = byteVal.toString();
		}
		else if (fieldName.equals(Repository.PROJECT_ID.getName()))
			value = projectId;
		else if (fieldName.equals(Repository.DATA_NAME.getName()))
			value = dataName;
		else if (fieldName.equals(Repository.CHILDREN_DATA_TYPE_ID.getName()))
		{
			Byte byteVal = childrenDataTypeId;
			value = byteVal.toString();
		}
		else if (fieldName.equals(Repository.DATA_STATUS.getName()))
		{
			Byte byteVal = status;
			value = byteVal.toString();
		}
		else if (fieldName.equals(Repository.DATA_CHILD_ORDER.getName()))
		{
			Short shortVal = childOrder;
			value = shortVal.toString();
		}
		else if (fieldName.equals(Repository.DATA_UPDATED_TIME.getName()))
			value = dataUpdatedTime;
		else if (fieldName.equals(Repository.LAST_MODIFIED.getName()))
			value = lastModified;
		else if (fieldName.equals(Repository.MODIFIED_BY.getName()))
			value = modifiedBy;
		return value;
	}

	public void setDataObjectValue(String fieldName, String value)
	{
		if (fieldName.equals(Repository.DATA_ID.getName()))
			dataId = value;
		else if (fieldName.equals(Repository.PARENT_DATA_ID.getName()))
			parentDataId = value;
		else if (fieldName.equals(Repository.DATA_TYPE_ID.getName()))
			dataTypeId = StringUtility.stringToByte(value);
		else if (fieldName.equals(Repository.PROJECT_ID.getName()))
			projectId = value;
		else if (fieldName.equals(Repository.DATA_NAME.getName()))
			dataName = value;
		else if (fieldName.equals(Repository.CHILDREN_DATA_TYPE_ID.getName()))
			childrenDataTypeId = StringUtility.stringToByte(value);
		else if (fieldName.equals(Repository.DATA_STATUS.getName()))
			status = StringUtility.stringToByte(value);
		else if (fieldName.equals(Repository.DATA_CHILD_ORDER.getName()))
			childOrder = StringUtility.stringToShort(value);
		else if (fieldName.equals(Repository.DATA_UPDATED_TIME.getName()))
			dataUpdatedTime = value;
		else if (fieldName.equals(Repository.LAST_MODIFIED.getName()))
			lastModified = value;
		else if (fieldName.equals(Repository.MODIFIED_BY.getName()))
			modifiedBy = value;
	}

	public int getDataValueInt(FieldDefinition field)
	{
		MapleDataField dataField = getValidDataFieldFromSnapshot(field.getName(), true);
		if (dataField == null) return 0;
		return dataField.getValueInt();
	}

	public boolean getDataValueBool(FieldDefinition field)
	{
		MapleDataField dataField = getValidDataFieldFromSnapshot(field.getName(), true);
		if (dataField == null) return false;
		return dataField.getValueBool();
	}

	public byte getDataValueByte(FieldDefinition field)
	{
		MapleDataField dataField = getValidDataFieldFromSnapshot(field.getName(), true);
		if (dataField == null) return (byte)0;
		return dataField.getValueByte();
	}

	public short getDataValueShort(FieldDefinition field)
	{
		MapleDataField dataField = getValidDataFieldFromSnapshot(field.getName(), true);
		if (dataField == null) return (short)0;
		return dataField.getValueShort();
	}

	public void setDataValue(String fieldName, String value)
	{
		MapleDataField dataField = getValidDataFieldFromSnapshot(fieldName, true);
		if (dataField == null) return;
		dataField.setValue(value);
	}

	public void setDataValue(FieldDefinition field, String value)
	{
		setDataValue(field.getName(), value);
	}

	public void setDataValueInt(FieldDefinition field, Integer value)
	{
		setDataValue(field.getName(), value.toString());
	}

	public void setDataValueByte(FieldDefinition field, Byte value)
	{
		setDataValue(field.getName(), value.toString());
	}

	public void setDataValueBool(FieldDefinition field, Boolean value)
	{
		setDataValue(field.getName(), value.toString());
	}

	public MapleDataField getDataField(String fieldName)
	{
		MapleDataField dataField = getValidDataFieldFromSnapshot(fieldName, true);
		if (dataField == null) return null;
		return dataField;
	}

	public MapleDataField getDataField(String fieldName, boolean showWarning)
	{
		MapleDataField dataField = getValidDataFieldFromSnapshot(fieldName, showWarning);
		if (dataField == null) return null;
		return dataField;
	}

	private MapleDataField getValidDataFieldFromSnapshot(String fieldName, boolean showWarning)
	{
		SnapshotData dataObject = getSnapshotData();
		MapleDataField dataField = dataObject.getDataField(fieldName);
		if (dataField == null)
		{
			if (showWarning)
				ApplicationEngine.getDesktop().outputMessageBox("Developer Error", ApplicationEngine.getLocalText("FIELD_UNSUPPORTED", fieldName));
			return null;
		}
		return dataField;
	}

	public MapleDataField getDataField(FieldDefinition field)
	{
		return getDataField(field.getName());
	}

	public Map<String, MapleDataField> getDataFields()
	{
		SnapshotData dataObject = getSnapshotData();
		return dataObject.getDataFields();
	}

	public boolean isSnapshotFetched()
	{
		if (snapshotData != null)
			return true;
		return false;
	}

	public SnapshotData getSnapshotData()
	{
		if (snapshotData == null)
		{
			snapshotData = DataController.createSnapshotObject(this, dataTypeId);
			if (snapshotDataSet != null)
				snapshotData.populateFromDataSet(snapshotDataSet);
			else
			{
				List <String> dataIds = new ArrayList<String>();
				dataIds.add(dataId);
				DataController.getSnapshotsFromServer(dataIds);
				if (Debug.isDebugMode())
					System.err.println("[DataObject.getSnapshotData]: Fetching data from server for '" + dataName + "' [" + dataId + "]");
			}
		}
		return snapshotData;
	}

	public void setSnapshotData(SnapshotData snapshotData)
	{
		this.snapshotData = snapshotData;
	}

	public void refreshCachedData()
	{
		if (snapshotData != null)
			snapshotData.refreshCachedData();
	}

	public MapleDataset getSnapshotDataSet()
	{
		return snapshotDataSet;
	}

	public void setSnapshotDataSet(MapleDataset snapshotDataSet)
	{
		this.snapshotDataSet = snapshotDataSet;
	}

	public void populateSnapshotDataFromDataSet()
	{
		if (snapshotDataSet == null) return;

		if (snapshotData == null)
			snapshotData = DataController.createSnapshotObject(this, dataTypeId);
		snapshotData.populateFromDataSet(snapshotDataSet);
		this.snapshotDataSet = null;
	}

	public void clearHistoryData()
	{
		if (snapshotData != null)
			snapshotData.clearHistoryData();
	}

	public void clearCommentData()
	{
		if (snapshotData != null)
			snapshotData.clearCommentData();
	}

	public void clearAccessRightsData()
	{
		if (snapshotData != null)
			snapshotData.clearAccessRightsData();
	}

	public List<HistoryData> getHistoyData()
	{
		return getSnapshotData().getHistoyData(this);
	}

	public List<CommentData> getCommentData()
	{
		return getSnapshotData().getCommentData(this);
	}

	public List<AccessRightData> getAccessRightsData()
	{
		return getSnapshotData().getAccessRightsData(this);
	}

	private Object getSortValue()
	{
		int type;
		// 0 = use the default sort type of the data type
		if (sortType == DataObjectUtil.SORT_DATA_TYPE_USE_DEFAULT)
			type = DataObjectUtil.getDefaultSortType(dataTypeId);
		else
			type = sortType;

		switch (type)
		{
			case DataObjectUtil.SORT_DATA_TYPE_BY_NAME: // data name
				return dataName;

			case DataObjectUtil.SORT_DATA_TYPE_BY_DATE: // updated time
				return dataUpdatedTime;

			case DataObjectUtil.SORT_DATA_TYPE_BY_ORDER: // child order
			{
				return new Short(childOrder);
			}

			case DataObjectUtil.SORT_DATA_TYPE_BY_NAME_NOT_CASE_SENSITIVE: // data name, case insensitive
				return dataName.toLowerCase();
		}
		return dataName;
	}

	public static void setSortType(int type)
	{
		sortType = type;
	}

	public static void setSortOrder(int order)
	{
		sortOrder = order;
	}

    @Override
	public int compareTo(DataObject c)
	{
		Object value1 = getSortValue();
		Object value2 = c.getSortValue();

		if (value1 instanceof String)
		{
			String a = value1.toString();
			String b = value2.toString();

			//make underscores sort before all printable characters
			a = a.replace('_', '\u0002');
			b = b.replace('_', '\u0002');

			switch(sortOrder)
			{
				case DataObjectUtil.SORT_ASCENDING: // ascending
					return a.compareTo(b);
				case DataObjectUtil.SORT_DESCENDING: // descending
					return b.compareTo(a);
				default:
					return a.compareTo(b);
			}
		}
		else if (value1 instanceof Short)
		{
			Short a = (Short)value1;
			Short b = (short)0;
			if (value2 instanceof Short)
				b = ((Short)value2).shortValue();
			switch(sortOrder)
			{
				case DataObjectUtil.SORT_ASCENDING: // ascending
					return a.compareTo(b);
				case DataObjectUtil.SORT_DESCENDING: // descending
					return b.compareTo(a);
				default:
					return a.compareTo(b);
			}
		}
		return 0;
	}
}
