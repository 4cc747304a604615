/*
 * Builds the inputs of the DICOM conversion and network tests. writeMr writes a 4 x 4 unsigned
 * 16-bit MR slice whose instance number sets its file name, its instance UID, its default z
 * position and its pixel values. The other methods find a free loopback port, look for a tool on
 * the PATH, and run or start external dcmtk processes with their output sent to a log file. start
 * returns only once the server's port accepts a connection.
 */
package com.velsavia.apps.convert;

import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.FileMeta;
import com.velsavia.dicom.Uid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Makes the small DICOM files and the peers that the network and conversion tests use.
 */
public final class DicomTestFiles
{
	public static final String STUDY_UID = "1.2.826.4308531.99.1";
	public static final String SERIES_UID = "1.2.826.4308531.99.1.1";

	private DicomTestFiles()
	{
	}

	/**
	 * Writes a 4 x 4 MR slice with the project's own DICOM writer.
	 */
	public static File writeMr(File dir, String patientName, String patientId, int instance) throws Exception
	{
		// z defaults to the instance number and the temporal index to 0, so successive instances
		// stack one slice apart with no Temporal Position Index.
		return writeMr(dir, patientName, patientId, instance, instance, 0);
	}

	/**
	 * Writes a 4 x 4 MR slice at a z position, with a Temporal Position Index unless it is 0.
	 */
	public static File writeMr(File dir, String patientName, String patientId, int instance, float z,
		int temporalIndex) throws Exception
	{
		DicomObject o = new DicomObject();
		o.insertElement(new DicomElement(DicomTag.SPECIFIC_CHARACTER_SET, "ISO_IR 100"));
		o.insertElement(new DicomElement(DicomTag.SOP_CLASS_UID, Uid.MR_STORAGE));
		// Each instance gets its own SOP instance UID derived from the series UID, while every
		// file shares the study and series UIDs.
		o.insertElement(new DicomElement(DicomTag.SOP_INSTANCE_UID, Uid.of(SERIES_UID + "." + instance, "test")));
		o.insertElement(new DicomElement(DicomTag.STUDY_DATE, "20200102"));
		o.insertElement(new DicomElement(DicomTag.STUDY_TIME, "101500"));
		o.insertElement(new DicomElement(DicomTag.MODALITY, "MR"));
		o.insertElement(new DicomElement(DicomTag.PATIENT_NAME, patientName));
		o.insertElement(new DicomElement(DicomTag.PATIENT_ID, patientId));
		o.insertElement(new DicomElement(DicomTag.PATIENT_BIRTH_DATE, "19700101"));
		o.insertElement(new DicomElement(DicomTag.PATIENT_SEX, "O"));
		o.insertElement(new DicomElement(DicomTag.STUDY_INSTANCE_UID, Uid.of(STUDY_UID, "test")));
		o.insertElement(new DicomElement(DicomTag.SERIES_INSTANCE_UID, Uid.of(SERIES_UID, "test")));
		o.insertElement(new DicomElement(DicomTag.SERIES_NUMBER, "1"));
		o.insertElement(new DicomElement(DicomTag.INSTANCE_NUMBER, Integer.toString(instance)));
		o.insertElement(new DicomElement(DicomTag.IMAGE_POSITION_PATIENT, new float[]{0f, 0f, z}));
		if (temporalIndex > 0)
			o.insertElement(new DicomElement(DicomTag.TEMPORAL_POSITION_INDEX, temporalIndex));
		// Row direction x and column direction y make z the slice normal, so the z of Image
		// Position Patient orders the slices.
		o.insertElement(new DicomElement(DicomTag.IMAGE_ORIENTATION_PATIENT, new float[]{1f, 0f, 0f, 0f, 1f, 0f}));
		o.insertElement(new DicomElement(DicomTag.SAMPLES_PER_PIXEL, 1));
		o.insertElement(new DicomElement(DicomTag.PHOTOMETRIC_INTERPRETATION, "MONOCHROME2"));
		o.insertElement(new DicomElement(DicomTag.ROWS, 4));
		o.insertElement(new DicomElement(DicomTag.COLUMNS, 4));
		o.insertElement(new DicomElement(DicomTag.PIXEL_SPACING, new float[]{1f, 1f}));
		o.insertElement(new DicomElement(DicomTag.SLICE_THICKNESS, 1f));
		o.insertElement(new DicomElement(DicomTag.BITS_ALLOCATED, 16));
		o.insertElement(new DicomElement(DicomTag.BITS_STORED, 16));
		o.insertElement(new DicomElement(DicomTag.HIGH_BIT, 15));
		// 16 bits allocated and stored, high bit 15 and pixel representation 0 declare unsigned
		// 16-bit samples.
		o.insertElement(new DicomElement(DicomTag.PIXEL_REPRESENTATION, 0));
		short[] pixels = new short[16];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = (short) (i * 10 + instance);
		o.insertElement(new DicomElement(DicomTag.PIXEL_DATA, pixels));
		// The name depends only on the instance, so writing the same instance twice in one
		// directory replaces the earlier file.
		File file = new File(dir, "mr" + instance + ".dcm");
		FileMeta.write(new FileOutputStream(file), o, Uid.EXPLICIT_VR_LITTLE_ENDIAN, null);
		return file;
	}

	/**
	 * Finds a free port on the loopback address.
	 */
	public static int freePort() throws IOException
	{
		// Binding port 0 lets the system choose a free port; the socket is closed on return, so
		// the port is handed back unbound.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/**
	 * Tells whether a dcmtk tool is installed.
	 */
	public static boolean hasTool(String tool)
	{
		// A tool counts as installed when an executable file of that name lies in any PATH
		// directory.
		for (String dir : System.getenv("PATH").split(File.pathSeparator))
			if (new File(dir, tool).canExecute())
				return true;
		return false;
	}

	/**
	 * Runs a dcmtk tool to its end.
	 *
	 * @return its exit code.
	 */
	public static int run(File log, String... command) throws Exception
	{
		ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
		pb.redirectOutput(log);
		Process p = pb.start();
		// A process still running after 60 seconds is killed and reported as exit code -1.
		if (!p.waitFor(60, TimeUnit.SECONDS))
		{
			p.destroyForcibly();
			return -1;
		}
		return p.exitValue();
	}

	/**
	 * Starts a dcmtk server and waits until its port is open.
	 */
	public static Process start(File log, int port, String... command) throws Exception
	{
		List<String> args = new ArrayList<>(Arrays.asList(command));
		Process p = new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(log).start();
		// Up to 100 attempts 100 ms apart give the server about 10 seconds; each probe socket is
		// closed at once by try-with-resources.
		for (int i = 0; i < 100; i++)
		{
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", port))
			{
				return p;
			}
			catch (IOException e)
			{
				Thread.sleep(100);
			}
		}
		// If the port never opens, the process is killed before the exception, so no server is
		// left running.
		p.destroyForcibly();
		throw new IOException("peer did not start: " + args);
	}
}
