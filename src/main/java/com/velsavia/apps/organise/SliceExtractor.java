package com.velsavia.apps.organise;

import com.velsavia.license.License;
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
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * An application for extracting one or more slices from a multi-slice volume and outputting them to another multi-slice volume.<br>
 *
 */
public class SliceExtractor
{
	/** The name of the program. */
	static final String PROGRAM_NAME = "SliceExtractor";

	/** The product name for licensing */
	private static final String LICENSE_PRODUCT = "JimTools";

	/** The -o/--odd option. */
	private static final Option oddOption;

	/** The -e/--even option. */
	private static final Option evenOption;

	/** The -f/--first option. */
	private static final Option firstOption;

	/** The -l/--last option. */
	private static final Option lastOption;

	/** The -s/--step option. */
	private static final Option stepOption;

	/** The -n/--number option. */
	private static final Option numberOption;

	/** The -N/--Number option. */
	private static final Option excludeNumberOption;

	/** The command-line options. */
	private static final Options options;

	/** The slice group (-o, -e, -s, -n, -N). */
	private static final OptionGroup sliceGroup;

	/**
	 * The entry point for the console application.
	 *
	 * @param argv An array of command-line arguments.
	 */
	public static void main(String[] argv)
	{
		// The constructor does all the work and always ends in System.exit, so the instance is
		// never kept.
		new SliceExtractor(argv);
	} // main method

	/**
	 * The SliceExtractor constructor.
	 *
	 * @param argv array of command-line arguments.
	 */
	private SliceExtractor(String[] argv)
	{
		// Startup runs before the licence check so that check and any exit happen in an
		// initialised environment.
		Startup.init(PROGRAM_NAME);

		// check for the special Java property that we're in text mode
		boolean textMode = false;
		// Any value of TextMode other than exactly "false" selects console mode, including an
		// empty string.
		String textModeProp = System.getProperty("TextMode");
		if (textModeProp != null && textModeProp.compareTo("false") != 0)
			textMode = true;

		// check the licence
		if (License.obtain(LICENSE_PRODUCT, Build.getMajorVersion()) == null)
			System.exit(ExitCode.NO_LICENSE.getCode());

		// Console mode parses arguments, runs one worker and exits with its code; otherwise the
		// window drives the work.
		if (textMode)
		{
			// On bad arguments parseArguments exits the process itself, so the fields are set when
			// the worker is built.
			this.parseArguments(argv);

			SliceExtractionWorker worker = null;

			try
			{
				// This constructor passes no window and no image holder, so the worker always
				// treats its output as discarded and closes it when finished.
				worker = new SliceExtractionWorker(this.oddOnly, this.evenOnly,
					this.firstSlice, this.lastSlice, this.sliceStep,
					this.numberedSlices, this.excludeNumbered,
					this.inputImage, this.outputPath, this.quiet);
				// execute runs the work on a background thread; get below blocks this thread until
				// that work ends.
				worker.execute();
				try
				{
					// An error message can be set even when the exit code is NORMAL, because
					// per-slice read and write failures are recorded without stopping the loop.
					ExitCode exitCode = worker.get();
					if (worker.errorMessage != null)
						System.err.println(PROGRAM_NAME + ": ERROR: " + worker.errorMessage + ".");
					System.exit(exitCode.getCode());
				}
				catch (InterruptedException | CancellationException ex)
				{
					// Interruption while waiting is reported as a user cancel, the same as a
					// cancelled worker.
					System.exit(ExitCode.CANCELLED_BY_USER.getCode());
				}
				catch (java.util.concurrent.ExecutionException ex)
				{
					// An ExecutionException wraps an unchecked failure thrown inside the
					// background work.
					System.err.println(PROGRAM_NAME + ": ERROR: " +
						ex.getMessage() + ".");
					ex.printStackTrace();
					System.exit(ExitCode.INTERNAL_ERROR.getCode());
				}
			}
			catch (InvalidArgumentException ex)
			{
				// Thrown by the worker constructor when option combinations or slice ranges are
				// inconsistent with the image.
				System.err.println(PROGRAM_NAME + ": ERROR: " + ex.getMessage() + ".");
				System.exit(ExitCode.INVALID_ARGUMENT.getCode());
			}
			catch (CancelledException ex)
			{
				System.err.println(PROGRAM_NAME + ": cancelled.");
				System.exit(ExitCode.CANCELLED_BY_USER.getCode());
			}
		}
		else // not text mode
		{
			// A missing or non-directory startup location leaves user.dir unchanged.
			File startupFile = Util.getPreferredStartupDirectory();
			if (startupFile != null)
			{
				if (startupFile.exists() && startupFile.isDirectory())
					System.setProperty("user.dir", startupFile.getPath());
			}

			ExtractorWindow extractorWindow = new ExtractorWindow();

			extractorWindow.setVisible(true);

			/*
			 * Now poll until the extractor window signals that it has quit.
			 */
			while (!extractorWindow.quitMe)
				try
				{
					// The main thread keeps the process alive by polling every 100 ms until the
					// window sets quitMe; the exit below then ends the program.
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					// Interruption only prints a message; the loop keeps polling until quitMe is
					// set.
					System.err.println(PROGRAM_NAME + ": ERROR: interrupted - exiting.");
				}
		} // if text mode

		// Reached only in window mode, since every console path exits earlier.
		System.exit(ExitCode.NORMAL.getCode());
	} // method SliceExtractor

