package com.galdevia.client.snapshotDataClasses;

import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DialogueCharacterData;
import com.galdevia.server.common.maple.MapleDataset;

import javax.swing.ImageIcon;

/**
 * Snapshot data class for dialogue character data
 * 
 * @see DialogueCharacterData
 */
public class DialogueCharacterSnapshot extends SnapshotData {

	/**
	 * This caches only the custom avatar. The built-in type icons are fetched again on every call.
	 */
	private ImageIcon cachedIcon = null;
	
	/**
	 * Constructor
	 * 
	 * @param dataObject the data object in the data controller that the snapshot data belongs to
	 */
	public DialogueCharacterSnapshot(DataObject dataObject) {
		super(dataObject, new DialogueCharacterData());
	}
	
	/**
	 * Populate the snapshot data with the dataset provided
	 * @param dataset a dataset to be used for populating
	 */
	@Override
	public void populateFromDataSet(MapleDataset dataset) {
		// The cache is cleared after repopulating, so a changed icon content id takes effect on
		// the next getCharacterIcon.
		super.populateFromDataSet(dataset);
		
		// Make sure to recreate cached icon the next time we need it if we have populated from dataset
		cachedIcon = null;
	}
	
	/**
	 * @return The ID of the dialogue character
	 */
	public String getCharacterId() {
		return dataFields.getDataField(Repository.DIALOGUE_CHARACTER_ID).getValue();
	}
	
	/**
	 * @return The name of the dialogue character as set by the user
	 */
	public String getCharacterName() { 
		return dataFields.getDataField(Repository.DIALOGUE_CHARACTER_NAME).getValue();
	}
	
	/**
	 * @return The type of the character (this determines which 
	 * icon to use in the character dialogue).
	 * 0 = Female
	 * 1 = Male
	 * 2 = Place holder character (for conflicting/duplicate/no character assignments)
	 * 3 = Female marked for deletion
	 * 4 = Male marked for deletion
	 */
	public int getCharacterType() {
		return dataFields.getDataField(Repository.DIALOGUE_CHARACTER_TYPE).getValueInt();
	}
	
	/**
	 * @return The general user specified description of the selected character
	 */
	public String getCharacterDescription() {
		return dataFields.getDataField(Repository.DIALOGUE_CHARACTER_DESCRIPTION).getValue();
	}
	
	/**
	 * @return The accent of the character
	 */
	public String getCharacterAccent() {
		return dataFields.getDataField(Repository.DIALOGUE_CHARACTER_ACCENT).getValue();
	}
	
	/**
	 * @return Any custom user notes for the selected character
	 */
	public String getCharacterNotes() {
		return dataFields.getDataField(Repository.DIALOGUE_CHARACTER_NOTES).getValue();
	}
	
	/**
	 * The to String value will return the name of the character
	 * @return The name of the character
	 */
	@Override
	public String toString() {
		return getCharacterName();
	}
	
	/**
	 * Return the icon image for the character
	 * this could either be the user defined icon, or the generic male/female
	 */
	public ImageIcon getCharacterIcon() {
		ImageIcon icon = null;

		// first let's check if the user has specified a custom avatar for this character
		String iconContentId = dataFields.getDataField(Repository.DIALOGUE_CHARACTER_ICON_CONTENT_ID).getValue();
		// An empty icon content id bypasses the cache and uses the type icon.
		if (!iconContentId.equals("")) {
			// we have a custom avatar registered... look if it exists in the system
			// if so we will use it, if not we will use the default generic icon

			if (cachedIcon != null) {
				// The cached icon is reused as long as the id is non-empty. Only
				// populateFromDataSet clears it.
				return cachedIcon;
			}
			
			// If the content is unmanaged or has no bytes, nothing is cached and the default is
			// used. The lookup is retried on the next call.
			if (DataController.isDataObjectManaged(iconContentId)) {
				DataObject contentDataObject = DataController.getDataObject(iconContentId);
				byte[] imageData = ContentManager.getContentAsBytes(contentDataObject);
				if (imageData != null) {
					cachedIcon = new ImageIcon(imageData);
					return cachedIcon;
				}
			}
		}
		
		// no user specified stuff, so let's get the default
		int characterType = getCharacterType();
		ImageIcon imageIcon;
		
		// A type outside 0–4 leaves icon null, and null is returned.
		switch(characterType) {
			case Repository.CHARACTER_TYPE_FEMALE: 
				// female
				icon = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_FEMALE);
				break;
			case Repository.CHARACTER_TYPE_MALE: 
				// male
				icon = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_MALE);
				break;
			case Repository.CHARACTER_TYPE_THING: 
				// this is for failed character assignments
				icon = ResourceManager.getResource(ResourceManager.RES_ICON_DEBUG);
				break;
				
			case Repository.CHARACTER_TYPE_FEMALE_NO_MODEL: 
				// female with a delete overlay
				imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_FEMALE);
				// Types 3 and 4 reuse the type 0 and 1 icons, with the delete overlay added.
				icon = GuiUtil.createOverlayIcon(imageIcon, ResourceManager.RES_ICON_OVERLAY_DELETE.intValue());
				break;
			case Repository.CHARACTER_TYPE_MALE_NO_MODEL: 
				// male with a delete overlay
				imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_MALE);
				icon = GuiUtil.createOverlayIcon(imageIcon, ResourceManager.RES_ICON_OVERLAY_DELETE.intValue());
				break;
		}
		return icon;
	}
}
