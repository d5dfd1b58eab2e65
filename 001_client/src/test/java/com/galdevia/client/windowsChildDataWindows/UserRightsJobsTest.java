/*
 * Drives the client against the server started by ClientSession: each test creates users, groups,
 * domains, projects or a server connection through tree node actions and data windows, presses OK,
 * and checks the result by reopening a window, querying the server with execute, or reading
 * manager and tree state. The helpers follow one sequence: find or open a window, change its
 * components inside onEdt, press OK, then wait until the window stops showing. Dragging tree nodes
 * is replaced by drop, which hands NodeData straight to a table's drop handling. The last job
 * starts a second JVM logged in as a new non-root user and checks the lines it prints.
 */
package com.galdevia.client.windowsChildDataWindows;

import static com.galdevia.client.AdminTestSupport.*;
import static com.galdevia.client.ClientSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientRunner;
import com.galdevia.client.ClientSession;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.domainManager.DomainManager;
import com.galdevia.client.domainManager.DomainUser;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.views.AccessRightsView;
import com.galdevia.client.views.ProjectRelationsView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;

/**
 * Users, groups, domains, access rights, project memberships and server connections through the tree's node actions and the data windows; a user created here logs in with a
 * client of its own and sees what its memberships and rights give it.
 */
class UserRightsJobsTest {

	/**
	 * All tests share this one client and its server, so every test uses its own names (ur_erik,
	 * UR Editors and so on); reusing a name in another test would trip the duplicate-name check or
	 * match the wrong object.
	 */
	@BeforeAll
	static void startClient() throws Exception {
		ClientSession.start();
	}

	// ------------------------------------------------------------------ helpers

	/** What the table's transfer handler does when tree nodes are dropped on it. */
	static void drop(DataFieldTable table, DataObject... objects) throws Exception {
		// Each NodeData carries the name, type id and data id, the same triple a tree node holds,
		// so the table cannot tell this apart from a real drag.
		List<NodeData> nodes = new ArrayList<>();
		for (DataObject o : objects)
			nodes.add(new NodeData(o.getDataName(), o.getDataTypeId(), o.getDataId()));
		// Firing the drop and then the table change together inside onEdt keeps the rows and the
		// view in step before the test reads them.
		onEdt(() -> {
			table.fireNodesDropped(nodes);
			table.fireTableChanged();
		});
	}

	/**
	 * Matching on isNewData finds the window that a node action has just opened for an unsaved
	 * object; unlike ProjectTestSupport.dataWindow it does not wait for the window's initialized
	 * flag.
	 */
	static <W extends ChildDataWindow> W newWindow(Class<W> type) throws Exception {
		return type.cast(waitForWindow(w -> type.isInstance(w) && ((ChildDataWindow) w).isNewData(), 10000));
	}

	/**
	 * The window is opened through later so the calling thread is not tied up while the desktop
	 * builds it; it is then matched by data id, since several windows of one type may be open.
	 */
	static <W extends ChildDataWindow> W openWindow(Class<W> type, DataObject dataObject) throws Exception {
		later(() -> ApplicationEngine.getDesktop().openChildDataWindow(dataObject));
		return type.cast(waitForWindow(w -> type.isInstance(w) && dataObject.getDataId().equals(((ChildDataWindow) w).getDataObject().getDataId()), 10000));
	}

	/**
	 * The windows enable OK only once their input is valid, so this waits up to 5 seconds first.
	 * It does not wait for the window to close, which the duplicate-name test needs because its
	 * window stays open; every other caller waits for !isShowing itself.
	 */
	static void ok(ChildDataWindow window) throws Exception {
		waitFor(() -> window.btnOk.isEnabled(), 5000);
		click(window, "OK");
	}

