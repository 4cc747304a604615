/*
 * Runs an image-fitting program either from the command line or through a window. The constructor
 * initialises the platform and checks a license. In text mode it has parseArgs turn the arguments
 * into instance fields, then passes those fields to an ImageFitter and exits with the code it
 * returns. Otherwise it opens a FitterFrame and polls until the frame asks to quit. The Option
 * objects are built once in static blocks and registered in one shared Options set, which is used
 * both for parsing and for the help text. Both branches finish by calling System.exit with an
 * ExitCode value.
 */
package com.velsavia.apps.fitter;

import com.velsavia.license.License;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * The Fitter command-line program.
 */
public class Fitter
{
	/**
	 * The name of this application.
	 */
	final static String applicationName = "Fitter";

	/**
	 * Name of product for license purposes.
	 */
	private static final String licenseProductName = "JimTools";

	/**
	 * The independent (x) variable name.
	 */
	private String indepVarName = "x";

	/**
	 * Command-line options for a fit variable.
	 */
	private static final Option variable1Option;
	private static final Option variable2Option;
	private static final Option variable3Option;
	private static final Option variable4Option;
	private static final Option variable5Option;
	private static final Option variable6Option;
	private static final Option variable7Option;
	private static final Option variable8Option;
	static {
		// OptionBuilder keeps its settings in static state until create() is called, so each group
		// of calls must end with create() before the next group starts. The eight groups differ
		// only in names and description. The short name is the digit and the long name is q plus
		// the digit, so -1 and --q1 select the same option.
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets five values that are used to specify the first fit variable.");
		OptionBuilder.withArgName("var,min,max,guess,scale");
		OptionBuilder.withType("");
		OptionBuilder.withLongOpt("q1");
		variable1Option = OptionBuilder.create("1");
		
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets five values that are used to specify the second fit variable.");
		OptionBuilder.withArgName("var,min,max,guess,scale");
		OptionBuilder.withType("");
		OptionBuilder.withLongOpt("q2");
		variable2Option = OptionBuilder.create("2");
		
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets five values that are used to specify the third fit variable.");
		OptionBuilder.withArgName("var,min,max,guess,scale");
		OptionBuilder.withType("");
		OptionBuilder.withLongOpt("q3");
		variable3Option = OptionBuilder.create("3");
		
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets five values that are used to specify the fourth fit variable.");
		OptionBuilder.withArgName("var,min,max,guess,scale");
		OptionBuilder.withType("");
		OptionBuilder.withLongOpt("q4");
		variable4Option = OptionBuilder.create("4");
		
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets five values that are used to specify the fifth fit variable.");
		OptionBuilder.withArgName("var,min,max,guess,scale");
		OptionBuilder.withType("");
		OptionBuilder.withLongOpt("q5");
		variable5Option = OptionBuilder.create("5");
		
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets five values that are used to specify the sixth fit variable.");
		OptionBuilder.withArgName("var,min,max,guess,scale");
		OptionBuilder.withType("");
		OptionBuilder.withLongOpt("q6");
		variable6Option = OptionBuilder.create("6");
		
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets five values that are used to specify the seventh fit variable.");
		OptionBuilder.withArgName("var,min,max,guess,scale");
		OptionBuilder.withType("");
		OptionBuilder.withLongOpt("q7");
		variable7Option = OptionBuilder.create("7");
		
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets five values that are used to specify the eighth fit variable.");
		OptionBuilder.withArgName("var,min,max,guess,scale");
		OptionBuilder.withType("");
		OptionBuilder.withLongOpt("q8");
		variable8Option = OptionBuilder.create("8");
	}

	/**
	 * True if the output image should be written as floats, rather than the normal data type of the input image.
	 */
	private boolean forceFloat = false;

