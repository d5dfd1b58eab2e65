/*
 * Provides the table cell editor for custom-field columns in the strings view, building a
 * checkbox, a wrapping text area or a filtered combo box according to the field definition's type.
 * getTableCellEditorComponent finds the edited data object through the center view and opens its
 * snapshot for editing. It then builds the component, loads the cell value into it and mirrors
 * that value into the edit view. stopCellEditing writes the editor value into the string snapshot
 * under the field's custom id and flags the view as changed, while cancelCellEditing rolls the
 * snapshot back. Action, key and focus listeners on the component trigger those two methods, move
 * to the next column on Tab, keep the edit view in step and grow the row height. The fields
 * component, customFieldSnapshot, editedDataObject and originalValue are replaced on each edit and
 * shared by all of these methods.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.FilteredComboBox;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.transferManager.UnicodePasteTransferHandler;
import com.galdevia.client.undoManager.TextUndoManager;
import com.galdevia.client.utils.ComboValue;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class STCustomFieldCellEditor
        extends AbstractCellEditor
        implements TableCellEditor, ActionListener, FocusListener, KeyListener, STCellEditorInterface {


    private static final long serialVersionUID = 1L;


    /**
     * A single handler instance is installed on every text area this editor builds, replacing that
     * component's default transfer handler.
     */
    private final TransferHandler unicodeTransferHandeler = new UnicodePasteTransferHandler();


    /**
     * Holds the component created on the last editing job
     */
    protected Component component;

    /**
     * The snapshot data of the edited data object field.
     */
    private CustomFieldSnapshot customFieldSnapshot;

    /**
     * The flag to show if the cell text is completely replaced on edit.
     */
    private boolean clearTextOnEdit = false;


    /**
     * Supplies the data objects, the table and the edit view; when null,
     * getTableCellEditorComponent returns no component and updateValueInEditView does nothing.
     */
    protected final StringCenterView centerView;


    /**
     * Either preset through setEditedDataObject or looked up from the edited row and column; it is
     * cleared on stop, on cancel and when the object turns out not to be editable, so the next
     * edit resolves it again.
     */
    protected DataObject editedDataObject = null;


    /**
     * Holds the new value selected in a combo
     */
    protected Object comboValue = null;


    /**
     * Flag to remember that value is set programmatically
     */
    protected boolean initializingValue = false;

    /**
     * Flag to remember that listeners are created
     */
    protected boolean isEventListener;

    /**
     * The original value of the edited cell.
     */
    protected Object originalValue;

    /**
     * Amount of clicks to start the cell editing.
     */
    protected int clickCountToStart = 2;


    /**
     * The key that started the edit; transferKeyCode replays it once into a combo box and then
     * clears it.
     */
    protected KeyEvent keyEventOnEdit;

    /**
     * isEventListener starts false, so components built through the public createComponent before
     * any table edit get no listeners; the first getTableCellEditorComponent call switches it on.
     */
    public STCustomFieldCellEditor(StringCenterView centerView) {
        super();

        this.centerView = centerView;
        this.isEventListener = false;
    }


    /**
     * (Non-Javadoc)
     *
     * @see com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCellEditorInterface#getEditedDataObject()
     */
    public DataObject getEditedDataObject() {
        return editedDataObject;
    }


    /**
     * (Non-Javadoc)
     *
     * @see com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCellEditorInterface#setEditedDataObject(com.galdevia.client.dataController.DataObject)
     */
    public void setEditedDataObject(DataObject editedDataObject) {
        this.editedDataObject = editedDataObject;
    }


    /**
     * (Non-Javadoc)
     *
     * @see com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCellEditorInterface#isEditedDataObjectEditable()
     */
    public boolean isEditedDataObjectEditable() {
        // With no data object bound yet there is nothing to check, so editing is allowed.
        if (editedDataObject != null) {
            return editedDataObject.getAccessRights().getEditRight();
        }

        return true;
    }


    /**
     * Returns the snapshot data of the edited data object field.
     *
     * @return the snapshot data of the edited data object field.
     */
    public CustomFieldSnapshot getCustomFieldSnapshot() {
        return customFieldSnapshot;
    }


    /**
     * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
     */
    public boolean isCellEditable(EventObject e) {
        // A null event, as passed by JTable.editCellAt(row, column), always starts editing.
        if (e == null) {
            return true;
        }

        // Key events and other non-mouse events start editing at once; only mouse events must pass
        // the click-count test.
        if (e instanceof MouseEvent) {
            return checkIfEditable((MouseEvent) e);
        }

        return true;
    }


    /**
     * Checks if the cell is editable.
     *
     * @param e The mouse event.
     * @return true if the cell is editable.
     */
    protected boolean checkIfEditable(MouseEvent e) {

        // Control and shift clicks are left to the table and never open the editor.
        boolean isControlDown = ApplicationEngine.isControlDown(e);

        if (isControlDown || e.isShiftDown()) {
            return false;
        }

        // The count must match exactly: with the default of 2, the first click of a double click
        // gives false, the second gives true, and a triple click (count 3) gives false.
        if (e.getClickCount() == this.getClickCountToStart()) {
            return true;
        }

        return false;
    }


    /**
     * Returns the amount of clicks to start editing.
     *
     * @return the amount of clicks to start editing.
     */
    public int getClickCountToStart() {
        return this.clickCountToStart;
    }


    /**
     * Sets the amount of clicks to start editing.
     *
     * @param clickCountToStart the amount of clicks to start editing.
     */
    public void setClickCountToStart(int clickCountToStart) {
        this.clickCountToStart = clickCountToStart;
    }

    /**
     * One-shot flag: setCustomFieldValue empties the text area instead of loading the value, then
     * resets the flag; it only affects text fields.
     */
    public void setClearTextOnEdit(boolean enabled){
    	this.clearTextOnEdit = enabled;
    }
    
    /**
     * Stores the keyEvent on Edit start
     */
    public void setKeyEventOnEdit(KeyEvent keyEvent){
    	this.keyEventOnEdit = keyEvent;
    }

    /**
     * (Non-Javadoc)
     *
     * @see com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCellEditorInterface#getTableCellEditorComponent(javax.swing.JTable,
     * java.lang.Object,
     * boolean,
     * int,
     * int)
     */
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        if (centerView == null) {
            return null;
        }

        // From here on, every component this editor builds gets listeners attached, because the
        // createComponent methods check this flag.
        this.isEventListener = true;
        // Kept for the change check in stopCellEditing and focusLost, and for restoring the edit
        // view in cancelCellEditing.
        this.originalValue = value;

        // first find out which data object is edited.
        if (this.editedDataObject == null) {
            DataObject dataObject = centerView.getDataObjectFromSelectedRowAndColumn(row, column);
            if (dataObject == null) {
                return null;
            }

            this.editedDataObject = dataObject;
        }

        // Clearing the object lets the next edit look it up again; JTable.editCellAt treats a null
        // component as an edit that did not start.
        if (!this.isEditedDataObjectEditable()) {
            this.editedDataObject = null;
            return null;
        }

        // Opens the snapshot for editing; stopCellEditing keeps the changes in it and
        // cancelCellEditing calls rollbackEditedSnapshotData.
        this.editedDataObject.editSnapshotData();

        // find out which custom field.
        DataFieldColumn dataFieldColumn = centerView.getTable().getDataFieldColumn(column);
        if (dataFieldColumn == null) {
            return null;
        }

        // The column's field definition id is the custom id used to load the CustomFieldSnapshot
        // that selects the component type.
        String customId = dataFieldColumn.getFieldDefinition().getId();
        createComponent(customId, false);

        // The cell value is expected to be a String and is loaded into the freshly built
        // component.
        setCustomFieldValue((String) value);

        // select the editing cell.
        centerView.getTable().scrollToVisible(row, column);
        centerView.getTable().setCellSelected(row, column);

        updateValueInEditView((String) value);
        
        STCommonCellEditor.setComponentProperties(table, row, editedDataObject, component);
        // The starting key is replayed last, once the component is fully configured and holds its
        // value.
        transferKeyCode();
        return component;
    }

    /**
     * Simulates the pressing of a key in the recently opened editor
     */
    private void transferKeyCode(){
    		// Only combo boxes take the replayed key. When a key is stored, its character becomes
    		// the combo text and the popup opens, so typing on a cell starts the combo with that
    		// character. For text areas and checkboxes the stored key is dropped.
    		if (component instanceof FilteredComboBox){
    			if (keyEventOnEdit != null){
    				((FilteredComboBox) component).setText(""+keyEventOnEdit.getKeyChar());
    				((FilteredComboBox) component).showPopup();
    			}
    			((FilteredComboBox) component).keyPressed(keyEventOnEdit);
    		}
    		// Cleared so a later edit does not replay a stale key.
    		keyEventOnEdit = null;
    }


    /**
     * Creates the component on display the details.
     *
     * @param customId The custom id of the field to create the component.
     * @return the component to display.
     */
    public Component createComponent(String customId, boolean isFilterComponent) {
        // Also reachable from outside with isFilterComponent true; it replaces both
        // customFieldSnapshot and the component field, and uses the DataController lookup for
        // customId without checking for null.
        this.customFieldSnapshot =
                (CustomFieldSnapshot) DataController.getDataObject(customId).getSnapshotData();
        component = createComponent(isFilterComponent);

        return component;
    }

    /**
     * Updates the displayed value in the edit view.
     *
     * @param value The new value to display in the value field of the edit view.
     */
    private void updateValueInEditView(String value) {
        if (centerView == null) {
            return;
        }

        EditView editView = centerView.getEditView();
        if (editView != null) {
            editView.setEditorValue(value);
        }

    }


    /**
     * Initializes the click count to start cell editing.
     *
     * @param customId The custom field id to get the configuration from.
     */
    public void initializeClickCount(String customId) {
        // Unknown custom ids keep the current click count.
        if (!DataController.isDataObjectManaged(customId)) {
            return;
        }

        this.customFieldSnapshot =
                (CustomFieldSnapshot) DataController.getDataObject(customId).getSnapshotData();
        // Checkboxes and all three dropdown types open with one click and text fields with two;
        // any other type leaves the count unchanged.
        final Integer fieldType = this.customFieldSnapshot.getCustomFieldType();
        // boolean field.
        if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_CHECKBOX) {
            this.setClickCountToStart(1);

            // text field.
        } else if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_TEXTFIELD) {
            this.setClickCountToStart(2);

            // combo field.
        } else if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN
                || fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN
                || fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_DROPDOWN) {
            this.setClickCountToStart(1);
        }

    }

    /**
     * Creates the component on display the details.
     *
     * @param isFilterComponent
     * @return the component to display.
     */
    private Component createComponent(boolean isFilterComponent) {

        Component component = null;
        final Integer maxLength = this.customFieldSnapshot.getMaxLength();
        final Integer fieldType = this.customFieldSnapshot.getCustomFieldType();

        Integer compWidth = maxLength * 10;
        if (compWidth == 0) {
            compWidth = 450;
        }
        if (compWidth > 300) {
            compWidth = 450;
        }
        // boolean field.
        if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_CHECKBOX) {

            // The action listener makes each toggle commit immediately through actionPerformed.
            final JCheckBox cbCheckBox = new JCheckBox("");
            component = cbCheckBox;
            if (isEventListener) {
                cbCheckBox.addActionListener(this);
            }
            if (isEventListener) {
                cbCheckBox.addFocusListener(this);
            }
            

            // text field.
        } else if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_TEXTFIELD) {
            // selectAll is overridden to do nothing, so any caller asking to select all text
            // leaves the text unselected and the caret where it is.
            final JTextArea txtText = new JTextArea() {

                private static final long serialVersionUID = 1L;


                @Override
                public void selectAll() {
                }
            };

            txtText.setFont(ApplLook.SMALL_MULTI_LANG_FONT);
            // Word wrapping makes long values grow in height rather than width; updateCellHeight
            // then enlarges the row.
            txtText.setWrapStyleWord(true);
            txtText.setLineWrap(true);

            txtText.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
            GuiUtil.extendCutCopyPasteFeature(txtText);

            //TAB key should behave as usual.
            changeFocusTraversalKeys(txtText);

            // The possibility to get an UndoManager is needed
            TextUndoManager.getUndoManager(txtText);
            txtText.setTransferHandler(unicodeTransferHandeler);

            // A maxLength of 0 keeps the default document; any other value installs a
            // JTextFieldLimit document built from it.
            if (maxLength != 0) {
                txtText.setDocument(new JTextFieldLimit(
                        maxLength.intValue()));
            }
            GuiUtil.extendCutCopyPasteFeature(txtText);
            // Listeners are attached only once a table edit has started (isEventListener), not for
            // components built earlier.
            if (isEventListener) {
                txtText.addKeyListener(this);
            }
            if (isEventListener) {
                txtText.addFocusListener(this);
            }
            component = txtText;

            // The possibility to get an UndoManager is needed
            TextUndoManager.getUndoManager(txtText);

            // combo field.
        } else if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN
                || fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN
                || fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_DROPDOWN) {


            // All three dropdown types share one combo builder; any other field type leaves the
            // component null.
            component = createComboBox(isFilterComponent);
        }

        return component;
    }
    /**
     * Only F6 and shift F6 move focus in and out of the text area.
     */
    private void changeFocusTraversalKeys(final JTextArea txtText) {

        final Set<KeyStroke> forwardSet = new HashSet<KeyStroke>();
        // F6 moves the focus forward
        forwardSet.add( KeyStroke.getKeyStroke("F6" ) );
        txtText.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardSet );
        
        final Set<KeyStroke> backwardSet = new HashSet<KeyStroke>();
        // shift F6 moves the focus backward
        backwardSet.add( KeyStroke.getKeyStroke("shift F6" ) );
        txtText.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardSet );
    }

    /**
     * Creates the component of the combo box.
     *
     * @param isFilterComponent
     * @return the component of the combo box.
     */
    private JComponent createComboBox(boolean isFilterComponent) {

        // listValues is split on ';'. For simple types each entry serves as both parts of its
        // ComboValue: "a;b" gives two items built from (a, a) and (b, b). For the other dropdown
        // type each entry is split on ',' and its first two parts are passed in, so "1,One;2,Two"
        // yields items from (1, One) and (2, Two). Such entries need a comma so that a second part
        // exists.
        final List<String> listOfValues = StringUtility.getSeparatedStringList(
                this.customFieldSnapshot.getListValues(),
                ';');

        final Integer fieldType = this.customFieldSnapshot.getCustomFieldType();
        final boolean simple = fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN || fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN;
        // editable in the filter component or for editable combos
        final boolean editable = isFilterComponent || fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN;
        List<ComboValue> listOfComboValues = new ArrayList<ComboValue>();
        for (int i = 0; i < listOfValues.size(); i++) {
            ComboValue comboValue;
            if (simple) {
                comboValue = new ComboValue(listOfValues.get(i),
                        listOfValues.get(i));

            } else {
                List<String> values = StringUtility.getSeparatedStringList(
                        listOfValues.get(i),
                        ',');
                comboValue = new ComboValue(values.get(0),
                        values.get(1));
            }
            listOfComboValues.add(comboValue);
        }
        // Items are ordered by ComboValue's natural ordering, not by their order in listValues.
        Collections.sort(listOfComboValues);

        Object[] items = listOfComboValues.toArray();
        FilteredComboBox fcbComboBox = new FilteredComboBox(items, editable);

        if (isEventListener) {
            fcbComboBox.addKeyListener(this);
        }
        if (isEventListener) {
            fcbComboBox.addActionListener(this);
        }

        // An editable combo delivers typed keys to its editor text component rather than to the
        // combo itself, so that component needs its own key listener for keyReleased to mirror the
        // text into the edit view.
        if (editable) {
            JTextComponent textComponent = (JTextComponent)fcbComboBox.getEditorComponent();
            if (isEventListener) {
                textComponent.addKeyListener(this);
            }
        }

        return fcbComboBox;
    }


    /**
     * Sets the value of the custom field.
     *
     * @param value The new custom field value.
     */
    public void setCustomFieldValue(String value) {
        // Raised before any change so that action events fired while the value is loaded are
        // ignored by actionPerformed and do not commit.
        this.initializingValue = true;
        if (customFieldSnapshot == null) {
            return;
        }
        final Integer fieldType = this.customFieldSnapshot.getCustomFieldType();

        // boolean field.
        if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_CHECKBOX) {
            if (component instanceof JCheckBox) {
                final JCheckBox cbCheckBox = (JCheckBox) component;
                // "true" in any letter case selects the box; every other value clears it.
                if (value.equalsIgnoreCase("true")) {
                    cbCheckBox.setSelected(true);
                } else {
                    cbCheckBox.setSelected(false);
                }
            }

            // text field.
        } else if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_TEXTFIELD) {
            if (component instanceof JTextArea) {
                final JTextArea txtText = (JTextArea) component;
                if (clearTextOnEdit) {
                    txtText.setText("");
                } else {
                    txtText.setText(value);
                }

            }

            // is editable.
        } else if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN) {
            // The editable combo shows the stored text as is, whether or not it matches an item.
            final FilteredComboBox fcbComboBox = (FilteredComboBox) component;
            fcbComboBox.setText(value);


        } else if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN
                || fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_DROPDOWN) {
            final FilteredComboBox comboBox = (FilteredComboBox) component;


            // A stored value equal to an item's getValue shows that item's getDescription; with no
            // match the combo text is left as built.
            for (int j = 0; j < comboBox.getItemCount(); j++) {
                final ComboValue comboValue = (ComboValue) comboBox.getItemAt(j);
                if (comboValue.getValue().equals(value)) {
                    comboBox.setText(comboValue.getDescription());
                    break;
                }
            }

        }
        // The one-shot clear flag is reset so only the edit that requested it starts empty.
        clearTextOnEdit = false;
        this.initializingValue = false;
    }


    /**
     * Returns the value of the custom field.
     *
     * @return the value of the custom field.
     */
    public String getCustomFieldValue() {
        // A null editor value becomes "", so callers always get a String.
        final Object value = this.getCellEditorValue();
        if (value == null) {
            return "";
        }

        return value.toString();
    }


    /**
     * (Non-Javadoc)
     *
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue() {

        // Before any component exists there is nothing to read.
        if (this.component == null) {
            return "";
        }

        if (this.component instanceof JTextArea) {
            return ((JTextArea) this.component).getText();
        }

        // boolean.
        if (this.component instanceof JCheckBox) {
            // Gives "true" or "false", which setCustomFieldValue parses back.
            final Boolean value = ((JCheckBox) this.component).isSelected();
            return value.toString();

            // combo box.
        } else if (this.component instanceof JComboBox) {
            JComboBox cboComboBox = (JComboBox) this.component;

            // The index is shifted down by one, so both the first item (0) and no selection (-1)
            // fall below the accepted range and give "". For example, index 3 becomes 2 and is
            // accepted when listValues has more than two entries.
            int selIndex = cboComboBox.getSelectedIndex() - 1;
            String value = "";

            List<String> listOfValues = StringUtility.getSeparatedStringList(
                    this.customFieldSnapshot.getListValues(),
                    ';');

            final Integer fieldType = this.customFieldSnapshot.getCustomFieldType();
            // For the simple editable dropdown, a selected ComboValue supplies its value;
            // otherwise the typed text in the editor JTextField is used.
            if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN) {
                Object selectedItem = cboComboBox.getSelectedItem();
                if (selectedItem instanceof ComboValue) {
                    value = ((ComboValue) selectedItem).getValue().toString();
                } else {
                    Component component = cboComboBox.getEditor()
                            .getEditorComponent();

                    if (component instanceof JTextField) {
                        JTextField txtEditor = (JTextField) component;
                        value = txtEditor.getText();

                    }
                }
            } else if (selIndex >= 0 && selIndex < listOfValues.size()) {
                Object selectedItem = cboComboBox.getSelectedItem();
                if (selectedItem instanceof ComboValue) {
                    value = ((ComboValue) selectedItem).getValue().toString();
                }
            }
            return value;
        } else if (this.component instanceof FilteredComboBox) {

            FilteredComboBox fcbComboBox = (FilteredComboBox) this.component;

            // For a FilteredComboBox reached here, its text is the value when it has an editor
            // component.
            if (fcbComboBox.getEditorComponent() != null) {
                return fcbComboBox.getText();
            } else {
                return "";
            }

        } else {
            return "";
        }
    }

    /**
     * (Non-Javadoc)
     *
     * @see javax.swing.AbstractCellEditor#stopCellEditing()
     */
    public boolean stopCellEditing() {
        return stopCellEditing(false);
    }

    /**
     * (Non-Javadoc)
     *
     * @see com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCellEditorInterface#stopCellEditing(boolean)
     */
    public boolean stopCellEditing(boolean selectNextRow) {
        // With no field or data object bound, nothing is written and true is returned without
        // calling the superclass, so no editingStopped event is fired.
        if (customFieldSnapshot != null && editedDataObject != null) {
            final StringSnapshot stringSnapshot =
                    (StringSnapshot) editedDataObject.getSnapshotData();
            // Every branch of getCellEditorValue returns a String, so this cast holds.
            String value = (String) this.getCellEditorValue();

            // The value goes into the snapshot opened by editSnapshotData, under the field's
            // custom id.
            stringSnapshot.setCustomFieldValue(customFieldSnapshot.getCustomId(),
                    value);

            // if the value is different fire the DataChanged event.
            if (!value.equals(this.originalValue)) {
                centerView.setDataChanged(true);
            }
            // Cleared before listeners are notified, so the next edit resolves its data object
            // again.
            this.editedDataObject = null;

            final boolean result = super.stopCellEditing();
            // give the focus back to the table
            centerView.getTable().getTable().requestFocus();
            return result;
        }

        return true;
    }


    /**
     * (Non-Javadoc)
     *
     * @see javax.swing.AbstractCellEditor#cancelCellEditing()
     */
    public void cancelCellEditing() {
        // A rollback happens only while an edit is open; the edit view is restored to the original
        // value, with "" for null.
        if (this.editedDataObject != null) {
            this.editedDataObject.rollbackEditedSnapshotData();

            this.editedDataObject = null;

            updateValueInEditView(this.originalValue == null ? "" : this.originalValue.toString());
            centerView.refreshDataChangedState();
        }

        super.cancelCellEditing();
    }

    /**
     * (Non-Javadoc)
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Events fired while setCustomFieldValue loads a value are ignored.
        if (initializingValue) {
            return;
        }
        // The value is committed first; the component still holds it afterwards, so the edit view
        // is updated from it.
        stopCellEditing();
        updateValueInEditView(getCustomFieldValue());
    }

    /**
     * (Non-Javadoc)
     *
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        boolean isControlDown = ApplicationEngine.isControlDown(e);

        // press of esc.
        if (keyCode == KeyEvent.VK_ESCAPE) {
            this.cancelCellEditing();

            // press of tab.
        } else if (keyCode == KeyEvent.VK_TAB) {
            this.tabPressed();
        } else if (isControlDown && keyCode == KeyEvent.VK_C) {
            e.consume();
            TransferManager.copy();
        } else if (isControlDown && keyCode == KeyEvent.VK_V) {
            e.consume();
            TransferManager.paste();
        }

        // In a text area, Ctrl or Alt with Enter inserts a line break at the caret, while plain
        // Enter commits the edit.
        if (this.component instanceof JTextArea) {
            if ((isControlDown || e.isAltDown()) && keyCode == KeyEvent.VK_ENTER) {
                e.consume();
                JTextArea textArea = (JTextArea) (e.getSource());
                textArea.insert("\n", textArea.getCaretPosition());
            } else if (keyCode == KeyEvent.VK_ENTER) {
                e.consume();
                this.stopCellEditing();
            }
        }
    }


    /**
     * Called when the tab key is pressed.
     */
    private void tabPressed() {
        // Row and column are read before stopping, because once editing stops
        // JTable.getEditingColumn returns -1.
        final int selRow = this.centerView.getEditedRow();
        final DataFieldTable tblTable = this.centerView.getTable();
        int col = tblTable.getTable().getEditingColumn();

        // stop edit.
        this.stopCellEditing();

        // select next column.
        if (col < tblTable.getTable().getColumnCount() - 1) {
            col++;
        }
        // select the row and the column.
        tblTable.setRowSelected(selRow);
        tblTable.getTable().setColumnSelectionInterval(col, col);
    }


    /**
     * (Non-Javadoc)
     *
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e) {
    }


    /**
     * (Non-Javadoc)
     *
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {
        // Typed text is mirrored into the edit view, and every key release marks the view changed,
        // whether or not the text changed.
        final Component c = e.getComponent();
        if (c instanceof JTextComponent) {
            final JTextComponent textComponent = (JTextComponent) c;

            updateValueInEditView(textComponent.getText());

        }
        if (c instanceof JTextArea) {
            this.updateCellHeight((JTextArea) c);
        }

        this.centerView.setDataChanged(true);
    }


    /**
     * Updates the height of the table cell.
     *
     * @param textArea The text area where the height is required.
     */
    private void updateCellHeight(JTextArea textArea) {
        // The row is the table's selected row, which setCellSelected points at when editing
        // starts.
        final int selRow = this.centerView.getTable().getSelectedRow();

        // set the size to a maximum to make sure that the size can be
        // calculated.
        textArea.setSize(textArea.getWidth(), 100000);
        // The very tall size makes the preferred height reflect the wrapped text at the current
        // width.
        Integer heightWanted = Integer.valueOf((int) textArea.getPreferredSize().getHeight());

        // Rows only grow: a row of height 20 becomes 48 when 48 is wanted, but stays 20 when 16 is
        // wanted.
        if (heightWanted.intValue() > this.centerView.getTable()
                .getRowHeight(selRow)) {
            this.centerView.getTable().setRowHeight(selRow, heightWanted);
        }

    }

    /**
     * (Non-Javadoc)
     *
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    public void focusGained(FocusEvent e) {

        // Registers this text's undo manager with the menu and toolbar so their undo actions act
        // on the edited text; focusLost unregisters it.
        if (this.component instanceof JTextComponent) {
            TextUndoManager mgr = TextUndoManager.getUndoManager((JTextComponent) this.component);
            ApplicationEngine.getDesktop().getMenuAndToolBarManager().setUndoManager(mgr);
        }
    }

    /**
     * Called when the editor component loses the focus.
     *
     * @param e The focus event object.
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    public void focusLost(FocusEvent e) {

        if (this.component instanceof JTextComponent) {
            TextUndoManager mgr = TextUndoManager.getUndoManager((JTextComponent) this.component);
            ApplicationEngine.getDesktop().getMenuAndToolBarManager().unsetUndoManager(mgr);
        }

        // With no original value, the edit is left open on focus loss.
        if (this.originalValue == null) {
            return;
        }

        // An unchanged value cancels, rolling back the snapshot; a changed one is committed.
        if (this.originalValue.equals(this.getCustomFieldValue())) {
            this.cancelCellEditing();

        } else {
            this.stopCellEditing(false);
        }
    }

}
