/*
 * Runs the client in separate JVMs with temp homes to check three start-up paths: relaunching a
 * copied install, downloading and starting the version a server asks for, and ending on a
 * licence-invalid reply. Every relaunched client is a jar built from RelaunchMarker, so a relaunch
 * only writes its JVM options and arguments to relaunch.txt, which waitForRelaunch polls and
 * reads. The licence test answers the client itself over a loopback socket with the client's own
 * message protocol.
 */
package com.galdevia.client.bootstrapManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galdevia.client.ClientDesktop;
import com.galdevia.client.ClientSession;
import com.galdevia.client.cmdLineArgManager.CliClientRunner;
import com.galdevia.maple.connection.mapleProtocol.MapleProtocol;
import com.galdevia.maple.connection.outputter.MapleOutputter;
import com.galdevia.server.common.utilities.StringEncrypter;

/**
 * The gates at start-up, as written: bootstrap relaunch, server version check and client
 * upgrade, licence enforcement. Each client runs in its own process with a temp home; what it
 * relaunches is a jar whose main class (RelaunchMarker) only records how it was started.
 */
class StartupGateJobsTest {
	/**
	 * The client's version, expected in the folder name client-2-14-143 and after -v in the
	 * relaunch arguments.
	 */
	private static final String VERSION = "2.14.143";

	private static File base;
	private static File moduleDir;

	@BeforeAll
	static void folders() throws Exception {
		// Each test works in its own folder under this temp directory; moduleDir is the working
		// directory for launches that run the client from the module.
		base = Files.createTempDirectory("startup-gates").toFile();
		moduleDir = new File(System.getProperty("user.dir"));
	}

