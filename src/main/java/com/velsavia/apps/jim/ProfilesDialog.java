package com.velsavia.apps.jim;

import java.awt.GridLayout;
import java.awt.Point;
import java.awt.geom.Point2D;

import javax.swing.JDialog;

import com.velsavia.image.InvalidSliceException;

/**
 * The intensity profiles through the cursor: the pixel values along the row and along the column
 * that cross at the pixel under the mouse. The viewer draws the two lines over the slice while this
 * dialog is shown.
 */
final class ProfilesDialog extends JDialog
{
    /** The viewer. */
    private final BaseViewerFrame viewer;
    /** The row profile. */
    private final PlotPanel rowPlot = new PlotPanel("column", "pixel value");
    /** The column profile. */
    private final PlotPanel columnPlot = new PlotPanel("row", "pixel value");
    /** The slice and pixel the profiles go through, or null. */
    private int slice = -1;
    /**
     * Null whenever no profile is shown. The slice keeps its last value.
     */
    private Point pixel = null;
    /** Redraws the viewer and this dialog as the mouse moves. */
    final PaneRepaintListener repainter;

    /**
     * Builds the dialog.
     *
     * @param viewer the viewer.
     */
    ProfilesDialog(final BaseViewerFrame viewer)
    {
        // Modeless, so the viewer keeps taking mouse moves while this dialog is open.
        super(viewer, "Intensity Profiles (" + viewer.getViewerName() + ")", false);
        this.viewer = viewer;
        this.repainter = new PaneRepaintListener(viewer, this);
        this.getContentPane().setLayout(new GridLayout(2, 1));
        this.getContentPane().add(this.rowPlot);
        this.getContentPane().add(this.columnPlot);
        this.pack();
        this.setLocationRelativeTo(viewer);
    }

    /**
     * Recomputes the profiles for the pixel under the cursor.
     */
    void redisplay()
    {
        final ViewableImage image = this.viewer.viewableImage;
        final Point cursor = this.viewer.cursorPoint;
        // Cleared first so that every early return leaves no pixel for the viewer to draw lines
        // through.
        this.pixel = null;
        // A negative slice means the cursor is not over any slice.
        if (image == null || cursor == null || image.sliceAt(cursor) < 0)
        {
            this.rowPlot.clear();
            this.columnPlot.clear();
            return;
        }
        this.slice = image.sliceAt(cursor);
        try
        {
            final Point2D.Double p = image.toPixelCoordinates(cursor, Integer.valueOf(this.slice));
            // The cast truncates, so a position of 12.7 falls in pixel 12.
            this.pixel = new Point((int) p.x, (int) p.y);
        }
        catch (InvalidSliceException e)
        {
            // The plots keep their previous points here, but the pixel stays null.
            return;
        }
        // Positions are numbered from 1 for display, so the axis runs from 1 to the number of
        // columns.
        final double[] x = new double[image.getNCols()], row = new double[image.getNCols()];
        for (int c = 0; c < x.length; c++)
        {
            x[c] = c + 1;
            // The row profile holds the cursor's row fixed and steps through every column, passed
            // as (column, row).
            row[c] = image.getValue(c, this.pixel.y, this.slice, this.viewer.complexMode);
        }
        final double[] y = new double[image.getNRows()], column = new double[image.getNRows()];
        for (int r = 0; r < y.length; r++)
        {
            y[r] = r + 1;
            column[r] = image.getValue(this.pixel.x, r, this.slice, this.viewer.complexMode);
        }
        this.rowPlot.setData(x, row, false);
        this.columnPlot.setData(y, column, false);
        // The title is 1-based: slice 0, row 4, column 9 shows as "slice 1, row 5, column 10".
        this.setTitle("Intensity Profiles: slice " + (this.slice + 1) + ", row " + (this.pixel.y + 1) +
                      ", column " + (this.pixel.x + 1));
    }

    /**
     * Gets the pixel the profiles go through.
     *
     * @return the pixel (column, row), or null.
     */
    Point getPixel()
    {
        return this.pixel;
    }

    /**
     * Gets the slice the profiles are on.
     *
     * @return the slice, or -1.
     */
    int getSlice()
    {
        return this.slice;
    }
} // class ProfilesDialog
