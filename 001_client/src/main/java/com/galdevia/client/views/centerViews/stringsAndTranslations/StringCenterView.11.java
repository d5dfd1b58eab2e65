package com.galdevia.client.views.centerViews.stringsAndTranslations;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.textCheckers.ExternalUniqueStringIdentifierChecker;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCommonCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCustomFieldCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STTextCellEditor;
import com.galdevia.client.windowsChildWindows.AddColumnsDialog;
import com.galdevia.client.windowsChildWindows.FindReplaceTextDialog;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Variables;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.AccessRights;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellEditor;

public class StringCenterView extends CenterView implements DataListener, DataFieldTable.DataFieldTableListener,
        KeyListener, ActionListener, ExternalUniqueStringIdentifierChecker,
        PopupMenuListener, ContentAttachmentHandler, AdjustmentListener, FocusListener,
        TableColumnModelListener, MouseMotionListener {

    protected DataFieldTable tblTable;
    protected DataFieldTable tblFilterTable;

    private Timer filterTimer = null;
    protected Map<String, Boolean> dataObjectInTable = new HashMap<String, Boolean>();
    protected DataObject selFolderDataObject = null;
    protected boolean isSelFolderLocked = false;
    protected Map<String, DataObject> unsavedDataObjects = new HashMap<String, DataObject>();
    private boolean childOrderChanged = false;

    private FindReplaceTextDialog findReplaceDialog;

    /**
     * Cell selections only clear the cell values and skip the add/delete check and the
     * confirmation. Full-row selections delete whole strings, but only after the user confirms.
     */
    private boolean deleteSelectedDataObjects() {
        // check if selected items are selected as full rows or independent cells
        if (!tblTable.isFullRowSelection()) {
            clearSelectedCellValues();
            return true;
        } else if (!isAddAndDeleteAllowed("delete strings", true)) {
            return false;
        }

        Component parentWindow = ApplicationEngine.getDesktop().getAnOpenedDataWindow();
        if (parentWindow == null) {
            parentWindow = ApplicationEngine.getDesktop();
        }

        int res = ApplicationEngine.getDesktop().showYesNoDialog(
                ApplicationEngine.getLocalText("DELETE_DATA_OBJECTS"),
                "<html>Are you sure you want to delete the selected item(s)?<br><br>" + //NO_LOCALE
                " <b>Note:</b> Nothing will be deleted on the server-side until <br>" + //NO_LOCALE
                "the content of this view is saved.</html>", //NO_LOCALE
                parentWindow);

        // A result of 0 is Yes and 1 is No. Any other result, such as a closed dialog, falls
        // through and deletes nothing.
        switch (res) {
            case 0:
                int[] selectedIndices = tblTable.getSelectedRowIndices();
                List<DataFieldRow> rowList = tblTable.getRows();
                //we need to delete in backward order or rows with bigger index since it effects the next row's index
                for (int i = selectedIndices.length - 1; i >= 0; i--) {
                  int rowIndex = selectedIndices[i];
                  DataFieldRow row = rowList.get(rowIndex);
                  String stringId = row.getDataField(Repository.STRING_ID.getName()).getValue();
                  deleteString(stringId, rowIndex);
                }
                setDataChanged(true);
                // Deleting rows changes the children of the folder, so the saved child order must
                // also be rewritten.
                childOrderChanged = true;
                return true;

            case 1:
                return false;
        }
        return false;
    }

    /**
     * The open data window for the string is closed first, so that no window keeps editing an
     * object that is being removed. Unsaved strings are just forgotten. Saved strings are only
     * removed from the table and from the project's identifier set, and the server sees the
     * deletion on save.
     */
    private void deleteString(String stringId, int rowIndex) {
        ApplicationEngine.getDesktop().closeChildDataWindow(stringId, true);
        if (isUnsavedDataObject(stringId)) {
            // it is a not saved data object so lets just remove from the unsaved list
            DataObject unsavedString = unsavedDataObjects.get(stringId);
            Map<String, DataObject> children = unsavedString.getChildren();
            // The translations of an unsaved string are unsaved as well and are keyed by their own
            // ids, so they must be removed alongside the string.
            for (String translationId : children.keySet()) {
                unsavedDataObjects.remove(translationId);
            }
            unsavedDataObjects.remove(stringId);
            dataObjectInTable.remove(stringId);
            removeRowFromTableAndSearchResult(rowIndex);
        } else {
            tblTable.removeRow(rowIndex, true);
            Project project = ProjectManager.getActiveProject();
            project.removeStringIdentifier(DataController.getDataObject(stringId));
        }
    }

    private void copySelectedDataObjects(boolean clearSelection) {
        // check if selected items are selected as full rows or independent cells
        if (tblTable.isFullRowSelection()) {
            TransferManager.clearDataObjectCopyBuffer();
            for (int i = 0; i < tblTable.getSelectedDataFieldRows().size(); i++) {
                DataFieldRow row = tblTable.getSelectedDataFieldRows().get(i);
                String stringId = row.getDataField(Repository.STRING_ID.getName()).getValue();
                DataObject dataObject;
                // The unsaved copy takes precedence, because a string that was never saved has no
                // entry in the data controller.
                if (isUnsavedDataObject(stringId)) {
                    dataObject = getUnsavedDataObject(stringId);                    
                } else {
                    dataObject = DataController.getDataObject(stringId);
                }
                TransferManager.addDataObjectToCopyBuffer(dataObject);
            }
            copySelectedCellValuesToClipboard();
        } else {
            copySelectedCellValuesToClipboard();
        }
        
        if (clearSelection) {
            tblTable.clearSelection();
        }
    }
    
    /**
     * Sets the selected rows' translations to the status given. If the row has
     * any source language specific translation statuses they will not be changed.
     * 
     * @param status the new translation status
     */
    private void setTransaltionStatus(int status) {
        Project project = ProjectManager.getActiveProject();
        if (project != null) {
            // lets change the status of all languages... exept the source language
            List<String> languageIds = project.getProjectLanguages();
            String srcLangQuickCode = project.getSourceLanguageQuickCode();
            for (int i = 0; i < languageIds.size(); i++) {
                DataObject dataObject = DataController.getDataObject(languageIds.get(i));
                if (dataObject != null) {
                    LanguageSnapshot language = (LanguageSnapshot) dataObject.getSnapshotData();

                    // The source language is excluded, so its status is never touched by this bulk
                    // change.
                    if (!srcLangQuickCode.equals(language.getQuickCode())) {
                        setTransaltionStatus(language.getQuickCode(), status);
                    }
                }
            }
        }
    }

    private void setTransaltionStatus(String languageQuickCode, int status) {
        for (int i = 0; i < tblTable.getSelectedDataFieldRows().size(); i++) {
            DataFieldRow row = tblTable.getSelectedDataFieldRows().get(i);
            String stringId = row.getDataField(Repository.STRING_ID.getName()).getValue();
            DataObject dataObject = DataController.getDataObject(stringId);
            StringSnapshot stringSnapshot = (StringSnapshot) dataObject.getSnapshotData();
            DataObject translationDataObject = stringSnapshot.getTranslationDataObject(languageQuickCode);
            if (translationDataObject != null) {
                // we should also update the UI and other caches
                translationDataObject.editSnapshotData();
                int oldStatus = translationDataObject.getDataField(Repository.TRANSLATION_STATUS).getValueInt();
                // Rows that already have the requested status are left alone, so they are not
                // marked as updated and get no change note.
                if (oldStatus != status) {
                    translationDataObject.setDataValueInt(Repository.TRANSLATION_STATUS, status);
                    // Both the old and the new status index TRANS_STATES_INFO, so each must be a
                    // valid index into that array.
                    String statusChangedText = new StringBuilder(
                                             "The [").append(languageQuickCode).append("] translation status was manually changed from '").
                                             append(Repository.TRANS_STATES_INFO[oldStatus]).append("' to '").append(Repository.TRANS_STATES_INFO[status]).append("'").toString();
                    MapleDataField field = new MapleDataField(Repository.TRANSLATION_STATUS_CHANGED, statusChangedText);
                    // Any earlier change note is replaced, so each translation keeps only the
                    // latest manual status change.
                    translationDataObject.getDataFields().remove(Repository.TRANSLATION_STATUS_CHANGED.getName());
                    translationDataObject.getDataFields().put(Repository.TRANSLATION_STATUS_CHANGED.getName(), field);
                    row.setUpdated(true);
                    this.setDataChanged(true);
                    dataUpdated(translationDataObject);
                    updateChangeLog(translationDataObject.getDataId(), Repository.TRANSLATION_STATUS_CHANGED);
                }
            }
        }
    }

    /**
     * Translations are cleared to empty text, not removed as objects. As the dialog says, nothing
     * reaches the server until the view is saved.
     */
    private void deleteSelectedTransaltions(String languageQuickCode) {
        Component parentWindow = ApplicationEngine.getDesktop().getAnOpenedDataWindow();
        if (parentWindow == null) {
            parentWindow = ApplicationEngine.getDesktop();
        }

        int res = ApplicationEngine.getDesktop().showYesNoDialog(
                ApplicationEngine.getLocalText("DELETE_DATA_OBJECTS"),
                "<html>Are you sure you want to delete the selected translations(s)?<br><br>" + //NO_LOCALE
                " <b>Note:</b> Nothing will be deleted on the server-side until <br>" + //NO_LOCALE
                "the content of this view is saved.</html>", //NO_LOCALE
                parentWindow);

        // only if user accepted
        if (res == 0) {
            for (int i = 0; i < tblTable.getSelectedDataFieldRows().size(); i++) {
                DataFieldRow row = tblTable.getSelectedDataFieldRows().get(i);
                String stringId = row.getDataField(Repository.STRING_ID.getName()).getValue();
                DataObject dataObject = DataController.getDataObject(stringId);
                StringSnapshot stringSnapshot = (StringSnapshot) dataObject.getSnapshotData();
                DataObject translationDataObject = stringSnapshot.getTranslationDataObject(languageQuickCode);
                if (translationDataObject != null) {
                    // we should also update the UI and other caches
                    translationDataObject.editSnapshotData();
                    translationDataObject.setDataValue(Repository.TRANSLATION_TEXT, "");
                    row.setUpdated(true);
                    this.setDataChanged(true);
                    dataUpdated(translationDataObject);
                }
            }
        }
    }

    private void performStringFolderAction(ActionEvent e) {
        if (selFolderDataObject != null) {

            byte nodeType = selFolderDataObject.getDataTypeId();
            // The action is delegated to the node item registered for the folder's data type.
            NodeManager.getNodeItem(nodeType).actionPerformed(e);
        }
    }

    public void setStringRowsEdited(List<DataObject> stringDataObjects) {
        for (int i = 0; i < stringDataObjects.size(); i++) {
            // update GUI too
            String stringId = stringDataObjects.get(i).getDataId();
            // Only the first row holding the string id is marked. Strings that are not shown in
            // the table are skipped, but the view is still flagged as changed.
            int rows[] = tblTable.getRowsWithValueInColumn(Repository.STRING_ID, stringId);
            if (rows.length > 0) {
                tblTable.setRowUpdated(rows[0]);
            }
        }
        this.setDataChanged(true);
    }

    @Override
    public void customizeView() {
        if (selFolderDataObject == null)
            return;

        // Current column settings are stored before the dialog opens, so the dialog and the
        // rebuilt view start from what is on screen.
        storeColumnProperties();
        AddColumnsDialog dialog = new AddColumnsDialog(selFolderDataObject.getProjectId(),
            selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE), this);
        dialog.setVisible(true);
        // On cancel the view is left as it is. Otherwise it is rebuilt, reloaded and the local
        // settings are saved.
        if (!dialog.isCanceled()) {
            initialize();
            refresh();
            ApplicationEngine.saveLocalSettings();
        }
    }

    /**
     * Cut has no effect in this view, and Ctrl+X lands here.
     */
    @Override
    public void cut() {
    }

    @Override
    public void copy() {
        copySelectedDataObjects(true);
    }

    @Override
    public void paste() {
        if (selFolderDataObject == null) {
            return;
        }
        AccessRights accessRights = selFolderDataObject.getAccessRights();
        // Pasting requires both the edit and the add right on the folder, whatever the selection
        // mode.
        if (!accessRights.getEditRight() || !accessRights.getAddRight()) {
            return;
        }
        // Pasting whole strings also needs the "Create Strings" client right, an unlocked folder
        // and permission to add. A cell paste only writes values into the selected cells.
        if (tblTable.isFullRowSelection()) {
            if (!ClientRights.isRightEnabled("Create Strings"))
                return;
            if (isSelFolderLocked) {
                ApplicationEngine.getDesktop().outputMessageBox("Folder Locked"/*NO_LOCALE*/, "This folder is locked!"/*NO_LOCALE*/);
                return;
            }
            if (isAddAndDeleteAllowed("paste", true)) {
                TransferManager.paste(selFolderDataObject);
            }
        } else {
            pasteClipboardToSelection();
        }
    }

    @Override
    public void requestDelete() {
        if (selFolderDataObject == null) {
            return;
        }
        // In a locked folder the request is refused as soon as a selected column is the source
        // language text.
        if (isSelFolderLocked) {
            // we cannot delete individual strings in locked string folders
            // so lets make sure that we do not delete cells that belongs to the
            // source language strings
            try {
                int cols[] = tblTable.getColumnModel().getSelectedColumns();
                for (int col = 0; col < cols.length; col++) {
                    DataFieldColumn datafieldColumn = tblTable.getDataFieldColumn(cols[col]);
                    if (datafieldColumn.getFieldDefinition().getName().equals(Repository.SOURCE_LANGUAGE_TEXT.getName())) {
                        ApplicationEngine.getDesktop().outputMessageBox(
                                "Folder Locked"/*NO_LOCALE*/,
                                "The source language text in this folder may not be deleted since it's locked.");
                        return;
                    }
                }
            } catch (Exception e) {}
        }
        // is delete allowed
        AccessRights accessRights = selFolderDataObject.getAccessRights();
        // Deleting needs the folder's delete right and the "Create Strings" client right.
        if (!accessRights.getDeleteRight()) {
            return;
        } else if (!ClientRights.isRightEnabled("Create Strings")) {
            return;
        }
        // lets delete
        deleteSelectedDataObjects();
    }

    @Override
    public void requestNew() {
        if (selFolderDataObject == null) {
            return;
        }
        // is new allowed
        AccessRights accessRights = selFolderDataObject.getAccessRights();
        // Creating a string needs the folder's add right and the "Create Strings" client right.
        if (!accessRights.getAddRight()) {
            return;
        } else if (!ClientRights.isRightEnabled("Create Strings")) {
            return;
        }
        // lets create a new string
        createNewString(true, true, true);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        boolean isControlDown = ApplicationEngine.isControlDown(e);
        int keyCode = e.getKeyCode();

        // the meta key is swallowed
        if (keyCode == 157) {
            e.consume();
            return;
        }
        
        String componentName = e.getComponent().getName();
        // Each keystroke in the quick filter restarts the timer, so filtering runs once typing
        // pauses rather than on every key.
        if ("quickFilter".equals(componentName)) { //NO_LOCALE
            if (filterTimer.isRunning()) {
                filterTimer.restart();
            } else {
                filterTimer.start();
            }
            return;
        }

        int row = tblTable.getSelectedRow();
        int col = tblTable.getSelectedColumn();

        if (keyCode == KeyEvent.VK_ENTER) {
            // Enter is consumed so that it opens the editor instead of moving the selection down.
            // F2 is not consumed.
            tblTable.editCellAt(row, col);
            e.consume();
            return;
        } else if (keyCode == KeyEvent.VK_F2) {
            tblTable.editCellAt(row, col);
            return;
        } else if (keyCode == KeyEvent.VK_F3) {
            findNext(findReplaceDialog.getFindText());
            e.consume();
            return;
        } else if (keyCode == KeyEvent.VK_F5) {
            ApplicationEngine.getDesktop().refreshAction();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_S) {
            save();
            e.consume();
            return;
        }

        if (isControlDown && keyCode == KeyEvent.VK_N) {
            requestNew();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_Z) {
            undo();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_Y) {
            redo();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_A) {
            // Ctrl+A is not consumed, so the table's own select-all still handles it.
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_E) {
            requestEdit();
            e.consume();
            return;
        } else if (keyCode == KeyEvent.VK_INSERT) {
            requestNew();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_X) {
            cut();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_C) {
            copy();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_V) {
            paste();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_F) {
            showFindAndReplaceDialog(0);
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_R) {
            showFindAndReplaceDialog(1);
            e.consume();
            return;
        } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            requestDelete();
            e.consume();
            return;
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // The find dialog is hidden on Escape. The view is refreshed only when there are
            // changes. Otherwise the key goes on to the checks below, which treat it as a
            // non-typing key.
            findReplaceDialog.setVisible(false);
            e.consume();
            if (isDataChanged()) {
                setDataChanged(true);
                refresh();
                return;
            }
        }

        // A typing key on an editable cell starts editing with the old text cleared. The key is
        // also handed to the editor, so the typed character becomes the first character of the new
        // value, as in a spreadsheet. Navigation, modifier and control keys are excluded so they
        // keep their normal table behaviour.
        if (tblTable.getModel().isCellEditable(row, col)
                && e.getKeyCode() != KeyEvent.VK_UP
                && e.getKeyCode() != KeyEvent.VK_DOWN
                && e.getKeyCode() != KeyEvent.VK_LEFT
                && e.getKeyCode() != KeyEvent.VK_RIGHT
                && e.getKeyCode() != KeyEvent.VK_ENTER
                && e.getKeyCode() != KeyEvent.VK_PAGE_UP
                && e.getKeyCode() != KeyEvent.VK_PAGE_DOWN
                && e.getKeyCode() != KeyEvent.VK_INSERT
                && e.getKeyCode() != KeyEvent.VK_HOME
                && e.getKeyCode() != KeyEvent.VK_END
                && e.getKeyCode() != KeyEvent.VK_CONTROL
                && e.getKeyCode() != KeyEvent.VK_SHIFT
                && e.getKeyCode() != KeyEvent.VK_WINDOWS
                && e.getKeyCode() != KeyEvent.VK_ALT
                && e.getKeyCode() != KeyEvent.VK_TAB
                && e.getKeyCode() != KeyEvent.VK_CAPS_LOCK
                && e.getKeyCode() != KeyEvent.VK_CONTEXT_MENU
                && e.getKeyCode() != KeyEvent.VK_ESCAPE) {
            // When the editor is already open, the key goes to the editor unchanged.
            if (!tblTable.isEditMode()) {
                TableCellEditor cellEditor = tblTable.getTable().getCellEditor(row, col);
                if (cellEditor instanceof STTextCellEditor) {
                    ((STTextCellEditor) cellEditor).setClearTextOnEdit(true);
                    ((STTextCellEditor) cellEditor).setKeyEventOnEdit(e);
                } else if (cellEditor instanceof STCustomFieldCellEditor) {
                    ((STCustomFieldCellEditor) cellEditor).setClearTextOnEdit(true);
                    ((STCustomFieldCellEditor) cellEditor).setKeyEventOnEdit(e);
                } else if (cellEditor instanceof STCommonCellEditor) {
                    ((STCommonCellEditor) cellEditor).setClearTextOnEdit(true);
                    ((STCommonCellEditor) cellEditor).setKeyEventOnEdit(e);
                }
                tblTable.editCellAt(row, col);
            }
        } else if (keyCode != KeyEvent.VK_TAB
                && keyCode != KeyEvent.VK_LEFT
                && keyCode != KeyEvent.VK_UP
                && keyCode != KeyEvent.VK_RIGHT
                && keyCode != KeyEvent.VK_DOWN) {
            e.consume();
        }
    }

    public void showFindAndReplaceDialog(int tab) {
        // Tab 0 is find and tab 1 is replace, as used by Ctrl+F and Ctrl+R.
        findReplaceDialog.setVisible(true, tab);
    }

    @Override
    public void keyReleased(KeyEvent e) { /* nothing is doing */ }

    @Override
    public void keyTyped(KeyEvent e) { /* nothing is doing */ }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) { /* nothing is doing */ }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { /* nothing is doing */ }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        updatePopupMenu();
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // lets sync the table horizontal scroll panes 
        int value = e.getValue();
        // Values are compared before being set, because setting a scroll bar fires another
        // adjustment event and would otherwise loop between the synced tables.
        if (tblTable.getHorizontalScrollBar().getValue() != value) {
            tblTable.getHorizontalScrollBar().setValue(value);
        }
        if (tblFilterTable != null && tblFilterTable.getHorizontalScrollBar().getValue() != value) {
            tblFilterTable.getHorizontalScrollBar().setValue(value);
        }
    }

    @Override
    public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) { /*nothing to do*/ }

    @Override
    public void requestFocus() {
        super.requestFocus();
        if (tblTable != null) {
            tblTable.getTable().requestFocus();
        }
    }
    
    /**
     * Returns an empty list when the table is not built yet. Unsaved strings take precedence over
     * the data controller.
     */
    public List<DataObject> getSelectedStringDataObjects() {
        List<DataObject> dataObjects = new ArrayList<>();
        if (tblTable == null) {
            return dataObjects;
        }
        
        List<DataFieldRow> rows = tblTable.getSelectedDataFieldRows();
        for (int i = 0; i < rows.size(); i++) {
            DataFieldRow dataFieldRow = rows.get(i);
            String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();
            DataObject stringDataObject;
            
            if (unsavedDataObjects.get(stringId) != null) {
                stringDataObject = unsavedDataObjects.get(stringId);
            } else {
                stringDataObject = DataController.getDataObject(stringId);
            }
            
            dataObjects.add(stringDataObject);
        }
        return dataObjects;
    }
    
    public List<String> getSelectedStringIds() {
        List<String> listOfStringIds = new ArrayList<>();
        
        if (tblTable == null) {
            return listOfStringIds;
        }
        
        List<DataFieldRow> rows = tblTable.getSelectedDataFieldRows();
        for (int i = 0; i < rows.size(); i++) {
            DataFieldRow dataFieldRow = rows.get(i);
            String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();            
            listOfStringIds.add(stringId);
        }
        return listOfStringIds;
    }

    /**
     * Returns false when another string already uses the identifier in the same scope. The scope
     * is the whole project when identifiers must be unique in the project, and the given folder
     * otherwise. Comparisons ignore case, so "Title" and "TITLE" clash.
     */
    @Override
    public boolean checkUniqueStringIdentifier(String identifier, String stringId,
                String folderId, boolean stringIdentifiersUniqueInProject) {
        // if this gets a little slow you can store all the current strings' identifiers in a map
        // and for every new/changed/deleted string we check this local cache for the identifier.
        // this map should only exist for as long as this view is open

        // Variables are not unique so lets not waste cpu
        if (Variables.containsCounterVariable(identifier)) {
            //for counter variables
            return true;
        }
        
        // we have to check this client's unsaved data objects
        for (String key : unsavedDataObjects.keySet()) {
            // The string being checked never conflicts with itself.
            if (key.equals(stringId)) {
                continue;
            }
            DataObject dataObject = unsavedDataObjects.get(key);
            String strId = dataObject.getDataName();
            if (strId.equalsIgnoreCase(identifier)) {
                if (stringIdentifiersUniqueInProject || dataObject.getParentDataId().equals(folderId)) {
                    return false;
                }
            }
        }

        // we have to check all rows that is currently added and marked to be added or modified
        List<DataFieldRow> rowsMarkedForUpdate = tblTable.getUpdatedRows();
        for (int i = 0; i < rowsMarkedForUpdate.size(); i++) {
            DataFieldRow dataFieldRow = rowsMarkedForUpdate.get(i);
            MapleDataField stringIdDataField = dataFieldRow.getDataField(Repository.STRING_ID.getName());
            if (stringIdDataField != null) {
                String stringId2 = stringIdDataField.getValue();
                if (!stringId.equals(stringId2) && !isUnsavedDataObject(stringId2)) {
                    MapleDataField stringIdentDataField = dataFieldRow.getDataField(Repository.STRING_IDENTIFIER_NAME.getName());
                    if (stringIdentDataField != null) {
                        String strId = stringIdentDataField.getValue();                    
                        if (strId.equalsIgnoreCase(identifier)) {
                            if (stringIdentifiersUniqueInProject) {
                                return false;
                            } else {
                                // The folder of a saved string is taken from the data controller,
                                // because rows do not hold the parent id.
                                String parentDataId = DataController.getDataObject(stringId2).getParentDataId();
                                if (folderId.equals(parentDataId)) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
}
