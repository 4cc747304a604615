package com.velsavia.multisliceimage.roi;

import com.velsavia.util.Anchor;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A text label placed on an image: a point whose annotation is drawn centred on it, in the
 * colour of the ROI. In an ROI file its shape is that of a {@link Marker}, and its text is
 * the annotation.
 */
public class Text extends Marker
{
    /** The file token of this kind of ROI. */
    private static final String DESCRIPTION = "Text";

    /**
     * Gets how this kind of ROI is drawn with the mouse from the ROI Toolkit's Create buttons:
     * the user clicks the text's place and types it.
     *
     * @return {@link InteractionType#CLICK_TYPE}.
     */
    public static InteractionType getCreateInteractionType()
    {
        return InteractionType.CLICK_TYPE;
    }

    /**
     * Constructor for an ROI whose shape is to be read from a file.
     */
    public Text()
    {
    }

    /**
     * Constructor.
     *
     * @param x     the X coordinate of the centre of the text, in mm.
     * @param y     the Y coordinate of the centre of the text, in mm.
     * @param text  the text.
     * @param state the state of the ROI.
     * @throws ROIException if the text is empty.
     */
    public Text(double x, double y, String text, ROIState state)
        throws ROIException
    {
        super(x, y, state);
        // The annotation must be set before checkIntegrity, because the check reads it.
        this.setAnnotation(text);
        // Throws if the text is null or only whitespace.
        this.checkIntegrity();
    }

    /**
     * Gets a dialog in which the user types the position and words of a new Text.
     *
     * @param frame the frame to which the ROI is added.
     * @return the dialog.
     */
    public static ROICreateDialog getCreateDialog(CanAddROIToFrame frame)
    {
        return new ROICreateDialog(frame, DESCRIPTION,
                                   new String[] { "X (mm)", "Y (mm)" },
                                   new double[] { 0.0D, 0.0D },
                                   true,
                                   (v, text) -> new Text(v[0], v[1], text, ROIState.EDITABLE));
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
        // The Marker checks run first, so a bad position is reported before missing text.
        super.checkIntegrity();
        // Whitespace-only text such as "   " counts as empty.
        if (this.getAnnotation() == null || this.getAnnotation().trim().length() == 0)
            throw new ROIException("a Text ROI must have some text");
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
        if (!rect.contains(pixel.getX(), pixel.getY()) || this.getAnnotation() == null)
        {
            // Clearing the displayed area when nothing is drawn leaves no area from an earlier
            // drawing for clicks to hit.
            this.setDisplayedRoiArea(null);
            return false;
        }
        Point2D p = getScreenTransform(rect, scaledWidth, scaledHeight, deltaX, deltaY,
                                       nColumns, nRows, xPixelSize, yPixelSize)
                        .transform(new Point2D.Double(this.getX(), this.getY()), null);
        // Rounded to the nearest screen pixel; the text and its click area both centre on (sx,
        // sy).
        int sx = (int)StrictMath.round(p.getX());
        int sy = (int)StrictMath.round(p.getY());
        // the text is always drawn; its bounds are what the user clicks on
        this.drawAnnotation(g, sx, sy);
        // Measured with g's font as it is after drawAnnotation, so the area matches the drawn
        // text.
        FontMetrics fm = g.getFontMetrics();
        Rectangle2D bounds = fm.getStringBounds(this.getAnnotation(), g);
        // Centred on (sx, sy): text 40 wide and 12 high at (100, 50) gives the rectangle (80, 44,
        // 40, 12).
        this.setDisplayedRoiArea(new Area(new Rectangle2D.Double(sx - bounds.getWidth()/2.0D, sy - bounds.getHeight()/2.0D,
                                                                 bounds.getWidth(), bounds.getHeight())));
        if (this.getState() == ROIState.EDITABLE)
            this.drawHandles(g, this.getDisplayedRoiArea());
        return true;
    }

    @Override
    public boolean equals(Object obj)
    {
        // String.valueOf turns a null annotation into "null", so two Texts with null annotations
        // compare equal.
        return super.equals(obj) && String.valueOf(this.getAnnotation()).equals(String.valueOf(((Text)obj).getAnnotation()));
    }

    @Override
    public int hashCode()
    {
        // The text is left out of the hash, so Texts differing only in their text share a hash;
        // this stays consistent with equals.
        return super.hashCode();
    }

    @Override
    public ROI getCopy()
    {
        try
        {
            // The copy goes through the constructor, so it passes the same integrity check that
            // this ROI already passed.
            return ShapeIO.copyProperties(this, new Text(this.getX(), this.getY(), this.getAnnotation(), this.getState()));
        }
        catch (ROIException e)
        { throw new IllegalStateException(e.getMessage(), e); /* this ROI is valid */ }
    }

    @Override
    Anchor getAnnotationAnchor()
    {
        // Centred on its point, which matches the area that draw makes clickable.
        return Anchor.CENTRE;
    }

    @Override
    Insets getAnnotationMargins()
    {
        // No margins, so the text sits exactly on the point.
        return new Insets(0, 0, 0, 0);
    }
}
