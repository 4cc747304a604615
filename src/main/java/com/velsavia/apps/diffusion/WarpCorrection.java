/*
 * Runs warp correction from the command line: it parses options and positional arguments into
 * instance fields, then hands them to a WarpCorrectionWorker and exits the process with the
 * worker's exit code. The first positional argument supplies the gradient vectors, and each
 * remaining one opens a multi-slice image. The options are built once in a static block and shared
 * by parseArgs and printUsage. parseArgs must run before the worker is created, because the
 * constructor reads the fields it fills. Every failure path ends in System.exit with a specific
 * ExitCode, so no error returns to the caller.
 */
package com.velsavia.apps.diffusion;

import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.util.Build;
import com.velsavia.util.CommonOptions;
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
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * An application that corrects for phase-encoded warps in a multi-slice diffusion acquisition.
 */
class WarpCorrection
{
   /**
    * The product name for the license key.
    */
   static final String licenseProductName = "JimTools";
   /**
    * The name of this application.
    */
   static final String appName = "WarpCorrection";

   /**
    * The horizontal command-line option.
    */
   private static final Option horizontalOption;
   /**
    * The constant correction command-line option.
    */
   private static final Option constantOption;
   /**
    * The linear correction command-line option.
    */
   private static final Option linearOption;
   /**
    * The sub-sampling command-line option.
    */
   private static final Option subSamplingOption;
   /**
    * The threshold command-line option.
    */
   private static final Option thresholdOption;
   /**
    * The max. iterations command-line option.
    */
   private static final Option maxIterOption;
   /**
    * The command-line options.
    */
   private static final Options options;
   /**
    * Option sub-group for correction order.
    */
   private static final OptionGroup correctionOrderGroup;

   /**
    * Commons CLI's OptionBuilder keeps its settings in static state until create() consumes and
    * resets them. Each option's hasArg, withDescription, withLongOpt and withArgName calls must
    * therefore come directly before its own create call, or they attach to the wrong option.
    */
   static
   {
      OptionBuilder.hasArg(false);
      OptionBuilder.withDescription("Sets the phase-encoded direction to horizontal (default: vertical).");
      OptionBuilder.withLongOpt("horizontal");
      horizontalOption = OptionBuilder.create("h");
      OptionBuilder.hasArg(false);
      // Concatenating the enum calls its toString, which returns the lower-case name, so the text
      // reads "Sets the between-slice correction order to constant (default: quadratic)."
      OptionBuilder.withDescription("Sets the between-slice correction order to " +
                                       SliceCorrectionOrder.CONSTANT +
                                       " (default: " +
                                       SliceCorrectionOrder.QUADRATIC + ").");
      OptionBuilder.withLongOpt("constant");
      constantOption = OptionBuilder.create("u");
      OptionBuilder.hasArg(false);
      OptionBuilder.withDescription("Sets the between-slice correction order to " +
                                       SliceCorrectionOrder.LINEAR +
                                       " (default: " +
                                       SliceCorrectionOrder.QUADRATIC + ").");
      OptionBuilder.withLongOpt("linear");
      linearOption = OptionBuilder.create("l");
      OptionBuilder.hasArg(true);
      OptionBuilder.withDescription("Sets the pixel subsampling factor used to speed up processing " +
                                   "(min: 1; max: 100; default: 1)");
      OptionBuilder.withLongOpt("sub-sampling");
      OptionBuilder.withArgName("factor");
      subSamplingOption = OptionBuilder.create("s");

      // copies of the common options, so that their descriptions can be changed here
      thresholdOption = (Option)CommonOptions.THRESHOLD.clone();
      maxIterOption = (Option)CommonOptions.MAX_ITER.clone();

      options = new Options();
      correctionOrderGroup = new OptionGroup();
      options.addOption(CommonOptions.HELP);
      options.addOption(CommonOptions.VERBOSE);
      options.addOption(DiffusionFitter.contiguousOption);
      options.addOption(horizontalOption);
      options.addOption(constantOption);
      options.addOption(linearOption);
      options.addOption(subSamplingOption);
      // Only the clones get these descriptions, so the help text printed by this application
      // differs from the shared CommonOptions instances. The clones keep the same short names,
      // which is why parseArgs can look them up through CommonOptions.
      thresholdOption.setDescription("Sets the threshold for pixel exclusion. Only pixels with intensity in " +
                                        "the average non-difusion-weighted image above the threshold " +
                                        "will be used in assessing the warps (default: 0.0).");
      options.addOption(thresholdOption);
      maxIterOption.setDescription("Sets the maximum number of iterations of the minimisation before failing " +
                                      "(default: 100).");
      options.addOption(maxIterOption);

      // Grouping constant and linear makes the parser reject a command line that names both; the
      // ParseException catch in parseArgs handles that case. Giving neither leaves the default,
      // quadratic.
      correctionOrderGroup.addOption(constantOption);
      correctionOrderGroup.addOption(linearOption);
      options.addOptionGroup(correctionOrderGroup);
   }

