package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.DataFieldTableCellEditor;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;

/**
 * This class implements the user input dialog, used to show data about custom defined fields (custom fields) to the
 * user.
 */
public class CustomFieldWindow extends ChildDataWindow implements DataFieldTable.DataFieldTableListener, DocumentListener, PopupMenuListener, Comparator<DataFieldRow>
{
	private static final long serialVersionUID = 1L;
	private static final int WINDOW_WIDTH=640;
	private static final int WINDOW_HEIGHT=340;
	private static final String JCB_DEFAULT_VALUE_CHANGED = "jcbDefaultValueChanged";
	private static final byte SHOW_DEFAULT_TEXTFIELD = 0;
	private static final byte SHOW_DEFAULT_CHECKBOX = 1;
	private static final byte SHOW_DEFAULT_DROPDOWNLIST = 2;

	private JPanel pnlMain;

	private JTextField	txtCustomFieldName;

	private JLabel lblMaxLength;
	private JTextField	txtMaxLength;

	private JComboBox cboCustomFieldType;

	private JPanel pnlDropDownValues;

	private DataFieldTable	tblDropDownValues;

	private JPanel pnlSimpleDropDownValues;

	private DataFieldTable	tblSimpleDropDownValues;

	private JButton btnAdd;

	private JButton btnRemove;

	private JButton btnAddSimple;

	private JButton btnRemoveSimple;

	private JCheckBox jcbDefaultValue;

	private JTextField txtDefaultValue;

	private JLabel lblTxtDefaultValue;

	private JComboBox cboDefaultValue;

	private boolean loadingData = false;

	private boolean updating = false;

	/**
	 * Creates a new customfield window for the selected dataObject.
	 */
	public CustomFieldWindow(DataObject selectedDataObject)
	{
    	// Call super
        super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);

        // Set object name component
        this.setObjectNameComponent(txtCustomFieldName);

        // Load data, dispose the window if that fails
        if (!getData()) 
        {
            // The constructor returns before setInitialized, so a window whose data failed to load
            // is never marked initialized.
            disposeWindow=true;
            return;
        }

