package com.velsavia.multisliceimage.roi;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.platform.Startup;
import com.velsavia.util.Anchor;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.Incrementer;
import com.velsavia.util.LocaleIndependentFormats;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.Adler32;

/**
 * A point ROI, drawn as a cross. It has no area; its statistics are the value of the pixel
 * under it. In an ROI file its shape is <code>X=1.5; Y=-2</code>, in mm.
 */
public class Marker extends ROI
{
    /** The file token of this kind of ROI. */
    private static final String DESCRIPTION = "Marker";
    /** Half the size of the drawn cross, in screen pixels. */
    static final int ARM = 4;

    /** The X coordinate, in mm. */
    private double x;
    /** The Y coordinate, in mm. */
    private double y;

    /**
     * Gets how this kind of ROI is drawn with the mouse from the ROI Toolkit's Create buttons:
     * the user clicks the marker's place.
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
    public Marker()
    {
    }

    /**
     * Constructor for a marker in the normal state.
     *
     * @param x the X coordinate, in mm.
     * @param y the Y coordinate, in mm.
     */
    public Marker(double x, double y)
    {
        this(x, y, ROIState.NORMAL);
    }

    /**
     * Constructor.
     *
     * @param x     the X coordinate, in mm.
     * @param y     the Y coordinate, in mm.
     * @param state the state of the ROI.
     */
    public Marker(double x, double y, ROIState state)
    {
        super((byte)0, state);
        this.x = x;
        this.y = y;
    }

    /**
     * Makes a marker where the user clicked.
     *
     * @param pixelPoint  the point, in image pixel coordinates.
     * @param snap        if true, the point is moved to the nearest pixel corner (or centre, as
     *                    set in the ROI preferences).
     * @param nColumns    the number of columns of the image.
     * @param nRows       the number of rows of the image.
     * @param pixelWidth  the pixel width in mm.
     * @param pixelHeight the pixel height in mm.
     * @param colour      the user colour of the marker.
     * @param state       the state of the marker.
     * @return the marker.
     * @throws ROIException if the point is outside the image.
     */
    public static ROI getInstance(Point2D pixelPoint,
                                  boolean snap,
                                  int nColumns,
                                  int nRows,
                                  float pixelWidth,
                                  float pixelHeight,
                                  byte colour,
                                  ROIState state)
        throws ROIException
    {
        double px = pixelPoint.getX();
        double py = pixelPoint.getY();
        // The bounds include nColumns and nRows, so a click on the far edge is accepted. With 512
        // columns, px = 512.0 is in and 512.1 is out.
        if (px < 0.0D || px > nColumns || py < 0.0D || py > nRows)
            throw new ROIException("the marker is outside the image");
        // Snapping comes after the bounds test and works in pixel coordinates, before the
        // conversion to mm.
        if (snap)
        {
            px = snap(px);
            py = snap(py);
        }
        Marker marker = new Marker(pixPosToMm(px, nColumns, pixelWidth), pixPosToMm(py, nRows, pixelHeight), state);
        marker.setUserColour(colour);
        return marker;
    }

    /**
     * Moves a pixel coordinate to the nearest pixel corner, or to the centre of its pixel if
     * the ROI preferences say so.
     *
     * @param pixel the pixel coordinate.
     * @return the snapped coordinate.
     */
    static double snap(double pixel)
    {
        if (ROIPreferencesDialog.getSnapCentre())
            return StrictMath.floor(pixel) + 0.5D;
        // rint rounds halves to even: 2.5 goes to 2 and 3.5 to 4. In centre mode, 2.9 gives 2.5
        // and 3.0 gives 3.5.
        return StrictMath.rint(pixel);
    }

    /**
     * Gets a dialog in which the user types the position of a new Marker.
     *
     * @param frame the frame to which the ROI is added.
     * @return the dialog.
     */
    public static ROICreateDialog getCreateDialog(CanAddROIToFrame frame)
    {
        // Markers made from the dialog start at (0, 0) mm and are EDITABLE.
        return new ROICreateDialog(frame, DESCRIPTION,
                                   new String[] { "X (mm)", "Y (mm)" },
                                   new double[] { 0.0D, 0.0D },
                                   false,
                                   (v, text) -> new Marker(v[0], v[1], ROIState.EDITABLE));
    }

    /** @return the X coordinate, in mm. */
    public double getX()
    {
        return this.x;
    }

