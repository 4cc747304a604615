/*
 * Runs particle segmentation on an image, either from the command line or through a window, after
 * a license check. A static initializer builds the command-line options and puts conflicting
 * choices into groups so the parser rejects them. In text mode the constructor calls
 * parseArguments to fill the instance fields. It passes them to a ParticleSegmentation and then a
 * ParticleSegmenter, runs that, and exits with the ExitCode it returns. In GUI mode it shows a
 * ParticleFrame and polls until the frame reports that it is finished; in text mode each error the
 * code catches prints to System.err and ends the process with its own ExitCode.
 */
package com.velsavia.apps.particle;

import com.velsavia.license.License;
import com.velsavia.multisliceimage.ComplexMode;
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
import java.text.ParseException;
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
 * The main application class for Particle, which segments particles
 * from a 2D or 3D image.
 * <p>
 * The application can be used in text mode (if the property "TextMode" is defined and not "false") or
 * in GUI mode.
 *
 */
public class Particle
{
    /**
     * The name of this program, used in messages and for finding arguments.
     */
    static final String PROGRAM_NAME = "Particle";

    /**
     * The product name.
     */
    private static final String PRODUCT_NAME = "JimTools";

    /**
     * The 2D option.
     */
    private static final Option TWO_D_OPTION;

    /**
     * The fill holes option.
     */
    public static final Option FILL_HOLES_OPTION;

    /**
     * The edge contact delete option.
     */
    private static final Option EDGE_CONTACT_DELETE_OPTION;

    /**
     * The min pixels option.
     */
    private static final Option MIN_PIXELS_OPTION;

    /**
     * The max pixels option.
     */
    private static final Option MAX_PIXELS_OPTION;

    /**
     * The largest particles option.
     */
    private static final Option LARGEST_OPTION;

    /**
     * The smallest particles option.
     */
    private static final Option SMALLEST_OPTION;

    /**
     * The real option.
     */
    private static final Option REAL_OPTION;

    /**
     * The imaginary option.
     */
    private static final Option IMAGINARY_OPTION;

    /**
     * The magnitude option.
     */
    private static final Option MAGNITUDE_OPTION;

    /**
     * The phase option.
     */
    private static final Option PHASE_OPTION;

    /**
     * The options that are available from the command line.
     */
    private static final Options OPTIONS;

    /**
     * The pixel count options.
     */
    private static final OptionGroup PIXEL_COUNT_GROUP;

    /**
     * The size rank options.
     */
    private static final OptionGroup SIZE_RANK_GROUP;

    /**
     * The complex mode options.
     */
    private static final OptionGroup COMPLEX_MODE_GROUP;

