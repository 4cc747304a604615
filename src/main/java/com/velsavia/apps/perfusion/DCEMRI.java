/*
 * Runs the DCE-MRI tool either as a command-line job or as a window-based session, and ends the
 * JVM with an exit code. main creates an instance, and the constructor does all the work: it sets
 * default model parameters, requires a license, and picks the mode from the TextMode system
 * property. In text mode, parseArguments fills the fields in two passes: first through the
 * inherited parseArgs, then by checking the local options and the rules between them. Those fields
 * go to a GammaVariateWorker, whose result becomes the exit code. The static block builds the
 * option set that both parsing passes use.
 */
package com.velsavia.apps.perfusion;

import com.velsavia.license.License;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.Build;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.PDF;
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
 * JIM's Dynamic Contrast-Enhanced Magnetic Resonance Image processing tool.
 *
 */
public class DCEMRI extends Perfusion
{

  /**
   * The constructor ends every path with System.exit, so the new expression never completes
   * normally and nothing placed after it would run.
   */
  public static void main(final String[] args)
  {
    new DCEMRI(args);
  }

  private static final String APP_NAME      = "DCEMRI";     // for error messages
  private static final String PROGRAM_NAME  = "JimTools";  // for license purposes

  /**
   * Optional. parseArguments matches the value ignoring case, so -k t or -k T selects Tofts and -k
   * p selects Patlak. Leaving it out keeps AifModel.DEFAULT.
   */
  private static final Option analysisMethodOption = OptionBuilder
          .hasArg(true)
          .withDescription("Specifies the ktrans analysis method" + " <method>" + ", " +
                           "which must be one of: " + "'t'" + " (" + AifModel.TOFTS.toString() + ") " +
                           "'p'" + " (" + AifModel.PATLAK.toString() + ").")
          .withLongOpt("k-trans-method")
          .withArgName("method")
          .withType("")
          .create("k");

  /**
   * Required, so a command line without -q fails inside the parser with a ParseException and
   * prints the usage. The value is compared, ignoring case, with each AcquisitionType's toString,
   * and the chosen type decides which of -o, -A and -0 must or must not be given.
   */
  private static final Option quantificationOption = OptionBuilder
          .hasArg(true)
          .withDescription("Specifies the quantification method used to calculate the [Gd]. " +
                           Perfusion.AcquisitionType.SR + " indicates that this is a " +
                           "saturation recovery sequence, with Trec given by option -o. " +
                           Perfusion.AcquisitionType.IR + " indicates that this is an " +
                           "inversion recovery sequence, with TI given by option -o. " +
                           Perfusion.AcquisitionType.FLASH + " indicates that this is a " +
                           "FLASH sequence, with TR given by option -o, " +
                           "and alpha (degrees) given by option -A. " +
                           Perfusion.AcquisitionType.SQ + " indicates that a " +
                           "semi-quantitative method of estimating the concentration of contrast is " +
                           "to be used, with the concentration proportional to the change " +
                           "in signal intensity."
                  )
                  .withLongOpt("quantification")
                  .withArgName("technique")
                  .isRequired()
                  .withType("")
                  .create("q");

  /**
   * The value is read with Float.valueOf in parseArguments rather than through the declared type.
   * Values that are zero or negative are rejected, which lets the -1 default of recoveryTime stand
   * for "not given".
   */
  private static final Option recoveryTimeOption = OptionBuilder
          .hasArg(true)
          .withDescription("Specifies the pulse sequence recOvery time in milliseconds (see " +
                           "also option -" + quantificationOption.getOpt() + ").")
          .withLongOpt("recovery-time")
          .withArgName("time")
          .withType(0.0f)
          .create("o");

  /**
   * Must lie strictly between 0 and 180, so 90 is accepted while 0 or 180 is rejected. It is
   * required for FLASH and refused for every other acquisition type.
   */
  private static final Option flipAngleOption = OptionBuilder
          .hasArg(true)
          .withDescription("Specifies the excitation pulse flip angle " +
                           "(" + Perfusion.AcquisitionType.FLASH + " sequence only - " +
                           "see also option -" + quantificationOption.getOpt() + ").")
          .withLongOpt("alpha")
          .withArgName("angle")
          .withType(0.0f)
          .create("A");

