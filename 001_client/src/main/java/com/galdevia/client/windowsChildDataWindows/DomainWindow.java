/*
 * Child data window that edits one domain record across three tabs: name and description, license
 * id, and access rights. The three text fields are bound to repository field definitions through
 * the inherited data binder, while the access rights view loads and saves its own data alongside
 * the inherited getData and saveData. The constructor loads data and only then marks the window
 * initialized; if loading fails it flags the window for disposal instead.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.AccessRightsView;
import com.galdevia.server.common.Repository;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class DomainWindow extends ChildDataWindow {

	private static final long serialVersionUID = 1L;
	
	private final static int WINDOW_WIDTH = 480;
	private final static int WINDOW_HEIGHT = 410;
	
	private JPanel pnlMain;	
	private JTextField txtDomainName;
	private JTextField txtDescription;
	
	private JPanel pnlLicense;
	private JTextField txtLicenseId;

	private JPanel pnlAccessRights;
	private AccessRightsView viewAccessRights;
	
	public DomainWindow(DataObject selectedDataObject) {
		super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);
		
		setObjectNameComponent(txtDomainName);
		
		// On a failed load the constructor returns early, so setInitialized is never reached.
		boolean result = getData();
		if (!result) {
			disposeWindow = true;
			return;
		}	
		// For new data the overridden getData skips the access rights view, so it is loaded here
		// instead; each case loads the view exactly once.
		if (isNewData()) {
			if (viewAccessRights != null) {
				viewAccessRights.getData();
			}
		}
		
		super.setInitialized();
	}
	
	@Override
	protected void dataBindComponents() {
		// The definitions' names become the binder keys, so they must match the keys of the data
		// map later passed to bindData.
		dataBinder.addComponent(Repository.DOMAIN_NAME, txtDomainName, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.DOMAIN_DESCRIPTION, txtDescription, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.DOMAIN_LICENSE_ID, txtLicenseId, DataBinder.ComponentTypes.TEXT_FIELD);		
	}
	
	@Override
	protected void initializeWindow() {
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DOMAIN));
		createMainTab();
		createLicenseTab();
		createAccessRightsTab();
		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}
	
	/**
	 * Uses absolute layout and a running y: 5, 25 after the heading, 70 after the name, 90 after
	 * the second heading and 135 at the end, giving a preferred size of 450 by 135 for the scroll
	 * pane.
	 */
	private void createMainTab() {
		int y = 5;
		int width = 450;
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// Domain Settings
		JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, width, "Domain Settings", pnlMain);
		rescaler.addComponent(lblSettings[0], true, false, false, false);
		y += 20;	
		// Domain Name
		txtDomainName = GuiUtil.newLabeledTextField(5, y, 230, 230, "Domain Name:", "", pnlMain, true, GuiUtil.txVERTICAL);
		// The limited document caps input at the length defined for the repository field.
		txtDomainName.setDocument(new JTextFieldLimit(Repository.DOMAIN_NAME.getLength()));
		rescaler.addComponent(txtDomainName, true, false, false, false);
		y += 45;

		// Domain Information
		JLabel[] lblInformation = GuiUtil.newBigLabel(5, y, width, "Domain Information", pnlMain);
		rescaler.addComponent(lblInformation[0], true, false, false, false);
		y += 20;
		// Description
		txtDescription = GuiUtil.newLabeledTextField(5, y, width, width, "Description:", "", pnlMain, true, GuiUtil.txVERTICAL);
		txtDescription.setDocument(new JTextFieldLimit(Repository.DOMAIN_DESCRIPTION.getLength()));
		rescaler.addComponent(txtDescription, true, false, false, false);
		y += 45;
		
		Dimension preferredSize = new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);
		
		JScrollPane spnMain = new JScrollPane(pnlMain);
		addTab("Domain", spnMain);
		
	}
	
	private void createLicenseTab() {
		int y = 5;
		int width = 450;
		pnlLicense = new JPanel(null);
		pnlLicense.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// License Id
		txtLicenseId = GuiUtil.newLabeledTextField(5, y, 250, 250, "License Id:", "", pnlLicense, true, 1);
		txtLicenseId.setDocument(new JTextFieldLimit(Repository.DOMAIN_LICENSE_ID.getLength()));
		rescaler.addComponent(txtLicenseId, true, false, false, false);
		y += 45;
		
		// Single field, so y ends at 5 + 45 = 50 and the panel prefers 450 by 50.
		Dimension preferredSize = new Dimension(width, y);
		pnlLicense.setPreferredSize(preferredSize);
		
		addTab("License", ResourceManager.getResource(ResourceManager.RES_ICON_LICENSES), new JScrollPane(pnlLicense));
		
	}
	
	private void createAccessRightsTab() {
		int y = 5;
		int width = 450;
		pnlAccessRights = new JPanel(null);
		pnlAccessRights.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// Access Rights
		JLabel[] lblAccessRights = GuiUtil.newBigLabel(5, y, width, ApplicationEngine.getLocalText("ACCESS_RIGHTS"), pnlAccessRights);
		rescaler.addComponent(lblAccessRights[0], true, false, false, false);
		y += 25;
		
		// View of access rights
		viewAccessRights = new AccessRightsView("", this);
		viewAccessRights.setBounds(5, y, width, 200);
		rescaler.addComponent(viewAccessRights, true, true, false, false);
		pnlAccessRights.add(viewAccessRights);
		// y reaches 5 + 25 + 210 = 240, where the information label starts.
		y += 210;
		
		// Information
		String information = ApplicationEngine.getLocalText("ACCESS_RIGHTS_INFO"); 
		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(5, y, width, 60);
		pnlAccessRights.add(lblInformation);
		rescaler.addComponent(lblInformation, true, false, false, true);
		y += 60;
		
		// y ends at 240 + 60 = 300, so the panel prefers 450 by 300 and scrolls when the window is
		// smaller.
		Dimension preferredSize = new Dimension(width, y);
		pnlAccessRights.setPreferredSize(preferredSize);
		
		// Add tab
		addTab(ApplicationEngine.getLocalText("ACCESS_RIGHTS"), ResourceManager.getResource(ResourceManager.RES_ICON_SECURITY), new JScrollPane(pnlAccessRights));
	}
	
	@Override
	public boolean getData() {
		// The base data is loaded first; the access rights view is read only when that succeeds
		// and the record already exists.
		boolean result = super.getData();
		if (result && !isNewData()) {
			viewAccessRights.getData();
		}
		return result;
	}

	@Override
	public boolean saveData() {
		// The access rights view is saved only after the base save succeeds; the returned result
		// reflects only the base save.
		boolean result = super.saveData();
		if (result && (viewAccessRights != null)) {
			viewAccessRights.saveData();
		}
		return result;
	}	

	@Override
	protected void setWindowEditable(boolean editable) {
		super.setWindowEditable(editable);
		// Relies on viewAccessRights, created while building the tabs, being non-null here.
		viewAccessRights.setEditable(editable);
	}
}
