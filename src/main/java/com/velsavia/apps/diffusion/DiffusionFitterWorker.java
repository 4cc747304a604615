package com.velsavia.apps.diffusion;

import com.velsavia.apps.brain.BrainFinder;
import com.velsavia.apps.brain.BrainFinderException;
import com.velsavia.fit.FitModel;
import com.velsavia.fit.MatrixSolver;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.Analyze.ANZException;
import com.velsavia.multisliceimage.Analyze.ANZImage;
import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.ImageName;
import com.velsavia.multisliceimage.InfoStorer;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCException;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;
import com.velsavia.util.MultiContrastAnalysisFrame;
import com.velsavia.util.Twiddler;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.vecmath.Vector3f;

/**
 * Diffusion tensor model fitter.
 */
class DiffusionFitterWorker extends MonitorWorker
{
	static final String DTI_PATH = "/com/velsavia/apps/diffusion/dti";

	static final int MAX_SLICE_COUNT = 10;

	/** The default threshold. */
	static final Float DEFAULT_THRESHOLD = null;

	/** Verbose. */
	static final boolean DEFAULT_VERBOSE = false;

	/** The input images. */
	private final MultiSliceImage[] images;

	/** Whether the contrasts are contiguous slices in each input image. */
	private final boolean contiguousWeightings;

	/** The signal threshold, below which voxels are not fitted, or null. */
	private final Float threshold;

	/** The fitting type. */
	private final FitType fitType;

	/** The number of columns, rows and slices in the input image. */
	private final int nCols, nRows;
	/**
	 * Kept as a short because the image constructors and getSlicesPerVolume pass slice counts as
	 * short.
	 */
	private final short nSlices;

	/** The number of weightings in the DW set. */
	private final int nWeightings;

	/** The b-factors. */
	private final float[][] bMatrices;

	/** The output images, or null if not required. */
	private MultiSliceImage m0Image;
	private MultiSliceImage traceImage;
	private MultiSliceImage faImage;
	private MultiSliceImage raImage;
	private MultiSliceImage dirnImage;
	private MultiSliceImage dtImage;

	/** whether to use the Brain Finder to bind the fit to the brain. */
	private final boolean useBrainFinder;

	/** The old and new orientations of the output images. */
	private final MostLikePlane oldOrientation, newOrientation;

	/** Whether slices order is to be reversed in the reoriented output images. */
	private final boolean slicesReversed;

	/** The frame object from which we were called (for error messages). */
	private final DiffusionFrame frame;

	private final boolean verbose;

