/*
 * Holds the string keys that the localization lookup uses to find user-facing text, and each
 * constant's value is identical to its own name, so code can refer to a key through a
 * compile-checked field instead of a bare literal. The values are passed as the id to
 * Localizor.getText, which looks them up in the map it built from the first column of the active
 * language file. Changing a value breaks every lookup for that key unless the language files
 * change with it, while renaming only the field leaves lookups untouched.
 */
package com.galdevia.server.common.localization;

/**
 * Declares only public static final String fields initialized with literals, so every key is a
 * compile-time constant that javac inlines into the classes using it, and callers compiled against
 * an older value keep that value until they are rebuilt.
 */
public final class LocId
{
	/**
	 * Keys sharing the WIN_BFPW_ prefix; the numbered RUN_OPTION_1 to _3 and SELECT_OPTION_1 to _2
	 * entries are separate keys, so each needs its own row in every language file.
	 */
	public static final String	WIN_BFPW_NAME			= "WIN_BFPW_NAME";
	public static final String	WIN_BFPW_REMEMBER_ANSWER	= "WIN_BFPW_REMEMBER_ANSWER";
	public static final String	WIN_BFPW_RUN_OPTION		= "WIN_BFPW_RUN_OPTION";
	public static final String	WIN_BFPW_RUN_OPTION_1		= "WIN_BFPW_RUN_OPTION_1";
	public static final String	WIN_BFPW_RUN_OPTION_2		= "WIN_BFPW_RUN_OPTION_2";
	public static final String	WIN_BFPW_RUN_OPTION_3		= "WIN_BFPW_RUN_OPTION_3";
	public static final String	WIN_BFPW_SELECT_OPTION_1	= "WIN_BFPW_SELECT_OPTION_1";
	public static final String	WIN_BFPW_SELECT_OPTION_2	= "WIN_BFPW_SELECT_OPTION_2";
	public static final String	WIN_BFPW_TITLE			= "WIN_BFPW_TITLE";
	public static final String	WIN_BFPW_TITLE2			= "WIN_BFPW_TITLE2";
	
	/**
	 * Button captions that are not tied to any one window prefix.
	 */
	public static final String	BTN_CANCEL				= "BTN_CANCEL";
	public static final String	BTN_OK					= "BTN_OK";
	
	/**
	 * Keys with the WIN_LOGIN_ prefix; the _BIG_ entries are distinct keys from the plain ones and
	 * are looked up independently.
	 */
	public static final String	WIN_LOGIN_AUTOMATICALLY	= "WIN_LOGIN_AUTOMATICALLY";
	public static final String	WIN_LOGIN_BIG_SERVER_CONNECTION_INFORMATION = "WIN_LOGIN_BIG_SERVER_CONNECTION_INFORMATION";
	public static final String	WIN_LOGIN_BIG_USER_ACCOUNT				= "WIN_LOGIN_BIG_USER_ACCOUNT";
	public static final String	WIN_LOGIN_PASSWORD						= "WIN_LOGIN_PASSWORD";
	public static final String	WIN_LOGIN_PORT							= "WIN_LOGIN_PORT";
	public static final String	WIN_LOGIN_SAVE_PASSWORD					= "WIN_LOGIN_SAVE_PASSWORD";
	public static final String	WIN_LOGIN_SERVER						= "WIN_LOGIN_SERVER";
	public static final String	WIN_LOGIN_TITLE							= "WIN_LOGIN_TITLE";
	public static final String	WIN_LOGIN_USER_NAME						= "WIN_LOGIN_USER_NAME";
	
