package com.velsavia.apps.convert;

import com.velsavia.dicom.DebugOptions;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.Modality;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.dicom.net.DicomNode;
import com.velsavia.license.License;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.InvalidArgumentException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.prefs.Preferences;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * The DICOM Send application.
 */
public class DicomSend
{
    /**
     * The application name.
     */
    static final String appName = "DicomSend";

    /**
     * The product name for the license.
     */
    private static final String licenseProduct = "JimTools";

    /**
     * The node for preferences.
     */
    static final String prefsNodePath = "/com/velsavia/apps/dicom/DicomSend";

    /**
     * Date format for parsing dates.
     */
    public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    /**
     * The default AE title in our local configuration.
     */
    private static final String defaultAeTitle = "XIN_PACS";

    /**
     * The default port in our local configuration.
     */
    private static final int defaultPort = 4560;

    /**
     * The default timeout (seconds).
     */
    static final int defaultTimeout = 60;

    /**
     * The stored AE title for this application.
     */
    static final String aeTitle;

    /**
     * The stored port number for this application.
     */
    static final int port;

    /**
     * The stored timeout (seconds) for this application.
     */
    static final int timeout;

    /*
     * Initialise the static defaults from saved preferences.
     */
    static
    {
        // Stored preferences are read once, when the class loads. A key missing from this node
        // falls back to the built-in default. A port or timeout that is stored but not an integer
        // also falls back to the default.
        Preferences preferences = Preferences.userRoot().node(prefsNodePath);
        aeTitle = preferences.get("aeTitle", defaultAeTitle);
        port = preferences.getInt("port", defaultPort);
        timeout = preferences.getInt("timeout", defaultTimeout);
    }

    /**
     * The local AE title.
     */
    private static final Option localAeTitleOption;

    /**
     * The remote AE title.
     */
    private static final Option remoteAeTitleOption;

    /**
     * The remote I/P address.
     */
    private static final Option ipAddressOption;

    /**
     * The remote node name.
     */
    private static final Option remoteNodeOption;

    /**
     * The port number.
     */
    private static final Option portOption;

    /**
     * The timeout (seconds).
     */
    private static final Option timeoutOption;

    /*
     * A list of options that this application understands.
     */
    static
    {
        /**
         * The local AE title.
         */
        localAeTitleOption = (Option) QueryRetrieve.aeTitleOption.clone();

        /**
         * The remote AE title.
         */
        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Specifies the remote node's application entity title.");
        OptionBuilder.withLongOpt("caet");
        OptionBuilder.withArgName("title");
        OptionBuilder.withType(new String(""));
        // OptionBuilder keeps its settings in static state, and create() clears them. Each group
        // of builder calls must therefore run straight through to its own create(). Interleaving
        // two groups would mix their settings.
        remoteAeTitleOption = OptionBuilder.create("c");

        /**
         * The remote I/P address.
         */
        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Specifies the remote node's I/P address.");
        OptionBuilder.withLongOpt("ip-address");
        OptionBuilder.withArgName("address");
        OptionBuilder.withType(new String(""));
        // Same builder sequence as above; the argument is resolved later by DicomNode.parseAddress.
        ipAddressOption = OptionBuilder.create("i");

        /**
         * The remote node name.
         */
        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Specifies the remote node name.");
        OptionBuilder.withLongOpt("remote-node");
        OptionBuilder.withArgName("name");
        OptionBuilder.withType(new String(""));
        // Same builder sequence; the name is looked up later with DicomNode.findNode.
        remoteNodeOption = OptionBuilder.create("r");

        /**
         * The port number.
         */
        portOption = (Option) StorageServer.portOption.clone();

        /**
         * The timeout (seconds).
         */
        timeoutOption = (Option) StorageServer.timeoutOption.clone();
    }

    /**
     * All the options known to this app.
     */
    private static final Options options = new Options();

