/*
 * Represents a project's build module in the system tree and offers two commands that create
 * folders beneath it: one for build generators and one for shared build file templates. Both the
 * action items and the popup entries send their commands to actionPerformed. That method takes the
 * first selected node as the parent and creates the folder in that node's project through
 * NodeItem's addData.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.server.common.Repository;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ImageIcon;

public class ModuleBuildNode extends NodeItem implements ActionListener
{
	/**
	 * Both add commands use action type 3 in the action items and in the menu entries.
	 */
	public static final String ACTION_ADD_BUILD_GENERATOR_FOLDER   = "add_build_generator_folder";
	public static final String ACTION_ADD_BUILD_FILE_TEMPLATE_FOLDER= "add_file_template_folder";
	
	
	/*====================================================================================
	 * method: constructor
	 *=================================================================================*/
	public ModuleBuildNode() 
	{
		// Here the popup menu is built before the action items; the two initializers write
		// separate collections, so neither depends on the other.
		super( ResourceManager.RES_ICON_MODULE_BUILD );
		
		//Initialize PopupMenu and Item Actionlist
		initializePopupMenu();
		initializeActionItemsList();
	}
	 

	/*====================================================================================
	 * method: initializeActionItemsList
	 *=================================================================================*/
	protected void initializeActionItemsList()
	{
		// The action items show the plain folder icons from ResourceManager, while the popup
		// entries below use the same icons with the add overlay.
		ImageIcon      icon;
		
		//Images for the action items
		icon= ResourceManager.getResource( ResourceManager.RES_ICON_FOLDER_BUILD_GENERATOR );
		this.actionItems.add( new ActionItem( icon, "Create Build Generator Folder", ACTION_ADD_BUILD_GENERATOR_FOLDER, 3 ) );
		icon= ResourceManager.getResource( ResourceManager.RES_ICON_FOLDER_BUILD_FT );
		this.actionItems.add( new ActionItem( icon, "Create Build File Template Folder", ACTION_ADD_BUILD_FILE_TEMPLATE_FOLDER, 3 ) );
	}
	
	/*====================================================================================
	 * method: initializePopupMenu
	 *=================================================================================*/
	protected void initializePopupMenu()
	{
		ImageIcon      icon;
		
		//Images for the popupMenu
		icon           = createOverlayIcon( ResourceManager.RES_ICON_FOLDER_BUILD_GENERATOR, ResourceManager.RES_ICON_OVERLAY_ADD );
		this.menu.addMenuItem( "Create Build Generator Folder...", ACTION_ADD_BUILD_GENERATOR_FOLDER, this, icon, null, Integer.valueOf( 3 ) );
		
		icon           = createOverlayIcon( ResourceManager.RES_ICON_FOLDER_BUILD_FT, ResourceManager.RES_ICON_OVERLAY_ADD );
		// This menu label includes "Shared", unlike the action item label for the same command.
		this.menu.addMenuItem( "Create Shared Build File Template Folder...", ACTION_ADD_BUILD_FILE_TEMPLATE_FOLDER, this, icon, null, Integer.valueOf( 3 ) );
	}

	 
	/*====================================================================================
	 * method: actionPerformed
	 *=================================================================================*/
	public void actionPerformed( ActionEvent e ) 
	{
		String            actionCommand;
		List<NodeData>    selectedNodes;
		NodeData          nodeData;
		DataObject        dataObject;
		
		actionCommand = e.getActionCommand();
		// No wait cursor is shown around these commands, unlike most other node types.
		selectedNodes = ApplicationEngine.getSelectedTreeNodes();
		if( selectedNodes == null ) return;
		if( selectedNodes.size() == 0 ) return;
		
		nodeData      = selectedNodes.get( 0 );
		dataObject    = DataController.getDataObject( nodeData.getDataId() );
		// A missing data object for the first selected node ends the command silently, because its
		// project id is needed below.
		if( dataObject == null ) return;
		
		//Handling the menu commands
		if( actionCommand.equalsIgnoreCase( ACTION_ADD_BUILD_GENERATOR_FOLDER ) ) 
		{
			// The new folder is created under the first selected node with that node's project id,
			// so it belongs to the same project; DomainNode passes null in this position.
			addData( nodeData.getDataId() , Repository.DATA_TYPE_ID_FOLDER , Repository.DATA_TYPE_ID_BUILD_GENERATOR, dataObject.getProjectId() );
		}
		else
		if( actionCommand.equalsIgnoreCase( ACTION_ADD_BUILD_FILE_TEMPLATE_FOLDER ) ) 
		{
			addData( nodeData.getDataId() , Repository.DATA_TYPE_ID_FOLDER , Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, dataObject.getProjectId() );
		}
	}
}
