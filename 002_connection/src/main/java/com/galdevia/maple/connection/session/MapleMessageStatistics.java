/*
 * Mutable tally for one message name, with its count, last time, last user and API flag. Instances
 * print and sort by name.
 */
package com.galdevia.maple.connection.session;

public class MapleMessageStatistics implements Comparable<MapleMessageStatistics>
{
    public String messageName;
    public long count;
    public String lastMessageTime;

	public String lastUser;
	public boolean apiMessage;

    public MapleMessageStatistics()
    {
		messageName = "";
    	count = 0;
    	lastMessageTime = "";
    	lastUser = "";
    	apiMessage = false;
    }
    
    @Override
    public String toString() 
    { 
        return messageName; 
    }

	@Override
	public int compareTo(MapleMessageStatistics c) 
	{
		// Ordering is case-sensitive String order on messageName, so "Zeta" sorts before "alpha".
		return toString().compareTo(c.toString());
	} 
}
