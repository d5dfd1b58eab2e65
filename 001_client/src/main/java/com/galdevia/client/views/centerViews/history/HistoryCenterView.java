/*
 * Shows the change history of the object selected in the system tree as a sortable table. The
 * results can be filtered by name text, a date range, a domain user and a language or string type.
 * Clicking Refresh History copies the combo box selections into the criteria fields through
 * setCriteria, then refreshTable sends a ListHistory task with those criteria to the server and
 * fills the table from the returned datasets. Selecting a row fills the details view and the item
 * history view in the bottom container. The user and language lists are rebuilt only when the
 * active domain or project changes, and the table can be written to an xlsx workbook and opened.
 */
package com.galdevia.client.views.centerViews.history;

import com.aspose.cells.Cell;
import com.aspose.cells.Color;
import com.aspose.cells.Font;
import com.aspose.cells.Style;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.DataFieldTableSorter;
import com.galdevia.client.dataFieldTable.cellRenderers.DateTimeCellRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.UserNameCellRenderer;
import com.galdevia.client.domainManager.Domain;
import com.galdevia.client.domainManager.DomainManager;
import com.galdevia.client.domainManager.DomainUser;
import com.galdevia.client.exporters.fileFilters.FileFilterXLSX;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.utils.Utils;
import com.galdevia.client.views.ItemHistoryView;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

/**
 * Class that represents a history view that contains history information about the
 * application activity.
 * 
 */
public class HistoryCenterView extends CenterView implements DataFieldTable.DataFieldTableListener,ActionListener
{
	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME= "HistoryCenterView";

	private static final int ROW= 20;

	/**
	 * Fixed width of the filter panel above the table; initialize also uses it as that panel's
	 * minimum and maximum width, because the panel places its controls at absolute positions.
	 */
	public static final int VIEW_WIDTH= 700;
	
	/**
	 * Action commands set on the two buttons and matched in actionPerformed.
	 */
	private static final String ACTION_REFRESH= "refresh";
	private static final String ACTION_SAVE_AS_EXCEL= "saveasexcel";

	/**
	 * Marker ids stored in projectLanguages: SOURCE_LANGUAGE narrows results to string entries
	 * with no country code, while ALL_LANGUAGES adds no language filter at all.
	 */
	public static final String SOURCE_LANGUAGE= "<source>";
	public static final String ALL_LANGUAGES= "<All>";

	/**
	 * Column indexes passed to tblHistory.getColumn and setCellRenderer in initialize to size and
	 * render columns.
	 */
	private static final int IDX_PATH=1;
	private static final int IDX_DATA_NAME=2;
	private static final int IDX_HISTORY_EVENT_TYPE=3;
	private static final int IDX_HISTORY_EVENT_TEXT=4;

	private static final int IDX_USER_ID=5;
	private static final int IDX_HISTORY_EVENT_TIME=6;

	private JTextField txtDataName;
	
	private JPanel pnlTop;
	
	private JComboBox cboStartDay;
	private JComboBox cboStartMonth;
	private JComboBox cboStartYear;

	private JComboBox cboEndDay;
	private JComboBox cboEndMonth;
	private JComboBox cboEndYear;

	private JComboBox cboUser;
	private JComboBox cboLanguage;

	private JButton btnRefresh;
	private JButton btnSaveAsExcel;
	
	private DataFieldTable tblHistory;

	private JLabel lblInformation;
	
	/**
	 * Filter values read by refreshTable; null means that filter is left out of the request. They
	 * change only through the setters, which setCriteria calls on each Refresh History click.
	 */
	private String criteriaStartDate= null;
	private String criteriaEndDate= null;
	private String criteriaUserId= null;
	private String criteriaLanguageId= null;

	private DataFieldTableSorter tableSorter;

	/**
	 * Domain and project whose users and languages are currently loaded in the combo boxes;
	 * setActiveDataObject compares against them to skip rebuilding when nothing changed.
	 */
	private String curProjectId= null;
	private String curDomainId= null;
	private Project curProject= null;

	/**
	 * Language ids kept in the same order as the items of cboLanguage, so a combo index picks its
	 * id: index 0 holds ALL_LANGUAGES and index 1 SOURCE_LANGUAGE, which the combo shows as
	 * "<String>".
	 */
	private List<String> projectLanguages= new ArrayList<String>();;

	private DateTimeCellRenderer dateTimeCellRenderer;
	private UserNameCellRenderer userNameCellRenderer;

	//indicates of the history window is refreshing the table data
	private static boolean isRefreshing= false;
	
	private HistoryDetailsView historyDetailsView= null;
	private ItemHistoryView itemHistoryView= null;
	
	/**
	 * True until the constructor finishes and again while the language combo is rebuilt;
	 * actionPerformed ignores every event while it is set.
	 */
	private boolean initializing= true; //initilizing the view
	
