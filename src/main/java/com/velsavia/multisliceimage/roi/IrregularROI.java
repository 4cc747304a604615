package com.velsavia.multisliceimage.roi;

import com.velsavia.util.Anchor;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;
import com.velsavia.util.Incrementer;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.Adler32;
import javax.swing.SwingUtilities;

/**
 * An ROI with a polygonal outline drawn by the user. It may hold several outlines (after a
 * join, or around holes): a point is inside if it is inside an odd number of them. In an ROI
 * file each outline is <code>Points=n</code> followed by n lines <code>X=x; Y=y</code>, in mm.
 */
public class IrregularROI extends ROI implements EditableOutlineROI
{
    /** The file token of this kind of ROI. */
    private static final String DESCRIPTION = "Irregular";

    /** The outlines, each an array of its vertices in mm. */
    private List<Point2D[]> polygons = new ArrayList<Point2D[]>();
    /** The transform from mm to the display where the ROI was last drawn; null until drawn. */
    AffineTransform screenTransform = null;

    /**
     * Gets how this kind of ROI is drawn with the mouse from the ROI Toolkit's Create buttons:
     * the user clicks or traces the outline.
     *
     * @return {@link InteractionType#CLICK_OUTLINE}.
     */
    public static InteractionType getCreateInteractionType()
    {
        return InteractionType.CLICK_OUTLINE;
    }

    /**
     * Constructor for an ROI whose shape is to be read from a file.
     */
    public IrregularROI()
    {
    }

    /**
     * Constructor.
     *
     * @param x     the X coordinates of the vertices, in mm.
     * @param y     the Y coordinates of the vertices, in mm.
     * @param n     the number of vertices.
     * @param state the state of the ROI.
     * @throws ROIException if there are fewer than three vertices.
     */
    public IrregularROI(double[] x, double[] y, int n, ROIState state)
        throws ROIException
    {
        super((byte)0, state);
        // Only the first n entries of x and y are used. An n larger than either array throws
        // ArrayIndexOutOfBoundsException.
        Point2D[] polygon = new Point2D[n];
        for (int i = 0; i < n; i++)
            polygon[i] = new Point2D.Double(x[i], y[i]);
        this.polygons.add(polygon);
        // The check runs after the outline is added, so fewer than three vertices, or a NaN or
        // infinite coordinate, throws here.
        this.checkIntegrity();
    }

    /**
     * Constructor for an ROI of several outlines.
     *
     * @param polygons the outlines, each an array of its vertices in mm.
     * @param state    the state of the ROI.
     * @throws ROIException if there is no outline or one has fewer than three vertices.
     */
    public IrregularROI(List<Point2D[]> polygons, ROIState state)
        throws ROIException
    {
        super((byte)0, state);
        for (Point2D[] polygon : polygons)
            this.polygons.add(copy(polygon));
        this.checkIntegrity();
    }

    /**
     * Copies an outline.
     */
    private static Point2D[] copy(Point2D[] polygon)
    {
        Point2D[] copy = new Point2D[polygon.length];
        for (int i = 0; i < polygon.length; i++)
            copy[i] = new Point2D.Double(polygon[i].getX(), polygon[i].getY());
        return copy;
    }

    /**
     * Gets the outlines.
     *
     * @return copies of the outlines, each an array of its vertices in mm.
     */
    public List<Point2D[]> getPolygons()
    {
        List<Point2D[]> copies = new ArrayList<Point2D[]>();
        for (Point2D[] polygon : this.polygons)
            copies.add(copy(polygon));
        return copies;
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
        if (this.polygons.isEmpty())
            throw new ROIException(this.getDescription() + " ROI has no outline");
        for (Point2D[] polygon : this.polygons)
        {
            // The limit comes from getMinimumVertices, so a subclass that overrides it changes
            // this check and deleteVertex together.
            if (polygon.length < this.getMinimumVertices())
                throw new ROIException(this.getDescription() + " ROI outline needs at least " + this.getMinimumVertices() + " points");
            for (Point2D p : polygon)
                if (Double.isNaN(p.getX()) || Double.isNaN(p.getY()) ||
                    Double.isInfinite(p.getX()) || Double.isInfinite(p.getY()))
                    throw new ROIException("invalid point in " + this.getDescription() + " ROI");
        }
    }

