/*
 * Command-line entry point for anonymising DICOM files. It either opens an AnonymiseFrame and
 * waits for it to quit, or, in text mode, parses the options and runs an AnonymiseWorker on the
 * named files and directories. All the work happens inside the private constructor, which ends the
 * process with System.exit on every path, so main only builds the object. The field defaults are
 * used for every value the command line does not override.
 */
package com.velsavia.apps.dicom;

import com.velsavia.apps.convert.DicomSend;
import com.velsavia.dicom.DicomObject;
import com.velsavia.imagetree.Patient;
import com.velsavia.imagetree.Series;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.InvalidArgumentException;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * An application for anonymising DICOM files.
 * <p>
 * The anonymised DICOM files are written to an "Anonymised" sub-directory
 * of the directory containing each original DICOM file.
 */
public class Anonymise
{
	// other static final fields

	static final String APP_NAME = "Anonymise";
	private static final String VENDOR_NAME = "ScanWorks";
	static final String RESOURCE_PATH = "/com/velsavia/apps/dicom/" + APP_NAME;

	// Command line options
	// general options

	public static final Option patientNameOption = (Option) DicomObject.nameOption.clone();
	public static final Option patientIdOption = (Option) DicomObject.idOption.clone();
	public static final Option dateOfBirthOption = (Option) DicomObject.dobOption.clone();

	// Other private static final fields

	private static final Options options;
	// static initialiser
	static
	{
		// the command line options
		options = new Options();
		Anonymise.options.addOption(com.velsavia.util.CommonOptions.HELP);
		Anonymise.options.addOption(com.velsavia.util.CommonOptions.VERBOSE);

		Anonymise.patientNameOption.setDescription("Specify the anonymised patient name. Default: \"Anonymous\".");
		Anonymise.options.addOption(Anonymise.patientNameOption);

		Anonymise.patientIdOption.setDescription("Specify the anonymised patient ID. Default: \"Anonymous ID\".");
		Anonymise.options.addOption(Anonymise.patientIdOption);

		// The help text shows Series.epoch formatted with DicomSend.dateFormat, the same format
		// used to parse a date given on the command line.
		Anonymise.dateOfBirthOption.setDescription("Specify the anonymised patient date-of-birth. Default: " +
			DicomSend.dateFormat.format(Series.epoch) + ".");
		Anonymise.options.addOption(Anonymise.dateOfBirthOption);
	} // static initializer

	/**
	 * Main entry-point for this application.
	 *
	 * @param args Command-line arguments.
	 */
	public static void main(final String args[])
	{
		// The constructor runs the whole application and exits the JVM itself.
		Anonymise anonymise = new Anonymise(args);
	} // main()

	// private fields

	private String[] files = null;
	/**
	 * Text-mode values. Only the name, ID and date of birth can be changed from the command line;
	 * the rest reach the worker as written here.
	 */
	private String anonPatientName = "Anonymous";
	private String anonPatientId = "Anonymous ID";
	private Date anonDateOfBirth = Patient.epoch;
	private String anonAddress = "Anonymous address";
	private String insurancePlanId = "Anonymous ID";
	private String physicianName = "Anonymous";
	private String physicianAddress = "Anonymous address";
	private String institutionName = "Anonymous institution";
	private String institutionAddress = "Anonymous address";
	private String departmentName = "Anonymous department";
	private String stationName = "Anon Station";
	private String telephoneNumber = "000-000-000-000";
	private boolean verbose = false;

