package com.velsavia.apps.diffusion;

import com.velsavia.apps.register.Registration;
import com.velsavia.fit.Evaluator;
import com.velsavia.fit.FitException;
import com.velsavia.fit.MatrixSolver;
import com.velsavia.fit.MaxIterationsException;
import com.velsavia.fit.Optimiser;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.ImageName;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCException;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.IndeterminateProgressMonitor;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;
import com.velsavia.util.MultiContrastAnalysisFrame;
import com.velsavia.util.Twiddler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * A class for correcting warping in a DWI volume.
 */
class WarpCorrectionWorker extends MonitorWorker
{
	// class variables
	/** whether to print informative messages to the console */
	static final boolean VERBOSE = true;

	/** maximum sub-sampling factor */
	static final int MAX_SUBSAMPLING = 100;

	/** maximum number of iterations allowed by the optimiser */
	static final int MAX_ITERATIONS = 1000;

	/** the minimum number of slices required in a volume */
	static final int MIN_SLICES = 1;

	/** default subsampling factor for the similarity evaluations */
	static final int DEFAULT_SUBSAMPLING = 100;

	/** minimum subsampling factor in driven mode */
	static final int MIN_SUBSAMPLING = 1;

	/** default background threshold */
	static final float ZERO_THRESHOLD = 0.0f;

	/** convergence tolerance for optimiser */
	private static final float CONVERGENCE_TOLERANCE = 0.001f;

	/** the default phase encode direction */
	private static final PhaseEncodeDirection DEFAULT_PHASE_DIRECTION = PhaseEncodeDirection.VERTICAL;

	// instance variables

	/** the input images, one image per weighting */
	private final MultiSliceImage[] images;

	/** whether all slices of each weighting are together.
	 *  If false, then the Nth slice for each weighting set is grouped together. */
	private final boolean contiguous;

	/** the number of columns */
	private final int nCols;

	/** the number of rows */
	private final int nRows;

	/** the number of slices if all weightings were in one single image */
	private final short nSlices;

	/** the number of weightings */
	private final int nWeightings;

	/** the diffusion gradients. */
	private final float[][] gradients;

	/** the phase encoding direction */
	private final PhaseEncodeDirection phaseDirection;

	/** the order in which correction is to be applied. */
	private final SliceCorrectionOrder sliceOrder;

	/** the maximum number evaluations allowed by the optimiser */
	private final int maxIterations;

	/** the sub-sampling factor, i.e. n means use one in n voxels in the similarity evaluations */
	private final int subSampling;

	/** segmentation threshold */
	private final float threshold;

	/** the status frame */
	private final DiffusionFrame statusFrame;

	/** whether to print info to stdout */
	private final boolean verbose;

