/*
 * Edits a set of default string settings (identifier pattern, string type, priority, length and
 * width limits, font, token rule, character, attachment rules and custom fields) and converts them
 * to and from one delimited text. The constructor lays out every control on an absolutely
 * positioned panel. populateDefaultValuesString fills the controls from a stored text, and
 * generateDefaultValuesString turns them back into one. The loadingData flag is shared state: it
 * stays true while controls are set in code, so actionPerformed ignores the events that causes.
 * User edits arrive through the key and action listeners, which flag the owning ChildDataWindow as
 * changed and ask it to revalidate, and the identifier text is syntax-checked as a script against
 * the string identifier variables.
 */
package com.galdevia.client.views;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.locScript.GaldeViaFunctions;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.FontSnapshot;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.transferManager.UnicodePasteTransferHandler;
import com.galdevia.client.utils.ComboValue;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.utils.LocScriptEditorUtil;
import com.galdevia.client.windowsChildDataWindows.ChildDataWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Variables;
import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;

public class DefaultStringValuesView extends View implements ActionListener, KeyListener {

	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME = "DefaultStringValuesView";
	
	/**
	 * Standard row height in pixels for labels, text fields and checkboxes; combo boxes are made
	 * ROW + 2 tall.
	 */
	private static final int ROW = 20;
	
	/**
	 * Action command shared by every control whose change only needs to be flagged as an edit;
	 * actionPerformed matches it to mark the parent window changed and revalidate.
	 */
	protected static final String ACTION_DATA_CHANGED = "changed";
	protected static final String ACTION_INHERIT_DEFAULTS_CHANGED = "inherit_defaults_changed";
    private static final String EDITOR_STRING_IDENTIFIER_NAME = "strIdEditor";
	
	
	private JPanel pnlDefaultString = null;

	
	private JTextPane txtStringIdentifier;
	private JTextField txtMaxTextLength;
	private JComboBox cboPriority;
	private JComboBox cboFont;
	private JTextField txtMaxPixelWidth;
	private JComboBox cboTokenRule;
	private JComboBox cboCharacter;
	
	private JCheckBox cbxRequiresTextImageAttachment;
	private JCheckBox cbxRequiresDependentFileAttachment;
	private JCheckBox cbxRequiresAudioAttachment;
	
	private CustomFieldsView customFieldsView;

	private JCheckBox cbxInheritDefaultValues;
	private JComboBox cboStringType;
	
	private ChildDataWindow parentWindow;
	/**
	 * True while controls are filled in code, during initialize and populateDefaultValuesString;
	 * actionPerformed returns early while it is set, so programmatic selections are not counted as
	 * user edits.
	 */
	private boolean loadingData;

    /**
     * Set to true on each user edit alongside the parent window's own flag; nothing in this class
     * resets it.
     */
    protected boolean dataChanged = false;
    /**
     * One parser is reused for every identifier check; the script information from its latest
     * check drives the highlighting.
     */
    private LocScriptParser scriptParser;
    

	public DefaultStringValuesView(String windowTitle, ChildDataWindow parentWindow) {

		super(windowTitle, VIEW_NAME);
		
		scriptParser = new LocScriptParser(new GaldeViaFunctions());
		
		this.parentWindow = parentWindow;
		initialize();
	}

	
	private void initialize() {

		// y is the top edge of the next row; each block advances it, and its final value becomes
		// the panel's preferred height so the outer scroll pane can scroll the whole form.
		int y = 5;
		
		final int width = 630;
		
		// Listeners are attached before some combos get their items, and adding the first item to
		// a combo box selects it and fires an action event, so those events must be ignored here.
		loadingData = true;
				
		pnlDefaultString = new JPanel(null);
		pnlDefaultString.setBorder(BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ));
		
		JLabel[] lblDefaultValues = GuiUtil.newBigLabel(5, y, width, "Default String Values", pnlDefaultString);
		parentWindow.getRescaler().addComponent(lblDefaultValues[0], true, false, false, false);
		y += 30;


		// The checkbox is always created so getInheritStatus and setInheritStatus work, but it is
		// placed and listened to only when a parent exists and is a folder; otherwise the next row
		// sits 25 pixels higher.
		cbxInheritDefaultValues = new JCheckBox("Inherit default values");
		
