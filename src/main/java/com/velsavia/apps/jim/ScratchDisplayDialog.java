package com.velsavia.apps.jim;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.InvalidColourMappingException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.util.CancelledException;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageLoaderWorker;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.WindowGeometry;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A Dialog for displaying a single image in a small window.
 * <p>
 * The image panel has a size defined by defaultGeometry (192x192). Dragging with the left mouse
 * button adjusts the contrast of the image. The contrast can be reset from a popup menu by right-clicking.
 *
 */
class ScratchDisplayDialog extends JDialog {
  /**
   * Default window geometry for a scratch display dialog.
   */
  private final static WindowGeometry defaultGeometry;
  static
  {
    WindowGeometry wg = null;
    try
    {
      // If parsing fails the field stays null, and that null is passed on to every panel.
      wg = new WindowGeometry("192x192");
    }
    catch (InvalidArgumentException e)
    {
      // do nothing
    }
    defaultGeometry = wg;
  }

  /**
   * List of all the open scratch windows.
   */
  private final static List openWindows = new LinkedList();


  private final BaseViewerFrame parent;
  private final ViewableImage imageModel;
  private final ImageDisplayPanel imagePanel;
  private double minValue, maxValue; // the current contrast values

  /**
   * Instantiates a new ScratchDisplayDialog.
   *
   * @param parent     the parent {@link BaseViewerFrame}.
   * @param dispImage  the {@link LoadableImage} to be displayed.
   * @throws InvalidImageException if the image does not contain sensible data, for example, a zero-size dimension.
   * @throws com.velsavia.util.CancelledException if the load is cancelled.
   */
  ScratchDisplayDialog(final BaseViewerFrame parent, final LoadableImage dispImage)
          throws InvalidImageException, CancelledException {
    // The dialog is non-modal, so the parent viewer stays usable while it is open.
    super(parent, "Scratch display", false);
    this.parent = parent;

    // The panel has no viewer, so it draws only the model set below.
    this.imagePanel = new ImageDisplayPanel((BaseViewerFrame)null, defaultGeometry);

    // MONOCHROME2 is used when the image's own mapping cannot be read.
    ColourMapping nativeColourMapping = ColourMapping.MONOCHROME2;
    try {
      nativeColourMapping = dispImage.getNativeColourMapping();
    } catch (InvalidColourMappingException e) {
      // ignore
    }

    this.imageModel = new ViewableImage(dispImage,
            (ImageLoaderWorker) null,
            nativeColourMapping,
            false,
            ComplexMode.MAGNITUDE,
            (BaseViewerFrame) null);
    // The contrast is set before the panel is first shown.
    this.resetContrast();

    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    GridBagConstrainer.constrain(contentPane,
            imagePanel,
            0, 0,
            1, 1,
            GridBagConstraints.BOTH, GridBagConstraints.CENTER,
            1.0, 1.0,
            0, 0, 0, 0);

    this.imagePanel.setViewableImage(imageModel);
    this.imagePanel.addMouseListener(new ScratchMouseListener());
    this.imagePanel.addMouseMotionListener(new ScratchMouseMotionListener());

    this.pack();
    // Placement follows pack, so the window size is known.
    this.placeRandomly();
    // Closing the dialog disposes of it, which takes it off the list of open windows.
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setVisible(true);

    // The dialog is registered only after construction has succeeded and it is shown.
    this.openWindows.add(this);
  } // constructor

  /**
   * Removes this dialog from the list of open scratch windows and disposes of it.
   */
  @Override
  public void dispose() {
    openWindows.remove(this);
    super.dispose();
  }

  private void placeRandomly() {
    Rectangle maxSize = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    // The right edge sits a Gaussian distance in from the screen's right side. With a 1920-wide
    // screen, a 200-wide window and a draw of 1.0, x = 1920-200-240 = 1480.
    Dimension mySize = this.getSize();

    // place the window towards the right, with a Gaussian scatter
    int x = (int) (maxSize.getWidth() -
            mySize.getWidth() -
            Math.abs(maxSize.getWidth() / 8.0 * this.random.nextGaussian()));

    // y is uniform over the height that keeps the whole window on screen.
    int y = (int) (Math.random() * (maxSize.getHeight() - mySize.getHeight()));

    this.setLocation(x, y);
    FrameUtils.makeFullyVisible(this);

  }

  /**
   * Field initializers run before the constructor body, so random is already set when
   * placeRandomly is called.
   */
  private Random random = new Random();