	/**
	 * Creates a new WarpCorrectionWorker.
	 *
	 * @param images     an array of images containing the images for the different weightings to be corrected, one weighting
	 *          per image.
	 * @param contiguous whether each set of slices is contiguous within an image. If false, then the Nth slice for each weighting set
	 *          is grouped together.
	 * @param gradients  the diffusion gradients: array of triplets for each diffusion weighting.
	 * @param phaseDirection the phase encoding direction.
	 * @param sliceCorrectionOrder the order of correction to be applied.
	 * @param threshold the background signal threshold. Voxels whose mean unweighted intensity is not above this value are excluded from the warp evaluation.
	 * @param maxIterations the maximum number of iterations to allow the optimiser to use.
	 * @param subSampling the sub-sampling factor to use.
	 * @param statusFrame a frame to show status information on, or null if there is no such frame.
	 * @param verbose whether information should be printed to stdout.
	 *
	 * @exception InvalidArgumentException if any of the parameters are invalid.
	 */
	WarpCorrectionWorker(final MultiSliceImage[] images,
				   final boolean contiguous,
				   final float[][] gradients,
				   final PhaseEncodeDirection phaseDirection,
				   SliceCorrectionOrder sliceCorrectionOrder,
				   final float threshold,
				   final int maxIterations,
				   int subSampling,
				   final DiffusionFrame statusFrame,
				   final boolean verbose)
	throws InvalidArgumentException
	{
		// A null statusFrame is allowed here; every later use of the frame is guarded by a null
		// check.
		super(statusFrame); // initialize the SwingWorker

		this.gradients = gradients;
		this.phaseDirection = phaseDirection;
		// Each gradient row stands for one weighting, so the gradient array needs one row per
		// weighting and at least three values per row.
		this.nWeightings = gradients.length;
		this.threshold = threshold;

		this.maxIterations = maxIterations;
		this.subSampling = subSampling;

		// Only the local copy is clamped; the field was assigned above from the unclamped value,
		// so the field and the verbose output can differ for values below 1.
		if (subSampling < 1)
			subSampling = 1;
		// This check runs on the clamped copy, so values up to MAX_SUBSAMPLING pass and only
		// larger ones are rejected.
		if (subSampling > WarpCorrectionWorker.MAX_SUBSAMPLING)
			throw new InvalidArgumentException("bad sub-sampling factor: maximum is " + WarpCorrectionWorker.MAX_SUBSAMPLING);

		this.statusFrame = statusFrame;
		this.verbose = verbose;

		try
		{
			// The dimensions come from the first image only, so every image is taken to have the
			// same rows and columns.
			this.nCols = images[0].getNCols();
			this.nRows = images[0].getNRows();
		}
		catch (InvalidImageException e)
		{
			throw new InvalidArgumentException(e.getMessage());
		}

		this.contiguous = contiguous;
		// The slice count is per weighting volume, not the total across all images, and it drives
		// every later buffer size.
		this.nSlices = DiffusionFitterWorker.getSlicesPerVolume(images, this.nWeightings, contiguous);

		// A single slice gives no through-slice variation to fit, so any order above constant is
		// reduced.
		if (this.nSlices < 2 && sliceCorrectionOrder != SliceCorrectionOrder.CONSTANT)
		{
			// set the limit to the maximum possible
			sliceCorrectionOrder = SliceCorrectionOrder.CONSTANT;
			if (statusFrame != null)
				statusFrame.showStatus("WARNING: single slice; setting slice correction order to " + sliceCorrectionOrder.getDescription());
			else
				System.err.println("WarpCorrection" + ": WARNING: single slice; setting slice correction order to " +
								   sliceCorrectionOrder.getDescription());
		}
		// A quadratic term needs at least three slices; with two, the order is lowered to linear.
		if (this.nSlices < 3 && sliceCorrectionOrder == SliceCorrectionOrder.QUADRATIC)
		{
			// set the limit to the maximum possible
			sliceCorrectionOrder = SliceCorrectionOrder.LINEAR;
			if (statusFrame != null)
				statusFrame.showStatus("WARNING: only 2 slices; setting slice correction order to " + sliceCorrectionOrder.getDescription());
			else
				System.err.println("WarpCorrection" + ": WARNING: only 2 slices; setting slice correction order to " +
								   sliceCorrectionOrder.getDescription());
		}

		// The field holds the order after any lowering above, and it is this order that is logged,
		// audited and fitted.
		this.sliceOrder = sliceCorrectionOrder;
		this.images = images;

		if (verbose)
		{
			System.out.println("WarpCorrection" + ": phase-encoded direction is " +
							   phaseDirection);
			System.out.println("WarpCorrection" + ": warp correction " + this.sliceOrder.getDescription());
			System.out.println("WarpCorrection" +
					": max. number of iterations=" + maxIterations);
			System.out.println("WarpCorrection" +
					": pixel subsampling factor=" + subSampling);
		}
	}

	/**
	 * Corrects the warping.
	 *
	 * @return an exit code.
	 */
	@Override
	public ExitCode doInBackground()
	{
		// Running slightly below normal priority keeps the GUI thread able to update progress
		// while this work runs.
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);
		// make this one a little less that the main (GUI) thread, so that in multi-processor environments we will always be able to see
		// the progress

