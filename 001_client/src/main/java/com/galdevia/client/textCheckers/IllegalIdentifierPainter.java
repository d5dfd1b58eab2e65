/*
 * Painter type whose instances IllegalIdentifierChecker.removeHighlights picks out, so only
 * illegal-identifier highlights get removed.
 */
package com.galdevia.client.textCheckers;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;

class IllegalIdentifierPainter extends DefaultHighlighter.DefaultHighlightPainter {

	public IllegalIdentifierPainter(Color c) {
		super(c);
	}
}
