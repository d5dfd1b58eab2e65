/*
 * Holds one build-file template's declaration and, once syntaxCheckScripts has run, the script
 * contexts and variable sets produced by checking its scripts. The scripts are checked in nesting
 * order: the file header with the file variables yields the file context, the folder header inside
 * it yields the folder context, and the string script inside that yields the string context.
 * Footers and the file name template are then checked in the contexts already built. Until
 * syntaxCheckScripts is called, the three context getters and getBuildGeneratorVariables return
 * null.
 */
package com.galdevia.server.common.buildGenerator;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.general.Context;

import java.util.List;

public class BuildGeneratorFileTemplate
{
	protected DataObjectDeclaration data;
	protected Context fileContext = null;
	protected Context folderContext = null;
	protected Context stringContext = null;
	protected BuildGeneratorVariables buildGeneratorVariables = null;
	protected String projectId;

	public BuildGeneratorFileTemplate(String projectId, DataObjectDeclaration data)
	{
		this.projectId = projectId;
		this.data = data;
	}

	public DataObjectDeclaration getDataObjectDeclaration()
	{
		return data;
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

	/**
	 * Each call rebuilds the variables and all three contexts, so the getters reflect only the
	 * most recent check.
	 */
	public boolean syntaxCheckScripts(LocScriptParser scriptParser, List<DataObjectDeclaration> languages, List<DataObjectDeclaration> customFields)
	{
		boolean noError = true;

		boolean isLanguageTemplate = data.getValueBool(Repository.BUILD_FILE_PER_LANGUAGE);
		String fileNameTemplate = data.getValue(Repository.BUILD_FILE_NAME_TEMPLATE);
		String fileHeaderScript = data.getValue(Repository.BUILD_FILE_HEADER_TEXT);
		String fileFooterScript = data.getValue(Repository.BUILD_FILE_FOOTER_TEXT);
		String folderHeaderScript = data.getValue(Repository.BUILD_FILE_FOLDER_SECTION_HEADER_TEXT);
		String folderFooterScript = data.getValue(Repository.BUILD_FILE_FOLDER_SECTION_FOOTER_TEXT);
		String stringTextScript = data.getValue(Repository.BUILD_FILE_STRING_TEXT);

		// Language columns are offered to the string scripts only when one file is not generated
		// per language, so the argument is the inverse of the per-language flag.
		buildGeneratorVariables = new BuildGeneratorVariables(projectId, languages, customFields, !isLanguageTemplate);

		// check header
		noError &= scriptParser.syntaxCheckScript(fileHeaderScript, buildGeneratorVariables.getFileVariables(), true);
		// The parser's context is read right after each check, because the next check is nested
		// inside it; reordering these steps would chain a script onto the wrong scope.
		fileContext = scriptParser.getContext();

		// check folder header
		noError &= scriptParser.syntaxCheckScript(folderHeaderScript, fileContext, buildGeneratorVariables.getFolderVariables(), true);
		folderContext = scriptParser.getContext();

		// check string
		noError &= scriptParser.syntaxCheckScript(stringTextScript, folderContext, buildGeneratorVariables.getStringVariables(), true);
		stringContext = scriptParser.getContext();

		// check folder footer
		noError &= scriptParser.syntaxCheckScriptInExistingContext(folderFooterScript, folderContext, true);

		// check footer
		noError &= scriptParser.syntaxCheckScriptInExistingContext(fileFooterScript, fileContext, true);

		// check file name template
		noError &= scriptParser.syntaxCheckScriptInExistingContext(fileNameTemplate, fileContext, true);

		// The &= operator does not short-circuit, so every script is checked and reported even
		// after an earlier one fails.
		return noError;
	}
}
