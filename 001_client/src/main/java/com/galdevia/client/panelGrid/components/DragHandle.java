/*
 * Paints a grip texture of staggered dots in shades derived from the parent's background, with
 * DARK_GRAY used when there is no parent. Dots sit every 6 px across and 3 px down, odd rows are
 * shifted 3 px, and each dot is a dark 2x2 rectangle with a brighter one offset one pixel
 * diagonally.
 */
package com.galdevia.client.panelGrid.components;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.JComponent;

public class DragHandle extends JComponent
{

	private static final long serialVersionUID = 1L;

	public DragHandle() {
	}

	@Override
	protected void paintComponent(Graphics g) {
		int maxX = getWidth();
		int maxY = getHeight();
		if (maxX == 0 || maxY == 0) {
			return;
		}

		Container parent = getParent();
		Color parentColor = parent != null ? parent.getBackground() : Color.DARK_GRAY;
		Color darkColor = parentColor.darker();
		Color brighterColor = parentColor.brighter();

		int numDragRows = maxY / 3;
		int numDragCols = maxX / 6;

		int y = 0;
		int x = 0;

		// Because the loops use <=, one extra column is drawn. A width of 20 gives 20/6 = 3, so
		// four columns at x 0, 6, 12 and 18.
		for (int c = 0; c <= numDragCols; c++) {
			for (int r = 0; r <= numDragRows; r++) {
				int offsetX = (r & 1) == 1 ? 3 : 0;
				g.setColor(darkColor);
				g.drawRect(offsetX + x, y, 1, 1);
				g.setColor(brighterColor);
				g.drawRect(offsetX + x + 1, y + 1, 1, 1);
				y += 3;
			}
			x += 6;
			y = 0;
		}
	}

}
