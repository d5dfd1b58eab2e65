/*
 * Shows and edits the audio settings of the strings selected in a StringCenterView, for one
 * project language chosen from a combo box. When the view becomes active, populateDataComponents
 * reads the first selected string and its translation for the chosen language into the controls.
 * Selecting or removing an audio file updates dryContentId or processedContentId and calls
 * saveData at once. saveData writes the effect chain and the required-audio flag to the strings,
 * the audio file ids to the translation (single selection only) and the status to each
 * translation, then fires updates. As a DataController listener, the view rebuilds its language
 * and effect chain combos when objects of those types change in the current project.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.contentManager.windows.contentExplorerWindow.ContentExplorerWindow;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.utils.ComboValue;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.viewContainer.ViewContainer;
import com.galdevia.client.views.DataView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;

import java.awt.Color;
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
 * Registered with DataController as a listener in the constructor, and used as the action listener
 * of its own buttons and combo boxes, so every data change and button click reaches this one
 * instance.
 */
public class StringAudioView extends DataView implements DataListener {
    private static final long serialVersionUID = 1L;

    public final static String VIEW_NAME = "StringAudioView";
    public final static int ROW = 20;

    public final static int VIEW_WIDTH = 700;
    public final static int VIEW_HEIGHT = 400;

    // Actions
    protected final static String ACTION_SELECT_DRY_AUDIO = "selectdry";
    /**
     * Each command string is matched with equals in actionPerformed, so the values must stay
     * distinct from each other and from the "changed" command used by the checkbox.
     */
    protected final static String ACTION_SELECT_PROCESSED_AUDIO = "selectprocessed";
    protected final static String ACTION_PLAY_DRY_AUDIO = "playdry";
    protected final static String ACTION_PLAY_PROCESSED_AUDIO = "playprocessed";
    protected final static String ACTION_CHANGE_LANGUAGE = "changelanguage";
    protected final static String ACTION_REMOVE_DRY_AUDIO = "removedryaudio";
    protected final static String ACTION_REMOVE_PROCESSED_AUDIO = "removeprocessedaudio";

    /**
     * These labels fill cboAudioStatus and are mapped back to repository status values in saveData
     * by string equality, so changing a label's text changes what saveData can recognise.
     */
    private final static String STATUS_NORMAL_AUDIO = "[None Set]";
    private final static String STATUS_PENDING_AUDIO = "Pending Audio";
    private final static String STATUS_FINAL = "Final Audio";

    private JComboBox cboLanguages = null;
    private JComboBox cboAudioEffectChain = null;

    private JCheckBox cbxRequiresAudioAttachment = null;
    private JComboBox cboAudioStatus = null;
    private JTextField txtDryContent = null;
    private JTextField txtProcessedContent = null;
    private JButton btnSelectDryAudio = null;
    private JButton btnPlayDryAudio = null;
    private JButton btnRemoveDryAudio = null;
    private JButton btnSelectProcessedAudio = null;
    private JButton btnPlayProcessedAudio = null;
    private JButton btnRemoveProcessedAudio = null;
    private JLabel lblPlaceholderAudio = null;

    /**
     * Ids of the chosen dry and processed audio content, with "" meaning none. saveData writes
     * them to the translation only when the matching text field is flagged as changed.
     */
    private String dryContentId = "";
    private String processedContentId = "";

    /**
     * Project whose languages and effect chains fill the two combos. It stays "" until the first
     * non-empty populate, and setLanguage returns early while it is empty.
     */
    private String currentProjectId = "";

    private StringCenterView stringCenterView = null;

    /**
     * True while cboLanguages is being refilled, so the action events the combo fires as its items
     * are replaced do not trigger populateDataComponents through ACTION_CHANGE_LANGUAGE.
     */
    private boolean populatingLanguages = false;