    /*
     * Initialise the static options from saved preferences.
     */
    static
    {
        // These descriptions can only be built here, after the preference block has set aeTitle,
        // port and timeout. Java runs static blocks in source order.
        options.addOption(CommonOptions.HELP);
        options.addOption(CommonOptions.VERBOSE);
        // The description is set on this class's copy of the option. It shows the title stored
        // under DicomSend's preference node, not QueryRetrieve's.
        localAeTitleOption.setDescription("Specify this application entity's title (default: " + aeTitle + ").");
        options.addOption(localAeTitleOption);
        options.addOption(remoteAeTitleOption);
        options.addOption(DebugOptions.debugOption);
        options.addOption(DebugOptions.traceOption);
        // Port and timeout defaults come from DicomSend's own preferences. The description text
        // shared with StorageServer is replaced here.
        portOption.setDescription("Specify the port number (default: " + port + ").");
        timeoutOption.setDescription("Specify the port timeout in seconds (default: " + timeout + ").");
        options.addOption(portOption);
        options.addOption(timeoutOption);
        options.addOption(ipAddressOption);
        options.addOption(remoteNodeOption);
        options.addOption(DicomObject.modalityOption);
        options.addOption(DicomObject.nameOption);
        options.addOption(DicomObject.idOption);
        options.addOption(DicomObject.positionOption);
        options.addOption(DicomObject.dobOption);
        options.addOption(DicomObject.scanPlaneOption);
    }

    /**
     * The main program.
     *
     * @param args the command line arguments.
     */
    public static void main(String[] args)
    {
        // All work happens in the constructor, which always ends by calling System.exit.
        new DicomSend(args);
    }

    /**
     * The local AE title.
     */
    private String localAeTitle = aeTitle;

    /**
     * The remote port.
     */
    private int remotePort = port;

    /**
     * The timeout (seconds).
     */
    private int timeoutSeconds = timeout;

    /**
     * The remote address.
     */
    private InetAddress remoteAddress = null;

    /**
     * The remote AE title.
     */
    private String remoteAeTitle = null;

    /**
     * The remote node.
     */
    private DicomNode remoteNode = null;

    /**
     * Are we in verbose mode or not?
     */
    private boolean verbose = false;

    /**
     * The image file(s) to send.
     */
    private String[] imageFiles = null;

    /**
     * The modality, or null if the modality has not been specified on the command line.
     */
    private Modality modality = null;

    /**
     * The patient id, or null if the patient id has not been specified on the command line.
     */
    private String patientId = null;

    /**
     * The patient name, or null if the patient name has not been specified on the command line.
     */
    private String patientName = null;

    /**
     * The patient sex, or null if the patient sex has not been specified on the command line.
     */
    private PatientPosition patientSex = null;

    /**
     * The date of birth, or null if the date of birth has not been specified on the command line.
     */
    private Date dateOfBirth = null;

    /**
     * The scan plane, or null if the scan plane has not been specified on the command line.
     */
    private MostLikePlane scanPlane = null;

