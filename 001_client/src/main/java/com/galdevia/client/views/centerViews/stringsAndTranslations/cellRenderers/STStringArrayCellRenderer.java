package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Shows the text that the index stored in the cell selects from a fixed array, e.g. a token rule
 * from Repository.RESERVED_TOKEN_RULES.
 */
public class STStringArrayCellRenderer extends STDefaultCellRenderer {

	private static final long serialVersionUID = 1L;

	private String[] stringArray;

	public STStringArrayCellRenderer(String[] stringArray, boolean editable)
	{
		super(editable);
		this.stringArray = stringArray;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Passes an empty value so the default text is blank; the label text is then replaced with
		// the looked-up string.
		Component component = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		if (component instanceof JLabel) {
			((JLabel) component).setText(getArrayText(stringArray, value));
		}
		return component;
	}

	/**
	 * The cell value is the index as text, e.g. "1" gives stringArray[1]. Shared with
	 * UsersCenterView's StringArrayCellRenderer.
	 */
	public static String getArrayText(String[] stringArray, Object value)
	{
		Byte index = StringUtility.stringToByte((String) value);
		return stringArray[index.byteValue()];
	}
}
