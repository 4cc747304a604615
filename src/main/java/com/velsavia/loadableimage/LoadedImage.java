package com.velsavia.loadableimage;

import com.velsavia.dicom.ScanningSequence;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.dicom.SequenceVariant;
import com.velsavia.dicom.Modality;
import com.velsavia.platform.Startup;
import com.velsavia.importable.SplitMethod;
import com.velsavia.importable.ImportableImageException;
import com.velsavia.importable.ImportableImage;
import com.velsavia.importable.ImportableImageComparator;
import com.velsavia.importable.ImportableImageLoader;
import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.Analyze.NIFTIHeader;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.InfoStorer;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.util.ActionHistoryItem;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.FileUtils;
import com.velsavia.util.InfoItem;
import com.velsavia.util.InfoList;
import com.velsavia.util.MessageShower;
import com.velsavia.util.MonitorWorker;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A {@link LoadableImage} held in memory, built either from a set of {@link ImportableImage}s,
 * or by copying another {@link LoadableImage}.
 */
public class LoadedImage implements LoadableImage
{
	/**
	 * Tolerance in mm used both for treating slice positions as equal when sorting and for
	 * accepting slice spacings as equal.
	 */
	private static final float positionTolerance = 0.2f; // mm, maximum difference between slice positions that are regarded as being the same

	/**
	 * The text for an {@link com.velsavia.util.ActionHistoryItem} in the Info List
	 * for audit data added to the image.
	 */
	private static final String auditInfoAddedText = "Audit info added";
	private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	private static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	private static final String htmlLineBreak = "<BR>";
	/**
	 * Shared by every instance: once true, suppressible warnings from the copy constructor are no
	 * longer shown.
	 */
	private static boolean errorSuppressed = false;
	/**
	 * Underlying images that are being wrapped, sorted with an {@link ImportableImageComparator}.
	 */
	private ImportableImage[] sourceImages;
	private final String title;
	private final PixelDataType pixelDataType;
	private int nDim;
	private final int[] dimensions;
	/**
	 * Indexed by sorted slice number; each value is the slice's index in source order, counting
	 * through the source images in turn.
	 */
	private final int[] sliceIndexMap; // maps slice numbers to the index of the slice in the source images
	private Float pixelXSize = null;
	private Float pixelYSize = null;
	private Float pixelZSize = null;
	private Float timeBetweenFrames = null;
	private Float sliceThickness = null;
	protected float[] imagePositionPatient;
	protected float[][] imageOrientationPatient;
	protected float[][] sliceImagePositionPatient;
	protected float[][][] sliceImageOrientationPatient;
	private final String patientName;
	private final String patientID;
	private final Date patientDoB;
	private final Date scanDate;
	private final PatientPosition patientPosition;
	private final MostLikePlane mostLikePlane;
	private Float flipAngle = null;
	private Float scanTR;
	private Float scanTI;
	private final String rescaleUnits;
	/**
	 * Non-null only when every slice with a rescale has the same two values; otherwise
	 * sliceIntensityRescale holds the per-slice values in source order.
	 */
	private float[] intensityRescale; // intensity rescale common to all slices
	private float[][] sliceIntensityRescale;
	private final Modality modality;
	private Float scanTE = null; // valid when all images have the same TE
	private float[] sliceScanTE = null; // valid when images have different TE's
	private Integer[] sliceTimeIndices = null;
	private final String pulseSequence;
	private final ScanningSequence scanningSequence;
	private final SequenceVariant sequenceVariant;
	private ColourMapping colourMapping = null;
	private final InfoList infoList;
	private final InfoList[] sliceInfoLists;
	private boolean closed = false;

	/**
	 * The ROIs associated with this image.
	 */
	private final List rois;

	/**
	 * Zero pad width for numbers in the suggested file name.
	 */
	private static final int zeroPadWidth = 6;

	/**
	 * Returns a {@link java.util.List List} of {@link LoadedImage}s, loaded from disk file(s).
	 *
	 * @param paths        paths to one or more files to load.
	 * @param splitMethod  how to split the images into a number of 3-D or 4-D objects (see
	 *                     {@link SplitMethod}).
	 * @param anonymous    set to true to anonymise the patient name.
	 * @param worker       a {@link com.velsavia.util.MonitorWorker} for reading files.
	 * @return a {@link java.util.List List} of {@link LoadedImage}s, one for each group of compatible images.
	 * @throws java.io.FileNotFoundException if one or more of the files that was specified was not found.
	 * @throws java.io.IOException           if there was a problem reading any files.
	 * @throws com.velsavia.importable.ImportableImageException if there was a problem creating the images.
	 * @throws com.velsavia.util.CancelledException        if the user cancelled a MonitorWorker task.
	 */
	public static List getInstances(final String[] paths,
																	final SplitMethod splitMethod,
																	final boolean anonymous,
																	final MonitorWorker worker)
					throws FileNotFoundException, IOException, ImportableImageException, CancelledException
	{
		int nPaths = paths.length;
		File[] files = new File[nPaths];
		for (int i = 0; i < nPaths; i++)
			files[i] = new File(paths[i]);
		return getInstances(files, splitMethod, anonymous, worker);
	} // getInstances()

	/**
	 * Returns a {@link java.util.List List} of {@link LoadedImage}s, loaded from disk file(s).
	 * <p>
	 * Each file is loaded as an {@link ImportableImage}, and the resulting images are then passed to
	 * {@link #getInstances(List, SplitMethod, boolean)}.
	 *
	 * @param files       the {@link File}s to load.
	 * @param splitMethod how to split the images into a number of 3-D or 4-D objects (see
	 *                    {@link SplitMethod}).
	 * @param anonymous   set to true to anonymise the patient name.
	 * @param worker      a {@link com.velsavia.util.MonitorWorker} for reading files.
	 * @return a {@link java.util.List List} of {@link LoadedImage}s, one for each group of compatible images.
	 * @throws java.io.FileNotFoundException if one or more of the files that was specified was not found.
	 * @throws java.io.IOException           if there was a problem reading any files.
	 * @throws com.velsavia.importable.ImportableImageException if there was a problem creating the images.
	 * @throws com.velsavia.util.CancelledException        if the user cancelled a MonitorWorker task.
	 */
	public static List getInstances(final File[] files,
																	final SplitMethod splitMethod,
																	final boolean anonymous,
																	final MonitorWorker worker)
					throws FileNotFoundException, IOException, ImportableImageException, CancelledException
	{
		int nFiles = files.length;
		ImportableImage[] importableImages = new ImportableImage[nFiles];
		try
		{
			for (int i = 0; i < nFiles; i++)
			{
				importableImages[i] = ImportableImageLoader.load(files[i], worker, false);
			} // for
		}
		catch (InvalidImageException e)
		{
			throw new ImportableImageException(e.getMessage(), e);
		} // catch

		List importableImageList = new LinkedList();
		for (int i = 0; i < nFiles; i++)
			importableImageList.add(importableImages[i]);
		return LoadedImage.getInstances(importableImageList, splitMethod, anonymous);
	} // getInstances()

	/**
	 * Returns a {@link java.util.List List} of {@link LoadedImage}s from a {@link java.util.List List} of
	 * {@link ImportableImage}s.
	 * <p>
	 * The input images are grouped by data type, numbers of rows and columns, pixel size, and patient name,
	 * ID and date of birth; one {@link LoadedImage} is created for each group.
	 *
	 * @param importableImages {@link java.util.List List} of {@link ImportableImage}s to return as {@link LoadedImage}s. <b>Warning:</b>
	 *                         this will be emptied by this method.
	 * @param splitMethod      how to split the images into a number of 3-D or 4-D objects (see
	 *                         {@link SplitMethod}).
	 * @param anonymous        set to true to anonymise the patient name.
	 * @return a {@link java.util.List List} of {@link LoadedImage}s; empty if the input list is null or empty.
	 * @throws com.velsavia.importable.ImportableImageException an error occurred creating the {@link LoadedImage}s.
	 */
	public static List getInstances(final List importableImages,
																	final SplitMethod splitMethod,
																	final boolean anonymous)
					throws ImportableImageException
	{
		List images = new LinkedList();
		if ((importableImages != null) && (importableImages.size() > 0))
		{
			// recursively filter the list into compatible LoadedImages
			List compatibleList = new LinkedList();
			try
			{
				// match on data type, columns and rows, pixel size, patient name, ID and DoB must be the same
				PixelDataType dataType =
								((ImportableImage)importableImages.get(0)).getPixelDataType();
				int nCols = ((ImportableImage)importableImages.get(0)).getNCols();
				int nRows = ((ImportableImage)importableImages.get(0)).getNRows();

				float pixelWidth, pixelHeight;
				try
				{
					pixelWidth = ((ImportableImage)importableImages.get(0)).getPixelXSize();
				} catch (ParameterNotSetException e) {pixelWidth = 1.0f;}
				try
				{
					pixelHeight = ((ImportableImage)importableImages.get(0)).getPixelYSize();
				} catch (ParameterNotSetException e) {pixelHeight = 1.0f;}

				String patientName = ((ImportableImage)importableImages.get(0)).getPatientName();
				String patientID = ((ImportableImage)importableImages.get(0)).getPatientID();
				Date dob = ((ImportableImage)importableImages.get(0)).getPatientDoB();
				compatibleList.add(importableImages.get(0));
				// The first image seeds the group and is removed from the caller's list. Every
				// image matching it is removed as well, so the recursion below sees only the
				// leftovers and always terminates, since each call removes at least one image.
				importableImages.remove(0);
				// The loop runs backwards so that remove(i) does not shift the indices of images
				// not yet visited.
				for (int i = importableImages.size() - 1; i >= 0; i--)
				{
					// A missing pixel size is taken as 1.0 mm for grouping only. Two images that
					// both lack it therefore fall into the same group.
					float xPixSize;
					try
					{
						xPixSize = ((ImportableImage)importableImages.get(i)).getPixelXSize();
					} catch (ParameterNotSetException e) {xPixSize = 1.0f;}
					float yPixSize;
					try
					{
						yPixSize = ((ImportableImage)importableImages.get(i)).getPixelYSize();
					} catch (ParameterNotSetException e) {yPixSize = 1.0f;}
					String pn = ((ImportableImage)importableImages.get(i)).getPatientName();
					String pID = ((ImportableImage)importableImages.get(i)).getPatientID();
					Date bDate = ((ImportableImage)importableImages.get(i)).getPatientDoB();
					if ((((ImportableImage)importableImages.get(i)).getPixelDataType() == dataType) &&
									(((ImportableImage)importableImages.get(i)).getNCols() == nCols) &&
									(((ImportableImage)importableImages.get(i)).getNRows() == nRows) &&
									(Math.abs(xPixSize - pixelWidth) < 0.0001) &&
									(Math.abs(yPixSize - pixelHeight) < 0.0001) &&
									((((pn == null) && (patientName == null)) ||
													((pn != null) && (patientName != null) && (pn.compareTo(patientName) == 0)))) &&
									((((pID == null) && (patientID == null)) ||
													((pID != null) && (patientID != null) && (pID.compareTo(patientID) == 0)))) &&
									((((bDate == null) && (dob == null)) ||
													((bDate != null) && (dob != null) && (bDate.compareTo(dob) == 0)))))
									{
												compatibleList.add(importableImages.get(i));
												importableImages.remove(i);
									} // if
				} // for i
			}
			catch (InvalidImageException e)
			{
				throw new ImportableImageException("could not create image: " + e.getMessage());
			} // catch
			// The constructor re-checks compatibility against the first image after sorting, and
			// throws if the group is still inconsistent.
			LoadedImage image = new LoadedImage(compatibleList, splitMethod, anonymous);
			images.add(image);
			// recursively call for remaining images
			images.addAll(getInstances(importableImages, splitMethod, anonymous));
		} // if

		// return the list of images
		return images;
	} // getInstances()