		DataObject parentObject = parentWindow.getDataObject().getParentDataObject();
		if(parentObject != null) {
			
			// 9: string folder data type
			if(parentObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER) {
				cbxInheritDefaultValues.setBounds(5, y, 150, ROW);
				cbxInheritDefaultValues.addActionListener(this);
				cbxInheritDefaultValues.setActionCommand(ACTION_INHERIT_DEFAULTS_CHANGED);
				pnlDefaultString.add(cbxInheritDefaultValues);
				y+=25;
			}
		}
		
		JLabel lblStrIdName = new JLabel("String Identifier Name:");
		lblStrIdName.setBounds(5, y, 250, ROW);
		pnlDefaultString.add(lblStrIdName);

		txtStringIdentifier = new JTextPane();
		
		txtStringIdentifier.addKeyListener(this);

		txtStringIdentifier.setCaretPosition(0);
		txtStringIdentifier.setName(EDITOR_STRING_IDENTIFIER_NAME);
		txtStringIdentifier.setMargin(new Insets(0, 0, 0, 0));

		// Fixed-height scroll pane with both scroll bars turned off, so the identifier shows as a
		// box about two text lines tall.
		JScrollPane spnText = new JScrollPane(txtStringIdentifier);
		spnText.setBounds(5, y + ROW, width, 42);
		spnText.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		spnText.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		pnlDefaultString.add(spnText);
		parentWindow.getRescaler().addComponent(spnText, true, false, false, false);
		GuiUtil.changeTabBehavior(txtStringIdentifier);
		GuiUtil.extendCutCopyPasteFeature(txtStringIdentifier);
		
		// The popup joins the shared copy/paste menu with a submenu of counter variables; picking
		// one reaches actionPerformed, which inserts it at the caret.
		JPopupMenu popupMenu = TransferManager.createCopyPastePopupMenu();
		popupMenu.addSeparator();
		popupMenu.add(createCounterVariableMenu());
		txtStringIdentifier.setComponentPopupMenu(popupMenu);
	
		TransferHandler transferHandeler = new UnicodePasteTransferHandler();		
		txtStringIdentifier.setTransferHandler(transferHandeler);
		
		y += 64;

		// The project supplies the lists behind the string type, character and font combos, looked
		// up by the edited object's project id.
		Project project = ProjectManager.getProject(parentWindow.getDataObject().getProjectId());

		JLabel lblStringType = new JLabel("<html><b>String Type:</b></html>");
		lblStringType.setBounds(5, y, 180, ROW);
		pnlDefaultString.add(lblStringType);
		// No blank entry here: getStringType parses the selected item's value as an integer, and
		// the generated text always contains a string type.
		cboStringType = createDataObjectComboBox(project.getStringTypes(), Repository.STRING_TYPE ,false);
		cboStringType.setActionCommand(ACTION_DATA_CHANGED);
		cboStringType.addActionListener(this);
		cboStringType.setBounds(5, y + ROW, 180, ROW + 2);
		pnlDefaultString.add(cboStringType);

		JLabel lblPriority = new JLabel("<html><b>Priority:</b></html>");
		lblPriority.setBounds(205, y, 80, ROW);
		pnlDefaultString.add(lblPriority);
		cboPriority = new JComboBox();
		cboPriority.setActionCommand(ACTION_DATA_CHANGED);
		cboPriority.addActionListener(this);
		cboPriority.setBounds(205, y + ROW, 80, ROW + 2);
		pnlDefaultString.add(cboPriority);
		// Index 0 is a blank meaning no priority. The stored value is the combo index minus one,
		// so the third item (index 2) is saved as 1, and populateDefaultValuesString adds the one
		// back.
		cboPriority.addItem("");
		cboPriority.addItem(Repository.TRANS_PRIOS[Repository.TRANS_PRIO_NORMAL]);
		cboPriority.addItem(Repository.TRANS_PRIOS[Repository.TRANS_PRIO_HIGH]);

		txtMaxTextLength = GuiUtil.newLabeledTextField(290, y, 190, ROW * 3, "Max Length (in characters):", "", pnlDefaultString, true, GuiUtil.txVERTICAL);
		txtMaxTextLength.setDocument(new JTextFieldLimit(Repository.STRING_MAX_TEXT_LENGTH.getLength()));
		txtMaxTextLength.addKeyListener(this);
		
		y += 44;