	/**
	 * Constructs a new DiffusionFitter with all required arguments.
	 *
	 * @param images                  the image to fit.
	 * @param dirName                 the base name of the output images, relative to the directory of the first input image.
	 * @param contiguousWeightings    whether the contrasts are contiguous slices in each input image.
	 * @param bMatrices               the table of b-factors for all DW contrasts.
	 * @param patientCoords           the bMatrices are in patient coordinates, so transform them to the image plane.
	 * @param xReversed               the x-axis is reversed for fitting.
	 * @param yReversed               the y-axis is reversed for fitting.
	 * @param zReversed               the z-axis is reversed for fitting.
	 * @param fitType                 the fitting type to use.
	 * @param threshold               the signal threshold, below which voxels are not fitted, or null.
	 * @param useBrainFinder          whether to use the Brain Finder to bind the fit to the brain.
	 * @param newOrientation          the orientation of the reformatted output images, or null if not reformatting.
	 * @param oldOrientation          the old orientation of the images, if reformatting.
	 * @param slicesReversed          whether the slices in the reformatted image are to be reversed.
	 * @param frame                   the Frame from which we were called, for error messages, or null.
	 * @param verbose                 whether to print progress messages.
	 */
	DiffusionFitterWorker(final MultiSliceImage[] images,
					 String dirName,
					 final boolean contiguousWeightings,
					 final float[][] bMatrices,
					 final boolean patientCoords,
					 final boolean xReversed,
					 final boolean yReversed,
					 final boolean zReversed,
					 final FitType fitType,
					 final Float threshold,
					 final boolean useBrainFinder,
					 final MostLikePlane newOrientation,
					 MostLikePlane oldOrientation,
					 final boolean slicesReversed,
					 final DiffusionFrame frame,
					 final boolean verbose)
			throws InvalidArgumentException
	{
		super(frame);
		// There is one weighting for each row of the b-matrix table, and the number of rows sets
		// the length of every per-voxel signal vector.
		this.nWeightings = bMatrices.length;
		// Each row holds the six unique elements of a symmetric 3x3 b-matrix in the order xx, xy,
		// xz, yy, yz, zz; the row length of the input must be at least 6 or the copy below fails.
		this.bMatrices = new float[bMatrices.length][6];

		float[][] imageOrientation = null, imageOrientationInverse = null;
		if (patientCoords)
		{
			// Row 0 is taken as the image x direction and row 1 as the y direction, both in
			// patient coordinates.
			imageOrientation = images[0].getImageOrientationPatient();
			if (imageOrientation == null)
				throw new InvalidArgumentException("the image plane orientation could not be obtained from the image, so the transformation " +
						"from patient coordinates could be applied");
			// try to get the z-coordinate
			Vector3f xax = new Vector3f(imageOrientation[0]);
			// The direction rows are normalised, so the matrix is built from unit axes even if the
			// image stores scaled direction vectors.
			xax.normalize();
			Vector3f yax = new Vector3f(imageOrientation[1]);
			yax.normalize();
			Vector3f zax = new Vector3f();
			// When the image supplies only two direction rows, the slice axis is made as the cross
			// product of x and y, so the third row is always unit length and perpendicular to the
			// first two.
			if (imageOrientation.length < 3)
			{
				// A new 3x3 array is needed because the original holds only two rows and the third
				// could not be written into it.
				imageOrientation = new float[3][3]; // no third row, so create it
				zax.cross(xax, yax);
			}
			else
			{
				// A third row supplied by the image is used as given rather than recomputed from x
				// and y; it is only normalised.
				zax.set(imageOrientation[2]);
			}
			zax.normalize();
			imageOrientation[0][0] = xax.x;
			imageOrientation[0][1] = xax.y;
			imageOrientation[0][2] = xax.z;
			imageOrientation[1][0] = yax.x;
			imageOrientation[1][1] = yax.y;
			imageOrientation[1][2] = yax.z;
			imageOrientation[2][0] = zax.x;
			imageOrientation[2][1] = zax.y;
			imageOrientation[2][2] = zax.z;
			// Inverting here once, outside the weighting loop, means every b-matrix is transformed
			// with the same rotation.
			imageOrientationInverse = MatrixSolver.invert(imageOrientation);  // compute the inverse
		}

		for (int i=0; i < this.bMatrices.length; i++)
		{
			// Only the first six entries of each input row are read; any further columns are
			// ignored.
			for (int j = 0; j < 6; j++)
				this.bMatrices[i][j] = bMatrices[i][j];

			// transform from patient coordinates if required
			if (imageOrientation != null)
			{
				// transform from patient coordinates to the image frame, i.e.
				// bMatrix' = (imageOrientation).bMatrix.(imageOrientation^-1)
				// where ^-1 is the matrix inverse operation

				// create b in 3,3 array form
				final float[][] bIn = new float[3][3];
				// The full symmetric matrix is rebuilt from the six stored elements, so entry 1
				// fills both xy and yx, entry 2 both xz and zx, and entry 4 both yz and zy.
				bIn[0][0] = this.bMatrices[i][0];
				bIn[0][1] = this.bMatrices[i][1];
				bIn[0][2] = this.bMatrices[i][2];
				bIn[1][0] = this.bMatrices[i][1];
				bIn[1][1] = this.bMatrices[i][3];
				bIn[1][2] = this.bMatrices[i][4];
				bIn[2][0] = this.bMatrices[i][2];
				bIn[2][1] = this.bMatrices[i][4];
				bIn[2][2] = this.bMatrices[i][5];
				// The product is formed as orientation . (b . inverse), matching the formula
				// above. Changing the order of the factors changes the result.
				float[][] bTransformed = MatrixSolver.multiply(imageOrientation, MatrixSolver.multiply(bIn, imageOrientationInverse));

				// overwrite bMatrices[i] with the transformed elements
				this.bMatrices[i][0] = bTransformed[0][0];
				this.bMatrices[i][1] = bTransformed[0][1];
				this.bMatrices[i][2] = bTransformed[0][2];
				// Only the upper triangle of the product is read back into the six-element form.
				this.bMatrices[i][3] = bTransformed[1][1];
				this.bMatrices[i][4] = bTransformed[1][2];
				this.bMatrices[i][5] = bTransformed[2][2];
			}
			// Reversing one axis flips the sign of every off-diagonal term that involves that axis
			// once, while the diagonal terms stay unchanged; reversing two axes flips their shared
			// term twice, which leaves it unchanged.
			if (xReversed)
			{
				this.bMatrices[i][1] *= -1.0f; // negate b_xy
				this.bMatrices[i][2] *= -1.0f; // negate b_xz
			}
			if (yReversed)
			{
				this.bMatrices[i][1] *= -1.0f; // negate b_xy
				this.bMatrices[i][4] *= -1.0f; // negate b_yz
			}
			if (zReversed)
			{
				this.bMatrices[i][2] *= -1.0f; // negate b_xz
				this.bMatrices[i][4] *= -1.0f; // negate b_yz
			}
		}

		this.fitType = fitType;
		this.threshold = threshold;
		this.useBrainFinder = useBrainFinder;
		this.frame = frame;
		this.verbose = verbose;

		// get the number of rows and columns in the input images and check they are all the same
		try
		{
			// Only the first image's size is read here; getSlicesPerVolume checks every other
			// image against it.
			this.nCols = images[0].getNCols();
			this.nRows = images[0].getNRows();
		}
		catch (InvalidImageException e)
		{
			throw new InvalidArgumentException(e.getMessage());
		}

		this.contiguousWeightings = contiguousWeightings;

		// get the number of input slices, and check they're all the same
		this.nSlices = getSlicesPerVolume(images, this.nWeightings, this.contiguousWeightings);
		this.images = images;
		File imageFile = new File(images[0].getSuggestedFileName());
		// getParentFile returns null when the suggested name has no directory part. In that case
		// the File constructor below treats the name as relative to the working directory.
		File imageDir = imageFile.getParentFile(); // replace with directory in which the image resides
		try
		{
			// The output base name is resolved against the directory of the first input image; if
			// the canonical path cannot be obtained, the absolute path is used instead, which is
			// not normalised.
			dirName = new File(imageDir, dirName).getCanonicalPath();
		}
		catch (IOException e)
		{
			dirName = new File(imageDir, dirName).getAbsolutePath();
		}

		this.newOrientation = newOrientation;
		// The old orientation is guessed only when reformatting has been asked for and no
		// orientation was given; the slice axis is matched to whichever patient axis gives the
		// largest dot product.
		if (this.newOrientation != null && oldOrientation == null)
		{
			// try to determine the orientation of the images
			float[][] imagePlaneOrientation = images[0].getImageOrientationPatient();
			if (imagePlaneOrientation != null)
			{
				// Without a third row, the slice axis is the cross product of the x and y rows, as
				// in the b-matrix transform above.
				final Vector3f slicesAxis = new Vector3f();
				if (imagePlaneOrientation.length < 3)
					slicesAxis.cross(new Vector3f(imagePlaneOrientation[0]), new Vector3f(imagePlaneOrientation[1]));
				else
					slicesAxis.set(imagePlaneOrientation[2]);
				slicesAxis.absolute();
				final Vector3f axialAxis = new Vector3f(0.0f, 0.0f, 1.0f);
				final Vector3f coronalAxis = new Vector3f(0.0f, 1.0f, 0.0f);
				final Vector3f sagittalAxis = new Vector3f(1.0f, 0.0f, 0.0f);
				// Absolute dot products are compared, so a slice axis that points along a negative
				// patient axis is matched to that axis.
				if (slicesAxis.dot(axialAxis) > slicesAxis.dot(coronalAxis))
				{
					if (slicesAxis.dot(axialAxis) > slicesAxis.dot(sagittalAxis))
						oldOrientation = MostLikePlane.AXIAL;
					else
						oldOrientation = MostLikePlane.SAGITTAL;
				}
				else
				{
					if (slicesAxis.dot(coronalAxis) > slicesAxis.dot(sagittalAxis))
						oldOrientation = MostLikePlane.CORONAL;
					else
						oldOrientation = MostLikePlane.SAGITTAL;
				}
			}
		}
		// If the image carries no orientation, reformatting cannot go ahead, and construction
		// fails here rather than part way through the fit.
		if (this.newOrientation != null && oldOrientation == null)
		{
			throw new InvalidArgumentException("cannot determine orientation of image - please set manually");
		}
		this.oldOrientation = oldOrientation;
		this.slicesReversed = slicesReversed;

		// try to create an image in the application directory to store the results
		try
		{
			// All six outputs are created here, so a failure for any one of them stops
			// construction before the fit starts.
			this.m0Image = createTensorImage("M0",
					dirName,
					images[0],
					this.nSlices,
					(short)1,
					PixelDataType.FLOAT);
			this.traceImage = createTensorImage("Trace",
					dirName,
					images[0],
					this.nSlices,
					(short)1,
					PixelDataType.FLOAT);
			this.faImage = createTensorImage("FA",
					dirName,
					images[0],
					this.nSlices,
					(short)1,
					PixelDataType.FLOAT);
			this.raImage = createTensorImage("RA",
					dirName,
					images[0],
					this.nSlices,
					(short)1,
					PixelDataType.FLOAT);
			// UNC images store colour as packed pixels of four bytes each, while the other formats
			// store three separate planes; the fitting thread writes its bytes to match whichever
			// layout was chosen here.
			if (images[0] instanceof UNCImage)
				this.dirnImage = createTensorImage("Dirn",
					dirName,
					images[0],
					this.nSlices,
					(short)1,
					PixelDataType.COLOURPACKED);
			else
				this.dirnImage = createTensorImage("Dirn",
					dirName,
					images[0],
					this.nSlices,
					(short)1,
					PixelDataType.RGB_BY_PLANE);
			// The DT image has six volumes, one for each tensor element in the order Dxx, Dxy,
			// Dxz, Dyy, Dyz, Dzz.
			this.dtImage = createTensorImage("DT",
					dirName,
					images[0],
					this.nSlices,
					(short)6,
					PixelDataType.FLOAT);
		}
		catch (Exception e)
		{
			// Every failure here, including an output file that already exists, is reported as an
			// invalid argument carrying the original message.
			throw new InvalidArgumentException(e.getMessage());
		}
	}

