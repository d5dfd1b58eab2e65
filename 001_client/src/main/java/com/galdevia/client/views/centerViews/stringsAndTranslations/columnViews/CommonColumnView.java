/*
 * Edits a regular field of the selected table cells in a detail panel with absolute layout.
 * editCellValue asks STCommonCellEditor for a component that fits the column's field definition
 * and lays it out with a bold caption. It then loads the current value of the selected data
 * object. Typed text is previewed in the table on each key release, while Enter, focus loss, or a
 * check box or combo box action commit through applyValue; Escape rolls the preview back. The
 * populating flag is raised around every programmatic value change so those changes do not count
 * as edits.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.FilteredComboBox;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.undoManager.TextUndoManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCommonCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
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

public class CommonColumnView extends ColumnView implements FocusListener, ActionListener{
	protected static final String ACTION_DATA_CHANGED = "changed";
	public static final int ROW = 20;
	protected JPanel pnlMain;
	private Component component;

	protected Rescaler rescaler;
	/**
	 * Creates the editor component and reads and writes its value; every value access in this
	 * class goes through it.
	 */
	protected STCommonCellEditor componentFactory;
	
	public CommonColumnView(EditView editView, StringCenterView centerView, Rescaler rescaler){
		super(editView,centerView);
		this.rescaler = rescaler;
		componentFactory = new STCommonCellEditor(null,null);
		initializeView();
		// Clears the flag the base class starts with, so user edits count from here on.
		populating = false;
	}

	protected void initializeView() {
		pnlMain = new JPanel(null);
	}
	
	protected void paintCustomComponent(FieldDefinition fieldDefinition) {
		int y = 5;
		// The panel is rebuilt on each edit, so the previous component and its labels are removed
		// first.
		pnlMain.removeAll();
		if(component!=null){
			String caption = "<html><b>"+fieldDefinition.getDescription()+"</b></html>";
			Integer maxLength = fieldDefinition.getLength();
			// Width allows ten pixels per character: length 25 gives 250 and length 30 gives 300,
			// while length 0 or 31 and up gives 400.
			Integer compWidth = maxLength*10;
			if (compWidth==0){
				compWidth = 400;
			}
			if (compWidth>300){
				compWidth = 400;
			}
		
			if (component instanceof JCheckBox){
				JCheckBox checkBox = (JCheckBox)component;
				checkBox.setText(caption);
				checkBox.setBounds(5,y, 400, ROW);
				checkBox.setActionCommand(ACTION_DATA_CHANGED);
				checkBox.addActionListener(this);
				checkBox.addFocusListener(this);
				checkBox.setEnabled(isEditable());
				pnlMain.add(component);
			} else if (component instanceof JTextComponent){
				// Text components get a caption label above them, which moves y down one row.
				GuiUtil.newLabel(5,y,400,caption,pnlMain);
				y+=ROW;
				JTextComponent textField = (JTextComponent)component;
				textField.addKeyListener(this);
				textField.addFocusListener(this);
				textField.setFont(ApplicationEngine.getFont("Dialog",Font.PLAIN,11));
				TextUndoManager.getUndoManager(textField);
				if (maxLength!=0){
					// A nonzero length installs a JTextFieldLimit document for that many
					// characters.
					textField.setDocument(new JTextFieldLimit(maxLength));
				}
				if (component instanceof JTextArea){
					// Text areas go into a fixed 540 by 80 scroll pane registered with the
					// rescaler; single-line fields use the computed width instead.
					JScrollPane spnText = new JScrollPane(textField);
					spnText.setBounds(5,y,540,ROW*4);
					rescaler.addComponent(spnText, true,true,false,false);
					pnlMain.add(spnText);
				} else {
					textField.setBounds(5,y,compWidth,GuiUtil.getRowHeight());
					pnlMain.add(component);
				}
				GuiUtil.setTextFieldEnabled(textField,isEditable());
			} else if (component instanceof FilteredComboBox){
				GuiUtil.newLabel(5,y,400,caption,pnlMain);
				y+=ROW;
				FilteredComboBox comboBox = (FilteredComboBox)component;
				comboBox.setBounds(5,y, 200, ROW);
				comboBox.setActionCommand(ACTION_DATA_CHANGED);
				comboBox.addActionListener(this);
				comboBox.addFocusListener(this);
				comboBox.setEnabled(isEditable());
				// The combo's editor component also gets this key listener, so typing is previewed
				// and Enter and Escape work inside it.
				JComponent c = comboBox.getEditorComponent();
				c.addKeyListener(this);
				pnlMain.add(component);
			}			
			y+=ROW;
		}
		// Height example: a check box ends at 5+20+115 = 140, a text field or combo at 5+20+20+115
		// = 160, and no component at 120.
		y+=115;
		Dimension preferredSize = new Dimension(700,y);
		pnlMain.setPreferredSize(preferredSize);
		pnlMain.repaint();
		pnlMain.revalidate();
	}
	
	public boolean editCellValue(ResultColumnDefinition colDef) {
		// Returns false while a commit or a population is in progress, for a column without a
		// field definition, or when no component fits it.
		if(applying){
			return false;
		}
		if(populating){
			return false;
		}
		setDataChanged(false);
		setEditable(colDef.isEditable());
		// The selection is captured now and reused by every later preview, apply and rollback call
		// until the next editCellValue.
		selectedRows = centerView.getTable().getSelectedRowIndices();
		selectedCol = centerView.getTable().getSelectedColumn();
		this.colDef = colDef;
		FieldDefinition fieldDefinition = colDef.getFieldDefinition();
		if(fieldDefinition == null){
			return false;
		}
		
		component = componentFactory.createComponent(fieldDefinition);
		if(component == null){
			return false;
		}
		paintCustomComponent(fieldDefinition);
		
		DataObject dataObject = centerView.getDataObjectFromSelectedRowAndColumn();
		
		if (dataObject != null){
			try {
				MapleDataField dataFiled = dataObject.getDataField(fieldDefinition.getName(),false);
				if(dataFiled!=null){
					// Populating is raised so listener callbacks fired by setting the value
					// neither mark a change nor apply it.
					populating = true;
					//edit
					componentFactory.setComponentValue(dataFiled.getValue());
					populating = false;
					// The data object's edit right overrides the enabled state set during layout.
					component.setEnabled(dataObject.getAccessRights().getEditRight());
				} else {
					// If the object has no such field, the column cannot be edited here.
					return false;
				}
			} catch (Exception e){
				// After a failure the method still returns true, leaving the component with
				// whatever value it holds.
				System.err.println("DefaultColumnView: Failed to set value!");
				populating = false;
			}
		}
		return true;
	}
	
	public void clearView() {
		populating = true;
		componentFactory.setComponentValue("");
		populating = false;
	}

	public void setEditorValue(String value){
		populating = true;
		componentFactory.setComponentValue(value);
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
			// Each keystroke writes the whole current text into every selected cell as a preview;
			// the original values are snapshotted on the first one.
			setSelectedCellValues(textComponent.getText());
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Check box toggles and combo selections commit at once, but only when they do not come
		// from populating.
		if(populating){
			return;
		}
		setDataChanged(true);
		apply();
	}

	public void focusGained(FocusEvent e) {
		//set menu items and undoManager
		if(component instanceof JTextComponent){
			// The focused text component's undo manager is handed to the menu and toolbar manager,
			// and it is removed again on focus loss.
			TextUndoManager mgr = TextUndoManager.getUndoManager((JTextComponent)component);
			ApplicationEngine.getDesktop().getMenuAndToolBarManager().setUndoManager(mgr);
		}
	}

	public void focusLost(FocusEvent e) {
		if(!populating){
			// Leaving the editor commits its value; applyValue writes only if a change was
			// recorded.
			applyValue(componentFactory.getComponentValue());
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
		String value = componentFactory.getComponentValue();
		applyValue(value);
		//remove values
		if(component instanceof JTextComponent){
			clearView();
		}
	}
	
	/**
	 * Restores the snapshot into the table, then empties a text editor the same way apply does.
	 */
	public void cancel() {
		rollbackChanges();
		if(component instanceof JTextComponent){
			clearView();
		}
	}
}
