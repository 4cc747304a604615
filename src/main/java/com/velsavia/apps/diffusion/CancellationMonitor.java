package com.velsavia.apps.diffusion;

import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.InterpolationType;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.VolumeInterpolator;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

/**
 * The worker that tracks fibres: from every seed voxel of a seed ROI set it follows the
 * principal direction of the diffusion tensor image both ways (second-order Runge-Kutta steps)
 * until the fractional anisotropy falls below a threshold, the tract bends more sharply than a
 * minimum radius of curvature, or it leaves the volume. Tracts may be kept only where they pass
 * a target ROI set. The tracts and their statistics are written to disk if asked for, and shown
 * in the frame that started the work.
 */
class CancellationMonitor extends MonitorWorker
{
	/** The largest number of steps along a tract in each direction. */
	private static final int MAX_STEPS = 10000;

	/** The frame, or null on the command line. */
	private final DiffusionFrame frame;

	/** The file names of the tensor image and the seed and target ROI sets (target may be null). */
	private final String dtImageName, seedRoiFile, targetRoiFile;

	/** The FWHM of the Gaussian smoothing of the tensor field, in mm (0 for none). */
	private final float filterWidth;

	/** The number of seeds along each axis of a seed voxel. */
	private final SeedRepFactor repFactor;

	/** The smallest fractional anisotropy at which a tract goes on. */
	private final float faMin;

	/** The smallest radius of curvature, in mm, or null to work it out from the pixel sizes. */
	private final Float minCurvature;

	/** The accuracy of propagation. */
	private final Accuracy accuracy;

	/** Whether new tracts are added to the frame's tracts (else they replace them). */
	private final boolean addTracts;

	/** How the tracts are drawn in the frame. */
	private final Color colour;
	/**
	 * The colour mapping and tube width only affect how the frame draws the tracts, and are not
	 * used in tracking.
	 */
	private final ColourMapping colourMapping;
	private final float tubeWidth;

	/** Whether the x, y and z axes of the tensors are reversed. */
	private final boolean xRev, yRev, zRev;

	/** What is written. */
	private final boolean writeTracts, overwriteTracts, writeStats, overwriteStats;

	/** The interval between the points written, in mm. */
	private final float interval;

	/** The base name of the files written. */
	private final String baseName;

	/** Whether to print progress. */
	private final boolean verbose;

	/** The tracts found. */
	private List<TrackPolyline> tracts = new ArrayList<TrackPolyline>();

	/**
	 * Creates the worker.
	 *
	 * @param frame the frame, or null.
	 * @param dtImageName the tensor image (six volumes xx, xy, xz, yy, yz, zz).
	 * @param seedRoiFile the seed ROI file.
	 * @param targetRoiFile the target ROI file, or null.
	 * @param filterWidth the smoothing FWHM in mm, 0 for none.
	 * @param repFactor the seed replication factor.
	 * @param faMin the FA threshold.
	 * @param minCurvature the minimum radius of curvature in mm, or null.
	 * @param accuracy the propagation accuracy.
	 * @param addTracts whether to add the tracts to those shown.
	 * @param colour the tract colour, or null to use the colour mapping.
	 * @param colourMapping the FA colour mapping, or null.
	 * @param tubeWidth the tube width, 0 for lines.
	 * @param xRev whether x is reversed.
	 * @param yRev whether y is reversed.
	 * @param zRev whether z is reversed.
	 * @param writeTracts whether to write the tracts.
	 * @param overwriteTracts whether to overwrite (else append to) the tract file.
	 * @param writeStats whether to write the statistics.
	 * @param overwriteStats whether to overwrite (else append to) the statistics file.
	 * @param interval the interval between the points written, in mm.
	 * @param baseName the base name of the files written.
	 * @param verbose whether to print progress.
	 * @throws InvalidArgumentException if an argument is invalid.
	 * @throws IOException if a file cannot be found.
	 */
	CancellationMonitor(DiffusionFrame frame, String dtImageName, String seedRoiFile, String targetRoiFile,
						float filterWidth, SeedRepFactor repFactor, float faMin, Float minCurvature, Accuracy accuracy,
						boolean addTracts, Color colour, ColourMapping colourMapping, float tubeWidth,
						boolean xRev, boolean yRev, boolean zRev,
						boolean writeTracts, boolean overwriteTracts, boolean writeStats, boolean overwriteStats,
						float interval, String baseName, boolean verbose)
		throws InvalidArgumentException, IOException
	{
		// The arguments are checked here, before any background work, so bad input fails at once
		// on the calling thread.
		super(frame);
		if (dtImageName == null || seedRoiFile == null)
			throw new InvalidArgumentException("the tensor image and the seed ROI file must be given");
		// Only readability is checked here; the ROI contents are not read until doInBackground().
		if (!new java.io.File(seedRoiFile).canRead())
			throw new IOException("cannot read seed ROI file " + seedRoiFile);
		if (targetRoiFile != null && !new java.io.File(targetRoiFile).canRead())
			throw new IOException("cannot read target ROI file " + targetRoiFile);
		// The FA threshold must be strictly between 0 and 1; 0 and 1 themselves are refused.
		if (faMin <= 0.0f || faMin >= 1.0f)
			throw new InvalidArgumentException("the FA threshold must lie between 0 and 1");
		// The interval matters only when something is written, so it is checked only then.
		if ((writeTracts || writeStats) && interval <= 0.0f)
			throw new InvalidArgumentException("the output interval must be positive");
		this.frame = frame;
		this.dtImageName = dtImageName;
		this.seedRoiFile = seedRoiFile;
		this.targetRoiFile = targetRoiFile;
		this.filterWidth = filterWidth;
		this.repFactor = repFactor;
		this.faMin = faMin;
		this.minCurvature = minCurvature;
		this.accuracy = accuracy;
		this.addTracts = addTracts;
		this.colour = colour;
		this.colourMapping = colourMapping;
		this.tubeWidth = tubeWidth;
		this.xRev = xRev;
		this.yRev = yRev;
		this.zRev = zRev;
		this.writeTracts = writeTracts;
		this.overwriteTracts = overwriteTracts;
		this.writeStats = writeStats;
		this.overwriteStats = overwriteStats;
		this.interval = interval;
		this.baseName = baseName;
		this.verbose = verbose;
	}

