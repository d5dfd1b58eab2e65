/*
 * Paints a background image anchored to the bottom-right corner of a panel, beneath whatever the
 * panel itself paints.
 */
package com.galdevia.client.views.centerViews.general;

import com.galdevia.client.resources.ResourceManager;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 *
 * Panel with background image.
 *
 *
 */
public class BGPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    ImageIcon icon = ResourceManager.getResource(ResourceManager.RES_BACKGROUND);

    /**
     * Constructor.
     * @param layout The layout manager used for this panel
     */
    public BGPanel(LayoutManager layout)
    {
        super(layout, true);

    }

    protected void paintComponent(Graphics g)
    {

        Dimension d = getSize();
        int iconWidth = icon.getIconWidth();
        int iconHeight = icon.getIconHeight();
        // Example: an 800 by 600 panel with a 200 by 100 image draws it at (600, 500); when the
        // image is larger than the panel, the offset is clamped to 0 so it starts at the left or
        // top edge.
        int x = (d.width - iconWidth);
        x = x < 0 ? 0 : x;
        int y = (d.height - iconHeight);
        y = y < 0 ? 0 : y;
        g.drawImage(icon.getImage(), x, y, null);

        // Superclass painting follows the image, so anything it draws lies over it.
        super.paintComponent(g);
    }
}
