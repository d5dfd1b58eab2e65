package com.galdevia.client.views.centerViews.stringsAndTranslations;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.searchEngine.ColumnTextFilter;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.searchEngine.StringSearchEngine;
import com.galdevia.client.searchEngine.StringSearchResult;
import com.galdevia.client.textCheckers.ExternalUniqueStringIdentifierChecker;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.InvalidCellValues;
import com.galdevia.client.views.centerViews.stringsAndTranslations.stringUndoManager.StringUndoManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelListener;

/**
 * This is the string center view that is selected by the user when he selects a folder containing strings
 */
public class StringCenterView extends CenterView implements DataListener, 
																													  DataFieldTable.DataFieldTableListener,
																													  KeyListener,
																													  ActionListener,
																													  ExternalUniqueStringIdentifierChecker,
																													  PopupMenuListener,
																													  ContentAttachmentHandler,
																													  AdjustmentListener,
																													  FocusListener,
																													  TableColumnModelListener,
																													  MouseMotionListener {

	protected DataFieldTable tblTable;
	protected DataObject selFolderDataObject = null;
	protected StringSearchEngine stringSearchEngine = new StringSearchEngine();
	protected StringSearchResult searchResult = null;
	private Map<String, ColumnTextFilter> columnFilterTexts = new HashMap<String, ColumnTextFilter>();
	protected Map<String, DataObject> unsavedDataObjects = new HashMap<String, DataObject>();
	protected Map<String, String> changeLog = new HashMap<String, String>();
	private boolean childOrderChanged = false;
	protected EditView editView = null;
	private boolean disableUpdateResort = false;
	private StringUndoManager stringUndoManager;
	private Map<String, InvalidCellValues> invalidStrings = new HashMap<String, InvalidCellValues>();

	/* (non-Javadoc)
	 * @see com.galdevia.client.views.centerViews.CenterView#save()
	 */
	@Override
	public boolean save() {

		boolean result = true;
		// Pending edits in the detail view and the table cell are applied first, so the validity
		// and identifier checks below see the latest values.
		editView.apply();
		stopCellEditing();
		checkUnsavedDataViews();

		// Every validation runs before the wait message is shown and before anything is sent, so a
		// rejected save writes nothing.
		if (invalidStrings.size() > 0) {
			ApplicationEngine.getDesktop().outputMessageBox("Information", "The are cells with invalid values (marked in the color red). You may not save before all values are valid.");
			return false;
		}

		// also check for duplicate and illegal string identifier names
		String duplicate = hasDuplicateStringIdentifiers();
		if (duplicate != null) {
			ApplicationEngine.getDesktop().outputMessageBox("Information", "There's at least one string identifier name that is not unique ('" + duplicate + "'). Please change this name.");
			return false;
		}
		String illegalId = hasIllegalStringIdentifiers();
		if (illegalId != null) {
			ApplicationEngine.getDesktop().outputMessageBox("Information", "There's at least one string identifier name that is illegal ('" + illegalId + "'). Please change this name.");
			return false;
		}

		ApplicationEngine.getDesktop().showWaitMessage("Saving, please wait...");

		String srcLanguageCode = ProjectManager.getActiveProject().getSourceLanguageLanguageCode();
		String srcCountryCode = ProjectManager.getActiveProject().getSourceLanguageCountryCode();

		List<DataObject> dataObjectsToBeDeleted = new ArrayList<DataObject>();
		List<DataFieldRow> rowsMarkedForDeletion = tblTable.getRemovedRows();
		for (int i = 0; i < rowsMarkedForDeletion.size(); i++) {
			DataFieldRow dataFieldRow = rowsMarkedForDeletion.get(i);
			MapleDataField stringIdDataField = dataFieldRow.getDataField(Repository.STRING_ID.getName());
			if (stringIdDataField != null) {
				String stringId = stringIdDataField.getValue();
				// A removed row whose object was never saved only leaves the unsaved map. Only
				// saved objects are fetched and sent for deletion.
				if (isUnsavedDataObject(stringId)) {
					unsavedDataObjects.remove(stringId);
				} else {
					DataObject dataObject = DataController.getDataObject(stringId);
					dataObjectsToBeDeleted.add(dataObject);
				}
			}
		}

		if (dataObjectsToBeDeleted.size() > 0) {
			// The non-short-circuit & always runs the call and keeps any earlier failure. Updates
			// and inserts run only while result is still true.
			result = result & DataController.deleteDataObjects(dataObjectsToBeDeleted);
		}

		List<DataObject> dataObjectsToBeUpdated = new ArrayList<DataObject>();
		if (result == true) {
			List<DataFieldRow> rowsMarkedForUpdate = tblTable.getUpdatedRows();
			for (int i = 0; i < rowsMarkedForUpdate.size(); i++) {
				DataFieldRow dataFieldRow = rowsMarkedForUpdate.get(i);
				MapleDataField stringIdDataField = dataFieldRow.getDataField(Repository.STRING_ID.getName());
				if (stringIdDataField != null) {
					String stringId = stringIdDataField.getValue();
					if (!isUnsavedDataObject(stringId)) {

						Map<String, MapleDataField> columns = dataFieldRow.getDataItems();
						for (int col = 0; col < columns.size(); col++) {
							DataObject dataObject = getDataObjectFromRowAndColumn(dataFieldRow, col, false, false);
							if (dataObject != null && !isUnsavedDataObject(dataObject.getDataId()) && dataObject.isDataChanged()) {
								boolean isSrcLangObject = dataObject.getDataTypeId() == 15 && dataObject.getDataValue(Repository.LANGUAGE_CODE).equals(srcLanguageCode)
										&& dataObject.getDataValue(Repository.COUNTRY_CODE).equals(srcCountryCode);

								// One object can be reached from several columns or rows. Removing
								// it before adding it again keeps each object in the list once.
								dataObjectsToBeUpdated.remove(dataObject);
								if (dataObject.getDataTypeId() == 6) {
									if (!checkStringIdentifierName(dataObject)) {
										ApplicationEngine.getDesktop().hideWaitMessage();
										return false;
									}
								}
								// Objects of type 15 in the project's source language go to the
								// end and all others to the front, so the source language objects
								// are sent last.
								if (isSrcLangObject) {
									dataObjectsToBeUpdated.add(dataObject);
								} else {
									dataObjectsToBeUpdated.add(0, dataObject);
								}
							}
						}
					}
				}
			}

			if (dataObjectsToBeUpdated.size() > 0) {
				result = result & DataController.updateDataObject(dataObjectsToBeUpdated, null, null, null, true, changeLog);
			}
		}

		List<DataObject> dataObjectsToBeAdded = new ArrayList<DataObject>();
		if (result == true) {
			for (String id : unsavedDataObjects.keySet()) {
				DataObject dataObject = unsavedDataObjects.get(id);
				boolean isSrcLangObject = dataObject.getDataTypeId() == 15 && dataObject.getDataValue(Repository.LANGUAGE_CODE).equals(srcLanguageCode)
						&& dataObject.getDataValue(Repository.COUNTRY_CODE).equals(srcCountryCode);

				// Source language and type 6 objects go to the front. Any other object is added
				// only if its translation text is non-empty, so empty ones are never inserted.
				if (isSrcLangObject || dataObject.getDataTypeId() == 6) {
					dataObjectsToBeAdded.add(0, dataObject);
				} else {
					String text = dataObject.getDataValue(Repository.TRANSLATION_TEXT);
					if (text.length() > 0) {
						dataObjectsToBeAdded.add(dataObject);
					}
				}
			}

			if (dataObjectsToBeAdded.size() > 0) {

				int numObjects = dataObjectsToBeAdded.size();
				int rowsInTable = tblTable.getRowCount();
				for (int i = 0; i < numObjects; i++) {
					DataObject dataObject = dataObjectsToBeAdded.get(i);

					if (dataObject.getDataTypeId() == 6) {
						if (!checkStringIdentifierName(dataObject)) {
							ApplicationEngine.getDesktop().hideWaitMessage();
							return false;
						}
					}

					// An object already shown keeps its row index as child order. Others are
					// placed after the table, e.g. with 10 rows the object at index 2 gets 12. The
					// cast to short keeps values only up to 32767.
					int[] rows = tblTable.getRowsWithValueInColumn(Repository.STRING_ID, dataObject.getDataId());
					if (rows.length > 0) {
						dataObject.setChildOrder((short) rows[0]);
					} else {
						dataObject.setChildOrder((short) (rowsInTable + i));
					}
				}

				DataObject.setSortType(3);
				DataObject.setSortOrder(0);
				// Collections.sort is stable, so objects with equal sort keys keep the front-first
				// order built above.
				Collections.sort(dataObjectsToBeAdded);

				// The flag is raised only while the insert runs.
				disableUpdateResort = true;
				result = result & DataController.insertDataObjects(dataObjectsToBeAdded, null, null, null, true);
				disableUpdateResort = false;
			}
		}

		// Child orders are saved only in folders whose sub type is non-zero. The flag is cleared
		// only after success, so a failed order update is tried again on the next save.
		if (childOrderChanged == true) {
			byte folderSubType = selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
			if (folderSubType != 0) {
				result = result & updateDataObjectChildOrders();
				if (result) {
					childOrderChanged = false;
				}
			}
		}

		// everything is saved correctly, let's refresh the views
		if (result) {
			// Local unsaved state, the change log and undo history are dropped only after every
			// step succeeded. On failure they stay for another attempt.
			unsavedDataObjects.clear();
			changeLog.clear();
			stringUndoManager.discardAllEdits();
			tblTable.setDataSaved();
			setDataChanged(false);

			ApplicationEngine.updateSaveState();
			// The data is refreshed and awaited before the table rows are refreshed from it.
			DataController.refreshAndWait();

			refreshDataObjectsInTable(dataObjectsToBeDeleted);
			refreshDataObjectsInTable(dataObjectsToBeUpdated);
			refreshDataObjectsInTable(dataObjectsToBeAdded);

			// The project is looked up once, from the first added type 6 object, and all added
			// identifiers are registered with it.
			Project project = null;
			for (int i = 0; i < dataObjectsToBeAdded.size(); i++) {
				DataObject dataObject = dataObjectsToBeAdded.get(i);

				if (dataObject.getDataTypeId() == 6) {
					String ident = dataObject.getDataValue(Repository.STRING_IDENTIFIER_NAME);
					if (project == null) {
						project = ProjectManager.getProject(dataObject.getProjectId());
					}
					project.addStringIdentifier(ident, dataObject);
				}
			}

			ApplicationEngine.getDesktop().hideWaitMessage();
			updateEditView(null);
			// The focus request is queued on the event thread, so it runs after the current event
			// has finished.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					tblTable.getTable().requestFocus();
				}
			});
			return true;
		} else {
			ApplicationEngine.getDesktop().hideWaitMessage();
			return false;
		}

	}

	/**
	 * An empty identifier name shows a message and rejects the save. Any other value passes.
	 */
	private boolean checkStringIdentifierName(DataObject stringDataObject) {
		String identifierName = stringDataObject.getDataValue(Repository.STRING_IDENTIFIER_NAME);
		if (identifierName.equals("")) {
			ApplicationEngine.getDesktop().outputMessageBox("Missing String Identifier Name", "Before you can save you will need to supply a string identifier name for you string(s).");
			return false;
		}
		return true;
	}

	/**
	 * This method will return true when adding and deleting strings is allowed. In a dialogue the order of the strings may be so important, that it may be not possible to allow the user to add or delete
	 * strings all the time. Especially it should not be allowed to add or delete strings when any sort of filter is used or when a custom sort is selected by the user!
	 * 
	 * @param actionText
	 *          the action text that will be added to the warning message, e.g. 'add a new string' or 'delete a string'
	 * @param showWarningMessage
	 *          true if a warning message should be output if not allowed rather than just return the status
	 * @return true when allowed
	 */
	public boolean isAddAndDeleteAllowed(String actionText, boolean showWarningMessage) {

		boolean result = true;
		byte folderSubType = selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);

		// in a normal folder, we don't care
		if (folderSubType == 0) {
			return true;
		}

		StringBuffer message = new StringBuffer("<html>Sorry, you may not " + actionText + ". In a dialogue, the order of stings is very<br>important and currently this order is ambiguous because:<br><br>");

		// Every blocking reason is collected, so the message lists all of them, not only the
		// first.
		if (stringSearchEngine != null) {

			if (stringSearchEngine.isCriteriaHierarchally()) {
				message.append("+ <b>List strings in Sub-Folders</b> is enabled<br>");
				result = false;
			}

			if (stringSearchEngine.getCriteriaText() != null && !stringSearchEngine.getCriteriaText().equals("")) {
				message.append("+ You are using the <b>Quick Filter</b><br>");
				result = false;
			}

			if (columnFilterTexts.size() > 0) {
				message.append("+ You are using the <b>Column Filter</b><br>");
				result = false;
			}

			if (searchResult != null) {
				ResultColumnDefinition resColDef = searchResult.getPrimarySortColumn();
				// Only an ascending sort on the child order column is accepted. A sort order other
				// than 0 is reported as descending, and no sort column counts as unsorted.
				if (resColDef == null) {
					message.append("+ The stings are not sorted on the column <b>Order</b><br>");
					result = false;
				} else if (resColDef.getFieldDefinition().equals(Repository.DATA_CHILD_ORDER)) {
					if (resColDef.getSortOrder() != 0) {
						message.append("+ The the sort order is <b>Descending</b><br>");
						result = false;
					}
				} else {
					message.append("+ The stings are not sorted on the column <b>Order</b><br>");
					result = false;
				}
			}
		}

		// The message is shown only on request. The return value is the same either way.
		if (!result) {
			if (showWarningMessage) {
				message.append("<br><br></html>");
				ApplicationEngine.getDesktop().outputMessageBox("Information", message.toString());
			}
			return false;
		}
		return true;
	}

	/**
	 * This method should be called after the folder was chosen by the user and the table contains the data from this folder to correctly order the string within the folder.
	 */
	public void reOrderStringFolder() {

		// first update all sort orders in the db
		updateDataObjectChildOrders();

		// now update the table with the new order
		refreshTable(true);
	}

	/**
	 * Set the order of all string in the table as new order
	 * 
	 * @return true when successful otherwise false
	 */
	protected boolean updateDataObjectChildOrders() {

		// get all string object and set the new order
		List<DataObject> listOfDataObjects = new ArrayList<DataObject>();
		List<DataFieldRow> rows = tblTable.getRows();
		// An empty table needs no server call and counts as success.
		if (rows.size() == 0) {
			return true;
		}
		for (int i = 0; i < rows.size(); i++) {
			DataFieldRow row = rows.get(i);
			String stringId = row.getDataField(Repository.STRING_ID.getName()).getValue();
			DataObject stringDataObject = null;
			if (isUnsavedDataObject(stringId)) {
				stringDataObject = unsavedDataObjects.get(stringId);
			} else {
				stringDataObject = DataController.getDataObject(stringId);
			}

			if (stringDataObject != null) {
				// The row index becomes the child order. Rows whose object cannot be found are
				// skipped but still use up their index, so the orders can have gaps.
				stringDataObject.setChildOrder((short) i);
				listOfDataObjects.add(stringDataObject);
			}
		}

		// we want to execute a database task, therefore first check if we have an object from the active project
		DataObject dataObject = this.getActiveDataObject();
		// The server connection is taken from the active data object. Without one nothing is sent
		// and false is returned.
		if (dataObject == null) {
			// we don't know which connection to use
			return false;
		}

		ConnectionManager connectionManager = dataObject.getConnectionManager();
		ServerConnection connection = connectionManager.getConection();

		// execute the the task in the db
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("UpdateChildOrders");
		statement.setObjectName("DataObject");

		// send also a string with the data ids and a string with the child
		// orders to the server and set it afterwards
		StringBuffer dataIdList = new StringBuffer("");
		StringBuffer childOrderList = new StringBuffer("");
		// Both lists are built in the same order and end with a separator, e.g. ids "a;b;" with
		// orders "0;1;".
		for (int i = 0; i < listOfDataObjects.size(); i++) {
			DataObject sceneDataObject = listOfDataObjects.get(i);
			dataIdList.append(sceneDataObject.getDataId() + ';');
			Short childOrder = sceneDataObject.getChildOrder();
			childOrderList.append(childOrder.toString() + ';');
		}

		statement.createWhereField(Repository.DATA_ID_LIST, dataIdList.toString());
		statement.createWhereField(Repository.CHILD_ORDER_LIST, childOrderList.toString());

		// The wait cursor is reset on both the failure and the success path.
		ApplicationEngine.setCursorWait(this);
		if (connection.executeStatement(execution) == false) {
			ApplicationEngine.setCursorNormal(this);
			return false;
		}
		ApplicationEngine.setCursorNormal(this);

		// sort the result if that is not done automatically
		searchResult.sort();

		return true;
	}

	/////////////////////////////////////////////////////////////
	///// General handling for user actions and table refresh ///
	/////////////////////////////////////////////////////////////

	/**
	 * Clear the complete table as fast as possible
	 */
	public void clearTable() {
		if (tblTable != null) {
			tblTable.clearTable();
		}
	}

}
