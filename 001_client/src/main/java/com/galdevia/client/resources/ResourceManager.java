/*
 * Maps integer ids and two-letter country codes to Swing ImageIcons loaded from image files
 * packaged next to this class on the classpath, and also hands out raw resource streams. Each id
 * constant takes the next value of a shared counter as the class initializes, so the ids run 0, 1,
 * 2 and onward in declaration order. Two static maps are then filled in the same initialization
 * pass. Each of their entries is built by one helper that resolves a file name against this
 * class's package and yields null when the file is absent. Callers look icons up by id or by
 * country code, and after initialization the shown code only reads the maps.
 */
package com.galdevia.client.resources;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Holds only static members. The ids are Integer objects rather than compile-time int constants,
 * so even reading one of them triggers class initialization. That first access loads every image
 * file named below in one go, pays the whole loading cost, and prints any missing file to standard
 * error at that moment.
 */
public final class ResourceManager {
	/**
	 * Running counter that hands out the ids. Each constant below reads it and then increments it,
	 * in the order the declarations appear, so after initialization it holds the number of ids
	 * handed out, 196 here. It must stay declared and set to 0 above the first constant. A later
	 * write to it changes no id already assigned, because each constant kept the value it read.
	 */
	public static int id = 0;

	/**
	 * id++ yields the value before the increment, so this first id is 0 and the counter moves to
	 * 1. RES_APPLICATION_ICON then gets 1, and so on down the list. Each value is boxed into an
	 * Integer when it is assigned.
	 */
	public static final Integer RES_LOGIN_IMAGE = id++;
	public static final Integer RES_APPLICATION_ICON = id++;
	
	/**
	 * Blank lines between groups skip no numbers: this id is 2 and RES_BACKGROUND is 3, directly
	 * after RES_APPLICATION_ICON at 1.
	 */
	public static final Integer RES_LOGO_BIG_IMAGE = id++;
	public static final Integer RES_BACKGROUND = id++;

	/**
	 * The two bar images take 4 and 5.
	 */
	public static final Integer RES_BG_BAR_IMAGE = id++;
	public static final Integer RES_BG_BAR_IMAGE_SMALL = id++;
	
	/**
	 * Gets 6, so the icon ids that follow start at 7 with RES_ICON_OK.
	 */
	public static final Integer RES_WIZARD_SIDE_IMAGE = id++;

	/**
	 * Inserting a constant anywhere above another shifts the id of every constant below it by one.
	 * Code that uses the constants by name is unaffected, but a raw number kept outside this class
	 * would then point at a different image. Appending new ids after the last one keeps the
	 * existing numbers stable.
	 */
	public static final Integer RES_ICON_OK = id++;
	public static final Integer RES_ICON_CANCEL = id++;
	public static final Integer RES_ICON_FIRST = id++;
	public static final Integer RES_ICON_PREVIOUS = id++;
	public static final Integer RES_ICON_NEXT = id++;
	public static final Integer RES_ICON_LAST = id++;
	public static final Integer RES_ICON_MOVE_LEFT = id++;
	public static final Integer RES_ICON_MOVE_RIGHT = id++;
	public static final Integer RES_ICON_NEW = id++;
	public static final Integer RES_ICON_QUESTION_MARK = id++;
	public static final Integer RES_ICON_CONSOLE = id++;
	public static final Integer RES_ICON_GLOBAL = id++;
	public static final Integer RES_ICON_HISTORY = id++;
	public static final Integer RES_ICON_RESULT = id++;
	public static final Integer RES_ICON_PROJECT = id++;
	public static final Integer RES_ICON_SAVE = id++;
	public static final Integer RES_ICON_SEARCH = id++;
	public static final Integer RES_ICON_REPLACE = id++;
	public static final Integer RES_ICON_USER = id++;	
	public static final Integer RES_ICON_CONTENT = id++;
	public static final Integer RES_ICON_CONTENT_OUT_OF_DATE = id++;
	public static final Integer RES_ICON_CONNECT = id++;
	public static final Integer RES_ICON_DISCONNECT = id++;
	public static final Integer RES_ICON_OVERLAY_DELETE = id++;
	public static final Integer RES_ICON_OVERLAY_ADD = id++;
	public static final Integer RES_ICON_FONT = id++;
	public static final Integer RES_ICON_SUBTITLE = id++;
	public static final Integer RES_ICON_SERVER = id++;
	public static final Integer RES_ICON_SERVER_HOST = id++;
	public static final Integer RES_ICON_FUNCTION = id++;
	public static final Integer RES_ICON_EXPORT = id++;
	public static final Integer RES_ICON_PENDING_IMPORT = id++;
	public static final Integer RES_ICON_SCENE = id++;
	public static final Integer RES_ICON_IMPORT_DONE = id++;
	public static final Integer RES_ICON_DIALOG = id++;
	public static final Integer RES_ICON_STRING = id++;
	/**
	 * Value 43, which is RES_ICON_OK at 7 plus the 36 constants declared between them.
	 */
	public static final Integer RES_ICON_LANGUAGE = id++;
	
	/**
	 * Folder ids continue the same sequence, starting at 44 and ending at 71 with
	 * RES_ICON_FOLDER_VIEW_TEMPLATES.
	 */
	public static final Integer RES_ICON_FOLDER = id++;
	public static final Integer RES_ICON_FOLDER_DOMAIN = id++;
	public static final Integer RES_ICON_FOLDER_GROUP = id++;
	public static final Integer RES_ICON_FOLDER_USER = id++;
	public static final Integer RES_ICON_FOLDER_PROJECT = id++;
	public static final Integer RES_ICON_FOLDER_LANGUAGE = id++;
	public static final Integer RES_ICON_FOLDER_FONT = id++;
	public static final Integer RES_ICON_FOLDER_STRING = id++;
	public static final Integer RES_ICON_FOLDER_DIALOGUE = id++;
	public static final Integer RES_ICON_FOLDER_SUBTITLE = id++;
	public static final Integer RES_ICON_FOLDER_EXPORT = id++;
	public static final Integer RES_ICON_FOLDER_PENDING_IMPORT = id++;
	public static final Integer RES_ICON_FOLDER_CUSTOM = id++;	
	public static final Integer RES_ICON_FOLDER_BUILD_GENERATOR = id++;	
	/**
	 * The five numbered build ids sit among the folder ids and take 58 to 62, although their
	 * images are put into the map further down among the exporter entries. Declaration order fixes
	 * the number; the order of the put calls has no effect on it.
	 */
	public static final Integer RES_ICON_BUILD_1 = id++;	
	public static final Integer RES_ICON_BUILD_2 = id++;	
	public static final Integer RES_ICON_BUILD_3 = id++;	
	public static final Integer RES_ICON_BUILD_4 = id++;	
	public static final Integer RES_ICON_BUILD_5 = id++;	
	public static final Integer RES_ICON_RE_ORDER = id++;
	public static final Integer RES_ICON_FOLDER_BUILD_FT = id++;
	public static final Integer RES_ICON_FOLDER_SCENE = id++;
	public static final Integer RES_ICON_FOLDER_CHARACTERS = id++;
	public static final Integer RES_ICON_FOLDER_STRING_TYPES = id++;
	public static final Integer RES_ICON_FOLDER_AUDIO_EFFECTS = id++;
	public static final Integer RES_ICON_FOLDER_AUDIO_EFFECT_CHAINS = id++;
	public static final Integer RES_ICON_FOLDER_CONTENT = id++;
	public static final Integer RES_ICON_FOLDER_VIEW_TEMPLATES = id++;
	
	/**
	 * Continues at 72 and runs to RES_ICON_CUSTOM at 75.
	 */
	public static final Integer RES_ICON_DOMAIN = id++;
	public static final Integer RES_ICON_GROUP = id++;
	public static final Integer RES_ICON_ROOT = id++;
	public static final Integer RES_ICON_CUSTOM = id++;
	
