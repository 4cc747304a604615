/*
 * Parses a command line and registers a series of 3D images to a base image, or opens a
 * registration window instead. The two static blocks first build each command-line Option and then
 * collect them into one Options set. The constructor initialises the platform, obtains a license,
 * and picks text or GUI mode. In text mode, parseOptions and then parseArguments fill the instance
 * fields, which are handed to a Registration that is run and whose exit code ends the process. In
 * GUI mode, the main thread waits until the RegisterFrame sets quitMe and then exits.
 */
package com.velsavia.apps.register;

import com.velsavia.geom3d.AffineTransform3D;
import com.velsavia.geom3d.AffineTransform3DParser;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.InterpolationType;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.VolumeInterpolator;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.util.Build;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MessageShower;
import com.velsavia.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.media.j3d.IndexedTriangleArray;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * The Register class contains the main() method of the 3D Volume Image Registration application Register.
 * Register allows the user to register a series of images to a base image.
 * <p>
 * Register checks for the correct arguments, then either runs the registration in text mode,
 * or creates and runs the RegisterFrame, and then exits.
 * If '-h, --help' is specified, or not enough images are specified, then a usage message is printed.
 */
class Register
{
	/**
	 * Passed to Startup.init and printUsage, and used as the prefix of every error message printed
	 * to standard error.
	 */
	static final String programName = "Register";
	/**
	 * Passed with the build's major version to License.obtain; a null result ends the process with
	 * the NO_LICENSE exit code before any option is parsed.
	 */
	private static final String licenseFeature = "JimTools";
	/**
	 * Used only when no -f value was given, and only after the -r/-f conflict check; per the -f
	 * help text, T and R allow translation and rotation, which gives a rigid-body transform.
	 */
	private static final String defaultDofSpec = "TR";

	/**
	 * The application entry point.
	 *
	 * @param args the Command line arguments
	 */
	public static void main(String[] args)
	{
		// The instance is created only for its side effects: the constructor itself calls
		// System.exit, so main never returns normally.
		new Register(args);
	}

	/**
	 * The fields from here on hold defaults until parseOptions overrides them from the command
	 * line; the text-mode constructor then passes them to Registration.
	 */
	protected boolean verbose = false;
	/**
	 * Stays null unless -t parses to a Double; null is passed on as "no threshold given".
	 */
	protected Double threshold = null;
	protected CostFunction costFunction = Registration.DEFAULT_COST_FUNCTION;
	/**
	 * Raw list read from the -R file by ROI.getROIs; stays null without -R and is passed to both
	 * triangulateAndMask and Registration.
	 */
	protected List rois = null;
	protected boolean multiResolution = true;
	protected boolean intensityRescale = false;
	protected boolean highPrecision = false;
	protected InterpolationType interpolationType = Registration.COARSE_INTERPOLATION;
	/**
	 * Stays null without the tolerance option; when given, parseOptions accepts only values
	 * greater than 0 and no more than 0.05.
	 */
	protected Float tolerance = null;
	private boolean writeTransform = false;
	/**
	 * The raw -f string; it stays null until parseOptions substitutes defaultDofSpec, and it is
	 * then parsed into transformSpec.
	 */
	protected String dofSpec = null;
	/**
	 * Set from the file named by -r, or, when -a is given without -r, converted from
	 * transformSpec.
	 */
	protected AffineTransform3D initialTransform = null;
	/**
	 * Set by -a and also implied by -r.
	 */
	protected boolean applyInitialTransform = false;

