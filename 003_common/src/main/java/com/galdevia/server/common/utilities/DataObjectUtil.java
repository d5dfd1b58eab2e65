/*
 * Maps each Repository.DATA_TYPE_ID_* byte to facts about that data type: a new empty declaration
 * object, a display name, the names of its id and name fields, a default sort code, and flags for
 * name uniqueness, copy support and data-manager support. Each mapping method walks the same
 * ordered chain of equality tests against the Repository constants and returns at the first match.
 * The methods stay consistent with one another only while every chain lists the same types. An id
 * that no branch matches gives null from the object and name lookups, false from the flags and
 * SORT_DATA_TYPE_BY_NAME from the sort lookup. Folder-likeness comes from a separate Repository
 * array, and GUIDs come from one generator shared by the whole class.
 */
package com.galdevia.server.common.utilities;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.AudioEffectChainData;
import com.galdevia.server.common.dataObjectDeclarations.AudioEffectData;
import com.galdevia.server.common.dataObjectDeclarations.BuildFileTemplateData;
import com.galdevia.server.common.dataObjectDeclarations.BuildGeneratorData;
import com.galdevia.server.common.dataObjectDeclarations.ContentData;
import com.galdevia.server.common.dataObjectDeclarations.CustomFieldData;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.dataObjectDeclarations.DialogueCharacterData;
import com.galdevia.server.common.dataObjectDeclarations.DomainData;
import com.galdevia.server.common.dataObjectDeclarations.ExportTemplateData;
import com.galdevia.server.common.dataObjectDeclarations.FolderData;
import com.galdevia.server.common.dataObjectDeclarations.FontData;
import com.galdevia.server.common.dataObjectDeclarations.FunctionData;
import com.galdevia.server.common.dataObjectDeclarations.GroupData;
import com.galdevia.server.common.dataObjectDeclarations.LanguageData;
import com.galdevia.server.common.dataObjectDeclarations.ModuleAudioData;
import com.galdevia.server.common.dataObjectDeclarations.ModuleBuildData;
import com.galdevia.server.common.dataObjectDeclarations.ModuleContentData;
import com.galdevia.server.common.dataObjectDeclarations.ModuleDialogueData;
import com.galdevia.server.common.dataObjectDeclarations.ModuleGeneralData;
import com.galdevia.server.common.dataObjectDeclarations.ModuleStatisticsData;
import com.galdevia.server.common.dataObjectDeclarations.ModuleTextData;
import com.galdevia.server.common.dataObjectDeclarations.ProjectData;
import com.galdevia.server.common.dataObjectDeclarations.ServerData;
import com.galdevia.server.common.dataObjectDeclarations.StringData;
import com.galdevia.server.common.dataObjectDeclarations.StringTypeData;
import com.galdevia.server.common.dataObjectDeclarations.SubtitleData;
import com.galdevia.server.common.dataObjectDeclarations.TranslationData;
import com.galdevia.server.common.dataObjectDeclarations.TranslationExportData;
import com.galdevia.server.common.dataObjectDeclarations.UserData;
import com.galdevia.server.common.dataObjectDeclarations.ViewTemplateData;

/** Helper methods describing the different data object types.
 * 
 */
public abstract class DataObjectUtil
{
	/**
	 * Sort-type codes. getDefaultSortType only ever returns BY_NAME (1) or BY_ORDER (3), so this
	 * class never produces USE_DEFAULT, BY_DATE or the case-insensitive code. They are int
	 * constants, but getDefaultSortType returns them as byte. That compiles only because each is a
	 * compile-time constant that fits in a byte. Making them non-final, or giving one a value
	 * above 127, would break every return in that method.
	 */
	public static final int SORT_DATA_TYPE_USE_DEFAULT=0;
	public static final int SORT_DATA_TYPE_BY_NAME=1;
	public static final int SORT_DATA_TYPE_BY_DATE=2;
	public static final int SORT_DATA_TYPE_BY_ORDER=3;
	public static final int SORT_DATA_TYPE_BY_NAME_NOT_CASE_SENSITIVE=4;

	/**
	 * Sort direction flags, a separate set from the sort-type codes above. Both sets start at 0,
	 * so a bare 0 does not say which set a value belongs to.
	 */
	public static final int SORT_ASCENDING=0;
	public static final int SORT_DESCENDING=1;
	
