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
	 * Sort type codes. getDefaultSortType returns them as a byte, which compiles only because they
	 * are final int constants that fit in a byte. Keep them constant and within -128..127.
	 */
	public static final int SORT_DATA_TYPE_USE_DEFAULT=0;
	public static final int SORT_DATA_TYPE_BY_NAME=1;
	public static final int SORT_DATA_TYPE_BY_DATE=2;
	public static final int SORT_DATA_TYPE_BY_ORDER=3;
	public static final int SORT_DATA_TYPE_BY_NAME_NOT_CASE_SENSITIVE=4;

	/**
	 * Sort direction codes, a separate set from the sort type codes above. Both sets start at 0,
	 * so a value of 0 alone does not say which set it belongs to.
	 */
	public static final int SORT_ASCENDING=0;
	public static final int SORT_DESCENDING=1;
	
	/**
	 * One generator is shared by every call to generateDataObjectGUID in the process.
	 */
	private static GUIDGenerator guidGenerator=new GUIDGenerator();

	/** Generates a GUID string for identifying different data objects.
	 * 
	 */
	public static String generateDataObjectGUID()
	{
		return guidGenerator.generateGUID(false);
	}

	/** Create a data object.
	 * 
	 * @param tabledata type id of the data object
	 * @return DataObjectDeclaration
	 */
	public static DataObjectDeclaration createObjectDeclaration(byte tabledata)
	{
		// Each call returns a new instance. The recognized type ids are 1-6, 8-18, 21-26 and
		// 50-56. Any other value, such as 7, 19, 20 or 27, returns null, so callers must check the
		// result. The same id list is repeated in every method of this class, so a new type has to
		// be added to all of them. Otherwise it falls through to each method's else branch.
		if(tabledata==15)
		{
			return new TranslationData();
		}
		else if(tabledata==6)
		{
			return new StringData();
		}
		else if(tabledata==14)
		{
			return new CustomFieldData();
		}
		else if(tabledata==1)
		{
			return new UserData();			
		}
		else if(tabledata==2)
		{
			return new GroupData();
		}
		else if(tabledata==3)
		{
			return new ProjectData();
		}
		else if(tabledata==4)
		{
			return new DomainData();
		}
		else if(tabledata==5)
		{
			return new LanguageData();
		}
		else if(tabledata==9)
		{
			return new FolderData();
		}
		else if(tabledata==11)
		{
			return new ServerData();
		}
		else if(tabledata==13)
		{
			return new FontData();
		}
		else if(tabledata==12)
		{
			return new SubtitleData();
		}
		else if(tabledata==8)
		{
			return new ExportTemplateData();
		}
		else if(tabledata==16)
		{
			return new TranslationExportData();
		}
		else if(tabledata==10)
		{
			return new FunctionData();
		}
		else if(tabledata==17)
		{
			return new BuildGeneratorData();
		}
		else if(tabledata==18)
		{
			return new BuildFileTemplateData();
		}
		else if(tabledata==21)
		{
			return new DialogueCharacterData();
		}
		else if(tabledata==26)
		{
			return new StringTypeData();
		}
		else if(tabledata==23)
		{
			return new AudioEffectData();
		}
		else if(tabledata==22)
		{
			return new AudioEffectChainData();
		}
		else if(tabledata==24)
		{
			return new ContentData();
		}
		else if(tabledata==25)
		{
			return new ViewTemplateData();
		}
		else if(tabledata==50)
		{
			return new ModuleAudioData();
		}
		else if(tabledata==51)
		{
			return new ModuleBuildData();
		}
		else if(tabledata==52)
		{
			return new ModuleContentData();
		}
		else if(tabledata==53)
		{
			return new ModuleDialogueData();
		}
		else if(tabledata==54)
		{
			return new ModuleGeneralData();
		}
		else if(tabledata==55)
		{
			return new ModuleStatisticsData();
		}
		else if(tabledata==56)
		{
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
		// Returns the class name without its "Data" suffix; for example, 21 gives
		// "DialogueCharacter" for DialogueCharacterData. Unknown ids give null.
		if(tabledata==15)
		{
			return "Translation";
		}
		else if(tabledata==6)
		{
			return "String";
		}
		else if(tabledata==14)
		{
			return "CustomField";
		}
		else if(tabledata==1)
		{
			return "User";			
		}
		else if(tabledata==2)
		{
			return "Group";
		}
		else if(tabledata==3)
		{
			return "Project";
		}
		else if(tabledata==4)
		{
			return "Domain";
		}
		else if(tabledata==5)
		{
			return "Language";
		}
		else if(tabledata==9)
		{
			return "Folder";
		}
		else if(tabledata==11)
		{
			return "Server";
		}
		else if(tabledata==13)
		{
			return "Font";
		}
		else if(tabledata==12)
		{
			return "Subtitle";
		}
		else if(tabledata==8)
		{
			return "ExportTemplate";
		}
		else if(tabledata==16)
		{
			return "TranslationExport";
		}
		else if(tabledata==10)
		{
			return "Function";
		}
		else if(tabledata==17)
		{
			return "BuildGenerator";
		}
		else if(tabledata==18)
		{
			return "BuildFileTemplate";
		}
		else if(tabledata==21)
		{
			return "DialogueCharacter";
		}
		else if(tabledata==26)
		{
			return "StringType";
		}
		else if(tabledata==23)
		{
			return "AudioEffect";
		}
		else if(tabledata==22)
		{
			return "AudioEffectChain";
		}
		else if(tabledata==24)
		{
			return "Content";
		}
		else if(tabledata==25)
		{
			return "ViewTemplate";
		}
		else if(tabledata==50)
		{
			return "ModuleAudio";
		}
		else if(tabledata==51)
		{
			return "ModuleBuild";
		}
		else if(tabledata==52)
		{
			return "ModuleContent";
		}
		else if(tabledata==53)
		{
			return "ModuleDialogue";
		}
		else if(tabledata==54)
		{
			return "ModuleGeneral";
		}
		else if(tabledata==55)
		{
			return "ModuleStatistics";
		}
		else if(tabledata==56)
		{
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
		// Returns the id column name from the matching Repository field, or null for unknown ids.
		// Some field names differ from the type name: 18 maps to BUILD_FILE_ID and 25 to
		// VIEW_TEMPLATE_DATA_ID.
		if(tabledata==15)
		{
			return Repository.TRANSLATION_ID.getName();
		}
		else if(tabledata==6)
		{
			return Repository.STRING_ID.getName();
		}
		else if(tabledata==14)
		{
			return Repository.CUSTOM_ID.getName();
		}
		else if(tabledata==1)
		{
			return Repository.USER_ID.getName();			
		}
		else if(tabledata==2)
		{
			return Repository.GROUP_ID.getName();
		}
		else if(tabledata==3)
		{
			return Repository.PROJECT_ID.getName();
		}
		else if(tabledata==4)
		{
			return Repository.DOMAIN_ID.getName();
		}
		else if(tabledata==5)
		{
			return Repository.LANGUAGE_ID.getName();
		}
		else if(tabledata==9)
		{
			return Repository.FOLDER_ID.getName();
		}
		else if(tabledata==11)
		{
			return Repository.SERVER_ID.getName();
		}
		else if(tabledata==13)
		{
			return Repository.FONT_ID.getName();
		}
		else if(tabledata==12)
		{
			return Repository.SUBTITLE_ID.getName();
		}
		else if(tabledata==8)
		{
			return Repository.EXPORT_TEMPLATE_ID.getName();
		}
		else if(tabledata==16)
		{
			return Repository.TRANSLATION_EXPORT_ID.getName();
		}
		else if(tabledata==10)
		{
			return Repository.FUNCTION_ID.getName();
		}
		else if(tabledata==17)
		{
			return Repository.BUILD_GENERATOR_ID.getName();
		}
		else if(tabledata==18)
		{
			return Repository.BUILD_FILE_ID.getName();
		}
		else if(tabledata==21)
		{
			return Repository.DIALOGUE_CHARACTER_ID.getName();
		}
		else if(tabledata==26)
		{
			return Repository.STRING_TYPE_ID.getName();
		}
		else if(tabledata==23)
		{
			return Repository.AUDIO_EFFECT_ID.getName();
		}
		else if(tabledata==22)
		{
			return Repository.AUDIO_EFFECT_CHAIN_ID.getName();
		}
		else if(tabledata==24)
		{
			return Repository.CONTENT_ID.getName();
		}
		else if(tabledata==25)
		{
			return Repository.VIEW_TEMPLATE_DATA_ID.getName();
		}
		else if(tabledata==50)
		{
			return Repository.MODULE_AUDIO_ID.getName();
		}
		else if(tabledata==51)
		{
			return Repository.MODULE_BUILD_ID.getName();
		}
		else if(tabledata==52)
		{
			return Repository.MODULE_CONTENT_ID.getName();
		}
		else if(tabledata==53)
		{
			return Repository.MODULE_DIALOGUE_ID.getName();
		}
		else if(tabledata==54)
		{
			return Repository.MODULE_GENERAL_ID.getName();
		}
		else if(tabledata==55)
		{
			return Repository.MODULE_STATISTICS_ID.getName();
		}
		else if(tabledata==56)
		{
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
		// The name field is not always called a name. Translations (15) use COUNTRY_CODE, users
		// (1) USER_FULL_NAME, strings (6) STRING_IDENTIFIER_NAME and content (24)
		// CONTENT_FILE_NAME. Unknown ids give null.
		if(tabledata==15)
		{
			return Repository.COUNTRY_CODE.getName();
		}
		else if(tabledata==6)
		{
			return Repository.STRING_IDENTIFIER_NAME.getName();
		}
		else if(tabledata==14)
		{
			return Repository.CUSTOM_FIELD_NAME.getName();
		}
		else if(tabledata==1)
		{
			return Repository.USER_FULL_NAME.getName();			
		}
		else if(tabledata==2)
		{
			return Repository.GROUP_NAME.getName();
		}
		else if(tabledata==3)
		{
			return Repository.PROJECT_NAME.getName();
		}
		else if(tabledata==4)
		{
			return Repository.DOMAIN_NAME.getName();
		}
		else if(tabledata==5)
		{
			return Repository.LANGUAGE_NAME.getName();
		}
		else if(tabledata==9)
		{
			return Repository.FOLDER_NAME.getName();
		}
		else if(tabledata==11)
		{
			return Repository.SERVER_NAME.getName();
		}
		else if(tabledata==13)
		{
			return Repository.FONT_NAME.getName();
		}
		else if(tabledata==12)
		{
			return Repository.SUBTITLE_NAME.getName();
		}
		else if(tabledata==8)
		{
			return Repository.EXPORT_TEMPLATE_NAME.getName();
		}
		else if(tabledata==16)
		{
			return Repository.TRANSLATION_EXPORT_NAME.getName();
		}
		else if(tabledata==10)
		{
			return Repository.FUNCTION_NAME.getName();
		}
		else if(tabledata==17)
		{
			return Repository.BUILD_GENERATOR_NAME.getName();
		}
		else if(tabledata==18)
		{
			return Repository.BUILD_FILE_NAME.getName();
		}
		else if(tabledata==21)
		{
			return Repository.DIALOGUE_CHARACTER_NAME.getName();
		}
		else if(tabledata==26)
		{
			return Repository.STRING_TYPE_NAME.getName();
		}
		else if(tabledata==23)
		{
			return Repository.AUDIO_EFFECT_NAME.getName();
		}
		else if(tabledata==22)
		{
			return Repository.AUDIO_EFFECT_CHAIN_NAME.getName();
		}
		else if(tabledata==24)
		{
			return Repository.CONTENT_FILE_NAME.getName();
		}
		else if(tabledata==25)
		{
			return Repository.VIEW_TEMPLATE_DATA_NAME.getName();
		}
		else if(tabledata==50)
		{
			return Repository.MODULE_AUDIO_NAME.getName();
		}
		else if(tabledata==51)
		{
			return Repository.MODULE_BUILD_NAME.getName();
		}
		else if(tabledata==52)
		{
			return Repository.MODULE_CONTENT_NAME.getName();
		}
		else if(tabledata==53)
		{
			return Repository.MODULE_DIALOGUE_NAME.getName();
		}
		else if(tabledata==54)
		{
			return Repository.MODULE_GENERAL_NAME.getName();
		}
		else if(tabledata==55)
		{
			return Repository.MODULE_STATISTICS_NAME.getName();
		}
		else if(tabledata==56)
		{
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
		// Only strings (6) default to SORT_DATA_TYPE_BY_ORDER. Every other id, including unknown
		// ones, gets SORT_DATA_TYPE_BY_NAME, so this never returns SORT_DATA_TYPE_USE_DEFAULT or
		// SORT_DATA_TYPE_BY_DATE. The explicit BY_NAME branches return the same value as the else
		// branch.
		if(tabledata==15)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==6)
		{
			return SORT_DATA_TYPE_BY_ORDER;
		}
		else if(tabledata==14)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==1)
		{
			return SORT_DATA_TYPE_BY_NAME;			
		}
		else if(tabledata==2)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==3)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==4)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==5)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==9)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==11)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==13)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==12)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==8)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==16)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==10)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==17)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==18)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==21)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==26)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==23)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==22)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==24)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==25)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==50)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==51)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==52)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==53)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==54)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==55)
		{
			return SORT_DATA_TYPE_BY_NAME;
		}
		else if(tabledata==56)
		{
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
		// Every known type except translations (15) requires a unique name under its parent. Both
		// 15 and unknown ids return false, so an unrecognized id is treated as not requiring
		// uniqueness.
		if(tabledata==15)
		{
			return false;
		}
		else if(tabledata==6)
		{
			return true;
		}
		else if(tabledata==14)
		{
			return true;
		}
		else if(tabledata==1)
		{
			return true;			
		}
		else if(tabledata==2)
		{
			return true;
		}
		else if(tabledata==3)
		{
			return true;
		}
		else if(tabledata==4)
		{
			return true;
		}
		else if(tabledata==5)
		{
			return true;
		}
		else if(tabledata==9)
		{
			return true;
		}
		else if(tabledata==11)
		{
			return true;
		}
		else if(tabledata==13)
		{
			return true;
		}
		else if(tabledata==12)
		{
			return true;
		}
		else if(tabledata==8)
		{
			return true;
		}
		else if(tabledata==16)
		{
			return true;
		}
		else if(tabledata==10)
		{
			return true;
		}
		else if(tabledata==17)
		{
			return true;
		}
		else if(tabledata==18)
		{
			return true;
		}
		else if(tabledata==21)
		{
			return true;
		}
		else if(tabledata==26)
		{
			return true;
		}
		else if(tabledata==23)
		{
			return true;
		}
		else if(tabledata==22)
		{
			return true;
		}
		else if(tabledata==24)
		{
			return true;
		}
		else if(tabledata==25)
		{
			return true;
		}
		else if(tabledata==50)
		{
			return true;
		}
		else if(tabledata==51)
		{
			return true;
		}
		else if(tabledata==52)
		{
			return true;
		}
		else if(tabledata==53)
		{
			return true;
		}
		else if(tabledata==54)
		{
			return true;
		}
		else if(tabledata==55)
		{
			return true;
		}
		else if(tabledata==56)
		{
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
		// Copying is supported only for folders (9), build generators (17) and build file
		// templates (18). Every other id, known or not, returns false.
		if(tabledata==15)
		{
			return false;
		}
		else if(tabledata==6)
		{
			return false;
		}
		else if(tabledata==14)
		{
			return false;
		}
		else if(tabledata==1)
		{
			return false;			
		}
		else if(tabledata==2)
		{
			return false;
		}
		else if(tabledata==3)
		{
			return false;
		}
		else if(tabledata==4)
		{
			return false;
		}
		else if(tabledata==5)
		{
			return false;
		}
		else if(tabledata==9)
		{
			return true;
		}
		else if(tabledata==11)
		{
			return false;
		}
		else if(tabledata==13)
		{
			return false;
		}
		else if(tabledata==12)
		{
			return false;
		}
		else if(tabledata==8)
		{
			return false;
		}
		else if(tabledata==16)
		{
			return false;
		}
		else if(tabledata==10)
		{
			return false;
		}
		else if(tabledata==17)
		{
			return true;
		}
		else if(tabledata==18)
		{
			return true;
		}
		else if(tabledata==21)
		{
			return false;
		}
		else if(tabledata==26)
		{
			return false;
		}
		else if(tabledata==23)
		{
			return false;
		}
		else if(tabledata==22)
		{
			return false;
		}
		else if(tabledata==24)
		{
			return false;
		}
		else if(tabledata==25)
		{
			return false;
		}
		else if(tabledata==50)
		{
			return false;
		}
		else if(tabledata==51)
		{
			return false;
		}
		else if(tabledata==52)
		{
			return false;
		}
		else if(tabledata==53)
		{
			return false;
		}
		else if(tabledata==54)
		{
			return false;
		}
		else if(tabledata==55)
		{
			return false;
		}
		else if(tabledata==56)
		{
			return false;
		}
		else
			return false;
	}
	
	/**
	 * Returns true only for groups (2). All other ids, including unknown ones, return false.
	 */
	public static boolean isDataManagerInterfaceSupported(byte tabledata)
	{
		if(tabledata==15)
		{
			return false;
		}
		else if(tabledata==6)
		{
			return false;
		}
		else if(tabledata==14)
		{
			return false;
		}
		else if(tabledata==1)
		{
			return false;			
		}
		else if(tabledata==2)
		{
			return true;
		}
		else if(tabledata==3)
		{
			return false;
		}
		else if(tabledata==4)
		{
			return false;
		}
		else if(tabledata==5)
		{
			return false;
		}
		else if(tabledata==9)
		{
			return false;
		}
		else if(tabledata==11)
		{
			return false;
		}
		else if(tabledata==13)
		{
			return false;
		}
		else if(tabledata==12)
		{
			return false;
		}
		else if(tabledata==8)
		{
			return false;
		}
		else if(tabledata==16)
		{
			return false;
		}
		else if(tabledata==10)
		{
			return false;
		}
		else if(tabledata==17)
		{
			return false;
		}
		else if(tabledata==18)
		{
			return false;
		}
		else if(tabledata==21)
		{
			return false;
		}
		else if(tabledata==26)
		{
			return false;
		}
		else if(tabledata==23)
		{
			return false;
		}
		else if(tabledata==22)
		{
			return false;
		}
		else if(tabledata==24)
		{
			return false;
		}
		else if(tabledata==25)
		{
			return false;
		}
		else if(tabledata==50)
		{
			return false;
		}
		else if(tabledata==51)
		{
			return false;
		}
		else if(tabledata==52)
		{
			return false;
		}
		else if(tabledata==53)
		{
			return false;
		}
		else if(tabledata==54)
		{
			return false;
		}
		else if(tabledata==55)
		{
			return false;
		}
		else if(tabledata==56)
		{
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
		// This is a linear scan of Repository.FOLDER_LIKE_DATA_TYPES. If that array is empty, no
		// id counts as folder-like.
		for(int i=0;i<Repository.FOLDER_LIKE_DATA_TYPES.length;i++)
			if(tabledata==Repository.FOLDER_LIKE_DATA_TYPES[i]) return true;
		return false;
	}
}
