package com.velsavia.apps.jim;

import com.velsavia.license.License;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.Util;
import com.velsavia.util.WindowGeometry;

import java.io.File;
import java.util.prefs.Preferences;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * The standard JMovie application: used to display images as movies.
 */

final class JMovie
{
	/**
	 * The name of this application.
	 */
	final static String appName = "JMovie";

	/**
	 * The license.
	 */
	static License license;

	/**
	 * The product name for the license.
	 */
	private static final String productName = "JimTools";

	/**
	 * Command line options for this application.
	 */
	private static final Options options = new Options();

	/**
	 * Only these three options are accepted; anything else is reported through
	 * UnrecognizedOptionException.
	 */
	static
	{
		// create the command line options
		options.addOption(CommonOptions.HELP);
		options.addOption(Jim.noSplashOption);
		options.addOption(WindowGeometry.OPTION);
	}

	/**
	 * The <code>MovieFrame</code>.
	 */
	static MovieFrame movieFrame = null;

	/**
	 * For suppressing the splash screen.
	 */
	static boolean showSplash = true;

	/**
	 * Main method.
	 */
	public static void main(String[] argv)
	{
		// All the work happens in the constructor, which always ends in System.exit.
		new JMovie(argv);
	}

	// private data for this application
	private String imageName = null;            // set if the image name has been specified
	private WindowGeometry windowGeometry = null; // the geometry of the Frame (if specified)

	/**
	 * Constructor.
	 */
	private JMovie(String[] argv)
	{
		// do startup checks
		Startup.init(appName);

		// parse the arguments
		parseArguments(argv);

		// do some initial checking before displaying anything
		JMovie.license = License.obtain(productName, Build.getMajorVersion());
		// Without a license the program exits before any window is shown.
		if (JMovie.license == null)
			System.exit(ExitCode.NO_LICENSE.getCode());

		Preferences prefs = Preferences.userRoot().node("/com/velsavia/apps/jim");
		boolean disclaimerAcknowledged =
				prefs.getBoolean("disclaimerAcknowledged", false);
		// The disclaimer dialog is shown on every start until the preference records that it has
		// been acknowledged.
		if (!disclaimerAcknowledged)   // user hasn't acknowledged disclaimer
			new DisclaimerDialog(null);

		// The working directory is changed only when no image was named. It is changed only if the
		// preferred directory exists and is a directory.
		if (this.imageName == null)    // no image specified - set the current working directory
		{
			File startupDir = Util.getPreferredStartupDirectory();
			if (startupDir != null)
				if (startupDir.exists() && startupDir.isDirectory())
					System.setProperty("user.dir", startupDir.getPath());
		}

		movieFrame = new MovieFrame(this.windowGeometry);
		movieFrame.setVisible(true);

		// openImage is called even when imageName is null, which happens when no image was given.
		movieFrame.openImage(this.imageName);
		// wait until the frame has finished
		while (!movieFrame.finished)
		{
			try
			{
				// The frame's finished flag is polled every 100 ms; an interrupt also ends the
				// wait.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				movieFrame.finished = true;
			}
		}
		// The explicit exit ends the JVM even if other threads, such as the window event thread,
		// are still running.
		System.exit(ExitCode.NORMAL.getCode());
	} // constructor


	/**
	 * Parse the command line arguments.
	 *
	 * @param argv the command line arguments.
	 */
	private void parseArguments(String argv[])
	{
		CommandLineParser parser = new GnuParser();
		try
		{
			// parse the command line
			CommandLine line = parser.parse(options, argv);

			// see whether --help was specified
			if (line.hasOption(CommonOptions.HELP.getOpt()))
			{
				CommonOptions.printUsage(appName, options, "[imageName]");
				System.exit(ExitCode.HELP_REQUESTED.getCode());
			}

			if (line.hasOption(Jim.noSplashOption.getOpt()))
				showSplash = false;

			// see whether the window geometry option has been specified
			if (line.hasOption(WindowGeometry.OPTION.getOpt()))
			{
				try
				{
					// A malformed geometry string ends the program with INVALID_ARGUMENT rather
					// than falling back to a default.
					this.windowGeometry = new WindowGeometry(line.getOptionValue(WindowGeometry.OPTION.getOpt()));
				}
				catch (InvalidArgumentException e)
				{
					System.err.println(appName + ": ERROR: invalid window geometry: " + e.getMessage());
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// now get the image name, if there is one
			String[] args = line.getArgs();
			// With no arguments, imageName stays null and the frame opens without an image.
			if (args != null) // not null
			{
				// At most one image name is accepted; more than one prints the usage and exits.
				if (args.length > 1)
				{
					CommonOptions.printUsage(appName, options, "[imageName]");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				else if (args.length == 1)
				{
					this.imageName = args[0]; // store the image Name
				}
			}

		}
		catch (UnrecognizedOptionException e)
		{
			System.err.println(e.getMessage());
			CommonOptions.printUsage(appName, options, "[imageName]");
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			CommonOptions.printUsage(appName, options, "[imageName]");
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}

	} // parseArguments()

} // JMovie class