		MultiSliceImage[] eddyCorrectedImages = new MultiSliceImage[this.images.length];
		// Each input gets an output image with the same slice count, before any pixels are read.
		for (int im = 0; im < this.images.length; im++)
		{
			// Each output image takes the input's suggested name with the "wc" prefix.
			String eddyCorrectedName = ImageName.addPrefix(this.images[im].getSuggestedFileName(), "wc");
			try
			{
				eddyCorrectedImages[im] = MultiSliceImage.getInstance(eddyCorrectedName,
																	  this.images[im],
																	  this.images[im].getTotalNSlices());
				eddyCorrectedImages[im].appendAuditInfo("Vendor",
														"Velsavia_Systems_Limited");
				eddyCorrectedImages[im].appendAuditInfo("Class that created this image",
														this.getClass().getName());
				eddyCorrectedImages[im].appendAuditInfo("Build version",
														Build.getVersion());
				String inputImageName = "<unknown>";
				if (this.images[im].getSuggestedFileName() != null)
					inputImageName = this.images[im].getSuggestedFileName();
				eddyCorrectedImages[im].appendAuditInfo("Input image",
														inputImageName);
				eddyCorrectedImages[im].appendAuditInfo("Contiguous weightings",
														Boolean.toString(this.contiguous));
				eddyCorrectedImages[im].appendAuditInfo("Gradient vectors",
														MatrixSolver.formatMatrix(this.gradients));
				eddyCorrectedImages[im].appendAuditInfo("Phase-encoded direction",
														this.phaseDirection.toString());
				eddyCorrectedImages[im].appendAuditInfo("Slice correction order",
														this.sliceOrder.toString());
				eddyCorrectedImages[im].appendAuditInfo("Threshold",
														Float.toString(this.threshold));
				eddyCorrectedImages[im].appendAuditInfo("Max. iterations",
														Integer.toString(this.maxIterations));
				// The audit records the field, which keeps the unclamped sub-sampling value.
				eddyCorrectedImages[im].appendAuditInfo("Sub-sampling factor",
														Integer.toString(this.subSampling));

			}
			catch (InvalidImageException e)
			{
				this.errorMessage = e.getMessage();
				return ExitCode.IMAGE_WRITE_ERROR;
			}
			catch (IOException e)
			{
				this.errorMessage = e.getMessage();
				return ExitCode.IMAGE_WRITE_ERROR;
			}
		}

		// For example, 128 by 128 pixels gives 16,384 floats per slice; with 20 slices that is
		// 327,680 floats per weighting.
		int sliceSize = this.nCols * this.nRows;
		// One flat array per weighting holds all slices back to back; slice s starts at sliceSize
		// * s.
		float[][] slices = new float[this.nWeightings][sliceSize * this.nSlices];

