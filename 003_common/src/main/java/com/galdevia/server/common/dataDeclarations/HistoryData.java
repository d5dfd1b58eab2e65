/*
 * Declares a "History" data object holding an event tied to a data id, with its type, text, user,
 * time and tag.
 */
package com.galdevia.server.common.dataDeclarations;

import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

public class HistoryData extends DataObjectDeclaration 
	{
	public HistoryData ()
		{
		super("History");
		}
	
	protected void declareFields ()
		{
		// HISTORY_ID is the only field with the first flag set; DATA_ID, event type and event text
		// set only the second.
		declareDataField(Repository.HISTORY_ID, true, true); 									// ID
		declareDataField(Repository.DATA_ID, false, true);
		declareDataField(Repository.COUNTRY_CODE, false, false);
		declareDataField(Repository.HISTORY_EVENT_TYPE, false, true);
		declareDataField(Repository.HISTORY_EVENT_TEXT, false, true);							// Event text
		declareDataField(Repository.USER_ID, false, false);
		declareDataField(Repository.HISTORY_EVENT_TIME, false, false);
		declareDataField(Repository.HISTORY_TAG, false, false);
		}
	}
