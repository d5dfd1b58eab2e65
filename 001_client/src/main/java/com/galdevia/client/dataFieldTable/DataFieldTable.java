/*
 * Shows rows of named data fields in an editable Swing table and reports user actions to
 * registered listeners. DataFieldTable puts an inner WrappedTable in a scroll pane and backs it
 * with a TableModelDataField that holds DataFieldRow and DataFieldColumn objects. Mouse clicks,
 * popup-menu commands and selection changes on the inner table come back to the outer component
 * and are forwarded to every DataFieldTableListener. Cell renderers and editors are assigned
 * lazily when the first flagged row is added. Each visible column's visual index has to match its
 * position in the Swing column model.
 */
package com.galdevia.client.dataFieldTable;

import com.galdevia.client.dataFieldTable.cellRenderers.IconHeaderRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.NumericalRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.TextRenderer;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.views.View;
import com.galdevia.server.common.maple.FieldDataTypes;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.BorderUIResource;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

/**
 * Acts as its own mouse, popup-action and selection listener for the inner table, so every user
 * interaction passes through the handlers below before reaching DataFieldTableListener instances.
 */
public class DataFieldTable extends JComponent implements MouseInputListener, ActionListener, ListSelectionListener {

	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME = "DataItemView";
	
	/**
	 * Width cap applied by addColumn, only for columns added after the renderers exist, when the
	 * requested width is larger than this.
	 */
	private static final int MAX_DEFAULT_COLUMN_WIDTH = 200;
	
	private WrappedTable table;
	private JScrollPane scrollPane;
	
	/**
	 * Data type ids handed to the TableTransferHandler when one is created; a non-empty set makes
	 * the constructor turn dropping on.
	 */
	private byte[] dataTypeIds;
	
	/**
	 * Set by setupDefaultCellRenderers; until then addColumn leaves renderers and widths to that
	 * method, and the flagged addRow triggers it on first use.
	 */
	private boolean cellRenderesCreated = false;
	
	private JPopupMenu popupMenu;
	/**
	 * Starts true, but the table only gets a drop mode and handler once setDropEnabled(true) runs,
	 * which the constructor does only if at least one data type id was given.
	 */
	private boolean dropEnabled = true;
	private boolean dragEnabled = false;
	private boolean isGridVisible = false;
	private boolean editMode = false;
	/**
	 * Height of the most recently selected row with a positive height, also overwritten by
	 * setRowHeight whatever the selection.
	 */
	private int selectedRowHeight = 0;
	
	private boolean isImageColumnVisible = true;
	private boolean onlyMarkDeletedRows = false;
	
	/**
	 * These four values are captured by storeScrollPosition and put back by restoreScrollPosition.
	 */
	private int lastVerticalPosition = 0;
	private int lastHorizontalPosition = 0;
	private int lastSelectedRow = 0;
	private int lastSelectedColumn = 0;
	
	/**
	 * Stays -1 when the last click landed outside any cell.
	 */
	private int lastClickedRow = -1;
	private int lastClickedColumn = -1;

	/**
	 * Raised while restoreScrollPosition reselects a cell, so valueChanged does not report that
	 * selection to listeners.
	 */
	private boolean ignoreFireRowSelectionEvent = false;
	
	private TextRenderer textCellRenderer = new TextRenderer();
	private TableCellEditor textCellEditor = new DataFieldTableCellEditor();
	private TableCellRenderer iconHeaderRenderer = new IconHeaderRenderer();
	
	private List<DataFieldTableListener> eventListeners = new ArrayList<DataFieldTableListener>();
	
	private TableModelDataField model = new TableModelDataField();
	/**
	 * Shared by drag and drop, created at most once by whichever of them is enabled first;
	 * setEnabled reattaches it after a disable.
	 */
	private TransferHandler transferHandeler = null;
	
	/**
	 * Cell of the last edit started in WrappedTable.editCellAt; the column index is a view index,
	 * and all three values are cleared by setDataSaved.
	 */
	private DataFieldColumn mostRecentEditedColumn = null;
	private int mostRecentEditedRowIndex = -1;
	private int mostRecentEditedColIndex = -1;
	
	public DataFieldTable(byte... dataTypeId) {
		
		dataTypeIds = dataTypeId;
		
		// UIManager entries are global for the current look and feel, so the thick black focus
		// border also applies to other tables created afterwards.
		updateLookAndFeel();
		
		table = new WrappedTable(this);
		table.setModel(model);
		
		JTableHeader header = table.getTableHeader();
		header.addMouseListener(new ColumnHeaderListener(this));
		
		createDefaultPopupMenu();
		// Both the row and the column selection models report to valueChanged, so moving across
		// columns within one row is seen as well.
		table.getSelectionModel().addListSelectionListener(this);
		table.getColumnModel().getSelectionModel().addListSelectionListener(this);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setRowSelectionAllowed(true);
		
		table.setShowGrid(isGridVisible);
		table.setGridColor(SystemColor.controlShadow);
		table.addMouseListener(this);
		table.setFillsViewportHeight(true);
		
		// With no data type ids the table accepts no drops until setDropEnabled(true) or
		// setTransferHandler is called.
		if (dataTypeId.length>0) {
			setDropEnabled(true);
		}
		
		scrollPane = new JScrollPane(table);	
		scrollPane.setPreferredSize(new Dimension(100,100));
		setLayout(new BorderLayout());
		
		add(scrollPane);
		
	}
	
	private void updateLookAndFeel() {
	// Any exception while building or storing the border is ignored, leaving the default focus
	// border.
	try {	
			BorderUIResource borderUIResource = new BorderUIResource(BorderFactory.createLineBorder(Color.BLACK, 2));
			UIManager.put("Table.focusCellHighlightBorder", borderUIResource);
		} catch (Exception e) {

		}
	}

