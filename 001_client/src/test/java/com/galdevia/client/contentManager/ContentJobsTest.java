/*
 * Drives content management through the client's own tree node commands, dialogs and views in this
 * JVM, after ClientSession.start has brought up client and server. setUp creates one project
 * shared by all tests and points its content root setting at a temporary folder below work; most
 * tests then make their own folder under "Content Data" or a typed folder, so their files do not
 * meet. Actions that may open a modal dialog are run through later, after which the test waits for
 * the dialog by title and clicks its button. Tests that move the content root restore the earlier
 * setting in finally through the same window.
 */
package com.galdevia.client.contentManager;

import static com.galdevia.client.ClientSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.media.Controller;
import javax.media.Player;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientSession;
import com.galdevia.client.clientupgrader.TaskClientUpgrader;
import com.galdevia.client.contentManager.views.ContentAttachmentView;
import com.galdevia.client.contentManager.windows.ContentAudioVideoViewerWindow;
import com.galdevia.client.contentManager.windows.ContentImageViewerWindow;
import com.galdevia.client.contentManager.windows.ContentTextViewerWindow;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.ContentSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.systemTree.SystemTreeView;
import com.galdevia.client.views.View;
import com.galdevia.client.views.centerViews.content.ContentCenterView;
import com.galdevia.client.views.centerViews.content.ContentDetailsView;
import com.galdevia.client.views.centerViews.content.ContentRelationsView;
import com.galdevia.client.views.centerViews.content.ContentRevisionHistoryView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringAudioView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringDependentFileView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringTextImageView;
import com.galdevia.client.windowsChildDataWindows.FolderWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.utilities.StringUtility;

/**
 * Content management jobs through the client's own nodes, windows and views, against
 * the stand-in server the client starts in local mode.
 */
class ContentJobsTest {
	/**
	 * The project created once in setUp; rootSetting and every findObject lookup are keyed by its
	 * id.
	 */
	static DataObject project;
	/**
	 * The project's "Content Data" folder, the default parent for newFolder and the folder where
	 * "Attach New Content..." uploads.
	 */
	static DataObject contentData;
	/**
	 * Temporary folder holding the source files the tests create and the content roots they switch
	 * between.
	 */
	static File work;

	@BeforeAll
	static void setUp() throws Exception {
		ClientSession.start();
		project = newProject("ContentJobs");
		work = Files.createTempDirectory(getBaseDir().toPath(), "content").toFile();
		// Content files go below a temporary root, never into the working directory.
		ApplicationEngine.getUserConfig().setSetting(rootSetting(), new File(work, "root").getPath());
		// Looks the folder up by name among the project's folders.
		contentData = findObject(project.getDataId(), Repository.DATA_TYPE_ID_FOLDER, "Content Data");
		// The string folder is loaded once before strings are added to it (the load runs on the
		// main connection, which serves one request at a time).
		DataObject strings = findObject(project.getDataId(), Repository.DATA_TYPE_ID_FOLDER, "Strings");
		onEdt(() -> ApplicationEngine.setSelectedData(strings));
		waitFor(() -> ProjectManager.getProject(project.getDataId()).isFolderLoaded(strings.getDataId()), 30000);
	}

	@Test
	void setContentRootDirectory() throws Exception {
		DataObject module = findObject(project.getDataId(), Repository.DATA_TYPE_ID_MODULE_CONTENT, "Content Module");
		// The setting's current value is kept so finally can restore it; the dialog is expected to
		// show this same value.
		String before = ApplicationEngine.getUserConfig().getSetting(rootSetting());
		File root = new File(work, "otherRoot");
		try {
			nodeAction(module, "setContentRootDir");
			JDialog dialog = waitForDialog("Set Content Root Path", 10000);
			JTextField path = find(dialog, JTextField.class, f -> true);
			assertEquals(before, path.getText());
			onEdt(() -> path.setText(root.getPath()));
			click(dialog, "Ok");
			waitFor(() -> !dialog.isShowing(), 10000);
			assertEquals(root.getPath(), ApplicationEngine.getUserConfig().getSetting(rootSetting()));
			DataObject images = findObject(project.getDataId(), Repository.DATA_TYPE_ID_FOLDER, "Text Images");
			// A content folder's local path is the root joined with the folder's name, here
			// otherRoot/Text Images.
			assertEquals(new File(root, "Text Images").getPath(), ContentManager.getContentFilePath(images));
		} finally {
			setRootThroughWindow(new File(before));
		}
	}

	@Test
	void addContentFiles() throws Exception {
		DataObject folder = newFolder("Added");
		// One file of each kind the content manager tells apart: text, a 24x16 PNG and a WAV tone.
		File[] files = { textFile("readme.txt", "Hello content"), pngFile("logo.png"), wavFile("hello.wav") };
		nodeAction(folder, "add_content");
		JDialog dialog = waitForDialog("Select File", 10000);
		JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
		// Setting the selection and approving it on the EDT is what a choice plus Open does in the
		// modal chooser that the node command opened.
		onEdt(() -> {
			chooser.setSelectedFiles(files);
			chooser.approveSelection();
		});
		// Every added file must come back as revision 1 with the server's size, MD5, check-in user
		// and date, and a local copy equal to the source.
		for (File file : files) {
			DataObject content = waitForContent(folder, file.getName());
			byte[] bytes = Files.readAllBytes(file.toPath());
			assertEquals("1", content.getDataValue(Repository.CONTENT_REVISION_NUMBER));
			assertEquals(String.valueOf(bytes.length), content.getDataValue(Repository.CONTENT_FILE_SIZE));
			assertEquals(StringUtility.calculateMD5checksum(bytes), content.getDataValue(Repository.CONTENT_CHECKSUM_MD5));
			assertEquals(ApplicationEngine.getLoggedInUserId(), content.getDataValue(Repository.CONTENT_CHECKED_IN_BY));
			assertFalse(content.getDataValue(Repository.CONTENT_CHECKED_IN_DATE).isEmpty());
			File local = new File(ContentManager.getContentFilePath(content));
			assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
			// The local copy stays read-only until the content is checked out.
			assertFalse(writable(local));
			assertTrue(ContentManager.isMD5UpToDate(content));
		}
		// The content type is set from the file kind: image for the PNG, audio for the WAV.
		assertEquals(String.valueOf(Repository.CONTENT_TYPE_IMAGE), child(folder, "logo.png").getDataValue(Repository.CONTENT_TYPE));
		assertEquals(String.valueOf(Repository.CONTENT_TYPE_AUDIO), child(folder, "hello.wav").getDataValue(Repository.CONTENT_TYPE));
	}

