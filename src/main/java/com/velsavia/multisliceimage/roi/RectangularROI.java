package com.velsavia.multisliceimage.roi;

import com.velsavia.platform.Startup;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.zip.Adler32;

/**
 * A rectangular ROI, with its sides along the image axes. In an ROI file its shape is
 * <code>X=-12; Y=-12; Width=24; Height=24</code>, where (X, Y) is the top left corner in mm.
 */
public class RectangularROI extends RegularROI
{
    /** The file token of this kind of ROI. */
    private static final String DESCRIPTION = "Rectangular";
    /** The keyword of the width. */
    private static final String WIDTH_TOKEN = "Width";
    /** The keyword of the height. */
    private static final String HEIGHT_TOKEN = "Height";

    /** The X coordinate of the top left corner, in mm. */
    private double x;
    /** The Y coordinate of the top left corner, in mm. */
    private double y;
    /** The width, in mm. */
    private double width;
    /** The height, in mm. */
    private double height;

    /**
     * Constructor for an ROI whose shape is to be read from a file.
     */
    public RectangularROI()
    {
    }

    /**
     * Constructor.
     *
     * @param x      the X coordinate of the top left corner, in mm.
     * @param y      the Y coordinate of the top left corner, in mm.
     * @param width  the width, in mm.
     * @param height the height, in mm.
     * @param state  the state of the ROI.
     * @throws ROIException if the width or height is not positive.
     */
    public RectangularROI(double x, double y, double width, double height, ROIState state)
        throws ROIException
    {
        // The new ROI is given user colour 0.
        super((byte)0, state);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // The check runs after every field is set, so that an invalid rectangle throws before the
        // ROI is used.
        this.checkIntegrity();
    }

    /**
     * Constructor for an ROI in the normal state.
     *
     * @param x      the X coordinate of the top left corner, in mm.
     * @param y      the Y coordinate of the top left corner, in mm.
     * @param width  the width, in mm.
     * @param height the height, in mm.
     * @throws ROIException if the width or height is not positive.
     */
    public RectangularROI(double x, double y, double width, double height)
        throws ROIException
    {
        this(x, y, width, height, ROIState.NORMAL);
    }

    /**
     * Constructor.
     *
     * @param rectangle the rectangle, in mm.
     * @param state     the state of the ROI.
     * @throws ROIException if the width or height is not positive.
     */
    public RectangularROI(Rectangle2D rectangle, ROIState state)
        throws ROIException
    {
        this(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight(), state);
    }

    /**
     * Gets a dialog in which the user types the centre and size of a new Rectangular ROI.
     *
     * @param frame the frame to which the ROI is added.
     * @return the dialog.
     */
    public static ROICreateDialog getCreateDialog(CanAddROIToFrame frame)
    {
        return new ROICreateDialog(frame, DESCRIPTION,
                                   new String[] { "Centre X (mm)", "Centre Y (mm)", "Width (mm)", "Height (mm)" },
                                   new double[] { 0.0D, 0.0D, 10.0D, 10.0D },
                                   false,
                                   (v, text) -> new RectangularROI(v[0] - 0.5D*v[2], v[1] - 0.5D*v[3], v[2], v[3], ROIState.EDITABLE));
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
        // The tests are written as !(w > 0) so that a NaN width or height fails too, since NaN > 0
        // is false.
        if (!(this.width > 0.0D) || !(this.height > 0.0D) ||
            Double.isInfinite(this.width) || Double.isInfinite(this.height) ||
            Double.isNaN(this.x) || Double.isNaN(this.y))
            throw new ROIException("invalid rectangular ROI: " + this.toString());
    }

    @Override
    String getSaveDescription(String indent,
                              Adler32 adler)
    {
        // The items must be written in the order X, Y, Width, Height, because setShape reads them
        // in that order and readValue rejects any other keyword. Each item also adds its value to
        // the checksum in this order.
        return indent + ShapeIO.item(this, XTOKEN, this.x, adler) + "; " +
               ShapeIO.item(this, YTOKEN, this.y, adler) + "; " +
               ShapeIO.item(this, WIDTH_TOKEN, this.width, adler) + "; " +
               ShapeIO.item(this, HEIGHT_TOKEN, this.height, adler) + Startup.NEW_LINE;
    }

    @Override
    void setShape(ROIStreamTokenizer tokenizer)
        throws IOException
    {
        // Any change to this order must be matched in getSaveDescription.
        this.x = ShapeIO.readValue(tokenizer, XTOKEN);
        this.y = ShapeIO.readValue(tokenizer, YTOKEN);
        this.width = ShapeIO.readValue(tokenizer, WIDTH_TOKEN);
        this.height = ShapeIO.readValue(tokenizer, HEIGHT_TOKEN);
    }

