/*
 * Shows and edits which content object serves as the text image of one language's translation for
 * the strings selected in a StringCenterView, plus a per-string flag saying that a text image is
 * required. A language combo box, filled from the current project's languages, picks the
 * translation. populateDataComponents reads that translation's image id when exactly one string is
 * selected. saveData writes the id and the flag back, fires data updates and marks the table rows
 * edited. Selecting or removing an image saves at once, and the view listens to the DataController
 * so that language changes in its project refill the combo box.
 */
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
 * The StringTextImageView contains image files that can be used as text for a specific language of a translatable string.
 */
public class StringTextImageView extends DataView implements DataListener {
    private static final long serialVersionUID = 1L;

    /**
     * Passed to the DataView constructor as this view's name.
     */
    public static final String VIEW_NAME = "StringTextImageView";
    /**
     * Vertical step in pixels between the rows laid out by initializeView.
     */
    public static final int ROW = 20;
    public static final int VIEW_WIDTH = 700;
    public static final int VIEW_HEIGHT = 400;

    /**
     * Action commands that actionPerformed dispatches on; each is set on the matching widget in
     * initializeView.
     */
    protected static final String ACTION_SELECT_TEXT_IMAGE = "selectTextImage";
    protected static final String ACTION_VIEW_IMAGE = "viewimage";
    protected static final String ACTION_CHANGE_LANGUAGE = "changelanguage";
    protected static final String ACTION_REMOVE = "remove";

    /**
     * Holds LanguageSnapshot items; the selected one decides which translation
     * populateDataComponents reads and saveData writes.
     */
    private JComboBox cboLanguages;
    private JCheckBox cbxRequiresTextImageAttachment;

    private JTextField txtTextImage;
    private JButton btnViewImage;
    private JButton btnSelectTextImage;
    private JButton btnRemove;

    /**
     * Id of the image content for the shown translation, or "" for none; saveData writes this
     * value, not the text field's contents.
     */
    private String textImageContentId = "";
    /**
     * Project of the first displayed string; "" until something has been populated, and
     * setLanguage does nothing while it is "".
     */
    private String currentProjectId = "";

    private StringCenterView stringCenterView;

    /**
     * True while the combo box is being rebuilt, so the action events fired by removeAllItems and
     * addItem do not trigger a repopulation in actionPerformed.
     */
    private boolean populatingLanguages = false;