    @Override
    String getSaveDescription(String indent,
                              Adler32 adler)
    {
        StringBuilder builder = new StringBuilder();
        for (Point2D[] polygon : this.polygons)
            builder.append(ShapeIO.points(this, polygon, indent, adler));
        return builder.toString();
    }

    @Override
    void setShape(ROIStreamTokenizer tokenizer)
        throws IOException
    {
        this.polygons.clear();
        // Outlines are read for as long as Points blocks follow. If none follows, the list stays
        // empty, which checkIntegrity rejects.
        while (ShapeIO.nextIs(tokenizer, ShapeIO.POINTS))
            this.polygons.add(ShapeIO.readPoints(tokenizer));
    }

    /**
     * Sets the shape from a dispim region: <code>Points=n</code> followed by n pairs of numbers,
     * in mm from the top left corner of the image.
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
        double count = ShapeIO.readValue(tokenizer, ROIStreamTokenizer.DISPIM_POINTS_TOKEN);
        // The count must be a whole, non-negative number, so 3.5 or -1 is rejected before any
        // array is made.
        if (count < 0.0D || count != StrictMath.rint(count))
            throw new IOException("invalid number of points in dispim ROI: " + count);
        Point2D[] polygon = new Point2D[(int)count];
        for (int i = 0; i < polygon.length; i++)
        {
            // Dispim points are measured from the top left corner, and subtracting half the image
            // size moves the origin to the centre. With 256 columns of 0.5 mm, 64 mm is taken off,
            // so X=64 becomes 0. The boxed sizes must not be null, or unboxing throws a
            // NullPointerException.
            double x = tokenizer.getNumber("dispim X coordinate") - 0.5D*numColumns*pixelWidth;
            double y = tokenizer.getNumber("dispim Y coordinate") - 0.5D*numRows*pixelHeight;
            polygon[i] = new Point2D.Double(x, y);
        }
        // The old outlines are replaced only after every point has been read, so a read failure
        // leaves them as they were.
        this.polygons.clear();
        this.polygons.add(polygon);
    }

    /**
     * Transforms every vertex.
     */
    private void transformVertices(AffineTransform transform)
    {
        // Vertices are changed in place. The constructors, join and getPolygons copy points, so no
        // array held outside shares them with this ROI.
        for (Point2D[] polygon : this.polygons)
            for (Point2D p : polygon)
                transform.transform(p, p);
        this.move();
    }

    @Override
    public void move(double deltaX,
                     double deltaY)
    {
        this.transformVertices(AffineTransform.getTranslateInstance(deltaX, deltaY));
    }

    @Override
    public void flipVertical(Point2D centre)
    {
        // Translating after the scale maps y to 2c - y. With a centre Y of 5, a vertex at Y 2 goes
        // to 8.
        AffineTransform transform = AffineTransform.getTranslateInstance(0.0D, 2.0D*centre.getY());
        transform.scale(1.0D, -1.0D);
        this.transformVertices(transform);
    }

    @Override
    public void flipHorizontal(Point2D centre)
    {
        // In the same way, x goes to 2c - x.
        AffineTransform transform = AffineTransform.getTranslateInstance(2.0D*centre.getX(), 0.0D);
        transform.scale(-1.0D, 1.0D);
        this.transformVertices(transform);
    }

    @Override
    ROIArea getShape()
    {
        // The even-odd rule puts a point inside when it lies in an odd number of outlines, so a
        // nested outline cuts a hole. Appending without connecting keeps the outlines separate.
        Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        for (Point2D[] polygon : this.polygons)
            path.append(IrregularGeneralPath.toPath(polygon), false);
        return new ROIArea(path);
    }

