package com.velsavia.apps.organise;

import com.velsavia.license.License;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * A program for adding or removing dimensions from MultiSliceImages.
 */
public class DimChanger
{
	/**
	 * Main program entry point.
	 *
	 * @param argv the command-line arguments.
	 */
	public static void main(final String[] argv)
	{
		new DimChanger(argv);
	} // end main()

	// the tool name
	static final String toolName = "DimChanger";

	// the license product string
	private static final String licenseProduct = "JimTools";  // product string for licensing

	// the  resource path to the windows
	static final String resourcePath = "/com/velsavia/apps/organise/" + toolName;

	/******************
	 * Command-line options.
	 ******************/
	private static final Option outputImageOption = (Option)CommonOptions.OUTPUT_IMAGE_REQUIRED.clone();
	private static final Option dimOption;

	static
	{
		// OptionBuilder keeps its settings in static state until create, so these calls must stay
		// together and in this order. Because the option is required, omitting -d makes parse
		// throw a ParseException, which is handled by printing the usage.
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies the dimensionality of the output image(s) (2, 3 or 4). (Required).");
		OptionBuilder.withLongOpt("dim");
		OptionBuilder.withArgName("integer");
		OptionBuilder.isRequired();
		OptionBuilder.withType(1);
		dimOption = OptionBuilder.create("d");
	}

	private static final Options options = new Options();

	/**
	 * Static initialisers run in textual order, so dimOption is already built when it is added
	 * here.
	 */
	static
	{
		options.addOption(CommonOptions.HELP);
		options.addOption(CommonOptions.VERBOSE);
		// The description is set on the clone, so the shared CommonOptions option keeps its own
		// text.
		outputImageOption.setDescription("Specify the (required) output image(s) base name.");
		options.addOption(outputImageOption);
		options.addOption(dimOption);
	}

	// the input images
	MultiSliceImage[] inputImages = null;

	// the base name for the output images
	String outputBaseName = null;

	// the output dimensionality
	int dimensionality = 0;

	// the verbose flag
	boolean verbose = false;

