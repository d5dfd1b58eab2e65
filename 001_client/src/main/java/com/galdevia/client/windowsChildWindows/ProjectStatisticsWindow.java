/*
 * A modal, fixed-size dialog that shows a single image resource in a main panel above a bottom bar
 * holding a Close button. The constructor builds both panels through Initialize, and the button's
 * action disposes of the dialog.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class ProjectStatisticsWindow extends JDialog
	implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static final int WINDOW_WIDTH = 668;
	private static final int WINDOW_HEIGHT = 495;
	
	private static final String ACTION_CLOSE = "close";
	
	private JPanel pnlMain;
	private JPanel pnlBottom;
	
	private JButton btnClose = null;
	
	public String userName;
	public String userPassword;
	public Boolean savePassword;

	public ProjectStatisticsWindow(ClientDesktop desktop) {
		super(desktop, "Project Statistics", Dialog.ModalityType.APPLICATION_MODAL);
		
		Initialize();
	}
	
	private void Initialize() {
		
		// The size must be set before positioning, because both placement calls below center the
		// dialog using its size.
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setResizable(false);
		setLocationRelativeTo(null);
		
		createMainPanel();
		createBottomPanel();
		
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
		
		// Runs after setLocationRelativeTo(null), so this later placement relative to the desktop
		// is the one that holds.
		GuiUtil.centerContainerRelativeTo(this, ApplicationEngine.getDesktop());
	}
	
	private void createBottomPanel() {
		
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100,30));
		
		btnClose = new JButton();
		// Null layout, so the button is placed at a fixed x of 558 within the 668-pixel-wide
		// window, near the right edge of the bottom bar.
		btnClose.setBounds(558, 5, 90, 20);
		btnClose.setText("Close");
		btnClose.setActionCommand(ACTION_CLOSE);
		btnClose.addActionListener(this);
		btnClose.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		
		pnlBottom.add(btnClose);
		// Pressing Enter closes the dialog.
		getRootPane().setDefaultButton(btnClose);
	}
	
	private void createMainPanel() {
		
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		JLabel lblDummyImage = new JLabel(ResourceManager.getResource(ResourceManager.RES_DUMMY_PROJ_STAT_IMG));
		// The label fills the 658 by 435 main panel. The 668 by 495 window leaves room for the
		// borders and the 30-pixel bottom panel.
		lblDummyImage.setBounds(0, 0, 658, 435);
		pnlMain.add(lblDummyImage);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		String actionCommand = e.getActionCommand();
		
		if (actionCommand.equals(ACTION_CLOSE)) {
			// Disposing hides the modal dialog, so the call that showed it returns, and the
			// dialog's window resources are released.
			this.dispose();
		}
	}
}
