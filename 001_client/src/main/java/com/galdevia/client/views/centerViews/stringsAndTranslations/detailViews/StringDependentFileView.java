package com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.contentManager.windows.contentExplorerWindow.ContentExplorerWindow;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.viewContainer.ViewContainer;
import com.galdevia.client.views.DataView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * The String Dependent File View is a Custom Detail View
 * where the user is able to relate a Dependent File to a translation.
 *
 */

public class StringDependentFileView extends DataView implements DataListener {

	private static final long serialVersionUID = 1L;
	
	public static final String VIEW_NAME = "StringDependentFileView";
	
	public static final int ROW = 20;
	public static final int VIEW_WIDTH = 700;
	public static final int VIEW_HEIGHT = 400;
	
	protected static final String ACTION_SELECT_FILE = "selectFile";
	protected static final String ACTION_VIEW_FILE = "viewfile";
	protected static final String ACTION_CHANGE_LANGUAGE = "changelanguage";
	protected static final String ACTION_REMOVE = "remove";

	private JComboBox cboLanguages;
	
	private JCheckBox cbxRequiresDependentFileAttachment;

	private JTextField txtFile;
	private JButton btnViewFile;
	private JButton btnSelectFile;
	private JButton btnRemove;

	private String fileContentId = "";
	private String currentProjectId = "";
	private StringCenterView stringCenterView;
	
	private boolean populatingLanguages = false;
	
