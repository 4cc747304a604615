package com.velsavia.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A progress monitor for a task whose length is not known: a small window with a note, a
 * running progress bar and a Cancel button. The task polls {@link #isCanceled()} and calls
 * {@link #close()} when it ends.
 */
public class IndeterminateProgressMonitor
{
	/**
	 * The window that shows the progress.
	 */
	private final JDialog dialog;

	/**
	 * Set when the user presses Cancel or closes the window.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Creates and shows the monitor.
	 *
	 * @param parent the component over which the monitor is shown, or null.
	 * @param note   the note that describes the task.
	 * @param title  the title of the monitor window.
	 */
	public IndeterminateProgressMonitor(Component parent, String note, String title)
	{
		// getWindowAncestor gives the window containing parent, not parent itself. A parent that
		// is already a window is therefore taken as the owner directly.
		Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		if (parent instanceof Window)
			owner = (Window)parent;
		this.dialog = new JDialog(owner, title);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> {
			this.cancelled = true;
			this.close();
		});
		JPanel panel = new JPanel(new BorderLayout(8, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(note), BorderLayout.NORTH);
		panel.add(bar, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(cancelButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		this.dialog.setContentPane(panel);
		// The close box does nothing by itself. The listener below turns it into a cancel, exactly
		// like the Cancel button.
		this.dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.dialog.addWindowListener(new java.awt.event.WindowAdapter()
		{
			@Override
			public void windowClosing(java.awt.event.WindowEvent e)
			{
				IndeterminateProgressMonitor.this.cancelled = true;
				IndeterminateProgressMonitor.this.close();
			}
		});
		this.dialog.pack();
		this.dialog.setLocationRelativeTo(parent);
		// The window is shown on the event thread, so the monitor may be created from a worker
		// thread.
		SwingUtilities.invokeLater(() -> this.dialog.setVisible(true));
	}

	/**
	 * Reports whether the user has cancelled the task.
	 *
	 * @return true if cancelled.
	 */
	public boolean isCanceled()
	{
		return this.cancelled;
	}

	/**
	 * Closes the monitor.
	 */
	public void close()
	{
		// Disposal is queued after the show, and invokeLater runs tasks in order. A close straight
		// after construction therefore still ends with the window gone. Closing twice is harmless.
		SwingUtilities.invokeLater(this.dialog::dispose);
	}
}