    @Override
    ROIArea recalculateShape(int nColumns,
                             int nRows,
                             float pixelWidth,
                             float pixelHeight)
    {
        ROIArea area = this.getShape();
        // getShape is in mm, and the pixel transform brings it into image pixel coordinates.
        area.transform(ROIArea.getPixelTransform(nColumns, nRows, pixelWidth, pixelHeight));
        return area;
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
        boolean drawn = super.draw(g, rect, scaledWidth, scaledHeight, deltaX, deltaY,
                                   nColumns, nRows, xPixelSize, yPixelSize, draw);
        if (drawn)
        {
            // The transform is kept only after a successful draw, and getVertexHandles maps
            // vertices through it.
            this.screenTransform = Marker.getScreenTransform(rect, scaledWidth, scaledHeight, deltaX, deltaY,
                                                             nColumns, nRows, xPixelSize, yPixelSize);
            this.drawHandles(g, this.getDisplayedRoiArea());
        }
        return drawn;
    }

    @Override
    List dilate(final double mm,
                final Incrementer progressBar,
                final CancellableThread.Flag cancelledFlag)
        throws CancelledException
    {
        return IrregularGeneralPath.dilate(this, mm, progressBar, cancelledFlag);
    }

    /**
     * Smooths the outline in the background, as if a disc of the given radius were rolled round
     * it: hollows narrower than the disc are filled (a closing: dilation, then erosion). A radius
     * of zero or less gives the convex hull. The frame is then asked to exchange this ROI for the
     * smoothed ones.
     *
     * @param callback    the frame holding the ROI.
     * @param pixelWidth  the pixel width in mm; the smallest radius used.
     * @param pixelHeight the pixel height in mm.
     * @param radius      the radius of the disc in mm.
     */
    public void makeConvex(final CanAddROIToFrame callback,
                           final float pixelWidth,
                           final float pixelHeight,
                           final double radius)
    {
        final IrregularROI original = this;
        Thread worker = new Thread("ROI smoothing")
        {
            @Override
            public void run()
            {
                List smoothed;
                try
                {
                    // A radius of zero or less selects the convex hull. A positive radius is
                    // raised to at least the smaller pixel side, so 0.1 mm with 0.5 by 0.7 mm
                    // pixels becomes 0.5 mm.
                    smoothed = original.getSmoothed(radius <= 0.0D ? 0.0D :
                                                    StrictMath.max(radius, StrictMath.min(pixelWidth, pixelHeight)));
                }
                catch (Exception e)
                {
                    // Any failure gives no result, and the ROI is then exchanged for itself, which
                    // leaves the frame as it was.
                    smoothed = null;
                }
                final List result = smoothed;
                // The exchange and any message run on the Swing event thread, not on the worker
                // thread.
                SwingUtilities.invokeLater(() ->
                {
                    List oldROIs = new LinkedList();
                    oldROIs.add(original);
                    try
                    {
                        callback.exchangeROIs(oldROIs, result != null ? result : oldROIs);
                    }
                    catch (ROIException e)
                    {
                        javax.swing.JOptionPane.showMessageDialog(callback.getFrame(), "couldn't smooth the ROI: " + e.getMessage());
                    }
                });
            }
        };
        worker.start();
    }

    /**
     * Gets the smoothed outline of {@link #makeConvex}.
     *
     * @param radius the radius of the rolling disc in mm; zero or less for the convex hull.
     * @return the smoothed ROIs, with this ROI's slice and colour.
     * @throws ROIException if an ROI cannot be made of the result.
     * @throws CancelledException never, as nothing cancels the operation.
     */
    List getSmoothed(double radius)
        throws ROIException, CancelledException
    {
        ROIArea area = this.getShape();
        if (radius > 0.0D)
            area = area.dilate(radius, null, null).dilate(-radius, null, null);
        else
        {
            // The hull is taken over the vertices of all outlines, so several outlines become one.
            area = new ROIArea(IrregularGeneralPath.toPath(Feret.convexHull(this.getVertices())));
        }
        List rois = IrregularGeneralPath.getROIs(area, this);
        for (Object roi : rois)
            ((ROI)roi).setState(this.getState());
        return rois;
    }