	/**
	 * This group takes 76 to 85, with the three exporter ids at 81, 82 and 83.
	 */
	public static final Integer RES_ICON_ADMINISTRATION = id++;
	public static final Integer RES_ICON_STATISTICS = id++;
	public static final Integer RES_ICON_LICENSES = id++;
	public static final Integer RES_ICON_SERVERS = id++;
	public static final Integer RES_ICON_SYSTEM_LANGUAGES = id++;
	public static final Integer RES_ICON_BUILD_EXPORTER_FT = id++;
	public static final Integer RES_ICON_BUILD_EXPORTER = id++;
	public static final Integer RES_ICON_BUILD_EXPORTER_GRAY = id++;
	public static final Integer RES_ICON_REFRESH = id++;
	public static final Integer RES_ICON_SECURITY = id++;
	
	/**
	 * The tiny icons take 86 to 96. RES_ICON_RETRANSLATE_TINY, at 94, has no image file of its
	 * own; see its put below.
	 */
	public static final Integer RES_ICON_ARROW_TINY = id++;
	public static final Integer RES_ICON_DELETE_TINY = id++;
	public static final Integer RES_ICON_ADD_TINY = id++;
	public static final Integer RES_ICON_EDIT_TINY = id++;
	public static final Integer RES_ICON_COMMENT_TINY = id++;
	public static final Integer RES_ICON_HIPRIO_TINY = id++;
	public static final Integer RES_ICON_X_TINY = id++;
	public static final Integer RES_ICON_TRANSLATED_TINY = id++;
	public static final Integer RES_ICON_RETRANSLATE_TINY = id++;
	public static final Integer RES_ICON_UNTRANSLATED_TINY = id++;
	public static final Integer RES_ICON_NO_TRANSLATION_TINY = id++;
	
	/**
	 * Field-type ids 97 to 100.
	 */
	public static final Integer RES_ICON_FIELD_TEXT = id++;
	public static final Integer RES_ICON_FIELD_CHECK = id++;
	public static final Integer RES_ICON_FIELD_DROP = id++;
	public static final Integer RES_ICON_FIELD_DROP_EDIT = id++;
	
	/**
	 * Ids 101 to 108.
	 */
	public static final Integer RES_ICON_BACKUP = id++;
	public static final Integer RES_ICON_EDITED_BY_OTHER = id++;
	public static final Integer RES_ICON_EDITED_BY_SELF = id++;
	public static final Integer RES_ICON_CUT = id++;
	public static final Integer RES_ICON_COPY = id++;
	public static final Integer RES_ICON_PASTE = id++;
	public static final Integer RES_ICON_DETAIL = id++;
	public static final Integer RES_ICON_DEBUG = id++;
	
	/**
	 * Id 109, followed by the three big icons at 110 to 112.
	 */
	public static final Integer RES_ICON_PI_RETRANSLATE = id++;
	
	public static final Integer RES_ICON_EARTH_BIG = id++;
	public static final Integer RES_ICON_GEAR_BIG = id++;
	public static final Integer RES_ICON_INSTRUCTIONS_BIG = id++;
	
	/**
	 * The warning ids take 113 to 121. RES_ICON_WARN_STRING_MISSING, at 117, reuses the
	 * question-mark image; see its put below.
	 */
	public static final Integer RES_ICON_WARN_NEWER_EXIST = id++;
	public static final Integer RES_ICON_WARN_OOD_NEWER_EXIST = id++;
	public static final Integer RES_ICON_WARN_OOD_OLDER_EXIST = id++;
	public static final Integer RES_ICON_WARN_OOD = id++;
	public static final Integer RES_ICON_WARN_STRING_MISSING = id++;
	public static final Integer RES_ICON_WARN_CHARACTERS = id++;
	public static final Integer RES_ICON_WARN_PIXELS = id++;
	public static final Integer RES_ICON_WARN_STATUS_MANUAL_YELLOW = id++;
	public static final Integer RES_ICON_WARN_STATUS_MANUAL_GREEN = id++;
	
	/**
	 * Ids 122 to 125, then RES_ICON_CUSTOMIZE_COLUMNS at 126.
	 */
	public static final Integer RES_ICON_ERROR = id++;
	public static final Integer RES_ICON_WARNING = id++;
	public static final Integer RES_ICON_WARNING_TINY = id++;
	public static final Integer RES_ICON_HELP_SMALL = id++;
	
	public static final Integer RES_ICON_CUSTOMIZE_COLUMNS = id++;
	
	/**
	 * RES_ICON_SORT_ASC_TINY receives 127, the largest value that Integer.valueOf must return from
	 * its shared cache. From 128 on, boxing the same int twice may create distinct Integer
	 * objects. Map lookups compare keys with equals, so a key boxed elsewhere from the same int
	 * still finds its entry, but comparing such Integers with == is not reliable.
	 */
	public static final Integer RES_ICON_SORT_ASC_TINY = id++;
	public static final Integer RES_ICON_SORT_DESC_TINY = id++;
	public static final Integer RES_ICON_SORT_ASC2_TINY = id++;
	public static final Integer RES_ICON_SORT_DESC2_TINY = id++;
	
	public static final Integer RES_ICON_USER_SESSIONS = id++;
	
	public static final Integer RES_ICON_MORE = id++;
	public static final Integer RES_ICON_LESS = id++;
	
	/**
	 * The three overlays take 134 to 136.
	 */
	public static final Integer RES_ICON_OVERLAY_GREEN = id++;
	public static final Integer RES_ICON_OVERLAY_ORANGE = id++;
	public static final Integer RES_ICON_OVERLAY_RED = id++;
	
	public static final Integer RES_ICON_BULLET_POINT_TINY = id++;
	
	/**
	 * Id 138, backed by the only GIF in its neighbourhood.
	 */
	public static final Integer RES_ICON_GLOBE_ANIM = id++;
	
	public static final Integer RES_ICON_CONSTRAINTS = id++;
	public static final Integer RES_ICON_CHARACTER_FEMALE = id++;
	public static final Integer RES_ICON_CHARACTER_MALE = id++;
	public static final Integer RES_ICON_SCENE_SCRIPT = id++;
	public static final Integer RES_ICON_STRING_TYPE = id++;
	public static final Integer RES_ICON_AUDIO_EFFECT = id++;
	public static final Integer RES_ICON_AUDIO_EFFECT_CHAIN = id++;
	
	public static final Integer RES_ICON_LOG = id++;
	
	/**
	 * Module ids 147 to 154.
	 */
	public static final Integer RES_ICON_MODULE = id++;
	public static final Integer RES_ICON_MODULE_AUDIO = id++;
	public static final Integer RES_ICON_MODULE_BUILD = id++;
	public static final Integer RES_ICON_MODULE_CONTENT = id++;
	public static final Integer RES_ICON_MODULE_DIALOGUE = id++;
	public static final Integer RES_ICON_MODULE_GENERAL = id++;
	public static final Integer RES_ICON_MODULE_STATISTICS = id++;
	public static final Integer RES_ICON_MODULE_TEXT = id++;
	
	public static final Integer RES_ICON_PLAY_SOUND = id++;
	public static final Integer RES_ICON_PAUSE_SOUND = id++;
	public static final Integer RES_ICON_STOP_SOUND = id++;
	
	public static final Integer RES_ICON_ATTACHMENT = id++;
	
	public static final Integer RES_ICON_TEXT_IMAGE = id++;
	public static final Integer RES_ICON_DEPENDENT_FILE = id++;
	
	public static final Integer RES_ICON_LOCKED_OVERLAY = id++;
	
	public static final Integer RES_ICON_FOLDER_OVERVIEW = id++;
	public static final Integer RES_ICON_DEPENDENCIES = id++;
	
	/**
	 * The seven audio ids take 164 to 170. RES_ICON_AUDIO_FINAL is backed by a file named with
	 * finished rather than final.
	 */
	public static final Integer RES_ICON_AUDIO = id++;
	public static final Integer RES_ICON_AUDIO_FINAL = id++;
	public static final Integer RES_ICON_AUDIO_MISSING = id++;
	public static final Integer RES_ICON_AUDIO_OUT_OF_DATE = id++;
	public static final Integer RES_ICON_AUDIO_PENDING = id++;
	public static final Integer RES_ICON_AUDIO_PLACEHOLDER = id++;
	public static final Integer RES_ICON_AUDIO_PROCESSED = id++;
	
