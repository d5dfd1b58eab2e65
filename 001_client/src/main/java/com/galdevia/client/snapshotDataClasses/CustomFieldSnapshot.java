package com.galdevia.client.snapshotDataClasses;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.CustomFieldData;
import com.galdevia.server.common.maple.MapleDataset;

/**
 * Snapshot data class for custom field data
 * @see CustomFieldData
 */
public class CustomFieldSnapshot extends SnapshotData {

	/**
	 * Constructor
	 * @param dataObject the data object in the data controller that the snapshot data belongs to
	 */
	public CustomFieldSnapshot(DataObject dataObject) {
		super(dataObject, new CustomFieldData());
	}
	
	/**
	 * Populate the snapshot data with the dataset provided
	 * @param dataset a dataset to be used for populating
	 */
	@Override
	public void populateFromDataSet(MapleDataset dataset) {
		super.populateFromDataSet(dataset);
	}
	
	/**
	 * Get the id of the custom field
	 * @return the id of the custom field
	 */
	public String getCustomId() {
		// Fields are looked up by their definition name string.
		return dataFields.getValue(Repository.CUSTOM_ID.getName());
	}
	
	/**
	 * Get the data type id to which the custom field type belongs
	 * @see CustomFieldData
	 * @return the id of the data type to which this custom field belongs
	 */
	public Integer getDataTypeId() {
		return dataFields.getValueInt(Repository.DATA_TYPE_ID.getName());
	}
	
	/**
	 * @return The name of the custom field
	 */
	public String getCustomFieldName() {
		return dataFields.getValue(Repository.CUSTOM_FIELD_NAME.getName());
	}
	
	/**
	 * @return The type of the custom field. Ex. string, list or number.
	 */
	public Integer getCustomFieldType() {
		return dataFields.getValueInt(Repository.CUSTOM_FIELD_TYPE.getName());
	}
	
	/**
	 * The max length is for string types only
	 * @return The max length allowed in the custom field
	 */
	public Integer getMaxLength() {
		return dataFields.getValueInt(Repository.CUSTOM_MAX_LENGTH.getName());
	}
	
	/**
	 * List values are for list type fields, and are expected
	 * to be semicolon separated (;) strings
	 * @return The list of valid data specified for the custom field
	 */
	public String getListValues() {
		return dataFields.getValue(Repository.CUSTOM_LIST_VALUES.getName());
	}
	
	/**
	 * @return Default value for the field
	 */
	public String getDefaultValue() {
		return dataFields.getValue(Repository.CUSTOM_DEFAULT_VALUE.getName());
	}
	
	/**
	 * Check the correctness of specified value
	 * @param value the value to check
	 * @return true if the value is legal for this field, false if not.
	 */
	public boolean isValueLegalForField(String value) {
		// get the field type
		Integer customFieldType = getCustomFieldType();
		
		// boolean values
		if (customFieldType.intValue() == Repository.CUSTOM_FIELDTYPE_CHECKBOX) {
			// we must have either true or false
			if (value.equals("true") || value.equals("false")) {
				// Type 1 accepts exactly the lowercase strings "true" or "false". value must not
				// be null, since equals is called on it.
				return true;
			} else {
				return false;
			}
		}

		// list values
		if (	customFieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN ||
				customFieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN ||
				customFieldType.intValue() == Repository.CUSTOM_FIELDTYPE_DROPDOWN) {
			
			// get the listvalues from field
			String listValues = getListValues();
			
			// do we have any list values in the field? (no => illegal value)
			if (listValues.equals("")) {
				// Types 2, 3 and 4 are checked against the list, and an empty list rejects every
				// value.
				return false;
			}
			
			// get list of values
			String[] valueArray = listValues.split(";");
			
			// iterate through values, and see if our provided value is contained
			for (int i=0;i<valueArray.length;i++) {
				// The match is exact and case-sensitive, with no trimming. With "red; green",
				// "green" is rejected and only " green" passes.
				if (value.equals(valueArray[i])) {
					return true;
				}
			}
			
			// nope, did not find the value in the list
			return false;
		}
		
		// All other types are accepted unchecked; max length and number format are not enforced
		// here.
		return true;
	}
}