	/**
	 * Constructor, taking a {@link java.util.List List} of {@link ImportableImage}s.
	 * <p>
	 * All of the input images must have the same data type, numbers of rows and columns, pixel size,
	 * and patient details.
	 *
	 * @param importableImages a {@link java.util.List List} of {@link ImportableImage}s to return as a {@link LoadedImage}.
	 * @param splitMethod      how to split the series into individual 3-D or 4-D images.
	 * @param anonymous        set to true to anonymise the patient name.
	 * @throws com.velsavia.importable.ImportableImageException there was an error creating the image.
	 */
	private LoadedImage(final List importableImages,
										 final SplitMethod splitMethod,
										 final boolean anonymous)
					throws ImportableImageException
	{
		int nImages;

		// sort the input images
		sourceImages = new ImportableImage[importableImages.size()];
		for (int i = 0; i < sourceImages.length; i++)
			sourceImages[i] = (ImportableImage)importableImages.get(i);
		// Sorting before the header is read means the "first image" used for all common parameters
		// is the first in comparator order, not the first file given.
		Arrays.sort(sourceImages, new ImportableImageComparator());

		/* now read the header information from the first image; the other images are checked against it below.
		 */

		try
		{
			pixelDataType = sourceImages[0].getPixelDataType();
		}
		catch (InvalidImageException e)
		{
			throw new ImportableImageException("unknown data type: " + e.getMessage());
		} // catch

		int nCols;
		try
		{
			nCols = sourceImages[0].getNCols();
		}
		catch (InvalidImageException e)
		{
			throw new ImportableImageException("unknown number or columns");
		} // catch

		int nRows;
		try
		{
			nRows = sourceImages[0].getNRows();
		}
		catch (InvalidImageException e)
		{
			throw new ImportableImageException("unknown number or rows");
		} // catch

		try
		{
			pixelXSize = sourceImages[0].getPixelXSize();
		}
		catch (ParameterNotSetException e)
		{
		} // catch
		try
		{
			pixelYSize = sourceImages[0].getPixelYSize();
		}
		catch (ParameterNotSetException e)
		{
		} // catch
		try
		{
			pixelZSize = sourceImages[0].getPixelZSize();
		}
		catch (ParameterNotSetException e)
		{
		} // catch
		try
		{
			sliceThickness = sourceImages[0].getSliceThickness();
		}
		catch (ParameterNotSetException e)
		{
		} // catch
		if (anonymous)
			patientName = "Anonymous";
		else
			patientName = sourceImages[0].getPatientName();
		patientID = sourceImages[0].getPatientID();
		patientDoB = sourceImages[0].getPatientDoB();
		scanDate = sourceImages[0].getScanDate();
		patientPosition = sourceImages[0].getPatientPosition();
		// A missing modality is stored as OTHER, so modality is never null after construction.
		modality = (sourceImages[0].getModality() == null) ? Modality.OTHER : sourceImages[0].getModality();
		pulseSequence = sourceImages[0].getPulseSequence();
		scanningSequence = sourceImages[0].getScanningSequence();
		sequenceVariant = sourceImages[0].getSequenceVariant();
		try
		{
			flipAngle = sourceImages[0].getFlipAngle(0);
		}
		catch (ParameterNotSetException e) {}
		try
		{
			scanTR = sourceImages[0].getScanTR();
		}
		catch (ParameterNotSetException e) {}
		try
		{
			scanTI = sourceImages[0].getScanTI();
		}
		catch (ParameterNotSetException e) {}
		try
		{
			scanTE = sourceImages[0].getScanTE(0);
		}
		catch (ParameterNotSetException e) {}
		// Units default to "arbitrary units" when the first image gives none.
		rescaleUnits = (sourceImages[0].getRescaleUnits() == null) ? "arbitrary units" : sourceImages[0].getRescaleUnits();
		intensityRescale = sourceImages[0].getIntensityRescale();
		colourMapping = sourceImages[0].getNativeColourMapping();
		int nSlices;
		try
		{
			// The total slice count includes frames. Example: 20 slices × 3 frames counts as 60
			// slices.
			nSlices = sourceImages[0].getNSlices() * sourceImages[0].getNFrames();
		}
		catch (InvalidImageException e)
		{
			throw new ImportableImageException("unknown number of slices");
		}

		/* now check that the other images which we loaded are similar. */
		nImages = sourceImages.length;
		// Image 0 supplies the reference values. Pixel type, columns, rows, pixel sizes and
		// patient details must all match it, or construction fails. TR, TI and slice thickness are
		// merely dropped to null when they differ.
		for (int i = 1; i < nImages; i++)
		{
			try
			{
				if (!pixelDataType.equals(sourceImages[i].getPixelDataType()))
					throw new ImportableImageException("mixed data types in Importable Images");
			}
			catch (InvalidImageException e)
			{
				throw new ImportableImageException("unknown data type: " + e.getMessage());
			}

			try
			{
				if (nCols != sourceImages[i].getNCols())
					throw new ImportableImageException("mixed numbers of columns in Importable Images");
			}
			catch (InvalidImageException e)
			{
				throw new ImportableImageException("unknown number of columns in Importable Images");
			}

			try
			{
				if (nRows != sourceImages[i].getNRows())
					throw new ImportableImageException("mixed numbers of rows in Importable Images");
			}
			catch (InvalidImageException e)
			{
				throw new ImportableImageException("unknown number of rows in Importable Images");
			}

			// When image 0 has no pixel width, no width check is made, so later images with widths
			// are accepted without comparison.
			if (pixelXSize != null)
			{
				try
				{
					if (Math.abs(pixelXSize - sourceImages[i].getPixelXSize()) > 0.0001)
						throw new ImportableImageException("mixed pixel widths (" +
																											 pixelXSize + " mm and " +
																											 sourceImages[i].getPixelXSize() + " mm)" +
																											 " in Importable Images");
				}
				catch (ParameterNotSetException e)
				{
					throw new ImportableImageException("mixed pixel widths in Importable Images");
				}
			}

			if (pixelYSize != null)
			{
				try
				{
					if (Math.abs(pixelYSize - sourceImages[i].getPixelYSize()) > 0.0001)
						throw new ImportableImageException("mixed pixel heights (" +
																											 pixelYSize + " mm and " +
																											 sourceImages[i].getPixelYSize() + " mm)" +
																											 " in Importable Images");
				}
				catch (ParameterNotSetException e)
				{
					throw new ImportableImageException("mixed pixel heights in Importable Images");
				}
			}

			if (sliceThickness != null)
			{
				try
				{
					if (sliceThickness != sourceImages[i].getSliceThickness())
						sliceThickness = null;
				}
				catch (ParameterNotSetException e)
				{
					sliceThickness = null;
				}
			}

			if ((patientName != null) && (patientName != "Anonymous"))
			{
				String pName = sourceImages[i].getPatientName();
				if ((pName == null) || (patientName.compareTo(pName) != 0))
					throw new ImportableImageException("mixed patient names in Importable Images");
			}

			if (patientID != null)
			{
				String pID = sourceImages[i].getPatientID();
				if ((pID == null) || (patientID.compareTo(pID) != 0))
					throw new ImportableImageException("mixed patient ID's in Importable Images");
			}

			if (patientDoB != null)
			{
				Date pDoB = sourceImages[i].getPatientDoB();
				if ((pDoB == null) || (patientDoB.compareTo(pDoB) != 0))
					throw new ImportableImageException("mixed patient DoB's in Importable Images");
			}

			if (scanTR != null)
			{
				try
				{
					if (scanTR != sourceImages[i].getScanTR())
						scanTR = null;
				}
				catch (ParameterNotSetException e)
				{
					scanTR = null;
				}
			}

			if (scanTI != null)
			{
				try
				{
					if (scanTI != sourceImages[i].getScanTI())
						scanTI = null;
				}
				catch (ParameterNotSetException e)
				{
					scanTI = null;
				}
			}

			try
			{
				nSlices += sourceImages[i].getNSlices() * sourceImages[i].getNFrames();
			}
			catch (InvalidImageException e)
			{
				throw new ImportableImageException("unknown number of slices for ImportableImage " + (i + 1));
			}
		} // for i

		// read slice-dependent information
		sliceTimeIndices = new Integer[nSlices];
		// sliceScanTE and sliceTimeIndices are filled in source order (image by image, slice by
		// slice), the same order as sliceNo.
		sliceScanTE = new float[nSlices];
		int sliceNo = 0;
		int nScanTE = 0;
		InfoList[] sliceInfoLists;

		try
		{
			// get slice dependent information
			for (int j = 0; j < nImages; j++)
			{
				// read slice-dependent information
				for (int i = 0; i < (sourceImages[j].getNSlices() * sourceImages[j].getNFrames()); i++)
				{
					try
					{
						sliceScanTE[sliceNo] = sourceImages[j].getScanTE(i);
						// nScanTE counts slices with a TE. If none have one, the per-slice array
						// is discarded below. Slices without a TE keep the value 0 in the array.
						nScanTE++;
						if ((scanTE != null) && (sliceScanTE[sliceNo] != scanTE))
							scanTE = null;
					}
					catch (ParameterNotSetException e)
					{
					}
					try
					{
						float sliceFlipAngle = sourceImages[j].getFlipAngle(i);
						if ((flipAngle != null) && (sliceFlipAngle != flipAngle))
							flipAngle = null;
					}
					catch (ParameterNotSetException e)
					{
						// A single slice with no flip angle makes the image-wide flip angle unset.
						flipAngle = null;
					}
					try
					{
						// read for a 4-D split only, where they order the slices into frames
						if (splitMethod == SplitMethod.FOUR_D)
							sliceTimeIndices[sliceNo] = sourceImages[j].getSliceTimeIndex(i);
					}
					catch (ParameterNotSetException e)
					{
					}
					sliceNo++;
				} // for i
			} // for j
			// Per-slice TEs are discarded either when no slice had one, or when a common TE was
			// found for every slice.
			if (nScanTE == 0)
				sliceScanTE = null; // no TE information available
			if (scanTE != null)
				sliceScanTE = null; // no need to have slice TE's as they're all the same

			// check if a full complement of intensity rescale info is available
			sliceIntensityRescale = new float[nSlices][];
			sliceNo = 0;
			for (int j = 0; j < nImages; j++)
			{
				for (int i = 0; i < (sourceImages[j].getNSlices() * sourceImages[j].getNFrames()); i++)
				{
					sliceIntensityRescale[sliceNo] = sourceImages[j].getIntensityRescale();
					// The common rescale survives only if every slice with a rescale matches both
					// of its elements. Slices whose rescale is null do not clear it.
					if ((intensityRescale != null) &&
									(sliceIntensityRescale[sliceNo] != null) &&
									((sliceIntensityRescale[sliceNo][0] != intensityRescale[0]) ||
									(sliceIntensityRescale[sliceNo][1] != intensityRescale[1])))
						intensityRescale = null;
					sliceNo++;
				}
			}

			if (intensityRescale != null)
				sliceIntensityRescale = null; // no need to have slice intensity rescale as they're all the same
			// now check the slice-dependent intensity rescale array contents
			if (sliceIntensityRescale != null)
			{
				// A per-slice array in which every entry is null carries no information and is
				// replaced by null.
				boolean allNull = true;
				for (int i = 0; i < sliceIntensityRescale.length; i++)
				{
					if (sliceIntensityRescale[i] != null)
					{
						allNull = false;
						break;
					}
				} // for
				if (allNull)
					sliceIntensityRescale = null; // all slices are unset
			} // if

			// read supplementary information for each slice
			sliceNo = 0;
			sliceInfoLists = new InfoList[nSlices];
			for (int j = 0; j < nImages; j++)
			{
				for (int i = 0; i < (sourceImages[j].getNSlices() * sourceImages[j].getNFrames()); i++)
				{
					sliceInfoLists[sliceNo] = sourceImages[j].getSliceInfo(i, anonymous);

					// record which source image the slice came from
					sliceInfoLists[sliceNo].putInfo("Image_Source", sourceImages[j].getSourceName());

					sliceNo++;
				} // for i
			} // for j
		}
		catch (InvalidImageException e)
		{
			throw new ImportableImageException("unknown number of slices for ImportableImage");
		}
		// The image-wide info list is built from the slice lists while they are still in source
		// order.
		infoList = InfoList.sortInfo(sliceInfoLists);

		// start with an identity slice index map
		this.sliceIndexMap = new int[nSlices];
		for (int j = 0; j < nSlices; j++)
			this.sliceIndexMap[j] = j;

		// now sort the slices, and the supplementary information, into the correct slice order
		TreeSet<SliceInteger> sortedSlices = new TreeSet();
		for (int i = 0; i < nSlices; i++)
			sortedSlices.add(new SliceInteger(i, this));
		InfoList[] sliceInfoListSorted = new InfoList[nSlices];
		for (int i = 0; i < nSlices; i++)
		{
			SliceInteger s = sortedSlices.pollFirst();
			// After this loop, sliceIndexMap[sorted] gives the source-order index. The slice info
			// lists are reordered to match, so sliceInfoLists is indexed in sorted order while the
			// other per-slice arrays stay in source order.
			this.sliceIndexMap[i] = s.sliceIndex;
			sliceInfoListSorted[i] = sliceInfoLists[this.sliceIndexMap[i]];
		}
		this.sliceInfoLists = sliceInfoListSorted;

		// a 4-D image has one frame for each distinct slice time index
		int nTimes = 1;
		int nSlicesPerTime = nSlices;

		if (splitMethod == SplitMethod.SEPARATE)
		{
			throw new ImportableImageException("cannot split time points into separate LoadedImages");
		}
		else if (splitMethod == SplitMethod.THREE_D)
		{ // user wants 3D images
			nDim = 3;
		}
		else if (splitMethod == SplitMethod.FOUR_D)
		{ // user wants 4D images
			// assume 4-D unless a slice has no time index, or there is only one time point
			nDim = 4;
			// count number of distinct time indices
			List<Integer> sr = new LinkedList<>();
			for (Integer i: sliceTimeIndices)
			{
				// One slice with no time index makes the whole set 3-D, because frames could not
				// then be assigned consistently.
				if (i == null)
				{
					nDim = 3;
					break;
				}
				if (!sr.contains(i))
					sr.add(i);
			} // for
			// A single distinct time index, or none at all, also falls back to 3-D.
			if (sr.size()<2) // if no multiple time points
				nDim = 3;
			if (nDim == 4)
			{
				nTimes = sr.size();
				// The slices are split evenly across time points. Example: 60 slices with 3
				// distinct time indices give 20 slices per time; 61 slices would give 20 and then
				// fail the check below, because 3 × 20 ≠ 61.
				nSlicesPerTime = nSlices / nTimes;
				if (sourceImages.length > 1)
				{
					// set timeBetweenFrames from the time stamps of the first two images
					Date date0 = sourceImages[0].getDateTime();
					Date date1 = sourceImages[1].getDateTime();
					if ((date0 != null) && (date1 != null))
						timeBetweenFrames = (float)(date1.getTime() - date0.getTime()) / 1000f;
				} // if
				// The per-image time between frames is used only when the two time stamps were not
				// both available.
				if (timeBetweenFrames == null)
				{
					try
					{
						// set timeBetweenFrames
						timeBetweenFrames = sourceImages[0].getTimeBetweenFrames();
					}
					catch (ParameterNotSetException e)
					{
						// unset time between frames
					} // catch
				} // if
			} // if

			// The product must reproduce the total exactly; integer division above truncates
			// silently otherwise.
			if (nTimes * nSlicesPerTime != nSlices)
				throw new ImportableImageException("cannot create a 4-D image from this set of images");
		} // if
		else
		{
			throw new ImportableImageException("unknown point split method: " + splitMethod);
		}

		// set the dimensions of this LoadableImage
		if (nDim == 3)
		{
			this.dimensions = new int[]{nCols, nRows, nSlicesPerTime};
		}
		else
		{
			this.dimensions = new int[]{nCols, nRows, nSlicesPerTime, nTimes};
		} // if

		// now compute the title
		String title = "";
		if (patientName != null)
			title += "Name: " + patientName;
		else
			title += "Unknown Patient Name";
		if (patientID != null)
			title += "; ID: " + patientID;
		else
			title += "; Unknown Patient ID";
		try
		{
			title += "; Series: " + sourceImages[0].getSeriesNumber();
		} catch (ParameterNotSetException e) {}
		title += "; Sequence: ";
		String sequence = sourceImages[0].getPulseSequence();
		if (sequence != null)
			title += sequence;
		else
			title += "unknown";
		this.title = title;

		// work out the orientation of this series of images by inspecting the slice orientations
		try
		{
			// Orientation and position are optional. If any source lacks them, the image is still
			// built, with those values left unset.
			computeOrientations();
		}
		catch (ParameterNotSetException e)
		{
		} // catch
		catch (InvalidImageException e)
		{
		} // catch

		// fall back to the slice thickness for the pixel z-size
		if (this.pixelZSize == null)
			this.pixelZSize = this.sliceThickness;

		// set MostLikePlane
		if (imageOrientationPatient != null)
		{
			this.mostLikePlane = MostLikePlane.getPlane(imageOrientationPatient);
		}
		else
		{
			this.mostLikePlane = MostLikePlane.UNKNOWN;
		} // if

		List rois = null;
		try
		{
			rois = sourceImages[0].getROIs();
		}
		catch (IOException e)
		{
		}
		this.rois = rois;

	} // LoadedImage constructor