	/**
	 * The text-image state ids take 171 to 174, and the dependent-file ids that follow take 175 to
	 * 178. Each of the eight reads a file of its own in the map below.
	 */
	public static final Integer RES_ICON_TEXT_IMAGE_MISSING = id++;
	public static final Integer RES_ICON_TEXT_IMAGE_OUT_OF_DATE = id++;
	public static final Integer RES_ICON_TEXT_IMAGE_NORMAL = id++;
	public static final Integer RES_ICON_TEXT_IMAGE_FINISHED = id++;
	
	public static final Integer RES_ICON_DEP_FILE_MISSING = id++;
	public static final Integer RES_ICON_DEP_FILE_OUT_OF_DATE = id++;
	public static final Integer RES_ICON_DEP_FILE_NORMAL = id++;
	public static final Integer RES_ICON_DEP_FILE_FINISHED = id++;
	
	/**
	 * Ids 179 to 181.
	 */
	public static final Integer RES_ICON_EDIT = id++;
	public static final Integer RES_ICON_EMPTY_TINY = id++;
	public static final Integer RES_ICON_DIALOGUE_OVERLAY = id++;
	
	/**
	 * Ids 182 to 192, from RES_ICON_HOME to RES_ICON_RUN.
	 */
	public static final Integer RES_ICON_HOME = id++;
	public static final Integer RES_ICON_UNDO = id++;
	public static final Integer RES_ICON_REDO = id++;
	public static final Integer RES_ICON_CLEAR = id++;
	public static final Integer RES_ICON_FAVORITES = id++;
	public static final Integer RES_ICON_REMOTE_STRING = id++;
	public static final Integer RES_ICON_REVERT = id++;
	public static final Integer RES_ICON_GET_CONTENT = id++;
	public static final Integer RES_ICON_FILTER = id++;
	public static final Integer RES_ICON_COLUMN_FILTER = id++;		
	public static final Integer RES_ICON_RUN = id++;
		
	public static final Integer RES_ICON_DRAG_RIGHT_BOTTOM = id++;
	public static final Integer RES_ICON_ANIMATED_BULLET = id++;
	
	/**
	 * The last id, 195, after which the counter stands at 196. An id added after this line would
	 * take 196 and needs its own put below, or getResource returns null for it.
	 */
	public static final Integer RES_DUMMY_PROJ_STAT_IMG = id++;

