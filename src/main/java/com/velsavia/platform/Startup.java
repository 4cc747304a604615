package com.velsavia.platform;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Start-up services for the programs of the suite: the start-up call made first by
 * each program's {@code main}, the platform's line separator, this computer's Host IDs
 * (the MAC addresses of its network adapters) and the run-time mode flags.
 */
public final class Startup
{
	/** The line separator of this platform. */
	public static final String NEW_LINE = System.lineSeparator();

	/** The line separator of this platform (the same as {@link #NEW_LINE}). */
	public static final String NEWLINE = NEW_LINE;

	/**
	 * The system property which, if set to anything other than "false", runs the
	 * programs in GCP (Good Clinical Practice) mode: ROI files carry checksums and
	 * may not be appended to.
	 */
	public static final String GCP_PROPERTY = "Platform.GCP";

	/** The names of the programs started in this virtual machine, in order of start. */
	private static final List<String> programNames = new ArrayList<String>();

	/**
	 * Not instantiable.
	 */
	private Startup()
	{
	}

	/**
	 * Performs the platform-specific start-up for a program. Each program calls this
	 * first in its {@code main}.
	 * @param programName the name of the program.
	 */
	public static synchronized void init(String programName)
	{
		// Names are kept in call order; a program started twice is listed twice.
		Startup.programNames.add(programName);
		// These properties take effect only if set before the first AWT or Swing use. That is why
		// each program calls this first in its main.
		if (Startup.isMacOS())
		{
			// put the menu bar at the top of the screen, under the program's name
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", programName);
		}
	}

	/**
	 * Gets the names of the programs that have been started (by {@link #init}) in this
	 * virtual machine, the first first.
	 * @return the list of program names.
	 * @throws IOException never in this implementation; kept for callers that handle it.
	 */
	public static synchronized List<String> getProgramNames()
		throws IOException
	{
		// A copy is returned, so callers can iterate and change it without the lock.
		return new ArrayList<String>(Startup.programNames);
	}

	/**
	 * Gets this computer's Host IDs: the MAC addresses of its network adapters
	 * (loopback and virtual adapters excluded), as upper-case hexadecimal bytes
	 * separated by hyphens, e.g. "00-1A-2B-3C-4D-5E".
	 * @return the list of Host IDs, never empty.
	 * @throws IOException if the network adapters cannot be read or none has a MAC address.
	 */
	public static List<String> getHostIds()
		throws IOException
	{
		List<String> ids = new ArrayList<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
		{
			if (ni.isLoopback() || ni.isVirtual())
				continue;
			// This is null when the adapter has no hardware address or it cannot be read.
			byte[] mac = ni.getHardwareAddress();
			if (mac == null || mac.length == 0)
				continue;
			boolean allZero = true;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++)
			{
				if (mac[i] != 0)
					allZero = false;
				if (i > 0)
					sb.append('-');
				// The mask gives 0 to 255; e.g. byte -1 becomes 255, written "FF".
				sb.append(String.format("%02X", mac[i] & 0xff));
			}
			// All-zero addresses are skipped, and an address shared by several adapters is listed
			// once.
			if (!allZero && !ids.contains(sb.toString()))
				ids.add(sb.toString());
		}
		// An empty result throws rather than returning an empty list.
		if (ids.isEmpty())
			throw new IOException("no network adapter with a MAC address was found");
		return ids;
	}

	/**
	 * Gets help text that tells the user how to find out which network adapter has
	 * which MAC address on this operating system.
	 * @return the help text.
	 */
	public static String getAdapterHelp()
	{
		// The "" default sends a missing os.name to the last branch, which also covers Linux and
		// any unrecognised system.
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.startsWith("windows"))
			return "Open a command prompt and type \"ipconfig /all\". Each adapter's" + NEW_LINE
				+ "\"Physical Address\" is shown under its description.";
		if (os.startsWith("mac"))
			return "Open a Terminal and type \"ifconfig -a\". Each adapter's MAC address" + NEW_LINE
				+ "is shown after \"ether\" (en0 is normally the built-in adapter).";
		return "Open a terminal and type \"ip link\" (or \"/sbin/ifconfig -a\"). Each adapter's" + NEW_LINE
			+ "MAC address is shown after \"link/ether\" (or \"HWaddr\"/\"ether\").";
	}

	/**
	 * Tells whether the programs run in GCP (Good Clinical Practice) mode, set by the
	 * system property {@value #GCP_PROPERTY}.
	 * @return true in GCP mode.
	 */
	public static boolean isGCP()
	{
		String gcp = System.getProperty(GCP_PROPERTY);
		// Any value except "false" in any case turns GCP on, e.g. "true" or "yes"; "FALSE" turns
		// it off.
		return gcp != null && !gcp.equalsIgnoreCase("false");
	}

	/**
	 * Tells whether ROI files must carry and pass checksums (in GCP mode).
	 * @return true if checksums are required.
	 */
	public static boolean checksumsRequired()
	{
		// The property is read on every call, so a change made at run time applies from the next
		// call.
		return Startup.isGCP();
	}

	/**
	 * Tells whether appending ROIs to an existing ROI file is disabled (in GCP mode).
	 * @return true if appending is disabled.
	 */
	public static boolean isAppendDisabled()
	{
		// This follows the same GCP setting as checksumsRequired, so the two are always on or off
		// together.
		return Startup.isGCP();
	}

	/**
	 * Tells whether the operating system is Mac OS.
	 * @return true on Mac OS.
	 */
	public static boolean isMacOS()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}
}