    /**
     * Sets the shape from a dispim region: <code>X0=x Y0=y Width=w Height=h</code>, in mm from
     * the top left corner of the image.
     *
     * @param tokenizer   the tokenizer.
     * @param pixelWidth  the pixel width of the image in mm.
     * @param pixelHeight the pixel height of the image in mm.
     * @param numRows     the number of rows of the image.
     * @param numColumns  the number of columns of the image.
     * @throws IOException if the shape cannot be read.
     */
    void setDispimShape(ROIStreamTokenizer tokenizer,
                        Float pixelWidth,
                        Float pixelHeight,
                        Integer numRows,
                        Integer numColumns)
        throws IOException
    {
        // A dispim region is measured from the top left corner of the image, but ROI coordinates
        // are measured from the centre of the image. Example: with 256 columns of 0.5 mm, the
        // image is 128 mm wide, so X0=10 becomes x=-54. The boxed arguments are unboxed here, so
        // none of them may be null.
        this.x = ShapeIO.readValue(tokenizer, ROIStreamTokenizer.DISPIM_X0_TOKEN) - 0.5D*numColumns*pixelWidth;
        this.y = ShapeIO.readValue(tokenizer, ROIStreamTokenizer.DISPIM_Y0_TOKEN) - 0.5D*numRows*pixelHeight;
        this.width = ShapeIO.readValue(tokenizer, ROIStreamTokenizer.DISPIM_WIDTH_TOKEN);
        this.height = ShapeIO.readValue(tokenizer, ROIStreamTokenizer.DISPIM_HEIGHT_TOKEN);
    }

    @Override
    public void move(double deltaX,
                     double deltaY)
    {
        this.x += deltaX;
        this.y += deltaY;
        // Each change of shape in this class ends with move(), as in the flips, set and resize.
        this.move();
    }

    @Override
    public void flipVertical(Point2D centre)
    {
        // The reflected bottom edge becomes the new top edge. Example: with y=2, height=4 and the
        // mirror at 0, the span 2..6 becomes -6..-2, so y becomes -6.
        this.y = reflect(this.y + this.height, centre.getY());
        this.move();
    }

    @Override
    public void flipHorizontal(Point2D centre)
    {
        this.x = reflect(this.x + this.width, centre.getX());
        this.move();
    }

    @Override
    ROIArea getShape()
    {
        // A new area is made on each call; RegularROI.recalculateShape transforms the result in
        // place.
        return new ROIArea(new Rectangle2D.Double(this.x, this.y, this.width, this.height));
    }

    @Override
    Rectangle2D getFrame()
    {
        return new Rectangle2D.Double(this.x, this.y, this.width, this.height);
    }

    @Override
    void setFrame(Rectangle2D frame)
    {
        this.x = frame.getX();
        this.y = frame.getY();
        this.width = frame.getWidth();
        this.height = frame.getHeight();
    }

    @Override
    public double getSquareArea()
    {
        return this.width * this.height;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof RectangularROI))
            return false;
        RectangularROI other = (RectangularROI)obj;
        // The comparison uses the exact double values and the slice only. Colour, state and
        // annotation are ignored, and hashCode, which uses the kind and slice only, is consistent
        // with this.
        return other.x == this.x && other.y == this.y &&
               other.width == this.width && other.height == this.height &&
               other.getSlice() == this.getSlice();
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public void set(ROI roi)
    {
        // This throws ClassCastException unless the argument is a RectangularROI. Only the shape
        // is copied, not the slice or the state.
        RectangularROI other = (RectangularROI)roi;
        this.setFrame(other.getFrame());
        this.move();
    }

    @Override
    public ROI getCopy()
    {
        try
        {
            return ShapeIO.copyProperties(this, new RectangularROI(this.x, this.y, this.width, this.height, this.getState()));
        }
        catch (ROIException e)
        { throw new IllegalStateException(e.getMessage(), e); /* this ROI is valid */ }
    }

    @Override
    public String toString()
    {
        ROIStats stats = this.getCachedStatistics();
        // Slices are shown counted from 1.
        return DESCRIPTION + " ROI: slice " + (this.getSlice() + 1) + "; X=" + this.x + "; Y=" + this.y +
               "; Width=" + this.width + "; Height=" + this.height +
               (stats != null ? "; " + stats.toString() : "");
    }

    @Override
    public Feret getFeret()
    {
        // The minimum Feret diameter is the shorter side and the maximum is the diagonal. Example:
        // a 3 x 4 rectangle gives 3 and 5.
        return new Feret(StrictMath.min(this.width, this.height),
                         Math.sqrt(this.width*this.width + this.height*this.height));
    }

    @Override
    public double getPerimeter()
    {
        return 2.0D*(this.width + this.height);
    }
}
