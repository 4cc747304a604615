package com.velsavia.dicom;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes DICOM RLE Lossless pixel data (PS3.5 Annex G): each frame is a 64-byte header of segment
 * offsets and PackBits-coded segments, one for each byte of each sample, most significant byte first.
 */
final class PixelDecoder
{
	/**
	 * Not to be instantiated.
	 */
	private PixelDecoder()
	{
	}

	/**
	 * Decodes the frames of RLE pixel data, joined one after the other.
	 *
	 * @param bytes   the frames.
	 * @param w       the image width.
	 * @param h       the image height.
	 * @param nFrames the number of frames (the caller passes the number of slices).
	 * @param bits    the bits allocated to a sample, 8 or 16.
	 * @return the samples, pixel by pixel: a byte[] for 8 bits, a short[] for 16.
	 * @throws UnsupportedEncodingException if the data are not valid RLE.
	 */
	static Object decode(byte[] bytes, int w, int h, int nFrames, int bits)
		throws UnsupportedEncodingException
	{
		if (bits != 8 && bits != 16)
			throw new UnsupportedEncodingException("RLE pixel data of " + bits + " bits are not supported");
		int bytesPerSample = bits / 8;
		int nPixels = w * h;
		ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		byte[][] frameSegments = null;
		int samplesPerPixel = 0;
		byte[] out8 = null;
		short[] out16 = null;
		int frameStart = 0;
		for (int frame = 0; frame < nFrames; frame++)
		{
			// Each frame header is 64 little-endian bytes: a segment count and up to 15 offsets.
			if (frameStart + 64 > bytes.length)
				throw new UnsupportedEncodingException("RLE data end before frame " + frame);
			int nSegments = header.getInt(frameStart);
			// There is one segment per byte of each sample. For 16-bit RGB: 3 samples × 2 = 6
			// segments.
			if (nSegments < 1 || nSegments > 15 || nSegments % bytesPerSample != 0)
				throw new UnsupportedEncodingException("invalid RLE segment count: " + nSegments);
			// Sizes the output from the first frame's sample count.
			if (frame == 0)
			{
				samplesPerPixel = nSegments / bytesPerSample;
				if (bits == 8)
					out8 = new byte[nFrames * nPixels * samplesPerPixel];
				else
					out16 = new short[nFrames * nPixels * samplesPerPixel];
			}
			frameSegments = new byte[nSegments][];
			int end = 0;
			for (int s = 0; s < nSegments; s++)
			{
				// Segment offsets are relative to the start of the frame.
				int start = frameStart + header.getInt(frameStart + 4 + 4 * s);
				frameSegments[s] = new byte[nPixels];
				try
				{
					end = unpack(bytes, start, frameSegments[s]);
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					throw new UnsupportedEncodingException("RLE segment " + s + " of frame " + frame + " is truncated");
				}
			}
			for (int p = 0; p < nPixels; p++)
			{
				for (int c = 0; c < samplesPerPixel; c++)
				{
					// Samples are interleaved per pixel. With 4 pixels and 3 samples, frame 1,
					// pixel 2, sample 0 lands at (4+2)×3+0 = 18.
					int index = (frame * nPixels + p) * samplesPerPixel + c;
					if (bits == 8)
						out8[index] = frameSegments[c][p];
					else
						out16[index] = (short)(((frameSegments[2 * c][p] & 0xff) << 8) | (frameSegments[2 * c + 1][p] & 0xff));
				}
			}
			// The next frame starts after the last segment decoded, rounded up to an even index.
			frameStart = end + (end % 2); // segments are padded to an even length
		}
		return (bits == 8) ? (Object)out8 : (Object)out16;
	}

	/**
	 * Decodes one PackBits segment.
	 *
	 * @param in    the data.
	 * @param start the index of the segment.
	 * @param out   the bytes to fill.
	 * @return the index after the last byte used.
	 * @throws UnsupportedEncodingException if the data end before the segment is full.
	 */
	private static int unpack(byte[] in, int start, byte[] out)
		throws UnsupportedEncodingException
	{
		int i = start;
		int o = 0;
		while (o < out.length)
		{
			if (i >= in.length)
				throw new UnsupportedEncodingException("RLE segment ends early");
			// The control byte is signed. 0..127 copies n+1 literal bytes, −1..−127 repeats the
			// next byte 1−n times, and −128 does nothing.
			int n = in[i++];
			if (n >= 0)
			{
				// Bytes beyond a full segment are not written.
				for (int k = 0; k <= n && o < out.length; k++)
					out[o++] = in[i++];
			}
			else if (n != -128)
			{
				byte b = in[i++];
				for (int k = 0; k < 1 - n && o < out.length; k++)
					out[o++] = b;
			}
		}
		return i;
	}
}
