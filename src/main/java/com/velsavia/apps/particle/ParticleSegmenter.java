package com.velsavia.apps.particle;

import com.velsavia.display.AppContext;
import com.velsavia.display.LoadedImage;
import com.velsavia.display.SegmentationException;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.CancelledException;
import com.velsavia.util.Incrementer;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.io.File;
import java.io.IOException;

import javax.swing.ProgressMonitor;

/**
 * An object that segments an image according to the information contained
 * in a ParticleSegmentation object.
 */
public class ParticleSegmenter extends MonitorWorker
{
    /**
     * The user interface.
     */
    private final ParticleFrame owner;

    /**
     * The image holder.
     */
    private final AppContext imageHolder;

    /**
     * The parameters to use for particle analysis.
     */
    private final ParticleSegmentation params;

    /**
     * Whether to commit the segmentation to the loaded image when finished.
     */
    private final boolean releaseInput;

    /**
     * The loaded image, if one has been loaded.
     */
    private final LoadedImage loadedImage;

    /**
     * The output image.
     */
    private final MultiSliceImage outputImage;

    /**
     * The slices we're segmenting.
     */
    private final Object[] slices;

    /**
     * The previous segmentation parameters used.
     */
    private final ParticleSegmentation previousParams;

    /**
     * The verbose flag.
     */
    private final boolean verbose;

    /**
     * Constructor which takes a set of input and output parameters, including an image.
     *
     * @param params     the input parameters to use for segmentation.
     * @param image      the input image to segment.
     * @param outputFile the output file name, or null.
     * @param verbose    whether the process will produce verbose text output.
     */
    ParticleSegmenter(final ParticleSegmentation params,
                      final MultiSliceImage image,
                      final String outputFile,
                      final boolean verbose) throws InvalidArgumentException
    {
        // Delegates with no owner, so no progress monitor is created and no busy cursors are set;
        // the output is written to the output image rather than to a loaded image.
        this(null, params, image, outputFile, verbose);
    }

    /**
     * Constructor which takes a set of input and output parameters, including an image.
     *
     * @param owner  the owner of the ParticleSegmenter - may be null. If not null, its busyCursors() method will be called.
     * @param params the input parameters to use for segmentation.
     * @param image  the input image to segment.
     */
    ParticleSegmenter(final ParticleFrame owner,
                      final ParticleSegmentation params,
                      final MultiSliceImage image) throws InvalidArgumentException
    {
        // Without an output file the output image is created from the owner and the input image,
        // and verbose output is off.
        this(owner, params, image, null, false);
    }

    /**
     * Constructor which takes a set of particle input and output parameters, including an image holder.
     *
     * @param owner          The frame which is responsible for this ParticleAnalysis object. If non-null the
     *                       owner's busyCursors() method will be called while the object is working.
     * @param image          the image to work on, with image holder.
     * @param params         the input parameters for particle analysis.
     * @param previousParams the previous parameters used for particle analysis of this image, if available, or null otherwise.
     * @param releaseInput   if true, the segmentation will be committed when finished.
     */
    public ParticleSegmenter(final ParticleFrame owner,
                             final AppContext image,
                             final ParticleSegmentation params,
                             final ParticleSegmentation previousParams,
                             final boolean releaseInput) throws InvalidArgumentException
    {
        super(owner);

        this.owner = owner;
        this.imageHolder = image;
        this.params = params;
        this.previousParams = previousParams;
        this.releaseInput = releaseInput;

        // The loaded image supplies both the slices and the pixel type; without one there is
        // nothing to segment, so construction fails at once.
        this.loadedImage = (LoadedImage) this.imageHolder.getLoadedImage();
        if (loadedImage == null)
            throw new InvalidArgumentException("no image is loaded");

        // get all the slices we need
        try
        {
            // With singleSlice null every slice from 0 to sliceCount-1 is read; otherwise the
            // slices array holds just one entry, and segment() indexes it from 0.
            if (this.params.singleSlice == null)
            {
                // segmenting all slices
                this.slices = new Object[this.params.sliceCount];
                for (int i = 0; i < this.params.sliceCount; i++)
                    slices[i] = loadedImage.getSlice(i);
            }
            else
            {
                // segmenting only a single slice
                this.slices = new Object[1];
                // Index 0 of slices corresponds to image slice singleSlice, so results from
                // segment() must be mapped back through singleSlice.
                slices[0] = loadedImage.getSlice(this.params.singleSlice);
            }
        }
        catch (InvalidImageException e)
        {
            throw new InvalidArgumentException(e.getMessage());
        }
        catch (OutOfMemoryError e)
        {
            // An OutOfMemoryError while reading slices is turned into an argument error, so the
            // caller sees a failed construction and not an Error.
            throw new InvalidArgumentException(e.getMessage());
        }

        // In the image-holder path no output image is made; doInBackground() then takes the pixel
        // type from the loaded image and writes masks back into it.
        this.outputImage = null;
        this.verbose = false;
    }