	/**
	 * Option definition to force float output.
	 */
	private static final Option forceFloatOption;
	static {
		// This option takes no value, so parseArgs sets forceFloat from its presence alone. It has
		// only the short name f, because withLongOpt is not called.
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("Forces the output to have floating-point pixel values, " +
			"regardless of the input image pixel data type.");
		OptionBuilder.withArgName("force-float");
		forceFloatOption = OptionBuilder.create("f");		
	}
	
	/**
	 * Verbose output option.
	 */
	private boolean verbose = false;

	/**
	 * Threshold value.
	 */
	private double threshold = Double.NEGATIVE_INFINITY;

	/**
	 * Independent variable name option.
	 */
	private static final Option indepVarNameOption;
	static {
		// The value replaces the default name x. It is passed to ImageFitter along with the
		// formula, which the help text says may use this name.
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets a different name <name> for the independent variable (default: x).");
		OptionBuilder.withArgName("name");
		OptionBuilder.withType("indep-var-name");
		indepVarNameOption = OptionBuilder.create("i");
	}
	
	/**
	 * An optional scaling factor for the x-values
	 */
	private double scaleFactor = 1.0;

	/**
	 * Scale factor option.
	 */
	private static final Option scaleFactorOption;
	static {
		// parseArgs reads the value with Double.parseDouble and exits with INVALID_ARGUMENT if it
		// fails to parse. Without the option the factor stays 1.0.
		OptionBuilder.hasArg(true);
		OptionBuilder.withDescription("Sets a scaling factor by which all the x-values are multiplied before fitting.");
		OptionBuilder.withArgName("factor");
		OptionBuilder.withType("scale-factor");
		scaleFactorOption = OptionBuilder.create("s");
	}
	
	/**
	 * Not used.
	 */
	private boolean charFlag = false;

	/**
	 * Contiguous flag option.
	 */
	private static final Option contiguousOption = (Option)CommonOptions.CONTIGUOUS.clone();
	
	/**
	 * The formula to use in the fitting.
	 */
	private String formula = null;
	
	/**
	 * The fit variables.
	 */
	private FitVariable[] fitVariables = null;
	
	/**
	 * The values of the independent variable. 
	 */
	private float[] indepVarValues = null;

	/**
	 * The output base name.
	 */
	private String outputBaseName = null;
	
	/**
	 * True if there is only a single image to process, but the independent variable
	 * values are contiguous in the image slices, rather than the slices being contiguous
	 * in the independent variable.
	 */
	private boolean contiguous = false;
	
	/**
	 * The input multi-slice images.
	 */
	private MultiSliceImage[] inputImages = null;

	/**
	 * Command-line options.
	 */
	private final static Options commandLineOptions;	
	static {
		// Static initializers run in textual order, and this block comes after every option
		// field's initializer, so each Option object already exists when it is registered here.
		commandLineOptions = new Options();
		commandLineOptions.addOption(CommonOptions.HELP);		
		commandLineOptions.addOption(CommonOptions.VERBOSE);		
		commandLineOptions.addOption(CommonOptions.THRESHOLD);		
		commandLineOptions.addOption(variable1Option);		
		commandLineOptions.addOption(variable2Option);		
		commandLineOptions.addOption(variable3Option);		
		commandLineOptions.addOption(variable4Option);		
		commandLineOptions.addOption(variable5Option);		
		commandLineOptions.addOption(variable6Option);		
		commandLineOptions.addOption(variable7Option);		
		commandLineOptions.addOption(variable8Option);		
		commandLineOptions.addOption(forceFloatOption);		
		commandLineOptions.addOption(indepVarNameOption);		
		commandLineOptions.addOption(scaleFactorOption);		
		// The description is set on the clone, so the shared CommonOptions.CONTIGUOUS object keeps
		// its own text.
		contiguousOption.setDescription("Specify that the independent " +
				"variable values are contiguous in the input image (as opposed" +
				" to the slices being contiguous) if a single input image is used.");
		commandLineOptions.addOption(contiguousOption);		
	}
	
