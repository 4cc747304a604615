/*
 * Runs an image resampling tool either from the command line or through a window, after a licence
 * check that both modes share. In text mode, parseArguments fills the instance's setting fields
 * from the shared static OPTIONS and opens the input image. It then stretches the crop, resample,
 * pixel-size and pad lists to one entry per image dimension, and the constructor passes them all
 * to an ImageResampleWorker and waits for its exit code. In window mode a WorkerHost is shown and
 * polled until it asks to quit. Every outcome, including help requests and bad arguments, ends the
 * process through System.exit with an ExitCode value, so parseArguments never returns after a
 * failure.
 */
package com.velsavia.apps.organise;

import com.velsavia.license.License;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.InterpolationType;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.SubSampleType;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.FloatListParser;
import com.velsavia.util.IntegerListParser;
import com.velsavia.util.IntegerRangeListParser;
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
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * The Resample command-line application.  Use the help option to get a usage description.
 */
public class Resample
{
	/**
	 * The name of this program.
	 */
	static final String PROGRAM_NAME = "Resample";

	/**
	 * Passed with the build's major version to License.obtain; a null result ends the process
	 * before either mode starts.
	 */
	private static final String PRODUCT_NAME = "JimTools";

	/**
	 * The command line options.
	 */
	private final static Options OPTIONS = new Options();

	/**
	 * The nearest-neighbour option.
	 */
	public static final Option NEAREST_NEIGHBOUR_OPT;

	/**
	 * The sinc option.
	 */
	public static final Option SINC_OPT;

	/**
	 * The sinc in-plane/linear option.
	 */
	public static final Option SINC_IN_PLANE_OPT;

	/**
	 * The low-pass filter option.
	 */
	public static final Option LOW_PASS_OPT;

	/**
	 * The without averaging (e.g. nearest neighbour) option.
	 */
	public static final Option WITHOUT_AVERAGING_OPT;

	/**
	 * The interpolation option group.
	 */
	private static final OptionGroup INTERPOLATION_GROUP;

	/**
	 * The group of options specifying how sub-sampling is to be performed.
	 */
	private static final OptionGroup SUBSAMPLE_GROUP;

	/**
	 * The command-line option to crop the image.
	 */
	public static final Option CROP_OPT;

	/**
	 * The command-line option to specify resampling by pixel size.
	 */
	public static final Option DIMENSIONS_OPT;

	/**
	 * The command-line option to pad the resampled image.
	 */
	public static final Option PAD_OPT;

	// program variables
	MultiSliceImage inputImage;
	/**
	 * Taken from the last positional argument at the end of parseArguments; it stays null in
	 * window mode.
	 */
	String outputName;

