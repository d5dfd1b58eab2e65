/*
 * Declares the "User" data object's twelve fields in declareFields through declareDataField, each
 * with two flags.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class UserData extends DataObjectDeclaration {
    
    public static final String KEY = "KEY_PLACEHOLDER";
    
	public UserData() {
		super("User");
	}

	@Override
	protected void declareFields() {
		// USER_ID alone sets the first flag; the second is true for the ID, name, password, full
		// name, the two password policy flags, root access and client type, and false for email,
		// description and the language and country codes.
		declareDataField(Repository.USER_ID, true, true);
		declareDataField(Repository.USER_NAME, false, true);
		declareDataField(Repository.USER_PASSWORD, false, true);
		declareDataField(Repository.USER_FULL_NAME, false, true);
		declareDataField(Repository.USER_EMAIL_ADDRESS, false, false);
		declareDataField(Repository.USER_DESCRIPTION, false, false);
		declareDataField(Repository.USER_PASS_MUST_CHANGE, false, true);
		declareDataField(Repository.USER_PASS_NEVER_EXPIRES, false, true);
		declareDataField(Repository.USER_HAS_ROOT_ACCESS, false, true);
		declareDataField(Repository.CLIENT_TYPE, false, true);
		declareDataField(Repository.LANGUAGE_CODE, false, false);
		declareDataField(Repository.COUNTRY_CODE, false, false);
	}

}
