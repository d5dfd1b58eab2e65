package com.galdevia.client.views.centerViews.find;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DateTimeCellRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.UserNameCellRenderer;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.find.cellRenderers.FindTextAreaCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

/**
 * This class implements the result view for the find function
 *
 */
public class FindCenterView extends CenterView implements DataFieldTable.DataFieldTableListener, KeyListener {

	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME        = "FindCenterView";
	
	public static final String SOURCE_LANGUAGE  = "<source>";
	public static final String ALL_LANGUAGES    = "<All>";
	
	/**
	 * Sent to the server as the row limit and checked again in updateInformationBar.
	 */
	public static final Integer RESULT_LIMIT = 5000;
	
	// GUI Components
    private DataFieldTable tblTable; 
    private JLabel lblInformation;

    // The Criteria
    private String criteriaText = "";
    private String criteriaIdentifierName = null;
    private String criteriaLanguages = null;
    private String criteriaStartDate = null;
    private String criteriaEndDate = null;
    private String criteriaUserId = null;
    private String criteriaParentDataId = null;
    private String criteriaProjectId = null;
    
    /**
     * Filled by setHighlightText from criteriaText; it is null when nothing is left to highlight.
     */
    private String highlightText = "";
    
    private String currentProjectId = "";

    // Required flags
    private static boolean isRefreshing = false;

    private FindOptionsView findDetailsView = null;
    
    /**
	 * Constructor
	 */
	public FindCenterView(String title) {
        
        super(title, VIEW_NAME);
        
        setSuportedDataTypes();        
        setParentSupportEnabled(true);

        setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
        
        // Create sub views
        findDetailsView = new FindOptionsView("Options", this);
        
        // Initialize
        initialize();
    }

    /**
     * Initialize all the GUI components
     */
    private void initialize() {
        
        // Create the result table
        tblTable = new DataFieldTable();

        // Columns to the table
        tblTable.addColumn(Repository.STRING_ID, "", 0, false);
        tblTable.addColumn(Repository.TRANSLATION_ID, "", 0, false);
        tblTable.addColumn(Repository.LANGUAGE_CODE, "", 0, false);
        tblTable.addColumn(Repository.COUNTRY_CODE, "", 30, false);
        tblTable.addColumn(Repository.STRING_IDENTIFIER_NAME, Repository.STRING_IDENTIFIER_NAME.getDescription(), 200, false);
        tblTable.addColumn(Repository.TRANSLATION_TEXT, "Text", 300, false);
        tblTable.addColumn(Repository.PATH, "Path", 350, false);
        tblTable.addColumn(Repository.MODIFIED_BY, Repository.MODIFIED_BY.getDescription(), 130, false);
        tblTable.addColumn(Repository.DATA_UPDATED_TIME, Repository.DATA_UPDATED_TIME.getDescription(), 130, false);
        // Table setup
        tblTable.setDropEnabled(false);
        tblTable.setPopupMenu(null);
        tblTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblTable.setGridVisible(true);
        tblTable.setupDefaultCellRenderers();
        tblTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // Adjust the lower columns widths
        tblTable.getColumn(0).setMinWidth(30); 
        tblTable.getColumn(0).setMaxWidth(30); 

        // Add some cell renderers
        FlagIconRenderer flagIconRenderer = new FlagIconRenderer(tblTable, ResourceManager.RES_ICON_STRING);
        tblTable.setCellRenderer(0, flagIconRenderer);
        FindTextAreaCellRenderer textAreaCellRenderer = new FindTextAreaCellRenderer(this);
        tblTable.setCellRenderer(2, textAreaCellRenderer);
        tblTable.setCellRenderer(4, new UserNameCellRenderer());
        DateTimeCellRenderer dateTimeCellRenderer = new DateTimeCellRenderer(tblTable, Repository.DATA_UPDATED_TIME.getName(), ApplicationEngine.getClientTimeZone(), null);
        tblTable.setCellRenderer(5, dateTimeCellRenderer);
        
        // Add as listener to the table
        tblTable.addTableListener(this);
        tblTable.addKeyListener(this);

        // Create the the information bar
        JPanel pnlInfoBar = new JPanel(null);
        pnlInfoBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        pnlInfoBar.setPreferredSize(new Dimension(2000, 22));
        lblInformation = new JLabel();
        lblInformation.setBounds(10, 0, 700, 20);
        pnlInfoBar.add(lblInformation);

        // Add all the components to this view
        setLayout(new BorderLayout());
        add(findDetailsView, BorderLayout.NORTH);
        add(tblTable, BorderLayout.CENTER);
        add(pnlInfoBar, BorderLayout.SOUTH);
    }
    
    /**
     * Returns the search text
     * @return String with text to search
     */
    public String getHighlightText() {
        return highlightText;
    }
    
