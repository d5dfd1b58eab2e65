package com.galdevia.client.systemTree;

import static com.galdevia.client.ClientSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientSession;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.systemTree.nodeItems.FolderNode;
import com.galdevia.client.systemTree.nodeItems.NodeItem;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.views.TreeFilterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.leftViews.FavoritesView;
import com.galdevia.client.windowsChildDataWindows.LanguageWindow;
import com.galdevia.client.windowsChildWindows.DataObjectInformationWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;

/**
 * Navigation and tree jobs through the client's own tree, views and actions,
 * against the stand-in server the test client started.
 */
public class NavigationJobsTest {

	private static String projectId;

	@BeforeAll
	static void start() throws Exception {
		ClientSession.start();
		closeDialogs();
		projectId = newProject("Nav jobs").getDataId();
		// the string root is loaded as a user opens it; its new sub-folders then show at once
		select(stringRoot());
	}

	// ------------------------------------------------------------------ helpers

	private static SystemTreeView tree() {
		return ApplicationEngine.getDesktop().getTreeView();
	}

	private static Project project() {
		return ProjectManager.getProject(projectId);
	}

	private static DataObject stringRoot() {
		return DataController.getDataObject(project().getRootStringFolderId(Repository.SUB_TYPE_STRING_FOLDER));
	}

	/** A string folder as the folder window saves it (on the event thread, as all calls on the client's connection). */
	private static DataObject stringFolder(DataObject parent, String name, int status) throws Exception {
		settle();
		return newStringFolder(parent, name, status);
	}

	/** A string with its source text, inserted as StringCenterView.save inserts new strings. */
	private static DataObject string(DataObject folder, String identifier, String text) throws Exception {
		settle();
		return newString(folder, identifier, text, null, 0)[0];
	}

	private static String selectedId() {
		return ApplicationEngine.getSelelectedDataObject() == null ? null : ApplicationEngine.getSelelectedDataObject().getDataId();
	}

	private static String activeView() {
		return ApplicationEngine.getDesktop().getActiveCenterView() == null ? "" : ApplicationEngine.getDesktop().getActiveCenterView().getViewId();
	}

	/** A failed test must not leave a modal dialog or a copied object in the way of the next one. */
	@AfterEach
	void cleanUp() throws Exception {
		settle();
		closeDialogs();
		TransferManager.clearDataObjectCopyBuffer();
	}

