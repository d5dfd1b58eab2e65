package com.galdevia.client.guiComponents;

import com.galdevia.client.utils.GuiUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.MouseInputListener;

/**
 * Flat button is a JComponent which has an image for the normal state, one
 * for the roll over state and one for the disabled state. The image used for
 * normal state is the one provided by user while the ones for roll over and
 * disabled state are created at runtime from the original image. The roll
 * over image highlights the button on mouse over.
 *
 */
public class MWFlatButton extends JComponent implements MouseInputListener 
{
	private static final long serialVersionUID = 1L;
	private static final int INSET_X = 3;
	private static final int INSET_Y = 3;
	/**
	 * Only one listener is kept; addActionListener replaces it. mouseReleased calls it directly,
	 * so it must be set before an enabled button can be released.
	 */
	private ActionListener listner;
	private String actionCommand="MWFlatButton";
	private ImageIcon icon;
	private ImageIcon rollOverIcon;
	private ImageIcon disabledIcon;
	/**
	 * The image actually drawn. The shown code only ever assigns icon, rollOverIcon or
	 * disabledIcon to it.
	 */
	private ImageIcon paintIcon;
	private JLabel associatedLabel;
	private Color labelHighlightColor = Color.BLUE;
	private Color labelColor = Color.BLACK;
	
	private boolean pressed;
	private boolean selected;
	
	private boolean isToggleButton;

	/**
	 * Create a new MWFlatButton. The actionCommand of the action event will
	 * be "MWFlatButton" as default.
	 * 
	 * @param icon The icon of this button
	 */
	public MWFlatButton(ImageIcon icon)
	{
		this(icon, false);
	}
	
	/**
	 * Create a new MWFlatButton. The actionCommand of the action event will
	 * be "MWFlatButton" as default.
	 * 
	 * @param icon The icon of this button
	 * @param isToggleButton if this is set the click on this button switches the on/off state.
	 */
	public MWFlatButton(ImageIcon icon, boolean isToggleButton)
	{
		super();
		this.icon = icon;
		paintIcon = icon;
		this.isToggleButton = isToggleButton;

		pressed = false;
		associatedLabel = null;
		// create and set the roll over icon.
		createAndSetRolloverIcon();
		disabledIcon = GuiUtil.createDisabledIcon(icon);
		addMouseListener(this);
		addMouseMotionListener(this);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		if (enabled)
		{
			paintIcon = icon;
		}
		else
		{
			paintIcon = disabledIcon;
		}
		
		repaint();
	}
	public boolean isPressed()
	{
		return pressed;
	}
	public void setPressed(boolean pressed)
	{
		this.pressed = pressed;
		
		// A disabled button always shows the disabled icon, whatever its pressed state.
		if (pressed && isEnabled())
		{
			paintIcon = rollOverIcon;
		}
		else if (isEnabled())
		{
			paintIcon = icon;
		}
		else
		{
			paintIcon = disabledIcon;
		}
		
		repaint();
	}
	
	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
		
		if (selected && isEnabled())
		{
			paintIcon = rollOverIcon;
		}
		else if (isEnabled())
		{
			paintIcon = icon;
		}
		else
		{
			paintIcon = disabledIcon;
		}
		
