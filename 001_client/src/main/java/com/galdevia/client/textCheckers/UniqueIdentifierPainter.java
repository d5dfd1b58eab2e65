/*
 * Paints highlights in the given colour, as a painter type instanceof checks can tell apart.
 */
package com.galdevia.client.textCheckers;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;

class UniqueIdentifierPainter extends DefaultHighlighter.DefaultHighlightPainter {

	public UniqueIdentifierPainter(Color c) {
		super(c);
	}
}
