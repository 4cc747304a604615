package com.velsavia.license;

/**
 * A background thread that would watch a licence while the program runs. Node-locked
 * licences need no watching, and no licence server exists to watch floating ones, so a
 * monitor is never made.
 */
public class LicenseMonitor extends Thread
{
	/**
	 * Creates a monitor for a licence.
	 * @param program the name of the licensed program.
	 * @param version the version of the licensed program.
	 * @param serverRequested true for a floating licence, false for a node-locked one.
	 * @throws InstantiationException always: the licence needs no monitor.
	 */
	public LicenseMonitor(String program, String version, boolean serverRequested)
		throws InstantiationException
	{
		// The constructor always throws, so no monitor exists and run is never started. Callers
		// must handle InstantiationException.
		throw new InstantiationException("the license for " + program + " v. " + version + " needs no monitor");
	}
}