  private void resetContrast() {
    PixelDataType pixelDataType = this.imageModel.getPixelDataType();
    // Colour images use a fixed 0..255 window.
    if (pixelDataType.isColourType()) {
      this.minValue = 0.0;
      this.maxValue = 255.0;
    } else if (pixelDataType == PixelDataType.BINARY) {
      this.minValue = 0.0;
      this.maxValue = 1.0;
    } else {
      // The 1st and 99th percentiles keep outliers from widening the window.
      this.minValue = this.imageModel.getCumulativeIntensity(0.01);
      this.maxValue = this.imageModel.getCumulativeIntensity(0.99);
      // Equal percentiles give a zero-width window, so max is raised by 1 unless it is already the
      // histogram maximum.
      if (this.maxValue == this.minValue) { // increment max by 1 to give some contrast.
        if (this.maxValue < this.imageModel.histogram.getHistoMax())
          this.maxValue += 1.0;
      }
    }
    this.imageModel.setDisplayRange(this.minValue, this.maxValue, false, true);
    this.repaint();
  } // resetContrast

  /**
   * A null value means no contrast drag is in progress.
   */
  private Point dragPoint = null; // the last mouse position during a drag

  class ScratchMouseListener implements MouseListener {

    /**
     * Listens for a mouse button being pressed on the image panel.
     * The left button starts a contrast drag; the right button shows a popup menu to reset the contrast.
     *
     * @param e the MouseEvent causing the call of this method.
     */
    @Override
    public void mousePressed(MouseEvent e) {
      // A left press records where the contrast drag starts.
      if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
        ScratchDisplayDialog.this.dragPoint = e.getPoint();
      } else if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
        // A new popup is built on each right press, and it offers only the contrast reset.
        JPopupMenu pop = new JPopupMenu("Contrast");
        JMenuItem resetContrastItem = new JMenuItem("Reset contrast");
        resetContrastItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            ScratchDisplayDialog.this.resetContrast();
          }
        });
        pop.add(resetContrastItem);
        pop.setInvoker(ScratchDisplayDialog.this.imagePanel);
        pop.show(ScratchDisplayDialog.this.imagePanel, e.getX(), e.getY());
      }
    } // end of scratchPanel mousePressed()

    /**
     * Listens for a mouse button being released in an image.
     * Ends any contrast drag.
     *
     * @param e the MouseEvent causing the call of this method.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
      ScratchDisplayDialog.this.dragPoint = null;
    }

    /**
     * Listens for the mouse entering the window area of a component.
     * <p>
     * This clears any drag point.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
      // Clearing the point stops a drag from jumping when the mouse re-enters the panel.
      ScratchDisplayDialog.this.dragPoint = null;
    }

    /**
     * Listens for the mouse exiting the window area of a component.
     * <p>
     * This clears any drag point.
     *
     * @param e the MouseEvent causing the call of this method.
     */
    @Override
    public void mouseExited(MouseEvent e) {
      // Leaving the panel ends the drag.
      ScratchDisplayDialog.this.dragPoint = null;
    }

    /**
     * Listens for a mouse button being clicked on a component. Does nothing.
     *
     * @param e the MouseEvent causing the call of this method.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

  } // end of ScratchMouseListener class

  class ScratchMouseMotionListener implements MouseMotionListener {
    @Override
    public void mouseDragged(MouseEvent e) {
      // Only left-button drags change the contrast.
      if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
        if (ScratchDisplayDialog.this.dragPoint != null) {
          // if dragging, make the contrast change depend on the mouse drag.
          double deltaX = e.getX() - ScratchDisplayDialog.this.dragPoint.getX();
          double deltaY = e.getY() - ScratchDisplayDialog.this.dragPoint.getY();

          // set new contrast
          double range = ScratchDisplayDialog.this.maxValue - ScratchDisplayDialog.this.minValue;
          // Dragging right raises min and dragging down lowers max, each by range/1000 per pixel.
          // With a range of 1000, a 10-pixel move right raises min by 10.
          ScratchDisplayDialog.this.minValue = ScratchDisplayDialog.this.minValue + range * deltaX / 1000;
          ScratchDisplayDialog.this.maxValue = ScratchDisplayDialog.this.maxValue - range * deltaY / 1000;
          // min is clamped to max so the window is never reversed, though it can reach zero width.
          if (ScratchDisplayDialog.this.minValue > ScratchDisplayDialog.this.maxValue)
            ScratchDisplayDialog.this.minValue = ScratchDisplayDialog.this.maxValue;
          ScratchDisplayDialog.this.imageModel.setDisplayRange(ScratchDisplayDialog.this.minValue,
                  ScratchDisplayDialog.this.maxValue,
                  false, true);
          ScratchDisplayDialog.this.repaint();
        }
        // The point moves on every drag event, so each step uses only the latest motion.
        ScratchDisplayDialog.this.dragPoint = e.getPoint();
      }
    } // mouseDragged

    @Override
    public void mouseMoved(MouseEvent e) {
      return;
    } // mouseMoved
  } // ScratchMouseMotionListener


}
