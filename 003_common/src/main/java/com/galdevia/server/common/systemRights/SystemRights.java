/*
 * Builds the default rights table: one map per client type index, from a right's display string to
 * a Boolean grant flag. initializeSystemRights sizes the array from Repository.CLIENT_TYPES and
 * leaves index 0 as an empty map. It seeds every higher index with one shared set of defaults,
 * then calls six role setters in turn, each of which overwrites chosen keys in place. The string
 * constants serve as the map keys, and four arrays group them by area. No state is kept between
 * calls, so each call returns a new array of new maps.
 */
package com.galdevia.server.common.systemRights;

import com.galdevia.server.common.Repository;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members, so callers use its constants and initializeSystemRights without
 * creating an instance.
 */
public abstract class SystemRights
{

  /**
   * Each right is identified by its readable text, and that exact string is the key put into the
   * maps below. Editing the text of a constant changes the key, so a map filled using the old text
   * would no longer match lookups made with the new one.
   */
  public static final String TREE_DRAG_AND_DROP = "Tree Drag And Drop";
  public static final String STRING_DRAG_AND_DROP = "String Drag And Drop";
  public static final String FORCE_CHECK_IN = "Force CheckIn";
  public static final String DEVELOPER_TOOLBAR_BUTTONS = "Developer Toolbar Buttons";
  public static final String CREATE_STRINGS = "Create Strings";
  public static final String GENERATE_BUILDS = "Generate Builds";
  public static final String ADMINISTRATION_NODE = "Administration Tree Item";
  public static final String CHANGE_CLIENT_RIGHTS = "Change Client Rights";
  public static final String BACKUP_RIGHTS = "Backup Rights";
  public static final String MODIFY_FOLDERS = "Modify Folders";

  /**
   * Of this group, the loop grants only GENERAL_PAGE and SYNCHRONIZE_STRINGS by default; the
   * counter, ready-for-translation and source-language-lock rights start false and are turned on
   * only by some role setters.
   */
  public static final String GENERAL_PAGE = "General Page";
  public static final String CHANGE_PROJECT_COUNTER = "Change Project Counter";
  public static final String CHANGE_FOLDER_COUNTER = "Change Folder Counter";
  public static final String CHANGE_FOLDER_READY_FOR_TRANSLATION = "Change Folder Ready For Translation";
  public static final String CHANGE_FOLDER_SOURCE_LANGUAGE_LOCK = "Change Folder Source Language Lock";
  public static final String SYNCHRONIZE_STRINGS = "Synchronize Strings";

  /**
   * In the loop every right in this group starts true. The translator, builder, loc manager and
   * loc QA setters switch off the export, import and project edit or delete rights, as each
   * requires.
   */
  public static final String EDIT_PROJECT = "Edit Project";
  public static final String DELETE_PROJECT = "Delete Project";
  public static final String EXPORT_STRINGS = "Export Strings";
  public static final String IMPORT_STRINGS = "Import Strings";
  public static final String EXPORT_TRANSLATIONS = "Export Translations";
  public static final String SHOW_PROJECT_STATISTICS = "Show Project Statistics";

  /**
   * Of these folder views, the loop grants only build generators, custom fields and strings by
   * default; fonts, exports, languages, string types and view template start false.
   */
  public static final String SHOW_FOLDER_BUILDGENERATORS = "Show Folder Build Generators";
  public static final String SHOW_FOLDER_CUSTOMFIELDS = "Show Folder Custom Fields";
  public static final String SHOW_FOLDER_FONTS = "Show Folder Fonts";
  public static final String SHOW_FOLDER_EXPORTS = "Show Folder Exports";
  public static final String SHOW_FOLDER_LANGUAGES = "Show Folder Languages";
  public static final String SHOW_FOLDER_STRING_TYPES = "Show Folder String Types";
  public static final String SHOW_FOLDER_STRINGS = "Show Folder Strings";
  public static final String SHOW_FOLDER_VIEW_TEMPLATE = "Show Folder View Template";

  /**
   * Starts false for every index above 0 in the loop.
   */
  public static final String ACTIVATE_MODULE = "Activate Module";

  /**
   * The project, string, content and build generator folder edit and delete rights default to
   * true. The view template, string type and export folder rights default to false.
   */
  public static final String EDIT_PROJECT_FOLDERS = "Edit Project Folders";
  public static final String DELETE_PROJECT_FOLDERS = "Delete Project Folders";
  public static final String EDIT_STRING_FOLDERS = "Edit String Folders";
  public static final String DELETE_STRING_FOLDERS = "Delete String Folders";
  public static final String EDIT_CONTENT_FOLDERS = "Edit Content Folders";
  public static final String DELETE_CONTENT_FOLDERS = "Delete Content Folders";
  public static final String EDIT_BUILD_GENERATOR_FOLDERS = "Edit Build Generator Folders";
  public static final String DELETE_BUILD_GENERATOR_FOLDERS =
    "Delete Build Generator Folders";
  public static final String EDIT_VIEW_TEMPLATE_FOLDERS = "Edit View Template Folders";
  public static final String DELETE_VIEW_TEMPLATE_FOLDERS = "Delete View Template Folders";
  public static final String DELETE_STRING_TYPE_FOLDERS = "Delete String Type Folders";
  public static final String DELETE_EXPORT_FOLDERS = "Delete Export & Import Folders";

