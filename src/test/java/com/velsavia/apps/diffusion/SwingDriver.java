package com.velsavia.apps.diffusion;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Drives Swing windows in tests: finds their components and answers their file dialogs.
 */
public final class SwingDriver
{
	private SwingDriver()
	{
	}

	/** Finds the components of a type under a container. */
	public static <T> List<T> find(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		// getComponents gives direct children only. The recursion reaches nested panels, so the
		// list is in depth-first order.
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			// A match that is itself a container is searched too, so matches nested inside matches
			// are also returned.
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	/** Finds a button by its text. */
	public static AbstractButton button(Container c, String text)
	{
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Clicks a button that opens a file dialog, and chooses files in the dialog. */
	public static void clickAndChoose(AbstractButton button, File... files) throws Exception
	{
		// If the button opens a modal dialog, the click below returns only once the dialog closes,
		// so the dialog is answered from another thread. It polls 200 times at 50 ms, about 10 s.
		Thread answer = new Thread(() ->
		{
			for (int i = 0; i < 200; i++)
			{
				for (Window w : Window.getWindows())
				{
					List<JFileChooser> choosers = w.isShowing() ? find(w, JFileChooser.class) : new ArrayList<JFileChooser>();
					if (!choosers.isEmpty())
					{
						// The chooser is changed on the event thread.
						SwingUtilities.invokeLater(() ->
						{
							JFileChooser chooser = choosers.get(0);
							// A single-selection chooser takes only the first file, so files must
							// not be empty.
							if (chooser.isMultiSelectionEnabled())
								chooser.setSelectedFiles(files);
							else
								chooser.setSelectedFile(files[0]);
							chooser.approveSelection();
						});
						// Only the first chooser found is answered.
						return;
					}
				}
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		});
		answer.start();
		SwingUtilities.invokeAndWait(button::doClick);
		answer.join();
	}
}