	/**
	 * Comparable wrapper around a source-order slice index, used only to sort slices for the slice
	 * index map. It reads the time indices of the owning image, and TE and position back through it.
	 */
	class SliceInteger implements Comparable
	{
		private final int sliceIndex;
		private final LoadableImage image;

		SliceInteger(int sliceIndex, LoadedImage image)
		{
			this.sliceIndex = sliceIndex;
			this.image = image;
		}

		@Override
		public int compareTo(Object obj)
		{
			SliceInteger other = (SliceInteger)obj;

			int s1 = this.sliceIndex;
			int s2 = other.sliceIndex;

			// sort by time index first (4-D only), so that each frame holds one time point
			Integer t1 = sliceTimeIndices[s1];
			Integer t2 = sliceTimeIndices[s2];
			if ((t1 != null) && (t2 != null) && !t1.equals(t2))
				return t1.compareTo(t2);

			// then by TE, then slice position, then slice number
			try
			{
				float te1 = this.image.getScanTE(s1);
				float te2 = this.image.getScanTE(s2);
				if (te1 < te2)
					return -1;
				else if (te1 > te2)
					return 1;
			}
			catch (ParameterNotSetException e)
			{ // TE's not set
				// no action at this point
			} // catch

			// TE's (maybe) the same so sort by slice location
			MostLikePlane plane = image.getMostLikePlane();
			// Positions within positionTolerance (0.2 mm) count as the same location and fall
			// through to the index tie-break. A larger coordinate sorts first: the slice whose
			// coordinate exceeds the other's gets -1.
			float[] thisPatPos = this.image.getImagePositionPatient(s1);
			float[] otherPatPos = this.image.getImagePositionPatient(s2);
			if ((thisPatPos != null) && (otherPatPos != null))
			{
				switch (plane)
				{
					case AXIAL:
						if (Math.abs(thisPatPos[2] - otherPatPos[2]) > positionTolerance)
						{ // compare z-positions
							if (otherPatPos[2] < thisPatPos[2])
								return -1;
							else if (otherPatPos[2] > thisPatPos[2])
								return 1;
						} // if
						break;
					case CORONAL:
						if (Math.abs(thisPatPos[1] - otherPatPos[1]) > positionTolerance)
						{ // compare y-positions
							if (otherPatPos[1] < thisPatPos[1])
								return -1;
							else if (otherPatPos[1] > thisPatPos[1])
								return 1;
						} // if
						break;
					case SAGITTAL:
						if (Math.abs(thisPatPos[0] - otherPatPos[0]) > positionTolerance)
						{ // compare x-positions
							if (otherPatPos[0] < thisPatPos[0])
								return -1;
							else if (otherPatPos[0] > thisPatPos[0])
								return 1;
						} // if
						break;
					default:
						break;
				} // switch

			} // if

			// no difference in TE or position, so sort by slice number
			return (s1 - s2);
		} // compareTo()

	} // class SliceInteger

