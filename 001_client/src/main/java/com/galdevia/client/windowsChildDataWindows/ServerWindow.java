/*
 * Shows one server record in an editable child data window with host, port and description fields.
 * The constructor builds on the base window, loads the record with getData and marks the window
 * initialized only if loading succeeded. dataBindComponents ties each text field to its repository
 * column, so loading and saving go through the shared dataBinder. createMainTab lays the fields
 * out at fixed pixel positions on one scrollable "Server" tab.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class ServerWindow extends ChildDataWindow {

	private static final long serialVersionUID = 1L;
	private final static int WINDOW_WIDTH=475;
	private final static int WINDOW_HEIGHT=250;

	private JPanel pnlMain;
	private JTextField txtServerName;
	private JTextField txtPort;
	private JTextField txtDescription;

	
	/**
	 * Create the frame.
	 */
	public ServerWindow(DataObject selectedDataObject) {
		super(selectedDataObject,WINDOW_WIDTH, WINDOW_HEIGHT);
		
		// The description field is also what getDataCaptionName returns, so the caption and the
		// object name come from the same text.
		setObjectNameComponent(txtDescription);
		
		// If loading fails, the window flags itself for disposal and returns before setInitialized
		// is reached.
		if (!getData()) {
			disposeWindow=true;
			return;
		}
		super.setInitialized();
}	


	@Override
	protected void dataBindComponents() {
		// Each binding uses a repository column whose length also caps input through the
		// JTextFieldLimit set in createMainTab.
		dataBinder.addComponent(Repository.SERVER_NAME, txtServerName, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.SERVER_PORT, txtPort, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.SERVER_DESCRIPTION, txtDescription, DataBinder.ComponentTypes.TEXT_FIELD);	
	}
	
	
	@Override
	protected void initializeWindow() {
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SERVER));
		
		createMainTab();
		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}
	
	
	private void createMainTab()  {
		// The panel has a null layout, so y accumulates row offsets: 5, then 25 after the settings
		// heading, 70 after host and port, 90 after the information heading and 135 at the end.
		// That gives a preferred size of 450x135, which the scroll pane uses as the content size.
		int y=5;
		int width=450;
		
		pnlMain=new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		JLabel[] lblSettings=GuiUtil.newBigLabel(5, y,width , "Server Settings", pnlMain);
		rescaler.addComponent(lblSettings[0], true, false, false, false);
		y+=20;

		txtServerName=GuiUtil.newLabeledTextField(5, y, 230, 230, "Host (Ip-address or server name):", "", pnlMain, true, GuiUtil.txVERTICAL);
		// Replacing the document caps the typed length at the repository column length, so
		// over-long input is not accepted.
		txtServerName.setDocument(new JTextFieldLimit(Repository.SERVER_NAME.getLength()));
		txtPort=GuiUtil.newLabeledTextField(240, y, 60, 60, "Port:", "", pnlMain, true, GuiUtil.txVERTICAL);
		txtPort.setDocument(new JTextFieldLimit(Repository.SERVER_PORT.getLength()));
		y+=45;

		JLabel[] lblInfo=GuiUtil.newBigLabel(5, y,width , "Server Information", pnlMain);
		rescaler.addComponent(lblInfo[0], true, false, false, false);
		y+=20;
		
		txtDescription=GuiUtil.newLabeledTextField(5, y, width, width, "Description:", "", pnlMain, true, GuiUtil.txVERTICAL);
		txtDescription.setDocument(new JTextFieldLimit(Repository.SERVER_DESCRIPTION.getLength()));
		rescaler.addComponent(txtDescription, true, true, false, false);
		y+=45;
		
		Dimension preferredSize=new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);
		JScrollPane spnMain=new JScrollPane(pnlMain);					
		addTab("Server", spnMain);

	}

	public String getDataCaptionName() {
		return txtDescription.getText();
	}
	
	
	@Override
	public boolean saveData(){
		return super.saveData();
	}
	
}
