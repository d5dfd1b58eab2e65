/*
 * Represents a translation export in the system tree and drives its lifecycle. The export's status
 * field decides the node icon and which actions and popup items are offered, and menu and toolbar
 * commands come back through actionPerformed. Commands act on the current tree selection, mostly
 * on its first node, and status changes go through an open-for-edit and commit cycle on the data
 * object. The constructor builds the delete icon before the action list and popup menu because
 * both use it, and getActionItemsList relies on the popup items created there.
 */
package com.galdevia.client.systemTree.nodeItems;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.menuAndToolbar.ActionMenu;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.wizard.translationImportWizard.TranslationImportWizard;
import com.galdevia.server.common.Repository;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class TranslationExportNode extends NodeItem implements ActionListener {
	public static final String ACTION_START_IMPORT= "start_import";
	public static final String ACTION_DELETE_TRANSLATION_EXPORT= "delete_te";
	public static final String ACTION_OPEN_EXPORT_FILE= "open_export_file";
	public static final String ACTION_CLOSE_TRANSLATION_EXPORT= "close_te";
	public static final String ACTION_OPEN_TRANSLATION_EXPORT= "open_te";
	public static final String ACTION_REFRESH= "refresh";

	/**
	 * Base node icon with the delete overlay, shared by the action list and the popup menu.
	 */
	private ImageIcon nodeImageIconDelete;

	/**
	 * Kept so getActionItemsList can enable or disable these popup items by status; set once by
	 * initializePopupMenu, which the constructor calls before any status check can run.
	 */
	private ActionMenu.ActionMenuItem miOpen;
	private ActionMenu.ActionMenuItem miClose;
	private ActionMenu.ActionMenuItem miStart;

	public TranslationExportNode() {
		super(ResourceManager.RES_ICON_PENDING_IMPORT);
		nodeImageIconDelete= createOverlayIcon(iconResId, ResourceManager.RES_ICON_OVERLAY_DELETE);
		initializeActionItemsList();
		initializePopupMenu();
	}
	
	protected void initializeActionItemsList(){
		actionItems.add(new ActionItem(ResourceManager.getResource(ResourceManager.RES_ICON_EXPORT),"Open Export File", ACTION_OPEN_EXPORT_FILE, 1));
		actionItems.add(new ActionItem(nodeImageIcon,"Start Import...", ACTION_START_IMPORT, 3));
		actionItems.add(new ActionItem(nodeImageIconDelete,"Delete this Export", ACTION_DELETE_TRANSLATION_EXPORT, 4));
	}	
	
	@Override
	public List<ActionItem> getActionItemsList(DataObject dataObject){
		int status;
		boolean openEnabled;

		// Only the waiting-for-import status counts as an open export; every other status value is
		// treated as closed, which makes the Re-open action available.
		status= dataObject.getDataField(Repository.TRANSLATION_EXPORT_STATUS).getValueInt();
		
		// For example, a waiting export gives openEnabled false, so Close and Start Import are
		// shown and enabled while Re-open is hidden and disabled; any other status gives the
		// reverse.
		if (status == Repository.EXPORT_STATUS_WAITING_FOR_IMPORT) openEnabled= false;
		else openEnabled= true;
		setActionItemVisible(ACTION_CLOSE_TRANSLATION_EXPORT, !openEnabled);
		setActionItemVisible(ACTION_OPEN_TRANSLATION_EXPORT, openEnabled);
		setActionItemVisible(ACTION_START_IMPORT, !openEnabled);
		miClose.getPopMenuItem().setEnabled(!openEnabled);
		miOpen.getPopMenuItem().setEnabled(openEnabled);
		miStart.getPopMenuItem().setEnabled(!openEnabled);
		// The shared actionItems list is returned, not a copy.
		return actionItems;
	}	

	@Override
	protected void initializePopupMenu(){
		// do menu
      miStart= menu.addMenuItem("Begin import of Translations...", ACTION_START_IMPORT, this, nodeImageIcon, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 3);
      menu.addSeparator();
      menu.addMenuItem("Delete this Export...", ACTION_DELETE_TRANSLATION_EXPORT, this, nodeImageIconDelete, null, 4);
      miOpen= menu.addMenuItem("Re-open this Export for import", ACTION_OPEN_TRANSLATION_EXPORT, this, ResourceManager.RES_ICON_PENDING_IMPORT, null, 2);
      miClose= menu.addMenuItem("Close this Export for import", ACTION_CLOSE_TRANSLATION_EXPORT, this, ResourceManager.RES_ICON_IMPORT_DONE, null, 2);
	}

	@Override
	public ImageIcon getImageIcon(NodeData nodeData){
		if (nodeData == null) return nodeImageIcon;
		DataObject dataObject= DataController.getDataObject(nodeData.getDataId());
		if (dataObject == null) return nodeImageIcon;

		int status= dataObject.getDataField(Repository.TRANSLATION_EXPORT_STATUS).getValueInt();

		ImageIcon icon;
		if (status == Repository.EXPORT_STATUS_WAITING_FOR_IMPORT) icon= nodeImageIcon;
		else icon= ResourceManager.getResource(ResourceManager.RES_ICON_IMPORT_DONE);
		
		// A parent that is itself a translation export adds a tiny warning overlay on top of the
		// status icon.
		if ((dataObject.getParentDataObject()).getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION_EXPORT) icon= GuiUtil.createOverlayIcon(icon, ResourceManager.getResource(ResourceManager.RES_ICON_WARNING_TINY));
		return icon;
	}

	/**
	 * Makes the export the active center view before building the import wizard, then disposes the
	 * wizard once its constructor returns; a null export does nothing.
	 */
	public void startImport(boolean isPreviewImport, DataObject exportTemplate){
		if (exportTemplate == null) return;
		ApplicationEngine.getDesktop().setActiveCenterView(exportTemplate.getDataId());
		TranslationImportWizard importingWindow= new TranslationImportWizard(exportTemplate, isPreviewImport);
		importingWindow.dispose();
	}

	@Override
	public void nodeDoubleClicked(NodeData nodeData){
		if (nodeData.getDataId() == null) return;
		DataObject dataObject= DataController.getDataObject(nodeData.getDataId());
		if (dataObject == null) return;
		
		String exportFileName= dataObject.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME);

      Desktop desktop= Desktop.getDesktop(); 

      // Any failure here ends in an information box naming the file instead of an exception. This
      // includes a null file name, which makes the File constructor throw, and a file with no
      // application to open it.
      try{ 
        File file= new File(exportFileName); 
        desktop.open(file); 
      } 
      catch(Exception exc){ 
      	ApplicationEngine.getDesktop().outputMessageBox("Information","<html>Could not open export file:<br>"+exportFileName+"</html>"); 
      }
      return;
	}

	/**
	 * Asks once for the whole selection. It returns false without touching disk unless the dialog
	 * returned 0, and returns true otherwise, even if some files could not be deleted.
	 */
	public boolean deleteExportFiles(List<NodeData> selectedNodes){
		int i;
		i= ApplicationEngine.getDesktop().showYesNoDialog("Delete Local Files","<html>Do you also wish to delete the export file(s) on disk?",ApplicationEngine.getDesktop());
		if (i != 0) return false; // answer was NO

		for (int j= 0; j < selectedNodes.size(); j++){
			DataObject dataObject= DataController.getDataObject(selectedNodes.get(j).getDataId());
			if (dataObject == null) continue;
			// Failures are swallowed per file, so the remaining selected files are still tried;
			// files that no longer exist are skipped.
			try{
				String fileName= dataObject.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME);
				File file= new File(fileName);
				if (file.exists()) file.delete();
			}
			catch(Exception e){}
		}
		return true;
	}

	/**
	 * If the object cannot be opened for edit, the status stays as it was and nothing is reported.
	 */
	private void changeExportStatus(DataObject dataObject, int status){
		if (DataController.openDataObjectForEdit(dataObject.getDataId()) == true){
			dataObject.setDataValueInt(Repository.TRANSLATION_EXPORT_STATUS, status);
			DataController.updateAndCommitDataObject(dataObject.getDataId());
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e){
		String actionCommand= e.getActionCommand();

		// These early returns happen before the wait cursor is set, so the cursor is left
		// unchanged.
		List<NodeData> selectedNodes= ApplicationEngine.getSelectedTreeNodes();
		if (selectedNodes == null) return;
		if (selectedNodes.size() == 0) return;
		// Only this first node drives start-import, open-file and the status changes; delete uses
		// the whole selection.
		NodeData nodeData= selectedNodes.get(0);

		DataObject dataObject;
		dataObject= DataController.getDataObject(nodeData.getDataId());
		if (dataObject == null) return;
		ApplicationEngine.setCursorWait(null);
		if (actionCommand.equalsIgnoreCase(ACTION_START_IMPORT)){
			if (selectedNodes.size() == 1) startImport(false, dataObject);
			else ApplicationEngine.getDesktop().outputMessageBox("Information","You may only import one file at a time.");
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_DELETE_TRANSLATION_EXPORT)){
			// Disk files are offered for deletion only after deleteData reports true.
			if (deleteData(selectedNodes) == true) deleteExportFiles(selectedNodes);
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_OPEN_EXPORT_FILE)){
			nodeDoubleClicked(nodeData);
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_CLOSE_TRANSLATION_EXPORT)){
			changeExportStatus(dataObject, Repository.EXPORT_STATUS_IMPORT_DONE);
		}
		else if (actionCommand.equalsIgnoreCase(ACTION_OPEN_TRANSLATION_EXPORT)){
			changeExportStatus(dataObject, Repository.EXPORT_STATUS_WAITING_FOR_IMPORT);
		}

		ApplicationEngine.setCursorNormal(null);
	}
}
