/*
 * Snapshot-based undo for one Swing text component. Key, caret and popup-menu listeners decide
 * when to copy the whole text and caret position into a bounded history list; undo and redo move
 * an index through that list and write the chosen snapshot back. A snapshot is taken on a key
 * press, before the key changes the text, whenever the kind of key changes, so a run of letters or
 * of deletions undoes as one step. A static map keeps one manager per component, capped at a
 * hundred, and getUndoManager and removeUndoManager attach and detach the listeners. Each stored
 * snapshot, undo and redo is reported through fireUpdatedEvent to the optional UndoListener.
 */
package com.galdevia.client.undoManager;

import com.galdevia.client.ApplicationEngine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

public class TextUndoManager extends UndoManager implements KeyListener, CaretListener, ActionListener {

	private static final int CHAR_TYPE_TEXT = 1;
	private static final int CHAR_TYPE_DELIMITER = 2;
	private static final int CHAR_TYPE_CUT_PASTE = 3;
	private static final int CHAR_TYPE_BACKSPACE = 4;
	private static final int CHAR_TYPE_DELETE = 5;
	private static final int CHAR_TYPE_MOVE_CURSOR = 6;
	private static final int CHAR_TYPE_UNDO = 7;
	private static final int CHAR_TYPE_REDO = 8;
	private static final int CHAR_TYPE_OTHER = 9;
	/**
	 * The oldest snapshots are dropped once the history would grow past this, so at most twenty
	 * snapshots are kept.
	 */
	private static final int MAX_STATES_SAVED = 20;
	private JTextComponent txtComponent;
	private List<TextComponentState> componentStates;
	/**
	 * Text as of the last stored or restored snapshot; comparing the live text with it tells
	 * whether there are edits not yet captured.
	 */
	private String currentBuffer;
	/**
	 * Kind of the key that started the current snapshot group; a key press of a different kind
	 * starts a new snapshot.
	 */
	private int previousCharType;
	private int currentCharType;
	/**
	 * Index into componentStates of the current snapshot, with -1 for an empty history; entries
	 * after it are redo states.
	 */
	private int currentStateIndex;
	/**
	 * Creation sequence number taken from UUID_index, used only to find the oldest manager when
	 * the cache overflows.
	 */
	private final int UUID;

	private static final int MAX_CACHED_UNDOMANAGERS = 100;
	private static int UUID_index = 0;
	private static Map<JTextComponent, TextUndoManager> activeUndoManagers = new HashMap<>();
	/**
	 * Set by the overriding fireUpdatedEvent and read by canUndo.
	 */
	private int lastEventType = CHAR_TYPE_OTHER;

	public static TextUndoManager getUndoManager(JTextComponent component) {
		return getUndoManager(component, false);
	}

	/**
	 * A TextUndoManager will attach a number of Listeners to <code>component</code>, so that
	 * TextUndoManager.undo and TextUndoManager.redo can be called.
	 * <p>
	 * If you add a TextUndoManager to a component, it is a good idea to remove the mapping
	 * after use with the TextUndoManager.removeUndoManager(JTextComponent) method
	 *
	 * @param component
	 * @param keepUndoStates if false, undo/redo states for this component will be cleared
	 * @return The UndoManager
	 */
	public static TextUndoManager getUndoManager(JTextComponent component, boolean keepUndoStates) {
		TextUndoManager mgr = activeUndoManagers.get(component);
		if (mgr != null) {
			if (!keepUndoStates)
				mgr.discardAllEdits();
			return mgr;
		}
		mgr = new TextUndoManager(component);
		activeUndoManagers.put(component, mgr);
		if (activeUndoManagers.size() > MAX_CACHED_UNDOMANAGERS) {
			// Remove the oldest cached UndoManager
			TextUndoManager firstIn = null;
			// UUIDs grow with each construction, so the smallest belongs to the oldest manager,
			// and the one just added is never evicted; removal also detaches its listeners.
			for (JTextComponent key : activeUndoManagers.keySet()) {
				TextUndoManager umgr = activeUndoManagers.get(key);
				if (firstIn == null || umgr.UUID < firstIn.UUID)
					firstIn = umgr;
			}
			removeUndoManager(firstIn.txtComponent);
		}
		return mgr;
	}

