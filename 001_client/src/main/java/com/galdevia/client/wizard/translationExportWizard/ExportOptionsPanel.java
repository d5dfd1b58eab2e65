/*
 * Swing panel that collects a wizard's export options: an output directory, typed or picked
 * through a directory chooser, plus two checkboxes for which strings to include. The getters read
 * the live controls, not the backing fields, so they always report what is on screen. Each user
 * edit sets dataChanged, either through actionPerformed (browse button, checkbox clicks) or
 * keyTyped in the path field. The initializing flag stops that during construction and around the
 * checkbox setters.
 */
package com.galdevia.client.wizard.translationExportWizard;

import com.galdevia.client.utils.GuiUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExportOptionsPanel extends JPanel implements ActionListener, KeyListener
{
	private static final long serialVersionUID = 1L;

	private static final int ROW = 20;

	// Actions
	private static final String ACTION_BROWSE_DIRS = "browse_dirs";

	//Controls
	private JTextField txtExportPath;
	private JCheckBox cbxIncludeStringsNotToBeTranslated;
	private JCheckBox cbxIncludeAlreadyTranslatedStrings;
	
	//Variables
	private String exportPath;
	/**
	 * Both include options start enabled, so a fresh panel shows both boxes ticked.
	 */
	private boolean includeStringsNotToBeTranslated = true;
	private boolean includeAlreadyTranslatedStrings = true;
	private boolean dataChanged = false;
	/**
	 * Starts true so that events raised while createPanel builds and wires the controls are
	 * ignored; the constructor clears it afterwards.
	 */
	private boolean initializing = true;

	public ExportOptionsPanel()
	{
		super(null);
		createPanel();
		initializing = false;
	}
	
	private void createPanel()
	{
		int y = 5;
		txtExportPath = GuiUtil.newLabeledTextField(5, y, 300, 300, "Select output directory for exports", exportPath, this, true, GuiUtil.txVERTICAL);
		txtExportPath.addKeyListener(this);

		// Moves down one row so the browse button sits below the label line, level with the path
		// field.
		y += ROW;
		JButton btnBrowseDirs = new JButton("...");
		btnBrowseDirs.setActionCommand(ACTION_BROWSE_DIRS);
		btnBrowseDirs.addActionListener(this);
		btnBrowseDirs.setBounds(315, y, 30, ROW);
		add(btnBrowseDirs);
		
		y += 50;
		cbxIncludeStringsNotToBeTranslated = new JCheckBox("Also export strings of String Types that don't require translation (for example the String Type called \"01-Text (No Translation)\").");
		cbxIncludeStringsNotToBeTranslated.setBounds(5, y, 700, ROW);
		cbxIncludeStringsNotToBeTranslated.setSelected(includeStringsNotToBeTranslated); 
		cbxIncludeStringsNotToBeTranslated.addActionListener(this);
		add(cbxIncludeStringsNotToBeTranslated);

		y += ROW;
		cbxIncludeAlreadyTranslatedStrings = new JCheckBox("Also export Up-to-date Translations.");
		cbxIncludeAlreadyTranslatedStrings.setBounds(5, y, 400, ROW);
		cbxIncludeAlreadyTranslatedStrings.setSelected(includeAlreadyTranslatedStrings); 
		cbxIncludeAlreadyTranslatedStrings.addActionListener(this);
		add(cbxIncludeAlreadyTranslatedStrings);

		y += ROW;
		// Height is the sum of the row offsets: 5 + 20 + 50 + 20 + 20 = 115 px.
		setPreferredSize(new Dimension(400, y));
	}
	
	public static File selectDir(String defaultDir, String approveButtonText)
	{
		JFileChooser jfc = new JFileChooser();
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// A null default is treated like an empty one, and then no file is preselected.
		defaultDir = defaultDir == null ? "" : defaultDir;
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
			// Null means the dialog was cancelled or closed, so callers must check before using
			// the result.
			return null;
		}
	}

	/* Getters & Setters */
	public String getExportPath()
	{
		return txtExportPath.getText();
	}

	/**
	 * Updates both the text field and exportPath; exportPath is the only value the browse dialog
	 * starts from.
	 */
	public void setExportPath(String exportPath)
	{
		this.exportPath = exportPath;
		txtExportPath.setText(exportPath);
	}

	public boolean isStringsNotToBeTranslatedIncluded()
	{
		return cbxIncludeStringsNotToBeTranslated.isSelected();
	}

	public void setIncludeStringsNotToBeTranslated(boolean includeStringsNotToBeTranslated)
	{
		this.includeStringsNotToBeTranslated = includeStringsNotToBeTranslated;
		// The flag is raised only around setSelected, so any action event fired during the call
		// returns early and does not count as a user change.
		initializing = true;
		cbxIncludeStringsNotToBeTranslated.setSelected(includeStringsNotToBeTranslated);
		initializing = false;
	}

	public boolean isStringsAlreadyTranslatedIncluded()
	{
		return cbxIncludeAlreadyTranslatedStrings.isSelected();
	}

	public void setIncludeAlreadyTranslatedStrings(boolean includeAlreadyTranslatedStrings)
	{
		this.includeAlreadyTranslatedStrings = includeAlreadyTranslatedStrings;
		initializing = true;
		cbxIncludeAlreadyTranslatedStrings.setSelected(includeAlreadyTranslatedStrings);
		initializing = false;
	}

	public boolean isDataChanged()
	{
		return dataChanged;
	}

	/* Listeners */

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(initializing)
		{
			return;
		}
		String actionCommand = e.getActionCommand();
		if(actionCommand.equals(ACTION_BROWSE_DIRS))
		{
			// Starts from the last value given to setExportPath, not from what is currently typed
			// in the field.
			File file = selectDir(exportPath, "Select");
			if(file != null)
			{
				txtExportPath.setText(file.getAbsolutePath());
			}
		}
		// Runs for every non-guarded action, including checkbox toggles and a cancelled browse, so
		// dataChanged can be true even when nothing changed.
		dataChanged = true;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		// Any typed key counts as a change, even one that leaves the text the same.
		dataChanged = true;
	}
}
