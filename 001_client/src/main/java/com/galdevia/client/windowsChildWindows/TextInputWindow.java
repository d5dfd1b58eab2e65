/*
 * Modal single-line text prompt with Ok and Cancel buttons. The constructor fills the field with
 * the given text and builds the panels; the caller shows the dialog, then reads isCanceled and
 * getText. canceled starts true and only Ok sets it false, so closing the window any other way
 * reads as canceled.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class TextInputWindow extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static final int WINDOW_WIDTH = 300;
	private static final int WINDOW_HEIGHT = 120;

	//actions
	private static final String ACTION_OK = "ok";
	private static final String ACTION_CANCEL = "cancel";

	private JPanel pnlMain;
	
	/**
	 * The lower panel.
	 */
	private JPanel pnlBottom;
	private JButton btnOk = null;
	private JButton btnCancel = null;

	protected JTextField txtField;
	
	//when the text input window is canceled
	private boolean canceled = true;
	
	public TextInputWindow(Window owner, String title, String text){
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// shown.
		super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
		setLocationRelativeTo(owner);
		// Created before Initialize, because createMainPanel positions this field and adds it to
		// the panel.
		txtField = new JTextField(text);
		Initialize();
	}
	
	private void Initialize(){
		
		//set size and make it not resizable
        setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setResizable(false);
		
		createMainPanel();
		createBottomPanel();
		
		//add panels
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}
	
	private void createBottomPanel(){
		
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 30));

		int ColX = 95;
		btnOk = new JButton();
		btnOk.setBounds(ColX, 5, 90, 20);
		btnOk.setText("Ok");
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
        pnlBottom.add(btnOk);
        // As the default button, Ok is triggered by Enter in the text field.
        getRootPane().setDefaultButton(btnOk);

        // Cancel sits 95 pixels right of Ok, spanning x 190 to 280 in the 300-pixel window.
        ColX += 95;
  		btnCancel = new JButton();
  		//to position it on the right of the window
   		btnCancel.setBounds(ColX, 5, 90, 20);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
        pnlBottom.add(btnCancel);
	}
	
	private void createMainPanel(){
		
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		txtField.setBounds(10, 15, 270, 20);
		pnlMain.add(txtField);
		
	}
	
	public boolean isCanceled(){
		return canceled;
	}
	
	public String getText(){
		// The field keeps its text after dispose, so callers can read it once the dialog has
		// closed.
		return txtField.getText();
	}

	public void actionPerformed(ActionEvent evt) {
		
		String command = evt.getActionCommand();
		
		/*
		 * Button Control
		 */
		if (command.equals(ACTION_OK)){
			canceled = false;
			dispose();
		}
	
		/*
		 * Button Control
		 */
		if (command.equals(ACTION_CANCEL)){
			canceled = true;
			dispose();
		}
	
	}
}
