package com.velsavia.apps.msiconvert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.velsavia.dicom.ExplicitDicomObject;
import com.velsavia.dicom.Modality;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.MainRunner;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;

import java.io.File;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MSIConverter run as its user runs it (it has no licence check): a NIfTI image converted to the
 * default UNC format, and a missing input refused; a UNC image written as DICOM in a given plane.
 */
class MSIConverterTest
{
	@TempDir
	Path dir;

	@Test
	void msiConverterConvertsANiftiImageToUnc() throws Exception
	{
		String input = this.dir.resolve("in.nii").toString();
		// The slice holds 12 pixels, a 4 x 3 matrix; the output is checked for 2 slices, so the
		// image is 4 x 3 x 2.
		NIFTIImage image = new NIFTIImage(input, (short)4, (short)3, (short)2, (short)1, ANZPixFormat.getFormat(
			com.velsavia.multisliceimage.PixelDataType.SHORT));
		short[] slice = new short[12];
		for (int i = 0; i < 12; i++)
			slice[i] = (short)(i * 3);
		// Only the second slice is filled. Its last pixel is 11 * 3 = 33, the value read back from
		// the UNC output.
		image.putSlice(slice, 1);
		image.setPixelXSize(1.0f);
		image.setPixelYSize(1.0f);
		image.setPixelZSize(2.0f);
		image.close();

		// The relative output name is read back from dir, so the run resolves relative names
		// against dir.
		MainRunner run = new MainRunner(this.dir.toFile(), MSIConverter.class, "-v", input, "out");
		assertEquals(0, run.exitCode, run.output);
		MultiSliceImage output = MultiSliceImage.getInstance(this.dir.resolve("out").toString());
		assertEquals(UNCImage.class, output.getClass());
		assertEquals(2, output.getTotalNSlices());
		assertEquals(33, ((short[])output.getSlice(1))[11]);

		// An input that does not exist must end the program with a non-zero exit code.
		run = new MainRunner(this.dir.toFile(), MSIConverter.class, "missing", "out2");
		assertNotEquals(0, run.exitCode, run.output);
	}

	@Test
	void dicomWrittenInAGivenPlaneHasItsOrientationAndAPositionPerSlice() throws Exception
	{
		String input = this.dir.resolve("in.unc").toString();
		// 72 pixels fill all 3 slices of 4 x 6.
		UNCImage image = new UNCImage(input, UNCPixFormat.GREY, 3, new int[] {3, 4, 6});
		image.putPix(new short[72]);
		image.setModality(Modality.MAGNETIC_RESONANCE);
		image.setPatientName("Doe^John");
		image.setPatientID("P42");
		image.setPatientDoB(new Date(0));
		image.setPatientPosition(PatientPosition.HFS);
		image.setPixelXSize(1.0f);
		image.setPixelYSize(1.0f);
		image.setPixelZSize(2.5f);
		image.close();

		File output = this.dir.resolve("out.dcm").toFile();
		// run in this process, as the output type is a system property (a successful run does not exit)
		System.setProperty("OutputType", "DICOM");
		try
		{
			MSIConverter.main(new String[] {"-l", "coronal", input, output.getPath()});
		}
		finally
		{
			// Cleared in finally so that no later test in this JVM inherits the DICOM output type,
			// even when the run throws.
			System.clearProperty("OutputType");
		}
		ExplicitDicomObject dicom = new ExplicitDicomObject(output);
		// coronal: rows along +x, columns along -z, slices 2.5 mm apart along +y about the centre
		for (int s = 0; s < 3; s++)
		{
			assertArrayEquals(new float[] {1, 0, 0}, dicom.getImageOrientationPatient(s)[0], "slice " + s);
			assertArrayEquals(new float[] {0, 0, -1}, dicom.getImageOrientationPatient(s)[1], "slice " + s);
			// The 3 slices are 2.5 mm apart and centred on the middle one, so y is -2.5, 0 and 2.5
			// for s = 0, 1 and 2.
			assertArrayEquals(new float[] {-2.5f, 2.5f * (s - 1), 1.5f}, dicom.getImagePositionPatient(s), 1e-5f, "slice " + s);
		}
	}
}
