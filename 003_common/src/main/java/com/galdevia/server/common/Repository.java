/*
 * Gathers the program's shared vocabulary as public static constants: string keys for data-object
 * and data managers, FieldDefinition objects that pair a name string with a FieldDataTypes kind, a
 * number and sometimes a readable text, numeric codes for data types, statuses, options and bit
 * flags, and String arrays of display text. Many code groups come with an array that is read by
 * using the code as the index, so a code's value and its array position must change together. The
 * three HashMaps near the end are filled during static initialization from FieldDefinition
 * constants declared above them, so those declarations must stay earlier in the class.
 */
package com.galdevia.server.common;

import com.galdevia.server.common.maple.FieldDataTypes;
import com.galdevia.server.common.maple.FieldDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members, all set up when the class is first initialized, in the order they are
 * written. The String and primitive constants are compile-time constants, which javac copies into
 * every class that reads them, so changing a value here means recompiling those classes as well,
 * or they keep the old value.
 */
public final class Repository
{

    // Data Object Managers
    public static final String DATA_OBJECT_MANAGER_DATA_OBJECT = "DataObject";
    /**
     * Every key in this group differs from every other key here and from the DATA_MANAGER_* keys
     * below, so one lookup table could hold all of them without one entry replacing another;
     * compare them with equals, because a key read from a message or built at run time is a
     * separate String object from these literals.
     */
    public static final String DATA_OBJECT_MANAGER_FOLDER = "Folder";
    public static final String DATA_OBJECT_MANAGER_SERVER = "Server";
    public static final String DATA_OBJECT_MANAGER_USER = "User";
    public static final String DATA_OBJECT_MANAGER_GROUP = "Group";
    public static final String DATA_OBJECT_MANAGER_DOMAIN = "Domain";
    public static final String DATA_OBJECT_MANAGER_LANGUAGE = "Language";
    public static final String DATA_OBJECT_MANAGER_PROJECT = "Project";
    public static final String DATA_OBJECT_MANAGER_FONT = "Font";
    public static final String DATA_OBJECT_MANAGER_STRING = "String";
    public static final String DATA_OBJECT_MANAGER_TRANSLATION = "Translation";
    public static final String DATA_OBJECT_MANAGER_CUSTOM_FIELD = "CustomField";
    public static final String DATA_OBJECT_MANAGER_SUBTITLE = "Subtitle";
    public static final String DATA_OBJECT_MANAGER_EXPORT_TEMPLATE = "ExportTemplate";
    public static final String DATA_OBJECT_MANAGER_FUNCTION = "Function";
    public static final String DATA_OBJECT_MANAGER_TRANSLATION_EXPORT = "TranslationExport";
    public static final String DATA_OBJECT_MANAGER_BUILD_GENERATOR = "BuildGenerator";
    public static final String DATA_OBJECT_MANAGER_BUILD_FILE_TEMPLATE = "BuildFileTemplate";
    public static final String DATA_OBJECT_MANAGER_DIALOGUE_CHARACTER = "DialogueCharacter";
    public static final String DATA_OBJECT_MANAGER_STRING_TYPE = "StringType";
    public static final String DATA_OBJECT_MANAGER_AUDIO_EFFECT_CHAIN = "AudioEffectChain";
    public static final String DATA_OBJECT_MANAGER_AUDIO_EFFECT = "AudioEffect";
    public static final String DATA_OBJECT_MANAGER_CONTENT = "Content";
    /**
     * The seven Module* keys share their suffixes, and their order, with DATA_TYPE_ID_MODULE_AUDIO
     * through DATA_TYPE_ID_MODULE_TEXT (0x32 to 0x38) and with the "... Module" names at those
     * positions in DATA_TYPE_NAMES.
     */
    public static final String DATA_OBJECT_MANAGER_MODULE_AUDIO = "ModuleAudio";
    public static final String DATA_OBJECT_MANAGER_MODULE_BUILD = "ModuleBuild";
    public static final String DATA_OBJECT_MANAGER_MODULE_CONTENT = "ModuleContent";
    public static final String DATA_OBJECT_MANAGER_MODULE_DIALOGUE = "ModuleDialogue";
    public static final String DATA_OBJECT_MANAGER_MODULE_GENERAL = "ModuleGeneral";
    public static final String DATA_OBJECT_MANAGER_MODULE_STATISTICS = "ModuleStatistics";
    public static final String DATA_OBJECT_MANAGER_MODULE_TEXT = "ModuleText";
    public static final String DATA_OBJECT_MANAGER_VIEW_TEMPLATE = "ViewTemplate";

    // Data Object Creators
    public static final String DATA_OBJECT_STRING_QUERY = "StringQuery";

    // Data Managers
    public static final String DATA_MANAGER_CLIENT_UPGRADER = "ClientUpgrader";
    public static final String DATA_MANAGER_HISTORY = "History";
    public static final String DATA_MANAGER_COMMENT = "Comment";
    public static final String DATA_MANAGER_SECURITY = "Security";
    public static final String DATA_MANAGER_STRING_SYNC = "StringSync";
    public static final String DATA_MANAGER_USER_GROUP_RELATION = "UserGroupRelation";
    public static final String DATA_MANAGER_PROJECT_RELATION = "ProjectRelation";
    public static final String DATA_MANAGER_SYSTEM_LANGUAGE = "SystemLanguage";
    public static final String DATA_MANAGER_ACCESS_RIGHT = "AccessRight";
    public static final String DATA_MANAGER_VARIABLE = "Variable";
    public static final String DATA_MANAGER_SERVER_MANAGER = "ServerManager";
    public static final String DATA_MANAGER_RESERVED_TOKEN = "ReservedToken";
    public static final String DATA_MANAGER_CLIENT_RIGHTS = "ClientRights";
    public static final String DATA_MANAGER_TM = "TM";
    
