/*
 * Buffers printed script output in memory; getOutputString returns everything printed since
 * construction or the last clearOutput.
 */
package com.galdevia.server.common.locScript.scriptOutputter;

public class DefaultScriptOutputter implements ScriptOutputter {

	private StringBuffer output = new StringBuffer();

	@Override
	public void printOutput(String text) {
		output.append(text);
	}

	@Override
	public void clearOutput() {
		output = new StringBuffer();
	}

	public String getOutputString() {
		return output.toString();
	}
}
