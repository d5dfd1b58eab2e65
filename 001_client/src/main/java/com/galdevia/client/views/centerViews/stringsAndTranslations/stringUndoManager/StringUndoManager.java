package com.galdevia.client.views.centerViews.stringsAndTranslations.stringUndoManager;

import com.galdevia.client.undoManager.UndoEvent;
import com.galdevia.client.undoManager.UndoManager;
import com.galdevia.client.undoManager.UndoableEdit;

import java.util.ArrayList;
import java.util.List;

public class StringUndoManager extends UndoManager
{
	// Fields
	private List<UndoableEdit> undoableEdits = new ArrayList<UndoableEdit>();
	/**
	 * Index of the last applied edit; -1 means nothing to undo. Edits above it are the ones redo
	 * can reapply.
	 */
	private int currentUndoIndex = -1;
	
	// Constructor
	public StringUndoManager()
	{
		
	}
	
	/**
	 * Adds an edit to the undo manager.
	 */
	@Override
	public void addEdit(UndoableEdit undoableEdit)
	{
		// If there are edits after the index you need to redo and then an undoable edit is triggered,
		// you must delete all edits after the current undo index
		if((undoableEdits.size() - 1) > currentUndoIndex){
			// Removing from the end keeps the lower indices stable. With 5 edits and index 2,
			// edits 4 and 3 are dropped before the new one goes in at 3.
			for(int i = undoableEdits.size() - 1; i > currentUndoIndex; i--){
				undoableEdits.remove(i);
			}
		}
		
		undoableEdits.add(undoableEdit);
		currentUndoIndex++;
		
		// Inform components that something has changed
		fireUpdatedEvent(UndoEvent.EVENT_ADD_EDIT);
	}
	
	@Override
	public void discardAllEdits() 
	{
		undoableEdits.clear();
		currentUndoIndex = -1;
	}
	
	@Override
	public boolean canRedo() 
	{
		if(currentUndoIndex < (undoableEdits.size() - 1)){
			return true;
		}
		else{
			return false;
		}
	}
	
	@Override
	public boolean canUndo() 
	{
		if(currentUndoIndex >= 0){
			return true;
		}
		else{
			return false;
		}
	}
	
	public StringUndoableEdit getCurrentUndoableEdit()
	{
		// Fails when the index is -1 or the stored edit is not a StringUndoableEdit.
		return (StringUndoableEdit)undoableEdits.get(currentUndoIndex);
	}
	
	@Override
	public void undo() 
	{
		if(currentUndoIndex < 0){
			return;
		}
		
		// Undo applies the edit at the index and then steps back, while redo steps forward first.
		// Swapping either order would act on the wrong edit.
		getCurrentUndoableEdit().undo();
		
		currentUndoIndex--;
		
		// Inform components that something has changed
		fireUpdatedEvent(UndoEvent.EVENT_UNDO);
	}
	
	@Override
	public void redo() 
	{
		if(currentUndoIndex >= (undoableEdits.size() - 1)){
			return;
		}
		
		currentUndoIndex++;
		
		getCurrentUndoableEdit().redo();
		
		// Inform components that something has changed
		fireUpdatedEvent(UndoEvent.EVENT_REDO);
	}
}
