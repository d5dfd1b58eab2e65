/*
 * Names every task as a String constant and keeps two public lookup tables keyed by those names.
 * requiresTransaction maps a task name to an Integer level, which is 8, 2 or null in the entries
 * shown. API_TASKS marks a smaller set of names with true. Both tables are anonymous HashMap
 * subclasses filled in instance-initializer blocks when the class is initialized. They refer to
 * name constants declared further down, which works because each name is a compile-time constant
 * whose literal is inlined, so no key is read before it is set.
 */
package com.galdevia.server.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains all tasks the application participates in
 */
public final class Tasks {
    // Priorities:
    //--------------------------------------------------
    public static final int PRIORITY_HIGH = 10;
    /**
     * Priorities are plain ints ordered by size, HIGH 10 above NORMAL 5 above LOW 1, so comparing
     * two of them numerically gives their rank.
     */
    public static final int PRIORITY_NORMAL = 5;
    public static final int PRIORITY_LOW = 1;
    //--------------------------------------------------
    // Access levels for the "Queue transaction"-flag:
    //--------------------------------------------------
    public static Map<String, Integer> requiresTransaction = new HashMap<String, Integer>() {

        // An anonymous HashMap subclass is still Serializable, so it declares a fixed
        // serialVersionUID of 1 to keep the version id of its serialized form stable.
        private static final long serialVersionUID = 1L;

        {
            // A null value is stored as a real entry: containsKey returns true for GET_SNAPSHOTS
            // while get returns null, the same result get gives for a name never put here, so
            // telling the two cases apart needs containsKey.
            put(Tasks.GET_SNAPSHOTS, null);
            // Unboxing get(...) straight into an int throws NullPointerException for every
            // null-valued entry, such as GET_LOG, and for any name that is not listed.
            put(Tasks.UPDATE_ALL, 8);
            put(Tasks.CREATE_COPY, 8);
            put(Tasks.BACKUP_SERVER, null);
            put(Tasks.SCHDULE_BACKUP_SERVER, null);
            put(Tasks.GET_BACKUP_SCHEDULE, null);
            put(Tasks.GET_LOG, null);
            put(Tasks.GET_USER_SESSIONS, null);
            put(Tasks.DELETE_RECURSIVELY, 8);
            put(Tasks.UPDATE_FOLDER_STATUS, 8);
            put(Tasks.UPDATE_FOLDER_INHERIT_DEFAULTS, 8);
            put(Tasks.CHANGE_STRING_FOLDER_STATUS, 8);
            put(Tasks.GET_STRING_FOLDERS, null);
            // LOGIN and LOGOUT both carry level 8, the value most non-read tasks in this table
            // share.
            put(Tasks.LOGIN, 8);
            put(Tasks.LOGOUT, 8);
            put(Tasks.GET_ALL_RIGHTS_FOR_DATA, null);
            put(Tasks.GET_USER_SECURITY_PROFILE, null);
            put(Tasks.GET_USER_RIGHTS_FOR_DATA_IDS, null);
            put(Tasks.FIND_USERS_WITH_RIGHTS_UNDER_DATA_OBJECT, null);
            put(Tasks.SET_COUNTER_VARIABLE, 8);
            put(Tasks.GET_COUNTER_VARIABLE, null);
            // REFRESH_DATA_OBJECTS and GET_DATA_OBJECTS are the only two entries with value 2;
            // every other non-null value in this table is 8.
            put(Tasks.REFRESH_DATA_OBJECTS, 2);
            put(Tasks.GET_DATA_OBJECTS, 2);
            put(Tasks.CREATE_DATA_OBJECT, 8);
            put(Tasks.OPEN_FOR_EDIT, 8);
            put(Tasks.ROLLBACK_EDIT, 8);
            put(Tasks.COMMIT_EDIT, 8);
            put(Tasks.MOVE_DATA_OBJECT, 8);
            put(Tasks.SET_DATA_UPDATED, 8);
            put(Tasks.FORCE_CHECK_IN, 8);
            put(Tasks.UPDATE_CHILD_ORDERS, 8);
            put(Tasks.INSERT_DATA_OBJECT, 8);
            put(Tasks.UPDATE_DATA_OBJECT, 8);
            put(Tasks.GET_DATA_OBJECT, null);
            put(Tasks.DELETE_DATA_OBJECT, 8);
            put(Tasks.COPY_DATA_OBJECT, 8);
            put(Tasks.GET_ALL_USER_DATA_OBJECTS, null);
            put(Tasks.SEND_EMAIL, null);
            put(Tasks.GET_TASK_INFORMATION, null);
            put(Tasks.GET_PROJECT_FONTS, null);
            put(Tasks.INITIALIZE_PROJECT, 8);
            put(Tasks.GET_PROJECTS_FOR_LOGGED_IN_USER, null);
            put(Tasks.GET_PROJECTS_FOR_USER_OR_GROUP, null);
            put(Tasks.GET_PROJECT_MEMBERS, null);
            put(Tasks.GET_PROJECT_USERS, null);
            put(Tasks.FIND_STRINGS, null);
            put(Tasks.CREATE_STRING, 8);
            put(Tasks.GET_STRING_OVERVIEW, null);
            put(Tasks.GET_STRING_IDENTIFIERS_IN_PROJECT, null);
            put(Tasks.IMPORT_STRINGS, 8);
            put(Tasks.GET_STRINGS, null);
            put(Tasks.UPDATE_STRINGS, 8);
            put(Tasks.INSERT_STRINGS, 8);
            put(Tasks.DELETE_STRINGS, 8);
            put(Tasks.MOVE_STRINGS, 8);
            put(Tasks.CREATE_STRING_FOLDER, 8);
            put(Tasks.GET_CUSTOM_FIELDS, null);
            put(Tasks.STRING_IMPORT, 8);
            put(Tasks.STRING_EXPORT, null);
            put(Tasks.STRING_EXECUTE_SQL_QUERY, null);
            put(Tasks.STRING_EXECUTE_SQL_UPDATE, null);
            put(Tasks.GET_CHARACTERS, null);
            put(Tasks.EXPORT_TM, null);
            put(Tasks.IMPORT_TM, 8);
            put(Tasks.ENABLE_TM, 8);
            put(Tasks.TM_TRANSLATE_PROJECT, 8);
            put(Tasks.SELECT_STRINGS, null);
            put(Tasks.GET_PROJECT_LANGUAGES, null);
            put(Tasks.GET_CHILD_NODES, null);
            put(Tasks.CHANGE_PASSWORD, 8);
            put(Tasks.CREATE_USER, 8);
            put(Tasks.GET_PROJECT_CUSTOM_FIELDS, null);
            put(Tasks.GET_ALL_SERVERS, null);
            put(Tasks.GET_HISTORY_FOR_DATA_OBJECT, null);
            put(Tasks.GET_COMMENTS_FOR_DATA_OBJECT, null);
            put(Tasks.EXPORT_STRINGS_FOR_TRANSLATION, null);
            put(Tasks.COMMIT_TRANSLATION_EXPORT, 8);
            put(Tasks.EXPORT_STRINGS, null);
            put(Tasks.IMPORT_TRANSLATIONS, 8);
            put(Tasks.COMMIT_TRANSLATION_IMPORT, 8);
            put(Tasks.KEEP_REVISION_HISTORY, 8);
            put(Tasks.GET_ACTIVE_REVISION, null);
            put(Tasks.GET_CONTENT_FOLDER_INFO, null);
            put(Tasks.GET_CONTENT_HISTORY, null);
            put(Tasks.SET_ACTIVE_REVISION, 8);
            put(Tasks.DELETE_CONTENT_FILE_REVISION, 8);
            put(Tasks.RENAME_CONTENT, 8);
            put(Tasks.LIST_DATA_CONTENT_ATTACHMENTS, null);
            put(Tasks.LIST_CONTENT_DATA_RELATIONS, null);
            put(Tasks.ADD_CONTENT_RELATION, 8);
            put(Tasks.DELETE_CONTENT_RELATION, 8);
            put(Tasks.UPGRADE_CLIENT, null);
            put(Tasks.GET_VERSION_NUMBER, null);
            put(Tasks.UPDATE_CLIENT_RIGHTS, null);
            put(Tasks.DELETE_DATA_IN_SCRIPT, 8);
            put(Tasks.SYNCHRONIZE_AUDIO_RELATIONS, 8);
            put(Tasks.SYNCHRONIZE_TEXTIMAGE_RELATIONS, 8);
            put(Tasks.FIND_UNUSED_AUDIO_CONTENT, null);
            // Last entry; a task constant added to the class has no level until it is put here,
            // and until then get returns null for it.
            put(Tasks.GET_VIEW_TEMPLATES_FOR_PROJECT_USER, null);
        }
    };
    //--------------------------------------------------
    // Specified access methods
    //--------------------------------------------------
    public static Map<String, Boolean> API_TASKS = new HashMap<String, Boolean>() {

        // Same fixed serialVersionUID as the table above, declared for the same reason.
        private static final long serialVersionUID = 1L;

        {
            // Every name put here is also a key in requiresTransaction, and every value is true,
            // so get returns TRUE for a listed task and null for any other. Unboxing get(name)
            // into a boolean therefore throws NullPointerException for an unlisted name, while
            // containsKey(name) simply gives false.
            put(Tasks.GET_STRINGS, true);
            put(Tasks.UPDATE_STRINGS, true);
            put(Tasks.INSERT_STRINGS, true);
            put(Tasks.STRING_IMPORT, true);
            put(Tasks.STRING_EXPORT, true);
            put(Tasks.DELETE_STRINGS, true);
            put(Tasks.MOVE_STRINGS, true);
            put(Tasks.GET_STRING_FOLDERS, true);
            put(Tasks.CREATE_STRING_FOLDER, true);
            put(Tasks.GET_CUSTOM_FIELDS, true);
            put(Tasks.GET_CHARACTERS, true);
            put(Tasks.GET_PROJECT_LANGUAGES, true);
            put(Tasks.GET_HISTORY_FOR_DATA_OBJECT, true);
        }
    };
    //--------------------------------------------------
    public static final String GET_SNAPSHOTS = "GetSnapshots";
    public static final String UPDATE_ALL = "UpdateAll";
    public static final String CREATE_COPY = "CreateCopy";
    public static final String DELETE_RECURSIVELY = "DeleteRecursively";
    public static final String UPDATE_FOLDER_STATUS = "UpdateFolderStatus";
    public static final String UPDATE_FOLDER_INHERIT_DEFAULTS = "UpdateFolderInheritDefaults";
    public static final String CHANGE_STRING_FOLDER_STATUS = "ChangeStringFolderStatus";
    public static final String GET_STRING_FOLDERS = "GetStringFolders";

