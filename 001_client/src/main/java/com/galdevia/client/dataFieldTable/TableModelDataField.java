/*
 * Swing table model over rows of data fields and a list of column definitions, tracking per-row
 * added, updated and deleted state until the data is saved. Views address columns by visual index:
 * getColumn(int) maps that index to a visible column, and getValueAt/setValueAt read and write the
 * row's data field stored under that column's name. Rows deleted with the removed flag stay in
 * removedRows so a save can still process them, until setDataSaved clears that list together with
 * the added and updated flags. Every fire method is suppressed while listeners are disabled, and
 * re-enabling them fires one full data change.
 */
package com.galdevia.client.dataFieldTable;

import com.galdevia.server.common.maple.FieldDataTypes;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class TableModelDataField extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds every column, including hidden ones; only visible columns get a visual index, and
	 * visibleColumnCount counts them for getColumnCount.
	 */
	private List<DataFieldColumn> columns = new ArrayList<DataFieldColumn>();
	protected List<DataFieldRow> rows = new ArrayList<DataFieldRow>();
	protected List<DataFieldRow> removedRows = new ArrayList<DataFieldRow>(); // die geloeschten werden nicht dargestellt, muessen zum Speichern aber noch vorhanden sein
	// Boolean indiziert ob Listeners nach einer Datenaenderung sofort informiert werden sollen
	protected boolean listenersEnabled = true;
	protected int visibleColumnCount = 0;
	/**
	 * When true, removeRows leaves already stored rows in the table with only their deleted flag
	 * set, while newly added rows are still taken out.
	 */
	protected boolean onlyMarkDeletedRows = false;
	/**
	 * When false, no added, updated or deleted flags are set, and addRow clears the added flag of
	 * incoming rows.
	 */
	boolean keepTrackOfChanges = true;
	
	public void setOnlyMarkDeletedRowsEnabled(boolean enabled)
	{
		onlyMarkDeletedRows = enabled;
	}
	
	public boolean isOnlyMarkDeletedRowsEnabled()
	{
		return onlyMarkDeletedRows;
	}
	
	public void setKeepTrackOfChanges(boolean keepTrackOfChanges)
	{
		this.keepTrackOfChanges = keepTrackOfChanges;
	}
	

	
	@Override
	public void setValueAt(Object value, int row, int col) {
		setValueAt(value, row, col, true);
	}

	public void setRowUpdated(int row)
	{
		if (rows.size()>row)
		{
			DataFieldRow dataFieldRow = rows.get(row);
			dataFieldRow.setUpdated(true);
		}
	}
	
	/**
	 * A row index past the end is ignored without any event; an unknown column writes nothing but
	 * still fires a cell update. On the first edit of a ghost row, while changes are tracked, the
	 * row becomes a real added row and no update comparison is made.
	 */
	public void setValueAt(Object value, int row, int col, boolean setUpdatedFlag)
	{
		if (rows.size()>row)
		{
			DataFieldColumn dataFieldColumn = getColumn(col);
			if (dataFieldColumn!=null)
			{
				DataFieldRow dataFieldRow = rows.get(row);
				if (dataFieldRow.isGhostRow() && keepTrackOfChanges)
				{
					// ghostrow wird jetzt im Table zur echten Zeile
					dataFieldRow.setAdded(true);
					dataFieldRow.setGhostRow(false);
				}
				else if (!dataFieldRow.isAdded() && setUpdatedFlag && keepTrackOfChanges) 
					// added Rows muessen nicht markiert werden
				{
					Object currentValue = getValueAt(row, col);
					// Two nulls still mark the row updated, since the equals check below cannot
					// run on a null value.
					if (value==null && currentValue==null)
						dataFieldRow.setUpdated(true);
					else
					{
						// Line endings are normalized before comparing, so "a\r\nb" against a
						// stored "a\nb" is not a change; the normalized text is also what gets
						// stored.
						if (value instanceof String)
							value = value.toString().replaceAll("\r\n", "\n");
						if (currentValue instanceof String)
							currentValue = currentValue.toString().replaceAll("\r\n", "\n");
						
						if (value==null || !value.equals(currentValue))
							// Moeglicherweise ist es besser, nur die Datenspalte und nicht die ganze Zeile
							// als updated zu markieren
							dataFieldRow.setUpdated(true);
					}
				}
				// The value is stored as text, so Boolean true from a checkbox cell becomes
				// "true".
				dataFieldRow.getDataField(dataFieldColumn.getColumnName()).setValue(value==null ? null : value.toString());
			}
			fireTableCellUpdated(row, col);
		}		
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// When the row has no field under the column name, a field named after the column index is
		// tried instead. For example, column 3 falls back to the field "3", and if that is missing
		// too an empty string is returned. Boolean fields are returned as Boolean so the table can
		// render them as checkboxes.
		DataFieldRow dataFieldRow = rows.get(rowIndex);
		DataFieldColumn dataFieldColumn = getColumn(columnIndex);
		String columnName = dataFieldColumn.getColumnName();
		// Falls kein Datenfeld unter dem Spaltennamen existiert, wird der Spaltenname
		// aus dem Index gebildet
		MapleDataField dataField = dataFieldRow.getDataField(columnName);
		if (dataField==null) {
			columnName = Integer.valueOf(columnIndex).toString();
			dataField = dataFieldRow.getDataField(columnName);
			if (dataField==null)
				return "";
		}
		FieldDataTypes dataType = dataField.getDataType();
		if (dataType==FieldDataTypes.BOOLEAN)
			return dataFieldRow.getDataField(columnName).getValueBool();
		else
			return dataFieldRow.getDataField(columnName).getValue();
	}
	
	public void addRow(DataFieldRow dataFieldRow)
	{
		int row = rows.size();
		rows.add(dataFieldRow);
		
		if (keepTrackOfChanges==false)
			dataFieldRow.setAdded(false);
		
		// The new row always sits at the old size, so the insert event covers exactly that one
		// index.
		fireTableRowsInserted(row, row);
	}
	
	public void removeRow(int row)
	{
		if (row+1<=rows.size())
		{
			rows.remove(row);
			fireTableRowsDeleted(row, row);
		}
	}
	
	// setRemovedFlag bedeutet, dass die Zeilen beim Loeschen als deleted markiert werden
	// und in der Liste removedRows gespeichert werden
	public void removeRows(int[] rowsToRemove, boolean setRemovedFlag)
	{
		Arrays.sort(rowsToRemove); // to ensure ascending order
		DataFieldRow rowToRemove;

		// Rows are flagged and collected before any removal, because removal shifts indices and
		// would make rowsToRemove point at other rows.
		if (setRemovedFlag && this.keepTrackOfChanges)
		{
			for (int i=0; i<rowsToRemove.length; i++)
			{
				rowToRemove = rows.get(rowsToRemove[i]);
				rowToRemove.setDeleted(true);
				
				removedRows.add(rowToRemove);
			}
		}
		
		// Dabei rueckwaerts anfangen!!!
		// nicht zu aendern, sonst werden falsche Zeilen geloescht!
		for (int rowCount=rowsToRemove.length-1; rowCount>=0; rowCount--)
		{
			// Removing from the highest index down keeps the lower indices valid; for [1,3] going
			// forward, removing 1 would shift the old row 3 to index 2, and index 3 would then hit
			// the wrong row.
			rowToRemove = rows.get(rowsToRemove[rowCount]);
			// wenn beim Loeschen einer neuen Zeile, die nicht gespeichert wurde, 
			// diese nicht neu markiert werden soll
			// sondern im Table nachher gleich verschwinden soll
			// muss die Zeile geloescht werden!!!
			if (!this.onlyMarkDeletedRows || rowToRemove.isAdded())
				removeRow(rowsToRemove[rowCount]);
		}
		
		// A full refresh follows the single-row events so rows kept with only the deleted flag are
		// repainted.
		fireTableDataChanged();
	}
		
	public void removeAllRows() {
		rows.clear();
		removedRows.clear();
		fireTableDataChanged();
	}

	/**
	 * Rows and removed rows are cleared along with the columns, and the visible count is reset so
	 * the next added column gets visual index 0.
	 */
	public void removeAllColumns() {
		rows.clear();
		columns.clear();
		removedRows.clear();
		visibleColumnCount = 0;
		fireTableStructureChanged();
	}
	
	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		// Nur visible Columns geben
		return visibleColumnCount;
 	}
	
	public boolean isCellEditable(int row, int col)
	{
		DataFieldColumn column = getColumn(col);
		if (column!=null)
			return column.isEditable();
		else
			return false;
	}

	// Klasse des Objekts in der ersten Zeile der Spalte
	public Class<?> getColumnClass(int c) {
        // Takes the class from row 0, so this needs at least one row, and an empty table fails in
        // getValueAt.
        return getValueAt(0, c).getClass();
    }

    /**
     * These overrides route every event through the listenersEnabled switch, so bulk changes can
     * run silently.
     */
    public void fireTableDataChanged()
    {
		if (listenersEnabled)
			super.fireTableDataChanged();
    }
	public void fireTableStructureChanged()
    {
		if (listenersEnabled)
			super.fireTableStructureChanged();
    }
	public void fireTableRowsInserted(int firstRow, int lastRow)
    {
		if (listenersEnabled)
			super.fireTableRowsInserted(firstRow, lastRow);
    }
	public void fireTableRowsUpdated(int firstRow, int lastRow)
    {
		if (listenersEnabled)
			super.fireTableRowsUpdated(firstRow, lastRow);
    }
	public void fireTableRowsDeleted(int firstRow, int lastRow)
    {
		if (listenersEnabled)
			super.fireTableRowsDeleted(firstRow, lastRow);
    }
	public void fireTableCellUpdated(int row, int column)
    {
		if (listenersEnabled)
			super.fireTableCellUpdated(row, column);
    }
	public void fireTableChanged(TableModelEvent e)
	{
		if (listenersEnabled)
			super.fireTableChanged(e);
	}

	public List<DataFieldColumn> getColumns() {
		return columns;
	}
	public List<DataFieldRow> getRows() {
		return rows;
	}
	public List<DataFieldRow> getRemovedRows() {
		return removedRows;
	}
	
	public void setTableModelListenersEnabled(boolean enabled)
	{
		// Re-enabling fires one full data change that covers everything changed while events were
		// off.
		listenersEnabled = enabled;
		
		if (enabled)
			fireTableDataChanged();
	}

	public DataFieldRow getRow(int row) {
		return rows.get(row);
	}
	

	
	/**
	 * Moves the inclusive block start..end so that it begins at index to in the list. For example,
	 * A B C D E with start 1, end 2 and to 3 first becomes A D E; inserting C and then B at 3
	 * gives A D E B C. The last check keeps to within the shortened list.
	 */
	public void moveRow(int start, int end, int to) {

		int maxRowIndex = rows.size()-1;

		if (start<0
		|| end<0
		|| to<0)
			return;
		
		if (start>maxRowIndex
		|| end>maxRowIndex
		|| to>maxRowIndex
		|| to>rows.size()-(end-start+1)
		)
			return;
		
		List<DataFieldRow> rowsToBeMoved = new ArrayList<DataFieldRow>();
		for (int i=start; i<end+1; i++)
			rowsToBeMoved.add(rows.get(i));
		for (int i=0; i<rowsToBeMoved.size(); i++)
			rows.remove(rowsToBeMoved.get(i));
		for (int i=rowsToBeMoved.size()-1; i>=0; i--)
			rows.add(to, rowsToBeMoved.get(i));
	}

	/**
	 * Swaps list positions by visual index and then renumbers the visible columns in list order.
	 * With [A,B,C], moving 0 to 2 gives [B,C,A], and moving 2 to 0 gives [C,A,B]. If index equals
	 * toIndex, toListIndex is never found because of the else-if, so nothing moves, but a
	 * structure change still fires.
	 */
	public void moveColumn(int index, int toIndex) {
		
		if (index<0
		|| toIndex<0)
			return;
		else
		{
			// Spaltenliste durchlaufen und index suchen, dessen visualIndex mit index uebereinstimmt
			int listIndex = -1;
			int toListIndex = -1;
			DataFieldColumn col = null;
			
			for (int i=0; i<columns.size(); i++)
			{
				col = columns.get(i);
				if (col.isVisible())
				{
					if (col.getVisualIndex()==index)
						listIndex = i;
					else if (col.getVisualIndex()==toIndex) 
						toListIndex = i;
				}
			}
		
			if (listIndex!=-1 && toListIndex!=-1)
			{
				// Nun die Datenfeldspalte verschieben, damit die rows nicht noch bearbeitet werden muessen
				DataFieldColumn colToBeMoved = columns.get(listIndex); // Listindex zum VisualIndex
				columns.remove(listIndex);
				columns.add(toListIndex, colToBeMoved);
				
				// VisualIndex neu nummerieren					
				int visualIndex=0;
				for (int i=0; i<columns.size(); i++)
				{
					col = columns.get(i);
					if (col.isVisible())
						col.setVisualIndex(visualIndex++);
				}
			}
		}
		fireTableStructureChanged();
	}

	public DataFieldColumn getColumn(FieldDefinition fieldDefinition)
	{
		String columnName = fieldDefinition.getName();  
		String id = fieldDefinition.getId();
		
		// The column name is the field name with the id appended, e.g. "Price" and "2" give
		// "Price2"; this lookup ignores case, unlike getColumn(String, String).
		String name = id==null?columnName:columnName+id;
		DataFieldColumn column = null;
		for (int i=0; i<columns.size(); i++)
		{
			column = columns.get(i);
			if (column.getColumnName().equalsIgnoreCase(name))
				return column;
		}
		return null;
	}

	public DataFieldColumn getColumn(String columnName, String id)
	{
		String name = id==null?columnName:columnName+id;
		DataFieldColumn column = null;
		for (int i=0; i<columns.size(); i++)
		{
			column = columns.get(i);
			if (column.getColumnName().equals(name))
				return column;
		}
		return null;
	}
	
	public int getDataFieldColumnCount()
	{
		return columns.size();
	}
		
	public DataFieldColumn getDataFieldColumn(int index)
	{
		return columns.get(index);
	}
	
	public void addDataFieldColumn(DataFieldColumn dataFieldColumn)
	{
		columns.add(dataFieldColumn);
		// A hidden column gets no visual index and does not raise visibleColumnCount.
		if (dataFieldColumn.isVisible())
			dataFieldColumn.setVisualIndex(visibleColumnCount++);
			
		fireTableStructureChanged();
	}

	// Spalte an der visualIndex Position suchen
	public DataFieldColumn getColumn(int visualIndex)
	{
		// A linear search over all columns; it returns null when no visible column has that visual
		// index, and setValueAt and isCellEditable check for this.
		DataFieldColumn column = null;
		for (int i=0; i<columns.size(); i++)
		{
			column = columns.get(i);
			if (column.isVisible() && column.getVisualIndex()==visualIndex)
				return column;
		}
		return null;
	}
	
	/**
	 * Called once the data has been stored, so the deleted rows and the added and updated flags no
	 * longer describe pending work.
	 */
	public void setDataSaved() {
		// Nach dem Speichern der Daten Liste mit geloeschten Zeilen loeschen
		removedRows.clear();
		
		for (int i=0; i<rows.size(); i++)
		{
			DataFieldRow row = rows.get(i);
			row.setAdded(false);
			row.setUpdated(false);
		}
	}
	
}