    /* ----------------------------------------------------------
     * Set criteria methods
     * ----------------------------------------------------------
     */
    public void setCriteriaText(String criteriaText) {
        this.criteriaText = criteriaText;
    }

    public void setCriteriaIdentifierName(String criteriaIdentifierName) {
        this.criteriaIdentifierName = criteriaIdentifierName;
    }

    public void setCriteriaParentDataId(String criteriaParentDataId) {
        this.criteriaParentDataId = criteriaParentDataId;
    }

    public void setCriteriaStartDate(String criteriaStartDate) {
        this.criteriaStartDate = criteriaStartDate;
    }

    public void setCriteriaEndDate(String criteriaEndDate) {
        this.criteriaEndDate = criteriaEndDate;
    }

    public void setCriteriaUserId(String criteriaUserId) {
        this.criteriaUserId = criteriaUserId;
    }
    
    public void setCriteriaLanguages(String criteriaLanguages) {
        this.criteriaLanguages = criteriaLanguages;
    }

    /**
     * Refresh the view
     */
    @Override
	public void refresh() {
    }

    /**
     * Set the detail view to editable state
     * @param editable
     */
    @Override
    public void setEditable(boolean editable) {
    }
        
    /**
     * Update the information bar with specified information
     * @param selDataObject Data object whose path is shown in the information bar
     */
    private void updateInformationBar(DataObject selDataObject) { 
        
        Integer numRows = tblTable.getRowCount();
        lblInformation.setForeground(Color.BLACK);
        
        // Reaching RESULT_LIMIT rows counts as a cut-off result: a message box is shown, the label
        // turns red and no path is appended. RESULT_LIMIT is an Integer, so it is unboxed for the
        // comparison.
        if(numRows >= RESULT_LIMIT) {
            String fullInfo =
                    "<html>The search resulted in too many matches. Only the first " 
                        + RESULT_LIMIT.toString() 
                        + " matches will be listed." 
                        + "<br>Please make the search criteria more precise!</html>";
            String info =
                    "Only the first " 
                        + RESULT_LIMIT.toString()
                        + " is listed. Please make the search criteria more precise!";
            lblInformation.setForeground(ApplLook.COLOR_RED);                    
            ApplicationEngine.getDesktop().outputMessageBox("Information", fullInfo);
            lblInformation.setText(info);
            return;
        }
         
        String info; 
        // Only exactly one row uses the singular, so 0 rows gives "0 entries".
        if(numRows != 1) {
            info = numRows.toString() + " entries";
        } else {
            info = "1 entry";
        }
        
        info = info + "     " + DataController.getPathInProject(selDataObject);
        lblInformation.setText(info);
    }

    /**
     * Returns the table component.
     * @return DataFieldTable component
     */
    public DataFieldTable getTable() {
        return tblTable;
    }

    /**
     * Set the text which should be highlighted in the translation table (<br>
     * This is the plain text from the criteria text <i>transformed</i>.
     */
    private void setHighlightText() {

        // Transform * to % in the criteria text
        if (criteriaText != null) {
        	// '*' is turned into '%', the result is trimmed, and then every '%' is removed, so the
        	// highlight is the criteria text without wildcards. Trimming happens before the
        	// removal: "*save*file" gives "savefile", while "* a *" gives " a " with its spaces
        	// kept. An empty result becomes null.
        	highlightText = criteriaText.replace('*', '%').trim();
        	
        	// Remove all % from the text
        	highlightText = highlightText.replaceAll("%", "");
        }
        else {
        	highlightText = ""; 
        }
        
        if (highlightText.equals("")) {
        	highlightText = null;
        }
        
        
    }

