package com.velsavia.apps.jim;

import com.velsavia.util.WindowGeometry;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * The master window of Jim, the one that {@link Jim} creates. It is a {@link MainDisplayFrame} that
 * also keeps the list of slave displays, the shared movie window, and ends the program when it is
 * closed.
 */
final class ViewerFrame extends MainDisplayFrame {

    /**
     * The movie window shared by all displays, or null until first shown.
     */
    static MovieFrame movieFrame = null;

    /**
     * Set when the master window has closed and Jim is to exit.
     */
    volatile boolean finished = false;

    /**
     * The slave displays; a closed display leaves a null slot, so the others keep their index.
     */
    private final List<MainDisplayFrame> frames = new ArrayList<MainDisplayFrame>();

    /**
     * The display settings dialog, or null until first shown.
     */
    private DisplaySettingsDialog displaySettingsDialog = null;

    /**
     * Creates the master window.
     *
     * @param geom the window geometry, or null for the default.
     */
    ViewerFrame(final WindowGeometry geom) {
        // A null geometry falls back to the shared default rather than being passed on.
        super(geom == null ? MainDisplayFrame.defaultGeometry : geom);
        // the monitor's luminance and gamma apply to all displays, so they are set from the master
        final JMenuItem displaySettingsItem = new JMenuItem("Display Settings ...", KeyEvent.VK_D);
        // The dialog is built on first use and then reused, so later showings keep its state.
        displaySettingsItem.addActionListener(e -> {
            if (this.displaySettingsDialog == null)
                this.displaySettingsDialog = new DisplaySettingsDialog(this);
            this.displaySettingsDialog.setVisible(true);
        });
        // The item goes in this window's view menu only, which makes the master the one place
        // these settings are changed.
        this.viewMenu.add(displaySettingsItem);
    }

    /**
     * Registers a slave display.
     *
     * @param frame the slave display.
     */
    void addFrame(final MainDisplayFrame frame) {
        // Every access to the list in this class holds the list's own lock, because displays
        // register and close from other windows.
        synchronized (this.frames) {
            this.frames.add(frame);
        }
    }

    /**
     * Gets the number of slave displays ever opened (closed ones included, as they keep their number).
     *
     * @return the number of slave displays.
     */
    int getFrameCount() {
        synchronized (this.frames) {
            return this.frames.size();
        }
    }

    /**
     * Gets the list of slave displays; closed ones are null.
     *
     * @return the list itself.
     */
    List getFrameList() {
        // This returns the list itself, not a copy, and it is not locked here, so changes made
        // through it are seen by this frame.
        return this.frames;
    }

    /**
     * Gets the ROI Toolkit, opening it once an image is loaded.
     *
     * @return the ROI Toolkit, or null if no image is loaded.
     */
    ROIToolkitDialog getRoiToolkit() {
        // The toolkit is opened lazily and stays null while no image is loaded.
        if (this.roiToolkit == null && this.viewableImage != null)
            this.showROIToolkit();
        return this.roiToolkit;
    }

    /**
     * Updates the ROI Toolkit's menus after the shared ROI clipboard changed.
     */
    void refreshRoiToolbox() {
        if (this.roiToolkit != null)
            this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());
        synchronized (this.frames) {
            // Closed displays leave null slots, so each entry is checked before use.
            for (MainDisplayFrame f : this.frames)
                if (f != null && f.roiToolkit != null)
                    f.roiToolkit.updateMenus(f.viewableImage, Jim.getRois());
        }
    }

    /**
     * Redraws all displays (after the display settings changed).
     */
    void updateDisplays() {
        this.refreshDisplay();
        synchronized (this.frames) {
            for (MainDisplayFrame f : this.frames)
                if (f != null)
                    f.refreshDisplay();
        }
    }

    /**
     * Closes the master window: the slave displays are closed first, and Jim exits when all have
     * closed.
     */
    @Override
    public void closeWindow() {
        synchronized (this.frames) {
            for (int i = 0; i < this.frames.size(); i++) {
                final MainDisplayFrame f = this.frames.get(i);
                if (f != null) {
                    // Hiding a display may be refused, so visibility is checked afterwards. On a
                    // refusal the close stops, and displays already disposed stay disposed.
                    f.setVisible(false);
                    if (f.isVisible())
                        return; // a slave refused to close
                    f.dispose();
                }
            }
        }
        // The master is hidden only after every display has closed, and it too may refuse.
        this.setVisible(false);
        if (this.isVisible())
            return;
        if (movieFrame != null)
            movieFrame.dispose();
        this.dispose();
        // This is set last, only once every window is disposed. It is volatile so another thread
        // polling it sees the change.
        this.finished = true;
    }
}
