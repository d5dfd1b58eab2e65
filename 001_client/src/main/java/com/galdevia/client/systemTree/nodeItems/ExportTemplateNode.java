/*
 * Represents a translation export template in the system tree and offers edit and delete. When the
 * client holds the "Export Translations" right it also offers a start-export action that opens
 * TranslationExportWizard over the selected templates. The node icon is computed per template: the
 * export icon overlaid with the country flag from the template's data, then with an edited or
 * locked marker chosen from the data object's status. Menu and action-item commands return to
 * actionPerformed, which applies them to the whole current tree selection.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.wizard.translationExportWizard.TranslationExportWizard;
import com.galdevia.server.common.Repository;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class ExportTemplateNode extends NodeItem implements ActionListener
{
	public static final String ACTION_EDIT_EXPORT_TEMPLATE  = "edit_et";
	public static final String ACTION_DELETE_EXPORT_TEMPLATE= "delete_et";
	public static final String ACTION_START_EXPORT          = "start_export";
	
	/**
	 * Export icon with the delete overlay; it is created in the constructor before the
	 * initializers, which both use it.
	 */
	private ImageIcon nodeImageIconDelete;

	
	/*====================================================================================
	 * method: constructor
	 *=================================================================================*/
	public ExportTemplateNode() 
	{
		super( ResourceManager.RES_ICON_EXPORT );
		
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
		//If we have the right do start the export add it 
		if( ClientRights.isRightEnabled( "Export Translations" ) )
		{
			// The right is checked here and again in initializePopupMenu, both during
			// construction, so the start action item and its menu entry are present or absent
			// together.
			this.actionItems.add( new ActionItem( this.nodeImageIcon, "Start Translation Export", ACTION_START_EXPORT, 3 ) );
		}
		
		this.actionItems.add( new ActionItem( this.nodeImageIcon, "Edit this Export Template", ACTION_EDIT_EXPORT_TEMPLATE, 2 ) );
		this.actionItems.add( new ActionItem( this.nodeImageIconDelete, "Delete this Export Template", ACTION_DELETE_EXPORT_TEMPLATE, 4 ) );
	}
	
	/*====================================================================================
	 * method: initializePopupMenu
	 *=================================================================================*/
	protected void initializePopupMenu()
	{
		//If we have the right do start the export add it 
		if( ClientRights.isRightEnabled( "Export Translations" ) )
		{
			this.menu.addMenuItem( "Start Translation Export...",ACTION_START_EXPORT, this, this.nodeImageIcon, null, Integer.valueOf( 3 ) );
		}
		this.menu.addSeparator();
		
		this.createCopyAndPasteRefreshMenuItems( this.menu, true, true, true, true );
		
		// Edit carries the platform menu shortcut plus E, the same key the other node types use
		// for their edit entries.
		this.menu.addMenuItem( "Edit Export Template...",ACTION_EDIT_EXPORT_TEMPLATE, this, this.nodeImageIcon  , KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ), Integer.valueOf( 2 ) );
		this.menu.addMenuItem( "Delete Export Template...",ACTION_DELETE_EXPORT_TEMPLATE, this, nodeImageIconDelete, null, Integer.valueOf( 4 ) );
	}

	
	/*====================================================================================
	 * method: getImageIcon
	 *=================================================================================*/
	public ImageIcon getImageIcon( NodeData nodeData ) 
	{
		ImageIcon  imageIconFlag;
		ImageIcon  imageIconResult;
		DataObject dataObject;
		String     countryCode;

		// Without node data, or without a data object in DataController, the plain export icon is
		// returned with no flag and no status marker.
		if( nodeData == null ) return nodeImageIcon;
		dataObject = DataController.getDataObject( nodeData.getDataId() );
		if( dataObject == null ) return nodeImageIcon;
		
		countryCode = dataObject.getDataValue( Repository.COUNTRY_CODE );
		
		//Now create the overlay with the flag icon
		//Add flag icon to the node
		imageIconFlag  = ResourceManager.getFlagIcon( countryCode );

		// The flag is layered onto the base icon first, so any status overlay added below sits on
		// top of both; a template edited by the current connection ends up as export icon, then
		// flag, then edited-by-self marker.
		imageIconResult= GuiUtil.createOverlayIcon(this.nodeImageIcon , imageIconFlag  );
		
		//Check if the export template is edited or locked
		if( dataObject.getStatus() == Repository.DATA_STATE_EDITED )
		{
			// The edit counts as this client's own when getSecId of the data object's connection
			// manager equals its getModifiedBy value; any other value yields the edited-by-other
			// marker.
			if( dataObject.getConnectionManager().getSecId().equals( dataObject.getModifiedBy() ) == true )
			{
				return createOverlayIcon( imageIconResult  , ResourceManager.RES_ICON_EDITED_BY_SELF  );
			}
			else
			{
				return createOverlayIcon( imageIconResult  , ResourceManager.RES_ICON_EDITED_BY_OTHER );
			}
		}
		else
		if( dataObject.getStatus() == Repository.DATA_STATE_LOCKED )
		{
			// Locked templates get the lock marker; every other status returns the flagged icon
			// without a status overlay.
			return createOverlayIcon( imageIconResult  , ResourceManager.RES_ICON_LOCKED_OVERLAY );
		}
		else
		{
			return imageIconResult;
		}
	}
	

	/*====================================================================================
	 * method: startTranslationExport
	 *=================================================================================*/
	private void startTranslationExport( List<NodeData>  selectedNodes )
	{
		List<DataObject>           listOfExportTemplates;
		DataObject                 dataObject;
		
		//Now create the objects for the wizard
		listOfExportTemplates = new ArrayList<DataObject>();
		// Selected nodes whose data object DataController cannot find are skipped, so the wizard
		// receives only the templates that resolved, which may be none.
		for( int i = 0; i < selectedNodes.size(); i++ )
		{
			dataObject = DataController.getDataObject( selectedNodes.get( i ).getDataId() );
			if( dataObject != null )
			{
				listOfExportTemplates.add( dataObject );
			}
		}
		
		//Start the wizard now
		TranslationExportWizard wizard= new TranslationExportWizard( ApplicationEngine.getDesktop(), listOfExportTemplates );
		// The wizard is parented to the application desktop and shown as soon as it is built.
		wizard.setVisible(true);
	}
	 
	 
	/*====================================================================================
	 * method: actionPerformed
	 *=================================================================================*/
	public void actionPerformed( ActionEvent e ) 
	{
		String            actionCommand;
		List<NodeData>    selectedNodes;
		
		actionCommand = e.getActionCommand();
		// Each branch hands all selected nodes to its handler, and the normal cursor is restored
		// after whichever branch ran, including when no command matched.
		selectedNodes = ApplicationEngine.getSelectedTreeNodes();
		
		//Show wait cursor
		ApplicationEngine.setCursorWait( null );
		
		//Handling the menu commands
		if( actionCommand.equalsIgnoreCase( ACTION_EDIT_EXPORT_TEMPLATE ) )
		{
			editData( selectedNodes );
		}
		else
		if( actionCommand.equalsIgnoreCase( ACTION_DELETE_EXPORT_TEMPLATE ) )
		{
			//Delete Node from tree and data from repository
			deleteData( selectedNodes );
		}
		else
		if( actionCommand.equalsIgnoreCase( ACTION_START_EXPORT ) )
		{
			startTranslationExport( selectedNodes );
		}
		
		//Restore normal cursor
		ApplicationEngine.setCursorNormal( null );
	};
}