	/**
	 * Gets the number of slices per volume, given the inputs and the number of weightings.
	 *
	 * @param inputImages          the input image set.
	 * @param nWeightings          the number of weightings in the DW acquisition.
	 * @param contiguousWeightings whether the contrasts are contiguous slices in each input image.
	 * @return the number of slices per weighting volume.
	 * @throws InvalidArgumentException if the number of weightings does not match the number of input slices or images.
	 */
	static short getSlicesPerVolume(final MultiSliceImage[] inputImages,
									final int nWeightings,
									final boolean contiguousWeightings)
			throws InvalidArgumentException
	{
		short nSlices;
		try
		{
			if (inputImages.length == 1) // single input image
			{
				// Integer division followed by a multiply-back check rejects totals that do not
				// divide evenly; for example, 61 slices with 6 weightings gives 10 slices per
				// volume, 10 x 6 = 60, which is not 61, so the input is rejected.
				nSlices = (short) (inputImages[0].getTotalNSlices() / nWeightings);
				if (nSlices * nWeightings != inputImages[0].getTotalNSlices())
					throw new InvalidArgumentException("number of b-values (" + nWeightings +
							") and slices (" + nSlices + ") does not match number of slices in input image (" + inputImages[0].getTotalNSlices() + ")");
			}
			else // multiple input images of either one slice for each b-value, or multiple DWIs in the image with only one image per b-value
			{
				// With contiguous weightings, each input image holds one slice position across
				// every weighting, so the number of images gives the slice count.
				if (contiguousWeightings)
				{
					// The first image must then hold exactly one slice per weighting; the loop
					// below checks the same for the others.
					nSlices = (short) inputImages.length;
					if (inputImages[0].getTotalNSlices() != (int) nWeightings)
						throw new InvalidArgumentException("number of b-values does not match number of slices in input images");
				}
				else
				{
					// Without contiguous weightings, each image holds one weighting for every
					// slice, so one image is needed per b-matrix row.
					nSlices = (short) inputImages[0].getTotalNSlices();
					if (inputImages.length != nWeightings)
						throw new InvalidArgumentException("number of b-values does not match number input images");
				}
			}
		}
		catch (InvalidImageException e)
		{
			throw new InvalidArgumentException(e.getMessage());
		}

		// check the number of rows and columns are as expected
		int nRows, nCols;
		try
		{
			nCols = inputImages[0].getNCols();
			nRows = inputImages[0].getNRows();
		}
		catch (InvalidImageException e)
		{
			throw new InvalidArgumentException(e.getMessage());
		}

		try
		{
			// Every later image must match the first image in rows, columns and slice count; which
			// count is checked depends on the layout chosen above.
			for (int i = 1; i < inputImages.length; i++)
			{
				if (inputImages[i].getNCols() != nCols || inputImages[i].getNRows() != nRows)
					throw new InvalidArgumentException("input image " + (i + 1) + " does not have the same " +
							"dimensions as the first input image");
				if (contiguousWeightings)
				{
					if (inputImages[i].getTotalNSlices() != (int) nWeightings)
						throw new InvalidArgumentException("input image " + (i + 1) + " does not have the same dimensions as the first input image");
				}
				else
				{
					if (inputImages[i].getTotalNSlices() != (int) nSlices)
						throw new InvalidArgumentException("input image " + (i + 1) + " does not have the same dimensions as the first input image");
				}
			}
		}
		catch (InvalidImageException e)
		{
			throw new InvalidArgumentException(e.getMessage());
		}

		return nSlices;
	} // getSlicesPerVolume()

