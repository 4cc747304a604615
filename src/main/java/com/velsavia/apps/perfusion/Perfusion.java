package com.velsavia.apps.perfusion;

import com.velsavia.license.License;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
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
 * Perfusion analysis application.
 * Calculates perfusion parameter maps from MRI or X-ray CT perfusion weighted images.
 * Runs from the command line when the TextMode property is set, otherwise as a GUI.
 */
public class Perfusion
{
	/**
	 * The short name of the program.
	 */
    private static final String PROGRAM_NAME = "Perfusion";

    /**
	 * The name of the product used to obtain the license to run the program.
	 */
	private static final String PRODUCT_NAME = "JimTools";

	/*
	 * The command-line options.
	 */
	static final Option imageNumberOption;
	static final Option imageTimeOption;
	static final Option truncationNumberOption;
	static final Option truncationTimeOption;
	static final Option arterialHaematocritOption;
	static final Option capillaryHaematocritOption;
    /**
     * This is cloned from the shared option so that its description can be changed without
     * altering the shared instance used by other programs.
     */
    static final Option contiguousOption;   // copy of the CommonOptions option, so that its description can be changed
	static final Option filterOption;       // Gaussian spatial filter option
	static final Option registerOption;     // register the images
    static final Option ctOption;           // input is a DSC X-ray CT scan
    static final Option teOption;           // input is the echo time in ms
    static final Option arterialRelaxivityOption;
    static final Option tissueRelaxivityOption;
    static final Option nTimePointsOption;
	static final Option steadyStatesOption;
	static final Option leadOption;
	static final Option roiFileOption;
	static final Option aifFileOption;
  	static final Option nCandidatePixOption;
	static final Option nAutoAifPixOption;
  	static final Option writeAifPixOption;
  	private static final Option svdThresholdOption;

