package com.velsavia.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File handling utilities.
 */
public final class FileUtils
{
	/**
	 * Not instantiable.
	 */
	private FileUtils()
	{
	}

	/**
	 * Copies a file, replacing the destination if it exists.
	 * @param source the file to copy.
	 * @param destination the copy.
	 * @throws IOException if the copy fails.
	 */
	public static void copyFile(File source, File destination)
		throws IOException
	{
		// An existing destination is overwritten without warning.
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Makes a string usable as a file name on every platform: each character other than
	 * letters, digits, '.', '-' and '_' is replaced by '_'.
	 * @param name the proposed file name.
	 * @return the cleaned file name.
	 */
	public static String cleanFileName(String name)
	{
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// isLetterOrDigit takes any Unicode letter, so "é" is kept. Each half of a surrogate
			// pair becomes '_'. "a b/c.txt" becomes "a_b_c.txt", the same length as before.
			sb.append((Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_') ? c : '_');
		}
		return sb.toString();
	}
}
