/*
 * A Swing table cell editor that edits a string's source text, translation text, description or
 * identifier name in a word-wrapping text area. getTableCellEditorComponent rejects rows that
 * isEditable refuses, sets the text direction and hands over to setEditorValue. setEditorValue
 * loads the field into the area, records originalValue and opens a snapshot edit on the data
 * object. Key and focus events end the edit: Enter, Tab or focus loss with changed text go through
 * stopCellEditing, commitDataObject and setDataObjectValue, while Escape or unchanged focus loss
 * go through cancelCellEditing, which rolls back or restores originalValue. editedDataObject,
 * originalValue and selRow/selCol are shared across these calls, and setEditedDataObject only has
 * an effect when it is called before setEditorValue.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.textCheckers.IllegalIdentifierChecker;
import com.galdevia.client.textCheckers.ReservedTokenChecker;
import com.galdevia.client.textCheckers.SpellChecker;
import com.galdevia.client.textCheckers.UniqueStringIdentifierChecker;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.transferManager.UnicodePasteTransferHandler;
import com.galdevia.client.undoManager.TextUndoManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.localization.LanguageConstants;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/**
 * Implements a cell editor that uses a wrapped text area to edit string texts, descriptions and identifiers
 */
public class STTextCellEditor extends DefaultCellEditor implements KeyListener, FocusListener, STCellEditorInterface {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Text area whose selectAll does nothing, so any selectAll call leaves the current caret and
	 * selection unchanged.
	 */
	public class WrappedTextArea extends JTextArea {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void selectAll() {
		}
	}
	
	/**
	 * One text area serves every edit; it is configured once and only its text, orientation and
	 * size change per edit.
	 */
	private final WrappedTextArea textArea = new WrappedTextArea();

	private final TransferHandler unicodeTransferHandeler = new UnicodePasteTransferHandler();
	protected final StringCenterView centerView;
	/**
	 * Chooses which data field is read and written and which checkers exist; TARGET_LANGUAGE_TEXT
	 * is stored as TRANSLATION_TEXT, so both take the same paths.
	 */
	protected final FieldDefinition dataFieldType;

	/**
	 * When true, Ctrl+Enter or Alt+Enter inserts a line break in keyPressed.
	 */
	protected boolean multiline;

	/**
	 * Table row selected when editing started; used for row height, for the selection after stop
	 * or cancel, and as the base for moving to the next row.
	 */
	private int selRow;
	private int selCol;

	/**
	 * Non-null while an edit is open; commitDataObject, stopCellEditing and cancelCellEditing
	 * reset it to null.
	 */
	protected DataObject editedDataObject = null;
	
	/**
	 * Text at the start of the edit, compared with the area's text to detect a change; it stays
	 * null until setEditorValue first runs, which focusLost checks for.
	 */
	private String originalValue;

	/**
	 * One-shot flag: setEditorValue empties the area after recording originalValue and then clears
	 * the flag.
	 */
	private boolean clearTextOnEdit = false;
	
	/**
	 * Set while the dependency validation dialog is shown, so that the resulting focus loss is ignored
	 */
	private boolean ignoreLostFocus = false;
	
	
	/**
	 * Blocks a nested cancelCellEditing call while one is already running, so rollback and
	 * listener notification happen once per cancel.
	 */
	private boolean isCanceling = false;
	
	/**
	 * Set by setEditedDataObject; makes setEditorValue use editedDataObject and the passed value
	 * instead of the table selection; cleared on stop and cancel.
	 */
	private boolean isDataObjectManuallySet = false;
	
	/**
	 * Checkers are created in createEditorComponent only for matching field types and stay null
	 * otherwise, so they are used only on those field types.
	 */
	private SpellChecker spellChecker = null;
	private ReservedTokenChecker reservedTokenChecker = null;
	private UniqueStringIdentifierChecker uniqueStringIdentifierChecker  = null;
	private IllegalIdentifierChecker illegalIdentifierChecker  = null;