	/** Creates a user in the user window (client type 2, developer), and gives it. */
	static DataObject createUser(String userName, String fullName, String password) throws Exception {
		// The add_user action on the user folder node opens an empty UserWindow, which newWindow
		// then picks up.
		nodeAction(folderOf("", Repository.DATA_TYPE_ID_USER), NodeManager.NODE_TYPE_FOLDER, "add_user");
		UserWindow window = newWindow(UserWindow.class);
		fillUser(window, userName, fullName, password);
		ok(window);
		waitFor(() -> !window.isShowing(), 10000);
		DataObject user = window.getDataObject();
		// A data id is present only once the server has stored the user, so a null here means the
		// save failed.
		assertNotNull(user.getDataId());
		return user;
	}

	static void fillUser(UserWindow window, String userName, String fullName, String password) throws Exception {
		onEdt(() -> {
			((JTextField) field(window, "txtUserName")).setText(userName);
			((JTextField) field(window, "txtFullName")).setText(fullName);
			((JTextField) field(window, "txtEmailAddress")).setText(userName + "@example.org");
			((JTextField) field(window, "txtPassword")).setText(password);
			((JTextField) field(window, "txtConfirmPassword")).setText(password);
			((JComboBox<?>) field(window, "cboClientType")).setSelectedIndex(Repository.CLIENT_DEVELOPER);
			// Returning null turns the block into the value-returning form that onEdt accepts.
			return null;
		});
	}

