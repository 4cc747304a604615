package com.velsavia.apps.organise;

import com.velsavia.display.AppContext;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.ImageFileChooser;
import com.velsavia.multisliceimage.InterpolationType;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.SubSampleType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.ProgressMonitor;

/**
 * Background worker to crop, resample, pad and reorient a MultiSliceImage.
 */
class ImageResampleWorker extends MonitorWorker
{
    /** default interpolation type. */
    static final InterpolationType defaultInterpolation = InterpolationType.LINEAR;

    private MultiSliceImage image;

    private final String outputFileName;
    private final WorkerHost parent;
    private final AppContext imageHolder;
    private final boolean writeOutput;
    private final boolean lowMemory;
    private final int[][] cropDims;
    private final int[] resampleDims;
    private final float[] pixelSizes;
    private final int[] padDims;
    private final MostLikePlane newOrientation;
    private final MostLikePlane originalOrientation;
    private final boolean slicesReversed;
    private final InterpolationType interpolationType;
    private final SubSampleType subSampleType;

    private MultiSliceImage resultImage = null;


    /**
     * Constructs a worker to resample the image, the output being written to a file.
     * The crop and resample arguments may both be specified, in the order crop, resample.
     *
     * @param image           the input MultiSliceImage.
     * @param outputFileName  the name of the output resampled image file.
     * @param cropDims        image dimensions to crop the input image to if required, in form [dim][2] where the
     *                        second dimension contains min and max dims to clip to.
     *                        If null, no crop operation is performed.
     * @param resampleSize    size to resample image dimensions to, if required.
     *                        If null, no resampling is carried out.
     * @param pixelSize       pixel size to resample the image to, if required.
     *                        If both resampleSize and pixelSize are both specified, the resampleSize is used.
     *                        If both are null, no resampling is carried out.
     * @param padDims         image dimensions to pad the input image to if required.
     *                        If null, no pad operation is performed.
     * @param newOrientation  the new orientation for the image.
     * @param origOrientation original MostLikePlane, with respect to the 3D image axes (x across, y down, z out of plane).
     *                        If null, the orientation is computed from the DICOM header (if available).
     * @param slicesReversed  true if the slice order should be reversed in the output image.
     * @param interpolationType
     *                        the interpolation type to use in the resampling - see InterpolationType.
     * @param subSampleType   the subsample type to use - see SubSampleType.
     * @param lowMemory       true if the resample must be done low-memory overwriting the input image.
     *
     * @throws InvalidArgumentException if the number of dimension in resampleSize array is not
     *                                  the same as the number of dimensions in the input image, or if any
     *                                  of the resampleSize are <= 0, or the pixel sizes are <=0.
     */
    ImageResampleWorker(final MultiSliceImage image,
                        final String outputFileName,
                        final int[][] cropDims,
                        final int[] resampleSize,
                        final float[] pixelSize,
                        final int[] padDims,
                        final MostLikePlane newOrientation,
                        final MostLikePlane origOrientation,
                        final boolean slicesReversed,
                        final InterpolationType interpolationType,
                        final SubSampleType subSampleType,
                        final boolean lowMemory)
            throws InvalidArgumentException
    {
        this(image,
                outputFileName,
                cropDims,
                resampleSize,
                pixelSize,
                padDims,
                newOrientation,
                origOrientation,
                slicesReversed,
                interpolationType,
                subSampleType,
                lowMemory,
                null,
                null,
                true);
    }

