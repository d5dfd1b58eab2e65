package com.galdevia.client.bootstrapManager;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test support: the main class of the jar that stands for an installed or downloaded client in the
 * start-up tests. When the client relaunches "that client", this writes the JVM options and the
 * arguments it was started with ("options | arguments") to relaunch.txt in the client folder (the
 * folder above lib/), so the test can see what the client started.
 */
public final class RelaunchMarker {
	private RelaunchMarker() {
	}

	public static void main(String[] args) throws Exception {
		File jar = new File(System.getProperty("java.class.path")).getAbsoluteFile();
		String text = String.join(" ", ManagementFactory.getRuntimeMXBean().getInputArguments()) + " | " + String.join(" ", args);
		Files.write(new File(jar.getParentFile().getParentFile(), "relaunch.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