	/**
	 * Gets the tracts found.
	 *
	 * @return the tracts.
	 */
	List<TrackPolyline> getTracts()
	{
		// This returns the working list itself, not a copy; it fills while the worker runs.
		return this.tracts;
	}

	@Override
	protected ExitCode doInBackground()
	{
		MultiSliceImage image = null;
		try
		{
			if (this.frame != null)
				this.frame.showStatus("reading tensor image ...");
			image = MultiSliceImage.getInstance(this.dtImageName);
			// The tensor volumes are stored one after another, so the image must hold exactly 6 *
			// nz slices.
			final int nx = image.getNCols(), ny = image.getNRows(), nz = image.getNSlices();
			final int volume = nx * ny * nz;
			if (image.getTotalNSlices() != 6 * nz)
				throw new InvalidArgumentException(this.dtImageName + " is not a diffusion tensor image (it must have 6 volumes)");
			final float dx = image.getPixelXSize(), dy = image.getPixelYSize(), dz = image.getPixelZSize();
			float[] all = image.getPixelDataType().getPixelsAsFloat(image.getPix());
			VolumeInterpolator[] interpolators = new VolumeInterpolator[6];
			for (int v = 0; v < 6; v++)
			{
				float[] component = new float[volume];
				// Component v occupies pixels v * volume up to (v + 1) * volume - 1; for example,
				// with 64 x 64 x 30 voxels the xy component starts at 122880.
				System.arraycopy(all, v * volume, component, 0, volume);
				// Each component is smoothed separately, before interpolation, so every later
				// sample sees the smoothed field.
				if (this.filterWidth > 0.0f)
					smooth(component, nx, ny, nz, new float[]{dx, dy, dz}, this.filterWidth);
				interpolators[v] = VolumeInterpolator.getInstance(component, PixelDataType.FLOAT, nx, ny, nz, dx, dy, dz,
																  InterpolationType.LINEAR, 0.0f);
			}
			this.checkCancelled("finding seeds");

			// the seed voxels
			List<Point3i> seeds = new ArrayList<Point3i>(voxels(this.seedRoiFile, nx, ny, nz, dx, dy));
			// The target is null when no target file is given; every tract is then kept.
			TreeSet<Point3i> target = this.targetRoiFile == null ? null : voxels(this.targetRoiFile, nx, ny, nz, dx, dy);
			// An empty seed set is an error rather than an empty result.
			if (seeds.isEmpty())
				throw new InvalidArgumentException("the seed ROIs hold no voxels");

			final float minVoxel = Math.min(dx, Math.min(dy, dz));
			// The step is between 0.1 and 1 times the smallest voxel size. For example, a
			// tolerance of 0.0025 gives sqrt 0.05, times 10 is 0.5, so with 2 mm voxels the step
			// is 1 mm; a tolerance of 1e-6 would give 0.01, which is raised to 0.1.
			final float step = minVoxel * Math.max(0.1f, Math.min(1.0f, (float) Math.sqrt(this.accuracy.getTolerance()) * 10.0f));
			// With no radius given, the smallest voxel size is used as the minimum radius of
			// curvature.
			final float minRadius = this.minCurvature != null ? this.minCurvature : minVoxel;
			final int rep = this.repFactor.getFactor();
			if (this.verbose)
				System.out.println("Tractography: " + seeds.size() + " seed voxels, step " + step + " mm");

			int done = 0;
			for (Point3i seed : seeds)
			{
				// Cancellation is checked once per seed voxel, not once per sub-seed.
				this.checkCancelled("tracking seed " + (done + 1) + " of " + seeds.size());
				done++;
				for (int i = 0; i < rep; i++)
					for (int j = 0; j < rep; j++)
						for (int k = 0; k < rep; k++)
						{
							// sub-voxel seed positions, in mm from the volume centre
							float px = (float) ROI.pixPosToMm(seed.x + (i + 0.5) / rep, nx, dx);
							// The offsets (i + 0.5) / rep centre the sub-seeds in the voxel; rep 2
							// gives 0.25 and 0.75 of a voxel.
							float py = (float) ROI.pixPosToMm(seed.y + (j + 0.5) / rep, ny, dy);
							float pz = (float) ROI.pixPosToMm(seed.z + (k + 0.5) / rep, nz, dz);
							// Positions are in mm from the volume centre, so the half-extents nx *
							// dx / 2 and so on bound the volume.
							TrackPolyline tract = this.track(new Point3f(px, py, pz), interpolators, step, minRadius,
															 nx * dx / 2.0f, ny * dy / 2.0f, nz * dz / 2.0f);
							if (tract == null)
								continue;
							// When a target is given, only tracts that pass through at least one
							// target voxel are kept.
							if (target != null && !tract.intersectsVoxels(target, nx, ny, nz, dx, dy, dz))
								continue;
							// Both ends of the tract are named after the seed file.
							tract.setDirectionName(0, this.seedRoiFile);
							tract.setDirectionName(1, this.seedRoiFile);
							this.tracts.add(tract);
						}
			}
			if (this.verbose)
				System.out.println("Tractography: " + this.tracts.size() + " tracts found");
			// Writing happens inside the try block, so a write failure returns IO_ERROR and the
			// tracts are then not shown.
			this.write();
			return ExitCode.NORMAL;
		}
		catch (CancelledException e)
		{
			return ExitCode.CANCELLED_BY_USER;
		}
		catch (InvalidArgumentException | ParameterNotSetException | ROIException e)
		{
			this.errorMessage = e.getMessage();
			return ExitCode.INVALID_ARGUMENT;
		}
		catch (InvalidImageException | InstantiationException e)
		{
			this.errorMessage = "could not read " + this.dtImageName + ": " + e.getMessage();
			return ExitCode.IMAGE_OPEN_ERROR;
		}
		catch (IOException e)
		{
			this.errorMessage = e.getMessage();
			return ExitCode.IO_ERROR;
		}
		finally
		{
			if (image != null)
			{
				try
				{
					// The outcome has already been decided, so a failure to close the image is
					// ignored.
					image.close();
				}
				catch (InvalidImageException | IOException e)
				{
					// nothing more to do
				}
			}
		}
	}