    /**
     * Constructor which takes a set of particle analysis parameters, outputfile and an image.
     *
     * @param owner      the owner of the ParticleSegmenter - may be null. If not null, its busyCursors() method will be called.
     * @param params     the input parameter to use for segmentation.
     * @param image      the input image to segment - it is closed once its slices have been read.
     * @param outputFile the output file name, or null.
     * @param verbose    whether the process will produce verbose text output.
     */
    ParticleSegmenter(final ParticleFrame owner,
                      final ParticleSegmentation params,
                      final MultiSliceImage image,
                      final String outputFile,
                      final boolean verbose) throws InvalidArgumentException
    {
        // This path never has an image holder or loaded image, so doInBackground() always writes
        // into outputImage.
        super(owner);

        this.owner = owner;
        this.params = params;
        this.imageHolder = null;
        this.loadedImage = null;
        this.previousParams = null;
        this.verbose = verbose;
        // Fixed to true here; it only affects the image-holder path in doInBackground(), so it has
        // no effect in this path.
        this.releaseInput = true;

        if (image == null)
            throw new InvalidArgumentException("no input image");

        try
        {
            // The output image is created before the input slices are read and before the input is
            // closed, because it is built from the still-open input.
            if (outputFile != null)
                this.outputImage = MultiSliceImage.getInstance(image, image.getClass(), new File(outputFile));
            else
                this.outputImage = MultiSliceImage.getInstance(owner, image);
        }
        catch (InvalidImageException e)
        {
            throw new InvalidArgumentException(e.getMessage());
        }
        catch (IOException e)
        {
            throw new InvalidArgumentException(e.getMessage());
        }

        // append audit information to output image
        outputImage.appendAuditInfo("Vendor", "Acme_Imaging_Co");
        outputImage.appendAuditInfo("Class that created this image",
                this.getClass().getName());
        outputImage.appendAuditInfo("Build version", com.velsavia.util.Build.getVersion());
        outputImage.appendAuditInfo("Segmentation parameters", this.params.toString());
        // Used when the input has no suggested file name, so the audit entry is never null.
        String inputImageFileName = "<unknown>";
        if (image.getSuggestedFileName() != null)
            inputImageFileName = image.getSuggestedFileName();
        outputImage.appendAuditInfo("Input image", inputImageFileName);

        // get all the slices we need
        this.slices = new Object[this.params.sliceCount];
        try
        {
            // All sliceCount slices are read even if params.singleSlice is set, and the input is
            // closed afterwards, so later code must use only the slices array.
            for (int i = 0; i < this.params.sliceCount; i++)
                slices[i] = image.getSlice(i);
            // The input is closed only after every slice has been read; if any read fails, close()
            // is skipped.
            image.close();
        }
        catch (InvalidImageException e)
        {
            e.printStackTrace();
            throw new InvalidArgumentException(e.getMessage());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new InvalidArgumentException(e.getMessage());
        }
    }


