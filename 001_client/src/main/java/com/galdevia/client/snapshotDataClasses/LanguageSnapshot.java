/*
 * Presents a language data object's fields as getters over the LanguageData container that the
 * constructor gives the base class. The getters cover id, language and country codes, name, the
 * dialect link and the source-language flag. populateFromDataSet adds nothing to the base class,
 * so every getter reads straight from the fields it fills. The country code also selects the flag
 * icon, and the language name is the text form.
 */
package com.galdevia.client.snapshotDataClasses;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.LanguageData;
import com.galdevia.server.common.maple.MapleDataset;

import javax.swing.ImageIcon;

/**
 * Snapshot of a Language data object.
 */
public class LanguageSnapshot extends SnapshotData {
	
	public LanguageSnapshot(DataObject dataObject) {
		super(dataObject, new LanguageData());
	}

	/**
	 * Fills the snapshot with values from a data set (same function as
	 * 'saveToDataSet' but the other way around)
	 * 
	 * @param dataSet
	 */
	@Override
	public void populateFromDataSet(MapleDataset dataSet) {
		super.populateFromDataSet(dataSet);
	}

	public String getLanguageId() {
		return dataFields.getValue(Repository.LANGUAGE_ID.getName());
	}

	public String getLanguageCode() {
		return dataFields.getValue(Repository.LANGUAGE_CODE.getName());
	}

	public String getCountryCode() {
		return dataFields.getValue(Repository.COUNTRY_CODE.getName());
	}

	/**
	 * The quick code joins the language and country codes with no separator. For example, language
	 * "de" with country "AT" gives "deAT".
	 */
	public String getQuickCode() {
		return dataFields.getValue(Repository.LANGUAGE_CODE.getName()) + 
			dataFields.getValue(Repository.COUNTRY_CODE.getName());
	}

	public String getLanguageName() {
		return dataFields.getValue(Repository.LANGUAGE_NAME.getName());
	}
	
	public String getDialectOf() {
		return dataFields.getValue(Repository.DIALECT_OF.getName());
	}

	public boolean isSourceLanguage() {	
		// The value is read through the field object so the flag comes back as a boolean.
		return dataFields.getDataField(Repository.IS_SOURCE_LANGUAGE.getName()).getValueBool();
	}
	
	/*
	 * ======================================================================
	 * GUI Methods
	 * ======================================================================
	 */

	/**
	 * Returns the icon that represents the language
	 */
	public ImageIcon getIcon() {
		// Only the country code picks the flag, so languages with the same country code get the
		// same icon.
		return ResourceManager.getFlagIcon(getCountryCode());
	}

	/*
	 * ======================================================================
	 * Misc Methods
	 * ======================================================================
	 */

	@Override
	public String toString() {
		return getLanguageName();
	}
}
