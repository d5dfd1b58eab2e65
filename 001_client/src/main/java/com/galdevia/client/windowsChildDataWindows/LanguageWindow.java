/*
 * Edits a project language. Choosing a system language from the combo box copies its language code
 * and country code into unshown bound fields and fills in the language name. Turning on the
 * source-language checkbox first clears the flag on the project's current source language, and
 * saveData sets that flag back if this language then fails to save. An access-rights tab loads and
 * saves through AccessRightsView. The loadingData flag mutes combo events while getData refills
 * the combo box.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.projectManager.SystemLanguage;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.AccessRightsView;
import com.galdevia.server.common.Repository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * The window for editing a project language.
 *
 */
public class LanguageWindow extends ChildDataWindow {
	private static final long serialVersionUID = 1L;
	private static final int WINDOW_WIDTH = 480;
	private static final int WINDOW_HEIGHT = 410;
	private JPanel pnlMain;
	private JComboBox cboSystemLanguages;
	private JTextField txtLanguageCode;
	private JTextField txtCountryCode;
	private JTextField txtLanguageName;
	private JCheckBox cbxIsSourceLanguage;
	private JTextField txtDescription;
	private JTextField txtDialectOf;
	
	private JPanel pnlAccessRights;
	private AccessRightsView viewAccessRights;

	/**
	 * Combo entry i + 1 shows list element i. Entry 0 is the blank "no selection" item.
	 */
	private List<SystemLanguage> systemLanguages;
	
	/**
	 * True only while getData runs, so actionPerformed ignores the events fired by filling and
	 * selecting the combo box.
	 */
	private boolean loadingData;
	
	/**
	 * The flag as it stood when editing began. saveData runs changeSourceLanguage only on a change
	 * from unchecked to checked.
	 */
	private boolean initialSourceLanguageState = false;

	/**
	 * Id of the language whose source flag changeSourceLanguage cleared during the current save,
	 * so that saveData can set it again if this language is not saved.
	 */
	private String previousSourceLanguageId = null;

