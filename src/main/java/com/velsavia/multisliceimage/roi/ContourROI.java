package com.velsavia.multisliceimage.roi;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;

import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

/**
 * An ROI whose outline follows the edges of the pixels of an image region: the pixels on one
 * side of an intensity level. It is an Irregular ROI in all else; in an ROI file its shape is
 * written as an Irregular ROI's.
 */
public class ContourROI extends IrregularROI
{
    /** The file token of this kind of ROI. */
    private static final String DESCRIPTION = "Contour";

    /**
     * Gets how this kind of ROI is drawn with the mouse from the ROI Toolkit's Create buttons:
     * the user clicks the contour's start point (or an edge).
     *
     * @return {@link InteractionType#CLICK}.
     */
    public static InteractionType getCreateInteractionType()
    {
        return InteractionType.CLICK;
    }

    /**
     * Constructor for an ROI whose shape is to be read from a file.
     */
    public ContourROI()
    {
    }

    /**
     * Constructor.
     *
     * @param polygons the outlines, each an array of its vertices in mm.
     * @param state    the state of the ROI.
     * @throws ROIException if there is no outline or one has fewer than three vertices.
     */
    public ContourROI(List<Point2D[]> polygons, ROIState state)
        throws ROIException
    {
        super(polygons, state);
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    /**
     * Makes Contour ROIs round the pixels of a slice whose value is at least a level: one ROI
     * for each separate region, holding the outlines of its holes.
     *
     * @param pix         the image data: one slice, or all the slices one after another.
     * @param type        the pixel data type.
     * @param mode        the complex mode; may be {@code null}.
     * @param slice       the slice, 0-relative.
     * @param nColumns    the number of columns.
     * @param nRows       the number of rows.
     * @param pixelWidth  the pixel width in mm.
     * @param pixelHeight the pixel height in mm.
     * @param colour      the user colour of the ROIs.
     * @param level       the level.
     * @return the ROIs, or {@code null} if no pixel reaches the level.
     * @throws ROIException if an ROI cannot be made.
     */
    public static List getInstances(Object pix,
                                    PixelDataType type,
                                    ComplexMode mode,
                                    int slice,
                                    int nColumns,
                                    int nRows,
                                    float pixelWidth,
                                    float pixelHeight,
                                    byte colour,
                                    double level)
        throws ROIException
    {
        // With single-slice data the offset is 0 and the slice number only labels the new ROIs.
        int offset = getSliceOffset(pix, type, slice, nColumns, nRows);
        // Row-major mask, one entry per pixel: pixel (column, row) is at row*nColumns + column.
        boolean[] inside = new boolean[nColumns*nRows];
        for (int row = 0; row < nRows; row++)
            for (int column = 0; column < nColumns; column++)
                inside[row*nColumns + column] =
                    getPixelValue(pix, type, mode, column, row, nColumns, nRows, offset) >= level;
        // The test is inclusive, so a pixel exactly at the level counts as inside.
        return getInstances(inside, slice, nColumns, nRows, pixelWidth, pixelHeight, colour);
    }

    /**
     * Gets the offset of a slice in image data that holds one slice, or all the slices.
     *
     * @param pix      the image data.
     * @param type     the pixel data type.
     * @param slice    the slice, 0-relative.
     * @param nColumns the number of columns.
     * @param nRows    the number of rows.
     * @return the offset in pixels: 0 if the data holds one slice.
     * @throws ROIException if the data does not hold the slice.
     */
    static int getSliceOffset(Object pix, PixelDataType type, int slice, int nColumns, int nRows)
        throws ROIException
    {
        // Integer division: 3 slices of 256 x 256 give 196608 / 65536 = 3, so slice 2 starts at
        // 131072. Data shorter than one slice gives 0 and is treated as one slice.
        int nSlices = type.getNPixels(pix) / (nColumns*nRows);
        // Single-slice data ignores the slice argument and is never checked against it.
        if (nSlices <= 1)
            return 0;
        if (slice < 0 || slice >= nSlices)
            throw new ROIException("slice " + (slice + 1) + " is not in the image");
        return slice*nColumns*nRows;
    }

    /**
     * Makes Contour ROIs round the regions of a mask.
     *
     * @param inside      true for the pixels inside, row after row.
     * @param slice       the slice of the ROIs, 0-relative.
     * @param nColumns    the number of columns.
     * @param nRows       the number of rows.
     * @param pixelWidth  the pixel width in mm.
     * @param pixelHeight the pixel height in mm.
     * @param colour      the user colour of the ROIs.
     * @return the ROIs, or {@code null} if no pixel is inside.
     * @throws ROIException if an ROI cannot be made.
     */
    static List getInstances(boolean[] inside,
                             int slice,
                             int nColumns,
                             int nRows,
                             float pixelWidth,
                             float pixelHeight,
                             byte colour)
        throws ROIException
    {
        // each run of inside pixels in a row is a rectangle; all turn the same way, so the
        // non-zero winding rule joins them
        Path2D.Double runs = new Path2D.Double(Path2D.WIND_NON_ZERO);
        // Records whether any run was added, so an empty mask returns null without building an
        // area.
        boolean any = false;
        for (int row = 0; row < nRows; row++)
        {
            int column = 0;
            while (column < nColumns)
            {
                if (!inside[row*nColumns + column])
                {
                    column++;
                    continue;
                }
                int start = column;
                // Column ends one past the run, so the width is column - start: inside pixels 2, 3
                // and 4 of row 5 give the rectangle (2, 5, 3, 1).
                while (column < nColumns && inside[row*nColumns + column])
                    column++;
                // The run is not connected to the path so far, so each run stays its own closed
                // subpath.
                runs.append(new RectangularPolygon(start, row, column - start, 1.0D), false);
                any = true;
            }
        }
        // Callers test for null, not an empty list.
        if (!any)
            return null;

        ROIArea area = new ROIArea(runs);
        try
        {
            // The runs are in pixel units; the inverse of the pixel transform puts them in mm, the
            // units the ROI outlines hold.
            area.transform(ROIArea.getPixelTransform(nColumns, nRows, pixelWidth, pixelHeight).createInverse());
        }
        catch (NoninvertibleTransformException e)
        {
            // The transform is singular only when the pixel size makes it so; that failure is
            // reported as an ROIException.
            throw new ROIException("invalid pixel size " + pixelWidth + " x " + pixelHeight, e);
        }

        List rois = new LinkedList();
        // Each group is one outline with the outlines of its holes, and it becomes one ROI.
        for (List<Point2D[]> group : IrregularGeneralPath.getOutlines(area))
        {
            ContourROI roi = new ContourROI(group, ROIState.NORMAL);
            // The slice comes from the argument, not from where the mask was read.
            roi.setSlice(slice);
            roi.setUserColour(colour);
            rois.add(roi);
        }
        return rois;
    }
}
