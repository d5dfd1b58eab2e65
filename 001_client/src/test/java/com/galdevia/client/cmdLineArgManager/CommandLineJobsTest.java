/*
 * Runs the client's command line jobs as separate JVMs through ClientSession.launch and judges
 * each by its exit code and captured output. Every client gets its own home folder below base,
 * whose config points at a single Daemon process that startServer launches on a free port for the
 * whole class. Tests that need a project and a build generator first call seed, which runs
 * CliClientRunner once with cli.seed and then records buildOutput, so later callers skip the
 * seeding. The build tests read the files the generator wrote below base/build.
 */
package com.galdevia.client.cmdLineArgManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.ClientSession;
import com.galdevia.maple.Daemon;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;

/**
 * Command line jobs, each run as its user runs it: the client in its own process, against a
 * stand-in server started alone (a second root login there must not meet the test JVM's client).
 */
class CommandLineJobsTest {
	/**
	 * namedProjectIsOpenedAtStart passes this name in lower case on the command line and still
	 * expects this exact name to be reported as loaded.
	 */
	private static final String PROJECT = "CLI Project";
	private static final String GENERATOR = "CLI Build";

	/**
	 * Temporary root shared by the server folder, every client home, the message files and the
	 * build output.
	 */
	private static File base;
	private static int port;
	private static ClientSession.Run server;
	/**
	 * Stays null until a seed run has succeeded, so it doubles as the "already seeded" flag read
	 * by seed.
	 */
	private static File buildOutput;

	@BeforeAll
	static void startServer() throws Exception {
		// A fresh temporary folder per test class run keeps homes and build files of earlier runs
		// out of the assertions.
		base = Files.createTempDirectory("cli-jobs").toFile();
		port = ClientSession.freePort();
		File serverDir = new File(base, "server");
		serverDir.mkdirs();
		// The Daemon gets the port as its only argument and runs with the server folder as both
		// home and working directory.
		server = ClientSession.launch(serverDir, serverDir, Collections.emptyMap(), Collections.emptyList(), Daemon.class, Integer.toString(port));
		// Polls for up to 30000 ms until a TCP connect to the port succeeds; any exception counts
		// as not ready yet, and try-with-resources closes each probe socket at once.
		ClientSession.waitFor(() -> {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		}, 30000);
	}

	@AfterAll
	static void stopServer() throws Exception {
		// The null check covers a startServer that failed before launch returned.
		if (server != null)
			server.process.destroy();
	}

	/** A home folder whose config connects to the stand-in started alone. */
	private static File home(String name) throws Exception {
		File home = new File(base, name);
		// Every home gets a config in PRODUCTION_MODE aimed at the shared port, so clients started
		// with only -u/-p still reach the same server.
		ClientSession.writeConfig(home, ApplicationEngine.PRODUCTION_MODE, port);
		return home;
	}

	/** The client in its own JVM and home, started in the module folder, where it finds its texts (loc/). */
	private static ClientSession.Run client(String name, Class<?> main, List<String> properties, String... args) throws Exception {
		return ClientSession.launch(home(name), new File(System.getProperty("user.dir")), Collections.emptyMap(), properties, main, args);
	}

	private static synchronized void seed() throws Exception {
		// synchronized together with this check makes only the first caller seed; a failed seed
		// leaves buildOutput null, so the next test tries again.
		if (buildOutput != null)
			return;
		File output = new File(base, "build");
		// The cli.seed value "CLI Project|CLI Build|<absolute build path>" is split on '|' by
		// CliClientRunner into project, generator and output folder, so the path itself must not
		// contain '|'.
		ClientSession.Run run = client("seed", CliClientRunner.class, Arrays.asList("-Dcli.seed=" + PROJECT + "|" + GENERATOR + "|" + output.getAbsolutePath()),
				"-dev-env", "-noskin", "-u", "root", "-p", "root");
		// waitFor(60) yields the child's exit code; the child's output is the assertion message so
		// a failure shows what the client printed.
		assertEquals(0, run.waitFor(60), run.output());
		assertTrue(run.output().contains("SEEDED"), run.output());
		buildOutput = output;
	}

	@Test
	void messageFileIsExecutedAndItsResultSetPrinted() throws Exception {
		// The message file is a serialized MapleExecution holding one GET statement for
		// SystemLanguage, written as UTF-8 text.
		MapleExecution execution = new MapleExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.GET);
		statement.setObjectName("SystemLanguage");
		File message = new File(base, "languages.xml");
		Files.write(message.toPath(), execution.toString().getBytes(StandardCharsets.UTF_8));

