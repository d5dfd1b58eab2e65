/*
 * Holds one data object's field values in a DataObjectDeclaration and fetches its history,
 * comments and access rights from the server on demand through Maple TASK statements. History and
 * comments are cached in lists until they are explicitly cleared. Server rows are merged into the
 * declared fields by populateFromDataFields, which ends by calling the refreshCachedData hook.
 * paste copies each buffered object on the client through TransferManager and inserts them with
 * DataController. serverPaste sends the source ids to a CreateCopy task and then refreshes. Both
 * can ask for confirmation through showOkToPasteQuestion, and neither may be used after clear,
 * since dataFields is then null.
 */
package com.galdevia.client.dataController;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataDeclarations.AccessRightData;
import com.galdevia.server.common.dataDeclarations.CommentData;
import com.galdevia.server.common.dataDeclarations.HistoryData;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class SnapshotData {

    /**
     * Target of every value merge; populateFromDataFields writes into the MapleDataField objects
     * already held here and adds new ones only when asked to.
     */
    protected DataObjectDeclaration dataFields;
    /**
     * Null means "not fetched yet", so the next getHistoyData queries the server; an empty list
     * means fetched and is reused until clearHistoryData.
     */
    protected List<HistoryData> historyData;
    /**
     * Same lazy-cache rule as historyData, used by getCommentData and reset by clearCommentData.
     */
    protected List<CommentData> commentData;
    /**
     * Replaced with a fresh list on every getAccessRightsData call, so it never serves as a cache.
     */
    protected List<AccessRightData> accessRightsData;
    protected DataObject dataObject; // Reference to the dataObject, for executing pastes

    public SnapshotData(DataObject dataObject, DataObjectDeclaration dataFields) {
        this.dataObject = dataObject;
        this.dataFields = dataFields;

        // History, comments and access rights are fetched on demand
        historyData = null;
        commentData = null;
        accessRightsData = null;
    }

    /**
     * The cached lists are emptied in place before the references are dropped, so a caller still
     * holding a list returned by a getter sees it emptied too.
     */
    public void clear() {

        if (dataFields != null) {
            dataFields.clear();
        }
        dataFields = null;

        if (historyData != null) {
            historyData.clear();
        }
        historyData = null;

        if (commentData != null) {
            commentData.clear();
        }
        commentData = null;

        if (accessRightsData != null) {
            accessRightsData.clear();
        }
        accessRightsData = null;

        dataObject = null;
    }

    /////////// Get Methods //////////////////////
    public MapleDataField getDataField(String fieldName) {
        // Delegates to the declaration, so it requires dataFields to be set, which is no longer
        // true after clear().
        return dataFields.getDataField(fieldName);
    }

    public DataObjectDeclaration getDataObjectDeclaration() {
        return dataFields;
    }
    /////////// Set Methods //////////////////////

    /**
     * Replace the data declaration holding all the field values
     * @param dataObjectDeclaration declaration with all the field values
     */
    public void setDataFields(DataObjectDeclaration dataObjectDeclaration) {
        // Stored by reference; later populate calls write into this same object.
        dataFields = dataObjectDeclaration;
    }

    public Map<String, MapleDataField> getDataFields() {
        // populateFromDataFields adds undefined fields by putting them into the map returned from
        // this same getDataFields call on the declaration.
        return dataFields.getDataFields();
    }
    /////////// Actions //////////////////////

    public void clearHistoryData() {
        // Setting null instead of clearing leaves lists already handed out intact and forces the
        // next getHistoyData call to query the server again.
        historyData = null;
    }

    public void clearCommentData() {
        commentData = null;
    }

    public void clearAccessRightsData() {
        accessRightsData = null;
    }

    /**
     * Empty hook run once at the end of each non-null populateFromDataFields call; a subclass can
     * override it to recompute anything derived from the field values.
     */
    public void refreshCachedData() {
    }

    /**
     * Merges one row without creating fields, so any field the declaration lacks raises the
     * developer message box and is skipped.
     */
    public void populateFromDataSet(MapleDataset dataset) {
        if (dataset == null) {
            return;
        }
        populateFromDataFields(dataset.getDataFieldCollection().getDataFields(), false);
    }

    /**
     * For each incoming field the declared field of the same name is updated in place, so the
     * declaration keeps its own field objects. Example: incoming {A, B} with only A declared and
     * the flag false updates A, shows one message box for B and drops B. With the flag true, B is
     * first added as an empty text field and then receives its value.
     */
    public void populateFromDataFields(Map<String, MapleDataField> data, boolean createUndefinedFields) {

        if (data == null) {
            return;
        }

        for (String fieldName : data.keySet()) {
            MapleDataField dataField = data.get(fieldName);
            MapleDataField cachedField = dataFields.getDataField(fieldName);
            if (cachedField == null) {
                if (!createUndefinedFields) {
                    ApplicationEngine.getOutputter().outputMessageBox("Developer Error",
                            "DataController: DataField in resultset not defined in DataDeclaration!");
                    continue;
                } else {
                    cachedField = new MapleDataField(dataField.getFieldName(), "");
                    dataFields.getDataFields().put(cachedField.getFieldName(), cachedField);
                }
            }
            // The incoming field's binary flag, not the cached field's, chooses which setter
            // copies the value.
            if (dataField.isBinary()) {
                cachedField.setValueBinary(dataField.getValueBinary());
            } else {
                cachedField.setValue(dataField.getValue());
            }
        }

        refreshCachedData();
    }

    /**
     * Returns the cached list when set. Otherwise an empty list is cached before the GetHistory
     * task runs, so a failed execution or a missing resultset leaves that empty list cached until
     * clearHistoryData. Connection and data id come from the dataObject parameter, not from the
     * field.
     */
    public List<HistoryData> getHistoyData(DataObject dataObject) {

        // Return cached values if it is set.
        if (historyData != null) {
            return historyData;
        }

        // Get the history
        historyData = new ArrayList<HistoryData>();

        ConnectionManager connectionManager = dataObject.getConnectionManager();
        ServerConnection connection = connectionManager.getConection();
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("GetHistory");
        statement.setObjectName("History");
        statement.createWhereField(Repository.DATA_ID, dataObject.getDataId());
        statement.setObjectFields(null);

        if (connection.executeStatement(execution)) {
            MapleResultset resultset = execution.firstResultset();
            if (resultset != null) {
                // Each row becomes one HistoryData in server order.
                for (int i = 0; i < resultset.getDatasets().size(); i++) {
                    MapleDataset dataset = resultset.getDatasets().get(i);
                    String countryCode = dataset.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
                    Integer eventType = dataset.getDataField(Repository.HISTORY_EVENT_TYPE.getName()).getValueInt();
                    String eventText = dataset.getDataField(Repository.HISTORY_EVENT_TEXT.getName()).getValue();
                    String userId = dataset.getDataField(Repository.USER_ID.getName()).getValue();
                    String eventTime = dataset.getDataField(Repository.HISTORY_EVENT_TIME.getName()).getValue();
                    String tag = dataset.getDataField(Repository.HISTORY_TAG.getName()).getValue();
                    HistoryData history = new HistoryData();
                    history.setFieldValue(Repository.COUNTRY_CODE, countryCode);
                    // The numeric event type is used as an index into HISTORY_EVENTS and stored as
                    // that entry, not as the number, so it must lie within the array.
                    history.setFieldValue(Repository.HISTORY_EVENT_TYPE, Repository.HISTORY_EVENTS[eventType]);
                    history.setFieldValue(Repository.USER_ID, userId);
                    history.setFieldValue(Repository.HISTORY_EVENT_TIME, eventTime);
                    history.setFieldValue(Repository.HISTORY_EVENT_TEXT, eventText);
                    history.setFieldValue(Repository.HISTORY_TAG, tag);

                    // Get the previous text
                    history.getDataFields().put(Repository.HISTORY_PREVIOUS_TEXT.getName(),
                            new MapleDataField(Repository.HISTORY_PREVIOUS_TEXT,
                            getPreviousText(resultset.getDatasets(), i)));

                    historyData.add(history);
                }
            }
        }
        return historyData;
    }

    /**
     * Returns the event text of the first later row with the same country code, or an empty
     * string. Example: rows [0: code C, modified, text "b"; 1: another code; 2: code C, text "a"]
     * give "a" for index 0. Index 2 gets an empty string, since no row follows it.
     */
    private String getPreviousText(List<MapleDataset> datasets, int index) {
        // Get the previous text of this selection
        MapleDataset dataset = datasets.get(index);
        String countryCode = dataset.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
        // Rows without a country code never get a previous text, whatever their event type.
        if (countryCode.equals("")) {
            return "";
        }

        // Only event type 3 looks up the text of the next entry with the same country code
        int historyEvent = dataset.getDataField(Repository.HISTORY_EVENT_TYPE.getName()).getValueInt();
        if (historyEvent == Repository.HISTORY_MODIFIED) {
            // The scan runs forward from index + 1, so the row after this one in server order is
            // taken as its earlier text.
            for (int i = index + 1; i < datasets.size(); i++) {
                MapleDataset prevDataset = datasets.get(i);
                if (prevDataset.getDataField(Repository.COUNTRY_CODE.getName()).getValue().equals(countryCode)) {
                    return prevDataset.getDataField(Repository.HISTORY_EVENT_TEXT.getName()).getValue();
                }
            }
            return "";
        }

        return "";
    }

    /**
     * Same lazy-cache pattern as getHistoyData, using the GetComments task; a failed execution
     * likewise caches an empty list until clearCommentData.
     */
    public List<CommentData> getCommentData(DataObject dataObject) {

        // Return cached values if set.
        if (commentData != null) {
            return commentData;
        }

        // get the comments
        commentData = new ArrayList<CommentData>();

        ConnectionManager connectionManager = dataObject.getConnectionManager();
        ServerConnection connection = connectionManager.getConection();
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("GetComments");
        statement.setObjectName("Comment");
        statement.createWhereField(Repository.DATA_ID, dataObject.getDataId());
        statement.setObjectFields(null);

        if (connection.executeStatement(execution)) {
            MapleResultset resultset = execution.firstResultset();
            if (resultset != null) {
                // Each row is copied as text into a CommentData with text, user id, full name and
                // time.
                for (int i = 0; i < resultset.getDatasets().size(); i++) {
                    MapleDataset dataset = resultset.getDatasets().get(i);
                    String commentText = dataset.getDataField(Repository.COMMENT_TEXT.getName()).getValue();
                    String userId = dataset.getDataField(Repository.USER_ID.getName()).getValue();
                    String userName = dataset.getDataField(Repository.USER_FULL_NAME.getName()).getValue();
                    String commentTime = dataset.getDataField(Repository.COMMENT_TIME.getName()).getValue();
                    CommentData comment = new CommentData();
                    comment.setFieldValue(Repository.COMMENT_TEXT, commentText);
                    comment.setFieldValue(Repository.USER_ID, userId);
                    comment.setFieldValue(Repository.USER_FULL_NAME, userName);
                    comment.setFieldValue(Repository.COMMENT_TIME, commentTime);
                    commentData.add(comment);
                }
            }
        }

        return commentData;
    }

    /**
     * Unlike history and comments, there is no cache check: every call rebuilds the list from the
     * GetAllRightsForData task, filtered by both the data id and the data type id.
     */
    public List<AccessRightData> getAccessRightsData(DataObject dataObject) {
        // Get the access rights for this data
        accessRightsData = new ArrayList<AccessRightData>();
        ConnectionManager connectionManager = dataObject.getConnectionManager();
        ServerConnection connection = connectionManager.getConection();
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("GetAllRightsForData");
        statement.setObjectName("Security");
        statement.setObjectFields(null);
        Byte secDataTypeId = dataObject.getDataTypeId();
        statement.createWhereField(Repository.SEC_DATA_ID, dataObject.getDataId());
        // The boxed type id is sent as its decimal text, so type 5 becomes "5".
        statement.createWhereField(Repository.SEC_DATA_TYPE_ID, secDataTypeId.toString());

        if (connection.executeStatement(execution)) {
            MapleResultset resultset = execution.firstResultset();
            if (resultset != null) {
                for (int i = 0; i < resultset.getDatasets().size(); i++) {
                    MapleDataset dataset = resultset.getDatasets().get(i);
                    String dataId = dataset.getDataField(Repository.DATA_ID.getName()).getValue();
                    String dataTypeId = dataset.getDataField(Repository.DATA_TYPE_ID.getName()).getValue();
                    String name = dataset.getDataField(Repository.DATA_NAME.getName()).getValue();
                    String secView = dataset.getDataField(Repository.SEC_VIEW.getName()).getValue();
                    String secEdit = dataset.getDataField(Repository.SEC_EDIT.getName()).getValue();
                    String secAdd = dataset.getDataField(Repository.SEC_ADD.getName()).getValue();
                    String secDelete = dataset.getDataField(Repository.SEC_DELETE.getName()).getValue();
                    String secInherited = dataset.getDataField(Repository.SEC_INHERITED.getName()).getValue();
                    AccessRightData data = new AccessRightData();
                    data.setFieldValue(Repository.DATA_ID, dataId);
                    data.setFieldValue(Repository.DATA_TYPE_ID, dataTypeId);
                    data.setFieldValue(Repository.DATA_NAME, name);
                    data.setFieldValue(Repository.SEC_VIEW, secView);
                    data.setFieldValue(Repository.SEC_EDIT, secEdit);
                    data.setFieldValue(Repository.SEC_ADD, secAdd);
                    data.setFieldValue(Repository.SEC_DELETE, secDelete);
                    data.setFieldValue(Repository.SEC_INHERITED, secInherited);
                    accessRightsData.add(data);
                }
            }
        }

        return accessRightsData;
    }

    /**
     * The first buffered object's type stands for all of them, so the buffer must not be empty. If
     * the target has that same type, the check moves to its parent, so the items land beside it,
     * and the chosen parent must accept that child type. Copies are still made against
     * targetDataObject, and all of them are inserted in one DataController call whose result is
     * returned.
     */
    public boolean paste(DataObject targetDataObject, List<DataObject> copyBuffer) {
        byte childDataTypeId = copyBuffer.get(0).getDataTypeId();

        // Confirmation comes before the type check, so a confirmed paste can still be refused with
        // a warning.
        if (showOkToPasteQuestion(copyBuffer.size()) == JOptionPane.NO_OPTION) {
            return false;
        }

        DataObject parentDataObject = targetDataObject;
        if (parentDataObject.getDataTypeId() == childDataTypeId) {
            parentDataObject = targetDataObject.getParentDataObject();
        }

        if (parentDataObject.getChildrenDataTypeId() != childDataTypeId) {
            ApplicationEngine.getDesktop().outputMessageBox(ApplicationEngine.getLocalText("WARNING"),
                    ApplicationEngine.getLocalText("PASTE_NOT_ALLOWED"));
            return false;
        }

        // The wait message stays up through every copy and the insert, and is hidden only after
        // insertDataObjects returns.
        ApplicationEngine.getDesktop().showWaitMessage("Items are being copied, please wait...");

        // Now paste all the selected dataObjects.
        List<DataObject> newDataObjects = new ArrayList<DataObject>();
        for (int i = 0; i < copyBuffer.size(); i++) {
            DataObject newDataObject = TransferManager.copyDataObject(copyBuffer.get(i), targetDataObject);
            newDataObjects.add(newDataObject);
        }

        boolean result = DataController.insertDataObjects(newDataObjects);
        newDataObjects.clear();

        ApplicationEngine.getDesktop().hideWaitMessage();
        return result;
    }

    /**
     * The dialog is parented on an open data window if there is one, otherwise on the desktop. The
     * returned code is compared by callers against JOptionPane.NO_OPTION.
     */
    protected int showOkToPasteQuestion(int numberOfItemsToPaste) {

        Component parentWindow = ApplicationEngine.getDesktop().getAnOpenedDataWindow();
        if (parentWindow == null) {
            parentWindow = ApplicationEngine.getDesktop();
        }

        // Ask user if he wants to perform the paste, show different message depending on how many items
        // are being pasted.
        int result;
        // More than 50 items use the text that takes the count: 51 items pass 51 to
        // PASTE_DATA_OBJECTS_INFO2, while exactly 50 use the fixed PASTE_DATA_OBJECTS_INFO.
        if (numberOfItemsToPaste > 50) {
            result = ApplicationEngine.getDesktop().showYesNoDialog(
                    ApplicationEngine.getLocalText("PASTE_DATA_OBJECTS"),
                    ApplicationEngine.getLocalText("PASTE_DATA_OBJECTS_INFO2", numberOfItemsToPaste),
                    parentWindow);
        } else {
            result = ApplicationEngine.getDesktop().showYesNoDialog(
                    ApplicationEngine.getLocalText("PASTE_DATA_OBJECTS"),
                    ApplicationEngine.getLocalText("PASTE_DATA_OBJECTS_INFO"),
                    parentWindow);
        }
        return result;
    }

    /**
     * Copies on the server instead of the client. The question is asked only when
     * showConfirmMessage is true, and the buffer must not be empty. Unlike paste, there is no move
     * to the parent: non-folder items must match the target's own child type, and folders skip
     * that check entirely.
     */
    public boolean serverPaste(DataObject targetDataObject, List<DataObject> copyBuffer, boolean showConfirmMessage, String itemName) {
        byte childDataTypeId = copyBuffer.get(0).getDataTypeId();

        if (showConfirmMessage && showOkToPasteQuestion(copyBuffer.size()) == JOptionPane.NO_OPTION) {
            return false;      // User does not continue the paste
        }

        if (childDataTypeId != Repository.DATA_TYPE_ID_FOLDER) {
            if (targetDataObject.getChildrenDataTypeId() != childDataTypeId) {
                ApplicationEngine.getDesktop().outputMessageBox(ApplicationEngine.getLocalText("WARNING"),
                        ApplicationEngine.getLocalText("PASTE_NOT_ALLOWED"));
                return false;
            }
        }

        ApplicationEngine.getDesktop().showWaitMessage("Items are being copied, please wait...");

        // Now paste all the selected dataObjects.
        StringBuffer dataIds = new StringBuffer("");
        for (int i = 0; i < copyBuffer.size(); i++) {
            dataIds.append(String.valueOf(copyBuffer.get(i).getDataId()) + '\u00a4');
        }

        ConnectionManager connMgr = targetDataObject.getConnectionManager();
        // The wait message is hidden before this early return so it does not stay on screen.
        if (connMgr == null) {
            ApplicationEngine.getDesktop().hideWaitMessage();
            return false;
        }

        ServerConnection connection = connMgr.getConection();
        MapleExecution execution = connMgr.getConection().createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("CreateCopy");
        // The object name comes from this snapshot's declaration, not from the target or the
        // buffered items.
        statement.setObjectName(dataFields.getDataObjectName());
        statement.createWhereField(Repository.SOURCE_DATA_IDS, dataIds.toString());
        statement.createWhereField(Repository.PARENT_DATA_ID, targetDataObject.getDataId());
        // ITEM_NAME is sent only when a name is given; otherwise the task gets only the source ids
        // and the parent id.
        if (itemName != null) {
            statement.createWhereField(Repository.ITEM_NAME, itemName);
        }
        statement.setObjectFields(null);

        // The timeout is raised tenfold, from 120000 to 1200000, for this one execution and then
        // set back to 120000 whatever the result.
        connection.setTimeOut(1200000);
        boolean result = connMgr.getConection().executeStatement(execution);
        connection.setTimeOut(120000);

        ApplicationEngine.getDesktop().hideWaitMessage();
        // Result messages are output and refreshAndWait runs whether or not the execution
        // succeeded, before the boolean result is returned.
        ApplicationEngine.getOutputter().outputResultMessages(execution);

        DataController.refreshAndWait();
        return result;
    }
}
