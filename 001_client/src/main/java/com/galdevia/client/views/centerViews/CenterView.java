/*
 * A center panel in a Swing frame. It owns an optional left view and a tab container at the
 * bottom. It keeps one active DataObject and passes it on to those side views. When made active,
 * it takes the application's selected object and filters it by the supported data types. It then
 * installs its left view and bottom container on the desktop. Resizing rescales the child
 * components, and its layout choice can be saved as a CenterViewState and restored later.
 */
package com.galdevia.client.views.centerViews;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.viewContainer.ViewContainer;
import com.galdevia.client.views.View;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.JComponent;

public abstract class CenterView extends View implements ComponentListener{
	
	private static final long serialVersionUID = 1L; 
	
	/**
	 * A null or empty array means no restriction for non-precise checks, but nothing supported for
	 * precise ones.
	 */
	protected byte[] suportedDataTypes;
	protected boolean parentSupportEnabled = true;
	protected View leftView = null;
	protected ViewContainer bottomViewContainer = new ViewContainer(ViewContainer.BOTTOM_TABS);
	
	protected Rescaler rescaler = new Rescaler();
	
	protected DataObject activeDataObject = null;
	
	public CenterView(String cvTitle , String centerViewId) {
		super(cvTitle , centerViewId);
		addComponentListener(this);
	}
	
	public boolean showSaveDataMessage() {
		return true;
	}

	public View getLeftView() {
		return leftView;
	}

	public ViewContainer getBottomViewContainer() {
		return bottomViewContainer;
	}
	
	public void setSuportedDataTypes(byte ... dataTypeId) {
		suportedDataTypes = dataTypeId;
	}
	
	public boolean isParentSupportEnabled() {
		return parentSupportEnabled;
	}
	public void setParentSupportEnabled(boolean parentSupportEnabled) {
		this.parentSupportEnabled = parentSupportEnabled;
	}
	/**
	 * With types {3,5}, id 5 gives true and id 4 gives false in both modes. With a null array,
	 * isPrecise false gives true and isPrecise true gives false.
	 */
	public boolean isDataTypeSupported(byte dataTypedId , boolean isPrecise) {
		if(isPrecise) {
			if(suportedDataTypes == null) return false;
			if(suportedDataTypes.length == 0) return false;
		} else {
			if(suportedDataTypes == null) return true;
			if(suportedDataTypes.length == 0) return true;
		}
		
		for(int i=0;i<suportedDataTypes.length;i++) {
			if(suportedDataTypes[i] == dataTypedId) return true;
		}
		return false;
	}
	
	public void setActive(boolean isActive) {
		super.setActive(isActive);
		if(isActive) {
			// Exceptions from reading or activating the selection are swallowed, so the left view
			// and bottom container below are still installed.
			try {//First try to set some data Object if any is selected:
				DataObject selectedDataObj = ApplicationEngine.getSelelectedDataObject();
	    		activateDataObject(selectedDataObj , false);
			} catch(Exception e) {	}
			
			//Setting the desktop left view and bottom view container
			ApplicationEngine.getDesktop().setPrimaryLeftView(leftView);
			ApplicationEngine.getDesktop().setBottomViewContainer(bottomViewContainer);
			bottomViewContainer.setSelectedViewActive();
		}
	}
	
	public DataObject getActiveDataObject() {
		return activeDataObject;
	}
	
	public void setActiveDataObject(DataObject dataObject) {
		if(dataObject == null) return;
		activateDataObject(dataObject ,true);
	}
	
	/**
	 * Calls no super method, so only the left view and the bottom tab views change state, not this
	 * panel.
	 */
	public void setEnabled(boolean b) {
		if(leftView != null) leftView.setEnabled(b);
		List<View> bottomViews = bottomViewContainer.getViews();
		for(int i=0; i<bottomViews.size();i++) {
			bottomViews.get(i).setEnabled(b);
		}
		
	}
	
	
	public void customizeView() {	
		
	}

	public JComponent getViewComponent() {
		return null;
	}

	
	public void componentHidden(ComponentEvent arg0) {
	}
	public void componentMoved(ComponentEvent arg0) {
	}
	public void componentShown(ComponentEvent arg0) {
	}

