package com.velsavia.dicom;

import com.velsavia.jpeg.ImageDecoder;
import com.velsavia.jpeg.ImageException;
import com.velsavia.io.Input;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * A class to represent encapsulated pixel data from a DICOM object in its native form.
 *
 */
class EncapsulatedPixels
{
	/**
	 * The offsets indicating where each slice starts and ends.
	 */
	int[] offsets;

	/**
	 * The data as an array of fragments.
	 */
	List fragments = null;

	/**
	 * The number of bytes that make up this data.
	 */
	int byteCount = 0;

	/**
	 * The maximum number of bytes of a fragment read in one go.
	 */
	private static final int READ_CHUNK_SIZE = 1 << 20;

	/**
	 * Read a number of DICOM encapsulated slices.
	 *
	 * @param inputStream the pushback input stream to read the bytes from.
	 * @throws EOFException             if the end of file is reached when trying to read bytes.
	 * @throws DicomTruncationException if not all the bytes could be read.
	 * @throws DicomException2          if the data could not be read, or if an unexpected tag is detected.
	 */
	EncapsulatedPixels(final PushbackInputStream inputStream)
		throws DicomException2,
			   DicomTruncationException,
			   EOFException
	{
		// byteCount tallies every byte taken from the stream, tags and lengths included. For
		// undefined-length data, getByteCount() then reports how much was consumed.
		DicomTag tag = DicomTag.read(inputStream, ByteOrder.LITTLE_ENDIAN); // the first element should be the offset table item
		this.byteCount += 4;
		if (tag != DicomTag.ITEM)
			throw new DicomException2("expected Tag " + DicomTag.ITEM.toString() + "; got " + tag.toString());

		// read the offset table
		try
		{
			// The length is in bytes, 4 per offset, e.g. 12 gives 3 offsets. A length of 0 means
			// no table, and offsets stays null.
			long offsetTableLength = Input.UInteger(inputStream, ByteOrder.LITTLE_ENDIAN);
			this.byteCount += 4;
			if (offsetTableLength != 0)
			{
				List offsetList = new ArrayList();
				long nOffsets = offsetTableLength / 4;
				for (long nOffset = 0; nOffset < nOffsets; nOffset++)
				{
					offsetList.add(Integer.valueOf((int)Input.UInteger(inputStream, ByteOrder.LITTLE_ENDIAN)));
					this.byteCount += 4;
				}
				this.offsets = new int[offsetList.size()];
				for (int nOffset = 0; nOffset < this.offsets.length; nOffset++)
					this.offsets[nOffset] = ((Integer)offsetList.get(nOffset)).intValue();
			}

			// now read the fragments
			this.fragments = new ArrayList(1);
			try
			{
				// Normal exit from this loop is only the sequence delimitation item, via
				// SequenceEndException.
				while (true)
				{
					tag = DicomTag.read(inputStream, ByteOrder.LITTLE_ENDIAN);
					this.byteCount += 4;
					if (tag == DicomTag.SEQUENCE_DELIMITATION_ITEM)
					{
						// The delimiter length is read only so the stream ends up positioned after
						// the element.
						Input.UInteger(inputStream, ByteOrder.LITTLE_ENDIAN); // read the sequence delimiter length
						this.byteCount += 4;
						throw new SequenceEndException("end of sequence");
					}
					if (tag != DicomTag.ITEM)
						throw new DicomException2("expected Tag " + DicomTag.ITEM.toString() + "; got " + tag.toString());

					long fragmentLength = Input.UInteger(inputStream, ByteOrder.LITTLE_ENDIAN);
					this.byteCount += 4;
					// This guard must come before the cast below, since readFragment takes an int
					// length.
					if (fragmentLength > Integer.MAX_VALUE)
						throw new DicomException2("invalid fragment length: " + fragmentLength);
					byte[] fragment = EncapsulatedPixels.readFragment(inputStream, (int)fragmentLength);
					this.fragments.add(fragment);
					this.byteCount += fragmentLength;
				}
			}
			catch (SequenceEndException see) { } // no action
		}
		catch (IOException ioe)
		{
			throw new DicomException2("error reading Encapsulated Data: " + ioe.getMessage());
		}
	}

