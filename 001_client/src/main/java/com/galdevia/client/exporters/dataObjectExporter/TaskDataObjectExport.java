/*
 * A background task that writes one DataObject, or a list of them wrapped in a <DataObjects>
 * element, to an XML file. processTask validates the inputs, computes the progress total and opens
 * the shared output stream. exportDataObject then writes each object's metadata and data fields
 * and, when recursive, its children depth-first, incrementing the processed count after each
 * object closes. Progress is reported through requestProgressUpdate; the updateProgress override
 * shows the progress display on its first call, and taskFinished hides it.
 */
package com.galdevia.client.exporters.dataObjectExporter;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.tasks.Task;
import com.galdevia.server.common.maple.FieldDataTypes;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Boolean result is true only when the whole file was written without an IOException.
 */
public class TaskDataObjectExport extends Task<Boolean> {

	/**
	 * Each constructor sets exactly one of these two fields and leaves the other null, and that
	 * null choice selects list mode or single-root mode in processTask.
	 */
	private List<DataObject> listOfDataObjects;
	private DataObject rootDataObject;
	/**
	 * Shared between processTask and every recursive exportDataObject call, so all objects are
	 * appended to one stream.
	 */
	private FileOutputStream fout;
	private String filePath;
	private boolean recursive;

	// Progress update
	private int dataObjectsProcessed;
	private int nbrDataObjects;
	/**
	 * Ensures showProgress is called only once, on the first progress update.
	 */
	private boolean isProgressInitiated = false;

	public TaskDataObjectExport(DataObject rootDataObject, String filePath, boolean recursive) {
		this.rootDataObject = rootDataObject;
		this.listOfDataObjects = null;
		this.recursive = recursive;
		this.filePath = filePath;
	}
	
	public TaskDataObjectExport(List<DataObject> listOfDataObjects, String filePath, boolean recursive) {
		this.rootDataObject = null;
		this.listOfDataObjects = listOfDataObjects;
		this.recursive = recursive;
		this.filePath = filePath;
	}	

