/*
 * Opens the API test console from the desktop, sends a GetUserSessions message under a chosen
 * header Id, saves it as a .msg file, clears the console and opens the file again. Each step goes
 * through the console's buttons and file chooser, and its text fields are read on the event
 * thread.
 */
package com.galdevia.client.apiTestConsole;

import static com.galdevia.client.AdminTestSupport.*;
import static com.galdevia.client.ClientSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTextArea;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientSession;

/** The API test console: a typed message is sent, saved as a .msg file and opened again. */
class ApiTestConsoleJobsTest {

	private static final String MESSAGE = "<EXECUTION secId=\"<$SecId$>\" client=\"AppClient\" version=\"<$ClientVersion$>\">"
			+ "<TASK name=\"GetUserSessions\"><OBJECT name=\"ServerManager\"/></TASK></EXECUTION>";

	@BeforeAll
	static void startClient() throws Exception {
		ClientSession.start();
	}

	@Test
	void typedMessageIsSentAndSavedAndOpenedAgain() throws Exception {
		later(() -> ApplicationEngine.getDesktop().actionPerformed(new ActionEvent(this, 0, "api_test_console")));
		ApiTestConsole console = (ApiTestConsole) waitForWindow(w -> w instanceof ApiTestConsole, 10000);
		JTextPane header = field(console, "txtMapleHeader");
		JTextPane message = field(console, "txtMessage");
		JTextArea result = field(console, "txtResult");
		onEdt(() -> {
			// The empty Id line of the header is replaced, with multiline mode letting ^ and $
			// match that one line, so the reply and the saved file can both be recognised by
			// console-request.
			header.setText(header.getText().replaceFirst("(?m)^Id: *$", "Id: console-request"));
			message.setText(MESSAGE);
		});
		click(console, "Send");
		waitFor(() -> result.getText().contains("</EXECUTION>"), 10000);
		String reply = onEdt(() -> result.getText());
		assertTrue(reply.contains("Id: console-request") && reply.contains("committed=\"true\""), reply);
		// GetUserSessions answers with the sessions of the logged-in user, so that user's id must
		// appear as a dataId.
		assertTrue(reply.contains("<dataId>" + ApplicationEngine.getLoggedInUserId() + "</dataId>"), "the sessions of the logged in user: " + reply);

		File file = new File(getBaseDir(), "console-request");
		click(console, "Save As...");
		chooseFile(file, null);
		// The chooser got the name without extension; the saved file has .msg added.
		File saved = new File(getBaseDir(), "console-request.msg");
		waitFor(saved::isFile, 10000);
		String contents = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		// A saved file holds the header, a blank line made of two CRLFs, then the message.
		assertTrue(contents.contains("Id: console-request") && contents.endsWith("\r\n\r\n" + MESSAGE), contents);

		onEdt(() -> {
			message.setText("");
			header.setText("");
		});
		click(console, "Clear");
		waitFor(() -> result.getText().isEmpty(), 5000);
		click(console, "Open...");
		chooseFile(saved, null);
		waitFor(() -> MESSAGE.equals(message.getText()), 10000);
		assertTrue(onEdt(() -> header.getText().contains("Id: console-request")));

		// a file without the blank line after the header is not taken, and Save still writes the opened message's file
		File plain = new File(getBaseDir(), "console-plain.msg");
		// This file has no blank line after a header, so Open leaves the console on the message
		// opened before, and Save writes that earlier file again.
		Files.write(plain.toPath(), "no header".getBytes(StandardCharsets.UTF_8));
		click(console, "Open...");
		chooseFile(plain, null);
		click(console, "Save");
		// The empty event-thread task lets the queued Open and Save finish before the files are
		// read.
		onEdt(() -> {
		});
		assertEquals("no header", new String(Files.readAllBytes(plain.toPath()), StandardCharsets.UTF_8));
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).endsWith("\r\n\r\n" + MESSAGE));
		click(console, "Close");
		waitFor(() -> !console.isShowing(), 5000);
	}
}
