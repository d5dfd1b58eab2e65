/*
 * One output entry: its numeric type, source label and message text, set only in the constructor
 * and never changed afterwards.
 */
package com.galdevia.maple.connection.outputter;

public class MapleOutput 
{
	private int type;
	private String source;
	private String messageText;

	public MapleOutput(int type, String source, String messageText)
	{
		super();
		this.type = type;
		this.source = source;
		this.messageText = messageText;
	}

	public int getType() 
	{
		return type;
	}

	public String getSource() 
	{
		return source;
	}

	public String getMessageText() 
	{
		return messageText;
	}
}
