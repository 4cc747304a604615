package com.velsavia.apps.convert;

import com.velsavia.display.AppContext;
import com.velsavia.license.License;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
import com.velsavia.util.CommonOptions;

import java.io.File;
import java.util.prefs.Preferences;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * The Image Query/Retrieve application.
 *
 * @see com.velsavia.apps.convert.DicomQueryRetrieveWindow
 */
public class QueryRetrieve
{
  /**
   * The application name.
   */
  private static final String appName = "QueryRetrieve";

  /**
   * The product name for the license.
   */
  private static final String licenseProduct = "JimTools";

  /**
   * The node for preferences.
   */
  static final String prefsNodePath = "/com/velsavia/apps/dicom/QueryRetrieve";

  /**
   * The default AE title in our local configuration.
   */
  private static final String defaultAeTitle = "XIN_PACS";

  /**
   * The user's current working directory
   */
  private static final File userDirectory = new File(System.getProperty("user.dir"));

  /**
   * The default timeout (seconds).
   */
  static final int defaultTimeout = 30;

  /**
   * The stored AE title for this application.
   */
  static final String storedAeTitle;

  /**
   * The default data directory for this application.
   */
  static final File defaultDataDirectory;

  /*
   * Initialise the static defaults from saved preferences.
   */
  static
  {
    // The data directory defaults to the working directory at class load time when no preference
    // is stored. Whether it exists is checked later, in the constructor.
    Preferences preferences = Preferences.userRoot().node(prefsNodePath);
    storedAeTitle = preferences.get("aeTitle", defaultAeTitle);
    defaultDataDirectory = new File(preferences.get("dataDirectory", userDirectory.getPath()));
  }

  /**
   * The AE title.
   */
  static final Option aeTitleOption;

  /**
   * The data directory.
   */
  static final Option directoryOption;

  /*
   * Initialise the static options from saved preferences.
   */
  static
  {
    /**
     * The AE title.
     */
    OptionBuilder.hasArg(true);
    OptionBuilder.withDescription("Specifes this application entity's title (default: " +
                                  storedAeTitle + ").");
    OptionBuilder.withLongOpt("aet");
    OptionBuilder.withArgName("title");
    OptionBuilder.withType(new String(""));
    // create() resets the static OptionBuilder. The AE title option must be completed before the
    // directory option is started.
    aeTitleOption = OptionBuilder.create("a");

    /**
     * The data directory.
     */
    OptionBuilder.hasArg(true);
    // DicomSend and StorageServer clone this option and replace its description with their own.
    OptionBuilder.withDescription("Specifies the root directory for image storage (default: \"" +
                                  defaultDataDirectory + "\").");
    OptionBuilder.withLongOpt("directory");
    OptionBuilder.withArgName("dir");
    OptionBuilder.withType(new String(""));
    directoryOption = OptionBuilder.create("d");
  }

  /**
   * All the options known to this app.
   */
  private static final Options options = new Options();

  /*
   * Register the options known to this app.
   */
  static
  {
    // This application accepts only these options and no file arguments.
    options.addOption(CommonOptions.HELP);
    options.addOption(aeTitleOption);
    options.addOption(directoryOption);
  }

  /**
   * The main program.
   *
   * @param args the command line arguments.
   */
  public static void main(String[] args)
  {
    new QueryRetrieve(args);
  }

  /**
   * The AE title.
   */
  private String aeTitle = storedAeTitle;

  /**
   * The data directory.
   */
  private File dataDirectory = defaultDataDirectory;

  /**
   * The constructor.
   *
   * @param args an array of strings that are the command line arguments.
   */
  private QueryRetrieve(String[] args)
  {
    // Startup runs before the licence check, so it runs even when no licence can be obtained.
    Startup.init(appName);
    if (License.obtain(licenseProduct, Build.getMajorVersion()) == null)
    {
      System.exit(ExitCode.NO_LICENSE.getCode());
    }

    this.parseArgs(args);

    // The three checks are chained. Each one tests the directory left by the one before, so a
    // missing directory is replaced before the isDirectory and canWrite tests. The working
    // directory used as the fallback is not checked again.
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

    // The window is given no application context.
    DicomQueryRetrieveWindow window = new DicomQueryRetrieveWindow((AppContext) null, this.aeTitle, this.dataDirectory);
    window.setVisible(true);

    // wait until quitMe gets set to true
    while (!window.quitMe)
    {
      try
      {
        // The window is polled every 100 ms, and the process exits once the window sets quitMe.
        Thread.sleep(100);
      }
      catch (InterruptedException ie)
      {
        ; // ignore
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
        // The usage line is empty because no positional arguments are accepted.
        CommonOptions.printUsage(appName, options, "");
        System.exit(ExitCode.HELP_REQUESTED.getCode());
      }

      if (line.hasOption(aeTitleOption.getOpt()))
        this.aeTitle = line.getOptionValue(aeTitleOption.getOpt());

      if (line.hasOption(directoryOption.getOpt()))
        this.dataDirectory = new File(line.getOptionValue(directoryOption.getOpt()));
    }
    catch (UnrecognizedOptionException ex)
    {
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
