/*
 * Shows a warning icon in a language column when the row's string has a translation for that
 * language whose audio is flagged as a placeholder, and no icon otherwise. The cell text is always
 * blank, because an empty value is passed to the base renderer. A chain of lookups leads from the
 * column's language code to the row's string id, then to the managed string data object and its
 * snapshot, and finally to the translation for that language.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class STAudioPlaceholderCellRenderer extends STDefaultCellRenderer
{
	private static final long serialVersionUID = 1L;

	public STAudioPlaceholderCellRenderer(StringCenterView centerView)
	{
		// The centerView argument is not stored; all data comes from the table passed in at render
		// time.
		super(false);
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		Component component = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		DataFieldTable tblTable = ((DataFieldTable.WrappedTable)table).getDataFieldTable();						
		
		// Get Language
		DataFieldColumn dataFieldColumn = tblTable.getDataFieldColumn(column);
		if(dataFieldColumn == null)
		{ 			
			return component; // Not a language column
		}
		
		// The id of the column's field definition is the language code later used to pick the
		// translation.
		String langQuickCode = dataFieldColumn.getFieldDefinition().getId();
		if(langQuickCode == null)
		{
			return component; // No language selected
		}

		// Get "String Id" Field
		MapleDataField dataField = tblTable.getRow(row, Repository.STRING_ID.getName());
		if(dataField == null)
		{ 			
			return component; // The text String Data field wasn't found.
		}
		
		String stringId = dataField.getValue();
		// Each early return here leaves the component as the base renderer produced it, so rows
		// whose string is not managed by DataController get no icon from this renderer.
		if(!DataController.isDataObjectManaged(stringId))
		{
			return component; // The String Data Object isn't managed.
		}

		DataObject stringDataObject = DataController.getDataObject(stringId);
		if(stringDataObject == null)
		{
			return component; // String Data Object wasn't found.
		}
		
		StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();
		if(stringSnapshot == null)
		{
			return component; // String Snapshot wasn't found.
		}
		
		// Get Audio Placeholder bit from Translation
		if (component instanceof JLabel)
		{
			DataObject translationDataObject = stringSnapshot.getTranslationDataObject(langQuickCode);
			// The icon is cleared in both negative branches because Swing reuses one renderer
			// component for many cells, and a warning set for an earlier cell would otherwise
			// stay.
			if(translationDataObject != null)
			{
				boolean isAudioPlaceholder = translationDataObject.getDataValueBool(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER);
				if (isAudioPlaceholder)
				{
					((JLabel)component).setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_WARNING));
				}
				else
				{
					((JLabel)component).setIcon(null);
				}
			}
			else
			{
				((JLabel)component).setIcon(null);
			}			
		}
		return component;
	}
}
