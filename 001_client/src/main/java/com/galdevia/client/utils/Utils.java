package com.galdevia.client.utils;

import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JOptionPane;

public final class Utils
{
	/**
	 * Month names for the month combo boxes; index + 1 is the month number.
	 */
	public static final String[] MONTHS = new String[] { "January", "February", "March", "April", "May", "June",
			"July", "August", "September", "October", "November", "December" };

	/**
	 * Pads the text with spaces, or cuts it, to exactly length characters. Passwords are brought
	 * to the field length this way before they are encrypted.
	 */
	public static String fixedLengthString(String text, int length)
	{
		return StringUtility.padText(text, length);
	}

	/**
	 * Shows a modal information dialog over the parent.
	 */
	public static void messageBox(String message, String title, Component parent)
	{
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The four bytes of the value, most significant first: 0x01020304 gives 1, 2, 3, 4.
	 */
	public static byte[] intToByteArrayBigEndian(int value)
	{
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/**
	 * Copies the source file to the destination file, replacing it if it exists.
	 */
	public static void copyFile(File source, File destination) throws IOException
	{
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
