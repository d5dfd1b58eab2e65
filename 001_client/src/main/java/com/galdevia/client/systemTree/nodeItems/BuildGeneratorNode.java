/*
 * Defines the tree node type for build generators, plus two static entry points that start a
 * build. The node's icon and label show whether its snapshot equals the active build generator of
 * its project: active nodes get a green overlay icon and a bold bracketed name, others a gray
 * icon. The popup offers creating a child build file template, running the generator now and
 * adding it as a build favorite. It also carries copy, paste, refresh, edit and delete. Running
 * now uses the toolbar's build generator button as a busy flag, so a second run is refused while
 * the button stays selected.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.exporters.BuildGenerator;
import com.galdevia.client.menuAndToolbar.MenuAndToolBarManager;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.BuildGeneratorSnapshot;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.server.common.Repository;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class BuildGeneratorNode extends NodeItem implements ActionListener {
	public static final String ACTION_EDIT_BUILD_GENERATOR = "edit_bg";	
	public static final String ACTION_DELETE_BUILD_GENERATOR = "delete_bg";
	
	public static final String ACTION_CREATE_NEW_FILE_TEMPALTE = "new_file_template";
	
	public static final String ACTION_RUN_BUILD_GENERATOR_NOW = "run_bg_now";
	public static final String ACTION_ADD_TO_BUILD_FAVORITES = "add_build_favorites";
	
	private ImageIcon nodeImageIconDelete = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
	private ImageIcon imageActivated = createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_GREEN);
	/**
	 * Unlike the other two icons, this is a separate gray resource, not an overlay on iconResId.
	 */
	private ImageIcon imageDeactivated = ResourceManager.getResource(ResourceManager.RES_ICON_BUILD_EXPORTER_GRAY);
	
	public BuildGeneratorNode() {
		super(ResourceManager.RES_ICON_BUILD_EXPORTER);
		
		initializeActionItemsList();
		initializePopupMenu();
	}
	
	protected void initializeActionItemsList(){
		ImageIcon icon;
		
		icon = ResourceManager.getResource(ResourceManager.RES_ICON_BUILD_EXPORTER_FT);
		// The action items list holds only create, edit and delete; run and favorite appear only
		// in the popup menu.
		actionItems.add(new ActionItem(icon, "Create new Build File Template", ACTION_CREATE_NEW_FILE_TEMPALTE, 3));
		actionItems.add(new ActionItem(nodeImageIcon, "Edit this Build Generator", ACTION_EDIT_BUILD_GENERATOR, 2));
		actionItems.add(new ActionItem(nodeImageIconDelete, "Delete this Build Generator", ACTION_DELETE_BUILD_GENERATOR, 4));
	}
	
	@Override
	protected void initializePopupMenu() {
		ImageIcon icon = ResourceManager.getResource(ResourceManager.RES_ICON_BUILD_EXPORTER_FT);
		this.menu.addMenuItem("Create new Build File Template...", ACTION_CREATE_NEW_FILE_TEMPALTE, this, icon, KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), Integer.valueOf(3));
		this.menu.addSeparator(true, true);
		// Run Now and the favorite entry reuse the file template icon.
		this.menu.addMenuItem("Run Now", ACTION_RUN_BUILD_GENERATOR_NOW, this, icon, KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), Integer.valueOf(3));
		this.menu.addMenuItem("Add as Build Favorite (toolbar and build view)...", ACTION_ADD_TO_BUILD_FAVORITES, this, icon, null, Integer.valueOf(2));
		this.menu.addSeparator(true, true);
		createCopyAndPasteRefreshMenuItems(this.menu, true, true, true, true);

		this.menu.addMenuItem("Edit Build Generator...", ACTION_EDIT_BUILD_GENERATOR, this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), Integer.valueOf(2));
		this.menu.addMenuItem("Delete Build Generator...", ACTION_DELETE_BUILD_GENERATOR, this, nodeImageIconDelete, null, Integer.valueOf(4));
	}
	
	@Override
	public ImageIcon getImageIcon(NodeData nodeData) {
		// Missing node data, a missing data object or a missing snapshot all fall back to the
		// plain node icon rather than the active or gray one.
		if(nodeData==null) return this.nodeImageIcon;
		DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
		if(dataObject==null) return this.nodeImageIcon;
		BuildGeneratorSnapshot buildGeneratorTemplate = (BuildGeneratorSnapshot)dataObject.getSnapshotData();
		if(buildGeneratorTemplate==null) return this.nodeImageIcon;

		ImageIcon icon;
		// A generator whose project cannot be found counts as inactive and shows gray.
		if(isActive(dataObject)) icon = this.imageActivated;
		else icon = this.imageDeactivated;
		
		return icon;
	}
	
	// True when this build generator is the active one of its project
	private boolean isActive(DataObject dataObject){
		BuildGeneratorSnapshot buildGeneratorTemplate = (BuildGeneratorSnapshot)dataObject.getSnapshotData();
		if(buildGeneratorTemplate==null) return false;
		// Activity is decided by equals between this snapshot and the project's active one, so it
		// depends on how BuildGeneratorSnapshot defines equality.
		Project project = ProjectManager.getProject(dataObject.getProjectId());
		if(project!=null){
			BuildGeneratorSnapshot activeBuildGenerator = project.getActiveBuildGenerator();
			if(buildGeneratorTemplate.equals(activeBuildGenerator)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String getNodeText(NodeData nodeData) {
		// Returns null for null node data; without a data object, the plain node name is kept.
		if(nodeData==null) return null;
		String text = nodeData.getNodeName();
		DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
		if(dataObject==null) return text;
		
		if(isActive(dataObject)){
			// The active label uses the data object's name, not the node name: a generator named
			// Release becomes a bold [Release] through Swing's HTML label rendering.
			text = new StringBuilder("<html><b>[").append(dataObject.getDataName()).append("]</b></html>").toString();
		}
		return text;
	}
	
	public static void runBuildGeneratorNow(DataObject buildGeneratorDataObject){
		MenuAndToolBarManager toolBar = ApplicationEngine.getDesktop().getMenuAndToolBarManager();
		// A selected toolbar button means a build started here is still marked as running, so the
		// call returns without starting another.
		if(toolBar.isBuildGeneratorButtonSelected()) return;
		// Wait mode and the button are set before the build starts. They are reset here only when
		// generateBuildExport reports that no build started; otherwise they stay set after this
		// method returns.
		ApplicationEngine.setApplicationWaitEnabled(true);
		toolBar.setBuildGeneratorButtonSelected(true);
		BuildGeneratorSnapshot buildGeneratorTemplate = (BuildGeneratorSnapshot)buildGeneratorDataObject.getSnapshotData();
		
		BuildGenerator buildGenerator = new BuildGenerator(buildGeneratorDataObject.getProjectId(), buildGeneratorTemplate);
		boolean startedBuild = buildGenerator.generateBuildExport(false);
		if(!startedBuild){
			ApplicationEngine.setApplicationWaitEnabled(false);
			toolBar.setBuildGeneratorButtonSelected(false);
		}
	}
	
	/**
	 * Unlike runBuildGeneratorNow, this neither checks nor sets the toolbar button, so a run in
	 * progress from there does not block it.
	 */
	public static void runBuildGenerator(String buildGeneratorId, List<NodeData> selectedNodes){
		List<String> foldersToBeExported = new ArrayList<String>();
		DataObject buildGeneratorDataObject = DataController.getDataObject(buildGeneratorId);
		if(buildGeneratorDataObject==null) return;
		
		// Keeps only selected folders whose children are strings; for example, two such folders
		// plus a non-folder node yield a list of two data ids.
		for(int i=0; i<selectedNodes.size(); i++){
			NodeData nodeData = selectedNodes.get(i);
			DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
			if(dataObject!=null){
				if(dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER){
					if(dataObject.getChildrenDataTypeId()==Repository.DATA_TYPE_ID_STRING){
						foldersToBeExported.add(nodeData.getDataId());
					}
				}
			}
		}
		BuildGeneratorSnapshot buildGeneratorTemplate = (BuildGeneratorSnapshot)buildGeneratorDataObject.getSnapshotData();
		BuildGenerator buildGenerator;
		// With no matching folders, the two-argument constructor is used, the same one
		// runBuildGeneratorNow uses.
		if(foldersToBeExported.size()>0){
			buildGenerator = new BuildGenerator(buildGeneratorDataObject.getProjectId(), buildGeneratorTemplate, foldersToBeExported, null);
		}else{
			buildGenerator = new BuildGenerator(buildGeneratorDataObject.getProjectId(), buildGeneratorTemplate);
		}
		
		ApplicationEngine.setApplicationWaitEnabled(true);
		boolean startedBuild = buildGenerator.generateBuildExport(false);
		if(!startedBuild){
			ApplicationEngine.setApplicationWaitEnabled(false);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();
		// These early returns happen before the wait cursor is set, so an empty selection or a
		// first node without data leaves the cursor untouched.
		if(selectedNodes==null) return;
		if(selectedNodes.size()==0) return;
		NodeData nodeData = selectedNodes.get(0);
		DataObject dataObject = DataController.getDataObject(nodeData.getDataId());
		if(dataObject==null) return;
		ApplicationEngine.setCursorWait(null);
		
		// Edit and delete take the whole selection; the other commands act only on the first
		// selected node's data object.
		if(actionCommand.equalsIgnoreCase(ACTION_EDIT_BUILD_GENERATOR)){
			editData(selectedNodes);
			
		}else if(actionCommand.equalsIgnoreCase(ACTION_DELETE_BUILD_GENERATOR)){
			deleteData(selectedNodes);
			
		}else if(actionCommand.equalsIgnoreCase(ACTION_CREATE_NEW_FILE_TEMPALTE)){
			// The new template is added under the selected generator's data id within the same
			// project.
			this.addData(nodeData.getDataId(), Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, Repository.DATA_TYPE_ID_UNSPECIFIED, dataObject.getProjectId());
			
		}else if(actionCommand.equalsIgnoreCase(ACTION_ADD_TO_BUILD_FAVORITES)){
			ApplicationEngine.getDesktop().getBuildView().addFavorite(dataObject);
		}else if(actionCommand.equalsIgnoreCase(ACTION_RUN_BUILD_GENERATOR_NOW)){
			runBuildGeneratorNow(dataObject);
		}
		ApplicationEngine.setCursorNormal(null);
	}
}
