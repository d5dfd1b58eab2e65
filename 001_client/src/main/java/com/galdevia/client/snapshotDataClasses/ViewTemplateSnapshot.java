/*
 * Overrides pasting for view templates. After the user confirms, the buffered data objects are
 * placed under a resolved parent, copied through TransferManager, given a data type from that
 * parent's folder sub type and inserted in one DataController call.
 */
package com.galdevia.client.snapshotDataClasses;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.ViewTemplateData;
import com.galdevia.server.common.maple.MapleDataset;

import java.util.ArrayList;
import java.util.List;

public class ViewTemplateSnapshot extends SnapshotData {

	public ViewTemplateSnapshot(DataObject dataObject) {
		super(dataObject, new ViewTemplateData());
	}

	@Override
	public void populateFromDataSet(MapleDataset dataset) {
		super.populateFromDataSet(dataset);
	}

	@Override
	public boolean paste(DataObject targetDataObject, List<DataObject> copyBuffer) {
		// The buffer must not be empty. Only the first item's type is checked, so every item is
		// expected to share it.
		byte childDataTypeId = copyBuffer.get(0).getDataTypeId();

		// An answer of 1 ends the paste before anything is changed.
		int answer = showOkToPasteQuestion(copyBuffer.size());
		if (answer == 1) {
			return false;
		}

		DataObject parentDataObject = targetDataObject;
		// Pasting onto an item of the pasted type puts the copies beside it, under its parent.
		if (parentDataObject.getDataTypeId() == childDataTypeId) {
			parentDataObject = targetDataObject.getParentDataObject();
		}

		if (parentDataObject.getChildrenDataTypeId() != childDataTypeId) {
			ApplicationEngine.getDesktop().outputMessageBox(ApplicationEngine.getLocalText("WARNING"),
				ApplicationEngine.getLocalText("PASTE_NOT_ALLOWED"));
			return false;
		}

		//insert data objects
		ApplicationEngine.getDesktop().showWaitMessage("Items are being copied, please wait...");
		List<DataObject> newDataObjects = new ArrayList<DataObject>();
		for (int i = 0; i < copyBuffer.size(); i++) {
			DataObject newDataObject = TransferManager.copyDataObject(copyBuffer.get(i), parentDataObject);
			// Each copy gets client type "0" and takes its data type id from the parent folder's
			// sub type, not from the original.
			newDataObject.setDataValue(Repository.CLIENT_TYPE, "0");
			newDataObject.setDataValueByte(Repository.DATA_TYPE_ID, parentDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE));
			newDataObjects.add(newDataObject);
		}
		boolean result = DataController.insertDataObjects(newDataObjects);
		//clear buffer
		newDataObjects.clear();

		ApplicationEngine.getDesktop().hideWaitMessage();
		return result;
	}
}
