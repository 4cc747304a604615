/*
 * Exercises the multi-slice image classes end to end from a command-line entry point, with one
 * block per pixel data type. Each block fills a small 7 x 5 x 5 volume with a pattern computed
 * from slice, row and column, writes it, reopens it through MultiSliceImage.getInstance, and reads
 * the pattern back by whole slice, by single pixel and by column vector. It then resamples up and
 * back down, clones, writes again, makes a one-slice copy, rewrites all pixels and tries writing
 * in the other file format. Blocks run in a fixed order and share the image variable and the three
 * size variables. The first mismatch or unexpected exception prints a message and ends the process
 * with the unit-test failure exit code, so reaching the last statement means every check passed.
 */
package com.velsavia.multisliceimage;

import com.velsavia.platform.ExitCode;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.Analyze.ANZException;
import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.UNC.UNCException;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.util.CancelledException;
import com.velsavia.util.MonitorWorker;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Package-private holder for the static entry point; it declares no fields, so all state lives in
 * locals of main and in the files written to the working directory.
 */
class TestSuite
{
	/**
	 * Runs every test block in sequence and never reads args. Failure is signalled only through
	 * System.exit with ExitCode.UNIT_TEST_FAIL, so anything running this class must check the
	 * process exit status. A normal return after the final message means success, and a block only
	 * runs if every block before it passed.
	 */
	public static void main(String args[])
	{
		// The first check expects putPix to reject a pixel array whose length does not match the
		// region it is asked to fill; the rejection itself is the passing outcome.
		System.out.println("Testing putPix() with wrong array size (not allowed)");
		try
		{
			// Dimensions are given as slice, row, column, the same order used by every index array
			// in this file.
			int[] imgDims = { 2, 256, 256 };
			UNCImage image = new UNCImage(UNCPixFormat.GREY, 3, imgDims);
			final int [] minIndices = {1, 1, 1};
			// The region runs from {1, 1, 1} to {1, 255, 255}, inclusive at both ends, so it
			// covers 1 x 255 x 255 = 65025 pixels, while the array passed below has 65536 = 256 x
			// 256 entries. This mismatch is what must cause the exception.
			int [] maxIndices = { 1, imgDims[1] - 1, imgDims[2] - 1 };
			image.putPix(new short[65536], minIndices, maxIndices );
			// Reaching this statement means putPix accepted the mismatched array. A freshly
			// created Exception is printed only to show where the failure was detected, and then
			// the process exits with the failure code.
			System.err.println("Failed: shouldn't be able to putPix() with wrong-sized array.");
			(new Exception()).printStackTrace();
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
		catch (UNCException e)
		{
			// Either UNCException or InvalidImageException counts as the expected rejection; its
			// message is echoed so the log shows which check produced it.
			System.out.println("   (gave error message \"" + e.getMessage() + "\")");
		}
		catch (InvalidImageException e)
		{
			System.out.println("   (gave error message \"" + e.getMessage() + "\")");
		}

		// This try spans every type block. Each block handles its own format, validity and I/O
		// exceptions, so of the checked exceptions only CloneNotSupportedException and
		// CancelledException reach the handlers at the end of main.
		try
		{
			System.out.println("Testing static method getClasses(). Known sub-classes are: ");
			// getClasses lists the MultiSliceImage subclasses it knows; the list is only printed,
			// never checked.
			for (Class<?> cls : MultiSliceImage.getClasses())
				System.out.println(cls.toString());

			// Sizes are 7 columns, 5 rows and 5 slices. Because the column count differs from the
			// others, a slice holds 35 pixels, a row vector 7 values and a column vector 5, so
			// reading along the wrong axis changes array lengths and index positions.
			int sizeX = 7;
			int sizeY = 5;
			int sizeZ = 5;
			// Reassigned at the start of every block, so no in-memory state carries over between
			// pixel types; only files on disk persist.
			MultiSliceImage image;

			// Byte tests
			{
				// Deleting the three possible output names first means a stale file from an
				// earlier run cannot be reopened in place of the one written here. File.delete
				// returns false rather than throwing when a name does not exist.
				System.out.println("Testing PixelDataType.BYTE:");
				(new File("SignedByteImage.nii")).delete();
				(new File("SignedByteImage.hdr")).delete();
				(new File("SignedByteImage.img")).delete();
				try
				{
					// The NIFTI constructor takes the x, y and z sizes plus a fourth dimension of
					// 1, all as shorts, and the on-disk format looked up from the pixel data type.
					image = new NIFTIImage((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.BYTE));
					// Identity direction cosines, so the stored orientation does not reorder or
					// flip the axes between writing and reading back.
					image.setImageOrientationPatient(new float[][]{{1F, 0F, 0F},
																   {0F, 1F, 0F},
																   {0F, 0F, 1F}});

					System.out.println("Testing putPix() for in-memory image");
					// Fills every pixel with c + r + s. The largest value is 6 + 4 + 4 = 14,
					// inside the signed byte range, so the byte cast loses nothing; for example
					// slice 2, row 3, column 5 holds 10.
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								image.putPix((byte) (c + r + s), new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing write() to disk file");
					// Writes under the base name; the deletes at the top of the block cleared the
					// .nii, .hdr and .img forms of this name.
					image.write("SignedByteImage");

					System.out.println("Testing close()");
					// Closing before reopening makes the following checks read only what actually
					// reached the file.
					image.close();

					System.out.println("Testing instantiate from disk file");
					// getInstance opens the written file by name with read-write access and picks
					// the subclass itself; from here on the image is the disk-backed one the later
					// messages refer to.
					image = MultiSliceImage.getInstance("SignedByteImage", "rw");

					System.out.println("Testing getSlice()");
					for (int s = 0; s < sizeZ; s++)
					{
						// This overload takes a destination array, null here, and a boolean flag.
						// The result is read as a row-major slice, so pixel (r, c) sits at r *
						// sizeX + c; row 2, column 3 is index 2 * 7 + 3 = 17.
						byte[] pixData = (byte[])image.getSlice((byte[]) null, s, false);
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								final byte value = pixData[r * sizeX + c];
								// The byte is widened to int for the comparison, which is exact
								// since every expected value lies between 0 and 14.
								if (value != c + r + s)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c +
														". Expected " + (c + r + s) + "; got " + value);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}
					}

					System.out.println("Testing getPix()");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// Single-pixel getPix boxes a BYTE pixel as Byte, which the test
								// casts to; the comparison then unboxes it, so a null result would
								// throw NullPointerException rather than report a mismatch.
								final Byte value = (Byte) image.getPix(new int[]{s, r, c});
								if (value != c + r + s)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					System.out.println("Testing putPix() for disk-base image");
					// Only slice 0 is rewritten, with the values it already holds. This exercises
					// putPix on the file-backed image while every later check can still expect c +
					// r + s in every slice.
					for (int s = 0; s < 1; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								image.putPix((byte) (c + r + s), new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing getPix() by columns");
					// startPt and endPt are inclusive corners: equal slice and equal column with
					// rows 0 to sizeY - 1 select one column, so each returned array has sizeY = 5
					// entries indexed by row.
					int[] startPt = new int[3];
					int[] endPt = new int[3];
					for (int s = 0; s < sizeZ; s++)
					{
						startPt[0] = s;
						endPt[0] = s;
						startPt[1] = 0;
						endPt[1] = sizeY - 1;
						for (int c = 0; c < sizeX; c++)
						{
							startPt[2] = c;
							endPt[2] = c;
							byte[] vector = (byte[]) image.getPix(startPt, endPt);
							for (int r = 0; r < sizeY; r++)
							{
								if (vector[r] != c + r + s)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}


					// Pixel spacing of 1, 1 and 5 in x, y and z is set on the reopened image
					// before it is resampled.
					image.setPixelXSize(1.0F);
					image.setPixelYSize(1.0F);
					image.setPixelZSize(5.0F);

					System.out.println("Testing reSample() .. upsampling");
					// The float overload receives one value per axis in slice, row, column order,
					// with LINEAR interpolation, averaging for subsampling, no progress monitor
					// and a false final flag; its result is the larger image the message calls
					// upsampling.
					MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing reSample() .. downsampling");
					// The int overload takes target dimensions; asking for {5, 5, 7} returns to
					// the original grid, so the result can be compared pixel for pixel with the
					// pattern written at the start.
					MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing clone()");
					// clone() is declared to return Object, hence the cast; a
					// CloneNotSupportedException would be caught by the handler at the end of
					// main.
					MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

					System.out.println("Testing getPix() to compare cloned downsampled image to original");
					// Rows are read one at a time: equal slice and row with columns 0 to sizeX - 1
					// give a vector of sizeX = 7 values indexed by column. Exact equality is
					// required, so the up-and-down resampling must reproduce the ramp c + r + s
					// exactly for byte data.
					int[] minExtent = new int[3];
					int[] maxExtent = new int[3];
					for (int s = 0; s < sizeZ; s++)
					{
						minExtent[0] = s;
						maxExtent[0] = s;
						minExtent[2] = 0;
						maxExtent[2] = sizeX - 1;

						for (int r = 0; r < sizeY; r++)
						{
							minExtent[1] = r;
							maxExtent[1] = r;
							byte[] vector = (byte[]) clonedImage.getPix(minExtent, maxExtent);
							for (int c = 0; c < sizeX; c++)
							{
								if (vector[c] != c + r + s)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					// Besides the three names cleared at the start, the gzip form .nii.gz is also
					// removed, then the clone is written with an explicit .nii name.
					System.out.println("Writing resampled image to SignedByteImage.nii");
					(new File("SignedByteImage.img")).delete();
					(new File("SignedByteImage.hdr")).delete();
					(new File("SignedByteImage.nii")).delete();
					(new File("SignedByteImage.nii.gz")).delete();
					clonedImage.write("SignedByteImage.nii");

					System.out.println("Testing getInstance() to change number of slices");
					// Creates a new image named SignedByteImage1Slice from clonedImage keeping a
					// single slice, then closes it so the next step reopens it from disk.
					MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("SignedByteImage1Slice", clonedImage, 1);
					oneSliceImage.close();

					System.out.println("Testing getPix / putPix() (all pixels)");
					// The one-slice file is opened directly as a NIFTIImage and addressed with two
					// indices {row, column}, so its values must equal slice 0 of the pattern, c +
					// r; row 2, column 3 holds 5.
					MultiSliceImage twoDImage = new NIFTIImage("SignedByteImage1Slice", "rw");
					// getPix(false) reads every pixel and putPix writes the same data straight
					// back; the loop that follows confirms the round trip left each value
					// unchanged.
					twoDImage.putPix(twoDImage.getPix(false), false);
					for (int r = 0; r < sizeY; r++)
					{
						for (int c = 0; c < sizeX; c++)
						{
							Byte value = (Byte) twoDImage.getPix(new int[]{r, c});
							if (value != c + r)
							{
								System.err.println("Failed: wrong value, row=" + r +
													", col=" + c + ". Expected " + (c + r) +
													"; got " + value);
								(new Exception()).printStackTrace();
								System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
							}
						}
					}

					// Writing a BYTE image in the UNC format must be refused with
					// MultiSliceImageException; a normal return counts as a failure.
					System.out.println("Testing write Signed Byte UNC image (not allowed)");
					try
					{
						clonedImage.write("UNCSignedByteImage", UNCImage.class);
						System.err.println("Failed: shouldn't be able to write Signed Byte image.");
						(new Exception()).printStackTrace();
						System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
					}
					catch (MultiSliceImageException e)
					{
						System.out.println("   (gave error message \"" + e.getMessage() + "\")");
					}
				}
				catch (ANZException e)
				{
					// Format, image-validity and I/O errors all end the run; each handler prints
					// the message first so the cause appears before the exit.
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					(new Exception()).printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// Reached only when every check in the block passed, since each failure path exits
				// the process.
				System.out.println("PixelDataType.BYTE: *** PASSED ***.");
				System.out.println();
			}


			// Unsigned Short Tests
			{
				// Same sequence as the BYTE block, for unsigned 16-bit pixels in NIFTI format and
				// with the same 7 x 5 x 5 x 1 shape.
				System.out.println("Testing PixelDataType.USHORT:");
				(new File("UnsignedShortImage.nii")).delete();
				(new File("UnsignedShortImage.hdr")).delete();
				(new File("UnsignedShortImage.img")).delete();
				try
				{
					image = new NIFTIImage((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.USHORT));
					image.setImageOrientationPatient(new float[][]{{1F, 0F, 0F},
																   {0F, 1F, 0F},
																   {0F, 0F, 1F}});

					System.out.println("Testing putPix() for in-memory image");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// Values are (c + r + s) * 100, at most 14 * 100 = 1400. They are
								// passed as int, the type the test also expects back from
								// single-pixel getPix for this format.
								image.putPix((int) ((c + r + s) * 100), new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing write() to disk file");
					image.write("UnsignedShortImage");

					System.out.println("Testing close()");
					image.close();

					System.out.println("Testing instantiate from disk file");
					image = MultiSliceImage.getInstance("UnsignedShortImage", "rw");

					System.out.println("Testing getSlice()");
					for (int s = 0; s < sizeZ; s++)
					{
						// The single-argument getSlice returns the slice as short[], one 16-bit
						// element per pixel in row-major order.
						short[] pixData = (short[])image.getSlice(s);
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// Masking with 0xFFFF turns a stored bit pattern of 0xFFFF into
								// 65535 instead of -1. Every value here stays below 32768, so
								// masked and raw readings agree for this pattern.
								final int value = pixData[r * sizeX + c] & 0xFFFF; // read as unsigned
								if (value != (c + r + s) * 100)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c + ": " +
														value + " vs. " + (c + r + s) * 100);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}
					}

					System.out.println("Testing getPix()");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// Single-pixel getPix boxes an unsigned short as Integer, wide
								// enough for the full 0 to 65535 range.
								final Integer value = (Integer)image.getPix(new int[]{s, r, c});
								if (value != (c + r + s) * 100)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					System.out.println("Testing putPix() for disk-base image");
					for (int s = 0; s < 1; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// Rewrites slice 0 of the disk-backed image with the values it
								// already holds, leaving the pattern intact for the column check.
								image.putPix((int) ((c + r + s) * 100), new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing getPix() by columns");
					int[] startPt = new int[3];
					int[] endPt = new int[3];
					for (int s = 0; s < sizeZ; s++)
					{
						startPt[0] = s;
						endPt[0] = s;
						startPt[1] = 0;
						endPt[1] = sizeY - 1;
						for (int c = 0; c < sizeX; c++)
						{
							startPt[2] = c;
							endPt[2] = c;
							// Each column vector holds 5 shorts for a fixed slice and column; the
							// same unsigned mask is applied before comparison.
							short[] vector = (short[]) image.getPix(startPt, endPt);
							for (int r = 0; r < sizeY; r++)
							{
								final int value = vector[r] & 0xFFFF; // read as unsigned
								if (value != (c + r + s) * 100)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}


					image.setPixelXSize(1.0F);
					image.setPixelYSize(1.0F);
					image.setPixelZSize(5.0F);

					System.out.println("Testing reSample() .. upsampling");
					// Same upsampling call as in the BYTE block, applied to the reopened 16-bit
					// image after its pixel spacing was set.
					MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing reSample() .. downsampling");
					MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing clone()");
					MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

					// Only the .nii form is removed here before the resampled clone is written
					// under the name UnsignedShortImage.
					System.out.println("Writing resampled image to UnsignedShortImage");
					(new File("UnsignedShortImage.nii")).delete();
					clonedImage.write("UnsignedShortImage");

					System.out.println("Testing getInstance() to change number of slices");
					(new File("UnsignedShort1Slice.nii")).delete();
					(new File("UnsignedShort1Slice.img")).delete();
					(new File("UnsignedShort1Slice.hdr")).delete();
					// Builds a one-slice image from clonedImage under the given name and closes it
					// immediately.
					MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("UnsignedShortImage", clonedImage, 1);
					oneSliceImage.close();

					System.out.println("Testing getPix / putPix() (all pixels)");
					// Opens UnsignedShortImage read-write as NIFTI and writes all of its pixels
					// back with the values just read.
					MultiSliceImage twoDImage = new NIFTIImage("UnsignedShortImage", "rw");
					twoDImage.putPix(twoDImage.getPix(false), false);

					System.out.println("Testing write Signed Short UNC image (not allowed)");
					try
					{
						// Converting this unsigned 16-bit image to UNC must raise
						// MultiSliceImageException.
						twoDImage.write("UNCUnsignedShortImage", UNCImage.class);
						System.err.println("Failed: shouldn't be able to write Signed Byte image.");
						(new Exception()).printStackTrace();
						System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
					}
					catch (MultiSliceImageException e)
					{
						System.out.println("   (gave error message \"" + e.getMessage() + "\")");
					}
				}
				catch (ANZException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					(new Exception()).printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				System.out.println("PixelDataType.USHORT: *** PASSED ***.");
				System.out.println();
			}


			// Unsigned Integer Tests
			{
				// Unsigned 32-bit pixels in NIFTI format; only the bare name is deleted before the
				// first write.
				System.out.println("Testing PixelDataType.UINT:");
				(new File("UnsignedIntImage")).delete();
				try
				{
					image = new NIFTIImage((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.UINT));
					image.setImageOrientationPatient(new float[][]{{1F, 0F, 0F},
																   {0F, 1F, 0F},
																   {0F, 0F, 1F}});

					System.out.println("Testing putPix() for in-memory image");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// Values are (c + r + s) * 100000000 as long. The largest, 14 *
								// 100000000 = 1,400,000,000, is below both 2^32 and
								// Integer.MAX_VALUE (2,147,483,647), so the same numbers also
								// compare correctly as signed ints below.
								image.putPix((long) ((c + r + s) * 100000000L), new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing write() to disk file");
					image.write("UnsignedIntImage");

					System.out.println("Testing close()");
					image.close();

					System.out.println("Testing instantiate from disk file");
					image = MultiSliceImage.getInstance("UnsignedIntImage", "rw");

					System.out.println("Testing getSlice()");
					for (int s = 0; s < sizeZ; s++)
					{
						// getSlice returns int[] for this format, one 32-bit word per pixel.
						int[] pixData = (int[])image.getSlice(s);
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								final int value = pixData[r * sizeX + c] & 0xFFFFFFFF;
								// The expected value is computed in int arithmetic; its maximum of
								// 1,400,000,000 does not overflow, so it matches the stored word
								// directly.
								if (value != (c + r + s) * 100000000)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c + ": " +
														value + " vs. " + (c + r + s) * 100000000);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}
					}

					System.out.println("Testing getPix()");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// Single-pixel getPix boxes the unsigned 32-bit value as Long;
								// intValue() brings it to the int range of the expected value.
								final Long value = (Long) image.getPix(new int[]{s, r, c});
								if (value.intValue() != (c + r + s) * 100000000)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c + ": " +
														value + " vs. " + (c + r + s) * 100000000);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					System.out.println("Testing putPix() for disk-base image");
					for (int s = 0; s < 1; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								image.putPix((long) ((c + r + s) * 100000000L), new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing getPix() by columns");
					int[] startPt = new int[3];
					int[] endPt = new int[3];
					for (int s = 0; s < sizeZ; s++)
					{
						startPt[0] = s;
						endPt[0] = s;
						startPt[1] = 0;
						endPt[1] = sizeY - 1;
						for (int c = 0; c < sizeX; c++)
						{
							startPt[2] = c;
							endPt[2] = c;
							int[] vector = (int[]) image.getPix(startPt, endPt);
							for (int r = 0; r < sizeY; r++)
							{
								final int value = vector[r] & 0xFFFFFFFF;
								// Here the expected value is a long product, and the int read from
								// the vector is widened to long before the comparison.
								if (value != (c + r + s) * 100000000L)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c + ": " +
														value + " vs. " + (c + r + s) * 100000000L);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					image.setPixelXSize(1.0F);
					image.setPixelYSize(1.0F);
					image.setPixelZSize(5.0F);

					System.out.println("Testing reSample() .. upsampling");
					// Same up-then-down resampling pair as the earlier blocks, now on 32-bit
					// unsigned data.
					MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing reSample() .. downsampling");
					MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing clone()");
					MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

					System.out.println("Writing resampled image to UnsignedIntImage");
					(new File("UnsignedIntImage.nii")).delete();
					(new File("UnsignedIntImage.hdr")).delete();
					(new File("UnsignedIntImage.img")).delete();
					// The resampled clone overwrites UnsignedIntImage after its three possible
					// forms were removed.
					clonedImage.write("UnsignedIntImage");

					System.out.println("Testing getInstance() to change number of slices");
					(new File("UnsignedInt1Slice.nii")).delete();
					(new File("UnsignedInt1Slice.hdr")).delete();
					(new File("UnsignedInt1Slice.img")).delete();
					// Creates and closes a one-slice copy of clonedImage under the given name.
					MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("UnsignedIntImage", clonedImage, 1);
					oneSliceImage.close();

					System.out.println("Testing getPix / putPix() (all pixels)");
					// The file is reopened as NIFTI and every pixel rewritten with the values just
					// read before the UNC conversion is attempted.
					MultiSliceImage twoDImage = new NIFTIImage("UnsignedIntImage", "rw");
					twoDImage.putPix(twoDImage.getPix(false), false);

					System.out.println("Testing write Signed Int UNC image (not allowed)");
					try
					{
						// UNC conversion of 32-bit unsigned data must be refused with
						// MultiSliceImageException.
						twoDImage.write("UNCUnsignedIntImage", UNCImage.class);
						System.err.println("Failed: shouldn't be able to write Signed Byte image.");
						(new Exception()).printStackTrace();
						System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
					}
					catch (MultiSliceImageException e)
					{
						System.out.println("   (gave error message \"" + e.getMessage() + "\")");
					}
				}
				catch (ANZException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					(new Exception()).printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				System.out.println("PixelDataType.UINT: *** PASSED ***.");
				System.out.println();
			}


			// Long Tests
			{
				// 64-bit signed pixels in NIFTI format; all three possible names are cleared
				// first.
				System.out.println("Testing PixelDataType.LONG:");
				(new File("LongImage.nii")).delete();
				(new File("LongImage.img")).delete();
				(new File("LongImage.hdr")).delete();

				try
				{
					image = new NIFTIImage((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.LONG));
					image.setImageOrientationPatient(new float[][]{{1F, 0F, 0F},
																   {0F, 1F, 0F},
																   {0F, 0F, 1F}});

					System.out.println("Testing putPix() for in-memory image");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// Same magnitudes as the UINT test, up to 1,400,000,000, stored
								// here as long.
								image.putPix((long) ((c + r + s) * 100000000L), new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing write() to disk file");
					image.write("LongImage");

					System.out.println("Testing close()");
					image.close();

					System.out.println("Testing instantiate from disk file");
					image = MultiSliceImage.getInstance("LongImage", "rw");

					System.out.println("Testing getSlice()");
					for (int s = 0; s < sizeZ; s++)
					{
						// getSlice returns long[]; values are compared with no masking since the
						// type is signed and 64 bits wide.
						long[] pixData = (long[])image.getSlice(s);
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								final long value = pixData[r * sizeX + c];
								if (value != (c + r + s) * 100000000L)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c + ": " +
														value + " vs. " + (c + r + s) * 100000000L);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}
					}

					System.out.println("Testing getPix()");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// Single-pixel getPix boxes the value as Long; comparing it with a
								// long expression unboxes it.
								final Long value = (Long) image.getPix(new int[]{s, r, c});
								if (value != (c + r + s) * 100000000L)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					System.out.println("Testing putPix() for disk-base image");
					for (int s = 0; s < 1; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								image.putPix((long) ((c + r + s) * 100000000L), new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing getPix() by columns");
					int[] startPt = new int[3];
					int[] endPt = new int[3];
					for (int s = 0; s < sizeZ; s++)
					{
						startPt[0] = s;
						endPt[0] = s;
						startPt[1] = 0;
						endPt[1] = sizeY - 1;
						for (int c = 0; c < sizeX; c++)
						{
							startPt[2] = c;
							endPt[2] = c;
							// Column vectors come back as long[] with 5 entries, one per row.
							long[] vector = (long[]) image.getPix(startPt, endPt);
							for (int r = 0; r < sizeY; r++)
							{
								final long value = vector[r];
								if (value != (c + r + s) * 100000000L)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}


					image.setPixelXSize(1.0F);
					image.setPixelYSize(1.0F);
					image.setPixelZSize(5.0F);

					System.out.println("Testing reSample() .. upsampling");
					MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing reSample() .. downsampling");
					MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing clone()");
					MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

					System.out.println("Writing resampled image to LongImage");
					(new File("LongImage.nii")).delete();
					(new File("LongImage.img")).delete();
					(new File("LongImage.hdr")).delete();
					// The resampled clone overwrites LongImage after its three possible forms were
					// deleted.
					clonedImage.write("LongImage");

					System.out.println("Testing getInstance() to change number of slices");
					(new File("Long1Slice.nii")).delete();
					(new File("Long1Slice.img")).delete();
					(new File("Long1Slice.hdr")).delete();
					// Creates a one-slice copy of clonedImage under the given name and closes it.
					MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("LongImage", clonedImage, 1);
					oneSliceImage.close();

					System.out.println("Testing getPix / putPix() (all pixels)");
					// Opens LongImage read-write as NIFTI and rewrites all pixels with the data
					// just read.
					MultiSliceImage twoDImage = new NIFTIImage("LongImage", "rw");
					twoDImage.putPix(twoDImage.getPix(false), false);

					System.out.println("Testing write Signed Short UNC image (not allowed)");
					try
					{
						// UNC conversion of this 64-bit type must be refused.
						twoDImage.write("UNCLongImage", UNCImage.class);
						System.err.println("Failed: shouldn't be able to write Signed Byte image.");
						(new Exception()).printStackTrace();
						System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
					}
					catch (MultiSliceImageException e)
					{
						System.out.println("   (gave error message \"" + e.getMessage() + "\")");
					}
				}
				catch (ANZException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					(new Exception()).printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				System.out.println("PixelDataType.USHORT: *** PASSED ***.");
				System.out.println();
			}


			// Binary Tests
			{
				// One bit per pixel, tested in the Analyze 7.5 format, which stores a .hdr header
				// and a separate .img data file; only those two names are cleared.
				System.out.println("Testing PixelDataType.BINARY:");
				(new File("BinaryImage.hdr")).delete();
				(new File("BinaryImage.img")).delete();
				try
				{
					// Analyze images receive an orient code through setOrient rather than the
					// direction-cosine matrix used for the NIFTI images above.
					image = new Analyze75Image((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.BINARY));
					((Analyze75Image) image).setOrient((byte) 3);

					System.out.println("Testing putPix() for in-memory image");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// Checkerboard pattern: true where c + r + s is even. Slice 0, row
								// 1, column 2 gives 3, so false; neighbours along any axis always
								// differ.
								image.putPix((c + r + s) % 2 == 0, new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing write() to disk file");
					image.write("BinaryImage");

					System.out.println("Testing close()");
					image.close();

					System.out.println("Testing instantiate from disk file");
					image = MultiSliceImage.getInstance("BinaryImage", "rw");

					System.out.println("Testing getSlice()");
					for (int s = 0; s < sizeZ; s++)
					{
						// For binary data getSlice returns boolean[], one element per pixel in
						// row-major order.
						boolean[] pixData = (boolean[])image.getSlice(s);
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								if (pixData[r * sizeX + c] != ((c + r + s) % 2 == 0))
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}
					}

					System.out.println("Testing getPix()");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// Single-pixel getPix boxes the bit as Boolean; != unboxes it and
								// compares the two booleans.
								if ((Boolean)image.getPix(new int[]{s, r, c}) != ((c + r + s) % 2 == 0))
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}
					}

					System.out.println("Testing putPix() for disk-base image");
					for (int s = 0; s < 1; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								image.putPix((c + r + s) % 2 == 0, new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing getPix() by columns");
					int[] startPt = new int[3];
					int[] endPt = new int[3];
					for (int s = 0; s < sizeZ; s++)
					{
						startPt[0] = s;
						endPt[0] = s;
						startPt[1] = 0;
						endPt[1] = sizeY - 1;
						for (int c = 0; c < sizeX; c++)
						{
							startPt[2] = c;
							endPt[2] = c;
							// Column vectors are boolean[] with 5 entries, one per row.
							boolean[] vector = (boolean[]) image.getPix(startPt, endPt);
							for (int r = 0; r < sizeY; r++)
							{
								if (vector[r] != ((c + r + s) % 2 == 0))
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}


					image.setPixelXSize(1.0F);
					image.setPixelYSize(1.0F);
					image.setPixelZSize(5.0F);

					System.out.println("Testing reSample() .. upsampling");
					MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing reSample() .. downsampling");
					// The downsampled result returns to the original 5 x 5 x 7 grid so the
					// checkerboard can be checked again at every pixel.
					MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing clone()");
					MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

					System.out.println("Testing getPix() to compare cloned downsampled image to original");
					int[] minExtent = new int[3];
					int[] maxExtent = new int[3];
					for (int s = 0; s < sizeZ; s++)
					{
						minExtent[0] = s;
						maxExtent[0] = s;
						minExtent[2] = 0;
						maxExtent[2] = sizeX - 1;

						for (int r = 0; r < sizeY; r++)
						{
							minExtent[1] = r;
							maxExtent[1] = r;
							// Exact match required: after the trip through the upsampled grid,
							// each pixel must come back with its original parity.
							boolean[] vector = (boolean[]) clonedImage.getPix(minExtent, maxExtent);
							for (int c = 0; c < sizeX; c++)
							{
								if (vector[c] != ((c + r + s)  % 2 == 0))
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					// Only the .hdr and .img forms are removed before the resampled clone
					// overwrites BinaryImage.
					System.out.println("Writing resampled image to BinaryImage.hdr");
					(new File("BinaryImage.hdr")).delete();
					(new File("BinaryImage.img")).delete();
					clonedImage.write("BinaryImage");

					// For the one-slice name the gzip-compressed forms of both header and image
					// are deleted as well as the plain ones.
					System.out.println("Testing getInstance() to change number of slices");
					(new File("Binary1Slice.hdr")).delete();
					(new File("Binary1Slice.img")).delete();
					(new File("Binary1Slice.hdr.gz")).delete();
					(new File("Binary1Slice.img.gz")).delete();
					MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("Binary1Slice", clonedImage, 1);
					oneSliceImage.close();

					System.out.println("Testing getPix / putPix() (all pixels)");
					// Reopens the resampled image written above as Analyze, rewrites every pixel,
					// and checks all three indices against the checkerboard.
					MultiSliceImage twoDImage = new Analyze75Image("BinaryImage", "rw");
					twoDImage.putPix(twoDImage.getPix(false), false);
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								boolean value = (Boolean) twoDImage.getPix(new int[]{s, r, c});
								if (value != ((c + r + s) % 2 == 0))
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}
					}

					System.out.println("Testing write Binary UNC image (not allowed)");
					try
					{
						// A binary image must not be writable as UNC; MultiSliceImageException is
						// the expected outcome.
						twoDImage.write("UNCBinaryImage", UNCImage.class);
						System.err.println("Failed: shouldn't be able to write Binary UNC image.");
						(new Exception()).printStackTrace();
						System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
					}
					catch (MultiSliceImageException e)
					{
						System.out.println("   (gave error message \"" + e.getMessage() + "\")");
					}
				}
				catch (ANZException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				System.out.println("PixelDataType.BINARY: *** PASSED ***.");
				System.out.println();
			}


			// Unsigned Byte tests
			{
				// Unsigned 8-bit pixels in the Analyze 7.5 format, with the same sequence of
				// steps.
				System.out.println("Testing PixelDataType.UBYTE:");
				(new File("UByteImage.hdr")).delete();
				(new File("UByteImage.img")).delete();
				try
				{
					image = new Analyze75Image((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.UBYTE));
					((Analyze75Image) image).setOrient((byte) 3);

					System.out.println("Testing putPix() for in-memory image");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// Values are passed as short, wide enough for 0 to 255; the
								// pattern tops out at 14.
								image.putPix((short) (c + r + s), new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing write() to disk file");
					image.write("UByteImage");

					System.out.println("Testing close()");
					image.close();

					System.out.println("Testing instantiate from disk file");
					image = MultiSliceImage.getInstance("UByteImage", "rw");

					System.out.println("Testing getSlice()");
					for (int s = 0; s < sizeZ; s++)
					{
						byte[] pixData = (byte[])image.getSlice(s);
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// The 0xFF mask maps a signed stored byte onto 0 to 255 before
								// comparison; a stored 200 would read as -56 without it.
								final short value = (short) (pixData[r * sizeX + c] & 0xFF); // read as unsigned
								if (value != c + r + s)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c +
														". Expected " + (c + r + s) + " got " + value);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}
					}

					System.out.println("Testing getPix()");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// The test expects single-pixel getPix to box an unsigned byte as
								// Short.
								Short value = (Short) image.getPix(new int[]{s, r, c});
								if (value != c + r + s)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					System.out.println("Testing putPix() for disk-base image");
					for (int s = 0; s < 1; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								image.putPix((short) (c + r + s), new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing getPix() by columns");
					int[] startPt = new int[3];
					int[] endPt = new int[3];
					for (int s = 0; s < sizeZ; s++)
					{
						startPt[0] = s;
						endPt[0] = s;
						startPt[1] = 0;
						endPt[1] = sizeY - 1;
						for (int c = 0; c < sizeX; c++)
						{
							startPt[2] = c;
							endPt[2] = c;
							// The column vector holds raw bytes compared without masking; this
							// matches because every value is at most 14, where signed and unsigned
							// readings agree.
							byte[] vector = (byte[]) image.getPix(startPt, endPt);
							for (int r = 0; r < sizeY; r++)
							{
								if (vector[r] != c + r + s)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					image.setPixelXSize(1.0F);
					image.setPixelYSize(1.0F);
					image.setPixelZSize(5.0F);

					System.out.println("Testing reSample() .. upsampling");
					MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing reSample() .. downsampling");
					MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing clone()");
					MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

					System.out.println("Testing getPix() to compare cloned downsampled image to original");
					int[] minExtent = new int[3];
					int[] maxExtent = new int[3];
					for (int s = 0; s < sizeZ; s++)
					{
						minExtent[0] = s;
						maxExtent[0] = s;
						minExtent[2] = 0;
						maxExtent[2] = sizeX - 1;

						for (int r = 0; r < sizeY; r++)
						{
							minExtent[1] = r;
							maxExtent[1] = r;
							// Row vectors from the resampled clone are also raw bytes and must
							// equal the ramp exactly.
							byte[] vector = (byte[]) clonedImage.getPix(minExtent, maxExtent);
							for (int c = 0; c < sizeX; c++)
							{
								if (vector[c] != c + r + s)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					System.out.println("Writing resampled image to UByteImage.hdr");
					(new File("UByteImage.hdr")).delete();
					(new File("UByteImage.img")).delete();
					clonedImage.write("UByteImage");

					System.out.println("Testing getInstance() to change number of slices");
					(new File("UByte1Slice.hdr")).delete();
					(new File("UByte1Slice.img")).delete();
					// Creates and closes a one-slice copy named UByte1Slice, whose .hdr and .img
					// were removed just before.
					MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("UByte1Slice", clonedImage, 1);
					oneSliceImage.close();

					System.out.println("Testing getPix / putPix() (all pixels)");
					// The resampled file is reopened as Analyze, every pixel rewritten, and the
					// full volume checked through Short values.
					MultiSliceImage twoDImage = new Analyze75Image("UByteImage", "rw");
					twoDImage.putPix(twoDImage.getPix(false), false);
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								Short value = (Short) twoDImage.getPix(new int[]{s, r, c});
								if (value != c + r + s)
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}
					}

					(new File("UNCUByteImage")).delete();
					System.out.println("Testing write Unsigned Byte UNC image");
					// Unlike the types above, an unsigned byte image is expected to convert to
					// UNC; any exception from this write lands in the block's handlers and fails
					// the run.
					twoDImage.write("UNCUByteImage", UNCImage.class);
				}
				catch (ANZException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				System.out.println("PixelDataType.UBYTE: *** PASSED ***.");
				System.out.println();
			}

			// try to instantiate Analyze and UNC byte images (not allowed)
			{
				// BYTE pixels are valid for NIFTI above, but both Analyze 7.5 and UNC must refuse
				// them when an image is constructed.
				System.out.println("Testing PixelDataType.BYTE:");
				try
				{
					image = new Analyze75Image((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.BYTE));
					// Reaching this statement means the Analyze constructor accepted BYTE data,
					// which counts as a failure.
					System.out.println("Failed: shouldn't be able to instantiate a BYTE Analyze image.");
					(new Exception()).printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (ANZException e)
				{
					// The Analyze constructor signals the refusal with ANZException.
					System.out.println("   (gave error message \"" + e.getMessage() + "\")");
				}

				try
				{
					// A MultiSliceImageException from either the format lookup or the UNC
					// constructor counts as the expected refusal.
					image = new UNCImage(UNCPixFormat.getFormat(PixelDataType.BYTE), 3, new int[]{sizeZ, sizeY, sizeX});
					System.out.println("Failed: shouldn't be able to instantiate a BYTE UNC image.");
					(new Exception()).printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (MultiSliceImageException e)
				{
					System.out.println("   (gave error message \"" + e.getMessage() + "\")");
				}

				System.out.println("PixelDataType.BYTE: *** PASSED ***.");
				System.out.println();
			}


			// Short tests
			{
				// Signed 16-bit pixels, run twice: once in Analyze 7.5 and once in UNC. Both
				// passes use the base name ShortImage, Analyze writing .hdr and .img and UNC a
				// file with no extension, so all three are cleared first.
				System.out.println("Testing PixelDataType.SHORT:");
				(new File("ShortImage.hdr")).delete();
				(new File("ShortImage.img")).delete();
				(new File("ShortImage")).delete();
				try
				{
					// unc is 0 for the Analyze pass and 1 for the UNC pass; every format-specific
					// step below branches on it.
					for (int unc = 0; unc < 2; unc++)
					{
						if (unc == 0)
						{
							System.out.println("Testing Analyze version:");
							image = new Analyze75Image((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.SHORT));
							((Analyze75Image) image).setOrient((byte) 3);
						}
						else
						{
							System.out.println("Testing UNC version:");
							// The UNC constructor takes the pixel format, the number of dimensions
							// (3) and the dimension sizes in slice, row, column order.
							image = new UNCImage(UNCPixFormat.getFormat(PixelDataType.SHORT), 3, new int[]{sizeZ, sizeY, sizeX});
						}

						System.out.println("Testing putPix() for in-memory image");
						for (int s = 0; s < sizeZ; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									// Values c + r + s fit easily in a short; the largest is 14.
									image.putPix((short) (c + r + s), new int[]{s, r, c});
								}
							}
						}

						System.out.println("Testing write() to disk file");
						image.write("ShortImage");

						System.out.println("Testing close()");
						image.close();

						System.out.println("Testing instantiate from disk file");
						image = MultiSliceImage.getInstance("ShortImage", "rw");

						System.out.println("Testing getSlice()");
						for (int s = 0; s < sizeZ; s++)
						{
							// getSlice returns short[] in row-major order, compared without
							// masking since the type is signed.
							short[] pixData = (short[])image.getSlice(s);
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									final short value = pixData[r * sizeX + c];
									if (value != c + r + s)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c +
															". Expected " + (c + r + s) + " got " + value);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}
						}

						System.out.println("Testing getPix()");
						for (int s = 0; s < sizeZ; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									// Single-pixel getPix is expected to return Short for signed
									// 16-bit data in both formats.
									final Short value = (Short) image.getPix(new int[]{s, r, c});
									if (value != c + r + s)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						System.out.println("Testing putPix() for disk-base image");
						for (int s = 0; s < 1; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									image.putPix((short) (c + r + s), new int[]{s, r, c});
								}
							}
						}

						System.out.println("Testing getPix() by columns");
						int[] startPt = new int[3];
						int[] endPt = new int[3];
						for (int s = 0; s < sizeZ; s++)
						{
							startPt[0] = s;
							endPt[0] = s;
							startPt[1] = 0;
							endPt[1] = sizeY - 1;
							for (int c = 0; c < sizeX; c++)
							{
								startPt[2] = c;
								endPt[2] = c;
								// Column vectors are short[] with 5 entries, one per row.
								short[] vector = (short[]) image.getPix(startPt, endPt);
								for (int r = 0; r < sizeY; r++)
								{
									if (vector[r] != c + r + s)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						image.setPixelXSize(1.0F);
						image.setPixelYSize(1.0F);
						image.setPixelZSize(5.0F);

						System.out.println("Testing reSample() .. upsampling");
						MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
								InterpolationType.LINEAR,
								SubSampleType.BY_AVERAGING,
								(MonitorWorker) null,
								false);

						System.out.println("Testing reSample() .. downsampling");
						MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
								InterpolationType.LINEAR,
								SubSampleType.BY_AVERAGING,
								(MonitorWorker) null,
								false);

						System.out.println("Testing clone()");
						MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

						System.out.println("Testing getPix() to compare cloned downsampled image to original");
						int[] minExtent = new int[3];
						int[] maxExtent = new int[3];
						for (int s = 0; s < sizeZ; s++)
						{
							minExtent[0] = s;
							maxExtent[0] = s;
							minExtent[2] = 0;
							maxExtent[2] = sizeX - 1;

							for (int r = 0; r < sizeY; r++)
							{
								minExtent[1] = r;
								maxExtent[1] = r;
								// Row vectors from the resampled clone must match the ramp
								// exactly; on mismatch both expected and actual values are
								// printed.
								short[] vector = (short[]) clonedImage.getPix(minExtent, maxExtent);
								for (int c = 0; c < sizeX; c++)
								{
									if (vector[c] != c + r + s)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c);
										System.err.println("Expected " + (c + r + s) + "; got " + vector[c]);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						// Only the file of this pass's format is deleted before the resampled
						// clone overwrites ShortImage.
						System.out.println("Writing resampled image to ShortImage.hdr");
						if (unc == 0)
						{
							(new File("ShortImage.hdr")).delete();
							(new File("ShortImage.img")).delete();
						}
						else
						{
							(new File("ShortImage")).delete();
						}
						clonedImage.write("ShortImage");

						System.out.println("Testing getInstance() to change number of slices");
						if (unc == 0)
						{
							(new File("Short1Slice.hdr")).delete();
							(new File("Short1Slice.img")).delete();
						}
						else
						{
							(new File("Short1Slice")).delete();
						}
						// Creates a one-slice copy of clonedImage named Short1Slice, then closes
						// it; the delete just above matches the current pass's format.
						MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("Short1Slice", clonedImage, 1);
						oneSliceImage.close();

						System.out.println("Testing getInstance() from URL");
						// Only the UNC pass also opens the image through a file: URL built from
						// the absolute path of ShortImage, exercising the URL constructor.
						if (unc == 1)
						{
							URL url = new URL("file://" + new File("ShortImage").getAbsolutePath());
							oneSliceImage = new UNCImage(url);
						}

						System.out.println("Testing getPix / putPix() (all pixels)");
						MultiSliceImage twoDImage;
						// The full-image round trip opens ShortImage with the class of the current
						// pass rather than through getInstance.
						if (unc == 0)
							twoDImage = new Analyze75Image("ShortImage", "rw");
						else
							twoDImage = new UNCImage("ShortImage", "rw");
						twoDImage.putPix(twoDImage.getPix(false), false);
						for (int s = 0; s < sizeZ; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									Short value = (Short) twoDImage.getPix(new int[]{s, r, c});
									if (value != c + r + s)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}
						}

						// Cross-format write: the Analyze pass writes a UNC copy and the UNC pass
						// an Analyze copy, with the target names deleted first.
						if (unc == 0)
						{
							(new File("UNCShortImage")).delete();
						}
						else
						{
							(new File("Analyze75ShortImage.hdr")).delete();
							(new File("Analyze75ShortImage.img")).delete();
						}
						System.out.println("Testing write Unsigned Short image");
						if (unc == 0)
							twoDImage.write("UNCShortImage", UNCImage.class);
						else
							twoDImage.write("Analyze75ShortImage", Analyze75Image.class);
						}
				}
				catch (ANZException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (UNCException e)
				{
					// UNCException has its own handler in this block because the UNC pass
					// constructs and opens UNC images directly.
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				System.out.println("PixelDataType.SHORT: *** PASSED ***.");
				System.out.println();
			}


			// Integer Tests
			{
				// Signed 32-bit pixels, again an Analyze pass followed by a UNC pass sharing the
				// base name IntImage.
				System.out.println("Testing PixelDataType.INT:");
				(new File("IntImage.hdr")).delete();
				(new File("IntImage.img")).delete();
				(new File("IntImage")).delete();
				try
				{
					for (int unc = 0; unc < 2; unc++)
					{
						if (unc == 0)
						{
							System.out.println("Testing Analyze version:");
							image = new Analyze75Image((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.INT));
							((Analyze75Image) image).setOrient((byte) 3);
						}
						else
						{
							System.out.println("Testing UNC version:");
							image = new UNCImage(UNCPixFormat.getFormat(PixelDataType.INT), 3, new int[]{sizeZ, sizeY, sizeX});
						}

						System.out.println("Testing putPix() for in-memory image");
						for (int s = 0; s < sizeZ; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									// The int argument is autoboxed to Integer, the same type
									// single-pixel getPix is expected to return for this format.
									image.putPix(c + r + s, new int[]{s, r, c});
								}
							}
						}

						System.out.println("Testing write() to disk file");
						image.write("IntImage");

						System.out.println("Testing close()");
						image.close();

						System.out.println("Testing instantiate from disk file");
						image = MultiSliceImage.getInstance("IntImage", "rw");

						System.out.println("Testing getSlice()");
						for (int s = 0; s < sizeZ; s++)
						{
							// getSlice returns int[] here; the comparison is exact with no
							// masking.
							int[] pixData = (int[])image.getSlice(s);
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									final int value = pixData[r * sizeX + c];
									if (value != (int) (c + r + s))
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c +
															". Expected " + (c + r + s) + " got " + value);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}
						}

						System.out.println("Testing getPix()");
						for (int s = 0; s < sizeZ; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									Integer value = (Integer) image.getPix(new int[]{s, r, c});
									if (value != (c + r + s))
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c +
															". Expected " + (c + r + s) + " got " + value);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						System.out.println("Testing putPix() for disk-base image");
						for (int s = 0; s < 1; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									image.putPix(c + r + s, new int[]{s, r, c});
								}
							}
						}

						System.out.println("Testing getPix() by columns");
						int[] startPt = new int[3];
						int[] endPt = new int[3];
						for (int s = 0; s < sizeZ; s++)
						{
							startPt[0] = s;
							endPt[0] = s;
							startPt[1] = 0;
							endPt[1] = sizeY - 1;
							for (int c = 0; c < sizeX; c++)
							{
								startPt[2] = c;
								endPt[2] = c;
								// Column vectors are int[] with 5 entries, one per row.
								int[] vector = (int[]) image.getPix(startPt, endPt);
								for (int r = 0; r < sizeY; r++)
								{
									if (vector[r] != (int) (c + r + s))
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						image.setPixelXSize(1.0F);
						image.setPixelYSize(1.0F);
						image.setPixelZSize(5.0F);

						System.out.println("Testing reSample() .. upsampling");
						MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
								InterpolationType.LINEAR,
								SubSampleType.BY_AVERAGING,
								(MonitorWorker) null,
								false);

						System.out.println("Testing reSample() .. downsampling");
						MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
								InterpolationType.LINEAR,
								SubSampleType.BY_AVERAGING,
								(MonitorWorker) null,
								false);

						System.out.println("Testing clone()");
						MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

						System.out.println("Testing getPix() to compare cloned downsampled image to original");
						int[] minExtent = new int[3];
						int[] maxExtent = new int[3];
						for (int s = 0; s < sizeZ; s++)
						{
							minExtent[0] = s;
							maxExtent[0] = s;
							minExtent[2] = 0;
							maxExtent[2] = sizeX - 1;

							for (int r = 0; r < sizeY; r++)
							{
								minExtent[1] = r;
								maxExtent[1] = r;
								// Row vectors from the resampled clone must match the original
								// ramp exactly in both passes.
								int[] vector = (int[]) clonedImage.getPix(minExtent, maxExtent);
								for (int c = 0; c < sizeX; c++)
								{
									if (vector[c] != (c + r + s))
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c +
															". Expected " + (c + r + s) + " got " + vector[c]);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						System.out.println("Writing resampled image to IntImage");
						if (unc == 0)
						{
							(new File("IntImage.hdr")).delete();
							(new File("IntImage.img")).delete();
						}
						else
						{
							(new File("IntImage")).delete();
						}
						clonedImage.write("IntImage");

						System.out.println("Testing getInstance() to change number of slices");
						if (unc == 0)
						{
							(new File("Int1Slice.hdr")).delete();
							(new File("Int1Slice.img")).delete();
						}
						else
						{
							(new File("Int1Slice")).delete();
						}
						// Creates and closes a one-slice copy named Int1Slice in the current
						// pass's format.
						MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("Int1Slice", clonedImage, 1);
						oneSliceImage.close();

						System.out.println("Testing getInstance() from URL");
						if (unc == 1)
						{
							// In the UNC pass IntImage is also reopened through a file: URL.
							URL url = new URL("file://" + new File("IntImage").getAbsolutePath());
							oneSliceImage = new UNCImage(url);
						}

						System.out.println("Testing getPix / putPix() (all pixels)");
						MultiSliceImage twoDImage;
						if (unc == 0)
							twoDImage = new Analyze75Image("IntImage", "rw");
						else
							twoDImage = new UNCImage("IntImage", "rw");
						twoDImage.putPix(twoDImage.getPix(false), false);
						for (int s = 0; s < sizeZ; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									Integer value = (Integer) twoDImage.getPix(new int[]{s, r, c});
									if (value != (c + r + s))
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}
						}

						if (unc == 0)
						{
							(new File("UNCIntImage")).delete();
						}
						else
						{
							(new File("Analyze75IntImage.hdr")).delete();
							(new File("Analyze75IntImage.img")).delete();
						}
						System.out.println("Testing write Unsigned Int image");
						// Cross-format write as in the SHORT block: Analyze to UNC in the first
						// pass, UNC to Analyze in the second.
						if (unc == 0)
							twoDImage.write("UNCIntImage", UNCImage.class);
						else
							twoDImage.write("Analyze75IntImage", Analyze75Image.class);
						}
					}
					catch (ANZException e)
					{
						System.err.println("Failed: " + e.getMessage());
						e.printStackTrace();
						System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
					}
					catch (UNCException e)
					{
						System.err.println("Failed: " + e.getMessage());
						e.printStackTrace();
						System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
					}
					catch (InvalidImageException e)
					{
						System.err.println("Failed: " + e.getMessage());
						e.printStackTrace();
						System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
					}
					catch (IOException e)
					{
						System.err.println("Failed: " + e.getMessage());
						System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
					}

				System.out.println("PixelDataType.INT: *** PASSED ***.");
				System.out.println();
			}


			// float tests
			{
				// 32-bit floats in both Analyze 7.5 and UNC passes, base name FloatImage.
				System.out.println("Testing PixelDataType.FLOAT:");
				(new File("FloatImage.hdr")).delete();
				(new File("FloatImage.img")).delete();
				(new File("FloatImage")).delete();
				try
				{
					for (int unc = 0; unc < 2; unc++)
					{
						if (unc == 0)
						{
							System.out.println("Testing Analyze version:");
							image = new Analyze75Image((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.FLOAT));
							((Analyze75Image) image).setOrient((byte) 3);
						}
						else
						{
							System.out.println("Testing UNC version:");
							image = new UNCImage(UNCPixFormat.getFormat(PixelDataType.FLOAT), 3, new int[]{sizeZ, sizeY, sizeX});
						}

						System.out.println("Testing putPix() for in-memory image");
						for (int s = 0; s < sizeZ; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									// Values (c + r + s) * 1E6F are whole numbers up to
									// 14,000,000. Floats hold every integer up to 2^24 =
									// 16,777,216 exactly, so they are stored unrounded and equal
									// the double expression (c + r + s) * 1E6 used in the checks.
									image.putPix((c + r + s) * 1E6F, new int[]{s, r, c});
								}
							}
						}

						System.out.println("Testing write() to disk file");
						image.write("FloatImage");

						System.out.println("Testing close()");
						image.close();

						System.out.println("Testing instantiate from disk file");
						image = MultiSliceImage.getInstance("FloatImage", "rw");

						System.out.println("Testing getSlice()");
						for (int s = 0; s < sizeZ; s++)
						{
							float[] pixData = (float[])image.getSlice(s);
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									final float value = pixData[r * sizeX + c];
									// The float is widened to double, which is exact, before
									// comparison with the double product.
									if (value != (c + r + s) * 1E6)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c +
															". Expected " + (c + r + s) * 1E6 + " got " + value);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}
						}

						System.out.println("Testing getPix()");
						for (int s = 0; s < sizeZ; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									Float value = (Float) image.getPix(new int[]{s, r, c});
									if (value != (c + r + s) * 1E6)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c +
															". Expected " + (c + r + s) + " got " + value);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						System.out.println("Testing putPix() for disk-base image");
						for (int s = 0; s < 1; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									image.putPix((c + r + s) * 1E6F, new int[]{s, r, c});
								}
							}
						}

						System.out.println("Testing getPix() by columns");
						int[] startPt = new int[3];
						int[] endPt = new int[3];
						for (int s = 0; s < sizeZ; s++)
						{
							startPt[0] = s;
							endPt[0] = s;
							startPt[1] = 0;
							endPt[1] = sizeY - 1;
							for (int c = 0; c < sizeX; c++)
							{
								startPt[2] = c;
								endPt[2] = c;
								// Column vectors are float[] with one value per row.
								float[] vector = (float[]) image.getPix(startPt, endPt);
								for (int r = 0; r < sizeY; r++)
								{
									if (vector[r] != (c + r + s) * 1E6)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						image.setPixelXSize(1.0F);
						image.setPixelYSize(1.0F);
						image.setPixelZSize(5.0F);

						System.out.println("Testing reSample() .. upsampling");
						MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
								InterpolationType.LINEAR,
								SubSampleType.BY_AVERAGING,
								(MonitorWorker) null,
								false);

						System.out.println("Testing reSample() .. downsampling");
						MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
								InterpolationType.LINEAR,
								SubSampleType.BY_AVERAGING,
								(MonitorWorker) null,
								false);

						System.out.println("Testing clone()");
						MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

						System.out.println("Testing getPix() to compare cloned downsampled image to original");
						int[] minExtent = new int[3];
						int[] maxExtent = new int[3];
						// After resampling only interior pixels are compared: slices 1 to 3, rows
						// 1 to 3 and columns 1 to 5, so the outermost layer on every side is
						// excluded from the exact-equality check.
						for (int s = 1; s < sizeZ - 1; s++)
						{
							minExtent[0] = s;
							maxExtent[0] = s;
							minExtent[2] = 0;
							maxExtent[2] = sizeX - 1;

							for (int r = 1; r < sizeY - 1; r++)
							{
								minExtent[1] = r;
								maxExtent[1] = r;
								// Each row vector still spans all 7 columns; the loop below skips
								// its first and last entries.
								float[] vector = (float[]) clonedImage.getPix(minExtent, maxExtent);
								for (int c = 1; c < sizeX - 1; c++)
								{
									if (vector[c] != (c + r + s) * 1E6)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c +
															". Expected " + (c + r + s) + " got " + vector[c]);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						System.out.println("Writing resampled image to FloatImage");
						if (unc == 0)
						{
							(new File("FloatImage.hdr")).delete();
							(new File("FloatImage.img")).delete();
						}
						else
						{
							(new File("FloatImage")).delete();
						}
						clonedImage.write("FloatImage");

						System.out.println("Testing getInstance() to change number of slices");
						if (unc == 0)
						{
							(new File("Float1Slice.hdr")).delete();
							(new File("Float1Slice.img")).delete();
						}
						else
						{
							(new File("Float1Slice")).delete();
						}
						// Creates and closes a one-slice copy named Float1Slice in the current
						// pass's format.
						MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("Float1Slice", clonedImage, 1);
						oneSliceImage.close();

						System.out.println("Testing getInstance() from URL");
						if (unc == 1)
						{
							URL url = new URL("file://" + new File("FloatImage").getAbsolutePath());
							oneSliceImage = new UNCImage(url);
						}

						System.out.println("Testing getPix / putPix() (all pixels)");
						MultiSliceImage twoDImage;
						if (unc == 0)
							twoDImage = new Analyze75Image("FloatImage", "rw");
						else
							twoDImage = new UNCImage("FloatImage", "rw");
						twoDImage.putPix(twoDImage.getPix(false), false);
						// Same interior-only check for the file reopened with the class of the
						// current pass after every pixel was rewritten.
						for (int s = 1; s < sizeZ - 1; s++)
						{
							for (int r = 1; r < sizeY - 1; r++)
							{
								for (int c = 1; c < sizeX - 1; c++)
								{
									Float value = (Float) twoDImage.getPix(new int[]{s, r, c});
									if (value != (c + r + s) * 1E6)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}
						}

						if (unc == 0)
						{
							(new File("UNCFloatImage")).delete();
						}
						else
						{
							(new File("Analyze75FloatImage.hdr")).delete();
							(new File("Analyze75FloatImage.img")).delete();
						}
						System.out.println("Testing write Float image");
						// Cross-format write of the float image, UNC from the Analyze pass and
						// Analyze from the UNC pass.
						if (unc == 0)
							twoDImage.write("UNCFloatImage", UNCImage.class);
						else
							twoDImage.write("Analyze75FloatImage", Analyze75Image.class);
					}
				}
				catch (ANZException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (UNCException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				System.out.println("PixelDataType.FLOAT: *** PASSED ***.");
				System.out.println();
			}


			// double tests
			{
				// 64-bit floats in both formats, base name DoubleImage.
				System.out.println("Testing PixelDataType.DOUBLE:");
				(new File("DoubleImage.hdr")).delete();
				(new File("DoubleImage.img")).delete();
				(new File("DoubleImage")).delete();
				try
				{
					for (int unc = 0; unc < 2; unc++)
					{
						if (unc == 0)
						{
							System.out.println("Testing Analyze version:");
							image = new Analyze75Image((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.DOUBLE));
							((Analyze75Image) image).setOrient((byte) 3);
						}
						else
						{
							System.out.println("Testing UNC version:");
							image = new UNCImage(UNCPixFormat.getFormat(PixelDataType.DOUBLE), 3, new int[]{sizeZ, sizeY, sizeX});
						}

						System.out.println("Testing putPix() for in-memory image");
						for (int s = 0; s < sizeZ; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									// Values (c + r + s) * 1E-10 range from 0 to 1.4E-9; before
									// resampling they are only stored and read back, so exact
									// equality is expected.
									image.putPix((c + r + s) * 1E-10, new int[]{s, r, c});
								}
							}
						}

						System.out.println("Testing write() to disk file");
						image.write("DoubleImage");

						System.out.println("Testing close()");
						image.close();

						System.out.println("Testing instantiate from disk file");
						image = MultiSliceImage.getInstance("DoubleImage", "rw");

						System.out.println("Testing getSlice()");
						for (int s = 0; s < sizeZ; s++)
						{
							double[] pixData = (double[])image.getSlice(s);
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									final double value = pixData[r * sizeX + c];
									// Both sides come from the same double expression, so any
									// difference means the stored value changed.
									if (value != (c + r + s) * 1E-10)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c +
															". Expected " + (c + r + s) * 1E-10 + " got " + value);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}
						}

						System.out.println("Testing getPix()");
						for (int s = 0; s < sizeZ; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									Double value = (Double) image.getPix(new int[]{s, r, c});
									if (value != (c + r + s) * 1E-10)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c +
															". Expected " + (c + r + s) * 1E-10 + " got " + value);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						System.out.println("Testing putPix() for disk-base image");
						for (int s = 0; s < 1; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									image.putPix((c + r + s) * 1E-10, new int[]{s, r, c});
								}
							}
						}

						System.out.println("Testing getPix() by columns");
						int[] startPt = new int[3];
						int[] endPt = new int[3];
						for (int s = 0; s < sizeZ; s++)
						{
							startPt[0] = s;
							endPt[0] = s;
							startPt[1] = 0;
							endPt[1] = sizeY - 1;
							for (int c = 0; c < sizeX; c++)
							{
								startPt[2] = c;
								endPt[2] = c;
								// Column vectors are double[] with one value per row, compared
								// exactly.
								double[] vector = (double[]) image.getPix(startPt, endPt);
								for (int r = 0; r < sizeY; r++)
								{
									if (vector[r] != (c + r + s) * 1E-10)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						image.setPixelXSize(1.0F);
						image.setPixelYSize(1.0F);
						image.setPixelZSize(5.0F);

						System.out.println("Testing reSample() .. upsampling");
						MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
								InterpolationType.LINEAR,
								SubSampleType.BY_AVERAGING,
								(MonitorWorker) null,
								false);

						System.out.println("Testing reSample() .. downsampling");
						MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
								InterpolationType.LINEAR,
								SubSampleType.BY_AVERAGING,
								(MonitorWorker) null,
								false);

						System.out.println("Testing clone()");
						MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

						System.out.println("Testing getPix() to compare cloned downsampled image to original");
						int[] minExtent = new int[3];
						int[] maxExtent = new int[3];
						for (int s = 1; s < sizeZ - 1; s++)
						{
							minExtent[0] = s;
							maxExtent[0] = s;
							minExtent[2] = 0;
							maxExtent[2] = sizeX - 1;

							for (int r = 1; r < sizeY - 1; r++)
							{
								minExtent[1] = r;
								maxExtent[1] = r;
								double[] vector = (double[]) clonedImage.getPix(minExtent, maxExtent);
								for (int c = 1; c < sizeX - 1; c++)
								{
									// After resampling an absolute tolerance of 1.0E-20 replaces
									// exact equality; against the largest value 1.4E-9 that is a
									// relative margin of about 7E-12.
									if (StrictMath.abs(vector[c] - (c + r + s) * 1E-10) > 1.0E-20)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c +
															". Expected " + (c + r + s) * 1E-10 + " got " + vector[c]);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						System.out.println("Writing resampled image to DoubleImage");
						if (unc == 0)
						{
							(new File("DoubleImage.hdr")).delete();
							(new File("DoubleImage.img")).delete();
						}
						else
						{
							(new File("DoubleImage")).delete();
						}
						clonedImage.write("DoubleImage");

						System.out.println("Testing getInstance() to change number of slices");
						if (unc == 0)
						{
							(new File("Double1Slice.hdr")).delete();
							(new File("Double1Slice.img")).delete();
						}
						else
						{
							(new File("Double1Slice")).delete();
						}
						// Creates and closes a one-slice copy named Double1Slice in the current
						// pass's format.
						MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("Double1Slice", clonedImage, 1);
						oneSliceImage.close();

						System.out.println("Testing getInstance() from URL");
						if (unc == 1)
						{
						    URL url = new URL("file://" + new File("DoubleImage").getAbsolutePath());
							oneSliceImage = new UNCImage(url);
						}

						System.out.println("Testing getPix / putPix() (all pixels)");
						MultiSliceImage twoDImage;
						if (unc == 0)
							twoDImage = new Analyze75Image("DoubleImage", "rw");
						else
							twoDImage = new UNCImage("DoubleImage", "rw");
						twoDImage.putPix(twoDImage.getPix(false), false);
						for (int s = 1; s < sizeZ - 1; s++)
						{
							for (int r = 1; r < sizeY - 1; r++)
							{
								for (int c = 1; c < sizeX - 1; c++)
								{
									Double value = (Double) twoDImage.getPix(new int[]{s, r, c});
									// The same tolerance applies to interior pixels reread after
									// the full-image rewrite.
									if (StrictMath.abs(value - (c + r + s) * 1E-10) > 1.0E-20)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c +
															". Expected " + (c + r + s) * 1E-10 + " got " + value);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}
						}

						if (unc == 0)
						{
							(new File("UNCDoubleImage")).delete();
						}
						else
						{
							(new File("Analyze75DoubleImage.hdr")).delete();
							(new File("Analyze75DoubleImage.img")).delete();
						}
						System.out.println("Testing write Double image");
						if (unc == 0)
							twoDImage.write("UNCDoubleImage", UNCImage.class);
						else
							twoDImage.write("Analyze75DoubleImage", Analyze75Image.class);
					}
				}
				catch (ANZException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (UNCException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				System.out.println("PixelDataType.DOUBLE: *** PASSED ***.");
				System.out.println();
			}


			// Complex tests
			{
				// Single-precision complex pixels in both formats, with a pattern that varies both
				// magnitude and phase.
				System.out.println("Testing PixelDataType.COMPLEX:");
				(new File("ComplexImage.hdr")).delete();
				(new File("ComplexImage.img")).delete();
				(new File("ComplexImage")).delete();
				try
				{
					for (int unc = 0; unc < 2; unc++)
					{
						if (unc == 0)
						{
							System.out.println("Testing Analyze version:");
							image = new Analyze75Image((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.COMPLEX));
							((Analyze75Image) image).setOrient((byte) 3);
						}
						else
						{
							System.out.println("Testing UNC version:");
							image = new UNCImage(UNCPixFormat.getFormat(PixelDataType.COMPLEX), 3, new int[]{sizeZ, sizeY, sizeX});
						}

						System.out.println("Testing putPix() for in-memory image");
						for (int s = 0; s < sizeZ; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									// Phase is (c + r) * pi / (sizeX + sizeY) = (c + r) * pi / 12
									// and magnitude c + r + s, with the phase negated on even
									// slices. Slice 0, row 0, column 3 gives phase -pi/4 and
									// magnitude 3, about 2.1213 real and -2.1213 imaginary.
									double phi = (c + r) * Math.PI / (double) (sizeX + sizeY);
									if (s % 2 == 0)
										phi *= -1D;
									float radius = (float) (c + r + s);
									image.putPix(new Complex(radius * (float) Math.cos(phi), radius * (float) Math.sin(phi)), new int[]{s, r, c});
								}
							}
						}

						System.out.println("Testing write() to disk file");
						image.write("ComplexImage");

						System.out.println("Testing close()");
						image.close();

						System.out.println("Testing instantiate from disk file");
						image = MultiSliceImage.getInstance("ComplexImage", "rw");

						System.out.println("Testing getSlice()");
						for (int s = 0; s < sizeZ; s++)
						{
							// For complex data getSlice returns float[] with real and imaginary
							// parts interleaved, so pixel (r, c) occupies index 2 * (r * sizeX +
							// c) and the one after it.
							float[] pixData = (float[])image.getSlice(s);
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									double phi = (c + r) * Math.PI / (double) (sizeX + sizeY);
									if (s % 2 == 0)
										phi *= -1D;
									float radius = (float) (c + r + s);
									// The expected parts are recomputed with exactly the
									// arithmetic used when writing, so stored and expected floats
									// can be compared for exact equality.
									final float valueReal = radius * (float) Math.cos(phi);
									final float valueIm = radius * (float) Math.sin(phi);
									if (valueReal != pixData[2 * (r * sizeX + c)] ||
											valueIm != pixData[2 * (r * sizeX + c) + 1])
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c);
										System.err.println("Expected " + new Complex(valueReal, valueIm) + " got " +
												new Complex(pixData[2 * (r * sizeX + c)], pixData[2 * (r * sizeX + c) + 1]));
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}
						}

						System.out.println("Testing getPix()");
						for (int s = 0; s < sizeZ; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									// Single-pixel getPix returns a Complex whose real and
									// imaginary parts are compared one by one.
									Complex value = (Complex) image.getPix(new int[]{s, r, c});
									double phi = (c + r) * Math.PI / (double) (sizeX + sizeY);
									if (s % 2 == 0)
										phi *= -1D;
									float radius = (float) (c + r + s);
									float valueReal = radius * (float) Math.cos(phi);
									float valueIm = radius * (float) Math.sin(phi);
									if (value.getReal() != valueReal || value.getImag() != valueIm)
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						System.out.println("Testing putPix() for disk-base image");
						for (int s = 0; s < 1; s++)
						{
							for (int r = 0; r < sizeY; r++)
							{
								for (int c = 0; c < sizeX; c++)
								{
									double phi = (c + r) * Math.PI / (double) (sizeX + sizeY);
									if (s % 2 == 0)
										phi *= -1D;
									float radius = (float) (c + r + s);
									image.putPix(new Complex(radius * (float) Math.cos(phi), radius * (float) Math.sin(phi)), new int[]{s, r, c});
								}
							}
						}

						System.out.println("Testing getPix() by columns");
						int[] startPt = new int[3];
						int[] endPt = new int[3];
						for (int s = 0; s < sizeZ; s++)
						{
							startPt[0] = s;
							endPt[0] = s;
							startPt[1] = 0;
							endPt[1] = sizeY - 1;
							for (int c = 0; c < sizeX; c++)
							{
								startPt[2] = c;
								endPt[2] = c;
								float[] vector = (float[]) image.getPix(startPt, endPt);
								for (int r = 0; r < sizeY; r++)
								{
									// The column vector is interleaved the same way: row r at 2 *
									// r and 2 * r + 1.
									Complex valueObtained = new Complex(vector[2 * r], vector[2 * r + 1]);

									double phi = (c + r) * Math.PI / (double) (sizeX + sizeY);
									if (s % 2 == 0)
										phi *= -1D;
									float radius = (float) (c + r + s);
									float valueReal = radius * (float) Math.cos(phi);
									float valueIm = radius * (float) Math.sin(phi);
									// The match is decided by Complex.equals on the obtained and
									// expected values.
									if (!valueObtained.equals(new Complex(valueReal, valueIm)))
									{
										System.err.println("Failed: wrong value, slice=" + s +
															", row=" + r +
															", col=" + c);
										System.err.println("Expected " + new Complex(c + r + s, -(c + r + s)) + " got " + valueObtained);
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
									}
								}
							}

						}

						image.setPixelXSize(1.0F);
						image.setPixelYSize(1.0F);
						image.setPixelZSize(5.0F);

						System.out.println("Testing reSample() .. upsampling");
						MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
								InterpolationType.LINEAR,
								SubSampleType.BY_AVERAGING,
								(MonitorWorker) null,
								false);

						System.out.println("Testing reSample() .. downsampling");
						MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
								InterpolationType.LINEAR,
								SubSampleType.BY_AVERAGING,
								(MonitorWorker) null,
								false);

						System.out.println("Testing clone()");
						MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

						System.out.println("Writing resampled image to ComplexImage.hdr");
						if (unc == 0)
						{
							(new File("ComplexImage.hdr")).delete();
							(new File("ComplexImage.img")).delete();
						}
						else
						{
							(new File("ComplexImage")).delete();
						}
						clonedImage.write("ComplexImage");

						System.out.println("Testing getInstance() to change number of slices");
						if (unc == 0)
						{
							(new File("Complex1Slice.hdr")).delete();
							(new File("Complex1Slice.img")).delete();
						}
						else
						{
							(new File("Complex1Slice")).delete();
						}
						// Creates the one-slice copy; in the UNC pass the variable is then
						// reassigned to the URL-opened image, so the close below acts on that
						// image.
						MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("Complex1Slice", clonedImage, 1);
						System.out.println("Testing getInstance() from URL");
						if (unc == 1)
						{
						    URL url = new URL("file://" + new File("ComplexImage").getAbsolutePath());
							oneSliceImage = new UNCImage(url);
						}
						oneSliceImage.close();

						System.out.println("Testing getPix / putPix() (all pixels)");
						MultiSliceImage twoDImage;
						if (unc == 0)
							twoDImage = new Analyze75Image("ComplexImage", "rw");
						else
							twoDImage = new UNCImage("ComplexImage", "rw");
						// All-pixel round trip on the reopened file, followed directly by the
						// cross-format write.
						twoDImage.putPix(twoDImage.getPix(false), false);
						if (unc == 0)
						{
							(new File("UNCComplexImage")).delete();
						}
						else
						{
							(new File("Analyze75ComplexImage.hdr")).delete();
							(new File("Analyze75ComplexImage.img")).delete();
						}
						System.out.println("Testing write Complex image");
						if (unc == 0)
							twoDImage.write("UNCComplexImage", UNCImage.class);
						else
							twoDImage.write("Analyze75ComplexImage", Analyze75Image.class);
					}
				}
				catch (ANZException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (UNCException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				System.out.println("PixelDataType.COMPLEX: *** PASSED ***.");
				System.out.println();
			}

			// Double Complex tests
			{
				// Double-precision complex pixels, NIFTI only. The value at (s, r, c) has real
				// part c + r + s and imaginary part its negative, e.g. (10, -10) at slice 2, row
				// 3, column 5.
				System.out.println("Testing PixelDataType.DOUBLECOMPLEX:");
				(new File("DoubleComplexImage.hdr")).delete();
				(new File("DoubleComplexImage.img")).delete();
				(new File("DoubleComplexImage")).delete();
				try
				{
					image = new NIFTIImage((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.DOUBLECOMPLEX));
					image.setImageOrientationPatient(new float[][]{{1F, 0F, 0F},
																   {0F, 1F, 0F},
																   {0F, 0F, 1F}});

					System.out.println("Testing putPix() for in-memory image");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								image.putPix(new DoubleComplex(c + r + s, -(c + r + s)), new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing write() to disk file");
					image.write("DoubleComplexImage");

					System.out.println("Testing close()");
					image.close();

					System.out.println("Testing instantiate from disk file");
					image = MultiSliceImage.getInstance("DoubleComplexImage", "rw");

					System.out.println("Testing getSlice()");
					for (int s = 0; s < sizeZ; s++)
					{
						// getSlice returns double[] with the two parts of each pixel interleaved,
						// real first.
						double[] pixData = (double[])image.getSlice(s);
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								final double valueReal = pixData[2 * (r * sizeX + c)];
								final double valueImag = pixData[2 * (r * sizeX + c) + 1];
								if (valueReal != c + r + s || valueImag != -(c + r + s))
								{
										System.err.println("Failed: wrong value, slice=" + s + ", row=" + r + ", col=" + c);
										System.err.println("Expected " + new DoubleComplex(c + r + s, -(c + r + s)) +
																" got " + new DoubleComplex(valueReal, valueImag));
										(new Exception()).printStackTrace();
										System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}
					}

					System.out.println("Testing getPix()");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								DoubleComplex value = (DoubleComplex) image.getPix(new int[]{s, r, c});
								if (value.getReal() != (c + r + s) ||
										value.getImag() != -(c + r + s))
								{
									System.err.println("Failed: wrong value, slice=" + s + ", row=" + r + ", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					System.out.println("Testing putPix() for disk-base image");
					for (int s = 0; s < 1; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								image.putPix(new DoubleComplex(c + r + s, -(c + r + s)), new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing getPix() by columns");
					int[] startPt = new int[3];
					int[] endPt = new int[3];
					for (int s = 0; s < sizeZ; s++)
					{
						startPt[0] = s;
						endPt[0] = s;
						startPt[1] = 0;
						endPt[1] = sizeY - 1;
						for (int c = 0; c < sizeX; c++)
						{
							startPt[2] = c;
							endPt[2] = c;
							// Column vectors are double[] of length 2 * sizeY, again interleaved
							// per row.
							double[] vector = (double[]) image.getPix(startPt, endPt);
							for (int r = 0; r < sizeY; r++)
							{
								DoubleComplex valueObtained = new DoubleComplex(vector[2 * r], vector[2 * r + 1]);
								if (!valueObtained.equals(new DoubleComplex(c + r + s, -(c + r + s))))
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r + ", col=" + c);
									System.err.println("Expected " + new DoubleComplex(c + r + s, -(c + r + s)) + " got " + valueObtained);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					image.setPixelXSize(1.0F);
					image.setPixelYSize(1.0F);
					image.setPixelZSize(5.0F);

					System.out.println("Testing reSample() .. upsampling");
					MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing reSample() .. downsampling");
					MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing clone()");
					MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

					System.out.println("Testing getPix() to compare cloned downsampled image to original");
					int[] minExtent = new int[3];
					int[] maxExtent = new int[3];
					// After resampling only interior pixels are compared, and DoubleComplex.equals
					// decides each match.
					for (int s = 1; s < sizeZ - 1; s++)
					{
						minExtent[0] = s;
						maxExtent[0] = s;
						minExtent[2] = 0;
						maxExtent[2] = sizeX - 1;

						for (int r = 1; r < sizeY - 1; r++)
						{
							minExtent[1] = r;
							maxExtent[1] = r;
							for (int c = 1; c < sizeX - 1; c++)
							{
								// The row vector is fetched inside the column loop; each fetch
								// returns all sizeX pixels, and the entry for column c is taken at
								// 2 * c.
								double[] vector = (double[]) clonedImage.getPix(minExtent, maxExtent);
								DoubleComplex valueObtained = new DoubleComplex(vector[2 * c], vector[2 * c + 1]);
								if (!valueObtained.equals(new DoubleComplex(c + r + s, -(c + r + s))))
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r + ", col=" + c);
									System.err.println("Expected " + new DoubleComplex(c + r + s, -(c + r + s)) + " got " + valueObtained);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					(new File("DoubleComplexImage.nii")).delete();
					(new File("DoubleComplexImage.hdr")).delete();
					(new File("DoubleComplexImage.img")).delete();
					clonedImage.write("DoubleComplexImage");

					System.out.println("Testing getInstance() to change number of slices");
					(new File("DoubleComplex1Slice.nii")).delete();
					(new File("DoubleComplex1Slice.hdr")).delete();
					(new File("DoubleComplex1Slice.img")).delete();
					// Creates and closes a one-slice copy named DoubleComplex1Slice after clearing
					// its three possible names.
					MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("DoubleComplex1Slice", clonedImage, 1);
					oneSliceImage.close();
				}
				catch (ANZException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				System.out.println("PixelDataType.DOUBLECOMPLEX: *** PASSED ***.");
				System.out.println();
			}


			// RGB_BY_PLANE tests
			{
				// Colour data stored as separate red, green and blue planes, in Analyze 7.5
				// format.
				System.out.println("Testing PixelDataType.RGB_BY_PLANE:");
				(new File("RGBByPlaneImage.hdr")).delete();
				(new File("RGBByPlaneImage.img")).delete();
				try
				{
					image = new Analyze75Image((short) sizeX, (short) sizeY, (short) sizeZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.RGB_BY_PLANE));
					((Analyze75Image) image).setOrient((byte) 3);

					System.out.println("Testing putPix() for in-memory image");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								int[] pixelPosition = new int[]{s, r, c};
								// Each channel is scaled from its index with integer division: red
								// from slice, green from row, blue from column, so the last index
								// of each axis gives 255. Slice 2 gives 2 * 255 / 4 = 127; column
								// 6 gives 6 * 255 / 6 = 255.
								Color value = new Color(s * 255 / (sizeZ - 1), r * 255 / (sizeY - 1), c * 255 / (sizeX - 1));
								image.putPix(value, pixelPosition);
							}
						}
					}

					System.out.println("Testing write() to disk file");
					image.write("RGBByPlaneImage");

					System.out.println("Testing close()");
					image.close();

					System.out.println("Testing instantiate from disk file");
					image = MultiSliceImage.getInstance("RGBByPlaneImage", "rw");

					System.out.println("Testing getSlice()");
					for (int s = 0; s < sizeZ; s++)
					{
						// The slice array is planar: all 35 red bytes first, then 35 green, then
						// 35 blue, so pixel (r, c) has red at r * sizeX + c and green and blue 35
						// and 70 bytes further on.
						byte[] pixData = (byte[])image.getSlice(s);
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// The 0xFF masks map signed bytes onto 0 to 255 before building
								// the Color; without them a channel of 255 would read as -1, which
								// the Color constructor rejects with IllegalArgumentException.
								Color actualValue = new Color((0x000000FF & pixData[r * sizeX + c]),
										(0x000000FF & pixData[r * sizeX + c + sizeY * sizeX]),
										(0x000000FF & pixData[r * sizeX + c + 2 * sizeY * sizeX]));
								Color expectedValue = new Color(s * 255 / (sizeZ - 1),
										r * 255 / (sizeY - 1),
										c * 255 / (sizeX - 1));
								if (!actualValue.equals(expectedValue))
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									System.err.println("Expected " + expectedValue + " got " + actualValue);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}
					}

					System.out.println("Testing getPix()");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								// Single-pixel getPix returns a java.awt.Color, compared with
								// Color.equals.
								Object pixel = image.getPix(new int[]{s, r, c});
								Color value = (Color) pixel;
								Color expectedValue = new Color(s * 255 / (sizeZ - 1),
										r * 255 / (sizeY - 1),
										c * 255 / (sizeX - 1));
								if (!value.equals(expectedValue))
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					System.out.println("Testing putPix() for disk-base image");
					for (int s = 0; s < 1; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								Color value = new Color(s * 255 / (sizeZ - 1),
										r * 255 / (sizeY - 1),
										c * 255 / (sizeX - 1));
								image.putPix(value, new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing getPix() by columns");
					int[] startPt = new int[3];
					int[] endPt = new int[3];
					// The row range is the same for every column, so it is set once outside the
					// loops.
					startPt[1] = 0;
					endPt[1] = sizeY - 1;
					for (int s = 0; s < sizeZ; s++)
					{
						startPt[0] = s;
						endPt[0] = s;
						for (int c = 0; c < sizeX; c++)
						{
							startPt[2] = c;
							endPt[2] = c;
							// The column vector is planar too: five red bytes, then five green
							// from index sizeY, then five blue from index 2 * sizeY.
							byte[] pixelData = (byte[]) image.getPix(startPt, endPt);
							for (int r = 0; r < sizeY; r++)
							{
								Color actualValue = new Color(0x000000FF & pixelData[r],
										0x000000FF & pixelData[r + sizeY],
										0x000000FF & pixelData[r + 2 * sizeY]);
								Color expectedValue = new Color(s * 255 / (sizeZ - 1),
										r * 255 / (sizeY - 1),
										c * 255 / (sizeX - 1));
								if (!actualValue.equals(expectedValue))
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									System.err.println("Expected " + expectedValue + " got " + actualValue);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					image.setPixelXSize(1.0F);
					image.setPixelYSize(1.0F);
					image.setPixelZSize(5.0F);

					System.out.println("Testing reSample() .. upsampling");
					MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing reSample() .. downsampling");
					MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing clone()");
					MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

					System.out.println("Writing resampled image to RGBByPlaneImage.hdr");
					(new File("RGBByPlaneImage.hdr")).delete();
					(new File("RGBByPlaneImage.img")).delete();
					clonedImage.write("RGBByPlaneImage");

					System.out.println("Testing getInstance() to change number of slices");
					(new File("RGBByPlane1Slice.hdr")).delete();
					(new File("RGBByPlane1Slice.img")).delete();
					// Creates and closes a one-slice copy named RGBByPlane1Slice after clearing
					// its header and image files.
					MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("RGBByPlane1Slice", clonedImage, 1);
					oneSliceImage.close();

					System.out.println("Testing getPix / putPix() (all pixels)");
					MultiSliceImage twoDImage = new Analyze75Image("RGBByPlaneImage", "rw");
					twoDImage.putPix(twoDImage.getPix(false), false);
					System.out.println("Testing write RGBByPlane UNC image");
					(new File("UNCRGBByPlaneImage")).delete();
					// An RGB-by-plane image is expected to convert to UNC without error.
					twoDImage.write("UNCRGBByPlaneImage", UNCImage.class);
				}
				catch (ANZException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				System.out.println("PixelDataType.RGB_BY_PLANE: *** PASSED ***.");
				System.out.println();
			}


			// COLOUR_PACKED tests
			{
				// Packed colour pixels, tested in UNC format only.
				System.out.println("Testing PixelDataType.COLOURPACKED:");
				(new File("ColourPackedImage")).delete();
				(new File("ColourPackedImage")).delete();
				try
				{
					// UNC image with three dimensions in slice, row, column order and the packed
					// colour format.
					image = new UNCImage(UNCPixFormat.getFormat(PixelDataType.COLOURPACKED), 3, new int[]{sizeZ, sizeY, sizeX});

					System.out.println("Testing putPix() for in-memory image");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								int[] pixelPosition = new int[]{s, r, c};
								Color value = new Color(s * 255 / (sizeZ - 1), r * 255 / (sizeY - 1), c * 255 / (sizeX - 1));
								image.putPix(value, pixelPosition);
							}
						}
					}

					System.out.println("Testing write() to disk file");
					image.write("ColourPackedImage");

					System.out.println("Testing close()");
					image.close();

					System.out.println("Testing instantiate from disk file");
					image = MultiSliceImage.getInstance("ColourPackedImage", "rw");

					System.out.println("Testing getSlice()");
					for (int s = 0; s < sizeZ; s++)
					{
						// Each pixel occupies four consecutive bytes; the first three are read as
						// red, green and blue, and the fourth is not checked.
						byte[] pixData = (byte[])image.getSlice(s);
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								Color actualValue = new Color((0x000000FF & pixData[4 * (r * sizeX + c)]),
										(0x000000FF & pixData[4 * (r * sizeX + c) + 1]),
										(0x000000FF & pixData[4 * (r * sizeX + c) + 2]));
								Color expectedValue = new Color(s * 255 / (sizeZ - 1),
										r * 255 / (sizeY - 1),
										c * 255 / (sizeX - 1));
								if (!actualValue.equals(expectedValue))
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									System.err.println("Expected " + expectedValue + " got " + actualValue);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}
					}

					System.out.println("Testing getPix()");
					for (int s = 0; s < sizeZ; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								Object pixel = image.getPix(new int[]{s, r, c});
								Color value = (Color) pixel;
								Color expectedValue = new Color(s * 255 / (sizeZ - 1),
										r * 255 / (sizeY - 1),
										c * 255 / (sizeX - 1));
								if (!value.equals(expectedValue))
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					System.out.println("Testing putPix() for disk-base image");
					for (int s = 0; s < 1; s++)
					{
						for (int r = 0; r < sizeY; r++)
						{
							for (int c = 0; c < sizeX; c++)
							{
								Color value = new Color(s * 255 / (sizeZ - 1),
										r * 255 / (sizeY - 1),
										c * 255 / (sizeX - 1));
								image.putPix(value, new int[]{s, r, c});
							}
						}
					}

					System.out.println("Testing getPix() by columns");
					int[] startPt = new int[3];
					int[] endPt = new int[3];
					for (int s = 0; s < sizeZ; s++)
					{
						startPt[0] = s;
						endPt[0] = s;
						startPt[1] = 0;
						endPt[1] = sizeY - 1;
						for (int c = 0; c < sizeX; c++)
						{
							startPt[2] = c;
							endPt[2] = c;
							byte[] pixelData = (byte[]) image.getPix(startPt, endPt);
							for (int r = 0; r < sizeY; r++)
							{
								// A column vector uses the same four-byte packing: row r starts at
								// 4 * r.
								Color actualValue = new Color(0x000000FF & pixelData[4 * r],
										0x000000FF & pixelData[4 * r + 1],
										0x000000FF & pixelData[4 * r + 2]);
								Color expectedValue = new Color(s * 255 / (sizeZ - 1),
										r * 255 / (sizeY - 1),
										c * 255 / (sizeX - 1));
								if (!actualValue.equals(expectedValue))
								{
									System.err.println("Failed: wrong value, slice=" + s +
														", row=" + r +
														", col=" + c);
									(new Exception()).printStackTrace();
									System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
								}
							}
						}

					}

					image.setPixelXSize(1.0F);
					image.setPixelYSize(1.0F);
					image.setPixelZSize(5.0F);

					System.out.println("Testing reSample() .. upsampling");
					MultiSliceImage largerImage = image.reSample(new float[]{2.5F, 0.5F, 0.5F},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing reSample() .. downsampling");
					MultiSliceImage smallerImage = largerImage.reSample(new int[]{sizeZ, sizeY, sizeX},
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);

					System.out.println("Testing clone()");
					MultiSliceImage clonedImage = (MultiSliceImage) smallerImage.clone();

					System.out.println("Writing resampled image to ColourPackedImage");
					(new File("ColourPackedImage")).delete();
					clonedImage.write("ColourPackedImage");

					System.out.println("Testing getInstance() to change number of slices");
					(new File("ColourPacked1Slice")).delete();
					// Creates and closes a one-slice copy named ColourPacked1Slice.
					MultiSliceImage oneSliceImage = MultiSliceImage.getInstance("ColourPacked1Slice", clonedImage, 1);
					oneSliceImage.close();

					System.out.println("Testing getPix / putPix() (all pixels)");
					MultiSliceImage twoDImage = new UNCImage("ColourPackedImage", "rw");
					twoDImage.putPix(twoDImage.getPix(false), false);
					System.out.println("Testing write as Colour Analyze image");
					try
					{
						// Writing packed colour as Analyze 7.5 is expected to succeed, so a
						// MultiSliceImageException here fails the run.
						twoDImage.write("Analyze75ColourPackedImage", Analyze75Image.class);
					}
					catch (MultiSliceImageException e)
					{
						System.err.println("Failed: " + e.getMessage());
						e.printStackTrace();
						System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
					}
				}
				catch (UNCException e)
				{
					// This block's handlers cover UNCException rather than ANZException, matching
					// the UNC images it constructs.
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				System.out.println("PixelDataType.COLOURPACKED: *** PASSED ***.");

				System.out.println("");
			}


			// Resampling tests
			{
				// Initialised to null to satisfy definite assignment; if creation fails the
				// process exits before test is used.
				MultiSliceImage test = null;

				System.out.println("Testing resampling");

				// create a simple test image in ANALYZE format
				try
				{
					System.out.println("Creating a 3x3x3 image ...");
					// A 3 x 3 x 3 signed-short Analyze image, using the ANZPixFormat.SHORT
					// constant directly instead of a lookup.
					test = new Analyze75Image((short) 3, (short) 3, (short) 3, (short) 1, ANZPixFormat.SHORT);
					Short centreValue = (short) 1000;
					int[] centre = {1, 1, 1};
					System.out.println("Setting central pixel to value " + centreValue + " ...");
					// Only the centre voxel {1, 1, 1} is set, giving a single spike to resample.
					test.putPix(centreValue, centre);
				}
				catch (ANZException e)
				{
					e.printStackTrace();
					System.err.println("Failed: " + e.getMessage());
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// resample to larger
				System.out.println("Resampling to 9x9x9 by linear interpolation ...");
				// Target of 9 x 9 x 9, three times the original size along each axis.
				int[] newSize9 = {9, 9, 9};
				(new File("ResampledLinear.img")).delete();
				(new File("ResampledLinear.hdr")).delete();
				try
				{
					// The resampled outputs are not compared against expected values; the step
					// passes if resampling and writing finish without an exception, and the files
					// stay on disk.
					MultiSliceImage resampled = test.reSample(newSize9,
							InterpolationType.LINEAR,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);
					System.out.println("Writing to ResampledLinear");
					resampled.write("ResampledLinear");
					resampled.close();
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				System.out.println("Resampling to 16x16x16 by sinc/linear interpolation ...");
				int[] newSize16 = {16, 16, 16};
				(new File("ResampledSincLinear.img")).delete();
				(new File("ResampledSincLinear.hdr")).delete();
				try
				{
					// Target of 16 x 16 x 16 using the SINC_IN_PLANE_LINEAR_OTHERWISE
					// interpolation type.
					MultiSliceImage resampled = test.reSample(newSize16,
							InterpolationType.SINC_IN_PLANE_LINEAR_OTHERWISE,
							SubSampleType.BY_AVERAGING,
							(MonitorWorker) null,
							false);
					System.out.println("Writing to ResampledSincLinear");
					resampled.write("ResampledSincLinear");
					resampled.close();
				}
				catch (InvalidImageException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				catch (IOException e)
				{
					System.err.println("Failed: " + e.getMessage());
					e.printStackTrace();
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
				System.out.println("Resampling: *** PASSED ***.");
			}
		}
		catch (CloneNotSupportedException e)
		{
			// Reached if any clone() call in the blocks above throws.
			e.printStackTrace();
			System.err.println("Failed: " + e.getMessage());
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
		catch (CancelledException e)
		{
			// Reached if an operation in the blocks above reports cancellation; this is treated as
			// a test failure.
			System.err.println("Failed: " + e.getMessage());
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}

		// Printed only when no check called System.exit.
		System.out.println("TestSuite: *** ALL TESTS PASSED ***.");
	}
}