	/**
	 * Removes the mapping from the component to its TextUndoManager.
	 * <br>
	 * Removes the attached listeners from the component.
	 * <br>
	 * Setting the UndoListener on this TextUndoManager to null. See: {@link UndoManager#setUndoListener(UndoListener)}
	 *
	 * @param component
	 */
	public static void removeUndoManager(JTextComponent component) {
		TextUndoManager mgr = activeUndoManagers.remove(component);
		if (mgr == null)
			return;
		component.removeKeyListener(mgr);
		component.removeCaretListener(mgr);
		mgr.setUndoListener(null);
		// The popup items are looked up again here, so listeners are removed only from items that
		// are in the menu at removal time.
		JPopupMenu popupMenu = component.getComponentPopupMenu();
		if (popupMenu != null) {
			MenuElement[] elements = popupMenu.getSubElements();
			for (int i = 0; i < elements.length; i++) {
				if (elements[i] instanceof JMenuItem)
					((JMenuItem) elements[i]).removeActionListener(mgr);
			}
			return;
		}
	}

	/**
	 * You should always use the static {@link TextUndoManager#getUndoManager(JTextComponent)} method
	 * to avoid creating an UndoManager for every new component.
	 *
	 * @param component
	 */
	private TextUndoManager(JTextComponent component) {
		txtComponent = component;
		txtComponent.addKeyListener(this);
		txtComponent.addCaretListener(this);
		// Only the popup's top-level menu items get this listener; actionPerformed reacts to their
		// cut and paste commands.
		JPopupMenu popupMenu = txtComponent.getComponentPopupMenu();
		if (popupMenu != null) {
			MenuElement[] elements = popupMenu.getSubElements();
			for (int i = 0; i < elements.length; i++) {
				if (elements[i] instanceof JMenuItem)
					((JMenuItem) elements[i]).addActionListener(this);
			}
		}
		componentStates = new ArrayList<>();
		currentBuffer = "";
		previousCharType = CHAR_TYPE_OTHER;
		currentCharType = CHAR_TYPE_OTHER;
		// -1 marks an empty history, which makes the first storeComponentState store even if the
		// text has not changed.
		currentStateIndex = -1;
		setUndoListener(null);
		UUID = UUID_index++;
	}

	private void storeComponentState(int index, boolean fireEvent) {
		currentStateIndex = storeComponentState(index);
		if (fireEvent)
			fireUpdatedEvent(UndoEvent.EVENT_ADD_EDIT);
		currentBuffer = txtComponent.getText();
	}

	/**
	 * Inserts a snapshot after index, discarding any redo states beyond it, and returns the new
	 * current index. Example: 20 snapshots at index 19; a new one makes 21, the first is removed
	 * and index stays 19.
	 */
	private int storeComponentState(int index) {
		String text = txtComponent.getText();
		// only store a new state if the text changed, to reduce memory use
		if (!text.equals(currentBuffer) || index == -1) {
			TextComponentState state = new TextComponentState(text, txtComponent.getCaretPosition());
			componentStates.subList(index + 1, componentStates.size()).clear();
			componentStates.add(++index, state);
			if (componentStates.size() > MAX_STATES_SAVED) {
				componentStates.remove(0);
				--index;
			}
		}
		return index;
	}

	/**
	 * Overrides the base method to remember the event type for canUndo before notifying the
	 * listener.
	 */
	protected void fireUpdatedEvent(int eventType) {
		lastEventType = eventType;
		if (listener != null)
			listener.stateUpdated(new UndoEvent(this, eventType));
	}

	private class TextComponentState {

		private final String text;
		private final int caretPosition;

		public TextComponentState(String text, int caretPosition) {
			this.text = text;
			this.caretPosition = caretPosition;
		}
	}

	@Override
	public void addEdit(UndoableEdit undoableEdit) {
		//not supported
	}

	@Override
	public void discardAllEdits() {
		componentStates.clear();
		currentStateIndex = -1;
	}

	@Override
	public void undo() {
		try {
			// The early returns skip the event; an exception from setText or setCaretPosition is
			// swallowed and the event still fires.
			if (currentStateIndex < 0)
				return;
			// If the text has moved on from the last snapshot, it is stored first and the index
			// steps back to the snapshot before it, so those edits can be redone. Example: history
			// [""] at index 0 with text "ab": "ab" is stored at 1, the index becomes 0 and "" is
			// restored.
			String text = txtComponent.getText();
			if (!text.equals(currentBuffer))
				currentStateIndex = storeComponentState(currentStateIndex) - 1;
			else if (currentStateIndex <= 0)
				return;
			else
				currentStateIndex--;
			TextComponentState state = componentStates.get(currentStateIndex);
			txtComponent.setText(state.text);
			currentBuffer = state.text;
			txtComponent.setCaretPosition(state.caretPosition);
		} catch (Exception e) {
			//ignore
		}
		fireUpdatedEvent(UndoEvent.EVENT_UNDO);
	}