	/** command-line option, true if we only want the odd slices */
	private boolean oddOnly = false;

	/** command-line option, true if we only want the even slices */
	private boolean evenOnly = false;

	/** command-line option, the first slice to extract */
	private Integer firstSlice = null;

	/** command-line option, the last slice to extract */
	private Integer lastSlice = null;

	/** command-line option, the step between slices */
	private Integer sliceStep = null;

	/** command-line option, the numbered slices list */
	private String numberedSlices = null;

	/** command-line option, true if the numbered slices are to be excluded rather than extracted */
	private boolean excludeNumbered = false;

	/** command-line option, true for quiet operation */
	private boolean quiet = false;

	/** the input image */
	MultiSliceImage inputImage = null;

	/** the output path, or null if not specified */
	String outputPath = null;

	/*
	 * Static initializer - sets up the command-line options
	 */
	static
	{
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Extracts the odd-numbered slices.");
		OptionBuilder.withLongOpt("odd");
		oddOption = OptionBuilder.create("o");
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Extracts the even-numbered slices.");
		OptionBuilder.withLongOpt("even");
		evenOption = OptionBuilder.create("e");
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies the first slice to be extracted (default: 1).");
		OptionBuilder.withLongOpt("first");
		OptionBuilder.withArgName("integer");
		// Type 1 for first and step but 0 for last; the values are parsed as Integer below
		// regardless.
		OptionBuilder.withType(1);
		firstOption = OptionBuilder.create("f");
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies the last slice to be extracted (default: #slices).");
		OptionBuilder.withLongOpt("last");
		OptionBuilder.withArgName("integer");
		OptionBuilder.withType(0);
		lastOption = OptionBuilder.create("l");
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies the step between slices (default: 1).");
		OptionBuilder.withLongOpt("step");
		OptionBuilder.withArgName("integer");
		OptionBuilder.withType(1);
		stepOption = OptionBuilder.create("s");
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies a list <int-list> of slices to extract (comma-separated, " +
			"and with ranges denoted by a hyphen). " +
			"Examples: 3,7,9-12,15 or 6-11,1-5,10");
		OptionBuilder.withLongOpt("number");
		OptionBuilder.withArgName("int-list");
		numberOption = OptionBuilder.create("n");
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies a list <int-list> of slices NOT to extract " +
			"(comma-separated, and with ranges denoted by a hyphen, as above).");
		OptionBuilder.withLongOpt("Number");
		OptionBuilder.withArgName("int-list");
		excludeNumberOption = OptionBuilder.create("N");
		options = new Options();
		sliceGroup = new OptionGroup();
		options.addOption(CommonOptions.HELP);
		options.addOption(CommonOptions.QUIET);
		options.addOption(oddOption);
		options.addOption(evenOption);
		options.addOption(firstOption);
		options.addOption(lastOption);
		options.addOption(stepOption);
		options.addOption(numberOption);
		options.addOption(excludeNumberOption);
		// First slice and last slice stay outside the group because they combine with odd, even or
		// step; only one member of this group may appear.
		sliceGroup.addOption(oddOption);
		sliceGroup.addOption(evenOption);
		sliceGroup.addOption(stepOption);
		sliceGroup.addOption(numberOption);
		sliceGroup.addOption(excludeNumberOption);
		// The group is required, so the parser rejects a command line with none of odd, even,
		// step, number or Number.
		sliceGroup.setRequired(true);
		options.addOptionGroup(sliceGroup);
	} // static initializer

