package com.velsavia.apps.organise;

import com.velsavia.display.AppContext;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.MultipleImageSelectionPanel;
import com.velsavia.util.CancelledException;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JPanel;

/**
 * The Concatenator window: the user lists the input images, chooses whether the result is saved
 * or loaded into the viewer, and joins the images' slices end to end.
 */
public class ConcatenatorWindow extends ImageOrganiserFrame
{
	/** The list of input images. */
	final MultipleImageSelectionPanel inputPanel = new MultipleImageSelectionPanel();

	/**
	 * Creates the window.
	 *
	 * @param displayer the viewer that opened the tool, or null for the program on its own.
	 */
	public ConcatenatorWindow(final AppContext displayer)
	{
		// The default title and description are those of the Concatenator.
		this(displayer, Concatenator.toolName, "concatenation");
	}

	/**
	 * Creates the window with a title and an action description (for the subclasses).
	 *
	 * @param displayer the viewer that opened the tool, or null.
	 * @param title     the title of the window.
	 * @param action    the description of the action.
	 */
	ConcatenatorWindow(final AppContext displayer, final String title, final String action)
	{
		// The preferences node is keyed by title, so each tool sharing this window keeps separate
		// settings.
		super(displayer, title, Preferences.userNodeForPackage(ConcatenatorWindow.class).node(title));
		this.setActionDescription(action);
		// The button text comes from the title. A title containing neither tool word is used
		// unchanged.
		this.doItButton.setText(title.replace("Concatenator", "Concatenate").replace("Interleaver", "Interleave"));
		this.inputPanel.setParentFrame(this);
		this.inputPanel.setTitle("Input images (in order)");
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstrainer.constrain(panel, this.inputPanel, 0, 0, 1, 1,
			GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0, 5, 5, 5, 5);
		GridBagConstrainer.constrain(panel, this.outputPanel, 0, 1, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(panel, this.bottomPanel, 0, 2, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		this.setContentPane(panel);
		this.pack();
	}

	/**
	 * Opens the listed images.
	 *
	 * @param minImages the fewest images the action needs.
	 * @return the images.
	 * @throws InvalidArgumentException if too few are listed or one cannot be opened.
	 */
	MultiSliceImage[] openInputs(final int minImages) throws InvalidArgumentException
	{
		final int n = this.inputPanel.getNImages();
		// The count is checked before any file is opened.
		if (n < minImages)
			throw new InvalidArgumentException("please choose at least " + minImages + " input images");
		final MultiSliceImage[] images = new MultiSliceImage[n];
		for (int i = 0; i < n; i++)
		{
			try
			{
				// Images are opened in list order. The message numbers images from 1, so the first
				// failure names its position as the user sees it.
				images[i] = MultiSliceImage.getInstance(this.inputPanel.getFile(i).getPath());
			}
			catch (MultiSliceImageException | IOException e)
			{
				throw new InvalidArgumentException("problem opening input image " + (i + 1) + ": " + e.getMessage());
			}
		}
		return images;
	}

	/**
	 * Gives the fewest input images the action needs.
	 *
	 * @return 2 for joining images.
	 */
	int minInputs()
	{
		// Subclasses that need a different minimum override this.
		return 2;
	}

	/**
	 * Creates the worker that does the action.
	 *
	 * @param images the input images.
	 * @return the worker.
	 * @throws InvalidArgumentException if the inputs don't match.
	 * @throws CancelledException       if the user cancels the choice of output file.
	 */
	MonitorWorker createWorker(final MultiSliceImage[] images)
		throws InvalidArgumentException, CancelledException
	{
		// Subclasses override this to supply their own worker. Building the worker may ask for the
		// output file, which is where a cancel can come from.
		return new ConcatenatorWorker(images, this, this.imageDisplayer, this.saveToDiskButton.isSelected());
	}

	/**
	 * Opens the inputs and starts the worker.
	 *
	 * @throws InvalidArgumentException if the inputs are invalid.
	 */
	@Override
	public void doIt() throws InvalidArgumentException
	{
		try
		{
			// Opening, building and registering all happen before execute, so nothing runs in the
			// background unless every input is valid. An invalid argument propagates to the
			// caller.
			MonitorWorker worker = this.createWorker(this.openInputs(this.minInputs()));
			this.addActionWorker(worker);
			this.showStatus("working ...");
			worker.execute();
		}
		catch (CancelledException e)
		{
			// A cancelled output choice is shown as a status, not as an error.
			this.showStatus("cancelled");
		}
	}
}
