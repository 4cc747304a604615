/*
 * Converts one multi-slice image file into another image format, or into a DICOM file-meta stream.
 * The static block registers the command-line options and loads the list of output classes. The
 * constructor then fills in each class's common name by reflection and picks the output class from
 * the OutputType property, defaulting to UNCImage. Next, parseArguments opens the input image and
 * stores the output name and DICOM fields. Finally the image is written and the input image is
 * closed. Most failures print to stderr and call System.exit with a specific ExitCode, so nothing
 * after a failure runs.
 */
package com.velsavia.apps.msiconvert;

import com.velsavia.dicom.DicomDates;
import com.velsavia.dicom.DicomFileMetaWriter;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.Modality;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.CancelledException;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.InvalidArgumentException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * A program intended for command-line use only that converts MultiSliceImages from one format to another.
 */
public class MSIConverter
{
	/**
	 * Main program entry point.
	 *
	 * @param argv the command-line arguments.
	 */
	public static void main(final String[] argv)
	{
		// All the work, including process exit, happens inside the constructor, so the instance is
		// never kept.
		new MSIConverter(argv);
	} // end main()

	/**
	 * Passed to Startup.init and used as the prefix of every diagnostic message.
	 */
	private static final String toolName = "MSIConverter";

	/**
	 * Not one of OUTPUT_COMMON_NAMES; the constructor matches it separately to choose
	 * DicomFileMetaWriter instead of a MultiSliceImage class.
	 */
	private static final String dicomTypeName = "DICOM";

	/**
	 * Command-line options.
	 */
	private static final Options options = new Options();

	/**
	 * All possible output classes.
	 */
	static final Class<?>[] OUTPUT_CLASSES;

	/**
	 * Common names of all possible output image types.
	 */
	static final String[] OUTPUT_COMMON_NAMES;

	/*
	 * Static initialisation.
	 */
	static
	{
		// This one option set is shared by parseArguments and printUsage. The DICOM options are
		// accepted for any output type but only read when writing DICOM.
		options.addOption(CommonOptions.HELP);
		options.addOption(CommonOptions.VERBOSE);
		// DICOM Output Options
		options.addOption(DicomObject.modalityOption);
		options.addOption(DicomObject.nameOption);
		options.addOption(DicomObject.idOption);
		options.addOption(DicomObject.dobOption);
		options.addOption(DicomObject.positionOption);
		options.addOption(DicomObject.scanPlaneOption);

		// get the classes for all the supported output images
		OUTPUT_CLASSES = MultiSliceImage.getClasses();
		// The entries stay null until the constructor's reflection loop fills them. printUsage is
		// only reached from parseArguments, which runs after that loop.
		OUTPUT_COMMON_NAMES = new String[OUTPUT_CLASSES.length];
	}  // static initialisation

	/**
	 * The input ImageFile.
	 */
	private MultiSliceImage inputImage = null;

	/**
	 * Input image file name.
	 */
	private String inputName;

	/**
	 * Output image file name.
	 */
	private String outputName = null;

	/**
	 * The verbose flag.
	 */
	private boolean verbose = false;

	/**
	 * The output modality.
	 */
	private Modality modality = null;

	/**
	 * The output patient name.
	 */
	private String patientName = null;

	/**
	 * The output patient id.
	 */
	private String patientId = null;

	/**
	 * The output patient date of birth.
	 */
	private Date patientBirthDate = null;

	/**
	 * The output patient position.
	 */
	private PatientPosition patientPosition = null;

	/**
	 * The output scan plane.
	 */
	private MostLikePlane scanPlane = null;