    /**
     * Do some work in the background.
     *
     * @return an ExitCode object indicating the status on exit.
     */
    @Override
    public ExitCode doInBackground()
    {
        // Runs just below normal priority, so the GUI thread stays responsive during long
        // segmentations.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);

        ParticleSlice[] particleSlices = null;
        PixelDataType pixelType = null;

        try
        {
            // Pixel type comes from whichever image exists; exactly one of loadedImage and
            // outputImage is set by each constructor.
            if (this.loadedImage != null)
            {
                pixelType = this.loadedImage.getPixelDataType();
            }
            else
            {
                pixelType = outputImage.getPixelDataType();
            }

            if (owner != null)
                owner.busyCursors();

            if (this.imageHolder != null)
            {
                // set the image holder into busy cursor mode
                this.imageHolder.busyCursors();

                // make sure that all the to-be-segmented slices are displayed
                if (this.params.singleSlice == null)
                {
                    // segmenting all slices
                    for (int i = 0; i < this.params.sliceCount; i++)
                        this.loadedImage.displaySlice(i);
                }
                else
                {
                    // segmenting only a single slice
                    this.loadedImage.displaySlice(this.params.singleSlice);
                }

                // refresh the display
                this.imageHolder.refreshDisplay();
            }

            // With a GUI holder the result is stored on the owner so that segment() can reuse it
            // on a later run when the parameters are unchanged.
            try
            {
                // segment the slices to get a ParticleSlice for each
                if (imageHolder != null && owner != null)
                    owner.particleSlices = this.segment(pixelType, params.complexMode);
                else
                    particleSlices = this.segment(pixelType, params.complexMode);
            }
            catch (InvalidArgumentException e)
            {
                this.errorMessage = "couldn't segment image: " + e.getMessage();
                // Segmentation argument errors are reported through errorMessage, which done()
                // shows to the user.
                return ExitCode.NON_SPECIFIC_ERROR;
            }

            if (this.imageHolder != null && owner != null)
            {
                // now we've got all the segmentation in the owner object - tell the loaded image to use them.
                if (owner.particleSlices != null)
                {
                    // Index i of owner.particleSlices matches image slice i when all slices are
                    // segmented; when one slice is segmented, index 0 matches singleSlice.
                    try
                    {
                        // apply each ParticleSlice object to the loadedImage
                        if (this.params.singleSlice == null)
                        {
                            // apply the mask to all the slices
                            for (int i = 0; i < this.params.sliceCount; i++)
                                if (owner.particleSlices[i] != null)
                                    loadedImage.setSegmentation(i, owner.particleSlices[i].getMask());
                        }
                        else
                        {
                            // apply the mask to a single slice
                            if (owner.particleSlices[0] != null)
                                loadedImage.setSegmentation(this.params.singleSlice, owner.particleSlices[0].getMask());
                        }
                    }
                    catch (SegmentationException e)
                    {
                        this.errorMessage = "couldn't segment image: " + e.getMessage();
                        return ExitCode.INVALID_IMAGE_ERROR;
                    }

                    // Committing iterates over all sliceCount slices even in single-slice mode;
                    // clearing owner.particleSlices afterwards stops a committed result from being
                    // reused by segment().
                    if (this.releaseInput)
                    {
                        for (int i = 0; i < this.params.sliceCount; i++)
                            loadedImage.commitSegmentation(i);
                        if (owner != null)
                            owner.particleSlices = null;
                    }
                }
                else
                {
                    // no segmentation was done, so redisplay all the slices
                    if (this.params.singleSlice == null)
                    {
                        // segmenting all slices
                        for (int i = 0; i < this.params.sliceCount; i++)
                            this.loadedImage.displaySlice(i);
                    }
                    else
                    {
                        // segmenting only a single slice
                        this.loadedImage.displaySlice(this.params.singleSlice);
                    }
                }
            }
            else
            {
                // apply the parameters to the output image
                int minPixel = Integer.MAX_VALUE;
                // The sentinels stay unchanged if no slice was written back, and then setMinMax is
                // skipped.
                int maxPixel = Integer.MIN_VALUE;
                for (int i = 0; i < this.params.sliceCount; i++)
                {
                    try
                    {
                        // particleSlices is null when the owner holds the result or when segment()
                        // returned null after a cancellation; slices with a null entry are left
                        // untouched.
                        int k = this.params.singleSlice == null ? i : (i == this.params.singleSlice ? 0 : -1);
                        if (outputImage != null && particleSlices != null && k >= 0 && particleSlices[k] != null)
                        {
                            Object slice = this.outputImage.getSlice(i);
                            // writeBack changes the slice array obtained from the output image,
                            // and putSlice then stores it again.
                            particleSlices[k].writeBack(slice, pixelType);

                            // find new min and max pixel values
                            if (pixelType.equals(PixelDataType.BINARY))
                            {
                                // Binary output always spans exactly 0 to 1, so no scan is needed.
                                minPixel = 0;
                                maxPixel = 1;
                            }
                            else if (pixelType.equals(PixelDataType.UBYTE))
                            {
                                byte[] byteSlice = (byte[]) slice;
                                for (int j = 0; j < byteSlice.length; j++)
                                {
                                    // Masking with 0xFF reads unsigned bytes, so a stored -1
                                    // counts as 255.
                                    int p = byteSlice[j] & 0xFF;
                                    if (p < minPixel)
                                        minPixel = p;
                                    if (p > maxPixel)
                                        maxPixel = p;
                                }
                            }
                            else if (pixelType.equals(PixelDataType.BYTE))
                            {
                                byte[] byteSlice = (byte[]) slice;
                                for (int j = 0; j < byteSlice.length; j++)
                                {
                                    int p = byteSlice[j];
                                    if (p < minPixel)
                                        minPixel = p;
                                    if (p > maxPixel)
                                        maxPixel = p;
                                }
                            }
                            else if (pixelType.equals(PixelDataType.SHORT))
                            {
                                short[] shortSlice = (short[]) slice;
                                for (int j = 0; j < shortSlice.length; j++)
                                {
                                    int p = shortSlice[j];
                                    if (p < minPixel)
                                        minPixel = p;
                                    if (p > maxPixel)
                                        maxPixel = p;
                                }
                            }
                            else if (pixelType.equals(PixelDataType.USHORT))
                            {
                                short[] shortSlice = (short[]) slice;
                                for (int j = 0; j < shortSlice.length; j++)
                                {
                                    // Masking with 0xFFFF reads unsigned shorts, so a stored -1
                                    // counts as 65535.
                                    int p = shortSlice[j] & 0xFFFF;
                                    if (p < minPixel)
                                        minPixel = p;
                                    if (p > maxPixel)
                                        maxPixel = p;
                                }
                            }
                            else if (pixelType.equals(PixelDataType.INT))
                            {
                                int[] intSlice = (int[]) slice;
                                for (int j = 0; j < intSlice.length; j++)
                                {
                                    int p = intSlice[j];
                                    if (p < minPixel)
                                        minPixel = p;
                                    if (p > maxPixel)
                                        maxPixel = p;
                                }
                            }
                            this.outputImage.putSlice(slice, i);
                        }
                    }
                    catch (InvalidImageException e)
                    {
                        this.errorMessage = "couldn't apply to output image: " + e.getMessage();
                        return ExitCode.IMAGE_CREATE_ERROR;
                    }
                }
                // Both sentinels are checked, so an unscanned pixel type or an absence of written
                // slices leaves the stored range unchanged.
                if (minPixel != Integer.MAX_VALUE && maxPixel != Integer.MIN_VALUE)
                {
                    try
                    {
                        // A failure to record the range is ignored; the written pixels are already
                        // stored.
                        this.outputImage.setMinMax(minPixel, maxPixel);
                    }
                    catch (MultiSliceImageException e)
                    {
                        // don't worry about this exception
                    }
                }
            }

        }
        catch (InvalidImageException e)
        {
            this.errorMessage = e.getMessage();
            return ExitCode.IMAGE_CREATE_ERROR;
        }
        catch (CancelledException e)
        {
            return ExitCode.CANCELLED_BY_USER;
        }
        catch (OutOfMemoryError ex)
        {
            this.errorMessage = "not enough memory";
            return ExitCode.OUT_OF_MEMORY;
        }
        finally
        {
            // The output image is closed on every exit path, including errors and cancellation;
            // close failures are ignored so that the original exit code is kept.
            if (this.outputImage != null)
            {
                try
                {
                    this.outputImage.close();
                }
                catch (InvalidImageException e)
                {
                    // ignore the exception
                }
                catch (IOException e)
                {
                    // ignore the exception
                }
            }
        }

        // Recorded only on a normal finish, so the owner can compare the next run's parameters
        // against these.
        if (this.owner != null)
            owner.lastParams = params;

        return ExitCode.NORMAL;
    }