	/**
	 * Walks every DataFieldColumn and, for visible ones, finds its TableColumn by visual index.
	 * Boolean columns get JTable's Boolean editor and renderer, numerical ones a single shared
	 * NumericalRenderer, and all others the shared text renderer; every non-boolean column uses
	 * the shared text editor. Preferred widths come from the column objects, which covers widths
	 * that addColumn did not apply because renderers were missing.
	 */
	public void setupDefaultCellRenderers() {

		NumericalRenderer numericalRenderer = null;				
		for (int i=0;i<model.getDataFieldColumnCount();i++) {

			DataFieldColumn column = model.getDataFieldColumn(i);
			if (column.isVisible()) {
				TableColumn tableColumn = table.getColumnModel().getColumn(column.getVisualIndex());
				if (column.getColumnDataType()==FieldDataTypes.BOOLEAN) {
					tableColumn.setCellEditor(table.getDefaultEditor(Boolean.class));
					tableColumn.setCellRenderer(table.getDefaultRenderer(Boolean.class));
				}
				else if (column.getColumnDataType()==FieldDataTypes.NUMERICAL) {
					if (numericalRenderer==null) {
						numericalRenderer = new NumericalRenderer();
					}
					tableColumn.setCellRenderer(numericalRenderer);
					tableColumn.setCellEditor(textCellEditor);
				}
				else {
					tableColumn.setCellRenderer(textCellRenderer);
					tableColumn.setCellEditor(textCellEditor);
				}
				
				tableColumn.setPreferredWidth(column.getWidth());
				
			}
			// Runs for hidden columns too, so every column's header title and icon are refreshed.
			column.updateColumnHeaderTitleAndIcon();
		}
		
		cellRenderesCreated = true;
		
	}
	
	/**
	 * The action commands "remove" and "edit" are what actionPerformed dispatches on.
	 */
	private void createDefaultPopupMenu() {

		popupMenu = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Remove");
		menuItem.setActionCommand("remove");
		menuItem.addActionListener(this);
		popupMenu.add(menuItem);

		popupMenu.addSeparator();
		
		menuItem = new JMenuItem("Edit selected...");
		menuItem.setActionCommand("edit");
		menuItem.addActionListener(this);
		popupMenu.add(menuItem);
		
	}
	
	/**
	 * Forwarded to the inner table because that table, not this wrapper, holds keyboard focus
	 * while the user works in the cells.
	 */
	@Override
	public void addKeyListener(KeyListener l) {

		table.addKeyListener(l);
		
	}
	
	/**
	 * sets the popup menu to use instead of the default popup menu
	 * @param popupMenu
	 */
	public void setPopupMenu(JPopupMenu popupMenu) {
		
		this.popupMenu = popupMenu;
		
	}
	
	/**
	 * The col argument is a position in the Swing column model, the same visual index used by
	 * DataFieldColumn.
	 */
	public void setCellRenderer(int col, TableCellRenderer renderer) {
		
		table.getColumnModel().getColumn(col).setCellRenderer(renderer);	
		
	}
	
	public void setCellEditor(int col, TableCellEditor cellEditor) {
		
		table.getColumnModel().getColumn(col).setCellEditor(cellEditor);
		
	}
	
	public void setAssociatedView(View view) {
		
		table.setAssociatedView(view);

	}
	
	public void editCellAt(int row, int col) {
		
		table.editCellAt(row, col);
		
	}
	
	public void setHeaderText(int col, String text) {
		
		table.getColumnModel().getColumn(col).setHeaderValue(text);
		table.getTableHeader().repaint();
		
	}
	
	/**
	 * Returns whether the droping is enabled.
	 * @return
	 */
	public boolean isDropEnabled() {
		
		return dropEnabled;
		
	}
	
	/**
	 * set to true to enable dropping of nodes into the table and false otherwise
	 * @param dropEnabled
	 */
	public void setDropEnabled(boolean dropEnabled) {
		
		// Passing false only records the flag; a drop mode and transfer handler already installed
		// remain on the table.
		this.dropEnabled = dropEnabled;
		if (dropEnabled) {
			table.setDropMode(DropMode.ON);
			if (transferHandeler==null) {
				transferHandeler = new TableTransferHandler(this, dataTypeIds);
			}
			table.setTransferHandler(transferHandeler);
		}
		
	}
	
	/**
	 * Returns whether the dragging is enabled.
	 * @return
	 */
	public boolean isDragEnabled() {
		
		return dragEnabled;
		
	}
	
	/**
	 * Disabling turns off table dragging but keeps the shared handler, so drop support is
	 * unaffected.
	 */
	public void setDragEnabled(boolean dragEnabled) {

		this.dragEnabled = dragEnabled;
		
		if (dragEnabled) {
			if (transferHandeler==null) {
				transferHandeler = new TableTransferHandler(this, dataTypeIds);
			}
			table.setDragEnabled(true);
			table.setTransferHandler(transferHandeler);
		} else {
			table.setDragEnabled(false);
		}
		
	}

	/**
	 * Replaces the shared handler, so setDragEnabled, setDropEnabled and setEnabled use this one
	 * from now on instead of creating their own.
	 */
	@Override
	public void setTransferHandler(TransferHandler transferHandeler) {
		
		this.transferHandeler = transferHandeler;
		table.setTransferHandler(transferHandeler);
		
	}
	