	/**
	 * Constructor which makes a {@link LoadedImage} from any {@link LoadableImage}.
	 *
	 * @param image      the image to copy.
	 * @param dispatcher a {@link com.velsavia.util.MessageShower} for showing warnings and errors; may be null.
	 * @throws com.velsavia.loadableimage.InvalidImageException if this image was corrupt.
	 * @throws com.velsavia.util.CancelledException    if the user cancelled a {@link com.velsavia.util.MonitorWorker} task.
	 */
	public LoadedImage(final LoadableImage image, final MessageShower dispatcher)
					throws InvalidImageException, CancelledException
	{
		this.pixelDataType = image.getPixelDataType();
		this.nDim = image.getNDim();
		int nSlices = image.getTotalNSlices();
		this.sliceIndexMap = new int[nSlices];
		for (int j = 0; j < nSlices; j++)
			this.sliceIndexMap[j] = j;
		switch (nDim)
		{
			case 1:
				this.dimensions = new int[]{image.getNCols()};
				break;
			case 2:
				this.dimensions = new int[]{image.getNCols(), image.getNRows()};
				break;
			case 3:
				this.dimensions = new int[]{image.getNCols(), image.getNRows(), image.getNSlices()};
				break;
			case 4:
				this.dimensions = new int[]{image.getNCols(), image.getNRows(), image.getNSlices(),
																		image.getNFrames()};
				break;
			default:
				// Images with more than four dimensions are collapsed to 4-D, with all higher
				// dimensions folded into frames. Example: 20 slices and 120 total slices give 6
				// frames.
				this.nDim = 4;
				this.dimensions = new int[]{image.getNCols(), image.getNRows(), image.getNSlices(),
																		nSlices / image.getNSlices()};
				break;
		} // switch

		try
		{
			this.pixelXSize = image.getPixelXSize();
		}
		catch (ParameterNotSetException e)
		{
			// errorSuppressed is static, so once any dispatcher reports that the user suppressed
			// the message, no LoadedImage shows these warnings again.
			if (!LoadedImage.errorSuppressed && (dispatcher != null))
				LoadedImage.errorSuppressed = dispatcher.showSuppressibleError("pixel x-size is not set; resetting to 1.0 mm");
			this.pixelXSize = 1.0f;
		} // catch
		// A negative size is taken as its absolute value, and zero as 1.0 mm, so pixelXSize always
		// ends up positive.
		if (this.pixelXSize < 0f)
		{
			this.pixelXSize = -this.pixelXSize;
			if (!LoadedImage.errorSuppressed &&
							(dispatcher != null))
				LoadedImage.errorSuppressed = dispatcher.showSuppressibleError("invalid negative pixel x-size: " +
																																							 (-this.pixelXSize) +
																																							 "; assuming " +
																																							 this.pixelXSize);
		}
		if (this.pixelXSize == 0f)
		{
			this.pixelXSize = 1.0f;
			if (!LoadedImage.errorSuppressed &&
							(dispatcher != null))
				LoadedImage.errorSuppressed = dispatcher.showSuppressibleError("invalid zero pixel x-size; assuming 1.0 mm");
		}
		try
		{
			this.pixelYSize = image.getPixelYSize();
		}
		catch (ParameterNotSetException e)
		{
			if (!LoadedImage.errorSuppressed && (dispatcher != null))
				LoadedImage.errorSuppressed = dispatcher.showSuppressibleError("pixel y-size is not set; resetting to 1.0 mm");
			this.pixelYSize = 1.0f;
		} // catch
		if (this.pixelYSize < 0f)
		{
			this.pixelYSize = -this.pixelYSize;
			if (!LoadedImage.errorSuppressed &&
							(dispatcher != null))
				LoadedImage.errorSuppressed = dispatcher.showSuppressibleError("invalid negative pixel y-size: " +
																																							 (-this.pixelYSize) +
																																							 "; assuming " +
																																							 this.pixelYSize);
		}
		if (this.pixelYSize == 0f)
		{
			this.pixelYSize = 1.0f;
			if (!LoadedImage.errorSuppressed &&
							(dispatcher != null))
				LoadedImage.errorSuppressed = dispatcher.showSuppressibleError("invalid zero pixel y-size; assuming 1.0 mm");
		}
		try
		{
			this.pixelZSize = image.getPixelZSize();
		}
		catch (ParameterNotSetException e)
		{
			this.pixelZSize = null;
		} // catch

		// A missing or non-positive z-size is replaced by the slice thickness. A non-positive
		// result after that is forced to 1.0 mm below.
		if ((this.pixelZSize == null) || (this.pixelZSize <= 0))
		{
			try
			{
				this.pixelZSize = image.getSliceThickness(); // try getting slice thickness if slice spacing invalid
			}
			catch (ParameterNotSetException e)
			{
				this.pixelZSize = null;
			} // catch
		}

		if ((this.pixelZSize != null) && (this.pixelZSize <= 0))
		{
			if (!LoadedImage.errorSuppressed && (dispatcher != null))
				LoadedImage.errorSuppressed = dispatcher.showSuppressibleError("invalid slice thickness: " +
																																							 this.pixelZSize + ". Resetting to 1.0 mm");
			this.pixelZSize = 1.0f;
		}

		if (image.getNFrames() > 1)
		{
			try
			{
				this.timeBetweenFrames = image.getTimeBetweenFrames();
			}
			catch (ParameterNotSetException e)
			{
				this.timeBetweenFrames = null;
			} // catch
		}

		this.title = image.getTitle();
		this.patientName = image.getPatientName();
		this.patientID = image.getPatientID();
		this.patientDoB = image.getPatientDoB();
		this.scanDate = image.getScanDate();

		try
		{
			this.sliceThickness = image.getSliceThickness();
		}
		catch (ParameterNotSetException e)
		{
			// no action needed
		} // catch
		this.imagePositionPatient = image.getImagePositionPatient();
		// Per-slice positions are copied only when there is no image-wide position; the same holds
		// for orientations below.
		if (this.imagePositionPatient == null)
		{
			this.sliceImagePositionPatient = new float[nSlices][];
			for (int i = 0; i < nSlices; i++)
			{
				sliceImagePositionPatient[i] = image.getImagePositionPatient(i);
			} // for
		} // if
		this.imageOrientationPatient = image.getImageOrientationPatient();
		if (this.imageOrientationPatient == null)
		{
			this.sliceImageOrientationPatient = new float[nSlices][][];
			for (int i = 0; i < nSlices; i++)
			{
				sliceImageOrientationPatient[i] = image.getImageOrientationPatient(i);
			} // for
		} // if
		this.patientPosition = image.getPatientPosition();
		// As in the other constructor, a missing modality becomes OTHER.
		this.modality = (image.getModality() == null) ? Modality.OTHER : image.getModality();

		String pulseSeq = null;
		try
		{
			pulseSeq = image.getPulseSequence();
		}
		catch (ParameterNotSetException e)
		{
			// no action
		}
		this.pulseSequence = pulseSeq;

		ScanningSequence scanSeq = null;
		try
		{
			scanSeq = image.getScanningSequence();
		}
		catch (ParameterNotSetException e)
		{
			// no action
		}
		this.scanningSequence = scanSeq;

		SequenceVariant seqVar = null;
		try
		{
			seqVar = image.getSequenceVariant();
		}
		catch (ParameterNotSetException e)
		{
			// no action
		}
		this.sequenceVariant = seqVar;

		try
		{
			this.flipAngle = image.getFlipAngle();
		}
		catch (ParameterNotSetException e)
		{
		}
		try
		{
			this.scanTR = image.getScanTR();
		}
		catch (ParameterNotSetException e)
		{
		}
		try
		{
			this.scanTI = image.getScanTI();
		}
		catch (ParameterNotSetException e)
		{
			this.scanTI = null;
		}
		// A common TE takes precedence. Per-slice TEs are kept only when some slice has one, and
		// missing ones stay 0.
		try
		{
			this.scanTE = image.getScanTE();
		}
		catch (ParameterNotSetException e)
		{
			// there might be slice-dependent TE information
			this.sliceScanTE = new float[nSlices];
			boolean gotSomeSliceTEs = false;
			for (int i = 0; i < nSlices; i++)
			{
				try
				{
					sliceScanTE[i] = image.getScanTE(i);
					gotSomeSliceTEs = true;
				}
				catch (ParameterNotSetException e1)
				{
					// do nothing
				} // catch

			}
			if (!gotSomeSliceTEs)
				this.sliceScanTE = null; // don't keep this array if no slice had TE set
		}
		this.rescaleUnits = image.getRescaleUnits();
		try
		{
			this.intensityRescale = image.getIntensityRescale();
		}
		catch (ParameterNotSetException e)
		{
			// perhaps the intensity rescale is slice-dependent?
			this.sliceIntensityRescale = new float[nSlices][];
			boolean gotSomeSliceIntensityRescale = false;
			for (int i = 0; i < nSlices; i++)
			{
				try
				{
					sliceIntensityRescale[i] = image.getIntensityRescale(i);
					gotSomeSliceIntensityRescale = true;
				}
				catch (ParameterNotSetException e1)
				{
					// do nothing
				} // catch

			}
			if (!gotSomeSliceIntensityRescale)
				this.sliceIntensityRescale = null; // don't keep this array
		}
		this.mostLikePlane = image.getMostLikePlane();

		// InfoStorer sources provide their own lists. LoadedImage sources get cloned lists, so the
		// copy does not share InfoList objects with the source.
		if (image instanceof InfoStorer)
		{
			InfoStorer infoStorer = (InfoStorer)image;
			this.infoList = infoStorer.getInfoList();
			this.sliceInfoLists = new InfoList[this.getTotalNSlices()];
			for (int i = 0; i < this.getTotalNSlices(); i++)
			{
				this.sliceInfoLists[i] = infoStorer.getSliceInfoList(i);
			}
		}
		else if (image instanceof LoadedImage)
		{
			LoadedImage sourceImage = (LoadedImage)image;
			if (sourceImage.infoList != null)
				this.infoList = (InfoList)sourceImage.infoList.clone();
			else
				this.infoList = null;
			if (sourceImage.sliceInfoLists != null)
			{
				this.sliceInfoLists = new InfoList[this.getTotalNSlices()];
				for (int i = 0; i < this.getTotalNSlices(); i++)
				{
					if (sourceImage.sliceInfoLists[i] != null)
						this.sliceInfoLists[i] = (InfoList)sourceImage.sliceInfoLists[i].clone();
				}
			}
			else
				this.sliceInfoLists = null;
		}
		else
		{
			this.infoList = null;
			this.sliceInfoLists = null;
		} // if

		// A copy wraps no source images: it holds no pixel data of its own, so getSlice (and with it
		// getPix and saveAs) fails unless a subclass supplies the pixels.
		this.sourceImages = null;   // no source images for this object

		List rois = null;
		try
		{
			rois = image.getROIs();
		}
		catch (IOException e)
		{
			if (dispatcher != null)
				dispatcher.showError("could not load ROIs: " + e.getMessage());
		}
		this.rois = rois;
	} // LoadedImage constructor

	/**
	 * Returns the pixel data type of this image.
	 *
	 * @return the pixel data type.
	 */
	@Override
	public PixelDataType getPixelDataType()
	{
		return pixelDataType;
	}

	/**
	 * Return the number of dimensions in the image.
	 */
	@Override
	public int getNDim()
	{
		return nDim;
	} // getNDim()

	/**
	 * Return the number of columns in the image.
	 */
	@Override
	public int getNCols()
	{
		return dimensions[0];
	} // getNCols()

	/**
	 * Return the number of rows in the image.
	 */
	@Override
	public int getNRows()
	{
		return (nDim > 1) ? dimensions[1] : 1;
	}

	/**
	 * Return the number of slices in the image.
	 */
	@Override
	public int getNSlices()
	{
		return (nDim > 2) ? dimensions[2] : 1;
	} // getNSlices()

	/**
	 * Return the number of frames (time points) in the image.
	 */
	@Override
	public int getNFrames()
	{
		return (nDim > 3) ? dimensions[3] : 1;
	} // getNFrames()

	/**
	 * Return the total number of slices in the image; the product of the numbers of slices and frames,
	 * or 1 if the image is one or two-dimensional.
	 */
	@Override
	public int getTotalNSlices()
	{
		// This is the product of all dimensions past rows. Example: 256×256×20×3 gives 60; 2-D
		// images give 1.
		int total = 1;
		for (int i = 2; i < nDim; i++)
			total *= dimensions[i];
		return total;
	} // getTotalNSlices()

	/**
	 * Returns all the pixel values associated with this image, for all slices and frames.
	 *
	 * @return all the pixels associated with this image, as a 1-D array.
	 */
	@Override
	public Object getPix() throws InvalidImageException
	{
		return this.getPix(false);
	}

	/**
	 * Returns all the pixel values associated with this image, for all slices and frames.
	 *
	 * @param reorientRadiological if true, the whole pixel array is re-oriented to radiological convention.
	 * @return all the pixels associated with this image, as a 1-D array.
	 */
	@Override
	public Object getPix(final boolean reorientRadiological)
					throws InvalidImageException
	{
		int nSlices = this.getTotalNSlices();

		// One slice after another is copied in sorted slice order, at offsets of nCols × nRows.
		Object pixelDataArray = pixelDataType.getPixels(null, this.getNCols() * this.getNRows() * this.getTotalNSlices());
		int slicePixels = this.getNCols() * this.getNRows();
		int offset = 0;

		for (int i = 0; i < nSlices; i++)
		{

			Object sliceArray = this.getSlice(i);   // uses the sorted slice order

			// now copy this slice's pixels to the result array
			pixelDataType.copyPixels(sliceArray, pixelDataArray, offset);
			offset += slicePixels;
		} // for;

		if (reorientRadiological)
		  MultiSliceImage.reorientRadiological(this, pixelDataArray);

		return pixelDataArray;
	} // getPix()

	/**
	 * Get the pixel values for a slice within the image.
	 *
	 * @param slice the slice index beginning at zero. If there is more than one frame,
	 *              the slice index must be <= nSlices * nFrames - 1.
	 * @return the pixel values for the slice, as a 1-D array.
	 * @throws InvalidImageException if the pixels cannot be read, or this is a copy, which holds none.
	 */
	@Override
	public Object getSlice(final int slice)
					throws InvalidImageException, IndexOutOfBoundsException
	{
		if (this.sourceImages == null)
			throw new InvalidImageException("a copy of an image holds no pixel data");
		// The slice index is first mapped through sliceIndexMap, because every per-slice array and
		// the source images are held in source order, not in sorted order. The loop then walks
		// cumulative slice counts to find which source image holds the slice. Example: with
		// sources of 10 and 20 slices, realSlice 15 skips the first image (slicesTaken = 10) and
		// reads slice 5 of the second.
		int realSlice = this.sliceIndexMap[slice];
		int nInput = sourceImages.length;
		int imageNo;
		int slicesTaken = 0;

		try
		{
			// find the source image to get the slice from
			imageNo = 0;
			int nSlicesInImage = sourceImages[imageNo].getNSlices() * sourceImages[imageNo].getNFrames();
			slicesTaken = 0;

			while (slicesTaken + nSlicesInImage <= realSlice)
			{
				slicesTaken += nSlicesInImage;

				// Running past the last source means the mapped index is beyond the sum of all
				// source slice counts.
				if (++imageNo >= nInput)
					throw new IndexOutOfBoundsException("could not get pixel values for slice " + realSlice);

				nSlicesInImage = sourceImages[imageNo].getNSlices() *
								sourceImages[imageNo].getNFrames();
			} // while

			// found the source image
			try
			{
				Object sliceData = sourceImages[imageNo].getSlice(realSlice - slicesTaken);
				// Every slice returned here has already been passed through the radiological
				// reorientation, so callers such as getPix() get reoriented data slice by slice.
				MultiSliceImage.reorientRadiological(this, sliceData);

				return sliceData;
			}
			catch (FileNotFoundException e)
			{
				throw new InvalidImageException("corrupt image pixel data");
			} // catch

		}
		catch (IOException e)
		{
			throw new InvalidImageException(e.getMessage(), e);
		} // catch

	} // getSlice()

	/**
	 * Append audit information to the image information list.
	 *
	 * @param vendor an identifying name appended to the audit item name; may be null or empty.
	 * @param value  the audit information.
	 */
	@Override
	public void appendAuditInfo(final String vendor, final String value)
	{
		ActionHistoryItem ahi = new ActionHistoryItem(auditInfoAddedText);
		String name = ahi.toString();
		if ((vendor != null) && (vendor.length() != 0))
			name += " " + vendor;
		// The item name is the text of the action history item, with the vendor appended when
		// given.
		if (this.infoList != null)
			this.infoList.putInfo(name, value);
	}

	/**
	 * Always returns null: the minimum is not computed.
	 */
	@Override
	public Double getMin()
					throws InvalidImageException
	{
		return null;
	} // getMin()

	/**
	 * Always returns null: the maximum is not computed.
	 */
	@Override
	public Double getMax()
					throws InvalidImageException
	{
		return null;
	} // getMax()

	/**
	 * Get any native colour mapping that may have been specified in the image.
	 *
	 * @return the colour mapping to use to display the image, or null if none was specified.
	 */
	@Override
	public ColourMapping getNativeColourMapping()
	{
		return this.colourMapping;
	} // getNativeColourMapping()

	/**
	 * Close this image and its source images.
	 */
	@Override
	public void close()
	{
		// Closing an image closes every source image it wraps, so those ImportableImages must not
		// be shared with another open LoadedImage.
		if (this.sourceImages != null)
		{
			for (ImportableImage image : this.sourceImages)
			{
				image.close();
			} // for
		} // if
		this.closed = true;
	} // close()

