/*
 * Modal dialog that shows the given settings views as top tabs, with OK and Cancel buttons at the
 * bottom. OK calls saveSettings on every view in the container, in order, and then closes the
 * dialog. Cancel and closing the window only close it. The caller reads isCanceled after the modal
 * dialog returns to learn which way it ended, and resizing is passed to a Rescaler that moves the
 * buttons and stretches the tab container.
 */
package com.galdevia.client.windowsChildWindows.SettingsWindows;

import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.viewContainer.ViewContainer;
import com.galdevia.client.views.View;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class SettingsWindow extends JDialog implements ActionListener,
		ComponentListener {

	private static final long serialVersionUID = 1L;

	private static final int DEFAULT_WINDOW_WIDTH = 800;
	private static final int DEFAULT_WINDOW_HEIGHT = 600;

	private int windowWidth;
	private int windowHeight;

	private static final String ACTION_OK = "ok";
	private static final String ACTION_CANCEL = "cancel";

	private JPanel pnlMain;
	private JPanel pnlBottom;

	private JButton btnOk = null;
	private JButton btnCancel = null;

	private ViewContainer viewContainer;
	/**
	 * Starts true, so closing the dialog from its title bar also counts as canceled; only OK sets
	 * it false.
	 */
	private boolean canceled = true;
	protected Rescaler rescaler = new Rescaler();

	public SettingsWindow(Window owner, String title, SettingsView[] views) {
		// The default size is 800 by 600.
		this(owner, title, DEFAULT_WINDOW_WIDTH, DEFAULT_WINDOW_HEIGHT, views);
	}

	public SettingsWindow(Window owner, String title, int width, int height, SettingsView[] views) {
		// APPLICATION_MODAL blocks input to the other application windows until the dialog is
		// disposed.
		super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
		this.windowWidth = width;
		this.windowHeight = height;
		this.setSize(this.windowWidth, this.windowHeight);
		this.viewContainer = new ViewContainer(ViewContainer.TOP_TABS);

		this.addComponentListener(this);
		// Runs after the width and height are set, because the button and container positions are
		// worked out from them.
		Initialize();

		for (int i = 0; i < views.length; i++) {
			// Only SettingsView objects are added here, which actionPerformed relies on when it
			// casts every view back.
			this.viewContainer.addView(views[i], false);
		}

		this.setLocationRelativeTo(owner);
	}

	private void Initialize() {
		this.setResizable(true);
		createMainPanel();
		createBottomPanel();

		getContentPane().add(this.pnlMain, BorderLayout.CENTER);
		getContentPane().add(this.pnlBottom, BorderLayout.SOUTH);
	}

	private void createBottomPanel() {
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 30));

		btnOk = new JButton();
		// Placed from the right edge: with width 800, OK is at x 595 and Cancel at x 690, and
		// Cancel ends at 780.
		this.btnOk.setBounds(this.windowWidth - 205, 5, 90, 20);
		this.btnOk.setText("Ok");
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		rescaler.addComponent(this.btnOk, false, false, true, false, false);
		pnlBottom.add(this.btnOk);
		// Pressing Enter in the dialog triggers OK.
		this.getRootPane().setDefaultButton(btnOk);

		btnCancel = new JButton();
		this.btnCancel.setBounds(this.windowWidth - 110, 5, 90, 20);
		this.btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		rescaler.addComponent(btnCancel, false, false, true, false, false);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(this.btnCancel);
	}

	private void createMainPanel() {
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// Leaves room for the border and the 30-pixel bottom panel, for example 790 by 560 at the
		// default size.
		viewContainer.setBounds(0, 0, windowWidth - 10, windowHeight - 40);
		pnlMain.add(viewContainer);
		viewContainer.setVisible(true);
		rescaler.addComponent(viewContainer, true, true, false, false, false);
	}

	public boolean isCanceled() {
		// Meaningful once the modal dialog has closed: false only after OK.
		return this.canceled;
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Moves and stretches the registered buttons and container to the dialog's new size.
		rescaler.rescaleComponents(this.getSize());
		repaint();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		if (actionCommand.equals(SettingsWindow.ACTION_OK)) {
			this.canceled = false;

			
			List<View> views = this.viewContainer.getViews();
			
			// Each view saves on its own and decides from its own settingsChanged flag whether to
			// write.
			for(int i=0; i<views.size();i++){
				((SettingsView)views.get(i)).saveSettings();
			}
			
			// Dispose ends the modal wait, so the caller's setVisible(true) returns and it can
			// check isCanceled.
			this.dispose();
		} else if (actionCommand.equals(SettingsWindow.ACTION_CANCEL)) {
			this.canceled = true;
			this.dispose();
		}
	}
}
