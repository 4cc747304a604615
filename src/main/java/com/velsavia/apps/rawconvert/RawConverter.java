package com.velsavia.apps.rawconvert;

import com.velsavia.license.License;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.Util;

import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;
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
 * RawConverter is an application to convert raw data files into images.
 *
 */
class RawConverter
{
	/**
	 * The name of the program.
	 */
	static final String PROGRAM_NAME = "RawConverter";

	/**
	 * The name of the Product for licensing purposes.
	 */
	private static final String LICENSE_PRODUCT = "JimTools";

	/**
	 * The separator for dimension-based options.
	 */
	private final static char SEPARATOR = ':';

	/**
	 * The list of image classes.
	 */
	static final Class[] imageClasses = MultiSliceImage.getClasses();

	/**
	 * The common names of the image classes, used as output format names.
	 */
	static final String[] outputTypeNames;
	static
	{
		// Only the array is allocated here; the names are filled in by reflection in the
		// constructor. Until then every entry is null, so printUsage and the OutputType lookup
		// must not run before that loop.
		outputTypeNames = new String[RawConverter.imageClasses.length];
	}

	/**
	 * The executable code.
	 *
	 * @param args Command-line arguments.
	 */
	public static void main(String[] args)
	{
		// The constructor does all of the work and always ends in System.exit, so the new object
		// is never used.
		new RawConverter(args);
	}

	/**
	 * The options for the application.
	 */
	private static final Option BIG_ENDIAN_OPTION;
	static
	{
		// OptionBuilder keeps its settings in static state until create() is called, so each block
		// must run to its create() call before the next block starts. Putting another
		// OptionBuilder call between two of these blocks would carry its settings into the wrong
		// option.
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Sets the input data to biG-endian byte order (default: " +
				RawConverterWorker.nativeByteOrder + ").");
		OptionBuilder.withLongOpt("big-endian");
		BIG_ENDIAN_OPTION = OptionBuilder.create("g");
	}

	private static final Option TITLE_OPTION;
	static
	{
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the title of the output image to <title>.");
		OptionBuilder.withLongOpt("title");
		OptionBuilder.withArgName("title");
		// The type is given as a sample object only. The option value is still read as a string
		// and parsed by hand in parseOptions.
		OptionBuilder.withType("");
		TITLE_OPTION = OptionBuilder.create("t");
	}