    /**
     * Tests whether any outline crosses itself.
     *
     * @return true if two edges of an outline that do not share a vertex cross.
     */
    public boolean selfIntersects()
    {
        for (Point2D[] p : this.polygons)
        {
            int n = p.length;
            // Starting j at i+2 skips the edge that shares vertex i+1. For a triangle the only
            // remaining pair shares vertex 0, so a triangle never self-intersects.
            // Line2D.linesIntersect also counts edges that only touch or overlap along a line.
            for (int i = 0; i < n; i++)
                for (int j = i + 2; j < n; j++)
                {
                    if (i == 0 && j == n - 1)
                        continue; // these edges share the first vertex
                    if (Line2D.linesIntersect(p[i].getX(), p[i].getY(), p[(i + 1) % n].getX(), p[(i + 1) % n].getY(),
                                              p[j].getX(), p[j].getY(), p[(j + 1) % n].getX(), p[(j + 1) % n].getY()))
                        return true;
                }
        }
        return false;
    }

    /**
     * Joins another Irregular ROI to this one: its outlines are added to this ROI's.
     *
     * @param roi the ROI to join.
     */
    public void join(IrregularROI roi)
    {
        for (Point2D[] polygon : roi.polygons)
            this.polygons.add(copy(polygon));
        this.move();
    }

    @Override
    public Point2D[] getVertices()
    {
        List<Point2D> all = new ArrayList<Point2D>();
        for (Point2D[] polygon : this.polygons)
            for (Point2D p : polygon)
                all.add(new Point2D.Double(p.getX(), p.getY()));
        return all.toArray(new Point2D[0]);
    }

    /**
     * Gets the fewest vertices an outline may have.
     *
     * @return 3, for a closed outline.
     */
    int getMinimumVertices()
    {
        return 3;
    }

    /**
     * Tells whether the outlines are closed: the last vertex joins the first.
     *
     * @return true.
     */
    boolean isClosed()
    {
        return true;
    }

    @Override
    public Handle[] getVertexHandles()
    {
        // Handles exist only once the ROI has been drawn, because their positions come from the
        // display transform.
        if (this.screenTransform == null)
            return new Handle[0];
        List<Handle> handles = new ArrayList<Handle>();
        for (int k = 0; k < this.polygons.size(); k++)
        {
            Point2D[] polygon = this.polygons.get(k);
            for (int i = 0; i < polygon.length; i++)
            {
                // Each handle carries outline index k and vertex index i, which moveVertex and
                // deleteVertex use. These indices hold only until the outlines change.
                Point2D p = this.screenTransform.transform(polygon[i], null);
                handles.add(new VertexHandle((int)StrictMath.round(p.getX()), (int)StrictMath.round(p.getY()),
                                             Handle.getSize(Integer.MAX_VALUE, Integer.MAX_VALUE), k, i));
            }
        }
        return handles.toArray(new Handle[0]);
    }

    @Override
    public void moveVertex(VertexHandle handle, double x, double y)
    {
        this.polygons.get(handle.getPolygonIndex())[handle.getVertexIndex()].setLocation(x, y);
        this.move();
    }

    @Override
    public boolean deleteVertex(Handle handle)
    {
        if (!(handle instanceof VertexHandle))
            return false;
        VertexHandle vertex = (VertexHandle)handle;
        Point2D[] polygon = this.polygons.get(vertex.getPolygonIndex());
        // An outline already at its minimum keeps its vertices, so deletion never breaks the rule
        // that checkIntegrity enforces.
        if (polygon.length <= this.getMinimumVertices())
            return false;
        // Arrays.asList is fixed in size, so it is copied into an ArrayList before a vertex is
        // removed.
        List<Point2D> points = new ArrayList<Point2D>(Arrays.asList(polygon));
        points.remove(vertex.getVertexIndex());
        this.polygons.set(vertex.getPolygonIndex(), points.toArray(new Point2D[0]));
        this.move();
        return true;
    }