	/**
	 * Tracks from a seed both ways.
	 *
	 * @return the tract, or null where the seed's FA is below the threshold.
	 */
	private TrackPolyline track(Point3f seed, VolumeInterpolator[] interpolators, float step, float minRadius,
								float hx, float hy, float hz)
		throws MultiSliceImageException, CancelledException
	{
		TrackPoint start = new TrackPoint(seed, interpolators, this.xRev, this.yRev, this.zRev);
		float[] dir0 = start.getPrincipalDirection();
		// A seed with no principal direction or an FA below the threshold yields no tract at all,
		// not a one-point tract.
		if (dir0 == null || start.getFA() < this.faMin)
			return null;
		TrackPolyline tract = new TrackPolyline();
		// The backward half is added in reverse order, so the tract runs from the far backward end
		// through the seed to the forward end.
		List<TrackPoint> back = this.follow(start, new Vector3f(-dir0[0], -dir0[1], -dir0[2]), interpolators, step, minRadius, hx, hy, hz);
		for (int i = back.size() - 1; i >= 0; i--)
			tract.addPoint(back.get(i));
		tract.addPoint(start);
		for (TrackPoint p : this.follow(start, new Vector3f(dir0), interpolators, step, minRadius, hx, hy, hz))
			tract.addPoint(p);
		return tract;
	}