	/**
	 * Test whether the image is open.
	 *
	 * @return true if the image is open, false if not.
	 */
	@Override
	public boolean isOpen()
	{
		return !this.closed;
	} // isOpen()

	/**
	 * Return a descriptive title for this image.
	 */
	@Override
	public String getTitle()
	{
		return this.title;
	} // getTitle()

	/**
	 * Get a suggested file name for the image, constructed from the patient name and ID, series description,
	 * series number, pulse sequence and acquisition number.
	 *
	 * @return the suggested file name.
	 */
	@Override
	public String getSuggestedFileName()
	{
		String fileName = "";
		if (this.patientName != null)
			fileName += this.patientName + "_";
		else
			fileName += "Unknown_Name_";
		if (this.patientID != null)
			fileName += this.patientID;
		else
			fileName += "Unknown_ID";
		// an image copied from another LoadableImage has no source images to describe it
		if (this.sourceImages == null)
			return FileUtils.cleanFileName(fileName);
		String seriesDescription = sourceImages[0].getSeriesDescription();
		if (seriesDescription != null)
			fileName += "_" + seriesDescription;
		try
		{
			int seriesNumber = this.sourceImages[0].getSeriesNumber();
			String seriesNum = Integer.toString(seriesNumber);
			// Numbers are zero-padded to six digits. Example: series 12 becomes "000012".
			while (seriesNum.length() < zeroPadWidth)
				seriesNum = "0" + seriesNum; // pad with leading zeroes
			fileName += "_" + seriesNum;
		}
		catch (ParameterNotSetException e)
		{
		}
		String pulseSequence = sourceImages[0].getPulseSequence();
		if (pulseSequence != null)
			fileName += "_" + pulseSequence;
		try
		{
			int acquisitionNumber = this.sourceImages[0].getAcquisitionNumber();
			String acquisitionNum = Integer.toString(acquisitionNumber);
			while (acquisitionNum.length() < zeroPadWidth)
				acquisitionNum = "0" + acquisitionNum; // pad with leading zeroes
			fileName += "_" + acquisitionNum;
		}
		catch (ParameterNotSetException e)
		{
		}

		// cleanFileName is applied last, so characters in names and descriptions are handled in
		// one place.
		fileName = FileUtils.cleanFileName(fileName);

		return fileName;
	} // getSuggestedFileName()

	/**
	 * Return the pixel size (mm) in the x direction (columns).
	 *
	 * @return the pixel size.
	 */
	@Override
	public float getPixelXSize() throws ParameterNotSetException
	{
		if (pixelXSize == null)
			throw new ParameterNotSetException("unknown pixel width");
		else
			return this.pixelXSize;
	}

	/**
	 * Return the pixel size (mm) in the y direction (rows).
	 *
	 * @return the pixel size.
	 */
	@Override
	public float getPixelYSize() throws ParameterNotSetException
	{
		if (this.pixelYSize == null)
			throw new ParameterNotSetException("unknown pixel height");
		else
			return this.pixelYSize;
	}

	/**
	 * Return the pixel size (mm) in the z direction (slices).
	 *
	 * @return the pixel size.
	 * @throws ParameterNotSetException if the pixel slice size is not set.
	 */
	@Override
	public float getPixelZSize() throws ParameterNotSetException
	{
		if (this.pixelZSize == null)
			throw new ParameterNotSetException("unknown pixel thickness");
		else
			return this.pixelZSize;
	}

	/**
	 * Get the time between frames.
	 *
	 * @return the time between frames.
	 */
	@Override
	public float getTimeBetweenFrames() throws ParameterNotSetException
	{
		if (this.timeBetweenFrames == null)
			throw new ParameterNotSetException("unknown time between frames");
		else
			return this.timeBetweenFrames;
	}

	/**
	 * Get the slice thickness.
	 *
	 * @return the slice thickness.
	 * @throws ParameterNotSetException if the slice thickness is not set.
	 */
	@Override
	public float getSliceThickness() throws ParameterNotSetException
	{
		if (this.sliceThickness == null)
			throw new ParameterNotSetException("unknown slice thickness");
		else
			return this.sliceThickness;
	} // getSliceThickness()

	/**
	 * Return the Flip Angle for this image.
	 *
	 * @return the Flip Angle.
	 * @throws ParameterNotSetException if the value was not set.
	 */
	@Override
	public float getFlipAngle()
					throws ParameterNotSetException
	{
		if (this.flipAngle == null)
			throw new ParameterNotSetException("flip angle not set");
		else
			return this.flipAngle;
	} // getFlipAngle()

	/**
	 * Return the {@link Modality} for this image.
	 *
	 * @return the modality (see {@link Modality}).
	 */
	@Override
	public Modality getModality()
	{
		if (this.modality == null)
			return Modality.OTHER;
		else
			return this.modality;
	} // getModality()

	/**
	 * Return the pulse sequence used to acquire this image.
	 *
	 * @return the pulse sequence.
	 * @throws ParameterNotSetException if the value was not set.
	 */
	@Override
	public String getPulseSequence() throws ParameterNotSetException
	{
		if (this.pulseSequence != null)
			return this.pulseSequence;
		else
			throw new ParameterNotSetException("pulse sequence not set");
	} // getPulseSequence()

	/**
	 * Return the {@link ScanningSequence} for this image.
	 *
	 * @return the scanning sequence (see {@link ScanningSequence}).
	 * @throws ParameterNotSetException if the value was not set.
	 */
	@Override
	public ScanningSequence getScanningSequence() throws ParameterNotSetException
	{
		if (this.scanningSequence != null)
			return this.scanningSequence;
		else
			throw new ParameterNotSetException("scanning sequence not set");
	} // getScanningSequence()

	/**
	 * Return the {@link SequenceVariant} for this image.
	 *
	 * @return the sequence variant (see {@link SequenceVariant}).
	 * @throws ParameterNotSetException if the value was not set.
	 */
	@Override
	public SequenceVariant getSequenceVariant() throws ParameterNotSetException
	{
		if (this.sequenceVariant != null)
			return this.sequenceVariant;
		else
			throw new ParameterNotSetException("sequence variant not set");
	} // getSequenceVariant()

	/**
	 * Return the TR for this image.
	 *
	 * @return the TR.
	 * @throws ParameterNotSetException if the value was not set.
	 */
	@Override
	public float getScanTR()
					throws ParameterNotSetException
	{
		if (this.scanTR == null)
			throw new ParameterNotSetException("TR not set");
		else
			return this.scanTR;
	} // getScanTR()

	/**
	 * Return the TI for this image.
	 *
	 * @return the TI.
	 * @throws ParameterNotSetException if the value was not set.
	 */
	@Override
	public float getScanTI()
					throws ParameterNotSetException
	{
		if (this.scanTI == null)
			throw new ParameterNotSetException("TI not set");
		else
			return this.scanTI;
	} // getScanTI()

	/**
	 * Return the TE for this image.
	 *
	 * @return the TE.
	 * @throws ParameterNotSetException if the value was not set.
	 */
	@Override
	public float getScanTE()
					throws ParameterNotSetException
	{
		if (this.scanTE == null)
			throw new ParameterNotSetException("TE not set");
		else
			return this.scanTE;
	} // getScanTE()

	/**
	 * Return the TE for a particular slice.
	 *
	 * @param slice the slice number, as a zero-based index.
	 * @return the TE for the slice.
	 * @throws ParameterNotSetException  if the value was not set.
	 * @throws IndexOutOfBoundsException if the slice number is out of range.
	 */
	@Override
	public float getScanTE(final int slice)
					throws ParameterNotSetException, IndexOutOfBoundsException
	{
		// TE arrays are stored in source order, so the sorted slice index is mapped first.
		int realSlice = this.sliceIndexMap[slice];
		if (this.scanTE != null)
		{   // if TE is constant, the slice number is irrelevant
			return this.scanTE;
		} // if
		else if (this.sliceScanTE != null)
		{   // if slice TE information is available for this slice, then use it
			// A slice without a TE in a partially filled array returns 0 rather than throwing.
			if (realSlice < this.sliceScanTE.length)
				return this.sliceScanTE[realSlice];
			else
				throw new IndexOutOfBoundsException("bad slice number for TE");
		}
		else
		{
			throw new ParameterNotSetException("TE not set");
		} // if
	} // getScanTE(int slice)

	/**
	 * Get the patient's name.
	 *
	 * @return the patient's name, or null if it is not set.
	 */
	@Override
	public String getPatientName()
	{
		return this.patientName;
	} // getPatientName()

	/**
	 * Get the patient's ID.
	 *
	 * @return the patient's ID, or null if it is not set.
	 */
	@Override
	public String getPatientID()
	{
		return this.patientID;
	} // getPatientID()

	/**
	 * Get the patient's date of birth.
	 *
	 * @return the patient's date of birth, or null if it is not set.
	 */
	@Override
	public Date getPatientDoB()
	{
		return this.patientDoB;
	} // getPatientDoB()

	/**
	 * Get the scan date.
	 *
	 * @return the scan date, or null if it is not set.
	 */
	@Override
	public Date getScanDate()
	{
		return this.scanDate;
	} // getScanDate()

	/**
	 * Get the patient position.
	 *
	 * @return the patient position (see {@link PatientPosition}), or null if it was not set.
	 */
	@Override
	public PatientPosition getPatientPosition()
	{
		return this.patientPosition;
	}

	/**
	 * Return the type of plane for the image, computed from the image orientation.
	 *
	 * @return the type of plane which most closely matches the orientation of the image.
	 */
	@Override
	public MostLikePlane getMostLikePlane()
	{
		// The plane is recomputed from the current orientation on every call, not taken from the
		// stored mostLikePlane.
		return MostLikePlane.getPlane(this.getImageOrientationPatient());
	} // getMostLikePlane()

	/**
	 * Get a description of the image as a multi-line {@link String}.
	 *
	 * @return a description of the image as a multi-line {@link String}.
	 */
	@Override
	public String getDescription()
	{
		return this.buildDescription(false);
	} // getDescription()

	/**
	 * Get a description of an image slice as a multi-line {@link String}.
	 *
	 * @param sliceNo The slice number, as a zero-based index.
	 * @return a description of the image slice as a multi-line {@link String}.
	 */
	@Override
	public String getDescription(final int sliceNo)
					throws IndexOutOfBoundsException
	{
		return this.buildSliceDescription(sliceNo, false);
	} // getDescription(sliceNo)

	/**
	 * Get a description of the image as an html-formatted {@link String}.
	 *
	 * @return a description of the image as an html-formatted {@link String}.
	 */
	@Override
	public String getHTMLDescription()
	{
		return this.buildDescription(true);
	} // getHTMLDescription()

	/**
	 * Get a description of an image slice as an html-formatted {@link String}.
	 *
	 * @param sliceNo The slice number, as a zero-based index.
	 * @return a description of the image slice as an html-formatted {@link String}.
	 */
	@Override
	public String getHTMLDescription(final int sliceNo)
					throws IndexOutOfBoundsException
	{
		return this.buildSliceDescription(sliceNo, true);
	} // getHTMLDescription(sliceNo)

