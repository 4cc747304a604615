package com.velsavia.apps.convert;

import com.velsavia.dicom.BadVRException;
import com.velsavia.dicom.DicomDates;
import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomException2;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.Modality;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.dicom.Uid;
import com.velsavia.dicom.net.DicomNode;
import com.velsavia.dicom.net.ServerAssociation;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.JTextAreaOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import javax.swing.JTextArea;

/**
 * A thread that sends one image to a remote DICOM node with a C-STORE. The image is a DICOM file,
 * sent as it stands apart from any patient details given, or another image, which is first made
 * into a DICOM object.
 */
class DicomSender extends Thread
{
	/**
	 * The object to send is fixed at construction; run() only sends it.
	 */
	private final DicomObject dicomObject;
	private final String description;
	private final DicomNode remoteNode;
	private final String localAeTitle;
	private final int timeout;
	private final PrintStream log;
	private final PrintStream err;

	/**
	 * The status of the C-STORE-RSP once the send has finished, or -1 if the send failed.
	 */
	int status = -1;

	/**
	 * Why the send failed, or null.
	 */
	String errorMessage = null;

	/**
	 * Prepares the send of an image file, as DicomSend does.
	 *
	 * @param imageFile    the image file.
	 * @param remoteNode   the node to send to.
	 * @param localAeTitle this node's AE title.
	 * @param timeout      the timeout in milliseconds.
	 * @param modality     the modality to set, or null.
	 * @param patientName  the patient name to set, or null.
	 * @param patientId    the patient ID to set, or null.
	 * @param dateOfBirth  the date of birth to set, or null.
	 * @param position     the patient position to set, or null.
	 * @param scanPlane    the scan plane of a non-DICOM image, or null.
	 * @param verbose      true to report progress on standard output.
	 * @throws InvalidArgumentException if the file is not an image that can be sent.
	 * @throws CancelledException       if the user cancelled a dialog asking for missing details.
	 */
	DicomSender(String imageFile, DicomNode remoteNode, String localAeTitle, int timeout,
				Modality modality, String patientName, String patientId, Date dateOfBirth,
				PatientPosition position, MostLikePlane scanPlane, boolean verbose)
		throws InvalidArgumentException, CancelledException
	{
		this.remoteNode = remoteNode;
		this.localAeTitle = localAeTitle;
		this.timeout = timeout;
		this.description = imageFile;
		// Progress is logged only when verbose; errors always go to standard error.
		this.log = verbose ? System.out : null;
		this.err = System.err;
		DicomObject object = null;
		try
		{
			// The file is tried as DICOM first. Either exception leaves object null, so the file
			// is then read as another image format.
			object = new DicomObject(new File(imageFile));
		}
		catch (DicomException2 e)
		{
			// not a DICOM file: made into a DICOM object below
		}
		catch (IOException e)
		{
			// not readable as DICOM: made into a DICOM object below
		}
		// For a DICOM file, only the details that are given replace its elements; the rest are
		// sent as they are.
		if (object != null)
		{
			try
			{
				if (modality != null)
					object.insertElement(new DicomElement(DicomTag.MODALITY, modality.toString()));
				if (patientName != null)
					object.insertElement(new DicomElement(DicomTag.PATIENT_NAME, patientName));
				if (patientId != null)
					object.insertElement(new DicomElement(DicomTag.PATIENT_ID, patientId));
				if (dateOfBirth != null)
					object.insertElement(new DicomElement(DicomTag.PATIENT_BIRTH_DATE, DicomDates.toDateString(dateOfBirth)));
				if (position != null)
					object.insertElement(new DicomElement(DicomTag.PATIENT_POSITION, position.toString()));
			}
			catch (BadVRException e)
			{
				// Rethrown with the same message as the exception type the constructor declares.
				throw new InvalidArgumentException(e.getMessage());
			}
		}
		else
		{
			MultiSliceImage image;
			try
			{
				// Any failure to open the file, of whatever type, is reported as an unrecognised
				// image.
				image = MultiSliceImage.getInstance(imageFile, "r");
			}
			catch (Exception e)
			{
				throw new InvalidArgumentException("not a recognised image: " + e.getMessage());
			}
			// A file send has no parent component for dialogs and no ROIs.
			object = toDicom(image, null, modality, patientName, patientId, dateOfBirth, position, scanPlane, null);
		}
		this.dicomObject = object;
	} // file constructor

