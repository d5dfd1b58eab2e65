/*
 * Places the audio module node in the system tree with its module icon; its popup-menu initializer
 * and its action handler contain no statements, and it adds no action items.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ModuleAudioNode extends NodeItem implements ActionListener
{
	/*====================================================================================
	 * method: constructor
	 *=================================================================================*/
	public ModuleAudioNode() 
	{
		// The icon resource id goes to NodeItem, from which the other node types read it back as
		// iconResId and nodeImageIcon.
		super( ResourceManager.RES_ICON_MODULE_AUDIO );
		
		//Initialize PopupMenu 
		initializePopupMenu();
	}
	 
	/*====================================================================================
	 * method: initializePopupMenu
	 *=================================================================================*/
	protected void initializePopupMenu()
	{
	
	}

	 
	/*====================================================================================
	 * method: actionPerformed
	 *=================================================================================*/
	public void actionPerformed( ActionEvent e ) 
	{
	}
}
