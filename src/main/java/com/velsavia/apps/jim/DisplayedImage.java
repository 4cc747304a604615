package com.velsavia.apps.jim;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.display.SegmentationException;

import java.io.IOException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.InfoStorer;
import com.velsavia.util.InfoList;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MessageShower;

/**
 * The image shown in a viewer: a {@link com.velsavia.display.LoadedImage} copy of the image's description that reads
 * its pixels from the image it was made from, and remembers the row and column that the
 * orthogonal views cut through.
 */
final class DisplayedImage extends com.velsavia.display.LoadedImage
{
    /**
     * What shows the image's slices, or null.
     */
    private final DisplayedSlices viewer;

    /**
     * The row the orthogonal views cut through, or -1.
     */
    private int selectedRow = -1;

    /**
     * The column the orthogonal views cut through, or -1.
     */
    private int selectedColumn = -1;

    /**
     * The information list of the image it was made from, or null if that had none.
     */
    private final InfoList infoList;

    /**
     * The image it was made from, which holds the pixels (a LoadedImage copy holds none).
     */
    private final LoadableImage source;

    /**
     * Makes the displayed image from a loaded one.
     *
     * @param image      the image.
     * @param dispatcher where warnings go; may be null.
     * @param viewer     what shows its slices; may be null.
     * @throws InvalidImageException if the image is corrupt.
     * @throws CancelledException    if the load was cancelled.
     */
    DisplayedImage(final LoadableImage image, final MessageShower dispatcher, final DisplayedSlices viewer)
        throws InvalidImageException, CancelledException
    {
        // The superclass copies only the image's description; the pixels stay in the image, which
        // is why it is kept as the source.
        super(image, dispatcher);
        this.viewer = viewer;
        this.source = image;
        // Only images that store information carry a list; any other kind gives null here.
        this.infoList = image instanceof InfoStorer ? ((InfoStorer) image).getInfoList() : null;
    }

    /**
     * Gets the information list of the image.
     *
     * @return the information list, or null if the image had none.
     */
    InfoList getInfoList()
    {
        return this.infoList;
    }

    /**
     * Gets the class of the image it was made from, so that images made from this one (MPR's
     * output, for example) are written in its format.
     *
     * @return the class of the image it was made from.
     */
    @Override
    public Class getImageClass()
    {
        // Gives the source's class rather than this copy's, which is always DisplayedImage.
        return this.source.getClass();
    }

    /**
     * Tells whether the image it was made from has a valid pixel width and height (this copy puts
     * in 1 mm for a missing or zero one, and turns a negative one positive).
     *
     * @return true if both are set and positive.
     */
    boolean hasValidPixelSize()
    {
        try
        {
            // Asks the source, because this class's own getters put in 1 mm for an unset size and
            // so could never report one as missing.
            return this.source.getPixelXSize() > 0f && this.source.getPixelYSize() > 0f;
        }
        catch (ParameterNotSetException e)
        {
            // An unset width or height counts as invalid.
            return false;
        }
    }

    /**
     * Gets the pixels of a slice from the image it was made from.
     *
     * @param slice the slice.
     * @return the slice's pixels.
     * @throws InvalidImageException if they cannot be read.
     */
    @Override
    public Object getSlice(final int slice) throws InvalidImageException
    {
        return this.source.getSlice(slice);
    }

    /**
     * Gets all the pixels from the image it was made from.
     *
     * @param reorientRadiological true to turn them to the radiological convention.
     * @return all the pixels, slice after slice.
     * @throws InvalidImageException if they cannot be read.
     */
    @Override
    public Object getPix(final boolean reorientRadiological) throws InvalidImageException
    {
        return this.source.getPix(reorientRadiological);
    }

    /**
     * Closes the image it was made from (this copy holds no source images of its own).
     */
    @Override
    public void close()
    {
        try
        {
            // Close failures are ignored, so closing never throws.
            this.source.close();
        }
        catch (IOException | InvalidImageException e)
        {
            // the image is being put away: a source that cannot be closed is left as it is
        }
    }