	/**
	 * Created once when the class is initialised and shared by every call to
	 * generateDataObjectGUID. Any state the generator keeps is therefore common to all callers
	 * that load this class.
	 */
	private static GUIDGenerator guidGenerator=new GUIDGenerator();

	/** Generates a GUID string for identifying different data objects.
	 * 
	 */
	public static String generateDataObjectGUID()
	{
		// Every call passes false, so all data-object identifiers are produced in the same
		// generateGUID mode.
		return guidGenerator.generateGUID(false);
	}

	/** Create a data object.
	 * 
	 * @param tabledata type id of the data object
	 * @return DataObjectDeclaration
	 */
	public static DataObjectDeclaration createObjectDeclaration(byte tabledata)
	{
		// The tests run in this fixed order and return at the first equal constant. If two
		// Repository ids ever held the same value, the earlier branch would win in this method and
		// in every sibling method. Each call builds a fresh instance with its no-argument
		// constructor and caches nothing. Example: DATA_TYPE_ID_FOLDER fails the eight tests for
		// translation through language and returns a new FolderData.
		if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION)
		{
			return new TranslationData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING)
		{
			return new StringData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CUSTOM)
		{
			return new CustomFieldData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_USER)
		{
			// Users and groups sit next to each other in every chain of this class. Keeping the
			// same order in all methods makes it easy to check that a type was added to each one.
			return new UserData();			
		}
		else if(tabledata==Repository.DATA_TYPE_ID_GROUP)
		{
			return new GroupData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_PROJECT)
		{
			return new ProjectData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DOMAIN)
		{
			return new DomainData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_LANGUAGE)
		{
			return new LanguageData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FOLDER)
		{
			return new FolderData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SERVER)
		{
			return new ServerData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FONT)
		{
			return new FontData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SUBTITLE)
		{
			return new SubtitleData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_EXPORT_TEMPLATE)
		{
			return new ExportTemplateData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION_EXPORT)
		{
			return new TranslationExportData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FUNCTION)
		{
			return new FunctionData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_GENERATOR)
		{
			return new BuildGeneratorData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE)
		{
			return new BuildFileTemplateData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER)
		{
			return new DialogueCharacterData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING_TYPE)
		{
			return new StringTypeData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT)
		{
			return new AudioEffectData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN)
		{
			return new AudioEffectChainData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CONTENT)
		{
			// DATA_TYPE_ID_CONTENT builds a ContentData, while the same type's name field, chosen
			// further down, is CONTENT_FILE_NAME rather than a plain name column.
			return new ContentData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
		{
			return new ViewTemplateData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_AUDIO)
		{
			// From here to the end of the chain, the module types follow the same order in every
			// method of this class: audio, build, content, dialogue, general, statistics, text.
			return new ModuleAudioData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_BUILD)
		{
			return new ModuleBuildData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_CONTENT)
		{
			return new ModuleContentData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_DIALOGUE)
		{
			return new ModuleDialogueData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_GENERAL)
		{
			return new ModuleGeneralData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_STATISTICS)
		{
			return new ModuleStatisticsData();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_TEXT)
		{
			// An id that falls past this branch gets null. Callers must check the result before
			// treating it as a declaration, because any new type missing from this chain silently
			// yields null.
			return new ModuleTextData();
		}
		else
			return null;
	}
	
	/** Get name of the data object.
	 * 
	 * @param tabledata type id of the data object
	 * @return Name of the data object
	 */
	public static String getDataObjectName(byte tabledata)
	{
		// Returns a fixed PascalCase label with no spaces for each type. For example,
		// DATA_TYPE_ID_TRANSLATION_EXPORT gives "TranslationExport" and
		// DATA_TYPE_ID_MODULE_STATISTICS gives "ModuleStatistics". An unmatched id gives null,
		// just as createObjectDeclaration does, because both chains list the same types.
		if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION)
		{
			return "Translation";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING)
		{
			return "String";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CUSTOM)
		{
			// The custom type is labelled "CustomField", not "Custom", so the label is not always
			// the suffix of the constant's name.
			return "CustomField";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_USER)
		{
			return "User";			
		}
		else if(tabledata==Repository.DATA_TYPE_ID_GROUP)
		{
			return "Group";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_PROJECT)
		{
			return "Project";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DOMAIN)
		{
			return "Domain";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_LANGUAGE)
		{
			return "Language";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FOLDER)
		{
			return "Folder";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SERVER)
		{
			return "Server";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FONT)
		{
			return "Font";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SUBTITLE)
		{
			return "Subtitle";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_EXPORT_TEMPLATE)
		{
			return "ExportTemplate";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION_EXPORT)
		{
			return "TranslationExport";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FUNCTION)
		{
			return "Function";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_GENERATOR)
		{
			return "BuildGenerator";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE)
		{
			return "BuildFileTemplate";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER)
		{
			return "DialogueCharacter";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING_TYPE)
		{
			return "StringType";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT)
		{
			return "AudioEffect";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN)
		{
			return "AudioEffectChain";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CONTENT)
		{
			return "Content";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
		{
			return "ViewTemplate";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_AUDIO)
		{
			return "ModuleAudio";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_BUILD)
		{
			return "ModuleBuild";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_CONTENT)
		{
			return "ModuleContent";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_DIALOGUE)
		{
			return "ModuleDialogue";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_GENERAL)
		{
			return "ModuleGeneral";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_STATISTICS)
		{
			return "ModuleStatistics";
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_TEXT)
		{
			// The last known type. Anything else drops to the null return below.
			return "ModuleText";
		}
		else
			return null;
	}
	
