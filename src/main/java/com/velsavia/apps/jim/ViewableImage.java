package com.velsavia.apps.jim;

import com.velsavia.common.DisplayException;
import com.velsavia.geometry.OutOfSliceException;
import com.velsavia.image.InvalidSliceException;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.InvalidColourMappingException;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.roi.CurvedLineROI;
import com.velsavia.multisliceimage.roi.DuplicateROIException;
import com.velsavia.multisliceimage.roi.Handle;
import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.LineROI;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIState;
import com.velsavia.multisliceimage.roi.ROIStats;
import com.velsavia.multisliceimage.roi.RotatableROI;
import com.velsavia.multisliceimage.roi.StatsType;
import com.velsavia.multisliceimage.roi.Text;
import com.velsavia.multisliceimage.roi.VertexHandle;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageLoaderWorker;
import com.velsavia.util.LocaleIndependentFormats;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The display model of an image in a Jim viewer: the slices (as {@link ImageSlice}s with their
 * ROIs, contrast and zoom), which of them are visible in the panes of the layout, which one is
 * selected, and the ROI editing that the mouse and keys drive. It paints itself on the image canvas
 * of an {@link ImageDisplayPanel}.
 */
final class ViewableImage {

    /** The gap between panes, in screen pixels. */
    static final int GAP = 2;

    /** The viewer that shows this image, or null for a scratch display. */
    private final BaseViewerFrame owner;
    /** The image. */
    private final LoadableImage image;
    /** All the pixels of the image. */
    private final Object pix;
    /** The pixel data type. */
    private final PixelDataType pixelDataType;
    /** Columns, rows and slices (all slices and frames). */
    private final int nCols, nRows, nSlices;
    /** The pixel sizes in mm (1 if unknown). */
    private final float pixelXSize, pixelYSize;
    /** True if the image gives pixel sizes. */
    private final boolean validPixelSize;
    /** The slices (the ROIs of each slice are kept by its ImageSlice). */
    final ImageSlice[] slices;
    /** The zoom of each slice. */
    private final float[] zooms;
    /** The data range of each slice: [slice][min, max]. */
    private final double[][] ranges;

    /** The colour mapping. */
    private ColourMapping colourMapping;
    /** Whether the colour mapping is inverted. */
    private boolean inverted = false;
    /** Whether displayed pixels are interpolated. */
    private boolean interpolate;
    /** How complex pixels are shown. */
    private final ComplexMode complexMode;

    /** The first slice shown. */
    private int firstVisible = 0;
    /** The selected slice, or null. */
    private Integer selected = null;
    /** The canvas this image is painted on. */
    private JComponent canvas = null;
    /** The region of the canvas that needs repainting after the last change, or null. */
    private Rectangle dirty = null;
    /** The histogram of the first slice (for scratch displays). */
    Histogram histogram;

    /** Whether the ROIs have changed since they were last saved. */
    private boolean modified = false;
    /** Whether ROIs were added since the image was loaded. */
    private boolean newROIs = false;
    /** Whether the pixels have been edited (masked, changed by a tool), so statistics taken before are stale. */
    private boolean statsStale = false;
    /** The number of workers using this image. */
    private int accumulatedCount = 0;

    // the ROI being drawn or edited

    /** Screen points of the outline being drawn. */
    private final List<Point> outline = new ArrayList<Point>();
    /** The slice where the ROI being drawn started. */
    private int drawSlice = -1;
    /** The start point of a drag. */
    private Point dragStart = null;
    /** The last point of a drag. */
    private Point dragLast = null;
    /** The text being typed and where. */
    private StringBuilder text = null;
    /** The pixel point where the text starts. */
    private Point2D.Double textPoint = null;
    /** The ROIs before the current edit, to restore on cancel. */
    private List<ROI> editBackup = null;
    /** The ROI whose vertex is being edited. */
    private ROI vertexROI = null;
    /** The circles of the eraser stroke being drawn (ROIs in mm). */
    private final List<ROI> eraser = new ArrayList<ROI>();
    /** Whether a redraw of the slice is needed after the last selection change. */
    private boolean redrawNeeded = false;

    /**
     * Builds the display model of an image.
     *
     * @param image         the image.
     * @param worker        the worker loading the image (to report progress and cancel), or null.
     * @param colourMapping the colour mapping.
     * @param interpolate   true to interpolate displayed pixels.
     * @param complexMode   how complex pixels are shown.
     * @param owner         the viewer, or null.
     * @throws InvalidImageException if the image cannot be displayed.
     * @throws CancelledException    if the worker was cancelled.
     */
    ViewableImage(final LoadableImage image, final ImageLoaderWorker worker, final ColourMapping colourMapping,
                  final boolean interpolate, final ComplexMode complexMode, final BaseViewerFrame owner)
            throws InvalidImageException, CancelledException {
        this.owner = owner;
        this.image = image;
        this.colourMapping = colourMapping;
        this.interpolate = interpolate;
        this.complexMode = complexMode;
        this.nCols = image.getNCols();
        this.nRows = image.getNRows();
        this.nSlices = image.getTotalNSlices();
        // Empty images are rejected before any array sized by these counts is made.
        if (this.nCols < 1 || this.nRows < 1 || this.nSlices < 1)
            throw new InvalidImageException("image has no pixels (" + this.nCols + "x" + this.nRows + "x" + this.nSlices + ")");
        this.pixelDataType = image.getPixelDataType();
        this.pix = image.getPix(false);
        // Unknown pixel sizes fall back to 1 mm and validPixelSize is false. If only the Y size is
        // missing, px keeps the image's value.
        float px = 1.0F, py = 1.0F;
        boolean valid = true;
        try {
            px = image.getPixelXSize();
            py = image.getPixelYSize();
        } catch (ParameterNotSetException e) {
            valid = false;
        }
        this.pixelXSize = px;
        this.pixelYSize = py;
        this.validPixelSize = valid;

        this.slices = new ImageSlice[this.nSlices];
        this.zooms = new float[this.nSlices];
        this.ranges = new double[this.nSlices][];
        // Array elements per slice; slice i starts at i * sliceSize. E.g. a 256x256 complex slice
        // has 131072 elements.
        final int sliceSize = this.nCols * this.nRows * this.pixelsPerPixel();
        for (int i = 0; i < this.nSlices; i++) {
            if (worker != null) {
                // Cancellation is checked before each slice, so a cancelled load stops at a slice
                // boundary and the constructor throws.
                if (worker.isCancelled())
                    throw new CancelledException("image load cancelled");
                worker.setSlice(i);
            }
            this.slices[i] = ImageSlice.create(this.pix, this.pixelDataType, colourMapping, this.nCols, this.nRows,
                    i * sliceSize, complexMode);
            this.zooms[i] = 1.0F;
            this.ranges[i] = this.sliceRange(i);
            // The first window spans the slice's data range, e.g. 0..1000 gives centre 500 and
            // width 1000. A flat slice, where min equals max, still gets the positive width 1e-6.
            this.slices[i].setWindow((this.ranges[i][0] + this.ranges[i][1]) / 2.0,
                    Math.max(this.ranges[i][1] - this.ranges[i][0], 1.0E-6), false);
        }
        // Only the first slice's histogram is kept here.
        this.histogram = this.slices[0].histogram;
        // An ROI that is a duplicate or fails to load ends the loop. The ROIs added before it
        // stay; the rest are not added.
        try {
            final List rois = image.getROIs();
            if (rois != null)
                for (Object r : rois)
                    this.addROIToSlice((ROI) r, ((ROI) r).getSlice(), false);
        } catch (DuplicateROIException | IOException | RuntimeException e) {
            // an image that cannot give its ROIs is shown without them
        }
    }

