/*
 * Writes two small MR files into a temporary directory and runs the anonymising worker on that
 * directory with fixed replacement values. It then reads one output back, checks the new name, ID
 * and birth date, and searches its raw bytes for the old identifiers.
 */
package com.velsavia.apps.dicom;

import com.velsavia.apps.convert.DicomTestFiles;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomTag;
import com.velsavia.imagetree.Patient;
import com.velsavia.platform.ExitCode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Anonymise job: the worker that the program creates rewrites each DICOM file of a directory
 * into Anonymised/ with the given name, ID and birth date, and no trace of the patient's name.
 */
class AnonymiseTest
{
	@TempDir
	File dir;

	@Test
	void rewritesFilesWithoutThePatientName() throws Exception
	{
		DicomTestFiles.writeMr(this.dir, "DOE^JANE", "ID42", 1);
		DicomTestFiles.writeMr(this.dir, "DOE^JANE", "ID42", 2);
		// The null frame and false run the worker without a window.
		AnonymiseWorker worker = new AnonymiseWorker(new String[]{this.dir.getPath()},
			"Anonymous", "Anonymous ID", Patient.epoch, true,
			"Anonymous address", "Anonymous ID", true,
			"Anonymous", "Anonymous address", "Anonymous institution", "Anonymous address",
			"Anonymous department", "Anon Station", "000-000-000-000",
			(AnonymiseFrame) null, false);
		// doInBackground is called directly, so the whole run happens on the test thread before
		// the checks.
		assertEquals(ExitCode.NORMAL, worker.doInBackground());

		File anonymised = new File(new File(this.dir, "Anonymised"), "mr1.dcm");
		assertTrue(anonymised.exists());
		assertTrue(new File(new File(this.dir, "Anonymised"), "mr2.dcm").exists());
		DicomObject read = new DicomObject(anonymised);
		assertEquals("Anonymous", read.getElement(DicomTag.PATIENT_NAME).getStringValue().trim());
		assertEquals("Anonymous ID", read.getElement(DicomTag.PATIENT_ID).getStringValue().trim());
		// The birth date is compared in its DICOM date form.
		assertEquals(com.velsavia.dicom.DicomDates.toDateString(Patient.epoch), read.getElement(DicomTag.PATIENT_BIRTH_DATE).getStringValue().trim());
		// ISO-8859-1 maps each byte to one char, so the old strings can be searched for anywhere
		// in the binary file.
		String bytes = new String(Files.readAllBytes(anonymised.toPath()), StandardCharsets.ISO_8859_1);
		assertFalse(bytes.contains("DOE^JANE"));
		assertFalse(bytes.contains("ID42"));
	}
}
