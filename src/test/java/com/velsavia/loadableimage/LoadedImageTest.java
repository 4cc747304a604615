/*
 * Builds small images by hand in a temporary directory, a Bruker reco and 2dseq pair and a Varian
 * fdf file, each holding the pixels 0 to 11 in a 4 by 3 grid, loads them through
 * LoadedImage.getInstances, and writes the Bruker one out as a DICOM file that is loaded back too.
 * Each loaded image is saved as UNC, Analyze 7.5 and NIfTI and reopened by
 * MultiSliceImage.getInstance, with the slice sum 66 (0 + 1 + ... + 11) checked at every step.
 * Another path compiles a directory into a patient tree with ImageCompiler, then converts and
 * imports it through ImageReader. The last two tests wrap a UNC image in a LoadedImage copy and
 * check its slice count, its descriptions and its refusal to hand out pixels.
 */
package com.velsavia.loadableimage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.FileMeta;
import com.velsavia.dicom.Modality;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.dicom.Uid;
import com.velsavia.imagetree.ConversionOptions;
import com.velsavia.imagetree.ImageCompiler;
import com.velsavia.imagetree.ImageReader;
import com.velsavia.importable.SplitMethod;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads Bruker, Varian and DICOM files into LoadedImages and saves them in each image format,
 * and compiles them into an image tree and converts it.
 */
class LoadedImageTest
{
	/**
	 * JUnit gives each test a fresh directory, so bruker() and varian() never find files left by
	 * another test.
	 */
	@TempDir
	File dir;

