/*
 * Sends one request and its reply over a loopback socket, once with both header flags set to
 * "true" and once with "false". The client thread uses MapleProtocolConnection to send a task
 * statement and wait for the answer with the same message id; a CompletableFuture on another
 * thread accepts the socket, reads the request with its own MapleProtocol, fills a resultset for
 * each statement and replies. The server side returns a string of what it saw, so one assertEquals
 * checks the statement, the header flags and the destination, while the client checks the reply's
 * flags and parsed dataset.
 */
package com.galdevia.maple.connection.mapleProtocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galdevia.maple.connection.MapleProtocolConnection;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class MapleProtocolTest {

	/**
	 * The server side reads this back from the request header and puts it at the end of its
	 * summary string.
	 */
	private static final String DESTINATION = "com.galdevia.server.Connector";

	/**
	 * One request and its reply over loopback: the client side goes through MapleProtocolConnection
	 * as ServerConnection.executeStatement does, the server side answers on its own MapleProtocol.
	 * "true" is the encrypted+compressed state a fresh client protocol starts in; "false" is the
	 * plain state MapleClient sets.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "true", "false" })
	@Timeout(value = 30, unit = TimeUnit.SECONDS)
	void executionWithStatementAndResultsetCrossesTheSocketBothWays(String flags) throws Exception {
		// Port 0 takes a free port and backlog 1 is enough for the single client; the socket is
		// bound before the server task starts, so connecting cannot come too early.
		try (ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<String> served = CompletableFuture.supplyAsync(() -> serveOneRequest(serverSocket, flags));

			MapleProtocolConnection connection = new MapleProtocolConnection("127.0.0.1", serverSocket.getLocalPort(), DESTINATION, false, null);
			connection.setConnectionTimeOut(20000);
			assertTrue(connection.connect());
			// The flags are set on the client's protocol after connect, before send, so they apply
			// to the request headers; both take the parameter value.
			connection.getMapleProtocol().setHeaderMessageEncrypted(flags);
			connection.getMapleProtocol().setHeaderMessageCompressed(flags);

			MapleExecution execution = new MapleExecution("ADADADAD-ADAD-ADAD-ADAD-ADADADADADAD");
			execution.setClient("AppClient");
			execution.setVersion("2.14.143");
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.TASK);
			statement.setTaskName("GetVersionNumber");
			statement.setObjectName("ClientUpgrader");
			// The non-ASCII letters in the where value check that the text passes both ways
			// unchanged, including through the encrypted and compressed path.
			statement.createWhereField("userName", "root \u00e5\u00e4\u00f6");

			// The same id is given to send and receive; the server replies with its header id, so
			// receive picks up this reply.
			String messageId = "5D8C4E1A-0000-4000-8000-000000000001";
			assertTrue(connection.send(DESTINATION, execution.toString(), execution.getAttachmentData(), execution.getAttachmentLength(), messageId));
			assertTrue(connection.receive(messageId));

			// For "true" the server must report "TASK GetVersionNumber ClientUpgrader root åäö
			// true/true com.galdevia.server.Connector"; the get waits up to 20 seconds.
			assertEquals("TASK GetVersionNumber ClientUpgrader root \u00e5\u00e4\u00f6 " + flags + "/" + flags + " " + DESTINATION, served.get(20, TimeUnit.SECONDS));
			// These are read after receive, so they show the reply's header, which the server set
			// to the same flags.
			assertEquals(flags, connection.getEncryptionType());
			assertEquals(flags, connection.getMapleProtocol().getHeaderMessageCompressed());

			assertTrue(execution.buildFromXML(connection.getMessage()));
			assertTrue(execution.isCommitted());
			MapleDataset dataset = execution.firstResultset().getFirstDataset();
			assertEquals("Version", dataset.getDataTypeName());
			assertEquals("2.14.143", dataset.getDataField("version").getValue());
			connection.disconnect();
		}
	}

	/** Reads one request, answers every statement with a resultset, replies with the request's flags and Id. */
	private static String serveOneRequest(ServerSocket serverSocket, String flags) {
		try (Socket socket = serverSocket.accept()) {
			MapleProtocol protocol = new MapleProtocol(socket, null, false);
			protocol.connect();
			// On a failed read the summary is replaced by "receive failed", which the comparison
			// then shows.
			if (!protocol.recieveData(null)) {
				return "receive failed";
			}
			String seen = protocol.getHeaderMessageEncrypted() + "/" + protocol.getHeaderMessageCompressed() + " " + protocol.getHeaderDestination();

			MapleExecution execution = new MapleExecution();
			execution.buildFromXML(protocol.getMessage());
			MapleStatement statement = execution.firstStatement();
			String request = statement.getStatementType() + " " + statement.getTaskName() + " " + statement.getObjectName() + " "
					+ statement.getWhereField("userName").getValue();
			// Starting from the first statement, each statement gets a Version resultset, even
			// though the request carries one.
			for (; statement != null; statement = execution.nextStatement()) {
				statement.createResultset().createDataset("Version").createDataField("version", "2.14.143");
			}
			execution.setCommitted(true);

			// The request's attachment is cleared so it is not sent back with the reply.
			protocol.clearAttachment();
			protocol.setHeaderMessageEncrypted(flags);
			protocol.setHeaderMessageCompressed(flags);
			protocol.setMessage(execution.toString(true), "UTF8");
			// Replying with the request's header id lets the client's receive match it.
			if (!protocol.sendData(protocol.getHeaderId())) {
				return "send failed";
			}
			return request + " " + seen;
		} catch (Exception e) {
			return e.toString();
		}
	}
}
