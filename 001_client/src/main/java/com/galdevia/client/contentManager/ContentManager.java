package com.galdevia.client.contentManager;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.contentManager.tasks.TaskDeleteContent;
import com.galdevia.client.contentManager.tasks.TaskGetLatestRevision;
import com.galdevia.client.contentManager.tasks.TaskUploadContent;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.contentManager.windows.ContentAudioVideoViewerWindow;
import com.galdevia.client.contentManager.windows.ContentImageViewerWindow;
import com.galdevia.client.contentManager.windows.ContentTextViewerWindow;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.ContentSnapshot;
import com.galdevia.client.views.centerViews.content.ContentCenterView;
import com.galdevia.client.windowsChildWindows.ContentCheckinWindow;
import com.galdevia.client.windowsChildWindows.SettingsWindows.ContentHandlerView;
import com.galdevia.client.windowsChildWindows.TextInputWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.AccessRights;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * Holds only static helpers for content files on disk and their server requests; being abstract
 * keeps it from being instantiated.
 */
public abstract class ContentManager {
    private static final String CONTENT_DATA_BASE_FOLDER = "/Content Data";
    private static final String CONTENT_DATA_BASE_FOLDER_NAME = "Content Data";
    private static ContentDataListener dataListener;

    /**
     * Keeps a reference to the listener it registers with the data controller.
     */
    public static void initialize() {
        dataListener = new ContentDataListener();
        DataController.addListener(dataListener, false);
    }

    /**
     * Returns the first folder directly under the active project's Content module that is named
     * "Content Data". Returns null when the module is absent or no such folder exists.
     */
    public static DataObject getAttachmentFolder() {
        // Get the 'Content' module data object from the active project tree.
        Project activeProject = ProjectManager.getActiveProject();
        DataObject contentModule = activeProject.getModuleDataObject(Repository.DATA_TYPE_ID_MODULE_CONTENT);
        if (contentModule == null) {
            return null;
        }

        // Scan trough the folders one by one to find the Content Data folder.
        List<DataObject> listOfChildren = contentModule.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, null, false);

        for (int i = 0; i < listOfChildren.size(); i++) {
            DataObject object = listOfChildren.get(i);
            if (object.getDataName().equals(CONTENT_DATA_BASE_FOLDER_NAME)) {
                return object;
            }
        }

