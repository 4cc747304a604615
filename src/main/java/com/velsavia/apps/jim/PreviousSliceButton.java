/*
 * Makes a slice-stepping button whose icon is built from bytes held in the class, so no icon file
 * is read at run time; the constructor only sets the icon, margin and tooltip, and adds no action
 * listener, so the stepping must be wired up by whoever adds the button.
 */
package com.velsavia.apps.jim;

import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button to change to the previous slice in an image.
 *
 */
final class PreviousSliceButton extends JButton {

  /**
   * Static, so all instances share one copy; the bytes are handed unchanged to the toolkit to
   * decode, and editing them changes or breaks the icon.
   */
  private static final byte[] iconBytes = {
          (byte) 71, (byte) 73, (byte) 70, (byte) 56, (byte) 55, (byte) 97, (byte) 32, (byte) 0, (byte) 16, (byte) 0, (byte) -95,
          (byte) 0, (byte) 0, (byte) -1, (byte) -1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) -1, (byte) -1, (byte) -1,
          (byte) -77, (byte) -77, (byte) -77, (byte) 44, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 32, (byte) 0, (byte) 16,
          (byte) 0, (byte) 0, (byte) 2, (byte) 80, (byte) -124, (byte) -113, (byte) -87, (byte) -101, (byte) -31, (byte) 15,
          (byte) -103, (byte) 108, (byte) 79, (byte) -120, (byte) 56, (byte) 115, (byte) 29, (byte) -29, (byte) -30, (byte) -68,
          (byte) 56, (byte) 2, (byte) -57, (byte) 121, (byte) 23, (byte) -56, (byte) -120, (byte) -35, (byte) 104, (byte) 62,
          (byte) 104, (byte) 99, (byte) -83, (byte) 107, (byte) 112, (byte) -99, (byte) -17, (byte) 17, (byte) -112, (byte) -6,
          (byte) 64, (byte) -9, (byte) 10, (byte) 4, (byte) 12, (byte) 24, (byte) 84, (byte) -92, (byte) -106, (byte) 13,
          (byte) 17, (byte) -124, (byte) 8, (byte) 0, (byte) 21, (byte) -117, (byte) -89, (byte) 119, (byte) 68, (byte) 56,
          (byte) -89, (byte) 78, (byte) 102, (byte) 82, (byte) -28, (byte) -69, (byte) 33, (byte) -87, (byte) -50, (byte) -84,
          (byte) 118, (byte) 120, (byte) -11, (byte) 126, (byte) -121, (byte) 92, (byte) -117, (byte) 112, (byte) -116, (byte) 11,
          (byte) -93, (byte) -41, (byte) -109, (byte) 2, (byte) 0, (byte) 59
  };

  /**
   * Instantiates a new PreviousSliceButton.
   */
  public PreviousSliceButton() {
    Image icon = Toolkit.getDefaultToolkit().createImage(PreviousSliceButton.iconBytes);
    // ImageIcon waits for the toolkit image to finish loading, so the icon knows its size before
    // the button is laid out.
    this.setIcon(new ImageIcon(icon));
    // Uses the margin shared through Jim so the button fits tightly around its icon.
    this.setMargin(Jim.noMargin);
    this.setToolTipText("Step to previous slice");
  }

}
