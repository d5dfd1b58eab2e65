/*
 * Sorts a DataFieldTable's rows by a primary column and an optional secondary column chosen by
 * clicking their headers. A listener registered on the table maps each left click to a sort
 * column, and clicking the same column again flips its direction. After each change the header
 * icons are refreshed. The rows are then copied into an array, sorted, and added back to the table
 * while model listeners are switched off.
 */
package com.galdevia.client.dataFieldTable;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.server.common.maple.FieldDefinition;

import java.awt.event.MouseEvent;
import java.util.List;

public class DataFieldTableSorter 
{
	/**
	 * Columns are identified by their FieldDefinition, compared by reference; the name strings are
	 * taken from these at every sort.
	 */
	private FieldDefinition primaryColDef = null;
	private FieldDefinition secondaryColDef = null;
	private String primaryColString = null;
	private String secondaryColString = null;
	
	private boolean sortPrimaryAsc = true;
	private boolean sortSecondaryAsc = true;
	
	private DataFieldTable tblTable;
	private SorterListener sorterListener;
	/**
	 * Row ranges up to this size are sorted by adjacent swaps instead of being partitioned
	 * further.
	 */
	private static final int MAX_SIZE_FOR_BUBBLESORT = 10;
	private DataFieldRow[] dataRows;

	public DataFieldTableSorter(DataFieldTable table)
	{
		this.tblTable = table;
		
		sorterListener = new SorterListener();
		tblTable.addTableListener(sorterListener);
	}
	
	public void sortTable()
	{
		sorterListener.sortTable();
	}
	
	public void setSortingColumn(DataFieldColumn column)
	{
		sorterListener.setSortingOnColumn(column, true);
	}
	
	private class SorterListener implements DataFieldTable.DataFieldTableListener
	{
		public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) 
		{		
		}

		public void tableRowSelected(DataFieldTable dataFieldTable, com.galdevia.client.dataFieldTable.DataFieldRow row) 
		{		
		}

		public void tableRowDeleted(DataFieldTable dataFieldTable, com.galdevia.client.dataFieldTable.DataFieldRow row) 
		{		
		}
	
		public void tableRequestOpen(DataFieldTable dataFieldTable, List<com.galdevia.client.dataFieldTable.DataFieldRow> row) 
		{		
		}
	
		public void tableChanged(DataFieldTable dataFieldTable) 
		{		
		}
	
