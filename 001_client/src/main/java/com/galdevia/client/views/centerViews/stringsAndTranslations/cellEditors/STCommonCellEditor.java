/*
 * Table cell editor for the strings and translations table that picks a combo box, a wrapping text
 * area or a single-line text field from the field definition, and writes the edited text back into
 * a DataObject. getTableCellEditorComponent resolves the edited object, takes an edit snapshot,
 * builds the component, loads the cell value and mirrors it into the edit view. stopCellEditing
 * stores the value and cancelCellEditing rolls the snapshot back, and both clear editedDataObject,
 * which is non-null only while an edit is open. The key, focus and action callbacks drive those
 * two methods: Escape cancels, Tab commits and moves right, focus loss commits or cancels, and a
 * combo selection commits.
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
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.undoManager.TextUndoManager;
import com.galdevia.client.utils.ComboValue;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STDefaultCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDataTypes;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Color;
import java.awt.Component;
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
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class STCommonCellEditor extends AbstractCellEditor implements ActionListener, KeyListener, FocusListener, TableCellEditor, STCellEditorInterface {

    @SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;
	protected Component			component;
	/**
	 * One-shot flag: setComponentValue empties the text component instead of loading the value,
	 * then resets it to false.
	 */
	private boolean				clearTextOnEdit = false;
	protected final StringCenterView	centerView;
	/**
	 * Null means no edit is open. If it is set through setEditedDataObject before editing starts,
	 * that object is edited instead of the one looked up from the selected row and column.
	 */
	protected DataObject		editedDataObject = null;
	protected FieldDefinition	fieldDefinition;
	/**
	 * True only while setComponentValue fills the component, so actionPerformed ignores action
	 * events fired during that time.
	 */
	protected boolean			initializingValue = false;
	/**
	 * False until the first getTableCellEditorComponent call, and never reset afterwards.
	 * Components built through createComponent(FieldDefinition) before then get no listeners.
	 */
	protected boolean isEventListener;
	/**
	 * Cell value at the start of the edit. It decides whether data changed, restores the edit view
	 * on cancel, and while it is null focusLost does nothing.
	 */
	protected Object originalValue;
	protected int clickCountToStart = 2;
	/**
	 * Key that started the edit. transferKeyCode replays it into a combo box once and then drops
	 * it.
	 */
	protected KeyEvent keyEventOnEdit;
	
    /**
     * Initializes the cell editor.
     */
    public STCommonCellEditor(final StringCenterView centerView, final FieldDefinition fieldDefinition) {
        this(centerView, fieldDefinition, 2);
    }
    
    /**
     * Initializes the cell editor.
     */
    public STCommonCellEditor(final StringCenterView centerView, final FieldDefinition fieldDefinition, final int clickCountToStart) {
        this.centerView = centerView;
        this.fieldDefinition = fieldDefinition;
        this.isEventListener = false;
        this.clickCountToStart = clickCountToStart;
    }

    /* (non-Javadoc)
     * @see cellEditors.STCellEditorInterface#getEditedDataObject()
     */
    @Override
	public DataObject getEditedDataObject() {
    	return editedDataObject;
    }

    /* (non-Javadoc)
     * @see cellEditors.STCellEditorInterface#setEditedDataObject()
     */
    @Override
	public void setEditedDataObject(final DataObject editedDataObject) {
    	this.editedDataObject = editedDataObject;
    }
    
    /* (non-Javadoc)
     * @see cellEditors.STCellEditorInterface#isEditedDataObjectEditable()
     */
    @Override
	public boolean isEditedDataObjectEditable() {
    	// With no edited object the editor reports the cell as editable; otherwise the object's
    	// edit right decides.
    	if (this.editedDataObject != null) {
			return this.editedDataObject.getAccessRights().getEditRight();
		}
    	return true;
    }
  
    @Override
	public boolean isCellEditable(final EventObject e) {
	    // A null event, as JTable.editCellAt(row, column) passes, refuses editing. Control or
	    // Shift clicks never start editing, and the click count must match exactly, so with the
	    // default of 2 a triple click (count 3) does not start an edit. Keyboard and other events
	    // always do.
	    if (e == null) {
	        return false;
	    } else if (e instanceof MouseEvent) {
	        final MouseEvent mouseEvent = (MouseEvent) e;
	        final boolean isControlDown = ApplicationEngine.isControlDown(mouseEvent);
	        if (isControlDown || mouseEvent.isShiftDown()) {
	        	return false;
	        }
	        if (mouseEvent.getClickCount() == this.getClickCountToStart()) {
	            return true;
	        } else {
	        	return false;
	        }
	    } else {
	        return true;
	    }
	}
    
    public int getClickCountToStart() {
    	return this.clickCountToStart;
    }
    
    public void setClickCountToStart(final int clickCountToStart) {
    	this.clickCountToStart = clickCountToStart;
    }
    
    public void setClearTextOnEdit(final boolean enabled) {
    	this.clearTextOnEdit = enabled;
    }

	@Override
	public void setKeyEventOnEdit(final KeyEvent keyEvent) {
		this.keyEventOnEdit = keyEvent;
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
		// Set before createComponent so the new component registers this editor as its listener.
		this.isEventListener = true;
		this.originalValue = value;
		if (this.editedDataObject == null) {
			final DataObject dataObject = this.centerView.getDataObjectFromSelectedRowAndColumn(row, column);
			if (dataObject == null) {
				return null;
			}
			this.editedDataObject = dataObject;
		}
		// Without an edit right the object is released and no component is returned, so the cell
		// stays unedited.
		if (!this.editedDataObject.getAccessRights().getEditRight()) {
			this.editedDataObject = null;
			return null;
		}
		// Snapshot taken before any change so that cancelCellEditing can roll the object back to
		// this state.
		this.editedDataObject.editSnapshotData();
		final DataFieldColumn dataFieldColumn = this.centerView.getTable().getDataFieldColumn(column);
    	if (dataFieldColumn == null) {
			return null;
		}
		this.component = this.createComponent();
		// The cell value must be a String or null; any other type fails this cast.
		this.setComponentValue((String) value);
		// Scroll the table on the new current cell
		this.centerView.getTable().scrollToVisible(row, column);
		// Select the new cell
		this.centerView.getTable().setCellSelected(row, column);
		// Update the detail view with the new text
		this.updateValueInEditView((String) value);
		// Apply the row rendering properties and set the text color to black
		setComponentProperties(table, row, editedDataObject, component);
		this.transferKeyCode();
		return this.component;
	}

	/**
	 * Only for combo boxes: puts the starting key's character into the combo text and forwards the
	 * event to the combo's keyPressed. The stored event is cleared for every component type, so it
	 * cannot leak into the next edit.
	 */
	private void transferKeyCode() {
		if (this.component instanceof FilteredComboBox) {
			if (this.keyEventOnEdit != null) {
				((FilteredComboBox) this.component).setText(new StringBuilder().append(this.keyEventOnEdit.getKeyChar()).toString());
			}
			((FilteredComboBox) this.component).keyPressed(this.keyEventOnEdit);
		}
		this.keyEventOnEdit = null;
	}

	/**
	 * Rendering uses the string object: the edited object itself when it is a string, otherwise
	 * its parent. Black text and the row font are applied only to text components; combo boxes
	 * keep their own look.
	 */
	public static void setComponentProperties(final JTable table, final int row, final DataObject editedDataObject, final Component component) {
		if ((component != null) && (editedDataObject != null)) {
			final DataObject stringDataObject;
			if (editedDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
				stringDataObject = editedDataObject;
			} else {
				stringDataObject = editedDataObject.getParentDataObject();
			}
			STDefaultCellRenderer.initializeRowProperties(row, table);
			STDefaultCellRenderer.refreshRenderingProperties(row, stringDataObject);
			if (component instanceof JTextComponent) {
				component.setForeground(Color.BLACK);
				component.setFont(STDefaultCellRenderer.getRenderFont("RowProperties"));
			}
		}
	}

	private void updateValueInEditView(final String value) {
		if (this.centerView == null) {
			return;
		}
		final EditView editView = this.centerView.getEditView();
		if (editView != null) {
			editView.setEditorValue(value);
		}
	}
	
	/**
	 * Replaces the field definition given to the constructor for all later calls, not just this
	 * one.
	 */
	public Component createComponent(final FieldDefinition fieldDefinition) {
		this.fieldDefinition = fieldDefinition;
		this.component = createComponent();
		return component;
	}

	/**
	 * Returns null when no project is active. Font, string type, token rule, priority, dialogue
	 * character and audio effect chain fields get combo boxes; only the string type and dialogue
	 * character combos accept typed text. The description gets a wrapping text area, and every
	 * other field gets a text field. A field length of 0 means no length limit.
	 */
	private Component createComponent() {
		Component component = null;
		final Project project = ProjectManager.getActiveProject();
        if (project == null) {
			return null;
		}
		if (this.fieldDefinition.equals(Repository.FONT_ID)) {
			final List<String> listOfDataIds = project.getProjectFonts();
			component = createDataObjectComboBox(listOfDataIds, Repository.DATA_ID, false);
		} else if (this.fieldDefinition.equals(Repository.STRING_TYPE)) {
			final List<String> listOfDataIds = project.getStringTypes();
			component = createDataObjectComboBox(listOfDataIds, Repository.STRING_TYPE, true);
		} else if (this.fieldDefinition.equals(Repository.STRING_TOKEN_RULE)){
			component = this.createArrayValuesComboBox(Repository.RESERVED_TOKEN_RULES);
        } else if (this.fieldDefinition.equals(Repository.STRING_PRIORITY)) {
        	component = this.createArrayValuesComboBox(Repository.TRANS_PRIOS);
        } else if (this.fieldDefinition.equals(Repository.DIALOGUE_CHARACTER_ID)) {
        	final List<String> listOfDataIds = project.getDialogueCharacters();
        	component = createDataObjectComboBox(listOfDataIds, Repository.DATA_ID, true);
        } else if (this.fieldDefinition.equals(Repository.AUDIO_EFFECT_CHAIN_ID)) {
    		final DataObject projectDataObject = DataController.getDataObject(project.getProjectId());
    		final List<String> listOfDataIds = new ArrayList<>();
    		// Audio effect chains are collected from the children of the project's own data object
    		// rather than from a list kept by the project.
    		final List<DataObject> listOfDataObjects = projectDataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN, null, true);
			for (int i = 0; i < listOfDataObjects.size(); i++) {
				listOfDataIds.add(listOfDataObjects.get(i).getDataId());
			}
			component = createDataObjectComboBox(listOfDataIds, Repository.DATA_ID, false);
        } else if (this.fieldDefinition.equals(Repository.STRING_DESCRIPTION)) {
        	// selectAll is a no-op here, so calls to it leave the caret and current selection
        	// unchanged.
        	final JTextArea textArea = new JTextArea() {
				private static final long serialVersionUID = 1L;
				/* (non-Javadoc)
				 * @see javax.swing.JTextArea#selectAll()
				 */
				@Override
				public void selectAll() {
					// Select-all is disabled.
				}
			};
			if (this.fieldDefinition.getLength() != 0) {
				textArea.setDocument(new JTextFieldLimit(this.fieldDefinition.getLength()));
			}
			textArea.setFont(ApplLook.SMALL_MULTI_LANG_FONT);
			textArea.setWrapStyleWord(true);
			textArea.setLineWrap(true);
			textArea.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
			GuiUtil.changeTabBehavior(textArea);
			GuiUtil.extendCutCopyPasteFeature(textArea);
			if (this.isEventListener) { textArea.addKeyListener(this);}
			if (this.isEventListener) { textArea.addFocusListener(this);}
			component = textArea;
        } else {
			final JTextField textField = new JTextField() {
				private static final long serialVersionUID = 1L;
				@Override
				public void selectAll() {
					// Select-all is disabled.
				}
			};
			if (this.fieldDefinition.getLength() != 0) {
				textField.setDocument(new JTextFieldLimit(this.fieldDefinition.getLength()));
			}
			GuiUtil.extendCutCopyPasteFeature(textField);
			if (this.isEventListener) { textField.addKeyListener(this);}
			if (this.isEventListener) { textField.addFocusListener(this);}
			component = textField;
			TextUndoManager.getUndoManager(textField);
		}
		return component;
	}

	/**
	 * Each entry pairs the element's index as text with the element, so {"A","B"} gives ("0","A")
	 * and ("1","B"), and getCellEditorValue returns the index text.
	 */
	private FilteredComboBox createArrayValuesComboBox(final String[] values) {
		final List<ComboValue> listOfComboValues = new ArrayList<ComboValue>();
		for (Integer i = 0; i < values.length; i++) {
			listOfComboValues.add(new ComboValue(i.toString(), values[i]));
		}
		final Object[] items = listOfComboValues.toArray();
		final FilteredComboBox fcbComboBox = new FilteredComboBox(items, false);
		if (this.isEventListener) { fcbComboBox.addActionListener(this);}
		if (this.isEventListener) { fcbComboBox.addFocusListener(this);}
		if (this.isEventListener) { fcbComboBox.addKeyListener(this);}
		return fcbComboBox;
	}
	
	private FilteredComboBox createDataObjectComboBox(final List<String> listOfDataIds, final FieldDefinition dataValueField, final boolean isEditable) {
		final List<ComboValue> listOfComboValues = new ArrayList<ComboValue>();
		// The leading blank entry lets the user clear the field.
		listOfComboValues.add(new ComboValue("", ""));
		final List<DataObject> listOfDataObjects = new ArrayList<DataObject>();
		for (int i = 0; i < listOfDataIds.size(); i++) {
			final String dataId = listOfDataIds.get(i);
			// Ids the DataController does not manage are skipped without any notice.
			if (DataController.isDataObjectManaged(dataId)) {
				listOfDataObjects.add(DataController.getDataObject(dataId));
			}
		}
		// Sort type and order are static on DataObject, so this also changes how any later sort of
		// DataObjects behaves.
		DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_NAME);
		DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
		Collections.sort(listOfDataObjects);
		for (int i = 0; i < listOfDataObjects.size(); i++) {
			final DataObject dataObject = listOfDataObjects.get(i);
			String dataValue = "";
			// Identity comparison: only the DATA_ID constant itself stores the data id; any other
			// field stores that field's value. In both cases the list shows the data name.
			if (dataValueField == Repository.DATA_ID) {
				dataValue = dataObject.getDataId();
			} else {
				dataValue = dataObject.getDataValue(dataValueField);
			}
			final ComboValue comboValue = new ComboValue(dataValue, dataObject.getDataName());
			listOfComboValues.add(comboValue);
		}
		final Object[] items = listOfComboValues.toArray();
		final FilteredComboBox fcbComboBox = new FilteredComboBox(items, isEditable);
		if (this.isEventListener) { fcbComboBox.addFocusListener(this);}
		if (this.isEventListener) { fcbComboBox.addActionListener(this);}
		if (this.isEventListener) { fcbComboBox.addKeyListener(this);}
		// Listeners also go on the editor and list components, so keys typed inside the combo
		// reach keyPressed and keyReleased.
		if (this.isEventListener) { fcbComboBox.getEditorComponent().addKeyListener(this);}
		if (this.isEventListener) { fcbComboBox.getListComponent().addKeyListener(this);}
		return fcbComboBox;
	}
    
    /**
     * Numerical fields are passed through StringUtility.stringToInteger and printed back before
     * display. A combo box shows the description of the first item whose stored value or
     * description equals the value; with no match its text is left unchanged.
     */
    public void setComponentValue(final String value) {
    	this.initializingValue = true;
    	if (this.component instanceof JTextComponent) {
    		final JTextComponent textField = (JTextComponent)this.component;
			if (this.clearTextOnEdit) {
				textField.setText("");
			} else {
				if (this.fieldDefinition.getDataType() == FieldDataTypes.NUMERICAL) {
					Integer iVal = StringUtility.stringToInteger(value);
					textField.setText(iVal.toString());
				} else {
					textField.setText(value);
				}
			}
    	} else if (this.component instanceof FilteredComboBox) {
    		final FilteredComboBox comboBox = (FilteredComboBox)this.component;
    		for (int j = 0; j < comboBox.getItemCount(); j++) {
				final ComboValue comboValue = (ComboValue) comboBox.getItemAt(j);
				if (comboValue.getValue().equals(value)) {
					comboBox.setText(comboValue.getDescription()); break;
				} else if (comboValue.getDescription().equals(value)) {
					comboBox.setText(comboValue.getDescription()); break;
				}
			}
    	}
    	this.clearTextOnEdit = false;
    	this.initializingValue = false;
    }
    
    /**
     * Turns a null editor value, such as a combo box with nothing selected, into an empty string.
     */
    public String getComponentValue() {
    	final Object value = this.getCellEditorValue();
    	if (value == null) {
			return "";
		}
    	return value.toString();
    }
    
    @Override
	public Object getCellEditorValue() {
    	if (this.component == null) {
			return "";
		}
		if (this.component instanceof JTextComponent) {
	    	return ((JTextComponent)this.component).getText();
		} else if (this.component instanceof FilteredComboBox) {
			final FilteredComboBox cboComboBox = (FilteredComboBox)this.component;
			final ComboValue comboValue = (ComboValue) cboComboBox.getSelectedItem();
			return comboValue == null ? null : comboValue.getValue();
		} else{
			return "";
		}
    }
    
    /* (non-Javadoc)
     * @see cellEditors.STCellEditorInterface#stopCellEditing()
     */
    @Override
	public boolean stopCellEditing() {
    	return this.stopCellEditing(false);
    }
    
    /* (non-Javadoc)
     * @see cellEditors.STCellEditorInterface#stopCellEditing(boolean)
     */
    @Override
	public boolean stopCellEditing(final boolean selectNextRow) {
    	if (this.editedDataObject == null) {
			return true;
		}
    	final Object object = this.getCellEditorValue();
    	if (object == null) {
			return false;
		}
		final String value = (String) object;
    	this.editedDataObject.setDataValue(this.fieldDefinition, value);
    	if (!value.equals(this.originalValue)) {
    		this.centerView.setDataChanged(true);
    	}
    	// Cleared before super.stopCellEditing notifies the table, so a stop or cancel re-entered
    	// during that notification finds no open edit and skips the write-back and the rollback.
    	this.editedDataObject = null;
		final boolean result = super.stopCellEditing();
		// Focus goes back to the table so that keyboard navigation continues after the commit.
		this.centerView.getTable().getTable().requestFocus();
		return result;
    }
    
    /* (non-Javadoc)
     * @see cellEditors.STCellEditorInterface#cancelCellEditing()
     */
    @Override
	public void cancelCellEditing() {
    	if (this.editedDataObject != null) {
    		this.editedDataObject.rollbackEditedSnapshotData();
    		this.editedDataObject = null;
        	this.updateValueInEditView(this.originalValue == null ? "" : this.originalValue.toString());
        	this.centerView.refreshDataChangedState();
    	}
    	super.cancelCellEditing();
    }

	@Override
	public void keyPressed(final KeyEvent e) {
		final int keyCode = e.getKeyCode();
		final boolean isControlDown = ApplicationEngine.isControlDown(e);
		if (keyCode == KeyEvent.VK_ESCAPE) {
			this.cancelCellEditing();
		} else if (keyCode == KeyEvent.VK_TAB) {
			this.tabPressed();
		} else if (isControlDown && keyCode == KeyEvent.VK_C) {
			e.consume();
			TransferManager.copy();
		} else if (isControlDown && keyCode == KeyEvent.VK_V) {
			e.consume();
			TransferManager.paste();
		}
	}
	
	/**
	 * A combo box with no selection takes the first list item, so Tab commits a value instead of
	 * stopping with a null value. The row and editing column are read before stopCellEditing,
	 * because JTable resets its editing column to -1 when editing ends. The selection then moves
	 * one column right, staying put on the last column.
	 */
	private void tabPressed() {
		if (this.component instanceof FilteredComboBox) {
			final FilteredComboBox cbo = (FilteredComboBox) this.component;
			final JList lstList = cbo.getListComponent();
			if (lstList != null) {
				final DefaultListModel<?> model = (DefaultListModel<?>) lstList.getModel();
				if (model.getSize() > 0 && cbo.getSelectedItem() == null) {
					final Object item = model.get(0);
					cbo.setSelectedItem(item);
				}
			}
		}
    	final int selRow = this.centerView.getEditedRow();
		final DataFieldTable tblTable = this.centerView.getTable();
		int col = tblTable.getTable().getEditingColumn();
		this.stopCellEditing();
		if (col < tblTable.getTable().getColumnCount() - 1) {
			col = col + 1;
		}
		tblTable.setRowSelected(selRow);
		tblTable.getTable().setColumnSelectionInterval(col, col);
	}

	@Override
	public void keyReleased(final KeyEvent e) {
		final Component c = e.getComponent();
		if (c instanceof JTextComponent) {
			final JTextComponent textComponent = (JTextComponent)c;
			this.updateValueInEditView(textComponent.getText());			
		} 
    	this.centerView.setDataChanged(true);
	}

	@Override
	public void keyTyped(final KeyEvent e) {}

	@Override
	public void focusGained(final FocusEvent e) {
		if (this.component instanceof JTextComponent) {
			final TextUndoManager mgr = TextUndoManager.getUndoManager((JTextComponent) this.component);
			ApplicationEngine.getDesktop().getMenuAndToolBarManager().setUndoManager(mgr);
		}
	}
	
	@Override
	public void focusLost(final FocusEvent e) {
		if (this.originalValue == null) return;
		if (this.originalValue.equals(this.getCellEditorValue())) {
			this.cancelCellEditing();
		} else {
			this.stopCellEditing(false);
		}
		if (this.component instanceof JTextComponent) {
			TextUndoManager mgr = TextUndoManager.getUndoManager((JTextComponent) this.component);
			ApplicationEngine.getDesktop().getMenuAndToolBarManager().unsetUndoManager(mgr);
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (this.initializingValue) { return; }
		this.stopCellEditing();
		this.updateValueInEditView(this.getComponentValue());
	}
}
