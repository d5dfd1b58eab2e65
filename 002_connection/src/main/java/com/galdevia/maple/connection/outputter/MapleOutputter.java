/*
 * Collects output entries from any thread in a shared list and hands them out as a copied
 * snapshot, clearing the list by default. The type constants run from debug 0 to exception 4.
 */
package com.galdevia.maple.connection.outputter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapleOutputter 
{
	public static final int OUTPUT_DEBUG = 0;
	public static final int OUTPUT_INFORMATION = 1;
	public static final int OUTPUT_WARNING = 2;
	public static final int OUTPUT_ERROR = 3;
	public static final int OUTPUT_EXCEPTION = 4;

	private List<MapleOutput> outputList = Collections.synchronizedList(new ArrayList<MapleOutput>());

	public synchronized void output(int type, String source, String messageText)
	{
		outputList.add(new MapleOutput(type, source, messageText));
	}
	
	public synchronized List<MapleOutput> fetchOutputList()
	{
		return fetchOutputList(true);
	}
	
	public synchronized List<MapleOutput> fetchOutputList(boolean clearList)
	{
		MapleOutput out;

		List<MapleOutput> outList = new ArrayList<MapleOutput>();
		
		// Locking the synchronized list itself makes copying and clearing one step for other code
		// that holds the list's lock.
		synchronized(outputList)
		{
			for (int i=0; i<outputList.size(); i++)
			{
				MapleOutput src = outputList.get(i);
				// Each entry is copied, so the caller gets new objects that are separate from the
				// list.
				out = new MapleOutput(src.getType(), src.getSource(), src.getMessageText());
				outList.add(out);
			}
			
			if (clearList)
			{
				outputList.clear();
			}
		}
		
		return outList;
	}
}
