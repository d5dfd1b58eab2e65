/*
 * Serves as the base for modeless child dialogs of the desktop. It provides an OK/Cancel strip, a
 * changed-data flag shown in the title and on the OK button, and close handling that offers to
 * save unsaved changes. A static counter of open windows offsets each new window from the desktop
 * centre so the windows cascade. The constructor increments the counter and the private
 * closeWindow decrements it. OK calls saveData and closes if it returns true, while Cancel, the
 * title bar close button and Escape all go through closeWindow(true). Resize events feed the
 * Rescaler so registered components follow the window size.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

public class ChildWindow extends JDialog implements WindowListener, ActionListener, ComponentListener {
	protected static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance. It rises once per construction and falls only through the private
	 * closeWindow, which every closing path in this class uses.
	 */
	protected static int openFrameCount = 0;
	protected static final int xOffset = 10, yOffset = 10;	
	protected static final int ROW = 20;
	/**
	 * Used for the button positions, so it must be assigned before createBottomPanel runs.
	 */
	protected int defaultWidth;
	protected int defaultHeight;
	
	protected static final String ACTION_OK = "ok";	
	protected static final String ACTION_CANCEL = "cancel";
	
	protected boolean dataChanged = false;
	protected String windowTitle;
	protected Rescaler rescaler = new Rescaler();	
		
	protected JPanel pnlBottom;
	protected JButton btnOk = null;	
	protected JButton btnCancel = null;	
	

	public ChildWindow(String title, int defaultWidth, int defaultHeight) {		
		super(ApplicationEngine.getDesktop(), "", Dialog.ModalityType.MODELESS);	
		this.defaultWidth = defaultWidth;
		this.defaultHeight = defaultHeight;		
		openFrameCount++;
		windowTitle = title;
		setTitle(title);		
		setSize(defaultWidth, defaultHeight);
		Point location = ApplicationEngine.getDesktop().getCenterLocation();
		// The count is already incremented here. With three windows open, the newest appears 30
		// pixels right of and below the desktop centre.
		this.setLocation(location.x + xOffset * openFrameCount, location.y + yOffset * openFrameCount);
		// windowClosing then decides via closeWindow(true) whether the window actually goes away.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(this);
		addComponentListener(this);
		
		createBottomPanel();
		rescaler.rescaleComponents(this.getSize());
	}
	

	protected void createBottomPanel() {// Bottom panel
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 35));
	
		btnOk = new JButton();		
		// The buttons are right-aligned from the starting width. For example, a width of 400 puts
		// OK at x = 195 and Cancel at x = 290.
		btnOk.setBounds(defaultWidth - 205, 5, 90, 20);
		btnOk.setText(ApplicationEngine.getLocalText("BTN_OK"));
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));		
		rescaler.addComponent(btnOk, false, false, true, false, false);	
		pnlBottom.add(btnOk);
		
		getRootPane().setDefaultButton(btnOk);
		
		btnCancel = new JButton();		
		btnCancel.setBounds(defaultWidth - 110, 5, 90, 20);
		btnCancel.setText(ApplicationEngine.getLocalText("BTN_CANCEL"));
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnCancel);
		rescaler.addComponent(btnCancel, false, false, true, false, false);
	}

	
	public void setFrameIcon (ImageIcon icon) {		
		setIconImage(icon.getImage());
	}
	

	/**
	 * Saves the window contents and clears the changed flag.
	 * @return Always returns true
	 */
	public boolean saveData() {
		// Clearing the flag also drops the "* " title prefix and disables OK.
		setDataChanged(false);		
		return true;
	}
	
	
	/**
	 * Fills the window contents with data.
	 * @return Always returns true
	 */
	public boolean getData() {		
		return true;
	}
	
	
	public boolean isDataChanged() {
		return dataChanged;
	}
	
	
	/**
	 * OK is enabled only while there are unsaved changes. The title gets a "* " prefix while the
	 * flag is set.
	 */
	public void setDataChanged(boolean state) {
		if (state) {
			setTitle("* " + windowTitle);
			dataChanged = true;
			if (btnOk != null) {
				btnOk.setEnabled(true);
			}
		} else {
			setTitle(windowTitle);
			dataChanged = false;
			if (btnOk != null) {
				btnOk.setEnabled(false);
			}
		}		
	}
	

	/**
	 * The window stays on top only while it is focused and is released again in windowDeactivated,
	 * so an inactive child window does not cover other windows.
	 */
	public void windowActivated(WindowEvent e) {
		if (isFocused()) {
			setAlwaysOnTop(true);
		}
	}

	public void windowDeactivated(WindowEvent e) {	
		setAlwaysOnTop(false);
	}

	public void windowClosed(WindowEvent arg0) {}
	public void windowDeiconified(WindowEvent arg0) {}
	public void windowIconified(WindowEvent arg0) {}
	public void windowOpened(WindowEvent arg0) {}
	
	public void windowClosing(WindowEvent e) {
		closeWindow(true);
	}

	public void componentHidden(ComponentEvent arg0) {}
	public void componentMoved(ComponentEvent arg0) {}
	public void componentShown(ComponentEvent arg0) {}	
	
	public void componentResized(ComponentEvent arg0) {
		rescaler.rescaleComponents(this.getSize());
		this.repaint();
	}

	/**
	 * With a warning requested and unsaved data, Yes saves (ignoring saveData's result) and
	 * closes, and No closes without saving. Cancel, or dismissing the question (CLOSED_OPTION, -1,
	 * which falls to default), keeps the window open.
	 */
	public void closeWindow(boolean warnIfDataWasChanged) {
		if(warnIfDataWasChanged){
			if (dataChanged) {
				int result = showDataChangedDialog();
				
				switch (result) {
					case JOptionPane.YES_OPTION:
						saveData();
						closeWindow();
						break;
						
					case JOptionPane.NO_OPTION:
						closeWindow();
						break;
						
					case JOptionPane.CANCEL_OPTION:
						break;
						
					default:
				}

			} else {
				closeWindow();
			}
		} else {
			closeWindow();
		}
	}
	
	private int showDataChangedDialog() {
		// With custom options, showOptionDialog returns the chosen index, and 0, 1, 2 coincide
		// with YES_OPTION, NO_OPTION and CANCEL_OPTION. options[2] makes Cancel the initially
		// selected button.
		Object[] options = {"Yes", "No", "Cancel"};
		int result = JOptionPane.showOptionDialog(this, 
				"The data in this window has been changed. Do you want to save the changes?",
				"Save Data",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[2]);
		return result;
	}
	
	/**
	 * Closes unconditionally. Every closing path comes here so the cascade counter stays in step.
	 */
	private void closeWindow() {
		openFrameCount--;
		dispose();
	}

	
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		
		if (actionCommand.equals(ACTION_OK)) {			
			// OK does not check dataChanged. Closing depends only on saveData, which the base
			// version makes always true, so an override that returns false keeps the window open.
			if (saveData()) {
				closeWindow();
			}
			
		} else if (actionCommand.equals(ACTION_CANCEL)) {				
			closeWindow(true);
		}
	}	
	
	
	@Override 
	protected JRootPane createRootPane() {
		JRootPane rootPane = new JRootPane();
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		//Escape, close the window
		KeyStroke strokeEscape = KeyStroke.getKeyStroke("ESCAPE");		
		 
		Action actionListenerEscape = new AbstractAction() {			
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent actionEvent) {
				closeWindow(true);
		    }
		};
		inputMap.put(strokeEscape, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", actionListenerEscape);
		
		//F1, open help page
		KeyStroke strokeF1 = KeyStroke.getKeyStroke("F1");
		
		 Action actionListenerF1 = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent actionEvent) {
				ApplicationEngine.showHelpPage("http://help.product.example/113/jv12-56/");
		    }
		};
		inputMap.put(strokeF1, "F1");
		rootPane.getActionMap().put("F1", actionListenerF1);
		
		//F5, refresh data
		KeyStroke strokeF5 = KeyStroke.getKeyStroke("F5");
		
		 Action actionListenerF5 = new AbstractAction() {			
			
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent actionEvent) {
				ApplicationEngine.refreshData();
		    }
		};
		inputMap.put(strokeF5, "F5");
		rootPane.getActionMap().put("F5", actionListenerF5);
		
		return rootPane;
	}

}
