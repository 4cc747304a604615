/*
 * Runs diffusion fitting either as a command-line tool or in a window. At class load, a static
 * block builds the shared Options set. main constructs an instance, and the constructor does all
 * the work. In text mode the constructor calls parseArguments, which fills the instance fields
 * from the options and positional arguments, then hands those fields to a DiffusionFitterWorker,
 * waits for its result and exits with the returned code. In window mode it opens a DiffusionFrame
 * and polls it until the frame asks to quit. Every handled path, including each argument error,
 * ends in System.exit.
 */
package com.velsavia.apps.diffusion;

import com.velsavia.license.License;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
import com.velsavia.util.InvalidArgumentException;

import java.io.FileInputStream;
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
 * The Diffusion image fitting program.
 */
final class DiffusionFitter
{
    /**
     * The name of this class.
     */
    static final String programName = "DiffusionFitter";

    /**
     * The product name for licensing purposes.
     */
    static final String licenceProduct = "JimTools";

    /**
     * xReversedOption flag.
     */
    static final Option xReversedOption;

    /**
     * yReversedOption flag.
     */
    static final Option yReversedOption;

    /**
     * zReversedOption flag.
     */
    static final Option zReversedOption;

    /**
     * Pat. coords option flag.
     */
    private static final Option patCoordsOption;

    /**
     * Contiguous option flag.
     */
    static final Option contiguousOption;

    /**
     * Threshold option flag.
     */
    private static final Option thresholdOption;

    /**
     * Fit type flag.
     */
    private static final Option fitTypeOption;

    // static variables
    private static final Options options; // command-line options

    /**
     * The main method which leads to the construction of the DiffusionFitter frame.
     *
     * @param arguments command-line arguments.
     * @see #parseArguments
     */
    @SuppressWarnings("UnusedDeclaration")
    public static void main(String[] arguments)
    {
        // The instance is never used afterwards. Constructing it runs the whole program, and the
        // constructor ends in System.exit rather than returning a usable object.
        DiffusionFitter frame = new DiffusionFitter(arguments);
    }

    // instance variables
    private FitType fitType = FitType.DEFAULT;
    /**
     * Null means no threshold was given. It is set only when the threshold option parses as a
     * float, and it reaches the worker as a boxed Float.
     */
    private Float threshold = null;
    private boolean contiguous = false;
    /**
     * Both orientations stay null unless their option names a known plane, because parseArguments
     * rejects any value that maps to UNKNOWN.
     */
    private MostLikePlane oldOrientation = null;
    private MostLikePlane newOrientation = null;
    private boolean reverseSlices = false;
    private boolean patCoords = false;
    private boolean xReversed = false;
    private boolean yReversed = false;
    private boolean zReversed = false;
    private boolean brainFinder = false;
    private boolean verbose = false;

    /**
     * These three are filled only by parseArguments in text mode: images from the third positional
     * argument onwards, outputBaseName from the second, and bMatrices from the gradient file named
     * by the first.
     */
    private MultiSliceImage[] images = null;
    private String outputBaseName = null;
    private float[][] bMatrices = null;

    // initialise command-line options
    static
    {
        // OptionBuilder keeps its settings in static state that create() consumes and resets. Each
        // hasArg/withDescription/withLongOpt group must therefore run in order directly before its
        // own create() call, with no other option built in between.
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Indicates that the x-gradient sign is opposite to convention.");
        OptionBuilder.withLongOpt("x-reversed");
        // The x, y and z reversal options are package-visible, so other programs in this package
        // can add these same instances to their own option sets.
        xReversedOption = OptionBuilder.create("X");

        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Indicates that the y-gradient sign is opposite to convention.");
        OptionBuilder.withLongOpt("y-reversed");
        yReversedOption = OptionBuilder.create("Y");

        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Indicates that the z-gradient sign is opposite to convention.");
        OptionBuilder.withLongOpt("z-reversed");
        zReversedOption = OptionBuilder.create("Z");

        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Specifies that the gradient/b-matrices are defined in a patient-centric coordinate " +
            "system (R-L, A-P, I-S) and need to be transformed to the image.");
        OptionBuilder.withLongOpt("pat-coords");
        patCoordsOption = OptionBuilder.create("p");