    /**
     * Constructs a worker to resample the image, storing the generated image back where it came from.
     * The crop and re-sample operations may both be specified, in the order crop, resample.
     * <p>
     * A progress dialog is shown when the <code>execute()</code> method is called on the worker.
     *
     * @param image           the input MultiSliceImage.
     * @param cropDims        image dimensions to crop the input image to if required.
     *                        If null, no crop operation is performed.
     * @param resampleSize    size to resample image dimensions to, if required.
     *                        If null, no resampling is carried out.
     * @param pixelSize       pixel size to resample the image to, if required.
     *                        If both resampleSize and pixelSize are both specified, the resampleSize is used.
     *                        If both are null, no resampling is carried out.
     * @param padDims         image dimensions to pad the input image to if required.
     *                        If null, no pad operation is performed.
     * @param newOrientation  the new orientation for the image.
     * @param origOrientation original MostLikePlane, with respect to the 3D image axes (x across, y down, z out of plane).
     *                        If null, the orientation is computed from the DICOM header (if available).
     * @param slicesReversed  true if the slice order should be reversed in the output image.
     * @param interpolationType
     *                        the interpolation type to use in the resampling - see InterpolationType.
     * @param subSampleType   the subsample type to use - see SubSampleType.
     * @param parent          the parent component - may not be null.
     * @param imageHolder     the store for the resampled image.
     * @param showOutputDialog true if the resampled image should also be written to a file chosen by the user.
     *
     * @throws InvalidArgumentException if the number of dimension in cropDims or resampleSize arrays is not
     *                                  the same as the number of dimensions in the input image, or if any
     *                                  of the resampleSize are <= 0, or the pixel sizes are <=0.
     */
    ImageResampleWorker(final MultiSliceImage image,
                        final int[][] cropDims,
                        final int[] resampleSize,
                        final float[] pixelSize,
                        final int[] padDims,
                        final MostLikePlane newOrientation,
                        final MostLikePlane origOrientation,
                        final boolean slicesReversed,
                        final InterpolationType interpolationType,
                        final SubSampleType subSampleType,
                        final WorkerHost parent,
                        final AppContext imageHolder,
                        final boolean showOutputDialog)
            throws InvalidArgumentException
    {
        this(image,
                null,
                cropDims,
                resampleSize,
                pixelSize,
                padDims,
                newOrientation,
                origOrientation,
                slicesReversed,
                interpolationType,
                subSampleType,
                false,
                parent,
                imageHolder,
                showOutputDialog);
    }

