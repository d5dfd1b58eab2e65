/*
 * Fetches a client upgrade package from the server and unpacks it. Both upgrade paths run a
 * TaskClientUpgrader and block until the package file is written, then clear a tmp folder and
 * unzip into it. The home-directory path reads client.ver from the unpacked files and copies them
 * into a versioned client folder. The older path exits on Mac; elsewhere it moves the upgrader jar
 * into the working directory and launches it as a separate java process. The recursive copy and
 * delete helpers are shared by both paths.
 */
package com.galdevia.client.clientupgrader;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.configuration.ClientConfig;
import com.galdevia.server.common.utilities.StringUtility;
import com.galdevia.server.common.utilities.WorkingDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ClientUpgrader {

    /**
     * Same name the download task writes to, so the unzip step finds the file it produced.
     */
    public static final String CLIENT_UPGRADER_BIN = "client_upgrade_package.bin";
    public static final String CLIENT_UPGRADER_JAR = "client-upgrader.jar";
    public static final String CLIENT_UPGRADER_DIR = "tmp"+File.separatorChar+"client-upgrader";
    /**
     * Relative path, on Unix "tmp/client-upgrader/client-upgrader.jar"; callers prefix it with the
     * install directory.
     */
    public static final String CLIENT_UPGRADER_PATH = CLIENT_UPGRADER_DIR+File.separatorChar+CLIENT_UPGRADER_JAR;

    /**
     * Returns false when unzipping fails or any exception is thrown, and true otherwise. The
     * version argument only seeds a folder name that is replaced by the one read from client.ver.
     */
    public static boolean downloadToHomeDirectory(String version) {
        String homeDir = WorkingDirectory.getApplicationDataDirectory("GaldeVia");
        // Dots become dashes, so "2.14.142" gives "client-2-14-142".
        String clientDir = homeDir + File.separator + "client-"+version.replaceAll("\\.", "-");

        // Download the client
        ApplicationEngine.getDesktop().showWaitMessage("A new version is being downloaded, please wait...");
        TaskClientUpgrader task = new TaskClientUpgrader(homeDir);
        task.start();
        // Blocks until the download task ends, so the package file is complete before it is
        // unzipped.
        task.waitForTaskToFinish();
        ApplicationEngine.getDesktop().hideWaitMessage();

        try {
            String tmpDir = homeDir + File.separator + "tmp";
            // Clears leftovers from an earlier run, because getZipFiles refuses to overwrite
            // existing files.
            removeFiles(new File(tmpDir));

            // Unzip the client
            if (!getZipFiles(homeDir + File.separator + CLIENT_UPGRADER_BIN, homeDir + File.separator + "tmp" + File.separator)) {
                return false;
            }

            // The package carries its own version file, which decides the target folder name.
            String ver = StringUtility.readStringFromFile(new File(tmpDir + File.separator + "client.ver"));
            ver = ver.replaceAll("\\.", "-");
            clientDir = homeDir + File.separator + "client-" + ver;

            // Create the target folder
            File dirClient = new File(clientDir);
            if (!dirClient.exists()) {
                dirClient.mkdir();
            }

            File dirTmp = new File(tmpDir);
            File[] files = dirTmp.listFiles();
            // Each top-level entry of tmp is copied recursively, so tmp/lib/a.jar ends up as
            // clientDir/lib/a.jar.
            for (int i = 0; i < files.length; i++) {
                copyFiles(files[i], clientDir);
            }
            
            removeFiles(dirTmp);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public static boolean updateClient_usingOldMethod() {

        // Check if is on Mac
        String OS = System.getProperty("os.name").toUpperCase();
        // On Mac the message is shown and the whole JVM stops here.
        if (OS.contains("MAC")) {
            ApplicationEngine.getDesktop().outputMessageBox("Information", "<html>You are trying to log in on a server that’s older than version 2.14.142. This client is not compatible with that version. If you'd like to proceed, then please download and install the older client version manually.</html>");
            
            System.exit(0);
        }

        ClientConfig clientConfig = ApplicationEngine.getClientConfig();
        // The paths below append to this value directly, such as installDir + "tmp", so the
        // setting must end with a separator for them to land inside it.
        String installDir = clientConfig.getSetting("install_dir");

        ApplicationEngine.getDesktop().showWaitMessage("An older version is being downloaded, please wait...");
        
        // Download the client
        TaskClientUpgrader task = new TaskClientUpgrader(installDir);

        task.start();
        task.waitForTaskToFinish();
        ApplicationEngine.getDesktop().hideWaitMessage();

        try {
            // Unzip the client
            removeFiles(new File(installDir + "tmp"));
            if (!getZipFiles(CLIENT_UPGRADER_BIN, installDir + "tmp" + File.separatorChar)) {
                ApplicationEngine.getDesktop().outputMessageBox("Failed to unzip (1283)", "<html>Failed to unzip!</html>");
                return false;
            }
            // An empty destination copies the jar into the current working directory under its own
            // name.
            copyFiles(new File(installDir + CLIENT_UPGRADER_PATH), "");
            removeFiles(new File(installDir + CLIENT_UPGRADER_DIR));
            removeFiles(new File(installDir + CLIENT_UPGRADER_BIN));

            // Run the upgrader
            ApplicationEngine.getDesktop().outputMessageBox("Client Upgrade - Restart required", "<html>A new version of Localize Direct will be installed. Your client<br>needs to be restarted in order to finish the update.<br><br>Press <b>OK</b> to restart the client!</html>");
            // Starts a separate JVM and returns at once without waiting for it; the quotes keep an
            // install path with spaces as one argument.
            Runtime.getRuntime().exec("java -jar \"" + installDir + CLIENT_UPGRADER_JAR + "\"");
            return true;
        } catch (Exception e) {
            ApplicationEngine.getDesktop().outputMessageBox("Client Upgrade", "<html>Failed to upgrade! Reason: " + e.getMessage() + ". Installation directory: " + installDir + "</html>");
        }
        return false;
    }

    /**
     * An empty destDir unpacks into the working directory. Returns false when an entry's file
     * already exists, when a directory entry cannot be created, or on any exception, which is also
     * shown in a message box.
     */
    public static boolean getZipFiles(String filename, String destDir) {
        ZipInputStream zipInputStream = null;
        try {
            byte[] buf = new byte[1024];
            zipInputStream = new ZipInputStream(new FileInputStream(filename));
            File baseDir = new File(destDir.equals("") ? "." : destDir);
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                String entryName = zipEntry.getName();
                File newFile = new File(destDir + (destDir.equals("") ? "" : File.separatorChar) + entryName);
                // Canonical paths resolve "..", so an entry such as "../x" maps outside baseDir
                // and aborts the whole unzip.
                if (!isInsideDirectory(baseDir, newFile)) {
                    throw new IOException("Entry is outside of the target directory: " + entryName);
                }

                if (!zipEntry.isDirectory()) {

                    // The target folder (e.g. the tmp folder removed just before) may not exist yet
                    newFile.getParentFile().mkdirs();
                    // createNewFile returns false for an existing file, which is why callers empty
                    // the destination first.
                    if (!newFile.createNewFile()) {
                        return false;
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(newFile);

                    int n;
                    while ((n = zipInputStream.read(buf, 0, 1024)) > -1) {
                        fileOutputStream.write(buf, 0, n);
                    }
                    fileOutputStream.close();
                } else {
                    // mkdirs returns false for a directory that already exists. For example, a
                    // directory entry listed after a file inside it has already created it makes
                    // the unzip return false.
                    if (!newFile.mkdirs()) {
                        return false;
                    }
                }
                zipInputStream.closeEntry();
                zipEntry = zipInputStream.getNextEntry();
            }
            zipInputStream.close();
        } catch (Exception e) {
            File file = new File(filename);
            ApplicationEngine.getDesktop().outputMessageBox("Failed to unzip", "<html>Failed to unzip! Reason: " + e.getMessage() + ". File: " + file.getAbsolutePath() + "</html>");
            e.printStackTrace();
            return false;
        } finally {
            // Also closes the stream on the early false returns, which skip the close inside the
            // loop.
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }
    
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator in the prefix keeps "/a/tmpx" from matching base "/a/tmp"; the base itself
        // is accepted by the equality check.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public static void copyFiles(File file, String dest) {
        // An empty dest places the copy in the working directory.
        String newPath = dest + (dest.equals("") ? "" : File.separatorChar) + file.getName();
        File newFile = new File(newPath);
        if (file.isDirectory()) {
            // An existing directory is merged into, and files in it are overwritten because
            // FileOutputStream truncates.
            if (!newFile.exists()) {
                newFile.mkdir();
            }
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                copyFiles(files[i], newPath);
            }
        } else {
            try {
                newFile.createNewFile();
                FileInputStream fileInputStream = new FileInputStream(file);
                FileOutputStream fileOutputStream = new FileOutputStream(newFile);

                byte[] buf = new byte[1024];
                int n;
                while ((n = fileInputStream.read(buf, 0, 1024)) > -1) {
                    fileOutputStream.write(buf, 0, n);
                }
                fileOutputStream.close();
                fileInputStream.close();
            } catch (Exception e) {
                // A failed file is printed and skipped; copying of the remaining files continues.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. A missing path is
     * neither a directory nor deletable, so nothing happens.
     */
    public static void removeFiles(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                removeFiles(files[i]);
            }
        }
        file.delete();
    }
}