	/**
	 * Follows the principal direction from a point, in a starting sense.
	 *
	 * @return the points reached, not including the start.
	 */
	private List<TrackPoint> follow(TrackPoint start, Vector3f sense, VolumeInterpolator[] interpolators, float step,
									float minRadius, float hx, float hy, float hz)
		throws MultiSliceImageException, CancelledException
	{
		List<TrackPoint> points = new ArrayList<TrackPoint>();
		Point3f pos = new Point3f(start.getPosition());
		Vector3f previous = new Vector3f(sense);
		// the largest turn of one step that keeps the radius of curvature above the minimum
		final double maxTurn = step >= 2.0f * minRadius ? Math.PI : 2.0 * Math.asin(step / (2.0 * minRadius));
		// MAX_STEPS caps each half of the tract at 10000 points.
		for (int n = 0; n < MAX_STEPS; n++)
		{
			// second-order Runge-Kutta: the direction at the midpoint of the step
			Vector3f d1 = this.direction(pos, previous, interpolators);
			if (d1 == null)
				break;
			Point3f mid = new Point3f(pos.x + 0.5f * step * d1.x, pos.y + 0.5f * step * d1.y, pos.z + 0.5f * step * d1.z);
			Vector3f d2 = this.direction(mid, d1, interpolators);
			if (d2 == null)
				break;
			// The turn is measured between the midpoint direction and the last step's direction.
			if (d2.angle(previous) > maxTurn)
				break;
			Point3f next = new Point3f(pos.x + step * d2.x, pos.y + step * d2.y, pos.z + step * d2.z);
			// A point outside the volume ends the tract before it is sampled.
			if (Math.abs(next.x) > hx || Math.abs(next.y) > hy || Math.abs(next.z) > hz)
				break;
			TrackPoint point = new TrackPoint(next, interpolators, this.xRev, this.yRev, this.zRev);
			// The point where FA drops below the threshold is not kept.
			if (point.getFA() < this.faMin)
				break;
			points.add(point);
			pos = next;
			previous = d2;
		}
		return points;
	}

	/**
	 * Gets the principal direction at a position, in the sense nearest a previous direction.
	 *
	 * @return the unit direction, or null for a zero tensor.
	 */
	private Vector3f direction(Point3f pos, Vector3f previous, VolumeInterpolator[] interpolators)
		throws MultiSliceImageException, CancelledException
	{
		float[] v = new Tensor(new float[]{pos.x, pos.y, pos.z}, interpolators, this.xRev, this.yRev, this.zRev).getPrincipalDirection();
		if (v == null)
			return null;
		Vector3f d = new Vector3f(v);
		// An eigenvector's sign is arbitrary, so it is flipped to point within 90 degrees of the
		// previous direction; otherwise the tract could reverse on itself.
		if (d.dot(previous) < 0.0f)
			d.negate();
		return d;
	}

	/**
	 * Finds the voxels inside the ROIs of a file.
	 *
	 * @return the voxels (column, row, slice).
	 */
	private static TreeSet<Point3i> voxels(String roiFile, int nx, int ny, int nz, float dx, float dy)
		throws IOException, ROIException
	{
		// The set is ordered by slice, then row, then column, so voxels shared by overlapping ROIs
		// are counted once and seeds are visited slice by slice.
		TreeSet<Point3i> set = new TreeSet<Point3i>(new Comparator<Point3i>()
		{
			@Override
			public int compare(Point3i a, Point3i b)
			{
				if (a.z != b.z)
					return Integer.compare(a.z, b.z);
				if (a.y != b.y)
					return Integer.compare(a.y, b.y);
				return Integer.compare(a.x, b.x);
			}
		});
		List<?> rois;
		try (InputStream in = new FileInputStream(roiFile))
		{
			rois = ROI.getROIs(in, dx, dy, nx, ny);
		}
		// No ROIs gives an empty set; for seeds this is rejected later.
		if (rois == null)
			return set;
		float[] mask = new float[nx * ny];
		for (Object o : rois)
		{
			ROI roi = (ROI) o;
			int slice = roi.getSlice();
			// ROIs on slices outside the volume are skipped.
			if (slice < 0 || slice >= nz)
				continue;
			// The mask is reused for each ROI, so it is refilled with ones first; the pixels still
			// non-zero after masking are taken as inside.
			java.util.Arrays.fill(mask, 1.0f);
			roi.getStats(mask, PixelDataType.FLOAT, nx, ny, 0, dx, dy, MaskAction.MASK_OUTSIDE, 0.0, null, false, null);
			// Index i maps to column i % nx and row i / nx.
			for (int i = 0; i < mask.length; i++)
				if (mask[i] != 0.0f)
					set.add(new Point3i(i % nx, i / nx, slice));
		}
		return set;
	}

