package com.velsavia.apps.header;

import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.InfoNotFoundException;
import com.velsavia.multisliceimage.InfoStorer;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.InfoList;

import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * Shows the header of an image.
 * <p>
 * Valid Options:
 * <dl>
 *  <dt>Short</dt><dt>Long</dt>
 *  <dd>CommonOptions.HELP</dd>
 *  <dd>Prints a help message.</dd>

 *  <dt>-i</dt><dt>--info</dt>
 *  <dd>Shows the extended image information (for UNC and compatible NIFTI-1 images).</dd>

 *  <dt>-d</dt><dt>--dim-info</dt>
 *  <dd>Shows the extended image information for each dimension of the image (for UNC and compatible NIFTI-1 images).</dd>

 *  <dt>-n=<i>name</i></dt><dt>--name=<i>name</i></dt>
 *  <dd>Shows a particular info field with the given name (for UNC and compatible NIFTI-1 images).</dd>
 * </dl>
 */
public class Header
{
	/**
	 * The application name.
	 */
	private static final String appName = "Header";

	/**
	 * The options for this application.
	 */
	private static final Option infoOption;
	private static final Option dimInfoOption;
	private static final Option nameOption;
	private static final Options options;
	/**
	 * OptionBuilder keeps its settings in static state until create() is called, so each option's
	 * setter calls must stay grouped directly before its own create().
	 */
	static
	{
		// the --info option
		OptionBuilder.hasArg(false);
		// Each option is configured and created in turn, so settings never carry over from one
		// option to the next.
		OptionBuilder.withDescription("Shows the extended image information " + "(for UNC and compatible NIFTI-1 images).");
		OptionBuilder.withLongOpt("info");
		infoOption = OptionBuilder.create("i");

		// the --dim-info option
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Shows the extended image information " + "for each dimension of the image " + "(for UNC and compatible NIFTI-1 images).");
		OptionBuilder.withLongOpt("dim-info");
		dimInfoOption = OptionBuilder.create("d");

		// the --name option
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Shows a particular info field with the given name " + "(for UNC and compatible NIFTI-1 images).");
		OptionBuilder.withLongOpt("name");
		OptionBuilder.withArgName("name");
		nameOption = OptionBuilder.create("n");

		// create the options
		options = new Options();
		// Only options registered here are accepted by the parser; any other option ends up in the
		// UnrecognizedOptionException handler.
		options.addOption(CommonOptions.HELP);
		options.addOption(infoOption);
		options.addOption(dimInfoOption);
		options.addOption(nameOption);
	}

	/**
	 * Static main method.
	 */
	public static void main(String[] argv)
	{
		// All the work happens in the constructor, which can end the JVM through System.exit.
		new Header(argv);
	}

	// private data for this image
	private boolean showInfo = false;    // true if the -i option was specified
	private boolean showDimInfo = false; // true if the -d option was specified
	private String infoName = null;      // not null if the -n option was specified
	private String imageName = null;     // not null once the image name has been parsed

