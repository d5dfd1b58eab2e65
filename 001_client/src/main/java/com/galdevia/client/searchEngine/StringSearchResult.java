/*
 * Holds a search result as an ordered list of rows plus the column definitions that describe them,
 * and sorts and rearranges those rows. Columns live both in a list, which fixes their display
 * order, and in a map keyed by field name plus id, which gives direct lookup; adding and clearing
 * columns update both. Adding a column with a nonzero sort type makes it the primary or secondary
 * sort column. sort() then orders rows by the primary column and, within runs of rows whose text
 * is equal, by the secondary one. Rows are built by createRow, which hands each row this result,
 * and are placed by index through the add, move and remove methods.
 */
package com.galdevia.client.searchEngine;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.server.common.maple.FieldDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringSearchResult
{

	protected List<StringResultRow> searchResultList;
	protected List<ResultColumnDefinition> resultColumns;
	protected Map<String, ResultColumnDefinition> lookupColumnsMap;
	/**
	 * Set by setColumnSortCriteria when the sort type is 1; sort() does nothing while it is null.
	 */
	protected ResultColumnDefinition primarySortColumn;
	/**
	 * Any other sort type passed to setColumnSortCriteria lands here.
	 */
	protected ResultColumnDefinition secondarySortColumn;
	
	/**
	 * True only while sort() is ordering one group by the secondary column; calculateSortedIndex
	 * reads it through isSecondarySort to pick which column's sort order to follow.
	 */
	protected boolean secondarySortEnabled = false;

	
	public StringSearchResult()
	{
		searchResultList = new ArrayList<StringResultRow>();
		resultColumns = new ArrayList<ResultColumnDefinition>();
		lookupColumnsMap = new HashMap<String, ResultColumnDefinition>();
		primarySortColumn = null;
		secondarySortColumn = null;
	}

	public List<ResultColumnDefinition> getResultColumns()
	{
		return resultColumns;
	}
	
	public ResultColumnDefinition getResultColumnDefinition(String columnName, String id)
	{
		// The key is the name with the id appended, a null id counting as empty, matching how
		// addColumn stores it; e.g. "Title" with id "3" looks up "Title3".
		return lookupColumnsMap.get(columnName + ((id == null) ? "" : id));
	}

	public void clearResultColumns()
	{
		resultColumns.clear();
		lookupColumnsMap.clear();
		this.clearResult();
		
		primarySortColumn = null;
		secondarySortColumn = null;
	}

	public void clearVisibleResultColumns()
	{
		// Walks backward so that remove(i) only shifts entries already visited. Hidden columns
		// survive, while the rows and both sort columns are dropped because they described the old
		// column set.
		for (int i = resultColumns.size() - 1; i >= 0; i--)
		{
			ResultColumnDefinition colDef = resultColumns.get(i);
			if (colDef.isHidden() == false)
			{
				resultColumns.remove(i);
				String colId = (colDef.getId() == null) ? "" : colDef.getId();
				lookupColumnsMap.remove(colDef.getFieldDefinition().getName() + colId);
			}
		}
		this.clearResult();
		
		primarySortColumn = null;
		secondarySortColumn = null;
	}

	public void clearResult()
	{
		searchResultList.clear();
	}

	public String getSortFieldName()
	{
		if (primarySortColumn != null)
		{
			return primarySortColumn.getFieldDefinition().getName();
		}
		else
		{
			return null;
		}

	}

	public void addColumn(FieldDefinition fieldDefinition)
	{
		// A visible, editable column with no id, no sorting and zero width and order.
		addColumn(fieldDefinition, false, true, null, 0, 0, 0, 0);
	}

	public void addColumn(FieldDefinition fieldDefinition, boolean hidden, boolean editable, String id, int sortOrder, int sortType)
	{
		addColumn(fieldDefinition, hidden, editable, id, sortOrder, sortType, 0, 0);
	}

	public void addColumn(FieldDefinition fieldDefinition, boolean hidden, boolean editable, String id, int sortOrder, int sortType, int width,
			int order)
	{
		String columnName = fieldDefinition.getName();
		String colId = (id == null) ? "" : id;

		ResultColumnDefinition resultColumnDefinition = new ResultColumnDefinition(fieldDefinition, hidden, editable, id, sortOrder, sortType, width, order);
		resultColumns.add(resultColumnDefinition);
		lookupColumnsMap.put(columnName + colId, resultColumnDefinition);
		
		// Sort criteria are applied only after the column is in the list, because
		// setColumnSortCriteria finds columns by scanning that list.
		if (sortType != 0)
		{
			this.setColumnSortCriteria(fieldDefinition.getName(), id, sortOrder, sortType);
		}
	}

	public void moveColumn(String columnName, String id, String toColumnName, String toId)
	{
		int index = getIndexOfColumn(columnName, id);
		int toIndex = getIndexOfColumn(toColumnName, toId);

		if ((index == -1) || (toIndex == -1))
		{
			//make sure both columns are contained in the list.
			return;
		}

		ResultColumnDefinition colToBeMoved = resultColumns.get(index);
		ResultColumnDefinition toCol = resultColumns.get(toIndex);

		resultColumns.remove(index);

		// The target's index is looked up again after the removal, since removing an earlier
		// column shifts it left; the moved column therefore lands directly before the target. For
		// [A,B,C], moving A to C gives [B,A,C], and moving C to A gives [C,A,B].
		toIndex = resultColumns.indexOf(toCol);
		resultColumns.add(toIndex, colToBeMoved);
	}
	public void addRow(int index, StringResultRow row)
	{
		searchResultList.add(index, row);
	}
	public void addRow(StringResultRow row)
	{
		searchResultList.add(row);
	}

	public StringResultRow createRow(DataObject stringDataObject)
	{
		return new StringResultRow(stringDataObject, this);
	}

	public void setColumnSortCriteria(String columnName, String id, int sortOrder, int sortType)
	{
		for (int i = 0; i < resultColumns.size(); i++)
		{
			ResultColumnDefinition col = resultColumns.get(i);
			boolean isMatch = false;
			// A column without an id matches on name alone, whatever id is passed; a column with
			// an id needs both to match, so a null id never matches it.
			if (col.getId() == null)
			{
				if (col.getColumnName().equals(columnName)==true)
				{
					isMatch = true;
				}
			}
			else
			{
				if ((col.getColumnName().equals(columnName)==true)&&(col.getId().equals(id)==true))
				{
					isMatch = true;
				}
			}
			

			// The match takes the new order and type; sort type 1 makes it primary and any other
			// type secondary.
			if (isMatch==true)
			{
				col.setSortOrder(sortOrder);
				col.setSortType(sortType);

				if (sortType == 1)
				{
					primarySortColumn = col;
				}
				else
				{
					secondarySortColumn = col;
				}
			}
			else
			{
				// Other columns holding the same sort type lose it, so an earlier holder of that
				// type is cleared.
				if (col.getSortType() == sortType)
				{
					col.setSortType(0);
				}
			}
		}
	}

	public ResultColumnDefinition getPrimarySortColumn()
	{
		return primarySortColumn;
	}

	public ResultColumnDefinition getSecondarySortColumn()
	{
		return secondarySortColumn;
	}

	public boolean isSecondarySort()
	{
		return secondarySortEnabled;
	}

	public void sort()
	{
		if (primarySortColumn == null)
		{
			return;
		}
		
		if (searchResultList.size()==0)
		{
			//nothing to sort
			return;
		}
		
		//First do the primary.
		if (primarySortColumn.getSortOrder() == 0)
		{
			// Sort order 0 uses the rows' natural ascending order; any other value reverses it.
			Collections.sort(searchResultList);
		}
		else
		{
			Collections.sort(searchResultList, Collections.reverseOrder());
		}

		//The secondary sort is harder because we need to divide the primary sorted list in chunks of equal values which must then be sorted separately in the secondary order.
		if (secondarySortColumn != null)
		{
			//Since the primary sort has already been done, the list can be divided in chunks of equal primary values.
			Object[] resultArray = searchResultList.toArray();
			int secondarySortOrder = secondarySortColumn.getSortOrder();
			
			// Groups are runs of adjacent rows with equal toString values; groupEndIndex starts at
			// -1 and the first row raises it to 0. For texts A,A,B: rows 0 and 1 extend the group
			// to end 1, row 2 differs so range 0..1 is sorted and a new group starts at 2.
			String initialGroupValue = resultArray[0].toString();
			int groupStartIndex = 0;
			int groupEndIndex = -1;
			
			for(int i=0;i<resultArray.length;i++)
			{
				String currentValue = resultArray[i].toString();
				
				if (!(currentValue.equals(initialGroupValue)))
				{
					//at the end of a group
					secondarySortEnabled = true;
					// Arrays.sort takes an exclusive upper bound, hence groupEndIndex + 1. The
					// flag is raised around the call so that anything reading isSecondarySort
					// during it sees the secondary column in force.
					try
					{
						if (secondarySortOrder == 0)
						{
							Arrays.sort(resultArray, groupStartIndex, groupEndIndex + 1);
						}
						else
						{
							Arrays.sort(resultArray, groupStartIndex, groupEndIndex + 1, Collections.reverseOrder());
						}
					}
					catch (Exception e)
					{
						//Ignore the failure so the flag is reset and the list is still rebuilt.
					}
					secondarySortEnabled = false;
					
					groupStartIndex = i;
					groupEndIndex = i;
					initialGroupValue = currentValue;
				}
				else
				{
					groupEndIndex++;
				}
			}
			
			// The last group never meets a differing value inside the loop, so it is sorted here.
			secondarySortEnabled = true;
			try
			{
				if (secondarySortOrder == 0)
				{
					Arrays.sort(resultArray, groupStartIndex, groupEndIndex + 1);
				}
				else
				{
					Arrays.sort(resultArray, groupStartIndex, groupEndIndex + 1, Collections.reverseOrder());
				}
			}
			catch (Exception e)
			{
				//Ignore the failure so the flag is reset and the list is still rebuilt.
			}
			secondarySortEnabled = false;
			
			// The list is rebuilt from the array because the group sorts were done on a copy.
			searchResultList.clear();
			
			for(int i=0;i<resultArray.length;i++)
			{
				searchResultList.add((StringResultRow) resultArray[i]);
			}
		}
	}

	public List<StringResultRow> getSearchResultList()
	{
		return searchResultList;
	}

	public void removeRow(int index)
	{
		int rowCount = searchResultList.size();
		// Out-of-range indexes are ignored rather than thrown.
		if ((index >= 0) && (index <= rowCount - 1))
		{
			searchResultList.remove(index);
		}
	}

	public int calculateSortedIndex(StringResultRow resultRow)
	{
		// A linear scan returns the first index whose row is greater than or equal to the new row
		// when ascending, or less than or equal when descending; when no row qualifies the result
		// is the last index, or 0 for an empty list.
		ResultColumnDefinition sortColumn = (isSecondarySort()==true) ? secondarySortColumn : primarySortColumn;
		int sortOrder = (sortColumn!=null) ? sortColumn.getSortOrder() : 0;

		for (int i = 0; i < searchResultList.size(); i++)
		{
			StringResultRow curRow = searchResultList.get(i);

			if (sortOrder == 0)
			{
				if (resultRow.compareTo(curRow) <= 0)
				{
					return i;
				}
			}
			else
			{
				if (resultRow.compareTo(curRow) >= 0)
				{
					return i;
				}
			}
		}
		return (searchResultList.size() != 0) ? searchResultList.size() - 1 : 0;
	}

	public void moveResultRow(int start, int end, int to)
	{
		int maxRowIndex = searchResultList.size() - 1;
		
		// All three indexes must lie within the current list.
		if (start < 0 || end < 0 || to < 0)
		{
			return;
		}
		if (start > maxRowIndex || end > maxRowIndex || to > maxRowIndex)
		{
			return;
		}

		try
		{
			List<StringResultRow> rowsToBeMoved = new ArrayList<StringResultRow>();

			// Rows start..end inclusive are collected; if start is after end the collection is
			// empty and nothing changes.
			for (int i = start; i < end + 1; i++)
			{
				rowsToBeMoved.add(searchResultList.get(i));
			}
			// to counts positions in the list after the rows are taken out, so it may be at most
			// the size minus the number moved.
			if (to > searchResultList.size() - rowsToBeMoved.size())
			{
				return;
			}

			for (int i = 0; i < rowsToBeMoved.size(); i++)
			{
				// List.remove(Object) drops the first element equal to each row.
				searchResultList.remove(rowsToBeMoved.get(i));
			}
			// Inserting at the same index in reverse order leaves the rows in their original
			// order. For [a,b,c,d], start 1, end 2, to 2: removal gives [a,d], then c and then b
			// go in at 2, giving [a,d,b,c].
			for (int i = rowsToBeMoved.size() - 1; i>=0; i--)
			{
				searchResultList.add(to,rowsToBeMoved.get(i));
			}

		}
		catch (Exception e)
		{
			//Failures while moving are ignored.
		}

	}

	private int getIndexOfColumn(String columnName, String id)
	{
		//Linear search over the columns.
		for (int i = 0; i < resultColumns.size(); i++)
		{
			ResultColumnDefinition col = resultColumns.get(i);
			// Same matching rule as setColumnSortCriteria; -1 means no column matched.
			if (col.getId() == null)
			{
				if (col.getColumnName().equals(columnName)==true)
				{
					return i;
				}
			}
			else
			{
				if ((col.getColumnName().equals(columnName)==true)&&(col.getId().equals(id)==true))
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	
	
}
