package com.velsavia.apps.uniformity;

import com.velsavia.license.License;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.platform.ExitCode;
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
 * The main class for the Unicorr application.
 * <p>
 * Parses command line arguments and invokes the appropriate worker classes to
 * correct the intensity non-uniformity in an image.
 */
public class Unicorr
{
   /**
    * The name of this program.
    */
   final static String PROGRAM_NAME = "Unicorr";

   /**
    * The name of the product of which this class is part.
    */
   private static final String PRODUCT_NAME = "JimTools";

   // the options for the command line

   /**
    * The Odd/Even option.
    */
   public final static Option ODD_EVEN_OPTION;

   /**
    * The linear option.
    */
   private final static Option LINEAR_OPTION;

   /**
    * The cubic option.
    */
   private final static Option CUBIC_OPTION;

   /**
    * The write parameter file name option.
    */
   private final static Option WRITE_OPTION;

   /**
    * The read parameter file name option.
    */
   private final static Option READ_OPTION;

   /**
    * The "no correction" option.
    */
   public final static Option NO_UNICORR_OPTION;

   /**
    * The maximum number of iterations option.
    */
   public final static Option MAX_ITER_OPTION;

   private final static Options OPTIONS;
   private final static OptionGroup CORRECTION_GROUP;
   private final static OptionGroup PARAMETER_FILE_GROUP;

   /**
    * OptionBuilder keeps its settings in static state until create() is called, which builds the
    * option and resets that state. Each hasArg/withDescription/withLongOpt run must therefore end
    * in its own create() before the next option starts, or settings leak between options.
    */
   static
   {
      // some options have short and long versions.

      // the Odd/Even option
      OptionBuilder.hasArg(false);
      OptionBuilder.withDescription("Performs odd/even slice uniformity correction.");
      OptionBuilder.withLongOpt("odd-even");
      ODD_EVEN_OPTION = OptionBuilder.create("o");

      // the linear option
      OptionBuilder.hasArg(false);
      // The help text shows the worker's default order, so -l and -c both report whichever order
      // applies when neither is given.
      OptionBuilder.withDescription("Computes a linear polynomial correction (default: " + UniformityWorker.DEFAULT_ORDER + ").");
      OptionBuilder.withLongOpt("linear");
      LINEAR_OPTION = OptionBuilder.create("l");

      // the cubic option
      OptionBuilder.hasArg(false);
      OptionBuilder.withDescription("Computes a cubic polynomial correction (default: " + UniformityWorker.DEFAULT_ORDER + ").");
      OptionBuilder.withLongOpt("cubic");
      CUBIC_OPTION = OptionBuilder.create("c");

      // the write parameter file option
      OptionBuilder.hasArg(true);
      OptionBuilder.withDescription("Writes the correction parameters to < file>.");
      OptionBuilder.withArgName("file");
      OptionBuilder.withLongOpt("write");
      WRITE_OPTION = OptionBuilder.create("w");

      // the read parameter file option
      OptionBuilder.hasArg(true);
      OptionBuilder.withDescription("Reads the correction parameters from < file>.");
      OptionBuilder.withArgName("file");
      OptionBuilder.withLongOpt("read");
      READ_OPTION = OptionBuilder.create("r");

      // the "no correction" option
      OptionBuilder.hasArg(false);
      OptionBuilder.withDescription("Does not perform uniformity correction.");
      OptionBuilder.withLongOpt("no-unicorr");
      NO_UNICORR_OPTION = OptionBuilder.create("n");

      // the maximum number of iterations option
      MAX_ITER_OPTION = (Option)CommonOptions.MAX_ITER.clone();

      OPTIONS = new Options();
      // Options in one OptionGroup are mutually exclusive. Giving both -l and -c, or both -r and
      // -w, makes the parser throw a ParseException, which parseArgs reports as an unrecognized
      // argument.
      CORRECTION_GROUP = new OptionGroup(); // correction options
      PARAMETER_FILE_GROUP = new OptionGroup(); // parameter file name options

      OPTIONS.addOption(CommonOptions.HELP);
      OPTIONS.addOption(CommonOptions.VERBOSE);
      OPTIONS.addOption(ODD_EVEN_OPTION);
      OPTIONS.addOption(LINEAR_OPTION);
      OPTIONS.addOption(CUBIC_OPTION);
      // The default quoted here must stay in step with the initial value of maxIterations.
      MAX_ITER_OPTION.setDescription("Set the maximum number of iterations for the uniformity correction procedure (default: 2000).");
      OPTIONS.addOption(MAX_ITER_OPTION);
      OPTIONS.addOption(WRITE_OPTION);
      OPTIONS.addOption(READ_OPTION);

      // add correction options to the correction group
      CORRECTION_GROUP.addOption(LINEAR_OPTION);
      CORRECTION_GROUP.addOption(CUBIC_OPTION);
      OPTIONS.addOptionGroup(CORRECTION_GROUP);

      // add parameter file name options to the parameter file name group
      PARAMETER_FILE_GROUP.addOption(READ_OPTION);
      PARAMETER_FILE_GROUP.addOption(WRITE_OPTION);
      OPTIONS.addOptionGroup(PARAMETER_FILE_GROUP);
   }