	/**
	 * Parse the command-line arguments.
	 *
	 * @param argv array of command-line arguments.
	 */
	private void parseArguments(String[] argv)
	{
		/*
		 * First, get command-line options.
		 */
		CommandLineParser cmdLineParser = new GnuParser();
		try
		{
			// GnuParser enforces the option group, so at most one of the group options is set
			// below.
			CommandLine commandLine = cmdLineParser.parse(options, argv);
			if (commandLine.hasOption(CommonOptions.HELP.getOpt()))
			{
				CommonOptions.printUsage(PROGRAM_NAME, options, "inputImage outputImage");
				// Help exits before any other option or the positional arguments are checked.
				System.exit(ExitCode.HELP_REQUESTED.getCode());
			}

			if (commandLine.hasOption(CommonOptions.QUIET.getOpt()))
				this.quiet = true;

			if (commandLine.hasOption(oddOption.getOpt()))
				this.oddOnly = true;

			if (commandLine.hasOption(evenOption.getOpt()))
				this.evenOnly = true;

			if (commandLine.hasOption(firstOption.getOpt()))
			{
				try
				{
					// Only the integer format is checked here; the range against the image's slice
					// count is checked by the worker.
					this.firstSlice = Integer.valueOf(commandLine.getOptionValue(firstOption.getOpt()));
				}
				catch (NumberFormatException ex)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: bad first slice value (must be an integer).");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (commandLine.hasOption(lastOption.getOpt()))
			{
				try
				{
					this.lastSlice = Integer.valueOf(commandLine.getOptionValue(lastOption.getOpt()));
				}
				catch (NumberFormatException ex)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: bad last slice value (must be an integer).");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (commandLine.hasOption(stepOption.getOpt()))
			{
				try
				{
					this.sliceStep = Integer.valueOf(commandLine.getOptionValue(stepOption.getOpt()));
				}
				catch (NumberFormatException ex)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: bad slice step value (must be an integer).");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (commandLine.hasOption(numberOption.getOpt()))
			{
				this.numberedSlices = commandLine.getOptionValue(numberOption.getOpt());
				this.excludeNumbered = false;
			}

			if (commandLine.hasOption(excludeNumberOption.getOpt()))
			{
				// Number and number are in the same group, so at most one of these two blocks
				// runs; either one fills the same list field.
				this.numberedSlices = commandLine.getOptionValue(excludeNumberOption.getOpt());
				this.excludeNumbered = true;
			}

			String[] args = commandLine.getArgs();
			// Exactly two positional arguments are required: the input image and the output path.
			if (args == null || args.length < 2)
			{
				System.err.println(PROGRAM_NAME + ": ERROR: please specify two non-optional arguments.");
				CommonOptions.printUsage(PROGRAM_NAME, options, "inputImage outputImage");
				System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
			}
			if (args.length > 2)
			{
				System.err.println(PROGRAM_NAME + ": ERROR: please specify two non-optional arguments.");
				CommonOptions.printUsage(PROGRAM_NAME, options, "inputImage outputImage");
				System.exit(ExitCode.TOO_MANY_ARGUMENTS.getCode());
			}

			// read the input image
			try
			{
				// The input image is opened here, before the worker exists; the worker closes it
				// when it finishes.
				this.inputImage = MultiSliceImage.getInstance(args[0]);
			}
			catch (MultiSliceImageException ex)
			{
				System.err.println(PROGRAM_NAME + ": ERROR: problem opening input file: " + ex.getMessage() + ".");
				System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
			}
			catch (IOException ex)
			{
				System.err.println(PROGRAM_NAME + ": ERROR: problem opening input file: " + ex.getMessage() + ".");
				System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
			}

			// get the output file path
			this.outputPath = args[1];
		}
		catch (UnrecognizedOptionException ex)
		{
			System.err.println(ex.getMessage());
			CommonOptions.printUsage(PROGRAM_NAME, options, "inputImage outputImage");
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
		catch (org.apache.commons.cli.ParseException ex)
		{
			// Catches the remaining parse errors, such as a missing required group member or a
			// missing option value.
			System.err.println(ex.getMessage());
			CommonOptions.printUsage(PROGRAM_NAME, options, "inputImage outputImage");
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
	} // parseArguments method

} // class SliceExtractor
