/*
 * Abstract base for detail editors that edit one column of the rows selected in the center view's
 * table. Subclasses build the editor component, fill it in editCellValue, and then call applyValue
 * or rollbackChanges. The base keeps the selected rows and column, a snapshot of their original
 * cell values, and the populating, applying and dataChanged flags. Those flags stop programmatic
 * updates from counting as user edits. Key handling maps Enter to apply and Escape to cancel.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;

public abstract class ColumnView implements KeyListener{
	protected boolean dataChanged = false;
	/**
	 * Starts true, so nothing counts as a user change until a subclass finishes construction and
	 * clears it; subclasses also raise it around every programmatic editor update.
	 */
	protected boolean populating = true;
	/**
	 * Blocks reentry into applyValue and editCellValue while a commit runs, for example from a
	 * focus event triggered by the focus requests inside applyValue.
	 */
	protected boolean applying = false;
	protected int selectedRows[];
	protected int selectedCol;
	protected ResultColumnDefinition colDef;
	protected boolean editable = false;
	protected EditView editView = null;
	protected StringCenterView centerView;
	/**
	 * Cell values as they were before the first live preview, index-aligned with selectedRows;
	 * null means no snapshot is held.
	 */
	protected String[] originalValues;
	
	public ColumnView(EditView editView, StringCenterView centerView){
		this.editView = editView;
		this.centerView = centerView;
		
	}
	
	public abstract Container getContainer();

	public abstract boolean editCellValue(ResultColumnDefinition colDef);
	
	public abstract void clearView();
	
	public abstract void apply();
	
	public abstract void cancel();

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isDataChanged() {
		return dataChanged;
	}
	
	public boolean isApplying() {
		return applying;
	}
	
	/**
	 * A true request only sticks while not populating, and it is also pushed to the center view;
	 * any other call clears only this view's flag, so the center view's state must be refreshed
	 * separately, as rollbackChanges does.
	 */
	public void setDataChanged(boolean dataChanged) {
		if(dataChanged && !populating){
			this.dataChanged = true;
			centerView.setDataChanged(true);
		} else {
			this.dataChanged = false;
		}
	}
	
	public void keyPressed(KeyEvent e) {
		if(e.getComponent() instanceof JTextArea){
			boolean controlDown = ApplicationEngine.isControlDown(e);
			// Ctrl or Alt with Enter inserts a newline at the caret and returns, so it never
			// reaches the plain-Enter apply below.
			if ((controlDown||e.isAltDown())&&(e.getKeyCode()==KeyEvent.VK_ENTER)){
				e.consume();
				JTextArea textArea = (JTextArea)e.getSource();
				textArea.insert("\n",textArea.getCaretPosition());
				return;
			} else if ((controlDown||e.isAltDown())&&(e.getKeyCode()==KeyEvent.VK_TAB)){
				JTextArea textArea = (JTextArea)e.getSource();
				textArea.insert("\t",textArea.getCaretPosition());
			}
		}
		// Plain Enter, also inside a text area, commits via apply; Escape reverts via cancel.
		if (e.getKeyCode()==KeyEvent.VK_ENTER){
			e.consume();
			apply();
			return;
		} else if (e.getKeyCode()==KeyEvent.VK_ESCAPE){
			e.consume();
			cancel();
			return;
		}
		
	}

	public void keyReleased(KeyEvent e) {
		// Every released key that ApplicationEngine does not class as an action key marks the data
		// as changed, still subject to the populating guard in setDataChanged.
		if (!ApplicationEngine.isActionKey(e)){
			setDataChanged(true);
		}	
	}

	public void keyTyped(KeyEvent e) {
		
	}
	
	public void storeOriginalValues(){
		// Reads the current model values of the selected rows in the selected column; null cells
		// stay null, so rollback restores them as null.
		originalValues = new String[selectedRows.length];
		DataFieldTable tblTable = centerView.getTable();
		for(int i=0;i<selectedRows.length;i++){
			Object value = tblTable.getModel().getValueAt(selectedRows[i], selectedCol);
			if(value!=null){
				originalValues[i] = value.toString();
			} else {
				originalValues[i] = null;
			}
		}
	}
	
	public abstract void setEditorValue(String value);
	
	public void setSelectedCellValues(String value){
		// The snapshot is taken only on the first preview after an apply, so repeated keystrokes
		// keep the values from before editing started.
		if(originalValues == null){
			storeOriginalValues();
		}
		DataFieldTable tblTable = centerView.getTable();
		for(int i=0;i<selectedRows.length;i++){
			tblTable.getModel().setValueAt(value,selectedRows[i], selectedCol,false);
		}
	}

	public void applyValue(String value){
		if(applying){
			return;
		}
		applying = true;
		//only if data has changed !
		if(isDataChanged()){
			// The next-row flag is true only for a single-row selection; with three rows selected,
			// each cell is written in place.
			applyToSelectedRows(value, selectedRows.length==1);
		}
		// Dropping the snapshot makes the next preview take a fresh one.
		originalValues = null;
		centerView.requestFocus();
		setDataChanged(false);
		applying = false;
		// Reselects the span from the first to the last selected row in the edited column; any
		// exception here is swallowed.
		try {
			centerView.getTable().setSelectionInterval(selectedRows[0], selectedRows[selectedRows.length-1], selectedCol, selectedCol);
		}catch(Exception e){}
		centerView.updateEditView(null);
		centerView.getTable().getTable().requestFocus();
	}
	
	/**
	 * Writes the value into the edited cells of the selected rows.
	 */
	protected void applyToSelectedRows(String value, boolean selectNextRow){
		for(int i=0;i<selectedRows.length;i++){
			int row = selectedRows[i];
			// A row is marked updated only when the center view reports that it wrote the value.
			if(centerView.setCellValue(value,row,selectedCol, selectNextRow, true)){
				centerView.getTable().getDataFieldRow(row).setUpdated(true);
			}
		}
	}
	
	public void rollbackChanges(){
		// Without a snapshot no preview was written, so only focus and the change state are reset.
		if(originalValues!=null){
			DataFieldTable tblTable = centerView.getTable();
			for(int i=0;i<selectedRows.length;i++){
				String originalValue = originalValues[i];
				tblTable.getModel().setValueAt(originalValue,selectedRows[i], selectedCol,false);
			}
		}
		centerView.requestFocus();
		setDataChanged(false);
		// setDataChanged(false) leaves the center view untouched, so its changed state is
		// recomputed here.
		centerView.refreshDataChangedState();
	}
	
}