    /**
     * Constructs a new StringTextImageView
     */
    public StringTextImageView(String title, ViewContainer viewCointainer, StringCenterView stringCenterView) {
        super(title, VIEW_NAME, viewCointainer, stringCenterView);

        this.stringCenterView = stringCenterView;

        // Components must exist before registerDataComponents hands them to the DataView, so this
        // order cannot be swapped.
        initializeView();
        registerDataComponents();

        setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_TEXT_IMAGE));

        // Starts disabled; populateDataComponents enables the data components once a selection
        // arrives.
        setEnabled(false);
        DataController.addListener(this, false);
    }

    /**
     * Registers all data bound components with the data view.
     */
    public void registerDataComponents() {
        // Only these two components are tracked for changes; saveData checks their isChanged
        // flags. The language combo box is not registered, so switching languages is never counted
        // as an edit.
        registerDataComponent(cbxRequiresTextImageAttachment);
        registerDataComponent(txtTextImage);
    }

    /**
     * Draws the view and all components.
     */
    @Override
    protected void initializeView() {
        // Running offset inside pnlTextImage: the checkbox sits at 5, the text field at 25, the
        // buttons at 45, and the final 65 becomes the panel's preferred height.
        int y = 5;

        // language icon combo box
        cboLanguages = new JComboBox();
        cboLanguages.setBounds(5, 5, 590, 22);
        cboLanguages.setRenderer(new LanguageListIconRenderer());
        cboLanguages.addActionListener(this);
        cboLanguages.setActionCommand(ACTION_CHANGE_LANGUAGE);
        rescaler.addComponent(cboLanguages, true, false, false, false);
        pnlDataViewPanel.add(cboLanguages);

        JPanel pnlTextImage = new JPanel(null);
        pnlTextImage.setBorder(javax.swing.BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        pnlTextImage.setBounds(5, 30, 590, 200);
        rescaler.addComponent(pnlTextImage, true, true, false, false);
        pnlDataViewPanel.add(pnlTextImage);

        // requires text image attachment checkbox
        cbxRequiresTextImageAttachment = new JCheckBox("Requires Text Image Attachment (Applies to All Languages)");
        cbxRequiresTextImageAttachment.setBounds(5, y, 320, 20);
        cbxRequiresTextImageAttachment.addActionListener(this);
        // This command matches none of the branches in this class's actionPerformed, so only the
        // superclass handling sees it.
        cbxRequiresTextImageAttachment.setActionCommand("changed");
        cbxRequiresTextImageAttachment.setEnabled(false);
        pnlTextImage.add(cbxRequiresTextImageAttachment);

        y += ROW;

        // Text Image ID textfield
        txtTextImage = GuiUtil.newLabeledTextField(5, y, 450, 450, "<html><b>Image File:</b></html>", "", pnlTextImage,
                false, GuiUtil.txVERTICAL, "", false);
        rescaler.addComponent(txtTextImage, true, false, false, false);

        y += ROW;

        // The three buttons sit at x 460, 485 and 520, to the right of the 450 pixel wide text
        // field, on the row below the checkbox.
        btnViewImage = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
        btnViewImage.setBounds(460, y, 20, 20);
        btnViewImage.setToolTipText("View Image");
        btnViewImage.addActionListener(this);
        btnViewImage.setActionCommand(ACTION_VIEW_IMAGE);
        rescaler.addComponent(btnViewImage, false, false, true, false);
        pnlTextImage.add(btnViewImage);

        btnSelectTextImage = new JButton("...");
        btnSelectTextImage.setBounds(485, y, 30, 20);
        btnSelectTextImage.setToolTipText("Select a Text Image File");
        btnSelectTextImage.addActionListener(this);
        btnSelectTextImage.setActionCommand(ACTION_SELECT_TEXT_IMAGE);
        rescaler.addComponent(btnSelectTextImage, false, false, true, false);
        pnlTextImage.add(btnSelectTextImage);

        btnRemove = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));

        btnRemove.setBounds(520, y, 20, 20);
        btnRemove.setToolTipText("Remove Relation to Content");
        btnRemove.addActionListener(this);
        btnRemove.setActionCommand(ACTION_REMOVE);
        rescaler.addComponent(btnRemove, false, false, true, false);
        pnlTextImage.add(btnRemove);

        y += ROW;

        // Preferred size of 600 by 65 using the final y.
        Dimension preferredSize = new Dimension(600, y);
        pnlTextImage.setPreferredSize(preferredSize);

        // Called last, after all child components have been added to the panels.
        super.initializeView();
    }

    /**
     * Populates the language combo box with the languages from the current project.
     */
    private void populateLanguageComboBox() {
        // Set before removeAllItems because clearing and refilling the combo box fires action
        // events that actionPerformed must ignore.
        populatingLanguages = true;

        cboLanguages.removeAllItems();

        Project project = ProjectManager.getProject(currentProjectId);
        if (project != null) {
            List<String> listOfLanguageIds = project.getProjectLanguages();

            DataObject dataObject;
            LanguageSnapshot language;
            // Language ids whose data object is not returned are skipped, so the combo box can
            // hold fewer entries than the project lists.
            for (int i = 0; i < listOfLanguageIds.size(); i++) {
                dataObject = DataController.getDataObject(listOfLanguageIds.get(i));
                if (dataObject != null) {
                    language = (LanguageSnapshot) dataObject.getSnapshotData();
                    cboLanguages.addItem(language);
                }
            }
        }

        populatingLanguages = false;
    }

    /**
     * Class for rendering LanguageSnapshots as an icon list.
     *
     */
    public class LanguageListIconRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        /**
         * Constructs a new LanguageListIconRenderer
         */
        public LanguageListIconRenderer() {
            super();
        }

        /**
         * Renders a LanguageListIcon for the language combo box in this view.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            // Reuses the default label so the text and selection colours stay as
            // DefaultListCellRenderer sets them; only the icon is added.
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Non-language values, such as null when the combo box is empty, are shown without an
            // icon.
            if (value instanceof LanguageSnapshot) {
                LanguageSnapshot language = (LanguageSnapshot) value;
                label.setIcon(language.getIcon());
            }
            return label;
        }
    }

    /**
     * Sets the Text Image file that should be used for the current translation data objects in this view.
     */
    private void setTextImageContent(String contentId) {
        // The data object is looked up only when the controller manages the id; an id of ""
        // together with no managed object clears both the field and textImageContentId.
        DataObject textImageContent = null;
        if (DataController.isDataObjectManaged(contentId)) {
            textImageContent = DataController.getDataObject(contentId);
        }
        if (contentId.equals("") && textImageContent == null) {
            txtTextImage.setText("");
            textImageContentId = "";
        } else {
            // Any other id is kept and shown as the object's path in the project.
            txtTextImage.setText(DataController.getPathInProject(textImageContent));
            textImageContentId = contentId;
        }
    }

    /**
     * Sets the view to enabled or disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Only delegates to DataView.
        super.setEnabled(enabled);
    }

    /**
     * Refreshes the view.
     */
    @Override
    public void refresh() {
        // nothing to do
    }

    /**
     * Sets the view to active or inactive.
     */
    @Override
    public void setActive(boolean active) {
        // On activation the view first selects the language of the center view's column and then
        // repopulates from its selection. While currentProjectId is still "", setLanguage returns
        // early and the population then fills the combo box.
        super.setActive(active);
        if (active) {
            setLanguage(stringCenterView.getLanguageFromColumn());
            populateDataComponents(stringCenterView.getSelectedStringDataObjects());
        }
    }

    /**
     * Sets the view to editable or not editable; has no effect in this view.
     * 
     * @param editable
     */
    @Override
    public void setEditable(boolean editable) {
        // nothing to do
    }

    /**
     * Sets the active data object; has no effect in this view.
     */
    @Override
    public void setActiveDataObject(DataObject dataObject) {
        // The argument is not used beyond this null check.
        if (dataObject == null) {
            return;
        }
    }

    /**
     * Returns if the data of this view is valid.
     */
    @Override
    public boolean isDataValid() {
        // There is nothing to validate, so saving is never blocked here.
        return true;
    }

    /**
     * A data child object has been added to the data structure.
     */
    @Override
    public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject) {
        // All four listener callbacks route to refreshIfRequired.
        refreshIfRequired(childDataObject);
    }

    /**
     * A data object has been deleted.
     */
    @Override
    public void dataDeleted(DataObject dataObject) {
        refreshIfRequired(dataObject);
    }

    /**
     * A data object has been moved inside the data structure.
     */
    @Override
    public void dataMoved(DataObject dataObject) {
        refreshIfRequired(dataObject);
    }

    /**
     * A data object has been updated.
     */
    @Override
    public void dataUpdated(DataObject dataObject) {
        refreshIfRequired(dataObject);
    }

    /**
     * Refreshes the language combo box if the given data object is a language.
     */
    private void refreshIfRequired(DataObject dataObject) {
        // Only language objects of the current project trigger a rebuild; updates to strings or
        // translations do not repopulate this view.
        if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_LANGUAGE && dataObject.getProjectId().equals(currentProjectId)) {
            populateLanguageComboBox();
        }
    }

    /**
     * Selects the given language in the language combo box, falling back to the source language.
     */
    public void setLanguage(String languageQuickCode) {
        if (currentProjectId.equals("")) {
            return;
        }
        Project project = ProjectManager.getProject(currentProjectId);

        // A null code falls back to the project's source language.
        if (languageQuickCode == null) {
            languageQuickCode = project.getSourceLanguageQuickCode();
        }

        // A code the project does not know also falls back to the source language.
        LanguageSnapshot language = project.getProjectLanguage(languageQuickCode);
        if (language == null) {
            language = project.getProjectLanguage(project.getSourceLanguageQuickCode());
        }

        // The selection changes only when something is already selected and it differs;
        // setSelectedItem then fires the combo box's action event, which repopulates the view.
        Object selItem = cboLanguages.getSelectedItem();
        if (selItem instanceof LanguageSnapshot) {
            LanguageSnapshot selectedLanguage = (LanguageSnapshot) selItem;
            if (selectedLanguage.getQuickCode().equals(language.getQuickCode())) {
                return;
            }
            cboLanguages.setSelectedItem(language);
        }
    }

    /**
     * Saves the view contents.
     */
    @Override
    public boolean saveData() {
        // the text image for one translation needs to be set
        if (currentlySelectedDataObjects.size() == 1) {
            LanguageSnapshot language = (LanguageSnapshot) cboLanguages.getSelectedItem();
            StringSnapshot stringSnapshot = (StringSnapshot) currentlySelectedDataObjects.get(0).getSnapshotData();
            // Finds the string's translation for the language chosen in the combo box.
            DataObject translationDataObject = stringSnapshot.getTranslationDataObject(language.getQuickCode());

            // Without a translation the method returns false before anything is written, so a
            // pending change to the required flag is not saved either.
            if (translationDataObject == null) {
                ApplicationEngine.getDesktop().outputMessageBox(
                        "Information",
                        "No "
                                + language.getLanguageName()
                                + " translation text exist yet. A Text Image can only be set if a translation text exist.");
                return false;
            }

            // Called before the setters, as every write in this class does.
            translationDataObject.editSnapshotData();

            // The id is written only when the image field was marked changed, for example by the
            // select or remove actions.
            if (getDataBoundComponent(txtTextImage).isChanged()) {
                translationDataObject.setDataValue(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID, textImageContentId);

                // reset the text image status if the text image has been changed
                translationDataObject.setDataValueByte(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS, (byte) 0);
            }

            // update changelog
            stringCenterView.updateChangeLog(translationDataObject.getDataId(),
                    Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS);
            stringCenterView.updateChangeLog(translationDataObject.getDataId(), Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID);
        }

        // save required content
        for (int i = 0; i < currentlySelectedDataObjects.size(); i++) {
            if (getDataBoundComponent(cbxRequiresTextImageAttachment).isChanged()) {
                DataObject dataObj = currentlySelectedDataObjects.get(i);
                dataObj.editSnapshotData();

                byte requiredContent = generateRequiredContentBitMask(dataObj
                        .getDataValueByte(Repository.STRING_REQUIRED_CONTENT));

                dataObj.setDataValueByte(Repository.STRING_REQUIRED_CONTENT, requiredContent);
            }
        }

        // Listeners are notified for every selected string, whether or not it was changed.
        for (int i = 0; i < currentlySelectedDataObjects.size(); i++) {
            DataObject dataObj = currentlySelectedDataObjects.get(i);
            DataController.fireDataUpdated(dataObj);
        }

        // inform table
        stringCenterView.setStringRowsEdited(currentlySelectedDataObjects);

        // Clears the changed state so the view no longer reports unsaved edits.
        setDataChanged(false);
        stringCenterView.requestFocus();

        return true;
    }

    /**
     * Generates the required content bit mask by setting or clearing the text image bit according to the checkbox.
     */
    private byte generateRequiredContentBitMask(byte requiredContent) {
        // With the checkbox ticked the flag bit is ORed in; otherwise it is ANDed out with 255
        // minus the flag. For a flag of 4, the mask is 251 (binary 11111011), so a stored 6
        // becomes 2 and other bits survive.
        if (getDataBoundComponent(cbxRequiresTextImageAttachment).isChanged()) {
            if (cbxRequiresTextImageAttachment.isSelected()) {
                requiredContent |= Repository.REQUIRED_CONTENT_TEXT_IMAGE;
            } else {
                requiredContent &= (byte) (255 - Repository.REQUIRED_CONTENT_TEXT_IMAGE);
            }
        }
        return requiredContent;
    }

    /**
     * Opens a ContentExplorerWindow so the user can select a content object.
     * Returns the first selected object, or null if nothing was selected.
     */
    private DataObject selectContent(DataObject folderDataObject) {
        // preselect the current text image content
        DataObject contentDataObject = null;
        // The current image is passed to the window as its preselection when the controller
        // manages it.
        if (DataController.isDataObjectManaged(textImageContentId)) {
            contentDataObject = DataController.getDataObject(textImageContentId);
        }

        // open the content window to select a file
        ContentExplorerWindow window = new ContentExplorerWindow(ApplicationEngine.getDesktop(),
                "Please select an Image File", folderDataObject, contentDataObject, false);
        // The selection is read right after setVisible returns.
        window.setVisible(true);
        List<DataObject> selectedDataObjects = window.getSelectedDataObjects();

        // A null list and an empty list both yield null, and only the first of several selected
        // objects is used.
        if (selectedDataObjects == null) {
            return null;
        }

        if (selectedDataObjects.size() > 0) {
            return selectedDataObjects.get(0);
        } else {
            return null;
        }
    }

    /**
     * Populates data view with currently selected data objects.
     */
    @Override
    public void populateDataComponents(List<DataObject> dataObjects) {
        super.populateDataComponents(dataObjects);

        // An empty selection disables and clears the components before any project or language
        // work.
        if (dataObjects.size() == 0) {
            setDataComponentsEnabled(false);
            clearDataBoundComponents();
            return;
        }

        setDataComponentsEnabled(true);
        populating = true;

        // The first object decides the project for the whole selection.
        DataObject dataObject = dataObjects.get(0);
        if (dataObject == null) {
            return;
        }

        // The language list is rebuilt only when the project changes, which keeps the current
        // language choice while moving between strings of one project.
        if (!dataObject.getProjectId().equals(currentProjectId)) {
            currentProjectId = dataObject.getProjectId();
            populateLanguageComboBox();
        }

        // Image controls are enabled only for a single string, because the image belongs to that
        // string's translation.
        if (dataObjects.size() == 1) {
            btnSelectTextImage.setEnabled(true);
            btnViewImage.setEnabled(true);
            btnRemove.setEnabled(true);

            byte requiredContent = dataObject.getDataValueByte(Repository.STRING_REQUIRED_CONTENT);

            // The checkbox is ticked when the flag bit is set in the string's required-content
            // byte. For a flag of 4, a stored 5 gives 5 & 4 = 4, so it is ticked; a stored 3 gives
            // 0, so it is not.
            boolean selected = ((byte) (requiredContent & Repository.REQUIRED_CONTENT_TEXT_IMAGE) == Repository.REQUIRED_CONTENT_TEXT_IMAGE);
            cbxRequiresTextImageAttachment.setSelected(selected);
            
            LanguageSnapshot language = (LanguageSnapshot) cboLanguages.getSelectedItem();
            StringSnapshot stringSnapshot = (StringSnapshot) currentlySelectedDataObjects.get(0).getSnapshotData();
            // Looks up the translation for the language currently selected in the combo box.
            DataObject translationDataObject = stringSnapshot.getTranslationDataObject(language.getQuickCode());
            
            if (translationDataObject != null) {
                String contentId = translationDataObject.getDataValue(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID);
                setTextImageContent(contentId);
            } else {
                txtTextImage.setText("");
                textImageContentId = "";
            }
        } else {
            // With several strings selected the image field is cleared, and the checkbox is left
            // as it was.
            btnSelectTextImage.setEnabled(false);
            btnViewImage.setEnabled(false);
            btnRemove.setEnabled(false);

            txtTextImage.setText("");
            textImageContentId = "";
        }

        // Rights are applied after enabling, so they override the enable calls above.
        checkClientRights();

        // The values were set by code rather than by the user, so the view is marked unchanged.
        setDataChanged(false);
        populating = false;
    }

    /**
     * Checks what components should be enabled or disabled according to the users rights.
     */
    private void checkClientRights() {
        // Without this right the controls that change data stay disabled, while viewing the image
        // remains possible.
        if (!ClientRights.isRightEnabled("String Text Image View Editable")) {
            btnSelectTextImage.setEnabled(false);
            btnRemove.setEnabled(false);

            cbxRequiresTextImageAttachment.setEnabled(false);
        }
    }

    /**
     * Received when a widget is clicked in this view.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The superclass handles the event first.
        super.actionPerformed(e);
        String actionCommand = e.getActionCommand();

        if (actionCommand.equals(ACTION_SELECT_TEXT_IMAGE)) {
            // select a new text image
            DataObject contentRootFolder = ContentManager.getRootFolder();
            DataObject textImageContent = selectContent(contentRootFolder);

            // A cancelled selection leaves everything unchanged. Otherwise the field is marked
            // changed and the id is stored before saveData runs, so the new id is written at once.
            if (textImageContent != null) {
                txtTextImage.setText(DataController.getPathInProject(textImageContent));
                setDataBoundComponentChanged(txtTextImage, true);
                setDataChanged(true);
                textImageContentId = textImageContent.getDataId();

                saveData();
            }
        } else if (actionCommand.equals(ACTION_VIEW_IMAGE)) {
            // Nothing opens when the id is "" or not managed by the controller.
            if (DataController.isDataObjectManaged(textImageContentId)) {
                DataObject contentDataObject = DataController.getDataObject(textImageContentId);
                List<DataObject> contentObjects = new ArrayList<DataObject>();
                contentObjects.add(contentDataObject);
                ContentManager.openContent(contentObjects);
            }
        } else if (actionCommand.equals(ACTION_REMOVE)) {
            // Removing clears the id and saves at once, so "" is written and the image status is
            // set back to 0.
            txtTextImage.setText("");
            setDataBoundComponentChanged(txtTextImage, true);
            setDataChanged(true);
            textImageContentId = "";

            saveData();
        } else if (actionCommand.equals(ACTION_CHANGE_LANGUAGE)) {
            // Changing the language while the combo box is not being rebuilt reloads the image of
            // the newly chosen translation.
            if (!populatingLanguages) {
                populateDataComponents(currentlySelectedDataObjects);
            }
        }
    }
}
