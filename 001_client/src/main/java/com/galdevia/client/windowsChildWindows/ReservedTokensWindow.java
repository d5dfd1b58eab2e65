/*
 * Shows a modal dialog that lists a project's reserved tokens in a table and lets the user add or
 * delete them. The table is filled once, at construction, from the project's in-memory token list.
 * Add sends an INSERT and Delete sends a DELETE for the "ReservedToken" object over the host
 * server connection. Only when that statement succeeds are the table row and the project's token
 * list changed, so local state follows what the server accepted. Clicking a row copies its values
 * into the entry fields; Add is enabled while the begin-token field has text, and Delete when a
 * row is selected.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.reservedToken.ReservedToken;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The dialog is its own listener for all three event sources: button actions, edits to the
 * begin-token field, and events from the token table.
 */
public class ReservedTokensWindow extends JDialog implements ActionListener, DocumentListener, DataFieldTable.DataFieldTableListener{
	private static final long serialVersionUID = 1L;
	
	//Button actions
	private static final String ACTION_ADD_TOKEN = "add_token";
	private static final String ACTION_DELETE_TOKEN = "delete_token";
	
	private static final int WINDOW_WIDTH = 900;
	private static final int WINDOW_HEIGHT = 420;
	/**
	 * Used both as the height of buttons and as the vertical step from each label down to its text
	 * field.
	 */
	private static final int ROW = 20;

	private static final String ACTION_CLOSE = "close";

	private JPanel pnlMain;
	private JPanel pnlBottom;
	private JButton btnClose = null;
	private JButton btnAddToken = null;
	private JButton btnDeleteToken = null;
	private JTextField txtBeginToken;
	private JTextField txtEndToken;
	private JTextField txtDefaultLength;
	private JTextField txtDefaultPixelWidth;
	private JTextField txtDescription;
	
	private DataFieldTable tblTokens;
	
	private String projectId;
	private Project project;
	
	private boolean canceled = true;

	public ReservedTokensWindow(ClientDesktop desktop, String projectId) {
		super(desktop, "Add/delete Reserved Tokens", Dialog.ModalityType.APPLICATION_MODAL);
		this.projectId = projectId;
		// The project must be looked up before Initialize runs, because building the table panel
		// reads the project's reserved tokens during construction.
		this.project = ProjectManager.getProject(projectId);
		Initialize();
		setLocationRelativeTo(desktop);
	}

