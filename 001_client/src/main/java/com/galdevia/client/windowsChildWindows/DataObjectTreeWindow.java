/*
 * Shows a modal, resizable dialog in which the user picks data objects from a tree that starts at
 * a given root object. The tree is filtered in one of two ways, passed straight to
 * DataObjectTreeView: by a list of data type ids with an exclude flag, or by one data type id plus
 * a field name and values. Callers construct the dialog, show it, and once it closes read
 * isCanceled and then getSelectedDataObjects. Ok copies the tree's selection and disposes the
 * dialog; Cancel or any other close leaves canceled true and the selection null.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.views.DataObjectTreeView;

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

public class DataObjectTreeWindow extends JDialog implements ActionListener, ComponentListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Dialog size given by the caller; the tree view's bounds and both button positions are
	 * computed from it once, at build time.
	 */
	private int WINDOW_WIDTH;
	private int WINDOW_HEIGHT;
	
	private static final String ACTION_OK = "ok";
	private static final String ACTION_CANCEL = "cancel";
	
	private JPanel pnlMain; // contains the tree view
	private JPanel pnlBottom;
	
	private JButton btnOk = null;
	private JButton btnCancel = null;
	
	/**
	 * Stays null unless the user presses Ok, so callers should check isCanceled before using it.
	 */
	private List<DataObject> selectedObjects = null;
	
	private DataObjectTreeView dataObjectTreeView;
	
	/**
	 * Starts true so that any close other than Ok, including the window's close box, reports a
	 * cancel.
	 */
	private boolean canceled = true;
	
	// rescales the components when dialog is resized
	protected Rescaler rescaler = new Rescaler();

	public DataObjectTreeWindow(Window owner, String title, DataObject rootObject, int width, int height, 
			boolean exclude, byte... dataTypeIds) {
		super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
		this.setLocationRelativeTo(owner);
		
		this.WINDOW_WIDTH = width;
		this.WINDOW_HEIGHT = height;		
		
		// The view is 10 px narrower and 40 px shorter than the dialog, the same inset
		// createMainPanel uses for its bounds; a 400 x 300 dialog gives a 390 x 260 view.
		dataObjectTreeView = new DataObjectTreeView(rootObject, null, width - 10, height - 40, exclude, dataTypeIds);
		
		// The dialog listens to its own resizes so componentResized can stretch the tree view.
		addComponentListener(this);
		
		Initialize();
	}

	/**
	 * Variant that hands inclDataTypeId, dataField and includedValues to DataObjectTreeView, which
	 * does the filtering.
	 */
	public DataObjectTreeWindow(Window owner, String title, DataObject rootObject, int width, int height,  
			byte inclDataTypeId, String dataField, String... includedValues) {
		super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
		
		this.WINDOW_WIDTH = width;
		this.WINDOW_HEIGHT = height;
		
		dataObjectTreeView = new DataObjectTreeView(rootObject, null, width - 10, height - 40, 
				inclDataTypeId, dataField, includedValues);
		
		addComponentListener(this);
		
		Initialize();
		// Called after Initialize so the dialog is centered using the size Initialize has set.
		this.setLocationRelativeTo(owner);
	}

	
	/**
	 * Initializes the Dialog
	 */
	private void Initialize() {		
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setResizable(true);		
		
		// Panels must exist before they are added; the main panel goes in CENTER so it takes
		// whatever space the fixed-height bottom panel leaves.
		createMainPanel();
		createBottomPanel();		
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);		
	}

	private void createBottomPanel() {
		// Null layout, so the buttons keep absolute positions taken from the initial width: a
		// width of 400 puts Ok at x=195 and Cancel at x=290, and they do not move on resize.
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 30));
		
		// Ok
		btnOk = new JButton();
		btnOk.setBounds(WINDOW_WIDTH - 205, 5, 90, 20);
		btnOk.setText("Ok");
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		pnlBottom.add(btnOk);
		// Enter triggers Ok.
		getRootPane().setDefaultButton(btnOk);

		// Cancel
		btnCancel = new JButton();
		btnCancel.setBounds(WINDOW_WIDTH - 110, 5, 90, 20);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnCancel);
	}

	private void createMainPanel() {
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		dataObjectTreeView.setBounds(0, 0, WINDOW_WIDTH-10, WINDOW_HEIGHT-40);
		pnlMain.add(dataObjectTreeView);
		dataObjectTreeView.setVisible(true);
		
		// Only the tree view is registered with the rescaler, so on resize it follows the dialog
		// size while the buttons stay put.
		rescaler.addComponent(dataObjectTreeView, true, true, false, false, false);
	}	

	public boolean isCanceled() {
		return canceled;
	}

	public List<DataObject> getSelectedDataObjects() {
		return selectedObjects;
	}

	@Override
	public void componentHidden(ComponentEvent arg0) {
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {				
	}

	@Override
	public void componentShown(ComponentEvent arg0) {		
	}

	/**
	 * Called when it's Componentsize is changed
	 */
	public void componentResized(ComponentEvent e) {		
		// The rescaler gets the new dialog size; repaint redraws the null-layout panels after
		// their bounds change.
		rescaler.rescaleComponents(getSize());
		repaint();
	}

	/**
	 * Unknown commands are ignored. Both branches dispose the dialog, which returns control to the
	 * caller waiting on the modal show.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		if (actionCommand.equals(ACTION_OK)) {
			selectedObjects = dataObjectTreeView.getSelection();
			canceled = false;
			dispose();
		} else if (actionCommand.equals(ACTION_CANCEL)) {
			canceled = true;
			dispose();
		}
	}

}
