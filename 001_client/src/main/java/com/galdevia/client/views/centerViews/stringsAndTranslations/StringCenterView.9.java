package com.galdevia.client.views.centerViews.stringsAndTranslations;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.searchEngine.StringResultRow;
import com.galdevia.client.searchEngine.StringSearchEngine;
import com.galdevia.client.searchEngine.StringSearchResult;
import com.galdevia.client.snapshotDataClasses.TranslationSnapshot;
import com.galdevia.client.textCheckers.ExternalUniqueStringIdentifierChecker;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.InvalidCellValues;
import com.galdevia.client.views.centerViews.stringsAndTranslations.stringUndoManager.StringUndoManager;
import com.galdevia.client.windowsChildWindows.ConfirmRetranslationWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelListener;

public class StringCenterView extends CenterView implements DataListener,
		DataFieldTable.DataFieldTableListener, KeyListener, ActionListener,
		ExternalUniqueStringIdentifierChecker, PopupMenuListener,
		ContentAttachmentHandler, AdjustmentListener, FocusListener,
		TableColumnModelListener, MouseMotionListener
{
	protected DataFieldTable tblTable;
	protected Map<String, Boolean> dataObjectInTable = new HashMap<String, Boolean>();
	protected DataObject selFolderDataObject = null; // The selected folder

	protected StringSearchEngine stringSearchEngine = new StringSearchEngine();
	protected StringSearchResult searchResult = null;
	protected boolean forceFindOnNextRefresh = false;

	protected DataFieldColumn rightClickedColumn = null;
	protected JPopupMenu popupMenuColumns;

	protected Map<String, DataObject> unsavedDataObjects = new HashMap<String, DataObject>();
	protected Map<String, String> changeLog = new HashMap<String, String>();
	private boolean childOrderChanged = false;
	protected EditView editView = null;
	private boolean disableUpdateResort = false; // When true, updated rows are not moved to their sorted position

	private StringUndoManager stringUndoManager;
	private Map<String, InvalidCellValues> invalidStrings = new HashMap<String, InvalidCellValues>();

	public void refreshDataObjectsInTable(List<DataObject> dataObjects)
	{
		for (int i = 0; i < dataObjects.size(); i++)
		{
			DataObject dataObect = dataObjects.get(i);
			if (dataObect != null)
			{
				try
				{
					// These fields are stripped before refreshing; failures are ignored so the row
					// is still refreshed.
					dataObect.getDataFields().remove(Repository.TRANSLATION_STATUS_CHANGED.getName());
					dataObect.getDataFields().remove(Repository.STRING_INVALIDATE_BIT_MASK.getName());
				}
				catch (Exception ex)
				{
				}
				updateDataObjectInTable(dataObect, false);
			}
		}
	}

	public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject)
	{
		if (parentDataObject == null)
			return;

		// Objects of type 15 have no row of their own; updateDataObjectInTable maps them to their
		// parent's row, so an added child refreshes the parent's row instead.
		if (childDataObject.getDataTypeId() == 15)
		{
			dataUpdated(childDataObject);
			return;
		}

		if (isTableAffectedByChange(childDataObject))
		{
			addStringToTable(childDataObject, true);
			tblTable.repaint();
		}

	}

	public void dataMoved(DataObject dataObject)
	{
		if (tblTable.isEditMode())
			return;
		// A shown string is removed; any other moved object is treated as newly added under its
		// new parent.
		if (dataObjectInTable.get(dataObject.getDataId()) != null)
			deleteDataObjectInTable(dataObject);
		else
		{
			DataObject parentDataObject = dataObject.getParentDataObject();
			if (parentDataObject == null)
				return;
			dataChildAdded(parentDataObject, dataObject);
		}
	}

	public void dataDeleted(DataObject dataObject)
	{
		if (dataObject.getDataTypeId() == 15)
		{
			dataUpdated(dataObject);
			return;
		}

		if (isTableAffectedByChange(dataObject))
		{
			deleteDataObjectInTable(dataObject);
			tblTable.repaint();
		}
	}

	public void dataUpdated(DataObject dataObject)
	{
		if (isTableAffectedByChange(dataObject))
		{
			updateDataObjectInTable(dataObject, false);
			tblTable.repaint();
		}
	}

	private void deleteDataObjectInTable(DataObject dataObject)
	{
		if (dataObject.getDataTypeId() == 6)
		{
			int[] rows = tblTable.getRowsWithValueInColumn(Repository.STRING_ID, dataObject.getDataId());
			for (int i = 0; i < rows.length; i++)
				removeRowFromTableAndSearchResult(rows[i]);
			dataObjectInTable.remove(dataObject.getDataId());
			updateInformationBar();
		}

	}

	private void removeRowFromTableAndSearchResult(int row)
	{
		// The marking-only mode is switched off so this row is really removed, then switched back
		// on. After this call the mode is always on.
		tblTable.setOnlyMarkDeletedRowsEnabled(false);
		tblTable.removeRow(row, false);
		tblTable.setOnlyMarkDeletedRowsEnabled(true);
		// Removed at the same index as in the table so both lists stay aligned.
		searchResult.removeRow(row);
	}

	public void updateDataObjectInTable(DataObject dataObject, boolean neverSort)
	{
		DataObject stringDataObject;
		if (dataObject.getDataTypeId() == 15)
			stringDataObject = dataObject.getParentDataObject();
		else
			stringDataObject = dataObject;
		if (stringDataObject == null)
			return;
		StringResultRow resultRow = new StringResultRow(stringDataObject, searchResult);
		int[] rows = tblTable.getRowsWithValueInColumn(Repository.STRING_ID, stringDataObject.getDataId());

		if (rows.length == 1)
		{
			// A string that no longer matches the criteria is removed, unless its row holds
			// unsaved changes. Nothing happens when no row, or more than one row, has this id.
			if (stringSearchEngine.checkStringCriteria(stringDataObject) == null)
			{
				DataFieldRow dataFieldRow = tblTable.getDataFieldRow(rows[0]);
				if (dataFieldRow != null)
				{
					if (!dataFieldRow.isUpdated()) // Don't remove if there are
													// unsaved changes
						removeRowFromTableAndSearchResult(rows[0]);
				}
			}
			else
			{
				int rowToUpdate = rows[0];
				// Rows changed by the logged-in user, or with neverSort, are updated in place so
				// the row being edited does not jump. Rows changed by others are moved to their
				// sorted position.
				if (neverSort || ApplicationEngine.getLoggedInUserId().equals(dataObject.getModifiedBy()))
					tblTable.updateRow(rowToUpdate, resultRow.getDataFields(), false);
				else
				{
					// Modified by another user, move the row to its sorted
					// position
					int sortedIndex = searchResult.calculateSortedIndex(resultRow);
					tblTable.updateRow(rowToUpdate, resultRow.getDataFields(), false);
					if (sortedIndex != rowToUpdate && !disableUpdateResort)
					{
						// The search result and the table model are moved by the same indices so
						// that row i in both keeps referring to the same string.
						searchResult.moveResultRow(rowToUpdate, rowToUpdate, sortedIndex);
						// The selection is read before moveRow because the move changes which
						// index holds the selected string.
						int selectedRow = -1;
						DataObject selectedStringDataObject = null;
						try
						{
							selectedRow = tblTable.getSelectedRow();
							selectedStringDataObject = getSelectedStringDataObject();
						}
						catch (Exception ex)
						{
						}
						tblTable.getModel().moveRow(rowToUpdate, rowToUpdate, sortedIndex);
						try
						{
							// Moving a row shifts the selected index. If the moved row was
							// selected, the selection follows it. Otherwise it is corrected:
							// moving row 2 to 7 with row 5 selected selects 4, and moving row 8 to
							// 3 with row 5 selected selects 6.
							if (selectedStringDataObject != null && selectedStringDataObject.getDataId().equals(stringDataObject.getDataId()))
								tblTable.setRowSelected(sortedIndex);
							else if (sortedIndex < selectedRow && rowToUpdate < selectedRow)
							{
								// Do nothing
							}
							else if (rowToUpdate < selectedRow && sortedIndex >= selectedRow)
								tblTable.setRowSelected(selectedRow - 1);
							else if (sortedIndex <= selectedRow)
								tblTable.setRowSelected(selectedRow + 1);
						}
						catch (Exception ex)
						{

						}
					}
				}
			}
		}
	}

	protected void addStringToTable(DataObject dataObject, boolean addedByDataListener)
	{
		if (dataObject.getDataTypeId() == 6)
		{
			// A string already shown is updated rather than added again, so it never appears
			// twice.
			if (dataObjectInTable.get(dataObject.getDataId()) != null)
			{
				updateDataObjectInTable(dataObject, false);
				return;
			}

			StringResultRow resultRow = new StringResultRow(dataObject, searchResult);

			if (addedByDataListener)
			{
				// A listener-added row must land at its sorted position. The table appends it and
				// then moves it: with 10 rows and sortedIndex 3, it is added at 10 and moved to 3.
				int sortedIndex = searchResult.calculateSortedIndex(resultRow);
				searchResult.addRow(sortedIndex, resultRow);
				tblTable.addRow(addedByDataListener, false, resultRow.getDataFields());
				int newRowIndex = tblTable.getRowCount() - 1;
				if (sortedIndex <= newRowIndex)
					tblTable.getModel().moveRow(newRowIndex, newRowIndex, sortedIndex);
			}
			else
			{
				searchResult.addRow(resultRow);
				tblTable.addRow(addedByDataListener, false, resultRow.getDataFields());
			}
			// dataObjectInTable records every string id shown. isTableAffectedByChange and
			// dataMoved rely on it.
			dataObjectInTable.put(dataObject.getDataId(), true);
			updateInformationBar();
		}
	}

	@Override
	public void setDataChanged(boolean changed)
	{
		super.setDataChanged(changed);
		String title = changed ? ("* " + getViewTitle()) : getViewTitle();
		ApplicationEngine.getDesktop().getCenterViewContainer().setViewTitle(getViewId(), title);

		ApplicationEngine.updateSaveState();
		if (changed)
			ApplicationEngine.getDesktop().getMenuAndToolBarManager().setSaveButtonEnabled(true);
	}

	public boolean showSaveDataMessage()
	{
		int result = ApplicationEngine.getDesktop().showYesNoDialog(
				ApplicationEngine.getLocalText("INFORMATION"),
				ApplicationEngine.getLocalText("DATA_CHANGED"), ApplicationEngine.getDesktop());
		// Answer 0 saves and returns the result of save(). Any other answer discards all edits and
		// returns true.
		switch (result)
		{
		case 0:
			return save();
		default:
			rollbackChangedData();
			setDataChanged(false);
			ApplicationEngine.updateSaveState();
			editView.clearView();
			return true;
		}
	}

	public void rollbackChangedData()
	{
		stringUndoManager.discardAllEdits();
		Project project = ProjectManager.getActiveProject();
		List<DataFieldRow> rowsMarkedForUpdate = tblTable.getUpdatedRows();
		for (int i = 0; i < rowsMarkedForUpdate.size(); i++)
		{
			DataFieldRow dataFieldRow = rowsMarkedForUpdate.get(i);
			MapleDataField stringIdDataField = dataFieldRow.getDataField(Repository.STRING_ID
					.getName());
			if (stringIdDataField != null)
			{
				String stringId = stringIdDataField.getValue();
				// Strings never saved are skipped here; they are dropped when unsavedDataObjects
				// is cleared.
				if (isUnsavedDataObject(stringId))
					continue;

				Map<String, MapleDataField> columns = dataFieldRow.getDataItems();
				for (int col = 0; col < columns.size(); col++)
				{
					DataObject dataObject = getDataObjectFromRowAndColumn(dataFieldRow, col, false,
							false);
					if (dataObject != null && dataObject.isDataChanged())
						dataObject.rollbackEditedSnapshotData();
				}
			}
		}
		List<DataFieldRow> rowsMarkedForDeletion = tblTable.getRemovedRows();
		for (int i = 0; i < rowsMarkedForDeletion.size(); i++)
		{
			DataFieldRow dataFieldRow = rowsMarkedForDeletion.get(i);
			MapleDataField stringIdDataField = dataFieldRow.getDataField(Repository.STRING_ID
					.getName());
			if (stringIdDataField != null)
			{
				String stringId = stringIdDataField.getValue();
				if (isUnsavedDataObject(stringId))
					continue;

				DataObject dataObject = DataController.getDataObject(stringId);
				// A string removed in the table is restored and its identifier re-registered with
				// the project.
				dataObject.rollbackEditedSnapshotData();
				// Reset String Identifier
				project.addStringIdentifier(dataObject.getSnapshotData()
						.getDataField(Repository.STRING_IDENTIFIER_NAME.getName()).getValue(),
						dataObject);
			}
		}

		unsavedDataObjects.clear();
		changeLog.clear();
		invalidStrings.clear();
		tblTable.setDataSaved();
		childOrderChanged = false;
	}

	private boolean isTableAffectedByChange(DataObject dataObject)
	{
		if (tblTable == null)
			return false;
		// Changes from the data layer are ignored while a cell is being edited.
		if (tblTable.isEditMode())
			return false;

		// A child of a shown string counts as shown, so changes to it reach the parent's row.
		Boolean objectInTable = dataObjectInTable.get(dataObject.getDataId());
		if (objectInTable == null)
		{
			if (dataObject.getParentDataObject() == null)
				return false;
			objectInTable = dataObjectInTable.get(dataObject.getParentDataObject()
					.getDataId());
		}

		// The object is not shown yet; it affects the table only if it lies in the selected folder
		// and matches the current search criteria.
		if (objectInTable == null)
		{
			// Check if it possibly should be in the table

			if (dataObject.getDataTypeId() == 15)
			{
				String foderId = dataObject.getParentDataObject().getParentDataId();

				if (!isFolderInTable(selFolderDataObject, foderId))
					return false;

				TranslationSnapshot translation = (TranslationSnapshot) dataObject.getSnapshotData();
				String quickLangCode = translation.getQuickLanguageCode();
				if (quickLangCode != null)
				{
					DataObject stringDataObject = dataObject.getParentDataObject();
					String textToMatch = stringSearchEngine.getCriteriaText();
					StringResultRow resultRow = stringSearchEngine.checkTranslationCriteria(
							textToMatch, stringDataObject, quickLangCode, false);
					if (resultRow == null)
						return false;
				}
			}
			else if (dataObject.getDataTypeId() == 6)
			{
				String foderId = dataObject.getParentDataId();

				if (!isFolderInTable(selFolderDataObject, foderId))
					return false;

				String textToMatch = stringSearchEngine.getCriteriaText();
				StringResultRow resultRow = stringSearchEngine.checkStringCriteria(textToMatch,
						dataObject, false);
				if (resultRow == null)
					return false;
			}
			else
				return false;
		}

		return true;
	}

	/**
	 * Check if this is a folder or sub-folder of a folder which is in the table
	 */
	private boolean isFolderInTable(DataObject parentDataObject, String dataId)
	{
		if (parentDataObject == null)
			return false;
		if (parentDataObject.getDataId().equals(dataId))
			return true;

		// Sub-folders are searched only for hierarchical criteria, and only through children of
		// type 9.
		if (stringSearchEngine.isCriteriaHierarchally()) // search hierarchy
		{
			Map<String, DataObject> children = parentDataObject.getChildren();
			if (children != null)
			{
				for (Iterator<String> iterator = children.keySet().iterator(); iterator.hasNext();)
				{
					String id = iterator.next();
					DataObject dataObject = children.get(id);
					if (dataObject != null && dataObject.getDataTypeId() == 9)
					{
						if (isFolderInTable(dataObject, dataId))
							return true;
					}
				}
			}
		}
		return false;
	}

	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent e)
	{
		boolean isControlDown = ApplicationEngine.isControlDown(e);
		tblTable.getTable().requestFocus();
		if (dataFieldTable.getName().equals("tblTable"))
		{
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				if (searchResult == null)
					return;

				// Ctrl-click selects the whole column over every row. When several rows are
				// already selected, the column is added to the existing column selection.
				if (isControlDown && tblTable.getRowCount() > 0)
				{
					if (tblTable.getTable().getSelectedRowCount() <= 1)
					{
						tblTable.getTable().setColumnSelectionInterval(column.getVisualIndex(),
								column.getVisualIndex());
					}
					else
					{
						tblTable.getTable().addColumnSelectionInterval(column.getVisualIndex(),
								column.getVisualIndex());
					}
					tblTable.getTable().addRowSelectionInterval(0, tblTable.getRowCount() - 1);
				}
				else
				{
					// Alt-click sets the secondary sort column, a plain click the primary one.
					boolean isPrimary = !e.isAltDown();
					setSortingOnColumn(column, isPrimary);
				}
			}
			else if (e.getButton() == MouseEvent.BUTTON3)
			{
				rightClickedColumn = column;
				popupMenuColumns.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	public void setSortingOnColumn(DataFieldColumn column, boolean isPrimary)
	{
		// Save any data that has been changed before refreshing search list
		if (isDataChanged())
		{
			showSaveDataMessage();
			forceFindOnNextRefresh = true;
		}

		searchResult = stringSearchEngine.find(forceFindOnNextRefresh);
		forceFindOnNextRefresh = false;

		ApplicationEngine.setCursorWait(tblTable);

		String columnName = column.getFieldDefinition().getName();
		String id = column.getFieldDefinition().getId();

		ResultColumnDefinition sortCol;
		if (isPrimary)
			sortCol = searchResult.getPrimarySortColumn();
		else
			sortCol = searchResult.getSecondarySortColumn();

		// A newly chosen sort column starts at order 0. Clicking the column that is already sorted
		// flips 0 to 1 and 1 to 0.
		int order, sortOrder = 0;
		if (sortCol != null)
		{
			order = sortCol.getSortOrder();
			if (sortCol.compare(columnName, id))
			{
				// Same column clicked again: toggle the sort order
				if (order == 0)
					sortOrder = 1;
				else
					sortOrder = 0;
			}
		}

		if (isPrimary)
		{
			tblTable.setPrimarySortingColumn(columnName, id, sortOrder);
			searchResult.setColumnSortCriteria(columnName, id, sortOrder, 1);
		}
		else
		{
			tblTable.setSecondarySortingColumn(columnName, id, sortOrder);
			searchResult.setColumnSortCriteria(columnName, id, sortOrder, 2);
		}

		searchResult.sort();

		fillTable();

		ApplicationEngine.setCursorNormal(tblTable);
	}

	public void pasteClipboardToSelection()
	{

		boolean valueSet = false;

		String text = "";
		byte[] result = null;
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(null);
		boolean hasTransferableText = (contents != null)
				&& contents.isDataFlavorSupported(DataFlavor.stringFlavor);
		if (hasTransferableText)
		{
			try
			{
				result = ((String) contents.getTransferData(DataFlavor.stringFlavor)).getBytes("UTF8");
				text = new String(result, "UTF8");
			}
			catch (UnsupportedFlavorException | IOException e)
			{
			}
		}

		int[] rows = tblTable.getSelectedRowIndices();
		int[] cols = tblTable.getColumnModel().getSelectedColumns();

		// An empty or unreadable clipboard leaves text empty, so nothing is pasted.
		if (cols.length == 0 || rows.length == 0 || text.length() == 0)
			return;

		String textRows[] = splitCopyBufferIntoRows(text, '\n', false);

		// At most 600 clipboard rows are pasted at once.
		if (textRows.length > 600)
		{
			ApplicationEngine
					.getDesktop()
					.outputMessageBox(
							"Too many rows",
							"You may not paste more than 600 rows at a time. If you're pasting many rows, then please also remember to save the data before pasting again.");
			return;
		}

		// Auto-apply stays enabled only while pasting. Every return after this point must disable
		// it again, as the cancel path does.
		ConfirmRetranslationWindow.setAutoApplyEnabled(true);

		String[] textRow;

		if (rows.length == 1 && cols.length == 1)
		{
			int row = rows[0];
			int col = cols[0];

			// A single selected cell is filled downwards, one clipboard row per table row,
			// stopping at the last row: 3 clipboard rows pasted at row 8 of a 10-row table fill
			// rows 8 and 9.
			int maxRow = tblTable.getRowCount() - 1;

			for (int i = 0; i < textRows.length; i++)
			{
				textRow = textRows[i].split("\t");
				valueSet |= pasteTextRow(textRow, row, col);
				if (row == maxRow)
					// Do not overwrite rows outside of the table
					break;

				row++;
			}
		}
		else
		{
			textRow = textRows[0].split("\t");
			int numClipboardCols = textRow.length;
			if (cols.length != numClipboardCols)
			{
				int res = ApplicationEngine.getDesktop().showYesNoDialog("Information", "The size of the Clipboard text that you're about to paste doesn't match the size of the table-selection. Continue anyway?", ApplicationEngine.getDesktop());
				// Answer 1 cancels the paste; any other answer pastes despite the size mismatch.
				if (res == 1)
				{
					ConfirmRetranslationWindow.setAutoApplyEnabled(false);
					return;
				}
			}

			int col = cols[0];

			int textRowCounter = 0;
			// Clipboard rows repeat over the selection: 5 selected rows and 2 clipboard rows
			// receive rows 0, 1, 0, 1, 0.
			for (int i = 0; i < rows.length; i++)
			{
				int row = rows[i];
				textRow = textRows[textRowCounter].split("\t");
				valueSet |= pasteTextRow(textRow, row, col);
				//multi cell selection: set copy to top of selection again after pasting last row
				textRowCounter=(textRowCounter==textRows.length-1)?0:++textRowCounter;
			}
		}

		if (valueSet)
			setDataChanged(true);
		ConfirmRetranslationWindow.setAutoApplyEnabled(false);
	}

	private String[] splitCopyBufferIntoRows(String text, char splitChar,
			boolean singleCellSelection)
	{
		ArrayList<String> matchList = new ArrayList<String>();
		int i = 0;

		boolean scanningQuoted = false;

		StringBuffer buffer = new StringBuffer("");

		final char SPLIT_CHAR = splitChar;
		// Quotes toggle a quoted cell. Inside it, line and tab separators are replaced by markers
		// so the later splits on '\n' and '\t' do not break the cell. For example,
		// a<TAB>"x<LF>y"<LF>b gives the rows a<TAB>x<LF>y and b.
		while (i < text.length())
		{
			char c = text.charAt(i++);
			if (c == '\"')
			{
				scanningQuoted = !scanningQuoted;
				buffer.append(c);
			}
			else if (scanningQuoted)
			{
				// Mask separators inside quoted cells
				if (c == SPLIT_CHAR)
					buffer.append("½nl½");
				else if (c == '\t')
					buffer.append("½tab½");
				else
					buffer.append(c);
			}
			else
			{
				// With singleCellSelection true, the whole text stays one entry. This class always
				// passes false.
				if ((c == SPLIT_CHAR) && (!singleCellSelection))
				{
					// Found an entire line, remove extra quotes
					String value = unquote(buffer.toString(), splitChar);
					matchList.add(value);
					buffer.setLength(0);
				}
				else
					buffer.append(c);
			}
		}

		// Text after the last separator still becomes a row; a trailing separator adds no empty
		// row.
		if (buffer.length() > 0)
		{
			String value = unquote(buffer.toString(), splitChar);
			matchList.add(value);
		}

		String[] stringArray = matchList.toArray(new String[0]);
		return stringArray;
	}

	protected String unquote(String value, char splitChar)
	{
		StringBuffer buffer = new StringBuffer("");

		final String[] textRow = value.split("\t");
		for (int j = 0; j < textRow.length; j++)
		{
			value = textRow[j];
			// Only cells holding a masked newline lose their outer quotes and have doubled quotes
			// collapsed. Other quoted cells keep their quotes.
			if (value.indexOf("½nl½") != -1)
			{
				value = value.replaceAll("½nl½", "\n");
				value = value.replaceAll("\"\"", "\"");
				value = value.substring(1, value.length() - 1);
			}
			buffer.append(value);
			if (j < textRow.length - 1)
				buffer.append("\t");
		}
		return buffer.toString();
	}
}
