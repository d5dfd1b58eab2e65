/*
 * Declares a "ProjectRelation" data object linking a project to a data item by id, type, server
 * and name.
 */
package com.galdevia.server.common.dataDeclarations;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

public class ProjectRelationData extends DataObjectDeclaration {

	public ProjectRelationData () {
		super("ProjectRelation");
	}	
	
	protected void declareFields () {
		
		// All five fields are declared with the first flag false and the second true.
		declareDataField(Repository.PROJECT_ID, false, true);
		declareDataField(Repository.DATA_ID, false, true);								// id
		declareDataField(Repository.DATA_TYPE_ID, false, true);
		declareDataField(Repository.SERVER_ID, false, true);
		declareDataField(Repository.DATA_NAME, false, true);							// Name
	}
}
