package com.galdevia.client.views.centerViews.stringsAndTranslations;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.TableModelDataField;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.searchEngine.StringSearchResult;
import com.galdevia.client.snapshotDataClasses.StringTypeSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.textCheckers.ExternalUniqueStringIdentifierChecker;
import com.galdevia.client.views.View;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCellEditorInterface;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STStringTypeCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.DiffView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringAudioView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringDependentFileView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringTextImageView;
import com.galdevia.client.windowsChildWindows.ConfirmRetranslationWindow;
import com.galdevia.client.windowsChildWindows.FindReplaceTextDialog;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.StringUtility;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public class StringCenterView extends CenterView implements DataListener, DataFieldTable.DataFieldTableListener, KeyListener, ActionListener, ExternalUniqueStringIdentifierChecker, PopupMenuListener, ContentAttachmentHandler, AdjustmentListener, FocusListener, TableColumnModelListener, MouseMotionListener {

	protected DataFieldTable tblTable;
	protected StringSearchResult searchResult = null;
	
	protected boolean isSettingActiveDataObject = false;

	private int editedRow = -1;
	
	protected Map<String,DataObject> unsavedDataObjects = new HashMap<String,DataObject>();
	protected Map<String,String> changeLog = new HashMap<String,String>();
	
	protected EditView editView = null;

	private DiffView diffView = null;

	private StringAudioView stringAudioView = null;

	private StringTextImageView stringTextImageView = null;

	private StringDependentFileView stringDependentFileView = null;

	private FindReplaceTextDialog findReplaceDialog;

	
	/**
	 * Pastes one row of copied cells starting at col and moving right. The marker "½tab½" is
	 * turned back into a real tab. Values beyond the last table column are dropped. Any exception
	 * ends the paste silently, and the result still reports whether at least one cell was set
	 * before it.
	 */
	private boolean pasteTextRow(String[] stringRow, int row, int col) {

		boolean valueSet = false;
		
		try {
		
			int currentCol = col;
			int maxCol = tblTable.getTable().getColumnCount() - 1;
			for (int i = 0; i < stringRow.length; i++) {
			
				String text = stringRow[i].replaceAll("½tab½","\t");

				valueSet |= setCellValue(text, row, currentCol, false, true);
				if (currentCol == maxCol) {
					break;
				}
			
				currentCol++;
			}
				
		} catch (Exception e) {
		}
		
		return valueSet;
		
	}
	
	/**
	 * Writes text into one cell through that cell's editor. Returns true only when the editor
	 * accepted the object as editable. An existing object without edit right refuses the value.
	 * When the first lookup finds no object, a second lookup with both flags true is used and no
	 * rights check is made.
	 */
	public boolean setCellValue(String text,int row, int col, boolean selectNextRow, boolean executeValidationScript) {
	
		boolean valueSet = false;
		
		DataFieldRow dataFieldRow = tblTable.getDataFieldRow(row);		
		DataObject dataObjectToBeEdited = getDataObjectFromRowAndColumn(dataFieldRow, col, false, false);
		if (dataObjectToBeEdited == null) {
			dataObjectToBeEdited = getDataObjectFromRowAndColumn(dataFieldRow, col, true, true);
		} else {
			if (dataObjectToBeEdited.getAccessRights().getEditRight() == false) {
				return false;
			}
		}
	
		TableCellEditor cellEditor = tblTable.getTable().getCellEditor(row, col);
		if (cellEditor instanceof STCellEditorInterface) {
			STCellEditorInterface stCellEditor = (STCellEditorInterface)cellEditor;
			stCellEditor.setEditedDataObject(dataObjectToBeEdited);
			if (stCellEditor.isEditedDataObjectEditable()) {
				// The text goes through the editor so the model stores the editor's converted
				// value, not the raw string. Editing is stopped only after the model is updated.
				cellEditor.getTableCellEditorComponent(tblTable.getTable(), text, true, row, col);
				Object value = cellEditor.getCellEditorValue();
				tblTable.getModel().setValueAt(value, row, col);
				stCellEditor.stopCellEditing(selectNextRow);
				tblTable.setMostRecentEditedCell(row, col);
				
				if (executeValidationScript) {
					try {
						// Validation failures are ignored so a bad row cannot block the value that
						// was just stored.
						String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();
						validateStringValues(stringId);
					} catch (Exception e) {
					}				
				}
										
				if (dataObjectToBeEdited != null) {
					DataFieldColumn dfColumn = tblTable.getMostRecentEditedColumn();
					if (dfColumn != null) {
						FieldDefinition fd = dfColumn.getFieldDefinition();
						if (fd != null) {
							updateChangeLog(dataObjectToBeEdited.getDataId(), fd);
						}
					}
				}
				valueSet = true;
			}
		} 
		
		return valueSet;
		
	}
	
	public void clearSelectedCellValues() {
	
		boolean valueSet = false;
		int[] rows = tblTable.getSelectedRowIndices();
		int[] cols = tblTable.getColumnModel().getSelectedColumns();
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < cols.length; col++) {
				valueSet |= setCellValue("",rows[row], cols[col], false, false);
			}
		}
		
		if (valueSet == true) {
			setDataChanged(true);
		}
		
	}

	public void findNext(String findText) {
		
		if (findText.equals("")) {
			return;
		}
		
		boolean nextFound = false;
		
		int row = -1;
		int col = -1;
		int lastMatchingRow = findReplaceDialog.getLastMatchingRow();
		int lastMatchingCol = findReplaceDialog.getLastMatchingCol();
		int[] rows = tblTable.getSelectedRowIndices();
		int[] cols = tblTable.getColumnModel().getSelectedColumns();
		boolean multiSelection = rows.length > 1 || cols.length > 1;
		
		// With several cells selected, the search stays inside the selection and walks selection
		// indices, not table columns. Example: selected columns sorted to [2,4,5]. After a match
		// in column 4, the search resumes at 5 in the same row. After a match in 5, the column
		// index wraps to 0 and the row advances, and after the last selected row it wraps to the
		// first.
		if (multiSelection) {
			Arrays.sort(rows);
			Arrays.sort(cols);
			int startRow = 0;
			int startCol = 0;
			
			if (lastMatchingRow != -1 && lastMatchingCol != -1) {
				boolean steppedToNextColumn = false;
				
				if (cols.length > 1) {
					startCol = lastMatchingCol+1;
					for (int c = 0; c < cols.length; c++) {
						if (cols[c] == lastMatchingCol) {
							startCol = c+1 < cols.length ? c + 1 : 0;
							steppedToNextColumn = startCol != 0;
							break;
						}
					}
				}
				
				for (int r = 0; r < rows.length; r++) {
					if (rows[r] == lastMatchingRow) {
						if (steppedToNextColumn) {
							startRow = r;
						} else {						
							startRow = r+1 < rows.length ? r + 1 : 0;
						}
						break;
					}
				}
			}
			
			for (int r = startRow; r < rows.length; r++) {
				for (int c = startCol; c < cols.length; c++) {
					row = rows[r];
					col = cols[c];
					Object value = tblTable.getModel().getValueAt(row, col);
					if (value != null) {
						nextFound = findInText(findText, value.toString());
						if (nextFound) {
							break;
						}
					}
				}
				if (nextFound) {
					break;
				}
				startCol = 0;
			}

		} else {
			// After a match, changeSelection moves the anchor to the matching row, so the next
			// call resumes in that row just after the last matching column.
			int selectedRow = tblTable.getTable().getSelectionModel().getAnchorSelectionIndex();
			if (selectedRow == -1) {
				// If no row selected, search from first row
				selectedRow = 0;
			}
			
			TableColumnModel colModel = tblTable.getColumnModel();
			TableModelDataField rowModel = tblTable.getModel(); 
			int startCol = 0;
			
			if (lastMatchingRow != -1 && lastMatchingCol != -1) {
				// If this not the first call, search from last matching row and column in this session.
				startCol = lastMatchingCol+1;
			}
			
			for (int r = selectedRow; r < rowModel.getRowCount(); r++) {
				for (int c = startCol; c < colModel.getColumnCount(); c++) {
					row = r;
					col = c;
					Object value = tblTable.getModel().getValueAt(row, col);
					if (value != null) {
						nextFound = findInText(findText, value.toString());
						if (nextFound) {
							break;
						}
					}
				}
				if (nextFound) {
					break;
				}
				startCol = 0;
			}
		}
		
		// When nothing more is found, the selection and the stored last match stay as they were.
		// The search does not wrap past the last row.
		if (nextFound) {
			// In multi selection, toggle and extend are both passed as true so the existing
			// selection is not replaced by the single found cell.
			tblTable.getTable().changeSelection(row, col, multiSelection, multiSelection);
			tblTable.getTable().requestFocus();
			tblTable.scrollToVisible(row, col);
			scrollToVisible(row, col);
			findReplaceDialog.setLastMatchingCell(row, col);
		}
		
	}

	public void replaceAllTexts(String findText, String replacementText) {
	
		int replaceCount = 0;
		
		// Auto-apply of retranslation confirmation is on only for the replace loop and is switched
		// off again before the summary is shown.
		ApplicationEngine.setApplicationWaitEnabled(true);
		ConfirmRetranslationWindow.setAutoApplyEnabled(true);
		int[] rows = tblTable.getSelectedRowIndices();
		int[] cols = tblTable.getColumnModel().getSelectedColumns();
		boolean multiSelection = rows.length > 1 || cols.length > 1;
		
		if (multiSelection) {
			for (int r = 0; r < rows.length; r++) {
				for (int c = 0; c < cols.length; c++) {
					// The count is of changed cells, not of replaced occurrences inside them.
					if (replaceTextInCell(rows[r], cols[c], findText, replacementText) == true) {
						replaceCount++;
					}
				}
			}
		} else {
			TableColumnModel colModel = tblTable.getColumnModel();
			TableModelDataField rowModel = tblTable.getModel(); 
			for (int r = 0; r < rowModel.getRowCount(); r++) {
				for (int c = 0; c < colModel.getColumnCount(); c++) {
					if (replaceTextInCell(r, c, findText, replacementText) == true) {
						replaceCount++;
					}
				}
			}		
		}

		ConfirmRetranslationWindow.setAutoApplyEnabled(false);
		ApplicationEngine.setApplicationWaitEnabled(false);
		ApplicationEngine.getDesktop().outputMessageBox("Replace performed", "Find and replace performed. Text replaced: "+replaceCount);
		
	}

	public boolean replaceTextInCell(int row, int col, String findText, String replacementText) {
		Object value = tblTable.getModel().getValueAt(row, col);
		if (value != null) {
			String cellText = value.toString();
			String newText = StringUtility.replaceAll(cellText, findText, replacementText, findReplaceDialog.isCaseSensitive());
			// Cells whose text would not change are skipped, so they are not marked edited and not
			// validated again.
			if (newText.equals(cellText) == false) {
				return setCellValue(newText, row, col, false, true);
			}
		}
		
		return false;
	}

	private boolean findInText(String findText, String cellText) {
	
		// Make findable text and cell text lower case if case sensitive search is disabled.
		String searchString;
		String targetString;
		if (findReplaceDialog.isCaseSensitive()) {
			searchString = findText;
			targetString = cellText;
		} else {
			searchString = findText.toLowerCase();
			targetString = cellText.toLowerCase();
		}
		
		// Plain substring match. When the search is case-insensitive, both sides are lowered with
		// the default locale.
		if (targetString.indexOf(searchString) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Builds tab-separated rows, each ending with a newline, including the last. A null cell
	 * leaves an empty field between tabs.
	 */
	public void copySelectedCellValuesToClipboard() {
	
		int[] rows = tblTable.getSelectedRowIndices();
		int[] cols = tblTable.getColumnModel().getSelectedColumns();
		
		StringBuffer copyBuffer = new StringBuffer("");
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < cols.length; col++) {
				
				Object value = tblTable.getModel().getValueAt(rows[row], cols[col]);
				
				if (value != null) {
				
					String strValue = value.toString();

					// Some id cells need to be substituted with cell texts or user names.
					FieldDefinition columnFieldDefintion = tblTable.getModel().getColumn(cols[col]).getFieldDefinition();
					// Character and font ids are replaced by the referenced object's name, falling
					// back to the raw id when no object is found.
					if (Repository.DIALOGUE_CHARACTER_ID.equals(columnFieldDefintion) || Repository.FONT_ID.equals(columnFieldDefintion)) {
						
						DataObject dataObject = DataController.getDataObject(strValue);
						strValue = dataObject != null ? dataObject.getDataName() : strValue;
						
					} else if (Repository.STRING_TYPE.equals(columnFieldDefintion)) {
						// String type values are stored as a byte in string form.
						StringTypeSnapshot snapshot = STStringTypeCellRenderer.getStringType(StringUtility.stringToByte(strValue));
						
						if (snapshot != null) {
							strValue = snapshot.getStringTypeName();
						}
					} else if (Repository.MODIFIED_BY.equals(columnFieldDefintion)) {
						strValue = ApplicationEngine.getUserNameFromId(strValue);
					}
					
					// Cells containing a line break are quoted and their quotes doubled, so the
					// text can be pasted back as one cell. Example: a"b + newline + c becomes
					// "a""b + newline + c".
					if (strValue.indexOf('\n') != -1) {
						strValue = strValue.replaceAll("\"", "\"\"");
						copyBuffer.append("\"" + strValue + "\"");
					} else {
						copyBuffer.append(strValue);
					}
				}
				if (col < cols.length - 1) {
					copyBuffer.append("\t");
				}
			}
			copyBuffer.append("\n");
		}
		
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection contents = new StringSelection(copyBuffer.toString());
		clipboard.setContents(contents, contents);
	}

	public void refreshDataChangedState() {
	
		boolean changed = false;
		changed |= tblTable.getUpdatedRows().size() > 0;
		changed |= tblTable.getAddedRows().size() > 0;
		changed |= tblTable.getRemovedRows().size() >0;
		
		setDataChanged(changed);
		
	}

	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
	
	}

	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {
		
		// Ignored while the active data object is being set, so the selection made by that code
		// does not feed back here.
		if (dataFieldTable.getName().equals("tblTable")) {
			
			if (row == null) {
				return;
			}
			
			if (isSettingActiveDataObject == true) {
				return;
			}
		
			int col = tblTable.getSelectedColumn();

			// Clicking the first column selects whole rows; any other column selects single cells.
			if (col == 0) {
				tblTable.setFullRowSelection(true);
			} else {
				tblTable.setFullRowSelection(false);
			}

			String stringId = row.getDataField(Repository.STRING_ID.getName()).getValue();
			DataObject selDataObject = null;
			// Objects not yet saved take precedence over the stored copy with the same string id.
			if (isUnsavedDataObject(stringId)) {
				selDataObject = unsavedDataObjects.get(stringId);
			} else {
				selDataObject = DataController.getDataObject(stringId);
			}
			
			ApplicationEngine.setSelectedData(selDataObject);
			
			updateEditView(null);

			updateInformationBar();
		
		}
	
	}
	
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {
	
	}

	public void tableChanged(DataFieldTable dataFieldTable) {
		
		if (dataFieldTable.getName().equals("tblTable")) {		
			int editedRow = tblTable.getMostRecentEditedRowIndex();
			int editedCol = tblTable.getMostRecentEditedColumnIndex();

			if (editedRow != -1) {

				if (editedRow <= tblTable.getRowCount()-1) {
					DataFieldRow dataFieldRow = tblTable.getDataFieldRow(editedRow);				
					String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();
					
					validateStringValues(stringId);
					
					try {
						DataFieldColumn dfColumn = tblTable.getMostRecentEditedColumn();
						if (dfColumn != null) {
							FieldDefinition fd = dfColumn.getFieldDefinition();
							if (fd != null) {
								String id = fd.getId() != null ? fd.getId() : "";
								String dataId = null;
								// A field id of exactly four characters marks a column whose
								// change belongs to the cell's own data object. Any other id, or
								// none, logs the change against the string.
								if ("".equals(id) || id.length() != 4) {
									dataId = stringId;
								} else {
									DataObject translationDataObject = getDataObjectFromSelectedRowAndColumn(editedRow, editedCol);
									dataId = translationDataObject.getDataId();
								}
								updateChangeLog(dataId, fd);
							}
						}
						
					} catch (Exception e) {
					}
															
					// Reset last edited row to -1 to prevent multiple execution of same change.
					dataFieldTable.setMostRecentEditedCell(-1,-1);
				}
			}
		}
	}

	/**
	 * The log maps a data id to the concatenated entries of its changed fields, each entry written
	 * as name¤id§. Example: field "Text" with no id gives "Text¤§". An entry already present is
	 * not added twice.
	 */
	public void updateChangeLog(String dataId, FieldDefinition fd) {
		if (fd != null) {
			String id = fd.getId() != null ? fd.getId() : "";
			String changedColumnName = fd.getName() +'¤'+id+'§';
			
			String changedColumns = changeLog.get(dataId);
			if (changedColumns == null) {
				changedColumns = "";
			}
			if (changedColumns.indexOf(changedColumnName) == -1) {
				changedColumns += changedColumnName;
			}
			changeLog.put(dataId, changedColumns);	
		}
	}

	public void updateChangeLog(List<DataObject> dataObjects, FieldDefinition fd) {
		for (int i = 0; i < dataObjects.size(); i++) {			
			String dataId = dataObjects.get(i).getDataId();
			updateChangeLog(dataId, fd);					
		}
	}

	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
	
		if (dataFieldTable.getName().equals("tblTable")) {
		
			boolean isControlDown = ApplicationEngine.isControlDown(e);
			// A double click with control opens the character of the clicked row. A plain double
			// click acts only in full-row mode.
			if ((e.getClickCount() > 1 && tblTable.isFullRowSelection()) || (e.getClickCount() > 1 && isControlDown)) {
				int row = tblTable.getTable().rowAtPoint(e.getPoint());
				if (row > -1 && row < tblTable.getRowCount()) {
					if (e.getClickCount() > 1 && isControlDown) {
						openCharacterWindow(row);
					} else {
						gotoSelected(row);
					}
				}
				
			} else if (isControlDown) {
			
				int selRow = tblTable.getSelectedRow();
				int selCol = tblTable.getSelectedColumn();
				
				// A control click beyond the first two columns narrows the selection to that
				// single cell.
				if (selCol > 1) {
					tblTable.setSelectionInterval(selRow, selRow, selCol, selCol);
				}
			}
		
			updateActiveDetailView();
		}
	
	}
	
	protected void openCharacterWindow(int row) {
		DataFieldRow dataFeildRow = tblTable.getDataFieldRow(row);
		if (dataFeildRow != null) {
			String stringId =  dataFeildRow.getDataField(Repository.STRING_ID.getName()).getValue();
			// The character is looked up from the stored string object, so edits to an unsaved
			// object are not seen here.
			DataObject stringDataObject = DataController.getDataObject(stringId);
			MapleDataField fieldCharacterId = stringDataObject.getDataField(Repository.DIALOGUE_CHARACTER_ID);
			if (fieldCharacterId != null) {
				String characterId = fieldCharacterId.getValue();
				DataObject characterDataObject = DataController.getDataObject(characterId);
				if (characterDataObject != null) {
					ApplicationEngine.getDesktop().openChildDataWindow(characterDataObject);
				}
			}
		}
	}
	
	public void stopCellEditing() {
		if (tblTable != null) {
			TableCellEditor cellEditor = tblTable.getTable().getCellEditor();
			if (cellEditor != null) {
				cellEditor.stopCellEditing();
			}
		}
	}
	
	protected void updateActiveDetailView() {
		View activeView = bottomViewContainer.getActiveView();
		if (activeView == null) {
			return;
		}
		
		String languageQuickCode = getLanguageFromColumn();
		
		if (activeView instanceof StringAudioView) {
			stringAudioView.setLanguage(languageQuickCode);
		} else if (activeView instanceof StringTextImageView) {
			stringTextImageView.setLanguage(languageQuickCode);
		} else if (activeView instanceof StringDependentFileView) {
			stringDependentFileView.setLanguage(languageQuickCode);
		}

	}
	
	/**
	 * A null column means the currently selected column. An index outside the result columns
	 * clears the edit and diff views.
	 */
	public void updateEditView(Integer column) {
		if (searchResult == null) {
			return;
		}
		
		List<ResultColumnDefinition> columns = searchResult.getResultColumns();
		int col = column == null ? tblTable.getSelectedColumn() : column.intValue();
		if (col >= 0 && col < columns.size()) {
			// If cell set, update edit view with cell value
			ResultColumnDefinition colDef = columns.get(col);
			editView.editCellValue(colDef);
			if (diffView != null) {
				diffView.setSelectedColumn(colDef);
			}
		} else {
			editView.editCellValue(null);
			if (diffView != null) {
				diffView.setSelectedColumn(null);
			}
		}

	}

	public EditView getEditView() {
		return editView;
	}

	public String getLanguageFromColumn() {
		int selCol = tblTable.getSelectedColumn();

		DataFieldColumn dataFieldColumn = tblTable.getDataFieldColumn(selCol);
		
		// The column id is passed on as the language code of the detail views, or null when no
		// column is selected.
		return dataFieldColumn != null ? dataFieldColumn.getId() : null;
	}

	public void setRowSelected(DataObject dataObject) {
		if (dataObject == null) {
			return;
		}
		List<DataFieldRow> rows = tblTable.getRows();
		
		for (int i = 0; i < rows.size(); i++) {
			String stringId = rows.get(i).getDataField(Repository.STRING_ID.getName()).getValue();
			// Selects the first row with a matching string id; if none matches, the selection is
			// left unchanged.
			if (stringId.equals(dataObject.getDataId())) {
				tblTable.setRowSelected(i);
				return;
			}
		}
		
	}
	
}