	/**
	 * The constructor.
	 *
	 * @param args the command-line arguments.
	 */
	private Anonymise(String[] args)
	{
		boolean guiMode = false;
		Startup.init(Anonymise.APP_NAME);
		// Example: -DTextMode=true or -DTextMode=yes selects text mode, while an unset property or
		// exactly "false" selects the GUI.
		if (System.getProperty("TextMode") != null && System.getProperty("TextMode").compareTo("false") != 0)
			guiMode = false;
		else
			guiMode = true;

		if (guiMode)
		{ // running in GUI mode
			AnonymiseFrame dialog = new AnonymiseFrame();
			dialog.setVisible(true);

			// hang around while the dialog does its job ...
			while (!dialog.quitMe)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ie)
				{
				}
			} // while (!dialog.quitMe)

		}
		else
		{
			// running in text mode

			this.parseOptions(args);

			try
			{
				// Text mode passes true for both boolean flags and a null frame. The worker then
				// creates no progress monitor, and errors are printed here instead of shown in a
				// window.
				AnonymiseWorker worker = new AnonymiseWorker(this.files,
					anonPatientName, anonPatientId, anonDateOfBirth, true,
					anonAddress,
					insurancePlanId, true,
					physicianName, physicianAddress,
					institutionName, institutionAddress,
					departmentName,
					stationName,
					telephoneNumber,
					(AnonymiseFrame) null,
					verbose);
				worker.execute();

				try
				{
					// get() blocks until the worker finishes. Its ExitCode becomes the process
					// exit status, with any errorMessage printed to stderr first.
					ExitCode exitCode = worker.get();
					if (worker.errorMessage != null)
						System.err.println(APP_NAME + ": ERROR: " + worker.errorMessage + ".");
					System.exit(exitCode.getCode());
				}
				catch (InterruptedException e)
				{
					System.exit(ExitCode.CANCELLED_BY_USER.getCode());
				}
				catch (CancellationException e)
				{
					System.exit(ExitCode.CANCELLED_BY_USER.getCode());
				}
				catch (ExecutionException e)
				{
					// ExecutionException means doInBackground threw something it did not map to an
					// ExitCode, so the stack trace is printed before exiting with INTERNAL_ERROR.
					System.err.println(APP_NAME + ": ERROR: " + e.getMessage() + ".");
					e.printStackTrace();
					System.exit(ExitCode.INTERNAL_ERROR.getCode());
				}
			}
			catch (InvalidArgumentException e)
			{
				// Raised by the worker constructor when one of the anonymised values is rejected.
				System.err.println(APP_NAME + ": " + e.getMessage() + ".");
				System.exit(ExitCode.INVALID_ARGUMENT.getCode());
			}

		} // running in text mode

		System.exit(ExitCode.NORMAL.getCode());
	} // constructor

	private void parseOptions(String[] args)
	{
		// Fills the option fields and files from args. It exits the process directly on help, a
		// bad date, no files or a parse error, so on return files holds at least one path.
		CommandLineParser parser = new GnuParser();

		try
		{
			CommandLine line = parser.parse(Anonymise.options, args);

			if (line.hasOption(com.velsavia.util.CommonOptions.HELP.getOpt()))
			{
				Anonymise.printUsage();
				System.exit(ExitCode.HELP_REQUESTED.getCode());
			}

			if (line.hasOption(com.velsavia.util.CommonOptions.VERBOSE.getOpt()))
				this.verbose = true;

			if (line.hasOption(Anonymise.patientNameOption.getOpt()))
				this.anonPatientName = line.getOptionValue(Anonymise.patientNameOption.getOpt());

			if (line.hasOption(Anonymise.patientIdOption.getOpt()))
				this.anonPatientId =
					line.getOptionValue(Anonymise.patientIdOption.getOpt());

			if (line.hasOption(Anonymise.dateOfBirthOption.getOpt()))
			{
				String dobStr = line.getOptionValue(Anonymise.dateOfBirthOption.getOpt());
				try
				{
					// A date that DicomSend.dateFormat cannot parse exits with INVALID_ARGUMENT
					// instead of keeping the default.
					this.anonDateOfBirth = DicomSend.dateFormat.parse(dobStr);
				}
				catch (ParseException pe)
				{
					System.err.println(Anonymise.APP_NAME + ": invalid date-of-birth: " + pe.getMessage() + ".");
					System.exit(ExitCode.INVALID_ARGUMENT.getCode());
				}
			}

			// Arguments left after the options are the files or directories to anonymise.
			this.files = line.getArgs();
			if (this.files == null || this.files.length < 1)
			{
				System.err.println(Anonymise.APP_NAME + ": no files to anonymise.");
				Anonymise.printUsage();
				System.exit(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode());
			}

		}
		catch (UnrecognizedOptionException e)
		{
			// UnrecognizedOptionException extends the commons-cli ParseException, so it must be
			// caught first. Only this case prints the usage text.
			System.err.println(e.getMessage());
			Anonymise.printUsage();
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		}
		catch (org.apache.commons.cli.ParseException e)
		{
			System.err.println(e.getMessage());
			System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
		} // try ... catch

	} // parseOptions()

	static void printUsage()
	{
		CommonOptions.printUsage(Anonymise.APP_NAME, Anonymise.options, "file1 [file2 file3 ...]");
	} // printUsage()

} // class Anonymise
