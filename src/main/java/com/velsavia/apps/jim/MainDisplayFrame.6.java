package com.velsavia.apps.jim;
import com.velsavia.apps.diffusion.DiffusionFrame;
import com.velsavia.apps.fitter.Fitter;
import com.velsavia.apps.organise.ExtractorWindow;
import com.velsavia.apps.particle.ParticleFrame;
import com.velsavia.apps.perfusion.MainWindow;
import com.velsavia.apps.perfusion.PerfusionAnalysis;
import com.velsavia.apps.register.TimeSeriesFrame;
import com.velsavia.common.DisplayException;
import com.velsavia.geom3d.ImageDisplayFrame3D;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.ContourWorker;
import com.velsavia.multisliceimage.roi.CurvedLineROI;
import com.velsavia.multisliceimage.roi.Handle;
import com.velsavia.multisliceimage.roi.InteractionType;
import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.MorphologicalOperationWorker;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIStats;
import com.velsavia.multisliceimage.roi.VertexHandle;
import com.velsavia.util.Beep;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageLoaderWorker;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import javax.swing.JOptionPane;

/**
 * The top level frame for the main Jim display.
 */
class MainDisplayFrame extends BaseViewerFrame
        implements CanAddROIToFrame {

  static final SliceSelection defaultSlice;
  private static final String orthoViewsLabel = "Ortho Views";
  private static final String interleaveMenuItemLabel = "Image Interleaver";
  private static final Cursor busyCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

  private final ZoomScrollToggle roiList = new ZoomScrollToggle();
  private final FixedStringReader orthogonalViewItem = new FixedStringReader(25, this);

  OrthogonalViewsDialog cursorPainter = null;
  ExtractorWindow organiseFrame = null;              // the 'organise' window
  MPRFrame colourMapPanel = null;
  ROIToolkitDialog mainFrame = null;   // the main ROI analysis window
  PerfusionAnalysis perfusionPanel = null;   // the Perfusion panel
  MainWindow perfusionResults = null;            // the Perfusion Results window
  ParticleFrame particleAnalyser = null;           // the particle analyser frame
  Fitter fitterFrame = null;           // the fitter frame
  TimeSeriesFrame registerPanel = null;           // the time series registration panel
  static DiffusionFrame diffusionFrame;
  static ImageDisplayFrame3D viewer3D;

  private boolean creatingROI = false;                         // are we in the process of creating an ROI?
  private ROI currentROI = null;
  private Class roiClass;
  private InteractionType interactionType;
  private boolean cancelPending = false;                       // is a cancel operation pending?
  private boolean busy = false;                                // are we busy (i.e. edit menus shouldn't be active)?
  private int activeWorkers = 0;
  private Integer sliceIndex = null;
  private ContourWorker contourWorker = null;
  MorphologicalOperationWorker morphWorker = null;

  /**
   * Cancel the current Interaction.
   */
  void cancelInteraction() {
    // Does nothing unless an interaction is active, so it is safe to call from every exit path of
    // the mouse handling below.
    if (this.isInteractionActive()) {
      this.cancelPending = false;
      try {
        if (this.interactionType == InteractionType.CLICK) {
          // A running contour worker is cancelled and then waited for before the display's contour
          // is cancelled, so the worker is finished before the display is reset. Failures while
          // waiting only reach the status line.
          if (this.contourWorker != null) {
            if (!this.contourWorker.isDone()) {
              this.contourWorker.doCancel();
              try {
                this.contourWorker.get(); // wait for it to complete
              } catch (InterruptedException e) {
                this.showStatus("interrupted");
              } catch (CancellationException e) {
                this.showStatus("cancelled");
              } catch (ExecutionException e) {
                this.showStatus(e.getMessage());
              }
            }
          }
          // This runs for every CLICK interaction, including when no worker was ever started.
          this.imageDisplay.cancelContour(this.getViewport().getCanvas().getGraphics());
        } else if (this.interactionType.equals(InteractionType.CLICK_TYPE)) {
          // The create*Roi calls below get a null point and false flags while the interaction is
          // abandoned. Their ROIException and DisplayException are ignored, so the cleanup after
          // the try always runs.
          this.imageDisplay.createTextRoi(
                  this,
                  this.getViewport().getCanvas().getGraphics(),
                  null,
                  false,
                  null);
        } else if (this.interactionType.equals(InteractionType.CLICK_DRAG)) {
          this.imageDisplay.createDragRoi(this,
                  this.getViewport().getCanvas().getGraphics(),
                  null,
                  false,
                  false);
        } else if (this.interactionType.equals(InteractionType.CLICK_OUTLINE)) {
          this.imageDisplay.createOutlineRoi(this.roiClass,
                  this,
                  this.getViewport().getCanvas().getGraphics(),
                  null,
                  false,
                  false);
        }
      } catch (ROIException | DisplayException ignored) {
      }
      // Only the region the display reports as changed is repainted. A null region means nothing
      // needs repainting.
      Rectangle dirtyRect = this.imageDisplay.getDirtyRegion();
      if (dirtyRect != null)
        this.viewport.getCanvas().repaint(dirtyRect);
      // This must come after the display calls above. It clears creatingROI, so later calls to
      // isInteractionActive() return false and the cursor goes back to the default.
      this.setInteractionActive(false);
      this.currentROI = null;
      this.roiClass = null;
      this.showStatus("action cancelled");
    }
  }

  /**
   * Sets the state of whether an ROI is being created.
   *
   * @param flag true if an ROI is being created, otherwise false.
   */
  void setInteractionActive(boolean flag) {
    // Starting an interaction marks the frame busy (wait cursor). Ending it restores the cursors.
    if (flag) {
      this.creatingROI = true;
      this.startBusy();
    } else {
      // creatingROI is cleared before readyCursors() because readyCursors() picks the cross-hair
      // while an interaction is active. Reversing the order would leave the cross-hair showing.
      this.creatingROI = false;
      this.roiClass = null;
      this.readyCursors();
    }
    this.updateMenuEnablement();
    this.setInteractionMode(flag);
    // Editing is enabled in the ROI toolkit only while an interaction is active. The last argument
    // only says whether sliceIndex is set.
    if (this.mainFrame != null) {
      this.mainFrame.setEditingEnabled(flag,
              this.imageDisplay,
              Jim.getRois(),
              this.sliceIndex != null);
    }
  } // setInteractionActive

  /**
   * Returns true if a user interaction with a slice is under way.
   */
  boolean isInteractionActive() {
    return this.creatingROI;
  }

  /**
   * Returns true if cancel is pending.
   */
  boolean isCancelPending() {
    return this.cancelPending;
  }

  /**
   * Sets the busy state of this frame (that should inhibit image edit menu actions).
   *
   * @param flag the new busy state.
   */
  @Override
  public void setBusy(final boolean flag) {
    // Does nothing until an image is displayed. The busy flag is changed while holding the
    // imageDisplay lock.
    if (this.imageDisplay != null) {
      synchronized (this.imageDisplay) {
        this.busy = flag;
        if (this.busy) {
          // While busy, the toolkit gets no display and no ROI list. When no longer busy, it gets
          // the current ones back.
          this.mainFrame.setEditingEnabled(flag,
                  null,
                  null,
                  this.sliceIndex != null);
        } else {
          this.mainFrame.setEditingEnabled(flag,
                  this.imageDisplay,
                  Jim.getRois(),
                  this.sliceIndex != null);
        }
      } // synchronized(this.imageDisplay)
    } // if (this.imageDisplay != null)
  }

  /**
   * Returns true if the frame is currently busy.
   */
  boolean isBusy() {
    return this.busy;
  }

  /**
   * Returns true if there are any pending image or ROI operations.
   */
  boolean hasPendingOperations() {
    // True while activeWorkers is above zero.
    return this.activeWorkers > 0;
  }

  /**
   * Opens the movie frame.
   */
  void showMovieViewer() {
    // The movie frame is a single shared instance, created on first use.
    if (ViewerFrame.movieFrame == null) // no movie frame yet
    {
      ViewerFrame.movieFrame = new MovieFrame(this);
    }

    // The user is asked only when there is an image and the movie frame has no image key, holds a
    // different image (keys compared with compareTo), or the current image has been edited.
    // Otherwise the existing movie is just brought to the front.
    if (this.imageDisplay != null &&        // we actually have an image
            (ViewerFrame.movieFrame.getImageKey() == null || // but no animated image key assigned, or ...
                    (this.getImageKey() != null &&
                            ViewerFrame.movieFrame.getImageKey() != null &&
                            this.getImageKey().compareTo(ViewerFrame.movieFrame.getImageKey()) != 0) || // the keys aren't equal, or ...
                    (this.imageDisplay != null &&
                            this.imageDisplay.isModified())           // the image has been edited
            )) {
      switch (JOptionPane.showConfirmDialog(
              this,
              "Do you want to view the current image as a movie?")) {
        // YES reloads the movie from the current image with the same colour mapping, inversion and
        // complex mode.
        case JOptionPane.YES_OPTION:
          ViewerFrame.movieFrame.setInvertedColourMapping(invertColourMapping);
          ViewerFrame.movieFrame.setColourMapping(this.colourMappingPanel.getSelectedColourMapping());
          try {
            ViewerFrame.movieFrame.loadMovie(
                    new MovieLoader(this.imageDisplay,
                            (ImageLoaderWorker) null,
                            this.colourMappingPanel.getSelectedColourMapping(),
                            invertColourMapping,
                            this.complexMode,
                            ViewerFrame.movieFrame),
                    this.getImageKey(),
                    this.colourMappingPanel.getNativeColourMapping());
          } catch (InvalidImageException e) {
            // On a failed or cancelled load the method returns without showing the movie frame.
            this.showError("image could not be loaded: " + e.getMessage());
            this.showStatus("image could not be loaded");
            return;
          } catch (CancelledException e) {
            this.showStatus("image load cancelled");
            return;
          }
          break;

        // NO shows the movie frame with whatever it already holds.
        case JOptionPane.NO_OPTION:
          break;

        // Cancel or closing the dialog leaves the movie frame hidden.
        default:
          return;
      }
    }
    ViewerFrame.movieFrame.setState(Frame.NORMAL);
    ViewerFrame.movieFrame.setVisible(true);
  }

  /**
   * Opens the DTI Analysis window.
   */
  void showDtiWindow() {
    // The DTI frame is static, so it is created once and shared by all display frames.
    if (diffusionFrame == null) // no DTI frame created yet
      diffusionFrame = new DiffusionFrame(this);

    diffusionFrame.setState(Frame.NORMAL);
    diffusionFrame.setVisible(true);
  }

  /**
   * Opens the 3D viewer.
   */
  void show3DViewer() {
    // The 3-D viewer is static as well, created once on first use.
    if (viewer3D == null)           // 3D viewer not yet created
      viewer3D = new ImageDisplayFrame3D(this);

    viewer3D.setState(Frame.NORMAL);
    viewer3D.setVisible(true);
  }

  @Override
  void showSplash() {
    SplashDialog splash = new SplashDialog(this,
            "Jim",
            Jim.license,
            Jim.splashEnabled);
    splash.setVisible(true);
  }
  
  @Override
  void showDisclaimer() {
    DisclaimerDialog sd = new DisclaimerDialog(this);
  }

  @Override
  public void setColourMapping(final ColourMapping colourMapping) {
    super.setColourMapping(colourMapping);
    this.refreshOverlay();
    // The overlay is always refreshed. Contrast and the colourMapPanel are updated only while that
    // panel exists.
    if (this.colourMapPanel != null) {
      this.updateContrast();
      this.colourMapPanel.setColourMapping(colourMapping);
    }
  }

  @Override
  public void setInvertedColourMapping(boolean flag) {
    super.setInvertedColourMapping(flag);
    this.refreshOverlay();
    this.updateContrast();
  }

  @Override
  public void updateOverlays() {
    super.updateOverlays();
    if (this.colourMapPanel != null)
      this.colourMapPanel.updateOverlayInterpolators();
  }

  @Override
  public void refreshColourMapping() {
    super.refreshColourMapping();
    this.refreshOverlay();
    if (this.colourMapPanel != null) {
      this.colourMapPanel.updateOverlayInterpolators();
      this.updateContrast();
    }
  }


  /**
   * The current ROI selection has changed.
   *
   * @param message a status message.
   */
  @Override
  public void roiSelectionChanged(final String message) {
    super.roiSelectionChanged(message);
    if (this.imageDisplay != null) {
      if (this.mainFrame != null) {
        if (this.mainFrame.isStatisticsShown()) {
          // With nothing selected, all ROIs are used. Statistics are updated only when exactly one
          // ROI results, so a single ROI on the slice counts as selected.
          List roiList = this.imageDisplay.getSelectedROIs();
          if (roiList == null)
            roiList = this.imageDisplay.getAllROIs();

          if (roiList != null &&
                  roiList.size() == 1) { // only update for single ROI selection

            ROI roi = (ROI) roiList.get(0);

            Integer slice = this.imageDisplay.getSliceIndex();
            // No slice selected gives an audible signal and no statistics.
            if (slice == null) {
              Beep.boop();
              return;
            }
            int s = slice;

            ROIStats stats = null;
            if (this.mainFrame.isStatisticsShown()) {
              int nCols = this.imageDisplay.getNCols();
              int nRows = this.imageDisplay.getNRows();
              // This is the start of the slice in the flat pixel array. For example, 256 x 256
              // pixels on slice 3 gives 256*256*3 = 196608.
              int sliceOffset = nCols * nRows * s;
              try {
                stats = roi.getStats(imageDisplay.getPix(),
                        imageDisplay.getPixelDataType(),
                        nCols,
                        nRows,
                        sliceOffset,
                        imageDisplay.getPixelXSize(),
                        imageDisplay.getPixelYSize(),
                        this.complexMode);
              } catch (ROIException e) {
                // On failure stats stays null and updateStats is still called with it.
                System.err.println(e.getMessage());
              }
            }

            this.mainFrame.updateStats(roi,
                    stats,
                    s,
                    this.imageDisplay.getSliceValues(),
                    this.imageDisplay.getPixelXSize(),
                    this.imageDisplay.getPixelYSize(),
                    this.imageDisplay.getPixelDataType(),
                    this.complexMode);

          } // roiList != null && roiList.size()==1
        } // if (isStatisticsShown)
      } // if (this.mainFrame != null)
    } // if (this.imageDisplay != null)
  } // roiSelectionChanged()


  /**
   * Change the slice selected in this frame.
   *
   * @param slice the slice number to select.
   */
  void changeSlice(final int slice) {
    if (this.imageDisplay != null) {
      // if edit mode is changing
      boolean redrawSlice = false;
      // When the toolkit's edit mode differs from the display's, the selection is cleared. The
      // dirty region is repainted only if the display says a redraw is needed.
      if (this.mainFrame != null &&
              this.mainFrame.isVisible() &&
              this.imageDisplay.updateEditMode(false, this.mainFrame.isEditMode())) {
        this.imageDisplay.clearSelection();
        redrawSlice = redrawSlice || this.imageDisplay.isRedrawNeeded(); // status has changed
      }
      if (redrawSlice) {
        Rectangle dirtyRect = this.imageDisplay.getDirtyRegion();
        if (dirtyRect != null)
          this.viewport.getCanvas().repaint(dirtyRect);
      }
      this.updateROIStats();
      this.updateIntensityProfile();
      this.updateROIDisplay();
      // Dependent windows are told there is no ROI, because their ROI belonged to the old slice.
      if (this.fitterFrame != null) {
        this.fitterFrame.setRoi((ROI) null);
      }
      if (this.perfusionPanel != null) {
        this.perfusionPanel.showResponse((ROI) null);
      }
      if (this.perfusionResults != null) {
        this.perfusionResults.showResponse((ROI) null);
      }
      if (this.registerPanel != null) {
        this.registerPanel.showResponse((ROI) null);
      }

      // The slice is changed only after all dependent windows have been reset.
      this.imageDisplay.setSlice(slice, this.viewport.getCanvas());
      this.updateSliceDisplay();
    }
  } // changeSlice()

  /**
   * Set the slice index.
   *
   * @param newSlice the requested slice index.
   */
  void setSliceIndex(final Integer newSlice) {
    if (this.imageDisplay != null) {
      Integer currentSlice = this.imageDisplay.getSliceIndex();
      // Selecting the slice already shown does nothing. newSlice is unboxed here, so it must not
      // be null while a slice is selected.
      if (currentSlice != null) {
        if (newSlice.intValue() == currentSlice.intValue())
          return;
      }
      boolean redrawSlice = false;
      // if edit mode is changing
      if (this.mainFrame != null &&
              this.mainFrame.isVisible() &&
              this.imageDisplay.updateEditMode(false, this.mainFrame.isEditMode())) {
        this.imageDisplay.clearSelection();
        redrawSlice = redrawSlice || this.imageDisplay.isRedrawNeeded(); // status has changed
      }
      if (redrawSlice) {
        Rectangle dirtyRect = this.imageDisplay.getDirtyRegion();
        if (dirtyRect != null)
          this.viewport.getCanvas().repaint(dirtyRect);
      }
      this.updateROIStats();
      this.updateIntensityProfile();
      this.updateROIDisplay();
      if (this.fitterFrame != null) {
        this.fitterFrame.setRoi((ROI) null);
      }
      if (this.perfusionPanel != null) {
        this.perfusionPanel.showResponse((ROI) null);
      }
      if (this.perfusionResults != null) {
        this.perfusionResults.showResponse((ROI) null);
      }
      if (this.registerPanel != null) {
        this.registerPanel.showResponse((ROI) null);
      }

      try {
        // A DisplayException is ignored, and then updateSliceDisplay() is not called for this
        // change.
        this.imageDisplay.selectSlice(newSlice, this.viewport.getCanvas());
        this.updateSliceDisplay();
      } catch (DisplayException e) {
        // do nothing
      }
    }
  } // setSliceIndex()

  /**
   * The display has changed the slice that is selected - update any other things.
   */
  void updateSliceDisplay() {
    // imageDisplay must be non-null here, because it is used without a check.
    this.refreshSliceSelection();
    this.refreshStatus();
    boolean flag = this.imageDisplay.isSliceSelected();
    Integer slice = this.imageDisplay.getSliceIndex();
    if (slice != null) {
      // there is a slice selected
      if (flag)               // the state changed
        this.showStatus("slice " + (slice + 1) + " selected");
      // Particle analysis is only possible with a slice selected.
      if (this.particleAnalyser != null) {
        this.particleAnalyser.analysisButton.setEnabled(true);
      }
      if (this.infoPanel.isVisible() &&
              this.infoPanel instanceof SliceInfoPanel) { // the info panel is currently being displayed
        ((SliceInfoPanel) this.infoPanel).setSliceInfo(slice,
                this.imageDisplay.getSliceInfo());
      }
      this.refreshOverlay();
    } else { // no slice is selected
      this.showStatus("no slice selected");
      if (this.particleAnalyser != null) {
        this.particleAnalyser.analysisButton.setEnabled(false);
      }
      if (this.infoPanel.isVisible() &&
              this.infoPanel instanceof SliceInfoPanel) { // the info panel is currently being displayed
        ((SliceInfoPanel) this.infoPanel).setSliceInfo(0, null);
      }
    }

    if (this.mainFrame != null) {
      this.mainFrame.updateMenus(this.imageDisplay, Jim.getRois());
    }
  } // updateSliceDisplay()

  /**
   * Re-draw all the menus, e.g. in case the ROI or image lists have changed.
   */
  void refreshMenus() {
    if (this.mainFrame != null)
      this.mainFrame.updateMenus(this.imageDisplay, Jim.getRois());
  }

  @Override
  public void readyCursors() {
    Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    // The default cursor is used when idle, the cross-hair during an interaction, and the wait
    // cursor while a cancel is pending. The ROI toolkit gets the same cursor as this frame.
    if (this.isInteractionActive()) {
      if (this.isCancelPending())
        cursor = MainDisplayFrame.busyCursor;
      else
        cursor = Jim.crossHairCursor;
    }

    this.setCursor(cursor);
    if (this.mainFrame != null) {
      this.mainFrame.setCursor(cursor);
    }
  } // readyCursors()

  @Override
  public void busyCursors() {
    super.busyCursors();
    if (this.mainFrame != null) {
      this.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
  }


  @Override
  public void startBusy() {
    super.startBusy();

    if (this.mainFrame != null) {
      this.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
  }

  @Override
  public void showWaitCursor() {
    super.showWaitCursor();
    if (this.mainFrame != null) {
      this.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
  }

  /**
   * The Action listener for the menu bar.
   */
  private final static class MenuActionListener implements ActionListener {

    MainDisplayFrame frame;

    /**
     * The class is static, so it holds the frame explicitly rather than through an outer instance.
     */
    public MenuActionListener(MainDisplayFrame frame) {
      this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
      String actionCommand = event.getActionCommand();
      // Commands are matched by exact label text. A renamed menu item must be renamed here too.
      if (actionCommand.compareTo("Screen shot ...") == 0) {
        this.frame.captureScreenShot();
        return;
      }
      if (actionCommand.compareTo("Goto Slice ...") == 0) {
        this.frame.showGotoSlice();
        return;
      }
      if (actionCommand.compareTo(orthoViewsLabel) == 0) {
        this.frame.showOrthoViews();
        return;
      }
      // Unknown commands are only logged to standard error.
      System.err.println(actionCommand + " not implemented");
    } // actionPerformed()

  } // class MenuActionListener


  /**
   * The Action listener for the Analysis menu.
   */
  private final class AnalysisMenuListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent event) {
      String actionCommand = event.getActionCommand();
      // The labels must match the Analysis menu item text exactly. An unmatched command is
      // silently ignored.
      if (actionCommand.compareTo("ROI Analysis") == 0) {
        MainDisplayFrame.this.showROIToolkit();
        return;
      }
      if (actionCommand.compareTo("Brain Finder") == 0) {
        MainDisplayFrame.this.showBrainFinder();
        return;
      }
      if (actionCommand.compareTo("Brain Perfusion") == 0) {
        MainDisplayFrame.this.showPerfusionFrame();
        return;
      }
      if (actionCommand.compareTo("DCE-MRI") == 0) {
        MainDisplayFrame.this.showPerfusionModel();
        return;
      }
      if (actionCommand.compareTo("Particle Analysis") == 0) {
        MainDisplayFrame.this.showParticleAnalysis();
        return;
      }
      if (actionCommand.compareTo("Fuzzy Connections") == 0) {
        MainDisplayFrame.this.showFuzzyConnections();
        return;
      }
      if (actionCommand.compareTo("MS Lesion Finder") == 0) {
        MainDisplayFrame.this.showMSLesionFinder();
        return;
      }
      if (actionCommand.compareTo("Masker") == 0) {
        MainDisplayFrame.this.showMaskFrame();
        return;
      }
      if (actionCommand.compareTo("Image Algebra") == 0) {
        MainDisplayFrame.this.showAlgebraFrame();
        return;
      }
      if (actionCommand.compareTo("Image Least-Squares Fitter") == 0) {
        MainDisplayFrame.this.showFitter();
        return;
      }
      if (actionCommand.compareTo("Image Registration") == 0) {
        MainDisplayFrame.this.showRegister();
        return;
      }
      if (actionCommand.compareTo("Time Series Registration") == 0) {
        MainDisplayFrame.this.showRegistration();
        return;
      }
      if (actionCommand.compareTo("Uniformity Correction") == 0) {
        MainDisplayFrame.this.showUniformity();
        return;
      }
      if (actionCommand.compareTo("Movie") == 0) {
        MainDisplayFrame.this.showMovieViewer();
        return;
      }
      if (actionCommand.compareTo("DTI Analysis") == 0) {
        MainDisplayFrame.this.showDtiWindow();
        return;
      }
      if (actionCommand.compareTo("3-D Viewer") == 0) {
        MainDisplayFrame.this.show3DViewer();
        return;
      }
    } // actionPerformed()

  } // private class AnalysisMenuListener


  /**
   * The Action listener for the Organise menu.
   */
  private final class OrganiseMenuListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent event) {
      String actionCommand = event.getActionCommand();
      // Matched by exact menu text. Unmatched commands do nothing.
      if (actionCommand.compareTo("Slice Extractor") == 0) {
        MainDisplayFrame.this.showSliceExtractor();
        return;
      }
      if (actionCommand.compareTo("Image Concatenator") == 0) {
        MainDisplayFrame.this.showImageConcatenator();
        return;
      }
      if (actionCommand.compareTo(interleaveMenuItemLabel) == 0) {
        MainDisplayFrame.this.showImageInterleaver();
        return;
      }
      if (actionCommand.compareTo("Image Dimensionality Changer") == 0) {
        MainDisplayFrame.this.showDimensionalityChanger();
        return;
      }
      if (actionCommand.compareTo("Image Resampler") == 0) {
        MainDisplayFrame.this.showImageResampler();
        return;
      }
      if (actionCommand.compareTo("Multi-Planar Reconstruction") == 0) {
        MainDisplayFrame.this.showMPRFrame();
        return;
      }

    } // actionPerformed()

  } // class OrganiseMenuListener


  private final class ImageMouseListener implements MouseListener {

    /**
     * Called when the mouse has been clicked on the image.
     *
     * @param event the mouse event.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
      if (MainDisplayFrame.this.imageDisplay != null) {

        // Only clicks that include the left button are handled. Click counts other than 1 and 2
        // are ignored.
        if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0) { // left button
          Integer slice = MainDisplayFrame.this.imageDisplay.getSliceIndex();
          switch (event.getClickCount()) {
            case 1:
              // A single click starts a point only while an ROI is being created, a slice is
              // selected, and the ROI toolkit is visible.
              if (slice != null) {
                if (MainDisplayFrame.this.mainFrame != null) { // the main viewer has a ROI toolkit
                  if (MainDisplayFrame.this.mainFrame.isVisible()) { // the ROI toolkit is being displayed
                    if (MainDisplayFrame.this.creatingROI) {
                      if (slice != null) {
                        try {
                          // If the start point cannot be placed, the click is dropped and the
                          // status is left unchanged.
                          MainDisplayFrame.this.imageDisplay.startRoi(event.getPoint(), slice);
                        } catch (DisplayException e) {
                          return;
                        }
                        if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_DRAG)) {
                          MainDisplayFrame.this.showStatus("click, hold and drag to define the line; Esc to cancel");
                        } // if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_DRAG))
                        else if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_TYPE)) {
                          MainDisplayFrame.this.showStatus("type text - press <Enter> to finish; Esc to cancel");
                          try {
                            // The canvas takes focus so that typed keys reach the text ROI.
                            MainDisplayFrame.this.viewport.getCanvas().requestFocus();
                            MainDisplayFrame.this.showWaitCursor();
                            // A non-null result means the text ROI is complete, so the interaction
                            // is ended at once. On failure the interaction is cancelled as well.
                            if (MainDisplayFrame.this.imageDisplay.createTextRoi(MainDisplayFrame.this,
                                    MainDisplayFrame.this.viewport.getCanvas().getGraphics(),
                                    event.getPoint(),
                                    false,
                                    null) != null) {
                              MainDisplayFrame.this.cancelInteraction();
                              MainDisplayFrame.this.showStatus("text added");
                            }
                          } catch (ROIException e) {
                            MainDisplayFrame.this.cancelInteraction();
                            MainDisplayFrame.this.showStatus("text creation failed: " + e.getMessage());
                          } catch (DisplayException e) {
                            MainDisplayFrame.this.cancelInteraction();
                            MainDisplayFrame.this.showStatus("text creation failed: " + e.getMessage());
                          }
                        } // if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_TYPE))
                        else if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_OUTLINE)) {
                          MainDisplayFrame.this.imageDisplay.createOutlineRoi(MainDisplayFrame.this.roiClass,
                                  MainDisplayFrame.this,
                                  MainDisplayFrame.this.viewport.getCanvas().getGraphics(),
                                  event.getPoint(),
                                  (event.getModifiers() & InputEvent.SHIFT_MASK) != 0,
                                  MainDisplayFrame.this.mainFrame.isPixelSnapOn());
                          MainDisplayFrame.this.showStatus("double click to finish; Esc to cancel");
                        } // if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_OUTLINE))
                        else if (MainDisplayFrame.this.interactionType.equals(InteractionType.ERASE)) {
                          MainDisplayFrame.this.showStatus("press and draw to erase; double click to finish; Esc to cancel");
                        }
                      } // if (slice != null)
                    } // if (MainDisplayFrame.this.creatingROI)
                  } // if (MainDisplayFrame.this.mainFrame.isVisible())
                } // if (MainDisplayFrame.this.mainFrame != null)
              } // if (slice != null)
              break; // from case 1

            case 2: // a double left button click, so finish off edit or drawing
              // A double click during creation finishes the ROI. For other interaction types it
              // just ends them.
              if (MainDisplayFrame.this.creatingROI) {
                try {   // so we are in the process of creating or editing an ROI - finish it off
                  if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_OUTLINE)) {
                    // The ROI statistics are recomputed when the outline is finished.
                    boolean recompute = true;
                    try {
                      MainDisplayFrame.this.busyCursors();
                      MainDisplayFrame.this.showStatus("computing ROI statistics ...");
                      MainDisplayFrame.this.imageDisplay.finishOutlineRoi(MainDisplayFrame.this.roiClass,
                              MainDisplayFrame.this,
                              MainDisplayFrame.this.viewport.getCanvas().getGraphics(),
                              event.getPoint(),
                              (event.getModifiers() & InputEvent.SHIFT_MASK) != 0,
                              MainDisplayFrame.this.mainFrame.isPixelSnapOn(),
                              recompute);
                      MainDisplayFrame.this.showStatus("ROI added; drag handles to reshape; shift-drag to rotate");
                    } catch (ROIException e) {
                      MainDisplayFrame.this.showError(e.getMessage());
                      MainDisplayFrame.this.showStatus(e.getMessage());
                      // After any failure only the dirty region is repainted, and the ROI is not
                      // reported as added.
                      Rectangle dirtyRect = MainDisplayFrame.this.imageDisplay.getDirtyRegion();
                      if (dirtyRect != null)
                        MainDisplayFrame.this.viewport.getCanvas().repaint(dirtyRect);
                    } catch (DisplayException e) {
                      MainDisplayFrame.this.showStatus("definition of ROI cancelled");
                      Rectangle dirtyRect = MainDisplayFrame.this.imageDisplay.getDirtyRegion();
                      if (dirtyRect != null)
                        MainDisplayFrame.this.viewport.getCanvas().repaint(dirtyRect);
                    } catch (CancelledException e) {
                      MainDisplayFrame.this.showStatus("definition of ROI cancelled");
                      Rectangle dirtyRect = MainDisplayFrame.this.imageDisplay.getDirtyRegion();
                      if (dirtyRect != null)
                        MainDisplayFrame.this.viewport.getCanvas().repaint(dirtyRect);
                    } finally {
                      // Cursors are restored whatever the outcome.
                      MainDisplayFrame.this.readyCursors();
                    }
                  } else if (MainDisplayFrame.this.interactionType.equals(InteractionType.ERASE)) {
                    MainDisplayFrame.this.showStatus("erase finished");
                  }
                } finally {
                  // This is in a finally block, so the interaction always ends on a double click,
                  // even if finishing throws.
                  MainDisplayFrame.this.setInteractionActive(false);
                }
              } // if (MainDisplayFrame.this.creatingROI)
              else { // it wasn't an ROI under construction - now we try some editing
                // A double click with no interaction under way can reopen a single selected
                // IrregularROI (not a CurvedLineROI) for editing. This needs the toolkit visible,
                // the frame not busy, and the click on a VertexHandle.
                if (MainDisplayFrame.this.mainFrame != null) { // the main viewer has a ROI toolkit
                  if (MainDisplayFrame.this.mainFrame.isVisible()) { // the ROI toolkit is being displayed
                    List roiList = MainDisplayFrame.this.imageDisplay.getSelectedROIs();
                    if (roiList != null) {
                      if (roiList.size() == 1) { // a single ROI selected
                        if (roiList.get(0) instanceof IrregularROI) { // and that ROI is an IrregularROI
                          IrregularROI roi = (IrregularROI) roiList.get(0);
                          if (!(roi instanceof CurvedLineROI)) { // not for CurvedLineROIs

                            if (!MainDisplayFrame.this.isBusy()) { // not busy
                              // check whether the mouse position is on an existing VertexHandle
                              Handle handle = MainDisplayFrame.this.imageDisplay.getHandleAt(event.getPoint());
                              if (handle != null) // the button clicked is over a handle
                              {
                                if (handle instanceof VertexHandle) { // we're a VertexHandle and we're on a handle
                                  VertexHandle vertexHandle = (VertexHandle) handle;
                                  try {
                                    MainDisplayFrame.this.busyCursors();
                                    // The selection is cleared before the vertex edit starts.
                                    MainDisplayFrame.this.imageDisplay.clearSelection();
                                    if (MainDisplayFrame.this.imageDisplay.beginVertexEdit(roi,
                                            vertexHandle,
                                            MainDisplayFrame.this)) // yes it's ok to edit this handle
                                    {
                                      /** warn the ROI slice class that we have a currentROI for this slice */
                                      MainDisplayFrame.this.imageDisplay.roiSlices[slice].setRoi(roi);
                                      // This turns the interaction on as a CLICK_OUTLINE on an
                                      // IrregularROI, so later single and double clicks add points
                                      // and finish it like a new outline.
                                      MainDisplayFrame.this.setInteractionActive(true);  // we are ready to add a point to the ROI, or finish it
                                      MainDisplayFrame.this.interactionType = InteractionType.CLICK_OUTLINE;
                                      MainDisplayFrame.this.roiClass = IrregularROI.class;
                                      MainDisplayFrame.this.showStatus("Irregular ROI opened; click to trace points; double click to finish; Esc to cancel");
                                      // Returning skips the selection handling below. The finally
                                      // block still runs readyCursors(), which shows the
                                      // cross-hair because an interaction is now active.
                                      return;
                                    }
                                  } finally {
                                    MainDisplayFrame.this.readyCursors();
                                  }
                                } // it's an VertexHandle
                              } // if(handle != null)
                            } // if (!MainDisplayFrame.this.isBusy())
                          } // can't edit the CurvedLineROI
                        } // ROI is an IrregularROI
                      } // if (roiList.size() = 1)
                    } // if (roiList != null)
                  } // if (MainDisplayFrame.this.mainFrame.isVisible())

                  // When no vertex edit began, edit mode is synchronised and dependent windows
                  // drop their ROI, as when changing slice.
                  if (MainDisplayFrame.this.mainFrame.isVisible()) { // the ROI toolkit is being displayed
                    if (MainDisplayFrame.this.imageDisplay.updateEditMode(false, MainDisplayFrame.this.mainFrame.isEditMode())) {
                      MainDisplayFrame.this.imageDisplay.clearSelection();
                    }
                    MainDisplayFrame.this.updateROIStats();
                    MainDisplayFrame.this.updateIntensityProfile();
                    MainDisplayFrame.this.updateROIDisplay();
                    if (MainDisplayFrame.this.fitterFrame != null) {
                      MainDisplayFrame.this.fitterFrame.setRoi((ROI) null);
                    }
                    if (MainDisplayFrame.this.perfusionPanel != null) {
                      MainDisplayFrame.this.perfusionPanel.showResponse((ROI) null);
                    }
                    if (MainDisplayFrame.this.perfusionResults != null) {
                      MainDisplayFrame.this.perfusionResults.showResponse((ROI) null);
                    }
                    if (MainDisplayFrame.this.registerPanel != null) {
                      MainDisplayFrame.this.registerPanel.showResponse((ROI) null);
                    }
                  } // if (MainDisplayFrame.this.mainFrame.isVisible())
                } // if (MainDisplayFrame.this.mainFrame != null)
                    // finally we pass the double click on to the image display, so it can handle selection of ROIs
                boolean multipleSelection = event.isShiftDown();
                // Shift-double-click adds to the selection instead of replacing it. The slice
                // display is then refreshed so status and menus follow the new selection.
                MainDisplayFrame.this.imageDisplay.handleMousePress(event.getPoint(),
                        MainDisplayFrame.this.viewport.getCanvas(),
                        multipleSelection);
                MainDisplayFrame.this.updateSliceDisplay();
              } // else
              break; // from 'case 2'

          } // switch(event.getClickCount())
        } // if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0) // if left button
      } // if (MainDisplayFrame.this.imageDisplay != null)
    } // mouseClicked(MouseEvent)


    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

  } // class ImageMouseListener

} // class MainDisplayFrame
