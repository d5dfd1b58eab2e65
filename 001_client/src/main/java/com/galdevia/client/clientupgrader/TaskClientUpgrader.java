/*
 * Background task that downloads the client upgrade package. processTask opens a fresh server
 * connection, sends an "UpgradeClient" task statement and reads the file size from the first
 * returned dataset. It then streams exactly that many bytes into client_upgrade_package.bin under
 * the download path, requesting a progress update after each read. The progress fields are the
 * shared state between requestProgressUpdate, which stores them, and updateProgress, which shows
 * them.
 */
package com.galdevia.client.clientupgrader;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.tasks.Task;
import com.galdevia.client.utils.Debug;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class TaskClientUpgrader extends Task<Boolean> {

    /**
     * Passed to receiveDataStream as the wait limit for the binary stream.
     */
    private static final int READ_TIMEOUT = 1200000;
    /**
     * Upper bound on each read and write, so memory use stays fixed whatever the package size.
     */
    private static final int BUFFER_SIZE = 20000; // 20kb
    private static final String DOWNLOAD_MESSAGE = "The new version is being downloaded. Please wait...";
    private static final String UPGRADE_FILENAME = "client_upgrade_package.bin";

    private boolean isProgressInitiated = false;
    private int progressValue = 0;
    private int progressMaxValue = 0;
    private String progressText;
    private String downloadPath;

    /**
     * Appends a trailing separator so the file name can be concatenated, turning
     * "/home/u/GaldeVia" into "/home/u/GaldeVia/". A null path is kept and later means the working
     * directory.
     */
    public TaskClientUpgrader(String downloadPath) {
        super();
        if (downloadPath != null && downloadPath.charAt(downloadPath.length() - 1) != File.separatorChar)
            downloadPath += File.separatorChar;
        this.downloadPath = downloadPath;
    }

    /**
     * Copies host, port and destination from the connection registered under a fixed id into a new
     * ServerConnection, so the download does not run over the existing connection. Returns null
     * when no such connection exists.
     */
    private ServerConnection createConnection(){
        ConnectionManager conMgr = ApplicationEngine.getServerConnection("00000000-0000-0000-0000-000000000001");

        if (conMgr==null) return null;
        ServerConnection connection = conMgr.getConection();
        if (connection==null) return null;

        connection = new ServerConnection(connection.getHost(),connection.getPort(),connection.getDefaultDestination(),null,Debug.isDebugMode());
        connection.connect();
        return connection;
    }

    @Override
    protected Boolean processTask() {
        ServerConnection connection = createConnection();
        // Without a connection the task ends with false and no progress is shown.
        if (connection==null) return false;

        // Execute binary data request task
        MapleExecution execution = connection.createExecution();
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("UpgradeClient");
        statement.setObjectName("ClientUpgrader");

        boolean status = getBinaryData(connection, execution);
        // Disconnects whether or not the download succeeded.
        connection.disconnect();
        return status;
    }

    /**
     * A null message id means sending failed; the execution's result messages are then shown and
     * false is returned. A size of zero or less skips the download, but the reply is still drained
     * and true is returned.
     */
    private boolean getBinaryData(ServerConnection connection, MapleExecution execution) {
        String messageId = connection.sendStatement(execution, null);
        if (messageId==null){
            ApplicationEngine.getOutputter().outputResultMessages(execution);
            return false;
        }

        List<MapleDataset> datasets = connection.receiveDatasets(true, messageId, 0);
        if (datasets!=null){
            // Only the first dataset is read, and it must carry the content file size field.
            MapleDataset dataset = datasets.get(0);
            Integer fileSize = dataset.getDataField(Repository.CONTENT_FILE_SIZE).getValueInt();
            if (fileSize>0){
                InputStream binaryStream = connection.receiveDataStream(messageId, READ_TIMEOUT);

                requestProgressUpdate(DOWNLOAD_MESSAGE, 0, fileSize);

                FileOutputStream fout = null;
                try{
                    // Create file for download in the download path, or the current working directory if none is set.
                    String downloadFileName = (downloadPath!=null)?downloadPath+UPGRADE_FILENAME:UPGRADE_FILENAME;
                    File file = new File(downloadFileName);
                    file.setWritable(true);
                    fout = new FileOutputStream(file, false);

                    byte buffer[] = new byte[BUFFER_SIZE];
                    int bytesRead = 0;
                    int len = 0;
                    int lenToReadFromBuffer = 0;

                    MessageDigest digest = MessageDigest.getInstance("MD5");

                    while (bytesRead < fileSize) {
                        // Avoid reading more bytes than size of file
                        lenToReadFromBuffer = fileSize-bytesRead;
                        if (lenToReadFromBuffer >= BUFFER_SIZE) {
                            lenToReadFromBuffer = BUFFER_SIZE;
                        }

                        // Read bytes to buffer before we write them to file
                        len = binaryStream.read(buffer, 0, lenToReadFromBuffer);
                        // A negative count means the stream closed early; the partial file is left
                        // and false is returned.
                        if (len < 0) {
                            // Stream ended before the whole file was received
                            fout.close();
                            return false;
                        }
                        bytesRead += len;
                        digest.update(buffer, 0, len);
                        fout.write(buffer, 0, len);

                        requestProgressUpdate(DOWNLOAD_MESSAGE, bytesRead, fileSize);
                    }
                    fout.close();

                    // Update progress to 100% when task is finished
                    requestProgressUpdate(DOWNLOAD_MESSAGE, fileSize, fileSize);
                }
                catch (IOException ex) {
                    System.err.println("Error: " + ex.getMessage());
                    if (fout != null) {
                        try { fout.close(); } catch (IOException closeEx) { }
                    }
                    return false;
                }
                catch (NoSuchAlgorithmException ex) {
                    System.err.println("MD5 Digest Error: " + ex.getMessage());
                    return false;
                }
            }
            // Reads the rest of the server's reply for this message after the stream, with a 10000
            // timeout.
            connection.receiveDatasets(false, messageId, 10000);
            return true;
        }
        return false;
    }

    @Override
    protected void taskFinished() {
        // The base class's taskFinalized flag makes repeated calls skip hiding the progress a
        // second time.
        if (taskFinalized)
            return;

        ApplicationEngine.hideProgress();
        super.taskFinished();
    }

    private void requestProgressUpdate(String progressText, int progressValue, int progressMaxValue){
        this.progressText = progressText;
        this.progressValue = progressValue;
        this.progressMaxValue = progressMaxValue;
        super.requestProgressUpdate();
    }

    @Override
    protected void updateProgress() {
        // The progress display is opened once, on the first update, and only refreshed afterwards.
        if (!isProgressInitiated) {
            ApplicationEngine.showProgress(progressText, true, false);
            isProgressInitiated = true;
        }
        ApplicationEngine.updateProgress(progressText, progressValue, progressMaxValue);
    }

}
