// Stand-in for the server (not the product's server): what a fresh store holds.
package com.galdevia.server.standin;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.systemRights.SystemRights;
import com.galdevia.server.common.utilities.StringEncrypter;
import com.galdevia.server.common.utilities.StringUtility;

import java.util.Map;
import java.util.TreeMap;

/**
 * A fresh store: the root administrator (name and password from the settings), the client rights
 * of every client type (SystemRights.initializeSystemRights), a few system languages, and the
 * root tree Domains folder -> a Domain -> Projects, Users and Groups folders, so a project can be
 * created at once.
 */
public final class Seed
{
	/** The passphrase every client site encrypts user passwords with. */
	public static final String PASSWORD_PASSPHRASE = "ENCRYPTION_PASSPHRASE";

	public static final String CLIENT_RIGHTS = "ClientRights";
	public static final String SYSTEM_LANGUAGE = "SystemLanguage";

	private static final String[][] SYSTEM_LANGUAGES = {
		{ "en", "US", "English" },
		{ "en", "GB", "English (United Kingdom)" },
		{ "de", "DE", "German" },
		{ "fr", "FR", "French" },
		{ "es", "ES", "Spanish" },
		{ "it", "IT", "Italian" },
	};

	private Seed()
	{
	}

	public static void seed(Store store, String rootUserName, String rootPassword)
	{
		store.begin();
		seedRootAccount(store, rootUserName, rootPassword);

		Map<?, ?>[] rights = SystemRights.initializeSystemRights();
		Table clientRights = store.table(CLIENT_RIGHTS);
		for (int clientType = 1; clientType < rights.length; clientType++)
		{
			Map<String, String> sorted = new TreeMap<String, String>();
			for (Map.Entry<?, ?> entry : rights[clientType].entrySet())
				sorted.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
			for (Map.Entry<String, String> entry : sorted.entrySet())
			{
				clientRights.insert(Table.row(Repository.CLIENT_TYPE.getName(), Integer.toString(clientType),
						Repository.CLIENT_RIGHTS_NAME.getName(), entry.getKey(),
						Repository.CLIENT_RIGHTS_IS_ENABLED.getName(), entry.getValue()));
			}
		}

		Table languages = store.table(SYSTEM_LANGUAGE);
		for (String[] language : SYSTEM_LANGUAGES)
		{
			languages.insert(Table.row(Repository.LANGUAGE_CODE.getName(), language[0], Repository.COUNTRY_CODE.getName(),
					language[1], Repository.SYSTEM_LANGUAGE_NAME.getName(), language[2]));
		}

		String root = Repository.ROOT_ADMIN_USER_ID;
		StoredObject domains = folder(store, Store.TREE_ROOT_ID, Repository.DATA_TYPE_ID_DOMAIN, 0, "Domains", "", root);
		StoredObject domain = store.create(null, Repository.DATA_TYPE_ID_DOMAIN, domains.getDataId(), "", "Default Domain",
				Repository.DATA_TYPE_ID_UNSPECIFIED, (short) 0, root);
		domain.set(Repository.DOMAIN_NAME.getName(), "Default Domain");
		domain.set(Repository.DOMAIN_DESCRIPTION.getName(), "Created by the stand-in server");
		folder(store, domain.getDataId(), Repository.DATA_TYPE_ID_PROJECT, 0, "Projects", "", root);
		folder(store, domain.getDataId(), Repository.DATA_TYPE_ID_USER, 0, "Users", "", root);
		folder(store, domain.getDataId(), Repository.DATA_TYPE_ID_GROUP, 0, "Groups", "", root);
		store.commit();
	}

	public static void seedRootAccount(Store store, String rootUserName, String rootPassword)
	{
		Map<String, String> account = store.getRootAccount();
		account.put("userName", rootUserName);
		account.put("password", encryptPassword(rootPassword));
		account.put("fullName", Repository.ROOT_ADMIN_USER_NAME);
	}

	/** A password as the client sends it: padded to the field length, then encrypted. */
	public static String encryptPassword(String password)
	{
		String padded = StringUtility.padText(password == null ? "" : password, Repository.USER_PASSWORD.getLength());
		return new StringEncrypter(PASSWORD_PASSPHRASE).encrypt(padded);
	}

	/** Creates a folder (type 9) holding children of the given type, with its snapshot filled. */
	public static StoredObject folder(Store store, String parentDataId, byte childrenDataTypeId, int folderSubType, String name,
			String projectId, String userId)
	{
		StoredObject folder = store.create(null, Repository.DATA_TYPE_ID_FOLDER, parentDataId, projectId, name,
				childrenDataTypeId, (short) 0, userId);
		folder.set(Repository.FOLDER_NAME.getName(), name);
		folder.set(Repository.FOLDER_SUB_TYPE.getName(), Integer.toString(folderSubType));
		folder.set(Repository.FOLDER_INHERIT_DEFAULT_VALUES.getName(), "false");
		folder.set(Repository.FOLDER_STATUS.getName(), "0");
		return folder;
	}
}
