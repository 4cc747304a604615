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
 * The Interleaver program.
 */
public abstract class Interleaver extends OrganiseTool
{
	// the tool name
	static final String toolName = "Interleaver";

	/**
	 * The application name.
	 */
	static
	{
		// Runs when this class is initialised, before main, so the shared appName holds this
		// tool's name.
		appName = Interleaver.toolName;
	}

	// the product string for licensing
	private static final String licenseProduct = "JimTools";

	// private constructor prevents instantiation
	private Interleaver()
	{
	}

	/**
	 * The main method.
	 *
	 * @param argv Command line arguments.
	 */
	public static void main(final String argv[])
	{
		Startup.init(Interleaver.toolName);

		// check for the license
		if (License.obtain(Interleaver.licenseProduct,
			Build.getMajorVersion()) == null) System.exit(ExitCode.NO_LICENSE.getCode());

		// The licence is checked before parsing, so an unlicensed run exits with NO_LICENSE
		// whatever the arguments are.
		parseArguments(argv);

		if (textMode)
		{
			// command line mode
			InterleaverWorker worker = null;
			try
			{
				worker = new InterleaverWorker(inputImages,
					outputName,
					verbose);
			}
			catch (InvalidArgumentException e)
			{
				System.err.println(Interleaver.toolName + ": ERROR: " + e.getMessage() + ".");
				System.exit(ExitCode.INVALID_ARGUMENT.getCode());
			}
			catch (CancelledException e)
			{
				System.err.println(Interleaver.toolName + ": cancelled.");
				System.exit(ExitCode.CANCELLED_BY_USER.getCode());
			}

			// worker is non-null here because both failure paths above exit.
			worker.execute();

			// wait for the worker to complete (doInBackground is in another thread)
			try
			{
				// get blocks until the background work finishes. The error message is printed
				// before exiting with the worker's exit code.
				final ExitCode code = worker.get();
				if (worker.errorMessage != null)
					System.err.println(Interleaver.toolName +
						": ERROR: " + worker.errorMessage + ".");
				System.exit(code.getCode());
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
				System.err.println(Interleaver.toolName + ": ERROR: " + e.getMessage() + ".");
				e.printStackTrace();
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
		}
		else
		{
			// GUI mode
			InterleaverWindow window = new InterleaverWindow(null);
			window.setVisible(true);

			// wait for the quitMe flag to be set to know we've finished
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

} // end Interleaver base class