    /**
     * The main constructor, called by <code>main()</code>.
     *
     * @param args the arguments provided on the command line.
     */
    private DicomSend(String[] args)
    {
        // The licence is checked before any option is parsed, so even a help request needs a
        // licence.
        if (License.obtain(licenseProduct, Build.getMajorVersion()) == null)
        {
            System.exit(ExitCode.NO_LICENSE.getCode());
        }
        // parseArgs exits the process on any bad option, or when no image files are given. On
        // return, imageFiles holds at least one name.
        this.parseArgs(args);
        // A node named with -r takes precedence. The -c, -i and port values are only used when no
        // -r node was given.
        if (this.remoteNode == null)
        {
            // Both the remote title and the address must be given. The port may be left out, in
            // which case the stored preference is used.
            if ((this.remoteAeTitle == null) || (this.remoteAddress == null))
            {
                System.err.println(appName + ": ERROR: remote node has not been specified. Specify either:");
                System.err.println(appName + ": the port number, I/P address and the AE title of the remote node");
                System.err.println(appName + ":      or");
                System.err.println(appName + ": the remote node configuration name");
                System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
            }
            else
            {
                try
                {
                    // The node built from separate options is always labelled "node".
                    this.remoteNode = new DicomNode("node",
                                                    this.remoteAddress,
                                                    this.remotePort,
                                                    this.remoteAeTitle);
                }
                catch (InvalidArgumentException ex)
                {
                    System.err.println(appName + ": ERROR: remote node is badly specified: " +
                        ex.getMessage() +
                        ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }
        }

        // Files are sent one at a time. The next sender starts only after the previous thread has
        // finished.
        DicomSender sender = null;
        for (String imageFile : this.imageFiles)
        {
            try
            {
                // The timeout is converted from seconds to milliseconds, so 60 seconds becomes
                // 60000.
                sender = new DicomSender(imageFile, this.remoteNode, this.localAeTitle, this.timeoutSeconds * 1000,
                                         this.modality, this.patientName, this.patientId, this.dateOfBirth,
                                         this.patientSex, this.scanPlane, this.verbose);
                sender.setPriority(Thread.MIN_PRIORITY);
                // A send failure inside the thread does not reach the catch blocks below. Only
                // exceptions from the constructor do.
                sender.start();
                try
                {
                    // Joining makes the sends strictly sequential, one after another.
                    sender.join();
                }
                catch (InterruptedException ie)
                {
                    // If interrupted, the loop moves on to the next file without waiting for this
                    // send to finish.
                    ; // carry on
                }
            }
            catch (InvalidArgumentException ex)
            {
                // A bad file is reported and skipped; the remaining files are still sent.
                System.err.println(appName + ": ERROR: could not send image " + imageFile + ": " +
                    ex.getMessage() +
                    ".");
            }
            catch (CancelledException ex)
            {
                System.err.println(appName + ": ERROR: send of image " + imageFile + " cancelled.");
            }
        }
        // The exit code is NORMAL even when some files failed or were cancelled.
        System.exit(ExitCode.NORMAL.getCode());
    }

    /**
     * Parses the options on the command line.
     *
     * @param args the arguments provided on the command line.
     */
    private void parseArgs(String[] args)
    {
        CommandLineParser parser = new GnuParser();
        try
        {
            CommandLine line = parser.parse(options, args);
            if (line.hasOption(CommonOptions.HELP.getOpt()))
            {
                CommonOptions.printUsage(appName, options, "image1 [image2] [image3] ...");
                // Help exits before any other option is applied or checked.
                System.exit(ExitCode.HELP_REQUESTED.getCode());
            }
            if (line.hasOption(CommonOptions.VERBOSE.getOpt()))
            {
                this.verbose = true;
            }
            if (line.hasOption(localAeTitleOption.getOpt()))
            {
                this.localAeTitle = line.getOptionValue(localAeTitleOption.getOpt());
            }
            if (line.hasOption(remoteAeTitleOption.getOpt()))
            {
                this.remoteAeTitle = line.getOptionValue(remoteAeTitleOption.getOpt());
            }
            if (line.hasOption(ipAddressOption.getOpt()))
            {
                String optionValue = line.getOptionValue(ipAddressOption.getOpt());
                try
                {
                    // An address that cannot be resolved is fatal, even if -r also names a node.
                    this.remoteAddress = DicomNode.parseAddress(optionValue);
                }
                catch (UnknownHostException ex)
                {
                    System.err.println(appName + ": invalid I/P address secification: " + ex.getMessage() + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }
            if (line.hasOption(portOption.getOpt()))
            {
                String optionValue = line.getOptionValue(portOption.getOpt());
                try
                {
                    this.remotePort = Integer.valueOf(optionValue).intValue();
                }
                catch (NumberFormatException ex)
                {
                    System.err.println(appName + ": invalid port number: " + ex.getMessage() + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }
            if (line.hasOption(timeoutOption.getOpt()))
            {
                String optionValue = line.getOptionValue(timeoutOption.getOpt());
                try
                {
                    this.timeoutSeconds = Integer.valueOf(optionValue).intValue();
                }
                catch (NumberFormatException ex)
                {
                    System.err.println(appName + ": invalid timeout: " + ex.getMessage() + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }
            if (line.hasOption(remoteNodeOption.getOpt()))
            {
                String optionValue = line.getOptionValue(remoteNodeOption.getOpt());
                try
                {
                    // A null result means the name is not configured. An exception means the
                    // lookup itself failed. Both cases exit the process.
                    this.remoteNode = DicomNode.findNode(optionValue);
                }
                catch (InvalidArgumentException ex)
                {
                    System.err.println(appName + ": ERROR: couldn't lookup remote node: " + ex.getMessage() + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
                if (this.remoteNode == null)
                {
                    System.err.println(appName + ": ERROR: \"" + optionValue + "\"" + " is not a known remote node.");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }
            if (line.hasOption(DebugOptions.debugOption.getOpt()))
            {
                DebugOptions.setDebug(true);
            }
            if (line.hasOption(DebugOptions.traceOption.getOpt()))
            {
                DebugOptions.setTrace(true);
            }
            if (line.hasOption(DicomObject.modalityOption.getOpt()))
            {
                try
                {
                    this.modality = Modality.parse(line.getOptionValue(DicomObject.modalityOption.getOpt()));
                }
                catch (InvalidArgumentException ex)
                {
                    System.err.println(appName + ": invalid modality: " + ex.getMessage() + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }
            if (line.hasOption(DicomObject.nameOption.getOpt()))
            {
                this.patientName = line.getOptionValue(DicomObject.nameOption.getOpt());
            }
            if (line.hasOption(DicomObject.idOption.getOpt()))
            {
                this.patientId = line.getOptionValue(DicomObject.idOption.getOpt());
            }
            if (line.hasOption(DicomObject.dobOption.getOpt()))
            {
                String optionValue = line.getOptionValue(DicomObject.dobOption.getOpt());
                try
                {
                    // The SHORT date format depends on the locale, for example "3/15/70" in a US
                    // locale. The same text can fail or mean a different date in another locale.
                    this.dateOfBirth = dateFormat.parse(optionValue);
                }
                catch (ParseException ex)
                {
                    System.err.println(appName + ": invalid date-of-birth: " + ex.getMessage() + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }
            if (line.hasOption(DicomObject.positionOption.getOpt()))
            {
                this.patientSex = PatientPosition.fromName(line.getOptionValue(DicomObject.positionOption.getOpt()));
            }
            if (line.hasOption(DicomObject.scanPlaneOption.getOpt()))
            {
                try
                {
                    String optionValue = line.getOptionValue(DicomObject.scanPlaneOption.getOpt());
                    this.scanPlane = MostLikePlane.getPlane(optionValue);
                    // UNKNOWN is rejected just like an unrecognised name, so only a definite plane
                    // is passed on.
                    if ((this.scanPlane == null) ||
                        (this.scanPlane == MostLikePlane.UNKNOWN))
                        throw new InvalidArgumentException(optionValue);
                }
                catch (InvalidArgumentException ex)
                {
                    System.err.println(appName + ": invalid scan-plane: " + ex.getMessage() + ".");
                    System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                }
            }


            // get the residual arguments
            this.imageFiles = line.getArgs();
            // Any arguments left over after option parsing are the image files, and at least one
            // is needed.
            if ((this.imageFiles == null) || (this.imageFiles.length < 1))
            {
                System.err.println(appName + ": ERROR: not enough arguments; no images to send.");
                System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
            }
        }
        catch (UnrecognizedOptionException ex)
        {
            // UnrecognizedOptionException is a subclass of ParseException, so it must be caught
            // first. Both cases print usage and exit with the same code.
            System.err.println(ex.getMessage());
            CommonOptions.printUsage(appName, options, "image1 [image2] [image3] ...");
            System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
        }
        catch (org.apache.commons.cli.ParseException ex)
        {
            System.err.println(ex.getMessage());
            CommonOptions.printUsage(appName, options, "image1 [image2] [image3] ...");
            System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
        }
    }
}
