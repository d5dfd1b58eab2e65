/*
 * Paints a horizontal bar over a light gray track, filled to value's share of maxValue, with a
 * text label on top. The fill colour comes from a PBColorSelector, by default this component
 * itself, which gives green up to the maximum and red beyond it. When value exceeds maxValue, the
 * whole bar is filled and a darker overflow colour covers the leftmost share 1 - maxValue/value.
 */
package com.galdevia.client.guiComponents;

import com.galdevia.client.guiComponents.pbColorSelector.PBColorSelector;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class MWSimpleProgressBar extends JComponent implements PBColorSelector {
	private static final long serialVersionUID = 1L;

	protected static final Color COLOR_GREEN = new Color(0, 180, 0);
	protected static final Color COLOR_RED = new Color(250, 0, 0);
	protected static final Color COLOR_DARK_RED = new Color(100, 0, 0);

	private int maxValue = 0;
	private int value = 0;
	private int maxHeight = 0;
	private PBColorSelector colorSelector;
	private JLabel lblText;

	public MWSimpleProgressBar() {
		this(0, 0);
	}

	public MWSimpleProgressBar(int value, int maxValue) {
		this.maxValue = maxValue;
		this.value = value;
		// Its own setColor and setOverflowColor are used until setColorSelector replaces them.
		this.colorSelector = this;

		initializeGUI();
		repaint();
	}

	private void initializeGUI() {
		this.setLayout(null);

		lblText = new JLabel("");
		lblText.setOpaque(false);
		lblText.setHorizontalAlignment(SwingConstants.CENTER);
		lblText.setVerticalAlignment(SwingConstants.CENTER);
		lblText.putClientProperty("substancelaf.colorizationFactor", 1.0);
		this.add(lblText);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
		repaint();
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaximum(int maxValue) {
		this.maxValue = maxValue;
		repaint();
	}

	public void setString(String text) {
		lblText.setText(text);
		lblText.setBounds(0, 0, this.getWidth(), this.getHeight());
		repaint();
	}

	public void setString(String text, int x, int y) {
		lblText.setText(text);
		lblText.setBounds(0, 0, x, y);
		repaint();
	}

	public void setColorSelector(PBColorSelector colorSelector) {
		this.colorSelector = colorSelector;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	@Override
	protected void paintComponent(Graphics g) {
		int maxX = this.getWidth() - 1;
		int maxY = this.getHeight() - 1;

		// A width or height of exactly one pixel gives a zero extent, so nothing is painted.
		if (maxX == 0 || maxY == 0) {
			return;
		}

		// A positive maxHeight caps only the drawn bar height; the label still spans the whole
		// component.
		if (maxHeight > 0 && maxY > maxHeight) {
			maxY = maxHeight;
		}

		g.setColor(Color.LIGHT_GRAY);
		g.fill3DRect(0, 0, maxX, maxY, true);

		g.setColor(colorSelector.setColor(value, maxValue));

		// A zero value or zero maximum leaves just the gray track, which also keeps the divisions
		// below off a zero maxValue.
		if (value == 0 || maxValue == 0) {
			// Nothing to do
		} else if (value > maxValue) {
			g.fill3DRect(0, 0, maxX, maxY, true);
			// Example: value 150, maxValue 100, width 201 gives maxX 200, pct 1 - 100/150 ≈ 0.333
			// and 66 overflow pixels.
			Float pct = (float) 1 - (float) maxValue / (float) value;
			pct = (float) maxX * pct;
			int pixels = pct.intValue();
			g.setColor(colorSelector.setOverflowColor());
			g.fill3DRect(0, 0, pixels, maxY, true);
			lblText.setForeground(Color.WHITE);
		} else {
			// Example: value 30, maxValue 120, maxX 200 gives 0.25 × 200 = 50 filled pixels.
			Float pct = (float) value / (float) maxValue;
			pct = (float) maxX * pct;
			int pixels = pct.intValue();
			g.fill3DRect(0, 0, pixels, maxY, true);
			lblText.setForeground(Color.BLACK);
		}
		// Re-fitting the label on every paint overrides bounds given through setString(text, x,
		// y).
		lblText.setBounds(0, 0, this.getWidth(), this.getHeight());
	}

	@Override
	public Color setColor(int value, int maxValue) {

		if (value <= maxValue) {
			return COLOR_GREEN;
		} else {
			return COLOR_RED;
		}
	}

	@Override
	public Color setOverflowColor() {
		return COLOR_DARK_RED;
	}
}
