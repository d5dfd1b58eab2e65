/*
 * Lets the user set the local content root directory for one project and stores it in the user
 * configuration. The constructor derives a per-project settings key. Initialize builds the path
 * field, the browse button and the OK/Cancel strip, then pre-fills the field from that key. The
 * browse button opens a directory chooser that only writes back into the field; nothing is stored
 * until OK, which saves the setting, writes the configuration out and fires a data-moved event for
 * the content root folder when one exists.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class ContentRootSelectWindow extends JDialog implements ActionListener 
{
	private static final long serialVersionUID = 1L;

	private static final int WINDOW_WIDTH = 640;
	private static final int WINDOW_HEIGHT = 150;
	
	private static final String ACTION_OK = "ok";
	private static final String ACTION_CANCEL = "cancel";	
	private static final String ACTION_BROWSE = "browse";	

	private JPanel pnlMain;
	private JPanel pnlBottom;

	private JButton btnOk = null;
	private JButton btnCancel = null;
	private JButton btnBrowse = null;

	/**
	 * Settings key built in the constructor. The same key is read to pre-fill the field and
	 * written on OK.
	 */
	private String contentRootSetting;
	protected JTextField txtContentRootPath;
	
	public ContentRootSelectWindow(final ClientDesktop parentDesktop, final String projectId)
	{
		super(parentDesktop, "Set Content Root Path", Dialog.ModalityType.APPLICATION_MODAL);
		this.setLocationRelativeTo(parentDesktop);
		// For project id 42 the key is Projects/Project_42/ContentRootDir, so each project keeps
		// its own root path.
		this.contentRootSetting = "Projects" + "/"
				+ "Project" + "_" + projectId + "/"+ "ContentRootDir";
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
		// This runs after createMainPanel because the text field must exist before it can be
		// pre-filled with the stored value.
		String startDir = ApplicationEngine.getUserConfig().getSetting(contentRootSetting);
		txtContentRootPath.setText(startDir);
		
	}

	private void createBottomPanel() {
		
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize( new Dimension(100, 30));
		
		btnOk = new JButton();
		// OK sits at x 435 and Cancel at 530, both 90 wide, placed by absolute bounds in a
		// null-layout strip.
		btnOk.setBounds(435, 5, 90, 20);
		btnOk.setText("Ok");
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon( ResourceManager.getResource(ResourceManager.RES_ICON_OK ));
		pnlBottom.add(btnOk);
		this.getRootPane().setDefaultButton(btnOk);
		
		btnCancel = new JButton();
		btnCancel.setBounds(530, 5, 90, 20);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon( ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL ));
		pnlBottom.add(btnCancel);		
	}
	
	private void createMainPanel()
	{
		// The field row is at y 45, with its label 25 pixels above at y 20; the browse button sits
		// to the right at x 430.
		int y = 45;
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		//Property: ContentRootDir
		this.txtContentRootPath = new JTextField();
		this.txtContentRootPath.setBounds(5, y, 400, 20);
		this.pnlMain.add(this.txtContentRootPath);
		JLabel lblText = new JLabel("Select directory");
		lblText.setBounds(5, y - 25, 200, 20);
		this.pnlMain.add(lblText);

		this.btnBrowse = new JButton();
		this.btnBrowse.setBounds(430, y, 30, 20);
		this.btnBrowse.setText("...");
		this.btnBrowse.setActionCommand(ContentRootSelectWindow.ACTION_BROWSE);
		this.btnBrowse.addActionListener(this);
		this.pnlMain.add(this.btnBrowse);
	}

	public String getText()
	{
		return this.txtContentRootPath.getText();
	}
		
	//--------------------------------------------------------------------------
	
	private void selectRootDir()
	{
        //Create a file chooser
        String startDir = this.txtContentRootPath.getText();
        JFileChooser fc;
        // An empty field opens the chooser in its default directory; otherwise the chooser starts
        // at whatever path was typed or stored.
        if(!startDir.equals(""))
        {
        	fc = new JFileChooser(startDir);
        }
        else
        {
        	fc = new JFileChooser();        	
        }
        fc.setDialogTitle("Select Directory");
        // Only directories can be picked, so the selected file is a folder path.
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        //Open the file chooser and wait until the user makes a decision (**Modal Window**)
        int returnVal = fc.showOpenDialog(ApplicationEngine.getDesktop());
        // Cancelling the chooser leaves the field unchanged.
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
            //Get the dir the user has picked
            String dir = fc.getSelectedFile().getAbsolutePath();
            this.txtContentRootPath.setText(dir);            
        }
	}	
	
	//--------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e) 
	{
        final String actionCommand = e.getActionCommand();
        if (actionCommand.equals(ACTION_OK)) 
        {
        	// Whatever text the field holds, empty included, is stored under the project key, and
        	// the configuration is written out right away.
        	ApplicationEngine.getUserConfig().setSetting(contentRootSetting, txtContentRootPath.getText());
        	ApplicationEngine.getUserConfig().saveSettings();
        	// After saving, listeners are told through fireDataMoved about the current content
        	// root folder. When there is no root folder, no event is fired.
        	DataObject contentRoot = ContentManager.getRootFolder();
        	if(contentRoot != null)
        	{
        		DataController.fireDataMoved(contentRoot);
        	}
 			dispose();
        } 
        else if(actionCommand.equals(ACTION_CANCEL))
        {
        	// Cancel leaves the stored setting untouched, so a path picked with browse in this
        	// dialog is discarded.
        	dispose();
        }
        else if(actionCommand.equals(ACTION_BROWSE))
        {
        	// Browse only updates the field; the dialog stays open.
        	selectRootDir();
        }
	}
}
