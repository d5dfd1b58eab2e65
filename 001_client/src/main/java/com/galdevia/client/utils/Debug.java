/*
 * Holds a process-wide debug flag. output always forwards to the ApplicationEngine debug printer
 * and also to the desktop debug view only in debug mode, while sleep pauses the calling thread
 * only in debug mode.
 */
package com.galdevia.client.utils;

import com.galdevia.client.ApplicationEngine;

public final class Debug
{
    private static boolean debug=false;

	public static final int PROPERTY_BYTES_RECEIVED=1;//amount of interface bytes received, before uncompression
	public static final int PROPERTY_BYTES_RECEIVED_UNCOMP=2;
	public static final int PROPERTY_BYTES_SENT=3;
	public static final int PROPERTY_BYTES_SENT_UNCOMP=4;

	public static void output(String source,String text)
	{
            ApplicationEngine.printDebugText(source,text);
            if(debug)
            {
            	ApplicationEngine.getDesktop().outputDebug(text);
            }
	}

    public static void sleep(long millis)
    {
        if(debug)
        {
            try {
                // An interrupt is printed and swallowed, and the thread's interrupt flag stays
                // cleared.
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isDebugMode()
    {
        return debug;
    }
    
    public static void setDebugMode(boolean dbgMode)
    {
        debug = dbgMode;
    }
}