    /**
     * Deal with results in GUI thread when work has been done.
     */
    @Override
    public void done()
    {
        // This status message appears even after a failure; it is then replaced by the error
        // message below.
        if (this.owner != null)
            this.owner.showStatus("particle analysis complete");
        // The superclass completion runs before the cursors are restored and the errors are shown.
        super.done();

        if (this.imageHolder != null)
        {
            this.imageHolder.refreshDisplay();
            this.imageHolder.readyCursors();
        }
        if (owner != null)
            owner.readyCursors();
        if (this.errorMessage != null && this.owner != null)
        {
            this.owner.showStatus(this.errorMessage);
            this.owner.showError(this.errorMessage);
        }
    }


    /**
     * Finds the particles in the slices and segments them according to the user
     * settings.
     *
     * @param pdt the PixelDataType of the pixels in the slices.
     * @param incl the ComplexMode of the pixels.
     *
     * @return an array of ParticleSlice objects, one for each segmented slice, or null if the
     * operation was cancelled.
     *
     * @throws InvalidArgumentException if there was a problem with the input parameters
     * @throws CancelledException       if the user cancelled the operation.
     */
    ParticleSlice[] segment(final PixelDataType pdt,
                            final ComplexMode incl)
            throws InvalidArgumentException,
            CancelledException
    {
        // The owner's cached result is reused only when the parameters equal previousParams;
        // otherwise everything is recomputed.
        ParticleSlice[] particleSlices = null;

        if (this.owner != null)
            particleSlices = owner.particleSlices;

        // see whether we need to generate a new particleSlices array
        if (particleSlices == null ||
                !this.params.equals(this.previousParams))
        {
            {
                // The cache is cleared first, so a cancelled or failed run does not leave stale
                // slices behind as a valid result.
                if (this.owner != null)
                    this.owner.particleSlices = null;
                int segmentedSliceCount = 0;
                if (this.params.singleSlice == null)
                    segmentedSliceCount = this.params.sliceCount;
                else
                    segmentedSliceCount = 1;

                // create a ParticleSlice for each slice we're segmenting
                particleSlices = new ParticleSlice[segmentedSliceCount];

                // count the stages for the progress monitor
                int numStages = 1;
                // Stage budget: 1 stage for thresholding, plus one per slice to find holes, plus
                // either one per slice for 2D filling or 2 + one per slice for 3D. Example: 4
                // slices in 3D with only fillHoles gives 1 + 4 + 6 = 11.
                if (this.params.fillHoles)
                {
                    numStages += segmentedSliceCount;
                    numStages += this.params.threeD ? 2 + segmentedSliceCount : segmentedSliceCount;
                }
                if (this.params.edgeContactDelete ||
                        this.params.maxPixelsSelected ||
                        this.params.minPixelsSelected ||
                        this.params.largestSelected ||
                        this.params.smallestSelected)
                {
                    // For 3D this budget covers one stage per slice for masking, one per slice for
                    // linking in ParticleBlockSet, and one for each selected operation group.
                    numStages += segmentedSliceCount;
                    numStages += this.params.threeD ? 2 * segmentedSliceCount +
                            (this.params.edgeContactDelete ? 1 : 0) +
                            ((this.params.maxPixelsSelected || this.params.minPixelsSelected) ? 1 : 0) +
                            ((this.params.largestSelected || this.params.smallestSelected) ? 1 : 0)
                            : segmentedSliceCount;
                }

                Incrementer incr = new Incrementer(0);
                if (owner != null)
                    this.monitor = new ProgressMonitor(this.owner,
                            "Particle analysis",
                            "Finding particles ...",
                            incr.getValue(),
                            numStages);
                // Stage 0 covers thresholding; later steps advance the same counter, so the
                // reported stage is always the one about to run.
                this.checkCancelled("Stage " +
                        incr.getValue() +
                        "/" + numStages +
                        " (thresholding)", incr.getValue());
                incr.increment();

                if (this.verbose)
                    System.out.print("Particle: thresholding ...");
                for (int i = 0; i < segmentedSliceCount; i++)
                {
                    // Slice i of the slices array is thresholded into particleSlices[i]; in
                    // single-slice mode only the chosen slice is used.
                    particleSlices[i] = new ParticleSlice(this.slices[this.slices.length == segmentedSliceCount ? i : this.params.singleSlice],
                            pdt,
                            incl,
                            this.params.connectivity,
                            this.params.rowCount,
                            this.params.phase,
                            false);
                    if (this.verbose)
                        System.out.print(".");
                }
                if (this.verbose)
                    System.out.println(" done.");


                if (this.params.fillHoles)
                {
                    // now we have to find all the particles, so we're going to connect up the particles into connectors.
                    ParticleBlockConnector[] connectors = new ParticleBlockConnector[segmentedSliceCount];
                    if (this.verbose)
                        System.out.print("Particle: filling holes ...");
                    // Labels start at 1 and each slice's connector takes the next free range, so
                    // labels are unique across slices and can be merged in 3D without clashes.
                    int firstID = 1;
                    for (int i = 0; i < segmentedSliceCount; i++)
                    {
                        if (this.isCancelled())
                            return null;
                        this.checkCancelled("Stage " +
                                incr.getValue() +
                                "/" + numStages +
                                " (finding holes)", incr.getValue());
                        incr.increment();

                        // toggle mask before connecting particles
                        particleSlices[i].toggleMask();
                        connectors[i] = new ParticleBlockConnector(particleSlices[i],
                                this.params.connectivity,
                                this.params.rowCount,
                                firstID,
                                this);
                        // Advances past every label this connector may use, so the next slice's
                        // labels do not overlap.
                        firstID += connectors[i].getLabelCount();
                        // untoggle mask again after connecting particles, so we restore the particle slice that we started with
                        particleSlices[i].toggleMask();
                        if (this.verbose)
                            System.out.print(".");
                    }

                    if (this.verbose)
                        System.out.println(" done.");

                    // if 3D is selected, connect up the blocks
                    if (this.params.threeD)
                    {
                        // 3D is selected - so connect up blocks.
                        if (this.verbose)
                            System.out.print("Particle: connecting in 3D ...");
                        ParticleBlockSet blockSet = new ParticleBlockSet(connectors, this.params.connectivity,
                                this.params.rowCount, this, incr, numStages);

                        // This increment has no checkpoint of its own, so the stage number shown
                        // skips a value here.
                        incr.increment();

                        ParticleSegmenter.this.checkCancelled("Stage " +
                                incr.getValue() +
                                "/" + numStages +
                                " (finding holes)", incr.getValue());
                        incr.increment();

                        // In ParticleBlockSet, fillHoles removes background labels that touch an
                        // edge; what remains are the enclosed holes.
                        blockSet.fillHoles(this.params.connectivity,
                                this.params.rowCount,
                                this);

                        ParticleSegmenter.this.checkCancelled("Stage " +
                                incr.getValue() +
                                "/" + numStages +
                                " (filling holes)", incr.getValue());
                        incr.increment();

                        blockSet.applyToSlices(particleSlices, this.params.connectivity);

                        if (this.verbose)
                            System.out.println(" done.");
                    }
                    else
                    {
                        // 3D is not selected - so deal with blocks independently.
                        for (int i = 0; i < segmentedSliceCount; i++)
                        {
                            ParticleSegmenter.this.checkCancelled("Stage " +
                                    incr.getValue() +
                                    "/" + numStages +
                                    " (filling holes)", incr.getValue());
                            incr.increment();

                            // In 2D each slice removes its own edge-touching background regions,
                            // leaving holes that are confined to that slice.
                            connectors[i].removeContacts(this.params.connectivity,
                                    this.params.rowCount,
                                    this);
                            connectors[i].applyToSlice(particleSlices[i], this.params.connectivity);
                        }
                    }
                }

                if (this.params.edgeContactDelete ||
                        this.params.maxPixelsSelected ||
                        this.params.minPixelsSelected ||
                        this.params.largestSelected ||
                        this.params.smallestSelected)
                {
                    if (this.verbose)
                        System.out.print("Particle: connecting ...");
                    ParticleBlockConnector[] connectors = new ParticleBlockConnector[segmentedSliceCount];
                    // A fresh numbering from 1 is used; these connectors label the particles
                    // themselves, not the inverted mask used for hole filling.
                    int firstID = 1;
                    for (int i = 0; i < segmentedSliceCount; i++)
                    {
                        if (this.isCancelled())
                            return null;
                        this.checkCancelled("Stage " +
                                incr.getValue() +
                                "/" + numStages +
                                " (connecting)", incr.getValue());
                        incr.increment();
                        connectors[i] = new ParticleBlockConnector(particleSlices[i],
                                this.params.connectivity,
                                this.params.rowCount,
                                firstID,
                                this);
                        firstID += connectors[i].getLabelCount();
                        if (this.verbose)
                            System.out.print(".");
                    }
                    if (this.verbose)
                        System.out.println(" done.");

                    // if 3D is selected, connect up the blocks
                    ParticleBlockSet blockSet = null;
                    if (this.params.threeD)
                    {
                        // 3D is selected - so connect up blocks.
                        blockSet = new ParticleBlockSet(connectors, this.params.connectivity,
                                this.params.rowCount, this, incr, numStages);

                        if (this.params.edgeContactDelete)
                        {
                            if (this.isCancelled())
                                return null;
                            this.checkCancelled("Stage " +
                                    incr.getValue() +
                                    "/" + numStages +
                                    " (finding edge contacts)", incr.getValue());
                            incr.increment();
                            // Here fillHoles removes particles that touch an edge, across the
                            // whole linked 3D set.
                            blockSet.fillHoles(this.params.connectivity,
                                    this.params.rowCount,
                                    this);
                        }
                        if (this.params.maxPixelsSelected)
                        {
                            this.checkCancelled("Stage " +
                                    incr.getValue() +
                                    "/" + numStages +
                                    " (sizing)", incr.getValue());
                            incr.increment();
                            // Both size limits are computed from minPixels; maxPixels is never
                            // read.
                            blockSet.removeLargerThan(this.params.minPixels + 1, this);
                        }
                        if (this.params.minPixelsSelected)
                        {
                            this.checkCancelled("Stage " +
                                    incr.getValue() +
                                    "/" + numStages +
                                    " (sizing)", incr.getValue());
                            incr.increment();
                            blockSet.removeSmallerThan(this.params.minPixels - 1, this);
                        }
                        if (this.params.largestSelected)
                        {
                            this.checkCancelled("Stage " +
                                    incr.getValue() +
                                    "/" + numStages +
                                    " (selecting largest)", incr.getValue());
                            // Unlike the other selection steps, this one does not advance the
                            // counter.
                            blockSet.keepLargest(this.params.selectionCount, this);
                        }
                        if (this.params.smallestSelected)
                        {
                            this.checkCancelled("Stage " +
                                    incr.getValue() +
                                    "/" + numStages +
                                    " (selecting smallest)", incr.getValue());
                            incr.increment();
                            blockSet.keepSmallest(this.params.selectionCount, this);
                        }

                        // apply the mask to each slice
                        for (int i = 0; i < segmentedSliceCount; i++)
                        {
                            if (this.isCancelled())
                                return null;
                            this.checkCancelled("Stage " +
                                    incr.getValue() + "/" + numStages +
                                    " (masking)", incr.getValue());
                            incr.increment();
                            // The mask is applied before the surviving blocks are written back, so
                            // that only the kept particles remain.
                            particleSlices[i].applyMask();
                        }
                        blockSet.applyToSlices(particleSlices, this.params.connectivity);
                        if (this.verbose)
                            System.out.println("Particle: number of particles=" + blockSet.getLabelCount());
                    }
                    else
                    {
                        // 3D is not selected - deal with particles independently.
                        for (int i = 0; i < segmentedSliceCount; i++)
                        {
                            this.checkCancelled("Stage " +
                                    incr.getValue() +
                                    "/" + numStages +
                                    " (editing)", incr.getValue());
                            incr.increment();

                            // The edit steps run in a fixed order: edge removal first, then the
                            // size limits, then largest and smallest selection, all on the same
                            // slice's labels.
                            if (params.edgeContactDelete)
                                connectors[i].removeContacts(this.params.connectivity,
                                        this.params.rowCount,
                                        this);
                            if (params.maxPixelsSelected)
                                connectors[i].removeLargerThan(this.params.minPixels + 1, this);
                            if (params.minPixelsSelected)
                                connectors[i].removeSmallerThan(this.params.minPixels - 1, this);
                            if (this.params.largestSelected)
                                connectors[i].keepLargest(this.params.selectionCount, this);
                            if (this.params.smallestSelected)
                                connectors[i].keepSmallest(this.params.selectionCount, this);
                            particleSlices[i].applyMask();
                            connectors[i].applyToSlice(particleSlices[i], this.params.connectivity);
                            if (this.verbose)
                                System.out.println("Particle: number of particles in slice " +
                                        Integer.toString(i + 1) +
                                        "=" + connectors[i].getLabelCount());
                        }
                    }
                }
            }
        }

        // Returns the owner's cached array unchanged when no recomputation was needed.
        return particleSlices;
    }
}
