package com.velsavia.multisliceimage.roi;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.prefs.Preferences;

/**
 * A small square drawn on an editable ROI, which the user drags to move or reshape the ROI.
 * Its position is in displayed-image (screen) pixels. The directions tell which edges of the
 * ROI's bounding box the handle moves: -1 for the left (top) edge, +1 for the right (bottom)
 * edge, 0 for neither; a handle with both directions 0 moves the whole ROI.
 */
public abstract class Handle implements Cloneable
{
    /** The default fill colour of handles. */
    public static final Color DEFAULT_COLOUR = Color.white;
    /** The default border colour of handles. */
    public static final Color DEFAULT_BORDER_COLOUR = Color.black;
    /** The preferences key for the fill colour. */
    private static final String COLOUR_KEY = "handleColour";
    /** The preferences key for the border colour. */
    private static final String BORDER_COLOUR_KEY = "handleBorderColour";
    /** The smallest handle size in pixels. */
    private static final int MIN_SIZE = 3;
    /** The largest handle size in pixels. */
    private static final int MAX_SIZE = 7;

    /** The fill colour of handles. */
    private static Color colour;
    /** The border colour of handles. */
    private static Color borderColour;

    static
    {
        // The colours are read once, when the class loads. Color(int) takes only the RGB bits, so
        // handles are always opaque.
        Preferences preferences = Preferences.userRoot().node(ROI.PREFERENCES_NODE_NAME);
        colour = new Color(preferences.getInt(COLOUR_KEY, DEFAULT_COLOUR.getRGB()));
        borderColour = new Color(preferences.getInt(BORDER_COLOUR_KEY, DEFAULT_BORDER_COLOUR.getRGB()));
    }

    /** The X position of the centre of the handle. */
    private int x;
    /** The Y position of the centre of the handle. */
    private int y;
    /** The width and height of the handle. */
    private int size;
    /** The horizontal edge moved by the handle: -1, 0 or +1. */
    private final int xDirection;
    /** The vertical edge moved by the handle: -1, 0 or +1. */
    private final int yDirection;

    /**
     * Constructor.
     *
     * @param x          the X position of the centre of the handle.
     * @param y          the Y position of the centre of the handle.
     * @param size       the width and height of the handle.
     * @param xDirection the horizontal edge moved by the handle: -1, 0 or +1.
     * @param yDirection the vertical edge moved by the handle: -1, 0 or +1.
     */
    Handle(int x, int y, int size, int xDirection, int yDirection)
    {
        this.x = x;
        this.y = y;
        this.size = size;
        this.xDirection = xDirection;
        this.yDirection = yDirection;
    }

    /**
     * Gets the handle size that suits an ROI of the given displayed size.
     *
     * @param boundsWidth  the displayed width of the ROI.
     * @param boundsHeight the displayed height of the ROI.
     * @return the handle size, between 3 and 7 pixels.
     */
    public static int getSize(int boundsWidth, int boundsHeight)
    {
        // A quarter of the smaller side, held to 3..7. For example, 20x40 gives 5, 8x8 gives 2 and
        // so 3, and 100x100 gives 25 and so 7.
        int size = StrictMath.min(boundsWidth, boundsHeight) / 4;
        if (size < MIN_SIZE)
            size = MIN_SIZE;
        if (size > MAX_SIZE)
            size = MAX_SIZE;
        return size;
    }

    /** @return the fill colour of handles. */
    public static Color getColor()
    {
        return colour;
    }

    /** @return the border colour of handles. */
    public static Color getBorderColor()
    {
        return borderColour;
    }

    /** @param c the fill colour of handles. */
    public static void setColor(Color c)
    {
        // The colour is shared by every handle. It is kept only when savePreferences runs, and
        // that method calls getRGB on it, so it must not be null.
        colour = c;
    }

    /** @param c the border colour of handles. */
    public static void setBorderColor(Color c)
    {
        // The border colour is shared and saved in the same way as the fill, so it must not be
        // null either.
        borderColour = c;
    }

    /** Saves the handle colours in the user preferences. */
    public static void savePreferences()
    {
        Preferences preferences = Preferences.userRoot().node(ROI.PREFERENCES_NODE_NAME);
        preferences.putInt(COLOUR_KEY, colour.getRGB());
        preferences.putInt(BORDER_COLOUR_KEY, borderColour.getRGB());
    }

    /**
     * Moves the handle.
     *
     * @param x the X position of the centre of the handle.
     * @param y the Y position of the centre of the handle.
     */
    public void setLocation(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Moves the handle.
     *
     * @param point the position of the centre of the handle.
     */
    public void setLocation(Point point)
    {
        this.setLocation(point.x, point.y);
    }

    /** @return the X position of the centre of the handle. */
    public int getX()
    {
        return this.x;
    }

    /** @return the Y position of the centre of the handle. */
    public int getY()
    {
        return this.y;
    }

    /** @return the width and height of the handle. */
    public int getSize()
    {
        return this.size;
    }

    /** @param size the width and height of the handle. */
    public void setSize(int size)
    {
        this.size = size;
    }

    /** @return the horizontal edge moved by the handle: -1 (left), 0 or +1 (right). */
    public int getXDirection()
    {
        return this.xDirection;
    }

    /** @return the vertical edge moved by the handle: -1 (top), 0 or +1 (bottom). */
    public int getYDirection()
    {
        return this.yDirection;
    }

    /**
     * Draws the handle.
     *
     * @param g the graphics context.
     */
    public void draw(Graphics g)
    {
        // Integer halving: with an odd size the square sits half a pixel right of and below the
        // centre.
        int half = this.size / 2;
        g.setColor(colour);
        g.fillRect(this.x - half, this.y - half, this.size, this.size);
        g.setColor(borderColour);
        // drawRect covers one pixel more than fillRect, so the border encloses the fill.
        g.drawRect(this.x - half, this.y - half, this.size, this.size);
    }

    /**
     * Tests whether a point lies over the handle (with a pixel to spare).
     *
     * @param pt the point, in displayed-image pixels.
     * @return true if the point is over the handle.
     */
    public boolean pointOver(Point pt)
    {
        // For example, size 5 gives a reach of 3, a 7x7 target around the centre.
        int reach = this.size / 2 + 1;
        return StrictMath.abs(pt.x - this.x) <= reach &&
               StrictMath.abs(pt.y - this.y) <= reach;
    }

    @Override
    public Object clone()
    {
        try
        {
            // The copy is shallow. All fields are primitive, so moving the copy leaves the
            // original in place.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        { throw new InternalError(e.getMessage()); /* cannot happen */ }
    }
}