    /**
     * Refresh the find list according to the active tree item.
     */
    public boolean find() {
    	
        // isRefreshing is static, so this guard is shared by every FindCenterView. The table is
        // cleared only when no search is running, so a call that arrives during a search leaves
        // the rows being filled alone.
        if (!isRefreshing) {
            tblTable.clearTable();
        }
        
        setHighlightText();
        
        // Active data object
        DataObject dataObject = ApplicationEngine.getSelelectedTreeDataObject();
        if (dataObject==null) {
            return false; 
        }
        
        // Ignore the reserved data id
        if (dataObject.getDataId().equals("00000000-0000-0000-0000-000000000001")) {
            return false; 
        }
        if (dataObject.getDataId().equals("")) {
        	return false;
        }

        // A call made during a running search stops here and reports true without sending a second
        // request. By this point the highlight text has already been recomputed from the current
        // criteria.
        if (isRefreshing) {
            return true;
        }
        isRefreshing = true;
        try {

        ApplicationEngine.setCursorWait(this);

        // connection to the server
        ServerConnection connection = dataObject.getConnectionManager().getConection();

        // Create the execution data object
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("FindStrings");
        statement.setObjectName("String");
        statement.setObjectFields(null);
        
        // Add some where fields with all the criteria
        criteriaProjectId = ProjectManager.getActiveProject().getProjectId();
        statement.createWhereField(Repository.PROJECT_ID, criteriaProjectId);
        
        if(criteriaParentDataId != null) { // "" could be a valid parent data id!
            statement.createWhereField(Repository.PARENT_DATA_ID, criteriaParentDataId);
        }
        if(criteriaText != null) {
            statement.createWhereField(Repository.TEXT, criteriaText);
        }
        if(criteriaIdentifierName != null) {
            statement.createWhereField(Repository.STRING_IDENTIFIER_NAME, criteriaIdentifierName);
        }
        if(criteriaLanguages != null) {
            statement.createWhereField(Repository.LANGUAGES, criteriaLanguages);
        }
        if(criteriaUserId != null) {
            statement.createWhereField(Repository.USER_ID, criteriaUserId);
        }
        if(criteriaStartDate != null) {
            statement.createWhereField(Repository.START_DATE, criteriaStartDate);
        }
        if(criteriaEndDate != null) {
            statement.createWhereField(Repository.END_DATE, criteriaEndDate);
        }
        // The limit is always sent, so the server returns at most RESULT_LIMIT rows, and
        // updateInformationBar treats a full result as cut off.
        statement.createWhereField(Repository.LIMIT, RESULT_LIMIT.toString());
        
        // Execute the search on the server
        if (connection.executeStatement(execution)) {
            
            // Read the first result set, which is null in case of a failure
            MapleResultset resultset = execution.firstResultset();
            if (resultset != null) {
                
                // loop through all the result datasets
                for (int i=0; i<resultset.getDatasets().size(); i++) {
                    MapleDataset dataset = resultset.getDatasets().get(i);
                    
                    String stringId = dataset.getDataField(Repository.STRING_ID.getName()).getValue();
                    String translationId = dataset.getDataField(Repository.TRANSLATION_ID.getName()).getValue();
                    String parentDataId = dataset.getDataField(Repository.PARENT_DATA_ID.getName()).getValue();
                    String languageCode = dataset.getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
                    String countryCode = dataset.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
                    String identifierName = dataset.getDataField(Repository.DATA_NAME.getName()).getValue();
                    String translationText = dataset.getDataField(Repository.TRANSLATION_TEXT.getName()).getValue();
                    String modifiedBy = dataset.getDataField(Repository.MODIFIED_BY.getName()).getValue();
                    String dataUpdatedTime = dataset.getDataField(Repository.DATA_UPDATED_TIME.getName()).getValue();

                    // Get the path to the string by getting the parent data id
                    String path = "";
                    // Paths are resolved only for parents already held by DataController; nothing
                    // is loaded from the server here. Only a parent with data type id 9 gets a
                    // path, and every other row keeps an empty one.
                    if (DataController.isDataObjectManaged(parentDataId)) {
                    	// This reuses dataObject. The connection was already taken from the
                    	// selected object, and the variable is not read again after the loop.
                    	dataObject = DataController.getDataObject(parentDataId);
                    	if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER) {
                    		path = DataController.getPathInProject(dataObject);
                    	}
                    }
                    
                    // Transform the dataset to a data field row
                	DataObjectDeclaration row = new DataObjectDeclaration(null);
                	row.declareDataField(Repository.STRING_ID, stringId);
                	row.declareDataField(Repository.TRANSLATION_ID, translationId);
                	row.declareDataField(Repository.LANGUAGE_CODE, languageCode);
                	row.declareDataField(Repository.COUNTRY_CODE, countryCode);
                	row.declareDataField(Repository.STRING_IDENTIFIER_NAME, identifierName);
                	row.declareDataField(Repository.TRANSLATION_TEXT, translationText);
                	row.declareDataField(Repository.PATH, path);
                	row.declareDataField(Repository.MODIFIED_BY, modifiedBy);
                	row.declareDataField(Repository.DATA_UPDATED_TIME, dataUpdatedTime);
                    tblTable.addRow(true, false, row.getDataFields());
                 }
            }
        }

        ApplicationEngine.setCursorNormal(this);

        // Result messages are printed whether or not the execution succeeded.
        ApplicationEngine.getOutputter().outputResultMessages(execution);

        // Update information bar
        updateInformationBar(getActiveDataObject());

        // Highlight is set depending on the data
        tblTable.refresh();
        
        // Cleared only after the table is filled and refreshed, so calls made while the rows are
        // built do not start a second search.
        } finally {
            ApplicationEngine.setCursorNormal(this);
            isRefreshing = false;
        }
        return true;
    }

	public void editSelected() {
	
	}
	
	public void gotoSelected() {
	
	    List<DataFieldRow> selectedRows = tblTable.getSelectedDataFieldRows();
        if (selectedRows.size() == 0) {
            return;
        }
        DataFieldRow dataFeildRow = selectedRows.get(0);
        
        // criteriaProjectId is set only by find, so navigation relies on a search having run in
        // this view.
        DataObject projectDataObject = DataController.getDataObject(criteriaProjectId);

        String stringId = dataFeildRow.getDataField(Repository.STRING_ID.getName()).getValue();
        DataObject stringDataObject;
        // Strings not yet held by DataController are loaded through the project's connection
        // manager. If neither route gives an object, nothing happens.
        if (!DataController.isDataObjectManaged(stringId)) {
	        ConnectionManager connMgr = projectDataObject.getConnectionManager();
	        stringDataObject = DataController.loadDataObject(stringId, connMgr);
        } else {
        	stringDataObject = DataController.getDataObject(stringId);
        }

		if (stringDataObject != null) {
			ApplicationEngine.storeCenterViewState(null);
			// Visited-node storing is switched off while the tree node loads and the center view
			// switches, then switched back on. A single visit is then stored for the string's
			// parent with the active view's id.
			ApplicationEngine.setStoreVisitedNodeEnabled(false);
			
			// The StringCenterView table is cleared before the tree node is loaded and the view is
			// activated.
			StringCenterView centerView = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
			centerView.clearTable();
			ApplicationEngine.getDesktop().getTreeView().loadNode(stringDataObject.getParentDataId());
			ApplicationEngine.getDesktop().setActiveCenterView("StringCenterView");
			
			DataObject folderDataObject = stringDataObject.getParentDataObject();
			// Result columns are set up from the parent folder's sub type only when the parent
			// object is available.
			if (folderDataObject != null) {
				byte folderType = folderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
				centerView.setupInitialResultColumns(folderType);
			}
        
			centerView.setFindDataObject(stringDataObject);
			centerView.refresh();
			ApplicationEngine.setStoreVisitedNodeEnabled(true);
			
			ApplicationEngine.storeVisitedNode(
					stringDataObject.getParentDataId(), 
					ApplicationEngine.getDesktop().getActiveCenterView().getViewId());
		}
	}

	@Override
	public void setActiveDataObject(DataObject dataObject) {

		// The options view is made editable only when the active project changes. With no active
		// project it is made read-only and currentProjectId is reset to "", so the next project
		// counts as a change.
		if (ProjectManager.getActiveProject() != null) {
			if (!currentProjectId.equals(ProjectManager.getActiveProject().getProjectId())) {
				currentProjectId = ProjectManager.getActiveProject().getProjectId();
				findDetailsView.setEditable(true);
			}
		} else {
			findDetailsView.setEditable(false);
			currentProjectId = "";
		}
		super.setActiveDataObject(dataObject);
	}
	
    /**
     * Set the specified view visible
     */
    @Override
	public void setActive(boolean isActive) {
    	// The data object is refreshed from the current selection before the base class activates
    	// the view.
    	setActiveDataObject(ApplicationEngine.getSelelectedDataObject());
	    super.setActive(isActive);
    }

    /**
     * This method is called if a header column of a table is clicked.
     * @param dataFieldTable
     * @param column Column which header has been clicked
     * @param evt MouseEvent which caused this event
     */
    @Override
    public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt) { }

    /**
     * This method is called if Nodes are dropped on the table.
     * @param dataFieldTable DataFieldTable which has this drop event
     * @param nodes List with Nodes dropped on the table
     */
    @Override
    public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> nodes) { }

    /**
     * This method is called if the table changes.
     * @param dataFieldTable
     */
    @Override
    public void tableChanged(DataFieldTable dataFieldTable) { }

    /**
     * This method is called if opening of table rows has been requested.
     * @param dataFieldTable
     * @param rows Data field rows which should be opened
     */
    @Override
    public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) {
    	editSelected();
    }

    /**
     * This method is called if a table row has been selected.
     * @param dataFieldTable
     * @param row Data field row which has been selected
     */
    @Override
    public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) { }

    /**
     * This method is called if a table row has been deleted.
     * @param dataFieldTable
     * @param row Data field row which has been deleted
     */
    @Override
    public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) { }
    
    /**
     * This method is called if the table is clicked.
     */
    @Override
    public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
        // More than one click counts as a double click and opens the row in the string view.
        if(e.getClickCount()>1) { // double clicked
            gotoSelected();
        }
    }

	@Override
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		// Enter behaves like a double click, and the event is consumed so the table does not also
		// act on the key.
		if (keyCode == KeyEvent.VK_ENTER) {
			gotoSelected();
			e.consume();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
}
