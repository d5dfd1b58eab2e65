/*
 * Shows a translation-status column as an icon-only label: the parent renderer is called with an
 * empty value, then the row's string id and the column's language code choose the icon. Unmanaged
 * strings take the status from the cell value. Managed strings take it from their snapshot: the
 * no-translation icon when translation is not required, untranslated when no translation exists
 * for the language, otherwise the stored status. TM-translated translations also get their own
 * background. getTranslationStatusIcon maps status codes to tiny icons.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Cell renderer for Translation Status
 * 
 * 
 */
public class STTranslationCellRenderer extends STDefaultCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of STTranslationCellRenderer
	 */
	public STTranslationCellRenderer() {
		super(false);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

		// Passing an empty string keeps the parent from painting the numeric status as text; only
		// the icon shows it.
		Component component = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		// Get DataFieldTable
		DataFieldTable tblTable = ((DataFieldTable.WrappedTable) table).getDataFieldTable();

		// Get DataFieldColumn and FieldDefinition from table.
		DataFieldColumn dataFieldColumn = tblTable.getDataFieldColumn(column);
		if (dataFieldColumn == null) {
			return component;
		}

		String langQuickCode = dataFieldColumn.getFieldDefinition().getId();
		if (langQuickCode == null) {
			return component;
		}

		MapleDataField dataField = tblTable.getRow(row, Repository.STRING_ID.getName());

		if (dataField == null) {
			return component;
		}

		String stringId = dataField.getValue();
		if (!DataController.isDataObjectManaged(stringId)) {
			// There is no snapshot to read for an unmanaged string, so the status number is parsed
			// from the cell value.
			int iVal = StringUtility.stringToInteger(value.toString());
			((JLabel) component).setIcon(getTranslationStatusIcon(iVal));
			return component;
		}

		DataObject stringDataObject = DataController.getDataObject(stringId);
		if (stringDataObject == null) {
			return component;
		}

		StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();
		if (stringSnapshot == null) {
			return component;
		}

		// A string that needs no translation shows the no-translation icon, whatever any
		// translation object holds.
		if (!stringSnapshot.isTranslationRequired()) {
			((JLabel) component).setIcon(getTranslationStatusIcon(null));
			return component;
		}

		DataObject translationDataObject = stringSnapshot.getTranslationDataObject(langQuickCode);

		// A language with no translation object counts as untranslated.
		if (translationDataObject == null) {
			((JLabel) component).setIcon(getTranslationStatusIcon(Repository.TRANS_STATUS_UNTRANSLATED));
			return component;
		}

		int status = translationDataObject.getDataField(Repository.TRANSLATION_STATUS).getValueInt();

		((JLabel) component).setIcon(getTranslationStatusIcon(status));

		boolean isTM_translated = translationDataObject.getDataField(Repository.TRANSLATION_TM_TRANSLATED)
				.getValueBool();

		if (isTM_translated) {
			// Set after the parent picked its colours, so it overrides the normal background.
			component.setBackground(COLOR_TM_TRANSLATED);
		}

		return component;
	}

	/**
	 * Null gives the no-translation icon and 0 the empty icon. Each Repository status constant
	 * gives its own icon, and any other code returns null, leaving the label without an icon. The
	 * switch labels are compile-time constants, so none of these constants can equal 0.
	 */
	public static ImageIcon getTranslationStatusIcon(Integer translationState) {

		if (translationState == null) {
			return ResourceManager.getResource(ResourceManager.RES_ICON_NO_TRANSLATION_TINY);
		}

		switch (translationState) {

		case 0: {
			return ResourceManager.getResource(ResourceManager.RES_ICON_EMPTY_TINY);
		}
		case Repository.TRANS_STATUS_UNTRANSLATED: {
			return ResourceManager.getResource(ResourceManager.RES_ICON_UNTRANSLATED_TINY);
		}
		case Repository.TRANS_STATUS_RETRANSLATE: {
			return ResourceManager.getResource(ResourceManager.RES_ICON_RETRANSLATE_TINY);
		}
		case Repository.TRANS_STATUS_TRANSLATED: {
			return ResourceManager.getResource(ResourceManager.RES_ICON_TRANSLATED_TINY);
		}
		case Repository.TRANS_STATUS_REQ_NO_TRANSLATION: {
			return ResourceManager.getResource(ResourceManager.RES_ICON_NO_TRANSLATION_TINY);
		}
		}

		return null;
	}

}
