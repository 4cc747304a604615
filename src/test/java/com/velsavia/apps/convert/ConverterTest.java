/*
 * Writes synthetic 4 x 4 DICOM MR slices with DicomTestFiles and converts them to NIfTI in two
 * ways: through a ConverterFrame's workers, and through ImageCompiler and ImageReader on a bare
 * tree node. Each test finds the .hdr or .nii file in the output directory and reopens it
 * read-only to check its dimensions or the order of its pixels.
 */
package com.velsavia.apps.convert;

import com.velsavia.imagetree.ConversionOptions;
import com.velsavia.imagetree.ImageCompiler;
import com.velsavia.imagetree.ImageReader;
import com.velsavia.importable.SplitMethod;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.platform.ExitCode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Converter job, behind its licence check: the Converter window reads DICOM slices into its tree
 * and converts the series to one NIfTI image, which reads back with the slices in place.
 */
class ConverterTest
{
	@TempDir
	File dir;

	@Test
	void convertsDicomSlicesToNifti() throws Exception
	{
		File in = new File(this.dir, "in");
		File out = new File(this.dir, "out");
		assertTrue(in.mkdir() && out.mkdir());
		// Instances 1 to 3 sit at z = 1, 2 and 3 with no temporal index, so they form one stack of
		// three slices.
		for (int i = 1; i <= 3; i++)
			DicomTestFiles.writeMr(in, "DOE^JANE", "ID42", i);

		ConverterFrame frame = new ConverterFrame(null, out);
		try
		{
			// doInBackground is called on the test thread, so the compile step has filled the tree
			// before the conversion walks it and each result is final when checked.
			CompileWorker compile = new CompileWorker(frame, new File[]{in});
			assertEquals(ExitCode.NORMAL, compile.doInBackground(), compile.errorMessage);
			assertEquals(1, frame.imageTree.getChildCount());
			// The path holds only the tree's root, so the conversion is given everything the
			// compile step loaded.
			ConvertWorker convert = new ConvertWorker(frame, null, new TreePath[]{new TreePath(frame.imageTree)},
				NIFTIImage.class, false);
			assertEquals(ExitCode.NORMAL, convert.doInBackground(), convert.errorMessage);
		}
		finally
		{
			// Disposing in finally releases the window even when an assertion fails.
			frame.dispose();
		}

		File header = null;
		for (File f : out.listFiles())
			if (f.getName().endsWith(".hdr") || f.getName().endsWith(".nii"))
				header = f;
		assertNotNull(header, "no NIfTI image written");
		MultiSliceImage image = MultiSliceImage.getInstance(header.getPath(), "r");
		assertEquals(4, image.getNCols());
		assertEquals(4, image.getNRows());
		assertEquals(3, image.getNSlices());
	}

	@Test
	void convertsDynamicSeriesToFourD() throws Exception
	{
		File in = new File(this.dir, "in");
		File out = new File(this.dir, "out");
		assertTrue(in.mkdir() && out.mkdir());
		// 3 positions x 2 time points, numbered position by position; each file's pixels begin
		// with its number
		for (int z = 1; z <= 3; z++)
			for (int t = 1; t <= 2; t++)
				DicomTestFiles.writeMr(in, "DOE^JANE", "ID42", 2 * (z - 1) + t, z, t);

		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		ImageCompiler.loadFiles(root, new File[]{in}, System.out, System.err, false);
		// The six files are expected to yield one four-dimensional image.
		assertEquals(1, ImageReader.convertImages(root, NIFTIImage.class, new ConversionOptions(SplitMethod.FOUR_D),
			false, null, out, null, System.out, System.out, null, false));

		File header = null;
		for (File f : out.listFiles())
			if (f.getName().endsWith(".hdr") || f.getName().endsWith(".nii"))
				header = f;
		MultiSliceImage image = MultiSliceImage.getInstance(header.getPath(), "r");
		assertEquals(3, image.getNSlices());
		assertEquals(2, image.getNFrames());
		// Pixel 0 of each file is its instance number 2(z-1)+t, and slice 3(t-1)+z-1 must hold it.
		// For t = 2, z = 1 that is slice 3 holding 2, so volumes are stored time point after time
		// point, each ordered by z.
		for (int t = 1; t <= 2; t++)
			for (int z = 1; z <= 3; z++)
				assertEquals(2 * (z - 1) + t, ((int[]) image.getSlice(3 * (t - 1) + z - 1))[0]);
	}
}