    /**
     * Gets all the pixels; the image is in memory, so this cannot fail.
     *
     * @return all the pixels, slice after slice.
     */
    @Override
    public Object getPix()
    {
        try
        {
            // False means no reorientation to the radiological convention.
            return this.getPix(false);
        }
        catch (InvalidImageException e)
        {
            // Rethrown unchecked because this override declares no checked exception.
            throw new IllegalStateException("displayed image has no pixels: " + e.getMessage(), e);
        }
    }

    /**
     * Gets the pixel width; 1 mm if the image does not give it (as the display assumes).
     *
     * @return the pixel width in mm.
     */
    @Override
    public float getPixelXSize()
    {
        try
        {
            return super.getPixelXSize();
        }
        catch (ParameterNotSetException e)
        {
            // Callers of this class never see ParameterNotSetException for the width.
            return 1.0F;
        }
    }

    /**
     * Gets the pixel height; 1 mm if the image does not give it (as the display assumes).
     *
     * @return the pixel height in mm.
     */
    @Override
    public float getPixelYSize()
    {
        try
        {
            return super.getPixelYSize();
        }
        catch (ParameterNotSetException e)
        {
            return 1.0F;
        }
    }

    /**
     * Gets the displayed slice.
     *
     * @param slice the slice.
     * @return the displayed slice, or null if the image is not (or no longer) shown.
     */
    private ImageSlice shownSlice(final int slice)
    {
        // With no viewer every slice counts as not shown, so the segmentation methods below do
        // nothing or throw.
        return this.viewer == null ? null : this.viewer.getDisplayedSlice(this, slice);
    }

    /**
     * Shows a segmentation of a slice: the pixels where the mask is false are shown masked out.
     *
     * @param slice the slice.
     * @param mask  true for each pixel kept, row after row.
     * @throws SegmentationException if the slice is not shown or the mask does not fit it.
     */
    @Override
    public void setSegmentation(final int slice, final boolean[] mask) throws SegmentationException
    {
        final ImageSlice shown = this.shownSlice(slice);
        if (shown == null)
            throw new SegmentationException("slice " + (slice + 1) + " is not displayed");
        try
        {
            shown.setMask(mask);
        }
        catch (InvalidArgumentException e)
        {
            // Only the message is carried over into the SegmentationException.
            throw new SegmentationException(e.getMessage());
        }
        // False because only the mask shown over the pixels changed, not the pixel values.
        this.viewer.sliceChanged(slice, false);
    }

    /**
     * Applies the segmentation shown on a slice to the displayed pixels (the pixels masked out
     * become zero) and stops showing it.
     *
     * @param slice the slice.
     */
    @Override
    public void commitSegmentation(final int slice)
    {
        final ImageSlice shown = this.shownSlice(slice);
        // Unlike setSegmentation, a slice that is not shown is passed over silently.
        if (shown == null)
            return;
        shown.applyMask();
        // True because applying the mask sets the masked-out pixels to zero.
        this.viewer.sliceChanged(slice, true);
    }

    /**
     * Shows a slice as its pixels are, without a segmentation.
     *
     * @param slice the slice.
     */
    @Override
    public void displaySlice(final int slice)
    {
        final ImageSlice shown = this.shownSlice(slice);
        if (shown == null)
            return;
        shown.clearMask();
        // False: only the mask is removed, the pixel values are unchanged.
        this.viewer.sliceChanged(slice, false);
    }

    /**
     * Sets the row the orthogonal views cut through.
     *
     * @param row the row.
     */
    void setSelectedRow(final int row)
    {
        // Not range-checked; -1 stands for no row.
        this.selectedRow = row;
    }

    /**
     * Gets the row the orthogonal views cut through.
     *
     * @return the row, or -1.
     */
    int getSelectedRow()
    {
        return this.selectedRow;
    }

    /**
     * Sets the column the orthogonal views cut through.
     *
     * @param column the column.
     */
    void setSelectedColumn(final int column)
    {
        this.selectedColumn = column;
    }

    /**
     * Gets the column the orthogonal views cut through.
     *
     * @return the column, or -1.
     */
    int getSelectedColumn()
    {
        return this.selectedColumn;
    }
} // class DisplayedImage
