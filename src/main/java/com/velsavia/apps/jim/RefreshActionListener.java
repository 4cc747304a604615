package com.velsavia.apps.jim;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener that passes a set of coordinates to a viewer and repaints its image panel.
 */
final class RefreshActionListener implements ActionListener {
  /**
   * Both references are fixed at construction, so every action moves the viewer to the same
   * position and slice.
   */
  private final BaseViewerFrame viewer;
  private final ImageCoordinates coords;

  /**
   * Creates the action listener.
   *
   * @param viewer the viewer.
   * @param coords the coordinates.
   */
  public RefreshActionListener(final BaseViewerFrame viewer, final ImageCoordinates coords) {
    this.viewer = viewer;
    this.coords = coords;
  }

  /**
   * Refreshes the display for the given viewer.
   *
   * @param e the action event.
   */
  @Override
  public void actionPerformed(final ActionEvent e) {
    // The coordinates are set before the repaint, so the panel draws at the new position.
    this.viewer.setCoordinates(this.coords.getPosition(), this.coords.getSlice());
    this.viewer.displayArea.getImagePanel().repaint();
  }
}
