/*
 * Builds one labeled input control per custom field of a project, stacked in rows on an absolutely
 * positioned panel, and converts their values to and from a delimited string keyed by custom field
 * id. Each control is stored in customComponents under its field id. Reading and writing look up
 * that field's snapshot type to decide how to cast and interpret the control. While controls are
 * filled by code, loadingData is raised so actionPerformed ignores the resulting events. Otherwise
 * keystrokes and control actions mark the parent window as changed and make it validate; without a
 * parent window, edits never set dataChanged.
 */
package com.galdevia.client.views;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.utils.ComboValue;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.windowsChildDataWindows.ChildDataWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/*
 * Custom field types: 0 = text field, 1 = checkbox, 2 = combobox,
 * 3 = editable combobox, 4 = combobox with "value,caption" entries.
 */
public class CustomFieldsView extends View implements ActionListener, KeyListener {
	private static final long serialVersionUID = 1L;
	public static final String VIEW_NAME = "CustomFieldsView";
	
	/**
	 * Row height in pixels; each field row advances y by ROW + 2 = 22.
	 */
	private static final int ROW = 20;

	private JPanel pnlCustom =null;
	
	/**
	 * Field id to its control; as a HashMap its iteration order need not follow the project's
	 * field order.
	 */
	private Map<String,JComponent> customComponents =new HashMap<String,JComponent>();
	
	private ChildDataWindow parentWindow;
	private Project project;
	
	/**
	 * True while values are set by code, so the action events this fires are not taken as user
	 * edits.
	 */
	private boolean loadingData;
	
	/**
	 * Set by user edits while a parent window exists, cleared only by setDataSaved.
	 */
	protected boolean dataChanged =false;

	/**
	 * Set by keyPressed for a non-action key and consumed by the keyTyped event that follows.
	 */
	private boolean typed =false;
	
	public CustomFieldsView(String viewTitle,ChildDataWindow parentWindow){
		super(viewTitle,VIEW_NAME);
		this.parentWindow =parentWindow;
		// The project comes from the parent window's data object, so that object must already
		// carry a project id.
		this.project =ProjectManager.getProject(parentWindow.getDataObject().getProjectId());
		initialize();
	}
	
	public CustomFieldsView(String viewTitle,Project project){
		super(viewTitle,VIEW_NAME);
		this.project =project;
		this.parentWindow =null;
		initialize();
	}
		
	private void initialize(){
		int y =5;
		int width =550;
		loadingData =true;
		pnlCustom =new JPanel(null);
		  
		// Fields are laid out in the project's order, one row each, starting at y = 5.
		for(int i=0; i<project.getCustomFields().size(); i++){
			String customId=project.getCustomFields().get(i);
			CustomFieldSnapshot customField = (CustomFieldSnapshot)DataController.getDataObject(customId).getSnapshotData();
			String caption ="<html><b>"+customField.getCustomFieldName()+":</b></html>";
			Integer maxLength =customField.getMaxLength();
			Integer fieldType =customField.getCustomFieldType();
			// Width is ten pixels per allowed character, widened to 400 when the max length is 0
			// or the result exceeds 300: 25 gives 250, 35 gives 350 and then 400.
			Integer compWidth =maxLength * 10;
			if (compWidth==0){
				compWidth =400;
			}
			if (compWidth>300){
				compWidth =400;
			}
			// The label is drawn for every field, even a type that gets no control below; such
			// fields never enter customComponents.
			GuiUtil.newLabel(5,y,130,caption,pnlCustom);
			if (fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_CHECKBOX){
				JCheckBox checkBox =new JCheckBox("");
				// Checkboxes have a fixed 30 pixel width and ignore compWidth.
				checkBox.setBounds(131,y,30,20);
				checkBox.addActionListener(this);
				pnlCustom.add(checkBox);
				customComponents.put(customId,checkBox);	
			}
			else if (fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_TEXTFIELD){
				JTextField textField =GuiUtil.newTextField(135,y,compWidth,"",pnlCustom,true);
				textField.addKeyListener(this);
				customComponents.put(customId,textField);	
				// A length limit is applied only for a non-zero max length; the field is still
				// empty here, so swapping the document loses no text.
				if (maxLength.intValue()!=0){
					textField.setDocument(new JTextFieldLimit(maxLength.intValue()));
				}
			}
			else if (fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN
					||fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN
					||fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_DROPDOWN){
				// Combo boxes use a fixed width of 200 regardless of max length.
				JComboBox comboBox =createComboBox(customField);
				comboBox.setBounds(135,y,200,20);
				comboBox.addActionListener(this);
				pnlCustom.add(comboBox);
				customComponents.put(customId,comboBox);
			}									
			y +=(ROW + 2);
		}
		// Preferred height is the y after the last row, so an enclosing container can size or
		// scroll to all rows.
		Dimension preferredSize =new Dimension(width, y);
		pnlCustom.setPreferredSize(preferredSize);
		
		setLayout(new BorderLayout());
		add(pnlCustom);
		loadingData =false;
	}
	