   /**
    * Defaults used when the matching option is absent; parseArgs overwrites only the fields whose
    * options appear.
    */
   private PhaseEncodeDirection phaseDirection = PhaseEncodeDirection.VERTICAL;
   private SliceCorrectionOrder correctionOrder = SliceCorrectionOrder.QUADRATIC;
   private float threshold = 0.0F;
   private int maxIterations = 100;
   private int subSamplingFactor = 1;
   private boolean fitTensor = false;
   private boolean verbose = false;
   private float[][] gradients = null;
   /**
    * Filled by parseArgs with one entry per image path, in command-line order.
    */
   MultiSliceImage[] images = null;

   /**
    * Creates a new WarpCorrection.
    *
    * @param argv the command line arguments.
    */
   public static void main(String[] argv)
   {
      // All work, including the process exit, happens inside the constructor, so the new object is
      // never kept.
      new WarpCorrection(argv);
   }

   /**
    * Constructor.
    *
    * @param args the command line arguments.
    */
   private WarpCorrection(String[] args)
   {
      // register the application name
      Startup.init(appName);

      // get a license for this product
      if (com.velsavia.license.License.obtain(licenseProductName, Build.getMajorVersion()) == null)
         System.exit(ExitCode.NO_LICENSE.getCode());

      // parse out the arguments
      this.parseArgs(args);

      // An InvalidArgumentException raised while setting up or running the worker is reported with
      // INVALID_ARGUMENT rather than INTERNAL_ERROR.
      try
      {
         //noinspection ConstantConditions
         WarpCorrectionWorker worker = new WarpCorrectionWorker(images,
                                                                 fitTensor,
                                                                 gradients,
                                                                 phaseDirection,
                                                                 correctionOrder,
                                                                 threshold,
                                                                 maxIterations,
                                                                 subSamplingFactor,
                                                                 null,
                                                                 verbose);
         worker.execute();

         try
         {
            // get blocks until the worker finishes and yields its ExitCode. Any error message the
            // worker recorded is printed first, whatever the code.
            ExitCode exitCode = worker.get();
            if (worker.errorMessage != null)
            {
               System.err.println("WarpCorrection: ERROR: " + worker.errorMessage + ".");
            }
            System.exit(exitCode.getCode());
         }
         catch (InterruptedException | CancellationException e)
         {
            // killed by the user
            System.exit(ExitCode.CANCELLED_BY_USER.getCode());
         }
         catch (ExecutionException e)
         {
            // must have been an internal error
            System.err.println("WarpCorrection: ERROR: " + e.getMessage() + ".");
            // An ExecutionException wraps a failure thrown inside the worker, so the stack trace
            // is printed to help locate it.
            e.printStackTrace();
            System.exit(ExitCode.INTERNAL_ERROR.getCode());
         }
      }
      catch (InvalidArgumentException iae)
      {
         System.err.println("WarpCorrection: ERROR: " + iae.getMessage() + ".");
         System.exit(ExitCode.INVALID_ARGUMENT.getCode());
      }
   }

