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
	public static final Option HELP = option("?", "help", null, false, "Prints this help message.");

	/** -v/--verbose: prints progress messages. */
	public static final Option VERBOSE = option("v", "verbose", null, false, "Prints progress messages.");

	/** -q/--quiet: prints nothing but errors. */
	public static final Option QUIET = option("q", "quiet", null, false, "Prints nothing but errors.");

	/** -m/--max-iter: the maximum number of iterations. */
	public static final Option MAX_ITER = option("m", "max-iter", "n", false, "Sets the maximum number of iterations.");

	/** -t/--threshold: an intensity threshold. */
	public static final Option THRESHOLD = option("t", "threshold", "value", false, "Sets an intensity threshold; pixels below it are not processed.");

	/** -c/--contiguous: the contrasts (time points) are contiguous in the input. */
	public static final Option CONTIGUOUS = option("c", "contiguous", null, false, "Specifies that the different contrasts are contiguous in the input image(s).");

	/** -b/--basename: the base name of the output files. */
	public static final Option BASENAME = option("b", "basename", "name", false, "Sets the base name of the output files.");

	/** -n/--n-contrasts: the number of contrasts in the input. */
	public static final Option N_CONTRASTS = option("n", "n-contrasts", "n", false, "Sets the number of contrasts (time points) in the input image(s).");

	/** -o/--output: the output image, required. */
	public static final Option OUTPUT_IMAGE_REQUIRED = option("o", "output", "outputImage", true, "Sets the name of the output image (required).");

	/** -O/--orient: the orientation into which to reslice the output. */
	public static final Option ORIENT = option("O", "orient", "plane", false, "Reslices the output into this orientation (axial, coronal or sagittal).");

	/** -P/--old-orient: the true orientation of the input, where its header is wrong. */
	public static final Option OLD_ORIENT = option("P", "old-orient", "plane", false, "Sets the orientation (axial, coronal or sagittal) in which the input was acquired.");

	/** -R/--reverse-slices: reverses the order of the slices. */
	public static final Option REVERSE_SLICES = option("R", "reverse-slices", null, false, "Reverses the order of the slices.");

	/** -B/--brain-finder: restricts the processing to the brain. */
	public static final Option BRAINFINDER = option("B", "brain-finder", null, false, "Finds the brain and processes only the pixels within it.");

	/**
	 * Not instantiable.
	 */
	private CommonOptions()
	{
	}

	/**
	 * Makes an option.
	 * @param opt the short name.
	 * @param longOpt the long name.
	 * @param argName the name of its argument, or null if it takes none.
	 * @param required whether the option must be given.
	 * @param description the description printed in the usage.
	 * @return the option.
	 */
	static Option option(String opt, String longOpt, String argName, boolean required, String description)
	{
		// The option takes an argument exactly when an argument name is given. The public Option
		// fields are shared by every program, so changing one here or later changes it for all of
		// them.
		Option option = new Option(opt, longOpt, argName != null, description);
		// For a flag this is null, and the usage then shows no argument.
		option.setArgName(argName);
		// Among the shared options, only OUTPUT_IMAGE_REQUIRED passes true. A program whose parse
		// must not fail without -o should use another option.
		option.setRequired(required);
		return option;
	}

	/**
	 * Prints a program's usage and the description of its options to standard output.
	 * @param programName the name of the program.
	 * @param options the program's options.
	 * @param argSyntax the syntax of the arguments that follow the options.
	 */
	public static void printUsage(String programName, Options options, String argSyntax)
	{
		// Prints the syntax line first, e.g. "prog [options] input" for programName "prog" and
		// argSyntax "input", then one line per option.
		new HelpFormatter().printHelp(programName + " [options] " + argSyntax, options);
	}
}