	/**
	 * Build up a textual description of the whole image.
	 *
	 * @param html set true to build an html-formatted string.
	 * @return a textual description of the whole image.
	 */
	private String buildDescription(final boolean html)
	{
		String lineBreak = Startup.NEW_LINE;
		if (html)
			lineBreak = htmlLineBreak;

		StringBuffer descr = new StringBuffer();
		descr.append("Title: \"" + this.title + "\"" + lineBreak);
		descr.append("Data type is " + this.pixelDataType + lineBreak);
		descr.append("Image is " + nDim + "-dimensional" + lineBreak);
		descr.append("Dimensions are ");
		for (int i = 0; i < this.nDim; i++)
		{
			descr.append(Integer.toString(this.dimensions[i]));
			if (i != this.nDim - 1)
				descr.append("x");
		} // for
		descr.append(lineBreak);
		descr.append("Pixel size is ");
		if (this.nDim > 0)
			descr.append((this.pixelXSize == null) ? "unknown" : this.pixelXSize.toString());
		if (this.nDim > 1)
			descr.append("x" + ((this.pixelYSize == null) ? "unknown" : this.pixelYSize.toString()));
		if (this.nDim > 2)
			descr.append("x" + ((this.pixelZSize == null) ? "unknown" : this.pixelZSize.toString()));
		if (this.nDim > 3)
			descr.append("x" + ((this.timeBetweenFrames == null) ? "unknown" : this.timeBetweenFrames.toString()));
		descr.append(lineBreak);
		if (this.sliceThickness != null)
			descr.append("Slice thickness = " + this.sliceThickness + lineBreak);
		descr.append("Patient name: " + ((this.patientName == null) ? "unknown" : this.patientName) + lineBreak);
		descr.append("Patient ID: " + ((this.patientID == null) ? "unknown" : this.patientID) + lineBreak);
		descr.append("Patient Date of Birth: " +
										 ((this.patientDoB == null) ? "unknown" : dateFormat.format(patientDoB)) + lineBreak);
		descr.append("Scan date: " +
										 ((this.scanDate == null) ? "unknown" : dateTimeFormat.format(scanDate)) + lineBreak);
		descr.append("Patient position: " + ((this.patientPosition == null) ? "unknown" : this.patientPosition.toString()) + lineBreak);
		descr.append("Most-like scan plane: " + ((this.mostLikePlane == null) ? "unknown" : this.mostLikePlane.toString()) + lineBreak);
		descr.append("Image position (patient): " +
										 ((this.imagePositionPatient == null) ? "non-parallel slices" :
											"[" + this.imagePositionPatient[0] + "," +
														this.imagePositionPatient[1] + "," +
														this.imagePositionPatient[2] + "]") + lineBreak);
		descr.append("Image orientation (patient): " +
										 ((this.imageOrientationPatient == null) ? "non-parallel slices" :
											"[[" + this.imageOrientationPatient[0][0] + "," +
														 this.imageOrientationPatient[0][1] + "," +
														 this.imageOrientationPatient[0][2] + "][" +
														 this.imageOrientationPatient[1][0] + "," +
														 this.imageOrientationPatient[1][1] + "," +
														 this.imageOrientationPatient[1][2] + "][" +
														 this.imageOrientationPatient[2][0] + "," +
														 this.imageOrientationPatient[2][1] + "," +
														 this.imageOrientationPatient[2][2] + "]]") + lineBreak);
		if (this.modality != null)
			descr.append("Modality: " + this.modality.toString() + lineBreak);
		else
			descr.append("Modality: " + Modality.OTHER.toString() + lineBreak);
		if (this.scanningSequence != null)
			descr.append("Sequence type: " + this.scanningSequence.toString() + lineBreak);
		if (this.sequenceVariant != null)
			descr.append("Sequence variant: " + this.sequenceVariant.toString() + lineBreak);
		if (this.scanTR != null)
			descr.append("Scan TR: " + this.scanTR + lineBreak);
		if (this.scanTI != null)
			descr.append("Scan TI: " + this.scanTI + lineBreak);
		if (this.scanTE != null)
			descr.append("Scan TE: " + this.scanTE + lineBreak);
		if (this.flipAngle != null)
			descr.append("Flip angle: " + this.flipAngle + lineBreak);
		if (this.rescaleUnits != null)
			descr.append("Rescale units: " + this.rescaleUnits + lineBreak);
		descr.append("Intensity rescale: ");
		if (this.intensityRescale == null)
		{
			if (this.sliceIntensityRescale == null)
				descr.append("unset");
			else
				descr.append("slice-dependent");
		}
		else
			descr.append("[" + this.intensityRescale[0] + "," + this.intensityRescale[1] + "]");
		descr.append(lineBreak);

		descr.append("Imported image information: " + lineBreak);
		if (this.infoList == null)
			descr.append(lineBreak);
		else if (html)
			descr.append(this.infoList.toHTML() + lineBreak);
		else
			descr.append(this.infoList.toString() + lineBreak);

		return descr.toString();
	} // buildDescription()

	/**
	 * The slice index here is used directly on the per-slice arrays, without going through
	 * sliceIndexMap.
	 */
	private String buildSliceDescription(final int slice, boolean html)
	{
		if (slice >= this.getTotalNSlices())
			throw new IndexOutOfBoundsException("bad slice number: " + slice);

		String lineBreak = Startup.NEW_LINE;
		if (html)
			lineBreak = htmlLineBreak;

		StringBuffer descr = new StringBuffer();
		// don't bother outputting common image parameters

		if ((this.sliceImagePositionPatient != null) &&
						(this.sliceImagePositionPatient[slice] != null))
			descr.append("Image position (patient): " +
											 "[" + this.sliceImagePositionPatient[slice][0] + "," +
											 this.sliceImagePositionPatient[slice][1] + "," +
											 this.sliceImagePositionPatient[slice][2] + "]" + lineBreak);

		if ((this.sliceImageOrientationPatient != null) &&
						(this.sliceImageOrientationPatient[slice] != null))
			descr.append("Image orientation (patient): " +
											 "[[" + this.sliceImageOrientationPatient[slice][0][0] + "," +
											 this.sliceImageOrientationPatient[slice][0][1] + "," +
											 this.sliceImageOrientationPatient[slice][0][2] + "][" +
											 this.sliceImageOrientationPatient[slice][1][0] + "," +
											 this.sliceImageOrientationPatient[slice][1][1] + "," +
											 this.sliceImageOrientationPatient[slice][1][2] + "]]" + lineBreak);
		if (this.sliceScanTE != null)
			descr.append("Scan TE: " + this.sliceScanTE[slice] + lineBreak);

		if (this.sliceIntensityRescale != null)
		{
			descr.append("Intensity rescale: ");
			if (this.sliceIntensityRescale[slice] != null)
				descr.append("[" + this.sliceIntensityRescale[slice][0] + ","
											 + this.sliceIntensityRescale[slice][1] + "] ");
			else
				descr.append("unset");
			descr.append(lineBreak);
		}

		descr.append("Imported image information: " + lineBreak);
		if (html)
			descr.append(this.sliceInfoLists[slice].toHTML() + lineBreak);
		else
			descr.append(this.sliceInfoLists[slice].toString() + lineBreak);

		return descr.toString();
	} // buildSliceDescription()

	/**
	 * Return a {@link String} describing the intensity units.
	 *
	 * @return a {@link String} describing the intensity units.
	 */
	@Override
	public String getRescaleUnits()
	{
		return this.rescaleUnits;
	}

	/**
	 * Get the intensity rescale for the image.
	 *
	 * @return the two-element intensity rescale array.
	 * @throws ParameterNotSetException if the rescale is not set for the whole image.
	 */
	@Override
	public float[] getIntensityRescale()
					throws ParameterNotSetException
	{
		if (this.intensityRescale == null)
			throw new ParameterNotSetException("intensity rescale not set");
		else
			return this.intensityRescale;
	} // getIntensityRescale()

	/**
	 * Get the intensity rescale for a slice within the image.
	 *
	 * @param slice the slice number, beginning at zero. If there is more than one frame,
	 *              the slice number must be <= nSlices * nFrames - 1.
	 * @return the two-element intensity rescale array.
	 * @throws ParameterNotSetException  if the rescale is not set for the slice.
	 * @throws IndexOutOfBoundsException if the slice number is out of range.
	 */
	@Override
	public float[] getIntensityRescale(final int slice)
					throws ParameterNotSetException, IndexOutOfBoundsException
	{
		// A common rescale is returned for every slice, whatever the per-slice array holds.
		int realSlice = this.sliceIndexMap[slice];
		try
		{
			return this.getIntensityRescale();
		} // try
		catch (ParameterNotSetException e)
		{
			if (this.sliceIntensityRescale != null)
			{
				if (realSlice < this.sliceIntensityRescale.length)
				{
					if (this.sliceIntensityRescale[realSlice] != null)
					{
						return this.sliceIntensityRescale[realSlice];
					}
					else
					{
						throw new ParameterNotSetException("intensity rescale not set for slice " + (realSlice + 1));
					}
				} // if
				else
					throw new IndexOutOfBoundsException("invalid slice index");
			} // if
			else
				throw new ParameterNotSetException("intensity rescale not set for slice " + (realSlice + 1));
		} // catch

	} // getIntensityRescale()

	/**
	 * Get the direction cosines of the image rows, columns and slice normal with respect to the patient.
	 *
	 * @return the image orientation, or null if the slices are not parallel or the orientation is unknown.
	 */
	@Override
	public float[][] getImageOrientationPatient()
	{
		return this.imageOrientationPatient;
	} // getImageOrientationPatient()

	/**
	 * Get the direction cosines of a slice with respect to the patient.
	 *
	 * @param slice the slice number, beginning at zero. If there is more than one frame,
	 *              the slice number must be <= nSlices * nFrames - 1.
	 * @return the image orientation if it is set for the whole image, otherwise the orientation of the slice.
	 * @throws IndexOutOfBoundsException if the slice number is out of range.
	 */
	@Override
	public float[][] getImageOrientationPatient(final int slice)
	{
		// With a null per-slice array the image-wide orientation is returned, so for
		// slice-specific orientation only one of the two is expected to be set.
		int realSlice = this.sliceIndexMap[slice];
		if ((this.sliceImageOrientationPatient == null) || (realSlice < this.sliceImageOrientationPatient.length))
		{
			if (imageOrientationPatient != null)
			{
				return imageOrientationPatient;
			}
			else
			{
				return this.sliceImageOrientationPatient[realSlice];
			}
		}
		else
			throw new IndexOutOfBoundsException("invalid slice index");
	} // getImageOrientationPatient(slice)

	/**
	 * Get the position of the first voxel of the image in patient-based coordinates (mm).
	 *
	 * @return the x,y,z coordinates of the position of the first voxel of the <b>whole image</b>
	 * in patient-based coordinates (mm), or null if this is unknown.
	 */
	@Override
	public float[] getImagePositionPatient()
	{
		return this.imagePositionPatient;
	} // getImagePositionPatient()

	/**
	 * Get the position of the first voxel of a slice of the image in patient-based coordinates (mm).
	 *
	 * @param slice the slice number, beginning at zero. If there is more than one frame,
	 *              the slice number should be <= nSlices * nFrames - 1.
	 * @return the x,y,z coordinates of the position of the first voxel of the <b>slice</b>
	 * in patient-based coordinates (mm), or null if this is unknown.
	 * @throws IndexOutOfBoundsException if the slice number is out of range.
	 */
	@Override
	public float[] getImagePositionPatient(final int slice)
					throws IndexOutOfBoundsException
	{
		// Returns null when no per-slice positions were kept, for example when a copied image had
		// an image-wide position.
		int realSlice = this.sliceIndexMap[slice];
		if ((this.sliceImagePositionPatient != null) &&
						(realSlice < this.sliceImagePositionPatient.length))
			return this.sliceImagePositionPatient[realSlice];
		else
			return null;
	} // getImagePositionPatient(slice)

	/**
	 * Get an image's centre (mm), in patient-based coordinates.
	 *
	 * @return the x,y,z coordinates of the <b>whole image</b> centre (mm), in patient-based coordinates,
	 * or null if this is unknown.
	 */
	public static Point3f getImageCentrePatient(final LoadableImage image)
					throws InvalidImageException
	{
		// The centre is the first-voxel position plus half the extent along each axis. Example:
		// 256 columns of 0.9 mm add 127.5 × 0.9 = 114.75 mm along the row direction. If a pixel
		// size is unset, that axis is stepped in unscaled units, because only the direction cosine
		// is used.
		Point3f centre = null;
		float[] imagePositionPatient = image.getImagePositionPatient();
		if (imagePositionPatient != null)
		{
			centre = new Point3f(imagePositionPatient);
			float[][] imageOrientationPatient = image.getImageOrientationPatient();
			// At least three direction vectors are needed, because the slice normal is the third.
			if ((imageOrientationPatient != null) &&
							(imageOrientationPatient.length > 2))
			{
				// include column vector in computation
				Vector3f column = new Vector3f(imageOrientationPatient[0]);
				try
				{
					column.scale(image.getPixelXSize());
				}
				catch (ParameterNotSetException e) {}
				column.scale((float)(image.getNCols() - 1) / 2f);
				centre.add(column);
				// include row vector in computation
				Vector3f row = new Vector3f(imageOrientationPatient[1]);
				try
				{
					row.scale(image.getPixelYSize());
				}
				catch (ParameterNotSetException e) {}
				row.scale((float)(image.getNRows() - 1) / 2f);
				centre.add(row);
				// include slice vector in computation
				Vector3f slice = new Vector3f(imageOrientationPatient[2]);
				try
				{
					slice.scale(image.getPixelZSize());
				}
				catch (ParameterNotSetException e) {}
				slice.scale((float)(image.getNSlices() - 1) / 2f);
				centre.add(slice);
			} // if
		} // if

		return centre;
	} // getImageCentrePatient()

