package com.velsavia.apps.jim;

import com.velsavia.common.LoadException;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.util.Beep;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageLoaderWorker;
import com.velsavia.util.PictureWriterThread;
import com.velsavia.util.RecentImagesMenu;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Frame that displays a multi-slice image, with controls for moving through its slices and menus that open
 * the tool frames working on the loaded image.
 */
class MainDisplayFrame extends com.velsavia.apps.jim.BaseViewerFrame implements CanAddROIToFrame {
    final static int NONE = -1;

    // string literals for names of frames
    private static final String orthoViewsLabel = "Ortho Views";
    private static final String imageConcatenatorLabel = "Image Concatenator";
    private static final String defaultTitle = "Image Interleaver";
    private static final String leastSquaresLabel = "Image Least-Squares Fitter";

    // MenuItems for the image display's menu
    private final JMenuItem screenShotItem = new JMenuItem("Screen shot ...", KeyEvent.VK_S);
    private final JMenuItem orthoViewsItem = new JMenuItem(orthoViewsLabel, KeyEvent.VK_O);
    private final JMenuItem gotoSliceItem = new JMenuItem("Goto Slice ...", KeyEvent.VK_G);

    // first, buttons for zooming and scrolling, and for moving through the slices
    private final MagnifyButton linkMenuItem = new MagnifyButton();
    private final ZoomScrollToggle zoomScrollToggle = new ZoomScrollToggle();
    private final NextPageButton2 nextPageButton = new NextPageButton2();
    private final PreviousSliceButton previousPageButton = new PreviousSliceButton();
    private final NextPageButton nextSliceButton = new NextPageButton();
    private final PageDownButton pageDownButton = new PageDownButton();

    // secondly, buttons for changing number of slices being viewed
    final LayoutButton layoutButton1 = new LayoutButton(1, this);
    private final LayoutButton layoutButton2 = new LayoutButton(2, this);
    private final LayoutButton layoutButton4 = new LayoutButton(4, this);
    private final LayoutButton layoutButton6 = new LayoutButton(6, this);
    private final LayoutButton layoutButton9 = new LayoutButton(9, this);
    private final LayoutButton layoutButton16 = new LayoutButton(16, this);
    private final LayoutButton layoutButton25 = new LayoutButton(25, this);
    private final LayoutButton layoutButton0 = new LayoutButton(0, this);
    /**
     * The order of this array decides which button getSelectedViewIndex reports if more than one
     * is selected.
     */
    private final LayoutButton[] layoutButtons = {this.layoutButton1,
                                                  this.layoutButton2,
                                                  this.layoutButton4,
                                                  this.layoutButton6,
                                                  this.layoutButton9,
                                                  this.layoutButton16,
                                                  this.layoutButton25,
                                                  this.layoutButton0};

    /**
     * Gets the view index of the selected layout button.
     *
     * @return the selected view index, or 1 if no layout button is selected.
     */
    @Override
    int getSelectedViewIndex() {
        // Returns the view count of the first selected button in array order. The count is taken
        // from the button, so layoutButton0 gives 0, not its position.
        for (int i = 0; i < this.layoutButtons.length; i++)
            if (this.layoutButtons[i].isSelected())
                return this.layoutButtons[i].getViewCount();

        // Also returned while the layout buttons form no selection, e.g. before any layout is
        // chosen.
        return 1; // if no buttons selected return default view of 1.
    }

    /**
     * Gets an array of all the view index change buttons.
     *
     * @return an array containing all the layout (view index change) buttons.
     */
    LayoutButton[] getLayoutButtons() {
        return this.layoutButtons;
    }

    // toggle button for linking contrasts
    private final ContrastLinkToggle contrastLinkToggle = new ContrastLinkToggle();

    // The button for linking image contrasts
    private final JButton contrastButton = new JButton("Link", new LinkButtonAction());

    com.velsavia.apps.jim.ImageSetHolder imageSetHolder = null;

    OrthogonalViewsDialog cursorPainter = null;

    com.velsavia.apps.organise.ExtractorWindow organiseFrame = null;

    com.velsavia.apps.organise.OrganiseCopyFrame organiseCopyFrame = null;

    com.velsavia.apps.organise.OrganiseDialog organiseDialog = null;

    com.velsavia.apps.organise.OrganiseDeleteFrame organiseDeleteFrame = null;

    com.velsavia.apps.organise.WorkerHost organiseRenameFrame = null;

    MPRFrame colourMapPanel = null;

    /**
     * The main ROI toolkit frame, for performing ROI actions.
     */
    ROIToolkitDialog mainFrame = null;

    /**
     * A frame that implements Brain Finder.
     */
    com.velsavia.apps.brain.BrainFinderFrame brainFinderFrame = null;

    com.velsavia.apps.perfusion.PerfusionAnalysis perfusionPanel = null;

    com.velsavia.apps.perfusion.MainWindow perfusionResults = null;

    /**
     * A frame that implements Particle Analysis.
     */
    com.velsavia.apps.particle.ParticleFrame particleAnalyser = null;

    /**
     * A frame for performing fuzzy connects.
     */
    com.velsavia.apps.fuzzy.FuzzyConnectorFrame fuzzyConnectionsFrame = null;

    /**
     * A frame for finding MS lesions.
     */
    com.velsavia.apps.fuzzy.MsLesionFinderFrame msLesionFrame = null;

    com.velsavia.apps.mask.MaskFrame maskFrame = null;

    com.velsavia.apps.algebra.AlgebraFrame algebraFrame = null;

    com.velsavia.apps.fitter.Fitter fitterFrame = null;

    com.velsavia.apps.register.RegisterFrame registerFrame = null;

