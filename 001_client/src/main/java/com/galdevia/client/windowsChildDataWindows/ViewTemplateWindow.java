/*
 * Edits one view template through three tabs and writes them back into the template's data object.
 * The column tab moves rows between an available-columns table and a customisation table.
 * setupColumns fills the available table from the project's string fields, custom fields and
 * languages, then restores the saved columns. The folder tab builds the string folder tree; its
 * StringFolderNode objects register in the shared stringFolders map and pass exclusion down to
 * subfolders. The user tab, built only for non-default templates, lists allowed users and groups,
 * and saveData serialises all three into fields before the base class saves.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DataTypeIconRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.systemTree.nodeItems.NodeItem;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.DefaultColumnDefinitions;
import com.galdevia.client.windowsChildWindows.DataObjectTreeWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataDeclarations.AccessRightData;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.DataObjectUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Used to create a view template. Here it is possible to select the visible and editable columns
 * that should be displayed.
 *
 */
public class ViewTemplateWindow extends ChildDataWindow implements DataFieldTable.DataFieldTableListener, ActionListener
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Initial window size; WINDOW_WIDTH is also the preferred width of the column and folder tab
	 * panels.
	 */
	private static final int WINDOW_WIDTH = 900;
	private static final int WINDOW_HEIGHT = 640;

    /**
     * Cell values of the sort type column. Saved templates store the index into this array (see
     * getSortType) and reloading maps the index back, so the order of the elements is part of the
     * stored format.
     */
    private final static String[] SORT_TYPES = { "ASCENDING", "DESCENDING"};
    /**
     * Cell values of the sort order column, stored and reloaded by index like SORT_TYPES. The
     * entry at Repository.NO_SORTING marks an unsorted column: ComboBoxEditor resets duplicate
     * choices to it and SortTypeRenderer blanks the sort type for it.
     */
    private final static String[] SORT_ORDERS = { " ", "PRIMARY", "SECONDARY" };

	/**
	 * Action commands of the four buttons between the two column tables, dispatched in
	 * actionPerformed.
	 */
	private static final String ACTION_ADD = "add";
	private static final String ACTION_REMOVE = "remove";
	private static final String ACTION_MOVE_UP = "up";
	private static final String ACTION_MOVE_DOWN = "down";
	
    /**
     * Command of the 'Add User/Group...' button; the toggle command below belongs to the folder
     * popup menu item handled by StringFolderNode.
     */
    private static final String ACTION_OPEN_USER_SELECTION_TREE = "open_user_selection_tree";
    private static final String ACTION_TOGGLE_FOLDER_DISABLED = "toggle_folder_disabled";
    
    /**
     * Model column indices in tblColumnCustomization. They follow the order of the addColumn calls
     * in createColumnSelectionTab (0 country code, 1 description, 2 editable, 3 visible, 4 width,
     * 5 sort order, 6 sort type), so reordering those calls means changing these values.
     */
    private static final int COL_EDITABLE = 2;
	private static final int COL_SORT_ORDER = 5;
	private static final int COL_SORT_TYPE = 6;
    
    /**
     * Left table holding columns not yet in the template; rows move between it and
     * tblColumnCustomization, whose row order becomes the saved column order.
     */
    private DataFieldTable tblAvailableColumns;
    private DataFieldTable tblColumnCustomization;

    /**
     * Created in createColumnSelectionTab and made read-only for a default template.
     */
    private JTextField txtViewTemplateName;
    private JCheckBox cbxStaticColumns;
    /**
     * Created only for non-default templates; getAllowedUsersAsString checks CLIENT_TYPE so it is
     * not read otherwise.
     */
    private DataFieldTable tblAllowedUsers;
    private JTree treeExcludedFolders;

    /**
     * Maps a folder's data id to its tree node. Each StringFolderNode adds itself on construction,
     * so the map is complete once createTreeNodeRecursively has run, and ids outside the loaded
     * tree return null.
     */
    private Map<String, StringFolderNode> stringFolders;

    /**
     * Root folder of the loaded tree and the start point of getExcludedFoldersAsString.
     */
    private DataObject rootStringFolderObject;
    
    /**
     * True when CLIENT_TYPE is non-zero; it hides the user tab and adds a note while making the
     * name read-only.
     */
    private boolean isDefaultTemplate = false;
    
    /**
     * Data type of the template. It selects the root string folder to load and is compared with
     * each folder's FOLDER_SUB_TYPE to decide which folders may be toggled.
     */
    private byte templateDataTypeId;

	private JPanel pnlAccessRights;
	
	/**
	 * Default editable, visible and width settings taken from the string center view; addColumnRow
	 * also copes with this being null.
	 */
	private DefaultColumnDefinitions defaultColumnDefinitions;
	
	/**
	 * Creates a new typed view template object window
	 * @param selectedDataObject
	 */
    public ViewTemplateWindow(DataObject selectedDataObject)
    {
    	super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT );
    	
    	setObjectNameComponent(txtViewTemplateName);
    	// A failed load marks the window for disposal and returns before setInitialized and
    	// validateData, so those two only run on loaded data.
    	if ( !getData() )
    	{
    		disposeWindow = true;
    		return;
    	}
    	super.setInitialized();
    	
    	validateData();
    }

	/* (non-Javadoc)
	 * @see com.galdevia.client.windowsChildDataWindows.ChildDataWindow#dataBindComponents()
	 */
	@Override
	protected void dataBindComponents()
	{
		// Only the name and the fixed-columns flag are bound here; columns, excluded folders and
		// allowed users are not bound and are written by saveData instead.
		dataBinder.addComponent(Repository.VIEW_TEMPLATE_DATA_NAME, txtViewTemplateName,  DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.VIEW_TEMPLATE_STATIC_COLUMNS, cbxStaticColumns,  DataBinder.ComponentTypes.BOOLEAN_FIELD);
	}	
	
	/**
	 * Builds the tabs in a fixed order. The template type and default flag are settled first
	 * because the column tab, the folder tree and the user tab depend on them.
	 * defaultColumnDefinitions must be set before setupColumns, which reads it through
	 * addColumnRow.
	 */
	@Override
	protected void initializeWindow()
	{
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DOMAIN));
		
		// set data type and client type
		if ( this.isNewData() )
		{
			// A new template takes its data type from the parent folder's sub type and gets
			// CLIENT_TYPE 0, so a newly created template is never a default template.
			byte dataType = activeDataObject.getParentDataObject().getDataValueByte(Repository.FOLDER_SUB_TYPE);
			templateDataTypeId = dataType;
			
			activeDataObject.setDataValue(Repository.DATA_TYPE_ID, dataType + "");
			activeDataObject.setDataValue(Repository.CLIENT_TYPE, "0");
		}
		
		// Read back from the object for both new and existing templates; any non-zero CLIENT_TYPE
		// counts as a default template.
		isDefaultTemplate = activeDataObject.getDataValueByte(Repository.CLIENT_TYPE) != 0;
		templateDataTypeId = activeDataObject.getDataValueByte(Repository.DATA_TYPE_ID);

		// Create string nodes set
		stringFolders = new HashMap<>();
		
		// The center view registered under this name supplies the default column definitions.
		StringCenterView stringCenterView = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
		defaultColumnDefinitions = stringCenterView.getDefaultColumnDefinitions();
		
		createColumnSelectionTab();
		setupColumns();
		
		createFolderExclusionTab();
		
		// Default templates get no allowed-users tab, so tblAllowedUsers stays null for them.
		if ( !isDefaultTemplate )
		{
			createAllowedUsersTab();
			setupAllowedUsers();
		}

		
		// add constructed layout
		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}

	/**
	 * creates a tab for excluding string folders for this translation template
	 */
	private void createFolderExclusionTab()
	{
		// Lays out with absolute bounds from a running y: 5 for the heading, then 45 after it, 445
		// after the 400-high tree and 465 after the info line, which becomes the panel's preferred
		// height.
		int y = 5;

		JPanel pnlFolderExclusion = new JPanel(null);
		pnlFolderExclusion.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// folders tree
		GuiUtil.newBigLabel(5, y, 800, "Exclude Folders", pnlFolderExclusion);
		y+=40;

		// load the string folder hierarchy of the project
		Project project = ProjectManager.getProject(activeDataObject.getProjectId());
		
		// Loads the root string folder for this template's data type. createTreeNodeRecursively
		// fills stringFolders as a side effect, so it must run before disableStringFolderNodes.
		rootStringFolderObject = DataController.getDataObject(project.getRootStringFolderId(templateDataTypeId));
		DefaultMutableTreeNode root = createTreeNodeRecursively(rootStringFolderObject);
		DefaultTreeModel treeModel = new DefaultTreeModel(root);

		treeExcludedFolders = new JTree(treeModel);
		// Saved exclusions are restored only for existing templates; a new one starts with every
		// folder included.
		if ( !isNewData() )
			disableStringFolderNodes();
			
		// Several folders may be selected because the popup's toggle acts on the whole selection.
		treeExcludedFolders.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		treeExcludedFolders.setRootVisible(true);
		treeExcludedFolders.setCellRenderer(new StringFolderNodeCellRenderer());
		
		// listener for popup menu
		MouseListener ml = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// A right click opens the popup of the node under the pointer; a click on empty
				// space finds no path and does nothing.
				if ( e.getButton() == MouseEvent.BUTTON3 )
				{
					TreePath selPath = treeExcludedFolders.getPathForLocation(e.getX(), e.getY());
					if ( selPath != null )
					{
						StringFolderNode node = (StringFolderNode) ((DefaultMutableTreeNode) selPath.getLastPathComponent()).getUserObject();
						node.openPopupMenu(e);
					}
				}
			}
		};
		treeExcludedFolders.addMouseListener(ml);

		JScrollPane scrPane = new JScrollPane(treeExcludedFolders);
		scrPane.setBounds(5, y, 800, 400);
		pnlFolderExclusion.add(scrPane);
		y+=400;
		
		// The label names the template type by indexing FOLDER_SUB_TYPE_NAMES with the template's
		// DATA_TYPE_ID.
		String templateType = Repository.FOLDER_SUB_TYPE_NAMES[activeDataObject.getDataValueByte(Repository.DATA_TYPE_ID)]; 
		JLabel lblInfo = new JLabel("<html><b>Select the " + templateType + " Folders that should be excluded from the System Tree</b></html>");
		lblInfo.setBounds(5, y, 800, 20);
		pnlFolderExclusion.add(lblInfo);
		y+=20;
		
		Dimension preferredSize = new Dimension(WINDOW_WIDTH, y);
		pnlFolderExclusion.setPreferredSize(preferredSize);
		
		JScrollPane spnMain = new JScrollPane(pnlFolderExclusion); 
		addTab("Exclude Folders", spnMain);
	}

	/**
	 * Creates a full String Folder tree node recursive
	 * @param rootObject
	 * @return tree node
	 */
	private DefaultMutableTreeNode createTreeNodeRecursively(DataObject rootObject)
	{
		// Builds one tree node per folder, depth first, and creating each StringFolderNode also
		// registers it in stringFolders. Children are selected by getChildrenOfDataType with the
		// folder and string type ids and sorted by name, ascending. A null object yields null.
		if ( rootObject == null )
			return null;
		
		// Create root node
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new StringFolderNode(rootObject));

		// Get all children of the root
		List<DataObject> children = rootObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_STRING, false);
		// The comparison used by Collections.sort is chosen through these static DataObject calls
		// rather than passed in, so they must come right before the sort.
		DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_NAME);
		DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
		Collections.sort(children);

		for (int i = 0; i < children.size(); i++)
		{
			DataObject dataObject = children.get(i);

			// Add the sub tree of each child folder
			root.add(createTreeNodeRecursively(dataObject));
		}

		return root;
	}

	/**
	 * Disables all string folder nodes that are disabled in the view-template
	 */
	private void disableStringFolderNodes()
	{
		// Reads the semicolon-separated id list written by getExcludedFoldersAsString; an empty
		// value means nothing is excluded.
		String exclFolders = activeDataObject.getDataValue(Repository.VIEW_TEMPLATE_EXCLUDED_FOLDERS);

		if ( exclFolders.equals("") )
			return;

		// set disabled string folders
		String[] excludedFolders = exclFolders.split(";");
		// setExcluded(true) cascades to subfolders, so the topmost excluded ids are enough, and
		// ids not in the tree are skipped. Example: 'A;' splits to just 'A', since split drops the
		// trailing empty entry, and excludes A together with its subfolders A1 and A2.
		for (int i = 0; i < excludedFolders.length; i++)
		{
			StringFolderNode node = stringFolders.get(excludedFolders[i]);
			if ( node != null )
				node.setExcluded(true);
		}
	}

	/**
	 * returns a list of string folders that are disabled in the view template
	 * @param dataObject
	 * @return parameterString
	 */
	private String getExcludedFoldersAsString(DataObject dataObject)
	{
		// Walks the folders from dataObject and returns the ids of the topmost excluded folders,
		// each followed by ';'. An excluded folder's subfolders are not listed because the cascade
		// in setExcluded restores them on load. Example: root included, A excluded with A1 inside,
		// B included gives 'A;'. A folder absent from stringFolders contributes nothing.
		StringFolderNode node = stringFolders.get(dataObject.getDataId());
		if ( node == null )
			return "";

		StringBuffer nodes = new StringBuffer("");
		if ( !node.isExcluded() )
		{
			// no exclusion here, go deeper
			List<DataObject> children = dataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_STRING, false);
			
			for (int i = 0; i < children.size(); i++)
			{
				DataObject childObject = children.get(i);
				nodes.append(getExcludedFoldersAsString(childObject));
			}
		}
		else
		{
			nodes.append(node.getDataId()).append(';');
		}

		return nodes.toString();
	}

	/**
	 * Creates the column selection tab
	 */
	private void createColumnSelectionTab()
	{
		// Running y: name field at 5, table labels at 65, both tables at TBL_YPOS 85 with height
		// 290, and the checkbox at 385. The preferred height ends at 415, or at 455 with the
		// default-template note.
		int y = 5;
		int TABLE_AVAILABLE_WIDTH = 260;
		int TABLE_CUSTOMIZABLE_WIDTH = 520;
		
		JPanel pnlColumnSelection = new JPanel(null);
		pnlColumnSelection.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// name field
		txtViewTemplateName = GuiUtil.newLabeledTextField(10, y, 200, 200, "Select template name", "", pnlColumnSelection, true, GuiUtil.txVERTICAL, "", true);
		rescaler.addComponent(txtViewTemplateName, true, false, false, false);
		y+=60;

		// table labels
		JLabel lblSysLang[] = GuiUtil.newBigLabel(5, y, TABLE_AVAILABLE_WIDTH, "Available Columns", pnlColumnSelection);
		rescaler.addComponent(lblSysLang[0], false, false, false, false);
		JLabel lblProjLang[] = GuiUtil.newBigLabel(325, y, TABLE_CUSTOMIZABLE_WIDTH, "Selected Columns", pnlColumnSelection);
		rescaler.addComponent(lblProjLang[0], true, false, false, false);
		y+=20;
		
		// The Add, Remove, Up and Down buttons sit between the tables relative to TBL_YPOS, e.g.
		// Add at 85 + 100 = 185.
		final int TBL_YPOS = y;
		tblAvailableColumns = new DataFieldTable();
		tblAvailableColumns.setBounds(5, TBL_YPOS, TABLE_AVAILABLE_WIDTH, 290);
		// Both tables carry the same fields so a row's data can move between them unchanged; KEY
		// (data name plus id) identifies a row in either table.
		tblAvailableColumns.addColumn(Repository.KEY, "", 0, false);
		tblAvailableColumns.addColumn(Repository.DATA_NAME, "", 0, false);
		tblAvailableColumns.addColumn(Repository.LANGUAGE_CODE, "", 0, false);
		tblAvailableColumns.addColumn(Repository.COUNTRY_CODE, "", 30, false);
		tblAvailableColumns.addColumn(Repository.DESCRIPTION, "Column Name", 180, false);
		tblAvailableColumns.addColumn(Repository.VIEW_TEMPLATE_COLUMN_NAME, "Column Name", 0, false);
		tblAvailableColumns.addColumn(Repository.VIEW_TEMPLATE_COLUMN_ID, "Column Id", 0, false);
		tblAvailableColumns.addColumn(Repository.VIEW_TEMPLATE_EDITABLE, "Editable", 0, false);
		tblAvailableColumns.addColumn(Repository.VIEW_TEMPLATE_IS_VISIBLE, "Visible", 0, false);
		tblAvailableColumns.addColumn(Repository.VIEW_TEMPLATE_COLUMN_WIDTH, "Column Width", 0, false);
		tblAvailableColumns.addColumn(Repository.VIEW_TEMPLATE_SORT_ORDER, "Sort Order", 0, false);
		tblAvailableColumns.addColumn(Repository.VIEW_TEMPLATE_SORT_TYPE, "Sort Type", 0, false);
		
		tblAvailableColumns.setupDefaultCellRenderers();
		
		// flag renderer
		TableCellRenderer flagRenderer = new FlagIconRenderer(tblAvailableColumns, ResourceManager.RES_ICON_FIELD_TEXT);
		// Column 0 here is KEY, drawn as a flag icon at a fixed 30 px width.
		tblAvailableColumns.setCellRenderer(0, flagRenderer);		
		tblAvailableColumns.getColumn(0).setMinWidth(30);
		tblAvailableColumns.getColumn(0).setMaxWidth(30);

		tblAvailableColumns.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tblAvailableColumns.addTableListener(this);
		rescaler.addComponent(tblAvailableColumns, false, true, false, false);

		pnlColumnSelection.add(tblAvailableColumns);
		
		// column customization table
		tblColumnCustomization = new DataFieldTable();
		tblColumnCustomization.setBounds(325, TBL_YPOS, TABLE_CUSTOMIZABLE_WIDTH, 290);
		// The order of these addColumn calls must match COL_EDITABLE, COL_SORT_ORDER and
		// COL_SORT_TYPE.
		tblColumnCustomization.addColumn(Repository.COUNTRY_CODE, "", 30, false);
		tblColumnCustomization.addColumn(Repository.DESCRIPTION, "Column Name", 180, false);
		tblColumnCustomization.addColumn(Repository.VIEW_TEMPLATE_EDITABLE, "Editable", 30, true);
		tblColumnCustomization.addColumn(Repository.VIEW_TEMPLATE_IS_VISIBLE, "Visible", 30, true);
		tblColumnCustomization.addColumn(Repository.VIEW_TEMPLATE_COLUMN_WIDTH, "Column Width", 60, true);
		tblColumnCustomization.addColumn(Repository.VIEW_TEMPLATE_SORT_ORDER, "Sort Order", 80, true);
		tblColumnCustomization.addColumn(Repository.VIEW_TEMPLATE_SORT_TYPE, "Sort Type", 80, true);
		tblColumnCustomization.addColumn(Repository.KEY, "", 0, false);
		tblColumnCustomization.addColumn(Repository.DATA_NAME, "", 0, false);
		tblColumnCustomization.addColumn(Repository.LANGUAGE_CODE, "", 0, false);
		tblColumnCustomization.addColumn(Repository.VIEW_TEMPLATE_COLUMN_NAME, "Column Name", 0, false);
		tblColumnCustomization.addColumn(Repository.VIEW_TEMPLATE_COLUMN_ID, "Column Id", 0, false);
		tblColumnCustomization.setupDefaultCellRenderers();
		
		//Flag renderer
		flagRenderer = new FlagIconRenderer(tblColumnCustomization, ResourceManager.RES_ICON_FIELD_TEXT);
		tblColumnCustomization.setCellRenderer(0, flagRenderer);
		
		tblColumnCustomization.getColumn(0).setMinWidth(30);
		tblColumnCustomization.getColumn(0).setMaxWidth(30);

		// Initialize the combo box in a separated one element instance to initialize only one time
		JComboBox cbxSortOrder = new JComboBox(SORT_ORDERS);
		JComboBox cbxSortType = new JComboBox(SORT_TYPES);

		// The editable column gets a checkbox editor and renderer that skip data names listed in
		// VIEW_TEMPLATE_NON_EDITABLE_COLUMNS.
		tblColumnCustomization.setCellEditor(COL_EDITABLE, new EditableCellEditor());
		tblColumnCustomization.setCellRenderer(COL_EDITABLE, new EditableCellRenderer());
		tblColumnCustomization.setCellEditor(COL_SORT_ORDER, new ComboBoxEditor(cbxSortOrder));
		tblColumnCustomization.setCellEditor(COL_SORT_TYPE, new ComboBoxEditor(cbxSortType));
		tblColumnCustomization.setCellRenderer(COL_SORT_TYPE, new SortTypeRenderer());
		tblColumnCustomization.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tblColumnCustomization.addTableListener(this);
		rescaler.addComponent(tblColumnCustomization, true, true, false, false);

		pnlColumnSelection.add(tblColumnCustomization);

		// 'Add' button
		JButton btnAdd = new JButton();
		btnAdd.setBounds(270, TBL_YPOS + 100, 50, 20);
		btnAdd.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_RIGHT));
		btnAdd.setActionCommand(ACTION_ADD);
		btnAdd.addActionListener(this);
		pnlColumnSelection.add(btnAdd);

		// 'Remove' button
		JButton btnRemove = new JButton();
		btnRemove.setBounds(270, TBL_YPOS + 130, 50, 20);
		btnRemove.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_LEFT));
		btnRemove.setActionCommand(ACTION_REMOVE);
		btnRemove.addActionListener(this);
		pnlColumnSelection.add(btnRemove);

		// 'Up' button
		JButton btnUp = new JButton();
		btnUp.setBounds(280, TBL_YPOS + 180, 30, 20);
		btnUp.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC_TINY));
		btnUp.setActionCommand(ACTION_MOVE_UP);
		btnUp.addActionListener(this);
		pnlColumnSelection.add(btnUp);

		// 'Down' button
		JButton btnDown = new JButton();
		btnDown.setBounds(280, TBL_YPOS + 205, 30, 20);
		btnDown.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC_TINY));
		btnDown.setActionCommand(ACTION_MOVE_DOWN);
		btnDown.addActionListener(this);
		pnlColumnSelection.add(btnDown);
		
		y+=300;

		cbxStaticColumns = new JCheckBox("Fixed Columns (users may not add/remove or change the order of the selected columns).");
		cbxStaticColumns.setBounds(5, y, 500, 30);
		pnlColumnSelection.add(cbxStaticColumns);
		y+=30;
		
		// Add note that this is a default template
		if ( isDefaultTemplate )
		{
			JLabel lblText = new JLabel("<html><b>Note: This is a default template, and it is available for all users of its kind</b></html>");
			lblText.setBounds(5, y, 400, 30);

			rescaler.addComponent(lblText, false, false, false, true);
			pnlColumnSelection.add(lblText);
			
			txtViewTemplateName.setEditable(false);
			y+=40;
		}

		Dimension preferredSize = new Dimension(WINDOW_WIDTH, y);
		pnlColumnSelection.setPreferredSize(preferredSize);
		
		JScrollPane spnMain = new JScrollPane(pnlColumnSelection); 

		addTab("Select columns", spnMain);
	}
	
    /**
     * sets up the column selection tables with all available columns
     */
    private void setupColumns()
    {
    	// Clear the table
    	tblColumnCustomization.clearTable();
    	// Both tables are cleared so the lists are rebuilt from scratch. The available table is
    	// then filled in a fixed order: string fields, the generic custom field, each project
    	// custom field, the all-language columns, then the per-language columns.
    	tblAvailableColumns.clearTable();
    	
        // Add string data columns at first
        addColumnRow(tblAvailableColumns, Repository.STRING_IDENTIFIER_NAME.getName(), "", "", "",  Repository.STRING_IDENTIFIER_NAME.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.SOURCE_LANGUAGE_TEXT.getName(), "", "", "", Repository.SOURCE_LANGUAGE_TEXT.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.STRING_PRIORITY.getName(), "", "", "", Repository.STRING_PRIORITY.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.STRING_DESCRIPTION.getName(), "", "", "", Repository.STRING_DESCRIPTION.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.STRING_MAX_TEXT_LENGTH.getName(), "", "", "", Repository.STRING_MAX_TEXT_LENGTH.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.STRING_MAX_PIXEL_WIDTH.getName(), "", "", "", Repository.STRING_MAX_PIXEL_WIDTH.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.STRING_TOKEN_RULE.getName(), "", "", "", Repository.STRING_TOKEN_RULE.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.FONT_ID.getName(), "", "", "", Repository.FONT_ID.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.DATA_UPDATED_TIME.getName(), "", "", "", Repository.DATA_UPDATED_TIME.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.TEXT_UPDATED_TIME.getName(), "", "", "", Repository.TEXT_UPDATED_TIME.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.MODIFIED_BY.getName(), "", "", "", Repository.MODIFIED_BY.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.STRING_TYPE.getName(), "", "", "", Repository.STRING_TYPE.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.DATA_CHILD_ORDER.getName(), "", "", "", Repository.DATA_CHILD_ORDER.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.DIALOGUE_CHARACTER_ID.getName(), "", "", "", Repository.DIALOGUE_CHARACTER_ID.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.AUDIO_EFFECT_CHAIN_ID.getName(), "", "", "", Repository.AUDIO_EFFECT_CHAIN_ID.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.STRING_HAS_ATTACHMENT.getName(), "", "", "", Repository.STRING_HAS_ATTACHMENT.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.STRING_HAS_COMMENTS.getName(), "", "", "", Repository.STRING_HAS_COMMENTS.getDescription(), false);
        addColumnRow(tblAvailableColumns, Repository.PATH.getName(), "", "", "", Repository.PATH.getDescription(), false);

        // Add every custom field that is created in this project
        addColumnRow(tblAvailableColumns, Repository.CUSTOM_FIELD.getName(), "CCCC", "CCCC", "", "<Custom Field> (All Custom Fields)", false);
        
        // The generic custom field row uses id 'CCCC', which keeps its KEY apart from each project
        // custom field row, whose id is the field's data id.
        Project project = ProjectManager.getProject(super.getDataObject().getProjectId());
        
        List<String> customFields = project.getCustomFields();
        for (int i = 0; i < customFields.size(); i++)
        {
        	String customId = customFields.get(i);
        	
        	// Custom fields whose data object cannot be found are left out.
        	DataObject custDataObject = DataController.getDataObject(customId);
        	if ( custDataObject != null )
        	{
        		CustomFieldSnapshot cutomField = (CustomFieldSnapshot) custDataObject.getSnapshotData();
        		
	        	// add this custom field
	        	addColumnRow(tblAvailableColumns, Repository.CUSTOM_FIELD.getName(), customId, customId, "", "<Custom Field> " + cutomField.getCustomFieldName(), false);
        	}
        }
        
        // Check if any module with columns is active
        boolean audioModuleExists = project.isModuleActive((byte) 50);
        // These two module flags decide whether extra columns are listed; they are passed to
        // createColumnsForTargetLanguages and reused in the language loop below.
        boolean contentModuleExists = project.isModuleActive((byte) 52);
        
        // create columns for all target languages (Text, Status and Constraints bar + optional columns from other modules)
        createColumnsForTargetLanguages(audioModuleExists, contentModuleExists);
		
        // Add every language that is created in this project
        List<String> languages = project.getProjectLanguages();
        // The source language gets only the constraints bar and module columns; translation text
        // and status rows are added for every other language. Languages without a data object are
        // skipped.
        String sourceLanguageId = project.getSourceLanguageId();
        for (int i = 0; i < languages.size(); i++)
        {
        	String languageId = languages.get(i);
        	
        	DataObject langDataObject = DataController.getDataObject(languageId);
        	if ( langDataObject != null )
        	{
        		LanguageSnapshot language = (LanguageSnapshot) langDataObject.getSnapshotData();
        		
        		// if this is not the source language, add translation and status fields
           		if ( !languageId.equals(sourceLanguageId) )
           		{
	        		// add this language
	        		addColumnRow(tblAvailableColumns, Repository.TRANSLATION_TEXT.getName(), language.getQuickCode(), language.getLanguageCode(), language.getCountryCode(), language.getLanguageName() + " " + Repository.TRANSLATION_TEXT.getDescription(), false);
	        		addColumnRow(tblAvailableColumns, Repository.TRANSLATION_STATUS.getName(), language.getQuickCode(), language.getLanguageCode(), language.getCountryCode(), language.getLanguageName() + " " + Repository.TRANSLATION_STATUS.getDescription(), false);
           		}
           		
        		addColumnRow(tblAvailableColumns, Repository.STRING_CONSTRAINTS_BAR.getName(), language.getQuickCode(), language.getLanguageCode(), language.getCountryCode(), language.getLanguageName() + " " + Repository.STRING_CONSTRAINTS_BAR.getDescription(), false);

        		// add audio module columns	        		
        		if ( audioModuleExists )
        		{
        			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getName(), language.getQuickCode(), language.getLanguageCode(), language.getCountryCode(), language.getLanguageName() + " " + Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getDescription(), false);
        			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getName(), language.getQuickCode(), language.getLanguageCode(), language.getCountryCode(), language.getLanguageName() + " " + Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getDescription(), false);
        			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_AUDIO_CONTENT_STATUS.getName(), language.getQuickCode(), language.getLanguageCode(), language.getCountryCode(), language.getLanguageName() + " " + Repository.TRANSLATION_AUDIO_CONTENT_STATUS.getDescription(), false);
        		}

        		// add content module columns	        		
        		if ( contentModuleExists )
        		{
        			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID.getName(), language.getQuickCode(), language.getLanguageCode(), language.getCountryCode(), language.getLanguageName() + " " + Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID.getDescription(), false);
        			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getName(), language.getQuickCode(), language.getLanguageCode(), language.getCountryCode(), language.getLanguageName() + " " + Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getDescription(), false);
        			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_DEPENDENT_CONTENT_ID.getName(), language.getQuickCode(), language.getLanguageCode(), language.getCountryCode(), language.getLanguageName() + " " + Repository.TRANSLATION_DEPENDENT_CONTENT_ID.getDescription(), false);
        			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS.getName(), language.getQuickCode(), language.getLanguageCode(), language.getCountryCode(), language.getLanguageName() + " " + Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS.getDescription(), false);
        		}
        	}
        }

        // load existing columns
        String[] valueArrays = activeDataObject.getDataField(Repository.VIEW_TEMPLATE_COLUMNS).getValue().split("§");

        // Saved columns are entries separated by '§' whose fields are separated by '¤', as written
        // by getColumnsAsString. An empty stored value splits into a single empty entry, and the
        // break below stops there.
        for (int i = 0; i < valueArrays.length; i++)
        {
        	if ( valueArrays[i].equals("") )
        		break;
        	
        	String[] values = valueArrays[i].split("¤");
        	
        	// A saved column is matched by name plus id, the same KEY that addColumnRow builds;
        	// saved columns for which no row was built here find no match and are dropped.
        	int[] rows = tblAvailableColumns.getRowsWithValueInColumn(Repository.KEY, values[ViewTemplateManager.IDX_COLUMN_NAME] + values[ViewTemplateManager.IDX_COLUMN_ID]);
        	if ( rows.length != 0 )
        	{
                // addColumns moves whatever rows are selected in the available table, so the
                // matched row is selected first. Saved columns are restored in their stored order,
                // which becomes the row order of the customisation table.
                tblAvailableColumns.setRowSelected(rows[0]);
            	addColumns(values);
        	}
        }

    }
    
    /**
     * creates all columns for all target languages for this view template.
     * 
     * @param audioModuleExists
     * @param contentModuleExists
     */
    private void createColumnsForTargetLanguages(boolean audioModuleExists, boolean contentModuleExists)
    {
    	// for all target languages (since they are matched to all languages of a string)
    	String languageCodeAll = "AAAA".substring(0, 2);
    	// Codes are cut from the placeholder id: substring(0, 2) of 'AAAA' is 'AA' and
    	// substring(3) is 'A'. 'AATT' rows cover translation text and status for all target
    	// languages, and 'AAAA' rows cover the constraints bar and module columns for all
    	// languages.
    	String countryCodeAll = "AAAA".substring(3);
    	String languageCodeAllTargets = "AATT".substring(0, 2);
    	String countryCodeAllTargets = "AATT".substring(3);
    	addColumnRow(tblAvailableColumns, Repository.TRANSLATION_TEXT.getName(), "AATT", languageCodeAllTargets, countryCodeAllTargets, Repository.TRANSLATION_TEXT.getDescription() + " (All Target Languages)", false);
    	addColumnRow(tblAvailableColumns, Repository.TRANSLATION_STATUS.getName(), "AATT", languageCodeAllTargets, countryCodeAllTargets, Repository.TRANSLATION_STATUS.getDescription() + " (All Target Languages)", false);
    	addColumnRow(tblAvailableColumns, Repository.STRING_CONSTRAINTS_BAR.getName(), "AAAA", languageCodeAll, countryCodeAll, Repository.STRING_CONSTRAINTS_BAR.getDescription() + " (All Languages)", false);

		// add audio module columns	        		
		if ( audioModuleExists )
		{
			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getName(), "AAAA", languageCodeAll, countryCodeAll, Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getDescription() + " (All Languages)", false);
			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getName(), "AAAA", languageCodeAll, countryCodeAll, Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getDescription() + " (All Languages)", false);
			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_AUDIO_CONTENT_STATUS.getName(), "AAAA", languageCodeAll, countryCodeAll, Repository.TRANSLATION_AUDIO_CONTENT_STATUS.getDescription() + " (All Languages)", false);
		}
	
		// add content module columns	        		
		if ( contentModuleExists )
		{
			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID.getName(), "AAAA", languageCodeAll, countryCodeAll, Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID.getDescription() + " (All Languages)", false);
			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getName(), "AAAA", languageCodeAll, countryCodeAll, Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getDescription() + " (All Languages)", false);
			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_DEPENDENT_CONTENT_ID.getName(), "AAAA", languageCodeAll, countryCodeAll, Repository.TRANSLATION_DEPENDENT_CONTENT_ID.getDescription() + " (All Languages)", false);
			addColumnRow(tblAvailableColumns, Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS.getName(), "AAAA", languageCodeAll, countryCodeAll, Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS.getDescription() + " (All Languages)", false);
		}

    	// for a single target language (TTTT)
    	String languageCodeTarget = "TTTT".substring(0, 2);
    	// The 'TTTT' rows use TARGET_LANGUAGE_TEXT for the text column; status and constraints bar
    	// reuse the data names above, and the different id keeps their KEYs distinct.
    	String countryCodeTarget = "TTTT".substring(3);
    	addColumnRow(tblAvailableColumns, Repository.TARGET_LANGUAGE_TEXT.getName(), "TTTT", languageCodeTarget, countryCodeTarget, Repository.TARGET_LANGUAGE_TEXT.getDescription() + " (Target Language)", false);
    	addColumnRow(tblAvailableColumns, Repository.TRANSLATION_STATUS.getName(), "TTTT", languageCodeTarget, countryCodeTarget, Repository.TRANSLATION_STATUS.getDescription() + " (Target Language)", false);
    	addColumnRow(tblAvailableColumns, Repository.STRING_CONSTRAINTS_BAR.getName(), "TTTT", languageCodeTarget, countryCodeTarget, Repository.STRING_CONSTRAINTS_BAR.getDescription() + " (Target Language)", false);
    }
    
    /**
     * Declares one row with the fields of both column tables and appends it to table. Settings
     * default to editable, visible and width 130 unless defaultColumnDefinitions has an entry for
     * this data name and id. Names in VIEW_TEMPLATE_NON_EDITABLE_COLUMNS are forced to
     * non-editable either way. Every call here passes ghostRow false.
     */
    private void addColumnRow(DataFieldTable table, String dataName, String id, String languageCode, String countryCode, String columnDescr, boolean ghostRow)
    {
    	DefaultColumnDefinitions.DefaultColumnDefinition coldef = defaultColumnDefinitions != null ? defaultColumnDefinitions.getColumnDefinition(dataName, id) : null;
    	String editable = "true";
    	String visible = "true";
    	String width = "130"; 
    	if ( coldef != null )
    	{
    		editable = coldef.isEditable() + "";
    		visible = coldef.isVisible() + "";
    		width = coldef.getDefaultWidth() + "";
    	}
    	
    	if ( Repository.VIEW_TEMPLATE_NON_EDITABLE_COLUMNS.get(dataName) != null )
    	{
    		editable = "false";
    	}
    	
    	DataObjectDeclaration row = new DataObjectDeclaration(null);
    	
    	// KEY is dataName + id; for example, the generic custom field row gets its data name
    	// followed by 'CCCC'. setupColumns and removeCustomizableColumn look rows up by this
    	// value.
    	row.declareDataField(Repository.KEY, dataName + id);
    	
    	row.declareDataField(Repository.DATA_NAME, dataName);
    	row.declareDataField(Repository.LANGUAGE_CODE, languageCode);
    	row.declareDataField(Repository.COUNTRY_CODE, countryCode);
    	row.declareDataField(Repository.DESCRIPTION, columnDescr);
    	
    	// reference to restore column properties
    	row.declareDataField(Repository.VIEW_TEMPLATE_COLUMN_NAME, dataName);
    	// Name and id are kept as separate fields because getColumnsAsString writes them as
    	// separate parts of the saved entry.
    	row.declareDataField(Repository.VIEW_TEMPLATE_COLUMN_ID, id);
    	
    	row.declareDataField(Repository.VIEW_TEMPLATE_EDITABLE, editable);
    	row.declareDataField(Repository.VIEW_TEMPLATE_IS_VISIBLE, visible);
    	row.declareDataField(Repository.VIEW_TEMPLATE_COLUMN_WIDTH, width);
    	row.declareDataField(Repository.VIEW_TEMPLATE_SORT_ORDER, SORT_ORDERS[Repository.NO_SORTING]);
    	row.declareDataField(Repository.VIEW_TEMPLATE_SORT_TYPE, SORT_TYPES[Repository.SORT_ASC]);

    	table.addRow(false, ghostRow, row.getDataFields());
    }

    /**
     * Draws the sort type cell blank while the same row's sort order, read from the model at
     * COL_SORT_ORDER, is the no-sorting entry, so a direction shows only for sorted columns.
     */
    class SortTypeRenderer extends DefaultTableCellRenderer
    {
    	private static final long serialVersionUID = 1L;
    	
         @Override
    	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
         {
             Component cmpRender = super.getTableCellRendererComponent(table,
                     value, isSelected, hasFocus, row, column);

             if (column == COL_SORT_TYPE)
             {
            	 String sortOrder = tblColumnCustomization.getModel().getValueAt(row, COL_SORT_ORDER).toString();
            	 
            	 if ( sortOrder.equals(SORT_ORDERS[Repository.NO_SORTING]) )
            		 return new JLabel(" ");
             }
             return cmpRender;
         }

     }

    /**
     * Checkbox editor for the editable column. For rows whose DATA_NAME is in
     * VIEW_TEMPLATE_NON_EDITABLE_COLUMNS it returns null instead of an editor; addColumnRow
     * already stores false for those rows.
     */
    class EditableCellEditor extends DefaultCellEditor
    {
    	
		private static final long serialVersionUID = 1L;

		public EditableCellEditor() 
		{
            super(new JCheckBox());
        }
    	
    	@Override
    	public Component getTableCellEditorComponent(
    			JTable table,
    			Object value,
    			boolean isSelected,
    			int row,
    			int column
    			) 
    	{
    		DataFieldRow dataFieldRow = tblColumnCustomization.getDataFieldRow(row);
    		String dataName = dataFieldRow.getDataField(Repository.DATA_NAME.getName()).getValue();
    		
    		if (Repository.VIEW_TEMPLATE_NON_EDITABLE_COLUMNS.get(dataName) == null)
    		{
    			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    		}
    		else
    		{
    			return null;
    		}
    	}
    	
    }
    
    /**
     * For data names that may be edited it draws a new checkbox checked when the cell's string
     * parses as true with Boolean.parseBoolean; for the listed non-editable names it returns null.
     */
    class EditableCellRenderer implements TableCellRenderer 
    {
    	public EditableCellRenderer()
    	{
    	}
    	
    	@Override
    	public Component getTableCellRendererComponent(JTable table,
    			Object value, boolean isSelected, boolean hasFocus,
    			int row, int column) 
    	{
    		DataFieldRow dataFieldRow = tblColumnCustomization.getDataFieldRow(row);
    		String dataName = dataFieldRow.getDataField(Repository.DATA_NAME.getName()).getValue();
    		
    		if (Repository.VIEW_TEMPLATE_NON_EDITABLE_COLUMNS.get(dataName) == null)
    		{
    			JCheckBox jcb = new JCheckBox();
    			jcb.setSelected(Boolean.parseBoolean(tblColumnCustomization.getModel().getValueAt(row, column).toString()));
		        return jcb;
    		}
    		else
    		{
    			return null;
    		}
    	}
    }

    /**
     * Combo box editor that remembers the cell it edits and, when the sort order popup closes,
     * keeps every non-blank sort order unique across rows.
     */
    @SuppressWarnings("rawtypes")
	class ComboBoxEditor extends DefaultCellEditor implements PopupMenuListener
    {
    	private static final long serialVersionUID = 1L;
    	private int row;
    	private int col;
    	
    	public ComboBoxEditor(JComboBox combobox)
        {
            super(combobox);
            // Both stay -1 until the first edit, so the popup listener acts only after
            // getTableCellEditorComponent has stored a sort order cell.
            this.row = -1;
            this.col = -1;
            combobox.addPopupMenuListener(this);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column)
        {
        	// Stores the edited cell because the popup listener receives no table coordinates of
        	// its own.
        	this.row = row;
        	this.col = column;
        	
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

		@Override
		public void popupMenuCanceled(PopupMenuEvent e)
		{
			// Nothing to do here
		}

		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
			// Nothing to do here
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{
			// React automatically to avoid missplaced selection in the table
			if ( col == COL_SORT_ORDER )
			{
				// When a row picks PRIMARY or SECONDARY, any other row holding the same value is
				// reset to the no-sorting entry. Example: row 1 is PRIMARY and row 3 picks
				// PRIMARY, so row 1 becomes ' '. The sort type editor shares this class, but the
				// column check leaves it alone.
				String value = tblColumnCustomization.getModel().getValueAt(row, col).toString();
				
				if ( !value.equals(SORT_ORDERS[Repository.NO_SORTING]) )
				{
					// Remove this selection if selected in other rows
					for (int i = 0; i < tblColumnCustomization.getRowCount(); i++)
					{
						// Validate this position if this value is already selected in another row
						if ( i != row && value.equals(tblColumnCustomization.getModel().getValueAt(i, col).toString()) )
						{
							 tblColumnCustomization.getModel().setValueAt(SORT_ORDERS[Repository.NO_SORTING], i, col);
						}
					}
				}
			}
		}
    }

    /**
     * Moves the selected columns one row up.
	 */
	private void moveColumnUp()
	{
		// Moves the span from the first to the last selected row up by one as a single block, then
		// reselects the shifted span. Example: rows 2 and 4 are selected, so rows 2..4 move to
		// start at 1 and the selection becomes 1..3. Nothing happens with no selection or when row
		// 0 is selected; row order is the saved column order, hence the change flag.
		int numSelectedRows = tblColumnCustomization.getSelectedDataFieldRows().size();
		if ( numSelectedRows == 0 )
			return;

		int[] rows = tblColumnCustomization.getSelectedRowIndices();
		Arrays.sort(rows);
		final int firstRow = rows[0];
		final int lastRow = rows[rows.length-1];

		if ( firstRow == 0 )
			return;

		tblColumnCustomization.moveRow(firstRow, lastRow, firstRow - 1);
		
		// Evoke the change in the table sequence in display
		tblColumnCustomization.getTable().setRowSelectionInterval(firstRow - 1, lastRow - 1);
		tblColumnCustomization.repaint();
		
		setDataChanged(true);
	}
	
    /**
     * Moves the selected columns one row down.
     */
	private void moveColumnDown()
	{
		// Mirror of moveColumnUp: the block from the first to the last selected row moves down by
		// one and the selection follows; nothing happens when the last row is among those
		// selected.
		int numSelectedRows = tblColumnCustomization.getSelectedDataFieldRows().size();
		if ( numSelectedRows == 0 )
			return;

		int[] rows = tblColumnCustomization.getSelectedRowIndices();
		Arrays.sort(rows);
		final int firstRow = rows[0];
		final int lastRow = rows[rows.length-1];

		if ( lastRow == tblColumnCustomization.getRowCount() - 1 )
			return;

		tblColumnCustomization.moveRow(firstRow, lastRow, firstRow + 1);
		
		// Evoke the change in the table sequence in display
		tblColumnCustomization.getTable().setRowSelectionInterval(firstRow + 1, lastRow + 1);
		tblColumnCustomization.repaint();
		
		setDataChanged(true);
	}
	
	/**
	 * Adds all currently selected available columns to the view list based on the values array if available 
	 * @param values
	 */
	private void addColumns(String[] values)
	{
		// Moves the selected rows of the available table into the customisation table. values is
		// null for the Add button, which keeps each row's current settings, and holds one saved
		// entry when setupColumns restores a column. The moved rows are read through
		// getRemovedRows after removeSelectedRows, and setDataSaved runs once they have been
		// passed on.
		tblAvailableColumns.removeSelectedRows();
		List<DataFieldRow> rowsToAdd = tblAvailableColumns.getRemovedRows();
		for (int i = 0; i < rowsToAdd.size(); i++)
		{
			DataFieldRow row = rowsToAdd.get(i);
			addCustomizableColumn(row, values);
		}
		tblAvailableColumns.setDataSaved();
	}
	
	/**
	 * Adds all currently selected columns from the view list to the available list
	 */
	private void removeColumns()
	{
		// Reverse of addColumns: each selected customisation row is appended to the available
		// table with its current settings, then removed from the customisation table by its KEY.
		// The row goes to the end of the available list rather than back to its first place.
		List<DataFieldRow> rowsToAdd = tblColumnCustomization.getSelectedDataFieldRows();
		for (int i = 0; i < rowsToAdd.size(); i++)
		{
			DataFieldRow row = rowsToAdd.get(i);
			tblAvailableColumns.addRow(false, false, row.getDataItems());
			
			String key = row.getDataField(Repository.KEY.getName()).getValue();
			removeCustomizableColumn(key);
		}
	}

	/**
	 * Adds a column to the view list based on the values array (view template values) if available
	 * @param row
	 * @param values
	 */
	private void addCustomizableColumn(DataFieldRow row, String[] values)
	{
		// With saved values, the editable, visible, width, sort order and sort type fields are
		// replaced before the row is added. Sort order and type are stored as indices and mapped
		// back through SORT_ORDERS and SORT_TYPES, so '1' becomes PRIMARY. KEY, description and
		// the other fields come from the available row.
		Map<String, MapleDataField> dataFields = row.getDataItems();

		if ( values != null )
		{
			dataFields.put(Repository.VIEW_TEMPLATE_EDITABLE.getName(), new MapleDataField(Repository.VIEW_TEMPLATE_EDITABLE, values[ViewTemplateManager.IDX_EDITABLE]));
			dataFields.put(Repository.VIEW_TEMPLATE_IS_VISIBLE.getName(), new MapleDataField(Repository.VIEW_TEMPLATE_IS_VISIBLE, values[ViewTemplateManager.IDX_VISIBLE]));
			dataFields.put(Repository.VIEW_TEMPLATE_COLUMN_WIDTH.getName(), new MapleDataField(Repository.VIEW_TEMPLATE_COLUMN_WIDTH, values[ViewTemplateManager.IDX_COLUMN_WIDTH]));
			dataFields.put(Repository.VIEW_TEMPLATE_SORT_ORDER.getName(), new MapleDataField(Repository.VIEW_TEMPLATE_SORT_ORDER, SORT_ORDERS[Integer.parseInt(values[ViewTemplateManager.IDX_SORT_ORDER])]));
			dataFields.put(Repository.VIEW_TEMPLATE_SORT_TYPE.getName(), new MapleDataField(Repository.VIEW_TEMPLATE_SORT_TYPE, SORT_TYPES[Integer.parseInt(values[ViewTemplateManager.IDX_SORT_TYPE])]));
		}
		tblColumnCustomization.addRow(false, false, dataFields);
	}

	/**
	 * Remove a column from the view list based on a key
	 * @param key
	 */
	private void removeCustomizableColumn(String key)
	{
		// Removes the first row whose KEY matches; when none matches, the table is left as it is.
		int rows[] = tblColumnCustomization.getRowsWithValueInColumn(Repository.KEY, key);

		if ( rows.length != 0 )
			tblColumnCustomization.removeRow(rows[0]);
	}
    
	/**
	 * Returns the index of a certain sort order within the sort orders array
	 * @param sortOrder
	 * @return index of the sort order within the array or -1
	 */
	private int getSortOrder(String sortOrder)
	{
		// Linear lookup of the stored index, e.g. 'PRIMARY' gives 1 and 'SECONDARY' gives 2; a
		// string not in SORT_ORDERS gives -1.
		for (int i = 0; i < SORT_ORDERS.length; i++)
		{
			if ( SORT_ORDERS[i].equals(sortOrder) )
				return i;
		}
		return -1;
	}
	
	/**
	 * Returns the index of a certain sort type within the sort types array
	 * @param sortType
	 * @return index of the sort type within the array or -1
	 */
	private int getSortType(String sortType)
	{
		// 'ASCENDING' gives 0 and 'DESCENDING' gives 1; any other string gives -1.
		for (int i = 0; i < SORT_TYPES.length; i++)
		{
			if ( SORT_TYPES[i].equals(sortType) )
				return i;
		}
		return -1;
	}
	
	/**
	 * Creates the allowed users tab for this template
	 */
	private void createAllowedUsersTab()
	{
		// Built only for non-default templates. The table is constructed with the user and group
		// type ids and reports drops to nodesDropped. The running y ends at 5 + 25 + 320 + 40 + 60
		// = 450, the preferred height.
		int y = 5;
		int width = 450;
		int tblWidth = 200;
		
		pnlAccessRights = new JPanel(null);
		pnlAccessRights.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		JLabel[] lblAccessRights = GuiUtil.newBigLabel(5, y, tblWidth, "User Access", pnlAccessRights);
		rescaler.addComponent(lblAccessRights[0], true, false, false, false);
		y+=25;

		// allowed users table
		tblAllowedUsers = new DataFieldTable(Repository.DATA_TYPE_ID_USER, Repository.DATA_TYPE_ID_GROUP);
		tblAllowedUsers.setBounds(5, y, tblWidth, 300);
		tblAllowedUsers.addColumn(Repository.DATA_ID, "", 0, false);
		tblAllowedUsers.addColumn(Repository.DATA_TYPE_ID, "", 30, false);
		tblAllowedUsers.addColumn(Repository.DATA_NAME, "Name", 150, false);

		tblAllowedUsers.setupDefaultCellRenderers();
		tblAllowedUsers.addTableListener(this);
		
		tblAllowedUsers.setCellRenderer(0, new DataTypeIconRenderer());
		tblAllowedUsers.getColumn(0).setMinWidth(30);
		tblAllowedUsers.getColumn(0).setMaxWidth(30);
		
		rescaler.addComponent(tblAllowedUsers, true, true, false, false);
		pnlAccessRights.add(tblAllowedUsers);
		y+=320;

		// open tree button
		JButton btnOpenTree = new JButton("Add User/Group...");
		btnOpenTree.setBounds(30, y, 130, 20);
		btnOpenTree.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_ADD_TINY));
		btnOpenTree.setActionCommand(ACTION_OPEN_USER_SELECTION_TREE);
		btnOpenTree.addActionListener(this);
		rescaler.addComponent(btnOpenTree, false, false, false, true);
		pnlAccessRights.add(btnOpenTree);
		y+=40;
		
		// text
		String information = ApplicationEngine.getLocalText("ACCESS_RIGHTS_INFO");
		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(5, y, width, 60);
		pnlAccessRights.add(lblInformation);
		rescaler.addComponent(lblInformation, true, false, false, true);
		y += 60;

		Dimension preferredSize = new Dimension(width, y);
		pnlAccessRights.setPreferredSize(preferredSize);
		
		addTab("User Access", new JScrollPane(pnlAccessRights));
	}
	
	/**
	 * Loads the allowed users of this view template
	 */
	private void setupAllowedUsers()
	{
		// Parses the stored relations: entries separated by '§', each holding an id and a type id
		// separated by '¤'. Only the id is used; type and name come from the looked-up object, and
		// ids without an object are skipped. An empty value splits into one empty entry, which
		// ends the loop.
		String[] relationArrays = activeDataObject.getDataField(Repository.VIEW_TEMPLATE_RELATIONS).getValue().split("§");

		for (int i = 0; i < relationArrays.length; i++)
		{
			if ( relationArrays[i].equals("") )
				break;

			// user array consists of id and type id
			String[] relations = relationArrays[i].split("¤");

			DataObject dataObject = DataController.getDataObject(relations[0]);
			if ( dataObject != null )
				addAllowedUser(relations[0], dataObject.getDataTypeId(), dataObject.getDataName());
		}
	}
	
	/**
	 * Adds a new allowed user to the table
	 * @param dataId
	 * @param dataTypeId
	 * @param dataName
	 */
	private void addAllowedUser(String dataId, Byte dataTypeId, String dataName)
	{
		// Ignores anything but users and groups, and ids already in the table, so loading, drops
		// and the selection dialog can all pass repeated or mixed objects.
		if ( dataTypeId.byteValue() != Repository.DATA_TYPE_ID_USER && dataTypeId.byteValue() != Repository.DATA_TYPE_ID_GROUP )
			return;

		if ( !tblAllowedUsers.isValueInColumn(Repository.DATA_ID, dataId) )
		{
			AccessRightData data = new AccessRightData();
			data.setFieldValue(Repository.DATA_ID, dataId);
			data.setFieldValue(Repository.DATA_TYPE_ID, dataTypeId.toString());
			data.setFieldValue(Repository.DATA_NAME, dataName);

			tblAllowedUsers.addRow(false, false, data.getDataFields());
		}
	}
	
	/**
	 * Returns a list of all allowed users and groups of this view template
	 * @return parameterString
	 */
	private String getAllowedUsersAsString()
	{
		// Writes 'id¤typeId§' per table row in row order, the format setupAllowedUsers reads. For
		// a default template (CLIENT_TYPE non-zero) it returns an empty string without reading
		// tblAllowedUsers, which was never created.
		StringBuffer allowedUserString = new StringBuffer("");
		
		// parse allowed users (not when this is a default template)
		if ( activeDataObject.getDataValueByte(Repository.CLIENT_TYPE) == 0 )
		{
			List<DataFieldRow> rows = tblAllowedUsers.getRows();
			
			for (int i = 0; i < rows.size(); i++)
			{
				DataFieldRow row = rows.get(i);
				String dataId = row.getDataField(Repository.DATA_ID.getName()).getValue();
				String dataTypeId = row.getDataField(Repository.DATA_TYPE_ID.getName()).getValue();

				allowedUserString.append(dataId).append('¤')
							     .append(dataTypeId).append('§');
			}
		}
		
		return allowedUserString.toString();
	}
    
	/**
	 * Returns a list of all columns and their properties in a parameter string
	 * @return columns
	 */
	private String getColumnsAsString()
	{
		// Serialises the customisation table in row order as
		// name¤id¤description¤editable¤visible¤order¤width¤sortOrder¤sortType§. Example: a first
		// row with id 'AATT', editable and visible true, width 130, sort order ' ' and ASCENDING
		// gives name¤AATT¤description¤true¤true¤0¤130¤0¤0§.
		StringBuffer columnString = new StringBuffer("");

		List<DataFieldRow> rows = tblColumnCustomization.getRows();
		for (int i = 0; i < rows.size(); i++)
		{
			DataFieldRow row = rows.get(i);
			String columnName = row.getDataField(Repository.VIEW_TEMPLATE_COLUMN_NAME.getName()).getValue();
			String columnId = row.getDataField(Repository.VIEW_TEMPLATE_COLUMN_ID.getName()).getValue();
			String description = row.getDataField(Repository.DESCRIPTION.getName()).getValue();
			boolean editable = row.getDataField(Repository.VIEW_TEMPLATE_EDITABLE.getName()).getValueBool();
			boolean visible = row.getDataField(Repository.VIEW_TEMPLATE_IS_VISIBLE.getName()).getValueBool();
			// The column order is just the row position, which moveColumnUp and moveColumnDown
			// change.
			int columnOrder = i;
			int columnWidth = row.getDataField(Repository.VIEW_TEMPLATE_COLUMN_WIDTH.getName()).getValueInt();
			int sortOrder = getSortOrder(row.getDataField(Repository.VIEW_TEMPLATE_SORT_ORDER.getName()).getValue());
			int sortType = getSortType(row.getDataField(Repository.VIEW_TEMPLATE_SORT_TYPE.getName()).getValue());
			
			columnString.append(columnName).append('¤').
			             append(columnId).append('¤').
			             append(description).append('¤').
			             append(editable).append('¤').
			             append(visible).append('¤').
			             append(columnOrder).append('¤').
			             append(columnWidth).append('¤').
			             append(sortOrder).append('¤').
			             append(sortType).append('§');
		}
		
		return columnString.toString();
	}
	
	/**
	 * Returns the currently selected string folder nodes.
	 * @return selected nodes
	 */
	public List<StringFolderNode> getSelectedNodes()
	{
		// Collects the user object of each selected tree row; getSelectionPaths returns null when
		// nothing is selected, which leaves the list empty.
		List<StringFolderNode> selectedNodes = new ArrayList<>();

		// selected nodes
		TreePath[] treePaths = treeExcludedFolders.getSelectionPaths();

		if ( treePaths != null )
		{
			for (int i = 0; i < treePaths.length; i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
				StringFolderNode nodeData = (StringFolderNode) node.getUserObject();
				selectedNodes.add(nodeData);
			}

			return selectedNodes;
		}

		return selectedNodes;
	}
	
	@Override
	public boolean getData()
	{
		// The constructor disposes the window when this returns false.
		return super.getData();
	}

	/**
	 * The three serialised values are written into activeDataObject before super.saveData so they
	 * are included in what the base class saves; the name and fixed-columns flag reach the object
	 * through the data binder.
	 */
	@Override
	public boolean saveData()
	{
		// set disabled string folders
		activeDataObject.setDataValue(Repository.VIEW_TEMPLATE_EXCLUDED_FOLDERS, getExcludedFoldersAsString(rootStringFolderObject));
		
		activeDataObject.setDataValue(Repository.VIEW_TEMPLATE_COLUMNS, getColumnsAsString());
		activeDataObject.setDataValue(Repository.VIEW_TEMPLATE_RELATIONS, getAllowedUsersAsString());
		
		return super.saveData();
	}

	/* (non-Javadoc)
	 * @see com.galdevia.client.windowsChildDataWindows.ChildDataWindow#setWindowEditable(boolean)
	 */
	@Override
	protected void setWindowEditable(boolean editable)
	{
		super.setWindowEditable(editable);
	}

	@Override
    public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt)
    {
    	// Nothing to do here
    }

	/**
	 * Each dropped node's object is looked up and passed to addAllowedUser, which keeps only users
	 * and groups that are not yet listed.
	 */
	@Override
    public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes)
	{
		// Adds the dropped users and groups to the allowed users
		for (int i = 0; i < droppedNodes.size(); i++)
		{
			NodeData nodeData = droppedNodes.get(i);
			DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
			addAllowedUser(dataObject.getDataId(), dataObject.getDataTypeId(), dataObject.getDataName());
		}
	}

	@Override
	public void tableChanged(DataFieldTable dataFieldTable)
	{
		// Any change reported by the tables that register this listener marks the window as
		// changed.
		setDataChanged(true);
	}

	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e)
	{
		// Nothing to do here
	}

	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows)
	{
		// Nothing to do here
		
	}

	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row)
	{
		// Nothing to do here
	}

	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row)
	{
		// Nothing to do here
	}
    
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The base class handles each action first; the button commands of this window are
		// dispatched below.
		super.actionPerformed(e);
		
		String actionCommand = e.getActionCommand();
		
		if (actionCommand.equals(ACTION_ADD))
		{
			addColumns(null);
		}
		else if (actionCommand.equals(ACTION_REMOVE))
		{
			removeColumns();
		}
		else if (actionCommand.equals(ACTION_MOVE_UP))
		{
			moveColumnUp();
		}
		else if (actionCommand.equals(ACTION_MOVE_DOWN))
		{
			moveColumnDown();
		}
        else if ( actionCommand.equals(ACTION_OPEN_USER_SELECTION_TREE) )
        {
            // The selection dialog starts at the object fetched for a fixed id and offers users
            // and groups. isCanceled is read right after setVisible returns, and each chosen
            // object goes through addAllowedUser.
            DataObjectTreeWindow window = new DataObjectTreeWindow(this, "Select User/Group", DataController.getDataObject("00000000-0000-0000-0000-000000000001"), 400, 300, false, Repository.DATA_TYPE_ID_USER, Repository.DATA_TYPE_ID_GROUP);
            window.setVisible(true);

            if ( !window.isCanceled() )
            {
                List<DataObject> selectedUsers = window.getSelectedDataObjects();

                for (int i = 0; i < selectedUsers.size(); i++)
                {
                	DataObject user = selectedUsers.get(i);
                    addAllowedUser(user.getDataId(), user.getDataTypeId(), user.getDataName());
                }
            }
        }
	}
	
	/**
	 * Tree user object for one string folder. It registers itself in stringFolders when created,
	 * holds the exclusion state, builds the right-click menu and supplies the tree icon. Its menu
	 * action applies the toggle to all selected nodes. Only folders whose FOLDER_SUB_TYPE equals
	 * templateDataTypeId can change state or show a menu.
	 */
	class StringFolderNode implements ActionListener
	{
		private DataObject dataObject;
		private boolean excluded;
		private byte folderTypeId;

		public StringFolderNode(DataObject dataObject)
		{
			this.dataObject = dataObject;
			excluded = false;
			folderTypeId = dataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
			
			stringFolders.put(dataObject.getDataId(), this);
		}
		
		public void setExcluded(boolean excl)
		{
			// Ignored for folders of another type and when the state would not change, and
			// inclusion is refused while the parent is still excluded. Otherwise the state is
			// stored and pushed to every subfolder: excluding A excludes A1 and A2, and including
			// A includes them again. A subfolder of another type ends the cascade on its branch.
			if ( folderTypeId != templateDataTypeId )
				return;
			
			// check if the value changes
			if ( excl == excluded )
				return;
				
			// check if the parent is not disabled
			if ( excl == false )
			{
				StringFolderNode node = stringFolders.get(dataObject.getParentDataId());
				if ( node != null && node.isExcluded() )
					return;
			}
				
			excluded = excl;

			List<DataObject> children = dataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_STRING, false);
					
			for (int i = 0; i < children.size(); i++)
			{
				StringFolderNode node = stringFolders.get(children.get(i).getDataId());
				node.setExcluded(excl);
			}
		}
		
		public void openPopupMenu(MouseEvent e)
		{
			// No menu for folders of another type, for an excluded folder whose parent is also
			// excluded, or for an included folder with no parent in the map. The last case is the
			// tree root, so the root can never be excluded.
			if ( folderTypeId != templateDataTypeId )
				return;
			
			StringFolderNode parentNode = stringFolders.get(dataObject.getParentDataId());
			if ( excluded )
			{
				// Not possible if parent is also not included
				if ( parentNode != null && parentNode.isExcluded() )
					return;
			}
			else
			{
				// Not possible to exclude if it is top level (all string folders have a root folder)
				if ( parentNode == null )
					return;
			}
			
			JMenuItem jmiEnableFolder;
			JPopupMenu menu = new JPopupMenu();
			
			// Label and icon follow the current state; both choices send the same toggle command.
			if ( excluded )
			{
                jmiEnableFolder = new JMenuItem("Include Folder");
                jmiEnableFolder.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
			}
			else
			{
                jmiEnableFolder = new JMenuItem("Exclude Folder");
                jmiEnableFolder.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
			}
			
            jmiEnableFolder.setActionCommand(ACTION_TOGGLE_FOLDER_DISABLED);
            jmiEnableFolder.addActionListener(this);
            menu.add(jmiEnableFolder);

            menu.show(e.getComponent(), e.getX(), e.getY());
		}
		
		public boolean isExcluded()
		{
			return excluded;
		}

		public String getDataId()
		{
			return dataObject.getDataId();
		}

		@Override
		public String toString()
		{
			return dataObject.toString();
		}

		public ImageIcon getIcon()
		{
			// Folders of another type show a disabled folder icon. Other folders use their type's
			// node icon, or the root icon when none is registered, with a small overlay added
			// while excluded.
			if ( folderTypeId != templateDataTypeId )
			{
				return GuiUtil.createDisabledIcon(ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER));
			}
			
			NodeItem nodeItem = NodeManager.getNodeItem(dataObject.getDataTypeId());
			ImageIcon icon;
			
			if ( nodeItem != null )
				icon = nodeItem.getImageIcon(null);
			else
				icon = ResourceManager.getResource(ResourceManager.RES_ICON_ROOT);

			if ( excluded )
				icon = GuiUtil.createOverlayIcon(icon, ResourceManager.getResource(ResourceManager.RES_ICON_DELETE_TINY));

			return icon;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			String actionCommand = e.getActionCommand();
			
			// The new state is the opposite of this node's state and is applied to every selected
			// node, each still subject to the checks in setExcluded; nodes outside the selection
			// keep their state.
			if ( actionCommand.equals(ACTION_TOGGLE_FOLDER_DISABLED) )
			{
				List<StringFolderNode> nodeList = ViewTemplateWindow.this.getSelectedNodes();
				final boolean newExcluded = !excluded;
				for (int i = 0; i < nodeList.size(); i++)
				{
					nodeList.get(i).setExcluded(newExcluded);
				}
				
				setDataChanged(true);
			}
			return;
		}
	}

	/**
	 * Keeps the default tree label and colours but replaces the icon with the node's getIcon, so a
	 * folder's type and exclusion state show in the tree.
	 */
	protected class StringFolderNodeCellRenderer extends DefaultTreeCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public StringFolderNodeCellRenderer()
		{ 
			// Nothing to do here
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

			StringFolderNode node = (StringFolderNode) ((DefaultMutableTreeNode) value).getUserObject();
			this.setIcon(node.getIcon());

			return this;
		}
	}
}
