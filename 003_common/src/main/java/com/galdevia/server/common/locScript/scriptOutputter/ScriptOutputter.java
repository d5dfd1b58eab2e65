/*
 * Receives text printed by a script and can discard what was printed.
 */
package com.galdevia.server.common.locScript.scriptOutputter;

public interface ScriptOutputter {
	void printOutput(String text);
	void clearOutput();
}