	/**
	 * Constructor.
	 */
	private Header(String[] argv)
	{
		// startup checks
		Startup.init(appName);

		// parse the arguments
		this.parseArguments(argv);

		// Both catch blocks call System.exit, so image has been assigned by the time later code
		// runs.
		MultiSliceImage image = null; // keep the compiler happy
		try
		{ // load the image
			image = MultiSliceImage.getInstance(this.imageName);
		}
		catch (java.io.IOException e)
		{
			System.err.println(appName + ": ERROR: couldn't open image: "
											   + e.getMessage() + ".");
			System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
		}
		catch (MultiSliceImageException e)
		{
			System.err.println(appName + ": ERROR: couldn't open image: "
											   + e.getMessage() + ".");
			System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
		}

		try
		{
			// The -n option takes precedence over -i and -d, and the header is not printed when it
			// is given. A missing field, or an image that is not an InfoStorer, prints nothing.
			if (this.infoName != null) // -n option has been specified
			{
				// just print a particular info field from the image
				if (image instanceof InfoStorer)
				{
					try
					{
						// getInfo is only reached for InfoStorer images, so the cast cannot fail.
						System.out.println(((InfoStorer) image).getInfo(this.infoName));
					}
					catch (InfoNotFoundException e)
					{
						// do nothing
					}
				}
			}
			else
			{
				// print out the image header
				int nDim = image.getNDim();
				int[] dims = image.getDims();
				System.out.println("Title of " + this.imageName
										   + " is: " + image.getTitle());
				System.out.println("Pixel format is "
										   + image.getPixelDataType().toString());
				System.out.print("Image is " + nDim + "-dimensional:");
				System.out.print(" cols=" + image.getNCols());

				// Higher dimensions are printed only when nDim reaches them. For example, a 3-D
				// image prints cols, rows and slices.
				if (nDim > 1)
					System.out.print(" rows=" + image.getNRows());
				if (nDim > 2)
					System.out.print(" slices=" + image.getNSlices());
				if (nDim > 3)
					System.out.print(" frames=" + image.getNFrames());
				// Dimensions beyond the fourth are printed from the highest index down. For nDim=6
				// this prints dim[1] and then dim[0]; for nDim of 4 or less the loop does not run.
				for (int i = nDim - 5; i >= 0; i--)
					System.out.print(" dim[" + i + "]=" + dims[i]);
				System.out.println();

				// The sizes are joined with "x" on a single line, and any size that is not set
				// prints as "???" so the remaining sizes stay in place.
				System.out.print("Pixel size is: "); // on one line
				try
				{
					System.out.print(image.getPixelXSize());
				}
				catch (ParameterNotSetException e)
				{
					System.out.print("???");
				}
				if (nDim > 1)
					try
					{
						System.out.print("x" + image.getPixelYSize());
					}
					catch (ParameterNotSetException e)
					{
						System.out.print("x???");
					}
				if (nDim > 2)
					try
					{
						System.out.print("x" + image.getPixelZSize());
					}
					catch (ParameterNotSetException e)
					{
						System.out.print("x???");
					}
				// For a 4-D image the fourth value is the time between frames, not a spatial size.
				if (nDim > 3)
					try
					{
						System.out.print("x" + image.getTimeBetweenFrames());
					}
					catch (ParameterNotSetException e)
					{
						System.out.print("x???");
					}
				System.out.println();

				// now print out the min and max pixel values
				try
				{
					// A null min or max prints "unset", while an InvalidImageException replaces
					// the whole line.
					System.out.println("Min pixel value is " +
											   (image.getMin() == null ? "unset" : Double.valueOf(image.getMin().doubleValue())) +
											   "; max is " + (image.getMax() == null ? "unset" : Double.valueOf(image.getMax().doubleValue())));
				}
				catch (InvalidImageException e)
				{
					System.out.println("Min and max pixel values are unknown");
				}

				if (image instanceof InfoStorer)
				{ // the image might have general information as well that we can print out
					if (this.showInfo)
					{
						System.out.println("General info:");
						InfoList infoList = ((InfoStorer) image).getInfoList();
						// With no info list, "none" is printed without a newline.
						if (infoList != null)
							System.out.print(infoList.toString());
						else
							System.out.print("none"); // nothing we can do
					}

					// Per-slice info is only printed for images with more than two dimensions.
					// Slices are numbered from 1 in the output.
					if (this.showDimInfo)
						if (nDim > 2)
							for (int i = 0; i < image.getNSlices(); i++)
							{
								// Print the info for each slice
								System.out.println("Slice " + (i + 1) + " info:");
								// The dimension index is nDim - 3; for example, a 3-D image uses
								// index 0.
								InfoList infoList = ((InfoStorer) image).getInfoList(nDim - 3, i);
								if (infoList != null)
									System.out.print(infoList.toString());
								else
									System.out.println("none"); // nothing we can do
							}
				}
			}
		}
		catch (InvalidImageException e)
		{
			System.err.println(appName + ": ERROR: " + e.getMessage() + ".");
			System.exit(ExitCode.IMAGE_CREATE_ERROR.getCode());

		}
		finally
		{
			// Errors while closing are ignored so that they do not hide the outcome of printing
			// the header.
			try
			{
				image.close();
			}
			catch (InvalidImageException e)
			{
			}
			catch (IOException e)
			{
			}
		}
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
				CommonOptions.printUsage(Header.appName, options, "image");
				System.exit(ExitCode.HELP_REQUESTED.getCode());
			}

			// see whether the --info option has been specified
			if (line.hasOption(infoOption.getOpt()))
				this.showInfo = true;

			// see whether the --dim-info option has been specified
			if (line.hasOption(dimInfoOption.getOpt()))
				this.showDimInfo = true;

			// see whether the --name option has been specified
			if (line.hasOption(nameOption.getOpt()))
				this.infoName = line.getOptionValue(nameOption.getOpt());

			// make sure we have the image to load
			String[] args = line.getArgs();
			// The program cannot continue without an image name, so it exits here.
			if (args == null || args.length < 1)
			{
				System.err.println(Header.appName + ": please specify the image name.");
				CommonOptions.printUsage(Header.appName, options, "image");
				System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
			}
			if (args.length > 1)
			{
				System.err.println(Header.appName + ": ERROR: too many arguments.");
				CommonOptions.printUsage(Header.appName, options, "image");
			}
			// Only the first non-option argument is used as the image name.
			this.imageName = args[0];
		}
		catch (UnrecognizedOptionException e)
		{
			System.err.println(e.getMessage());
			CommonOptions.printUsage(Header.appName, options, "image");
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			CommonOptions.printUsage(Header.appName, options, "image");
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
	} // parseArguments()

} // Header class
