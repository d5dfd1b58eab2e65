/*
 * Holds the data of one undoable edit in the strings view: an action type from the UNDO_ACTION
 * constants, the id and type id of the affected data object, and optionally a field name with its
 * new and old value. Each field has a getter and setter, so code that performs the undo or redo
 * reads and updates the entry through them. The undone data object and row index start as null and
 * 0 and change only through their setters. createAddUndoEntry builds an add entry that carries
 * only the id and type id.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.stringUndoManager;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.undoManager.UndoableEdit;

public class StringUndoableEdit implements UndoableEdit
{
	// Static
	public static final int UNDO_ACTION_ADD = 1;
	public static final int UNDO_ACTION_CHANGE = 2;
	public static final int UNDO_ACTION_DELETE = 3; 
	public static final int UNDO_ACTION_MOVE = 4;
	public static final int UNDO_ACTION_PASTE = 5;
	
	// Fields
	private int undoActionType;
	private String dataId;
	private byte dataTypeId;
	private String fieldName;
	private String value;
	private String oldValue;
	
	private DataObject undoneDataObject = null;
	private int undoneRowIndex;
	
	// Constructor
	public StringUndoableEdit(int undoActionType, String dataId, byte dataTypeId)
	{
		// Field name, value and old value stay null here, as in the entries from
		// createAddUndoEntry, which record only which object was affected.
		this(undoActionType, dataId, dataTypeId, null, null, null);
	}
	
	public StringUndoableEdit(int undoActionType, String dataId, byte dataTypeId, String fieldName, String value, String oldValue)
	{
		this.undoActionType = undoActionType;
		this.dataId = dataId;
		this.dataTypeId = dataTypeId;
		this.fieldName = fieldName;
		this.value = value;
		this.oldValue = oldValue;
	}
	
	@Override
	public void undo() 
	{
	}

	@Override
	public void redo() 
	{	
	}
	
	// Getters and setters
	public int getUndoActionType() {
		return undoActionType;
	}
	
	public void setUndoActionType(int undoActionType) {
		this.undoActionType = undoActionType;
	}
	
	public String getDataId() {
		return dataId;
	}
	
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	
	public byte getDataTypeId() {
		return dataTypeId;
	}
	
	public void setDataTypeId(byte dataTypeId) {
		this.dataTypeId = dataTypeId;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getOldValue() {
		return oldValue;
	}
	
	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public DataObject getUndoneDataObject() {
		return undoneDataObject;
	}

	public void setUndoneDataObject(DataObject undoneDataObject) {
		this.undoneDataObject = undoneDataObject;
	}

	public int getUndoneRowIndex() {
		return undoneRowIndex;
	}

	public void setUndoneRowIndex(int undoneRowIndex) {
		this.undoneRowIndex = undoneRowIndex;
	}
	
	/**
	 * Creates an undo entry when a new string was created
	 */
	public static UndoableEdit createAddUndoEntry(DataObject dataObject)
	{
		// Reads both ids from the given object, so a null dataObject throws NullPointerException
		// before any entry exists.
		return new StringUndoableEdit(UNDO_ACTION_ADD, dataObject.getDataId(), dataObject.getDataTypeId());
	}
}
