/*
 * Builds a ParaVision-style folder tree by hand, with a reco parameter file and a big-endian 2dseq
 * pixel file of two 4 by 3 frames. It then opens it through BrukerImage and checks size, pixel
 * type, pixel size, per-frame scaling and the patient name taken from the path recorded in the
 * reco file. The reco file is then rewritten with a shorter recorded path, which must yield no
 * name or ID. Finally, passing the 2dseq file itself with FALSE must be refused.
 */
package com.velsavia.bruker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.PixelDataType;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads a Bruker ParaVision 2dseq image described by a reco file written by hand.
 */
class BrukerImageTest
{
	@TempDir
	File dir;

	@Test
	void readsA2dseqImageThroughItsRecoFile() throws Exception
	{
		// The patient folder name in this path matches the one recorded on the reco file's $$
		// line, from which the name is read.
		File pdata = new File(this.dir, "Doe.P1/3/pdata/1");
		pdata.mkdirs();
		File reco = new File(pdata, "reco");
		// RECO_size gives 4 columns and 3 rows, so the 24 stored values make two frames; offset
		// and slope are listed once per frame.
		String text = "##TITLE=Parameter List\n"
			+ "$$ /data/Doe.P1/3/pdata/1/reco\n"
			+ "##$RECO_size=( 2 )\n4 3\n"
			+ "##$RECO_globex=( 2 )\n0 1\n"
			+ "##$RECO_wordtype=_16BIT_SGN_INT\n"
			+ "##$RECO_byte_order=bigEndian\n"
			+ "##$RECO_fov=( 2 )\n2 1.5\n"
			+ "##$RECO_map_offset=( 2 )\n10 0\n"
			+ "##$RECO_map_slope=( 2 )\n2 4\n"
			+ "##END=\n";
		Files.write(reco.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		// 2 bytes per value times 24 values, 12 per frame.
		ByteBuffer data = ByteBuffer.allocate(2 * 24).order(ByteOrder.BIG_ENDIAN);
		for (int i = 0; i < 12; i++)
			data.putShort((short) (10 + 2 * i)); // frame 0: (v - 10) / 2 = i
		for (int i = 0; i < 12; i++)
			data.putShort((short) (4 * i));      // frame 1: v / 4 = i
		Files.write(new File(pdata, "2dseq").toPath(), data.array());

		BrukerImage image = new BrukerImage(reco, Boolean.TRUE);
		assertEquals(4, image.getNCols());
		assertEquals(3, image.getNRows());
		assertEquals(2, image.getNFrames());
		assertEquals(PixelDataType.INT, image.getPixelDataType());
		// A field of view of 2 over 4 columns is 0.5 per pixel, reported as 5.0, so the size comes
		// out ten times the fov unit.
		assertEquals(5.0f, image.getPixelXSize(), 1e-6f, "FOV 2 cm over 4 columns");
		assertEquals("Doe", image.getPatientName());
		int[] expected = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
		assertArrayEquals(expected, (int[]) image.getSlice(0));
		assertArrayEquals(expected, (int[]) image.getSlice(1));
		// Frame 1 maps to time index 1.
		assertEquals(1, image.getSliceTimeIndex(1));
		// a recorded path too short to hold a patient folder gives no name or ID
		Files.write(reco.toPath(), text.replace("/data/Doe.P1/3/", "/").getBytes(StandardCharsets.US_ASCII));
		BrukerImage shortPath = new BrukerImage(reco, Boolean.TRUE);
		assertNull(shortPath.getPatientName());
		assertNull(shortPath.getPatientID());

		// Opening the pixel file instead of the reco file, with FALSE, must throw rather than
		// return an image.
		assertThrows(InvalidImageException.class, () -> new BrukerImage(new File(pdata, "2dseq"), Boolean.FALSE));
	}
}