	/**
	 * Read the bytes of a fragment, in chunks for large fragments.
	 *
	 * @param inputStream the input stream to read the bytes from.
	 * @param length      the number of bytes to read.
	 * @return the bytes of the fragment.
	 * @throws IOException if the bytes could not be read.
	 */
	static byte[] readFragment(final PushbackInputStream inputStream, final int length)
		throws IOException
	{
		// At most READ_CHUNK_SIZE (1 << 20 = 1048576 bytes) is read per Input.ByteArray call.
		// Larger fragments are assembled chunk by chunk.
		if (length <= READ_CHUNK_SIZE)
			return Input.ByteArray(inputStream, length);
		ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
		int remaining = length;
		while (remaining > 0)
		{
			int n = Math.min(remaining, READ_CHUNK_SIZE);
			out.write(Input.ByteArray(inputStream, n));
			remaining -= n;
		}
		// Returns an array of exactly length bytes.
		return out.toByteArray();
	}

	/**
	 * Get the number of bytes that make up this data.
	 * <p>
	 * This is only really useful for the case where the DICOM object has sequence delimited length, in which
	 * case calling this will determine how many bytes are used up.
	 *
	 * @return the number of bytes s that make up this data.
	 */
	long getByteCount()
	{
		return this.byteCount;
	}

	/**
	 * Decode these pixel data.
	 *
	 * @param syntaxUID       the UID identifying the transfer syntax, indicating how the image is encoded.
	 * @param w               the image width in pixels.
	 * @param h               the image height in pixels.
	 * @param samplesPerPixel the number of samples per pixel.
	 * @param bitsAllocated   the number of bits used to represent the pixel values.
	 * @return the decoded pixel values.
	 * @throws UnsupportedEncodingException if the particular DICOM transfer syntax is not supported.
	 */
	Object decodePixels(final Uid syntaxUID,
											 final int w,
											 final int h,
											 final int samplesPerPixel,
											 final int bitsAllocated)
		throws UnsupportedEncodingException
	{
		byte[] bytes = null;

		// first get all the bytes into a single array
		if (this.fragments == null)
			throw new UnsupportedEncodingException("no data in encapsulated image");
		// Fragments are joined in order, ignoring the offset table. With no fragments, bytes stays
		// null.
		for (int i = 0; i < this.fragments.size(); i++)
		{
			bytes = this.appendBytes(bytes, (byte[])this.fragments.get(i));
		}

		// now decode the bytes
		if (syntaxUID.isRunLengthEncoded())
		{
			return PixelDecoder.decode(bytes, w, h, samplesPerPixel, bitsAllocated);
		}
		else if (syntaxUID.isEncapsulated())
		{
			try
			{
				return ImageDecoder.decodeImage(bytes, samplesPerPixel, bitsAllocated);
			}
			catch (ImageException ie)
			{
				throw new UnsupportedEncodingException("error unencapsulating image: " + ie.getMessage());
			}
		}

		throw new UnsupportedEncodingException("decoding of " + syntaxUID.getDescription() + " images is not implemented");
	}

	/**
	 * Append bytes of data to a byte array.
	 *
	 * @param currentBytes the current array of bytes to append to.
	 * @param newBytes     the bytes to append.
	 * @return the new, appended, array.
	 */
	private byte[] appendBytes(final byte[] currentBytes,
							   final byte[] newBytes)
	{
		int i;
		// The first fragment is returned as it is, not copied. Each later append copies everything
		// gathered so far into a new array.
		if (currentBytes == null)
			return newBytes; // first time, so just pass it on

		byte[] tmpBytes = new byte[currentBytes.length + newBytes.length];
		for (i = 0; i < currentBytes.length; i++)
			tmpBytes[i] = currentBytes[i];
		for (i = 0; i < newBytes.length; i++)
			tmpBytes[i + currentBytes.length] = newBytes[i];
		return tmpBytes;
	}

	@Override
	public String toString()
	{
		return "<Encapsulated data with " + this.fragments.size() + " fragment(s)>";
	}

} // end of EncapsulatedPixels class