	public HistoryCenterView(String name)
	{
		super(name,VIEW_NAME);
		
		setSuportedDataTypes();

		setParentSupportEnabled(true);

		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_RESULT));

		//create extra views
		historyDetailsView= new HistoryDetailsView("Details");
		// Both bottom views are created once and stay attached; tableRowSelected writes into them
		// for each selected row.
		bottomViewContainer.addView(historyDetailsView,false);
		
		itemHistoryView= new ItemHistoryView("Item History");
		bottomViewContainer.addView(itemHistoryView,false);
		
		// initialize registers this view as listener on the combos and buttons, so initializing
		// must stay true until it returns.
		initialize();
		
		initializing= false;
	}

	/**
	 * Sets the data object for which the history window is shown.
	 * @param dataObject the data object
	 */
	@Override
	public void setActiveDataObject(DataObject dataObject)
	{
		// A null object leaves the filters exactly as they are. Without an active domain, both the
		// user and language filters are disabled.
		if(dataObject == null) return;
		
		Domain domain= DomainManager.getActiveDomain();

		if(domain == null)
		{
			cboLanguage.setEnabled(false);
			cboUser.setEnabled(false);
			return;
		}

		// The user list is rebuilt only when the domain id differs from the loaded one;
		// curDomainId starts null, so the first call with a domain loads it.
		if(!domain.getDomainId().equals(curDomainId))
		{
			curDomainId= domain.getDomainId();
			populateProjectUsersComboBox();

			cboUser.setEnabled(true);
		}
		
		String projectId= dataObject.getProjectId();
		
		// A null or empty project id means there are no project languages to offer, so the
		// language filter is disabled and the previous list is kept.
		if(projectId == null)
		{
			cboLanguage.setEnabled(false);
			return;
		}

		if(projectId.equals(""))
		{
			cboLanguage.setEnabled(false);
			return;
		}

		cboLanguage.setEnabled(true);
		
		setEnabled(true);
		
		// The language list and curProject change only when the project differs, so a language
		// selection survives moving between objects of the same project.
		if(!projectId.equals(curProjectId))
		{
			curProjectId= projectId;

			curProject= ProjectManager.getProject(curProjectId);
			
			populateLanguageComboBox();
		}
	}

	private void initialize()
	{
		// Controls are placed with absolute bounds on a null-layout panel; x and y advance by each
		// control's width and height.
		int y= 5;
		int x= 5;
		
		pnlTop= new JPanel(null);
		
		Dimension size= new Dimension(VIEW_WIDTH,80);
		pnlTop.setPreferredSize(size);
		pnlTop.setMaximumSize(size);
		pnlTop.setMinimumSize(size);
		
		//add meta line data name
		txtDataName= GuiUtil.newLabeledTextField(x,y,50,460,"Name:","",pnlTop,true,GuiUtil.txHORIZONTAL,"Enter a text to Filter on Data Name",true);
		y+= 22;

		//add start date
		Calendar cal= new GregorianCalendar();
		// Calendar.MONTH is zero-based and so matches the index in Utils.MONTHS directly, while
		// the day of month needs minus one to become an index.
		Integer year= cal.get(Calendar.YEAR);
		Integer month= cal.get(Calendar.MONTH);
		Integer day= cal.get(Calendar.DAY_OF_MONTH);

		JLabel lblStartDate= new JLabel("<html><b>From:</b></html>");
		lblStartDate.setBounds(x,y,50,20);
		pnlTop.add(lblStartDate);
		x+= 50;

		cboStartDay= new JComboBox<>();
		cboStartDay.setBounds(x,y,70,22);
		pnlTop.add(cboStartDay);
		x+= 70;

		cboStartMonth= new JComboBox<>(Utils.MONTHS);
		cboStartMonth.setBounds(x,y,80,22);
		pnlTop.add(cboStartMonth);
		x+= 80;

		cboStartYear= new JComboBox<>();
		cboStartYear.setBounds(x,y,70,22);
		cboStartYear.setEditable(true);
		pnlTop.add(cboStartYear);
		x+= 70;
		
		// Each day combo lists 1 to 31 regardless of the chosen month; setCriteria sends the
		// selected index plus one.
		for(Integer i= 1;i < 32;i++)
		{
			cboStartDay.addItem(i.toString());
		}
		
		// Six years are listed from three above the current year down to two below; for current
		// year Y the items are Y+3, Y+2, Y+1, Y, Y-1, Y-2. The year combo is editable, so other
		// years can be typed.
		Integer startYear= year + 3;
		
		for(int i= 0;i < 6;i++)
		{
			cboStartYear.addItem(startYear.toString());
			startYear--;
		}

		cboStartDay.setSelectedIndex(day - 1);
		cboStartMonth.setSelectedIndex(month);
		// The default range starts one year back on today's day and month and ends on today (set
		// below for the end combos).
		cboStartYear.setSelectedItem(Integer.valueOf(year - 1).toString());
		
		y+= 22;
		x= 5;

		//add end date
		JLabel lblEndDate= new JLabel("<html><b>To:</b></html>");
		lblEndDate.setBounds(x,y,50,20);
		pnlTop.add(lblEndDate);
		x+= 50;
		
		cboEndDay= new JComboBox<>();
		cboEndDay.setBounds(x,y,70,22);
		pnlTop.add(cboEndDay);
		x+= 70;

		cboEndMonth= new JComboBox<>(Utils.MONTHS);
		cboEndMonth.setBounds(x,y,80,22);
		pnlTop.add(cboEndMonth);
		x+= 80;

		cboEndYear= new JComboBox<>();
		cboEndYear.setBounds(x,y,70,22);
		cboEndYear.setEditable(true);
		pnlTop.add(cboEndYear);
		x+= 70;
		
		for(Integer i= 1;i < 32;i++)
		{
			cboEndDay.addItem(i.toString());
		}
		
		startYear= year + 3;
		
		for(int i= 0;i < 6;i++)
		{
			cboEndYear.addItem(startYear.toString());
			startYear--;
		}

		cboEndDay.setSelectedIndex(day - 1);
		cboEndMonth.setSelectedIndex(month);
		cboEndYear.setSelectedItem(year.toString());

		//add by user
		x+= 10;
		y= 27;
		
		JLabel lblUser= new JLabel("<html><b>User:</b></html>");
		lblUser.setBounds(x,y,50,20);
		pnlTop.add(lblUser);
		
		cboUser= new JComboBox<>();
		cboUser.setEditable(false);
		cboUser.setBounds(x+50,y,180,22);
		cboUser.addActionListener(this);
		pnlTop.add(cboUser);
		
		//add filter
		JLabel lblFilter= new JLabel("<html><b>Type:</b></html>");
		lblFilter.setBounds(x,20+y,50,20);
		pnlTop.add(lblFilter);

		// Starts disabled; setActiveDataObject enables it once an object with a project is
		// selected.
		cboLanguage= new JComboBox<>();
		cboLanguage.addActionListener(this);
		cboLanguage.setEditable(false);
		cboLanguage.setBounds(x+50,20+y,180,22);
		cboLanguage.addActionListener(this);
		cboLanguage.setEnabled(false);
		pnlTop.add(cboLanguage);
		
		x+= 250;
		y= 5; //mini toolbar

		btnRefresh= new JButton();
		btnRefresh.setBounds(x,y,140,24);
		btnRefresh.setText("Refresh History");
		btnRefresh.setActionCommand(ACTION_REFRESH);
		btnRefresh.addActionListener(this);
		btnRefresh.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_REFRESH));
		pnlTop.add(btnRefresh);
		
		btnSaveAsExcel= new JButton();
		btnSaveAsExcel.setBounds(x,y+26,140,24);
		btnSaveAsExcel.setText("Save As Excel...");
		btnSaveAsExcel.setActionCommand(ACTION_SAVE_AS_EXCEL);
		btnSaveAsExcel.addActionListener(this);
		btnSaveAsExcel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SAVE));
		pnlTop.add(btnSaveAsExcel);
		
		//table
		tblHistory= new DataFieldTable();

		// Columns added here define the model order. Column 0 gets the flag renderer below and is
		// skipped in the Excel export, and the first three are given zero width.
		tblHistory.addColumn(Repository.HISTORY_ID,"",0,false);
		tblHistory.addColumn(Repository.DATA_ID,"",0,false);
		tblHistory.addColumn(Repository.DATA_TYPE_ID,"Type",0,false);

		tblHistory.addColumn(Repository.COUNTRY_CODE,"Language",30,false);
		
		tblHistory.addColumn(Repository.PATH,"Path",200,false);
		tblHistory.addColumn(Repository.DATA_NAME,"Data Name",200,false);
		tblHistory.addColumn(Repository.HISTORY_EVENT_TYPE,"Type",80,false);
		tblHistory.addColumn(Repository.HISTORY_EVENT_TEXT,"Text",300,false);
		tblHistory.addColumn(Repository.USER_ID,"By",120,false);
		tblHistory.addColumn(Repository.HISTORY_EVENT_TIME,"Time",100,false);

		tblHistory.setDropEnabled(false);
		tblHistory.setPopupMenu(null);
		tblHistory.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblHistory.getTableHeader().setReorderingAllowed(false);

		tblHistory.setupDefaultCellRenderers();
		
		tblHistory.getColumn(0).setMinWidth(30);
		tblHistory.getColumn(0).setMaxWidth(30);
		tblHistory.getColumn(IDX_PATH).setMinWidth(30);

		tblHistory.getColumn(IDX_DATA_NAME).setMaxWidth(300);

		tblHistory.getColumn(IDX_HISTORY_EVENT_TYPE).setMinWidth(80);
		tblHistory.getColumn(IDX_HISTORY_EVENT_TYPE).setMaxWidth(80);
		
		tblHistory.getColumn(IDX_USER_ID).setMinWidth(120);
		tblHistory.getColumn(IDX_USER_ID).setMaxWidth(120);

		tblHistory.getColumn(IDX_HISTORY_EVENT_TEXT).setMinWidth(30);
		
		tblHistory.getColumn(IDX_HISTORY_EVENT_TIME).setMinWidth(130);

		// Auto-resize is off so the widths set above are kept instead of being stretched to fit
		// the view.
		tblHistory.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		//for drawing flags in the first column
		FlagIconRenderer flagIconRenderer= new FlagIconRenderer(tblHistory, ResourceManager.RES_ICON_STRING);
		tblHistory.setCellRenderer(0,flagIconRenderer);

		// Event time cells are rendered in the client time zone.
		dateTimeCellRenderer= new DateTimeCellRenderer(tblHistory,Repository.HISTORY_EVENT_TIME.getName(),ApplicationEngine.getClientTimeZone(), null);
		tblHistory.setCellRenderer(IDX_HISTORY_EVENT_TIME,dateTimeCellRenderer);

		userNameCellRenderer= new UserNameCellRenderer();
		tblHistory.setCellRenderer(IDX_USER_ID,userNameCellRenderer);

		//set table listeners
		tblHistory.addTableListener(this);
		// refreshTable asks this sorter to re-sort after each load so new rows follow the current
		// sort order.
		tableSorter= new DataFieldTableSorter(tblHistory);
		
		//info bar
		JPanel pnlInfoBar= new JPanel(null);
		pnlInfoBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pnlInfoBar.setPreferredSize(new Dimension(2000,22));

		lblInformation= new JLabel();
		lblInformation.setBounds(10,0,300,20);
		pnlInfoBar.add(lblInformation);
		
		//frame
		setLayout(new BorderLayout());
		add(pnlTop,BorderLayout.NORTH);
		add(tblHistory,BorderLayout.CENTER);
		add(pnlInfoBar,BorderLayout.SOUTH);
		
	}

	/**
	 * Sets the start search date.
	 * @param criteriaStartDate the start date
	 */
	public void setCriteriaStartDate(String criteriaStartDate)
	{
		this.criteriaStartDate= criteriaStartDate;
	}

	/**
	 * Sets the end search date.
	 * @param criteriaEndDate the end date
	 */
	public void setCriteriaEndDate(String criteriaEndDate)
	{
		this.criteriaEndDate= criteriaEndDate;
	}

	/**
	 * Sets the User criteria or NULL for no criteria.
	 * @param criteriaUserId the user id
	 */
	public void setCriteriaUserId(String criteriaUserId)
	{
		this.criteriaUserId= criteriaUserId;
	}

	/**
	 * Sets the language criteria or NULL for no criteria. 
	 * @param criteriaLanguageId the language id
	 */
	public void setCriteriaLanguageId(String criteriaLanguageId)
	{
		this.criteriaLanguageId= criteriaLanguageId;
	}


	@Override
	public void refresh()
	{
		// Only queries the server while the view is active; an inactive view keeps its old rows.
		if(isActive())
		{
			refreshTable();
		}
	}

	@Override
	public void setActive(boolean active)
	{
		super.setActive(active);
		
		// Re-reads the tree selection so the user and language lists match the object selected
		// now.
		setActiveDataObject(ApplicationEngine.getSelelectedTreeDataObject());
	}

	@Override
	public void setEditable(boolean editable)
	{
		//not implemented
	}

	/**
	 * Update the information bar in the footer with data for the last search.
	 * @param selDataObject the data object
	 */
	private void updateInformationBar(DataObject selDataObject)
	{
		// Counts table rows after client filtering, so dropped "Properties changed." entries are
		// not included; zero gives "0 entries", one gives "1 entry".
		Integer numRows= tblHistory.getRowCount();
		String info;
		
		if(numRows != 1)
		{
			info= numRows.toString() + " entries";
		}
		else
		{
			info= "1 entry";
		}
		
		info+= "     " + DataController.getPathInProject(selDataObject);

		lblInformation.setText(info);
	}

	/**
	 * Query the database depending on the search criteria for the history of the selected Data Object.
	 * @return false if no data object is selected, otherwise true
	 */
	public boolean refreshTable()
	{
		// isRefreshing is static and shared by every instance; while one refresh runs, another
		// call neither clears the table nor queries, and it returns true.
		if(!isRefreshing)
		{
			tblHistory.clearTable();
		}

		DataObject dataObject= ApplicationEngine.getSelelectedTreeDataObject();
		// With nothing selected in the tree the table is left empty and false is returned.
		if(dataObject == null) return false;
		
		//prevents recursion
		if(isRefreshing) return true;
		isRefreshing= true;
		
		ApplicationEngine.setCursorWait(this);
		// The finally block resets the cursor and clears isRefreshing even if the request throws;
		// otherwise every later refresh would return early.
		try
		{
		
		ServerConnection connection= dataObject.getConnectionManager().getConection();
	
		MapleExecution execution= connection.createExecution();
		MapleStatement statement= execution.createStatement();
	
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("ListHistory");
		statement.setObjectName("History");
		statement.setObjectFields(null);

		List<NodeData> selectedNodes= ApplicationEngine.getSelectedTreeNodes();
	
		// dataId stays "" when no nodes are selected; otherwise the loop leaves the last selected
		// node's id, so the request names one object.
		String dataId="";
		
		for(int i= 0;i < selectedNodes.size();i++)
		{
			dataId= selectedNodes.get(i).getDataId();
		}
		
		statement.createWhereField(Repository.DATA_ID,dataId);
		
		if(criteriaUserId != null)
		{
			statement.createWhereField(Repository.USER_ID, criteriaUserId);
		}
		
		// SOURCE_LANGUAGE restricts the request to the string data type, and a specific language
		// id is resolved to its country code through its snapshot. ALL_LANGUAGES adds nothing.
		if(criteriaLanguageId != null)
		{
			if(criteriaLanguageId.equals(SOURCE_LANGUAGE)) //source language
			{
				Byte dataTypeId= Repository.DATA_TYPE_ID_STRING;
				statement.createWhereField(Repository.DATA_TYPE_ID,dataTypeId.toString());
			}
			else if(!criteriaLanguageId.equals(ALL_LANGUAGES)) //specific language
			{
				// Ids reaching here come from projectLanguages, which holds only ids that resolved
				// to a data object when the combo was built.
				DataObject langauge= DataController.getDataObject(criteriaLanguageId);
				LanguageSnapshot langsnapshot= (LanguageSnapshot) langauge.getSnapshotData();
	
				String countryCode= langsnapshot.getCountryCode();
				statement.createWhereField(Repository.COUNTRY_CODE, countryCode);
			}
		}
		
		//add data name criteria (search/filtering)
		if(!txtDataName.getText().equals(""))
		{
			statement.createWhereField(Repository.DATA_NAME,txtDataName.getText());
		}
		
		if(criteriaStartDate != null)
		{
			statement.createWhereField(Repository.START_DATE, criteriaStartDate);
		}

		if(criteriaEndDate != null)
		{
			statement.createWhereField(Repository.END_DATE, criteriaEndDate);
		}
	
		// Rows are added only when execution succeeds, but the result messages, info bar and
		// sorting below run either way.
		if(connection.executeStatement(execution))
		{
			MapleResultset resultset= execution.firstResultset();
	
			if(resultset != null)
			{
 				for(int i= 0;i < resultset.getDatasets().size();i++)
				{
					MapleDataset dataset= resultset.getDatasets().get(i);
					
					String historyId= dataset.getDataField(Repository.HISTORY_ID.getName()).getValue();
					dataId= dataset.getDataField(Repository.DATA_ID.getName()).getValue();
					String dataTypeId= dataset.getDataField(Repository.DATA_TYPE_ID.getName()).getValue();
					String countryCode= dataset.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
					String path= dataset.getDataField(Repository.PATH.getName()).getValue();
					String dataName= dataset.getDataField(Repository.DATA_NAME.getName()).getValue();
					// The event type arrives as an int index into Repository.HISTORY_EVENTS and is
					// stored in the row as that entry's text.
					int eventType= dataset.getDataField(Repository.HISTORY_EVENT_TYPE.getName()).getValueInt();
					String eventText= dataset.getDataField(Repository.HISTORY_EVENT_TEXT.getName()).getValue();
					String userName= dataset.getDataField(Repository.USER_ID.getName()).getValue();
					String eventTime= dataset.getDataField(Repository.HISTORY_EVENT_TIME.getName()).getValue();
					
					//special filter
					if("Properties changed.".equals(eventText))
					{
						//not shown
					}
					else
					{
						DataObjectDeclaration row= new DataObjectDeclaration(null);
						
						row.declareDataField(Repository.HISTORY_ID, historyId);
						row.declareDataField(Repository.DATA_ID, dataId);
						row.declareDataField(Repository.DATA_TYPE_ID, dataTypeId);
						row.declareDataField(Repository.COUNTRY_CODE, countryCode);
						row.declareDataField(Repository.PATH, path);
						row.declareDataField(Repository.DATA_NAME, dataName);
						row.declareDataField(Repository.HISTORY_EVENT_TYPE, Repository.HISTORY_EVENTS[eventType]);
						row.declareDataField(Repository.HISTORY_EVENT_TEXT, eventText);
						row.declareDataField(Repository.USER_ID, userName);
						row.declareDataField(Repository.HISTORY_EVENT_TIME, eventTime);
						
						// With the source filter, a row is kept only if its country code is empty,
						// on top of the server-side data type filter; any other language
						// criterion, or none, keeps every row.
						if(criteriaLanguageId != null)
						{
							if(criteriaLanguageId.equals(SOURCE_LANGUAGE))
							{
								if(countryCode.equals("")) //filter source language (no country code)
								{
									tblHistory.addRow(true,false,row.getDataFields());
								}
							}
							else
							{
								tblHistory.addRow(true,false,row.getDataFields());
							}
							
						}
						else
						{
							tblHistory.addRow(true,false,row.getDataFields());
						}
					}
				}
			}
		}
	
		ApplicationEngine.setCursorNormal(this);
		ApplicationEngine.getOutputter().outputResultMessages(execution);

		updateInformationBar(dataObject);
		tblHistory.refresh();
		// Re-sorts with the sorter's current order so freshly added rows follow it.
		tableSorter.sortTable();
		}
		finally
		{
			ApplicationEngine.setCursorNormal(this);
			isRefreshing= false;
		}
		
		return true;
	}

	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable,DataFieldColumn column, MouseEvent evt)
	{
		//not implemented
	}

	@Override
	public void nodesDropped(DataFieldTable dataFieldTable,List<NodeData> droppedNodes)
	{
		//not implemented
	}

	@Override
	public void tableChanged(DataFieldTable dataFieldTable)
	{
		//not implemented
	}

	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable,List<DataFieldRow> rows)
	{
		//not implemented
	}

	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable,DataFieldRow row)
	{
		//not implemented
	}

	@Override
	public void tableClicked(DataFieldTable dataFieldTable,MouseEvent e)
	{
		//not implemented
	}
	
	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable,DataFieldRow row)
	{
		// All details come from the selected table row, not from a new server request.
		String text= row.getDataField(Repository.HISTORY_EVENT_TEXT.getName()).getValue();
		String type= row.getDataField(Repository.HISTORY_EVENT_TYPE.getName()).getValue();
		
		String by= row.getDataField(Repository.USER_ID.getName()).getValue();
		String time= row.getDataField(Repository.HISTORY_EVENT_TIME.getName()).getValue();

		String historicDataId= row.getDataField(Repository.DATA_ID.getName()).getValue();

		DataObject dataObject= ApplicationEngine.getSelelectedTreeDataObject();
		// Without a tree selection there is no connection to read the server time zone from, so
		// the detail views keep their previous content.
		if(dataObject == null) return;
		
		//transform time using server timezone
		TimeZone clientTimeZone= ApplicationEngine.getClientTimeZone();
		TimeZone serverTimeZone= dataObject.getConnectionManager().getServerTimeZone();
		// Stored event times are in the server time zone and are converted to the client zone for
		// display, the same conversion the Excel export applies.
		time= StringUtility.getLocalTime(time, serverTimeZone, clientTimeZone);
		
		historyDetailsView.setText(text);
		historyDetailsView.setTypeText(type);
		historyDetailsView.setByText(ApplicationEngine.getUserNameFromId(by));
		historyDetailsView.setTimeText(time);
		
		// The item history is shown only if the entry's object is loaded in DataController;
		// otherwise its table is cleared so it does not keep showing an earlier row's object.
		if(DataController.isDataObjectManaged(historicDataId))
		{
			DataObject historicDataObject= DataController.getDataObject(historicDataId);
			itemHistoryView.setActiveDataObject(historicDataObject);
		}
		else
		{
			itemHistoryView.clearTable();
		}
	}

	
	/**
	 * Set the search criteria depending on the data shown in the search panel.
	 */
	private void setCriteria()
	{
		// The criteria fields change only here, so editing a filter has no effect on the table
		// until Refresh History is pressed.
		String startDate= null;
		String endDate= null;
		String userId= null;
		String languageId= null;
		
		// The year is read as the selected item string because the year combo is editable and may
		// hold typed text.
		String year=  (String)cboStartYear.getSelectedItem();
		// Indexes are zero-based, so adding one gives month 1 to 12 and day 1 to 31; March at
		// index 2 becomes 3.
		Integer iMonth= cboStartMonth.getSelectedIndex() + 1;
		Integer iDay= cboStartDay.getSelectedIndex() + 1;

		startDate= StringUtility.generateDateString(year, iMonth, iDay);

		year= (String)cboEndYear.getSelectedItem();
		iMonth= cboEndMonth.getSelectedIndex() + 1;
		iDay= cboEndDay.getSelectedIndex() + 1;

		endDate= StringUtility.generateDateString(year, iMonth, iDay);

		// Index 0 is the "<Any User>" entry, so only a higher index sets a user; with no selection
		// the index is -1 and userId stays null.
		if(cboUser.getSelectedIndex() > 0)
		{
			DomainUser user= (DomainUser)cboUser.getSelectedItem();
			userId= user.userId;
		}
		
		// A disabled language combo means no project is selected, so no language filter is set.
		if(cboLanguage.isEnabled())
		{
			int selLangIndex= cboLanguage.getSelectedIndex();
			
			if(selLangIndex >= 0)
			{
				// Index 1 is the "<String>" item mapped to SOURCE_LANGUAGE; index 0 maps through
				// projectLanguages to ALL_LANGUAGES, and higher indexes map to project language
				// ids at the same positions, so index 2 is the first listed project language.
				if(selLangIndex == 1) //<source> (all)
				{
					languageId= SOURCE_LANGUAGE;
				}
				else
				{
					languageId= projectLanguages.get(selLangIndex);
				}
			}
		}
		
		setCriteriaStartDate(startDate);
		setCriteriaEndDate(endDate);
		setCriteriaUserId(userId);
		setCriteriaLanguageId(languageId);
	}
	
	/**
	 * Populate the Users in the Domain to the Users combo box.
	 */
	private void populateProjectUsersComboBox()
	{
		// Clearing first stops repeated calls from duplicating users; with no domain the combo is
		// left empty.
		cboUser.removeAllItems();

		Domain domain= DomainManager.getActiveDomain();

		if(domain == null) return;

		List<DomainUser> domainUsers= domain.getDomainUsers();

		// A placeholder with an empty id is kept at index 0 so setCriteria can treat that index as
		// no user filter.
		DomainUser anyUser= new DomainUser("", "<Any User>");
		cboUser.addItem(anyUser);

		for(int i=0; i< domainUsers.size(); i++)
		{
			cboUser.addItem(domainUsers.get(i));
		}
	}

	/**
	 * Populate the Languages in the Project to the Language combo box.
	 */
	private void populateLanguageComboBox()
	{
		// Set so that action events fired by removeAllItems and addItem are ignored by
		// actionPerformed.
		initializing= true;
		
		cboLanguage.removeAllItems();
		projectLanguages.clear();
		
		// projectLanguages and the combo items are added in matching pairs so their indexes line
		// up.
		projectLanguages.add(ALL_LANGUAGES);
		projectLanguages.add(SOURCE_LANGUAGE);
		
		cboLanguage.addItem(ALL_LANGUAGES);
		cboLanguage.addItem("<String>");
		
		List<String> languages= curProject.getProjectLanguages();
		String sourceLanguageId= curProject.getSourceLanguageId();
		
		for(int i=0; i< languages.size(); i++)
		{
			String languageId= languages.get(i);

			DataObject langDataObject= DataController.getDataObject(languageId);

			// Ids that do not resolve and the project's source language are skipped in both lists,
			// keeping them aligned.
			if(langDataObject != null)
			{
				//filter source language
				if(!languageId.equals(sourceLanguageId))
				{
					projectLanguages.add(languageId);
					cboLanguage.addItem(langDataObject.getDataName());
				}
			}
		}
		
		initializing= false;
	}

	/**
	 * Saves the grid in an Excel file.
	 */
	private void saveAsExcel()
	{
		String fileName= null;

		JFileChooser fc= new JFileChooser();
		FileFilterXLSX filter= new FileFilterXLSX();
		// The chooser offers only the xlsx filter.
		fc.setAcceptAllFileFilterUsed(false);
		fc.addChoosableFileFilter(filter);

		fc.setFileFilter(filter);

		// Last used save directory, stored under the same key further down; an empty value means
		// none was saved, so the working directory is used.
		String startDir= ApplicationEngine.getDefaultDirectory("DefaultDirectories/SaveHistory");

		if(!startDir.equals(""))
		{
			fc.setCurrentDirectory(new File(startDir));
		}
		else
		{
			fc.setCurrentDirectory(new File("."));
		}

		fc.setDialogTitle("Save History");
		int returnVal= fc.showSaveDialog(ApplicationEngine.getDesktop());

		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			fileName= fc.getSelectedFile().getPath();

			if(fileName != null)
			{
				// The check looks at the file name only, so a dot in a directory name does not count.
				// For example, "out" becomes "out.xlsx" when the file name itself has no dot.
				if(fc.getSelectedFile().getName().indexOf('.') == -1)
				{
					fileName+= "." + filter.getExtension();
				}
			}
		}

		// A cancelled dialog leaves fileName null, and nothing is written.
		if(fileName == null) return;

		File file= new File(fileName);

		// After the user confirms, the existing file is deleted before the new workbook is saved
		// under the same name.
		if(file.exists())
		{
			int res= ApplicationEngine.getDesktop().showYesNoDialog("Overwrite","This file already exists. Do you wish to overwrite it?",ApplicationEngine.getDesktop());

			if(res == JOptionPane.NO_OPTION) return;

			file.setWritable(true);
			file.delete();
		}

		String path= file.getAbsolutePath();
		// Keeps the directory part including its trailing separator; "dir/h.xlsx" gives "dir/".
		path= path.substring(0,path.lastIndexOf(File.separatorChar)+1);
		ApplicationEngine.setDefaultDirectory("DefaultDirectories/SaveHistory",path);

		// The server time zone is taken from the host server's data object, not from the tree
		// selection as in tableRowSelected.
		DataObject dataObject= DataController.getDataObject(ApplicationEngine.getHostServerId());
		TimeZone serverTimeZone= dataObject.getConnectionManager().getServerTimeZone();

		Workbook workBook= new Workbook();
		// The new workbook's first worksheet receives the header in row 0 and the data rows below
		// it.
		Worksheet sheet= workBook.getWorksheets().get(0);

        // Define style for header cells
        Style styleHeader= workBook.createStyle();
        styleHeader.setForegroundColor(Color.getLightGray());
        styleHeader.setPattern(1); //solid

        // Define bold font with size 12
        Font bigFont= styleHeader.getFont();
        bigFont.setName(Repository.EXCEL_FONT_NAMES[Repository.EXCEL_FONT_CALIBRI]);
        bigFont.setBold(true);
        bigFont.setSize(12);

        // Define style for default cell
        Style styleDeafult= workBook.createStyle();
        styleDeafult.setTextWrapped(false);
        styleDeafult.setNumber(0);
        styleDeafult.setVerticalAlignment(9);

        // Define normal Calibri font
        Font font= styleDeafult.getFont();
        font.setName("Calibri");
        font.setBold(false);

        //Put header columns
        List<DataFieldColumn> columns= tblHistory.getModel().getColumns();

        // Header cells are written for every table column except column 0, in model order, so
        // titles land in sheet columns 0 to n-2.
        int col= 0;		
		for(int i= 0;i < columns.size();i++)
		{
			if(i < 1) continue; //ignore first column (image)

			DataFieldColumn column= columns.get(i);
			
			Cell cell= sheet.getCells().get(0,col++);
			cell.setValue(column.getTitle());
			cell.setStyle(styleHeader);
		}
			
		//Put contents
		Cell cell= null;
		int rows= tblHistory.getRowCount();

		// Table row r goes to sheet row r+1 below the header, and table column c to sheet column
		// c-1, matching the header positions. Missing fields leave their cell empty.
		for(int r= 0;r < rows;r++)
		{
			DataFieldRow row= tblHistory.getDataFieldRow(r);
			col= 0;
			
			int cols= columns.size();
			
			for(int c= 0;c < cols;c++)
			{
				if(c < 1) continue; //ignore first column (image)

				DataFieldColumn column= columns.get(c);

				MapleDataField data= row.getDataField(column.getColumnName());

				if(data == null) continue;

				cell= sheet.getCells().get(r+1,c-1);

				String value= data.getValue();
				
				// Three columns are turned into readable text: user ids become user names,
				// non-empty event times move from server to client time zone, and data type ids
				// become names from DATA_TYPE_NAMES.
				if(column.getFieldDefinition().equals(Repository.USER_ID))
				{
					value= ApplicationEngine.getUserNameFromId(value);
				}
				else if(column.getFieldDefinition().equals(Repository.HISTORY_EVENT_TIME))
				{
					//transform time using server timezone
					if(!value.equals(""))
					{
						TimeZone clientTimeZone= ApplicationEngine.getClientTimeZone();
						value= StringUtility.getLocalTime(value, serverTimeZone, clientTimeZone);
					}
				}
				else if(column.getFieldDefinition().equals(Repository.DATA_TYPE_ID))
				{
					int dataTypeId= StringUtility.stringToInteger(value);
					value= Repository.DATA_TYPE_NAMES[dataTypeId];
				}

				cell.setStyle(styleDeafult);
				cell.putValue(value);
			}
		}

		for (int i = 0; i < columns.size(); i++)
		{
			// A failure to auto-fit a column is ignored, and the workbook is saved anyway.
			try
			{
				sheet.autoFitColumn(col++);
			}
			catch(Exception e)
			{
				//ignore
			}
		}

		try
		{
			// On a save failure the error is shown and the method returns, so the file is not
			// opened.
			workBook.save(fileName,6); //xlsx
		}
		catch(Exception e)
		{
			ApplicationEngine.getDesktop().outputMessageBox("Error","Failed to save file. Reason: " + e.getMessage());
			return;
		}

		Desktop d= Desktop.getDesktop();
		try
		{
			// Opens the saved file with the platform's default application; a failure is ignored
			// because the file is already written.
			d.open(file);
		}
		catch(Exception e)
		{
			//ignore
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only the two button commands are handled; combo selection events carry other commands,
		// so changing a filter alone never refreshes.
		if(initializing) return;
		
		String command= e.getActionCommand();
		
		if(command.equals(ACTION_REFRESH))
		{
			// setCriteria must run first because refreshTable reads only the criteria fields, not
			// the controls.
			setCriteria();
			refreshTable();
		}
		else if(command.equals(ACTION_SAVE_AS_EXCEL))
		{
			saveAsExcel();
		}
		
	}
}
