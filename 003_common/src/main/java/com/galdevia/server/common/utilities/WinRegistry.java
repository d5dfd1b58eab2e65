/*
 * Maps hive names to the two HKEY constants and reads REG_SZ values by running the reg command and
 * scanning the lines it prints. getStringAsHKEY turns a name into a constant that readString
 * accepts; readString returns null for any other number without starting a process.
 */
package com.galdevia.server.common.utilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads string values from the Windows registry (through reg.exe).
 */
public class WinRegistry {
	public static final int HKEY_CURRENT_USER = 0x80000001;
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;

	/**
	 * Returns HKEY_LOCAL_MACHINE for "hklm"/"HKEY_LOCAL_MACHINE", HKEY_CURRENT_USER for
	 * "hkcu"/"HKEY_CURRENT_USER", else 0.
	 */
	public static int getStringAsHKEY(String name) {
		if (name == null)
			return 0;
		if (name.equalsIgnoreCase("hklm") || name.equalsIgnoreCase("HKEY_LOCAL_MACHINE"))
			return HKEY_LOCAL_MACHINE;
		if (name.equalsIgnoreCase("hkcu") || name.equalsIgnoreCase("HKEY_CURRENT_USER"))
			return HKEY_CURRENT_USER;
		return 0;
	}

	/**
	 * Reads a REG_SZ value; null when the value or the registry is not there.
	 */
	public static String readString(int hkey, String key, String valueName) throws Exception {
		String hive = hkey == HKEY_LOCAL_MACHINE ? "HKLM" : hkey == HKEY_CURRENT_USER ? "HKCU" : null;
		// An unknown hive or a system whose os.name does not start with "win" gives null before
		// any process is started.
		if (hive == null || !System.getProperty("os.name", "").toLowerCase().startsWith("win"))
			return null;
		Process process = new ProcessBuilder("reg", "query", hive + "\\" + key, "/v", valueName).start();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int typeIndex = line.indexOf("REG_SZ");
				// A line counts only when it contains REG_SZ and its trimmed text starts with the
				// value name; the result is the text after the type, trimmed.
				if (typeIndex >= 0 && line.trim().startsWith(valueName))
					return line.substring(typeIndex + "REG_SZ".length()).trim();
			}
		} finally {
			// Runs whether a value was found, none was, or reading threw, so the streams are
			// closed and the process ended each time.
			process.getOutputStream().close();
			process.getErrorStream().close();
			process.destroy();
		}
		return null;
	}
}
