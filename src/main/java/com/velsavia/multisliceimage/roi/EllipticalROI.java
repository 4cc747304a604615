package com.velsavia.multisliceimage.roi;

import com.velsavia.platform.Startup;

import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.zip.Adler32;

/**
 * An elliptical ROI, which may be rotated. In an ROI file its shape is
 * <code>X=0; Y=0; A=12; B=12; Theta=0</code>: the centre in mm, the semi-axes along X and Y
 * before rotation in mm, and the rotation in radians.
 */
public class EllipticalROI extends RegularROI implements RotatableROI
{
    /** The file token of this kind of ROI. */
    private static final String DESCRIPTION = "Elliptical";
    /** The keyword of the first semi-axis. */
    private static final String A_TOKEN = "A";
    /** The keyword of the second semi-axis. */
    private static final String B_TOKEN = "B";
    /** The keyword of the angle. */
    private static final String THETA_TOKEN = "Theta";

    /** The X coordinate of the centre, in mm. */
    private double x;
    /** The Y coordinate of the centre, in mm. */
    private double y;
    /** The semi-axis along X before rotation, in mm. */
    private double a;
    /** The semi-axis along Y before rotation, in mm. */
    private double b;
    /** The angle of rotation, in radians. */
    private double theta;

    /**
     * Constructor for an ROI whose shape is to be read from a file.
     */
    public EllipticalROI()
    {
    }

    /**
     * Constructor.
     *
     * @param x     the X coordinate of the centre, in mm.
     * @param y     the Y coordinate of the centre, in mm.
     * @param a     the semi-axis along X before rotation, in mm.
     * @param b     the semi-axis along Y before rotation, in mm.
     * @param theta the angle of rotation, in radians.
     * @param state the state of the ROI.
     * @throws ROIException if a semi-axis is not positive.
     */
    public EllipticalROI(double x, double y, double a, double b, double theta, ROIState state)
        throws ROIException
    {
        super((byte)0, state);
        this.x = x;
        this.y = y;
        this.a = a;
        this.b = b;
        this.theta = theta;
        // Runs only after every field is set, so it tests the finished shape and a bad one never
        // gets out of the constructor.
        this.checkIntegrity();
    }

    /**
     * Gets a dialog in which the user types the centre, semi-axes and angle of a new
     * Elliptical ROI.
     *
     * @param frame the frame to which the ROI is added.
     * @return the dialog.
     */
    public static ROICreateDialog getCreateDialog(CanAddROIToFrame frame)
    {
        // The angle is typed in degrees but stored in radians. A bad typed value makes the
        // constructor throw ROIException, for example a zero semi-axis.
        return new ROICreateDialog(frame, DESCRIPTION,
                                   new String[] { "Centre X (mm)", "Centre Y (mm)", "Semi-axis A (mm)", "Semi-axis B (mm)", "Angle (degrees)" },
                                   new double[] { 0.0D, 0.0D, 10.0D, 5.0D, 0.0D },
                                   false,
                                   (v, text) -> new EllipticalROI(v[0], v[1], v[2], v[3], StrictMath.toRadians(v[4]), ROIState.EDITABLE));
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
        // Written as !(a > 0) so that a NaN semi-axis also fails, because every comparison with
        // NaN is false. The centre and angle are only tested for NaN.
        if (!(this.a > 0.0D) || !(this.b > 0.0D) ||
            Double.isInfinite(this.a) || Double.isInfinite(this.b) ||
            Double.isNaN(this.x) || Double.isNaN(this.y) || Double.isNaN(this.theta))
            throw new ROIException("invalid elliptical ROI: " + this.toString());
    }

    @Override
    String getSaveDescription(String indent,
                              Adler32 adler)
    {
        // The order X, Y, A, B, Theta must match the order setShape reads. Each item also feeds
        // the checksum, so the order changes its value.
        return indent + ShapeIO.item(this, XTOKEN, this.x, adler) + "; " +
               ShapeIO.item(this, YTOKEN, this.y, adler) + "; " +
               ShapeIO.item(this, A_TOKEN, this.a, adler) + "; " +
               ShapeIO.item(this, B_TOKEN, this.b, adler) + "; " +
               ShapeIO.item(this, THETA_TOKEN, this.theta, adler) + Startup.NEW_LINE;
    }

    @Override
    void setShape(ROIStreamTokenizer tokenizer)
        throws IOException
    {
        // The keywords are read in the order getSaveDescription writes them. The values are not
        // checked here.
        this.x = ShapeIO.readValue(tokenizer, XTOKEN);
        this.y = ShapeIO.readValue(tokenizer, YTOKEN);
        this.a = ShapeIO.readValue(tokenizer, A_TOKEN);
        this.b = ShapeIO.readValue(tokenizer, B_TOKEN);
        this.theta = ShapeIO.readValue(tokenizer, THETA_TOKEN);
    }

