/*
 * Tree node for a project. It builds the node's action items and popup menu from the user's client
 * rights, then sends menu commands to add, edit, delete, export, build-generation, module and
 * reserved-token handlers. actionPerformed looks up the first selected tree node's DataObject and
 * works on that object, while edit and delete get the whole selection. Deletion asks for
 * confirmation, closes the open data windows of the selected nodes, then removes their data
 * objects in one call.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.windowsChildWindows.ReservedTokensWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class ProjectNode extends NodeItem implements ActionListener {

	/**
	 * Project icon with the delete overlay. Both the Delete action item and the Delete popup entry
	 * use it.
	 */
	private ImageIcon nodeImageIconDelete;

	/**
	 * Action command strings. actionPerformed compares most of them to the event's command without
	 * regard to case.
	 */
	public static final String ACTION_ADD_FOLDER = "add_folder";
	public static final String ACTION_ADD_STRING_FOLDER = "add_string_folder";
	public static final String ACTION_ADD_CUSTOM_FOLDER = "add_custom_folder";
	public static final String ACTION_ADD_EXPORT_FOLDER = "add_export_folder";
	public static final String ACTION_ADD_BUILD_GENERATOR_FOLDER = "add_bg_folder";
	public static final String ACTION_ADD_FONT_FOLDER = "add_font_folder";
	public static final String ACTION_ADD_SUBTITLE_FOLDER = "add_subtitle_folder";
	public static final String ACTION_ADD_CONTENT_FOLDER = "add_content_folder";

	public static final String ACTION_RESERVED_TOKENS = "reserved_tokens";

	public static final String ACTION_ACTIVATE_MODULE = "activate_module";

	public static final String ACTION_REFRESH = "refresh";
	public static final String ACTION_EDIT_PROJECT = "edit_project";
	public static final String ACTION_DELETE_PROJECT = "delete_project";

	public static final String ACTION_GENERATE_BUILD = "generate_build";

	public static final String ACTION_EXPORT_PROJECT = "export_project";

	public ProjectNode() {
		super(ResourceManager.RES_ICON_PROJECT);
		// This is built before the two initializers below because both read this field. In the
		// other order the Delete entries would get a null icon.
		nodeImageIconDelete = super.createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
		initializeActionItemsList();
		initializePopupMenu();
	}
	
	/**
	 * Each action item is added only if the user holds the matching right, so a user with none of
	 * the four rights gets an empty list.
	 */
	protected void initializeActionItemsList(){
		if(ClientRights.isRightEnabled("Delete Project")) this.actionItems.add(new ActionItem(nodeImageIconDelete,"Delete this Project",ACTION_DELETE_PROJECT,4));
		if(ClientRights.isRightEnabled("Edit Project")) this.actionItems.add(new ActionItem(nodeImageIcon,"Edit this Project",ACTION_EDIT_PROJECT,2));
		if(ClientRights.isRightEnabled("Generate Builds"))  this.actionItems.add(new ActionItem(ResourceManager.getResource(ResourceManager.RES_ICON_BUILD_EXPORTER_FT),"Generate Build Data",ACTION_GENERATE_BUILD,3));	
		if(ClientRights.isRightEnabled("Reserved Tokens")) this.actionItems.add(new ActionItem(nodeImageIcon,"Reserved Tokens",ACTION_RESERVED_TOKENS,2));
	}
	
	/**
	 * Menu order: Activate Module and a separator, the copy/paste/refresh entries, a separator,
	 * then Delete, Edit, Export and Reserved Tokens. Each entry is guarded by its right, and
	 * Export is shown only to the root administrator.
	 */
	@Override
	protected void initializePopupMenu() {

		if(ClientRights.isRightEnabled("Activate Module")){
		  menu.addMenuItem("Activate Module...", ACTION_ACTIVATE_MODULE, this, ResourceManager.RES_ICON_NEW, null, 3);
		  menu.addSeparator();
		}

		if (ClientRights.isRightEnabled("Edit Project")) {
			createCopyAndPasteRefreshMenuItems(menu, false, false, false, true);
		} else {
			createCopyAndPasteRefreshMenuItems(menu, false, false, false, true);			
		}
		menu.addSeparator();
		if (ClientRights.isRightEnabled("Delete Project")) {
			menu.addMenuItem("Delete Project...", ACTION_DELETE_PROJECT, this,
							nodeImageIconDelete, null, 4);
		}
		if (ClientRights.isRightEnabled("Edit Project")) {
			// Edit is bound to E plus the platform's menu shortcut modifier, which is Ctrl+E on
			// most systems and Command+E on macOS.
			menu.addMenuItem("Edit Project...", ACTION_EDIT_PROJECT, this,
							nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, 
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 2);
		}
		
		if (ApplicationEngine.isRootAdministrator()) {
			menu.addMenuItem("Export Project...", ACTION_EXPORT_PROJECT, this, ResourceManager.RES_ICON_EXPORT, null, 1);
		}
		if(ClientRights.isRightEnabled("Reserved Tokens")){
			menu.addSeparator();
			menu.addMenuItem("Reserved Tokens...", ACTION_RESERVED_TOKENS, this,ResourceManager.RES_ICON_FUNCTION, null, 2);
		}

	}

	/**
	 * The project's DataObject gets its own data id as its project id. The add actions in
	 * actionPerformed later pass that value on through getProjectId(). A node with no loaded
	 * DataObject is skipped.
	 */
	@Override
	public void refreshNode(NodeData nodeData){
		
		DataObject parent = DataController.getDataObject(nodeData.getDataId());
		if(parent == null) return;

		parent.setProjectId(parent.getDataId());
	}

	@Override
	public boolean deleteData(List<NodeData> selectedNodes){

		// The confirmation dialog is placed over an open data window if there is one, otherwise
		// over the desktop.
		Component c = ApplicationEngine.getDesktop().getAnOpenedDataWindow();
		if (c == null) {
			c = ApplicationEngine.getDesktop();
		}

		int res = ApplicationEngine.getDesktop().showYesNoDialog(
			    ApplicationEngine.getLocalText("DELETE_PROJECT"),
			    ApplicationEngine.getLocalText("DELETE_PROJECT_INFO"), c);

			// Result 0 goes on to delete. Result 1 or any other value returns false and leaves the
			// data untouched.
			switch (res) {
			case 0: {

				// Windows are closed for every selected node, not just the first, and before the
				// data objects are removed.
				for(int i=0;i<selectedNodes.size();i++){
					NodeData nodeData = selectedNodes.get(i);
					ApplicationEngine.getDesktop().closeChildDataWindow(nodeData.getDataId(), true);
				}

                List<DataObject> dataObjects = new ArrayList<DataObject>();				

				for(int i=0;i<selectedNodes.size();i++){				
					NodeData data = selectedNodes.get(i);
					DataObject parentProject = DataController.getDataObject(data.getDataId());
		            dataObjects.add(parentProject);
				}
				// All selected projects are removed in a single call, and that call's result is
				// returned.
				return DataController.deleteDataObjects(dataObjects);
			}
			
			case 1: {return false;}
		
			}
		return false;
	}

	/**
	 * Opens a new reserved-tokens window, owned by the desktop, for the given project id.
	 */
	private static void openReservedTokensWindow(String projectId){
		ReservedTokensWindow reservedTokensWindow = new ReservedTokensWindow(ApplicationEngine.getDesktop(),projectId);
		reservedTokensWindow.setVisible(true);
	}

	/**
	 * Sends an ExportProject task to the server over the project's own connection, filtered by
	 * project id and the user's client type. A project without a loaded DataObject sends nothing.
	 */
	public void exportProject(NodeData nodeData){
		String projectId = nodeData.getDataId();
		DataObject dataObject = DataController.getDataObject(projectId);
		if(dataObject == null) return;
		ServerConnection dataObjectConnection = dataObject.getConnectionManager().getConection();
		MapleExecution mapleExecution = dataObjectConnection.createExecution();

		MapleStatement mapleStatement = mapleExecution.createStatement();
		mapleStatement.setStatementType(MapleStatement.StatementTypes.TASK);
		mapleStatement.setTaskName("ExportProject");
		mapleStatement.setObjectName("Project");
		// No object fields are requested, so the two where fields alone select what is exported.
		mapleStatement.setObjectFields(null);
		
		mapleStatement.createWhereField(Repository.PROJECT_ID, projectId);
		// Concatenating with an empty string turns the client type into its text form.
		mapleStatement.createWhereField(Repository.CLIENT_TYPE, ApplicationEngine.getUserClientType()+"");		

		boolean en = dataObjectConnection.executeStatement(mapleExecution);
		if(!en) return;

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String action = e.getActionCommand();
		
		// Nothing runs if the selection is null or empty, or if the first node's DataObject is not
		// loaded. All three cases return before the wait cursor is set.
		List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
		if (selectedNodes == null) {
			return;
		}

		if (selectedNodes.size() == 0) {
			return;
		}

		// Only the first selected node drives the add, export, build, module and reserved-token
		// actions. Edit and delete take the whole list.
		NodeData nodeData = selectedNodes.get(0);
		DataObject selectedDataObject = DataController.getDataObject(nodeData.getDataId());
		if (selectedDataObject == null) {
			return;
		}

		// The wait cursor stays on while the chosen handler runs and is reset after the dispatch.
		ApplicationEngine.setCursorWait(null);

		// Each add action creates a folder under the selected project. The third argument gives
		// the folder's content type, and the last is the project id read from the DataObject.
		if (action.equalsIgnoreCase(ACTION_ADD_STRING_FOLDER)) {
			addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_STRING, selectedDataObject.getProjectId());
		} else if (action.equalsIgnoreCase(ACTION_ADD_FOLDER)) {
			addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_UNSPECIFIED, selectedDataObject.getProjectId());
		} else if (action.equalsIgnoreCase(ACTION_ADD_EXPORT_FOLDER)) {
				addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_EXPORT_TEMPLATE, selectedDataObject.getProjectId());
		} else if (action.equalsIgnoreCase(ACTION_ADD_CUSTOM_FOLDER)) {
				addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_CUSTOM, selectedDataObject.getProjectId());
		} else if (action.equalsIgnoreCase(ACTION_ADD_BUILD_GENERATOR_FOLDER)) {
			addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_BUILD_GENERATOR, selectedDataObject.getProjectId());
		} else if (action.equalsIgnoreCase(ACTION_ADD_FONT_FOLDER)) {
			addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_FONT, selectedDataObject.getProjectId());
		} else if (action.equalsIgnoreCase(ACTION_ADD_CONTENT_FOLDER)) {
			addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_CONTENT, selectedDataObject.getProjectId());
			
		} else if (action.equalsIgnoreCase(ACTION_EDIT_PROJECT)) {
			editData(selectedNodes);
		} else if (action.equalsIgnoreCase(ACTION_DELETE_PROJECT)) {
			deleteData(selectedNodes);
		} else if (action.equalsIgnoreCase(ACTION_EXPORT_PROJECT)) {
			exportProject(nodeData);
		} else if (action.equalsIgnoreCase(ACTION_GENERATE_BUILD)) {
			// Build data is generated through the ProjectManager entry for this project id.
			ProjectManager.getProject(selectedDataObject.getProjectId()).generateBuildData();
		} else if (action.equals(ACTION_ACTIVATE_MODULE)) {
			ApplicationEngine.activateModule(selectedDataObject);
		} else if (action.equals(ACTION_RESERVED_TOKENS)) {
			openReservedTokensWindow(selectedDataObject.getProjectId());
		} 		

		ApplicationEngine.setCursorNormal(null);
		
	}

}
