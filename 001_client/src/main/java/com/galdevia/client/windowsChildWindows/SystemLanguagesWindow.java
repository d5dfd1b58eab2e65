/*
 * Shows the server's SystemLanguage records in an editable table and writes the user's edits back.
 * The constructor builds the panel, then getData clears the table and fills it from one GET
 * execution, while the initializing flag keeps that first load from marking the window as changed.
 * The Add and Remove buttons change only the local table, and tableChanged or the add branch flags
 * unsaved data. saveData turns the table's removed, added and updated rows into DELETE, INSERT and
 * UPDATE statements and sends them in a single execution. On success it marks the table as saved.
 * A nested renderer draws a flag icon in the first column from each row's country code.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Registered as listener on its own table and on both buttons; of the table events only
 * tableChanged does anything, and button clicks arrive in actionPerformed.
 */
public class SystemLanguagesWindow extends ChildWindow implements DataFieldTable.DataFieldTableListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The window size is passed to the ChildWindow constructor, and WINDOW_WIDTH also drives the x
	 * positions in createMainTab.
	 */
	private static final int WINDOW_WIDTH = 580;
	private static final int WINDOW_HEIGHT = 300;

	private JPanel pnlMain;
	private DataFieldTable tableSysLanguages;
	private JButton btnAdd;
	private JButton btnRemove;
	private ConnectionManager connectionManager = null;
	/**
	 * True only while the constructor runs, so rows added by the first getData do not flag the
	 * window as changed.
	 */
	private boolean initializing = true;
	
	
	/************************************************************************************/
	/************************************************************************************/
	/* CONSTRUCTOR																		*/
	/************************************************************************************/
	/************************************************************************************/
	public SystemLanguagesWindow(ConnectionManager connectionManager){
		super("System Languages", WINDOW_WIDTH, WINDOW_HEIGHT);
		this.connectionManager = connectionManager;
		// initializeWindow has to run before getData, because getData fills tableSysLanguages and
		// createMainTab is what creates it.
		initializeWindow();
		getData();
		// Cleared only after the first load; from here on, tableChanged sets the changed flag.
		initializing = false;
	}

	
	/************************************************************************************/
	/************************************************************************************/
	/* INITIALIZATION																	*/
	/************************************************************************************/
	/************************************************************************************/
	private void initializeWindow(){
        
		//set the icon for the frame
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SYSTEM_LANGUAGES));

		// Builds pnlMain, which must exist before it is added to the content pane below.
		createMainTab();
		
		//add panels
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		// pnlBottom and rescaler are not declared in this class, so they are inherited from
		// ChildWindow.
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
       
	}
	
	private void createMainTab(){

		// y tracks the next free vertical position in the absolute (null) layout.
		int y = 5;
		int width = WINDOW_WIDTH;
		
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		JLabel[] lblInfo = GuiUtil.newBigLabel(5, y, width, "System Languages", pnlMain);
		rescaler.addComponent(lblInfo[0], true, false, false, false);
		y = y + 20;
		
		//the system languages table
		tableSysLanguages = new DataFieldTable();
		// With width 580 the table spans x 5 to 475, which leaves room for the buttons at x 480.
		tableSysLanguages.setBounds(5, y, width - 110, 200);
		
		// The column order fixes the indexes used elsewhere: 0 key (flag), 1 name, 2 language, 3
		// country. FlagIconRenderer reads the country by index 3.
		tableSysLanguages.addColumn(Repository.KEY, "", 30, false);
		tableSysLanguages.addColumn(Repository.SYSTEM_LANGUAGE_NAME, "Language Name", 300, true);
		tableSysLanguages.addColumn(Repository.LANGUAGE_CODE, "Language", 70, false);
		tableSysLanguages.addColumn(Repository.COUNTRY_CODE, "Country", 70, false);
		
		//for flag icons
		tableSysLanguages.setupDefaultCellRenderers();
		// Column 0 shows no text, only the flag. The min and max widths pin it at 30 pixels.
		tableSysLanguages.setCellRenderer(0, new FlagIconRenderer());
		tableSysLanguages.getColumn(0).setMinWidth(30);
		tableSysLanguages.getColumn(0).setMaxWidth(30);
		tableSysLanguages.setPopupMenu(null);
		
		tableSysLanguages.addTableListener(this);

		rescaler.addComponent(tableSysLanguages, true, true, false, false);
		pnlMain.add(tableSysLanguages);
		y = y + 190;
		
		btnAdd = new JButton();
		// x = 580 - 100 = 480, five pixels to the right of the table's edge.
		btnAdd.setBounds(width - 100, 30, 80, 20);
		btnAdd.setText("Add...");
		btnAdd.setActionCommand("add");
		btnAdd.addActionListener(this);
		rescaler.addComponent(btnAdd, false, false, true, false);
		pnlMain.add(btnAdd);

		btnRemove = new JButton();
		btnRemove.setBounds(width - 100, 55, 80, 20);
		btnRemove.setText("Remove");
		btnRemove.setActionCommand("remove");
		btnRemove.addActionListener(this);
		rescaler.addComponent(btnRemove, false, false, true, false);
		pnlMain.add(btnRemove);
		
		// Non-root administrators do not see Remove; Add stays visible for everyone.
		if(ApplicationEngine.isRootAdministrator() == false){
			btnRemove.setVisible(false);
		}
		
		// y ends at 5 + 20 + 190 = 215, so the preferred size is 580 by 215.
		Dimension preferredSize = new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);
	}
	
	
	/************************************************************************************/
	/************************************************************************************/
	/* GET AND SAVE DATA																*/
	/************************************************************************************/
	/************************************************************************************/
	public boolean getData(){
		
		// Cleared first so that calling getData again reloads the rows rather than appending
		// duplicates.
		tableSysLanguages.clearTable();
		
		ServerConnection connection = connectionManager.getConection();
		MapleExecution execution = connection.createExecution();
		
		//get all system languages from the server
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.GET); 
		statement.setObjectName("SystemLanguage");
		statement.setObjectFields(null);
		statement.setWhereFields(null);
		if(connection.executeStatement(execution)){
			//retrieve return
			MapleResultset firstResultset = execution.firstResultset();
			// A successful execution that returns no result set leaves the table empty.
			if(firstResultset != null){
				for(int i = 0; i < firstResultset.getDatasets().size(); i++){
					MapleDataset dataset = firstResultset.getDatasets().get(i);
					String cntryCode = dataset.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
					String lngCode = dataset.getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
					String sysLngName = dataset.getDataField(Repository.SYSTEM_LANGUAGE_NAME.getName()).getValue();
					// Each dataset is rebuilt into a declaration holding only name, language code
					// and country code, in that order, before it is added as a row.
					DataObjectDeclaration dataObject = new DataObjectDeclaration(null);
					dataObject.declareDataField(Repository.SYSTEM_LANGUAGE_NAME, sysLngName);
					dataObject.declareDataField(Repository.LANGUAGE_CODE, lngCode);
					dataObject.declareDataField(Repository.COUNTRY_CODE, cntryCode);
					tableSysLanguages.addRow(true, false, dataObject.getDataFields());					
				}//for(...
			}
		}
		//output the execution messages
		ApplicationEngine.getOutputter().outputResultMessages(execution);
		
		return true;
	}
	
	public boolean saveData(){
		
		// All statements below are queued on this one execution and sent together by the single
		// executeStatement call.
		ServerConnection connection = connectionManager.getConection();
		MapleExecution execution = connection.createExecution();
		
		List<DataFieldRow> rows;
		
		//removed rows
		rows = tableSysLanguages.getRemovedRows();
		for(int i = 0; i < rows.size(); i++){
			String cntryCode = rows.get(i).getDataField(Repository.COUNTRY_CODE.getName()).getValue();
			String lngCode = rows.get(i).getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.DELETE); 
			statement.setObjectName("SystemLanguage");
			statement.setObjectFields(null);
			statement.createWhereField(Repository.COUNTRY_CODE, cntryCode);
			statement.createWhereField(Repository.LANGUAGE_CODE, lngCode);
		}
		
		//added rows
		rows = tableSysLanguages.getAddedRows();
		for(int i = 0; i < rows.size(); i++){
			String sysLngName = rows.get(i).getDataField(Repository.SYSTEM_LANGUAGE_NAME.getName()).getValue();
			String cntryCode = rows.get(i).getDataField(Repository.COUNTRY_CODE.getName()).getValue();
			String lngCode = rows.get(i).getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.INSERT); 
			statement.setObjectName("SystemLanguage");
			statement.createObjectField(Repository.COUNTRY_CODE, cntryCode);
			statement.createObjectField(Repository.LANGUAGE_CODE, lngCode);
			statement.createObjectField(Repository.SYSTEM_LANGUAGE_NAME, sysLngName);
			statement.setWhereFields(null);
		}
		
		//updated rows
		rows = tableSysLanguages.getUpdatedRows();
		for(int i = 0; i < rows.size(); i++){
			String sysLngName = rows.get(i).getDataField(Repository.SYSTEM_LANGUAGE_NAME.getName()).getValue();
			String cntryCode = rows.get(i).getDataField(Repository.COUNTRY_CODE.getName()).getValue();
			String lngCode = rows.get(i).getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.UPDATE);
			statement.setObjectName("SystemLanguage");
			statement.createObjectField(Repository.SYSTEM_LANGUAGE_NAME, sysLngName);
			statement.createWhereField(Repository.COUNTRY_CODE, cntryCode);
			statement.createWhereField(Repository.LANGUAGE_CODE, lngCode);
		}
		
		//execute the execution
		if(connection.executeStatement(execution)){
			// Runs only on success. On failure neither call runs, so the window keeps reporting
			// unsaved data.
			tableSysLanguages.setDataSaved();
			setDataChanged(false);
			
			//drop the cached system languages in the Application Engine
			ApplicationEngine.removeSystemLanguages(connectionManager);
		}
		
		//output the execution messages
		ApplicationEngine.getOutputter().outputResultMessages(execution);
		
		return true;
	}


	/************************************************************************************/
	/************************************************************************************/
	/* EVENTS 																*/
	/************************************************************************************/
	/************************************************************************************/

	public void nodesDropped(DataFieldTable dataFieldTable,List<NodeData> nodes){

	}

	/**
	 * Table changes during the constructor's load are ignored because initializing is still true;
	 * after that, any reported change flags unsaved data.
	 */
	public void tableChanged(DataFieldTable dataFieldTable) {
		if(initializing == false){
			setDataChanged(true);
		}
	}

	public void tableRequestOpen(DataFieldTable dataFieldTable,	List<DataFieldRow> rows) {

	}

	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent mouseEvent) {

	}

	public void tableRowSelected(DataFieldTable dataFieldTable,	DataFieldRow row) {
		
	}

	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
		
	}

	public void tableClicked(DataFieldTable dataFieldTable,	MouseEvent mouseEvent) {
		
	}

	/**
	 * Control buttons.
	 */
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		
		// The dialog is read right after it is constructed, so it has already completed by the
		// time isCanceled is checked.
		if (command.equals("add")){

			//display the AddSystemLanguageDialog
			AddSystemLanguageDialog addSystemLanguageDialog = new AddSystemLanguageDialog(this);
			if(addSystemLanguageDialog.isCanceled() == false){
				//verify if this language code and country code already exists
				List<DataFieldRow> sysLngRows = tableSysLanguages.getRows();
				// Duplicates are judged by the language and country code pair together. With an
				// existing row de/DE, de/AT passes this check but de/DE is rejected.
				for(int i = 0; i < sysLngRows.size(); i++){
					DataFieldRow sysLngRow = sysLngRows.get(i);
					String lngCode = sysLngRow.getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
					String cntryCode = sysLngRow.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
					if(lngCode.equals(addSystemLanguageDialog.getLanguageCode()) &&
							cntryCode.equals(addSystemLanguageDialog.getCountryCode())){
						ApplicationEngine.getOutputter().outputMessageBox("Information", 
								"This language and country code already exists!");
						return; //stop here
					}
				}//for(...
				
				//verify if the SystemLanguageName does not already exist
				if(tableSysLanguages.isValueInColumn(Repository.SYSTEM_LANGUAGE_NAME, addSystemLanguageDialog.getLanguageName()) == true){
					ApplicationEngine.getOutputter().outputMessageBox("Information", 
							"This language name already exists! Please select another one.");
					return;
				}
				
				//add it to the table
				DataObjectDeclaration dataObject = new DataObjectDeclaration(null);
				dataObject.declareDataField(Repository.SYSTEM_LANGUAGE_NAME, addSystemLanguageDialog.getLanguageName());
				dataObject.declareDataField(Repository.LANGUAGE_CODE, addSystemLanguageDialog.getLanguageCode());
				dataObject.declareDataField(Repository.COUNTRY_CODE, addSystemLanguageDialog.getCountryCode());
				// Fields are declared in the same order as in getData.
				tableSysLanguages.addRow(false, false, dataObject.getDataFields());
				// The window is marked changed directly here, not through tableChanged.
				setDataChanged(true);
			}
			addSystemLanguageDialog.dispose();
		}
		else if(command.equals("remove")){
			// Only the local table changes here; the server sees the removal when saveData sends
			// the DELETE.
			tableSysLanguages.removeSelectedRows();
		}
	
		// Every command, including add and remove, is also passed on to ChildWindow's handler.
		super.actionPerformed(evt);
	}

	
	/******************************************************************************/
	/******************************************************************************/
	/* CUSTOM CELL RENDERER														  */
	/******************************************************************************/
	/******************************************************************************/
	protected class FlagIconRenderer extends DefaultTableCellRenderer {
	

		private static final long serialVersionUID = 1L;

		/**
		 * Override the getTableCellRendererComponent method.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// An empty string is passed as the value, so the key in column 0 never appears as text
			// and only the icon shows.
			super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row,
					column);

			// Reads column 3, the country column in the order set in createMainTab; a row with
			// country FR gets ResourceManager.getFlagIcon("FR").
			String cntryCode = table.getValueAt(row, 3).toString();
			this.setIcon(ResourceManager.getFlagIcon(cntryCode));

			// The renderer returns itself, so one instance is reused to paint every cell of the
			// column.
			return this;
		}

	}
	
	
}