    /**
     * Sets the shape from a dispim region: <code>EX0=x EY0=y EA=a EB=b ROT=degrees</code>, with
     * the centre in mm from the top left corner of the image.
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
        // Dispim measures the centre from the top left corner, so half the image size is taken off
        // to put the origin at the image centre. For example, 256 columns of 0.5 mm and EX0=64
        // give x = 64 - 64 = 0. A null size argument throws NullPointerException on unboxing.
        this.x = ShapeIO.readValue(tokenizer, ROIStreamTokenizer.DISPIM_EX0_TOKEN) - 0.5D*numColumns*pixelWidth;
        this.y = ShapeIO.readValue(tokenizer, ROIStreamTokenizer.DISPIM_EY0_TOKEN) - 0.5D*numRows*pixelHeight;
        this.a = ShapeIO.readValue(tokenizer, ROIStreamTokenizer.DISPIM_EA_TOKEN);
        this.b = ShapeIO.readValue(tokenizer, ROIStreamTokenizer.DISPIM_EB_TOKEN);
        // Dispim gives the rotation in degrees and this class keeps radians.
        this.theta = StrictMath.toRadians(ShapeIO.readValue(tokenizer, ROIStreamTokenizer.DISPIM_ROT_TOKEN));
    }

    @Override
    public void move(double deltaX,
                     double deltaY)
    {
        this.x += deltaX;
        this.y += deltaY;
        this.move();
    }

    @Override
    public void flipVertical(Point2D centre)
    {
        // Mirroring in a horizontal line reverses the direction of rotation, so theta changes
        // sign. The semi-axes stay the same.
        this.y = reflect(this.y, centre.getY());
        this.theta = -this.theta;
        this.move();
    }

    @Override
    public void flipHorizontal(Point2D centre)
    {
        // Mirroring in a vertical line also reverses the rotation, so theta changes sign here too.
        this.x = reflect(this.x, centre.getX());
        this.theta = -this.theta;
        this.move();
    }

    @Override
    ROIArea getShape()
    {
        // The ellipse is built on the origin so that the rotation turns it about its own centre.
        // The transform is translate then rotate, which applies to a point as T(R(p)).
        ROIArea area = new ROIArea(new Ellipse2D.Double(-this.a, -this.b, 2.0D*this.a, 2.0D*this.b));
        AffineTransform transform = AffineTransform.getTranslateInstance(this.x, this.y);
        transform.rotate(this.theta);
        area.transform(transform);
        return area;
    }

    @Override
    Rectangle2D getFrame()
    {
        // This is the unrotated box. The rotation is reported apart by getFrameAngle and setFrame
        // leaves theta as it is.
        return new Rectangle2D.Double(this.x - this.a, this.y - this.b, 2.0D*this.a, 2.0D*this.b);
    }

    @Override
    void setFrame(Rectangle2D frame)
    {
        this.x = frame.getCenterX();
        this.y = frame.getCenterY();
        this.a = 0.5D*frame.getWidth();
        this.b = 0.5D*frame.getHeight();
    }

    @Override
    double getFrameAngle()
    {
        return this.theta;
    }

    @Override
    public double getTheta()
    {
        return this.theta;
    }

    @Override
    public void setTheta(double theta)
    {
        this.theta = theta;
        this.move();
    }

    @Override
    public Point2D getCentre()
    {
        return new Point2D.Double(this.x, this.y);
    }

    @Override
    public double getSquareArea()
    {
        // For example, a=10 and b=5 give about 157.08 mm².
        return StrictMath.PI*this.a*this.b;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof EllipticalROI))
            return false;
        EllipticalROI other = (EllipticalROI)obj;
        // The values are compared exactly and the slice counts too. The state is not compared.
        return other.x == this.x && other.y == this.y && other.a == this.a &&
               other.b == this.b && other.theta == this.theta &&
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
        // Throws ClassCastException unless roi is Elliptical. The slice and state of this ROI are
        // kept.
        EllipticalROI other = (EllipticalROI)roi;
        this.x = other.x;
        this.y = other.y;
        this.a = other.a;
        this.b = other.b;
        this.theta = other.theta;
        this.move();
    }

    @Override
    public ROI getCopy()
    {
        try
        {
            return ShapeIO.copyProperties(this, new EllipticalROI(this.x, this.y, this.a, this.b, this.theta, this.getState()));
        }
        catch (ROIException e)
        { throw new IllegalStateException(e.getMessage(), e); /* this ROI is valid */ }
    }

    @Override
    public String toString()
    {
        ROIStats stats = this.getCachedStatistics();
        // Slices are shown counting from 1.
        return DESCRIPTION + " ROI: slice " + (this.getSlice() + 1) + "; X=" + this.x + "; Y=" + this.y +
               "; A=" + this.a + "; B=" + this.b + "; Theta=" + this.theta +
               (stats != null ? "; " + stats.toString() : "");
    }

    @Override
    public Feret getFeret()
    {
        // Min is the minor-axis diameter and max the major, whatever the rotation. For example,
        // a=10 and b=5 give min 10 and max 20.
        return new Feret(2.0D*(this.a > this.b ? this.b : this.a), 2.0D*(this.a > this.b ? this.a : this.b));
    }

    /**
     * Gets the perimeter, by Ramanujan's second approximation (exact for a circle).
     *
     * @return the perimeter in mm.
     */
    @Override
    public double getPerimeter()
    {
        // h = ((a-b)/(a+b))². When a=b, h is 0 and the result is 2πa. For example, a=10 and b=5
        // give h=1/9 and a perimeter of about 48.44 mm.
        double h = (this.a - this.b)*(this.a - this.b) / ((this.a + this.b)*(this.a + this.b));
        return StrictMath.PI*(this.a + this.b)*(1.0D + 3.0D*h/(10.0D + StrictMath.sqrt(4.0D - 3.0D*h)));
    }
}