		JLabel lblTokenRule = new JLabel("<html><b>Reserved Token Rule:</b></html>");
		lblTokenRule.setBounds(5, y, 200, ROW);
		pnlDefaultString.add(lblTokenRule);
		// The token rule is stored as its index in RESERVED_TOKEN_RULES, so the order of that
		// array decides what saved values mean.
		cboTokenRule = new JComboBox(Repository.RESERVED_TOKEN_RULES);
		cboTokenRule.setActionCommand(ACTION_DATA_CHANGED);
		cboTokenRule.addActionListener(this);
		cboTokenRule.setBounds(5, y + ROW, 280, ROW + 2);
		pnlDefaultString.add(cboTokenRule);
		
		JLabel lblCharacter = new JLabel("<html><b>Character:</b></html>");
		lblCharacter.setBounds(290, y, 200, ROW);
		pnlDefaultString.add(lblCharacter);
		
		y+=ROW;
		
		// The blank first entry lets the character stay unset; each other item's value is the
		// object's DIALOGUE_CHARACTER_ID field.
		cboCharacter = createDataObjectComboBox(project.getDialogueCharacters(), Repository.DIALOGUE_CHARACTER_ID ,true);
		cboCharacter.setActionCommand(ACTION_DATA_CHANGED);
		cboCharacter.addActionListener(this);
		cboCharacter.setBounds(290, y, 280, ROW + 2);
		pnlDefaultString.add(cboCharacter);
		y+=25;
		
		JLabel lblRequiredAttachment = new JLabel("<html><b>Attachment Rules:</b></html>");
		lblRequiredAttachment.setBounds(5, y, 300, ROW);
		pnlDefaultString.add(lblRequiredAttachment);
		y+=ROW;
		
		cbxRequiresTextImageAttachment = new JCheckBox("Requires Text Image Attachment");
		cbxRequiresTextImageAttachment.setBounds(5, y, 300, ROW);
		cbxRequiresTextImageAttachment.addActionListener(this);
		cbxRequiresTextImageAttachment.setActionCommand(ACTION_DATA_CHANGED);
		pnlDefaultString.add(cbxRequiresTextImageAttachment);
		y+=ROW;
		
		cbxRequiresDependentFileAttachment = new JCheckBox("Requires Dependent File Attachment");
		cbxRequiresDependentFileAttachment.setBounds(5, y, 300, ROW);
		cbxRequiresDependentFileAttachment.addActionListener(this);
		cbxRequiresDependentFileAttachment.setActionCommand(ACTION_DATA_CHANGED);
		pnlDefaultString.add(cbxRequiresDependentFileAttachment);
		y+=ROW;
		
		cbxRequiresAudioAttachment = new JCheckBox("Requires Audio Attachment");
		cbxRequiresAudioAttachment.setBounds(5, y, 300, ROW);
		cbxRequiresAudioAttachment.addActionListener(this);
		cbxRequiresAudioAttachment.setActionCommand(ACTION_DATA_CHANGED);
		pnlDefaultString.add(cbxRequiresAudioAttachment);
		y+=25;
		
		
		JLabel[] lblFontSettings = GuiUtil.newBigLabel(5, y, width, "Font Settings", pnlDefaultString);
		parentWindow.getRescaler().addComponent(lblFontSettings[0], true, false, false, false);
		y += ROW;
		
		JLabel lblFont = new JLabel("<html><b>Font:</b></html>");
		lblFont.setBounds(5, y, 200, ROW);
		pnlDefaultString.add(lblFont);
		
		cboFont = new JComboBox();
		cboFont.setActionCommand(ACTION_DATA_CHANGED);
		cboFont.addActionListener(this);
		cboFont.setBounds(5, y + ROW, 200, ROW + 2);
		pnlDefaultString.add(cboFont);
		// A blank first item means no font; the remaining items are FontSnapshot objects, so code
		// reading the selection must check the index before casting.
		cboFont.addItem("");
		
		for(int i = 0; i < project.getProjectFonts().size(); i++) {

			String fontId = project.getProjectFonts().get(i);
			
			// Each project font id is resolved through DataController, and its snapshot itself
			// becomes the combo item.
			FontSnapshot projectFont = (FontSnapshot)DataController.getDataObject(fontId).getSnapshotData();
			cboFont.addItem(projectFont);
		}

