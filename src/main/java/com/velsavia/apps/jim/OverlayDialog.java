package com.velsavia.apps.jim;

import com.velsavia.io.UnsetFileException;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.ImageSelectionPanel;
import com.velsavia.multisliceimage.InvalidColourMappingException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.util.AlphaPanel;
import com.velsavia.util.Beep;
import com.velsavia.util.CanLoadImage;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ChangeableContrast;
import com.velsavia.util.ColourMapActionListener;
import com.velsavia.util.ColourScalesMenu;
import com.velsavia.util.ContrastAdjusterPanel;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageLoaderWorker;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A dialog frame for controlling the over-laid image in a {@link BaseViewerFrame} image viewer.
 */
class OverlayDialog extends JDialog
        implements ChangeableContrast, CanLoadImage {
  /**
   * The complex mode for the overlay image.
   */
  final static ComplexMode complexMode = ComplexMode.MAGNITUDE; // for the ImageSlices and Histogram

  private final BaseViewerFrame parent;    // the parent viewer

  // GUI stuff
  private final ImageSelectionPanel fileSelector = new ImageSelectionPanel(true);
  private final JTextField statusField = new JTextField();
  private final ColourScalesMenu colourScalesMenu;
  private final AlphaPanel alphaPanel;
  private final JCheckBox overlayCheckBox = new JCheckBox("Overlay on", true);
  private final JCheckBox transparentCheckBox = new JCheckBox("Transparent background");
  final ContrastAdjusterPanel contrastPanel;

  // the overlay image slices
  private Object pixels; // all the image pixel data
  private int nDim; // number of dimensions in the image
  private int nCols, nRows, nSlices; // the image size
  private float pixelXSize, pixelYSize; // the pixel sizes
  private PixelDataType pixelDataType; // the original pixel data type
  private ImageSlice[] overlaySlices; // the image slices

  // calculated histogram data
  private Histogram histogram; // histogram of image data
  private double autoMin; // the 1st percentile intensity on the histogram
  private double autoMax; // the 99th percentile intensity on the histogram

  // other instance variables
  private ImageLoaderWorker imageLoader = null;
  private boolean inverted = false; // are the colours inverted?
  private double minContrast; // minimum contrast level
  private double maxContrast; // maximum contrast level

  /**
   * Create an overlay dialog associated with the given parent image window.
   *
   * @param parent the parent viewer
   */
  public OverlayDialog(BaseViewerFrame parent) {
    // The viewer name in the title tells apart overlay dialogs that belong to different viewers.
    super(parent, "Overlay Image (" + parent.getViewerName() + ")");
    this.parent = parent;

    // create the content pane
    Container contentPane = this.getContentPane();
    contentPane.setLayout(new GridBagLayout());

    // create the menu bar
    JMenu viewMenu = new JMenu("View");
    // The colour map menu reports choices through a listener bound to this dialog, which
    // implements ChangeableContrast.
    ColourMapActionListener cmal = new ColourMapActionListener(this);
    this.colourScalesMenu = new ColourScalesMenu(cmal);
    viewMenu.setMnemonic(KeyEvent.VK_V);
    viewMenu.add(this.colourScalesMenu);
    JMenuBar menubar = new JMenuBar();
    menubar.add(viewMenu);
    this.setJMenuBar(menubar);

    this.fileSelector.setBorder(new TitledBorder("Overlay image"));
    this.fileSelector.setEditable(false);
    // Loading starts only when the selector commits a file change, and OverlayFileChangeListener
    // handles that.
    this.fileSelector.addFileChangeCommitListener(new OverlayFileChangeListener());

    this.alphaPanel = new AlphaPanel();
    // Opacity is baked into each ImageSlice window by setWindow, so an alpha change has to
    // re-window every slice.
    this.alphaPanel.addAlphaChangeListener(new AlphaPanel.AlphaChangeListener() {
      @Override
      public void alphaChanged(final ChangeEvent e) {
        applyContrast();
      }
    });
    this.overlayCheckBox.setToolTipText(("<html>Select to make the overlay" +
            " visible,<br>deselect to turn the overlay off"));
    // Turning the overlay off keeps the slices and re-windows them with an alpha of 0, taken from
    // getAlpha.
    this.overlayCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        applyContrast();
      }
    });
    this.transparentCheckBox.setToolTipText("<html>" +
            "Select to make the overlay image background completely transparent," +
            "<br>regardless of the opacity setting");
    // The transparent flag is another setWindow argument, so toggling it also re-windows every
    // slice.
    this.transparentCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        applyContrast();
      }
    });

    // The panel drives this dialog through the ChangeableContrast interface it is given.
    this.contrastPanel = new ContrastAdjusterPanel(this);

    JButton doneButton = new javax.swing.JButton("Done");
    doneButton.setToolTipText("Finish with overlay image");
    doneButton.setMargin(new Insets(0, 0, 0, 0));
    doneButton.addActionListener(new DoneButtonListener());

    // create the status panel
    JPanel statusPanel = new JPanel();
    statusPanel.setLayout(new GridBagLayout());
    this.statusField.setEditable(false);
    this.statusField.setBackground(java.awt.Color.white);
    // Even an empty message keeps the "Overlay: " prefix in the field.
    this.showStatus("");

    // create the checkbox panel
    JPanel checkboxPanel = new JPanel();
    checkboxPanel.setLayout(new GridBagLayout());

    // layout the contents of the checkbox panel
    GridBagConstrainer.constrain(checkboxPanel,
            this.overlayCheckBox,
            0, 0,
            1, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
            1.0, 0.0,
            0, 0, 0, 0);
    GridBagConstrainer.constrain(checkboxPanel,
            this.transparentCheckBox,
            1, 0,
            1, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
            1.0, 0.0,
            0, 0, 0, 0);

    // layout the status panel
    GridBagConstrainer.constrain(statusPanel,
            this.statusField,
            0, 0,
            1, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
            1.0, 0.0,
            0, 0, 0, 0);
    GridBagConstrainer.constrain(statusPanel,
            doneButton,
            GridBagConstraints.RELATIVE, 0,
            1, 1,
            GridBagConstraints.NONE, GridBagConstraints.EAST,
            0.0, 0.0,
            0, 0, 0, 0);

    // layout the main dialog contents
    GridBagConstrainer.constrain(contentPane, this.fileSelector,
            0, 0, 2, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
            1.0, 0.0,
            0, 0, 0, 0);
    GridBagConstrainer.constrain(contentPane, checkboxPanel,
            0, 1, 2, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
            1.0, 0.0,
            0, 0, 0, 0);
    GridBagConstrainer.constrain(contentPane, this.alphaPanel,
            0, 2, 1, 1,
            GridBagConstraints.BOTH, GridBagConstraints.WEST,
            1.0, 1.0,
            0, 0, 0, 0);
    GridBagConstrainer.constrain(contentPane, this.contrastPanel,
            1, 2, 1, 1,
            GridBagConstraints.BOTH, GridBagConstraints.WEST,
            1.0, 1.0,
            0, 0, 0, 0);
    GridBagConstrainer.constrain(contentPane, statusPanel,
            0, GridBagConstraints.RELATIVE, 2, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.SOUTHWEST,
            1.0, 0.0,
            0, 0, 0, 0);
    this.pack();
    // This runs after pack, so the dialog already has its final size when it is placed.
    this.setLocation(5, 5); // put us towards the top left of the screen

    // add the action listeners for contrast
    this.contrastPanel.expandContrastRangeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Makes the current window the full span of both sliders, so a window of 100..400 becomes
        // the whole slider travel.
        if (isImageLoaded()) {
          double someMinContrast = contrastPanel.contrastMinAdj.getValue();
          double someMaxContrast = contrastPanel.contrastMaxAdj.getValue();
          // Equal or reversed values are refused, because they would give a slider range of zero
          // or negative width.
          if (someMinContrast >= someMaxContrast) {
            showError(new String[]{"cannot expand this contrast range.",
                    "Minimum value must be less than than maximum value"});
          } else {
            contrastPanel.contrastMinAdj.reset(someMinContrast, someMaxContrast, someMinContrast, pixelDataType);
            contrastPanel.contrastMaxAdj.reset(someMinContrast, someMaxContrast, someMaxContrast, pixelDataType);
          }
        }
      }
    });
    this.contrastPanel.resetContrastRangeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Restores the slider span to the window last computed by autoContrast and keeps the
        // current slider values.
        if (isImageLoaded()) {
          double someMinContrast = contrastPanel.contrastMinAdj.getValue();
          double someMaxContrast = contrastPanel.contrastMaxAdj.getValue();
          contrastPanel.contrastMinAdj.reset(minContrast, maxContrast, someMinContrast, pixelDataType);
          contrastPanel.contrastMaxAdj.reset(minContrast, maxContrast, someMaxContrast, pixelDataType);
        }
      }
    });

  } // end of constructor

  /**
   * Unloads (frees) the loaded image, if any.
   *
   * @return true on success, false on failure.
   */
  @Override
  public boolean unloadImage() {
    try {
      this.busyCursors();
      // Only the slices are dropped; pixels and histogram stay. With null slices, isImageLoaded
      // returns false and getOverlaySlice refuses.
      this.overlaySlices = null;
      // The repaint makes the parent stop drawing the old overlay.
      this.refreshParent(); // so that we can remove any overlay image
      return true;
    } finally {
      this.readyCursors();
    }
  }

  /**
   * Loads an overlay image.
   *
   * @param image  the overlay image to load.
   * @param worker the worker to report progress to, or null.
   * @throws CancelledException if by request of the user.
   */
  @Override
  public void loadLoadableImage(LoadableImage image, ImageLoaderWorker worker)
          throws CancelledException {
    try {
      // With a null image nothing is loaded, but the finally block still refreshes the parent.
      if (image != null) {
        this.busyCursors();
        this.pixelDataType = image.getPixelDataType();
        ColourMapping nativeColourMapping = null;
        try {
          // A bad native mapping is tolerated, and the menu then receives null.
          nativeColourMapping = image.getNativeColourMapping();
        } catch (InvalidColourMappingException e) { // ignore
        }
        this.colourScalesMenu.setNativeColourMapping(nativeColourMapping);

        // store the image parameters
        this.nDim = image.getNDim();
        this.nCols = image.getNCols();
        this.nRows = image.getNRows();
        this.nSlices = image.getTotalNSlices();
        try {
          // A missing pixel size defaults to 1.0, so the size comparison in getOverlaySlice still
          // has a value to use.
          this.pixelXSize = image.getPixelXSize();
        } catch (ParameterNotSetException e) {
          this.pixelXSize = 1.0f;
        }
        try {
          this.pixelYSize = image.getPixelYSize();
        } catch (ParameterNotSetException e) {
          this.pixelYSize = 1.0f;
        }
        // One buffer holds every slice back to back, and slice s starts at nCols*nRows*s. For a
        // 256x256 image, slice 2 starts at 131072.
        this.overlaySlices = new ImageSlice[this.nSlices];
        this.pixels = this.pixelDataType.getPixels(null,
                this.nCols * this.nRows * this.nSlices);

        int slice = 0;
        try {
          for (; slice < this.nSlices; slice++) {
            // The worker is told of progress before each slice is read.
            if (worker != null)
              worker.setSlice(slice);
            // The image's lock is held during the read, so other code that locks the same image
            // does not read it at the same time.
            synchronized (image) {
              // Each ImageSlice built below is a view into the shared buffer at this same offset.
              this.pixelDataType.copyPixels(image.getSlice(slice),
                      this.pixels,
                      this.nCols * this.nRows * slice);
            }

            // create ImageSlice
            this.overlaySlices[slice] =
                    ImageSlice.create(this.pixels,
                            this.pixelDataType,
                            this.colourScalesMenu.getSelectedColourMapping(),
                            this.nCols, this.nRows,
                            this.nCols * this.nRows * slice,
                            true,
                            OverlayDialog.complexMode);
          }
          // The histogram covers all slices together, so one window suits the whole volume.
          this.histogram = new Histogram(this.pixels,
                  this.pixelDataType,
                  OverlayDialog.complexMode);
          // The 1st and 99th percentiles keep a few extreme pixels from stretching the automatic
          // window.
          this.autoMin = this.histogram.getCumulativeIntensity(0.01f,
                  false);
          this.autoMax = this.histogram.getCumulativeIntensity(0.99f,
                  false);
          this.showStatus("loaded a " + this.nCols + "x" + this.nRows +
                  "x" + this.nSlices + " image");
        } catch (InvalidImageException e) {
          // Nulling the slices marks the image as not loaded. The return skips autoContrast, but
          // the outer finally still refreshes the parent.
          this.overlaySlices = null;
          this.showStatus(e.getMessage());
          this.showError(e.getMessage());
          return;
        } catch (OutOfMemoryError e) {
          // An out-of-memory failure is handled the same way, so a part-built slice array is never
          // left behind.
          this.overlaySlices = null;
          this.showStatus("not enough memory to load this image");
          this.showError("out of memory");
          return;
        } finally {
          this.readyCursors();
        }

        // autoContrast needs the histogram and pixel type from this load, so it must follow the
        // slice loop.
        this.autoContrast(); // should set contrast according to the pixel data type

        // set colour map menu enabling, according to pixel type
        if (this.pixelDataType.isColourType()) {
          this.colourScalesMenu.setEnabled(false);
        } else {
          // Applies the selected mapping, with the new window, to every freshly built slice.
          this.setColourMapping(this.colourScalesMenu.getSelectedColourMapping());
          this.colourScalesMenu.setEnabled(true);
        }

        // test if the new overlay image's dimensions are the same
        // as the main image
        if (this.parent.isImageLoaded()) {
          // A size mismatch is only reported here and the load is kept; getOverlaySlice later
          // refuses the mismatched sizes.
          if (this.nCols != this.parent.loadedImage.getNCols()) {
            this.showStatus("number of columns (" + this.nCols + ") in overlay image does not match main image (" + this.parent.loadedImage.getNCols() + ")");
          } else if (this.nRows != this.parent.loadedImage.getNRows()) {
            this.showStatus("number of rows (" + this.nRows + ") in overlay image does not match main image (" + this.parent.loadedImage.getNRows() + ")");
          } else if (this.nSlices != this.parent.loadedImage.getTotalNSlices()) {
            this.showStatus("number of slices (" + this.nSlices + ") in overlay image does not match main image (" + this.parent.loadedImage.getTotalNSlices() + ")");
          }
        }
      }
    } catch (InvalidImageException e) {
      this.showStatus(e.getMessage());
    } finally {
      // This runs on every path, including the early returns after load failures.
      this.refreshParent();
      this.readyCursors();
    }
  }

  @Override
  public void doPostLoad() {

  }

  @Override
  public ColourScalesMenu getColourScalesMenu() {
    return this.colourScalesMenu;
  }

  /**
   * Gets an ImageSlice of the overlay image.
   *
   * @param nCols            number of columns in the required ImageSlice.
   * @param nRows            number of rows in the required ImageSlice.
   * @param totalNSlices     the total number of slices in the main image.
   * @param requiredPixelXSize the pixel X size of the required ImageSlice.
   * @param requiredPixelYSize the pixel Y size of the required ImageSlice.
   * @param index            the index of the slice in the overlaid image.
   * @return the required ImageSlice.
   * @throws InvalidImageException if there is no over-laid image or if
   *                               the over-laid image does not have the required specifications.
   */
  ImageSlice getOverlaySlice(int nCols,
                             int nRows,
                             int totalNSlices,
                             float requiredPixelXSize,
                             float requiredPixelYSize,
                             int index)
          throws InvalidImageException {
    // Columns, rows and total slice count must match the main image exactly. A different pixel
    // size only produces a warning.
    if (this.overlaySlices == null) {
      this.showStatus("no overlay image loaded");
      throw new InvalidImageException("no overlay image loaded");
    } else if (this.nCols != nCols ||
            this.nRows != nRows ||
            this.nSlices != totalNSlices) {
      this.showStatus("incompatible overlay image");
      throw new InvalidImageException("incompatible image dimensions for overlay image");
    } else {
      if ((this.pixelXSize != requiredPixelXSize) ||
              (this.pixelYSize != requiredPixelYSize))
        this.showStatus("WARNING: pixel sizes are incompatible");
      else
        this.showStatus("");
      // index must lie in 0..nSlices-1.
      return this.overlaySlices[index];
    }
  }

  /**
   * Gets the number of dimensions in the image.
   *
   * @return the number of dimensions.
   */
  int getNDim() {
    return this.nDim;
  }

  /**
   * Gets the image number of columns.
   */
  int getNCols() {
    return this.nCols;
  }

  /**
   * Gets the image number of rows.
   */
  int getNRows() {
    return this.nRows;
  }

  /**
   * Gets the number of slices in the image.
   */
  int getNSlices() {
    return this.nSlices;
  }

  /**
   * Gets the pixel X size.
   */
  float getPixelXSize() {
    return this.pixelXSize;
  }

  /**
   * Gets the pixel Y size.
   */
  float getPixelYSize() {
    return this.pixelYSize;
  }

  /**
   * Gets the image {@link PixelDataType}.
   */
  PixelDataType getPixelDataType() {
    return this.pixelDataType;
  }

  /**
   * Gets the pixels for the whole image.
   */
  Object getPixels() {
    return this.pixels;
  }

  /**
   * Get the currently selected colour mapping.
   */
  ColourMapping getSelectedColourMapping() {
    return this.colourScalesMenu.getSelectedColourMapping();
  }

  /**
   * Is the image colours inverted?
   */
  boolean isInverted() {
    return this.inverted;
  }

  /**
   * Gets the opacity of the over-laid image.
   *
   * @return the opacity from the alpha panel, or 0.0 if the overlay is switched off.
   */
  float getAlpha() {
    float alpha;
    // A hidden overlay is drawn with zero opacity rather than being discarded.
    if (this.isOverlayVisible())
      alpha = this.alphaPanel.getAlpha();
    else
      alpha = 0.0f;
    return alpha;
  }

  /**
   * Is the "overlay on" check box selected?
   *
   * @return true if the "Overlay on" check box is selected, false otherwise.
   */
  boolean isOverlayVisible() {
    return this.overlayCheckBox.isSelected();
  }

  /**
   * Is the "transparent background" check box selected?
   *
   * @return true if the "Transparent background" check box is selected, false otherwise.
   */
  boolean isTransparentBackground() {
    return this.transparentCheckBox.isSelected();
  }

  /**
   * Shows or hides the overlay dialog.
   */
  @Override
  public void setVisible(boolean visible) {
    // The parent is told only on hiding, and both notifications come before the dialog is hidden.
    if (!visible) {
      // let the parent viewer know that the overlay is being hidden
      this.parent.overlayDialogClosed();
      this.parent.overlayVisibilityChanged();
    }
    super.setVisible(visible);
  }

  /**
   * Displays a status message.
   */
  @Override
  public void showStatus(String message) {
    // A null message is shown the same way as an empty one.
    if (message != null)
      this.statusField.setText("Overlay: " + message);
    else
      this.statusField.setText("Overlay: ");
  }

  /**
   * Displays an error message.
   *
   * @param message the error message to display.
   */
  @Override
  public void showError(String message) {
    Beep.boop();
    JOptionPane.showMessageDialog(this,
            "Error: " + message + ".",
            "Error!",
            JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Displays an array of error messages.
   *
   * @param messages the error messages to display.
   */
  @Override
  public void showError(String[] messages) {
    Beep.boop();
    // This edits the caller's array in place. With a one-element array, that element gets both the
    // prefix and the full stop.
    messages[0] = "Error: " + messages[0];
    messages[messages.length - 1] = messages[messages.length - 1] + ".";
    JOptionPane.showMessageDialog(this,
            messages,
            "Error!",
            JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Gets the component that owns this dialog.
   *
   * @return the component that owns this dialog.
   */
  @Override
  public Component getParentComponent() {
    // Returns this dialog itself, not the parent viewer.
    return this;
  }

  /**
   * Sets the image window and all applicable images from the values of the min and max contrast sliders.
   */
  @Override
  public void setContrastFromSliders() {
    if (this.overlaySlices != null) {
      this.busyCursors();
      try {
        double minContrast = this.contrastPanel.contrastMinAdj.getValue();
        double maxContrast = this.contrastPanel.contrastMaxAdj.getValue();
        for (int slice = 0; slice < this.nSlices; slice++) {
          // Every slice gets the same window, alpha and transparency, so they look alike when
          // paging through slices.
          this.overlaySlices[slice].setWindow(minContrast,
                  maxContrast,
                  this.inverted,
                  this.getAlpha(),
                  this.transparentCheckBox.isSelected());
        }

        this.refreshParent();
      } finally {
        this.readyCursors();
      }
    } else {
      this.showStatus("no overlay image loaded");
    }
  }

  /**
   * Sets the colour mapping for the overlay.
   *
   * @param colourMap the colour mapping to apply.
   */
  @Override
  public void setColourMapping(ColourMapping colourMap) {
    if (this.overlaySlices != null) {
      this.busyCursors();
      try {
        for (int slice = 0; slice < this.nSlices; slice++) {
          this.overlaySlices[slice].setColourMapping(colourMap);
          // The current window, alpha and transparency are reapplied along with the new mapping.
          this.overlaySlices[slice].setWindow(this.contrastPanel.contrastMinAdj.getValue(),
                  this.contrastPanel.contrastMaxAdj.getValue(),
                  this.inverted,
                  this.getAlpha(),
                  this.transparentCheckBox.isSelected());
        }

        this.refreshParent();
      } finally {
        this.readyCursors();
      }
    } else {
      this.showStatus("no overlay image loaded");
    }
  }

  /**
   * Sets the contrast to automatically found values.
   */
  @Override
  public void autoContrast() {
    if (this.pixelDataType.isComplex() && (complexMode == ComplexMode.PHASE)) {
      // Phase values lie in -pi..pi, so that is the fixed window.
      this.minContrast = -Math.PI;
      this.maxContrast = Math.PI;
    } else if (this.pixelDataType == PixelDataType.RGB_INTERLACED ||
            this.pixelDataType == PixelDataType.RGB_BY_PLANE ||
            this.pixelDataType == PixelDataType.COLOURPACKED) { // on RGB, use fixed contrast
      // RGB channels use a fixed 0..255 window instead of the histogram.
      this.minContrast = 0.0;
      this.maxContrast = 255.0;
    } else {
      this.minContrast = this.autoMin;
      this.maxContrast = this.autoMax;
      // For a flat histogram where both percentiles are 0 and the maximum is 5, the window becomes
      // 0..1. If the value is already the histogram maximum, the window stays zero-width.
      if (this.maxContrast == this.minContrast) { // increment max by 1 to give some contrast.
        if (this.maxContrast < this.histogram.getHistoMax()) this.maxContrast += 1.0;
      }
    }

    // The slider span is the full histogram range, and the slider values are the computed window.
    this.contrastPanel.contrastMinAdj.reset(this.histogram.getHistoMin(),
            this.histogram.getHistoMax(),
            this.minContrast,
            this.pixelDataType);
    this.contrastPanel.contrastMaxAdj.reset(this.histogram.getHistoMin(),
            this.histogram.getHistoMax(),
            this.maxContrast,
            this.pixelDataType);
    this.contrastPanel.setAdjustable(true);
    // The auto button stays disabled until the user changes the contrast again.
    this.contrastPanel.autoContrastButton.setEnabled(false);
  }

  /**
   * Sets whether the image colour should be inverted or not.
   *
   * @param invertColourMap true for an inverted colour map.
   */
  @Override
  public void setInvertedColourMapping(boolean invertColourMap) {
  }

  /**
   * Applies the contrast settings on the contrast panel, the invertedColours boolean,
   * and the alpha panel alpha set point.
   */
  void applyContrast() {
    if (this.overlaySlices != null) {
      this.busyCursors();
      try {
        for (int slice = 0; slice < this.nSlices; slice++) {
          this.overlaySlices[slice].setWindow(this.contrastPanel.contrastMinAdj.getValue(),
                  this.contrastPanel.contrastMaxAdj.getValue(),
                  this.inverted,
                  this.getAlpha(),
                  this.transparentCheckBox.isSelected());
        }
        this.refreshParent();
      } finally {
        this.readyCursors();
      }
    } else {
      this.showStatus("no overlay image loaded");
    }
  }

  /**
   * Refreshes the parent image panel.
   */
  private void refreshParent() {
    // The parent's main panel is always repainted, whatever kind of viewer it is.
    this.parent.displayArea.getImagePanel().repaint();

    // a MainDisplayFrame has further views to refresh
    if (this.parent instanceof MainDisplayFrame) {
      MainDisplayFrame mainDisplayFrame = (MainDisplayFrame) this.parent;
      mainDisplayFrame.refreshAllViews();
      MPRFrame mprFrame = mainDisplayFrame.mprFrame;
      // colourMapPanel may be null, and the extra refresh and mapping update happen only when it
      // is present.
      if (mprFrame != null) {
        mprFrame.refreshPlanes();
        mainDisplayFrame.updateColourMapping();
      }
    }
  }

  /**
   * Does nothing for the overlay dialog.
   */
  @Override
  public void showColourBar() {
    // do nothing
  }

  /**
   * Is the image loaded?
   */
  @Override
  public synchronized boolean isImageLoaded() {
    // Slices are filled in order, so a null last entry means a load failed or is unfinished.
    return !(this.overlaySlices == null ||
            this.overlaySlices[this.nSlices - 1] == null);
  }

  /**
   * Make all cursors ready for whatever might be in the underlying components.
   */
  @Override
  public void readyCursors() {
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Make all cursors busy for whatever might be in the underlying components.
   */
  @Override
  public void busyCursors() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  // -------------------------------- INNER CLASSES -------------------------------------

  /**
   * Listens for changes to the file.
   */
  private final class OverlayFileChangeListener
          implements ChangeListener {

    /**
     * Listens for changes to the file.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
      try {
        // Blocks until any earlier load finishes, so two loads never write the image fields at
        // once.
        if (OverlayDialog.this.imageLoader != null &&
                !OverlayDialog.this.imageLoader.isDone()) {
          try {
            OverlayDialog.this.imageLoader.get();
          } catch (InterruptedException ex) {
            OverlayDialog.this.showStatus("interrupted");
          } catch (java.util.concurrent.CancellationException ex) {
            OverlayDialog.this.showStatus("cancelled");
          } catch (java.util.concurrent.ExecutionException ex) {
            OverlayDialog.this.showError(ex.getMessage());
          }
        }
        // getFile throws when no file is set; that only sets the status.
        OverlayDialog.this.imageLoader = new ImageLoaderWorker(OverlayDialog.this,
                OverlayDialog.this.fileSelector.getFile());
        OverlayDialog.this.imageLoader.execute();
      } catch (UnsetFileException ex) {
        OverlayDialog.this.showStatus(ex.getMessage());
      } catch (CancelledException ex) {
        OverlayDialog.this.showStatus("image load cancelled");
      }
    }
  } // end of OverlayFileChangeListener inner class

  /**
   * Reports whether the image loader is busy loading.
   *
   * @return true if the image loader is busy, false if it is not busy with loading.
   */
  @Override
  public boolean isLoadInProgress() {
    if (this.imageLoader != null && !this.imageLoader.isDone()) {
      return true;
    } else {
      // A finished worker reference is dropped here, so a later check starts from null.
      this.imageLoader = null;
      return false;
    }
  }

  /**
   * Listens for Done button press.
   */
  private final class DoneButtonListener implements ActionListener {

    /**
     * Listens for Done button press.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      // Hiding through setVisible(false) also notifies the parent viewer.
      OverlayDialog.this.setVisible(false);
    }
  } // end of DoneButtonListener inner class

} // end of OverlayDialog class