	/**
	 * Constructs a STTextCellEditor for the given field<br>
	 * @param centerView
	 * @param dataFieldType
	 * @param multiline 
	 */
	public STTextCellEditor(StringCenterView centerView, FieldDefinition dataFieldType, boolean multiline) {
		// The superclass constructor expects a check box, combo box, or text field.
		// The editor component is replaced by the text area created in createEditorComponent.
		super(new JTextField());
		this.centerView = centerView;		
		this.multiline = multiline;
		
		if (dataFieldType == Repository.TARGET_LANGUAGE_TEXT) {
			this.dataFieldType = Repository.TRANSLATION_TEXT;
		} else {
			this.dataFieldType = dataFieldType;
		}
		
		// Replaces the text field given to the superclass, so the inherited getComponent returns
		// the text area.
		editorComponent = createEditorComponent();
	}
	
	private JComponent createEditorComponent() {
		textArea.setFont(ApplicationEngine.getFont("Dialog", Font.PLAIN, 11));
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.addKeyListener(this);
		textArea.addFocusListener(this);
		textArea.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
		// Gives the area a starting width, which updateCellHeight uses to wrap lines before the
		// table has laid the editor out.
		textArea.setSize(100, 21);

		GuiUtil.extendCutCopyPasteFeature(textArea);

		// Only F6 and Shift+F6 move focus, so Tab and Ctrl+Tab reach keyPressed, which handles
		// them itself.
		changeFocusTraversalKeys();
		// Obtains the area's undo manager up front; the focus handlers fetch the same manager
		// again by passing this area.
		TextUndoManager.getUndoManager(textArea);

		textArea.setTransferHandler(unicodeTransferHandeler);
		
		// Spell and reserved-token checks apply to source and translation text, the uniqueness and
		// naming-rule checks to identifier names; descriptions get none.
		if (this.dataFieldType == Repository.TRANSLATION_TEXT || this.dataFieldType == Repository.SOURCE_LANGUAGE_TEXT) {
			spellChecker = new SpellChecker(textArea);
			reservedTokenChecker = new ReservedTokenChecker(textArea);
		} else if (this.dataFieldType == Repository.STRING_IDENTIFIER_NAME) {
			uniqueStringIdentifierChecker = new UniqueStringIdentifierChecker(textArea, centerView);
			illegalIdentifierChecker = new IllegalIdentifierChecker(textArea);
		}
		
		return textArea;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Returning null gives the table no editor for a row whose object is not editable; with no
		// object the check is skipped and editing continues.
		DataObject stringDataObject = centerView.getSelectedDataObject(row, column, true);
		
		if (stringDataObject != null) {
			if (!this.isEditable(stringDataObject)) {
				return null;
			}
		}
		
		STCommonCellEditor.setComponentProperties(table, row, stringDataObject, textArea);
		
		// If the table is not a DataFieldTable.WrappedTable or lookup fails, the exception is
		// swallowed and the area keeps the orientation from the previous edit.
		try {
			DataFieldTable tblTable = ((DataFieldTable.WrappedTable)table).getDataFieldTable();
			DataFieldColumn	dataFieldColumn = tblTable.getDataFieldColumn(column);
			if (dataFieldColumn != null) {
				FieldDefinition	 fieldDefinition = dataFieldColumn.getFieldDefinition();
				if (fieldDefinition != null) {
					if (LanguageConstants.isRightToLeftWriting(fieldDefinition.getId())) {
						textArea.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
					} else {
						textArea.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
					}
				}
			}
		} catch (Exception e) {
			// no special component orientation in this case
		}

		setEditorValue(value, row, column);
		return textArea;
	}
	
	/**
	 * Requires the edit right; for a translation object the lock flags come from its parent
	 * string's snapshot. Translation text also needs the translation lock off and a translation
	 * required, source text needs the source lock off, and other field types need only the edit
	 * right.
	 */
	private boolean isEditable(DataObject dataObject) {
		if (!dataObject.getAccessRights().getEditRight()) {
			return false;
		}
		
		StringSnapshot stringSnapshot;
		if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION) {
			stringSnapshot = (StringSnapshot)dataObject.getParentDataObject().getSnapshotData();
		} else {
			stringSnapshot = (StringSnapshot)dataObject.getSnapshotData();
		}
		