		txtMaxPixelWidth = GuiUtil.newLabeledTextField(210, y, 200, ROW * 3, "Max Width (in pixels):", "", pnlDefaultString, true, GuiUtil.txVERTICAL);
		txtMaxPixelWidth.setDocument(new JTextFieldLimit(Repository.STRING_MAX_PIXEL_WIDTH.getLength()));
		txtMaxPixelWidth.addKeyListener(this);

		y += 45;
		
		JLabel[] lblCustomSettings = GuiUtil.newBigLabel(5, y, width, "Custom Values", pnlDefaultString);
		parentWindow.getRescaler().addComponent(lblCustomSettings[0], true, false, false, false);
		y += ROW;

		// The custom fields view takes its own preferred size, so its height decides how far y
		// moves and thus the panel's total height.
		customFieldsView = new CustomFieldsView("", parentWindow);
		Dimension size = customFieldsView.getPreferredSize();
		customFieldsView.setBounds(5, y, size.width, size.height);
		pnlDefaultString.add(customFieldsView);
		y += size.height + ROW;
		
		Dimension preferredSize = new Dimension(width, y);
		pnlDefaultString.setPreferredSize(preferredSize);
		JScrollPane scrollPane = new JScrollPane(pnlDefaultString);

		setLayout(new BorderLayout());
		add(scrollPane);

