/*
 * Draws a one-line text progress bar on standard output, redrawn over the same line with a
 * carriage return. Callers first call initializeProgress to store the label, width and maximum,
 * then increaseProgress once per step, and finally finalizeProgress to replace the bar with a
 * closing text.
 */
package com.galdevia.server.common.utilities;

public class ConsoleProgressBar {
	private int progressLength = 0;
	private int progressMaxValue = 0;
	private int progressCurrentValue = 0;
	private String progressLabel = "";

	public static final String ANSI_RESET = "\u001B[0m";
	public static final String ANSI_BLACK = "\u001B[30m";
	public static final String ANSI_RED = "\u001B[31m";
	public static final String ANSI_GREEN = "\u001B[32m";
	public static final String ANSI_YELLOW = "\u001B[33m";
	public static final String ANSI_BLUE = "\u001B[34m";
	public static final String ANSI_PURPLE = "\u001B[35m";
	public static final String ANSI_CYAN = "\u001B[36m";
	public static final String ANSI_WHITE = "\u001B[37m";

	public void initializeProgress(String progressLabel, int progressLength, int progressMaxValue) {
		this.progressLabel = progressLabel;
		this.progressLength = progressLength;
		this.progressMaxValue = progressMaxValue;
		this.progressCurrentValue = 0;
	}

	public void finalizeProgress(String text) {
		printProgress(progressLabel, progressLength, 0, progressMaxValue, text);
	}

	public void increaseProgress() {
		// The post-increment draws the value from before the step, so the first call shows 0.
		printProgress(progressLabel, progressLength, progressCurrentValue++, progressMaxValue);
	}

	public void printProgress(String label, int progressLength, int current, final int max) {
		printProgress(label, progressLength, current, max, null);
	}

	public void printProgress(String label, int progressLength, int current, final int max, String text) {
		StringBuffer progress = new StringBuffer();
		text = (text != null ? text : "");
		label = (label != null ? label : "");
		// Clamping keeps the bar from overflowing; a max of zero gives 0/0, which is NaN and casts
		// to 0, so the bar stays empty.
		current = (current > max ? max : current);
		double factor = ((double) current / (double) max);
		// Example: width 20, current 5 and max 10 give a factor of 0.5, 10 filled cells and 50
		// percent.
		int currentLength = (int) (progressLength * factor);
		int percentage = (int) (factor * 100D);
		// Any non-empty text forces 100 percent and replaces the cells, which is why
		// finalizeProgress can pass 0 as current.
		if (!"".equals(text)) {
			percentage = 100;
		}

		if ("".equals(label)) {
			progress.append("\r(" + percentage + "%)[");
		} else {
			progress.append("\r" + label + ": (" + percentage + "%)[");
		}

		if ("".equals(text)) {
			for (int i = 0; i < progressLength; i++) {
				if (i < currentLength) {
					progress.append("=");
				} else {
					progress.append(" ");
				}
			}
		} else {
			progress.append(text);
		}
		progress.append("]");
		System.out.print(progress.toString());
	}
}
