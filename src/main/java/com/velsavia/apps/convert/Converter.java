package com.velsavia.apps.convert;

import com.velsavia.imagetree.ConversionOptions;
import com.velsavia.imagetree.DicomDirReader;
import com.velsavia.imagetree.ImageCompiler;
import com.velsavia.imagetree.ImageCreationException;
import com.velsavia.imagetree.ImageIOException;
import com.velsavia.imagetree.ImageReader;
import com.velsavia.importable.SplitMethod;
import com.velsavia.display.AppContext;
import com.velsavia.license.License;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * The main class for the Converter application.
 */
public class Converter
{
	public static void main(String[] args)
	{
		new Converter(args);
	}

	/**
	 * The name of this tool.
	 */
	static final String toolName = "Converter";

	private static final String licenseProduct = "JimTools";

	/**
	 * The resource path of this tool.
	 */
	static final String resourcePath = "/com/velsavia/apps/convert/" + toolName;

	/**
	 * The default directory for images.
	 */
	static final File defaultDirectory = new File(System.getProperty("user.dir"));

	// array of MultiSliceImage classes that this app can output
	private static final Class[] outputClasses = MultiSliceImage.getClasses();

	// array of names of output classes:
	private static final String[] outputNames = new String[outputClasses.length];
	/**
	 * A clone, so the description set below applies only to this tool and leaves the shared
	 * QueryRetrieve option unchanged.
	 */
	private static final Option directoryOption = (Option)(QueryRetrieve.directoryOption.clone());

	/**
	 * Time point split type.
	 */
	private SplitMethod splitType = null;

	private static final Option anonymiseOption;
	private static final Option splitOption;

	// command-line options and arguments:
	private static final Options options;

	/**
	 * The default directory for images, as specified on the command line.
	 */
	private File dataDirectory = defaultDirectory;

	/**
	 * Set if images are to be anonymised.
	 */
	private boolean anonymise = false;

	/**
	 * Set if selected output is to be verbose
	 */
	private boolean verbose = false;

	/**
	 * The input files as specified on the command-line.
	 */
	private File[] inputFiles = null;

	// static block to set up the command-line options
	static
	{
		// set up the -a option to anonymise the images:
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Anonymises the images on conversion.");
		OptionBuilder.withLongOpt("anonymise");
		// OptionBuilder holds static state that create() consumes, so each option's calls must run
		// together and finish with create().
		OptionBuilder.withType(new String());
		anonymiseOption = OptionBuilder.create("a");

		// set up the -s option to set the time point split type:
		OptionBuilder.hasArg(true);
		OptionBuilder.withLongOpt("split");
		OptionBuilder.withType(new String());
		OptionBuilder.withArgName("type");
		splitOption = OptionBuilder.create("s");

		// create the options:
		options = new Options();
		options.addOption(CommonOptions.HELP);
		options.addOption(CommonOptions.VERBOSE);
		directoryOption.setDescription("Specify the directory for image storage (default: \""
			+ defaultDirectory + "\").");
		options.addOption(directoryOption);
		options.addOption(anonymiseOption);
		String splitTypeDescription = "Specify the way of splitting images with multiple time points. <type> must be one of: ";
		for(SplitMethod type : SplitMethod.values()) {
			splitTypeDescription += type.toString() + " ";
		}
		splitTypeDescription += "(default: " + ConversionOptions.DEFAULT_SPLIT_METHOD.toString() + ")";
		splitOption.setDescription(splitTypeDescription);
		options.addOption(splitOption);
	}