	/**
	 * Smooths a volume with a Gaussian of a FWHM, separably along each axis.
	 */
	private static void smooth(float[] v, int nx, int ny, int nz, float[] sizes, float fwhm)
	{
		int[] n = {nx, ny, nz};
		int[] stride = {1, nx, nx * ny};
		for (int axis = 0; axis < 3; axis++)
		{
			// FWHM = 2.3548 sigma for a Gaussian, and dividing by the voxel size puts sigma in
			// voxels. For example, 3 mm over 1.5 mm voxels gives sigma = 0.85, half = ceil(2.55) =
			// 3, a kernel of 7 taps.
			double sigma = fwhm / 2.3548 / sizes[axis];
			int half = (int) Math.ceil(3.0 * sigma);
			// An axis is skipped when its kernel would be narrower than one voxel or the axis has
			// only one voxel.
			if (half < 1 || n[axis] < 2)
				continue;
			double[] kernel = new double[2 * half + 1];
			for (int i = -half; i <= half; i++)
				kernel[i + half] = Math.exp(-0.5 * i * i / (sigma * sigma));
			float[] line = new float[n[axis]];
			for (int start = 0; start < v.length; start++)
			{
				// visit each line along this axis once, from its first voxel
				if ((start / stride[axis]) % n[axis] != 0)
					continue;
				// The line is copied first, so every output is computed from unsmoothed values and
				// not from values already overwritten.
				for (int i = 0; i < n[axis]; i++)
					line[i] = v[start + i * stride[axis]];
				for (int i = 0; i < n[axis]; i++)
				{
					double sum = 0.0, weight = 0.0;
					for (int k = -half; k <= half; k++)
					{
						int j = i + k;
						if (j >= 0 && j < n[axis])
						{
							sum += kernel[k + half] * line[j];
							weight += kernel[k + half];
						}
					}
					// Dividing by the weights actually used renormalises the kernel where it is
					// cut off at the ends of the line, so edge voxels are not darkened.
					v[start + i * stride[axis]] = (float) (sum / weight);
				}
			}
		}
	}

	/**
	 * Writes the tracts and the statistics, resampled at the interval.
	 */
	private void write() throws IOException
	{
		if (!this.writeTracts && !this.writeStats)
			return;
		// Copies are resampled, so the tracts kept for display keep their original points.
		List<TrackPolyline> resampled = new ArrayList<TrackPolyline>();
		for (TrackPolyline tract : this.tracts)
		{
			TrackPolyline copy = new TrackPolyline();
			for (Object p : tract)
				copy.addPoint((TrackPoint) p);
			copy.setDirectionName(0, tract.getDirectionName(0));
			copy.setDirectionName(1, tract.getDirectionName(1));
			copy.resample(this.interval);
			resampled.add(copy);
		}
		if (this.writeTracts)
		{
			String name = this.baseName + ".xml";
			// With overwrite off the file is opened for appending, so tracts from several runs
			// build up in one file.
			TractXml.writeTracts(resampled, new FileOutputStream(name, !this.overwriteTracts));
			if (this.verbose)
				System.out.println("Tractography: tracts written to " + name);
		}
		if (this.writeStats)
		{
			String name = this.baseName + "Stats.txt";
			// The statistics file follows the same rule: append unless overwriting is asked for.
			TractXml.writeStatistics(resampled, new PrintStream(new FileOutputStream(name, !this.overwriteStats)));
			if (this.verbose)
				System.out.println("Tractography: statistics written to " + name);
		}
	}

	@Override
	protected void done()
	{
		// Tracts are shown only when there is no error and the run was not cancelled; without a
		// frame nothing is shown.
		super.done();
		if (this.frame != null)
		{
			this.frame.readyCursors();
			if (this.errorMessage != null)
				this.frame.showError(this.errorMessage);
			else if (!this.isCancelled())
			{
				this.frame.showTracts(this.tracts, this.addTracts, this.colour, this.colourMapping, this.tubeWidth);
				this.frame.showStatus(this.tracts.size() + " tracts found");
			}
		}
	}
}
