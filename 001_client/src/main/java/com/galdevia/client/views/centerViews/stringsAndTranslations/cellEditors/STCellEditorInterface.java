package com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors;

import com.galdevia.client.dataController.DataObject;

import java.awt.event.KeyEvent;

/**
 * This interface is used in the TableCellEditor that is responsible for the input to a string/translation table row
 * field. It allows any editor/renderer to access what string/record is edited.
 * 
 */
public interface STCellEditorInterface
{
	/**
	 * Returns the edited DataObject
	 * 
	 * @return the edited DataObject
	 */
	public DataObject getEditedDataObject();

	/**
	 * Sets the edited DataObject
	 * 
	 * @param editedDataObject the edited DataObject
	 */
	public void setEditedDataObject(DataObject editedDataObject);

	/**
	 * Stops the cell editing and selects the next row if selectNextRow is true
	 * 
	 * @param selectNextRow true, if the next cell should be downselected
	 * @return boolean
	 */
	public boolean stopCellEditing(boolean selectNextRow);

	/**
	 * Returns true if the edited dataObject is editable, false otherwise.
	 * 
	 * @return boolean
	 */
	public boolean isEditedDataObjectEditable();

	/**
	 * Sets the key event that was made before this event is fired e.g. when a keylistener sends in the key event that
	 * resulted on the startup of the cell editor, information for the filteredcombobox regarding selection and the filter
	 * textfield can be send here
	 * 
	 * @param keyEvent key event that was made before cell editor was fired
	 */
	public void setKeyEventOnEdit(KeyEvent keyEvent);
}