	@Override
	public ExitCode doInBackground()
	{
		// The fit runs at a lower priority than normal so that the user interface stays responsive
		// during long fits.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY + 3);

		// first isolate the brain
		MultiSliceImage mask = null;
		try
		{
			// The mask is null when the Brain Finder is not used, and getSlicePix is then given no
			// mask.
			mask = this.isolateBrain();
		}
		catch (CancelledException ce)
		{
			cancel(false);
			// This return comes before the try whose finally block saves the images, so on this
			// path no image is written.
			return ExitCode.CANCELLED_BY_USER;
		}
		catch (InvalidArgumentException iae)
		{
			this.errorMessage = "analysis failed: " + iae.getMessage();
			return ExitCode.INTERNAL_ERROR;
		}
		catch (InvalidImageException iie)
		{
			this.errorMessage = "analysis failed: " + iie.getMessage();
			return ExitCode.INTERNAL_ERROR;
		}

		if (this.frame != null)
			this.frame.showStatus("fitting ...");
		// Holds one slice of signal per weighting, indexed [weighting][row x nCols + column].
		float[][] values = new float[this.nWeightings][];
		// These arrays hold a single slice and are reused for every slice; each one is written to
		// its image only after all the row threads for that slice have been joined.
		float[] m0Values = this.m0Image == null ? null : new float[this.nCols * this.nRows];
		float[] traceValues = this.traceImage == null ? null : new float[this.nCols * this.nRows];
		float[] faValues = this.faImage == null ? null : new float[this.nCols * this.nRows];
		float[] raValues = this.raImage == null ? null : new float[this.nCols * this.nRows];
		byte[] dirnValues = null;
		if (this.dirnImage != null)
		{
			// The buffer sizes must match the layout chosen in the constructor: four bytes per
			// pixel for packed UNC colour, and three planes otherwise.
			if (this.dirnImage instanceof UNCImage)
				dirnValues = new byte[this.nCols * this.nRows * 4];
			else
				dirnValues = new byte[this.nCols * this.nRows * 3];
		}
		float[] dtValues1 = this.dtImage == null ? null : new float[this.nCols * this.nRows];
		float[] dtValues2 = this.dtImage == null ? null : new float[this.nCols * this.nRows];
		float[] dtValues3 = this.dtImage == null ? null : new float[this.nCols * this.nRows];
		float[] dtValues4 = this.dtImage == null ? null : new float[this.nCols * this.nRows];
		float[] dtValues5 = this.dtImage == null ? null : new float[this.nCols * this.nRows];
		float[] dtValues6 = this.dtImage == null ? null : new float[this.nCols * this.nRows];
		float[] isotropicTableRow = null;
		float[][] linearTableRow = null;
		FitModel fitModel = null; // for non-linear and axi-symmetric fitting
		switch (this.fitType)
		{
			case ISOTROPIC:
				// For b-matrix diagonals of 1000, 1000 and 1000, the table entry is -3000, the
				// negative trace of b.
				isotropicTableRow = new float[this.nWeightings];
				for (int iWeighting = 0; iWeighting < this.nWeightings; iWeighting++)
				{                            /* calculate the b-factors */
					// uses b_trace = b_xx + b_yy + b_zz
					// trace = log(S0) - b_trace x ADC
					isotropicTableRow[iWeighting] = -this.bMatrices[iWeighting][0]; // xx
					isotropicTableRow[iWeighting] -= this.bMatrices[iWeighting][3]; // yy
					isotropicTableRow[iWeighting] -= this.bMatrices[iWeighting][5]; // zz
				}
				break;
			case LINEAR: // sort out tensor table for linear bMatrices fit
				// The off-diagonal coefficients are doubled because each one appears twice in the
				// symmetric product b:D.
				linearTableRow = new float[this.nWeightings][7]; // 1, x*x, 2*x*y, 2*x*z, y*y, 2*y*z, z*z
				for (int iWeighting = 0; iWeighting < this.nWeightings; iWeighting++)
				{
					linearTableRow[iWeighting][0] = 1.0f; // sort out the design (b) matrix
					linearTableRow[iWeighting][1] = -this.bMatrices[iWeighting][0]; // xx
					linearTableRow[iWeighting][2] = -2.0f * this.bMatrices[iWeighting][1]; // xy
					linearTableRow[iWeighting][3] = -2.0f * this.bMatrices[iWeighting][2]; // xz
					linearTableRow[iWeighting][4] = -this.bMatrices[iWeighting][3]; // yy
					linearTableRow[iWeighting][5] = -2.0f * this.bMatrices[iWeighting][4]; // yz
					linearTableRow[iWeighting][6] = -this.bMatrices[iWeighting][5]; // zz
				}
				break;
			case NON_LINEAR:
				// sort out the bMatrices variables that will be passed to the Tensor
				fitModel = new Tensor.NonLinearFitParams(this.bMatrices);
				break;
			case AXI_SYMMETRIC:
				// sort out the bMatrices variables that will be passed to the DiffusionTensor
				fitModel = new DiffusionTensor.DiffusionModel(this.bMatrices);
				break;
			default:
				throw new InternalError("cannot fit using " + this.fitType + " fitting");
		}

		// The progress total counts one unit for each row of each slice; for example, 10 slices of
		// 128 rows gives 1280 units.
		final int workUnits = this.nSlices * this.nRows;
		if (this.frame != null)
			this.monitor = new ProgressMonitor(this.frame,
					"Fitting diffusion tensor ...",
					"0% complete", 0, workUnits);

		int nCPUs = Runtime.getRuntime().availableProcessors();
		// The list is kept in start order, so index 0 is always the oldest running thread.
		List<Thread> threads = new LinkedList<Thread>(); // create a list of all the currently running threads
		try
		{
			for (int iSlice = 0; iSlice < this.nSlices; iSlice++)
			{
				Twiddler twiddler = null;
				if (this.verbose)
				{
					System.out.print("DiffusionFitter: processing slice " + Integer.toString(iSlice + 1) + " ");
					twiddler = new Twiddler();
				}
				// The signals for every weighting of this slice are gathered before any row thread
				// starts, and every thread reads them without taking a copy.
				for (int weighting = 0; weighting < this.nWeightings; weighting++)
				{
					// values is overwritten here only after the previous slice's threads have all
					// been joined at the end of its loop.
					float[] slicePix = (float[]) MultiContrastAnalysisFrame.getSlicePix(iSlice,
							weighting,
							this.images,
							this.contiguousWeightings,
							this.nSlices,
							mask,
							"diffusion weighting",
							true);
					values[weighting] = slicePix;
				}
				for (int iRow = 0; iRow < this.nRows; iRow++)
				{
					if (this.verbose)
						twiddler.twiddle();

					try
					{
						// Integer arithmetic is used. With 10 slices of 128 rows, slice index 1
						// and row 0 give 128 x 100 / 1280 = 10% complete.
						this.checkCancelled((iSlice * this.nRows + iRow) * 100 / workUnits + "% complete",
								iSlice * this.nRows + iRow);
					}
					catch (CancelledException ce)
					{
						ExitCode status = ExitCode.CANCELLED_BY_USER;

						// The finally block below still saves the outputs. The slice in progress
						// is not stored, because putSlice is only reached after all the joins.
						return status;
					}
					// No more than one thread per available processor runs at once; the oldest
					// thread is joined first, even if a later one has already finished.
					while (threads.size() >= nCPUs) // if we've filled all the CPUs
					{
						try
						{
							threads.get(0).join(); // wait for the first one to finish
						}
						catch (InterruptedException e)
						{
							System.err.println("DiffusionFitter: interrupted!");
						}
						threads.remove(0); // and remove it from the thread list
					}
					// Each thread writes only the pixels of its own row, so the shared output
					// arrays are never written at the same index by two threads.
					FittingThread currentThread = new FittingThread(iRow,
							values,
							fitModel,
							linearTableRow,
							isotropicTableRow,
							m0Values,
							traceValues,
							faValues,
							raValues,
							dirnValues,
							dtValues1,
							dtValues2,
							dtValues3,
							dtValues4,
							dtValues5,
							dtValues6);
					currentThread.start();
					threads.add(currentThread); // add the current thread to the list
				} // for each row
				// All row threads must finish before the slice buffers are stored, and before
				// values is refilled for the next slice.
				while (threads.size() > 0) // wait for the last threads to complete
				{
					try
					{
						threads.get(0).join();
					}
					catch (InterruptedException e)
					{
						System.err.println("DiffusionFitter: interrupted!");
					}
					threads.remove(0);
				}

				// The slice buffers are reused for every slice, so each must be stored here, after
				// the joins and before the next slice overwrites it.
				if (this.m0Image != null)
					this.m0Image.putSlice(m0Values, iSlice);
				if (this.traceImage != null)
					this.traceImage.putSlice(traceValues, iSlice);
				if (this.faImage != null)
					this.faImage.putSlice(faValues, iSlice);
				if (this.raImage != null)
					this.raImage.putSlice(raValues, iSlice);
				if (this.dirnImage != null)
					this.dirnImage.putSlice(dirnValues, iSlice);
				if (this.dtImage != null)
				{
					// Element k of the tensor goes into volume k, at slice index iSlice + k x
					// nSlices.
					this.dtImage.putSlice(dtValues1, iSlice + 0 * this.nSlices);
					this.dtImage.putSlice(dtValues2, iSlice + 1 * this.nSlices);
					this.dtImage.putSlice(dtValues3, iSlice + 2 * this.nSlices);
					this.dtImage.putSlice(dtValues4, iSlice + 3 * this.nSlices);
					this.dtImage.putSlice(dtValues5, iSlice + 4 * this.nSlices);
					this.dtImage.putSlice(dtValues6, iSlice + 5 * this.nSlices);
				}
				if (this.verbose)
					twiddler.done();
			} // for each slice

			// reorient the images, if necessary
			if (this.newOrientation != null)
			{
				if (this.verbose)
					System.out.println("DiffusionFitter: reorienting images " + this.oldOrientation + " -> " + this.newOrientation + ".");

				// Each reorientation failure is reported and then skipped, so the other outputs
				// are still reoriented and written.
				try
				{
					// The reorientations are independent. A failure in one leaves that output in
					// its original orientation, and it is still saved.
					String fileName = this.m0Image.getSuggestedFileName();
					// reorient returns a new image, so the suggested file name is copied across to
					// keep the output path.
					this.m0Image = this.m0Image.reorient(this.newOrientation, this.oldOrientation, this.slicesReversed, null, false);
					this.m0Image.setSuggestedFileName(fileName);
				}
				catch (InvalidImageException iie)
				{
					if (frame != null)
					{
						frame.showError("could not reorient M0 image: " + iie.getMessage());
					}
					else
					{
						System.err.println("DiffusionFitter: ERROR: could not reorient M0 image: " + iie.getMessage() + ".");
					}
				}
				catch (CancelledException ce)
				{
					// ignore
				}
				try
				{
					String fileName = this.traceImage.getSuggestedFileName();
					this.traceImage = this.traceImage.reorient(this.newOrientation, this.oldOrientation, this.slicesReversed, null, false);
					this.traceImage.setSuggestedFileName(fileName);
				}
				catch (InvalidImageException iie)
				{
					if (frame != null)
					{
						frame.showError("could not reorient Trace image: " + iie.getMessage());
					}
					else
					{
						System.err.println("DiffusionFitter: ERROR: could not reorient Trace image: " + iie.getMessage() + ".");
					}
				}
				catch (CancelledException ce)
				{
					// ignore
				}
				try
				{
					String fileName = this.faImage.getSuggestedFileName();
					this.faImage = this.faImage.reorient(this.newOrientation, this.oldOrientation, this.slicesReversed, null, false);
					this.faImage.setSuggestedFileName(fileName);
				}
				catch (InvalidImageException iie)
				{
					if (frame != null)
					{
						frame.showError("could not reorient FA image: " + iie.getMessage());
					}
					else
					{
						System.err.println("DiffusionFitter: ERROR: could not reorient FA image: " + iie.getMessage() + ".");
					}
				}
				catch (CancelledException ce)
				{
					// ignore
				}
				try
				{
					String fileName = this.raImage.getSuggestedFileName();
					this.raImage = this.raImage.reorient(this.newOrientation, this.oldOrientation, this.slicesReversed, null, false);
					this.raImage.setSuggestedFileName(fileName);
				}
				catch (InvalidImageException iie)
				{
					if (frame != null)
					{
						frame.showError("could not reorient RA image: " + iie.getMessage());
					}
					else
					{
						System.err.println("DiffusionFitter: ERROR: could not reorient RA image: " + iie.getMessage() + ".");
					}
				}
				catch (CancelledException ce)
				{
					// ignore
				}
				try
				{
					String fileName = this.dirnImage.getSuggestedFileName();
					this.dirnImage = this.dirnImage.reorient(this.newOrientation, this.oldOrientation, this.slicesReversed, null, false);
					this.dirnImage.setSuggestedFileName(fileName);

					// mapping from oldOrientation, newOrientation, to r,g,b indices
					int[] rgbIndices = new int[3];
					rgbIndices[0] = 0;
					rgbIndices[1] = 1;
					rgbIndices[2] = 2;
					// The colour channels follow the image axes, so when the axes are permuted the
					// red, green and blue values must be permuted in the same way; any pair not
					// listed keeps the identity mapping.
					switch (this.oldOrientation)
					{
						case CORONAL:
							switch (this.newOrientation)
							{
								case CORONAL:
									break;
								case AXIAL:
									rgbIndices[0] = 0;
									rgbIndices[1] = 2;
									rgbIndices[2] = 1;
									break;
								case SAGITTAL:
									rgbIndices[0] = 2;
									rgbIndices[1] = 1;
									rgbIndices[2] = 0;
									break;
								default:
									break;
							}
							break;
						case AXIAL:
							switch (this.newOrientation)
							{
								case CORONAL:
									rgbIndices[0] = 0;
									rgbIndices[1] = 2;
									rgbIndices[2] = 1;
									break;
								case AXIAL:
									break;
								case SAGITTAL:
									rgbIndices[0] = 1;
									rgbIndices[1] = 2;
									rgbIndices[2] = 0;
									break;
								default:
									break;
							}
							break;
						case SAGITTAL:
							switch (this.newOrientation)
							{
								case CORONAL:
									rgbIndices[0] = 2;
									rgbIndices[1] = 1;
									rgbIndices[2] = 0;
									break;
								case AXIAL:
									rgbIndices[0] = 2;
									rgbIndices[1] = 1;
									rgbIndices[2] = 0;
									break;
								case SAGITTAL:
									break;
							}
							break;
						default:
							break;
					}
					// reorder the r, g, b planes in DW
					int[] tIndices = new int[3]; // [slices, rows, cols]
					// These are read from the reoriented image, whose dimensions can differ from
					// the fields of the same name.
					int nCols = this.dirnImage.getNCols();
					int nRows = this.dirnImage.getNRows();
					int nSlices = this.dirnImage.getNSlices();
					int[] rgb = new int[3];
					for (int iS = 0; iS < nSlices; iS++)
					{
						tIndices[0] = iS;
						for (int iR = 0; iR < nRows; iR++)
						{
							tIndices[1] = iR;
							for (int iC = 0; iC < nCols; iC++)
							{
								tIndices[2] = iC;
								// Each pixel is read as a Color, which assumes the reoriented
								// direction image returns Color values from getPix.
								Color pixValue = (Color) this.dirnImage.getPix(tIndices);
								rgb[0] = pixValue.getRed();
								rgb[1] = pixValue.getGreen();
								rgb[2] = pixValue.getBlue();
								int newR = rgb[rgbIndices[0]];
								int newG = rgb[rgbIndices[1]];
								int newB = rgb[rgbIndices[2]];
								pixValue = new Color(newR, newG, newB);
								this.dirnImage.putPix(pixValue, tIndices);
							}
						}
					}
				}
				catch (InvalidImageException iie)
				{
					if (frame != null)
					{
						frame.showError("could not reorient direction image: " + iie.getMessage());
					}
					else
					{
						System.err.println("DiffusionFitter: ERROR: could not reorient direction image: " + iie.getMessage() + ".");
					}
				}
				catch (CancelledException ce)
				{
					// ignore
				}
				try
				{
					String fileName = this.dtImage.getSuggestedFileName();
					this.dtImage = this.dtImage.reorient(this.newOrientation, this.oldOrientation, this.slicesReversed, null, false);
					this.dtImage.setSuggestedFileName(fileName);

					// mapping from oldOrientation, newOrientation, to dt indices
					// [Dxx, Dxy, Dxz, Dyy, Dyz, Dzz]
					int[] dtIndices = {0, 1, 2, 3, 4, 5};
					// The sign flags start out set by slice reversal and are then toggled by the
					// orientation change, so two reversals of the same axis cancel out.
					boolean xReversed = false, yReversed = false, zReversed = false;
					// Reversing the slice order starts the y and z flags as set. The orientation
					// cases below then toggle them.
					if (this.slicesReversed)
					{
						yReversed = true;
						zReversed = true;
					}
					switch (this.oldOrientation)
					{
						case CORONAL:
							switch (this.newOrientation)
							{
								case CORONAL:
									break;
								case AXIAL:
									// Dxx, Dxy, Dxz, Dyy, Dyz, Dzz => Dxx, Dxz, Dxy, Dzz, Dzy, Dyy
									dtIndices[0] = 0;
									dtIndices[1] = 2;
									dtIndices[2] = 1;
									dtIndices[3] = 5;
									dtIndices[4] = 4;
									dtIndices[5] = 3;
									yReversed = !yReversed;
									zReversed = !zReversed;
									break;
								case SAGITTAL:
									// Dxx, Dxy, Dxz, Dyy, Dyz, Dzz => Dzz, Dyz, Dxz, Dyy, Dxy, Dxx
									dtIndices[0] = 5;
									dtIndices[1] = 4;
									dtIndices[2] = 2;
									dtIndices[3] = 3;
									dtIndices[4] = 1;
									dtIndices[5] = 0;
									break;
								default:
									break;
							}
							break;
						case AXIAL:
							switch (this.newOrientation)
							{
								case CORONAL:
									// Dxx, Dxy, Dxz, Dyy, Dyz, Dzz => Dxx, Dxz, Dxy, Dzz, Dzy, Dyy
									dtIndices[0] = 0;
									dtIndices[1] = 2;
									dtIndices[2] = 1;
									dtIndices[3] = 5;
									dtIndices[4] = 4;
									dtIndices[5] = 3;
									break;
								case AXIAL:
									break;
								case SAGITTAL:
									// Dxx, Dxy, Dxz, Dyy, Dyz, Dzz => Dyy, Dyz, Dxy, Dzz, Dxz, Dxx
									dtIndices[0] = 5;
									dtIndices[1] = 2;
									dtIndices[2] = 4;
									dtIndices[3] = 0;
									dtIndices[4] = 1;
									dtIndices[5] = 3;
									break;
								default:
									break;
							}
							// This toggle applies to every new orientation when the old one is
							// AXIAL, including AXIAL to AXIAL.
							xReversed = !xReversed;
							zReversed = !zReversed;
							break;
						case SAGITTAL:
							switch (this.newOrientation)
							{
								case CORONAL:
									// Dxx, Dxy, Dxz, Dyy, Dyz, Dzz => Dzz, Dyz, Dxz, Dyy, Dxy, Dxx
									dtIndices[0] = 5;
									dtIndices[1] = 4;
									dtIndices[2] = 2;
									dtIndices[3] = 3;
									dtIndices[4] = 1;
									dtIndices[5] = 0;
									break;
								case AXIAL:
									// Dxx, Dxy, Dxz, Dyy, Dyz, Dzz => Dxx, Dxz, Dxy, Dzz, Dzy, Dyy
									dtIndices[0] = 0;
									dtIndices[1] = 2;
									dtIndices[2] = 1;
									dtIndices[3] = 5;
									dtIndices[4] = 4;
									dtIndices[5] = 3;
									yReversed = !yReversed;
									zReversed = !zReversed;
									break;
								case SAGITTAL:
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
					// reorder the dt image planes
					int[] tIndices = {0, 0, 0, 0}; // [d, slices, rows, cols]
					int nSlicesM1 = this.dtImage.getNSlices() - 1;
					int nRowsM1 = this.dtImage.getNRows() - 1;
					int nColsM1 = this.dtImage.getNCols() - 1;
					// With the first index set to iDt, the start and corner indices span every
					// slice, row and column of tensor element iDt.
					int[] cIndices = {0, nSlicesM1, nRowsM1, nColsM1}; // corner indices [d, slices, rows, cols]
					Object[] dt = new Object[6];
					for (int iDt = 0; iDt < 6; iDt++)
					{
						tIndices[0] = iDt;
						cIndices[0] = iDt;
						dt[iDt] = this.dtImage.getPix(tIndices, cIndices);
					}
					Object[] reorderedDt = new Object[6]; // reordered dt components
					for (int iDt = 0; iDt < 6; iDt++)
						reorderedDt[dtIndices[iDt]] = dt[iDt];
					PixelDataType pixelDataType = this.dtImage.getPixelDataType();
					// The signs are flipped after reordering, so the indices used here refer to
					// the new positions of the elements.
					if (xReversed)
					{
						pixelDataType.scale(reorderedDt[1], -1.0); // Dxy
					}
					if (yReversed)
						pixelDataType.scale(reorderedDt[2], -1.0); // Dxz

					if (zReversed)
						pixelDataType.scale(reorderedDt[4], -1.0); // Dyz

					for (int iDt = 0; iDt < 6; iDt++)
					{
						tIndices[0] = iDt;
						cIndices[0] = iDt;
						this.dtImage.putPix(reorderedDt[iDt], tIndices, cIndices);
					}
				}
				catch (InvalidImageException iie)
				{
					if (frame != null)
					{
						frame.showError("could not reorient DT image: " + iie.getMessage());
					}
					else
					{
						System.err.println("DiffusionFitter: ERROR: could not reorient DT image: " + iie.getMessage() + ".");
					}
				}
				catch (CancelledException ce)
				{
					// ignore
				}
			} // if image orientations are non-null
		}
		catch (InvalidImageException iie)
		{
			// These catches set the error message, and the finally block still saves every image.
			// A later save failure replaces the message.
			this.errorMessage = iie.getMessage();

			return ExitCode.INTERNAL_ERROR;
		}
		catch (InvalidArgumentException iae)
		{
			this.errorMessage = iae.getMessage();

			return ExitCode.INTERNAL_ERROR;
		}
		catch (OutOfMemoryError oome)
		{
			this.errorMessage = "not enough memory";

			return ExitCode.OUT_OF_MEMORY;
		}
		finally
		{
			// Save images even if this thread is interrupted.
			// The input images are closed before the outputs are written, so the outputs must
			// not need the inputs from this point on.
			for (int i = 0; i < this.images.length; i++)
				this.saveImage(this.images[i], false);
			if (this.m0Image != null)
				this.saveImage(this.m0Image, true);
			if (this.traceImage != null)
				this.saveImage(this.traceImage, true);
			if (this.faImage != null)
				this.saveImage(this.faImage, true);
			if (this.raImage != null)
				this.saveImage(this.raImage, true);
			if (this.dirnImage != null)
				this.saveImage(this.dirnImage, true);
			if (this.dtImage != null)
				this.saveImage(this.dtImage, true);
		}
		// once the images are saved, normal completion is reported unless saving failed
		return this.errorMessage == null ? ExitCode.NORMAL : ExitCode.INTERNAL_ERROR;
	} // doInBackground()

	/**
	 * Writes an image, if asked, and closes it; a failure is kept in the error message.
	 *
	 * @param image the image.
	 * @param write whether to write the image to its suggested file before closing it.
	 */
	private void saveImage(final MultiSliceImage image, final boolean write)
	{
		try
		{
			if (write)
				image.write(image.getSuggestedFileName());
			image.close();
		}
		catch (InvalidImageException | IOException e)
		{
			// Each failure replaces the message, so only the last failure is kept. The remaining
			// images are still written and closed.
			this.errorMessage = "could not write or close image: " + e.getMessage();
		}
	}

	@Override
	public void done()
	{
		if (this.frame != null)
		{
			// The button is re-enabled whatever the outcome, including cancellation and failure.
			this.frame.showStatus("diffusion fitting done");
			this.frame.readyCursors();
			this.frame.controlPanel.calculateButton.setEnabled(true);
		}
		super.done(); // let the superclass clear up
		// The error is shown after super.done() has run, and only when a frame is present.
		if (this.errorMessage != null && this.frame != null)
		{
			this.frame.showStatus(this.errorMessage);
			this.frame.showError(this.errorMessage);
		}
	} // done()

	/**
	 * This thread fits a single row of the current slice, reading the shared signal arrays and
	 * writing only that row's indices in each output array.
	 */
	private class FittingThread extends Thread
	{
		private final int rowIndex;
		private final float[][] signals;
		private final FitModel fitModel; // for non-linear and axi-symmetric fitting
		private final float[][] linearBasis;
		private final float[] isotropicBasis;
		private final float[] m0Out;
		private final float[] traceOut;
		private final float[] faOut;
		private final float[] raOut;
		private final float[] dtOut1, dtOut2, dtOut3, dtOut4, dtOut5, dtOut6;
		private final byte[] dirnOut;

		FittingThread(final int rowIndex,
					  final float[][] signals,
					  final FitModel fitModel,
					  final float[][] linearBasis,
					  final float[] isotropicBasis,
					  final float[] m0Out,
					  final float[] traceOut,
					  final float[] faOut,
					  final float[] raOut,
					  final byte[] dirnOut,
					  final float[] dtOut1,
					  final float[] dtOut2,
					  final float[] dtOut3,
					  final float[] dtOut4,
					  final float[] dtOut5,
					  final float[] dtOut6)
		{
			this.rowIndex = rowIndex;
			this.signals = signals;
			this.fitModel = fitModel;
			this.linearBasis = linearBasis;
			this.isotropicBasis = isotropicBasis;
			this.m0Out = m0Out;
			this.traceOut = traceOut;
			this.faOut = faOut;
			this.raOut = raOut;
			this.dirnOut = dirnOut;
			this.dtOut1 = dtOut1;
			this.dtOut2 = dtOut2;
			this.dtOut3 = dtOut3;
			this.dtOut4 = dtOut4;
			this.dtOut5 = dtOut5;
			this.dtOut6 = dtOut6;
		}

		@Override
		public void run()
		{
			// Each thread has its own signal buffer, reused for every column of its row.
			float[] tensorSignals = new float[DiffusionFitterWorker.this.nWeightings];
			// index is the flat pixel offset row x nCols + column within a slice; for example, row
			// 2 of a 128-column image starts at 256.
			int index = this.rowIndex * DiffusionFitterWorker.this.nCols;
			try
			{
				for (int iCol = 0; iCol < DiffusionFitterWorker.this.nCols; iCol++)
				{
					boolean brain = false; // if false, this is not treated as brain
					for (int i = 0; i < DiffusionFitterWorker.this.nWeightings; i++) // copy the signals for each weighting
					{
						// signals holds whole slices, so index picks this row's pixel from each
						// weighting.
						tensorSignals[i] = this.signals[i][index];
						// A voxel is fitted if any one weighting exceeds the threshold, or always
						// when no threshold has been set.
						if (DiffusionFitterWorker.this.threshold == null || tensorSignals[i] > DiffusionFitterWorker.this.threshold)
							brain = true;
					}

					ColourMapping2 tensor;
					if (brain)
					{
						switch (DiffusionFitterWorker.this.fitType)
						{
							case ISOTROPIC:
								tensor = new DecayFit(this.isotropicBasis, tensorSignals);
								break;
							case LINEAR:
								tensor = new Tensor(this.linearBasis, tensorSignals);
								break;
							case NON_LINEAR:
								tensor = new Tensor(DiffusionFitterWorker.this.bMatrices,
										tensorSignals,
										(Tensor.NonLinearFitParams) this.fitModel);
								break;
							case AXI_SYMMETRIC:
								tensor = new DiffusionTensor(DiffusionFitterWorker.this.bMatrices,
										tensorSignals,
										(DiffusionTensor.DiffusionModel) this.fitModel);
								break;
							default:
								throw new InternalError("cannot fit using " + DiffusionFitterWorker.this.fitType + " fitting");
						}
					}
					else
						tensor = new DefaultTractStyle();

					if (this.m0Out != null)
						this.m0Out[index] = tensor.getM0();
					if (this.traceOut != null)
						this.traceOut[index] = tensor.getTrace();
					// FA is computed once and used both for the FA image and, after capping, as
					// the colour brightness.
					float fractAnis = tensor.getFA();
					if (this.faOut != null)
						this.faOut[index] = fractAnis;
					if (this.raOut != null)
						this.raOut[index] = tensor.getRA();
					if (this.dirnOut != null)
					{
						// The FA value is capped at 1 only for choosing the colour; the FA image
						// keeps the value that was not capped.
						if (fractAnis > 1.0f) // sometimes we do get > 1 fa values
							fractAnis = 1.0f;
						Color color = tensor.getColour(fractAnis);
						if (DiffusionFitterWorker.this.dirnImage instanceof ANZImage)
						{
							// For a 128 x 128 slice the planes are 16384 bytes apart. Pixel 256
							// puts red at 256, green at 16640 and blue at 33024.
							this.dirnOut[index] = (byte) (color.getRed() & 0xff);
							// In the planar colour layout, green starts one full slice (nCols x
							// nRows) after red, and blue starts two slices after red.
							this.dirnOut[index + DiffusionFitterWorker.this.nCols * DiffusionFitterWorker.this.nRows] = (byte) (color.getGreen() & 0xff);
							this.dirnOut[index + 2 * DiffusionFitterWorker.this.nCols * DiffusionFitterWorker.this.nRows] = (byte) (color.getBlue() & 0xff);
						}
						else if (DiffusionFitterWorker.this.dirnImage instanceof UNCImage)
						{
							// In the packed UNC layout, each pixel takes four bytes; the fourth
							// byte is never written here.
							this.dirnOut[4 * index] = (byte) (color.getRed() & 0xff);
							this.dirnOut[4 * index + 1] = (byte) (color.getGreen() & 0xff);
							this.dirnOut[4 * index + 2] = (byte) (color.getBlue() & 0xff);
						}
						else
						{
							// Only the two layouts created in the constructor are handled; any
							// other image class stops the thread with an error.
							throw new InternalError("could not create colour image for " + DiffusionFitterWorker.this.dirnImage.getClass());
						}
					}
					// All six DT arrays are either all allocated or all null, so checking the
					// first one is enough.
					if (this.dtOut1 != null)
					{

						this.dtOut1[index] = tensor.getDxx();
						this.dtOut2[index] = tensor.getDxy();
						this.dtOut3[index] = tensor.getDxz();
						this.dtOut4[index] = tensor.getDyy();
						this.dtOut5[index] = tensor.getDyz();
						this.dtOut6[index] = tensor.getDzz();
					}
					index++;
				}
			}
			catch (CancelledException ce)
			{
				// the run has been cancelled - just give up
				return;
			}
		} // run()
	} // FittingThread


	/**
	 * Creates an empty image for output analysis information.
	 *
	 * @param tag           the tag to be added to the image name to indicate the type.
	 * @param directoryName the directory name to contain the file.
	 * @param baseImage     the base image to create the image from.
	 * @param slices        the number of slices in the created image.
	 * @param volumes       the number of volumes in the created image.
	 * @param pixelType     the pixel type.
	 * @return the image
	 * @throws InvalidArgumentException if the image could not be created.
	 */
	private MultiSliceImage createTensorImage(final String tag,
											  final String directoryName,
											  final MultiSliceImage baseImage,
											  final short slices,
											  final short volumes,
											  final PixelDataType pixelType)
			throws InvalidArgumentException
	{
		// The output name is the resolved base name with the tag added, for example M0 or DT.
		String imageName = ImageName.addSuffix(directoryName, tag);
		MultiSliceImage image;
		try
		{
			// Column and row counts are narrowed to short for the image constructors.
			short nCols = (short) baseImage.getNCols();
			short nRows = (short) baseImage.getNRows();
			// Only UNC output checks for an existing file; the Analyze and NIfTI branches do not
			// make this check.
			if (baseImage instanceof UNCImage)
			{
				// check the destination file does not already exist
				if (MultiSliceImage.exists(imageName))
					throw new InvalidArgumentException("the image " + imageName + " already exists and will not be overwritten");
				try
				{
					if (volumes == 1)
					{
						// A single-volume image is three-dimensional; when there is more than one
						// volume, such as the six of the DT image, a leading volume dimension is
						// added.
						int[] dimensions = new int[3]; // [slices, rows, cols]
						dimensions[0] = (int) slices;
						dimensions[1] = (int) nRows;
						dimensions[2] = (int) nCols;
						image = new UNCImage(UNCPixFormat.getFormat(pixelType),
								3,
								dimensions);
					}
					else
					{
						int[] dimensions = new int[4]; // [volumes, slices, rows, cols]
						dimensions[0] = (int) volumes;
						dimensions[1] = (int) slices;
						dimensions[2] = (int) nRows;
						dimensions[3] = (int) nCols;
						image = new UNCImage(UNCPixFormat.getFormat(pixelType),
								4,
								dimensions);
					}
				}
				catch (UNCException e)
				{
					throw new InvalidArgumentException(e.getMessage());
				}
			}
			else if (baseImage instanceof Analyze75Image)
			{
				try
				{
					// The Analyze and NIfTI constructors take the volume count directly, so one
					// call covers both the single-volume images and the six-volume DT image.
					image = new Analyze75Image(nCols,
							nRows,
							slices,
							volumes,
							ANZPixFormat.getFormat(pixelType));
				}
				catch (ANZException e)
				{
					throw new InvalidArgumentException(e.getMessage());
				}
			}
			else if (baseImage instanceof NIFTIImage)
			{
				try
				{
					image = new NIFTIImage(nCols,
							nRows,
							slices,
							volumes,
							ANZPixFormat.getFormat(pixelType));
				}
				catch (ANZException e)
				{
					throw new InvalidArgumentException(e.getMessage());
				}
			}
			else
			{
				throw new InvalidArgumentException("cannot create a " + baseImage.getSimpleName() + " image");
			}
		}
		catch (InvalidImageException e)
		{
			throw new InvalidArgumentException(e.getMessage());
		}
		image.setSuggestedFileName(imageName);

		try
		{
			image.setTitle("Tensor " + tag + " image"); // set the title of the image
			// The info list is cast from the base image whenever the new image is an InfoStorer,
			// which assumes the base image is one too.
			if (image instanceof InfoStorer)
			{
				// add the image info list from the original image
				((InfoStorer) image).setInfoList(((InfoStorer) baseImage).getInfoList());
			}
		}
		catch (MultiSliceImageException e)
		{
			throw new InvalidArgumentException(e.getMessage());
		}

		// Pixel sizes, position and orientation are copied when available; if they are missing or
		// rejected, they are left unset and no error is raised.
		try
		{
			image.setPixelXSize(baseImage.getPixelXSize());
		}
		catch (ParameterNotSetException puse)
		{
		}
		catch (MultiSliceImageException e)
		{
		}
		try
		{
			image.setPixelYSize(baseImage.getPixelYSize());
		}
		catch (ParameterNotSetException puse)
		{
		}
		catch (MultiSliceImageException e)
		{
		}
		try
		{
			image.setPixelZSize(baseImage.getPixelZSize());
		}
		catch (ParameterNotSetException puse)
		{
		}
		catch (MultiSliceImageException e)
		{
		}
		try
		{
			image.setImagePositionPatient(baseImage.getImagePositionPatient());
		}
		catch (MultiSliceImageException e)
		{
		}
		try
		{
			image.setImageOrientationPatient(baseImage.getImageOrientationPatient());
		}
		catch (MultiSliceImageException e)
		{
		}
		// add audit info
		image.appendAuditInfo("Vendor", "Acme_Medical_Imaging");
		image.appendAuditInfo("Class that created this image", this.getClass().getName());
		image.appendAuditInfo("Build version", Build.getVersion());
		image.appendAuditInfo("Contiguous weightings", Boolean.toString(this.contiguousWeightings));
		// The b-matrices recorded here are the ones after the patient-coordinate transform and any
		// axis reversal.
		image.appendAuditInfo("b-matrices", MatrixSolver.formatMatrix(this.bMatrices));
		image.appendAuditInfo("Diffusion fit type", this.fitType.toString());
		image.appendAuditInfo("Threshold", this.threshold == null ? "unset" : this.threshold.toString());
		image.appendAuditInfo("Use brain finder", Boolean.toString(this.useBrainFinder));
		if (this.newOrientation != null)
			image.appendAuditInfo("New orientation", this.newOrientation.toString());
		if (this.oldOrientation != null)
			image.appendAuditInfo("Old orientation", this.oldOrientation.toString());
		image.appendAuditInfo("Slices are reversed", Boolean.toString(this.slicesReversed));

		return image;
	} // createTensorImage()

	/**
	 * Creates a mask image by running the Brain Finder algorithm on the first weighting of the input images.
	 *
	 * @return the mask image, or null if there is none.
	 * @throws CancelledException       if the process was cancelled.
	 * @throws InvalidImageException    if an image is invalid.
	 * @throws InvalidArgumentException if something was wrong with the arguments.
	 */
	private MultiSliceImage isolateBrain()
			throws CancelledException, InvalidImageException, InvalidArgumentException
	{
		MultiSliceImage mask = null;
		if (this.useBrainFinder)
		{
			if (this.verbose)
				System.out.print("DiffusionFitter: isolating brain ...");
			if (this.frame != null)
				this.frame.showStatus("isolating brain ...");

			// give a warning if image is < 4 slices
			if (this.nSlices < 4)
			{
				if (this.frame != null)
					JOptionPane.showMessageDialog(this.frame, "image may not have enough slices for successful Brain Finding", "Not Enough Slices",
							JOptionPane.WARNING_MESSAGE);
				else
				{
					System.err.println("DiffusionFitter: WARNING: image may not have enough slices for successful Brain Finding.");
				}
			}
			try
			{
				// create an image of nSlices slices to hold the first weighting
				mask = this.images[0].getInstance(this.nSlices);
				PixelDataType pixelDataType = mask.getPixelDataType();
				boolean verbose = false;
				Object pixels;
				for (int iSlice = 0; iSlice < this.nSlices; iSlice++)
				{
					pixels = MultiContrastAnalysisFrame.getSlicePix(iSlice,
							0,
							this.images,
							this.contiguousWeightings,
							this.nSlices,
							null,
							"diffusion weighting",
							verbose);
					PixelDataType dt = MultiContrastAnalysisFrame.getSliceDataType(iSlice,
							0,
							this.images,
							this.contiguousWeightings,
							this.nSlices,
							verbose);
					// The pixels are coerced because getSliceDataType is read per slice, and its
					// type can differ from the mask type.
					pixels = dt.coerce(pixels, pixelDataType, true); // coerce the pixels to the mask pixel data type
					mask.putSlice(pixels, iSlice);
				}

				BrainFinder brainFinder = new BrainFinder((ImageOrganiserFrame) null,
						mask, // the input image
						(File) null,
						true,
						false,
						2000,
						1000,
						0.5f,
						false,
						false,
						false,
						true);
				brainFinder.execute(); // start the Brain Finder
				try
				{
					// Blocking on get() keeps the fit from starting until brain finding has
					// finished; an interruption or a cancellation is reported as a user
					// cancellation.
					ExitCode status = (ExitCode) brainFinder.get();
					// Only a normal finish lets the fit go ahead; any other exit code counts as a
					// failure.
					switch (status)
					{
						case NORMAL:
							break;
						case CANCELLED_BY_USER:
							throw new CancelledException("brain finding cancelled");
						default:
							throw new InvalidArgumentException("brain finder failed");
					}
				}
				catch (InterruptedException ie)
				{
					throw new CancelledException("brain finding cancelled");
				}
				catch (CancellationException ce)
				{
					throw new CancelledException("brain finding cancelled");
				}
				catch (ExecutionException ee)
				{
					throw new InvalidArgumentException("brain finder failed");
				}
				if (this.verbose)
					System.out.println(" done.");
			}
			catch (IOException ioe)
			{
				// These are raised as errors, which the catch clauses around the isolateBrain call
				// do not handle.
				throw new InternalError("DiffusionFitter: ERROR: " + ioe.getMessage() + ".");
			}
			catch (BrainFinderException bfe)
			{
				throw new InternalError("DiffusionFitter: ERROR: " + bfe.getMessage() + ".");
			}
		}
		return mask;
	} // isolateBrain()

} // DiffusionFitterWorker