  /**
   * All seven center-view rights start true in the loop; the translator, builder, loc manager and
   * loc QA setters disable subsets of them.
   */
  public static final String FOLDER_OVERVIEW_CENTER_VIEW_ENABLED =
    "Enable Folder Overview CenterView";
  public static final String STRING_CENTER_VIEW_ENABLED = "Enable String CenterView";
  /**
   * The constant name is kept as spelled because callers refer to it by that identifier; only the
   * string value is used as the map key.
   */
  public static final String HISTROY_CENTER_VIEW_ENABLED = "Enable History CenterView";
  public static final String EXPORT_CENTER_VIEW_ENABLED = "Enable Export CenterView";
  public static final String CONTENT_CENTER_VIEW_ENABLED = "Enable Content CenterView";
  public static final String DIALOGUE_CENTER_VIEW_ENABLED = "Enable Dialogue CenterView";
  public static final String FIND_CENTER_VIEW_ENABLED = "Enable Find CenterView";

  /**
   * The loop makes the id name, source text, target text, description and translation text
   * editable by default, while custom fields, size limits, font, character, audio chain and string
   * type start false.
   */
  public static final String STRING_ID_NAME_EDITABLE = "String ID Name Editable";
  public static final String SOURCE_LANGUAGE_TEXT_EDITABLE =
    "Source Language Text Editable";
  public static final String TARGET_LANGUAGE_TEXT_EDITABLE =
    "Target Language Text Editable";
  public static final String STRING_DESCRIPTION_EDITABLE =
    "String Description Editable";
  public static final String TRANSLATION_TEXT_EDITABLE = "Translation Text Editable";
  public static final String CUSTOM_FIELDS_EDITABLE = "Custom Fields Editable";
  /**
   * The field names speak of length and width, while the string values speak of dimensions; the
   * string value is the key that gets stored.
   */
  public static final String MAX_TEXT_LENGTH_EDITABLE = "Max Text Dimensions Editable";
  public static final String MAX_PIXEL_WIDTH_EDITABLE = "Max Pixel Dimensions Editable";
  public static final String FONT_EDITABLE = "Font Editable";
  public static final String CHARACTER_EDITABLE = "Character Editable";
  public static final String AUDIO_EFFECT_CHAIN_EDITABLE =
    "Audio Effect Chain Editable";
  public static final String STRING_TYPE_EDITABLE = "String Type Editable";
  /**
   * Starts false in the loop; only the developer and administrator setters grant it.
   */
  public static final String RESERVERD_TOKEN = "Reserved Tokens";

  /**
   * These four view editing rights start true in the loop; the translator setter switches all four
   * off.
   */
  public static final String CONTENT_ATTACHMENT_VIEW_EDITABLE =
    "Content Attachment View Editable";
  public static final String STRING_AUDIO_VIEW_EDITABLE = "String Audio View Editable";
  public static final String STRING_TEXT_IMAGE_VIEW_EDITABLE =
    "String Text Image View Editable";
  public static final String STRING_DEP_FILE_VIEW_EDITABLE =
    "String Dependent File View Editable";
  /**
   * BUILD_VIEW_ENABLED starts false, and the developer, builder and administrator setters turn it
   * on. FAVORITES_VIEW_ENABLED starts true, and each of the six setters puts true again.
   */
  public static final String BUILD_VIEW_ENABLED = "Enable Build Favorites View";
  public static final String FAVORITES_VIEW_ENABLED = "Enable Favorites View";

  /**
   * Groups the general rights. Together the four arrays list 16 + 27 + 9 + 17 = 69 rights, and the
   * loop in initializeSystemRights puts a value for each one. That loop does not read these
   * arrays, though, so adding a right means adding a constant, an array entry and an explicit
   * default put; otherwise the maps would lack the key.
   */
  public final static String[] CLIENT_RIGHTS_GENERAL =
  {
    SystemRights.ADMINISTRATION_NODE,
    SystemRights.CHANGE_CLIENT_RIGHTS,
    SystemRights.BACKUP_RIGHTS,
    SystemRights.TREE_DRAG_AND_DROP,
    SystemRights.STRING_DRAG_AND_DROP,
    SystemRights.FORCE_CHECK_IN,
    SystemRights.DEVELOPER_TOOLBAR_BUTTONS,
    SystemRights.CREATE_STRINGS,
    SystemRights.GENERATE_BUILDS,
    SystemRights.MODIFY_FOLDERS,
    SystemRights.GENERAL_PAGE,
    SystemRights.CHANGE_PROJECT_COUNTER,
    SystemRights.CHANGE_FOLDER_COUNTER,
    SystemRights.CHANGE_FOLDER_READY_FOR_TRANSLATION,
    SystemRights.CHANGE_FOLDER_SOURCE_LANGUAGE_LOCK,
    SystemRights.SYNCHRONIZE_STRINGS
  };

