/*
 * Declares the field layout of the "Project" data object by registering fourteen Repository fields
 * with the superclass through declareDataField, each with two boolean flags.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class ProjectData extends DataObjectDeclaration {

	public ProjectData() {
		super("Project");
	}

	@Override
	protected void declareFields() {
		// PROJECT_ID is the only field here whose first flag is true; the second flag is true for
		// the ID, domain, name, load-fully, identifier-uniqueness, folder default status and
		// retranslation option fields.
		declareDataField(Repository.PROJECT_ID, true, true);
		declareDataField(Repository.DOMAIN_ID, false, true);
		declareDataField(Repository.PROJECT_NAME, false, true);
		declareDataField(Repository.PROJECT_DESCRIPTION, false, false);
		declareDataField(Repository.PROJECT_LOAD_FULLY, false, true);
		declareDataField(Repository.PROJECT_CREATION_DATE, false, false);
		declareDataField(Repository.PROJECT_STRING_IDENTIFIER_NAME_RULE, false, false);
		declareDataField(Repository.PROJECT_FOLDER_NAME_RULE, false, false);
		declareDataField(Repository.PROJECT_STRING_IDENTIFIER_MUST_BE_UNIQUE, false, true);
		declareDataField(Repository.PROJECT_STRING_FOLDER_DEFAULT_STATUS, false, true);
		declareDataField(Repository.PROJECT_RETRANSLATION_OPTION, false, true);
		declareDataField(Repository.PROJECT_TM_ENABLED, false, false);
		declareDataField(Repository.PROJECT_TM_MATCH_TRANSLATION_STATUS, false, false);
		declareDataField(Repository.PROJECT_TM_MATCHING_TYPE, false, false);
	}

}
