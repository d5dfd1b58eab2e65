/*
 * Holds a named set of typed fields, keyed by field name, that both describes one kind of data
 * object and carries its values. The one-argument constructor creates an empty map and then calls
 * declareFields. Subclasses override declareFields to register their fields through
 * declareDataField. After that, values are written and read by field name or by FieldDefinition,
 * and every accessor requires the field to have been declared first. copy duplicates each field
 * and passes the finished map to the constructor that takes a ready map.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDataTypes;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;

import java.util.HashMap;
import java.util.Map;

public class DataObjectDeclaration {
		
	/**
	 * Kind of data object, for example "Content" for ContentData; returned unchanged by
	 * getDataObjectName.
	 */
	protected String dataObjectName;
	/**
	 * Fields by name. When the map is built by the one-argument constructor it is a HashMap, so
	 * iteration follows no declaration order and each name appears once.
	 */
	protected Map<String, MapleDataField> dataFields;
	
	/**
	 * Uses the name "DataObject". Because the base declareFields is empty, this object starts with
	 * no fields.
	 */
	public DataObjectDeclaration(){
		this("DataObject");
	}
	
	public DataObjectDeclaration(String dataObjectName) {
		this.dataObjectName = dataObjectName;
		this.dataFields = new HashMap<String, MapleDataField>();
		// declareFields runs here, before any subclass constructor body or field initializer.
		// Overrides should therefore only call declareDataField and must not depend on subclass
		// fields.
		declareFields();
	}
	
	/**
	 * Uses the given map as is and does not call declareFields; copy relies on this so that copied
	 * fields are not declared a second time.
	 */
	public DataObjectDeclaration(String dataObjectName, Map<String, MapleDataField> dataFields) {
		this.dataObjectName = dataObjectName;
		this.dataFields = dataFields;
	}
	
	/**
	 * Registers the fields shared by all data objects, with DATA_ID as the only key. No
	 * constructor here calls it, so callers must invoke it explicitly. A field with the same name
	 * that already exists is replaced.
	 */
	public void declareDataObjectFields(){
		declareDataField(Repository.DATA_ID, true, true);
		declareDataField(Repository.PARENT_DATA_ID, false, true);
		declareDataField(Repository.DATA_TYPE_ID, false, true);
		declareDataField(Repository.PROJECT_ID, false,	false);
		declareDataField(Repository.DATA_NAME, false, true);
		declareDataField(Repository.CHILDREN_DATA_TYPE_ID, false, false);
		declareDataField(Repository.DATA_STATUS, false,false);
		declareDataField(Repository.DATA_CHILD_ORDER, false,false);
		declareDataField(Repository.DATA_UPDATED_TIME, false,false);
		declareDataField(Repository.DATA_LAST_MODIFIED, false, false);
		declareDataField(Repository.DATA_MODIFIED_BY, false, false);
	}
	
	/**
	 * Copies each field with MapleDataField.copy, stores it under the copy's own name, and wraps
	 * the new map with the same object name. The result is a plain DataObjectDeclaration, not an
	 * instance of the subclass that made it.
	 */
	public DataObjectDeclaration copy(){
		Map<String, MapleDataField> df = new HashMap<String, MapleDataField>();
		for (String key : this.dataFields.keySet()) {
			MapleDataField dataField = this.dataFields.get(key);
			MapleDataField newDataField = dataField.copy();
			df.put(newDataField.getFieldName(), newDataField);
		}
		return new DataObjectDeclaration(this.dataObjectName, df );
	}
	
	/**
	 * Hook that subclasses override to declare their fields. It is called once from the
	 * one-argument constructor.
	 */
	protected void declareFields() {
		
	}

	/**
	 * Same as the four-argument form, with an empty default value.
	 */
	public void declareDataField(FieldDefinition fieldDefinition, boolean key, boolean notNull) {
		declareDataField(fieldDefinition, key, notNull, "");
	}
		
	/**
	 * Declares a field that is neither a key nor required and has the given default value.
	 */
	public void declareDataField(FieldDefinition fieldDefinition, String defaultValue) {
		declareDataField(fieldDefinition, false, false, defaultValue);
	}
	
	public void declareDataField(FieldDefinition fieldDefinition, boolean key, boolean notNull, String defaultValue) {
		// Name, data type and length all come from the definition; only key, notNull and the
		// default come from the caller.
		MapleDataField dataField = new MapleDataField(key, fieldDefinition.getName(), defaultValue, fieldDefinition.getDataType(), fieldDefinition.getLength(), notNull);
		// Both BINARY and TEXT definitions are flagged as binary on the field.
		if (fieldDefinition.getDataType() == FieldDataTypes.BINARY || fieldDefinition.getDataType() == FieldDataTypes.TEXT) {
			dataField.setBinary(true);
		}
		// Declaring a name again replaces the earlier field, so the key, notNull and default of
		// the last declaration win.
		dataFields.remove(fieldDefinition.getName());
		dataFields.put(fieldDefinition.getName(), dataField);
	}

    /**
     * All setters and getters look the field up by name. For a name that was never declared, get
     * returns null and the call throws NullPointerException.
     */
    public void setFieldValue(String fieldName, String value) {
        dataFields.get(fieldName).setValue(value);
    }
    
    public void setFieldValue(FieldDefinition fieldDefinition, String value) {
		dataFields.get(fieldDefinition.getName()).setValue(value);
	}
	
	public String getValue(String fieldName) {
		return dataFields.get(fieldName).getValue();
	}
    
    /**
     * Typed getters hand the conversion from the stored value to MapleDataField.
     */
    public Integer getValueInt(String fieldName) {
    	return dataFields.get(fieldName).getValueInt();
	}
    
    public Byte getValueByte(String fieldName) {
    	return dataFields.get(fieldName).getValueByte();
	}
    
    public Byte getValueByte(FieldDefinition filedDefinition) {
    	return dataFields.get(filedDefinition.getName()).getValueByte();
	}
    
    public Boolean getValueBool(String fieldName) {
    	return dataFields.get(fieldName).getValueBool();
	}
	
	public String getValue(FieldDefinition filedDefinition) {
		return dataFields.get(filedDefinition.getName()).getValue();
	}
    
    public Integer getValueInt(FieldDefinition filedDefinition) {
    	return dataFields.get(filedDefinition.getName()).getValueInt();
	}
    
    public Short getValueShort(FieldDefinition filedDefinition) {
    	return dataFields.get(filedDefinition.getName()).getValueShort();
	}
    
    public Boolean getValueBool(FieldDefinition filedDefinition) {
    	return dataFields.get(filedDefinition.getName()).getValueBool();
	}
	
	public String getDataObjectName() {
		return this.dataObjectName;
	}
	
	public MapleDataField getDataField(FieldDefinition fieldDefinition) {
		return dataFields.get(fieldDefinition.getName());
	}
	
	public MapleDataField getDataField(String fieldName) {
		return dataFields.get(fieldName);
	}
	
	/**
	 * Returns the live map, not a copy, so any change a caller makes alters this declaration.
	 */
	public Map<String, MapleDataField> getDataFields() {
	    return dataFields;
	}
	
	/**
	 * Sets every field's value to the empty string and keeps the fields and their definitions in
	 * place.
	 */
	public void clear() {
		for (String key : this.dataFields.keySet()) {
			this.dataFields.get(key).setValue("");
		}
	}
}