	@Override
	public void redo() {
		try {
			if (currentStateIndex >= componentStates.size() - 1)
				return;
			currentStateIndex++;
			TextComponentState state = componentStates.get(currentStateIndex);
			txtComponent.setText(state.text);
			currentBuffer = state.text;
			txtComponent.setCaretPosition(state.caretPosition);
		} catch (Exception e) {
			//ignore
		}
		fireUpdatedEvent(UndoEvent.EVENT_REDO);
	}

	@Override
	public boolean canUndo() {
		// At index 0 after an undo or redo, the text equals snapshot 0 and undo would do nothing.
		// After an added edit the text may have changed since that snapshot, and undo can still
		// roll it back.
		if (currentStateIndex > 0 || (currentStateIndex == 0 && lastEventType == UndoEvent.EVENT_ADD_EDIT))
			return true;
		return false;
	}

	@Override
	public boolean canRedo() {
		if (currentStateIndex < componentStates.size() - 1)
			return true;
		return false;
	}

	private boolean isTextChar(char c) {
		if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == '_') || (c == '-'))
			return true;
		return false;
	}

	private boolean isDelimiterChar(char c) {
		// Reads as (printable, not a text char, not 127) or newline or tab, so space, punctuation
		// and every non-ASCII character count as delimiters.
		if ((c >= (char) 32) && !isTextChar(c) && (c != (char) 127) || (c == (char) 10) || (c == (char) 9))
			return true;
		return false;
	}

	private int getCharType(KeyEvent e) {
		char c = e.getKeyChar();
		int keyCode = e.getKeyCode();
		boolean ctrlDown = ApplicationEngine.isControlDown(e);
		boolean shiftDown = e.isShiftDown();

		// Undo and redo are tested before cut and paste; ApplicationEngine.isControlDown decides
		// which modifier counts as control.
		if (ctrlDown && (keyCode == KeyEvent.VK_Z)) {
			return CHAR_TYPE_UNDO;
		}
		if (ctrlDown && (keyCode == KeyEvent.VK_Y)) {
			return CHAR_TYPE_REDO;
		}
		if (ctrlDown && ((keyCode == KeyEvent.VK_X) || (keyCode == KeyEvent.VK_V))) {
			return CHAR_TYPE_CUT_PASTE;
		}
		if (shiftDown && ((keyCode == KeyEvent.VK_INSERT) || (keyCode == KeyEvent.VK_DELETE))) {
			return CHAR_TYPE_CUT_PASTE;
		}
		// Action keys such as arrows fall through to CHAR_TYPE_OTHER, which keyPressed ignores; 8
		// and 127 are the backspace and delete characters.
		if (!e.isActionKey()) {
			if (isTextChar(c)) {
				return CHAR_TYPE_TEXT;
			} else if (isDelimiterChar(c)) {
				return CHAR_TYPE_DELIMITER;
			} else if (c == (char) 8) {
				return CHAR_TYPE_BACKSPACE;
			} else if (c == (char) 127) {
				return CHAR_TYPE_DELETE;
			}
		}
		return CHAR_TYPE_OTHER;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Runs before the key changes the text, so a snapshot here holds the text as it was.
		// Example typing "ab cd": snapshots are taken before 'a' (""), before ' ' ("ab") and
		// before 'c' ("ab "), so each word and each space undoes separately.
		currentCharType = getCharType(e);
		if (currentCharType == CHAR_TYPE_UNDO)
			undo();
		else if (currentCharType == CHAR_TYPE_REDO)
			redo();
		else if (currentCharType == CHAR_TYPE_CUT_PASTE) {
			storeComponentState(currentStateIndex, true);
			// Resetting to OTHER makes the next typed key start a fresh snapshot after the cut or
			// paste.
			previousCharType = CHAR_TYPE_OTHER;
		} else if ((currentCharType == CHAR_TYPE_TEXT) || (currentCharType == CHAR_TYPE_DELIMITER)
				|| (currentCharType == CHAR_TYPE_DELETE) || (currentCharType == CHAR_TYPE_BACKSPACE)) {
			if (currentCharType != previousCharType) {
				storeComponentState(currentStateIndex, true);
				previousCharType = currentCharType;
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
	private String prevText = "";

	@Override
	public void caretUpdate(CaretEvent e) {
		String currText = txtComponent.getText();
		if (prevText.equals(currText)) {
			// A caret event with unchanged text is a pure cursor move; marking it makes the next
			// editing key start a new snapshot.
			previousCharType = CHAR_TYPE_MOVE_CURSOR;
		} else {
			prevText = currText;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		// Matches the action commands of the popup items; any other command is ignored.
		if (actionCommand.equals("cut") || actionCommand.equals("paste")) {
			storeComponentState(currentStateIndex, true);
			previousCharType = CHAR_TYPE_OTHER;
		}
	}
}