    com.velsavia.apps.register.TimeSeriesFrame registerPanel = null;

    com.velsavia.apps.uniformity.MainWindow uniformityFrame = null;

    /**
     * Static, so one diffusion frame is shared by every display frame, and hiding any of them
     * tries to close it.
     */
    static com.velsavia.apps.diffusion.DiffusionFrame diffusionFrame;

    private Integer sliceIndex = null;

    private Object cachedSliceValue = null;

    /**
     * Shared by all display frames. Only FIRST, MIDDLE and LAST change the selected slice after a
     * load.
     */
    private static SliceSelection initialSliceMode;

    @Override
    public void closeWindow() {
        // delegates to the main Jim frame
        Jim.mainFrame.closeWindow();
    } // closeWindow()

    /**
     * Shows or hides the frame. Before hiding, the tool frames are closed; the frame stays visible if any of them
     * does not close, or if the user cancels.
     *
     * @param visible true if the window is to be made visible.
     */
    @Override
    public void setVisible(boolean visible) {

        // Checks run in a fixed order and the first one that blocks returns at once, leaving this
        // frame visible. Tool frames hidden before the blocking one stay hidden.
        if (!visible) {
            // check for work tasks running
            if (this.hasPendingOperations()) {
                // The reason is shown both as an error and in the status line.
                this.showError("background tasks are running. Stop these or wait for them to complete");
                this.showStatus("background tasks are running");
                return;
            }

            // check there is no particle analysis in progress
            if (this.particleAnalyser != null &&
                    this.particleAnalyser.analysisTask != null &&
                    !this.particleAnalyser.analysisTask.isDone()) {
                JOptionPane.showMessageDialog(this, new String[]{
                        "Particle analysis is in progress. ",
                        "Cancel or wait for completion before quitting."});
                return;
            }

            if (this.fuzzyConnectionsFrame != null) {
                this.fuzzyConnectionsFrame.setVisible(false);
                // A frame that refuses to hide, for example to finish or save its own work, is
                // still visible here, and then this frame stays open too.
                if (this.fuzzyConnectionsFrame.isVisible()) // was not closed
                    return;
            }

            if (this.msLesionFrame != null) {
                this.msLesionFrame.setVisible(false);
                if (this.msLesionFrame.isVisible()) // was not closed
                    return;
            }
            if (this.algebraFrame != null) {
                this.algebraFrame.setVisible(false);
                if (this.algebraFrame.isVisible()) // was not closed
                    return;
            }
            if (this.fitterFrame != null) {
                this.fitterFrame.setVisible(false);
                if (this.fitterFrame.isVisible()) // was not closed
                    return;
            }
            if (this.registerFrame != null) {
                this.registerFrame.setVisible(false);
                if (this.registerFrame.isVisible()) // was not closed
                    return;
            }
            if (this.registerPanel != null) {
                this.registerPanel.setVisible(false);
                if (this.registerPanel.isVisible()) // was not closed
                    return;
            }
            if (this.uniformityFrame != null) {
                this.uniformityFrame.setVisible(false);
                if (this.uniformityFrame.isVisible()) // was not closed
                    return;
            }

            if (this.brainFinderFrame != null) {
                this.brainFinderFrame.setVisible(false);
                if (this.brainFinderFrame.isVisible()) // was not closed
                    return;
            }
            if (this.perfusionPanel != null) {
                this.perfusionPanel.setVisible(false);
                if (this.perfusionPanel.isVisible()) // was not closed
                    return;
            }
            if (this.perfusionResults != null) {
                this.perfusionResults.setVisible(false);
                if (this.perfusionResults.isVisible()) // was not closed
                    return;
            }
            if (this.organiseFrame != null) {
                this.organiseFrame.setVisible(false);
                if (this.organiseFrame.isVisible()) // was not closed
                    return;
            }
            if (this.organiseDialog != null) {
                this.organiseDialog.setVisible(false);
                if (this.organiseDialog.isVisible()) // was not closed
                    return;
            }
            if (this.organiseDeleteFrame != null) {
                this.organiseDeleteFrame.setVisible(false);
                if (this.organiseDeleteFrame.isVisible()) // was not closed
                    return;
            }
            if (this.organiseCopyFrame != null) {
                this.organiseCopyFrame.setVisible(false);
                if (this.organiseCopyFrame.isVisible()) // was not closed
                    return;
            }
            if (this.organiseRenameFrame != null) {
                this.organiseRenameFrame.setVisible(false);
                if (this.organiseRenameFrame.isVisible()) // was not closed
                    return;
            }
            if (this.colourMapPanel != null) {
                this.colourMapPanel.setVisible(false);
                // The field is tested again because hiding the colour mapping frame may clear it
                // while it hides; hideColourMappingFrame sets colourMapPanel to null, and then the
                // frame counts as closed.
                if (this.colourMapPanel != null && this.colourMapPanel.isVisible()) // was not closed
                    return;
            }
            if (MainDisplayFrame.diffusionFrame != null) {
                MainDisplayFrame.diffusionFrame.setVisible(false);
                // Tested again for the same reason as the colour mapping frame: the static field
                // may be cleared while the frame hides, and a null field counts as closed.
                if (MainDisplayFrame.diffusionFrame != null && MainDisplayFrame.diffusionFrame.isVisible())
                    // was not closed
                    return;
            }

            if (this.mainFrame != null) {
                this.mainFrame.setVisible(false);
                if (this.mainFrame.isVisible()) // was not closed
                    return;
            }

            // stay visible if the ROIs are not to be discarded
            if (this.hasSaveableRois())
                return;

            // The edits warning is a separate dialog that defaults to "Cancel". Closing it (value
            // null) or choosing "Cancel" keeps the frame visible.
            if (this.hasRoiSet()) {
                // if the edited flag is set warn the user before closing the window
                Object[] options = {"Discard Edits", "Cancel"};
                JOptionPane pane = new JOptionPane("Attention: Image has been edited",
                                                   JOptionPane.WARNING_MESSAGE,
                                                   JOptionPane.YES_NO_OPTION,
                                                   null,
                                                   options,
                                                   options[1]);
                JDialog dialog = pane.createDialog(this, "Warning!");
                dialog.pack();
                dialog.setVisible(true);

                if (pane.getValue() == null || ((String) pane.getValue()).compareTo((String) options[1]) == 0) {
                    return;  // do not make the window invisible yet
                }

                // Clears the stale-statistics state once the user has chosen to discard edits.
                if (this.viewableImage != null) {
                    this.viewableImage.clearStatsStale();
                }
            } else { // remove this frame from frame list, if there
                if (this.viewerFrame != null) {
                    List list = ( (ViewerFrame) this.viewerFrame).getFrameList();
                    for (int frameIndex = 0; frameIndex < list.size(); frameIndex++) {
                        Object thisFrame = list.get(frameIndex);
                        if (thisFrame != null) {
                            if (thisFrame.equals(this)) {
                                // The slot is set to null rather than removed, so the list keeps
                                // its size and every other frame keeps its index; the loop stops
                                // at the first match.
                                list.set(frameIndex, null);
                                RecentImagesMenu.removeMenu(this.imageFile);
                                break;  // this should only happen once
                            }
                        }
                    }
                }
            }
        } // if !visible

        // show or hide the orthogonal views along with this frame
        if (this.cursorPainter != null) {
            // Placed after every early return, so the ortho views are hidden only once everything
            // else has closed, and are shown again whenever this frame is shown.
            this.cursorPainter.setVisible(visible);
        }

        // The frame itself changes visibility last, after all the checks and the tool frames.
        super.setVisible(visible);
    } // setVisible(boolean)

