/*
 * Shows per-language translation progress for a string folder picked from the application's
 * selection, as a table of counts fetched from the server. getFolderOverviewData resolves the
 * folder and collects the ids of the selected folders, plus their descendant string folders when
 * the overview is recursive. It sends them as one "GetStringOverview" task, and updateTable turns
 * the returned datasets into rows through createRowData. Two tables are built up front, and
 * tblTable points at the one on show; the dependent-content checkbox swaps them in
 * actionPerformed. currentFolderIds caches the last requested id list, so re-activating the view
 * without a selection change skips the server call.
 */
package com.galdevia.client.views.centerViews.folderOverview;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.SourceLanguageBoldCellRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.StringOverviewCellRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.TextRenderer;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

/**
 * A center view that is also its own action listener: the Refresh button and the dependent-content
 * checkbox both route through actionPerformed.
 */
public class FolderOverviewCenterView extends CenterView 
		implements ActionListener  {

	private static final long serialVersionUID = 1L;
	
    public static final String VIEW_NAME = "FolderOverviewCenterView";
    public static final int VIEW_WIDTH = 700;
    public static final int VIEW_HEIGHT = 500;
    
    /**
     * Positions into COLUMN_SIZES and the indexes passed to setCellRenderer and setColumnSizes.
     * COUNTRY_INDEX through TARGET_TRANSLATED_WORDS_TOTAL are used for both tables; the three HAS_
     * indexes are used only for the dependent-content table.
     */
    private static final int COUNTRY_INDEX = 0;
    private static final int LANGUAGE_INDEX = 1;
    private static final int TARGET_TRANSLATED_STRINGS = 2;
    private static final int TARGET_TRANSLATED_STRINGS_TOTAL = 3;
    private static final int TARGET_TRANSLATED_WORDS = 4;
    private static final int TARGET_TRANSLATED_WORDS_TOTAL = 5;
    private static final int HAS_AUDIO_INDEX=6;
    private static final int HAS_TEXTIMAGE_INDEX=7;
    private static final int HAS_DEPENDENTFILE_INDEX=8;
 
    /**
     * Indexes into TABLE_NAMES and lblDataTableNames. setComponentsVisible shows either the
     * all-strings heading or the ready-for-translation heading, depending on the checkbox.
     */
    private static final int TBL_IDX_ALL_STRINGS = 0;
    private static final int TBL_IDX_STRINGS_RFT = 1;
    private static final String[] TABLE_NAMES = new String[]{
			"All Strings",
			"Strings ready for translation"
		};
    /**
     * Widths in pixels for the nine positions above. The width loops use only the first four, and
     * setColumnSizes uses the last three.
     */
    private static final int[] COLUMN_SIZES = new int[]{30,180,180,180,180,180,180,180,170};
    /**
     * Evaluated at class load, so it must stay declared after COLUMN_SIZES; declared before it,
     * sumColumnSizes would read a null array. With the current values it is 30 + 7*180 + 170 =
     * 1460, used as the preferred width of pnlTable.
     */
    private static final int SUM_COLUMN_SIZES = sumColumnSizes();
    
    /**
     * Action commands checked in actionPerformed: one for the Refresh button and one for the
     * dependent-content checkbox.
     */
    public static final String ACTION_REFRESH = "refresh";
    public static final String ACTION_INCLUDE_DEPENDENT_CONTENT = "includeDependent";
    
    private JPanel pnlTop;
    private JCheckBox cbxRecursive;
    private JCheckBox cbxReadyForTranslation;
    private JCheckBox cbxIncludeDependentContent;
    private JPanel pnlMain;
    private JPanel pnlTable;
    /**
     * Whichever of tblTableMain and tblTableDependent is currently inside pnlTable.
     * setComponentsVisible, updateTable and setColumnSizes all act on this reference, so it must
     * be switched before data is loaded.
     */
    private DataFieldTable tblTable;
    private DataFieldTable tblTableMain;
    private DataFieldTable tblTableDependent;
	/**
	 * One heading per TABLE_NAMES entry; all are placed at the same bounds, so only the visible
	 * one shows.
	 */
	private JLabel[] lblDataTableNames = new JLabel[TABLE_NAMES.length];
    private JLabel lblSelectStringFolder;
    private JLabel lblFolderPath;
    private JLabel lblFolderCount;

    /**
     * Folder resolved by the last getFolderOverviewData call that passed the selection checks. It
     * supplies the project id, the path label and the server connection.
     */
    private DataObject currentDataObject = null;
    /**
     * Semicolon-terminated list of folder ids from the last request, used as the cache key. Null
     * means nothing is cached, so the next call always fetches.
     */
    private String currentFolderIds = null;
    
    /**
     * Builds all components once; data is loaded only later, when the view becomes active or the
     * active object changes.
     */
    public FolderOverviewCenterView(String title) {
        
        super(title, VIEW_NAME);
    	
        setSuportedDataTypes();
        
        setParentSupportEnabled(false);
        setViewIcon(ResourceManager.getResource(
				ResourceManager.RES_ICON_FOLDER_OVERVIEW));
        
        // Both panels must exist before they are added below. createMainPanel also builds both
        // tables and sets tblTable, which later visibility calls rely on.
        createTopPanel();
        createMainPanel();
        
        setLayout(new BorderLayout());
        add(pnlTop, BorderLayout.NORTH);
        add(pnlMain, BorderLayout.CENTER);
        
        // Registers the view for its own resize events, so componentResized can rescale the
        // registered components.
        addComponentListener(this);
    	
    }

    /**
     * Adds up every COLUMN_SIZES entry; an empty array would give 0.
     */
    private static int sumColumnSizes() {
    	int size = 0;
    	for (int i = 0; i < COLUMN_SIZES.length; i++) {
			size+=COLUMN_SIZES[i];
		}
    	return size;
    }
    
    /**
     * Builds the basic table: a country flag column, a zero-width language code column, the
     * language name, then translated count and "new + out-of-date" total pairs, first for strings
     * and then for words.
     */
    private void createTableMain() {
        tblTableMain = new DataFieldTable();
        tblTableMain.addColumn(Repository.COUNTRY_CODE, "" , COLUMN_SIZES[COUNTRY_INDEX], false);
        tblTableMain.addColumn(Repository.LANGUAGE_CODE, "", 0, false);
        tblTableMain.addColumn(Repository.LANGUAGE_NAME, "", COLUMN_SIZES[LANGUAGE_INDEX], false);
        tblTableMain.addColumn(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_STRINGS, "Translated Strings", COLUMN_SIZES[TARGET_TRANSLATED_STRINGS], false);
        tblTableMain.addColumn(Repository.STRING_OVERVIEW_TOTAL_NBR_STRINGS , "New + Out-of-date Strings = SUM", COLUMN_SIZES[TARGET_TRANSLATED_STRINGS_TOTAL], false);
        tblTableMain.addColumn(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_WORDS, "Translated Words", COLUMN_SIZES[TARGET_TRANSLATED_WORDS], false);
        tblTableMain.addColumn(Repository.STRING_OVERVIEW_TOTAL_NBR_WORDS, "New + Out-of-date Words = SUM", COLUMN_SIZES[TARGET_TRANSLATED_WORDS_TOTAL], false);
        tblTableMain.setupDefaultCellRenderers();
        tblTableMain.setDropEnabled(false);
        tblTableMain.setPopupMenu(null);
        tblTableMain.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tblTableMain.setGridVisible(true);
        
        tblTableMain.setupDefaultCellRenderers();
        FlagIconRenderer flagRenderer = new FlagIconRenderer(tblTableMain, ResourceManager.RES_ICON_CANCEL);
        tblTableMain.setCellRenderer(COUNTRY_INDEX, flagRenderer);
        SourceLanguageBoldCellRenderer languageRenderer = new SourceLanguageBoldCellRenderer(false);
        tblTableMain.setCellRenderer(LANGUAGE_INDEX, languageRenderer);
        // Each StringOverviewCellRenderer is given the field name it draws. Both total columns
        // share one TextRendererTotal instance.
        StringOverviewCellRenderer nbrStringsRenderer = new StringOverviewCellRenderer(tblTableMain, Repository.STRING_OVERVIEW_TARGET_TRANSLATED_STRINGS);
        tblTableMain.setCellRenderer(TARGET_TRANSLATED_STRINGS, nbrStringsRenderer);
        StringOverviewCellRenderer nbrWordsRenderer = new StringOverviewCellRenderer(tblTableMain, Repository.STRING_OVERVIEW_TARGET_TRANSLATED_WORDS);
        tblTableMain.setCellRenderer(TARGET_TRANSLATED_WORDS, nbrWordsRenderer);
        TextRenderer textRenderer = new TextRendererTotal();
        tblTableMain.setCellRenderer(TARGET_TRANSLATED_STRINGS_TOTAL, textRenderer);
        tblTableMain.setCellRenderer(TARGET_TRANSLATED_WORDS_TOTAL, textRenderer);
        
        // Runs for i = 0..3 (9 - 5 = 4), so only the first four column positions get fixed
        // preferred and minimum widths; the other widths come from the addColumn calls.
        for (int i = 0; i < COLUMN_SIZES.length-5; i++) {
	        tblTableMain.getColumn(i).setPreferredWidth(COLUMN_SIZES[i]);
	        tblTableMain.getColumn(i).setMinWidth(COLUMN_SIZES[i]);
		}
        
        // With auto-resize off and the table's own horizontal scrollbar suppressed, the columns
        // keep fixed widths. Horizontal scrolling comes from the outer JScrollPane around
        // pnlTable, whose preferred width is SUM_COLUMN_SIZES.
        tblTableMain.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tblTableMain.setHorizontalScrollBarPolicy(
           	     JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        // Registers the table with the rescaler so componentResized adjusts it together with the
        // view.
        rescaler.addComponent(tblTableMain, true, false, false, false, true);
    }
    
    /**
     * Same layout as createTableMain plus three pairs for audio, text images and dependent files.
     * In each pair a zero-width "Req" column holds the required count, and the visible "Has"
     * column's header names both numbers.
     */
    private void createTableWithDependentContent() {
        tblTableDependent = new DataFieldTable();
        tblTableDependent.addColumn(Repository.COUNTRY_CODE, "" , COLUMN_SIZES[COUNTRY_INDEX], false);
        tblTableDependent.addColumn(Repository.LANGUAGE_CODE, "", 0, false);
        tblTableDependent.addColumn(Repository.LANGUAGE_NAME, "", COLUMN_SIZES[LANGUAGE_INDEX], false);
        tblTableDependent.addColumn(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_STRINGS, "Translated Strings", COLUMN_SIZES[TARGET_TRANSLATED_STRINGS], false);
        tblTableDependent.addColumn(Repository.STRING_OVERVIEW_TOTAL_NBR_STRINGS , "New + Out-of-date Strings = SUM", COLUMN_SIZES[TARGET_TRANSLATED_STRINGS_TOTAL], false);
        tblTableDependent.addColumn(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_WORDS, "Translated Words", COLUMN_SIZES[TARGET_TRANSLATED_WORDS], false);
        tblTableDependent.addColumn(Repository.STRING_OVERVIEW_TOTAL_NBR_WORDS, "New + Out-of-date Words = SUM", COLUMN_SIZES[TARGET_TRANSLATED_WORDS_TOTAL], false);
        tblTableDependent.addColumn(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_AUDIO, "", 0, false);
        tblTableDependent.addColumn(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_AUDIO, "# Has Audio / # Req Audio", COLUMN_SIZES[HAS_AUDIO_INDEX], false);
        tblTableDependent.addColumn(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_TEXTIMAGE, "", 0, false);
        tblTableDependent.addColumn(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_TEXTIMAGE, "# Has TextImage / # Req TextImage", COLUMN_SIZES[HAS_TEXTIMAGE_INDEX], false);
        tblTableDependent.addColumn(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_DEPENDENT_FILE, "", 0, false);
        tblTableDependent.addColumn(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_DEPENDENT_FILE, "# Has Dep. File / # Req Dep. File", COLUMN_SIZES[HAS_DEPENDENTFILE_INDEX], false);
        tblTableDependent.setupDefaultCellRenderers();
        tblTableDependent.setDropEnabled(false);
        tblTableDependent.setPopupMenu(null);
        tblTableDependent.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tblTableDependent.setGridVisible(true);
        
        tblTableDependent.setupDefaultCellRenderers();
        FlagIconRenderer flagRenderer = new FlagIconRenderer(tblTableDependent, ResourceManager.RES_ICON_CANCEL);
        tblTableDependent.setCellRenderer(COUNTRY_INDEX, flagRenderer);
        SourceLanguageBoldCellRenderer languageRenderer = new SourceLanguageBoldCellRenderer(false);
        tblTableDependent.setCellRenderer(LANGUAGE_INDEX, languageRenderer);
        StringOverviewCellRenderer nbrStringsRenderer = new StringOverviewCellRenderer(tblTableDependent, Repository.STRING_OVERVIEW_TARGET_TRANSLATED_STRINGS);
        tblTableDependent.setCellRenderer(TARGET_TRANSLATED_STRINGS, nbrStringsRenderer);
        StringOverviewCellRenderer nbrWordsRenderer = new StringOverviewCellRenderer(tblTableDependent,Repository.STRING_OVERVIEW_TARGET_TRANSLATED_WORDS);
        tblTableDependent.setCellRenderer(TARGET_TRANSLATED_WORDS, nbrWordsRenderer);
        TextRenderer textRenderer = new TextRendererTotal();
        tblTableDependent.setCellRenderer(TARGET_TRANSLATED_STRINGS_TOTAL, textRenderer);
        tblTableDependent.setCellRenderer(TARGET_TRANSLATED_WORDS_TOTAL, textRenderer);
        // Each "Has" renderer gets its own field name. setColumnSizes later narrows these three
        // columns to zero width when the project lacks the matching module.
        StringOverviewCellRenderer nbrAudioStringsRenderer = new StringOverviewCellRenderer(tblTableDependent, Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_AUDIO);
        tblTableDependent.setCellRenderer(HAS_AUDIO_INDEX, nbrAudioStringsRenderer);
        StringOverviewCellRenderer nbrTextImageStringsRenderer = new StringOverviewCellRenderer(tblTableDependent, Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_TEXTIMAGE);
        tblTableDependent.setCellRenderer(HAS_TEXTIMAGE_INDEX, nbrTextImageStringsRenderer);
        StringOverviewCellRenderer nbrDependentFileStringsRenderer = new StringOverviewCellRenderer(tblTableDependent, Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_DEPENDENT_FILE);
        tblTableDependent.setCellRenderer(HAS_DEPENDENTFILE_INDEX, nbrDependentFileStringsRenderer);
        
        // As in createTableMain, only positions 0..3 get fixed widths here.
        for (int i = 0; i < COLUMN_SIZES.length-5; i++) {
	        tblTableDependent.getColumn(i).setPreferredWidth(COLUMN_SIZES[i]);
	        tblTableDependent.getColumn(i).setMinWidth(COLUMN_SIZES[i]);
		}
        
        tblTableDependent.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tblTableDependent.setHorizontalScrollBarPolicy(
           	     JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        rescaler.addComponent(tblTableDependent, true, false, false, false, true);
    }
    
    /**
     * Lays out the options strip, 80 pixels high, with absolute bounds because the panel has a
     * null layout.
     */
    private void createTopPanel() {
        
        pnlTop = new JPanel(null);
        
		Dimension size = new Dimension(VIEW_WIDTH, 80);
		pnlTop.setPreferredSize(size);
		pnlTop.setMaximumSize(size);
		pnlTop.setMinimumSize(size);
        
		// Ready for Translation Check BOX
		int height = 20;
		// The checkboxes stack at y = 5, 25 and 45, each 20 pixels high; the Refresh button sits
		// to their right at x = 300.
		int currentY = 5;
		cbxReadyForTranslation = new JCheckBox("Show only Strings ready for translation");
		cbxReadyForTranslation.setBounds(5, currentY , 250, height);
		// Checked by default, so the first load requests only strings in folders ready for
		// translation (showAllStrings false).
		cbxReadyForTranslation.setSelected(true);
		rescaler.addComponent(cbxReadyForTranslation, false, false, false, false, true);
		pnlTop.add(cbxReadyForTranslation);
		currentY += 20;
		
		// Recursive Check BOX
		cbxRecursive = new JCheckBox("Recursive Overview");
		cbxRecursive.setBounds(5, currentY, 250, height);
		// Read only when data is fetched and has no listener. A change takes effect on the next
		// forced update, from Refresh or from the dependent-content toggle.
		cbxRecursive.setSelected(true);
		rescaler.addComponent(cbxRecursive, false, false, false, false, true);
		pnlTop.add(cbxRecursive);
		currentY += 20;
		
		// Include dependent content
		cbxIncludeDependentContent = new JCheckBox("Show statistics of dependent content");
		cbxIncludeDependentContent.setBounds(5, currentY, 250, height);
		cbxIncludeDependentContent.setSelected(false);
		cbxIncludeDependentContent.setActionCommand(ACTION_INCLUDE_DEPENDENT_CONTENT);
        // Unlike the other two checkboxes, this one has a listener, because switching it also
        // swaps the displayed table.
        cbxIncludeDependentContent.addActionListener(this);
		rescaler.addComponent(cbxIncludeDependentContent, false, false, false, false, true);
		pnlTop.add(cbxIncludeDependentContent);
		
		// Button
		final JButton btnRefresh = new JButton("Refresh");
        // Refresh forces a fetch that bypasses the currentFolderIds cache.
        btnRefresh.setActionCommand(ACTION_REFRESH);
        btnRefresh.addActionListener(this);
        btnRefresh.setBounds(300, 10, 110, height);
        btnRefresh.setIcon(
        		ResourceManager.getResource(ResourceManager.RES_ICON_REFRESH));
        rescaler.addComponent(btnRefresh, false, false, false, false, true);
        
        pnlTop.add(btnRefresh);
    }
    
    /**
     * Builds a BorderLayout panel with three parts: a header strip holding the folder path and
     * table names, a footer holding the folder count, and a scrollable table area in the centre.
     */
    private void createMainPanel() {
        pnlMain = new JPanel(null);
        pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        pnlMain.setLayout(new BorderLayout());
        
        // pnl Main Top
        JPanel pnlMainTop = new JPanel(null);
        pnlMainTop.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        // Data Table Names
        for (int t = 0; t < TABLE_NAMES.length; t++) {
        	lblDataTableNames[t] = new JLabel(
        			new StringBuilder("<html><b>")
        				.append(TABLE_NAMES[t]).append("</b></html>").toString());
        	
        	// Both headings share the same bounds; setComponentsVisible makes at most one of them
        	// visible.
        	lblDataTableNames[t].setBounds(10, 50, VIEW_WIDTH-20, 20);
        	pnlMainTop.add(lblDataTableNames[t]);
        }
        
        lblFolderPath = new JLabel();
        lblFolderPath.setBounds(10, 10, VIEW_WIDTH, 30);
        lblFolderPath.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_STRING));
        pnlMainTop.add(lblFolderPath);
        
        lblSelectStringFolder = new JLabel("Please select a String Folder to calculate progress.");
        // Placed over lblFolderPath. The two are shown alternately, and this prompt appears when
        // no suitable folder is selected.
        lblSelectStringFolder.setBounds(10, 10, VIEW_WIDTH-100, 30);
        lblSelectStringFolder.setOpaque(false);
        lblSelectStringFolder.setFont(ApplLook.BIG_FONT);
        pnlMainTop.add(lblSelectStringFolder);
        
        Dimension preferredSize = new Dimension(VIEW_WIDTH, 90);
        pnlMainTop.setPreferredSize(preferredSize);
        pnlMain.add(pnlMainTop, BorderLayout.NORTH);
        
        // pnl Main Bottom
        JPanel pnlMainBottom = new JPanel(null);
        pnlMainBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        lblFolderCount = new JLabel();
        lblFolderCount.setBounds(10, 10, VIEW_WIDTH, 30);
        pnlMainBottom.add(lblFolderCount);
        
        preferredSize = new Dimension(VIEW_WIDTH, 50);
        pnlMainBottom.setPreferredSize(preferredSize);
        pnlMain.add(pnlMainBottom, BorderLayout.SOUTH);
        
        // pnlTable holds one table at a time and is wrapped in a scroll pane. Scrolling follows
        // pnlTable's preferred size, which is set here, in updateTable and in actionPerformed.
        pnlTable = new JPanel(null);
        pnlTable.setLayout(new BorderLayout());
        // Data Table
        createTableMain();
        // Both tables are created now, but only tblTableMain is added. tblTable starts pointing at
        // it, matching the unchecked dependent-content box.
        createTableWithDependentContent();
        tblTable = tblTableMain;
        pnlTable.setPreferredSize(new Dimension(SUM_COLUMN_SIZES,200));
        pnlTable.add(tblTableMain);
        pnlMain.add(new JScrollPane(pnlTable), BorderLayout.CENTER);
    }

    @Override
    public void setActiveDataObject(DataObject data) {
        // The argument's content is not used: the folder is re-read from ApplicationEngine's
        // selection, and only while the view is active. The non-forced call lets an unchanged
        // selection skip the server.
        if (data == null) return; // ignore null objects
        if (isActive()) getFolderOverviewData(false);
    }

    @Override
    public void refresh() {
		// not implemented
	}

    @Override
    public void setActive(boolean active) {
    	super.setActive(active);
    	// Activating the view reloads, but a cached id list for the same selection avoids a new
    	// request.
    	if (active) getFolderOverviewData(false);
    }

	@Override
	public void setEditable(boolean editable) {
		// not implemented
	}
    
	@Override
	public void componentHidden(ComponentEvent e) {}
	@Override
	public void componentMoved(ComponentEvent e) {}
	@Override
	public void componentShown(ComponentEvent e) {}
	@Override
	public void componentResized(ComponentEvent e) {
		// Passes the new size to the rescaler, which resizes the components registered during
		// construction.
		rescaler.rescaleComponents(getSize());
		repaint();
	}
	
	@Override
	public boolean viewWillClose() {
		// The view never vetoes closing.
		return true;
	}
	
	/**
	 * Switches between the data display (visible true) and the select-a-folder prompt.
	 * lblFolderCount ends up with the state from its second call, so the count shows only when
	 * visible and in ready-for-translation mode.
	 */
	private void setComponentsVisible(boolean visible, boolean showAllStrings) {
		pnlTop.setVisible(visible);
		tblTable.setVisible(visible);
		lblFolderCount.setVisible(visible);
		lblFolderPath.setVisible(visible);
		// Table Names
		lblDataTableNames[TBL_IDX_ALL_STRINGS].setVisible(visible && showAllStrings);
		lblDataTableNames[TBL_IDX_STRINGS_RFT].setVisible(visible &&  !showAllStrings);
		lblFolderCount.setVisible(visible && !showAllStrings);
		
		lblSelectStringFolder.setVisible(!visible);
	}
	
	/**
	 * Resolves the folder to show and builds the folder id list and the folder counts. Unless the
	 * list equals the cached one and forceUpdate is false, it then asks the server for the
	 * overview and fills tblTable. The call runs synchronously on the caller's thread, with a wait
	 * cursor around the request.
	 */
	private void getFolderOverviewData(boolean forceUpdate) {
		DataObject folder = ApplicationEngine.getSelelectedDataObject();
		// A selected object without an id falls back to the tree selection.
		if (folder != null && folder.getDataId() == null) {
			folder = ApplicationEngine.getSelelectedTreeDataObject();
		}
		if ((folder ==  null) || (folder.getDataId() == null)) {
			setComponentsVisible(false, false);
			return;
		}
		else if (folder.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
			folder = folder.getParentDataObject();
		}
		else if (!(folder.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER && folder.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING)) {
			setComponentsVisible(false,false);
			return;
		}
		
		boolean recursiveOverview = cbxRecursive.isSelected();
		boolean showAllStrings = !cbxReadyForTranslation.isSelected();
		boolean includeDependentContent = cbxIncludeDependentContent.isSelected();
		// Visibility is updated before the cache check, so a cache hit still shows the last table.
		setComponentsVisible(true, showAllStrings);
		currentDataObject = folder;
		
		String projectId = currentDataObject.getProjectId();
		// Check which modules the project has
		boolean hasAudioModule = false;
		boolean hasContentModule = false;
		// Looks up project objects of type ids 50 and 52. A type-50 object sets hasAudioModule and
		// a type-52 object sets hasContentModule. These flags go to the server and decide which
		// dependent columns get width.
		List<DataObject> moduleObjects = 
				DataController.getDataObjectsOfType(projectId, 
						(byte) 50, 
						(byte) 52);
		for (int i = 0; i < moduleObjects.size(); i++) {
			DataObject modObject = moduleObjects.get(i);
			if (modObject.getDataTypeId() == 50) hasAudioModule = true;
			else if (modObject.getDataTypeId() == 52) hasContentModule = true;
		}
		
		// Each id is followed by ';'. For example, two selected folders 7 and 9, non-recursive,
		// give "7;9;" and nbrFolders 2.
		StringBuffer folderBuffer = new StringBuffer("");                
		int nbrFolders = 0;
		int nbrFoldersReadyForTranslation = 0;
		List<NodeData> selectedTreeNodes = 
				ApplicationEngine.getSelectedTreeNodes();
		
		// Iterates the tree selection rather than currentDataObject, so several selected folders
		// are combined into one request. Each node must map to a data object that has a
		// FOLDER_STATUS field.
		for (int i = 0;i < selectedTreeNodes.size(); i++) {
			NodeData nodeData = selectedTreeNodes.get(i);
			folderBuffer.append(nodeData.getDataId()).append(';');
			folder = DataController.getDataObject(nodeData.getDataId());
			byte folderStatus = folder.getDataField(
					Repository.FOLDER_STATUS).getValueByte();
			// A folder counts as ready when the not-ready bit of its status byte is clear.
			if ((folderStatus & Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION) == 0) 
				nbrFoldersReadyForTranslation++;
			if (recursiveOverview) {
				// Adds descendant folders whose children are strings. For example, one selected
				// ready folder with three such descendants, one of them not ready, ends with
				// nbrFolders 4 and 3 ready, shown as 3/4.
				List<DataObject> folderList = DataController.getDataObject(nodeData.getDataId()).getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_STRING, true);
				for (int j = 0; j < folderList.size(); j++) {
					folder = folderList.get(j);
					folderBuffer.append(folder.getDataId()).append(';');
					folderStatus = folder.getDataField(Repository.FOLDER_STATUS).getValueByte();
					if ((folderStatus & Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION) == 0) 
						nbrFoldersReadyForTranslation++;
				}
				nbrFolders+=folderList.size();
			}
			nbrFolders++;
		}
		
		// Similar call to previous to prevent 
		// having to make call to server 
		// if data was already retrieved, 
		// unless we force update.
		if (!forceUpdate 
				&& folderBuffer.toString().equals(currentFolderIds)) {
			return;
		}
		// The cache key is only the folder id list. Options not encoded in it, such as the
		// ready-for-translation checkbox, take effect only on a forced update. The key is stored
		// before the request and cleared again if the request fails, so the same selection is
		// fetched again on the next call.
		currentFolderIds = folderBuffer.toString();
		
		// With one node, the label shows currentDataObject's name and full path; with more, it
		// shows a fixed text.
		if (selectedTreeNodes.size() > 1)
			lblFolderPath.setText(new StringBuilder("<html><b>")
				.append("Several folders selected.")
				.append("</b></html>").toString());
		else 
			lblFolderPath.setText(new StringBuilder("<html><b>")
				.append(currentDataObject.getDataName())
				.append(" (")
				.append(DataController.getFullPath(currentDataObject))
				.append(")").append("</b></html>").toString());

		lblFolderCount.setText(new StringBuilder(
				"<html><b> Folders ready for translation: ")
				.append(nbrFoldersReadyForTranslation).append("/")
				.append(nbrFolders).append("</b></html>").toString());
				
		// Every exit after this point restores the normal cursor: both failure branches and the
		// end of the method.
		ApplicationEngine.setCursorWait(this);
		
		// The request uses the connection from the folder's own connection manager. The boolean
		// options travel as the strings "true" and "false".
		ServerConnection connection = 
				currentDataObject.getConnectionManager().getConection();
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("GetStringOverview");
		statement.setObjectName("String");
		statement.createWhereField(Repository.PROJECT_ID, projectId);
		statement.createWhereField(Repository.FOLDER_ID_LIST, currentFolderIds);
		statement.createWhereField(Repository.MODULE_AUDIO_ID, new StringBuilder().append(hasAudioModule).toString());
		statement.createWhereField(Repository.MODULE_CONTENT_ID, new StringBuilder().append(hasContentModule).toString());
		// showAllStrings is the inverse of the ready-for-translation checkbox, so checking the box
		// sends false here.
		statement.createWhereField(Repository.INCLUDE_FOLDERS_NOT_READY_FOR_TRANSLATION, new StringBuilder().append(showAllStrings).toString());
		statement.createWhereField(Repository.INCLUDE_DEPENDENT_CONTENT, new StringBuilder().append(includeDependentContent).toString());
		
		boolean result =
				connection.executeStatement(execution);
		// The execution's result messages are passed to the application outputter. The table keeps
		// its previous rows.
		if (!result) {
			currentFolderIds = null;
			ApplicationEngine.setCursorNormal(this);
			ApplicationEngine.getOutputter().outputResultMessages(execution);
			return;
		}
		MapleResultset resultset =
				execution.firstResultset();
		// With no resultset, the cache key is cleared as well, but nothing is reported and the
		// table is left as it was.
		if (resultset == null) {
			currentFolderIds = null;
			ApplicationEngine.setCursorNormal(this);
			return;
		}
		// The module flags are passed on so updateTable can size the dependent columns.
		updateTable(resultset.getDatasets(), hasAudioModule, hasContentModule);
		
		ApplicationEngine.setCursorNormal(this);
	}
	
	/**
	 * Rebuilds tblTable from the datasets. The first dataset is treated as the source language,
	 * and its counts are carried into every later row, each of which is a target language.
	 */
	private void updateTable(List<MapleDataset> datasets, boolean hasAudioModule, boolean hasContentModule) {
		
		MapleDataset row = null;
		// Cleared first, so the old rows are gone even when datasets is null.
		tblTable.clearTable();
		
		if (cbxIncludeDependentContent.isSelected())
			setColumnSizes(hasAudioModule, hasContentModule);
		
		if (datasets == null) {
			return;
		}
		// 21 pixels per dataset plus one extra row; for example, 5 datasets give a panel 126
		// pixels high for the scroll pane.
		pnlTable.setPreferredSize(new Dimension(SUM_COLUMN_SIZES, 21*(datasets.size()+1)));
		
		// Source row: its source string and word counts fill the translated columns, and its
		// totals stay empty because no out-of-date values are passed.
		MapleDataset sourceLangDataset = datasets.get(0);
		String langCode = sourceLangDataset.getDataField(Repository.LANGUAGE_CODE).getValue();
		String countryCode = sourceLangDataset.getDataField(Repository.COUNTRY_CODE).getValue();
		String langName = sourceLangDataset.getDataField(Repository.LANGUAGE_NAME).getValue();
		Integer numSourceStrings = sourceLangDataset.getDataField(Repository.STRING_OVERVIEW_SOURCE_STRINGS).getValueInt();
		Integer numSourceWords = sourceLangDataset.getDataField(Repository.STRING_OVERVIEW_SOURCE_WORDS).getValueInt();
		
		// These stay null unless dependent content is shown; createRowData reads them only in that
		// case.
		Integer numStringsReqAudio = null;
		Integer numStringsHasAudio = null;
		Integer numStringsReqTextImage = null;
		Integer numStringsHasTextImage= null;
		Integer numStringsReqDependentFile = null;
		Integer numStringsHasDependentFile = null;
		
		if (cbxIncludeDependentContent.isSelected()) {
			numStringsReqAudio = sourceLangDataset.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_AUDIO).getValueInt();
			numStringsHasAudio = sourceLangDataset.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_AUDIO).getValueInt();
			numStringsReqTextImage = sourceLangDataset.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_TEXTIMAGE).getValueInt();
			numStringsHasTextImage = sourceLangDataset.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_TEXTIMAGE).getValueInt();
			numStringsReqDependentFile = sourceLangDataset.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_DEPENDENT_FILE).getValueInt();
			numStringsHasDependentFile = sourceLangDataset.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_DEPENDENT_FILE).getValueInt();
		}
		row = createRowData(countryCode, langCode, langName, numSourceStrings, numSourceWords, null, null, null, null, 
				numStringsReqAudio, numStringsHasAudio, numStringsReqTextImage, numStringsHasTextImage, 
				numStringsReqDependentFile, numStringsHasDependentFile);
		tblTable.addRow(false,false,row.getDataFieldCollection().getDataFields());
		
		// Target rows reuse numSourceStrings and numSourceWords from the source row to compute new
		// translations.
		for (int i = 1; i < datasets.size(); i++) {
			MapleDataset dataset = datasets.get(i);
			langCode = dataset.getDataField(Repository.LANGUAGE_CODE).getValue();
			countryCode = dataset.getDataField(Repository.COUNTRY_CODE).getValue();
			langName = dataset.getDataField(Repository.LANGUAGE_NAME).getValue();
			
			Integer numTranslatedTargetStrings = dataset.getDataField(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_STRINGS).getValueInt();
			Integer numOutOfDateTargetStrings = dataset.getDataField(Repository.STRING_OVERVIEW_TARGET_OUT_OF_DATE_STRINGS).getValueInt();
			Integer numTranslatedTargetWords = dataset.getDataField(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_WORDS).getValueInt();
			Integer numOutOfDateTargetWords = dataset.getDataField(Repository.STRING_OVERVIEW_TARGET_OUT_OF_DATE_WORDS).getValueInt();
			
			// When dependent content is off, the null values from before the loop are passed on
			// unchanged.
			if (cbxIncludeDependentContent.isSelected()) {
				numStringsReqAudio = dataset.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_AUDIO).getValueInt();
				numStringsHasAudio = dataset.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_AUDIO).getValueInt();
				numStringsReqTextImage = dataset.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_TEXTIMAGE).getValueInt();
				numStringsHasTextImage = dataset.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_TEXTIMAGE).getValueInt();
				numStringsReqDependentFile = dataset.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_DEPENDENT_FILE).getValueInt();
				numStringsHasDependentFile = dataset.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_DEPENDENT_FILE).getValueInt();
			}
			
			
			row = createRowData(countryCode, langCode, langName, numSourceStrings, numSourceWords, 
					numTranslatedTargetStrings, numOutOfDateTargetStrings, 
					numTranslatedTargetWords, numOutOfDateTargetWords,
					numStringsReqAudio, numStringsHasAudio, numStringsReqTextImage, numStringsHasTextImage, 
					numStringsReqDependentFile, numStringsHasDependentFile);
		
			tblTable.addRow(false,false,row.getDataFieldCollection().getDataFields());
		}
	}
	
	/**
	 * Builds one table row as a MapleDataset named "row", with fields keyed like the table
	 * columns. Null target values mark the source row.
	 */
	private MapleDataset createRowData(String countryCode, String languageCode, String languageName, 
			Integer numSourceStrings, Integer numSourceWords, Integer numTranslatedTargetStrings, 
			Integer numOutOfDateTargetStrings, Integer numTranslatedTargetWords, Integer numOutOfDateTargetWords,
			Integer numStringsReqAudio, Integer numStringsHasAudio, Integer numStringsReqTextImage, 
			Integer numStringsHasTextImage, Integer numStringsReqDependentFile, Integer numStringsHasDependentFile){
		
		MapleDataset dataset = new MapleDataset("row");
		dataset.createDataField(Repository.COUNTRY_CODE, countryCode);
		dataset.createDataField(Repository.LANGUAGE_CODE, languageCode);
		dataset.createDataField(Repository.LANGUAGE_NAME, languageName);
		
		// The source row (null target) shows the source count; target rows show the translated
		// count.
		String translatedStrings = numTranslatedTargetStrings != null ? 
			new StringBuilder().append(numTranslatedTargetStrings).toString() 
			: new StringBuilder().append(numSourceStrings).toString();
		dataset.createDataField(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_STRINGS, translatedStrings);
		
		String totalNumberOfStrings = "";
		// New = source - translated - out-of-date. For example, 100 source, 70 translated and 10
		// out of date give new 20 and the HTML text red 20 + yellow 10 = 30. Both target string
		// counts must be non-null together, since both are unboxed here.
		if (numOutOfDateTargetStrings != null) {
			int numNewTranslations = numSourceStrings - numTranslatedTargetStrings - numOutOfDateTargetStrings;
			totalNumberOfStrings = new StringBuilder(
						"<html><b><font color=\"red\">")
						.append(numNewTranslations)
						.append("</font> + <font color=\"yellow\">").append(numOutOfDateTargetStrings)
						.append("</font> = ").append(numNewTranslations + numOutOfDateTargetStrings)
						.append("</b></html>").toString();
		}
		dataset.createDataField(Repository.STRING_OVERVIEW_TOTAL_NBR_STRINGS, new StringBuilder().append(totalNumberOfStrings).toString());
		
		String translatedWords = numTranslatedTargetWords != null ? 
				new StringBuilder().append(numTranslatedTargetWords).toString() 
				: new StringBuilder().append(numSourceWords).toString();
		dataset.createDataField(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_WORDS, translatedWords);
		
		String totalNumberOfWords = "";
		if (numOutOfDateTargetWords != null) { 
			// Same formula for words: 500 source, 400 translated and 30 out of date give 70 + 30 =
			// 100.
			int numNewTargetWords = numSourceWords - numTranslatedTargetWords - numOutOfDateTargetWords;
			totalNumberOfWords = new StringBuilder(
					"<html><b><font color=\"red\">")
						.append(numNewTargetWords).append("</font> + <font color=\"yellow\">")
						.append(numOutOfDateTargetWords).append("</font> = ")
						.append((numNewTargetWords + numOutOfDateTargetWords)).append("</b></html>")
						.toString();
		}
		dataset.createDataField(Repository.STRING_OVERVIEW_TOTAL_NBR_WORDS, new StringBuilder().append(totalNumberOfWords).toString());
		//Add dependent content
		if (cbxIncludeDependentContent.isSelected()){
			dataset.createDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_AUDIO, new StringBuilder().append(numStringsReqAudio).toString());
			dataset.createDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_AUDIO, new StringBuilder().append(numStringsHasAudio).toString());
			dataset.createDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_TEXTIMAGE, new StringBuilder().append(numStringsReqTextImage).toString());
			dataset.createDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_TEXTIMAGE, new StringBuilder().append(numStringsHasTextImage).toString());
			dataset.createDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_DEPENDENT_FILE, new StringBuilder().append(numStringsReqDependentFile).toString());
			dataset.createDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_DEPENDENT_FILE, new StringBuilder().append(numStringsHasDependentFile).toString());
		}
		return dataset;
	}
	
	/**
	 * Renderer for both total columns: right-aligned, with a grey background for every row after
	 * the first (source) row.
	 */
	private class TextRendererTotal extends TextRenderer {
		
		private static final long serialVersionUID = 1L;
		/**
		 * Captured once, at construction, from the renderer's own default background.
		 */
		private Color originalColor = getBackground();
		public TextRendererTotal() { super(); }
		
		@Override
		public Component getTableCellRendererComponent(JTable table,
	            					Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The background is set on every call because one renderer instance draws all cells of
			// both columns. Without the else branch, row 0 would keep the grey left by a
			// previously drawn cell.
			if (row > 0) {
				setBackground(Color.LIGHT_GRAY);
			}
			else {
				setBackground(originalColor);
			}

			setHorizontalAlignment(JLabel.RIGHT);
			return super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
		}
	}
	
	/**
	 * Gives the three "Has" columns their configured widths when the project has the matching
	 * module, and zero width otherwise. Audio follows hasAudioModule; text image and dependent
	 * file both follow hasContentModule. This is called only while the dependent table is shown.
	 */
	private void setColumnSizes(boolean hasAudioModule, boolean hasContentModule){
		if (hasAudioModule) {
			tblTable.getColumn(HAS_AUDIO_INDEX).setPreferredWidth(COLUMN_SIZES[HAS_AUDIO_INDEX]);
			tblTable.getColumn(HAS_AUDIO_INDEX).setMinWidth(COLUMN_SIZES[HAS_AUDIO_INDEX]);
		}
		else {
			tblTable.getColumn(HAS_AUDIO_INDEX).setPreferredWidth(0);
			tblTable.getColumn(HAS_AUDIO_INDEX).setMinWidth(0); 
		}
		if (hasContentModule){
			tblTable.getColumn(HAS_TEXTIMAGE_INDEX).setPreferredWidth(COLUMN_SIZES[HAS_TEXTIMAGE_INDEX]);
			tblTable.getColumn(HAS_TEXTIMAGE_INDEX).setMinWidth(COLUMN_SIZES[HAS_TEXTIMAGE_INDEX]);
			
			tblTable.getColumn(HAS_DEPENDENTFILE_INDEX).setPreferredWidth(COLUMN_SIZES[HAS_DEPENDENTFILE_INDEX]);
			tblTable.getColumn(HAS_DEPENDENTFILE_INDEX).setMinWidth(COLUMN_SIZES[HAS_DEPENDENTFILE_INDEX]);
		}
		else {
			tblTable.getColumn(HAS_TEXTIMAGE_INDEX).setPreferredWidth(0);
			tblTable.getColumn(HAS_TEXTIMAGE_INDEX).setMinWidth(0); 
			
			tblTable.getColumn(HAS_DEPENDENTFILE_INDEX).setPreferredWidth(0);
			tblTable.getColumn(HAS_DEPENDENTFILE_INDEX).setMinWidth(0); 
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
        // Refresh bypasses the cache, so changes to the recursive and ready checkboxes take
        // effect.
        if (ACTION_REFRESH.equals(actionCommand)) {
                getFolderOverviewData(true);
        	} 
        else if (ACTION_INCLUDE_DEPENDENT_CONTENT.equals(actionCommand)) {
        	// Swaps the shown table: pnlTable is emptied, its height reset and tblTable repointed
        	// before the forced load, since updateTable writes into tblTable.
        	pnlTable.removeAll();
        	pnlTable.setPreferredSize(new Dimension(SUM_COLUMN_SIZES,200));
        	
        	if (cbxIncludeDependentContent.isSelected())
        		tblTable = tblTableDependent;
	        else 
	        	tblTable = tblTableMain;
        	
        	pnlTable.add(tblTable);
        	// revalidate and repaint are needed because the component tree of a displayed panel
        	// changed.
        	pnlTable.revalidate();
        	pnlTable.repaint();
        	// Forced because the folder id list is unchanged and would otherwise hit the cache,
        	// leaving the newly shown table empty.
        	getFolderOverviewData(true);
        }
	}

}
