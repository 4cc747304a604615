package com.velsavia.imagetree;

import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomException2;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomTag;
import com.velsavia.util.CancelledException;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Reads a DICOMDIR file and loads the images that its directory records refer to into an image
 * tree.
 */
public final class DicomDirReader
{
	/** Not instantiated. */
	private DicomDirReader()
	{
	}

	/**
	 * Reads a DICOMDIR and loads its referenced images into a tree.
	 * @param tree the root node onto which the images are loaded.
	 * @param dicomDir the DICOMDIR file.
	 * @param err the stream for messages about files that cannot be loaded, or null.
	 * @throws IOException if the DICOMDIR cannot be read or is not a DICOMDIR.
	 */
	public static void read(final DefaultMutableTreeNode tree, final File dicomDir, final PrintStream err)
					throws IOException
	{
		DicomObject directory;
		try
		{
			directory = new DicomObject(dicomDir);
		}
		catch (DicomException2 e)
		{
			throw new IOException(dicomDir.getPath() + ": cannot read DICOMDIR: " + e.getMessage(), e);
		}
		// (0004,1220) is the directory record sequence, (0004,1500) a record's referenced file ID
		DicomElement records = directory.getElement(DicomTag.directoryRecordSequence);
		if (records == null)
			throw new IOException(dicomDir.getPath() + " is not a DICOMDIR: it has no directory records");
		List<File> files = new ArrayList<File>();
		// Made absolute first so that a bare relative name such as "DICOMDIR" still has a parent
		// directory.
		File base = dicomDir.getAbsoluteFile().getParentFile();
		Object[] values = records.getValues();
		// A sequence element must hold exactly one value, the array of its item objects; any other
		// shape is rejected.
		if (values.length != 1 || !(values[0] instanceof DicomObject[]))
			throw new IOException(dicomDir.getPath() + " is not a DICOMDIR: its directory records are not a sequence");
		for (DicomObject record : (DicomObject[]) values[0])
		{
			DicomElement fileId = record.getElement(DicomTag.referencedFileId);
			// Records with no referenced file ID, such as patient, study and series records, add
			// no file.
			if (fileId != null)
				files.add(DicomDirReader.referencedFile(base, fileId));
		}
		try
		{
			// A null worker means no progress is shown; messages about unloadable files are
			// enabled only when there is a stream to write them to.
			ImageCompiler.loadFiles(tree, files.toArray(new File[0]), null, err, err != null);
		}
		catch (CancelledException e)
		{ // there is no worker to cancel the loading
			// CancelledException is turned into an IOException to keep this method's declared
			// exceptions.
			throw new IOException("reading of DICOMDIR cancelled", e);
		}
	}

	/**
	 * Makes the file that a referenced file ID names: its components, separated by
	 * backslashes or given as values, under the DICOMDIR's directory.
	 * @param base the directory of the DICOMDIR.
	 * @param fileId the referenced file ID element.
	 * @return the file.
	 */
	private static File referencedFile(final File base, final DicomElement fileId)
	{
		Object[] values = fileId.getValues();
		List<String> parts = new ArrayList<String>();
		// Example: one value "IMAGES\SER1\IM0001", or the three values "IMAGES", "SER1", "IM0001",
		// both give base/IMAGES/SER1/IM0001. The regex "\\\\" matches one literal backslash.
		if (values != null && values.length > 0)
			for (Object value : values)
				for (String part : value.toString().split("\\\\"))
					parts.add(part.trim());
		else
			for (String part : fileId.getStringValue().split("\\\\"))
				parts.add(part.trim());
		File file = base;
		for (String part : parts)
			if (!part.isEmpty())
				file = new File(file, part);
		return file;
	}
}