	private static final Option OFFSET_OPTION;
	static
	{
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets an offset in bytes from the start " +
				"of an input file to the beginning of the image data (default: 0).");
		OptionBuilder.withLongOpt("offset");
		OptionBuilder.withArgName("integer");
		// Only a sample Integer is recorded as the type. The value is parsed with Integer.parseInt
		// below.
		OptionBuilder.withType(0);
		OFFSET_OPTION = OptionBuilder.create("f");
	}

	private static final Option SLICE_SKIP_OPTION;
	static
	{
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets an offset in bytes from the end " +
				"of one slice of data to the next slice (if an input file contains more than one slice) " +
				"(default: 0).");
		OptionBuilder.withLongOpt("slice-skip");
		OptionBuilder.withArgName("integer");
		OptionBuilder.withType(0);
		SLICE_SKIP_OPTION = OptionBuilder.create("b");
	}

	private static final Option MATRIX_OPTION;
	static
	{
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the number of pixels in the horizontal and vertical " +
				"directions of the image raster (default: 256:256).");
		OptionBuilder.withLongOpt("matrix");
		OptionBuilder.withArgName("ncols" + RawConverter.SEPARATOR + "nrows");
		OptionBuilder.withType("");
		MATRIX_OPTION = OptionBuilder.create("m");
	}

	private static final Option SIZE_OPTION;
	static
	{
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the pixel siZes (in mm) in the horizontal and vertical " +
				"directions.");
		OptionBuilder.withLongOpt("size");
		OptionBuilder.withArgName("width" + SEPARATOR + "height");
		OptionBuilder.withType("");
		SIZE_OPTION = OptionBuilder.create("Z");
	}

	private static final Option FOV_OPTION;
	static
	{
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the field-of-view (in mm) in the horizontal and vertical " +
				"directions.");
		OptionBuilder.withLongOpt("fov");
		OptionBuilder.withArgName("width" + SEPARATOR + "height");
		OptionBuilder.withType("");
		FOV_OPTION = OptionBuilder.create("F");
	}

	private static final Option THICKNESS_OPTION;
	static
	{
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the slice thickness (in mm) or inter-slice spacing (default: 1.0).");
		OptionBuilder.withLongOpt("thickness");
		OptionBuilder.withArgName("number");
		OptionBuilder.withType(0.0f);
		THICKNESS_OPTION = OptionBuilder.create("T");
	}

	private static final Option INPUT_TYPE_OPTION;
	static
	{
		OptionBuilder.hasArg(true);
		// describeInputTypes runs during this class's static initialisation. InputDataType.all()
		// must therefore already be usable at that point.
		OptionBuilder.withDescription("Sets the Input data type (default: " +
				RawConverterWorker.defaultInputType.name() + "). One of: " +
				describeInputTypes() + ".");
		OptionBuilder.withLongOpt("input-type");
		OptionBuilder.withArgName("type");
		OptionBuilder.withType("");
		INPUT_TYPE_OPTION = OptionBuilder.create("I");
	}

	private static final Option OUTPUT_TYPE_OPTION;
	static
	{
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the Output data type (default: from i/p data). One of: " +
				describeOutputTypes() + ".");
		OptionBuilder.withLongOpt("ouput-type");
		OptionBuilder.withArgName("type");
		OptionBuilder.withType("");
		OUTPUT_TYPE_OPTION = OptionBuilder.create("O");
	}

	private static final Option CLIP_OPTION;
	static
	{
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Clips the input data if necessary when coercing to the output data type.");
		OptionBuilder.withLongOpt("clip");
		CLIP_OPTION = OptionBuilder.create("c");
	}

	private static final Option PLANE_OPTION;
	static
	{
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the most-like plane of the output image. " +
				"<plane> must be one of: \"axial\", \"sagittal\" or \"coronal\"");
		OptionBuilder.withLongOpt("plane");
		OptionBuilder.withArgName("plane");
		OptionBuilder.withType("");
		PLANE_OPTION = OptionBuilder.create("p");
	}

	private static final Option FLIP_X_OPTION;
	static
	{
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Flips the slices about the x-axis (flip vertically).");
		OptionBuilder.withLongOpt("flip-x");
		FLIP_X_OPTION = OptionBuilder.create("x");
	}

	private static final Option FLIP_Y_OPTION;
	static
	{
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Flips the slices about the y-axis (flip horizontally).");
		OptionBuilder.withLongOpt("flip-y");
		FLIP_Y_OPTION = OptionBuilder.create("y");
	}

	private static final Option FLIP_Z_OPTION;
	static
	{
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Flips the image about the z-axis (reverse the slice order).");
		OptionBuilder.withLongOpt("flip-z");
		FLIP_Z_OPTION = OptionBuilder.create("z");
	}

	private static final Options OPTIONS;
	private static final OptionGroup PIXEL_SIZE_GROUP;
	static
	{
		OPTIONS = new Options();
		PIXEL_SIZE_GROUP = new OptionGroup();

		OPTIONS.addOption(CommonOptions.HELP);
		OPTIONS.addOption(CommonOptions.VERBOSE);
		OPTIONS.addOption(CommonOptions.OUTPUT_IMAGE_REQUIRED);
		OPTIONS.addOption(RawConverter.BIG_ENDIAN_OPTION);
		OPTIONS.addOption(RawConverter.TITLE_OPTION);
		OPTIONS.addOption(RawConverter.OFFSET_OPTION);
		OPTIONS.addOption(SLICE_SKIP_OPTION);
		OPTIONS.addOption(RawConverter.MATRIX_OPTION);
		OPTIONS.addOption(RawConverter.SIZE_OPTION);
		OPTIONS.addOption(RawConverter.FOV_OPTION);
		OPTIONS.addOption(RawConverter.THICKNESS_OPTION);
		OPTIONS.addOption(RawConverter.INPUT_TYPE_OPTION);
		OPTIONS.addOption(RawConverter.OUTPUT_TYPE_OPTION);
		OPTIONS.addOption(RawConverter.CLIP_OPTION);
		OPTIONS.addOption(RawConverter.PLANE_OPTION);
		OPTIONS.addOption(RawConverter.FLIP_X_OPTION);
		OPTIONS.addOption(RawConverter.FLIP_Y_OPTION);
		OPTIONS.addOption(RawConverter.FLIP_Z_OPTION);

		// Grouping -Z and -F makes the parser throw an AlreadySelectedException, a ParseException,
		// when both appear. The catch at the end of parseOptions handles it.
		PIXEL_SIZE_GROUP.addOption(RawConverter.SIZE_OPTION);
		PIXEL_SIZE_GROUP.addOption(RawConverter.FOV_OPTION);
		OPTIONS.addOptionGroup(RawConverter.PIXEL_SIZE_GROUP);
	}

	/**
	 * The byte order.
	 */
	private ByteOrder byteOrder = RawConverterWorker.nativeByteOrder;

	/**
	 * The name of the output image.
	 */
	private String outputName = null;

	/**
	 * The title of the output image.
	 */
	private String title = "Created by " + RawConverter.PROGRAM_NAME;

	/**
	 * The number of bytes from the start of the input file to the beginning of the image data.
	 */
	private int offset = 0;

	/**
	 * The number of bytes from the end of one slice of input data to the next.
	 */
	private int sliceSkip = 0;

	/**
	 * The size (in pixels) of the image raster.
	 */
	private Dimension matrixSize = new Dimension(256, 256);

	/**
	 * The slice thickness of the output image, in mm.
	 */
	private float sliceThickness = 1.0f;

	/**
	 * The field of view, in mm (width, height).
	 */
	private double[] fieldOfView = null;

	/**
	 * The pixel sizes (width, height), in mm.
	 */
	private double[] pixelSizes = null;

	/**
	 * The input data type. The default type is obtained from RawConverterWorker.
	 */
	private InputDataType inputType = RawConverterWorker.defaultInputType;

	/**
	 * The output image data type.
	 */
	private OutputType outputType = null;

	/**
	 * The most-like plane.
	 */
	private MostLikePlane plane = null;

	/**
	 * Flip about the x-axis
	 */
	private boolean flipX = false;

	/**
	 * Flip about the y-axis
	 */
	private boolean flipY = false;

	/**
	 * Flip (reverse) the z-axis
	 */
	private boolean flipZ = false;

	/**
	 * Whether input data must be clipped during conversion.
	 */
	private boolean clip = false;

	/**
	 * Whether or not to print progress or error messages.
	 */
	private boolean verbose = false;

	/**
	 * The pixel sizes, as a float array.
	 */
	private float[] floatPixelSizes = null;

	/**
	 * List of input files.
	 */
	private File[] inputFiles = null;

	/**
	 * Create and run an application to convert raw data files.
	 *
	 * @param arguments Command line arguments.
	 */
	private RawConverter(String[] arguments)
	{
		// program start-up for the named program
		Startup.init(RawConverter.PROGRAM_NAME);

		// find out if we're in text mode or not
		boolean textMode = false;
		String textModeProp = System.getProperty("TextMode");
		// Any value other than exactly "false" selects text mode. If the property is absent, the
		// GUI is used.
		if (textModeProp != null)
			if (textModeProp.compareTo("false") != 0)
				textMode = true;

		// check license status
		if (License.obtain(RawConverter.LICENSE_PRODUCT, Build.getMajorVersion()) == null)
			System.exit(ExitCode.NO_LICENSE.getCode());

		// The first image class is the default output format unless the OutputType property names
		// another one.
		Class outputClass = RawConverter.imageClasses[0];

		// find out name of output type
		String outputTypeName = System.getProperty("OutputType");

		// use the imageClasses array to find the type names
		for (int i = 0; i < RawConverter.imageClasses.length; i++)
		{
			try
			{
				// getCommonName is invoked with a null target, so it must be a static, public,
				// no-argument method on every image class. Any failure is treated as an internal
				// error and the program exits, because a missing name would break both the
				// OutputType lookup and the usage text.
				RawConverter.outputTypeNames[i] =
						(String) RawConverter.imageClasses[i].getMethod("getCommonName").invoke((Object) null);
			}
			catch (NoSuchMethodException e)
			{
				System.err.println(RawConverter.PROGRAM_NAME + ": couldn't getCommonName() for "
						+ RawConverter.imageClasses[i].getName() + ". Exiting.");
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
			catch (IllegalAccessException e)
			{
				System.err.println(RawConverter.PROGRAM_NAME +
						": couldn't  getCommonName() for " +
						RawConverter.imageClasses[i].getName() +
						": access violation: " + e.getMessage() + ". Exiting.");
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
			catch (InvocationTargetException e)
			{
				System.err.println(RawConverter.PROGRAM_NAME + ": couldn't getCommonName() for "
						+ RawConverter.imageClasses[i].getName() + ". Exiting.");
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
		}

		if (outputTypeName != null)
		{
			boolean unknown = true;
			for (int i = 0; i < RawConverter.imageClasses.length; i++)
			{
				// The match is exact and case-sensitive, unlike the -I and -O lookups, which
				// ignore case.
				if (outputTypeName.compareTo(RawConverter.outputTypeNames[i]) == 0)
				{
					outputClass = RawConverter.imageClasses[i];
					unknown = false;
					break;
				}
			}
			if (unknown)
			{
				System.err.println(RawConverter.PROGRAM_NAME +
						": unrecognised output data type: " + outputTypeName);
				System.err.print(RawConverter.PROGRAM_NAME +
						": specify one of: ");
				for (int i = 0; i < RawConverter.outputTypeNames.length; i++)
					System.err.print(RawConverter.outputTypeNames[i] + " ");
				System.err.println();
				System.exit(ExitCode.INVALID_PROPERTY_VALUE.getCode());
			}
		}

		if (textMode == true)
		{
			this.parseOptions(arguments);
			// outputType is still null here when -O was not given. A negative rank only prints a
			// warning, and the conversion goes ahead either way.
			if (this.inputType.conversionRank(this.outputType) < 0)
			{
				System.err.println(RawConverter.PROGRAM_NAME +
						": WARNING: clipping of the input data may be necessary when converting to " +
						this.outputType + ".");
				System.err.println(RawConverter.PROGRAM_NAME +
						": WARNING: enable clipping with option -c.");
			}
			RawConverterWorker converter = null;
			try
			{
				converter = new RawConverterWorker(this.inputType, this.outputType,
						this.inputFiles, this.byteOrder,
						this.offset,
						this.sliceSkip,
						this.matrixSize,
						this.sliceThickness,
						this.floatPixelSizes,
						this.outputName,
						outputClass,
						this.title,
						this.plane,
						this.flipX,
						this.flipY,
						this.flipZ,
						this.clip,
						this.verbose);
			}
			catch (InvalidArgumentException e)
			{
				System.err.println(RawConverter.PROGRAM_NAME + ": conversion failed: " + e.getMessage() + ".");
				System.exit(ExitCode.INVALID_ARGUMENT.getCode());
			}
			// The exceptions caught below are those of a Future's get. Interruption and
			// cancellation both exit as a user cancel, and a failure inside the task exits as an
			// internal error.
			converter.execute();
			try
			{
				ExitCode exitCode = converter.get();
				// The error message is printed whenever one is set, whatever exit code came back.
				if (converter.errorMessage != null)
					System.err.println(RawConverter.PROGRAM_NAME + ": ERROR: " + converter.errorMessage + ".");
				System.exit(exitCode.getCode());
			}
			catch (InterruptedException ie)
			{
				System.exit(ExitCode.CANCELLED_BY_USER.getCode());
			}
			catch (CancellationException ce)
			{
				System.exit(ExitCode.CANCELLED_BY_USER.getCode());
			}
			catch (ExecutionException ee)
			{
				System.err.println(RawConverter.PROGRAM_NAME + ": ERROR: " + ee.getMessage() + ".");
				ee.printStackTrace();
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
		}
		else
		{
			// if we get here we are in GUI mode

			// switch to preferred working directory if there is one
			File prefDir = Util.getPreferredStartupDirectory();
			// The working directory is switched only when the preferred startup directory exists
			// and really is a directory.
			if ((prefDir != null) && prefDir.exists() && prefDir.isDirectory())
				System.setProperty("user.dir", prefDir.getPath());

			// set up the GUI
			ActionOwner actionOwner = new ActionOwner();
			actionOwner.setVisible(true);

			// wait until notified to exit
			while (!actionOwner.quitMe)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					System.err.println(RawConverter.PROGRAM_NAME + ": ERROR: interrupted - exiting.");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}
		}

		// This is reached only in GUI mode, because every path through the text-mode branch ends
		// in System.exit.
		System.exit(ExitCode.NORMAL.getCode());
	}

	/**
	 * Parse command line options.
	 *
	 * @param arguments command line arguments
	 */
	private void parseOptions(String[] arguments)
	{
		// parse the command line options
		CommandLineParser parser = new GnuParser();
		try
		{
			CommandLine line = parser.parse(OPTIONS, arguments);

			// Help is handled first, so it prints usage and exits before any other option is
			// checked.
			if (line.hasOption(CommonOptions.HELP.getOpt()))
			{
				RawConverter.printUsage();
				System.exit(ExitCode.HELP_REQUESTED.getCode());
			}

			if (line.hasOption(CommonOptions.VERBOSE.getOpt()))
				this.verbose = true;

			if (line.hasOption(CLIP_OPTION.getOpt()))
				this.clip = true;

			// Byte order defaults to the native order. This option can only switch to big-endian.
			if (line.hasOption(BIG_ENDIAN_OPTION.getOpt()))
				this.byteOrder = ByteOrder.BIG_ENDIAN;

			if (line.hasOption(FLIP_X_OPTION.getOpt()))
				this.flipX = true;

			if (line.hasOption(FLIP_Y_OPTION.getOpt()))
				this.flipY = true;

			if (line.hasOption(FLIP_Z_OPTION.getOpt()))
				this.flipZ = true;

			if (line.hasOption(CommonOptions.OUTPUT_IMAGE_REQUIRED.getOpt()))
				this.outputName = line.getOptionValue(CommonOptions.OUTPUT_IMAGE_REQUIRED.getOpt());

			if (line.hasOption(TITLE_OPTION.getOpt()))
				this.title = line.getOptionValue(TITLE_OPTION.getOpt());

			if (line.hasOption(OFFSET_OPTION.getOpt()))
				try
				{
					this.offset = Integer.parseInt(line.getOptionValue(OFFSET_OPTION.getOpt()));
					// The offset is a byte count from the start of each input file, so negatives
					// are rejected. Zero means the data starts at the first byte.
					if (this.offset < 0)
					{
						System.err.println(RawConverter.PROGRAM_NAME + ": invalid initial offset (" +
								this.offset + ") must be non-negative.");
						System.exit(ExitCode.INVALID_ARGUMENT.getCode());
					}
				}
				catch (NumberFormatException e)
				{
					System.err.println(RawConverter.PROGRAM_NAME + ": bad initial offset (" +
							line.getOptionValue(OFFSET_OPTION.getOpt()) + ").");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}

			if (line.hasOption(SLICE_SKIP_OPTION.getOpt()))
				try
				{
					this.sliceSkip = Integer.parseInt(line.getOptionValue(SLICE_SKIP_OPTION.getOpt()));
					if (this.sliceSkip < 0)
					{
						System.err.println(RawConverter.PROGRAM_NAME + ": invalid initial offset (" +
								this.sliceSkip + ") must be non-negative.");
						System.exit(ExitCode.INVALID_ARGUMENT.getCode());
					}
				}
				catch (NumberFormatException e)
				{
					System.err.println(RawConverter.PROGRAM_NAME + ": bad initial offset (" +
							line.getOptionValue(SLICE_SKIP_OPTION.getOpt()) + ").");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}

			if (line.hasOption(MATRIX_OPTION.getOpt()))
			{
				String matrixSizeString = line.getOptionValue(MATRIX_OPTION.getOpt());
				double[] ms = RawConverter.parseDoubleList(matrixSizeString);
				if (ms.length != 2)
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": couldn't parse matrix size from " +
							matrixSizeString + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				// Math.round returns a long, which is compared back to the double, so only whole
				// values pass. For example, "256.0" is accepted and "256.5" is rejected.
				if (Math.round(ms[0]) != ms[0])
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": horizontal matrix size must be integer.");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				if (Math.round(ms[1]) != ms[1])
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": vertical matrix size must be integer.");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				// The integer test above runs first, so this test sees only whole numbers. Zero
				// and negatives are rejected here.
				if (ms[0] <= 0.0)
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": invalid horizontal matrix size (must be positive).");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				if (ms[1] <= 0.0)
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": invalid vertical matrix size (must be positive).");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				// The casts are exact, because both values have already been checked to be whole
				// and positive.
				this.matrixSize = new Dimension((int) ms[0], (int) ms[1]);
			}

			if (line.hasOption(THICKNESS_OPTION.getOpt()))
				try
				{
					this.sliceThickness = Float.parseFloat(line.getOptionValue(THICKNESS_OPTION.getOpt()));
					// Zero is allowed, since only negative thicknesses are rejected.
					if (this.sliceThickness < 0.0f)
					{
						System.err.println(RawConverter.PROGRAM_NAME +
								": invalid slice thickness (" +
								this.sliceThickness + "): must be non-negative.");
						System.exit(ExitCode.INVALID_ARGUMENT.getCode());
					}
				}
				catch (NumberFormatException e)
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": bad slice thickness (" +
							line.getOptionValue(THICKNESS_OPTION.getOpt()) + ").");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}

			if (line.hasOption(FOV_OPTION.getOpt()))
			{
				String fieldOfViewString = line.getOptionValue(FOV_OPTION.getOpt());
				this.fieldOfView = RawConverter.parseDoubleList(fieldOfViewString);
				if (this.fieldOfView.length != 2)
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": couldn't parse Field of View size from " +
							fieldOfViewString + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				// Both field-of-view components must be strictly positive, because they are
				// divided by the matrix size to give the pixel size.
				if (this.fieldOfView[0] <= 0.0)
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": invalid horizontal FoV size (must be positive).");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				if (this.fieldOfView[1] <= 0.0)
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": invalid vertical FoV size (must be positive).");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (line.hasOption(SIZE_OPTION.getOpt()))
			{
				String pixelSizeString = line.getOptionValue(SIZE_OPTION.getOpt());
				this.pixelSizes = RawConverter.parseDoubleList(pixelSizeString);
				if (this.pixelSizes.length != 2)
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": couldn't parse pixel sizes from " +
							pixelSizeString + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				if (this.pixelSizes[0] <= 0.0)
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": invalid horizontal pixel size (must be positive).");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				if (this.pixelSizes[1] <= 0.0)
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": invalid vertical pixel size (must be positive).");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (line.hasOption(INPUT_TYPE_OPTION.getOpt()))
			{
				String mytype = line.getOptionValue(INPUT_TYPE_OPTION.getOpt());
				this.inputType = RawConverter.findInputType(mytype);
				if (this.inputType == null)
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": invalid input data type. " +
							"Must be one of:");
					System.err.println(RawConverter.describeInputTypes() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (line.hasOption(OUTPUT_TYPE_OPTION.getOpt()))
			{
				String mytype = line.getOptionValue(OUTPUT_TYPE_OPTION.getOpt());
				this.outputType = RawConverter.findOutputType(mytype);
				if (this.outputType == null)
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": invalid output data type. " +
							"Must be one of:");
					System.err.println(RawConverter.describeOutputTypes() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (line.hasOption(PLANE_OPTION.getOpt()))
			{
				try
				{
					this.plane = MostLikePlane.getPlane(line.getOptionValue(PLANE_OPTION.getOpt()));
				}
				catch (InvalidArgumentException e)
				{
					System.err.println(RawConverter.PROGRAM_NAME +
							": invalid scan plane: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// check we've specified an output image
			if (this.outputName == null)
			{
				// The output name is checked after all options have been read, so -o may appear
				// anywhere on the command line.
				System.err.println(RawConverter.PROGRAM_NAME + ": output image name must be specified with option -o.");
				System.exit(ExitCode.INVALID_ARGUMENT.getCode());
			}

			// The option group already makes commons-cli reject -F together with -Z while parsing.
			// This check repeats that rule and also requires that one of the two was given.
			if (this.fieldOfView != null && this.pixelSizes != null)
			{
				System.err.println(RawConverter.PROGRAM_NAME + ": options -" +
						RawConverter.FOV_OPTION.getOpt() +
						" and -" +
						RawConverter.SIZE_OPTION.getOpt() +
						" are mutually exclusive.");
				System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
			}
			else if (this.fieldOfView == null && this.pixelSizes == null)
			{
				System.err.println(RawConverter.PROGRAM_NAME + ": one of options -" +
						RawConverter.FOV_OPTION.getOpt() +
						" or -" +
						RawConverter.SIZE_OPTION.getOpt() +
						" must be used to specify the pixel size.");
				System.exit(ExitCode.CONFLICTING_ARGUMENTS.getCode());
			}
			else if (this.fieldOfView != null)
				this.pixelSizes = new double[]{this.fieldOfView[0] / this.matrixSize.getWidth(),
						this.fieldOfView[1] / this.matrixSize.getHeight()};

			// A float copy is kept because RawConverterWorker takes float pixel sizes. Precision beyond
			// float is lost here.
			this.floatPixelSizes = new float[this.pixelSizes.length];
			for (int i = 0; i < this.pixelSizes.length; i++)
				this.floatPixelSizes[i] = (float) this.pixelSizes[i];

			// check we've got some input files. The remaining input files are left by GnuParser
			// in the list of arguments. Get them all.
			String[] leftovers = line.getArgs();
			// we must have at least one file argument
			if (leftovers == null || leftovers.length < 1)
			{
				System.err.println(RawConverter.PROGRAM_NAME + ": no inpiut files specified.");
				System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
			}

			// The files are only wrapped as File objects here. Whether they exist is not checked
			// at this point.
			this.inputFiles = new File[leftovers.length];

			for (int i = 0; i < leftovers.length; i++)
				this.inputFiles[i] = new File(leftovers[i]);
		}
		catch (UnrecognizedOptionException e)
		{
			// Unknown options print the parser's message followed by the full usage, then exit.
			System.err.println(e.getMessage());
			RawConverter.printUsage();
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			RawConverter.printUsage();
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
		catch (NumberFormatException e)
		{
			// a non-numeric field of the matrix size, field of view or pixel sizes
			System.err.println(RawConverter.PROGRAM_NAME + ": bad number (" + e.getMessage() + ").");
			System.exit(ExitCode.INVALID_ARGUMENT.getCode());
		}
	}

	/**
	 * Parses a colon-delimited list of floating point numbers.
	 *
	 * @param stringToParse String containing a colon-delimited list of floating point numbers.
	 * @return A double array of the floating point numbers in the list.
	 */
	static double[] parseDoubleList(String stringToParse)
			throws NumberFormatException
	{
		// The string is split on SEPARATOR, and each field is parsed with Double.valueOf. For
		// example, "1.5:2:3" gives {1.5, 2.0, 3.0}, and a string with no separator gives a
		// one-element array.
		List<Double> list = new LinkedList<>();
		String nextString = stringToParse;

		// parse the next double in the list
		int colonPos = nextString.indexOf(RawConverter.SEPARATOR);
		// Each pass removes one value and its separator from the front of nextString.
		while (colonPos != -1)  // while the list isn't finished
		{
			// A non-numeric field throws NumberFormatException out of this method, as its
			// signature declares.
			list.add(Double.valueOf(nextString.substring(0, colonPos)));  // add the next double to the array
			nextString = nextString.substring(colonPos + 1);  // chop off the desired number from the start
			colonPos = nextString.indexOf(RawConverter.SEPARATOR); // find where the next separator is
		}
		// don't forget the last one
		list.add(Double.valueOf(nextString));
		int nDoubles = list.size();
		double[] result = new double[nDoubles];
		for (int i = 0; i < nDoubles; i++)
			result[i] = list.get(i);

		return result;
	}

	/**
	 * Find the InputDataType corresponding to the name given on the command line.
	 *
	 * @param mytype The name from the command line.
	 * @return the InputDataType if found, otherwise null.
	 */
	private static InputDataType findInputType(String mytype)
	{
		// look for a type that matches name
		for (InputDataType idt : InputDataType.all())
			if (mytype.compareToIgnoreCase(idt.name()) == 0)
				return idt;

		// Null tells the caller that no type matched. The caller then prints the valid names and
		// exits.
		return (InputDataType) null;
	}

	/**
	 * Find the OutputType corresponding to the name given on the command line.
	 *
	 * @param mytype The name from the command line.
	 * @return the OutputType if found, otherwise null.
	 */
	private static OutputType findOutputType(String mytype)
	{
		// look for a type that matches name
		for (OutputType ot : OutputType.all())
			if (mytype.compareToIgnoreCase(ot.name()) == 0)
				return ot;

		return (OutputType) null;
	}

	/**
	 * @return a String describing all of the available input data types.
	 */
	private static String describeInputTypes()
	{
		StringBuilder sb = new StringBuilder();
		// Each entry starts with a space, giving " NAME (description) NAME2 (description)". The
		// usage text adds the surrounding punctuation.
		for (InputDataType idt : InputDataType.all())
			sb.append(" " + idt.name() + " (" + idt.toString() + ")");

		return sb.toString();
	}

	/**
	 * @return a String describing all of the available output data types.
	 */
	private static String describeOutputTypes()
	{
		StringBuilder sb = new StringBuilder();
		for (OutputType ot : OutputType.all())
			sb.append(" " + ot.name() + " (" + ot.toString() + ")");

		return sb.toString();
	}

	/**
	 * Prints usage information for this application.
	 */
	static void printUsage()
	{
		CommonOptions.printUsage(RawConverter.PROGRAM_NAME, OPTIONS, "file1 [file2 file3 ...]");
		System.err.println("N.B. The options -" + SIZE_OPTION.getOpt() + " and -" + FOV_OPTION.getOpt() +
				" are mutually exclusive, but one must be specified.");
		System.err.println("System properties: ");
		System.err.println(" -DTextMode runs the program in text-only mode.");
		// These names come from the reflection loop in the constructor, so usage must only be
		// printed after that loop has run.
		for (String s : RawConverter.outputTypeNames)
			System.err.println(" -DOutputType=" + s +
					" creates " + s +
					" format output images.");
	}
}