	private JComboBox createComboBox(CustomFieldSnapshot customField){
		JComboBox comboBox =new JComboBox();
		// List entries are separated by ';'. Simple types use each entry as both value and
		// caption. The value/caption type splits each entry at ',', so "A,Alpha" gives value "A"
		// with caption "Alpha".
		List<String> listOfValues =StringUtility.getSeparatedStringList(customField.getListValues(),';');
		Integer fieldType =customField.getCustomFieldType();
		boolean simple =(fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN ||
						 fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN);
		
		// The blank entry is added before the sorted ones, so it always stays at index 0, which
		// getCustomFieldValue and clearAllCustomFields rely on.
		comboBox.addItem(new ComboValue("",""));	
		
		List<ComboValue> listOfComboValues =new ArrayList<ComboValue>();
		for(int i=0; i<listOfValues.size(); i++){
			ComboValue comboValue;
			if (simple){
				comboValue =new ComboValue(listOfValues.get(i),listOfValues.get(i));
			}
			else{
				List<String> values =StringUtility.getSeparatedStringList(listOfValues.get(i),',');
				comboValue =new ComboValue(values.get(0),values.get(1));
			}
			listOfComboValues.add(comboValue);
		}

		// Sorted by ComboValue's natural order before being added.
		Collections.sort(listOfComboValues);
		for(int i=0; i<listOfComboValues.size(); i++){
			comboBox.addItem(listOfComboValues.get(i));	
		}
		
		boolean editable =(fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN);
		comboBox.setEditable(editable);
		return comboBox;
	}

	@Override
	public void refresh() {		
	}
	
	@Override
	public void setActive(boolean active){		
	}
	
	@Override
	public void setEditable(boolean editable){
		// Enabling is applied before the try, so an exception from setBackground skips only that
		// control's color and the loop goes on.
		for(String key : customComponents.keySet()){
			customComponents.get(key).setEnabled(editable);
			try{
				if(editable){
					customComponents.get(key).setBackground(ApplLook.BG_COLOR_TEXT);
				}
				else{
					customComponents.get(key).setBackground(ApplLook.BG_COLOR_TEXT_DISABLED);
				}
			}
			catch(Exception x){
			}
		}			
	}
	
	public void getData() {
		loadingData=true;	
		loadingData=false;
	}	
	
	/**
	 * Builds one id + SEP + value + SEP_END entry per control, skipping fields whose value is
	 * null; with onlyNonEmpty, empty values are dropped this way.
	 */
	public String generateCustomFieldsString(boolean onlyNonEmpty){
		String customFields ="";
		for(String customId : customComponents.keySet()){
			String value =getCustomFieldValue(customId,onlyNonEmpty);
			if (value!=null){
				customFields +=customId+Repository.SEP+value+Repository.SEP_END;
			}
		}
		return customFields;
	}

	/**
	 * Returns null for an unhandled type or, with onlyNonEmpty, for an empty value. A checkbox
	 * yields "true" or "false", where false counts as empty.
	 */
	public String getCustomFieldValue(String customId, boolean onlyNonEmpty){
		String value =null;
		CustomFieldSnapshot customField = (CustomFieldSnapshot)DataController.getDataObject(customId).getSnapshotData();
		Integer fieldType =customField.getCustomFieldType();

		if (fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_CHECKBOX){
			JCheckBox checkBox =(JCheckBox)customComponents.get(customId);
			if (checkBox.isSelected()){
				value ="true";
			}
			else if (!onlyNonEmpty) {
				value ="false";
			}
		}
		else if (fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_TEXTFIELD){
			JTextField textField =(JTextField)customComponents.get(customId);
			value =textField.getText();
			if (value.equals("")&&onlyNonEmpty){
				value =null;
			}
		}
		else if (fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN
				||fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN
				||fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_DROPDOWN){
			JComboBox comboBox =(JComboBox)customComponents.get(customId);
			if (fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN){
				// An editable combo can hold either a list entry or a plain String typed by the
				// user, so both are handled.
				Object val =comboBox.getSelectedItem();
				if (val instanceof ComboValue){
					value = ((ComboValue)val).getValue().toString();
				}
				else{
					value =(String)val;
				}
				if (value.equals("")&&onlyNonEmpty){
					value =null;
				}
			}
			else{
				// Index 0 is the blank entry, treated as empty.
				if (comboBox.getSelectedIndex()==0 && onlyNonEmpty){
					value =null;
				}
				else{
					value = ((ComboValue) comboBox.getSelectedItem()).getValue().toString();
				}
			}
		}		
		return value;
	}
    