	/**
	 * Members are dropped before OK so they are saved together with the group; with no members the
	 * group is saved empty.
	 */
	static DataObject createGroup(String name, DataObject... members) throws Exception {
		nodeAction(folderOf("", Repository.DATA_TYPE_ID_GROUP), NodeManager.NODE_TYPE_FOLDER, "add_group");
		GroupWindow window = newWindow(GroupWindow.class);
		onEdt(() -> ((JTextField) field(window, "txtGroupName")).setText(name));
		drop(field(window, "tableMembers"), members);
		ok(window);
		waitFor(() -> !window.isShowing(), 10000);
		return window.getDataObject();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	void userWithAGroupAndACredentialsMailAndNoSecondUserOfTheSameName() throws Exception {
		DataObject group = createGroup("UR Editors");
		createUser("ur_erik", "Erik First", "pw1");

		// A second user with the name just taken, and a group membership, to check that the
		// refused save leaves the window and its input intact.
		nodeAction(folderOf("", Repository.DATA_TYPE_ID_USER), NodeManager.NODE_TYPE_FOLDER, "add_user");
		UserWindow window = newWindow(UserWindow.class);
		fillUser(window, "ur_erik", "Erik Second", "pw2");
		drop(field(window, "tableMemberOf"), group);
		ok(window);
		// Two messages have to be acknowledged in this order: the duplicate user name, then the
		// localized notice that nothing was saved.
		answer("The user name 'ur_erik' exists already", "OK");
		answer(ApplicationEngine.getLocalText("DATA_NOT_SAVED"), "OK");
		assertTrue(window.isShowing() && window.isNewData(), "the window stays open with the new user");

		// Only the name and address change; the password pw2 and the dropped group are still in
		// the window and must survive into the saved user.
		onEdt(() -> {
			((JTextField) field(window, "txtUserName")).setText("ur_frida");
			((JTextField) field(window, "txtEmailAddress")).setText("ur_frida@example.org");
		});
		// Credentials are sent while the user is still unsaved, so the mail carries what is typed
		// in the window.
		click(window, "Send credentials");
		answer("An e-mail with user credentials has been sent to ur_frida@example.org", "OK");
		// The server log holds the mail text, so the address, the new name and the password pw2
		// must all appear in it.
		String log = execute("GetLog", "ServerManager").get(0).getDataField(Repository.TEXT.getName()).getValue();
		assertTrue(log.contains("To: ur_frida@example.org") && log.contains("User: ur_frida") && log.contains("Password: pw2"), log);
		ok(window);
		waitFor(() -> !window.isShowing(), 10000);

		// Reopening reads the saved user back; exactly one group row shows that the membership
		// dropped before the refused save was kept.
		DataObject frida = window.getDataObject();
		UserWindow reopened = openWindow(UserWindow.class, frida);
		DataFieldTable memberOf = field(reopened, "tableMemberOf");
		assertEquals(1, onEdt(() -> memberOf.getRows().size()));
		assertEquals("UR Editors", onEdt(() -> memberOf.getRows().get(0).getDataField(Repository.GROUP_NAME.getName()).getValue()));
		click(reopened, ApplicationEngine.getLocalText("BTN_CANCEL"));
	}

	@Test
	void groupNeedsANameAndKeepsItsMembers() throws Exception {
		DataObject ida = createUser("ur_ida", "Ida Member", "pw");
		DataObject jon = createUser("ur_jon", "Jon Member", "pw");

		nodeAction(folderOf("", Repository.DATA_TYPE_ID_GROUP), NodeManager.NODE_TYPE_FOLDER, "add_group");
		GroupWindow window = newWindow(GroupWindow.class);
		// Only a description is entered, so the window has everything except the group name.
		onEdt(() -> ((JTextField) field(window, "txtDescription")).setText("no name yet"));
		drop(field(window, "tableMembers"), ida, jon);
		// Read inside onEdt because the window may change the button's state when the text
		// changes.
		assertFalse(onEdt(() -> window.btnOk.isEnabled()), "a group without a name cannot be saved");
		onEdt(() -> ((JTextField) field(window, "txtGroupName")).setText("UR Reviewers"));
		ok(window);
		waitFor(() -> !window.isShowing(), 10000);

		GroupWindow reopened = openWindow(GroupWindow.class, window.getDataObject());
		DataFieldTable members = field(reopened, "tableMembers");
		assertEquals(2, onEdt(() -> members.getRows().size()));
		// The "remove" command acts on the selected row, so the row is selected first; of two
		// members one should be left.
		onEdt(() -> {
			members.setRowSelected(0);
			members.actionPerformed(new ActionEvent(members, 0, "remove"));
		});
		ok(reopened);
		waitFor(() -> !reopened.isShowing(), 10000);
		// Asking the server directly proves the removal reached the stored relations and not just
		// the table.
		List<MapleDataset> rows = execute("GET ", "UserGroupRelation", Repository.GROUP_ID.getName(), window.getDataObject().getDataId());
		assertEquals(1, rows.size());
	}

	@Test
	void domainWithAccessRightsNamesItsUsersWhenItExpands() throws Exception {
		DataObject kim = createUser("ur_kim", "Kim Domain", "pw");
		nodeAction(folderOf("", Repository.DATA_TYPE_ID_DOMAIN), NodeManager.NODE_TYPE_FOLDER, "add_domain");
		DomainWindow window = newWindow(DomainWindow.class);
		onEdt(() -> ((JTextField) field(window, "txtDomainName")).setText("UR Domain"));
		AccessRightsView rights = field(window, "viewAccessRights");
		// The access rights table sits inside the view, so field is applied to the view and not to
		// the window.
		drop(field(rights, "tableAccessRights"), kim);
		ok(window);
		waitFor(() -> !window.isShowing(), 10000);
		DataObject domain = window.getDataObject();

		// the access rights tab shows them again, and expanding the domain finds its users
		DomainWindow reopened = openWindow(DomainWindow.class, domain);
		DataFieldTable table = field(field(reopened, "viewAccessRights"), "tableAccessRights");
		assertEquals("Kim Domain", onEdt(() -> table.getRows().get(0).getDataField(Repository.DATA_NAME.getName()).getValue()));
		click(reopened, ApplicationEngine.getLocalText("BTN_CANCEL"));
		// The domain node's nodeWillExpand is called directly with the tree's node for the domain;
		// that is what fills DomainManager's user list read below.
		onEdt(() -> NodeManager.getNodeItem(NodeManager.NODE_TYPE_DOMAIN).nodeWillExpand(ApplicationEngine.getDesktop().getTreeView().getNodeData(domain.getDataId())));
		List<String> users = new ArrayList<>();
		for (DomainUser user : DomainManager.getDomain(domain.getDataId()).getDomainUsers())
			users.add(user.userId);
		// The list must hold both Kim, given rights here, and the root admin user, which this test
		// never adds.
		assertTrue(users.contains(kim.getDataId()) && users.contains(Repository.ROOT_ADMIN_USER_ID), users.toString());
	}

	@Test
	void projectMembershipAndAccessRightsDecideWhatTheUserSeesInItsOwnClient() throws Exception {
		DataObject lea = createUser("ur_lea", "Lea Nonroot", "leapw");
		DataObject group = createGroup("UR Translators", lea);
		DataObject member = createProject("UR Member Project", "English\u00a4en\u00a4US\u00a4true", "German\u00a4de\u00a4DE\u00a4false");
		DataObject other = createProject("UR Other Project", "English\u00a4en\u00a4US\u00a4true");
		// The project must finish loading before its window and its Build Generators folder can be
		// used.
		waitFor(() -> ProjectManager.isProjectLoaded(member.getDataId()), 20000);

		// The group becomes a project member; its rights come with it, without delete
		ProjectWindow window = openWindow(ProjectWindow.class, member);
		ProjectRelationsView relations = field(window, "viewProjectRelations");
		// Dropping the group on the project relations makes it a member, and its rights row
		// appears in the access rights tab without a save, as the count of 1 shows.
		drop(field(relations, "tblProjectRelations"), group);
		DataFieldTable rights = field(field(window, "viewAccessRights"), "tableAccessRights");
		assertEquals(1, onEdt(() -> rights.getRows().size()));
		// Row 0 is the group's row; only delete is turned off, which the other client later
		// reports as "true true true false".
		onEdt(() -> rights.setValue(Repository.SEC_DELETE, 0, "false"));
		ok(window);
		waitFor(() -> !window.isShowing(), 10000);

		// Lea herself may not see the build generators folder
		DataObject generators = findObject(member.getDataId(), Repository.DATA_TYPE_ID_FOLDER, "Build Generators");
		FolderWindow folderWindow = openWindow(FolderWindow.class, generators);
		DataFieldTable folderRights = field(field(folderWindow, "viewAccessRights"), "tableAccessRights");
		// Lea is added beside the group's inherited row, so her row is looked up by data id
		// instead of taken by position.
		drop(folderRights, lea);
		// the group's rights show as inherited from the project
		assertEquals("true", onEdt(() -> folderRights.getRows().get(0).getDataField(Repository.SEC_INHERITED.getName()).getValue()));
		// Turning off view for Lea alone on this folder is what makes her client report the folder
		// as not viewable.
		onEdt(() -> folderRights.setValue(Repository.SEC_VIEW, folderRights.getRowsWithValueInColumn(Repository.DATA_ID, lea.getDataId())[0], "false"));
		ok(folderWindow);
		waitFor(() -> !folderWindow.isShowing(), 10000);

		// the group window lists the project it is a member of
		GroupWindow groupWindow = openWindow(GroupWindow.class, group);
		DataFieldTable projects = field(field(groupWindow, "viewProjectRelations"), "tblProjectRelations");
		assertEquals("UR Member Project", onEdt(() -> projects.getRows().get(0).getDataField(Repository.DATA_NAME.getName()).getValue()));
		click(groupWindow, ApplicationEngine.getLocalText("BTN_CANCEL"));

		// The three ids are checked in Lea's own client: the member project, the restricted folder
		// and the project she does not belong to.
		String output = runNonRootClient("ur_lea", "leapw", member.getDataId(), generators.getDataId(), other.getDataId());
		assertTrue(output.contains("ROOT [UR Member Project]"), output);
		// The format is "RIGHTS id view edit add delete"; view, edit and add come from the group's
		// membership, delete was turned off above.
		assertTrue(output.contains("RIGHTS " + member.getDataId() + " true true true false"), output);
		assertTrue(output.contains("RIGHTS " + generators.getDataId() + " false"), output);
		// For an object the other client has not loaded it prints "false (not loaded)", which also
		// contains " false", so this passes whether the other project is hidden or never loaded.
		assertTrue(output.contains("RIGHTS " + other.getDataId() + " false"), output);
		// The exact bracketed list fixes the project's children and their order as Lea's tree
		// shows them.
		assertTrue(output.contains("CHILDREN [Audio Module, Build Module, Content Module, Dialogue Module, General Module, Text Module]"), output);
	}

	@Test
	void userWindowRemovesAProjectMembershipOfTheUser() throws Exception {
		DataObject mona = createUser("ur_mona", "Mona Member", "pw");
		DataObject project = createProject("UR Mona Project", "English\u00a4en\u00a4US\u00a4true");
		waitFor(() -> ProjectManager.isProjectLoaded(project.getDataId()), 20000);
		ProjectWindow window = openWindow(ProjectWindow.class, project);
		drop(field(field(window, "viewProjectRelations"), "tblProjectRelations"), mona);
		ok(window);
		waitFor(() -> !window.isShowing(), 10000);
		// Pairs of field name and value used as the where clause for GetProjectsForUserOrGroup,
		// before and after the change.
		String[] where = { Repository.DATA_ID.getName(), mona.getDataId(), Repository.DATA_TYPE_ID.getName(), "1" };
		assertEquals(1, execute("GetProjectsForUserOrGroup", "ProjectRelation", where).size());

		UserWindow userWindow = openWindow(UserWindow.class, mona);
		DataFieldTable projects = field(field(userWindow, "viewProjectRelations"), "tblProjectRelations");
		assertEquals("UR Mona Project", onEdt(() -> projects.getRows().get(0).getDataField(Repository.DATA_NAME.getName()).getValue()));
		// The membership made from the project side is removed here from the user side; the server
		// count dropping from 1 to 0 shows both windows write the same relation.
		onEdt(() -> {
			projects.setRowSelected(0);
			projects.actionPerformed(new ActionEvent(projects, 0, "remove"));
		});
		ok(userWindow);
		waitFor(() -> !userWindow.isShowing(), 10000);
		assertEquals(0, execute("GetProjectsForUserOrGroup", "ProjectRelation", where).size());
	}

	@Test
	void serverConnectionIsAddedFromTheServersNodeAndEdited() throws Exception {
		// The host server is the object the new connection should hang under, as the parent id
		// check below confirms.
		DataObject host = DataController.getDataObject(ApplicationEngine.getHostServerId());
		NodeData servers = findNode(NodeManager.NODE_TYPE_SERVERS);
		// The servers node is selected first and the action is sent with the host object as its
		// source, so add_server has its context.
		onEdt(() -> ApplicationEngine.getDesktop().getTreeView().selectNode(servers, true, false));
		later(() -> ((ActionListener) NodeManager.getNodeItem(NodeManager.NODE_TYPE_SERVERS)).actionPerformed(new ActionEvent(host, 0, "add_server")));
		ServerWindow window = newWindow(ServerWindow.class);
		onEdt(() -> {
			((JTextField) field(window, "txtServerName")).setText("127.0.0.1");
			((JTextField) field(window, "txtPort")).setText("5999");
			((JTextField) field(window, "txtDescription")).setText("UR Second Server");
			return null;
		});
		ok(window);
		waitFor(() -> !window.isShowing(), 10000);
		DataObject server = window.getDataObject();
		assertEquals(ApplicationEngine.getHostServerId(), server.getParentDataId());

		nodeAction(server, NodeManager.NODE_TYPE_SERVER, "edit_server");
		// The edit window is told apart from any leftover new-server window by isNewData being
		// false.
		ServerWindow edit = (ServerWindow) waitForWindow(w -> w instanceof ServerWindow && !((ServerWindow) w).isNewData(), 10000);
		onEdt(() -> ((JTextField) field(edit, "txtPort")).setText("6001"));
		ok(edit);
		waitFor(() -> !edit.isShowing(), 10000);
		// Every row is scanned and the flag is ORed, so it ends true if any row has the server's
		// id together with port 6001.
		boolean listed = false;
		for (MapleDataset row : execute("GetAllServers", "Server"))
			listed |= server.getDataId().equals(row.getDataField(Repository.SERVER_ID.getName()).getValue())
					&& "6001".equals(row.getDataField(Repository.SERVER_PORT.getName()).getValue());
		assertTrue(listed, "GetAllServers lists the edited server");
	}

	// ------------------------------------------------------------------ a client of its own

	/** Runs NonRootClient in its own JVM against this test's server and gives its output. */
	static String runNonRootClient(String user, String password, String... ids) throws Exception {
		// A new temporary directory under the base dir holds the client's home, so each run starts
		// without earlier settings; the logs folder exists before the client starts.
		File home = new File(Files.createTempDirectory(getBaseDir().toPath(), "nonroot").toFile(), "home");
		new File(home, "TextBridge/logs").mkdirs();
		writeConfig(home, ApplicationEngine.PRODUCTION_MODE, getPort());
		// The ids reach the other JVM as one comma-separated system property, which NonRootClient
		// splits again.
		Run run = launch(home, new File(System.getProperty("user.dir")), Collections.emptyMap(), Arrays.asList("-Dcheck.ids=" + String.join(",", ids)),
				NonRootClient.class, "-dev-env", "-noskin", "-u", user, "-p", password);
		// A nonzero exit or a timeout fails with the child's output as the message, which shows
		// how far it got.
		assertEquals(0, run.waitFor(90), run.output());
		return run.output();
	}

	/**
	 * The client started as its users start it (ClientRunner plays its user); once logged in it
	 * prints the projects at the top of its tree ("ROOT [...]"), the rights of the objects in
	 * -Dcheck.ids ("RIGHTS id view edit add delete"), expands the first project and prints what the
	 * tree shows under it ("CHILDREN [...]"), then ends.
	 */
	public static final class NonRootClient {
		/**
		 * ClientRunner logs in with the given arguments and then calls the lambda.
		 */
		public static void main(String[] args) throws Exception {
			ClientRunner.run(args, () -> {
				DefaultMutableTreeNode root = onEdt(() -> (DefaultMutableTreeNode) ApplicationEngine.getDesktop().getTreeView().getTreeModel().getRoot());
				System.out.println("ROOT " + onEdt(() -> childNames(root)));
				// The first child of the tree root is taken as the project; for Lea it is the one
				// project she is a member of.
				DefaultMutableTreeNode project = (DefaultMutableTreeNode) root.getChildAt(0);
				String projectId = ((NodeData) project.getUserObject()).getDataId();
				onEdt(() -> ApplicationEngine.getDesktop().getTreeView().getTree().expandPath(new TreePath(project.getPath())));
				// One child may show while the project is still loading, so this waits for the
				// load and for more than one child, up to 40 seconds; the short sleep after lets
				// the remaining children be added.
				waitFor(() -> DataController.isProjectLoaded(projectId) && project.getChildCount() > 1, 40000);
				Thread.sleep(500);
				System.out.println("CHILDREN " + onEdt(() -> childNames(project)));
				for (String id : System.getProperty("check.ids").split(",")) {
					DataObject o = DataController.getDataObject(id);
					System.out.println("RIGHTS " + id + (o == null ? " false (not loaded)" : " " + o.getAccessRights().getViewRight() + " "
							+ o.getAccessRights().getEditRight() + " " + o.getAccessRights().getAddRight() + " " + o.getAccessRights().getDeleteRight()));
				}
				// Output is flushed before halt, since halt stops the JVM at once and skips
				// shutdown hooks, so unflushed lines would be lost; exit code 0 is what
				// runNonRootClient checks for.
				System.out.flush();
				Runtime.getRuntime().halt(0);
			});
		}

		/**
		 * Node names in tree order, so the CHILDREN line can be compared as an exact list.
		 */
		static List<String> childNames(DefaultMutableTreeNode node) {
			List<String> names = new ArrayList<>();
			for (int i = 0; i < node.getChildCount(); i++)
				names.add(((NodeData) ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject()).getNodeName());
			return names;
		}
	}
}
