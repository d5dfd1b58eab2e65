package com.galdevia.client.viewContainer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tab header with the view's icon, the tab's title and a small button that closes the view. The
 * title is read from the tabbed pane on every paint, so setTitleAt still changes it. Closing goes
 * through ViewContainer.removeView, so the view can refuse to close.
 */
public class TabCloseButton extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private ViewContainer container;

	public TabCloseButton(ViewContainer container, ImageIcon icon)
	{
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		this.container = container;
		setOpaque(false);

		JLabel lblTitle = new JLabel()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public String getText()
			{
				int index = getTabIndex();
				return index != -1 ? getTabbedPane().getTitleAt(index) : null;
			}
		};
		lblTitle.setIcon(icon);
		lblTitle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		add(lblTitle);

		JButton btnClose = new CloseButton();
		btnClose.addActionListener(this);
		add(btnClose);
	}

	private JTabbedPane getTabbedPane()
	{
		return container.getTabbedPane();
	}

	/**
	 * -1 while this header is not set on a tab, as during construction.
	 */
	private int getTabIndex()
	{
		return getTabbedPane().indexOfTabComponent(this);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		int index = getTabIndex();
		if (index != -1)
		{
			container.removeView(index);
		}
	}

	/**
	 * Small flat button painted as a cross; its border shows while the mouse is over it.
	 */
	private class CloseButton extends JButton
	{
		private static final long serialVersionUID = 1L;

		private static final int SIZE = 16;

		public CloseButton()
		{
			setPreferredSize(new Dimension(SIZE, SIZE));
			setToolTipText("Close");
			setContentAreaFilled(false);
			setFocusable(false);
			setBorder(BorderFactory.createEtchedBorder());
			setBorderPainted(false);
			setRolloverEnabled(true);
			getModel().addChangeListener(e -> setBorderPainted(getModel().isRollover()));
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g.create();
			// Pressing shifts the cross by one pixel.
			if (getModel().isPressed())
			{
				g2.translate(1, 1);
			}
			g2.setStroke(new BasicStroke(2));
			g2.setColor(getModel().isRollover() ? Color.RED : Color.DARK_GRAY);
			int delta = 5;
			g2.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
			g2.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
			g2.dispose();
		}
	}
}
