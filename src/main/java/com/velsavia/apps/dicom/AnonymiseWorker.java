/*
 * Background worker that writes an anonymised copy of every file reachable from the given paths,
 * recursing into directories. The constructor stores the replacement values and checks each
 * non-null one by building a DicomElement for its tag. A BadVRException becomes an
 * InvalidArgumentException, and only after all checks pass does the worker register with the owner
 * frame. doInBackground first counts files to size a progress monitor when there is an owner, then
 * walks the tree with anonymiseTree, which carries a running count through the recursion. Per-file
 * failures are absorbed so the walk continues.
 */
package com.velsavia.apps.dicom;

import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomException2;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.BadVRException;
import com.velsavia.dicom.ExplicitDicomObject;
import com.velsavia.dicom.ImplicitDicomObject;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.swing.ProgressMonitor;

class AnonymiseWorker extends MonitorWorker
{
	// other static final fields

	final static String ANONYMISE_PATH = "/com/velsavia/apps/dicom/Anonymise";
	/**
	 * Each output file goes into this sub-directory of its source file's parent and keeps the
	 * original file name.
	 */
	final static String ANONYMISED_DIR = "Anonymised"; // anonymised files are output to this sub-directory

	private final String[] files;
	private final String anonPatientName;
	private final String anonPatientId;
	private final Date anonDateOfBirth;
	private final boolean dateOfBirthFlag;
	private final String anonAddress;
	private final String insurancePlanId;
	private final boolean retainFlag;
	private final String physicianName;
	private final String physicianAddress;
	private final String institutionName;
	private final String institutionAddress;
	private final String departmentName;
	private final String stationName;
	private final String telephoneNumber;
	/**
	 * May be null, as in text mode. Every use in this class is guarded, and with no owner there is
	 * no progress monitor and no frame messages.
	 */
	private final AnonymiseFrame owner;
	private final boolean verbose;