		// now iterate through slices, getting pixel data for each dwi
		try
		{
			for (int s = 0; s < this.nSlices; s++)
			{
				Twiddler twiddler = null;
				if (this.verbose)
				{
					System.out.print("WarpCorrection" + ": reading slice " + Integer.toString(s + 1) + " ");
					twiddler = new Twiddler();
				}

				if (this.statusFrame != null)
					this.statusFrame.showStatus("reading slice " + Integer.toString(s + 1));

				// for each slice, go through all b-weightings
				for (int bw2 = 0; bw2 < this.nWeightings; bw2++)
				{
					// getSlicePix picks the image and slice from the weighting index and the
					// contiguous layout.
					float[] slice = (float[]) MultiContrastAnalysisFrame.getSlicePix(s,
																		   bw2,
																		   this.images,
																		   this.contiguous,
																		   this.nSlices,
																		   null,
																		   "diffusion weighting",
																		   true);
					// Slice s of weighting bw2 is copied into its place in the flat array, at
					// offset sliceSize * s.
					System.arraycopy(slice, 0, slices[bw2], sliceSize * s, sliceSize);

					if (this.verbose)
						twiddler.twiddle();
				}

				if (this.verbose)
					twiddler.done();
			}

			// OK, now we have read the data we need to process it

			if (this.statusFrame != null)
				this.statusFrame.showStatus("correcting warps ...");

			float[][] correctedSlices;

			// The warp model works along one image axis, so vertical phase encoding is handled by
			// transposing to rows, correcting with width and height swapped, and transposing back.
			if (this.phaseDirection == PhaseEncodeDirection.VERTICAL)
			{
				// transpose the slices, then process them, then transpose back
				for (int bw2 = 0; bw2 < this.nWeightings; bw2++)
					PixelDataType.FLOAT.transpose(slices[bw2], this.nCols, this.nRows);

				// After the transpose the rows run along the first axis, so the width passed is
				// nRows and the height is nCols.
				correctedSlices = this.correctWarps(slices,
													this.gradients,
													this.nRows,
													this.nCols,
													this.sliceOrder,
													this.maxIterations,
													this.subSampling);

				// The corrected arrays have nRows columns here, so the transpose back passes the
				// dimensions in the opposite order to the first transpose.
				for (int bw2 = 0; bw2 < this.nWeightings; bw2++)
					PixelDataType.FLOAT.transpose(correctedSlices[bw2], this.nRows, this.nCols);
			}
			else
				correctedSlices = this.correctWarps(slices,
													this.gradients,
													this.nCols,
													this.nRows,
													this.sliceOrder,
													this.maxIterations,
													this.subSampling);

			// One buffer is refilled for every slice and weighting before each write.
			float[] outArray = new float[sliceSize];

			for (int s = 0; s < this.nSlices; s++)
			{
				Twiddler twiddler = null;
				if (this.verbose)
				{
					System.out.print("WarpCorrection" + ": writing slice " + Integer.toString(s + 1) + " ");
					twiddler = new Twiddler();
					// Cancellation is only checked here when verbose output is enabled.
					this.checkCancelled("Writing slice " + Integer.toString(s + 1));
				}
				if (this.statusFrame != null)
					this.statusFrame.showStatus("writing slice " + Integer.toString(s + 1));

				for (int ip = 0; ip < this.nWeightings; ip++)
				{
					// This copies slice s of weighting ip out of the flat corrected array, the
					// reverse of the copy made when reading.
					System.arraycopy(correctedSlices[ip], sliceSize * s, outArray, 0, sliceSize);

					MultiContrastAnalysisFrame.putSlicePix(outArray,
														   s,
														   ip,
														   eddyCorrectedImages,
														   this.contiguous,
														   this.nSlices,
														   "diffusion weighting");

					if (this.verbose)
						twiddler.twiddle();
				}

				if (this.verbose)
					twiddler.done();
			}
		}
		catch (InvalidArgumentException e)
		{
			this.errorMessage = e.getMessage();
			return ExitCode.INTERNAL_ERROR;
		}
		catch (InvalidImageException e)
		{
			this.errorMessage = e.getMessage();
			return ExitCode.INTERNAL_ERROR;
		}
		catch (FitException e)
		{
			this.errorMessage = e.getMessage();
			return ExitCode.NUMERICAL_ERROR;
		}
		catch (MaxIterationsException e)
		{
			this.errorMessage = e.getMessage();
			return ExitCode.NUMERICAL_ERROR;
		}
		catch (CancelledException e)
		{
			// cancel(false) marks the worker as cancelled without interrupting the thread that is
			// running it.
			this.cancel(false);
			return ExitCode.CANCELLED_BY_USER;
		}
		catch (OutOfMemoryError e)
		{
			errorMessage = "not enough memory";
			return ExitCode.OUT_OF_MEMORY;
		}
		finally // close images
		{
			try
			{
				// Inputs and outputs are closed on success and on failure alike, and errors while
				// closing are ignored. Every output here is non-null, because the creation loop
				// has finished.
				for (int i = 0; i < this.images.length; i++)
				{
					this.images[i].close();
					eddyCorrectedImages[i].close();
				}
			}
			catch (InvalidImageException e)
			{
			}
			catch (IOException e)
			{
			}
		}

