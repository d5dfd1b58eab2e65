/*
 * Shows a language column's text-image status as an icon with a tooltip, finding the string
 * snapshot the same way as the other status renderers. With a translation object, that
 * translation's text-image status mask chooses the icon. Without one, the mask is set to
 * missing-but-required only when the string's required-content byte asks for a text image;
 * otherwise it is 0 and no icon shows. getCachedIcon builds the icon and tooltip for a mask once
 * and stores them in static maps shared by all instances. The tooltip is read from that cache
 * after getCachedIcon has filled it.
 */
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
 * Cell renderer for Text Image content status
 * 
 * 
 */
public class TextImageContentStatusCellRenderer extends STDefaultCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final ImageIcon textImageIcon = ResourceManager
			.getResource(ResourceManager.RES_ICON_TEXT_IMAGE_NORMAL);

	/**
	 * Both maps are keyed by status mask and filled together by getCachedIcon, so a mask has a
	 * tooltip only once its icon has been built.
	 */
	private static Map<Integer, ImageIcon> iconCache = new HashMap<Integer, ImageIcon>();
	private static Map<Integer, String> toolTipTextCache = new HashMap<Integer, String>();

	/**
	 * Creates a new instance of TextImageContentStatusCellRenderer
	 */
	public TextImageContentStatusCellRenderer() {
		super(false);
	}

	@Override
	public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

		// An empty value keeps the parent from drawing text; the cell shows only the icon and
		// tooltip.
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

		ImageIcon ic = null;
		// 0 means no status: no icon and, since 0 is never cached, a null tooltip.
		Integer statusMask = 0;

		DataObject translationDataObject = stringSnapshot.getTranslationDataObject(langQuickCode);

		if (translationDataObject != null) {

			TranslationSnapshot translationSnapshot = (TranslationSnapshot) translationDataObject.getSnapshotData();

			statusMask = translationSnapshot.getTextImageStatusMask();

			ic = getCachedIcon(statusMask);

		} else {

			// With no translation object, mask 0x40 (missing) and its icon are used only
			// when bit 2 of the required-content byte is set.
			byte requiredContent = stringDataObject.getDataValueByte(Repository.STRING_REQUIRED_CONTENT);

			// Bit 2: text image is required content
			final boolean required = (requiredContent & Repository.REQUIRED_CONTENT_TEXT_IMAGE) > 0;

			// 0x40: text image missing
			statusMask = TranslationSnapshot.MASK_TEXT_IMAGE_IS_MISSING_BUT_REQUIRED;

			// When no text image is required the mask goes back to 0, so the tooltip lookup below
			// returns null and clears any earlier tooltip.
			if (required) {
				ic = getCachedIcon(statusMask);
			} else {
				ic = null;
				statusMask = 0;
			}
		}

		// The tooltip lookup relies on getCachedIcon having cached this mask just above; mask 0
		// finds nothing.
		if (component instanceof JLabel) {
			((JLabel) component).setIcon(ic);
			((JLabel) component).setToolTipText(toolTipTextCache.get(statusMask));
		}

		return component;
	}

	/**
	 * Create and cache an icon for a status bit mask
	 * 
	 * @param bitMask
	 * @return ImageIcon
	 */
	public static ImageIcon getCachedIcon(Integer bitMask) {

		// Returns null without caching, so masks of 0 never get entries in either map.
		if (bitMask == 0) {
			return null;
		}

		ImageIcon ic = iconCache.get(bitMask);
		if (ic != null) {
			return ic;
		}

		ic = textImageIcon;
		String toolTipText = "Text Image Attached ";

		// The missing flag wins over the others. Otherwise out-of-date and final are checked in
		// turn. For a mask with both, the overlay icon is built and then replaced by the finished
		// icon, and the tooltip reads "Text Image Attached [Out-of-Date] [Final] ".
		if ((bitMask & TranslationSnapshot.MASK_TEXT_IMAGE_IS_MISSING_BUT_REQUIRED) > 0) {
			ic = ResourceManager.getResource(ResourceManager.RES_ICON_TEXT_IMAGE_MISSING);
			toolTipText += "[Text Image Required but Missing] ";
		} else {
			if ((bitMask & TranslationSnapshot.MASK_TEXT_IMAGE_OUT_OF_DATE) > 0) {
				ic = GuiUtil.createOverlayIcon(ic, ResourceManager.RES_ICON_TEXT_IMAGE_OUT_OF_DATE);
				toolTipText += "[Out-of-Date] ";
			}
			if ((bitMask & TranslationSnapshot.MASK_TEXT_IMAGE_IS_FINAL) > 0) {
				ic = ResourceManager.getResource(ResourceManager.RES_ICON_TEXT_IMAGE_FINISHED);
				toolTipText += "[Final] ";
			}
		}

		// Icon and tooltip are stored together, keeping the two caches in step for each mask.
		iconCache.put(bitMask, ic);
		toolTipTextCache.put(bitMask, toolTipText);

		return ic;
	}

	/**
	 * Returns null for any mask not yet passed to getCachedIcon, and always for 0.
	 */
	public static String getCachedTooltipText(Integer statusMask) {
		return toolTipTextCache.get(statusMask);
	}

}
