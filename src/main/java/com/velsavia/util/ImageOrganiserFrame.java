package com.velsavia.util;

import com.velsavia.display.AppContext;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

/**
 * The base of the tool windows that work on images: a frame with a "do it" button that runs the
 * tool's action, a Done button, a status line, and a choice between saving the result to disk and
 * loading it into the viewer that opened the tool. Subclasses lay out their own panels together
 * with {@link #outputPanel} and {@link #bottomPanel}, and implement {@link #doIt()}.
 */
public abstract class ImageOrganiserFrame extends JFrame implements PreferencesSettable, MessageShower
{
	/**
	 * The preference key under which the output choice is saved.
	 */
	private static final String LOAD_RESULT_KEY = "loadResult";

	/**
	 * The viewer that opened this tool, or null for a tool started on its own.
	 */
	public final AppContext imageDisplayer;

	/**
	 * The button that runs the tool's action.
	 */
	public final JButton doItButton = new JButton("Do it");

	/**
	 * The button that closes the tool.
	 */
	public final DoneButton doneButton;

	/**
	 * Selects saving the result to disk.
	 */
	public final JRadioButton saveToDiskButton = new JRadioButton("Save result to disk");

	/**
	 * Selects loading the result into the viewer.
	 */
	public final JRadioButton loadResultButton = new JRadioButton("Load result into viewer");

	/**
	 * The panel that holds the output choice.
	 */
	public final JPanel outputPanel = new JPanel(new GridBagLayout());

	/**
	 * The panel that holds the status line and the buttons.
	 */
	public final JPanel bottomPanel = new JPanel(new GridBagLayout());

	/**
	 * The status line.
	 */
	public final JTextField statusText = new JTextField();

	/**
	 * Set once the frame has been hidden, which ends a program that waits on this tool.
	 */
	public volatile boolean quitMe = false;

	/**
	 * The preferences given to the frame, or null.
	 */
	protected final Preferences preferences;

	/**
	 * The background workers that are running the tool's action. The list locks itself, not the
	 * frame: AWT locks the frame too (Frame.getState), and a worker thread that held it while a
	 * button took the tree lock deadlocked with the event thread.
	 */
	private final List<SwingWorker<?, ?>> actionWorkers = Collections.synchronizedList(new ArrayList<>());

	/**
	 * The description of the tool's action, used in messages.
	 */
	private String actionDescription = "action";

