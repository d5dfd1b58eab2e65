/*
 * Shows a modal dialog that lists view templates by name for one project and data type. It
 * preselects the template currently saved in ViewTemplateManager and writes the user's choice back
 * when Ok is pressed. The constructor stores its parameters before Initialize builds the panels,
 * because createMainPanel reads projectId, dataType and templateIds. Both buttons close the
 * dialog, but only Ok with a selection saves anything.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ClientDesktop;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.server.common.Repository;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class ViewTemplateSelectionWindow extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	// Root Ui Components
	private JPanel pnlMain, pnlBottom;
	private final static int WINDOW_WIDTH = 400, WINDOW_HEIGHT = 300;

	// Buttons
	private final static String ACTION_OK = "ok", ACTION_CANCEL = "cancel";

	// Bottom pannel ui components
	private JButton btnOk = null, btnCancel = null;

	// Assets
	private JList lstTemplates;

	// Data
	private String projectId;
	private byte dataType;
	private String[] templateIds;

	public ViewTemplateSelectionWindow(ClientDesktop clientDesktop, String projectId, byte dataType,
			String[] templateIds) {
		// The title indexes FOLDER_SUB_TYPE_NAMES with dataType, so dataType must be a valid index
		// there, and projectId must resolve through DataController.
		super(clientDesktop, "Please select " + Repository.FOLDER_SUB_TYPE_NAMES[dataType] + " View Template for project "
				+ DataController.getDataObject(projectId).getDataName(), Dialog.ModalityType.APPLICATION_MODAL);

		// Center the window
		setLocationRelativeTo(clientDesktop);

		// save the params
		this.projectId = projectId;
		this.dataType = dataType;
		this.templateIds = templateIds;

		// Must run after the fields above are assigned, since building the list reads them.
		Initialize();
	}

	private void Initialize() {
		// Set Dialog properties
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setResizable(false);

		// Create main panel
		createMainPanel();

		// Create Bottom Panel
		createBottomPanel();

		// Layout ui components
		this.getContentPane().add(pnlMain, BorderLayout.CENTER);
		this.getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}

	private void createBottomPanel() {
		// Create Bottom Panel
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 30));

		// Create Ok button
		btnOk = new JButton();
		btnOk.setBounds(195, 5, 90, 20);
		btnOk.setText("Ok");
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		pnlBottom.add(btnOk);

		// Set default button
		this.getRootPane().setDefaultButton(btnOk);

		// Create Cancel button
		btnCancel = new JButton();
		btnCancel.setBounds(290, 5, 90, 20);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnCancel);
	}

	private void createMainPanel() {
		// Create main panel
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// Get the selected template for the project and data type
		String selTemplate = ViewTemplateManager.getSelectedViewTemplateId(projectId, dataType);
		// The index stays 0 when the saved id matches none of templateIds, so the first template
		// is preselected.
		int selectedIndex = 0;

		// Get the templates names
		String[] templateNames = new String[templateIds.length];
		for (int i = 0; i < templateIds.length; i++) {
			templateNames[i] = DataController.getDataObject(templateIds[i]).getDataName();
			// selTemplate must be non-null for this comparison; if an id appears twice, the last
			// match wins.
			if (selTemplate.equals(templateIds[i])) {
				selectedIndex = i;
			}
		}

		// Add the templates list
		lstTemplates = new JList(templateNames);
		// The height is 20 pixels per entry, for example 5 templates give 100 pixels.
		lstTemplates.setBounds(10, 15, WINDOW_WIDTH - 30, 20 * templateIds.length);
		lstTemplates.setSelectedIndex(selectedIndex);
		pnlMain.add(lstTemplates);
	}

	@Override
	public void actionPerformed(ActionEvent aE) {
		String action = aE.getActionCommand();
		if (action.equals(ACTION_OK)) {
			int selIndex = lstTemplates.getSelectedIndex();
			// getSelectedIndex returns -1 when nothing is selected, so nothing is saved but the
			// dialog still closes.
			if (selIndex >= 0) {
				ViewTemplateManager.saveSelectedViewTemplateId(projectId, dataType,
						templateIds[selIndex]);
			}
			dispose();
		} else if (action.equals(ACTION_CANCEL)) {
			dispose();
		}
	}
}