  /**
   * The short name is the digit zero. The image is opened during parsing, so an unreadable file
   * stops the program with IMAGE_OPEN_ERROR before any processing starts. Semi-quantitative runs
   * refuse it.
   */
  private static final Option m0ImageOption = OptionBuilder
          .hasArg(true)
          .withDescription("Supplies the name of the M0 image, for calculating R1 from SR, IR and FLASH sequences." +
                           " (N.B. the option is zero, not letter O).")
          .withLongOpt("m0")
          .withArgName("imageName")
          .withType("")
          .create("0");

  /**
   * The value is stored in aifRoiFileName2 without any check and reaches the worker next to the
   * inherited aifRoiFileName.
   */
  private static final Option aifRoiOption = OptionBuilder
          .hasArg(true)
          .withDescription("Specifies the ROIs to define which pixels are used to extract the AIF on the M0 image. " +
                           "This option may not be used if the images are to be registered.")
          .withLongOpt("aif-m0-roi-file")
          .withArgName("aifM0RoiFileName")
          .withType("")
          .create("m");

  /**
   * Giving this option also sets roiAnalysisMode to the output base name. Without it,
   * roiAnalysisMode stays null when it reaches the worker.
   */
  static final Option tumourRoiOption = OptionBuilder
          .hasArg(true)
          .withDescription("Performs ROI analysis with the with the ROI specified in the supplied ROI file " +
                           "(rather than pixel-by-pixel analysis). " +
                           "This option may not be used if the images are to be registered.")
          .withLongOpt("tumour-roi-file")
          .withArgName("tumourRoiFileName")
          .withType("")
          .create("R");

  /**
   * Its description reads tumourRoiOption.getOpt(), which works only because static fields
   * initialise in textual order and tumourRoiOption is declared above. The file name is stored as
   * given and only passed on to the worker.
   */
  static final Option tumourM0RoiOption = OptionBuilder
          .hasArg(true)
          .withDescription("Specifies the ROI file for the M0 image (for ROI analysis). " +
                           "See also option -" + tumourRoiOption.getOpt() + ". " +
                           "This option may not be used if the images are to be registered.")
          .withLongOpt("tumour-m0-roi-file")
          .withArgName("tumourM0RoiFileName")
          .withType("")
          .create("M");

  /**
   * A clone of the shared PDF option, so the description set in the static block changes only this
   * copy and not PDF.PDF_OPTION itself.
   */
  private static final Option pdfOption = (Option)PDF.PDF_OPTION.clone();

  /**
   * The single option set used by both parsing passes and by the usage text. It is filled once, in
   * the static block, before any instance exists.
   */
  private static final Options options2 = new Options();


  /**
   * Runs after all the Option fields above have been initialised in textual order, so every option
   * added here is non-null. Moving this block above those declarations would add nulls.
   */
  static
  {
    options2.addOption(CommonOptions.HELP);
    options2.addOption(CommonOptions.VERBOSE);

    // These options are declared in Perfusion. Registering them here lets this class's own parse
    // pass accept them instead of rejecting them as unrecognised.
    options2.addOption(imageNumberOption);
    options2.addOption(imageTimeOption);
    options2.addOption(truncationNumberOption);
    options2.addOption(truncationTimeOption);
    options2.addOption(arterialHaematocritOption);
    options2.addOption(capillaryHaematocritOption);
    options2.addOption(contiguousOption);
    options2.addOption(filterOption);
    options2.addOption(registerOption);
    options2.addOption(arterialRelaxivityOption);
    options2.addOption(tissueRelaxivityOption);
    options2.addOption(CommonOptions.THRESHOLD);
    options2.addOption(nTimePointsOption);
    options2.addOption(steadyStatesOption);
    options2.addOption(leadOption);
    options2.addOption(roiFileOption);
    options2.addOption(aifFileOption);

    // An OptionGroup allows at most one of its members on a command line. Giving both the image
    // number and the image time makes the parser throw, which ends in the ParseException handler.
    OptionGroup group1 = new OptionGroup();
    group1.addOption(imageNumberOption);
    group1.addOption(imageTimeOption);
    options2.addOptionGroup(group1);

    // The same one-of rule applies to the two truncation options: a count or a time, never both.
    OptionGroup group3 = new OptionGroup();
    group3.addOption(truncationNumberOption);
    group3.addOption(truncationTimeOption);
    options2.addOptionGroup(group3);

    options2.addOption(analysisMethodOption);
    options2.addOption(quantificationOption);
    options2.addOption(recoveryTimeOption);
    options2.addOption(flipAngleOption);
    options2.addOption(m0ImageOption);

    // add the 'local' options
    options2.addOption(aifRoiOption);
    options2.addOption(tumourRoiOption);
    options2.addOption(tumourM0RoiOption);
    // Changing the description here affects only the cloned copy.
    pdfOption.setDescription("Turns on PDF report generation (effective for ROI analysis only).");
    options2.addOption(pdfOption);

  } // static


