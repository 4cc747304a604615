package com.velsavia.multisliceimage.roi;

import com.velsavia.platform.Startup;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.zip.Adler32;

/**
 * A straight line ROI. In an ROI file its shape is
 * <code>X1=-10; Y1=12.45; X2=10; Y2=-12.45</code>, the two ends in mm.
 */
public class LineROI extends LinearROI
{
    /** The file token of this kind of ROI. */
    private static final String DESCRIPTION = "Line";

    /**
     * Constructor for an ROI whose shape is to be read from a file.
     */
    public LineROI()
    {
    }

    /**
     * Constructor.
     *
     * @param x1    the X coordinate of the start, in mm.
     * @param y1    the Y coordinate of the start, in mm.
     * @param x2    the X coordinate of the end, in mm.
     * @param y2    the Y coordinate of the end, in mm.
     * @param state the state of the ROI.
     */
    public LineROI(double x1, double y1, double x2, double y2, ROIState state)
    {
        super(new double[] { x1, x2 }, new double[] { y1, y2 }, 2, state);
    }

    /**
     * Gets a dialog in which the user types the ends of a new Line ROI.
     *
     * @param frame the frame to which the ROI is added.
     * @return the dialog.
     */
    public static ROICreateDialog getCreateDialog(CanAddROIToFrame frame)
    {
        return new ROICreateDialog(frame, DESCRIPTION,
                                   new String[] { "Start X (mm)", "Start Y (mm)", "End X (mm)", "End Y (mm)" },
                                   new double[] { -10.0D, 0.0D, 10.0D, 0.0D },
                                   false,
                                   (v, text) -> new LineROI(v[0], v[1], v[2], v[3], ROIState.EDITABLE));
    }

    /** @return the X coordinate of the start, in mm. */
    public double getX1()
    {
        return this.xPoints[0];
    }

    /** @return the Y coordinate of the start, in mm. */
    public double getY1()
    {
        return this.yPoints[0];
    }

    /** @return the X coordinate of the end, in mm. */
    public double getX2()
    {
        return this.xPoints[1];
    }

    /** @return the Y coordinate of the end, in mm. */
    public double getY2()
    {
        return this.yPoints[1];
    }

    /**
     * Gets the length of the part of the line inside a rectangle of the image.
     *
     * @param pixelRectangle the rectangle, in image pixel coordinates.
     * @param nColumns       the number of columns of the image.
     * @param nRows          the number of rows of the image.
     * @param pixelWidth     the pixel width in mm.
     * @param pixelHeight    the pixel height in mm.
     * @return the length inside the rectangle, in pixels; 0 if the line misses it.
     */
    public double getIntersectionLength(Rectangle2D pixelRectangle,
                                        int nColumns,
                                        int nRows,
                                        float pixelWidth,
                                        float pixelHeight)
    {
        double x1 = mmPosToPix(this.getX1(), pixelWidth, nColumns);
        double y1 = mmPosToPix(this.getY1(), pixelHeight, nRows);
        double dx = mmPosToPix(this.getX2(), pixelWidth, nColumns) - x1;
        double dy = mmPosToPix(this.getY2(), pixelHeight, nRows) - y1;
        // Liang-Barsky clipping of the line to the rectangle
        double t0 = 0.0D, t1 = 1.0D;
        double[] p = { -dx, dx, -dy, dy };
        double[] q = { x1 - pixelRectangle.getMinX(), pixelRectangle.getMaxX() - x1,
                       y1 - pixelRectangle.getMinY(), pixelRectangle.getMaxY() - y1 };
        for (int i = 0; i < 4; i++)
        {
            if (p[i] == 0.0D)
            {
                if (q[i] < 0.0D)
                    return 0.0D;
            }
            else
            {
                double t = q[i] / p[i];
                if (p[i] < 0.0D)
                    t0 = StrictMath.max(t0, t);
                else
                    t1 = StrictMath.min(t1, t);
            }
        }
        if (t1 <= t0)
            return 0.0D;
        return (t1 - t0) * Math.sqrt(dx*dx + dy*dy);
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
        super.checkIntegrity();
        if (this.xPoints.length != 2)
            throw new ROIException("a Line ROI has two ends");
    }

    @Override
    String getSaveDescription(String indent,
                              Adler32 adler)
    {
        return indent + ShapeIO.item(this, "X1", this.getX1(), adler) + "; " +
               ShapeIO.item(this, "Y1", this.getY1(), adler) + "; " +
               ShapeIO.item(this, "X2", this.getX2(), adler) + "; " +
               ShapeIO.item(this, "Y2", this.getY2(), adler) + Startup.NEWLINE;
    }

    @Override
    void setShape(ROIStreamTokenizer tokenizer)
        throws IOException
    {
        double x1 = ShapeIO.readValue(tokenizer, "X1");
        double y1 = ShapeIO.readValue(tokenizer, "Y1");
        double x2 = ShapeIO.readValue(tokenizer, "X2");
        double y2 = ShapeIO.readValue(tokenizer, "Y2");
        this.xPoints = new double[] { x1, x2 };
        this.yPoints = new double[] { y1, y2 };
    }

    /**
     * A straight line keeps its two ends: no vertices are inserted.
     */
    @Override
    public void insertTwoVertices(VertexHandle handle)
    {
    }

    @Override
    public ROI getCopy()
    {
        return ShapeIO.copyProperties(this, new LineROI(this.getX1(), this.getY1(), this.getX2(), this.getY2(), this.getState()));
    }

    @Override
    public Feret getFeret()
    {
        return new Feret(0.0D, this.getLength());
    }

    /**
     * Gets the middle of the line.
     *
     * @return the middle, in mm.
     */
    public Point2D getCentre()
    {
        return midpoint(new Point2D.Double(this.getX1(), this.getY1()), new Point2D.Double(this.getX2(), this.getY2()));
    }
}