	// Adding a file that already exists is a harmless mistake: the chooser hides it, the server refuses it
	@Test
	void addingAFileThatExistsIsRefused() throws Exception {
		DataObject folder = newFolder("Twice");
		File file = textFile("twice.txt", "once");
		// The file is first added once normally, so the second attempt meets an existing name.
		upload(folder, file);
		assertFalse(new ContentAddFileFilter(folder.getDataId()).accept(file));
		// later is needed because addContent then shows a message box that blocks until answer
		// clicks OK.
		later(() -> ContentManager.addContent(folder, new File[] { file }, true, null, null));
		answer("exists already", "OK");
		// Deleted children are left out of the count, so exactly one live copy must remain.
		long copies = folder.getChildren().values().stream().filter(o -> o.getStatus() != Repository.DATA_STATE_DELETED).count();
		assertEquals(1, copies);
	}

	@Test
	void browseContentFolder() throws Exception {
		DataObject folder = newFolder("Browse");
		upload(folder, textFile("browse.txt", "browse"), pngFile("browse.png"));
		select(folder);
		ContentCenterView view = ContentManager.getContentCenterView();
		waitFor(() -> ApplicationEngine.getDesktop().getActiveCenterView() == view, 10000);
		DataFieldTable files = find(view, DataFieldTable.class, t -> true);
		// The file table fills after the center view shows, so the row count is polled.
		waitFor(() -> files.getRowCount() == 2, 10000);
		assertEquals(Set.of("browse.png", "browse.txt"), Set.of(cell(files, 0, Repository.CONTENT_FILE_NAME), cell(files, 1, Repository.CONTENT_FILE_NAME)));
		// The row order is not fixed, so the text file's row index is found by its name.
		int text = "browse.txt".equals(cell(files, 0, Repository.CONTENT_FILE_NAME)) ? 0 : 1;
		// The history tab is made active before the row is selected, so the selection fills that
		// tab.
		onEdt(() -> view.getBottomViewContainer().setViewActive(ContentRevisionHistoryView.VIEW_NAME));
		onEdt(() -> files.getTable().setRowSelectionInterval(text, text));
		DataFieldTable history = find(view.getContentRevisionHistoryView(), DataFieldTable.class, t -> true);
		waitFor(() -> history.getRowCount() == 1, 10000);
		assertEquals("1", cell(history, 0, Repository.CONTENT_REVISION_NUMBER));
		assertEquals("true", cell(history, 0, Repository.CONTENT_ACTIVE_REVISION));
		assertEquals("File created", cell(history, 0, Repository.CONTENT_DESCRIPTION));
		assertEquals(ApplicationEngine.getLoggedInUserId(), cell(history, 0, Repository.CONTENT_CHECKED_IN_BY));
	}

	@Test
	void createContentFolder() throws Exception {
		nodeAction(contentData, "add_content_folder");
		Window window = waitForWindow(w -> w instanceof FolderWindow, 10000);
		// Only a showing, editable text field is taken, which singles out the folder name field.
		JTextField name = find((FolderWindow) window, JTextField.class, f -> f.isShowing() && f.isEditable());
		onEdt(() -> name.setText("Sounds"));
		click((FolderWindow) window, ApplicationEngine.getLocalText("BTN_OK"));
		waitFor(() -> child(contentData, "Sounds") != null, 10000);
		DataObject folder = child(contentData, "Sounds");
		assertEquals(Repository.DATA_TYPE_ID_FOLDER, folder.getDataTypeId());
		assertEquals(Repository.DATA_TYPE_ID_CONTENT, folder.getChildrenDataTypeId());
		// Uploading into the new folder shows it accepts content.
		upload(folder, textFile("inside.txt", "inside"));
	}

	@Test
	void getLatestRevision() throws Exception {
		DataObject folder = newFolder("Latest");
		List<DataObject> contents = upload(folder, textFile("latest.txt", "latest"), pngFile("latest.png"));
		String before = ApplicationEngine.getUserConfig().getSetting(rootSetting());
		try {
			// a new, empty content root: the files are out of date there
			setRootThroughWindow(new File(work, "emptyRoot"));
			for (DataObject content : contents)
				assertFalse(((ContentSnapshot) content.getSnapshotData()).isUpToDate());
			nodeAction(folder, "get_latest_content");
			for (DataObject content : contents) {
				waitFor(() -> ((ContentSnapshot) content.getSnapshotData()).isUpToDate(), 10000);
				File local = new File(ContentManager.getContentFilePath(content));
				assertTrue(local.getPath().startsWith(new File(work, "emptyRoot").getPath()));
				// The source files in work carry the same names as the contents, so each download
				// is compared byte for byte with its source.
				assertArrayEquals(Files.readAllBytes(new File(work, content.getDataName()).toPath()), Files.readAllBytes(local.toPath()));
				assertTrue(ContentManager.isMD5UpToDate(content));
			}
		} finally {
			setRootThroughWindow(new File(before));
		}
	}

