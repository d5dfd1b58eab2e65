/*
 * Lists the change history of a data object in a table, with the text and previous text columns of
 * translation rows highlighted by a character diff. The view stores the object it is given even
 * when it is inactive; each time it becomes active it replays that object and subscribes to
 * DataController, and it unsubscribes when it goes inactive. Rows are reloaded in getHistoryData,
 * which also empties the cache of rendered text areas that DiffCellRenderer builds per cell. A
 * popup menu, Ctrl-C and double clicks lead to copy, refresh and a separate diff window. The
 * constructor builds the table before the popup menu because the menu is attached to that table.
 */
package com.galdevia.client.views;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DateTimeCellRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.UserNameCellRenderer;
import com.galdevia.client.diff_match_patch.diff_match_patch;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.windowsChildWindows.TextDiffWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataDeclarations.HistoryData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * View for showing the changes of the elements and translations history. 
 */
public class ItemHistoryView extends View implements DataListener, ActionListener,
		KeyListener, PopupMenuListener, DataFieldTable.DataFieldTableListener {
	
	private static final long serialVersionUID = 1L;
	
	public static final String VIEW_NAME = "HistoryView";
	
	/**
	 * Action commands that connect the popup menu items to actionPerformed.
	 */
	private static final String ACTION_COPY = "copy";
	private static final String ACTION_REFRESH = "refresh";	
	private static final String ACTION_DIFF = "diff";
	
	/**
	 * Model column indexes that follow the order of the addColumn calls in initialize, where the
	 * renderers are bound by them too.
	 */
	protected static final int IDX_COUNTRY_CODE = 0;
	protected static final int IDX_HISTORY_EVENT_TYPE = 1;
	protected static final int IDX_HISTORY_EVENT_TEXT = 2;
	protected static final int IDX_HISTORY_PREV_TEXT = 3;
	protected static final int IDX_HISTORY_USER_ID = 4;
	protected static final int IDX_HISTORY_EVENT_TIME = 5;
	
	private DataFieldTable tblStringHistory;
	
	private JScrollPane outputScrollPane;
	
	private DataObject activeDataObject = null;
	
	/**
	 * Kept as a field so popupMenuWillBecomeVisible can enable or disable it for the selected row.
	 */
	private JMenuItem mnuDiff;
	
	private DateTimeCellRenderer dateTimeCellRenderer;
	
	/**
	 * Constructor.
	 * @param name name
	 */
	public ItemHistoryView(String name) {
		super(name, VIEW_NAME);
		
		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_HISTORY));
			
		initialize();
		createTablePopupMenu();
	}
	
	/** Creates the popup menu. */
	private void createTablePopupMenu() {
		JPopupMenu popupMenuTable = new JPopupMenu();
		
		JMenuItem mnuCopy = 
			new JMenuItem("Copy Text");
		mnuCopy.setActionCommand(ACTION_COPY);
		mnuCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		mnuCopy.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_COPY));
		mnuCopy.addActionListener(this);
		popupMenuTable.add(mnuCopy);
		
		popupMenuTable.addSeparator();
		
		JMenuItem mnuRefresh = new JMenuItem("Refresh");
		mnuRefresh.setActionCommand(ACTION_REFRESH);
		mnuRefresh.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_REFRESH));
		mnuRefresh.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F5, 0));
		mnuRefresh.addActionListener(this);
		popupMenuTable.add(mnuRefresh);
		
		popupMenuTable.addSeparator();
		
		mnuDiff = new JMenuItem("Diff");
		mnuDiff.setActionCommand(ACTION_DIFF);
		mnuDiff.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_ADMINISTRATION));
		mnuDiff.addActionListener(this);
		popupMenuTable.add(mnuDiff);
		
		popupMenuTable.addPopupMenuListener(this);
		
		// Attaches the menu to the table, so initialize must already have created
		// tblStringHistory.
		tblStringHistory.setPopupMenu(popupMenuTable);
	}
	
	/** Initializes the UI. */
	private void initialize() {
		tblStringHistory = new DataFieldTable();
		// Ctrl-C pressed on the table goes to keyPressed, which copies the last clicked cell.
		tblStringHistory.addKeyListener(this);
				
		tblStringHistory.addColumn(Repository.COUNTRY_CODE, "", 30, false);
		tblStringHistory.addColumn(Repository.HISTORY_EVENT_TYPE, "Type", 100, false);
		tblStringHistory.addColumn(Repository.HISTORY_EVENT_TEXT, "Text", 300, false);
		tblStringHistory.addColumn(Repository.HISTORY_PREVIOUS_TEXT, "Previous Text", 300, false);
		tblStringHistory.addColumn(Repository.USER_ID, "By", 100, false);
		tblStringHistory.addColumn(Repository.HISTORY_EVENT_TIME, "Time", 130, false);
		// A seventh column of zero width that has no index constant and no custom renderer.
		tblStringHistory.addColumn(Repository.HISTORY_TAG, "", 0, false);
				
		tblStringHistory.setDropEnabled(false);		
		tblStringHistory.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblStringHistory.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tblStringHistory.getTableHeader().setReorderingAllowed(false);
		
		tblStringHistory.getTable().setRowHeight(22);
		
		// The calls below then replace the renderers of the flag, user, time and both text columns
		// by their index constants.
		tblStringHistory.setupDefaultCellRenderers();

		FlagIconRenderer flagIconRenderer = new FlagIconRenderer(tblStringHistory, ResourceManager.RES_ICON_STRING);
		tblStringHistory.setCellRenderer(IDX_COUNTRY_CODE, flagIconRenderer);
		// Equal minimum and maximum widths lock the flag column at 30 pixels.
		tblStringHistory.getColumn(IDX_COUNTRY_CODE).setMinWidth(30);
		tblStringHistory.getColumn(IDX_COUNTRY_CODE).setMaxWidth(30);
		
		UserNameCellRenderer userNameRenderer = new UserNameCellRenderer();
		tblStringHistory.setCellRenderer(IDX_HISTORY_USER_ID, userNameRenderer);
		
		dateTimeCellRenderer = new DateTimeCellRenderer(tblStringHistory, Repository.HISTORY_EVENT_TIME.getName(),
				ApplicationEngine.getClientTimeZone(), null);
		tblStringHistory.setCellRenderer(IDX_HISTORY_EVENT_TIME, dateTimeCellRenderer);
		
		// Each diff column gets its own renderer instance; both share this view's text area cache,
		// which is keyed by row and column.
		DiffCellRenderer diffCellRenderer = new DiffCellRenderer();
		tblStringHistory.setCellRenderer(IDX_HISTORY_EVENT_TEXT, diffCellRenderer);
		diffCellRenderer = new DiffCellRenderer();
		tblStringHistory.setCellRenderer(IDX_HISTORY_PREV_TEXT, diffCellRenderer);
		
		tblStringHistory.addTableListener(this);
		
		outputScrollPane = new JScrollPane(tblStringHistory);
		
		setLayout(new BorderLayout());
		add(outputScrollPane);
	}

	@Override
	public void setActiveDataObject(DataObject dataObject) {
		if(dataObject == null) return;
		
		// Stored before the activity checks so that setActive(true) can load it later.
		activeDataObject = dataObject;
		
		// don't change anything while not active
		if(isActive() == false) return;
		if(!isEnabled()) return;
		
		// don't try to get HistoryData for language objects
		if(activeDataObject.getDataId().equals("")) return;
		
		// A translation shows its parent's history; the parent also becomes the stored object, so
		// later update and delete events are matched against the parent's id.
		if(activeDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION) {
			activeDataObject = activeDataObject.getParentDataObject();
		}
		
		// Reloading the rows also drops every cached diff text area, since those are keyed only by
		// row and column.
		getHistoryData();
	}
	
	/** Clears the table. */
	public void clearTable() {
		tblStringHistory.clearTable();
	}
	
	@Override
	public void refresh() {
		getHistoryData();
	}
	
	@Override
	public void setActive(boolean active) {
		// The base class updates the state before isActive is read below.
		super.setActive(active);
		if(isActive()) {
			// view was inactive and is now active again
			setActiveDataObject(activeDataObject);
			// Registers only while active, so inactive views get no update or delete events; the
			// stored object is replayed before registering.
			DataController.addListener(this, false);
		} else {
			// view was active and is now inactive
			DataController.removeListener(this);
			diffTextAreas.clear();
		}
	}

	@Override
	public void setEditable(boolean editable) {
	}
	
	/** Queries and shows the history data. */
	private void getHistoryData() {
		if(activeDataObject == null) return;
		// One fixed id is never queried for history.
		if("00000000-0000-0000-0000-000000000001".equals(activeDataObject.getDataId())) return;
		
		tblStringHistory.clearTable();
		// The cache must be emptied together with the rows; otherwise a new row would get a text
		// area built for the old row at the same position.
		diffTextAreas.clear();
		
		// Dropping the object's history first makes the following getter fetch it anew instead of
		// returning the earlier list.
		activeDataObject.clearHistoryData();
		
		List<HistoryData> historyData = activeDataObject.getHistoyData();
		if(historyData == null) return;
		for (int i = 0; i < historyData.size(); i++) {
			String text = historyData.get(i).getDataField(Repository.HISTORY_EVENT_TEXT).getValue();
			// Entries with these two event texts are never added, so the table shows only the
			// other kinds of events.
			if("Properties changed.".equals(text) || "String updated.".equals(text)) continue; // skip those entries
			tblStringHistory.addRow(true, false, historyData.get(i).getDataFields());
		}
	}
	
	@Override
	public void copy() {
		try {
			// Uses the last clicked cell, not the selection; any exception, such as from an
			// invalid position or a null value, leaves the clipboard unchanged.
			int iRow = tblStringHistory.getLastClickedRow();		
			int iCol = tblStringHistory.getLastClickedColumn();		
			Object value = tblStringHistory.getTable().getValueAt(iRow, iCol);				
			String text = value.toString();
			// simply copy the text to clipboard
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection contents = new StringSelection(text);
	        // The selection also acts as its own clipboard owner.
	        clipboard.setContents(contents, contents);
		} catch (Exception e) {
		}
	}
	
	/** Shows the changes. */
	private void diff() {
		int selRow = tblStringHistory.getSelectedRow();
		DataFieldRow row = tblStringHistory.getDataFieldRow(selRow);
		if(row == null) return;
		
		String countryCode = row.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
		// Rows with an empty country code have no diff, the same rule the renderer and the popup
		// menu apply.
		if(countryCode.equals("")) return;
		
		String currText = row.getDataField(Repository.HISTORY_EVENT_TEXT.getName()).getValue();
		String prevText = row.getDataField(Repository.HISTORY_PREVIOUS_TEXT.getName()).getValue();
		
		TextDiffWindow window = new TextDiffWindow(ApplicationEngine.getDesktop());
		// The texts are set before diffTexts runs, with the previous text as the first side and
		// the current text as the second.
		window.setTexts(prevText, currText);
		// Both sides are read-only, so the window only shows the comparison.
		window.setEditable(false, false);
		window.diffTexts();
	    window.setVisible(true);
	}
		
	/* ---------------------------------- DataListener ---------------------------------- */

	@Override
	public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject) {
	}

	@Override
	public void dataMoved(DataObject dataObject) {
	}

	@Override
	public void dataDeleted(DataObject dataObject) {
		// check for current object deleted
		if(activeDataObject == null) return;
				
		// Only the rows are cleared; the stored object stays, so a later refresh queries it again.
		if(dataObject.getDataId().equals(activeDataObject.getDataId())) {
			tblStringHistory.clearTable();
		}
	}

	@Override
	public void dataUpdated(DataObject dataObject) {
		if(activeDataObject == null) return;
		// check for updated object
		if(dataObject.getDataId().equals(activeDataObject.getDataId())) {
			// Any update of the shown object reloads the whole table and the diff cache.
			getHistoryData();	
		}
	}
		
	/* ---------------------------------- KeyListener ---------------------------------- */
	
	@Override
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		boolean isControlDown = ApplicationEngine.isControlDown(e);
		
		// Consuming the event stops other listeners from handling the same Ctrl-C.
		if(isControlDown && keyCode == KeyEvent.VK_C) { // CTRL-C
			copy();
			e.consume();
			return;
		}
		
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
	}
	
	/* ---------------------------------- ActionListener ---------------------------------- */

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		
		if(actionCommand.equals(ACTION_COPY)) {
			copy();
		} else if(actionCommand.equals(ACTION_REFRESH)) {
			refresh();
		} else if(actionCommand.equals(ACTION_DIFF)) {
			diff();
		}
	}
	
	/* ---------------------------------- PopupMenuListener ---------------------------------- */
	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		int selRow = tblStringHistory.getSelectedRow();
		DataFieldRow row = tblStringHistory.getDataFieldRow(selRow);
		// Diff is available only for rows with a country code whose event is not the deleted
		// event, the same rows the renderer highlights.
		if(row == null || row.getDataField(Repository.COUNTRY_CODE.getName()).getValue().equals("")) {
			mnuDiff.setEnabled(false);
		} else {
			String event = row.getDataField(Repository.HISTORY_EVENT_TYPE.getName()).getValue();
			mnuDiff.setEnabled(!event.equals(Repository.HISTORY_EVENTS[Repository.HISTORY_DELETED]));
		}
	}
	
	/**
	 * One differ instance and the two painters are static and shared by both renderer instances.
	 */
	private static final diff_match_patch differ = new diff_match_patch();
	private static final Highlighter.HighlightPainter addedHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.green);
	private static final Highlighter.HighlightPainter removedHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.pink);
	
	/** Cell renderer for showing a diff. */
	class DiffCellRenderer implements TableCellRenderer {
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			// Cells are keyed as 10 * row + column; for example row 3 in the previous text column
			// (index 3) gives key 33, and row 3 in the text column gives 32.
			Integer hashKey = new Integer(10 * row + column);
			JTextArea txtArea = diffTextAreas.get(hashKey);
			// A cached text area is returned as it is, so the value and the selection state passed
			// in are not read again for that cell.
			if(txtArea != null) return txtArea;

			txtArea = new JTextArea();
			
			String text = (String) value;
			txtArea.setText(text);
			
			boolean isCurrTextColumn = column == IDX_HISTORY_EVENT_TEXT;
			
			// no diff for source texts
			DataFieldRow dataRow = tblStringHistory.getDataFieldRow(row);
			
			String countryCode = dataRow.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
			// Rows with an empty country code and deleted events return a plain text area before
			// the put at the end, so they are built anew on each render.
			if(countryCode.equals("")) return txtArea;
			
			String event = dataRow.getDataField(Repository.HISTORY_EVENT_TYPE.getName()).getValue();
			if(event.equals(Repository.HISTORY_EVENTS[Repository.HISTORY_DELETED])) return txtArea;
			
			String currText, prevText;
			if(isCurrTextColumn) {
				currText = text;
				prevText = dataRow.getDataField(Repository.HISTORY_PREVIOUS_TEXT.getName()).getValue();
			} else {
				currText = dataRow.getDataField(Repository.HISTORY_EVENT_TEXT.getName()).getValue();
				prevText = (String) value;
			}
			
			// The diff always runs from previous text to current text; each column highlights only
			// the segments present in its own text.
			List<diff_match_patch.Diff> diffs = differ.diff_main(prevText, currText);
			// index walks through this cell's text so that each indexOf finds the next segment
			// after the previous one.
			int index = 0;
			
			for (int i = 0; i < diffs.size(); i++) {
				diff_match_patch.Diff diff = diffs.get(i);
				if(diff.operation.equals(diff_match_patch.Operation.DELETE)) {
					// Deleted segments exist only in the previous text, so only the previous text
					// column marks them, in pink.
					if (!isCurrTextColumn) {
						try {
							index = text.indexOf(diff.text, index);
							txtArea.getHighlighter().addHighlight(index, index + diff.text.length(), removedHighlightPainter);
							index += diff.text.length();
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					} 
				} else if(diff.operation.equals(diff_match_patch.Operation.INSERT)) {
					// Inserted segments exist only in the current text; for example, previous
					// "cat" and current "cart" give EQUAL "ca", INSERT "r", EQUAL "t", so in the
					// text column index moves to 2, marks 2 to 3 green, then moves to 4.
					if (isCurrTextColumn) {
						try {
							index = text.indexOf(diff.text, index);
							txtArea.getHighlighter().addHighlight(index, index + diff.text.length(), addedHighlightPainter);
							index += diff.text.length();
						} catch (BadLocationException e) {
							e.printStackTrace();
						} 
					} 
				} else if(diff.operation.equals(diff_match_patch.Operation.EQUAL)) {
					// Equal segments occur in both texts and only move index past them.
					index = text.indexOf(diff.text, index) + diff.text.length();
				}				
			}
			// Only text areas that went through the diff are cached; the cache is emptied on
			// reload and on deactivation.
			diffTextAreas.put(hashKey, txtArea);
			return txtArea;
		}
	}			
	
	// maps (hash of) row and column to text area (the text area is only unique, if the text area exists only once for a cell in the table!)
	private Map<Integer, JTextArea> diffTextAreas = new HashMap<Integer, JTextArea>();
	
	@Override
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {
	}
	
	@Override
	public void tableChanged(DataFieldTable dataFieldTable) {
	}

	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) {
	}
	
	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {
	}

	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
	}

	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column,
			MouseEvent evt) {
	}
	
	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
		// A double click opens the diff window for the selected row, with the same checks as the
		// Diff menu item.
		if(e.getClickCount() > 1) {
			diff();
		}
	}
}
