package com.galdevia.client.dataFieldTable;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Forwards header clicks to the table as column events, but ignores clicks that land in the
 * 3-pixel band at a header's border.
 */
public class ColumnHeaderListener extends MouseAdapter
{
	private DataFieldTable table;

	public ColumnHeaderListener(DataFieldTable table)
	{
		this.table = table;
	}

	public void mouseClicked(MouseEvent evt)
	{
        JTable wtable = ((JTableHeader) evt.getSource()).getTable();
        TableColumnModel colModel = wtable.getColumnModel();
       
        // The index of the column whose header was clicked
        int vColIndex = colModel.getColumnIndexAtX(evt.getX());
        // The model index is used for the lookup, because the view order can differ from the model
        // order once columns are moved.
        int mColIndex = wtable.convertColumnIndexToModel(vColIndex);

        // Return if not clicked on any column header
        if (vColIndex == -1) 
        {
            return;
        }

        // Determine if mouse was clicked between column heads
        Rectangle headerRect = wtable.getTableHeader().getHeaderRect(vColIndex);
        // The first column is trimmed on its right edge only; the others lose 3 px on each side.
        // For example, a header at x=100 with width 80 becomes x=103 with width 74.
        if (vColIndex == 0) 
        {
            headerRect.width -= 3;	// Hard-coded constant
        } 
        else 
        {
            headerRect.grow(-3, 0);	// Hard-coded constant
        }
        if (!headerRect.contains(evt.getX(), evt.getY())) 
        {
            // Mouse was clicked between column heads
            return;
        }

        DataFieldColumn column = table.getDataFieldColumn(mColIndex);
    	// Clicks on a column the table has no DataFieldColumn for fire no event.
    	if (column == null) 
    	{
    		return;
    	}
        table.fireColumnHeaderClicked(column, evt);
	}
}
