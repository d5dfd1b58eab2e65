package com.galdevia.client.dataFieldTable.cellRenderers;

import com.galdevia.client.dataFieldTable.ColumnHeaderValue;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Column header renderer for ColumnHeaderValue values: the title with the value's icon, which
 * may be the sort icon merged with the column's own icon. The cell itself is drawn by the
 * header's default renderer, so it keeps the look and feel's header style.
 */
public class IconHeaderRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override 
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column) {

		String title = "";
		Icon icon = null;
		
		if (value instanceof ColumnHeaderValue) {
			ColumnHeaderValue headerValue = (ColumnHeaderValue) value;
			// Hidden columns are added with a null title.
			if (headerValue.getTitle() != null) {
				title = headerValue.getTitle();
			}
			icon = headerValue.getIcon();
		}
		else if (value != null) {
			title = value.toString();
		}
		
		JTableHeader header = (table != null) ? table.getTableHeader() : null;
		TableCellRenderer headerRenderer = (header != null) ? header.getDefaultRenderer() : null;
		
		if (headerRenderer != null && headerRenderer != this) {
			Component component = headerRenderer.getTableCellRendererComponent(table, title, 
					isSelected, hasFocus, row, column);
			if (component instanceof JLabel) {
				((JLabel) component).setIcon(icon);
				return component;
			}
		}
		
		// Without a label renderer of the header this label is drawn in the header's colours.
		super.getTableCellRendererComponent(table, title, false, false, row, column);
		if (header != null) {
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(CENTER);
		setIcon(icon);
		
		return this;
	}
	
}
