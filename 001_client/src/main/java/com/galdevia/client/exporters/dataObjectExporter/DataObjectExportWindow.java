/*
 * A modal dialog that asks for an export file path and a recursive flag, then starts an XML export
 * of one DataObject. openWindow builds the dialog, which fills in the path from a per-project user
 * setting followed by the data name plus ".xml". Because the dialog is application-modal,
 * setVisible blocks until an action disposes it. OK saves the chosen directory back into that
 * setting and clears isCanceled; openWindow checks that flag before it starts a
 * TaskDataObjectExport with the path and checkbox state. Browse replaces the path text with a file
 * chooser's selection.
 */
package com.galdevia.client.exporters.dataObjectExporter;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class DataObjectExportWindow extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static final int WINDOW_WIDTH = 640;
	private static final int WINDOW_HEIGHT = 180;

	private static final String ACTION_OK = "ok";
	private static final String ACTION_CANCEL = "cancel";
	private static final String ACTION_BROWSE = "browse";

	private JPanel pnlMain, pnlBottom;

	private JButton btnOk = null;
	private JButton btnCancel = null;
	private JButton btnBrowse = null;

	private JCheckBox cbxRecursive = null;

	private String exportDirSetting;
	private String defaultName;
	/**
	 * Starts true so that the dialog counts as cancelled unless the OK branch of actionPerformed
	 * runs.
	 */
	private boolean isCanceled = true;
	protected JTextField txtContentRootPath;

	public DataObjectExportWindow(ClientDesktop desktop, String projectId, String dataName) {
		super(desktop, "Export DataObject", Dialog.ModalityType.APPLICATION_MODAL);
		this.setLocationRelativeTo(desktop);

		// A per-project settings key: for example, projectId "7" gives
		// "Projects/Project_7/DataObjectExportDir".
		exportDirSetting = new StringBuilder("Projects/Project_").append(projectId).append("/").append("DataObjectExportDir").toString();
		// String.valueOf turns a null dataName into "null.xml" instead of throwing.
		defaultName = new StringBuilder(String.valueOf(dataName)).append(".xml").toString();

		Initialize();
	}

	private void Initialize() {
		this.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		this.setResizable(false);

		// Create panels
		createMainPanel();
		createBottomPanel();

		// Add panels to this
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);

		// The stored setting is a directory prefix ending in a separator (see actionPerformed), so
		// appending defaultName gives a full file path; if getSetting returns null, String.valueOf
		// makes the prefix the text "null".
		String startDir = new StringBuilder(String.valueOf(ApplicationEngine.getUserConfig().getSetting(exportDirSetting))).append(defaultName).toString();
		txtContentRootPath.setText(startDir);
	}

	private void createBottomPanel() {
		int x;
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 30));
		// Aligns both buttons to the right: 640 - 205 = 435, so OK spans 435–525 and Cancel spans
		// 530–620.
		x = WINDOW_WIDTH - 205;

		// OK button
		btnOk = new JButton();
		btnOk.setBounds(x, 5, 90, 20);
		btnOk.setText("Ok");
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		pnlBottom.add(btnOk);
		// Pressing Enter anywhere in the dialog triggers OK.
		this.getRootPane().setDefaultButton(btnOk);
		x += 95;

		// Cancel button
		btnCancel = new JButton();
		btnCancel.setBounds(x, 5, 90, 20);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnCancel);
	}

	private void createMainPanel() {
		// Null layout with absolute positions: the path field sits at y=45, its label 25 pixels
		// above at y=20, and the checkbox 30 pixels below at y=75.
		int y = 45;
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		txtContentRootPath = new JTextField();
		txtContentRootPath.setBounds(5, y, 400, 20);
		pnlMain.add(txtContentRootPath);

		JLabel lblText = new JLabel("Select export file name");
		lblText.setBounds(5, y - 25, 200, 20);
		pnlMain.add(lblText);

		btnBrowse = new JButton();
		btnBrowse.setBounds(430, y, 30, 20);
		btnBrowse.setText("...");
		btnBrowse.setActionCommand(ACTION_BROWSE);
		btnBrowse.addActionListener(this);
		pnlMain.add(btnBrowse);
		y += 30;

		cbxRecursive = new JCheckBox("Recursive export", true);
		cbxRecursive.setBounds(5, y, 150, 20);
		pnlMain.add(cbxRecursive);

	}

	/**
	 * @return the exportFilePath
	 */
	public String getExportFilePath() {
		return txtContentRootPath.getText();
	}

	/**
	 * @return the recursive
	 */
	public boolean isRecursive() {
		return cbxRecursive.isSelected();
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public static void openWindow(ClientDesktop desktop, DataObject dataObject) {
		// setVisible returns only after actionPerformed disposes the modal dialog, so the flags
		// read below already hold the user's choice.
		DataObjectExportWindow window = new DataObjectExportWindow(desktop, dataObject.getProjectId(), dataObject.getDataName());

		window.setVisible(true);

		// Only the OK button clears isCanceled. Any other way of closing the dialog skips the
		// export.
		if (!window.isCanceled()) {
			TaskDataObjectExport task = new TaskDataObjectExport(dataObject, window.getExportFilePath(), window.isRecursive());
			task.start();
		}
	}

	// ------------------------------------------------
	// Select export file
	// ------------------------------------------------
	private void selectExportFile() {
		String startDir = txtContentRootPath.getText();
		JFileChooser fc;
		// An empty field opens the chooser at its default location; otherwise the current path
		// text is handed to it as the starting point.
		if (!startDir.equals(""))
			fc = new JFileChooser(startDir);
		else
			fc = new JFileChooser();
		fc.setDialogTitle("Select export file name");
		// Directories can be selected here, but TaskDataObjectExport rejects a directory path with
		// "Illegal output file!".
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fc.setApproveButtonText("Select");

		int returnVal = fc.showOpenDialog(ApplicationEngine.getDesktop());

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = fc.getSelectedFile().getAbsolutePath();
			txtContentRootPath.setText(dir);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals(ACTION_OK)) {
			String path = txtContentRootPath.getText();
			// Keeps everything up to and including the last separator: "/home/u/exp/a.xml" stores
			// "/home/u/exp/". With no separator, lastIndexOf gives -1 and substring(0, 0) stores
			// an empty string.
			ApplicationEngine.getUserConfig().setSetting(exportDirSetting, path.substring(0, path.lastIndexOf(File.separatorChar) + 1));
			ApplicationEngine.getUserConfig().saveSettings();
			// Clearing isCanceled before disposing lets openWindow start the export.
			isCanceled = false;
			dispose();
		} else if (actionCommand.equals(ACTION_CANCEL)) {
			isCanceled = true;
			dispose();
		} else if (actionCommand.equals(ACTION_BROWSE))
			selectExportFile();
	}
}
