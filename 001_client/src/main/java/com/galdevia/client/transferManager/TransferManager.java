/*
 * Routes cut, copy and paste to whatever component holds keyboard focus. Text components use their
 * own clipboard actions, data field tables delegate to their associated view, and the system tree
 * uses a static buffer of detached data object copies. cut and copy clear that buffer first and
 * set a static flag recording whether the last operation was a cut. Tree paste hands the buffer to
 * a snapshot object of the buffered type, and setNameOfCopy reads the flag to decide whether a new
 * object gets a " (copy)" suffix. The popup menus send the action command strings to the desktop
 * listener.
 */
package com.galdevia.client.transferManager;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.systemTree.SystemTreeView;
import com.galdevia.client.views.View;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.utilities.AccessRights;
import com.galdevia.server.common.utilities.DataObjectUtil;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public final class TransferManager
{
	public static final String ACTION_CUT = "cut";
	public static final String ACTION_COPY = "copy";
	public static final String ACTION_PASTE = "paste";
	
	/**
	 * Holds copies built by addDataObjectToCopyBuffer, not the tree's own objects. Paste never
	 * empties it, so the same buffer can be pasted repeatedly until the next cut, copy or clear.
	 */
	private static List<DataObject> copyBuffer = new ArrayList<DataObject>();
	/**
	 * Set before the focus check, so it changes even when nothing is focused. After a cut,
	 * setNameOfCopy keeps the original name instead of adding " (copy)".
	 */
	private static boolean cut = false;
	
	public static boolean isCut()
	{
		return cut;
	}
	
	public static void cut()
	{
		cut = true;
		
		// The buffer is cleared even when the focused component is a text field or table. A text
		// cut therefore discards previously buffered data objects.
		clearDataObjectCopyBuffer();
		
		Component focusedComponent = getFocusedComponent();
		if (focusedComponent == null)
			return;
		
		if (focusedComponent instanceof JTextComponent)
		{
			((JTextComponent)focusedComponent).cut();
		}
		else if(focusedComponent instanceof DataFieldTable.WrappedTable)
		{
			View view = ((DataFieldTable.WrappedTable)focusedComponent).getAssociatedView();
			if (view != null)
				view.cut();
		}
		else if (focusedComponent instanceof SystemTreeView.WrappedTree)
		{
			List<NodeData> listOfNodes = ApplicationEngine.getSelectedTreeNodes();
			// Buffering happens first and deletion afterwards, so the buffer keeps the cut objects
			// after their nodes are deleted.
			if (listOfNodes.size() > 0)
			{
				List<NodeData> nodesToDelete = new ArrayList<NodeData>();
				// Get nodes to be copied
				for (int i = 0; i < listOfNodes.size(); i++)
				{
					String dataId = listOfNodes.get(i).getDataId();
					// Nodes whose data object is not managed by DataController stay out of the
					// copy buffer and are not deleted below, because deleteData receives only the
					// buffered nodes.
					if (DataController.isDataObjectManaged(dataId))
					{
						DataObject dataObject = DataController.getDataObject(dataId);
						addDataObjectToCopyBuffer(dataObject);
						dataObject.getSnapshotData();
						nodesToDelete.add(listOfNodes.get(i));
					}
				}
				
				if (nodesToDelete.size() > 0)
				{
					// The buffered nodes are deleted through the node item of the first one's type.
					byte nodeType = nodesToDelete.get(0).getNodeType();
					// Delete nodes
					NodeManager.getNodeItem(nodeType).deleteData(nodesToDelete);
				}
			}
			
			// The tree selection is cleared even when no node could be buffered.
			ApplicationEngine.getDesktop().getTreeView().clearSelection();
		}
	}
	
	public static void copy()
	{
		cut = false;
		
		clearDataObjectCopyBuffer();
		
		Component focusedComponent = getFocusedComponent();
		if (focusedComponent == null)
			return;
		
		if (focusedComponent instanceof JTextComponent)
		{
			((JTextComponent)focusedComponent).copy();
		}
		else if (focusedComponent instanceof JComboBox)
		{
			// A combo box's selected item goes to the system clipboard through toString, and no
			// selection gives empty text. Combo boxes have no cut or paste branch.
			Object value = ((JComboBox)focusedComponent).getSelectedItem();
			String text;
			if (value != null)
				text = value.toString();
			else
				text = "";
			
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection contents = new StringSelection(text);
			
			// The selection object is passed as its own clipboard owner.
			clipboard.setContents(contents, contents);
		}
		else if(focusedComponent instanceof DataFieldTable.WrappedTable)
		{
			View view = ((DataFieldTable.WrappedTable)focusedComponent).getAssociatedView();
			if (view != null)
				view.copy();
		}
		else if (focusedComponent instanceof SystemTreeView.WrappedTree)
		{
			List<NodeData> listOfNodes = ApplicationEngine.getSelectedTreeNodes();
			
			for (int i = 0; i < listOfNodes.size(); i++)
			{
				String dataId = listOfNodes.get(i).getDataId();
				if (DataController.isDataObjectManaged(dataId))
				{
					DataObject dataObject = DataController.getDataObject(dataId);
					addDataObjectToCopyBuffer(dataObject);
					dataObject.getSnapshotData();
				}
			}
			
			ApplicationEngine.getDesktop().getTreeView().clearSelection();
		}
	}
	
	/**
	 * Does not touch the cut flag or the buffer, so a tree paste can be repeated.
	 */
	public static void paste()
	{
		Component focusedComponent = getFocusedComponent();
		if (focusedComponent == null)
			return;
		
		if (focusedComponent instanceof JTextComponent)
		{
			((JTextComponent)focusedComponent).paste();  
		}
		else if(focusedComponent instanceof DataFieldTable.WrappedTable)
		{
			View view = ((DataFieldTable.WrappedTable)focusedComponent).getAssociatedView();
			if (view != null)
				view.paste();
		}
		else if (focusedComponent instanceof SystemTreeView.WrappedTree)
		{
			// Only a selected DataObject can be a target. Any other selection makes paste(Object)
			// return false.
			paste(ApplicationEngine.getSelelectedDataObject());
		}
	}
	
	public static boolean paste(Object parentObject)
	{
		if (parentObject instanceof DataObject)
			return pasteDataObject((DataObject)parentObject);
		
		return false;
	}
	
	
	/**
	 * Checks run in order. A null target gives false and an empty buffer gives true with nothing
	 * done. More than 200 objects gives a message and false, so 200 pass and 201 fail. The target
	 * must grant both edit and add rights. Finally, every buffered object must share the first
	 * one's data type.
	 */
	private static boolean pasteDataObject(DataObject targetDataObject)
	{
		int numObjects = copyBuffer.size();
		if (targetDataObject == null)
			return false;
		
		if (numObjects == 0)
			return true;
		
		if (numObjects > 200)
		{
			ApplicationEngine.getDesktop().outputMessageBox("Too many items", "Pasting more than 200 items is not allowed!");
			return false;
		}
		
		AccessRights accessRights = targetDataObject.getAccessRights();
		if (!accessRights.getEditRight() || !accessRights.getAddRight())
			return false;
		
		byte childDataTypeId = copyBuffer.get(0).getDataTypeId();
		boolean fail = false;
		
		for (int i = 0; i < copyBuffer.size(); i++)
		{
			DataObject dataObject = copyBuffer.get(i);
			
			if (dataObject.getDataTypeId() != childDataTypeId)
			{
				fail = true;
				break;
			}
		}
		
		if (fail)
		{
			ApplicationEngine.getDesktop().outputMessageBox("Paste not allowed",
					"The copy buffer contains different types of objects. Only one type is allowed at a time! No object(s) has been pasted.");
			return false;
		}
		
		// The snapshot class for the buffered type performs the paste. When none is created, a
		// plain SnapshotData does it instead.
		SnapshotData snapshotData = ProjectManager.createSnapshotObject(null, childDataTypeId);
		if (snapshotData == null)
		{
			// Missing data object class
			snapshotData = new SnapshotData(null, null);
		}
		
		return snapshotData.paste(targetDataObject, copyBuffer);
	} 
	
	/**
	 * Creates the new object under the parent through DataController and copies the source into
	 * it. It then sets the data id to null and the parent and project ids to the parent's,
	 * overriding whatever copyData brought over. When the source snapshot has field declarations,
	 * a fresh snapshot gets the result of their copy().
	 */
	public static DataObject copyDataObject(DataObject sourceDataObject, DataObject parentDataObject)
	{
		DataObject targetDataObject = DataController.createNewDataObject(parentDataObject.getDataId(), sourceDataObject.getDataTypeId(),
				sourceDataObject.getChildrenDataTypeId(), parentDataObject.getProjectId());
		
		targetDataObject.copyData(sourceDataObject, true);
		targetDataObject.setDataId(null);
		targetDataObject.setParentDataId(parentDataObject.getDataId());
		targetDataObject.setProjectId(parentDataObject.getProjectId());
		
		DataObjectDeclaration dataFields = sourceDataObject.getSnapshotData().getDataObjectDeclaration();
		
		if (dataFields != null)
		{
			SnapshotData newSnapshotData = DataController.createSnapshotObject(targetDataObject, targetDataObject.getDataTypeId());
			newSnapshotData.setDataFields(dataFields.copy());
			targetDataObject.setSnapshotData(newSnapshotData);
		}
		
		setNameOfCopy(sourceDataObject, targetDataObject);
		
		return targetDataObject;
	}
	
	/**
	 * Strings and translations keep their names, and so do objects pasted into another project.
	 * Otherwise the name gains " (copy)" unless the last operation was a cut. For example,
	 * "Engine" becomes "Engine (copy)" after a copy but stays "Engine" after a cut. The name is
	 * also written into the type's name field when one exists.
	 */
	private static void setNameOfCopy(DataObject originalObject, DataObject newDataObject)
	{
		// Strings have static names
		byte dataTypeId = newDataObject.getDataTypeId();
		
		switch (dataTypeId)
		{
			case Repository.DATA_TYPE_ID_STRING:
			case Repository.DATA_TYPE_ID_TRANSLATION:
				return;
				
			default:
				break;
		}
		
		if (!originalObject.getProjectId().equals(newDataObject.getProjectId()))
			return;
		
		String newName = originalObject.getDataName();
		
		if (!cut)
			newName += " (copy)";
		
		newDataObject.setDataName(newName);
		
		String dataName = DataObjectUtil.getDataNameFieldName(newDataObject.getDataTypeId());
		if (dataName != null)
			newDataObject.setDataValue(dataName, newName);
	}
	
	
	public static void clearDataObjectCopyBuffer()
	{
		copyBuffer.clear();
	}
	
	public static boolean isDataObjectCopyBufferEmpty()
	{
		if (copyBuffer.size() == 0)
			return true;
		
		return false;
	}
	
	/**
	 * Builds a detached object with the original's data id and copyData(…, false), plus a fresh
	 * snapshot from copied declarations. For types where isCreateCopySupported is false, each
	 * entry of the direct children map is copied the same way and attached to the copy.
	 */
	public static void addDataObjectToCopyBuffer(DataObject dataObject)
	{
		DataObject copyOfOriginal = new DataObject(dataObject.getDataId());
		copyOfOriginal.copyData(dataObject, false);
		
		DataObjectDeclaration dataFields = dataObject.getSnapshotData().getDataObjectDeclaration();
		
		if (dataFields != null)
		{
			SnapshotData newSnapshotData = DataController.createSnapshotObject(copyOfOriginal, copyOfOriginal.getDataTypeId());
			newSnapshotData.setDataFields(dataFields.copy());
			copyOfOriginal.setSnapshotData(newSnapshotData);
		}
		
		if (!DataObjectUtil.isCreateCopySupported(dataObject.getDataTypeId()))
		{
			Map<String, DataObject> children = dataObject.getChildren();
			
			if (children != null)
			{
				Iterator<String> i =  children.keySet().iterator();
				String dataId;
				DataObject childDataObject;
				DataObject copyOfOriginalChild;
				
				while (i.hasNext())
				{
					dataId = i.next();
					childDataObject = children.get(dataId);
					copyOfOriginalChild = new DataObject(childDataObject.getDataId());
					copyOfOriginalChild.copyData(childDataObject, false);
					
					dataFields = childDataObject.getSnapshotData().getDataObjectDeclaration();
					
					if (dataFields != null)
					{
						SnapshotData newSnapshotData = DataController.createSnapshotObject(copyOfOriginalChild, copyOfOriginalChild.getDataTypeId());
						newSnapshotData.setDataFields(dataFields.copy());
						copyOfOriginalChild.setSnapshotData(newSnapshotData);
					}
					
					copyOfOriginal.addChildDataObject(copyOfOriginalChild);
				}
			}
		}
		
		copyBuffer.add(copyOfOriginal);
	}
	
	
	/**
	 * Returns null when no window is active. For the ClientDesktop the global focus owner is used;
	 * for any other window, that window's own focus owner is used.
	 */
	private static Component getFocusedComponent()
	{
		Component focusOwner = null;
		
		Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		
		if (window == null)
			return null;
		
		if(window instanceof ClientDesktop)
		{
			focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		}
		else
		{
			focusOwner = window.getFocusOwner();
		}
		
		return focusOwner;
	}
	
	
	/**
	 * Gives the full Cut, Copy and Paste menu built by createPopupMenu.
	 */
	public static JPopupMenu createCopyPastePopupMenu()
	{
		return createPopupMenu();
	}
	
	public static JPopupMenu createCopyPopupMenu()
	{
		JPopupMenu popupMenu = new JPopupMenu();
		// The popup cannot take focus, so when an item fires, getFocusedComponent still reports
		// the component the menu was opened on.
		popupMenu.setFocusable(false);
		
		JMenuItem mnuCopy = new JMenuItem("Copy");
		mnuCopy.setActionCommand(ACTION_COPY);
		mnuCopy.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_COPY));
		// Clicks reach the desktop listener with ACTION_COPY as the command, which it is expected
		// to route to copy().
		mnuCopy.addActionListener(ApplicationEngine.getDesktop());
		
		popupMenu.add(mnuCopy);
		
		return popupMenu;
	}
	
	private static JPopupMenu createPopupMenu()
	{
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.setFocusable(false);
		
		JMenuItem mnuCut = new JMenuItem("Cut");
		mnuCut.setActionCommand(ACTION_CUT);
		mnuCut.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CUT));
		mnuCut.addActionListener(ApplicationEngine.getDesktop());
		popupMenu.add(mnuCut);
		
		JMenuItem mnuCopy = new JMenuItem("Copy");
		mnuCopy.setActionCommand(ACTION_COPY);
		mnuCopy.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_COPY));
		mnuCopy.addActionListener(ApplicationEngine.getDesktop());
		popupMenu.add(mnuCopy);
		
		JMenuItem mnuPaste = new JMenuItem("Paste");
		mnuPaste.setActionCommand(ACTION_PASTE);
		mnuPaste.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_PASTE));
		mnuPaste.addActionListener(ApplicationEngine.getDesktop());
		popupMenu.add(mnuPaste);
		
		return popupMenu;
	}
	
}
