package com.galdevia.client.views.centerViews.stringsAndTranslations;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.searchEngine.StringSearchEngine;
import com.galdevia.client.searchEngine.StringSearchResult;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.textCheckers.ExternalUniqueStringIdentifierChecker;
import com.galdevia.client.utils.ComboValue;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.FilterCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCustomFieldCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STStringIconCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.DefaultColumnDefinitions;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.STTableTransferHandler;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Center view for a folder's strings: a main table, a one-row column-filter table built from the
 * same column definitions, a quick-filter bar and a bottom status bar. The view itself is
 * registered as the listener for its own tables, fields, buttons and scroll bars.
 */
public class StringCenterView extends CenterView implements DataListener, DataFieldTable.DataFieldTableListener,
		KeyListener, ActionListener, ExternalUniqueStringIdentifierChecker, PopupMenuListener,
		ContentAttachmentHandler, AdjustmentListener, FocusListener, TableColumnModelListener, MouseMotionListener  
{
	private int STRING_TOOLBAR_HEIGHT = 28;

	protected DataFieldTable tblTable;
	protected DataFieldTable tblFilterTable;
	protected FilterCellEditor filterCellEditor;
	private JPanel pnlTopBar;
	private JPanel pnlBottomBar;
	protected JLabel lblInformation;
	private MWFlatButton btnClearFilter;
	private JPanel pnlStringToolBar;
	private JPanel pnlStringTools;
	private JLabel lblFolderName;
	private JLabel lblFolderDescription;
	private JPanel pnlDialogueTools;
	private JButton btnUp;
	private JButton btnDown;
	private JLabel lblSceneName;
	private JPanel pnlFilterTools;
	
	private MWFlatButton btnQuickFilter;
	private MWFlatButton btnColumnFilter;
	private JTextField txtQuickFilterText;
	private JComboBox cboFilterColumn;

	private JCheckBox cbxCaseSensitive;
	private JCheckBox cbxIgonrePunctuations;
	private JCheckBox cbxRecursiveFilter;

	
	protected DefaultColumnDefinitions defaultColumnDefinitions;
		
	protected StringSearchEngine stringSearchEngine = new StringSearchEngine();
	protected StringSearchResult searchResult = null;

	protected JPopupMenu popupMenuTable;

	protected DefaultTableCellRenderer iconCellRenderer;
	
	// attributes
	private boolean quickFilterEnabled = true;
	/**
	 * Starting values match the button states set in initializeTopBar: the quick filter button
	 * starts pressed and the column filter button starts unpressed.
	 */
	private boolean columnFilterEnabled = false;
	private boolean initializing = false;
	
	private JPanel pnlInfo;


	/**
	 * Builds either the main table or the filter table from the search engine's result columns. It
	 * needs defaultColumnDefinitions and searchResult to be set first, since both are dereferenced
	 * without a null check. When a column has an id, it also needs an active project.
	 */
	@SuppressWarnings("unchecked")
	protected DataFieldTable createTable(boolean isMainTable) {
		DataFieldTable table = new DataFieldTable();
		if (isMainTable) {
			table.setCellSelectionEnabled(true);
			table.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		} else {
			table.setCellSelectionEnabled(false);
			table.getTable().setRowSelectionAllowed(false);
			table.getTable().setColumnSelectionAllowed(false);
			Dimension size = new Dimension(300, 42);
			table.setPreferredSize(size);
			table.setMinimumSize(size);
		}
				
		// Only the main table records edits; the filter table's cells are filter input, not data.
		table.setKeepTrackOfChanges(isMainTable);
		table.getTable().setDoubleBuffered(true);
		table.setAssociatedView(this);
		// The key column is always column 0, so the first result column counted below has index 1.
		table.addColumn(Repository.KEY, "", 30, false);
		
		List<ResultColumnDefinition> resultColumns = stringSearchEngine.getResultColumns();
		
		for (int i=0; i<resultColumns.size(); i++) {
			ResultColumnDefinition colDef = resultColumns.get(i);
			
			String columnName = colDef.getColumnName();
			String id = colDef.getId();
			String title = null;
			DefaultColumnDefinitions.DefaultColumnDefinition defaultColDef = defaultColumnDefinitions.getColumnDefinition(columnName, id); 
			// A stored width of 0 falls back to the default width. For example, 0 with a default
			// of 80 gives 80. A column still at 0 that is not hidden gets 1, so only hidden
			// columns stay zero-width.
			int colWidth = colDef.getWidth() == 0 && defaultColDef != null ? defaultColDef.getDefaultWidth() : colDef.getWidth();
			if (colWidth == 0 && !colDef.isHidden())
				colWidth = 1;
			
			if (id != null) {
				Project project = ProjectManager.getActiveProject();
				if (id.length() > 4) { // only custom fields have such long IDs ...
					CustomFieldSnapshot customField = project.getCustomField(id);
					if (customField != null)
						title = customField.getCustomFieldName();
				} else {
					LanguageSnapshot language = project.getProjectLanguage(id);
					if (language != null && defaultColDef != null) {
						if (defaultColDef.getFieldDefinition() == Repository.TRANSLATION_TEXT)
							title = language.getLanguageName() + " Translation";
						else if (defaultColDef.getFieldDefinition() == Repository.TARGET_LANGUAGE_TEXT)
							title = language.getLanguageName() + " Translation";
					}
				}
			}
			
			if (defaultColDef != null) {
				if (title == null)
					title = defaultColDef.isTitleVisible() ? defaultColDef.getDescription() : "";
				// Every filter-table column is editable so a filter value can be typed into any
				// column; the main table follows the definition.
				boolean editable = isMainTable ? defaultColDef.isEditable() : true;
				table.addColumn(colDef.getFieldDefinition(), title, colWidth, editable);
			}
			else
				System.err.println("Column Definition for column '" + columnName + "' doesn't exist!");
		}
		
		if (isMainTable)
			table.setPopupMenu(popupMenuTable);
		else
			table.setPopupMenu(null);
			
		
		if (isMainTable)
			table.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		else
			table.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		// cell renderers
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setupDefaultCellRenderers();
		// Each call replaces this field, so after both tables are built it holds the renderer of
		// the table created last.
		iconCellRenderer = new STStringIconCellRenderer(this);
		table.setCellRenderer(0, iconCellRenderer);
		
		// colIndex advances only for columns that have a definition and are visible. It must stay
		// in step with the column positions created above, or renderers, widths and editors land
		// on the wrong column.
		int colIndex = 0;

		// Sorting
		ResultColumnDefinition primarySortCol = searchResult.getPrimarySortColumn();
		ResultColumnDefinition secondarySortCol = searchResult.getSecondarySortColumn();
		
		for (int i=0; i<resultColumns.size(); i++) {
			ResultColumnDefinition colDef = resultColumns.get(i);
			String columnName = colDef.getColumnName();
			String id = colDef.getId();
			DefaultColumnDefinitions.DefaultColumnDefinition defaultColDef = defaultColumnDefinitions.getColumnDefinition(columnName, id);
			if (defaultColDef == null)
				continue;
			
			if (defaultColDef.isVisible() == false)
				continue;
			colIndex++;
			
			int maxWidth = defaultColDef.getMaxWidth();
			if (maxWidth != 0)
				table.getColumn(colIndex).setMaxWidth(maxWidth);
			
			table.getColumn(colIndex).setMinWidth(defaultColDef.getMinWidth());
			
			if (defaultColDef.getCellRenderer() != null)
				table.setCellRenderer(colIndex, defaultColDef.getCellRenderer());
			
			// Each custom-field column gets its own editor because the click count is initialized
			// from that column's id. Other columns share the definition's editor instance.
			if (defaultColDef.getCellEditor() != null && isMainTable) {
				if (defaultColDef.getFieldDefinition().equals(Repository.CUSTOM_FIELD)) {
					STCustomFieldCellEditor cellEditor = new STCustomFieldCellEditor(this);
					cellEditor.initializeClickCount(id);
					table.getColumn(colIndex).setCellEditor(cellEditor);
				} else
					table.getColumn(colIndex).setCellEditor(defaultColDef.getCellEditor());
			}
			else if (!isMainTable) {
				table.getColumn(colIndex).setCellEditor(filterCellEditor);
			}
			

			// Sorting columns are applied to the main table only.
			if (primarySortCol != null && isMainTable && primarySortCol.compare(columnName, id))
				table.setPrimarySortingColumn(columnName, id, primarySortCol.getSortOrder());
			if (secondarySortCol != null && isMainTable && secondarySortCol.compare(columnName, id))
				table.setSecondarySortingColumn(columnName, id, secondarySortCol.getSortOrder());
			
			ImageIcon icon = null;
			if (defaultColDef.isLanguageIconEnabled()) {
				String langQuickCode = id;
				// substring(2, 4) requires an id of at least four characters; a shorter non-empty
				// id throws StringIndexOutOfBoundsException.
				if (langQuickCode != null && !id.equals("")) {
					String cntryCode = langQuickCode.substring(2, 4);
					icon = ResourceManager.getFlagIcon(cntryCode);
				}
			} else
				icon = defaultColDef.getColumnHeaderIcon();
			// The header icon is looked up by field definition rather than by colIndex.
			table.getColumn(colDef.getFieldDefinition())
				.setColumnHeaderIcon(icon, defaultColDef.isSortingIconVisible(), resultColumns.get(i).getSortOrder());
		} // for each column
		
		table.getTableHeader().setReorderingAllowed(false);
		// Overrides the width of 30 given when column 0 was added, and pins the icon column to
		// exactly 20 pixels.
		table.getColumn(0).setMinWidth(20);
		table.getColumn(0).setMaxWidth(20);
		        
		table.setSelectionBackground(ApplLook.COLOR_LIGHT_GRAY);
		table.setSelectionForeground(Color.BLACK);
	
		table.setGridVisible(true);
		
		table.addTableListener(this);
		table.setEditMode(false);
		
		table.getTable().setSurrendersFocusOnKeystroke(true);

		table.getHorizontalScrollBar().addAdjustmentListener(this);
		
		// Key, focus and mouse-motion handling, marking deleted rows, and drag and drop exist only
		// on the main table.
		if (isMainTable) {
			table.setOnlyMarkDeletedRowsEnabled(true);
			
			table.addKeyListener(this);
			
			table.getTable().addFocusListener(this); // handle focus
			table.getTable().addMouseMotionListener(this);
		}
		if (ClientRights.isRightEnabled("String Drag And Drop") && isMainTable) {
			table.setTransferHandler(new STTableTransferHandler(this));
			table.setDragEnabled(true);
			table.getTable().setDropMode(DropMode.USE_SELECTION);
		}
		
		table.addColumnModelListener(this);
		
		return table;
	}
	
	/**
	 * Safe to call again: each part is created only on the first call.
	 */
	private void initializeStringToolBar() {
		if (pnlStringToolBar == null) {
			pnlStringToolBar = new JPanel(new BorderLayout());
			pnlStringToolBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
		}
		createFindTools();
		createDialogueTools();
		createStringTools();
	}

	/**
	 * Uses absolute positioning. Labels sit on row y and their controls on row y + 20, which fits
	 * the 50-pixel height added for the quick filter in updateSizeOfTopBar.
	 */
	private void createFindTools() {
		if (pnlFilterTools != null)
			return;
				
		int y = 0;
		int x = 5;
		
		pnlFilterTools = new JPanel(null);
		Dimension size = new Dimension(300, 50);
		pnlFilterTools.setPreferredSize(size);
		pnlFilterTools.setMinimumSize(size);
		
		// Text
		txtQuickFilterText = GuiUtil.newLabeledTextField(x, y, 120, 220, "Filter Text:", "",
				pnlFilterTools, true, 1, null, true);
		txtQuickFilterText.setName("quickFilter");
		txtQuickFilterText.addKeyListener(this);
		// Advances past the 220-pixel field plus a 5-pixel gap.
		x += 225;
		
		// Column
		JLabel lblType = new JLabel("<html><b>Type:</b></html>");
		lblType.setBounds(x, y, 40, 20);
		pnlFilterTools.add(lblType);
		cboFilterColumn = new JComboBox();
		cboFilterColumn.addActionListener(this);
		cboFilterColumn.setEditable(false);
		cboFilterColumn.setBounds(x, 20 + y, 210, 22);
		cboFilterColumn.setActionCommand("filtercolumn");
		cboFilterColumn.addActionListener(this);
		pnlFilterTools.add(cboFilterColumn);
		x += 215;
		

		// other tool
		cbxCaseSensitive = new JCheckBox();
		cbxCaseSensitive = GuiUtil.newCheckBox(x, 20 + y, 130, "Case Sensitive", false, true, pnlFilterTools);
		cbxCaseSensitive.setActionCommand("case_ sensitive");
		cbxCaseSensitive.addActionListener(this);
		x += 130;

		cbxIgonrePunctuations = new JCheckBox();
		cbxIgonrePunctuations = GuiUtil.newCheckBox(x, 20 + y, 190, "Ignore Punctuations", false, true, pnlFilterTools);
		cbxIgonrePunctuations.setActionCommand("ignorePunctuations");
		cbxIgonrePunctuations.addActionListener(this);
	}
	
	private void createStringTools() {
		if (pnlStringTools == null) {
			pnlStringTools = new JPanel(null);
			Dimension size = new Dimension(300, 22);
			pnlStringTools.setPreferredSize(size);
			
			JLabel lblIcon = new JLabel(ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_STRING));
			lblIcon.setBounds(3, 3, 20, 20);
			pnlStringTools.add(lblIcon);
			
			lblFolderName = new JLabel("");
			lblFolderName.setBounds(0 + 25, 0, 350, 22);
			lblFolderName.setFont(ApplLook.MEDIUM_FONT);
			pnlStringTools.add(lblFolderName);

			lblFolderDescription = new JLabel("");
			lblFolderDescription.setBounds(3, 22, 1000, 22);
			lblFolderDescription.setFont(ApplLook.BIG_LABEL_FONT_ITALIC);
			lblFolderDescription.setForeground(Color.GRAY);

			pnlStringTools.add(lblFolderDescription);
		}
	}
	private void createDialogueTools() {
		if (pnlDialogueTools == null) {
			pnlDialogueTools = new JPanel(null);
			Dimension size = new Dimension(300, 22);
			pnlDialogueTools.setPreferredSize(size);

			btnUp = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC_TINY));
			btnUp.setBounds(0 + 5, 1, 20, 20);
			btnUp.setToolTipText("Move Selected Strings(s) Up");
			btnUp.setActionCommand("string_up");
			btnUp.addActionListener(this);
			pnlDialogueTools.add(btnUp);
			
			btnDown = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC_TINY));
			btnDown.setBounds(0 + 27, 1, 20, 20);
			btnDown.setToolTipText("Move Selected Strings(s) Down");
			btnDown.setActionCommand("string_down");
			btnDown.addActionListener(this);
			pnlDialogueTools.add(btnDown);
			
			JLabel lblIcon = new JLabel(ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_DIALOGUE));
			lblIcon.setBounds(0 + 56, 3, 20, 20);
			pnlDialogueTools.add(lblIcon);
			
			lblSceneName = new JLabel("");
			lblSceneName.setBounds(0 + 78, 0, 350, 22);
			lblSceneName.setFont(ApplLook.MEDIUM_FONT);
			pnlDialogueTools.add(lblSceneName);
		}
	}


	/**
	 * Not guarded against repeat calls; each call adds another bottom bar and creates a new
	 * recursive-filter checkbox.
	 */
	private void createBottomBar() {
		this.pnlBottomBar = new JPanel(new BorderLayout());

		this.lblInformation = new JLabel();
		this.lblInformation.setBounds(10, 0, 500, 20);
		this.lblInformation.putClientProperty("substancelaf.colorizationFactor", 1.0);
		this.pnlBottomBar.add(lblInformation, BorderLayout.CENTER);
		
		Dimension size = new Dimension(100, 22);
		this.pnlBottomBar.setPreferredSize(size);
		this.pnlBottomBar.setMaximumSize(size);
		
		cbxRecursiveFilter = new JCheckBox("List Strings in Sub-Folders");
		cbxRecursiveFilter.setActionCommand("recursive");
		cbxRecursiveFilter.setOpaque(false);
		cbxRecursiveFilter.addActionListener(this);
		size = new Dimension(190, 22);
		cbxRecursiveFilter.setPreferredSize(size);
		cbxRecursiveFilter.setMinimumSize(size);
		
		pnlBottomBar.add(cbxRecursiveFilter, BorderLayout.EAST);
		
		this.add(pnlBottomBar, BorderLayout.SOUTH);
	}

	/**
	 * On the first call it builds the bar and the three 25-pixel filter buttons on a 26-pixel
	 * pitch, so the button panel is 78 pixels wide. Later calls only strip the bar and re-add the
	 * parts that the current filter flags select. It requires initializeStringToolBar, tblTable
	 * and cboFilterColumn to exist already. It also requires tblFilterTable whenever the column
	 * filter is enabled.
	 */
	private void initializeTopBar() {
		if (pnlTopBar == null) {
			int x = 0;
						
			pnlTopBar = new JPanel(new BorderLayout());
			pnlTopBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

			pnlInfo = new JPanel(new BorderLayout());
			pnlInfo.add(pnlStringToolBar, BorderLayout.CENTER);

			JPanel pnlFilterButtons = new JPanel(null);
			pnlInfo.add(pnlFilterButtons, BorderLayout.EAST);
			
			//
			// Filter Buttons
			//
			this.btnClearFilter = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_CLEAR), false);
			this.btnClearFilter.setToolTipText("Clear Filter");
			this.btnClearFilter.setBounds(x + 0, 1, 25, 25);
			this.btnClearFilter.setBorder(null);
			this.btnClearFilter.setActionCommand("filter_clear");
			this.btnClearFilter.addActionListener(this);
			this.btnClearFilter.setVisible(true);
			pnlFilterButtons.add(this.btnClearFilter);
			x += 26;			

			this.btnQuickFilter = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_FILTER), true);
			this.btnQuickFilter.setBounds(x + 0, 1, 25, 25);
			this.btnQuickFilter.setBorder(null);
			this.btnQuickFilter.setToolTipText("Show Quick Filter");
			this.btnQuickFilter.setActionCommand("filterbutton");
			this.btnQuickFilter.addActionListener(this);
			this.btnQuickFilter.setPressed(true);
			pnlFilterButtons.add(this.btnQuickFilter);
			x += 26;
			
			this.btnColumnFilter = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_COLUMN_FILTER), true);
			this.btnColumnFilter.setBounds(x + 0, 1, 25, 25);
			this.btnColumnFilter.setBorder(null);
			this.btnColumnFilter.setToolTipText("Show Column Filter");
			this.btnColumnFilter.setActionCommand("columnfilterbottom");
			this.btnColumnFilter.addActionListener(this);
			this.btnColumnFilter.setPressed(false);
			pnlFilterButtons.add(this.btnColumnFilter);
			x += 26;
			
			Dimension size = new Dimension(x, 26);
			pnlFilterButtons.setPreferredSize(size);
			pnlFilterButtons.setMaximumSize(size);
			pnlFilterButtons.setMinimumSize(size);			
		} else
			pnlTopBar.removeAll();
		
		// The combo box is rebuilt from the main table's current columns on every layout change.
		populateFilterColumnsComboBox();

		pnlTopBar.add(pnlInfo, BorderLayout.NORTH);

		if (quickFilterEnabled)
			pnlTopBar.add(pnlFilterTools, BorderLayout.CENTER);
		if (columnFilterEnabled)
			pnlTopBar.add(this.tblFilterTable, BorderLayout.SOUTH);

		updateSizeOfTopBar();
		repaint();
	}
	
	/**
	 * Base 28 pixels, plus 50 for the quick filter and 37 for the column filter. That gives 28
	 * with neither, 78 or 65 with one, and 115 with both.
	 */
	private void updateSizeOfTopBar() {
		int height = STRING_TOOLBAR_HEIGHT;
		
		if (quickFilterEnabled)
			height += 50;
		if (columnFilterEnabled)
			height += 37;
		
		Dimension size = new Dimension(100, height); 
		pnlTopBar.setPreferredSize(size);
		pnlTopBar.setMaximumSize(size);
	}
	

	/**
	 * initializing is true while items are removed and re-added, because those calls can fire
	 * action events on the combo box's listeners. It is reset only if the method completes
	 * normally.
	 */
	private void populateFilterColumnsComboBox() {
		this.initializing = true;
		// Remembered before removeAllItems clears the selection, then restored at the end.
		ComboValue selectedValue = null; // truly selected value
		Object o = cboFilterColumn.getSelectedItem();
		if (o instanceof ComboValue)
			selectedValue = (ComboValue)o;
		cboFilterColumn.removeAllItems();
		
		// This entry is always first, so the box is never empty even if no column qualifies.
		ComboValue allTexts = new ComboValue(Repository.ALL_TEXTS, "<Any Language or Identifier>");
		cboFilterColumn.addItem(allTexts);
		
		TableColumnModel colModel = tblTable.getColumnModel();
		// Only columns named in QUICK_FILTER_COLUMNS are offered. The break adds each column at
		// most once, even if its name were listed twice.
		for (int i = 0; i < colModel.getColumnCount(); i++) {
			DataFieldColumn column = tblTable.getDataFieldColumn(i);
			FieldDefinition fieldDefinition = column.getFieldDefinition();
			String columnName = fieldDefinition.getName();
			String columnTitle = column.getColumnHeaderValue().getTitle();
			
			if (columnName != null)
				for (int j = 0; j < QUICK_FILTER_COLUMNS.length; j++) {
					if (QUICK_FILTER_COLUMNS[j].equals(columnName)) {
						// custom fields of type 1 are not offered as filter columns
						String id = fieldDefinition.getId();
						// A managed data object with an id longer than four characters is taken to
						// be a custom field. Its snapshot is cast to CustomFieldSnapshot, and any
						// other type would throw ClassCastException.
						if (id != null && id.length() > 4 && DataController.isDataObjectManaged(id)) {
							DataObject dataObject = DataController.getDataObject(id);
							CustomFieldSnapshot customField = (CustomFieldSnapshot)dataObject.getSnapshotData();
							if (customField.getCustomFieldType().intValue() == 1)
								continue;
						}
						ComboValue value = new ComboValue(fieldDefinition, columnTitle);
						cboFilterColumn.addItem(value);
						break;
					}					
				}
		}
		
		setSelectedFilterColumnItem(selectedValue);
		this.initializing = false;
	}
	

}
