package com.velsavia.apps.organise;

import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.CommonOptions;

import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * The shared command line of the organise tools that join several input images into one output
 * image (Concatenator, Interleaver): <code>-o output [-v] image1 image2 ...</code>. Each tool sets
 * {@link #appName} in its static initialiser and calls {@link #parseArguments(String[])} from its
 * main.
 */
public abstract class OrganiseTool
{
	/**
	 * The name of the running tool, used in messages.
	 */
	static String appName = "OrganiseTool";

	/**
	 * Whether the tool runs in text mode: the TextMode system property is set to anything other
	 * than "false".
	 */
	static boolean textMode = false;

	/**
	 * The input images, opened by {@link #parseArguments(String[])} in text mode.
	 */
	static MultiSliceImage[] inputImages = null;

	/**
	 * The name of the output image.
	 */
	static String outputName = null;

	/**
	 * Whether progress is printed.
	 */
	static boolean verbose = false;

	/**
	 * The command-line options.
	 */
	private static final Options options = new Options();

	/**
	 * The options are built once and shared by every tool that uses this class.
	 */
	static
	{
		options.addOption(CommonOptions.HELP);
		options.addOption(CommonOptions.VERBOSE);
		// Cloned so that the new description does not change the shared option in CommonOptions.
		Option outputOption = (Option)CommonOptions.OUTPUT_IMAGE_REQUIRED.clone();
		outputOption.setDescription("Specify the (required) output image name.");
		options.addOption(outputOption);
	}

	/**
	 * Decides the mode from the TextMode system property and, in text mode, parses the
	 * arguments and opens the input images. Does not return on an argument error.
	 *
	 * @param argv the command-line arguments.
	 */
	static void parseArguments(final String[] argv)
	{
		final String textModeStr = System.getProperty("TextMode");
		// Only the exact value "false" turns text mode off; "FALSE" or any other value turns it
		// on.
		textMode = textModeStr != null && textModeStr.compareTo("false") != 0;
		// In window mode the arguments are not read and the fields keep their defaults.
		if (!textMode)
			return;

		final String argSyntax = "image1 image2 [image3] ...";
		CommandLineParser parser = new GnuParser();
		try
		{
			CommandLine line = parser.parse(options, argv);

			if (line.hasOption(CommonOptions.HELP.getOpt()))
			{
				CommonOptions.printUsage(appName, options, argSyntax);
				// System.exit does not return, so the rest runs only when help was not asked for.
				System.exit(ExitCode.HELP_REQUESTED.getCode());
			}

			verbose = line.hasOption(CommonOptions.VERBOSE.getOpt());
			outputName = line.getOptionValue(CommonOptions.OUTPUT_IMAGE_REQUIRED.getOpt());

			String[] args = line.getArgs();
			if (args == null || args.length < 1)
			{
				System.err.println(appName + ": ERROR: please specify at least 1 input image.");
				CommonOptions.printUsage(appName, options, argSyntax);
				System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
			}

			// The image number in the message is counted from 1, in the order given on the command
			// line.
			inputImages = new MultiSliceImage[args.length];
			for (int i = 0; i < args.length; i++)
			{
				try
				{
					// The first image that fails to open ends the program; the later ones are not
					// tried.
					inputImages[i] = MultiSliceImage.getInstance(args[i]);
				}
				catch (MultiSliceImageException | IOException e)
				{
					System.err.println(appName + ": ERROR: problem opening input image " + (i + 1) +
						": " + e.getMessage() + ".");
					System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
				}
			}
		}
		catch (UnrecognizedOptionException e)
		{
			// UnrecognizedOptionException is caught before its superclass ParseException; both
			// print the usage and exit with the same code.
			System.err.println(e.getMessage());
			CommonOptions.printUsage(appName, options, argSyntax);
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			CommonOptions.printUsage(appName, options, argSyntax);
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
	}
}