    // Fields
    public static final FieldDefinition SEC_ID = new FieldDefinition("secId", FieldDataTypes.STRING, 36);
    /**
     * In the FieldDefinition constants of this section the first argument is a name string, the
     * second a FieldDataTypes kind, the third a number, and some take a fourth, readable text.
     * Name strings are not unique here: "path", "lastModified", "modifiedBy", "text", "key",
     * "name", "status", "fileName", "description" and others are each used by several definitions,
     * sometimes with a different kind or number, so a lookup by that string alone cannot tell them
     * apart.
     */
    public static final FieldDefinition MODULE_NAME = new FieldDefinition("moduleName", FieldDataTypes.STRING, 0);
    public static final FieldDefinition MODULE_VERSION = new FieldDefinition("moduleVersion", FieldDataTypes.STRING, 0);
    public static final FieldDefinition DATA_ID_LIST = new FieldDefinition("dataIdList", FieldDataTypes.STRING, 0);
    public static final FieldDefinition DATA_TYPE_ID_LIST = new FieldDefinition("dataTypeIdList", FieldDataTypes.STRING, 0);
    /**
     * Takes 36, the same number as DATA_ID and the other single-id fields, while DATA_ID_LIST,
     * PROJECT_ID_LIST, FOLDER_ID_LIST and the other list fields around it take 0.
     */
    public static final FieldDefinition SOURCE_DATA_IDS = new FieldDefinition("sourceDataIds", FieldDataTypes.STRING, 36);
    public static final FieldDefinition CHILD_ORDER_LIST = new FieldDefinition("childOrderList", FieldDataTypes.STRING, 0);
    public static final FieldDefinition PROJECT_ID_LIST = new FieldDefinition("projectIdList", FieldDataTypes.STRING, 0);
    public static final FieldDefinition FOLDER_ID_LIST = new FieldDefinition("folderIdList", FieldDataTypes.STRING, 0);
    public static final FieldDefinition BUILD_FOLDERS = new FieldDefinition("buildFolders", FieldDataTypes.STRING, 0, "Build Folder Paths");
    public static final FieldDefinition BUILD_FOLDER_PATH = new FieldDefinition("buildFolderPath", FieldDataTypes.STRING, 0, "Build Folder Path (top or first)");
    public static final FieldDefinition BUILD_FOLDER_NAME = new FieldDefinition("buildFolderName", FieldDataTypes.STRING, 0, "Build Folder Name (top or first)");
    /**
     * The readable text here names two selection values, STRINGS and FOLDER;
     * SELECTED_BUILD_STRINGS and SELECTED_BUILD_FOLDERS below are named after those two values.
     */
    public static final FieldDefinition BUILD_SELECTION_TYPE = new FieldDefinition("buildSelectionType", FieldDataTypes.STRING, 0, "Build Selection Type (STRINGS/FOLDER)");
    public static final FieldDefinition SELECTED_BUILD_STRINGS = new FieldDefinition("selectedBuildStrings", FieldDataTypes.STRING, 0, "Selected Build Strings");
    public static final FieldDefinition SELECTED_BUILD_FOLDERS = new FieldDefinition("selectedBuildFolders", FieldDataTypes.STRING, 0, "Selected Build Folders");
    /**
     * PATH and DATA_OBJECT_PATH are built from identical arguments but are two separate objects,
     * so == between them is false while any lookup by their name string treats them alike;
     * VIEW_TEMPLATE_NON_EDITABLE_COLUMNS uses PATH and STRING_EXPORT_COLUMNS uses
     * DATA_OBJECT_PATH.
     */
    public static final FieldDefinition PATH = new FieldDefinition("path", FieldDataTypes.STRING, 1000, "Path");
    public static final FieldDefinition FOLDER_PATH = new FieldDefinition("folderPath", FieldDataTypes.STRING, 1000);
    /**
     * Uses the name string "folderDescription", while FOLDER_DESCRIPTION further down uses the
     * generic "description" with the number 200 and a readable text.
     */
    public static final FieldDefinition FOLDER_DESC = new FieldDefinition("folderDescription", FieldDataTypes.STRING, 0);
    public static final FieldDefinition STRING_FOLDER_ID = new FieldDefinition("stringFolderId", FieldDataTypes.STRING, 0);
    public static final FieldDefinition NUM_CHILDREN = new FieldDefinition("numChildren", FieldDataTypes.NUMERICAL, 0);
    /**
     * LAST_MODIFIED and MODIFIED_BY share their name strings with DATA_LAST_MODIFIED and
     * DATA_MODIFIED_BY below; only the two here carry a readable text, and they are the ones
     * placed in STRING_EXPORT_COLUMNS and VIEW_TEMPLATE_NON_EDITABLE_COLUMNS respectively.
     */
    public static final FieldDefinition LAST_MODIFIED = new FieldDefinition("lastModified", FieldDataTypes.STRING, 0, "Last Modified");
    public static final FieldDefinition MODIFIED_BY = new FieldDefinition("modifiedBy", FieldDataTypes.STRING, 36, "Modified By");
    public static final FieldDefinition MODIFIED_AFTER_DATE_TIME = new FieldDefinition("modifiedAfterDateTime", FieldDataTypes.STRING, 0);
    public static final FieldDefinition CURRENT_DATE_TIME = new FieldDefinition("currentDateTime", FieldDataTypes.STRING, 0, "Date and Time");
    public static final FieldDefinition UTC_OFFSET = new FieldDefinition("UTC_offset", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition AGENT_LOGIN = new FieldDefinition("agentLogin", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition DATA_OBJECT_PATH = new FieldDefinition("path", FieldDataTypes.STRING, 1000, "Path");
    /**
     * Seventeen definitions in this class use the name "description", with numbers ranging from 0
     * here and 50 for EXCEL_DESCRIPTION_TEXT up to 3000 for CONTENT_DESCRIPTION, so the name alone
     * does not say which definition's number applies.
     */
    public static final FieldDefinition DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 0);
    /**
     * SOURCE_LANGUAGE_TEXT, OLD_SOURCE_LANGUAGE_TEXT and TARGET_LANGUAGE_TEXT use the TEXT kind;
     * together with STRING_ID, STRING_TYPE and others they are entries of STRING_EXPORT_COLUMNS
     * further down.
     */
    public static final FieldDefinition SOURCE_LANGUAGE_TEXT = new FieldDefinition("sourceLanguageText", FieldDataTypes.TEXT, 0, "Source Language Text");
    public static final FieldDefinition OLD_SOURCE_LANGUAGE_TEXT = new FieldDefinition("oldSourceLanguageText", FieldDataTypes.TEXT, 0, "Old Source Language Text");
    public static final FieldDefinition LANGUAGE_QUICK_CODES = new FieldDefinition("languageQuickCodes", FieldDataTypes.STRING, 0, "");
    public static final FieldDefinition TARGET_LANGUAGE_TEXT = new FieldDefinition("targetLanguageText", FieldDataTypes.TEXT, 0, "Target Language Translation");
    /**
     * TARGET_LANGUAGE_STATUS and TARGET_LANGUAGE_TM_TRANSLATED are of the TEXT kind, while
     * TRANSLATION_STATUS and TRANSLATION_TM_TRANSLATED below are NUMERICAL and BOOLEAN under other
     * names; TRANSLATION_EXPORT_COLUMNS and STRING_EXPORT_COLUMNS both hold TARGET_LANGUAGE_STATUS
     * together with TRANSLATION_TM_TRANSLATED.
     */
    public static final FieldDefinition TARGET_LANGUAGE_STATUS = new FieldDefinition("targetLanguageStatus", FieldDataTypes.TEXT, 0, "Target Language Status");
    public static final FieldDefinition TARGET_LANGUAGE_TM_TRANSLATED = new FieldDefinition("targetLanguageTMTranslated", FieldDataTypes.TEXT, 0, "Target Language TM Translated");
    public static final FieldDefinition TEXT_UPDATED_TIME = new FieldDefinition("textUpdatedTime", FieldDataTypes.STRING, 0, "Text Updated");
    /**
     * TEXT, TM_TEXT and TRANSLATION_TEXT all use the name "text", the first with the STRING kind
     * and the other two with TEXT.
     */
    public static final FieldDefinition TEXT = new FieldDefinition("text", FieldDataTypes.STRING, 0, "Text");
    public static final FieldDefinition VALUE = new FieldDefinition("value", FieldDataTypes.STRING, 0, "Value");
    public static final FieldDefinition IS_SELECTED = new FieldDefinition("isSelected", FieldDataTypes.BOOLEAN, 0);
    /**
     * KEY and INSTALL_KEY both use the name "key", with 40 here and 20 there.
     */
    public static final FieldDefinition KEY = new FieldDefinition("key", FieldDataTypes.STRING, 40);
    public static final FieldDefinition LANGUAGES = new FieldDefinition("languages", FieldDataTypes.STRING, 0);
    public static final FieldDefinition COMMIT_OPTIMISTIC = new FieldDefinition("commitOptimistic", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition COMMIT_MERGE_UPDATE = new FieldDefinition("commitMergeUpdate", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition COMMIT = new FieldDefinition("commit", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition CHANGED_COLUMNS = new FieldDefinition("changedColumns", FieldDataTypes.STRING, 0);
    public static final FieldDefinition OBLITERATE = new FieldDefinition("obliterate", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition RETURN_DATA = new FieldDefinition("returnData", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition RETRANSLATE = new FieldDefinition("retranslate", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition ALL_TEXTS = new FieldDefinition("allTexts", FieldDataTypes.STRING, 0);
    public static final FieldDefinition ONLY_SOURCE_LANGUAGE = new FieldDefinition("onlySourceLanguage", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition INCLUDE_FOLDERS_NOT_READY_FOR_TRANSLATION = new FieldDefinition("includeFoldersNotReadyForTransaltion", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition INCLUDE_DEPENDENT_CONTENT = new FieldDefinition("includeDependentContent", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition EXCLUDE_OUT_OF_DATE = new FieldDefinition("excludeOutOfDate", FieldDataTypes.BOOLEAN, 0);
    /**
     * The constant is INCLUDE_TRANSLATION_STATUS but its name string is "includeStatus", so a
     * lookup by string must use the latter.
     */
    public static final FieldDefinition INCLUDE_TRANSLATION_STATUS = new FieldDefinition("includeStatus", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition ITEM_NAME = new FieldDefinition("itemName", FieldDataTypes.STRING, 0);
    /**
     * START_DATE and END_DATE use the STRING kind, while TRANSLATION_EXPORT_START_DATE and
     * TRANSLATION_EXPORT_END_DATE further down reuse the names "startDate" and "endDate" with the
     * DATETIME kind.
     */
    public static final FieldDefinition START_DATE = new FieldDefinition("startDate", FieldDataTypes.STRING, 0);
    public static final FieldDefinition END_DATE = new FieldDefinition("endDate", FieldDataTypes.STRING, 0);
    public static final FieldDefinition TIME_ZONE = new FieldDefinition("timeZone", FieldDataTypes.STRING, 0);
    public static final FieldDefinition NEXT_ID = new FieldDefinition("nextId", FieldDataTypes.STRING, 0);
    public static final FieldDefinition PREVIOUS_ID = new FieldDefinition("previousId", FieldDataTypes.STRING, 0);
    /**
     * LIMIT is of the STRING kind, unlike the NUMERICAL ROWS and ROW_COUNTER just below.
     */
    public static final FieldDefinition LIMIT = new FieldDefinition("limit", FieldDataTypes.STRING, 0);
    public static final FieldDefinition ORDER = new FieldDefinition("order", FieldDataTypes.STRING, 0, "Order");
    /**
     * The constant is ROWS, but its name string is "rowCount".
     */
    public static final FieldDefinition ROWS = new FieldDefinition("rowCount", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition ROW_COUNTER = new FieldDefinition("rowCounter", FieldDataTypes.NUMERICAL, 0, "Row Counter");
    public static final FieldDefinition EMAIL_RECEPIENT_EMAIL = new FieldDefinition("recepientEmail", FieldDataTypes.STRING, 0);
    public static final FieldDefinition EMAIL_SENDER_EMAIL = new FieldDefinition("senderEmail", FieldDataTypes.STRING, 0);
    public static final FieldDefinition EMAIL_SENDER_NAME = new FieldDefinition("senderName", FieldDataTypes.STRING, 0);
    public static final FieldDefinition EMAIL_SUBJECT = new FieldDefinition("subject", FieldDataTypes.STRING, 0);
    public static final FieldDefinition EMAIL_TEXT = new FieldDefinition("emailText", FieldDataTypes.STRING, 0);
    /**
     * The 36 here, and on most STRING-kind id fields such as USER_ID, FOLDER_ID and STRING_ID,
     * equals the length of the id texts under Special Ids and Names: 8 + 4 + 4 + 4 + 12 = 32
     * characters plus four hyphens gives 36.
     */
    public static final FieldDefinition DATA_ID = new FieldDefinition("dataId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition DATA_TYPE_ID = new FieldDefinition("dataTypeId", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition PARENT_DATA_ID = new FieldDefinition("parentDataId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition DATA_NAME = new FieldDefinition("dataName", FieldDataTypes.STRING, 40);
    public static final FieldDefinition CHILDREN_DATA_TYPE_ID = new FieldDefinition("childrenDataTypeId", FieldDataTypes.NUMERICAL, 0);
    /**
     * DATA_STATUS and TRANSLATION_EXPORT_STATUS are built from identical arguments ("status",
     * NUMERICAL, 0), so nothing but object identity separates them.
     */
    public static final FieldDefinition DATA_STATUS = new FieldDefinition("status", FieldDataTypes.NUMERICAL, 0);
    /**
     * Shares its readable text "Order" with ORDER above, though the name strings differ:
     * "childOrder" here, "order" there. STRING_EXPORT_COLUMNS stores this one.
     */
    public static final FieldDefinition DATA_CHILD_ORDER = new FieldDefinition("childOrder", FieldDataTypes.NUMERICAL, 0, "Order");
    public static final FieldDefinition DATA_UPDATED_TIME = new FieldDefinition("dataUpdatedTime", FieldDataTypes.STRING, 0, "Last Updated");
    public static final FieldDefinition DATA_LAST_MODIFIED = new FieldDefinition("lastModified", FieldDataTypes.STRING, 0);
    public static final FieldDefinition DATA_MODIFIED_BY = new FieldDefinition("modifiedBy", FieldDataTypes.STRING, 36);
    /**
     * DATA_OVERWRITE is of the STRING kind, while TRANSLATION_OVERWRITE further down is BOOLEAN
     * under the name "translationOverwrite".
     */
    public static final FieldDefinition DATA_OVERWRITE = new FieldDefinition("overwrite", FieldDataTypes.STRING, 0);
    /**
     * Unlike the 36-wide string ids elsewhere, the TM id is NUMERICAL and uses the bare name "id";
     * within the TM_* group the three hash fields take 32 and the language field takes 4.
     */
    public static final FieldDefinition TM_ID = new FieldDefinition("id", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition TM_LANG = new FieldDefinition("lang", FieldDataTypes.STRING, 4);
    public static final FieldDefinition TM_ORIGIN_HASH = new FieldDefinition("originHash", FieldDataTypes.STRING, 32);
    public static final FieldDefinition TM_TEXT = new FieldDefinition("text", FieldDataTypes.TEXT, 0);
    public static final FieldDefinition TM_HASH_EXACT = new FieldDefinition("hashExact", FieldDataTypes.STRING, 32);
    public static final FieldDefinition TM_HASH_FUZZY = new FieldDefinition("hashFuzzy", FieldDataTypes.STRING, 32);
    public static final FieldDefinition TM_ORIGIN_INFO = new FieldDefinition("originInfo", FieldDataTypes.TEXT, 0);
    public static final FieldDefinition INSTALL_KEY = new FieldDefinition("key", FieldDataTypes.STRING, 20);
    public static final FieldDefinition INSTALL_VERSION = new FieldDefinition("version", FieldDataTypes.STRING, 20);
    public static final FieldDefinition DOMAIN_ID = new FieldDefinition("domainId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition DOMAIN_NAME = new FieldDefinition("domainName", FieldDataTypes.STRING, 40);
    public static final FieldDefinition DOMAIN_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 200);
    public static final FieldDefinition DOMAIN_LICENSE_ID = new FieldDefinition("licenseId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition USER_ID = new FieldDefinition("userId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition USER_NAME = new FieldDefinition("userName", FieldDataTypes.STRING, 40);
    public static final FieldDefinition USER_PASSWORD = new FieldDefinition("password", FieldDataTypes.STRING, 20);
    public static final FieldDefinition USER_FULL_NAME = new FieldDefinition("fullName", FieldDataTypes.STRING, 45);
    public static final FieldDefinition USER_EMAIL_ADDRESS = new FieldDefinition("emailAddress", FieldDataTypes.STRING, 100);
    public static final FieldDefinition USER_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 100);
    public static final FieldDefinition USER_PASS_MUST_CHANGE = new FieldDefinition("passMustChange", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition USER_PASS_NEVER_EXPIRES = new FieldDefinition("passNeverExpires", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition USER_HAS_ROOT_ACCESS = new FieldDefinition("hasRootAccess", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition GROUP_ID = new FieldDefinition("groupId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition GROUP_NAME = new FieldDefinition("groupName", FieldDataTypes.STRING, 40);
    public static final FieldDefinition GROUP_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 1000);
    /**
     * The three schedule *_ID fields and the frequency are NUMERICAL, not 36-wide strings like the
     * entity ids.
     */
    public static final FieldDefinition BACKUP_SCHEDULE_DAYS_ID = new FieldDefinition("backupScheduleDaysId", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition BACKUP_SCHEDULE_HOURS_ID = new FieldDefinition("backupScheduleHoursId", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition BACKUP_SCHEDULE_MINUTES_ID = new FieldDefinition("backupScheduleMinutesId", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition BACKUP_SCHEDULE_FILENAME = new FieldDefinition("backupScheduleFileName", FieldDataTypes.STRING, 0);
    public static final FieldDefinition BACKUP_SCHEDULE_DIRECTORY = new FieldDefinition("backupScheduleDirectory", FieldDataTypes.STRING, 0);
    public static final FieldDefinition BACKUP_SCHEDULE_FREQUENCY = new FieldDefinition("backupScheduleFrequency", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition BACKUP_SCHEDULE_NOTIFY_EMAIL = new FieldDefinition("backupScheduleNotifyEmail", FieldDataTypes.STRING, 0);
    public static final FieldDefinition BACKUP_SCHEDULE_NOTIFY_ONLY_ON_FAILURE = new FieldDefinition("backupScheduleNotifyOnlyOnFailure", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition STRING_IMPORT_FOLDER_DESCRIPTION = new FieldDefinition("stringImportFolderDescription", FieldDataTypes.STRING, 0, "Folder Description");
    /**
     * AUDIO_EFFECT_CHAIN_ID and AUDIO_EFFECT_CHAIN_NAME both carry readable texts and both go into
     * STRING_EXPORT_COLUMNS; the AUDIO_EFFECT_* fields after them carry none.
     */
    public static final FieldDefinition AUDIO_EFFECT_CHAIN_ID = new FieldDefinition("audioEffectChainId", FieldDataTypes.STRING, 36, "Audio Effect Chain Id");
    public static final FieldDefinition AUDIO_EFFECT_CHAIN_NAME = new FieldDefinition("audioEffectChainName", FieldDataTypes.STRING, 200, "Audio Effect Chain Name");
    public static final FieldDefinition AUDIO_EFFECT_ORDER = new FieldDefinition("audioEffectOrder", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition AUDIO_EFFECT_RELATIONS = new FieldDefinition("audioEffectRelations", FieldDataTypes.STRING, 0);
    public static final FieldDefinition AUDIO_EFFECT_ID = new FieldDefinition("audioEffectId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition AUDIO_EFFECT_NAME = new FieldDefinition("audioEffectName", FieldDataTypes.STRING, 200);
    /**
     * 10000 is the largest number given to any FieldDefinition in this class.
     */
    public static final FieldDefinition AUDIO_EFFECT_DATA = new FieldDefinition("audioEffectData", FieldDataTypes.STRING, 10000);
    public static final FieldDefinition FOLDER_ID = new FieldDefinition("folderId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition FOLDER_NAME = new FieldDefinition("folderName", FieldDataTypes.STRING, 100, "Folder Name");
    /**
     * Carries the same readable text, "Folder Description", as STRING_IMPORT_FOLDER_DESCRIPTION
     * above, but a different name string.
     */
    public static final FieldDefinition FOLDER_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 200, "Folder Description");
    public static final FieldDefinition FOLDER_SUB_TYPE = new FieldDefinition("folderSubType", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition FOLDER_DEFAULT_VALUES = new FieldDefinition("defaultValues", FieldDataTypes.STRING, 5000);
    public static final FieldDefinition FOLDER_INHERIT_DEFAULT_VALUES = new FieldDefinition("inheritDefaultValues", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition FOLDER_STATUS = new FieldDefinition("folderStatus", FieldDataTypes.NUMERICAL, 0);
    /**
     * Each subtype code is the index of its name in FOLDER_SUB_TYPE_NAMES: 0 gives "String", 1
     * gives "Dialogue". A new subtype needs both a code and a name at the matching position, or
     * reading its name throws ArrayIndexOutOfBoundsException.
     */
    public static final byte SUB_TYPE_STRING_FOLDER = 0;
    public static final byte SUB_TYPE_DIALOGE_FOLDER = 1;
    public static final String[] FOLDER_SUB_TYPE_NAMES =
    {
        "String",
        "Dialogue"
    };
    public static final FieldDefinition HISTORY_ID = new FieldDefinition("historyId", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition HISTORY_TAG = new FieldDefinition("tag", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition HISTORY_EVENT_TYPE = new FieldDefinition("eventType", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition HISTORY_EVENT_TEXT = new FieldDefinition("eventText", FieldDataTypes.STRING, 200);
    public static final FieldDefinition HISTORY_PREVIOUS_TEXT = new FieldDefinition("prevText", FieldDataTypes.STRING, 200);
    public static final FieldDefinition HISTORY_EVENT_TIME = new FieldDefinition("eventTime", FieldDataTypes.STRING, 40);
    public static final FieldDefinition RESERVED_TOKEN_BEGINTOKEN = new FieldDefinition("beginToken", FieldDataTypes.STRING, 40);
    public static final FieldDefinition RESERVED_TOKEN_ENDTOKEN = new FieldDefinition("endToken", FieldDataTypes.STRING, 40);
    public static final FieldDefinition RESERVED_TOKEN_DEFAULT_LENGTH = new FieldDefinition("defaultLength", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition RESERVED_TOKEN_DEFAULT_PIXEL_WIDTH = new FieldDefinition("defaultPixelWidth", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition RESERVED_TOKEN_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 200);
    public static final FieldDefinition COMMENT_TEXT = new FieldDefinition("commentText", FieldDataTypes.STRING, 2000);
    public static final FieldDefinition COMMENT_TIME = new FieldDefinition("commentTime", FieldDataTypes.STRING, 40);
    public static final FieldDefinition CONTENT_ID = new FieldDefinition("contentId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition CONTENT_TYPE = new FieldDefinition("contentType", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition CONTENT_REVISION_NUMBER = new FieldDefinition("revisionNumber", FieldDataTypes.NUMERICAL, 0);
    /**
     * CONTENT_BINARY_DATA and FONT_DEFINITION further down are the only BINARY-kind definitions in
     * this class.
     */
    public static final FieldDefinition CONTENT_BINARY_DATA = new FieldDefinition("binaryData", FieldDataTypes.BINARY, 0);
    public static final FieldDefinition CONTENT_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 3000);
    public static final FieldDefinition CONTENT_FILE_NAME = new FieldDefinition("fileName", FieldDataTypes.STRING, 500);
    public static final FieldDefinition CONTENT_FILE_SIZE = new FieldDefinition("fileSize", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition CONTENT_CHECKSUM_MD5 = new FieldDefinition("checksumMD5", FieldDataTypes.STRING, 100);
    public static final FieldDefinition CONTENT_ACTIVE_REVISION = new FieldDefinition("activeRevision", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition CONTENT_KEEP_REVISION_HISTORY = new FieldDefinition("keepRevisionHistory", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition CONTENT_CHECKED_IN_BY = new FieldDefinition("checkedInBy", FieldDataTypes.STRING, 36);
    public static final FieldDefinition CONTENT_CHECKED_IN_DATE = new FieldDefinition("checkedInDate", FieldDataTypes.STRING, 0);
    /**
     * View, edit, add, delete and inherited are separate BOOLEAN fields rather than one bit mask;
     * SEC_DATA_ID and SEC_DATA_TYPE_ID pair a 36-wide string id with a NUMERICAL type code.
     */
    public static final FieldDefinition SEC_DATA_ID = new FieldDefinition("secDataId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition SEC_DATA_TYPE_ID = new FieldDefinition("secDataTypeId", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition SEC_VIEW = new FieldDefinition("secView", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition SEC_EDIT = new FieldDefinition("secEdit", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition SEC_ADD = new FieldDefinition("secAdd", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition SEC_DELETE = new FieldDefinition("secDelete", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition SEC_INHERITED = new FieldDefinition("secInherited", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition SESSION_ID = new FieldDefinition("sessionId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition CLIENT_ID = new FieldDefinition("clientId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition SESSION_LOGIN_TIME = new FieldDefinition("loginTime", FieldDataTypes.STRING, 0);
    public static final FieldDefinition SESSION_REMOTE_IP = new FieldDefinition("remoteIp", FieldDataTypes.STRING, 0);
    public static final FieldDefinition LOOKUP_PROJECT_ID = new FieldDefinition("lookupProjectId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition LANGUAGE_ID = new FieldDefinition("languageId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition DIALECT_OF = new FieldDefinition("dialectOf", FieldDataTypes.STRING, 36);
    public static final FieldDefinition LANGUAGE_NAME = new FieldDefinition("languageName", FieldDataTypes.STRING, 100, "Language Name");
    public static final FieldDefinition LANGUAGE_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 1000);
    public static final FieldDefinition IS_SOURCE_LANGUAGE = new FieldDefinition("isSourceLanguage", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition MODULE_AUDIO_ID = new FieldDefinition("moduleAudioId", FieldDataTypes.STRING, 36);
    /**
     * All seven MODULE_*_NAME fields, plus BUILD_GENERATOR_NAME and BUILD_FILE_NAME further down,
     * are built from the same arguments ("name", STRING, 100); they are nine distinct objects that
     * a lookup by name string cannot tell apart.
     */
    public static final FieldDefinition MODULE_AUDIO_NAME = new FieldDefinition("name", FieldDataTypes.STRING, 100);
    public static final FieldDefinition MODULE_BUILD_ID = new FieldDefinition("moduleBuildId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition MODULE_BUILD_NAME = new FieldDefinition("name", FieldDataTypes.STRING, 100);
    public static final FieldDefinition MODULE_CONTENT_ID = new FieldDefinition("moduleContentId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition MODULE_CONTENT_NAME = new FieldDefinition("name", FieldDataTypes.STRING, 100);
    public static final FieldDefinition MODULE_DIALOGUE_ID = new FieldDefinition("moduleDialogueId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition MODULE_DIALOGUE_NAME = new FieldDefinition("name", FieldDataTypes.STRING, 100);
    public static final FieldDefinition MODULE_GENERAL_ID = new FieldDefinition("moduleGeneralId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition MODULE_GENERAL_NAME = new FieldDefinition("name", FieldDataTypes.STRING, 100);
    public static final FieldDefinition MODULE_STATISTICS_ID = new FieldDefinition("moduleStatisticsId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition MODULE_STATISTICS_NAME = new FieldDefinition("name", FieldDataTypes.STRING, 100);
    public static final FieldDefinition MODULE_TEXT_ID = new FieldDefinition("moduleTextId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition MODULE_TEXT_NAME = new FieldDefinition("name", FieldDataTypes.STRING, 100);
    public static final FieldDefinition SERVER_ID = new FieldDefinition("serverId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition SERVER_NAME = new FieldDefinition("serverName", FieldDataTypes.STRING, 40);
    /**
     * NUMERICAL with 5, which matches the digit count of the largest TCP port number, 65535.
     */
    public static final FieldDefinition SERVER_PORT = new FieldDefinition("port", FieldDataTypes.NUMERICAL, 5);
    public static final FieldDefinition SERVER_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 200);
    public static final FieldDefinition PROJECT_ID = new FieldDefinition("projectId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition PROJECT_NAME = new FieldDefinition("projectName", FieldDataTypes.STRING, 40, "Project Name");
    public static final FieldDefinition PROJECT_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 200);
    public static final FieldDefinition PROJECT_LOAD_FULLY = new FieldDefinition("loadFully", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition PROJECT_CREATION_DATE = new FieldDefinition("creationDate", FieldDataTypes.STRING, 0);
    public static final FieldDefinition PROJECT_STRING_IDENTIFIER_NAME_RULE = new FieldDefinition("stringIdentifierNameRule", FieldDataTypes.STRING, 500);
    public static final FieldDefinition PROJECT_FOLDER_NAME_RULE = new FieldDefinition("folderNameRule", FieldDataTypes.STRING, 500);
    public static final FieldDefinition PROJECT_STRING_IDENTIFIER_MUST_BE_UNIQUE = new FieldDefinition("stringIdentifierMustBeUnique", FieldDataTypes.BOOLEAN, 0);
    /**
     * The constant reads STRING_FOLDER_DEFAULT_STATUS, but the name string is
     * "defaultStringFolderStatus".
     */
    public static final FieldDefinition PROJECT_STRING_FOLDER_DEFAULT_STATUS = new FieldDefinition("defaultStringFolderStatus", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition PROJECT_RETRANSLATION_OPTION = new FieldDefinition("retranslationOption", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition PROJECT_TM_ENABLED = new FieldDefinition("tmEnabled", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition PROJECT_TM_MATCH_TRANSLATION_STATUS = new FieldDefinition("tmMatchTranslationStatus", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition PROJECT_TM_MATCHING_TYPE = new FieldDefinition("tmMatchingType", FieldDataTypes.NUMERICAL, 0);
    /**
     * The two option codes index RETRANS_OPTIONS, so option 1 displays "Automatically set
     * translations to be re-translated"; codes and array entries must stay in step.
     */
    public static final int RETRANS_OPTION_ASK = 0;
    public static final int RETRANS_OPTION_AUTOMATIC_RE_TRANSLATE = 1;
    public static final String[] RETRANS_OPTIONS =
    {
        "Ask user what to do",
        "Automatically set translations to be re-translated"
    };
    /**
     * The matching codes are positions in TM_MATCHING_TYPES: 0 selects "100% Match" and 1 the ">
     * 95% Match (Fuzzy match)" text.
     */
    public static final int TM_MATCHING_TYPE_100_PERCENT = 0;
    public static final int TM_MATCHING_TYPE_FUZZY_CLOSE_TO_100_PERCENT = 1;
    public static final String[] TM_MATCHING_TYPES =
    {
        "100% Match",
        "> 95% Match (Fuzzy match)"
    };
    public static final FieldDefinition EXPORT_TEMPLATE_ID = new FieldDefinition("exportTemplateId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition EXPORT_TEMPLATE_NAME = new FieldDefinition("exportTemplateName", FieldDataTypes.STRING, 40);
    /**
     * Uses the name "foldersToExport", as BUILD_FILE_FOLDERS_TO_EXPORT does further down, but with
     * 0 instead of 2000.
     */
    public static final FieldDefinition EXPORT_TEMPLATE_FOLDERS = new FieldDefinition("foldersToExport", FieldDataTypes.STRING, 0);
    public static final FieldDefinition EXPORT_TEMPLATE_COLUMNS = new FieldDefinition("columnsToExport", FieldDataTypes.STRING, 0);
    public static final FieldDefinition EXPORT_TEMPLATE_FILE_TYPE = new FieldDefinition("exportFileType", FieldDataTypes.NUMERICAL, 0);
    /**
     * This field and the three TRANSLATION_EXPORT date fields (start, end and export time) are the
     * only DATETIME-kind definitions; other dates and times here, such as LAST_MODIFIED,
     * START_DATE, CURRENT_DATE_TIME and CONTENT_CHECKED_IN_DATE, are of the STRING kind.
     */
    public static final FieldDefinition EXPORT_LAST_EXPORT_DATE = new FieldDefinition("lastExportDate", FieldDataTypes.DATETIME, 0);
    public static final FieldDefinition EXPORT_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 1000);
    public static final FieldDefinition EXPORT_TRANSLATION_TEXT = new FieldDefinition("exportTranslationText", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition EXPORT_TEMPLATE_MATCH_INCLUDE = new FieldDefinition("matchInclude", FieldDataTypes.STRING, 0);
    public static final FieldDefinition EXPORT_TEMPLATE_MATCH_EXCLUDE = new FieldDefinition("matchExclude", FieldDataTypes.STRING, 0);
    public static final FieldDefinition EXPORT_TEMPLATE_EXPORT_OPTIONS = new FieldDefinition("exportOptions", FieldDataTypes.TEXT, 0);
    public static final FieldDefinition EXPORT_PREVIEW = new FieldDefinition("exportPreview", FieldDataTypes.BOOLEAN, 0);
    /**
     * EXPORT_COLUMNS and EXPORT_FODLERS use name strings distinct from EXPORT_TEMPLATE_COLUMNS
     * ("columnsToExport") and EXPORT_TEMPLATE_FOLDERS ("foldersToExport") above.
     */
    public static final FieldDefinition EXPORT_COLUMNS = new FieldDefinition("exportColumns", FieldDataTypes.STRING, 0);
    public static final FieldDefinition EXPORT_FODLERS = new FieldDefinition("exportFolders", FieldDataTypes.STRING, 0);
    public static final FieldDefinition EXPORT_STRINGS = new FieldDefinition("exportStrings", FieldDataTypes.STRING, 0);
    public static final FieldDefinition EXPORT_STRINGS_NOT_TO_BE_TRANSLATED = new FieldDefinition("exportStringsNotToBeTranslated", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition EXPORT_ALREADY_TRANSLATED_STRINGS = new FieldDefinition("exportAlreadyTranslatedStrings", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition EXPORT_RETURN_FULL_PATH = new FieldDefinition("returnFullPath", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition IS_READY_FOR_TRANSALTION = new FieldDefinition("isReadyForTranslation", FieldDataTypes.BOOLEAN, 0, "Ready For Transaltion");
    public static final FieldDefinition EXPORT_DIFFERENCES = new FieldDefinition("differences", FieldDataTypes.TEXT, 0);
    public static final FieldDefinition CLOSED_TRANSLATION_EXPORT_ID = new FieldDefinition("closedTranslationExportId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition EXCEL_TEXT_TYPE_INDEX = new FieldDefinition("textTypeIndex", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition EXCEL_DESCRIPTION_TEXT = new FieldDefinition("description", FieldDataTypes.STRING, 50);
    /**
     * EXCEL_FONT uses the name "font", as STRING_TYPE_FONT does further down, but with the
     * NUMERICAL kind instead of a 100-wide STRING.
     */
    public static final FieldDefinition EXCEL_FONT = new FieldDefinition("font", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition EXCEL_TEXT_STYLE = new FieldDefinition("style", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition EXCEL_TEXT_SIZE = new FieldDefinition("size", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition EXCEL_BORDER = new FieldDefinition("border", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition EXCEL_BACKGROUND_COLOR = new FieldDefinition("bgcolor", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition EXCEL_FOREGROUND_COLOR = new FieldDefinition("fgcolor", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition EXCEL_SHEET_PROTECTED = new FieldDefinition("excelSheetProtected", FieldDataTypes.BOOLEAN, 0);
    /**
     * Seven labels, one for each code 0 to 6 in the declaration that follows; the order here is
     * the order of those codes.
     */
    public static final String[] EXCEL_DESCRIPTION_TEXTS =
    {
        "String ID",
        "Old Source language Text",
        "Source Language Text",
        "Target Language (requires translation)",
        "Target Language (translated)",
        "Other Columns",
        "Changed Value"
    };
    /**
     * All seven codes share one declaration; each is the index of its label in
     * EXCEL_DESCRIPTION_TEXTS, e.g. EXCEL_TEXT_TARGET_TRANSLATED = 4 reads "Target Language
     * (translated)" and EXCEL_TEXT_CHANGED_VALUE = 6 reads "Changed Value", the last entry.
     */
    public static final int EXCEL_STRING_ID = 0,
            EXCEL_TEXT_OLD_SOURCE_LANGUAGE = 1,
            EXCEL_TEXT_SOURCE_LANGUAGE = 2,
            EXCEL_TEXT_TARGET_NOT_TRANSLATED = 3,
            EXCEL_TEXT_TARGET_TRANSLATED = 4,
            EXCEL_TEXT_OTHER_COLUMNS = 5,
            EXCEL_TEXT_CHANGED_VALUE = 6;
    /**
     * Font codes index EXCEL_FONT_NAMES: EXCEL_FONT_TIMES = 4 gives "Times New Roman", the only
     * multi-word name in it.
     */
    public static final int EXCEL_FONT_ARIAL = 0,
            EXCEL_FONT_CALIBRI = 1,
            EXCEL_FONT_COURIER = 2,
            EXCEL_FONT_TAHOMA = 3,
            EXCEL_FONT_TIMES = 4;
    public static final String[] EXCEL_FONT_NAMES =
    {
        "Arial",
        "Calibri",
        "Courier",
        "Tahoma",
        "Times New Roman"
    };
    public static final FieldDefinition TRANSLATION_EXPORT_ID = new FieldDefinition("translationExportId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition TRANSLATION_EXPORT_NAME = new FieldDefinition("exportName", FieldDataTypes.STRING, 200);
    public static final FieldDefinition TRANSLATION_EXPORT_START_DATE = new FieldDefinition("startDate", FieldDataTypes.DATETIME, 0);
    public static final FieldDefinition TRANSLATION_EXPORT_END_DATE = new FieldDefinition("endDate", FieldDataTypes.DATETIME, 0);
    /**
     * TRANSLATION_EXPORT_FILE_NAME and CONTENT_FILE_NAME both use "fileName", with 1000 here and
     * 500 there; the next field's "fileType" is also used by FILE_TYPE further down, which is
     * STRING rather than NUMERICAL.
     */
    public static final FieldDefinition TRANSLATION_EXPORT_FILE_NAME = new FieldDefinition("fileName", FieldDataTypes.STRING, 1000);
    public static final FieldDefinition TRANSLATION_EXPORT_FILE_TYPE = new FieldDefinition("fileType", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition TRANSLATION_EXPORT_EXPORT_DATE_TIME = new FieldDefinition("exportDateTime", FieldDataTypes.DATETIME, 0);
    public static final FieldDefinition TRANSLATION_EXPORT_EXPORTED_BY = new FieldDefinition("exportedBy", FieldDataTypes.STRING, 36);
    public static final FieldDefinition TRANSLATION_EXPORT_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 1000);
    public static final FieldDefinition TRANSLATION_EXPORT_STATUS = new FieldDefinition("status", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition IMPORT_PREVIEW = new FieldDefinition("importPreview", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition IMPORT_IGNORE_WARNINGS = new FieldDefinition("ignoreWarnings", FieldDataTypes.BOOLEAN, 0);
    /**
     * NUMERICAL; the IMPORT_* codes 0 to 18 further down index both IMPORT_WARNING_ACTIONS and
     * IMPORT_WARINGS.
     */
    public static final FieldDefinition IMPORT_WARNING_TYPE = new FieldDefinition("warningType", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition IMPORT_WARNING_DESCRIPTION = new FieldDefinition("Warning", FieldDataTypes.STRING, 0, "Warning Description");
    public static final FieldDefinition CURRENT_TRANSLATION_TEXT = new FieldDefinition("currentTransText", FieldDataTypes.TEXT, 0);
    public static final FieldDefinition CURRENT_STRING_TEXT = new FieldDefinition("currentStringText", FieldDataTypes.TEXT, 0);
    /**
     * Most fields from here to STRING_HAS_COMMENTS carry readable texts; STRING_ID, STRING_TYPE,
     * STRING_IDENTIFIER_NAME, STRING_DESCRIPTION, STRING_PRIORITY, STRING_MAX_TEXT_LENGTH and
     * STRING_MAX_PIXEL_WIDTH are among the STRING_EXPORT_COLUMNS entries.
     */
    public static final FieldDefinition STRING_ID = new FieldDefinition("stringId", FieldDataTypes.STRING, 36, "String GUID");
    public static final FieldDefinition STRING_IDENTIFIER_NAME = new FieldDefinition("identifierName", FieldDataTypes.STRING, 200, "String Identifier");
    /**
     * NUMERICAL; the STRING_TYPE_* byte codes 0 to 9 further down are positions in
     * DEFAULT_STRING_TYPES.
     */
    public static final FieldDefinition STRING_TYPE = new FieldDefinition("stringType", FieldDataTypes.NUMERICAL, 0, "String Type");
    public static final FieldDefinition STRING_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 2000, "String Description");
    /**
     * Both max-size fields are declared with the STRING kind and 9, rather than NUMERICAL.
     */
    public static final FieldDefinition STRING_MAX_PIXEL_WIDTH = new FieldDefinition("maxPixelWidth", FieldDataTypes.STRING, 9, "Max Pixels Dimensions");
    public static final FieldDefinition STRING_MAX_TEXT_LENGTH = new FieldDefinition("maxTextLength", FieldDataTypes.STRING, 9, "Max Text Dimensions");
    /**
     * NUMERICAL with 1; the TRANS_PRIO_* codes 0 to 2 further down each fit in one digit.
     */
    public static final FieldDefinition STRING_PRIORITY = new FieldDefinition("translationPriority", FieldDataTypes.NUMERICAL, 1, "String Priority");
    public static final FieldDefinition STRING_REQ_RETRANSLATION = new FieldDefinition("requiresTranslation", FieldDataTypes.STRING, 0);
    /**
     * NUMERICAL; the REQUIRED_CONTENT_* flags 0x01, 0x02 and 0x04 below are distinct bits that can
     * be ORed into one such number.
     */
    public static final FieldDefinition STRING_REQUIRED_CONTENT = new FieldDefinition("requiredContent", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_TOKEN_RULE = new FieldDefinition("tokenRule", FieldDataTypes.NUMERICAL, 0, "Token Rule");
    public static final FieldDefinition STRING_HAS_ATTACHMENT = new FieldDefinition("hasAttachment", FieldDataTypes.BOOLEAN, 0, "Attachment");
    public static final FieldDefinition STRING_HAS_COMMENTS = new FieldDefinition("hasComments", FieldDataTypes.BOOLEAN, 0, "Comments");
    public static final FieldDefinition STRING_USE_LOOKUP_TABLE = new FieldDefinition("useLookupTable", FieldDataTypes.STRING, 0);
    /**
     * STRING_CUSTOM_FIELDS and CUSTOM_FIELDS further down share the name "customFields" but differ
     * in kind, TEXT here and STRING there.
     */
    public static final FieldDefinition STRING_CUSTOM_FIELDS = new FieldDefinition("customFields", FieldDataTypes.TEXT, 0);
    public static final FieldDefinition STRING_MERGE_OPTION = new FieldDefinition("stringMergeOption", FieldDataTypes.NUMERICAL, 0);
    /**
     * The INVALIDATE_* flags 0x01 to 0x08 further down are single bits, so any mix of them fits
     * one NUMERICAL value, at most 0x0F.
     */
    public static final FieldDefinition STRING_INVALIDATE_BIT_MASK = new FieldDefinition("invalidateBitMask", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition RECURSIVE_SEARCH = new FieldDefinition("recursiveSearch", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition TRANSLATION_STATUS_CHANGED = new FieldDefinition("statusChanged", FieldDataTypes.STRING, 0);
    /**
     * The six overview names from here start with a capital letter ("SourceStrings",
     * "TargetOutOfDateWords"), unlike the camel-case names of the eight stringOverview* fields
     * that follow.
     */
    public static final FieldDefinition STRING_OVERVIEW_SOURCE_STRINGS = new FieldDefinition("SourceStrings", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_OVERVIEW_SOURCE_WORDS = new FieldDefinition("SourceWords", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_OVERVIEW_TARGET_TRANSLATED_STRINGS = new FieldDefinition("TargetTranslatedStrings", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_OVERVIEW_TARGET_TRANSLATED_WORDS = new FieldDefinition("TargetTranslatedWords", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_OVERVIEW_TARGET_OUT_OF_DATE_STRINGS = new FieldDefinition("TargetOutOfDateStrings", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_OVERVIEW_TARGET_OUT_OF_DATE_WORDS = new FieldDefinition("TargetOutOfDateWords", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_OVERVIEW_TOTAL_NBR_STRINGS = new FieldDefinition("stringOverviewTotalNbrStrings", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_OVERVIEW_TOTAL_NBR_WORDS = new FieldDefinition("stringOverviewTotalNbrWords", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_OVERVIEW_NBR_STRINGS_REQ_AUDIO = new FieldDefinition("stringOverviewNbrStringsReqAudio", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_OVERVIEW_NBR_STRINGS_HAS_AUDIO = new FieldDefinition("stringOverviewNbrStringsHasAudio", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_OVERVIEW_NBR_STRINGS_REQ_TEXTIMAGE = new FieldDefinition("stringOverviewNbrStringsReqTextImage", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_OVERVIEW_NBR_STRINGS_HAS_TEXTIMAGE = new FieldDefinition("stringOverviewNbrStringsHasTextImage", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_OVERVIEW_NBR_STRINGS_REQ_DEPENDENT_FILE = new FieldDefinition("stringOverviewNbrStringsReqDependentFile", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_OVERVIEW_NBR_STRINGS_HAS_DEPENDENT_FILE = new FieldDefinition("stringOverviewNbrStringsHasDependentFile", FieldDataTypes.NUMERICAL, 0);
    /**
     * Each code is the index of its label in DEFAULT_STRING_TYPES: 2 gives "02-Dialogue Text", and
     * codes 3 to 9 all give a "Custom Text" label with their own two-digit prefix.
     */
    public static final byte STRING_TYPE_0_TEXT = 0;
    public static final byte STRING_TYPE_1_TEXT_NO_TRANSLATION = 1;
    public static final byte STRING_TYPE_2_DIALOGUE_TEXT = 2;
    public static final byte STRING_TYPE_3_CUSTOM_TEXT = 3;
    public static final byte STRING_TYPE_4_CUSTOM_TEXT = 4;
    public static final byte STRING_TYPE_5_CUSTOM_TEXT = 5;
    public static final byte STRING_TYPE_6_CUSTOM_TEXT = 6;
    public static final byte STRING_TYPE_7_CUSTOM_TEXT = 7;
    public static final byte STRING_TYPE_8_CUSTOM_TEXT = 8;
    public static final byte STRING_TYPE_9_CUSTOM_TEXT = 9;
    /**
     * Ten labels; the comma after the last one is allowed by Java and adds no element, so the
     * length is 10 and index 9 is the last valid code.
     */
    public static final String[] DEFAULT_STRING_TYPES =
    {
        "00-Text",
        "01-Text (No Translation)",
        "02-Dialogue Text",
        "03-Custom Text",
        "04-Custom Text",
        "05-Custom Text",
        "06-Custom Text",
        "07-Custom Text",
        "08-Custom Text",
        "09-Custom Text",
    };
    /**
     * Bit flags: each is a separate bit, so they combine with |, e.g. audio plus dependent file is
     * 0x01 | 0x04 = 0x05, and a test such as (value & REQUIRED_CONTENT_TEXT_IMAGE) != 0 reads one
     * flag; Java promotes both bytes to int before the &.
     */
    public static final byte REQUIRED_CONTENT_AUDIO = 0x01;
    public static final byte REQUIRED_CONTENT_TEXT_IMAGE = 0x02;
    public static final byte REQUIRED_CONTENT_DEPENDENT_FILE = 0x04;
    public static final FieldDefinition TRANSLATION_ID = new FieldDefinition("translationId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition TRANSLATION_TEXT = new FieldDefinition("text", FieldDataTypes.TEXT, 0, "Translation Text");
    public static final FieldDefinition TRANSLATION_WORD_COUNT = new FieldDefinition("wordCount", FieldDataTypes.NUMERICAL, 0, "Word Count");
    public static final FieldDefinition TRANSLATION_STATUS = new FieldDefinition("translationStatus", FieldDataTypes.NUMERICAL, 0, "Translation Status");
    public static final FieldDefinition TRANSLATION_TM_TRANSLATED = new FieldDefinition("tmTranslated", FieldDataTypes.BOOLEAN, 0, "TM Translated");
    /**
     * The audio, text-image and dependent-content id and status fields each appear in both
     * TRANSLATION_EXPORT_COLUMNS and VIEW_TEMPLATE_NON_EDITABLE_COLUMNS;
     * TRANSLATION_AUDIO_IS_PLACEHOLDER appears only in the former.
     */
    public static final FieldDefinition TRANSLATION_AUDIO_DRY_CONTENT_ID = new FieldDefinition("audioDryContentId", FieldDataTypes.STRING, 36, "Audio File");
    public static final FieldDefinition TRANSLATION_AUDIO_PROCESSED_CONTENT_ID = new FieldDefinition("audioProcessedContentId", FieldDataTypes.STRING, 36, "Processed Audio File");
    public static final FieldDefinition TRANSLATION_AUDIO_CONTENT_STATUS = new FieldDefinition("audioContentStatus", FieldDataTypes.NUMERICAL, 0, "Audio Status");
    public static final FieldDefinition TRANSLATION_AUDIO_IS_PLACEHOLDER = new FieldDefinition("audioIsPlaceholder", FieldDataTypes.BOOLEAN, 0, "Audio Placeholder Indicator");
    public static final FieldDefinition TRANSLATION_TEXT_IMAGE_CONTENT_ID = new FieldDefinition("textImageContentId", FieldDataTypes.STRING, 36, "Text Image File");
    public static final FieldDefinition TRANSLATION_TEXT_IMAGE_CONTENT_STATUS = new FieldDefinition("textImageContentStatus", FieldDataTypes.NUMERICAL, 0, "Text Image Status");
    public static final FieldDefinition TRANSLATION_DEPENDENT_CONTENT_ID = new FieldDefinition("dependentContentId", FieldDataTypes.STRING, 36, "Dependent File");
    public static final FieldDefinition TRANSLATION_DEPENDENT_CONTENT_STATUS = new FieldDefinition("dependentContentStatus", FieldDataTypes.NUMERICAL, 0, "Dependent File Status");
    /**
     * Built from exactly the same arguments as STRING_HAS_ATTACHMENT, so the two differ only as
     * objects.
     */
    public static final FieldDefinition TRANSLATION_HAS_ATTACHMENT = new FieldDefinition("hasAttachment", FieldDataTypes.BOOLEAN, 0, "Attachment");
    public static final FieldDefinition TRANSLATION_OVERWRITE = new FieldDefinition("translationOverwrite", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition LOOKUP_ID = new FieldDefinition("lookupId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition STRING_CONSTRAINTS_BAR = new FieldDefinition("constraintsBar", FieldDataTypes.NUMERICAL, 0, "Constraints Bar");
    /**
     * Audio status flags are the bits 0x01, 0x02 and 0x04; the text-image and dependent-file
     * statuses that follow reuse 0x02 and 0x04 but define no 0x01, so a mask test with
     * TEXT_IMAGE_STATUS_OUT_OF_DATE gives the same answer as one with
     * AUDIO_STATUS_SAMPLE_OUT_OF_DATE.
     */
    public static final byte AUDIO_STATUS_PENDING_ORIGINAL_SAMPLE = 0x01;
    public static final byte AUDIO_STATUS_SAMPLE_OUT_OF_DATE = 0x02;
    public static final byte AUDIO_STATUS_FINAL_SAMPEL = 0x04;
    public static final byte TEXT_IMAGE_STATUS_OUT_OF_DATE = 0x02;
    public static final byte TEXT_IMAGE_STATUS_FINAL = 0x04;
    public static final byte DEPENDENT_FILE_STATUS_OUT_OF_DATE = 0x02;
    public static final byte DEPENDENT_FILE_STATUS_FINAL = 0x04;
    public static final String CONTENT_FOLDER_AUDIO_ROOT = "Audio";
    public static final String CONTENT_FOLDER_AUDIO_ORIGINAL = "Original";
    public static final String CONTENT_FOLDER_AUDIO_PLACEHOLDER = "Placeholder";
    public static final String CONTENT_FOLDER_AUDIO_PROCESSED = "Processed";
    public static final String CONTENT_FOLDER_TEXT_IMAGES_ROOT = "Text Images";
    public static final String CONTENT_FOLDER_DEPENDENT_FILES_ROOT = "Dependent Files";
    /**
     * Folder status bits: 0x01 and 0x02 can be set together, giving 0x03 when both are on; the two
     * *_TAG texts below name the same two conditions.
     */
    public static final byte FOLDER_STRING_NOT_READY_FOR_TRANSLATION = 0x01;
    public static final byte FOLDER_STRING_SRC_LANGUAGE_LOCKED = 0x02;
    public static final String FOLDER_STRING_READY_FOR_TRANSLATION_TAG = "ReadyForTranslation";
    public static final String FOLDER_STRING_SRC_LANGUAGE_LOCKED_TAG = "SourceLanguageLocked";
    public static final String APPLY_ON_CHILD_FOLDERS = "applyOnChildFolders";
    /**
     * These four values are plain action codes, each the index of its text in
     * FOLDER_STATUS_ACTION: 0 "NOT Ready for translation", 1 "Ready for translation", 2 "Source
     * Language Locked", 3 "Source Language Unlocked". They are not bits, so 0x03 here is one
     * action, while 0x03 built from the FOLDER_STRING_* flags above means both flags set; the two
     * sets must not be mixed.
     */
    public static final byte NOT_READY_FOR_TRANSLATION_SET = 0x00;
    public static final byte NOT_READY_FOR_TRANSLATION_SET_UNSET = 0x01;
    public static final byte SRC_LANGUAGE_LOCKED = 0x02;
    public static final byte SRC_LANGUAGE_UNLOCKED = 0x03;
    public static final String[] FOLDER_STATUS_ACTION =
    {
        "NOT Ready for translation",
        "Ready for translation",
        "Source Language Locked",
        "Source Language Unlocked"
    };
    public static final FieldDefinition DIALOGUE_CHARACTER_ID = new FieldDefinition("dialogueCharacterId", FieldDataTypes.STRING, 36, "Character Name");
    public static final FieldDefinition DIALOGUE_CHARACTER_NAME = new FieldDefinition("dialogueCharacterName", FieldDataTypes.STRING, 40, "Character Name");
    public static final FieldDefinition DIALOGUE_CHARACTER_TYPE = new FieldDefinition("dialogueCharacterType", FieldDataTypes.NUMERICAL, 0, "Character Type");
    public static final FieldDefinition DIALOGUE_CHARACTER_ICON_CONTENT_ID = new FieldDefinition("iconContentId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition DIALOGUE_CHARACTER_ALT_ICON_CONTENT_ID = new FieldDefinition("altIconContentId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition DIALOGUE_CHARACTER_DESCRIPTION = new FieldDefinition("characterDescription", FieldDataTypes.STRING, 3000, "Character Description");
    public static final FieldDefinition DIALOGUE_CHARACTER_ACCENT = new FieldDefinition("characterAccent", FieldDataTypes.STRING, 200, "Character Accent/ethnicity");
    public static final FieldDefinition DIALOGUE_CHARACTER_NOTES = new FieldDefinition("characterNotes", FieldDataTypes.STRING, 3000, "Character Notes");
    public static final FieldDefinition DIALOGUE_CHARACTER_DEFINE = new FieldDefinition("characterDefine", FieldDataTypes.STRING, 200, "Character Define");
    public static final FieldDefinition DIALOGUE_CHARACTER_MISC = new FieldDefinition("characterMisc", FieldDataTypes.STRING, 200, "Character Misc");
    public static final FieldDefinition DIALOGUE_CHARACTER_CUSTOM = new FieldDefinition("characterCustom", FieldDataTypes.TEXT, 0, "Character Custom");
    public static final FieldDefinition DIALOGUE_CHARACTER_FINAL_ACTOR = new FieldDefinition("characterFinalActor", FieldDataTypes.STRING, 100, "Character Final Actor");
    public static final FieldDefinition DIALOGUE_CHARACTER_CHARACTERISTICS = new FieldDefinition("characterCharacteristics", FieldDataTypes.STRING, 200, "Character Charactersistics");
    public static final FieldDefinition DIALOGUE_CHARACTER_PROCESS = new FieldDefinition("characterProcess", FieldDataTypes.STRING, 100, "Character Process");
    public static final FieldDefinition DIALOGUE_CHARACTER_ACTOR_MIXER = new FieldDefinition("characterActorMixer", FieldDataTypes.STRING, 100, "Character Actor Mixer");
    public static final FieldDefinition DIALOGUE_CHARACTER_AGE = new FieldDefinition("characterAge", FieldDataTypes.STRING, 10, "Character Age");
    public static final FieldDefinition DIALOGUE_CHARACTER_BRAND = new FieldDefinition("characterBrand", FieldDataTypes.BOOLEAN, 0, "Character Brand");
    public static final FieldDefinition DIALOGUE_CHARACTER_OFFICE_VOICE = new FieldDefinition("characterOfficeVoice", FieldDataTypes.STRING, 100, "Character Office Voice");
    public static final FieldDefinition DIALOGUE_CHARACTER_OFFICE_ACTOR = new FieldDefinition("characterOfficeActor", FieldDataTypes.STRING, 100, "Character Office Actor");
    public static final FieldDefinition DIALOGUE_CHARACTER_STUNT_ACTOR = new FieldDefinition("characterStuntActor", FieldDataTypes.STRING, 100, "Character Stunt Actor");
    public static final FieldDefinition DIALOGUE_CHARACTER_ROBOT_VOICE = new FieldDefinition("characterRobotVoice", FieldDataTypes.STRING, 100, "Character Robot Voice");
    public static final FieldDefinition DIALOGUE_CHARACTER_FACE_FX = new FieldDefinition("characterFaceFx", FieldDataTypes.STRING, 100, "Character FaceFX");
    /**
     * The four *_SETTINGS fields are NUMERICAL, while the actor and voice fields they sit beside
     * are 100-wide STRING fields.
     */
    public static final FieldDefinition DIALOGUE_CHARACTER_OFFICE_VOICE_SETTINGS = new FieldDefinition("characterOfficeVoiceSettings", FieldDataTypes.NUMERICAL, 0, "Character Office Voice Settings");
    public static final FieldDefinition DIALOGUE_CHARACTER_OFFICE_ACTOR_SETTINGS = new FieldDefinition("characterOfficeActorSettings", FieldDataTypes.NUMERICAL, 0, "Character Office Actor Settings");
    public static final FieldDefinition DIALOGUE_CHARACTER_FINAL_ACTOR_SETTINGS = new FieldDefinition("characterFinalActorSettings", FieldDataTypes.NUMERICAL, 0, "Character Final Actor Settings");
    public static final FieldDefinition DIALOGUE_CHARACTER_STUNT_ACTOR_SETTINGS = new FieldDefinition("characterStuntActorSettings", FieldDataTypes.NUMERICAL, 0, "Character Stunt Actor Settings");
    /**
     * Each type code is its index in CHARACTER_TYPES: 3 gives "Female [no model]" and 4 "Male [no
     * model]"; the trailing comma there adds no sixth entry, so the array holds exactly five.
     */
    public static final int CHARACTER_TYPE_FEMALE = 0;
    public static final int CHARACTER_TYPE_MALE = 1;
    public static final int CHARACTER_TYPE_THING = 2;
    public static final int CHARACTER_TYPE_FEMALE_NO_MODEL = 3;
    public static final int CHARACTER_TYPE_MALE_NO_MODEL = 4;
    public static final String[] CHARACTER_TYPES =
    {
        "Female",
        "Male",
        "Thing",
        "Female [no model]",
        "Male [no model]",
    };
    /**
     * A template text made of two <$...$> placeholders joined by an underscore, 40 characters
     * long: 14 for the first placeholder, 1 for the underscore and 25 for the second.
     */
    public static final String DEFAULT_DIALOGUE_IDENTIFIER = "<$folderPath$>_<$counterFolder zfill=3$>";
    public static final FieldDefinition STRING_TYPE_ID = new FieldDefinition("stringTypeId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition STRING_TYPE_NAME = new FieldDefinition("stringTypeName", FieldDataTypes.STRING, 40, "String Type Name");
    public static final FieldDefinition STRING_TYPE_SHOULD_BE_TRANSLATED = new FieldDefinition("shouldBeTranslated", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition STRING_TYPE_BG_EVEN_ROW_COLOR = new FieldDefinition("backgroundEvenRowColor", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_TYPE_BG_ODD_ROW_COLOR = new FieldDefinition("backgroundOddRowColor", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_TYPE_FONT = new FieldDefinition("font", FieldDataTypes.STRING, 100);
    public static final FieldDefinition STRING_TYPE_FONT_COLOR = new FieldDefinition("fontColor", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_TYPE_FONT_SIZE = new FieldDefinition("fontSize", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_TYPE_FONT_STYLE = new FieldDefinition("fontStyle", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition STRING_TYPE_HEIGHT = new FieldDefinition("height", FieldDataTypes.NUMERICAL, 4);
    public static final FieldDefinition STRING_TYPE_CELL_RENDERER_SCRIPT = new FieldDefinition("cellRendererScript", FieldDataTypes.TEXT, 0);
    public static final FieldDefinition STRING_TYPE_VALIDATION_SCRIPT = new FieldDefinition("validationScript", FieldDataTypes.TEXT, 0);
    public static final FieldDefinition STRING_TYPE_IS_HTML = new FieldDefinition("isHTML", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition FILE_EXTENSION = new FieldDefinition("fileExtension", FieldDataTypes.STRING, 0);
    public static final FieldDefinition FILE_TYPE = new FieldDefinition("fileType", FieldDataTypes.STRING, 0);
    public static final FieldDefinition FILE_VIEWER = new FieldDefinition("fileViewer", FieldDataTypes.STRING, 0);
    public static final FieldDefinition FILE_SELECT_VIEWER = new FieldDefinition("fileSelectViewer", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition FILE_INPUT_ARG_STYLE = new FieldDefinition("fileInputArgStyle", FieldDataTypes.STRING, 0);
    public static final FieldDefinition FILE_STANDARD_TYPE = new FieldDefinition("fileStandardType", FieldDataTypes.STRING, 0);
    /**
     * The codes index FONT_STYLES; as numbers, FONT_STYLE_BOLD_ITALIC = 3 also equals
     * FONT_STYLE_ITALIC | FONT_STYLE_BOLD = 1 | 2, so reading a value as an index or as two bits
     * gives the same answer for all four codes.
     */
    public static final int FONT_STYLE_NORMAL = 0;
    public static final int FONT_STYLE_ITALIC = 1;
    public static final int FONT_STYLE_BOLD = 2;
    public static final int FONT_STYLE_BOLD_ITALIC = 3;
    public static final String[] FONT_STYLES =
    {
        "Normal",
        "Italic",
        "Bold",
        "Bold Italic"
    };
    /**
     * The codes index FONT_NAMES, e.g. FONT_NAME_SERIF = 3 gives "Serif"; this list is separate
     * from EXCEL_FONT_NAMES, where 3 gives "Tahoma".
     */
    public static final int FONT_NAME_DIALOG = 0;
    public static final int FONT_NAME_MONOSPACED = 1;
    public static final int FONT_NAME_TAHOMA = 2;
    public static final int FONT_NAME_SERIF = 3;
    public static final String[] FONT_NAMES =
    {
        "Dialog",
        "Monospaced",
        "Tahoma",
        "Serif"
    };
    public static final FieldDefinition VIEW_TEMPLATE_DATA_ID = new FieldDefinition("viewTemplateDataId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition VIEW_TEMPLATE_DATA_NAME = new FieldDefinition("viewTemplateDataName", FieldDataTypes.STRING, 200);
    public static final FieldDefinition VIEW_TEMPLATE_COLUMN_NAME = new FieldDefinition("columnName", FieldDataTypes.STRING, 100);
    public static final FieldDefinition VIEW_TEMPLATE_COLUMN_ID = new FieldDefinition("columnId", FieldDataTypes.STRING, 100);
    public static final FieldDefinition VIEW_TEMPLATE_EDITABLE = new FieldDefinition("editable", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition VIEW_TEMPLATE_IS_VISIBLE = new FieldDefinition("isVisible", FieldDataTypes.BOOLEAN, 0);
    /**
     * Column order, width, sort order and sort type are NUMERICAL; SORT_ASC and SORT_DESC (0, 1)
     * and NO_SORTING, PRIMARY_SORTING and SECONDARY_SORTING (0, 1, 2) further down are the sort
     * codes this class defines.
     */
    public static final FieldDefinition VIEW_TEMPLATE_COLUMN_ORDER = new FieldDefinition("columnOrder", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition VIEW_TEMPLATE_COLUMN_WIDTH = new FieldDefinition("columnWidth", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition VIEW_TEMPLATE_SORT_ORDER = new FieldDefinition("sortOrder", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition VIEW_TEMPLATE_SORT_TYPE = new FieldDefinition("sortType", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition VIEW_TEMPLATE_STATIC_COLUMNS = new FieldDefinition("staticColumns", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition VIEW_TEMPLATE_EXCLUDED_FOLDERS = new FieldDefinition("excludedFolders", FieldDataTypes.STRING, 0);
    public static final FieldDefinition VIEW_TEMPLATE_COLUMNS = new FieldDefinition("viewTemplateColumns", FieldDataTypes.STRING, 0);
    public static final FieldDefinition VIEW_TEMPLATE_RELATIONS = new FieldDefinition("viewTemplateRelations", FieldDataTypes.STRING, 0);
    public static final FieldDefinition SUBTITLE_ID = new FieldDefinition("subtitleId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition SUBTITLE_NAME = new FieldDefinition("subtitleName", FieldDataTypes.STRING, 40);
    public static final FieldDefinition BUILD_GENERATOR_ID = new FieldDefinition("buildGeneratorId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition BUILD_GENERATOR_NAME = new FieldDefinition("name", FieldDataTypes.STRING, 100);
    public static final FieldDefinition BUILD_GENERATOR_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 1000);
    public static final FieldDefinition BUILD_GENERATOR_ACTIVE = new FieldDefinition("active", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition BUILD_GENERATOR_OUTPUT_PATH = new FieldDefinition("outputPath", FieldDataTypes.STRING, 500);
    public static final FieldDefinition BUILD_GENERATOR_OUTPUT_FILE_TYPE = new FieldDefinition("outputFileType", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition BUILD_GENERATOR_CHARSET = new FieldDefinition("charset", FieldDataTypes.STRING, 30);
    public static final FieldDefinition BUILD_GENERATOR_EXEC_FILE_PATH = new FieldDefinition("execFilePath", FieldDataTypes.STRING, 500);
    public static final FieldDefinition BUILD_GENERATOR_EXEC_FILE_PARAMS = new FieldDefinition("execFileParams", FieldDataTypes.STRING, 1000);
    public static final FieldDefinition BUILD_GENERATOR_BUILD_FILE_TEMPLATE_IDS = new FieldDefinition("sharedBuildFileTemplateIds", FieldDataTypes.STRING, 2000);
    /**
     * The two output codes index BUILD_GENERATOR_OUTPUT_FILE_TYPES: 0 gives "Text File", 1 "Excel
     * File". They are separate from the export list, where FILE_TYPE_EXCEL is also 1 but
     * FILE_TYPE_ASK takes 0.
     */
    public static final int BUILD_GENERATOR_OUTPUT_FILE_TYPE_TEXT = 0;
    public static final int BUILD_GENERATOR_OUTPUT_FILE_TYPE_EXCEL = 1;
    public static final String[] BUILD_GENERATOR_OUTPUT_FILE_TYPES =
    {
        "Text File",
        "Excel File"
    };
    /**
     * BUILD_FILE_ID's name string is "buildFileTemplateId"; the header, section, string and footer
     * texts that follow are all of the TEXT kind.
     */
    public static final FieldDefinition BUILD_FILE_ID = new FieldDefinition("buildFileTemplateId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition BUILD_FILE_NAME = new FieldDefinition("name", FieldDataTypes.STRING, 100);
    public static final FieldDefinition BUILD_FILE_HEADER_TEXT = new FieldDefinition("fileHeaderText", FieldDataTypes.TEXT, 0);
    public static final FieldDefinition BUILD_FILE_FOLDER_SECTION_HEADER_TEXT = new FieldDefinition("folderSectionHeaderText", FieldDataTypes.TEXT, 0);
    public static final FieldDefinition BUILD_FILE_STRING_TEXT = new FieldDefinition("stringText", FieldDataTypes.TEXT, 0);
    public static final FieldDefinition BUILD_FILE_FOLDER_SECTION_FOOTER_TEXT = new FieldDefinition("folderSectionFooterText", FieldDataTypes.TEXT, 0);
    public static final FieldDefinition BUILD_FILE_FOOTER_TEXT = new FieldDefinition("fileFooterText", FieldDataTypes.TEXT, 0);
    public static final FieldDefinition BUILD_FILE_PER_LANGUAGE = new FieldDefinition("generateFilePerLanguage", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition BUILD_FILE_NAME_TEMPLATE = new FieldDefinition("fileNameTemplate", FieldDataTypes.STRING, 3000);
    public static final FieldDefinition BUILD_FILE_FOLDERS_TO_EXPORT = new FieldDefinition("foldersToExport", FieldDataTypes.STRING, 2000);
    public static final FieldDefinition BUILD_FILE_FOLDERS_TO_ALWAYS_EXPORT = new FieldDefinition("foldersToAlwaysExport", FieldDataTypes.STRING, 2000);
    /**
     * FONT_ID carries the readable text "Font"; the numbers that follow are 2 for default width,
     * spacing and height, 1 for FONT_CHAR, 4 for FONT_CHAR_UNICODE and 3 for FONT_CHAR_WIDTH.
     */
    public static final FieldDefinition FONT_ID = new FieldDefinition("fontId", FieldDataTypes.STRING, 36, "Font");
    public static final FieldDefinition FONT_NAME = new FieldDefinition("fontName", FieldDataTypes.STRING, 40);
    public static final FieldDefinition FONT_DEFAULT_CHAR_WIDTH = new FieldDefinition("defaultCharWidth", FieldDataTypes.NUMERICAL, 2);
    public static final FieldDefinition FONT_CHAR_SPACING_WIDTH = new FieldDefinition("charSpacingWidth", FieldDataTypes.NUMERICAL, 2);
    public static final FieldDefinition FONT_CHAR_HEIGHT = new FieldDefinition("charHeight", FieldDataTypes.NUMERICAL, 2);
    public static final FieldDefinition FONT_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 200);
    public static final FieldDefinition FONT_DEFINITION = new FieldDefinition("fontDefinition", FieldDataTypes.BINARY, 0);
    public static final FieldDefinition FONT_CHARACTER_DEFINITIONS = new FieldDefinition("characterDefinitions", FieldDataTypes.STRING, 0);
    public static final FieldDefinition FONT_CHAR = new FieldDefinition("fontChar", FieldDataTypes.NUMERICAL, 1);
    public static final FieldDefinition FONT_CHAR_UNICODE = new FieldDefinition("fontCharUnicode", FieldDataTypes.NUMERICAL, 4);
    public static final FieldDefinition FONT_CHAR_WIDTH = new FieldDefinition("fontCharWidth", FieldDataTypes.NUMERICAL, 3);
    public static final FieldDefinition FUNCTION_ID = new FieldDefinition("functionId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition FUNCTION_NAME = new FieldDefinition("functionName", FieldDataTypes.STRING, 40);
    public static final FieldDefinition FUNCTION_DESCRIPTION = new FieldDefinition("description", FieldDataTypes.STRING, 1000);
    public static final FieldDefinition LANGUAGE_CODE = new FieldDefinition("languageCode", FieldDataTypes.STRING, 2, "Language Code");
    public static final FieldDefinition COUNTRY_CODE = new FieldDefinition("countryCode", FieldDataTypes.STRING, 2, "Country Code");
    /**
     * Same name string and number as LANGUAGE_NAME ("languageName", 100), but without its readable
     * text.
     */
    public static final FieldDefinition SYSTEM_LANGUAGE_NAME = new FieldDefinition("languageName", FieldDataTypes.STRING, 100);
    public static final FieldDefinition CUSTOM_ID = new FieldDefinition("customId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition CUSTOM_FIELD_NAME = new FieldDefinition("customFieldName", FieldDataTypes.STRING, 40);
    public static final FieldDefinition CUSTOM_FIELD_TYPE = new FieldDefinition("customFieldType", FieldDataTypes.NUMERICAL, 0);
    public static final FieldDefinition CUSTOM_MAX_LENGTH = new FieldDefinition("maxLength", FieldDataTypes.NUMERICAL, 3);
    public static final FieldDefinition CUSTOM_LIST_VALUES = new FieldDefinition("listValues", FieldDataTypes.STRING, 0);
    public static final FieldDefinition CUSTOM_DEFAULT_VALUE = new FieldDefinition("defaultValue", FieldDataTypes.STRING, 0);
    public static final FieldDefinition CUSTOM_LIST_VALUE = new FieldDefinition("listValue", FieldDataTypes.STRING, 40);
    public static final FieldDefinition CUSTOM_LIST_DESC = new FieldDefinition("listDesc", FieldDataTypes.STRING, 100);
    public static final FieldDefinition CUSTOM_LIST_PREV_VALUES = new FieldDefinition("listPrevValues", FieldDataTypes.STRING, 100);
    public static final FieldDefinition CUSTOM_VALUE = new FieldDefinition("customValue", FieldDataTypes.STRING, 100);
    public static final FieldDefinition CUSTOM_VALUE_IS_DEFAULT = new FieldDefinition("isDefaultValue", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition CUSTOM_FIELD = new FieldDefinition("customField", FieldDataTypes.STRING, 0);
    public static final FieldDefinition CUSTOM_FIELDS = new FieldDefinition("customFields", FieldDataTypes.STRING, 0);
    public static final FieldDefinition VARIABLE_NAME = new FieldDefinition("variableName", FieldDataTypes.STRING, 40);
    public static final FieldDefinition VARIABLE_VALUE = new FieldDefinition("variableValue", FieldDataTypes.STRING, 1000);
    public static final FieldDefinition CLIENT_RIGHTS_NAME = new FieldDefinition("clientRightName", FieldDataTypes.STRING, 200);
    public static final FieldDefinition CLIENT_RIGHTS_IS_ENABLED = new FieldDefinition("clientRightEnabled", FieldDataTypes.BOOLEAN, 0);
    public static final FieldDefinition AUDIO_ID = new FieldDefinition("audioId", FieldDataTypes.STRING, 36);
    public static final FieldDefinition CLIENT_TYPE = new FieldDefinition("clientType", FieldDataTypes.NUMERICAL, 0);

    // Special Ids and Names
    public static final String ROOT_ADMIN_USER_ID = "ADADADAD-ADAD-ADAD-ADAD-ADADADADADAD";
    public static final String ROOT_ADMIN_USER_NAME = "System Administrator";
    public static final String USER_ID_TM = "11111111-1111-1111-1111-111111111111";
    public static final String USER_NAME_TM = "<TM>";
    /**
     * HOST_SERVER_ID and ROOT_NODE_ID hold the same text, so equals between them is true and code
     * given one of these ids by value cannot tell which constant it came from.
     */
    public static final String HOST_SERVER_ID = "00000000-0000-0000-0000-000000000001";
    public static final String ROOT_NODE_ID = "00000000-0000-0000-0000-000000000001";
    public static final String EMPTY_ID = "00000000-0000-0000-0000-000000000000";

    // Sort order
    public static final int SORT_ASC = 0;
    public static final int SORT_DESC = 1;

    /**
     * NO_SORTING shares the value 0 with SORT_ASC, and PRIMARY_SORTING the value 1 with SORT_DESC,
     * so a stored 0 or 1 does not say which of the two sets it belongs to; the field it came from
     * decides.
     */
    public static final int NO_SORTING = 0;
    public static final int PRIMARY_SORTING = 1;
    public static final int SECONDARY_SORTING = 2;

    /**
     * The three language code texts and ALL_CUSTOM_FIELDS_CODE are four characters each and all
     * differ, so an equals test picks exactly one of them.
     */
    public static final String ALL_LANGUAGES_CODE = "AAAA";
    public static final String ALL_TARGET_LANGUAGES_CODE = "AATT";
    public static final String TARGET_LANGUAGE_CODE = "TTTT";
    
    public static final String ALL_CUSTOM_FIELDS_CODE = "CCCC";

    // Special Tags
    public static final String END_OF_DATA = "EOD";
    /**
     * String.equals against these marker texts is case-sensitive, so "eod" would not match
     * END_OF_DATA.
     */
    public static final String HEADER_DATASET = "HEADER";

    /**
     * The codes start at 1 and CLIENT_TYPES starts with an empty entry at index 0, so each code
     * indexes its own label directly: CLIENT_LOC_QA = 5 gives "Loc QA". The array holds seven
     * entries; the trailing comma after "Builder" adds none.
     */
    public static final int CLIENT_ADMINISTRATOR = 1;
    public static final int CLIENT_DEVELOPER = 2;
    public static final int CLIENT_TRANSLATOR = 3;
    public static final int CLIENT_LOC_MANAGER = 4;
    public static final int CLIENT_LOC_QA = 5;
    public static final int CLIENT_BUILDER = 6;
    public static final String[] CLIENT_TYPES =
    {
        "",
        "Administrator",
        "Developer",
        "Translator",
        "Loc Manager",
        "Loc QA",
        "Builder",
    };

    /**
     * The codes index both EXPORT_FILE_TYPES and EXPORT_FILE_EXTENSIONS, each five entries long:
     * FILE_TYPE_CSV = 2 gives the CSV label and ".csv", while FILE_TYPE_ASK = 0 pairs with the
     * "<Ask when exporting>" label and has no extension text.
     */
    public static final int FILE_TYPE_ASK = 0;
    public static final int FILE_TYPE_EXCEL = 1;
    public static final int FILE_TYPE_CSV = 2;
    public static final int FILE_TYPE_SKV = 3;
    public static final int FILE_TYPE_XML = 4;
    public static final String[] EXPORT_FILE_TYPES =
    {
        "<Ask when exporting>",
        "Excel format (.xlsx)",
        "CSV (Comma separated values) (.csv)",
        "SKV (Semicolon Separated Values) (.skv)",
        "XML (XNA Formated) (.xml)"
    };
    /**
     * Extensions here include the leading dot, unlike the CONTENT_TYPE_EXTENSIONS entries further
     * down, which have none.
     */
    public static final String[] EXPORT_FILE_EXTENSIONS =
    {
        "",
        ".xlsx",
        ".csv",
        ".skv",
        ".xml"
    };

    // Translation Status
    public static final int TRANS_STATUS_UNTRANSLATED = 1;
    /**
     * Status codes 1 to 4 index TRANS_STATES and TRANS_STATES_INFO directly, since both arrays
     * begin with an empty entry at 0; e.g. TRANS_STATUS_RETRANSLATE = 2 gives "Re-translate" and
     * "Out-of-date (Yellow)".
     */
    public static final int TRANS_STATUS_RETRANSLATE = 2;
    public static final int TRANS_STATUS_TRANSLATED = 3;
    public static final int TRANS_STATUS_PROOF_READ = 4;

    // "Statuses"
    public static final int TRANS_STATUS_REQ_NO_TRANSLATION = 100;
    /**
     * 100 and 101 lie past the end of both five-entry state arrays, so indexing either with them
     * throws ArrayIndexOutOfBoundsException; their display text has to come from elsewhere.
     */
    public static final int TRANS_STATUS_TM_TRANSLATED = 101;

    public static final String[] TRANS_STATES =
    {
        "",
        "Untranslated",
        "Re-translate",
        "Translated",
        "Proofread"
    };
    public static final String[] TRANS_STATES_INFO =
    {
        "",
        "Untranslated (Red)",
        "Out-of-date (Yellow)",
        "Translated (Green)",
        "Proofread"
    };
    
    /**
     * Single-bit flags that combine with |: invalidating translations and dependent audio is 0x01
     * | 0x02 = 0x03, and all four together is 0x0F = 15.
     */
    public static final int INVALIDATE_TRANSLATIONS = 0x01;
    public static final int INVALIDATE_DEPENDENT_AUDIO = 0x02;
    public static final int INVALIDATE_DEPENDENT_TEXT_IMAGES = 0x04;
    public static final int INVALIDATE_DEPENDENT_FILES = 0x08;

    // Priorities
    public static final int TRANS_PRIO_NORMAL = 0;
    /**
     * Priority codes 0 to 2 index TRANS_PRIOS: TRANS_PRIO_NO_TRANSLATION = 2 gives "No
     * Translation".
     */
    public static final int TRANS_PRIO_HIGH = 1;
    public static final int TRANS_PRIO_NO_TRANSLATION = 2;

    public static final String[] TRANS_PRIOS =
    {
        "Normal",
        "High",
        "No Translation"
    };

    // History Tags and events
    public static final int HISTORY_ADDED = 1;
    /**
     * History codes start at 1 and HISTORY_EVENTS has an empty entry at 0, so HISTORY_DELETED = 2
     * reads "Deleted" directly.
     */
    public static final int HISTORY_DELETED = 2;
    public static final int HISTORY_MODIFIED = 3;
    public static final String[] HISTORY_EVENTS =
    {
        "",
        "Created",
        "Deleted",
        "Changed"
    };
    public static final String HISTORY_TEXT_MODIFIED = "Data field(s) updated";
    public static final String HISTORY_TEXT_DELETED = "Data Deleted";

    // Export
    public static final int EXPORT_STATUS_WAITING_FOR_IMPORT = 0;
    /**
     * Export status codes 0 to 2 index EXPORT_STATES; 2 reads "Import Done, with warnings".
     */
    public static final int EXPORT_STATUS_IMPORT_DONE = 1;
    public static final int EXPORT_STATUS_IMPORT_DONE_WITH_WARNINGS = 2;

    public static final String[] EXPORT_STATES =
    {
        "Ready for import",
        "Import Done",
        "Import Done, with warnings"
    };

    // Custom Fields
    public static final int CUSTOM_FIELDTYPE_TEXTFIELD = 0;
    /**
     * Custom field type codes 0 to 4 index CUSTOM_FIELDTYPES; CUSTOM_FIELDTYPE_DROPDOWN = 4 reads
     * "DropDown-list (value & desc.)", the last entry.
     */
    public static final int CUSTOM_FIELDTYPE_CHECKBOX = 1;
    public static final int CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN = 2;
    public static final int CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN = 3;
    public static final int CUSTOM_FIELDTYPE_DROPDOWN = 4;

    public static final String[] CUSTOM_FIELDTYPES =
    {
        "Text Field",
        "Check-box",
        "DropDown-list",
        "DropDown-list (editable)",
        "DropDown-list (value & desc.)"
    };

    // Content Types
    public static final int CONTENT_TYPE_BINARY = 0;
    /**
     * Content type codes 0 to 4 index both CONTENT_TYPE_EXTENSIONS and CONTENT_TYPE_NAMES.
     */
    public static final int CONTENT_TYPE_IMAGE = 1;
    public static final int CONTENT_TYPE_TEXT = 2;
    public static final int CONTENT_TYPE_AUDIO = 3;
    public static final int CONTENT_TYPE_VIDEO = 4;

    /**
     * One row of extensions per content type code; the binary row (0) is empty, so no extension
     * maps to it. Extensions are lowercase with no leading dot, and none appears in two rows, so a
     * scan over the rows finds at most one type per extension, e.g. "mid" gives 3, Audio.
     * String.equals is case-sensitive, so "JPG" would match nothing.
     */
    public static final String[][] CONTENT_TYPE_EXTENSIONS =
    {
        new String[0],
        {
            "jpeg", "jpg", "gif", "png"
        },
        {
            "txt", "dat"
        },
        {
            "au", "mp3", "wav", "mid", "midi"
        },
        {
            "mpeg", "mpg", "avi", "3gp"
        }
    };

    public static final String[] CONTENT_TYPE_NAMES =
    {
        "Binary",
        "Image",
        "Text",
        "Audio",
        "Video"
    };

    /**
     * SEP is the character with code 164 = 0xA4, i.e. U+00A4, the same character that starts
     * SEP_UNIQUE (U+00A4 followed by '%'); SEP_END is 167 = 0xA7, the first character of
     * SEP_UNIQUE_END.
     */
    public static final char SEP = (char) 164;
    public static final char SEP_END = (char) 167;
    public static final String SEP_UNIQUE = "\u00a4%";
    public static final String SEP_UNIQUE_END = "\u00a7%";
    /**
     * UC_SEP is two U+00AC characters, UC_SEP_END two U+00AF, and UC_SEP2 one of each, so the
     * three overlap: the text U+00AC U+00AC U+00AF contains UC_SEP at index 0 and UC_SEP2 at index
     * 1, and the order in which a parser searches for them changes where it splits.
     */
    public static final String UC_SEP = "\u00ac\u00ac";
    public static final String UC_SEP2 = "\u00ac\u00af";
    public static final String UC_SEP_END = "\u00af\u00af";

    /**
     * (char) 59 is the semicolon character ';'.
     */
    public static final char NUMERIC_SEPARATOR = (char) 59;
    
    /**
     * Built with an anonymous HashMap subclass whose instance initializer runs the puts, keyed by
     * each definition's getName(). A put whose key is already present replaces the earlier value,
     * so the map can hold fewer entries than there are put calls. HashMap iteration order is
     * unspecified, so the map gives no column order, and a lookup for an absent name returns null.
     */
    public static final Map<String, FieldDefinition> STRING_EXPORT_COLUMNS = new HashMap<String, FieldDefinition>()
    {
        // HashMap is Serializable, so the anonymous subclass declares a fixed serialVersionUID
        // instead of leaving the runtime to compute one from the class shape.
        private static final long serialVersionUID = 1L;

        {
            // These puts read static fields declared above; static initializers run in textual
            // order, so if this map were moved above any definition it reads, that definition
            // would still be null here and getName() would throw NullPointerException during class
            // initialization.
            put(STRING_ID.getName(),STRING_ID);
            put(STRING_TYPE.getName(),STRING_TYPE);
            put(STRING_TYPE_NAME.getName(),STRING_TYPE_NAME);
            put(STRING_IDENTIFIER_NAME.getName(),STRING_IDENTIFIER_NAME);
            put(SOURCE_LANGUAGE_TEXT.getName(),SOURCE_LANGUAGE_TEXT);
            put(OLD_SOURCE_LANGUAGE_TEXT.getName(),OLD_SOURCE_LANGUAGE_TEXT);
            put(TARGET_LANGUAGE_TEXT.getName(),TARGET_LANGUAGE_TEXT);
            put(TARGET_LANGUAGE_STATUS.getName(),TARGET_LANGUAGE_STATUS);
            put(STRING_DESCRIPTION.getName(),STRING_DESCRIPTION);
            put(STRING_PRIORITY.getName(),STRING_PRIORITY);
            put(TRANSLATION_WORD_COUNT.getName(),TRANSLATION_WORD_COUNT);
            put(TRANSLATION_TM_TRANSLATED.getName(),TRANSLATION_TM_TRANSLATED);
            put(STRING_MAX_TEXT_LENGTH.getName(),STRING_MAX_TEXT_LENGTH);
            put(STRING_MAX_PIXEL_WIDTH.getName(),STRING_MAX_PIXEL_WIDTH);
            put(DIALOGUE_CHARACTER_ID.getName(),DIALOGUE_CHARACTER_ID);
            put(DIALOGUE_CHARACTER_NAME.getName(),DIALOGUE_CHARACTER_NAME);
            put(AUDIO_EFFECT_CHAIN_ID.getName(),AUDIO_EFFECT_CHAIN_ID);
            put(AUDIO_EFFECT_CHAIN_NAME.getName(),AUDIO_EFFECT_CHAIN_NAME);
            put(DATA_OBJECT_PATH.getName(),DATA_OBJECT_PATH);
            put(IMPORT_WARNING_DESCRIPTION.getName(),IMPORT_WARNING_DESCRIPTION);
            put(IMPORT_WARNING_DESCRIPTION.getName(),IMPORT_WARNING_DESCRIPTION);
            put(DATA_CHILD_ORDER.getName(),DATA_CHILD_ORDER);
            put(LAST_MODIFIED.getName(),LAST_MODIFIED);            
        }        
    };   
    
    /**
     * Same construction as STRING_EXPORT_COLUMNS and the same ordering rule: every definition it
     * reads is declared above it.
     */
    public static final Map<String, FieldDefinition> TRANSLATION_EXPORT_COLUMNS = new HashMap<String, FieldDefinition>()
    {
        private static final long serialVersionUID = 1L;

        {
            put(TRANSLATION_AUDIO_DRY_CONTENT_ID.getName(),TRANSLATION_AUDIO_DRY_CONTENT_ID);
            put(TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getName(),TRANSLATION_AUDIO_PROCESSED_CONTENT_ID);
            put(TRANSLATION_AUDIO_CONTENT_STATUS.getName(),TRANSLATION_AUDIO_CONTENT_STATUS);
            put(TRANSLATION_AUDIO_IS_PLACEHOLDER.getName(),TRANSLATION_AUDIO_IS_PLACEHOLDER);
            put(TRANSLATION_TEXT_IMAGE_CONTENT_ID.getName(),TRANSLATION_TEXT_IMAGE_CONTENT_ID);
            put(TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getName(),TRANSLATION_TEXT_IMAGE_CONTENT_STATUS);
            put(TRANSLATION_DEPENDENT_CONTENT_ID.getName(),TRANSLATION_DEPENDENT_CONTENT_ID);
            put(TRANSLATION_DEPENDENT_CONTENT_STATUS.getName(),TRANSLATION_DEPENDENT_CONTENT_STATUS);
            // TARGET_LANGUAGE_STATUS and TRANSLATION_TM_TRANSLATED are also in
            // STRING_EXPORT_COLUMNS; the other eight entries are the translation content ids and
            // statuses.
            put(TARGET_LANGUAGE_STATUS.getName(),TARGET_LANGUAGE_STATUS);
            put(TRANSLATION_TM_TRANSLATED.getName(),TRANSLATION_TM_TRANSLATED);
        }            
    };  

    /**
     * Import result codes 0 to 18 index both IMPORT_WARNING_ACTIONS and IMPORT_WARINGS, each 19
     * entries long, so adding a code means adding a row to each at the same position. E.g.
     * IMPORT_WARNING_EMPTY_STRING_IDENTIFIER = 12 selects the flags {true, false, false} and the
     * text "Empty row (or String Identifier)".
     */
    public static final int IMPORT_INFO_BATCH_DONE = 0;
    public static final int IMPORT_ERROR_IMPORT_FAILED = 1;
    public static final int IMPORT_ERROR_STRING_MISSING = 2;
    public static final int IMPORT_ERROR_FAILED_TO_UPDATE_TRANSLATION = 3;
    public static final int IMPORT_WARNING_TOO_MANY_CHARACTERS = 4;
    public static final int IMPORT_WARNING_TOO_MANY_PIXELS = 5;
    public static final int IMPORT_WARNING_OUT_OF_DATE = 6;
    public static final int IMPORT_WARNING_OUT_OF_DATE_OLD_TRANSLATION_EXISTS = 7;
    public static final int IMPORT_WARNING_OUT_OF_DATE_NEWER_TRANSLATION_EXISTS = 8;
    public static final int IMPORT_WARNING_NEWER_TRANSLATION_EXISTS = 9;
    public static final int IMPORT_WARNING_STRING_DUPLICATE = 10;
    public static final int IMPORT_WARNING_EMPTY_TRANSLATION = 11;
    public static final int IMPORT_WARNING_EMPTY_STRING_IDENTIFIER = 12;
    public static final int IMPORT_WARNING_LOCKED_FOR_TRANSLATION = 13;
    public static final int IMPORT_WARNING_STATUS_MANUALLY_CHANGED_RETRANSLATE = 14;
    public static final int IMPORT_WARNING_STATUS_MANUALLY_CHANGED_TRANSLATED = 15;
    public static final int IMPORT_WARNING_TRANSLATION_TEXT_UNCHANGED = 16;
    public static final int IMPORT_WARNING_TRANSLATION_TEXT_CHANGED_EVEN_THOUGH_UP_TO_DATE = 17;
    public static final int IMPORT_WARNING_TRANSLATION_TEXT_UNCHANGED_TM_TRANSLATED = 18;
    /**
     * Three flags per code, rows in code order: codes 0 and 1 have all three false, codes 2 and 3
     * have true, false, true, code 12 has true, false, false, and every other code has all three
     * true. A flag is read as IMPORT_WARNING_ACTIONS[code][i] with i from 0 to 2.
     */
    public static final boolean[][] IMPORT_WARNING_ACTIONS =
    {
        {
            false, false, false
        },
        {
            false, false, false
        },
        {
            true, false, true
        },
        {
            true, false, true
        },
        {
            true, true, true
        },
        {
            true, true, true
        },
        {
            true, true, true
        },
        {
            true, true, true
        },
        {
            true, true, true
        },
        {
            true, true, true
        },
        {
            true, true, true
        },
        {
            true, true, true
        },
        {
            true, false, false
        },
        {
            true, true, true
        },
        {
            true, true, true
        },
        {
            true, true, true
        },
        {
            true, true, true
        },
        {
            true, true, true
        },
        {
            true, true, true
        }
    };
    /**
     * The brackets after the name are the older C-style form; the type is still String[]. Entries
     * follow the IMPORT_* code order, so index 17,
     * IMPORT_WARNING_TRANSLATION_TEXT_CHANGED_EVEN_THOUGH_UP_TO_DATE, reads "Translation
     * modified".
     */
    public static final String IMPORT_WARINGS[] =
    {
        "Batch Done",
        "Import failed",
        "String Identifier unknown",
        "Failed to update translation",
        "Too many characters",
        "Too many pixels",
        "Out-of-date",
        "Out-of-date, older translation exists",
        "Out-of-date, newer translation exists",
        "Newer translation exists in database",
        "String Duplicate",
        "Empty translation",
        "Empty row (or String Identifier)",
        "String Folder Locked for Translations",
        "Status manually changed to re-translate",
        "Status manually changed to translated",
        "Translation text unchanged",
        "Translation modified",
        "Translation text unchanged (TM translated)"
    };

    // String Import
    public static final String[] STR_IMPORT_MERGE_OPTIONS =
    {
        "Abort on conflict",
        "Use all fields from imported file",
        "Use all fields from database",
        "Merge fields, imported file has priority",
        "Merge fields, database has priority"
    };
    /**
     * Merge option codes 0 to 4 index STR_IMPORT_MERGE_OPTIONS, declared just above:
     * STR_IMPORT_MERGE_PRIOR_DATABASE = 4 reads "Merge fields, database has priority".
     */
    public static final byte STR_IMPORT_ABORT_ON_CONFLICT = 0;
    public static final byte STR_IMPORT_USE_IMPORT = 1;
    public static final byte STR_IMPORT_USE_DATABASE = 2;
    public static final byte STR_IMPORT_MERGE_PRIOR_IMPORT = 3;
    public static final byte STR_IMPORT_MERGE_PRIOR_DATABASE = 4;

    /**
     * Every value put here is false, so get returns Boolean.FALSE for a listed column and null for
     * any other; unboxing that null into a boolean throws NullPointerException, so a caller
     * testing an arbitrary column needs containsKey or a null check. Built the same way as the
     * export maps, so every definition it reads must stay declared above it.
     */
    public static final Map<String,Boolean> VIEW_TEMPLATE_NON_EDITABLE_COLUMNS = new HashMap<String,Boolean>()
    {
        private static final long serialVersionUID = 1L;
        {
            put(DATA_UPDATED_TIME.getName(), false);
            put(MODIFIED_BY.getName(), false);
            put(TRANSLATION_STATUS.getName(), false);
            put(STRING_CONSTRAINTS_BAR.getName(), false);
            put(STRING_HAS_ATTACHMENT.getName(), false);
            put(STRING_HAS_COMMENTS.getName(), false);
            put(TRANSLATION_AUDIO_DRY_CONTENT_ID.getName(), false);
            put(TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getName(), false);
            put(TRANSLATION_AUDIO_CONTENT_STATUS.getName(), false);
            put(TRANSLATION_TEXT_IMAGE_CONTENT_ID.getName(), false);
            put(TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getName(), false);
            put(TRANSLATION_DEPENDENT_CONTENT_ID.getName(), false);
            put(TRANSLATION_DEPENDENT_CONTENT_STATUS.getName(), false);
            // PATH here and DATA_OBJECT_PATH are built from the same arguments; if getName() gives
            // both the same text, either one finds this single key.
            put(PATH.getName(),false);
        }
    };

    /**
     * Token rule codes 0 to 2 index RESERVED_TOKEN_RULES, which holds three entries despite its
     * trailing comma; 1 reads "Required, order must match".
     */
    public static final int RESERVED_TOKEN_RULE_REQUIRED = 0;
    public static final int RESERVED_TOKEN_RULE_REQUIRED_MATCH_ORDER = 1;
    public static final int RESERVED_TOKEN_RULE_NOT_REQUIRED = 2;

    public static final String[] RESERVED_TOKEN_RULES =
    {
        "Required",
        "Required, order must match",
        "Not Required",
    };

    /**
     * These module codes 0 to 5 index MODULE_NAMES, which has no build module, and their order
     * differs from DATA_TYPE_ID_MODULE_* (Audio 0x32 through Text 0x38): MODULE_AUDIO is 3 here
     * but its data type id is 0x32 = 50, so converting between the two needs an explicit table,
     * not arithmetic.
     */
    public static final int MODULE_GENERAL = 0;
    public static final int MODULE_TEXT = 1;
    public static final int MODULE_CONTENT = 2;
    public static final int MODULE_AUDIO = 3;
    public static final int MODULE_DIALOGUE = 4;
    public static final int MODULE_STATISTICS = 5;
    public static final String[] MODULE_NAMES =
    {
        "General Module",
        "Text Module",
        "Content Module",
        "Audio Module",
        "Dialogue Module",
        "Statistics Module"
    };

    // DataState
    public static final byte DATA_STATE_NORMAL = 0x00;
    /**
     * Plain sequential codes, not bits: DATA_STATE_LOCKED = 0x03 equals DATA_STATE_EDITED |
     * DATA_STATE_DELETED, so a mask test would read a locked state as both edited and deleted;
     * compare these with ==.
     */
    public static final byte DATA_STATE_EDITED = 0x01;
    public static final byte DATA_STATE_DELETED = 0x02;
    public static final byte DATA_STATE_LOCKED = 0x03;

    // DataTypeId
    public static final byte DATA_TYPE_ID_UNSPECIFIED = 0x00;
    /**
     * Each data type id equals the index of its name in DATA_TYPE_NAMES: DATA_TYPE_ID_FOLDER =
     * 0x09 reads "Folder" and DATA_TYPE_ID_TRANSLATION_EXPORT = 0x10 = 16 reads "Export". All
     * values fit Java's signed byte range, which tops out at 127.
     */
    public static final byte DATA_TYPE_ID_USER = 0x01;
    public static final byte DATA_TYPE_ID_GROUP = 0x02;
    public static final byte DATA_TYPE_ID_PROJECT = 0x03;
    public static final byte DATA_TYPE_ID_DOMAIN = 0x04;
    public static final byte DATA_TYPE_ID_LANGUAGE = 0x05;
    public static final byte DATA_TYPE_ID_STRING = 0x06;
    public static final byte DATA_TYPE_ID_UNUSED_7 = 0x07;
    public static final byte DATA_TYPE_ID_EXPORT_TEMPLATE = 0x08;
    public static final byte DATA_TYPE_ID_FOLDER = 0x09;
    public static final byte DATA_TYPE_ID_FUNCTION = 0x0a;
    public static final byte DATA_TYPE_ID_SERVER = 0x0b;
    public static final byte DATA_TYPE_ID_SUBTITLE = 0x0c;
    public static final byte DATA_TYPE_ID_FONT = 0x0d;
    public static final byte DATA_TYPE_ID_CUSTOM = 0x0e;
    public static final byte DATA_TYPE_ID_TRANSLATION = 0x0f;
    public static final byte DATA_TYPE_ID_TRANSLATION_EXPORT = 0x10;
    public static final byte DATA_TYPE_ID_BUILD_GENERATOR = 0x11;
    public static final byte DATA_TYPE_ID_BUILD_FILE_TEMPLATE = 0x12;
    /**
     * The UNUSED_* constants, like this one and UNUSED_7, keep their numbers so the later ids and
     * the DATA_TYPE_NAMES positions stay aligned; removing one entry from the names array would
     * shift every later name by one.
     */
    public static final byte DATA_TYPE_ID_UNUSED_19 = 0x13;
    public static final byte DATA_TYPE_ID_UNUSED_20 = 0x14;
    public static final byte DATA_TYPE_ID_DIALOGUE_CHARACTER = 0x15;
    public static final byte DATA_TYPE_ID_AUDIO_EFFECT_CHAIN = 0x16;
    public static final byte DATA_TYPE_ID_AUDIO_EFFECT = 0x17;
    public static final byte DATA_TYPE_ID_CONTENT = 0x18;
    public static final byte DATA_TYPE_ID_VIEW_TEMPLATE = 0x19;
    public static final byte DATA_TYPE_ID_STRING_TYPE = 0x1a;
    public static final byte DATA_TYPE_ID_UNUSED_27 = 0x1b;
    public static final byte DATA_TYPE_ID_UNUSED_28 = 0x1c;
    public static final byte DATA_TYPE_ID_UNUSED_29 = 0x1d;
    public static final byte DATA_TYPE_ID_UNUSED_30 = 0x1e;
    public static final byte DATA_TYPE_ID_UNUSED_31 = 0x1f;
    public static final byte DATA_TYPE_ID_UNUSED_32 = 0x20;
    public static final byte DATA_TYPE_ID_UNUSED_33 = 0x21;
    public static final byte DATA_TYPE_ID_UNUSED_34 = 0x22;
    public static final byte DATA_TYPE_ID_UNUSED_35 = 0x23;
    public static final byte DATA_TYPE_ID_UNUSED_36 = 0x24;
    public static final byte DATA_TYPE_ID_UNUSED_37 = 0x25;
    public static final byte DATA_TYPE_ID_UNUSED_38 = 0x26;
    public static final byte DATA_TYPE_ID_UNUSED_39 = 0x27;
    public static final byte DATA_TYPE_ID_UNUSED_40 = 0x28;
    public static final byte DATA_TYPE_ID_UNUSED_41 = 0x29;
    public static final byte DATA_TYPE_ID_UNUSED_42 = 0x2a;
    public static final byte DATA_TYPE_ID_UNUSED_43 = 0x2b;
    public static final byte DATA_TYPE_ID_UNUSED_44 = 0x2c;
    public static final byte DATA_TYPE_ID_UNUSED_45 = 0x2d;
    public static final byte DATA_TYPE_ID_UNUSED_46 = 0x2e;
    public static final byte DATA_TYPE_ID_UNUSED_47 = 0x2f;
    public static final byte DATA_TYPE_ID_UNUSED_48 = 0x30;
    public static final byte DATA_TYPE_ID_UNUSED_49 = 0x31;
    /**
     * The module ids continue at 0x32 = 50 after the unused block ending at 0x31 = 49, and run to
     * 0x38 = 56, the highest id.
     */
    public static final byte DATA_TYPE_ID_MODULE_AUDIO = 0x32;
    public static final byte DATA_TYPE_ID_MODULE_BUILD = 0x33;
    public static final byte DATA_TYPE_ID_MODULE_CONTENT = 0x34;
    public static final byte DATA_TYPE_ID_MODULE_DIALOGUE = 0x35;
    public static final byte DATA_TYPE_ID_MODULE_GENERAL = 0x36;
    public static final byte DATA_TYPE_ID_MODULE_STATISTICS = 0x37;
    public static final byte DATA_TYPE_ID_MODULE_TEXT = 0x38;

    /**
     * 57 names, for ids 0x00 to 0x38 inclusive; the trailing comma adds no entry, so
     * DATA_TYPE_NAMES[0x38] is "Text Module" and any id above 56, or negative, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] DATA_TYPE_NAMES =
    {
        "Unspecified",
        "User",
        "Group",
        "Project",
        "Domain",
        "Language",
        "String",
        "UNUSED_7",
        "Export Template",
        "Folder",
        "Function",
        "Server",
        "Subtitle",
        "Font",
        "Custom",
        "Translation",
        "Export",
        "Build Generator",
        "Build File Template",
        "UNUSED_19",
        "UNUSED_20",
        "Dialogue Character",
        "Audio Effect Chain",
        "Audio Effect",
        "Content",
        "View Template",
        "String Type",
        "UNUSED_27",
        "UNUSED_28",
        "UNUSED_29",
        "UNUSED_30",
        "UNUSED_31",
        "UNUSED_32",
        "UNUSED_33",
        "UNUSED_34",
        "UNUSED_35",
        "UNUSED_36",
        "UNUSED_37",
        "UNUSED_38",
        "UNUSED_39",
        "UNUSED_40",
        "UNUSED_41",
        "UNUSED_42",
        "UNUSED_43",
        "UNUSED_44",
        "UNUSED_45",
        "UNUSED_46",
        "UNUSED_47",
        "UNUSED_48",
        "UNUSED_49",
        "Audio Module",
        "Build Module",
        "Content Module",
        "Dialogue Module",
        "General Module",
        "Statistics Module",
        "Text Module",
    };

    /**
     * Eleven ids, listed in ascending order (3, 4, 9, 11, then 50 to 56), so a linear scan or
     * Arrays.binarySearch can test membership; keeping the order ascending matters only for the
     * latter.
     */
    public final static byte[] FOLDER_LIKE_DATA_TYPES =
    {
        DATA_TYPE_ID_PROJECT,
        DATA_TYPE_ID_DOMAIN,
        DATA_TYPE_ID_FOLDER,
        DATA_TYPE_ID_SERVER,
        DATA_TYPE_ID_MODULE_AUDIO,
        DATA_TYPE_ID_MODULE_BUILD,
        DATA_TYPE_ID_MODULE_CONTENT,
        DATA_TYPE_ID_MODULE_DIALOGUE,
        DATA_TYPE_ID_MODULE_GENERAL,
        DATA_TYPE_ID_MODULE_STATISTICS,
        DATA_TYPE_ID_MODULE_TEXT
    };

    // Application Client Types
    public static final String APP_CLIENT_TYPE_APP_CLIENT = "AppClient";
    /**
     * The four application client type texts all differ from one another and from the CLIENT_TYPES
     * labels, so a text comparison cannot confuse the two client type schemes.
     */
    public static final String APP_CLIENT_TYPE_APP_HTTP_CLIENT = "AppHttpClient";
    public static final String APP_CLIENT_TYPE_CONSOLE = "Console";
    public static final String APP_CLIENT_TYPE_HTTP_API = "API";
}