	/**
	 * Called on every resize because the constructor registers this panel as its own listener.
	 */
	public void componentResized(ComponentEvent arg0) {
		rescaler.rescaleComponents(this.getSize());
		repaint();
	}


	/**
	 * Empty strings stand for a missing left view or no active bottom tab.
	 */
	public CenterViewState createCenterviewState() {
		String leftViewName = "";
		if(leftView != null) leftViewName = leftView.getViewId(); 
		String bottomActiveViewName = "";
		View bottomView = bottomViewContainer.getActiveView();
		if(bottomView != null) bottomActiveViewName = bottomView.getViewId(); 
		return new CenterViewState(viewId ,leftViewName, bottomActiveViewName);
	}

	public void restoreCenterviewState(CenterViewState centerViewState) {
		// The saved bottom tab is looked up by id, while the left view is re-activated directly.
		ApplicationEngine.getDesktop().setActiveCenterView(this.viewId);
		if(leftView != null) leftView.setActive(true);
		bottomViewContainer.setViewActive(centerViewState.bottomContainerActiveViewName);
	}
	
	
	//***************************************************************************************************************************
	//************************************ AUXILIAR METHODS **********************************************************************
	//***************************************************************************************************************************
	
	
	private void activateDataObject(DataObject dataObject , boolean isSelect) {
		if(dataObject == null) {
    		setEnabled(false);
    		return;
    	}	
		
		setEnabled(true);
		//Checking if the DataObject is supported
    	if(isSelect == false) { //No check when the data object is set directly
	    	if( ! isDataTypeSupported(dataObject.getDataTypeId() ,false) ) { //not supported
	    		if(isParentSupportEnabled() == false) {
	    			activateCurrentDataObject(); //This will activate ActiveDataObject or a parent based on tree hidden nodes
	    			return;
	    		}
	    		// Example: with supported {5}, an object of type 2 whose children are type 5 is
	    		// accepted.
	    		boolean isChildrenSupported = isDataTypeSupported(dataObject.getChildrenDataTypeId() ,false);
	    		if(isChildrenSupported) {
	    			//Nothing : continue activating this method
	    		} else { //Not supported at all --> activate the previous Active Data Object
	    			activateCurrentDataObject();
	    			return; 
	    		}
	    	} 
    	}
    	// Reached only after the checks pass; the left view and every bottom tab then get this
    	// same object.
    	this.activeDataObject = dataObject; //This is the activated Data Object
    	
    	if(leftView != null) leftView.setActiveDataObject(dataObject);
 		List<View> bottomViews = bottomViewContainer.getViews();
 		for(int i=0; i<bottomViews.size();i++) {
 			bottomViews.get(i).setActiveDataObject(dataObject);
 		}
	}
	
	/**
	 * Re-selects the stored active object in the tree view, without changing it. If its type is a
	 * hidden node type, its parent is selected instead, and nothing is selected when there is no
	 * parent. With no active object, the side views are disabled.
	 */
	protected void activateCurrentDataObject() {
		DataObject activeDataObj = getActiveDataObject();
		if(activeDataObj == null) {
    		setEnabled(false);
    		return;
    	}	
		setEnabled(true);
		
		boolean isHiddenNodeType = ApplicationEngine.getDesktop().getTreeView().isHiddenNodeType(activeDataObj.getDataTypeId());
		if(isHiddenNodeType == false) {
			ApplicationEngine.getDesktop().getTreeView().selectNode(activeDataObj.getDataId() , false , false);
		} else {
			if(activeDataObj.getParentDataObject() != null) {
				ApplicationEngine.getDesktop().getTreeView().selectNode(activeDataObj.getParentDataObject().getDataId()  , false , false);
			}
		}
	}
	
	protected class HistoryDataObject {
		private DataObject dataObject;

		public HistoryDataObject(DataObject dataObject) {
			super();
			this.dataObject = dataObject;
		}

		public DataObject getDataObject() {
			return dataObject;
		}

	}
	
	/**
	 * Protected so subclasses can supply their own history wrapper.
	 */
	protected HistoryDataObject createHistoryDataObject(DataObject dataObject) {
		return new HistoryDataObject(dataObject);
	}
	
}