    /**
     * Constructs a worker to resample the image, saving the resulting file if imageHolder is null.
     * <p>
     * A progress dialog is shown when the <code>execute()</code> method is called on the worker,
     * if a parent is given.
     *
     * @param image            the input MultiSliceImage.
     * @param outputFileName   the name of the output (resampled) image file.
     * @param cropDims         image dimensions to crop the input image to if required.
     *                         If null, no crop operation is performed.
     * @param resampleDims     dimensions to resample to, if required.
     *                         If null, no resampling is carried out.
     * @param pixelSizes       pixel sizes to resample to, if required.
     *                         If both resampleDim and pixelSize are both specified, the resampleDims are used.
     *                         If both are null, no resampling is carried out.
     * @param padDims          image dimensions to pad the input image to if required.
     * @param newOrientation   the new orientation for the image.
     * @param origOrientation  original MostLikePlane, with respect to the 3D image axes (x across, y down, z out of plane).
     *                         If null, the orientation is computed from the DICOM header (if available).
     * @param slicesReversed   true if the slice order should be reversed in the output image.
     * @param resamplType      the interpolation type to use in the resample - see InterpolationType.
     * @param subSampleType    the subsample type to use - see SubSampleType.
     * @param showOutputDialog true if the output image should be written to a file; if no output file name is
     *                         given, a save dialog is shown to choose one.
     * @param parent           the parent component.  If null, no progress bar is shown.
     * @param imageHolder      the store for the resampled image.  If null, the output image is saved.
     * @param lowMemory        true if the resample should be done low-memory
     *
     * @throws InvalidArgumentException if the number of dimensions in resampleDims and cropDims arrays is not
     *                                  the same as the number of dimensions in the input image, or if any
     *                                  of the resample dimensions are <= 0, or the pixel sizes are <=0.
     *                                  or if there is a problem with the dimensions.
     */
    ImageResampleWorker(final MultiSliceImage image,
                        final String outputFileName,
                        final int[][] cropDims,
                        final int[] resampleDims,
                        final float[] pixelSizes,
                        final int[] padDims,
                        final MostLikePlane newOrientation,
                        final MostLikePlane origOrientation,
                        final boolean slicesReversed,
                        final InterpolationType resamplType,
                        final SubSampleType subSampleType,
                        final boolean lowMemory,
                        final WorkerHost parent,
                        final AppContext imageHolder,
                        final boolean showOutputDialog)
            throws InvalidArgumentException
    {
        super(parent);

        // Reject a worker with nothing to do. Note that the default constructors can still reach
        // the clone-and-write path if newOrientation is the only non-null setting and reorient is
        // skipped.
        if ((cropDims == null) && (resampleDims == null) && (pixelSizes == null) &&
              (padDims == null) && (newOrientation == null))
            throw new InvalidArgumentException("no resampling operations have been specified");

        try
        {
            if (cropDims != null)
            {
                if (image.getNDim() != cropDims.length)
                    throw new InvalidArgumentException("invalid number of crop dimensions for this " +
                            image.getNDim() + "-dimensional input image");
                int[] dims = image.getDims();
                for (int i = 0; i < cropDims.length; i++)
                {
                    // Crop limits are inclusive and zero-based: 0 <= low <= high < dims[i]. High
                    // equal to dims[i] is rejected here, as it lies one past the last index.
                    if (cropDims[i][0] < 0)
                        throw new InvalidArgumentException("invalid low crop dimension " + i + " (" + cropDims[i][0] + ")");
                    if (cropDims[i][1] >= dims[i])
                        throw new InvalidArgumentException("invalid high crop dimension " + i + " (" + cropDims[i][1] + ")");
                    if (cropDims[i][0] > cropDims[i][1])
                        throw new InvalidArgumentException("invalid crop dimensions for dimension " + i +
                                " (" + cropDims[i][0] + ":" + cropDims[i][1] + ")");
                }
            }

            if (resampleDims != null)
            {
                if (image.getNDim() != resampleDims.length)
                    throw new InvalidArgumentException("invalid number of dimensions (" + resampleDims.length +
                            ") for this " + image.getNDim() + "-dimensional input image");
                for (int i = 0; i < resampleDims.length; i++)
                    if (resampleDims[i] <= 0)
                        throw new InvalidArgumentException("invalid dimension " + i + " (" + resampleDims[i] + ")");
            }
            if (pixelSizes != null)
            {
                if (image.getNDim() != pixelSizes.length)
                    throw new InvalidArgumentException("invalid number of pixel sizes for this " + image.getNDim() +
                            "-dimensional input image");
                for (int i = 0; i < pixelSizes.length; i++)
                    if (pixelSizes[i] <= 0.0f)
                        throw new InvalidArgumentException("invalid pixel size " + i + " (" + pixelSizes[i] + ")");
            }

            if (padDims != null)
            {
                if (image.getNDim() != padDims.length)
                    throw new InvalidArgumentException("invalid number of pad dimensions for this " + image.getNDim() +
                            "-dimensional input image");
                for (int i = 0; i < padDims.length; i++)
                    if (padDims[i] < 1)
                        throw new InvalidArgumentException("invalid pad dimension " + i + " (" + padDims[i] + ")");
            }
        }
        catch (InvalidImageException e)
        {
            // Reading dimensions can fail on a bad image; that failure is reported as an argument
            // error so callers handle only one exception type.
            throw new InvalidArgumentException(e.getMessage(), e);
        }

        MostLikePlane origOrientationInt = origOrientation;
        // An original orientation is needed only for reorienting; if none is given, it is derived
        // from the patient orientation in the header, and construction fails if the header has
        // none.
        if (newOrientation != null && origOrientation == null)
        {
            // we might be able to find the orientation from the image header
            float[][] orientation = image.getImageOrientationPatient();
            if (orientation == null)
                throw new InvalidArgumentException("cannot determine orientation of image - please set manually");
            origOrientationInt = MostLikePlane.getPlane(orientation);
        }

        this.image = image;
        this.cropDims = cropDims;
        this.resampleDims = resampleDims;
        this.pixelSizes = pixelSizes;
        this.padDims = padDims;
        this.newOrientation = newOrientation;
        this.originalOrientation = origOrientationInt;
        this.slicesReversed = slicesReversed;
        this.interpolationType = resamplType;
        this.subSampleType = subSampleType;
        this.lowMemory = lowMemory;
        this.parent = parent;
        this.imageHolder = imageHolder;
        // Output is written to a file whenever there is no holder to receive the image, even if no
        // dialog was asked for. With both null, outputFileName must be non-null or the later write
        // has no file name to use.
        this.writeOutput = showOutputDialog || imageHolder == null;

        String resultFileName;
        // The save dialog opens here, in the constructor, so cancelling it stops the worker before
        // any work is queued. The caller must therefore construct the worker on the event
        // dispatching thread.
        if (showOutputDialog && (outputFileName == null))
        {
            ImageFileChooser.SaveChooser saveChooser = new ImageFileChooser.SaveChooser(image.getClass(), null);

            if (saveChooser.showDialog(parent) != JFileChooser.APPROVE_OPTION)
                throw new InvalidArgumentException("resampling cancelled");

            File outputFile = saveChooser.getSelectedFile();
            if (outputFile == null)
                throw new InvalidArgumentException("no output image specified");
            resultFileName = outputFile.toString();
        }
        else
            resultFileName = outputFileName;

        this.outputFileName = resultFileName;

        // check that the destination file doesn't already exist
        if (image instanceof UNCImage && this.outputFileName != null)
        {
            File destFile = new File(this.outputFileName);
            if (destFile.exists())
                throw new InvalidArgumentException("output image " + this.outputFileName + " already exists and cannot be overwritten");
        }
    } // constructor