	/**
	 * Constructor for anonymise worker.
	 */
	AnonymiseWorker(String[] files,
					final String anonPatientName,
					final String anonPatientId,
					final Date anonDateOfBirth,
					final boolean dateOfBirthFlag,
					final String anonAddress,
					final String insurancePlanId,
					final boolean retainFlag,
					final String physicianName,
					final String physicianAddress,
					final String institutionName,
					final String institutionAddress,
					final String departmentName,
					final String stationName,
					final String telephoneNumber,
					final AnonymiseFrame owner,
					final boolean verbose)
		throws InvalidArgumentException
	{
		super(owner);
		this.files = files;
		this.anonPatientName = anonPatientName;
		this.anonPatientId = anonPatientId;
		this.anonDateOfBirth = anonDateOfBirth;
		this.dateOfBirthFlag = dateOfBirthFlag;
		this.anonAddress = anonAddress;
		this.insurancePlanId = insurancePlanId;
		this.retainFlag = retainFlag;
		this.physicianName = physicianName;
		this.physicianAddress = physicianAddress;
		this.institutionName = institutionName;
		this.institutionAddress = institutionAddress;
		this.departmentName = departmentName;
		this.stationName = stationName;
		this.telephoneNumber = telephoneNumber;
		this.owner = owner;
		this.verbose = verbose;

		// check the inputs
		if (anonPatientName != null)
		{
			try
			{
				// The element is built only to see whether it throws and is then discarded.
				// Example: a name the patientName tag rejects stops construction with "invalid
				// anonymised patient name: ...".
				new DicomElement(DicomTag.patientName, anonPatientName);
			}
			catch (BadVRException e)
			{
				throw new InvalidArgumentException("invalid anonymised patient name: " + e.getMessage());
			}
		}

		if (anonPatientId != null)
		{
			try
			{
				new DicomElement(DicomTag.patientId, anonPatientId);
			}
			catch (BadVRException e)
			{
				throw new InvalidArgumentException("invalid anonymised patient ID: " + e.getMessage());
			}
		}

		if (anonAddress != null)
		{
			try
			{
				new DicomElement(DicomTag.patientAddress, anonAddress);
			}
			catch (BadVRException e)
			{
				throw new InvalidArgumentException("invalid anonymised patient address: " + e.getMessage());
			}
		}

		if (insurancePlanId != null)
		{
			try
			{
				new DicomElement(DicomTag.insurancePlanIdentification, insurancePlanId);
			}
			catch (BadVRException e)
			{
				throw new InvalidArgumentException("invalid anonymised patient insurance plan ID: " +
					e.getMessage());
			}
		}

		if (physicianName != null)
		{
			try
			{
				new DicomElement(DicomTag.referringPhysicianName, physicianName);
			}
			catch (BadVRException e)
			{
				throw new InvalidArgumentException("invalid anonymised anonymised physician name: " +
					e.getMessage());
			}
		}

		if (physicianAddress != null)
		{
			try
			{
				new DicomElement(DicomTag.referringPhysicianAddress, physicianAddress);
			}
			catch (BadVRException e)
			{
				throw new InvalidArgumentException("invalid anonymised anonymised physician address: " +
					e.getMessage());
			}
		}

		if (institutionName != null)
		{
			try
			{
				new DicomElement(DicomTag.institutionName, institutionName);
			}
			catch (BadVRException e)
			{
				throw new InvalidArgumentException("invalid anonymised anonymised institution name: " +
					e.getMessage());
			}
		}

		if (institutionAddress != null)
		{
			try
			{
				new DicomElement(DicomTag.institutionAddress, institutionAddress);
			}
			catch (BadVRException e)
			{
				throw new InvalidArgumentException("invalid anonymised anonymised institution address: " +
					e.getMessage());
			}
		}

		if (departmentName != null)
		{
			try
			{
				new DicomElement(DicomTag.institutionalDepartmentName, departmentName);
			}
			catch (BadVRException e)
			{
				throw new InvalidArgumentException("invalid anonymised department name: " + e.getMessage());
			}
		}

		if (stationName != null)
		{
			try
			{
				new DicomElement(DicomTag.stationName, stationName);
			}
			catch (BadVRException e)
			{
				throw new InvalidArgumentException("invalid anonymised station name: " + e.getMessage());
			}
		}

		if (telephoneNumber != null)
		{
			try
			{
				new DicomElement(DicomTag.patientTelephoneNumbers, telephoneNumber);
			}
			catch (BadVRException e)
			{
				throw new InvalidArgumentException("invalid anonymised telephone number: " + e.getMessage());
			}
		}

		// register this worker with the owner frame
		if (owner != null)
			owner.addActionWorker(this);
	} // constructor


	@Override
	public ExitCode doInBackground()
	{
		Thread.currentThread().setPriority(4);

		// we need to count all the files for the progress bar
		if (this.owner != null)
		{
			// The tree is walked once here just to count, giving a monitor range of 1 to the
			// total. Example: one directory of 3 files plus one single file gives 4.
			int fileCount = this.countAllFiles(this.files);
			this.monitor = new ProgressMonitor(this.owner, "Anonymising ...",
				"Processed 0 files", 1, fileCount);
		}

		ExitCode exitCode;
		try
		{
			// The running count starts at zero and is carried across arguments, so the progress
			// numbers keep rising from one path to the next.
			int numAnonymised = 0;
			for (String file : files)
				numAnonymised = this.anonymiseTree(new File(file), numAnonymised);

			exitCode = ExitCode.NORMAL;
		}
		catch (CancelledException e)
		{
			exitCode = ExitCode.CANCELLED_BY_USER;
		}
		catch (IOException e)
		{
			exitCode = ExitCode.IO_ERROR;
			this.errorMessage = e.getMessage();
		}
		catch (OutOfMemoryError outOfMemoryError)
		{
			exitCode = ExitCode.OUT_OF_MEMORY;
			this.errorMessage = "not enough memory";
		}

		return exitCode;
	} // doInBackground

	@Override
	public void done()
	{
		if (this.owner != null)
		{
			this.owner.removeActionWorker(this);
			// The completion status is set first, and any error message then replaces it.
			this.owner.showStatus("anonymisation complete");
		}
		super.done();
		if (this.errorMessage != null)
		{
			if (this.owner != null)
			{
				this.owner.showStatus(this.errorMessage);
				this.owner.showError(this.errorMessage);
			}
		}
	} // done()

