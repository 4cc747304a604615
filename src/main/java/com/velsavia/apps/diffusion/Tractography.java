/*
 * Command-line program that traces tracts through a diffusion tensor image and exits with the code
 * the tracing returns. A static block builds the Options set, reusing the x, y and z reversal
 * options from DiffusionFitter, which makes that class's static options initialise first. main
 * constructs an instance. The constructor checks the licence, has parseArguments fill the instance
 * fields from the command line, then passes them to a CancellationMonitor, starts it and waits for
 * its result. Every handled path, including each bad argument, ends in System.exit.
 */
package com.velsavia.apps.diffusion;

import com.velsavia.license.License;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
import com.velsavia.util.InvalidArgumentException;

import java.awt.Color;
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
 * A little utility to propagate tracts from a diffusion tensor image and a seed ROI file.
 */
final class Tractography
{
    /**
     * The name of this class.
     */
    static final String programName = "Tractography";

    /**
     * The product name for licensing purposes.
     */
    static final String licenceProduct = "JimTools";

    /**
     * Write tracts option.
     */
    static final Option writeTractsOption;

    /**
     * Write statistics option.
     */
    static final Option writeStatsOption;

    /**
     * Overwrite tract file option.
     */
    static final Option overwriteTractsOption;

    /**
     * Overwrite tract stats file option.
     */
    static final Option overwriteStatsOption;

    /**
     * Interval option.
     */
    static final Option intervalOption;

    /**
     * Basename option.
     */
    static final Option baseNameOption;

    /**
     * Accuracy option.
     */
    private static final Option accuracyOption;

    /**
     * Replication factor option.
     */
    private static final Option repFactorOption;

    /**
     * FA threshold option.
     */
    private static final Option faOption;

    /**
     * Minimum radius of curvature option.
     */
    private static final Option minCurvOption;

    /**
     * Target file option.
     */
    private static final Option targetOption;

    /**
     * Filter size option.
     */
    private static final Option filterSizeOption;

    // static variables
    private static final Options options; // command-line options

    /**
     * The main method which runs tractography from the command line.
     *
     * @param arguments command-line arguments.
     * @see #parseArguments
     */
    @SuppressWarnings("UnusedDeclaration")
    public static void main(String[] arguments)
    {
        // Constructing the instance runs the whole program. The object is never used, because the
        // constructor calls System.exit on each handled path.
        Tractography frame = new Tractography(arguments);
    }

    // instance variables
    private float faThreshold = 0.15f;
    /**
     * Null means no curvature limit was given. It becomes a boxed Float only when the option
     * parses, and it is passed on as is.
     */
    private Float minCurvRadius = null;
    /**
     * These defaults apply when no option overrides them: filter width 0.0, the DEFAULT
     * replication factor and accuracy, and the FA threshold of 0.15 above.
     */
    private float filterWidth = 0.0f;
    private SeedRepFactor repFactor = SeedRepFactor.DEFAULT;
    private Accuracy accuracy = Accuracy.DEFAULT;
    /**
     * Null unless a target ROI file name is given. The name is passed straight to the monitor with
     * no check here.
     */
    private String targetRoiFile = null;
    private boolean xReversed = false;
    private boolean yReversed = false;
    private boolean zReversed = false;
    /**
     * Writing tracts and writing stats are each off unless requested, separately from the
     * overwrite flags.
     */
    private boolean writeTracts = false;
    /**
     * Both overwrite flags start as false, so output is appended unless an overwrite option is
     * given.
     */
    private boolean overwriteTracts = false;
    private boolean writeStats = false;
    private boolean overwriteStats = false;
    /**
     * Point spacing in mm for written tracts and stats; it stays 1.0 unless the interval option
     * sets it.
     */
    private float interval = 1.0f;
    /**
     * Taken from the base-name option, or else from the input file's name once the positional
     * arguments are read.
     */
    private String tractBaseName = null;
    private boolean verbose = false;

    /**
     * Package-visible; parseArguments sets both from the first and second positional arguments.
     */
    String inputImage;
    String outputImage = null;