    /**
     * Unload the image file (calls {@link BaseViewerFrame#unloadImage()}), after checking that no background task
     * is running, and asking the user about unsaved ROIs and image edits.
     *
     * @return true if the image is unloaded, or false if the image's unloading was cancelled.
     */
    @Override
    public boolean unloadImage() {
        if (this.particleAnalyser != null) {// there is a particle analysis frame present
            if (this.particleAnalyser.analysisTask != null &&
                    !this.particleAnalyser.analysisTask.isDone()) {
                Beep.boop();
                JOptionPane.showMessageDialog(this, new String[]{
                        "Particle analysis is in progress. ",
                        "Cancel or wait for completion before unloading image."});
                return false;
            }
            // cancel() runs as soon as this check passes, before the fuzzy, MS lesion, brain
            // finder and ROI checks below, so the particle analyser is cancelled even when a later
            // check stops the unload.
            this.particleAnalyser.cancel();
        }

        if (this.fuzzyConnectionsFrame != null) {// there is a fuzzy connections frame present
            if (this.fuzzyConnectionsFrame.hasActionWorkers()) {
                Beep.boop();
                JOptionPane.showMessageDialog(this, new String[]{
                        "Fuzzy connections task is in progress. ",
                        "Cancel or wait for completion before unloading image."});
                return false;
            }
        }

        if (this.msLesionFrame != null) {// there is a MS lesion frame present
            if (this.msLesionFrame.hasActionWorkers()) {
                Beep.boop();
                JOptionPane.showMessageDialog(this, new String[]{
                        "MS lesion finding task is in progress. ",
                        "Cancel or wait for completion before unloading image."});
                return false;
            }
        }

        if (this.brainFinderFrame != null) { // there is a brain finder frame present
            if (this.brainFinderFrame.hasActionWorkers()) {// but still busy
                Beep.boop();
                JOptionPane.showMessageDialog(this, new String[]{
                        "Brain Finder is in progress. Cancel or wait for completion before unloading image."});
                return false;
            }
            // reset() runs once this check passes, before the ROI and edit questions below, so the
            // brain finder is reset even if the user then cancels the unload.
            this.brainFinderFrame.reset();
        }

        // The edit panel is closed before the ROI and edit questions, so it stays closed when the
        // user cancels the unload.
        if (this.editPanel != null)
            this.editPanel.close();

        // if there are ROIs, and they have not been saved, ask the user what to do
        if (this.hasSaveableRois()) {
            Beep.boop();
            String[] messages;
            Object[] options = new Object[2];
            if (this.viewableImage.isSaving()) {
                options[0] = "Continue";
                messages = new String[]{
                        "WARNING! ROIs are being saved in the background.",
                        "If this fails, you risk losing the ROIs."};
            } else {
                options[0] = "Discard ROIs";
                messages = new String[]{
                        "ROIs have not been saved!"};
            }
            options[1] = "Cancel Image Unload";
            // showOptionDialog returns the index of the chosen option, or -1 if the dialog is
            // closed, so anything except option 0 keeps the image loaded. Option 0 is "Continue"
            // while ROIs are still being saved and "Discard ROIs" otherwise, and both go on to
            // discard the ROIs.
            if (JOptionPane.showOptionDialog(this,
                                             messages,
                                             "Image Load Query",
                                             JOptionPane.YES_NO_OPTION,
                                             JOptionPane.WARNING_MESSAGE,
                                             null,
                                             options,
                                             options[1]) != 0) // default is negative
            {
                return false; // do nothing
            }

            this.discardRois(false);
        }
        if (this.hasRoiSet()) {
            Beep.boop();
            String[] messages = {
                    "Discard image edits",
                    "Cancel Image Unload"};
            if (JOptionPane.showOptionDialog(this,
                                             "Image has been edited!",
                                             "Image Load Query",
                                             JOptionPane.YES_NO_OPTION,
                                             JOptionPane.WARNING_MESSAGE,
                                             null,
                                             messages,
                                             messages[1]) != 0) // default is negative
            {
                return false; // do nothing
            }
        }
        // The cached slice state is cleared before the base class unloads, so nothing in it
        // outlives the image.
        this.cachedSliceValue = null;
        this.sliceIndex = null;

        // set up the View menu
        this.screenShotItem.setEnabled(false);
        this.gotoSliceItem.setEnabled(false);
        // The image set holder exists only once the least-squares fitter has been opened.
        if (this.imageSetHolder != null)
            this.imageSetHolder.setEnabled(false);

        // deal with other menus
        if (this.mainFrame != null) {
            this.mainFrame.resetROIState();
            this.updateROIStats();
            this.updateIntensityProfile();
            this.updateROIDisplay();
            // clear data from any fitter panel
            if (this.fitterFrame != null) {
                this.fitterFrame.unloadData();
            }
            if (this.perfusionPanel != null) {
                this.perfusionPanel.unloadImage();
            }
            if (this.perfusionResults != null) {
                this.perfusionResults.unloadImage();
            }
            if (this.registerPanel != null) {
                this.registerPanel.unloadImage();
            }
        } // if (mainFrame != null)

        // The finally block runs whether super.unloadImage returns true or false, or throws, so
        // menus, ortho views and the colour mapping frame always match the image state afterwards.
        try {
            return super.unloadImage();
        } finally {
            this.updateMenuEnablement();
            this.refreshRoiDisplay();
            if (this.colourMapPanel != null) {
                this.colourMapPanel.updateInterpolators();
                if (this.overlayDialog != null)
                    this.colourMapPanel.updateOverlayInterpolators();
                // If the image has been cleared, updateColourMapping only refreshes the planes of
                // the colour mapping frame.
                this.updateColourMapping();
            }
        }
    } // unloadImage()