	/** The image icons, keyed by resource id. */
	private static Map<Integer, ImageIcon> imageIcons = new HashMap<Integer, ImageIcon>() {

		// The anonymous HashMap subclass declares its own serialVersionUID because HashMap is
		// Serializable. The value means nothing beyond that.
		private static final long serialVersionUID = 1L;
		{
			// This instance initializer runs while the static field is being initialized, and that
			// happens after all the id constants above because static initializers run in textual
			// order. Had the map been declared above them, every RES_ constant would still be null
			// here, and each put would overwrite one shared null key. Each createImageIcon call
			// loads its file at once and makes a fresh ImageIcon.
			put(RES_LOGIN_IMAGE, createImageIcon("login_image.png"));
			// A name without a leading slash resolves inside this class's own package directory on
			// the classpath, so each of these files must be packaged next to the compiled class,
			// with its extension exactly as written.
			put(RES_APPLICATION_ICON, createImageIcon("GaldeVia_32_icon.gif"));
			
			put(RES_LOGO_BIG_IMAGE, createImageIcon("logo_big.png"));
			put(RES_BACKGROUND, createImageIcon("background.png"));
			
			put(RES_BG_BAR_IMAGE, createImageIcon("bg_bar.jpg"));
			put(RES_BG_BAR_IMAGE_SMALL, createImageIcon("bg_bar_small.gif"));
			
			put(RES_WIZARD_SIDE_IMAGE, createImageIcon("sideimage.gif"));
			
			// RES_ICON_OK, id 7, maps to the image read from Ok.png. Entry names inside jar files
			// are case-sensitive, so the capital letter must match the packaged file.
			put(RES_ICON_OK, createImageIcon("Ok.png"));
			put(RES_ICON_CANCEL, createImageIcon("Cancel.png"));
			put(RES_ICON_FIRST, createImageIcon("icon_first_small.png"));
			put(RES_ICON_PREVIOUS, createImageIcon("icon_previous_small.png"));
			put(RES_ICON_NEXT, createImageIcon("icon_next_small.png"));
			put(RES_ICON_LAST, createImageIcon("icon_last_small.png"));
			put(RES_ICON_MOVE_LEFT, createImageIcon("icon_move_left_small.png"));
			put(RES_ICON_MOVE_RIGHT, createImageIcon("icon_move_right_small.png"));
			put(RES_ICON_NEW, createImageIcon("icon_new_small.png"));
			// The same file is loaded again for RES_ICON_WARN_STRING_MISSING further down. Ids 16
			// and 117 therefore get two separate ImageIcon objects with identical pixels, and
			// changing one object's image leaves the other as it was.
			put(RES_ICON_QUESTION_MARK, createImageIcon("icon_question_mark.png"));
			put(RES_ICON_CONSOLE, createImageIcon("icon_console_small.png"));
			put(RES_ICON_GLOBAL, createImageIcon("icon_global_small.png"));
			put(RES_ICON_HISTORY, createImageIcon("icon_history_small.png"));
			// File names need not follow the constant names: RES_ICON_RESULT reads
			// icon_map_small.png. Renaming a file means editing this string, not the constant.
			put(RES_ICON_RESULT, createImageIcon("icon_map_small.png"));
			put(RES_ICON_PROJECT, createImageIcon("icon_project_small.png"));	
			put(RES_ICON_SAVE, createImageIcon("icon_save_small.png"));	
			put(RES_ICON_SEARCH, createImageIcon("icon_search_small.png"));	
			put(RES_ICON_REPLACE, createImageIcon("icon_replace_small.png"));	
			put(RES_ICON_USER, createImageIcon("icon_user_small.png"));	
			put(RES_ICON_CONTENT, createImageIcon("icon_content_small.png"));	
			put(RES_ICON_CONTENT_OUT_OF_DATE, createImageIcon("icon_content_outofdate_small.png"));	
			put(RES_ICON_CONNECT, createImageIcon("icon_connect_small.png"));	
			put(RES_ICON_DISCONNECT, createImageIcon("icon_disconnect_small.png"));	
			put(RES_ICON_OVERLAY_DELETE, createImageIcon("icon_overlay_delete_small.png"));	
			put(RES_ICON_OVERLAY_ADD, createImageIcon("icon_overlay_add_small.png"));	
			put(RES_ICON_FONT, createImageIcon("icon_font_small.png"));	
			put(RES_ICON_SUBTITLE, createImageIcon("icon_subtitle_small.png"));	
			put(RES_ICON_SERVER, createImageIcon("icon_server_small.png"));	
			put(RES_ICON_SERVER_HOST, createImageIcon("icon_server_host_small.png"));	
			put(RES_ICON_FUNCTION, createImageIcon("icon_function_small.png"));
			put(RES_ICON_EXPORT, createImageIcon("icon_export_small.png"));
			put(RES_ICON_PENDING_IMPORT, createImageIcon("icon_pending_import_small.png"));
			put(RES_ICON_SCENE, createImageIcon("icon_scene_small.png"));
			put(RES_ICON_IMPORT_DONE, createImageIcon("icon_import_done_small.png"));
			put(RES_ICON_DIALOG, createImageIcon("icon_dialog_small.png"));
			put(RES_ICON_STRING, createImageIcon("icon_string_small.png"));
			put(RES_ICON_LANGUAGE, createImageIcon("icon_language_small.png"));
				
			// The put order here differs slightly from the declaration order, with
			// RES_ICON_FOLDER_CONTENT put after RES_ICON_FOLDER_VIEW_TEMPLATES. This has no
			// effect, because each entry is keyed by its id.
			put(RES_ICON_FOLDER, createImageIcon("icon_folder_small.png"));
			put(RES_ICON_FOLDER_DOMAIN, createImageIcon("icon_folder_domain_small.png"));
			put(RES_ICON_FOLDER_GROUP, createImageIcon("icon_folder_group_small.png"));
			put(RES_ICON_FOLDER_USER, createImageIcon("icon_folder_user_small.png"));
			put(RES_ICON_FOLDER_PROJECT, createImageIcon("icon_folder_project_small.png"));
			put(RES_ICON_FOLDER_LANGUAGE, createImageIcon("icon_folder_language_small.png"));
			put(RES_ICON_FOLDER_FONT, createImageIcon("icon_folder_font_small.png"));
			put(RES_ICON_FOLDER_STRING, createImageIcon("icon_folder_string_small.png"));
			put(RES_ICON_FOLDER_DIALOGUE, createImageIcon("icon_folder_dialog_small.png"));
			put(RES_ICON_FOLDER_SUBTITLE, createImageIcon("icon_folder_subtitle_small.png"));
			put(RES_ICON_FOLDER_EXPORT, createImageIcon("icon_folder_export_small.png"));
			put(RES_ICON_FOLDER_PENDING_IMPORT, createImageIcon("icon_folder_pending_import_small.png"));
			put(RES_ICON_FOLDER_CUSTOM, createImageIcon("icon_folder_custom_small.png"));
			put(RES_ICON_FOLDER_BUILD_GENERATOR, createImageIcon("icon_folder_build_generator_small.png"));
			put(RES_ICON_FOLDER_BUILD_FT, createImageIcon("icon_folder_build_file_template_small.png"));
			put(RES_ICON_FOLDER_SCENE, createImageIcon("icon_folder_scene_small.png"));
			put(RES_ICON_FOLDER_CHARACTERS, createImageIcon("icon_folder_characters_small.png"));
			put(RES_ICON_FOLDER_STRING_TYPES, createImageIcon("icon_folder_string_type_small.png"));
			put(RES_ICON_FOLDER_AUDIO_EFFECTS, createImageIcon("icon_folder_audio_effect_small.png"));
			put(RES_ICON_FOLDER_AUDIO_EFFECT_CHAINS, createImageIcon("icon_folder_audio_effect_chain_small.png"));
			put(RES_ICON_FOLDER_VIEW_TEMPLATES, createImageIcon("icon_folder_view_templates_small.png"));
			put(RES_ICON_FOLDER_CONTENT, createImageIcon("icon_folder_content_small.png"));
			

			put(RES_ICON_DOMAIN, createImageIcon("icon_domain_small.png"));
			put(RES_ICON_GROUP, createImageIcon("icon_group_small.png"));
			put(RES_ICON_ROOT, createImageIcon("icon_root_small.png"));
			put(RES_ICON_CUSTOM, createImageIcon("icon_custom_small.png"));
			
			put(RES_ICON_ADMINISTRATION, createImageIcon("icon_administration_small.png"));
			put(RES_ICON_STATISTICS, createImageIcon("icon_statistics_small.png"));
			// Loads icon_licences_small.png, spelled differently from the constant. The string
			// here is what has to match the packaged file.
			put(RES_ICON_LICENSES, createImageIcon("icon_licences_small.png"));
			put(RES_ICON_SERVERS, createImageIcon("icon_servers_small.png"));
			put(RES_ICON_SYSTEM_LANGUAGES, createImageIcon("icon_system_languages_small.png"));			
			// RES_ICON_BUILD_EXPORTER_FT (81) is backed by icon_generate_build_small.png, not by a
			// file carrying its own name.
			put(RES_ICON_BUILD_EXPORTER_FT, createImageIcon("icon_generate_build_small.png"));
			put(RES_ICON_BUILD_EXPORTER, createImageIcon("icon_build_exporter_small.png"));
			// The numbered build images are registered here among the exporter entries, even
			// though their ids, 58 to 62, were assigned among the folder ids.
			put(RES_ICON_BUILD_1, createImageIcon("icon_build_1.png"));
			put(RES_ICON_BUILD_2, createImageIcon("icon_build_2.png"));
			put(RES_ICON_BUILD_3, createImageIcon("icon_build_3.png"));
			put(RES_ICON_BUILD_4, createImageIcon("icon_build_4.png"));
			put(RES_ICON_BUILD_5, createImageIcon("icon_build_5.png"));
			put(RES_ICON_RE_ORDER, createImageIcon("icon_re_order_small.png"));
			put(RES_ICON_BUILD_EXPORTER_GRAY, createImageIcon("icon_build_exporter_gray_small.png"));
			put(RES_ICON_REFRESH, createImageIcon("icon_refresh_small.png"));
			put(RES_ICON_SECURITY, createImageIcon("icon_security_small.png"));					
					
			put(RES_ICON_ARROW_TINY, createImageIcon("icon_arrow_tiny.png"));	
			put(RES_ICON_DELETE_TINY, createImageIcon("icon_delete_tiny.png"));	
			put(RES_ICON_ADD_TINY, createImageIcon("icon_add_tiny.png"));	
			put(RES_ICON_EDIT_TINY, createImageIcon("icon_edit_tiny.png"));	
			put(RES_ICON_COMMENT_TINY, createImageIcon("icon_comment_tiny.png"));	
			put(RES_ICON_HIPRIO_TINY, createImageIcon("icon_hiprio_tiny.png"));	
			put(RES_ICON_X_TINY, createImageIcon("icon_x_tiny.png"));	
			put(RES_ICON_TRANSLATED_TINY, createImageIcon("icon_translated_tiny.png"));	
			// Reads the same file as RES_ICON_WARN_OOD_NEWER_EXIST below rather than a file of its
			// own. Ids 94 and 114 therefore show one picture through two separate ImageIcon
			// objects.
			put(RES_ICON_RETRANSLATE_TINY, createImageIcon("icon_warning_out_of_date_newer.png"));	
			put(RES_ICON_UNTRANSLATED_TINY, createImageIcon("icon_untranslated_tiny.png"));	
			put(RES_ICON_NO_TRANSLATION_TINY, createImageIcon("icon_no_translation_tiny.png"));	
			

			put(RES_ICON_FIELD_TEXT, createImageIcon("icon_field_text_small.png"));	
			put(RES_ICON_FIELD_CHECK, createImageIcon("icon_field_check_small.png"));	
			put(RES_ICON_FIELD_DROP, createImageIcon("icon_field_drop_small.png"));	
			put(RES_ICON_FIELD_DROP_EDIT, createImageIcon("icon_field_drop_edit_small.png"));	
			put(RES_ICON_BACKUP, createImageIcon("icon_backup_small.png"));
			put(RES_ICON_EDITED_BY_OTHER, createImageIcon("icon_edited_by_other.png"));
			put(RES_ICON_EDITED_BY_SELF, createImageIcon("icon_edited_by_self.png"));
			put(RES_ICON_CUT, createImageIcon("icon_cut_small.png"));
			put(RES_ICON_COPY, createImageIcon("icon_copy_small.png"));
			put(RES_ICON_PASTE, createImageIcon("icon_paste_small.png"));
			put(RES_ICON_DETAIL, createImageIcon("icon_detail_small.png"));
			put(RES_ICON_DEBUG, createImageIcon("icon_debug_small.png"));
			
			put(RES_ICON_PI_RETRANSLATE, createImageIcon("icon_pi_retranslate_small.png"));
			put(RES_ICON_EARTH_BIG, createImageIcon("icon_earth_big.png"));
			put(RES_ICON_GEAR_BIG, createImageIcon("icon_gear_big.gif"));
			put(RES_ICON_INSTRUCTIONS_BIG, createImageIcon("icon_instructions_big.png"));
			
			put(RES_ICON_WARN_NEWER_EXIST, createImageIcon("icon_warning_newer_exists.png"));
			put(RES_ICON_WARN_OOD_NEWER_EXIST, createImageIcon("icon_warning_out_of_date_newer.png"));
			put(RES_ICON_WARN_OOD_OLDER_EXIST, createImageIcon("icon_warning_out_of_date_older.png"));
			put(RES_ICON_WARN_OOD, createImageIcon("icon_warning_out_of_date.png"));
			// Shares icon_question_mark.png with RES_ICON_QUESTION_MARK (16), and each id holds
			// its own ImageIcon object.
			put(RES_ICON_WARN_STRING_MISSING, createImageIcon("icon_question_mark.png"));
			put(RES_ICON_WARN_CHARACTERS, createImageIcon("icon_warning_too_many_characters.png"));
			put(RES_ICON_WARN_PIXELS, createImageIcon("icon_warning_too_many_pixels.png"));
			put(RES_ICON_WARN_STATUS_MANUAL_YELLOW, createImageIcon("icon_warning_status_manually_changed_yellow.png"));
			put(RES_ICON_WARN_STATUS_MANUAL_GREEN, createImageIcon("icon_warning_status_manually_changed_green.png"));
			
			put(RES_ICON_ERROR, createImageIcon("icon_error_small.png"));
			put(RES_ICON_WARNING, createImageIcon("icon_warning_small.png"));			
			put(RES_ICON_WARNING_TINY, createImageIcon("icon_warning_tiny.png"));
			put(RES_ICON_HELP_SMALL, createImageIcon("icon_help_small.png"));
			
			// RES_ICON_CUSTOMIZE_COLUMNS (126) is backed by icon_add_tab_small.png.
			put(RES_ICON_CUSTOMIZE_COLUMNS, createImageIcon("icon_add_tab_small.png"));
			
			put(RES_ICON_SORT_ASC_TINY, createImageIcon("icon_sort_asc_tiny.png"));		
			put(RES_ICON_SORT_DESC_TINY, createImageIcon("icon_sort_desc_tiny.png"));			
			put(RES_ICON_SORT_ASC2_TINY, createImageIcon("icon_sort_asc2_tiny.png"));		
			put(RES_ICON_SORT_DESC2_TINY, createImageIcon("icon_sort_desc2_tiny.png"));
			
			put(RES_ICON_USER_SESSIONS, createImageIcon("icon_user_sessions_small.png"));	
			
			put(RES_ICON_MORE, createImageIcon("icon_more_tiny.png"));
			put(RES_ICON_LESS, createImageIcon("icon_less_tiny.png"));
			
			put(RES_ICON_OVERLAY_GREEN, createImageIcon("icon_overlay_green.png"));
			put(RES_ICON_OVERLAY_ORANGE, createImageIcon("icon_overlay_orange.png"));
			put(RES_ICON_OVERLAY_RED, createImageIcon("icon_overlay_red.png"));
			
			put(RES_ICON_BULLET_POINT_TINY, createImageIcon("icon_bulletpoint_tiny.png"));
			
			// Read from a GIF. If the file holds several frames, ImageIcon keeps them all, and a
			// Swing component painting it shows the frames in turn.
			put(RES_ICON_GLOBE_ANIM, createImageIcon("globe_anim.gif"));
			
			put(RES_ICON_CONSTRAINTS, createImageIcon("icon_constraints_small.png"));
			put(RES_ICON_CHARACTER_FEMALE, createImageIcon("icon_character_female_small.png"));
			put(RES_ICON_CHARACTER_MALE, createImageIcon("icon_character_male_small.png"));
			put(RES_ICON_SCENE_SCRIPT, createImageIcon("icon_scene_script_small.png"));
			put(RES_ICON_STRING_TYPE, createImageIcon("icon_string_type_small.png"));
			put(RES_ICON_AUDIO_EFFECT, createImageIcon("icon_audio_effect_small.png"));
			put(RES_ICON_AUDIO_EFFECT_CHAIN, createImageIcon("icon_audio_effect_chain_small.png"));
			
			put(RES_ICON_LOG, createImageIcon("icon_log_small.png"));
			
			put(RES_ICON_MODULE, createImageIcon("icon_module_small.png"));
			put(RES_ICON_MODULE_AUDIO, createImageIcon("icon_module_audio_small.png"));
			put(RES_ICON_MODULE_BUILD, createImageIcon("icon_module_build_small.png"));
			put(RES_ICON_MODULE_CONTENT, createImageIcon("icon_module_content_small.png"));
			put(RES_ICON_MODULE_DIALOGUE, createImageIcon("icon_module_dialogue_small.png"));
			put(RES_ICON_MODULE_GENERAL, createImageIcon("icon_module_general_small.png"));
			put(RES_ICON_MODULE_STATISTICS, createImageIcon("icon_module_statistics_small.png"));
			put(RES_ICON_MODULE_TEXT, createImageIcon("icon_module_text_small.png"));
			
			put(RES_ICON_PLAY_SOUND, createImageIcon("icon_play_sound.png"));
			put(RES_ICON_PAUSE_SOUND, createImageIcon("icon_pause_sound.png"));
			put(RES_ICON_STOP_SOUND, createImageIcon("icon_stop_sound.png"));
			
			put(RES_ICON_ATTACHMENT, createImageIcon("icon_attachment_small.png"));
			
			put(RES_ICON_TEXT_IMAGE, createImageIcon("icon_text_image.png"));
			put(RES_ICON_DEPENDENT_FILE, createImageIcon("icon_dependent_file.png"));
			
			put(RES_ICON_LOCKED_OVERLAY, createImageIcon("icon_locked_overlay_small.png"));
			
			put(RES_ICON_FOLDER_OVERVIEW, createImageIcon("icon_folder_overview_small.png"));
			put(RES_ICON_DEPENDENCIES, createImageIcon("icon_dependencies_small.png"));
			
			put(RES_ICON_AUDIO, createImageIcon("icon_audio.png"));
			// The constant says final and the file says finished. Only the string here decides
			// which file is read.
			put(RES_ICON_AUDIO_FINAL, createImageIcon("icon_audio_finished.png"));
			put(RES_ICON_AUDIO_MISSING, createImageIcon("icon_audio_missing.png"));
			put(RES_ICON_AUDIO_OUT_OF_DATE, createImageIcon("icon_audio_out_of_date.png"));
			put(RES_ICON_AUDIO_PENDING, createImageIcon("icon_audio_pending.png"));
			put(RES_ICON_AUDIO_PLACEHOLDER, createImageIcon("icon_audio_placeholder.png"));
			put(RES_ICON_AUDIO_PROCESSED, createImageIcon("icon_audio_processed.png"));
			
			put(RES_ICON_TEXT_IMAGE_MISSING, createImageIcon("icon_text_image_missing.png"));
			put(RES_ICON_TEXT_IMAGE_OUT_OF_DATE, createImageIcon("icon_text_image_out_of_date.png"));
			put(RES_ICON_TEXT_IMAGE_NORMAL, createImageIcon("icon_text_image_normal.png"));
			put(RES_ICON_TEXT_IMAGE_FINISHED, createImageIcon("icon_text_image_finished.png"));
			
			put(RES_ICON_DEP_FILE_MISSING, createImageIcon("icon_dependent_file_missing.png"));
			put(RES_ICON_DEP_FILE_OUT_OF_DATE, createImageIcon("icon_dependent_file_out_of_date.png"));
			put(RES_ICON_DEP_FILE_NORMAL, createImageIcon("icon_dependent_file_normal.png"));
			put(RES_ICON_DEP_FILE_FINISHED, createImageIcon("icon_dependent_file_finished.png"));
			
			// Put here, out of its declaration order, even though it is the last id, 195. Position
			// within this block does not affect lookup.
			put(RES_DUMMY_PROJ_STAT_IMG, createImageIcon("dummy_project_statistics_alpha.gif"));
			
			put(RES_ICON_EDIT, createImageIcon("icon_edit_small.png"));	
			put(RES_ICON_EMPTY_TINY, createImageIcon("icon_empty_tiny.png"));
			put(RES_ICON_DIALOGUE_OVERLAY, createImageIcon("icon_dialogue_overlay.png"));
			
			put(RES_ICON_HOME, createImageIcon("icon_home_small.png"));
			put(RES_ICON_UNDO, createImageIcon("icon_undo_small.png"));
			put(RES_ICON_REDO, createImageIcon("icon_redo_small.png"));
			put(RES_ICON_CLEAR, createImageIcon("icon_clear_small.png"));
			put(RES_ICON_FAVORITES, createImageIcon("icon_favorites_small.png"));
			put(RES_ICON_REMOTE_STRING, createImageIcon("icon_remote_string_small.png"));
			put(RES_ICON_REVERT, createImageIcon("icon_revert_small.png"));
			put(RES_ICON_GET_CONTENT, createImageIcon("icon_get_content_small.png"));
			put(RES_ICON_FILTER, createImageIcon("icon_filter_small.png"));
			put(RES_ICON_COLUMN_FILTER, createImageIcon("icon_column_filter_small.png"));			
			put(RES_ICON_RUN, createImageIcon("icon_run_small.png"));
			
			put(RES_ICON_DRAG_RIGHT_BOTTOM, createImageIcon("icon_drag_right_bottom.png"));
			// Last entry. An id declared without a put, or one whose file failed to load, makes
			// getResource return null.
			put(RES_ICON_ANIMATED_BULLET, createImageIcon("animated_bullet.gif"));
		}
	};

