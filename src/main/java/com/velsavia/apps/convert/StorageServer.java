package com.velsavia.apps.convert;

import com.velsavia.dicom.DebugOptions;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.license.License;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.Build;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.Util;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JTextArea;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * The DICOM Storage Server application.
 *
 * @see com.velsavia.apps.convert.StorageServerWindow
 */
public class StorageServer
{
  /**
   * The application name.
   */
  private static final String appName = "StorageServer";

  /**
   * The product name for the license.
   */
  private static final String licenseProduct = "JimTools";

  /**
   * The node for preferences.
   */
  static final String prefsNodePath = "/com/velsavia/apps/dicom/StorageServer";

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
   * The user's current working directory
   */
  private static final File userDirectory = new File(System.getProperty("user.dir"));

  /**
   * The stored AE title for this application.
   */
  static final String storedAeTitle;

  /**
   * The stored port number for this application.
   */
  static final int storedPort;

  /**
   * The stored timeout (seconds) for this application.
   */
  static final int storedTimeout;

  /**
   * The stored data directory for this application.
   */
  static final File storedDataDirectory;

  /*
   * Initialise the static defaults from saved preferences.
   */
  static
  {
    // Each application reads its own preference node, so its stored port, title and timeout are
    // separate from DicomSend's, even where the defaults match.
    Preferences preferences = Preferences.userRoot().node(prefsNodePath);
    storedAeTitle = preferences.get("aeTitle", defaultAeTitle);
    storedPort = preferences.getInt("port", defaultPort);
    storedTimeout = preferences.getInt("timeout", defaultTimeout);
    storedDataDirectory = new File(preferences.get("dataDirectory", userDirectory.getPath()));
  }

  /**
   * The port number.
   */
  static final Option portOption;

  /**
   * The timeout (seconds).
   */
  static final Option timeoutOption;

  /**
   * The AE title.
   */
  private static final Option aeTitleOption;

  /**
   * The data directory.
   */
  private static final Option directoryOption;

  /*
   * Initialise the static options from saved preferences.
   */
  static
  {
    /**
     * The port number.
     */
    OptionBuilder.hasArg(true);
    OptionBuilder.withDescription("Specifies the port number (default: " +
      storedPort + ").");
    OptionBuilder.withLongOpt("port");
    OptionBuilder.withArgName("integer");
    // The Integer type is only declared for the option. The value is actually parsed by hand in
    // parseArgs.
    OptionBuilder.withType(new Integer(0));
    portOption = OptionBuilder.create("p");

    /**
     * The timeout (seconds).
     */
    OptionBuilder.hasArg(true);
    OptionBuilder.withDescription("Specifies the port timeout in seconds (default: " +
      storedTimeout + ").");
    OptionBuilder.withLongOpt("timeout");
    OptionBuilder.withArgName("integer");
    OptionBuilder.withType(new Integer(0));
    // create() resets the builder, so the timeout option must be built only after the port option
    // is finished.
    timeoutOption = OptionBuilder.create("t");

    /**
     * The AE title.
     */
    aeTitleOption = (Option) QueryRetrieve.aeTitleOption.clone();

    /**
     * The data directory.
     */
    directoryOption = (Option) QueryRetrieve.directoryOption.clone();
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
    options.addOption(CommonOptions.HELP);
    options.addOption(CommonOptions.VERBOSE);
    // The description is replaced on the clone so that it shows StorageServer's stored title. The
    // same is done for the directory below.
    aeTitleOption.setDescription("Specify this application entity's title (default: " +
      storedAeTitle + ").");
    options.addOption(aeTitleOption);
    options.addOption(DebugOptions.debugOption);
    options.addOption(DebugOptions.traceOption);
    directoryOption.setDescription("Specify the root directory for image storage (default: \"" +
      storedDataDirectory + "\").");
    options.addOption(directoryOption);
    options.addOption(portOption);
    options.addOption(timeoutOption);
  }

  /**
   * The main program.
   *
   * @param args the command line arguments.
   */
  public static void main(String[] args)
  {
    new StorageServer(args);
  }

  /**
   * The AE title.
   */
  private String aeTitle = storedAeTitle;

  /**
   * The port number.
   */
  private int port = storedPort;

  /**
   * The timeout (seconds).
   */
  private int timeout = storedTimeout;

  /**
   * The data directory.
   */
  private File dataDirectory = storedDataDirectory;

  /**
   * Are we in verbose mode or not?
   */
  private boolean verbose = false;