    // initialise command-line options
    static
    {
        // OptionBuilder holds its settings in static state that create() consumes and resets. Each
        // group of calls must stay together and in order, directly before its own create().
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Causes tracts to be written to disk in XML file format.");
        OptionBuilder.withLongOpt("write-tracts");
        writeTractsOption = OptionBuilder.create("w");

        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Causes tract stats to be written to disk.");
        OptionBuilder.withLongOpt("write-stats");
        writeStatsOption = OptionBuilder.create("W");

        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Specifies that the tract file should be overwritten, not appended.");
        OptionBuilder.withLongOpt("overwrite-tracts");
        // Short option names are case-sensitive, so o and O, like w and W, are separate options.
        overwriteTractsOption = OptionBuilder.create("o");

        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("Specifies that the tract stats file should be overwritten, not appended.");
        OptionBuilder.withLongOpt("overwrite-stats");
        overwriteStatsOption = OptionBuilder.create("O");

        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Sets the interval (in mm) between points when writing out the tracts and tracts statistics.");
        OptionBuilder.withArgName("interval");
        OptionBuilder.withLongOpt("interval");
        intervalOption = OptionBuilder.create("i");

        // The shared base-name option is cloned so that the description set below applies only to
        // this program's copy.
        baseNameOption = (Option)com.velsavia.util.CommonOptions.BASENAME.clone();

        OptionBuilder.hasArg(true);
        // The accuracy help is built from the enum names of the three levels and the default, so
        // it follows any renaming of them.
        OptionBuilder.withDescription("Sets the tract propagation accuracy to one of: " +
            Accuracy.FASTEST.name() + ", " +
            Accuracy.MEDIUM.name() + ", " +
            Accuracy.MOST_ACCURATE.name() +
            " (default: " + Accuracy.DEFAULT.name() + ").");
        // withType only records a type on the option. Every value is still read as a string and
        // converted in parseArguments.
        OptionBuilder.withType(new String());
        OptionBuilder.withArgName("accuracy");
        OptionBuilder.withLongOpt("accuracy");
        accuracyOption = OptionBuilder.create("a");

        OptionBuilder.hasArg(true);
        // The factors shown, including the default, come from SeedRepFactor.getFactor().
        OptionBuilder.withDescription("Sets the seed replication factor to one of " +
            SeedRepFactor.ONE.getFactor() + ", " +
            SeedRepFactor.TWO.getFactor() + " or " +
            SeedRepFactor.THREE.getFactor() +
            " (default: " + SeedRepFactor.DEFAULT.getFactor() + ").");
        OptionBuilder.withType(new String());
        OptionBuilder.withArgName("factor");
        OptionBuilder.withLongOpt("rep-factor");
        repFactorOption = OptionBuilder.create("r");

        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Sets the minimum fractional anisotropy tract termination criterion.");
        OptionBuilder.withType(0.0);
        OptionBuilder.withArgName("fa");
        OptionBuilder.withLongOpt("fa");
        // The short name f does not clash with DiffusionFitter's fit-type option, since each
        // program parses against its own Options set.
        faOption = OptionBuilder.create("f");

        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Sets the minimum radius of curvature tract termination criterion.");
        OptionBuilder.withType(0.0);
        OptionBuilder.withArgName("radius");
        OptionBuilder.withLongOpt("min-curv");
        minCurvOption = OptionBuilder.create("c");

        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Sets the name for the optional ROI file that contains the " +
            "target area. Only tracts that pass through the target area will be retained.");
        OptionBuilder.withType(new String());
        OptionBuilder.withArgName("roiFileName");
        OptionBuilder.withLongOpt("target");
        targetOption = OptionBuilder.create("t");

        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Sets the size (in mm, FWHM) of the Gaussian smoothing filter for smoothing tracts. " +
            "The filter is applied to the DT images before tracking.");
        OptionBuilder.withType(0.0);
        OptionBuilder.withArgName("width");
        OptionBuilder.withLongOpt("filter-size");
        filterSizeOption = OptionBuilder.create("s");

        options = new Options();
        options.addOption(com.velsavia.util.CommonOptions.HELP);
        options.addOption(com.velsavia.util.CommonOptions.VERBOSE);
        // Reading DiffusionFitter's static fields runs that class's static block first, so these
        // are the same Option instances it built. Their short names X, Y and Z must stay distinct
        // from every option added here.
        options.addOption(DiffusionFitter.xReversedOption);
        options.addOption(DiffusionFitter.yReversedOption);
        options.addOption(DiffusionFitter.zReversedOption);

        options.addOption(intervalOption);
        options.addOption(writeTractsOption);
        options.addOption(writeStatsOption);
        options.addOption(overwriteTractsOption);
        options.addOption(overwriteStatsOption);
        baseNameOption.setDescription("Set the base name for the tracts/tract stats output files.");
        options.addOption(baseNameOption);

        options.addOption(accuracyOption);
        options.addOption(repFactorOption);
        options.addOption(faOption);
        options.addOption(minCurvOption);
        options.addOption(targetOption);
        options.addOption(filterSizeOption);

    } // static


    /**
     * Carries out the tract propagation.
     *
     * @param arguments lists the parameters from the command line.
     */
    private Tractography(String[] arguments)
    {
        Startup.init(programName);

        // check for a valid license
        if (License.obtain(licenceProduct, Build.getMajorVersion()) == null)
            System.exit(ExitCode.NO_LICENSE.getCode());

        // There is no window mode here. parseArguments runs unconditionally and exits on any bad
        // argument, so the fields are valid by the time the monitor is built.
        parseArguments(arguments);

        // A null frame, false, a null colour, a null colour mapping and 0.0f fill parameters that
        // this command-line run does not set. The remaining arguments come from the parsed fields,
        // in constructor order.
        try
        {
            // start the propagation of tracts
            CancellationMonitor monitor =
                new CancellationMonitor((DiffusionFrame) null,
                    inputImage,
                    this.outputImage,
                    this.targetRoiFile,
                    this.filterWidth,
                    this.repFactor,
                    this.faThreshold,
                    this.minCurvRadius,
                    this.accuracy,
                    false,
                    (Color) null,
                    (ColourMapping) null,
                    0.0f,
                    this.xReversed,
                    this.yReversed,
                    this.zReversed,
                    this.writeTracts,
                    this.overwriteTracts,
                    this.writeStats,
                    this.overwriteStats,
                    this.interval,
                    this.tractBaseName,
                    this.verbose);
                    // execute() starts the monitor's work; get() below waits for it.
                    monitor.execute();
            try
            {
                // get() blocks until the monitor returns an exit code. An error message it
                // recorded is printed before exiting with that code.
                ExitCode exitCode = monitor.get();
                if (monitor.errorMessage != null)
                    System.err.println(programName + ": ERROR: " + monitor.errorMessage + ".");
                System.exit(exitCode.getCode());
            }
            catch (InterruptedException | CancellationException ignored)
            {
                // An interrupted wait and a cancelled task both exit as cancelled by the user.
                System.exit(ExitCode.CANCELLED_BY_USER.getCode());
            }
            catch (ExecutionException e)
            {
                // An ExecutionException wraps a failure inside the monitor's work, which is
                // reported with a stack trace as an internal error.
                System.err.println(programName + ": ERROR: " + e.getMessage() + ".");
                e.printStackTrace();
                System.exit(ExitCode.INTERNAL_ERROR.getCode());
            }
        }
        catch (InvalidArgumentException iae)
        {
            // Invalid arguments and I/O failures raised while building or running the monitor get
            // distinct exit codes: INVALID_ARGUMENT here and IO_ERROR below.
            System.err.println(programName + ": ERROR: " + iae.getMessage() + ".");
            System.exit(ExitCode.INVALID_ARGUMENT.getCode());
        }
        catch (IOException ioe)
        {
            System.err.println(programName + ": ERROR: " + ioe.getMessage() + ".");
            System.exit(ExitCode.IO_ERROR.getCode());
        }
    } // Tractography constructor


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
            CommandLine line = parser.parse(options, arguments);

            // Help is checked before anything else, so it overrides every other argument and exits
            // before any validation.
            if (line.hasOption(com.velsavia.util.CommonOptions.HELP.getOpt()))
            {
                com.velsavia.util.CommonOptions.printUsage(programName, options, "inputImage outputImage");
                System.exit(ExitCode.HELP_REQUESTED.getCode());
            }

            if (line.hasOption(com.velsavia.util.CommonOptions.VERBOSE.getOpt()))
                this.verbose = true;

            if (line.hasOption(DiffusionFitter.xReversedOption.getOpt()))
                this.xReversed = true;

            if (line.hasOption(DiffusionFitter.yReversedOption.getOpt()))
                this.yReversed = true;

            if (line.hasOption(DiffusionFitter.zReversedOption.getOpt()))
                this.zReversed = true;

            if (line.hasOption(writeTractsOption.getOpt()))
                this.writeTracts = true;

            if (line.hasOption(writeStatsOption.getOpt()))
                this.writeStats = true;

            if (line.hasOption(overwriteTractsOption.getOpt()))
                this.overwriteTracts = true;

            if (line.hasOption(overwriteStatsOption.getOpt()))
                this.overwriteStats = true;

            if (line.hasOption(intervalOption.getOpt()))
            {
                try
                {
                    // Each numeric option is converted with Float.parseFloat. A value such as abc
                    // prints an error naming that option and exits with INVALID_ARGUMENT.
                    this.interval = Float.parseFloat(line.getOptionValue(intervalOption.getOpt()));
                }
                catch (java.lang.NumberFormatException e)
                {
                    System.err.println(programName + ": ERROR: bad interval value.");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }

            // The base name and target file name are taken verbatim; nothing checks that the
            // target file exists.
            if (line.hasOption(baseNameOption.getOpt()))
                this.tractBaseName = line.getOptionValue(baseNameOption.getOpt());

            if (line.hasOption(targetOption.getOpt()))
                this.targetRoiFile = line.getOptionValue(targetOption.getOpt());

            if (line.hasOption(filterSizeOption.getOpt()))
            {
                try
                {
                    this.filterWidth = Float.parseFloat(line.getOptionValue(filterSizeOption.getOpt()));
                }
                catch (java.lang.NumberFormatException e)
                {
                    System.err.println(programName + ": ERROR: bad filter width value.");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }

            if (line.hasOption(accuracyOption.getOpt()))
            {
                try
                {
                    // Accuracy.forName throws for an unknown name. The error then lists the three
                    // accepted levels and the default.
                    this.accuracy = Accuracy.forName(line.getOptionValue(accuracyOption.getOpt()));
                }
                catch (InvalidArgumentException e)
                {
                    System.err.println(programName + ": ERROR: bad accuracy specifier; must be one of: " +
                        Accuracy.FASTEST.name() + ", " +
                        Accuracy.MEDIUM.name() + ", " +
                        Accuracy.MOST_ACCURATE.name() +
                        " (default: " + Accuracy.DEFAULT.name() + ").");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }

            if (line.hasOption(faOption.getOpt()))
            {
                try
                {
                    // faThreshold is a primitive float, so a given value simply replaces the 0.15
                    // default.
                    this.faThreshold = Float.parseFloat(line.getOptionValue(faOption.getOpt()));
                }
                catch (java.lang.NumberFormatException e)
                {
                    System.err.println(programName + ": ERROR: bad fractional anisotropy threshold value.");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }

            if (line.hasOption(minCurvOption.getOpt()))
            {
                try
                {
                    // The parsed float is autoboxed into the Float field, which stays null when
                    // the option is absent.
                    this.minCurvRadius = Float.parseFloat(line.getOptionValue(minCurvOption.getOpt()));
                }
                catch (java.lang.NumberFormatException e)
                {
                    System.err.println(programName + ": ERROR: bad minimum radius of curvature.");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }

            if (line.hasOption(repFactorOption.getOpt()))
            {
                try
                {
                    // SeedRepFactor.parse supplies its own message for a bad factor, and that
                    // message is printed as is.
                    this.repFactor = SeedRepFactor.parse(line.getOptionValue(repFactorOption.getOpt()));
                }
                catch (InvalidArgumentException e)
                {
                    System.err.println(programName + ": ERROR: " + e.getMessage() + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }


            // Exactly two positional arguments are accepted. Fewer exits with NOT_ENOUGH_ARGUMENTS
            // and more with TOO_MANY_ARGUMENTS, so args[0] and args[1] always exist below.
            String[] args = line.getArgs();

            if ((args == null) || ((args.length < 2)))
            {
                System.err.println(programName + ": please specify two non-optional arguments.");
                this.printUsage();
                System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
            }

            if (args.length > 2)
            {
                System.err.println(programName + ": please specify two non-optional arguments.");
                this.printUsage();
                System.exit(ExitCode.TOO_MANY_ARGUMENTS.getCode());
            }

            this.inputImage = args[0];
            this.outputImage = args[1];

            // Without a base-name option, the tract base name becomes the input file's name
            // without its directory, for example dt.img for /data/dt.img.
            if (this.tractBaseName == null)
                this.tractBaseName = (new File(inputImage)).getName();

        }
        catch (UnrecognizedOptionException e)
        {
            // UnrecognizedOptionException is a subclass of ParseException, so it is caught first.
            // Both print the message and usage, then exit with UNRECOGNIZED_ARGUMENT.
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
    private static void printUsage()
    {
        // The usage text shown on argument errors names the two positional arguments after the
        // option list.
        com.velsavia.util.CommonOptions.printUsage(programName, options, "DTImage seedROIFile");
    } // printUsage()

} // class Tractography
