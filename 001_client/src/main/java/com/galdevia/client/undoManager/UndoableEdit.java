package com.galdevia.client.undoManager;

/**
 * An edit that can be undone and redone. Ignored by TextUndoManager.
 *
 */
public interface UndoableEdit {
    /**
     * Contract for edits passed to UndoManager.addEdit implementations.
     */
    public void undo();
    public void redo();
}