	/**
	 * A clone of the image opened from the first positional argument, so the registration works on
	 * its own copy.
	 */
	private MultiSliceImage baseImage = null;
	/**
	 * All positional arguments after the base image, in command-line order.
	 */
	private String[] imageNames = null;
	/**
	 * Built from dofSpec; set back to null when -a converts it into initialTransform.
	 */
	protected TransformSpec transformSpec = null;
	/**
	 * OptionBuilder keeps its pending settings in static state until create() is called, so the
	 * calls for one option in the block below must stay together, immediately before that option's
	 * create.
	 */
	protected static final Option applyOption;
	protected static final Option costOption;
	protected static final Option roiOption;
	protected static final Option freedomOption;
	protected static final Option highPrecisionOption;
	protected static final Option intensityRescaleOption;
	protected static final Option toleranceOption;
	protected static final Option interpolationOption;
	private static final Option writeOption;
	protected static final Option readOption;
	protected static final Option singleOption;
	protected static final Option thresholdOption;

	/**
	 * Runs before the Options set is filled below, because static initialisers run in textual
	 * order.
	 */
	static
	{
		// set up apply option
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Applies the initial transform specified on the command line, " +
			"rather than performing a registration.");
		OptionBuilder.withLongOpt("apply");
		applyOption = OptionBuilder.create("a");

		// set up cost option
		OptionBuilder.hasArg(true);
		// costFunctionList() runs here, while the class is being initialised, so the help text
		// lists whatever CostFunction.getCostFunctions returns at that moment.
		OptionBuilder.withDescription("Registers using the specified cost function <func> " +
			"(default: " + Registration.DEFAULT_COST_FUNCTION.toString() + "). " +
			"<func> must be one of: " + costFunctionList() + ".");
		OptionBuilder.withLongOpt("cost");
		OptionBuilder.withArgName("func");
		// String.class as the type makes the option value a String.
		OptionBuilder.withType("");
		costOption = OptionBuilder.create("C");

		// set up ROI option
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Reads ROIs from <roi-file> to include edge-matching in the cost function.");
		OptionBuilder.withArgName("roi-file");
		OptionBuilder.withLongOpt("roi");
		roiOption = OptionBuilder.create("R");

		// set up degrees-of-freedom option
		OptionBuilder.hasArg(true);
		// The argument is kept as a plain string here; its form is checked later, by
		// TransformSpec, in parseOptions.
		OptionBuilder.withDescription(
			"Specifies the degrees of freedom (default: rigid-body transform) and initial transform parameters. " +
				"The argument may be in one of two forms: " +
				com.velsavia.platform.Startup.NEW_LINE +
				"1. A string containing a combination of the characters [TRSA] with: " +
				"T denoting that translation is allowed; " +
				"R denoting that rotation is allowed; " +
				"S denoting that scaling is allowed; " +
				"A denoting that full Affine transformation is allowed " +
				"(overrides all others)." +
				"The initial transform will be the Identity transform. " +
				com.velsavia.platform.Startup.NEW_LINE +
				"2. A string consisting of a comma-separated list of initial " +
				"transform parameters in the order: " +
				"Tx,Ty,Tz,Rx,Ry,Rz,Sx,Sy,Sz,Sxy,Sxz,Syx,Syz,Szx,Szy, where " +
				"Ti denotes translation; Ri denotes rotation; " +
				"Si denotes scaling; Sij denotes shear. " +
				"Translations are specified in mm; rotations are specified in degrees. " +
				"If any of the parameters is missing, then that parameter will be fixed, " +
				"and will not be optimised during the registration."
		);
		OptionBuilder.withLongOpt("freedom");
		OptionBuilder.withArgName("dof");
		OptionBuilder.withType("");
		freedomOption = OptionBuilder.create("f");

