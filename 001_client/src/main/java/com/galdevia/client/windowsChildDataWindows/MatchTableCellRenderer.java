package com.galdevia.client.windowsChildDataWindows;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the editable "Match Value" column of the custom field match tables as an input field:
 * white background with a thin border, so it stands apart from the read-only field name column.
 */
public class MatchTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private static final Color COLOR_BORDER = new Color(160, 160, 160);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Selected cells keep the table's selection colors, and the focused cell its focus border.
		if (!isSelected) {
			component.setBackground(Color.WHITE);
			component.setForeground(Color.BLACK);
		}
		if (!hasFocus && component instanceof JComponent)
			((JComponent) component).setBorder(BorderFactory.createLineBorder(COLOR_BORDER));
		return component;
	}
}