		// Reached only when no catch above has returned.
		return ExitCode.NORMAL;
	}

	/**
	 * Called when the doInBackground() method finishes.
	 */
	@Override
	public void done()
	{
		// The status is shown before super.done(), and any error message after it.
		if (this.statusFrame != null)
		{
			this.statusFrame.showStatus("warp correction done");
			this.statusFrame.readyCursors();
		}

		super.done();

		// errorMessage is set only on a failure path; with no frame, the error is not shown here.
		if (this.errorMessage != null)
		{
			if (this.statusFrame != null)
			{
				this.statusFrame.showStatus(this.errorMessage);
				this.statusFrame.showError(this.errorMessage);
			}
		}
	}

	/**
	 * Correct the warp for the given array of images.
	 *
	 * @param images      the images to correct.
	 * @param gradients   the corresponding diffusion vector gradients.
	 * @param width       the width of each image.
	 * @param height      the height of each image.
	 * @param order       the order of correction for each slice.
	 * @param maxIters    the maximum number of evaluations allowed for the fit.
	 * @param subSampling the factor by which to sub-sample the images before evaluating the similarity.
	 * @return the corrected images.
	 * @exception CancelledException if the caller cancels the work.
	 */
	private float[][] correctWarps(final float images[][],   // the images to correct
									final float[][] gradients,
									final int width,
									final int height,
									final SliceCorrectionOrder order,
									final int maxIters,
			                        final int subSampling)
	throws CancelledException, InvalidArgumentException, FitException, MaxIterationsException
	{
		// Each order term has 9 parameters, shift, shear and scale along Gx, Gy and Gz, so a
		// quadratic order with 3 terms has 27; all start at zero, meaning no warp.
		final float[] startParams = new float[9 * order.getLevel()];
		// Steps must match startParams in length, nine per order term.
		final float[] steps = new float[9 * order.getLevel()];

		Arrays.fill(steps , WarpCorrectionWorker.CONVERGENCE_TOLERANCE);

		// larger step sizes for the shift parameters of each order
		for (int i = 0; i < order.getLevel(); i+=1)
		{
			// Shifts get unit steps, while shear and scale coefficients keep the small tolerance
			// step set just above.
			steps[i * 9    ] = 1.0f;
			steps[i * 9 + 1] = 1.0f;
			steps[i * 9 + 2] = 1.0f;
		}

		if (this.verbose)
			System.out.println("WarpCorrection" + ": correcting warps ...");

		if (this.statusFrame != null)
			this.indeterminateMonitor = new IndeterminateProgressMonitor(this.statusFrame,
																		 "Correcting warps",
																		 "Warp correction");

		// One parameter set is fitted jointly over all diffusion-weighted volumes; each volume's
		// warp is then derived from these parameters and its own gradient.
		SimilarityEvaluator eval = new SimilarityEvaluator(images,
														   width,
														   height,
														   this.nSlices,
														   subSampling,
														   order,
														   this.statusFrame);
		Optimiser optimiser = new Optimiser(eval,
											startParams,
											steps,
											WarpCorrectionWorker.CONVERGENCE_TOLERANCE,
											maxIters,
											this,
											   false);
		// optimum holds 9 * order.getLevel() values laid out like startParams.
		float[] optimum = optimiser.optimise();

		if (this.verbose)
			System.out.println("WarpCorrection" + ": number of evaluations=" + eval.evaluations);

		// now work out warps for the diffusion-weighted volumes

		WarpTransform warpModel = new WarpTransform(width,
													height,
													this.nSlices,
													order);
		// Output order follows gradient order, so output i belongs to input i.
		float[][] warpedImages = new float[gradients.length][];

		if (this.statusFrame != null)
			this.statusFrame.showStatus("finding warps ...");

		for (int i = 0; i < gradients.length; i++)
		{
			float[] gradient = gradients[i];
			// A zero gradient vector marks an unweighted image, which is returned as the same
			// array, not warped or copied.
			if (gradient[0] == 0.0f && gradient[1] == 0.0f && gradient[2] == 0.0f)
				warpedImages[i] = images[i]; // copy non-DW directly
			else
			{
				// Each weighted volume gets a new array, so the inputs are left unchanged.
				warpedImages[i] = new float[width * height * this.nSlices];
				warpModel.applyWarp(images[i],
										 gradient,
										 optimum,
										 warpedImages[i]);
			}
		}

		return warpedImages;
	} // correctWarps method

	/**
	 * Evaluates the transformation required to restore a series of DWI volumes to a common base.
	 */
	private class SimilarityEvaluator implements Evaluator
	{
		/** the images to analyse */
		private final float[][] slices;

		/** the order of the slice correction */
		private final SliceCorrectionOrder correctionOrder;

		/** mean of the unweighted images */
		private final float[] meanUnweighted;

		/** max. bin in cumulative intensity histogram for averaged unweighted image */
		private final float unweightedMaxBin;

		/** max. bin in cumulative intensity histogram for diffusion-weighted images */
		private final float dwMaxBin;

		/** only those pixels for which this mask is true should be analysed */
		private final boolean[] mask;

		/** the geometric model that will be used by the analysis runnables */
		private final WarpTransform warpModel;

		/** an array in which the shifted DW images can be stored. */
		private final float[][] dwSlices;

		/** the frame, if running from the GUI */
		private final DiffusionFrame frame;

		/** number of diffusion-weighted images */
		int nDw;

		/** the number of evaluations of the function. */
		int evaluations = 0;

		/**
		 * Constructor.
		 *
		 * @param slices     the image slices to measure distortion for.
		 * @param nx         number of pixels in x direction.
		 * @param ny         number of pixels in y direction.
		 * @param nz         number of pixels in z direction.
		 * @param subSampling sub-sampling factor (to speed up)
		 * @param order    order of the slice correction: e.g. linear or quadratic.
		 * @param frame      a frame for status messages etc. Can be null.
		 * @exception InvalidArgumentException if certain parameters are invalid.
		 */
		SimilarityEvaluator(final float[][] slices,
							final int nx,
							final int ny,
							final int nz,
							final int subSampling,
							final SliceCorrectionOrder order,
							final DiffusionFrame frame)
		throws InvalidArgumentException
		{
			this.slices = slices;
			this.correctionOrder = order;
			this.frame = frame;

			// number of dw images
			int nUnweighted = 0;
			this.nDw = 0;
			// The counts come from the outer gradients field and not from slices, so the two must
			// list the weightings in the same order.
			for (int i = 0; i < gradients.length; i++)
			{
				if (gradients[i][0] != 0.0f || gradients[i][1] != 0.0f || gradients[i][2] != 0.0f)
					this.nDw++;
				else
					nUnweighted++;
			}
			// Mutual information needs both a diffusion-weighted set and an unweighted reference,
			// so a missing group is rejected early.
			if (this.nDw <= 0)
				throw new InvalidArgumentException("no diffusion-weighted images were found");

			if (nUnweighted <= 0)
				throw new InvalidArgumentException("no non-diffusion-weighted images were found");

			// calculate the average B0 image and also determine the histogram max for the average

			int nPix = nx * ny * nz;
			// The unweighted volumes are first summed here and then divided by their count.
			this.meanUnweighted = new float[nPix];
			try
			{
				Histogram dwHistogram = null;
				for (int s = 0; s < gradients.length; s++)
				{
					if (gradients[s][0] == 0.0f && gradients[s][1] == 0.0f && gradients[s][2] == 0.0f)
					{
						// unweighted image - add to averaged B0
						for (int j = 0; j < meanUnweighted.length; j++)
							meanUnweighted[j] += slices[s][j];
					}
					else
					{
						// The first weighted volume creates the histogram, and each later one is
						// added to it.
						if (dwHistogram == null)
							dwHistogram = new Histogram(slices[s],
														PixelDataType.FLOAT);
						else
							dwHistogram.addValues(slices[s],
												  0,
												  nPix,
												  PixelDataType.FLOAT,
												  null);
					}
				}

				// now divide the averaged B0 image by the number of unweighted images
				for (int i = 0; i < meanUnweighted.length; i++)
					meanUnweighted[i] /= (float)nUnweighted;

				// now we have the maximum for the DW
				this.unweightedMaxBin = (float)(new Histogram(this.meanUnweighted,
															  PixelDataType.FLOAT).getCumulativeIntensity(0.99f,
																										  true));
				// dwHistogram is non-null here because at least one diffusion-weighted image was
				// confirmed above.
				this.dwMaxBin = (float)(dwHistogram.getHistoMax());
			}
			catch (MultiSliceImageException e)
			{
				throw new InvalidArgumentException(e.getMessage(), e);
			}

			// set up mask of voxels to include

			this.mask = new boolean[nPix];

			// With sub-sampling, nPix / subSampling distinct voxels are chosen. For example,
			// 327,680 voxels with a factor of 100 gives 3,276. The fixed seed gives the same mask
			// on every run.
			if (subSampling > 1)
			{
				// randomise voxels

				Random generator = new Random(1); // seed to guarantee consistency between runs

				// randomly choose nPix/subSampling samples, excluding repetitions
				for (int nDone = 0; nDone < nPix / subSampling; nDone += 1)
				{
					// Drawing is repeated until an unused voxel is found. This always ends,
					// because fewer than nPix voxels are ever chosen.
					int sampleIndex;

					// find one unused sample from the mask
					do
						sampleIndex = generator.nextInt(this.mask.length);
					while (this.mask[sampleIndex]);
					// The threshold pass below clears further voxels, so fewer than nPix /
					// subSampling may remain in the mask.
					this.mask[sampleIndex] = true;
				}
			}
			else
				Arrays.fill(this.mask, true);

			// finally discard those voxels with an intensity less than the threshold,
			// as specified by the user (e.g. to exclude the background from analysis)
			for (int i = 0; i < nPix; i++)
				if (this.meanUnweighted[i] <= WarpCorrectionWorker.this.threshold)
					this.mask[i] = false;

			// dwSlices will hold the shifted DW images for evaluation
			this.dwSlices = new float[this.nDw][nx * ny * nz];

			// the geometric model
			this.warpModel = new WarpTransform(nx, ny, nz, order);

			// verbose here is the field of the enclosing worker.
			if (verbose)
			{
				System.out.println("WarpCorrection" + ": number of unweighted images is " +
								   nUnweighted);
				System.out.println("WarpCorrection" + ": max. intensity bin for " +
								   "(average) unweighted image is " +
								   this.unweightedMaxBin);
				System.out.println("WarpCorrection" + ": max. intensity bin for " +
								   "diffusion-weighted images is " +
								   this.dwMaxBin);
				this.printHeader();
			}
		} // SimilarityEvaluator constructor

		/**
		 * Evaluates the similarity between the images, given the current geometric model parameters.
		 * Multi-threaded implementation.
		 *
		 * @param p the geometric model parameters.
		 * @return the value of the similarity function for the geometric model parameters in p.
		 * @exception CancelledException if the summary process has been cancelled.
		 */
		@Override
		public float evaluate(final float[] p)
		throws CancelledException
		{
			// The counter is incremented before the status message, so the message shows one more
			// than the evaluations done so far.
			this.evaluations++;

			if (this.frame != null)
				this.frame.showStatus("correcting warps; similarity evaluation " + Integer.toString(this.evaluations + 1));

			// i only advances for weighted volumes, so dwSlices[k] holds the k-th weighted volume
			// in gradient order.
			int i = 0;

			// No more than one thread per processor runs at once; the oldest thread is joined
			// before a new one starts.
			int nProcessors = Runtime.getRuntime().availableProcessors();
			List<WarpTransform.WarpSimilarityThread> threads = new LinkedList<WarpTransform.WarpSimilarityThread>();

			for (int s = 0; s < gradients.length; s++)
			{
				checkCancelled();

				float[] gradient = gradients[s];

				if (gradient[0] != 0.0f || gradient[1] != 0.0f || gradient[2] != 0.0f)
				{
					// it is a  DW volume: create a thread

					while (threads.size() >= nProcessors)
					{
						// clean up the completed thread from the front of the list
						try
						{
							// The oldest thread is joined even if a later one has already
							// finished.
							threads.get(0).join();
						}
						catch (InterruptedException intEx)
						{
							System.err.println("WarpCorrection" + ": interrupted!");
						}

						threads.remove(0);
					}

					// now create a new thread

					WarpTransform.WarpSimilarityThread warpThread = new WarpTransform.WarpSimilarityThread(
							this.warpModel,
							this.slices[s],
							gradient,
							p,
							this.dwSlices[i++]);
					// Each thread writes only its own dwSlices entry, so the threads share no
					// output array.
					warpThread.start();
					threads.add(warpThread);
				}
			} // for s

			// now clean up the threads
			while (threads.size() > 0)
			{
				// clean up the completed thread from the front of the list
				try
				{
					threads.get(0).join();
				}
				catch (InterruptedException intEx)
				{        	
					System.err.println("WarpCorrection" + ": interrupted!");
				}

				threads.remove(0); // clean up the completed thread
			}

			// Checked again after all threads have joined, so a cancel during the last batch still
			// stops the fit.
			checkCancelled(); // we may have been cancelled while processing the threads

			// note the negation in the term below,
			// since we are trying to minimise the function, not maximise it as usual
			float result = -(Registration.mutualInformationMulti(this.meanUnweighted,
																 this.dwSlices,
																 this.mask,
																 0.0f,
																 this.unweightedMaxBin,
																 0.0f,
																 this.dwMaxBin));

			// if verbose then print out a row in the table

			if (verbose)
				this.printRow(p,
							  -result);

			// The result is the negative of the mutual information, so that minimising it
			// maximises similarity.
			return result;
		} // evaluate() method

		/**
		 * Gets the number of parameters in the geometric model.
		 *
		 * @return the number of parameters used to describe the geometric model.
		 */
		@Override
		public int getNumberOfParameters()
		{
			// This must equal the length of the parameter arrays built in correctWarps.
			return 9 * this.correctionOrder.getLevel();
		}

		/** Print column headers for warp evaluation arrays. */
		void printHeader()
		{
			// There is one column per parameter, in the same order as the values printRow prints.
			for (int argIdx = 0; argIdx < this.getNumberOfParameters(); argIdx += 1)
			{
				StringBuilder argNameSB;
				// The position within each group of 9 gives the parameter kind; the group index
				// gives the term, c, l or q for constant, linear or quadratic.
				switch (argIdx % 9)
				{
					case 0:
						argNameSB = new StringBuilder("Shift/Gx");
						break;
					case 1:
						argNameSB = new StringBuilder("Shift/Gy");
						break;
					case 2:
						argNameSB = new StringBuilder("Shift/Gz");
						break;
					case 3:
						argNameSB = new StringBuilder("Shear/Gx");
						break;
					case 4:
						argNameSB = new StringBuilder("Shear/Gy");
						break;
					case 5:
						argNameSB = new StringBuilder("Shear/Gz");
						break;
					case 6:
						argNameSB = new StringBuilder("Scale/Gx");
						break;
					case 7:
						argNameSB = new StringBuilder("Scale/Gy");
						break;
					case 8:
						argNameSB = new StringBuilder("Scale/Gz");
						break;
					default:
						// This cannot be reached, because argIdx % 9 is always 0 to 8.
						throw new InternalError("bad switch: arg idx=" + argIdx);
				}

				// append coeff type
				switch (argIdx / 9)
				{
					case 0:
						argNameSB.append("(c)");
						break;
					case 1:
						argNameSB.append("(l)");
						break;
					case 2:
						argNameSB.append("(q)");
						break;
					default:
						// Terms beyond the third get no suffix.
						break;
				}

				// The width of 12 matches the " %+11.4f" fields in printRow, so the names line up
				// over the values.
				System.out.printf("%12s", argNameSB);
			}
			System.out.printf("%12s\n", " Similarity");
		}

		/**
		 * Print value for the warp evaluation arrays.
		 *
		 * @param params the warp model coefficients.
		 * @param value  the result of the evaluation corresponding to the above parameters.
		 */
		void printRow(float[] params,
					  float value)
		{
			for (int i = 0; i < params.length; i++)
			{
				// The sign is always printed, so positive and negative values keep their columns
				// aligned.
				System.out.printf(" %+11.4f", params[i]);
			}
			System.out.printf(" %+10.6f\n", value);
		}
	}

	public static void selfTest(final String[] args)
	{
		final int nx = 128;
		final int ny = 128;
		final int nz = 20;

		// 128 × 128 × 20 gives 327,680 voxels per volume.
		float[] inSlice = new float[nx * ny * nz];
		float[] outSlice = new float[nx * ny * nz];


		// block within rectangle
		for (int z = 5; z < nz - 5; z++)
		{
			// The block covers z 5 to 14 and x and y 32 to 95, so a margin is left for the warp to
			// move it into.
			for (int y = 32; y < ny - 32; y++)
			{
				for (int x = 32; x < nx - 32; x++)
				{
					// x varies fastest, then y, then z, which is the layout the warp model is
					// given.
					inSlice[z * ny * nx + y * nx + x] = 1.0f;
				}
			}
		}

		// A non-zero gradient, so the volume is treated as weighted and is warped.
		float[] gradient = new float[]{0.0f, 1.0f, 0.0f};

		float[] params = new float[9]; // shift, shear, scale

		// Index 7 is the scale coefficient for Gy in the constant term, matching the unit-y
		// gradient below, so the block should appear scaled along y.
		params[ 7] = -0.55f; // scale along Gy

		// The constant order uses exactly nine parameters, the length of params.
		WarpTransform model = new WarpTransform(nx, ny, nz, SliceCorrectionOrder.CONSTANT);

		model.applyWarp(inSlice, gradient, params, outSlice);

		float[] outputSlice = outSlice;
		try
		{
			// The dimensions are listed slowest first, nz, ny, nx, which matches the indexing used
			// when filling the block.
			UNCImage outImage = new UNCImage(UNCPixFormat.REAL, 3, new int[]{nz, ny, nx});
			outImage.putPix(outputSlice, true);
			(new File("temp")).delete();
			outImage.write("temp");
			outImage.close();
		}
		catch (UNCException e)
		{
			e.printStackTrace();
		}
		catch (InvalidImageException e)
		{
			e.printStackTrace();
		}
	}
}