    /**
     * Load the image data from a LoadableImage, with an instance of {@link ImageLoaderWorker} to report and cancel
     * the load. This calls {@link BaseViewerFrame#loadLoadableImage(LoadableImage, ImageLoaderWorker)}, then
     * sets the initial slice, if necessary, and updates the menus and the frames that depend on the image.
     *
     * @param loadableImage The LoadableImage to load.
     * @param worker        an instance of a task that controls loading and updates the progress bar.
     *
     * @throws CancelledException If the loading was cancelled by the worker.
     */
    @Override
    public void loadLoadableImage(LoadableImage loadableImage, ImageLoaderWorker worker)
            throws CancelledException {

        super.loadLoadableImage(loadableImage, worker);

        // set the initial display of slices, based on the initialSliceMode, if we can
        if (this.viewableImage != null) {
            int nTotalSlices = this.viewableImage.getTotalNSlices();
            try {
                int index = -1;
                // FIRST gives 0, MIDDLE gives nTotalSlices / 2 (9 slices gives 4, 10 gives 5) and
                // LAST gives nTotalSlices - 1. Any other mode, including null, leaves index at -1,
                // and the selection the load set up is kept.
                if (MainDisplayFrame.initialSliceMode == SliceSelection.FIRST)
                    index = 0; // first slice
                else if (MainDisplayFrame.initialSliceMode == SliceSelection.MIDDLE)
                    index = nTotalSlices / 2; // centre slice
                else if (MainDisplayFrame.initialSliceMode == SliceSelection.LAST)
                    index = nTotalSlices - 1; // last slice
                if (index >= 0)
                    this.viewableImage.setSelectedSlice(Integer.valueOf(index), this.display.getPanel());
            } catch (LoadException ex) {
                // A LoadException while selecting the first slice is treated as unexpected and
                // rethrown as an unchecked Error, so it is not confused with the
                // CancelledException this method declares.
                throw new InternalError("in MainDisplayFrame.loadFile(String): " + ex.getMessage());
            }
        }

        // update the View menu
        this.updateMenuEnablement();

        if (this.viewableImage != null) {
            // The ROI editor is given the slice only when the selected slice is on screen.
            if (this.viewableImage.isSelectedVisible()) {
                Integer selectedSliceValue = this.viewableImage.getSelectedSlice();
                if (selectedSliceValue != null && this.roiEditor instanceof RoiEditorPanel)
                    ((RoiEditorPanel) this.roiEditor).setSlice(selectedSliceValue.intValue(),
                                                               this.viewableImage.getSliceHtmlDescription());
            }

            if (this.mainFrame != null) {
                this.mainFrame.autoLoadROIs();
            }

            this.screenShotItem.setEnabled(true);
            this.gotoSliceItem.setEnabled(true);
            if (this.imageSetHolder != null)
                this.imageSetHolder.setEnabled(true);

            if (this.colourMapPanel != null) {
                this.colourMapPanel.updateInterpolators();
                this.updateColourMapping();
            }
        } // if (viewableImage != null)
    } // loadLoadableImage()

    /**
     * Does nothing, as no post-loading actions are required.
     */
    @Override
    public void doPostLoad() {
        // do nothing
    } // doPostLoad()

