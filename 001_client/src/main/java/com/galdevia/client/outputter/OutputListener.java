/*
 * Receives debug text, tagged results and message-box requests relayed by Outputter.
 */
package com.galdevia.client.outputter;

public interface OutputListener {
	public void outputDebug(String text);
	public void outputResult(String type, String source, String text);
	public void outputMessageBox(String title, String text);
}
