package com.velsavia.apps.diffusion;

import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.util.PreferencesSettable;

import java.awt.FlowLayout;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A panel in which the user chooses whether the output images of a diffusion fit are reformatted
 * to another orientation: the new orientation, the current one (if the image does not say), and
 * whether the slices are reversed.
 */
@SuppressWarnings("serial")
class ReconstructionPanel extends JPanel implements PreferencesSettable
{
	/** The preference keys. */
	private static final String REFORMAT_KEY = "reformat", NEW_KEY = "newOrientation", OLD_KEY = "oldOrientation",
		REVERSE_KEY = "reverseSlices";

	/** The choice of "as acquired" in the old orientation chooser. */
	private static final String FROM_IMAGE = "from image";

	/** Whether to reformat. */
	private final JCheckBox reformatBox = new JCheckBox("Reformat output images to");

	/** The new orientation. */
	private final JComboBox<MostLikePlane> newBox = new JComboBox<MostLikePlane>(
		new MostLikePlane[]{MostLikePlane.AXIAL, MostLikePlane.CORONAL, MostLikePlane.SAGITTAL});

	/** The current orientation, if the image does not give it. */
	private final JComboBox<Object> oldBox = new JComboBox<Object>(
		new Object[]{FROM_IMAGE, MostLikePlane.AXIAL, MostLikePlane.CORONAL, MostLikePlane.SAGITTAL});

	/** Whether to reverse the slices. */
	private final JCheckBox reverseBox = new JCheckBox("reverse slices");

	/**
	 * Creates the panel from the preferences.
	 *
	 * @param preferences the preferences.
	 */
	ReconstructionPanel(Preferences preferences)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		this.setBorder(new TitledBorder("Output orientation"));
		this.add(this.reformatBox);
		this.add(this.newBox);
		this.add(new JLabel("from"));
		this.add(this.oldBox);
		this.add(this.reverseBox);
		// setSelected does not fire action events, so the choosers are enabled by the call at the
		// end and not by this listener.
		this.reformatBox.addActionListener(e -> this.updateEnabled());
		this.reformatBox.setSelected(preferences.getBoolean(REFORMAT_KEY, false));
		// An invalid stored name gives AXIAL.
		this.newBox.setSelectedItem(plane(preferences.get(NEW_KEY, MostLikePlane.AXIAL.toString()), MostLikePlane.AXIAL));
		// The stored "from image" text is not a plane name and falls back to FROM_IMAGE here.
		Object old = plane(preferences.get(OLD_KEY, FROM_IMAGE), FROM_IMAGE);
		// UNKNOWN is not in the list, so it is shown as "from image" instead.
		this.oldBox.setSelectedItem(old == MostLikePlane.UNKNOWN ? FROM_IMAGE : old);
		this.reverseBox.setSelected(preferences.getBoolean(REVERSE_KEY, false));
		this.updateEnabled();
	}

	/**
	 * Finds a plane by name.
	 *
	 * @param name the name.
	 * @param otherwise what to give for an invalid name.
	 * @return the plane.
	 */
	private static Object plane(String name, Object otherwise)
	{
		try
		{
			return MostLikePlane.getPlane(name);
		}
		catch (com.velsavia.util.InvalidArgumentException e)
		{
			return otherwise;
		}
	}

	/** Enables the choosers only when reformatting. */
	private void updateEnabled()
	{
		boolean on = this.reformatBox.isSelected();
		this.newBox.setEnabled(on);
		this.oldBox.setEnabled(on);
		this.reverseBox.setEnabled(on);
	}

	/**
	 * Gets the new orientation.
	 *
	 * @return the orientation, or null if not reformatting.
	 */
	MostLikePlane getNewOrientation()
	{
		// The choosers keep their values while reformatting is off, but none of them is reported
		// then.
		return this.reformatBox.isSelected() ? (MostLikePlane) this.newBox.getSelectedItem() : null;
	}

	/**
	 * Gets the current orientation given by the user.
	 *
	 * @return the orientation, or null to take it from the image.
	 */
	MostLikePlane getOldOrientation()
	{
		Object o = this.oldBox.getSelectedItem();
		// The "from image" choice is a String, not a plane, so it gives null.
		return this.reformatBox.isSelected() && o instanceof MostLikePlane ? (MostLikePlane) o : null;
	}

	/**
	 * Gets whether the slices are reversed.
	 *
	 * @return whether reformatting with reversed slices.
	 */
	boolean isSlicesReversed()
	{
		return this.reformatBox.isSelected() && this.reverseBox.isSelected();
	}

	@Override
	public void setDefaults()
	{
		this.reformatBox.setSelected(false);
		this.newBox.setSelectedItem(MostLikePlane.AXIAL);
		this.oldBox.setSelectedItem(FROM_IMAGE);
		this.reverseBox.setSelected(false);
		this.updateEnabled();
	}

	@Override
	public void savePreferences(Preferences preferences)
	{
		preferences.putBoolean(REFORMAT_KEY, this.reformatBox.isSelected());
		preferences.put(NEW_KEY, this.newBox.getSelectedItem().toString());
		// This may store the "from image" text, which the constructor maps back to FROM_IMAGE.
		preferences.put(OLD_KEY, this.oldBox.getSelectedItem().toString());
		preferences.putBoolean(REVERSE_KEY, this.reverseBox.isSelected());
	}

	@Override
	public void showError(String message)
	{
	}
}
