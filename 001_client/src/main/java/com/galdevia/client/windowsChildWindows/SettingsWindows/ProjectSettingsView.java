/*
 * Builds the "Project" tab of the settings dialog, with a single checkbox that controls whether
 * the active project is fully loaded when it opens. The value lives in the user configuration,
 * under the active project's element "Projects/Project_" plus the project id. loadSettings and
 * saveSettings both look up that element, and both stop quietly when there is no active project or
 * no such element. Changing the checkbox sets the inherited settingsChanged flag, which
 * saveSettings needs before it writes anything.
 */
package com.galdevia.client.windowsChildWindows.SettingsWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

public class ProjectSettingsView extends SettingsView implements
		ComponentListener, ChangeListener {

	private static final long serialVersionUID = 1L;
	public static final String VIEW_NAME = "ProjectSettingsView";
	protected static final int ROW = 20;
	protected static final int VIEW_WIDTH = 800;
	protected static final int VIEW_HEIGHT = 600;

	private JPanel pnlMain;
	private JPanel pnlHeader;

	private JCheckBox cbxLoadAllBox;

	protected Rescaler rescaler = new Rescaler();

	public ProjectSettingsView() {
		super("Project Settings", VIEW_NAME);

		setViewIcon(ResourceManager
				.getResource(ResourceManager.RES_ICON_FUNCTION));
		initialize();
		setEnabled(false);

		// Must run after initialize, because loadSettings writes to the checkbox that
		// createMainPanel creates.
		loadSettings();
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
		// Vertical position of the first row; each row is ROW pixels high.
		int y = 5;

		pnlMain = new JPanel(null);

		/* Load All */
		cbxLoadAllBox = new JCheckBox("Fully load project when the project is opened");
		cbxLoadAllBox.setBounds(5, y, 300, ROW);
		// Toggling the box marks the settings dirty through stateChanged.
		cbxLoadAllBox.addChangeListener(this);
		pnlMain.add(cbxLoadAllBox);
	}

	private void createHeaderPanel() {
		pnlHeader = new JPanel(null);

		Dimension size = new Dimension(VIEW_WIDTH, 22);
		pnlHeader.setMinimumSize(size);
		pnlHeader.setMaximumSize(size);
		pnlHeader.setPreferredSize(size);
		GuiUtil.newBigLabel(0, 0, VIEW_WIDTH, "Project Settings", pnlHeader);
	}

	@Override
	public void refresh() {
		/* ignore */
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
		// Resizes the header registered in initialize and then repaints.
		rescaler.rescaleComponents(this.getSize());
		repaint();
	}

	@Override
	public void stateChanged(ChangeEvent arg0) {
		this.settingsChanged = true;
	}

	@Override
	public void loadSettings() {
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		
		// With no open project there is nothing to read, so the checkbox keeps its default,
		// unchecked state.
		Project project = ProjectManager.getActiveProject();
		if(project == null)
		{
			return;
		}
		
		String projectId = project.getProjectId();
		// For a project id such as 42, the path is "Projects/Project_42".
		Element projectElement = userConfig.getSettingElement(null, "Projects/Project_" + projectId);
		if(projectElement==null)
		{
			return;
		}
		
		String strLoadAll = userConfig.getSetting(projectElement, "LoadAll");
		// Case-insensitive, so "TRUE" also checks the box, and any other text leaves it unchecked.
		boolean loadAll = strLoadAll.equalsIgnoreCase("true");
		this.cbxLoadAllBox.setSelected(loadAll);
	}

	@Override
	public void saveSettings() {
		if(!settingsChanged)
		{
			return;
		}
		
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		
		// The same lookup as loadSettings; without an active project or its element, the change is
		// dropped and nothing is written.
		Project project = ProjectManager.getActiveProject();
		if(project == null)
		{
			return;
		}
		
		String projectId = project.getProjectId();
		Element projectElement = userConfig.getSettingElement(null, "Projects/Project_" + projectId);
		if(projectElement==null)
		{
			return;
		}
		
		Boolean loadAll = this.cbxLoadAllBox.isSelected();
		// Stored as "true" or "false", which loadSettings reads back with equalsIgnoreCase.
		userConfig.setSetting(projectElement, "LoadAll", loadAll.toString());
		userConfig.saveSettings();
	}

}
