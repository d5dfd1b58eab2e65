package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.snapshotDataClasses.TranslationSnapshot;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Shows one language's dependent-file status for a string row as an icon and tooltip, built from
 * the translation's dependent-file status mask.
 */
public class DependentFileContentStatusCellRenderer extends STDefaultCellRenderer
{
	private static final long serialVersionUID = 1L;
	
	private static final ImageIcon dependentFileImageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_DEP_FILE_NORMAL);
	/**
	 * Shared by all instances and keyed by mask. Tooltips are cached only as a side effect of
	 * getCachedIcon.
	 */
	private static Map<Integer,ImageIcon> iconCache = new HashMap<>();
	private static Map<Integer,String> toolTipTextCache = new HashMap<>();

	public DependentFileContentStatusCellRenderer()
	{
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

		ImageIcon				ic;
		Integer					statusMask = 0;
		
		DataObject translationDataObject = stringSnapshot.getTranslationDataObject(langQuickCode);
		if(translationDataObject != null) // We have an existing Translation Data object
		{
			TranslationSnapshot translationSnapshot = (TranslationSnapshot) translationDataObject.getSnapshotData();
			statusMask  = translationSnapshot.getDependentFileStatusMask();
			ic     		= getCachedIcon(statusMask);
		}
		else // We do not have a Translation Data object
		{
			byte requiredContent = stringDataObject.getDataValueByte(Repository.STRING_REQUIRED_CONTENT);
			// Dependent files use bit value 4 of the required-content byte, not the audio bit 1.
			boolean required = (requiredContent & Repository.REQUIRED_CONTENT_DEPENDENT_FILE) > 0;
			
			// 64 (0x40) is the "required but missing" bit, which getCachedIcon checks before all
			// others.
			if(required)
			{
				// Dependent file required but missing
				statusMask = TranslationSnapshot.MASK_DEP_FILE_IS_MISSING_BUT_REQUIRED;
				ic = getCachedIcon(statusMask);
			}
			else
			{
				ic = null;
			}
		}
		
		// Mask 0 is never cached, so the icon and tooltip both end up null.
		if(component instanceof JLabel)
		{
			((JLabel)component).setIcon(ic);
			((JLabel)component).setToolTipText(toolTipTextCache.get(statusMask));
		}		
		
		return component;
	}
	/**
	 * Builds and caches the icon and tooltip per mask; 0x40 overrides all other bits. Bit 0x10
	 * replaces the icon with the finished icon rather than overlaying it. So 0x14 shows only that
	 * icon, while the tooltip still reads "Dependent File Attached [Out-of-Date] [Final] ".
	 */
	public static ImageIcon getCachedIcon(Integer bitMask)
	{
		// If all status bits are 0, "null" is returned. A NULL-reference icon won't be rendered. 
		if(bitMask == 0)
		{
			return null;
		}
		
		// If the icon is already in cache, return it.
		ImageIcon ic = iconCache.get(bitMask);
		if(ic != null)
		{
			return ic;
		}
		
		ic = dependentFileImageIcon;
		String toolTipText = "Dependent File Attached ";

	    if ((bitMask & TranslationSnapshot.MASK_DEP_FILE_IS_MISSING_BUT_REQUIRED) > 0)
		{
			// !!!  Required Content Missing is INDEPENDENT from other Status Bits interpretations !!!
			
			ic = ResourceManager.getResource(ResourceManager.RES_ICON_DEP_FILE_MISSING);
			toolTipText += "[File Required but Missing] ";
		}
		else // File is attached but we need to go through and evaluate the other available Status Bits.
		{
			if ((bitMask & TranslationSnapshot.MASK_DEP_FILE_OUT_OF_DATE) > 0)
			{
				ic = GuiUtil.createOverlayIcon(ic, ResourceManager.RES_ICON_DEP_FILE_OUT_OF_DATE);
				toolTipText += "[Out-of-Date] ";
			}
			if ((bitMask & TranslationSnapshot.MASK_DEP_FILE_IS_FINAL) > 0)
			{
				ic = ResourceManager.getResource(ResourceManager.RES_ICON_DEP_FILE_FINISHED);
				toolTipText += "[Final] ";
			}
		}
		
		// Add final looks to cache.
		iconCache.put(bitMask, ic);
		toolTipTextCache.put(bitMask, toolTipText);

		return ic;
	}
	public static String getCachedTooltipText(Integer statusMask) {
		return toolTipTextCache.get(statusMask);
	}
}
