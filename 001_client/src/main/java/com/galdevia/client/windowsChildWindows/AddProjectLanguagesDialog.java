/*
 * Builds a two-list window for moving languages into a project. The left table lists system
 * languages fetched from the server, and the right table lists the languages the project already
 * has plus any the user moves over. The constructor lays out the tables and buttons and fills both
 * tables through getData, and only then clears the initializing flag, so rows loaded at start
 * neither mark the window changed nor let button events act. The add and remove buttons move rows
 * between the tables in actionPerformed. saveData turns each row added to the project table into a
 * new language data object and inserts them in one call.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Both tables report their events to this dialog; only tableChanged acts on them, and the other
 * table callbacks are empty.
 */
public class AddProjectLanguagesDialog extends ChildWindow implements DataFieldTable.DataFieldTableListener
{
	private static final long	serialVersionUID	= 1L;
	private static final int	WINDOW_WIDTH	= 700;
	private static final int	WINDOW_HEIGHT	= 500;

	private static final String	ACTION_ADD    = "add";
	private static final String	ACTION_REMOVE = "remove";
	
	private JPanel		     pnlMain       = null;
		
	private DataFieldTable tableSysLanguages = null;	
	private DataFieldTable tableProjLanguages = null;
	
	private JButton        btnAdd         = null; 
	private JButton        btnRemove      = null; 
	
	private ConnectionManager     connectionManager       = null;
	/**
	 * The node the dialog was opened for; it supplies the connection manager, the project id and
	 * the parent data id for every language created.
	 */
	private DataObject dataObject = null;

	/**
	 * True while the constructor builds and fills the tables; tableChanged and actionPerformed
	 * return at once while it is set.
	 */
	private boolean initializing = true;

	public AddProjectLanguagesDialog(DataObject dataObject)
	{
		super("Add Languages to Project", WINDOW_WIDTH, WINDOW_HEIGHT);
		
		connectionManager = dataObject.getConnectionManager();
		this.dataObject = dataObject;

		// The tables must exist before getData adds rows to them, and the flag is cleared last so
		// the initial load is not reported as a user change.
		this.initializeWindow();
		this.getData();
		
		this.initializing = false;
	}