	static
	{
		// OptionBuilder keeps its settings in static state until create() is called. Each group of
		// calls therefore has to end in create() before the next option is begun, or the settings
		// would spill into the next option.
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies the time of contrast arrival as a time point number (first time point is indexed 1), (default: 2.0).");
		OptionBuilder.withLongOpt("image-number");
		OptionBuilder.withArgName("integer");
		OptionBuilder.withType(Integer.valueOf(1));
		imageNumberOption = OptionBuilder.create("i");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies the time of contrast arrival as a time (first scan occurs at t=0).");
		OptionBuilder.withLongOpt("image-time");
		OptionBuilder.withArgName("time");
		OptionBuilder.withType(Float.valueOf(0));
		imageTimeOption = OptionBuilder.create("I");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies the truncation of the time-series as a time point number (first time point is indexed 1), (default: no truncation).");
		OptionBuilder.withLongOpt("truncation-number");
		OptionBuilder.withArgName("integer");
		OptionBuilder.withType(Integer.valueOf(1));
		truncationNumberOption = OptionBuilder.create("u");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies the truncation of the time-series as a time (first scan occurs at t=0).");
		OptionBuilder.withLongOpt("truncation-time");
		OptionBuilder.withArgName("time");
		OptionBuilder.withType(Float.valueOf(0));
		truncationTimeOption = OptionBuilder.create("U");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the haematocrit <hct> in the large vessels (default: 0.45).");
		OptionBuilder.withLongOpt("arterial-haematocrit");
		OptionBuilder.withArgName("hct");
		OptionBuilder.withType(Float.valueOf(0));
		arterialHaematocritOption = OptionBuilder.create("h");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the haematocrit <hct> in the tissue capillary bed (default: 0.45).");
		OptionBuilder.withLongOpt("capillary-haematocrit");
		OptionBuilder.withArgName("hct");
		OptionBuilder.withType(Float.valueOf(0));
		capillaryHaematocritOption = OptionBuilder.create("H");

        // Cloning must happen before this option's description is changed in the next static
        // block. Setting the description on CommonOptions.CONTIGUOUS directly would change it for
        // every program.
        contiguousOption = (Option)CommonOptions.CONTIGUOUS.clone();
        OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Uses a Gaussian spatial filter to smooth the images.");
		OptionBuilder.withLongOpt("filter");
		filterOption = OptionBuilder.create("f");

		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Registers the images before calculating the parameter maps.");
		OptionBuilder.withLongOpt("register");
		registerOption = OptionBuilder.create("g");

		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Indicates that this is X-ray CT rather than MRI data.");
		OptionBuilder.withLongOpt("ct");
		ctOption = OptionBuilder.create("C");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the echo time in milliseconds (default: 60.0).");
		OptionBuilder.withLongOpt("te");
		OptionBuilder.withArgName("TE");
		OptionBuilder.withType(Float.valueOf(0));
		teOption = OptionBuilder.create("e");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the relaxivity <rho> of the contrast agent in the arteries (default: 1.0).");
		OptionBuilder.withLongOpt("arterial-relaxivity");
		OptionBuilder.withArgName("rho");
		OptionBuilder.withType(Float.valueOf(0));
		arterialRelaxivityOption = OptionBuilder.create("x");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the relaxivity <rho> of the contrast agent in the tissue (default: 1.0).");
		OptionBuilder.withLongOpt("tissue-relaxivity");
		OptionBuilder.withArgName("rho");
		OptionBuilder.withType(Float.valueOf(0));
		tissueRelaxivityOption = OptionBuilder.create("X");

		// This is cloned so that the long option name and description can be changed below without
		// affecting the shared N_CONTRASTS option.
		nTimePointsOption = (Option)CommonOptions.N_CONTRASTS.clone();
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the number of pre-steady state time points (default: 1). Analysis discards the pre-steady-state images.");
		OptionBuilder.withLongOpt("steady-states");
		OptionBuilder.withArgName("integer");
		OptionBuilder.withType(Integer.valueOf(1));
		steadyStatesOption = OptionBuilder.create("s");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies the lead time that the measured AIF has over the true input to the tissue. " +
				"A positive integer specifies a lead as a number of time points (frames). " +
				"A negative number indicates that measured input function lags the true tissue input (e.g., if measured in a draining vein).  Default is no lead or lag.");
		OptionBuilder.withLongOpt("lead");
		OptionBuilder.withArgName("integer");
		OptionBuilder.withType(Integer.valueOf(1));
		leadOption = OptionBuilder.create("l");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies the ROI to define which pixels are used to extract the AIF. This option may not be used if the images are to be registered.");
		OptionBuilder.withLongOpt("roi-file");
		OptionBuilder.withArgName("aifRoiFileName");
		OptionBuilder.withType("");
		roiFileOption = OptionBuilder.create("r");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies the pre-defined AIF contained in a file. The file must have at least 2 columns of data, with 1 row of data for each time point. " +
				"The first column of data is unused, but may contain the time point. The second column contains the concentration of Gd at each time point.");
		OptionBuilder.withLongOpt("aif-file");
		OptionBuilder.withArgName("aifFileName");
		OptionBuilder.withType("");
		aifFileOption = OptionBuilder.create("a");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies the number of candidate pixels to be used in the auto-AIF facility (default: 500). " +
				"If neither an ROI file, nor an AIF file are specified, then the AIF" +
				"is found automatically. Auto-AIF may not be used with CT data.");
		OptionBuilder.withLongOpt("n-candidate-pix");
		OptionBuilder.withArgName("integer");
		OptionBuilder.withType(Integer.valueOf(1));
		nCandidatePixOption = OptionBuilder.create("d");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Specifies the number of pixels to be used in the auto-AIF facility (default: 20). " +
				"If neither an ROI file, nor an AIF file are specified, then the AIF is found automatically. " +
				"Auto-AIF may not be used with CT data.");
		OptionBuilder.withLongOpt("n-auto-aif-pix");
		OptionBuilder.withArgName("integer");
		OptionBuilder.withType(Integer.valueOf(1));
		nAutoAifPixOption = OptionBuilder.create("p");

		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Writes the pixels found by the auto-AIF facility to an ROI file. Each pixel used for the AIF is outlined as a Rectangular ROI.");
		OptionBuilder.withLongOpt("write-aif-pix");
		writeAifPixOption = OptionBuilder.create("w");

		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets the SVD threshold as a percentage of the max. singular value (default: 20).");
		OptionBuilder.withLongOpt("svd-threshold");
		OptionBuilder.withArgName("number");
		OptionBuilder.withType(Double.valueOf(0));
		svdThresholdOption = OptionBuilder.create("T");
	}

	/**
	 * The command line options.
	 */
	private static final Options options = new Options();

	static
	{
		options.addOption(CommonOptions.HELP);
		options.addOption(CommonOptions.VERBOSE);
		options.addOption(imageNumberOption);
		options.addOption(imageTimeOption);
		options.addOption(truncationNumberOption);
		options.addOption(truncationTimeOption);
		options.addOption(arterialHaematocritOption);
		options.addOption(capillaryHaematocritOption);
		options.addOption(CommonOptions.BRAINFINDER);
        contiguousOption.setDescription("Specify that the that different time points are contiguous in the input image(s).");
		options.addOption(contiguousOption);
		options.addOption(filterOption);
		options.addOption(registerOption);
		options.addOption(ctOption);
		options.addOption(teOption);
		options.addOption(arterialRelaxivityOption);
		options.addOption(tissueRelaxivityOption);
		options.addOption(CommonOptions.THRESHOLD);
        nTimePointsOption.setDescription("Set the number of time points in the input image (necessary only when a single input image is used).");
		// Only the long name is changed; the short option letter stays the one from the shared
		// option, and the error message for a missing time point count quotes that letter.
		nTimePointsOption.setLongOpt("n-times");    // change the long option name
		options.addOption(nTimePointsOption);
		options.addOption(steadyStatesOption);
		options.addOption(leadOption);
		options.addOption(roiFileOption);
		options.addOption(aifFileOption);
		options.addOption(nCandidatePixOption);
		options.addOption(nAutoAifPixOption);
		options.addOption(writeAifPixOption);
		options.addOption(svdThresholdOption);

		// The image number and image time options are mutually exclusive, so the parser rejects a
		// command that gives both.
		OptionGroup group = new OptionGroup();
		group.addOption(imageNumberOption);
		group.addOption(imageTimeOption);
		options.addOptionGroup(group);

		// The truncation number and truncation time options are likewise mutually exclusive.
		OptionGroup group3 = new OptionGroup();
		group3.addOption(truncationNumberOption);
		group3.addOption(truncationTimeOption);
		options.addOptionGroup(group3);
	}

	/**
	 * Program entry point.
	 * @param argv the command arguments.
	 */
	public static void main(final String[] argv)
	{
		new Perfusion(argv);
	}

	/**
	 * Instance of Perfusion.
	 */
    Perfusion()
	{
		// do nothing
	}

	/**
	 * Instantiates the application.
	 * @param argv the command arguments.
	 */
	private Perfusion(final String[] argv)
	{
        Startup.init(PROGRAM_NAME);    // platform-specific setup for the program

 		// check if we're a TextMode program
		boolean textMode = false;
		String textModeS = System.getProperty("TextMode");
		// Any value of the TextMode property other than exactly "false" selects command-line mode,
		// including an empty value.
		if (textModeS != null && textModeS.compareTo("false") != 0)
			textMode = true;

        // check for a license
		if (License.obtain(PRODUCT_NAME, Build.getMajorVersion()) == null)
			System.exit(ExitCode.NO_LICENSE.getCode());

		if (textMode)
		{
            // running from the command line
            this.parseArgs(argv, options, PROGRAM_NAME);

            // set up worker
            PerfusionWorker worker = null;
            try
            {
                // The worker receives contrast arrival and truncation already converted to times
                // by parseArgs. Because parseArgs exits the process on every error, the fields are
                // fully set by the time they are used here.
                worker = new PerfusionWorker(this.images,
                                             this.outputBaseName,
                                             this.contiguous,
                                             this.nTimePoints,
                                             this.steadyStates,
                                             this.timeBetweenImages,
                                             this.contrastArrival,
                                             this.truncation,
                                             this.modality,
                                             this.echoTime,
                                             this.arterialRelaxivity,
                                             this.tissueRelaxivity,
                                             this.arterialHaematocrit,
                                             this.capillaryHaematocrit,
                                             this.threshold,
                                             this.lead,
                                             this.aifRoiFileName,
                                             this.aifFileName,
                                             this.nCandidatePixels,
                                             this.nAutoAifPixels,
                                             this.writeAifPixels,
                                             this.svdThreshold,
                                             this.brainFinder,
                                             this.register,
                                             this.filter,
                                             this.verbose,
                                             false);     // not a GUI
            }
            catch (InvalidArgumentException iae)
            {
                System.err.println(PROGRAM_NAME + ": ERROR: " + iae.getMessage() + ".");
                // The process exits here, so the worker is never null when execute() is reached
                // below.
                System.exit(ExitCode.INVALID_ARGUMENT.getCode());
            }

            worker.execute();

            try
            {
                // get() blocks until the worker finishes, and its result becomes the process exit
                // code. Any error message the worker recorded is printed first.
                final ExitCode exitCode = worker.get();

                // write out error message, if any
                if (worker.errorMessage != null)
                    System.err.println(PROGRAM_NAME + ": ERROR: " + worker.errorMessage + ".");

                System.exit(exitCode.getCode());
            }
            catch (InterruptedException | CancellationException e)
            {
                // An interrupt while waiting is treated the same as a cancellation.
                System.exit(ExitCode.CANCELLED_BY_USER.getCode());
            }
            catch (ExecutionException e)
            {
                System.err.println(PROGRAM_NAME + ": ERROR: " + e.getMessage() + ".");
                e.printStackTrace();
                System.exit(ExitCode.INTERNAL_ERROR.getCode());
            }
		}
		else
		{
            // we're a GUI
 			// set the startup directory to one specified in the preferences file
			final File startupDir = Util.getPreferredStartupDirectory();
			// The preferred directory is only applied when it exists and really is a directory.
			// Otherwise the current user.dir stays in effect.
			if ( (startupDir != null) && startupDir.exists() && startupDir.isDirectory() )
				System.setProperty("user.dir", startupDir.getPath());

			// run PerfusionAnalysis GUI
			final PerfusionAnalysis analysis = new PerfusionAnalysis();
			analysis.setVisible(true);
            // The window is polled every 100 ms until it asks to quit. Interrupts are ignored so
            // that the loop only ends through quitMe.
            while(!analysis.quitMe)
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    // continue to wait
                }
 		}

		// This line is reached only in GUI mode, because command-line mode always exits inside its
		// try/catch.
		System.exit(ExitCode.NORMAL.getCode());
	}

    // instance variables
    Double threshold = null;
    boolean contiguous = false;
    int steadyStates = 1;
	float contrastArrival = 2.0F;
	Float truncation = null;
	AcquisitionType modality = AcquisitionType.T2;
	private float echoTime = 60F;
	private float svdThreshold = 20.0F;
	float arterialRelaxivity = 1.0F;
	float tissueRelaxivity = 1.0F;
	float arterialHaematocrit = 0.45F;
	float capillaryHaematocrit = 0.45F;
	int lead = 0;
	private boolean writeAifPixels = false;
    private boolean brainFinder = false;
	boolean register = false;
	boolean filter = false;
	boolean verbose = false;
	MultiSliceImage[] images = null;
	String outputBaseName = null;
	/**
	 * These sentinels of -1 mark values not yet set. timeBetweenImages always ends up positive
	 * after parsing, and nTimePoints at -1 means the count was not given.
	 */
	float timeBetweenImages = -1f;
	int nTimePoints = -1;
	String aifRoiFileName = null;
	String aifFileName = null;
	private int nCandidatePixels = 500;
	private int nAutoAifPixels = 20;

	/**
	 * Parses the command arguments into options and flags.
	 * @param argv    The command-line arguments.
	 * @param options The command-line options.
	 * @param programName The name of the program that made the call.
	 */
	void parseArgs(final String[] argv,
				   final Options options,
				   final String programName)
	{
		// This flag becomes false if either the arrival or the truncation was given as a time.
		// Afterwards, a value given as a time is not converted from an image number; a default
		// arrival still is.
		boolean byImageNumber = true;                // by default specify the contrast arrival by image number

		final CommandLineParser parser = new GnuParser();
		try
		{
			final CommandLine line = parser.parse(options, argv);

			// HELP option
			if (line.hasOption(CommonOptions.HELP.getOpt()))
			{
				// Help takes priority: usage is printed and the process exits before any other
				// option is examined.
				printUsage(programName, options);
				System.exit(ExitCode.HELP_REQUESTED.getCode());
			}

			// VERBOSE option
			if (line.hasOption(CommonOptions.VERBOSE.getOpt()))
				this.verbose = true;

			// ARTERIAL HAEMATOCRIT option
			if (line.hasOption(arterialHaematocritOption.getOpt()))
			{
				try
				{
					this.arterialHaematocrit = Float.valueOf(line.getOptionValue(arterialHaematocritOption.getOpt())).floatValue();
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid arterial haematocrit: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// CAPILLARY HAEMATOCRIT option
			if (line.hasOption(capillaryHaematocritOption.getOpt()))
			{
				try
				{
					this.capillaryHaematocrit = Float.valueOf(line.getOptionValue(capillaryHaematocritOption.getOpt())).floatValue();
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid capillary haematocrit: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

            // BRAINFINDER option
            if (line.hasOption(CommonOptions.BRAINFINDER.getOpt()))
                this.brainFinder = true;

			// GAUSSIAN FILTER option
			if (line.hasOption(filterOption.getOpt()))
				this.filter = true;

			// REGISTER option
			if (line.hasOption(registerOption.getOpt()))
				this.register = true;

			// CONTIGUOUS option
			if (line.hasOption(contiguousOption.getOpt()))
				this.contiguous = true;

			// CT option
			if (line.hasOption(ctOption.getOpt()))
				this.modality = AcquisitionType.CT;

			// SCAN ECHO TIME option
			if (line.hasOption(teOption.getOpt()))
			{
				try
				{
					this.echoTime = Float.valueOf(line.getOptionValue(teOption.getOpt())).floatValue();
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid scan echo time: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// ARTERIAL CONTRAST RELAXIVITY option
			if (line.hasOption(arterialRelaxivityOption.getOpt()))
			{
				try
				{
					this.arterialRelaxivity = Float.valueOf(line.getOptionValue(arterialRelaxivityOption.getOpt())).floatValue();
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid arterial relaxivity: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// TISSUE CONTRAST RELAXIVITY option
			if (line.hasOption(tissueRelaxivityOption.getOpt()))
			{
				try
				{
					this.tissueRelaxivity = Float.valueOf(line.getOptionValue(tissueRelaxivityOption.getOpt())).floatValue();
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid tissue relaxivity: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// THRESHOLD option
			if (line.hasOption(CommonOptions.THRESHOLD.getOpt()))
			{
				try
				{
					this.threshold = Double.valueOf(line.getOptionValue(CommonOptions.THRESHOLD.getOpt())).doubleValue();
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid threshold value: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// NUMBER OF TIME POINTS option
			if (line.hasOption(nTimePointsOption.getOpt()))
			{
				try
				{
					this.nTimePoints = Integer.valueOf(line.getOptionValue(nTimePointsOption.getOpt())).intValue();
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid number of time points: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// NUMBER OF STEADY STATE IMAGES option
			if (line.hasOption(steadyStatesOption.getOpt()))
			{
				try
				{
					this.steadyStates = Integer.valueOf(line.getOptionValue(steadyStatesOption.getOpt())).intValue();
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid number of steady-state images: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// AIF LEAD option
			if (line.hasOption(leadOption.getOpt()))
			{
				try
				{
					this.lead = Integer.valueOf(line.getOptionValue(leadOption.getOpt())).intValue();
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid AIF lead/lag value: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// AIF ROI FILE option
			if (line.hasOption(roiFileOption.getOpt()))
				this.aifRoiFileName = line.getOptionValue(roiFileOption.getOpt());

			// AIF FILE option
			if (line.hasOption(aifFileOption.getOpt()))
				this.aifFileName = line.getOptionValue(aifFileOption.getOpt());

			// NUMBER OF AUTO AIF CANDIDATE PIXELS option
			if (line.hasOption(nCandidatePixOption.getOpt()))
			{
				try
				{
					this.nCandidatePixels = Integer.valueOf(line.getOptionValue(nCandidatePixOption.getOpt())).intValue();
					// This range check sits inside the try block, so a parse failure and an
					// out-of-range value both exit with INVALID_ARGUMENT but print different
					// messages.
					if (nCandidatePixels < 1)
					{
						System.err.println(PROGRAM_NAME + ": ERROR: invalid number of candidate pixels for auto-AIF selection:  must be at least 1.");
						System.exit(ExitCode.INVALID_ARGUMENT.getCode());
					}
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid number of candidate pixels for auto-AIF selection: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// NUMBER OF AUTO AIF PIXELS option
			if (line.hasOption(nAutoAifPixOption.getOpt()))
			{
				try
				{
					this.nAutoAifPixels = Integer.valueOf(line.getOptionValue(nAutoAifPixOption.getOpt())).intValue();
					if (nAutoAifPixels < 1)
					{
						System.err.println(PROGRAM_NAME + ": ERROR: invalid number of pixels for auto-AIF selection:  must be at least 1.");
						System.exit(ExitCode.INVALID_ARGUMENT.getCode());
					}
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid number of pixels for auto-AIF selection: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// WRITE AIF PIXELS option
			if (line.hasOption(writeAifPixOption.getOpt()))
				this.writeAifPixels = true;

			// TIME OF CONTRAST ARRIVAL IMAGE NUMBER option
			if (line.hasOption(imageNumberOption.getOpt()))
			{
				try
				{
					// The image number is parsed as a float even though the option is declared as
					// an integer, so fractional time point numbers such as 2.5 are accepted.
					this.contrastArrival = Float.valueOf(line.getOptionValue(imageNumberOption.getOpt())).floatValue();
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid contrast arrival image number: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// TIME OF CONTRAST ARRIVAL option
			if (line.hasOption(imageTimeOption.getOpt()))
			{
				try
				{
					this.contrastArrival = Float.valueOf(line.getOptionValue(imageTimeOption.getOpt())).floatValue();
					byImageNumber = false;
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid contrast arrival time: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// DATA TRUNCATION IMAGE NUMBER option
			if (line.hasOption(truncationNumberOption.getOpt()))
			{
				try
				{
					// The truncation is boxed as a Float so that null can keep meaning "no
					// truncation"; it is not unboxed here.
					this.truncation = Float.valueOf(line.getOptionValue(truncationNumberOption.getOpt()));
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid data truncation image number: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// DATA TRUNCATION TIME option
			if (line.hasOption(truncationTimeOption.getOpt()))
			{
				try
				{
					this.truncation = Float.valueOf(line.getOptionValue(truncationTimeOption.getOpt()));
					byImageNumber = false;
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid data truncation time: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// conflicting argument checks
			if (  (line.hasOption(imageNumberOption.getOpt()) && line.hasOption(truncationTimeOption.getOpt()))
					|| (line.hasOption(imageTimeOption.getOpt()) && line.hasOption(truncationNumberOption.getOpt())) )
			{
				System.err.println(PROGRAM_NAME + ": ERROR: you cannot mix specification of the contrast arrival time and data truncation time as image numbers and times. "
						+ "Use times or image numbers, not both.");
				System.exit(ExitCode.INVALID_ARGUMENT.getCode());
			}

			// SVD THRESHOLD PERCENTAGE option
			if (line.hasOption(svdThresholdOption.getOpt()))
			{
				try
				{
					this.svdThreshold = Float.valueOf(line.getOptionValue(svdThresholdOption.getOpt())).floatValue();
					// Both 0 and 100 are excluded, so the percentage must lie strictly between
					// them.
					if (svdThreshold <= 0.0f || svdThreshold >= 100.0f)
					{
						System.err.println(PROGRAM_NAME + ": ERROR: invalid SVD threshold percentage:  must be between 0 and 100.");
						System.exit(ExitCode.INVALID_ARGUMENT.getCode());
					}
				}
				catch (NumberFormatException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: invalid SVD threshold percentage: " + e.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// conflicting argument checks
			if (this.register && this.aifRoiFileName != null)
			{
				System.err.println(PROGRAM_NAME + ": ERROR: definition of AIF from ROIs is not compatible with image registration.");
				System.exit(ExitCode.CONFLICTING_ARGUMENTS.getCode());
			}
			// check that there are enough candidate pixels
			if (nCandidatePixels < nAutoAifPixels)
				nCandidatePixels = nAutoAifPixels;

			// get the remaining (non-option) arguments
			final String[] args = line.getArgs();

			// check number of arguments supplied
			if (args == null || args.length < 3)
			{
				System.err.println(PROGRAM_NAME + ": ERROR: not enough arguments.");
				printUsage(programName, options);
				System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
			}

			try
			{
				// The first non-option argument is the time between images, in the same units as
				// the -I and -U options.
				this.timeBetweenImages = Float.parseFloat(args[0]);
			}
			catch (NumberFormatException e)
			{
				System.err.println(PROGRAM_NAME + ": ERROR invalid time between images: " + args[0] + ".");
				System.exit(ExitCode.INVALID_ARGUMENT.getCode());
			}
			// The time between images must be strictly positive, because it scales every image
			// number into a time and divides no further here. A value of 0 would collapse all time
			// points onto t=0.
			if (this.timeBetweenImages <= 0.0f)
			{
				System.err.println(PROGRAM_NAME + ": ERROR invalid time between images: " + this.timeBetweenImages + " (must be positive).");
				System.exit(ExitCode.INVALID_ARGUMENT.getCode());
			}

			// set correct contrast arrival and truncation times
			if (byImageNumber)
			{
				// work out what the times are
				this.contrastArrival = (this.contrastArrival - 1) * this.timeBetweenImages;
				// The truncation is converted the same way when it was given as a number: time
				// point 11 with 2.0 s between images becomes 20.0 s. Null means no truncation, and
				// it stays null.
				if (this.truncation != null)
					this.truncation = (this.truncation - 1) * this.timeBetweenImages;
			}
			else if (!line.hasOption(imageTimeOption.getOpt()))
				this.contrastArrival = (this.contrastArrival - 1) * this.timeBetweenImages;

			int nImages;

			// get the output base name
			this.outputBaseName = args[1];

			// open the input images
			nImages = args.length - 2;
			// One array slot is made per input file, and any file that fails to open ends the
			// process.
			this.images = new MultiSliceImage[nImages];
			for (int i = 0; i < nImages; i++)
			{
				try
				{
					this.images[i] = MultiSliceImage.getInstance(args[i + 2]);
				}
				catch (MultiSliceImageException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR opening input file " + args[i + 2] + ": " + e.getMessage());
					System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
				}
				catch (IOException e)
				{
					System.err.println(PROGRAM_NAME + ": ERROR opening input file " + args[i + 2] + ": " + e.getMessage());
					System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
				}
			}

			// set number of images correctly
			if (nImages > 1)
			{
				// With several input images the number of time points comes from the images
				// themselves, so giving it explicitly is rejected. nTimePoints keeps its -1
				// default unless the option was given, so any value of 0 or more counts as given.
				if (nTimePoints >= 0)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: you may not specify the number of time points with multiple input images.");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
				else
				{
					// In contiguous mode each input image is taken to hold one time point per
					// slice, and only the first image's slice count is read. Otherwise each input
					// image is one time point.
					if (contiguous)
					{
						try
						{
							this.nTimePoints = this.images[0].getNSlices();  // contiguous time points: one per slice
						}
						catch (InvalidImageException e)
						{
							System.err.println(PROGRAM_NAME + ": ERROR: couldn't get number of slices from first input image: " + e.getMessage() + ".");
							System.exit(ExitCode.IO_ERROR.getCode());
						}
					}
					else
						this.nTimePoints = this.images.length;
				}
			} // more than one image
			else
			{
				// only one input image,
				// so how many time points in this image?
				if (this.nTimePoints <= 0)
				{
					System.err.println(PROGRAM_NAME + ": ERROR: please specify the number of time points in the input image with option -" +
							nTimePointsOption.getOpt() + ".");
					System.exit(ExitCode.CONFLICTING_ARGUMENTS.getCode());
				}
				else // check for consistency
				{
					// check that total number of slices is an integral multiple of the number of time points
					try
					{
						// For example, 240 total slices with 20 time points passes, giving 12
						// slices per time point, but 250 slices is rejected.
						if (this.images[0].getTotalNSlices() % this.nTimePoints != 0)
						{
							System.err.println(PROGRAM_NAME + ": ERROR: total number of slices (" + this.images[0].getTotalNSlices() +
									") is not a multiple of the number of time points (" + this.nTimePoints + ").");
							System.exit(ExitCode.INVALID_ARGUMENT.getCode());
						}
					}
					catch (InvalidImageException e)
					{
						System.err.println(PROGRAM_NAME + ": ERROR: " + e.getMessage() + ".");
						System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());		
					}
				}
			}

			// set correct modality
			if (this.modality == AcquisitionType.CT)
			{
				this.arterialRelaxivity = 1.0F;
				this.tissueRelaxivity = 1.0F;
			}
		}
		catch (UnrecognizedOptionException uoe)
		{
			// An unknown option and any other parse failure are reported the same way: the
			// parser's message, then the usage, then the UNRECOGNIZED_ARGUMENT exit code.
			System.err.println(uoe.getMessage());
			printUsage(programName, options);
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			printUsage(programName, options);
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
	} // parseArgs()


	/**
	 * Prints the usage to standard error stream.
	 * @param cmdName The name of the command.
	 * @param options The Apache Commons CLI Options.
	 */
	static void printUsage(final String cmdName,
						   final Options options)
	{
        // The trailing text describes the positional arguments that parseArgs expects, in order.
        CommonOptions.printUsage(cmdName, options, "timeBetweenImages outputBaseName image1 [image2 image3 ... imageN]");
	}

	/**
	 * The kinds of acquisition, each with the way its signal is turned into a contrast-agent
	 * concentration: T2*-weighted MRI and CT (DSC perfusion), and the T1-weighted saturation
	 * recovery, inversion recovery, FLASH and semi-quantitative methods (DCE-MRI).
	 */
	enum AcquisitionType
	{
		/** T2*-weighted MRI: C = -ln(S / S0) / (TE r). */
		T2("T2*-weighted MRI"),
		/** CT: the enhancement, C = (S - S0) / r. */
		CT("CT"),
		/** Saturation recovery: S = M0 (1 - exp(-TR R1)). */
		SR("Saturation-Recovery"),
		/** Inversion recovery: S = M0 (1 - 2 exp(-TI R1)). */
		IR("Inversion-Recovery"),
		/** Spoiled gradient echo: S = M0 sin(a) (1 - E) / (1 - cos(a) E), E = exp(-TR R1). */
		FLASH("FLASH"),
		/** Semi-quantitative: the relative enhancement (S - S0) / S0. */
		SQ("Semi-quantitative");

		/** A description. */
		private final String description;

		/**
		 * Constructor.
		 *
		 * @param description the description.
		 */
		AcquisitionType(String description)
		{
			this.description = description;
		}

		/**
		 * Gets the description.
		 *
		 * @return the description.
		 */
		String getDescription()
		{
			return this.description;
		}

		/**
		 * Finds the acquisition type from its name, ignoring case.
		 *
		 * @param name the name.
		 * @return the type.
		 * @throws InvalidArgumentException if no type has that name.
		 */
		static AcquisitionType fromString(String name) throws InvalidArgumentException
		{
			for (AcquisitionType type : values())
				if (type.name().equalsIgnoreCase(name.trim()))
					return type;
			throw new InvalidArgumentException("unknown acquisition type \"" + name + "\"");
		}

		/**
		 * Turns a signal into a contrast-agent concentration in plasma.
		 *
		 * @param signal the signal after contrast.
		 * @param preContrast the mean signal before contrast.
		 * @param m0 the equilibrium magnetisation (SR, IR and FLASH only).
		 * @param relaxivity the relaxivity of the agent (/s/mM), or the CT enhancement per mM.
		 * @param haematocrit the haematocrit, as a fraction.
		 * @param time TE (T2*), TR (SR, FLASH) or TI (IR), in s.
		 * @param flipAngle the flip angle in radians (FLASH only).
		 * @return the concentration.
		 * @throws InvalidArgumentException if the signals cannot be turned into a concentration.
		 */
		float getConcentration(double signal, double preContrast, double m0, float relaxivity, float haematocrit,
							   float time, float flipAngle)
			throws InvalidArgumentException
		{
			double scale = relaxivity * (1.0 - haematocrit);
			switch (this)
			{
				case T2:
					if (signal <= 0.0 || preContrast <= 0.0)
						throw new InvalidArgumentException("non-positive signal");
					return (float) (-Math.log(signal / preContrast) / (time * scale));
				case CT:
					return (float) ((signal - preContrast) / scale);
				case SQ:
					if (preContrast == 0.0)
						throw new InvalidArgumentException("zero pre-contrast signal");
					return (float) ((signal - preContrast) / preContrast / (1.0 - haematocrit));
				default:
					if (m0 <= 0.0)
						throw new InvalidArgumentException("the M0 value must be positive");
					return (float) ((this.r1(signal, m0, time, flipAngle) - this.r1(preContrast, m0, time, flipAngle)) / scale);
			}
		}

		/**
		 * Finds R1 from a T1-weighted signal.
		 *
		 * @throws InvalidArgumentException if the signal is out of the range of the model.
		 */
		private double r1(double signal, double m0, float time, float flipAngle) throws InvalidArgumentException
		{
			double e;
			switch (this)
			{
				case SR:
					e = 1.0 - signal / m0;
					break;
				case IR:
					e = (1.0 - signal / m0) / 2.0;
					break;
				default: // FLASH
					double s = signal / (m0 * Math.sin(flipAngle));
					e = (1.0 - s) / (1.0 - s * Math.cos(flipAngle));
					break;
			}
			if (!(e > 0.0 && e < 1.0))
				throw new InvalidArgumentException("signal " + signal + " is out of range for M0 " + m0);
			return -Math.log(e) / time;
		}
	}

} // Perfusion class