   /**
    * The program's entry point.
    * <p>
    * Parses command-line arguments and starts the application.
    *
    * @param args the command-line arguments.
    */
   public static void main(String[] args)
   {
      // The constructor ends every path with System.exit, so main never gets past this call.
      new Unicorr(args);
   }

   /**
    * The correction polynomial type.
    */
   private PolynomialType polynomialType = UniformityWorker.DEFAULT_ORDER;

   /**
    * Set to true if performing odd/even slice correction.
    */
   private boolean oddEvenCorrection = false;

   /**
    * The maximum number of iterations to perform in the uniformity correction procedure.
    */
   private int maxIterations = 2000;

   /**
    * The name of the file to write parameters to, or <CODE>null</CODE> if not specified.
    */
   private String writeFileName = null;

   /**
    * The name of the file to read parameters from, or <CODE>null</CODE> if not specified.
    */
   private String readFileName = null;

   /**
    * Set to true if performing verbose output.
    */
   private boolean verbose = false;

   /**
    * The input image to correct.
    */
   private MultiSliceImage inputImage = null;


   /**
    * The name of the output image, as given on the command line.
    */
   private String outputImageName = null;

   /**
    * The class constructor.
    * <p>
    * This method, which sets up the system, is called from <CODE>main</CODE>.
    * If the <CODE>TextMode</CODE> system property is set to anything other than <CODE>false</CODE>,
    * then the system acts like a batch program, otherwise it kicks off the GUI.
    *
    * @param args command-line arguments passed to the system.
    */
   private Unicorr(String[] args)
   {
      // start-up initialisation for this program
      com.velsavia.platform.Startup.init(PROGRAM_NAME);

      // check the program has a valid license
      boolean commandLineMode = false;
      String textModeString = System.getProperty("TextMode");
      // Command-line mode is chosen when TextMode is set to any value except exactly "false". When
      // the property is absent, the GUI starts.
      if (textModeString != null && textModeString.compareTo("false") != 0)
         commandLineMode = true;

      // The licence is checked before either mode runs, so arguments are not parsed without a
      // licence.
      if (License.obtain(PRODUCT_NAME, Build.getMajorVersion()) == null)
      {
         System.exit(ExitCode.NO_LICENSE.getCode());
      }

      if (commandLineMode)
      {
         // parseArgs exits the process on any bad argument, so after it returns inputImage and
         // outputImageName are both set.
         this.parseArgs(args);

         UniformityWorker worker = null;
         try
         {
            worker = new UniformityWorker(this.inputImage,
                                          this.outputImageName,
                                          this.writeFileName,
                                          this.readFileName,
                                          this.polynomialType,
                                          this.oddEvenCorrection,
                                          this.maxIterations,
                                          this.verbose);
         }
         catch (InvalidArgumentException e)
         {
            System.err.println(PROGRAM_NAME + ": ERROR: " + e.getMessage() + ".");
            // Exiting here is what keeps worker from being null at execute().
            System.exit(ExitCode.INVALID_ARGUMENT.getCode());
         }

         worker.execute();

         try
         {
            // get() blocks until the worker finishes. Failures thrown inside the worker arrive as
            // ExecutionException; a cancelled or interrupted wait maps to CANCELLED_BY_USER.
            ExitCode exitCode = worker.get();
            // The worker may return an exit code together with a message, so the message is
            // printed before exiting with that code.
            if (worker.errorMessage != null)
               System.err.println(PROGRAM_NAME + ": ERROR: " + worker.errorMessage + ".");
            // This exits, so the NORMAL exit at the end of the constructor is reached only from
            // the GUI branch.
            System.exit(exitCode.getCode());
         }
         catch (InterruptedException | CancellationException e)
         {
            System.exit(ExitCode.CANCELLED_BY_USER.getCode());
         }
         catch (ExecutionException e)
         {
            System.err.println(PROGRAM_NAME + ": ERROR: " + e.getMessage() + ".");
            e.printStackTrace();
            System.exit(ExitCode.INTERNAL_ERROR.getCode());
         }
      }
      else // start GUI
      {
         // Make sure the start-up directory exists
         File preferredStartupDirectory = Util.getPreferredStartupDirectory();
         // user.dir is changed only when the preferred directory exists and is a directory.
         // Otherwise the JVM's own working directory is kept.
         if (preferredStartupDirectory != null &&
                 preferredStartupDirectory.exists() &&
                 preferredStartupDirectory.isDirectory())
            System.setProperty("user.dir", preferredStartupDirectory.getPath());

         // create and display the main window
         MainWindow window = new MainWindow();
         window.setVisible(true);

         // The constructor polls every 100 ms until the window sets quitMe, so the final
         // System.exit does not end the GUI early. Interrupts are ignored and polling continues.
         while (!window.quitMe)
         {
            try
            {
               Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
            }
         } // end while (!window.quitMe)

      } // end else
      
      System.exit(ExitCode.NORMAL.getCode());

   } // end Unicorr


