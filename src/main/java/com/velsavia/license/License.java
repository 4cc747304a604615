package com.velsavia.license;

import com.velsavia.platform.OperatingSystem;
import com.velsavia.platform.Startup;
import com.velsavia.util.JTextAreaOutputStream;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Provides node-locked license checking, for use by licensed programs.
 * <p>
 * To use this class, your program calls the {@link #obtain obtain} method and
 * stores the result. A {@code null} result means that no valid license was found.
 * <p>
 * The {@linkplain License} is based on a license file ({@value #LICENSE_FILE_NAME}),
 * which is searched for in the file named by the {@value #FILENAME_PROPERTY} system
 * property, in the user's home directory and next to the class path elements.
 * <p>
 * Most programs will only ever need to know about two of the methods in this
 * class:
 * <ul>
 * <li>{@link #obtain obtain}</li>
 * <li>{@link #getExpiry getExpiry}</li>
 * </ul>
 */
public class License
{
  /**
   * System property for the file name of the license file. On the command line, strings containing
   * spaces need to be surrounded by double quotation marks ".
   */
  public static final String FILENAME_PROPERTY = "license.filename";

  /**
   * The name of the license file ({@value}). This name is searched for in various places by the {@link #obtain obtain} method.
   */
  public static final String LICENSE_FILE_NAME = "license.txt";

  /**
   * If {@code license.debug} is set to anything other than {@code false}, the {@link #obtain obtain}
   * method writes diagnostic messages whilst looking for a license.
   * If you request a debug printout then make sure that your code starts-up in text mode (and does not pop up dialogs)
   * in order to see the printout on the console.
   */
  public static final String DEBUG_PROPERTY = "license.debug";

  /**
   * The preferences node used for storing the license data ({@value}).
   */
  static final String PREFS_NODE_PATH = "/com/velsavia/apps/jim";

  /**
   * The name of the preferences key which is used for storing the time at which licensing was last
   * checked. This is used to detect tampering with the computer's calendar ({@value}).
   */
  private static final String CAL_MIN_KEY = "calMin";

  /**
   * The keyword for specifying the feature case-sensitive ({@value}).
   */
  static final String FEATURE_KEY = "FEATURE";

  /**
   * The keyword for specifying the hostid, case-sensitive ({@value}).
   */
  static final String HOSTID_KEY = "HOSTID";

  /**
   * The keyword for specifying the entity which issued the license, case-sensitive ({@value}).
   */
  static final String ISSUER_KEY = "ISSUER";
  /**
   * The keyword for specifying the maximum number of users on a floating license,
   * case-sensitive ({@value}).
   */
  static final String MAX_USERS_KEY = "MAXUSERS";
  /**
   * Simple internal format for turning Java Date objects into strings.
   */
  private static final SimpleDateFormat DATE_FORMAT = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT,
                                                                                                   Locale.US);
  /**
   * The number of days grace allowed for new licenses that have expired. If the
   * current date plus grace days is beyond the {@linkplain #expiry} date, then
   * the license is deemed to have expired.
   */
  static final int GRACE_DAYS = 3; // if the license has expired,
  // the grace period allows a little more time to use the software
  static private long minTime = (new java.util.Date()).getTime();

  /**
   * The stored value is read before the current time is written back, so minTime holds the time of
   * the previous class load. On the very first load no value exists yet and the default makes it
   * equal to now. Reversing these two calls would always read back the present time.
   */
  static
  {
    // node() creates the preferences node if it does not exist yet, so the first run needs no
    // setup.
    Preferences myPrefs = Preferences.userRoot().node(PREFS_NODE_PATH);
    // Read the stored minimum time
    minTime = myPrefs.getLong(CAL_MIN_KEY, (new java.util.Date()).getTime());
    // Write the current time in milliseconds since 00:00 GMT Jan 1st 1970
    myPrefs.putLong(CAL_MIN_KEY, (new java.util.Date()).getTime());

    // The pattern is two-digit day, three-letter month and four-digit year, separated by hyphens.
    // With Locale.US the month is an English abbreviation such as "Mar", which is what
    // parseLicense matches. computeKey hashes this same formatted string, so changing the pattern
    // or the locale changes the key of every license line.
    DATE_FORMAT.applyPattern("dd-MMM-yyyy");
  }

  /**
   * The name of the program.
   */
  private final String program;

  /**
   * The version of the program.
   */
  private final String version;

  /**
   * The expiry date for the software license.
   */
  private final Date expiry;

  /**
   * The expiry hostId for the software license.
   */
  private final String hostId;

  /**
   * The maximum number of users supported by a floating license (not positive for a node-locked license)
   */
  private final int maxUsers;

  /**
   * The main class method for obtaining Licenses.
   * The MAC Address of the System (usually manifested as the
   * hostId attribute of the {@linkplain License}),
   * and optionally the debug state of
   * the system property {@value #DEBUG_PROPERTY}, control the behaviour
   * of the method. Debug printout is sent to {@code System.out}.
   *
   * @param program The name of the program requesting the License.
   * @param version The version of the program
   * @return an initialised {@linkplain License} instance if valid
   * licensing information is found, otherwise {@code null}
   */
  public static License obtain(String program, String version)
  {
    // Debug and error output both go to System.out.
    return License.obtainLicense(program, version, false, System.out, System.out);
  }

  /**
   * A class method for obtaining Licenses.
   * The MAC Address of the System (usually manifested as the
   * hostId attribute of the {@linkplain License}),
   * and optionally the debug state of
   * the system property {@value #DEBUG_PROPERTY}, control the behaviour
   * of the method. Debug printout is sent to {@code System.out}.
   *
   * @param program         The name of the program requesting the License.
   * @param version         The version of the program
   * @param serverRequested If false, request a node-locked license. If true,
   *                        request a floating license
   * @return an initialised {@linkplain License} instance if valid
   * licensing information is found, otherwise {@code null}
   */
  public static License obtain(String program, String version, boolean serverRequested)
  {
    return License.obtainLicense(program, version, serverRequested, System.out, System.out);
  }


  /**
   * Obtains the {@linkplain License} object for the named program.
   * <p>
   * The MAC address of the System (usually manifested as the
   * {@linkplain #hostId hostId} attribute of the {@linkplain License}),
   * and optionally the debug state of the system property {@value #DEBUG_PROPERTY},
   * control the behaviour of the method.
   *
   * @param program         The name of the program requesting the {@linkplain License}.
   * @param version         The version of the program requesting the {@linkplain License}
   * @param serverRequested If <b>false</b>. then a request for a node-locked license
   *                        was requested. If <b>true</b>
   *                        then a floating license was requested.
   * @param debugStream     the debug message print stream
   * @param errorStream     the error message print stream, or {@code null}
   * @return an initialised {@linkplain License} instance if valid
   * licensing information is found, otherwise {@code null}.
   */
  private static License obtainLicense(String program, String version, boolean serverRequested, PrintStream debugStream, PrintStream errorStream)
  {
    // Read once per call, so a debug run started from the dialog below sees the property it sets
    // itself.
    boolean debug = License.isDebugEnabled();
    String message = "", licenseFileName;

    try
    {
      if (debug) debugStream.println("License debug: this JVM is running under " + OperatingSystem.getOsName());

      // This header lists the host IDs and is kept at the front of every failure message built in
      // this try block. A user can then send the ID without having to run in debug mode.
      message = "License denied for " + program + " v. " + version + '.' + Startup.NEWLINE;
      List<String> hostIds;
      try
      {
        hostIds = Startup.getHostIds();
      }
      catch (IOException e)
      {
        if (debug) debugStream.println("License debug: Platform.getHostIDs() threw IOException: " + e.getMessage());
        message += "Could not determine this computer's Host ID: " + e.getMessage() + Startup.NEWLINE;
        message += "Please contact support@vendor.example for assistance.";
        throw new LicenseException(message);
      }

      // An empty list takes the else branch and prints the plural heading with no IDs under it.
      if (hostIds.size() == 1)
      {
        message += "This computer's Host ID is \"" + hostIds.get(0) + "\"" + Startup.NEWLINE;
        message += "Please e-mail this to license@vendor.example to receive a license file." + Startup.NEWLINE;
      }
      else
      {
        message += "This computer's Host IDs are:" + Startup.NEWLINE;
        for (String id : hostIds)
        {
          message += "      \"" + id + "\"" + Startup.NEWLINE;
        }
        message += "Please e-mail one of these to license@vendor.example to receive a license file." + Startup.NEWLINE;
        message += "You have multiple ethernet adapters. Please do not send the MAC address" + Startup.NEWLINE;
        message += "of a REMOVABLE adapter (e.g. a USB/PCMCIA wired or wireless adapter)." + Startup.NEWLINE;
        message += "If you do, and later remove the adapter, then Jim will stop working." + Startup.NEWLINE;
        message += "Please choose a permanent network adapter. To find out which MAC" + Startup.NEWLINE;
        message += "address corresponds to each adapter, please do the following." + Startup.NEWLINE;
        message += Startup.getAdapterHelp() + Startup.NEWLINE;
      }

      // check that the calendar has not been tampered with
      long currTime = (new java.util.Date()).getTime();
      // The day is 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int before it is
      // added to the long. The check only fires when the clock reads more than a day earlier than
      // the last recorded class load.
      if (currTime + 1000 * 60 * 60 * 24 < minTime)
      {
        // time has clearly been put back by more than 24 hours
        // this is not allowed
        if (debug) debugStream.println("License debug: license has expired.");
        throw new LicenseException(message + "License has expired.");
      }

      message += "No license was found." + Startup.NEWLINE + Startup.NEWLINE;
      message += "These are the places I looked for a valid license, ";
      message += "with their respective error messages:" + Startup.NEWLINE;

      // try to load the license file if it is specified as a system property
      licenseFileName = System.getProperty(License.FILENAME_PROPERTY);
      // The search order is the system property, then the home directory, then the class path. The
      // first file that yields a valid license ends the search. Each failure is appended to
      // message rather than thrown, so the final report lists every place that was tried.
      if (licenseFileName != null)
      {
        try
        {
          return License.loadFromPath(licenseFileName, program, version, serverRequested, debug, debugStream);
        }
        catch (LicenseException le)
        {
          message += licenseFileName + " (from system property " + License.FILENAME_PROPERTY + "):" + Startup.NEWLINE;
          message += "        " + le.getMessage() + Startup.NEWLINE;
        }
        catch (FileNotFoundException e)
        {
          message += licenseFileName + " (from system property " + License.FILENAME_PROPERTY + "):" + Startup.NEWLINE;
          message += "        " + e.getMessage() + Startup.NEWLINE;
        }
      }

      // Try to load the license file in the user's HOME directory
      String homeDirPath = System.getProperty("user.home");
      // Unlike the class path loop, this location is tried once and only by its fixed name.
      if (homeDirPath != null)
      {
        try
        {
          return License.loadFromFile(new File(homeDirPath, License.LICENSE_FILE_NAME), program, version, serverRequested, debug, debugStream);
        }
        catch (LicenseException le)
        {
          message += new File(homeDirPath, License.LICENSE_FILE_NAME).toString() + " (from system property user.home):" + Startup.NEWLINE;
          message += "        " + le.getMessage() + Startup.NEWLINE;
        }
        catch (FileNotFoundException e)
        {
          message += new File(homeDirPath, License.LICENSE_FILE_NAME).toString() + " (from system property user.home):" + Startup.NEWLINE;
          message += "        " + e.getMessage() + Startup.NEWLINE;
        }
      }

      // try to find the license file in the classpath as a final attempt
      String classPath = System.getProperty("java.class.path");
      List<String> filenames = new LinkedList<String>();
      if (classPath != null)
      {
        // A directory element is searched directly, and a file element such as a jar is searched
        // in its parent directory. Elements that do not exist are skipped.
        for (String element : classPath.split(File.pathSeparator))
        {
          File elementFile = new File(element);
          if (elementFile.exists())
          {
            if (elementFile.isDirectory())
            {
              // element is a directory, look for directory/LICENSE_FILE_NAME
              filenames.add(new File(elementFile, LICENSE_FILE_NAME).getPath());
            }
            else
            {
              // element is a file, look for the license in the same directory
              filenames.add(new File(elementFile.getParentFile(), LICENSE_FILE_NAME).getPath());
            }
          }
        }
      }

      for (int filNum = 0; filNum < filenames.size(); filNum++)
      {
        if (filenames.get(filNum) != null && filenames.get(filNum).length() != 0)
          try
          {
            return License.loadFromPath(filenames.get(filNum), program, version, serverRequested, debug, debugStream);
          }
          catch (LicenseException le)
          {
            message += filenames.get(filNum) + " (from classpath):" + Startup.NEWLINE;
            message += "        " + le.getMessage() + Startup.NEWLINE;
          }
          catch (FileNotFoundException e)
          {
            message += filenames.get(filNum) + " (from classpath):" + Startup.NEWLINE;
            message += "        " + e.getMessage() + Startup.NEWLINE;
          }
      } // look through classpath elements

      // no luck yet - give some help
      message += Startup.NEWLINE;
      message += "If your license is not in one of these locations, try starting the" + Startup.NEWLINE;
      message += "java interpreter with -D" + License.FILENAME_PROPERTY + "=PathOfYourLicenseFile" + Startup.NEWLINE;
      message += "where PathOfYourLicenseFile is the complete path of your license file." + Startup.NEWLINE;
      message += Startup.NEWLINE;
      message += "To debug licensing problems, either click the button below, or " + Startup.NEWLINE;
      message += "in text-mode start your java interpreter with the option:" + Startup.NEWLINE;
      message += "   -D" + License.DEBUG_PROPERTY + "=true" + Startup.NEWLINE;
      message += "Licensing will then print out messages about what it has found." + Startup.NEWLINE;

      // Not found; throw an exception
      throw new LicenseException(message);

    } // try

    catch (LicenseException le)
    {
      // Every failure ends up here, including the final throw above. From now on message holds the
      // complete report, with this prefix added.
      message = "Could not obtain a Node-Locked license. " + Startup.NEWLINE + le.getMessage();

      // see if it's worth trying for a floating license
      try
      {
        // A floating license is tried only when a node-locked one was asked for and a server
        // address is configured. An UnknownHostException from this check skips the attempt, but
        // the dialog and the printout below still run.
        if (!serverRequested && (LicenseDialog.getServerAddress() != null))
        {
          try
          {
            License myLicense = FloatingLicense.obtainFloating(program, version);
            return myLicense;
          }
          catch (LicenseException fe)
          {
            // In debug mode the full node-locked report is kept after the floating error.
            // Otherwise it is replaced by a short list of the host IDs that were tried.
            if (debug)
            {
              message = "Could not obtain a Floating License: " + Startup.NEWLINE + fe.getMessage() + Startup.NEWLINE
                        + "You may wish to purchase further floating licenses." + Startup.NEWLINE + Startup.NEWLINE
                        + message;
            }
            else
            {
              message = "Could not obtain a Floating License: " + Startup.NEWLINE + fe.getMessage() + Startup.NEWLINE
                        + "You may wish to purchase further floating licenses." + Startup.NEWLINE + Startup.NEWLINE;

              try
              {
                List<String> hostIds = Startup.getHostIds();
                if (hostIds.size() == 1)
                {
                  message += "No Node-Locked license for Host ID \"" + hostIds.get(0) + "\"" + Startup.NEWLINE;
                }
                else
                {
                  message += "No Node-Locked licenses for Host IDs:" + Startup.NEWLINE;
                  for (String id : hostIds)
                  {
                    message += "      \"" + id + "\"" + Startup.NEWLINE;
                  }
                }
              }
              catch (IOException e)
              {
                message += "Could not determine this computer's Host ID for a node-locked license: " + e.getMessage() + Startup.NEWLINE;
                message += "Please contact support@vendor.example for assistance.";
              }
            }
          }
        }

      } // try to get a floating license from server
      catch (UnknownHostException e)
      {
        // ignore
      }

      boolean textMode = false;
      // Any value except the exact, case-sensitive "false" turns text mode on. If the property is
      // not set, text mode stays off.
      String textModeProp = System.getProperty("TextMode");
      if (textModeProp != null)
      {
        if (textModeProp.compareTo("false") != 0)
        {
          textMode = true;
        }
        else
        {
          textMode = false;
        }
      }

      // Floating requests and text mode never show a dialog. They only print to errorStream.
      if (!textMode && !serverRequested)
      {
        try
        {
          // pop up an option dialog giving the user the option of invoking the debug facility
          String[] options = new String[3];
          options[0] = "Debug";
          options[1] = "Connect to License Server";
          options[2] = "Cancel";

          JTextArea textArea = new JTextArea();
          textArea.setEditable(false);
          textArea.setText(message);
          JScrollPane scrollPane = new JScrollPane(textArea);
          scrollPane.setPreferredSize(new Dimension(512, 512));

          // The result is an index into options. Closing the window returns
          // JOptionPane.CLOSED_OPTION, which lands in default.
          switch (JOptionPane.showOptionDialog(null, // parent Component
                                               scrollPane,
                                               "No License",
                                               JOptionPane.OK_CANCEL_OPTION,
                                               JOptionPane.INFORMATION_MESSAGE,
                                               null, // icon
                                               options,
                                               options[0]))
          {
            case 0:
              // the user chose the Debug button
              JTextArea debugArea = new JTextArea(100, 100);
              // Both properties are set for the whole JVM and are never reset. Later calls to
              // obtain will therefore also run in debug and text mode. TextMode stops the rerun
              // from opening this dialog again, and a null errorStream stops it from printing the
              // report to the console.
              PrintStream newDebugStream = new PrintStream(new JTextAreaOutputStream(debugArea));
              // we force debug mode to be true
              System.setProperty(License.DEBUG_PROPERTY, "true");
              // we also force TextMode to be true, so that the obtain method does not pop up the error message.
              System.setProperty("TextMode", "true");
              // now we re-run the obtain method, with the debugMode flag set to true
              License.obtainLicense(program, version, serverRequested, newDebugStream, null);
              // now pop up a closeable frame on which to display the debugging messages
              JScrollPane debugScrollPane = new JScrollPane(debugArea);
              debugScrollPane.setPreferredSize(new Dimension(512, 512));
              JOptionPane.showMessageDialog(null, debugScrollPane, "License Debugging Messages", JOptionPane.INFORMATION_MESSAGE);
              break;

            case 1:
              // the user chose the Connect to License Server button
              try
              {
                // A floating license is requested only if the user did not cancel the server
                // dialog. A failure is shown in its own error box and then falls through to the
                // null return.
                LicenseDialog licenseDialog = new LicenseDialog((JDialog) null);
                licenseDialog.setVisible(true);
                if (!licenseDialog.isCancelled())
                {
                  License myLicense = FloatingLicense.obtainFloating(program, version);
                  return myLicense;
                }
              }
              catch (LicenseException fe)
              {
                JOptionPane.showMessageDialog(null, "Could not get floating license: " + fe.getMessage(), "No License", JOptionPane.ERROR_MESSAGE, null);
              }
              break;

            case 2: // the user chose Cancel
            default:
              break;
          }
        }
        catch (HeadlessException e)
        {
          // there is no display; ignore
        }
      }

      // This is null only for the debug rerun started from the dialog.
      if (errorStream != null) errorStream.println(message);

      return null; // no license found - we return null
    }
  }

  /**
   * Loads a License from a file with the given path.
   *
   * @param filePath        the path of the file to be opened
   * @param program         program name applying for the license
   * @param version         program version applying for the license
   * @param serverRequested if {@code true}, request a floating license. Otherwise,
   *                        request a node-locked license.
   * @param debug           the debug flag
   * @param debugStream     if {@code debug} is {@code true}, then debugging messages are sent to this stream.
   * @return a License instance, if a valid License was found.
   * @throws FileNotFoundException if the file with the given path does not
   *                               exist or is not readable.
   * @throws LicenseException      if a valid license cannot be found in the file at the given path.
   */
  private static License loadFromPath(String filePath, String program, String version, boolean serverRequested, boolean debug, PrintStream debugStream)
    throws FileNotFoundException, LicenseException
  {

    return License.loadFromFile(new File(filePath), program, version, serverRequested, debug, debugStream);
  }

  /**
   * Loads a License from a File.
   *
   * @param file            the file to be opened.
   * @param program         program name applying for the license
   * @param version         program version applying for the license
   * @param serverRequested if {@code true}, request a floating license. Otherwise,
   *                        request a node-locked license.
   * @param debug           the debug flag
   * @param debugStream     if {@code debug} is {@code true}, then debugging messages are sent to this stream.
   * @return a License instance, if a valid {@linkplain License} was found.
   * @throws FileNotFoundException if the file does not exist or is not readable.
   * @throws LicenseException      if a valid license cannot be found in the file.
   */
  private static License loadFromFile(File file, String program, String version, boolean serverRequested, boolean debug, PrintStream debugStream)
    throws FileNotFoundException, LicenseException
  {

    // Both checks throw FileNotFoundException with a short reason. obtainLicense copies that
    // reason into its report next to the path.
    if (!file.exists())
    {
      if (debug)
        debugStream.println("License debug: trying license file " + file.toString() + ": file not found");
      throw new FileNotFoundException("file not found");
    }

    if (!file.canRead())
    {
      if (debug)
        debugStream.println("License debug: trying license file " + file.toString() + ": file is not readable");
      throw new FileNotFoundException("file is not readable");
    }

    if (debug)
      debugStream.println("License debug: trying license file " + file.toString());

    // The stream is handed to the tokenizer and read only as far as the first matching license.
    FileInputStream fin = new FileInputStream(file);
    return License.loadFromStream(fin, program, version, serverRequested, debug, debugStream);
  }

  /**
   * Loads a License from an InputStream.
   *
   * @param inputStream     The InputStream from which to load the License.
   * @param program         program name applying for the license
   * @param version         program version applying for the license
   * @param serverRequested if {@code true}, request a floating license. Otherwise,
   *                        request a node-locked license.
   * @param debug           the debug flag
   * @param debugStream     if {@code debug} is {@code true}, then debugging
   *                        messages are sent to this stream.
   * @return a License instance, if a valid License was found.
   * @throws LicenseException if a suitable license cannot be found in the
   *                          inputStream.
   */
  private static License loadFromStream(InputStream inputStream, String program, String version, boolean serverRequested, boolean debug, PrintStream debugStream)
    throws LicenseException
  {
    // read from input stream as a stream of words
    StreamTokenizer st
      = new StreamTokenizer(new BufferedReader(new InputStreamReader(inputStream)));
    // resetSyntax makes every character ordinary first, so only the ranges listed below form
    // words. The '1'..'p' range includes ':', so a colon-separated host ID reads as one word.
    st.resetSyntax();
    st.wordChars('1', 'p');
    st.wordChars('A', 'z');
    st.wordChars('0', '9'); // including digits
    // '.' is a word character, so a version such as "1.2" comes back as a single token.
    st.wordChars('.', '.');
    // Only space and tab are whitespace. A line break comes back as its own ordinary token, which
    // is what ends a line that has no MAXUSERS field.
    st.whitespaceChars(' ', ' ');
    st.whitespaceChars('\t', '\t');
    // '-' stays ordinary, so a date such as dd-MMM-yyyy splits into day, '-', month, '-' and year
    // tokens.
    st.ordinaryChar('-');
    // A quoted value comes back with ttype '"' and not TT_WORD, so it takes the default branches
    // below.
    st.quoteChar('\"');
    return License.parseLicense(st, program, version, serverRequested, debug, debugStream);
  } // loadFromStream

  /**
   * Parses the tokens in the stream tokenizer to obtain a license instance.
   *
   * @param st              The StreamTokenizer from which to parse the token stream.
   * @param program         The name of the program for which a License is required.
   * @param version         The version of the program that owns the license.
   * @param serverRequested if {@code true}, request a floating license. Otherwise,
   *                        request a node-locked license.
   * @param debug           the debug flag
   * @param debugStream     if {@code debug} is {@code true}, then debugging messages are sent to this stream.
   * @return a License instance, if a valid license was found in the stream tokenizer token stream.
   * @throws LicenseException if a suitable license cannot be found in the
   *                          inputStream.
   */
  private static License parseLicense(StreamTokenizer st, String program, String version, boolean serverRequested, boolean debug, PrintStream debugStream)
    throws LicenseException
  {

    // The expected token order is FEATURE, program, version, day - month - year, key, HOSTID, host
    // ID, ISSUER, issuer and optionally MAXUSERS n. This matches what formatFeatureLine writes. On
    // a mismatch the method calls itself on the same tokenizer and resumes with the next token, so
    // each skipped token adds a stack frame. Reaching end of stream at any step throws a
    // LicenseException that names the missing field.
    final String baseMessage = "License for " + program + " version " + version + " not found: ";

    int day;
    int month;
    int year;
    java.util.Date expiry = null;
    String licenseKey = null;
    String hostId = null;
    String issuer = null;
    // -1 marks a line with no MAXUSERS field, which is treated as node-locked. This value is also
    // what computeKey hashes for such a line.
    int maxUsers = -1;
    try
    {
      // first keyword is FEATURE; anything else moves on to the next token
      switch (st.nextToken())
      {

        case java.io.StreamTokenizer.TT_WORD:
          // Keywords, program names and versions are compared exactly and case-sensitively.
          if (st.sval.compareTo(License.FEATURE_KEY) == 0)
          {

            // next keyword is the program name
            switch (st.nextToken())
            {
              case java.io.StreamTokenizer.TT_WORD:
                if (st.sval.compareTo(program) == 0)
                {

                  // next keyword is the program version
                  switch (st.nextToken())
                  {
                    case java.io.StreamTokenizer.TT_WORD:
                      if (st.sval.compareTo(version) == 0)
                      {

                        if (debug)
                          debugStream.println("License debug: license FEATURE for " + program + " version " + version + " found");

                        // next is the expiry date
                        // expect day - month - year
                        switch (st.nextToken())
                        {

                          case java.io.StreamTokenizer.TT_WORD:
                            try
                            {
                              // parseInt accepts leading zeros, so "05" reads as 5.
                              day = Integer.parseInt(st.sval);
                            }
                            catch (NumberFormatException e)
                            {
                              if (debug)
                                debugStream.println("License debug: invalid expiry date day: " + st.sval);
                              throw new LicenseException("error parsing date " + st.sval);
                            }
                            // skip the '-' separator
                            st.nextToken();

                            switch (st.nextToken())
                            {
                              case java.io.StreamTokenizer.TT_WORD:
                                String monthStr = st.sval;
                                // skip the '-' separator
                                st.nextToken();

                                switch (st.nextToken())
                                {
                                  case java.io.StreamTokenizer.TT_WORD:
                                    try
                                    {
                                      year = Integer.parseInt(st.sval);
                                    }
                                    catch (NumberFormatException e)
                                    {
                                      if (debug)
                                        debugStream.println("License debug: invalid expiry date year: " + st.sval);
                                      throw new LicenseException("error parsing date " + st.sval);
                                    }
                                    // 12 lies outside Calendar's month range 0..11 and marks a
                                    // month name that was not recognised.
                                    month = 12;
                                    if (monthStr.compareToIgnoreCase("Jan") == 0) month = 0;
                                    else if (monthStr.compareToIgnoreCase("Feb") == 0) month = 1;
                                    else if (monthStr.compareToIgnoreCase("Mar") == 0) month = 2;
                                    else if (monthStr.compareToIgnoreCase("Apr") == 0) month = 3;
                                    else if (monthStr.compareToIgnoreCase("May") == 0) month = 4;
                                    else if (monthStr.compareToIgnoreCase("Jun") == 0) month = 5;
                                    else if (monthStr.compareToIgnoreCase("Jul") == 0) month = 6;
                                    else if (monthStr.compareToIgnoreCase("Aug") == 0) month = 7;
                                    else if (monthStr.compareToIgnoreCase("Sep") == 0) month = 8;
                                    else if (monthStr.compareToIgnoreCase("Oct") == 0) month = 9;
                                    else if (monthStr.compareToIgnoreCase("Nov") == 0) month = 10;
                                    else if (monthStr.compareToIgnoreCase("Dec") == 0) month = 11;
                                    // An unknown month abandons this line. Scanning resumes at the
                                    // token after the year.
                                    if (month == 12)
                                    {
                                      // invalid month
                                      if (debug)
                                        debugStream.println("License debug: unknown expiry date month: " + monthStr);
                                      return License.parseLicense(st, program, version, serverRequested, debug, debugStream);
                                    }
                                    // got the date
                                    expiry = new GregorianCalendar(year, month, day).getTime();
                                    // GregorianCalendar is lenient by default, so a day past the
                                    // end of the month rolls into the next month instead of
                                    // failing. The time of day is midnight in the local time zone.
                                    if (debug) debugStream.println("License debug: expiry date is " + expiry.toString());

                                    switch (st.nextToken())
                                    {
                                      case java.io.StreamTokenizer.TT_WORD:
                                        // must be the key
                                        licenseKey = st.sval;
                                        if (debug)
                                          debugStream.println("License debug: license key in file is " + licenseKey);

                                        // next keyword is HOSTID
                                        switch (st.nextToken())
                                        {

                                          case java.io.StreamTokenizer.TT_WORD:
                                            if (st.sval.compareTo(License.HOSTID_KEY) == 0)
                                            {

                                              // next keyword is the Host ID
                                              switch (st.nextToken())
                                              {

                                                case java.io.StreamTokenizer.TT_WORD:
                                                  // must be the Host ID
                                                  hostId = st.sval;
                                                  if (debug)
                                                    debugStream.println("License debug: Host ID in file is " + hostId);

                                                  try
                                                  {
                                                    if (debug)
                                                    {
                                                      debugStream.println("License debug:");
                                                      debugStream.print("License debug: this system's Host ID(s) are: ");
                                                      for (String id : Startup.getHostIds())
                                                      {
                                                        debugStream.print(" \"" + id + "\"");
                                                      }
                                                      debugStream.println();
                                                    }

                                                    boolean foundHostId = false;

                                                    for (String id : Startup.getHostIds())
                                                    {
                                                      // Only the system's IDs are normalized here, and the
                                                      // case is ignored. A file value still containing
                                                      // separators will not match, but formatFeatureLine
                                                      // always writes it without them.
                                                      if (hostId.compareToIgnoreCase(normalizeHostId(id)) == 0)
                                                      {
                                                        foundHostId = true;
                                                      }
                                                    }

                                                    // A line for another machine is skipped, so one file
                                                    // can hold lines for several hosts.
                                                    if (!foundHostId)
                                                    {
                                                      if (debug)
                                                      {
                                                        debugStream.println("License debug: the HostID in this FEATURE " +
                                                                            "line does not match any of this machine's Host IDs");
                                                      }
                                                      // It seems that this machine's HostID hasn't been licensed.
                                                      // get the next license in the file
                                                      return License.parseLicense(st, program, version, serverRequested, debug, debugStream);
                                                    }
                                                  }
                                                  catch (IOException e)
                                                  {
                                                    if (debug)
                                                    {
                                                      debugStream.println(" ");
                                                      debugStream.println("License debug: could not find this system's HostID.");
                                                      debugStream.println("License debug: this gave the error \"" + e.getMessage() + "\"");
                                                    }
                                                    throw new LicenseException("could not get this system's Host ID");
                                                  }

                                                  // next keyword is ISSUER
                                                  switch (st.nextToken())
                                                  {

                                                    case java.io.StreamTokenizer.TT_WORD:
                                                      if (st.sval.compareTo(License.ISSUER_KEY) == 0)
                                                      {

                                                        switch (st.nextToken())
                                                        {

                                                          case java.io.StreamTokenizer.TT_WORD:
                                                            // must be the ISSUER name
                                                            issuer = st.sval;
                                                            if (debug)
                                                              debugStream.println("License debug: issuer is " + issuer);

                                                            try
                                                            {

                                                              switch (st.nextToken())
                                                              {

                                                                case java.io.StreamTokenizer.TT_WORD:
                                                                  // must be MAX_USERS key
                                                                  if (st.sval.compareTo(License.MAX_USERS_KEY) == 0)
                                                                  {

                                                                    // next token must be an int = max. users
                                                                    switch (st.nextToken())
                                                                    {

                                                                      case java.io.StreamTokenizer.TT_WORD:
                                                                        // A line without MAXUSERS never sets this, so it
                                                                        // stays -1.
                                                                        maxUsers = Integer.valueOf(st.sval).intValue();
                                                                        if (debug)
                                                                          debugStream.println("License debug: floating license, max. users=" + maxUsers);
                                                                        break;

                                                                      case java.io.StreamTokenizer.TT_EOF:
                                                                        if (debug)
                                                                          debugStream.println("License debug: max. concurrent users not found");
                                                                        throw new LicenseException(baseMessage + " (max. concurrent users not found)");

                                                                      default:
                                                                        if (debug)
                                                                          debugStream.println("License debug: max. concurrent users not found");
                                                                        // go on with the next token
                                                                        return License.parseLicense(st, program, version, serverRequested, debug, debugStream);
                                                                    } // get max users
                                                                  } // got key for max users

                                                                  // Any other word after the issuer leaves maxUsers at
                                                                  // -1 and goes on to the type checks below.
                                                                  break;


                                                                case java.io.StreamTokenizer.TT_EOF:
                                                                  // the ISSUER field is the last data on the line
                                                                  // assume it's a node-locked license
                                                                  if (debug)
                                                                    debugStream.println("License debug: node-locked license");
                                                                  // EOFException is an IOException. The catch of the
                                                                  // enclosing try, just below, takes it and skips both
                                                                  // type checks, so the license is built with maxUsers
                                                                  // -1 whatever serverRequested is.
                                                                  throw new EOFException("end of license file");

                                                                // The pushed-back token is usually the line break.
                                                                // It is not read again, because the license is
                                                                // either built or rejected from here.
                                                                default:
                                                                  // might be a node-locked or floating license
                                                                  // assume it's node-locked
                                                                  if (debug)
                                                                    debugStream.println("License debug: node-locked license");
                                                                  // push back token - we might need it
                                                                  st.pushBack();
                                                              } // get MAX_USERS key

                                                              // If we need a floating and this is not a floating license, or
                                                              // we need a node-locked and this is not a node-locked license,
                                                              // then go on with the next token.
                                                              if (serverRequested && maxUsers < 0)
                                                              {
                                                                // Reached when a floating license is requested but
                                                                // the line has no MAXUSERS field, so maxUsers is
                                                                // still -1.
                                                                if (debug)
                                                                  debugStream.println("License debug: node-locked license found, but server license requested");
                                                                return License.parseLicense(st, program, version, serverRequested, debug, debugStream);
                                                              }
                                                              // A line with a positive MAXUSERS is a floating
                                                              // license and is skipped for a node-locked request.
                                                              // A MAXUSERS of 0 passes neither check and is built
                                                              // for both kinds of request.
                                                              if (!serverRequested && maxUsers > 0)
                                                              {
                                                                if (debug)
                                                                  debugStream.println("License debug: server license found, but node-locked license requested");
                                                                return License.parseLicense(st, program, version, serverRequested, debug, debugStream);
                                                              }

                                                            }
                                                            catch (EOFException e)
                                                            {
                                                              // node-locked license, end of file
                                                              // drop through to create the license
                                                            }

                                                            // construct the license - this may throw a LicenseException
                                                            License myLicense = new License(program, version, expiry, licenseKey, hostId, maxUsers, debug, debugStream);

                                                            // try to start license monitor in background
                                                            try
                                                            {
                                                              // The monitor starts only after the constructor's
                                                              // expiry, key and host checks have all passed.
                                                              new LicenseMonitor(program, version, serverRequested).start();
                                                            }
                                                            catch (InstantiationException e)
                                                            {
                                                              // this license does not need a license monitor - fall through
                                                            }

                                                            return myLicense;

                                                          case java.io.StreamTokenizer.TT_EOF:
                                                            if (debug)
                                                              debugStream.println("License debug: issuer not found");
                                                            throw new LicenseException(baseMessage + " (issuer not found)");

                                                          default:
                                                            // keep looking
                                                            if (debug)
                                                              debugStream.println("License debug: issuer not found");
                                                            return License.parseLicense(st, program, version, serverRequested, debug, debugStream);

                                                        } // get issuer value

                                                      } // got keyword for ISSUER

                                                      break;

                                                    case java.io.StreamTokenizer.TT_EOF:
                                                      if (debug)
                                                        debugStream.println("License debug: " + License.ISSUER_KEY + " keyword not found");
                                                      throw new LicenseException(baseMessage + " (" + License.ISSUER_KEY + " keyword not found)");

                                                    default:
                                                      break;

                                                  } // test for ISSUER keyword

                                                  // keep looking
                                                  if (debug)
                                                    debugStream.println("License debug: " + License.ISSUER_KEY + " keyword not found");
                                                  return License.parseLicense(st, program, version, serverRequested, debug, debugStream);

                                                case java.io.StreamTokenizer.TT_EOF:
                                                  if (debug)
                                                    debugStream.println("License debug: Host ID not found");
                                                  throw new LicenseException(baseMessage + " (hostid not found)");

                                                default:
                                                  // keep looking
                                                  if (debug)
                                                    debugStream.println("License debug: Host ID not found");
                                                  return License.parseLicense(st, program, version, serverRequested, debug, debugStream);

                                              } // test for Host ID value
                                            } // got keyword for Host ID

                                            break;

                                          case java.io.StreamTokenizer.TT_EOF:
                                            if (debug)
                                              debugStream.println("License debug: " + License.HOSTID_KEY + " keyword not found");
                                            throw new LicenseException(baseMessage + " (" + License.HOSTID_KEY + " keyword not found)");

                                          default:
                                            break;
                                        } // test for keyword HOSTID

                                        // keep looking
                                        if (debug)
                                          debugStream.println("License debug: " + License.HOSTID_KEY + " keyword not found");
                                        return License.parseLicense(st, program, version, serverRequested, debug, debugStream);

                                      case java.io.StreamTokenizer.TT_EOF:
                                        if (debug)
                                          debugStream.println("License debug: no license key");
                                        throw new LicenseException(baseMessage + " (no license key)");

                                      default:
                                        // could not read the license key
                                        if (debug)
                                          debugStream.println("License debug: could not read license key");
                                        return License.parseLicense(st, program, version, serverRequested, debug, debugStream);

                                    } // test for license key

                                  case java.io.StreamTokenizer.TT_EOF:
                                    if (debug)
                                      debugStream.println("License debug: no expiry date year");
                                    throw new LicenseException(baseMessage + " (expiry date year not found)");

                                  default:
                                    // keep looking
                                    if (debug)
                                      debugStream.println("License debug: invalid expiry date year");
                                    return License.parseLicense(st, program, version, serverRequested, debug, debugStream);

                                } // get date year

                              case java.io.StreamTokenizer.TT_EOF:
                                if (debug)
                                  debugStream.println("License debug: no expiry date month");
                                throw new LicenseException(baseMessage + " (expiry month not found)");

                              default:
                                // keep looking
                                if (debug)
                                  debugStream.println("License debug: no expiry date month");
                                return License.parseLicense(st, program, version, serverRequested, debug, debugStream);

                            } // get date month

                          case java.io.StreamTokenizer.TT_EOF:
                            if (debug)
                              debugStream.println("License debug: no expiry date day");
                            throw new LicenseException(baseMessage + " (expiry day not found)");

                          default:
                            // keep looking
                            return License.parseLicense(st, program, version, serverRequested, debug, debugStream);

                        } // get expiry date
                      }
                      // Reached only when the version does not match. It falls to the recursive
                      // call that skips this token.
                      break;

                    case java.io.StreamTokenizer.TT_EOF:
                      throw new LicenseException(baseMessage + " (program version not found)");

                    default:
                      break;

                  } // test for version

                  // keep looking
                  return License.parseLicense(st, program, version, serverRequested, debug, debugStream);
                }

                break;

              case java.io.StreamTokenizer.TT_EOF:
                throw new LicenseException(baseMessage + " (program name not found)");

              default:
                break;

            } // test to see if it is the matching program

            // keep looking
            return License.parseLicense(st, program, version, serverRequested, debug, debugStream);
          } // test to see if it is the FEATURE keyword

          // keep looking
          return License.parseLicense(st, program, version, serverRequested, debug, debugStream);

        case java.io.StreamTokenizer.TT_EOF:
          throw new LicenseException(baseMessage + " (" + License.FEATURE_KEY + " keyword not found)");

        // This also covers ordinary tokens such as line breaks and '-' between lines.
        default:
          // unknown token - keep looking
          return License.parseLicense(st, program, version, serverRequested, debug, debugStream);
      } // test to see if it is the end of the stream
    }
    catch (IOException e)
    {
      // This catches read errors from the tokenizer. The end-of-file marker thrown for a
      // node-locked line is caught earlier and never arrives here.
      throw new LicenseException(baseMessage + " (I/O Error)");
    }
  } // parseLicense

  /**
   * The main License constructor. This constructs a License instance with
   * all its attributes. This method throws an exception if the license has expired,
   * if the license key does not match the attributes of the program, version, host id, maximum users
   * and expiry date in the license, or if none of this computer's Host IDs is licensed.
   *
   * @param program     the name of the program requesting the {@linkplain License}
   * @param version     the version of the program requesting the license
   * @param expiry      the expiry date of the software license
   * @param licenseKey  the key of the license (should be the hash of the program, version, hostId, maxUsers
   *                    and expiry date)
   * @param fileHostId  the Host ID obtained from the license file
   * @param maxUsers    the maximum number of concurrent users on the floating license
   * @param debug       if {@code true}, then debugging messages are printed to the {@code debugStream}
   * @param debugStream if {@code debug} is true, then debugging messages are written to this stream.
   * @throws LicenseException if the {@linkplain License} has expired
   *                          or is unlicensed.
   */
  License(String program, String version, java.util.Date expiry, String licenseKey, String fileHostId, int maxUsers, boolean debug, PrintStream debugStream)
    throws LicenseException
  {
    // The order is expiry, then key, then host ID. The fields are assigned only after all three
    // pass, so a rejected license never yields an instance.
    GregorianCalendar expiryCal = new GregorianCalendar();
    expiryCal.setTime(expiry);
    // Example: an expiry at midnight on day D stays usable until midnight on day D + 3, local
    // time.
    expiryCal.add(Calendar.DATE, License.GRACE_DAYS);
    if (expiryCal.getTime().before(new java.util.Date()))
    {
      if (debug)
        debugStream.println("License debug: license expired on " + License.DATE_FORMAT.format(expiry));
      throw new LicenseException("license expired on " + License.DATE_FORMAT.format(expiry));
    }

    // Check the license key by recomputation.
    if (licenseKey.compareTo(License.computeKey(program, version, fileHostId, maxUsers, expiry)) != 0)
    {
      // The key is recomputed from the parsed fields, so editing the date, host ID or MAXUSERS in
      // the file makes this comparison fail.
      if (debug)
        debugStream.println("License debug: license key \"" + licenseKey + "\" is invalid.");
      throw new LicenseException("License for program \"" + program + "\"" +
                                 ", version \"" + version + "\"" +
                                 ", host id \"" + fileHostId + "\"" +
                                 ", max users " + Integer.toString(maxUsers) +
                                 ", expiry date \"" + License.DATE_FORMAT.format(expiry) + "\"" +
                                 ": license key " + licenseKey + " is invalid");
    }

    // verify the host ID
    try
    {
      boolean found = false;
      List<String> hostIds = Startup.getHostIds();
      for (String id : hostIds)
      {
        // Both sides are normalized here, unlike the case-insensitive comparison in parseLicense.
        if (License.normalizeHostId(id).compareTo(normalizeHostId(fileHostId)) == 0)
        {
          found = true;
        }
      }
      if (!found)
      {
        // An empty host ID list takes the plural branch and reports "Host IDs are not licensed".
        if (hostIds.size() == 1)
        {
          throw new LicenseException("Host ID " + hostIds.get(0) + " is not licensed");
        }
        else
        {
          StringBuilder sb = new StringBuilder("Host IDs");
          for (String id : hostIds)
          {
            sb.append(" " + id);
          }
          sb.append(" are not licensed");
          throw new LicenseException(sb.toString());
        }
      }
    }
    catch (IOException e)
    {
      // This wraps an IOException from reading this machine's host IDs.
      throw new LicenseException(e);
    }

    // Copy the data that the License used to verify the key.
    // These copies will be used later by methods which supply
    // attributes of the License.
    this.program = program;
    this.version = version;
    this.expiry = expiry;
    this.hostId = fileHostId;
    this.maxUsers = maxUsers;

  } // Constructor


  /**
   * Constructs a {@linkplain License} for the given program and version without any checking.
   *
   * @param program    the name of the program requesting the {@linkplain License}
   * @param version    the version of the program requesting the license
   * @param expiry     the expiry date of the software license, or
   *                   null if the license does not expire.
   * @param hostId     the Host ID in the license.
   * @param maxUsers   the maximum number of users for a floating license.
   */
  License(String program, String version, java.util.Date expiry, String hostId, int maxUsers)
  {
    // copy the data from the program itself
    this.program = program;
    // No check is made here, and expiry may be null. getExpiry then reports the current date.
    this.version = version;
    this.expiry = expiry;
    this.hostId = hostId;
    this.maxUsers = maxUsers;

  } // Constructor

  /**
   * Generate a feature line. This is the exact line in the license.txt file required
   * by the jim program, in order to grant a license.
   *
   * @param program   name of the program which is being licensed
   * @param version   version of the program
   * @param hostId    the host ID of the computer
   * @param expiry    expiry date of the license
   * @param maxUsers  maximum number of users for a floating license. 0 = node-locked license.
   * @param issuer    the issuer of the license
   * @return the feature line, as it should occur in the license.txt file.
   */
  public static String formatFeatureLine(String program,
                                         String version,
                                         String hostId,
                                         Date expiry,
                                         int maxUsers,
                                         String issuer)
  {
    // Every field must be a single word with no spaces, because parseLicense expects an unquoted
    // word at each position.
    String myString = License.FEATURE_KEY + " " + program + " " + version;
    myString += " " + License.DATE_FORMAT.format(expiry);
    String key = License.computeKey(program, version, hostId, maxUsers, expiry);
    myString += " " + key;
    // The ID is written normalized, because parseLicense compares the file value against
    // normalized system IDs without stripping separators.
    myString += " " + License.HOSTID_KEY + " " + normalizeHostId(hostId);
    myString += " " + License.ISSUER_KEY + " " + issuer;
    // MAXUSERS is written only for a positive count. The key above still hashes the maxUsers value
    // that was passed in.
    if (maxUsers > 0)
    {
      myString += " " + License.MAX_USERS_KEY + " " + Integer.toString(maxUsers);
    }
    return myString;
  } // formatFeatureLine()

  /**
   * Computes the expected licence key from the information in the fields.
   * This function is used to check the license key supplied with a license.
   *
   * @param program  name of the program which is being licensed
   * @param version  the version of the program which was licensed
   * @param hostId   the host ID of the computer
   * @param maxUsers maximum number of users for a floating license. 0 = node-locked license.
   * @param expiry   expiry date of the license
   * @return a hash of the parameters.
   */
  static String computeKey(String program, String version, String hostId, int maxUsers, Date expiry)
  {
    String expiryString = License.DATE_FORMAT.format(expiry);
    // Normalizing first makes "0a-1b" and "0A1B" hash the same. Example: program "jim", version
    // "1.0", host ID "0a-1b" and maxUsers -1 hash the string "jim1.00A1B-1" followed by the expiry
    // in dd-MMM-yyyy form. The fields are joined with no separator.
    hostId = License.normalizeHostId(hostId);

    // compute the hash of the combination of these strings:
    return Hash.hash(program + version + hostId + Integer.toString(maxUsers) + expiryString);
  }

  /**
   * Strips a host ID of non-alphanumeric characters, e.g. hyphens and :'s,and upper-cases all letters.
   *
   * @param hostId The host ID to be normalized.
   * @return the compacted host id
   */
  static String normalizeHostId(String hostId)
  {
    // remove anything that's not alphanumeric, e.g. hyphens and :'s,
    // and upper-case all letters
    // This standardises it
    StringBuilder standardHostId = new StringBuilder(hostId.length());
    // hostId must not be null. Example: "0a-1b:2c" becomes "0A1B2C". isLetterOrDigit also keeps
    // non-ASCII letters and digits.
    for (int charNum = 0; charNum < hostId.length(); charNum++)
    {
      char fileChar = hostId.charAt(charNum);
      if (Character.isLetterOrDigit(fileChar))
        standardHostId.append(Character.toUpperCase(fileChar));
    }

    return standardHostId.toString();

  } // normalizeHostId

  /**
   * Returns the name of the program for this {@linkplain License}.
   *
   * @return the program name.
   */
  public String getProgram()
  {
    return this.program;
  }

  /**
   * Returns the version of the program that this {@linkplain License} refers to.
   *
   * @return the version string.
   */
  public String getVersion()
  {
    return this.version;
  }

  /**
   * Returns the expiry date of this {@linkplain License}.
   *
   * @return a copy of the expiry date, or the current date if this {@linkplain License} has no expiry date.
   */
  public Date getExpiry()
  {
    if (this.expiry != null)
    {
      // The clone stops callers from changing the Date held by this final field.
      return (Date) this.expiry.clone();
    }
    else
    {
      // This is reached only through the unchecked constructor with a null expiry, so the date is
      // newly created on each call.
      return new Date();
    }
  }

  /**
   * Returns the host Id of this {@linkplain License}.
   *
   * @return the host ID.
   */
  public String getHostId()
  {
    return this.hostId;
  }

  /**
   * Returns the maximum number of concurrent users on a floating license.
   *
   * @return the maximum number of users, not positive if the {@linkplain License} is a node-locked license.
   */
  public int getMaxUsers()
  {
    return this.maxUsers;
  }

  /**
   * If the {@value #DEBUG_PROPERTY} property is set to anything except
   * {@code "false"}, then logging is turned on.
   *
   * @return true if the {@value #DEBUG_PROPERTY} property is set to anything
   * except {@code "false"}
   */
  static boolean isDebugEnabled()
  {
    boolean myDebug = false;

    // Get the system property in order to check whether we are in debug mode or not.
    String myKey = System.getProperty(DEBUG_PROPERTY);
    if (myKey != null)
    {
      // The comparison ignores case, so "FALSE" also turns debug off, while TextMode in
      // obtainLicense is matched case-sensitively.
      if (myKey.compareToIgnoreCase("false") != 0)
        myDebug = true;
      else
        myDebug = false;
    }

    return myDebug;
  }

}