	/**
	 * Copies the slice positions and orientations from the source images, then sets the
	 * imageOrientationPatient (and, if the slices are evenly spaced, the imagePositionPatient)
	 * for the whole image when the slices are parallel.
	 * <p>
	 * For a single slice, the slice normal is the cross product of the row and column directions.
	 */
	private void computeOrientations()
					throws ParameterNotSetException, InvalidImageException
	{
		// Positions must be copied first, because the spacing checks below read them through
		// getImagePositionPatient(int).
		this.computePositions();

		int nImages = sourceImages.length;
		int nSlices = this.getNSlices();
		int totalSlices = this.getTotalNSlices();
		// Each source contributes at least one slice, so fewer total slices than sources means the
		// dimensions have not been set yet.
		if (totalSlices < nImages)
			throw new InvalidImageException("cannot set image orientations and positions before number of slices has been set");
		sliceImageOrientationPatient = new float[totalSlices][][];
		int sliceNo = 0;
		for (int j = 0; j < nImages; j++)
		{
			for (int i = 0; i < (sourceImages[j].getNSlices() * sourceImages[j].getNFrames()); i++)
			{
				sliceImageOrientationPatient[sliceNo] = sourceImages[j].getImageOrientationPatient(i);
				sliceNo++;
			} // for i
		} // for j

		// a single slice: take the orientation from that slice
		if ((totalSlices == 1) && (sliceImageOrientationPatient[0] != null))
		{
			float[][] srcVectors = sliceImageOrientationPatient[0];
			Vector3f sliceVector = new Vector3f(srcVectors[0]);
			Vector3f rowVector = new Vector3f(srcVectors[1]);
			Vector3f normalVector = new Vector3f();
			normalVector.cross(sliceVector, rowVector);

			this.imageOrientationPatient = new float[3][];
			this.imageOrientationPatient[0] = srcVectors[0];
			this.imageOrientationPatient[1] = srcVectors[1];
			this.imageOrientationPatient[2] = new float[]{normalVector.x, normalVector.y, normalVector.z};

		} // if

		// multiple slices: check that the slices are parallel and evenly spaced
		else if ((totalSlices > 1) && (sliceImageOrientationPatient[0] != null))
		{
			// Both image-wide values start unset and are set again only when the slices prove
			// parallel (orientation), and also evenly spaced (position).
			this.imagePositionPatient = null;
			this.imageOrientationPatient = null;

			float[] previousPos, currentPos = null; // slice positions
			previousPos = this.getImagePositionPatient(0);
			if (previousPos != null)
			{
				// set previousPosition = previous position in patient coordinates
				Point3f previousPosition = new Point3f(previousPos);

				Point3f currentPosition = null;

				boolean gotOrientationInfo = true; // assume the slices are parallel until we get evidence to the contrary
				boolean gotPositionInfo = true; // assume the slices are evenly spaced until we get evidence to the contrary
				Vector3f spacingVector = null;

				float[][] so = this.getImageOrientationPatient(0);

				// orientation of the first slice
				Vector3f previousV0 = new Vector3f(so[0]);
				Vector3f previousV1 = new Vector3f(so[1]);

				// spacing between the most recent pair of slices
				Vector3f currentSpacingVector = new Vector3f();

				Vector3f currentV0, currentV1;
				// loop over slices
				for (int i = 1; i < nSlices; i++)
				{
					// get patient position and orientation
					currentPos = this.getImagePositionPatient(i);
					if (currentPos != null)
					{ // we have a slice position
						currentPosition = new Point3f(currentPos);
						if (spacingVector == null)
						{ // set slice spacing
							spacingVector = new Vector3f();
							spacingVector.sub(currentPosition, previousPosition);
						} // if

						// check that the slice spacing is consistent
						currentSpacingVector.sub(currentPosition, previousPosition);
						// Example: positions at z = 0, 5 and 10.1 give spacings of 5 and 5.1, both
						// within tolerance. Positions at 0, 5 and 11 fail.
						if (!currentSpacingVector.epsilonEquals(spacingVector, positionTolerance))
							gotPositionInfo = false;

						previousPosition = currentPosition;
					} // if
					else
						gotPositionInfo = false;

					float[][] sc = this.sliceImageOrientationPatient[i];
					if (sc != null)
					{ // we have a slice orientation
						// check that the slice orientation is consistent
						currentV0 = new Vector3f(sc[0]);
						currentV1 = new Vector3f(sc[1]);
						if (!previousV0.epsilonEquals(currentV0, 0.001f) ||
										!previousV1.epsilonEquals(currentV1, 0.001f)
										)
							gotOrientationInfo = false;

						previousV0 = currentV0;
						previousV1 = currentV1;
					} // if
					else
						gotOrientationInfo = false;

				} // for i

				if (gotOrientationInfo)
				{
					// the slices are parallel
					if (gotPositionInfo)
					{ // the slices are evenly spaced, therefore we can set an image position
						this.imagePositionPatient = this.getImagePositionPatient(0);
						// The last measured spacing becomes the z pixel size. Example: a spacing
						// vector of (0, 0, 5) gives 5 mm.
						if (currentSpacingVector.length() != 0)
							this.pixelZSize = currentSpacingVector.length(); // use the slice spacing as the pixel z-size
					} // if (gotPositionInfo)

					float[][] ic = new float[3][3];
					ic[0][0] = this.sliceImageOrientationPatient[0][0][0];
					ic[0][1] = this.sliceImageOrientationPatient[0][0][1];
					ic[0][2] = this.sliceImageOrientationPatient[0][0][2];
					ic[1][0] = this.sliceImageOrientationPatient[0][1][0];
					ic[1][1] = this.sliceImageOrientationPatient[0][1][1];
					ic[1][2] = this.sliceImageOrientationPatient[0][1][2];

					// When the slices are evenly spaced, the normal is the normalised spacing
					// direction, so its sign follows the slice order rather than the row × column
					// handedness.
					if (gotPositionInfo && (currentSpacingVector.length() > 0))
					{
						currentSpacingVector.normalize();
						ic[2][0] = currentSpacingVector.x;
						ic[2][1] = currentSpacingVector.y;
						ic[2][2] = currentSpacingVector.z;
					} // if (gotPositionInfo && ...)
					else
					{
						// no usable position information - construct a normal from the rows and columns
						Vector3f v0 = new Vector3f(ic[0]);
						Vector3f v1 = new Vector3f(ic[1]);
						Vector3f crossProd = new Vector3f();
						crossProd.cross(v0, v1);
						ic[2][0] = crossProd.x;
						ic[2][1] = crossProd.y;
						ic[2][2] = crossProd.z;
					} // else

					this.imageOrientationPatient = ic;
				} // if (gotOrientationInfo)

			} // if (previousPos != null)

		} // else if

	} // computeOrientations()

	/*
	 * Copies the slice positions from the source images into sliceImagePositionPatient.
	 * For a single slice, also sets the image position and takes the slice thickness as the pixel z-size.
	 */
	private void computePositions()
					throws InvalidImageException
	{
		int nImages = sourceImages.length;
		int totalSlices = this.getTotalNSlices();
		if (totalSlices < nImages)
			throw new InvalidImageException("cannot set slice positions before number of slices has been set");
		// The preallocated rows are replaced by whatever each source returns, which may be null
		// for a slice with no position.
		sliceImagePositionPatient = new float[totalSlices][3];
		int sliceNo = 0;
		for (int j = 0; j < nImages; j++)
		{
			for (int i = 0; i < (sourceImages[j].getNSlices() * sourceImages[j].getNFrames()); i++)
			{
				sliceImagePositionPatient[sliceNo] = sourceImages[j].getImagePositionPatient(i);
				sliceNo++;
			} // for i
		} // for j

		if (totalSlices == 1)
		{
			// For a single slice, the position of that slice is the image position.
			this.imagePositionPatient = sliceImagePositionPatient[0];
			// make sure pixel Z-size is set, as it is needed in getImageCentrePatient()
			try
			{
				pixelZSize = this.sourceImages[0].getSliceThickness();
			}
			catch (ParameterNotSetException e)
			{
			} // catch
		}

	} // computePositions()

	/**
	 * Return the class of this image.
	 *
	 * @return LoadedImage.class.
	 */
	public Class getImageClass()
	{
		return LoadedImage.class;
	} // getImageClass()

	/**
	 * Save this image in a particular format, keeping the pixel data type.
	 *
	 * @param targetClass the target class of the image to save to.
	 * @param file        target file to save the image to.
	 * @throws InvalidImageException if the image is invalid.
	 * @throws IOException           if the image could not be saved.
	 * @throws CancelledException    if the user cancelled the save.
	 */
	public void saveAs(final Class targetClass,
										 final String file)
					throws InvalidImageException, IOException, CancelledException
	{
		saveAs(targetClass, file, this.pixelDataType, ComplexMode.MAGNITUDE, (Component)null);
	} // saveAs()