  /**
   * The constructor.
   *
   * @param args an array of strings that are the command line arguments.
   */
  private StorageServer(String[] args)
  {
    // The licence is checked before the TextMode property is read or any option is parsed.
    if (License.obtain(licenseProduct, Build.getMajorVersion()) == null)
    {
      System.exit(ExitCode.NO_LICENSE.getCode());
    }

    // check for text mode
    boolean textMode = false;
    String value = System.getProperty("TextMode");
    // Any value other than exactly "false", for example "yes", selects text mode. If the property
    // is absent, the window is used.
    if (value != null && value.compareTo("false") != 0)
    {
      textMode = true;
    }

    this.parseArgs(args);

    // The same fallback chain is used as in QueryRetrieve. Each test applies to the directory
    // chosen by the previous one, and the working-directory fallback is not checked again.
    if (!this.dataDirectory.exists())
    {
      System.err.println(appName + ": WARNING: data directory " +
        this.dataDirectory.getPath() +
        " does not exist. Using " + new File(System.getProperty("user.dir")).getPath());
      this.dataDirectory = new File(System.getProperty("user.dir"));
    }

    if (!this.dataDirectory.isDirectory())
    {
      System.err.println(appName + ": WARNING: data directory " +
        this.dataDirectory.getPath() +
        " is not a directory. Using " + new File(System.getProperty("user.dir")).getPath());
      this.dataDirectory = new File(System.getProperty("user.dir"));
    }

    if (!this.dataDirectory.canWrite())
    {
      System.err.println(appName + ": ERROR: cannot write to data directory " +
        this.dataDirectory.getPath() + "; using " +
        new File(System.getProperty("user.dir")).getPath());
      this.dataDirectory = new File(System.getProperty("user.dir"));
    }

    if (textMode)
    { // listen for messages in text mode
      DicomListener listener = null;
      try
      {
        // The timeout is given to the listener in milliseconds, so 60 seconds becomes 60000.
        listener = new DicomListener(this.aeTitle,
                                     this.port,
                                     this.timeout * 1000,
                                     this.dataDirectory,
                                     (JTextArea) null,
                                     this.verbose);
      }
      catch (DicomSocketException ex)
      {
        System.err.println(appName + ": ERROR: couldn't create Dicom Socket on port " + this.port +
          ": " + ex.getMessage() +
          ".");
        // Exiting here ensures the listener is non-null when start() runs below.
        System.exit(ExitCode.INSUFFICIENT_RESOURCES.getCode());
      }
      listener.start();
      // wait until thread stops
      while (listener.isAlive())
      {
        try
        {
          Thread.sleep(100);
        }
        catch (InterruptedException ie)
        {
          ; // ignore
        }
      }
    }
    else
    { // not text mode
      File preferredStartupDirectory = Util.getPreferredStartupDirectory();
      if (preferredStartupDirectory != null &&
          preferredStartupDirectory.exists() &&
          preferredStartupDirectory.isDirectory())
      {
        // user.dir is changed only after the data directory has been resolved. The fallback chosen
        // above therefore keeps the original working directory.
        System.setProperty("user.dir", preferredStartupDirectory.getPath());
      }

      // The window receives the timeout in seconds, while text mode passes milliseconds to the
      // listener.
      StorageServerWindow window = new StorageServerWindow(this.aeTitle, this.port, this.timeout, this.dataDirectory);
      window.setVisible(true);
      // wait until quitMe gets set to true
      while (!window.quitMe)
      {
        try
        {
          Thread.sleep(100);
        }
        catch (InterruptedException ie)
        {
          ; // ignore
        }
      }
    }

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
        CommonOptions.printUsage(appName, options, "inputImage outputImage");
        System.exit(ExitCode.HELP_REQUESTED.getCode());
      }

      if (line.hasOption(CommonOptions.VERBOSE.getOpt()))
      {
        this.verbose = true;
      }

      if (line.hasOption(aeTitleOption.getOpt()))
        this.aeTitle = line.getOptionValue(aeTitleOption.getOpt());

      // Only strings that Integer.valueOf cannot parse are rejected here.
      if (line.hasOption(portOption.getOpt()))
      {
        String optionValue = line.getOptionValue(portOption.getOpt());
        try
        {
          this.port = Integer.valueOf(optionValue).intValue();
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
          this.timeout = Integer.valueOf(optionValue).intValue();
        }
        catch (NumberFormatException ex)
        {
          System.err.println(appName + ": invalid timeout: " + ex.getMessage() + ".");
          System.exit(ExitCode.INVALID_ARGUMENT.getCode());
        }
      }

      if (line.hasOption(directoryOption.getOpt()))
        this.dataDirectory = new File(line.getOptionValue(directoryOption.getOpt()));

      if (line.hasOption(DebugOptions.debugOption.getOpt()))
      {
        DebugOptions.setDebug(true);
      }

      if (line.hasOption(DebugOptions.traceOption.getOpt()))
      {
        DebugOptions.setTrace(true);
      }
    }
    catch (UnrecognizedOptionException ex)
    {
      // UnrecognizedOptionException is caught before its superclass ParseException, and both exit
      // with the same code.
      System.err.println(ex.getMessage());
      CommonOptions.printUsage(appName, options, "");
      System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
    }
    catch (ParseException ex)
    {
      System.err.println(ex.getMessage());
      CommonOptions.printUsage(appName, options, "");
      System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
    }
  }
}
