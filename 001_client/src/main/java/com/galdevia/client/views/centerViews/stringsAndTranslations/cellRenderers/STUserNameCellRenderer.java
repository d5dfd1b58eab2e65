/*
 * Renders a user-id cell as the user's name: the base renderer draws the cell blank, then the
 * label text is set to the name ApplicationEngine.getUserNameFromId gives for the id.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.ApplicationEngine;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Shows the name of the user whose id is stored in the cell.
 */
public class STUserNameCellRenderer extends STDefaultCellRenderer {

	private static final long serialVersionUID = 1L;

	public STUserNameCellRenderer(boolean editable)
	{
		super(editable);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component component = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		// A null or empty id leaves the cell blank with no name lookup.
		if (value == null) return component;
		if (value.toString().equals("")) return component;

		if (component instanceof JLabel)
		{
			((JLabel)component).setText(ApplicationEngine.getUserNameFromId(value.toString()));
		}
		return component;
	}
}
