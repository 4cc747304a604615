package com.velsavia.apps.msiconvert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.MainRunner;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MSIConverter run as its user runs it (it has no licence check): a NIfTI image converted to the
 * default UNC format, and a missing input refused.
 */
class MSIConverterTest
{
	@TempDir
	Path dir;

	@Test
	void msiConverterConvertsANiftiImageToUnc() throws Exception
	{
		String input = this.dir.resolve("in.nii").toString();
		NIFTIImage image = new NIFTIImage(input, (short)4, (short)3, (short)2, (short)1, ANZPixFormat.getFormat(
			com.velsavia.multisliceimage.PixelDataType.SHORT));
		short[] slice = new short[12];
		for (int i = 0; i < 12; i++)
			slice[i] = (short)(i * 3);
		image.putSlice(slice, 1);
		image.setPixelXSize(1.0f);
		image.setPixelYSize(1.0f);
		image.setPixelZSize(2.0f);
		image.close();

		MainRunner run = new MainRunner(this.dir.toFile(), MSIConverter.class, "-v", input, "out");
		assertEquals(0, run.exitCode, run.output);
		MultiSliceImage output = MultiSliceImage.getInstance(this.dir.resolve("out").toString());
		assertEquals(UNCImage.class, output.getClass());
		assertEquals(2, output.getTotalNSlices());
		assertEquals(33, ((short[])output.getSlice(1))[11]);

		run = new MainRunner(this.dir.toFile(), MSIConverter.class, "missing", "out2");
		assertNotEquals(0, run.exitCode, run.output);
	}
}
