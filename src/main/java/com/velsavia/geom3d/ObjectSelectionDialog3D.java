package com.velsavia.geom3d;

import com.velsavia.io.UnsetFileException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.multisliceimage.ImageSelectionPanel;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.util.Beep;
import com.velsavia.util.CanLoadImage;
import com.velsavia.util.CancelledException;
import com.velsavia.util.DoneButton;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageLoaderWorker;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.media.j3d.BranchGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The common part of the dialogs that load an object into the 3-D viewer: an optional image
 * chooser (the image loads in the background when chosen), a panel for the dialog's own options,
 * a status field and a Done button that unloads the object.
 */
abstract class ObjectSelectionDialog3D extends JDialog implements CanLoadImage
{
	/** The 3-D viewer. */
	protected final ImageDisplayFrame3D parentFrame;

	/** The image chooser, or null if the dialog loads no image. */
	protected final ImageSelectionPanel imageSelectionPanel;

	/** The panel for the dialog's own options. */
	protected final JPanel optionsPanel = new JPanel(new GridBagLayout());

	/** The status field. */
	private final JTextField statusField = new JTextField(" ");

	/** The prefix of the status messages. */
	private final String statusPrefix;

	/** The object shown on the canvas, or null. */
	BranchGroup imageBranchGroup = null;

	/** The worker loading the image, or null. */
	private ImageLoaderWorker imageLoaderWorker = null;

	/**
	 * Creates the dialog; the subclass fills the options panel and then calls {@link #finish()}.
	 * @param parentFrame the 3-D viewer.
	 * @param title the title.
	 * @param statusPrefix the prefix of the status messages.
	 * @param withImage true to show an image chooser.
	 */
	ObjectSelectionDialog3D(ImageDisplayFrame3D parentFrame, String title, String statusPrefix, boolean withImage)
	{
		super(parentFrame, title, Dialog.ModalityType.MODELESS);
		this.parentFrame = parentFrame;
		this.statusPrefix = statusPrefix;
		this.imageSelectionPanel = withImage ? new ImageSelectionPanel(false) : null;
		if (this.imageSelectionPanel != null)
			this.imageSelectionPanel.addFileChangeCommitListener(e -> this.loadImage());
	}

	/**
	 * Lays out the dialog and places it to the right of the viewer.
	 */
	protected void finish()
	{
		// The subclass must have filled the options panel before this call, because pack sizes the
		// dialog from its contents.
		this.statusField.setEditable(false);
		Container pane = this.getContentPane();
		pane.setLayout(new GridBagLayout());
		if (this.imageSelectionPanel != null)
			GridBagConstrainer.constrain(pane, this.imageSelectionPanel, 0, GridBagConstraints.RELATIVE, 2, 1,
			                             GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(pane, this.optionsPanel, 0, GridBagConstraints.RELATIVE, 2, 1,
		                             GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(pane, this.statusField, 0, GridBagConstraints.RELATIVE, 1, 1,
		                             GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(pane, new DoneButton(this, "Done", "Close and unload the object"),
		                             1, GridBagConstraints.RELATIVE, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0, 0, 0, 0, 0);
		this.pack();
		// The dialog's top left corner goes at the viewer's top right corner.
		this.setLocation(this.parentFrame.getX() + this.parentFrame.getWidth(), this.parentFrame.getY());
		FrameUtils.makeFullyVisible(this);
		// Shows the prefix alone until the first message.
		this.showStatus("");
	}

	/**
	 * Loads the image chosen, in the background.
	 */
	void loadImage()
	{
		try
		{
			// Only called when the dialog has an image chooser, since that is the only source of
			// the listener.
			this.imageLoaderWorker = new ImageLoaderWorker(this, this.imageSelectionPanel.getFile());
			this.imageLoaderWorker.execute();
		}
		catch (UnsetFileException e)
		{
			this.showError(e.getMessage());
		}
		catch (CancelledException e)
		{
			this.showStatus("image load cancelled");
		}
	}

	/**
	 * Called in the background when the image chosen has loaded.
	 * @param image the image.
	 * @throws Exception if the object cannot be made from the image.
	 */
	abstract void imageLoaded(MultiSliceImage image) throws Exception;

	@Override
	public void loadLoadableImage(LoadableImage image, ImageLoaderWorker worker)
	{
		// Any other kind of loadable image gets an error and no object.
		if (!(image instanceof MultiSliceImage))
		{
			this.showError("not a multi-slice image");
			return;
		}
		try
		{
			// The cursors are reset in the finally block whatever the object-making throws.
			this.busyCursors();
			this.imageLoaded((MultiSliceImage)image);
		}
		catch (CancelledException e)
		{
			this.showStatus("cancelled");
		}
		catch (Exception e)
		{
			this.showError(e.getMessage());
		}
		finally
		{
			this.readyCursors();
		}
	}

	@Override
	public void doPostLoad()
	{
		// nothing to do
	}

	@Override
	public boolean unloadImage()
	{
		// The canvas may be null, in which case only the reference is dropped.
		if (this.imageBranchGroup != null && this.parentFrame.imageDisplayCanvas3D != null)
			this.parentFrame.imageDisplayCanvas3D.removeImageObject(this.imageBranchGroup);
		this.imageBranchGroup = null;
		// Unloading never refuses.
		return true;
	}

	@Override
	public boolean isLoadInProgress()
	{
		return this.imageLoaderWorker != null && !this.imageLoaderWorker.isDone();
	}

	@Override
	public void setVisible(boolean visible)
	{
		// Hiding the dialog, by any route, removes its object from the canvas and the dialog from
		// the viewer.
		if (!visible)
		{
			this.unloadImage();
			this.parentFrame.removeDialog(this);
		}
		super.setVisible(visible);
	}

	@Override
	public void busyCursors()
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.parentFrame.busyCursors();
	}

	@Override
	public void readyCursors()
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		this.parentFrame.readyCursors();
	}

	@Override
	public void showError(String message)
	{
		Beep.boop();
		this.showStatus("error: " + message);
		JOptionPane.showMessageDialog(this, "Error: " + message + ".", "Error!", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void showStatus(String message)
	{
		// Every message carries the dialog's prefix, so an empty message shows just "prefix: ".
		this.statusField.setText(this.statusPrefix + ": " + message);
	}

	/**
	 * @return the status message shown.
	 */
	String getStatus()
	{
		return this.statusField.getText();
	}

	@Override
	public Component getParentComponent()
	{
		return this;
	}
}