	private Converter(String[] args)
	{
		Startup.init(toolName);

		boolean textMode = false;
		// Any TextMode value other than exactly "false" selects the command-line path; an absent
		// property selects the GUI.
		String textModeValue = System.getProperty("TextMode");
		if(textModeValue != null)
		{
			if(textModeValue.compareTo("false") != 0)
				textMode = true;
		}

		// obtain a license:
		if(License.obtain(licenseProduct, Build.getMajorVersion()) == null)
			System.exit(ExitCode.NO_LICENSE.getCode());

		Class compiledOutputClass = UNCImage.class;
		String compiledOutputName = System.getProperty("OutputType");

		// work out the names of the output classes
		for(int i = 0; i < Converter.outputClasses.length; i++)
		{
			try
			{
				// Work out common name for class:
				outputNames[i] = (String)outputClasses[i].getMethod("getCommonName").invoke((Object)null);
			}
			catch(NoSuchMethodException e)
			{
				System.err.println(toolName + ": couldn't getCommonName() for " + outputClasses[i].getName()
					+ ": no such method. Exiting.");
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
			catch(InvocationTargetException e)
			{
				System.err.println(toolName + ": couldn't getCommonName() for " + outputClasses[i].getName()
					+ ": " + e.getMessage() + ". Exiting.");
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
			catch(IllegalAccessException e)
			{
				System.err.println(toolName + ": couldn't getCommonName() for " + outputClasses[i].getName()
					+ ": access violation. Exiting.");
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
		}

		// work out which output class the user has set
		// if none set, the default one set above is OK
		if(compiledOutputName != null)
		{
			boolean cannotRecognize = true;
			for(int i = 0; i < Converter.outputClasses.length; i++)
			{
				// Matching is exact and case-sensitive against the common names. With no
				// OutputType property, UNCImage stays the output class.
				if(compiledOutputName.compareTo(outputNames[i]) == 0)
				{
					compiledOutputClass = outputClasses[i];
					cannotRecognize = false;
					break;
				}
			}
			if(cannotRecognize)
			{
				System.err.println("Unrecognised OutputType: " + compiledOutputName);
				System.err.print("Specify one of: ");
				for(int i = 0; i < outputNames.length; i++)
					System.err.print(outputNames[i] + " ");
				System.err.println();
				System.exit(ExitCode.INVALID_PROPERTY_VALUE.getCode());
			}
		}

		if(textMode)
		{
			// parse the command-line arguments:
			this.parseArguments(args);

			if(this.verbose)
				System.out.println(toolName + ": scanning images ...");

			// compile the images into a tree structure:
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

			// look for a DICOMDIR:
			if(this.inputFiles.length == 1 &&
				this.inputFiles[0].getName().toUpperCase(Locale.US).startsWith("DICOMDIR"))
			{
				try
				{
					if(this.verbose)
						System.out.println(toolName + ": reading DICOMDIR ...");
					DicomDirReader.read(rootNode, this.inputFiles[0], System.err);
				}
				catch(IOException e)
				{
					// A DICOMDIR read failure is only reported; the empty tree then falls through
					// to the "no images found" message.
					System.err.println(toolName + ": " + e.getMessage() + ".");
				}
			}
			else // compile the images:
			{
				try
				{
					ImageCompiler.loadFiles(rootNode, this.inputFiles, System.out, System.err, this.verbose);
				}
				catch(CancelledException e)
				{
					System.err.println(toolName + ": cancelled.");
					System.exit(ExitCode.CANCELLED_BY_USER.getCode());
				}
			}

			// Zero children means nothing was recognised, so no save is attempted, and the exit
			// code is still NORMAL.
			if(rootNode.getChildCount() == 0)
			{
				System.err.println(toolName + ": no images found.");
			}
			else
			{
				try
				{
					ImageReader.convertImages(rootNode, compiledOutputClass, new ConversionOptions(this.splitType),
						this.anonymise, new TreePath[]{new TreePath(rootNode)}, this.dataDirectory, null,
						System.out, System.out, null, this.verbose);
				}
				catch(ImageCreationException e)
				{
					System.err.println(toolName + ": ERROR: " + e.getMessage() + ".");
					System.exit(ExitCode.IMAGE_CREATE_ERROR.getCode());
				}
				catch(ImageIOException e)
				{
					System.err.println(toolName + ": ERROR: " + e.getMessage() + ".");
					System.exit(ExitCode.IO_ERROR.getCode());
				}
				catch(CancelledException e)
				{
					System.err.println(toolName + ": cancelled.");
					System.exit(ExitCode.CANCELLED_BY_USER.getCode());
				}
			}
		}
		else // graphical user interface is to be used:
		{
			// set the user.dir directory if required
			File startDir = Util.getPreferredStartupDirectory();
			if(startDir != null && startDir.exists() && startDir.isDirectory())
				System.setProperty("user.dir", startDir.getPath());

			ConverterFrame converterFrame = new ConverterFrame((AppContext)null, this.dataDirectory);
			converterFrame.setVisible(true);

			// The main thread polls every 100 ms until the frame sets quitMe, then drops to the
			// shared System.exit below.
			while(!converterFrame.quitMe)
			{
				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException ex)
				{
					// do nothing
				}
			}
		}

		System.exit(ExitCode.NORMAL.getCode());
	}

	/**
	 * Parses the command-line arguments, and sets the fields in this class.
	 */
	private void parseArguments(String[] args)
	{
		// create the option parser:
		CommandLineParser parser = new GnuParser();

		try
		{
			// parse the arguments:
			CommandLine line = parser.parse(options, args);

			// check for the help flag first:
			if(line.hasOption(CommonOptions.HELP.getOpt()))
			{
				CommonOptions.printUsage(toolName, options, "{file1 [file2] [file3] ... | DICOMDIR}");
				System.exit(ExitCode.HELP_REQUESTED.getCode());
			}

			// deal with verbose flag:
			if(line.hasOption(CommonOptions.VERBOSE.getOpt()))
				this.verbose = true;

			// look for the -a option:
			if(line.hasOption(anonymiseOption.getOpt()))
				this.anonymise = true;

			// parse the directory option to get the data storage directory:
			if(line.hasOption(directoryOption.getOpt()))
				this.dataDirectory = new File(line.getOptionValue(directoryOption.getOpt()));

			// parse the -s option to get the time point split type:
			if(line.hasOption(splitOption.getOpt()))	{
				String splitTypeString = line.getOptionValue(splitOption.getOpt());

				for(SplitMethod type : SplitMethod.values()) {
					// Case-insensitive match against the enum's toString(), so "-s" accepts any
					// case of a listed type.
					if(type.toString().compareToIgnoreCase(splitTypeString) == 0) {
						this.splitType = type;
						break;
					}
				}

				if(this.splitType == null) {
					System.err.println(toolName + ": invalid time point split type; must be one of:");
					System.err.print(toolName + ": ");
					for(SplitMethod type : SplitMethod.values()) {
						System.err.print("\"" + type.toString() + "\" ");
					}
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}

			}
			// Applies whether or not -s was given, so splitType is never null when passed to
			// ImageReader.
			if(this.splitType == null) {
				this.splitType = ConversionOptions.DEFAULT_SPLIT_METHOD;
			}

			// check the storage directory:
			if(!this.dataDirectory.exists())
			{
				System.err.println(toolName + ": WARNING: data storage directory " +
					this.dataDirectory.getPath() + " does not exist. Using " +
					new File(System.getProperty("user.dir")).getPath());
				this.dataDirectory = new File(System.getProperty("user.dir"));

			}
			if(!this.dataDirectory.isDirectory())
			{
				System.err.println(toolName + ": WARNING: data storage directory " +
					this.dataDirectory.getPath() + " is not a directory. Using " +
					new File(System.getProperty("user.dir")).getPath());
				this.dataDirectory = new File(System.getProperty("user.dir"));
			}
			if(!this.dataDirectory.canWrite())
			{
				System.err.println(toolName + ": ERROR: cannot write to data storage directory " +
					this.dataDirectory.getPath() + "; using " +
					new File(System.getProperty("user.dir")).getPath());
				this.dataDirectory = new File(System.getProperty("user.dir"));
			}

			// get the input files:
			String[] arguments = line.getArgs();
			// At least one input file is required; a bare option list exits with
			// NOT_ENOUGH_ARGUMENTS.
			if(arguments == null || arguments.length < 1)
			{
				System.err.println(toolName + ": ERROR: not enough arguments; no images to convert.");
				System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
			}
			// store the file names in an array:
			this.inputFiles = new File[arguments.length];
			int i = 0;
			for(String argument : arguments)
				this.inputFiles[i++] = new File(argument);
		}
		catch(UnrecognizedOptionException e)
		{
			System.err.println(e.getMessage());
			CommonOptions.printUsage(toolName, options, "{file1 [file2] [file3] ...} | DICOMDIR }");
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
		catch(ParseException e)
		{
			// oops - something went wrong:
			System.err.println(e.getMessage());
			CommonOptions.printUsage(toolName, options, "{file1 [file2] [file3] ...} | DICOMDIR}");
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
	}

}
