package com.velsavia.license;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The one-way digest from which licence keys are made.
 */
public final class Hash
{
	/**
	 * Not instantiable.
	 */
	private Hash()
	{
	}

	/**
	 * Computes the SHA-256 digest of a string (in UTF-8) as lower-case hexadecimal.
	 * @param text the string.
	 * @return the 64 hexadecimal digits of the digest.
	 */
	public static String hash(String text)
	{
		try
		{
			// Encoding in UTF-8 makes the digest independent of the platform's default charset.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(2 * digest.length);
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// every Java platform must provide SHA-256
			throw new InternalError(e.getMessage());
		}
	}
}