    /**
     * Creates an instance of {@link ViewableImage}, from a {@link LoadableImage} and the
     * task that controls and monitors loading, {@link ImageLoaderWorker}.
     *
     * @param loadableImage the image to load from.
     * @param worker        the {@code SwingWorker} that controls the image load.
     *
     * @return a {@code ViewableImage}, null if there is no image, the image is invalid or the load was cancelled.
     */
    @Override
    ViewableImage createImageWorker(LoadableImage loadableImage, ImageLoaderWorker worker) {
        ViewableImage viewableImage = null;
        if (loadableImage != null) {
            try {
                viewableImage = new ViewableImage(loadableImage,
                                                  worker,
                                                  this.colourMappingPanel.getSelectedColourMapping(),
                                                  this.interpolate,
                                                  this.complexMode,
                                                  this);
            } catch (InvalidImageException ex) {
                showError("invalid input in file: " + ex.getMessage());
                showStatus("invalid file");
            } catch (CancelledException ce) {
                showStatus("image load cancelled");
            }
        }
        return viewableImage;
    } // createImageWorker(LoadableImage, ImageLoaderWorker)

    /**
     * Gets the selected slice.
     *
     * @return an Integer describing the currently selected slice, or null if no slice is selected.
     */
    @Override
    public Integer getSelectedSlice() {
        Integer sliceValue = null;
        if (this.viewableImage != null)
            sliceValue = this.viewableImage.getSelectedSlice();
        return sliceValue;
    } // getSelectedSlice()