	private int anonymiseTree(File file, int numAnonymised)
		throws CancelledException, IOException
	{
		if (file.isDirectory())
		{
			// Directories are only recursed into. listFiles returns null for an unreadable
			// directory, which is then skipped.
			File[] childFiles = file.listFiles();
			if (childFiles != null)
			{
				for (File childFile : childFiles)
				{
					numAnonymised = this.anonymiseTree(childFile, numAnonymised);
				}
			}
		}
		else
		{ // not a directory - try to anonymise it
			// Every non-directory is counted, including files that later fail, so the count
			// follows the same rule as countFiles and stays within the monitor range.
			numAnonymised++;
			try
			{
				if (this.verbose)
					System.out.print(Anonymise.APP_NAME + ": file " + file + ": ");
				// Called once per file with the running count, before the file is read.
				this.checkCancelled("Processed " + numAnonymised + " files",
					numAnonymised);

				DicomObject dicomObject = null;
				try
				{
					// read the DICOM object
					dicomObject = new ImplicitDicomObject(file);
				}
				catch (DicomException e)
				{
					// not an implicit VR DICOM object, maybe it's an explicit VR one?
					dicomObject = new ExplicitDicomObject(file);
				}
				// we were able to read the DICOM object - let's anonymise it
				File anonymisedDir = new File(file.getParentFile(), ANONYMISED_DIR);
				anonymisedDir.mkdir();
				File anonFile = new File(anonymisedDir, file.getName());
				// Canonical paths are compared so that two paths naming the same file still match.
				// The IOException only skips this file, because the catch below absorbs it.
				if (anonFile.getCanonicalPath().compareTo(file.getCanonicalPath()) == 0)
					throw new IOException("cannot overwrite DICOM files");
				dicomObject.anonymise(
					this.anonPatientName,
					this.anonPatientId,
					this.anonDateOfBirth,
					this.dateOfBirthFlag,
					this.anonAddress,
					this.insurancePlanId,
					this.retainFlag,
					this.physicianName,
					this.physicianAddress,
					this.institutionName,
					this.institutionAddress,
					this.departmentName,
					this.stationName,
					this.telephoneNumber);
				anonFile.getParentFile().mkdirs();
				// The stream is closed in the finally even when write throws, and the exception
				// still reaches the IOException catch below.
				FileOutputStream anonStream = new FileOutputStream(anonFile);
				try
				{
					dicomObject.write(anonStream);
				}
				finally
				{
					anonStream.close();
				}
				if (this.verbose)
					System.out.println("anonymised.");
				if (this.owner != null)
					this.owner.showStatus("anonymised " + file.getName());

			}
			catch (IOException e)
			{
				// could not read, check or write the file
				if (this.verbose)
					System.out.println("could not be anonymised: " + e.getMessage() + ".");
			}
			catch (DicomException2 e)
			{
				// could not read it as a DICOM file
				if (this.verbose)
					System.out.println("could not be anonymised: " + e.getMessage() + ".");
			}
		}

		return numAnonymised;
	} // anonymiseTree()

	private int countAllFiles(String[] files)
	{
		// Sums countFiles over each argument to give the progress monitor's maximum.
		int fileCount = 0;
		for (String file : files)
			fileCount += this.countFiles(new File(file));

		return fileCount;
	} // countAllFiles()

	// recursive method to count files
	private int countFiles(File file)
	{
		// Counts non-directory entries recursively and treats an unlistable directory as empty,
		// the same rule anonymiseTree applies.
		int fileCount = 0;
		if (file.isDirectory())
		{
			File[] childFiles = file.listFiles();
			if (childFiles != null)
			{
				for (File childFile : childFiles)
				{
					fileCount += this.countFiles(childFile);
				}
			}
		}
		else
		{ // not a directory
			fileCount++;
		}

		return fileCount;
	} // countFiles()
} // class AnonymiseWorker
