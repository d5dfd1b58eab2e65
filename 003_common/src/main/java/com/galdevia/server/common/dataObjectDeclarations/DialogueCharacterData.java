/*
 * Declares the DialogueCharacter data object. The character id is the only key, and name and type
 * are the only other required fields. Everything else is optional: icons, description, voice and
 * actor assignments with their settings, and descriptive notes. A new declaration therefore needs
 * just three values set before it is complete.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class DialogueCharacterData extends DataObjectDeclaration{
		
	public DialogueCharacterData(){
		super("DialogueCharacter");
	}
	
	protected void declareFields() {
		
		// Only this id is a key; the two icon fields below are optional content ids, so a
		// character may have no icon.
		declareDataField(Repository.DIALOGUE_CHARACTER_ID, true, true);
		declareDataField(Repository.DIALOGUE_CHARACTER_NAME, false, true);
        declareDataField(Repository.DIALOGUE_CHARACTER_TYPE, false, true);
		declareDataField(Repository.DIALOGUE_CHARACTER_ICON_CONTENT_ID, false,false);
		declareDataField(Repository.DIALOGUE_CHARACTER_ALT_ICON_CONTENT_ID, false,false);
		declareDataField(Repository.DIALOGUE_CHARACTER_DESCRIPTION, false,false);
		
		// Accent, notes, define, misc and custom are free-form optional fields.
		declareDataField(Repository.DIALOGUE_CHARACTER_ACCENT, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_NOTES, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_DEFINE, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_MISC, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_CUSTOM, false, false);
        
        // Actor, voice, mixer and FaceFX fields come with matching settings fields, and every one
        // of them is optional.
        declareDataField(Repository.DIALOGUE_CHARACTER_FINAL_ACTOR, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_CHARACTERISTICS, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_PROCESS, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_ACTOR_MIXER, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_BRAND, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_OFFICE_VOICE, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_STUNT_ACTOR, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_ROBOT_VOICE, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_FACE_FX, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_OFFICE_VOICE_SETTINGS, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR_SETTINGS, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_FINAL_ACTOR_SETTINGS, false, false);
        declareDataField(Repository.DIALOGUE_CHARACTER_STUNT_ACTOR_SETTINGS, false, false);
        
        // Age is declared last and, like the fields above, is neither a key nor required.
        declareDataField(Repository.DIALOGUE_CHARACTER_AGE, false, false);      
        
		        		
    }
    
}