	/**
	 * Flag images keyed by lower-case two-letter codes. The map is built the same way as
	 * imageIcons but with String keys, so it does not depend on the id constants, and its position
	 * relative to them does not matter.
	 */
	private static Map<String, ImageIcon> flagIcons = new HashMap<String, ImageIcon>() {

		// Needed for the same reason as in imageIcons: this anonymous subclass of a Serializable
		// class declares its own version id.
		private static final long serialVersionUID = 1L;
		{
			// Each key is the lower-case code that getFlagIcon looks up after folding its
			// argument, and the file name repeats that code after flag_. Adding a country
			// therefore means adding both a key and a matching flag_ file.
			put("ad", createImageIcon("flag_ad.gif")); /* Andorra */
			put("ae", createImageIcon("flag_ae.gif")); /* United Arab Emirates */
			put("af", createImageIcon("flag_af.gif")); /* Afghanistan */
			put("ag", createImageIcon("flag_ag.gif")); /* Antigua and Barbuda */
			put("ai", createImageIcon("flag_ai.gif")); /* Anguilla */
			put("al", createImageIcon("flag_al.gif")); /* Albania */
			put("am", createImageIcon("flag_am.gif")); /* Armenia */
			put("an", createImageIcon("flag_an.gif")); /* Netherlands Antilles */
			put("ao", createImageIcon("flag_ao.gif")); /* Angola */
			put("ar", createImageIcon("flag_ar.gif")); /* Argentina */
			put("as", createImageIcon("flag_as.gif")); /* American Samoa */
			put("at", createImageIcon("flag_at.gif")); /* Austria */
			put("au", createImageIcon("flag_au.gif")); /* Australia */
			put("aw", createImageIcon("flag_aw.gif")); /* Aruba */
			put("ax", createImageIcon("flag_ax.gif")); /* Aland Islands */
			put("az", createImageIcon("flag_az.gif")); /* Azerbaijan */
			put("ba", createImageIcon("flag_ba.gif")); /* Bosnia and Herzegovina */
			put("bb", createImageIcon("flag_bb.gif")); /* Barbados */
			put("bd", createImageIcon("flag_bd.gif")); /* Bangladesh */
			put("be", createImageIcon("flag_be.gif")); /* Belgium */
			put("bf", createImageIcon("flag_bf.gif")); /* Burkina Faso */
			put("bg", createImageIcon("flag_bg.gif")); /* Bulgaria */
			put("bh", createImageIcon("flag_bh.gif")); /* Bahrain */
			put("bi", createImageIcon("flag_bi.gif")); /* Burundi */
			put("bj", createImageIcon("flag_bj.gif")); /* Benin */
			put("bm", createImageIcon("flag_bm.gif")); /* Bermuda */
			put("bn", createImageIcon("flag_bn.gif")); /* Brunei Darussalam */
			put("bo", createImageIcon("flag_bo.gif")); /* Bolivia */
			put("br", createImageIcon("flag_br.gif")); /* Brazil */
			put("bs", createImageIcon("flag_bs.gif")); /* Bahamas */
			put("bt", createImageIcon("flag_bt.gif")); /* Bhutan */
			put("bv", createImageIcon("flag_bv.gif")); /* Bouvet Island */
			put("bw", createImageIcon("flag_bw.gif")); /* Botswana */
			put("by", createImageIcon("flag_by.gif")); /* Belarus */
			put("bz", createImageIcon("flag_bz.gif")); /* Belize */
			put("ca", createImageIcon("flag_ca.gif")); /* Canada */
			put("cc", createImageIcon("flag_cc.gif")); /* Cocos (Keeling) Islands */
			put("cd", createImageIcon("flag_cd.gif")); /* Congo, The Democratic Republic */
			put("cf", createImageIcon("flag_cf.gif")); /* Central African Republic */
			put("cg", createImageIcon("flag_cg.gif")); /* Congo */
			put("ch", createImageIcon("flag_ch.gif")); /* Switzerland */
			put("ci", createImageIcon("flag_ci.gif")); /* Cote Ivoire (Ivory Coast) */
			put("ck", createImageIcon("flag_ck.gif")); /* Cook Islands */
			put("cl", createImageIcon("flag_cl.gif")); /* Chile */
			put("cm", createImageIcon("flag_cm.gif")); /* Cameroon */
			put("cn", createImageIcon("flag_cn.gif")); /* China */
			put("co", createImageIcon("flag_co.gif")); /* Colombia */
			put("cr", createImageIcon("flag_cr.gif")); /* Costa Rica */
			// This key sits alongside the separate rs and me keys further down, so each of the
			// three codes resolves to its own image.
			put("cs", createImageIcon("flag_cs.gif")); /* Serbia and Montenegro (discontinued) */
			put("cu", createImageIcon("flag_cu.gif")); /* Cuba */
			put("cv", createImageIcon("flag_cv.gif")); /* Cap Verde */
			put("cx", createImageIcon("flag_cx.gif")); /* Christmas Island */
			put("cy", createImageIcon("flag_cy.gif")); /* Cyprus */
			put("cz", createImageIcon("flag_cz.gif")); /* Czech Republic */
			put("de", createImageIcon("flag_de.gif")); /* Germany */
			put("dj", createImageIcon("flag_dj.gif")); /* Djibouti */
			put("dk", createImageIcon("flag_dk.gif")); /* Denmark */
			put("dm", createImageIcon("flag_dm.gif")); /* Dominica */
			put("do", createImageIcon("flag_do.gif")); /* Dominican Republic */
			put("dz", createImageIcon("flag_dz.gif")); /* Algeria */
			put("ec", createImageIcon("flag_ec.gif")); /* Ecuador */
			put("ee", createImageIcon("flag_ee.gif")); /* Estonia */
			put("eg", createImageIcon("flag_eg.gif")); /* Egypt */
			put("eh", createImageIcon("flag_eh.gif")); /* West Sahara (discontinued) */
			put("er", createImageIcon("flag_er.gif")); /* Eritrea */
			put("es", createImageIcon("flag_es.gif")); /* Spain */
			put("et", createImageIcon("flag_et.gif")); /* Ethiopia */
			put("fi", createImageIcon("flag_fi.gif")); /* Finland */
			put("fj", createImageIcon("flag_fj.gif")); /* Fiji */
			put("fk", createImageIcon("flag_fk.gif")); /* Falkland Islands (Malvinas) */
			put("fm", createImageIcon("flag_fm.gif")); /* Micronesia, Federated States Of */
			put("fo", createImageIcon("flag_fo.gif")); /* Faroe Islands */
			put("fr", createImageIcon("flag_fr.gif")); /* France */
			put("ga", createImageIcon("flag_ga.gif")); /* Gabon */
			// The key for this entry is gb. A lookup with uk finds no entry and returns null.
			put("gb", createImageIcon("flag_gb.gif")); /* United Kingdom */
			put("gd", createImageIcon("flag_gd.gif")); /* Grenada */
			put("ge", createImageIcon("flag_ge.gif")); /* Georgia */
			put("gf", createImageIcon("flag_gf.gif")); /* French Guiana */
			put("gh", createImageIcon("flag_gh.gif")); /* Ghana */
			put("gi", createImageIcon("flag_gi.gif")); /* Gibraltar */
			put("gl", createImageIcon("flag_gl.gif")); /* Greenland */
			put("gm", createImageIcon("flag_gm.gif")); /* Gambia */
			put("gn", createImageIcon("flag_gn.gif")); /* Guinea */
			put("gp", createImageIcon("flag_gp.gif")); /* Guadeloupe */
			put("gq", createImageIcon("flag_gq.gif")); /* Equatorial Guinea */
			put("gr", createImageIcon("flag_gr.gif")); /* Greece */
			put("gs", createImageIcon("flag_gs.gif")); /* South Georgia and the South Sandwich Islands */
			put("gt", createImageIcon("flag_gt.gif")); /* Guatemala */
			put("gu", createImageIcon("flag_gu.gif")); /* Guam */
			put("gw", createImageIcon("flag_gw.gif")); /* Guinea-Bissau */
			put("gy", createImageIcon("flag_gy.gif")); /* Guyana */
			put("hk", createImageIcon("flag_hk.gif")); /* Hong Kong */
			put("hm", createImageIcon("flag_hm.gif")); /* Heard Island And McDonald Islands */
			put("hn", createImageIcon("flag_hn.gif")); /* Honduras */
			put("hr", createImageIcon("flag_hr.gif")); /* Croatia */
			put("ht", createImageIcon("flag_ht.gif")); /* Haiti */
			put("hu", createImageIcon("flag_hu.gif")); /* Hungary */
			put("id", createImageIcon("flag_id.gif")); /* Indonesia */
			put("ie", createImageIcon("flag_ie.gif")); /* Ireland */
			put("il", createImageIcon("flag_il.gif")); /* Israel */
			put("in", createImageIcon("flag_in.gif")); /* India */
			put("io", createImageIcon("flag_io.gif")); /* British Indian Ocean Territory */
			put("iq", createImageIcon("flag_iq.gif")); /* Iraq */
			put("ir", createImageIcon("flag_ir.gif")); /* Iran, Islamic Republic Of */
			put("is", createImageIcon("flag_is.gif")); /* Iceland */
			put("it", createImageIcon("flag_it.gif")); /* Italy */
			put("jm", createImageIcon("flag_jm.gif")); /* Jamaica */
			put("jo", createImageIcon("flag_jo.gif")); /* Jordan */
			// Keys are country codes, not language codes: jp finds this entry but ja does not, and
			// en has no entry either, so a caller passing a language code gets null.
			put("jp", createImageIcon("flag_jp.gif")); /* Japan */
			put("ke", createImageIcon("flag_ke.gif")); /* Kenya */
			put("kg", createImageIcon("flag_kg.gif")); /* Kyrgyzstan */
			put("kh", createImageIcon("flag_kh.gif")); /* Cambodia */
			put("ki", createImageIcon("flag_ki.gif")); /* Kiribati */
			put("km", createImageIcon("flag_km.gif")); /* Comoros */
			put("kn", createImageIcon("flag_kn.gif")); /* Saint Kitts and Nevis */
			put("kp", createImageIcon("flag_kp.gif")); /* Korea, Democratic Peoples Republic of */
			put("kr", createImageIcon("flag_kr.gif")); /* Korea, Republic of */
			put("kw", createImageIcon("flag_kw.gif")); /* Kuwait */
			put("ky", createImageIcon("flag_ky.gif")); /* Cayman Islands */
			put("kz", createImageIcon("flag_kz.gif")); /* Kazakhstan */
			put("la", createImageIcon("flag_la.gif")); /* Lao Peoples Democratic Republic */
			put("lb", createImageIcon("flag_lb.gif")); /* Lebanon */
			put("lc", createImageIcon("flag_lc.gif")); /* Saint Lucia */
			put("li", createImageIcon("flag_li.gif")); /* Liechtenstein */
			put("lk", createImageIcon("flag_lk.gif")); /* Sri Lanka */
			put("lr", createImageIcon("flag_lr.gif")); /* Liberia */
			put("ls", createImageIcon("flag_ls.gif")); /* Lesotho */
			put("lt", createImageIcon("flag_lt.gif")); /* Lithuania */
			put("lu", createImageIcon("flag_lu.gif")); /* Luxemburg */
			put("lv", createImageIcon("flag_lv.gif")); /* Latvia */
			put("ly", createImageIcon("flag_ly.gif")); /* Libyan Arab Jamahiriya */
			put("ma", createImageIcon("flag_ma.gif")); /* Morocco */
			put("mc", createImageIcon("flag_mc.gif")); /* Monaco */
			put("md", createImageIcon("flag_md.gif")); /* Moldova, Republic Of */
			put("me", createImageIcon("flag_me.gif")); /* Montenegro */
			put("mg", createImageIcon("flag_mg.gif")); /* Madagascar */
			put("mh", createImageIcon("flag_mh.gif")); /* Marshall Islands */
			put("mk", createImageIcon("flag_mk.gif")); /* Makedonia */
			put("ml", createImageIcon("flag_ml.gif")); /* Mali */
			put("mm", createImageIcon("flag_mm.gif")); /* Myanmar */
			put("mn", createImageIcon("flag_mn.gif")); /* Mongolia */
			put("mo", createImageIcon("flag_mo.gif")); /* Macao */
			put("mp", createImageIcon("flag_mp.gif")); /* Northern Mariana Islands */
			put("mq", createImageIcon("flag_mq.gif")); /* Martinique */
			put("mr", createImageIcon("flag_mr.gif")); /* Mauritania */
			put("ms", createImageIcon("flag_ms.gif")); /* Montserrat */
			put("mt", createImageIcon("flag_mt.gif")); /* Malta */
			put("mu", createImageIcon("flag_mu.gif")); /* Mauritius */
			put("mv", createImageIcon("flag_mv.gif")); /* Maldives */
			put("mw", createImageIcon("flag_mw.gif")); /* Malawi */
			put("mx", createImageIcon("flag_mx.gif")); /* Mexico */
			put("my", createImageIcon("flag_my.gif")); /* Malaysia */
			put("mz", createImageIcon("flag_mz.gif")); /* Mozambique */
			put("na", createImageIcon("flag_na.gif")); /* Namibia */
			put("nc", createImageIcon("flag_nc.gif")); /* New Caledonia */
			put("ne", createImageIcon("flag_ne.gif")); /* Niger */
			put("nf", createImageIcon("flag_nf.gif")); /* Norfolk Island */
			put("ng", createImageIcon("flag_ng.gif")); /* Nigeria */
			put("ni", createImageIcon("flag_ni.gif")); /* Nicaragua */
			put("nl", createImageIcon("flag_nl.gif")); /* Netherlands */
			put("no", createImageIcon("flag_no.gif")); /* Norway */
			put("np", createImageIcon("flag_np.gif")); /* Nepal */
			put("nr", createImageIcon("flag_nr.gif")); /* Nauru */
			put("nu", createImageIcon("flag_nu.gif")); /* Niue */
			put("nz", createImageIcon("flag_nz.gif")); /* New Zealand */
			put("om", createImageIcon("flag_om.gif")); /* Oman */
			put("pa", createImageIcon("flag_pa.gif")); /* Panama */
			put("pe", createImageIcon("flag_pe.gif")); /* Peru */
			put("pf", createImageIcon("flag_pf.gif")); /* French Polynesia */
			put("pg", createImageIcon("flag_pg.gif")); /* Papua Neuguinea */
			put("ph", createImageIcon("flag_ph.gif")); /* Philippines */
			put("pk", createImageIcon("flag_pk.gif")); /* Pakistan */
			put("pl", createImageIcon("flag_pl.gif")); /* Poland */
			put("pm", createImageIcon("flag_pm.gif")); /* St Pierre and Miquelon */
			put("pn", createImageIcon("flag_pn.gif")); /* Pitcairn Islands (Brit.)*/
			put("pr", createImageIcon("flag_pr.gif")); /* Puerto Rico (non Brit.) */
			put("ps", createImageIcon("flag_ps.gif")); /* Palestinian Territory, Occupied */
			put("pt", createImageIcon("flag_pt.gif")); /* Portugal */
			put("pw", createImageIcon("flag_pw.gif")); /* Palau */
			put("py", createImageIcon("flag_py.gif")); /* Paraguay */
			put("qa", createImageIcon("flag_qa.gif")); /* Qatar */
			put("re", createImageIcon("flag_re.gif")); /* Reunion */
			put("ro", createImageIcon("flag_ro.gif")); /* Romania */
			put("rs", createImageIcon("flag_rs.gif")); /* Serbia */
			put("ru", createImageIcon("flag_ru.gif")); /* Russian Federation */
			put("rw", createImageIcon("flag_rw.gif")); /* Rwanda */
			put("sa", createImageIcon("flag_sa.gif")); /* Saudi Arabia */
			put("sb", createImageIcon("flag_sb.gif")); /* Solomon Islands (Brit.) */
			put("sc", createImageIcon("flag_sc.gif")); /* Seychelles */
			put("sd", createImageIcon("flag_sd.gif")); /* Sudan */
			put("se", createImageIcon("flag_se.gif")); /* Sweden */
			put("sg", createImageIcon("flag_sg.gif")); /* Singapore */
			put("sh", createImageIcon("flag_sh.gif")); /* St Helena */
			put("si", createImageIcon("flag_si.gif")); /* Slovenia */
			put("sj", createImageIcon("flag_sj.gif")); /* Svalbard and Jan Mayen */
			put("sk", createImageIcon("flag_sk.gif")); /* Slovakia */
			put("sl", createImageIcon("flag_sl.gif")); /* Sierra Leone */
			put("sm", createImageIcon("flag_sm.gif")); /* San Marino */
			put("sn", createImageIcon("flag_sn.gif")); /* Senegal */
			put("so", createImageIcon("flag_so.gif")); /* Somalia */
			put("sr", createImageIcon("flag_sr.gif")); /* Suriname */
			put("st", createImageIcon("flag_st.gif")); /* Sao Tome and Principe */
			put("sv", createImageIcon("flag_sv.gif")); /* El Salvador */
			put("sy", createImageIcon("flag_sy.gif")); /* Syrian Arab Republic */
			put("sz", createImageIcon("flag_sz.gif")); /* Swaziland */
			put("tc", createImageIcon("flag_tc.gif")); /* Turks and Caicos Islands */
			put("td", createImageIcon("flag_td.gif")); /* Chad */
			put("tf", createImageIcon("flag_tf.gif")); /* French Southern Territories */
			put("tg", createImageIcon("flag_tg.gif")); /* Togo */
			put("th", createImageIcon("flag_th.gif")); /* Thailand */
			put("tj", createImageIcon("flag_tj.gif")); /* Tajikistan */
			put("tk", createImageIcon("flag_tk.gif")); /* Tokelau */
			put("tl", createImageIcon("flag_tl.gif")); /* Timor-Leste */
			put("tm", createImageIcon("flag_tm.gif")); /* Turkmenistan */
			put("tn", createImageIcon("flag_tn.gif")); /* Tunisia */
			put("to", createImageIcon("flag_to.gif")); /* Tonga */
			put("tr", createImageIcon("flag_tr.gif")); /* Turkey */
			put("tt", createImageIcon("flag_tt.gif")); /* Trinidad and Tobago */
			put("tv", createImageIcon("flag_tv.gif")); /* Tuvalu */
			put("tw", createImageIcon("flag_tw.gif")); /* Taiwan, Province of China */
			put("tz", createImageIcon("flag_tz.gif")); /* Tanzania */
			put("ua", createImageIcon("flag_ua.gif")); /* Ukraine */
			put("ug", createImageIcon("flag_ug.gif")); /* Uganda */
			put("um", createImageIcon("flag_um.gif")); /* US Minor Outlying Islands */
			put("us", createImageIcon("flag_us.gif")); /* United States */
			put("uy", createImageIcon("flag_uy.gif")); /* Uruguay */
			put("uz", createImageIcon("flag_uz.gif")); /* Uzbekistan */
			put("va", createImageIcon("flag_va.gif")); /* Vatican */
			put("vc", createImageIcon("flag_vc.gif")); /* Saint Vincent and The Grenadines */
			put("ve", createImageIcon("flag_ve.gif")); /* Venezuela */
			put("vg", createImageIcon("flag_vg.gif")); /* Virgin Islands, British */
			put("vi", createImageIcon("flag_vi.gif")); /* Virgin Islands, U.S. */
			put("vn", createImageIcon("flag_vn.gif")); /* Vietnam */
			put("vu", createImageIcon("flag_vu.gif")); /* Vanuatu */
			put("wf", createImageIcon("flag_wf.gif")); /* Wallis and Futuna */
			put("ws", createImageIcon("flag_ws.gif")); /* Western Samoa */
			put("ye", createImageIcon("flag_ye.gif")); /* Yemen */
			put("yt", createImageIcon("flag_yt.gif")); /* Mayotte */
			put("za", createImageIcon("flag_za.gif")); /* South Africa */
			put("zm", createImageIcon("flag_zm.gif")); /* Zambia */
			put("zw", createImageIcon("flag_zw.gif")); /* Zimbabwe */
		}
	};

