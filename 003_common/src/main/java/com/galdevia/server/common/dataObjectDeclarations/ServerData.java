/*
 * Declares the "Server" data object with four fields, each registered through declareDataField
 * with two flags.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class ServerData extends DataObjectDeclaration {

	public ServerData() {
		super("Server");
	}

	@Override
	protected void declareFields() {
		// Only SERVER_ID sets the first flag; all four fields set the second.
		declareDataField(Repository.SERVER_ID, true, true);
		declareDataField(Repository.SERVER_NAME, false, true);
		declareDataField(Repository.SERVER_PORT, false, true);
		declareDataField(Repository.SERVER_DESCRIPTION, false, true);
	}

}