  /**
   * Groups the project-level rights: project actions, folder visibility, module activation and
   * folder edit and delete rights, in that order.
   */
  public final static String[] CLIENT_RIGHTS_PROJECT =
  {
    SystemRights.EDIT_PROJECT,
    SystemRights.DELETE_PROJECT,
    SystemRights.EXPORT_STRINGS,
    SystemRights.IMPORT_STRINGS,
    SystemRights.EXPORT_TRANSLATIONS,
    SystemRights.SHOW_PROJECT_STATISTICS,
    SystemRights.SHOW_FOLDER_BUILDGENERATORS,
    SystemRights.SHOW_FOLDER_CUSTOMFIELDS,
    SystemRights.SHOW_FOLDER_FONTS,
    SystemRights.SHOW_FOLDER_EXPORTS,
    SystemRights.SHOW_FOLDER_LANGUAGES,
    SystemRights.SHOW_FOLDER_STRING_TYPES,
    SystemRights.SHOW_FOLDER_STRINGS,
    SystemRights.SHOW_FOLDER_VIEW_TEMPLATE,
    SystemRights.ACTIVATE_MODULE,
    SystemRights.EDIT_PROJECT_FOLDERS,
    SystemRights.DELETE_PROJECT_FOLDERS,
    SystemRights.EDIT_STRING_FOLDERS,
    SystemRights.DELETE_STRING_FOLDERS,
    SystemRights.EDIT_CONTENT_FOLDERS,
    SystemRights.DELETE_CONTENT_FOLDERS,
    SystemRights.EDIT_BUILD_GENERATOR_FOLDERS,
    SystemRights.DELETE_BUILD_GENERATOR_FOLDERS,
    SystemRights.EDIT_VIEW_TEMPLATE_FOLDERS,
    SystemRights.DELETE_VIEW_TEMPLATE_FOLDERS,
    SystemRights.DELETE_STRING_TYPE_FOLDERS,
    SystemRights.DELETE_EXPORT_FOLDERS
  };

  /**
   * Includes BUILD_VIEW_ENABLED and FAVORITES_VIEW_ENABLED, which are declared after the string
   * editing group, so this array's contents do not follow declaration order.
   */
  public final static String[] CLIENT_RIGHTS_CENTERVIEWS =
  {
    SystemRights.FOLDER_OVERVIEW_CENTER_VIEW_ENABLED,
    SystemRights.STRING_CENTER_VIEW_ENABLED,
    SystemRights.HISTROY_CENTER_VIEW_ENABLED,
    SystemRights.EXPORT_CENTER_VIEW_ENABLED,
    SystemRights.CONTENT_CENTER_VIEW_ENABLED,
    SystemRights.DIALOGUE_CENTER_VIEW_ENABLED,
    SystemRights.FIND_CENTER_VIEW_ENABLED,
    SystemRights.BUILD_VIEW_ENABLED,
    SystemRights.FAVORITES_VIEW_ENABLED
  };

  /**
   * Groups the per-string editing rights, including the four attachment, audio, text image and
   * dependent file view rights. RESERVERD_TOKEN comes last even though it is declared before them.
   */
  public final static String[] CLIENT_RIGHTS_STRING_TRANSLATION =
  {
    SystemRights.STRING_ID_NAME_EDITABLE,
    SystemRights.SOURCE_LANGUAGE_TEXT_EDITABLE,
    SystemRights.TARGET_LANGUAGE_TEXT_EDITABLE,
    SystemRights.STRING_DESCRIPTION_EDITABLE,
    SystemRights.TRANSLATION_TEXT_EDITABLE,
    SystemRights.CUSTOM_FIELDS_EDITABLE,
    SystemRights.MAX_TEXT_LENGTH_EDITABLE,
    SystemRights.MAX_PIXEL_WIDTH_EDITABLE,
    SystemRights.FONT_EDITABLE,
    SystemRights.CHARACTER_EDITABLE,
    SystemRights.AUDIO_EFFECT_CHAIN_EDITABLE,
    SystemRights.STRING_TYPE_EDITABLE,
    SystemRights.CONTENT_ATTACHMENT_VIEW_EDITABLE,
    SystemRights.STRING_AUDIO_VIEW_EDITABLE,
    SystemRights.STRING_TEXT_IMAGE_VIEW_EDITABLE,
    SystemRights.STRING_DEP_FILE_VIEW_EDITABLE,
    SystemRights.RESERVERD_TOKEN
  };