	/**
	 * Gets the resource.
	 *
	 * @param resourceId
	 *            the resource id
	 * @return the resource
	 */
	public static ImageIcon getResource(Integer resourceId) {
		// Returns whatever was stored for the id: the icon, or null when the id has no entry, when
		// its file was missing at load time, or when resourceId is null, since no null key was
		// ever stored. An int argument is boxed and matched by equals, so getResource(7) returns
		// the same stored object as getResource(RES_ICON_OK).
		return imageIcons.get(resourceId);
	}

	/**
	 * Returns the flag for a two-letter country code in any letter case. It returns null for a
	 * null code, for a code with no entry, and for a code whose file was missing.
	 */
	public static ImageIcon getFlagIcon(String countryCode) {
		// The null check has to come first, because calling toLowerCase on a null code would throw
		// a NullPointerException.
		if (countryCode == null) {
			return null;
		} else {
			// Locale.ROOT keeps the case folding independent of the default locale. Under a
			// Turkish default locale, IT would fold to a dotless i and miss the it key, while here
			// IT becomes it and De becomes de. No trimming is done, so a code with spaces, such as
			// " de", or a three-letter code such as deu, returns null.
			return flagIcons.get(countryCode.toLowerCase(Locale.ROOT));
		}
	}

	/**
	 * Returns an ImageIcon, or null if the resource was not found.
	 *
	 * @param iconName
	 *            the resource name of the icon
	 * @return the image icon
	 */
	private static ImageIcon createImageIcon(String iconName) {
		// Class.getResource resolves a name without a leading slash against this class's own
		// package directory, using this class's loader. A name starting with a slash would be
		// resolved from the classpath root instead.
		URL imgURL = ResourceManager.class.getResource(iconName);
		// A missing file is reported and turned into null rather than an exception, so one absent
		// image does not stop class initialization. The null is then stored in the map and shows
		// up later as a null from the getters.
		if (imgURL == null) {
			// The report goes only to standard error, and the caller gets no sign of the problem
			// besides the null.
			System.err.println("Couldn't find file: " + iconName); //$NON-NLS-1$
			return null;
		}
		// ImageIcon(URL) waits for the image data before returning, so each stored icon already
		// knows its size. A file that cannot be decoded throws nothing here; that icon simply
		// reports a width and height of -1.
		return new ImageIcon(imgURL);
	}
	
	/**
	 * Gives callers other files packaged with the client, resolved the same way as the icons: a
	 * plain name looks in this class's package and a name starting with a slash looks at the
	 * classpath root. It returns null when nothing is found, and the caller owns the returned
	 * stream and must close it.
	 */
	public static InputStream getResourceAsStream(String resourceName) {
		return ResourceManager.class.getResourceAsStream(resourceName);
	}
}