	@Override
	// returns true if succeeds else false
	protected Boolean processTask() {
		if (rootDataObject == null && listOfDataObjects == null) {
			ApplicationEngine.getDesktop().outputMessageBox("Error in DataObject export", "No DataObject selected!");
			return false;
		}
		File file = new File(filePath);
		// Rejects a path that names an existing directory, for example a folder picked in the
		// export dialog's chooser.
		if (file==null || file.isDirectory()) {
			ApplicationEngine.getDesktop().outputMessageBox("Error in DataObject export", "Illegal output file!");
			return false;
		}
		
		dataObjectsProcessed = 0;
		// The progress total counts the starting object(s) plus every descendant. For example, a root with
		// 4 descendants gives 5.
		if (rootDataObject == null) {
			// For example, a list of two objects with 3 and 0 descendants gives 2 + 3 + 0 = 5.
			nbrDataObjects = listOfDataObjects.size();
			for (int i=0; i<listOfDataObjects.size(); i++)
				nbrDataObjects += listOfDataObjects.get(i).getChildCountRecursively();
		} else
			nbrDataObjects = 1 + rootDataObject.getChildCountRecursively();
		
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// The first update reports 0 of nbrDataObjects and also makes the progress display
			// appear.
			requestProgressUpdate();
			
			fout = new FileOutputStream(file);
			fout.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes());
			// In list mode the objects are wrapped in a single <DataObjects> root element; a
			// single root object is itself the document element.
			if (listOfDataObjects != null) {
				fout.write("<DataObjects>\n".getBytes());
				for (int i=0; i<listOfDataObjects.size(); i++) {
					DataObject dataObject = listOfDataObjects.get(i);
					exportDataObject(dataObject);
				}
				fout.write("</DataObjects>\n".getBytes());
			}
			else
				exportDataObject(rootDataObject);
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Closes the stream if it was opened before the failure, so the file handle is
			// released before the error box appears.
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
			}
			ApplicationEngine.getDesktop().outputMessageBox("Error in DataObject export", new StringBuilder("IOException: ").append(e.getMessage()).toString());
			return false;
		}
		return true;
	}
	
	/**
	 * Each value is appended through StringBuilder, so a null getter result is written as the text
	 * "null".
	 */
	private void exportDataObject(DataObject dataObject) throws IOException {
		fout.write("<DataObject>\n".getBytes());
		fout.write(new StringBuilder("<dataId>").append(dataObject.getDataId()).append("</dataId>\n").toString().getBytes());
		fout.write(new StringBuilder("<parentDataId>").append(dataObject.getParentDataId()).append("</parentDataId>\n").toString().getBytes());
		fout.write(new StringBuilder("<dataTypeId>").append(dataObject.getDataTypeId()).append("</dataTypeId>\n").toString().getBytes());
		fout.write(new StringBuilder("<projectId>").append(dataObject.getProjectId()).append("</projectId>\n").toString().getBytes());
		// Of the metadata values, only dataName is escaped; the rest are written as returned.
		fout.write(new StringBuilder("<dataName>").append(formatUTF8String(dataObject.getDataName())).append("</dataName>\n").toString().getBytes());
		fout.write(new StringBuilder("<childrenDataTypeId>").append(dataObject.getChildrenDataTypeId()).append("</childrenDataTypeId>\n").toString().getBytes());
		fout.write(new StringBuilder("<status>").append(dataObject.getStatus()).append("</status>\n").toString().getBytes());
		fout.write(new StringBuilder("<childOrder>").append(dataObject.getChildOrder()).append("</childOrder>\n").toString().getBytes());
		fout.write(new StringBuilder("<dataUpdatedTime>").append(dataObject.getDataUpdatedTime()).append("</dataUpdatedTime>\n").toString().getBytes());
		fout.write(new StringBuilder("<lastModified>").append(dataObject.getLastModified()).append("</lastModified>\n").toString().getBytes());
		fout.write(new StringBuilder("<modifiedBy>").append(dataObject.getModifiedBy()).append("</modifiedBy>\n\n").toString().getBytes());
		fout.write("<Data>\n".getBytes());
		Map<String, MapleDataField> dataFields = dataObject.getSnapshotData().getDataFields();
		if (dataFields!=null) {
			Set<String> fieldNames = dataFields.keySet();
			for (String key : fieldNames) {
				MapleDataField field = dataFields.get(key);
				String value = field.getValue();
				FieldDataTypes dataType = field.getDataType();
				// Only STRING, TEXT and BINARY values are escaped; other types are written raw.
				// The field name itself becomes the element tag without escaping.
				if (dataType==FieldDataTypes.STRING || dataType==FieldDataTypes.TEXT || dataType==FieldDataTypes.BINARY)
					value = formatUTF8String(value);
				fout.write(new StringBuilder("<").append(key).append(">").append(value).append("</").append(key).append(">\n").toString().getBytes());
			}
		}
		fout.write("</Data>\n".getBytes());
		// When recursive is false, no <Children> element is written at all.
		if (recursive) {
			fout.write("\n<Children>\n".getBytes());
			Map<String, DataObject> children = dataObject.getChildren();
			if (children != null) {
				Set<String> childKeys = children.keySet();
				for (String key : childKeys) {
					// Depth-first: each child's whole subtree, its closing tag and its count
					// increment come before the parent's closing tag.
					exportDataObject(children.get(key));
				}
			}
			fout.write("</Children>\n".getBytes());
		}
		fout.write("</DataObject>\n".getBytes());
		
		// Counted only after the whole subtree is written, so the parent is counted last; a root
		// with two childless children reports 1, 2 and then 3.
		dataObjectsProcessed++;
		requestProgressUpdate();
	}
	
	private String formatUTF8String(String s) {
		// First escapes XML-special characters with formatAsSafeXML, then passes the result
		// through uniformStringTextFormatUTF8 and converts it back to a String.
		String str = StringUtility.formatAsSafeXML(s);
		str = new String(StringUtility.uniformStringTextFormatUTF8(str));		
		return str;
	}
	
	@Override
	protected void taskFinished() {
		// taskFinalized is inherited from Task; the guard makes repeated calls do nothing, so the
		// progress display is hidden at most once.
		if(taskFinalized)
			return;

		// Hide progress
		ApplicationEngine.hideProgress();
		super.taskFinished();
	}
	
	@Override
	protected void updateProgress() {
		if (!isProgressInitiated) {
			// Display progress for upcoming export process
			ApplicationEngine.showProgress("Exporting dataObjects...", true, false);
			isProgressInitiated = true;
		}
		ApplicationEngine.updateProgress("Exporting dataObjects...", dataObjectsProcessed, nbrDataObjects);
	}
	
	
	
}