    /**
     * Gets the number of array elements of one pixel.
     *
     * @return 3 for interlaced/by-plane RGB, 2 for complex, else 1.
     */
    private int pixelsPerPixel() {
        switch (this.pixelDataType) {
            case RGB_INTERLACED:
            case RGB_BY_PLANE:
                return 3;
            case COMPLEX:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Computes the data range of a slice from its histogram, or its pixels.
     *
     * @param slice the slice.
     * @return {min, max}.
     */
    private double[] sliceRange(final int slice) {
        final ImageSlice s = this.slices[slice];
        // The histogram's bounds are used when the slice has one. Otherwise every pixel is
        // scanned.
        if (s.histogram != null)
            return new double[]{s.histogram.getHistoMin(), s.histogram.getHistoMax()};
        // Starting at the opposite extremes lets the first pixel set both min and max.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int y = 0; y < this.nRows; y++)
            for (int x = 0; x < this.nCols; x++) {
                final double v = s.getValue(x, y, this.complexMode);
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        return new double[]{min, max};
    }

    /**
     * Frees the slices.
     */
    void dispose() {
        // After this, any call that reads a slice fails with a NullPointerException.
        for (int i = 0; i < this.slices.length; i++)
            this.slices[i] = null;
    }

    // ---------------------------------------------------------------- image facts

    /** @return the number of columns. */
    int getNCols() {
        return this.nCols;
    }

    /** @return the number of rows. */
    int getNRows() {
        return this.nRows;
    }

    /** @return the number of slices (all slices of all frames). */
    int getTotalNSlices() {
        return this.nSlices;
    }

    /** @return the pixel data type. */
    PixelDataType getPixelDataType() {
        return this.pixelDataType;
    }

    /** @return all the pixels. */
    Object getPix() {
        return this.pix;
    }

    /** @return the pixel width in mm (1 if unknown). */
    float getPixelXSize() {
        return this.pixelXSize;
    }

    /** @return the pixel height in mm (1 if unknown). */
    float getPixelYSize() {
        return this.pixelYSize;
    }

    /**
     * Gets the slice spacing.
     *
     * @return the slice spacing in mm.
     * @throws ParameterNotSetException if the image does not give it.
     */
    float getPixelZSize() throws ParameterNotSetException {
        return this.image.getPixelZSize();
    }

    /**
     * Gets the slice thickness.
     *
     * @return the slice thickness in mm.
     * @throws ParameterNotSetException if the image does not give it.
     */
    float getSliceThickness() throws ParameterNotSetException {
        return this.image.getSliceThickness();
    }

    /** @return true if the image gives its pixel sizes. */
    boolean isValidPixelSize() {
        return this.validPixelSize;
    }

    /** @return the patient name, or null. */
    String getPatientName() {
        return this.image.getPatientName();
    }

    /** @return the patient ID, or null. */
    String getPatientID() {
        return this.image.getPatientID();
    }

    /** @return the scan date, or null. */
    Date getScanDate() {
        return this.image.getScanDate();
    }

    /** @return true (an image is always loaded in a display model). */
    boolean hasImage() {
        return true;
    }

    /** @return true if the image has more than one slice. */
    boolean hasMultipleSlices() {
        return this.nSlices > 1;
    }

    /**
     * Gets the value of a pixel.
     *
     * @param x     column.
     * @param y     row.
     * @param slice slice.
     * @param mode  how a complex value is shown.
     * @return the value.
     */
    double getValue(final int x, final int y, final int slice, final ComplexMode mode) {
        return this.slices[slice].getValue(x, y, mode);
    }

    /**
     * Formats a pixel value for the status line.
     *
     * @param value the value.
     * @return the formatted value.
     */
    static String formatValue(final double value) {
        // Whole values below 1e9 in magnitude print as integers (42.0 gives "42"). Others,
        // including NaN and infinities, use six decimal places.
        if (value == Math.rint(value) && Math.abs(value) < 1.0E9)
            return Long.toString((long) value);
        return LocaleIndependentFormats.sixDPFormat.format(value);
    }

    /** @return the description of the selected slice, or null. */
    String getSliceInfo() {
        return this.selected == null ? null : this.image.getDescription(this.selected.intValue());
    }

    /** @return the HTML description of the selected slice, or null. */
    String getSliceHtmlDescription() {
        return this.selected == null ? null : this.image.getHTMLDescription(this.selected.intValue());
    }

    // ---------------------------------------------------------------- layout and paging

    /**
     * Gets the number of panes of the layout.
     *
     * @return the number of panes (at most the number of slices).
     */
    int getVisibleSliceCount() {
        // A view index of 0 or less means as many panes as fit. With no owner there is one pane.
        int n = this.owner == null ? 1 : this.owner.getSelectedViewIndex();
        if (n <= 0) { // as many as fit in the window
            // The parent's size is used when there is a parent, so the fit is measured against the
            // space the canvas is shown in rather than the canvas's own size.
            final Dimension size = this.canvas == null ? new Dimension(0, 0) : this.canvas.getParent() == null ?
                    this.canvas.getSize() : this.canvas.getParent().getSize();
            final float z = this.zooms[this.firstVisible];
            // Each pane takes its zoomed size plus GAP, and one GAP is added to the space because
            // the last pane needs none. E.g. width 530 with 256 columns at zoom 1 gives 532 / 258
            // = 2 across. The zoom of the first visible slice is used.
            final int across = Math.max(1, (size.width + GAP) / (int) Math.max(1, this.nCols * z + GAP));
            final int down = Math.max(1, (size.height + GAP) / (int) Math.max(1, this.nRows * z + GAP));
            n = across * down;
        }
        // Between 1 and the number of slices.
        return Math.max(1, Math.min(n, this.nSlices));
    }

    /** @return the number of slices a page step moves. */
    int getPageSize() {
        return this.getVisibleSliceCount();
    }

    /** @return the slice step of P and N: one page, or the number of slices per frame. */
    int getSliceStep() {
        try {
            // The per-frame count is used only when the image has more than one frame, that is
            // when it is below the total.
            final int perFrame = this.image.getNSlices();
            if (perFrame > 0 && perFrame < this.nSlices)
                return perFrame;
        } catch (InvalidImageException e) {
            // fall back to a page
        }
        return this.getPageSize();
    }

    /** @return the first slice shown. */
    int getFirstVisibleSlice() {
        return this.firstVisible;
    }

    /**
     * Tells whether the display can scroll by a number of slices.
     *
     * @param delta the number of slices.
     * @return true if the first visible slice would stay within the image.
     */
    boolean canScroll(final int delta) {
        if (delta == 0)
            return false;
        final int first = this.firstVisible + delta;
        // Only the new first visible slice is checked, not whether a full page follows it.
        return first >= 0 && first <= this.nSlices - 1;
    }

    /**
     * Scrolls the display by a number of slices, keeping the first visible slice in the image.
     *
     * @param delta the number of slices.
     */
    void scrollBy(final int delta) {
        this.firstVisible = Math.max(0, Math.min(this.nSlices - 1, this.firstVisible + delta));
        this.resizeCanvas();
    }

    /** @return the selected slice, or null. */
    Integer getSelectedSlice() {
        return this.selected;
    }

    /** @return true if a slice is selected. */
    boolean hasSelectedSlice() {
        return this.selected != null;
    }

    /** @return true if the selected slice is on screen. */
    boolean isSelectedVisible() {
        return this.selected != null && this.selected.intValue() >= this.firstVisible &&
                this.selected.intValue() < this.firstVisible + this.getVisibleSliceCount();
    }

    /**
     * Selects a slice, scrolling so that it is visible.
     *
     * @param slice  the slice, or null to select none.
     * @param canvas the canvas to repaint, or null.
     * @throws DisplayException if the slice is not in the image.
     */
    void setSelectedSlice(final Integer slice, final Component canvas) throws DisplayException {
        // Checked before assigning, so a bad slice leaves the selection as it was.
        if (slice != null && (slice.intValue() < 0 || slice.intValue() >= this.nSlices))
            throw new DisplayException("there is no slice " + (slice.intValue() + 1));
        this.selected = slice;
        if (slice != null && !this.isSelectedVisible()) {
            final int page = this.getVisibleSliceCount();
            // Scrolls so the slice comes first, but never past nSlices - page, so the last page
            // stays full. E.g. 20 slices, 6 panes, select slice 18: the first visible slice
            // becomes 14.
            this.firstVisible = Math.max(0, Math.min(slice.intValue(), this.nSlices - page));
            this.resizeCanvas();
        }
        this.redrawNeeded = true;
        if (canvas != null)
            canvas.repaint();
    }

    /**
     * Moves the slice selection by an arrow key: left and right step one slice, up and down one
     * row of panes. With no slice selected, the first visible slice is selected. The new slice is
     * clamped to the image.
     *
     * @param key    the key code: KeyEvent.VK_LEFT, VK_RIGHT, VK_UP or VK_DOWN.
     * @param canvas the canvas to repaint, or null.
     */
    void setSlice(final int key, final Component canvas) {
        final int row = this.getPaneColumns(this.getVisibleSliceCount());
        // Up and down move by one row of panes. With no selection, the first visible slice is
        // taken and the key is ignored.
        final int slice = this.selected == null ? this.firstVisible : this.selected.intValue() +
                (key == KeyEvent.VK_LEFT ? -1 : key == KeyEvent.VK_RIGHT ? 1 : key == KeyEvent.VK_UP ? -row : row);
        try {
            // Clamped, so setSelectedSlice cannot throw here.
            this.setSelectedSlice(Integer.valueOf(Math.max(0, Math.min(slice, this.nSlices - 1))), canvas);
        } catch (DisplayException e) {
            throw new IllegalStateException(e.getMessage()); // cannot happen: the slice is clamped
        }
    }

    /**
     * Clears the slice selection.
     */
    void clearSelection() {
        this.selected = null;
        this.redrawNeeded = true;
    }

    /**
     * Tells whether the last selection change needs a redraw, and clears the flag.
     *
     * @return true if a redraw is needed.
     */
    boolean isRedrawNeeded() {
        // Read and clear: a second call returns false until the next selection change.
        final boolean r = this.redrawNeeded;
        this.redrawNeeded = false;
        return r;
    }

    /**
     * Selects the slice under a screen point, or clears the selection, as a double click does.
     *
     * @param p        the point.
     * @param canvas   the canvas.
     * @param multiple true to add to the ROI selection rather than replace it.
     */
    void handleMousePress(final Point p, final Component canvas, final boolean multiple) {
        final int slice = this.sliceAt(p);
        // A click outside every pane clears the selection, and so does a click on the selected
        // pane without multiple. Any other click selects the slice under the point.
        if (slice < 0 || (this.selected != null && this.selected.intValue() == slice && !multiple))
            this.clearSelection();
        else {
            this.selected = Integer.valueOf(slice);
            this.redrawNeeded = true;
        }
        canvas.repaint();
    }

    // ---------------------------------------------------------------- geometry

    /**
     * Gets the number of columns of panes: as many as fit across the window when the layout is
     * "as many as fit", else the columns of the chosen layout.
     *
     * @param n the number of panes.
     * @return the number of columns.
     */
    private int getPaneColumns(final int n) {
        if (this.owner != null && this.owner.getSelectedViewIndex() <= 0 && this.canvas != null &&
                this.canvas.getParent() != null) {
            final int width = this.canvas.getParent().getWidth();
            // The number of columns that fit is at most n.
            final int across = (width + GAP) / Math.max(1, this.getPaneSize().width + GAP);
            return Math.max(1, Math.min(n, across));
        }
        // Fixed layouts take their columns from LayoutButton.
        return LayoutButton.getColumns(n);
    }

    /**
     * Gets the bounds of the pane that shows a slice.
     *
     * @param slice the slice.
     * @return the pane's bounds on the canvas, or null if the slice is not visible.
     */
    Rectangle getPaneBounds(final int slice) {
        final int n = this.getVisibleSliceCount();
        final int i = slice - this.firstVisible;
        if (i < 0 || i >= n)
            return null;
        final int cols = this.getPaneColumns(n);
        final Dimension pane = this.getPaneSize();
        // Panes are laid out row by row. E.g. 3 columns of 256 px with i = 4 give x = 258, y =
        // 258.
        return new Rectangle((i % cols) * (pane.width + GAP), (i / cols) * (pane.height + GAP), pane.width, pane.height);
    }

    /**
     * Gets the size of a pane: the largest zoomed slice among the visible ones.
     *
     * @return the pane size.
     */
    private Dimension getPaneSize() {
        float z = 0.0F;
        // Uses the fixed-layout count, which is 1 in fit mode, so in that mode only the first
        // visible slice's zoom counts.
        final int n = Math.min(this.firstVisible + this.getVisibleSliceCountNoLayout(), this.nSlices);
        for (int s = this.firstVisible; s < n; s++)
            z = Math.max(z, this.zooms[s]);
        // The largest zoom among the visible slices sizes every pane, so each of them fits. The
        // result is at least 1x1.
        return new Dimension(Math.max(1, Math.round(this.nCols * z)), Math.max(1, Math.round(this.nRows * z)));
    }

    /**
     * Gets the number of panes without asking the window size (used while sizing).
     *
     * @return the number of panes of a fixed layout, or 1.
     */
    private int getVisibleSliceCountNoLayout() {
        final int n = this.owner == null ? 1 : this.owner.getSelectedViewIndex();
        return Math.max(1, Math.min(n <= 0 ? 1 : n, this.nSlices));
    }

    /**
     * Gets the preferred size of the canvas for the layout.
     *
     * @return the size of all panes.
     */
    Dimension getPreferredSize() {
        final int n = this.getVisibleSliceCount();
        final int cols = this.getPaneColumns(n);
        // Rounds up: 7 panes in 3 columns need 3 rows.
        final int rows = (n + cols - 1) / cols;
        final Dimension pane = this.getPaneSize();
        // There is no gap after the last column or row.
        return new Dimension(cols * (pane.width + GAP) - GAP, rows * (pane.height + GAP) - GAP);
    }

    /**
     * Gets the slice whose pane holds a point.
     *
     * @param p the point on the canvas.
     * @return the slice, or -1.
     */
    int sliceAt(final Point p) {
        if (p == null)
            return -1;
        final int n = this.getVisibleSliceCount();
        for (int s = this.firstVisible; s < this.firstVisible + n && s < this.nSlices; s++) {
            final Rectangle b = this.getPaneBounds(s);
            if (b != null && b.contains(p))
                return s;
        }
        return -1;
    }

    /**
     * Converts a point on the canvas to pixel coordinates of a slice.
     *
     * @param p     the point on the canvas.
     * @param slice the slice.
     * @return the pixel coordinates (0,0 is the top left corner of the first pixel).
     * @throws OutOfSliceException if the slice is not visible or the point is outside it.
     */
    Point2D.Double toPixelCoordinates(final Point p, final Integer slice) throws OutOfSliceException {
        if (slice == null)
            throw new OutOfSliceException("no slice selected");
        final Rectangle b = this.getPaneBounds(slice.intValue());
        if (b == null)
            throw new OutOfSliceException("slice " + (slice.intValue() + 1) + " is not displayed");
        final float z = this.zooms[slice.intValue()];
        // Dividing the offset by this slice's zoom keeps fractions; e.g. 100 px into the pane at
        // zoom 2 gives pixel 50.0.
        final double x = (p.x - b.x) / z;
        final double y = (p.y - b.y) / z;
        // The upper bounds are exclusive. A pane can be larger than this slice's zoomed size, and
        // points in that margin are rejected.
        if (x < 0 || y < 0 || x >= this.nCols || y >= this.nRows)
            throw new OutOfSliceException("point is outside slice " + (slice.intValue() + 1));
        return new Point2D.Double(x, y);
    }

    /**
     * Converts a point on the canvas to pixel coordinates of the selected slice.
     *
     * @param p the point.
     * @return the pixel coordinates.
     * @throws OutOfSliceException if the point is not inside the selected slice.
     */
    private Point2D.Double toSelectedPixel(final Point p) throws OutOfSliceException {
        return this.toPixelCoordinates(p, this.selected);
    }

    /**
     * Converts pixel coordinates to the mm coordinates of ROIs.
     *
     * @param p the pixel coordinates.
     * @return the position in mm from the image centre.
     */
    private Point2D.Double toMm(final Point2D.Double p) {
        return new Point2D.Double(ROI.pixPosToMm(p.x, this.nCols, this.pixelXSize),
                ROI.pixPosToMm(p.y, this.nRows, this.pixelYSize));
    }

    // ---------------------------------------------------------------- zoom and contrast

    /** @return the zoom of the selected slice, or of the first visible one. */
    float getZoom() {
        return this.zooms[this.selected == null ? this.firstVisible : this.selected.intValue()];
    }

    /**
     * Sets the zoom.
     *
     * @param zoom the zoom.
     * @param all  true for all slices, else the selected one only.
     */
    void setZoom(final float zoom, final boolean all) {
        // The zoom is clamped to 0.05..32.
        final float z = Math.max(0.05F, Math.min(zoom, 32.0F));
        // With no slice selected, every slice gets the zoom.
        if (all || this.selected == null)
            java.util.Arrays.fill(this.zooms, z);
        else
            this.zooms[this.selected.intValue()] = z;
        this.resizeCanvas();
    }

    /** @return true if all slices have the same zoom. */
    boolean allZoomsEqual() {
        for (float z : this.zooms)
            if (z != this.zooms[0])
                return false;
        return true;
    }

    /**
     * Sets whether the pixels are interpolated.
     *
     * @param interpolate true to interpolate.
     */
    void setInterpolate(final boolean interpolate) {
        this.interpolate = interpolate;
    }

    /** @return the data range of the whole image: {min, max}. */
    double[] getDataRange() {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double[] r : this.ranges) {
            min = Math.min(min, r[0]);
            max = Math.max(max, r[1]);
        }
        return new double[]{min, max};
    }

    /** @return the data range of the selected (or first visible) slice: {min, max}. */
    double[] getIntensityScaling() {
        // A clone, so the caller cannot change the stored range.
        return this.ranges[this.selected == null ? this.firstVisible : this.selected.intValue()].clone();
    }

    /** @return true if all slices have the same data range. */
    boolean allSlicesHaveSameRange() {
        for (double[] r : this.ranges)
            if (r[0] != this.ranges[0][0] || r[1] != this.ranges[0][1])
                return false;
        return true;
    }

    /** @return true if all slices have the same contrast window. */
    boolean allContrastEqual() {
        for (ImageSlice s : this.slices)
            if (s.windowCentre != this.slices[0].windowCentre || s.windowWidth != this.slices[0].windowWidth)
                return false;
        return true;
    }

    /** @return the window {centre, width} of the selected (or first visible) slice. */
    double[] getWindow() {
        final ImageSlice s = this.slices[this.selected == null ? this.firstVisible : this.selected.intValue()];
        return new double[]{s.windowCentre, s.windowWidth};
    }

    /**
     * Sets the contrast window.
     *
     * @param centre the window centre.
     * @param width  the window width.
     * @param all    true for all slices, else the selected one.
     */
    void setWindow(final double centre, final double width, final boolean all) {
        if (all || this.selected == null)
            for (ImageSlice s : this.slices)
                s.setWindow(centre, width, this.inverted);
        else
            this.slices[this.selected.intValue()].setWindow(centre, width, this.inverted);
    }

    /**
     * Sets the contrast window from a display range.
     *
     * @param min    the value shown black.
     * @param max    the value shown white.
     * @param one    true for the selected slice only.
     * @param redraw true to repaint.
     */
    void setDisplayRange(final double min, final double max, final boolean one, final boolean redraw) {
        // one means the selected slice only, so the all argument is its negation. The width is at
        // least 1e-6.
        this.setWindow((min + max) / 2.0, Math.max(max - min, 1.0E-6), !one);
        if (redraw && this.canvas != null)
            this.canvas.repaint();
    }

    /**
     * Sets each slice's window (or all to the image's) from the data range.
     *
     * @param all true to give all slices the range of the whole image.
     */
    void autoContrast(final boolean all) {
        final double[] range = this.getDataRange();
        for (int i = 0; i < this.nSlices; i++) {
            final double[] r = all ? range : this.ranges[i];
            // With all, every slice gets the whole image's range instead of its own.
            this.slices[i].setWindow((r[0] + r[1]) / 2.0, Math.max(r[1] - r[0], 1.0E-6), this.inverted);
        }
    }

    /**
     * Gets the value below which a fraction of the first slice's pixels lie.
     *
     * @param fraction the fraction (0 to 1).
     * @return the value.
     */
    double getCumulativeIntensity(final double fraction) {
        // The fraction becomes a percent, so 0.95 asks for the 95th percentile. Only the first
        // slice is used.
        return this.slices[0].getPercentileValue(fraction * 100.0);
    }

    /**
     * Sets the colour mapping.
     *
     * @param colourMapping the colour mapping.
     */
    void setColourMapping(final ColourMapping colourMapping) {
        this.colourMapping = colourMapping;
        for (ImageSlice s : this.slices)
            s.setColourMapping(colourMapping);
    }

    /**
     * Inverts the colour mapping or not.
     *
     * @param inverted true to invert.
     */
    void setInverted(final boolean inverted) {
        this.inverted = inverted;
        // Each window is set again unchanged, so only the inversion takes effect.
        for (ImageSlice s : this.slices)
            s.setWindow(s.windowCentre, s.windowWidth, inverted);
    }

    // ---------------------------------------------------------------- painting

    /**
     * Sets the canvas that shows this image.
     *
     * @param canvas the canvas.
     */
    void setCanvas(final JComponent canvas) {
        this.canvas = canvas;
        this.resizeCanvas();
    }

    /**
     * Gets the canvas that shows this image.
     *
     * @return the canvas.
     */
    JComponent getImageCanvas() {
        return this.canvas;
    }

    /**
     * Sets the preferred size of the canvas for the layout and zoom.
     */
    private void resizeCanvas() {
        if (this.canvas != null) {
            this.canvas.setPreferredSize(this.getPreferredSize());
            this.canvas.revalidate();
        }
    }

    /**
     * Paints the visible slices with their ROIs, the selected slice outlined.
     *
     * @param g the graphics of the canvas.
     */
    void paint(final Graphics g) {
        final Graphics2D g2 = (Graphics2D) g;
        // The hint governs the scaled drawImage below.
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, this.interpolate ?
                RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        final int n = this.getVisibleSliceCount();
        for (int s = this.firstVisible; s < this.firstVisible + n && s < this.nSlices; s++) {
            final Rectangle b = this.getPaneBounds(s);
            final Rectangle clipBounds = g.getClipBounds();
            // Panes outside the clip are skipped.
            if (b == null || (clipBounds != null && !clipBounds.intersects(b)))
                continue;
            // This slice's own zoom, which can be smaller than the pane.
            final int w = Math.round(this.nCols * this.zooms[s]);
            final int h = Math.round(this.nRows * this.zooms[s]);
            try {
                final BufferedImage img = this.slices[s].getImage(false, this.complexMode);
                g2.drawImage(img, b.x, b.y, w, h, null);
            } catch (InvalidColourMappingException e) {
                // A slice whose mapping fails is painted grey rather than stopping the paint.
                g2.setColor(Color.DARK_GRAY);
                g2.fillRect(b.x, b.y, w, h);
            }
            this.drawSliceROIs(g2, s, b, w, h);
            if (this.selected != null && this.selected.intValue() == s) {
                g2.setColor(Color.YELLOW);
                g2.drawRect(b.x, b.y, w - 1, h - 1);
            }
        }
    }

    /**
     * Pictures a slice at full size with its contrast window and a colour mapping.
     *
     * @param slice         the slice.
     * @param colourMapping the colour mapping.
     * @param inverted      true to invert it.
     * @return a copy of the picture.
     * @throws InvalidColourMappingException if the colour mapping cannot be applied.
     */
    BufferedImage getSliceImage(final int slice, final ColourMapping colourMapping, final boolean inverted)
            throws InvalidColourMappingException {
        final ImageSlice s = this.slices[slice];
        // The slice's mapping and inversion are swapped for a moment. Locking the slice keeps
        // other code that locks it from seeing the swapped state.
        synchronized (s) {
            final ColourMapping oldMapping = s.colourMapping;
            final boolean oldInvert = s.invert;
            s.setColourMapping(colourMapping);
            s.setWindow(s.windowCentre, s.windowWidth, inverted);
            final BufferedImage picture = s.getImage(false, this.complexMode);
            // The copy is independent of the slice's own picture, whose mapping is put back next.
            final BufferedImage copy = new BufferedImage(picture.getWidth(), picture.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            copy.getGraphics().drawImage(picture, 0, 0, null);
            s.setColourMapping(oldMapping);
            s.setWindow(s.windowCentre, s.windowWidth, oldInvert);
            return copy;
        }
    }

    /**
     * Draws the ROIs of a slice in its pane.
     *
     * @param g the graphics.
     * @param s the slice.
     * @param b the pane bounds.
     * @param w the zoomed width.
     * @param h the zoomed height.
     */
    private void drawSliceROIs(final Graphics g, final int s, final Rectangle b, final int w, final int h) {
        // The ROIs are drawn in a graphics whose origin is the pane corner and whose clip is the
        // zoomed slice, so they cannot spill into other panes.
        final Graphics clip = g.create(b.x, b.y, w, h);
        try {
            // The toolkit flags are true only when the owner is a MainDisplayFrame.
            this.slices[s].drawRois(clip, new Rectangle(0, 0, this.nCols, this.nRows), w, h, 0, 0,
                    this.nCols, this.nRows, this.pixelXSize, this.pixelYSize,
                    this.owner instanceof MainDisplayFrame && ((MainDisplayFrame) this.owner).isToolkitOpen(),
                    this.owner instanceof MainDisplayFrame && ((MainDisplayFrame) this.owner).isToolkitActive());
        } catch (ROIException e) {
            // an ROI that cannot be drawn is left out
        } finally {
            clip.dispose();
        }
        // The outline points are canvas coordinates, so they are drawn on g, not on the pane's
        // clip.
        if (s == this.drawSlice && this.outline.size() > 1) {
            g.setColor(Color.GREEN);
            for (int i = 1; i < this.outline.size(); i++)
                g.drawLine(this.outline.get(i - 1).x, this.outline.get(i - 1).y,
                        this.outline.get(i).x, this.outline.get(i).y);
        }
    }

    /**
     * Draws the ROIs of the visible slices on a graphics context.
     *
     * @param g the graphics.
     */
    void drawROIs(final Graphics g) {
        if (this.canvas != null)
            this.canvas.repaint();
    }

    /**
     * Paints ROIs on the selected slice as a preview, without adding them.
     *
     * @param g    the graphics of the canvas.
     * @param rois the ROIs.
     */
    void paintROIs(final Graphics g, final List rois) {
        if (this.selected == null || rois == null)
            return;
        final int s = this.selected.intValue();
        final Rectangle b = this.getPaneBounds(s);
        if (b == null)
            return;
        final int w = Math.round(this.nCols * this.zooms[s]);
        final int h = Math.round(this.nRows * this.zooms[s]);
        final Graphics clip = g.create(b.x, b.y, w, h);
        for (Object r : rois)
            ((ROI) r).draw(clip, new Rectangle(0, 0, this.nCols, this.nRows), w, h, 0, 0, this.nCols, this.nRows,
                    this.pixelXSize, this.pixelYSize, false);
        clip.dispose();
    }

    /**
     * Clears any preview drawn over the slices.
     *
     * @param g the graphics of the canvas.
     */
    void clearOverlay(final Graphics g) {
        this.outline.clear();
        if (this.canvas != null)
            this.canvas.repaint();
    }

    /**
     * Gets the region to repaint after the last change.
     *
     * @return the region, or null to repaint nothing.
     */
    Rectangle getDirtyRectangle() {
        // Read and clear, as with the redraw flag.
        final Rectangle r = this.dirty;
        this.dirty = null;
        return r;
    }

    /**
     * Marks the pane of a slice for repainting.
     *
     * @param slice the slice.
     */
    private void markDirty(final int slice) {
        final Rectangle b = this.getPaneBounds(slice);
        if (b != null)
            this.dirty = this.dirty == null ? b : this.dirty.union(b);
    }

    /**
     * Marks the slice data changed (after a tool changed the pixels).
     *
     * @param slice  the slice.
     * @param redraw true to repaint.
     */
    void updateSlice(final int slice, final boolean redraw) {
        if (slice < 0 || slice >= this.nSlices)
            return;
        this.slices[slice].invalidateImage();
        // the ROIs' statistics were taken from the old pixels
        this.slices[slice].clearRoiStats();
        // The pixels changed, so statistics taken before this are stale.
        this.statsStale = true;
        try {
            this.slices[slice].updateHistogram(this.complexMode, false);
        } catch (MultiSliceImageException e) {
            // the old histogram is kept
        }
        // The range is recomputed after the histogram, because sliceRange reads the histogram.
        this.ranges[slice] = this.sliceRange(slice);
        this.markDirty(slice);
        if (redraw && this.canvas != null)
            this.canvas.repaint();
    }

    /**
     * Marks the slice data changed.
     *
     * @param slice the slice.
     */
    void updateSlice(final Integer slice) {
        if (slice != null)
            this.updateSlice(slice.intValue(), true);
    }

    /**
     * Marks all slices changed.
     */
    void updateSliceData() {
        // re-reading the slices is no edit of the pixels
        final boolean edited = this.statsStale;
        for (int i = 0; i < this.nSlices; i++)
            this.updateSlice(i, false);
        // updateSlice sets statsStale, so the earlier value is put back.
        this.statsStale = edited;
    }

    /**
     * Redraws the selected slice.
     */
    void refreshSlice() {
        if (this.selected != null)
            this.markDirty(this.selected.intValue());
    }

    /**
     * Redraws the selection outline.
     */
    void updateSelection() {
        this.refreshSlice();
    }

    // ---------------------------------------------------------------- ROIs

    /**
     * Gets the ROIs of one slice.
     *
     * @param slice the slice.
     * @return the ROIs (maybe empty).
     */
    List<ROI> getROIs(final int slice) {
        final List r = this.slices[slice].getRois();
        // A copy, so changes by the caller do not touch the slice's list. It is empty rather than
        // null when there are no ROIs.
        return r == null ? new LinkedList<ROI>() : new LinkedList<ROI>(r);
    }

    /** @return the ROIs of the selected slice, or null if no slice is selected. */
    List<ROI> getROIs() {
        return this.selected == null ? null : this.getROIs(this.selected.intValue());
    }

    /** @return the ROIs of all slices. */
    List<ROI> getAllROIs() {
        final List<ROI> all = new LinkedList<ROI>();
        for (int i = 0; i < this.nSlices; i++)
            all.addAll(this.getROIs(i));
        return all;
    }

    /** @return the ROIs of the visible slices. */
    List<ROI> getDisplayedROIs() {
        final List<ROI> all = new LinkedList<ROI>();
        final int n = this.getVisibleSliceCount();
        for (int i = this.firstVisible; i < this.firstVisible + n && i < this.nSlices; i++)
            all.addAll(this.getROIs(i));
        return all;
    }

    /** @return the ROIs of the selected slice, or null. */
    List<ROI> getSelectedSliceRoiList() {
        return this.getROIs();
    }

    /**
     * Gets the deleted ROIs of one slice.
     *
     * @param slice the slice.
     * @return the deleted ROIs (maybe empty).
     */
    List<ROI> getDeletedROIs(final int slice) {
        final List r = this.slices[slice].getDeletedRois();
        return r == null ? new LinkedList<ROI>() : new LinkedList<ROI>(r);
    }

    /**
     * Copies the pixels of one slice (to put back after a mask).
     *
     * @param slice the slice.
     * @return a copy of the slice's part of the pixel array.
     * @throws MultiSliceImageException if the slice is not in the image.
     */
    Object getSlicePixels(final int slice) throws MultiSliceImageException {
        if (slice < 0 || slice >= this.nSlices)
            throw new MultiSliceImageException("no slice " + (slice + 1) + " in the image");
        final int n = this.nCols * this.nRows * this.pixelsPerPixel();
        // An array of the pixel array's own component type, so any primitive type is copied. n
        // elements are taken from offset slice * n.
        final Object copy = java.lang.reflect.Array.newInstance(this.pix.getClass().getComponentType(), n);
        System.arraycopy(this.pix, slice * n, copy, 0, n);
        return copy;
    }

    /**
     * Puts back pixels copied by {@link #getSlicePixels(int)}; call {@link #updateSlice(int, boolean)} after.
     *
     * @param slice  the slice.
     * @param pixels the copy.
     */
    void setSlicePixels(final int slice, final Object pixels) {
        final int n = this.nCols * this.nRows * this.pixelsPerPixel();
        // System.arraycopy throws if the copy has fewer than n elements or another element type.
        System.arraycopy(pixels, 0, this.pix, slice * n, n);
    }

    /** @return the deleted ROIs of all slices. */
    List<ROI> getDeletedROIs() {
        final List<ROI> all = new LinkedList<ROI>();
        for (ImageSlice s : this.slices)
            if (s.getDeletedRois() != null)
                all.addAll(s.getDeletedRois());
        return all;
    }

    /** @return the selected ROIs of the selected slice, or null if none is selected. */
    List<ROI> getSelectedROIs() {
        if (this.selected == null)
            return null;
        final List r = this.slices[this.selected.intValue()].getSelectedRois();
        // An empty selection gives null, not an empty list.
        return r == null || r.isEmpty() ? null : new LinkedList<ROI>(r);
    }

    /** @return the ROIs of the selected slice under the cursor, or null. */
    List<ROI> getROIsUnderCursor() {
        if (this.selected == null || this.owner == null || this.owner.cursorPoint == null)
            return null;
        final Point2D.Double p;
        try {
            p = this.toMm(this.toPixelCoordinates(this.owner.cursorPoint, this.selected));
        } catch (InvalidSliceException e) {
            return null;
        }
        final List<ROI> under = new LinkedList<ROI>();
        for (ROI r : this.getROIs(this.selected.intValue()))
            if (r.getBoundingRectangle(this.nCols, this.nRows, this.pixelXSize, this.pixelYSize).contains(
                    ROI.mmPosToPix(p.x, this.pixelXSize, this.nCols), ROI.mmPosToPix(p.y, this.pixelYSize, this.nRows)))
                under.add(r);
        return under.isEmpty() ? null : under;
    }

    /** @return the number of ROIs on all slices. */
    int getROICount() {
        int n = 0;
        for (ImageSlice s : this.slices)
            n += s.getRoiCount();
        return n;
    }

    /** @return the number of ROIs on all slices. */
    int getTotalCount() {
        return this.getROICount();
    }

    /** @return true if any slice has ROIs. */
    boolean hasROIs() {
        for (ImageSlice s : this.slices)
            if (s.hasRois())
                return true;
        return false;
    }

    /** @return true if ROIs were added since the image was loaded. */
    boolean hasNewROIs() {
        // False once every ROI has been removed, even after additions.
        return this.newROIs && this.hasROIs();
    }

    /** @return true if the ROIs changed since last saved. */
    boolean isModified() {
        return this.modified;
    }

    /**
     * Marks the ROIs changed or saved.
     *
     * @param modified true if changed.
     */
    void setModified(final boolean modified) {
        this.modified = modified;
    }

    /** @return true if the pixels have been edited since the image was loaded (or the edits were accepted). */
    boolean isStatsStale() {
        return this.statsStale;
    }

    /** Forgets that the pixels were edited (the user has accepted or discarded the edits). */
    void clearStatsStale() {
        this.statsStale = false;
    }

    /**
     * Records that the ROIs have changed.
     */
    void roisChanged() {
        this.modified = true;
        this.refreshSlice();
    }

    /**
     * Records a change to the ROIs (same as {@link #roisChanged()}).
     */
    void recordChange() {
        this.roisChanged();
    }

    /**
     * Adds an ROI to a slice.
     *
     * @param roi    the ROI.
     * @param slice  the slice.
     * @param redraw true to mark the slice for repainting.
     * @throws DuplicateROIException if the slice already holds an identical ROI.
     */
    void addROIToSlice(final ROI roi, final int slice, final boolean redraw) throws DuplicateROIException {
        if (slice < 0 || slice >= this.nSlices)
            return;
        // Checked before setSlice, so a rejected ROI keeps its old slice number.
        if (this.slices[slice].containsRoi(roi))
            throw new DuplicateROIException("slice " + (slice + 1) + " already holds an identical ROI");
        roi.setSlice(slice);
        try {
            this.slices[slice].addRoi(roi, 1.0F, 1.0F, false, false);
        } catch (ROIException e) {
            // the ROI is added even if it cannot be drawn now
        }
        // Every add marks the ROIs new and modified.
        this.newROIs = true;
        this.roisChanged();
        if (redraw)
            this.markDirty(slice);
    }

    /**
     * Adds an ROI to a slice.
     *
     * @param roi    the ROI.
     * @param slice  the slice.
     * @param redraw true to mark the slice for repainting.
     * @throws ROIException          if the slice is not in the image.
     * @throws DuplicateROIException if the slice already holds an identical ROI.
     */
    void addROI(final ROI roi, final int slice, final boolean redraw) throws ROIException, DuplicateROIException {
        if (slice < 0 || slice >= this.nSlices)
            throw new ROIException("there is no slice " + (slice + 1));
        this.addROIToSlice(roi, slice, redraw);
    }

    /**
     * Removes an ROI from its slice.
     *
     * @param roi the ROI.
     */
    void removeROI(final ROI roi) {
        final int s = roi.getSlice();
        if (s >= 0 && s < this.nSlices) {
            this.slices[s].removeRoi(roi);
            this.roisChanged();
            this.markDirty(s);
        }
    }

    /**
     * Removes the selected ROIs of a slice.
     *
     * @param slice the slice.
     */
    void removeROIsOnSlice(final Integer slice) {
        if (slice != null) {
            this.slices[slice.intValue()].deleteSelectedRois();
            this.roisChanged();
            this.markDirty(slice.intValue());
        }
    }

    /**
     * Removes all ROIs.
     */
    void clearROIs() {
        for (int i = 0; i < this.nSlices; i++)
            this.slices[i].clearRois();
        this.newROIs = false;
        this.modified = false;
        // Clearing leaves the ROIs unmodified and marks the whole canvas for repainting.
        this.dirty = this.canvas == null ? null : new Rectangle(this.canvas.getSize());
    }

    /**
     * Selects or deselects the ROIs of the selected slice.
     *
     * @param select   true to select.
     * @param editable true if selected ROIs become editable.
     * @return true if something changed.
     */
    boolean selectROIs(final boolean select, final boolean editable) {
        // With no slice selected, nothing changes.
        return this.selected != null && this.selectROIs(select, this.selected.intValue(), editable);
    }

    /**
     * Selects or deselects the ROIs of a slice.
     *
     * @param select   true to select.
     * @param slice    the slice.
     * @param editable true if selected ROIs become editable.
     * @return true if something changed.
     */
    boolean selectROIs(final boolean select, final int slice, final boolean editable) {
        final boolean changed = this.slices[slice].setSelectionState(select, editable);
        if (changed)
            this.markDirty(slice);
        return changed;
    }

    /**
     * Selects or deselects all ROIs of the selected slice.
     *
     * @param select   true to select.
     * @param editable true if selected ROIs become editable.
     * @return true if something changed.
     */
    boolean setAllSelected(final boolean select, final boolean editable) {
        return this.selectROIs(select, editable);
    }

    /**
     * Selects the ROI whose outline is under a point of the selected slice.
     *
     * @param p           the point on the canvas.
     * @param extend      true to add to the selection.
     * @param editable    true if the ROI becomes editable.
     * @param withDeleted true to select deleted ROIs too.
     * @return true if the selection changed.
     * @throws ROIException if an ROI cannot be selected.
     */
    boolean selectROIAt(final Point p, final boolean extend, final boolean editable, final boolean withDeleted)
            throws ROIException {
        if (this.selected == null)
            return false;
        final int s = this.selected.intValue();
        // Selection works in pane coordinates, where the slice's ROIs are drawn.
        final Point local = this.toPane(p, s);
        if (local == null)
            return false;
        final boolean changed = this.slices[s].selectAt(local, extend, editable, withDeleted);
        if (changed)
            this.markDirty(s);
        return changed;
    }

    /**
     * Updates the selection state of the ROIs after a change between view and edit mode.
     *
     * @param select   true to select.
     * @param editable true in edit mode.
     * @return true if a selection changed.
     */
    boolean updateEditMode(final boolean select, final boolean editable) {
        boolean changed = false;
        for (int i = 0; i < this.nSlices; i++)
            if (this.slices[i].getSelectedRois() != null && !this.slices[i].getSelectedRois().isEmpty())
                changed |= this.selectROIs(select, i, editable);
        return changed;
    }

    /**
     * Gets the handle of a selected ROI under a point.
     *
     * @param p the point on the canvas.
     * @return the handle, or null.
     */
    Handle getHandleAt(final Point p) {
        final Point local = this.selected == null ? null : this.toPane(p, this.selected.intValue());
        return local == null ? null : this.slices[this.selected.intValue()].getHandleAt(local);
    }

    /**
     * Converts a point on the canvas to the coordinates of a slice's pane (where its ROIs are drawn).
     *
     * @param p     the point on the canvas.
     * @param slice the slice.
     * @return the point in the pane, or null if the slice is not visible.
     */
    private Point toPane(final Point p, final int slice) {
        final Rectangle b = this.getPaneBounds(slice);
        return b == null || p == null ? null : new Point(p.x - b.x, p.y - b.y);
    }

    /**
     * Redraws the handles of the selected slice's ROIs.
     */
    void resetHandles() {
        this.refreshSlice();
    }

    /**
     * Moves the selected ROIs of the selected slice by one pixel.
     *
     * @param direction -1 for left/up, +1 for right/down.
     * @param editable  true in edit mode.
     * @return true if ROIs were moved.
     */
    boolean nudge(final int direction, final boolean editable) {
        final List<ROI> sel = this.getSelectedROIs();
        if (sel == null || !editable)
            return false;
        for (ROI r : sel)
            r.move(direction * this.pixelXSize, direction * this.pixelYSize);
        this.roisChanged();
        return true;
    }

    /** @return true if the selected slice has selected ROIs that can be nudged. */
    boolean canNudge() {
        return this.getSelectedROIs() != null;
    }

    /**
     * Gets the centre about which ROIs are flipped: the image centre.
     *
     * @param bounds the bounds of the ROIs (unused: flips are about the image centre).
     * @return the centre in mm (the origin).
     */
    Point2D.Double getFlipCentre(final Point2D bounds) {
        // Always the origin, whatever bounds are given.
        return new Point2D.Double(0.0, 0.0);
    }

    /**
     * Pastes ROIs onto every slice.
     *
     * @param rois the ROIs.
     * @return the pasted copies.
     * @throws ROIException if an ROI cannot be pasted.
     */
    List<ROI> pasteROIs(final List rois) throws ROIException {
        final List<ROI> pasted = new LinkedList<ROI>();
        try {
            // Every ROI goes onto every slice. Duplicates are skipped slice by slice.
            for (int s = 0; s < this.nSlices; s++)
                pasted.addAll(this.pasteROIs(rois, s));
        } catch (CancelledException e) {
            // pasting onto one slice is not cancelled
        }
        return pasted;
    }

    /**
     * Pastes copies of ROIs onto a slice.
     *
     * @param rois  the ROIs.
     * @param slice the slice.
     * @return the pasted copies.
     * @throws ROIException       if the slice is not in the image.
     * @throws CancelledException if the paste was cancelled.
     */
    List<ROI> pasteROIs(final List rois, final int slice) throws ROIException, CancelledException {
        if (slice < 0 || slice >= this.nSlices)
            throw new ROIException("there is no slice " + (slice + 1));
        final List<ROI> pasted = new LinkedList<ROI>();
        if (rois != null)
            for (Object o : rois) {
                // Each slice gets its own copy.
                final ROI copy = ((ROI) o).getCopy();
                try {
                    this.addROIToSlice(copy, slice, true);
                    pasted.add(copy);
                } catch (DuplicateROIException e) {
                    // an identical ROI is already on the slice: not pasted again
                }
            }
        return pasted;
    }

    /**
     * Joins ROIs that touch on the selected slice into single ROIs.
     *
     * @param rois the ROIs to join.
     * @return the joined ROIs.
     */
    List joinROIs(final List rois) {
        final List joined;
        try {
            // If the join fails, nothing is removed and the input is returned.
            joined = ROI.join(rois);
        } catch (ROIException e) {
            return rois; // the ROIs could not be joined: they stay as they are
        }
        // The originals are removed from their own slices, and the joined ROIs go onto the
        // selected slice.
        for (Object o : rois)
            this.removeROI((ROI) o);
        if (this.selected != null)
            for (Object o : joined)
                try {
                    this.addROIToSlice((ROI) o, this.selected.intValue(), true);
                } catch (DuplicateROIException e) {
                    // an identical ROI is already on the slice
                }
        return joined;
    }

    // ---------------------------------------------------------------- interactive ROI creation

    /**
     * Starts an ROI at a point of a slice.
     *
     * @param p     the point on the canvas.
     * @param slice the slice.
     * @throws DisplayException if the point is not inside the slice.
     */
    void startRoi(final Point p, final Integer slice) throws DisplayException {
        try {
            // Only checks that the point lies inside the slice; the coordinates are not used.
            this.toPixelCoordinates(p, slice);
        } catch (InvalidSliceException e) {
            throw new DisplayException(e.getMessage());
        }
        // an outline being drawn on the slice goes on: each of its clicks comes here
        if (this.outline.isEmpty() || this.drawSlice != slice.intValue()) {
            this.outline.clear();
            this.outline.add(p);
            this.drawSlice = slice.intValue();
        }
        // Every press records the drag start, even while an outline goes on.
        this.dragStart = p;
    }

    /**
     * Defines a line ROI by dragging: the first call starts it, later calls move its end, and the
     * final call adds it.
     *
     * @param frame  the frame that gets the ROI.
     * @param g      the graphics of the canvas.
     * @param p      the point on the canvas.
     * @param snap   true to snap to pixel centres.
     * @param finish true to add the ROI.
     * @throws OutOfSliceException if the point is not in the selected slice.
     * @throws ROIException        if the ROI cannot be made.
     */
    void defineLineROI(final MainDisplayFrame frame, final Graphics g, final Point p, final boolean snap,
                       final boolean finish) throws OutOfSliceException, ROIException {
        final Point2D.Double end = this.snap(this.toSelectedPixel(p), snap);
        // The first call, or a call on another slice, starts the line. It records the start and
        // draws nothing yet.
        if (this.dragStart == null || this.drawSlice != this.selected.intValue()) {
            this.dragStart = p;
            this.drawSlice = this.selected.intValue();
            this.outline.clear();
            this.outline.add(p);
            return;
        }
        // Only the start point is kept, then the current end is added, so the preview is one
        // segment.
        while (this.outline.size() > 1)
            this.outline.remove(this.outline.size() - 1);
        // the press and the click of one mouse click both bring the point
        if (this.outline.isEmpty() || !this.outline.get(this.outline.size() - 1).equals(p))
            this.outline.add(p);
        if (finish) {
            // The start point is snapped the same way as the end.
            final Point2D.Double a = this.toMm(this.snap(this.toSelectedPixel(this.dragStart), snap));
            final Point2D.Double b = this.toMm(end);
            this.outline.clear();
            this.dragStart = null;
            frame.addROI(new LineROI(a.x, a.y, b.x, b.y, ROIState.EDITABLE));
        }
        if (this.canvas != null)
            this.canvas.repaint();
    }

    /**
     * Snaps pixel coordinates to pixel centres.
     *
     * @param p    the pixel coordinates.
     * @param snap true to snap.
     * @return the (snapped) coordinates.
     */
    private Point2D.Double snap(final Point2D.Double p, final boolean snap) {
        // Snapping goes to the centre of the pixel holding the point; e.g. x = 3.7 gives 3.5.
        return snap ? new Point2D.Double(Math.floor(p.x) + 0.5, Math.floor(p.y) + 0.5) : p;
    }

    /**
     * Adds a point to the outline being drawn; with shift the outline is closed and the ROI added.
     *
     * @param roiClass the class of ROI being drawn.
     * @param frame    the frame that gets the ROI.
     * @param g        the graphics of the canvas.
     * @param p        the point on the canvas.
     * @param finish   true to finish the outline.
     * @param snap     true to snap to pixel centres.
     */
    void defineOutlineROI(final Class roiClass, final MainDisplayFrame frame, final Graphics g, final Point p,
                          final boolean finish, final boolean snap) {
        // Points count only on the selected slice's pane.
        if (this.selected == null || this.sliceAt(p) != this.selected.intValue())
            return;
        // Moving to another slice drops the outline begun on the old one.
        if (this.drawSlice != this.selected.intValue()) {
            this.outline.clear();
            this.drawSlice = this.selected.intValue();
        }
        // the press and the click of one mouse click both bring the point
        if (this.outline.isEmpty() || !this.outline.get(this.outline.size() - 1).equals(p))
            this.outline.add(p);
        if (finish) {
            try {
                this.finishOutlineRoi(roiClass, frame, g, p, false, snap, true);
            } catch (ROIException | DisplayException | CancelledException e) {
                frame.showStatus("could not make the ROI: " + e.getMessage());
            }
        } else if (this.canvas != null)
            this.canvas.repaint();
    }

    /**
     * Starts an outline ROI at a point.
     *
     * @param roiClass the class of ROI.
     * @param frame    the frame that gets the ROI.
     * @param g        the graphics of the canvas.
     * @param p        the point on the canvas, or null to abandon the outline.
     * @param finish   true to finish at once.
     * @param snap     true to snap to pixel centres.
     */
    void createOutlineRoi(final Class roiClass, final MainDisplayFrame frame, final Graphics g, final Point p,
                          final boolean finish, final boolean snap) {
        // a click while an outline is drawn on the selected slice adds to it (its press has
        // already brought the point); a null point abandons the outline
        if (p != null && !this.outline.isEmpty() && this.selected != null && this.drawSlice == this.selected.intValue()) {
            this.defineOutlineROI(roiClass, frame, g, p, finish, snap);
            return;
        }
        this.outline.clear();
        this.drawSlice = this.selected == null ? -1 : this.selected.intValue();
        if (p != null)
            this.defineOutlineROI(roiClass, frame, g, p, finish, snap);
        else if (this.canvas != null)
            this.canvas.repaint();
    }

    /**
     * Closes the outline being drawn and adds it as an ROI.
     *
     * @param roiClass the class of ROI.
     * @param frame    the frame that gets the ROI.
     * @param g        the graphics of the canvas.
     * @param p        the last point, or null.
     * @param unused   not used.
     * @param snap     true to snap to pixel centres.
     * @param stats    true to recompute the ROI statistics (the frame does it on adding).
     * @return the ROI added, or null if the outline had too few points.
     * @throws ROIException       if the outline is not a valid ROI.
     * @throws DisplayException   if the outline was not started on a slice.
     * @throws CancelledException if the statistics of the new ROI were cancelled.
     */
    ROI finishOutlineRoi(final Class roiClass, final MainDisplayFrame frame, final Graphics g, final Point p,
                         final boolean unused, final boolean snap, final boolean stats)
            throws ROIException, DisplayException, CancelledException {
        final List<Point> pts = new ArrayList<Point>(this.outline);
        this.outline.clear();
        // An outline of fewer than three points, or one not begun on a slice, is dropped and null
        // is returned.
        if (this.drawSlice < 0 || pts.size() < 3) {
            if (this.canvas != null)
                this.canvas.repaint();
            return null;
        }
        final int n = pts.size();
        final double[] x = new double[n];
        final double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            try {
                // Points are converted on the slice where the outline was drawn, not on the
                // current selection.
                final Point2D.Double mm = this.toMm(this.snap(this.toPixelCoordinates(pts.get(i),
                        Integer.valueOf(this.drawSlice)), snap));
                x[i] = mm.x;
                y[i] = mm.y;
            } catch (InvalidSliceException e) {
                // a point dragged outside the slice is clamped by the next one
                x[i] = i > 0 ? x[i - 1] : 0.0;
                y[i] = i > 0 ? y[i - 1] : 0.0;
            }
        }
        // Any class other than CurvedLineROI gives an IrregularROI.
        final ROI roi = roiClass == CurvedLineROI.class ? new CurvedLineROI(x, y, n, ROIState.EDITABLE)
                                                        : new IrregularROI(x, y, n, ROIState.EDITABLE);
        frame.addROI(roi);
        return roi;
    }

    /**
     * Starts dragging out a rectangle-like ROI; the frame handles the rest through the drag calls.
     *
     * @param frame  the frame.
     * @param g      the graphics.
     * @param p      the start point, or null for the cursor.
     * @param snap   true to snap.
     * @param finish true to finish.
     */
    void createDragRoi(final MainDisplayFrame frame, final Graphics g, final Point p, final boolean snap,
                       final boolean finish) {
        // With no point given, the frame's cursor point is the start.
        this.dragStart = p != null ? p : frame.cursorPoint;
        this.drawSlice = this.selected == null ? -1 : this.selected.intValue();
        this.outline.clear();
    }

    /**
     * Starts a text ROI at a point.
     *
     * @param frame the frame.
     * @param g     the graphics.
     * @param p     the point, or null for the cursor.
     * @param snap  true to snap.
     * @param c     the first character, or null.
     * @return the finished text ROI, or null while typing.
     * @throws ROIException     if the ROI cannot be made.
     * @throws DisplayException if the point is not in the selected slice.
     */
    ROI createTextRoi(final MainDisplayFrame frame, final Graphics g, final Point p, final boolean snap,
                      final Character c) throws ROIException, DisplayException {
        try {
            return this.addText(frame, g, p != null ? p : frame.cursorPoint, snap, c);
        } catch (InvalidSliceException e) {
            throw new DisplayException(e.getMessage());
        }
    }

    /**
     * Types text into a text ROI: a point starts it, Enter finishes it (and adds it), Backspace
     * deletes a character.
     *
     * @param frame the frame that gets the ROI.
     * @param g     the graphics.
     * @param p     the start point, or null to continue.
     * @param snap  true to snap.
     * @param c     the character typed, or null.
     * @return the text ROI when finished, or null.
     * @throws ROIException          if the ROI cannot be made.
     * @throws InvalidSliceException if the point is not in the selected slice.
     */
    ROI addText(final MainDisplayFrame frame, final Graphics g, final Point p, final boolean snap, final Character c)
            throws ROIException, InvalidSliceException {
        if (p != null) {
            // A point starts new text and drops any text typed before.
            this.textPoint = this.snap(this.toPixelCoordinates(p, this.selected), snap);
            this.text = new StringBuilder();
            this.drawSlice = this.selected.intValue();
        }
        // With no character, or no text started, nothing happens.
        if (c == null || this.text == null)
            return null;
        final char ch = c.charValue();
        if (ch == '\n' || ch == '\r') {
            final String s = this.text.toString();
            this.text = null;
            // Enter on empty text ends typing without an ROI.
            if (s.isEmpty())
                return null;
            final Point2D.Double mm = this.toMm(this.textPoint);
            final Text roi = new Text(mm.x, mm.y, s, ROIState.EDITABLE);
            frame.addROI(roi);
            return roi;
        }
        if (ch == '\b') {
            if (this.text.length() > 0)
                this.text.setLength(this.text.length() - 1);
        } else if (!Character.isISOControl(ch))
            this.text.append(ch);
        frame.showStatus("text: " + this.text);
        return null;
    }

    /**
     * Adds a circle to the eraser stroke being drawn on the selected slice, and draws it.
     *
     * @param g      the graphics of the canvas.
     * @param p      the centre on the canvas.
     * @param radius the radius in pixels.
     * @throws OutOfSliceException if the point is not in the selected slice.
     */
    void eraseAt(final Graphics g, final Point p, final int radius) throws OutOfSliceException {
        final Point2D.Double c = this.toMm(this.toSelectedPixel(p));
        // The radius is at least 1 pixel and is converted per axis, so with non-square pixels the
        // circle is an ellipse in mm.
        final double rx = Math.max(1, radius) * this.pixelXSize;
        final double ry = Math.max(1, radius) * this.pixelYSize;
        // A 16-sided polygon, one vertex every 22.5 degrees.
        final double[] x = new double[16], y = new double[16];
        for (int i = 0; i < 16; i++) {
            x[i] = c.x + rx * Math.cos(i * Math.PI / 8.0);
            y[i] = c.y + ry * Math.sin(i * Math.PI / 8.0);
        }
        try {
            this.eraser.add(new IrregularROI(x, y, 16, ROIState.NORMAL));
        } catch (ROIException e) {
            return; // a degenerate circle erases nothing
        }
        if (g != null) {
            // The screen radius is the pixel radius times the zoom; e.g. radius 3 at zoom 2 gives
            // 6 screen pixels.
            final int r = Math.round(Math.max(1, radius) * this.zooms[this.selected.intValue()]);
            g.setColor(Color.WHITE);
            g.drawOval(p.x - r, p.y - r, 2 * r, 2 * r);
        }
    }

    /**
     * Cuts the eraser stroke drawn so far out of an ROI, and forgets the stroke. The ROI is changed
     * to the first remaining piece, so it no longer equals the original if anything was erased.
     *
     * @param roi    the ROI (a copy of the one on the slice).
     * @param radius the eraser radius (pixels; the stroke already has it).
     * @return the pieces left (empty if the ROI was erased completely); the ROI alone if it cannot be cut.
     */
    List<ROI> eraseROI(final ROI roi, final int radius) {
        List<ROI> pieces = new LinkedList<ROI>();
        pieces.add(roi);
        // Each circle of the stroke is cut in turn from every piece left, which can split pieces.
        for (ROI stroke : this.eraser) {
            final List<ROI> next = new LinkedList<ROI>();
            for (ROI piece : pieces) {
                final List rest;
                try {
                    rest = piece.subtract(stroke);
                } catch (ROIException e) {
                    next.add(piece); // this piece cannot be cut: it stays
                    continue;
                }
                // A null remainder means that piece was erased completely.
                if (rest != null)
                    for (Object o : rest)
                        next.add((ROI) o);
            }
            pieces = next;
        }
        // The stroke is forgotten here, so a second call made before new circles are added leaves
        // its ROI as it is.
        this.eraser.clear();
        // If the first piece is still roi itself, nothing was cut from it. Otherwise roi takes the
        // first piece's shape, and the other pieces come back as separate ROIs.
        if (!pieces.isEmpty() && pieces.get(0) != roi)
            roi.set(pieces.get(0).getCopy());
        return pieces;
    }

    /**
     * Starts editing a vertex of an outline ROI.
     *
     * @param roi    the ROI.
     * @param handle the vertex handle.
     * @param frame  the frame.
     * @return true if the vertex belongs to the ROI and can be edited.
     */
    boolean beginVertexEdit(final ROI roi, final VertexHandle handle, final MainDisplayFrame frame) {
        // The handle's polygon index must lie within the ROI's polygons.
        if (!(roi instanceof IrregularROI) || handle.getPolygonIndex() >= ((IrregularROI) roi).getPolygons().size())
            return false;
        this.vertexROI = roi;
        this.editBackup = new LinkedList<ROI>();
        // The copy is what a cancel puts back.
        this.editBackup.add(roi.getCopy());
        return true;
    }

    /**
     * Drags a vertex of an ROI.
     *
     * @param g      the graphics.
     * @param p      the point on the canvas.
     * @param roi    the ROI.
     * @param handle the handle.
     */
    void dragVertex(final Graphics g, final Point p, final ROI roi, final Handle handle) {
        // During the drag only the handle moves, in canvas coordinates. The ROI changes in
        // moveVertex.
        handle.setLocation(p.x, p.y);
        this.dragLast = p;
        if (this.canvas != null)
            this.canvas.repaint();
    }

    /**
     * Moves a vertex of an ROI to the last dragged point.
     *
     * @param roi    the ROI.
     * @param handle the handle.
     * @param snap   true to snap.
     * @return true if moved.
     */
    boolean moveVertex(final ROI roi, final Handle handle, final boolean snap) {
        // Needs a point from dragVertex. The point is cleared once used.
        if (this.dragLast == null || !(roi instanceof IrregularROI) || !(handle instanceof VertexHandle))
            return false;
        try {
            final Point2D.Double mm = this.toMm(this.snap(this.toSelectedPixel(this.dragLast), snap));
            ((IrregularROI) roi).moveVertex((VertexHandle) handle, mm.x, mm.y);
        } catch (OutOfSliceException e) {
            return false;
        }
        this.dragLast = null;
        this.roisChanged();
        return true;
    }

    /**
     * Rotates an ROI by dragging a handle about its centre.
     *
     * @param g      the graphics.
     * @param p      the point on the canvas.
     * @param roi    the ROI.
     * @param handle the handle dragged.
     * @return the angle of the ROI in radians.
     */
    double dragRotation(final Graphics g, final Point p, final RotatableROI roi, final Handle handle) {
        // The backup is taken on the first drag step only, so a cancel restores the angle from
        // before the rotation began.
        if (this.editBackup == null) {
            this.editBackup = new LinkedList<ROI>();
            this.editBackup.add(((ROI) roi).getCopy());
        }
        try {
            final Point2D.Double mm = this.toMm(this.toSelectedPixel(p));
            final Rectangle2D b = ((ROI) roi).getBoundingRectangle(this.nCols, this.nRows, this.pixelXSize,
                    this.pixelYSize);
            // The bounding rectangle's centre is converted from pixels to mm.
            final double cx = ROI.pixPosToMm(b.getCenterX(), this.nCols, this.pixelXSize);
            final double cy = ROI.pixPosToMm(b.getCenterY(), this.nRows, this.pixelYSize);
            // The angle from the centre to the cursor; atan2 gives -pi..pi.
            roi.setTheta(Math.atan2(mm.y - cy, mm.x - cx));
        } catch (OutOfSliceException e) {
            return roi.getTheta();
        }
        if (this.canvas != null)
            this.canvas.repaint();
        return roi.getTheta();
    }

    /**
     * Ends a rotation.
     *
     * @param roi the rotated ROI.
     * @return true if the ROI was rotated, false if the rotation had been cancelled.
     */
    boolean finishRotation(final RotatableROI roi) {
        // A rotation happened only if dragRotation made a backup.
        final boolean rotated = this.editBackup != null;
        this.editBackup = null;
        if (rotated)
            this.roisChanged();
        return rotated;
    }

    /**
     * Drags the selected ROIs.
     *
     * @param g      the graphics.
     * @param p      the point on the canvas.
     * @param rois   the selected ROIs.
     * @param handle the handle dragged, or null.
     * @param snap   true to move by whole pixels.
     */
    void dragROIs(final Graphics g, final Point p, final List rois, final Handle handle, final boolean snap) {
        if (this.selected == null || rois == null)
            return;
        // The first call records the point and the backup and moves nothing.
        if (this.dragLast == null) {
            this.dragLast = p;
            this.editBackup = new LinkedList<ROI>();
            for (Object o : rois)
                this.editBackup.add(((ROI) o).getCopy());
            return;
        }
        final float z = this.zooms[this.selected.intValue()];
        // The screen motion is divided by the zoom; e.g. 10 screen pixels at zoom 2 are 5 image
        // pixels.
        double dx = (p.x - this.dragLast.x) / z;
        double dy = (p.y - this.dragLast.y) / z;
        if (snap) {
            dx = Math.rint(dx);
            dy = Math.rint(dy);
            // With snap, motion below half a pixel is not applied. dragLast stays put, so the
            // motion adds up until it reaches a pixel.
            if (dx == 0.0 && dy == 0.0)
                return;
        }
        dx *= this.pixelXSize;
        dy *= this.pixelYSize;
        ROI.moveROIs(rois, dx, dy);
        // dragLast moves by the motion applied, converted back to screen pixels, so rounding left
        // over carries to the next step. E.g. 3 screen pixels at zoom 2 snap to 2 pixels, and
        // dragLast moves by 4.
        this.dragLast = new Point(this.dragLast.x + (int) Math.round(dx / this.pixelXSize * z),
                this.dragLast.y + (int) Math.round(dy / this.pixelYSize * z));
        this.markDirty(this.selected.intValue());
        if (this.canvas != null)
            this.canvas.repaint();
    }

    /**
     * Gets copies of the ROIs as they were before the current move or rotation (which change the ROIs as
     * they are dragged).
     *
     * @return the copies, or null if no drag is under way.
     */
    List<ROI> getEditBackup() {
        return this.editBackup;
    }

    /**
     * Ends a move of ROIs.
     *
     * @param rois the moved ROIs.
     * @return true if the ROIs were moved, false if no drag happened (or it was cancelled).
     */
    boolean finishMove(final List rois) {
        // A move counts only if a drag step recorded both the backup and a point.
        final boolean moved = this.editBackup != null && this.dragLast != null;
        this.editBackup = null;
        this.dragLast = null;
        if (moved)
            this.roisChanged();
        return moved;
    }

    /**
     * Cancels an edit of the selected ROIs, restoring them.
     *
     * @param g the graphics.
     */
    void cancelEdit(final Graphics g) {
        if (this.editBackup != null && this.selected != null) {
            final List<ROI> sel = this.getSelectedROIs();
            // Restored by position, and only when the counts match. Otherwise nothing is put back.
            if (sel != null && sel.size() == this.editBackup.size())
                for (int i = 0; i < sel.size(); i++)
                    sel.get(i).set(this.editBackup.get(i));
        }
        this.editBackup = null;
        this.dragLast = null;
        this.vertexROI = null;
        if (this.canvas != null)
            this.canvas.repaint();
    }

    /**
     * Cancels the outline or contour being drawn.
     *
     * @param g the graphics.
     */
    void cancelContour(final Graphics g) {
        this.outline.clear();
        this.text = null;
        this.dragStart = null;
        this.drawSlice = -1;
        if (this.canvas != null)
            this.canvas.repaint();
    }

    /**
     * Updates the cursor shape for the point under the mouse and the orthogonal views' cross-hair.
     *
     * @param p      the point.
     * @param canvas the canvas.
     * @param ortho  the orthogonal views, or null.
     */
    void updateCursor(final Point p, final Component canvas, final OrthogonalViewsDialog ortho) {
        final int s = this.sliceAt(p);
        if (ortho != null && s >= 0 && ortho.isVisible()) {
            try {
                // Pixel coordinates are truncated to whole columns and rows.
                final Point2D.Double px = this.toPixelCoordinates(p, Integer.valueOf(s));
                // the point is kept, so that a click in the views or a change of their layout
                // keeps it
                if (this.owner != null && this.owner.loadedImage != null) {
                    this.owner.loadedImage.setSelectedColumn((int) px.x);
                    this.owner.loadedImage.setSelectedRow((int) px.y);
                }
                this.updateOrthoViews(ortho, (int) px.x, (int) px.y, s);
            } catch (InvalidSliceException e) {
                // outside the slice
            }
        }
    }

    /**
     * Shows in the orthogonal views the two cuts through the volume at a pixel: along its row and
     * along its column, laid out as the views' main orientation and flip want them. Axial: columns
     * (or rows) across and slices down, from the top. Coronal: the same with the slices from the
     * bottom. Sagittal: the row cut has slices across and columns up; coronal and sagittal column
     * cuts have slices across and rows up. Flip reverses the slices.
     *
     * @param ortho the orthogonal views.
     * @param col   the column.
     * @param row   the row.
     * @param slice the slice.
     */
    void updateOrthoViews(final OrthogonalViewsDialog ortho, final int col, final int row, final int slice) {
        final MostLikePlane plane = ortho.getSelectedPlane();
        final boolean flip = ortho.isFlipped();
        final boolean sagittal = plane == MostLikePlane.SAGITTAL;
        final boolean slicesAcross = sagittal || plane == MostLikePlane.CORONAL;
        final int n = this.nSlices;
        final double[] rowCut = new double[this.nCols * n];
        final double[] colCut = new double[this.nRows * n];
        for (int z = 0; z < n; z++) {
            // Flip reverses the slice order.
            final int zz = flip ? n - 1 - z : z;
            // coronal row cuts run the slices from the bottom
            final int zRow = plane == MostLikePlane.CORONAL ? n - 1 - zz : zz;
            for (int x = 0; x < this.nCols; x++)
                rowCut[sagittal ? (this.nCols - 1 - x) * n + zz : zRow * this.nCols + x] =
                        this.slices[z].getValue(x, row, this.complexMode);
            for (int y = 0; y < this.nRows; y++)
                colCut[slicesAcross ? (this.nRows - 1 - y) * n + zz : zz * this.nRows + y] =
                        this.slices[z].getValue(col, y, this.complexMode);
        }
        float zSize = 1.0F;
        try {
            zSize = this.getPixelZSize();
        } catch (ParameterNotSetException e) {
            // square voxels are assumed
        }
        try {
            // The cuts hold one double per pixel, so colour images, or no mapping, are shown
            // monochrome.
            final ColourMapping mapping = this.colourMapping == null || this.pixelDataType.isColourType() ?
                    ColourMapping.MONOCHROME2 : this.colourMapping;
            final ImageSlice a = ImageSlice.create(rowCut, PixelDataType.DOUBLE, mapping, sagittal ? n : this.nCols,
                    sagittal ? this.nCols : n, 0, this.complexMode);
            final ImageSlice b = ImageSlice.create(colCut, PixelDataType.DOUBLE, mapping, slicesAcross ? n : this.nRows,
                    slicesAcross ? this.nRows : n, 0, this.complexMode);
            final ImageSlice shown = this.slices[slice];
            // Both cuts use the contrast window of the slice shown.
            a.setWindow(shown.windowCentre, shown.windowWidth, this.inverted);
            b.setWindow(shown.windowCentre, shown.windowWidth, this.inverted);
            ortho.updateViews(a, b, null, null, this.pixelXSize, this.pixelYSize, zSize, col, row, slice, Color.RED);
        } catch (InvalidImageException e) {
            ortho.clearViews();
        }
    }

    /**
     * Updates the ROI drawing after the ROIs changed.
     */
    void updateROIs() {
        this.dirty = this.canvas == null ? null : new Rectangle(this.canvas.getSize());
    }

    /**
     * Makes the orthogonal views follow the selected slice, at the point kept in the loaded image.
     */
    void updateCursorSlice() {
        final OrthogonalViewsDialog ortho = this.owner instanceof MainDisplayFrame ?
                ((MainDisplayFrame) this.owner).orthoViewsDialog : null;
        final DisplayedImage point = this.owner == null ? null : this.owner.loadedImage;
        // The kept point is used only when it lies inside the slice.
        if (ortho != null && ortho.isVisible() && point != null && this.selected != null &&
                point.getSelectedColumn() >= 0 && point.getSelectedColumn() < this.nCols &&
                point.getSelectedRow() >= 0 && point.getSelectedRow() < this.nRows)
            this.updateOrthoViews(ortho, point.getSelectedColumn(), point.getSelectedRow(), this.selected.intValue());
        this.refreshSlice();
    }

    /**
     * Updates the outline of the MPR volume.
     */
    void updateCuboidOutline() {
        if (this.owner instanceof MainDisplayFrame)
            ((MainDisplayFrame) this.owner).updateResampleVolume();
        this.refreshSlice();
    }

    // ---------------------------------------------------------------- workers and files

    /**
     * Changes the count of workers using this image.
     *
     * @param delta +1 when a worker starts, -1 when it ends.
     */
    synchronized void addToCount(final int delta) {
        // Synchronized, because workers change the count from their own threads.
        this.accumulatedCount += delta;
    }

    /** @return the number of workers using this image. */
    synchronized int getAccumulatedCount() {
        return this.accumulatedCount;
    }

    /** @return true while ROIs are being saved. */
    synchronized boolean isSaving() {
        // Any worker using the image counts as saving.
        return this.accumulatedCount > 0;
    }

    /**
     * Loads ROIs from a stream onto their slices.
     *
     * @param roiStream the stream.
     * @return the number of ROIs loaded.
     * @throws ROIException if the stream cannot be parsed.
     * @throws IOException  if it cannot be read.
     */
    int loadROIs(final InputStream roiStream) throws ROIException, IOException {
        final List rois = ROI.getROIs(new BufferedInputStream(roiStream), Float.valueOf(this.pixelXSize),
                Float.valueOf(this.pixelYSize), Integer.valueOf(this.nCols), Integer.valueOf(this.nRows));
        int n = 0;
        if (rois != null)
            for (Object o : rois) {
                final ROI r = (ROI) o;
                // ROIs whose slice is outside the image are skipped.
                if (r.getSlice() >= 0 && r.getSlice() < this.nSlices) {
                    try {
                        this.addROIToSlice(r, r.getSlice(), true);
                        n++;
                    } catch (DuplicateROIException e) {
                        // an identical ROI is already on the slice: loaded once
                    }
                }
            }
        // addROIToSlice marks the ROIs modified. Loading is not a change, so the flag is cleared.
        this.modified = false;
        return n;
    }

    /**
     * Writes all ROIs, publishing progress to the worker.
     *
     * @param writer    the output.
     * @param worker    the worker that saves them.
     * @param imageName the image name written with them.
     * @param mode      the complex mode.
     * @throws IOException        if the write fails.
     * @throws ROIException       if an ROI cannot be written.
     * @throws CancelledException if the worker is cancelled.
     */
    void writeROIs(final Writer writer, final MainDisplayFrame.BaseWorker worker, final String imageName,
                   final ComplexMode mode) throws IOException, ROIException, CancelledException {
        int count = 0;
        for (int i = 0; i < this.nSlices; i++) {
            for (ROI r : this.getROIs(i)) {
                r.write(writer, imageName, this.nCols, this.nRows, this.pixelXSize, this.pixelYSize,
                        this.pixelDataType, mode);
                // Progress counts ROIs, not slices.
                worker.publishProgress(++count);
            }
        }
        writer.flush();
        // After a complete write, the ROIs count as saved.
        this.modified = false;
    }

    /**
     * Computes the statistics of all ROIs and their total area.
     *
     * @param worker the worker, to publish progress.
     * @return the total area in square mm.
     * @throws ROIException       if statistics cannot be computed.
     * @throws CancelledException if the worker is cancelled.
     */
    double computeStats(final MainDisplayFrame.RoiTotaliser worker) throws ROIException, CancelledException {
        double area = 0.0;
        int count = 0;
        for (int i = 0; i < this.nSlices; i++)
            for (ROI r : this.getROIs(i)) {
                final ROIStats stats = r.getStats(this.pix, this.pixelDataType, this.nCols, this.nRows,
                        this.nCols * this.nRows * i, this.pixelXSize, this.pixelYSize, this.complexMode);
                area += stats.area;
                worker.publishProgress(++count);
            }
        return area;
    }

    /**
     * Prints the statistics of all ROIs, one line an ROI.
     *
     * @param out       the output.
     * @param imageName the image name.
     * @param type      the kind of statistics.
     * @param min       include the minimum.
     * @param max       include the maximum.
     * @param mean      include the mean.
     * @param sd        include the standard deviation.
     * @param sum       include the sum.
     * @param area      include the area.
     * @param count     include the pixel count.
     * @param range     include the range.
     * @param median    include the median.
     * @param percentile include the percentiles.
     * @param volume    include the volume.
     * @param cog       include the centre of gravity.
     * @param mode      the complex mode.
     * @param worker    the worker, to publish progress.
     * @throws ROIException       if statistics cannot be computed.
     * @throws CancelledException if the worker is cancelled.
     */
    void printStats(final PrintStream out, final String imageName, final StatsType type, final boolean min,
                    final boolean max, final boolean mean, final boolean sd, final boolean sum, final boolean area,
                    final boolean count, final boolean range, final boolean median, final boolean percentile,
                    final boolean volume, final boolean cog, final ComplexMode mode,
                    final MainDisplayFrame.RoiStatsWriter worker) throws ROIException, CancelledException {
        int n = 0;
        for (int i = 0; i < this.nSlices; i++)
            for (ROI r : this.getROIs(i)) {
                r.getStats(this.pix, this.pixelDataType, this.nCols, this.nRows, this.nCols * this.nRows * i,
                        this.pixelXSize, this.pixelYSize, mode);
                r.printStats(out, this.nCols, this.nRows, this.pixelXSize, this.pixelYSize, this.pixelDataType,
                        mode, false, true, true, area, mean, min, max, count || sum, true, true, false, false);
                worker.checkCancelled(++n);
            }
    }

    /**
     * Prints the pixel values inside each ROI.
     *
     * @param out        the output.
     * @param imageName  the image name.
     * @param raw        include the raw values.
     * @param statistics include the statistics.
     * @param worker     the worker, to publish progress.
     * @throws ROIException       if the values cannot be read.
     * @throws CancelledException if the worker is cancelled.
     */
    void printIntensities(final PrintStream out, final String imageName, final boolean raw,
                          final boolean statistics, final MainDisplayFrame.MonitorTask worker)
            throws ROIException, CancelledException {
        int n = 0;
        for (int i = 0; i < this.nSlices; i++)
            for (ROI r : this.getROIs(i)) {
                out.println("# " + imageName + " slice " + (i + 1) + " " + r.getDescription() + " ROI");
                final ROIStats stats = r.getStats(this.pix, this.pixelDataType, this.nCols, this.nRows,
                        this.nCols * this.nRows * i, this.pixelXSize, this.pixelYSize, MaskAction.NONE, 0.0,
                        raw ? out : null, false, this.complexMode);
                if (statistics) {
                    out.println("# area=" + formatValue(stats.area) + " mean=" + formatValue(stats.mean) +
                            " min=" + formatValue(stats.min) + " max=" + formatValue(stats.max));
                }
                worker.checkCancelled(++n);
            }
    }
}