	private static void closeDialogs() throws Exception {
		onEdt(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()) {
					System.out.println("Closing a dialog left open: " + allText(window).replace('\n', ' '));
					window.dispose();
				}
		});
	}

	/**
	 * Waits for a folder load that selecting or expanding a folder starts in the background: it uses
	 * the client's connection, which the user's next action would use as well.
	 */
	private static void settle() throws Exception {
		onEdt(() -> {
		});
		waitFor(() -> !Project.isLoadingFolder(), 20000);
		onEdt(() -> {
		});
	}

	private static java.awt.Point middle(java.awt.Component component, java.awt.Rectangle area) {
		java.awt.Point point = new java.awt.Point(area.x + area.width / 2, area.y + area.height / 2);
		javax.swing.SwingUtilities.convertPointToScreen(point, component);
		return point;
	}

	/** Selects the node and gives the tree the keyboard focus, as a click on it does (the Edit menu acts on the focused component). */
	private static void focusTree(DataObject dataObject) throws Exception {
		// changes the background refresh has not fetched yet rebuild the project's nodes when it
		// does, which collapses them and drops their selection: they are fetched first
		onEdt(() -> DataController.refreshAndWait());
		select(dataObject);
		java.awt.Point p = onEdt(() -> middle(tree().getTree(), tree().getTree().getPathBounds(tree().getTree().getSelectionPath())));
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(p.x, p.y);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> tree().getTree().isFocusOwner(), 5000);
		// the rows may have moved between reading the bounds and the click
		select(dataObject);
	}

	/** Runs a menu or toolbar command of the main window (on the event thread, as a click does). */
	private static void act(String command) throws Exception {
		onEdt(() -> ApplicationEngine.getDesktop().actionPerformed(new java.awt.event.ActionEvent(ApplicationEngine.getDesktop(), 0, command)));
		settle();
	}

	/** The same for a command that opens a modal dialog: it returns at once. */
	private static void actLater(String command) {
		later(() -> ApplicationEngine.getDesktop().actionPerformed(new java.awt.event.ActionEvent(ApplicationEngine.getDesktop(), 0, command)));
	}

	private static void select(DataObject dataObject) throws Exception {
		onEdt(() -> tree().selectNode(dataObject.getDataId(), true, true));
		settle();
	}

	private static NodeData node(DataObject dataObject) {
		return tree().getNodeData(dataObject.getDataId());
	}

	/** A connection of its own (root logs in as an agent there, which does not end the client's session). */
	private static ServerConnection otherConnection(String user, String password, boolean agent) throws Exception {
		ServerConnection connection = login(getPort(), user, password, agent);
		assertNotNull(connection);
		return connection;
	}

	private static MapleStatement statement(MapleExecution execution, MapleStatement.StatementTypes type, String task, String object) {
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(type);
		if (task != null)
			statement.setTaskName(task);
		statement.setObjectName(object);
		return statement;
	}

	/** A project made on the server by someone else, so this client learns of it only through its refresh. */
	private static String createProjectElsewhere(String name) throws Exception {
		ServerConnection connection = otherConnection(ROOT_USER, ROOT_PASSWORD, true);
		String id = ClientSession.createProjectElsewhere(connection, name);
		connection.disconnect();
		return id;
	}

	// ------------------------------------------------------------------ jobs

	@Test
	void selectingAProjectLoadsItAndSelectedNodesOpenTheirViews() throws Exception {
		String otherId = createProjectElsewhere("Nav elsewhere");
		waitFor(() -> tree().getNodeData(otherId) != null, 20000);
		assertFalse(ProjectManager.isProjectLoaded(otherId));
		onEdt(() -> tree().selectNode(otherId, true, true));
		waitFor(() -> ProjectManager.isProjectLoaded(otherId), 30000);
		// its modules (General, Text, Dialogue, Audio, Build, Content) are in the tree now
		waitFor(() -> tree().getNodeData(otherId).getTreeNode().getChildCount() >= 6, 10000);

		select(stringRoot());
		waitFor(() -> "StringCenterView".equals(activeView()), 10000);
		select(DataController.getDataObject(projectId));
		waitFor(() -> "GeneralCenterView".equals(activeView()), 10000);

		// a double-click opens the object's data window
		DataObject language = DataController.getDataObjectsOfType(projectId, Repository.DATA_TYPE_ID_LANGUAGE).get(0);
		select(language);
		later(() -> NodeManager.getNodeItem(NodeManager.NODE_TYPE_LANGUAGE).nodeDoubleClicked(node(language)));
		Window window = waitForWindow(w -> w instanceof LanguageWindow, 10000);
		click(window, "Cancel");
		waitFor(() -> !window.isShowing(), 10000);
	}

	@Test
	void pathsBackForwardAndHomeMoveTheSelection() throws Exception {
		DataObject a = stringFolder(stringRoot(), "Path A", 0);
		DataObject b = stringFolder(a, "Path B", 0);
		select(a);
		String path = "Nav jobs/" + stringRoot().getParentDataObject().getDataName() + "/" + stringRoot().getDataName() + "/Path A/Path B";
		JComboBox<?> combo = find(ApplicationEngine.getDesktop().getContentPane(), JComboBox.class, c -> c.isEditable() && c.isEnabled());
		assertNotNull(combo, "path selector");
		JTextField editor = (JTextField) combo.getEditor().getEditorComponent();
		onEdt(() -> {
			editor.setText(path);
			editor.postActionEvent();
		});
		settle();
		assertEquals(b.getDataId(), selectedId());

		// a path that does not exist leaves the selection where it is
		onEdt(() -> {
			editor.setText("No such project/Nowhere");
			editor.postActionEvent();
		});
		assertEquals(b.getDataId(), selectedId());

		act("back");
		assertEquals(a.getDataId(), selectedId());
		act("forward");
		assertEquals(b.getDataId(), selectedId());
		act("home");
		assertEquals(stringRoot().getDataId(), selectedId());
	}

	@Test
	void favoritesAreAddedVisitedAndRemoved() throws Exception {
		DataObject folder = stringFolder(stringRoot(), "Fav folder", 0);
		select(folder);
		actLater("favorites");
		JDialog input = waitForDialog("Add as Favorite", 10000);
		click(input, "Ok");
		waitFor(() -> !input.isShowing(), 10000);
		FavoritesView view = find(ApplicationEngine.getDesktop().getContentPane(), FavoritesView.class, v -> true);
		JList<?> list = find(view, JList.class, l -> true);
		waitFor(() -> list.getModel().getSize() == 1, 5000);

		// kept in the user's settings, also when the user first selects the Projects folder, outside any project
		select(folderOf("", Repository.DATA_TYPE_ID_PROJECT));
		assertEquals(0, list.getModel().getSize());
		onEdt(() -> ApplicationEngine.saveLocalSettings());
		assertTrue(ApplicationEngine.getUserConfig().getSetting("Projects/Project_" + projectId + "/Favorites").contains("Fav folder"));

		select(stringRoot());
		onEdt(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
		settle();
		assertEquals(folder.getDataId(), selectedId());

		onEdt(() -> {
			list.setSelectedIndex(0);
			view.actionPerformed(new java.awt.event.ActionEvent(this, 0, "remove_favorite"));
		});
		assertEquals(0, list.getModel().getSize());
	}

	@Test
	void findInTreeListsMatchingNodesAndGoesToThem() throws Exception {
		DataObject folder = stringFolder(stringRoot(), "Findable Zebra", 0);
		waitFor(() -> node(folder) != null, 10000);
		TreeFilterView view = find(ApplicationEngine.getDesktop().getContentPane(), TreeFilterView.class, v -> true);
		com.galdevia.client.dataFieldTable.DataFieldTable table = find(view, com.galdevia.client.dataFieldTable.DataFieldTable.class, t -> true);
		type(view, "zebra");
		assertEquals(1, table.getRowCount());
		onEdt(() -> {
			table.getTable().setRowSelectionInterval(0, 0);
			view.actionPerformed(new java.awt.event.ActionEvent(this, 0, "goto"));
		});
		settle();
		assertEquals(folder.getDataId(), selectedId());

		// the children of a deleted folder are found no more (the folder's other children leave the cache)
		DataObject generators = DataController.createNewDataObject(folderOf(projectId, Repository.DATA_TYPE_ID_BUILD_GENERATOR).getDataId(), Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_BUILD_GENERATOR, projectId);
		generators.setDataName("Zebra generators");
		generators.setDataValue(Repository.FOLDER_NAME, "Zebra generators");
		assertTrue(onEdt(() -> DataController.insertDataObject(generators)));
		DataObject generator = DataController.createNewDataObject(generators.getDataId(), Repository.DATA_TYPE_ID_BUILD_GENERATOR, Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, projectId);
		generator.setDataName("Zebra generator");
		generator.setDataValue(Repository.BUILD_GENERATOR_NAME, "Zebra generator");
		assertTrue(onEdt(() -> DataController.insertDataObject(generator)));
		waitFor(() -> node(generator) != null, 5000);
		assertTrue(onEdt(() -> DataController.deleteDataObjects(new ArrayList<>(Arrays.asList(generators)))));
		type(view, "zebra gen");
		assertEquals(0, table.getRowCount());
		type(view, "zebra");
		assertEquals(1, table.getRowCount());
	}

	/** Types a filter into the Find in Tree view and lets its timer fire (it fills the table half a second after the last key). */
	private static void type(TreeFilterView view, String text) throws Exception {
		JTextField field = find(view, JTextField.class, t -> true);
		onEdt(() -> {
			field.setText(text);
			view.actionPerformed(new java.awt.event.ActionEvent(view, 0, "filter_refresh"));
		});
	}

	@Test
	void folderFiltersShowOnlyFoldersWithTheStatus() throws Exception {
		DataObject parent = stringFolder(stringRoot(), "Filter parent", 0);
		DataObject ready = stringFolder(parent, "Filter ready", 0);
		DataObject notReady = stringFolder(parent, "Filter not ready", Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION);
		select(parent);
		FolderNode folderNode = (FolderNode) NodeManager.getNodeItem(NodeManager.NODE_TYPE_FOLDER);
		onEdt(() -> folderNode.actionPerformed(new java.awt.event.ActionEvent(this, 0, FolderNode.ACTION_FOLDER_FILTER_NOT_READY_FOR_TRANSLATION)));
		assertNull(node(ready), "a ready folder is filtered out");
		assertNotNull(node(notReady));
		onEdt(() -> folderNode.actionPerformed(new java.awt.event.ActionEvent(this, 0, FolderNode.ACTION_FOLDER_FILTER_READY_FOR_TRANSLATION)));
		assertNotNull(node(ready));
		assertNull(node(notReady));
		onEdt(() -> folderNode.actionPerformed(new java.awt.event.ActionEvent(this, 0, FolderNode.ACTION_FOLDER_FILTER_ALL)));
		assertNotNull(node(ready));
		assertNotNull(node(notReady));
	}

	@Test
	void expandAndCollapseAllChildFolders() throws Exception {
		DataObject top = stringFolder(stringRoot(), "Expand top", 0);
		DataObject middle = stringFolder(top, "Expand middle", 0);
		stringFolder(middle, "Expand bottom", 0);
		select(top);
		FolderNode folderNode = (FolderNode) NodeManager.getNodeItem(NodeManager.NODE_TYPE_FOLDER);
		TreePath middlePath = new TreePath(node(middle).getTreeNode().getPath());
		onEdt(() -> folderNode.actionPerformed(new java.awt.event.ActionEvent(this, 0, FolderNode.ACTION_EXPAND_ALL)));
		settle();
		assertTrue(tree().getTree().isExpanded(middlePath));
		onEdt(() -> folderNode.actionPerformed(new java.awt.event.ActionEvent(this, 0, FolderNode.ACTION_CALLAPSE_ALL)));
		assertFalse(tree().getTree().isExpanded(middlePath));
	}

	@Test
	void copiedFoldersArePastedAsDeepCopies() throws Exception {
		DataObject source = stringFolder(stringRoot(), "Copy source", 0);
		DataObject inner = stringFolder(source, "Copy inner", 0);
		string(inner, "COPY_STRING", "Copied text");
		focusTree(source);
		act("copy");
		assertFalse(TransferManager.isDataObjectCopyBufferEmpty());

		focusTree(stringRoot());
		actLater("paste");
		answer("string folder", "Yes");
		JDialog name = waitForDialog("What would you like to call the copied folder?", 10000);
		click(name, "OK");
		waitFor(() -> child(stringRoot(), "Copy of Copy source") != null, 20000);
		DataObject copy = child(stringRoot(), "Copy of Copy source");
		assertNotEquals(source.getDataId(), copy.getDataId());
		assertEquals("Copy of Copy source", copy.getDataValue(Repository.FOLDER_NAME));
		waitFor(() -> child(copy, "Copy inner") != null, 10000);
		// the strings and translations below are copied too, each pointing at its own copies
		select(copy);
		DataObject copiedInner = child(copy, "Copy inner");
		select(copiedInner);
		waitFor(() -> child(copiedInner, "COPY_STRING") != null, 10000);
		DataObject copiedString = child(copiedInner, "COPY_STRING");
		assertNotEquals(child(inner, "COPY_STRING").getDataId(), copiedString.getDataId());
		DataObject copiedText = copiedString.getChildren().values().iterator().next();
		assertEquals(copiedString.getDataId(), copiedText.getDataValue(Repository.STRING_ID));
		assertEquals("Copied text", copiedText.getDataValue(Repository.TRANSLATION_TEXT));
	}

	@Test
	void buildGeneratorsPastedInTheirProjectAreCalledCopy() throws Exception {
		DataObject generators = folderOf(projectId, Repository.DATA_TYPE_ID_BUILD_GENERATOR);
		DataObject generator = DataController.createNewDataObject(generators.getDataId(), Repository.DATA_TYPE_ID_BUILD_GENERATOR, Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, projectId);
		generator.setDataName("Nav generator");
		generator.setDataValue(Repository.BUILD_GENERATOR_NAME, "Nav generator");
		assertTrue(onEdt(() -> DataController.insertDataObject(generator)));
		TransferManager.clearDataObjectCopyBuffer();
		TransferManager.addDataObjectToCopyBuffer(generator);
		later(() -> TransferManager.paste(generators));
		answer("Are you sure you want to paste", "Yes");
		waitFor(() -> child(generators, "Nav generator (copy)") != null, 20000);
		assertEquals("Nav generator (copy)", child(generators, "Nav generator (copy)").getDataValue(Repository.BUILD_GENERATOR_NAME));
	}

	// A cut object is pasted under its own name
	@Test
	void aCutBuildGeneratorKeepsItsNameWhenPasted() throws Exception {
		DataObject generators = folderOf(projectId, Repository.DATA_TYPE_ID_BUILD_GENERATOR);
		DataObject generator = DataController.createNewDataObject(generators.getDataId(), Repository.DATA_TYPE_ID_BUILD_GENERATOR, Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, projectId);
		generator.setDataName("Cut generator");
		generator.setDataValue(Repository.BUILD_GENERATOR_NAME, "Cut generator");
		assertTrue(onEdt(() -> DataController.insertDataObject(generator)));
		String oldId = generator.getDataId();
		select(generators);
		waitFor(() -> node(generator) != null, 5000);
		focusTree(generator);
		actLater("cut");
		answer("Are you sure you want to delete the selected item(s)?", "Yes");
		waitFor(() -> child(generators, "Cut generator") == null, 10000);

		later(() -> TransferManager.paste(generators));
		answer("Are you sure you want to paste", "Yes");
		waitFor(() -> child(generators, "Cut generator") != null, 20000);
		assertNotEquals(oldId, child(generators, "Cut generator").getDataId());
		assertNull(child(generators, "Cut generator (copy)"));
	}

	// A folder pasted into its own sub-folder is copied once, as it was
	@Test
	void aFolderPastedIntoItsOwnSubFolderIsCopiedOnce() throws Exception {
		DataObject outer = stringFolder(stringRoot(), "Loop outer", 0);
		DataObject inner = stringFolder(outer, "Loop inner", 0);
		select(outer);
		TransferManager.clearDataObjectCopyBuffer();
		TransferManager.addDataObjectToCopyBuffer(outer);
		select(inner);
		later(() -> TransferManager.paste(inner));
		answer("string folder", "Yes");
		click(waitForDialog("What would you like to call the copied folder?", 10000), "OK");
		waitFor(() -> child(inner, "Copy of Loop outer") != null, 20000);
		DataObject copy = child(inner, "Copy of Loop outer");
		waitFor(() -> child(copy, "Loop inner") != null, 10000);
		assertEquals(1, copy.getChildCount());
		assertEquals(0, child(copy, "Loop inner").getChildCount(), "the copy holds no copy of itself");
	}

	// A paste of mixed types is refused
	@Test
	void aPasteOfMixedTypesIsRefused() throws Exception {
		DataObject folder = stringFolder(stringRoot(), "Mixed folder", 0);
		TransferManager.clearDataObjectCopyBuffer();
		TransferManager.addDataObjectToCopyBuffer(folder);
		TransferManager.addDataObjectToCopyBuffer(DataController.getDataObjectsOfType(projectId, Repository.DATA_TYPE_ID_LANGUAGE).get(0));
		int before = stringRoot().getChildCount();
		later(() -> TransferManager.paste(stringRoot()));
		answer("Only one type is allowed at a time", "OK");
		assertEquals(before, stringRoot().getChildCount());
	}

	@Test
	void droppedNodesAndStringRowsMoveIntoTheFolder() throws Exception {
		DataObject target = stringFolder(stringRoot(), "Drop target", 0);
		DataObject moved = stringFolder(stringRoot(), "Drop moved", 0);
		DataObject holder = stringFolder(stringRoot(), "Drop strings", 0);
		DataObject string = string(holder, "DROP_STRING", "Dropped text");
		NodeItem folderNode = NodeManager.getNodeItem(NodeManager.NODE_TYPE_FOLDER);

		// a tree node: the drag starts with the tree's selection, the folder under the drop accepts it
		select(moved);
		onEdt(() -> ((TreeTransferHandler) tree().getTree().getTransferHandler()).createTransferable(tree().getTree()));
		drop(folderNode, target);
		answer("Are you sure you want to move", "Yes");
		waitFor(() -> target.getDataId().equals(DataController.getDataObject(moved.getDataId()).getParentDataId()), 10000);
		waitFor(() -> node(moved) != null && node(moved).getTreeNode().getParent() == node(target).getTreeNode(), 10000);

		// a folder may not go into its own sub-folder (the drop checks only the first dragged node)
		later(() -> folderNode.moveNodes(node(moved), Arrays.asList(node(target))));
		answer("Are you sure you want to move", "Yes");
		answer("You may not move a folder to one of its own sub-folders", "OK");
		assertEquals(stringRoot().getDataId(), target.getParentDataId());

		// a row of the strings view
		select(holder);
		dragStringRow(string);
		drop(folderNode, target);
		answer("Are you sure you want to move", "Yes");
		waitFor(() -> target.getDataId().equals(DataController.getDataObject(string.getDataId()).getParentDataId()), 10000);
	}

	// Where identifiers need be unique only in their folder, a string moved to another
	// folder leaves its identifier to a new string of the old folder
	@Test
	void aMovedStringLeavesItsIdentifierToTheOldFolder() throws Exception {
		settle();
		DataObject project = newProject("Nav folder names");
		onEdt(() -> {
			assertTrue(DataController.openDataObjectForEdit(project.getDataId()));
			project.setDataValue(Repository.PROJECT_STRING_IDENTIFIER_MUST_BE_UNIQUE, "false");
			assertTrue(DataController.updateDataObject(new ArrayList<>(Arrays.asList(project)), null, null, null, false, null));
		});
		DataObject root = rootStringFolder(project);
		select(root);
		DataObject a = stringFolder(root, "Names A", 0);
		DataObject b = stringFolder(root, "Names B", 0);
		DataObject title = string(a, "TITLE", "Title");
		select(a);
		dragStringRow(title);
		drop(NodeManager.getNodeItem(NodeManager.NODE_TYPE_FOLDER), b);
		answer("Are you sure you want to move", "Yes");
		waitFor(() -> b.getDataId().equals(DataController.getDataObject(title.getDataId()).getParentDataId()), 10000);

		// a new string of the old folder (strings view, "New String...")
		select(a);
		StringCenterView view = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
		waitFor(() -> view.getTable().getRowCount() == 0, 10000);
		int idCol = com.galdevia.client.views.centerViews.stringsAndTranslations.StringJobsTest.idCol();
		onEdt(() -> view.actionPerformed(new java.awt.event.ActionEvent(view, 0, "add_string")));
		onEdt(() -> view.stopCellEditing());
		assertTrue(onEdt(() -> view.setCellValue("TITLE", 0, idCol, false, true)));
		later(() -> view.save());
		waitFor(() -> child(a, "TITLE") != null, 10000);
	}

	/** Starts a drag of the string's row in the strings view, as its transfer handler does. */
	private static void dragStringRow(DataObject string) throws Exception {
		StringCenterView view = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
		waitFor(() -> view.getTable().getRowCount() == 1, 10000);
		onEdt(() -> view.getTable().getTable().setRowSelectionInterval(0, 0));
		javax.swing.TransferHandler rowHandler = view.getTable().getTable().getTransferHandler();
		java.lang.reflect.Method create = rowHandler.getClass().getDeclaredMethod("createTransferable", javax.swing.JComponent.class);
		create.setAccessible(true);
		onEdt(() -> create.invoke(rowHandler, view.getTable().getTable()));
		assertEquals(string.getDataId(), ApplicationEngine.getDraggedNodes().get(0).getDataId());
	}

	/** What the tree's transfer handler does on a drop onto the folder: ask the folder, then move. */
	private static void drop(NodeItem folderNode, DataObject folder) {
		assertTrue(folderNode.isSupported(node(folder), ApplicationEngine.getDraggedNodes().get(0)));
		later(() -> folderNode.moveNodes(node(folder), ApplicationEngine.getDraggedNodes()));
	}

	// Strings dragged into another project's folder take that project
	@Test
	void stringsDroppedIntoAnotherProjectBelongToIt() throws Exception {
		settle();
		String otherProjectId = createProject("Nav drop target", "English\u00a4en\u00a4US\u00a4true").getDataId();
		waitFor(() -> ProjectManager.isProjectLoaded(otherProjectId), 30000);
		settle();
		DataObject otherRoot = DataController.getDataObject(ProjectManager.getProject(otherProjectId).getRootStringFolderId(Repository.SUB_TYPE_STRING_FOLDER));
		DataObject holder = stringFolder(stringRoot(), "Cross holder", 0);
		DataObject string = string(holder, "CROSS_STRING", "Crossing text");
		select(holder);
		dragStringRow(string);
		drop(NodeManager.getNodeItem(NodeManager.NODE_TYPE_FOLDER), otherRoot);
		answer("You are about to move strings from one project to another", "Yes");
		waitFor(() -> otherRoot.getDataId().equals(DataController.getDataObject(string.getDataId()).getParentDataId()), 10000);
		assertEquals(otherProjectId, DataController.getDataObject(string.getDataId()).getProjectId());
	}

	@Test
	void theInfoWindowFollowsTheSelection() throws Exception {
		DataObject folder = stringFolder(stringRoot(), "Info folder", 0);
		select(folder);
		act("dataobject_info_window");
		Window window = waitForWindow(w -> w instanceof DataObjectInformationWindow, 10000);
		assertTrue(allText(window).contains(folder.getDataId()));
		select(stringRoot());
		waitFor(() -> allText(window).contains(stringRoot().getDataId()), 5000);
		onEdt(() -> window.dispose());
	}

	@Test
	void forceCheckInReleasesAnotherUsersLock() throws Exception {
		DataObject folder = stringFolder(stringRoot(), "Locked folder", 0);
		// another user checks the folder out, as a data window does when it opens
		DataObject users = folderOf("", Repository.DATA_TYPE_ID_USER);
		DataObject user = DataController.createNewDataObject(users.getDataId(), Repository.DATA_TYPE_ID_USER, Repository.DATA_TYPE_ID_UNSPECIFIED, "");
		user.setDataName("Nav Editor");
		user.setDataValue(Repository.USER_NAME, "naveditor");
		user.setDataValue(Repository.USER_PASSWORD, encrypted("secret"));
		user.setDataValue(Repository.USER_FULL_NAME, "Nav Editor");
		user.setDataValue(Repository.CLIENT_TYPE, "1");
		assertTrue(onEdt(() -> DataController.insertDataObject(user)));
		ServerConnection other = otherConnection("naveditor", "secret", false);
		MapleExecution execution = other.createExecution();
		statement(execution, MapleStatement.StatementTypes.TASK, "OpenForEdit", "DataObject").createWhereField(Repository.DATA_ID, folder.getDataId());
		assertTrue(other.executeStatement(execution));
		other.disconnect();
		waitFor(() -> DataController.getDataObject(folder.getDataId()).getStatus() == Repository.DATA_STATE_EDITED, 15000);

		select(folder);
		actLater("forcecheckin");
		answer("Are you sure you want to force a check-in", "Yes");
		waitFor(() -> DataController.getDataObject(folder.getDataId()).getStatus() == Repository.DATA_STATE_NORMAL, 10000);

		// an item that is not checked out is left alone
		actLater("forcecheckin");
		answer("not checked out", "OK");
	}

	@Test
	void aDataObjectIsExportedToXml() throws Exception {
		DataObject folder = stringFolder(stringRoot(), "Export folder", 0);
		stringFolder(folder, "Export child", 0);
		File out = new File(getBaseDir(), "nav-export.xml");
		select(folder);
		actLater("export_dataobject");
		JDialog dialog = waitForDialog("Export DataObject", 10000);
		onEdt(() -> find(dialog, JTextField.class, t -> true).setText(out.getAbsolutePath()));
		click(dialog, "Ok");
		waitFor(() -> out.length() > 0 && new String(readAll(out), StandardCharsets.UTF_8).trim().endsWith("</DataObject>"), 10000);
		String xml = new String(readAll(out), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<dataName>Export folder</dataName>"));
		assertTrue(xml.contains("<dataName>Export child</dataName>"), "children are exported too");

		// a folder is no output file
		actLater("export_dataobject");
		JDialog again = waitForDialog("Export DataObject", 10000);
		onEdt(() -> find(again, JTextField.class, t -> true).setText(getBaseDir().getAbsolutePath()));
		click(again, "Ok");
		answer("Illegal output file!", "OK");
	}

	private static byte[] readAll(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