		repaint();
	}

	protected void paintComponent(Graphics g) 
	{
		Image img = this.paintIcon.getImage();
		// Drawing goes through a copy of the Graphics, which is disposed afterwards, so nothing
		// set here affects later painting. The image is drawn at its own size, and the rollover
		// image is 6 px wider and taller than the normal one.
		Graphics g1 = g.create();
		Insets insets = this.getInsets();
		g1.drawImage(img, insets.left, insets.top, paintIcon.getIconWidth(), paintIcon.getIconHeight(), null);
		g1.dispose();
	}
	
	/**
	 * Sets the ActionListener, replacing any previous one. The listener will
	 * receive an ActionEvent when a MWFlatButton is released after a press.
	 * 
	 * @param listener all events are sent to this listener 
	 */
	public void addActionListener(ActionListener listener)
	{
		listner = listener;
	}
	/**
	 * Set the actionCommand of this MWFlatButton
	 * @param communand This string will be the action command of the event created
	 * on a button press
	 */
	public void setActionCommand(String communand)
	{
		actionCommand = communand;
	}
	
	/**
	 * Get the actionCommand of this MWFlatButton.
	 * 
	 * @return the current action Command.
	 */
	public String getActionCommand()
	{
		return actionCommand;
	}
	
	/**
	 * Get the label to highlight as soon the cursor is over the flat button. This is
	 * usually the word or description, which belongs to the button itself.
	 * 
	 * @return label to be highlighted .
	 */
	public JLabel getAssociatedLabel()
	{
		return associatedLabel;
	}

	/**
	 * Set the label to highlight as soon the cursor is over the flat button. This is
	 * usually the word or description, which belongs to the button itself.
	 * 
	 * @param associatedLabel label to be highlighted.
	 */
	public void setAssociatedLabel(JLabel associatedLabel)
	{
		this.associatedLabel = associatedLabel;
	}
	
	/**
	 * Set the highlight color of the associated label
	 * 
	 * @param labelHighlightColor Color of the label
	 */
	public void setLabelHighlightColor(Color labelHighlightColor)
	{
		this.labelHighlightColor = labelHighlightColor;
	}

	/**
	 * Set the default color of the associated label
	 * 
	 * @param defaultLabelColor Color of the label
	 */
	public void setLabelColor(Color defaultLabelColor)
	{
		this.labelColor = defaultLabelColor;
	}

	@Override
	public void mouseClicked(MouseEvent e) 
	{
	}

	@Override
	public void mouseEntered(MouseEvent e) 
	{
	}

	@Override
	public void mouseExited(MouseEvent e) 
	{
		// Toggle buttons keep their look when the mouse leaves.
		if (isToggleButton)
		{
		}
		else
		{
			// A selected button keeps its highlight. Clearing the press here means a release after
			// leaving the button fires no action.
			if (isEnabled() && !selected)
			{
				if (paintIcon != icon)
				{
					paintIcon = icon;
					
					if (associatedLabel!=null) associatedLabel.setForeground(labelColor);
					
					repaint();
				}
				setPressed(false);
			}
			pressed = false;
		}
	}

	@Override
	public void mousePressed(MouseEvent e) 
	{
		if (isToggleButton)
		{
			// A toggle button flips its pressed state on each press. On release it fires whenever
			// enabled, whichever state it is in.
			setPressed(!isPressed());
		}
		else
		{
			setPressed(true);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (isToggleButton)
		{
			if (isEnabled())
			{
				// create the action event.
				ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand());
				// fire the actionPerformed event of action listener.
				listner.actionPerformed(ae);
			}
		}
		else
		{
			// Fires only if the press started on this button and was not cancelled by leaving it.
			if (isPressed() && isEnabled())
			{
				// create the action event.
				ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand());
				// fire the actionPerformed event of action listener.
				listner.actionPerformed(ae);
			}
			setPressed(false);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) 
	{
		if (isToggleButton)
		{
		}
		else
		{
			// The highlight is set on mouse movement rather than on entry. The check skips
			// repainting on every move once the highlight is shown.
			if (isEnabled() && paintIcon != rollOverIcon) 
			{
				paintIcon = rollOverIcon;
				
				if (associatedLabel!=null) associatedLabel.setForeground(labelHighlightColor);
				
				repaint();
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) 
	{
	}
	
	/**
	 * Create the roll over icon at run-time according to the dimensions of the icon
	 * displayed for normal state. The icon image for normal state is drawn over a
	 * rounded, gradient-filled background which highlights the JComponent on
	 * mouse over. The image is then turned into an ImageIcon, which is set as the
	 * roll over icon for this JComponent.
	 */
	private void createAndSetRolloverIcon()
	{
		// Example: a 16x16 icon gives a 22x22 rollover image and a preferred size of 28x28.
		int width = icon.getIconWidth() + 2*INSET_X;
		int height = icon.getIconHeight() +2*INSET_Y;
		BufferedImage buffImg = new BufferedImage(width,height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = buffImg.createGraphics();
		
		GradientPaint gradientColor = new GradientPaint(0, 0, Color.white, 0, height-1, new Color(243,235,224));
		g2.setPaint(gradientColor);
		// Using width-1 and height-1 keeps the rounded shape, with its 8 px arcs, inside the
		// image.
		g2.fill(new RoundRectangle2D.Double(0, 0, width-1, height-1, 8, 8));
		
		gradientColor = new GradientPaint(0, 0, new Color(141,122,104), 0, height-1, new Color(171,152,133));
		g2.setPaint(gradientColor);
		
		// Antialiasing is turned on after the fill, so it applies only to the outline and the icon
		// drawn next.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2.drawRoundRect(0, 0, width-1, height-1, 8, 8);
		// The 3 px offset places the icon in the middle of the frame, with 3 px of background on
		// each side.
		g2.drawImage(icon.getImage(), INSET_X, INSET_Y, null);
		
		rollOverIcon = new ImageIcon(buffImg);
		
		this.setPreferredSize(new Dimension(width+2*INSET_X, height+2*INSET_Y));
		g2.dispose();
	}
}
