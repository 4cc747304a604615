package com.velsavia.license;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Obtains floating licences from a licence server. No licence server exists for this
 * suite, so every request is refused.
 */
public final class FloatingLicense
{
	/**
	 * Not instantiable.
	 */
	private FloatingLicense()
	{
	}

	/**
	 * Asks the licence server for a floating licence. There is no licence server, so this
	 * always refuses.
	 * @param program the name of the program.
	 * @param version the version of the program.
	 * @return never returns normally.
	 * @throws LicenseException always, saying why no floating licence was granted.
	 */
	public static License obtainFloating(String program, String version)
		throws LicenseException
	{
		String server;
		try
		{
			// The server address is looked up only for the message. A failed lookup is reported in
			// the text rather than thrown, so every path ends in a LicenseException.
			InetAddress address = LicenseDialog.getServerAddress();
			server = (address == null) ? "no server configured" : address.toString();
		}
		catch (UnknownHostException e)
		{
			server = "unknown host " + e.getMessage();
		}
		throw new LicenseException("no floating license for " + program + " v. " + version
			+ " (" + server + "): no license server serves this program");
	}
}