  /**
   * Replaced only by a valid -k value; otherwise the worker receives the default model.
   */
  private       AifModel      analysisMethod = AifModel.DEFAULT;
  /**
   * -1 marks "not given". Parsing only ever stores positive values, so the later cross-checks can
   * simply test the sign.
   */
  private       float         recoveryTime   = -1;
  /**
   * Same sentinel as recoveryTime. Any stored value lies in (0, 180), so a positive value means -A
   * was given.
   */
  private       float         flipAngle      = -1;
  /**
   * Stays null unless -0 opens an image. The SR/IR/FLASH and SQ rules both depend on null versus
   * non-null.
   */
  private       MultiSliceImage m0Image      = null;
  private       boolean       pdfReport      = false;

  private       String        aifRoiFileName2      = null;
  private       String        tumourRoiFileName    = null;
  private       String        tumourM0RoiFileName  = null;
  /**
   * Null unless a tumour ROI file is given, in which case it holds the output base name.
   */
  private       String        roiAnalysisMode;

  private DCEMRI(final String[] args)
  {

    // These defaults are set before any parsing, so they are the values the worker receives unless
    // argument parsing replaces them.
    this.steadyStates = 1; // default
    this.contrastArrival = 2.0f;
    this.arterialRelaxivity = 1.0f;
    this.tissueRelaxivity = 1.0f;
    this.arterialHaematocrit = 0.45f;

    boolean textMode = false;
    // Any value other than exactly "false" selects text mode. The test is case-sensitive, so
    // -DTextMode=true, -DTextMode=yes and even -DTextMode=False run the command-line path, while
    // an unset property or "false" opens the window.
    String tempString = System.getProperty("TextMode");
    if (tempString != null)
      if (tempString.compareTo("false") != 0)
        textMode = true;


    // Checked before either mode starts. A null result ends the program with NO_LICENSE, so no
    // arguments are parsed and no window opens.
    License licence = License.obtain(PROGRAM_NAME, Build.getMajorVersion());
    if (licence == null)
      System.exit(ExitCode.NO_LICENSE.getCode());

    if (textMode)
    {
      // Passes the static option set, so a parse error prints usage listing every option
      // registered in the static block.
      this.parseArguments(args, options2);
      // everything is ready, so fire up the worker thread to do the work
      GammaVariateWorker worker = null;
      try
      {

        // The argument order must match the worker's constructor. Neighbouring arguments share
        // types, for example recoveryTime and flipAngle as floats, or the tumour ROI names and
        // roiAnalysisMode as Strings, so swapping two of them would still compile and quietly
        // change the analysis.
        worker = new GammaVariateWorker(this.images, this.outputBaseName,
                                        tumourRoiFileName, tumourM0RoiFileName, roiAnalysisMode,
                                        this.contiguous,
                                        this.nTimePoints,
                                        this.steadyStates,
                                        this.timeBetweenImages,
                                        this.contrastArrival,
                                        this.truncation,
                                        this.modality,
                                        this.recoveryTime,
                                        this.flipAngle,
                                        this.arterialRelaxivity,
                                        this.tissueRelaxivity,
                                        this.arterialHaematocrit,
                                        this.m0Image,
                                        this.threshold,
                                        this.analysisMethod,
                                        this.lead,
                                        this.aifRoiFileName,
                                        this.aifRoiFileName2,
                                        this.aifFileName,
                                        this.register,
                                        this.filter,
                                        this.verbose,
                                        this.pdfReport
        );

      }
      catch (InvalidArgumentException e)
      {
        // The worker constructor can still reject the arguments. Exiting here also keeps the
        // still-null worker from reaching execute below.
        System.err.println(APP_NAME + ": ERROR: " + e.getMessage() + ".");
        System.exit(ExitCode.INVALID_ARGUMENT.getCode());
      }

      // Starts the work on the worker's thread; get below then waits on this thread until the
      // worker finishes.
      worker.execute();

      try
      {
        // The worker reports through both the returned ExitCode and errorMessage. Any message is
        // printed first, then the program exits with the returned code, whatever it is.
        final ExitCode errCode = worker.get();
        if (worker.errorMessage != null)
          System.err.println(APP_NAME + ": ERROR: " + worker.errorMessage + ".");
        System.exit(errCode.getCode());
      }
      catch (InterruptedException | CancellationException e)
      {
        // Both an interrupted wait and a cancelled worker count as a user cancellation.
        System.exit(ExitCode.CANCELLED_BY_USER.getCode());
      }
      catch (ExecutionException e2)
      {
        // ExecutionException wraps an exception thrown inside the worker. It is treated as an
        // unexpected failure, so the stack trace is printed and the exit code is INTERNAL_ERROR.
        System.err.println(APP_NAME + ": ERROR: " + e2.getMessage() + ".");
        e2.printStackTrace();
        System.exit(ExitCode.INTERNAL_ERROR.getCode());
      }
    }
    else
    {
      // not in text mode, so run the GUI

      // set the current directory to the preferred one
      File preferredDir = Util.getPreferredStartupDirectory();
      // The preferred directory is applied only when it is non-null, exists and is a directory.
      // Otherwise user.dir keeps its startup value.
      if (preferredDir != null)
      {
        if (preferredDir.exists())
        {
          if (preferredDir.isDirectory())
            System.setProperty("user.dir", preferredDir.getPath());
        }
      }

      // get the main window ready
      MainWindow mainFrame = new MainWindow();
      // The main thread then polls the window's quitMe flag every 100 ms and reaches the normal
      // exit only once the flag is set.
      mainFrame.setVisible(true);

      while (!mainFrame.quitMe)
      {
        try
        {
          // An interrupt during the sleep is ignored and polling continues, so only quitMe ends
          // the loop.
          Thread.sleep(100);
        }
        catch (InterruptedException ex)
        {
        }
      }

    } // else

    // Reached only from the window path, because every text-mode branch has already exited.
    System.exit(ExitCode.NORMAL.getCode());

  }


