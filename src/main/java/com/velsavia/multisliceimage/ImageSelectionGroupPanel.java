package com.velsavia.multisliceimage;

import com.velsavia.io.UnsetFileException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A panel of image selection rows, one for each input image, each with a component that the
 * caller supplies (a variable name, a value, ...) beside it. Buttons add and remove rows.
 */
public class ImageSelectionGroupPanel extends JPanel
{
	/**
	 * Makes the component shown beside each image.
	 */
	public interface ComponentGenerator
	{
		/**
		 * Makes the component of one row.
		 * @param id the number of the row, from 1.
		 * @return the component.
		 */
		Component getComponent(int id);
	}

	/** The component over which dialogs are shown. */
	private final Component owner;
	/** Makes the component of each row. */
	private final ComponentGenerator generator;
	/** The horizontal weight of the supplied components in the layout. */
	private final double userWeight;
	/** The image panels, one a row. */
	private final List<ImageSelectionPanel> imagePanels = new ArrayList<ImageSelectionPanel>();
	/** The supplied components, one a row. */
	private final List<Component> userComponents = new ArrayList<Component>();
	/** The panel holding the rows. */
	private final JPanel rowsPanel = new JPanel(new GridBagLayout());
	/** The button that adds a row. */
	private final JButton addButton = new JButton("Add image");
	/** The button that removes the last row. */
	private final JButton removeButton = new JButton("Remove image");

	/**
	 * Creates the panel.
	 * @param owner the component over which dialogs are shown.
	 * @param nImages the number of rows to begin with.
	 * @param generator makes the component beside each image.
	 * @param userWeight the horizontal weight of the supplied components.
	 */
	public ImageSelectionGroupPanel(final Component owner, final int nImages, final ComponentGenerator generator,
									final double userWeight)
	{
		super(new GridBagLayout());
		this.owner = owner;
		this.generator = generator;
		this.userWeight = userWeight;
		this.addButton.setToolTipText("Add another input image");
		this.removeButton.setToolTipText("Remove the last input image");
		// Both buttons go through setNImages, so removing the only row is clamped and leaves one
		// row.
		this.addButton.addActionListener(e -> this.setNImages(this.getNImages() + 1));
		this.removeButton.addActionListener(e -> this.setNImages(this.getNImages() - 1));
		JPanel buttons = new JPanel();
		buttons.add(this.addButton);
		buttons.add(this.removeButton);
		this.add(this.rowsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
			GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.add(buttons, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		// Called last, after the buttons exist, because it sets the remove button's state. The
		// generator is called here for the first rows, before the constructor returns.
		this.setNImages(nImages);
	}

	/**
	 * Sets the number of rows, keeping the files and components of the rows that stay.
	 * @param nImages the number of rows, at least 1.
	 */
	public void setNImages(final int nImages)
	{
		// Fewer than one row is never kept: 0 or a negative count gives one row.
		int n = Math.max(1, nImages);
		// Rows go from the end only, so rows 0 to n-1 keep their files and components. The two
		// lists are always the same length, so index last names the same row in both.
		while (this.imagePanels.size() > n)
		{
			int last = this.imagePanels.size() - 1;
			this.rowsPanel.remove(this.imagePanels.remove(last));
			this.rowsPanel.remove(this.userComponents.remove(last));
		}
		while (this.imagePanels.size() < n)
		{
			// The new row's grid row is its list index. This stays gapless only because rows are
			// always removed from the end.
			int row = this.imagePanels.size();
			ImageSelectionPanel panel = new ImageSelectionPanel();
			panel.setFileLabel("Image " + (row + 1) + ": ");
			// The generator gets the same 1-based number as the row's label.
			Component component = this.generator.getComponent(row + 1);
			this.imagePanels.add(panel);
			this.userComponents.add(component);
			// The two columns share spare width as 1 - userWeight and userWeight. For example,
			// 0.25 gives the image panel 0.75.
			this.rowsPanel.add(panel, new GridBagConstraints(0, row, 1, 1, 1.0 - this.userWeight, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 4), 0, 0));
			this.rowsPanel.add(component, new GridBagConstraints(1, row, 1, 1, this.userWeight, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 0), 0, 0));
		}
		// The remove button stays off while the panel is disabled, and whenever only one row is
		// left.
		this.removeButton.setEnabled(this.isEnabled() && n > 1);
		// Rows change after the panel is laid out and shown, so layout and painting are redone.
		this.revalidate();
		this.repaint();
	}

	/**
	 * Returns the number of rows.
	 * @return the number of images.
	 */
	public int getNImages()
	{
		return this.imagePanels.size();
	}

	/**
	 * Gets the file of a row.
	 * @param i the row, from 0.
	 * @return the file.
	 * @throws UnsetFileException if the row's file has not been given.
	 */
	public File getFile(final int i)
					throws UnsetFileException
	{
		return this.imagePanels.get(i).getFile();
	}

	/**
	 * Returns the supplied components, one a row.
	 * @return the components.
	 */
	public Component[] getUserComponents()
	{
		// A new array each call, so changing it leaves the rows unchanged.
		return this.userComponents.toArray(new Component[0]);
	}

	/**
	 * Returns the component over which dialogs are shown.
	 * @return the owner.
	 */
	public Component getOwner()
	{
		return this.owner;
	}

	/**
	 * Enables or disables the rows and buttons.
	 * @param enabled true to enable.
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
		for (ImageSelectionPanel panel : this.imagePanels)
			panel.setEnabled(enabled);
		for (Component component : this.userComponents)
			component.setEnabled(enabled);
		this.addButton.setEnabled(enabled);
		// Keeps the same one-row rule as setNImages.
		this.removeButton.setEnabled(enabled && this.imagePanels.size() > 1);
	}
}