	/**
	 * Only the inner table is enabled or disabled; disabling also detaches the transfer handler so
	 * no drag or drop can start, and enabling reattaches the stored one.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		
		table.setEnabled(enabled);
		if (enabled) {
			table.setBackground(ApplLook.BG_COLOR_TEXT);
			table.setTransferHandler(transferHandeler);
		} else {
			table.setBackground(ApplLook.BG_COLOR_TEXT_DISABLED);
			table.setTransferHandler(null);
		}		
		
	}
	
	/**
	 * Does nothing when the table is not directly inside a viewport; both indices are view
	 * coordinates.
	 */
	public void scrollToVisible(int rowIndex, int vColIndex) {
		
		if (!(table.getParent() instanceof JViewport)) {
			return;
		}
		JViewport viewport = (JViewport)table.getParent();

		// This rectangle is relative to the table where the
		// northwest corner of cell (0,0) is always (0,0).
		Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);

		// The location of the viewport relative to the table
		Point pt = viewport.getViewPosition();

		// Translate the cell location so that it is relative
		// to the view, assuming the northwest corner of the
		// view is (0,0)
		rect.setLocation(rect.x-pt.x, rect.y-pt.y);
		// Scroll the area into view
		viewport.scrollRectToVisible(rect);
		
	}
	
	public boolean isFullRowSelection() {

		return table.isFullRowSelection();
		
	}

	public void setFullRowSelection(boolean enabled) {

		table.setFullRowSelection(enabled);
		
	}
	
	public void scrollToTop() {
		
		scrollPane.getVerticalScrollBar().setValue(0);
		
	}
	
	public void scrollToEnd() {
		
		// The scroll bar's range model clamps the value to maximum minus visible extent, so this
		// lands on the last page.
		scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
		
	}
	
	/**
	 * The column is looked up as a visual index; if no DataFieldColumn is found there, all three
	 * tracked values are reset instead of being partly set.
	 */
	public void setMostRecentEditedCell(int row, int col) {
	
		DataFieldColumn dataFieldColumn = getDataFieldColumn(col);
		if (dataFieldColumn!=null) {
			mostRecentEditedColumn = dataFieldColumn;
			mostRecentEditedRowIndex = row;
			mostRecentEditedColIndex = col;
		} else {
			mostRecentEditedColumn = null;
			mostRecentEditedRowIndex = -1;
			mostRecentEditedColIndex = -1;
		}
		
	}
	
	public DataFieldColumn getMostRecentEditedColumn() {
		
		return mostRecentEditedColumn;
		
	}
	
	public int getMostRecentEditedRowIndex() {
		
		return mostRecentEditedRowIndex;
		
	}

	public int getMostRecentEditedColumnIndex() {
		
		return mostRecentEditedColIndex;
		
	}

	public JScrollBar getHorizontalScrollBar() {
		
		return scrollPane.getHorizontalScrollBar();
		
	}
	
	public JScrollBar getVerticalScrollBar() {
		
		return scrollPane.getVerticalScrollBar();
		
	}
	
	/**
	 * The stored row and column are lead selection indices and are -1 when nothing is selected.
	 */
	public void storeScrollPosition() {

		scrollPane.revalidate();
		lastVerticalPosition = scrollPane.getVerticalScrollBar().getValue();
		lastHorizontalPosition = scrollPane.getHorizontalScrollBar().getValue();
		lastSelectedRow = getSelectedRow();
		lastSelectedColumn = getSelectedColumn();
		
	}
	
	/**
	 * Deferred to the event queue so it runs after work already queued, such as reloading the
	 * rows. Scroll values are applied first; an invalid stored row or column (for example -1 or
	 * past the end) throws inside the runnable, and the catch only makes sure the suppression flag
	 * is lowered again.
	 */
	public void restoreScrollPosition() {
		
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					scrollPane.getVerticalScrollBar().setValue(lastVerticalPosition);				
					scrollPane.getHorizontalScrollBar().setValue(lastHorizontalPosition);
					ignoreFireRowSelectionEvent = true;
					table.setRowSelectionInterval(lastSelectedRow, lastSelectedRow);
					table.setColumnSelectionInterval(lastSelectedColumn, lastSelectedColumn);
					ignoreFireRowSelectionEvent = false;
				} catch (Exception e) {
					ignoreFireRowSelectionEvent = false;
				}
			}
		});
		
	}
	
	/**
	 * The same listener may be added more than once and will then be notified once per entry.
	 */
	public void addTableListener(DataFieldTableListener listener) {
		
		eventListeners.add(listener);
		
	}
	
	public void addColumnModelListener(TableColumnModelListener listener) {
		
		table.getColumnModel().addColumnModelListener(listener);
		
	}
	
	/**
	 * False for a null value as well, since the row search returns null then.
	 */
	public boolean isValueInColumn(FieldDefinition fieldDefinition, String value) {
		
		int[] array = getRowsWithValueInColumn(fieldDefinition, value);
		
		if (array!=null && array.length>0) {
			return true;
		} 
		
		return false;
		
	}

	public int getLastClickedRow() {
		
		return lastClickedRow;
		
	}
	
	public int getLastClickedColumn() {
		
		return lastClickedColumn;
		
	}
	
	/**
	 * returns an array of row indices that contain a specific
	 * value in a specific column
	 * @param fieldDefinition
	 * @param value
	 * @return
	 */
	public int[] getRowsWithValueInColumn(FieldDefinition fieldDefinition, String value) {
		
		List<Integer> rowIndices = new ArrayList<Integer>();
		int[] rowArray = null;
		String name = fieldDefinition.getName();
		
		if (value==null) {
			return rowArray;
		}
		
		for (int i=0; i<model.getRowCount(); i++) {
			
			DataFieldRow row = model.getRow(i);
			MapleDataField dataField = row.getDataField(name);
			if (dataField!=null && dataField.getValue().equalsIgnoreCase(value)) {
				rowIndices.add(i);
			}
		}
		
		rowArray = new int[rowIndices.size()];
		
		for (int i=0;i<rowIndices.size();i++) {
			rowArray[i] = rowIndices.get(i);
		}

		return rowArray;
	}
	
	/**
	 * sets the cell value of a specific column. Important the
	 * value of the mapledatafield will be updated also
	 * @param fieldDefinition
	 * @param row
	 * @param value
	 */
	public void setValue(FieldDefinition fieldDefinition, int row, Object value) {
		
		// The column is found by both name and id, but the row's field is found by name alone.
		String colName = fieldDefinition.getName();
		String id = fieldDefinition.getId();
		
		DataFieldRow dataFieldRow = model.getRow(row);
		DataFieldColumn dataFieldColumn = model.getColumn(colName, id);
		
		// Hidden columns have no Swing column, so only the row's data field is changed for them.
		if (dataFieldColumn.isVisible()) {
			model.setValueAt(value, row, dataFieldColumn.getVisualIndex());		
		}
			
		MapleDataField dataField = dataFieldRow.getDataField(colName);
		if (dataField!=null) {
			// Value must be non-null whenever the row has the field, because its string form is
			// what gets stored.
			dataField.setValue(value.toString());
		}
		
	}
	
	/**
	 * Updates a row by the values of the fields passed as parameters
	 * @param row
	 * @param fields
	 */
	public void updateRow(int row, Map<String,MapleDataField> fields) {
		
		updateRow(row, fields, true);
		
	}
	
	/**
	 * Updates a row by the values of the fields passed as parameters
	 * @param row
	 * @param fields
	 */
	public void updateRow(int row, Map<String,MapleDataField> fields, boolean setUpdatedFlag) {
		
		DataFieldRow dataFieldRow = model.getRow(row);
		if (dataFieldRow==null) {
			return;
		}
		for (String key: fields.keySet()) {
			MapleDataField field = dataFieldRow.getDataField(key);
			if (field!=null) {
				field.setValue(fields.get(key).getValue());
			}
		}
		
		for (int i=0;i<model.getDataFieldColumnCount();i++) {
			
			DataFieldColumn column = model.getDataFieldColumn(i);
			if (column.isVisible()) {
				int visualIndex = column.getVisualIndex();
				
				MapleDataField field = fields.get(column.getColumnName());
				if (field!=null) {
							
					model.setValueAt(field.getValue(), row, visualIndex, setUpdatedFlag);
				}
			}
		}

	}
	
	/**
	 * removes specific listener
	 * @param listener
	 */
	public void removeTableListener(DataFieldTableListener listener) {
		int i = 0;
		while (i<eventListeners.size()) {
			if (eventListeners.get(i).equals(listener)) {
				eventListeners.remove(i);
			} else {
				i++;
			}
		}		
	}

	/**
	 * Afterwards getTableHeader returns null, and the header mouse listener attached in the
	 * constructor no longer receives clicks.
	 */
	public void hideColumnHeaders() {
		
		table.setTableHeader(null);
		
	}
	
	public JTableHeader getTableHeader() {
		
		return table.getTableHeader();
		
	}

	public void setCellSelectionEnabled(boolean b) {
		
		table.setCellSelectionEnabled(b);
		
	}
	
	public void setSelectionMode(int selectionMode) {
		
		table.setSelectionMode(selectionMode);
		
	}
	
	public void setAutoResizeMode(int mode) {
		
		table.setAutoResizeMode(mode);
		
	}
	
	public void setVerticalScrollBarPolicy(Integer verticalScrollBarPolicy) {
		
		scrollPane.setVerticalScrollBarPolicy(verticalScrollBarPolicy);
		
	}
	
	public void setHorizontalScrollBarPolicy(Integer horizontalScrollBarPolicy) {
		
		scrollPane.setHorizontalScrollBarPolicy(horizontalScrollBarPolicy);
		
	}
	
	public void setGridVisible(boolean visible) {
		
		isGridVisible = visible;
		table.setShowGrid(isGridVisible);
		
	}

	public void setSelectionBackground(Color color) {
		
		table.setSelectionBackground(color);
		
	}

	public void setSelectionForeground(Color color) {
		
		table.setSelectionForeground(color);
		
	}

	public boolean isEditMode() {
		
		return editMode;
		
	}
	
	public void setEditMode(boolean editMode) {
		
		this.editMode = editMode;
		
	}
	
	public boolean isImageColumnVisible() {
		
		return isImageColumnVisible;
		
	}
	
	public void setImageColumnVisible(boolean isImageColumnVisible) {
		
		this.isImageColumnVisible = isImageColumnVisible;
	}
	
	public void setOnlyMarkDeletedRowsEnabled(boolean enabled) {
		
		onlyMarkDeletedRows = enabled;
		model.setOnlyMarkDeletedRowsEnabled(enabled);
	}
	
	public void setKeepTrackOfChanges(boolean keepTrackOfChanges) {
		
		model.setKeepTrackOfChanges(keepTrackOfChanges);
		
	}
	
	public boolean isOnlyMarkDeletedRowsEnabled() {
		
		return onlyMarkDeletedRows;
		
	}
	
	public int getSelectedRowHeight() {
	
		return selectedRowHeight;
		
	}
	
	/**
	 * Visible columns get a TableColumn whose model index equals its visual index at creation
	 * time. Example: with three columns already shown, the new one gets visual index 3. After
	 * renderer setup, a requested width of 350 is reduced to 200 on both the Swing column and the
	 * DataFieldColumn, while a width of 0 keeps the Swing default. Columns added after setup get
	 * the text renderer regardless of data type. Hidden columns are still registered in the model.
	 */
	public DataFieldColumn addColumn(FieldDefinition fieldDefinition, String title, int width, boolean editable) {
		
		DataFieldColumn column = new DataFieldColumn(this, fieldDefinition, title, width, editable);

		if (column.isVisible()) {
			// important first we create the table column and add, and then we set the visual index
			int visualIndex = table.getColumnModel().getColumnCount();
			
			table.getColumnModel().addColumn(new TableColumn(visualIndex));
			column.setVisualIndex(visualIndex);
			column.updateColumnHeaderTitleAndIcon();
						
			if (cellRenderesCreated) {
				TableColumn tableColumn = table.getColumnModel().getColumn(visualIndex);
				tableColumn.setCellRenderer(textCellRenderer);
				if (width!=0) {
					if (width>MAX_DEFAULT_COLUMN_WIDTH) {
						getColumn(visualIndex).setPreferredWidth(MAX_DEFAULT_COLUMN_WIDTH);
						column.setWidth(MAX_DEFAULT_COLUMN_WIDTH);
					} else {
						getColumn(visualIndex).setPreferredWidth(width);
					}
				}
			}
	
		}
		
		model.addDataFieldColumn(column);
		
		return column;
	}
	
	/**
	 * Sums widths of visible columns only and fixes the height at 100. Example: visible widths 120
	 * and 80 plus a hidden 50 give 200 by 100.
	 */
	public void calculatePreferredSize() {
		
		int colPrefWidth = 0;
		for (int i=0;i<model.getDataFieldColumnCount();i++) {
			DataFieldColumn column = model.getColumn(i);
			if (column!=null && column.isVisible()) {
				colPrefWidth+=column.getWidth();
			}
		}
		
		setPreferredSize(new Dimension(colPrefWidth,100));	

	}
	
	public void removeAllColumns() {
		
		model.removeAllColumns();
		
	}

	/**
	 * Each element is cast to String, so other types throw; fields are keyed "0", "1" and so on by
	 * position. Renderers are not set up here, and the row gets no added or ghost flag.
	 */
	public void addRow(Object[] rowObjects) {
		
		Map<String,MapleDataField> dataFields = new HashMap<String,MapleDataField>();
		for (Integer i=0;i<rowObjects.length; i++ ) {
		
			String value = (String) rowObjects[i];
			MapleDataField dataField = new MapleDataField("RAW", value);
			dataFields.put(i.toString(), dataField);
			
		}
		
		DataFieldRow row = new DataFieldRow(dataFields);
		model.addRow(row); 
	}

	/**
	 * Adds a row built from the given data fields. Rows that are not
	 * initial rows are flagged as added.
	 * @param initialRow
	 * @param ghostRow
	 * @param dataFields
	 */
	public void addRow(boolean initialRow, boolean ghostRow, Map<String,MapleDataField> dataFields) {
		
		// First use triggers renderer setup, so columns should be added before the first row
		// arrives through this method.
		if (!cellRenderesCreated) {
			setupDefaultCellRenderers();
		}
		
		DataFieldRow row = new DataFieldRow(dataFields);
		if (!initialRow) {
			row.setAdded(true);
		}
		if (ghostRow) {
			row.setGhostRow(true);
		}
		
		model.addRow(row);
		
	}

	public void setTableModelListenersEnabled(boolean enabled) {
		
		model.setTableModelListenersEnabled(enabled);
		
	}
	
	/**
	 * Scans all model rows in order and returns a new list; updated rows are gathered the same way
	 * below.
	 */
	public List<DataFieldRow> getAddedRows() {
		
		List<DataFieldRow> addedRows = new ArrayList<DataFieldRow>();
		
		for (int i=0;i<model.getRowCount();i++) {
			DataFieldRow row = model.getRow(i);
			if (row.isAdded()) {
				addedRows.add(row);
			}
		}
		
		return addedRows;
	}
	
	public List<DataFieldRow> getUpdatedRows() {
		
		List<DataFieldRow> updatedRows = new ArrayList<DataFieldRow>();
		
		for (int i=0;i<model.getRowCount();i++) {
			DataFieldRow row = model.getRow(i);
			if (row.isUpdated()) {
				updatedRows.add(row);
			}
		}
		
		return updatedRows;
	}
	
	public void moveRow(int start, int end, int to) {
		
		model.moveRow(start, end, to);
		
	}
	
	public List<DataFieldRow> getRemovedRows() {
		
		return model.getRemovedRows();
		
	}
	
	/**
	 * Selected view indices are used directly as model indices, which relies on view and model row
	 * order being the same.
	 */
	public List<DataFieldRow> getSelectedDataFieldRows() {
		
		List<DataFieldRow> selectedRows = new ArrayList<DataFieldRow>();
		int[] selRows = table.getSelectedRows();
		
		for (int i=0;i<selRows.length;i++) {
			selectedRows.add(model.getRow(selRows[i]));
		}
		
		return selectedRows;
	}

	public void addRowSelectionInterval(int index0, int index1) {
		
		table.addRowSelectionInterval(index0, index1);
		
	}

	public boolean isRowSelected(int index) {
		
		return table.isRowSelected(index);
		
	}
	
	public int[] getSelectedRowIndices() {
		
		return table.getSelectedRows().clone();
		
	}

	public int getSelectedRowCount() {
		
		return table.getSelectedRowCount();
		
	}

	/**
	 * This is the lead index of the selection model, which can differ from JTable.getSelectedRow,
	 * the lowest selected index.
	 */
	public int getSelectedRow() {
		
		return table.getSelectionModel().getLeadSelectionIndex();
		
	}
	
	public int getSelectedColumn() {
		
		return table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
		
	}

	public void setRowHeight(int row, int rowHeight) {
		
		table.setRowHeight(row, rowHeight);
		
		selectedRowHeight = rowHeight;
		
	}
	
	public int getRowHeight(int row) {
		
		return table.getRowHeight(row);
		
	}
	
	public List<DataFieldRow> getRows() {
		return model.getRows();
	}
	
	public void setRowSelected(int row) {
		ListSelectionModel selModel = table.getSelectionModel();
		selModel.setSelectionInterval(row, row);
	}
	
	/**
	 * Invalid indices are swallowed; the row may already be selected when the column call fails.
	 */
	public void setCellSelected(int row, int col) {
		try {
		setRowSelected(row);
		table.setColumnSelectionInterval(col, col);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Exceptions from bad intervals are swallowed, possibly after the row interval has been
	 * applied.
	 */
	public void setSelectionInterval(int firstRow, int lastRow, int firstCol, int lastCol) {
		try {
			table.setRowSelectionInterval(firstRow, lastRow);
			table.setColumnSelectionInterval(firstCol, lastCol);
		} catch (Exception e) {
			
		}
	}
	
	public void setRowUpdated(int row) {
	
		model.setRowUpdated(row);
	}
	
	public void clearSelection() {
		
		table.getSelectionModel().clearSelection();
		
	}
	
	/**
	 * Saving also forgets the last edited cell.
	 */
	public void setDataSaved() {
		
		model.setDataSaved();
		mostRecentEditedColumn = null;
		mostRecentEditedRowIndex = -1;
		mostRecentEditedColIndex = -1;
	}
	
	/**
	 * Returns one field of the row, not the row itself.
	 */
	public MapleDataField getRow(int row, String fieldName) {
		
		DataFieldRow dataFieldRow = model.getRow(row);
		return dataFieldRow.getDataField(fieldName);
	}
	
	public DataFieldRow getDataFieldRow(int row) {
		
		return model.getRow(row);
		
	}
	
	public int getRowCount() {
		return model.getRowCount();
	}
	
	public int getColumnCount() {
		return model.getDataFieldColumnCount();
	}

	public TableColumn getColumn(int index) {
		return table.getColumnModel().getColumn(index);
	}

	public DataFieldColumn getColumn(String columnName, String id) {
		return model.getColumn(columnName, id);
	}
	
	public DataFieldColumn getDataFieldColumn(int visualIndex) {
		return model.getColumn(visualIndex);
	}
	
	public void moveColumn(int index, int toIndex) {
		model.moveColumn(index, toIndex);
	}
		
	public DataFieldColumn getColumn(FieldDefinition fieldDefinition) {
		return model.getColumn(fieldDefinition);
	}
	
	/**
	 * First clears the primary flag on other columns, compared by name only, then marks the column
	 * found by name and id. If that lookup fails, the old primary column has still been cleared.
	 * setSecondarySortingColumn follows the same steps for the secondary flag.
	 */
	public void setPrimarySortingColumn(String columnName, String id, int sortOrder) {
		
		List<DataFieldColumn> dataFieldColumns = model.getColumns();
		for (int i=0;i<dataFieldColumns.size();i++) {
			DataFieldColumn dataFieldColumn = dataFieldColumns.get(i);
			if (dataFieldColumn.isPrimarySortingColumn() && !dataFieldColumn.getColumnName().equals(columnName)) {
				dataFieldColumns.get(i).setPrimarySortingColumn(false);
				dataFieldColumn.updateColumnHeaderTitleAndIcon();
			}
		}
		
		DataFieldColumn dataFieldColumn = getColumn(columnName, id);
		
		if (dataFieldColumn!=null) {
			dataFieldColumn.setPrimarySortingColumn(true);
			dataFieldColumn.setSortingOrder(sortOrder);
			dataFieldColumn.updateColumnHeaderTitleAndIcon();
		}
		
	}
	
	public void setSecondarySortingColumn(String columnName, String id, int sortOrder) {
		
		List<DataFieldColumn> dataFieldColumns = model.getColumns();
		for (int i=0;i<dataFieldColumns.size();i++) {
			DataFieldColumn dataFieldColumn = dataFieldColumns.get(i);
			if (dataFieldColumn.isSecondarySortingColumn() && !dataFieldColumn.getColumnName().equals(columnName)) {
				dataFieldColumns.get(i).setSecondarySortingColumn(false);
				dataFieldColumn.updateColumnHeaderTitleAndIcon();
			}
		}
		
		DataFieldColumn dataFieldColumn = getColumn(columnName, id);
		
		if (dataFieldColumn!=null) {
			dataFieldColumn.setSecondarySortingColumn(true);
			dataFieldColumn.setSortingOrder(sortOrder);
			dataFieldColumn.updateColumnHeaderTitleAndIcon();
		}
		
	}

	public WrappedTable getTable() {
		
		return table;
		
	}
	
	/**
	 * sets the name of this component and of the jtable
	 */
	@Override
	public void setName(String name) {
		super.setName(name);
		table.setName(name);
		
	}
	
	public TableModelDataField getModel() {
		return model;
	}
	
	public TableColumnModel getColumnModel() {
		
		return table.getColumnModel();
		
	}
	
	public TableCellRenderer getIconHeaderRenderer() {
		return iconHeaderRenderer;
	}
	
	/**
	 * Refreshes every column header before revalidating and repainting the table.
	 */
	public void refresh() {

		for (int i=0;i<model.getDataFieldColumnCount();i++) {
			DataFieldColumn column = model.getDataFieldColumn(i);
			column.updateColumnHeaderTitleAndIcon();
		}

		table.revalidate();
		table.repaint();
		
	}
	
	/**
	 * Only the inner table is repainted, not this wrapper or the scroll pane.
	 */
	@Override
	public void repaint() {
	
		table.repaint();
		
	}
	
	public void clearTable() {
		
		model.removeAllRows();
		
		table.getSelectionModel().clearSelection();
		
	}
	
	public void selectAll() {
	
		table.selectAll();
		
	}

	/**
	 * Skips intermediate events of a drag selection and events raised during
	 * restoreScrollPosition. A row-model event notifies listeners only while row selection is
	 * allowed, a column-model event only while column selection is allowed; both report the
	 * selected row. Afterwards the selected row's height is remembered when positive.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {

		if (e.getValueIsAdjusting()) {
			return;
		}
		
		if (ignoreFireRowSelectionEvent) {
			return;
		}
		
		if (e.getSource()==table.getSelectionModel() && table.getRowSelectionAllowed()) {
			
			fireTableRowSelected();
			
			
		} else if (e.getSource()==table.getColumnModel().getSelectionModel() && table.getColumnSelectionAllowed()) {
			
			fireTableRowSelected();
			
		}
		
		Integer selRow = table.getSelectedRow();

		if (selRow>=0) {
			
			int height = table.getRowHeight(selRow);
			if (height>0) {
				selectedRowHeight = table.getRowHeight(selRow);				
			}
		}

	}

	/**
	 * Handles only the default popup's commands; items of a replacement menu reach here only if
	 * they register this component themselves.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		
		if (actionCommand.equals("remove")) {
			
			removeSelectedRows();
			
		} else if (actionCommand.equals("edit")) {
			
			invokeTableRequestOpenEvent();
			
		}

	}
	
	/**
	 * Flags removed rows as removed by default.
	 */
	public void removeSelectedRows() {

		int[] rows = table.getSelectedRows();
		
		removeRows(rows, true);
		
	}
	
	public void removeSelectedRows(boolean setRemovedFlag) {

		removeRows(table.getSelectedRows(), setRemovedFlag);
		
	}
	
	/**
	 * Wraps the single index in an array for removeRows.
	 */
	public void removeRow(int row) {
		
		int[] rows = {0};
		rows[0] = row;
		removeRows(rows, true);
		
	}
	
	public void removeRow(int row, boolean setRemovedFlag) {
		
		int[] rows = {0};
		rows[0] = row;
		removeRows(rows, setRemovedFlag);
		
	}

	/**
	 * Listeners are notified before the model removes anything, so they still receive the rows
	 * being deleted.
	 */
	public void removeRows(int[] rows, boolean setRemovedFlag) {
		
		fireTableRowsDeleted(rows);
		model.removeRows(rows, setRemovedFlag);
		
	}
	
	private void invokeTableRequestOpenEvent() {
		
		int[] selRows = table.getSelectedRows();
		List<DataFieldRow> selDataFieldRows = new ArrayList<DataFieldRow>();

		for (int i=0;i<selRows.length;i++) {
			selDataFieldRows.add(model.getRow(selRows[i]));
		}
		
		fireTableRequestOpen(selDataFieldRows);
		
	}

	/**
	 * Listeners hear about every click, including clicks outside any cell, before the cell is
	 * worked out. A left double-click requests opening the selected rows when the clicked column
	 * is not editable, or when no DataFieldColumn exists at that index and it is the first view
	 * column. A right-click adds the row to the current selection instead of replacing it, then
	 * shows the popup at the cursor.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		lastClickedRow = -1;
		lastClickedColumn = -1;
		
		fireTableClickedEvent(e);
		Point p = e.getPoint();
		int clickedCol = table.columnAtPoint(p);
		int clickedRow = table.rowAtPoint(p);
		
		if (clickedRow<0 || clickedCol<0) {
			return;
		}
		
		lastClickedRow = clickedRow;
		lastClickedColumn = clickedCol;
		
		if (e.getButton() == MouseEvent.BUTTON1) {
			
			if (e.getClickCount()>1) {
				
				DataFieldColumn column = model.getColumn(clickedCol);
				if (column!=null) {
					if (!column.isEditable()) {
						invokeTableRequestOpenEvent();
					}
				} else if (clickedCol==0) {
					invokeTableRequestOpenEvent();
				}
			}
			
		} else if (e.getButton() == MouseEvent.BUTTON3) {
			
			if (clickedRow>=0) {
				ListSelectionModel selModel = table.getSelectionModel();
		
				selModel.addSelectionInterval(clickedRow, clickedRow);
	
				if (popupMenu!=null) {
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			
			}
		}		
	}

	/**
	 * A press in the first view column switches full-row selection on; nothing here switches it
	 * off again.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		
		Point p = e.getPoint();
		int col = table.columnAtPoint(p);
		
		if (col==0) {
			setFullRowSelection(true);
		}
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		
	}

	/**
	 * The fire methods below walk the listener list by index and call each entry in registration
	 * order.
	 */
	public void fireNodesDropped(List<NodeData> droppedNodes) {
		
		for (int i = 0;i<eventListeners.size();i++) {
			eventListeners.get(i).nodesDropped(this, droppedNodes);
		}
		
	}
	
	/**
	 * Any model change ends edit mode before listeners are told.
	 */
	public void fireTableChanged() {
		
		setEditMode(false);
		
		for (int i = 0;i<eventListeners.size();i++) {
			eventListeners.get(i).tableChanged(this);

		}
		
	}
	
	public void fireTableRequestOpen(List<DataFieldRow> rows) {
		
		for (int i = 0;i<eventListeners.size();i++) {
			eventListeners.get(i).tableRequestOpen(this, rows);
		}
		
	}
	
	/**
	 * The row count is read once; negative or out-of-range indices are skipped for every listener.
	 */
	public void fireTableRowsDeleted(int[] rows) {
		
		int nbrRows = model.getRowCount();
		for (int i = 0;i<eventListeners.size();i++) {
			
			DataFieldTableListener listener = eventListeners.get(i);
			
			for (int j=0;j<rows.length;j++) {
				int row = rows[j];
				if (nbrRows>row && row>=0) {
					listener.tableRowDeleted(this,model.getRow(row));
				}
			}
		}
		
	}
	
	/**
	 * Uses the lowest selected row; any exception from a listener or the model is swallowed and
	 * stops the remaining notifications.
	 */
	public void fireTableRowSelected() {
		
		try {
			int selRow = table.getSelectedRow();
	
			if (selRow>=0) {
				for (int i = 0;i<eventListeners.size();i++) {
					if (model.getRowCount()>selRow) {
						eventListeners.get(i).tableRowSelected(this, model.getRow(selRow));
					}
				}
			
			}
		} catch (Exception e) {
			
		}
		
	}

	public void fireTableClickedEvent(MouseEvent e) {
	
		for (int i = 0;i<eventListeners.size();i++) {
			eventListeners.get(i).tableClicked(this, e);
		}
		
	}

	/**
	 * An exception from one listener stops the remaining ones and is swallowed.
	 */
	public void fireColumnHeaderClicked(DataFieldColumn column, MouseEvent evt) {
	
		try {
		for (int i = 0;i<eventListeners.size();i++) {
			eventListeners.get(i).columnHeaderClicked(this, column, evt);
		}
		} catch (Exception e) {
			
		}
		
	}

	/**
	 * Inner table that starts editing itself, forwards model changes to the outer component, and
	 * keeps the optional full-row selection state.
	 */
	public class WrappedTable extends JTable {

		private static final long serialVersionUID = 1L;
		
		private View associatedView = null;
		private boolean fullRowSelection = false;
		private DataFieldTable dataFieldTable;
		
		public WrappedTable(DataFieldTable dataFieldTable) {
			
			this.dataFieldTable = dataFieldTable;
			
		}
		
		public DataFieldTable getDataFieldTable() {
			
			return dataFieldTable;
			
		}
		
		public boolean isFullRowSelection() {
			return fullRowSelection;
		}

		/**
		 * Enabling adds every column to the column selection; disabling only clears the flag and
		 * leaves the current column selection.
		 */
		public void setFullRowSelection(boolean enabled) {
			fullRowSelection = enabled;
			if (enabled) {
				addColumnSelectionInterval(getColumnCount()-1, 0);
			}
		}
		
		/**
		 * Text editors get select-all and focus after the editor has been added, so typing
		 * replaces the old value.
		 */
		@Override  
		public Component prepareEditor(TableCellEditor editor, int row, int column) {
			final Component field = super.prepareEditor(editor, row, column);  
			if (field instanceof JTextComponent) {
				Runnable r = new Runnable() {
				    @Override
				    public void run() {
				        ((JTextComponent) field).selectAll();  
				        ((JTextComponent) field).requestFocus(); 
				    }
				};
				SwingUtilities.invokeLater(r);
			}

			return field;
		}

		/**
		 * Performs JTable's edit start itself. An edit already in progress blocks a new one, and
		 * the running editor is not asked to stop. Out-of-range cells, non-editable cells and
		 * editors refusing the event return false; otherwise the editor is placed over the cell,
		 * registered, and the cell is recorded as most recently edited.
		 */
		@Override
		public boolean editCellAt(int row, int column, EventObject e) {  
			
			if (cellEditor!=null) {
				return false;
			}
			
			if (row<0 || row>=getRowCount() ||  
					column<0 || column>=getColumnCount()) {
				return false;
			}
			
			if (!isCellEditable(row, column)) {
				return false;
			}
			
			TableCellEditor editor = getCellEditor(row, column);
			if (editor == null || !editor.isCellEditable(e)) {
				return false;
			}
				
			editorComp = prepareEditor(editor, row, column);
				
			if (editorComp == null) {
			    removeEditor();  
			    return false;  
			}
				    
			editorComp.setBounds(getCellRect(row, column, false));  
			add(editorComp);
			
			editorComp.validate();
		    editorComp.repaint();
			setCellEditor(editor);
		    setEditingRow(row);
		    setEditingColumn(column);
		    editor.addCellEditorListener(this);
			
			DataFieldTable.this.setMostRecentEditedCell(row, column);
			      
		    return true;
		}  		
		
		public View getAssociatedView() {
			return associatedView;
		}
		public void setAssociatedView(View view) {
			this.associatedView = view;
		}

		/**
		 * The base handling runs first so the table matches the model before listeners react.
		 */
		@Override
		public void tableChanged(TableModelEvent e) {
			super.tableChanged(e);
			DataFieldTable.this.fireTableChanged();
		}
		
	}

	/**
	 * Callbacks fired by the outer table; each receives the table that raised the event.
	 */
	public interface DataFieldTableListener {
		
		public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes);
		
		public void tableChanged(DataFieldTable dataFieldTable);
		
		public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows);
		
		public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row);
		
		public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row);
		
		public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt);
	
		public void tableClicked(DataFieldTable dataFieldTable, MouseEvent evt);
		
	}
	
}