		if (dataFieldType == Repository.TRANSLATION_TEXT) {
			if (stringSnapshot.isTranslationLockEnabled()) {
				return false;
			} else if (!stringSnapshot.isTranslationRequired()) {
				return false;
			}
		} else if (dataFieldType == Repository.SOURCE_LANGUAGE_TEXT) {
			if (stringSnapshot.isSourceLanguageLockEnabled()) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public Object getCellEditorValue() {
		return textArea.getText();
	}

	/**
	 * Loads the edited field into the area and starts the edit: picks the data object, reads and
	 * normalises its text, records originalValue, opens the snapshot edit, then adjusts row height
	 * and the detail edit view.
	 */
	public void setEditorValue(Object value, int row, int col) {
		DataFieldTable tblTable = centerView.getTable();
		tblTable.setEditMode(true);
		selRow = tblTable.getSelectedRow();
		selCol = col;

		DataObject dataObject;
		if (isDataObjectManuallySet && editedDataObject != null) {
			dataObject = editedDataObject;
		} else {
			dataObject = centerView.getSelectedDataObject(row, col, true);
		}

		if (dataObject == null) {
			return;
		}
		
		// For description and identifier fields on anything other than a string object, the parent
		// string is the object that gets edited.
		if (dataFieldType == Repository.TRANSLATION_TEXT || dataFieldType == Repository.SOURCE_LANGUAGE_TEXT || dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
			// fine - nothing to do here
		} else {
			dataObject = dataObject.getParentDataObject();
		}

		String text = null;
		
		try {
			if (dataFieldType == Repository.TRANSLATION_TEXT || dataFieldType == Repository.SOURCE_LANGUAGE_TEXT) {
				if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION) {
					reservedTokenChecker.initialize(dataObject.getParentDataObject());
				} else {
					reservedTokenChecker.initialize(dataObject);
				}
				
				// Text fields can only be edited on a translation object; for any other object an
				// information box is shown and editing is cancelled before any text is loaded.
				if (dataObject.getDataTypeId() != Repository.DATA_TYPE_ID_TRANSLATION) {
					ApplicationEngine.getDesktop().outputMessageBox("Information", "<html>This is a <b>new string</b> that has not been saved yet. Please <b>save</b> the string before you start to edit translations!</html>");
					cancelCellEditing();
					return;
				}
				// Source and translation text both live in the translation object's
				// TRANSLATION_TEXT field as UTF-8 bytes.
				text = new String(dataObject.getDataField(Repository.TRANSLATION_TEXT).getValueBinary(), "UTF8");

				String languageCode = dataObject.getDataValue(Repository.LANGUAGE_CODE);
				String countryCode = dataObject.getDataValue(Repository.COUNTRY_CODE);
				// The spelling dictionary follows the language and country of the translation
				// being edited.
				spellChecker.setDictionary(languageCode, countryCode);
			}
			if (dataFieldType == Repository.STRING_DESCRIPTION) {
				text = dataObject.getDataField(Repository.STRING_DESCRIPTION).getValue();
			}
			if (dataFieldType == Repository.STRING_IDENTIFIER_NAME) {
				text = dataObject.getDataField(Repository.STRING_IDENTIFIER_NAME).getValue();
				uniqueStringIdentifierChecker.initialize(dataObject);
				illegalIdentifierChecker.initialize(dataObject.getProjectId(), Repository.PROJECT_STRING_IDENTIFIER_NAME_RULE);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Windows line ends become \n so that originalValue matches what the text area holds and
		// unchanged text compares equal.
		text = text.replaceAll("\r\n", "\n");

		// On the manual path the passed value is shown but originalValue is the stored text, so a
		// different value counts as a change: stored "abc" with value "abd" commits "abd".
		if (isDataObjectManuallySet) {
			textArea.setText(value != null ? value.toString() : "");
			originalValue = text;
		} else {
			textArea.setText(text != null ? text : "");
			originalValue = textArea.getText();
		}
		// Applied after originalValue is taken, so a non-empty stored text that is cleared counts
		// as changed on commit.
		if (clearTextOnEdit) {
			textArea.setText("");
			clearTextOnEdit = false;
		}

		editedDataObject = dataObject;
		centerView.setEditedRow(selRow);
		// Opens an edit on the snapshot; cancelCellEditing rolls it back with
		// rollbackEditedSnapshotData when the object reports no data change.
		editedDataObject.editSnapshotData();
		
		// Row first gets the selected-row height; updateCellHeight then raises it further if the
		// wrapped text needs more.
		tblTable.setRowHeight(selRow, tblTable.getSelectedRowHeight());
		tblTable.scrollToVisible(row, col);
		
		centerView.updateEditView(col);
		updateValueInEditView(textArea.getText());
		
		updateCellHeight();
	}
	
	@Override
	public DataObject getEditedDataObject() {
		return editedDataObject;
	}

	@Override
	public void setEditedDataObject(DataObject editedDataObject) {
		this.editedDataObject = editedDataObject;
		isDataObjectManuallySet = true;
	}
	
	@Override
	public boolean isEditedDataObjectEditable() {
		if (editedDataObject != null) {
			return isEditable(editedDataObject);
		} else {
			return true;
		}
	}
	
	/**
	 * Enables the one-shot clearing of the area on the next setEditorValue call.
	 */
	public void setClearTextOnEdit (boolean enabled) {
		clearTextOnEdit = enabled;
	}

	// virtual KeyEvent
	protected KeyEvent keyEventOnEdit;

	@Override
	public void setKeyEventOnEdit(KeyEvent keyEvent) {
		keyEventOnEdit = keyEvent;
	}

	/**
	 * Asks whether to keep the edit: Yes commits and returns false if that fails, so the edit
	 * stays open; No discards through commitDataObject(false); Cancel returns false. Any other
	 * result, such as closing the dialog, returns true without committing.
	 */
	public boolean requestClose() {
		Object[] options = { "Yes", "No", "Cancel" };
		int result = JOptionPane.showOptionDialog(ApplicationEngine.getDesktop(), "Do you want to save the changes to string " + editedDataObject.getDataName() + "?", "Save Data", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);

		switch (result) {
		case JOptionPane.YES_OPTION:
			if (!commitDataObject(true)) {
				return false;
			}
			break;
		case JOptionPane.NO_OPTION: {
			commitDataObject(false);
			break;
		}
		case JOptionPane.CANCEL_OPTION:
			return false;
		}

		return true;
	}

	/**
	 * Writes the text only when it differs from originalValue and commit is true; a failed write
	 * returns false and keeps editedDataObject, so the edit stays open. In every other case the
	 * edit is ended by clearing editedDataObject and the edited row.
	 */
	private boolean commitDataObject(boolean commit) {
		boolean result = true;

		if (editedDataObject == null) {
			return true;
		}

		if (!originalValue.equals(textArea.getText())) {
			String text = textArea.getText();
			if (commit) {
				centerView.setDataChanged(true);
				if (!setDataObjectValue(text, false)) {
					return false;
				}
			}
			
			if (dataFieldType == Repository.TRANSLATION_TEXT) {
				// A translation with no data id is removed from the view when it is emptied or the
				// change is discarded, e.g. a new translation whose text is deleted to "".
				if (((text.length() == 0) || !commit) && editedDataObject.getDataId() == null) {
					// delete unsaved translations
					String tempTranslationId = editedDataObject.getDataValue(Repository.TRANSLATION_ID);
					centerView.removeUnsavedDataObject(tempTranslationId);
				}
			}
		}

		editedDataObject = null;
		centerView.setEditedRow(-1);

		return result;
	}

	/**
	 * Writes text into the field chosen by dataFieldType; translation text also updates word count
	 * and sets status translated, and an identifier also renames the data object. ignoreValidation
	 * skips the dependency dialog when cancelCellEditing restores a value.
	 */
	private boolean setDataObjectValue (String text, boolean ignoreValidation) {
		if (dataFieldType == Repository.TRANSLATION_TEXT) {
			Integer transStatus = Repository.TRANS_STATUS_TRANSLATED;
			editedDataObject.getDataField(Repository.TRANSLATION_TEXT).setValueBinary(getUTF8String(text));
			editedDataObject.setDataValue(Repository.TRANSLATION_WORD_COUNT, String.valueOf(StringUtility.countWords(text)));
			editedDataObject.setDataValue(Repository.TRANSLATION_STATUS, transStatus.toString());
		} else if (dataFieldType == Repository.SOURCE_LANGUAGE_TEXT) {
			if (!updateSourceLanguageText(getUTF8String(text), ignoreValidation)) {
				return false;
			}
		} else if (dataFieldType == Repository.STRING_DESCRIPTION) {
			editedDataObject.getDataField(Repository.STRING_DESCRIPTION).setValue(text);
		} else if (dataFieldType == Repository.STRING_IDENTIFIER_NAME) {
			editedDataObject.getDataField(Repository.STRING_IDENTIFIER_NAME).setValue(text);
			editedDataObject.setDataName(text);
		}
		
		return true;
	}
		
	/**
	 * A string object takes the source text directly. A translation object first passes dependency
	 * validation, where null aborts; then its text and word count are written, and on the
	 * validated path its status, the invalidate bit mask field and any nonzero mask are applied to
	 * the parent's translations.
	 */
	private boolean updateSourceLanguageText (byte[] text, boolean ignoreValidation) {
		if (editedDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
			editedDataObject.getDataField(Repository.SOURCE_LANGUAGE_TEXT).setValueBinary(text);
			return true;
		}

		Integer invalidateBitMask = null;
		if (!ignoreValidation) {
			//validation invalidation
			invalidateBitMask = validateDependencies();
			if (invalidateBitMask == null) {
				return false;
			}
		}
		
		editedDataObject.getDataField(Repository.TRANSLATION_TEXT).setValueBinary(text);
		editedDataObject.setDataValue(Repository.TRANSLATION_WORD_COUNT, String.valueOf(StringUtility.countWords(new String(text, StandardCharsets.UTF_8))));
		
		if (!ignoreValidation) {
			//validation invalidation
			Integer transStatus = Repository.TRANS_STATUS_TRANSLATED;
			editedDataObject.setDataValue(Repository.TRANSLATION_STATUS, transStatus.toString());
			
			MapleDataField fieldInvalidateBitMask = new MapleDataField(Repository.STRING_INVALIDATE_BIT_MASK, invalidateBitMask.toString());
			editedDataObject.getDataFields().remove(Repository.STRING_INVALIDATE_BIT_MASK.getName());
			editedDataObject.getDataFields().put(Repository.STRING_INVALIDATE_BIT_MASK.getName(), fieldInvalidateBitMask);
			if (invalidateBitMask != 0) {
				StringSnapshot stringSnapshot = (StringSnapshot)editedDataObject.getParentDataObject().getSnapshotData();
				stringSnapshot.invalidateTranslations(invalidateBitMask);
			}
		}
		
		return true;
	}
	
	/**
	 * Returns null when the text is unchanged or when the snapshot's validation returns null;
	 * updateSourceLanguageText treats null as a refused change.
	 */
	private Integer validateDependencies() {
		if (originalValue.equals(textArea.getText())) {
			return null;
		}
		StringSnapshot stringSnapshot = (StringSnapshot)editedDataObject.getParentDataObject().getSnapshotData();

		ignoreLostFocus = true;
		Integer invalidateBitMask = stringSnapshot.validateDependencies(ApplicationEngine.getDesktop());
		ignoreLostFocus = false;
		
		return invalidateBitMask;
	}

	/**
	 * Encodes as UTF-8 bytes; returns null if the encoding throws.
	 */
	private byte[] getUTF8String(String value) {
		byte[] text = null;
		try {
			text = value.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}

	private Integer getWordCount() {
		return StringUtility.countWords(textArea.getText());
	}

	private void changeFocusTraversalKeys() {
		Set<KeyStroke> forwardSet = new HashSet<>();
		forwardSet.add(KeyStroke.getKeyStroke("F6"));
		textArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardSet);

		Set<KeyStroke> backwardSet = new HashSet<>();
		backwardSet.add(KeyStroke.getKeyStroke("shift F6"));
		textArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardSet);
	}

	/**
	 * Stops editing and moves the selection to the next column
	 */
	private void tabPressed() {
		// Reads the editing column before stopping, because stopping the edit ends the table's
		// editing state.
		DataFieldTable tblTable = centerView.getTable();

		int col = tblTable.getTable().getEditingColumn();

		stopCellEditing(false);

		// After the last column the incremented index may be outside the table; the selection call
		// then throws and the exception is ignored.
		if (col < tblTable.getColumnCount()) {
			col++;
		}

		try {
			tblTable.setRowSelected(selRow);
			tblTable.getTable().setColumnSelectionInterval(col, col);
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public boolean stopCellEditing() {
		return stopCellEditing(false);
	}

	/**
	 * Overrides {@link DefaultCellEditor#stopCellEditing}.<br>
	 * Stops editing the data object and - if selectNextRow is true - selects the next string. <br>
	 */
	@Override
	public boolean stopCellEditing(boolean selectNextRow) {
		// Edit mode is switched off before committing and restored on failure, where the area
		// regains focus and false keeps the editor open.
		DataFieldTable tblTable = centerView.getTable();
		tblTable.setEditMode(false);
		
		if (!commitDataObject(true)) {
			textArea.setCaretPosition(textArea.getCaretPosition());
			textArea.requestFocus();
			tblTable.setEditMode(true);
			return false;
		}

		// With 5 rows, stopping on row 2 selects row 3, while stopping on row 4, the last, selects
		// row 4 again.
		if (selectNextRow) {
			if (tblTable.getRowCount() > selRow) {
				if (tblTable.getRowCount() != selRow + 1) {
					tblTable.setCellSelected(++selRow, selCol);
				} else {
					tblTable.setCellSelected(selRow, selCol);
				}
			}
		}

		editedDataObject = null;
		isDataObjectManuallySet = false;
		centerView.getTable().getTable().requestFocus();
		
		// The superclass notifies the table listeners only after the data object has been
		// committed and reset.
		return super.stopCellEditing();
	}

	/**
	 * Overrides "DefaultCellEditor#cancelCellEditing" <br>
	 * Cancels the editing of the data object and resets the value <br>
	 */
	@Override
	public void cancelCellEditing() {
		// Returns at once if a cancel is already running.
		if (isCanceling) {
			return;
		}
		isCanceling = true;
		centerView.setEditedRow(-1);

		// Restores the data object. If it reports no change, the snapshot edit is rolled back; an
		// unsaved translation that started empty is removed; anything else gets originalValue
		// written back without validation.
		if (editedDataObject != null) {
			if (!editedDataObject.isDataChanged()) {
				// set values back to snapshot data because old data value is still in java object;
				editedDataObject.rollbackEditedSnapshotData();
			} else if (dataFieldType == Repository.TRANSLATION_TEXT && centerView.isUnsavedDataObject(editedDataObject.getDataId())) {
				if (originalValue.equals("")) {
					centerView.removeUnsavedDataObject(editedDataObject.getDataId());
				} else {
					setDataObjectValue (originalValue, true);
				}
			} else {
				setDataObjectValue (originalValue, true);
			}
		}

		// reset the edited data object before super.cancelCellEditing() is called
		editedDataObject = null;
		DataFieldTable tblTable = centerView.getTable();
		tblTable.setEditMode(false);

		centerView.cellEditingCanceled(editedDataObject);
		tblTable.setRowSelected(selRow);
		super.cancelCellEditing();
		isDataObjectManuallySet = false;
		isCanceling = false;
		// The detail edit view shows the original text again, or "" if no edit was ever loaded.
		updateValueInEditView(originalValue == null ? "" : originalValue.toString());
		centerView.refreshDataChangedState();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();

		boolean isControlDown = ApplicationEngine.isControlDown(e);

		if ((!isControlDown) && (keyCode == KeyEvent.VK_TAB)) {
			tabPressed();
			e.consume();
		} else if ((isControlDown || e.isAltDown()) && (keyCode == KeyEvent.VK_TAB)) {
			textArea.insert("\t", textArea.getCaretPosition());
			e.consume();
		} else if (keyCode == KeyEvent.VK_ESCAPE) {
			cancelCellEditing();
		} else if (keyCode == KeyEvent.VK_F5) {
			// disable table related refresh tool button
			e.consume();
		} else if (dataFieldType == Repository.TRANSLATION_TEXT && keyCode == KeyEvent.VK_F12) {
			reservedTokenChecker.checkTokensForTranslation();
		} else if (!isControlDown && !e.isAltDown() && keyCode == KeyEvent.VK_ENTER) {
			// The text is pushed into the data object before the commit so both hold the typed
			// value.
			e.consume();
			updateTextInDataObject();
			stopCellEditing(true);
		} else if ((keyCode == KeyEvent.VK_INSERT && !isControlDown && !e.isShiftDown()) || (isControlDown && keyCode == KeyEvent.VK_N)) {
			e.consume();
			stopCellEditing(false);
			centerView.requestNew();
		} else if (multiline && (isControlDown || e.isAltDown()) && keyCode == KeyEvent.VK_ENTER) {
			e.consume();
			
			// insert a new line
			JTextArea textArea = (JTextArea) e.getSource();
			textArea.insert("\n", textArea.getCaretPosition());
		} 
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (originalValue.equals(textArea.getText())) {
			return;
		}

		if (editedDataObject == null) {
			return;
		}

		DataObject stringDataObject;
		if (editedDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
			stringDataObject = editedDataObject;
		} else {
			stringDataObject = editedDataObject.getParentDataObject();
		}

		updateTextInDataObject();
		centerView.updateTextInformation(stringDataObject, textArea.getText());
		updateValueInEditView(textArea.getText());
		updateCellHeight();
		centerView.setDataChanged(true);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// nothing to do here
	}

	@Override
	public void focusGained(FocusEvent e) {
		final TextUndoManager mgr = TextUndoManager.getUndoManager(textArea);
		ApplicationEngine.getDesktop().getMenuAndToolBarManager().setUndoManager(mgr);
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Focus moving to a checker's menu or suggestion list keeps the edit open and the undo
		// manager registered.
		if (reservedTokenChecker != null && reservedTokenChecker.isShowingMenu()) {
			return;
		}
		
		if (spellChecker != null && spellChecker.isShowingSpellingSuggestions()) {
			return;
		}
		
		final TextUndoManager mgr = TextUndoManager.getUndoManager(textArea);
		ApplicationEngine.getDesktop().getMenuAndToolBarManager().unsetUndoManager(mgr);

		// Focus lost to the dependency dialog must not end the edit, because the commit is still
		// waiting on that dialog.
		if (ignoreLostFocus) {
			return;
		}
		
		if (originalValue == null) {
			return;
		}

		// Leaving unchanged text cancels the edit and restores state; changed text is committed
		// without moving to another row.
		if (originalValue.equals(textArea.getText())) {
			cancelCellEditing();
		} else {
			stopCellEditing(false);
		}
	}

	/**
	 * Only source and translation text are mirrored live; a string object writes into its
	 * snapshot's source-language translation object, which may be absent.
	 */
	private void updateTextInDataObject() {
		if (dataFieldType == Repository.TRANSLATION_TEXT || dataFieldType == Repository.SOURCE_LANGUAGE_TEXT) {
			DataObject translationDataObject;

			if (editedDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
				translationDataObject = ((StringSnapshot) editedDataObject.getSnapshotData()).getSourceLanguageDataObject();
			} else {
				translationDataObject = editedDataObject;
			}

			byte[] text = getUTF8String(textArea.getText());
			if (translationDataObject != null) {
				translationDataObject.getDataField(Repository.TRANSLATION_TEXT).setValueBinary(text);
			}
		}
	}

	/**
	 * Mirrors the value into the detail edit view when the center view has one.
	 */
	private void updateValueInEditView(String value) {
		EditView editView = centerView.getEditView();
		if (editView != null) {
			editView.setEditorValue(value);
		}
	}

	private void updateCellHeight() {
		// A very tall size lets the preferred height reflect all wrapped lines at the current
		// width; the row is only ever raised here, e.g. from 21 to 63 pixels.
		textArea.setSize(textArea.getWidth(), 100000);
		Integer heightWanted = (int) textArea.getPreferredSize().getHeight();
		if (heightWanted > centerView.getTable().getRowHeight(selRow)) {
			centerView.getTable().setRowHeight(selRow, heightWanted);
		}
	}
}
