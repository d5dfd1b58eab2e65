/*
 * Reads an input stream line by line on its own thread and echoes each line to standard output,
 * prefixed with the type label and ">". The same prefixed line and a newline are appended to an
 * accumulated string. A read error is printed and ends the loop. getText returns whatever has been
 * collected.
 */
package com.galdevia.server.common.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamGobbler extends Thread
{
    private InputStream is;
    private String type;
    private String text;

    public StreamGobbler(InputStream is, String type)
    {
        this.is = is;
        this.type = type;
        this.text="";
    }

    public void run()
    {
        try
        {
        	InputStreamReader isr = new InputStreamReader(is);
        	BufferedReader br = new BufferedReader(isr);
        	String line=null;
        	while ( (line = br.readLine()) != null)
        	{
        	    final String outputLine=type+">"+line;
        		System.out.println(outputLine);
        		this.text+=outputLine+"\n";
        	}
        }
        catch (IOException ioe)
        {
        	ioe.printStackTrace();
        }
    }
    
    public String getText()
    {
    	return this.text;
    }
}
