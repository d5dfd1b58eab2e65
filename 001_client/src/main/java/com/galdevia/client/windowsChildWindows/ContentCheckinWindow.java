/*
 * Collects a check-in comment for a named file in an application-modal dialog. The constructor
 * lays out a text field above an OK/Cancel strip, and both buttons route through actionPerformed.
 * Once the dialog closes, the caller reads isCanceled and getText. Because the dialog is modal,
 * showing it blocks the caller until one of the buttons disposes it.
 */
package com.galdevia.client.windowsChildWindows;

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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class ContentCheckinWindow extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private static final int WINDOW_WIDTH = 640;
	private static final int WINDOW_HEIGHT = 150;
	/**
	 * Height in pixels of a button. It is also the row step in the main panel.
	 */
	private static final int ROW = 20;
	
	private static final String ACTION_OK = "ok";
	private static final String ACTION_CANCEL = "cancel";	

	private JPanel pnlMain;
	private JPanel pnlBottom;

	private JButton btnOk = null;
	private JButton btnCancel = null;

	protected JTextField checkinText;
	
	//This indicates if the checkin dialog has been cancelled.
	private boolean canceled = true;

	public ContentCheckinWindow(final ClientDesktop parentDesktop, final String fileName)
	{
		// APPLICATION_MODAL blocks input to every other window of the application until this
		// dialog goes away, so a caller's setVisible(true) returns only after the dialog is
		// closed.
		super(parentDesktop, "Checkin file: " + fileName, Dialog.ModalityType.APPLICATION_MODAL);
		this.setLocationRelativeTo(parentDesktop);
		Initialize();
	}	

	private void Initialize() 
	{
		this.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		this.setResizable(false);
		
		createMainPanel();
		createBottomPanel();
		
		getContentPane().add(pnlMain,BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);		
	}

	private void createBottomPanel() {
		
		// Null layout: every child is placed only by its explicit setBounds, so moving a button
		// means changing its coordinates here.
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize( new Dimension(100, 30));
		
		btnOk = new JButton();
		// OK starts at x 435 and Cancel at 530, each 90 wide, so Cancel ends at 620, inside the
		// 640-pixel window width.
		btnOk.setBounds(435, 5, 90, ROW);
		btnOk.setText("Ok");
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon( ResourceManager.getResource(ResourceManager.RES_ICON_OK ));
		pnlBottom.add(btnOk);
		// Pressing Enter triggers OK, which marks the dialog as accepted.
		this.getRootPane().setDefaultButton(btnOk);
		
		btnCancel = new JButton();
		btnCancel.setBounds(530, 5, 90, ROW);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon( ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL ));
		pnlBottom.add(btnCancel);		
	}
	
	private void createMainPanel()
	{
		int y = 15;
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		//Property: checkin text
		checkinText = GuiUtil.newLabeledTextField(5, y, 200, 400, "Please provide a checkin comment", "", pnlMain, true, GuiUtil.txHORIZONTAL);
		y += ROW*2;
	}
	
	public boolean isCanceled() 
	{
		return canceled;
	}

	public String getText()
	{
		// The field keeps its text after dispose, so this can be read once the modal show has
		// returned.
		return checkinText.getText();
	}
		
	@Override
	public void actionPerformed(ActionEvent e) 
	{
        final String actionCommand = e.getActionCommand();
        // Only the two known commands change state; any other command is ignored.
        if (actionCommand.equals(ACTION_OK)) 
        {
        	// Closing the dialog from its title bar never reaches this handler, so in that case
        	// canceled keeps its initial value of true.
        	this.canceled = false;
			dispose();
        } 
        else if(actionCommand.equals(ACTION_CANCEL))
        {
        	this.canceled = true;
        	dispose();
        }
	}
}
