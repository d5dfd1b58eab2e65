/*
 * A modal question dialog with custom option buttons that must be answered by clicking one, since
 * Escape and the window close button are both disabled. showDialog blocks until a button is chosen
 * and stores the chosen button's index, which getResult then returns.
 */
package com.galdevia.client.windowsChildWindows;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class OptionDialog {

	private int result;
	private String titleText;
	private String messageText;
	private Object[] options;
	private Component parentComponent;
	
	public OptionDialog(String titleText, String messageText, Component parentComponent, Object[] options) {
		
		this.parentComponent = parentComponent;
		this.titleText = titleText;
		this.messageText = messageText;
		this.options = options;
	}
	
	public void showDialog() {
		
		JOptionPane optionPane = new JOptionPane(messageText, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options);
		// Binding Escape to "none" in the focused-window input map means the option pane's own
		// Escape binding no longer closes the dialog.
		optionPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "none");
		JDialog dialog = optionPane.createDialog(parentComponent, titleText);
		dialog.setAlwaysOnTop(true);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.toFront();
		dialog.setFocusable(true);
		dialog.addKeyListener(new KeyListener() {
								public void keyPressed(KeyEvent e) {
									// Disable the escape key.
									if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
										e.consume();
									}
								}
								public void keyTyped(KeyEvent e) {}
								public void keyReleased(KeyEvent e) {}
		});
		// The dialog is modal, so this call returns only after a button has been clicked.
		dialog.setVisible(true);
		// Wait until a choice has been made....
		Object value = optionPane.getValue();
		dialog.dispose();
		// Default to the last option if the value matches none of the options.
		result = options.length - 1;
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals(value) == true) {
				result = i;
			}
		}
	}
	
	public int getResult() {
		return result;
	}
}
