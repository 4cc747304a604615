package com.velsavia.apps.jim;
import com.velsavia.apps.diffusion.DiffusionFrame;
import com.velsavia.apps.fitter.Fitter;
import com.velsavia.apps.perfusion.MainWindow;
import com.velsavia.apps.perfusion.PerfusionAnalysis;
import com.velsavia.apps.register.TimeSeriesFrame;
import com.velsavia.geom3d.ImageDisplayFrame3D;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.CombineMode;
import com.velsavia.multisliceimage.roi.Handle;
import com.velsavia.multisliceimage.roi.InteractionType;
import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.LinearROI;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.MorphologicalOperationWorker;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIState;
import com.velsavia.multisliceimage.roi.ROIStats;
import com.velsavia.util.Beep;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.WindowGeometry;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * The main image display frame, providing ROI editing, masking and loading actions
 * for the displayed image.
 */
class MainDisplayFrame extends BaseViewerFrame implements CanAddROIToFrame {

    /**
     * The default geometry for the frame.
     */
    static final WindowGeometry defaultGeometry;
    /**
     * The default slice selection mode.
     */
    static final SliceSelection defaultSlice = SliceSelection.DEFAULT;

    private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
            Locale.US);

    private static final String defaultTitle = "Image Interleaver";
    private static final Cursor busyCursor;

    // static fields
    static DiffusionFrame diffusionFrame = null;

    /**
     * The viewer for 3D images.
     */
    static ImageDisplayFrame3D viewer3D = null;

    /**
     * The layout button of this frame.
     */
    private final LayoutButton orthogonalViewItem = new LayoutButton(25, this);

    /**
     * The colour mapping panel, if open.
     */
    MPRFrame colourMapPanel = null;

    /**
     * The ROI toolkit main frame.
     */
    ROIToolkitDialog mainFrame = null;

    /**
     * The perfusion analysis panel.
     */
    PerfusionAnalysis perfusionPanel = null;

    /**
     * The perfusion results window.
     */
    MainWindow perfusionResults = null;

    /**
     * The fitter panel.
     */
    Fitter fitterFrame = null;

    /**
     * The time series registration panel.
     */
    TimeSeriesFrame registerPanel = null;


    /**
     * Single-level mask undo state: the slice index and its pixels before the last mask, both null
     * when there is nothing to undo.
     */
    private Integer sliceIndex = null;
    private Object cachedSliceValue = null;
    private ROI currentROI = null;  // the ROI currently being drawn/edited
    private InteractionType interactionType;
    private Handle selectedHandle = null; // the currently selected handle (is any)

    // class static fields
    private static WindowGeometry slaveGeometry;
    private static int paneLayout = -1;
    private static SliceSelection initialSliceMode = defaultSlice;


    /**
     * Pastes previously copied ROIs on to the current MRI image data set.
     */
    void pasteROIs() {
        // Pasting needs an image, a visible ROI toolkit and at least one ROI on the clipboard.
        if (this.image == null || this.mainFrame == null || !this.mainFrame.isVisible() ||
                Jim.getRois() == null || Jim.getRois().size() == 0) {
            showStatus("no ROIs to paste");
            Beep.boop();
            return;
        }
        // can't do this if we are not in edit mode
        if (!this.mainFrame.isEditMode()) {
            showError("ROI Toolkit is in edit mode");
            this.mainFrame.setStatus("ROI Toolkit is in edit mode");
            return;
        }
        // can't do this if another task is working with ROIs
        if (this.isBusy()) {
            showError("another task is currently working with ROIs. Sorry, you cannot paste ROIs");
            showStatus("ROI paste disabled");
            return;
        }
        // paste ROIs on to all slices
        try {
            busyCursors();
            try {
                // ROIs on the clipboard are pasted on to every slice; an undo entry is pushed only
                // if something was pasted, with no prior ROIs since nothing was replaced.
                List pastedROIs = this.image.pasteROIs(Jim.getRois());
                if (pastedROIs != null && pastedROIs.size() > 0)
                    // there are pasted ROIs - update ROI history
                    this.mainFrame.pushUndo(ROIAction.PASTE,
                                            (List) null,
                                            pastedROIs);
            }
            catch (ROIException e) {
                this.showError("problem pasting ROI: " + e.getMessage());
            }
            // update display
            ImageDisplay.getInstance().repaint();
            this.mainFrame.updateMenus(this.image, // ROI selection may have changed
                                       Jim.getRois());
            showStatus("ROI(s) pasted to all slices");
        }
        finally {
            // Restores the normal cursor even if pasting or updating the display throws.
            this.readyCursors();
        }
    }

    /**
     * Flips all currently selected ROIs.
     *
     * @param direction the direction to flip the ROIs (0 for horizontal, otherwise vertical).
     */
    void flipROIs(int direction) {
        if (this.image == null || this.mainFrame == null || !this.mainFrame.isVisible()) {
            showStatus("no ROIs to flip");
            Beep.boop();
            return;
        }

        // a slice must be selected
        Integer slice = this.image.getSelectedSlice();
        if (slice == null) {
            Beep.boop();
            showStatus("no slice selected - don't know which ROIs to flip");
            return;
        }

        // get any currently selected ROIs
        List selectedROIs = this.image.getSelectedROIs();

        // do the flip
        if (selectedROIs != null) {
            // find the centre of the bounding rectangle of the selected ROIs
            Rectangle2D bdgRect = ROI.getBoundingRectangle(selectedROIs,
                                                           this.image.getNCols(), this.image.getNRows(),
                                                           this.image.getPixelXSize(), this.image.getPixelYSize());
            // Centre of the combined bounding rectangle, e.g. x = 10 and width = 20 gives a centre
            // x of 20; the image then maps it to the centre used for the flip.
            Point2D.Double bdgRectCentre = new Point2D.Double(
                    bdgRect.getX() + bdgRect.getWidth() / 2.0,
                    bdgRect.getY() + bdgRect.getHeight() / 2.0);
            Point2D.Double flipCentre = this.image.getFlipCentre(bdgRectCentre);

            // save the ROI(s) before the move in the history
            List prevROIs = new LinkedList();
            for (Iterator i = selectedROIs.iterator(); i.hasNext(); ) {
                ROI roi = (ROI) i.next();
                // Clones are taken before any flip so the undo record holds the shapes as they
                // were.
                prevROIs.add(roi.clone());
                // set the state of the ROI back to EDITABLE unless its outline is being edited
                if (roi.getState() != ROIState.EDIT_OUTLINE)
                    roi.setState(ROIState.EDITABLE);
            }

            // flip the 'to be moved to' ROIs
            for (Iterator i = selectedROIs.iterator(); i.hasNext(); ) {
                ROI drawROI = (ROI) i.next();
                // 0 flips horizontally; any other value flips vertically.
                if (direction == 0)
                    drawROI.flipHorizontal(flipCentre);
                else
                    drawROI.flipVertical(flipCentre);
            }

            // save the changes in the ROI history
            this.mainFrame.pushUndo(ROIAction.FLIP,
                                    prevROIs,
                                    selectedROIs);

            // Only the count decides the wording of this status message.
            if (selectedROIs.size() == 1)
                showStatus("ROI moved");
            else
                showStatus("ROIs moved");

            // if there is only one selected ROI, update the fitter and perfusionPanel
            // plots with the new results
            if (selectedROIs.size() == 1) {
                // With a single ROI, every open analysis panel is shown its new response.
                if (this.fitterFrame != null)
                    this.fitterFrame.showFit((ROI) selectedROIs.get(0));
                if (this.perfusionPanel != null)
                    this.perfusionPanel.showResponse((ROI) selectedROIs.get(0));
                if (this.perfusionResults != null)
                    this.perfusionResults.showResponse((ROI) selectedROIs.get(0));
                if (this.registerPanel != null)
                    this.registerPanel.showResponse((ROI) selectedROIs.get(0));
            }
            // A handle selected before the flip no longer sits on the flipped outline, so the
            // selection is dropped.
            this.selectedHandle = null; // cancel selected handle (if there was one)
            this.updateROIStats();
            this.updateIntensityProfile();
            this.updateROIDisplay();
            // The slice is refreshed before its modified bounds are read, so the repaint covers
            // the flipped ROIs.
            this.image.refreshSlice();
            Rectangle modifiedBdgRect = this.image.getModifiedBounds(); // get bounding rectangle of modified ROIs
            if (modifiedBdgRect != null)
                ImageDisplay.getInstance().repaint(modifiedBdgRect);
            showStatus("ROI(s) flipped");
        } else
            showStatus("no ROIs to flip");
    }

    static {
        // the default geometry
        WindowGeometry geometry = null;
        // This block runs after the static field initialisers above it, in textual order, so the
        // values read from preferences replace paneLayout's -1 and initialSliceMode's default;
        // defaultGeometry must be assigned here before slaveGeometry and the preference fallback
        // use it.
        try {
            geometry = new WindowGeometry("384x384");
        }
        catch (InvalidArgumentException e) {
        }
        defaultGeometry = geometry;

        // a cursor drawn as a filled white circle on a transparent background
        Dimension bestCursorSize = Toolkit.getDefaultToolkit().getBestCursorSize(9, 9);
        Image cursorImage = new BufferedImage(bestCursorSize.width, bestCursorSize.height,
                                              BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = (Graphics2D) cursorImage.getGraphics();
        graphics.setColor(new Color(0, 0, 0, 0));
        graphics.fillRect(0, 0, bestCursorSize.width, bestCursorSize.height);
        graphics.setColor(new Color(255, 255, 255, 255));
        graphics.fill(new Ellipse2D.Float(0.0F, 0.0F, 9.0F, 9.0F));
        // The hot spot sits near the centre of the 9-pixel circle.
        Point hotSpot = new Point(5, 5);
        busyCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, hotSpot, "Erase");

        // Used if the saved geometry string cannot be parsed.
        slaveGeometry = defaultGeometry;

        // read the saved preferences
        Preferences preferences = Preferences.userRoot().node("/com/velsavia/apps/jim");
        String geometryString = preferences.get("slaveWindowGeometry", defaultGeometry.toString());
        try {
            slaveGeometry = new WindowGeometry(geometryString);
        }
        catch (InvalidArgumentException e) {
            slaveGeometry = defaultGeometry;
        }
        // -1 means no pane layout has been saved.
        paneLayout = preferences.getInt("paneLayout", -1);
        initialSliceMode = SliceSelection.fromString(preferences.get("selectedSlice", defaultSlice.toString()));
    }

    /**
     * The worker running the current morphological operation.
     */
    MorphologicalOperationWorker morphWorker = null;

    /**
     * Applies a (dilate or erode) morphological operation by the mean pixel size to all currently
     * selected ROIs.
     *
     * @param operation the operation to apply.
     */
    void applyMorphology(final MorphOperation operation) {
        if (this.image == null || this.mainFrame == null || !this.mainFrame.isVisible()) {
            showStatus("no ROIs to " + operation.toString());
            Beep.boop();
            return;
        }

        // Only one morphological worker may run at a time; a worker that has finished is simply
        // replaced.
        if (this.morphWorker != null && !this.morphWorker.isDone()) {
            showStatus("busy");
            Beep.boop();
            return;
        }

        // find out which current slice is being displayed
        Integer slice = this.image.getSelectedSlice();
        if (slice == null) {
            Beep.boop();
            showStatus("no slice selected - don't know which ROIs to " + operation.toString());
            return;
        }

        // get any currently selected ROIs
        List selectedROIs = this.image.getSelectedROIs();

        if (selectedROIs == null) {
            showStatus("no ROIs to " + operation.toString());
            return;
        }

        // get the radius to dilate or erode
        double maxPixDim = (this.image.getPixelXSize() + this.image.getPixelYSize()) /
                2.0f;
        if (operation == MorphOperation.ERODE)
            maxPixDim *= -1.0;

        // The busy cursor is restored as soon as execute returns, not when the worker completes.
        try {
            busyCursors();
            this.morphWorker = new MorphologicalOperationWorker(this,
                                                                selectedROIs,
                                                                maxPixDim);
            this.morphWorker.execute();
        }
        finally {
            this.readyCursors();
        }
    }

    /**
     * Start editing an ROI outline.
     * <p>
     * This method does nothing if more than one ROI is currently selected.
     */
    void startOutlineEdit() {
        if (this.image == null || this.mainFrame == null || !this.mainFrame.isVisible())
            return;

        // make sure we are in edit mode
        if (!this.mainFrame.isEditMode()) {
            showError("sorry, you can only edit ROI outlines when in Edit mode");
            this.mainFrame.setStatus("change to edit mode to perform this action");
            return;
        }

        // can't do this if another task is working with ROIs
        if (this.isBusy()) {
            showError("another task is currently working with ROIs. Sorry, you cannot edit ROIs");
            showStatus("ROI creation disabled");
            return;
        }

        // get any currently selected ROIs
        List selectedROIs = this.image.getSelectedROIs();

        if (selectedROIs != null) {
            // Outline editing needs exactly one selected ROI, and it must be an IrregularROI;
            // anything else just beeps.
            if (selectedROIs.size() == 1) {
                ROI roi = (ROI) selectedROIs.get(0);
                // Non-irregular ROIs have no editable outline handles.
                if (!(roi instanceof IrregularROI)) {
                    Beep.boop();
                    return;
                }
                ((IrregularROI) roi).setState(ROIState.EDIT_OUTLINE);
                // update user interface
                this.mainFrame.updateMenus(this.image, // ROI selection may have changed
                                           Jim.getRois()); // have ROIs on clipboard?
                try {
                    busyCursors();
                    // The slice is refreshed before its modified bounds are read so the repaint
                    // covers the ROI's new state.
                    this.image.refreshSlice();
                    // put a repaint request in the event queue
                    Rectangle modifiedBdgRect = this.image.getModifiedBounds(); // get bounding rectangle of modified ROIs
                    if (modifiedBdgRect != null)
                        ImageDisplay.getInstance().repaint(modifiedBdgRect);
                    showStatus("click and drag handles; shift-click to delete; Ctrl-click to insert");
                }
                finally {
                    this.readyCursors();
                }
                return;
            } else
                Beep.boop();
            return;
        }
        // else nothing to do
        return;
    }

    /**
     * Applies an edit action ("Erase", "Smooth Outline" or "WaistedJoin") to the currently selected ROIs.
     *
     * @param action the name of the edit action.
     */
    void editROIs(String action) {
        if (this.image == null || this.mainFrame == null || !this.mainFrame.isVisible()) {
            Beep.boop();
            return;
        }

        // make sure we are in edit mode
        if (!this.mainFrame.isEditMode()) {
            showError("sorry, you can only modify ROIs when in Edit mode");
            this.mainFrame.setStatus("change to edit mode to perform this action");
            return;
        }

        // can't do this if another task is working with ROIs
        if (this.isBusy()) {
            showError("another task is currently working with ROIs. Sorry, you cannot edit ROIs");
            showStatus("ROI change disabled");
            return;
        }

        // get any currently selected ROIs
        List selectedROIs = this.image.getSelectedROIs();

        if (selectedROIs == null) {
            Beep.boop();
            return;
        }

        int numSelectedROIs = selectedROIs.size();
        // a slice must be selected
        if (this.image.getSelectedSlice() == null) {
            Beep.boop();
            return;
        }

        // Actions are matched by exact, case-sensitive name; an unknown action, or a selection
        // count that doesn't fit the action, does nothing.
        if (action.compareTo("Erase") == 0 && numSelectedROIs == 1) {
            // we are make an ROI erasable
            ROI roi = (ROI) selectedROIs.get(0);
            if (!(roi instanceof IrregularROI))
                return;
            // Erasing is interactive: the ROI and interaction type are recorded here and the mouse
            // handling finishes the job.
            this.interactionType = InteractionType.ERASE;
            this.currentROI = roi;
            this.setInteractionActive(true);
            showStatus("click, hold and draw to erase; double click to finish; Esc to cancel");
        } else if (action.compareTo("Smooth Outline") == 0 && numSelectedROIs == 1) {
            IrregularROI roi = (IrregularROI) selectedROIs.get(0);
            //   disable actions while smoothing in progress
            disableROIActions();
            showStatus("smoothing in progress ... please wait");
            roi.makeConvex(this, // callback
                           this.image.getPixelXSize(), this.image.getPixelYSize(),
                           this.mainFrame.smoothingRadius);
        } else if (action.compareTo("WaistedJoin") == 0 && numSelectedROIs > 1) {
            // we are joining the selected ROIs
            // save prior state of ROIs
            List prevROIs = new LinkedList();
            // The join is handed clones, while the undo record is given the selected ROIs as the
            // prior state.
            for (Iterator i = selectedROIs.iterator(); i.hasNext(); )
                prevROIs.add(((ROI) i.next()).clone());

            // join them
            List newROIs = this.image.joinROIs(prevROIs);

            // save the ROI operation in the history
            this.mainFrame.pushUndo(ROIAction.JOIN,
                                    selectedROIs,
                                    newROIs);

            // update user interface
            this.mainFrame.updateMenus(this.image, // ROI selection may have changed
                                       Jim.getRois()); // have ROIs on clipboard?
            Rectangle modifiedBdgRect = this.image.getModifiedBounds(); // get bounding rectangle of modified ROIs
            if (modifiedBdgRect != null)
                ImageDisplay.getInstance().repaint(modifiedBdgRect);
        }
        return;
    }

    /**
     * Translates the currently selected annotation objects by an amount in the appropriate direction.
     *
     * @param key the key code that caused this action.
     */
    void nudgeROIs(final int key) {
        if (this.image == null || this.mainFrame == null || !this.mainFrame.isVisible())
            return;

        // Nothing can be nudged, so no display or panel update is needed.
        if (!this.image.canNudge()) // there are no image objects that can be nudged
            return;

        // translate the selected objects
        boolean nudgeSuccessful = this.image.nudge(key, this.mainFrame.isEditMode());
        if (nudgeSuccessful) {
            this.image.refreshSlice();
            // put a repaint request in the event queue
            Rectangle modifiedBdgRect = this.image.getModifiedBounds(); // get bounding rectangle of modified ROIs
            if (modifiedBdgRect != null)
                ImageDisplay.getInstance().repaint(modifiedBdgRect);
            // update user interface
            this.mainFrame.updateMenus(this.image, // ROI selection may have changed
                                       Jim.getRois()); // have ROIs on clipboard?
        }
        // Linked panels are updated whether or not the nudge succeeded; unless exactly one ROI is
        // selected they are cleared with null.
        List selectedROIs = this.image.getSelectedROIs();
        if (selectedROIs != null && selectedROIs.size() == 1) {
            ROI roi = (ROI) selectedROIs.get(0);
            if (this.fitterFrame != null)
                this.fitterFrame.showFit(roi);
            if (this.perfusionPanel != null)
                this.perfusionPanel.showResponse(roi);
            if (this.perfusionResults != null)
                this.perfusionResults.showResponse(roi);
            if (this.registerPanel != null)
                this.registerPanel.showResponse(roi);
        } else {
            if (this.fitterFrame != null)
                this.fitterFrame.showFit((ROI) null);
            if (this.perfusionPanel != null)
                this.perfusionPanel.showResponse((ROI) null);
            if (this.perfusionResults != null)
                this.perfusionResults.showResponse((ROI) null);
            if (this.registerPanel != null)
                this.registerPanel.showResponse((ROI) null);
        }
        this.updateROIStats();
        this.updateIntensityProfile();
        this.updateROIDisplay();
    }

    /**
     * Mask the current MRI image.
     * <p>Each voxel within the selected region of interest is set either to the given value or to a scaled
     * function of the existing voxel value and the provided value.
     *
     * @param maskAction what to do to the image within the selected ROI (set/add/multiply)
     * @param maskVal    the value to use for the mask (see maskAction).
     * @param combMode   how to combine multiple regions (UNION or INTERSECTION)
     */
    void applyMask(final MaskAction maskAction, final double maskVal, final CombineMode combMode) throws ROIException {
        if (this.image == null)
            throw new ROIException("there is no image currently displayed");

        // find out which current slice is being displayed
        Integer slice = this.image.getSelectedSlice();
        // A slice must be selected; a null selection of ROIs is passed on and rejected by
        // maskImage.
        if (slice == null)
            throw new ROIException("image doesn't have a selected slice");

        // get a reference to any currently selected ROIs
        List selectedROIs = this.image.getSelectedROIs();

        // mask the image
        this.maskImage(slice, selectedROIs, maskAction, maskVal, combMode);
    }

    /**
     * Mask the current MRI image.
     * <p>Each voxel within the selected region of interest is set either to the given value or to a scaled
     * function of the existing voxel value and the provided value.
     *
     * @param sliceIndx  the index of the slice to mask.
     * @param roisToUse  the region(s) to mask.
     * @param maskAction what to do to the image within the selected ROI (set/add/multiply)
     * @param maskVal    the value to use for the mask (see maskAction).
     * @param combMode   how to combine multiple regions (UNION or INTERSECTION)
     */
    @Override
    public void maskImage(final int sliceIndx,
                          final List roisToUse,
                          final MaskAction maskAction,
                          final double maskVal,
                          final CombineMode combMode) throws ROIException {
        if (this.image == null)
            throw new ROIException("there is no image currently displayed");

        // Both a null list and an empty list are rejected before any pixels are cached.
        if (roisToUse == null || roisToUse.size() <= 0)
            throw new ROIException("there are no ROIs in this slice");

        // mask the image
        try {
            busyCursors();
            // save the slice value before the mask is applied
            try {
                // The slice's pixels are cached before masking so undoMask can put them back; only
                // one level is kept, and a second mask before an undo overwrites the earlier
                // cache.
                this.cachedSliceValue = this.image.slices[sliceIndx].getPixels();
            }
            catch (MultiSliceImageException e) {
                throw new ROIException(e.getMessage(), e);
            }
            // sliceIndex is recorded only after getPixels succeeds, so the cached pixels and the
            // slice index always refer to the same slice.
            this.sliceIndex = sliceIndx;

            try {
                int nCols = this.image.getNCols();
                int nRows = this.image.getNRows();
                // The mask is applied through this statistics call, which is given the mask action
                // and value; the pixel offset of the slice is nCols * nRows * sliceIndx, e.g. 256
                // x 256 pixels on slice 3 gives 196608.
                ROI.getStats(roisToUse, this.image.getPix(), this.image.getPixelDataType(),
                             nCols, nRows, nCols * nRows * sliceIndx,
                             this.image.getPixelXSize(), this.image.getPixelYSize(),
                             combMode,
                             maskAction, maskVal, displayMode);
            }
            catch (ROIException e) {
                // ignored
            }

            // The slice is updated even when the statistics call threw, and the undo button is
            // enabled whenever the pixels were cached.
            this.image.updateSlice(sliceIndx, true);
            this.mainFrame.undoMaskButton.setEnabled(true);

            // now refresh the image
            this.refreshOverlay();

            // update the colour mapping panel, if it is open
            if (this.colourMapPanel != null) {
                this.colourMapPanel.updateInterpolators();
                this.updateColourMapping();
            }
        }
        finally {
            this.readyCursors();
        }
    }

    /**
     * Undo the last mask.
     */
    void undoMask() {
        if (this.image == null) {
            Beep.boop();
            return;
        }
        try {
            busyCursors();
            // save the current slice
            int origin = -1;
            Integer slice = this.image.getSelectedSlice();
            if (slice != null)
                origin = slice;

            // restore the old slice value
            if (this.cachedSliceValue != null) {
                // The pixels are reset before the cached values are set back, and the range is
                // then invalidated so the minimum and maximum are recomputed from the restored
                // data.
                this.image.slices[this.sliceIndex].resetPixels();
                this.image.slices[this.sliceIndex].setPixels(this.cachedSliceValue);
            }
            this.image.slices[this.sliceIndex].invalidateRange(); // invalidate maxVal and minVal

            this.image.updateSlice(this.sliceIndex, true);

            // Statistics and linked panels are recalculated only when the restored slice is the
            // one on display; otherwise a repaint is enough.
            if (this.sliceIndex == origin) {
                // repaint the slice with the region of interest
                // put a repaint request in the event queue
                Rectangle modifiedBdgRect = this.image.getModifiedBounds(); // get bounding rectangle of modified ROIs
                if (modifiedBdgRect != null)
                    ImageDisplay.getInstance().repaint(modifiedBdgRect);

                List selectedROIs = this.image.getSelectedROIs();
                if (selectedROIs != null && selectedROIs.size() == 1) {
                    ROI roi = (ROI) selectedROIs.get(0);

                    // recalculate the results
                    try {
                        int nCols = this.image.getNCols();
                        int nRows = this.image.getNRows();
                        roi.getStats(this.image.getPix(), this.image.getPixelDataType(), nCols, nRows, nCols * nRows * origin,
                                     this.image.getPixelXSize(), this.image.getPixelYSize(),
                                     MaskAction.NONE, 0.0, (PrintStream) null, false, displayMode);
                        this.updateROIStats();
                        this.updateIntensityProfile();

                        // update the fitter and perfusion panels
                        if (this.fitterFrame != null)
                            this.fitterFrame.showFit(roi);
                        if (this.perfusionPanel != null)
                            this.perfusionPanel.showResponse(roi);
                        if (this.perfusionResults != null)
                            this.perfusionResults.showResponse(roi);
                        if (this.registerPanel != null)
                            this.registerPanel.showResponse(roi);
                    }
                    catch (ROIException e) {
                        // A statistics failure is not expected here; with assertions disabled it
                        // passes silently and the panels below are not updated.
                        assert (false) : e.getMessage();
                    }
                    // The volume viewer is updated only when it is open and visible.
                    if (this.volumeViewer != null && this.volumeViewer.isVisible())
                        this.image.updateVolumeViewer(this.volumeViewer);
                    this.refreshOverlay();
                    if (this.colourMapPanel != null) {
                        this.colourMapPanel.updateInterpolators();
                        this.updateColourMapping();
                    }
                }
            } else // not the same slice
                ImageDisplay.getInstance().repaint();
            // The histogram depends on pixel values, so it is recalculated whichever slice was
            // restored.
            if (this.histogramFrame != null && this.histogramFrame.isVisible()) {
                // the display histogram needs to be recalculated
                this.histogramFrame.recalculate();
                this.histogramFrame.repaint();
            }
        }
        finally {
            this.readyCursors();
            // Cleared in finally so a mask can be undone only once, and the undo button is
            // disabled even if the restore failed.
            this.cachedSliceValue = null;
            this.sliceIndex = null;
            this.mainFrame.undoMaskButton.setEnabled(false);
        }
    }


    /**
     * @return true - if an image is loaded, and has ROIs.
     */
    boolean hasImageROIs() {
        return (this.image != null && this.image.hasROIs());
    }


    /**
     * Queries whether this image viewer instance has any current ROIs.
     *
     * @return true if at least one slice has ROIs
     * @throws ROIException if no there is no image.
     */
    @Override
    public boolean hasCurrentROIs() throws ROIException {
        if (this.image == null)
            throw new ROIException("no image is loaded");

        return this.image.hasCurrentROIs();
    }


    /**
     * Gets a List of all current ROIs.
     *
     * @return the current ROIs as a List.
     * @throws ROIException if no there is no image.
     */
    @Override
    public List getROIs() throws ROIException {
        if (this.image == null)
            throw new ROIException("no image is loaded");

        return this.image.getROIs();
    }


    /**
     * Gets all current ROIs for a given slice.
     *
     * @return the current ROIs for this slice.
     * @throws ROIException if there is no image, or if the slice index is invalid.
     */
    @Override
    public List getROIs(int sliceIndex) throws ROIException {
        if (this.image == null)
            throw new ROIException("no image is loaded");

        // Valid indices run from 0 to the total number of slices minus one, e.g. 0 to 9 for 10
        // slices.
        if (sliceIndex < 0 || sliceIndex >= this.image.getTotalNSlices())
            throw new ROIException("invalid slice number: " + sliceIndex);

        return this.image.slices[sliceIndex].getROIs();
    }


    /**
     * Gets a List of all deleted ROIs.
     *
     * @return the deleted ROIs as a List.
     * @throws ROIException if no there is no image.
     */
    @Override
    public List getDeletedROIs() throws ROIException {
        if (this.image == null)
            throw new ROIException("no image is loaded");

        return this.image.getDeletedROIs();
    }


    /**
     * Gets all deleted ROIs for a given slice.
     *
     * @return the deleted ROIs for this slice.
     * @throws ROIException if there is no image, or if the slice index is invalid.
     */
    @Override
    public List getDeletedROIs(int sliceIndex) throws ROIException {
        if (this.image == null)
            throw new ROIException("no image is loaded");

        // Same bounds as for current ROIs: 0 to the total number of slices minus one.
        if (sliceIndex < 0 || sliceIndex >= this.image.getTotalNSlices())
            throw new ROIException("invalid slice number: " + sliceIndex);

        return this.image.slices[sliceIndex].getDeletedROIs();
    }


    /**
     * Gets the currently selected ROIs.
     *
     * @return the currently selected ROIs.
     * @throws ROIException if no there is no image.
     */
    @Override
    public List getSelectedROIs() throws ROIException {
        if (this.image == null)
            throw new ROIException("no image is loaded");

        return this.image.getSelectedROIs();
    }

    /**
     * @return true if the ROI toolkit exists and shows annotations.
     */
    boolean isToolkitActive() {
        return this.mainFrame != null && this.mainFrame.isAnnotationShown();
    }

    /**
     * @return true if the ROI toolkit exists and shows deleted ROIs.
     */
    boolean isToolkitOpen() {
        return this.mainFrame != null && this.mainFrame.isDeletedROIsShown();
    }

    /**
     * Get statistics on the currently selected ROI(s), and update the stats display panel.
     */
    void updateROIStats() {
        if (this.mainFrame != null && this.mainFrame.isVisible()) {
            if (this.image != null) {
                Integer slice = this.image.getSelectedSlice();
                if (slice != null) {
                    int sliceIndex = slice.intValue();
                    // calculate the stats for the currently selected ROI on the current slice
                    List selectedROIs = this.image.getSelectedROIs();
                    // if no ROI selected, display stats on ROI around cursor
                    if (selectedROIs == null)
                        selectedROIs = this.image.getROIsUnderCursor();

                    if (selectedROIs != null && selectedROIs.size() == 1) {
                        ROI roi = (ROI) selectedROIs.get(0);
                        ROIStats stats = null;
                        // Statistics are computed only when they are shown and the ROI lies on the
                        // displayed slice; otherwise null stats are passed on with the ROI.
                        if (this.mainFrame.isStatisticsShown() && slice.intValue() == roi.getSlice()) {
                            // get statistics for the selected ROI
                            int nCols = this.image.getNCols();
                            int nRows = this.image.getNRows();
                            // Offset of the slice in the pixel array, e.g. 128 x 128 pixels on
                            // slice 2 gives 32768.
                            int sliceOffset = nCols * nRows * slice.intValue();
                            try {
                                stats = roi.getStats(this.image.getPix(), this.image.getPixelDataType(),
                                                     nCols,
                                                     nRows,
                                                     sliceOffset,
                                                     this.image.getPixelXSize(), this.image.getPixelYSize(),
                                                     displayMode);
                            }
                            catch (ROIException e) {
                                assert (false) : e.getMessage();
                            }
                        }
                        this.mainFrame.updateStats(roi, stats, sliceIndex, this.image.getIntensityScaling(),
                                                   this.image.getPixelXSize(), this.image.getPixelYSize(),
                                                   this.image.getPixelDataType(),
                                                   displayMode);
                        return;
                    }
                }
            }
            // Every path that does not show statistics for a single ROI ends here and clears the
            // display.
            this.mainFrame.clearStats();
        }
    }

    /**
     * Update the line profile, if it is currently being displayed, with the currently selected ROI.
     */
    void updateIntensityProfile() {
        if (this.mainFrame != null &&
                this.mainFrame.lineProfileDialog != null &&
                this.mainFrame.lineProfileDialog.isVisible()) {
            // update the line profile
            if (this.image != null) {
                Integer slice = this.image.getSelectedSlice();
                if (slice != null) {
                    int sliceIndex = slice.intValue();
                    List selectedROIs = this.image.getSelectedROIs();
                    if ((selectedROIs != null) && (selectedROIs.size() == 1)) {
                        ROI roi = (ROI) selectedROIs.get(0);
                        if (roi != null) {
                            int nCols = this.image.getNCols();
                            int nRows = this.image.getNRows();
                            int sliceOffset = nCols * nRows * sliceIndex;
                            // Only a LinearROI has an intensity profile; any other selection
                            // leaves the profile to be refreshed below.
                            if (roi instanceof LinearROI) {
                                Point2D[] intensityProfile = ((LinearROI) roi).getIntensityProfile(this.image.getPix(),
                                                                                                   this.image.getPixelDataType(),
                                                                                                   nCols, nRows,
                                                                                                   sliceOffset,
                                                                                                   this.image.getPixelXSize(), this.image.getPixelYSize(),
                                                                                                   displayMode);
                                this.mainFrame.updateLineProfile(intensityProfile,
                                                                 this.image.getIntensityScaling(), this.image.getPixelDataType(),
                                                                 displayMode);
                                return;
                            }
                        }
                    }
                }
            }
            // Reached whenever no single LinearROI profile was shown.
            this.mainFrame.refreshLineProfile();
        }
    }

    /**
     * Shows the history of the single selected ROI (or the ROI around the cursor) in the ROI toolkit.
     */
    void updateROIDisplay() {
        if (this.mainFrame != null && this.mainFrame.isVisible()) {
            // The history shows only for a single ROI on a selected slice; otherwise it is cleared
            // with null.
            if (this.image == null || this.image.getSelectedSlice() == null) {
                this.mainFrame.showHistoryFor((ROI) null);
                return;
            }
            List selectedROIs = this.image.getSelectedROIs();
            if (selectedROIs == null) {
                selectedROIs = this.image.getROIsUnderCursor();
            }
            if (selectedROIs == null || selectedROIs.size() != 1) {
                this.mainFrame.showHistoryFor((ROI) null);
                return;
            }
            ROI roi = (ROI) selectedROIs.get(0);
            this.mainFrame.showHistoryFor(roi);
        }
    }

    /**
     * Loads annotation objects from a file into Jim.
     *
     * @param roiFile the file containing the annotation objects
     */
    void loadROIs(final File roiFile) {
        // check if there is an image loaded to display it in
        if (this.image == null) {
            this.showError("can't load ROIs - no image loaded");
            this.mainFrame.setStatus("no image loaded");
            return;
        }

        if (!roiFile.exists()) {
            this.showError("ROI file " + roiFile.toString() + " does not exist");
            this.mainFrame.setStatus("ROI file does not exist");
            return;
        }

        if (!roiFile.canRead()) {
            this.showError("ROI file " + roiFile.toString() + " cannot be read");
            this.mainFrame.setStatus("ROI file cannot be read");
            return;
        }

        // The stream is opened outside the main try so the finally block can always close it; the
        // catch covers the file vanishing after the exists and canRead checks.
        FileInputStream roiStream;
        try {
            roiStream = new FileInputStream(roiFile);
        }
        catch (FileNotFoundException e) {
            this.showError("load ROIs failed: " + e.getMessage());
            this.mainFrame.setStatus("load ROIs failed");
            return;
        }

        try {
            busyCursors();
            // The save chooser is pointed at the loaded file's name before loading starts.
            this.mainFrame.createSaveChooser(roiFile.toString());
            int nROIsLoaded = this.image.loadROIs(roiStream);
            // Loading zero ROIs is reported as an error, not as success.
            if (nROIsLoaded > 0) {
                if (nROIsLoaded == 1)
                    this.mainFrame.setStatus("one ROI loaded from " + roiFile.getName());
                else
                    this.mainFrame.setStatus(Integer.toString(nROIsLoaded) + " ROIs loaded from " + roiFile.getName());
            } else {
                this.showError("no ROIs loaded from " + roiFile.getName());
                this.mainFrame.setStatus("no ROIs loaded");
            }
        }
        catch (IOException e) {
            this.showError("problem loading ROIs: " + e.getMessage());
            this.mainFrame.setStatus("problem loading ROIs");
            return;
        }
        catch (ROIException e) {
            this.showError("problem loading ROIs: " + e.getMessage());
            this.mainFrame.setStatus("problem loading ROIs");
            return;
        }
        finally {
            // put a repaint request in the event queue
            ImageDisplay.getInstance().repaint();
            // The finally block also runs after the early returns in the catch blocks, so the
            // display and menus are refreshed, the stream closed and the cursor restored on
            // failure too.
            if (this.mainFrame != null)
                this.mainFrame.updateMenus(this.image, // ROI selection may have changed
                                           Jim.getRois());
            try {
                roiStream.close();
            }
            catch (IOException e) {
                this.showError("error closing file " + roiFile.getName() + ": " + e.getMessage());
                this.mainFrame.setStatus("error closing ROI file");
            }
            this.readyCursors();
        }
    }

}
