/*
 * Renders a table cell as a word-wrapped text area, marks the view's highlight text in yellow,
 * colours the cell by focus, selection and column editability, and grows the row to fit its
 * tallest wrapped cell. The same component instance is returned for every cell, so each call sets
 * text, border, colours and highlights again before returning it. Row height is tracked across
 * calls through curRow and maxHeight, which relies on the cells of one row being rendered one
 * after another.
 */
package com.galdevia.client.views.centerViews.find.cellRenderers;

import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.find.FindCenterView;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import sun.swing.DefaultLookup;

public class FindTextAreaCellRenderer extends JTextArea implements
		TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	private Highlighter.HighlightPainter highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(
			Color.YELLOW);

	protected final FindCenterView centerView;

	/**
	 * Row whose cells are being measured; moving to another row resets maxHeight.
	 */
	private int curRow = 0;

	/**
	 * Tallest preferred height seen so far among the cells of curRow.
	 */
	private int maxHeight = 0;
	
	private Border defualtBorder = new EmptyBorder(1,1,1,1);
	
	private Color defaultBackgroundColor;
	private Color defaultForegroundColor;


	public FindTextAreaCellRenderer(FindCenterView centerView)
	{
		this.centerView = centerView;

		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
		setFont(ApplLook.SMALL_MULTI_LANG_FONT);
		
		// Colours and border come from a fresh default renderer so plain cells match ordinary
		// table cells; later calls restore these values.
		DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
		defaultForegroundColor = defaultRenderer.getForeground();
		defaultBackgroundColor = defaultRenderer.getBackground();
		defualtBorder = defaultRenderer.getBorder();
		
		setForeground(defaultForegroundColor);
		setBackground(defaultBackgroundColor);
		setBorder(defualtBorder);
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{

		setText((String) value); // Set the text.

		if (hasFocus)
		{
			Border border = null;
			// A focused selected cell tries the selection focus border first and falls back to the
			// plain focus border when the look and feel gives none.
			if (isSelected)
			{
				border = DefaultLookup.getBorder(this, ui, "Table.focusSelectedCellHighlightBorder");
			}
			if (border == null)
			{
				border = DefaultLookup.getBorder(this, ui, "Table.focusCellHighlightBorder");
			}
			setBorder(border);

			// Focus colours apply only to unselected editable cells; when the model column is
			// found, the block further down runs after this one and sets the colours again.
			if (!isSelected && table.isCellEditable(row, column))
			{
				Color col;
				col = DefaultLookup.getColor(this, ui, "Table.focusCellForeground");
				if (col != null)
				{
					super.setForeground(col);
				}
				col = DefaultLookup.getColor(this, ui, "Table.focusCellBackground");
				if (col != null)
				{
					super.setBackground(col);
				}
			}
		}
		else
		{
			setBorder(defualtBorder);
		}

		// Highlights are redone on every call because the text was just replaced; with no
		// highlight text, highlights made by this painter are removed.
		if (centerView.getHighlightText() != null)
		{
			GuiUtil.highlight(this, centerView.getHighlightText(), false, false, highlightPainter, false);
		}
		else
		{
			GuiUtil.removeHighlights(this, highlightPainter);
		}
		
		// CHECK IF COLUMN IS EDITABLE
		DataFieldTable tblTable = centerView.getTable();
		DataFieldColumn col = tblTable.getModel().getColumn(column);
		if (col != null)
		{
			if (col.isEditable() && !isSelected)
			{
				setBackground(Color.WHITE);
				setForeground(Color.BLACK);
			}
			else if (isSelected)
			{
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			else
			{
				setForeground(defaultForegroundColor);
				setBackground(defaultBackgroundColor);
			}
		}

		TableColumnModel columnModel = table.getColumnModel();
		// Giving the area the column width and a very large height makes the preferred height
		// below reflect line wrapping at that width.
		setSize(columnModel.getColumn(column).getWidth(), 100000);

		// Example: in row 3, column 0 wants 32 pixels and column 1 wants 48, so maxHeight ends at
		// 48 and the row is set to 48; on reaching row 4 the maximum starts again from 0.
		if (curRow != row)
		{
			this.curRow = row;
			maxHeight = 0;
		}

		int heightWanted = (int) getPreferredSize().getHeight();
		if (heightWanted > maxHeight)
		{
			maxHeight = heightWanted;
		}

		// The row height is set only when it differs, so rendering an already fitted row does not
		// resize the table again.
		if (maxHeight != table.getRowHeight(row))
		{
			table.setRowHeight(row, maxHeight);
		}

		return this;
	}

}
