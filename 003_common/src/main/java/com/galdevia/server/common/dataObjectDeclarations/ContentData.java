/*
 * Declares the Content data object. It has two key fields, and the file name, MD5 checksum, active
 * revision and keep-history flags are also required. Revision number, description, size and
 * check-in details may be left empty.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class ContentData extends DataObjectDeclaration {

    public ContentData(){
        super("Content");
    }

    protected void declareFields() {

        // Both id and type are declared as keys, so the key of a content record spans two fields.
        declareDataField(Repository.CONTENT_ID, true, true);
        declareDataField(Repository.CONTENT_TYPE,true,true);
        declareDataField(Repository.CONTENT_REVISION_NUMBER,false,false);
        declareDataField(Repository.CONTENT_DESCRIPTION, false,false);
        declareDataField(Repository.CONTENT_FILE_NAME, false,true);
        declareDataField(Repository.CONTENT_FILE_SIZE, false,false);
        declareDataField(Repository.CONTENT_CHECKSUM_MD5, false,true);
        declareDataField(Repository.CONTENT_ACTIVE_REVISION, false, true);
        declareDataField(Repository.CONTENT_KEEP_REVISION_HISTORY, false, true);
        declareDataField(Repository.CONTENT_CHECKED_IN_BY, false, false);
        declareDataField(Repository.CONTENT_CHECKED_IN_DATE, false, false);
    }

}
