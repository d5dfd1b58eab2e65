package com.galdevia.client.undoManager;

/**
 * Single callback; a manager notifies at most one listener.
 */
public interface UndoListener {

	/**
	 * Called on Undo, Redo or addEdits.
	 * <p>
	 * Can be registered using UndoManager.setUndoListener(UndoListener)
	 * @param event
	 */
	public void stateUpdated(UndoEvent event);
}