	/** Writes a 4 x 3 Bruker image whose pixels are 0 to 11; returns its reco file. */
	private File bruker() throws Exception
	{
		// The image sits four levels below the study directory; the tree test climbs these four
		// parents from the reco file to move the whole study.
		File pdata = new File(this.dir, "Doe.P1/3/pdata/1");
		pdata.mkdirs();
		File reco = new File(pdata, "reco");
		// The header gives 4 columns by 3 rows of 16-bit signed little-endian words and a field of
		// view of 2 by 1.5; 2 over 4 columns gives 0.5 per pixel, which the saved images report as
		// 5.0.
		Files.write(reco.toPath(), ("##TITLE=Parameter List\n$$ /data/Doe.P1/3/pdata/1/reco\n"
			+ "##$RECO_size=( 2 )\n4 3\n##$RECO_globex=( 1 )\n0\n##$RECO_wordtype=_16BIT_SGN_INT\n"
			+ "##$RECO_byte_order=littleEndian\n##$RECO_fov=( 2 )\n2 1.5\n##END=\n").getBytes(StandardCharsets.US_ASCII));
		// Twelve shorts of two bytes each fill the 24 bytes, in the little-endian order the header
		// declares.
		ByteBuffer data = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 12; i++)
			data.putShort((short) i);
		Files.write(new File(pdata, "2dseq").toPath(), data.array());
		return reco;
	}

	/** Writes a 4 x 3 Varian image whose pixels are 0 to 11; returns its file. */
	private File varian() throws Exception
	{
		// The header declares 32-bit float storage, a 4 by 3 matrix, a field of view whose 2.0
		// over 4 columns matches the Bruker image, and little-endian data since bigendian is 0.
		String header = "#!/usr/local/fdf/startup\nchar  *storage = \"float\";\nfloat  bits = 32;\n"
			+ "float  matrix[] = {4, 3};\nfloat  roi[] = {2.0, 1.5, 0.5};\n"
			+ "float  orientation[] = {1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0};\nint  bigendian = 0;\n";
		// The buffer holds the header, one zero byte and 12 floats of 4 bytes (48);
		// header.length() equals its byte count because the text is ASCII.
		ByteBuffer data = ByteBuffer.allocate(1 + header.length() + 48).order(ByteOrder.LITTLE_ENDIAN);
		// The zero byte ends the header text and the float pixels follow it directly.
		data.put(header.getBytes(StandardCharsets.US_ASCII)).put((byte) 0);
		for (int i = 0; i < 12; i++)
			data.putFloat(i);
		File file = new File(this.dir, "image0001.fdf");
		Files.write(file.toPath(), data.array());
		return file;
	}

	/** Loads one file into a LoadedImage. */
	private static LoadedImage load(final File file) throws Exception
	{
		// One file with the THREE_D split must give exactly one image; the raw List needs the cast
		// below.
		List images = LoadedImage.getInstances(new File[] {file}, SplitMethod.THREE_D, false, null);
		assertEquals(1, images.size(), file.getName());
		return (LoadedImage) images.get(0);
	}

	/** Sums the pixels of the first slice. */
	private static double sliceSum(final LoadableImage image) throws Exception
	{
		double sum = 0;
		// getPixelsAsFloat turns the slice into floats whatever its stored type, so short, float
		// and DICOM pixels are summed alike.
		for (float v : image.getPixelDataType().getPixelsAsFloat(image.getSlice(0)))
			sum += v;
		return sum;
	}

	@Test
	void brukerVarianAndDicomFilesLoadAndSaveInEachFormat() throws Exception
	{
		LoadedImage fromBruker = load(this.bruker());
		LoadedImage fromVarian = load(this.varian());
		DicomObject dicom = new DicomObject(fromBruker, null, Modality.MAGNETIC_RESONANCE, "Doe^Jo", "ID7", null,
											PatientPosition.HFS, MostLikePlane.AXIAL, null);
		File dicomFile = new File(this.dir, "image.dcm");
		try (OutputStream os = new FileOutputStream(dicomFile))
		{
			// The DICOM file is written with the explicit VR little-endian transfer syntax and
			// read back by the same loader as the other files.
			FileMeta.write(os, dicom, Uid.EXPLICIT_VR_LITTLE_ENDIAN, null);
		}
		LoadedImage fromDicom = load(dicomFile);
		assertEquals("Doe^Jo", fromDicom.getPatientName());

		LoadedImage[] images = {fromBruker, fromVarian, fromDicom};
		for (int i = 0; i < images.length; i++)
		{
			LoadedImage image = images[i];
			assertArrayEquals(new int[] {4, 3, 1}, new int[] {image.getNCols(), image.getNRows(), image.getNSlices()});
			assertEquals(66.0, sliceSum(image), 1e-6, "pixels 0 to 11");
			for (Class format : new Class[] {UNCImage.class, Analyze75Image.class, NIFTIImage.class})
			{
				// The path carries the format and the source index, so no saved file overwrites
				// another.
				String path = new File(this.dir, format.getSimpleName() + i).getPath();
				image.saveAs(format, path);
				// Opening by path alone lets getInstance detect the format, which must be the one
				// just saved.
				MultiSliceImage saved = MultiSliceImage.getInstance(path, "r");
				assertEquals(format, saved.getClass());
				assertEquals(66.0, sliceSum(saved), 1e-6, format.getSimpleName());
				assertEquals(5.0f, saved.getPixelXSize(), 1e-5f, format.getSimpleName());
				saved.close();
			}
		}
	}

	@Test
	void imageFilesCompileIntoATreeThatConvertsOneImageAnAcquisition() throws Exception
	{
		File in = new File(this.dir, "in");
		in.mkdir();
		File varian = this.varian();
		varian.renameTo(new File(in, varian.getName()));
		// From the reco file, four parents lead up through pdata, the numbered directories and so
		// to the study directory.
		this.bruker().getParentFile().getParentFile().getParentFile().getParentFile()
			.renameTo(new File(in, "Doe.P1"));
		Files.write(new File(in, "notes.txt").toPath(), "not an image".getBytes(StandardCharsets.US_ASCII));
		DefaultMutableTreeNode tree = new DefaultMutableTreeNode("All images");
		ImageCompiler.loadFiles(tree, new File[] {in}, null, null, false);
		// The Bruker and the Varian image each give one patient; the text file adds none.
		assertEquals(2, tree.getChildCount(), "two patients");

		File out = new File(this.dir, "out");
		out.mkdir();
		// Converting the tree to NIfTI returns the number of images written, one per patient here.
		int count = ImageReader.convertImages(tree, NIFTIImage.class, new ConversionOptions(SplitMethod.THREE_D), true,
											  null, out, null, null, null, null, false);
		assertEquals(2, count);
		// Each image is written as a NIfTI pair, so counting the .hdr files counts the images.
		String[] written = out.list((d, name) -> name.endsWith(".hdr"));
		assertEquals(2, written.length, java.util.Arrays.toString(out.list()));
		for (String name : written)
			assertEquals(true, name.startsWith("Anonymous_S"), name);
		// Importing the tree gives one LoadedImage whose pixels still sum to 66.
		LoadedImage imported = ImageReader.importImage(tree, NIFTIImage.class, new ConversionOptions(SplitMethod.THREE_D),
													   false, null, null);
		assertEquals(66.0, sliceSum(imported), 1e-6);
	}

	@Test
	void aCopyOfAFourDimensionalImageDescribesItsLaterFramesAndCloses() throws Exception
	{
		// 2 frames of 3 slices, copied as the viewer copies the image it shows
		String path = new File(this.dir, "frames.unc").getPath();
		// Dimensions run slowest first, so this is 2 frames of 3 slices of 3 rows by 4 columns, 72
		// pixels in all.
		UNCImage image = new UNCImage(path, UNCPixFormat.GREY, 4, new int[] {2, 3, 3, 4});
		image.putPix(new short[2 * 3 * 3 * 4]);
		image.close();
		MultiSliceImage source = MultiSliceImage.getInstance(path, "r");
		LoadedImage copy = new LoadedImage(source, null);
		// The copy counts the slices of both frames: 2 times 3 gives 6.
		assertEquals(6, copy.getTotalNSlices());
		// Slice 4 lies in the second frame, slices 3 to 5.
		assertEquals(true, copy.getDescription(4).contains("Imported image information"));
		copy.close();
		source.close();
	}

	@Test
	void aCopyHoldsNoPixelsAndSaysSoWhenAskedForThem() throws Exception
	{
		String path = new File(this.dir, "copied.unc").getPath();
		// Three dimensions, 2 slices of 3 rows by 4 columns, 24 pixels.
		UNCImage image = new UNCImage(path, UNCPixFormat.GREY, 3, new int[] {2, 3, 4});
		image.putPix(new short[2 * 3 * 4]);
		image.close();
		MultiSliceImage source = MultiSliceImage.getInstance(path, "r");
		LoadedImage copy = new LoadedImage(source, null);
		// The copy holds no pixel data, so asking for all its pixels throws instead of returning
		// an empty array.
		assertThrows(InvalidImageException.class, () -> copy.getPix());
		copy.close();
		source.close();
	}
}