	/** Get name of the id field of the data object.
	 * 
	 * @param tabledata type id of the data object
	 * @return Name of the id field of the data object
	 */
	public static String getDataIdFieldName(byte tabledata)
	{
		// Each branch fetches the name from a Repository field descriptor through getName() on
		// every call, so the string returned is whatever that descriptor holds at the time.
		// Unmatched ids give null.
		if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION)
		{
			return Repository.TRANSLATION_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING)
		{
			return Repository.STRING_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CUSTOM)
		{
			return Repository.CUSTOM_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_USER)
		{
			return Repository.USER_ID.getName();			
		}
		else if(tabledata==Repository.DATA_TYPE_ID_GROUP)
		{
			return Repository.GROUP_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_PROJECT)
		{
			return Repository.PROJECT_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DOMAIN)
		{
			return Repository.DOMAIN_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_LANGUAGE)
		{
			return Repository.LANGUAGE_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FOLDER)
		{
			return Repository.FOLDER_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SERVER)
		{
			return Repository.SERVER_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FONT)
		{
			return Repository.FONT_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SUBTITLE)
		{
			return Repository.SUBTITLE_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_EXPORT_TEMPLATE)
		{
			return Repository.EXPORT_TEMPLATE_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION_EXPORT)
		{
			return Repository.TRANSLATION_EXPORT_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FUNCTION)
		{
			return Repository.FUNCTION_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_GENERATOR)
		{
			return Repository.BUILD_GENERATOR_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE)
		{
			// The build-file-template type uses BUILD_FILE_ID, whose constant name has no TEMPLATE
			// part. This pairing differs from the type constant's name and must be kept when
			// either side changes.
			return Repository.BUILD_FILE_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER)
		{
			return Repository.DIALOGUE_CHARACTER_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING_TYPE)
		{
			return Repository.STRING_TYPE_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT)
		{
			return Repository.AUDIO_EFFECT_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN)
		{
			return Repository.AUDIO_EFFECT_CHAIN_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CONTENT)
		{
			return Repository.CONTENT_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
		{
			// View templates use VIEW_TEMPLATE_DATA_ID, the only id field in this chain whose
			// constant carries a DATA segment.
			return Repository.VIEW_TEMPLATE_DATA_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_AUDIO)
		{
			return Repository.MODULE_AUDIO_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_BUILD)
		{
			return Repository.MODULE_BUILD_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_CONTENT)
		{
			return Repository.MODULE_CONTENT_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_DIALOGUE)
		{
			return Repository.MODULE_DIALOGUE_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_GENERAL)
		{
			return Repository.MODULE_GENERAL_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_STATISTICS)
		{
			return Repository.MODULE_STATISTICS_ID.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_TEXT)
		{
			// Types not listed above, including any added later but not entered here, give null
			// rather than a field name.
			return Repository.MODULE_TEXT_ID.getName();
		}
		else
			return null;
	}
	
