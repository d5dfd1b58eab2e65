/*
 * Edits one user record in a child data window. It has a tab of account fields, a table of the
 * groups the user belongs to, and a view of the projects the user can reach. getData loads the
 * record, its group relations and its project relations, and sets the client-type combo from the
 * stored value. The constructor then decrypts the stored password into both password fields.
 * saveData encrypts the typed password into the data object before the base save runs. Only after
 * that save succeeds does it write group-relation deletes and inserts and the project relations.
 * The loadingData flag stops action events fired by code-driven component changes from being
 * treated as user edits.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DataTypeIconRenderer;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.projectManager.SystemLanguage;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.utils.Utils;
import com.galdevia.client.views.ProjectRelationsView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringEncrypter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Listens to its own group table and handles action events from the client-type combo, the
 * language combo and the send-credentials button. It is also registered as the key listener of
 * both password fields.
 */
public class UserWindow extends ChildDataWindow implements DataFieldTable.DataFieldTableListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the base constructor as the initial window size.
	 */
	private static final int WINDOW_WIDTH = 475;
	private static final int WINDOW_HEIGHT = 510;
	/**
	 * These action command strings are matched in actionPerformed to tell the two combo boxes and
	 * the send button apart.
	 */
	private static final String ACTION_SYS_LANG_CHANGED = "systemlanguagechanged";
	private static final String ACTION_CLIENT_CHANGED = "clientchanged";
	private static final String ACTION_SEND_USER_CREDENTIALS = "send_user_credentials";
	
	private JPanel pnlMain;
	private JTextField txtUserName;
	private JTextField txtFullName;
	private JPasswordField txtPassword;
	private JPasswordField txtConfirmPassword;
	private JTextField txtEmailAddress;
	private JButton btnSendCredentials;
	private JTextField txtDescription;
	private JCheckBox cbxMustChangePass;
	private JCheckBox cbxPassNeverExpire;
	private JCheckBox cbxHasRootAccess;
	private JTextField txtClientType;
	private JComboBox cboClientType;
	private JComboBox cboSystemLanguages;
	private JLabel lblSystemLanguage;
	private JTextField txtLanguageCode;
	private JTextField txtCountryCode;
	private JPanel pnlMemberOf;
	private DataFieldTable tableMemberOf;
	private JPanel pnlMemberOfProjectsView;
	private ProjectRelationsView viewProjectRelations;
	
	/**
	 * One instance decrypts the stored password in setPassword and encrypts it again in
	 * encryptPassword, so loading and saving use the same passphrase.
	 */
	private StringEncrypter encrypter = new StringEncrypter("ENCRYPTION_PASSPHRASE");
	/**
	 * True while createMainTab or getData fill components. actionPerformed returns right after the
	 * base handling in that state, so combo events caused by loading neither mark the data changed
	 * nor overwrite the language codes.
	 */
	private boolean loadingData = false;
	
	
	public UserWindow(DataObject selectedDataObject){
		super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);
		setObjectNameComponent(txtUserName);
		// When loading fails the window is flagged for disposal and returns early, so setPassword
		// and setInitialized are never reached.
		if (!getData()){
			disposeWindow = true;
			return;
		}
		// Runs after getData so the data object already holds the stored encrypted password.
		setPassword();
		super.setInitialized();
	}
	
	private void setPassword(){
		// Both fields get the same trimmed text, so validateData finds them equal right after
		// load.
		String password = encrypter.decrypt(getDataObject().getDataValue(Repository.USER_PASSWORD));
		txtPassword.setText(password.trim());
		txtConfirmPassword.setText(password.trim());
	}
	
	
	@Override
	protected void dataBindComponents(){
		// The password fields are not bound here. They are filled by setPassword and written back
		// through encryptPassword in saveData. txtClientType, txtLanguageCode and txtCountryCode
		// are never added to a panel; they carry the values that the two combo boxes set.
		dataBinder.addComponent(Repository.USER_NAME, txtUserName, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.USER_FULL_NAME, txtFullName, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.USER_EMAIL_ADDRESS, txtEmailAddress, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.USER_DESCRIPTION, txtDescription, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.USER_PASS_MUST_CHANGE, cbxMustChangePass, DataBinder.ComponentTypes.BOOLEAN_FIELD);
		dataBinder.addComponent(Repository.USER_PASS_NEVER_EXPIRES, cbxPassNeverExpire, DataBinder.ComponentTypes.BOOLEAN_FIELD);
		dataBinder.addComponent(Repository.USER_HAS_ROOT_ACCESS, cbxHasRootAccess, DataBinder.ComponentTypes.BOOLEAN_FIELD);
		dataBinder.addComponent(Repository.CLIENT_TYPE, txtClientType, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.LANGUAGE_CODE, txtLanguageCode, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.COUNTRY_CODE, txtCountryCode, DataBinder.ComponentTypes.TEXT_FIELD);
	}
	

	@Override
	protected void initializeWindow(){
		// The tabs are added in this order: user, group membership, then projects. The tabbed pane
		// fills the center and the base class's bottom panel sits south.
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_USER));
		createMainTab();
		createMemberOfTab();
		createProjectMemebersViewTab();
		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}
	
	private void createMainTab(){
		// Set before populateSystemLanguagesComboBox, because adding the first item to an empty
		// JComboBox selects it and fires an action event.
		loadingData = true;
		// The panel uses absolute layout. y is a running vertical offset, moved down after each
		// row of components.
		int y = 5;
		int width = 450;
		
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// Account Information
		JLabel[] lblInfo = GuiUtil.newBigLabel(5, y, width, "Account Information", pnlMain);
		rescaler.addComponent(lblInfo[0], true, false, false, false);
		y += 20;
		
		txtUserName = GuiUtil.newLabeledTextField(5, y, 170, 170, "User Name:", "", pnlMain, true, GuiUtil.txVERTICAL);
		// Input is capped at the repository column length, so the saved value cannot exceed the
		// stored field size.
		txtUserName.setDocument(new JTextFieldLimit(Repository.USER_NAME.getLength()));
		txtFullName = GuiUtil.newLabeledTextField(180, y, 240, 240, "Full Name:", "", pnlMain, true, GuiUtil.txVERTICAL);
		txtFullName.setDocument(new JTextFieldLimit(Repository.USER_FULL_NAME.getLength()));
		y += 40;
		
		JLabel lblPassword = new JLabel("<html><b>Password:</b></html>");
		lblPassword.setBounds(5, y, 170, 20);
		pnlMain.add(lblPassword);
		y += 20;
		
		txtPassword = new JPasswordField();
		txtPassword.setBounds(5, y, 170, 20);
		// Both password fields use the password column length as their input limit.
		txtPassword.setDocument(new JTextFieldLimit(Repository.USER_PASSWORD.getLength()));
		txtPassword.addKeyListener(this);
		pnlMain.add(txtPassword);
		y += 20;
		
		JLabel lblConfirmPassword = new JLabel("<html><b>Confirm Password:</b></html>");
		lblConfirmPassword.setBounds(5, y, 170, 20);
		pnlMain.add(lblConfirmPassword);
		y += 20;
		
		txtConfirmPassword = new JPasswordField();
		txtConfirmPassword.setBounds(5, y, 170, 20);
		txtConfirmPassword.setDocument(new JTextFieldLimit(Repository.USER_PASSWORD.getLength()));
		txtConfirmPassword.addKeyListener(this);
		pnlMain.add(txtConfirmPassword);
		y += 25;
		
		// User Information
		JLabel[] lblUserInfo = GuiUtil.newBigLabel(5, y, width, "User Information", pnlMain);
		rescaler.addComponent(lblUserInfo[0], true, false, false, false);
		y += 20;
		
		txtEmailAddress = GuiUtil.newLabeledTextField(5, y, 200, 200, "E-mail:", "", pnlMain, true, GuiUtil.txVERTICAL);
		y += 20;
		
		btnSendCredentials = new JButton("Send credentials");
		btnSendCredentials.setToolTipText("Send an e-mail with user credentials to the specified e-mail address.");
		btnSendCredentials.setBounds(220, y, 170, 20);
		btnSendCredentials.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_RIGHT));
		btnSendCredentials.setActionCommand(ACTION_SEND_USER_CREDENTIALS);
		btnSendCredentials.addActionListener(this);
		pnlMain.add(btnSendCredentials);
		y += 20;
		
		txtDescription = GuiUtil.newLabeledTextField(5, y, 380, 380, "User Description:", "", pnlMain, true, GuiUtil.txVERTICAL);
		y += 45;
		
		// Security
		JLabel[] lblSecurity = GuiUtil.newBigLabel(5, y, width, "Security", pnlMain);
		rescaler.addComponent(lblSecurity[0], true, false, false, true);
		y += 20;
		
		// All three checkboxes share the same position. The first two are hidden, so only the
		// root-access box can show in that slot, and setClientType decides its visibility.
		cbxMustChangePass = GuiUtil.newCheckBox(5, y, 270, "<html><b>User must change password on next logon</b></html>", true, true, pnlMain);
		cbxMustChangePass.setVisible(false);
		cbxPassNeverExpire = GuiUtil.newCheckBox(5, y, 270, "<html><b>Password never expires</b></html>", false, true, pnlMain);
		cbxPassNeverExpire.setVisible(false);
		cbxHasRootAccess = GuiUtil.newCheckBox(5, y, 270, "<html><b>User has root access</b></html>", false, true, pnlMain);
		y += 30;
		
		// Client Settings
		JLabel[] lblClientSettings = GuiUtil.newBigLabel(5, y, width, "Client Settings", pnlMain);
		rescaler.addComponent(lblClientSettings[0], true, false, false, false);
		y += 20;
		
		// Holds the client-type combo index as text for the data binder; setClientType writes it.
		txtClientType = new JTextField();
		JLabel lblClientType = new JLabel("<html><b>Client Type:</b></html>");
		lblClientType.setBounds(5, y, 80, 20);
		pnlMain.add(lblClientType);
		
		// The selected index is the client type value that gets stored. Index 0 makes validateData
		// reject the window.
		cboClientType = new JComboBox(Repository.CLIENT_TYPES);
		cboClientType.setActionCommand(ACTION_CLIENT_CHANGED);
		cboClientType.addActionListener(this);
		cboClientType.setBounds(5, y + 20, 130, 22);
		pnlMain.add(cboClientType);
		
		txtLanguageCode = new JTextField();
		txtCountryCode = new JTextField();
		// The label and its combo stay hidden until setSystemLanguageVisible finds the translator
		// client type selected.
		lblSystemLanguage = new JLabel("<html><b>Translator Language:</b></html>");
		lblSystemLanguage.setBounds(140, y, 150, 20);
		lblSystemLanguage.setVisible(false);
		pnlMain.add(lblSystemLanguage);
		y += 20;
		
		cboSystemLanguages = new JComboBox();
		cboSystemLanguages.setActionCommand(ACTION_SYS_LANG_CHANGED);
		cboSystemLanguages.addActionListener(this);
		cboSystemLanguages.setBounds(140, y, 250, 22);
		cboSystemLanguages.setVisible(false);
		pnlMain.add(cboSystemLanguages);
		// Filled while loadingData is still true, so the selection event from the first added item
		// is ignored.
		populateSystemLanguagesComboBox();
		y += 22;
		
		// The preferred height is the final y, so the scroll pane scrolls once the window is
		// shorter than the laid-out content.
		Dimension preferredSize = new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);
		JScrollPane spnMain = new JScrollPane(pnlMain);
		addTab("User", spnMain);
		loadingData = false;
	}
	
	private void populateSystemLanguagesComboBox(){
		// Adds a blank entry at index 0 and then the languages in list order, so combo index i+1
		// matches list index i. setSystemLanguageVisible and setSystemLanguage both rely on that
		// offset and on getSystemLanguages returning the same order on each call.
		List<SystemLanguage> systemLanguages = ApplicationEngine.getSystemLanguages(getDataObject().getConnectionManager());
		cboSystemLanguages.removeAllItems();
		cboSystemLanguages.addItem("");
		for (int i = 0; i < systemLanguages.size(); i++){
			cboSystemLanguages.addItem(systemLanguages.get(i).getLanguageName());
		}
	}
	
	private void createMemberOfTab(){
		int y = 5;
		int width = 450;
		
		pnlMemberOf = new JPanel(null);
		pnlMemberOf.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		JLabel[] lblMemberOf = GuiUtil.newBigLabel(5, y, width, "Member Of Group(s)", pnlMemberOf);
		rescaler.addComponent(lblMemberOf[0], true, false, false, false);
		y += 25;
		
		// Table
		tableMemberOf = new DataFieldTable(Repository.DATA_TYPE_ID_GROUP);
		tableMemberOf.setBounds(5, y, width, 200);
		
		tableMemberOf.addColumn(Repository.GROUP_ID, null, 0, false);
		tableMemberOf.addColumn(Repository.DATA_TYPE_ID, "", 30, false);
		tableMemberOf.addColumn(Repository.GROUP_NAME, "Group", 120, false);
		
		tableMemberOf.setupDefaultCellRenderers();
		// Column index 0 gets the type-icon renderer and is pinned to exactly 30 pixels wide.
		tableMemberOf.setCellRenderer(0, new DataTypeIconRenderer());
		
		tableMemberOf.getColumn(0).setMinWidth(30);
		tableMemberOf.getColumn(0).setMaxWidth(30);
		
		// Routes drops, changes and open requests on this table to nodesDropped, tableChanged and
		// tableRequestOpen below.
		tableMemberOf.addTableListener(this);
		rescaler.addComponent(tableMemberOf, true, true, false, false);
		pnlMemberOf.add(tableMemberOf);
		y += 190;
		
		String information = "<html>To make the user a member of a group, drag the group from the system tree into the table.<br> Right-click the table to remove one or many groups from the table.";
		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(5, y, width, 60);
		pnlMemberOf.add(lblInformation);
		rescaler.addComponent(lblInformation, true, false, false, true);
		y += 20;
		
		Dimension preferredSize = new Dimension(width, y);
		pnlMemberOf.setPreferredSize(preferredSize);
		addTab("Member Of Group(s)", new JScrollPane(pnlMemberOf));
	}
	
	private void createProjectMemebersViewTab(){
		int y = 5;
		int width = 450;
		
		pnlMemberOfProjectsView = new JPanel(null);
		pnlMemberOfProjectsView.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		JLabel[] lblEntryPoints = GuiUtil.newBigLabel(5, y, width, "User may access the following Project(s)", pnlMemberOfProjectsView);
		rescaler.addComponent(lblEntryPoints[0], true, false, false, false);
		y += 25;
		
		// The project view is given this window and loads and saves its own data when getData and
		// saveData call it.
		viewProjectRelations = new ProjectRelationsView("", this, null, false);
		viewProjectRelations.setBounds(5, y, width, 260);
		rescaler.addComponent(viewProjectRelations, true, true, false, false);
		pnlMemberOfProjectsView.add(viewProjectRelations);
		y += 210;
		
		Dimension preferredSize = new Dimension(width, y);
		pnlMemberOfProjectsView.setPreferredSize(preferredSize);
		addTab("Member of Project(s)", new JScrollPane(pnlMemberOfProjectsView));
	}
	
	@Override
	public boolean getData(){
		// Set first so the action event from cboClientType.setSelectedIndex below is ignored by
		// actionPerformed.
		loadingData = true;
		boolean result = super.getData();
		// New records skip relation loading and combo setup; only existing ones have relations to
		// fetch.
		if (result && !isNewData()){
			getUserGroupRelationData();
			viewProjectRelations.getData();
			Integer clientType = getDataObject().getDataField(Repository.CLIENT_TYPE.getName()).getValueInt();
			// The stored client type is used directly as the combo index. For example, a stored 2
			// selects the third entry, and setClientType then writes "2" back to txtClientType.
			cboClientType.setSelectedIndex(clientType.intValue());
			// Passing true keeps the stored root-access checkbox value instead of resetting it for
			// the client type.
			setClientType(true);
		}
		loadingData = false;
		return result;
	}
	
	@Override
	protected void setWindowEditable(boolean editable){
		// Extends the base editable state to the components that the data binder does not manage.
		super.setWindowEditable(editable);
		tableMemberOf.setEnabled(editable);
		txtPassword.setEnabled(editable);
		txtConfirmPassword.setEnabled(editable);
		cboClientType.setEnabled(editable);
		cboSystemLanguages.setEnabled(editable);
		viewProjectRelations.setEditable(editable);
	}
	
	private void getUserGroupRelationData(){
		// Clears the table first, so reloading does not duplicate rows.
		tableMemberOf.clearTable();
		ConnectionManager connectionManager = getDataObject().getConnectionManager();
		ServerConnection connection = connectionManager.getConection();
		MapleExecution execution = connection.createExecution();
		
		String userId = getDataObject().getDataId();
		MapleStatement statement = execution.createStatement();
		// Builds one GET on the user-group relation object, filtered only by this user's id. Null
		// object fields are passed rather than a field list.
		statement.setStatementType(MapleStatement.StatementTypes.GET);
		statement.setObjectName("UserGroupRelation");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.USER_ID, userId);
		
		if (connection.executeStatement(execution)){
			MapleResultset resultset = execution.firstResultset();
			if (resultset != null){
				for (int i = 0; i < resultset.getDatasets().size(); i++) {
					MapleDataset dataset = resultset.getDatasets().get(i);
					String groupId = dataset.getDataField(Repository.GROUP_ID.getName()).getValue();
					String name = dataset.getDataField(Repository.GROUP_NAME.getName()).getValue();
					Byte dataTypeId = Repository.DATA_TYPE_ID_GROUP;
					
					// Each dataset becomes a row with the group id as its key field, the fixed
					// group data type and the group name. These rows are added with the first flag
					// true, whereas nodesDropped passes false.
					DataObjectDeclaration row = new DataObjectDeclaration(null);
					row.declareDataField(Repository.GROUP_ID, true, false, groupId);
					row.declareDataField(Repository.DATA_TYPE_ID, false, false, dataTypeId.toString());
					row.declareDataField(Repository.GROUP_NAME, false, false, name);
					tableMemberOf.addRow(true, false, row.getDataFields());
				}
			}
		}
		// Result messages are reported whether or not the statement succeeded.
		ApplicationEngine.getOutputter().outputResultMessages(execution);
	}
	
	@Override
	public boolean saveData(){
		// The encrypted password goes into the data object before the base save, so the base save
		// writes it with the other fields.
		getDataObject().setDataValue(Repository.USER_PASSWORD, encryptPassword());
		boolean result = super.saveData();
		// Relations are written only after the user record itself has been saved.
		if (result) {
			if (isUserGroupRelationsChanged()){
				ConnectionManager connectionManager = getDataObject().getConnectionManager();
				ServerConnection connection = connectionManager.getConection();
				MapleExecution execution = connection.createExecution();
				// All group changes go into one execution. setDataSaved runs only when that
				// execution succeeds, so failed changes stay pending in the table.
				createStatementsForSavingRelations(execution);
				if (connection.executeStatement(execution)){
					tableMemberOf.setDataSaved();
				}
				ApplicationEngine.getOutputter().outputResultMessages(execution);
			}
			// Project relations are saved whether or not group relations changed or saved
			// successfully. Afterwards the user's node is selected in the tree.
			viewProjectRelations.saveData();
			ApplicationEngine.getDesktop().getTreeView().selectNode(getDataObject().getDataId(), true, false);
		}
		return result;
	}
	
	private boolean isUserGroupRelationsChanged(){
		
		// Returns true when any of the removed, added or updated row lists is non-empty. That lets
		// saveData skip the server round trip when the table is untouched.
		List<DataFieldRow> rowsRemoved = tableMemberOf.getRemovedRows();
		List<DataFieldRow> rowsAdded = tableMemberOf.getAddedRows();
		List<DataFieldRow> rowsUpdated = tableMemberOf.getUpdatedRows();
		if (rowsRemoved.size() == 0 && rowsAdded.size() == 0 && rowsUpdated.size() == 0){
			return false;
		}else {
			return true;
		}
	}
	
	private void createStatementsForSavingRelations(MapleExecution execution){
		// Deletes are queued before inserts in the same execution, and each relation is keyed by
		// user id plus group id. For example, removing group A and adding group B gives one DELETE
		// where USER_ID=u and GROUP_ID=A, then one INSERT with USER_ID=u and GROUP_ID=B.
		String userId = getDataObject().getDataId();
		
		List<DataFieldRow> rows = tableMemberOf.getRemovedRows();
		for (int i = 0; i < rows.size(); i++){
			String groupId = rows.get(i).getDataField(Repository.GROUP_ID.getName()).getValue();
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.DELETE);
			statement.setObjectName("UserGroupRelation");
			statement.setObjectFields(null);
			statement.createWhereField(Repository.USER_ID, userId);
			statement.createWhereField(Repository.GROUP_ID, groupId);
		}
		
		rows = tableMemberOf.getAddedRows();
		for (int i = 0; i < rows.size(); i++) {
			String groupId = rows.get(i).getDataField(Repository.GROUP_ID.getName()).getValue();
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.INSERT);
			statement.setObjectName("UserGroupRelation");
			statement.createObjectField(Repository.USER_ID, userId);
			statement.createObjectField(Repository.GROUP_ID, groupId);
			statement.setWhereFields(null);	
		}
	}
	
	
	/**
	 * DataFieldTableListener Methods
	 */
	@Override
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes){
		// Drops on other tables are ignored. A dropped node whose id is already in the GROUP_ID
		// column is skipped, so dropping an existing group, or the same group twice, adds nothing.
		if (dataFieldTable == tableMemberOf){
			for (int i = 0; i < droppedNodes.size(); i++) {
				NodeData nodeData = droppedNodes.get(i);
				
				if (!tableMemberOf.isValueInColumn(Repository.GROUP_ID, nodeData.getDataId())){
					Byte dataTypeId = Repository.DATA_TYPE_ID_GROUP;
					DataObjectDeclaration row = new DataObjectDeclaration(null);
					row.declareDataField(Repository.GROUP_ID, true, false, nodeData.getDataId());
					row.declareDataField(Repository.DATA_TYPE_ID, false, false, dataTypeId.toString());
					row.declareDataField(Repository.GROUP_NAME, false, false, nodeData.getNodeName());
					tableMemberOf.addRow(false, false, row.getDataFields());
				}
			}
		}
	}

	@Override
	public void tableChanged(DataFieldTable dataFieldTable){
		// Any change to the group table marks the window dirty and rechecks validity, because the
		// table is not part of the data binder.
		setDataChanged(true);
		validateData();
	}

	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows){
		// Looks up the data object for each selected row's group id and opens them together in
		// child windows.
		if (dataFieldTable == tableMemberOf){
			List<DataObject> dataObjects = new ArrayList<DataObject>();
			for (int i = 0; i < rows.size(); i++) {
				String dataId = rows.get(i).getDataField(Repository.GROUP_ID.getName()).getValue();
				DataObject dataObject = DataController.getDataObject(dataId);
				dataObjects.add(dataObject);
			}
			ApplicationEngine.getDesktop().openChildDataWindow(dataObjects);
		}
	}

	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent e) {}
	
	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {}
	
	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {}
	
	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {}

	
	private String encryptPassword(){
		// The typed text is brought to the password column's fixed length before encryption.
		String password = Utils.fixedLengthString(txtPassword.getText(), Repository.USER_PASSWORD.getLength());
		return encrypter.encrypt(password);
	}
	
	@Override
	public void validateData(){
		// The window is valid only when three things hold: the bound fields validate, the two
		// password fields match char for char, and a client type other than index 0 is chosen. Two
		// empty password fields count as matching.
		boolean valid = dataBinder.validateData();
		if (!Arrays.equals(txtPassword.getPassword(), txtConfirmPassword.getPassword())){
			valid = false;	
		}
		if (cboClientType.getSelectedIndex() == 0){
			valid = false;
		}
		setDataValid(valid);
	}
	
	@Override
	protected void clearWindow(){
		super.clearWindow();
		// Resetting the combo to index 0 leaves the window invalid until a client type is picked.
		cboClientType.setSelectedIndex(0);
	}
	
	private void setClientType(boolean init){
		// Copies the combo index into the hidden bound field and updates the translator language
		// controls.
		Integer selIndex = Integer.valueOf(cboClientType.getSelectedIndex());
		txtClientType.setText(selIndex.toString());
		
		setSystemLanguageVisible();
		
		// Administrator shows the root-access box and checks it on a user change. Developer and
		// localization manager show it and uncheck it on a user change. With init true, both keep
		// the loaded value. Any other type hides the box and clears it, even during init.
		if (selIndex.intValue() == Repository.CLIENT_ADMINISTRATOR){
			cbxHasRootAccess.setVisible(true);
			if (!init) cbxHasRootAccess.setSelected(true);
		} else if(selIndex.intValue() == Repository.CLIENT_DEVELOPER || selIndex.intValue() == Repository.CLIENT_LOC_MANAGER){
			cbxHasRootAccess.setVisible(true);
			if (!init) cbxHasRootAccess.setSelected(false);
		} else {
			cbxHasRootAccess.setVisible(false);
			cbxHasRootAccess.setSelected(false);
		}
	}
	
	private void setSystemLanguageVisible(){
		// For the translator type, this selects the combo entry whose language and country codes
		// match the hidden bound fields; i + 1 skips the blank entry. If nothing matches, the
		// selection is left as it was.
		boolean translator = cboClientType.getSelectedIndex() == Repository.CLIENT_TRANSLATOR;
		cboSystemLanguages.setVisible(translator);
		lblSystemLanguage.setVisible(translator);
		if (translator){
			List<SystemLanguage> systemLanguages = ApplicationEngine.getSystemLanguages(getDataObject().getConnectionManager());
			String languageCode = txtLanguageCode.getText();
			String countryCode = txtCountryCode.getText();
			
			for (int i = 0; i < systemLanguages.size(); i++) {
				SystemLanguage language = systemLanguages.get(i);
				if (languageCode.equals(language.getLanguageCode()) && countryCode.equals(language.getCountryCode())){
					cboSystemLanguages.setSelectedIndex(i + 1);
					return;
				}
			}
		}
	}
	
	private void setSystemLanguage(){
		List<SystemLanguage> systemLanguages = ApplicationEngine.getSystemLanguages(getDataObject().getConnectionManager());
		// Subtracting 1 undoes the blank first entry. Choosing the blank gives -1, which stores
		// empty language and country codes. Choosing combo item 3 stores the codes of list item 2.
		int index = cboSystemLanguages.getSelectedIndex() - 1;
		String languageCode = "";
		String countryCode = "";
		if (index > -1){
			SystemLanguage langauge = systemLanguages.get(index);
			languageCode = langauge.getLanguageCode();
			countryCode = langauge.getCountryCode();
		}
		txtLanguageCode.setText(languageCode);
		txtCountryCode.setText(countryCode);
	}
	
	@Override
	public void windowActivated(WindowEvent e){
		// The user name field gets focus each time the window is activated.
		super.windowActivated(e);
		txtUserName.requestFocusInWindow();
	}

	@Override
	public void actionPerformed(ActionEvent e){
		// The base class handles the event first, even while loading. Only this window's own
		// commands are suppressed by loadingData.
		super.actionPerformed(e);
		if (loadingData) return;

		String actionCommand = e.getActionCommand();
		
		if (actionCommand.equals(ACTION_CLIENT_CHANGED)){
			// Passing false lets the client type reset the root-access checkbox, unlike the load
			// path.
			setClientType(false);
			setDataChanged(true);
			validateData();
		} else if (actionCommand.equals(ACTION_SYS_LANG_CHANGED)){
			setSystemLanguage();
			setDataChanged(true);
			validateData();
		} else if (actionCommand.equals(ACTION_SEND_USER_CREDENTIALS)){
			// The creator's e-mail and full name come from the logged-in user's data object. Any
			// exception there leaves both null, and the contact paragraph is then left out. A
			// missing full name becomes an empty string.
			String userId = ApplicationEngine.getLoggedInUserId();
			
			String creatorsEmail = null;
			String creatorsFullName = null;
			
			//Get creator's email
			try {
				DataObject creatorUser = DataController.getDataObject(userId);
				creatorsEmail = creatorUser.getDataValue(Repository.USER_EMAIL_ADDRESS);
				creatorsFullName = creatorUser.getDataValue(Repository.USER_FULL_NAME);
				creatorsFullName = creatorsFullName == null ? "" : creatorsFullName;
			} catch (Exception e1) {
			}
			
			//Create text
			String text = "Hi there!\n\n"
					+ "A LocDirect user account has been created for you. "
					+ "Please use the following credentials to log in:\n\n"
					+ "User: "
					+ txtUserName.getText()
					+ "\n"
					+ "Password: "
					+ txtPassword.getText()
					+ "\n\n";
			// The contact paragraph depends only on the e-mail being found; an empty full name
			// still prints.
			if (creatorsEmail != null){
				text += "For more information on how to log in, please contact "
					+ creatorsFullName
					+ " ("
					+ creatorsEmail
					+ ") who created this account for you.\n\n";
			}
			text += "Thanks,\n" +
					"LocDirect";
			
			//Send e-mail
			ServerConnection connection = activeDataObject.getConnectionManager().getConection();
			ApplicationEngine.sendEmail(txtEmailAddress.getText(), "donotreply@mailer.example", "LocDirect", "LocDirect Credentials", text, connection);
			
			// The confirmation names the address taken from the e-mail field.
			ApplicationEngine.outputMessageBox(
					"E-mail sent", 
					"An e-mail with user credentials has been sent to " 
					+ txtEmailAddress.getText());
		}
	}
}