    /** @return the Y coordinate, in mm. */
    public double getY()
    {
        return this.y;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    @Override
    void checkIntegrity()
        throws ROIException
    {
        // A NaN or infinite coordinate, whether read from a file or reached by moving, makes the
        // marker invalid.
        if (Double.isNaN(this.x) || Double.isNaN(this.y) ||
            Double.isInfinite(this.x) || Double.isInfinite(this.y))
            throw new ROIException("invalid " + this.getDescription() + " ROI: " + this.toString());
    }

    @Override
    String getSaveDescription(String indent,
                              Adler32 adler)
    {
        // X is written before Y, each passing through the checksum; setShape reads them in this
        // order, so the two must change together.
        return indent + ShapeIO.item(this, XTOKEN, this.x, adler) + "; " +
               ShapeIO.item(this, YTOKEN, this.y, adler) + Startup.NEW_LINE;
    }

    @Override
    void setShape(ROIStreamTokenizer tokenizer)
        throws IOException
    {
        // The order must match getSaveDescription: X, then Y.
        this.x = ShapeIO.readValue(tokenizer, XTOKEN);
        this.y = ShapeIO.readValue(tokenizer, YTOKEN);
    }

    @Override
    public void move(double deltaX,
                     double deltaY)
    {
        // Every change of the coordinates ends with move(), as do the flips and set.
        this.x += deltaX;
        this.y += deltaY;
        this.move();
    }

    @Override
    public void flipVertical(Point2D centre)
    {
        this.y = RegularROI.reflect(this.y, centre.getY());
        this.move();
    }

    @Override
    public void flipHorizontal(Point2D centre)
    {
        this.x = RegularROI.reflect(this.x, centre.getX());
        this.move();
    }

    @Override
    ROIArea recalculateShape(int nColumns,
                             int nRows,
                             float pixelWidth,
                             float pixelHeight)
    {
        // A marker has no area, so a new empty area is returned on every call.
        return new ROIArea();
    }

    /**
     * Gets the shape: a point has no area.
     *
     * @return an empty area.
     */
    @Override
    ROIArea getShape()
    {
        return new ROIArea();
    }

    @Override
    public Rectangle2D getBoundingRectangle(int nColumns,
                                            int nRows,
                                            float xPixelSize,
                                            float yPixelSize)
    {
        // A rectangle of zero size at the marker's position in pixel coordinates.
        return new Rectangle2D.Double(mmPosToPix(this.x, xPixelSize, nColumns),
                                      mmPosToPix(this.y, yPixelSize, nRows), 0.0D, 0.0D);
    }

    /**
     * Gets the statistics: no area, and the value of the pixel under the marker. A marker has
     * no inside, so masking outside it masks the whole image, and masking inside it does
     * nothing.
     */
    @Override
    public synchronized ROIStats getStats(Object theData,
                                          PixelDataType theType,
                                          int nColumns,
                                          int nRows,
                                          int theOffset,
                                          float xPixelSize,
                                          float yPixelSize,
                                          MaskAction action,
                                          double maskValue,
                                          PrintStream printStrm,
                                          boolean physicalCoords,
                                          ComplexMode mode)
        throws ROIException
    {
        // A deleted marker with saved statistics returns them before any masking or printing.
        if (this.isDeleted() && this.getSavedStats() != null)
            return this.getSavedStats();
        // The cache serves only calls that neither mask nor print.
        if (this.getCachedStatistics() != null && action == MaskAction.NONE && printStrm == null)
            return this.getCachedStatistics();

        // Masking comes first, so when masking outside, the value read below is the mask value.
        maskAll(theData, theType, nColumns, nRows, theOffset, action, maskValue);
        ROIStats stats;
        if (theData == null)
            stats = new ROIStats(0.0D);
        else
        {
            double value = getPixelValue(theData, theType, mode, this.x, this.y,
                                         nColumns, nRows, theOffset, xPixelSize, yPixelSize);
            if (printStrm != null)
                printPixel(printStrm, this.x, this.y, value, nColumns, nRows, xPixelSize, yPixelSize,
                           physicalCoords, theType, mode);
            // One value: the SD is 0, and the mean, minimum and maximum are all that value.
            stats = new ROIStats(0.0D, value, 0.0D, value, value);
        }
        // The result is cached even after masking or printing.
        this.setCachedStatistics(stats);
        return stats;
    }

    /**
     * Masks a whole image for an ROI with no inside (a marker or a line): every pixel is set to
     * the mask value when masking outside.
     *
     * @param theData   the image data; may be {@code null}.
     * @param theType   the pixel data type.
     * @param nColumns  the number of columns.
     * @param nRows     the number of rows.
     * @param theOffset the offset of the slice in the data, in pixels.
     * @param action    the mask action.
     * @param maskValue the mask value.
     * @throws ROIException if the pixels cannot be set.
     */
    static void maskAll(Object theData,
                        PixelDataType theType,
                        int nColumns,
                        int nRows,
                        int theOffset,
                        MaskAction action,
                        double maskValue)
        throws ROIException
    {
        // Only the two outside actions touch the data; NONE and masking inside leave it as it is,
        // since a point has no inside.
        if (theData != null && (action == MaskAction.MASK_OUTSIDE || action == MaskAction.MASK_OUTSIDE_SOFT))
            for (int row = 0; row < nRows; row++)
                for (int column = 0; column < nColumns; column++)
                    setPixelValue(theData, theType, column, row, nColumns, nRows, theOffset, maskValue);
    }

    /**
     * Prints the position and value of a sampled point, as the area ROIs print their pixels.
     *
     * @param printStrm      the stream.
     * @param xMm            the X coordinate in mm.
     * @param yMm            the Y coordinate in mm.
     * @param value          the value.
     * @param nColumns       the number of columns.
     * @param nRows          the number of rows.
     * @param xPixelSize     the pixel width in mm.
     * @param yPixelSize     the pixel height in mm.
     * @param physicalCoords true to print mm, false to print 1-relative pixel numbers.
     * @param theType        the pixel data type.
     * @param mode           the complex mode; may be {@code null}.
     */
    static void printPixel(PrintStream printStrm,
                           double xMm,
                           double yMm,
                           double value,
                           int nColumns,
                           int nRows,
                           float xPixelSize,
                           float yPixelSize,
                           boolean physicalCoords,
                           PixelDataType theType,
                           ComplexMode mode)
    {
        // Physical coordinates are printed to six decimals. Otherwise the pixel number is the
        // floor of the pixel coordinate plus one, so 0.7 prints 1 and 3.2 prints 4.
        if (physicalCoords)
            printStrm.print(LocaleIndependentFormats.sixDPFormat.format(xMm) + " " +
                            LocaleIndependentFormats.sixDPFormat.format(yMm) + " ");
        else
            printStrm.print(LocaleIndependentFormats.noDPFormat.format(StrictMath.floor(mmPosToPix(xMm, xPixelSize, nColumns)) + 1) + " " +
                            LocaleIndependentFormats.noDPFormat.format(StrictMath.floor(mmPosToPix(yMm, yPixelSize, nRows)) + 1) + " ");
        printStrm.println(LocaleIndependentFormats.getPixelValueString(value, theType, mode));
    }

    /**
     * Gets where a point in mm lies on the display.
     *
     * @param xMm          the X coordinate in mm.
     * @param yMm          the Y coordinate in mm.
     * @param rect         the region of the image displayed, in image pixels.
     * @param scaledWidth  the displayed width of that region.
     * @param scaledHeight the displayed height of that region.
     * @param deltaX       the offset of the graphics X origin to the image origin.
     * @param deltaY       the offset of the graphics Y origin to the image origin.
     * @param nColumns     the number of columns of the image.
     * @param nRows        the number of rows of the image.
     * @param xPixelSize   the pixel width in mm.
     * @param yPixelSize   the pixel height in mm.
     * @return the transform from mm to the display.
     */
    static AffineTransform getScreenTransform(Rectangle rect,
                                              int scaledWidth,
                                              int scaledHeight,
                                              int deltaX,
                                              int deltaY,
                                              int nColumns,
                                              int nRows,
                                              float xPixelSize,
                                              float yPixelSize)
    {
        // After concatenate, the mm-to-pixel transform is applied first and the display transform
        // second; swapping them would scale the wrong units.
        AffineTransform transform = ROIArea.getDisplayTransform(rect, scaledWidth, scaledHeight, deltaX, deltaY);
        transform.concatenate(ROIArea.getPixelTransform(nColumns, nRows, xPixelSize, yPixelSize));
        return transform;
    }

    @Override
    public boolean draw(Graphics g,
                        Rectangle rect,
                        int scaledWidth,
                        int scaledHeight,
                        int deltaX,
                        int deltaY,
                        int nColumns,
                        int nRows,
                        float xPixelSize,
                        float yPixelSize,
                        boolean draw)
    {
        Rectangle2D pixel = this.getBoundingRectangle(nColumns, nRows, xPixelSize, yPixelSize);
        // contains excludes rect's right and bottom edges, so a marker lying exactly on them
        // counts as out of view and keeps no displayed area.
        if (!rect.contains(pixel.getX(), pixel.getY()))
        {
            this.setDisplayedRoiArea(null);
            return false;
        }
        Point2D p = getScreenTransform(rect, scaledWidth, scaledHeight, deltaX, deltaY,
                                       nColumns, nRows, xPixelSize, yPixelSize)
                        .transform(new Point2D.Double(this.x, this.y), null);
        // Rounding to whole screen pixels keeps the arms of the cross the same length.
        int sx = (int)StrictMath.round(p.getX());
        int sy = (int)StrictMath.round(p.getY());
        // The displayed area is the 8 × 8 square round the cross, 2 × ARM on a side.
        this.setDisplayedRoiArea(new Area(new Rectangle(sx - ARM, sy - ARM, 2*ARM, 2*ARM)));
        g.setColor(this.getColor());
        g.drawLine(sx - ARM, sy, sx + ARM, sy);
        g.drawLine(sx, sy - ARM, sx, sy + ARM);
        if (draw)
            this.drawAnnotation(g, sx, sy);
        // Handles are drawn only on an editable marker.
        if (this.getState() == ROIState.EDITABLE)
            this.drawHandles(g, this.getDisplayedRoiArea());
        return true;
    }

    @Override
    List dilate(final double mm,
                final Incrementer progressBar,
                final CancellableThread.Flag cancelledFlag)
    {
        // Dilation leaves a marker as it is: the list holds this same object, not a copy.
        List unchanged = new LinkedList();
        unchanged.add(this);
        return unchanged;
    }

    /**
     * Tests whether this marker holds an ROI: only a marker at the same point.
     */
    @Override
    public boolean contains(final ROI roi)
    {
        // Coordinates are compared exactly and the slice is not compared, unlike equals.
        return roi instanceof Marker && ((Marker)roi).x == this.x && ((Marker)roi).y == this.y;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Classes must match exactly, so an instance of a subclass never equals a Marker. The
        // slice must match too.
        return obj != null && obj.getClass() == this.getClass() &&
               ((Marker)obj).x == this.x && ((Marker)obj).y == this.y &&
               ((Marker)obj).getSlice() == this.getSlice();
    }

    @Override
    public int hashCode()
    {
        // Coordinates are left out, so all markers on one slice share a hash; markers that are
        // equal share a slice, so they share a hash too.
        return this.getDescription().hashCode() ^ this.getSlice();
    }

    @Override
    public void set(ROI roi)
    {
        // roi must be a Marker, or the cast throws ClassCastException.
        this.x = ((Marker)roi).x;
        this.y = ((Marker)roi).y;
        this.move();
    }

    @Override
    public ROI getCopy()
    {
        return ShapeIO.copyProperties(this, new Marker(this.x, this.y, this.getState()));
    }

    @Override
    public String toString()
    {
        ROIStats stats = this.getCachedStatistics();
        // The slice is shown 1-relative.
        return this.getDescription() + " ROI: slice " + (this.getSlice() + 1) + "; X=" + this.x + "; Y=" + this.y +
               (this.getAnnotation() != null && this.getAnnotation().length() > 0 ? "; \"" + this.getAnnotation() + "\"" : "") +
               (stats != null ? "; " + stats.toString() : "");
    }

    @Override
    public Feret getFeret()
    {
        return new Feret(0.0D, 0.0D);
    }

    @Override
    public double getPerimeter()
    {
        return 0.0D;
    }

    @Override
    Anchor getAnnotationAnchor()
    {
        return Anchor.SOUTHWEST;
    }

    @Override
    Insets getAnnotationMargins()
    {
        // Left and bottom margins of ARM + 2 = 6 screen pixels keep the annotation clear of the
        // cross, whose arms reach 4.
        return new Insets(0, ARM + 2, ARM + 2, 0);
    }
}