		// set up high-precision option
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Performs a hiGh-precision final registration with " +
			Registration.FINE_INTERPOLATION + " interpolation.");
		OptionBuilder.withLongOpt("high-precision");
		highPrecisionOption = OptionBuilder.create("g");

		// set up intensity rescale option
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Rescales the intensity of the registered image to match the base image.");
		OptionBuilder.withLongOpt("intensity-rescale");
		intensityRescaleOption = OptionBuilder.create("i");

		// set up tolerance option
		toleranceOption = (Option)com.velsavia.fit.Minimizer.TOLERANCE_OPTION.clone();

		// set up interpolation type option
		OptionBuilder.hasArg(true);
		// The choices come from VolumeInterpolator.getSupportedInterpolationTypes; parseOptions
		// matches against the same list.
		OptionBuilder.withDescription("Sets the type of interPolation used to create the final transformed " +
			"image (default: " + Registration.COARSE_INTERPOLATION + "). " +
			"<type> must be one of: " + interpolationTypeList() + ".");
		OptionBuilder.withLongOpt("interpolation");
		OptionBuilder.withArgName("type");
		OptionBuilder.withType("");
		interpolationOption = OptionBuilder.create("p");

		// set up write option
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Writes the registration transform to a file (with extension .rtp).");
		OptionBuilder.withLongOpt("write");
		writeOption = OptionBuilder.create("w");

		// set up read option
		OptionBuilder.hasArg(true);
		// Giving this option also sets applyInitialTransform, and it cannot be combined with -f.
		OptionBuilder.withDescription("Reads the registration transform from < file>.");
		OptionBuilder.withArgName("file");
		OptionBuilder.withLongOpt("read");
		readOption = OptionBuilder.create("r");

		// set up single-resolution option
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Performs single-resolution registration (not multi-resolution, which is the default).");
		OptionBuilder.withLongOpt("single");
		singleOption = OptionBuilder.create("s");

		// set up threshold option
		thresholdOption = (Option)CommonOptions.THRESHOLD.clone();

	} // static

	/**
	 * The single Options set used for parsing and for the usage message; the constructor passes it
	 * to parseOptions.
	 */
	private static final Options options;

	static
	{
		options = new Options();
		options.addOption(CommonOptions.HELP);
		options.addOption(CommonOptions.VERBOSE);
		options.addOption(applyOption);
		options.addOption(costOption);
		options.addOption(roiOption);
		options.addOption(freedomOption);
		options.addOption(highPrecisionOption);
		options.addOption(intensityRescaleOption);
		// The description is set on the clone taken from the Minimizer option, so the shared
		// option keeps its own text.
		toleranceOption.setDescription("Set the fractional tolerance for convergence (default: 0.0010).");
		options.addOption(toleranceOption);
		options.addOption(interpolationOption);
		options.addOption(writeOption);
		options.addOption(readOption);
		options.addOption(singleOption);
		// As with tolerance, the threshold option is a clone of the common option, so only this
		// program's copy gets the new description.
		thresholdOption.setDescription("Set a threshold: only pixels in the base image that are " +
			"above the threshold are used to compute the cost function.");
		options.addOption(thresholdOption);
	}


	/**
	 * Creates a Register without parsing any arguments.
	 */
	protected Register()
	{
	}

	/**
	 * Constructor.
	 *
	 * @param args the command line arguments.
	 */
	private Register(String[] args)
	{
		// Called first, before the mode is chosen or the license is checked.
		com.velsavia.platform.Startup.init(Register.programName);

		// decide non-GUI or GUI
		boolean textMode = false;
		// The comparison is case-sensitive: with no property set the GUI runs, -DTextMode=false
		// also gives the GUI, and any other value, such as "true" or "False", selects text mode.
		String s = System.getProperty("TextMode");
		if((s != null) && (s.compareTo("false") != 0))
			textMode = true;

		// obtain a license for the JimTools package
		if(com.velsavia.license.License.obtain(licenseFeature, Build.getMajorVersion()) == null)
			System.exit(com.velsavia.platform.ExitCode.NO_LICENSE.getCode());

		// Text mode runs everything on this thread: parse, triangulate, register, then exit with
		// the registration's code.
		if(textMode)
		{
			// parseOptions exits the process on any bad input, so on return baseImage and
			// imageNames are set, and transformSpec is set unless -a converted it to
			// initialTransform.
			this.parseOptions(args, options);

			// triangulate the ROIs
			IndexedTriangleArray roiTriangles = null;
			try
			{
				// rois may be null here when -R was not given; the null MessageShower means no GUI
				// progress display is used.
				roiTriangles = Registration.triangulateAndMask(this.baseImage,
					rois,
					(MessageShower)null,
					this.verbose);
			}
			catch(InvalidImageException e)
			{
				System.err.println(Register.programName + ": ERROR: " + e.getMessage() + ".");
				System.exit(com.velsavia.platform.ExitCode.INVALID_IMAGE_ERROR.getCode());
			}
			catch(IOException e)
			{
				System.err.println(Register.programName + ": ERROR: " + e.getMessage() + ".");
				System.exit(com.velsavia.platform.ExitCode.IO_ERROR.getCode());
			}

			// If the constructor throws, the catch below exits, so execute() is never reached with
			// a null registration.
			Registration registration = null;
			try
			{
				registration = new Registration(this.baseImage,
					this.imageNames,
					this.transformSpec,
					this.intensityRescale,
					this.multiResolution,
					this.threshold,
					this.costFunction,
					this.rois,
					roiTriangles,
					this.tolerance,
					this.interpolationType,
					this.highPrecision,
					this.writeTransform,
					true,
					this.initialTransform,
					this.verbose);
			}
			catch(InvalidArgumentException e)
			{
				System.err.println(Register.programName + ": ERROR: " + e.getMessage() + ".");
				System.exit(com.velsavia.platform.ExitCode.INVALID_ARGUMENT.getCode());
			}
			registration.execute();

			try
			{
				// The ExitCode returned by get() becomes the process exit code; any errorMessage
				// the registration left is printed first.
				com.velsavia.platform.ExitCode error = registration.get();
				if(registration.errorMessage != null)
					System.err.println(Register.programName + ": ERROR: " + registration.errorMessage + ".");
				System.exit(error.getCode());
			}
			catch(InterruptedException | CancellationException e)
			{
				// Interruption while waiting and cancellation of the task are both reported with
				// the CANCELLED_BY_USER code.
				System.exit(com.velsavia.platform.ExitCode.CANCELLED_BY_USER.getCode());
			}
			catch(ExecutionException e)
			{
				// An ExecutionException wraps a failure thrown inside the run, so the stack trace
				// is printed and the INTERNAL_ERROR code is used.
				System.err.println(Register.programName + ": ERROR: " + e.getMessage() + ".");
				e.printStackTrace();
				System.exit(com.velsavia.platform.ExitCode.INTERNAL_ERROR.getCode());
			}
		}
		else
		{
			// try to set the user's preferred start up directory
			File initialDir = Util.getPreferredStartupDirectory();
			// user.dir is replaced only when the preferred directory exists and is a directory;
			// otherwise the JVM's own working directory is kept.
			if(initialDir != null && initialDir.exists() && initialDir.isDirectory())
			{ // override the "user.dir" property to be the specified preferred startup directory
				System.setProperty("user.dir", initialDir.getPath());
			}
			RegisterFrame registerFrame = new RegisterFrame();

			registerFrame.setVisible(true);
			// The main thread polls quitMe every 100 ms, and an interrupt is ignored so that
			// waiting continues until the frame sets the flag.
			while(!registerFrame.quitMe) // loop until we're finished
			{
				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException e)
				{
				}
			}
		}
		// The GUI branch ends here once quitMe is set; the text-mode branch has already exited
		// with the registration's own code.
		System.exit(com.velsavia.platform.ExitCode.NORMAL.getCode());
	}

	/**
	 * Parses the command line options, and sets up the class according to these.
	 * In the event of a problem, prints an informative message and usage details, then exits.
	 *
	 * @param args    the command line arguments.
	 * @param options the options.
	 */
	void parseOptions(String[] args, Options options)
	{
		// GnuParser separates the options from the positional arguments; the positional arguments
		// are left for parseArguments.
		CommandLineParser parser = new GnuParser();
		try
		{
			// parse the command line arguments
			CommandLine line = parser.parse(options, args);

			// Help is checked before any other option, so -h prints usage and exits even when
			// other values are invalid.
			if(line.hasOption(CommonOptions.HELP.getOpt()))
			{ // help option
				this.printUsage(options);
				System.exit(com.velsavia.platform.ExitCode.HELP_REQUESTED.getCode());
			}

			if(line.hasOption(CommonOptions.VERBOSE.getOpt()))
			{
				this.verbose = true;
			}

			if(line.hasOption(Register.applyOption.getOpt()))
			{
				this.applyInitialTransform = true;
			}

			if(line.hasOption(Register.costOption.getOpt()))
			{
				String sse = line.getOptionValue(Register.costOption.getOpt());
				boolean okay = false;
				// Matching ignores case against each cost function's short name; the loop does not
				// stop at a match, so if several names matched, the last one would win.
				for(CostFunction costFunction : CostFunction.getCostFunctions())
				{
					if(sse.compareToIgnoreCase(costFunction.getShortName()) == 0)
					{
						this.costFunction = costFunction;
						okay = true;
					}
				}
				if(!okay)
				{
					System.err.println(Register.programName + ": ERROR: cost function must be one of:");
					System.err.println(Register.programName + ": " + costFunctionList() + ".");
					System.exit(com.velsavia.platform.ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if(line.hasOption(Register.roiOption.getOpt()))
			{
				String filename = line.getOptionValue(Register.roiOption.getOpt());
				try
				{
					// A missing file and a read failure both end with the IO_ERROR code, each with
					// its own message.
					FileInputStream fis = new FileInputStream(filename);
					this.rois = ROI.getROIs(fis);
				}
				catch(FileNotFoundException e)
				{
					System.err.println(Register.programName + ": ERROR: ROI file " + filename + " not found.");
					System.exit(com.velsavia.platform.ExitCode.IO_ERROR.getCode());
				}
				catch(IOException e)
				{
					System.err.println(Register.programName + ": ERROR: could not read ROIs: " + e.getMessage() + ".");
					System.exit(com.velsavia.platform.ExitCode.IO_ERROR.getCode());
				}
			}

			if(line.hasOption(Register.freedomOption.getOpt()))
			{
				this.dofSpec = line.getOptionValue(Register.freedomOption.getOpt());
			}

			if(line.hasOption(Register.highPrecisionOption.getOpt()))
			{
				this.highPrecision = true;
			}

			if(line.hasOption(Register.intensityRescaleOption.getOpt()))
			{
				this.intensityRescale = true;
			}

			if(line.hasOption(Register.toleranceOption.getOpt()))
			{
				try
				{
					// The accepted range is greater than 0 and at most 0.05: for example, 0.05
					// passes, while 0.051 and 0 exit with INVALID_ARGUMENT, as does a non-numeric
					// value such as "abc".
					this.tolerance = Float.valueOf(line.getOptionValue(toleranceOption.getOpt()));
					if(this.tolerance > 5.0e-02f)
					{
						System.err.println(Register.programName + ": ERROR: a tolerance of > 0.05 is not allowed.");
						System.exit(com.velsavia.platform.ExitCode.INVALID_ARGUMENT.getCode());
					}
					if(this.tolerance <= 0f)
					{
						System.err.println(Register.programName +
							": ERROR: a fractional tolerance must be greater than zero.");
						System.exit(com.velsavia.platform.ExitCode.INVALID_ARGUMENT.getCode());
					}
				}
				catch(NumberFormatException e)
				{
					System.err.println(Register.programName + ": ERROR: bad fractional tolerance value: " +
						line.getOptionValue(toleranceOption.getOpt()) + ".");
					System.exit(com.velsavia.platform.ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if(line.hasOption(Register.interpolationOption.getOpt()))
			{
				String sse = line.getOptionValue(Register.interpolationOption.getOpt());
				boolean okay = false;
				// Same scheme as the cost option: short names are compared ignoring case, and if
				// none matches, the list is printed and the process exits.
				InterpolationType[] interpolationTypes = VolumeInterpolator.getSupportedInterpolationTypes();
				for(InterpolationType interpolationType : interpolationTypes)
				{
					if(sse.compareToIgnoreCase(interpolationType.toShortString()) == 0)
					{
						this.interpolationType = interpolationType;
						okay = true;
					}
				}
				if(!okay)
				{
					System.err.println(Register.programName + ": ERROR: interpolation type must be one of:");
					System.err.print(Register.programName + ": " + interpolationTypeList() + ".");
					System.exit(com.velsavia.platform.ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if(line.hasOption(Register.singleOption.getOpt()))
			{
				this.multiResolution = false;
			}

			if(line.hasOption(Register.thresholdOption.getOpt()))
			{
				try
				{
					// Any text that Double.valueOf accepts is taken; there is no range check here.
					this.threshold = Double.valueOf(line.getOptionValue(thresholdOption.getOpt()));
				}
				catch(NumberFormatException e)
				{
					System.err.println(Register.programName + ": ERROR: bad threshold value: " +
						line.getOptionValue(thresholdOption.getOpt()) + ".");
					System.exit(com.velsavia.platform.ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if(line.hasOption(Register.writeOption.getOpt()))
			{
				this.writeTransform = true;
			}

			if(line.hasOption(Register.readOption.getOpt()))
			{
				try
				{
					// The ParseException caught here is java.text.ParseException from the
					// transform parser, not the commons-cli one caught at the end of the method.
					this.initialTransform = new
						AffineTransform3DParser(new FileInputStream(line.getOptionValue(Register.readOption.getOpt())))
						.getAffineTransform();
					this.applyInitialTransform = true;
				}
				catch(ParseException e)
				{
					System.err.println(Register.programName + ": ERROR: could not read transform: " + e.getMessage() + ".");
					System.exit(com.velsavia.platform.ExitCode.INVALID_ARGUMENT.getCode());
				}
				catch(IOException e)
				{
					System.err.println(Register.programName + ": ERROR: could not read transform: " + e.getMessage());
					System.exit(com.velsavia.platform.ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// This check must come before dofSpec is defaulted below; otherwise the default would
			// make every -r look like a conflict with -f.
			if((this.initialTransform != null) && (this.dofSpec != null))
			{
				System.err.println(Register.programName + ": ERROR: you may not specify both to read a transform " +
					"from file, and the degrees of freedom.");
				System.exit(com.velsavia.platform.ExitCode.CONFLICTING_ARGUMENTS.getCode());
			}
			if(this.dofSpec == null)
			{ // set the degrees of freedom to the default
				this.dofSpec = defaultDofSpec;
			}

			try
			{
				// A TransformSpec is built even when -r was given, from the default "TR" in that
				// case, since -r and -f cannot both be present.
				this.transformSpec = new TransformSpec(this.dofSpec);
			}
			catch(InvalidArgumentException e)
			{
				System.err.println(Register.programName + ": ERROR: " + e.getMessage() + ".");
				System.err.println(Register.programName + ": ERROR: the transform specifier must be in " +
					"one of two forms:");
				System.err.println(Register.programName + ": [TRSA] or Tx,Ty,Tz,Rx,Ry,Rz,Sx,Sy,Sz,Sxy,Sxz,Syx,Syz,Szx,Szy");
				System.exit(com.velsavia.platform.ExitCode.INVALID_ARGUMENT.getCode());
			}

			// When only -a is given, the spec's parameters become a fixed initial transform, and
			// transformSpec is cleared so that only that transform reaches Registration; after
			// this, parseArguments reads the positional arguments.
			if(this.applyInitialTransform && (this.initialTransform == null))
			{
				this.initialTransform = this.transformSpec.toAffineTransform();
				this.transformSpec = null;
			}

			// Finished processing the optional parts of the command line
			// check and read the mandatory arguments
			this.parseArguments(line, options);
		}
		catch(UnrecognizedOptionException e)
		{
			// UnrecognizedOptionException is a subclass of the commons-cli ParseException, so it
			// must be caught first; both print the message and usage and exit with
			// UNRECOGNIZED_ARGUMENT.
			System.err.println(e.getMessage());
			this.printUsage(options);
			System.exit(com.velsavia.platform.ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
		catch(org.apache.commons.cli.ParseException e)
		{
			System.err.println(e.getMessage());
			this.printUsage(options);
			System.exit(com.velsavia.platform.ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
	}

	/**
	 * Parses the mandatory part of the command line, and sets up the class according to these.
	 * In the event of a problem, prints an informative message and usage details, then exits.
	 *
	 * @param line    the command line arguments, with options already removed.
	 * @param options the options.
	 */
	void parseArguments(CommandLine line, Options options)
	{

		// Only the leftover positional arguments remain here, because the options have already
		// been consumed.
		String[] args = line.getArgs();

		// At least a base image and one image to register are needed: "Register base.img" alone
		// gives length 1, prints usage and exits with NOT_ENOUGH_ARGUMENTS.
		if((args == null) || (args.length < 2))
		{
			System.err.println(Register.programName + ": ERROR: not enough arguments.");
			this.printUsage(options);
			System.exit(com.velsavia.platform.ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
		}

		// read the base image
		try
		{
			// The instance returned by getInstance is cloned so this program owns its copy; clone,
			// I/O and image errors all exit with IMAGE_OPEN_ERROR.
			baseImage = (MultiSliceImage)(MultiSliceImage.getInstance(args[0]).clone());
		}
		catch(CloneNotSupportedException e)
		{
			System.err.println(Register.programName + ": ERROR: couldn't open base image (" + args[0] +
				"): " + e.getMessage() + ".");
			System.exit(com.velsavia.platform.ExitCode.IMAGE_OPEN_ERROR.getCode());
		}
		catch(IOException e)
		{
			System.err.println(Register.programName + ": ERROR: couldn't open base image (" + args[0] +
				"): " + e.getMessage() + ".");
			System.exit(com.velsavia.platform.ExitCode.IMAGE_OPEN_ERROR.getCode());
		}
		catch(MultiSliceImageException e)
		{
			System.err.println(Register.programName + ": ERROR: couldn't open base image (" + args[0] +
				"): " + e.getMessage() + ".");
			System.exit(com.velsavia.platform.ExitCode.IMAGE_OPEN_ERROR.getCode());
		}

		// all other arguments are the names of the images to register
		this.imageNames = new String[args.length - 1];
		// Copies the positional arguments from index 1 onward, e.g. {base, a, b} becomes
		// imageNames {a, b}.
		for(int i = 0; i < this.imageNames.length; i++)
			this.imageNames[i] = args[i + 1];

	} // parseArguments() method


	/**
	 * Returns a list of the available cost functions.
	 */
	private static String costFunctionList()
	{
		// Each entry starts with a space and has the form  "short" (full name), in the order
		// getCostFunctions returns them; the result is used in the -C help text and in the cost
		// error message.
		StringBuffer buffer = new StringBuffer();
		for(CostFunction costFunction : CostFunction.getCostFunctions())
		{
			buffer.append(" \"" + costFunction.getShortName() + "\" (" + costFunction.toString() + ")");
		}
		return buffer.toString();
	}

	/**
	 * Returns a list of the available interpolation types.
	 */
	private static String interpolationTypeList()
	{
		// Built the same way as costFunctionList, from each supported type's short string and full
		// name.
		StringBuilder buffer = new StringBuilder();
		InterpolationType[] interpolationTypes = VolumeInterpolator.getSupportedInterpolationTypes();
		for(InterpolationType interpolationType : interpolationTypes)
			buffer.append(" \"" + interpolationType.toShortString() + "\" (" + interpolationType.toString() + ")");
		return buffer.toString();
	}

	/**
	 * Prints the usage message for Register.
	 *
	 * @param options the options.
	 */
	void printUsage(Options options)
	{
		// Delegates to CommonOptions with the positional-argument synopsis: a base image, then one
		// or more images to register.
		CommonOptions.printUsage(Register.programName, options, "baseImage image1 [image2 image3 ... ]");
	}

} // Register class
