package com.galdevia.server.common.dataDeclarations;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

/**
 * Record named "Comment"; DATA_ID is the only field with both flags true, while USER_ID and
 * COMMENT_TIME have both false.
 */
public class CommentData extends DataObjectDeclaration 
	{
	
	public CommentData ()
		{
		super("Comment");
		}
	
	protected void declareFields ()
		{
		declareDataField(Repository.DATA_ID, true, true); 										// Unique ID
		declareDataField(Repository.COMMENT_TEXT, false, true);										// Actual comment text
		declareDataField(Repository.USER_ID, false, false);									// ID of user who wrote the comment
		declareDataField(Repository.USER_FULL_NAME, false, false);								// Full user name
		declareDataField(Repository.COMMENT_TIME, false, false);
		}
	}