        super.setInitialized();
    }	

	/**
	 * Binds components to datafields in the window
	 */
	@Override
	protected void dataBindComponents()
	{
		// Add all components to be handled by the dataBinder
        dataBinder.addComponent(Repository.CUSTOM_FIELD_NAME, txtCustomFieldName, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.CUSTOM_MAX_LENGTH, txtMaxLength, DataBinder.ComponentTypes.TEXT_FIELD);
    }

	/**
	 * Initializes the window and the components in it
	 */
	@Override
	protected void initializeWindow()
	{
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CUSTOM));
		
		// Creates the main inputForm
		createMainTab();
		getContentPane().add(getTabbedPane(),BorderLayout.CENTER);
		getContentPane().add(pnlBottom,BorderLayout.SOUTH);
	}

	/**
	 * Creates the main panel with values for this window
	 */
	private void createMainTab()
	{
		int y=5;
		int w=590;
		pnlMain=new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		JLabel[] lblSettings = GuiUtil.newBigLabel(5,y,w,"Custom Field Settings",pnlMain);
		rescaler.addComponent(lblSettings[0],true,false,false,false);
		
		// Field Type
		y+=20;
		JLabel lblFieldType = new JLabel("<html><b>Field Type:</b></html>");
		lblFieldType.setBounds(5, y, 120, 20);
		pnlMain.add(lblFieldType);
		cboCustomFieldType = new JComboBox(Repository.CUSTOM_FIELDTYPES);
		cboCustomFieldType.setActionCommand("ftchanged");
		cboCustomFieldType.addActionListener(this);
		cboCustomFieldType.setBounds(5, y+20, 200, 22);
		pnlMain.add(cboCustomFieldType);
		
		// Field Name
		txtCustomFieldName=GuiUtil.newLabeledTextField(210,y,130,130,"Field Name:","",pnlMain,true,GuiUtil.txVERTICAL);
		// The typed name is limited to the length declared for the repository field.
		txtCustomFieldName.setDocument(new JTextFieldLimit(Repository.CUSTOM_FIELD_NAME.getLength().intValue()));
		
		// Max Length
		String toolTipText = "Maximum length in characters. 0 means no restriction.";
		lblMaxLength = GuiUtil.newLabel(350,y,100,"<html><b>Max Length:</b></html>", pnlMain);
		lblMaxLength.setToolTipText(toolTipText);
		txtMaxLength = GuiUtil.newTextField(350,y+20, 30, "", pnlMain, true);
		// The max length input is limited to the length declared for its repository field.
		txtMaxLength.setDocument(new JTextFieldLimit(Repository.CUSTOM_MAX_LENGTH.getLength().intValue()));
		txtMaxLength.setToolTipText(toolTipText);
		
		// Default value, checkbox
		jcbDefaultValue = new JCheckBox("Default value");
		jcbDefaultValue.setBounds(440, y+20, 100, 20);
		jcbDefaultValue.setActionCommand(JCB_DEFAULT_VALUE_CHANGED);
		jcbDefaultValue.addActionListener(this);
		pnlMain.add(jcbDefaultValue);
		
		// Default value, text field
		txtDefaultValue = new JTextField();
		txtDefaultValue.setBounds(440, y+20, 150, 20);
		txtDefaultValue.getDocument().addDocumentListener(this);
		pnlMain.add(txtDefaultValue);
		
		// Default value label
		lblTxtDefaultValue = new JLabel("Default value");
		lblTxtDefaultValue.setBounds(440, y, 150, 20);
		pnlMain.add(lblTxtDefaultValue);
		
		// Default value, combo box
		cboDefaultValue = new JComboBox();
		cboDefaultValue.setBounds(440, y+20, 150, 20);
		cboDefaultValue.addPopupMenuListener(this);
		pnlMain.add(cboDefaultValue);
		
		// Drop down value handling
		y+=50;
		pnlDropDownValues=new JPanel(null);
		pnlDropDownValues.setBounds(5, y, w,130);
		pnlDropDownValues.setVisible(false);
		rescaler.addComponent(pnlDropDownValues,true,true,false,false);
		
		// Simple Drop Down value handling
		pnlSimpleDropDownValues=new JPanel(null);
		pnlSimpleDropDownValues.setBounds(5, y, w,130);
		pnlSimpleDropDownValues.setVisible(false);
		rescaler.addComponent(pnlSimpleDropDownValues,true,true,false,false);
		
		// DropDown values
		y=0;
		JLabel[] lblListValues = GuiUtil.newBigLabel(5,y,w,"DropDown Values",pnlDropDownValues);
		rescaler.addComponent(lblListValues[0],true,false,false,false);
		
		// Buttons
		y+=25;
		int y2=y;
		btnAdd=new JButton();
		btnAdd.setBounds(w-100,y2,80,20);
		btnAdd.setText("Add");
		btnAdd.setActionCommand("add");
		btnAdd.addActionListener(this);
		rescaler.addComponent(btnAdd,false,false,true,false);
		pnlDropDownValues.add(btnAdd);
		y2+=25;
		btnRemove=new JButton();
		btnRemove.setBounds(w-100,y2,80,20);
		btnRemove.setText("Remove");
		btnRemove.setActionCommand("remove");
		btnRemove.addActionListener(this);
		rescaler.addComponent(btnRemove,false,false,true,false);
		pnlDropDownValues.add(btnRemove);
		
		// Table
		y2+=35;
		tblDropDownValues=new DataFieldTable();
		tblDropDownValues.setBounds(5,y,w-110,100);
		tblDropDownValues.setPopupMenu(null);
		tblDropDownValues.setCellSelectionEnabled(true);
		tblDropDownValues.addColumn(Repository.CUSTOM_LIST_VALUE,"Value",50,true);
		tblDropDownValues.addColumn(Repository.CUSTOM_LIST_DESC,"Text (shown in list)",200,true);
		// This hidden, zero-width column holds each row's previous value for saving.
		tblDropDownValues.addColumn(Repository.CUSTOM_LIST_PREV_VALUES,"",0,false);
		tblDropDownValues.setupDefaultCellRenderers();
		tblDropDownValues.addTableListener(this);
		tblDropDownValues.addKeyListener(this);
		rescaler.addComponent(tblDropDownValues,true,true,false,false);
		pnlDropDownValues.add(tblDropDownValues);
		
		// Simple DropDown values
		y=0;
		JLabel[] lblSimpleListValues = GuiUtil.newBigLabel(5,y,w,"Simple DropDown Values",pnlSimpleDropDownValues);
		rescaler.addComponent(lblSimpleListValues[0],true,false,false,false);
		
		// Simple Buttons
		y+=25;
		y2=y;
		btnAddSimple=new JButton();
		btnAddSimple.setBounds(w-100,y2,80,20);
		btnAddSimple.setText("Add");
		btnAddSimple.setActionCommand("addsimple");
		btnAddSimple.addActionListener(this);
		rescaler.addComponent(btnAddSimple,false,false,true,false);
		pnlSimpleDropDownValues.add(btnAddSimple);
		y2+=25;
		btnRemoveSimple=new JButton();
		btnRemoveSimple.setBounds(w-100,y2,80,20);
		btnRemoveSimple.setText("Remove");
		btnRemoveSimple.setActionCommand("removesimple");
		btnRemoveSimple.addActionListener(this);
		rescaler.addComponent(btnRemoveSimple,false,false,true,false);
		pnlSimpleDropDownValues.add(btnRemoveSimple);
		
		// Simple table
		y2+=35;
		tblSimpleDropDownValues=new DataFieldTable();
		tblSimpleDropDownValues.setBounds(5,y,w-110,100);
		tblSimpleDropDownValues.setPopupMenu(null);
		tblSimpleDropDownValues.setCellSelectionEnabled(true);
		tblSimpleDropDownValues.addColumn(Repository.CUSTOM_LIST_VALUE,"Value",50,true);
		tblSimpleDropDownValues.addColumn(Repository.CUSTOM_LIST_PREV_VALUES,"",0,false);
		tblSimpleDropDownValues.setupDefaultCellRenderers();
		tblSimpleDropDownValues.addTableListener(this);
		tblSimpleDropDownValues.addKeyListener(this);
		rescaler.addComponent(tblSimpleDropDownValues,true,true,false,false);
		pnlSimpleDropDownValues.add(tblSimpleDropDownValues);
		
		// Set final panel size
		y+=120;
		pnlMain.add(pnlDropDownValues);
		pnlMain.add(pnlSimpleDropDownValues);
		Dimension preferredSize = new Dimension(w,y);
		pnlMain.setPreferredSize(preferredSize);

		// Put in a scrollpanel
		JScrollPane spnMain=new JScrollPane(pnlMain);
		addTab("Custom Field",spnMain);
	}

	/**
	 * Get all data from dataCache and stuff data into components
	 */
	@Override
	public boolean getData() 
	{
		// Changing the field type combo below fires its "ftchanged" action, so actionPerformed is
		// told to ignore events until loading ends; otherwise a freshly opened window would be
		// marked as changed.
		loadingData = true;

        // Call base, let dataBinder get the values
        boolean result = super.getData();
        if(result)
        {
        	if(!isNewData()) 
        	{
        		// Set type of field
        		Integer index = getDataObject().getDataField(Repository.CUSTOM_FIELD_TYPE.getName()).getValueInt();
        		// The stored type index selects the combo item directly. Index 0 uses a text
        		// default, 1 a checkbox, 2 and 3 the simple value list, and 4 the value list with
        		// descriptions.
        		cboCustomFieldType.setSelectedIndex(index);
        		if(index == Repository.CUSTOM_FIELDTYPE_DROPDOWN) {
        			String listValues = getDataObject().getDataValue(Repository.CUSTOM_LIST_VALUES);
        			populateTable(tblDropDownValues, listValues, false);
        		}
        		else if(index == Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN || index == Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN) {
        			String listValues = getDataObject().getDataValue(Repository.CUSTOM_LIST_VALUES);
        			populateTable(tblSimpleDropDownValues, listValues, true);
        		}
        		// This must run before refreshDefaultComboBox, which picks its source table from
        		// the visibility of pnlSimpleDropDownValues.
        		setVisibilityStatus();

    			// Set default value
    			String defaultValue = getDataObject().getDataField(Repository.CUSTOM_DEFAULT_VALUE.getName()).getValue();
    			if(defaultValue!=null)
    			{
    				if(index == Repository.CUSTOM_FIELDTYPE_CHECKBOX) {
    					jcbDefaultValue.setSelected(defaultValue.equals("true"));
    				}
    				else if(index == Repository.CUSTOM_FIELDTYPE_TEXTFIELD) {
    					txtDefaultValue.setText(defaultValue);
    				}
    				else {
    					// The tables were filled above, so the combo box can be built from them
    					// and the stored default selected.
    					refreshDefaultComboBox(defaultValue);
    				}
    			}
        	}
        	else
        	{
        		// New field, show the text field for the default value
        		setDefaultValuesVisible(SHOW_DEFAULT_TEXTFIELD);
        	}
        }
        loadingData = false;
        return result;
	}

	/**
	 * Stores the values in the dataobject and saves them
	 */
	@Override
    public boolean saveData() 
	{
		// Make sure custom field name does not contain invalid characters
		String customFieldName = txtCustomFieldName.getText();
		// The pattern needs at least one character, so an empty name is rejected as well.
		if(!customFieldName.matches("[a-zA-Z0-9_\\-]+")) {
			ApplicationEngine.outputMessageBox("Information", "You may only use characters a-z, A-Z, 0-9, underscore (_) and hypen (-) in the name.");
			return false;
		}
		
		// Set datatypeid to the custom field data type
		Byte dataTypeId = Repository.DATA_TYPE_ID_STRING;
		getDataObject().setDataValue(Repository.DATA_TYPE_ID, dataTypeId.toString());

		// Save the field type value
		Integer selIndex = cboCustomFieldType.getSelectedIndex();
		getDataObject().setDataValue(Repository.CUSTOM_FIELD_TYPE, selIndex.toString());

		// If type is list, update values
		Integer index = cboCustomFieldType.getSelectedIndex();
		// Types other than the lists store an empty list and empty previous values.
		String listValues = "", prevListValues = "";
		if(index == Repository.CUSTOM_FIELDTYPE_DROPDOWN) 
		{
			listValues = generateListValues(tblDropDownValues, false);
			prevListValues = generatePreviousListValues(tblDropDownValues);
		}
		else if(index == Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN || index == Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN)
		{
			listValues = generateListValues(tblSimpleDropDownValues, true);
			prevListValues = generatePreviousListValues(tblSimpleDropDownValues);
		}
		getDataObject().setDataValue(Repository.CUSTOM_LIST_VALUES, listValues);
		// The previous values are passed to super.saveData separately from the data object's own
		// fields.
		Map<String, MapleDataField> whereFields = new HashMap<String, MapleDataField>();
		whereFields.put(Repository.CUSTOM_LIST_PREV_VALUES.getName(), new MapleDataField(Repository.CUSTOM_LIST_PREV_VALUES, prevListValues));
		
		// If max length is empty, set to "0"
		if(txtMaxLength.getText().equals("")) {
			txtMaxLength.setText("0");
		}
		
		// Save default value
		String defaultValue = "";
		switch(selIndex)
		{
		case Repository.CUSTOM_FIELDTYPE_TEXTFIELD:
			defaultValue = txtDefaultValue.getText();
			break;
		case Repository.CUSTOM_FIELDTYPE_CHECKBOX:
			// This gives "true" or "false", matching the equals("true") check in getData.
			defaultValue = jcbDefaultValue.isSelected() + "";
			break;
		case Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN:
		case Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN:
		case Repository.CUSTOM_FIELDTYPE_DROPDOWN:
			// The combo box is empty when the list has no values; the default then stays "".
			String selectedItem = (String)cboDefaultValue.getSelectedItem();
			if(selectedItem!=null) {
				defaultValue = selectedItem;
			}
			break;
		}
		getDataObject().setDataValue(Repository.CUSTOM_DEFAULT_VALUE, defaultValue);
		
		// Save information to repository
		boolean result = super.saveData(whereFields);
		if(result) {
			ApplicationEngine.getDesktop().getTreeView().selectNode(getDataObject().getDataId(), true, false);
		}
		return result;
	}

	/**
	 * Generates a list of all values for a drop down field, in the format required to store in repository.
	 * If simple is true, only a list of all values is generated (separated by ;). If simple is false,
	 * the values are linked to a description, in the format <list_value>,<description>;
	 */
	private String generateListValues(DataFieldTable table, boolean simple) 
	{
		String listValues = "";
		int rows = table.getRowCount();
		for(int i=0; i<rows; i++) 
		{
			String value = table.getRow(i, Repository.CUSTOM_LIST_VALUE.getName()).getValue();
			// Commas and semicolons are the separators of the stored format, so they become
			// spaces. For example, value "a;b" with text "x,y" is stored as "a b,x y;".
			value = value.replace(',',' ');
			value = value.replace(';',' ');
			listValues += value;
			
			if(simple) {
				listValues += ";";
			} else {
				String description = table.getRow(i, Repository.CUSTOM_LIST_DESC.getName()).getValue();
				description = description.replace(',',' ');
				description = description.replace(';',' ');
				// Every entry ends with ";", including the last one. An empty table gives "".
				listValues += "," + description + ";";
			}
		}
		return listValues;
	}
	
	/**
	 * Generates a list of all previous values for a drop down field, in the format required to store in repository.
	 */
	private String generatePreviousListValues(DataFieldTable table) 
	{
		String listValues = "";
		int rows = table.getRowCount();
		for(int i=0; i<rows; i++) 
		{
			String value = table.getRow(i, Repository.CUSTOM_LIST_PREV_VALUES.getName()).getValue();
			// Previous values are joined without replacing separators. Rows created by Add carry a
			// single space, so loaded "A" and "B" plus one new row give "A;B; ;".
			listValues += value + ';';
		}
		return listValues;
	}

	/**
	 * Sorts the active custom field table by value
	 */
	private void sortActiveTable()
	{
		// Check which table is currently active
		DataFieldTable table = null;
		if(pnlSimpleDropDownValues.isVisible()) {
			table = tblSimpleDropDownValues;
		}
		else if(pnlDropDownValues.isVisible()) {
			table = tblDropDownValues;
		}
		else {
			return;
		}
		
		// Copy rows to an array
		List<DataFieldRow> rows = table.getRows();
		DataFieldRow[] rowArray = new DataFieldRow[rows.size()];
		for(int i=0; i<rowArray.length; i++) {
			rowArray[i] = rows.get(i);
		}
		
		// Sort rows according to value
		Arrays.sort(rowArray, 0, rowArray.length, this);

		// Copy rows back to table
		table.clearTable();
		// The selection goes to the last added or updated row in sorted order, or to row 0 when
		// none is flagged. The flags are read from the old row objects kept in rowArray.
		int selectedIndex = 0;
		for(int i=0; i<rowArray.length; i++) {
			table.addRow(false, false, rowArray[i].getDataItems());
			if(rowArray[i].isAdded() || rowArray[i].isUpdated()) {
				selectedIndex = i;
			}
		}
		table.scrollToVisible(selectedIndex, 0);
		table.setSelectionInterval(selectedIndex, selectedIndex, 0, 0);
		// The rows were re-added unchanged in content, so the table is reset to its saved state
		// after re-inserting them.
		table.setDataSaved();
	}

	/**
	 * Populates specified table with values of string listValues. If simple is true, listValues is considered to
	 * be separated with ; and contain only one value. If simple is false, each segment of listValues is divided
	 * into two fields (with a , in between).
	 */
	private void populateTable(DataFieldTable table, String listValues, boolean simple) 
	{
		table.clearTable();
		// Empty segments are handled by getSeparatedStringList. In the non-simple case every
		// segment needs a comma, or get(1) fails.
		List<String> listOfValues = StringUtility.getSeparatedStringList(listValues, ';');
		for(int i=0; i<listOfValues.size(); i++) 
		{
			DataObjectDeclaration row = new DataObjectDeclaration(null);
			if(simple) {
				row.declareDataField(Repository.CUSTOM_LIST_VALUE, listOfValues.get(i));
				row.declareDataField(Repository.CUSTOM_LIST_PREV_VALUES, listOfValues.get(i));
			}
			else {
				List<String> values = StringUtility.getSeparatedStringList(listOfValues.get(i), ',');
				row.declareDataField(Repository.CUSTOM_LIST_VALUE, values.get(0));
				row.declareDataField(Repository.CUSTOM_LIST_DESC, values.get(1));
				// The previous-value column starts equal to the loaded value and travels with the
				// row through edits and sorting, so each saved row keeps its loaded value.
				row.declareDataField(Repository.CUSTOM_LIST_PREV_VALUES, values.get(0));
			}
			table.addRow(true, false, row.getDataFields());
		}
	}

	/**
	 * Shows or hides pnlDropDownValues, pnlSimpleDropDownValues, the max length and the default value fields,
	 * depending on the value of the "field type"-selection
	 */
	private void setVisibilityStatus()
	{
		int selIndex=cboCustomFieldType.getSelectedIndex();
		
		if(selIndex==Repository.CUSTOM_FIELDTYPE_TEXTFIELD) {
			pnlDropDownValues.setVisible(false);
			pnlSimpleDropDownValues.setVisible(false);
			setMaxLengthVisible(true);
			setDefaultValuesVisible(SHOW_DEFAULT_TEXTFIELD);
		}
		
		else if(selIndex==Repository.CUSTOM_FIELDTYPE_CHECKBOX) {
			pnlDropDownValues.setVisible(false);
			pnlSimpleDropDownValues.setVisible(false);
			setMaxLengthVisible(false);
			setDefaultValuesVisible(SHOW_DEFAULT_CHECKBOX);
		}
		
		else if(selIndex==Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN) {
			pnlDropDownValues.setVisible(false);
			pnlSimpleDropDownValues.setVisible(true);
			setMaxLengthVisible(true);
			setDefaultValuesVisible(SHOW_DEFAULT_DROPDOWNLIST);
		}
		
		else if(selIndex==Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN) {
			pnlDropDownValues.setVisible(false);
			pnlSimpleDropDownValues.setVisible(true);
			setMaxLengthVisible(false);
			setDefaultValuesVisible(SHOW_DEFAULT_DROPDOWNLIST);
		}
		
		else if(selIndex==Repository.CUSTOM_FIELDTYPE_DROPDOWN) {
			pnlDropDownValues.setVisible(true);
			pnlSimpleDropDownValues.setVisible(false);
			setMaxLengthVisible(false);
			setDefaultValuesVisible(SHOW_DEFAULT_DROPDOWNLIST);
		}
	}
	
	/**
	 * Sets MaxLength label and text field visible if selection is true
	 * @param selection boolean
	 */
	private void setMaxLengthVisible(boolean selection)
	{
		lblMaxLength.setVisible(selection);
		txtMaxLength.setVisible(selection);
	}
	
	/**
	 * Sets one, and only one, of the three fields "Default value" visible. 
	 * @param whichField - specifies which field is visible. 
	 * 					Use SHOW_DEFAULT_TEXTFIELD for textfield "Default text". 
	 * 					Use SHOW_DEFAULT_CHECKBOX for checkbox "Default value". 
	 * 					Use SHOW_DEFAULT_DROPDOWNLIST for combobox "Default value". 
	 */
	private void setDefaultValuesVisible(byte whichField)
	{
		// Any other byte value leaves the current visibility unchanged.
		if(whichField == SHOW_DEFAULT_TEXTFIELD) {
			lblTxtDefaultValue.setVisible(true);
			txtDefaultValue.setVisible(true);
			jcbDefaultValue.setVisible(false);
			cboDefaultValue.setVisible(false);
		} else if(whichField == SHOW_DEFAULT_CHECKBOX) {
			lblTxtDefaultValue.setVisible(false);
			txtDefaultValue.setVisible(false);
			jcbDefaultValue.setVisible(true);
			cboDefaultValue.setVisible(false);
		} else if(whichField == SHOW_DEFAULT_DROPDOWNLIST) {
			lblTxtDefaultValue.setVisible(true);
			txtDefaultValue.setVisible(false);
			jcbDefaultValue.setVisible(false);
			cboDefaultValue.setVisible(true);
		}
	}

	/**
	 * Not used
	 */
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes)
	{
	}

	/**
	 * Not used
	 */
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows)
	{
	}

	/**
	 * Not used
	 */
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent e)
	{
	}

	/**
	 * Not used
	 */
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row)
	{
	}

	/**
	 * Not used
	 */
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) 
	{
	}
	
	/**
	 * Marks the form as changed when a row is edited, sorts the active table
	 * and refreshes the default value combo box
	 */
	public void tableChanged(DataFieldTable dataFieldTable) 
	{
		// Sorting clears and re-adds every row, so this flag stops a nested tableChanged call from
		// sorting and refreshing again in the middle of the first one.
		if(updating) {
			return;
		}
		updating=true;
		
		setDataChanged(true);
		validateData();

		sortActiveTable();
		
		// Passing the current selection keeps the chosen default when its value still exists after
		// the edit.
		refreshDefaultComboBox((String) cboDefaultValue.getSelectedItem());
		
		updating=false;
	}

	/**
	 * Not used
	 */
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row)
	{
	}

	/**
	 * Sets the window to editable / non editable
	 * @param editable if components should be edited or grayed out
	 */
	protected void setWindowEditable(boolean editable)
	{
		super.setWindowEditable(editable);
		cboCustomFieldType.setEnabled(editable);
		tblDropDownValues.setEnabled(editable);
		tblSimpleDropDownValues.setEnabled(editable);
		btnAdd.setEnabled(editable);
		btnRemove.setEnabled(editable);
		btnAddSimple.setEnabled(editable);
		btnRemoveSimple.setEnabled(editable);
	}

	/**
	 * Captures the keystrokes and starts editing the selected cell on non-navigation keys
	 */
	public void keyPressed(KeyEvent e) 
	{
		int keyCode = e.getKeyCode();
		
		// Typing a character key in either table starts editing the selected cell. Navigation,
		// modifier and function keys go to the base handler instead.
		if(e.getSource() instanceof DataFieldTable.WrappedTable) 
		{
			DataFieldTable.WrappedTable tblTable = (DataFieldTable.WrappedTable)e.getSource();
			if(keyCode!=KeyEvent.VK_UP && keyCode!=KeyEvent.VK_DOWN && keyCode!=KeyEvent.VK_LEFT && keyCode!=KeyEvent.VK_RIGHT &&
			  keyCode!=KeyEvent.VK_ENTER && keyCode!=KeyEvent.VK_PAGE_UP && keyCode!=KeyEvent.VK_PAGE_DOWN &&
			  keyCode!=KeyEvent.VK_INSERT && keyCode!=KeyEvent.VK_HOME && keyCode!=KeyEvent.VK_END && keyCode!=KeyEvent.VK_F2 &&
			  keyCode!=KeyEvent.VK_CONTROL && keyCode!=KeyEvent.VK_SHIFT && keyCode!=KeyEvent.VK_WINDOWS && keyCode!=KeyEvent.VK_ALT &&
			  keyCode!=KeyEvent.VK_TAB && keyCode!=KeyEvent.VK_CAPS_LOCK && keyCode!=KeyEvent.VK_CONTEXT_MENU &&
			  keyCode!=KeyEvent.VK_ESCAPE) 
			{
				int row = tblTable.getSelectedRow();
				int col = tblTable.getSelectedColumn();
				if(row < 0 || col < 0) {
					return;
				}
				TableCellEditor cellEditor = tblTable.getCellEditor(row, col);
				
				// The editor is asked to clear the old text so the typed key starts a new value.
				if(cellEditor instanceof DataFieldTableCellEditor) {
					((DataFieldTableCellEditor)cellEditor).setClearTextOnEdit(true);
				}
				tblTable.editCellAt(row, col);
				return;
			}
		}	
		super.keyPressed(e);
	}
	
	/**
	 * Helper structure to the actionListeners implementation, with extended functions
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The base class handles its own commands first, even while data is loading.
		super.actionPerformed(e);
	
		// Don't handle anything if we are loading data
		if(loadingData) {
			return;
		}
		
		String actionCommand = e.getActionCommand();
		
		// No updates are performed if no changes are made
		boolean changed = false;
		
		// Button "Add"
		if(actionCommand.equals("add")) 
		{
			DataObjectDeclaration row = new DataObjectDeclaration(null);
			row.declareDataField(Repository.CUSTOM_LIST_VALUE,"Value");
			row.declareDataField(Repository.CUSTOM_LIST_DESC,"Item");
			// A new row has a single space as its previous value, which marks it in the stored
			// previous-value list.
			row.declareDataField(Repository.CUSTOM_LIST_PREV_VALUES, " ");
			tblDropDownValues.addRow(false,false,row.getDataFields());
			changed = true;
		}
		
		// Button "Add" for simple list values
		else if(actionCommand.equals("addsimple")) 
		{
			DataObjectDeclaration row = new DataObjectDeclaration(null);
			row.declareDataField(Repository.CUSTOM_LIST_VALUE,"Value");
			row.declareDataField(Repository.CUSTOM_LIST_PREV_VALUES, " ");
			tblSimpleDropDownValues.addRow(false,false,row.getDataFields());
			changed = true;
		}
		
		// Button "Remove"
		else if(actionCommand.equals("remove"))
		{
			tblDropDownValues.removeSelectedRows();
			changed = true;
		}
		
		// Button "Remove" for simple list values
		else if(actionCommand.equals("removesimple"))
		{
			tblSimpleDropDownValues.removeSelectedRows();
			changed = true;
		}
		
		// Field type selection
		else if(actionCommand.equals("ftchanged")) 
		{
			setVisibilityStatus();
			refreshDefaultComboBox((String) cboDefaultValue.getSelectedItem());
			changed = true;
		}
		
		// Default value, checkbox
		else if(actionCommand.equals(JCB_DEFAULT_VALUE_CHANGED))
		{
			changed = true;
		}
		
		// Only the listed commands mark the window as changed and trigger validation.
		if(changed) {
			setDataChanged(true);
			validateData();
		}
	}
	
	/**
	 * An implementation of DocumentListener interface
	 */
	public void changedUpdate(DocumentEvent e) {
		setDataChanged(true);
	}
	
	/**
	 * An implementation of DocumentListener interface
	 */
	public void insertUpdate(DocumentEvent e) {
		setDataChanged(true);
	}
	
	/**
	 * An implementation of DocumentListener interface
	 */
	public void removeUpdate(DocumentEvent e) {
		setDataChanged(true);
	}

	/**
	 * An implementation of PopupMenuListener interface
	 */
	public void popupMenuCanceled(PopupMenuEvent e) {
		// Nothing to implement at the moment
	}

	/**
	 * An implementation of PopupMenuListener interface
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// Closing the popup marks the window as changed even when the same item is picked again.
		setDataChanged(true);
	}

	/**
	 * An implementation of PopupMenuListener interface
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Nothing to implement at the moment
	}

	/**
	 * An implementation of Comparator interface
	 */
	public int compare(DataFieldRow o1, DataFieldRow o2) 
	{
		// Both rows must have a non-null value in the value column.
		String s1 = o1.getDataField(Repository.CUSTOM_LIST_VALUE.getName()).getValue();
		String s2 = o2.getDataField(Repository.CUSTOM_LIST_VALUE.getName()).getValue();
		return s1.compareTo(s2);
	}

	/**
	 * Resets all possible choices for cboDefaultValue (combo box with default value) based
	 * on values currently available in the dropdown list.
	 * 
	 * @param defaultValue - the value to be selected after addition of items.
	 */
	private void refreshDefaultComboBox(String defaultValue)
	{
		cboDefaultValue.removeAllItems();
		// The simple table is used only while its panel is visible; in every other case, including
		// the text and checkbox types, the described table is read.
		DataFieldTable tblTable = pnlSimpleDropDownValues.isVisible() ? tblSimpleDropDownValues : tblDropDownValues;
		List<DataFieldRow> rows = tblTable.getRows();
		for(int i=0; i<rows.size(); i++) {
			DataFieldRow row = rows.get(i);
			String value = row.getDataField(Repository.CUSTOM_LIST_VALUE.getName()).getValue();
			cboDefaultValue.addItem(value);
			// With duplicate values the last match wins. With no match, the combo box keeps the
			// item it selected when the first one was added, so the first value becomes the
			// default; with no rows nothing is selected.
			if(value.equals(defaultValue)) {
				cboDefaultValue.setSelectedIndex(i);
			}
		}
	}
	
}