	/**
	 * The system language list is fetched again after getData, which has already loaded it through
	 * populateComboBoxes.
	 */
	public LanguageWindow(DataObject selectedDataObject) {
		super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);
		setObjectNameComponent(txtLanguageName);
		if (!getData())	{
			disposeWindow = true;
			return;
		}
		systemLanguages = ApplicationEngine.getSystemLanguages(getDataObject().getConnectionManager());
		super.setInitialized();
	}

	/*
	 * Components are bound to the UI by telling the databinder the component and the fields in the DataField-Map it represents.
	 * 
	 */
	protected void dataBindComponents() {
		dataBinder.addComponent(Repository.LANGUAGE_CODE, txtLanguageCode, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.COUNTRY_CODE, txtCountryCode, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.LANGUAGE_NAME, txtLanguageName, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.LANGUAGE_DESCRIPTION, txtDescription, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.DIALECT_OF, txtDialectOf, DataBinder.ComponentTypes.TEXT_FIELD);
		// Bound as a boolean, so the checkbox state is written to and read from
		// IS_SOURCE_LANGUAGE.
		dataBinder.addComponent(Repository.IS_SOURCE_LANGUAGE, cbxIsSourceLanguage, DataBinder.ComponentTypes.BOOLEAN_FIELD);
	}

	/*
	 * Initializes all window elements like menu, toolbar, all the panels and the UI fields.
	 */
	protected void initializeWindow() {
		// Two tabs, added in order: the language tab, then access rights.
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_LANGUAGE));
		createMainTab();
		createAccessRightsTab();
		this.getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		this.getContentPane().add(this.pnlBottom, BorderLayout.SOUTH);
	}


	/*
	 * adds all components for the single-user GUI
	 */
	private void createMainTab() {
		int y = 5;
		int width = 450;

		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// not shown, but bound so that their values are saved
		txtLanguageCode = new JTextField();
		txtCountryCode = new JTextField();
		txtDialectOf = new JTextField();
		
		//Settings
		JLabel[] lblSettings = GuiUtil.newBigLabel(5,y,width,"Language Settings", pnlMain);
		rescaler.addComponent(lblSettings[0], true, false, false, false);
		
		y += 20;

		JLabel lblLanguage = new JLabel("<html><b>System Language</b></html>");
		lblLanguage.setBounds(5,y,150,20);
		pnlMain.add(lblLanguage);
		y += 20;
		cboSystemLanguages = new JComboBox();
		// actionPerformed matches this command string to react to a new selection.
		cboSystemLanguages.setActionCommand("systemlanguagechanged");
		cboSystemLanguages.addActionListener(this);
		cboSystemLanguages.setBounds(5,y,250,22);
		pnlMain.add(cboSystemLanguages);
		y+=22;
		
		// The user may edit the name, but picking a system language overwrites it.
		this.txtLanguageName = GuiUtil.newLabeledTextField(5,y,230,230,"Language Name:","",pnlMain,true,GuiUtil.txVERTICAL);
		txtLanguageName.setDocument(new JTextFieldLimit(Repository.LANGUAGE_NAME.getLength().intValue()));
		rescaler.addComponent(txtLanguageName, true, false, false, false);
				
		y+=40;
		this.cbxIsSourceLanguage = GuiUtil.newCheckBox(5, y, 270, "<html><b>Source Languge</b></html>", false, true, pnlMain);

		//Information
		y+=45;
		JLabel[] lblInformation = GuiUtil.newBigLabel(5,y,width,"Language Information", pnlMain);
		rescaler.addComponent(lblInformation[0], true, false, false, false);
		y += 20;
		this.txtDescription = GuiUtil.newLabeledTextField(5,y,width,width,"Description:","",pnlMain,true,GuiUtil.txVERTICAL);
		txtDescription.setDocument(new JTextFieldLimit(Repository.LANGUAGE_DESCRIPTION.getLength().intValue()));
		rescaler.addComponent(txtDescription, true, false, false, false);

		
		y+=45;

		Dimension preferredSize = new Dimension(width,y);
		pnlMain.setPreferredSize(preferredSize);

		JScrollPane spnMain = new JScrollPane(pnlMain);
		this.addTab("Project Language",spnMain);
	}


	private void createAccessRightsTab() {
		int y = 5;
		int width = 450;

		pnlAccessRights = new JPanel(null);
		pnlAccessRights.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		//Permissions
		JLabel[] lblAccessRights = GuiUtil.newBigLabel(5,y,width,ApplicationEngine.getLocalText("ACCESS_RIGHTS"), pnlAccessRights);
		rescaler.addComponent(lblAccessRights[0], true, false, false, false);
		
		y += 25;
		this.viewAccessRights = new AccessRightsView("", this);
		viewAccessRights.setBounds(5,y,width,200);
		rescaler.addComponent(viewAccessRights, true, true, false, false);

		pnlAccessRights.add(viewAccessRights);
		y += 210;
		
		//Information
		String information = ApplicationEngine.getLocalText("ACCESS_RIGHTS_INFO");
		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(5,y,width,60);
		pnlAccessRights.add(lblInformation);
		rescaler.addComponent(lblInformation, true, false, false, true);
		// Preferred height ends at 5 + 25 + 210 + 60 = 300.
		y += 60;
		
		Dimension preferredSize = new Dimension(width,y);
		pnlAccessRights.setPreferredSize(preferredSize);

		this.addTab(ApplicationEngine.getLocalText("ACCESS_RIGHTS"), ResourceManager.getResource(ResourceManager.RES_ICON_SECURITY),
				new JScrollPane(this.pnlAccessRights));
	}
	
	/*
	 * populates the combo box with the system languages, preceded by an empty entry
	 */
	private boolean populateComboBoxes() {
		// The list is fetched on every call, so the combo box always mirrors the latest server
		// list. Clearing the box and adding items can change its selection and fire action events,
		// which is why getData holds loadingData around this call.
		this.systemLanguages = ApplicationEngine.getSystemLanguages(getDataObject().getConnectionManager());
		cboSystemLanguages.removeAllItems();
		cboSystemLanguages.addItem("");
		for (int i=0;i<systemLanguages.size();i++) {
			cboSystemLanguages.addItem(systemLanguages.get(i).getLanguageName());
		}
		return true;
	}


	public boolean getData() {
		loadingData = true;
		boolean result =  super.getData();
		if (result)	{
			populateComboBoxes();
			if (!isNewData()) {
				viewAccessRights.getData();
				// Runs after populateComboBoxes, because it selects by position in the freshly
				// filled box.
				setIndicesOfComboBoxes();
			}
		}
		loadingData = false;
		return result;
	}   

	/**
	 * Selects the first system language whose language code and country code both equal the values
	 * in the bound fields. It offsets by one for the blank entry, so a match at list index 2
	 * selects combo index 3. With no match, the blank entry stays selected.
	 */
	private void setIndicesOfComboBoxes() {
		int index = 0;
		String countryCode = txtCountryCode.getText();
		String languageCode = txtLanguageCode.getText();
		for (int i=0;i<systemLanguages.size();i++) {
			if (systemLanguages.get(i).getLanguageCode().equals(languageCode)) {
				if (systemLanguages.get(i).getCountryCode().equals(countryCode)) {
					index = i + 1;
					break;
				}//if country equals
			}//if languagecode equals			
		}
		this.cboSystemLanguages.setSelectedIndex(index);
	}
	
	
	protected boolean editData() {
		boolean result = super.editData();
		// The baseline for saveData is read from the data object after editing starts, not from
		// the checkbox.
		initialSourceLanguageState = this.getDataObject().getDataField(Repository.IS_SOURCE_LANGUAGE).getValueBool();
		return result;
	}

	/*
	 * loads all changed values from the UI fields into the DataObject and tells it to save it's contents to the server.
	 * Each opened table windows shows the updated data.
	 */
	public boolean saveData() {
		
		// Unchecking, or leaving the flag as it was, touches no other language.
		if(this.cbxIsSourceLanguage.isSelected() && !initialSourceLanguageState) {
			if (!changeSourceLanguage()) {
				return false;
			}
		}
		
		boolean result = super.saveData();
		
		// The previous source language gets its flag back when this language was not saved.
		if (!result && previousSourceLanguageId != null) {
			if (DataController.openDataObjectForEdit(previousSourceLanguageId)) {
				DataController.getDataObject(previousSourceLanguageId).setDataValue(Repository.IS_SOURCE_LANGUAGE, "true");
				DataController.updateAndCommitDataObject(previousSourceLanguageId);
			}
		}
		// Cleared after every save so a later save never restores a stale language.
		previousSourceLanguageId = null;
		
		// Refreshes whether or not the save succeeded, so rolled-back source flags are also
		// reloaded.
		DataController.refreshAndWait();
		
		// Access rights are saved only when the language itself saved.
		if (result && viewAccessRights != null) {
			viewAccessRights.saveData();
		}
		
		return result;
	}
	
	/**
	 * Returns true with nothing changed when the project has no source language or this language
	 * already is it. Otherwise it must lock the current source language. If another user holds it,
	 * the checkbox is unchecked and false cancels the whole save. After the flag is cleared and
	 * committed, the id is kept for a later rollback. A failed commit returns false without
	 * keeping it.
	 */
	private boolean changeSourceLanguage() {
		String sourceLanguageId = ProjectManager.getProject(this.getDataObject().getProjectId()).getSourceLanguageId();
		
		//the project has no source language
		if (sourceLanguageId == null) {
			return true;
		}
		
		//this language is already the source language 
		if (sourceLanguageId.equals(this.getDataObject().getDataId())) {
			return true;
		}
		
		//now set source language to false in the previous source language
		DataObject sourceDataObject;
		if (sourceLanguageId != null) {
			//check if this object is not being edited by any other user
			if (!DataController.openDataObjectForEdit(sourceLanguageId)) {
				ApplicationEngine.getDesktop().outputMessageBox("Information", "Can't change Source Language because the current source language is being edited by another user!");
				this.cbxIsSourceLanguage.setSelected(false);
				return false;
			}
			sourceDataObject = DataController.getDataObject(sourceLanguageId);
			sourceDataObject.setDataValue(Repository.IS_SOURCE_LANGUAGE, "false");
			if (!DataController.updateAndCommitDataObject(sourceLanguageId)) {
				return false;
			}
			previousSourceLanguageId = sourceLanguageId;
		}
		
		return true;
	}

	
	protected void setWindowEditable(boolean editable) {
		super.setWindowEditable(editable);
		viewAccessRights.setEditable(editable);
		this.cboSystemLanguages.setEnabled(editable);
	}

	/*
	 * calls validateData whenever something is changed in the UI.
	 */
	public void actionPerformed(ActionEvent e) {
		// Events raised while getData fills the combo box do not mark the window dirty.
		if (loadingData) {
			return;
		}
		
		String actionCommand = e.getActionCommand();
		//Check if user changed the system language
		if (actionCommand.equals("systemlanguagechanged")) {
			int selIndex = cboSystemLanguages.getSelectedIndex();
			// Index 0 (the blank entry) and -1 leave the bound fields unchanged but still mark the
			// window changed. Index 1 copies the codes and name of list element 0.
			if (selIndex > 0) {
				txtLanguageCode.setText(this.systemLanguages.get(selIndex-1).getLanguageCode());
				txtCountryCode.setText(this.systemLanguages.get(selIndex-1).getCountryCode());
				txtLanguageName.setText(this.systemLanguages.get(selIndex-1).getLanguageName());
			}
			validateData();
			setDataChanged(true);
		}
		else if (actionCommand.equals("projectlanguagechanged")) {
			validateData();
			setDataChanged(true);
		}
		// Every event, handled here or not, is passed on to the superclass.
		super.actionPerformed(e);
	}
}