	@Test
	void checkOutAndCheckIn() throws Exception {
		DataObject content = upload(newFolder("CheckOut"), textFile("notes.txt", "first")).get(0);
		File local = new File(ContentManager.getContentFilePath(content));
		nodeAction(content, "checkout_content");
		waitFor(() -> content.getStatus() == Repository.DATA_STATE_EDITED, 10000);
		// unchecked turns a failure to read the permissions into false, so the wait simply polls
		// again.
		waitFor(() -> unchecked(() -> writable(local)), 10000);
		Files.write(local.toPath(), "second".getBytes(StandardCharsets.UTF_8));
		nodeAction(content, "checkin_content");
		checkinDialog("edited");
		// A check-in raises the revision to 2 and returns the content to the normal state.
		waitFor(() -> content.getStatus() == Repository.DATA_STATE_NORMAL && "2".equals(content.getDataValue(Repository.CONTENT_REVISION_NUMBER)), 10000);
		assertEquals(StringUtility.calculateMD5checksum("second".getBytes(StandardCharsets.UTF_8)), content.getDataValue(Repository.CONTENT_CHECKSUM_MD5));
		// "second" is 6 bytes in UTF-8, the size the server is expected to store.
		assertEquals("6", content.getDataValue(Repository.CONTENT_FILE_SIZE));
		assertFalse(writable(local));
		// the folder's file table shows the new revision at once
		DataFieldTable files = find(ContentManager.getContentCenterView(), DataFieldTable.class, t -> true);
		assertEquals("2", onEdt(() -> cell(files, 0, Repository.CONTENT_REVISION_NUMBER)));
		DataFieldTable history = find(ContentManager.getContentCenterView().getContentRevisionHistoryView(), DataFieldTable.class, t -> true);
		waitFor(() -> history.getRowCount() == 2, 10000);
		// History rows are newest first, so row 0 carries this check-in's comment.
		assertEquals("edited", cell(history, 0, Repository.CONTENT_DESCRIPTION));
	}

	// Checking in without checking out is a harmless mistake: not offered, and refused by the server
	@Test
	void checkInWithoutCheckOutIsRefused() throws Exception {
		DataObject content = upload(newFolder("NoCheckOut"), textFile("plain.txt", "plain")).get(0);
		// The allowed-actions check already refuses check-in for content that is not checked out;
		// the call below goes around it to reach the server.
		assertFalse(ContentManager.getAllowedActions(Arrays.asList(content.getDataId())).checkIn);
		// checkIn is called directly through later because its dialog is modal.
		later(() -> ContentManager.checkIn(content));
		checkinDialog("sneaky");
		answer("not checked out", "OK");
		// Reloaded from the server, which must still hold revision 1 in the normal state.
		reload(content);
		assertEquals("1", content.getDataValue(Repository.CONTENT_REVISION_NUMBER));
		assertEquals(Repository.DATA_STATE_NORMAL, content.getStatus());
	}

