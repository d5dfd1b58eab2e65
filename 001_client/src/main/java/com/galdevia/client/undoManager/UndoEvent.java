/*
 * Immutable notification holding the manager that raised it and one of the three event-type
 * constants; fireUpdatedEvent creates one per call and passes it to the registered UndoListener.
 */
package com.galdevia.client.undoManager;

public class UndoEvent {

	public static final int EVENT_UNDO = 0;
	public static final int EVENT_REDO = 1;
	public static final int EVENT_ADD_EDIT = 2;
	private final UndoManager undoManager;
	private final int eventType;

	public UndoEvent(UndoManager undoManager, int eventType) {
		this.undoManager = undoManager;
		this.eventType = eventType;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * Will be a constant, either EVENT_UNDO, EVENT_REDO or EVENT_ADD_EDIT
	 * @return
	 */
	public int getEventType() {
		return eventType;
	}
}