  /**
   * Read once when the class initializes, from the length of Repository.CLIENT_TYPES. It fixes how
   * many maps initializeSystemRights allocates. Every role index used by the setters must be below
   * this value, or the put throws ArrayIndexOutOfBoundsException.
   */
  public static final int NBR_CLIENT_TYPES = Repository.CLIENT_TYPES.length;

  /*
   * client rights Hashing [client type index] -> [right] -> [is granted] client
   * rights are stored dynamically in a HashTable
   */
  public static Map[] initializeSystemRights()
  {
    // Uses raw Map types, so keys and values are Objects to the compiler. The boolean literals
    // below autobox to Boolean, and a caller reading a flag must cast the result of get.
    Map[] systemRights = new Map[NBR_CLIENT_TYPES];

    // index 0 gets no default rights
    systemRights[0] = new HashMap();

    // Starts at 1 so index 0 stays empty. With NBR_CLIENT_TYPES equal to 1 the loop body never
    // runs, and the role setters would then fail on any index of 1 or more.
    for (int i = 1; i < NBR_CLIENT_TYPES; i++)
    {
      // Each index gets its own HashMap so a role setter's overrides change only that index. If
      // one map were shared, the last setter's values would show up for every client type.
      systemRights[i] = new HashMap();
      systemRights[i].put(SystemRights.TREE_DRAG_AND_DROP, true);
      systemRights[i].put(SystemRights.STRING_DRAG_AND_DROP, true);
      systemRights[i].put(SystemRights.FORCE_CHECK_IN, true);
      systemRights[i].put(SystemRights.DEVELOPER_TOOLBAR_BUTTONS, true);
      systemRights[i].put(SystemRights.CREATE_STRINGS, true);
      systemRights[i].put(SystemRights.GENERATE_BUILDS, true);
      systemRights[i].put(SystemRights.ADMINISTRATION_NODE, true);
      // No role setter ever puts true for CHANGE_CLIENT_RIGHTS or BACKUP_RIGHTS, so both are false
      // at every index above 0 in the returned table and absent at index 0.
      systemRights[i].put(SystemRights.CHANGE_CLIENT_RIGHTS, false);
      systemRights[i].put(SystemRights.BACKUP_RIGHTS, false);
      systemRights[i].put(SystemRights.MODIFY_FOLDERS, true);

      // The translator and builder setters turn GENERAL_PAGE off. The loc manager, loc QA,
      // developer and administrator setters keep it true.
      systemRights[i].put(SystemRights.GENERAL_PAGE, true);
      // Both counters start false, and only the developer and administrator setters put true for
      // them. For example, CHANGE_PROJECT_COUNTER ends true at those two indices and false at the
      // translator, builder, loc manager and loc QA indices.
      systemRights[i].put(SystemRights.CHANGE_PROJECT_COUNTER, false);
      systemRights[i].put(SystemRights.CHANGE_FOLDER_COUNTER, false);
      // The developer, loc manager and administrator setters put true for this right and the
      // source-language lock below. The other roles keep false.
      systemRights[i].put(SystemRights.CHANGE_FOLDER_READY_FOR_TRANSLATION,
        false);
      systemRights[i].put(SystemRights.CHANGE_FOLDER_SOURCE_LANGUAGE_LOCK,
        false);

      // Only the translator setter turns SYNCHRONIZE_STRINGS off. The builder setter does not
      // touch it, so it stays true for the builder index.
      systemRights[i].put(SystemRights.SYNCHRONIZE_STRINGS, true);
      systemRights[i].put(SystemRights.EDIT_PROJECT, true);
      systemRights[i].put(SystemRights.DELETE_PROJECT, true);
      systemRights[i].put(SystemRights.EXPORT_STRINGS, true);
      systemRights[i].put(SystemRights.IMPORT_STRINGS, true);
      systemRights[i].put(SystemRights.EXPORT_TRANSLATIONS, true);

      // Worked through the builder: SHOW_FOLDER_BUILDGENERATORS stays true,
      // SHOW_FOLDER_CUSTOMFIELDS and SHOW_FOLDER_STRINGS go false, and the other five stay at
      // their defaults.
      systemRights[i].put(SystemRights.SHOW_FOLDER_BUILDGENERATORS, true);
      systemRights[i].put(SystemRights.SHOW_FOLDER_CUSTOMFIELDS, true);
      systemRights[i].put(SystemRights.SHOW_FOLDER_FONTS, false);
      systemRights[i].put(SystemRights.SHOW_FOLDER_EXPORTS, false);
      systemRights[i].put(SystemRights.SHOW_FOLDER_LANGUAGES, false);
      systemRights[i].put(SystemRights.SHOW_FOLDER_STRING_TYPES, false);
      systemRights[i].put(SystemRights.SHOW_FOLDER_STRINGS, true);
      systemRights[i].put(SystemRights.SHOW_FOLDER_VIEW_TEMPLATE, false);

      // The translator and builder setters put false here. The other four roles keep true.
      systemRights[i].put(SystemRights.SHOW_PROJECT_STATISTICS, true);

      // ACTIVATE_MODULE is one of the project rights that start false.
      systemRights[i].put(SystemRights.ACTIVATE_MODULE, false);

      // The translator and builder setters clear the project, string and content folder edit and
      // delete rights. The translator also clears the build generator folder ones, while the
      // builder leaves those at true.
      systemRights[i].put(SystemRights.EDIT_PROJECT_FOLDERS, true);
      systemRights[i].put(SystemRights.DELETE_PROJECT_FOLDERS, true);
      systemRights[i].put(SystemRights.EDIT_STRING_FOLDERS, true);
      systemRights[i].put(SystemRights.DELETE_STRING_FOLDERS, true);
      systemRights[i].put(SystemRights.EDIT_CONTENT_FOLDERS, true);
      systemRights[i].put(SystemRights.DELETE_CONTENT_FOLDERS, true);
      systemRights[i].put(SystemRights.EDIT_BUILD_GENERATOR_FOLDERS, true);
      systemRights[i].put(SystemRights.DELETE_BUILD_GENERATOR_FOLDERS, true);
      // These four start false, and the administrator setter is the only one that puts true for
      // all of them. Note the order here differs from the array: string type deletion comes before
      // view template deletion, which does not matter for a map.
      systemRights[i].put(SystemRights.EDIT_VIEW_TEMPLATE_FOLDERS, false);
      systemRights[i].put(SystemRights.DELETE_STRING_TYPE_FOLDERS, false);
      systemRights[i].put(SystemRights.DELETE_VIEW_TEMPLATE_FOLDERS, false);
      systemRights[i].put(SystemRights.DELETE_EXPORT_FOLDERS, false);

      // After the setters run, the builder keeps only FOLDER_OVERVIEW_CENTER_VIEW_ENABLED on,
      // since that setter never touches it. The translator keeps the string and find center views
      // on, since it does not touch FIND_CENTER_VIEW_ENABLED.
      systemRights[i].put(SystemRights.FOLDER_OVERVIEW_CENTER_VIEW_ENABLED,
        true);
      systemRights[i].put(SystemRights.STRING_CENTER_VIEW_ENABLED, true);
      systemRights[i].put(SystemRights.HISTROY_CENTER_VIEW_ENABLED, true);
      systemRights[i].put(SystemRights.EXPORT_CENTER_VIEW_ENABLED, true);
      systemRights[i].put(SystemRights.CONTENT_CENTER_VIEW_ENABLED, true);
      systemRights[i].put(SystemRights.DIALOGUE_CENTER_VIEW_ENABLED, true);
      systemRights[i].put(SystemRights.FIND_CENTER_VIEW_ENABLED, true);

      // Worked through TRANSLATION_TEXT_EDITABLE: it starts true, the developer and builder
      // setters set it false, and the translator setter puts true again. It ends true for
      // translator, loc manager, loc QA and administrator.
      systemRights[i].put(SystemRights.STRING_ID_NAME_EDITABLE, true);
      systemRights[i].put(SystemRights.SOURCE_LANGUAGE_TEXT_EDITABLE, true);
      // The developer, loc manager and loc QA setters turn TARGET_LANGUAGE_TEXT_EDITABLE off. The
      // translator and builder setters leave it at true.
      systemRights[i].put(SystemRights.TARGET_LANGUAGE_TEXT_EDITABLE, true);
      systemRights[i].put(SystemRights.STRING_DESCRIPTION_EDITABLE, true);
      systemRights[i].put(SystemRights.TRANSLATION_TEXT_EDITABLE, true);
      // These seven string property rights start false, and both the developer and administrator
      // setters put true for the same seven keys.
      systemRights[i].put(SystemRights.CUSTOM_FIELDS_EDITABLE, false);
      systemRights[i].put(SystemRights.MAX_TEXT_LENGTH_EDITABLE, false);
      systemRights[i].put(SystemRights.MAX_PIXEL_WIDTH_EDITABLE, false);
      systemRights[i].put(SystemRights.FONT_EDITABLE, false);
      systemRights[i].put(SystemRights.CHARACTER_EDITABLE, false);
      systemRights[i].put(SystemRights.AUDIO_EFFECT_CHAIN_EDITABLE, false);
      systemRights[i].put(SystemRights.STRING_TYPE_EDITABLE, false);
      // The translator setter puts false for these four view editing rights. The builder setter
      // leaves them, so they stay true for the builder.
      systemRights[i].put(SystemRights.CONTENT_ATTACHMENT_VIEW_EDITABLE, true);
      systemRights[i].put(SystemRights.STRING_AUDIO_VIEW_EDITABLE, true);
      systemRights[i].put(SystemRights.STRING_DEP_FILE_VIEW_EDITABLE, true);
      systemRights[i].put(SystemRights.STRING_TEXT_IMAGE_VIEW_EDITABLE, true);
      // RESERVERD_TOKEN ends true only for the developer and administrator. BUILD_VIEW_ENABLED
      // ends true for developer, builder and administrator.
      systemRights[i].put(SystemRights.RESERVERD_TOKEN, false);
      systemRights[i].put(SystemRights.BUILD_VIEW_ENABLED, false);
      // Since all six setters put true again, FAVORITES_VIEW_ENABLED is true at every index above
      // 0.
      systemRights[i].put(SystemRights.FAVORITES_VIEW_ENABLED, true);
    }

    // developer client
    setDeveloperClientRights(systemRights);

    // builder client
    setBuilderClientRights(systemRights);

    // translator client
    setTranslatorClientRights(systemRights);

    // loc manager client
    setLocManagerClientRights(systemRights);

    // loc qa client
    setLocQAClientRights(systemRights);

    // administrator client
    setAdministratorClientRights(systemRights);

    // The setters run after the default loop, so their puts replace the seeded values because
    // HashMap.put overwrites the value of an existing key. Moving the loop after them would wipe
    // every role override.
    return systemRights;
  }

