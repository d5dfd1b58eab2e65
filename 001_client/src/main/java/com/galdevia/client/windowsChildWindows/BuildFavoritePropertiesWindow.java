/*
 * Shows a modal dialog in one of two modes, chosen by the question flag. In question mode it asks
 * where a favorite build should run, using two radio buttons and a "remember" checkbox. Otherwise
 * it edits the build's name and picks one of three run options in a combo box. The constructor
 * stores the name, the option and the mode, then Initialize builds the shared OK/Cancel strip and
 * one of the two centre panels. OK and Cancel only set the canceled flag and dispose, so callers
 * read isCanceled, getText, getRunType and getRememberAnswer after the dialog closes.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class BuildFavoritePropertiesWindow extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;	
	private static final int WINDOW_WIDTH = 430;
	private static final int WINDOW_HEIGHT = 180;	

	/**
	 * These values double as combo box indices: createPropertyPanel selects index defaultRunOption
	 * and getRunType returns the selected index. The order of the WIN_BFPW_RUN_OPTION_1..3 entries
	 * must therefore match 0, 1, 2.
	 */
	public static final int OPTION_ASK = 0;
	public static final int OPTION_SELECTED_FOLDER = 1;
	public static final int OPTION_DEFAULT_FOLDER = 2;
		
	private static final String ACTION_OK = "ok";	
	private static final String ACTION_CANCEL = "cancel";
	
	private JPanel pnlMain;
	private JTextField txtField;
	private JComboBox cboRunType;
	private JRadioButton rbnSelectedFolder;
	private JRadioButton rbnDefaultFolder;
	private JCheckBox cbxRemember;

	private JPanel pnlBottom;
	private JButton btnOk = null;	
	private JButton btnCancel = null;
	/**
	 * Preselection only. In question mode OPTION_ASK (0) leaves both radio buttons unselected. In
	 * property mode the value goes straight to setSelectedIndex, which throws
	 * IllegalArgumentException for anything outside -1..2.
	 */
	protected int defaultRunOption;
	/**
	 * Starts true, so closing the dialog with the title bar button, which bypasses
	 * actionPerformed, still reads as a cancel.
	 */
	private boolean canceled = true;	
	private boolean questionWindow;

	
	/**
	 * txtField is created before Initialize because createPropertyPanel places it. In question
	 * mode it is never added, but getText still returns the name passed in.
	 */
	public BuildFavoritePropertiesWindow(Window owner, String name, int runOption, boolean question) {
		super(owner, "", Dialog.ModalityType.APPLICATION_MODAL);
		setLocationRelativeTo(owner);
		txtField = new JTextField(name);
		defaultRunOption = runOption;
		questionWindow = question;
		Initialize();	
	}
	

	private void Initialize() {
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setResizable(false);
		// Must run before the question branch below, because that branch calls btnOk.requestFocus
		// and btnOk is only created here.
		createBottomPanel();
		
		if (questionWindow) {
			setTitle(ApplicationEngine.getLocalText("WIN_BFPW_TITLE"));
			createQuestionPanel();
			btnOk.requestFocus();
		} else {
			setTitle(ApplicationEngine.getLocalText("WIN_BFPW_TITLE2"));
			createPropertyPanel();
		}

		getContentPane().add(pnlMain, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}
	
	
	private void createBottomPanel() {
		// Null layout, so each button needs explicit bounds. With x = 225 and 320 and a width of
		// 90, the buttons end at 410, near the right edge of the 430-pixel window.
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 30));
	
		btnOk = new JButton();		
		btnOk.setBounds(225, 5, 90, 20);
		btnOk.setText(ApplicationEngine.getLocalText("BTN_OK"));
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		pnlBottom.add(btnOk);
		
		// Pressing Enter anywhere in the dialog fires OK.
		getRootPane().setDefaultButton(btnOk);
		
		btnCancel = new JButton();		
		btnCancel.setBounds(320, 5, 90, 20);
		btnCancel.setText(ApplicationEngine.getLocalText("BTN_CANCEL"));
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnCancel);
	}

	
	private void createQuestionPanel() {
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		JPanel pnlQuestion = new JPanel(null);
		pnlQuestion.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlQuestion.setBounds(5, 5, 410, 90);
		pnlMain.add(pnlQuestion);

		rbnSelectedFolder = new JRadioButton(ApplicationEngine.getLocalText("WIN_BFPW_SELECT_OPTION_1"));
		rbnSelectedFolder.setBounds(10, 10, 200, 20);
		pnlQuestion.add(rbnSelectedFolder);
		
		rbnDefaultFolder = new JRadioButton(ApplicationEngine.getLocalText("WIN_BFPW_SELECT_OPTION_2"));
		rbnDefaultFolder.setBounds(10, 30, 300, 20);
		pnlQuestion.add(rbnDefaultFolder);

		// The group makes the two choices exclusive, but it starts with no selection unless one of
		// the branches below selects a button.
		ButtonGroup group = new ButtonGroup();
		group.add(rbnSelectedFolder);
		group.add(rbnDefaultFolder);
		if (defaultRunOption == OPTION_SELECTED_FOLDER) {
			rbnSelectedFolder.setSelected(true);
		} else if (defaultRunOption == OPTION_DEFAULT_FOLDER){
			rbnDefaultFolder.setSelected(true);
		}
		
		cbxRemember = new JCheckBox(ApplicationEngine.getLocalText("WIN_BFPW_REMEMBER_ANSWER"));
		// Placed on pnlMain rather than pnlQuestion, just below the question panel, which spans y
		// = 5..95.
		cbxRemember.setBounds(10, 95, 150, 20);
		pnlMain.add(cbxRemember);
	}
	
	
	private void createPropertyPanel() {
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		GuiUtil.newLabel(10, 15, 70, ApplicationEngine.getLocalText("WIN_BFPW_NAME"), pnlMain);
		txtField.setBounds(80, 15, 330, 20);
		pnlMain.add(txtField);

		GuiUtil.newLabel(10, 37, 70, ApplicationEngine.getLocalText("WIN_BFPW_RUN_OPTION"), pnlMain);
		String[] RUN_OPTIONS = {ApplicationEngine.getLocalText("WIN_BFPW_RUN_OPTION_1"), ApplicationEngine.getLocalText("WIN_BFPW_RUN_OPTION_2"),
								ApplicationEngine.getLocalText("WIN_BFPW_RUN_OPTION_3")};
		cboRunType = new JComboBox(RUN_OPTIONS);
		cboRunType.setBounds(80, 37, 330, 20);
		cboRunType.setSelectedIndex(defaultRunOption);
		pnlMain.add(cboRunType);
	}
	
	
	public boolean isCanceled() {
		return canceled;
	}
	
	public String getText() {
		return txtField.getText();
	}
	
	/**
	 * In question mode every state other than "default folder" maps to OPTION_SELECTED_FOLDER,
	 * including no selection at all, so OPTION_ASK is never returned there. In property mode the
	 * raw combo index is returned, which can be OPTION_ASK.
	 */
	public int getRunType() {
		if (questionWindow) {			
			if (rbnDefaultFolder.isSelected()) {
				return OPTION_DEFAULT_FOLDER;
			} else {
				return OPTION_SELECTED_FOLDER;
			}
		} else {
			return cboRunType.getSelectedIndex();
		}
	}
	
	/**
	 * cbxRemember exists only in question mode, so the property mode always answers false.
	 */
	public boolean getRememberAnswer() {
		if (cbxRemember != null) {
			return cbxRemember.isSelected();
		} else {
			return false;
		}
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		
		if (actionCommand.equals(ACTION_OK)) {			
			canceled = false;
			dispose();
			
		} else if (actionCommand.equals(ACTION_CANCEL)) {				
			canceled = true;
			dispose();
		}
	}

}
