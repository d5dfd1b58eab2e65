/*
 * Supplies the icons, menus and command handling for folder nodes in the system tree. It keeps one
 * action menu and one action item list for each children data type a folder can hold, and picks
 * among them by the folder's children data type whenever a node is selected, drawn or
 * right-clicked. The constructor builds overlay icons first, then the action item lists, then the
 * menus, reading client rights once, so menu contents are fixed at construction. actionPerformed
 * receives every menu command, reads the selected tree nodes and routes the command either to
 * local helpers (folder status, inherit flags, deletion, exports) or to other managers and
 * wizards. Status changes and deletions go to the server as named Folder tasks, followed by a
 * blocking data refresh, and the string folder filter lives in a static field shared by all
 * instances.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.audioManager.AudioManager;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.exporters.windows.StringExporterWizard;
import com.galdevia.client.menuAndToolbar.ActionMenu;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.stringDataManager.StringDataManager;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.utils.Debug;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.windowsChildWindows.AddProjectLanguagesDialog;
import com.galdevia.client.windowsChildWindows.DeleteRecursivelyWindow;
import com.galdevia.client.wizard.stringImportWizard.StringImportWizard;
import com.galdevia.client.wizard.translationExportTemplateWizard.TranslationExportTemplateWizard;
import com.galdevia.client.wizard.translationExportWizard.TranslationExportWizard;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.AccessRights;
import com.galdevia.server.common.utilities.DataObjectUtil;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * One FolderNode serves folders of every children data type. The per-type menus and action lists
 * are all built in the constructor and later chosen by looking up the node's data id in
 * DataController. It registers itself as the ActionListener of every menu item it creates, so all
 * of those commands come back through actionPerformed.
 */
public class FolderNode extends NodeItem implements ActionListener {
    /**
     * Action command strings attached to menu items and action items. actionPerformed compares
     * most of them with equalsIgnoreCase and a few with equals. ACTION_GENERATE_BUILD also serves
     * as a prefix: the dynamic build generator items append a data id to it.
     */
    public static final String ACTION_EDIT_FOLDER = "edit_folder";
    public static final String ACTION_DELETE_FOLDER = "delete_folder";
    public static final String ACTION_ADD_GROUP = "add_group";
    public static final String ACTION_ADD_USER = "add_user";
    public static final String ACTION_ADD_DOMAIN = "add_domain";
    public static final String ACTION_ADD_PROJECT = "add_project";
    public static final String ACTION_ADD_LANGUAGE = "add_language";
    public static final String ACTION_ADD_LANGUAGES = "add_languages";
    public static final String ACTION_ADD_FONT = "add_font";
    public static final String ACTION_ADD_VIEW_TEMPLATE = "add_view_template";
    public static final String ACTION_ADD_VIEW_TEMPLATE_FOLDER = "add_view_template_folder";
    public static final String ACTION_ADD_STRING_FOLDER = "add_string_folder";
    public static final String ACTION_ADD_SUBTITLE = "add_subtitle";
    public static final String ACTION_ADD_EXPORT_TEMPLATE = "add_export";
    public static final String ACTION_ADD_EXPORT_TEMPLATE_FOLDER = "add_et_folder";
    public static final String ACTION_ADD_CUSTOM = "add_custom";
    public static final String ACTION_PASTE_STRINGS = "paste_strings";
    public static final String ACTION_GENERATE_BUILD = "generate_build";
    public static final String ACTION_SYNCHRONIZE_AUDIO_STRINGS = "synchronize_audio_strings";
    public static final String ACTION_SYNCHRONIZE_TEXTIMAGE_STRINGS = "synchronize_textimage_strings";
    public static final String ACTION_SET_COUNTER_PROJECT = "set_counter_project";
    public static final String ACTION_SET_COUNTER_FOLDER = "set_counter_folder";
    public static final String ACTION_ADD_STRING = "add_string";
    public static final String ACTION_ADD_BUILD_GENERATOR = "add_build_generator";
    public static final String ACTION_ADD_BUILD_GENERATOR_FOLDER = "add_build_generator_folder";
    public static final String ACTION_ADD_BUILD_FILE_TEMPLATE = "add_build_file_template";
    public static final String ACTION_ADD_BUILD_FILE_TEMPLATE_FOLDER = "add_file_template_folder";
    public static final String ACTION_ADD_DIALOGUE_CHARACTER = "add_character";
    public static final String ACTION_ADD_DIALOGUE_CHARACTER_FOLDER = "add_character_folder";
    public static final String ACTION_ADD_STRING_TYPE = "add_string_type";
    public static final String ACTION_ADD_AUDIO_EFFECT = "add_audio_effect";
    public static final String ACTION_ADD_AUDIO_EFFECT_CHAIN = "add_audio_effect_chain";
    public static final String ACTION_ADD_CONTENT = "add_content";
    public static final String ACTION_ADD_CONTENT_FOLDER = "add_content_folder";
    public static final String ACTION_GET_LATEST_CONTENT = "get_latest_content";
    public static final String ACTION_CHECK_UNUSED_AUDIO_CONTENT = "check_unused_audio_content";
    public static final String ACTION_TOGGLE_READY_FOR_TRANSLATION = "toggle_ready_for_translation";
    public static final String ACTION_TOGGLE_LOCK_SOURCE_LANGUAGE = "toggle_lock_source_language";
    public static final String ACTION_TOGGLE_INHERIT_DEFAULT_VALUES = "toggle_inherit_default_values";
    public static final String ACTION_EXPAND_ALL = "expand_all";
    public static final String ACTION_CALLAPSE_ALL = "collapse_all";
    public static final String ACTION_STRING_EXPORT = "stringexport";
    public static final String ACTION_STRING_IMPORT = "stringimport";
    public static final String ACTION_TRANSLATION_EXPORT = "translationexport";
    
    /**
     * Commands for creating nested group and user folders. Only the group and user folder menus
     * offer them.
     */
    public static final String ACTION_ADD_GROUP_FOLDER = "add_group_folder";
    public static final String ACTION_ADD_USER_FOLDER = "add_user_folder";
    
    /**
     * Commands of the Folder Filters submenu. setFolderFilterState maps each one to the
     * FOLDER_FILTER_ constant of the same meaning, and any unmatched command falls back to
     * FOLDER_FILTER_ALL.
     */
    public static final String ACTION_FOLDER_FILTER_ALL = "ff_all";
    public static final String ACTION_FOLDER_FILTER_READY_FOR_TRANSLATION = "ff_rft";
    public static final String ACTION_FOLDER_FILTER_NOT_READY_FOR_TRANSLATION = "ff_not_rft";
    public static final String ACTION_FOLDER_FILTER_WITH_SOURCE_LANGUAGE_LOCK = "ff_sll";
    public static final String ACTION_FOLDER_FILTER_WITH_NO_SOURCE_LANGUAGE_LOCK = "ff_no_ssl";
    
    /**
     * Icons made by stacking an overlay on a base resource. Most are assigned in the constructor
     * and are then handed to menu items, so each is created once per instance rather than per menu
     * refresh.
     */
    private ImageIcon nodeImageIconDeleteFolder;
    private ImageIcon nodeImageIconAddGroup;
    private ImageIcon nodeImageIconAddUser;
    private ImageIcon nodeImageIconAddDomain;
    private ImageIcon nodeImageIconAddProject;
    private ImageIcon nodeImageIconAddFont;
    private ImageIcon nodeImageIconAddViewTemplate;
    private ImageIcon nodeImageIconAddString;
    private ImageIcon nodeImageIconAddSubtitle;
    private ImageIcon nodeImageIconAddExport;
    private ImageIcon nodeImageIconAddCustom;
    private ImageIcon nodeImageIconAddBuildGenerator;
    private ImageIcon nodeImageIconAddBuildFileTemplate;
    private ImageIcon nodeImageIconAddDialogueCharacter;
    private ImageIcon nodeImageIconAddStringType;
    private ImageIcon nodeImageIconAddAudioEffect;
    private ImageIcon nodeImageIconAddAudioEffectChain;
    private ImageIcon nodeImageIconAddContent;
    private ImageIcon nodeImageIconSyncStrings;
    private ImageIcon nodeImageCheckUnusedAudioContent;
    
    /**
     * One action menu per children data type; getActionMenu picks the one to show for a folder. In
     * this class they are assigned only in initializePopupMenu.
     */
    protected ActionMenu menuFolderGroup;
    protected ActionMenu menuFolderUser;
    protected ActionMenu menuFolderDomain;
    protected ActionMenu menuFolderProject;
    protected ActionMenu menuFolderLanguage;
    protected ActionMenu menuFolderFont;
    protected ActionMenu menuFolderViewTemplate;
    protected ActionMenu menuFolderString;
    protected ActionMenu menuFolderSubtitle;
    protected ActionMenu menuFolderExport;
    protected ActionMenu menuFolderTranslationExport;
    protected ActionMenu menuFolderCustom;
    protected ActionMenu menuFolderBuildGenerator;
    protected ActionMenu menuFolderBuildFileTemplate;
    protected ActionMenu menuFolderDialogueCharacter;
    protected ActionMenu menuFolderStringType;
    protected ActionMenu menuFolderAudioEffect;
    protected ActionMenu menuFolderAudioEffectChain;
    protected ActionMenu menuFolderContent;
    
    /**
     * buildGeneratorSubMenu exists only when the Generate Builds right was on at construction and
     * is null otherwise. It is emptied and refilled each time a string folder's menu is refreshed.
     * stringFolderFiltersSubMenu is always created.
     */
    protected ActionMenu.ActionSubMenu buildGeneratorSubMenu;
    protected ActionMenu.ActionSubMenu stringFolderFiltersSubMenu;
    
    /**
     * Action item lists per children data type, filled by initializeActionItemsList and returned
     * by getActionItemsList. Every list except the translation export list gets edit and delete
     * entries where the flags allow, followed by its type-specific create entries;
     * initializeActionItemsList leaves the translation export list empty.
     */
    protected List<ActionItem> actionItemsFolderGroup = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderUser = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderDomain = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderProject = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderLanguage = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderFont = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderViewTemplate = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderString = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderSubtitle = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderExport = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderTranslationExport = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderCustom = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderBuildGenerator = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderBuildFileTemplate = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderDialogueCharacter = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderStringType = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderAudioEffect = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderAudioEffectChain = new ArrayList<ActionItem>();
    protected List<ActionItem> actionItemsFolderContent = new ArrayList<ActionItem>();
    
    /**
     * Icons for string and dialogue folders keyed by lock state. LockedForTranslation carries the
     * red overlay used for the not-ready flag, SourceLanguageLocked carries the lock overlay, and
     * LockedBoth carries both, stacked red first. getStringFolderIcon and
     * updateStringFolderLockStates read them.
     */
    private ImageIcon nodeImageIconDelete;
    private ImageIcon iconStringSourceLanguageLocked;
    private ImageIcon iconStringLockedForTranslation;
    private ImageIcon iconStringLockedBoth;
    private ImageIcon iconDialogueSourceLanguageLocked;
    private ImageIcon iconDialogueLockedForTranslation;
    private ImageIcon iconDialogueLockedBoth;
    
    /**
     * String folder menu items whose text, icon or visibility is rewritten for each selected
     * folder. Those added under a right stay null when that right was off, which is why the update
     * code checks them for null. The expand and collapse items are always created.
     */
    private ActionMenu.ActionMenuItem menuSourceLanguageLocked;
    private ActionMenu.ActionMenuItem menuLockedForTranslation;
    private ActionMenu.ActionMenuItem menuInheritDefaults;
    private ActionMenu.ActionMenuItem menuExpandAllStringFolders;
    private ActionMenu.ActionMenuItem menuCollapseAllStringFolders;
    private ActionMenu.ActionMenuItem menuCreateStringFolder;
    private ActionMenu.ActionMenuItem menuDeleteStringFolder;
    
    /**
     * Entries of the Folder Filters submenu. They are always created and behave as a radio group:
     * updateStringFolderFilterRadioButtons puts a bullet icon on the one matching
     * folderFilterState.
     */
    private ActionMenu.ActionMenuItem menuShowAllFolders;
    private ActionMenu.ActionMenuItem menuOnlyShowReadyForTranslation;
    private ActionMenu.ActionMenuItem menuOnlyShowNotReadyForTranslation;
    private ActionMenu.ActionMenuItem menuOnlyShowSourceLanguageLocked;
    private ActionMenu.ActionMenuItem menuOnlyShowNoSourceLanguageLock;
    
