/*
 * Represents a project language in the system tree. Its icon is the flag for the language's
 * country code, and its label is the data name, shown bold and in brackets for the source
 * language; it offers edit and delete. Deleting refuses any selection that includes the source
 * language. Otherwise it removes the selected languages, waits for DataController to refresh, and
 * rebuilds the views of the project that owned the first selected language.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.server.common.Repository;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class LanguageNode extends NodeItem implements ActionListener
{
	public static final String ACTION_EDIT_LANGUAGE    = "edit_language";
	public static final String ACTION_DELETE_LANGUAGE  = "delete_language";

	private ImageIcon nodeImageIconDelete;

	
	/*====================================================================================
	 * method: constructor
	 *=================================================================================*/
	public LanguageNode() 
	{
		super( ResourceManager.RES_ICON_LANGUAGE );

		// Created before the initializers run because both read it for their delete entry.
		nodeImageIconDelete = createOverlayIcon( this.iconResId , ResourceManager.RES_ICON_OVERLAY_DELETE );
		
		//Initialize ActionItemsList and PopupMenu 
		initializeActionItemsList();
		initializePopupMenu();
	}
	 
	/*====================================================================================
	 * method: initializeActionItemsList
	 *=================================================================================*/
	protected void initializeActionItemsList()
	{
		this.actionItems.add( new ActionItem( this.nodeImageIcon, "Edit this Language", ACTION_EDIT_LANGUAGE, 2 ) );
		this.actionItems.add( new ActionItem( this.nodeImageIconDelete, "Delete this Language", ACTION_DELETE_LANGUAGE, 4 ) );
		
	}
	
	/*====================================================================================
	 * method: initializePopupMenu
	 *=================================================================================*/
	protected void initializePopupMenu()
	{
		// Unlike the other node types, only the last of the four flags is true here.
		this.createCopyAndPasteRefreshMenuItems( this.menu, false, false, false, true );
		
		this.menu.addMenuItem( "Edit Language..."  ,ACTION_EDIT_LANGUAGE, this, this.nodeImageIcon  , KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ), Integer.valueOf( 2 ) );
		this.menu.addMenuItem( "Delete Language...",ACTION_DELETE_LANGUAGE, this, nodeImageIconDelete, null, Integer.valueOf( 4 ) );
	}
	
	
	/*====================================================================================
	 * method: getImageIcon
	 *=================================================================================*/
	public ImageIcon getImageIcon( NodeData nodeData ) 
	{
		DataObject              dataObject;
		LanguageSnapshot        projectLanguage;
		
		if( nodeData == null ) return nodeImageIcon;
		dataObject = DataController.getDataObject( nodeData.getDataId() );
		if( dataObject == null ) return nodeImageIcon;
		
		// The cast requires that a language node's data object carries a LanguageSnapshot.
		projectLanguage = (LanguageSnapshot)dataObject.getSnapshotData();
		
		// The flag replaces the language icon rather than being overlaid on it; without node data
		// or a data object the plain language icon is used instead.
		return ResourceManager.getFlagIcon( projectLanguage.getCountryCode() );
	}
	
	/*====================================================================================
	 * method: refreshNode
	 *=================================================================================*/
	public void refreshNode( NodeData nodeData ) 
	{
		String                  name;
		DataObject              dataObject;
		LanguageSnapshot        projectLanguage;
		
		//Try to find if the language is a source language and make it bold
		dataObject = DataController.getDataObject( nodeData.getDataId() );
		// A missing data object leaves the current node name unchanged.
		if( dataObject == null ) return;
		projectLanguage = (LanguageSnapshot)dataObject.getSnapshotData();

		if( projectLanguage.isSourceLanguage() == true )
		{
			// For a source language named "English" the label becomes
			// "<html><b>[English]</b></html>", which Swing renders as bold bracketed text; other
			// languages show the plain data name.
			name = "<html><b>[" + dataObject.getDataName() + "]</b></html>";
			nodeData.setNodeName( name );
		}
		else
		{
			nodeData.setNodeName( dataObject.getDataName() );
		}
	}
	
	 
	/*====================================================================================
	 * method: actionPerformed
	 *=================================================================================*/
	public void actionPerformed( ActionEvent e ) 
	{
		String            actionCommand;
		List<NodeData>    selectedNodes;
		DataObject        dataObject;
		Project           project;

		actionCommand = e.getActionCommand();
		selectedNodes = ApplicationEngine.getSelectedTreeNodes();
		if( selectedNodes == null ) return;
		if( selectedNodes.size() == 0 ) return;
		
		// The first selected node's data object supplies the project id used again after the
		// delete.
		dataObject    = DataController.getDataObject( selectedNodes.get( 0 ).getDataId() );
		// These returns come before the wait cursor is set, so no cursor needs restoring on them.
		if( dataObject == null ) return;
		
		//Show wait cursor
		ApplicationEngine.setCursorWait( null );
		
		//Handling the menu commands
		if( actionCommand.equalsIgnoreCase( ACTION_EDIT_LANGUAGE ) )
		{
			// Edit receives the whole selection and leaves the project views as they are.
			editData( selectedNodes );
		}
		else
		if( actionCommand.equalsIgnoreCase( ACTION_DELETE_LANGUAGE ) )
		{
			//Do not delete the source language
			boolean containsSourceLanguage = false;
			// Every selected node is checked, so one source language anywhere in the selection
			// blocks the delete of all of them; nodes without a data object count as non-source,
			// and this check reads the IS_SOURCE_LANGUAGE data field while refreshNode reads the
			// snapshot's flag.
			for( NodeData selectedNode : selectedNodes )
			{
				DataObject selectedObject = DataController.getDataObject( selectedNode.getDataId() );
				if( selectedObject != null && selectedObject.getDataField( Repository.IS_SOURCE_LANGUAGE ).getValueBool() == true ) containsSourceLanguage = true;
			}
			if( containsSourceLanguage == true )
			{
				ApplicationEngine.getDesktop().outputMessageBox( "Error in delete", "The Source Language can not be deleted!" );
			}
			else
			{
				//Delete Node from tree and data from repository
				deleteData( selectedNodes );
				// Waiting for the refresh to finish before rebuilding lets the rebuilt project
				// views see the data as it stands after the delete.
				DataController.refreshAndWait( );

				//Redraw the project views
				project = ProjectManager.getProject( dataObject.getProjectId() );
				// Views are rebuilt only on this delete path, never after a refused delete or an
				// edit.
				project.initializeProjectViews();
			}
		}
		//Restore normal cursor
		ApplicationEngine.setCursorNormal( null );
	};
}
