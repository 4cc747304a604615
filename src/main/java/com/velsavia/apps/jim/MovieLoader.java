package com.velsavia.apps.jim;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.InvalidColourMappingException;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageLoaderWorker;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the frames of a movie: one picture for each slice of an image, with the image's contrast
 * and the movie's colour mapping.
 */
final class MovieLoader
{
    /**
     * The frames.
     */
    private final List<BufferedImage> frames = new ArrayList<BufferedImage>();

    /**
     * Makes the frames from an image shown in a viewer, with the viewer's contrast.
     *
     * @param image         the displayed image.
     * @param worker        the worker loading the image (for cancelling), or null.
     * @param colourMapping the colour mapping.
     * @param inverted      true to invert the colour mapping.
     * @param complexMode   how complex pixels are shown.
     * @param owner         the movie window (for messages).
     * @throws InvalidImageException if a slice cannot be pictured.
     * @throws CancelledException    if the worker was cancelled.
     */
    MovieLoader(final ViewableImage image, final ImageLoaderWorker worker, final ColourMapping colourMapping,
                final boolean inverted, final ComplexMode complexMode, final MovieFrame owner)
        throws InvalidImageException, CancelledException
    {
        // The viewer's own image is used as it is, so the frames take its current contrast. It is
        // not disposed here because the viewer still shows it.
        this.makeFrames(image, worker, colourMapping, inverted);
    }

    /**
     * Makes the frames from an image file's image, each slice with the contrast of its data range.
     *
     * @param image         the image.
     * @param worker        the worker loading the image (for cancelling), or null.
     * @param colourMapping the colour mapping.
     * @param inverted      true to invert the colour mapping.
     * @param complexMode   how complex pixels are shown.
     * @param owner         the movie window (for messages).
     * @throws InvalidImageException if the image cannot be displayed.
     * @throws CancelledException    if the worker was cancelled.
     */
    MovieLoader(final LoadableImage image, final ImageLoaderWorker worker, final ColourMapping colourMapping,
                final boolean inverted, final ComplexMode complexMode, final MovieFrame owner)
        throws InvalidImageException, CancelledException
    {
        // This image has no viewer frame and exists only so the slices can be pictured. It belongs
        // to this loader alone.
        final ViewableImage viewable = new ViewableImage(image, worker, colourMapping, false, complexMode,
                                                         (BaseViewerFrame) null);
        // The mapping and inversion given here are the ones applied to the frames, whatever the
        // viewable was built with.
        this.makeFrames(viewable, worker, colourMapping, inverted);
        // Released only after every frame is made, because the frames are drawn from it.
        viewable.dispose();
    }

    /**
     * Pictures every slice.
     *
     * @param image         the image.
     * @param worker        the worker, or null.
     * @param colourMapping the colour mapping.
     * @param inverted      true to invert.
     * @throws InvalidImageException if a slice cannot be pictured.
     * @throws CancelledException    if the worker was cancelled.
     */
    private void makeFrames(final ViewableImage image, final ImageLoaderWorker worker,
                            final ColourMapping colourMapping, final boolean inverted)
        throws InvalidImageException, CancelledException
    {
        // The slice count is read again on each pass. An image with no slices gives an empty list
        // of frames.
        for (int s = 0; s < image.getTotalNSlices(); s++)
        {
            // Cancelling is checked before each slice, so a cancel takes effect at the next slice.
            // The frames already made are lost with the constructor.
            if (worker != null && worker.isCancelled())
                throw new CancelledException("movie load cancelled");
            try
            {
                this.frames.add(image.getSliceImage(s, colourMapping, inverted));
            }
            catch (InvalidColourMappingException e)
            {
                // Slices are numbered from 1 in the message, so s = 0 is reported as slice 1.
                // Colour-mapping failures are turned into InvalidImageException so callers catch
                // one type.
                throw new InvalidImageException("cannot show slice " + (s + 1) + ": " + e.getMessage());
            }
        }
    }

    /**
     * Gets the frames.
     *
     * @return the frames, one a slice.
     */
    List<BufferedImage> getFrames()
    {
        // This is the loader's own list, not a copy, so a caller's changes show here too.
        return this.frames;
    }
} // class MovieLoader