    /**
     * Filter codes stored in folderFilterState, where 0 means no filtering. Code elsewhere reads
     * the current code through getFolderFilterState.
     */
    public static final int FOLDER_FILTER_ALL = 0;
    public static final int FOLDER_FILTER_READY_FOR_TRANSLATION = 1;
    public static final int FOLDER_FILTER_NOT_READY_FOR_TRANSLATION = 2;
    public static final int FOLDER_FILTER_WITH_SOURCE_LANGUAGE_LOCK = 3;
    public static final int FOLDER_FILTER_WITH_NO_SOURCE_LANGUAGE_LOCK = 4;
    
    /**
     * Static, so one filter value applies to every FolderNode instance and outlives any single
     * instance. It changes only in setFolderFilterState.
     */
    private static int folderFilterState = FOLDER_FILTER_ALL;
    
    /**
     * Icons are created before initializeActionItemsList and initializePopupMenu run, because both
     * initializers read them; swapping the order would hand null icons to the items. Both
     * initializers are protected and called from here, so an override in a subclass runs before
     * that subclass's own field initializers.
     */
    public FolderNode() {
        super(ResourceManager.RES_ICON_FOLDER);

        // Add new and delete icons
        nodeImageIconDeleteFolder = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
        nodeImageIconAddGroup = createOverlayIcon(ResourceManager.RES_ICON_GROUP, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddUser = createOverlayIcon(ResourceManager.RES_ICON_USER, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddDomain = createOverlayIcon(ResourceManager.RES_ICON_DOMAIN, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddProject = createOverlayIcon(ResourceManager.RES_ICON_PROJECT, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddFont = createOverlayIcon(ResourceManager.RES_ICON_FONT, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddViewTemplate = createOverlayIcon(ResourceManager.RES_ICON_CUSTOMIZE_COLUMNS, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddString = createOverlayIcon(ResourceManager.RES_ICON_STRING, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddSubtitle = createOverlayIcon(ResourceManager.RES_ICON_SUBTITLE, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddExport = createOverlayIcon(ResourceManager.RES_ICON_EXPORT, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddCustom = createOverlayIcon(ResourceManager.RES_ICON_CUSTOM, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddBuildGenerator = createOverlayIcon(ResourceManager.RES_ICON_BUILD_EXPORTER, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddBuildFileTemplate = createOverlayIcon(ResourceManager.RES_ICON_BUILD_EXPORTER_FT, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddDialogueCharacter = createOverlayIcon(ResourceManager.RES_ICON_CHARACTER_MALE, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddAudioEffect = createOverlayIcon(ResourceManager.RES_ICON_AUDIO_EFFECT, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddAudioEffectChain = createOverlayIcon(ResourceManager.RES_ICON_AUDIO_EFFECT_CHAIN, ResourceManager.RES_ICON_OVERLAY_ADD);
        nodeImageIconAddContent = createOverlayIcon(ResourceManager.RES_ICON_CONTENT, ResourceManager.RES_ICON_OVERLAY_ADD);

        // Both synchronize menu items share nodeImageIconSyncStrings. The unused audio content
        // check uses the red-overlay content icon.
        nodeImageIconSyncStrings = createOverlayIcon(ResourceManager.RES_ICON_STRING, ResourceManager.RES_ICON_OVERLAY_GREEN);
        nodeImageCheckUnusedAudioContent = createOverlayIcon(ResourceManager.RES_ICON_CONTENT, ResourceManager.RES_ICON_OVERLAY_RED);

        // Built from the same two resources as nodeImageIconDeleteFolder. The action item lists
        // use this icon, while the menus use nodeImageIconDeleteFolder.
        nodeImageIconDelete = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
        
        // imageIcon is reused in steps. The two single-overlay icons are made from the plain
        // string folder icon; then imageIcon is replaced by the red-overlay version, and the lock
        // overlay is stacked on that to form iconStringLockedBoth.
        ImageIcon imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_STRING);
        iconStringLockedForTranslation = createOverlayIcon(imageIcon, ResourceManager.RES_ICON_OVERLAY_RED);
        iconStringSourceLanguageLocked = createOverlayIcon(imageIcon, ResourceManager.RES_ICON_LOCKED_OVERLAY);
        imageIcon = createOverlayIcon(imageIcon, ResourceManager.RES_ICON_OVERLAY_RED);
        iconStringLockedBoth = createOverlayIcon(imageIcon, ResourceManager.RES_ICON_LOCKED_OVERLAY);
        
        // The dialogue folder icons repeat the same three-step stacking on the dialogue folder
        // resource.
        imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_DIALOGUE);
        iconDialogueLockedForTranslation = createOverlayIcon(imageIcon, ResourceManager.RES_ICON_OVERLAY_RED);
        iconDialogueSourceLanguageLocked = createOverlayIcon(imageIcon, ResourceManager.RES_ICON_LOCKED_OVERLAY);
        imageIcon = createOverlayIcon(imageIcon, ResourceManager.RES_ICON_OVERLAY_RED);
        iconDialogueLockedBoth = createOverlayIcon(imageIcon, ResourceManager.RES_ICON_LOCKED_OVERLAY);
        
        // Create the list of actions for each of the node types
        initializeActionItemsList();
        initializePopupMenu();
    }
    
    /**
     * Rights are read once here, so later changes in ClientRights do not alter these lists until a
     * new FolderNode is built. Group, user, domain and project folders always get edit and delete
     * entries regardless of rights. The other types use the edit and delete rights of their own
     * area. Each block builds a fresh overlay icon instead of reusing the icon fields set in the
     * constructor.
     */
    protected void initializeActionItemsList() {
    	boolean editProjectFoldersRight = ClientRights.isRightEnabled("Edit Project Folders");
        boolean deleteProjectFoldersRight = ClientRights.isRightEnabled("Delete Project Folders");
        boolean editStringFoldersRight = ClientRights.isRightEnabled("Edit String Folders");
        boolean deleteStringFoldersRight = ClientRights.isRightEnabled("Delete String Folders");
        boolean editContentFoldersRight = ClientRights.isRightEnabled("Edit Content Folders");
        boolean deleteContentFoldersRight = ClientRights.isRightEnabled("Delete Content Folders");
        boolean editBuildGeneratorFoldersRight = ClientRights.isRightEnabled("Edit Build Generator Folders");
        boolean deleteBuildGeneratorFoldersRight = ClientRights.isRightEnabled("Delete Build Generator Folders");
        boolean editViewTemplateFoldersRight = ClientRights.isRightEnabled("Edit View Template Folders");
        boolean deleteViewTemplateFoldersRight = ClientRights.isRightEnabled("Delete View Template Folders");
    	
        // Group Folders
        createDefaultActionItems(actionItemsFolderGroup, true, true);
        // The create entry is appended after the default edit and delete entries, so it always
        // comes last in the list.
        ImageIcon imageIcon = createOverlayIcon(ResourceManager.RES_ICON_GROUP, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderGroup.add(new ActionItem(imageIcon, "Create new Group", ACTION_ADD_GROUP, 3));

        // User Folders
        createDefaultActionItems(actionItemsFolderUser, true, true);
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_USER, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderUser.add(new ActionItem(imageIcon, "Create new User", ACTION_ADD_USER, 3));

        // Domain Folders
        createDefaultActionItems(actionItemsFolderDomain, true, true);
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_DOMAIN, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderDomain.add(new ActionItem(imageIcon, "Create new Domain", ACTION_ADD_DOMAIN, 3));

        // Project Folders
        createDefaultActionItems(actionItemsFolderProject, true, true);
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_PROJECT, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderProject.add(new ActionItem(imageIcon, "Create new Project", ACTION_ADD_PROJECT, 3));

        // Language Folders
        createDefaultActionItems(actionItemsFolderLanguage, editProjectFoldersRight, deleteProjectFoldersRight);
        // Language, font, subtitle, export, custom, character, string type, audio effect and
        // effect chain folders are all gated by the project folder rights.
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_LANGUAGE, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderLanguage.add(new ActionItem(imageIcon, "Add Language(s) to Project", ACTION_ADD_LANGUAGES, 3));

        // Font Folders
        createDefaultActionItems(actionItemsFolderFont, editProjectFoldersRight, deleteProjectFoldersRight);
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_FONT, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderFont.add(new ActionItem(imageIcon, "Create new Font", ACTION_ADD_FONT, 3));

        // View Template Folders
        createDefaultActionItems(actionItemsFolderViewTemplate, editViewTemplateFoldersRight, deleteViewTemplateFoldersRight);
        // View template folders offer two creates: a nested view template folder and a view
        // template.
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_FOLDER, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderViewTemplate.add(new ActionItem(imageIcon, "Create new View Template Folder", ACTION_ADD_VIEW_TEMPLATE_FOLDER, 3));
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_CUSTOMIZE_COLUMNS, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderViewTemplate.add(new ActionItem(imageIcon, "Create new View Template", ACTION_ADD_VIEW_TEMPLATE, 3));
        
        // String Folders
        createDefaultActionItems(actionItemsFolderString, editStringFoldersRight, deleteStringFoldersRight);
        // String folders offer a child string folder and a new string placed in this folder, both
        // gated only by the string folder rights passed above.
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_FOLDER, ResourceManager.RES_ICON_OVERLAY_ADD); 
        actionItemsFolderString.add(new ActionItem(imageIcon, "Create new String Folder", ACTION_ADD_STRING_FOLDER, 3));
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_STRING, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderString.add(new ActionItem(imageIcon, "Add new string to this Folder", ACTION_ADD_STRING, 3));

        // Subtitle Folders
        createDefaultActionItems(actionItemsFolderSubtitle, editProjectFoldersRight, deleteProjectFoldersRight);
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_SUBTITLE, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderSubtitle.add(new ActionItem(imageIcon, "Create new Subtitle", ACTION_ADD_SUBTITLE, 3));

        // Export Template Folders
        createDefaultActionItems(actionItemsFolderExport, editProjectFoldersRight, deleteProjectFoldersRight);
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_FOLDER, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderExport.add(new ActionItem(imageIcon, "Create new Export Template Folder", ACTION_ADD_EXPORT_TEMPLATE_FOLDER, 3));
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_EXPORT, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderExport.add(new ActionItem(imageIcon, "Create new Export Template", ACTION_ADD_EXPORT_TEMPLATE, 3));

        // Custom Field Folders
        createDefaultActionItems(actionItemsFolderCustom, editProjectFoldersRight, deleteProjectFoldersRight);
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_CUSTOM, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderCustom.add(new ActionItem(imageIcon, "Create new Custom Field", ACTION_ADD_CUSTOM, 3));

        // Build Generator Folders
        createDefaultActionItems(actionItemsFolderBuildGenerator, editBuildGeneratorFoldersRight, deleteBuildGeneratorFoldersRight);
        // Build generator folders and build file template folders share the build generator folder
        // rights.
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_FOLDER_BUILD_GENERATOR, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderBuildGenerator.add(new ActionItem(imageIcon, "Create new Build Generator Folder", ACTION_ADD_BUILD_GENERATOR_FOLDER, 3));
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_BUILD_EXPORTER, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderBuildGenerator.add(new ActionItem(imageIcon, "Create new Build Generator", ACTION_ADD_BUILD_GENERATOR, 3));

        // Build File Template Folders
        createDefaultActionItems(actionItemsFolderBuildFileTemplate, editBuildGeneratorFoldersRight, deleteBuildGeneratorFoldersRight);
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_FOLDER_BUILD_FT, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderBuildFileTemplate.add(new ActionItem(imageIcon, "Create Shared Build File Template Folder", ACTION_ADD_BUILD_FILE_TEMPLATE_FOLDER, 3));
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_BUILD_EXPORTER_FT, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderBuildFileTemplate.add(new ActionItem(imageIcon, "Create Shared Build File Template", ACTION_ADD_BUILD_FILE_TEMPLATE, 3));
        
        // Dialogue Character Folders
        createDefaultActionItems(actionItemsFolderDialogueCharacter, editProjectFoldersRight, deleteProjectFoldersRight);
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_CHARACTER_MALE, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderDialogueCharacter.add(new ActionItem(imageIcon, "Create new Character", ACTION_ADD_DIALOGUE_CHARACTER, 3));
        
        // String Type Folders
        createDefaultActionItems(actionItemsFolderStringType, editProjectFoldersRight, false);
        // The delete flag passed above is fixed to false, so string type folders never get a
        // Delete entry in their action list. Their popup menu uses the Delete String Type Folders
        // right instead.
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_STRING_TYPE, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderStringType.add(new ActionItem(imageIcon, "Create new String Type", ACTION_ADD_STRING_TYPE, 3));
        
        // Audio Effect Folders
        createDefaultActionItems(actionItemsFolderAudioEffect, editProjectFoldersRight, deleteProjectFoldersRight);
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_AUDIO_EFFECT, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderAudioEffect.add(new ActionItem(imageIcon, "Create new Audio Effect", ACTION_ADD_AUDIO_EFFECT, 3));

        // Audio Effect Chain Folders
        createDefaultActionItems(actionItemsFolderAudioEffectChain, editProjectFoldersRight, deleteProjectFoldersRight);
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_AUDIO_EFFECT_CHAIN, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderAudioEffectChain.add(new ActionItem(imageIcon, "Create new Audio Effect Chain", ACTION_ADD_AUDIO_EFFECT_CHAIN, 3));
 
        // Content Folders
        createDefaultActionItems(actionItemsFolderContent, editContentFoldersRight, deleteContentFoldersRight);
        imageIcon = createOverlayIcon(ResourceManager.RES_ICON_CONTENT, ResourceManager.RES_ICON_OVERLAY_ADD);
        actionItemsFolderContent.add(new ActionItem(imageIcon, "Add Content", ACTION_ADD_CONTENT, 3));
    }
    
    /**
     * Appends up to two entries, edit (with the node's own icon) and then delete. With both flags
     * false the list is left unchanged, so only the type-specific create items follow.
     */
    private void createDefaultActionItems(List<ActionItem> actionItemsList, boolean editFolderEnabled, boolean deleteFolderEnabled) {
        if (editFolderEnabled) actionItemsList.add(new ActionItem(nodeImageIcon, "Edit this Folder", ACTION_EDIT_FOLDER, 2));
        if (deleteFolderEnabled) actionItemsList.add(new ActionItem(nodeImageIconDelete, "Delete this Folder", ACTION_DELETE_FOLDER, 4));
    }
    
    /**
     * Builds one ActionMenu per children data type, each titled Action with mnemonic A. Like the
     * action list builder, it captures rights once. The group, user, domain and project menus get
     * full edit and delete items unconditionally. The string folder menu is assembled item by item
     * from separate rights, and its variable items keep their references so
     * updateStringFolderMenuItems can relabel or hide them. For deletion, export folders use the
     * Delete Export & Import Folders right and string type folders use the Delete String Type
     * Folders right.
     */
    protected void initializePopupMenu() {
        boolean editProjectFoldersRight = ClientRights.isRightEnabled("Edit Project Folders");
        boolean deleteProjectFoldersRight = ClientRights.isRightEnabled("Delete Project Folders");
        boolean editStringFoldersRight = ClientRights.isRightEnabled("Edit String Folders");
        boolean deleteStringFoldersRight = ClientRights.isRightEnabled("Delete String Folders");
        boolean editContentFoldersRight = ClientRights.isRightEnabled("Edit Content Folders");
        boolean deleteContentFoldersRight = ClientRights.isRightEnabled("Delete Content Folders");
        boolean editBuildGeneratorFoldersRight = ClientRights.isRightEnabled("Edit Build Generator Folders");
        boolean deleteBuildGeneratorFoldersRight = ClientRights.isRightEnabled("Delete Build Generator Folders");
        boolean editViewTemplateFoldersRight = ClientRights.isRightEnabled("Edit View Template Folders");
        boolean deleteViewTemplateFoldersRight = ClientRights.isRightEnabled("Delete View Template Folders");
        boolean deleteStringTypeFoldersRight = ClientRights.isRightEnabled("Delete String Type Folders");
        boolean deleteExportFoldersRight = ClientRights.isRightEnabled("Delete Export & Import Folders");

        menuFolderGroup = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderUser = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderDomain = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderProject = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderLanguage = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderFont = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderViewTemplate = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderString = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderSubtitle = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderExport = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderTranslationExport = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderCustom = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderBuildGenerator = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderBuildFileTemplate = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderDialogueCharacter = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderStringType = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderAudioEffect = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderAudioEffectChain = new ActionMenu("Action", KeyEvent.VK_A);
        menuFolderContent = new ActionMenu("Action", KeyEvent.VK_A);

        // getMenuShortcutKeyMask supplies the platform's menu shortcut modifier, so N with that
        // modifier opens New Group. The user and string menus bind the same stroke for their own
        // create items.
        menuFolderGroup.addMenuItem("New Group...", ACTION_ADD_GROUP, this, nodeImageIconAddGroup, KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 3);
        menuFolderGroup.addMenuItem("New Group Folder...", ACTION_ADD_GROUP_FOLDER, this, ResourceManager.RES_ICON_FOLDER_GROUP, null, 3);
        menuFolderGroup.addSeparator();
        createGeneralFolderMenus(menuFolderGroup, true, true);

        menuFolderUser.addMenuItem("New User...", ACTION_ADD_USER, this, nodeImageIconAddUser, KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 3);
        menuFolderUser.addMenuItem("New User Folder...", ACTION_ADD_USER_FOLDER, this, ResourceManager.RES_ICON_FOLDER_USER, null, 3);
        menuFolderUser.addSeparator();
        createGeneralFolderMenus(menuFolderUser, true, true);

        menuFolderDomain.addMenuItem("New Domain...", ACTION_ADD_DOMAIN, this, nodeImageIconAddDomain, null, 3);
        menuFolderDomain.addSeparator();
        createGeneralFolderMenus(menuFolderDomain, true, true);

        menuFolderProject.addMenuItem("New Project...", ACTION_ADD_PROJECT, this, nodeImageIconAddProject, null, 3);
        menuFolderProject.addSeparator();
        createGeneralFolderMenus(menuFolderProject, true, true);

        menuFolderLanguage.addMenuItem("Add Languages to Project...", ACTION_ADD_LANGUAGES, this, ResourceManager.getResource(ResourceManager.RES_ICON_LANGUAGE), null, 3);
        menuFolderLanguage.addSeparator();
        createGeneralFolderMenus(menuFolderLanguage, editProjectFoldersRight, deleteProjectFoldersRight);

        menuFolderFont.addMenuItem("New Font...", ACTION_ADD_FONT, this, nodeImageIconAddFont, null, 3);
        menuFolderFont.addSeparator();
        createGeneralFolderMenus(menuFolderFont, editProjectFoldersRight, deleteProjectFoldersRight);

        menuFolderViewTemplate.addMenuItem("New View Template...", ACTION_ADD_VIEW_TEMPLATE, this, nodeImageIconAddViewTemplate, null, 3);
        menuFolderViewTemplate.addMenuItem("New View Template Folder...", ACTION_ADD_VIEW_TEMPLATE_FOLDER, this, ResourceManager.RES_ICON_FOLDER, null, 3);
        menuFolderViewTemplate.addSeparator();
        createGeneralFolderMenus(menuFolderViewTemplate, editViewTemplateFoldersRight, deleteViewTemplateFoldersRight);
        
        
        // New String and New String Folder require the Create Strings right. Without it,
        // menuCreateStringFolder stays null and updateStringFolderMenuItems skips relabelling it.
        if (ClientRights.isRightEnabled("Create Strings")) {
	        menuFolderString.addMenuItem("New String...", ACTION_ADD_STRING, this, nodeImageIconAddString, KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 3);
	        menuCreateStringFolder = menuFolderString.addMenuItem("New String Folder...", ACTION_ADD_STRING_FOLDER, this, ResourceManager.RES_ICON_FOLDER_STRING, null, 3);
	        menuFolderString.addSeparator();
        }

        // The build generator submenu starts empty. Its entries are generated per folder from the
        // project's build module every time the string folder menu is refreshed.
        if (ClientRights.isRightEnabled("Generate Builds")) {
            buildGeneratorSubMenu = menuFolderString.createSubMenu("Run Build Generator", ResourceManager.RES_ICON_BUILD_EXPORTER_FT);
            menuFolderString.addSeparator();
        }
        // emptyIcon is a typed null, which selects the addMenuItem overload that takes an
        // ImageIcon. These items show no icon.
        ImageIcon emptyIcon = null;
        menuExpandAllStringFolders = menuFolderString.addMenuItem("Expand All Child Folders", ACTION_EXPAND_ALL, this, emptyIcon, null, 0);
        menuCollapseAllStringFolders = menuFolderString.addMenuItem("Collapse All Child Folders", ACTION_CALLAPSE_ALL, this, emptyIcon, null, 0);
        menuFolderString.addSeparator();

        // The filter submenu is always present. Its five items mark the active filter only through
        // their icons, which updateStringFolderFilterRadioButtons refreshes.
        stringFolderFiltersSubMenu = menuFolderString.createSubMenu("Folder Filters", ResourceManager.RES_ICON_FOLDER);
        menuShowAllFolders = stringFolderFiltersSubMenu.addMenuItem("Show All Folders", ACTION_FOLDER_FILTER_ALL, this, emptyIcon, null, 0);
        menuOnlyShowReadyForTranslation = stringFolderFiltersSubMenu.addMenuItem("Folders Ready for translation", ACTION_FOLDER_FILTER_READY_FOR_TRANSLATION, this, emptyIcon, null, 0);
        menuOnlyShowNotReadyForTranslation = stringFolderFiltersSubMenu.addMenuItem("Folders Not Ready for Translation", ACTION_FOLDER_FILTER_NOT_READY_FOR_TRANSLATION, this, emptyIcon, null, 0);
        menuOnlyShowSourceLanguageLocked = stringFolderFiltersSubMenu.addMenuItem("Folders With Source Language Lock", ACTION_FOLDER_FILTER_WITH_SOURCE_LANGUAGE_LOCK, this, emptyIcon, null, 0);
        menuOnlyShowNoSourceLanguageLock = stringFolderFiltersSubMenu.addMenuItem("Folders With No Source Language Lock", ACTION_FOLDER_FILTER_WITH_NO_SOURCE_LANGUAGE_LOCK, this, emptyIcon, null, 0);

        // The lock items are created with the icon of the locking state.
        // updateStringFolderLockStates replaces their text and icon for each folder, so the labels
        // set here last only until the first update.
        if (ClientRights.isRightEnabled("Change Folder Ready For Translation")) {
            menuLockedForTranslation = menuFolderString.addMenuItem("Set Ready for Translation...", ACTION_TOGGLE_READY_FOR_TRANSLATION, this, iconStringLockedForTranslation, null, 2);
        }

        if (ClientRights.isRightEnabled("Change Folder Source Language Lock")) {
            menuSourceLanguageLocked = menuFolderString.addMenuItem("Lock Source Language Strings...", ACTION_TOGGLE_LOCK_SOURCE_LANGUAGE, this, iconStringSourceLanguageLocked, null, 2);
            menuFolderString.addSeparator();
        }
        
        // Toggling inherit default values is gated by the Edit String Folders right, not by a
        // dedicated right.
        if (editStringFoldersRight) {
            menuInheritDefaults = menuFolderString.addMenuItem("Set Inherit Default Values...", ACTION_TOGGLE_INHERIT_DEFAULT_VALUES, this, ResourceManager.RES_ICON_FOLDER, null, 2);
            menuFolderString.addSeparator();
        }

        // Both synchronize items carry the same green-overlay icon. actionPerformed tells them
        // apart only by the task name it passes to StringDataManager.synchronizeStrings.
        if (ClientRights.isRightEnabled("Synchronize Strings")) {
        	menuFolderString.addMenuItem("Synchronize Strings with Audio Content...", ACTION_SYNCHRONIZE_AUDIO_STRINGS, this, nodeImageIconSyncStrings, null, 1);
            menuFolderString.addMenuItem("Synchronize Strings with Text Image Content...", ACTION_SYNCHRONIZE_TEXTIMAGE_STRINGS, this, nodeImageIconSyncStrings, null, 1);
            menuFolderString.addSeparator();
        }

        // The project counter and the folder counter are gated by separate rights. Only the folder
        // counter item adds a closing separator.
        if (ClientRights.isRightEnabled("Change Project Counter")) {
            menuFolderString.addMenuItem("Set Project Counter Variable...", ACTION_SET_COUNTER_PROJECT, this, ResourceManager.RES_ICON_PROJECT, null, 2);
        }

        if (ClientRights.isRightEnabled("Change Folder Counter")) {
            menuFolderString.addMenuItem("Set Folder Counter Variable...", ACTION_SET_COUNTER_FOLDER, this, ResourceManager.RES_ICON_FOLDER, null, 2);
            menuFolderString.addSeparator();
        }

        if (ClientRights.isRightEnabled("Export Strings")) {
        	menuFolderString.addMenuItem("Export Strings...", ACTION_STRING_EXPORT, this, ResourceManager.RES_ICON_EXPORT, null, 1);
        }

        if (ClientRights.isRightEnabled("Import Strings")) {
	        menuFolderString.addMenuItem("Import Strings...", ACTION_STRING_IMPORT, this, ResourceManager.RES_ICON_PENDING_IMPORT, null, 3);
        }

        // One separator closes the import and export pair whenever either of them was added, so no
        // separator is added when both are absent.
        if (ClientRights.isRightEnabled("Import Strings") || ClientRights.isRightEnabled("Export Strings")) {
        	menuFolderString.addSeparator();
        }

        if (ClientRights.isRightEnabled("Export Translations")) {
        	menuFolderString.addMenuItem("Export Translations...", ACTION_TRANSLATION_EXPORT, this, ResourceManager.RES_ICON_EXPORT, null, 1);
        	menuFolderString.addSeparator();
        }
        
        // Passing false twice adds only the reduced copy, paste and refresh group, without Delete
        // or Edit. Those two are added below by hand so the Delete item can be kept in
        // menuDeleteStringFolder and hidden per folder. Delete needs both the edit and the delete
        // string folder rights, which matches createGeneralFolderMenus.
        createGeneralFolderMenus(menuFolderString, false, false);
        if (editStringFoldersRight) {
            if (deleteStringFoldersRight) {
                menuDeleteStringFolder = menuFolderString.addMenuItem("Delete Folder...", ACTION_DELETE_FOLDER, this, nodeImageIconDeleteFolder, null, 4);
            }
            menuFolderString.addMenuItem("Edit Folder...", ACTION_EDIT_FOLDER, this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 2);
        }

        menuFolderSubtitle.addMenuItem("New Subtitle...", ACTION_ADD_SUBTITLE, this, nodeImageIconAddSubtitle, null, 3);
        menuFolderSubtitle.addSeparator();
        createGeneralFolderMenus(menuFolderSubtitle, editProjectFoldersRight, deleteProjectFoldersRight);

        menuFolderExport.addMenuItem("New Export Template Folder...", ACTION_ADD_EXPORT_TEMPLATE_FOLDER, this, ResourceManager.RES_ICON_FOLDER, null, 3);
        menuFolderExport.addMenuItem("New Export Template...", ACTION_ADD_EXPORT_TEMPLATE, this, nodeImageIconAddExport, null, 3);
        menuFolderExport.addSeparator();
        createGeneralFolderMenus(menuFolderExport, editProjectFoldersRight, deleteExportFoldersRight);

        // Translation export folders get no create item, only the general folder items.
        createGeneralFolderMenus(menuFolderTranslationExport, editProjectFoldersRight, deleteProjectFoldersRight);

        menuFolderCustom.addMenuItem("New Custom Field...", ACTION_ADD_CUSTOM, this, nodeImageIconAddCustom, null, 3);
        menuFolderCustom.addSeparator();
        createGeneralFolderMenus(menuFolderCustom, editProjectFoldersRight, deleteProjectFoldersRight);

        menuFolderBuildGenerator.addMenuItem("New Build Generator...", ACTION_ADD_BUILD_GENERATOR, this, nodeImageIconAddBuildGenerator, null, 3);
        menuFolderBuildGenerator.addMenuItem("New Build Generator Folder...", ACTION_ADD_BUILD_GENERATOR_FOLDER, this, ResourceManager.RES_ICON_FOLDER_BUILD_GENERATOR, null, 3);
        menuFolderBuildGenerator.addSeparator();
        createGeneralFolderMenus(menuFolderBuildGenerator, editBuildGeneratorFoldersRight, deleteBuildGeneratorFoldersRight);

        // The build file template menu offers a shared template and a nested template folder. Its
        // rights come from the build generator area.
        menuFolderBuildFileTemplate.addMenuItem("New Shared Build File Tempalte...", ACTION_ADD_BUILD_FILE_TEMPLATE, this, nodeImageIconAddBuildFileTemplate, null, 3);
        menuFolderBuildFileTemplate.addMenuItem("New Shared Build File Temaplte Folder...", ACTION_ADD_BUILD_FILE_TEMPLATE_FOLDER, this, ResourceManager.RES_ICON_FOLDER_BUILD_FT, null, 3);
        menuFolderBuildFileTemplate.addSeparator();
        createGeneralFolderMenus(menuFolderBuildFileTemplate, editBuildGeneratorFoldersRight, deleteBuildGeneratorFoldersRight);

        menuFolderDialogueCharacter.addMenuItem("New Character...", ACTION_ADD_DIALOGUE_CHARACTER, this, nodeImageIconAddDialogueCharacter, null, 3);
        menuFolderDialogueCharacter.addMenuItem("New Character Folder...", ACTION_ADD_DIALOGUE_CHARACTER_FOLDER, this, ResourceManager.RES_ICON_FOLDER_CHARACTERS, null, 3);
        menuFolderDialogueCharacter.addSeparator();
        createGeneralFolderMenus(menuFolderDialogueCharacter, editProjectFoldersRight, deleteProjectFoldersRight);

        menuFolderStringType.addMenuItem("New String Type...", ACTION_ADD_STRING_TYPE, this, nodeImageIconAddStringType, null, 3);
        menuFolderStringType.addSeparator();
        createGeneralFolderMenus(menuFolderStringType, editProjectFoldersRight, deleteStringTypeFoldersRight);
        
        menuFolderAudioEffect.addMenuItem("New Audio Effect...", ACTION_ADD_AUDIO_EFFECT, this, nodeImageIconAddAudioEffect, null, 3);
        menuFolderAudioEffect.addSeparator();
        createGeneralFolderMenus(menuFolderAudioEffect, editProjectFoldersRight, deleteProjectFoldersRight);

        menuFolderAudioEffectChain.addMenuItem("New Audio Effect Chain...", ACTION_ADD_AUDIO_EFFECT_CHAIN, this, nodeImageIconAddAudioEffectChain, null, 3);
        menuFolderAudioEffectChain.addSeparator();
        createGeneralFolderMenus(menuFolderAudioEffectChain, editProjectFoldersRight, deleteProjectFoldersRight);

        // Besides creation, the content menu offers revision retrieval and an unused audio check.
        // The check runs on the first selected folder only, while Get Latest Revision uses every
        // selected node.
        menuFolderContent.addMenuItem("Add Content...", ACTION_ADD_CONTENT, this, nodeImageIconAddContent, null, 3);
        menuFolderContent.addMenuItem("Create Content Folder...", ACTION_ADD_CONTENT_FOLDER, this, ResourceManager.RES_ICON_FOLDER_CONTENT, null, 3);
        menuFolderContent.addMenuItem("Get Latest Revision...", ACTION_GET_LATEST_CONTENT, this, ResourceManager.RES_ICON_GET_CONTENT, null, 2);
        menuFolderContent.addMenuItem("Check for unused Audio Content", ACTION_CHECK_UNUSED_AUDIO_CONTENT, this, nodeImageCheckUnusedAudioContent, null, 2);
        menuFolderContent.addSeparator();
        createGeneralFolderMenus(menuFolderContent, editContentFoldersRight, deleteContentFoldersRight);
    }
    
    /**
     * With editing allowed, it adds the copy, paste and refresh group with its full flags, then
     * Delete (only if deletion is also allowed), then Edit with the shortcut modifier plus E.
     * Without editing it adds just the reduced group, so a delete right on its own never shows
     * Delete.
     */
    private void createGeneralFolderMenus(ActionMenu menu, boolean editFolderEnabled, boolean deleteFolderEnabled) {
        if (editFolderEnabled) {
            createCopyAndPasteRefreshMenuItems(menu, false, true, true, true);
            if (deleteFolderEnabled) menu.addMenuItem("Delete Folder...", ACTION_DELETE_FOLDER, this, nodeImageIconDeleteFolder, null, 4);
            menu.addMenuItem("Edit Folder...", ACTION_EDIT_FOLDER, this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 2);
        } else createCopyAndPasteRefreshMenuItems(menu, false, false, false, true);
    }

    /**
     * Adds a New submenu with a separator after it in the parent menu, and returns the submenu for
     * the caller to fill.
     */
    protected ActionMenu.ActionSubMenu createNewSubMenu(ActionMenu menu) {
        ActionMenu.ActionSubMenu subMenu = menu.createSubMenu("New", ResourceManager.RES_ICON_NEW);
        menu.addSeparator();
        return subMenu;
    }
    
    /**
     * Chooses a base icon from the folder's children data type, then layers a status overlay on
     * top. A null node, or an id DataController cannot resolve, gets the plain folder icon with no
     * overlay. A children type not listed here also keeps the plain icon but still receives a
     * status overlay.
     */
    public ImageIcon getImageIcon(NodeData nodeData) {
        if (nodeData == null) {
            return nodeImageIcon;
        }

        DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
        if (dataObject == null) {
            return nodeImageIcon;
        }

        Byte childrenDataTypeId = dataObject.getChildrenDataTypeId();

        ImageIcon imageIcon;
        if (childrenDataTypeId == Repository.DATA_TYPE_ID_DOMAIN) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_DOMAIN);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_GROUP) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_GROUP);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_USER) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_USER);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_PROJECT) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_PROJECT);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_LANGUAGE) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_LANGUAGE);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_FONT) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_FONT);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_VIEW_TEMPLATE) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_VIEW_TEMPLATES);
            // View template folders whose sub type marks them as dialogue folders get the dialogue
            // overlay on top of their type icon. This overlay icon is built anew on every call.
            if (dataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE) == Repository.SUB_TYPE_DIALOGE_FOLDER) {
            	imageIcon = createOverlayIcon(imageIcon, ResourceManager.RES_ICON_DIALOGUE_OVERLAY);
            }
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_STRING) {
        	// String folders delegate to getStringFolderIcon, which picks from icons prepared in
        	// the constructor.
        	imageIcon = getStringFolderIcon(dataObject);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_SUBTITLE) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_SUBTITLE);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_EXPORT_TEMPLATE) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_EXPORT);
            // Export template folders follow the same rule: the dialogue sub type adds the
            // dialogue overlay.
            if (dataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE) == Repository.SUB_TYPE_DIALOGE_FOLDER) {
            	imageIcon = createOverlayIcon(imageIcon, ResourceManager.RES_ICON_DIALOGUE_OVERLAY);
            }
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_TRANSLATION_EXPORT) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_PENDING_IMPORT);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_CUSTOM) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_CUSTOM);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_BUILD_GENERATOR) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_BUILD_GENERATOR);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_BUILD_FT);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_CHARACTERS);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_STRING_TYPE) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_STRING_TYPES);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_AUDIO_EFFECT) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_AUDIO_EFFECTS);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_AUDIO_EFFECT_CHAINS);
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_CONTENT) {
            imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_CONTENT);
        } else imageIcon = nodeImageIcon;
        
        // An edited folder shows the self overlay when the connection's sec id equals the object's
        // modifier id, and the other-user overlay otherwise. A locked folder shows the lock
        // overlay. Any other state returns the base icon unchanged.
        if (dataObject.getStatus() == Repository.DATA_STATE_EDITED) {
            if (dataObject.getConnectionManager().getSecId().equals(dataObject.getModifiedBy())) {
                return createOverlayIcon(imageIcon, ResourceManager.RES_ICON_EDITED_BY_SELF);
            } else return createOverlayIcon(imageIcon, ResourceManager.RES_ICON_EDITED_BY_OTHER);
        } else if (dataObject.getStatus() == Repository.DATA_STATE_LOCKED) {
        	return createOverlayIcon(imageIcon, ResourceManager.RES_ICON_LOCKED_OVERLAY);
        }
        return imageIcon;
    }
    
    /**
     * Reads two independent bits of FOLDER_STATUS and maps their four combinations to icons. For
     * example, with the not-ready bit set and the source lock bit clear, a plain string folder
     * gets iconStringLockedForTranslation; with neither bit set, it gets the plain string folder
     * resource. Dialogue folders, identified by FOLDER_SUB_TYPE, follow the same mapping with the
     * dialogue icon set.
     */
    private ImageIcon getStringFolderIcon(DataObject dataObject) {
    	ImageIcon imageIcon;
        byte folderStatus = dataObject.getDataValueByte(Repository.FOLDER_STATUS);
        boolean translationsLocked = (folderStatus & Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION) != 0;
        boolean sourceLanguageLocked = (folderStatus & Repository.FOLDER_STRING_SRC_LANGUAGE_LOCKED) != 0;

        if (dataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE) == Repository.SUB_TYPE_DIALOGE_FOLDER) {
        	imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_DIALOGUE);
            if (translationsLocked && sourceLanguageLocked) {
            	imageIcon = iconDialogueLockedBoth;
            } else if (translationsLocked) {
            	imageIcon = iconDialogueLockedForTranslation;
            } else if (sourceLanguageLocked) {
            	imageIcon = iconDialogueSourceLanguageLocked;
            }
        } else {
        	imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_STRING);
	        if (translationsLocked && sourceLanguageLocked) {
	        	imageIcon = iconStringLockedBoth;
	        } else if (translationsLocked) {
	        	imageIcon = iconStringLockedForTranslation;
	        } else if (sourceLanguageLocked) {
	        	imageIcon = iconStringSourceLanguageLocked;
	        }
        }
        return imageIcon;
    }

    /**
     * For a resolvable node, a string folder first has its menu items refreshed. Then the menu for
     * the children type receives the folder's access rights and is stored in the inherited menu
     * field before super.nodeSelected runs. When getActionMenu finds no match it returns the
     * current menu, so the field keeps its value. An unresolvable id goes straight to super.
     */
    public void nodeSelected(NodeData nodeData) {
        DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
        if (dataObject != null) {
            Byte childrenDataTypeId = dataObject.getChildrenDataTypeId();
            if (childrenDataTypeId == Repository.DATA_TYPE_ID_STRING) {
                updateStringFolderMenuItems(dataObject);
            }
        	ActionMenu m = getActionMenu(dataObject.getChildrenDataTypeId());
            m.setAccessRights(dataObject.getAccessRights());
            menu = m;
        }
        super.nodeSelected(nodeData);
    }

    /**
     * Decides whether the dragged node may be dropped on this folder. Both ids must resolve, the
     * target needs both edit and add rights, and the source language lock bit of the target's
     * FOLDER_STATUS must be clear. That bit is tested whatever the folder's children type.
     */
    public boolean isSupported(NodeData nodeData, NodeData nodeDataToBeDroped) {
        DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
        DataObject dataObjectToBeDroped = DataController.getDataObject(nodeDataToBeDroped.getDataId());
        
        if (dataObject != null && dataObjectToBeDroped != null) {
        	AccessRights accessRights = dataObject.getAccessRights();
        	if (!accessRights.getEditRight() || !accessRights.getAddRight()) return false;
        	byte folderStatus = dataObject.getDataValueByte(Repository.FOLDER_STATUS);
            if ((folderStatus & Repository.FOLDER_STRING_SRC_LANGUAGE_LOCKED) != 0) return false;
            
            // An untyped target accepts a dragged folder at once, with no further checks; a typed
            // target requires the same children type as the dragged folder. A dragged non-folder
            // needs a typed target whose children type equals the item's data type.
            if (dataObjectToBeDroped.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER) {
                if (dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_UNSPECIFIED) return true;
                if (dataObjectToBeDroped.getChildrenDataTypeId() != dataObject.getChildrenDataTypeId()) return false;
            } else {
                if (dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_UNSPECIFIED) return false;
                if (dataObject.getChildrenDataTypeId() != dataObjectToBeDroped.getDataTypeId()) return false;
            }
            // A dragged folder must also hold the same children type as its current parent. So a
            // folder whose parent has a different children type is refused even when the target
            // matches.
            if (dataObjectToBeDroped.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER) {
                if (dataObjectToBeDroped.getChildrenDataTypeId() != dataObjectToBeDroped.getParentDataObject().getChildrenDataTypeId()) {
                    return false;
                }
            }
            // Last, the drop is refused when the target's isAncestorOf returns true for the
            // dragged id.
            if (dataObject.isAncestorOf(dataObjectToBeDroped.getDataId())) {
            	return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Chooses the menu the same way as nodeSelected, but shows it at the mouse position without
     * storing it in the menu field. The folder becomes the selected data only after the popup is
     * shown. Nothing happens when the id does not resolve.
     */
    public void showPopupMenu(MouseEvent e, NodeData nodeData) {
        DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
        if (dataObject == null) return;

        Byte childrenDataTypeId = dataObject.getChildrenDataTypeId();
        if (childrenDataTypeId == Repository.DATA_TYPE_ID_STRING) {
            updateStringFolderMenuItems(dataObject);
        }

        ActionMenu m = getActionMenu(dataObject.getChildrenDataTypeId());
        m.setAccessRights(dataObject.getAccessRights());

        m.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
        ApplicationEngine.setSelectedData(dataObject);
    }

    /**
     * Refreshes every per-folder part of the string folder menu: filter bullets, lock and inherit
     * labels, and the build generator submenu. generateDynamicBuildGeneratorMenus returns at once
     * when Generate Builds is off, which keeps a null buildGeneratorSubMenu from being used in
     * that case.
     */
    private void updateStringFolderMenuItems(DataObject dataObject) {
        updateStringFolderFilterRadioButtons(dataObject);
        updateStringFolderLockStates(dataObject);
        updateStringFolderInheritState(dataObject);

        generateDynamicBuildGeneratorMenus(buildGeneratorSubMenu, dataObject, this);

        // The expand, collapse, create-folder and delete updates happen only when there is an
        // active project. Without one, these items keep whatever state the previous folder left.
        Project project = ProjectManager.getActiveProject();
        if (project != null) {
            menuExpandAllStringFolders.setEnabled(project.isLoadAllEnabled());
            menuCollapseAllStringFolders.setEnabled(project.isLoadAllEnabled());

            if (menuCreateStringFolder != null) {
                // The create-folder label follows this folder's sub type. A sub type that is
                // neither string nor dialogue leaves the item with empty text and no icon. The
                // getActMenuItem and getPopMenuItem items are always updated together so both stay
                // alike.
                byte folderSubtype = dataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
                String text = "";
                ImageIcon icon = null;
	            if (folderSubtype == Repository.SUB_TYPE_STRING_FOLDER) {
	                text = "Create String Folder...";
	                icon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_STRING);
	            } else if (folderSubtype == Repository.SUB_TYPE_DIALOGE_FOLDER) {
	                text = "Create Dialogue Folder...";
	                icon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_DIALOGUE);
	            }
	            menuCreateStringFolder.getActMenuItem().setText(text);
	            menuCreateStringFolder.getPopMenuItem().setText(text);
	            menuCreateStringFolder.getActMenuItem().setIcon(icon);
	            menuCreateStringFolder.getPopMenuItem().setIcon(icon);
            }
            
            if (menuDeleteStringFolder != null) {
                // Delete is visible only when the parent is itself a folder. A string folder
                // sitting directly under a non-folder parent therefore cannot be deleted from this
                // menu.
                boolean visible = dataObject.getParentDataObject().getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER;
                menuDeleteStringFolder.setVisible(visible);
            }
        }
        
        // An empty build generator submenu is hidden rather than shown without entries, and
        // updateMenuUI runs only when it has items.
        if (buildGeneratorSubMenu != null) {
        	boolean visible = buildGeneratorSubMenu.getItemCount() > 0;
            buildGeneratorSubMenu.getPopMenu().setVisible(visible);
            if (visible) {
            	buildGeneratorSubMenu.updateMenuUI();
            }
        }
        
        // The filter submenu is redrawn on every refresh because its item icons were changed
        // above.
        stringFolderFiltersSubMenu.updateMenuUI();
    }

    /**
     * Each label names the action a click would take, and the icon previews the state it would
     * produce. For example, if the not-ready bit is set, the translation item reads Set Ready for
     * Translation with no icon; if the bit is clear, it reads Set NOT Ready for Translation with
     * the red-overlay icon of the folder's kind. The source language item follows the same pattern
     * with the lock bit. Items missing for lack of rights are skipped.
     */
    private void updateStringFolderLockStates(DataObject dataObject) {
        ImageIcon iconSource = null;
        ImageIcon iconTranslation = null;

        String sourceLanaguageText = "";
        String translataionText = "";
        
        boolean isDialogueFolder = dataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE) == Repository.SUB_TYPE_DIALOGE_FOLDER;

        byte folderStatus = dataObject.getDataValueByte(Repository.FOLDER_STATUS);
        if ((folderStatus & Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION) != 0) {
        	translataionText = "Set Ready for Translation...";
        } else {
        	iconTranslation = isDialogueFolder ? iconDialogueLockedForTranslation : iconStringLockedForTranslation;
        	translataionText = "Set NOT Ready for Translation...";
        }

        if ((folderStatus & Repository.FOLDER_STRING_SRC_LANGUAGE_LOCKED) != 0) {
        	sourceLanaguageText = "Unlock Source Language Text...";
        } else {
        	iconSource = isDialogueFolder ? iconDialogueSourceLanguageLocked : iconStringSourceLanguageLocked;
        	sourceLanaguageText = "Lock Source Language Text...";
        }

        if (menuSourceLanguageLocked != null) {
	        menuSourceLanguageLocked.getActMenuItem().setText(sourceLanaguageText);
	        menuSourceLanguageLocked.getActMenuItem().setIcon(iconSource);
	        
	        menuSourceLanguageLocked.getPopMenuItem().setText(sourceLanaguageText);
	        menuSourceLanguageLocked.getPopMenuItem().setIcon(iconSource);
        }
        
        if (menuLockedForTranslation != null) {
	        menuLockedForTranslation.getActMenuItem().setText(translataionText);
	        menuLockedForTranslation.getActMenuItem().setIcon(iconTranslation);
	        
	        menuLockedForTranslation.getPopMenuItem().setText(translataionText);
	        menuLockedForTranslation.getPopMenuItem().setIcon(iconTranslation);
        }
    }

    /**
     * Labels the inherit item Unset when FOLDER_INHERIT_DEFAULT_VALUES is true and Set otherwise.
     * The flag is read even when the item was never created.
     */
    private void updateStringFolderInheritState(DataObject dataObject) {
        String text = "";
        boolean inheritDefaults = dataObject.getDataValueBool(Repository.FOLDER_INHERIT_DEFAULT_VALUES);
        if (inheritDefaults) {
            text = "Unset Inherit Default Values...";
        } else {
            text = "Set Inherit Default Values...";
        }

        if (menuInheritDefaults != null) {
	        menuInheritDefaults.getActMenuItem().setText(text);
	        menuInheritDefaults.getPopMenuItem().setText(text);
        }
    }
    
    /**
     * Clears the icon on all five filter items, then puts the tiny bullet on the item matching the
     * static folderFilterState. A value outside the five codes leaves none marked, and each item
     * is redrawn at the end.
     */
    private void updateStringFolderFilterRadioButtons(DataObject stringFolder) {
    	ActionMenu.ActionMenuItem selectedMenu = null;
    	
    	menuShowAllFolders.getActMenuItem().setIcon(null);
    	menuShowAllFolders.getPopMenuItem().setIcon(null);
    	menuOnlyShowReadyForTranslation.getActMenuItem().setIcon(null);
    	menuOnlyShowReadyForTranslation.getPopMenuItem().setIcon(null);
    	menuOnlyShowNotReadyForTranslation.getActMenuItem().setIcon(null);
    	menuOnlyShowNotReadyForTranslation.getPopMenuItem().setIcon(null);
    	menuOnlyShowSourceLanguageLocked.getActMenuItem().setIcon(null);
    	menuOnlyShowSourceLanguageLocked.getPopMenuItem().setIcon(null);
    	menuOnlyShowNoSourceLanguageLock.getActMenuItem().setIcon(null);
    	menuOnlyShowNoSourceLanguageLock.getPopMenuItem().setIcon(null);
    	
    	switch (folderFilterState) {
    	case FOLDER_FILTER_ALL:
    		selectedMenu = menuShowAllFolders;
    		break;
    	case FOLDER_FILTER_READY_FOR_TRANSLATION:
    		selectedMenu = menuOnlyShowReadyForTranslation;
    		break;
    	case FOLDER_FILTER_NOT_READY_FOR_TRANSLATION:
    		selectedMenu = menuOnlyShowNotReadyForTranslation;
    		break;
    	case FOLDER_FILTER_WITH_SOURCE_LANGUAGE_LOCK:
    		selectedMenu = menuOnlyShowSourceLanguageLocked;
    		break;
    	case FOLDER_FILTER_WITH_NO_SOURCE_LANGUAGE_LOCK:
    		selectedMenu = menuOnlyShowNoSourceLanguageLock;
    		break;
    	}

    	if (selectedMenu != null) {
    		ImageIcon iconRadioButton = ResourceManager.getResource(ResourceManager.RES_ICON_BULLET_POINT_TINY);
    		selectedMenu.getActMenuItem().setIcon(iconRadioButton);
	        selectedMenu.getPopMenuItem().setIcon(iconRadioButton);
    	}
    	
    	menuShowAllFolders.updateMenuUI();
    	menuOnlyShowReadyForTranslation.updateMenuUI();
    	menuOnlyShowNotReadyForTranslation.updateMenuUI();
    	menuOnlyShowSourceLanguageLocked.updateMenuUI();
    	menuOnlyShowNoSourceLanguageLock.updateMenuUI();
    }
    
    /**
     * Takes the submenu and the listener as arguments, so it can fill a submenu other than this
     * instance's own. It empties the submenu, finds the project's build module, takes the first
     * folder under the module whose children are build generators as the root, and recurses from
     * there. Without the Generate Builds right it returns before touching the submenu, so a null
     * submenu is acceptable then. If the module or the root folder is missing, the submenu is left
     * empty.
     */
    public static void generateDynamicBuildGeneratorMenus(ActionMenu.ActionSubMenu actionSubMenu, DataObject dataObject, ActionListener actionListener) {
        
        if (!ClientRights.isRightEnabled("Generate Builds")) return;
        
        // First remove any menus we might have created before
        actionSubMenu.removeAll();

        Project project = ProjectManager.getProject(dataObject.getProjectId());
        DataObject buildModuleObject = project.getModuleDataObject(Repository.DATA_TYPE_ID_MODULE_BUILD);
        if (buildModuleObject == null) return;

        List<DataObject> buildGenList = buildModuleObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_BUILD_GENERATOR, false);
        if (buildGenList.size() == 0) return;
        DataObject buildFolderObject = buildGenList.get(0);

        // The sort settings are set through static DataObject methods ahead of the recursive pass.
        // The Collections.sort calls in that pass rely on DataObject's own ordering.
        DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_NAME);
        DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
        generateBuildGeneratorMenusRecursively(buildFolderObject, actionSubMenu, actionListener);
    }
    
    /**
     * Adds generators first, then subfolders as nested submenus, each group sorted. Each viewable
     * generator's command is ACTION_GENERATE_BUILD plus its data id: an id of 42 gives
     * generate_build42, which actionPerformed splits back into 42. A subfolder becomes a submenu
     * only when it is viewable and has at least one child, and the recursion fills that submenu
     * the same way.
     */
    private static void generateBuildGeneratorMenusRecursively(DataObject buildFolderObject, ActionMenu.ActionSubMenu buildGeneratorSubMenu, ActionListener actionListener) {
        
        List<DataObject> buildGenList = buildFolderObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_BUILD_GENERATOR, null, false);
        List<DataObject> buildFolderList = buildFolderObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_BUILD_GENERATOR, false);
        Collections.sort(buildGenList);
        Collections.sort(buildFolderList);

        for (int i = 0; i < buildGenList.size(); i++) {
            final DataObject buildGeneratorDataObject = buildGenList.get(i);

            if (buildGeneratorDataObject.getAccessRights().getViewRight()) {
                buildGeneratorSubMenu.addMenuItem(buildGeneratorDataObject.getDataName(), ACTION_GENERATE_BUILD + buildGeneratorDataObject.getDataId(), actionListener, ResourceManager.getResource(ResourceManager.RES_ICON_BUILD_EXPORTER_FT), null, 1);
            }
        }

        for (int i = 0; i < buildFolderList.size(); i++) {
            final DataObject buildFolderDataObject = buildFolderList.get(i);

            if (buildFolderDataObject.getAccessRights().getViewRight() && buildFolderDataObject.getChildCount() > 0) {
                ActionMenu.ActionSubMenu subMenu = buildGeneratorSubMenu.createSubMenu(buildFolderDataObject.getDataName(), ResourceManager.RES_ICON_FOLDER_BUILD_GENERATOR);
                generateBuildGeneratorMenusRecursively(buildFolderDataObject, subMenu, actionListener);                
            }
        }
    }
    
    /**
     * Maps a children data type to its menu by testing each DATA_TYPE_ID constant in turn. For any
     * type not listed, it returns the inherited menu field unchanged.
     */
    private ActionMenu getActionMenu(Byte childrenDataTypeId) {
        ActionMenu actMenu;
        if (childrenDataTypeId == Repository.DATA_TYPE_ID_DOMAIN) {
            actMenu = menuFolderDomain;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_GROUP) {
            actMenu = menuFolderGroup;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_USER) {
            actMenu = menuFolderUser;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_PROJECT) {
            actMenu = menuFolderProject;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_LANGUAGE) {
            actMenu = menuFolderLanguage;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_FONT) {
            actMenu = menuFolderFont;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_VIEW_TEMPLATE) {
            actMenu = menuFolderViewTemplate;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_STRING) {
            actMenu = menuFolderString;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_SUBTITLE) {
            actMenu = menuFolderSubtitle;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_EXPORT_TEMPLATE) {
            actMenu = menuFolderExport;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_TRANSLATION_EXPORT) {
            actMenu = menuFolderTranslationExport;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_CUSTOM) {
            actMenu = menuFolderCustom;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_BUILD_GENERATOR) {
            actMenu = menuFolderBuildGenerator;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE) {
            actMenu = menuFolderBuildFileTemplate;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER) {
            actMenu = menuFolderDialogueCharacter;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_STRING_TYPE) {
            actMenu = menuFolderStringType;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_AUDIO_EFFECT) {
            actMenu = menuFolderAudioEffect;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN) {
            actMenu = menuFolderAudioEffectChain;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_CONTENT) {
            actMenu = menuFolderContent;
        } else actMenu = menu;

        return actMenu;
    }
    
    /**
     * Sets the inherited actionItems field to the list for the folder's children type and returns
     * it. For an unlisted type the field is not touched, so whatever it held before is returned.
     * The returned list is the field's own list, not a copy.
     */
    @Override
    public List<ActionItem> getActionItemsList(DataObject dataObject) {
        Byte childrenDataTypeId = dataObject.getChildrenDataTypeId();
        if (childrenDataTypeId == Repository.DATA_TYPE_ID_DOMAIN) {
            actionItems = actionItemsFolderDomain;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_GROUP) {
            actionItems = actionItemsFolderGroup;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_USER) {
            actionItems = actionItemsFolderUser;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_PROJECT) {
            actionItems = actionItemsFolderProject;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_LANGUAGE) {
            actionItems = actionItemsFolderLanguage;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_FONT) {
            actionItems = actionItemsFolderFont;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_VIEW_TEMPLATE) {
            actionItems = actionItemsFolderViewTemplate;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_STRING) {
            actionItems = actionItemsFolderString;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_SUBTITLE) {
            actionItems = actionItemsFolderSubtitle;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_EXPORT_TEMPLATE) {
            actionItems = actionItemsFolderExport;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_TRANSLATION_EXPORT) {
            actionItems = actionItemsFolderTranslationExport;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_CUSTOM) {
            actionItems = actionItemsFolderCustom;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_BUILD_GENERATOR) {
            actionItems = actionItemsFolderBuildGenerator;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE) {
            actionItems = actionItemsFolderBuildFileTemplate;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER) {
            actionItems = actionItemsFolderDialogueCharacter;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_STRING_TYPE) {
            actionItems = actionItemsFolderStringType;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_AUDIO_EFFECT) {
            actionItems = actionItemsFolderAudioEffect;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN) {
            actionItems = actionItemsFolderAudioEffectChain;
        } else if (childrenDataTypeId == Repository.DATA_TYPE_ID_CONTENT) {
            actionItems = actionItemsFolderContent;
        }

        return actionItems;
    }
    
    /**
     * Left empty: folder nodes add no static child nodes here.
     */
    @Override
    public void setupStaticChildNodes(NodeData parentNodeData) {
    }

    /**
     * Nothing is done when a folder node is asked to refresh.
     */
    public void refreshNode(NodeData nodeData) {
    }

    /**
     * Deletes the selected folders and their contents through one server task. The user must
     * confirm in DeleteRecursivelyWindow, and cancelling returns false before anything changes.
     * The parent of the first selected node is remembered so the tree can move the selection there
     * after the data has been refreshed.
     */
    private boolean deleteAllInFolder(List<NodeData> selectedNodes) {
        Component parentWindow = ApplicationEngine.getDesktop().getAnOpenedDataWindow();
        if (parentWindow == null) {
            parentWindow = ApplicationEngine.getDesktop();
        }

        NodeData nodeData = selectedNodes.get(0);
        
        DeleteRecursivelyWindow window = new DeleteRecursivelyWindow(ApplicationEngine.getDesktop(), false);
        window.setVisible(true);
        if (window.isCanceled()) return false;
        
        String firstParentDataId = null;
        
        // The child data window of each selected node is closed before the server call.
        for (int i = 0; i < selectedNodes.size(); i++) {
            nodeData = selectedNodes.get(i);
            ApplicationEngine.getDesktop().closeChildDataWindow(nodeData.getDataId(), true);
            if (firstParentDataId == null) {
                firstParentDataId = DataController.getDataObject(nodeData.getDataId()).getParentDataId();
            }
        }
        
        ApplicationEngine.getDesktop().showWaitMessage("Folders are being deleted, please wait...");
        
        // The delete task goes through the host server's connection. The status and inherit
        // toggles, by contrast, use the connection manager of the first selected folder.
        ConnectionManager conMgr = ApplicationEngine.getServerConnection(ApplicationEngine.getHostServerId());
        ServerConnection connection = conMgr.getConection();
        MapleExecution execution = connection.createExecution();

        // A TASK statement names a server-side task. Here DeleteRecursively on object Folder
        // receives the folder ids in the FOLDER_ID where field.
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("DeleteRecursively");
        statement.setObjectName("Folder");
        
        // Add all folders to delete
        StringBuffer folderIds = new StringBuffer("");

        for (int i = 0; i < selectedNodes.size(); i++) {
            // Add the data id to the list
            nodeData = selectedNodes.get(i);
            String folderId = nodeData.getDataId();
            DataObject dO = DataController.getDataObject(folderId);
            DataObject parent = DataController.getDataObject(dO.getParentDataId());
            // Only folders whose parent is a folder, a domain or unspecified are listed; the rest
            // are left out of the task. Each id is followed by a semicolon, so folders a and b
            // give a;b;.
            if (parent.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER ||
            	parent.getDataTypeId() == Repository.DATA_TYPE_ID_DOMAIN ||
            	parent.getDataTypeId() == Repository.DATA_TYPE_ID_UNSPECIFIED) {
                folderIds.append(folderId).append(';');
            }
        }
        
        statement.createWhereField(Repository.FOLDER_ID, folderIds.toString());

        // The elapsed time of the blocking task call goes to the debug output.
        long startTime = System.currentTimeMillis();
        Debug.output("FolderNode.deleteAllInFolder", "Task started!");
        boolean result = connection.executeStatement(execution);
        Debug.output("FolderNode.deleteAllInFolder", "Task finished! Total time: " + (System.currentTimeMillis() - startTime));
        
        // The wait message is hidden before the result is checked, so both outcomes clear it. On
        // failure the server's result messages are shown and the method returns false without
        // refreshing.
        ApplicationEngine.getDesktop().hideWaitMessage();
       
        if (!result) {
        	ApplicationEngine.getOutputter().outputResultMessages(execution);
        	return false;
        }
        
        // On success, the string table is cleared if that view is open. Then refreshAndWait runs,
        // and only after it the parent is selected, and only if DataController still manages that
        // parent.
        CenterView centerView = ApplicationEngine.getDesktop().getCenterView("StringCenterView");
        if (centerView != null) ((StringCenterView)centerView).clearTable();
        
        DataController.refreshAndWait();
        
        // Select the proper parent node if it has been cached by DataController
        if (firstParentDataId != null && DataController.isDataObjectManaged(firstParentDataId)) {
            ApplicationEngine.getDesktop().getTreeView().selectNode(firstParentDataId, true, false);
        }

        return true;
    }
    
    // This method will update status for all the specified folders and also their children recursively if requested
    private void toggleFolderStatus(List<NodeData> selectedNodes, byte toggledBit) {
        // Collects each selected folder and, separately, the folders getChildrenOfDataType returns
        // for it with the true flag. The children of all selected folders go into one shared list.
        List<DataObject> childFolders = new ArrayList<DataObject>();
        List<DataObject> selectedFolders = new ArrayList<DataObject>();
        String dataId;

        for (int i = 0; i < selectedNodes.size(); i++) {
        	dataId = selectedNodes.get(i).getDataId();
        	DataObject dataObject = DataController.getDataObject(dataId);
        	List<DataObject> children = dataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, null, true);
        	for (int j = 0; j < children.size(); j++) {
        		childFolders.add(children.get(j));
        	}
        	selectedFolders.add(dataObject);
        }
        
        // recursive stays 1 (selected folders only) when there are no subfolders. Otherwise the
        // dialog's answer is used: 0 also applies the change to subfolders, and 2 abandons the
        // whole operation before anything changes.
        int recursive = 1;
        if (childFolders.size() > 0) {
        	recursive = ApplicationEngine.getDesktop().showYesNoCancelDialog("Toggle status", "Apply also for subfolders?", null);
        	if (recursive == 2) return;
        }

        byte statusMask = toggledBit;
        boolean clearStatus = false;
        StringBuffer folderIdsAndStatus = new StringBuffer("");

        // Check if we should toggle off or on, first check the status of the first selected item
        dataId = selectedNodes.get(0).getDataId();
        DataObject dataObject0 = DataController.getDataObject(dataId);
        byte folderStatus0 = dataObject0.getDataValueByte(Repository.FOLDER_STATUS);
        // The first selected folder decides the direction for all of them. For example, with a
        // toggled bit of 0x04 and a first status of 0x05, the bit is set, so statusMask becomes
        // ~0x04 (0xFB) and clearStatus is true. A later folder with 0x0C then becomes 0x08, while
        // one with 0x01 is unchanged and is not sent.
        if ((folderStatus0 & toggledBit) > 0) {
            // All selected items should get toggled off
            statusMask = (byte)~toggledBit;
            clearStatus = true;
        }
        
        // Only turning the not-ready flag on asks for confirmation. Any answer other than 0
        // cancels before local objects are changed.
        if (!clearStatus && toggledBit == Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION) {
        	int res = ApplicationEngine.showYesNoDialog("Warning", 
        			"<html>You're about to make the strings in the selected folder(s), that currently are available for translation, to no longer be available for translation.<br><br>" +
        			"If there are strings in the selected folder(s) that already are out for translation (translation export), then this is not a good idea unless<br>" +
        			"the translation export also is canceled!<br><br>" +
        			"If you know for sure that non of the the strings in the affected folder(s) are out for translation, then it's safe to go ahead with this action.<br><br>" +
        			"Are you sure you whish to proceed and set the folder status to \"Not ready for Translation\"?</html>", ApplicationEngine.getDesktop());
        	if (res != 0) return;
        }
                
        // The local DataObjects are updated and the request text is built in the same pass.
        // Subfolders are added only when the user answered 0 above.
        for (int i = 0; i < selectedFolders.size(); i++) {
        	DataObject dataObject = selectedFolders.get(i);
        	changeFolderStatus(dataObject, folderIdsAndStatus, statusMask, clearStatus, toggledBit);
        }        
        
        if (recursive == 0) {
        	for (int i = 0; i < childFolders.size(); i++) {
        		DataObject dataObject = childFolders.get(i);
            	changeFolderStatus(dataObject, folderIdsAndStatus, statusMask, clearStatus, toggledBit);
            }        
        }
        
        // Update all the selected folders for this node
        ServerConnection connection = dataObject0.getConnectionManager().getConection();
        MapleExecution execution = connection.createExecution();
        
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("UpdateFolderStatus");
        statement.setObjectName("Folder");
        statement.setObjectFields(null);
        // All changed folders travel in one where field. When the not-ready bit is being cleared,
        // an extra empty STRING_REQ_RETRANSLATION field is sent with them.
        statement.createWhereField(Repository.FOLDER_ID, folderIdsAndStatus.toString());
        if (toggledBit == Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION && clearStatus) statement.createWhereField(Repository.STRING_REQ_RETRANSLATION, "");
        
        ApplicationEngine.setCursorWait(ApplicationEngine.getDesktop());
        ApplicationEngine.getDesktop().showWaitMessage("Please wait, translation status is being updated...");
        // The data agent is paused around the server call and the blocking refresh, then resumed.
        // The refresh runs whether or not the task succeeded; a failed task only adds output of
        // its result messages.
        DataController.pauseDataAgent();
        
        if (!connection.executeStatement(execution)) ApplicationEngine.getOutputter().outputResultMessages(execution);
        DataController.refreshAndWait();
        DataController.resumeDataAgent();
        
        ApplicationEngine.getDesktop().hideWaitMessage();
        ApplicationEngine.setCursorNormal(ApplicationEngine.getDesktop());
    }
    
    /**
     * Applies the mask to one folder and records it only if the status byte actually changes.
     * Setting ORs the mask in, and clearing ANDs with the inverted mask. actionType tells the
     * server which transition happened; clearing the not-ready bit is reported as
     * NOT_READY_FOR_TRANSLATION_SET_UNSET.
     */
    private void changeFolderStatus(DataObject dataObject, StringBuffer folderIdsAndStatus, byte statusMask, boolean clearStatus, byte toggledBit) {
    	String dataId = dataObject.getDataId();
        byte folderStatus = dataObject.getDataValueByte(Repository.FOLDER_STATUS);

        byte newStatus;
        if (clearStatus) {
            newStatus = (byte)(folderStatus & statusMask);
        } else {
            newStatus = (byte)(folderStatus | statusMask);
        }

        int actionType;
        if (toggledBit == Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION) {
            if (clearStatus) actionType = Repository.NOT_READY_FOR_TRANSLATION_SET_UNSET;
            else actionType = Repository.NOT_READY_FOR_TRANSLATION_SET;
        } else {
            if (clearStatus) actionType = Repository.SRC_LANGUAGE_UNLOCKED;
            else actionType = Repository.SRC_LANGUAGE_LOCKED;
        }
        
        // Check if the flag should change
        if (folderStatus != newStatus) {
            dataObject.setDataValueByte(Repository.FOLDER_STATUS, newStatus);
            folderIdsAndStatus.append(dataId).append('\u00a4').append(newStatus).append('\u00a4').append(actionType).append('\u00a7');
        }
    }
    
    /**
     * Flips FOLDER_INHERIT_DEFAULT_VALUES on the selected folders, optionally with their
     * subfolders, and sends one UpdateFolderInheritDefaults task. Unlike toggleFolderStatus, child
     * folders are kept per selected id in a map, so each group can be sent with its own default
     * values. Selected folders without subfolders get no map entry.
     */
    private void toggleFolderInheritDefaults(List<NodeData> selectedNodes) {
        Map<String, List<DataObject>> childFolderMap = new HashMap<String, List<DataObject>>();
        List<DataObject> selectedFolders = new ArrayList<DataObject>();
        String dataId;

        for (int i = 0; i < selectedNodes.size(); i++) {
        	dataId = selectedNodes.get(i).getDataId();
        	DataObject dataObject = DataController.getDataObject(dataId);
        	List<DataObject> children = dataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, null, true);
        	if (children.size() > 0) {
        		childFolderMap.put(dataId, children);
        	}
        	selectedFolders.add(dataObject);
        }
        
        // As in toggleFolderStatus, 2 cancels, 0 includes subfolders, and with no subfolders at
        // all the dialog is skipped and only the selected folders change.
        int recursive = 1;
        if (!childFolderMap.isEmpty()) {
        	recursive = ApplicationEngine.getDesktop().showYesNoCancelDialog("Toggle inherit state", "Apply also for subfolders?", null);
        	if (recursive == 2) return;
        }
        
        StringBuffer folderIds = new StringBuffer("");
        StringBuffer folderStatuses = new StringBuffer("");
        
        // First find out whether we should turn on or off
        dataId = selectedNodes.get(0).getDataId();
        DataObject dataObject0 = DataController.getDataObject(dataId);
        // The new value is the opposite of the first selected folder's flag and is applied to
        // every folder. A selected folder that already holds that value is skipped together with
        // its subfolders, adding nothing to the request.
        boolean newInheritValue = !dataObject0.getDataValueBool(Repository.FOLDER_INHERIT_DEFAULT_VALUES);
        
        // Update the objects
        for (int i = 0; i < selectedFolders.size(); i++) {
        	DataObject dataObject = selectedFolders.get(i);
        	if (dataObject.getDataValueBool(Repository.FOLDER_INHERIT_DEFAULT_VALUES) != newInheritValue) {
        		String newDefaultValues = "";
        		DataObject parentObject = dataObject.getParentDataObject();
        		// When turning inheritance on, a folder under another folder copies the parent's
        		// FOLDER_DEFAULT_VALUES, while a folder whose parent is not a folder keeps and
        		// sends its own values. When turning it off, an empty string is sent as the
        		// default values.
        		if (newInheritValue) {
	        		if (parentObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER) {
	        			newDefaultValues = parentObject.getDataValue(Repository.FOLDER_DEFAULT_VALUES);
	        			dataObject.setDataValue(Repository.FOLDER_DEFAULT_VALUES, newDefaultValues);
	        		} else {
	        			newDefaultValues = dataObject.getDataValue(Repository.FOLDER_DEFAULT_VALUES);
	        		}
        		}
        		dataObject.setDataValueBool(Repository.FOLDER_INHERIT_DEFAULT_VALUES, newInheritValue);
        		folderIds.append(dataObject.getDataId()).append('\u00a4');
        		
        		// With subfolders included, each child gets the flag unconditionally. When turning
        		// on, it also receives the same default values as its selected ancestor, and its
        		// id follows that ancestor's id within the same group.
        		if (recursive == 0) {
        			List<DataObject> childFolders = childFolderMap.get(dataObject.getDataId());
	        		if (childFolders != null) {
			        	for (int j = 0; j < childFolders.size(); j++) {
			        		DataObject childObject = childFolders.get(j);
			            	childObject.setDataValueBool(Repository.FOLDER_INHERIT_DEFAULT_VALUES, newInheritValue);
			            	if (newInheritValue) childObject.setDataValue(Repository.FOLDER_DEFAULT_VALUES, newDefaultValues);
			            	folderIds.append(childObject.getDataId()).append('\u00a4');
			            }
	        		}        				
	    		}
        
        		folderIds.append('\u00a7');
        		folderStatuses.append(newDefaultValues).append('-').append("\u00a7%");
        	}
        }
        
        // Update all the selected folders for this node
        ServerConnection connection = dataObject0.getConnectionManager().getConection();
        MapleExecution execution = connection.createExecution();
        
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("UpdateFolderInheritDefaults");
        statement.setObjectName("Folder");
        statement.setObjectFields(null);
        statement.createWhereField(Repository.FOLDER_ID, folderIds.toString());
        statement.createWhereField(Repository.FOLDER_DEFAULT_VALUES, folderStatuses.toString());
        // One flag value, written as the text true or false, applies to every group in the
        // request.
        statement.createWhereField(Repository.FOLDER_INHERIT_DEFAULT_VALUES, "" + newInheritValue);
        
        ApplicationEngine.setCursorWait(ApplicationEngine.getDesktop());
        ApplicationEngine.getDesktop().showWaitMessage("Please wait, inherit status is being updated...");
        // The same pause, refresh and resume sequence as the status toggle. The refresh runs even
        // when the task reports failure.
        DataController.pauseDataAgent();
        
        if (!connection.executeStatement(execution)) ApplicationEngine.getOutputter().outputResultMessages(execution);
        DataController.refreshAndWait();
        DataController.resumeDataAgent();
        
        ApplicationEngine.getDesktop().hideWaitMessage();
        ApplicationEngine.setCursorNormal(ApplicationEngine.getDesktop());
    }

    /**
     * Creates a new folder object through DataController and opens it in a child data window.
     * folderSubType must be non-null because toString is called on it; the callers here pass the
     * current folder's sub type. String folders start with the default status text read from the
     * project's own data object via projectId, and every other kind starts at 0.
     */
    public void addFolder(String parentDataId, byte dataTypeId, byte childrenDataTypeId, Byte folderSubType, String projectId) {
        DataObject dataObject = DataController.createNewDataObject(parentDataId, dataTypeId, childrenDataTypeId, projectId);
        dataObject.setDataValue(Repository.FOLDER_SUB_TYPE, folderSubType.toString());
        if (childrenDataTypeId == Repository.DATA_TYPE_ID_STRING) {
            // Set default flags for String Folders from the projects settings
            String status = DataController.getDataObject(projectId).getDataValue(Repository.PROJECT_STRING_FOLDER_DEFAULT_STATUS);
            dataObject.setDataValue(Repository.FOLDER_STATUS, status);
        } else {
            dataObject.setDataValue(Repository.FOLDER_STATUS, "0");
        }

        ApplicationEngine.getDesktop().openChildDataWindow(dataObject);
    }
    
    /**
     * Readable without an instance. The value is whatever any instance last set through
     * setFolderFilterState.
     */
    public static int getFolderFilterState() {
    	return folderFilterState;
    }
    
    /**
     * Matches the command case-insensitively against the four specific filter commands; ff_all and
     * any other text select FOLDER_FILTER_ALL. The tree node for folderId is repopulated only when
     * the value changes, so choosing the active filter again does nothing.
     */
    public void setFolderFilterState(String folderId, String actionCommand) {
    	int filter;
    	if (actionCommand.equalsIgnoreCase(ACTION_FOLDER_FILTER_READY_FOR_TRANSLATION)) {
    		filter = FOLDER_FILTER_READY_FOR_TRANSLATION;
    	}
    	else if (actionCommand.equalsIgnoreCase(ACTION_FOLDER_FILTER_NOT_READY_FOR_TRANSLATION)) {
    		filter = FOLDER_FILTER_NOT_READY_FOR_TRANSLATION;
    	}
    	else if (actionCommand.equalsIgnoreCase(ACTION_FOLDER_FILTER_WITH_SOURCE_LANGUAGE_LOCK)) {
    		filter = FOLDER_FILTER_WITH_SOURCE_LANGUAGE_LOCK;
    	}
    	else if (actionCommand.equalsIgnoreCase(ACTION_FOLDER_FILTER_WITH_NO_SOURCE_LANGUAGE_LOCK)) {
    		filter = FOLDER_FILTER_WITH_NO_SOURCE_LANGUAGE_LOCK;
    	}
    	else {
        	filter = FOLDER_FILTER_ALL;
    	}
    	if (filter != folderFilterState) {
    		folderFilterState = filter;
    		ApplicationEngine.getDesktop().getTreeView().repopulateTreeNode(folderId);
    	}
    }

    /**
     * Builds the folder list with no sub type filter, so selected folders of any sub type in the
     * project are exported, then shows the exporter wizard.
     */
    private void exportStrings(String projectId, List<NodeData> selectedNodes) {
    	String foldersToExport = generateFoldersToExport(selectedNodes, projectId, null);
        StringExporterWizard stringExporterWizard = new StringExporterWizard(projectId, foldersToExport);
        stringExporterWizard.setVisible(true);
    }
    
    /**
     * Only folders with the given sub type go into the list. A NoSuchElementException thrown while
     * the wizard is created or shown is reported in a No Templates found message box with the
     * exception text.
     */
    private void exportTranslations(String projectId, List<NodeData> selectedNodes, Byte folderSubtype) {
    	String foldersToExport = generateFoldersToExport(selectedNodes, projectId, folderSubtype);
    	try {
	    	TranslationExportWizard wizard = new TranslationExportWizard(ApplicationEngine.getDesktop(), projectId, folderSubtype.byteValue(), foldersToExport);
	        wizard.setVisible(true);
    	} catch (NoSuchElementException e) {
    		ApplicationEngine.getDesktop().outputMessageBox("No Templates found", e.getMessage());
    	}
    }
    
    private static String generateFoldersToExport(List<NodeData> selectedNodes, String projectId, Byte folderSubtype) {    	
        // Generate a list with all string folders to export and subtracts folders that are children of other selected folders
        StringBuffer foldersToExport = new StringBuffer("");
        for (int i = 0; i < selectedNodes.size(); i++) {
            DataObject dataObject = DataController.getDataObject(selectedNodes.get(i).getDataId());
            if (dataObject.getProjectId().equals(projectId) && 
            		(folderSubtype == null || folderSubtype == dataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE))) {
                boolean isChild = false;
                for (int j = 0; j < selectedNodes.size(); j++) {
                    if (dataObject.isAncestorOf(selectedNodes.get(j).getDataId())) {
                        isChild = true;
                        break;
                    }
                }
                if (!isChild) foldersToExport.append(selectedNodes.get(i).getDataId()).append('\u00a4');
            }
        }
        return foldersToExport.toString();
    }
    
    /**
     * Every command acts on the current tree selection rather than on the event source. The first
     * selected node supplies the DataObject for single-target commands, and nothing happens unless
     * that node resolves. The wait cursor is set before dispatch and reset at the end.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
        if (selectedNodes == null) return;
        if (selectedNodes.size() == 0) return;
        
        NodeData nodeData = selectedNodes.get(0);
        DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
        if (dataObject == null) return;

        ApplicationEngine.setCursorWait(null);

        // add_folder is accepted but does nothing.
        if (actionCommand.equalsIgnoreCase("add_folder")) {
            // Nothing to do for this action
        } else if (actionCommand.equalsIgnoreCase(ACTION_EDIT_FOLDER)) {
            editData(selectedNodes);
        } else if (actionCommand.equalsIgnoreCase(ACTION_DELETE_FOLDER)) {
            deleteAllInFolder(selectedNodes);
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_USER)) {
            // User, group, domain and project objects are created with a null project id. The
            // other creations pass the folder's project id.
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_USER, Repository.DATA_TYPE_ID_UNSPECIFIED, null);
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_GROUP)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_GROUP, Repository.DATA_TYPE_ID_UNSPECIFIED, null);
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_DOMAIN)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_DOMAIN, Repository.DATA_TYPE_ID_UNSPECIFIED, null);
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_PROJECT)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_PROJECT, Repository.DATA_TYPE_ID_UNSPECIFIED, null);
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_LANGUAGE)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_LANGUAGE, Repository.DATA_TYPE_ID_UNSPECIFIED, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_LANGUAGES)) {
            ApplicationEngine.getDesktop().openDataWindow(new AddProjectLanguagesDialog(dataObject));
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_FONT)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FONT, Repository.DATA_TYPE_ID_UNSPECIFIED, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_VIEW_TEMPLATE)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_VIEW_TEMPLATE, Repository.DATA_TYPE_ID_UNSPECIFIED, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_VIEW_TEMPLATE_FOLDER)) {
            // New view template folders and new string folders reuse this folder's sub type, so a
            // dialogue folder produces dialogue subfolders.
            byte folderSubtype = dataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
        	addFolder(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_VIEW_TEMPLATE, folderSubtype, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_STRING)) {
            // Adding a string is delegated to the view that getCenterView returns for
            // StringCenterView. That view has to be available for the cast and the call to
            // succeed.
            StringCenterView scv = (StringCenterView)ApplicationEngine.getDesktop().getCenterView("StringCenterView");
            scv.createNewString(true, true, true);
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_STRING_FOLDER)) {
            byte folderSubtype = dataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
            addFolder(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_STRING, folderSubtype, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_CUSTOM)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_CUSTOM, Repository.DATA_TYPE_ID_UNSPECIFIED, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_BUILD_GENERATOR)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_BUILD_GENERATOR, Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_BUILD_GENERATOR_FOLDER)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_BUILD_GENERATOR, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_BUILD_FILE_TEMPLATE)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, Repository.DATA_TYPE_ID_UNSPECIFIED, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_BUILD_FILE_TEMPLATE_FOLDER)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_GENERATE_BUILD)) {
            ProjectManager.getProject(dataObject.getProjectId()).generateBuildData();
        } else if (actionCommand.equalsIgnoreCase(ACTION_SYNCHRONIZE_AUDIO_STRINGS)) {
            StringDataManager.synchronizeStrings(dataObject, "SynchronizeAudioRelations");
        } else if (actionCommand.equalsIgnoreCase(ACTION_SYNCHRONIZE_TEXTIMAGE_STRINGS)) {
            StringDataManager.synchronizeStrings(dataObject, "SynchronizeTextImageRelations");
        } else if (actionCommand.equals(ACTION_SET_COUNTER_PROJECT)) {
            StringDataManager.setCounterProject(dataObject);
        } else if (actionCommand.equalsIgnoreCase(ACTION_SET_COUNTER_FOLDER)) {
            StringDataManager.setCounterFolder(dataObject);
        } else if (actionCommand.equalsIgnoreCase(ACTION_PASTE_STRINGS)) {
            TransferManager.paste(dataObject);
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_EXPORT_TEMPLATE)) {
            TranslationExportTemplateWizard exportTemplateWizard = new TranslationExportTemplateWizard(ApplicationEngine.getDesktop(), dataObject);
            exportTemplateWizard.setVisible(true);
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_EXPORT_TEMPLATE_FOLDER)) {
            // Export template folders copy the sub type as raw text instead of going through
            // addFolder, and no status value is set on them here.
            DataObject newDataObject = DataController.createNewDataObject(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_EXPORT_TEMPLATE, dataObject.getProjectId());
            String subtype = dataObject.getDataValue(Repository.FOLDER_SUB_TYPE);
            newDataObject.setDataValue(Repository.FOLDER_SUB_TYPE, subtype);
            ApplicationEngine.getDesktop().openChildDataWindow(newDataObject);
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_DIALOGUE_CHARACTER)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER, Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_DIALOGUE_CHARACTER_FOLDER)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_STRING_TYPE)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_STRING_TYPE, Repository.DATA_TYPE_ID_STRING_TYPE, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_AUDIO_EFFECT)) {
        	addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_AUDIO_EFFECT, Repository.DATA_TYPE_ID_AUDIO_EFFECT, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_AUDIO_EFFECT_CHAIN)) {
        	addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN, Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_CONTENT)) {
            // No content is added when loadFileToBeAddedInFolder returns null. Revision history is
            // kept except in processed audio content folders.
            File[] filesToAdd = ContentManager.loadFileToBeAddedInFolder(dataObject.getDataId());
            if (filesToAdd != null) {
            	boolean keepRevHist = !AudioManager.isProcessedAudioContentFolder(dataObject);
            	ContentManager.addContent(dataObject, filesToAdd, keepRevHist, null, null);
            }
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_CONTENT_FOLDER)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_CONTENT, dataObject.getProjectId());
        } else if (actionCommand.equalsIgnoreCase(ACTION_GET_LATEST_CONTENT)) {
        	// Get Latest Revision collects the DataObject of every selected node, not just the
        	// first.
        	List<DataObject> dataObjects = new ArrayList<DataObject>();
        	for (int i = 0; i < selectedNodes.size(); i++) {
            	String contentId = selectedNodes.get(i).getDataId();
            	DataObject contentObject = DataController.getDataObject(contentId);
            	dataObjects.add(contentObject);
            }
        	
        	ContentManager.getLatestRevision(dataObjects);
        } else if (actionCommand.equalsIgnoreCase(ACTION_CHECK_UNUSED_AUDIO_CONTENT)) {
            ContentManager.checkUnusedAudioContent(dataObject);
        } else if (actionCommand.indexOf(ACTION_GENERATE_BUILD) >= 0) {
            String buildGeneratorId = actionCommand.substring(ACTION_GENERATE_BUILD.length());
            BuildGeneratorNode.runBuildGenerator(buildGeneratorId, selectedNodes);            
        } else if (actionCommand.equalsIgnoreCase(ACTION_TOGGLE_READY_FOR_TRANSLATION)) {
        	// The Set Ready and Set NOT Ready item toggles the
        	// FOLDER_STRING_NOT_READY_FOR_TRANSLATION bit. toggleFolderStatus decides from the
        	// first folder whether to set or clear it.
        	toggleFolderStatus(selectedNodes, Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION);
        } else if (actionCommand.equalsIgnoreCase(ACTION_TOGGLE_LOCK_SOURCE_LANGUAGE)) {
        	toggleFolderStatus(selectedNodes, Repository.FOLDER_STRING_SRC_LANGUAGE_LOCKED);
        } else if (actionCommand.equalsIgnoreCase(ACTION_TOGGLE_INHERIT_DEFAULT_VALUES)) {
        	toggleFolderInheritDefaults(selectedNodes);
        } else if (actionCommand.equalsIgnoreCase(ACTION_EXPAND_ALL)) {
            for (int i = 0; i < selectedNodes.size(); i++) {
                // expandAll is called with true for the expand command and false for the collapse
                // command, once for each selected node.
                ApplicationEngine.getDesktop().getTreeView().expandAll(true, selectedNodes.get(i));
            }
        } else if (actionCommand.equalsIgnoreCase(ACTION_CALLAPSE_ALL)) {
            for (int i = 0; i < selectedNodes.size(); i++) {
                ApplicationEngine.getDesktop().getTreeView().expandAll(false, selectedNodes.get(i));
            }
        }
        // Actions in the folder filter sub menu
        else if (actionCommand.equalsIgnoreCase(ACTION_FOLDER_FILTER_ALL) ||
        		actionCommand.equalsIgnoreCase(ACTION_FOLDER_FILTER_READY_FOR_TRANSLATION) ||
        		actionCommand.equalsIgnoreCase(ACTION_FOLDER_FILTER_NOT_READY_FOR_TRANSLATION) ||
        		actionCommand.equalsIgnoreCase(ACTION_FOLDER_FILTER_WITH_SOURCE_LANGUAGE_LOCK) ||
        		actionCommand.equalsIgnoreCase(ACTION_FOLDER_FILTER_WITH_NO_SOURCE_LANGUAGE_LOCK)) {
        	// The filter value is static and applies to all folder nodes, but only the first
        	// selected node's tree node is repopulated.
        	setFolderFilterState(nodeData.getDataId(), actionCommand);
        }
        else if (actionCommand.equals(ACTION_STRING_EXPORT)) {
            exportStrings(dataObject.getProjectId(), selectedNodes);
        } else if (actionCommand.equals(ACTION_STRING_IMPORT)) {
            // Import targets only the first selected folder, unlike the exports, which consider
            // all selected nodes.
            StringImportWizard stringImporterWizard = new StringImportWizard(dataObject.getProjectId(), dataObject.getDataId());
            stringImporterWizard.setVisible(true);
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_USER_FOLDER)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_USER, null);
        } else if (actionCommand.equalsIgnoreCase(ACTION_ADD_GROUP_FOLDER)) {
            addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_GROUP, null);
        } else if (actionCommand.equals(ACTION_TRANSLATION_EXPORT)) {
            // The first folder's sub type filters the export, so selected folders of a different
            // sub type are skipped.
            exportTranslations(dataObject.getProjectId(), selectedNodes, dataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE));
    	}
        
        // Resets the cursor set before dispatch. The status and inherit helpers also set and reset
        // the cursor on the desktop themselves.
        ApplicationEngine.setCursorNormal(null);
    }
}
