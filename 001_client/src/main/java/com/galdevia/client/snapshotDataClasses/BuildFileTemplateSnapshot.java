/*
 * Exposes a build file template's settings, read as named data fields, and checks its scripts for
 * syntax. syntaxCheckScripts gathers the project's language and custom field declarations and
 * builds the generator variables from them. It then parses the scripts in nested contexts: the
 * file header opens the file context, the folder header runs within it, the string script within
 * the folder context, and footers and the file name template reuse the context of their level. The
 * stored contexts and variables stay null until that method has run, and their getters return
 * whatever the last run produced.
 */
package com.galdevia.client.snapshotDataClasses;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.buildGenerator.BuildGeneratorVariables;
import com.galdevia.server.common.dataObjectDeclarations.BuildFileTemplateData;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.utilities.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class BuildFileTemplateSnapshot extends SnapshotData
{
	/**
	 * Set only by syntaxCheckScripts; the file context is outermost, the folder context is nested
	 * in it, and the string context in the folder one.
	 */
	protected Context fileContext = null;
	protected Context folderContext = null;
	protected Context stringContext = null;

	/**
	 * Rebuilt on each syntaxCheckScripts call from the project's current languages and custom
	 * fields.
	 */
	protected BuildGeneratorVariables buildGeneratorVariables = null;

	public BuildFileTemplateSnapshot(DataObject dataObject)
	{
		super(dataObject, new BuildFileTemplateData());
	}

	public String getBuildFileTemplateName()
	{
		return dataObject.getDataName();
	}

	public String getFileNameTemplate()
	{
		return dataFields.getValue(Repository.BUILD_FILE_NAME_TEMPLATE.getName());
	}

	public String getFileHeaderScript()
	{
		return dataFields.getValue(Repository.BUILD_FILE_HEADER_TEXT.getName());
	}

	public String getFileFooterScript()
	{
		return dataFields.getValue(Repository.BUILD_FILE_FOOTER_TEXT.getName());
	}

	public String getFolderHeaderScript()
	{
		return dataFields.getValue(Repository.BUILD_FILE_FOLDER_SECTION_HEADER_TEXT.getName());
	}

	public String getFolderFooterScript()
	{
		return dataFields.getValue(Repository.BUILD_FILE_FOLDER_SECTION_FOOTER_TEXT.getName());
	}

	public String getStringScript()
	{
		return dataFields.getValue(Repository.BUILD_FILE_STRING_TEXT.getName());
	}

	public boolean isLanguageTemplate()
	{
		return dataFields.getDataField(Repository.BUILD_FILE_PER_LANGUAGE).getValueBool();
	}

	public String getFoldersToExport()
	{
		return dataFields.getValue(Repository.BUILD_FILE_FOLDERS_TO_EXPORT.getName());
	}

	public String getFoldersToAlwaysExport()
	{
		return dataFields.getValue(Repository.BUILD_FILE_FOLDERS_TO_ALWAYS_EXPORT.getName());
	}
	
	public List<String> getListOfFoldersToExport()
	{
		List<String> listOfFolders = null;
		// The stored value is a U+00A4-separated list of folders; a missing value gives a new
		// empty list.
		String foldersToExport = dataFields.getValue(Repository.BUILD_FILE_FOLDERS_TO_EXPORT.getName());
		if (foldersToExport != null)
		{
			listOfFolders = StringUtility.getSeparatedStringList(foldersToExport, '\u00a4');
		}
		else
		{
			listOfFolders = new ArrayList<String>();
		}

		return listOfFolders;
	}
	public List<String> getListOfFoldersToAlwaysExport()
	{
		List<String> listOfFolders = null;
		// Same splitting as getListOfFoldersToExport, applied to the always-export field.
		String foldersToExport = dataFields.getValue(Repository.BUILD_FILE_FOLDERS_TO_ALWAYS_EXPORT.getName());
		if (foldersToExport != null)
		{
			listOfFolders = StringUtility.getSeparatedStringList(foldersToExport, '\u00a4');
		}
		else
		{
			listOfFolders = new ArrayList<String>();
		}

		return listOfFolders;
	}


	
	
	
	public Context getFileContext()
	{
		return fileContext;
	}

	public Context getFolderContext()
	{
		return folderContext;
	}

	public Context getStringContext()
	{
		return stringContext;
	}

	public BuildGeneratorVariables getBuildGeneratorVariables()
	{
		return buildGeneratorVariables;
	}

	public boolean syntaxCheckScripts(LocScriptParser scriptParser)
	{
		boolean noError = true;
		Project project = ProjectManager.getProject(dataObject.getProjectId());

		List<DataObjectDeclaration> languages = new ArrayList<DataObjectDeclaration>();
		List<String> languageIds = project.getProjectLanguages();
		for (int i = 0; i < languageIds.size(); i++)
		{
			DataObject projectDataObject = DataController.getDataObject(languageIds.get(i));
			// Ids that DataController cannot resolve are skipped, so there may be fewer
			// declarations than ids in the project.
			if (projectDataObject != null)
			{
				DataObjectDeclaration data = projectDataObject.getSnapshotData().getDataObjectDeclaration();
				languages.add(data);
			}
		}

		List<DataObjectDeclaration> customFields = new ArrayList<DataObjectDeclaration>();
		List<String> customIds = project.getCustomFields();
		for (int i = 0; i < customIds.size(); i++)
		{
			DataObject customDataObject = DataController.getDataObject(customIds.get(i));
			if (customDataObject != null)
			{
				DataObjectDeclaration data = customDataObject.getSnapshotData().getDataObjectDeclaration();
				customFields.add(data);
			}
		}

		// The last argument is true when the template is not per-language.
		buildGeneratorVariables = new BuildGeneratorVariables(dataObject.getProjectId(), languages, customFields, !isLanguageTemplate());

		// &= does not short-circuit, so every script is checked even after an earlier one fails,
		// and the result is false if any check fails.
		noError &= scriptParser.syntaxCheckScript(getFileHeaderScript(), buildGeneratorVariables.getFileVariables(), true);
		// getContext is read right after each check, since the next check replaces it; the order
		// of these calls therefore decides which context each later script sees.
		fileContext = scriptParser.getContext();

		noError &= scriptParser.syntaxCheckScript(getFolderHeaderScript(), fileContext, buildGeneratorVariables.getFolderVariables(), true);
		folderContext = scriptParser.getContext();

		noError &= scriptParser.syntaxCheckScript(getStringScript(), folderContext, buildGeneratorVariables.getStringVariables(), true);
		stringContext = scriptParser.getContext();

		// Footers are checked in the context opened by their matching header, without adding new
		// variables.
		noError &= scriptParser.syntaxCheckScriptInExistingContext(getFolderFooterScript(), folderContext, true);
		noError &= scriptParser.syntaxCheckScriptInExistingContext(getFileFooterScript(), fileContext, true);

		// The file name template is checked against the file context rather than the folder or
		// string ones.
		noError &= scriptParser.syntaxCheckScriptInExistingContext(getFileNameTemplate(), fileContext, true);

		return noError;
	}

	@Override
	public boolean paste(DataObject targetDataObject, List<DataObject> copyBuffer)
	{
		// Pasting is delegated to the inherited serverPaste with fixed arguments.
		return serverPaste(targetDataObject, copyBuffer, true, null);
	}

}
