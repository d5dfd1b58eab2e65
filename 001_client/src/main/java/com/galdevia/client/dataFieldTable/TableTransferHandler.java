/*
 * Drop handler for a DataFieldTable that only accepts drops of tree nodes whose node type is among
 * the byte ids given to the constructor. The dragged nodes are read from shared ApplicationEngine
 * state rather than from the transferable. On import they go to the table's listeners, and that
 * shared state is cleared.
 */
package com.galdevia.client.dataFieldTable;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.systemTree.NodeData;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class TableTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;
	private byte[] supportedDataTypeIds;
	private DataFieldTable table;
	
	public TableTransferHandler(DataFieldTable table, byte...dataTypeId)
	{
		supportedDataTypeIds = dataTypeId;
		this.table = table;
	}
    	
    @Override
    public int getSourceActions(JComponent c) {
        return MOVE;
    }
 
    @Override
    public boolean canImport(TransferSupport info) {
        if (!info.isDrop()) {
            return false;
        }
 
        if (!info.isDataFlavorSupported(NodeData.NODE_DATA_FLAVOR)) 
            return false;
        
        // Nur die NodeData mit einem unterstuetzten Knotentyp zulassen
        if (ApplicationEngine.getDraggedNodes()==null)
        	return false;
        	
        // Only the first dragged node's type decides whether the whole drag is accepted.
        NodeData nodeDataToBeDropped = ApplicationEngine.getDraggedNodes().get(0);
        boolean supported = false;
        for (int i=0; i<supportedDataTypeIds.length; i++)
        {
        	if (nodeDataToBeDropped.getNodeType()==supportedDataTypeIds[i])
        		supported = true;
        }

        return supported;
    }
 
    @Override
    public boolean importData(TransferSupport info) {
        if (!canImport(info)) {
            return false;
        }
        
        List<NodeData> draggedNodes = ApplicationEngine.getDraggedNodes();
        // The shared drag state is cleared before the table is notified, so a later canImport
        // rejects the same nodes.
        ApplicationEngine.setDraggedNodes(null);
        table.fireNodesDropped(draggedNodes);
        table.fireTableChanged();
        return true;
    }
    
}
