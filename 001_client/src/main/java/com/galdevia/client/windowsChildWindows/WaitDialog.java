package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ClientDesktop;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class WaitDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel pnlPanel;
	private JLabel lblText;

	public WaitDialog(String text, ClientDesktop clientDesktop) {
		// The dialog is modeless, so the caller keeps running while it is shown.
		super(clientDesktop, "Information", Dialog.ModalityType.MODELESS);

		// Set the size of the dialog
		this.setSize(300, 80);

		// Center the dialog
		this.setLocationRelativeTo(clientDesktop);

		// Set the close operation
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// Initialize dialog
		initializeDialog(text);
	}

	private void initializeDialog(String text) {
		// Create main panel
		pnlPanel = new JPanel();
		pnlPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// Add label control
		lblText = new JLabel(text);
		pnlPanel.add(lblText);

		// Layout
		this.setLayout(new BorderLayout());
		this.add(pnlPanel);
	}

	@Override
	public void setVisible(boolean flag) {
		super.setVisible(flag);
		this.setAlwaysOnTop(flag);
		// try and paint if we just opened the dialog
		if (flag) {
			try {
				// This paints the text at once, even while the event thread is busy. Any failure
				// is ignored so that showing the dialog never throws.
				pnlPanel.paintImmediately(0, 0, 300, 80);
			} catch (Exception e) {
				// ignore exceptions
			}
		}
	}

	public void setText(String text) {
		lblText.setText(text);
	}
}
