package com.velsavia.multisliceimage.roi;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.zip.Adler32;

/**
 * A line ROI through several vertices. In an ROI file its shape is <code>Points=n</code>
 * followed by n lines <code>X=x; Y=y</code>, in mm.
 */
public class CurvedLineROI extends LinearROI
{
    /** The file token of this kind of ROI. */
    private static final String DESCRIPTION = "CurvedLine";

    /**
     * Constructor for an ROI whose shape is to be read from a file.
     */
    public CurvedLineROI()
    {
    }

    /**
     * Constructor.
     *
     * @param x     the X coordinates of the vertices, in mm.
     * @param y     the Y coordinates of the vertices, in mm.
     * @param n     the number of vertices.
     * @param state the state of the ROI.
     * @throws ROIException if there are fewer than two vertices.
     */
    public CurvedLineROI(double[] x, double[] y, int n, ROIState state)
        throws ROIException
    {
        super(x, y, n, state);
        this.checkIntegrity();
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    @Override
    String getSaveDescription(String indent,
                              Adler32 adler)
    {
        return ShapeIO.points(this, this.getVertices(), indent, adler);
    }

    @Override
    void setShape(ROIStreamTokenizer tokenizer)
        throws IOException
    {
        Point2D[] points = ShapeIO.readPoints(tokenizer);
        this.xPoints = new double[points.length];
        this.yPoints = new double[points.length];
        for (int i = 0; i < points.length; i++)
        {
            this.xPoints[i] = points[i].getX();
            this.yPoints[i] = points[i].getY();
        }
    }

    @Override
    public ROI getCopy()
    {
        try
        {
            return ShapeIO.copyProperties(this, new CurvedLineROI(this.xPoints, this.yPoints, this.xPoints.length, this.getState()));
        }
        catch (ROIException e)
        { throw new IllegalStateException(e.getMessage(), e); /* this ROI is valid */ }
    }
}
