/*
 * Edits one custom field of the selected table cells. All custom field values of a data object
 * live in one combined field, and editCellValue picks the entry whose id matches the column's id.
 * STCustomFieldCellEditor builds the matching check box, text area or combo box, which
 * paintCustomComponent lays out by custom field type. Previews, commits and rollbacks run through
 * the base class as in the common view, with the populating flag raised around every programmatic
 * value change.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.FilteredComboBox;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.undoManager.TextUndoManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCustomFieldCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

public class CustomFieldColumnView extends ColumnView implements FocusListener, ActionListener{
	
	protected static final String ACTION_DATA_CHANGED = "changed";
	public static final int ROW = 20;
	protected JPanel pnlMain;
	private Component component;

	protected Rescaler rescaler;
	
	/**
	 * Holds the custom field description loaded by createComponent, which paintCustomComponent
	 * reads, and reads and writes the editor value.
	 */
	protected STCustomFieldCellEditor customFieldFactory;
	
	public CustomFieldColumnView(EditView editView, StringCenterView centerView, Rescaler rescaler){
		super(editView,centerView);
		this.rescaler = rescaler;
		customFieldFactory = new STCustomFieldCellEditor(null);
		initializeView();
		populating = false;
	}

	protected void initializeView() {
		pnlMain = new JPanel(null);
	}
	
	protected void paintCustomComponent() {
		int y = 5;
		pnlMain.removeAll();
		if(component!=null){
			// Name, maximum length and type come from the snapshot that createComponent loaded for
			// the current column.
			CustomFieldSnapshot customField = customFieldFactory.getCustomFieldSnapshot();
			String caption = "<html><b>"+customField.getCustomFieldName()+"</b></html>";
			Integer maxLength = customField.getMaxLength();
			Integer fieldType = customField.getCustomFieldType();
			// Same width rule as the common view: ten pixels per character, with length 0 or more
			// than 30 characters widened to 400.
			Integer compWidth = maxLength*10;
			if (compWidth==0){
				compWidth = 400;
			}
			if (compWidth>300){
				compWidth = 400;
			}
		
			// type 1: check box, 0: text area, 3: combo box with text editor, 2 and 4: combo box
			if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_CHECKBOX){
				JCheckBox checkBox = (JCheckBox)component;
				checkBox.setText(caption);
				checkBox.setBounds(5,y, 400, ROW);
				checkBox.setActionCommand(ACTION_DATA_CHANGED);
				checkBox.addActionListener(this);
				checkBox.addFocusListener(this);
				checkBox.setEnabled(isEditable());
				pnlMain.add(component);
			} else if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_TEXTFIELD) {
				GuiUtil.newLabel(5,y,400,caption,pnlMain);
				y+=ROW;
				// The text type is always shown as a multi-line area in a scroll pane three rows
				// high, using the computed width and no rescaler.
				JTextArea textArea = (JTextArea)component;
				textArea.addKeyListener(this);
				textArea.addFocusListener(this);
				textArea.setFont(ApplicationEngine.getFont("Dialog",Font.PLAIN,11));
				JScrollPane spnTextArea = new JScrollPane(textArea);
				spnTextArea.setBounds(5,y,compWidth,GuiUtil.getRowHeight()*3);
				TextUndoManager.getUndoManager(textArea);
				// A nonzero maximum length installs a JTextFieldLimit document.
				if (maxLength!=0){
					textArea.setDocument(new JTextFieldLimit(maxLength));
				}
				GuiUtil.setTextFieldEnabled(textArea,isEditable());
				pnlMain.add(spnTextArea);
			} else if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN){
				GuiUtil.newLabel(5,y,400,caption,pnlMain);
				y+=ROW;
				FilteredComboBox comboBox = (FilteredComboBox)component;
				comboBox.setBounds(5,y, 200, ROW);
				comboBox.setActionCommand(ACTION_DATA_CHANGED);
				comboBox.addActionListener(this);
				comboBox.addFocusListener(this);
				comboBox.setEnabled(isEditable());
				// The editable dropdown's editor is cast to a text component so that keyReleased
				// previews the typed text.
				JTextComponent textComponent = (JTextComponent)comboBox.getEditorComponent();
				textComponent.addKeyListener(this);
				pnlMain.add(component);
			} else if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN || fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_DROPDOWN){
				GuiUtil.newLabel(5,y,400,caption,pnlMain);
				y+=ROW;
				FilteredComboBox comboBox = (FilteredComboBox)component;
				comboBox.setBounds(5,y, 200, ROW);
				comboBox.setActionCommand(ACTION_DATA_CHANGED);
				comboBox.addActionListener(this);
				comboBox.addFocusListener(this);
				comboBox.setEnabled(isEditable());
				JComponent c = comboBox.getEditorComponent();
				c.addKeyListener(this);
				pnlMain.add(component);
			}			
			y+=ROW;
		}
		y+=115;
		Dimension preferredSize = new Dimension(700,y);
		pnlMain.setPreferredSize(preferredSize);
		pnlMain.repaint();
		pnlMain.revalidate();
	}
	
	public boolean editCellValue(ResultColumnDefinition colDef) {
		if(applying){
			return false;
		}
		if(populating){
			return false;
		}
		setDataChanged(false);
		setEditable(colDef.isEditable());
		selectedRows = centerView.getTable().getSelectedRowIndices();
		selectedCol = centerView.getTable().getSelectedColumn();
		this.colDef = colDef;
		FieldDefinition fieldDefinition = colDef.getFieldDefinition();
		// Only the generic custom field definition is handled here; which custom field is meant
		// comes from the column id.
		if(!fieldDefinition.equals(Repository.CUSTOM_FIELD)){
			return false;
		}
		String customId = colDef.getId();
		//create
		component = customFieldFactory.createComponent(customId, false);
		if(component == null){
			return false;
		}
		paintCustomComponent();
		
		DataObject dataObject = centerView.getDataObjectFromSelectedRowAndColumn();
		
		if (dataObject != null){
			try {
				// Custom values are read from the object's single combined custom fields entry,
				// not from a field of their own.
				MapleDataField dataFiled = dataObject.getDataField(Repository.CUSTOM_FIELDS.getName(),false);
				if(dataFiled!=null){
					
					//parse values
					String[] customFields = dataFiled.getValue().split("\u00a7");
					//search values
					populating = true;
					for(int i=0; i<customFields.length; i++){
						String[] customField = customFields[i].split("\u00a4");
						// Entries that do not split into exactly two parts are skipped;
						// String.split drops trailing empty strings, so an id with an empty value
						// yields one part and is skipped too.
						if (customField.length == 2){
							String id = customField[0];
							String value = customField[1];
							// The first entry with the column's id wins: with entries for ids 7
							// and 9 and column id 9, only the value of 9 is set. If no entry
							// matches, the editor value is left as it is.
							if(customId.equals(id)){
								customFieldFactory.setCustomFieldValue(value);
								break;
							}
						}
					}
					populating = false;
					// The object's edit right overrides the enabled state set during layout.
					component.setEnabled(dataObject.getAccessRights().getEditRight());
				} else {
					return false;
				}
			} catch (Exception e){
				// Unlike the common view, a failure here makes editCellValue return false.
				System.err.println("CustomFieldColumnView.editCellValue: Failed to get custom field value!");
				populating = false;
				return false;
			}
		}
		return true;
	}
	
	public void clearView() {
		populating = true;
		customFieldFactory.setCustomFieldValue("");
		populating = false;
	}

	public void setEditorValue(String value){
		populating = true;
		customFieldFactory.setCustomFieldValue(value);
		populating = false;
	}

	@Override
	public Container getContainer() {
		return pnlMain;
	}

	public void keyReleased(KeyEvent e){
		super.keyReleased(e);
		Component c = e.getComponent();
		if (c instanceof JTextComponent){
			JTextComponent textComponent = (JTextComponent)c;
			// Each key release previews the whole text in every selected cell, snapshotting the
			// originals on the first one.
			setSelectedCellValues(textComponent.getText());
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		// Check box toggles and dropdown selections commit at once unless they come from
		// populating.
		if(populating){
			return;
		}
		setDataChanged(true);
		apply();
	}

	public void focusGained(FocusEvent e) {
		//set menu items and undoManager
		if(component instanceof JTextComponent){
			// The text area's undo manager is made available to the menu and toolbar while it has
			// focus, and it is withdrawn on focus loss.
			TextUndoManager mgr = TextUndoManager.getUndoManager((JTextComponent)component);
			ApplicationEngine.getDesktop().getMenuAndToolBarManager().setUndoManager(mgr);
		}
	}

	public void focusLost(FocusEvent e) {
		if(!populating){
			// Losing focus commits the editor's current value, which is written only if a change
			// was recorded.
			applyValue(customFieldFactory.getCustomFieldValue());
		}
		//unset menu items and undoManager
		if(component instanceof JTextComponent){
			TextUndoManager mgr = TextUndoManager.getUndoManager((JTextComponent)component);
			ApplicationEngine.getDesktop().getMenuAndToolBarManager().unsetUndoManager(mgr);
		}
	}

	public void apply() {
		if(populating){
			return;
		}
		String value = customFieldFactory.getCustomFieldValue();
		applyValue(value);
		//remove values
		if(component instanceof JTextComponent){
			clearView();
		}
	}
	
	/**
	 * Reverts the previewed cells to their snapshot before emptying a text editor.
	 */
	public void cancel() {
		rollbackChanges();
		if(component instanceof JTextComponent){
			clearView();
		}
	}
}