   /**
    * Parse the command-line arguments.
    *
    * @see #OPTIONS
    */
   private void parseArgs(String[] args)
   {
      CommandLineParser parser = new GnuParser();
      try
      {
         // Parsing uses GnuParser. Anything that is not an option is left in getArgs() as
         // positional arguments.
         CommandLine line = parser.parse(OPTIONS, args);

         // process the help option
         if (line.hasOption(CommonOptions.HELP.getOpt()))
         {
            showUsage();
            System.exit(ExitCode.HELP_REQUESTED.getCode());
         }

         // process the verbose option
         if (line.hasOption(CommonOptions.VERBOSE.getOpt()))
         {
            this.verbose = true;
         }

         // process the odd/even slice correction option
         if (line.hasOption(ODD_EVEN_OPTION.getOpt()))
         {
            this.oddEvenCorrection = true;
         }
         
         if (line.hasOption(LINEAR_OPTION.getOpt()))
         {
            this.polynomialType = PolynomialType.LINEAR;
         }
         // Both of these tests cannot succeed, because the option group already rejects -l
         // together with -c.
         if (line.hasOption(CUBIC_OPTION.getOpt()))
         {
            this.polynomialType = PolynomialType.CUBIC;
         }

         // process the max iterations option
         if (line.hasOption(MAX_ITER_OPTION.getOpt()))
            try
            {
               this.maxIterations = Integer.parseInt(line.getOptionValue(MAX_ITER_OPTION.getOpt()));
               // Zero and negative values are rejected, while 1 is accepted.
               if (this.maxIterations < 1)
               {
                  System.err.println(PROGRAM_NAME + ": ERROR: maximum number of iterations must be greater than 1.");
                  System.exit(ExitCode.INVALID_ARGUMENT.getCode());
               }
            }
            catch (NumberFormatException e)
            {
               System.err.println(PROGRAM_NAME + ": ERROR: bad maximum number of iterations: " + line.getOptionValue(MAX_ITER_OPTION.getOpt()) + ".");
               System.exit(ExitCode.INVALID_ARGUMENT.getCode());
            }


         if (line.hasOption(WRITE_OPTION.getOpt()))
            this.writeFileName = line.getOptionValue(WRITE_OPTION.getOpt());

         if (line.hasOption(READ_OPTION.getOpt()))
            this.readFileName = line.getOptionValue(READ_OPTION.getOpt());

         // check remaining arguments
         String[] argArray = line.getArgs();
         // Exactly two positional arguments are required, the input image first and the output
         // image second. Fewer or more exit with distinct codes after printing usage.
         if (argArray == null || argArray.length < 2)
         {
            System.out.println(PROGRAM_NAME + ": ERROR: not enough arguments.");
            showUsage();
            System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
         }
         if (argArray.length > 2)
         {
            System.out.println(PROGRAM_NAME + ": ERROR: too many arguments.");
            showUsage();
            System.exit(ExitCode.TOO_MANY_ARGUMENTS.getCode());
         }

         // try to open the input image
         try
         {
            // The input image is opened during parsing, so a file that cannot be opened exits with
            // IMAGE_OPEN_ERROR before any worker is built.
            this.inputImage = MultiSliceImage.getInstance(argArray[0]);
         }
         catch (MultiSliceImageException mie)
         {
            System.err.println(PROGRAM_NAME + ": ERROR: problem opening input file " + argArray[0] + ": " + mie.getMessage() + ".");
            System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
         }
         catch (IOException ioe)
         {
            System.err.println(PROGRAM_NAME + ": ERROR: problem opening input file " + argArray[0] + ": " + ioe.getMessage() + ".");
            System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
         }

         // The output name is only stored here. Nothing in this class creates or checks the output
         // file.
         this.outputImageName = argArray[1];
      }
      catch (UnrecognizedOptionException e)
      {
         System.err.println(e.getMessage());
         showUsage();
         System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
      }
      catch (ParseException e)
      {  // commons.cli will have done the job for us
         System.err.println(e.getMessage());
         showUsage();
         System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
      }
   } // end parseArgs()


   /**
    * Print out usage information.
    */
   static void showUsage()
   {
      // The last argument is the positional-argument summary printed after the option list.
      CommonOptions.printUsage(PROGRAM_NAME, OPTIONS, "inputImage outputImage");
   }

}