		public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) 
		{		
		}

		public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt)
		{
			if (evt.getButton() == MouseEvent.BUTTON1)
			{
				// A click with Ctrl down, as reported by ApplicationEngine.isControlDown, sets the
				// secondary column; any other left click sets the primary one.
				boolean isPrimary = !ApplicationEngine.isControlDown(evt);
				setSortingOnColumn(column, isPrimary);
			}
		}

		private void setSortingOnColumn(DataFieldColumn column, boolean isPrimary) 
		{
			ApplicationEngine.setCursorWait(tblTable);
			FieldDefinition columnFieldDef = column.getFieldDefinition();
			if (isPrimary)
			{
				// Clicking the current column again only flips its direction; choosing a new
				// column clears the old column's icon and starts in ascending order.
				if (columnFieldDef == primaryColDef)
				{
					sortPrimaryAsc = !sortPrimaryAsc; 					
				}
				else
				{
					if (primaryColDef != null)
					{
						DataFieldColumn prev = tblTable.getColumn(primaryColDef);
						prev.setColumnHeaderIcon(null, false, 0);
					}
					sortPrimaryAsc = true;
					primaryColDef = columnFieldDef;
				}				
			}
			else
			{
				if (columnFieldDef == secondaryColDef)
				{
					sortSecondaryAsc = !sortSecondaryAsc; 					
				}
				else
				{
					if (secondaryColDef != null)
					{
						DataFieldColumn prev = tblTable.getColumn(secondaryColDef);
						prev.setColumnHeaderIcon(null, false, 0);
					}
					sortSecondaryAsc = true;
					secondaryColDef = columnFieldDef;
				}			
			}
			setIcons();
			sortTable();
			ApplicationEngine.setCursorNormal(tblTable);
		}

		private void setIcons()
		{
			if (primaryColDef != null)
			{
				DataFieldColumn priCol = tblTable.getColumn(primaryColDef);
				if (sortPrimaryAsc)
				{
					priCol.setColumnHeaderIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC_TINY), true, 0);
				}
				else
				{
					priCol.setColumnHeaderIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC_TINY), true, 1);
				}
			}
			
			// A column chosen as both primary and secondary gets only the primary icon.
			if (secondaryColDef != null && secondaryColDef != primaryColDef)
			{
				DataFieldColumn secCol = tblTable.getColumn(secondaryColDef);
				if (sortSecondaryAsc)
				{
					secCol.setColumnHeaderIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC2_TINY), true, 0);
				}
				else
				{
					secCol.setColumnHeaderIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC2_TINY), true, 1);
				}
			}		
		}

		private void sortTable()
		{
			// Nothing is sorted until a primary column has been chosen.
			if (primaryColDef == null)
			{
				return;
			}
			
			// Listeners stay off while the table is cleared and refilled and are switched back on
			// only after the last row is added.
			tblTable.setTableModelListenersEnabled(false);
			
			int nbrRows = tblTable.getRowCount();
			dataRows = new DataFieldRow[nbrRows]; 
			for (int i = 0; i < nbrRows; i++)
			{
				dataRows[i] = tblTable.getDataFieldRow(i);
			}
			
			primaryColString = primaryColDef.getName();
			secondaryColString = secondaryColDef != null ? secondaryColDef.getName() : null;
			// Example: 8 rows go to bubblesort(0, 7); 0 rows call bubblesort(0, -1), whose loops
			// never run.
			if (nbrRows <= MAX_SIZE_FOR_BUBBLESORT) 
			{
				bubblesort(0, nbrRows - 1);
		    } 
			else 
			{
				quicksort(0, nbrRows - 1);
		    }
			
			tblTable.clearTable();
			for (int i = 0; i < nbrRows; i++)
			{
				tblTable.getModel().addRow(dataRows[i]);
			}
			tblTable.setTableModelListenersEnabled(true);
		}
		
		private void bubblesort(int min, int max) 
		{
		    // Each pass moves the largest remaining row to the end of min..max; a pass with no
		    // swap shows the range is sorted and ends the sort early.
		    for (int i = 0; i < max - min + 1; i++)
		    {
		        boolean changed = false;
		        for (int k = min; k < max - i; k++) 
		        {
		        	int compResult = compareRows(dataRows[k], dataRows[k + 1]);
		            if (compResult > 0) 
		            {
		                swap(k, k + 1);
		                changed = true;
		            }
		        }
		        if (!changed) 
		        {
		        	return;
		        }
		    }
		}
		
		private void quicksort(int low, int high) 
		{
		    int i = low;
		    int j = high;
		    // The middle row is the pivot; for example, low 0 and high 24 pivot on row 12. The
		    // scans stop at rows equal to the pivot, so equal rows are swapped and can end up on
		    // either side.
		    DataFieldRow pivot = dataRows[(low + high) / 2];

		    while (i <= j) 
		    {
		    	while (compareRows(dataRows[i], pivot) < 0) 
		    	{
		    		i++;
		    	}
		    	while (compareRows(dataRows[j], pivot) > 0) 
		    	{
		    		j--;
		    	}
		        if (i <= j) 
		        {
		            swap(i, j);
		            i++;
		            j--;
		        }
		    }
		    
		    // j - low is one less than the number of rows left of the split. Small ranges are
		    // sorted by bubblesort and larger ones are partitioned again.
		    int lowVecSize = j - low;
		    if (lowVecSize > 0) 
		    {
		        if (lowVecSize <= MAX_SIZE_FOR_BUBBLESORT) 
		        {
		            bubblesort(low, j);
		        } 
		        else 
		        {
		            quicksort(low, j);
		        }
		    }
		    
		    int highVecSize = high - i;
		    if (highVecSize > 0) 
		    {
		        if (highVecSize <= MAX_SIZE_FOR_BUBBLESORT) 
		        {
		            bubblesort(i, high);
		        } 
		        else 
		        {
		            quicksort(i, high);
		        }
		    }
		}
		
		private void swap(int n1, int n2) 
		{
			DataFieldRow tmp = dataRows[n1];
			dataRows[n1] = dataRows[n2];
			dataRows[n2] = tmp;
		}
		
		private int compare(DataFieldRow row1, DataFieldRow row2, String fieldName)
		{
			if (fieldName == null)
			{
				return 0;
			}
			
			String prim1 = row1.getDataField(fieldName).getValue();
			String prim2 = row2.getDataField(fieldName).getValue();
			try
			{
				// Values compare as numbers only when both parse as int, which puts "9" before
				// "10". If either fails to parse, both compare as lower-cased strings, which puts
				// "10" before "9".
				int int1 = Integer.parseInt(prim1);
				int int2 = Integer.parseInt(prim2);
				return (int1 < int2) ? -1 : ((int1 == int2) ? 0 : 1);
			}
			catch (NumberFormatException nfe)
			{
				return prim1.toLowerCase().compareTo(prim2.toLowerCase());
			}
		}
		
		private int compareRows(DataFieldRow row1, DataFieldRow row2)
		{
			// Direction is applied after comparing, so in descending order a primary result of -1
			// becomes 1. The secondary field, with its own direction, decides only when the
			// primary values tie.
			int primCompResult = compare(row1, row2, primaryColString);
			if (primCompResult == 0)
			{
				if (secondaryColString != null)
				{
					int secCompResult = compare(row1, row2, secondaryColString);
					return sortSecondaryAsc ? secCompResult : -secCompResult;
				}
				else
				{
					return 0;
				}
			}
			else
			{
				return sortPrimaryAsc ? primCompResult : -primCompResult;		
			}
		}
	}
}