		loadingData = false;
	}

	/**
	 * Builds a read-only combo from data ids. Ids not managed by DataController are dropped and
	 * the rest are sorted by name ascending. Each becomes a ComboValue labelled with the object's
	 * name, whose value is the data id when the field is DATA_ID and otherwise that field's value.
	 */
	private JComboBox createDataObjectComboBox(List<String> listOfDataIds, FieldDefinition dataValueField, boolean emptyItemFirst) {

		JComboBox comboBox = new JComboBox();
		List<DataObject> listOfDataObjects = new ArrayList<DataObject>();
		
		for (int i = 0; i < listOfDataIds.size(); i++) {
			
			String dataId = listOfDataIds.get(i);
			if (DataController.isDataObjectManaged(dataId)) {
				listOfDataObjects.add(DataController.getDataObject(dataId));
			}
		}
		
		// Sort type and order are set on DataObject itself, so they apply to every later sort of
		// data objects until changed again; they must be set before Collections.sort below.
		DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_NAME);
		DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);		

		Collections.sort(listOfDataObjects);
		
		if (emptyItemFirst) {
			
			// Blank item with an empty value; callers treat index 0 as no selection.
			comboBox.addItem(new ComboValue("", ""));
		}
		
		for (int i = 0; i < listOfDataObjects.size(); i++) {
			
			DataObject dataObject = listOfDataObjects.get(i);
			String dataValue = "";
			if(dataValueField == Repository.DATA_ID){				
				dataValue = dataObject.getDataId();				
			} else {				
				dataValue = dataObject.getDataValue(dataValueField);
			}
			
			ComboValue comboValue = new ComboValue(dataValue, dataObject.getDataName());
			comboBox.addItem(comboValue);
		}

		comboBox.setEditable(false);

		return comboBox;
	}

	
	@Override
	public void refresh() {
	}

	@Override
	public void setActive(boolean active) {
	}
		
	@Override
	public void setEditable(boolean editable) {
		
		// Locks or unlocks every value control, including the custom fields, but leaves the
		// inherit checkbox alone so inheriting can still be switched off.
		GuiUtil.setTextFieldEnabled(txtStringIdentifier, editable);
		GuiUtil.setTextFieldEnabled(txtMaxTextLength, editable);
		GuiUtil.setTextFieldEnabled(txtMaxPixelWidth, editable);
		cboStringType.setEnabled(editable);
		cboPriority.setEnabled(editable);
		cboFont.setEnabled(editable);
		cboTokenRule.setEnabled(editable);
		cboCharacter.setEnabled(editable);
		
		cbxRequiresTextImageAttachment.setEnabled(editable);
		cbxRequiresDependentFileAttachment.setEnabled(editable);
		cbxRequiresAudioAttachment.setEnabled(editable);
		
		customFieldsView.setEditable(editable);
	}
	
	/**
	 * Selects the first item whose value parses to the given type; if none matches, the selection
	 * stays as it was. Every item's value must be numeric text or parseInt throws.
	 */
	public void setStringType(int type){
		
		for(int i = 0; i < cboStringType.getItemCount(); i++){
			
			int value = Integer.parseInt(((ComboValue)cboStringType.getItemAt(i)).getValue().toString());
			
			if(type == value){
				
				cboStringType.setSelectedIndex(i);
				break;
			}
		}
	}
	
	/**
	 * Selects the first item whose value equals the id, and the blank item matches an empty id.
	 * The id must not be null, since equals is called on it.
	 */
	public void setCharacter(String characterId){

		for(int i = 0; i < cboCharacter.getItemCount(); i++){
			
			String charId = ((ComboValue)cboCharacter.getItemAt(i)).getValue().toString();
			
			if(characterId.equals(charId)){
				
				cboCharacter.setSelectedIndex(i);
				break;
			}
		}
	}

	public int getStringType(){
		
		// Relies on the string type combo having a selection whose value is numeric text.
		return Integer.parseInt(((ComboValue)cboStringType.getSelectedItem()).getValue().toString());
	}
	
	/**
	 * setSelected fires no action event, so the inherit effect is applied by calling
	 * updateInheritedStatus directly.
	 */
	public void setInheritStatus(boolean inherit){
		
		cbxInheritDefaultValues.setSelected(inherit);
		updateInheritedStatus();
	}
	
	public boolean getInheritStatus(){
		
		return cbxInheritDefaultValues.isSelected();
	}
	
	public String generateDefaultValuesString(){
		
		String defaultValues = "";
				
		if(!txtStringIdentifier.getText().equals("")){
			
			defaultValues += Repository.STRING_IDENTIFIER_NAME.getName() + '\u00A4' + txtStringIdentifier.getText() + '\u00A7';
		}
		
		if(!txtMaxTextLength.getText().equals("")){
			
			defaultValues += Repository.STRING_MAX_TEXT_LENGTH.getName() + '\u00A4' + txtMaxTextLength.getText() + '\u00A7';
		}
		
		Integer selIndex = cboPriority.getSelectedIndex();
		// Index 0 is the blank item, so only a real priority is written, shifted down by one.
		if(selIndex > 0){
			
			selIndex--;
			defaultValues += Repository.STRING_PRIORITY.getName() + '\u00A4' + selIndex.toString() + '\u00A7';
		}

		defaultValues += Repository.STRING_TYPE.getName() + '\u00A4' + getStringType() + '\u00A7';
		
		selIndex = cboFont.getSelectedIndex();
		// Checking the index first keeps the blank String item from being cast to FontSnapshot;
		// the saved value is the font id, not the display text.
		if(selIndex > 0){
			
			FontSnapshot font = (FontSnapshot)cboFont.getSelectedItem();
			defaultValues += Repository.FONT_ID.getName() + '\u00A4' + font.getFontId() + '\u00A7';
		}
		
		if(!txtMaxPixelWidth.getText().equals("")){
			
			defaultValues += Repository.STRING_MAX_PIXEL_WIDTH.getName() + '\u00A4' + txtMaxPixelWidth.getText() + '\u00A7';
		}

		selIndex = cboCharacter.getSelectedIndex();
		if(selIndex > 0){
			
			// Saves the ComboValue's value, which is the character's DIALOGUE_CHARACTER_ID field,
			// not its name.
			Object sel = ((ComboValue)cboCharacter.getSelectedItem()).getValue();
			String characterId = sel.toString();
			defaultValues += Repository.DIALOGUE_CHARACTER_ID.getName() + '\u00A4' + characterId + '\u00A7';
		}
		
		// Custom field entries go between the character and token rule entries; on loading, any
		// field name not recognised is handed back to customFieldsView.
		defaultValues += customFieldsView.generateCustomFieldsString(true);
		
		defaultValues += Repository.STRING_TOKEN_RULE.getName() + '\u00A4' + cboTokenRule.getSelectedIndex() + '\u00A7';

		// The mask from generateRequiredContentBitMask is written as decimal text.
		defaultValues += Repository.STRING_REQUIRED_CONTENT.getName() + '\u00A4' + generateRequiredContentBitMask() + '\u00A7';

		return defaultValues;
	}

	// bit 1: audio, bit 2: text image, bit 4: dependent file
	private Byte generateRequiredContentBitMask() {
		
		// Starts with no requirement; each selected checkbox ORs in its own constant, so the
		// result can hold any mix of the three.
		byte requiredContent = 0;
		
		if(cbxRequiresAudioAttachment.isSelected()) {
		    
		    requiredContent |= Repository.REQUIRED_CONTENT_AUDIO;
		}
		
		if(cbxRequiresTextImageAttachment.isSelected()) {
		    
		    requiredContent |= Repository.REQUIRED_CONTENT_TEXT_IMAGE;
		}
		
		if(cbxRequiresDependentFileAttachment.isSelected()) {
		    
		    requiredContent |= Repository.REQUIRED_CONTENT_DEPENDENT_FILE;
		}
		
		return requiredContent;
	}

	/**
	 * One menu item per string identifier variable, with the variable name as the action command;
	 * actionPerformed inserts commands that begin with <$ into the identifier text.
	 */
	private JMenu createCounterVariableMenu() {
		
		JMenu jmenu = new JMenu("Insert counter variable");
		
		List<Variable> variables = Variables.getStringIdentifierVariables();

		for(int i = 0; i < variables.size(); i++){

			Variable var = variables.get(i);
			JMenuItem item = new JMenuItem(var.getVariableName());
			item.setActionCommand(var.getVariableName());
			item.addActionListener(this);
			jmenu.add(item);
		}
		
		return jmenu;
	}
	
	/**
	 * Fills the controls from a text in the format generateDefaultValuesString writes. Null or
	 * empty input leaves the form untouched, and controls whose field is absent from the text keep
	 * their current values.
	 */
	public void populateDefaultValuesString(String defaultValues){

		if(defaultValues == null) {
			
			return;
		}
		
		if(defaultValues.equals("")) {
			
			return;
		}
		
		// Keeps actionPerformed from treating the combo and checkbox changes below as user edits.
		loadingData = true;
		
		List<String> fieldList = StringUtility.getSeparatedStringList(defaultValues, '\u00A7');		
		
		for(int i = 0; i < fieldList.size(); i++){
			
			String s = fieldList.get(i);
						
			// Each entry splits into name and value; an entry with no value separator gets an
			// empty value.
			List temp =  StringUtility.getSeparatedStringList(s,'\u00A4');
			
			String fieldName = (String)temp.get(0);
			String value = "";
			if(temp.size() > 1) {
				value = (String)temp.get(1);
			}
			if(fieldName.equals(Repository.STRING_IDENTIFIER_NAME.getName())){
				
				txtStringIdentifier.setText(value);
				
			} else if(fieldName.equals(Repository.STRING_TYPE.getName())) {
				
				setStringType(Integer.parseInt(value));
				
			} else if(fieldName.equals(Repository.STRING_MAX_TEXT_LENGTH.getName())) {

				txtMaxTextLength.setText(value);
				
			} else if(fieldName.equals(Repository.STRING_PRIORITY.getName())) {

				// Undoes the minus one applied when saving, since index 0 is the blank item.
				Integer index = StringUtility.stringToInteger(value);
				index++;
				cboPriority.setSelectedIndex(index);
				
			} else if(fieldName.equals(Repository.FONT_ID.getName())) {
				
				// The saved font id is turned back into its snapshot; the selection only changes
				// if a combo item matches that snapshot, and a missing object or snapshot leaves
				// it as is.
				DataObject dataObject = DataController.getDataObject(value);
				if(dataObject != null){
					
					FontSnapshot font = (FontSnapshot)dataObject.getSnapshotData();
					if(font != null) {
						
						cboFont.setSelectedItem(font);
					}
				}
			} else if(fieldName.equals(Repository.STRING_MAX_PIXEL_WIDTH.getName())) {

				txtMaxPixelWidth.setText(value);
			
			} else if(fieldName.equals(Repository.STRING_TOKEN_RULE.getName())) {

				Integer index = StringUtility.stringToInteger(value);
				cboTokenRule.setSelectedIndex(index);
			} else if(fieldName.equals(Repository.DIALOGUE_CHARACTER_ID.getName())) {
				
				setCharacter(value);
			} else if(fieldName.equals(Repository.STRING_REQUIRED_CONTENT.getName())) {
			
			    // Each checkbox is selected when all bits of its constant are set in the stored
			    // byte, reversing generateRequiredContentBitMask.
			    byte requiredContent = StringUtility.stringToByte(value);
			    
			    boolean selected = (requiredContent & Repository.REQUIRED_CONTENT_AUDIO) == Repository.REQUIRED_CONTENT_AUDIO;
			    cbxRequiresAudioAttachment.setSelected(selected);
			    
			    selected = (requiredContent & Repository.REQUIRED_CONTENT_TEXT_IMAGE) == Repository.REQUIRED_CONTENT_TEXT_IMAGE;
                cbxRequiresTextImageAttachment.setSelected(selected);
			    
			    selected = (requiredContent & Repository.REQUIRED_CONTENT_DEPENDENT_FILE) == Repository.REQUIRED_CONTENT_DEPENDENT_FILE;
                cbxRequiresDependentFileAttachment.setSelected(selected);
			} else {

				// Any other field name is treated as a custom field.
				customFieldsView.setCustomFieldValue(fieldName, value);
			}
		}
		
		// Rechecks the identifier so the loaded text is highlighted and its validity matches it.
		syntaxCheck(txtStringIdentifier);
		
		loadingData = false;
	}
	
    /**
     * Checks the pane's text as a script against the string identifier variables, highlights it
     * from the parser's results, and returns whether the script is valid.
     */
    private boolean syntaxCheck(JTextPane textPane) {
        
        boolean valid = scriptParser.syntaxCheckScript(textPane.getText(), Variables.getStringIdentifierVariables(), true);
        LocScriptEditorUtil.highlightScriptCode(textPane, scriptParser.getScriptInformation());
        
        return valid;
    }
	
	/**
	 * When inheriting and the parent is a folder, the folder's default values text is loaded into
	 * the controls and they are locked. When not inheriting, the controls are unlocked; for a
	 * dialogue folder sub type with an empty identifier, a folder-path-and-counter pattern is
	 * filled in first.
	 */
	private void updateInheritedStatus() {

		DataObject parentObject = parentWindow.getDataObject().getParentDataObject();

		if (cbxInheritDefaultValues.isSelected()) {

			if (parentObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER) {

				String defaultValues = parentObject.getDataValue(Repository.FOLDER_DEFAULT_VALUES);
				populateDefaultValuesString(defaultValues);
				setEditable(false);
			}
		} else {
			
		    if(txtStringIdentifier.getText().equals("") && parentWindow.getDataObject().getDataValueByte(Repository.FOLDER_SUB_TYPE) == Repository.SUB_TYPE_DIALOGE_FOLDER){
		        
		        txtStringIdentifier.setText("<$folderPath$>_<$counterFolder zfill=3$>");
		        
		    }
			setEditable(true);
		}
	}
	
  @Override
	public void keyPressed(KeyEvent e) {

		// Key presses are passed on to the parent window unchanged.
		parentWindow.keyPressed(e);
	}
  
  @Override
	public void keyReleased(KeyEvent e) {

		// The window validates first; a failed identifier syntax check then forces the data
		// invalid, overriding a passing result. This runs on key release in any of the three text
		// fields, not only the identifier.
		parentWindow.validateData();
        if(!syntaxCheck(txtStringIdentifier)){
            
            parentWindow.setDataValid(false);
        }
	}

  @Override
	public void keyTyped(KeyEvent e) {

		// Keys that ApplicationEngine.isActionKey reports as action keys do not mark the data as
		// changed.
		if (!ApplicationEngine.isActionKey(e)) {

			parentWindow.setDataChanged(true);
            dataChanged = true;
		}
	}
	  
	  @Override
	public void actionPerformed(ActionEvent e) {

		// Ignores events raised while controls are filled in code.
		if(loadingData) {
			return;
		}
		
		String command = e.getActionCommand();
			
		if (command.equals(ACTION_DATA_CHANGED)) {

			parentWindow.setDataChanged(true);
			parentWindow.validateData();
            dataChanged = true;
		} else if (command.equals(ACTION_INHERIT_DEFAULTS_CHANGED)) {

			// The inherit effect is applied before the change is flagged, so validation sees the
			// loaded or unlocked values.
			updateInheritedStatus();
			parentWindow.setDataChanged(true);
			parentWindow.validateData();
            dataChanged = true;
		} else if(command.startsWith("<$")) {
			
			try {
				
				txtStringIdentifier.getDocument().insertString(txtStringIdentifier.getCaretPosition(), command, null);
				parentWindow.setDataChanged(true);
				parentWindow.validateData();
	            dataChanged = true;
	            
			} catch (BadLocationException e1) {
				
				e1.printStackTrace();
			}
			
			// Rechecks and rehighlights even when the insert failed.
			syntaxCheck(txtStringIdentifier);
		}
	}
}