	/**
	 * Creates the frame.
	 *
	 * @param displayer the viewer that opened the tool, or null.
	 * @param title     the title of the frame.
	 * @param prefs     the preferences for the frame, or null.
	 */
	protected ImageOrganiserFrame(AppContext displayer, String title, Preferences prefs)
	{
		// doneButton is built here, not at its field, because its constructor needs this frame.
		super(title);
		this.imageDisplayer = displayer;
		this.preferences = prefs;
		this.doneButton = new DoneButton(this, "Done", "Close this window");

		// The action runs on the event thread when the button is pressed. A long action should
		// hand its work to a worker registered with addActionWorker.
		this.doItButton.addActionListener(e -> this.runDoIt());

		// The group makes the two output choices exclusive: selecting one clears the other.
		ButtonGroup group = new ButtonGroup();
		group.add(this.saveToDiskButton);
		group.add(this.loadResultButton);
		this.saveToDiskButton.setToolTipText("Save the result to disk");
		this.loadResultButton.setToolTipText("Load the result into the image viewer");
		this.outputPanel.setBorder(new TitledBorder("Output"));
		GridBagConstrainer.constrain(this.outputPanel, this.saveToDiskButton,
				0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST,
				1.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(this.outputPanel, this.loadResultButton,
				1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST,
				1.0, 0.0, 0, 5, 0, 5);

		this.statusText.setEditable(false);
		// The status field fills the spare width (HORIZONTAL fill), while both buttons keep their
		// natural size (NONE) at the right.
		GridBagConstrainer.constrain(this.bottomPanel, this.statusText,
				0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				1.0, 0.0, 5, 5, 5, 5);
		GridBagConstrainer.constrain(this.bottomPanel, this.doItButton,
				1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.EAST,
				0.0, 0.0, 5, 5, 5, 5);
		GridBagConstrainer.constrain(this.bottomPanel, this.doneButton,
				2, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.EAST,
				0.0, 0.0, 5, 5, 5, 5);

		// not setDefaults(): a subclass's override would run before the subclass is built
		this.setOutputDefaults();
		// A stored choice is applied only when there is a viewer to load into. Without one,
		// setOutputDefaults has already selected saving and disabled loading. If the key is
		// absent, loading is chosen.
		if (prefs != null && displayer != null)
			(prefs.getBoolean(LOAD_RESULT_KEY, true) ? this.loadResultButton : this.saveToDiskButton).setSelected(true);
	}

	/**
	 * Runs the tool's action.
	 *
	 * @throws InvalidArgumentException if the tool's settings are invalid.
	 */
	public abstract void doIt() throws InvalidArgumentException;

	/**
	 * Runs the action from the "do it" button, showing any error in the settings.
	 */
	private void runDoIt()
	{
		try
		{
			this.doIt();
		}
		catch (InvalidArgumentException e)
		{
			// A settings error is shown twice: it stays in the status line after the dialog is
			// dismissed.
			this.showStatus(e.getMessage());
			this.showError(e.getMessage());
		}
	}

	/**
	 * Gets the viewer that opened the tool.
	 *
	 * @return the viewer, or null.
	 */
	public AppContext getDisplayer()
	{
		return this.imageDisplayer;
	}

	/**
	 * Sets the description of the tool's action, used in messages.
	 *
	 * @param description the description, e.g. "image algebra".
	 */
	public void setActionDescription(String description)
	{
		// The description appears in the error and warning dialog titles and in the "do it" tool
		// tip.
		this.actionDescription = description;
		this.doItButton.setToolTipText("Start " + description);
	}

	/**
	 * Registers a worker that runs the tool's action; the "do it" button is disabled while any
	 * worker runs.
	 *
	 * @param worker the worker.
	 */
	public void addActionWorker(SwingWorker<?, ?> worker)
	{
		// The button is disabled for each worker added. A worker registered twice appears twice,
		// so it must be removed twice before the button comes back.
		this.actionWorkers.add(worker);
		this.doItButton.setEnabled(false);
	}

	/**
	 * Removes a worker that has finished; the "do it" button is enabled again once none runs.
	 *
	 * @param worker the worker.
	 */
	public void removeActionWorker(SwingWorker<?, ?> worker)
	{
		// Removing a worker that was never added changes nothing, but the button is still
		// re-enabled if the list is empty.
		this.actionWorkers.remove(worker);
		if (this.actionWorkers.isEmpty())
			this.doItButton.setEnabled(true);
	}

	/**
	 * Tells whether a worker registered by {@link #addActionWorker} still runs.
	 *
	 * @return true while the tool's action is in progress.
	 */
	public boolean hasActionWorkers()
	{
		return !this.actionWorkers.isEmpty();
	}

	/**
	 * Clears the status message (shows an empty one, through {@link #showStatus(String)}).
	 */
	public void showStatus()
	{
		// The empty string clears the field.
		this.showStatus("");
	}

	/**
	 * Shows a status message.
	 *
	 * @param message the message.
	 */
	@Override
	public void showStatus(String message)
	{
		this.statusText.setText(message);
	}

	/**
	 * Shows an error message in a dialog.
	 *
	 * @param message the message.
	 */
	@Override
	public void showError(String message)
	{
		// With no display no dialog can be shown, so the message goes to standard error, prefixed
		// with the frame's title.
		if (GraphicsEnvironment.isHeadless())
			System.err.println(this.getTitle() + ": ERROR: " + message);
		else
			JOptionPane.showMessageDialog(this, message, "Error in " + this.actionDescription,
										  JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows a warning message in a dialog.
	 *
	 * @param message the message.
	 */
	public void showWarning(String message)
	{
		if (GraphicsEnvironment.isHeadless())
			System.err.println(this.getTitle() + ": WARNING: " + message);
		else
			JOptionPane.showMessageDialog(this, message, "Warning from " + this.actionDescription,
										  JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Shows an error message that the user may choose to suppress from then on.
	 *
	 * @param parent  the component over which the message is shown.
	 * @param message the message.
	 * @return true if the user asked for further such messages to be suppressed.
	 */
	public static boolean showSuppressibleError(Component parent, String message)
	{
		// Headless, the user cannot choose to suppress, so false is returned and the caller keeps
		// reporting.
		if (GraphicsEnvironment.isHeadless())
		{
			System.err.println("ERROR: " + message);
			return false;
		}
		JCheckBox suppressBox = new JCheckBox("Don't show this message again");
		// Passing an array stacks the message above the check box. The dialog is modal, so the box
		// is read only after the user closes it.
		JOptionPane.showMessageDialog(parent, new Object[] {message, suppressBox}, "Error",
									  JOptionPane.ERROR_MESSAGE);
		return suppressBox.isSelected();
	}

	/**
	 * Shows an error message that the user may choose to suppress from then on.
	 *
	 * @param message the message.
	 * @return true if the user asked for further such messages to be suppressed.
	 */
	@Override
	public boolean showSuppressibleError(String message)
	{
		return showSuppressibleError(this, message);
	}

	/**
	 * Gets the component over which dialogs are shown: this frame.
	 *
	 * @return this frame.
	 */
	@Override
	public Component getParentComponent()
	{
		return this;
	}

	/**
	 * Shows busy cursors over this frame.
	 */
	public void busyCursors()
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Shows ready cursors over this frame.
	 */
	public void readyCursors()
	{
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Enables or disables the tool's controls; the "do it" button stays disabled while an action
	 * worker runs.
	 *
	 * @param enabled true to enable.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// The "do it" button stays off while any worker runs, even when enabling. Loading stays
		// off with no viewer. super.setEnabled is not called, so the frame and its Done button
		// stay usable.
		this.doItButton.setEnabled(enabled && this.actionWorkers.isEmpty());
		this.saveToDiskButton.setEnabled(enabled);
		this.loadResultButton.setEnabled(enabled && this.imageDisplayer != null);
	}

	/**
	 * Sets the output choice to its default: load into the viewer when there is one, else save.
	 */
	@Override
	public void setDefaults()
	{
		// Subclasses that override this should call it so the output choice is reset as well.
		this.setOutputDefaults();
	}

	/**
	 * Selects the default output: load into the viewer when there is one, else save.
	 */
	private void setOutputDefaults()
	{
		// Without a viewer, loading is disabled so that no result can be sent nowhere.
		this.loadResultButton.setEnabled(this.imageDisplayer != null);
		if (this.imageDisplayer != null)
			this.loadResultButton.setSelected(true);
		else
			this.saveToDiskButton.setSelected(true);
	}

	/**
	 * Saves the output choice.
	 *
	 * @param prefs the preferences to save to; nothing is saved if null.
	 * @throws InvalidArgumentException if a subclass's setting is invalid.
	 */
	@Override
	public void savePreferences(Preferences prefs) throws InvalidArgumentException
	{
		// The value true means "load into viewer". The constructor reads it back, with true as the
		// default.
		if (prefs != null)
			prefs.putBoolean(LOAD_RESULT_KEY, this.loadResultButton.isSelected());
	}

	/**
	 * Shows or hides the frame; hiding it sets {@link #quitMe}.
	 *
	 * @param show true to show.
	 */
	@Override
	public void setVisible(boolean show)
	{
		// quitMe is set before hiding, and showing the frame again never clears it.
		if (!show)
			this.quitMe = true;
		super.setVisible(show);
	}
}