    /**
     * OptionBuilder keeps its settings in static state that create() consumes and resets, so each
     * option's hasArg, withDescription and withLongOpt calls must come directly before its own
     * create(). Interleaving the calls for two options would mix their settings.
     */
    static
    {
        // A flag with no argument; its presence makes parseArguments clear connect3D, so pixels
        // are connected in two dimensions instead of three.
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Connects pixels in 2 dimensions rather than 3.");
        OptionBuilder.withLongOpt("two-d");
        TWO_D_OPTION = OptionBuilder.create("2");

        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Fills hole in particles.");
        OptionBuilder.withLongOpt("fill-holes");
        FILL_HOLES_OPTION = OptionBuilder.create("f");

        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Deletes particles that contact the edge of the field-of-view.");
        OptionBuilder.withLongOpt("edge-contact-delete");
        EDGE_CONTACT_DELETE_OPTION = OptionBuilder.create("e");

        // The four size options each take one argument, which parseArguments reads as an int.
        // Their short names "n", "x", "l" and "s" are the keys later passed to hasOption and
        // getOptionValue, so renaming one here changes how it is looked up.
        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Selects only particles that have at least <num> pixels in them.");
        OptionBuilder.withLongOpt("min-pixels");
        OptionBuilder.withArgName("num");
        OptionBuilder.withType(0);
        MIN_PIXELS_OPTION = OptionBuilder.create("n");

        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Selects only particles that have at most <num> pixels in them.");
        OptionBuilder.withLongOpt("max-pixels");
        OptionBuilder.withArgName("num");
        OptionBuilder.withType(0);
        MAX_PIXELS_OPTION = OptionBuilder.create("x");

        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Selects only the largest <num> particles.");
        OptionBuilder.withLongOpt("largest");
        OptionBuilder.withArgName("num");
        OptionBuilder.withType(0);
        LARGEST_OPTION = OptionBuilder.create("l");

        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Selects only the smallest <num> particles.");
        OptionBuilder.withLongOpt("smallest");
        OptionBuilder.withArgName("num");
        OptionBuilder.withType(0);
        SMALLEST_OPTION = OptionBuilder.create("s");

        // The four complex-mode flags are plain switches; parseArguments maps each one to a single
        // ComplexMode value.
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Sets the intensity selection mode for complex images to \"Real\".");
        OptionBuilder.withLongOpt("real");
        REAL_OPTION = OptionBuilder.create("r");

        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Sets the intensity selection mode for complex images to \"Imaginary\".");
        OptionBuilder.withLongOpt("imaginary");
        IMAGINARY_OPTION = OptionBuilder.create("i");

        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Sets the intensity selection mode for complex images to \"Magnitude\".");
        OptionBuilder.withLongOpt("magnitude");
        MAGNITUDE_OPTION = OptionBuilder.create("m");

        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Sets the intensity selection mode for complex images to \"Phase\".");
        OptionBuilder.withLongOpt("phase");
        PHASE_OPTION = OptionBuilder.create("p");

        // Each option is registered on its own and then again through a group. The groups make the
        // parser reject combinations such as "-n 10 -x 50" before any field is set.
        OPTIONS = new Options();
        PIXEL_COUNT_GROUP = new OptionGroup();
        SIZE_RANK_GROUP = new OptionGroup();
        COMPLEX_MODE_GROUP = new OptionGroup();

        OPTIONS.addOption(CommonOptions.HELP);
        OPTIONS.addOption(CommonOptions.VERBOSE);
        OPTIONS.addOption(TWO_D_OPTION);
        OPTIONS.addOption(FILL_HOLES_OPTION);
        OPTIONS.addOption(EDGE_CONTACT_DELETE_OPTION);
        OPTIONS.addOption(MIN_PIXELS_OPTION);
        OPTIONS.addOption(MAX_PIXELS_OPTION);
        OPTIONS.addOption(LARGEST_OPTION);
        OPTIONS.addOption(SMALLEST_OPTION);
        OPTIONS.addOption(REAL_OPTION);
        OPTIONS.addOption(IMAGINARY_OPTION);
        OPTIONS.addOption(MAGNITUDE_OPTION);
        OPTIONS.addOption(PHASE_OPTION);

        // Min and max pixels are mutually exclusive, which is why parseArguments can keep either
        // value in the single pixelThreshold field.
        PIXEL_COUNT_GROUP.addOption(MIN_PIXELS_OPTION);
        PIXEL_COUNT_GROUP.addOption(MAX_PIXELS_OPTION);
        OPTIONS.addOptionGroup(PIXEL_COUNT_GROUP);

        // Largest and smallest are likewise exclusive, so both can share particleCount.
        SIZE_RANK_GROUP.addOption(LARGEST_OPTION);
        SIZE_RANK_GROUP.addOption(SMALLEST_OPTION);
        OPTIONS.addOptionGroup(SIZE_RANK_GROUP);

        // At most one complex mode may be given; when none is given, complexMode keeps
        // ComplexMode.DEFAULT_COMPLEX_MODE.
        COMPLEX_MODE_GROUP.addOption(REAL_OPTION);
        COMPLEX_MODE_GROUP.addOption(IMAGINARY_OPTION);
        COMPLEX_MODE_GROUP.addOption(MAGNITUDE_OPTION);
        COMPLEX_MODE_GROUP.addOption(PHASE_OPTION);
        OPTIONS.addOptionGroup(COMPLEX_MODE_GROUP);
    } // static initializer

    /**
     * The main method, which starts the {@link ParticleFrame}
     * or parses the command line arguments.
     *
     * @param arguments the command-line arguments
     */
    public static void main(String[] arguments)
    {
        // Every path through the constructor that finishes ends in System.exit, so the new object
        // is never used after this call.
        new Particle(arguments); // starts the app
    } // main()

    /**
     * The fields below start at the values used when an option is absent and are set only by
     * parseArguments; in GUI mode they keep these defaults.
     */
    private IntensityExpression intensityExpression = null;   // the specified intensity expression
    private ComplexMode complexMode = ComplexMode.DEFAULT_COMPLEX_MODE;
    /**
     * True means pixels connect in three dimensions; only the two-d option sets it to false.
     */
    private boolean connect3D = true;
    private boolean fillHoles = false;
    private boolean edgeContactDelete = false;
    private boolean largestSelected = false;
    private boolean smallestSelected = false;
    private boolean minPixelsSelected = false;
    private boolean maxPixelsSelected = false;
    /**
     * Shared by the min-pixels and max-pixels options; minPixelsSelected and maxPixelsSelected
     * tell ParticleSegmentation which bound it holds. It stays 0 when neither option is given.
     */
    private int pixelThreshold = 0;
    /**
     * Shared by the largest and smallest options in the same way; for example "-l 5" sets
     * largestSelected and particleCount to 5.
     */
    private int particleCount = 0;
    private boolean verbose = false;
    private MultiSliceImage inputImage = null; // the input image
    private String outputPath = null;          // the output images path

    /**
     * Create and run a Particle object.
     *
     * @param arguments The command line arguments
     */
    private Particle(String[] arguments)
    {
        // Initialize the app
        Startup.init(PROGRAM_NAME);

        // check whether we want to run in GUI or text mode
        boolean textMode = false;
        // Any value other than exactly "false" turns on text mode. The comparison is
        // case-sensitive, so both -DTextMode=true and -DTextMode=False select text mode.
        String textModeProperty = System.getProperty("TextMode");
        if (textModeProperty != null &&
                textModeProperty.compareTo("false") != 0)
            textMode = true;

        // The license is checked before either mode starts, so without one no arguments are parsed
        // and no window opens.
        if (License.obtain(PRODUCT_NAME, Build.getMajorVersion()) == null) // couldn't get a sensible license
            System.exit(ExitCode.NO_LICENSE.getCode());                          // exit immediately

        if (textMode)
        {
            // parseArguments either assigns inputImage, intensityExpression and outputPath from
            // the three positional arguments or exits, so the constructors below never see them
            // unset.
            this.parseArguments(arguments);

            ParticleSegmentation segmentation = null;
            try
            {
                // ParticleSegmentation receives all parsed settings and may reject them with
                // InvalidArgumentException. Exiting in the catch keeps segmentation from being
                // used while still null.
                segmentation = new ParticleSegmentation(this.inputImage,
                                                        this.intensityExpression,
                                                        this.complexMode,
                                                        this.connect3D,
                                                        this.fillHoles,
                                                        this.edgeContactDelete,
                                                        this.largestSelected,
                                                        this.smallestSelected,
                                                        this.minPixelsSelected,
                                                        this.maxPixelsSelected,
                                                        this.pixelThreshold,
                                                        this.particleCount);
            }
            catch (InvalidArgumentException e)
            {
                System.err.println(PROGRAM_NAME + ": ERROR: invalid segmentation params: " + e.getMessage() + ".");
                System.exit(ExitCode.INVALID_ARGUMENT.getCode());
            }
            ParticleSegmenter segmenter = null;
            try
            {
                // The segmenter gets the same image plus the output path and verbosity. Its own
                // InvalidArgumentException also ends the run with INVALID_ARGUMENT, so segmenter
                // is never null at execute().
                segmenter = new ParticleSegmenter(segmentation,
                                                  this.inputImage,
                                                  this.outputPath,
                                                  this.verbose);
            }
            catch (InvalidArgumentException e)
            {
                System.err.println(PROGRAM_NAME + ": ERROR: " + e.getMessage() + ".");
                System.exit(ExitCode.INVALID_ARGUMENT.getCode());
            }
            // execute() starts the segmentation and get() waits for its ExitCode. errorMessage is
            // read only after get() returns, so it reflects the finished run.
            segmenter.execute();
            ExitCode result;
            try
            {
                result = segmenter.get();
                if (segmenter.errorMessage != null)
                    System.err.println(PROGRAM_NAME + ": ERROR: " + segmenter.errorMessage + ".");
                // The process exit code is whatever ExitCode the segmenter returned, whether or
                // not an errorMessage was printed first.
                System.exit(result.getCode());
            }
            catch (InterruptedException | CancellationException ignored)
            {
                // An interrupted wait and a cancelled task are both reported as CANCELLED_BY_USER,
                // with no message.
                System.exit(ExitCode.CANCELLED_BY_USER.getCode());
            }
            catch (ExecutionException e)
            {
                // ExecutionException wraps an exception thrown inside the segmentation task; its
                // message and stack trace are printed and the run ends as INTERNAL_ERROR.
                System.err.println(PROGRAM_NAME + ": ERROR: " + e.getMessage() + ".");
                e.printStackTrace();
                System.exit(ExitCode.INTERNAL_ERROR.getCode());
            }
        }
        else
        {
            // start in the preferred startup directory, if there is one
            File startupDirectory = Util.getPreferredStartupDirectory();
            // user.dir is changed only when the preferred directory exists and is a directory, so
            // a stale preference leaves the current directory as it was.
            if (startupDirectory != null && startupDirectory.exists() && startupDirectory.isDirectory())
                System.setProperty("user.dir", startupDirectory.getPath()); // set the user.dir property from the startup directory

            ParticleFrame particleFrame = new ParticleFrame();
            particleFrame.setVisible(true);

            // The constructor stays alive by polling the frame's finished flag every 100 ms. Once
            // the flag is set the loop ends and the process exits with NORMAL.
            while (!particleFrame.finished)
                try
                {
                    // An interruption only cuts one wait short; the loop then tests finished
                    // again.
                    Thread.sleep(100L); // 100ms delay
                }
                catch (InterruptedException ignored)
                { } // shouldn't happen!
        }

        // Reached only in GUI mode, because each text-mode path has already called System.exit.
        System.exit(ExitCode.NORMAL.getCode());
    } // constructor

    /**
     * Parse the command-line arguments, and set fields of this class.
     */
    private void parseArguments(String[] arguments)
    {
        // Parsing against OPTIONS also enforces the three option groups. A conflict, an unknown
        // option or a missing option argument surfaces as a commons-cli exception handled at the
        // end of this method, before the help check runs.
        CommandLineParser parser = new GnuParser();
        try
        {
            // parse the command line arguments
            CommandLine line = parser.parse(OPTIONS, arguments);

            // check if the help argument is set
            if (line.hasOption(CommonOptions.HELP.getOpt()))
            {
                // Help is tested first after a successful parse, so "-h" with any other valid
                // options prints usage and exits before the positional arguments are checked.
                printUsage();
                System.exit(ExitCode.HELP_REQUESTED.getCode());
            }

            // check if the verbose argument is set
            if (line.hasOption(CommonOptions.VERBOSE.getOpt()))
                this.verbose = true;

            // check if the fill holes argument is set
            if (line.hasOption(FILL_HOLES_OPTION.getOpt()))
                this.fillHoles = true;

            // check if the edge contact delete argument is set
            if (line.hasOption(EDGE_CONTACT_DELETE_OPTION.getOpt()))
                this.edgeContactDelete = true;

            // check if the 2D connection argument is set
            if (line.hasOption(TWO_D_OPTION.getOpt()))
                this.connect3D = false;

            // check the complex mode options
            if (line.hasOption(REAL_OPTION.getOpt()))
                this.complexMode = ComplexMode.REAL;
            // These tests are independent, but the complex-mode group lets at most one of them
            // succeed, so their order does not decide the mode.
            if (line.hasOption(IMAGINARY_OPTION.getOpt()))
                this.complexMode = ComplexMode.IMAGINARY;
            if (line.hasOption(MAGNITUDE_OPTION.getOpt()))
                this.complexMode = ComplexMode.MAGNITUDE;
            if (line.hasOption(PHASE_OPTION.getOpt()))
                this.complexMode = ComplexMode.PHASE;

            // used by get values of options with args
            String optionArg;

            // check if the min pixels threshold has been specified
            if (line.hasOption(MIN_PIXELS_OPTION.getOpt()))
            {
                // Integer.parseInt rejects values such as "10.5" or "1e3", which exit with
                // INVALID_ARGUMENT. No range check is made here, so "0" is accepted as it stands.
                this.minPixelsSelected = true;
                optionArg = line.getOptionValue(MIN_PIXELS_OPTION.getOpt());
                try
                {
                    this.pixelThreshold = Integer.parseInt(optionArg);
                }
                catch (NumberFormatException ignored)
                {
                    System.err.println(PROGRAM_NAME + ": ERROR: bad minimum number of pixels: " +
                                               line.getOptionValue(MIN_PIXELS_OPTION.getOpt()) + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }

            // check if the max pixels threshold has been specified
            if (line.hasOption(MAX_PIXELS_OPTION.getOpt()))
            {
                // Writes the same pixelThreshold as the min-pixels branch; the pixel-count group
                // ensures only one of the two branches can run.
                this.maxPixelsSelected = true;
                optionArg = line.getOptionValue(MAX_PIXELS_OPTION.getOpt());
                try
                {
                    this.pixelThreshold = Integer.parseInt(optionArg);
                }
                catch (NumberFormatException ignored)
                {
                    System.err.println(PROGRAM_NAME + ": ERROR: bad maximum number of pixels: " +
                                               line.getOptionValue(MAX_PIXELS_OPTION.getOpt()) + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }

            // check if the largest particles option has been specified
            if (line.hasOption(LARGEST_OPTION.getOpt()))
            {
                // particleCount is shared with the smallest option in the same way pixelThreshold
                // is shared above.
                this.largestSelected = true;
                optionArg = line.getOptionValue(LARGEST_OPTION.getOpt());
                try
                {
                    this.particleCount = Integer.parseInt(optionArg);
                }
                catch (NumberFormatException ignored)
                {
                    System.err.println(PROGRAM_NAME + ": ERROR: bad number of largest particles: " +
                                               line.getOptionValue(LARGEST_OPTION.getOpt()) + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }

            // check if the smallest particles option has been specified
            if (line.hasOption(SMALLEST_OPTION.getOpt()))
            {
                this.smallestSelected = true;
                optionArg = line.getOptionValue(SMALLEST_OPTION.getOpt());
                try
                {
                    this.particleCount = Integer.parseInt(optionArg);
                }
                catch (NumberFormatException ignored)
                {
                    System.err.println(PROGRAM_NAME + ": ERROR: bad number of smallest particles: " +
                                               line.getOptionValue(SMALLEST_OPTION.getOpt()) + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }

            // Check whether any files follow as arguments
            final String[] argValues = line.getArgs();
            // Exactly three positional arguments are required, in this order: intensity
            // expression, input image, output path. For example, Particle "GT 100" in out gives
            // argValues of length 3.
            if (argValues.length < 3)
            {
                System.err.println(PROGRAM_NAME + ": ERROR: not enough arguments.");
                this.printUsage();
                System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
            }
            // More than three positional arguments exits with the same NOT_ENOUGH_ARGUMENTS code
            // used for too few.
            if (argValues.length > 3)
            {
                System.err.println(PROGRAM_NAME + ": ERROR: too many arguments.");
                this.printUsage();
                System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
            }

            // try to interpret the intensity expression
            try
            {
                // The expression is parsed before the image is opened, so a malformed expression
                // is reported without reading the input file.
                this.intensityExpression = IntensityExpression.parse(argValues[0]);
            }
            catch (ParseException ignored)
            {
                System.err.println(PROGRAM_NAME + ": ERROR: invalid intensity expression: " + argValues[0] + ".");
                System.exit(ExitCode.INVALID_ARGUMENT.getCode());
            }
            // the input image
            try
            {
                // Both image-loading failures print the exception's message and exit with
                // IMAGE_OPEN_ERROR, so outputPath is assigned only once an image has loaded.
                this.inputImage = MultiSliceImage.getInstance(argValues[1]);
            }
            catch (MultiSliceImageException e)
            {
                System.err.println(PROGRAM_NAME + ": ERROR: error opening input image: " + e.getMessage() + ".");
                System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
            }
            catch (IOException e)
            {
                System.err.println(PROGRAM_NAME + ": ERROR: error opening input image: " + e.getMessage() + ".");
                System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
            }

            // the output path
            this.outputPath = argValues[2];
        }
        catch (UnrecognizedOptionException e)
        {
            // UnrecognizedOptionException is a subclass of the commons-cli ParseException, so it
            // has to be caught before the general handler. Both handlers print the parser's
            // message and the usage, then exit with UNRECOGNIZED_ARGUMENT.
            System.err.println(e.getMessage());
            this.printUsage();
            System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
        }
        catch (org.apache.commons.cli.ParseException e)
        {
            // Fully qualified because java.text.ParseException is imported for
            // IntensityExpression.parse. This handler receives the other parser errors, such as
            // two options from the same group.
            System.err.println(e.getMessage());
            this.printUsage();
            System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
        }
    } // parseArguments()

    /**
     * Prints the usage to System.err.
     */
    static void printUsage()
    {
        // The third argument is the summary of positional arguments shown with the options, in the
        // order parseArguments reads them.
        CommonOptions.printUsage(PROGRAM_NAME,
                                 OPTIONS,
                                 "expression inputImage outputImage");
        System.err.println();
        // Printed from the constant, so the usage text follows any change to the default complex
        // mode.
        System.err.println("The default mode is for complex images is " + ComplexMode.DEFAULT_COMPLEX_MODE + ".");
        System.err.println();
        // The grammar lines describe the syntax of the first positional argument: comparisons
        // against a value, joined by boolean operators and optionally parenthesized.
        System.err.println("expression          := simple expression ||");
        System.err.println("                       compound expression");
        System.err.println("simple expression   :=  unary_operator value  ||");
        System.err.println("                        (unary_operator value)");
        System.err.println("compound expression :=  expression boolean_operator expression ||");
        System.err.println("                        (expression boolean_operator expression)");
        System.err.println("unary_operator      := LT || LE || GT || GE");
        System.err.println("boolean_operator    := \"&&\" || \"||\" || \"!&\" || \"!|\"");
        System.err.println();
        System.err.println("Example expressions:");
        // Each example entry holds an expression at index 0 and a description of the intensities
        // it selects at index 1.
        for (String[] example : ParticleFrame.EXAMPLE_EXPRESSIONS)
            System.err.println("  \"" + example[0] + "\" - selects pixels with intensity " + example[1]);
    } // printUsage()

} // class Particle
