/*
 * Builds the "General" tab of the settings dialog, where the user sets how often data is refreshed
 * and which home data object path to use. The constructor loads the stored values into the nested
 * GeneralSettings holder first, because the spinner and text field take their starting values from
 * that holder while they are built. Edits from the spinner or text field set the inherited
 * settingsChanged flag. saveSettings checks that flag, writes both values back to the client
 * configuration, and also pushes the new refresh rate straight to DataController.
 */
package com.galdevia.client.windowsChildWindows.SettingsWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.configuration.ClientConfig;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeneralSettingsView extends SettingsView implements
		ComponentListener, ChangeListener, DocumentListener {

	private static final long serialVersionUID = 1L;
	public static final String VIEW_NAME = "GeneralSettingsView";
	protected static final int ROW = 20;
	protected static final int VIEW_WIDTH = 800;
	protected static final int VIEW_HEIGHT = 600;

	private JPanel pnlMain;
	private JPanel pnlHeader;

	private JSpinner spnRefreshRate;
	private JTextField txtHomeObjectPath;
	/**
	 * Holds the values read by loadSettings so the widgets can start from them; the refresh rate
	 * here is in seconds, not milliseconds.
	 */
	private GeneralSettings settings;

	protected Rescaler rescaler = new Rescaler();

	public GeneralSettingsView() {
		super("General Settings View", VIEW_NAME);
		// The holder must exist and be filled before initialize, since createRefreshRatePanel and
		// createHomeObjectPanel read it.
		settings = new GeneralSettings();
		loadSettings();
		setViewIcon(ResourceManager
				.getResource(ResourceManager.RES_ICON_FUNCTION));
		initialize();
		setEnabled(false);
		// Resizing the view goes to componentResized, which lets the rescaler resize the header
		// registered in initialize.
		addComponentListener(this);
	}

	private void initialize() {
		createHeaderPanel();
		createMainPanel();

		this.setLayout(new BorderLayout());

		this.add(pnlMain, BorderLayout.CENTER);
		this.add(pnlHeader, BorderLayout.NORTH);

		rescaler.addComponent(pnlHeader, true, false, false, false);
	}

	private void createMainPanel() {
		// Null layout, so each sub-panel is placed by its own setBounds: refresh rate at x 10,
		// home path at x 300.
		pnlMain = new JPanel(null);

		pnlMain.add(createRefreshRatePanel());
		pnlMain.add(createHomeObjectPanel());
	}

	private void createHeaderPanel() {
		pnlHeader = new JPanel(null);

		Dimension size = new Dimension(VIEW_WIDTH, 22);
		pnlHeader.setMinimumSize(size);
		pnlHeader.setMaximumSize(size);
		pnlHeader.setPreferredSize(size);
		GuiUtil.newBigLabel(0, 0, VIEW_WIDTH, "General Settings", pnlHeader);
	}

	private JPanel createRefreshRatePanel() {
		int pnlWidth = 250;
		int pnlHeight = 120;

		JPanel panel = new JPanel(null);
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		panel.setBounds(10, 10, pnlWidth, pnlHeight);

		JPanel lblRefreshRate = new JPanel(null);

		Dimension size = new Dimension(pnlWidth - 2, 22);
		lblRefreshRate.setMinimumSize(size);
		lblRefreshRate.setMaximumSize(size);
		lblRefreshRate.setPreferredSize(size);
		GuiUtil.newBigLabel(1, 1, pnlWidth - 2, "Refresh rate", lblRefreshRate);

		lblRefreshRate.setBounds(1, 1, pnlWidth - 2, 22);
		panel.add(lblRefreshRate);

		// The model allows 1 to 300 seconds in steps of 1. SpinnerNumberModel throws
		// IllegalArgumentException when the starting value is outside that range, so the loaded
		// rate must fall between 1 and 300.
		spnRefreshRate = new JSpinner(new SpinnerNumberModel(settings.refreshRate, 1, 300, 1));
		spnRefreshRate.setBounds(10, 40, 40, 20);
		// Any spinner change marks the settings dirty through stateChanged.
		spnRefreshRate.addChangeListener(this);
		panel.add(spnRefreshRate);
		
		JLabel seconds = new JLabel("Seconds");
		seconds.setBounds(60,40,50,20);
		panel.add(seconds);
		
		JTextArea txtRefreshCaution = new JTextArea("Caution: A highly frequent refresh rate\n" +
													"can cause heavy load on the server");
		txtRefreshCaution.setBounds(10,70,200,40);
		txtRefreshCaution.setEditable(false);
		panel.add(txtRefreshCaution);

		return panel;
	}

	private JPanel createHomeObjectPanel() {
		int pnlWidth = 350;
		int pnlHeight = 120;

		JPanel panel = new JPanel(null);
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		panel.setBounds(300, 10, pnlWidth, pnlHeight);

		JPanel lblHomeObject = new JPanel(null);

		Dimension size = new Dimension(pnlWidth - 2, 22);
		lblHomeObject.setMinimumSize(size);
		lblHomeObject.setMaximumSize(size);
		lblHomeObject.setPreferredSize(size);
		GuiUtil.newBigLabel(1, 1, pnlWidth - 2, "Home Path", lblHomeObject);

		lblHomeObject.setBounds(1, 1, pnlWidth - 2, 22);
		panel.add(lblHomeObject);

		txtHomeObjectPath = new JTextField();
		txtHomeObjectPath.setBounds(10, 40, pnlWidth - 20, 20);
		// The listener is attached before setText, so filling in the loaded path already counts as
		// a document insert.
		txtHomeObjectPath.getDocument().addDocumentListener(this);
		txtHomeObjectPath.setText(settings.homePath);
		panel.add(txtHomeObjectPath);
		
		JTextArea txtHomeObjectNotice = new JTextArea("Note: The path should be relative to the project root.\n" +
													"Default is the root String Folder of the active project.");
		txtHomeObjectNotice.setBounds(10,70,pnlWidth-20,40);
		txtHomeObjectNotice.setEditable(false);
		panel.add(txtHomeObjectNotice);

		return panel;
	}

	@Override
	public void setActiveDataObject(DataObject dataObject) {
		/* ignore */
	}

	@Override
	public void setEnabled(boolean active) {
		/* ignore */
	}

	@Override
	public void refresh() {
		/* ignore */
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
	}

	@Override
	public void setEditable(boolean editable) {
		/* ignore */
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

	@Override
	public void componentResized(ComponentEvent arg0) {
		// Resizes the registered components to the view's new size and then repaints.
		rescaler.rescaleComponents(this.getSize());
		repaint();
	}

	@Override
	public void loadSettings() {
		ClientConfig clientConfig = ApplicationEngine.getClientConfig();
		// An empty setting means nothing is stored yet.
		String refreshRate = clientConfig.getSetting("RefreshRate");
		// stored in milliseconds, shown in seconds
		if(!"".equals(refreshRate))
		{
			// Integer division drops the rest: 5000 becomes 5 seconds and 2500 becomes 2.
			settings.refreshRate = Integer.parseInt(refreshRate) / 1000; 
		}else
		{
			// Default when nothing is stored: 5 seconds, saved later as 5000 ms.
			settings.refreshRate = 5;
		}
		
		settings.homePath = clientConfig.getSetting("HomeDataObjectPath");		
	}

	@Override
	public void saveSettings() {
		
		// Nothing is written unless a spinner or text-field event has set the flag, so opening the
		// dialog and pressing OK leaves the configuration as it was.
		if(!settingsChanged)
		{
			return;
		}
		
		ClientConfig clientConfig = ApplicationEngine.getClientConfig();
		
		// Converts back from seconds to milliseconds, for example 30 seconds becomes 30000.
		int refreshRate = (Integer) spnRefreshRate.getValue() * 1000;
		clientConfig.setSetting("RefreshRate", ""+refreshRate);
		// Applies the new rate at once instead of waiting for the configuration to be read again.
		DataController.setDataAgentRefreshRate(refreshRate);
		
		clientConfig.setSetting("HomeDataObjectPath", txtHomeObjectPath.getText());
		
		// Persists both settings in one write, after both have been set.
		clientConfig.saveSettings();
		
	}

	@Override
	public void stateChanged(ChangeEvent arg0) {
		this.settingsChanged = true;
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		this.settingsChanged = true;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		this.settingsChanged = true;
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		this.settingsChanged = true;
	}

	/**
	 * Plain value holder shared by loadSettings and the panel builders.
	 */
	protected class GeneralSettings
	{
		int refreshRate;
		String homePath;
	}	

}