	/**
	 * The main method.  Runs the command-line processor if the TextMode system
	 * property is set to something other than "false", otherwise runs the GUI.
	 *
	 * @param arguments the command-line arguments.
	 */
	public static void main(String[] arguments)
	{
		// All the work, including exiting the process, happens inside the constructor, so the
		// created object is never kept.
		new Fitter(arguments);  
	} // main method


	/**
	 * Constructor - creates and runs the fitter.
	 *
	 * @param arguments Command-line arguments.
	 */
	private Fitter(String[] arguments)
	{
		boolean textMode = false; // GUI is default

		Startup.init(applicationName);

		// Any value other than exactly "false" selects text mode, including an empty string or
		// "False". With the property unset, the GUI runs.
		String textModeProperty = System.getProperty("TextMode");
		if (textModeProperty != null &&  textModeProperty.compareTo("false") != 0)
			textMode = true;


		// The license is checked before either mode starts. A null result ends the process with
		// NO_LICENSE before any argument is read.
		if (License.obtain(Fitter.licenseProductName, Build.getMajorVersion())
				== null)
		{
			System.exit(ExitCode.NO_LICENSE.getCode());
		}

		if (textMode)
		{
			// parseArgs exits the process on every invalid input it detects, so when it returns
			// each field passed below has been set.
			this.parseArgs(arguments);
			ImageFitter imageFitter = null;
			try {
				imageFitter = new ImageFitter(
					this.formula, 
					this.fitVariables, 
					this.indepVarName,
					this.scaleFactor,
					this.indepVarValues,
					this.inputImages, 
					this.outputBaseName, 
					this.forceFloat, 
					this.contiguous, 
					this.threshold,
					this.verbose);
			}
			catch ( InvalidArgumentException e ) {
				// System.exit does not return, so imageFitter is non-null once execution gets past
				// this catch.
				System.err.println(Fitter.applicationName + ": ERROR: " + e.getMessage());
				System.exit(ExitCode.INVALID_ARGUMENT.getCode());
			}
			imageFitter.execute();		
			// The catch clauses map each exception from get() to an exit code. An interruption and
			// a cancellation both count as cancelled by the user, while an ExecutionException is
			// reported with its stack trace as an internal error.
			try {
				ExitCode result = imageFitter.get();
				// The message is printed whenever it is set, but the exit code still comes from
				// result, so a message never changes the exit status.
				if (imageFitter.errorMessage != null)
					System.err.println(Fitter.applicationName + ": ERROR: " + imageFitter.errorMessage + ".");
						
				System.exit(result.getCode());			
			}
			catch (InterruptedException e) {
				System.exit(ExitCode.CANCELLED_BY_USER.getCode());
			}
			catch (CancellationException e) {
				System.exit(ExitCode.CANCELLED_BY_USER.getCode());
			}
			catch (ExecutionException e) {
				System.err.println(Fitter.applicationName + ": ERROR: " + e.getMessage() + ".");
				e.printStackTrace();
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
		} // textMode
		else // GUI mode
		{

			// Set the default startup directory from the preferences.
			File dir = Util.getPreferredStartupDirectory();

			// The preferred directory is applied only if it still exists and is a directory;
			// otherwise the inherited user.dir is kept.
			if (dir != null && dir.exists() && dir.isDirectory())
				System.setProperty("user.dir", dir.getPath()); // change the working directory

			FitterFrame frame = new FitterFrame();
			frame.setVisible(true);
			// The frame signals that it is done only through its quitMe flag. This thread checks
			// the flag every 100 ms and ignores interruptions, so only quitMe ends the wait.
			while (!frame.quitMe)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{}
			}
		}
		// Only the GUI branch reaches this line, because every path through the text-mode branch
		// calls System.exit itself.
		System.exit(ExitCode.NORMAL.getCode());
	} // constructor	
	
