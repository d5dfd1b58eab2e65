package com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.FilteredComboBox;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.undoManager.TextUndoManager;
import com.galdevia.client.utils.ComboValue;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STTranslationCellRenderer;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * TableCellEditor that provides various components
 */
public class FilterCellEditor extends AbstractCellEditor implements ActionListener, KeyListener,
		FocusListener, TableCellEditor, STCellEditorInterface
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used by the refresh timer and by every combo box, so a combo action and a timer tick take
	 * the same path.
	 */
	private static final String ACTION_REFRESH_TABLE = "refreshtable";
	private static final String ACTION_CHECK_BOX_CHANGED = "checkboxchanged";
	private static final String ACTION_TRANSLATION_STATUS_CHANGED = "translatiostatuschanged";

	private Component component;
	private final StringCenterView centerView;

	/**
	 * The dataobject, this editor is shown for
	 */
	private DataObject editedDataObject = null;

	/**
	 * While true, actionPerformed ignores events, so values set in code do not trigger a table
	 * refresh.
	 */
	private boolean initializingValue = false;

	/**
	 * Number of clicks needed to start editing
	 */
	private int clickCountToStart = 1;

	/**
	 * Caches components for better performance
	 */
	private Map<String, Component> componentCache = new HashMap<String, Component>();

	/**
	 * Timer to delay refreshes from keys pressed
	 */
	private Timer refreshTimer = null;

	/**
	 * Delay the refresh by 500 millis
	 */
	private static final int REFRESH_TIMER_DELAY = 500;

	/**
	 * Edited field definition
	 */
	private FieldDefinition fieldDefinition;

	/**
	 * Edited column
	 */
	private int column = 0;

	/**
	 * These values must stay 0, 1, 2 in this order, because checkBoxChanged advances the state by
	 * incrementing.
	 */
	private static final int COMBOBOX_STATE_ANY = 0;
	private static final int COMBOBOX_STATE_SELECTED = 1;
	private static final int COMBOBOX_STATE_NOT_SELECTED = 2;

	/**
	 * Combobox states for TRUE/FALSE/EMPTY
	 */
	private int comboBoxState = COMBOBOX_STATE_ANY;

	/**
	 * Start of the translation status cycle in translationStatusChanged: 0, 1, 2, 3, 100, then
	 * back to 0.
	 */
	private static final int TRANS_STATUS_ANY = 0;

	/**
	 * The current translationstatus
	 */
	private Integer translationState = TRANS_STATUS_ANY;

	/**
	 * Renders editors for custom fields
	 */
	STCustomFieldCellEditor customFieldComponentFactory = new STCustomFieldCellEditor(null);

	/**
	 * Renders editors for common fields
	 */
	STCommonCellEditor commonComponentFactory = new STCommonCellEditor(null, null);

	protected KeyEvent keyEventOnEdit;

	/**
	 * Creates an editor that starts filtering after the user doubleclicks on a cell
	 */
	public FilterCellEditor(StringCenterView centerView)
	{
		// by default we filter on doubleclick
		this(centerView, 2);
	}

	/**
	 * Creates an editor and specifies the number of clicks needed to start editing. 
	 * @param centerView
	 *            the string center view
	 * @param clickCountToStart
	 *            Number of clicks required to start editing
	 */
	public FilterCellEditor(StringCenterView centerView, int clickCountToStart)
	{
		this.centerView = centerView;
		this.clickCountToStart = clickCountToStart;
		// Timers repeat by default; actionPerformed stops this one, so it fires once per burst of
		// typing. Coalescing merges queued ticks into one.
		this.refreshTimer = new Timer(REFRESH_TIMER_DELAY, this);
		this.refreshTimer.setCoalesce(true);
		this.refreshTimer.setActionCommand(ACTION_REFRESH_TABLE);
	}

	/**
	 * Later calls to createComponent build new components with fresh listeners instead of reusing
	 * cached ones.
	 */
	public void clearEditorComponents()
	{
		this.componentCache.clear();
	}

	@Override
	public DataObject getEditedDataObject()
	{
		return this.editedDataObject;
	}

	@Override
	public void setEditedDataObject(DataObject editedDataObject)
	{
		this.editedDataObject = editedDataObject;
	}

	@Override
	public boolean stopCellEditing(boolean selectNextRow)
	{
		// the select next row parameter is not used in this editor
		return stopCellEditing();
	}

	@Override
	public boolean isEditedDataObjectEditable()
	{
		return true;
	}

	@Override
	public void setKeyEventOnEdit(KeyEvent keyEvent)
	{
		this.keyEventOnEdit = keyEvent;
	}

	/**
	 * @see javax.swing.table.TableCellEditor#isCellEditable(java.util.EventObject)
	 */
	@Override
	public boolean isCellEditable(EventObject e)
	{
		if (e == null)
		{
			// Without an event, editing never starts.
			return false;
		}
		if (e instanceof MouseEvent)
		{
			// we only want editing if ALL clicks were made
			MouseEvent mouseEvent = (MouseEvent) e;
			// The count must match exactly. With 2, the third click of a triple click (count 3)
			// does not start editing.
			if (mouseEvent.getClickCount() == getClickCountToStart())
			{
				return true;
			}
			return false;
		}
		// Non-mouse events, such as key presses, start editing at once.
		return true;
	}

	/**
	 * Returns the number of clicks needed on a cell to start editing
	 * @return cell click count to start editing
	 */
	public int getClickCountToStart()
	{
		return this.clickCountToStart;
	}

	/**
	 * Sets the number of clicks needed on a cell to start editing
	 * @param clickCountToStart the cell click count to start editing
	 */
	public void setClickCountToStart(int clickCountToStart)
	{
		this.clickCountToStart = clickCountToStart;
	}

	/**
	 * Returns the custom editor component
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column)
	{
		/*
		 * Since the custom field editors are directly used when creating a new translation, NOT here in the filter
		 * row, the structure of this method is different that in the StringCellEditor.class
		 */

		// remember the current column
		this.column = column;

		// Cleared first, so an early return leaves no stale definition; requestTableRefresh
		// returns early on null.
		this.fieldDefinition = null;

		// get the fields column in the datafields table
		DataFieldTable tblTable = ((DataFieldTable.WrappedTable) table).getDataFieldTable();
		DataFieldColumn dataFieldColumn = tblTable.getDataFieldColumn(column);
		if (dataFieldColumn == null)
		{
			return null;
		}

		this.fieldDefinition = dataFieldColumn.getFieldDefinition();
		if (this.fieldDefinition == null)
		{
			return null;
		}
		this.component = createComponent(this.fieldDefinition);
		// With a null value, a cached component keeps its previous text or state.
		if (value != null)
		{
			setComponentValue(value.toString());
		}
		else
		{
			value = "";
		}
		return this.component;
	}

	/**
	 * Creates a component for the field definition
	 * @param fieldDefinition the field definition
	 * @return Component, never null!
	 */
	private Component createComponent(FieldDefinition fieldDefinition)
	{
		Component component = null;
		// A null id counts as "", so the cache key is the name alone. For example, name "Status"
		// with id "7" gives the key "Status7".
		String id = (fieldDefinition.getId() != null) ? fieldDefinition.getId() : "";
		String columnName = fieldDefinition.getName() + id;
		if (this.componentCache.get(columnName) != null)
		{
			// get the component from the cache; its listeners were added when it was created
			component = this.componentCache.get(columnName);
			return component;
		}
		// check, if this column represents a custom field
		else if (fieldDefinition.equals(Repository.CUSTOM_FIELD))
		{
			// An unmanaged custom field, or a field type other than 1 to 4, falls through to the
			// plain text field below.
			if (DataController.isDataObjectManaged(id))
			{
				DataObject customFieldDataObject = DataController.getDataObject(id);
				CustomFieldSnapshot customFieldSnapshot = (CustomFieldSnapshot) customFieldDataObject
						.getSnapshotData();
				Integer fieldType = customFieldSnapshot.getCustomFieldType();
				// Unboxing throws if the snapshot returns a null field type.
				if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_CHECKBOX)
				{
					// field type 1 uses a checkbox
					JCheckBox checkbox = new JCheckBox();
					checkbox.setOpaque(false);
					checkbox.setActionCommand(ACTION_CHECK_BOX_CHANGED);
					checkbox.addActionListener(this);
					this.componentCache.put(columnName, checkbox);
					component = checkbox;
				}
				else if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN
						|| fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN
						|| fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_DROPDOWN)
				{
					// these field types use a filtered combobox
					FilteredComboBox fcbComboBox = (FilteredComboBox) this.customFieldComponentFactory.createComponent(id, true);
					fcbComboBox.addActionListener(this);
					fcbComboBox.setActionCommand(ACTION_REFRESH_TABLE);
					// Only editable combos get the key listener, so typing schedules a delayed
					// refresh. Non-editable combos refresh on selection.
					if (fcbComboBox.isEditable())
					{
						JTextComponent textComponent = (JTextComponent) fcbComboBox.getEditorComponent();
						textComponent.addKeyListener(this);
					}
					this.componentCache.put(columnName, fcbComboBox);
					component = fcbComboBox;
				}
			}
		}
		// check, if this column represents the translation status field
		else if (fieldDefinition.equals(Repository.TRANSLATION_STATUS))
		{
			JCheckBox checkBox = new JCheckBox();
			checkBox.addActionListener(this);
			checkBox.setActionCommand(ACTION_TRANSLATION_STATUS_CHANGED);
			// Each new status checkbox starts in the "any" state with its matching icon.
			this.translationState = TRANS_STATUS_ANY;
			ImageIcon icon = STTranslationCellRenderer.getTranslationStatusIcon(this.translationState);
			checkBox.setIcon(icon);
			this.componentCache.put(columnName, checkBox);
			component = checkBox;
		}
		// check, if this column represents the comment field
		else if (fieldDefinition.equals(Repository.STRING_HAS_COMMENTS))
		{
			JCheckBox checkBox = new JCheckBox();
			checkBox.addActionListener(this);
			// the comment checkbox uses the shared checkbox action
			checkBox.setActionCommand(ACTION_CHECK_BOX_CHANGED);
			// Starts with the empty icon, which checkBoxChanged also shows for the "any" state.
			ImageIcon icon = ResourceManager.getResource(ResourceManager.RES_ICON_EMPTY_TINY);
			checkBox.setIcon(icon);
			this.componentCache.put(columnName, checkBox);
			component = checkBox;
		}
		else
		{
			Component commonComponent = this.commonComponentFactory.createComponent(fieldDefinition);
			if (commonComponent != null)
			{
				if (commonComponent instanceof JCheckBox)
				{
					JCheckBox checkBox = (JCheckBox) commonComponent;
					checkBox.addActionListener(this);
					checkBox.setActionCommand(ACTION_CHECK_BOX_CHANGED);
					this.componentCache.put(columnName, checkBox);
					component = checkBox;
				}
				else if (commonComponent instanceof FilteredComboBox)
				{
					FilteredComboBox fcbComboBox = (FilteredComboBox) commonComponent;
					fcbComboBox.addActionListener(this);
					fcbComboBox.setActionCommand(ACTION_REFRESH_TABLE);
					if (fcbComboBox.getEditorComponent() instanceof JTextComponent)
					{
						JTextComponent textComponent = (JTextComponent) fcbComboBox.getEditorComponent();
						textComponent.addKeyListener(this);
					}
					this.componentCache.put(columnName, fcbComboBox);
					component = fcbComboBox;
				}
				else if (commonComponent instanceof JTextComponent)
				{
					JTextComponent txtText = (JTextComponent) commonComponent;
					this.componentCache.put(columnName, txtText);
					txtText.addKeyListener(this);
					component = txtText;
					TextUndoManager.getUndoManager(txtText);
				}
			}
		}
		// This fallback is also used when the common factory returns null or a type not handled
		// above. The result is cached under the same key.
		if (component == null)
		{
			// create a simple textfield if no component has been created until now
			JTextField textfield = new JTextField("");
			textfield.addKeyListener(this);
			TextUndoManager.getUndoManager(textfield);
			this.componentCache.put(columnName, textfield);
			component = textfield;
		}
		component.addFocusListener(this);
		return component;
	}

	/**
	 * Prepares this editor and sets the component value
	 * 
	 * @param value the object to set
	 */
	public void setComponentValue(String value)
	{
		this.initializingValue = true;

		// Requires a non-null fieldDefinition; getTableCellEditorComponent calls this only after
		// that check.
		if (this.fieldDefinition.equals(Repository.TRANSLATION_STATUS))
		{
			this.translationState = StringUtility.stringToInteger(value);
		}
		else if (this.component instanceof JTextComponent)
		{
			JTextComponent textField = (JTextComponent) this.component;
			textField.setText(value);
		}
		// set the text to the filtered combobox
		else if (this.component instanceof FilteredComboBox)
		{
			FilteredComboBox comboBox = (FilteredComboBox) this.component;
			comboBox.setText(value);
		}
		else if (this.component instanceof JCheckBox)
		{
			JCheckBox checkBox = (JCheckBox) this.component;
			// The match is exact and case-sensitive. Any other value, including "", means "any"
			// and leaves the checkbox's selection unchanged.
			if (value.equals("true"))
			{
				this.comboBoxState = COMBOBOX_STATE_SELECTED;
				checkBox.setSelected(true);
			}
			else if (value.equals("false"))
			{
				this.comboBoxState = COMBOBOX_STATE_NOT_SELECTED;
				checkBox.setSelected(false);
			}
			else
			{
				this.comboBoxState = COMBOBOX_STATE_ANY;
			}
		}
		this.initializingValue = false;
	}

	/**
	 * This method is called when the table cell value needs a refresh
	 */
	private void requestTableRefresh()
	{
		if (this.fieldDefinition == null)
		{
			return;
		}

		// fieldDefinition is null when the last editor lookup failed, so no refresh runs for such
		// a column.
		String text = getCellEditorValue().toString();
		boolean exactMatch = false;
		if (this.component instanceof FilteredComboBox)
		{
			FilteredComboBox comboBox = (FilteredComboBox) this.component;
			if (!comboBox.isEditable())
			{
				exactMatch = true;
			}
		}
		// update the filter text view variable
		if (text.length() > 0)
		{
			this.centerView.setFilterText(this.fieldDefinition, text, exactMatch);
		}
		else
		{
			// Empty text is passed as null, which removes the column's filter instead of filtering
			// on empty text.
			this.centerView.setFilterText(this.fieldDefinition, null, exactMatch);
		}
		// Writes the value into row 1 of the filter table at the edited column, so the displayed
		// cell matches the filter.
		this.centerView.getFilterTable().getTable().setValueAt(text, 1, this.column);

		// refresh the table but do not activate
		this.centerView.refreshTable(true);
	}

	@Override
	public Object getCellEditorValue()
	{
		if (this.component == null)
		{
			return "";
		}
		else if (this.fieldDefinition.equals(Repository.TRANSLATION_STATUS))
		{
			// The "any" state gives "", meaning no status filter. Other states give their number,
			// which setComponentValue parses back.
			return (this.translationState == TRANS_STATUS_ANY ? "" : this.translationState.toString());
		}
		else if (this.component instanceof JTextComponent)
		{
			return ((JTextComponent) this.component).getText();
		}
		else if (this.component instanceof FilteredComboBox)
		{
			FilteredComboBox fcbComboBox = (FilteredComboBox) this.component;
			// Combos with a text editor return the typed text; others return the value of a
			// selected ComboValue.
			if (fcbComboBox.getEditorComponent() instanceof JTextComponent)
			{
				return fcbComboBox.getText();
			}
			else if (fcbComboBox.getEditorComponent() != null)
			{
				Object item = fcbComboBox.getSelectedItem();
				if (item instanceof ComboValue)
				{
					return ((ComboValue) item).getValue();
				}
				else
				{
					if (fcbComboBox.getEditorComponent() != null)
					{
						return fcbComboBox.getText();
					}
					else
					{
						return "";
					}
				}
			}
			else
			{
				return "";
			}
		}
		else if (this.component instanceof JCheckBox)
		{
			// Returns the same strings that setComponentValue accepts, so values survive a round
			// trip.
			switch (this.comboBoxState)
			{
				case COMBOBOX_STATE_ANY:
					// returns an empty value
					return "";
				case COMBOBOX_STATE_SELECTED:
					return "true";
				case COMBOBOX_STATE_NOT_SELECTED:
					return "false";
			}
		}
		return "";
	}

	@Override
	public boolean stopCellEditing()
	{
		return super.stopCellEditing();
	}

	/**
	 * Cancel editing
	 */
	@Override
	public void cancelCellEditing()
	{
		super.cancelCellEditing();
	}

	/*
	 *  EVENT LISTENER METHODS
	 */

	/**
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e)
	{
		// Each key press restarts the 500 ms delay. For example, keys at 0, 300 and 600 ms give
		// one refresh near 1100 ms.
		if (this.refreshTimer.isRunning())
		{
			this.refreshTimer.restart();
		}
		else
		{
			this.refreshTimer.start();
		}
	}

	/**
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyReleased(KeyEvent e)
	{
	}

	/**
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent e)
	{
		if (this.component instanceof JTextComponent)
		{
			// set the undo manager
			TextUndoManager mgr = TextUndoManager.getUndoManager((JTextComponent) this.component);
			ApplicationEngine.getDesktop().getMenuAndToolBarManager().setUndoManager(mgr);
		}
	}

	/**
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent e)
	{
		// Only the current editor component ends editing; focus leaving another cached component
		// does not.
		if (e.getComponent().equals(this.component))
		{
			// stop cell editing
			stopCellEditing();
		}
		if (this.component instanceof JTextComponent)
		{
			// unset the undo manager
			TextUndoManager mgr = TextUndoManager.getUndoManager((JTextComponent) this.component);
			ApplicationEngine.getDesktop().getMenuAndToolBarManager().unsetUndoManager(mgr);
		}
	}

	/**
	 * Changes the translation status
	 */
	private void translationStatusChanged()
	{
		// Any value outside 0, 1, 2, 3 and 100, such as one parsed from the cell, stays unchanged
		// and only its icon is refreshed.
		if (this.translationState == TRANS_STATUS_ANY)
		{
			this.translationState = Repository.TRANS_STATUS_UNTRANSLATED;
		}
		else if (this.translationState == Repository.TRANS_STATUS_UNTRANSLATED)
		{
			this.translationState = Repository.TRANS_STATUS_RETRANSLATE;
		}
		else if (this.translationState == Repository.TRANS_STATUS_RETRANSLATE)
		{
			this.translationState = Repository.TRANS_STATUS_TRANSLATED;
		}
		else if (this.translationState == Repository.TRANS_STATUS_TRANSLATED)
		{
			this.translationState = Repository.TRANS_STATUS_REQ_NO_TRANSLATION;
		}
		else if (this.translationState == Repository.TRANS_STATUS_REQ_NO_TRANSLATION)
		{
			this.translationState = TRANS_STATUS_ANY;
		}
		ImageIcon icon = STTranslationCellRenderer.getTranslationStatusIcon(this.translationState);
		// Only the status checkbox sends this command, so the cast holds.
		JCheckBox cbxCheckBox = (JCheckBox) this.component;
		cbxCheckBox.setIcon(icon);

	}

	private void checkBoxChanged()
	{
		this.initializingValue = true;
		// this method is shared by the checkboxes for booleans and comments
		int i = (this.comboBoxState == COMBOBOX_STATE_NOT_SELECTED ? COMBOBOX_STATE_ANY : ++this.comboBoxState);
		this.comboBoxState = i;
		JCheckBox cbxCheckBox = (JCheckBox) this.component;
		switch (this.comboBoxState)
		{
			case COMBOBOX_STATE_ANY:
				cbxCheckBox.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_EMPTY_TINY));
				cbxCheckBox.setSelected(false);
				break;
			case COMBOBOX_STATE_SELECTED:
				cbxCheckBox.setIcon(null);
				cbxCheckBox.setSelected(true);
				break;
			case COMBOBOX_STATE_NOT_SELECTED:
				cbxCheckBox.setIcon(null);
				cbxCheckBox.setSelected(false);
				break;
		}
		this.initializingValue = false;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (this.initializingValue)
		{
			// return, if the table is being updated
			return;
		}
		String command = e.getActionCommand();
		if (command.equals(ACTION_REFRESH_TABLE))
		{
			// Stopping here cancels any pending typed refresh, so one refresh runs for this event.
			this.refreshTimer.stop();
			requestTableRefresh();
		}
		else if (command.equals(ACTION_CHECK_BOX_CHANGED))
		{
			// The state is advanced first, so requestTableRefresh reads the new value through
			// getCellEditorValue.
			checkBoxChanged();
			requestTableRefresh();
		}
		else if (command.equals(ACTION_TRANSLATION_STATUS_CHANGED))
		{
			translationStatusChanged();
			requestTableRefresh();
		}
	}
}
