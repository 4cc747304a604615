package com.velsavia.apps.organise;

import com.velsavia.license.License;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * The Concatenator program.
 */
public abstract class Concatenator extends OrganiseTool
{
	/**
	 * The name of this tool.
	 */
	static final String toolName = "Concatenator";

	/**
	 * The application name.
	 */
	static
	{
		// Runs when this class is initialised, before main, so the shared appName holds this
		// tool's name.
		appName = Concatenator.toolName;
	}

	// the licence product string
	private static final String licenseProduct = "JimTools";  // product string for licensing

	// private constructor to prevent instantiation
	private Concatenator()
	{
	}

	/**
	 * The main method.
	 *
	 * @param argv Command line arguments.
	 */
	public static void main(final String argv[])
	{
		Startup.init(Concatenator.toolName);

		// check for the license
		if (License.obtain(Concatenator.licenseProduct,
			Build.getMajorVersion()) == null) System.exit(ExitCode.NO_LICENSE.getCode());

		// The licence is checked before parsing, so an unlicensed run exits with NO_LICENSE
		// whatever the arguments are.
		parseArguments(argv);

		if (textMode)
		{
			// command-line use
			ConcatenatorWorker worker = null;
			try
			{
				worker = new ConcatenatorWorker(inputImages,
					outputName,
					verbose);
			}
			catch (InvalidArgumentException e)
			{
				System.err.println(Concatenator.toolName + ": ERROR: " + e.getMessage() + ".");
				System.exit(ExitCode.INVALID_ARGUMENT.getCode());
			}
			catch (CancelledException e)
			{
				System.err.println(Concatenator.toolName + ": cancelled.");
				System.exit(ExitCode.CANCELLED_BY_USER.getCode());
			}

			// worker is non-null here because both failure paths above exit.
			worker.execute();

			// wait for the worker to complete (doInBackground is in another thread)
			try
			{
				// get blocks until the background work finishes. The worker's error message is
				// printed before exiting with the worker's own exit code.
				final ExitCode code = worker.get();
				if (worker.errorMessage != null)
					System.err.println(Concatenator.toolName +
						": ERROR: " + worker.errorMessage + ".");
				System.exit(code.getCode());  // exit with the specified exit code
			}
			catch (InterruptedException e)
			{
				// Both interruption and cancellation are reported as CANCELLED_BY_USER.
				System.exit(ExitCode.CANCELLED_BY_USER.getCode());
			}
			catch (CancellationException e)
			{
				System.exit(ExitCode.CANCELLED_BY_USER.getCode());
			}
			catch (ExecutionException e)
			{
				System.err.println(Concatenator.toolName + ": ERROR: " + e.getMessage() + ".");
				e.printStackTrace();
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
		}
		else
		{
			// GUI mode
			ConcatenatorWindow window = new ConcatenatorWindow(null);
			window.setVisible(true);

			// wait for the quitMe flag to be set to known we've finished
			while (!window.quitMe)
			{
				try
				{
					// The loop polls every 100 ms. Interruptions are ignored and waiting continues
					// until quitMe is set.
					Thread.sleep(100);
				}
				catch (InterruptedException ex)
				{
				}
			}

		}

		// Only reached in GUI mode, because every text-mode path exits above.
		System.exit(ExitCode.NORMAL.getCode());
	} // end main

} // end Concatenator base class