	/************************************
	 * Initializes and builds the window. 
	 ***********************************/
	private void initializeWindow()
	{ 
		this.setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_LANGUAGE));

		this.createMainTab();
		this.getContentPane().add(pnlMain, BorderLayout.CENTER);		
		
		// Bottom panel comes from parent.
		this.getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}

	/*************************************
	 * Creates the main tab for this.		  
	 ************************************/
	private void createMainTab()
	{
		// Absolute layout: y tracks the top of the current row, 5 for the labels, 25 for the
		// tables and 325 for the information text.
		int y              = 5;
		int width          = WINDOW_WIDTH;
		int TABLE_WIDTH    = 310;

		TableCellRenderer flagRenderer;

		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		JLabel[] lblSysLang = GuiUtil.newBigLabel(5, y, TABLE_WIDTH , "System Languages", pnlMain);
		rescaler.addComponent(lblSysLang[0],  true, false, false, false);
		
		JLabel[] lblProjLang = GuiUtil.newBigLabel(375, y, TABLE_WIDTH, "Project Languages", pnlMain);
		rescaler.addComponent(lblProjLang[0], false, false, true, false);
		
		y += 20;
		
		tableSysLanguages = new DataFieldTable();
		tableSysLanguages.setBounds(5, y, TABLE_WIDTH, 290);
				
		// Configuring the DataFieldTable...
		tableSysLanguages.addColumn(Repository.LANGUAGE_CODE,        "", 0,   false);
		tableSysLanguages.addColumn(Repository.COUNTRY_CODE,         "", 30,  false);		
		tableSysLanguages.addColumn(Repository.SYSTEM_LANGUAGE_NAME, "Language Name", 180, false);
		
		// Setting up all default renderers and cell editors for the table.
		tableSysLanguages.setupDefaultCellRenderers();
				
		// Register a renderer capable of displaying Icon objects.
		flagRenderer = new FlagIconRenderer(tableSysLanguages, ResourceManager.RES_ICON_STRING); 
		// Column 0 holds the language code and gets the flag renderer; its declared width of 0 is
		// overridden by pinning it to exactly 30 pixels.
		tableSysLanguages.setCellRenderer(0, flagRenderer);
			
		tableSysLanguages.getColumn(0).setMinWidth(30);
		tableSysLanguages.getColumn(0).setMaxWidth(30);
							
		tableSysLanguages.addTableListener(this);
		rescaler.addComponent(tableSysLanguages, true, true, false, false);
		pnlMain.add(tableSysLanguages);

		tableProjLanguages = new DataFieldTable();
		tableProjLanguages.setBounds(375, y, TABLE_WIDTH , 290);
		tableProjLanguages.addTableListener(this);

		// Configuring the DataFieldTable...
		tableProjLanguages.addColumn(Repository.LANGUAGE_CODE,        "", 0,   false);
		tableProjLanguages.addColumn(Repository.COUNTRY_CODE,         "", 30,  false);		
		tableProjLanguages.addColumn(Repository.SYSTEM_LANGUAGE_NAME, "Language Name", 180, false);
	
		// Setting up all default renderers and cell editors for the table.
		tableProjLanguages.setupDefaultCellRenderers();
				
		// Register a renderer capable of displaying Icon objects.
		flagRenderer = new FlagIconRenderer(tableProjLanguages, ResourceManager.RES_ICON_STRING); 
		tableProjLanguages.setCellRenderer(0, flagRenderer);
			
		tableProjLanguages.getColumn(0).setMinWidth(30);
		tableProjLanguages.getColumn(0).setMaxWidth(30);
						
		rescaler.addComponent(tableProjLanguages, false, true, true, false);
		pnlMain.add(tableProjLanguages);
		
		y += 300;

		btnAdd = new JButton();
		// The buttons sit in the gap between the tables: the left table ends at x 315 and the
		// right one starts at 375, so a 50-wide button at 320 ends at 370.
		btnAdd.setBounds(320, 120, 50, 20);		
		btnAdd.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_RIGHT));
		btnAdd.setActionCommand(ACTION_ADD);
		btnAdd.addActionListener(this);
		rescaler.addComponent(btnAdd, false, false, true, false);
		
		pnlMain.add(btnAdd);

		btnRemove = new JButton();
		btnRemove.setBounds(320, 150, 50, 20);		
		btnRemove.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_LEFT));
		btnRemove.setActionCommand(ACTION_REMOVE);
		btnRemove.addActionListener(this);
		rescaler.addComponent(btnRemove, false, false, true, false);
		
		pnlMain.add(btnRemove);
		
		String information = "<html>" +
				             "Use this window to add new languages to the project. " +
		                     "Select from the list of system languages to the left and and press >>. " +
		                     "Once the Apply button is pressed the languages will be added to the project. " +
		                     "The fist language in the list will be assigned as Source Language." +
		                     "<br><br>" +
		                     "<b>Note:</b> To delete an already added language, you need to delete the language from the system tree. " +
		                     "This dialog should only be used to add new languages to the project." ;

		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(5, y, WINDOW_WIDTH - 20, 80);
		pnlMain.add(lblInformation);		
		rescaler.addComponent(lblInformation, true, false, false, true);

		// The preferred height is taken from y, which is 325 here, the top of the information
		// label.
		Dimension preferredSize = new Dimension(WINDOW_WIDTH, y);
		pnlMain.setPreferredSize(preferredSize);
	}

	
	@Override
	public boolean getData()
	{
		// First, pick up the languages assigned to the project, if any...

		Project project = ProjectManager.getProject(this.dataObject.getProjectId());
		// Project languages are held as ids; each one is resolved through DataController to its
		// snapshot to build a row with the same three fields the table columns use.
		for (int i = 0; i < project.getProjectLanguages().size(); i++)
		{
			String languageId = project.getProjectLanguages().get(i);
			LanguageSnapshot language = (LanguageSnapshot)DataController.getDataObject(languageId).getSnapshotData();

			DataObjectDeclaration row = new DataObjectDeclaration(null);
			row.declareDataField(Repository.SYSTEM_LANGUAGE_NAME, language.getLanguageName());
			row.declareDataField(Repository.LANGUAGE_CODE,        language.getLanguageCode());
			row.declareDataField(Repository.COUNTRY_CODE,         language.getCountryCode());

		    // Rows loaded here pass true as the first addRow flag, while rows moved in by
		    // actionPerformed pass false.
		    tableProjLanguages.addRow(true, false, row.getDataFields());
		}

		
		// Then, pick up the languages from the system list.
		
		ServerConnection connection = this.connectionManager.getConection();
		MapleExecution execution = connection.createExecution();

		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.GET);
		statement.setObjectName("SystemLanguage");
		statement.setObjectFields(null);
		statement.setWhereFields(null);

		// Execute the statement and retrieve the languages.
		if (connection.executeStatement(execution))
		{
			MapleResultset resultset = execution.firstResultset();

			if (resultset != null)
			{
				for (int i = 0; i < resultset.getDatasets().size(); i++)
				{	
					MapleDataset dataset = resultset.getDatasets().get(i);

					// Values are looked up by the name of each Repository field, the same keys the
					// table columns were declared with.
					String countryCode  = dataset.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
					String languageCode = dataset.getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
					String languageName = dataset.getDataField(Repository.SYSTEM_LANGUAGE_NAME.getName()).getValue();

					DataObjectDeclaration row = new DataObjectDeclaration(null);
					row.declareDataField(Repository.SYSTEM_LANGUAGE_NAME, languageName);
					row.declareDataField(Repository.LANGUAGE_CODE,        languageCode);
					row.declareDataField(Repository.COUNTRY_CODE,         countryCode);
					        
					// A system language is left out of the left table when a project language has
					// the same country code and language code, compared ignoring case, so codes in
					// upper case still match ones stored in lower case. Each project language is
					// resolved again for every dataset, so the work grows with both list sizes.
					boolean exists = false;					
					for (int j = 0; j < project.getProjectLanguages().size(); j++)
					{
						String languageId = project.getProjectLanguages().get(j);
						LanguageSnapshot language = (LanguageSnapshot)DataController.getDataObject(languageId).getSnapshotData();
					
						if (language.getCountryCode().equalsIgnoreCase(countryCode) && language.getLanguageCode().equalsIgnoreCase(languageCode))
						{
							exists = true;
							break;
						}						
					}
					
					if (!exists)
					{
					    tableSysLanguages.addRow(true, false, row.getDataFields());
					}    
				}
			}		
		}
	
		// Checking if an error occurred.
		ApplicationEngine.getOutputter().outputResultMessages(execution);
		
		return true;
	}

	@Override
	public boolean saveData()
	{
		// The rows come from getAddedRows. The rows loaded in getData were added with the first
		// addRow flag true, and the rows moved in by the add button with false.
		List<DataFieldRow> rows = tableProjLanguages.getAddedRows();
		List<DataObject> dataObjectList = new ArrayList<DataObject>();
		
		// Only the first saved row can become the source language, and only when the project had
		// no languages. For example, an empty project saving English then French gives true, then
		// false; a project that already has a language gives false for every row.
		boolean isSourceLanaguage = ProjectManager.getProject(this.dataObject.getProjectId()).getProjectLanguages().size() == 0;
		
		for (int i = 0; i < rows.size(); i++)
		{
			String languageName = rows.get(i).getDataField(Repository.SYSTEM_LANGUAGE_NAME.getName()).getValue();
			String countryCode  = rows.get(i).getDataField(Repository.COUNTRY_CODE.getName()).getValue();
			String languageCode = rows.get(i).getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
			
			DataObject dataObj = this.createLangaugeDataObject(languageName, countryCode, languageCode, isSourceLanaguage);
			dataObjectList.add(dataObj);
				
			isSourceLanaguage = false;
		}
		
		// All objects go in one insertDataObjects call. Only on success are both tables marked
		// saved and the changed flag cleared, while the refresh below runs either way and the
		// method still returns true.
		if (DataController.insertDataObjects(dataObjectList)) 
		{
			tableSysLanguages.setDataSaved();
			tableProjLanguages.setDataSaved();
			this.setDataChanged(false);
		}

		DataController.refreshAndWait();

		return true;
	}
	
	
	/*************************************************************************************
	 * Creates a new language data object based on given values.
	 * 
	 * @param languageName -  The clear-text name of the language.
	 * @param countryCode  -  The country code.
	 * @param languageCode -  The language code
	 * @param isSourceLanguage -  If this is the source language for the project. 
	 * @return             -  The newly created DataObject.
	 *************************************************************************************/
	private DataObject createLangaugeDataObject(String languageName, String countryCode, String languageCode, Boolean isSourceLanguage) 
	{
     	// The new object is created under this dialog's node, with its data id as parent, its
     	// project id and the language data type.
     	DataObject dataObj = DataController.createNewDataObject(this.dataObject.getDataId(), Repository.DATA_TYPE_ID_LANGUAGE, Repository.DATA_TYPE_ID_UNSPECIFIED, this.dataObject.getProjectId());

     	dataObj.setDataName(languageName);
    	     	
    	// Defining the data associated with this node.
    	dataObj.setDataValue(Repository.COUNTRY_CODE,         countryCode);
    	dataObj.setDataValue(Repository.LANGUAGE_CODE,        languageCode);    	
	    // The name is stored twice, as the object's data name and as the LANGUAGE_NAME value.
	    dataObj.setDataValue(Repository.LANGUAGE_NAME,	      languageName);
	    // The flag is stored as the text "true" or "false"; the Boolean is boxed from the
	    // primitive that the only caller passes.
	    dataObj.setDataValue(Repository.IS_SOURCE_LANGUAGE,	  isSourceLanguage.toString());
	
		return dataObj;
	}

	@Override
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes)
	{
	}

	@Override
	public void tableChanged(DataFieldTable dataFieldTable)
	{
		// Changes made while the constructor fills the tables are skipped; any later table change
		// marks the window as having unsaved data.
		if (this.initializing)
			return;
		
		// Data has been changed in the table.		
		this.setDataChanged(true);
	}

	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows)
	{
	}

	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent e)
	{
	}

	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row)
	{
	}

	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row)
	{
	}

	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e)
	{
	}
	

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (this.initializing)
			return;
			
		String actionCommand = e.getActionCommand();
		
		if (actionCommand.equals(ACTION_ADD))
		{
			// Add the selected languages to the project.
			tableSysLanguages.removeSelectedRows();
			
			List<DataFieldRow> rowsToAdd = tableSysLanguages.getRemovedRows();

			for (int i = 0; i < rowsToAdd.size(); i++)
			{
				// Copied rows carry their data items into the project table with the first addRow
				// flag false.
				tableProjLanguages.addRow(false, false, rowsToAdd.get(i).getDataItems());
			}
			
			tableSysLanguages.setDataSaved();
		}
		else if (actionCommand.equals(ACTION_REMOVE))
		{
			// Remove the selected languages from the project.
			List<DataFieldRow> rowsToAdd = tableProjLanguages.getSelectedDataFieldRows();

			for (int i = 0; i < rowsToAdd.size(); i++)
			{
				tableSysLanguages.addRow(false, false, rowsToAdd.get(i).getDataItems());				
			}
		
			tableProjLanguages.removeSelectedRows();
		}
		
		// Every command, including add and remove, is also passed on to
		// ChildWindow.actionPerformed.
		super.actionPerformed(e);
	}
}