    @Override
    public boolean insertTwoVertices(Handle handle)
    {
        if (!(handle instanceof VertexHandle))
            return false;
        VertexHandle vertex = (VertexHandle)handle;
        Point2D[] polygon = this.polygons.get(vertex.getPolygonIndex());
        int i = vertex.getVertexIndex();
        int n = polygon.length;
        List<Point2D> points = new ArrayList<Point2D>(Arrays.asList(polygon));
        // Inserting after vertex i first leaves index i unchanged for the second insertion. For
        // A,B,C with i=1, mid(B,C) goes in at 2 to give A,B,m,C, then mid(A,B) goes in at 1 to
        // give A,m,B,m,C. A closed outline wraps round with the modulo. An open one adds no
        // midpoint beyond its first or last vertex.
        if (this.isClosed() || i + 1 < n)
            points.add(i + 1, LineSupport.midpoint(polygon[i], polygon[(i + 1) % n]));
        if (this.isClosed() || i > 0)
            points.add(i, LineSupport.midpoint(polygon[(i + n - 1) % n], polygon[i]));
        this.polygons.set(vertex.getPolygonIndex(), points.toArray(new Point2D[0]));
        this.move();
        return true;
    }

    @Override
    public boolean contains(final ROI roi)
    {
        return ROIArea.contains(this.getShape(), roi);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Comparing classes means an IrregularROI never equals a subclass instance with the same
        // points. Outlines must match in order, vertex for vertex.
        if (obj == null || obj.getClass() != this.getClass())
            return false;
        IrregularROI other = (IrregularROI)obj;
        if (other.getSlice() != this.getSlice() || other.polygons.size() != this.polygons.size())
            return false;
        for (int i = 0; i < this.polygons.size(); i++)
            if (!Arrays.equals(this.polygons.get(i), other.polygons.get(i)))
                return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        // Only the description and slice are hashed. Equal ROIs share both, so this agrees with
        // equals.
        return this.getDescription().hashCode() ^ this.getSlice();
    }

    @Override
    public void set(ROI roi)
    {
        // roi must be an IrregularROI or the cast throws ClassCastException. Its outlines are
        // copied in.
        this.polygons = ((IrregularROI)roi).getPolygons();
        this.move();
    }

    @Override
    public ROI getCopy()
    {
        try
        {
            // The copy keeps the kind. An IrregularROI stays an IrregularROI, and any subclass is
            // copied as a ContourROI.
            ROI copy = this.getClass() == IrregularROI.class ? new IrregularROI(this.polygons, this.getState())
                                                              : new ContourROI(this.polygons, this.getState());
            return ShapeIO.copyProperties(this, copy);
        }
        catch (ROIException e)
        { throw new IllegalStateException(e.getMessage(), e); /* this ROI is valid */ }
    }

    @Override
    public Object clone()
    {
        IrregularROI roi = (IrregularROI)super.clone();
        // The clone gets its own copies of the outlines rather than this ROI's list.
        roi.polygons = this.getPolygons();
        return roi;
    }

    @Override
    public String toString()
    {
        ROIStats stats = this.getCachedStatistics();
        StringBuilder builder = new StringBuilder(this.getDescription() + " ROI: slice " + (this.getSlice() + 1));
        for (Point2D[] polygon : this.polygons)
        {
            builder.append("; Points=" + polygon.length);
            // Only the first three vertices of each outline are listed.
            for (int i = 0; i < polygon.length && i < 3; i++)
                builder.append(" (" + polygon[i].getX() + "," + polygon[i].getY() + ")");
            if (polygon.length > 3)
                builder.append(" ...");
        }
        if (stats != null)
            builder.append("; " + stats.toString());
        return builder.toString();
    }

    @Override
    public Feret getFeret()
    {
        return Feret.getInstance(this.getVertices());
    }

    @Override
    public double getPerimeter()
    {
        double perimeter = 0.0D;
        for (Point2D[] polygon : this.polygons)
            for (int i = 0; i < polygon.length; i++)
                perimeter += polygon[i].distance(polygon[(i + 1) % polygon.length]);
        return perimeter;
    }

    @Override
    Anchor getAnnotationAnchor()
    {
        return Anchor.CENTRE;
    }

    @Override
    Insets getAnnotationMargins()
    {
        return new Insets(0, 0, 0, 0);
    }
}
