/*
 * Edits table cells as plain text in a text field. Editing starts on a double-click or on any
 * non-mouse event. The cell's String value is loaded into the field, and the field's text becomes
 * the new value. A one-shot flag can make the next edit start with an empty field.
 */
package com.galdevia.client.dataFieldTable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class DataFieldTableCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	protected WrappedTextField component;
	private boolean clearTextOnEdit = false;
	
	public DataFieldTableCellEditor() 
	{
		super();
		component = new WrappedTextField();
	}

	@Override
	public boolean isCellEditable(EventObject e) 
	{
		if (e == null) 
		{
			return false;
		}
		// A single click does not open the editor; two clicks do, and any non-mouse event starts
		// editing at once.
		if (e instanceof MouseEvent) 
		{
			if (((MouseEvent) e).getClickCount() == 2) 
			{
				return true;
			}
			return false;
		}
		return true;
	}

	public void setClearTextOnEdit(boolean enabled)
	{
		clearTextOnEdit = enabled;
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
	{
		// The value must be a String or null, or the cast fails.
		setComponentValue((String) value);
		return component;
	}

	public void setComponentValue(String value) 
	{
		JTextField textField = (JTextField) component;
		if (clearTextOnEdit)
		{
			textField.setText("");
		} 
		else 
		{
			textField.setText(value);
		}
		// The flag is reset after every use, so setClearTextOnEdit(true) affects only the next
		// edit.
		clearTextOnEdit = false;
	}

	@Override
	public Object getCellEditorValue() 
	{
		return ((JTextField) component).getText();
	}
	
	@Override
	public boolean stopCellEditing() 
	{
		return super.stopCellEditing();
	}

	@Override
	public void cancelCellEditing() 
	{
		super.cancelCellEditing();
	}

	public class WrappedTextField extends JTextField 
	{
		private static final long serialVersionUID = 1L;

		public WrappedTextField() 
		{
			super();
		}
		
		/**
		 * This override is empty, so a call to selectAll leaves the text unselected.
		 */
		@Override
		public void selectAll() 
		{
		}
	}
}