	/** Get name of the Name field of the data object.
	 * 
	 * @param tabledata type id of the data object
	 * @return Name of the Name field of the data object
	 */
	public static String getDataNameFieldName(byte tabledata)
	{
		// Picks the field that acts as the display name for each type. For several types this is
		// not a plain NAME field, so callers should take the field from here and not build it from
		// the type's label.
		if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION)
		{
			// Translations are named by COUNTRY_CODE. This is also the one listed type that
			// checkIfDataNameMustBeUniqueUnderParent exempts from unique names.
			return Repository.COUNTRY_CODE.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING)
		{
			// Strings are named by their identifier field, STRING_IDENTIFIER_NAME.
			return Repository.STRING_IDENTIFIER_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CUSTOM)
		{
			return Repository.CUSTOM_FIELD_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_USER)
		{
			// Users are named by USER_FULL_NAME, not by a login or short name field.
			return Repository.USER_FULL_NAME.getName();			
		}
		else if(tabledata==Repository.DATA_TYPE_ID_GROUP)
		{
			return Repository.GROUP_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_PROJECT)
		{
			return Repository.PROJECT_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DOMAIN)
		{
			return Repository.DOMAIN_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_LANGUAGE)
		{
			return Repository.LANGUAGE_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FOLDER)
		{
			return Repository.FOLDER_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SERVER)
		{
			return Repository.SERVER_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FONT)
		{
			return Repository.FONT_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SUBTITLE)
		{
			return Repository.SUBTITLE_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_EXPORT_TEMPLATE)
		{
			return Repository.EXPORT_TEMPLATE_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION_EXPORT)
		{
			return Repository.TRANSLATION_EXPORT_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FUNCTION)
		{
			return Repository.FUNCTION_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_GENERATOR)
		{
			return Repository.BUILD_GENERATOR_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE)
		{
			// Build file templates use BUILD_FILE_NAME, matching the BUILD_FILE_ID used for their
			// id above.
			return Repository.BUILD_FILE_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER)
		{
			return Repository.DIALOGUE_CHARACTER_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING_TYPE)
		{
			return Repository.STRING_TYPE_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT)
		{
			return Repository.AUDIO_EFFECT_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN)
		{
			return Repository.AUDIO_EFFECT_CHAIN_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CONTENT)
		{
			// Content objects are named by their file name field, CONTENT_FILE_NAME.
			return Repository.CONTENT_FILE_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
		{
			// View templates use VIEW_TEMPLATE_DATA_NAME, pairing with VIEW_TEMPLATE_DATA_ID in
			// getDataIdFieldName.
			return Repository.VIEW_TEMPLATE_DATA_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_AUDIO)
		{
			return Repository.MODULE_AUDIO_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_BUILD)
		{
			return Repository.MODULE_BUILD_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_CONTENT)
		{
			return Repository.MODULE_CONTENT_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_DIALOGUE)
		{
			return Repository.MODULE_DIALOGUE_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_GENERAL)
		{
			return Repository.MODULE_GENERAL_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_STATISTICS)
		{
			return Repository.MODULE_STATISTICS_NAME.getName();
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_TEXT)
		{
			// Unmatched ids fall to the null return below.
			return Repository.MODULE_TEXT_NAME.getName();
		}
		else
			return null;
	}
	
