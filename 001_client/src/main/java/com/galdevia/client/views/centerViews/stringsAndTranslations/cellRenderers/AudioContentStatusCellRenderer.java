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
 * Shows one language's audio status for a string row as an icon and tooltip, built from the
 * translation's audio status mask. The cell's own value is never shown.
 */
public class AudioContentStatusCellRenderer extends STDefaultCellRenderer
{
	private static final long serialVersionUID = 1L;

	private static final ImageIcon audioIcon = ResourceManager.getResource(ResourceManager.RES_ICON_AUDIO);
	/**
	 * Shared by all instances and keyed by status mask. Only getCachedIcon fills the tooltip
	 * cache, so it must run for a mask before that mask's tooltip is read.
	 */
	private static Map<Integer,ImageIcon> iconCache = new HashMap<>();
	private static Map<Integer,String> toolTipTextCache = new HashMap<>();

	public AudioContentStatusCellRenderer()
	{
		super(false);
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		// Passing an empty string makes the base renderer draw no text, so the cell shows only the
		// icon set below.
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
		if(translationDataObject != null) // We have an existing Translation Data Object
		{
			TranslationSnapshot translationSnapshot = (TranslationSnapshot) translationDataObject.getSnapshotData();
			statusMask   = translationSnapshot.getAudioStatusMask();
			ic     		 = getCachedIcon(statusMask);
		}
		else // We do not have a Translation Data Object (yet?)
		{
			byte requiredContent = stringDataObject.getDataValueByte(Repository.STRING_REQUIRED_CONTENT);
			// Bit value 1 of the required-content byte marks audio as required.
			boolean audioRequired = (requiredContent & Repository.REQUIRED_CONTENT_AUDIO) > 0;
			
			// 64 (0x40) is the "required but missing" bit that getCachedIcon checks before all
			// others.
			if(audioRequired)
			{
				// Audio required but missing
				statusMask = TranslationSnapshot.MASK_AUDIO_IS_MISSING_BUT_REQUIRED;
				ic = getCachedIcon(statusMask);
			}
			else
			{
				ic = null;
			}
		}
		
		// For mask 0, getCachedIcon returns null and caches nothing, so both the icon and the
		// tooltip are cleared.
		if(component instanceof JLabel)
		{
			((JLabel)component).setIcon(ic);
			((JLabel)component).setToolTipText(toolTipTextCache.get(statusMask));
		}		
		
		return component;
	}

	
	/**
	 * Builds the icon and tooltip for a mask once and caches both. 0x40 overrides all other bits.
	 * Otherwise overlays stack in the order 4, 0x10, 2, 0x20, 8. For example, 0x14 gives the audio
	 * icon with the out-of-date overlay and then the final overlay, and the tooltip "Audio
	 * Attached [Audio out-of-date] [Audio is Final] ".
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
		
		ic = audioIcon;
		String toolTipText = "Audio Attached ";

	    if ((bitMask & TranslationSnapshot.MASK_AUDIO_IS_MISSING_BUT_REQUIRED) > 0)
		{
			// !!!  Required Content Missing is INDEPENDENT from other Status Bits interpretations !!!
			
			ic = ResourceManager.getResource(ResourceManager.RES_ICON_AUDIO_MISSING);
			toolTipText += "[Audio Required but Missing] ";
		}
		else // Audio is attached but we need to go through and evaluate the other available Status Bits.
		{
			if ((bitMask & TranslationSnapshot.MASK_AUDIO_OUT_OF_DATE) > 0)
			{
				ic = GuiUtil.createOverlayIcon(ic, ResourceManager.RES_ICON_AUDIO_OUT_OF_DATE);
				toolTipText += "[Audio out-of-date] ";
			}
			if ((bitMask & TranslationSnapshot.MASK_AUDIO_IS_FINAL) > 0)
			{
				ic = GuiUtil.createOverlayIcon(ic, ResourceManager.RES_ICON_AUDIO_FINAL);
				toolTipText += "[Audio is Final] ";
			}
			if ((bitMask & TranslationSnapshot.MASK_AUDIO_PENDING) > 0)
			{
				ic = GuiUtil.createOverlayIcon(ic, ResourceManager.RES_ICON_AUDIO_PENDING);
				toolTipText += "[Audio is Pending Sample] ";
			}
			if ((bitMask & TranslationSnapshot.MASK_AUDIO_IS_PROCESSED) > 0)
			{
				ic = GuiUtil.createOverlayIcon(ic, ResourceManager.RES_ICON_AUDIO_PROCESSED);
				toolTipText += "[Audio is Processed] ";
			}
			if ((bitMask & TranslationSnapshot.MASK_AUDIO_IS_PLACEHOLDER) > 0)
			{
				ic = GuiUtil.createOverlayIcon(ic, ResourceManager.RES_ICON_AUDIO_PLACEHOLDER);
				toolTipText += "[Audio is Placeholder] ";
			}
		}
		
		// Add final looks to cache.
		iconCache.put(bitMask, ic);
		toolTipTextCache.put(bitMask, toolTipText);

		return ic;
	}
	/**
	 * Returns null for 0 and for any mask not yet passed to getCachedIcon.
	 */
	public static String getCachedTooltipText(Integer statusMask) {
		return toolTipTextCache.get(statusMask);
	}
}