	/**
	 * Prepares the send of a displayed image, as the DICOM send window does.
	 *
	 * @param image          the image.
	 * @param remoteNode     the node to send to.
	 * @param localAeTitle   this node's AE title.
	 * @param timeout        the timeout in milliseconds.
	 * @param logArea        the area in which to log, and the parent of any dialog.
	 * @param loggingEnabled true to log progress in the area; errors are always logged there.
	 * @param rois           the ROIs to store with the image, or null.
	 * @throws InvalidArgumentException if the image cannot be made into a DICOM object.
	 * @throws CancelledException       if the user cancelled a dialog asking for missing details.
	 */
	DicomSender(LoadableImage image, DicomNode remoteNode, String localAeTitle, int timeout,
				JTextArea logArea, boolean loggingEnabled, byte[] rois)
		throws InvalidArgumentException, CancelledException
	{
		this.remoteNode = remoteNode;
		this.localAeTitle = localAeTitle;
		this.timeout = timeout;
		this.description = image.getSuggestedFileName();
		// Autoflush makes each println appear in the area at once. Progress and errors share this
		// one stream.
		this.err = new PrintStream(new JTextAreaOutputStream(logArea), true);
		this.log = loggingEnabled ? this.err : null;
		// No details are given here, so whatever is missing is asked for in a dialog over the log
		// area.
		this.dicomObject = toDicom(image, logArea, null, null, null, null, null, null, rois);
	} // image constructor

	/**
	 * Makes a DICOM object of an image.
	 */
	private static DicomObject toDicom(LoadableImage image, java.awt.Component parent, Modality modality,
									   String name, String id, Date dob, PatientPosition position,
									   MostLikePlane plane, byte[] rois)
		throws InvalidArgumentException, CancelledException
	{
		try
		{
			return new DicomObject(image, parent, modality, name, id, dob, position, plane, rois);
		}
		catch (InvalidImageException e)
		{
			throw new InvalidArgumentException("cannot make a DICOM image: " + e.getMessage());
		}
	}

	/**
	 * Sends the image: opens an Association offering the image's SOP class, sends the C-STORE and
	 * releases.
	 */
	@Override
	public void run()
	{
		try
		{
			// The Association offers only this SOP class, so an object without the UID cannot be
			// sent.
			DicomElement sopClass = this.dicomObject.getElement(DicomTag.SOP_CLASS_UID);
			if (sopClass == null)
				throw new InvalidArgumentException("image has no SOP class UID");
			if (this.log != null)
				this.log.println("Sending " + this.description + " to " + this.remoteNode.getName() + " ...");
			ServerAssociation association = new ServerAssociation(this.remoteNode, this.timeout, this.localAeTitle,
				new Uid[]{sopClass.getUidValue()}, false, this.log);
			try
			{
				// Release is sent only after a completed store. Close always runs, even when store
				// or release throws.
				this.status = association.store(this.dicomObject);
				association.release();
			}
			finally
			{
				association.close();
			}
			// Besides success (0), the C-STORE warning statuses 0xB000, 0xB006 and 0xB007 count as
			// sent. Any other status becomes an error.
			if (this.status != 0 && this.status != 0xb000 && this.status != 0xb007 && this.status != 0xb006)
				this.errorMessage = "remote node returned status 0x" + Integer.toHexString(this.status);
		}
		catch (BadVRException e)
		{
			this.errorMessage = e.getMessage();
		}
		catch (DicomSocketException e)
		{
			this.errorMessage = e.getMessage();
		}
		catch (InvalidArgumentException e)
		{
			this.errorMessage = e.getMessage();
		}
		catch (IOException e)
		{
			// The message names the address and port that could not be reached.
			this.errorMessage = "cannot reach " + this.remoteNode.getAddress().getHostAddress() + ":" +
				this.remoteNode.getPort() + ": " + e.getMessage();
		}
		if (this.errorMessage != null)
		{
			// Whenever there is an error message, status ends as -1, including after a non-success
			// status from the remote node. That status then survives only in the message.
			this.status = -1;
			this.err.println(DicomSend.appName + ": ERROR: could not send image " + this.description + ": " +
				this.errorMessage + ".");
		}
	} // run()
} // class DicomSender
