/*
 * A horizontal panel of flat icon buttons that relays each button's action event to one registered
 * listener, with the button still as the event source.
 */
package com.galdevia.client.menuAndToolbar;

import com.galdevia.client.guiComponents.MWFlatButton;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class MWToolBar extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	private ActionListener listner = null;
	
	public MWToolBar() {
		super();
		// Leading alignment with 4-pixel horizontal gaps and no vertical gap.
		setLayout(new FlowLayout(FlowLayout.LEADING, 4, 0));
	}
	
	public void addButton(ImageIcon icon, String actionCommand) {
		addButton(icon, actionCommand, null);
	}
	
	/**
	 * Each button sends its events to this panel rather than to the caller's listener, so a
	 * listener set later still receives clicks from buttons added earlier.
	 */
	public MWFlatButton addButton(ImageIcon icon, String actionCommand, String toolTipText) {
		MWFlatButton button = new MWFlatButton(icon);
		button.setActionCommand(actionCommand);
		if (toolTipText != null) {
			button.setToolTipText(toolTipText);
		}
		button.addActionListener(this);
		add(button);
		return button;
	}
	
	public void addSeparator() {
		JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
		separator.setPreferredSize(new Dimension(10, 20));
		add(separator);
	}
	
	public void removeButton(MWFlatButton button) {
		remove(button);
		// Re-validates so the remaining buttons are laid out again after the removal.
		validate();
	}
	
	/**
	 * Replaces any previous listener; only one is kept, and with none set clicks are dropped.
	 */
	public void addActionListener(ActionListener l) {
		listner = l;
	}

	public void actionPerformed(ActionEvent e) {
		if (listner != null) {
			listner.actionPerformed(e);
		}
	}
}