    /**
     * Scrolls the displayed slices by the given amount.
     *
     * @param index the number of slices to scroll by.
     *
     * @return true if the display could be scrolled.
     */
    boolean setSliceIndex(int index) {
        // When the image cannot scroll by this amount, nothing changes and false is returned.
        if (this.viewableImage != null && this.viewableImage.canScroll(index)) {
            this.busyCursors();
            try {
                // get the index of the currently selected slice
                int oldSelected = -1;  // nothing selected
                // The old selection is read before scrolling so it can be compared with the
                // selection afterwards; -1 stands for no selected slice on either side.
                Integer oldSelectedValue = this.viewableImage.getSelectedSlice();
                if (oldSelectedValue != null)
                    oldSelected = oldSelectedValue;

                this.viewableImage.scrollBy(index);

                this.display.getPanel().repaint();

                // now find out if the selected slice has changed
                int newSelected = -1;
                Integer selectedValue = this.viewableImage.getSelectedSlice();
                if (selectedValue != null)
                    newSelected = selectedValue;

                if (this.viewableImage.hasSelectedSlice() && !this.viewableImage.isSelectedVisible()) {
                    this.viewableImage.clearSelection();
                }

                // newSelected is read before any clearSelection above, so old and new can still
                // match when the selection has just scrolled out of view; the hasSelectedSlice
                // test makes sure the other frames are still updated in that case.
                if (!this.viewableImage.hasSelectedSlice() || oldSelected != newSelected) {
                    // no selected slice, or the selection has changed, so deal with other open frames
                    if (this.statsDialog != null && this.statsDialog.isVisible()) {
                        this.viewableImage.setStatsDialog(this.statsDialog);
                    }
                    if (this.editPanel != null && this.editPanel.isVisible()) {
                        this.editPanel.refreshSlice();
                        this.editPanel.repaint();
                    }
                    // ROIs are deselected on the previous slice only when there was one
                    // (oldSelected != -1) and the ROI toolkit exists; the fitter, perfusion and
                    // register frames then get a null ROI so they drop their response for that
                    // slice.
                    if (this.mainFrame != null && oldSelected != -1) {
                        this.viewableImage.selectROIs(false,
                                                      oldSelected,
                                                      this.mainFrame.isEditMode());
                        if (this.fitterFrame != null)
                            this.fitterFrame.setRoi((ROI) null);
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

                this.refreshSliceDisplay();

                this.refreshOverlay();

                this.updateContrast();
            } finally {
                // These run even if the scroll throws, so the menus match the new position and the
                // busy cursor is always cleared.
                if (this.mainFrame != null) {
                    this.mainFrame.updateMenus(this.viewableImage, Jim.getRois());
                }
                // The number of visible slices and the scroll limits may have changed, so the
                // navigation buttons are re-enabled from them.
                this.updateMenuEnablement(); // next/previous slice tools may have changed
                this.refreshSliceState();
                this.readyCursors();
                // Slice indices are 0-based internally but 1-based for the user: a first visible
                // index of 0 shows as "slice 1".
                this.showStatus("first displayed slice is slice " + (this.viewableImage.getFirstVisibleSlice() + 1));
            }
            return true;
        } // if canScroll
        return false;
    } // setSliceIndex()

    /**
     * Enables or disables the layout buttons and the slice navigation buttons, depending on whether the frame is
     * busy and on which scrolls the image allows.
     */
    void updateMenuEnablement() {
        if (this.isBusy()) {
            this.setViewItemsEnabled(false);
            // disable the page up/down buttons too
            this.nextPageButton.setEnabled(false);
            this.previousPageButton.setEnabled(false);
            this.nextSliceButton.setEnabled(false);
            this.pageDownButton.setEnabled(false);
        } else { // not busy
            this.setViewItemsEnabled(true);
            // enable/disable the page up/down buttons
            this.nextPageButton.setEnabled(this.viewableImage != null && this.viewableImage.canScroll(1));
            this.previousPageButton.setEnabled(this.viewableImage != null && this.viewableImage.canScroll(-1));
            int visibleSliceCount = 0;
            if (this.viewableImage != null)
                visibleSliceCount = this.viewableImage.getVisibleSliceCount();
            // With no image visibleSliceCount stays 0, but the null test disables these buttons
            // anyway.
            this.nextSliceButton.setEnabled(this.viewableImage != null && this.viewableImage.canScroll(visibleSliceCount));
            this.pageDownButton.setEnabled(this.viewableImage != null && this.viewableImage.canScroll(-visibleSliceCount));
        }
    } // updateMenuEnablement()

    /**
     * Enable or disable gui items that depend on a slice being selected or not.  The linkMenuItem is enabled
     * only if a slice is selected and not all zooms or not all contrasts are equal.
     */
    @Override
    void refreshSliceState() {
        super.refreshSliceState();

        if (this.viewableImage == null) {
            this.linkMenuItem.setEnabled(false);
        } else {
            boolean selected = this.viewableImage.hasSelectedSlice();
            boolean allZooms = this.viewableImage.allZoomsEqual();
            boolean allContrast = this.viewableImage.allContrastEqual();

            // Linking is offered only with a selected slice and something to link: zooms or
            // contrasts that differ between slices.
            this.linkMenuItem.setEnabled(selected && (!allZooms || !allContrast));
        }
    }

    /**
     * Also updates the linkMenuItem when a slice is selected.
     */
    @Override
    void setZoomingState(boolean zooming) {
        // Returns without calling the base class when there is no image.
        if (this.viewableImage == null)
            return;

        super.setZoomingState(zooming);

        if (this.viewableImage.hasSelectedSlice()) {
            // When a slice is selected, the link item here depends only on contrast, unlike
            // refreshSliceState, which also looks at zooms. With no selection its state is left as
            // it was.
            boolean contrastAdjusted = !this.viewableImage.allContrastEqual();
            this.linkMenuItem.setEnabled(contrastAdjusted);
        }
    }

    /**
     * Gets the current state of the {@code zoomScrollToggle} button.
     *
     * @return True if the zoom/scroll toggle is selected.
     */
    @Override
    protected boolean isZoomScroll() {
        return this.zoomScrollToggle.isSelected();
    }

    /**
     * Gets the current state of the {@code contrastLinkToggle} button.
     *
     * @return True if the contrast link toggle is selected.
     */
    @Override
    protected boolean isContrastLinked() {
        return this.contrastLinkToggle.isSelected();
    }

    @Override
    void setControlsEnabled(boolean controlsEnabled) {
        // While contrasts are linked the controls stay enabled whatever value is passed in.
        super.setControlsEnabled(controlsEnabled || this.isContrastLinked());
        // also set enabled state of linking button
        if (this.viewableImage != null) {
            // The link button is useful only when slice ranges differ.
            this.contrastButton.setEnabled(!this.viewableImage.allSlicesHaveSameRange());
        }
        this.updateROIStats();
        this.updateIntensityProfile();
        this.refreshOverlay();
        this.updateContrast();
    } // setControlsEnabled()

    /**
     * Enable or disable the link button.
     * The link button is enabled only if the image has a data range and its slices do not all have the same range.
     */
    @Override
    protected void updateContrastButton() {
        super.updateContrastButton();
        double[] dataRange = null;

        if (this.viewableImage != null)
            dataRange = this.viewableImage.getDataRange();

        // Without a data range there is nothing to link, so the button is off; otherwise it is on
        // only when the slices' ranges differ.
        if (dataRange == null) {// no image data range
            this.contrastButton.setEnabled(false);
        } else {
            this.contrastButton.setEnabled(!this.viewableImage.allSlicesHaveSameRange());
        }
    }

    /**
     * Sets the enabled state of all the layout buttons.
     *
     * @param enabled true if the layout buttons are to be enabled.
     */
    void setViewItemsEnabled(boolean enabled) {
        this.layoutButton1.setEnabled(enabled);
        this.layoutButton2.setEnabled(enabled);
        this.layoutButton4.setEnabled(enabled);
        this.layoutButton6.setEnabled(enabled);
        this.layoutButton9.setEnabled(enabled);
        this.layoutButton16.setEnabled(enabled);
        this.layoutButton25.setEnabled(enabled);
        this.layoutButton0.setEnabled(enabled);
    } // setViewItemsEnabled()

    /**
     * Captures the displayed image and writes it to a file in a background thread.
     */
    private void captureScreenShot() {
        try {
            // Only errors raised while getting the image or choosing the file are caught here; the
            // picture is written later on the writer thread at minimum priority, so the display
            // stays responsive.
            PictureWriterThread writerThread = new PictureWriterThread(this,
                                                                       this.getCaptureSource().getImage(),
                                                                       this.getScreenShotFile());
            writerThread.setPriority(Thread.MIN_PRIORITY);
            writerThread.start();
        } catch (CancelledException ce) {
            this.showStatus("cancelled");
        } catch (IOException ex) {
            // display some useful error messages
            this.showStatus(ex.getMessage());
            this.showError("screen capture failed: " + ex.getMessage());
        }
    } // captureScreenShot()

    /**
     * Show the Least-Squares Fitter frame.
     */
    private void showLeastSquaresFitter() {
        try {
            this.busyCursors();
            if (this.imageSetHolder == null) { // no image set holder yet
                // Created once on first use; later calls show the same holder.
                this.imageSetHolder = new ImageSetHolder(this);
            }
            this.imageSetHolder.setVisible(true);
        } finally {
            this.readyCursors();
        }
    } // showLeastSquaresFitter()


    /**
     * Show the Organise Extractor frame.
     */
    private void showOrganiseEFrame() {
        if (this.organiseFrame == null) {
            this.organiseFrame = new com.velsavia.apps.organise.ExtractorWindow(this);
        }

        // Restores the frame if it was iconified; setVisible alone would leave it minimised. Each
        // tool frame is created once and reused.
        this.organiseFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.organiseFrame.setVisible(true);
    } // showOrganiseEFrame()

    /**
     * Show the Organise Copy frame.
     */
    private void showOrganiseDFrame() {
        if (this.organiseCopyFrame == null) {
            this.organiseCopyFrame = new com.velsavia.apps.organise.OrganiseCopyFrame(this);
        }

        this.organiseCopyFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.organiseCopyFrame.setVisible(true);
    } // showOrganiseDFrame()

    /**
     * Show the Organise dialog.
     */
    private void showOrganiseKFrame() {
        if (this.organiseDialog == null) {
            this.organiseDialog = new com.velsavia.apps.organise.OrganiseDialog(this);
        }

        this.organiseDialog.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.organiseDialog.setVisible(true);
    } // showOrganiseKFrame()

    /**
     * Show the Organise delete frame.
     */
    private void showOrganiseHFrame() {
        if (this.organiseDeleteFrame == null) {
            this.organiseDeleteFrame = new com.velsavia.apps.organise.OrganiseDeleteFrame(this);
        }

        this.organiseDeleteFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.organiseDeleteFrame.setVisible(true);
    } // showOrganiseHFrame()

    /**
     * Show the Organise Rename frame.
     */
    private void showOrganiseBFrame() {
        if (this.organiseRenameFrame == null) {
            this.organiseRenameFrame = new com.velsavia.apps.organise.WorkerHost(this);
        }

        this.organiseRenameFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.organiseRenameFrame.setVisible(true);
    } // showOrganiseBFrame()

    /**
     * Show the Ortho Views panel.
     */
    void showOrthoViews() {
        try {
            this.busyCursors();
            if (this.cursorPainter == null) { // no ortho views dialog yet
                this.cursorPainter = new OrthogonalViewsDialog(this);
            }
            this.cursorPainter.setVisible(true);

            // re-paint the image panel for the current selected slice
            if (this.viewableImage != null && this.viewableImage.hasSelectedSlice()) {
                // Repaints only the selected slice's area, so the ortho cursor appears without a
                // full repaint.
                Rectangle refreshRect = this.viewableImage.getSelectedRepaintRect();
                if (refreshRect != null)
                    this.display.getPanel().repaint(refreshRect);
                this.refreshOverlay();
            }
        } finally {
            this.readyCursors();
        }
    } // showOrthoViews()

    /**
     * Updates the cursor slice of the image while the ortho views are shown.
     */
    void refreshOverlay() {
        // The cursor slice matters only while the ortho views exist.
        if (this.cursorPainter != null && this.viewableImage != null) {
            this.viewableImage.updateCursorSlice();
        }
    }

    /**
     * Clears and repaints the ortho views, and repaints the area of the selected slice.
     */
    void refreshRoiDisplay() {
        if (this.cursorPainter != null) {
            this.cursorPainter.clearViews();
            this.cursorPainter.repaintViews();
        }
        Rectangle selectedRepaintRect = null;
        if (this.viewableImage != null)
            selectedRepaintRect = this.viewableImage.getSelectedRepaintRect();
        if (selectedRepaintRect != null)
            this.display.getPanel().repaint(selectedRepaintRect);
    }

    /**
     * Forgets the OrthogonalViewsDialog.
     */
    void clearOrthoViews() {
        // After this, setVisible no longer shows or hides the ortho views, and the next
        // showOrthoViews builds a new dialog.
        this.cursorPainter = null;
    } //clearOrthoViews()

    /**
     * Show the colour mapping frame.
     */
    private void showColourMappingFrame() {
        if (this.colourMapPanel == null) {
            this.colourMapPanel = new MPRFrame(this);
        }

        // The interpolators are refreshed each time the frame is shown, not only when it is
        // created, so it follows the current image and overlay.
        this.colourMapPanel.updateInterpolators();
        if (this.overlayDialog != null)
            this.colourMapPanel.updateOverlayInterpolators();
        if (this.viewableImage != null) {
            this.viewableImage.updateCuboidOutline();
            this.updateColourMapping();
        }
        this.colourMapPanel.setVisible(true);
        this.display.getPanel().repaint();
    } // showColourMappingFrame()

    /**
     * Forgets the colour mapping frame and repaints the display.
     */
    void hideColourMappingFrame() {
        // The next showColourMappingFrame builds a new MPRFrame.
        this.colourMapPanel = null;
        this.display.getPanel().repaint();
    } // hideColourMappingFrame()

    /**
     * Updates the colour mapping frame with a new colour mapping selection.
     */
    void updateColourMapping() {
        if (this.colourMapPanel != null) {
            this.colourMapPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (this.viewableImage != null) {
                ColourMapping overlayColourMapping = null;
                double overlayContrastMin = 0.0, overlayContrastMax = 0.0;
                boolean invert = false;
                float overlayAlpha = 0.0F;
                boolean transparentOverlayBackground = false;
                // Values are read from the overlay dialog's own contrast panel, separate from the
                // main contrastScale.
                if (this.overlayDialog != null) {
                    overlayColourMapping = this.overlayDialog.getSelectedColourMapping();
                    overlayContrastMin = this.overlayDialog.contrastPanel.contrastMinAdj.getValue();
                    overlayContrastMax = this.overlayDialog.contrastPanel.contrastMaxAdj.getValue();
                    invert = this.overlayDialog.isInverted();
                    overlayAlpha = this.overlayDialog.getAlpha();
                    transparentOverlayBackground = this.overlayDialog.isTransparentBackground();
                }
                // With no overlay dialog, the overlay settings go in as null mapping, zero
                // contrast range, not inverted, zero alpha and opaque background. The overlay's
                // complex mode is taken from the static OverlayDialog setting.
                this.colourMapPanel.setResampleParams(this.colourMappingPanel.getSelectedColourMapping(),
                                                      this.contrastScale.contrastMinAdj.getValue(),
                                                      this.contrastScale.contrastMaxAdj.getValue(),
                                                      this.interpolate,
                                                      overlayColourMapping,
                                                      overlayContrastMin,
                                                      overlayContrastMax,
                                                      invert,
                                                      overlayAlpha,
                                                      transparentOverlayBackground,
                                                      this.complexMode,
                                                      OverlayDialog.complexMode);

            } // if (this.viewableImage != null)
            else {
                this.colourMapPanel.refreshPlanes();
            }
        } // if colourMapPanel is loaded
    } // updateColourMapping()

    /**
     * Update the contrast in the colour mapping panel, if it exists.
     */
    void updateContrast() {
        if (this.colourMapPanel != null && this.viewableImage != null) {
            double overlayContrastMin = 0.0, overlayContrastMax = 0.0;
            boolean invert = false;
            float overlayAlpha = 0.0F;
            if (this.overlayDialog != null) {
                overlayContrastMin = this.overlayDialog.contrastPanel.contrastMinAdj.getValue();
                overlayContrastMax = this.overlayDialog.contrastPanel.contrastMaxAdj.getValue();
                invert = this.overlayDialog.isInverted();
                overlayAlpha = this.overlayDialog.getAlpha();
            }
            // A lighter update than setResampleParams: only contrast, interpolation and overlay
            // contrast and alpha are passed, not the colour mappings.
            this.colourMapPanel.setDisplayParams(this.contrastScale.contrastMinAdj.getValue(),
                                                 this.contrastScale.contrastMaxAdj.getValue(),
                                                 this.interpolate,
                                                 overlayContrastMin,
                                                 overlayContrastMax,
                                                 invert,
                                                 overlayAlpha);
        }
    }

    /**
     * Show the main ROI toolkit frame.
     */
    @Override
    public void showROIToolkit() {
        this.showROIToolkitFile((String) null);
    } // showROIToolkit()

    /**
     * Show the main ROI toolkit frame with a given ROI file to load.
     *
     * @param roiFilename the name of the ROI file to load, or null, for no file.
     */
    void showROIToolkitFile(String roiFilename) {
        if (this.mainFrame == null) {
            this.mainFrame = new ROIToolkitDialog(this);
            // Packed only when first created, so a reused toolkit keeps its size.
            this.mainFrame.pack();
        }

        this.mainFrame.setVisible(true);
        // ROIs are loaded after the toolkit is shown, so it exists to receive them.
        if (roiFilename != null) {
            this.loadROIs(new File(roiFilename));
        }
    } // showROIToolkitFile()


    /**
     * Show the brain finder frame, together with the ROI toolkit.
     */
    private void showBrainFinder() {
        if (this.brainFinderFrame == null) {
            this.brainFinderFrame = new com.velsavia.apps.brain.BrainFinderFrame(this);
            this.brainFinderFrame.pack();
        }

        // The brain finder is always shown together with the ROI toolkit.
        this.showROIToolkit();

        this.brainFinderFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.brainFinderFrame.setVisible(true);
    } // showBrainFinder()

    /**
     * Show the perfusion panel.
     */
    private void showPerfusionFrame() {
        if (this.perfusionPanel == null) { // no frame yet
            this.perfusionPanel = new com.velsavia.apps.perfusion.PerfusionAnalysis(this);
        }

        this.perfusionPanel.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.perfusionPanel.setVisible(true);
    } // showPerfusionFrame()

    /**
     * Show the perfusion model frame.
     */
    private void showPerfusionModel() {
        if (this.perfusionResults == null) { // no frame yet
            this.perfusionResults = new com.velsavia.apps.perfusion.MainWindow(this);
        }

        this.perfusionResults.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.perfusionResults.setVisible(true);
    } // showPerfusionModel()

    /**
     * Show the particle analyser panel.
     */
    private void showParticleAnalysis() {
        if (this.particleAnalyser == null) { // no frame yet
            this.particleAnalyser = new com.velsavia.apps.particle.ParticleFrame(this);
        }

        this.particleAnalyser.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.particleAnalyser.setVisible(true);
    }

    /**
     * Show the Fuzzy Connections Finder frame.
     */
    private void showFuzzyConnections() {
        if (this.fuzzyConnectionsFrame == null) { // no frame yet
            this.fuzzyConnectionsFrame = new com.velsavia.apps.fuzzy.FuzzyConnectorFrame(this);
        }

        this.fuzzyConnectionsFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.fuzzyConnectionsFrame.setVisible(true);
    }

    /**
     * Show the MS Lesion Finder frame.
     */
    private void showMSLesionFinder() {
        if (this.msLesionFrame == null) { // no frame yet
            this.msLesionFrame = new com.velsavia.apps.fuzzy.MsLesionFinderFrame(this);
        }

        this.msLesionFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.msLesionFrame.setVisible(true);
    }

    /**
     * Show the Mask Frame.
     */
    private void showMaskFrame() {
        if (this.maskFrame == null) {
            this.maskFrame = new com.velsavia.apps.mask.MaskFrame(this);
        }

        this.maskFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.maskFrame.setVisible(true);
    }

    /**
     * Show the Algebra Frame.
     */
    private void showAlgebraFrame() {
        if (this.algebraFrame == null) {
            this.algebraFrame = new com.velsavia.apps.algebra.AlgebraFrame(this);
        }

        this.algebraFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.algebraFrame.setVisible(true);
    }

    private final class RefreshListener implements ActionListener {

        /**
         * Invoked when an action occurs.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Events that arrive with no image loaded are ignored.
            if (MainDisplayFrame.this.viewableImage != null)
                MainDisplayFrame.this.refresh();
        }

    } // RefreshListener class

} // class MainDisplayFrame