  /**
   * Reads the same arguments twice: the inherited parseArgs handles the shared options, then a
   * GnuParser pass reads the local options and enforces the rules linking acquisition type,
   * recovery time, flip angle and M0 image. Every bad or conflicting value prints a message and
   * exits with its own ExitCode, so when the method returns the local fields are consistent with
   * the chosen sequence.
   */
  void parseArguments(final String[] args,
                      final Options options)
  {

    super.parseArgs(args, options, APP_NAME);

    // Parses against options2, the same set the constructor passes in. Unknown options, a missing
    // -q and group conflicts all surface as the exceptions handled at the end.
    final CommandLineParser parser = new GnuParser(); // create the command line parser
    try
    {

      // parse the command line
      CommandLine line = parser.parse(options2, args);

      if (line.hasOption(pdfOption.getOpt()))
      {
        this.pdfReport = true;
      }

      // process the analysis method option
      if (line.hasOption(analysisMethodOption.getOpt()))
      {
        String s = line.getOptionValue(analysisMethodOption.getOpt());
        if (s.compareToIgnoreCase("t") == 0)
          this.analysisMethod = AifModel.TOFTS;               // Tofts analysis
        else if (s.compareToIgnoreCase("p") == 0)
          this.analysisMethod = AifModel.PATLAK;               // Patlak analysis
        else
        {
          // Any other value, such as -k x, lists the two accepted letters and exits with
          // INVALID_ARGUMENT.
          System.err.println(APP_NAME + ": ERROR: analysis method must be one of:");
          System.err.print(APP_NAME + ": ERROR:");
          System.err.println("\t\t\"t\" (" + AifModel.TOFTS.toString() + ")");
          System.err.print(APP_NAME + ": ERROR:");
          System.err.println("\t\t\"p\" (" + AifModel.PATLAK.toString() + ")");
          System.exit(ExitCode.INVALID_ARGUMENT.getCode());
        }
      } // if

      // process the quantification option
      if (line.hasOption(quantificationOption.getOpt()))
      {
        final String s = line.getOptionValue(quantificationOption.getOpt());
        // The first matching type wins, and case is ignored, so -q flash selects FLASH.
        if (s.compareToIgnoreCase(Perfusion.AcquisitionType.SR.toString()) == 0)
          this.modality = Perfusion.AcquisitionType.SR;
        else if (s.compareToIgnoreCase(Perfusion.AcquisitionType.IR.toString()) == 0)
          this.modality = Perfusion.AcquisitionType.IR;
        else if (s.compareToIgnoreCase(Perfusion.AcquisitionType.FLASH.toString()) == 0)
          this.modality = Perfusion.AcquisitionType.FLASH;
        else if (s.compareToIgnoreCase(Perfusion.AcquisitionType.SQ.toString()) == 0)
          this.modality = Perfusion.AcquisitionType.SQ;
        else
        {
          System.err.println(APP_NAME + ": ERROR: pulse sequence must be one of:");
          System.err.print(APP_NAME + ": ERROR:");
          System.err.println("                 \"" + Perfusion.AcquisitionType.SR.name() + "\" (Saturation-Recovery)");
          System.err.println("                 \"" + Perfusion.AcquisitionType.IR.name() + "\" (Inversion-Recovery)");
          System.err.println("                 \"" + Perfusion.AcquisitionType.FLASH.name() + "\" (Inversion-Recovery)");
          System.err.println("                 \"" + Perfusion.AcquisitionType.SQ.name() + "\" (Semi-quantitative)");
          System.exit(ExitCode.INVALID_ARGUMENT.getCode());
        }

      } // if

      // process the recovery time option
      if (line.hasOption(recoveryTimeOption.getOpt()))
      {
        try
        {
          // Float.valueOf accepts forms such as "2.5" or "1e3", while text like "abc" throws
          // NumberFormatException, caught below. A value of 0 or -3 is refused, so afterwards
          // recoveryTime is either -1 or positive.
          this.recoveryTime = Float.valueOf(line.getOptionValue(recoveryTimeOption.getOpt()));
          if (this.recoveryTime <= 0.0f)
          {
            System.err.println(APP_NAME + ": ERROR: recovery time must be positive.");
            System.exit(ExitCode.INVALID_ARGUMENT.getCode());
          }
        }
        catch (NumberFormatException ex)
        {
          System.err.println(APP_NAME + ": ERROR: recovery time: " + ex.getMessage() + ".");
          System.exit(ExitCode.INVALID_ARGUMENT.getCode());
        }
      } // if

      // process the flip angle option
      if (line.hasOption(flipAngleOption.getOpt()))
      {
        try
        {
          // Parsed the same way as the recovery time. For example, -A 200 or -A 0 exits with
          // INVALID_ARGUMENT.
          this.flipAngle = Float.valueOf(line.getOptionValue(flipAngleOption.getOpt()));
          if ((this.flipAngle <= 0.0f) || (this.flipAngle >= 180.0f))
          {
            System.err.println(APP_NAME + ": ERROR: flip angle must be between 0 and 180 degrees.");
            System.exit(ExitCode.INVALID_ARGUMENT.getCode());
          }
        }
        catch (NumberFormatException ex)
        {
          System.err.println(APP_NAME + ": ERROR: flip angle: " + ex.getMessage() + ".");
          System.exit(ExitCode.INVALID_ARGUMENT.getCode());
        }
      } // if

      // process the M0 image option
      if (line.hasOption(m0ImageOption.getOpt()))
      {
        try
        {
          // Opening the image now means both a format error and an I/O error end the program with
          // IMAGE_OPEN_ERROR during parsing.
          this.m0Image = MultiSliceImage.getInstance(line.getOptionValue(m0ImageOption.getOpt()));
        }
        catch (MultiSliceImageException ex)
        {
          System.err.println(APP_NAME + ": ERROR opening M0 image: " + ex.getMessage());
          System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
        }
        catch (IOException e)
        {
          System.err.println(APP_NAME + ": ERROR opening M0 image:" + e.getMessage());
          System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
        }
      } // if

      // process the AIF ROI option
      if (line.hasOption(aifRoiOption.getOpt()))
        this.aifRoiFileName2 = line.getOptionValue(aifRoiOption.getOpt());

      // process the tumour ROI option
      if (line.hasOption(tumourRoiOption.getOpt()))
        this.tumourRoiFileName = line.getOptionValue(tumourRoiOption.getOpt());

      // process the tumour M0 ROI option
      if (line.hasOption(tumourM0RoiOption.getOpt()))
        this.tumourM0RoiFileName = line.getOptionValue(tumourM0RoiOption.getOpt());

      // double check the relationship between sequence and parameters:
      if (this.modality == Perfusion.AcquisitionType.SQ)
      {
        // recoveryTime is positive only if -o was given, so -q SQ -o 5 exits here with
        // CONFLICTING_ARGUMENTS.
        if (this.recoveryTime > 0)
        {
          System.err.println(APP_NAME + ": ERROR: you may not specify the recovery time (option -" +
                             recoveryTimeOption.getOpt() + ") for semi-quantitative estimation.");
          System.exit(ExitCode.CONFLICTING_ARGUMENTS.getCode());
        }
      }
      // For example, -q SR -A 30 exits with CONFLICTING_ARGUMENTS, while -q FLASH without -A
      // leaves flipAngle at -1 and exits with MISSING_ARGUMENT.
      if (this.modality != Perfusion.AcquisitionType.FLASH)
      {
        if (this.flipAngle > 0)
        {
          System.err.println(APP_NAME + ": ERROR: you may not specify the flip angle (option -" +
                             flipAngleOption.getOpt() + ") for a " + this.modality + " sequence.");
          System.exit(ExitCode.CONFLICTING_ARGUMENTS.getCode());
        }
      }
      else
      {
        if (this.flipAngle < 0)
        {
          System.err.println(APP_NAME + ": ERROR: you must specify the flip angle" +
                             " (option -" + flipAngleOption.getOpt() + ") for a " +
                             this.modality + " sequence.");
          System.exit(ExitCode.MISSING_ARGUMENT.getCode());
        }

      }
      // The three quantitative sequences need both an M0 image and a recovery time. For example,
      // -q IR -0 m0.img without -o leaves recoveryTime at -1 and exits with MISSING_ARGUMENT.
      if ((this.modality == Perfusion.AcquisitionType.SR) ||
          (this.modality == Perfusion.AcquisitionType.IR) ||
          (this.modality == Perfusion.AcquisitionType.FLASH)
              )
      {
        if (this.m0Image == null)
        {
          System.err.println(APP_NAME + ": ERROR: the M0 image " +
                             "must be specified" +
                             " with option -0 (zero) for [Gd] estimation method " +
                             this.modality.toString() + ".");
          System.exit(ExitCode.MISSING_ARGUMENT.getCode());
        }
        if (this.recoveryTime <= 0)
        {
          System.err.println(APP_NAME + ": ERROR: you must specify the recovery time" +
                             " (option -" + recoveryTimeOption.getOpt() + ")" +
                             " for [Gd] estimation method " +
                             this.modality.toString() + ".");
          System.exit(ExitCode.MISSING_ARGUMENT.getCode());
        }
      } // if ...
      if (this.modality == Perfusion.AcquisitionType.SQ)
      {
        // The reverse rule: an M0 image given with -q SQ is a conflict, not something silently
        // ignored.
        if (this.m0Image != null)
        {
          System.err.println(APP_NAME + ": ERROR: semi-quantitative analysis does not need an M0 image;" +
                             " do not define one.");
          System.exit(ExitCode.CONFLICTING_ARGUMENTS.getCode());
        }
      }

      // for ROI analysis, pass on the output base name
      if (this.tumourRoiFileName != null)
      {
        // A tumour ROI file switches the worker to ROI analysis. It receives the output base name
        // here instead of null.
        this.roiAnalysisMode = this.outputBaseName;
      }


    } // try
    catch (UnrecognizedOptionException e)
    {
      // Both handlers print the parser's message, then the usage for the options passed in, and
      // exit with UNRECOGNIZED_ARGUMENT. A missing -q or two options from one group arrive through
      // the general ParseException handler below.
      System.err.println(e.getMessage());
      this.printUsage(APP_NAME, options);
      System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
    }
    catch (ParseException e)
    {
      System.err.println(e.getMessage());
      this.printUsage(APP_NAME, options);
      System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
    }

  } // parse(args)


} // DCEMRI
