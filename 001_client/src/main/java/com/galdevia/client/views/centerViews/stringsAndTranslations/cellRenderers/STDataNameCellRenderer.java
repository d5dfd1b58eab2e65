package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Shows the name of the data object (font, dialogue character, audio effect chain, content) whose
 * id is stored in the cell.
 */
public class STDataNameCellRenderer extends STDefaultCellRenderer {

	private static final long serialVersionUID = 1L;

	public STDataNameCellRenderer(boolean editable)
	{
		super(editable);
	}

	// writes the name of the referenced data object into the cell
	// if there is no reference, or the object isn't cached, nothing is written
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component component = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		if (value == null) return component;
		if (value.toString().equals("")) return component;

		DataObject dataObject = DataController.getDataObjectIfManaged(value.toString());
		if (dataObject != null)
		{
			if (component instanceof JLabel)
			{
				((JLabel)component).setText(dataObject.getDataName());
			}
		}
		return component;
	}
}