    /**
     * Parse the command-line arguments.
     * <p>
     * If something is wrong, an error message is issued and the program exits.
     * </p>
     *
     * @param arguments the command-line arguments.
     */
    private void parseArgs(String[] arguments)
    {
    	// Fit variables are collected in the order of the option numbers 1 to 8, not in the order
    	// they appear on the command line. Skipping numbers is allowed: giving only -1 and -3
    	// yields two variables.
    	List<FitVariable> fitVariablesList = new LinkedList<FitVariable>();
        // parse the command-line:
        CommandLineParser parser = new GnuParser();
        try
        {
        	// Everything that is not a registered option is left for line.getArgs() below, which
        	// returns the positional arguments in order.
        	CommandLine line = parser.parse(Fitter.commandLineOptions, arguments);

        	// help:
        	if (line.hasOption(CommonOptions.HELP.getOpt()))
        	{
        		// Help is checked first and exits before any other option or argument is
        		// validated.
        		printHelp();
        		System.exit(ExitCode.HELP_REQUESTED.getCode());
        	}

        	// verbose output:
        	if (line.hasOption(CommonOptions.VERBOSE.getOpt()))
        		this.verbose = true;

			// force float:
			if (line.hasOption(Fitter.forceFloatOption.getOpt()))
				this.forceFloat = true;

        	// threshold:
        	if (line.hasOption(CommonOptions.THRESHOLD.getOpt()))
        	{
        		try
        		{
        			// Any string that Double.parseDouble accepts is allowed, including Infinity
        			// and NaN. When the option is absent, the default negative infinity stays.
        			this.threshold = Double.parseDouble(line.getOptionValue(CommonOptions.THRESHOLD.getOpt()));
        		}
        		catch (NumberFormatException e)
        		{
        			System.err.println(Fitter.applicationName + ": ERROR: bad threshold value.");
        			System.exit(ExitCode.INVALID_ARGUMENT.getCode());
        		}
        	}

        	// scale factor
        	if (line.hasOption(Fitter.scaleFactorOption.getOpt()))
        	{
        		try
        		{
        			this.scaleFactor = Double.parseDouble(line.getOptionValue(Fitter.scaleFactorOption.getOpt()));
        		}
        		catch (NumberFormatException e)
        		{
        			System.err.println(Fitter.applicationName + ": ERROR: bad independent variable value scaling factor.");
        			System.exit(ExitCode.INVALID_ARGUMENT.getCode());
        		}
        	}

        	// independent variable name
        	if (line.hasOption(Fitter.indepVarNameOption.getOpt()))
        		this.indepVarName = line.getOptionValue(Fitter.indepVarNameOption.getOpt());
        	
        	// contiguous if a single input image:
        	if (line.hasOption(Fitter.contiguousOption.getOpt())) 
        	{
        		this.contiguous = true;
        	}
         
        	// variable 1:
	    	try {
	        	if (line.hasOption(Fitter.variable1Option.getOpt()))
	        		fitVariablesList.add(new FitVariable(line.getOptionValue(Fitter.variable1Option.getOpt())));

	        	// variable 2:
	        	if (line.hasOption(Fitter.variable2Option.getOpt()))
	        		fitVariablesList.add(new FitVariable(line.getOptionValue(Fitter.variable2Option.getOpt())));

	        	// variable 3:
	        	if (line.hasOption(Fitter.variable3Option.getOpt()))
	        		fitVariablesList.add(new FitVariable(line.getOptionValue(Fitter.variable3Option.getOpt())));

	        	// variable 4:
	        	if (line.hasOption(Fitter.variable4Option.getOpt()))
	        		fitVariablesList.add(new FitVariable(line.getOptionValue(Fitter.variable4Option.getOpt())));

	        	// variable 5:
	        	if (line.hasOption(Fitter.variable5Option.getOpt()))
	        		fitVariablesList.add(new FitVariable(line.getOptionValue(Fitter.variable5Option.getOpt())));
	        	
	        	// variable 6:
	        	if (line.hasOption(Fitter.variable6Option.getOpt()))
	        		fitVariablesList.add(new FitVariable(line.getOptionValue(Fitter.variable6Option.getOpt())));
	        	
	        	// variable 7:
	        	if (line.hasOption(Fitter.variable7Option.getOpt()))
	        		fitVariablesList.add(new FitVariable(line.getOptionValue(Fitter.variable7Option.getOpt())));
	        	
	        	// variable 8:
	        	if (line.hasOption(Fitter.variable8Option.getOpt()))
	        		fitVariablesList.add(new FitVariable(line.getOptionValue(Fitter.variable8Option.getOpt())));
	        	
        	} catch (IOException e) {
        		// The first FitVariable constructor that throws an IOException ends the program,
        		// so any later variable options are not examined.
        		System.err.println(Fitter.applicationName + ": ERROR parsing variable specification: " + e.getMessage());
        		System.exit(ExitCode.INVALID_ARGUMENT.getCode());
        	}
        	

        	String[] args = line.getArgs();

        	// Four positional arguments is the minimum, in this order: the formula, the
        	// comma-separated independent values, the output base name and at least one input
        	// image.
        	if (args == null || args.length < 4)
        	{
        		System.err.println(Fitter.applicationName + ": please specify at least four non-optional arguments.");
        		Fitter.printHelp();
        		System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
        	}
        	
        	// the formula
        	this.formula = args[0];
        	
        	// get the independent variable values
        	List<Double> indepValues = new LinkedList<Double>();
        	// StreamTokenizer parses numbers by default, and commas are made whitespace here. So
        	// "0,0.5,1" yields the three numbers 0, 0.5 and 1, and spaces also separate values.
        	StreamTokenizer st = new StreamTokenizer(new StringReader(args[1]));
        	st.whitespaceChars(',',',');
        	try {
				while (st.nextToken() != StreamTokenizer.TT_EOF) {
					// Any token that is not a number ends the program, for example the word "a" in
					// "1,a". StreamTokenizer does not read exponents, so "1e3" gives the number 1
					// and then the word "e3", which fails here.
					if (st.ttype != StreamTokenizer.TT_NUMBER) {
		        		System.err.println(Fitter.applicationName + ": ERROR: invalid independent variable value: " + st.sval);
		        		System.exit(ExitCode.INVALID_ARGUMENT.getCode());
					}
					indepValues.add(st.nval);
				}
			} catch (IOException e) {
        		System.err.println(Fitter.applicationName + ": ERROR reading variable values: " + e.getMessage());
        		System.exit(ExitCode.INVALID_ARGUMENT.getCode());
			}
        	// Values are parsed as doubles and stored as floats, so any precision beyond float is
        	// dropped at this point.
        	this.indepVarValues = new float[indepValues.size()];
        	for (int v = 0; v < indepValues.size(); v++)
        		this.indepVarValues[v] = indepValues.get(v).floatValue();

        	// get the output image base name
        	this.outputBaseName = args[2];
        	
        	// get the input images
        	int nInputImages = args.length - 3;
        	// Either one image holds all the slices, or there is one image per independent value.
        	// With "0,1,2", three images pass this check and two images fail it.
        	if (nInputImages != 1 && nInputImages != indepValues.size()) {
         		System.err.println(Fitter.applicationName + ": ERROR: number of input images (" + 
         				nInputImages + ") does not mach the number of independent variable values (" + 
         				indepValues.size() + ")");
        		System.exit(ExitCode.INVALID_ARGUMENT.getCode());
        	}
        	
        	// check for ill-conditioning
        	if (fitVariablesList.size() < 1) {
        		System.err.println(Fitter.applicationName + ": ERROR: no fit variables (use option -q)."); 
         		printHelp();
        		System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
        	}
        	// With several images there must be at least as many images as fit variables, so three
        	// variables with two images exits here. A single input image is not checked against
        	// the variable count.
        	if (fitVariablesList.size() > nInputImages  && nInputImages != 1) {
        		System.err.println(Fitter.applicationName + ": ERROR: not enough input images (ill-condtioned).");	
        		System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
        	}
        	
        	// The list is copied in the same order, so fitVariables[0] comes from the
        	// lowest-numbered variable option that was given.
        	this.fitVariables = new FitVariable[fitVariablesList.size()];
        	for (int v = 0; v < fitVariablesList.size(); v++)
        		this.fitVariables[v] = fitVariablesList.get(v); 
        	this.inputImages = new MultiSliceImage[nInputImages];
        	for (int v = 0; v < nInputImages; v++)
        		try {
        			// inputImages[v] comes from positional argument 3 + v, so the images keep the
        			// order in which they were listed.
        			this.inputImages[v] = MultiSliceImage.getInstance(args[3 + v]);
				} catch (MultiSliceImageException e) {
		       		System.err.println(Fitter.applicationName + ": ERROR opening input file " +
		       				args[3 + v] + ": " + e.getMessage());
		       		System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
				} catch (IOException e) {
		       		System.err.println(Fitter.applicationName + ": ERROR opening input file " +
		       				args[3 + v] + ": " + e.getMessage());
		       		System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
				}
        	
        	int nExpectedVarValues = -1;
        	if (nInputImages > 1) {
        		nExpectedVarValues = nInputImages;
        	}
        	else {
        		nExpectedVarValues = this.indepVarValues.length; // if single input image, slices must be contiguous. 
				try {
					// With a single image, the total slice count must divide evenly by the number
					// of independent values. For example, 30 slices with 5 values gives 6 slices
					// per value, while 32 slices exits here.
					if ((this.inputImages[0].getTotalNSlices() % nExpectedVarValues) != 0) {
						System.err.println(Fitter.applicationName + ": ERROR: total number of slices (" + 
								this.inputImages[0].getTotalNSlices() + 
								") is not a multiple of the number of independent variable values (" + 
								nExpectedVarValues + ")");
						System.exit(ExitCode.INVALID_ARGUMENT.getCode());
					}
				} catch (InvalidImageException e) {
					System.err.println(Fitter.applicationName + ": ERROR: " + e.getMessage());		
					System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
				}
        	}
        	if (indepValues.size() != nExpectedVarValues) {
        		System.err.println(Fitter.applicationName + ": ERROR: number of independent variable values (" + 
        				indepValues.size() + ") does not match the number expected (" + nExpectedVarValues + ").");
        		System.exit(ExitCode.INVALID_ARGUMENT.getCode());
        	}
        }
        catch (UnrecognizedOptionException e)
        {
            // UnrecognizedOptionException is a subclass of ParseException, so it has to be caught
            // first. Both handlers print the parser's message and the usage, then exit with
            // UNRECOGNIZED_ARGUMENT.
            System.err.println(e.getMessage());
            Fitter.printHelp();
            System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
        }
        catch (ParseException e)
        {
            System.err.println(e.getMessage());
            Fitter.printHelp();
            System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
        }
    } // parseArgs()

    /**
     * Prints a help message.
     */
    static void printHelp()
    {
        // This uses the same Options set that parseArgs parses, so every registered option appears
        // in the usage text. The printed lines that follow describe the positional arguments,
        // which the Options set does not cover.
        CommonOptions.printUsage(Fitter.applicationName, Fitter.commandLineOptions,
                "formula x1,x2,...,xn outputBaseName [inputImage | inputImage1,inputImage2,..,inputImageN]");
        System.out.println("The comma-separated list of independent variable values (x1,x2,...,xn) must be equal");
        System.out.println("in length to the number of input images (for multiple input images).");
        System.out.println("The formula can use the built-in functions, the built-in constants pi");
        System.out.println("and e, the fit variable names that you provide, and the independent variable name."); 
        System.out.println("For each of of the fit variables set with -q1 .. q8, the min, max, guess and scale");
        System.out.println("values are may or may not be present on the comma-separated list.");
    }
}
