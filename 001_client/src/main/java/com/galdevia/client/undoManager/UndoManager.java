package com.galdevia.client.undoManager;

/**
 *
 * An undo/redo manager will typically register listeners (such as key and caret listeners) on an object,
 * saving the state of the object. If the user wishes to Undo or redo he can do so by calling {@link UndoManager#undo()} and {@link UndoManager#redo()}.
 *
 */
public abstract class UndoManager {
	/**
	 * Only one listener is held; setUndoListener replaces the previous one, and null stops
	 * notifications.
	 */
	protected UndoListener listener;
	
	/**
	 * Not necessary for undo/redo managers to override with a specific implementation (i.e. an empty method)
	 * @param undoableEdit 
	 */
	public abstract void addEdit(UndoableEdit undoableEdit);
	
	public abstract void discardAllEdits();
	
	public abstract void undo();
	
	public abstract void redo();
	
	public abstract boolean canUndo();
	
	public abstract boolean canRedo();
	
	public void setUndoListener(UndoListener listener)
	{
		this.listener =  listener;
	}
	
	/**
	 * Sends nothing when no listener is set. Subclasses may override this to record extra state
	 * before notifying.
	 */
	protected void fireUpdatedEvent(int eventType)
	{
	    
		if (listener!=null) {
		    listener.stateUpdated(new UndoEvent(this, eventType));
		}
	}
}