		ClientSession.Run run = client("execute", ClientDesktop.class, Collections.emptyList(), "-e", message.getPath(), "-u", "root", "-p", "root", "-host", "127.0.0.1", "-port",
				Integer.toString(port));
		assertEquals(0, run.waitFor(60), run.output());
		String output = run.output();
		// The whole of stdout, trimmed, must be a single RESULTSET element, so the -e job may
		// print nothing else.
		assertTrue(output.trim().startsWith("<RESULTSET>") && output.trim().endsWith("</RESULTSET>"), output);
		assertTrue(output.contains("<languageName>German</languageName>"), output);
	}

	@Test // The exit codes of a missing file, a file that is no execution, and a refused login
	void messageFileMistakesEndWithTheirExitCodes() throws Exception {
		File broken = new File(base, "broken.xml");
		Files.write(broken.toPath(), "<EXECUTION><GET>".getBytes(StandardCharsets.UTF_8));
		String[] server = { "-host", "127.0.0.1", "-port", Integer.toString(port) };
		// Each row is the expected exit code followed by the job arguments: a file that does not
		// exist, a file holding an unterminated "<EXECUTION><GET>", and that file with a wrong
		// password.
		String[][] cases = { { "3", "-e", new File(base, "missing.xml").getPath(), "-u", "root", "-p", "root" },
				{ "5", "-e", broken.getPath(), "-u", "root", "-p", "root" }, { "1", "-e", broken.getPath(), "-u", "root", "-p", "wrong" } };
		for (String[] c : cases) {
			String[] args = Arrays.copyOf(Arrays.copyOfRange(c, 1, c.length), c.length - 1 + server.length);
			System.arraycopy(server, 0, args, c.length - 1, server.length);
			ClientSession.Run run = client("execute-" + c[0], ClientDesktop.class, Collections.emptyList(), args);
			// The exit code in the row's first element is compared with the one the child ended
			// with.
			assertEquals(Integer.parseInt(c[0]), run.waitFor(60), run.output());
			assertFalse(run.output().contains("<RESULTSET>"), run.output());
		}
	}

	@Test
	void buildGeneratorRunsUnattendedAndTheClientExits() throws Exception {
		seed();
		ClientSession.Run run = client("generator", CliClientRunner.class, Collections.emptyList(), "-dev-env", "-noskin", "-u", "root", "-p", "root", "-project", PROJECT,
				"-b", GENERATOR);
		assertEquals(0, run.waitFor(90), run.output());
		// The seeded template names files strings_<$languageCode$>.txt with lines
		// <$identifierName$>=<$targetLanguageText$>, so the seeded string menu_quit with German
		// "Beenden" must appear as menu_quit=Beenden in strings_de.txt.
		assertTrue(ClientSession.read(new File(buildOutput, "strings_de.txt")).contains("menu_quit=Beenden"), run.output());
		assertTrue(ClientSession.read(new File(buildOutput, "strings_en.txt")).contains("menu_quit=Quit"), run.output());
	}

	@Test // An unknown generator name builds nothing and the client still exits
	void unknownBuildGeneratorBuildsNothing() throws Exception {
		seed();
		// The folder is emptied first because the generator test may already have written files
		// there; listFiles returns null when the folder does not exist yet.
		File[] before = buildOutput.listFiles();
		if (before != null)
			for (File file : before)
				file.delete();
		ClientSession.Run run = client("generator-unknown", CliClientRunner.class, Collections.emptyList(), "-dev-env", "-noskin", "-u", "root", "-p", "root", "-project",
				PROJECT, "-b", "No Such Build");
		assertEquals(0, run.waitFor(90), run.output());
		String[] after = buildOutput.list();
		// list() is null when the folder was never created, which also counts as nothing built.
		assertTrue(after == null || after.length == 0, Arrays.toString(after));
	}

	@Test
	void namedProjectIsOpenedAtStart() throws Exception {
		seed();
		ClientSession.Run run = client("open-project", CliClientRunner.class, Arrays.asList("-Dcli.report=" + PROJECT), "-dev-env", "-noskin", "-u", "root", "-p", "root", "-project",
				PROJECT.toLowerCase());
		assertEquals(0, run.waitFor(60), run.output());
		assertTrue(run.output().contains("LOADED " + PROJECT + ", SELECTED "), run.output());
	}

	@Test
	void stringsFilesAreConvertedToCsvAndTheUpgraderJarIsCleanedUp() throws Exception {
		File home = home("convert");
		File strings = new File(home, "strings");
		strings.mkdirs();
		// The .strings input mixes comment lines, an escaped quote and an unquoted key to exercise
		// the parser.
		Files.write(new File(strings, "Localizable.strings").toPath(),
				"/* Menu */\n/* Class = \"UILabel\"; text = \"Quit\"; ObjectID = \"q-1\"; */\n\"menu_quit\" = \"Quit\";\n\"say\" = \"Say \\\"hi\\\"\";\nplain = \"Bare\";\n".getBytes(StandardCharsets.UTF_8));
		// A file without the .strings ending placed beside it; the assertion below expects no CSV
		// for it.
		Files.write(new File(strings, "notes.txt").toPath(), "\"a\" = \"b\";".getBytes(StandardCharsets.UTF_8));
		File upgrader = new File(home, "client-upgrader.jar");
		// A one-byte file under the upgrader jar's name, for -cleanup to remove.
		Files.write(upgrader.toPath(), new byte[] { 1 });

		ClientSession.Run run = ClientSession.launch(home, home, Collections.emptyMap(), Collections.emptyList(), ClientDesktop.class, "-cleanup",
				"-convert-strings-to-csv", strings.getPath());
		assertEquals(0, run.waitFor(60), run.output());
		// Expected CSV: a header row, CRLF line ends, every value quoted and inner quotes doubled,
		// so Say \"hi\" becomes "Say ""hi""".
		assertEquals("\"identifierName\",\"text\"\r\n\"menu_quit\",\"Quit\"\r\n\"say\",\"Say \"\"hi\"\"\"\r\n\"plain\",\"Bare\"\r\n",
				ClientSession.read(new File(strings, "Localizable.strings.csv")));
		assertFalse(new File(strings, "notes.txt.csv").exists());
		assertFalse(upgrader.exists(), "-cleanup removes the upgrader jar");

		// a path that does not exist converts nothing; the client still ends
		run = ClientSession.launch(home, home, Collections.emptyMap(), Collections.emptyList(), ClientDesktop.class, "-convert-strings-to-csv",
				new File(home, "missing").getPath());
		assertEquals(0, run.waitFor(60), run.output());
		assertTrue(run.output().contains("Failed to convert the file"), run.output());
	}
}
