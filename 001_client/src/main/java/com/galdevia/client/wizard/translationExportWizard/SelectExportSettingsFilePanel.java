/*
 * Swing panel that lets the user pick an optional export settings file (.ets) by typing a path or
 * using a file chooser started from a default path given at construction. actionPerformed handles
 * only the browse button and copies the chosen file's absolute path into the text field, which
 * getSelectedFile returns as is.
 */
package com.galdevia.client.wizard.translationExportWizard;

import com.galdevia.client.utils.GuiUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SelectExportSettingsFilePanel extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;

	//Actions
	private static final String ACTION_BROWSE_FILES = "browse_files";

	//Controls
	private JTextField txtTemplateFile;

	//Variables
	private String defaultFilePath;

	public SelectExportSettingsFilePanel(String defaultFilePath)
	{
		super(null);
		// Must be set before createPanel, which uses it as the field's initial text.
		this.defaultFilePath = defaultFilePath;
		createPanel();
	}

	private void createPanel()
	{
		int y = 5;
		txtTemplateFile = GuiUtil.newLabeledTextField(5, y, 300, 500, "Select export settings file (Optional)", defaultFilePath, this, true, GuiUtil.txVERTICAL);

		y += 20;
		JButton btnBrowseFiles = new JButton("...");
		btnBrowseFiles.setActionCommand(ACTION_BROWSE_FILES);
		btnBrowseFiles.addActionListener(this);
		btnBrowseFiles.setBounds(515, y, 30, 20);
		add(btnBrowseFiles);

		y += 30;
		// Preferred height is 5 + 20 + 30 = 55 px.
		setPreferredSize(new Dimension(400, y));
	}

	public static File selectFile(String defaultFile, String approveButtonText)
	{
		JFileChooser jfc = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Export Template Settings files (.ets)", "ets");
		jfc.setFileFilter(filter);
		// defaultFile must not be null, since equals is called on it directly.
		if(!defaultFile.equals(""))
		{
			jfc.setSelectedFile(new File(defaultFile));
		}
		else
		{
			// With no default, the chooser opens in the working directory and suggests a file name
			// there.
			jfc.setCurrentDirectory(new File("."));
			jfc.setSelectedFile(new File("translation_export_settings.ets"));
		}
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setApproveButtonText(approveButtonText);
		jfc.setDialogTitle("Select Export Template settings file");
		if (jfc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
		{
			return jfc.getSelectedFile();
		}
		else
		{
			// Null signals a cancelled or closed dialog and leaves the caller's text field
			// unchanged.
			return null;
		}
	}
	
	public static File selectDir(String defaultDir, String approveButtonText)
	{
		JFileChooser jfc = new JFileChooser();
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// As in selectFile, defaultDir must not be null.
		if(!defaultDir.equals(""))
		{
			jfc.setSelectedFile(new File(defaultDir));
		}
		jfc.setApproveButtonText(approveButtonText);
		jfc.setDialogTitle("Select Export Output Directory");
		if (jfc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
		{
			return jfc.getSelectedFile();
		}
		else
		{
			return null;
		}
	}

	/* Getters & Setters */
	public String getSelectedFile()
	{
		return txtTemplateFile.getText();
	}

	/* Listeners */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		if(actionCommand.equals(ACTION_BROWSE_FILES))
		{
			// Always starts from the constructor's default path, not from the field's current
			// text.
			File file = selectFile(defaultFilePath, "Select");
			if(file != null)
			{
				txtTemplateFile.setText(file.getAbsolutePath());
			}
		}
	}
}
