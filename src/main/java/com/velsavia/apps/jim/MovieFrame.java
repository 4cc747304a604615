package com.velsavia.apps.jim;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.util.Beep;
import com.velsavia.util.CanLoadImage;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageLoaderWorker;
import com.velsavia.util.WindowGeometry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * The movie window: plays the slices of an image one after another, at a chosen rate, and exports
 * them as an animated GIF. It is opened from Jim's Toolkits menu or stands alone as {@link JMovie}.
 */
final class MovieFrame extends JFrame implements CanLoadImage
{
    /** The slowest and fastest rates, in frames a second. */
    private static final int MIN_FPS = 1, MAX_FPS = 50;

    /** Set when the window has closed (JMovie then exits). */
    volatile boolean finished = false;

    /** The viewer that opened the movie, or null when it stands alone. */
    private final MainDisplayFrame viewer;
    /** The frames. */
    private List<BufferedImage> frames = null;
    /** The frame shown. */
    private int frameIndex = 0;
    /** The key of the image shown (its path), or null. */
    private String imageKey = null;
    /** The colour mapping of the frames. */
    private ColourMapping colourMapping = ColourMapping.MONOCHROME2;
    /** Whether the colour mapping is inverted. */
    private boolean inverted = false;
    /** True while an image loads. */
    private volatile boolean loadInProgress = false;
    /** The window size given by a window geometry, or null to fit the window to the frames. */
    private Dimension size = null;

    /** Shows the frame. */
    private final JLabel picture = new JLabel();
    /** Chooses the frame. */
    private final JSlider frameSlider = new JSlider(0, 0, 0);
    /** Chooses the rate. */
    private final JSlider rateSlider = new JSlider(MIN_FPS, MAX_FPS, 10);
    /** Starts and stops the movie. */
    private final JButton playButton = new JButton("Play");
    /** The status line. */
    private final JLabel status = new JLabel(" ");
    /** Exports an animated GIF. */
    private final JMenuItem exportItem = new JMenuItem("Export Animated GIF ...", KeyEvent.VK_E);
    /** Advances the frames. */
    private final Timer timer;

    /**
     * Opens a stand-alone movie window.
     *
     * @param geom the window geometry, or null.
     */
    MovieFrame(final WindowGeometry geom)
    {
        // The geometry size is kept so that later loads set the window to it instead of packing
        // round the frames.
        this((MainDisplayFrame) null);
        if (geom != null)
        {
            this.size = new Dimension(geom.getWidth(), geom.getHeight());
            this.setSize(this.size);
            geom.setLocation(this);
        }
    }

