package com.galdevia.client.searchEngine;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.snapshotDataClasses.TranslationSnapshot;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDataTypes;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.StringUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * StringResultRow represents a row of data in the search result for strings. 
 */
public class StringResultRow 
	implements Comparable<StringResultRow>
{
	// Data members
	private Map<String,MapleDataField> data = new HashMap<String,MapleDataField>();
	private StringSearchResult result;
	/**
	 * This flag is set as a side effect of toString(), which compareTo calls before reading it.
	 */
	private boolean useNumericCompare = false;

	
	public StringResultRow( DataObject stringDataObject, StringSearchResult stringSearchResult )
	{
		this.result = stringSearchResult;
		
		// Every result column gets a blank field first, so setFieldValue always finds an entry for
		// these columns.
		List<ResultColumnDefinition> resultColumns = stringSearchResult.getResultColumns();
		for ( int i=0; i<resultColumns.size(); i++ )
		{
			String name = resultColumns.get( i ).getFieldDefinition().getName();
			String id = resultColumns.get( i ).getFieldDefinition().getId();
			
			MapleDataField dataField = new MapleDataField( name, "" );
			// The key is the name alone, or the name with the id appended. For example, "Text" and
			// "abcd" give "Textabcd". getValue and setFieldValue must build keys the same way.
			String key = ( id==null ) ? name : name + id;
			data.put( key, dataField );
		}

		generateResultFields( stringDataObject, resultColumns );
	}


	public Map<String,MapleDataField> getDataFields()
	{
		return data;
	}
	
	
	/**
	 * Gets the value of the primary sort column, or of the secondary one if this row is sorted by it.
	 * 
	 * @return value of the selected sort column, or an empty string if no sort column is selected
	 */
	public String toString()
	{
		// Uses the secondary sort column when the result reports a secondary sort, otherwise the
		// primary one. This also refreshes useNumericCompare.
		ResultColumnDefinition sortColumn;
		// check which sort column to use
		// either the primary or secondary
		if ( result.isSecondarySort() )
		{
			sortColumn = result.getSecondarySortColumn();
		}
		else
		{
			sortColumn = result.getPrimarySortColumn();
		}
		
		if ( sortColumn == null )
		{
		   return "";		// should not happen, this row is not part of search result
		}
		
		FieldDefinition fieldDefinition = sortColumn.getFieldDefinition();
		// This side effect decides whether compareTo compares numbers or lower-cased text.
		useNumericCompare = fieldDefinition.getDataType().equals( FieldDataTypes.NUMERICAL );
		String name = fieldDefinition.getName();
		String id = sortColumn.getId();
		
	    return getValue( name, id );
	}
	
	
	/**
	 * Return the User friendly value stored for this field. If none, returns empty string
	 * 
	 * @param columnName column name
	 * @param id id of column
	 * @return string value of column 
	 */
	public String getValue( String columnName, String id )
	{
		// Same key rule as in the constructor. A column without an entry reads as an empty string.
		String key = ( id==null ) ? columnName : columnName + id;
		MapleDataField dataField = data.get( key );
		if ( dataField == null )
		{
			return "";
		}
		String value = getDisplayedValue( dataField );
		if ( value == null )
		{
			return "";
		}

		return value;
	}
	
	
	/**
	 * Get the displayed value; if the field is DialogueCharacterMappingId then show the Character name
	 * for the mapping item instead.
	 * 
	 * @param dataField data field to get value from
	 * @return the value
	 */
	protected String getDisplayedValue( MapleDataField dataField )
	{
		String value = dataField.getValue();
		
		try
		{
			// For a dialogue character field the stored id is replaced by that character's name.
			// Any exception during the lookup keeps the raw id.
			if ( Repository.DIALOGUE_CHARACTER_ID.getName().equals( dataField.getFieldName() ) )
			{
				DataObject dataObject = DataController.getDataObject( value );
				value = dataObject.getDataValue( Repository.DIALOGUE_CHARACTER_NAME );
			}
		}
		catch ( Exception ex )
		{
			// if there is an exception, just skip adding the sorting text because
			// either a proper cast or the dialogue character object is not correct
		}
		
		return value;
	}

	
	/**
	 * Compare this object with another, does a string compare on lower case values.
	 * 
	 * @param o other object
	 */
	public int compareTo(StringResultRow o) 
	{
		// toString() runs first, so the numeric flag reflects the current sort column. Only this
		// row's flag is consulted.
		String thisValue = toString().toLowerCase();
		String otherValue = o.toString().toLowerCase();
		
		if ( useNumericCompare )
		{
			Integer thisNumber = StringUtility.stringToInteger( thisValue );
			Integer otherNumber = StringUtility.stringToInteger( otherValue );
			
			// Both values must convert to non-null Integers here, or the comparison throws.
			return thisNumber.compareTo( otherNumber );
		}
		else
		{
		    return thisValue.compareTo( otherValue );
		}
	}
	  
	
	private void setFieldValue( String name, String id, String value )
	{
		// The key must have been filled in by the constructor. Any other name/id pair has no
		// entry, and setValue would be called on null.
		String key = ( id==null ) ? name : name + id;
		MapleDataField dataField = data.get( key );
		dataField.setValue( value );
	}

	
	/**
	 * Get the time of the last update of any of the translations for a string.
	 */
	private String getTextUpdatedTime( StringSnapshot stringSnapshot )
	{
		String textUpdatedTime = null;

		// Check last modified date on all translations
		List<DataObject> translationDataObjects = stringSnapshot.getTranslationDataObjects( true );
		// The latest time is picked by string comparison, which orders times correctly only when
		// they all share one fixed-width format. With no translations the result is null.
		for ( int i=0; i<translationDataObjects.size(); i++ )
		{
			DataObject translationDataObject = translationDataObjects.get( i );
			String dataUpdatedTime = StringUtility.trimString( translationDataObject.getDataUpdatedTime(), 19 );

			if ( textUpdatedTime==null )
			{
				textUpdatedTime = dataUpdatedTime;
			}
			else
			{
				if ( textUpdatedTime.compareTo( dataUpdatedTime ) < 0 )
				{
					textUpdatedTime = dataUpdatedTime;
				}
			}
		}

		return textUpdatedTime;
	}
	

	private void generateResultFields( DataObject stringDataObject, List<ResultColumnDefinition> resultColumns )
	{
		// With no data object, every column keeps the blank value filled in by the constructor.
		if ( stringDataObject==null )
		{
			return;
		}
		
		Map<String,MapleDataField> fields = stringDataObject.getDataFields();
		// The snapshot must be a StringSnapshot, otherwise the cast throws.
		StringSnapshot stringSnapshot = (StringSnapshot)stringDataObject.getSnapshotData(); 
		DataObject sourceLanguageDataObject = stringSnapshot.getSourceLanguageDataObject();

		for ( int i=0; i<resultColumns.size(); i++ )
		{
			ResultColumnDefinition resCol = resultColumns.get( i );
			String fieldName = resCol.getColumnName();
			String id = resCol.getId();
			MapleDataField dataField;
			
			if ( id != null )
			{
				// Ids whose length is not 4 are read as custom field ids. Ids of length 4 are
				// looked up as translations.
				if ( id.length() != 4 )
				{
					// Custom field
					String value = stringSnapshot.getCustomFieldValue( id );
					setFieldValue( fieldName, id, value );
					// Custom field columns skip the lookup of the string's own fields below.
					continue;
				}
				else
				{
					DataObject translationDataObject = stringSnapshot.getTranslationDataObject( id );
					
					if ( translationDataObject != null )
					{
						if ( fieldName.equals( Repository.TARGET_LANGUAGE_TEXT.getName() ) )
						{
							dataField = translationDataObject.getDataFields().get( Repository.TRANSLATION_TEXT.getName() );
							setFieldValue( fieldName, id, dataField.getValue() );
						}
						else if ( fieldName.equals( Repository.TRANSLATION_AUDIO_CONTENT_STATUS.getName() ) )
						{
							TranslationSnapshot translationSnapshot = ( TranslationSnapshot )translationDataObject.getSnapshotData();
							Integer audioStatusBitMask = translationSnapshot.getAudioStatusMask();
							// The mask is stored as its decimal string.
							setFieldValue( Repository.TRANSLATION_AUDIO_CONTENT_STATUS.getName(), id, audioStatusBitMask.toString() );
						}
						else if ( fieldName.equals( Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getName() ) )
						{
							TranslationSnapshot translationSnapshot = ( TranslationSnapshot )translationDataObject.getSnapshotData();
							Integer textImageStatusBitMask = translationSnapshot.getTextImageStatusMask();
							setFieldValue( Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getName(), id, textImageStatusBitMask.toString() );
						}
						else if ( fieldName.equals( Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS.getName() ) )
						{
							TranslationSnapshot translationSnapshot = ( TranslationSnapshot )translationDataObject.getSnapshotData();
							Integer dependentFileStatusBitMask = translationSnapshot.getDependentFileStatusMask();
							setFieldValue( Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS.getName(), id, dependentFileStatusBitMask.toString() );
						}
						else
						{
							dataField = translationDataObject.getDataFields().get( fieldName );
							if ( dataField != null )
							{
								setFieldValue( fieldName, id, dataField.getValue() );
							}
						}
						// When a translation exists, its columns never fall back to the string's
						// own fields.
						continue;
					}
					else if ( fieldName.equals( Repository.TRANSLATION_STATUS.getName() ) )
					{
						// With no translation, a status column is set to "1". The code then falls
						// through, so a string field of the same name would overwrite it.
						setFieldValue( fieldName, id, Integer.valueOf( Repository.TRANS_STATUS_UNTRANSLATED ).toString() );
					}
				}
			}
			
			dataField = fields.get( fieldName );
			
			if ( dataField != null )
			{
				// Source text comes from the source-language object when there is one, otherwise
				// from the string's own field.
				if ( fieldName.equals( Repository.SOURCE_LANGUAGE_TEXT.getName() ) &&
					 sourceLanguageDataObject != null )
				{
					dataField = sourceLanguageDataObject.getDataField( Repository.TRANSLATION_TEXT );
					setFieldValue( fieldName, id, dataField.getValue() );
				}
				else
				{
					setFieldValue( fieldName, id, dataField.getValue() );
				}
			}
			else if ( sourceLanguageDataObject != null )
			{
				if ( fieldName.equals( Repository.SOURCE_LANGUAGE_TEXT.getName() ) )
				{
					dataField = sourceLanguageDataObject.getDataField( Repository.TRANSLATION_TEXT );
					setFieldValue( fieldName, id, dataField.getValue() );
				}
				else if ( fieldName.equals( Repository.DATA_UPDATED_TIME.getName() ) )
				{
					String date = StringUtility.trimString( stringDataObject.getLastModified(), 19 );
					setFieldValue( fieldName, id, date );
				}
				else if ( fieldName.equals( Repository.TEXT_UPDATED_TIME.getName() ) )
				{
					String date = getTextUpdatedTime( stringSnapshot );
					setFieldValue( fieldName, id, date );
				}
				else if ( fieldName.equals( Repository.MODIFIED_BY.getName() ) )
				{
					setFieldValue( fieldName, id, stringDataObject.getModifiedBy() );
				}
				else if ( fieldName.equals( Repository.DATA_CHILD_ORDER.getName() ) )
				{
					Short childOrder = stringDataObject.getChildOrder();
					// getChildOrder() must not return null here, because toString() is called on
					// it.
					setFieldValue( fieldName, id, childOrder.toString() );
				}
				else if ( fieldName.equals( Repository.STRING_TYPE.getName() ) )
				{
					String stringType = stringDataObject.getDataValue( Repository.STRING_TYPE );
					setFieldValue( fieldName, id, stringType );
				}
				else if ( fieldName.equals( Repository.DIALOGUE_CHARACTER_ID.getName() ) )
				{
					String characterId = stringDataObject.getDataValue( Repository.DIALOGUE_CHARACTER_ID );
					setFieldValue( fieldName, id, characterId );
				}
				else if ( fieldName.equals( Repository.PATH.getName() ) )
				{
					String path = DataController.getPathInProject( stringDataObject, false );
					setFieldValue( fieldName, id, path );
				}
			}
		}
	}
}
