package com.velsavia.apps.jim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.util.InvalidArgumentException;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The display of a slice: the contrast window maps pixel values to grey levels, inversion reverses
 * them, and a segmentation mask is shown and then burnt into the pixels.
 */
class ImageSliceTest
{
	/** A row of four unsigned-byte pixels, the second slice of a two-slice array. */
	private static ImageSlice slice(final byte[] pixels) throws Exception
	{
		return ImageSlice.create(pixels, PixelDataType.UBYTE, ColourMapping.MONOCHROME2, 4, 1, 4,
								 ComplexMode.MAGNITUDE);
	}

	/** The grey level of a pixel of the displayed slice. */
	private static int grey(final ImageSlice s, final int x) throws Exception
	{
		final BufferedImage image = s.getImage(false, ComplexMode.MAGNITUDE);
		return image.getRGB(x, 0) & 0xFF;
	}

	@Test
	void windowMapsValuesToGrey() throws Exception
	{
		final byte[] pixels = {9, 9, 9, 9, 0, 50, (byte) 100, (byte) 200};
		final ImageSlice s = slice(pixels);
		// window 50..150: below is black, above is white, the centre is mid-grey
		s.setWindow(100.0, 100.0, false);
		assertEquals(0, grey(s, 0));
		assertEquals(255, grey(s, 3));
		final int mid = grey(s, 2);
		assertTrue(mid > 0 && mid < 255, "centre of the window is grey: " + mid);
		assertTrue(grey(s, 1) <= mid);
		// a narrower window around 100 makes 50 black
		s.setWindow(100.0, 20.0, false);
		assertEquals(0, grey(s, 1));
		// inverted: white below, black above
		s.setWindow(100.0, 100.0, true);
		assertEquals(255, grey(s, 0));
		assertEquals(0, grey(s, 3));
		// no colour mapping: shown in the default greyscale
		s.setColourMapping(null);
		assertEquals(255, grey(s, 0));
		assertEquals(0, grey(s, 3));
	}

	@Test
	void maskIsShownThenBurntIntoThePixels() throws Exception
	{
		final byte[] pixels = {9, 9, 9, 9, 10, 20, 30, 40};
		final ImageSlice s = slice(pixels);
		s.setWindow(25.0, 30.0, false);
		s.setMask(new boolean[]{true, false, true, false});
		// shown only: the pixels are unchanged
		assertEquals(20, pixels[5]);
		s.applyMask();
		// burnt in: the masked-out pixels of this slice are zero, the other slice is untouched
		assertEquals(10, pixels[4]);
		assertEquals(0, pixels[5]);
		assertEquals(30, pixels[6]);
		assertEquals(0, pixels[7]);
		assertEquals(9, pixels[0]);
		assertThrows(InvalidArgumentException.class, () -> s.setMask(new boolean[3]));
	}

	@Test
	void cloneHasItsOwnPixelsAndAKeptRangeKeepsThePercentiles() throws Exception
	{
		final byte[] pixels = {9, 9, 9, 9, 0, 50, (byte) 100, (byte) 200};
		final ImageSlice s = slice(pixels);
		final ImageSlice c = (ImageSlice) s.clone();
		pixels[5] = 7;
		assertEquals(50.0, c.getValue(1, 0, ComplexMode.MAGNITUDE));
		// the values shrink at both ends: the histogram keeps 0..200 and the percentiles stay on it
		pixels[4] = 60;
		pixels[5] = 70;
		pixels[6] = 80;
		pixels[7] = 90;
		s.updateHistogram(ComplexMode.MAGNITUDE, true);
		assertEquals(0.0, s.histogram.getHistoMin());
		final double top = s.getPercentileValue(1.0);
		assertTrue(top > 80.0 && top <= 90.0, "top percentile " + top);
	}
}