    /**
     * Reverses generateCustomFieldsString: entries are split on SEP_END, then id and value on SEP.
     * An entry with no SEP part sets the value "".
     */
    public void populateFromCustomFieldsString(String customFields){
    	if (customFields==null){
    		return;
    	}
    	if (customFields.equals("")){
    		return;
    	}
    	loadingData =true;
        List<String>customFieldList =StringUtility.getSeparatedStringList(customFields,Repository.SEP_END);
        for(int i=0; i<customFieldList.size(); i++){
        	List<String> customFieldValue =StringUtility.getSeparatedStringList(customFieldList.get(i),Repository.SEP);
        	String customId =customFieldValue.get(0);
        	String value ="";
        	if (customFieldValue.size()>1){
        		value =customFieldValue.get(1);    
        	}
        	// setCustomFieldValue clears loadingData when it returns, so the flag is set again by
        	// each later call rather than held over the whole loop.
        	setCustomFieldValue(customId,value);
        }
    	loadingData =false;
    }
    
    /**
     * Resets each control to empty: text to "", combos to the blank entry at index 0, checkboxes
     * to unselected.
     */
    public void clearAllCustomFields(){
		for(String  key: customComponents.keySet()){
			JComponent component =customComponents.get(key);
			if (component instanceof JTextComponent){
				((JTextComponent)component).setText("");
			}
			else if (component instanceof JComboBox){
				JComboBox combobox =((JComboBox)component);
				if (combobox.getItemCount()>-1){
					combobox.setSelectedIndex(0);
				}
			}
			else if (component instanceof AbstractButton){
				((AbstractButton)component).setSelected(false);
			}
		}    	
    }
    
    /**
     * Does nothing if the field is not managed by DataController, has no control in this view, or
     * has no snapshot.
     */
    public void setCustomFieldValue(String customId, String value){
    	boolean isCustomFielTeamManaged =DataController.isDataObjectManaged(customId);
		if (!isCustomFielTeamManaged){ 
	    	return;
	    }
    	if (customComponents.get(customId)==null){
    		return;    		
    	}
    	DataObject customDataObject =DataController.getDataObject(customId);
        CustomFieldSnapshot customField = (CustomFieldSnapshot)customDataObject.getSnapshotData();
        if (customField==null){
        	return;
        }
        loadingData =true;
		Integer fieldType =customField.getCustomFieldType();
		if (fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_CHECKBOX){
			JCheckBox checkBox =(JCheckBox)customComponents.get(customId);
			// Any value other than "true", ignoring case, clears the checkbox.
			if (value.equalsIgnoreCase("true")){
				checkBox.setSelected(true);
			}
			else{
				checkBox.setSelected(false);
			}
		}
		else if (fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_TEXTFIELD){
			JTextField textField =(JTextField)customComponents.get(customId);
			textField.setText(value);
		}
		else if (fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN
				||fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN
				||fieldType.intValue()==Repository.CUSTOM_FIELDTYPE_DROPDOWN){
			JComboBox comboBox =(JComboBox)customComponents.get(customId);
			if (fieldType.intValue()!=Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN){
				// Selects the first entry whose value equals the given one; if none matches, the
				// current selection stays.
				for(int j=0; j<comboBox.getItemCount(); j++){
					ComboValue comboValue =(ComboValue)comboBox.getItemAt(j);
					if (comboValue.getValue().equals(value)){
						comboBox.setSelectedIndex(j);
						break;				
					}
				}
			}
			else{
				// Editable combos take the raw string, so a value not in the list can still be
				// shown.
				comboBox.setSelectedItem(value);
			}
		}
        loadingData=false;		
    }

	public Map<String, JComponent> getCustomComponents() {
		return customComponents;
	}
	
	@Override
	public boolean isDataChanged() {
		return dataChanged;
	}

	public void setDataSaved() {
		this.dataChanged =false;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Only edits in a view with a parent window are tracked, so keyTyped never reaches a null
		// parentWindow.
		if (parentWindow!=null){
			if (!ApplicationEngine.isActionKey(e)){
				typed =true;				
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
		if (typed){
			parentWindow.setDataChanged(true);
			parentWindow.validateData();
			dataChanged =true;
		}
		typed =false;
	}
	
    /**
     * Fired by checkboxes and combo boxes; text fields report edits through the key listener
     * instead.
     */
    public void actionPerformed(ActionEvent e){
    	if (loadingData){
    		return;
    	}
		if (parentWindow!=null){
			parentWindow.setDataChanged(true);
			parentWindow.validateData();
			dataChanged =true;
		}
    }	
}