	/**
	 * OptionBuilder keeps its settings in static state that each create call consumes and resets,
	 * so one option's hasArg, withDescription and withLongOpt calls must come directly before its
	 * own create; interleaving two options would mix their settings.
	 */
	static
	{
		// set up the interpolation group
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Uses nearest neighbour interpolation.");
		// The long option name comes from the interpolation type's short string, so changing that
		// string changes the accepted long option spelling.
		OptionBuilder.withLongOpt(InterpolationType.NEAREST_NEIGHBOUR.toShortString ());
		NEAREST_NEIGHBOUR_OPT = OptionBuilder.create("n");

		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Uses sinc interpolation.");
		OptionBuilder.withLongOpt(InterpolationType.SINC.toShortString());
		SINC_OPT = OptionBuilder.create("s");

		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Uses sinc interpolation in-plane, and linear otherwise.");
		OptionBuilder.withLongOpt(InterpolationType.SINC_IN_PLANE_LINEAR_OTHERWISE.toShortString());
		SINC_IN_PLANE_OPT = OptionBuilder.create("i");

		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Does sub-sampling by low-pass filtered sinc interpolation.");
		OptionBuilder.withLongOpt("low-pass");
		LOW_PASS_OPT = OptionBuilder.create("f");

		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Does sub-sampling without averaging (nearest-neighbour).");
		OptionBuilder.withLongOpt("without-averaging");
		WITHOUT_AVERAGING_OPT = OptionBuilder.create("w");

		// Options in one OptionGroup exclude each other: giving two from the same group makes
		// parsing throw a ParseException, which parseArguments reports as an unrecognised
		// argument.
		INTERPOLATION_GROUP = new OptionGroup();

		SUBSAMPLE_GROUP = new OptionGroup();

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Crops to the specified pixels before any resampling. " +
									  "<crop-dim> is of the form: " +
									  "low0:high0,low1:high1,..,lowN:highN. " +
									  "The low and high indices are the pixel indices in each dimension " +
									  "(indexed from 1). " +
									  "The LAST pair of indices refer to the column direction, " +
									  "the second last to the row, the third last to the slice, " +
									  "and the fourth last to the time dimension. ");
		OptionBuilder.withLongOpt("crop");
		OptionBuilder.withArgName("crop-dim");
		CROP_OPT = OptionBuilder.create("c");

		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Resamples to a pixel size, rather than a number of pixels.");
		OptionBuilder.withLongOpt("dimensions");
		DIMENSIONS_OPT = OptionBuilder.create("d");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Pads the cropped/resampled image. Specify the number of samples in the padded image as a comma-separated list. " +
									  "<pad-dim> is of the form: " +
									  "pad0,pad1,..,padN.");
		OptionBuilder.withLongOpt("pad");
		OptionBuilder.withArgName("pad-dim");
		PAD_OPT = OptionBuilder.create("p");

		// LOW_PASS_OPT and WITHOUT_AVERAGING_OPT are not added one by one; they reach OPTIONS only
		// through SUBSAMPLE_GROUP at the end of this block, because addOptionGroup also registers
		// each member option.
		OPTIONS.addOption(CommonOptions.HELP);
		OPTIONS.addOption(CommonOptions.VERBOSE);

		OPTIONS.addOption(NEAREST_NEIGHBOUR_OPT);
		OPTIONS.addOption(SINC_OPT);
		OPTIONS.addOption(SINC_IN_PLANE_OPT);
		OPTIONS.addOption(CROP_OPT);
		OPTIONS.addOption(DIMENSIONS_OPT);
		OPTIONS.addOption(PAD_OPT);
		OPTIONS.addOption(CommonOptions.ORIENT);
		OPTIONS.addOption(CommonOptions.OLD_ORIENT);
		OPTIONS.addOption(CommonOptions.REVERSE_SLICES);
		INTERPOLATION_GROUP.addOption(NEAREST_NEIGHBOUR_OPT);
		INTERPOLATION_GROUP.addOption(SINC_OPT);
		INTERPOLATION_GROUP.addOption(SINC_IN_PLANE_OPT);
		OPTIONS.addOptionGroup(INTERPOLATION_GROUP);
		SUBSAMPLE_GROUP.addOption(LOW_PASS_OPT);
		SUBSAMPLE_GROUP.addOption(WITHOUT_AVERAGING_OPT);
		OPTIONS.addOptionGroup(SUBSAMPLE_GROUP);
	}

	/**
	 * The main method for the Resample class.
	 */
	public static void main(String[] argv)
	{
		// The constructor does all the work and ends the process itself, so this call does not
		// return normally.
		new Resample(argv);
	}

	// command-line settings
	boolean verbose = false;
	/**
	 * After parsing, holds zero-based inclusive low/high pairs, one per image dimension, with the
	 * last pair for columns; null means no cropping.
	 */
	int[][] cropDims = null;
	boolean resampleByPixelSize = false;
	/**
	 * Sample counts for the padded image; after parseArguments its length equals the input's
	 * number of dimensions.
	 */
	int[] padDims = null;
	/**
	 * These defaults stand unless an option from the matching group overrides them in
	 * parseArguments.
	 */
	InterpolationType interpolationType = InterpolationType.LINEAR; // the default interpolation type
	SubSampleType subSampleType = SubSampleType.BY_AVERAGING; // the default sub-sampling type
	/**
	 * Both stay null when their option is absent; a parsed value is never UNKNOWN, because that
	 * value ends the process.
	 */
	MostLikePlane oldOrientation = null;
	MostLikePlane newOrientation = null;
	boolean reverseSlices = false;
	/**
	 * At most one of resampleDims and pixelSizes is set: a leading list argument fills pixelSizes
	 * when the dimensions option is given, and resampleDims otherwise.
	 */
	int[] resampleDims = null;
	float[] pixelSizes = null;

	/**
	 * Constructor - does the work of running the tool.
	 */
	private Resample(String argv[])
	{
		Startup.init(Resample.PROGRAM_NAME);

		// if the TextMode property is set, try to run the text mode application
		boolean textMode = false;
		// Any value except the exact string "false" selects text mode, so -DTextMode=true and even
		// -DTextMode=False both do; with no property set, the window opens.
		String textModeProperty = System.getProperty("TextMode");
		if (textModeProperty != null && textModeProperty.compareTo("false") != 0)
			textMode = true;

		// check the current licence key
		if (License.obtain(PRODUCT_NAME, Build.getMajorVersion()) == null)
			System.exit(ExitCode.NO_LICENSE.getCode());

		// Text mode never reaches the final exit below, since every path through this branch calls
		// System.exit itself.
		if (textMode)
		{
			// parse the command line arguments
			parseArguments(argv);

			// create a worker
			ImageResampleWorker worker = null;

			try
			{
				// All settings come from the fields that parseArguments filled; the worker's
				// constructor can still reject a combination of them with
				// InvalidArgumentException.
				worker = new ImageResampleWorker(this.inputImage, this.outputName, this.cropDims, this.resampleDims, this.pixelSizes, this.padDims, this.newOrientation, this.oldOrientation, this.reverseSlices, this.interpolationType, this.subSampleType, this.verbose);
			}
			catch (InvalidArgumentException e)
			{
				System.err.println(PROGRAM_NAME + ": ERROR: " + e.getMessage() + ".");
				System.exit(ExitCode.INVALID_ARGUMENT.getCode());
			}

			// execute starts the worker and get waits for the exit code it returns.
			worker.execute();
			try
			{
				ExitCode exitCode = worker.get();
				// A message the worker recorded is printed even when it returns a non-error code,
				// and the process then exits with that code.
				if (worker.errorMessage != null)
					System.err.println(PROGRAM_NAME + ": ERROR: " + worker.errorMessage + ".");
				System.exit(exitCode.getCode());
			}
			catch (InterruptedException | CancellationException e)
			{
				// Whether the wait is interrupted or the worker is cancelled, both map to
				// CANCELLED_BY_USER.
				System.exit(ExitCode.CANCELLED_BY_USER.getCode());
			}
			catch (ExecutionException e)
			{
				// An exception thrown inside the worker arrives wrapped in ExecutionException and
				// is treated as INTERNAL_ERROR, with its stack trace printed.
				System.err.println(PROGRAM_NAME + ": ERROR: " + e.getMessage() + ".");
				e.printStackTrace();
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
		}
		else
		{
			// The preferred directory replaces user.dir only when it exists and is a directory;
			// otherwise the launch directory stays in effect.
			File startDir = Util.getPreferredStartupDirectory();
			if (startDir != null)
				if (startDir.exists() && startDir.isDirectory())
					System.setProperty("user.dir", startDir.getPath());

			// create and start a new host
			WorkerHost host = new WorkerHost();
			host.setVisible(true);

			// wait until host exits
			while (!host.quitMe)
			{
				try
				{
					// Polls host.quitMe every 100 ms and ignores interruptions, so only the host's
					// flag ends the wait, after which the process exits with NORMAL.
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
			}
		}

		// exit cleanly
		System.exit(ExitCode.NORMAL.getCode());
	}

	/**
	 * Parses the command-line arguments (in text mode).
	 */
	private void parseArguments(String[] argv)
	{
		// GnuParser matches arguments against OPTIONS, and anything that is not an option or an
		// option's value is kept as a positional argument for getArgs below.
		CommandLineParser parser = new GnuParser();

		try
		{
			CommandLine line = parser.parse(OPTIONS, argv);

			// Help is handled before any other check, so the help option prints usage and exits
			// even without image arguments.
			if (line.hasOption(CommonOptions.HELP.getOpt()))
			{
				printUsage();
				System.exit(ExitCode.HELP_REQUESTED.getCode());
			}

			if (line.hasOption(CommonOptions.VERBOSE.getOpt()))
				this.verbose = true;

			if (line.hasOption(CROP_OPT.getOpt()))
			{
				// Each comma-separated entry is a low:high range of 1-based pixel indices.
				IntegerRangeListParser dimParser = new IntegerRangeListParser(line.getOptionValue(CROP_OPT.getOpt()));
				try
				{
					// The shift turns the 1-based input into 0-based indices; for example
					// "2:5,1:64" becomes {{1,4},{0,63}}.
					this.cropDims = dimParser.getList(1, Integer.MAX_VALUE);
					for (int pair = 0; pair < this.cropDims.length; pair++) // shift pair values down 1, so that internally, first index = 0
					{
						this.cropDims[pair][0]--;
						this.cropDims[pair][1]--;
					}
				}
				catch (java.text.ParseException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid crop dimensions: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (line.hasOption(PAD_OPT.getOpt()))
			{
				// A plain comma-separated list of sample counts, one per dimension with the last
				// for columns, like the crop list.
				IntegerListParser dimParser = new IntegerListParser(line.getOptionValue(PAD_OPT.getOpt()));
				try
				{
					this.padDims = dimParser.getList(1, Integer.MAX_VALUE);
				}
				catch (java.text.ParseException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid pad dimensions: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (line.hasOption(DIMENSIONS_OPT.getOpt()))
				this.resampleByPixelSize = true;

			// These three checks cannot conflict, since INTERPOLATION_GROUP lets at most one of
			// the options through the parser.
			if (line.hasOption(NEAREST_NEIGHBOUR_OPT.getOpt()))
				this.interpolationType = InterpolationType.NEAREST_NEIGHBOUR;

			if (line.hasOption(SINC_OPT.getOpt()))
				this.interpolationType = InterpolationType.SINC;

			if (line.hasOption(SINC_IN_PLANE_OPT.getOpt()))
				this.interpolationType = InterpolationType.SINC_IN_PLANE_LINEAR_OTHERWISE;

			// Same as above for SUBSAMPLE_GROUP: at most one of low-pass and without-averaging can
			// be present.
			if (line.hasOption(LOW_PASS_OPT.getOpt()))
				this.subSampleType = SubSampleType.LPF;

			if (line.hasOption(WITHOUT_AVERAGING_OPT.getOpt()))
				this.subSampleType = SubSampleType.NN;

			if (line.hasOption(CommonOptions.ORIENT.getOpt()))
			{
				try
				{
					// getPlane can reject the text in two ways, by throwing or by returning
					// UNKNOWN; both end with INVALID_ARGUMENT.
					this.newOrientation = MostLikePlane.getPlane(line.getOptionValue(CommonOptions.ORIENT.getOpt()));
				}
				catch (InvalidArgumentException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: couldn't get new orientation: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				if (this.newOrientation == MostLikePlane.UNKNOWN)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid new orientation: " + this.newOrientation + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (line.hasOption(CommonOptions.OLD_ORIENT.getOpt()))
			{
				try
				{
					// Same handling as the new orientation, applied to the image's current
					// orientation.
					this.oldOrientation = MostLikePlane.getPlane(line.getOptionValue(CommonOptions.OLD_ORIENT.getOpt()));
				}
				catch (InvalidArgumentException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: " + " couldn't get current orientation: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				if (this.oldOrientation == MostLikePlane.UNKNOWN)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid current orientation: " + this.oldOrientation + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (line.hasOption(CommonOptions.REVERSE_SLICES.getOpt()))
				this.reverseSlices = true;

			// get other arguments
			String[] args = line.getArgs();
			// Only positional arguments count here: two means input and output, and three adds a
			// leading dimension list.
			if (args == null || args.length < 2)
			{
				System.err.println(PROGRAM_NAME + ": ERROR: not enough arguments.");
				printUsage();
				System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
			}
			if (args.length > 3)
			{
				System.err.println(PROGRAM_NAME + ": ERROR: too many arguments.");
				printUsage();
				System.exit(ExitCode.TOO_MANY_ARGUMENTS.getCode());
			}

			// get the optional dimension list
			if (args.length == 3)
			{
				// With three positional arguments the first is the list; for example "64,64,32 in
				// out" gives resampleDims {64,64,32}, or pixel sizes when the dimensions option is
				// given, passed a lower bound of 0.0f.
				if (this.resampleByPixelSize)
				{
					FloatListParser floatParser = new FloatListParser(args[0]);
					try
					{
						this.pixelSizes = floatParser.getList(0.0f, Float.MAX_VALUE);
					}
					catch (java.text.ParseException e)
					{
						System.err.println(PROGRAM_NAME + ": ERROR: invalid pixel size for resampled image: " + e.getMessage() + ".");
						System.exit(ExitCode.INVALID_ARGUMENT.getCode());
					}
				}
				else
				{
					IntegerListParser integerParser = new IntegerListParser(args[0]);
					try
					{
						// Sample counts are passed the bounds 1 and Short.MAX_VALUE.
						this.resampleDims = integerParser.getList(1, Short.MAX_VALUE);
					}
					catch (java.text.ParseException e)
					{
						System.err.println(PROGRAM_NAME + ": ERROR: invalid image dimensions for resampled image: " + e.getMessage() + ".");
						System.exit(ExitCode.INVALID_ARGUMENT.getCode());
					}
				}
			}

			// open the input image
			try
			{
				// The input is always the second-to-last argument, whether or not a dimension list
				// comes before it.
				this.inputImage = MultiSliceImage.getInstance(args[args.length - 2]);
			}
			catch (MultiSliceImageException e)
			{
				System.err.println(PROGRAM_NAME + ": ERROR: problem opening input file: " + e.getMessage() + ".");
				System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
			}
			catch (IOException e)
			{
				System.err.println(PROGRAM_NAME + ": ERROR: problem opening input file: " + e.getMessage() + ".");
				System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
			}

			// check the option dimensions relative to the image dimensions
			int ndim = 0;
			int[] dims = null;
			try
			{
				// dims is read only to fill in the leading entries that the lists below omit.
				ndim = this.inputImage.getNDim();
				dims = this.inputImage.getDims();
			}
			catch (InvalidImageException e)
			{
				System.err.println(PROGRAM_NAME + ": ERROR: " + e.getMessage() + ".");
				System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
			}
			if (this.cropDims != null)
			{
				// Images with four or fewer dimensions need an exact match, so the fill-in below
				// runs only for images with more than four dimensions, where the four given pairs
				// cover the last four axes.
				if (ndim <= 4 && this.cropDims.length != ndim)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: input image is " + ndim + "-dimensional; you supplied " + this.cropDims.length + " crop dimensions.");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				if (ndim > 4 && this.cropDims.length != 4)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: a " + ndim + "-dimensional image needs 4 crop dimensions.");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}

				// if the crop dimensions list is too short, pad it with entries that assume the full image is used.
				if (this.cropDims.length != ndim)
				{
					// Entries are right-aligned; for example ndim 5, dims {3,2,10,64,64} and four
					// pairs copies those pairs into indices 1 to 4 and sets index 0 to {0,2}, the
					// full inclusive range.
					int[][] newCropDims = new int[ndim][2];
					int dimIndex = ndim - 1;
					int cropIndex = this.cropDims.length - 1;
					while (dimIndex >= 0)
					{
						if (cropIndex >= 0)
						{
							newCropDims[dimIndex][0] = this.cropDims[cropIndex][0];
							newCropDims[dimIndex][1] = this.cropDims[cropIndex][1];
						}
						else
						{
							newCropDims[dimIndex][0] = 0;
							newCropDims[dimIndex][1] = dims[dimIndex] - 1;
						}
						dimIndex--;
						cropIndex--;
					}
					this.cropDims = newCropDims;
				}
			}
			if (resampleDims != null)
			{
				if (ndim <= 4 && resampleDims.length != ndim)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: input image is " + ndim + "-dimensional; you supplied " + resampleDims.length + " resample dimensions.");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				if (ndim > 4 && resampleDims.length != 4)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: a " + ndim + "-dimensional image needs 4 resample dimensions.");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}

				// if the resample dimensions list is too short, pad it with entries that assume the existing image dimension is used.
				if (resampleDims.length != ndim)
				{
					// Same right-alignment as for cropping; each leading entry keeps the input's
					// sample count for that axis.
					int[] newResampleDims = new int[ndim];
					int dimIndex = ndim - 1;
					int resampleIndex = resampleDims.length - 1;
					while (dimIndex >= 0)
					{
						if (resampleIndex >= 0)
							newResampleDims[dimIndex] = resampleDims[resampleIndex];
						else
							newResampleDims[dimIndex] = dims[dimIndex];
						dimIndex--;
						resampleIndex--;
					}
					this.resampleDims = newResampleDims;
				}
			}
			if (this.pixelSizes != null)
			{
				if (ndim <= 4 && this.pixelSizes.length != ndim)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: input image is " + ndim + "-dimensional; you supplied " + this.pixelSizes.length + " pixel sizes.");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				if (ndim > 4 && pixelSizes.length != 4)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: a " + ndim + "-dimensional image needs 4 pixel sizes.");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}

				// if the pixel sizes list is too short, pad it with unit pixel sizes.
				if (this.pixelSizes.length != ndim)
				{
					// Leading entries get a pixel size of 1.0f, not the input's own pixel size for
					// that axis.
					float[] newPixelSizes = new float[ndim];
					int dimIndex = ndim - 1;
					int resampleIndex = this.pixelSizes.length - 1;
					while (dimIndex >= 0)
					{
						if (resampleIndex >= 0)
							newPixelSizes[dimIndex] = this.pixelSizes[resampleIndex];
						else
							newPixelSizes[dimIndex] = 1.0f;
						dimIndex--;
						resampleIndex--;
					}
					this.pixelSizes = newPixelSizes;
				}
			}
			// The checks and fill-in below follow the same pattern as for the resample dimensions.
			if (this.padDims != null)
			{
				if (ndim <= 4 && this.padDims.length != ndim)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: input image is " + ndim + "-dimensional; you supplied " + this.padDims.length + " resample dimensions.");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				if (ndim > 4 && padDims.length != 4)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: a " + ndim + "-dimensional image needs 4 resample dimensions.");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}

				// if the pad dimensions list is too short, pad it with entries that assume the existing image dimension is used.
				if (this.padDims.length != ndim)
				{
					// Leading entries take the input's sample count from dims, which is measured
					// before any cropping or resampling.
					int[] newResampleDims = new int[ndim];
					int dimIndex = ndim - 1;
					int resampleIndex = this.padDims.length - 1;
					while (dimIndex >= 0)
					{
						if (resampleIndex >= 0)
							newResampleDims[dimIndex] = this.padDims[resampleIndex];
						else
							newResampleDims[dimIndex] = dims[dimIndex];
						dimIndex--;
						resampleIndex--;
					}
					this.padDims = newResampleDims;
				}
			}

			// The output name is always the last positional argument.
			this.outputName = args[args.length - 1];
		}
		catch (UnrecognizedOptionException e)
		{
			// An unknown option prints the parser's message and the option summary, without the
			// extra notes that printUsage adds.
			System.err.println(e.getMessage());
			CommonOptions.printUsage(PROGRAM_NAME, OPTIONS, "inputImage outputImage");
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
		catch (org.apache.commons.cli.ParseException e)
		{
			// This also catches other parse failures, such as two options from one group or an
			// option missing its value, and they exit with the same code.
			System.err.println(e.getMessage());
			CommonOptions.printUsage(PROGRAM_NAME, OPTIONS, "inputImage outputImage");
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
	}

	/**
	 * Prints usage information for this application.
	 */
	static void printUsage()
	{
		// The notes below state rules that parseArguments enforces: the list lengths must match
		// the image's dimensions, and when a list is given the input is the second-to-last
		// argument.
		CommonOptions.printUsage(PROGRAM_NAME, OPTIONS, "[dim0,dim1,dim2,..dimN] inputImage outputImage");
		System.out.println("The optional argument before the input image name is a list of dimensions for the ");
		System.out.println("resampled image, or pixel sizes if option -" + DIMENSIONS_OPT.getOpt() + " is used.");
		System.out.println("If present, the number of dimensions specified in the comma-separated lists must equal ");
		System.out.println("the dimensionality of the image if the image has 4 dimensions or fewer. If the image ");
		System.out.println("has more than 4 dimensions, the comma-separated lists must be of length 4.");
		System.out.println("The interpolation type has no effect if interpolation is not needed.");
		System.out.println("The sub-sampling type has no effect if sub-sampling is not needed.");
		System.out.println("The default interpolation type is linear.");
		System.out.println("The default sub-sampling type is by averaging.");
		System.out.println("N.B. Cropping is applied BEFORE resampling, so that the number of samples specified for");
		System.out.println("resampling apply to the cropped image.");
		System.out.println("N.B. Padding is applied AFTER cropping/resampling.");
	}

}
