/*
 * Shows a modal dialog that asks the user to pick one of a project's languages other than its
 * source language. The constructor builds the candidate list, fills the combo box and shows
 * itself. Because the dialog is modal, setVisible blocks until the dialog is hidden, so callers
 * read isCanceled, getLanguageCode and getCountryCode after construction returns. On OK, the
 * chosen language's codes are taken from its LanguageSnapshot.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SelectLanguageDialog extends JDialog implements ActionListener{
	private static final long serialVersionUID = 1L;
	private static final int DIALOG_WIDTH = 370;
	private static final int DIALOG_HEIGHT = 100;
	
	protected static final int ROW_HIGHT = 20;
	
	private JPanel pnlMain;
	private JComboBox cboLanguages;
	private JButton btnOk;
	private JButton btnCancel;
	
	private String languageCode;
	private String countryCode;
	/**
	 * Starts true, so closing the dialog any way other than a successful OK reports it as
	 * canceled.
	 */
	private boolean cancel = true;
	
	private List<String> projectLanguages;
	
	public SelectLanguageDialog(String projectId) {
		super(ApplicationEngine.getDesktop(), true);
		
		generateListOfLanguages(projectId);
		
		createMainPanel();
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		
		setTitle("Please select language");
		setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		setLocationRelativeTo(ApplicationEngine.getDesktop());
		setVisible(true);
	}
	
	/**
	 * Drops the source language and keeps the project's order, so combo index i+1 always maps to
	 * projectLanguages[i].
	 */
	private void generateListOfLanguages(String projectId){
		List<String> languages = ProjectManager.getProject(projectId).getProjectLanguages();
		projectLanguages = new ArrayList<String>();
		String sourceLanguageId = ProjectManager.getProject(projectId).getSourceLanguageId();
		
		for (int i=0; i<languages.size(); i++){
			if (!languages.get(i).equals(sourceLanguageId))
				projectLanguages.add(languages.get(i));
		}
	}

	private void createMainPanel() {
		pnlMain = new JPanel(null);
		
		btnOk = new JButton();
		btnOk.setBounds(270, 10, 80, ROW_HIGHT);
		btnOk.setText("Ok");
		btnOk.setActionCommand("ok");
		btnOk.addActionListener(this);
		btnOk.setEnabled(false);
		pnlMain.add(btnOk);
		getRootPane().setDefaultButton(btnOk);
		
		btnCancel = new JButton();
		btnCancel.setBounds(270, 35, 80, ROW_HIGHT);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand("cancel");
		btnCancel.addActionListener(this);
		pnlMain.add(btnCancel);
		
		
		cboLanguages = new JComboBox();
		cboLanguages.setActionCommand("languagechanged");
		cboLanguages.addActionListener(this);
		cboLanguages.setBounds(5, 10, 250, ROW_HIGHT+2);
		pnlMain.add(cboLanguages);
		// The blank first entry means "nothing chosen" and shifts every language down by one
		// index. For example, combo index 2 is projectLanguages.get(1).
		cboLanguages.addItem("");
		
		for (int i=0; i<projectLanguages.size(); i++){
			DataObject dataObject = DataController.getDataObject(projectLanguages.get(i));
			LanguageSnapshot language = (LanguageSnapshot) dataObject.getSnapshotData();
			cboLanguages.addItem(language.getLanguageName());
		}
	}

	private void setOkState() {
		// Index 0 is the blank entry, so OK is enabled only when a real language is selected.
		if(cboLanguages.getSelectedIndex()>0){
			btnOk.setEnabled(true);
		}else{
			btnOk.setEnabled(false);
		}
	}
	
	public String getLanguageCode(){
		return languageCode;
	}
	
	public String getCountryCode(){
		return countryCode;
	}	
	
	public boolean isCanceled(){
		return cancel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if(actionCommand.equals("ok")){
			// The -1 undoes the offset of the blank entry; OK is only enabled when the index is at
			// least 1.
			String languageId = projectLanguages.get(cboLanguages.getSelectedIndex()-1);
			DataObject dataObject = DataController.getDataObject(languageId);
			// If no data object is found, the dialog stays open and cancel keeps its previous
			// value.
			if(dataObject != null){
				LanguageSnapshot language = (LanguageSnapshot)dataObject.getSnapshotData();
				languageCode = language.getLanguageCode();
				countryCode = language.getCountryCode();
				cancel = false;
				this.setVisible(false);
			}
		}else if(actionCommand == "cancel"){
			cancel = true;
			this.setVisible(false);
		}else if(actionCommand.equals("languagechanged")){
			setOkState();
		}
		
	}

}
