package com.galdevia.client;

import static com.galdevia.client.ClientSession.*;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;

/** Test support for the user, rights and server administration jobs (helpers only). */
public final class AdminTestSupport {
	private AdminTestSupport() {
	}

	/** A node of the system tree with that node type, the login server's one (its data id) if there are several. */
	public static NodeData findNode(Byte nodeType) throws Exception {
		return onEdt(() -> {
			NodeData found = null;
			Enumeration<?> nodes = ((DefaultMutableTreeNode) ApplicationEngine.getDesktop().getTreeView().getTreeModel().getRoot()).depthFirstEnumeration();
			while (nodes.hasMoreElements()) {
				NodeData nodeData = (NodeData) ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
				if (nodeData != null && nodeType.equals(nodeData.getNodeType())
						&& (found == null || ApplicationEngine.getHostServerId().equals(nodeData.getDataId())))
					found = nodeData;
			}
			return found;
		});
	}

	/** Selects the tree node of that type (as a click does) and waits for the view of that type in the main window. */
	public static <V extends Component> V selectNodeAndWaitForView(Byte nodeType, Class<V> viewType) throws Exception {
		NodeData nodeData = findNode(nodeType);
		assertNotNull(nodeData, "no tree node of type " + nodeType);
		onEdt(() -> ApplicationEngine.getDesktop().getTreeView().selectNode(nodeData, true, false));
		waitFor(() -> find(ApplicationEngine.getDesktop(), viewType, v -> v.isShowing()) != null, 10000);
		return find(ApplicationEngine.getDesktop(), viewType, v -> v.isShowing());
	}

	/** The datasets of the first resultset of one TASK (where: name/value pairs) on the login server's main connection. */
	public static List<MapleDataset> execute(String task, String object, String... where) throws Exception {
		return onEdt(() -> {
			ServerConnection connection = ApplicationEngine.getServerConnection(ApplicationEngine.getHostServerId()).getConection();
			MapleExecution execution = connection.createExecution();
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(task.startsWith("GET ") ? MapleStatement.StatementTypes.GET : MapleStatement.StatementTypes.TASK);
			if (!task.startsWith("GET "))
				statement.setTaskName(task);
			statement.setObjectName(object);
			statement.setObjectFields(null);
			if (where.length == 0)
				statement.setWhereFields(null);
			for (int i = 0; i + 1 < where.length; i += 2)
				statement.createWhereField(where[i], where[i + 1]);
			assertTrue(connection.executeStatement(execution), task + " failed");
			return execution.firstResultset().getDatasets();
		});
	}
}
