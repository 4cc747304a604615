package com.velsavia.apps.organise;

import com.velsavia.display.AppContext;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A panel of buttons that open the organise tools (extract slices, concatenate, interleave,
 * change dimensions, resample), so that a tool window can prepare its input images. The tools
 * load their results into the owner when it is a viewer ({@link AppContext}); otherwise they save
 * them.
 */
public class OrganisePanel extends JPanel
{
	/** The viewer into which the tools load their results, or null. */
	private final AppContext displayer;

	/** The tool windows, made when first opened. */
	private final JFrame[] windows = new JFrame[5];

	/**
	 * Creates the panel.
	 *
	 * @param owner the window that holds the panel; the tools load into it if it is a viewer.
	 */
	public OrganisePanel(final Component owner)
	{
		// An owner that is not a viewer leaves the displayer null, so the tools save their results
		// instead of loading them.
		this.displayer = owner instanceof AppContext ? (AppContext)owner : null;
		this.setBorder(new TitledBorder("Organise input images"));
		// The order of these names fixes the tool indices used by show, and their number must
		// match the size of windows.
		String[] names = {"Extract slices ...", "Concatenate ...", "Interleave ...", "Change dimensions ...", "Resample ..."};
		for (int i = 0; i < names.length; i++)
		{
			// Copied to a final local so that each listener keeps its own button index.
			final int tool = i;
			JButton button = new JButton(names[i]);
			button.addActionListener(e -> this.show(tool));
			this.add(button);
		}
	}

	/**
	 * Opens a tool window.
	 *
	 * @param tool the index of the tool, in the order of the buttons.
	 */
	private void show(final int tool)
	{
		// A window is made on first use and then reused, so its settings stay between openings.
		if (this.windows[tool] == null)
		{
			switch (tool)
			{
				case 0:
					this.windows[tool] = new ExtractorWindow(this.displayer);
					break;
				case 1:
					this.windows[tool] = new ConcatenatorWindow(this.displayer);
					break;
				case 2:
					this.windows[tool] = new InterleaverWindow(this.displayer);
					break;
				case 3:
					this.windows[tool] = new DimChangerWindow(this.displayer);
					break;
				default:
					// Index 4, the last button, is Resample.
					this.windows[tool] = new WorkerHost(this.displayer);
			}
		}
		// Restores an iconified window; setVisible alone would leave it minimised.
		this.windows[tool].setState(Frame.NORMAL);
		this.windows[tool].setVisible(true);
	}
}
