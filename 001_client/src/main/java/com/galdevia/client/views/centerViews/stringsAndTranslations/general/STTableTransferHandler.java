/*
 * Starts drags out of the strings table. createTransferable turns the selected rows into node
 * data, keeping only strings that the data controller manages and whose data has not changed. It
 * hands the whole list to ApplicationEngine and returns the first node as the Transferable.
 * Imports are refused: canImport returns false for every request, so importData returns false as
 * well.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.general;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class STTableTransferHandler extends TransferHandler{
 
 private static final long serialVersionUID = 1L;
 protected final StringCenterView centerView;
 
 //===========================================================================
 //==== CONSTRUCTOR
 //===========================================================================
 public STTableTransferHandler(final StringCenterView centerView){
  super();
  
  this.centerView = centerView;
 }
 
 //===========================================================================
 //==== IMPLEMENTED
 //===========================================================================
 @Override
 public boolean canImport(final TransferSupport info){
  
  // Rejecting every import makes this handler a drag source only; nothing can be dropped on the
  // table through it.
  return false;
 }
 
 @Override
 public int getSourceActions(final JComponent c){

  // Only MOVE is offered as a source action.
  return MOVE;
 }
   
    @Override
    protected Transferable createTransferable(final JComponent c) {
     
     //only unchanged strings that are managed by the data controller are dragged
     final List<NodeData> draggedNodes = new ArrayList<NodeData>();
     
  // The selection is fetched anew on each pass. Each row's string id field gives the key used to
  // look up the managed data object.
  for(int i = 0; i < centerView.getTable().getSelectedDataFieldRows().size (); i++){
   final DataFieldRow row = centerView.getTable().getSelectedDataFieldRows().get(i);
   final String stringId = row.getDataField(Repository.STRING_ID.getName()).getValue();
         
   if(DataController.isDataObjectManaged(stringId)){
    final DataObject dataObject = DataController.getDataObject(stringId);
    if(!dataObject.isDataChanged()){
     final NodeData nodeData = new NodeData(Byte.valueOf(Repository.DATA_TYPE_ID_STRING), stringId);
     draggedNodes.add(nodeData);
    }
   }
  }

  // With nothing eligible, null is returned, so no drag starts and the dragged nodes held by
  // ApplicationEngine are left as they were.
  if (draggedNodes.size() == 0) {
   return null;
        }

  // The full list goes to ApplicationEngine, while the Transferable carries only the first node.
  // For example, with three eligible rows selected, all three are stored and the first one is
  // returned.
  ApplicationEngine.setDraggedNodes(draggedNodes);
  
        return draggedNodes.get(0);
 } 
 
 @Override
 protected void exportDone(final JComponent c, final Transferable data, final int action){
  //do nothing
 }
 
 @Override
 public boolean importData(final TransferSupport info){
     
  if (!canImport(info)) {
      return false;
  }
   
  return true;
 }
 
}