    /**
     * Opens the movie window of a viewer.
     *
     * @param viewer the viewer, or null.
     */
    MovieFrame(final MainDisplayFrame viewer)
    {
        super("Movie");
        this.viewer = viewer;
        // Closing goes through close(), which only hides a viewer's movie window but disposes a
        // stand-alone one.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent e)
            {
                MovieFrame.this.close();
            }
        });
        // The delay is 1000 ms over the rate, in whole milliseconds, so the starting 10 frames a
        // second gives 100 ms and 3 gives 333. Each tick shows the next frame, wrapping to the
        // first after the last.
        this.timer = new Timer(1000 / this.rateSlider.getValue(), e -> this.showFrame(this.frameIndex + 1));

        final JMenuBar menuBar = new JMenuBar();
        final JMenu fileMenu = new JMenu("File");
        // Only a stand-alone window has Open, and its last item reads Exit because closing it ends
        // the movie.
        if (viewer == null)
        {
            final JMenuItem openItem = new JMenuItem("Open ...", KeyEvent.VK_O);
            openItem.addActionListener(e -> this.chooseImage());
            fileMenu.add(openItem);
        }
        this.exportItem.addActionListener(e -> new ExportGifDialog(this).setVisible(true));
        this.exportItem.setEnabled(false);
        fileMenu.add(this.exportItem);
        final JMenuItem closeItem = new JMenuItem(viewer == null ? "Exit" : "Close", KeyEvent.VK_C);
        closeItem.addActionListener(e -> this.close());
        fileMenu.add(closeItem);
        menuBar.add(fileMenu);
        this.setJMenuBar(menuBar);

        this.picture.setHorizontalAlignment(JLabel.CENTER);
        // The label asks for 256 by 256 until a load without a given size clears this and packs
        // round the frames.
        this.picture.setPreferredSize(new Dimension(256, 256));
        this.playButton.addActionListener(e -> this.setPlaying(!this.timer.isRunning()));
        // Play stays disabled until a movie of more than one frame is loaded.
        this.playButton.setEnabled(false);
        this.frameSlider.addChangeListener(e -> {
            // While playing, the slider is moved by showFrame itself, so only a drag by the user
            // (value adjusting) jumps to a frame. When stopped, every change shows its frame.
            if (this.frameSlider.getValueIsAdjusting() || !this.timer.isRunning())
                this.showFrame(this.frameSlider.getValue());
        });
        // The same delay rule applies when the rate changes, so 50 frames a second gives 20 ms.
        this.rateSlider.addChangeListener(e -> this.timer.setDelay(1000 / this.rateSlider.getValue()));
        this.rateSlider.setToolTipText("frames a second");

        final JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        controls.add(this.playButton);
        controls.add(new JLabel("frame"));
        controls.add(this.frameSlider);
        controls.add(new JLabel("frames/s"));
        controls.add(this.rateSlider);
        final JPanel south = new JPanel(new BorderLayout());
        south.add(controls, BorderLayout.CENTER);
        south.add(this.status, BorderLayout.SOUTH);
        this.getContentPane().add(new JScrollPane(this.picture), BorderLayout.CENTER);
        this.getContentPane().add(south, BorderLayout.SOUTH);
        this.pack();
    }

    /**
     * Asks for an image and opens it.
     */
    private void chooseImage()
    {
        final JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            this.openImage(chooser.getSelectedFile().getPath());
    }

    /**
     * Opens an image file as a movie, in a background worker.
     *
     * @param imageName the image path, or null to do nothing.
     */
    void openImage(final String imageName)
    {
        if (imageName == null)
            return;
        // Playback stops before the load so the timer does not tick over frames that are about to
        // be replaced.
        this.setPlaying(false);
        this.loadInProgress = true;
        this.showStatus("loading " + imageName + " ...");
        try
        {
            final File file = new File(imageName);
            final ImageLoaderWorker worker = new ImageLoaderWorker(this, file);
            // the key is set after the worker has unloaded the movie shown, which forgets its key
            this.imageKey = file.getAbsolutePath();
            worker.execute();
        }
        catch (CancelledException e)
        {
            // A cancel here comes before the worker runs, so the loading flag is cleared here
            // instead of in loadLoadableImage.
            this.loadInProgress = false;
            this.showStatus("image load cancelled");
        }
    }

    /**
     * Makes the movie of a loaded image (called by the loader worker).
     *
     * @param image  the image.
     * @param worker the worker.
     * @throws CancelledException if the load was cancelled.
     */
    public void loadLoadableImage(final LoadableImage image, final ImageLoaderWorker worker)
        throws CancelledException
    {
        try
        {
            ColourMapping mapping = this.colourMapping;
            try
            {
                // The image's own colour mapping wins over the chosen one. If it cannot be read,
                // the chosen mapping is used.
                if (image.getNativeColourMapping() != null)
                    mapping = image.getNativeColourMapping();
            }
            catch (Exception e)
            {
                // keep the current mapping
            }
            // Frames are always made in magnitude mode, with the inversion set at the time of the
            // load.
            this.loadMovie(new MovieLoader(image, worker, mapping, this.inverted, ComplexMode.MAGNITUDE, this),
                           this.imageKey, mapping);
        }
        catch (InvalidImageException e)
        {
            this.showError("image could not be loaded: " + e.getMessage());
        }
        finally
        {
            // The loading flag is cleared however the load ends, including on a cancel or an
            // invalid image.
            this.loadInProgress = false;
        }
    }

    /**
     * Does nothing after loading.
     */
    public void doPostLoad()
    {
    }

    /**
     * Forgets the movie.
     *
     * @return true.
     */
    public boolean unloadImage()
    {
        // Unloading stops playback and disables export and Play, matching a window with no frames.
        this.setPlaying(false);
        this.frames = null;
        this.imageKey = null;
        this.picture.setIcon(null);
        this.exportItem.setEnabled(false);
        this.playButton.setEnabled(false);
        return true;
    }

    /**
     * Tells whether an image is loading.
     *
     * @return true while loading.
     */
    public boolean isLoadInProgress()
    {
        return this.loadInProgress;
    }

    /**
     * Shows the frames of a loaded movie.
     *
     * @param loader               the frames.
     * @param key                  the key of the image (its path).
     * @param nativeColourMapping  the image's own colour mapping.
     * @throws InvalidImageException if the image has no frames.
     * @throws CancelledException    never here (the loader has run).
     */
    void loadMovie(final MovieLoader loader, final String key, final ColourMapping nativeColourMapping)
        throws InvalidImageException, CancelledException
    {
        final List<BufferedImage> newFrames = loader.getFrames();
        // An image with no slices is refused before anything shown changes.
        if (newFrames.isEmpty())
            throw new InvalidImageException("the image has no slices");
        // The frames, key, slider range and buttons change together on the event thread, where the
        // Swing timer and the slider listener also run.
        final Runnable show = () -> {
            this.frames = newFrames;
            this.imageKey = key;
            this.frameSlider.setMaximum(newFrames.size() - 1);
            // Setting the slider to 0 may already show frame 0 through its listener. The
            // showFrame(0) after it covers the case where the value was already 0 and no change
            // fired.
            this.frameSlider.setValue(0);
            this.playButton.setEnabled(newFrames.size() > 1);
            this.exportItem.setEnabled(true);
            this.showFrame(0);
            this.setTitle("Movie: " + (key == null ? "" : new File(key).getName()));
            if (this.size == null) // the window fits the frames, unless its size was given
            {
                this.picture.setPreferredSize(null);
                this.pack();
            }
            else
                this.setSize(this.size);
            this.showStatus(newFrames.size() + " frames");
        };
        // When called from the loader's background thread, this waits for the step to run on the
        // event thread. Failures there are reported as an invalid image.
        if (SwingUtilities.isEventDispatchThread())
            show.run();
        else
            try
            {
                SwingUtilities.invokeAndWait(show);
            }
            catch (Exception e)
            {
                throw new InvalidImageException(e.getMessage());
            }
    }

    /**
     * Gets the key of the image shown.
     *
     * @return the key, or null.
     */
    String getImageKey()
    {
        return this.imageKey;
    }

    /**
     * Sets the colour mapping of later loads.
     *
     * @param colourMapping the colour mapping.
     */
    void setColourMapping(final ColourMapping colourMapping)
    {
        this.colourMapping = colourMapping;
    }

    /**
     * Sets whether later loads invert the colour mapping.
     *
     * @param inverted true to invert.
     */
    void setInvertedColourMapping(final boolean inverted)
    {
        this.inverted = inverted;
    }

    /**
     * Starts or stops the movie.
     *
     * @param play true to start.
     */
    void setPlaying(final boolean play)
    {
        // The timer starts only with more than one frame, and the button text follows whether it
        // actually runs.
        if (play && this.frames != null && this.frames.size() > 1)
            this.timer.start();
        else
            this.timer.stop();
        this.playButton.setText(this.timer.isRunning() ? "Stop" : "Play");
    }

    /**
     * Shows a frame (wrapping round at the end).
     *
     * @param index the frame.
     */
    void showFrame(final int index)
    {
        if (this.frames == null || this.frames.isEmpty())
            return;
        // The index wraps both ways, so with 5 frames, 5 becomes 0 and -1 becomes 4. The extra
        // addition is needed because Java's % keeps the sign of the dividend.
        this.frameIndex = ((index % this.frames.size()) + this.frames.size()) % this.frames.size();
        this.picture.setIcon(new ImageIcon(this.frames.get(this.frameIndex)));
        // The slider is set only when it differs, so its listener calling back here does not loop.
        if (this.frameSlider.getValue() != this.frameIndex)
            this.frameSlider.setValue(this.frameIndex);
    }

    /**
     * Gets the frame shown.
     *
     * @return the frame index.
     */
    int getFrameIndex()
    {
        return this.frameIndex;
    }

    /**
     * Asks for a file and writes the movie to it as an animated GIF.
     *
     * @param loop    true if the GIF repeats for ever.
     * @param delayMs the time between frames in milliseconds.
     * @param scale   the size of the GIF relative to the image.
     */
    void exportAnimatedGif(final boolean loop, final Integer delayMs, final double scale)
    {
        // Without a movie loaded there is nothing to export, and no dialog is shown.
        if (this.frames == null)
            return;
        final JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        // The suggested name drops the last extension of the image file, so "scan.nii.gz" gives
        // "scan.nii.gif". A name with no dot just gains ".gif".
        chooser.setSelectedFile(new File(this.imageKey == null ? "movie.gif" :
                                         new File(this.imageKey).getName().replaceAll("\\.[^.]*$", "") + ".gif"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        File file = chooser.getSelectedFile();
        // The extension test ignores case, so "Movie.GIF" is kept as it is.
        if (!file.getName().toLowerCase().endsWith(".gif"))
            file = new File(file.getPath() + ".gif");
        try
        {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The export runs on the calling thread under the wait cursor, which is restored even
            // if writing fails.
            writeAnimatedGif(this.frames, file, loop, delayMs.intValue(), scale);
            this.showStatus("movie written to " + file.getName());
        }
        catch (IOException e)
        {
            this.showError("could not write " + file.getName() + ": " + e.getMessage());
        }
        finally
        {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Writes frames as an animated GIF.
     *
     * @param frames  the frames.
     * @param file    the output file.
     * @param loop    true if the GIF repeats for ever.
     * @param delayMs the time between frames in milliseconds (GIF keeps hundredths of a second).
     * @param scale   the size relative to the frames.
     * @throws IOException if the file cannot be written.
     */
    static void writeAnimatedGif(final List<BufferedImage> frames, final File file, final boolean loop,
                                 final int delayMs, final double scale) throws IOException
    {
        final Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("gif");
        if (!writers.hasNext())
            throw new IOException("no GIF writer available");
        final ImageWriter writer = writers.next();
        // The old file is removed first because the image output stream writes into an existing
        // file in place. Otherwise bytes past the end of a shorter new GIF would remain.
        file.delete();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file))
        {
            writer.setOutput(out);
            // Every frame is written into one sequence, and each gets its own metadata built from
            // the defaults for its image type.
            writer.prepareWriteSequence(null);
            boolean first = true;
            for (BufferedImage frame : frames)
            {
                final BufferedImage scaled = scale(frame, scale);
                final ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(scaled);
                final IIOMetadata metadata = writer.getDefaultImageMetadata(type, null);
                final String format = metadata.getNativeMetadataFormatName();
                final IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                final IIOMetadataNode control = child(root, "GraphicControlExtension");
                // Disposal "none" leaves each frame in place for the next to cover. No colour is
                // transparent, and playback does not wait for user input.
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                // GIF keeps the delay in hundredths of a second, so milliseconds are divided by 10
                // and truncated: 250 ms gives 25 and 5 ms gives 0. Negative delays become 0.
                control.setAttribute("delayTime", Integer.toString(Math.max(0, delayMs) / 10));
                control.setAttribute("transparentColorIndex", "0");
                // The NETSCAPE 2.0 application extension, placed once in the first frame, makes
                // viewers repeat the animation. Its data is sub-block 1 followed by a 16-bit loop
                // count of 0, which means for ever. Without it the GIF plays once.
                if (first && loop)
                {
                    final IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
                    app.setAttribute("applicationID", "NETSCAPE");
                    app.setAttribute("authenticationCode", "2.0");
                    app.setUserObject(new byte[]{1, 0, 0});
                    child(root, "ApplicationExtensions").appendChild(app);
                }
                // The edited tree takes effect only once it is set back into the metadata.
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(scaled, null, metadata), null);
                first = false;
            }
            writer.endWriteSequence();
        }
        finally
        {
            // The writer is disposed even when writing fails, and the try block closes the stream.
            writer.dispose();
        }
    }

    /**
     * Gets (or adds) a child node of a metadata tree.
     *
     * @param root the tree.
     * @param name the child's name.
     * @return the child.
     */
    private static IIOMetadataNode child(final IIOMetadataNode root, final String name)
    {
        // Node names are matched ignoring case. A missing child is appended empty so that
        // attributes can be set on it.
        for (int i = 0; i < root.getLength(); i++)
            if (root.item(i).getNodeName().equalsIgnoreCase(name))
                return (IIOMetadataNode) root.item(i);
        final IIOMetadataNode node = new IIOMetadataNode(name);
        root.appendChild(node);
        return node;
    }

    /**
     * Scales a frame.
     *
     * @param frame the frame.
     * @param scale the scale.
     * @return the scaled frame (the frame itself at scale 1).
     */
    private static BufferedImage scale(final BufferedImage frame, final double scale)
    {
        // At scale 1 the frame itself is returned, not a copy.
        if (scale == 1.0)
            return frame;
        // Sizes are rounded and kept at least 1 pixel, so a 256-pixel side at 0.3 becomes 77 and
        // at 0.001 still 1. The result has no alpha.
        final int w = Math.max(1, (int) Math.round(frame.getWidth() * scale));
        final int h = Math.max(1, (int) Math.round(frame.getHeight() * scale));
        final BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(frame.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        g.dispose();
        return scaled;
    }

    /**
     * Closes the window; a stand-alone movie then ends.
     */
    void close()
    {
        this.setPlaying(false);
        this.setVisible(false);
        // A viewer's movie window is only hidden so it can be shown again. A stand-alone one is
        // disposed and marks itself finished, a volatile write that other threads see.
        if (this.viewer == null)
        {
            this.dispose();
            this.finished = true;
        }
    }

    /**
     * Shows a status message.
     *
     * @param message the message.
     */
    public void showStatus(final String message)
    {
        // The status is set on the event thread, so loaders on other threads may call this. A null
        // message shows a blank line.
        SwingUtilities.invokeLater(() -> this.status.setText(message == null ? " " : message));
    }

    /**
     * Shows an error.
     *
     * @param message the error.
     */
    public void showError(final String message)
    {
        Beep.boop();
        JOptionPane.showMessageDialog(this, message, "Movie error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows an error of several lines.
     *
     * @param messages the lines of the error.
     */
    public void showError(final String[] messages)
    {
        Beep.boop();
        JOptionPane.showMessageDialog(this, messages, "Movie error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows an error that may be suppressed; here it is always shown.
     *
     * @param message the error.
     * @return false.
     */
    public boolean showSuppressibleError(final String message)
    {
        this.showError(message);
        return false;
    }

    /**
     * Shows the wait cursor.
     */
    public void busyCursors()
    {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Shows the normal cursor.
     */
    public void readyCursors()
    {
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Gets the component to put dialogs over.
     *
     * @return this window.
     */
    public Component getParentComponent()
    {
        return this;
    }
} // class MovieFrame