    //--------------------------------------------------
    // Utility functions
    //--------------------------------------------------
    public static final String BACKUP_SERVER = "BackupServer";
    public static final String SCHDULE_BACKUP_SERVER = "ScheduleBackupServer";
    public static final String GET_BACKUP_SCHEDULE = "GetBackupSchedule";
    public static final String GET_LOG = "GetLog";
    public static final String GET_USER_SESSIONS = "GetUserSessions";
    //--------------------------------------------------
    public static final String LOGIN = "Login";
    public static final String LOGOUT = "Logout";
    public static final String GET_ALL_RIGHTS_FOR_DATA = "GetAllRightsForData";
    public static final String GET_USER_SECURITY_PROFILE = "GetUserSecurityProfile";
    public static final String GET_USER_RIGHTS_FOR_DATA_IDS = "GetUserRightsForDataIds";
    /**
     * Unlike the other names, this value begins with a lower-case letter, and HashMap keys compare
     * with String.equals, so a caller sending "FindUsersWithRightsUnderDataObject" finds no entry.
     */
    public static final String FIND_USERS_WITH_RIGHTS_UNDER_DATA_OBJECT = "findUsersWithRightsUnderDataObject";
    public static final String SET_COUNTER_VARIABLE = "SetCounterVariable";
    public static final String GET_COUNTER_VARIABLE = "GetCounterVariable";
    /**
     * These two values are empty XML-style elements rather than task names, and neither map has
     * them as keys.
     */
    public static final String UPGRADE_CLIENT_MESSAGE = "<UPGRADE_CLIENT/>";
    public static final String LICENSE_INVALID_MESSAGE = "<LICENSE_INVALID/>";
    //---------------------------------------------------
    // Data table processing (folder nodes etc.)
    //---------------------------------------------------
    public static final String REFRESH_DATA_OBJECTS = "RefreshDataObjects";
    public static final String GET_DATA_OBJECTS = "GetDataObjects";
    public static final String CREATE_DATA_OBJECT = "CreateDataObject";
    /**
     * OPEN_FOR_EDIT, ROLLBACK_EDIT and COMMIT_EDIT all map to 8 in requiresTransaction, as do the
     * insert, update, delete, move and copy tasks in this group.
     */
    public static final String OPEN_FOR_EDIT = "OpenForEdit";
    public static final String ROLLBACK_EDIT = "RollbackEdit";
    public static final String COMMIT_EDIT = "CommitEdit";
    public static final String MOVE_DATA_OBJECT = "MoveDataObject";
    public static final String SET_DATA_UPDATED = "SetDataUpdated";
    public static final String FORCE_CHECK_IN = "ForceCheckIn";
    public static final String UPDATE_CHILD_ORDERS = "UpdateChildOrders";
    public static final String INSERT_DATA_OBJECT = "InsertDataObject";
    public static final String UPDATE_DATA_OBJECT = "UpdateDataObject";
    public static final String GET_DATA_OBJECT = "GetDataObject";
    public static final String DELETE_DATA_OBJECT = "DeleteDataObject";
    public static final String COPY_DATA_OBJECT = "CopyDataObject";
    public static final String GET_ALL_USER_DATA_OBJECTS = "GetAllUserDataObjects";
    //--------------------------------------------------
    // User management
    //--------------------------------------------------
    public static final String SEND_EMAIL = "SendEmail";
    public static final String GET_TASK_INFORMATION = "GetTaskInformation";
    //--------------------------------------------------
    // Project management
    //--------------------------------------------------
    public static final String GET_PROJECTS_FOR_LOGGED_IN_USER = "GetProjectsForLoggedInUser";
    public static final String GET_PROJECTS_FOR_USER_OR_GROUP = "GetProjectsForUserOrGroup";
    /**
     * The texts here are "GetProjectsMembers" and "GetProjectsUsers", with "Projects" plural, and
     * callers must send exactly those texts to match the keys.
     */
    public static final String GET_PROJECT_MEMBERS = "GetProjectsMembers";
    public static final String GET_PROJECT_USERS = "GetProjectsUsers";
    public static final String GET_PROJECT_FONTS = "GetProjectFonts";
    public static final String INITIALIZE_PROJECT = "InitializeProject";
    /**
     * EXPORT_PROJECT is a key in neither map, so requiresTransaction.get returns null for it, just
     * as it does for null-valued tasks.
     */
    public static final String EXPORT_PROJECT = "ExportProject";
    //--------------------------------------------------
    // String management
    //--------------------------------------------------
    public static final String FIND_STRINGS = "FindStrings";
    public static final String CREATE_STRING = "CreateString";
    public static final String GET_STRING_OVERVIEW = "GetStringOverview";
    public static final String GET_STRING_IDENTIFIERS_IN_PROJECT = "GetStringIdentifiersInProject";
    public static final String IMPORT_STRINGS = "ImportStrings";
    public static final String GET_STRINGS = "GetStrings";
    public static final String MOVE_STRINGS = "MoveStrings";
    public static final String INSERT_STRINGS = "InsertStrings";
    public static final String DELETE_STRINGS = "DeleteStrings";
    public static final String UPDATE_STRINGS = "UpdateStrings";
    public static final String CREATE_STRING_FOLDER = "CreateStringFolder";
    public static final String SELECT_STRINGS = "SelectStrings";
    public static final String GET_CUSTOM_FIELDS = "GetCustomFields";
    public static final String STRING_IMPORT = "StringImport";
    public static final String STRING_EXPORT = "StringExport";
    /**
     * The SQL task values drop the STRING_ prefix: "ExecuteSQLQuery" and "ExecuteSQLUpdate" are
     * the texts lookups match, and both map to null in requiresTransaction.
     */
    public static final String STRING_EXECUTE_SQL_QUERY = "ExecuteSQLQuery";
    public static final String STRING_EXECUTE_SQL_UPDATE = "ExecuteSQLUpdate";
    public static final String GET_CHARACTERS = "GetCharacters";
    //--------------------------------------------------
    // Translation memory
    //--------------------------------------------------
    public static final String EXPORT_TM = "ExportTM";
    /**
     * In requiresTransaction, IMPORT_TM, ENABLE_TM and TM_TRANSLATE_PROJECT map to 8, while
     * EXPORT_TM maps to null.
     */
    public static final String IMPORT_TM = "ImportTM";
    public static final String ENABLE_TM = "EnableTM";
    public static final String TM_TRANSLATE_PROJECT = "TMTranslateProject";
    //--------------------------------------------------
    // Languages
    //--------------------------------------------------
    public static final String GET_PROJECT_LANGUAGES = "GetProjectLanguages";
    //--------------------------------------------------
    // String tree
    //--------------------------------------------------
    public static final String GET_CHILD_NODES = "GetChildNodes";
    //--------------------------------------------------
    // User management
    //--------------------------------------------------
    public static final String CHANGE_PASSWORD = "ChangePassword";
    public static final String CREATE_USER = "CreateUser";
    public static final String GET_PROJECT_CUSTOM_FIELDS = "GetProjectCustomFields";
    //--------------------------------------------------
    // Server settings
    //--------------------------------------------------
    public static final String GET_ALL_SERVERS = "GetAllServers";
    //--------------------------------------------------
    // History
    //--------------------------------------------------
    public static final String GET_HISTORY_FOR_DATA_OBJECT = "GetHistory";
    /**
     * LIST_HISTORY_RECURSIVELY, value "ListHistory", is in neither map, so both get calls return
     * null for it.
     */
    public static final String LIST_HISTORY_RECURSIVELY = "ListHistory";
    public static final String GET_COMMENTS_FOR_DATA_OBJECT = "GetComments";
    //--------------------------------------------------
    // Translation (export / import directly from strings)
    //--------------------------------------------------
    public static final String EXPORT_STRINGS_FOR_TRANSLATION = "ExportStringsForTranslation";
    /**
     * Both commit tasks, COMMIT_TRANSLATION_EXPORT and COMMIT_TRANSLATION_IMPORT, map to 8, while
     * the plain export tasks in this group map to null.
     */
    public static final String COMMIT_TRANSLATION_EXPORT = "CommitTranslationExport";
    public static final String EXPORT_STRINGS = "ExportStrings";
    public static final String IMPORT_TRANSLATIONS = "ImportTranslations";
    public static final String COMMIT_TRANSLATION_IMPORT = "CommitTranslationImport";
    //--------------------------------------------------
    // File revision control and directory listing
    //--------------------------------------------------
    public static final String KEEP_REVISION_HISTORY = "KeepRevisionHistory";
    public static final String GET_ACTIVE_REVISION = "GetActiveRevision";
    public static final String SET_ACTIVE_REVISION = "SetActiveRevision";
    public static final String GET_CONTENT_FOLDER_INFO = "GetContentFolderInfo";
    public static final String GET_CONTENT_HISTORY = "GetContentHistory";
    public static final String DELETE_CONTENT_FILE_REVISION = "DeleteContentFileRevision";
    public static final String RENAME_CONTENT = "RenameContent";
    public static final String ADD_CONTENT_RELATION = "AddContentRelation";
    public static final String DELETE_CONTENT_RELATION = "DeleteContentRelation";
    public static final String LIST_DATA_CONTENT_ATTACHMENTS = "ListDataContentAttachments";
    public static final String LIST_CONTENT_DATA_RELATIONS = "ListContentDataRelations";
    //--------------------------------------------------
    // Client upgrade management
    //--------------------------------------------------
    public static final String UPGRADE_CLIENT = "UpgradeClient";
    /**
     * UPGRADE_CLIENT is the task name "UpgradeClient", distinct from UPGRADE_CLIENT_MESSAGE above,
     * whose value is an XML-style element; only the task name is a key in requiresTransaction.
     */
    public static final String GET_VERSION_NUMBER = "GetVersionNumber";
    public static final String UPDATE_CLIENT_RIGHTS = "UpdateClientRights";
    //--------------------------------------------------
    // Relocation and updating
    //--------------------------------------------------
    public static final String DELETE_DATA_IN_SCRIPT = "DeleteDataInScript";
    //--------------------------------------------------
    // Utility
    //--------------------------------------------------
    public static final String SYNCHRONIZE_AUDIO_RELATIONS = "SynchronizeAudioRelations";
    /**
     * In requiresTransaction both synchronize tasks map to 8, while FIND_UNUSED_AUDIO_CONTENT maps
     * to null.
     */
    public static final String SYNCHRONIZE_TEXTIMAGE_RELATIONS = "SynchronizeTextImageRelations";
    public static final String FIND_UNUSED_AUDIO_CONTENT = "FindUnusedAudioContent";
    //--------------------------------------------------
    // Translation
    //--------------------------------------------------
    public static final String GET_VIEW_TEMPLATES_FOR_PROJECT_USER = "GetViewTemplatesForProjectUser";
}