	/**
	 * All-arg constructor.
	 */
	private DimChanger(final String[] argv)
	{
		Startup.init(DimChanger.toolName);

		/* Are we in text-only mode? If so, the TextMode system property will be set to something other than false.
		 */
		boolean textMode = false;
		final String textModeStr = System.getProperty("TextMode");
		// Any value other than exactly "false" selects text mode. For example, "true", "" and
		// "FALSE" all do.
		if (textModeStr != null && textModeStr.compareTo("false") != 0)
		{
			textMode = true;
		}

		// check for the license
		if (License.obtain(DimChanger.licenseProduct,
			Build.getMajorVersion()) == null) System.exit(ExitCode.NO_LICENSE.getCode());


		// Check whether we're running in text mode
		if (textMode)
		{
			// command line mode - parse and act upon arguments:
			this.parseArguments(argv);  // does not return on error
			// Arguments are parsed only in text mode. GUI mode ignores argv.
			DimChangerWorker worker = null;
			try
			{
				worker = new DimChangerWorker(this.inputImages,
					this.outputBaseName,
					this.dimensionality,
					this.verbose);
			}
			catch (InvalidArgumentException e)
			{
				System.err.println(toolName + ": ERROR: " + e.getMessage() + ".");
				System.exit(ExitCode.INVALID_ARGUMENT.getCode());
			}
			catch (InvalidImageException e)
			{
				System.err.println(toolName + ": ERROR: " + e.getMessage() + ".");
				System.exit(ExitCode.INVALID_IMAGE_ERROR.getCode());
			}
			catch (CancelledException e)
			{
				System.err.println(toolName + ": ERROR: " + e.getMessage() + ".");
				System.exit(ExitCode.CANCELLED_BY_USER.getCode());
			}

			// worker is non-null here because every failure path above exits.
			worker.execute();

			// wait for the worker to complete (doInBackground is in another thread)
			try
			{
				// get blocks until the background work finishes. The worker's error message, if
				// any, is printed before exiting with the worker's exit code.
				final ExitCode code = worker.get();
				if (worker.errorMessage != null)
					System.err.println(toolName + ": ERROR: " + worker.errorMessage + ".");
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
				System.err.println(toolName + ": ERROR: " + e.getMessage() + ".");
				e.printStackTrace();
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}

		} // end if command line mode
		else
		{
			// GUI mode

			// set the user.dir System property to the preferred startup directory, if there is one.
			final File startupDir = Util.getPreferredStartupDirectory();
			// user.dir is changed only when the preferred directory exists and is a directory.
			if (startupDir != null && startupDir.exists() && startupDir.isDirectory())
			{
				System.setProperty("user.dir", startupDir.getPath());
			}

			DimChangerWindow window = new DimChangerWindow();
			window.setVisible(true);

			// wait for the quitMe flag to be set to know we've finished
			while (!window.quitMe)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ignored)
				{
					// The message is printed but the loop goes on waiting until quitMe is set.
					System.err.println(DimChanger.toolName + ": ERROR: interrupted - exiting.");
				}
			}

		} // end if not command line mode (normal GUI mode)

		// Only reached in GUI mode, because every text-mode path exits above.
		System.exit(ExitCode.NORMAL.getCode());

	} // end constructor

	/**
	 * Parse the command-line arguments.  Does not return on argument error.
	 *
	 * @param argv the command-line arguments.
	 */
	private void parseArguments(final String[] argv)
	{
		CommandLineParser parser = new GnuParser();
		try
		{
			CommandLine line = parser.parse(options, argv);

			if (line.hasOption(CommonOptions.HELP.getOpt()))
			{
				CommonOptions.printUsage(DimChanger.toolName,
					options,
					"image1 [image2] [image3] ...");
				System.exit(ExitCode.HELP_REQUESTED.getCode());
			}

			if (line.hasOption(CommonOptions.VERBOSE.getOpt()))
			{
				this.verbose = true;
			}

			if (line.hasOption(CommonOptions.OUTPUT_IMAGE_REQUIRED.getOpt()))
			{
				// The clone keeps the same option name, so looking it up via OUTPUT_IMAGE_REQUIRED
				// finds the value given for outputImageOption.
				this.outputBaseName = line.getOptionValue(CommonOptions.OUTPUT_IMAGE_REQUIRED.getOpt());
			}

			if (line.hasOption(dimOption.getOpt()))
			{
				try
				{
					// Only the integer syntax is checked here. The value is not limited to 2, 3 or
					// 4 at this point.
					this.dimensionality = Integer.valueOf(line.getOptionValue(dimOption.getOpt()));
				}
				catch (NumberFormatException e)
				{
					System.err.println(DimChanger.toolName + ": ERROR: bad output image dimensionality (must be an integer).");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// Check that we have at least one argument left: the input images.
			String[] args = line.getArgs();
			if (args == null || args.length < 1)
			{
				System.err.println(DimChanger.toolName + ": ERROR: please specify at least "
					+ 1 + " non-optional argument.");
				CommonOptions.printUsage(DimChanger.toolName,
					options,
					"image1 [image2] [image3] ...");
				System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
			}

			// try to open the input images
			this.inputImages = new MultiSliceImage[args.length];
			for (int i = 0; i < args.length; i++)
			{
				try
				{
					// Images are opened in argument order. A failure names the 1-based position,
					// so the third argument is reported as image 3.
					this.inputImages[i] = MultiSliceImage.getInstance(args[i]);
				}
				catch (MultiSliceImageException e)
				{
					System.err.println(toolName + ": ERROR: problem opening input image " + (i + 1) +
						": " + e.getMessage() + ".");
					System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
				}
				catch (IOException e)
				{
					System.err.println(toolName + ": ERROR: problem opening input image " + (i + 1) +
						": " + e.getMessage() + ".");
					System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
				}
			}

		}
		catch (UnrecognizedOptionException e)
		{
			// This must precede the ParseException handler because it is a subclass.
			System.err.println(e.getMessage());
			CommonOptions.printUsage(DimChanger.toolName,
				options,
				"image1 [image2] [image3] ...");
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			CommonOptions.printUsage(DimChanger.toolName,
				options,
				"image1 [image2] [image3] ...");
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
	} // end parseArguments method

} // end DimChanger class