	/**
	 * All-arg constructor.
	 */
	private MSIConverter(final String[] argv)
	{
		// Runs before any reflection, property lookup or argument parsing.
		Startup.init(toolName);

		// get the common output image names
		for (int i = 0; i < OUTPUT_CLASSES.length; i++)
		{
			try
			{
				// Calls getCommonName with a null receiver, so each output class must supply it as
				// a public static no-argument method. If the call fails, the tool exits with
				// INTERNAL_ERROR before the arguments are looked at.
				OUTPUT_COMMON_NAMES[i] = (String)OUTPUT_CLASSES[i].getMethod("getCommonName")
					.invoke((Object)null);
			}
			catch (NoSuchMethodException e)
			{
				System.err.println(toolName + ": couldn't getSimpleName() for " + OUTPUT_CLASSES[i].getSimpleName() + ": no such method. Exiting.");
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
			catch (InvocationTargetException e)
			{
				System.err.println(toolName + ": couldn't getSimpleName() for " + OUTPUT_CLASSES[i].getSimpleName() + ": " +
					e.getMessage() + ". Exiting.");
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
			catch (IllegalAccessException e)
			{
				System.err.println(toolName + ": couldn't getSimpleName() " + OUTPUT_CLASSES[i].getSimpleName() + ": access violation. Exiting.");
				System.exit(ExitCode.INTERNAL_ERROR.getCode());
			}
		}

		// Used when the OutputType system property is not set.
		Class<?> outputClass = UNCImage.class;

		/* Determine the output class from the OutputType system property, if set.
		 */
		String outputTypeStr;
		if ((outputTypeStr = System.getProperty("OutputType")) != null)
		{
			boolean unrecognised = true;
			for (int i = 0; i < OUTPUT_CLASSES.length; i++)
			{
				// The match is exact and case-sensitive, and the first match wins. For example, if
				// OutputType equals OUTPUT_COMMON_NAMES[2], then OUTPUT_CLASSES[2] is chosen.
				if (outputTypeStr.compareTo(OUTPUT_COMMON_NAMES[i]) == 0)
				{
					outputClass = OUTPUT_CLASSES[i];
					unrecognised = false;
					break;
				}
			}
			// Checked after the loop, so "DICOM" always selects the DICOM writer, even if some
			// class had the same common name.
			if (outputTypeStr.compareTo(MSIConverter.dicomTypeName) == 0)
			{
				outputClass = DicomFileMetaWriter.class;
				unrecognised = false;
			}
			// Prints every valid value, ending with DICOM, and exits with INVALID_PROPERTY_VALUE
			// before the command line is parsed.
			if (unrecognised)
			{
				System.err.println("Unrecognised OutputType: " + outputTypeStr);
				System.err.print("Specify one of: ");
				for (String s : OUTPUT_COMMON_NAMES)
				{
					System.err.print(s + " ");
				}
				System.err.print(MSIConverter.dicomTypeName);
				System.err.println();
				System.exit(ExitCode.INVALID_PROPERTY_VALUE.getCode());
			}
		}

		// Must run before the write below, since it sets inputImage, outputName and all the DICOM
		// fields the writer reads.
		this.parseArguments(argv);  // parse the command-line; does not return on error

		if (this.verbose)
		{
			if (outputClass == DicomFileMetaWriter.class)
			{
				System.out.println(toolName + ": saving " + this.inputName + " as a " + MSIConverter.dicomTypeName + " File Meta image");
			}
			else
			{
				// A failure in the reflection here only drops the verbose message; the conversion
				// still goes ahead.
				try
				{
					System.out.println(toolName + ": saving " + this.inputName + " as a " +
						outputClass.getMethod("getCommonName").invoke((Object)null) +
						" image.");
				}
				catch (NoSuchMethodException e)
				{
				}
				catch (InvocationTargetException e)
				{
				}
				catch (IllegalAccessException e)
				{
				}
			}
		}

		MultiSliceImage outputImage;
		try
		{
			if (outputClass == DicomFileMetaWriter.class)
			{
				final DicomObject dicom;
				// Modality, patient and plane values are null unless their options were given on
				// the command line.
				dicom = new DicomObject(this.inputImage,
					null, // no parent GUI
					this.modality,
					this.patientName,
					this.patientId,
					this.patientBirthDate,
					this.patientPosition,
					this.scanPlane,
					null);
				// If the output file cannot be created, FileNotFoundException is raised, which is
				// an IOException and so exits with IO_ERROR below.
				DicomFileMetaWriter.write(new FileOutputStream(outputName), dicom);
			}
			else
			{
				// The image chooses the final file name, so the name printed comes from
				// getSuggestedFileName rather than outputName.
				outputImage = this.inputImage.write(outputName,
					outputClass);
				System.out.println("Wrote to " + outputImage.getSuggestedFileName());
				outputImage.close();
			}
		}
		catch (MultiSliceImageException e)
		{
			System.err.println(toolName + ": ERROR: " + e.getMessage() + ".");
			System.exit(ExitCode.IMAGE_CREATE_ERROR.getCode());
		}
		catch (InvalidImageException e)
		{
			System.err.println(toolName + ": ERROR: " + e.getMessage() + ".");
			e.printStackTrace();
			System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
		}
		catch (IOException e)
		{
			System.err.println(toolName + ": ERROR: " + e.getMessage() + ".");
			System.exit(ExitCode.IO_ERROR.getCode());
		}
		catch (InvalidArgumentException e)
		{
			System.err.println(toolName + ": ERROR: " + e.getMessage() + ".");
			System.exit(ExitCode.INVALID_ARGUMENT.getCode());
		}
		catch (CancelledException e)
		{
			System.err.println(toolName + ": ERROR: " + e.getMessage() + ".");
			System.exit(ExitCode.CANCELLED_BY_USER.getCode());
		}

		// close input image
		try
		{
			// Reached only after a successful write, because every catch above exits. Any failure
			// while closing exits with INTERNAL_ERROR.
			this.inputImage.close();
		}
		catch (MultiSliceImageException e)
		{
			System.err.println(toolName + ": ERROR: closing input image: " + e.getMessage() + ".");
			System.exit(ExitCode.INTERNAL_ERROR.getCode());
		}
		catch (InvalidImageException e)
		{
			System.err.println(toolName + ": ERROR: " + this.inputName + ": " + e.getMessage() + ".");
			System.exit(ExitCode.INTERNAL_ERROR.getCode());
		}
		catch (IOException e)
		{
			System.err.println(toolName + ": ERROR: " + this.inputName + ": " + e.getMessage() + ".");
			System.exit(ExitCode.INTERNAL_ERROR.getCode());
		}
	} // end constructor

	/**
	 * Parse the command-line arguments. Does not return on argument error.
	 *
	 * @param argv the command-line arguments.
	 */
	private void parseArguments(final String[] argv)
	{
		final CommandLineParser parser = new GnuParser();
		try
		{
			// Throws UnrecognizedOptionException or another ParseException, caught at the end of
			// this method.
			final CommandLine line = parser.parse(options, argv);

			// Help is handled first, so with -help the other options are never checked and no
			// image is opened.
			if (line.hasOption(CommonOptions.HELP.getOpt()))
			{
				printUsage();
				System.exit(ExitCode.HELP_REQUESTED.getCode());
			}

			if (line.hasOption(CommonOptions.VERBOSE.getOpt()))
			{
				this.verbose = true;
			}

			if (line.hasOption(DicomObject.modalityOption.getOpt()))
			{
				try
				{
					this.modality = Modality.fromName(line.getOptionValue(DicomObject.modalityOption.getOpt()));
				}
				catch (InvalidArgumentException e)
				{
					System.err.println(toolName + ": ERROR: invalid modality;");
					System.err.print(toolName + ": ERROR: must be one of ");
					for (Modality mod : Modality.getValues())
					{
						System.err.print("\"" + mod + "\" ");
					}
					System.err.println(".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (line.hasOption(DicomObject.nameOption.getOpt()))
			{
				this.patientName = line.getOptionValue(DicomObject.nameOption.getOpt());
			}

			if (line.hasOption(DicomObject.idOption.getOpt()))
			{
				this.patientId = line.getOptionValue(DicomObject.idOption.getOpt());
			}

			if (line.hasOption(DicomObject.dobOption.getOpt()))
			{
				// A null result means the text could not be parsed; the error message asks for the
				// yyyymmdd form.
				this.patientBirthDate = DicomDates.parse(line.getOptionValue(DicomObject.dobOption.getOpt()), null);
				if (this.patientBirthDate == null)
				{
					System.err.println(toolName + ": ERROR: invalid  patient date-of-birth;");
					System.err.println(toolName + ": ERROR: must be of the form: \"yyyymmdd\".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (line.hasOption(DicomObject.positionOption.getOpt()))
			{
				this.patientPosition = PatientPosition.fromName(line.getOptionValue(DicomObject.positionOption.getOpt()));
				// UNKNOWN is rejected as well as null, and it is left out of the list of valid
				// choices printed below.
				if (this.patientPosition == null ||
					this.patientPosition == PatientPosition.UNKNOWN)
				{
					System.err.println(toolName + ": ERROR: invalid patient position; ");
					System.err.print(toolName + ": ERROR: must be one of ");
					for (PatientPosition position : PatientPosition.copyValues())
					{
						if (position != PatientPosition.UNKNOWN)
						{
							System.err.print("\"" + position + "\" ");
						}
					}
					System.err.println(".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			if (line.hasOption(DicomObject.scanPlaneOption.getOpt()))
			{
				try
				{
					// getPlane reports unknown names by throwing InvalidArgumentException, not by
					// returning null; UNKNOWN is left out of the printed choices.
					this.scanPlane = MostLikePlane.getPlane(line.getOptionValue(DicomObject.scanPlaneOption.getOpt()));
				}
				catch (InvalidArgumentException e)
				{
					System.err.println(toolName + ": ERROR: invalid scan plane;");
					System.err.print(toolName + ": ERROR: must be one of ");
					for (MostLikePlane plane : MostLikePlane.values())
					{
						if (plane != MostLikePlane.UNKNOWN)
						{
							System.err.print("\"" + plane + "\" ");
						}
					}
					System.err.println(".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			/* Check that we have at least 2 non-optional arguments left: input and output images.
			 */
			final String[] args = line.getArgs();
			// Arguments after the second one are ignored; for example, "a b c" converts a into b.
			if (args == null || args.length < 2)
			{
				System.err.println(toolName + ": please specify two non-optional arguments.");
				printUsage();
				System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
			}

			try
			{
				// try to open the input image
				this.inputName = args[0];
				// Opened read-only with mode "r". A missing file exits with IMAGE_OPEN_ERROR.
				this.inputImage = MultiSliceImage.getInstance(this.inputName, "r");
			}
			catch (FileNotFoundException e)
			{
				System.err.println(toolName + ": ERROR: " + e.getMessage() + ".");
				System.exit(ExitCode.IMAGE_OPEN_ERROR.getCode());
			}

			// Not checked here; an unusable output name only shows up as a write error in the
			// constructor.
			this.outputName = args[1];

		}
		catch (UnrecognizedOptionException e)
		{
			// UnrecognizedOptionException is a subclass of ParseException, so it has to be caught
			// first. Only this case prints the usage message.
			System.err.println(e.getMessage());
			printUsage();
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
	} // end parseArguments method

	/**
	 * Print the usage message.
	 */
	static void printUsage()
	{
		/* Print the usage message.
		 */
		CommonOptions.printUsage(toolName,
			options,
			"inputImage outputImage");
		// Lists only the MultiSliceImage common names; the DICOM OutputType value is not shown
		// here.
		System.err.println("System properties:");
		for (String outputCommonName : OUTPUT_COMMON_NAMES)
		{
			System.err.println("  -DOutputType=" + outputCommonName + " creates " + outputCommonName + " format output images.");
		}
	} // end printUsage() method

}