    // this method is executed in a background thread
    @Override
    public ExitCode doInBackground()
    {
        // Lowered below the default priority of 5 so the long-running crop, resample, pad and
        // reorient steps leave the event dispatching thread responsive.
        Thread.currentThread().setPriority(4);

        try // to resample the image
        {
            // A progress monitor is created only when there is a parent to own the dialog. Each
            // stage closes the previous monitor and opens a new one, so only one dialog is shown
            // at a time.
            if (parent != null)
            {
                this.monitor = new ProgressMonitor(this.parent,
                        "Cropping image",
                        "Cropping ...",
                        0,
                        1);
            }

            if (this.cropDims != null)
            {  // crop the image first
                // setSuggestedFileName below reads from the image field, which still refers to the
                // uncropped input at this point, so the output keeps the input's suggested name
                // for the audit trail.
                this.resultImage = image.crop(this.cropDims, this, this.lowMemory);
                this.resultImage.setSuggestedFileName(image.getSuggestedFileName());

                try
                {
                    this.image.close();
                }
                catch (IOException e)
                {
                    ; // do nothing
                }

                // From here on the cropped image is the input to every later step, so the order is
                // always crop, resample, pad, reorient. The previous image is closed first because
                // with lowMemory the steps may overwrite it, and an unclosed image would keep its
                // resources.
                this.image = this.resultImage;
            }

            if (parent != null)
            {
                this.monitor.close();
                this.monitor = new ProgressMonitor(this.parent,
                        "Resampling image",
                        "Resampling ...",
                        0,
                        1);
            }

            if ((this.resampleDims != null) || (this.pixelSizes != null))
            {
                try
                {
                    // resampleDims takes precedence over pixelSizes when both are given; the audit
                    // info still records both.
                    if (this.resampleDims != null)
                        this.resultImage = this.image.reSample(this.resampleDims,
                                this.interpolationType,
                                this.subSampleType,
                                this, this.lowMemory);
                    else if (this.pixelSizes != null)
                        this.resultImage = this.image.reSample(this.pixelSizes,
                                this.interpolationType,
                                this.subSampleType,
                                this, this.lowMemory);

                    try
                    {
                        this.image.close();
                    }
                    catch (IOException e)
                    {
                        ; // do nothing
                    }

                    this.image = this.resultImage;
                }
                catch (InvalidImageException e)
                {
                    this.errorMessage = e.getMessage();
                    return ExitCode.INVALID_IMAGE_ERROR;
                }
            }


            if (parent != null)
            {
                this.monitor.close();
                this.monitor = new ProgressMonitor(this.parent,
                        "Padding image",
                        "Padding ...",
                        0,
                        1);
            }

            if (this.padDims != null)
            {
                try
                {  // pad the image next
                    this.resultImage = this.image.pad(this.padDims, this, this.lowMemory);
                    this.resultImage.setSuggestedFileName(image.getSuggestedFileName());

                    try
                    {
                        this.image.close();
                    }
                    catch (IOException e)
                    {
                        ; // do nothing
                    }

                    this.image = this.resultImage;
                }
                catch (InvalidImageException e)
                {
                    this.errorMessage = e.getMessage();
                    return ExitCode.INVALID_IMAGE_ERROR;
                }
            }


            if (this.parent != null)
            {
                this.monitor.close();
                this.monitor = new ProgressMonitor(this.parent,
                        "Reorienting image",
                        "Reorienting ...",
                        0,
                        1);
            }

            if (this.newOrientation != null)
            {   // we have to reorient
                try
                {
                    this.resultImage = this.image.reorient(this.newOrientation,
                            this.originalOrientation,
                            this.slicesReversed,
                            this,
                            this.lowMemory);
                    this.resultImage.setSuggestedFileName(image.getSuggestedFileName());

                    try
                    {
                        this.image.close();
                    }
                    catch (IOException e)
                    {
                        ; // do nothing
                    }

                    this.image = this.resultImage;
                }
                catch (InvalidImageException e)
                {
                    this.errorMessage = e.getMessage();
                    return ExitCode.INVALID_IMAGE_ERROR;
                }
                catch (Exception e)
                {
                    this.errorMessage = e.getMessage();
                    return ExitCode.NON_SPECIFIC_ERROR;
                }
            }

            // resultImage stays null only when no step ran; the constructor accepts that case
            // because a non-null newOrientation with reorient skipped is impossible, so this path
            // is reached only if all operation arguments were null at run time. The clone keeps
            // audit info and statistics on a separate object before the input is closed.
            if (this.resultImage == null)
            {   // no operation was done on the image - just clone the image for audit info, stats etc.
                try
                {
                    this.resultImage = (MultiSliceImage)this.image.clone();
                }
                catch (CloneNotSupportedException e)
                {   // should never happen
                    throw new MultiSliceImageException(e.getMessage());
                }
                finally
                {
                    try
                    {
                        this.image.close();
                    }
                    catch (IOException e)
                    {
                        ;// do nothing
                    }
                }
            }

            // add some audit info
            this.resultImage.appendAuditInfo("Vendor", "Example_Imaging_Corp");
            this.resultImage.appendAuditInfo("Class that created this image", this.getClass().getName());
            this.resultImage.appendAuditInfo("Build version", Build.getVersion());
            if (this.cropDims != null)
            {
                StringBuilder cropSizeStr = new StringBuilder();
                for (int i = 0; i < this.cropDims.length; i++)
                {
                    // The crop limits are stored zero-based but recorded one-based in the audit
                    // info, so a crop of [0][9] is written as "1:10".
                    cropSizeStr.append(Integer.toString(this.cropDims[i][0] + 1) +
                            ":" + Integer.toString(this.cropDims[i][1] + 1));
                    if (i < this.cropDims.length - 1)
                        cropSizeStr.append(",");
                }
                this.resultImage.appendAuditInfo("Crop dimensions", cropSizeStr.toString());
            }
            if ((this.resampleDims != null) || (this.pixelSizes != null))
            {
                StringBuilder stringBuilder = new StringBuilder();
                if (this.resampleDims != null)
                {
                    for (int i = 0; i < this.resampleDims.length; i++)
                    {
                        stringBuilder.append(this.resampleDims[i]);
                        if (i < this.resampleDims.length - 1)
                            stringBuilder.append(",");
                    }
                    this.resultImage.appendAuditInfo("Resampled image dimensions", stringBuilder.toString());
                }

                if (this.pixelSizes != null)
                {
                    stringBuilder.setLength(0);
                    for (int i = 0; i < this.pixelSizes.length; i++)
                    {
                        stringBuilder.append(this.pixelSizes[i]);
                        if (i < this.pixelSizes.length - 1)
                            stringBuilder.append(",");
                    }
                    this.resultImage.appendAuditInfo("Resampled pixel sizes", stringBuilder.toString());
                }

                this.resultImage.appendAuditInfo("Interpolation type", this.interpolationType.toString());
                this.resultImage.appendAuditInfo("Sub-sample type", this.subSampleType.toString());
            }

            if (this.originalOrientation != null)
                this.resultImage.appendAuditInfo("Original orientation", this.originalOrientation.toString());
            if (this.newOrientation != null)
            {
                this.resultImage.appendAuditInfo("New orientation", this.newOrientation.toString());
                this.resultImage.appendAuditInfo("Slices are reversed", Boolean.toString(this.slicesReversed));
            }

            String sourceFileName = "<unknown>";
            if (this.resultImage.getSuggestedFileName() != null)
                sourceFileName = this.resultImage.getSuggestedFileName();
            this.resultImage.appendAuditInfo("Input image", sourceFileName);

            // phys max and min for histogram and display
            try
            {
                Histogram histogram = Histogram.getInstance(this.resultImage);
                double minPhys = histogram.getHistoMin();
                double maxPhys = histogram.getHistoMax();
                // The histogram limits are cast to int for setMinMax only when both fit in the int
                // range; otherwise the existing min and max are left unchanged rather than wrapped
                // by the cast. For example, a histogram maximum of 3.0e9 skips the call.
                if ((minPhys >= (double)Integer.MIN_VALUE) && (maxPhys <= (double)Integer.MAX_VALUE))
                    this.resultImage.setMinMax((int)minPhys, (int)maxPhys);
            }
            catch (Exception e)
            {
                // If the histogram cannot be computed, the range is set to 0,0 so that the result
                // still has a defined minimum and maximum.
                this.resultImage.setMinMax(0, 0);
            }

            // write out the resampled image
            if (this.isCancelled() || (this.resultImage == null))
                return ExitCode.NORMAL;

            if (this.writeOutput)
            {
                try
                {
                    try
                    {
                        this.resultImage.write(this.outputFileName);
                    }
                    catch (MultiSliceImageException e)
                    {
                        this.errorMessage = e.getMessage();
                        return ExitCode.IMAGE_CREATE_ERROR;
                    }
                    catch (IOException e)
                    {
                        this.errorMessage = e.getMessage();
                        return ExitCode.IO_ERROR;
                    }
                }
                finally
                {
                    // The result image is always closed after writing, whether or not the write
                    // succeeded, because in this branch no holder keeps a reference to it.
                    try
                    {
                        this.resultImage.close();
                    }
                    catch (InvalidImageException e)
                    {
                        ;
                    }
                    catch (IOException e)
                    {
                        ;
                    }
                }
            }
            else
            {   // just save the resampled image
                this.resultImage.setSuggestedFileName("Output_From_Resample");
                // The result is loaded only if the holder agreed to release its current image; if
                // unloadImage returns false, the result is discarded silently.
                if (this.imageHolder.unloadImage())
                    this.imageHolder.loadImage(this.resultImage);
            }
        } // try
        catch (InvalidImageException e)
        {
            this.errorMessage = e.getMessage();
            return ExitCode.INVALID_IMAGE_ERROR;
        }
        catch (CancelledException e)
        {
            // The cancelled state is recorded on the worker so that isCancelled() and done() both
            // reflect the user's cancellation.
            this.cancel(false);
            return ExitCode.CANCELLED_BY_USER;
        }
        catch (OutOfMemoryError e)
        {
            this.errorMessage = "not enough memory";
            return ExitCode.OUT_OF_MEMORY;
        }
        catch (Throwable e)
        {
            this.errorMessage = e.getMessage();
            return ExitCode.NON_SPECIFIC_ERROR;
        }

        return ExitCode.NORMAL;
    } // doInBackground()


    // this method is executed in the event dispatching thread
    @Override
    public void done()
    {
        // The worker is removed from the host before super.done() so the host no longer lists it
        // as running while the completion handling runs.
        if (this.parent != null)
        {
            this.parent.removeActionWorker(this);
            this.parent.showStatus("resampling done");
        }

        super.done();

        // Errors are shown only when a parent exists; without one, the caller must read
        // errorMessage itself.
        if ((this.errorMessage != null) && (this.parent != null))
        {
            this.parent.showStatus(this.errorMessage);
            this.parent.showError(this.errorMessage);
        }
    } // done

} // class ImageResampleWorker
