package com.velsavia.util;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * The command-line options shared by the programs, and the printing of their usage.
 * A program that changes an option's description works on a clone of it.
 */
public final class CommonOptions
{
	/** -?/--help: prints the usage and exits. */
	public static final Option HELP = Option.builder("?").longOpt("help")
		.desc("Prints this help message.").build();

	/** -v/--verbose: prints progress messages. */
	public static final Option VERBOSE = Option.builder("v").longOpt("verbose")
		.desc("Prints progress messages.").build();

	/** -q/--quiet: prints nothing but errors. */
	public static final Option QUIET = Option.builder("q").longOpt("quiet")
		.desc("Prints nothing but errors.").build();

	/** -m/--max-iter: the maximum number of iterations. */
	public static final Option MAX_ITER = Option.builder("m").longOpt("max-iter").hasArg().argName("n")
		.desc("Sets the maximum number of iterations.").build();

	/** -t/--threshold: an intensity threshold. */
	public static final Option THRESHOLD = Option.builder("t").longOpt("threshold").hasArg().argName("value")
		.desc("Sets an intensity threshold; pixels below it are not processed.").build();

	/** -c/--contiguous: the contrasts (time points) are contiguous in the input. */
	public static final Option CONTIGUOUS = Option.builder("c").longOpt("contiguous")
		.desc("Specifies that the different contrasts are contiguous in the input image(s).").build();

	/** -b/--basename: the base name of the output files. */
	public static final Option BASENAME = Option.builder("b").longOpt("basename").hasArg().argName("name")
		.desc("Sets the base name of the output files.").build();

	/** -n/--n-contrasts: the number of contrasts in the input. */
	public static final Option N_CONTRASTS = Option.builder("n").longOpt("n-contrasts").hasArg().argName("n")
		.desc("Sets the number of contrasts (time points) in the input image(s).").build();

	/** -o/--output: the output image, required. */
	public static final Option OUTPUT_IMAGE_REQUIRED = Option.builder("o").longOpt("output").hasArg().argName("outputImage")
		.required().desc("Sets the name of the output image (required).").build();

	/** -O/--orient: the orientation into which to reslice the output. */
	public static final Option ORIENT = Option.builder("O").longOpt("orient").hasArg().argName("plane")
		.desc("Reslices the output into this orientation (axial, coronal or sagittal).").build();

	/** -P/--old-orient: the true orientation of the input, where its header is wrong. */
	public static final Option OLD_ORIENT = Option.builder("P").longOpt("old-orient").hasArg().argName("plane")
		.desc("Sets the orientation (axial, coronal or sagittal) in which the input was acquired.").build();

	/** -R/--reverse-slices: reverses the order of the slices. */
	public static final Option REVERSE_SLICES = Option.builder("R").longOpt("reverse-slices")
		.desc("Reverses the order of the slices.").build();

	/** -B/--brain-finder: restricts the processing to the brain. */
	public static final Option BRAINFINDER = Option.builder("B").longOpt("brain-finder")
		.desc("Finds the brain and processes only the pixels within it.").build();

	/**
	 * Not instantiable.
	 */
	private CommonOptions()
	{
	}

	/**
	 * Prints a program's usage and the description of its options to standard output.
	 * @param programName the name of the program.
	 * @param options the program's options.
	 * @param argSyntax the syntax of the arguments that follow the options.
	 */
	public static void printUsage(String programName, Options options, String argSyntax)
	{
		new HelpFormatter().printHelp(programName + " [options] " + argSyntax, options);
	}
}
