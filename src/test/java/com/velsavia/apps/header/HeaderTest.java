/*
 * Writes a small UNC image with a title, pixel size, general info and slice info into a temporary
 * directory, then runs the Header program on it through MainRunner and checks the printed text.
 * Good runs come first; then no arguments, an unknown option and a missing image must each exit
 * with its own ExitCode.
 */
package com.velsavia.apps.header;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.MainRunner;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Header program prints an image's header and information, and reports its errors.
 */
class HeaderTest
{
	@TempDir
	File dir;

	@Test
	void headerPrintsTheHeaderAndInformationAndRefusesBadInput() throws Exception
	{
		// The size array runs slices, rows, columns, which is why the output reads cols=4 rows=3
		// slices=2; the 24 zero pixels fill 2 x 3 x 4.
		UNCImage image = new UNCImage(UNCPixFormat.GREY, 3, new int[] {2, 3, 4});
		image.putPix(new short[24], false);
		image.setPixelXSize(0.5f);
		image.setTitle("phantom");
		image.putInfo("Coil", "head");
		image.putInfo("Echo", "first", 0, 1);
		image.write(new File(this.dir, "img").getPath());
		image.close();

		// The bare name "img" finds the file written above only because the run is given this.dir.
		MainRunner run = new MainRunner(this.dir, Header.class, "img");
		assertEquals(0, run.exitCode, run.output);
		assertTrue(run.output.contains("Title of img is: phantom"), run.output);
		assertTrue(run.output.contains("cols=4 rows=3 slices=2"), run.output);
		assertTrue(run.output.contains("Pixel size is: 0.5x"), run.output);

		run = new MainRunner(this.dir, Header.class, "-i", "img");
		assertTrue(run.output.contains("General info:") && run.output.contains("Coil: head"), run.output);
		run = new MainRunner(this.dir, Header.class, "-d", "img");
		assertTrue(run.output.contains("Slice 2 info:") && run.output.contains("Echo: first"), run.output);
		run = new MainRunner(this.dir, Header.class, "-n", "Coil", "img");
		// With -n the output is the value of the named info alone, so the trimmed text is exactly
		// "head".
		assertEquals("head", run.output.trim());

		run = new MainRunner(this.dir, Header.class);
		assertEquals(ExitCode.NOT_ENOUGH_ARGUMENTS.getCode(), run.exitCode, run.output);
		run = new MainRunner(this.dir, Header.class, "-z", "img");
		assertEquals(ExitCode.UNRECOGNIZED_ARGUMENT.getCode(), run.exitCode, run.output);
		run = new MainRunner(this.dir, Header.class, "missing");
		assertEquals(ExitCode.IMAGE_OPEN_ERROR.getCode(), run.exitCode, run.output);
		assertNotEquals(-1, run.output.indexOf("couldn't open image"));
	}
}