    /**
     * initializeView must run before registerDataComponents, because registration needs the
     * components it creates. The view starts disabled and then registers itself for data change
     * callbacks.
     */
    public StringAudioView(String title, ViewContainer viewCointainer, StringCenterView view) {
        super(title, StringAudioView.VIEW_NAME, viewCointainer, view);

        stringCenterView = view;

        initializeView();
        registerDataComponents();
        setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MODULE_AUDIO));

        setEnabled(false);

        DataController.addListener(this, false);
    }

    /**
     * cboLanguages is not registered here; a language switch repopulates the view through
     * actionPerformed instead of counting as an edit.
     */
    public void registerDataComponents() {
        // listen to their updates
        registerDataComponent(cbxRequiresAudioAttachment);
        registerDataComponent(cboAudioEffectChain);
        registerDataComponent(cboAudioStatus);
        registerDataComponent(txtDryContent);
        registerDataComponent(txtProcessedContent);
    }

    @Override
    protected void initializeView() {
        // y is the running row offset. After cboLanguages it is reused inside pnlAudio: checkbox
        // at 5, labels at 25 with combos at 45, dry field at 70 and its buttons at 90, processed
        // field at 110 and its buttons at 130, ending at 150.
        int y = 5;

        // ========= Languages ===========
        cboLanguages = new JComboBox();
        cboLanguages.setBounds(5, y, 590, 22);
        cboLanguages.setRenderer(new LanguageListIconRenderer());
        cboLanguages.addActionListener(this);
        cboLanguages.setActionCommand(ACTION_CHANGE_LANGUAGE);
        // cboLanguages is added to pnlDataViewPanel, not pnlAudio, so its y of 5 is measured from
        // the view panel; pnlAudio itself starts at 30 below it.
        rescaler.addComponent(cboLanguages, true, false, false, false);
        pnlDataViewPanel.add(cboLanguages);

        // ========= Panel Audio ===========
        JPanel pnlAudio = new JPanel(null);
        // pnlAudio has a null layout, so every child is placed only by its setBounds call.
        pnlAudio.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        pnlAudio.setBounds(5, 30, 590, 200);
        rescaler.addComponent(pnlAudio, true, true, false, false);
        pnlDataViewPanel.add(pnlAudio);

        // =========== Requires Audio Attachement ===========
        cbxRequiresAudioAttachment = new JCheckBox("Requires Audio Attachment (Applies to All Languages)");
        cbxRequiresAudioAttachment.setBounds(5, y, 300, 20);
        cbxRequiresAudioAttachment.addActionListener(this);
        // "changed" matches none of the commands handled in actionPerformed, so a click on the
        // checkbox only reaches super.actionPerformed.
        cbxRequiresAudioAttachment.setActionCommand("changed");
        cbxRequiresAudioAttachment.setEnabled(false);
        pnlAudio.add(cbxRequiresAudioAttachment);

        y += 20;

        // ============ EffectChain ============
        JLabel lblAudioEffectChain = new JLabel("<html><b>Effect Chain (Applies to All Languages):</b></html>");
        lblAudioEffectChain.setBounds(5, y, 250, 20);
        pnlAudio.add(lblAudioEffectChain);

        // Holds ComboValue entries built by populateEffectChainComboBox, with a blank entry at
        // index 0 that stands for no effect chain. It has no action listener of its own.
        cboAudioEffectChain = new JComboBox();
        cboAudioEffectChain.setBounds(5, y + 20, 250, 22);
        pnlAudio.add(cboAudioEffectChain);

        // ========== Status ===========
        JLabel lblAudioStatus = new JLabel("<html><b>Set Audio Status:</b></html>");
        lblAudioStatus.setBounds(265, y, 250, 20);
        pnlAudio.add(lblAudioStatus);

        // The empty first entry is selected on every populate, so the status is written only after
        // the user picks another entry. If "" is saved, saveData writes the stored status back
        // unchanged.
        String[] values = { "", STATUS_NORMAL_AUDIO, STATUS_PENDING_AUDIO, STATUS_FINAL };

        cboAudioStatus = new JComboBox(values);
        cboAudioStatus.setBounds(265, y + 20, 150, 22);
        pnlAudio.add(cboAudioStatus);

        y += 45;

        // ============ Dry Content ============
        txtDryContent = GuiUtil.newLabeledTextField(5, y, 450, 450, "<html><b>Audio File</b> (dry sample):</html>", "",
                pnlAudio, false, GuiUtil.txVERTICAL, "", false);
        rescaler.addComponent(txtDryContent, true, false, false, false);

        // Play
        y += 20;
        // The play buttons stay enabled in multiple selection and are not touched by
        // checkClientRights, because playAudio collects content for all selected strings.
        btnPlayDryAudio = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_PLAY_SOUND));
        btnPlayDryAudio.setBounds(460, y, 20, 20);
        btnPlayDryAudio.addActionListener(this);
        btnPlayDryAudio.setActionCommand(ACTION_PLAY_DRY_AUDIO);
        rescaler.addComponent(btnPlayDryAudio, false, false, true, false);
        pnlAudio.add(btnPlayDryAudio);

        // edit button
        btnSelectDryAudio = new JButton("...");
        btnSelectDryAudio.setBounds(485, y, 30, 20);
        btnSelectDryAudio.setToolTipText("Select an Audio File");
        btnSelectDryAudio.addActionListener(this);
        btnSelectDryAudio.setActionCommand(ACTION_SELECT_DRY_AUDIO);
        rescaler.addComponent(btnSelectDryAudio, false, false, true, false);
        pnlAudio.add(btnSelectDryAudio);

        // remove button
        btnRemoveDryAudio = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
        btnRemoveDryAudio.setBounds(520, y, 20, 20);
        btnRemoveDryAudio.setToolTipText("Remove Dry Audio Relation");
        btnRemoveDryAudio.addActionListener(this);
        btnRemoveDryAudio.setActionCommand(ACTION_REMOVE_DRY_AUDIO);
        rescaler.addComponent(btnRemoveDryAudio, false, false, true, false);
        pnlAudio.add(btnRemoveDryAudio);

        // ====== Processed Content ===========
        y += 20;
        txtProcessedContent = GuiUtil.newLabeledTextField(5, y, 450, 450, "<html><b>Processed Audio File</b> (effected sample):</html>", "",
                pnlAudio, false, GuiUtil.txVERTICAL, "", false);
        rescaler.addComponent(txtProcessedContent, true, false, false, false);

        // play button
        y += 20;
        btnPlayProcessedAudio = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_PLAY_SOUND));
        btnPlayProcessedAudio.setBounds(460, y, 20, 20);
        btnPlayProcessedAudio.addActionListener(this);
        btnPlayProcessedAudio.setActionCommand(ACTION_PLAY_PROCESSED_AUDIO);
        rescaler.addComponent(btnPlayProcessedAudio, false, false, true, false);
        pnlAudio.add(btnPlayProcessedAudio);

        // edit button
        btnSelectProcessedAudio = new JButton("...");
        btnSelectProcessedAudio.setToolTipText("Select a processed Audio File");
        btnSelectProcessedAudio.setBounds(485, y, 30, 20);
        btnSelectProcessedAudio.addActionListener(this);
        btnSelectProcessedAudio.setActionCommand(ACTION_SELECT_PROCESSED_AUDIO);
        rescaler.addComponent(btnSelectProcessedAudio, false, false, true, false);
        pnlAudio.add(btnSelectProcessedAudio);

        // remove button
        btnRemoveProcessedAudio = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
        btnRemoveProcessedAudio.setBounds(520, y, 20, 20);
        btnRemoveProcessedAudio.setToolTipText("Remove Processed Audio Relation");
        btnRemoveProcessedAudio.addActionListener(this);
        btnRemoveProcessedAudio.setActionCommand(ACTION_REMOVE_PROCESSED_AUDIO);
        rescaler.addComponent(btnRemoveProcessedAudio, false, false, true, false);
        pnlAudio.add(btnRemoveProcessedAudio);

        y += 20;

        // Made visible when the dry content lies below a folder named "Placeholder", as decided by
        // isAudioContentPlaceholder.
        lblPlaceholderAudio = new JLabel("[PLACEHOLDER AUDIO]");
        lblPlaceholderAudio.setForeground(Color.RED);
        lblPlaceholderAudio.setFont(ApplLook.BIG_FONT);
        lblPlaceholderAudio.setBounds(10, y + 20, 250, 30);
        lblPlaceholderAudio.setVisible(false);
        pnlAudio.add(lblPlaceholderAudio);

        // The preferred height is the final y of 150, while the placeholder label is placed at y +
        // 20, which is 170.
        Dimension preferredSize = new Dimension(600, y);
        pnlAudio.setPreferredSize(preferredSize);

        // Called last, after every component exists and has been added to its panel.
        super.initializeView();
    }

    /**
     * Refills cboLanguages from the language ids of the project in currentProjectId. Ids that
     * DataController returns no object for are skipped, and a missing project leaves the combo
     * empty.
     */
    private void populateLanguageComboBox() {
        populatingLanguages = true;

        cboLanguages.removeAllItems();
        Project project = ProjectManager.getProject(currentProjectId);

        if (project != null) {
            List<String> listOfLanguageIds = project.getProjectLanguages();
            for (int i = 0; i < listOfLanguageIds.size(); i++) {
                DataObject dataObject = DataController.getDataObject(listOfLanguageIds.get(i));
                if (dataObject != null) {
                    LanguageSnapshot language = (LanguageSnapshot) dataObject.getSnapshotData();
                    cboLanguages.addItem(language);
                }
            }
        }

        populatingLanguages = false;
    }

    /**
     * Lets the default renderer produce the label text from the value, then adds the language's
     * icon when the value is a LanguageSnapshot.
     */
    public class LanguageListIconRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value instanceof LanguageSnapshot) {
                LanguageSnapshot language = (LanguageSnapshot) value;
                label.setIcon(language.getIcon());
            }
            return label;
        }
    }

    /**
     * Saves and restores the inherited populating flag instead of clearing it, because
     * populateDataComponents calls this with populating already true and must keep it true
     * afterward. The blank entry is added only when the project object exists.
     */
    private void populateEffectChainComboBox() {
        boolean populatingState = populating;
        populating = true;

        cboAudioEffectChain.removeAllItems();
        DataObject projectDataObject = DataController.getDataObject(currentProjectId);

        if (projectDataObject != null) {
            List<DataObject> listOfDataObjects = projectDataObject.getChildrenOfDataType(
                    Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN, null, true);

            cboAudioEffectChain.addItem(new ComboValue("", ""));

            for (int i = 0; i < listOfDataObjects.size(); i++) {
                DataObject dataObject = listOfDataObjects.get(i);
                ComboValue comboValue = new ComboValue(dataObject.getDataId(), dataObject.getDataName());
                cboAudioEffectChain.addItem(comboValue);
            }
        }

        populating = populatingState;
    }

    /**
     * Selects the entry whose ComboValue value equals the id and returns at the first match. An id
     * of "" or one not found falls through to index 0, the blank entry. For example, an id of a
     * chain deleted from the project selects the blank entry.
     */
    private void setAudioEffectChainSelected(String audioEffectChainId) {
        if (!audioEffectChainId.equals("")) {
            for (int i = 0; i < cboAudioEffectChain.getItemCount(); i++) {
                ComboValue comboValue = (ComboValue) cboAudioEffectChain.getItemAt(i);
                if (comboValue.getValue().equals(audioEffectChainId)) {
                    cboAudioEffectChain.setSelectedIndex(i);
                    return;
                }
            }
        }
        cboAudioEffectChain.setSelectedIndex(0);
    }

    /**
     * An empty id clears the text field and dryContentId. Any other id shows the content's path in
     * the project and is kept as dryContentId.
     */
    private void setDryAudioContent(String contentId) {
        DataObject audioContent = null;

        if (DataController.isDataObjectManaged(contentId)) {
            audioContent = DataController.getDataObject(contentId);
        }

        if (contentId.equals("") && audioContent == null) {
            txtDryContent.setText("");
            dryContentId = "";
        } else {
            txtDryContent.setText(DataController.getPathInProject(audioContent));
            dryContentId = contentId;
        }
    }

    /**
     * Mirrors setDryAudioContent for the processed field and processedContentId.
     */
    private void setProcessedAudioContent(String contentId) {
        DataObject audioContent = null;

        if (DataController.isDataObjectManaged(contentId)) {
            audioContent = DataController.getDataObject(contentId);
        }

        if (contentId.equals("") && audioContent == null) {
            txtProcessedContent.setText("");
            processedContentId = "";
        } else {
            txtProcessedContent.setText(DataController.getPathInProject(audioContent));
            processedContentId = contentId;
        }
    }

    /**
     * Index 0 is the blank entry and -1 means no selection, so both give "". Any later index gives
     * that ComboValue's value as a string.
     */
    private String getAudioEffectChainId() {
        String audioEffectChainId = "";
        if (cboAudioEffectChain.getSelectedIndex() > 0) {
            ComboValue comboValue = (ComboValue) cboAudioEffectChain.getSelectedItem();
            audioEffectChainId = comboValue.getValue().toString();
        }
        return audioEffectChainId;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void refresh() {
    }

    /**
     * On activation, the language is set before populating so that populateDataComponents reads
     * the center view's language column from cboLanguages. On the first activation
     * currentProjectId is still "", so setLanguage does nothing and the combo keeps whatever entry
     * it gets while being filled.
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);

        if (active) {
            setLanguage(stringCenterView.getLanguageFromColumn());
            populateDataComponents(stringCenterView.getSelectedStringDataObjects());
        }
    }

    @Override
    public void setEditable(boolean editable) {
    }

    @Override
    public void setActiveDataObject(DataObject dataObject) {
        if (dataObject == null) {
            return;
        }
    }

    @Override
    public boolean isDataValid() {
        return true;
    }

    /**
     * dataChildAdded, dataDeleted, dataMoved and dataUpdated all pass the affected object to
     * refreshIfRequired, which decides whether the combos are rebuilt.
     */
    @Override
    public void dataChildAdded(DataObject parentDataObject, DataObject chilsDataObject) {
        refreshIfRequired(chilsDataObject);
    }

    @Override
    public void dataDeleted(DataObject dataObject) {
        refreshIfRequired(dataObject);
    }

    @Override
    public void dataMoved(DataObject dataObject) {
        refreshIfRequired(dataObject);
    }

    @Override
    public void dataUpdated(DataObject dataObject) {
        refreshIfRequired(dataObject);
    }

    /**
     * Rebuilds both combos when the object is an audio effect chain or a language and belongs to
     * currentProjectId. Objects from other projects and other types, including the strings this
     * view saves, change nothing.
     */
    private void refreshIfRequired(DataObject dataObject) {
        if ((dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN
                || dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_LANGUAGE)
                && dataObject.getProjectId().equals(currentProjectId)) {
            populateLanguageComboBox();
            populateEffectChainComboBox();
        }
    }

    /**
     * A null code falls back to the project's source language, and so does a code the project
     * lacks; for example, a code with no matching project language selects the source language.
     * The selection is changed only when the combo already holds a LanguageSnapshot with a
     * different quick code, and returning on an equal code avoids an extra ACTION_CHANGE_LANGUAGE
     * repopulate.
     */
    public void setLanguage(String languageQuickCode) {
        if (currentProjectId.equals("")) {
            return;
        }

        Project project = ProjectManager.getProject(currentProjectId);

        if (languageQuickCode == null) {
            languageQuickCode = project.getSourceLanguageQuickCode();
        }
        LanguageSnapshot language = project.getProjectLanguage(languageQuickCode);
        if (language == null) {
            language = project.getProjectLanguage(project.getSourceLanguageQuickCode());
        }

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
     * Opens a ContentExplorerWindow rooted at the given folder, with the current content
     * preselected when its id is managed. A null result list and an empty list both give null, and
     * only the first of several selections is returned.
     */
    private DataObject selectAudioContent(DataObject folderDataObject, String defaultContentId) {
        DataObject contentDataObject = null;
        if (DataController.isDataObjectManaged(defaultContentId)) {
            contentDataObject = DataController.getDataObject(defaultContentId);
        }

        ContentExplorerWindow window = new ContentExplorerWindow(ApplicationEngine.getDesktop(),
                "Please select an Audio File", // -L-
                // message
                folderDataObject, contentDataObject, false);
        window.setVisible(true);
        List<DataObject> selectedDataObjects = window.getSelectedDataObjects();
        if (selectedDataObjects == null) {
            return null;
        }
        if (selectedDataObjects.size() > 0) {
            return selectedDataObjects.get(0);
        }
        return null;
    }

    /**
     * Uses ProjectManager's active project, not currentProjectId, and returns null when there is
     * no active project.
     */
    private DataObject getContentModule() {
        Project project = ProjectManager.getActiveProject();
        if (project == null) {
            return null;
        }
        return project.getModuleDataObject(Repository.DATA_TYPE_ID_MODULE_CONTENT);
    }

    /**
     * Expects exactly one root content folder under the content module; zero or several give null.
     * Inside it, the child named "Audio" is returned for "Audio", and any other name is looked up
     * inside Audio. For example, "Processed" resolves to the Processed folder inside Audio, and
     * gives null if either folder is missing.
     */
    private DataObject getAudioContentFolder(String folderName) {
        DataObject contentModuleDataObject = getContentModule();
        if (contentModuleDataObject == null) {
            return null;
        }

        List<DataObject> listOfDataObjects = contentModuleDataObject.getChildrenOfDataType(
                Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_CONTENT, false);

        if (listOfDataObjects.size() != 1) {
            return null;
        }

        DataObject rootFolder = listOfDataObjects.get(0);
        // HACK: Fixed name
        DataObject audioFolder = getChildFolderWithMatchingName("Audio", rootFolder);
        if (!folderName.equals("Audio") && audioFolder != null) {
            return getChildFolderWithMatchingName(folderName, audioFolder);
        }
        return audioFolder;
    }

    /**
     * Returns the first direct child folder whose name equals the given name exactly, case
     * included, or null if none does.
     */
    private DataObject getChildFolderWithMatchingName(String name, DataObject parentDataObject) {
        List<DataObject> listOfDataObjects = parentDataObject.getChildrenOfDataType(
                Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_CONTENT, false);

        for (int i = 0; i < listOfDataObjects.size(); i++) {
            DataObject folderDataObject = listOfDataObjects.get(i);
            if (folderDataObject.getDataName().equals(name)) {
                return folderDataObject;
            }
        }
        return null;
    }

    /**
     * Walks up the parents from the content object to the root and returns true when any ancestor
     * is named "Placeholder". The object's own name is not checked, and an unmanaged or empty id
     * gives false.
     */
    private boolean isAudioContentPlaceholder(String contentId) {
        if (DataController.isDataObjectManaged(contentId)) {
            DataObject dataObject = DataController.getDataObject(contentId);
            while (true) {
                DataObject parentDataObject = dataObject.getParentDataObject();
                if (parentDataObject == null) {
                    break;
                }
                if (parentDataObject.getDataName().equals("Placeholder")) {
                    return true;
                }
                dataObject = parentDataObject;
            }
        }
        return false;
    }

    @Override
    public boolean saveData() {

        // Read once, because the same effect chain id is written to every selected string.
        String audioEffectChainId = getAudioEffectChainId();

        // String-level values go to every selected string. Objects whose status is already
        // DATA_STATE_EDITED are skipped here, so neither the effect chain nor the required-content
        // flag is written to them.
        for (int i = 0; i < currentlySelectedDataObjects.size(); i++) {
            DataObject dataObj = currentlySelectedDataObjects.get(i);
            if (dataObj.getStatus() == Repository.DATA_STATE_EDITED) {
                continue;
            }

            if (getDataBoundComponent(cboAudioEffectChain).isChanged()) {
                dataObj.editSnapshotData();
                dataObj.setDataValue(Repository.AUDIO_EFFECT_CHAIN_ID, audioEffectChainId);
            }
            if (getDataBoundComponent(cbxRequiresAudioAttachment).isChanged()) {
                dataObj.editSnapshotData();
                // Starts from the string's stored byte so that only the audio bit changes. For
                // example, with the audio bit set and the box unchecked, the bit is cleared and
                // every other required-content bit is kept.
                byte requiredContent = generateRequiredContentBitMask(
                        dataObj.getDataValueByte(Repository.STRING_REQUIRED_CONTENT));
                dataObj.setDataValueByte(Repository.STRING_REQUIRED_CONTENT, requiredContent);
            }
        }

        LanguageSnapshot language = (LanguageSnapshot) cboLanguages.getSelectedItem();

        // audio files are only set when a single string is selected
        if (currentlySelectedDataObjects.size() == 1) {
            // A missing translation shows a message and returns false before the status loop, the
            // update events and setDataChanged(false). The string-level values written above stay
            // written and the view stays marked as changed.
            StringSnapshot stringSnapshot = (StringSnapshot) currentlySelectedDataObjects.get(0).getSnapshotData();
            DataObject translationDataObject = stringSnapshot.getTranslationDataObject(language.getQuickCode());
            if (translationDataObject == null) {
                ApplicationEngine
                        .getDesktop()
                        .outputMessageBox(
                                "Information", // -L-
                                "No " + language.getLanguageName() + " translation text exist yet. Audio can only be set if a translation text exist."); // -L- message
                return false;
            }

            translationDataObject.editSnapshotData();

            // A new dry id also recomputes the placeholder flag from the new content's folders,
            // where "" gives false, and resets the translation's audio content status byte to 0.
            if (getDataBoundComponent(txtDryContent).isChanged()) {

                translationDataObject.setDataValue(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID, dryContentId);
                boolean placeholder = isAudioContentPlaceholder(dryContentId);
                translationDataObject.setDataValueBool(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER, placeholder);

                translationDataObject.setDataValueByte(Repository.TRANSLATION_AUDIO_CONTENT_STATUS,
                        (byte) 0);
            }

            // A new processed id likewise resets the audio content status byte to 0, so choosing a
            // file clears a previously set status.
            if (getDataBoundComponent(txtProcessedContent).isChanged()) {
                translationDataObject.setDataValue(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID,
                        processedContentId);
                translationDataObject.setDataValueByte(Repository.TRANSLATION_AUDIO_CONTENT_STATUS,
                        (byte) 0);
            }
        }

        // Status
        String status = (String) cboAudioStatus.getSelectedItem();
        for (int i = 0; i < currentlySelectedDataObjects.size(); i++) {
            DataObject dataObj = currentlySelectedDataObjects.get(i);

            if (getDataBoundComponent(cboAudioStatus).isChanged()) {
                StringSnapshot stringSnapshot = (StringSnapshot) dataObj.getSnapshotData();
                DataObject translationDataObject = stringSnapshot.getTranslationDataObject(language.getQuickCode());
                if (translationDataObject != null) {
                    byte audioStatus = translationDataObject
                            .getDataValueByte(Repository.TRANSLATION_AUDIO_CONTENT_STATUS);

                    // Pending and Final replace the whole status byte with one value. None Set
                    // clears only the final and pending bits and keeps the others. An empty
                    // selection matches no branch, so the value read above is written back.
                    if (status.equals(STATUS_PENDING_AUDIO)) {
                        translationDataObject.editSnapshotData();
                        audioStatus = Repository.AUDIO_STATUS_PENDING_ORIGINAL_SAMPLE;
                    } else if (status.equals(STATUS_FINAL)) {
                        translationDataObject.editSnapshotData();
                        audioStatus = Repository.AUDIO_STATUS_FINAL_SAMPEL;
                    } else if (status.equals(STATUS_NORMAL_AUDIO)) {
                        translationDataObject.editSnapshotData();
                        audioStatus &= ~Repository.AUDIO_STATUS_FINAL_SAMPEL;
                        audioStatus &= ~Repository.AUDIO_STATUS_PENDING_ORIGINAL_SAMPLE;
                    }

                    translationDataObject.setDataValueByte(Repository.TRANSLATION_AUDIO_CONTENT_STATUS, audioStatus);

                    // Records all four audio fields of the translation in the center view's change
                    // log, even when only the status was edited here.
                    stringCenterView.updateChangeLog(translationDataObject.getDataId(),
                            Repository.TRANSLATION_AUDIO_CONTENT_STATUS);
                    stringCenterView.updateChangeLog(translationDataObject.getDataId(),
                            Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID);
                    stringCenterView.updateChangeLog(translationDataObject.getDataId(),
                            Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER);
                    stringCenterView.updateChangeLog(translationDataObject.getDataId(),
                            Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID);
                }
            }
        }

        // Update events are fired for the string objects, not the translations. This view's own
        // dataUpdated ignores them because refreshIfRequired only reacts to effect chain and
        // language types.
        for (int i = 0; i < currentlySelectedDataObjects.size(); i++) {
            DataObject dataObj = currentlySelectedDataObjects.get(i);
            DataController.fireDataUpdated(dataObj);
        }

        // Marks the rows as edited in the center view, clears this view's changed state so the
        // saved values are no longer pending, and returns focus to the center view.
        stringCenterView.setStringRowsEdited(currentlySelectedDataObjects);

        setDataChanged(false);
        stringCenterView.requestFocus();

        return true;
    }

    /**
     * Changes the audio bit only when the checkbox is flagged as changed; otherwise the given byte
     * is returned as it is.
     */
    private byte generateRequiredContentBitMask(byte requiredContent) {

        if (getDataBoundComponent(cbxRequiresAudioAttachment).isChanged()) {
            if (cbxRequiresAudioAttachment.isSelected()) {
                requiredContent |= Repository.REQUIRED_CONTENT_AUDIO;
            } else {
                requiredContent &= ~Repository.REQUIRED_CONTENT_AUDIO;
            }
        }

        return requiredContent;
    }

    /**
     * Collects the content for the given field across all selected strings in the current
     * language. Strings without a translation and ids DataController does not manage are skipped,
     * and the whole list, which may be empty, goes to ContentManager in one call.
     */
    private void playAudio(FieldDefinition audioField) {
        List<DataObject> contentDataObjects = new ArrayList<DataObject>();
        LanguageSnapshot language = (LanguageSnapshot) cboLanguages.getSelectedItem();

        for (int i = 0; i < currentlySelectedDataObjects.size(); i++) {
            StringSnapshot stringSnapshot = (StringSnapshot) currentlySelectedDataObjects.get(i).getSnapshotData();
            DataObject translationDataObject = stringSnapshot.getTranslationDataObject(language.getQuickCode());
            if (translationDataObject != null) {
                String contentDataId = translationDataObject.getDataValue(audioField);
                if (DataController.isDataObjectManaged(contentDataId)) {
                    DataObject contentDataObject = DataController.getDataObject(contentDataId);
                    contentDataObjects.add(contentDataObject);
                }
            }
        }

        ContentManager.openContent(contentDataObjects);
    }

    @Override
    public void populateDataComponents(List<DataObject> dataObjects) {
        super.populateDataComponents(dataObjects);

        // An empty selection disables and clears the bound components and returns before
        // populating is set.
        if (dataObjects.size() == 0) {
            setDataComponentsEnabled(false);
            clearDataBoundComponents();
            return;
        } else {
            setDataComponentsEnabled(true);
        }

        // Set before any control is filled and reset at the end; populateEffectChainComboBox keeps
        // it true in between.
        populating = true;
        
        DataObject dataObject = dataObjects.get(0);
        if (dataObject == null) {
            return;
        }

        // only if project changes
        if (!dataObject.getProjectId().equals(currentProjectId)) {
            currentProjectId = dataObject.getProjectId();
            populateLanguageComboBox();
            populateEffectChainComboBox();
        }

        // Taken from the first selected string only, and applied only in the single-selection
        // branch.
        String audioEffectChainId = dataObject.getDataValue(Repository.AUDIO_EFFECT_CHAIN_ID);

        // for string audio single
        if (dataObjects.size() == 1) {
            // The status always restarts at the blank entry, so saving without touching it leaves
            // the stored status alone.
            cboAudioStatus.setSelectedIndex(0);
            setAudioEffectChainSelected(audioEffectChainId);

            btnSelectDryAudio.setEnabled(true);
            btnSelectProcessedAudio.setEnabled(true);
            btnRemoveDryAudio.setEnabled(true);
            btnRemoveProcessedAudio.setEnabled(true);

            LanguageSnapshot language = (LanguageSnapshot) cboLanguages.getSelectedItem();
            StringSnapshot stringSnapshot = (StringSnapshot) currentlySelectedDataObjects.get(0).getSnapshotData();
            DataObject translationDataObject = stringSnapshot.getTranslationDataObject(language.getQuickCode());
            if (translationDataObject != null) {

                // The required-audio flag is stored on the string but is read only when a
                // translation exists; otherwise the checkbox keeps its previous state.
                byte requiredContent = dataObject.getDataValueByte(Repository.STRING_REQUIRED_CONTENT);
                // The box is ticked only when every bit of REQUIRED_CONTENT_AUDIO is set in the
                // stored byte.
                boolean selected = (requiredContent & Repository.REQUIRED_CONTENT_AUDIO) == Repository.REQUIRED_CONTENT_AUDIO;
                cbxRequiresAudioAttachment.setSelected(selected);

                String dryContentId = translationDataObject
                        .getDataValue(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID);
                setDryAudioContent(dryContentId);

                String processedContentId = translationDataObject
                        .getDataValue(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID);
                setProcessedAudioContent(processedContentId);

                boolean isAudioPlaceholder = translationDataObject
                        .getDataValueBool(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER);
                lblPlaceholderAudio.setVisible(isAudioPlaceholder);
            } else {
                txtDryContent.setText("");
                txtProcessedContent.setText("");
                dryContentId = "";
                processedContentId = "";
            }
        }
        // for string audio multiple
        else {
            // Several strings share one blank effect chain and status, and audio files can't be
            // chosen or removed. If the effect chain is flagged as changed, saving writes "" to
            // every selected string.
            cboAudioEffectChain.setSelectedIndex(0);
            cboAudioStatus.setSelectedIndex(0);

            btnSelectDryAudio.setEnabled(false);
            btnSelectProcessedAudio.setEnabled(false);
            btnRemoveDryAudio.setEnabled(false);
            btnRemoveProcessedAudio.setEnabled(false);

            txtDryContent.setText("");
            txtProcessedContent.setText("");
            dryContentId = "";
            processedContentId = "";
        }

        // Runs after the enabling above so that a missing edit right can override it.
        checkClientRights();

        // Filling the controls must not count as an edit, so the changed state is cleared last.
        setDataChanged(false);
        populating = false;
    }

    /**
     * Only disables controls and never enables any. cboLanguages and the play buttons are left as
     * they are, so a user without the right can still switch language and listen.
     */
    private void checkClientRights() {
        // disable editing when the user lacks the edit right
        if (!(ClientRights.isRightEnabled("String Audio View Editable"))) {
            btnSelectDryAudio.setEnabled(false);
            btnSelectProcessedAudio.setEnabled(false);
            btnRemoveDryAudio.setEnabled(false);
            btnRemoveProcessedAudio.setEnabled(false);
            cbxRequiresAudioAttachment.setEnabled(false);
            cboAudioStatus.setEnabled(false);
            cboAudioEffectChain.setEnabled(false);
        }
    }

    /**
     * Each select or remove action sets the text, flags the field as changed (the condition
     * saveData checks) and updates the id before calling saveData, because saveData reads
     * dryContentId or processedContentId. Processed files are browsed in the Processed folder
     * inside Audio. Removing sets the id to "", so saveData writes an empty id and a status of 0,
     * and for dry content a placeholder flag of false.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        super.actionPerformed(e);

        String actionCommand = e.getActionCommand();
        if (actionCommand.equals(ACTION_SELECT_DRY_AUDIO)) {
            DataObject folderDataObject = getAudioContentFolder("Audio");
            DataObject audioContent = selectAudioContent(folderDataObject, dryContentId);
            if (audioContent != null) {
                txtDryContent.setText(DataController.getPathInProject(audioContent));
                setDataBoundComponentChanged(txtDryContent, true);
                setDataChanged(true);
                dryContentId = audioContent.getDataId();
                // only dry audio can be a place holder
                boolean isPlaceholder = isAudioContentPlaceholder(dryContentId);
                lblPlaceholderAudio.setVisible(isPlaceholder);
                
                saveData();
            }
        } else if (actionCommand.equals(ACTION_SELECT_PROCESSED_AUDIO)) {
            DataObject folderDataObject = getAudioContentFolder("Processed");
            DataObject audioContent = selectAudioContent(folderDataObject, processedContentId);
            if (audioContent != null) {
                txtProcessedContent.setText(DataController.getPathInProject(audioContent));
                setDataBoundComponentChanged(txtProcessedContent, true);
                setDataChanged(true);
                processedContentId = audioContent.getDataId();
                
                saveData();
            }
        } else if (actionCommand.equals(ACTION_CHANGE_LANGUAGE)) {
            if (!populatingLanguages) {
                populateDataComponents(currentlySelectedDataObjects);
            }
        } else if (actionCommand.equals(ACTION_PLAY_DRY_AUDIO)) {
            playAudio(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID);
        } else if (actionCommand.equals(ACTION_PLAY_PROCESSED_AUDIO)) {
            playAudio(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID);
        } else if (actionCommand.equals(ACTION_REMOVE_DRY_AUDIO)) {
            txtDryContent.setText("");
            setDataBoundComponentChanged(txtDryContent, true);
            setDataChanged(true);
            dryContentId = "";
            
            saveData();
        } else if (actionCommand.equals(ACTION_REMOVE_PROCESSED_AUDIO)) {
            txtProcessedContent.setText("");
            setDataBoundComponentChanged(txtProcessedContent, true);
            setDataChanged(true);
            processedContentId = "";
            
            saveData();
        }
    }
}
