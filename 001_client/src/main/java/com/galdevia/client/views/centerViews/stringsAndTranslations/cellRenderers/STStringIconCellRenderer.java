/*
 * Renders the leading icon of a string or translation row, with no text. The base icon is the
 * string icon, or its added variant for rows marked as added. A parent folder other than the
 * center view's selected folder switches the base to the remote-string icon, and a managed
 * dialogue character replaces it with the character's portrait. A locked or edited overlay then
 * goes on top. Portraits also widen column 0 of the data and filter tables and raise row heights
 * through the maximum height shared in STDefaultCellRenderer.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.DialogueCharacterSnapshot;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class STStringIconCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Upper bound, in pixels, for row heights set from character portraits.
	 */
	private final int MAX_CELL_HEIGHT=140;
	
	private ImageIcon stringIcon;
	private ImageIcon stringAddedIcon;

	/**
	 * Each overlay is kept with the base icon it was built from, and built again when a row needs
	 * it on another base icon.
	 */
	private ImageIcon iconEditedBySelf = null;
	private ImageIcon iconEditedByOther = null;
	private ImageIcon iconLocked = null;
	private ImageIcon iconEditedBySelfBase = null;
	private ImageIcon iconEditedByOtherBase = null;
	private ImageIcon iconLockedBase = null;
	private ImageIcon iconRemoteString = null;

	
	protected final StringCenterView centerView;
	
	private Color defaultBackgroundColor;
	private Color defaultForegroundColor;
	
	
	public STStringIconCellRenderer(StringCenterView centerView)
	{
		super();
		this.centerView=centerView;
		
		// The plain icon and its added and remote variants are built once here and reused for
		// every row.
		stringIcon = ResourceManager.getResource(ResourceManager.RES_ICON_STRING);
		stringAddedIcon = GuiUtil.createOverlayIcon(stringIcon, ResourceManager.RES_ICON_ADD_TINY);
		iconRemoteString = GuiUtil.createOverlayIcon(stringIcon, ResourceManager.RES_ICON_REMOTE_STRING);
		defaultForegroundColor = this.getForeground();
		defaultBackgroundColor = this.getBackground();
	}
	

		  @Override
		public Component getTableCellRendererComponent(JTable table, Object value, 	boolean isSelected, boolean hasFocus, int row, int column)
		    {
			  
			  // Empty text is passed so the cell shows only the icon.
			  Component component = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		
			  if(!STDefaultCellRenderer.initializeRowProperties(row, table)) return component;
			  
			//Get DataObject
		    	 DataFieldTable tblTable = ((DataFieldTable.WrappedTable)table).getDataFieldTable();
		    	 // Get Datafield Table Row
		    	 DataFieldRow dataFieldRow = tblTable.getDataFieldRow(row);
		    	 
		    	 String dataId;
		    	// get translationId dataField
		    	 MapleDataField dataField = dataFieldRow.getDataField(Repository.TRANSLATION_ID.getName());
		    	// if null take string data 
		    	 	if (dataField==null)
		    		{
		    		 dataId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();
		    		}
		    	 	else
		    	 	{
		    	 	dataId = dataField.getValue();
		    	 	}
		    	 	
		    	STDefaultCellRenderer.setCellColor(tblTable,component,defaultForegroundColor,defaultBackgroundColor, true, isSelected, row, column);
			    	 
		  	 	 	
		    	 // get DataObject for dataId
	    		DataObject dataObject;
	    	 	// Ids not held by DataController are looked up among the center view's unsaved
	    	 	// objects.
	    	 	if(DataController.isDataObjectManaged(dataId))
	    	 	{
	    	 		dataObject = DataController.getDataObject(dataId);
	    	 	}
	    	 	else
	    	 	{		  
	    	 		dataObject=centerView.getUnsavedDataObject(dataId);
	    	 	}
		    	   
		    	// Rows marked as added start from the added variant, other rows from the plain
		    	// string icon.
		    	ImageIcon ic = dataFieldRow.isAdded()?stringAddedIcon:stringIcon;
  	 	
	    		 if(dataObject!=null)
	    		 {
		    			DataObject folderDataObject=dataObject.getParentDataObject();
		    			
		    			boolean isRemoteString = false;
		         		// The parent folder is compared by reference with the selected folder; a
		         		// string in another folder gets the remote icon, which replaces the added
		         		// variant.
		         		if (folderDataObject!=null&&folderDataObject!=centerView.getSelectedFolderDataObject())
		         		{
		         			ic= iconRemoteString;
		         			isRemoteString=true;
		         		}
		        		
		        		//character icon
		        		
		    			String characterId = dataObject.getDataValue(Repository.DIALOGUE_CHARACTER_ID);
		    			// A non-empty character id known to DataController swaps the base icon for
		    			// the portrait, and the remote overlay is then built again on that
		    			// portrait each time such a row paints.
		    			if(!characterId.equals("")&& DataController.isDataObjectManaged(characterId))
		    			{
		    				ic = renderCharacterIcon( characterId,tblTable,row,isSelected);
		    				if(isRemoteString)
		    				{
		    					ic = GuiUtil.createOverlayIcon(ic, ResourceManager.RES_ICON_REMOTE_STRING);
		    				}
		    				
		    			}
	    				// A row without edit rights gets only the locked overlay, even if it is
	    				// also edited.
	    				if (!dataObject.getAccessRights().getEditRight())
	    				{
	    					// A cached overlay is reused only while its base is the same object.
	    					// Two rows with the plain icon share one build, but rows that
	    					// alternate between a portrait and the plain icon rebuild the overlay
	    					// on every paint.
	    					if (iconLocked==null || iconLockedBase!=ic)
	    					{
	    						iconLockedBase = ic;
	    						iconLocked = GuiUtil.createOverlayIcon(ic, ResourceManager.RES_ICON_LOCKED_OVERLAY);
	    					}
	    					ic = iconLocked;
	    				}
	    				else if(dataObject.getStatus() == Repository.DATA_STATE_EDITED)
	    				{
	    					// Self versus other is decided by comparing the connection manager's
	    					// getSecId with the object's getModifiedBy.
	    					if (dataObject.getConnectionManager().getSecId().equals(dataObject.getModifiedBy()))
	    					{
	    						if (iconEditedBySelf==null || iconEditedBySelfBase!=ic)
	    						{
	    							iconEditedBySelfBase = ic;
	    							iconEditedBySelf = GuiUtil.createOverlayIcon(ic, ResourceManager.RES_ICON_EDITED_BY_SELF);
	    						}
	    						ic = iconEditedBySelf;
	    					}
	    					else
	    					{
	    						if (iconEditedByOther==null || iconEditedByOtherBase!=ic)
	    						{
	    							iconEditedByOtherBase = ic;
	    							iconEditedByOther = GuiUtil.createOverlayIcon(ic, ResourceManager.RES_ICON_EDITED_BY_OTHER);
	    						}
	    						ic = iconEditedByOther;
	    					}
	    				}
	    			
	    		 }
	    		 if(component instanceof JLabel)
	    		 {
	    			((JLabel)component).setIcon(ic);
	    		 }
		    	return component;
		    }
   
		  
		  /**
			 * returns Character picture for given character
			 */
			private ImageIcon renderCharacterIcon(String characterId,DataFieldTable tblTable,int row, boolean isSelected)
			{
				// Returns the character's portrait and, as side effects, fixes column 0 of both
				// tables to the portrait's width and grows the row's height.
				ImageIcon ic=null;
				
				DataObject characterDataObject = DataController.getDataObject(characterId);
		 
		 		DialogueCharacterSnapshot character = (DialogueCharacterSnapshot)characterDataObject.getSnapshotData();
		 		
		 		ic = character.getCharacterIcon();
		 		
		 		
		 		
					// set column with dynamicly to the width of the caracter icon width
		 			int  width = ic.getIconWidth();
		 			
		 			
		 			// getWidth is this renderer's width from its last layout. Only a wider
		 			// portrait causes a resize, and only when column 0's minimum width differs.
		 			// Setting min, max and preferred to the same value fixes the column at exactly
		 			// that width.
		 			if(width>getWidth())
		 			{
		 				if(tblTable.getColumn(0).getMinWidth()!=width)
		 				{
		 					DataFieldTable filterTable =this.centerView.getFilterTable();
		 					//update filter table
		 					if(filterTable!=null)
		 					{
		 						filterTable.getColumn(0).setMinWidth(width);
		 						filterTable.getColumn(0).setMaxWidth(width);
		 						filterTable.getColumn(0).setPreferredWidth(width);
		 					}
		 					
		 					//update data table
		 					tblTable.getColumn(0).setMinWidth(width);
		 					tblTable.getColumn(0).setMaxWidth(width);
		 					tblTable.getColumn(0).setPreferredWidth(width);
		 				}
		 			}
					// set row height to height of icon
					int heightWanted=ic.getIconHeight();
					// The shared maximum grows to the tallest portrait seen and is capped at
					// MAX_CELL_HEIGHT: a 180-pixel portrait first sets it to 180, then to 140, and
					// the row to 140.
					if(heightWanted>STDefaultCellRenderer.getCurrentCellRendererMaxHeight())
					{
						STDefaultCellRenderer.setCurrentCellRendererMaxHeight(heightWanted);
					}
					if(STDefaultCellRenderer.getCurrentCellRendererMaxHeight()>MAX_CELL_HEIGHT)
					{
						STDefaultCellRenderer.setCurrentCellRendererMaxHeight(MAX_CELL_HEIGHT);
						tblTable.setRowHeight(row,MAX_CELL_HEIGHT);
					}
					// Rows only grow here. A 64-pixel maximum raises a 20-pixel row to 64, and
					// because the maximum is shared, later rows with smaller portraits are raised
					// to 64 too.
					if(STDefaultCellRenderer.getCurrentCellRendererMaxHeight()>tblTable.getRowHeight(row))
					{
						tblTable.setRowHeight(row,STDefaultCellRenderer.getCurrentCellRendererMaxHeight());
					}
					return ic;
			}
		  
}
