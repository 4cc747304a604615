package com.velsavia.apps.organise;

import com.velsavia.display.AppContext;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

/**
 * The Interleaver window: as the Concatenator's, but the slices of the listed images are
 * interleaved.
 */
public class InterleaverWindow extends ConcatenatorWindow
{
	/**
	 * Creates the window.
	 *
	 * @param displayer the viewer that opened the tool, or null for the program on its own.
	 */
	public InterleaverWindow(final AppContext displayer)
	{
		// The last argument is the action word, used in place of the Concatenator's own.
		super(displayer, Interleaver.toolName, "interleaving");
	}

	/**
	 * Creates the interleaving worker.
	 */
	@Override
	MonitorWorker createWorker(final MultiSliceImage[] images)
		throws InvalidArgumentException, CancelledException
	{
		// The save-to-disk button is passed as closeOutput, so a saved result is closed rather
		// than loaded into the viewer.
		return new InterleaverWorker(images, this, this.imageDisplayer, this.saveToDiskButton.isSelected());
	}
}
