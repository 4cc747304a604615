/*
 * Builds a three-slice grey image with patient and geometry details and converts it with
 * DicomObject. It writes the result through FileMeta in explicit VR little endian, reads it back
 * with ExplicitDicomObject, and compares each field and slice. A second test checks that each of
 * the six slices of a four-dimensional image gets an orientation and a z position.
 */
package com.velsavia.dicom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An image converted to a DICOM object by the suite's own writer, saved as a DICOM file with
 * file meta information and read back as the image model reads DICOM.
 */
class ImageToDicomTest
{
	@TempDir
	Path dir;

	@Test
	void anImageIsWrittenAsDicomAndReadBack()
		throws Exception
	{
		int nx = 6;
		int ny = 4;
		int nz = 3;
		UNCImage image = new UNCImage(UNCPixFormat.GREY, 3, new int[] {nz, ny, nx});
		// Each pixel is s*1000 + i*7, so slices and pixels all differ; slice 2, pixel 3 is 2021,
		// and the largest value, 2161, still fits in a short.
		short[][] slices = new short[nz][nx * ny];
		for (int s = 0; s < nz; s++)
		{
			for (int i = 0; i < nx * ny; i++)
				slices[s][i] = (short)(s * 1000 + i * 7);
			image.putSlice(slices[s], s);
		}
		image.setModality(Modality.MAGNETIC_RESONANCE);
		image.setPatientName("Doe^John");
		image.setPatientID("P42");
		// GregorianCalendar counts months from zero, so 4 is May; the expected value below is
		// built the same way so both sides agree.
		image.setPatientDoB(new GregorianCalendar(1950, 4, 6).getTime());
		image.setPatientPosition(PatientPosition.HFS);
		image.setPixelXSize(0.8f);
		image.setPixelYSize(0.6f);

		DicomObject dicom = new DicomObject(image, null, null, null, null, null, null, MostLikePlane.AXIAL, null);
		File f = this.dir.resolve("image.dcm").toFile();
		FileMeta.write(new FileOutputStream(f), dicom, Uid.EXPLICIT_VR_LITTLE_ENDIAN, null);

		ExplicitDicomObject back = new ExplicitDicomObject(f);
		assertEquals(Modality.MAGNETIC_RESONANCE, back.getModality());
		assertEquals("Doe^John", back.getPatientName());
		assertEquals("P42", back.getPatientID());
		assertEquals(new GregorianCalendar(1950, 4, 6).getTime(), back.getPatientDoB());
		assertEquals(PatientPosition.HFS, back.getPatientPosition());
		assertEquals(nx, back.getNCols());
		assertEquals(ny, back.getNRows());
		assertEquals(nz, back.getNSlices());
		assertEquals(0.8f, back.getPixelXSize(), 1e-6f);
		for (int s = 0; s < nz; s++)
			assertArrayEquals(slices[s], (short[])back.getSlice(s), "slice " + s);
	}

	@Test
	void everySliceOfEveryFrameTakesTheGivenPlane()
		throws Exception
	{
		// Dimensions run slowest first: 2 frames of 3 slices of 4 rows by 6 columns, which is the
		// 144 pixels of the zero array below.
		UNCImage image = new UNCImage(UNCPixFormat.GREY, 4, new int[] {2, 3, 4, 6});
		image.putPix(new short[144]);
		image.setModality(Modality.MAGNETIC_RESONANCE);
		image.setPixelZSize(2.0f);

		DicomObject dicom = new DicomObject(image, null, null, "Doe^John", "P42", null, PatientPosition.HFS,
											MostLikePlane.AXIAL, null);
		for (int s = 0; s < 6; s++)
		{
			assertNotNull(dicom.getImageOrientationPatient(s), "slice " + s);
			// Positions repeat per frame: with 2 mm slices, slice s sits at 2*(s%3 - 1), so slices
			// 0 to 2, and again 3 to 5, give -2, 0 and 2 mm.
			assertEquals(2.0f * (s % 3 - 1), dicom.getImagePositionPatient(s)[2], 1e-5f, "slice " + s);
		}
	}
}