	public StringDependentFileView(String title, ViewContainer viewCointainer, StringCenterView stringCenterView) {
		super(title, VIEW_NAME, viewCointainer, stringCenterView);
		this.stringCenterView = stringCenterView;
		initializeView();
		registerDataComponents();
		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DEPENDENT_FILE));
		// The view starts disabled and stays so until a selection is loaded.
		setEnabled(false);
		DataController.addListener(this, false);
	}

	public void registerDataComponents() {
		registerDataComponent(cbxRequiresDependentFileAttachment);
		registerDataComponent(txtFile);
	}
	
	/**
	 * Build the GUI
	 */
	protected void initializeView() {
		
		int y = 5;
		
		// Language
		
		cboLanguages = new JComboBox();
		cboLanguages.setBounds(5, 5, 590, 22);
		cboLanguages.setRenderer(new LanguageListIconRenderer());
		cboLanguages.addActionListener(this);
		cboLanguages.setActionCommand(ACTION_CHANGE_LANGUAGE);
		
		rescaler.addComponent(cboLanguages, true, false, false, false);
		pnlDataViewPanel.add(cboLanguages);
		
		// Dependent File Information Panel
		
		JPanel pnlDependentFile = new JPanel(null);
		pnlDependentFile.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlDependentFile.setBounds(5, 30, 590, 200);
		
		rescaler.addComponent(pnlDependentFile, true, true, false, false);
		pnlDataViewPanel.add(pnlDependentFile);
		
		// Dependent File Properties 
		
		cbxRequiresDependentFileAttachment = new JCheckBox("Requires Dependent File Attachment (Applies to All Languages)");
		cbxRequiresDependentFileAttachment.setBounds(5, y, 500, ROW);
		cbxRequiresDependentFileAttachment.addActionListener(this);
		cbxRequiresDependentFileAttachment.setActionCommand("changed");
		cbxRequiresDependentFileAttachment.setEnabled(false);
		pnlDependentFile.add(cbxRequiresDependentFileAttachment);
		
		y += ROW;
			
		txtFile = GuiUtil.newLabeledTextField(5, y, 450, 450, "<html><b>Dependent File:</b></html>", "", pnlDependentFile, false, GuiUtil.txVERTICAL, "", false);
		rescaler.addComponent(txtFile, true, false, false, false);
		
		y += ROW;
	
		// Components for Setting the Dependent File
		
		btnViewFile = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
		btnViewFile.setBounds(460, y, 20, ROW);
		btnViewFile.setToolTipText("View File Content");
		btnViewFile.addActionListener(this);
		btnViewFile.setActionCommand(ACTION_VIEW_FILE);
		rescaler.addComponent(btnViewFile, false, false, true, false);
		pnlDependentFile.add(btnViewFile);
		
		btnSelectFile = new JButton("...");
		btnSelectFile.setBounds(485, y, 30, ROW);
		btnSelectFile.setToolTipText("Select a File");
		btnSelectFile.addActionListener(this);
		btnSelectFile.setActionCommand(ACTION_SELECT_FILE);
		rescaler.addComponent(btnSelectFile, false, false, true, false);
		pnlDependentFile.add(btnSelectFile);
		
		btnRemove = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		btnRemove.setBounds(520, y, 20, ROW);
		btnRemove.setToolTipText("Remove Relation to Content");
		btnRemove.addActionListener(this);
		btnRemove.setActionCommand(ACTION_REMOVE);
		rescaler.addComponent(btnRemove, false, false, true, false);
		pnlDependentFile.add(btnRemove);
		
		y += ROW;
		
		// The preferred height follows the rows laid out above: 5 + 3 × 20 = 65.
		Dimension preferredSize = new Dimension(600, y);
		pnlDependentFile.setPreferredSize(preferredSize);
		
		// Finish
		
		super.initializeView();
		
	}
	
	/**
	 * Populate the Language Combo Box for the currently
	 * selected Project.
	 */
	private void populateLanguageComboBox() {
		// Raised while the combo is rebuilt, because removeAllItems and addItem change the
		// selection and fire the combo's action event; the flag stops that from re-entering
		// populateDataComponents halfway through the rebuild.
		populatingLanguages = true;
		cboLanguages.removeAllItems();
		Project project = ProjectManager.getProject(currentProjectId);
		if (project != null) {
			List<String> listOfLanguageIds = project.getProjectLanguages();
			for(int i = 0; i < listOfLanguageIds.size(); i++) {
				// Language ids with no managed data object are skipped, so the combo may hold
				// fewer entries than the project lists.
				DataObject dataObject = DataController.getDataObject(listOfLanguageIds.get(i));
				if (dataObject != null) {
					LanguageSnapshot language = (LanguageSnapshot)dataObject.getSnapshotData();
					cboLanguages.addItem(language);
				}
			}
		}
		populatingLanguages = false;
	}
	
	/**
	 * Render Language Icons in the Language Combo Box.
	 */
	public class LanguageListIconRenderer extends DefaultListCellRenderer {
		
		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	         JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	         if (value instanceof LanguageSnapshot) {
		         LanguageSnapshot language = (LanguageSnapshot)value;
		         label.setIcon(language.getIcon());
	         }
	         return label;
	     }
	 }
	
	/**
	 * Set a Dependent File Content Id and display its path in the Project.
	 * @param contentId
	 */
	private void setDependentFileContent(String contentId) {
		DataObject fileContentDataObject = null;
		if (DataController.isDataObjectManaged(contentId)) {
			fileContentDataObject = DataController.getDataObject(contentId);
		}
		// An empty id clears the field and the stored id; any other id shows its path in the
		// project.
		if (contentId.equals("") && fileContentDataObject == null) {
			txtFile.setText("");
			fileContentId = "";
		} else {
			txtFile.setText(DataController.getPathInProject(fileContentDataObject));
			fileContentId = contentId;
		}
	}
	
	/**
	 * Enable/Disable the GUI components.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	public void refresh() {
		// Nothing to do.
	}
	
	/**
	 * Update Status when this View gets to be the active View.
	 * Refresh the Fields upon selection, as the Language or 
	 * the selected String(s) may have been changed.
	 */
	public void setActive(boolean active) {
		super.setActive(active);
		if (active) {
			// The language is set before the fields are loaded, so the translation shown matches
			// the column the user is in.
			setLanguage(stringCenterView.getLanguageFromColumn());
			populateDataComponents(stringCenterView.getSelectedStringDataObjects());
		}
	}
	
	/**
	 * Set the View editable or not.
	 */
	public void setEditable(boolean editable) {
		// Nothing to do.
	}
	
	/**
	 * This View does not need to be set active based on a DataObject being passed in.
	 */
	public void setActiveDataObject(DataObject dataObject) {
		// A passed-in object never changes this view; its content follows the string selection
		// instead.
		if (dataObject == null) return;
	}
	
	/**
	 * The data of this View is always considered valid.
	 */
	public boolean isDataValid() {
		return true;
	}
	
	public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject) {
		refreshIfRequired(childDataObject);
	}
	
	/**
	 * If any String Language gets deleted, the Language list must be updated.
	 */
	public void dataDeleted(DataObject dataObject) {
		refreshIfRequired(dataObject);
	}
	
	/**
	 * If the parent gets changed, the Language list must be updated.
	 */
	public void dataMoved(DataObject dataObject) {
		refreshIfRequired(dataObject);
	}
	
	/**
	 * If any String or corresponding Language changes, the Language list must be updated.
	 */
	public void dataUpdated(DataObject dataObject) {
		refreshIfRequired(dataObject);
	}
	
	/**
	 * If an update is needed, do dispatch it.
	 * @param dataObject	The DataObject triggering the Event.
	 */
	private void refreshIfRequired(DataObject dataObject) {
		// Data type 5 is a Language of the current Project
		if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_LANGUAGE && dataObject.getProjectId().equals(currentProjectId)) {
			populateLanguageComboBox();
		}
	}
	
	/**
	 * Set the language for the Detail Edit Field.
	 * @param languageQuickCode
	 */
	public void setLanguage(String languageQuickCode) {
		if (currentProjectId.equals("")) return;
		Project project = ProjectManager.getProject(currentProjectId);
		if (languageQuickCode == null) {
			languageQuickCode = project.getSourceLanguageQuickCode();
		}
		LanguageSnapshot language = project.getProjectLanguage(languageQuickCode);
		// An unknown quick code falls back to the project's source language.
		if (language == null) {
			language = project.getProjectLanguage(project.getSourceLanguageQuickCode());
		}
		Object selItem = cboLanguages.getSelectedItem();
		// Nothing is selected when the combo is empty, and then the language is left alone.
		// Returning early on the same quick code avoids setSelectedItem, which fires the
		// change-language action and would reload every field.
		if (selItem instanceof LanguageSnapshot) {
			LanguageSnapshot selectedLanguage = (LanguageSnapshot)selItem;
			if (selectedLanguage.getQuickCode().equals(language.getQuickCode())) return;
			cboLanguages.setSelectedItem(language);
		}
	}
	
	/**
	 * Save the properties to the back end. Return true if successful.
	 */
	public boolean saveData() {
		// Dependent File Id
		if (currentlySelectedDataObjects.size() == 1) {
			LanguageSnapshot language = (LanguageSnapshot)cboLanguages.getSelectedItem();
			StringSnapshot stringSnapshot = (StringSnapshot)currentlySelectedDataObjects.get(0).getSnapshotData();
			DataObject translationDataObject = stringSnapshot.getTranslationDataObject(language.getQuickCode());
			if (translationDataObject == null) {
				// Returning here also skips the required-content loop, the update events and the
				// reset of the changed flag, so a pending checkbox change stays unsaved.
				ApplicationEngine.getDesktop().outputMessageBox("Information", "No " + language.getLanguageName() + " translation text exist yet. A Content File can only be set if a translation text exist.");
				return false;
			}
			translationDataObject.editSnapshotData();
			// The content id is written only when the file field changed. The content status is
			// reset to 0 at the same time, and both fields go into the change log.
			if (getDataBoundComponent(txtFile).isChanged()) {
				translationDataObject.setDataValue(Repository.TRANSLATION_DEPENDENT_CONTENT_ID, fileContentId);
				// Reset the dependent content status.
				translationDataObject.setDataValueByte(Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS, (byte)0);
				stringCenterView.updateChangeLog(translationDataObject.getDataId(), Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS);
				stringCenterView.updateChangeLog(translationDataObject.getDataId(), Repository.TRANSLATION_DEPENDENT_CONTENT_ID);
			}
		}
		// Required Content
		for(int i = 0; i < currentlySelectedDataObjects.size(); i++) {
			if (getDataBoundComponent(cbxRequiresDependentFileAttachment).isChanged()) {
				DataObject dataObj = currentlySelectedDataObjects.get(i);
				dataObj.editSnapshotData();
				// The current byte is passed in so that the other required-content bits of each
				// string are kept.
				byte requiredContent = generateRequiredContentBitMask(dataObj.getDataValueByte(Repository.STRING_REQUIRED_CONTENT));
				dataObj.setDataValueByte(Repository.STRING_REQUIRED_CONTENT, requiredContent);
			}
		}
		// Publish Update Events
		for(int i = 0; i < currentlySelectedDataObjects.size(); i++) {
			DataObject dataObj = currentlySelectedDataObjects.get(i);
			DataController.fireDataUpdated(dataObj);
		}
		// Focus goes back to the string table after saving.
		stringCenterView.setStringRowsEdited(currentlySelectedDataObjects);
		setDataChanged(false);
		stringCenterView.requestFocus();
		return true;
	}
	
	/**
	 * Generate the Byte that includes which Content Items are required to be present for the String.
	 * Bit 4 marks a required Dependent File.
	 * @param requiredContent The Current Byte (so that untouched Flags are maintained)
	 * @return The combined Byte.
	 */
	private byte generateRequiredContentBitMask(byte requiredContent) {
		// Only the checkbox's bit is touched, and only when it was edited. For example, 3 becomes
		// 7 when ticked, and 7 becomes 3 when cleared.
		if (getDataBoundComponent(cbxRequiresDependentFileAttachment).isChanged()) {
			if (cbxRequiresDependentFileAttachment.isSelected()) {
				requiredContent |= Repository.REQUIRED_CONTENT_DEPENDENT_FILE;
			} else {
				requiredContent &= ~Repository.REQUIRED_CONTENT_DEPENDENT_FILE;
			}
		}
		return requiredContent;
	}
	
	/**
	 * Open a Content Explorer Window for browsing for
	 * a content object. 
	 * @param folderDataObject	Initially focus Content Manager on this content folder.
	 * @return null if no content was selected.
	 */
	private DataObject selectContent(DataObject folderDataObject) {
		DataObject contentDataObject = null;
		// The file already related is preselected in the explorer, but only when it is still
		// managed.
		if (DataController.isDataObjectManaged(fileContentId)) {
			contentDataObject = DataController.getDataObject(fileContentId);
		}
		ContentExplorerWindow window = new ContentExplorerWindow(ApplicationEngine.getDesktop(), "Please Select a Content File", folderDataObject, contentDataObject, false);
		window.setVisible(true);
		List<DataObject> selectedDataObjects = window.getSelectedDataObjects();
		// A closed window with nothing chosen gives null or an empty list, and both give null.
		// Only the first chosen item is used.
		if (selectedDataObjects == null) return null;
		if (selectedDataObjects.size() > 0) {
			return selectedDataObjects.get(0);
		}
		return null;
	}
	
	/**
	 * Will populate the Data Fields with a DataObject.
	 */
	public void populateDataComponents(List<DataObject> dataObjects) {
		super.populateDataComponents(dataObjects);
		// An empty selection disables and clears the fields and skips the rest of the loading.
		if (dataObjects.size() == 0) {
			setDataComponentsEnabled(false);
			clearDataBoundComponents();
			return;
		} else {
			setDataComponentsEnabled(true);
		}
		populating = true;
		DataObject dataObject = dataObjects.get(0);
		if (dataObject == null) {
			return;
		}
		// The language list is rebuilt only when the selection moves to another project, so the
		// chosen language survives within a project.
		if (!dataObject.getProjectId().equals(currentProjectId)) {
			currentProjectId = dataObject.getProjectId();
			populateLanguageComboBox();
		}
		// The file buttons work on a single translation, so with several strings selected they are
		// disabled and the file field is cleared.
		if (dataObjects.size() == 1) {
			
			// Enable dependent file selection related components
			
			btnSelectFile.setEnabled(true);
			btnViewFile.setEnabled(true);
			btnRemove.setEnabled(true);
			
			LanguageSnapshot language = (LanguageSnapshot)cboLanguages.getSelectedItem();
			StringSnapshot stringSnapshot = (StringSnapshot)currentlySelectedDataObjects.get(0).getSnapshotData();
			byte requiredContent = dataObject.getDataValueByte(Repository.STRING_REQUIRED_CONTENT);
			// For example, a stored byte of 6 masked with 4 gives 4, so the box is ticked; a byte
			// of 3 gives 0.
			boolean selected = ((requiredContent & Repository.REQUIRED_CONTENT_DEPENDENT_FILE) == Repository.REQUIRED_CONTENT_DEPENDENT_FILE);
			cbxRequiresDependentFileAttachment.setSelected(selected);
			
			// Set the Language specific Dependent File Content Id
			
			DataObject translationDataObject = stringSnapshot.getTranslationDataObject(language.getQuickCode());
			if (translationDataObject != null) {
				String contentId = translationDataObject.getDataValue(Repository.TRANSLATION_DEPENDENT_CONTENT_ID);
				setDependentFileContent(contentId);
			} else {
				txtFile.setText("");
				fileContentId = "";
			}
			
		} else {
			btnSelectFile.setEnabled(false);
			btnViewFile.setEnabled(false);
			btnRemove.setEnabled(false);
			txtFile.setText("");
			fileContentId = "";
		}
		// This runs after the buttons are enabled, so a missing right always wins over the
		// enabling above.
		checkClientRights();
		// Values loaded here are not user edits, so the changed state is cleared after loading.
		setDataChanged(false);
		populating = false;
	}
	
	private void checkClientRights() {
		if (!ClientRights.isRightEnabled("String Dependent File View Editable")) {
			btnSelectFile.setEnabled(false);
			btnRemove.setEnabled(false);
			cbxRequiresDependentFileAttachment.setEnabled(false);
		}
	}

	/**
	 * Listen to triggered Events from the GUI. 
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals(ACTION_SELECT_FILE)) {
			// Open the Content Explorer for the user to select a Content Item
			DataObject contentRootFolder = ContentManager.getRootFolder();
			DataObject fileContentDataObject = selectContent(contentRootFolder);
			if (fileContentDataObject != null) {
				txtFile.setText(DataController.getPathInProject(fileContentDataObject));
				// The text is set in code, so the field is marked changed by hand; saveData only
				// writes the content id when txtFile reports a change.
				setDataBoundComponentChanged(txtFile, true);
				setDataChanged(true);
				// The id must be stored before saveData, which reads fileContentId.
				fileContentId = fileContentDataObject.getDataId();
				saveData();
			}
		} else if (actionCommand.equals(ACTION_VIEW_FILE)) {
			// View does nothing when the stored id is empty or no longer managed.
			if (DataController.isDataObjectManaged(fileContentId)) {
				DataObject contentDataObject = DataController.getDataObject(fileContentId);
				List<DataObject> contentObjects = new ArrayList<DataObject>();
				contentObjects.add(contentDataObject);
				ContentManager.openContent(contentObjects);
			}
		} else if (actionCommand.equals(ACTION_REMOVE)) {
			// Removing clears the relation and saves it at once, the same way selecting a file
			// does.
			txtFile.setText("");
			setDataBoundComponentChanged(txtFile, true);
			setDataChanged(true);
			fileContentId = "";
			saveData();
		} else if (actionCommand.equals(ACTION_CHANGE_LANGUAGE)) {
			// Selection changes caused by rebuilding the language list are ignored; only a real
			// language change reloads the fields.
			if (populatingLanguages) return;
			populateDataComponents(currentlySelectedDataObjects);
		}
	}

}