	/** A runnable jar with RelaunchMarker as its main class. */
	private static byte[] markerJar() throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, RelaunchMarker.class.getName());
		// The class file is read from the test classpath by its resource path,
		// com/galdevia/client/bootstrapManager/RelaunchMarker.class, and stored in the jar under
		// that same name.
		String entry = RelaunchMarker.class.getName().replace('.', '/') + ".class";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes, manifest); InputStream in = RelaunchMarker.class.getResourceAsStream("/" + entry)) {
			jar.putNextEntry(new JarEntry(entry));
			in.transferTo(jar);
		}
		return bytes.toByteArray();
	}

	/** JAVA_TOOL_OPTIONS reaches the JVMs the client starts itself, so they use the temp home too. */
	private static Map<String, String> tempHomeFor(File home) {
		return Collections.singletonMap("JAVA_TOOL_OPTIONS", "-Duser.home=" + home.getAbsolutePath());
	}

	private static String waitForRelaunch(File clientFolder) throws Exception {
		File marker = new File(clientFolder, "relaunch.txt");
		// The relaunched JVM writes the marker on its own, after the client it came from has
		// ended, so the file is polled for up to 30 seconds until it is non-empty.
		ClientSession.waitFor(() -> marker.length() > 0, 30000);
		return ClientSession.read(marker);
	}

	@Test
	void startWithoutDevEnvCopiesTheClientToTheHomeFolderAndRelaunchesIt() throws Exception {
		File install = new File(base, "relaunch/install");
		File home = new File(base, "relaunch/home");
		new File(install, "lib").mkdirs();
		new File(install, "loc").mkdirs();
		// The install folder holds the marker jar as lib/galdevia.jar plus a loc file whose copy
		// shows the install was copied.
		Files.write(new File(install, "lib/galdevia.jar").toPath(), markerJar());
		Files.write(new File(install, "loc/texts.txt").toPath(), "texts".getBytes(StandardCharsets.UTF_8));
		ClientSession.writeConfig(home, 0, 1);

		ClientSession.Run run = ClientSession.launch(home, install, tempHomeFor(home), Collections.emptyList(), ClientDesktop.class, "-noskin");
		assertEquals(0, run.waitFor(60), run.output());
		// Dots in the version become dashes in the folder name: 2.14.143 gives client-2-14-143.
		File installed = new File(home, "GaldeVia/client-" + VERSION.replace('.', '-'));
		assertTrue(new File(installed, "loc/texts.txt").isFile(), "the install folder is copied to the home folder");
		String config = ClientSession.read(new File(home, "GaldeVia/cfg/config.xml"));
		assertTrue(config.contains("<install_dir>" + install.getAbsolutePath() + File.separator + "</install_dir>"), config);
		String relaunch = waitForRelaunch(installed);
		// The relaunch keeps -noskin and adds the bootstrap flags, the version and -m 2048.
		assertTrue(relaunch.endsWith("| -noskin --bootstrap --bootstrap-startup -v " + VERSION + " -m 2048"), relaunch);

		// that client, started with --bootstrap, starts the installed client with its memory and ends
		new File(installed, "relaunch.txt").delete();
		run = ClientSession.launch(home, install, tempHomeFor(home), Collections.emptyList(), ClientDesktop.class, "-noskin", "--bootstrap",
				"--bootstrap-startup", "-v", VERSION, "-m", "300", "-u", "root");
		assertEquals(0, run.waitFor(60), run.output());
		relaunch = waitForRelaunch(installed);
		// -m 300 becomes -Xms256m -Xmx300m, and the arguments passed on drop --bootstrap, -v and
		// -m, keep -noskin and -u root, and start with -bootstrap-startup.
		assertTrue(relaunch.contains("-Xms256m -Xmx300m") && relaunch.endsWith("| -bootstrap-startup -noskin -u root"), relaunch);
	}

	@Test
	void serverAskingForAnotherVersionMakesTheClientDownloadAndStartIt() throws Exception {
		File home = new File(base, "upgrade/home");
		File upgrade = new File(base, "upgrade/upgrade");
		upgrade.mkdirs();
		// The upgrade package is a zip holding client.ver with the wanted version and the marker
		// jar as lib/galdevia.jar.
		try (OutputStream out = Files.newOutputStream(new File(upgrade, "client_upgrade_package.bin").toPath());
				ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("client.ver"));
			zip.write("2.14.150".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("lib/galdevia.jar"));
			zip.write(markerJar());
		}
		int port = ClientSession.freePort();
		ClientSession.writeConfig(home, 2, port);

		// the client's own stand-in server (local mode) asks for 2.14.150 and serves the package
		ClientSession.Run run = ClientSession.launch(home, moduleDir, tempHomeFor(home),
				Arrays.asList("-Dmaple.clientVersion=2.14.150", "-Dmaple.upgradeFolder=" + upgrade.getAbsolutePath()), CliClientRunner.class,
				"-dev-env", "-noskin", "-u", "root", "-p", "root");
		assertEquals(0, run.waitFor(60), run.output());
		// The client never reaches its main window: it downloads the package into client-2-14-150
		// and relaunches from there.
		assertFalse(run.output().contains("MAIN WINDOW"), run.output());
		File downloaded = new File(home, "GaldeVia/client-2-14-150");
		assertTrue(new File(downloaded, "lib/galdevia.jar").isFile(), run.output());
		String relaunch = waitForRelaunch(downloaded);
		// The expected -uenc value is root encrypted here with StringEncrypter; the -penc value is
		// not compared.
		String user = new StringEncrypter("ENCRYPTION_PASSPHRASE").encrypt("root");
		assertTrue(relaunch.contains("| -noskin --bootstrap --bootstrap-version -uenc " + user + " -penc "), relaunch);
		// The relaunch also carries the server's host and port, so the downloaded client goes back
		// to the same server, and -delay 2.
		assertTrue(relaunch.endsWith(" -v 2.14.150 -m 2048 -host 127.0.0.1 -port " + port + " -delay 2"), relaunch);
	}

	@Test
	void licenceInvalidReplyEndsTheClientWithExitCode110() throws Exception {
		File home = new File(base, "licence/home");
		// Port 0 lets the system pick a free loopback port, which is then written into the
		// client's config.
		try (ServerSocket licenceServer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			Thread accept = new Thread(() -> {
				while (!licenceServer.isClosed()) {
					try {
						Socket socket = licenceServer.accept();
						// Each connection gets its own daemon thread, so the accept loop keeps
						// taking new ones and no session thread keeps the JVM alive.
						Thread session = new Thread(() -> answerLicenceInvalid(socket));
						session.setDaemon(true);
						session.start();
					} catch (Exception e) {
						// accept fails once try-with-resources closes the server socket, which
						// ends the loop.
						return;
					}
				}
			});
			accept.setDaemon(true);
			accept.start();
			ClientSession.writeConfig(home, 0, licenceServer.getLocalPort());

			ClientSession.Run run = ClientSession.launch(home, moduleDir, Collections.emptyMap(), Collections.emptyList(), CliClientRunner.class,
					"-dev-env", "-noskin", "-u", "root", "-p", "root");
			assertEquals(110, run.waitFor(60), run.output());
			assertTrue(run.output().contains("MESSAGE Information: Your License has expired! Please apply for a new one."), run.output());
			assertFalse(run.output().contains("MAIN WINDOW"), run.output());
		}
	}

	/** A server that answers every request with the body <LICENSE_INVALID/>, framed by the client's own protocol. */
	private static void answerLicenceInvalid(Socket socket) {
		MapleProtocol protocol = new MapleProtocol(socket, new MapleOutputter(), false);
		protocol.connect();
		protocol.setDefaultSocketTimeOut(0);
		// Each request is answered under the header id it came with, unencrypted and uncompressed,
		// until a receive or a send fails; then the connection is closed.
		while (protocol.recieveData(true, null, 0, true)) {
			String id = protocol.getHeaderId();
			// Any attachment from the request is cleared so the reply carries only the licence
			// body.
			protocol.clearAttachment();
			protocol.setHeaderMessageEncrypted("false");
			protocol.setHeaderMessageCompressed("false");
			protocol.setMessage("<LICENSE_INVALID/>", "UTF8");
			if (!protocol.sendData(id))
				break;
		}
		protocol.disconnect();
	}
}