  /**
   * Starts from the defaults and changes only what differs for the loc QA role. For example,
   * SHOW_FOLDER_EXPORTS goes from false to true and EXPORT_STRINGS from true to false, while
   * CREATE_STRINGS and SYNCHRONIZE_STRINGS stay true because they are not touched here.
   */
  private static void setLocQAClientRights(Map[] systemRights)
  {
    // Loc QA is granted the exports folder view but not the string types folder view, which stays
    // false.
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.SHOW_FOLDER_EXPORTS, true);

    // Clears the administration node, force check-in and all three export or import actions for
    // this role.
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.ADMINISTRATION_NODE, false);
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.FORCE_CHECK_IN, false);
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.EXPORT_STRINGS, false);
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.IMPORT_STRINGS, false);
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.EXPORT_TRANSLATIONS, false);

    // Build generator folders are hidden and project edit and delete are cleared. The string,
    // content and build generator folder edit and delete rights keep their default true.
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.SHOW_FOLDER_BUILDGENERATORS, false);
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.EDIT_PROJECT, false);
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.DELETE_PROJECT, false);
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.DELETE_PROJECT_FOLDERS, false);
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.DELETE_PROJECT_FOLDERS, false);

    // Only the id name and target text become read-only for this role. Source text, description
    // and translation text keep their default true.
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.STRING_ID_NAME_EDITABLE, false);
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.TARGET_LANGUAGE_TEXT_EDITABLE, false);

    // Unlike the loc manager, loc QA also loses the export center view. The folder overview,
    // string, history, dialogue and find center views stay on.
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.EXPORT_CENTER_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.CONTENT_CENTER_VIEW_ENABLED, false);

    // Both puts restate the loop's values, so this index ends with build view off and favorites
    // on.
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.BUILD_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_LOC_QA].put(SystemRights.FAVORITES_VIEW_ENABLED, true);
  }

  /**
   * Gives the loc manager the folder ready-for-translation and source-language-lock switches,
   * which start false. It also shows the exports and string types folders, and removes project
   * administration and some editing rights.
   */
  private static void setLocManagerClientRights(Map[] systemRights)
  {
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.CHANGE_FOLDER_READY_FOR_TRANSLATION, true);
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.CHANGE_FOLDER_SOURCE_LANGUAGE_LOCK, true);
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.SHOW_FOLDER_EXPORTS, true);
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.SHOW_FOLDER_STRING_TYPES, true);

    // Clears the administration node, force check-in, project edit and delete, project folder
    // deletion and the build generator folder view. Export and import of strings stay true for
    // this role, since they are not touched.
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.ADMINISTRATION_NODE, false);
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.FORCE_CHECK_IN, false);
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.EDIT_PROJECT, false);
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.DELETE_PROJECT, false);
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.DELETE_PROJECT_FOLDERS, false);
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.SHOW_FOLDER_BUILDGENERATORS, false);
    // Same read-only pair as loc QA: the id name and target text. Source text, description and
    // translation remain editable.
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.STRING_ID_NAME_EDITABLE, false);
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.TARGET_LANGUAGE_TEXT_EDITABLE, false);

    // Only the content center view is turned off. The export center view, which loc QA loses,
    // stays on here.
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.CONTENT_CENTER_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.BUILD_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_LOC_MANAGER].put(SystemRights.FAVORITES_VIEW_ENABLED, true);
  }

  /**
   * Turns on many rights that default to false, including counters, fonts, languages, view
   * template and string type folders, and the string property editors. It does not touch
   * ADMINISTRATION_NODE, so that stays true, while CHANGE_CLIENT_RIGHTS and BACKUP_RIGHTS stay
   * false.
   */
  private static void setAdministratorClientRights(Map[] systemRights)
  {
    // Grants both counters and both folder translation switches, which start false.
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.CHANGE_PROJECT_COUNTER, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.CHANGE_FOLDER_COUNTER, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.CHANGE_FOLDER_READY_FOR_TRANSLATION, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.CHANGE_FOLDER_SOURCE_LANGUAGE_LOCK, true);
    // Makes the view template, fonts and languages folders visible and allows view template folder
    // edit and delete. Of the three, only this setter grants the languages folder view.
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.SHOW_FOLDER_VIEW_TEMPLATE, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.SHOW_FOLDER_FONTS, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.SHOW_FOLDER_LANGUAGES, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.EDIT_VIEW_TEMPLATE_FOLDERS, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.DELETE_VIEW_TEMPLATE_FOLDERS, true);
    // Export and string type folders become visible and deletable. The matching defaults are
    // false.
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.SHOW_FOLDER_EXPORTS, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.SHOW_FOLDER_STRING_TYPES, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.DELETE_STRING_TYPE_FOLDERS, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.DELETE_EXPORT_FOLDERS, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.DELETE_PROJECT_FOLDERS, true);
    systemRights[1].put(SystemRights.ACTIVATE_MODULE, true);

    // These seven puts mirror the developer setter's string property rights, so both roles end
    // with the same seven flags set to true.
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.CUSTOM_FIELDS_EDITABLE, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.MAX_TEXT_LENGTH_EDITABLE, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.MAX_PIXEL_WIDTH_EDITABLE, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.FONT_EDITABLE, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.CHARACTER_EDITABLE, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.AUDIO_EFFECT_CHAIN_EDITABLE, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.STRING_TYPE_EDITABLE, true);

    // Reserved tokens and the build view are enabled. The favorites view restates the default
    // true.
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.RESERVERD_TOKEN, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.BUILD_VIEW_ENABLED, true);
    systemRights[Repository.CLIENT_ADMINISTRATOR].put(SystemRights.FAVORITES_VIEW_ENABLED, true);
  }

  /**
   * Strips the translator role down to string viewing and translation. Tree and string drag and
   * drop, string creation, builds, folder changes, project actions, exports and imports, the
   * general page and synchronization are all set false. TRANSLATION_TEXT_EDITABLE and
   * SHOW_FOLDER_STRINGS are put true, which matches their defaults.
   */
  private static void setTranslatorClientRights(Map[] systemRights)
  {
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.TREE_DRAG_AND_DROP, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.STRING_DRAG_AND_DROP, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.DEVELOPER_TOOLBAR_BUTTONS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.CREATE_STRINGS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.GENERATE_BUILDS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.MODIFY_FOLDERS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.EDIT_PROJECT, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.DELETE_PROJECT, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.EDIT_PROJECT_FOLDERS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.DELETE_PROJECT_FOLDERS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.EDIT_STRING_FOLDERS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.DELETE_STRING_FOLDERS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.EDIT_CONTENT_FOLDERS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.DELETE_CONTENT_FOLDERS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.EDIT_BUILD_GENERATOR_FOLDERS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.DELETE_BUILD_GENERATOR_FOLDERS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.EXPORT_STRINGS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.IMPORT_STRINGS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.EXPORT_TRANSLATIONS, false);
    // Build generator and custom field folders are hidden and project statistics disabled. Fonts,
    // exports, languages, string types and view template folders stay at their default false.
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.SHOW_FOLDER_BUILDGENERATORS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.SHOW_FOLDER_CUSTOMFIELDS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.SHOW_FOLDER_STRINGS, true);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.SHOW_PROJECT_STATISTICS, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.ADMINISTRATION_NODE, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.FORCE_CHECK_IN, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.GENERAL_PAGE, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.SYNCHRONIZE_STRINGS, false);
    // Source text, id name and description become read-only, and translation stays editable.
    // TARGET_LANGUAGE_TEXT_EDITABLE is not touched and keeps its default true.
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.STRING_ID_NAME_EDITABLE, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.SOURCE_LANGUAGE_TEXT_EDITABLE, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.STRING_DESCRIPTION_EDITABLE, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.TRANSLATION_TEXT_EDITABLE, true);
    // The four attachment, audio, dependent file and text image view editing rights are all turned
    // off here. No other setter changes them.
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.CONTENT_ATTACHMENT_VIEW_EDITABLE, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.STRING_AUDIO_VIEW_EDITABLE, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.STRING_DEP_FILE_VIEW_EDITABLE, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.STRING_TEXT_IMAGE_VIEW_EDITABLE, false);
    // Of the center views, only STRING_CENTER_VIEW_ENABLED is put true. FIND_CENTER_VIEW_ENABLED
    // is not touched, so it also stays on.
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.FOLDER_OVERVIEW_CENTER_VIEW_ENABLED,
      false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.STRING_CENTER_VIEW_ENABLED, true);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.HISTROY_CENTER_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.EXPORT_CENTER_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.CONTENT_CENTER_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.DIALOGUE_CENTER_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.BUILD_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_TRANSLATOR].put(SystemRights.FAVORITES_VIEW_ENABLED, true);
  }

  /**
   * Widens the developer's defaults with counters, folder translation switches, fonts and string
   * type folders, the string property editors and reserved tokens. It also removes force check-in,
   * the administration node, project deletion and target or translation text editing.
   */
  private static void setDeveloperClientRights(Map[] systemRights)
  {
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.CHANGE_PROJECT_COUNTER, true);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.CHANGE_FOLDER_COUNTER, true);

    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.SHOW_FOLDER_STRING_TYPES, true);

    // Worked through the project rights: EDIT_PROJECT ends true and DELETE_PROJECT false, while
    // DELETE_PROJECT_FOLDERS stays true. A developer can therefore delete project folders but not
    // the project itself.
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.ADMINISTRATION_NODE, false);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.FORCE_CHECK_IN, false);

    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.IMPORT_STRINGS, true);
    // The developer can edit source text and id names, both left at default true, but not target
    // or translation text.
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.TARGET_LANGUAGE_TEXT_EDITABLE, false);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.TRANSLATION_TEXT_EDITABLE, false);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.EDIT_PROJECT, true);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.DELETE_PROJECT, false);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.DELETE_PROJECT_FOLDERS, true);

    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.CHANGE_FOLDER_READY_FOR_TRANSLATION,
      true);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.CHANGE_FOLDER_SOURCE_LANGUAGE_LOCK, true);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.SHOW_FOLDER_FONTS, true);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.SHOW_FOLDER_STRING_TYPES, true);

    // Enables the same seven string property editors that the administrator setter enables.
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.CUSTOM_FIELDS_EDITABLE, true);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.MAX_TEXT_LENGTH_EDITABLE, true);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.MAX_PIXEL_WIDTH_EDITABLE, true);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.FONT_EDITABLE, true);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.CHARACTER_EDITABLE, true);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.AUDIO_EFFECT_CHAIN_EDITABLE, true);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.STRING_TYPE_EDITABLE, true);

    // Reserved tokens and the build view are turned on, and favorites restates true.
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.RESERVERD_TOKEN, true);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.BUILD_VIEW_ENABLED, true);
    systemRights[Repository.CLIENT_DEVELOPER].put(SystemRights.FAVORITES_VIEW_ENABLED, true);
  }

  /**
   * Limits the builder role to builds. GENERATE_BUILDS, SHOW_FOLDER_BUILDGENERATORS and
   * BUILD_VIEW_ENABLED are put true, and most editing, export and view rights are put false.
   */
  private static void setBuilderClientRights(Map[] systemRights)
  {
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.TREE_DRAG_AND_DROP, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.STRING_DRAG_AND_DROP, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.DEVELOPER_TOOLBAR_BUTTONS, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.CREATE_STRINGS, false);
    // Keeps GENERATE_BUILDS at true while drag and drop, developer toolbar buttons, string
    // creation and folder modification are cleared.
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.GENERATE_BUILDS, true);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.MODIFY_FOLDERS, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.EDIT_PROJECT, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.DELETE_PROJECT, false);
    // Project, string and content folder edit and delete are cleared. The build generator folder
    // edit and delete rights are not touched and keep their default true.
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.EDIT_PROJECT_FOLDERS, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.DELETE_PROJECT_FOLDERS, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.EDIT_STRING_FOLDERS, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.DELETE_STRING_FOLDERS, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.EDIT_CONTENT_FOLDERS, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.DELETE_CONTENT_FOLDERS, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.EXPORT_STRINGS, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.IMPORT_STRINGS, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.EXPORT_TRANSLATIONS, false);
    // The build generators folder is the only folder view granted. Custom fields and strings are
    // hidden, and the rest keep their default false.
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.SHOW_FOLDER_BUILDGENERATORS, true);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.SHOW_FOLDER_CUSTOMFIELDS, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.SHOW_FOLDER_STRINGS, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.SHOW_PROJECT_STATISTICS, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.ADMINISTRATION_NODE, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.FORCE_CHECK_IN, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.GENERAL_PAGE, false);
    // Clears id name, source text, description and translation editing.
    // TARGET_LANGUAGE_TEXT_EDITABLE and the four attachment or media view editing rights are not
    // touched and stay true.
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.STRING_ID_NAME_EDITABLE, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.SOURCE_LANGUAGE_TEXT_EDITABLE, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.STRING_DESCRIPTION_EDITABLE, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.TRANSLATION_TEXT_EDITABLE, false);
    // Turns off six of the seven center views. FOLDER_OVERVIEW_CENTER_VIEW_ENABLED is left at its
    // default true.
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.STRING_CENTER_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.FIND_CENTER_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.HISTROY_CENTER_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.EXPORT_CENTER_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.CONTENT_CENTER_VIEW_ENABLED, false);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.DIALOGUE_CENTER_VIEW_ENABLED, false);
    // The builder gains the build view, which defaults to false, and keeps favorites.
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.BUILD_VIEW_ENABLED, true);
    systemRights[Repository.CLIENT_BUILDER].put(SystemRights.FAVORITES_VIEW_ENABLED, true);
  }

}
