package com.velsavia.apps.jim;

import com.velsavia.geom3d.Cuboid;
import com.velsavia.loadableimage.ParameterNotSetException;

import javax.vecmath.Vector3f;

/**
 * The volume that multi-planar reconstruction resamples: a cuboid in the image's space (mm from
 * the centre of the central voxel), by default the whole image with its own pixel sizes. The MPR
 * window shifts, rotates and pans it; Reset puts the default back.
 */
final class ResampleVolumeSelector
{
    /**
     * The displayed image.
     */
    private final ViewableImage image;

    /**
     * The volume chosen.
     */
    private Cuboid volume;

    /**
     * Makes the selector of an image, with the default volume.
     *
     * @param image the displayed image.
     */
    ResampleVolumeSelector(final ViewableImage image)
    {
        this.image = image;
        this.reset();
    }

    /**
     * Puts back the default volume: the whole image.
     */
    void reset()
    {
        final float px = this.image.getPixelXSize();
        final float py = this.image.getPixelYSize();
        // The slice spacing is 1 mm when the image does not give one.
        float pz = 1.0F;
        try
        {
            pz = this.image.getPixelZSize();
        }
        catch (ParameterNotSetException e)
        {
            // square voxels are assumed
        }
        final int nx = this.image.getNCols(), ny = this.image.getNRows(), nz = this.image.getTotalNSlices();
        // The extents in mm, for example 256 columns of 0.5 mm give ex = 128.
        final float ex = nx * px, ey = ny * py, ez = nz * pz;
        // The corner is at minus half of each extent, so the cuboid is centred on the origin; e.g.
        // ex = 128 puts it at x = -64. The edges run along the axes, and nx, ny, nz samples keep
        // the image's own pixel sizes.
        this.volume = new Cuboid(-ex / 2.0F, -ey / 2.0F, -ez / 2.0F,
                                 new Vector3f(ex, 0.0F, 0.0F),
                                 new Vector3f(0.0F, ey, 0.0F),
                                 new Vector3f(0.0F, 0.0F, ez),
                                 nx, ny, nz);
    }

    /**
     * Gets the volume chosen.
     *
     * @return the volume.
     */
    Cuboid getVolume()
    {
        return this.volume;
    }

    /**
     * Sets the volume (after the MPR window changed it).
     *
     * @param volume the volume.
     */
    void setVolume(final Cuboid volume)
    {
        // The cuboid is kept by reference, so a later change to it by the caller changes this
        // volume too.
        this.volume = volume;
    }
} // class ResampleVolumeSelector