        return null; // Error. Search failed.
    }

    /**
     * Same lookup as getAttachmentFolder, with the same null results.
     */
    public static DataObject getRootFolder() {
        // Get the 'Content' module data object from the active project tree.
        Project activeProject = ProjectManager.getActiveProject();
        DataObject contentModule = activeProject.getModuleDataObject(Repository.DATA_TYPE_ID_MODULE_CONTENT);
        if (contentModule == null) {
            return null;
        }

        // Scan trough the folders one by one to find the Content Data folder.
        List<DataObject> listOfChildren = contentModule.getChildrenOfDataType(Repository.DATA_TYPE_ID_FOLDER, null, false);

        for (int i = 0; i < listOfChildren.size(); i++) {
            DataObject object = listOfChildren.get(i);
            if (object.getDataName().equals(CONTENT_DATA_BASE_FOLDER_NAME)) {
                return object;
            }
        }

        return null; // Error. Search failed.
    }

    /**
     * Scans through all content objects in a data tree, and as to complete synchronization with the disk.
     * This includes checking MD5-checksums, and comparing this with content files saved on disk.
     */
    public static void synchronizeContent(DataObject projectDataObject) {
        // Get the Content module data object of the project, and initialize content status recursively
        // by calling setInitialContentStatusRecursively().
        List<DataObject> listOfChildren = projectDataObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_MODULE_CONTENT, null, false);
        if (listOfChildren.size() == 0) {
            return;
        }
        DataObject contentModule = listOfChildren.get(0);
        setInitialContentStatusRecursively(contentModule);
    }

    /**
     * The wait cursor is enabled and the data agent paused before the task starts, so no agent
     * operation can begin during the upload.
     */
    public static void addContent(DataObject parentDataObject, File[] files, boolean keepRevisionHistory,
                                  ContentAttachmentHandler contentAttachmentHandler, DataObject attachmentObject) {
        TaskUploadContent task = new TaskUploadContent(parentDataObject, files, keepRevisionHistory,
                contentAttachmentHandler,
                attachmentObject);
        ApplicationEngine.setApplicationWaitEnabled(true);
        DataController.pauseDataAgent();    // Suspend the data agent to prevent triggering of new operations while content files are added.
        task.start();
    }

    /**
     * Adds relation between attachment object and content object
     */
    public static boolean addAttachment(DataObject dataObject, String contentId) {
        // Create and send a task request to the server.
        ServerConnection connection = dataObject.getConnectionManager().getConection();
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("AddContentRelation");
        statement.setObjectName("Content");
        statement.createWhereField(Repository.CONTENT_ID, contentId);
        statement.createWhereField(Repository.DATA_ID, dataObject.getDataId());
        boolean result = connection.executeStatement(execution);

        // Output possible errors.
        if (!result) {
            ApplicationEngine.getOutputter().outputResultMessages(execution);
            return false;
        }

        return true;
    }

    /**
     * Removes relation between attachment object and content object
     */
    public static boolean removeAttachment(DataObject dataObject, String contentId) {
        // Create and send a task request to the server.
        ServerConnection connection = dataObject.getConnectionManager().getConection();
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("DeleteContentRelation");
        statement.setObjectName("Content");
        statement.createWhereField(Repository.CONTENT_ID, contentId);
        statement.createWhereField(Repository.DATA_ID, dataObject.getDataId());
        boolean result = connection.executeStatement(execution);

        // Output possible errors.
        if (!result) {
            ApplicationEngine.getOutputter().outputResultMessages(execution);
            return false;
        }

        return true;
    }

    /**
     * The local value is only changed after the server accepts the flag. The boolean is sent and
     * stored as the text "true" or "false".
     */
    public static boolean setKeepRevisionHistoryFlag(DataObject contentObject, boolean keepRevisionHistory) {
        // Create and send a task request to the server.
        ServerConnection connection = contentObject.getConnectionManager().getConection();
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("KeepRevisionHistory");
        statement.setObjectName("Content");
        statement.createWhereField(Repository.CONTENT_ID, contentObject.getDataId());
        statement.createWhereField(Repository.CONTENT_KEEP_REVISION_HISTORY, keepRevisionHistory + "");
        boolean result = connection.executeStatement(execution);

        // Output possible errors.
        if (!result) {
            ApplicationEngine.getOutputter().outputResultMessages(execution);
            return false;
        }

        // Make a local update
        contentObject.setDataValue(Repository.CONTENT_KEEP_REVISION_HISTORY, keepRevisionHistory + "");

        return true;
    }

    /**
     * @param showRevisionDialog whether the user should be asked before the new active revision is downloaded
     */
    public static boolean setRevision(DataObject dataObject, int revisionNumber, boolean showRevisionDialog) {
        // Create and send a task request to the server.
        ServerConnection connection = dataObject.getConnectionManager().getConection();
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("SetActiveRevision");
        statement.setObjectName("Content");
        statement.createWhereField(Repository.CONTENT_ID, dataObject.getDataId());
        statement.createWhereField(Repository.CONTENT_REVISION_NUMBER, revisionNumber + "");
        boolean result = connection.executeStatement(execution);

        // Output possible errors.
        if (!result) {
            ApplicationEngine.getOutputter().outputResultMessages(execution);
            return false;
        }

        // Update revision history table.
        getContentCenterView().getContentRevisionHistoryView().updateHistoryTable(dataObject);
        // The refresh is awaited so the fetch below sees the new checksum before deciding the file
        // is outdated.
        DataController.refreshAndWait();

        if (showRevisionDialog) {
            int response = ApplicationEngine.getDesktop().showYesNoDialog("Get active revision",
                    "Do you want to download the new active revision?", null);
            if (response == ClientDesktop.OPTION_NO) { // No
                return true;
            }
        }

        ContentManager.getLatestRevision(dataObject, true);
        ContentManager.setWritable(dataObject, false);
        return true;
    }

    public static void getLatestRevision(List<DataObject> dataObjects) {
        getLatestRevision(dataObjects, false);
    }

    /**
     * Folders are always passed on, content only when its snapshot is not up to date, and other
     * types are ignored. If nothing remains, no task is started. With wait set, the caller blocks
     * until the task finishes.
     */
    public static void getLatestRevision(List<DataObject> dataObjects, boolean wait) {
        List<DataObject> dataObjectsToUpdate = new ArrayList<>();
        for (int i = 0; i < dataObjects.size(); i++) {
            DataObject dataObject = dataObjects.get(i);

            if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER) { // Folder
                dataObjectsToUpdate.add(dataObject);
            } else if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_CONTENT) { // Content
                ContentSnapshot snapshot = (ContentSnapshot) dataObject.getSnapshotData();
                if (!snapshot.isUpToDate()) {
                    dataObjectsToUpdate.add(dataObject);
                }
            }
        }

        if (dataObjectsToUpdate.isEmpty()) {
            return;
        }

        TaskGetLatestRevision task = new TaskGetLatestRevision(dataObjectsToUpdate);
        task.start();

        if (wait) {
            task.waitForTaskToFinish();
        }
    }

    private static void getLatestRevision(DataObject dataObject,
                                          boolean wait) {
        List<DataObject> dataObjects = new LinkedList<>();
        dataObjects.add(dataObject);
        getLatestRevision(dataObjects, wait);
    }

    private static void setInitialContentStatusRecursively(DataObject dataObject) {
        // Sanity check.
        if (dataObject == null) {
            return;
        }

        // Get a collection of data objects to update.
        Map<String, DataObject> content = dataObject.getChildren();

        // Sanity check.
        if (content == null) {
            return;
        }

        // For each content folder or content in the collection.
        Object[] objects = content.values().toArray();
        for (int i = 0; i < objects.length; i++) {
            DataObject object = (DataObject) objects[i];

            // If content,
            int type = object.getDataTypeId();
            if (type == Repository.DATA_TYPE_ID_CONTENT) {
                // Compare the stored checksum with the one we have.
                ((ContentSnapshot) object.getSnapshotData()).setUpToDate(isMD5UpToDate(object));
            } else if (type == Repository.DATA_TYPE_ID_FOLDER) {
                // else, if folder,
                // Call setInitialContentStatusRecursively(folder);
                setInitialContentStatusRecursively(object);
            }
        }
    }

    /**
     * Checks whether the locally stored MD5-checksum of the file matches the one
     * on the server.
     */
    public static boolean isMD5UpToDate(DataObject dataObject) {
        // Get checksum file.
        String filename = getContentFilePath(dataObject) + ".md5";
        File file = new File(filename);

        // If not existing, we can say that is is out of date (non-existing).
        if (file.exists()) {
            // Read the locally saved MD5-checksum.
            byte[] bytes = getFileAsBytes(file);
            if (bytes == null) {
                return false;
            }
            String storedMD5 = new String(bytes); // This uses the default encoding. Not 100% compatible with UTF-8, but
            // this does not matter, because we will only be comparing MD5 checksums. (Base 16-encoding).

            // Get checksum required.
            String dataMD5 = dataObject.getDataValue(Repository.CONTENT_CHECKSUM_MD5);

            // Compare.
            if (storedMD5.equals(dataMD5)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The local file only becomes writable after the server grants the check-out and the latest
     * revision has been downloaded. A refused check-out leaves the disk untouched.
     */
    public static boolean checkOut(DataObject dataObject) {
        // Check out the object.
        boolean status = DataController.openDataObjectForEdit(dataObject.getDataId());
        if (!status) {
            return false;
        }

        // Update revision.
        ContentManager.getLatestRevision(dataObject, true);

        // Make editable.
        ContentManager.setWritable(dataObject, true);
        return true;
    }

    /**
     * Returns false without changes when the user cancels the dialog. Otherwise the checksum file
     * is written before the commit, so the local ".md5" matches the checksum sent to the server.
     */
    public static boolean checkIn(DataObject dataObject) {
        String filename = getContentFilePath(dataObject);

        ContentCheckinWindow window = new ContentCheckinWindow(ApplicationEngine.getDesktop(), filename);
        window.setVisible(true);
        if (window.isCanceled()) {
            return false;
        }
        String description = window.getText();

        // Update data object.
        try {
            File file = new File(filename);
            Long fileLength = Long.valueOf(file.length());
            String checksumMD5 = StringUtility.calculateMD5checksum(file);

            // Save checksum file.
            File md5File = new File(filename + ".md5");
            // The checksum file may have been made read-only by an earlier save, so it is unlocked
            // before it is overwritten.
            md5File.setWritable(true);
            try (FileOutputStream foutmd5 = new FileOutputStream(md5File, false)) {
                foutmd5.write(checksumMD5.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            FileInputStream fin = new FileInputStream(file);
            dataObject.setDataValue(Repository.DESCRIPTION, description);
            dataObject.setDataValue(Repository.CONTENT_CHECKSUM_MD5, checksumMD5);
            dataObject.setDataValue(Repository.CONTENT_ACTIVE_REVISION, "true");
            if (!DataController.updateAndCommitDataObject(dataObject.getDataId(), null, fin,
                    Integer.valueOf(fileLength.intValue()), false)) {
                fin.close();
                return false;
            }
            fin.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Set as read-only (this is easier to control that the user does not change anything when operations occur).
        setWritable(dataObject, false);

        // Update revision history view and return.
        getContentCenterView().getContentRevisionHistoryView().updateHistoryTable(dataObject);
        return true;
    }

    /**
     * Returns false as soon as one rollback fails, leaving the remaining objects untouched.
     * Objects that are checked in, checked out by others or lack edit rights are skipped silently
     * and do not count as a failure.
     */
    public static boolean revertFiles(List<DataObject> dataObjects) {
        // Are you sure?
        int response = ApplicationEngine.getDesktop().showYesNoDialog("Revert file", "Are you sure you want to revert the selected file(s)?", null);
        if (response == ClientDesktop.OPTION_NO) { // No
            return false;
        }

        // For each of the selected objects, fetch the active revision and roll back the check-out.
        for (int i = 0; i < dataObjects.size(); i++) {
            DataObject dataObject = dataObjects.get(i);

            // Skip this object if we don't have edit rights.
            if (!dataObject.getAccessRights().getEditRight()) {
                continue;
            }

            boolean checkedOutByMe = dataObject.getConnectionManager().getSecId().equals(dataObject.getModifiedBy());
            boolean checkedIn = dataObject.getStatus() == Repository.DATA_STATE_NORMAL;
            if (checkedIn) {
                continue; // Nothing to revert for a checked-in document.
            }
            if (!checkedOutByMe) {
                continue; // Cannot revert a document checked out by someone else.
            }

            // The server check-out is rolled back first (a checked-out file is never fetched), then
            // the active revision is fetched again over the local edits and made read-only, so the
            // local copy matches the revision being returned to.
            if (!DataController.rollbackDataObject(dataObject.getDataId())) {
                return false;
            }
            ((ContentSnapshot) dataObject.getSnapshotData()).setUpToDate(false);
            ContentManager.getLatestRevision(dataObject, true);
            setWritable(dataObject, false);
        }

        return true;
    }

    /**
     * Cancelling the dialog counts as success and returns true. The local file and its ".md5" are
     * renamed before the server call, so a server failure leaves them under the new name.
     */
    public static boolean renameFile(DataObject dataObject) {
        // Sanity check.
        if (dataObject == null) {
            return false;
        }

        // Show the dialog window where the user can specify a new file name.
        TextInputWindow window = new TextInputWindow
                (ApplicationEngine.getDesktop(), "Select a new file name", dataObject.getDataName());
        window.setVisible(true);
        if (window.isCanceled()) {
            return true;
        }
        String newFileName = window.getText();
        if (newFileName.equals("")) {
            ApplicationEngine.getOutputter().outputMessageBox("Error in rename", "Filename may not be empty!");
            return false;
        }
        String filePath = ContentManager.getContentFilePath(dataObject);
        // Keeps the directory part including its trailing separator, so "C:\d\a.txt" with new name
        // "b.txt" gives "C:\d\b.txt".
        String newPath = filePath.substring(0, filePath.lastIndexOf(File.separatorChar) + 1);
        newPath = newPath + newFileName;

        // Rename local file.
        File file = new File(filePath);
        if (file != null && file.exists()) {
            file.setWritable(true);
            File newFile = new File(newPath);
            if (!file.renameTo(newFile)) {
                ApplicationEngine.getOutputter().outputMessageBox("Error in rename", "Failed to rename file!");
                return false;
            }
            // After the rename, the content file is made read-only only when the object is checked
            // in, while the checksum file is always made read-only.
            if (dataObject.getStatus() == Repository.DATA_STATE_NORMAL) {
                newFile.setReadOnly();
            }
        }
        // Rename md5 checksum file (if one exists),
        File fileMd5 = new File(filePath + ".md5");
        if (fileMd5 != null && fileMd5.exists()) {
            fileMd5.setWritable(true);
            File newFileMd5 = new File(newPath + ".md5");
            if (!fileMd5.renameTo(newFileMd5)) {
                ApplicationEngine.getOutputter().outputMessageBox("Error in rename", "Failed to rename file!");
                return false;
            }
            newFileMd5.setReadOnly();
        }

        // Rename file on the server.
        ServerConnection connection = dataObject.getConnectionManager().getConection();
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("RenameContent");
        statement.setObjectName("Content");
        statement.createWhereField(Repository.CONTENT_ID, dataObject.getDataId());
        statement.createWhereField(Repository.CONTENT_FILE_NAME, newFileName);
        boolean result = connection.executeStatement(execution);

        // Output possible errors.
        if (!result) {
            ApplicationEngine.getOutputter().outputResultMessages(execution);
            return false;
        }

        dataObject.setDataValue(Repository.CONTENT_FILE_NAME, newFileName);
        dataObject.setDataName(newFileName);

        return true;
    }

    public static void deleteFiles(List<DataObject> dataObjects) {
        deleteFiles(dataObjects, true);
    }

    public static void deleteFiles(List<DataObject> dataObjects, boolean showConfirmDialogue) {
        if (showConfirmDialogue) {
            int response = ApplicationEngine.getDesktop().showYesNoDialog("Delete file",
                    "Are you sure you want to delete the selected file(s)?", null);
            if (response == ClientDesktop.OPTION_NO) { // No
                return;
            }
        }

        // The data agent is paused before start for the same reason as in addContent.
        TaskDeleteContent task = new TaskDeleteContent(dataObjects);
        ApplicationEngine.setApplicationWaitEnabled(true);
        DataController.pauseDataAgent();    // Suspend the data agent to prevent triggering of new operations while content files are deleted.
        task.start();
    }

    /**
     * Server errors are not shown here; the caller gets only the result.
     */
    public static boolean deleteFileRevision(DataObject dataObject, int revisionNumber) {
        // Sanity checks.
        if (dataObject == null) {
            return false; // Error.
        }

        // Create and send a task request to the server.
        ServerConnection connection = dataObject.getConnectionManager().getConection();
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("DeleteContentFileRevision");
        statement.setObjectName("Content");
        statement.createWhereField(Repository.CONTENT_ID, dataObject.getDataId());
        statement.createWhereField(Repository.CONTENT_REVISION_NUMBER, revisionNumber + "");
        return connection.executeStatement(execution);
    }

    /**
     * Returns null if the dialog is cancelled. The folder of the first selected file is stored as
     * the next start directory.
     */
    public static File[] loadFileToBeAddedInFolder(String parentFolderDataId) {
        // Get start directory.
        File[] files = null;
        JFileChooser fc;
        String startDir = ApplicationEngine.getDefaultDirectory("DefaultDirectories/Content");
        if (!startDir.equals("")) {
            fc = new JFileChooser(startDir);
        } else {
            fc = new JFileChooser();
        }

        // Set file filter and dialogue title.
        fc.setFileFilter(new ContentAddFileFilter(parentFolderDataId));
        fc.setMultiSelectionEnabled(true);
        fc.setDialogTitle("Select File");

        // Get user choice
        int returnVal = fc.showOpenDialog(ApplicationEngine.getDesktop());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Get the file path.
            files = fc.getSelectedFiles();

            // Store the file path.
            if (files.length > 0) {
                String path = files[0].getAbsolutePath();
                // Cuts after the last separator, so "/home/u/a.png" stores "/home/u/".
                path = path.substring(0, path.lastIndexOf(File.separatorChar) + 1);
                ApplicationEngine.setDefaultDirectory("DefaultDirectories/Content", path);
            }
        }

        return files;
    }

    /**
     * Returns false for null data or name. The file is unlocked first so a copy saved earlier as
     * read-only can be overwritten.
     */
    public static boolean saveFile(byte[] fileData, String fileName, boolean makeWriteProtected) {
        // Sanity check.
        if (fileData == null) {
            return false;
        }
        if (fileName == null) {
            return false;
        }

        // Save file.
        File file;
        file = new File(fileName);
        file.setWritable(true);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file, false);
            fout.write(fileData);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
            }
        }

        // Make read-only, if needed.
        if (makeWriteProtected) {
            file.setReadOnly();
        }

        return true;
    }

    /**
     * An outdated snapshot triggers a blocking download before the file is read.
     */
    public static byte[] getContentAsBytes(DataObject contentDataObject) {
        // Make sure file is up to date.
        ContentSnapshot contentSnapshot = (ContentSnapshot) contentDataObject.getSnapshotData();
        if (!contentSnapshot.isUpToDate()) {
            getLatestRevision(contentDataObject, true);
        }

        // Get content as bytes.
        String filePath = getContentFilePath(contentDataObject);
        File file = new File(filePath);
        return getFileAsBytes(file);
    }

    /**
     * Returns null when the file is missing or cannot be read.
     */
    public static byte[] getFileAsBytes(File file) {
        if (!file.exists()) {
            return null;
        }
        Long fileLength = Long.valueOf(file.length());
        byte[] fileData = new byte[fileLength.intValue()];

        try (FileInputStream fin = new FileInputStream(file)) {
            fin.read(fileData);
            return fileData;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The directory is created first, and false is returned if that fails. The file is copied in
     * 10000-byte chunks, and the checksum file is then written and made read-only.
     */
    public static boolean saveFileAndMD5Checksum(DataObject dataObject, File fileToBeSaved, String csMD5) {
        String fileNameAndPath = ContentManager.getContentFilePath(dataObject);

        // Create directory if it not exists.
        int index = fileNameAndPath.lastIndexOf(File.separatorChar);
        String dir = fileNameAndPath.substring(0, index);
        if (!createDirs(dir)) {
            return false;
        }

        // Save file on disk.
        File file;
        file = new File(fileNameAndPath);
        file.setWritable(true);
        File md5File = new File(fileNameAndPath + ".md5");
        md5File.setWritable(true);

        try {
            try (FileOutputStream fout = new FileOutputStream(file, false);
                 FileInputStream fin = new FileInputStream(fileToBeSaved)) {
                byte[] buffer = new byte[10000];
                int len = 0;
                while ((len = fin.read(buffer)) != -1) {
                    fout.write(buffer, 0, len);
                }
            }

            // Save checksum file.
            FileOutputStream foutmd5 = new FileOutputStream(md5File, false);
            foutmd5.write(csMD5.getBytes());
            foutmd5.close();
            md5File.setReadOnly();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true if the directory already exists or could be created, including missing parent
     * directories.
     */
    public static boolean createDirs(String dir) {
        File path;

        // Create the directory path if it does not exist.
        path = new File(dir);
        if (!path.exists()) {
            if (!path.mkdirs()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the absolute file path of the given object (can also be a content folder). If no custom path has been configured,
     * the path is generated from the path in the data tree.
     */
    public static String getContentFilePath(DataObject dataObject) {
        // Get the content root dir setting (if any).
        String projectId = dataObject.getProjectId();
        String contentRootSetting = "Projects/Project_" + projectId + "/" + "ContentRootDir";
        String rootPath = ApplicationEngine.getUserConfig().getSetting(contentRootSetting);
        String filePath;
        if (rootPath.equals("")) { // No custom root path has been set.
            // Get current working directory.
            File curDir;
            curDir = new File("");
            String curDirPath = curDir.getAbsolutePath();

            // Get dataObject data object full path.
            String filename = DataController.getFullPath(dataObject);

            // Find out the name of the folder containing the project.
            DataObject projectDataObject = DataController.getDataObject(dataObject.getProjectId());
            DataObject projectsFolderDataObject = projectDataObject.getParentDataObject();
            String projectsFolderName = projectsFolderDataObject.getDataName();
            // The slashes on both sides keep a folder whose name merely contains the projects
            // folder name from matching. If there is no match, the result is the bare base folder.
            int idx = filename.indexOf("/" + projectsFolderName + "/");
            if (idx != -1) {
                filename = filename.substring(idx);
            } else {
                filename = "";
            }

            // Create path.
            filePath = curDirPath + CONTENT_DATA_BASE_FOLDER + filename;
        } else { // Custom root path has been set for the project.
            // Get dataObject data object full path.
            String filename = DataController.getFullPath(dataObject);

            // Remove path beginning (i.e. up to and including CONTENT_DATA_BASE_FOLDER).
            filename = filename.substring(filename.indexOf(CONTENT_DATA_BASE_FOLDER) + CONTENT_DATA_BASE_FOLDER.length());

            // Create path.
            filePath = rootPath + filename;
        }

        // Convert all separators to the platform's file separator.
        filePath = filePath.replace('\\', File.separatorChar);
        filePath = filePath.replace('/', File.separatorChar);

        return filePath;
    }

    /**
     * Returns the index of the first type whose extension list contains the extension, ignoring
     * case. Index 0 is never matched and is the result when nothing matches.
     */
    public static int getContentFileType(String extension) {
        for (int i = 1; i < Repository.CONTENT_TYPE_NAMES.length; i++) {
            String[] extensions = Repository.CONTENT_TYPE_EXTENSIONS[i];
            for (int k = 0; k < extensions.length; k++) {
                if (extension.equalsIgnoreCase(extensions[k]))
                    return i;
            }
        }

        return Repository.CONTENT_TYPE_BINARY;
    }

    /**
     * Missing files are ignored. Writable is set only for the owner, while setReadOnly blocks
     * writing for everyone.
     */
    public static void setWritable(DataObject dataObject, boolean writable) {
        File file = new File(ContentManager.getContentFilePath(dataObject));
        if (file != null && file.exists()) {
            if (writable) {
                file.setWritable(true);
            } else {
                file.setReadOnly();
            }
        }
    }

    public static ContentCenterView getContentCenterView() {
        return (ContentCenterView) ApplicationEngine.getDesktop().getCenterView("ContentCenterView");
    }

    public static void openContent(List<DataObject> contentObjects) {
        openContent(contentObjects, ApplicationEngine.getDesktop());
    }

    public static void openContent(List<DataObject> contentObjects, Window owner) {
        if (contentObjects == null || contentObjects.size() == 0) {
            return;
        }

        int nbrObjects = contentObjects.size();

        // Make sure all objects are up to date before opening them.
        ContentManager.getLatestRevision(contentObjects, true);

        // Find out what viewer to open.
        DataObject contentObject = contentObjects.get(0);
        String filePath = ContentManager.getContentFilePath(contentObject);
        // If the path has no dot, lastIndexOf gives -1, pointIndex becomes 0 and the extension is
        // empty.
        int pointIndex = filePath.lastIndexOf('.') + 1;
        String extension = pointIndex > 0 ? filePath.substring(pointIndex) : "";

        ContentViewerInfo viewerInfo = ContentHandlerView.getViewer(extension);

        if (viewerInfo.viewer.equals("LD Standard Viewer")) {
            boolean checkedOut = contentObject.getStatus() == Repository.DATA_STATE_EDITED;

            // Start internal viewer.
            switch (viewerInfo.fileType) {
                case Repository.CONTENT_TYPE_BINARY:
                case Repository.CONTENT_TYPE_TEXT:
                    // Text viewer.
                    JDialog window = new ContentTextViewerWindow(owner, filePath, checkedOut);
                    window.setVisible(true);
                    break;
                case Repository.CONTENT_TYPE_IMAGE:
                    // Image viewer.
                    window = new ContentImageViewerWindow(owner, filePath);
                    window.setVisible(true);
                    break;
                case Repository.CONTENT_TYPE_AUDIO:
                case Repository.CONTENT_TYPE_VIDEO:
                    // Audio/video viewer.
                    List<String> filePaths = new ArrayList<>();
                    for (int i = 0; i < nbrObjects; i++) {
                        filePaths.add(ContentManager.getContentFilePath(contentObjects.get(i)));
                    }
                    window = new ContentAudioVideoViewerWindow(owner, filePaths);
                    window.setVisible(true);
                    break;
                default:
                    break;
            }
        } else {
            try {
                // Execute program.
                String[] argList = createExecArgList(viewerInfo, contentObjects);
                Runtime.getRuntime().exec(argList);
            } catch (IOException e) {
                ApplicationEngine.getDesktop().outputMessageBox("Error executing program", "Program '" + viewerInfo.viewer + "' could not be executed!");
                e.printStackTrace();
            }
        }
    }

    /**
     * The array is one longer than the object list because slot 0 holds the program to run. Each
     * file then fills the slot at its index plus one.
     */
    private static String[] createExecArgList(ContentViewerInfo viewerInfo, List<DataObject> contentObjects) {
        // Create argument list.
        String[] argList = new String[contentObjects.size() + 1]; // Must start with name of program.
        argList[0] = viewerInfo.viewer;

        // Add arguments with file path(s).
        for (int i = 0; i < contentObjects.size(); i++) {
            // Fetch file path with the platform's file separators.
            String filePath = ContentManager.getContentFilePath(contentObjects.get(i));
            // Separators are normalized again here, so the path handed to the external program
            // uses the local platform's form.
            if (File.separatorChar == '\\') { // Running on Windows.
                filePath = filePath.replace('/', '\\'); // Replace Unix right slash file separators.
            } else { // Running on a non-Windows system.
                filePath = filePath.replace('\\', '/'); // Replace Windows left slash file separators.
            }

            // Add filePath to arg style.
            String arg = new String(viewerInfo.argStyle);
            // Every "%s" in the argument style is replaced by the path. For example, style "-open
            // %s" and path "/d/a.wav" give the argument "-open /d/a.wav", wrapped in double quotes on Windows.
            arg = arg.replace("%s", filePath);

            // Add formatted arg.
            argList[i + 1] = File.separatorChar == '\\' ? "\"" + arg + "\"" : arg; // Add file arguments inside quotation marks on Windows.
        }

        return argList;
    }

    /**
     * The result set is read even when the statement reports errors. Choosing "Yes" hands the
     * objects to deleteFiles, which asks for confirmation a second time.
     */
    public static void checkUnusedAudioContent(DataObject dataObject) {
        String projectId = dataObject.getProjectId();
        String folderId = dataObject.getDataId();

        // Create and send a task request to the server.
        ServerConnection connection = dataObject.getConnectionManager().getConection();
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("FindUnusedAudioContent");
        statement.setObjectName("StringSync");
        statement.createWhereField(Repository.PROJECT_ID, projectId);
        statement.createWhereField(Repository.FOLDER_ID, folderId);
        boolean result = connection.executeStatement(execution);

        // Output possible errors.
        if (!result) {
            ApplicationEngine.getOutputter().outputResultMessages(execution);
        }

        // Output possible found unused audio content.
        MapleResultset resultset = execution.firstResultset();
        if (resultset != null) {
            List<MapleDataset> resultsetList = resultset.getDatasets();
            if (resultsetList.size() > 0) {
                // If yes, create and display list of unused audio content.
                List<DataObject> contentObjects = new ArrayList<>();
                String errorText = "The following audio content file(s) are missing a corresponding string:\n";
                for (int i = 0; i < resultsetList.size(); i++) {
                    MapleDataset dataset = resultsetList.get(i);
                    String contentId = dataset.getDataField(Repository.CONTENT_ID).getValue();
                    DataObject contentObject = DataController.getDataObject(contentId);
                    errorText += DataController.getPathInProject(contentObject) + "\n";
                    contentObjects.add(contentObject);
                }

                // Then, ask user if found content should be removed.
                errorText += "Do you want to remove them?";
                int response = ApplicationEngine.getDesktop().showYesNoDialog("Unused Audio Content found", errorText, null);
                // A response of 0 means "Yes", which is the opposite of the "No" value of 1
                // checked elsewhere.
                if (response == ClientDesktop.OPTION_YES) { // Yes
                    deleteFiles(contentObjects);
                }
            }
        }
    }

    /**
     * Each flag is ANDed over the whole selection, so one object that fails a rule disables that
     * action for all. For an empty list every flag stays true except rename.
     */
    public static ContentActionsAllowed getAllowedActions(List<String> contentIds) {
        boolean checkIn = true;
        boolean checkOut = true;
        boolean revert = true;
        boolean toggleKeepRevisionHistory = true;
        boolean getLatestRevision = true;
        boolean delete = true;
        // Rename is only offered when exactly one object is selected.
        boolean rename = contentIds.size() == 1;

        for (int i = 0; i < contentIds.size(); i++) {
            DataObject dataObject = DataController.getDataObject(contentIds.get(i));

            AccessRights accessRights = dataObject.getAccessRights();
            boolean editRight = accessRights.getEditRight();
            boolean deleteRight = accessRights.getDeleteRight();

            boolean checkedIn = dataObject.getStatus() == Repository.DATA_STATE_NORMAL;
            // The current connection's security id is compared with the object's modifier to
            // decide whether the current user holds the check-out.
            boolean checkedOutByMe = dataObject.getConnectionManager().getSecId().equals(dataObject.getModifiedBy());

            delete &= checkedIn && deleteRight;
            getLatestRevision &= checkedIn;
            checkIn &= checkedOutByMe && !checkedIn && editRight;
            checkOut &= checkedIn && editRight;
            revert &= checkedOutByMe && !checkedIn && editRight;
            rename &= checkedIn && editRight;
            toggleKeepRevisionHistory &= editRight;
        }

        return new ContentActionsAllowed(checkIn,
                checkOut,
                revert,
                toggleKeepRevisionHistory,
                getLatestRevision,
                delete,
                rename);
    }

}