	@Test
	void revertContent() throws Exception {
		DataObject content = upload(newFolder("Revert"), textFile("revert.txt", "original")).get(0);
		File local = new File(ContentManager.getContentFilePath(content));
		nodeAction(content, "checkout_content");
		waitFor(() -> content.getStatus() == Repository.DATA_STATE_EDITED && unchecked(() -> writable(local)), 10000);
		Files.write(local.toPath(), "spoilt".getBytes(StandardCharsets.UTF_8));
		nodeAction(content, "revert_content");
		// The revert asks for confirmation; Yes discards the local change.
		click(waitForDialog("Revert file", 10000), "Yes");
		waitFor(() -> content.getStatus() == Repository.DATA_STATE_NORMAL, 10000);
		// The local file is polled until it holds the checked-in text again, since the download
		// may finish after the state change.
		waitFor(() -> unchecked(() -> "original".equals(new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8))), 10000);
		assertFalse(writable(local));
		reload(content);
		assertEquals("1", content.getDataValue(Repository.CONTENT_REVISION_NUMBER));
	}

	@Test
	void renameContent() throws Exception {
		DataObject content = upload(newFolder("Rename"), textFile("old.txt", "name")).get(0);
		File old = new File(ContentManager.getContentFilePath(content));
		nodeAction(content, "rename_content");
		JDialog dialog = waitForDialog("Select a new file name", 10000);
		JTextField name = find(dialog, JTextField.class, f -> true);
		onEdt(() -> name.setText("new.txt"));
		click(dialog, "Ok");
		// The rename is complete once the data object carries the new name.
		waitFor(() -> "new.txt".equals(content.getDataName()), 10000);
		// The local file is moved, not copied: the old name is gone and the new one sits in the
		// same folder.
		assertFalse(old.exists());
		assertTrue(new File(old.getParentFile(), "new.txt").exists());
		reload(content);
		assertEquals("new.txt", content.getDataValue(Repository.CONTENT_FILE_NAME));
		assertEquals("new.txt", content.getDataName());
	}

	@Test
	void deleteContent() throws Exception {
		DataObject content = upload(newFolder("Delete"), textFile("gone.txt", "gone")).get(0);
		File local = new File(ContentManager.getContentFilePath(content));
		nodeAction(content, "delete_content");
		click(waitForDialog(ApplicationEngine.getLocalText("DELETE_DATA_OBJECTS"), 10000), "Yes");
		// Deleting removes the local file and its .md5 file beside it.
		waitFor(() -> content.getStatus() == Repository.DATA_STATE_DELETED && !local.exists() && !new File(local.getPath() + ".md5").exists(), 10000);
		// a second delete of the same item is accepted
		assertTrue(onEdt(() -> DataController.deleteDataObjects(Arrays.asList(content))));
	}

	@Test
	void openAndViewContent() throws Exception {
		List<DataObject> contents = upload(newFolder("Open"), textFile("view.txt", "Viewer text"), pngFile("view.png"), wavFile("view.wav"));
		nodeAction(contents.get(0), "open_content");
		Window text = waitForWindow(w -> w instanceof ContentTextViewerWindow, 10000);
		assertTrue(allText(text).contains("Viewer text"));
		onEdt(text::dispose);
		nodeAction(contents.get(1), "open_content");
		Window image = waitForWindow(w -> w instanceof ContentImageViewerWindow, 10000);
		JLabel picture = find((ContentImageViewerWindow) image, JLabel.class, l -> l.getIcon() != null);
		// 24 is the width pngFile draws, so the viewer shows the image at its own size.
		assertEquals(24, picture.getIcon().getIconWidth());
		onEdt(image::dispose);
		// Audio: the viewer shows; there is no sound device here, so playback is followed to the JMF
		// player the viewer has realized for the file and asked to start (start runs its prefetch,
		// which then finds no audio device).
		List<Window> before = Arrays.asList(Window.getWindows());
		nodeAction(contents.get(2), "open_content");
		ContentAudioVideoViewerWindow audio = newAudioViewer(before);
		assertTrue(currentPlayer(audio).getState() >= Controller.Realized);
		onEdt(audio::dispose);
	}

	@Test
	void toggleKeepRevisionHistory() throws Exception {
		DataObject content = upload(newFolder("Toggle"), textFile("keep.txt", "keep")).get(0);
		// New content starts with its revision history kept.
		assertEquals("true", content.getDataValue(Repository.CONTENT_KEEP_REVISION_HISTORY));
		nodeAction(content, "toggle_keep_revision_history");
		waitFor(() -> "false".equals(content.getDataValue(Repository.CONTENT_KEEP_REVISION_HISTORY)), 10000);
		reload(content);
		assertEquals("false", content.getDataValue(Repository.CONTENT_KEEP_REVISION_HISTORY));
	}

	@Test
	void manageRevisions() throws Exception {
		DataObject content = upload(newFolder("Revisions"), textFile("rev.txt", "first")).get(0);
		// Produces revision 2 so the history has two rows to work with.
		checkOutAndIn(content, "second");
		File local = new File(ContentManager.getContentFilePath(content));
		select(content);
		ContentCenterView view = ContentManager.getContentCenterView();
		onEdt(() -> view.getBottomViewContainer().setViewActive(ContentRevisionHistoryView.VIEW_NAME));
		DataFieldTable history = find(view.getContentRevisionHistoryView(), DataFieldTable.class, t -> true);
		waitFor(() -> history.getRowCount() == 2, 10000);
		// Rows are newest first, so row 1 is revision 1, which becomes the active revision again.
		popupItem(history, 1, "Set Revision Active...");
		click(waitForDialog("Do you want to download the new active revision?", 10000), "Yes");
		waitFor(() -> unchecked(() -> "first".equals(new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8))), 10000);
		assertEquals("1", content.getDataValue(Repository.CONTENT_REVISION_NUMBER));
		// the active revision cannot be deleted, another one can
		assertFalse(onEdt(() -> ContentManager.deleteFileRevision(content, 1)));
		// The table reloads after the change; row 0, revision 2, must no longer be the active one
		// before it is deleted.
		waitFor(() -> history.getRowCount() == 2 && "false".equals(cell(history, 0, Repository.CONTENT_ACTIVE_REVISION)), 10000);
		popupItem(history, 0, "Delete Revision...");
		waitFor(() -> history.getRowCount() == 1, 10000);
		// Only revision 1 remains.
		assertEquals("1", cell(history, 0, Repository.CONTENT_REVISION_NUMBER));
	}

	@Test
	void findUnusedAudioContent() throws Exception {
		DataObject folder = newFolder(findObject(project.getDataId(), Repository.DATA_TYPE_ID_FOLDER, "Original"), "Takes");
		List<DataObject> takes = upload(folder, wavFile("used.wav"), wavFile("unused.wav"));
		// Linking used.wav as a translation's dry audio makes it referenced, so only unused.wav
		// should be reported.
		newString("UNUSED_AUDIO_TEST", "Hello", Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getName(), takes.get(0).getDataId());
		nodeAction(folder, "check_unused_audio_content");
		JDialog dialog = waitForDialog("Unused Audio Content found", 10000);
		assertTrue(allText(dialog).contains("unused.wav"));
		// The leading slash keeps "unused.wav" from matching this check.
		assertFalse(allText(dialog).contains("/used.wav"));
		click(dialog, "Yes");
		// Deleting the reported files takes a second confirmation after the first Yes.
		click(waitForDialog("Are you sure you want to delete the selected file(s)?", 10000), "Yes");
		waitFor(() -> takes.get(1).getStatus() == Repository.DATA_STATE_DELETED, 10000);
		assertFalse(new File(ContentManager.getContentFilePath(takes.get(1))).exists());
		assertEquals(Repository.DATA_STATE_NORMAL, takes.get(0).getStatus());
	}

	// Server side of the client upgrade: UpgradeClient streams the package lying in the upgrade folder
	@Test
	void upgradeClientStreamsThePackage() throws Exception {
		File folder = new File(work, "upgrade");
		folder.mkdirs();
		// 50000 bytes from a Random seeded with 7 give the same package in every run.
		byte[] bytes = new byte[50000];
		new java.util.Random(7).nextBytes(bytes);
		Files.write(new File(folder, "client-2.14.144.bin").toPath(), bytes);
		File download = new File(work, "download");
		download.mkdirs();
		// The upgrade folder property points at this test's folder only for the length of the test
		// and is cleared in finally.
		System.setProperty("maple.upgradeFolder", folder.getPath());
		try {
			TaskClientUpgrader task = new TaskClientUpgrader(download.getPath());
			task.start();
			task.waitForTaskToFinish(30000);
			// The downloaded package is saved under a fixed file name, whatever the name in the
			// upgrade folder was.
			assertArrayEquals(bytes, Files.readAllBytes(new File(download, "client_upgrade_package.bin").toPath()));
		} finally {
			System.clearProperty("maple.upgradeFolder");
		}
	}

	@Test
	void linkAndPlayAudio() throws Exception {
		DataObject line = upload(newFolder(findObject(project.getDataId(), Repository.DATA_TYPE_ID_FOLDER, "Original"), "Lines"), wavFile("line.wav")).get(0);
		DataObject string = newString("AUDIO_LINK", "Hello audio");
		StringCenterView view = openString(string);
		View audio = bottomView(view, StringAudioView.VIEW_NAME);
		// "selectdry" opens the content explorer in which the audio file is picked.
		press(audio, "selectdry");
		pickInExplorer("Please select an Audio File", line);
		assertTrue(onEdt(() -> view.save()));
		assertEquals(line.getDataId(), storedTranslation(string).getDataValue(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID));
		// The relation is listed as the string's name followed by its language in brackets.
		assertEquals(List.of("AUDIO_LINK [en_US]"), relations(line));
		List<Window> before = Arrays.asList(Window.getWindows());
		press(audio, "playdry");
		ContentAudioVideoViewerWindow player = newAudioViewer(before);
		assertTrue(currentPlayer(player).getState() >= Controller.Realized);
		onEdt(player::dispose);
	}

	@Test
	void linkTextImage() throws Exception {
		DataObject image = upload(newFolder(findObject(project.getDataId(), Repository.DATA_TYPE_ID_FOLDER, "Text Images"), "Captions"), pngFile("caption.png")).get(0);
		DataObject string = newString("IMAGE_LINK", "Hello image");
		StringCenterView view = openString(string);
		View images = bottomView(view, StringTextImageView.VIEW_NAME);
		press(images, "selectTextImage");
		pickInExplorer("Please select an Image File", image);
		assertTrue(onEdt(() -> view.save()));
		assertEquals(image.getDataId(), storedTranslation(string).getDataValue(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID));
		press(images, "viewimage");
		Window viewer = waitForWindow(w -> w instanceof ContentImageViewerWindow, 10000);
		onEdt(viewer::dispose);
		// Removing the link and saving stores an empty content id.
		press(images, "remove");
		assertTrue(onEdt(() -> view.save()));
		assertEquals("", storedTranslation(string).getDataValue(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID));
	}

	@Test
	void linkDependentFile() throws Exception {
		DataObject file = upload(newFolder(findObject(project.getDataId(), Repository.DATA_TYPE_ID_FOLDER, "Dependent Files"), "Scripts"), textFile("script.txt", "A dependent file")).get(0);
		DataObject string = newString("FILE_LINK", "Hello file");
		StringCenterView view = openString(string);
		View files = bottomView(view, StringDependentFileView.VIEW_NAME);
		// These buttons are found by their tool tips and pressed with whatever action command they
		// carry.
		press(files, find(files, JButton.class, b -> "Select a File".equals(b.getToolTipText())).getActionCommand());
		pickInExplorer("Please Select a Content File", file);
		assertTrue(onEdt(() -> view.save()));
		assertEquals(file.getDataId(), storedTranslation(string).getDataValue(Repository.TRANSLATION_DEPENDENT_CONTENT_ID));
		press(files, find(files, JButton.class, b -> "View File Content".equals(b.getToolTipText())).getActionCommand());
		Window viewer = waitForWindow(w -> w instanceof ContentTextViewerWindow, 10000);
		assertTrue(allText(viewer).contains("A dependent file"));
		onEdt(viewer::dispose);
	}

	@Test
	void stringAttachments() throws Exception {
		// An existing content file to attach first, uploaded to its own folder.
		DataObject existing = upload(newFolder("Attachments"), textFile("spec.txt", "specification")).get(0);
		DataObject string = newString("ATTACHED", "Hello attachment");
		StringCenterView view = openString(string);
		View attachments = bottomView(view, ContentAttachmentView.VIEW_NAME);
		DataFieldTable table = find(attachments, DataFieldTable.class, t -> true);
		// an existing file
		click(attachments, "Attach Existing Content...");
		JDialog tree = waitForDialog("Select content", 10000);
		pickInTree(tree, existing);
		click(tree, "Ok");
		waitFor(() -> table.getRowCount() == 1, 10000);
		assertEquals(List.of("ATTACHED"), relations(existing));
		// a new file: uploaded into the content root folder and attached
		File added = textFile("attached-new.txt", "new attachment");
		click(attachments, "Attach New Content...");
		JDialog chooser = waitForDialog("Select File", 10000);
		onEdt(() -> {
			JFileChooser fileChooser = find(chooser, JFileChooser.class, c -> true);
			fileChooser.setSelectedFiles(new File[] { added });
			fileChooser.approveSelection();
		});
		// The new attachment is uploaded into contentData, so it is awaited there before the table
		// is checked.
		waitForContent(contentData, "attached-new.txt");
		waitFor(() -> table.getRowCount() == 2, 10000);
		reload(string);
		assertTrue(string.getDataValueBool(Repository.STRING_HAS_ATTACHMENT));
		// delete both relations again
		for (int i = 0; i < 2; i++) {
			onEdt(() -> table.getTable().setRowSelectionInterval(0, 0));
			click(attachments, "Delete");
			click(waitForDialog("Are you sure you want to delete this attachment?", 10000), "Yes");
			int left = 1 - i;
			waitFor(() -> table.getRowCount() == left, 10000);
		}
		reload(string);
		assertFalse(string.getDataValueBool(Repository.STRING_HAS_ATTACHMENT));
		assertEquals(List.of(), relations(existing));
	}

	static String rootSetting() {
		// The content root is a per-user setting keyed by project id,
		// "Projects/Project_<id>/ContentRootDir".
		return "Projects/Project_" + project.getDataId() + "/ContentRootDir";
	}

	// ------------------------------------------------------------------ helpers

	/** Selects the object in the system tree (expanding its parents) the way a click does. */
	static void select(DataObject dataObject) throws Exception {
		// Builds the chain from the root down to the object, so each parent is expanded before its
		// child is looked for.
		List<DataObject> chain = new ArrayList<>();
		for (DataObject o = dataObject; o != null; o = o.getParentDataObject())
			chain.add(0, o);
		SystemTreeView treeView = ApplicationEngine.getDesktop().getTreeView();
		for (DataObject o : chain) {
			// A node appears only once its parent is loaded, so each one is awaited before
			// expanding it.
			waitFor(() -> treeView.getNodeData(o.getDataId()) != null, 10000);
			onEdt(() -> {
				NodeData node = treeView.getNodeData(o.getDataId());
				treeView.getTree().expandPath(new TreePath(node.getTreeNode().getPath()));
			});
		}
		onEdt(() -> treeView.selectNode(dataObject.getDataId(), true, true));
		// Selection is finished when the application reports this exact object as selected.
		waitFor(() -> ApplicationEngine.getSelelectedDataObject() == dataObject, 10000);
	}

	/** Selects the object in the tree and runs one of its node's popup commands (later: it may open a modal dialog). */
	static void nodeAction(DataObject dataObject, String command) throws Exception {
		select(dataObject);
		NodeData node = ApplicationEngine.getDesktop().getTreeView().getNodeData(dataObject.getDataId());
		// The node's type picks the NodeManager item that handles its popup commands; it is used
		// as an ActionListener fed with the command string.
		ActionListener item = (ActionListener) NodeManager.getNodeItem(node.getNodeType());
		// Run through later so a modal dialog opened by the command does not block the test
		// thread.
		later(() -> item.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, command)));
	}

	static DataObject newFolder(String name) throws Exception {
		return newFolder(contentData, name);
	}

	/** A content folder, saved as the folder window saves it. */
	static DataObject newFolder(DataObject parent, String name) throws Exception {
		// A folder whose children are content, created in the project below the given parent.
		DataObject folder = DataController.createNewDataObject(parent.getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_CONTENT, project.getDataId());
		folder.setDataName(name);
		folder.setDataValue(Repository.FOLDER_NAME, name);
		assertTrue(onEdt(() -> DataController.insertDataObject(folder)));
		// Returns the instance DataController holds for the id, the one the tree and views update.
		return DataController.getDataObject(folder.getDataId());
	}

	/** Adds the files to the folder as "Add Content..." does and waits for them. */
	static List<DataObject> upload(DataObject folder, File... files) throws Exception {
		// Adding happens on the EDT; each file is then awaited in the folder in the order given,
		// so the list matches the files.
		onEdt(() -> ContentManager.addContent(folder, files, true, null, null));
		List<DataObject> added = new ArrayList<>();
		for (File file : files)
			added.add(waitForContent(folder, file.getName()));
		return added;
	}

	static DataObject waitForContent(DataObject folder, String name) throws Exception {
		// Polls up to 20000 ms until the child exists, has its snapshot, is up to date locally and
		// carries a check-in user.
		waitFor(() -> {
			DataObject content = child(folder, name);
			// checkedInBy is set by the server: the refresh after the upload has brought its snapshot
			return content != null && content.isSnapshotFetched() && ((ContentSnapshot) content.getSnapshotData()).isUpToDate()
					&& !content.getDataValue(Repository.CONTENT_CHECKED_IN_BY).isEmpty();
		}, 20000);
		// Looked up again because the lambda's variable is not visible here.
		return child(folder, name);
	}


	static String cell(DataFieldTable table, int row, FieldDefinition field) {
		// Reads the string value of the row's field with the field definition's name.
		return table.getDataFieldRow(row).getDataField(field.getName()).getValue();
	}

	/**
	 * A boolean check that may throw, which Predicate-style lambdas cannot.
	 */
	interface Check {
		boolean test() throws Exception;
	}

	/**
	 * Any exception becomes false, so waitFor keeps polling instead of failing on a transient
	 * error.
	 */
	static boolean unchecked(Check check) {
		try {
			return check.test();
		} catch (Exception e) {
			return false;
		}
	}

	/** Sets the project's content root through the content module's "Set Content Root Directory..." window. */
	static void setRootThroughWindow(File root) throws Exception {
		// Uses the same window flow as setContentRootDirectory and waits until the dialog closes,
		// so the new root is in effect on return.
		nodeAction(findObject(project.getDataId(), Repository.DATA_TYPE_ID_MODULE_CONTENT, "Content Module"), "setContentRootDir");
		JDialog dialog = waitForDialog("Set Content Root Path", 10000);
		JTextField path = find(dialog, JTextField.class, f -> true);
		onEdt(() -> path.setText(root.getPath()));
		click(dialog, "Ok");
		waitFor(() -> !dialog.isShowing(), 10000);
	}

	/** Answers the check-in window with the comment. */
	static void checkinDialog(String comment) throws Exception {
		// Fills the only text field of the "Checkin file" window, confirms, and waits for the
		// window to close.
		JDialog dialog = waitForDialog("Checkin file", 10000);
		JTextField text = find(dialog, JTextField.class, f -> true);
		onEdt(() -> text.setText(comment));
		click(dialog, "Ok");
		waitFor(() -> !dialog.isShowing(), 10000);
	}

	/** A second revision with the text, checked out and in through the content manager. */
	static void checkOutAndIn(DataObject content, String text) throws Exception {
		// checkOut is called directly and must succeed before the local file becomes writable.
		assertTrue(onEdt(() -> ContentManager.checkOut(content)));
		Files.write(new File(ContentManager.getContentFilePath(content)).toPath(), text.getBytes(StandardCharsets.UTF_8));
		// checkIn opens the modal check-in window, hence later followed by checkinDialog.
		later(() -> ContentManager.checkIn(content));
		checkinDialog("second");
		waitFor(() -> content.getStatus() == Repository.DATA_STATE_NORMAL && "2".equals(content.getDataValue(Repository.CONTENT_REVISION_NUMBER)), 10000);
	}

	/** The object's snapshot as the server has it now. */
	static void reload(DataObject dataObject) throws Exception {
		// Fetches the object's snapshot from the server again and fails the test if that fetch
		// fails.
		assertTrue(onEdt(() -> DataController.getSnapshotsFromServer(Arrays.asList(dataObject.getDataId()))));
	}

	/** Right-clicks the row of the table and chooses the popup menu item. */
	static void popupItem(DataFieldTable table, int row, String item) throws Exception {
		onEdt(() -> {
			JTable inner = table.getTable();
			inner.setRowSelectionInterval(row, row);
			// The click lands 2 pixels inside the cell of column 1 in that row, with the popup
			// trigger flag set and button 3.
			Rectangle cell = inner.getCellRect(row, 1, true);
			inner.dispatchEvent(new MouseEvent(inner, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, true,
					MouseEvent.BUTTON3));
		});
		// The popup can belong to any window, so every window is searched for a showing menu with
		// the item.
		JMenuItem menuItem = onEdt(() -> {
			for (Window window : Window.getWindows()) {
				JMenuItem found = findMenuItem(window, item);
				if (found != null)
					return found;
			}
			return null;
		});
		assertNotNull(menuItem, "no popup item " + item);
		assertTrue(menuItem.isEnabled(), item + " is disabled");
		// Clicked through later because the item may open a confirmation dialog.
		later(menuItem::doClick);
	}

	/**
	 * Depth-first search of the component tree; only items directly inside a showing popup menu
	 * count, and the first match by text wins.
	 */
	static JMenuItem findMenuItem(Container container, String text) {
		for (Component child : container.getComponents()) {
			if (child instanceof JPopupMenu && child.isShowing()) {
				for (Component item : ((JPopupMenu) child).getComponents())
					if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
						return (JMenuItem) item;
			}
			if (child instanceof Container) {
				JMenuItem found = findMenuItem((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The viewer's current JMF player (the one it realized and started for the selected file). */
	static Player currentPlayer(ContentAudioVideoViewerWindow window) throws Exception {
		// Reads the viewer's currPlayer field by name.
		return field(window, "currPlayer");
	}

	/** True once start() has made the player prefetch (the JMF controller keeps its prefetch thread). */
	static boolean startRequested(Player player) throws Exception {
		// A non-null prefetchThread field is taken as proof that start() was called.
		return field(player, "prefetchThread") != null;
	}

	/** A string with its source language translation, inserted as the string view saves new rows; extra: translation field/value pairs. */
	static DataObject newString(String identifier, String text, String... extra) throws Exception {
		// Creates the string in the project's "Strings" folder and returns the first object of the
		// created array.
		return ClientSession.newString(findObject(project.getDataId(), Repository.DATA_TYPE_ID_FOLDER, "Strings"), identifier, text, null, 0, extra)[0];
	}

	/** Shows the string's folder in the string view and selects its row. */
	static StringCenterView openString(DataObject string) throws Exception {
		DataObject folder = string.getParentDataObject();
		onEdt(() -> ApplicationEngine.setSelectedData(folder));
		StringCenterView view = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
		// The view is awaited until it shows the string's folder, with 30000 ms because the folder
		// may still be loading.
		waitFor(() -> view.isShowing() && view.getSelectedFolderDataObject() == folder, 30000);
		// Polls until the string's row exists in the table; rowOf runs on the EDT.
		waitFor(() -> unchecked(() -> onEdt(() -> rowOf(view, string)) >= 0), 10000);
		onEdt(() -> {
			int row = rowOf(view, string);
			view.getTable().getTable().setRowSelectionInterval(row, row);
		});
		// The selection is finished once the view reports this string as its selected string.
		waitFor(() -> unchecked(() -> onEdt(() -> view.getSelectedStringDataObject() == string)), 10000);
		return view;
	}

	static int rowOf(StringCenterView view, DataObject string) {
		// Finds the row by comparing its string id cell with the object's id; -1 when no row holds
		// it.
		for (int r = 0; r < view.getTable().getRowCount(); r++)
			if (string.getDataId().equals(view.getTable().getDataFieldRow(r).getDataField(Repository.STRING_ID.getName()).getValue()))
				return r;
		return -1;
	}

	/** Brings the string view's bottom tab to front, as a click on it does. */
	static View bottomView(StringCenterView view, String name) throws Exception {
		onEdt(() -> view.getBottomViewContainer().setViewActive(name));
		View bottom = onEdt(() -> view.getBottomViewContainer().getView(name));
		// The tab may show after setViewActive returns, so its visibility is polled.
		waitFor(() -> bottom.isShowing(), 10000);
		return bottom;
	}

	/** Clicks the view's button with the action command (later: it may open a modal window). */
	static void press(View view, String actionCommand) throws Exception {
		JButton button = find(view, JButton.class, b -> actionCommand.equals(b.getActionCommand()));
		assertNotNull(button, actionCommand);
		// A disabled button would do nothing on doClick, so it is asserted enabled first.
		assertTrue(button.isEnabled(), actionCommand + " is disabled");
		later(button::doClick);
	}

	/** In the content explorer window: opens the content's folder, selects the content, Ok. */
	static void pickInExplorer(String title, DataObject content) throws Exception {
		JDialog window = waitForDialog(title, 10000);
		// Selecting the parent folder in the explorer tree fills its file table.
		pickInTree(window, content.getParentDataObject());
		DataFieldTable table = find(window, DataFieldTable.class, t -> t.getRowCount() > 0);
		waitFor(() -> table != null && table.getRowCount() > 0, 10000);
		onEdt(() -> {
			// Selects the row whose file name equals the content's name; if several match, the
			// last one stays selected.
			for (int r = 0; r < table.getRowCount(); r++)
				if (content.getDataName().equals(cell(table, r, Repository.CONTENT_FILE_NAME)))
					table.getTable().setRowSelectionInterval(r, r);
		});
		click(window, "Ok");
		waitFor(() -> !window.isShowing(), 10000);
	}

	/** Selects the node of the data object in the window's tree. */
	static void pickInTree(Window window, DataObject dataObject) throws Exception {
		JTree tree = find((Container) window, JTree.class, t -> true);
		onEdt(() -> {
			// Breadth-first walk from the root; the first node holding an object with the same id
			// has its parent expanded and is selected.
			Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
			while (nodes.hasMoreElements()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
				if (node.getUserObject() instanceof DataObject
						&& dataObject.getDataId().equals(((DataObject) node.getUserObject()).getDataId())) {
					TreePath path = new TreePath(node.getPath());
					tree.expandPath(path.getParentPath());
					tree.setSelectionPath(path);
					return;
				}
			}
			// Reached only when no node matched, so a missing node fails the test.
			fail("no tree node for " + dataObject.getDataName());
		});
	}

	/** The source language translation of the string as the server has it. */
	static DataObject storedTranslation(DataObject string) throws Exception {
		// The translation stored under "enUS" is reloaded from the server before its values are
		// read.
		DataObject translation = ((StringSnapshot) string.getSnapshotData()).getTranslationDataObject("enUS");
		reload(translation);
		return translation;
	}

	/** The names the content's "Content Relations" tab lists. */
	static List<String> relations(DataObject content) throws Exception {
		select(content);
		ContentCenterView view = ContentManager.getContentCenterView();
		// another tab first: coming to the relations tab reloads it
		onEdt(() -> view.getBottomViewContainer().setViewActive(ContentDetailsView.VIEW_NAME));
		onEdt(() -> view.getBottomViewContainer().setViewActive(ContentRelationsView.VIEW_NAME));
		DataFieldTable table = find(view.getContentRelationsView(), DataFieldTable.class, t -> true);
		return onEdt(() -> {
			List<String> names = new ArrayList<>();
			for (int r = 0; r < table.getRowCount(); r++)
				names.add(cell(table, r, Repository.DATA_NAME));
			return names;
		});
	}

	/** The audio viewer the last action opened, once it shows. */
	static ContentAudioVideoViewerWindow newAudioViewer(List<Window> before) throws Exception {
		// The reference lets the polling lambda hand the new window out.
		AtomicReference<ContentAudioVideoViewerWindow> audio = new AtomicReference<>();
		waitFor(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof ContentAudioVideoViewerWindow && !before.contains(window))
					audio.set((ContentAudioVideoViewerWindow) window);
			// Ready once a window not open before the action shows and already has a player.
			return audio.get() != null && audio.get().isShowing() && unchecked(() -> currentPlayer(audio.get()) != null);
		}, 10000);
		Player player = currentPlayer(audio.get());
		// Also waits until the player was asked to start.
		waitFor(() -> unchecked(() -> startRequested(player)), 10000);
		return audio.get();
	}

	/** The owner's write permission (File.canWrite is always true for root). */
	static boolean writable(File file) throws Exception {
		return Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE);
	}

	static File textFile(String name, String text) throws Exception {
		File file = new File(work, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static File pngFile(String name) throws Exception {
		// A 24x16 RGB image with red x*10 and green y*15 per pixel plus blue 0x40; the largest
		// values, 230 red at x=23 and 225 green at y=15, stay within one byte.
		BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 24; x++)
			for (int y = 0; y < 16; y++)
				image.setRGB(x, y, (x * 10) << 16 | (y * 15) << 8 | 0x40);
		File file = new File(work, name);
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Half a second of a 440 Hz tone, 8 kHz 16 bit mono PCM. */
	static File wavFile(String name) throws Exception {
		// 8000 samples per second, 16 bit, one channel, signed, little-endian.
		AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
		// 8000 bytes are 4000 two-byte samples, half a second at 8000 Hz.
		byte[] samples = new byte[8000];
		for (int i = 0; i < samples.length / 2; i++) {
			// A sine of 440 Hz scaled to an amplitude of 8000, well inside the 16-bit range.
			short value = (short) (Math.sin(2 * Math.PI * 440 * i / 8000.0) * 8000);
			// Low byte first, matching the little-endian format.
			samples[2 * i] = (byte) value;
			samples[2 * i + 1] = (byte) (value >> 8);
		}
		File file = new File(work, name);
		// The frame count is samples.length / 2 = 4000, one frame per mono sample.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length / 2), AudioFileFormat.Type.WAVE, file);
		return file;
	}
}