	/**
	 * The size is fixed and not resizable, because every child below is placed with absolute
	 * bounds that assume a 900 by 420 window.
	 */
	private void Initialize() {
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setResizable(false);
		
		createMainPanel();
		createBottomPanel();
		
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);

	}

	private void createBottomPanel() {
		// The panel has no layout manager, so the Close button needs explicit bounds; the
		// preferred height of 30 sets the height of the south strip under BorderLayout.
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 30));
		
		btnClose = new JButton();
		btnClose.setBounds(790, 5, 90, ROW);
		btnClose.setText("Close");
		btnClose.setActionCommand(ACTION_CLOSE);
		btnClose.addActionListener(this);
		btnClose.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnClose);
	}

	private void createMainPanel() {
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// Labels sit at y and their fields at y+ROW, across columns starting at x = 5, 135, 265,
		// 370 and 475.
		int y = 5;

		JLabel lblBeginToken = new JLabel("<html><b>Token:</b></html>");
		lblBeginToken.setBounds(5, y, 120, 20);
		pnlMain.add(lblBeginToken);
		txtBeginToken = new JTextField();
		txtBeginToken.setBounds(5, y+ROW, 120, 20);
		pnlMain.add(txtBeginToken);
		// Only the begin-token document is listened to, so whether Add is enabled depends on that
		// field alone; the other fields are optional.
		txtBeginToken.getDocument().addDocumentListener(this);
		
		
		JLabel lblEndToken = new JLabel("<html><b>End Token (Optional):</b></html>");
		lblEndToken.setBounds(135, y, 120, 20);
		pnlMain.add(lblEndToken);
		txtEndToken = new JTextField();
		txtEndToken.setBounds(135, y+ROW, 120, 20);
		pnlMain.add(txtEndToken);
		
		JLabel lblDefaultLength = new JLabel("<html><b>Length (Optional):</b></html>");
		lblDefaultLength.setBounds(265, y, 100, 20);
		pnlMain.add(lblDefaultLength);
		txtDefaultLength = new JTextField();
		txtDefaultLength.setBounds(265, y+ROW, 100, 20);
		pnlMain.add(txtDefaultLength);		
		
		JLabel lblDefaultPixelWidth = new JLabel("<html><b>Width (Optional):</b></html>");
		lblDefaultPixelWidth.setBounds(370, y, 100, 20);
		pnlMain.add(lblDefaultPixelWidth);
		txtDefaultPixelWidth = new JTextField();
		txtDefaultPixelWidth.setBounds(370, y+ROW, 100, 20);
		pnlMain.add(txtDefaultPixelWidth);		

		JLabel lblDescription = new JLabel("<html><b>Description:</b></html>");
		lblDescription.setBounds(475, y, 250, 20);
		pnlMain.add(lblDescription);
		txtDescription = new JTextField();
		txtDescription.setBounds(475, y+ROW, 250, 20);
		pnlMain.add(txtDescription);	
		
		// y becomes 25 here, so Add lines up with the row of text fields. After y+=25 below, y is
		// 50, so Delete's top matches the table panel's top at 50.
		y+=ROW;
		
		btnAddToken = new JButton();
		btnAddToken.setBounds(750, y, 100, ROW);
		btnAddToken.setText("Add");
		btnAddToken.setActionCommand(ACTION_ADD_TOKEN);
		btnAddToken.addActionListener(this);
		btnAddToken.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		// Add starts disabled until a begin token is typed, and Delete until a table row is
		// selected.
		btnAddToken.setEnabled(false);
		pnlMain.add(btnAddToken);	
		
		y+=25;
		
		btnDeleteToken = new JButton();
		btnDeleteToken.setBounds(750, y, 100, ROW);
		btnDeleteToken.setText("Delete");
		btnDeleteToken.setActionCommand(ACTION_DELETE_TOKEN);
		btnDeleteToken.addActionListener(this);
		btnDeleteToken.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		btnDeleteToken.setEnabled(false);
		pnlMain.add(btnDeleteToken);
		
		//Reserved token table panel
		JPanel pnlTokenTable = createTokenTablePanel();
		pnlMain.add(pnlTokenTable);
	}
	

	private JPanel createTokenTablePanel() {
		// The panel is made with a null layout and then switched to BorderLayout so the table
		// fills it. Because pnlMain has no layout manager, the bounds set at the end decide the
		// real size, not the preferred size.
		JPanel pnlTokenTable = new JPanel(null);
		pnlTokenTable.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlTokenTable.setLayout(new BorderLayout());
		pnlTokenTable.setPreferredSize(new Dimension(380, 320));
		
		tblTokens = new DataFieldTable();
		// Each column is keyed by a Repository field. Rows built in getDefinedTokens and
		// actionPerformed use the same field names via getName(), so the values land in the
		// matching columns.
		tblTokens.addColumn(Repository.RESERVED_TOKEN_BEGINTOKEN, "Begin token", 130, false);
		tblTokens.addColumn(Repository.RESERVED_TOKEN_ENDTOKEN, "End token", 130, false);
		tblTokens.addColumn(Repository.RESERVED_TOKEN_DEFAULT_LENGTH, "Length (chars)", 100, false);
		tblTokens.addColumn(Repository.RESERVED_TOKEN_DEFAULT_PIXEL_WIDTH, "Width (pixels)", 100, false);		
		tblTokens.addColumn(Repository.RESERVED_TOKEN_DESCRIPTION, "Description", 220, false);
			
		tblTokens.setupDefaultCellRenderers();
		
		tblTokens.setDropEnabled(true);
		tblTokens.setPopupMenu(null);
		tblTokens.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tblTokens.setGridVisible(true);
		tblTokens.setupDefaultCellRenderers();
		tblTokens.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);		
		tblTokens.addTableListener(this);

		
		pnlTokenTable.add(tblTokens, BorderLayout.CENTER);  
		
		//Get defined tokens
		getDefinedTokens();
		
		pnlTokenTable.setBounds(5, 50, 730, 300);
		return pnlTokenTable;		
	}

	/**
	 * For each token, a map from field name to MapleDataField is built and added as one row.
	 * Numeric length and width become strings through +"", for example 12 becomes "12".
	 */
	private void getDefinedTokens() {
		List<ReservedToken> tokenList = project.getReservedTokens();
		for (int i=0; i<tokenList.size(); i++){
			ReservedToken token = tokenList.get(i);
			Map<String, MapleDataField> tknMap = new HashMap<String, MapleDataField>();
			tknMap.put(Repository.RESERVED_TOKEN_BEGINTOKEN.getName(), new MapleDataField(Repository.RESERVED_TOKEN_BEGINTOKEN, token.getBeginToken()));
			tknMap.put(Repository.RESERVED_TOKEN_ENDTOKEN.getName(), new MapleDataField(Repository.RESERVED_TOKEN_ENDTOKEN, token.getEndToken()));
			tknMap.put(Repository.RESERVED_TOKEN_DEFAULT_LENGTH.getName(), new MapleDataField(Repository.RESERVED_TOKEN_DEFAULT_LENGTH, token.getDefaultLength()+""));
			tknMap.put(Repository.RESERVED_TOKEN_DEFAULT_PIXEL_WIDTH.getName(), new MapleDataField(Repository.RESERVED_TOKEN_DEFAULT_PIXEL_WIDTH, token.getDefaultPixelWidth()+""));			
			tknMap.put(Repository.RESERVED_TOKEN_DESCRIPTION.getName(), new MapleDataField(Repository.RESERVED_TOKEN_DESCRIPTION, token.getDescription()));
			
			tblTokens.addRow(false, false, tknMap);
		}
		
		
	}

	public boolean isCanceled() {
		return canceled;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if(actionCommand.equals(ACTION_CLOSE)){
			this.dispose();
		}//Table button add token
		else if(actionCommand.equals(ACTION_ADD_TOKEN)){
			//Get the token
			String beginToken = txtBeginToken.getText();
			String endToken = txtEndToken.getText();
			// The optional numeric fields are parsed here. The parsed ints, not the raw text, are
			// what gets sent, shown in the table and stored in the project.
			int defaultLength = StringUtility.stringToInteger(txtDefaultLength.getText());
			int defaultPixelWidth = StringUtility.stringToInteger(txtDefaultPixelWidth.getText());
			String description = txtDescription.getText();	
			
			//Send insert command to server
	        ConnectionManager conMgr = ApplicationEngine.getServerConnection(ApplicationEngine.getHostServerId());
			ServerConnection connection = conMgr.getConection();
			MapleExecution execution = connection.createExecution();
			
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.INSERT);
			statement.setObjectName("ReservedToken");
			// The project id ties the new token to this project. Deletion later matches on project
			// id plus begin token.
			statement.createObjectField(Repository.PROJECT_ID, projectId);
			statement.createObjectField(Repository.RESERVED_TOKEN_BEGINTOKEN, beginToken);
			statement.createObjectField(Repository.RESERVED_TOKEN_ENDTOKEN, endToken);
			statement.createObjectField(Repository.RESERVED_TOKEN_DEFAULT_LENGTH, defaultLength+"");		
			statement.createObjectField(Repository.RESERVED_TOKEN_DEFAULT_PIXEL_WIDTH, defaultPixelWidth+"");			
			statement.createObjectField(Repository.RESERVED_TOKEN_DESCRIPTION, description);		
			
			// On failure, this returns before the table or the project is touched, and the entered
			// text stays in the fields so the user can retry.
			if(!connection.executeStatement(execution)){
				return;
			}
			
			//Add to the client
			Map<String, MapleDataField> dataFields = new HashMap<String, MapleDataField>();
			dataFields.put(Repository.RESERVED_TOKEN_BEGINTOKEN.getName(), new MapleDataField(Repository.RESERVED_TOKEN_BEGINTOKEN, beginToken));
			dataFields.put(Repository.RESERVED_TOKEN_ENDTOKEN.getName(), new MapleDataField(Repository.RESERVED_TOKEN_ENDTOKEN, endToken));	
			dataFields.put(Repository.RESERVED_TOKEN_DEFAULT_LENGTH.getName(), new MapleDataField(Repository.RESERVED_TOKEN_DEFAULT_LENGTH, defaultLength+""));	
			dataFields.put(Repository.RESERVED_TOKEN_DEFAULT_PIXEL_WIDTH.getName(), new MapleDataField(Repository.RESERVED_TOKEN_DEFAULT_PIXEL_WIDTH, defaultPixelWidth+""));				
			dataFields.put(Repository.RESERVED_TOKEN_DESCRIPTION.getName(), new MapleDataField(Repository.RESERVED_TOKEN_DESCRIPTION, description));	
			// The new row mirrors exactly the values sent to the server.
			tblTokens.addRow(false, false, dataFields);

			
			//Add to the project
			project.addReservedToken(new ReservedToken(beginToken, endToken, defaultLength, defaultPixelWidth, description));
			
		}//Table button delete token
		else if(actionCommand.equals(ACTION_DELETE_TOKEN)){

			// Multiple selection is allowed, but only the first selected row is deleted; its begin
			// token is the key for the server and for the project.
			List<DataFieldRow> selectedRows = tblTokens.getSelectedDataFieldRows();
			if (selectedRows.isEmpty()){
				return;
			}
			DataFieldRow row = selectedRows.get(0);
			String beginToken = row.getDataField(Repository.RESERVED_TOKEN_BEGINTOKEN.getName()).getValue();
			
			//Send delete command to server
	        ConnectionManager conMgr = ApplicationEngine.getServerConnection(ApplicationEngine.getHostServerId());
			ServerConnection connection = conMgr.getConection();
			MapleExecution execution = connection.createExecution();
			
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.DELETE);
			statement.setObjectName("ReservedToken");
			statement.createWhereField(Repository.PROJECT_ID, projectId);
			statement.createWhereField(Repository.RESERVED_TOKEN_BEGINTOKEN, beginToken);
									
			// As with insert, a failed statement leaves the table and the project unchanged.
			if(!connection.executeStatement(execution)){
				return;
			}		
						
			//Update table
			tblTokens.removeRow(tblTokens.getSelectedRow());
			
			//Remove from the project
			project.removeReservedToken(beginToken);
		}
		

	}

	//Document Listener
	@Override
	public void changedUpdate(DocumentEvent e) {
		// All three document callbacks recompute from the current document length. Add tracks
		// whether the begin-token field is non-empty after typing, deleting, or a programmatic
		// setText such as the one in tableClicked.
		btnAddToken.setEnabled(e.getDocument().getLength() > 0);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		btnAddToken.setEnabled(e.getDocument().getLength() > 0);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		btnAddToken.setEnabled(e.getDocument().getLength() > 0);
	}

	/**
	 * The table listener interface requires these callbacks; this dialog reacts only to clicks,
	 * selection and row deletion.
	 */
	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt) {		
	}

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
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
		try{
			// The first selected row is copied back into the entry fields, so an existing token
			// can be used as the starting point for a new one.
			List<DataFieldRow> listOfRows = dataFieldTable.getSelectedDataFieldRows();	
			if (listOfRows.size()>0){
				DataFieldRow dataFieldRow = listOfRows.get(0);
				String beginToken = dataFieldRow.getDataField(Repository.RESERVED_TOKEN_BEGINTOKEN.getName()).getValue();
				String endToken = dataFieldRow.getDataField(Repository.RESERVED_TOKEN_ENDTOKEN.getName()).getValue();
				// Length and width are read as ints and turned back into text, so the fields show
				// the same number form that Add would send.
				int defaultLength = dataFieldRow.getDataField(Repository.RESERVED_TOKEN_DEFAULT_LENGTH.getName()).getValueInt();
				int defaultPixelWidth = dataFieldRow.getDataField(Repository.RESERVED_TOKEN_DEFAULT_PIXEL_WIDTH.getName()).getValueInt();
				String description = dataFieldRow.getDataField(Repository.RESERVED_TOKEN_DESCRIPTION.getName()).getValue();
				
				// Setting the begin-token text fires document events, which enables Add when the
				// token is non-empty.
				txtBeginToken.setText(beginToken);
				txtEndToken.setText(endToken);
				txtDefaultLength.setText(defaultLength+"");
				txtDefaultPixelWidth.setText(defaultPixelWidth+"");
				txtDescription.setText(description);			
			}
		}catch(Exception ex){
		}
	}

	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
		// Delete is disabled after a row is removed and re-enabled only when another row is
		// selected.
		btnDeleteToken.setEnabled(false);
	}

	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {
		btnDeleteToken.setEnabled(true);
	}
}
