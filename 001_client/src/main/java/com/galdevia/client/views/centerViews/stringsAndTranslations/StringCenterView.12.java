package com.galdevia.client.views.centerViews.stringsAndTranslations;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.exporters.BuildGenerator;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.searchEngine.ColumnTextFilter;
import com.galdevia.client.searchEngine.StringSearchEngine;
import com.galdevia.client.searchEngine.StringSearchResult;
import com.galdevia.client.snapshotDataClasses.BuildGeneratorSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.textCheckers.ExternalUniqueStringIdentifierChecker;
import com.galdevia.client.utils.ComboValue;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.CenterViewState;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.InvalidCellValues;
import com.galdevia.client.views.centerViews.stringsAndTranslations.stringUndoManager.StringUndoManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
public class StringCenterView
		extends CenterView
		implements DataListener, DataFieldTable.DataFieldTableListener, KeyListener,
		           ActionListener, ExternalUniqueStringIdentifierChecker, PopupMenuListener, ContentAttachmentHandler,
		           AdjustmentListener, FocusListener, TableColumnModelListener, MouseMotionListener {

    /**
     * The quick filter starts out searching all texts.
     */
    private FieldDefinition quickFilterColumn = Repository.ALL_TEXTS;
    protected DataFieldTable tblTable;
    protected DataFieldTable tblFilterTable;
    protected JLabel lblInformation;
    private JTextField txtQuickFilterText;
    private JComboBox cboFilterColumn;
    private JCheckBox cbxCaseSensitive;
    private JCheckBox cbxIgonrePunctuations;
    private JCheckBox cbxRecursiveFilter;
    private Timer filterTimer = null;
    protected DataObject selFolderDataObject = null;
    protected DataObject findDataObject = null;
    protected StringSearchEngine stringSearchEngine = new StringSearchEngine();
    protected StringSearchResult searchResult = null;
    protected DataFieldColumn rightClickedColumn = null;
    private boolean tableInitialized = false;
    /**
     * Keyed by string id.
     */
    private Map<String, InvalidCellValues> invalidStrings = new HashMap<String, InvalidCellValues>();

	private Map<String, ColumnTextFilter> columnFilterTexts = new HashMap<String, ColumnTextFilter>();


    /**
     * Run selected build generator
     *
     * @param buildGeneratorId id of the build generator to run
     */
    private void runBuildGenerator(String buildGeneratorId) {
        List<String> stringsToBeExported = new ArrayList<String>();
        DataObject buildGeneratorDataObject = DataController.getDataObject(buildGeneratorId);

        // An unknown generator id does nothing. Otherwise the selected string ids are passed to
        // the build export.
        if (buildGeneratorDataObject != null) {

            stringsToBeExported = getSelectedStringIds();

            BuildGeneratorSnapshot buildGeneratorTemplate = (BuildGeneratorSnapshot) buildGeneratorDataObject.getSnapshotData();
            BuildGenerator buildGenerator = new BuildGenerator(buildGeneratorDataObject.getProjectId(),
                    buildGeneratorTemplate, null, stringsToBeExported);
            buildGenerator.generateBuildExport(false);
        }
    }


    private void moveStringsUp() {
        // Moving is blocked when adding and deleting are not allowed, and nothing happens with no
        // rows selected.
        if (!isAddAndDeleteAllowed("move strings", true)) {
            return;
        }

        int numSelectedRows = tblTable.getSelectedDataFieldRows().size();
        if (numSelectedRows == 0) {
            return;
        }


        // The selection is treated as one block from the lowest to the highest selected index. For
        // example, selecting rows 3 and 5 moves rows 3 to 5 up to 2 to 4, and afterwards rows 2 to
        // 4 are selected.
        int[] rows = tblTable.getSelectedRowIndices();
        Arrays.sort(rows);

        int firstRow = rows[0];
        int lastRow = rows[rows.length - 1];

        // check that first selected row is not the first row
        if (firstRow == 0) {
            return;
        }

        // Rows are flagged as updated while the selection still points at them, before the move
        // shifts the indices.
        setSelectedRowsAsUpdated();

        // The search result and the table are moved by the same range so that their row order
        // stays in step.
        searchResult.moveResultRow(firstRow, lastRow, firstRow - 1);
        tblTable.moveRow(firstRow, lastRow, firstRow - 1);
        tblTable.getTable().setRowSelectionInterval(firstRow - 1, lastRow - 1);
        tblTable.repaint();

        setDataChanged(true);
        childOrderChanged = true;
    }

    private void moveStringsDown() {
        if (!isAddAndDeleteAllowed("move strings", true)) {
            return;
        }

        int numSelectedRows = tblTable.getSelectedDataFieldRows().size();
        if (numSelectedRows == 0) {
            return;
        }

        // Same block move as moveStringsUp, one row down. Nothing happens when the block already
        // touches the last row.
        int[] rows = tblTable.getSelectedRowIndices();
        Arrays.sort(rows);

        int firstRow = rows[0];
        int lastRow = rows[rows.length - 1];

        // check that last selected row is not the last row
        if (lastRow == tblTable.getRowCount() - 1) {
            return;
        }

        setSelectedRowsAsUpdated();

        searchResult.moveResultRow(firstRow, lastRow, firstRow + 1);
        tblTable.moveRow(firstRow, lastRow, firstRow + 1);
        tblTable.getTable().setRowSelectionInterval(firstRow + 1, lastRow + 1);
        tblTable.repaint();

        setDataChanged(true);
        childOrderChanged = true;
    }

    /**
     * Flags every currently selected row as updated.
     */
    private void setSelectedRowsAsUpdated() {
        int[] rows = tblTable.getSelectedRowIndices();
        for (int i = 0; i < rows.length; i++) {
            DataFieldRow row = tblTable.getDataFieldRow(rows[i]);
            row.setUpdated(true);
        }
    }

    private void updateViewTemplate() {
        // Unsaved changes are offered for saving before the template switch.
        if (isDataChanged()) {
            showSaveDataMessage();
        }

        Object value = ViewTemplateManager.getViewTemplatesComboBox().getSelectedItem();
        // A template change needs a selected item, a selected folder and an initialized template
        // combo box.
        if (value != null && selFolderDataObject != null && ViewTemplateManager.isViewTemplateComboBoxInitialized()) {

            // save current view template before changing
            saveUserColumnProperties(selFolderDataObject.getProjectId(), selFolderDataObject);

            // the following two lines must be placed before "updateColumnsIfNeeded" below.
            // because the "refreshTable" will be called multiple times on "updateColumnsIfNeeded" and if the filter is not cleared yet such calls will cause freeze since the filter will change after every call!
            // which will trigger search action and cause freeze for sure!
            clearColumnFilter();
            clearQuickFilter(/* refresh = */false);

            ComboValue comboValue = (ComboValue) value;
            byte dataType = selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);

            ViewTemplateManager.saveSelectedViewTemplateId(selFolderDataObject.getProjectId(), dataType,
                    comboValue.getValue().toString());

            // The toolbar, tree and header menu are rebuilt for the new template before its
            // columns are applied.
            updateStringToolBar();
            populateStringFolderTree(dataType);
            createColumnHeaderPopupMenu();

            DataObject templateDataObject = DataController.getDataObject(comboValue.getValue().toString());
            updateColumnsIfNeeded(dataType, templateDataObject, /* forceUpdate = */ true);
        }
    }

    /**
	 * update string folder tree
	 * 
	 * @param folderSubtype
	 */    
    public void populateStringFolderTree(byte folderSubtype) {
		// Nothing is done when no folder is selected.
		if (selFolderDataObject == null) {
			return;
		}

		Project project = ProjectManager.getProject(selFolderDataObject.getProjectId());
		String rootStringFolderId = project.getRootStringFolderId(folderSubtype);
		ApplicationEngine.getDesktop().getTreeView().repopulateTreeNode(rootStringFolderId);

		// When the selected folder is excluded by the template, the root string folder is selected
		// instead.
		if (ViewTemplateManager.isFolderExcluded(selFolderDataObject.getDataId())) {
			DataObject rootStringFolderDataObject = DataController.getDataObject(rootStringFolderId);
			ApplicationEngine.setSelectedData(rootStringFolderDataObject);
		} else {
			ApplicationEngine.getDesktop().getTreeView().selectNode(selFolderDataObject.getDataId(), true, false);
		}
	}   

    @Override
    public void focusGained(FocusEvent e) {

		// The string undo manager is active only while the table has focus.
		if (e.getSource() instanceof JTable) {

			ApplicationEngine.getDesktop().getMenuAndToolBarManager().setUndoManager(stringUndoManager);
		}
	}

    @Override
	public void focusLost(FocusEvent e) {

		if (e.getSource() instanceof JTable) {

			ApplicationEngine.getDesktop().getMenuAndToolBarManager().unsetUndoManager(stringUndoManager);
		}
	}

    @Override
	public void mouseDragged(MouseEvent e) {
	}

    @Override
	public void mouseMoved(MouseEvent e) {

		if (e.getComponent().equals(tblTable.getTable())) {

			// The column-width text shown during a resize is replaced by the normal information
			// text on the next mouse move over the table.
			if (isColumnResizeTextShow) {

				updateInformationBar();

				isColumnResizeTextShow = false;
			}

			// Convert pixels coordinates to column and row indices in table
			Point pt = new Point(e.getX(), e.getY());
			int col = tblTable.getTable().columnAtPoint(pt);
			int row = tblTable.getTable().rowAtPoint(pt);

			// If on invalid column or row, clear tooltip and exit
			if (col < 0 || row < 0) {

				// Clear tool tip
				tblTable.getTable().setToolTipText(null);
				return;
			}

			// Get string id for row
			DataFieldRow dataFieldRow = tblTable.getDataFieldRow(row);
			// Invalid cells are looked up by the row's string id, and then by column name. The
			// tooltip is cleared whenever any step finds nothing.
			String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();

			InvalidCellValues invalidCellValues = invalidStrings.get(stringId);

			// If there are no invalid cells in row, clear tooltip and exit
			if (invalidCellValues == null) {

				// Clear tool tip
				tblTable.getTable().setToolTipText(null);
				return;
			}

			// Get field name for column
			DataFieldColumn dataFieldColumn = getDataFieldColumn(col, tblTable);
			if (dataFieldColumn == null) {

				// Clear tool tip
				tblTable.getTable().setToolTipText(null);
				return;
			}

			String columnName = dataFieldColumn.getColumnName();

			// If cell is not invalidated, clear tooltip and exit
			InvalidCellValues.InvalidCellValue invalidCell = invalidCellValues.isCellInvalidated(columnName);
			if (invalidCell == null) {

				// Clear tool tip
				tblTable.getTable().setToolTipText(null);
				return;
			}

			// Set reason text as tooltip for grid
			tblTable.getTable().setToolTipText(invalidCell.getReasonText());
		}
	}

    /**
     * Maps a visual column index to its model column. Returns null when no column has that visual
     * index.
     */
    public DataFieldColumn getDataFieldColumn(int col, DataFieldTable table) {

        DataFieldColumn column = null;

        // Loop columns in model
        List<DataFieldColumn> columns = table.getModel().getColumns();
        for (int i = 0; i < columns.size(); i++) {
            DataFieldColumn c = columns.get(i);
            if (c.getVisualIndex() == col) {
                column = c;
                break;
            }
        }

		return column;
	}

    /**
     * Requests filter to be set in table if there is any change in quick filter panel
     */
    private void quickFilterRequestTableRefresh() {
        // The timer is stopped first so that it does not fire again for a change that is being
        // applied right now.
        filterTimer.stop();
		String text = txtQuickFilterText.getText();
		ComboValue comboValue = (ComboValue) cboFilterColumn.getSelectedItem();
        if (comboValue == null) { // no filter column selected
			return;
		}

		quickFilterColumn = (FieldDefinition) comboValue.getValue();

		// An empty field is stored as a null quick filter text.
		if (text.length() > 0) {
			setQuickFilterText(text, /* updateTextField = */ false);
		} else {
			setQuickFilterText(null, /* updateTextField = */ false);
		}

		// For ALL_TEXTS the text becomes the general criteria text. For any other column the
		// general text is set to blank and the text is set only on that column's custom filter,
		// with the current case setting.
		if (quickFilterColumn.equals(Repository.ALL_TEXTS)) {

			stringSearchEngine.setCriteriaType(0);
			stringSearchEngine.setCriteriaText(text);
			stringSearchEngine.setCriteriaIdentifierName(null);

        } else { // single column filter

			// set custom filter for all columns as blank
			stringSearchEngine.setCriteriaType(3);
			stringSearchEngine.setCriteriaText("");
			stringSearchEngine.setCriteriaIdentifierName(null);

			// now set custom filter on target column
			stringSearchEngine.setCustomFilterText(quickFilterColumn, text, cbxCaseSensitive.isSelected());
		}

        refreshTable(/* forceRefresh = */false);
	}

    /**
     * Goto a selected string
     */
	public void gotoSelected(int rowIndex) {
		// The view state is captured before the filters are cleared, so the next
		// createCenterviewState call returns the filters as they were before the jump.
		stringCenterViewState = (StringCenterViewState) createViewState();

		DataFieldRow dataFeildRow = tblTable.getDataFieldRow(rowIndex);
		String stringId = dataFeildRow.getDataField(Repository.STRING_ID.getName()).getValue();
		DataObject stringDataObject = DataController.getDataObject(stringId);

		// The filters are cleared before the string's folder is loaded and selected.
		clearQuickFilter(/* refresh = */ false);
		clearColumnFilter();

		setFindDataObject(stringDataObject);

		ApplicationEngine.getDesktop().getTreeView().loadNode(stringDataObject.getParentDataId());
		NodeData nodeData = ApplicationEngine.getDesktop().getTreeView()
				.getNodeData(stringDataObject.getParentDataId());
		// When the folder node is not found, no node is selected.
		if (nodeData != null)
			ApplicationEngine.getDesktop().getTreeView().selectNode(nodeData, true, false);

	}

    /**
     * Copy source language text into the selected column of the selected rows
     */
    private void copySourceLanguageToTargetLanguage() {
        try {
            int selCol = tblTable.getSelectedColumn();
            int[] selectedRows = tblTable.getSelectedRowIndices();

            for (int i = 0; i < selectedRows.length; i++) {
                int selRow = selectedRows[i];
                DataFieldRow dataFieldRow = tblTable.getDataFieldRow(selRow);
                MapleDataField dataField = dataFieldRow.getDataField(Repository.SOURCE_LANGUAGE_TEXT.getName());
                String text = dataField.getValue();
                // The selection stays where it is and no validation script runs for these copies.
                setCellValue(text, selRow, selCol, /* selectNextRow = */ false,
						/* executeValidationScript = */false);
            }

            setDataChanged(true);

        } catch (Exception e) {
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Actions that arrive while the view is being initialized are ignored.
        if (initializing) {
            return;
        }

		String actionCommand = e.getActionCommand();

        if (actionCommand.equals("selectall")) {
            tblTable.selectAll();

        } else if (actionCommand.equals("filtercolumn")) {
            quickFilterRequestTableRefresh();

        } else if (actionCommand.equals("refreshtable")) {
            quickFilterRequestTableRefresh();

        } else if (actionCommand.equals("case_ sensitive")) {
			stringSearchEngine.setCriteriaCaseSensitive(cbxCaseSensitive.isSelected());

			// case sensitive and ignore punctuations can not be true at same time
			if (cbxCaseSensitive.isSelected()) {
				cbxIgonrePunctuations.setSelected(false);
				stringSearchEngine.setCriteriaIgnorePunctuations(false);
			}

            quickFilterRequestTableRefresh();

        } else if (actionCommand.equals("ignorePunctuations")) {
			stringSearchEngine.setCriteriaIgnorePunctuations(cbxIgonrePunctuations.isSelected());

			// case sensitive and ignore punctuations can not be true at same time
			if (cbxIgonrePunctuations.isSelected()) {
				cbxCaseSensitive.setSelected(false);
				stringSearchEngine.setCriteriaCaseSensitive(false);
			}

            quickFilterRequestTableRefresh();

        } else if (actionCommand.equals("recursive")) {
			// Recursive filtering applies only while its checkbox is visible.
			boolean criteriaRecursive = cbxRecursiveFilter.isSelected() && cbxRecursiveFilter.isVisible();
			stringSearchEngine.setCriteriaHierarchally(criteriaRecursive);

            quickFilterRequestTableRefresh();

        } else if (actionCommand.equals("delete")) {
            requestDelete();

        } else if (actionCommand.equals("cut")) {
            cut();

        } else if (actionCommand.equals("copy")) {
            copy();

        } else if (actionCommand.equals("paste")) {
            paste();

        } else if (actionCommand.equals("add_string")) {
            requestNew();

        } else if (actionCommand.equals("add_string_folder")) {
            performStringFolderAction(e);

        } else if (actionCommand.equals("manage_columns")) {
            customizeView();

        } else if (actionCommand.equals("1sort")) {
            setSortingOnColumn(rightClickedColumn, /** is Primary */true);

        } else if (actionCommand.equals("2sort")) {
            setSortingOnColumn(rightClickedColumn, /** is Primary */false);

        } else if (actionCommand.indexOf("deleteTranslations") >= 0) {
            String languageQuickCode = actionCommand.substring("deleteTranslations".length());
            deleteSelectedTransaltions(languageQuickCode);

        } else if (actionCommand.equals("copySourceLang")) {
            copySourceLanguageToTargetLanguage();

        } else if (actionCommand.indexOf("generate_build") >= 0) {
            String buildGeneratorId = actionCommand.substring("generate_build".length());
            runBuildGenerator(buildGeneratorId);

        } else if (actionCommand.equals("filterbutton")) {
            setQuickFilterEnabled(!quickFilterEnabled, true);

        } else if (actionCommand.equals("columnfilterbottom")) {
            setColumnFilterEnabled(!columnFilterEnabled, true);

        } else if (actionCommand.equals("string_up")) {
            moveStringsUp();

        } else if (actionCommand.equals("string_down")) {
            moveStringsDown();

        } else if (actionCommand.equals("change_view_template")) {
            updateViewTemplate();

        } else if (actionCommand.equals("filter_clear")) {
            clearColumnFilter();
            // The clear calls do not refresh the table, so one forced refresh below covers both of
            // them.
            clearQuickFilter(/* refresh */false);
            refreshTable(/* forceRefresh = */ true);

		}
		// translation status: 2 = out of date, 3 = up to date
		else if (actionCommand.equals("alloutofdate")) {
			setTransaltionStatus(2);
		} else if (actionCommand.equals("alluptodate")) {
			setTransaltionStatus(3);
		} else if (actionCommand.indexOf("outofdate") >= 0) {
			String languageQuickCode = actionCommand.substring("outofdate".length());
			setTransaltionStatus(languageQuickCode, 2);
		} else if (actionCommand.indexOf("uptodate") >= 0) {
			String languageQuickCode = actionCommand.substring("uptodate".length());
			setTransaltionStatus(languageQuickCode, 3);

		} else if (actionCommand.equals("openCharacterWindow")) {
			openCharacterWindow(tblTable.getSelectedRow());

		}

	}

    /**
     * Set after any up or down move of strings.
     */
    private boolean childOrderChanged = false;

    private boolean quickFilterEnabled = true, columnFilterEnabled = false;

    private StringUndoManager stringUndoManager;
	private StringCenterViewState stringCenterViewState;

    private boolean initializing = false;

    @Override
    public CenterViewState createCenterviewState() {
        CenterViewState cvs = null;
        // A state saved by gotoSelected is returned once, as a copy, and then dropped. Later calls
        // build a fresh state from the current widgets.
        if (stringCenterViewState != null) {
			cvs = stringCenterViewState.createCopy();
			stringCenterViewState = null;
        } else {
			cvs = createViewState();
        }
		return cvs;
	}

    private CenterViewState createViewState() {
		CenterViewState state = super.createCenterviewState();
		String selectedStringId = null;
		FieldDefinition fieldDefinition = null;
		DataObject stringDataObject = getSelectedStringDataObject();
        if (stringDataObject != null) {
			selectedStringId = stringDataObject.getDataId();
			int selectedColumn = tblTable.getSelectedColumn();
            // With no selected column, the first model column is recorded.
            if (selectedColumn < 0) {
				selectedColumn = 0;
			}
			DataFieldColumn dataFieldColumn = tblTable.getModel().getColumn(selectedColumn);
			fieldDefinition = dataFieldColumn.getFieldDefinition();
		}
		ComboValue filterColumn = (ComboValue) cboFilterColumn.getSelectedItem();

		return new StringCenterViewState(state.leftContainerActiveViewName, state.bottomContainerActiveViewName,
				filterColumn, cbxCaseSensitive.isSelected(), cbxRecursiveFilter.isSelected(), /* detailed Filter */ false,
				cbxIgonrePunctuations.isSelected(), txtQuickFilterText.getText(), quickFilterEnabled,
				columnFilterEnabled, columnFilterTexts, selectedStringId, fieldDefinition);
	}

    @Override
    public void restoreCenterviewState(CenterViewState centerViewState) {
		super.restoreCenterviewState(centerViewState);
		StringCenterViewState state = (StringCenterViewState) centerViewState;
		// Order matters here: filter settings and enabled flags are set first, then the table is
		// refreshed, so that the string row can be looked up in the filtered table.
		setFilterSettings(state.filterText, state.quickFilterColumn, state.caseSensitive, state.recursiveFilter,
				state.detailedFilter, state.ignorePunctuations);

		String stringId = state.getSelectedStringId();
		if (stringId != null) {
			findDataObject = DataController.getDataObject(stringId);
		}

		quickFilterEnabled = state.isQuickFilterEnabled();
		columnFilterEnabled = state.isColumnFilterEnabled();
		columnFilterTexts = state.getFilterTexts();
		setQuickFilterEnabled(quickFilterEnabled, false);
		setColumnFilterEnabled(columnFilterEnabled, false);
		quickFilterRequestTableRefresh();

		// The filter row is blanked and then refilled from the saved texts. Its field keys are the
		// field name followed by the field id, or the name alone when the id is null; for example,
		// name "text" and id "en" give "texten". Saved filters whose key has no field in the row
		// are skipped.
		if (columnFilterEnabled && tblFilterTable.getRowCount() != 0) {
			DataFieldRow dataRow = tblFilterTable.getDataFieldRow(0);
			for (String id : dataRow.getDataItems().keySet()) {
				dataRow.getDataField(id).setValue("");
			}
			for (String id : columnFilterTexts.keySet()) {
				ColumnTextFilter filter = columnFilterTexts.get(id);
				String fieldName = filter.getFieldDefinition().getName();
				String fieldId = filter.getFieldDefinition().getId();
				String rowId = fieldName + (fieldId != null ? fieldId : "");
				MapleDataField dataField = dataRow.getDataField(rowId);
				if (dataField != null) {
					dataField.setValue(filter.getTextToMatch());
				}
			}

		}

		if (stringId != null) {
			// Reselects the first row holding the saved string id. Column 0 is used when the saved
			// field is not among the current columns.
			int rows[] = tblTable.getRowsWithValueInColumn(Repository.STRING_ID, stringId);
			if (rows != null && rows.length > 0) {
				FieldDefinition fieldDef = state.getSelectedColumnDefinition();
				int col = 0;
				DataFieldColumn column = tblTable.getModel().getColumn(fieldDef);
				if (column != null) {
					col = column.getVisualIndex();
				}

				setCellSelected(rows[0], col);

			}
		}

	}

    @Override
    public void columnAdded(TableColumnModelEvent e) {
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {


    }

    protected boolean isColumnResizeTextShow = false;

    @Override
    public void columnMarginChanged(ChangeEvent e) {
        // Margin events that arrive before the table is initialized are ignored.
        if (tableInitialized == false) {
            return;
        }
        if (e.getSource() != null) {
            TableColumnModel model = (TableColumnModel) e.getSource();
            DataFieldTable table = null;
            if (columnFilterEnabled) {
				// With the column filter row shown, a resize in either table is copied to the
				// other one. A resize of the main table goes to the filter table, and the reverse,
				// so both keep the same column widths.
				table = tblTable.getColumnModel().equals(model) ? tblFilterTable : tblTable;
				TableColumnModel destModel = table.getTable().getColumnModel();
				updateColumnSize(model, destModel);
            } else {
				table = tblTable;
            }

            try {
				TableColumn col = table.getTable().getTableHeader().getResizingColumn();
                // The resizing column is null when the margin change did not come from dragging a
                // header.
                if (col != null) {
                    lblInformation.setText(
							new StringBuilder("Column width: ").append(col.getWidth()).append(" pixles").toString());
					isColumnResizeTextShow = true;
                }
            } catch (Exception exp) {

            }
        }
    }

    /**
     * Copies widths by column index into preferred widths. This relies on both models having the
     * same column order, and on the destination having at least as many columns as the source.
     */
    private void updateColumnSize(TableColumnModel sourceModel, TableColumnModel destModel) {
        for (int i = 0; i < sourceModel.getColumnCount(); i++) {
            int width = sourceModel.getColumn(i).getWidth();
            destModel.getColumn(i).setPreferredWidth(width);
        }
    }
}
