/*
 * Describes one column of a DataFieldTable: its field definition, title, width, editability and
 * the state behind its header. A width of zero marks the column hidden, and header updates are
 * skipped for hidden columns. Header changes go through the column's ColumnHeaderValue and are
 * written to the TableColumn at visualIndex in the table's column model. visualIndex must
 * therefore match the column's real position before setTitle or the icon methods run.
 */
package com.galdevia.client.dataFieldTable;

import com.galdevia.client.resources.ResourceManager;
import com.galdevia.server.common.maple.FieldDataTypes;
import com.galdevia.server.common.maple.FieldDefinition;

import javax.swing.ImageIcon;
import javax.swing.table.TableCellRenderer;

public class DataFieldColumn 
{
	private FieldDefinition fieldDefinition;
	private String title;
	private int width;
	private ImageIcon icon;
	private boolean visible;
	private boolean editable;
	
	/**
	 * Position used to find this column's TableColumn in the table's column model; it is set only
	 * through setVisualIndex.
	 */
	private int visualIndex;
	private boolean primarySortingColumn = false;
	private boolean secondarySortingColumn = false;
	private boolean sortingIconVisible = false;
	private ColumnHeaderValue columnHeaderValue = null;
	private ImageIcon sortIcon = null;
	
	private DataFieldTable table;

	public DataFieldColumn(DataFieldTable table, FieldDefinition fieldDefinition, String title, int width, boolean editable)
	{
		this.table = table;
		this.fieldDefinition = fieldDefinition;
		this.title = title;
		this.editable = editable;
		setWidth(width);
		columnHeaderValue = new ColumnHeaderValue(title);
	}
	
	public int getWidth() 
	{
		return width;
	}

	public void setWidth(int width) 
	{
		this.width = width;
		// Only a width of exactly zero hides the column; every other value makes it visible.
		if (width == 0)
		{
			this.visible = false;
		}
		else
		{
			this.visible = true;
		}
	}

	public String getColumnName()
	{
		// Example: field name "Port" with id "2" gives "Port2"; a null id gives "Port".
		String columnName = fieldDefinition.getName();
		String id = getId();
		return id == null ? columnName : columnName + id; 
	}
	
	public String getId() 
	{
		return fieldDefinition.getId();
	}
	
	public FieldDataTypes getColumnDataType()
	{
		return fieldDefinition.getDataType();
	}

	public String getTitle() 
	{
		return title;
	}

	public void setTitle(String title) 
	{
		this.title = title;
		// A hidden column only records the new title, and its header is left unchanged.
		if (visible)
		{
			if (columnHeaderValue == null)
			{
				table.getColumnModel().getColumn(visualIndex).setHeaderValue(title);
			}
			else
			{
				columnHeaderValue.setTitle(title);
				table.getColumnModel().getColumn(visualIndex).setHeaderValue(columnHeaderValue);
			}
		}
	}

	public FieldDefinition getFieldDefinition() 
	{
		return fieldDefinition;
	}

	public boolean isVisible() 
	{
		return visible;
	}

	public boolean isEditable() 
	{
		return editable;
	}

	public void setEditable(boolean editable) 
	{
		this.editable = editable;
	}

	public int getVisualIndex() 
	{
		return visualIndex;
	}

	public void setVisualIndex(int colIndex) 
	{
		this.visualIndex = colIndex;
	}
	
	public boolean isPrimarySortingColumn()
	{
		return primarySortingColumn;
	}

	public void setPrimarySortingColumn(boolean primarySortingColumn) 
	{
		this.primarySortingColumn = primarySortingColumn;
	}

	public boolean isSecondarySortingColumn()
	{
		return secondarySortingColumn;
	}

	public void setSecondarySortingColumn(boolean secondarySortingColumn) 
	{
		this.secondarySortingColumn = secondarySortingColumn;
	}

	public ColumnHeaderValue getColumnHeaderValue()
	{
		return columnHeaderValue;
	}

	public void setSortingOrder(int order)
	{
		// Order 0 picks an ascending icon and any other value picks a descending one. The
		// primary-sorting flag selects the first icon pair, and otherwise the second pair is used.
		// A hidden column keeps its previous sortIcon.
		if (visible)
		{
			if (isPrimarySortingColumn())
			{
				if (order == 0)
				{
					sortIcon = ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC_TINY);
				}
				else
				{
					sortIcon = ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC_TINY);
				}
			}
			else
			{
				if (order == 0)
				{
					sortIcon = ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC2_TINY);
				}
				else
				{
					sortIcon = ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC2_TINY);
				}
			}
		}
	}

	public void updateColumnHeaderTitleAndIcon()
	{
		if (!visible)
		{
			return;
		}
		
		// The sort icon is drawn first and the column icon after it only when sort icons are
		// enabled and the column is flagged as a primary or secondary sorting column.
		if (sortingIconVisible && (isPrimarySortingColumn() || isSecondarySortingColumn()))
		{
			columnHeaderValue.setIcons(sortIcon, icon);
		}
		else
		{
			columnHeaderValue.setIcons(icon, null);
		}
		
		TableCellRenderer iconHeaderRenderer = table.getIconHeaderRenderer();
		table.getColumnModel().getColumn(visualIndex).setHeaderValue(columnHeaderValue);
		// The renderer is installed only when the table has a header.
		if (table.getTableHeader() != null)
		{
			table.getTableHeader().getColumnModel().getColumn(visualIndex).setHeaderRenderer(iconHeaderRenderer);
		}
	}
	
	public void setColumnHeaderIcon(ImageIcon icon, boolean sortingVisible, int sortOrder) 
	{
		this.icon = icon;
		this.sortingIconVisible = sortingVisible;
		// sortIcon must be chosen before the header refresh, because the refresh reads it.
		setSortingOrder(sortOrder);
		updateColumnHeaderTitleAndIcon();
	}
}