	/**
	 * Save this image in a particular format, as a particular pixel data type.
	 * <p>
	 * If the intensities do not fit in the target data type, the user is asked whether to clip
	 * or rescale them, or to cancel.
	 *
	 * @param targetClass the target class of the image to save to: UNCImage, Analyze75Image or NIFTIImage.
	 * @param file        the target file name the image is to be written to.
	 * @param pixelClass  the pixel data type to save as.
	 * @param complexMode how to coerce complex pixel values.
	 * @param component   the parent {@link Component} for the dialogs; may be null.
	 * @throws InvalidImageException if the image is invalid.
	 * @throws IOException           if the image could not be saved.
	 * @throws CancelledException    if the user cancelled the save.
	 */
	public synchronized void saveAs(final Class targetClass,
																	final String file,
																	final PixelDataType pixelClass,
																	final ComplexMode complexMode,
																	final Component component)
					throws InvalidImageException, IOException, CancelledException
	{
		double scale = 1.0D;
		// check that it is possible to save pixel data into the requested type
		if (this.getPixelDataType().getArrayElementsPerPixel() == 1)
		{
			Histogram histogram = Histogram.getInstance(this);
			double sourceMin = histogram.getHistoMin();
			double sourceMax = histogram.getHistoMax();

			// let's see if all the data can be stored in the target class
			double min = pixelClass.getRangeMin();
			double max = pixelClass.getRangeMax();

			// An unsigned target (range minimum 0) cannot hold negatives. They are reported, and
			// the source range is clamped to non-negative before the overflow test.
			if (min == 0 && sourceMin < 0.0)
			{   // have to take into account that we cannot store negative values
				JOptionPane.showMessageDialog(component,
																			"Negative pixel values will be clipped",
																			"Save As warning",
																			JOptionPane.WARNING_MESSAGE);
				sourceMin = 0.0;
				if (sourceMax < 0.0)
					sourceMax = 0.0;
			} // if

			// deal with overruns
			if (sourceMin < min || sourceMax > max)
			{
				String[] options = {"Clip", "Rescale", "Cancel"};
				int n = JOptionPane.showOptionDialog(component,
																						 new String[]{
																										 "The data range for the new image cannot",
																										 "store the intensities in this image.",
																										 "",
																										 "Do you want to:"
																						 },
																						 "Save As warning",
																						 JOptionPane.YES_NO_CANCEL_OPTION,
																						 JOptionPane.WARNING_MESSAGE,
																						 null,
																						 options,
																						 options[0]);
				switch (n)
				{
					case JOptionPane.YES_OPTION: // user wants to clip values
						break;

					// The scale is the largest factor no greater than 1 that brings both ends of
					// the source range inside the target range. Example: a source range of
					// -40000..40000 into -32768..32767 gives min/sourceMin = 0.8192 and
					// max/sourceMax ≈ 0.8192, so the smaller of the two is used.
					case JOptionPane.NO_OPTION: // user wants to rescale
						if (sourceMin < 0.0)
						{
							if (min < 0.0)
							{
								if (min / sourceMin < scale)
									scale = min / sourceMin;    // scale by this amount
							} // if
						} // if
						if (sourceMax > 0.0)
						{
							if (max / sourceMax < scale)
								scale = max / sourceMax;
						} // if

						break;

					// Closing the dialog without a choice also cancels the save.
					default:
						throw new CancelledException("save cancelled");

				} // switch

			} // if

		} // if single element pixel image

		MultiSliceImage targetImage = null;
		try
		{
			// create the target image
			PixelDataType targetDataType;
			if (targetClass == UNCImage.class)
			{
				File f = new File(file);
				if (f.exists())
					throw new IOException(file + " exists and cannot be overwritten");

				int dimCount;
				// UNC dimensions are listed slowest-varying first: frames, slices, rows, columns.
				int[] dims = new int[10];
				if (this.getNFrames() > 1)
				{
					dimCount = 4;
					dims[0] = this.getNFrames();
					dims[1] = this.getNSlices();
					dims[2] = this.getNRows();
					dims[3] = this.getNCols();
				} // if
				else if (this.getNSlices() > 1)
				{
					dimCount = 3;
					dims[0] = this.getNSlices();
					dims[1] = this.getNRows();
					dims[2] = this.getNCols();
				} // if
				else
				{
					dimCount = 2;
					dims[0] = this.getNRows();
					dims[1] = this.getNCols();
				} // if

				UNCPixFormat pixelFormat = UNCPixFormat.getFormat(pixelClass);
				targetDataType = pixelFormat.getPixelDataType();
				targetImage = new UNCImage(file, pixelFormat, dimCount, dims);
			} // if
			else if (targetClass == Analyze75Image.class)
			{
				ANZPixFormat pixelFormat = ANZPixFormat.getFormat(pixelClass);
				targetDataType = pixelFormat.getPixelDataType();
				targetImage = new Analyze75Image(file,
																				 (short)this.getNCols(),
																				 (short)this.getNRows(),
																				 (short)this.getNSlices(),
																				 (short)this.getNFrames(),
																				 pixelFormat);
			} // if
			else if (targetClass == NIFTIImage.class)
			{
				ANZPixFormat pixelFormat = ANZPixFormat.getFormat(pixelClass);
				targetDataType = pixelFormat.getPixelDataType();
				targetImage = new NIFTIImage(file,
																		 (short)this.getNCols(),
																		 (short)this.getNRows(),
																		 (short)this.getNSlices(),
																		 (short)this.getNFrames(),
																		 pixelFormat);
			} // if
			else
				throw new IOException("cannot save as " + targetClass.getSimpleName());

			// save any information that we have
			targetImage.appendAuditInfo("Vendor", "Example_Imaging_Vendor");
			targetImage.appendAuditInfo("Build version", Build.getVersion());
			targetImage.appendAuditInfo("Class that created this image", this.getClass().getName());
			targetImage.setTitle(this.getTitle());
			if (this.pixelXSize != null)
				targetImage.setPixelXSize(this.pixelXSize);
			if (this.pixelYSize != null)
				targetImage.setPixelYSize(this.pixelYSize);
			if (this.pixelZSize != null)
				targetImage.setPixelZSize(this.pixelZSize);
			if (this.timeBetweenFrames != null)
				targetImage.setTimeBetweenFrames(this.timeBetweenFrames);
			if (this.patientName != null)
				targetImage.setPatientName(this.patientName);
			if (this.patientID != null)
				targetImage.setPatientID(this.patientID);
			if (this.patientDoB != null)
				targetImage.setPatientDoB(this.patientDoB);
			if (this.scanDate != null)
				targetImage.setScanDate(this.scanDate);
			if (this.modality != null)
				targetImage.setModality(this.modality);
			if (this.scanningSequence != null)
				targetImage.setScanningSequence(this.scanningSequence);
			if (this.sequenceVariant != null)
				targetImage.setSequenceVariant(this.sequenceVariant);
			if (this.scanTR != null)
				targetImage.setScanTR(this.scanTR);
			if (this.flipAngle != null)
				targetImage.setFlipAngle(this.flipAngle);
			if (this.scanTR != null)
				targetImage.setScanTR(this.scanTR);
			if (this.scanTI != null)
				targetImage.setScanTI(this.scanTI);
			if (this.scanTE != null)
				targetImage.setScanTE(this.scanTE);

			int nInputImages = this.getTotalNSlices();
			if (this.sliceThickness != null)
			{
				try
				{
					targetImage.setSliceThickness(this.sliceThickness);
				} catch (MultiSliceImageException e) {}
			} // if

			if ((targetClass == NIFTIImage.class) &&
							(NIFTIHeader.getPreferredFSLCompatibleNIFTI()))
			{
				// FSL-compatible NIFTI is preferred, so make sure we have an image position and orientation
				if (this.imageOrientationPatient == null)
				{
					// When FSL-compatible NIFTI is preferred, a missing orientation defaults to
					// axial. A missing position is chosen so that the image centre lies at the
					// origin. Example: 256 columns of 1 mm give x = -127.5.
					this.imageOrientationPatient = MostLikePlane.AXIAL.getImageOrientationPatient();
				} // if
				if (this.imagePositionPatient == null)
				{
					try
					{
						this.imagePositionPatient = new float[]{
																										 -getPixelXSize() * (getNCols() - 1) / 2.0f,
																										 -getPixelYSize() * (getNRows() - 1) / 2.0f,
																										 -getPixelZSize() * (getNSlices() - 1) / 2.0f};
					}
					catch (ParameterNotSetException e)
					{
					} // catch
				} // if
			} // if

			if (this.imagePositionPatient != null)
			{
				try
				{
					targetImage.setImagePositionPatient(this.imagePositionPatient);
				} catch (MultiSliceImageException e) {}
			} // if

			boolean reversedSlices = false;
			if ((this.imageOrientationPatient != null) &&
							(this.imagePositionPatient != null))
			{
				try
				{
					targetImage.setImageOrientationPositionPatient(new Vector3f[]{
																																						 new Vector3f(this.imageOrientationPatient[0]),
																																						 new Vector3f(this.imageOrientationPatient[1]),
																																						 new Vector3f(this.imageOrientationPatient[2])
																																		 },
																																 new Point3f(this.imagePositionPatient));
					// check whether the target image has reversed the slice normal
					float[][] iop = targetImage.getImageOrientationPatient();
					// A negative dot product means the target format flipped the slice normal.
					// Every per-slice write below then uses index n - 1 - i, so slice 0 of 10 is
					// written as slice 9.
					if ((new Vector3f(iop[2])).dot(new Vector3f(this.imageOrientationPatient[2])) < 0f)
					{
						// the slice normal is reversed, so the slices must be written in reverse order
						reversedSlices = true;
					} // if
				}
				catch (MultiSliceImageException e) {}
			}
			else if (this.imagePositionPatient != null)
			{   // position should be OK, even if we don't have orientation info
				try
				{
					targetImage.setImagePositionPatient(this.imagePositionPatient);
				}
				catch (MultiSliceImageException e) {}
			} // if

			if (this.sliceImageOrientationPatient != null)
			{
				for (int i = 0; i < nInputImages; i++)
				{
					if (sliceImageOrientationPatient[this.sliceIndexMap[i]] != null)
					{
						try
						{
							targetImage.setImageOrientationPatient(this.sliceImageOrientationPatient[this.sliceIndexMap[i]],
																																 (reversedSlices ? (nInputImages - 1 - i) : i));
						}
						catch (MultiSliceImageException e) {}
					} // if
				} // for
			} // if

			if (this.sliceImagePositionPatient != null)
			{
				for (int i = 0; i < nInputImages; i++)
				{
					if (sliceImagePositionPatient[this.sliceIndexMap[i]] != null)
					{
						try
						{
							targetImage.setImagePositionPatient(this.sliceImagePositionPatient[this.sliceIndexMap[i]],
																																(reversedSlices ? (nInputImages - 1 - i) : i));
						}
						catch (MultiSliceImageException e) {}
					} // if
				} // for
			} // if
			if ((this.scanTE == null) && (this.sliceScanTE != null))
			{
				for (int i = 0; i < nInputImages; i++)
					targetImage.setScanTE(this.sliceScanTE[this.sliceIndexMap[i]],
																(reversedSlices ? (nInputImages - 1 - i) : i));
			} // if
			if (this.patientPosition != null)
			{
				try
				{
					targetImage.setPatientPosition(this.patientPosition);
				}
				catch (MultiSliceImageException e) {}
			} // if

			if (this.rescaleUnits != null)
			{
				try
				{
					targetImage.setRescaleUnits(this.rescaleUnits);
				}
				catch (MultiSliceImageException e) {}
			} // if
			try
			{
				if (this.intensityRescale != null)
				{
					/*
					 * the same for all slices; the first rescale value is divided by the scale
					 * applied to the pixel values
					 */
					targetImage.setIntensityRescale(new float[]{(float)(this.intensityRescale[0] / scale), this.intensityRescale[1]});
				}
				else if (this.sliceIntensityRescale != null)
				{
					for (int i = 0; i < nInputImages; i++)
					{
						if (this.sliceIntensityRescale[this.sliceIndexMap[i]] != null)
							/*
							 * the first rescale value is divided by the scale applied to the pixel values
							 */
							targetImage.setIntensityRescale(new float[]{(float)(this.sliceIntensityRescale[this.sliceIndexMap[i]][0] / scale),
																													this.sliceIntensityRescale[this.sliceIndexMap[i]][1]},
																							(reversedSlices ? (nInputImages - 1 - i) : i));
					} // for
				} // else if
			} // try
			catch (MultiSliceImageException e)
			{
				// nothing to do
			} // catch
			if (this.colourMapping != null)
			{
				try
				{
					targetImage.setNativeColourMapping(this.colourMapping);
				} // try
				catch (MultiSliceImageException e)
				{
				} // catch
			} // if

			// and copy any supplementary information
			if (targetImage instanceof InfoStorer)
			{
				InfoStorer infoStorer = (InfoStorer)targetImage;
				if (this.infoList != null)
				{
					for (InfoItem infoItem : (Iterable<InfoItem>)this.infoList)
					{
						infoStorer.putInfo(infoItem.getName(), infoItem.getValue());
					} // for
				} // if
				if (this.sliceInfoLists != null)
				{
					for (int i = 0; i < this.getNSlices(); i++)
					{
						if (this.sliceInfoLists[i] != null)
						{
							Iterator infoIter = this.sliceInfoLists[i].iterator();
							while (infoIter.hasNext())
							{
								InfoItem infoItem = (InfoItem)infoIter.next();
								infoStorer.putSliceInfo(infoItem.getName(), infoItem.getValue(),
																				(reversedSlices ? (nInputImages - 1 - i) : i));
							} // while
						} // if
					} // for
				} // if
			} // if;

			int sourceSlices = this.getNSlices();
			int sourceFrames = this.getNFrames();
			int nImages = sourceSlices * sourceFrames;
			// The sentinels stay in place if no slice histogram succeeds, and setMinMax is then
			// skipped.
			int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
			try
			{
				Object sliceData = pixelDataType.getPixels((Object)null, this.getNCols() * this.getNRows());

				boolean overflow = true;
				int ncol = this.getNCols();
				int nrow = this.getNRows();
				PixelDataType sourceClass = this.getPixelDataType();

				for (int sliceNo = 0; sliceNo < nImages; sliceNo++)
				{
					sliceData = this.getSlice(sliceNo);
					// Scaling is applied only when Rescale was chosen and reduced the range. With
					// Clip, the data are coerced with overflow handling instead.
					if (scale < 1.0)
						sourceClass.scale(sliceData, scale);

					sliceData = sourceClass.coerce(sliceData, targetDataType, complexMode, overflow);
					targetImage.putSlice(sliceData, (reversedSlices ? (nImages - 1 - sliceNo) : sliceNo));
					try
					{
						Histogram histogram = new Histogram(sliceData, targetDataType);
						if (histogram.getHistoMin() < min)
							min = (int)histogram.getHistoMin();
						if (histogram.getHistoMax() > max)
							max = (int)histogram.getHistoMax();
					}
					catch (MultiSliceImageException e) {}

				} // for sliceNo
			} // try
			catch (IllegalArgumentException e)
			{
				throw new IOException("image could not be saved: " + e.getMessage());
			} // catch

			if ((min != Integer.MAX_VALUE) && (max != Integer.MIN_VALUE))
			{
				try
				{
					targetImage.setMinMax(min, max);
				} catch (MultiSliceImageException e) {}
			} // if
		} // try
		finally
		{
			if (targetImage != null)
				targetImage.close();
		} // finally

	} // saveAs()


	/**
	 * Get the list of ROIs associated with this image.
	 *
	 * @return the {@link List} of ROIs, or null if there are none.
	 */
	@Override
	public List getROIs()
					throws IOException
	{
		return this.rois;
	} // getROIs()

} // class LoadedImage
