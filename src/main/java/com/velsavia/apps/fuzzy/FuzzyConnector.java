package com.velsavia.apps.fuzzy;

import com.velsavia.license.License;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.ReportGenerator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * The FuzzyConnector program: grows regions by multi-channel fuzzy connectedness from the seed
 * ROIs of an ROI file over one or more images, and writes the regions found as an ROI file.
 * <pre>
 * FuzzyConnector [-v] [-3] [-f] [-c] [-w] [-P] [-t threshold] [-r relations] -o outputROIs seedROIs image1 [image2 ...]
 * </pre>
 * An object of this class also names the program that runs a fuzzy connector worker.
 */
public class FuzzyConnector
{
	/** The name of the program. */
	static final String PROGRAM_NAME = "FuzzyConnector";

	/** The product string for licensing. */
	private static final String LICENSE_PRODUCT = "JimTools";

	/** The options of the command line. */
	private static final Option THRESHOLD_OPTION = new Option("t", "threshold", true, "Sets the fuzzy threshold, between 0 and 1 (default 0.5).");
	private static final Option THREE_D_OPTION = new Option("3", "three-d", false, "Connects the regions in 3-D.");
	private static final Option FILL_HOLES_OPTION = new Option("f", "fill-holes", false, "Fills holes in the regions.");
	private static final Option COMBINE_OPTION = new Option("c", "combine", false, "Combines the seeds into one region.");
	private static final Option VRML_OPTION = new Option("w", "vrml", false, "Writes the regions' surface as a VRML file.");
	private static final Option PDF_OPTION = new Option("P", "pdf", false, "Writes the report as PDF.");
	private static final Option RELATIONS_OPTION = new Option("r", "relations", true,
		"Sets how the feature compares with the tissue around it in each image: comma-separated any, brighter or darker.");

	/**
	 * Creates the object that names the program.
	 */
	public FuzzyConnector()
	{
	}

	/**
	 * Gets the name of the program, used in messages.
	 *
	 * @return the name.
	 */
	public String getName()
	{
		return PROGRAM_NAME;
	}

	/**
	 * Gets the name of the program; the same as {@link #getName()}.
	 *
	 * @return the name.
	 */
	public String getProgramName()
	{
		return this.getName();
	}

	/**
	 * Runs the program.
	 *
	 * @param argv the command-line arguments.
	 */
	public static void main(final String[] argv)
	{
		// With no license, the program exits with NO_LICENSE before any argument is read.
		Startup.init(PROGRAM_NAME);
		if (License.obtain(LICENSE_PRODUCT, Build.getMajorVersion()) == null)
			System.exit(ExitCode.NO_LICENSE.getCode());
		// The exit code of run becomes the process status.
		System.exit(run(new FuzzyConnector(), argv).getCode());
	}

	/**
	 * Parses the arguments, runs the worker and reports its outcome.
	 *
	 * @param connector the program.
	 * @param argv      the command-line arguments.
	 * @return the exit code.
	 */
	static ExitCode run(final FuzzyConnector connector, final String[] argv)
	{
		// Messages and usage use the overridable getName, so passing a subclass object, such as
		// MSLesion, renames them.
		final String name = connector.getName();
		final String argSyntax = "seedROIFile image1 [image2 ...]";
		Options options = new Options();
		// The option is cloned so that the new description does not change the shared
		// CommonOptions option.
		Option outputOption = (Option)CommonOptions.OUTPUT_IMAGE_REQUIRED.clone();
		outputOption.setDescription("Sets the (required) output ROI file.");
		for (Option o : new Option[] {CommonOptions.HELP, CommonOptions.VERBOSE, outputOption, THRESHOLD_OPTION,
			THREE_D_OPTION, FILL_HOLES_OPTION, COMBINE_OPTION, VRML_OPTION, PDF_OPTION, RELATIONS_OPTION})
			options.addOption(o);
		try
		{
			CommandLine line = new GnuParser().parse(options, argv);
			// Help is checked before the argument count, so -h alone prints the usage.
			if (line.hasOption(CommonOptions.HELP.getOpt()))
			{
				CommonOptions.printUsage(name, options, argSyntax);
				return ExitCode.HELP_REQUESTED;
			}
			String[] args = line.getArgs();
			// args[0] is the seed ROI file and every later argument is an image, so at least one
			// image is needed.
			if (args.length < 2)
			{
				System.err.println(name + ": ERROR: please give a seed ROI file and at least one image.");
				CommonOptions.printUsage(name, options, argSyntax);
				return ExitCode.NOT_ENOUGH_ARGUMENTS;
			}
			// The threshold defaults to 0.5. Text that is not a number throws
			// NumberFormatException, which gives INVALID_ARGUMENT.
			float threshold = Float.parseFloat(line.getOptionValue(THRESHOLD_OPTION.getOpt(), "0.5"));
			// A missing or blank -r gives null relations. An unknown name gives
			// java.text.ParseException, which is caught below.
			IntensityRelation[] relations = IntensityRelation.parseArray(line.getOptionValue(RELATIONS_OPTION.getOpt(), ""));
			List rois;
			// The ROI file is closed before any image is opened.
			try (InputStream in = new FileInputStream(args[0]))
			{
				rois = ROI.getROIs(in);
			}
			MultiSliceImage[] images = new MultiSliceImage[args.length - 1];
			for (int i = 1; i < args.length; i++)
				images[i - 1] = MultiSliceImage.getInstance(args[i]);
			FuzzyConnectorWorker worker = new FuzzyConnectorWorker(connector, rois, images, threshold,
				line.hasOption(THREE_D_OPTION.getOpt()), relations, line.hasOption(FILL_HOLES_OPTION.getOpt()),
				line.hasOption(COMBINE_OPTION.getOpt()), line.hasOption(VRML_OPTION.getOpt()), null, null, 0.5f,
				line.getOptionValue(outputOption.getOpt()), null, null, true, line.hasOption(CommonOptions.VERBOSE.getOpt()),
				line.hasOption(PDF_OPTION.getOpt()) ? ReportGenerator.ReportType.PDF : null);
			// execute starts the worker, and get blocks until it ends and returns the exit code it
			// chose.
			worker.execute();
			ExitCode code = worker.get();
			// The worker's error message is printed whatever code it returned.
			if (worker.errorMessage != null)
				System.err.println(name + ": ERROR: " + worker.errorMessage + ".");
			return code;
		}
		catch (org.apache.commons.cli.ParseException e)
		{
			System.err.println(e.getMessage());
			CommonOptions.printUsage(name, options, argSyntax);
			return ExitCode.UNRECOGNIZED_ARGUMENT;
		}
		catch (NumberFormatException | ParseException | InvalidArgumentException e)
		{
			System.err.println(name + ": ERROR: " + e.getMessage() + ".");
			return ExitCode.INVALID_ARGUMENT;
		}
		catch (ROIException e)
		{
			System.err.println(name + ": ERROR: " + e.getMessage() + ".");
			return ExitCode.ROI_ERROR;
		}
		catch (MultiSliceImageException | IOException e)
		{
			System.err.println(name + ": ERROR: " + e.getMessage() + ".");
			return ExitCode.IMAGE_OPEN_ERROR;
		}
		catch (InterruptedException | ExecutionException e)
		{
			System.err.println(name + ": ERROR: " + e.getMessage() + ".");
			return ExitCode.INTERNAL_ERROR;
		}
	}
}