   /**
    * line stays null only if parse throws, and every catch exits. As a result, line.getArgs()
    * below is reached only with a successfully parsed line.
    */
   private void parseArgs(String[] arguments)
   {
      CommandLineParser parser = new GnuParser();
      CommandLine line = null;
      try
      {
         line = parser.parse(options, arguments);
         if (line.hasOption(CommonOptions.HELP.getOpt()))
         {
            WarpCorrection.printUsage();
            System.exit(ExitCode.HELP_REQUESTED.getCode());
         }
         if (line.hasOption(CommonOptions.VERBOSE.getOpt()))
            verbose = true;
         // The contiguous option is borrowed from DiffusionFitter, so both applications accept the
         // same flag. Here it sets fitTensor.
         if (line.hasOption(DiffusionFitter.contiguousOption.getOpt()))
            fitTensor = true;
         if (line.hasOption(horizontalOption.getOpt()))
            phaseDirection = PhaseEncodeDirection.HORIZONTAL;
         // The option group guarantees that at most one of these two checks matches, so their
         // order does not affect the result.
         if (line.hasOption(constantOption.getOpt()))
            correctionOrder = SliceCorrectionOrder.CONSTANT;
         if (line.hasOption(linearOption.getOpt()))
            correctionOrder = SliceCorrectionOrder.LINEAR;
         if (line.hasOption(CommonOptions.THRESHOLD.getOpt()))
         {
            String optionValue = line.getOptionValue(CommonOptions.THRESHOLD.getOpt());
            try
            {
               // For example, "12.5" gives 12.5F. A value such as "abc" throws
               // NumberFormatException, which exits with INVALID_ARGUMENT.
               threshold = Float.valueOf(optionValue);
            }
            catch (NumberFormatException e)
            {
               System.err.println("WarpCorrection: ERROR: bad threshold value: " + optionValue + ".");
               System.exit(ExitCode.INVALID_ARGUMENT.getCode());
            }
         }
         if (line.hasOption(CommonOptions.MAX_ITER.getOpt()))
         {
            String optionValue = line.getOptionValue(CommonOptions.MAX_ITER.getOpt());
            try
            {
               maxIterations = Integer.valueOf(optionValue);
            }
            catch (NumberFormatException e)
            {
               System.err.println("WarpCorrection: ERROR: bad max. iterations value: " + optionValue + ".");
               System.exit(ExitCode.INVALID_ARGUMENT.getCode());
            }
         }
         if (line.hasOption(subSamplingOption.getOpt()))
         {
            String optionValue = line.getOptionValue(subSamplingOption.getOpt());
            try
            {
               // Any integer is accepted here; the parsed value passes to the worker unchanged.
               subSamplingFactor = Integer.valueOf(optionValue);
            }
            catch (NumberFormatException e)
            {
               System.err.println("WarpCorrection: ERROR: bad sub-sampling factor value: " + optionValue + ".");
               System.exit(ExitCode.INVALID_ARGUMENT.getCode());
            }
         }
         // Checked after all options are read, so the default of 100 passes, while "0" or "-3"
         // given on the command line exits here.
         if (maxIterations < 1)
         {
            System.err.println("WarpCorrection: ERROR: invalid max. number of iterations: " + maxIterations +
                                  " (must be at least 1).");
            System.exit(ExitCode.INVALID_ARGUMENT.getCode());
         }
      }
      catch (UnrecognizedOptionException e)
      {
         // Printing the parser's message before the usage text shows the user which token was
         // rejected.
         System.err.println(e.getMessage());
         WarpCorrection.printUsage();
         System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
      }
      catch (ParseException e)
      {
         System.err.println(e.getMessage());
         WarpCorrection.printUsage();
         System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
      }

      // Positional arguments are what remain after the options are removed. At least two are
      // needed: the gradient file plus one or more images.
      String[] args = line.getArgs();
      if (args == null || args.length < 2)
      {
         System.err.println("WarpCorrection: ERROR: not enough arguments.");
         WarpCorrection.printUsage();
         System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
      }

      try
      {
         // The first positional argument is read as a gradient specification, and the rows of the
         // float[][] from getGradVectors become the gradient vectors passed to the worker.
         gradients = new GradientSpec(
            new FileInputStream(args[0])).getGradVectors();
      }
      catch (IOException e)
      {
         System.err.println("WarpCorrection: ERROR: couldn't read gradient vectors: " +
                               e.getMessage() + ".");
         System.exit(ExitCode.INVALID_ARGUMENT.getCode());
      }

      // For example, "grads.xml a b c" gives four positional arguments and therefore three images.
      int numImages = args.length - 1;
      images = new MultiSliceImage[numImages];
      for (int imageIndex = 0; imageIndex < numImages; imageIndex++)
      {
         try
         {
            // Offset by one to skip the gradient file at index 0. The first image that fails to
            // open exits the process, so on return every slot is filled.
            images[imageIndex] = MultiSliceImage.getInstance(args[1 + imageIndex]);
         }
         catch (MultiSliceImageException e)
         {
            System.err.println("WarpCorrection: ERROR opening input file " + args[1 + imageIndex] +
                                  ": " +
                                  e.getMessage() + ".");
            System.exit(ExitCode.INVALID_ARGUMENT.getCode());
         }
         catch (IOException e)
         {
            System.err.println("WarpCorrection: ERROR opening input file " + args[1 + imageIndex] +
                                  ": " +
                                  e.getMessage() + ".");
            System.exit(ExitCode.INVALID_ARGUMENT.getCode());
         }
      } // for each input image
   } // parseArgs

   /**
    * Prints out the usage for this class.
    */
   private static void printUsage()
   {
      // The trailing string describes the positional arguments that parseArgs expects after the
      // options.
      CommonOptions.printUsage(appName, options, "gradSpecFile image1 [image2] [image3] ...");
   } // printUsage() method
} // class WarpCorrection