        // The shared contiguous and threshold options are cloned so that the setDescription calls
        // below change only this program's copies and leave the shared instances' descriptions
        // untouched.
        contiguousOption = (Option)com.velsavia.util.CommonOptions.CONTIGUOUS.clone();

        thresholdOption = (Option)com.velsavia.util.CommonOptions.THRESHOLD.clone();

        OptionBuilder.hasArg(true);
        OptionBuilder.withLongOpt("fit-type");
        OptionBuilder.withArgName("type");
        // The fit-type option gets no description yet; it is set once the loop below has built the
        // list of valid types.
        fitTypeOption = OptionBuilder.create("f");

        options = new Options();
        options.addOption(com.velsavia.util.CommonOptions.HELP);
        options.addOption(patCoordsOption);
        options.addOption(com.velsavia.util.CommonOptions.VERBOSE);
        options.addOption(xReversedOption);
        options.addOption(yReversedOption);
        options.addOption(zReversedOption);
        options.addOption(com.velsavia.util.CommonOptions.BRAINFINDER);
        contiguousOption.setDescription("Specify that the that different diffusion weightings are contiguous in the input image(s).");
        thresholdOption.setDescription("Sets an intensity threshold for fitting. If, at one location, " +
            "all pixel values are below the threshold, that pixel isn't fitted.");
        options.addOption(contiguousOption);
        options.addOption(thresholdOption);
        // Each fit type is appended as a space, its name and its description in brackets, and a
        // full stop closes the text. The help output therefore lists whatever FitType.getTypes()
        // returns.
        String description = "Sets the diffusion fitting type. <type> must be one of:";
        for (FitType fitType : FitType.getTypes())
            description += " " + fitType.toString() + " (" + fitType.getDescription() + ")";
        description += '.';
        fitTypeOption.setDescription(description);
        options.addOption(fitTypeOption);
        options.addOption(com.velsavia.util.CommonOptions.ORIENT);
        options.addOption(com.velsavia.util.CommonOptions.OLD_ORIENT);
        options.addOption(com.velsavia.util.CommonOptions.REVERSE_SLICES);
    } // static


    /**
     * Launches the DiffusionFitter application.
     *
     * @param arguments lists the parameters from the command line.
     */
    private DiffusionFitter(String[] arguments)
    {
        Startup.init(programName);

        // determine if we are running in text mode
        boolean textMode = false;
        // The TextMode system property chooses the mode. If it is absent, or exactly the string
        // false, the window opens. Any other value, such as true or FALSE, selects text mode,
        // because compareTo is case-sensitive and tests only that one string.
        String textModeProperty = System.getProperty("TextMode");
        if ((textModeProperty != null) && (textModeProperty.compareTo("false") != 0))
            textMode = true;

        // check for a valid license
        if (License.obtain(licenceProduct, Build.getMajorVersion()) == null)
            System.exit(ExitCode.NO_LICENSE.getCode());

        // Command-line arguments are parsed only in text mode; in window mode they are ignored.
        if (textMode)
        {
            // parseArguments exits the program on any bad or missing argument. When it returns,
            // every field the worker needs has been set from a valid command line.
            parseArguments(arguments);

            // fit the frames
            try
            {
                // A null DiffusionFrame is passed because no window exists in text mode. An
                // InvalidArgumentException raised while building or running the worker is handled
                // by the outer catch.
                DiffusionFitterWorker fitter = new DiffusionFitterWorker(this.images,
                    this.outputBaseName,
                    this.contiguous,
                    bMatrices,
                    this.patCoords,
                    this.xReversed,
                    this.yReversed,
                    this.zReversed,
                    this.fitType,
                    this.threshold,
                    this.brainFinder,
                    this.newOrientation,
                    this.oldOrientation,
                    this.reverseSlices,
                    (DiffusionFrame) null,
                    this.verbose);
                fitter.execute();
                try
                {
                    // get() blocks until the worker finishes and yields its exit code. An error
                    // message recorded by the worker is printed first, but the exit code still
                    // comes from the result.
                    ExitCode exitCode = fitter.get();
                    if (fitter.errorMessage != null)
                        System.err.println(programName + ": ERROR: " + fitter.errorMessage + ".");
                    System.exit(exitCode.getCode());
                }
                catch (InterruptedException | CancellationException ignored)
                {
                    // An interrupted wait and a cancelled worker both exit as cancelled by the
                    // user.
                    System.exit(ExitCode.CANCELLED_BY_USER.getCode());
                }
                catch (ExecutionException e)
                {
                    // An ExecutionException wraps a failure thrown inside the worker, which is
                    // reported with a stack trace as an internal error.
                    System.err.println(programName + ": ERROR: " + e.getMessage() + ".");
                    e.printStackTrace();
                    System.exit(ExitCode.INTERNAL_ERROR.getCode());
                }
            }
            catch (InvalidArgumentException iae)
            {
                System.err.println(programName + ": ERROR: " + iae.getMessage() + ".");
                System.exit(ExitCode.INVALID_ARGUMENT.getCode());
            }
        }
        else
        {
            // In window mode the frame works on its own, and this thread only keeps the program
            // alive until the frame sets its quitMe flag.
            DiffusionFrame diffusionFrame = new DiffusionFrame();
            diffusionFrame.setVisible(true);

            // quitMe is checked every 100 ms. An interrupt only ends one sleep early, and the loop
            // keeps checking.
            while (!diffusionFrame.quitMe)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ignored)
                {
                }
            }
        }
        // Reached only after the window loop ends, since every text-mode path has already called
        // System.exit.
        System.exit(ExitCode.NORMAL.getCode());
    } // DiffusionFitter constructor


    /**
     * Parses the command-line to extract actions and options.
     * <p>
     * Call with no arguments to get usage information.
     *
     * @param arguments the command line arguments, as supplied to the main() method.
     */
    @SuppressWarnings("SizeReplaceableByIsEmpty")
    private void parseArguments(String[] arguments)
    {
        CommandLineParser parser = new GnuParser();

        try
        {
            // GnuParser matches arguments against the static option set; arguments that are not
            // options are kept and returned later by getArgs().
            CommandLine line = parser.parse(options, arguments);

            // Help is checked first, so it wins over every other argument and nothing else is
            // validated.
            if (line.hasOption(com.velsavia.util.CommonOptions.HELP.getOpt()))
            {
                this.printUsage();
                System.exit(ExitCode.HELP_REQUESTED.getCode());
            }

            if (line.hasOption(com.velsavia.util.CommonOptions.VERBOSE.getOpt()))
                this.verbose = true;

            if (line.hasOption(DiffusionFitter.patCoordsOption.getOpt()))
                this.patCoords = true;

            if (line.hasOption(DiffusionFitter.xReversedOption.getOpt()))
                this.xReversed = true;

            if (line.hasOption(DiffusionFitter.yReversedOption.getOpt()))
                this.yReversed = true;

            if (line.hasOption(DiffusionFitter.zReversedOption.getOpt()))
                this.zReversed = true;

            if (line.hasOption(com.velsavia.util.CommonOptions.BRAINFINDER.getOpt()))
                this.brainFinder = true;

            if (line.hasOption(DiffusionFitter.contiguousOption.getOpt()))
                this.contiguous = true;

            if (line.hasOption(DiffusionFitter.thresholdOption.getOpt()))
            {
                try
                {
                    // Float.valueOf gives the boxed value the field holds. A non-numeric string
                    // such as abc exits with INVALID_ARGUMENT.
                    this.threshold = Float.valueOf(line.getOptionValue(thresholdOption.getOpt()));
                }
                catch (java.lang.NumberFormatException e)
                {
                    System.err.println(programName + ": ERROR: bad threshold value.");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }

            if (line.hasOption(DiffusionFitter.fitTypeOption.getOpt()))
            {
                try
                {
                    // An unknown fit type name exits after listing every valid type with its
                    // description.
                    this.fitType = FitType.forName(line.getOptionValue(fitTypeOption.getOpt()));
                }
                catch (InvalidArgumentException e)
                {
                    System.out.println(programName + ": ERROR: " + e.getMessage() + ".");
                    System.out.println("Valid fit types are:");
                    for (FitType fitType : FitType.getTypes())
                        System.out.println("      " + fitType.toString() + " (" + fitType.getDescription() + ")");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }

            if (line.hasOption(com.velsavia.util.CommonOptions.ORIENT.getOpt()))
                // the orientation has changed
            {
                String newOrientationString = line.getOptionValue(com.velsavia.util.CommonOptions.ORIENT.getOpt());
                try
                {
                    this.newOrientation = MostLikePlane.getPlane(newOrientationString);
                }
                catch (InvalidArgumentException e)
                {
                    System.err.println(programName + ": ERROR: couldn't get new orientation: " + e.getMessage() + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }

                // getPlane can either throw or return UNKNOWN for a bad name. Both cases exit with
                // INVALID_ARGUMENT, so a non-null newOrientation is always a known plane.
                if (this.newOrientation == MostLikePlane.UNKNOWN)
                {
                    System.err.println(programName + ": ERROR: invalid new orientation: " + newOrientationString + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }

            if (line.hasOption(com.velsavia.util.CommonOptions.OLD_ORIENT.getOpt()))
            {
                String oldOrientationString = line.getOptionValue(com.velsavia.util.CommonOptions.OLD_ORIENT.getOpt());
                try
                {
                    // The current orientation follows the same rule: a throw or an UNKNOWN result
                    // ends the program, so it is either null or a known plane.
                    this.oldOrientation = MostLikePlane.getPlane(oldOrientationString);
                }
                catch (InvalidArgumentException e)
                {
                    System.err.println(programName + ": ERROR: couldn't get current orientation: " + e.getMessage() + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }

                if (this.oldOrientation == MostLikePlane.UNKNOWN)
                {
                    System.err.println(programName + ": ERROR: invalid current orientation: " + oldOrientationString + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }

            if (line.hasOption(com.velsavia.util.CommonOptions.REVERSE_SLICES.getOpt()))
                this.reverseSlices = true;

            String[] args = line.getArgs();

            // At least three positional arguments are needed: gradient file, output base name and
            // one or more images. For example, grad out a b gives a two-image array read from
            // args[2] and args[3].
            if ((args == null) || ((args.length < 3)))
            {
                System.err.println(programName + ": please specify at leat 3 non-optional arguments.");
                this.printUsage();
                System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
            }

            // get the gradient specification file
            try
            {
                // The gradient file is read through GradientSpec, which supplies the b-matrices.
                // Any IOException, including one for a missing file, exits with INVALID_ARGUMENT.
                GradientSpec gradientSpec = new GradientSpec(new FileInputStream(args[0]));
                this.bMatrices = gradientSpec.getBMatrices();
            }
            catch (IOException e)
            {
                System.err.println(programName + ": ERROR: couldn't read b-matrices: " + e.getMessage() + ".");
                System.exit(ExitCode.INVALID_ARGUMENT.getCode());
            }

            // get the output file name
            this.outputBaseName = args[1];

            // get the images
            this.images = new MultiSliceImage[args.length - 2];
            // Images open in argument order, with image i taken from args[2 + i]. The first one
            // that fails to open ends the program with IMAGE_OPEN_ERROR.
            for (int i = 0; i < this.images.length; i++)
            {
                try
                {
                    this.images[i] = MultiSliceImage.getInstance(args[2 + i]);
                }
                catch (MultiSliceImageException e)
                {
                    System.err.println(programName + ": ERROR opening input file " + args[2 + i] + ": " + e.getMessage() + ".");
                    System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
                }
                catch (IOException e)
                {
                    System.err.println(programName + ": ERROR opening input file " + args[2 + i] + ": " + e.getMessage() + ".");
                    System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
                }
            }
        }
        catch (UnrecognizedOptionException e)
        {
            // UnrecognizedOptionException is a subclass of ParseException, so it must be caught
            // before it. Both print the parser message and usage, then exit with the same code.
            System.err.println(e.getMessage());
            printUsage();
            System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
        }
        catch (ParseException e)
        {
            System.err.println(e.getMessage());
            printUsage();
            System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
        }
    } // parseArguments()


    /**
     * Declares usage.
     *
     * @see #parseArguments
     */
    private void printUsage()
    {
        // The trailing text shows the positional argument order that parseArguments expects.
        com.velsavia.util.CommonOptions.printUsage(programName, options, "b-matrices outputBaseName image1 [image2] [image3] ...");
    } // printUsage()

} // class DiffusionFitter