	/** Get the default sort type of the data object.
	 * 
	 * @param tabledata type id of the data object
	 * @return Default sort type of the data object
	 */
	public static byte getDefaultSortType(byte tabledata)
	{
		// Strings are the only type whose default is BY_ORDER (3). Every other listed type, and
		// any unknown id, gets BY_NAME (1).
		if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING)
		{
			// Example: DATA_TYPE_ID_STRING fails the translation test, matches here and returns 3,
			// which is SORT_DATA_TYPE_BY_ORDER.
			return SORT_DATA_TYPE_BY_ORDER;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CUSTOM)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_USER)
		{
			return SORT_DATA_TYPE_BY_NAME;			
		}
		else if(tabledata==Repository.DATA_TYPE_ID_GROUP)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_PROJECT)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DOMAIN)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_LANGUAGE)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FOLDER)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SERVER)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FONT)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SUBTITLE)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_EXPORT_TEMPLATE)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION_EXPORT)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FUNCTION)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_GENERATOR)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING_TYPE)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CONTENT)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_AUDIO)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_BUILD)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_CONTENT)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_DIALOGUE)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_GENERAL)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_STATISTICS)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_TEXT)
		{
			// The final else also returns BY_NAME, so this method's result cannot tell an unknown
			// id from a known one. Use getDataObjectName for that check.
			return SORT_DATA_TYPE_BY_NAME;
		}
		else
			return SORT_DATA_TYPE_BY_NAME;
	}
	
	/** Check if the name of the data object must be unique under its parent directory.
	 * 
	 * @param tabledata type id of the data object
	 * @return true in case that the name must be unique
	 */
	public static boolean checkIfDataNameMustBeUniqueUnderParent(byte tabledata)
	{
		// Translation and any unmatched id return false. Every other listed type returns true.
		// Example: DATA_TYPE_ID_FOLDER reaches its branch after eight failed tests and returns
		// true, while DATA_TYPE_ID_TRANSLATION returns false at the first test.
		if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CUSTOM)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_USER)
		{
			return true;			
		}
		else if(tabledata==Repository.DATA_TYPE_ID_GROUP)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_PROJECT)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DOMAIN)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_LANGUAGE)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FOLDER)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SERVER)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FONT)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SUBTITLE)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_EXPORT_TEMPLATE)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION_EXPORT)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FUNCTION)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_GENERATOR)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING_TYPE)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CONTENT)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_AUDIO)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_BUILD)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_CONTENT)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_DIALOGUE)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_GENERAL)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_STATISTICS)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_TEXT)
		{
			// An id outside the chain drops to false, so a type left out here is reported as not
			// needing a unique name.
			return true;
		}
		else
			return false;
	}
	
	/** Check if it is possible to create a copy of the data object.
	 * 
	 * @param tabledata type id of the data object
	 * @return true if it is possible to create a copy
	 */
	public static boolean isCreateCopySupported(byte tabledata)
	{
		// Only folders, build generators and build file templates return true. Every other listed
		// type, and any id outside the chain, returns false.
		if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CUSTOM)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_USER)
		{
			return false;			
		}
		else if(tabledata==Repository.DATA_TYPE_ID_GROUP)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_PROJECT)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DOMAIN)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_LANGUAGE)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FOLDER)
		{
			// Folders are the first type in the chain that allows copies.
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SERVER)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FONT)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SUBTITLE)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_EXPORT_TEMPLATE)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION_EXPORT)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FUNCTION)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_GENERATOR)
		{
			// Build generators and the build file templates just below are the only other types
			// that allow copies.
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE)
		{
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING_TYPE)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CONTENT)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_AUDIO)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_BUILD)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_CONTENT)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_DIALOGUE)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_GENERAL)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_STATISTICS)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_TEXT)
		{
			// Like every module type, module text returns false, and the final else does the same
			// for unknown ids.
			return false;
		}
		else
			return false;
	}
	
	/**
	 * Returns true for DATA_TYPE_ID_GROUP alone. Every other listed type, and any id outside the
	 * chain, returns false, so the whole chain could be read as a single equality test against the
	 * group id.
	 */
	public static boolean isDataManagerInterfaceSupported(byte tabledata)
	{
		if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CUSTOM)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_USER)
		{
			return false;			
		}
		else if(tabledata==Repository.DATA_TYPE_ID_GROUP)
		{
			// The single true branch. Example: DATA_TYPE_ID_GROUP fails the translation, string,
			// custom and user tests, then returns true here.
			return true;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_PROJECT)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DOMAIN)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_LANGUAGE)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FOLDER)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SERVER)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FONT)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_SUBTITLE)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_EXPORT_TEMPLATE)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_TRANSLATION_EXPORT)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_FUNCTION)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_GENERATOR)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_STRING_TYPE)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_CONTENT)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_AUDIO)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_BUILD)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_CONTENT)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_DIALOGUE)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_GENERAL)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_STATISTICS)
		{
			return false;
		}
		else if(tabledata==Repository.DATA_TYPE_ID_MODULE_TEXT)
		{
			// Unknown ids also fall to false below, the same as every listed type except groups.
			return false;
		}
		else
			return false;		
	}
	
	/** Check if the data object type is listed in Repository.FOLDER_LIKE_DATA_TYPES.
	 * 
	 * @param tabledata type id of the data object
	 * @return true if the type is folder-like
	 */
	public static boolean isFolderlikeObject(byte tabledata)
	{
		// A linear scan of the Repository array that does not depend on the if-chains above, so a
		// type added to that array needs no change here. An empty array makes every id
		// non-folder-like, and duplicate entries change nothing because the first match returns.
		for(int i=0;i<Repository.FOLDER_LIKE_DATA_TYPES.length;i++)
			if(tabledata==Repository.FOLDER_LIKE_DATA_TYPES[i]) return true;
		return false;
	}
}
