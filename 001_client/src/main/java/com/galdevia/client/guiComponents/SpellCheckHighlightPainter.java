package com.galdevia.client.guiComponents;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Marks misspelled words and script syntax errors with a red wavy line under the text instead of
 * filling the background. A distinct class, so these highlights can be found with instanceof.
 */
public class SpellCheckHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {

	public SpellCheckHighlightPainter() {
		super(Color.RED);
	}

	@Override
	public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c, View view) {
		Rectangle r;

		if (offs0 == view.getStartOffset() && offs1 == view.getEndOffset()) {
			// The whole view is highlighted.
			r = bounds.getBounds();
		}
		else {
			try {
				Shape shape = view.modelToView(offs0, Position.Bias.Forward, offs1, Position.Bias.Backward, bounds);
				r = shape.getBounds();
			} catch (BadLocationException e) {
				return null;
			}
		}

		g.setColor(getColor());

		// A zigzag of 2 pixels height and 4 pixels period along the bottom of the text.
		int bottom = r.y + r.height - 1;
		int end = r.x + r.width;
		for (int x = r.x; x < end; x += 4) {
			g.drawLine(x, bottom, Math.min(x + 2, end), bottom - 2);
			if (x + 2 < end) {
				g.drawLine(x + 2, bottom - 2, Math.min(x + 4, end), bottom);
			}
		}

		return r;
	}
}