	/**
	 * General message keys, several paired as a base key and an _INFO or _INFO2 key; each member
	 * of a pair is looked up on its own, so a missing row makes getText return null for that key
	 * alone.
	 */
	public static final String	ACCESS_RIGHTS			= "ACCESS_RIGHTS";
	public static final String	ACCESS_RIGHTS_INFO		= "ACCESS_RIGHTS_INFO";
	public static final String	DATA_CHANGED			= "DATA_CHANGED";
	public static final String	DATA_NOT_SAVED			= "DATA_NOT_SAVED";
	public static final String	DELETE_DATA_OBJECTS		= "DELETE_DATA_OBJECTS";
	public static final String	DELETE_DATA_OBJECTS_INFO	= "DELETE_DATA_OBJECTS_INFO";
	public static final String	DELETE_PROJECT			= "DELETE_PROJECT";
	public static final String	DELETE_PROJECT_INFO		= "DELETE_PROJECT_INFO";
	public static final String	FIELD_UNSUPPORTED		= "FIELD_UNSUPPORTED";
	public static final String	IMPORT_WARNINGS_REMAINS	= "IMPORT_WARNINGS_REMAINS";
	public static final String	INFORMATION				= "INFORMATION";
	public static final String	INVALID_EXCEL_FILE		= "INVALID_EXCEL_FILE";
	public static final String	LOADING_DATA			= "LOADING_DATA";
	public static final String	LOADING_PROJECT			= "LOADING_PROJECT";
	public static final String	MARK_FOR_RETRANSLATION	= "MARK_FOR_RETRANSLATION";
	public static final String	MOVE_DATA_OBJECTS		= "MOVE_DATA_OBJECTS";
	public static final String	MOVE_DATA_OBJECTS_INFO	= "MOVE_DATA_OBJECTS_INFO";
	public static final String	NO_ACTIVE_BUILD_GENERATOR	= "NO_ACTIVE_BUILD_GENERATOR";
	public static final String	NO_FILE_TEMPLATES		= "NO_FILE_TEMPLATES";
	public static final String	OVERWRITE_QUESTION		= "OVERWRITE_QUESTION";
	public static final String	OVERWRITE_STRINGS		= "OVERWRITE_STRINGS";
	public static final String	PASTE_DATA_OBJECTS		= "PASTE_DATA_OBJECTS";
	public static final String	PASTE_DATA_OBJECTS_COPY_TRANS			= "PASTE_DATA_OBJECTS_COPY_TRANS";
	public static final String	PASTE_DATA_OBJECTS_INFO				= "PASTE_DATA_OBJECTS_INFO";
	public static final String	PASTE_DATA_OBJECTS_INFO2				= "PASTE_DATA_OBJECTS_INFO2";
	public static final String	PASTE_NOT_ALLOWED		= "PASTE_NOT_ALLOWED";
	public static final String	RETRANSLATION			= "RETRANSLATION";
	public static final String	RE_EXPORT_TRANSLATIONS_QUESTION		= "RE_EXPORT_TRANSLATIONS_QUESTION";
	public static final String	RIGHT_CLICK_TO_CHOOSE_CHARACTER		= "RIGHT_CLICK_TO_CHOOSE_CHARACTER";
	public static final String	SCRIPT_ERRORS			= "SCRIPT_ERRORS";
	public static final String	SPECIFY_SOURCE_LANGUAGE	= "SPECIFY_SOURCE_LANGUAGE";
	public static final String	WARNING					= "WARNING";
	
	/**
	 * Keys for statement and import messages; when one is passed to the varargs getText, the
	 * looked-up text is used as a String.format pattern, so its placeholders must match the
	 * arguments given. Each value must match the language file key character for character,
	 * including its existing spelling.
	 */
	public static final String	FAILD_TO_BUILD_STATEMENT				= "FAILD_TO_BUILD_STATEMENT";
	public static final String	FAILED_TO_MAKE_STRING_OF_EXECUTION		= "FAILED_TO_MAKE_STRING_OF_EXECUTION";
	public static final String	IMPORT_ERROR_FAILED_TO_UPDATE_TRANSLATION	= "IMPORT_ERROR_FAILED_TO_UPDATE_TRANSLATION";
	public static final String	IMPORT_INFO_BATCH_DONE			= "IMPORT_INFO_BATCH_DONE";
	public static final String	IMPORT_WARING_EMPTY_STRING_ID			= "IMPORT_WARING_EMPTY_STRING_ID";
	public static final String	IMPORT_WARING_EMPTY_TRANSLATION			= "IMPORT_WARING_EMPTY_TRANSLATION";
	public static final String	IMPORT_WARING_LOCKED_FOR_TRANSLATION	= "IMPORT_WARING_LOCKED_FOR_TRANSLATION";
	public static final String	IMPORT_WARING_NEWER_TRANSLATION_EXISTS	= "IMPORT_WARING_NEWER_TRANSLATION_EXISTS";
	public static final String	IMPORT_WARING_OUT_OF_DATE		= "IMPORT_WARING_OUT_OF_DATE";
	public static final String	IMPORT_WARING_OUT_OF_DATE_NEWER_TRANSLATION_EXISTS	= "IMPORT_WARING_OUT_OF_DATE_NEWER_TRANSLATION_EXISTS";
	public static final String	IMPORT_WARING_OUT_OF_DATE_OLD_TRANSLATION_EXISTS	= "IMPORT_WARING_OUT_OF_DATE_OLD_TRANSLATION_EXISTS";
	public static final String	IMPORT_WARING_STRING_DUPLICATE			= "IMPORT_WARING_STRING_DUPLICATE";
	public static final String	IMPORT_WARING_TOO_MANY_CHARACTERS		= "IMPORT_WARING_TOO_MANY_CHARACTERS";
	public static final String	IMPORT_WARING_TOO_MANY_PIXELS			= "IMPORT_WARING_TOO_MANY_PIXELS";
	public static final String	IMPORT_WARNING_STATUS_MANUALLY_CHANGED	= "IMPORT_WARNING_STATUS_MANUALLY_CHANGED";
	public static final String	LOGIN_TO_CONTINUE		= "LOGIN_TO_CONTINUE";
	public static final String	PLEASE_SPECIFY_PARAMETER		= "PLEASE_SPECIFY_PARAMETER";
	public static final String	STATEMENT_UNKNOWN		= "STATEMENT_UNKNOWN";
}
